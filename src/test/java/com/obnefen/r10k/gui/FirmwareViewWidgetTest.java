/*
 * Opens the SCALA1 demo pump's firmware view from its settings and checks what it lists: the
 * boards its firmware manager counts, a board's details, and each board listed once after the view
 * is left and opened again. A pump without a firmware manager ends its board read with the error
 * shown and the screen free. scala1Settings gives each test its starting screen and, being
 * package-visible, is also the starting point of the out-of-reach test.
 */
package com.obnefen.r10k.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.assist.DemoPump;
import com.obnefen.r10k.gui.firmware.FirmwareProtocol3Workaround;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 34: the SCALA1 demo pump's settings list its firmware boards (RX, and BLE, board 30) as its firmware manager reports them; a
 * board's details are the pump's answer for that board, in focus by its number.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareViewWidgetTest {

    @Test
    public void boardsAreListedAndABoardShowsItsDetails() throws Exception {
        AppDriver app = scala1Settings();
        app.tap(app.activity.getString(R.string.wn_Firmware_view));
        // The list fills from the pump's answers, so until waits for both boards; the screen's
        // text is the failure message.
        assertTrue(app.texts(), app.until(() -> app.shows("RX") && app.shows("Board No # 1") && app.shows("Board No # 30")));
        app.tap("BLE");
        // Details read as label, newline, two-space-indented value, newline; these exact strings
        // pin board 30 and its first image version.
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Board Number: \n  30\n") && app.texts().contains("Image Version 0: \n  01.03.00.00000\n")));
    }

    @Test
    public void boardReadOfAPumpWithoutFirmwareManagerEndsWithTheScreenFree() throws Exception {
        AppDriver app = DemoPump.connect("magna3");
        // Starts the board read directly, with no view opened; the nonzero ACK shows as text, and
        // the GUI must not stay disabled.
        FirmwareProtocol3Workaround.getInstance().init(app.context(), null);
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Reply had a nonzero ACK")));
        assertFalse(((R10kHomeScreen) app.activity).isDisableEntireGui());
    }

    @Test
    public void aPumpWithOneBoardListsThatBoardOnly() throws Exception {
        AppDriver app = scala1Settings();
        // The pump's firmware manager counts one board (202.8).
        DemoPump.state().findClass10DataObject(202, 8).getObjectDataBytes()[3] = 1;
        // The count is changed before the view opens, so the view's read sees one board and board
        // 30 must be absent.
        app.tap(app.activity.getString(R.string.wn_Firmware_view));
        assertTrue(app.texts(), app.until(() -> app.shows("Board No # 1")));
        assertFalse(app.texts(), app.shows("Board No # 30"));
    }

    @Test
    public void theFirmwareViewLeftAndOpenedAgainListsEachBoardOnce() throws Exception {
        AppDriver app = scala1Settings();
        app.tap(app.activity.getString(R.string.wn_Firmware_view));
        app.back();
        app.tap(app.activity.getString(R.string.wn_Firmware_view));
        assertTrue(app.texts(), app.until(() -> app.shows("Board No # 30")));
        // Splitting on the label gives one piece more than it has matches: two boards listed once
        // give three pieces, so 2; a duplicated list would give 4.
        assertEquals(app.texts(), 2, app.texts().split("Board No #").length - 1);
    }

    /** The SCALA1 demo pump's settings screen. */
    static AppDriver scala1Settings() throws Exception {
        AppDriver app = DemoPump.connect("SCALA1");
        // Gives the connection time to bring up the login prompt, which is skipped, and the dialog
        // after it, which is cancelled.
        app.wait(3000);
        app.tap(app.activity.getString(R.string.caps_login_skip));
        app.tap(app.activity.getString(R.string.general_cancel));
        app.tap(app.activity.getString(R.string.wn_Settings));
        return app;
    }
}
