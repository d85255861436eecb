package com.obnefen.r10k.gui.assist;

import com.soldarel.go.AppDriver;

/**
 * The steps of the start that connect a demo pump, as a user does: read and accept the disclaimer, open the menu, pick the
 * pump. The reading takes the five seconds after which the started app asks for its dongle (the dongle bus), so that the
 * demo pump, connected after it, keeps its own bus.
 */
public final class DemoPump {

    private DemoPump() {
    }

    public static AppDriver connect(String pump) throws Exception {
        AppDriver app = AppDriver.start(null);
        app.wait(5000);
        app.tap("General ok");
        app.menu();
        app.tap("Connect demomode");
        app.pick(pump);
        app.tap("General ok button");
        app.connected();
        return app;
    }
}
