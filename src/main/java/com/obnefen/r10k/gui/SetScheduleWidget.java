/*
 * Shows one day's schedule as a circular slider of periods above a seven-column weekday grid, and
 * on save writes that schedule into the GEP40 scheduling values for each weekday the grid reports
 * as chosen. showAsRootWidget gives the slider its data and day, fills the weekday list, and then
 * builds the grid, whose adapter callback stores the chosen days in dayList. The save button runs
 * actionSave, which reads the current scheduling values, clears and rewrites each chosen day's
 * entries, and sends them all in one request set. XConnect, Scala1, SP controller and LC232
 * devices get the gaps between periods across five values; Mixit devices get the periods
 * themselves across four.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.ScheduleCircularModel;
import com.obnefen.r10k.ScheduleHelper;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10Value;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetScheduleWidget extends GuiWidget {
    /**
     * Weekday string resource ids shown in the grid and filled by setData; its size, seven,
     * becomes the grid's span count, so all the days sit in one row.
     */
    private final List<Integer> list = new ArrayList<>();
    /**
     * Filled by setData with the same seven weekday ids as list.
     */
    private ArrayList<Integer> unSelectedDay = new ArrayList<>();
    /**
     * Days last reported by the grid adapter's callback, as string resource ids. It is null until
     * the adapter reports, and while it is null or empty actionSave sends nothing.
     */
    private List<Integer> dayList;
    /**
     * Copy of the caller's list made in the constructor, so later changes to listRoot do not reach
     * the slider; showAsRootWidget hands it to circleSlider.
     */
    private final List<ScheduleCircularModel> sliderData;
    /**
     * Set from the root view in showAsRootWidget and used to build the grid and its adapter; it is
     * null before that.
     */
    private Context context;
    private CircleSlider circleSlider;
    /**
     * Notified only when a request set is delivered; rejections and cancellations never reach it.
     */
    private ScheduleMeasureWidget.WriteRequestCallback writeRequestCallback;
    /**
     * Day derived from the prompt text by ScheduleHelper.checkDays and passed to both the slider
     * and the day adapter.
     */
    private final int day;
    /**
     * Label given to the gaps found after a later period when the first period starts at midnight;
     * every other gap gets an empty label.
     */
    private static final String DEFAULT_TEXT = "default";

    /**
     * Only stores values; the views are built later in showAsRootWidget, so circleSlider and
     * context stay null until then.
     */
    public SetScheduleWidget(GuiContext gc, String promptOrNull, int promptLdmId, List<ScheduleCircularModel> listRoot, ScheduleMeasureWidget.WriteRequestCallback writeRequestCallback) {
        super(gc, promptOrNull, promptLdmId);
        ScheduleHelper scheduleHelper = new ScheduleHelper(gc);
        this.day = scheduleHelper.checkDays(promptOrNull);
        this.sliderData = new ArrayList<>(listRoot);
        this.writeRequestCallback = writeRequestCallback;
    }

    @Override
    public GuiWidget.App getAppKind() {
        return GuiWidget.App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup root) {
        super.showAsRootWidget(root);
        context = root.getContext();
        ViewGroup content = inflateViewGroup(R.layout.set_schedule_widget, root);
        LinearLayout ecoPeriodLayout = content.findViewById(R.id.eco_period_layout);
        // The eco period row is made visible only for Mixit devices; on other devices it keeps the
        // visibility the layout gives it.
        if (LdmUtils.isMixit(gc.getCurrentMeasurements()))
            ecoPeriodLayout.setVisibility(View.VISIBLE);
        circleSlider = content.findViewById(R.id.circleslider);
        circleSlider.setGuiContext(gc);
        circleSlider.setDataList(sliderData);
        circleSlider.setDay(day);
        // setData must run before addSlider. The grid's span count is list.size(), and with the
        // list still empty it would be zero, which GridLayoutManager rejects with an
        // IllegalArgumentException.
        setData();
        addSlider(content);
        // Reports the page view to analytics, with the widget's name in camel case as its
        // parameter.
        TrackerUtils.getTrackerInstance().trackPagesAndParam("dayWidgetShown", Utils.toCamelCase(name));
    }

    @Override
    public boolean isDynamicName() {
        return true;
    }

    private void addSlider(ViewGroup content) {
        RecyclerView recyclerView = content.findViewById(R.id.product_recycler_view);
        CustomGridLayoutManager grid = new CustomGridLayoutManager(context, list.size());
        // Scrolling is switched off, so the single row of days does not scroll inside the widget.
        grid.setScrollEnabled(false);
        recyclerView.setLayoutManager(grid);
        recyclerView.setHasFixedSize(true);
        // Five pixels on the left, right and bottom of every day, and on top of the first item
        // only.
        recyclerView.addItemDecoration(new SpacesItemDecoration(5));
        // Taps on single items are ignored. Only the second callback has an effect: it replaces
        // dayList each time the adapter reports the current choice of days.
        recyclerView.setAdapter(new ScheduleDayAdapter(context, list, day, item -> {
            //not implemented
        }, dayList -> this.dayList = dayList));
        Button save = content.findViewById(R.id.bt_save);
        // Each tap is tracked and then runs actionSave, so repeated taps send repeated request
        // sets.
        save.setOnClickListener(view -> {
            TrackerUtils.getTrackerInstance().trackEvent("saveScheduleClicked");
            actionSave();
        });
    }

    /**
     * Writes the slider's schedule for each chosen day. Nothing is sent when no day is chosen, or
     * when the device is none of the five kinds checked below. The objects returned by getValue
     * are changed through updateDataValueToParent and then put into the request set.
     */
    private void actionSave() {
        // These four device kinds use five scheduling values, and they receive the gaps between
        // the slider's periods rather than the periods themselves.
        if ((LdmUtils.isXConnect(gc.getCurrentMeasurements()) || LdmUtils.isScala1(gc.getCurrentMeasurements()) || LdmUtils.isSPController(gc.getCurrentMeasurements()) || LdmUtils.isLC232(gc.getCurrentMeasurements()))) {
            List<LdmUri> ldmUris = new ArrayList<>();
            ldmUris.add(LdmUris.GEP40_SCHEDULING_1);
            ldmUris.add(LdmUris.GEP40_SCHEDULING_2);
            ldmUris.add(LdmUris.GEP40_SCHEDULING_3);
            ldmUris.add(LdmUris.GEP40_SCHEDULING_4);
            ldmUris.add(LdmUris.GEP40_SCHEDULING_5);
            // Offset of the chosen day's first entry. Each day owns six entries, so Monday starts
            // at 0 and Sunday at 36. Only a matching case reassigns it, so an unmatched id reuses
            // the previous day's offset.
            int dayMiliSecConstant = 0;
            Map<LdmUri, GeniClass10ValueType> mapValues = new HashMap<>();
            for (int i = 0; i < ldmUris.size(); i++) {
                // Missing values are left out of the map, so they are neither edited nor sent; the
                // cast expects every present value to be a GeniClass10ValueType.
                GeniClass10ValueType value = (GeniClass10ValueType) gc.getCurrentMeasurements().getValue(ldmUris.get(i));
                if (value != null) {
                    mapValues.put(ldmUris.get(i), value);
                }
            }
            // Read once and reused for every chosen day, so all chosen days get the same schedule.
            List<ScheduleCircularModel> circularList = circleSlider.getDataList();
            if (dayList != null && !dayList.isEmpty()) {
                for (int i = 0; i < dayList.size(); i++) {
                    switch (dayList.get(i)) {
                        case R.string.wn_Monday:
                            dayMiliSecConstant = 0;
                            break;
                        case R.string.wn_Tuesday:
                            dayMiliSecConstant = 6; // 3*2
                            break;
                        case R.string.wn_Wednesday:
                            dayMiliSecConstant = 12; // 6*2
                            break;
                        case R.string.wn_Thursday:
                            dayMiliSecConstant = 18; // 9 * 2
                            break;
                        case R.string.wn_Friday:
                            dayMiliSecConstant = 24; // 12 * 2
                            break;
                        case R.string.wn_Saturday:
                            dayMiliSecConstant = 30; // 15 * 2
                            break;
                        case R.string.wn_Sunday:
                            dayMiliSecConstant = 36; // 18 * 2
                            break;
                    }
                    // Clears the chosen day in every value before anything is written, so no
                    // earlier times are left behind when there are fewer gaps than values. Entry
                    // +1 is not cleared here; it only changes when a gap or period is written.
                    for (int j = 0; j < ldmUris.size(); j++) {
                        GeniClass10ValueType valueElementOfMap = mapValues.get(ldmUris.get(j));
                        if (valueElementOfMap != null) {
                            valueElementOfMap.updateDataValueToParent(dayMiliSecConstant, 0, 0, 1);
                            valueElementOfMap.updateDataValueToParent(dayMiliSecConstant + 2, 0, 0, 8);
                            valueElementOfMap.updateDataValueToParent(dayMiliSecConstant + 3, 0, 0, 8);
                            valueElementOfMap.updateDataValueToParent(dayMiliSecConstant + 4, 0, 0, 8);
                            valueElementOfMap.updateDataValueToParent(dayMiliSecConstant + 5, 0, 0, 8);
                        }
                    }
                    // Build the complement of the slider periods over 00:00 to 24:00. These gaps,
                    // not the periods, are what gets written. Times are compared as doubles built
                    // from "hour.minute" with the minute in two digits, so 9:05 becomes 9.05.
                    if (circularList != null && !circularList.isEmpty()) {
                        // Gaps for this day, rebuilt for each chosen day; the k-th gap is later
                        // written into the k-th scheduling value.
                        List<ScheduleCircularModel> updatedList = new ArrayList<>();
                        ScheduleCircularModel scm = circularList.get(0);
                        // Selects the branch below: it is 0 only when the first period starts at
                        // 00:00. Unlike hourMinute, the minute here is not padded, which does not
                        // affect the comparison with 0.
                        double startTimeLocal = Double.parseDouble(scm.getStartHour() + "." + scm.getStartMin());
                        // Runs size + 1 times. The extra pass matters only in the later-start
                        // branch, where it adds the gap after the last period.
                        for (int j = 0; j < circularList.size() + 1; j++) {
                            // The first period starts at midnight, so there is no leading gap;
                            // each period adds the gap from its end to the next start, or to 24:00
                            // after the last. Example: 0:00-6:00 and 8:00-22:00 give 6:00-8:00 and
                            // 22:00-24:00.
                            if (startTimeLocal == 0) {
                                if (circularList.size() > j) {
                                    ScheduleCircularModel scheduleCircularModel;
                                    int nextIndex = j + 1;
                                    scheduleCircularModel = circularList.get(j);
                                    int hour1;
                                    int min1;
                                    int endHour = scheduleCircularModel.getEndHour();
                                    int endMin = scheduleCircularModel.getEndMin();
                                    // For the first period the gap ends at the second period's
                                    // start, or at 24:00 when there is only one period.
                                    if (j == 0) {
                                        ScheduleCircularModel scheduleCircularModelNext;
                                        if (circularList.size() > 1) {
                                            scheduleCircularModelNext = circularList.get(nextIndex);
                                            hour1 = scheduleCircularModelNext.getStartHour();
                                            min1 = scheduleCircularModelNext.getStartMin();
                                        } else {
                                            hour1 = 24;
                                            min1 = 0;
                                        }
                                        Double endTime = hourMinute(endHour, endMin);
                                        Double startTime = hourMinute(hour1, min1);
                                        boolean putCircularModel = false;
                                        // Both ends at 24:00 means one period covers the whole
                                        // day; that case is written as an enabled 0:00-0:00 entry
                                        // rather than dropped.
                                        if (endTime == 24 && startTime == 24) {
                                            putCircularModel = true;
                                            endHour = 0;
                                            endMin = 0;
                                            hour1 = 0;
                                            min1 = 0;
                                        }
                                        endTime = hourMinute(endHour, endMin);
                                        startTime = hourMinute(hour1, min1);
                                        // Only a gap of positive length, where the end comes
                                        // before the next start, is added; touching or overlapping
                                        // periods add nothing.
                                        if (!endTime.equals(startTime) && endTime < startTime) {
                                            updatedList.add(new ScheduleCircularModel(0, 1, endHour, endMin, hour1, min1, 0, 0, 0, 0, "", 0, ""));
                                        } else if (putCircularModel) {
                                            updatedList.add(new ScheduleCircularModel(0, 1, endHour, endMin, hour1, min1, 0, 0, 0, 0, "", 0, ""));
                                        }
                                    } else {
                                        Double endTime = hourMinute(endHour, endMin);
                                        // A period ending at 23:59 or later leaves no trailing
                                        // gap.
                                        if (endTime >= 23.59) {
                                            //Do nothing
                                        } else {
                                            if (circularList.size() > nextIndex) {
                                                ScheduleCircularModel scheduleCircularModelNext = circularList.get(nextIndex);
                                                hour1 = scheduleCircularModelNext.getStartHour();
                                                min1 = scheduleCircularModelNext.getStartMin();
                                            } else {
                                                hour1 = 24;
                                                min1 = 0;
                                            }
                                            endTime = hourMinute(endHour, endMin);
                                            Double startTime = hourMinute(hour1, min1);
                                            if (!endTime.equals(startTime) && endTime < startTime) {
                                                // Gaps after later periods keep that period's day
                                                // and get DEFAULT_TEXT, while the first gap gets day
                                                // 0 and an empty label.
                                                updatedList.add(new ScheduleCircularModel(scheduleCircularModel.getDay(), 1, endHour, endMin, hour1, min1, 0, 0, 0, 0, "", 0, DEFAULT_TEXT));
                                            }
                                        }
                                    }
                                }
                            } else {
                                // The first period starts after midnight, so the gaps are 00:00 to
                                // the first start, each previous end to the next start, and the
                                // last end to 24:00. Example: 6:00-8:00 and 17:00-22:30 give
                                // 0:00-6:00, 8:00-17:00 and 22:30-24:00.
                                if (j < circularList.size()) {
                                    ScheduleCircularModel scheduleCircularModelPrevious;
                                    ScheduleCircularModel scheduleCircularModel;
                                    int hour1;
                                    int min1;
                                    scheduleCircularModel = circularList.get(j);
                                    if (j == 0) {
                                        hour1 = scheduleCircularModel.getStartHour();
                                        min1 = scheduleCircularModel.getStartMin();
                                        // if false means time between 00 to Start time
                                        Double a = Double.parseDouble(0 + "." + 0);
                                        Double b = Double.parseDouble(hour1 + "." + min1);
                                        if (!a.equals(b)) {
                                            updatedList.add(new ScheduleCircularModel(0, 1, 0, 0, hour1, min1, 0, 0, 0, 0, "", 0, ""));
                                        }
                                    } else {
                                        scheduleCircularModelPrevious = circularList.get(j - 1);
                                        scheduleCircularModel = circularList.get(j);
                                        int hour2 = scheduleCircularModelPrevious.getEndHour();
                                        int min2 = scheduleCircularModelPrevious.getEndMin();
                                        hour1 = scheduleCircularModel.getStartHour();
                                        min1 = scheduleCircularModel.getStartMin();
                                        // Middle gaps take the previous period's enable status
                                        // instead of a fixed 1, and they are added without the
                                        // length check used in the midnight branch.
                                        updatedList.add(new ScheduleCircularModel(0, scheduleCircularModelPrevious.getEnableStatus(), hour2, min2, hour1, min1, 0, 0, 0, 0, "", 0, ""));
                                    }
                                } else {
                                    // Extra pass, with j equal to size: the gap from the last
                                    // period's end up to 24:00.
                                    ScheduleCircularModel scheduleCircularModelLast = circularList.get(j - 1);
                                    int hour2 = scheduleCircularModelLast.getEndHour();
                                    int min2 = scheduleCircularModelLast.getEndMin();
                                    Double endTime = hourMinute(hour2, min2);
                                    // Skipped when the last period ends at 23:59 or 24:00;
                                    // hourMinute(24, 0) gives 24.0, which equals the parsed
                                    // "24.0".
                                    if (endTime <= 23.58 && !endTime.equals(Double.parseDouble(24 + "." + 0))) {
                                        updatedList.add(new ScheduleCircularModel(0, 1, hour2, min2, 24, 0, 0, 0, 0, 0, "", 0, ""));
                                    }
                                }
                            }
                        }
                        if (!updatedList.isEmpty()) {
                            for (int update = 0; update < updatedList.size(); update++) {
                                // Gap k goes into the k-th scheduling value in ldmUris order; if
                                // that value is missing from the map, its gap is skipped.
                                GeniClass10ValueType valueElementOfMap = mapValues.get(ldmUris.get(update));
                                if (valueElementOfMap != null) {
                                    // At this day's offset, entry +0 takes the gap's enable status
                                    // and +1 a fixed 1, then +2 to +5 take the start hour, start
                                    // minute, end hour and end minute.
                                    valueElementOfMap.updateDataValueToParent(dayMiliSecConstant, 0, updatedList.get(update).getEnableStatus(), 1);
                                    valueElementOfMap.updateDataValueToParent(dayMiliSecConstant + 1, 0, 1, 8);
                                    valueElementOfMap.updateDataValueToParent(dayMiliSecConstant + 2, 0, updatedList.get(update).getStartHour(), 8);
                                    valueElementOfMap.updateDataValueToParent(dayMiliSecConstant + 3, 0, updatedList.get(update).getStartMin(), 8);
                                    valueElementOfMap.updateDataValueToParent(dayMiliSecConstant + 4, 0, updatedList.get(update).getEndHour(), 8);
                                    valueElementOfMap.updateDataValueToParent(dayMiliSecConstant + 5, 0, updatedList.get(update).getEndMin(), 8);
                                }
                            }
                        }
                    } else if (circularList != null && circularList.isEmpty()) {
                        GeniClass10ValueType valueElementOfMap = mapValues.get(ldmUris.get(0));
                        if (valueElementOfMap != null) {
                            valueElementOfMap.updateDataValueToParent(dayMiliSecConstant, 0, 1, 1);
                            valueElementOfMap.updateDataValueToParent(dayMiliSecConstant + 1, 0, 1, 8);
                            valueElementOfMap.updateDataValueToParent(dayMiliSecConstant + 2, 0, 0, 8);
                            valueElementOfMap.updateDataValueToParent(dayMiliSecConstant + 3, 0, 0, 8);
                            valueElementOfMap.updateDataValueToParent(dayMiliSecConstant + 4, 0, 24, 8);
                            valueElementOfMap.updateDataValueToParent(dayMiliSecConstant + 5, 0, 0, 8);
                        }
                    }
                }
                // Every value fetched at the start goes into the request set, changed or not, and
                // the set is sent once, after all chosen days are written.
                LdmRequestSet ldmRequestSet = new LdmRequestSet();
                for (Map.Entry<LdmUri, GeniClass10ValueType> entry : mapValues.entrySet()) {
                    LdmUri key = entry.getKey();
                    GeniClass10ValueType value = entry.getValue();
                    ldmRequestSet.setObject(key, (GeniClass10Value) value);
                }
                ldmRequestSet.setNoPiggyBackPoll(true);
                gc.sendRequestSet(ldmRequestSet, new RequestSetStatus() {
                    @Override
                    public void delivered() {
                        // Only a delivered set closes the widget and notifies the caller, and the
                        // widget is finished before the callback runs.
                        gc.widgetFinished();
                        writeRequestCallback.onSuccessWrite();
                    }

                    // A rejection or cancellation leaves the widget open and shows nothing, so
                    // save can be pressed again.
                    @Override
                    public void rejected() {
                        // do nothing
                    }

                    @Override
                    public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues measures, boolean everythingFine) {
                        //noop
                    }

                    @Override
                    public void cancelled() {
                        //noop
                    }

                    @Override
                    public boolean handleTimeOut() {
                        return false;
                    }
                });
            }
        } else if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
            List<LdmUri> ldmUris = new ArrayList<>();
            ldmUris.add(LdmUris.GEP40_SCHEDULING_1);
            ldmUris.add(LdmUris.GEP40_SCHEDULING_2);
            ldmUris.add(LdmUris.GEP40_SCHEDULING_3);
            ldmUris.add(LdmUris.GEP40_SCHEDULING_4);
            int dayMiliSecConstant = 0;
            Map<LdmUri, GeniClass10ValueType> mapValues = new HashMap<>();
            // As in the other branch, values missing from the current measurements are neither
            // edited nor sent.
            for (int i = 0; i < ldmUris.size(); i++) {
                GeniClass10ValueType value = (GeniClass10ValueType) gc.getCurrentMeasurements().getValue(ldmUris.get(i));
                if (value != null) {
                    mapValues.put(ldmUris.get(i), value);
                }
            }
            List<ScheduleCircularModel> circularList = circleSlider.getDataList();
            if (dayList != null && !dayList.isEmpty()) {
                for (int i = 0; i < dayList.size(); i++) {
                    switch (dayList.get(i)) {
                        case R.string.wn_Monday:
                            dayMiliSecConstant = 0;
                            break;
                        case R.string.wn_Tuesday:
                            dayMiliSecConstant = 6; // 3*2
                            break;
                        case R.string.wn_Wednesday:
                            dayMiliSecConstant = 12; // 6*2
                            break;
                        case R.string.wn_Thursday:
                            dayMiliSecConstant = 18; // 9 * 2
                            break;
                        case R.string.wn_Friday:
                            dayMiliSecConstant = 24; // 12 * 2
                            break;
                        case R.string.wn_Saturday:
                            dayMiliSecConstant = 30; // 15 * 2
                            break;
                        case R.string.wn_Sunday:
                            dayMiliSecConstant = 36; // 18 * 2
                            break;
                    }
                    // Clears every value's entries for this day before the periods are written.
                    for (int j = 0; j < ldmUris.size(); j++) {
                        GeniClass10ValueType valueElementOfMap = mapValues.get(ldmUris.get(j));
                        if (valueElementOfMap != null) {
                            valueElementOfMap.updateDataValueToParent(dayMiliSecConstant, 0, 0, 1);
                            valueElementOfMap.updateDataValueToParent(dayMiliSecConstant + 2, 0, 0, 8);
                            valueElementOfMap.updateDataValueToParent(dayMiliSecConstant + 3, 0, 0, 8);
                            valueElementOfMap.updateDataValueToParent(dayMiliSecConstant + 4, 0, 0, 8);
                            valueElementOfMap.updateDataValueToParent(dayMiliSecConstant + 5, 0, 0, 8);
                        }
                    }
                    // Period k goes into the k-th value: a 1 at +0, a fixed 4 at +1, then its
                    // start and end hour and minute. Unlike the five-value branch, an empty slider
                    // leaves the day cleared.
                    if (circularList != null && !circularList.isEmpty()) {
                        for (int secondL = 0; secondL < circularList.size(); secondL++) {
                            GeniClass10ValueType valueElementOfMap = mapValues.get(ldmUris.get(secondL));
                            if (valueElementOfMap != null) {
                                ScheduleCircularModel scheduleModel = circularList.get(secondL);
                                valueElementOfMap.updateDataValueToParent(dayMiliSecConstant, 0, 1, 1);
                                valueElementOfMap.updateDataValueToParent(dayMiliSecConstant + 1, 0, 4, 8);
                                valueElementOfMap.updateDataValueToParent(dayMiliSecConstant + 2, 0, scheduleModel.getStartHour(), 8);
                                valueElementOfMap.updateDataValueToParent(dayMiliSecConstant + 3, 0, scheduleModel.getStartMin(), 8);
                                valueElementOfMap.updateDataValueToParent(dayMiliSecConstant + 4, 0, scheduleModel.getEndHour(), 8);
                                valueElementOfMap.updateDataValueToParent(dayMiliSecConstant + 5, 0, scheduleModel.getEndMin(), 8);
                            }
                        }
                    }
                }
                LdmRequestSet ldmRequestSet = new LdmRequestSet();
                for (Map.Entry<LdmUri, GeniClass10ValueType> entry : mapValues.entrySet()) {
                    LdmUri key = entry.getKey();
                    GeniClass10ValueType value = entry.getValue();
                    ldmRequestSet.setObject(key, (GeniClass10Value) value);
                }
                ldmRequestSet.setNoPiggyBackPoll(true);
                // Same send as in the other branch, except that every outcome is also logged under
                // the GuiWidget tag.
                gc.sendRequestSet(ldmRequestSet, new RequestSetStatus() {
                    @Override
                    public void delivered() {
                        gc.widgetFinished();
                        writeRequestCallback.onSuccessWrite();
                        Log.d("GuiWidget", "onSuccessWrite");
                    }

                    @Override
                    public void rejected() {
                        Log.d("GuiWidget", "rejected");
                    }

                    @Override
                    public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues measures, boolean everythingFine) {
                        Log.d("GuiWidget", "geniReply " + everythingFine);
                    }

                    @Override
                    public void cancelled() {
                        Log.d("GuiWidget", "cancelled");
                    }

                    @Override
                    public boolean handleTimeOut() {
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Appends the seven weekday ids, Monday first, to list and to unSelectedDay; each call adds
     * another seven.
     */
    private void setData() {
        list.add(R.string.wn_Monday);
        list.add(R.string.wn_Tuesday);
        list.add(R.string.wn_Wednesday);
        list.add(R.string.wn_Thursday);
        list.add(R.string.wn_Friday);
        list.add(R.string.wn_Saturday);
        list.add(R.string.wn_Sunday);
        unSelectedDay.addAll(list);
    }

    /**
     * Gives every grid item the same inset on its left, right and bottom, so neighbouring days end
     * up twice the space apart.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private final int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;

            // Top margin only for the first item
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = space;
            } else {
                // Items 1 to 6 share the first row with item 0 but still get no top inset.
                outRect.top = 0;
            }
        }
    }

    /**
     * Grid manager whose vertical scrolling can be switched off; it scrolls until
     * setScrollEnabled(false) is called, as addSlider does.
     */
    public class CustomGridLayoutManager extends GridLayoutManager {
        private boolean isScrollEnabled = true;

        public CustomGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public void setScrollEnabled(boolean flag) {
            this.isScrollEnabled = flag;
        }

        @Override
        public boolean canScrollVertically() {
            // Both conditions must hold, so the flag can only stop scrolling and never enable it
            // on a grid that would not otherwise scroll; horizontal scrolling is left to
            // GridLayoutManager.
            return isScrollEnabled && super.canScrollVertically();
        }
    }

    /**
     * Callback shape for passing on a list of chosen day ids.
     */
    interface GetDayData {
        void getDayList(List<Integer> dayList);
    }

    /** "hour.minute" with the minute in two digits, so 9:05 gives 9.05. */
    private static Double hourMinute(int hour, int min) {
        // Padding keeps the order right: 9:05 becomes 9.05, below 9:30 as 9.30, whereas unpadded
        // it would be 9.5 and sort after it. 24:00 gives 24.0, which the checks against 24 rely
        // on.
        return Double.parseDouble(hour + "." + (min < 10 ? "0" : "") + min);
    }
}
