package com.obnefen.r10k.gui.assist;

import com.obnefen.r10k.R10KActivityBase;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.ldm.geni.GeniDemoBus;
import com.obnefen.r10k.ldm.geni.GeniDeviceManager;
import com.obnefen.r10k.ldm.geni.GeniDeviceState;
import com.soldarel.go.AppDriver;

import java.lang.reflect.Field;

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

    /** The demo bus that the app's device manager holds. */
    public static GeniDemoBus<?, ?> bus() throws Exception {
        Field manager = R10KActivityBase.class.getDeclaredField("ldmDeviceManager");
        manager.setAccessible(true);
        return (GeniDemoBus<?, ?>) ((GeniDeviceManager<?, ?>) manager.get(R10kHomeScreen.getInstance())).getNullBus();
    }

    /** The demo pump's own state, as the demo bus answers from it. */
    public static GeniDeviceState state() throws Exception {
        Field state = GeniDemoBus.class.getDeclaredField("demoDeviceState");
        state.setAccessible(true);
        return (GeniDeviceState) state.get(bus());
    }
}
