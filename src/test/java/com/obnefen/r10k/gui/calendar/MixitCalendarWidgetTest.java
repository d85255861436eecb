package com.obnefen.r10k.gui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.gui.mixit.MixitDemo;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Job 30, the MIXIT's calendar (Eco schedule): the month shows a week a row and its 15th opens as a day; a single event
 * from 00.00 to 00.00 is refused with its message, one from 08.00 to 18.00 today is kept in the demo pump's overruled
 * interval.
 */
@RunWith(RobolectricTestRunner.class)
public class MixitCalendarWidgetTest {

    @Test
    public void dayOpensAndSingleEventIsKept() throws Exception {
        AppDriver app = MixitDemo.menu();
        app.tap("Wn Scheduling");
        app.tap("Wn Eco schedule");
        app.tap("15");
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 15);
        app.find(new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.getDefault()).format(day.getTime()));
        app.back();

        app.tap("#footer_button_single_event");
        app.tap("#general_send_button");
        assertTrue(app.texts(), app.shows(app.activity.getString(R.string.mixit_calendar_event_time_validation_description)));
        app.tap("#r10k_dialog_yes_button");
        app.wheel(2, "08");
        app.wheel(5, "18");
        app.tap("#general_send_button");
        app.until(() -> !app.shows("#general_send_button"));

        LdmUri interval = new LdmUriImpl("/mixit/calendar_overruled_schedule_interval1");
        LdmValues pump = app.readFromPump(interval);
        assertEquals(1, LCLCDClass10Data.getUINT8(pump, interval, 0, 0));
        assertEquals(10 * 3600, LCLCDClass10Data.getUINT32(pump, interval, 6, 0) - LCLCDClass10Data.getUINT32(pump, interval, 2, 0));
    }
}
