package com.obnefen.r10k.gui;

import static org.junit.Assert.assertEquals;

import com.soldarel.go.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SQ Flex's control mode wheel (Normal, Stop by R100), entered on the demo SQ Flex's dashboard: OK sends the mode
 * picked.
 */
@RunWith(RobolectricTestRunner.class)
public class SQFlexControlModeWidgetTest {

    @Test
    public void okSendsTheModePicked() throws Exception {
        AppDriver app = AppDriver.start(null);
        app.tap("General ok");
        app.menu();
        app.tap("Connect demomode");
        app.pick("SQ Flex");
        app.tap("General ok button");
        app.connected();
        int[] sent = {-1};
        SQFlexControlModeWidget widget = new SQFlexControlModeWidget(app.context(), "Control mode", 0) {
            @Override
            protected void setTripClass(int iectripclass) {
                sent[0] = iectripclass; // what would go to the pump
            }
        };
        widget.addParam("uri", "/Operation/OperatingMode");
        app.context().enterGuiWidget(widget);
        app.settle();
        app.pick("Stop by R100");
        app.tap("#general_ok_button");
        assertEquals(1, sent[0]);
    }
}
