/*
 * Walks the docs menu within one running app: it opens and closes the EULA, follows the release
 * notes and returns, opens and closes the help overlay from the toolbar, then checks the
 * what's-new dialog and the version it stores. All steps share one activity, so their order
 * matters, because each one starts from the screen the previous one left.
 */
package com.obnefen.r10k.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kActionBar;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServers;

/** Docs and help: the facts group's EULA and release notes, the help overlay over a screen, what's new once per version. */
@RunWith(RobolectricTestRunner.class)
public class FactsAndDocGroupWidgetTest {

    @Test
    public void docsHelpAndWhatsNew() throws Exception {
        // Started before AppDriver.start, so the servers are already running when the app is made.
        StandInServers.start();
        AppDriver app = AppDriver.start(null);
        Activity home = app.activity;
        app.tap("#r10k_dialog_yes_button");
        app.menu();
        app.tap(home.getString(R.string.actionbar_docs));

        app.tap(home.getString(R.string.wn_eula));
        assertTrue(app.shows(home.getString(R.string.disclaimer_text)));
        app.tap("#r10k_dialog_no_button");
        assertFalse(app.shows(home.getString(R.string.disclaimer_text)));

        app.tap(home.getString(R.string.wn_Release_Notes));
        assertTrue(app.texts(), app.until(() -> app.texts().contains("web: Release notes")));
        app.back();

        ViewGroup overlay = home.findViewById(R.id.homescreen_helpoverlayframe);
        Menu bar = AppDriver.first(home.getWindow().getDecorView(), Toolbar.class).getMenu();
        // Fires the toolbar's help item through the menu by its action id, and settle then lets
        // the overlay be added.
        bar.performIdentifierAction(R10kActionBar.ActionType.HELP.getVal(), 0);
        app.settle();
        // The overlay frame holds one child by default; help adds a second, and back removes it
        // again.
        assertEquals(2, overlay.getChildCount());
        app.back();
        assertEquals(1, overlay.getChildCount());

        app.menu();
        app.tap(home.getString(R.string.connect_radio_connect));
        // The title ends with the installed versionName, so the check matches only the dialog for
        // this version.
        String whatsNew = home.getString(R.string.whats_new_title) + " " + home.getPackageManager().getPackageInfo(home.getPackageName(), 0).versionName;
        assertTrue(app.shows(whatsNew));
        app.tap("#dismiss");
        assertFalse(app.shows(whatsNew));
        // After dismissing, the stored versionCode must equal the installed one; the default of 0
        // makes the check fail if nothing was stored.
        assertEquals(home.getPackageManager().getPackageInfo(home.getPackageName(), 0).versionCode,
                R10KApplication.getSharedPreferencesSingleton().getInt("versionCode", 0));
    }
}
