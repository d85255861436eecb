/*
 * Builds a daylight-saving request for the device from the phone's default time zone and sends it
 * in one request set together with a UTC timestamp. writeDST reads the current DST measurement. If
 * DST is in use, it walks Joda's transition table for the next two transitions and turns each one
 * into month, ISO weekday, occurrence in month, hour and savings minutes through writeDstDate. It
 * then writes those values into ten indexed fields of the measurement object. Without DST only the
 * profile field is set to 0, and the status callback re-enables the GUI on timeout, delivery,
 * rejection or cancellation.
 */
package com.obnefen.r10k.gui.calendar;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.RequestSetStatus;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GEP40DaylightSavingTime {
    public void writeDST(final GuiContext gc)
    {
        LdmRequestSet request = new LdmRequestSet();
        // Nothing at all is sent unless this value is a GeniClass10ValueType; a null or any other
        // type skips the whole method.
        LdmValue currentdst = gc.getCurrentMeasurements().getValue(LdmUris.GEP40_DAYLIGHTSAVINGTIME);


        if (currentdst instanceof GeniClass10ValueType)
        {
            // Daylight saving for the phone / tablet is turned on
            boolean isUsingDST = TimeZone.getDefault().useDaylightTime();
            List<DaylightTimeSavingInfo> dstList = new ArrayList<>();

            if(isUsingDST)
            {
                // Starting point for the transition walk, and also the instant used to decide
                // between the summer and winter branches below.
                long time = System.currentTimeMillis();
                boolean daylight = TimeZone.getDefault().inDaylightTime(new Date( time));

                // Joda zone with the same ID as the default Java zone, so its transitions match
                // the zone that TimeZone reports.
                DateTimeZone tz =  DateTimeZone.forID(TimeZone.getDefault().getID());
                DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss");

                // Collect the next two daylight saving transitions, one after the other
                for (int i= 0; i < 2; i++)
                {
                    // Joda returns the input instant itself when the zone has no later transition,
                    // which the check below uses to stop early.
                    long annualCycleDate = tz.nextTransition(time);
                    if(time == annualCycleDate)
                    {
                        // There is no further transition
                        break;
                    }

                    // Printing and then parsing through the pattern turns the instant into a
                    // DateTime whose fields are wall-clock values in the formatter's default zone,
                    // truncated to whole seconds.
                    DateTime transitionDate = dateFormatter.parseDateTime(dateFormatter.print(annualCycleDate));

                    DaylightTimeSavingInfo dstInfo = writeDstDate(transitionDate);
                    dstList.add(dstInfo);

                    // The next search starts after this transition, so the second pass finds the
                    // following one, giving one transition into DST and one out of it.
                    time = annualCycleDate;

                }

                // If fewer than two transitions are found, no DST fields are set, but the UTC timestamp below is
                // still sent.
                if(dstList.size() >= 2)
                {
                    // If we are in summertime
                    if(daylight)
                    {

                        // In summer the first transition found leaves DST and the second enters
                        // it, so fields 1 to 4 take the second entry and fields 5 to 8 the first.
                        // Fields 1 to 4 therefore always describe the start of DST and 5 to 8 its
                        // end. offSetHR is whole hours, so 60 minutes gives 1 and 30 gives 0.
                        int offSet = dstList.get(0).getTimeOffset();
                        int offSetHR = offSet/60;
                        long dstProfileNumber = 1L;

                        GeniClass10ValueType clientDST = (GeniClass10ValueType)currentdst;

                        clientDST.updateDataValueToParent(0, 0, dstProfileNumber, 1 );
                        clientDST.updateDataValueToParent(1, 0, dstList.get(1).getMonth(), 8 );
                        clientDST.updateDataValueToParent(2, 0, dstList.get(1).getWeekday(), 8 );
                        // An occurrence of 4 is written as 5; occurrences 1 to 3 and 5 pass
                        // through unchanged.
                        clientDST.updateDataValueToParent(3, 0, dstList.get(1).getWeekdayOccur() == 4 ? 5 : dstList.get(1).getWeekdayOccur(), 8 );
                        // The start hour is lowered by the whole-hour savings and the end hour in
                        // field 8 is raised by it. For example, with 60 minutes a start at hour 3
                        // is sent as 2 and an end at hour 2 as 3.
                        clientDST.updateDataValueToParent(4, 0, dstList.get(1).getHour() - offSetHR, 8 );
                        clientDST.updateDataValueToParent(5, 0, dstList.get(0).getMonth(), 8 );
                        clientDST.updateDataValueToParent(6, 0, dstList.get(0).getWeekday(), 8 );
                        clientDST.updateDataValueToParent(7, 0, dstList.get(0).getWeekdayOccur() == 4 ? 5 : dstList.get(0).getWeekdayOccur(), 8 );
                        clientDST.updateDataValueToParent(8, 0, dstList.get(0).getHour() + offSetHR, 8 );
                        // Field 9 carries the savings in minutes, not hours.
                        clientDST.updateDataValueToParent(9, 0, offSet, 8 );

                        request.setObject(LdmUris.GEP40_DAYLIGHTSAVINGTIME, clientDST);
                    }
                    // or in wintertime
                    else
                    {

                        // In winter the first transition enters DST, so the list order is the
                        // reverse of the summer branch and fields 1 to 4 still describe the start.
                        int offSet = dstList.get(1).getTimeOffset();
                        int offSetHR = offSet/60;
                        long dstProfileNumber = 1L;

                        GeniClass10ValueType clientDST = (GeniClass10ValueType)currentdst;

                        clientDST.updateDataValueToParent(0, 0, dstProfileNumber, 1 );
                        clientDST.updateDataValueToParent(1, 0, dstList.get(0).getMonth(), 8 );
                        clientDST.updateDataValueToParent(2, 0, dstList.get(0).getWeekday(), 8 );
                        clientDST.updateDataValueToParent(3, 0, dstList.get(0).getWeekdayOccur() == 4 ? 5 : dstList.get(0).getWeekdayOccur(), 8 );
                        clientDST.updateDataValueToParent(4, 0, dstList.get(0).getHour() - offSetHR, 8 );
                        clientDST.updateDataValueToParent(5, 0, dstList.get(1).getMonth(), 8 );
                        clientDST.updateDataValueToParent(6, 0, dstList.get(1).getWeekday(), 8 );
                        clientDST.updateDataValueToParent(7, 0, dstList.get(1).getWeekdayOccur() == 4 ? 5 : dstList.get(1).getWeekdayOccur(), 8 );
                        clientDST.updateDataValueToParent(8, 0, dstList.get(1).getHour() + offSetHR, 8 );
                        clientDST.updateDataValueToParent(9, 0, offSet, 8 );

                        request.setObject(LdmUris.GEP40_DAYLIGHTSAVINGTIME, clientDST);
                    }

                }
            }
            else
            {
                // To turn off the daylight saving set the active daylight saving time profile
                // to 0. This means that the settings are not in use.
                GeniClass10ValueType clientDST = (GeniClass10ValueType)currentdst;
                // Only field 0 changes here; fields 1 to 9 keep whatever the measurement already
                // held.
                clientDST.updateDataValueToParent(0, 0, 0L, 1 );
                request.setObject(LdmUris.GEP40_DAYLIGHTSAVINGTIME, clientDST);
            }

            // Send the current UTC timestamp together with the dst info
            GEP40CurrentDateTime gp40CurrentDateTime = new GEP40CurrentDateTime();
            // May be null, in which case the request carries only the DST object.
            GeniClass10ValueType utcTimstamp = gp40CurrentDateTime.getUTCTimeStampObject(gc);

            if(utcTimstamp != null)
                request.setObject(LdmUris.UTC_TIMESTAMP, utcTimstamp);

            // Select the disable no piggy back poll, so the request set does not use a piggy back poll
            request.setNoPiggyBackPoll(true);

            // Every terminal callback re-enables the GUI; handleTimeOut returns false after doing
            // so.
            gc.sendRequestSet(request, new RequestSetStatus()
            {

                public boolean handleTimeOut() {
                    gc.setDisableEntireGui(false);
                    return false;
                }

                public void delivered() {
                    gc.setDisableEntireGui(false);
                }

                public void rejected() {
                    gc.setDisableEntireGui(false);
                }

                public void cancelled() {
                    gc.setDisableEntireGui(false);

                }

                // Both telegrams are only logged, at error level, and the reply does not change
                // GUI state.
                public void geniReply(GeniTelegram requestTelegram, GeniTelegram replyTelegram, LdmValues readResults, boolean crcOK)
                {
                    Log.e("requestDST", requestTelegram.toString());
                    Log.e("replyDST", replyTelegram.toString());
                }

            });

        }
    }


    /**
     * Converts one transition into the values sent to the device: month 1 to 12, ISO weekday (1
     * Monday to 7 Sunday), hour of day from the parsed DateTime, the weekday's occurrence in its
     * month, and DST savings in minutes.
     */
    private DaylightTimeSavingInfo writeDstDate(DateTime jodatime){

        int month = jodatime.getMonthOfYear();
        int hour = jodatime.getHourOfDay();
        int weekday = jodatime.getDayOfWeek();
        int day = jodatime.getDayOfMonth();
        int year = jodatime.getYear();

        int offset;

        // Use java calendar as joda does not give back which occurrence it is in the month
        Calendar c = Calendar.getInstance();
        // The savings come from the current default zone, not from this transition, so both
        // transitions carry the same offset.
        offset = c.getTimeZone().getDSTSavings();

        // Calendar months are zero-based, hence month-1; the time of day stays at the current
        // time, which does not change the day-of-week-in-month count.
        c.set(year, month-1, day);
        // Occurrence counts 7-day blocks from the first of the month: day 25 gives (25-1)/7+1 = 4,
        // and day 31 gives 5.
        int occurance = c.get(Calendar.DAY_OF_WEEK_IN_MONTH);

        // Milliseconds to minutes, e.g. 3600000 / 1000 / 60 = 60.
        int offsetMin = offset/1000/60;
        return new DaylightTimeSavingInfo(month,weekday,occurance,hour,offsetMin);
    }


    /**
     * Holds one transition as computed by writeDstDate, read back through its getters when filling
     * the device fields.
     */
    private class DaylightTimeSavingInfo{

        private DaylightTimeSavingInfo(int month,int weekday,int weekDayOccur,int hour,int timeOffset)
        {
            this.month = month;
            this.weekday = weekday;
            this.weekDayOccur = weekDayOccur;
            this.hour = hour;
            this.timeOffset = timeOffset;
        }



        private int month;
        private int weekday;
        private int weekDayOccur;
        private int hour;
        private int timeOffset;



        private int getMonth(){
            return month;
        }
        private int getWeekday() {
            return weekday;
        }
        private int getWeekdayOccur(){
            return weekDayOccur;
        }
        private int getHour(){
            return hour;
        }
        private int getTimeOffset(){
            return timeOffset;
        }

    }



}
