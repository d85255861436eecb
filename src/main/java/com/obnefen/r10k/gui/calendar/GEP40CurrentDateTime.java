/*
 * Writes the phone's current local date and time to the GEP40_DATETIME object and, after delivery,
 * follows with a daylight-saving write; it also builds the UTC offset object for a caller to send.
 * writeCurrentDate formats now as a string and parses it back into a Joda DateTime. writeDate then
 * copies its fields, plus hundredths of a second, into the measured value and sends it. On
 * delivery a main-thread handler waits two seconds, re-enables the GUI and calls
 * GEP40DaylightSavingTime.writeDST; rejection, timeout and cancellation re-enable the GUI at once.
 */
package com.obnefen.r10k.gui.calendar;

import android.os.Handler;
import android.os.Looper;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.RequestSetStatus;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GEP40CurrentDateTime {

    public void writeCurrentDate(final GuiContext gc) {

        // Must match the pattern convertUnixTimeToDate formats with, or parsing throws and nothing
        // is written.
        DateTimeFormatter dtf = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss:SS");
        long currentTime = System.currentTimeMillis();

        // One clock reading feeds both the string and the hundredths, so they describe the same
        // instant.
        parseDTimeWrite(convertUnixTimeToDate(currentTime), dtf, currentTime, gc);
    }

    public GeniClass10ValueType getUTCTimeStampObject(final GuiContext gc) {
        // we have following parameters: byte timeZone, byte minutes

        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        // getOffset includes daylight saving at this instant, converted here to seconds.
        int offsetFromUtc = tz.getOffset(now.getTime()) / 1000;

        // Removes the DST share to leave the standard offset: UTC+2 in summer with one hour of
        // savings gives 3600 s, so hours 1.
        if (tz.inDaylightTime(now)) {
            offsetFromUtc = offsetFromUtc - tz.getDSTSavings() / 1000;
        }

        // Integer division truncates toward zero, so UTC-3:30 (-12600 s) gives hours -3 and
        // minutes -30, while UTC+5:30 gives 5 and 30.
        int hours = offsetFromUtc / 3600;
        int minutes = offsetFromUtc / 60 - hours * 60;

        LdmValue ldmValue = gc.getCurrentMeasurements().getValue(LdmUris.UTC_TIMESTAMP);
        GeniClass10ValueType valueType = null;

        if (ldmValue instanceof GeniClass10ValueType) {
            valueType = (GeniClass10ValueType) ldmValue;

            // UTC offset without daylight saving: hours, then minutes
            valueType.updateDataValueToParent(0, 0, hours, 8);
            valueType.updateDataValueToParent(1, 0, minutes, 8);
        }

        // Null when the measured value has another type, so callers must check before sending.
        return valueType;
    }

    private void parseDTimeWrite(final String dateTimeString, DateTimeFormatter dtf, long currentTime, final GuiContext gc) {
        DateTime dt;
        try {
            dt =  dtf.parseDateTime(dateTimeString);
            writeDate(gc, dt, getHundredthsOfSeconds(currentTime));
        } catch (Exception e) {
            // Parse failures are only logged by cause, and no write happens.
            Log.d("GEP40CurrentDateTime", "Exception: " + e.getCause());
        }
    }

    private int getHundredthsOfSeconds(long timeInMillis) {
        int timeHun;
        // 1234567 ms truncates to 123456 hundredths, keeping 56.
        double rdTime = Math.floor(timeInMillis / 10.0);
        timeHun = (int) (rdTime % 100);

        // A negative timestamp gives a negative remainder in Java, which is clamped to 0.
        if (timeHun < 0 ) {
            timeHun = 0;
        }

        return timeHun;
    }

    private void writeDate(final GuiContext gc, DateTime dt, int timeHun) {

        int year = dt.getYear();
        int month = dt.getMonthOfYear();
        int day_of_month = dt.getDayOfMonth();
        int hour = dt.getHourOfDay(); // 24 hour format
        int minutes = dt.getMinuteOfHour();
        int seconds = dt.getSecondOfMinute();

        LdmRequestSet requestSet = new LdmRequestSet();

        // Starts from the measured value object and overwrites its date and time fields; any other
        // type means nothing is sent.
        LdmValue ldmValue = gc.getCurrentMeasurements().getValue(LdmUris.GEP40_DATETIME);
        if (ldmValue instanceof GeniClass10ValueType) {
            GeniClass10ValueType valueType = (GeniClass10ValueType) ldmValue;

            valueType.updateDataValueToParent(0, 0, 1, 1);

            valueType.updateDataValueToParent(1, 0, year, 16);
            valueType.updateDataValueToParent(3, 0, month, 8);
            valueType.updateDataValueToParent(4, 0, day_of_month, 8);
            valueType.updateDataValueToParent(5, 0, hour, 8);
            valueType.updateDataValueToParent(6, 0, minutes, 8);
            valueType.updateDataValueToParent(7, 0, seconds, 8);
            valueType.updateDataValueToParent(8, 0, timeHun, 8);
            valueType.updateDataValueToParent(9, 0, 0, 8);

            requestSet.setObject(LdmUris.GEP40_DATETIME, valueType);
            requestSet.setNoPiggyBackPoll(true);

            RequestSetStatus status = new RequestSetStatus() {
                @Override
                public void delivered() {
                    Handler handler = new Handler(Looper.getMainLooper());
                    // The delay runs on the main looper, so the GUI change and the DST write
                    // happen on the UI thread two seconds after delivery.
                    handler.postDelayed(() -> {
                        gc.setDisableEntireGui(false);
                        new GEP40DaylightSavingTime().writeDST(gc);
                    }, 2000);
                }

                @Override
                public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues measures, boolean everythingOkay) {
                }

                @Override
                public void rejected() {
                    gc.setDisableEntireGui(false);
                }

                @Override
                public boolean handleTimeOut() {
                    gc.setDisableEntireGui(false);
                    return false;
                }

                @Override
                public void cancelled() {
                    gc.setDisableEntireGui(false);
                }
            };

            gc.sendRequestSet(requestSet, status);
        }
    }


    private String convertUnixTimeToDate(long currentTime) {
        Calendar cal = Calendar.getInstance();
        // Locale.US keeps digits ASCII so the Joda formatter in writeCurrentDate can parse the
        // result; the default time zone applies.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss:SS" , Locale.US);

        // A zero argument falls back to the current clock.
        if (currentTime != 0) {
            cal.setTimeInMillis(currentTime);
        } else {
            cal.setTimeInMillis(System.currentTimeMillis());
        }

        return simpleDateFormat.format(cal.getTime());
    }

}
