package com.obnefen.r10k.gui.assist;

import com.soldarel.go.AppDriver;

/** The steps of the start that connect a demo pump, as a user does: accept the disclaimer, open the menu, pick the pump. */
public final class DemoPump {

    private DemoPump() {
    }

    public static AppDriver connect(String pump) throws Exception {
        AppDriver app = AppDriver.start(null);
        app.tap("General ok");
        app.menu();
        app.tap("Connect demomode");
        app.pick(pump);
        app.tap("General ok button");
        app.wait(3000);
        return app;
    }
}
