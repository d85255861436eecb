/*
 * Drives the MIXIT Eco schedule's weekly event editor in two tests. The first sends with no time
 * and expects the refusal dialog. It then ticks the Monday and Wednesday boxes, sets the four time
 * wheels and reads both days back from the demo pump's first week interval. The second sends a
 * Wednesday-only event and opens a Wednesday in the month view. That day must list the event's
 * night setback title.
 */
package com.obnefen.r10k.gui.calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.gui.mixit.MixitDemo;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obnefen.r10k.gui.GuiWidget;

import java.util.Calendar;

/**
 * Job 14, the MIXIT's Eco schedule: a weekly event sent without a time is refused with its message (titled General info,
 * answered General ok); then Monday and
 * Wednesday from 08:30 to 18:30 are sent and read back from the demo pump's first week interval.
 */
@RunWith(RobolectricTestRunner.class)
public class WeeklyWidgetTest {

    @Test
    public void weeklyEventOnTwoDaysReadBack() throws Exception {
        AppDriver app = MixitDemo.menu();
        app.tap("Wn Scheduling");
        app.tap("Wn Eco schedule");
        app.tap("#footer_button_weekly");
        app.tap("#general_send_button");
        assertTrue(app.texts(), app.shows(app.activity.getString(R.string.mixit_calendar_event_time_validation_description)));
        // Title and button text together show the refusal came as the info dialog, not as an
        // inline message.
        assertTrue(app.texts(), app.shows(app.activity.getString(R.string.general_info)) && app.shows(app.activity.getString(R.string.general_ok)));
        app.tap("#r10k_dialog_yes_button");
        // The @n suffix picks the nth box, so boxes 1 and 3 are Monday and Wednesday.
        app.tap("#calendar_clear_weekly_event_check_box@1");
        app.tap("#calendar_clear_weekly_event_check_box@3");
        // Wheels 1 to 4 are start hour, start minute, end hour and end minute, matching bytes 2 to
        // 5 read back below.
        app.wheel(1, "08");
        app.wheel(2, "30");
        app.wheel(3, "18");
        app.wheel(4, "30");
        app.tap("#general_send_button");

        LdmValues pump = app.readFromPump(LdmUris.MIXIT_SCHEDULING_1);
        int[] monday = new int[6];
        int[] wednesday = new int[6];
        // Each day takes six bytes, so Monday starts at offset 0, Tuesday at 6 and Wednesday at 12
        // (2 × 6).
        for (int i = 0; i < 6; i++) {
            monday[i] = LCLCDClass10Data.getUINT8(pump, LdmUris.MIXIT_SCHEDULING_1, i, 0);
            wednesday[i] = LCLCDClass10Data.getUINT8(pump, LdmUris.MIXIT_SCHEDULING_1, 12 + i, 0);
        }
        // The last four bytes are 08:30 and 18:30 as set on the wheels; the first two are compared
        // as stored.
        assertArrayEquals(new int[]{1, 2, 8, 30, 18, 30}, monday);
        assertArrayEquals(new int[]{1, 2, 8, 30, 18, 30}, wednesday);
    }

    /** A Wednesday-only weekly event shows its own action (night setback) in that Wednesday's day view. */
    @Test
    public void wednesdayEventShowsItsActionInTheDay() throws Exception {
        AppDriver app = MixitDemo.menu();
        app.tap("Wn Scheduling");
        app.tap("Wn Eco schedule");
        app.tap("#footer_button_weekly");
        app.tap("#calendar_clear_weekly_event_check_box@3");
        app.wheel(1, "08");
        app.wheel(2, "30");
        app.wheel(3, "18");
        app.wheel(4, "30");
        app.tap("#general_send_button");
        // Waits for the editor to close so the month grid is showing before a day is tapped.
        app.until(() -> !app.shows("#general_send_button"));

        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 8);
        // Starting from the 8th keeps the result between the 8th and the 14th, inside the current
        // month. Example: if the 8th is a Friday, five steps reach Wednesday the 13th.
        while (day.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        app.tap(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        // Resolves the title the screen shows from its string key; the day view shows it followed
        // by "(", which the check looks for.
        String nightSetback = GuiWidget.mapStringKeyToString(app.activity, "mixit.calendar.event.Nightsetback.title");
        assertTrue(app.texts(), app.until(() -> app.texts().contains(nightSetback + "(")));
    }
}
