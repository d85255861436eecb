package com.obnefen.r10k.gui.assist.multipump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType71;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 23: with a dongle connected (the stand-in, reached at the developer level), the multi-pump setup on the Magna3 demo
 * pump (alternating by time, over radio) lists the pumps of its kind that the radio finds, unlocks the chosen one, asks to
 * confirm the pair of the two and, confirmed, writes the pair's mode, network and member table to the pumps. The Backup
 * step's time, set first, is written too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiPumpSetupWidgetTest {

    @Test
    public void alternatingPairOffersTheChosenRadioPump() throws Exception {
        AppDriver.dongle("/snapshots/pump-2012-05-01-16-51-type-1-10-1-Magna3-demomode.json");
        AppDriver app = AppDriver.start(null);
        app.tap("General ok");
        app.level(2000);
        app.wait(6000);
        app.menu();
        app.tap("Connect demomode");
        app.pick("magna3");
        app.tap("General ok button");
        app.wait(3000);
        app.tap(app.activity.getString(R.string.wn_assist));
        app.tap(app.activity.getString(R.string.wn_assistedmultipumpsetup));
        // The Backup step first: its time (19:37) is written and shown; back to alternating by time.
        app.idle();
        app.pick("Backup");
        app.tap("#assist_button_goright");
        app.tap("#assist_multipump_set_alternating_time");
        app.pick("19");
        app.pick("37");
        app.tap("#general_ok_button");
        assertTrue(app.texts(), app.until(() -> app.shows("19:37")));
        app.tap("#assist_button_goleft");
        app.pick("Alternating by time");
        for (int step = 0; step < 3; step++) {
            app.idle();
            app.tap("#assist_button_goright");
            if (step == 0) {
                app.tap("#assist_multipump_set_alternating_time");
                app.pick("06");
                app.tap("#general_ok_button");
                // The step's button shows the time the pump holds after the write.
                assertTrue(app.texts(), app.until(() -> app.shows("06:00")));
            }
        }
        app.tap("#assist_multipump_selectslave_choose_pump2");
        app.find("Demo pump 0");
        assertFalse(app.shows("saver CRE w/o sensor"));
        app.tap("Demo pump 0");
        app.tap("#assist_button_goright");
        assertTrue(app.until(() -> app.shows(app.activity.getString(R.string.assist_multipumpsetup_confirm_title))));
        assertTrue(app.texts(), app.shows("Demo pump 0"));
        app.tap("#assist_multipump_confirm_button");
        app.find(app.activity.getString(R.string.assist_multipumpsetup_success_title));

        // The pair's mode, network (the next PAN id) and member table: both pumps' GENIbus addresses (units 2 and 3, the
        // next free after the master's unit 1), as read back from the demo pump, which answers for both.
        LdmValues pump = app.readFromPump(LdmUris.TPMODEURI, LdmUris.ASSIST_ALTERNATING, BACKUP, LdmUris.GENIAIR_PAN_ID, MEMBER[0], MEMBER[1]);
        assertEquals(6 * 60, (int) pump.getMeasure(LdmUris.ASSIST_ALTERNATING).getScaledValue());
        assertEquals(19 * 60 + 37, (int) pump.getMeasure(BACKUP).getScaledValue());
        assertTrue(LdmUtils.hasValue(pump, LdmUris.TPMODEURI, "tp_mode_time_alternating"));
        assertEquals(0x1235, (int) pump.getMeasure(LdmUris.GENIAIR_PAN_ID).getScaledValue());
        assertEquals(2 + 31, ((GeniClass10ValueType71) pump.getValue(MEMBER[0])).getGeniAddress());
        assertEquals(3 + 31, ((GeniClass10ValueType71) pump.getValue(MEMBER[1])).getGeniAddress());
    }

    private static final LdmUri BACKUP = new LdmUriImpl("/Pump/multi/tp_test_run_time");
    private static final LdmUri[] MEMBER = {new LdmUriImpl("/Pump/multi/mp_member_object/0"), new LdmUriImpl("/Pump/multi/mp_member_object/1")};
}
