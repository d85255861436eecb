/*
 * Checks that the fly-in menu's feedback entry, reached at user level 1500, starts a send-multiple
 * intent that carries the feedback mail: its subject, the app log and a screenshot attached, and
 * the phone's model named in the body.
 */
package com.obnefen.r10k.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.obnefen.feedback.DeviceModel;
import com.soldarel.go.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Feedback from the fly-in menu: a mail with the app's log (job 4). */
@RunWith(RobolectricTestRunner.class)
public class LoggerEmailTaskTest {

    @Test
    public void feedbackMailCarriesTheLog() throws Exception {
        AppDriver app = AppDriver.start(null);
        app.tap("General ok");
        app.level(1500); // the expert's feedback entry: behind the user level's password
        app.menu();
        app.tap("Actionbar feedback");
        // started returns the intent the app launched with this action; the assert below checks
        // the action of what came back.
        Intent mail = app.started(Intent.ACTION_SEND_MULTIPLE);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("Feedback subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The URI list's string form is searched, so each attachment counts wherever it sits; the
        // list is the failure message.
        assertTrue(String.valueOf(files), files.toString().contains("log.txt") && files.toString().contains("screen.png"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Mobile device type: " + new DeviceModel().getDeviceName()));
    }
}
