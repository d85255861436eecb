package com.obnefen.r10k.gui;

import static org.junit.Assert.assertTrue;

import com.soldarel.go.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 13: a developer connected by IR to the pump behind the dongle reads the pump's unit family in its GENI view, and
 * the log view lists that request and the pump's answer among the bus's telegrams.
 */
@RunWith(RobolectricTestRunner.class)
public class LogViewWidgetTest {

    @Test
    public void logViewListsTheTelegramsOfTheGeniView() throws Exception {
        AppDriver.dongle("/snapshots/pump-2012-05-01-16-51-type-1-10-1-Magna3-demomode.json");
        AppDriver app = AppDriver.start(null);
        app.tap("General ok");
        app.level(2000);
        app.wait(6000);
        app.menu();
        app.tap("Connect radio connect");
        app.tap("Dismiss");
        app.tap("Connectscreen ir button");
        app.wait(8000);
        app.tap("General ok");
        app.allow();
        app.tap("Geni View");
        app.type("#geniview_get_class", "2");
        app.type("#geniview_get_id", "148");
        app.tap("#geniview_send_button");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Mapping: /BusInterface/UnitFamily")));
        app.back();
        app.back();
        app.tap("Log View");
        // the request of class 2, id 148 (0x94), and the pump's answer, family 1 (stamped to the millisecond, a request
        // and its answer may share their time or come in either order)
        String log = app.texts();
        assertTrue(log, log.matches("(?s).*Out\n    27 05 01 .. 02 01 94 .*") && log.matches("(?s).*In\n    24 05 01 .. 02 01 01 .*"));
    }
}
