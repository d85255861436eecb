package com.obnefen.r10k.gui.mixit;

import android.app.Activity;

import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import standin.server.StandInServers;

/** For the Mixit tests: the app started, past the disclaimer, on the MIXIT G4 demo pump. */
public final class MixitDemo {

    private MixitDemo() {
    }

    /**
     * Starts the app and connects the MIXIT G4 demo pump from the fly-in menu, as a user does: the app's own request for
     * a dongle comes 5 s after it starts, so the user picks the demo after that (6 s: the request must have run). The pump's initial setup shows first.
     */
    public static AppDriver connect() throws Exception {
        StandInServers.start();
        AppDriver app = AppDriver.start(null);
        Activity home = app.activity;
        app.tap("#r10k_dialog_yes_button");
        app.wait(6000);
        app.menu();
        app.tap(home.getString(R.string.connect_demomode));
        app.pick("MIXIT G4");
        app.tap("#general_ok_button");
        app.until(() -> app.shows("#final_ok"));
        return app;
    }

    /** Connects and leaves the initial setup for the pump's menu (once more if the pairing ended late). */
    public static AppDriver menu() throws Exception {
        AppDriver app = connect();
        String settings = app.activity.getString(R.string.wn_Settings);
        for (int tries = 0; tries < 3 && !app.shows(settings); tries++) {
            app.back();
            app.wait(1000);
        }
        return app;
    }
}
