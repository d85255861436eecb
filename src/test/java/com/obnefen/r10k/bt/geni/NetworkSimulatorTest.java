package com.obnefen.r10k.bt.geni;

import static org.junit.Assert.assertTrue;

import com.soldarel.go.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13: at the developer level the app reaches the dongle of the simulator setting over TCP and looks for its pump by IR. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSimulatorTest {

    @Test
    public void developerReachesTheSimulatedDongleAndItsPump() throws Exception {
        AppDriver.dongle("/snapshots/pump-2012-05-01-16-51-type-1-10-1-Magna3-demomode.json");
        AppDriver app = AppDriver.start(null);
        app.tap("General ok");
        app.level(2000);
        app.wait(6000);
        app.menu();
        app.tap("Connect radio connect");
        app.tap("Dismiss");
        app.tap("Connectscreen ir button");
        assertTrue(app.texts().toString(), app.until(() -> app.shows("Connectscreen mobile interface connected")));
        assertTrue(app.until(() -> org.robolectric.shadows.ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("Poll  for uri=/BusInterface/UnitFamily"))));
    }
}
