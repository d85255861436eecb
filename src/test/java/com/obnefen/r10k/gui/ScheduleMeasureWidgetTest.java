package com.obnefen.r10k.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.gui.calendar.CalendarUtils;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Job 14, schedules: the demo SCALA1's dashboard offers its scheduling, whose days show the running periods the pump
 * holds; switching scheduling on reaches the pump, and a day's period moved on its wheel and saved is the pump's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleMeasureWidgetTest {

    @Test
    public void scala1SchedulingShowsThePumpsWeekAndSwitchesOn() throws Exception {
        AppDriver app = AppDriver.start(null);
        app.wait(5000); // the disclaimer read: the demo pump, connected after the dongle's bus, keeps its own
        app.tap(app.activity.getString(R.string.general_ok));
        app.menu();
        app.tap(app.activity.getString(R.string.connect_demomode));
        app.pick("SCALA1");
        app.tap("#general_ok_button");
        app.wait(4000);
        app.tap(app.activity.getString(R.string.caps_login_skip));
        app.tap(app.activity.getString(R.string.general_cancel));
        app.tap("Scheduling");

        // pump-2021-05-20-15-30-type-57-1-0-scala1.gfpss: off 00-06 and 22-24 on weekdays, 00-08 and 20-24 at weekends
        assertTrue(app.texts(), app.until(() -> app.shows("06.00 - 22.00") && app.shows("08.00 - 20.00")));
        app.tap("#schedule_on_and_off_switch");
        assertTrue(app.until(() -> LCLCDClass10Data.getUINT8Boolean(app.readFromPump(LdmUris.GEP40_SCHEDULING_MAIN), LdmUris.GEP40_SCHEDULING_MAIN, 4, 0)));
        app.tap(app.activity.getString(R.string.wn_Monday));
        // the period's end dragged on the wheel from 22.00 back to 18.43, saved for Monday (its day in the day row)
        app.draw("#circleslider=0.3156,0.2436,0.207,0.416");
        app.tap("#bt_save");
        app.find(app.activity.getString(R.string.wn_Tuesday)); // the week again, once the pump took it
        assertTrue(app.texts(), app.texts().contains(" - 18.") && app.shows("08.00 - 20.00"));
        assertEquals(18, LCLCDClass10Data.getUINT8(app.readFromPump(LdmUris.GEP40_SCHEDULING_2), LdmUris.GEP40_SCHEDULING_2, 2, 0));
    }

    /** The summer mode's "now" is the phone's local time, also after a calendar screen's conversion to UTC. */
    @Test
    public void summerModeNowIsLocalAfterAConversion() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        try {
            CalendarUtils calUtils = CalendarUtils.getInstance();
            calUtils.convertUnixTimeToDate(0);
            SimpleDateFormat local = new SimpleDateFormat("MMM dd yyyy-HH.mm", Locale.getDefault());
            String before = local.format(new Date());
            String now = calUtils.getCurrentDate();
            assertTrue(now, now.equals(before) || now.equals(local.format(new Date())));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
