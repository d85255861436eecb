package com.obnefen.r10k.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.obnefen.r10k.R10KApplication;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServers;

/** Settings from the fly-in menu: each page keeps what the user sets there. */
@RunWith(RobolectricTestRunner.class)
public class R10kSettingsWidgetTest {

    @Test
    public void settingsPagesKeepWhatTheUserSets() throws Exception {
        StandInServers.start();
        AppDriver app = AppDriver.start(null);
        Activity home = app.activity;
        SharedPreferences prefs = R10KApplication.getSharedPreferencesSingleton();
        app.tap("#r10k_dialog_yes_button");
        app.menu();
        app.tap(home.getString(R.string.actionbar_settings));

        app.tap("#go_settings_general_btn");
        // On is tapped by its text; on the general page it switches prevent device sleep, which
        // must read back true at once.
        app.tap("On");
        assertTrue(R10KPreferences.getPreventDeviceSleep());
        app.back();

        // a note that is no user-level password stays a note: the user level stays basic
        app.tap("#go_settings_personal_info_btn");
        app.type("#personal_info_name", "Ada Lovelace");
        app.type("#personal_info_notes", "letmein");
        app.back();
        assertEquals("Ada Lovelace", prefs.getString("userinfo.name", null));
        assertEquals("letmein", prefs.getString("userinfo.personal.notes", null));
        assertEquals(R10KPreferences.USER_LEVEL_BASIC, R10KPreferences.getCurrentUserLevel());

        app.tap("#go_settings_remote_settings_btn");
        assertTrue(app.shows("248"));
        app.tap("US");
        // Tapping US stores the key of the US unit defaults as the global unit preference.
        assertEquals("unitconv.defaults.us", R10KPreferences.getGlobalUnitPreference(prefs));
        app.back();

        app.tap("#go_settings_caps_settings_btn");
        assertTrue(app.shows("#caps_settings_units_button"));
        app.back();

        app.tap("#go_settings_general_btn");
        app.tap("#caps_settings_language_button");
        app.pick("Deutsch");
        // OK confirms Deutsch and yes accepts the dialog after it; only then does the locale read
        // back as de from the shared preferences.
        app.tap("#general_ok_button");
        app.tap("#r10k_dialog_yes_button");
        assertEquals("de", prefs.getString("userpref.locale", null));
    }
}
