/*
 * Reads a device's weekly time schedule from its current measurements, turns each day's entries
 * into clock-face intervals, and writes edited intervals back as one request. The constructor
 * picks the schedule URIs once into ldmUris, and every read and write loop goes over that list,
 * one slot per URI. A day is chosen by a byte offset that steps by 6 per day (Monday 0 to Sunday
 * 36), and each slot's data at that offset holds enable, weekday, start hour, start minute, stop
 * hour and stop minute. Reading is getListOffSchedule, then sort and merge, then getListOnSchedule
 * for the gaps between entries. Writing is writeMergedListValue: load the values, zero the day,
 * fill it from the complement of the given intervals, then send.
 */
package com.obnefen.r10k;

import android.util.Log;

import com.soldarel.go.R;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.RequestSetStatus;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleHelper {
    // Text passed to every ScheduleCircularModel built here
    private static final String DEFAULT_TEXT = "default";
    private static final String TAG = "ScheduleHelper";
    /**
     * Arc in degrees added to an interval's start angle and taken from its end angle for the two
     * Temp angles; at 0.25 degrees per minute it is 30 minutes.
     */
    private static final float DEFAULT_DIFFERENCE_ANGLE = 7.5F;
    /**
     * Filled by the constructor and left empty when the device matches none of its checks. Its
     * size sets how many schedule slots each day has, both when reading and when writing.
     */
    public final List<LdmUri> ldmUris = new ArrayList<>();

    /**
     * The first group of devices gets five slots and Mixit gets four. Checking the first group
     * first means a device matching both is set up with five slots.
     */
    public ScheduleHelper(GuiContext guiContext) {
        if (LdmUtils.isXConnect(guiContext.getCurrentMeasurements()) || LdmUtils.isSPController(guiContext.getCurrentMeasurements()) || LdmUtils.isLC232(guiContext.getCurrentMeasurements()) || LdmUtils.isScala1(guiContext.getCurrentMeasurements())) {
            setScheduleUriXConnect();
        } else if (LdmUtils.isMixit(guiContext.getCurrentMeasurements())) {
            setScheduleUriMixit();
        }
    }

    /**
     * Clearing first means the list holds exactly these five URIs, never repeats.
     */
    private void setScheduleUriXConnect() {
        ldmUris.clear();
        ldmUris.add(LdmUris.GEP40_SCHEDULING_1);
        ldmUris.add(LdmUris.GEP40_SCHEDULING_2);
        ldmUris.add(LdmUris.GEP40_SCHEDULING_3);
        ldmUris.add(LdmUris.GEP40_SCHEDULING_4);
        ldmUris.add(LdmUris.GEP40_SCHEDULING_5);
    }

    private void setScheduleUriMixit() {
        ldmUris.clear();
        ldmUris.add(LdmUris.GEP40_SCHEDULING_1);
        ldmUris.add(LdmUris.GEP40_SCHEDULING_2);
        ldmUris.add(LdmUris.GEP40_SCHEDULING_3);
        ldmUris.add(LdmUris.GEP40_SCHEDULING_4);
    }

    /**
     * Builds a fresh list of the same four URIs used for Mixit, apart from ldmUris, so callers may
     * change it freely.
     */
    public List<LdmUri> getScheduleIntervalsMixit() {
        List<LdmUri> ldmUriList = new ArrayList<>();

        ldmUriList.add(LdmUris.GEP40_SCHEDULING_1);
        ldmUriList.add(LdmUris.GEP40_SCHEDULING_2);
        ldmUriList.add(LdmUris.GEP40_SCHEDULING_3);
        ldmUriList.add(LdmUris.GEP40_SCHEDULING_4);

        return ldmUriList;
    }

    /**
     * Reads one day's entries, one per URI in ldmUris, from the block starting at offset. Entries
     * that are kept become models with angles and a "HH.MM - HH.MM" period text, and the result
     * comes back sorted by start and merged. The weekday byte at offset + 1 is not read.
     */
    public List<ScheduleCircularModel> getListOffSchedule(String dayValue, GuiContext guiContext, int offset) {

        List<ScheduleCircularModel> scheduleModelList = new ArrayList<>();

        for (int i = 0; i < ldmUris.size(); i++) {
            int enabledStatus = LCLCDClass10Data.getUINT8(guiContext.getCurrentMeasurements(), ldmUris.get(i), offset, 0);
            int startHour = LCLCDClass10Data.getUINT8(guiContext.getCurrentMeasurements(), ldmUris.get(i), offset + 2, 0);
            int startMin = LCLCDClass10Data.getUINT8(guiContext.getCurrentMeasurements(), ldmUris.get(i), offset + 3, 0);
            int endHour = LCLCDClass10Data.getUINT8(guiContext.getCurrentMeasurements(), ldmUris.get(i), offset + 4, 0);
            int endMin = LCLCDClass10Data.getUINT8(guiContext.getCurrentMeasurements(), ldmUris.get(i), offset + 5, 0);

            // Padding the minutes keeps the numbers in time order: 7:05 gives 7.05, below 7:30 as
            // 7.30. Without padding it would be 7.5, above 7.30.
            double startEndTime1 = Double.parseDouble(startHour + "" + "." + minConvert(startMin)); // this data using for check 0-0 -> 00:00 -> 0
            double startEndTime2 = Double.parseDouble(endHour + "" + "." + minConvert(endMin)); // this data using for check 0-0 -> 00:00 -> 0

            /* A disabled all-zero first entry means no schedule is set: the whole day (00.00 - 24.00)
             * is shown instead (not on Mixit) and the remaining entries are skipped.
             * Otherwise an entry is taken if it is enabled, or if its start is before a non-zero end. */

            if (enabledStatus == 0 && startEndTime1 == 0 && startEndTime2 == 0 && scheduleModelList.isEmpty()) {
                // angle(24, 0) is 1440 minutes times 0.25, which is 360, so this interval covers
                // the whole dial.
                float startAngle = angle(0, 0);
                float endAngle = angle(24, 0);
                float startAngleTemp = angle(0, 0);
                float endAngleTemp = angle(24, 0);

                String startMinString = minConvert(0);
                String endMinString = minConvert(0);
                String period = hourConvert(0) + "." + startMinString + " - " + hourConvert(24) + "." + endMinString;
                int day = checkDays(dayValue);

                // On Mixit nothing is added before the break, so the day comes back as an empty
                // list.
                if (!LdmUtils.isMixit(guiContext.getCurrentMeasurements())) {
                    scheduleModelList.add(new ScheduleCircularModel(day, 0, 0, 0, 24, 0, startAngle, endAngle, startAngleTemp + DEFAULT_DIFFERENCE_ANGLE, endAngleTemp - DEFAULT_DIFFERENCE_ANGLE, period, offset, DEFAULT_TEXT));
                }
                break;
            } else if (enabledStatus == 1 || (startEndTime2 != 0 && startEndTime1 < startEndTime2)) {
                float startAngle = angle(startHour, startMin);
                float endAngle = angle(endHour, endMin);
                float startAngleTemp = angle(startHour, startMin);
                float endAngleTemp = angle(endHour, endMin);

                String startMinString = minConvert(startMin);
                String endMinString = minConvert(endMin);

                String period = hourConvert(startHour) + "." + startMinString + " - " + hourConvert(endHour) + "." + endMinString;
                int day = checkDays(dayValue);

                scheduleModelList.add(new ScheduleCircularModel(day, enabledStatus, startHour, startMin, endHour, endMin, startAngle, endAngle, startAngleTemp + DEFAULT_DIFFERENCE_ANGLE, endAngleTemp - DEFAULT_DIFFERENCE_ANGLE, period, offset, DEFAULT_TEXT));
            }
        }
        // Sorting must come first, because merging only compares each entry with the one after it.
        return getMergedScheduledList(getSortedScheduledList(scheduleModelList));
    }

    /**
     * Returns the gaps of the day that the given intervals leave uncovered, as new models. It
     * expects the sorted, merged list from getListOffSchedule. Each gap takes day, enable status
     * and offset from the interval before or after it. Null or empty input gives an empty list.
     */
    public List<ScheduleCircularModel> getListOnSchedule(List<ScheduleCircularModel> scheduledOffList, GuiContext guiContext, int offset) {
        List<ScheduleCircularModel> scheduleOnModelList = new ArrayList<>();

        if (scheduledOffList == null || scheduledOffList.isEmpty()) {
            return scheduleOnModelList;
        }

        for (int i = 0; i < scheduledOffList.size(); i++) {
            // Always the start of the first interval, whatever i is, so the i == 0 tests below
            // decide whether the day begins covered.
            double s1 = Double.parseDouble(scheduledOffList.get(0).getPeriod().split("-")[0]);
            if (scheduledOffList.size() == 1) {
                double s2 = Double.parseDouble(scheduledOffList.get(0).getPeriod().split("-")[1]);
                // One interval from midnight that ends before 24:00 leaves a single gap, from its
                // end to 24:00.
                if (s1 == 0 && s2 != 24) {
                    ScheduleCircularModel scheduleModel = scheduledOffList.get(0);
                    ScheduleCircularModel afterSchedule = getSchedule0to23(scheduleModel, DEFAULT_DIFFERENCE_ANGLE);
                    scheduleOnModelList.add(afterSchedule);
                } else if (s1 == 0 && s2 == 24) {
                    // One interval over the whole day leaves no gap.
                    return scheduleOnModelList;
                } else {
                    // One interval starting after midnight: the first gap runs from 00:00 to its
                    // start. Example "08.00 - 17.00" gives "00.00 - 08.00" and then "17.00 -
                    // 24.00".
                    ScheduleCircularModel scheduledOffModel = scheduledOffList.get(0);
                    int endHour = scheduledOffModel.getStartHour();
                    int endMin = scheduledOffModel.getStartMin();
                    String endMinString = minConvert(endMin);
                    String startMinsString = minConvert(0);
                    String period = hourConvert(0) + "." + startMinsString + " - " + hourConvert(endHour) + "." + endMinString;
                    float startAngle = angle(0, 0);
                    float endAngle = angle(endHour, endMin);

                    ScheduleCircularModel model = new ScheduleCircularModel(scheduledOffModel.getDay(), scheduledOffModel.getEnableStatus(), 0, 0, endHour, endMin, startAngle, endAngle, startAngle + DEFAULT_DIFFERENCE_ANGLE, endAngle - DEFAULT_DIFFERENCE_ANGLE, period, scheduledOffModel.getOffset(), DEFAULT_TEXT);
                    scheduleOnModelList.add(model);

                    // An interval ending at 24:00 leaves nothing after it, so only the morning gap
                    // is returned.
                    if (scheduledOffModel.getEndHour() == 24) {
                        return scheduleOnModelList;
                    }

                    int startHour = scheduledOffModel.getEndHour();
                    int startMins = scheduledOffModel.getEndMin();
                    String endMinString1 = minConvert(startMins);
                    String startMinsString1 = minConvert(0);
                    String period1 = hourConvert(startHour) + "." + endMinString1 + " - " + hourConvert(24) + "." + startMinsString1;
                    float startAngle1 = angle(startHour, startMins);
                    float endAngle2 = angle(24, 0);

                    ScheduleCircularModel model2 = new ScheduleCircularModel(scheduledOffModel.getDay(), scheduledOffModel.getEnableStatus(), startHour, startMins, 24, 0, startAngle1, endAngle2, startAngle1 + DEFAULT_DIFFERENCE_ANGLE, endAngle2 - DEFAULT_DIFFERENCE_ANGLE, period1, scheduledOffModel.getOffset(), DEFAULT_TEXT);
                    scheduleOnModelList.add(model2);
                }
            } else {
                // With two or more intervals and the first starting at midnight, the only gap
                // added for it is between its end and the next start. Index i + 1 exists because
                // the list has more than one element here.
                if (i == 0 && s1 == 0) {
                    ScheduleCircularModel scheduleModel = scheduledOffList.get(i);
                    int endHour = scheduleModel.getEndHour();
                    int endMin = scheduleModel.getEndMin();
                    int startHour = scheduledOffList.get(i + 1).getStartHour();
                    int startMins = scheduledOffList.get(i + 1).getStartMin();
                    String endMinString1 = minConvert(endMin);
                    String startMinString1 = minConvert(startMins);
                    String period = hourConvert(endHour) + "." + endMinString1 + " - " + hourConvert(startHour) + "." + startMinString1;
                    float startAngle = angle(endHour, endMin);
                    float endAngle = angle(startHour, startMins);

                    ScheduleCircularModel model = new ScheduleCircularModel(scheduleModel.getDay(), scheduleModel.getEnableStatus(), endHour, endMin, startHour, startMins, startAngle, endAngle, startAngle + DEFAULT_DIFFERENCE_ANGLE, endAngle - DEFAULT_DIFFERENCE_ANGLE, period, scheduleModel.getOffset(), DEFAULT_TEXT);
                    scheduleOnModelList.add(model);

                } else if (i == 0 && s1 != 0) {
                    ScheduleCircularModel scheduleModel = scheduledOffList.get(i);
                    int endHour = scheduleModel.getStartHour();
                    int endMin = scheduleModel.getStartMin();
                    String startHourText = minConvert(0);
                    String endHourText = minConvert(endMin);
                    String period = hourConvert(0) + "." + startHourText + " - " + hourConvert(endHour) + "." + endHourText;
                    float startAngle = angle(0, 0);
                    float endAngle = angle(endHour, endMin);
                    ScheduleCircularModel model = new ScheduleCircularModel(scheduleModel.getDay(), scheduleModel.getEnableStatus(), 0, 0, endHour, endMin, startAngle, endAngle, startAngle + DEFAULT_DIFFERENCE_ANGLE, endAngle - DEFAULT_DIFFERENCE_ANGLE, period, scheduleModel.getOffset(), DEFAULT_TEXT);
                    scheduleOnModelList.add(model);

                    int startHour1 = scheduleModel.getEndHour();
                    int startMin1 = scheduleModel.getEndMin();
                    int endHour1 = scheduledOffList.get(i + 1).getStartHour();
                    int endMin1 = scheduledOffList.get(i + 1).getStartMin();

                    String startHourText1 = minConvert(startMin1);
                    String endHourText1 = minConvert(endMin1);
                    String period1 = hourConvert(startHour1) + "." + startHourText1 + " - " + hourConvert(endHour1) + "." + endHourText1;
                    float startAngle1 = angle(startHour1, startMin1);
                    float endAngle1 = angle(endHour1, endMin1);

                    ScheduleCircularModel model2 = new ScheduleCircularModel(scheduleModel.getDay(), scheduleModel.getEnableStatus(), startHour1, startMin1, endHour1, endMin1, startAngle1, endAngle1, startAngle1 + DEFAULT_DIFFERENCE_ANGLE, endAngle1 - DEFAULT_DIFFERENCE_ANGLE, period1, scheduleModel.getOffset(), DEFAULT_TEXT);
                    scheduleOnModelList.add(model2);

                } else {
                    // For the last interval, a gap to 24:00 is added unless it already ends at
                    // 24:00. That case returns the gaps found so far.
                    if (i == scheduledOffList.size() - 1) {
                        if (scheduledOffList.get(i).getEndHour() == 24) {
                            return scheduleOnModelList;
                        }
                        ScheduleCircularModel scheduleCircularModel = scheduledOffList.get(i);
                        int endHour = scheduleCircularModel.getEndHour();
                        int endMin = scheduleCircularModel.getEndMin();
                        String endMinString = minConvert(endMin);
                        String startMinString = minConvert(0);
                        int startHour = 24;
                        int startMin = 0;

                        String period = hourConvert(endHour) + "." + endMinString + " - " + hourConvert(startHour) + "." + startMinString;
                        float startAngle = angle(endHour, endMin);
                        float endAngle = angle(startHour, startMin);
                        ScheduleCircularModel model = new ScheduleCircularModel(scheduleCircularModel.getDay(), scheduleCircularModel.getEnableStatus(), endHour, endMin, startHour, startMin, startAngle, endAngle, startAngle + DEFAULT_DIFFERENCE_ANGLE, endAngle - DEFAULT_DIFFERENCE_ANGLE, period, scheduleCircularModel.getOffset(), DEFAULT_TEXT);
                        scheduleOnModelList.add(model);
                    } else {
                        // A middle interval gives one gap, from its end to the next interval's
                        // start.
                        ScheduleCircularModel scheduleModel = scheduledOffList.get(i);
                        int startHour = scheduleModel.getEndHour();
                        int startMinute = scheduleModel.getEndMin();
                        int endHour = scheduledOffList.get(i + 1).getStartHour();
                        int endMinute = scheduledOffList.get(i + 1).getStartMin();

                        String startMin = minConvert(startMinute);
                        String endMin = minConvert(endMinute);
                        String period = hourConvert(startHour) + "." + startMin + " - " + hourConvert(endHour) + "." + endMin;
                        float startAngle = angle(startHour, startMinute);
                        float endAngle = angle(endHour, endMinute);
                        ScheduleCircularModel model3 = new ScheduleCircularModel(scheduleModel.getDay(), scheduleModel.getEnableStatus(), startHour, startMinute, endHour, endMinute, startAngle, endAngle, startAngle + DEFAULT_DIFFERENCE_ANGLE, endAngle - DEFAULT_DIFFERENCE_ANGLE, period, scheduleModel.getOffset(), DEFAULT_TEXT);
                        scheduleOnModelList.add(model3);
                    }
                }
            }
        }
        return scheduleOnModelList;
    }

    /**
     * Builds the gap from the model's end to 24:00, using the given arc for the Temp angles.
     * Example: an end of 06:30 gives "06.30 - 24.00", angles 97.5 and 360, Temp angles 105.0 and
     * 352.5 with 7.5.
     */
    private ScheduleCircularModel getSchedule0to23(ScheduleCircularModel scheduleModel, float differenceAngleFromPeriod) {
        int endHour = scheduleModel.getEndHour();
        int endMin = scheduleModel.getEndMin();
        String endMinString = minConvert(endMin);
        String startMinString = minConvert(0);
        int startHour = 24;
        int startMin = 0;

        String period = hourConvert(endHour) + "." + endMinString + " - " + hourConvert(startHour) + "." + startMinString;
        float startAngle = angle(endHour, endMin);
        float endAngle = angle(startHour, startMin);
        return new ScheduleCircularModel(scheduleModel.getDay(), scheduleModel.getEnableStatus(), endHour, endMin, startHour, startMin, startAngle, endAngle, startAngle + differenceAngleFromPeriod, endAngle - differenceAngleFromPeriod, period, scheduleModel.getOffset(), DEFAULT_TEXT);
    }

    /**
     * Pads to two digits in the same way as minConvert, so 7 gives "07" and 24 gives "24".
     */
    private String hourConvert(int val) {
        if (val < 10) {
            return "0" + val;
        } else {
            return "" + val;
        }
    }

    /**
     * Pads to two digits, so 0 gives "00" and 5 gives "05".
     */
    public String minConvert(int val) {
        if (val < 10) {
            return "0" + val;
        } else {
            return "" + val;
        }
    }

    /**
     * Maps a time of day to degrees on a 24-hour dial at 0.25 degrees per minute, so 24:00 is 360.
     * Example: 8:30 is 510 minutes, which gives 127.5. Math.abs turns a negative total positive.
     */
    private float angle(int hours, int minutes) {
        int totalMins = (hours * 60) + minutes;
        return (float) (Math.abs(totalMins * (0.25)));
    }

    /**
     * Maps an English day name to its string resource id. Any other name gives 0, and a null value
     * throws NullPointerException, as a switch on a String does.
     */
    public int checkDays(String value) {
        int day = 0;
        switch (value) {
            case "Monday":
                day = R.string.wn_Monday;
                break;
            case "Tuesday":
                day = R.string.wn_Tuesday;
                break;
            case "Wednesday":
                day = R.string.wn_Wednesday;
                break;
            case "Thursday":
                day = R.string.wn_Thursday;
                break;
            case "Friday":
                day = R.string.wn_Friday;
                break;
            case "Saturday":
                day = R.string.wn_Saturday;
                break;
            case "Sunday":
                day = R.string.wn_Sunday;
                break;

        }
        return day;
    }

    /**
     * Turns a day's byte offset into its short day name, from the 6-byte step with Monday at 0.
     * Any other offset gives an empty string. It needs the R10kHomeScreen instance to load the
     * resources.
     */
    public static String checkDayFromOffset(int offset) {
        String result = "";

        switch (offset) {
            case 0:
                result = R10kHomeScreen.getInstance().getResources().getString(R.string.shortday_mon);
                break;
            case 6:
                result = R10kHomeScreen.getInstance().getResources().getString(R.string.shortday_tue);
                break;
            case 12:
                result = R10kHomeScreen.getInstance().getResources().getString(R.string.shortday_wed);
                break;
            case 18:
                result = R10kHomeScreen.getInstance().getResources().getString(R.string.shortday_thu);
                break;
            case 24:
                result = R10kHomeScreen.getInstance().getResources().getString(R.string.shortday_fri);
                break;
            case 30:
                result = R10kHomeScreen.getInstance().getResources().getString(R.string.shortday_sat);
                break;
            case 36:
                result = R10kHomeScreen.getInstance().getResources().getString(R.string.shortday_sun);
                break;
        }
        return result;
    }

    /**
     * Sorts the given list in place and returns the same list. The key is the number before "-" in
     * the period text, and Double.parseDouble ignores the trailing space. List.sort is stable, so
     * equal starts keep their order.
     */
    public List<ScheduleCircularModel> getSortedScheduledList(List<ScheduleCircularModel> scheduledList) {

        scheduledList.sort((o1, o2) -> Double.valueOf(Double.parseDouble(o1.getPeriod().split("-")[0])).compareTo(Double.valueOf(Double.parseDouble(o2.getPeriod().split("-")[0]))));

        return scheduledList;
    }

    /**
     * Works in place on a list sorted by start and returns the same list. Example: "08.00 - 12.00"
     * then "11.00 - 14.00" becomes one "08.00 - 14.00". A next interval inside the current one, or
     * starting just as it ends, is removed without widening anything. Start values and start
     * angles are never changed.
     */
    public List<ScheduleCircularModel> getMergedScheduledList(List<ScheduleCircularModel> mergedList) {

        if (mergedList == null || mergedList.isEmpty()) {
            return mergedList;
        }

        // The bound is read again on each pass, so it shrinks as elements are removed.
        for (int i = 0; i < mergedList.size() - 1; i++) {
            double s1 = Double.parseDouble(mergedList.get(i).getPeriod().split("-")[1]);
            double s2 = Double.parseDouble(mergedList.get(i + 1).getPeriod().split("-")[0]);

            // An interval that ends at 24:00 covers everything after it in the sorted order, so
            // the next one is dropped.
            if (s1 == 24) {
                mergedList.remove(i + 1);
                // After the i++ the same index is compared with its new neighbour, so a chain of
                // overlaps collapses into one interval.
                i--;
            } else if (s1 >= s2) {   //Extend this period to the end of the overlapping next one if that ends later
                if (Double.parseDouble(mergedList.get(i + 1).getPeriod().split("-")[1]) > s1) {
                    mergedList.get(i).setEndHour(mergedList.get(i + 1).getEndHour());
                    mergedList.get(i).setEndMin(mergedList.get(i + 1).getEndMin());
                    mergedList.get(i).setEndAngle(mergedList.get(i + 1).getEndAngle());
                    mergedList.get(i).setEndAngleTemp(mergedList.get(i + 1).getEndAngleTemp());
                    String period = hourConvert(mergedList.get(i).getStartHour()) + "." + minConvert(mergedList.get(i).getStartMin()) + " - " + hourConvert(mergedList.get(i + 1).getEndHour()) + "." + minConvert(mergedList.get(i + 1).getEndMin());
                    mergedList.get(i).setPeriod(period);
                }
                //Remove from the Original List
                mergedList.remove(i + 1);
                // As above, this keeps i on the widened interval so it is checked against the next
                // one as well.
                i--;
            }
        }
        return mergedList;
    }

    /**
     * Writes one day, chosen by dayOffset, back to the device. With isScheduledEmptyChecked, every
     * day of the week is set to an enabled 00:00 to 24:00 entry instead. Otherwise listOnSchedule
     * is cut to its first maxScheduleCount + 1 gaps (this changes the caller's list), and the
     * intervals between those gaps fill the day's slots. A single request is always sent, even
     * when nothing was loaded.
     */
    public void writeMergedListValue(final GuiContext guiContext, int dayOffset, final boolean isScheduledEmptyChecked, List<ScheduleCircularModel> listOffSchedule, final int maxScheduleCount, final List<ScheduleCircularModel> listOnSchedule) {

        // Locks on this helper for the whole load, change and send sequence. getRemovedOnListDay
        // takes the same lock again, which Java allows for the same thread.
        synchronized (this) {
            Map<LdmUri, GeniClass10ValueType> mapGeniClass10Value = new HashMap<>();
            initDataObj(guiContext, mapGeniClass10Value);
            // The day is zeroed before any write, so slots that the new list does not reach stay
            // disabled at 00:00 to 00:00.
            clearDataObj(mapGeniClass10Value, dayOffset);
            if (isScheduledEmptyChecked) {
                clearAllDays(mapGeniClass10Value);
            } else {
                List<ScheduleCircularModel> removedOnListFromDay = getRemovedOnListDay(listOnSchedule, maxScheduleCount, true);
                List<ScheduleCircularModel> finalOffScheduleList = getOffListfromOnlist(removedOnListFromDay);

                handleOffScheduleList(finalOffScheduleList, mapGeniClass10Value, dayOffset);
            }
            sendRequest(guiContext, mapGeniClass10Value);
        }
    }

    /**
     * Counts 1 to 7 map through checkOffset to all seven day blocks, 0 to 36, and each one gets a
     * full-day entry in every slot.
     */
    private void clearAllDays(Map<LdmUri, GeniClass10ValueType> mapGeniClass10Value) {
        for (int i = 1; i <= 7; i++) {
            int offset = checkOffset(i);
            setEmptyObj(mapGeniClass10Value, offset);
        }
    }

    /**
     * Entry i goes to slot i, in ldmUris order. Slots beyond the list keep the values clearDataObj
     * wrote, and entries beyond the slot count are not written. Slots with no loaded value are
     * skipped.
     */
    private void handleOffScheduleList(List<ScheduleCircularModel> listOffSchedule, Map<LdmUri, GeniClass10ValueType> mapGeniClass10Value, int offset) {
        if (!listOffSchedule.isEmpty()) {
            for (int i = 0; i < ldmUris.size(); i++) {
                GeniClass10ValueType geniClass10ValueType = mapGeniClass10Value.get(ldmUris.get(i));
                if (geniClass10ValueType == null) {
                    continue;
                }
                if (i < listOffSchedule.size()) {
                    ScheduleCircularModel scheduleCircularModel = listOffSchedule.get(i);
                    geniClass10ValueType.updateDataValueToParent(offset + 0, 0, scheduleCircularModel.getEnableStatus(), 1); // Enable
                    // The weekday byte is always written as 1, whatever the day.
                    geniClass10ValueType.updateDataValueToParent(offset + 1, 0, 1L, 8); // Weekday
                    geniClass10ValueType.updateDataValueToParent(offset + 2, 0, scheduleCircularModel.getStartHour(), 8); // Start 24 hour
                    geniClass10ValueType.updateDataValueToParent(offset + 3, 0, scheduleCircularModel.getStartMin(), 8); // Start minutes
                    geniClass10ValueType.updateDataValueToParent(offset + 4, 0, scheduleCircularModel.getEndHour(), 8); // Stop 24-hour
                    geniClass10ValueType.updateDataValueToParent(offset + 5, 0, scheduleCircularModel.getEndMin(), 8); // Stop minutes
                }

            }
        }
    }

    /**
     * Collects elements with index above maxScheduleCount and, when isRemovedIndex is set, removes
     * them from the given list with removeAll. The same list is returned. Example:
     * maxScheduleCount 3 with six elements keeps indices 0 to 3.
     */
    private List<ScheduleCircularModel> getRemovedOnListDay(List<ScheduleCircularModel> listOnSchedule, int maxScheduleCount, boolean isRemovedIndex) {
        synchronized (this) {
            List<ScheduleCircularModel> data = new ArrayList<>();
            for (int i = 0; i < listOnSchedule.size(); i++) {
                ScheduleCircularModel scheduleCircularModel = listOnSchedule.get(i);
                if (i <= maxScheduleCount) {
                    // Do not need to handle this value leave it as it is
                } else {
                    data.add(scheduleCircularModel);
                }
            }
            if (isRemovedIndex) {
                listOnSchedule.removeAll(data);
            }
            return listOnSchedule;
        }
    }

    /**
     * Builds the complement of a sorted list of gaps, which is the intervals that lie between
     * them. Example: "00.00 - 08.00" and "17.00 - 24.00" give "08.00 - 17.00". Empty input gives
     * an empty list.
     */
    private List<ScheduleCircularModel> getOffListfromOnlist(List<ScheduleCircularModel> listOnSchedule) {

        List<ScheduleCircularModel> removedOffListFromDay = new ArrayList<>();
        for (int i = 0; i < listOnSchedule.size(); i++) {
            ScheduleCircularModel scheduleCircularModel1 = listOnSchedule.get(i);
            // A first gap after midnight means the day starts covered, so 00:00 to its start is
            // added before anything else.
            if (i == 0 && (scheduleCircularModel1.getStartHour() != 0 || scheduleCircularModel1.getStartMin() != 0)) {
                ScheduleCircularModel model = getFirstOffListNonZero(scheduleCircularModel1);
                removedOffListFromDay.add(model);
            }
            if (i != listOnSchedule.size() - 1) {
                ScheduleCircularModel onObj1 = scheduleCircularModel1;
                ScheduleCircularModel onObj2 = listOnSchedule.get(i + 1);
                ScheduleCircularModel modelBetween = getOffListBetween(onObj1, onObj2);
                removedOffListFromDay.add(modelBetween);
            } else {
                // Only the hour is checked, so a last gap ending at any 24:xx time adds no tail
                // interval.
                if (scheduleCircularModel1.getEndHour() != 24) {
                    ScheduleCircularModel modelLast = getLastOffList(scheduleCircularModel1);
                    removedOffListFromDay.add(modelLast);
                }
            }
        }
        return removedOffListFromDay;
    }

    /**
     * Interval from 00:00 to the given model's start.
     */
    private ScheduleCircularModel getFirstOffListNonZero(ScheduleCircularModel onObj) {
        int startHour = 0;
        int startMin = 0;
        int endHour = onObj.getStartHour();
        int endMin = onObj.getStartMin();
        String period = hourConvert(startHour) + "." + minConvert(startMin) + " - " + hourConvert(onObj.getStartHour()) + "." + minConvert(onObj.getStartMin());
        float startAngle = angle(startHour, startMin);
        float endAngle = angle(endHour, endMin);
        return new ScheduleCircularModel(onObj.getDay(), onObj.getEnableStatus(), startHour, startMin, endHour, endMin, startAngle, endAngle, startAngle + DEFAULT_DIFFERENCE_ANGLE, endAngle - DEFAULT_DIFFERENCE_ANGLE, period, onObj.getOffset(), DEFAULT_TEXT);
    }

    /**
     * Interval from the first model's end to the second model's start. It takes its day, enable
     * status and offset from the first model.
     */
    private ScheduleCircularModel getOffListBetween(ScheduleCircularModel onObj1, ScheduleCircularModel onObj2) {
        int startHour = onObj1.getEndHour();
        int startMin = onObj1.getEndMin();
        int endHour = onObj2.getStartHour();
        int endMin = onObj2.getStartMin();
        String period = hourConvert(startHour) + "." + minConvert(startMin) + " - " + hourConvert(endHour) + "." + minConvert(endMin);
        float startAngle = angle(startHour, startMin);
        float endAngle = angle(endHour, endMin);
        return new ScheduleCircularModel(onObj1.getDay(), onObj1.getEnableStatus(), startHour, startMin, endHour, endMin, startAngle, endAngle, startAngle + DEFAULT_DIFFERENCE_ANGLE, endAngle - DEFAULT_DIFFERENCE_ANGLE, period, onObj1.getOffset(), DEFAULT_TEXT);
    }

    /**
     * Interval from the given model's end to 24:00.
     */
    private ScheduleCircularModel getLastOffList(ScheduleCircularModel onObj) {
        int startHour = onObj.getEndHour();
        int startMin = onObj.getEndMin();
        int endHour = 24;
        int endMin = 0;
        String period = hourConvert(startHour) + "." + minConvert(startMin) + " - " + hourConvert(endHour) + "." + minConvert(endMin);
        float startAngle = angle(startHour, startMin);
        float endAngle = angle(endHour, endMin);
        return new ScheduleCircularModel(onObj.getDay(), onObj.getEnableStatus(), startHour, startMin, endHour, endMin, startAngle, endAngle, startAngle + DEFAULT_DIFFERENCE_ANGLE, endAngle - DEFAULT_DIFFERENCE_ANGLE, period, onObj.getOffset(), DEFAULT_TEXT);
    }

    /**
     * Puts every loaded value in the map into one request set and sends it through guiContext.
     */
    private void sendRequest(final GuiContext guiContext, Map<LdmUri, GeniClass10ValueType> mapGeniClass10Value) {
        LdmRequestSet ldmRequestSetGen10 = new LdmRequestSet();

        for (Map.Entry<LdmUri, GeniClass10ValueType> entry : mapGeniClass10Value.entrySet()) {
            ldmRequestSetGen10.setObject(entry.getKey(), entry.getValue());
        }

        ldmRequestSetGen10.setNoPiggyBackPoll(true);

        // Send the message
        guiContext.sendRequestSet(ldmRequestSetGen10, new RequestSetStatus() {
            // Every callback in this anonymous class only logs, so callers of writeMergedListValue
            // never learn whether the write was delivered.
            @Override
            public void delivered() {
                Log.d(TAG, "delivered");
            }

            @Override
            public void rejected() {
                Log.d(TAG, "rejected");
            }

            @Override
            public boolean handleTimeOut() {
                Log.d(TAG, "handleTimeOut");
                return false;
            }

            @Override
            public void geniReply(GeniTelegram geniRequestTelegram, GeniTelegram geniReplyTelegram, LdmValues valuesInReply, boolean allDeliveredSuccessFully) {
                Log.d(TAG, "geniReply ::" + allDeliveredSuccessFully);
            }

            @Override
            public void cancelled() {
                Log.d(TAG, "cancelled");
            }
        });
    }

    /**
     * Sets the day block at offset, in every slot that has a value, to an enabled 00:00 to 24:00
     * entry with weekday 1.
     */
    private void setEmptyObj(Map<LdmUri, GeniClass10ValueType> mapGeniClass10Value, int offset) {
        for (int i = 0; i < ldmUris.size(); i++) {
            GeniClass10ValueType geniClass10ValueType = mapGeniClass10Value.get(ldmUris.get(i));
            if (geniClass10ValueType == null) {
                continue;
            }
            geniClass10ValueType.updateDataValueToParent(offset + 0, 0, 1L, 1); // Enable
            geniClass10ValueType.updateDataValueToParent(offset + 1, 0, 1L, 8); // Weekday
            geniClass10ValueType.updateDataValueToParent(offset + 2, 0, 0L, 8); // Start 24 hour
            geniClass10ValueType.updateDataValueToParent(offset + 3, 0, 0L, 8); // Start minutes
            geniClass10ValueType.updateDataValueToParent(offset + 4, 0, 24L, 8); // Stop 24-hour
            geniClass10ValueType.updateDataValueToParent(offset + 5, 0, 0L, 8); // Stop minutes
        }
    }

    /**
     * Loads the current value object for each schedule URI into the map. The edits that follow are
     * made to these objects, and only URIs with a non-null value take part in clearing, writing
     * and sending.
     */
    private void initDataObj(final GuiContext guiContext, Map<LdmUri, GeniClass10ValueType> mapGeniClass10Value) {
        for (int i = 0; i < ldmUris.size(); i++) {
            // The cast throws ClassCastException if a URI's value is of another type.
            GeniClass10ValueType geniObj = (GeniClass10ValueType) guiContext.getCurrentMeasurements().getValue(ldmUris.get(i));
            if (geniObj == null) {
                continue;
            }
            mapGeniClass10Value.put(ldmUris.get(i), geniObj);
        }
    }

    /**
     * Zeroes enable, start and stop for the day at offset in every loaded slot. The weekday byte
     * at offset + 1 is left unchanged.
     */
    private void clearDataObj(Map<LdmUri, GeniClass10ValueType> mapGeniClass10Value, int offset) {
        for (int i = 0; i < ldmUris.size(); i++) {
            GeniClass10ValueType geniClass10ValueType = mapGeniClass10Value.get(ldmUris.get(i));
            if (geniClass10ValueType == null) {
                continue;
            }
            geniClass10ValueType.updateDataValueToParent(offset + 0, 0, 0L, 1); // Enable
            geniClass10ValueType.updateDataValueToParent(offset + 2, 0, 0L, 8); // Start 24 hour
            geniClass10ValueType.updateDataValueToParent(offset + 3, 0, 0L, 8); // Start minutes
            geniClass10ValueType.updateDataValueToParent(offset + 4, 0, 0L, 8); // Stop 24-hour
            geniClass10ValueType.updateDataValueToParent(offset + 5, 0, 0L, 8); // Stop minutes
        }
    }

    /**
     * Returns true as soon as any of the seven days has more than scheduleCount + 1 gaps, and
     * false when none does. Example: with scheduleCount 3, a day with five gaps is enough.
     * dayValue only sets the day resource id on the models built here.
     */
    public boolean isExcessScheduleList(final GuiContext guiContext, String dayValue, int scheduleCount) {
        boolean isOverMaxScheduleCount = true;
        for (int i = 1; i <= 7; i++) {
            int offset = checkOffset(i);
            List<ScheduleCircularModel> listOffSchedule = getListOffSchedule(dayValue, guiContext, offset);
            // Each day is read, sorted and merged, and then its gaps are counted.
            if (getListOnSchedule(listOffSchedule, guiContext, offset).size() > scheduleCount + 1) {
                return isOverMaxScheduleCount;
            }
        }
        isOverMaxScheduleCount = false;
        return isOverMaxScheduleCount;
    }

    /**
     * Maps a day count, starting at 1 for Sunday, to its byte offset: 1 gives 36, 2 (Monday) gives
     * 0, and so on by 6 up to 7 (Saturday), which gives 30. Any other count gives 0, the same as
     * Monday.
     */
    public static int checkOffset(int scheduleDayCount) {
        int offset = 0;
        switch (scheduleDayCount) {
            case 1:
                offset = 36;
                break;
            case 2:
                offset = 0;
                break;
            case 3:
                offset = 6;
                break;
            case 4:
                offset = 12;
                break;
            case 5:
                offset = 18;
                break;
            case 6:
                offset = 24;
                break;
            case 7:
                offset = 30;
                break;
        }
        return offset;
    }
}
