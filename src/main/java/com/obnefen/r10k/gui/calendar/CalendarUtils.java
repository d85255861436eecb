/*
 * Holds calendar screen state and date helpers shared through one lazily created instance: the
 * selected date, an edited flag, and conversions between Unix seconds, milliseconds, Date values
 * and display strings. Methods using the "MMM dd yyyy-HH.mm" pattern share one formatter and reset
 * its time zone before each use. The other formatting methods build their own formatter in the
 * default locale and zone. Two static helpers shift second counts by the local zone offset, and
 * two view helpers run expand/collapse and slide animations.
 */
package com.obnefen.r10k.gui.calendar;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarUtils {

    private Date selectedDate = null;
    /**
     * This formatter is shared. Each convert method sets it to UTC, and getCurrentDate sets it to
     * the local zone.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd yyyy-HH.mm", Locale.getDefault());
    private boolean edited = false;
    private static CalendarUtils instance;

    private CalendarUtils() {
    }

    public static CalendarUtils getInstance() {
        // Created on the first call and returned unchanged afterwards.
        if (instance == null) {
            instance = new CalendarUtils();
        }
        return instance;
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(Date selectedDate) {
        this.selectedDate = selectedDate;
    }

    public String convertUnixTimeToDate(long unixSecondsStart) {
        Calendar cal = Calendar.getInstance();
        // Takes seconds and multiplies by 1000 for Calendar, and 0 means now. The result is
        // formatted in UTC and the pattern drops seconds: with an English default locale, 90 gives
        // "Jan 01 1970-00.01".
        if (unixSecondsStart != 0) {
            cal.setTimeInMillis(unixSecondsStart * 1000);
        } else {
            cal.setTimeInMillis(System.currentTimeMillis());
        }
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(cal.getTime());
    }

    public Date convertStringToDate(String date1) {
        Date date = null;
        try {
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Parses in UTC as the inverse of convertUnixTimeToDate; on failure the error is
            // logged and null is returned.
            date = simpleDateFormat.parse(date1);
        } catch (Exception e) {
            Log.e("Exception", "Exception : " + e.getMessage());
        }
        return date;
    }

    public long convertDateToUnixTime(Date date) {
        long milliseconds = 0;
        try {
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Formatting then reparsing through the minute-precision pattern truncates to the
            // whole minute, and both steps use UTC so no zone shift occurs: 12:34:56 UTC comes
            // back as 12:34:00. Any exception, including from a null date, leaves the result at 0.
            Date date1 = simpleDateFormat.parse(simpleDateFormat.format(date));
            milliseconds = (date1.getTime() / 1000);
        } catch (Exception e) {
            Log.e("Exception Date", e.getMessage());
        }
        return milliseconds;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public boolean checkForTomorrow(Date selectedDate) {
        Calendar currentCal = Calendar.getInstance();
        Calendar selectedCal = Calendar.getInstance();
        selectedCal.setTime(selectedDate);
        // Returns true only when the selected date falls on a different day of month and lies
        // strictly between now and 48 hours ahead. Example: at 10:00 on the 5th, 09:00 on the 6th
        // gives a 23-hour gap and true, and 09:00 on the 7th gives 47 hours and also true.
        if (selectedCal.get(Calendar.DAY_OF_MONTH) != currentCal.get(Calendar.DAY_OF_MONTH)) {
            long diff = selectedCal.getTimeInMillis() - currentCal.getTimeInMillis();
            return diff > 0 && diff < 2 * 24 * 60 * 60 * 1000; // less than 2 days
        } else {
            return false;
        }
    }

    public void animateGroupIcon(View indicator, int groupPosition) {
        // Clearing any pending animation lets the new one replace it; position 0 gets collapse,
        // any other position gets expand.
        indicator.setAnimation(null);
        Animation animation = groupPosition != 0 ? AnimationUtils.loadAnimation(
                indicator.getContext(), R.anim.expandable_list_group_icon_expand)
                : AnimationUtils.loadAnimation(indicator.getContext(), R.anim.expandable_list_group_icon_collapse);
        indicator.startAnimation(animation);

    }

    public void onSlide(View view, Animation anim, int visibility) {
        view.startAnimation(anim);
        view.setVisibility(visibility);
        view.invalidate();
    }

    public String getCurrentDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Uses the local zone, unlike the convert methods, so passing this string to
        // convertStringToDate reads local clock time as UTC.
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        return simpleDateFormat.format(cal.getTime());
    }

    public String getCurrentDateEquals() {
        // Builds a day-precision string in the local zone; convertStringToDateEqual parses the
        // same pattern back to local midnight of that day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd yyyy", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        return simpleDateFormat.format(cal.getTime());
    }

    public Date convertStringToDateEqual(String date1) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd yyyy", Locale.getDefault());
        Date date = null;
        try {
            date = simpleDateFormat.parse(date1);
        } catch (Exception e) {
            Log.e("ExceptionDate", e.getMessage());
        }
        return date;
    }

    public Date convertStringToDate1(String date1) {
        // Same 12-hour pattern with an AM/PM marker as getDate, so getDate output parses back to
        // the minute; returns null on failure.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy h mm a", Locale.getDefault());
        Date date = null;
        try {
            date = simpleDateFormat.parse(date1);
        } catch (Exception e) {
            android.util.Log.e("Exception Date", e.getMessage());
        }
        return date;
    }

    public String getDate(long dateTimeStamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy h mm a", Locale.getDefault());
        // The long is boxed, and DateFormat.format treats a Number as milliseconds since the
        // epoch.
        return dateFormat.format(dateTimeStamp);
    }

    public static long addOffset(long time) {
        TimeZone tz = TimeZone.getDefault();
        Date date = new java.util.Date();
        // The offset is taken for the current moment, not for time, and converted from
        // milliseconds to seconds: at UTC+2 it is 7200, so addOffset(1000) returns 8200.
        int offset = tz.getOffset(date.getTime()) / 1000;
        return (time + offset);
    }

    public static long removeOffset(long time) {
        TimeZone tz = TimeZone.getDefault();
        Date date = new java.util.Date();
        int offset = tz.getOffset(date.getTime()) / 1000;
        // Undoes addOffset only while the zone offset is unchanged; across a daylight-saving
        // switch the two offsets can differ.
        return time - offset;
    }

    public String getDateFromMillis(long timeMillis) {
        // Takes milliseconds, unlike convertUnixTimeToDate, and formats in the default zone.
        Date date = new java.util.Date(timeMillis);
        SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        return sdf.format(date);
    }

    public String getTimeFromMillis(long timeMillis) {
        Date date = new java.util.Date(timeMillis);
        // Formats on a 24-hour clock with seconds.
        SimpleDateFormat sdf = new java.text.SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return sdf.format(date);
    }

    public String getCurrentDateTime(long timeMillis) {
        Date date = new java.util.Date(timeMillis);
        SimpleDateFormat sdf = new java.text.SimpleDateFormat("MMMM dd, yyyy hh:mm a", Locale.getDefault());
        return sdf.format(date);
    }

    public String convertStringToDateReport(long timeSeconds) {
        // convert seconds to milliseconds
        Date date = new java.util.Date(timeSeconds * 1000L);
        SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        return sdf.format(date);
    }


}
