package com.obnefen.r10k.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.ldm.LdmUris;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;

/**
 * Job 14, alarm logs: on the demo SCALA1 the alarm and warning cells open the pump's event log, each appearance paired
 * with its disappearance, newest first, and at the service level the log offers its reset, which empties the pump's log;
 * on the demo MP204 they open its alarm and warning logs (five entries each, the latest first, dated by their age). The alarm group's reset
 * button clears the pump's active alarm (the CU 3 with an alarm, from the developer's list).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmLogTest {

    @Test
    public void scala1LogListsTheLoggedAlarmsAndWarnings() throws Exception {
        AppDriver app = AppDriver.start(null);
        app.wait(5000);
        app.tap(app.activity.getString(R.string.general_ok));
        app.level(2000);
        app.menu();
        app.tap(app.activity.getString(R.string.connect_demomode));
        app.pick("SCALA1");
        app.tap("#general_ok_button");
        app.wait(4000);
        app.tap(app.activity.getString(R.string.caps_login_skip));
        app.tap(app.activity.getString(R.string.general_cancel));
        app.tap(app.activity.getString(R.string.wn_Alarms_and_warnings));
        app.tap(app.activity.getString(R.string.wn_Alarm));

        // pump-2021-05-20-15-30-type-57-1-0-scala1.gfpss: alarm 57 on 18 May, warning 58 on 19 May, alarm 210 on 20 May
        app.until(() -> app.texts().contains("Alarmcode 057"));
        String texts = app.texts();
        assertTrue(texts, texts.indexOf("Alarmcode 210") >= 0 && texts.indexOf("Alarmcode 210") < texts.indexOf("Alarmcode 057"));
        assertTrue(texts, app.shows(app.activity.getString(R.string.alarm_log_reset)));
        app.back();
        app.tap(app.activity.getString(R.string.wn_Warning));
        assertTrue(app.texts(), app.until(() -> app.shows("Warningcode 058")));

        app.wait(3000);
        app.tap(app.activity.getString(R.string.alarm_log_reset));
        assertTrue(app.texts(), app.until(() -> !app.shows("Warningcode 058")));
    }

    @Test
    public void alarmResetClearsThePumpsAlarm() throws Exception {
        AppDriver app = AppDriver.start(null);
        app.wait(5000);
        app.tap(app.activity.getString(R.string.general_ok));
        app.level(2000);
        app.menu();
        app.tap(app.activity.getString(R.string.connect_demomode));
        app.pick("CU3 with warn/alarm");
        app.tap("#general_ok_button");
        app.wait(4000);
        app.tap(app.activity.getString(R.string.wn_Alarms_and_warnings));
        assertTrue(app.texts(), app.until(() -> app.shows("Alarmcode 002")));
        app.tap(app.activity.getString(R.string.wn_Reset_alarm));
        assertTrue(app.texts(), app.until(() -> app.shows(app.activity.getString(R.string.alarm_noactivealarm))));
        assertEquals(0, (int) app.readFromPump(LdmUris.ALARM_CODE).getMeasure(LdmUris.ALARM_CODE).getScaledValue());
    }

    @Test
    public void mp204LogsListTheLoggedAlarmsAndWarnings() throws Exception {
        AppDriver app = AppDriver.start(null);
        app.tap(app.activity.getString(R.string.general_ok));
        app.menu();
        app.tap(app.activity.getString(R.string.connect_demomode));
        app.pick(app.activity.getString(R.string.demo_mode_snapshot_name_mp204));
        app.tap("#general_ok_button");
        app.wait(4000);
        app.tap(app.activity.getString(R.string.wn_Alarms_and_warnings));
        long before = System.currentTimeMillis() - 3 * 3600_000L;
        app.tap(app.activity.getString(R.string.wn_Alarm));

        // pump-2012-01-23-10-31-type-7-1-0.gfpss: alarm log 1 holds code 2, log 2 code 32; warning log 1 code 40
        app.until(() -> app.texts().contains("Alarmcode 032"));
        String texts = app.texts();
        assertTrue(texts, texts.indexOf("Alarmcode 002") >= 0 && texts.indexOf("Alarmcode 002") < texts.indexOf("Alarmcode 032"));
        // alarm log 1 is 3 hours old by the pump's clock: dated the phone's time 3 hours back
        SimpleDateFormat minute = new SimpleDateFormat("MMM dd yyyy HH:mm");
        assertTrue(texts, texts.contains("3 hours ago,\n" + minute.format(before))
                || texts.contains("3 hours ago,\n" + minute.format(System.currentTimeMillis() - 3 * 3600_000L)));
        app.back();
        app.tap(app.activity.getString(R.string.wn_Warning));
        assertTrue(app.texts(), app.until(() -> app.shows("Warningcode 040")));
    }
}
