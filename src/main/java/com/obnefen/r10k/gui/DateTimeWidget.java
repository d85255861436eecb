/*
 * Displays and edits a device's date and time as a two-page pager: a date page and a time page,
 * with the time page in 12- or 24-hour form to match the phone setting. Incoming measurements
 * (displayDate, valueNotificationAsRootWidget) decode the device time into the shared calendars
 * pumpTime and oldPumpTime and push it to the pickers through updatePickers. OK reads the pickers
 * and writes the time back: GEP40 products get a byte-packed date-time value and then a
 * daylight-saving byte, and other products get a seconds value at writeUri. For GEP40 products a
 * "set automatically" toggle greys out the controls and blocks touches while it is on.
 * showAsRootWidget must run before the toggle, button and picker code is used, because it creates
 * those views.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.calendar.CalendarUtils;
import com.obnefen.r10k.gui.calendar.GEP40CurrentDateTime;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeWidget extends EditorWidget {

    private static final String LOG = "DateTimeWidget";

    /**
     * Target of the non-GEP40 write; stays null until addParam receives a "writeuri" parameter.
     */
    private LdmUri writeUri;
    private ViewPager pager;
    private R10kDatePicker datePicker;
    private R10kTimePicker timePicker;
    private R10kTimePicker12Format timePicker12;
    private View root;
    private Context context;
    /**
     * Set by onLoosingFocus and cleared by onGainingFocus, so the time page is rebuilt only when
     * focus comes back after being lost.
     */
    private boolean isGainingFocus = false;
    private FrameLayout timeWrapper12;
    private FrameLayout timeWrapper;
    private Button nowBtn;
    private Button okBtn;
    private ToggleButton setAutomaticallyToggle;
    /**
     * Mirrors the automatic-time toggle. The touch listeners installed by disableView read it on
     * each touch, so changing it blocks or releases touches without installing new listeners.
     */
    private boolean toggleCheckStatus;
    private LinearLayout overlay;
    private FrameLayout tabView;
    private final CalendarUtils calUtils = CalendarUtils.getInstance();
    private FrameLayout bottomButton;
    private LinearLayout linearTopLayout;
    /**
     * Working time that the pickers are seeded from; it is reassigned to a fresh calendar when Now
     * is pressed.
     */
    private Calendar pumpTime = Calendar.getInstance();
    /**
     * Last time decoded from the device. updatePickers compares pumpTime with it to decide whether
     * the pickers need to change.
     */
    private final Calendar oldPumpTime = Calendar.getInstance();
    private boolean datePickerInitialSet = false;
    private boolean timePickerInitialSet = false;
    private boolean timePickerInitialSet12 = false;
    /**
     * Default source of the device clock; a "readuri" parameter replaces it.
     */
    private LdmUri readUri = new LdmUriImpl("/Operation/UnixRtc");
    /**
     * Picker time in local epoch milliseconds, stored by handleOkClickedAndContinue without
     * sending anything.
     */
    protected long timeMillis;


    public DateTimeWidget(GuiContext gc, String name, int mode) {
        super(gc, name, mode);
    }

    @Override
    protected void updateMeasureValueField(int uriIndex, LdmValues measurements, TextView field) {
        LdmUri uri = uriList.get(uriIndex);
        displayDate(measurements, field, uri);
    }

    /**
     * Besides formatting the field, both decoding branches overwrite pumpTime and oldPumpTime and
     * refresh the pickers. For GEP40 products the measure only has to exist; its value is ignored
     * in favour of the class-10 date-time value.
     */
    protected void displayDate(LdmValues measurements, TextView field, LdmUri uri) {
        LdmMeasure measure = measurements.getMeasure(uri);
        if (measure != null) {
            Date date;
            if(LdmUtils.isGEP40Product(gc.getCurrentMeasurements())){
                date = dateFromGEP40();
            }else {
                date = dateFromMeasure(measure);
            }
            setFormattedText(field, LdmUtils.formatDateAsString(gc, date));
        } else {
            field.setText(R.string.general_number_undefined);
        }
    }

    /**
     * Despite its name, unixSeconds holds milliseconds. The fractional part of the scaled value is
     * dropped before the multiplication. The zone offset is then subtracted, so a raw value that
     * encodes local wall time shows that wall time on the phone. Example in a UTC+1 zone: a raw
     * value of 7200 gives 7,200,000 ms, minus 3,600,000 ms, which is 3,600,000 ms.
     */
    private Date dateFromMeasure(LdmMeasure measure) {
        long unixSeconds = (long) measure.getScaledValue() * 1000;
        final Calendar timezone = Calendar.getInstance();
        long unixSecondsStart = unixSeconds - timezone.getTimeZone().getOffset(unixSeconds);
        pumpTime.setTimeInMillis(unixSecondsStart);
        oldPumpTime.setTimeInMillis(unixSecondsStart);
        updatePickers(false);
        return new Date(unixSecondsStart);
    }

    /**
     * Reads year as UINT16 at byte 0, then month, day, hour, minute and second as UINT8 at bytes 2
     * to 6. A month of 0 means the device has no date, so the phone's current time is used. A
     * missing value also falls back to the phone's current time.
     */
    private Date dateFromGEP40() {
        LdmValue value = gc.getCurrentMeasurements().getValue(LdmUris.GEP40_ACTUAL_DATETIME);
        Date date = null;
        if (value != null) {
            if(value instanceof GeniClass10ValueType){
                GeniClass10ValueType dateTimeGeni = (GeniClass10ValueType) value;
                int year = dateTimeGeni.getUINT16(0, 0);
                int month = dateTimeGeni.getUINT8(2, 0);
                if(month==0){
                    Calendar calendar = Calendar.getInstance();
                    String newDate = calUtils.getDate(calendar.getTimeInMillis());
                    date = calUtils.convertStringToDate1(newDate);
                }else{
                    int day = dateTimeGeni.getUINT8(3, 0);
                    int hour = dateTimeGeni.getUINT8(4, 0);
                    int min = dateTimeGeni.getUINT8(5, 0);
                    int sec = dateTimeGeni.getUINT8(6, 0);
                    Calendar calendar = Calendar.getInstance();
                    // Calendar months are zero-based, so device month 3 (March) becomes 2.
                    calendar.set(year,(month-1),day,hour,min,sec);
                    // The instant is passed through CalendarUtils' string form and parsed back, so
                    // only the fields that format keeps survive.
                    String newDate = calUtils.getDate(calendar.getTimeInMillis());
                    date = calUtils.convertStringToDate1(newDate);
                }
            }
        }else {
            Calendar calendar = Calendar.getInstance();
            String newDate = calUtils.getDate(calendar.getTimeInMillis());
            date = calUtils.convertStringToDate1(newDate);
        }
        // Both calendars get the same instant. Later same-date and same-time checks in
        // updatePickers therefore match, and the pickers only change through their first-time
        // seeding.
        pumpTime.setTime(date);
        oldPumpTime.setTime(date);
        updatePickers(false);
        return date;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        LayoutInflater li = LayoutInflater.from(rootLayout.getContext());
        // The layout is inflated into rootLayout itself, which is why some views are looked up on
        // rootLayout and others on root.
        root = li.inflate(R.layout.date_time_widget, rootLayout);
        if(LdmUtils.isGEP40Product(gc.getCurrentMeasurements())){
            RelativeLayout relativeLayoutDate = rootLayout.findViewById(R.id.relativeLayoutDate);
            relativeLayoutDate.setVisibility(View.VISIBLE);
        }
        setAutomaticallyToggle = rootLayout.findViewById(R.id.date_on_and_off_switch);
        pager = (ViewPager) root.findViewById(R.id.date_time_widget_pager);
        TabLayout pageIndicator = (TabLayout) root.findViewById(R.id.date_time_widget_page_indicator);
        overlay = root.findViewById(R.id.overlay);
        tabView = root.findViewById(R.id.tabView);
        bottomButton = root.findViewById(R.id.bottomButton);
        linearTopLayout = root.findViewById(R.id.linearTopLayout);
        isGainingFocus = false;

        // create page content widgets.
        context = root.getContext();

        // All three pickers are built from the same pumpTime calendar.
        datePicker = new R10kDatePicker(pumpTime);
        timePicker = new R10kTimePicker(pumpTime, false);
        timePicker12 = new R10kTimePicker12Format(pumpTime);

        View dateView = datePicker.getView(context, gc);
        View timeView = timePicker.getView(context, gc);
        View timeView12 = timePicker12.getView(context, gc);

        // force layout params to wrap_content
        FrameLayout dl = new FrameLayout(context);
        dl.addView(dateView);
        FrameLayout.LayoutParams dp = (FrameLayout.LayoutParams) dateView.getLayoutParams();
        dp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        dp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        dp.gravity = Gravity.CENTER_HORIZONTAL;
        dateView.setLayoutParams(dp);
        dl.setTag(context.getResources().getString(R.string.wn_Date));

        // Both time wrappers are built even though the pager shows only one, so onGainingFocus can
        // swap to the other one without rebuilding the pickers.
        timeWrapper = new FrameLayout(context);
        timeWrapper.addView(timeView);
        FrameLayout.LayoutParams tp = (FrameLayout.LayoutParams) timeView.getLayoutParams();
        tp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        tp.gravity = Gravity.CENTER_HORIZONTAL;
        timeView.setLayoutParams(tp);
        timeWrapper.setTag(context.getResources().getString(R.string.wn_Time));

        timeWrapper12 = new FrameLayout(context);
        timeWrapper12.addView(timeView12);
        FrameLayout.LayoutParams tp12 = (FrameLayout.LayoutParams) timeView12.getLayoutParams();
        tp12.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        tp12.gravity = Gravity.CENTER_HORIZONTAL;
        timeView12.setLayoutParams(tp12);
        timeWrapper12.setTag(context.getResources().getString(R.string.wn_Time));

        // set adapter to viewpager
        View[] views = new View[]{dl, DateFormat.is24HourFormat(context) ? timeWrapper : timeWrapper12};
        final DateTimePagerAdapter pagerAdapter = new DateTimePagerAdapter(views);
        pager.setAdapter(pagerAdapter);
        pageIndicator.setupWithViewPager(pager);

        // These flags are cleared so the next updatePickers call seeds the newly created pickers
        // once.
        datePickerInitialSet = false;
        timePickerInitialSet = false;
        timePickerInitialSet12 = false;

        // get buttons
        nowBtn = (Button) root.findViewById(R.id.date_time_widget_now_btn);
        nowBtn.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("nowClicked", "value", Utils.toCamelCase(name));
            handleNowClicked();
        });
        okBtn = (Button) root.findViewById(R.id.date_time_widget_ok_btn);
        okBtn.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("okClicked", "value", Utils.toCamelCase(name));
            handleOkClicked();
        });


        // Called before the change listener is attached, so setting the toggle from the device
        // value does not trigger a write or a reset to now.
        checkToggleStatus();


        // Switching on greys out the controls, writes the current date through
        // GEP40CurrentDateTime and moves the pickers to now. Switching off re-enables the
        // controls, refreshes the pickers and snaps each one back to its value.
        setAutomaticallyToggle.setOnCheckedChangeListener((compoundButton, onOffValue) -> {
            if (onOffValue) {
                TrackerUtils.getTrackerInstance().trackEvent("switchEnabled");
                toggleCheckStatus = true;
                disableAction();
                GEP40CurrentDateTime gep40CurrentDateTime = new GEP40CurrentDateTime();
                gep40CurrentDateTime.writeCurrentDate(gc);
                handleNowClicked();
            } else {
                TrackerUtils.getTrackerInstance().trackEvent("switchDisabled");
                toggleCheckStatus = false;
                enableAction();
                updatePickers(false);
                datePicker.setSnapTo();
                timePicker.setSnapTo();
                timePicker12.setSnapTo();
            }

        });
        helpRootLayout = rootLayout;
        TrackerUtils.getTrackerInstance().trackPage("dateAndTimeShown");
    }

    /**
     * Only GEP40 products have the setting. A scaled value of 1 means automatic; any other value
     * means manual. In both cases touch blockers are installed on the bottom buttons, and they
     * decide per touch using toggleCheckStatus.
     */
    private void checkToggleStatus() {
        if (LdmUtils.isGEP40Product(gc.getCurrentMeasurements())) {
            LdmMeasure measureOrNoData = gc.getCurrentMeasurements().getMeasure(LdmUris.GEP40_DATETIME_SETAUTOMATICALLY);
            if (measureOrNoData != null) {
                int intValue = (int) measureOrNoData.getScaledValue();
                if (intValue == 1) {
                    toggleCheckStatus = true;
                    setAutomaticallyToggle.setChecked(true);
                    disableAction();
                    disableView(bottomButton);
                } else {
                    toggleCheckStatus = false;
                    setAutomaticallyToggle.setChecked(false);
                    enableAction();
                    disableView(bottomButton);
                }
            }
        }
    }

    /**
     * Undoes disableAction. The tab view still gets disableView, whose blockers let touches
     * through once toggleCheckStatus is false.
     */
    private void enableAction() {
        nowBtn.setAlpha(1);
        okBtn.setAlpha(1);
        bottomButton.setFocusableInTouchMode(true);
        nowBtn.setClickable(true);
        okBtn.setClickable(true);
        nowBtn.setEnabled(true);
        okBtn.setEnabled(true);
        linearTopLayout.setFocusableInTouchMode(true);
        linearTopLayout.setClickable(true);
        linearTopLayout.setEnabled(true);
        overlay.setVisibility(View.GONE);
        disableView(tabView);
    }

    /**
     * Alpha 0.5 greys out the buttons, and the visible overlay covers the pickers.
     */
    private void disableAction() {
        nowBtn.setAlpha(0.5f);
        okBtn.setAlpha(0.5f);
        bottomButton.setFocusableInTouchMode(false);
        linearTopLayout.setFocusableInTouchMode(false);
        linearTopLayout.setClickable(false);
        linearTopLayout.setEnabled(false);
        nowBtn.setClickable(false);
        okBtn.setClickable(false);
        nowBtn.setEnabled(false);
        okBtn.setEnabled(false);
        overlay.setVisibility(View.VISIBLE);
        disableView(tabView);

    }

    /**
     * Walks the view tree depth first and gives every view, groups included, a touch listener that
     * returns toggleCheckStatus. Returning true consumes the touch, so views ignore touches while
     * automatic mode is on and behave normally otherwise.
     */
    private void disableView(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;

            for (int idx = 0; idx < group.getChildCount(); idx++) {
                disableView(group.getChildAt(idx));
            }
        }

        view.setOnTouchListener((v, event) -> {
            return toggleCheckStatus;
        });
    }


    /**
     * Nothing is updated unless the readUri measure is present, even for GEP40 products, which
     * decode a different value.
     */
    @Override
    public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind refreshKind) {
        LdmMeasure measureOrNoData = measurements.getMeasureOrNoData(readUri);
        if (measureOrNoData != null) {
            Date date;
            if (LdmUtils.isGEP40Product(gc.getCurrentMeasurements())) {
                date = dateFromGEP40();
                // This can only turn the toggle on. Re-checking an already checked toggle does not
                // call the change listener, so it does not rewrite the date.
                if (toggleCheckStatus) {
                    LdmMeasure automaticallySetHeaterOnOffState = measurements.getMeasureOrNoData(LdmUris.GEP40_DATETIME_SETAUTOMATICALLY);
                    if (automaticallySetHeaterOnOffState != null) {
                        int intValue = (int) automaticallySetHeaterOnOffState.getScaledValue();
                        if (intValue == 1) {
                            setAutomaticallyToggle.setChecked(true);
                        }
                    }
                }
            } else {
                date = dateFromMeasure(measureOrNoData);
            }

            // Repeats what the decode helpers already did, so the date is applied again here.
            pumpTime.setTime(date);
            oldPumpTime.setTime(date);
            updatePickers(false);
        }
    }

    @Override
    public HelpOverlayContents getShowAsRootHelpMap(Context context) {
        HelpOverlayContents hc = super.getShowAsRootHelpMap(context);

        hc.put(root.findViewById(R.id.date_time_widget_pager)
                , R.string.helptitle_date_and_time
                , R.string.help_date_and_time);

        return hc;
    }

    /**
     * Inverse of dateFromMeasure: the zone offset is added back and the result is floored to whole
     * seconds. Example in a UTC+2 zone: picker 12:00 local is 10:00 UTC in millis; adding
     * 7,200,000 gives 12:00 read as UTC, and that is divided by 1000.
     */
    private void setClockFromPickers() {

        Calendar clock = Calendar.getInstance();

        datePicker.getDate(clock);
        if (DateFormat.is24HourFormat(R10kHomeScreen.getInstance()))
            timePicker.getTime(clock);
        else
            timePicker12.getTime(clock);

        long unixSeconds = clock.getTimeInMillis();
        Calendar timezone = Calendar.getInstance();
        double newtime = unixSeconds + timezone.getTimeZone().getOffset(unixSeconds);

        setTime(Math.floor(newtime / 1000));
    }

    /**
     * newtime is used only by the non-GEP40 branch, which sends it as a scaled value and then
     * finishes the widget. The GEP40 branch reads the pickers again itself.
     */
    private void setTime(double newtime) {
        LdmRequestSet set = new LdmRequestSet();
        if (LdmUtils.isGEP40Product(gc.getCurrentMeasurements())) {
            DateTimeFormatter formatter = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss:SS");
            Calendar clock = Calendar.getInstance();
            datePicker.getDate(clock);
            if (DateFormat.is24HourFormat(R10kHomeScreen.getInstance())) {
                timePicker.getTime(clock);
            } else {
                timePicker12.getTime(clock);
            }
            long unixSeconds = clock.getTimeInMillis();
            // Formatting local millis with a pattern and parsing it back with Joda splits the
            // instant into calendar fields. Only year through second are used afterwards.
            String reqTime = convertUnixTimeToDate(unixSeconds);
            DateTime dt = formatter.parseDateTime(reqTime);
            int year = dt.getYear();
            int month = dt.getMonthOfYear();
            int day = dt.getDayOfMonth();
            int hour = dt.getHourOfDay();
            int min = dt.getMinuteOfHour();
            int sec = dt.getSecondOfMinute();
            // unixSeconds holds milliseconds here, so this gives hundredths of a second. Example:
            // millis ending in 1567 gives 156.7, rounded to 157, and 157 % 100 = 57. A negative
            // result is possible only for instants before 1970, and it is clamped to 0.
            int milSec = (int) (Math.round(unixSeconds / 10.0) % 100);
            if (milSec < 0) {
                milSec = 0;
            }
            LdmValue ldmValue = gc.getCurrentMeasurements().getValue(LdmUris.GEP40_DATETIME);
            if (ldmValue instanceof GeniClass10ValueType) {
                GeniClass10ValueType dateTimeGeni = (GeniClass10ValueType) ldmValue;
                // Write layout: byte 0 is zero, year is 16-bit at byte 1, then month, day, hour,
                // minute, second and hundredths at bytes 3 to 8, and byte 9 is zero. Month is
                // 1-based here because Joda months are.
                dateTimeGeni.updateDataValueToParent(0, 0, 0, 8);
                dateTimeGeni.updateDataValueToParent(1, 0, year, 16);
                dateTimeGeni.updateDataValueToParent(3, 0, month, 8);
                dateTimeGeni.updateDataValueToParent(4, 0, day, 8);
                dateTimeGeni.updateDataValueToParent(5, 0, hour, 8);
                dateTimeGeni.updateDataValueToParent(6, 0, min, 8);
                dateTimeGeni.updateDataValueToParent(7, 0, sec, 8);
                dateTimeGeni.updateDataValueToParent(8, 0, milSec, 8);
                dateTimeGeni.updateDataValueToParent(9, 0, 0, 8);
                set.setObject(LdmUris.GEP40_DATETIME, dateTimeGeni);
                set.setNoPiggyBackPoll(true);
                // The daylight-saving write is chained to delivered(), so it is sent only after
                // the date-time write has been delivered. Cancellation, rejection and replies are
                // ignored.
                gc.sendRequestSet(set, new RequestSetStatus() {
                    @Override
                    public void delivered() {
                        writeDstOffState();
                    }

                    @Override
                    public boolean handleTimeOut() {
                        return false;
                    }

                    @Override
                    public void cancelled() {

                    }

                    @Override
                    public void rejected() {

                    }

                    @Override
                    public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues measures, boolean everythingOkay) {

                    }
                });
            }
        } else {
            set.setScaled(writeUri, newtime);
            gc.sendRequestSetThenFinish(set);
        }

    }

    /**
     * Sets byte 0 of the GEP40 daylight-saving value to 0 and sends it without a status callback.
     * Nothing is sent if that value is not a class-10 value.
     */
    private void writeDstOffState() {
        LdmRequestSet set = new LdmRequestSet();
        LdmValue ldmValue = gc.getCurrentMeasurements().getValue(LdmUris.GEP40_DAYLIGHTSAVINGTIME);
        if (ldmValue instanceof GeniClass10ValueType) {
            GeniClass10ValueType daylightSavingTime = (GeniClass10ValueType) ldmValue;
            daylightSavingTime.updateDataValueToParent(0, 0, 0, 8);
            set.setObject(LdmUris.GEP40_DAYLIGHTSAVINGTIME, daylightSavingTime);
            set.setNoPiggyBackPoll(true);
            gc.sendRequestSet(set, null);
        }

    }

    // Update picker widgets.
    private void updatePickers(boolean isNowClick) {

        // The pickers exist only after showAsRootWidget, so earlier calls skip each block.
        if (datePicker != null) {
            // Only need to initialize picker widget once.
            if (!datePickerInitialSet) {
                datePicker.setToDate(pumpTime);
                datePickerInitialSet = true;
            }

            // Do not update date spinner if date is already set.
            if (sameDate(pumpTime, oldPumpTime) && !isNowClick) {
                Log.d(LOG, "ignoring setting date since old and new is equal " + pumpTime);
            } else if (!sameDate(pumpTime, datePicker.getDate(Calendar.getInstance()))) {
                datePicker.setToDate(pumpTime);
            }
        }

        if (timePicker != null) {
            if (!timePickerInitialSet) {
                timePicker.setTime(pumpTime);
                timePickerInitialSet = true;
            }

            // Do not update time spinner if time is already set.
            if (sameTime(pumpTime, oldPumpTime) && !isNowClick) {
                Log.d(LOG, "ignoring setting time since old and new is equal " + pumpTime);
            } else if (!sameTime(pumpTime, timePicker.getTime(Calendar.getInstance()))) {
                timePicker.setTime(pumpTime);
            }
        }

        if (timePicker12 != null) {
            if (!timePickerInitialSet12) {
                timePicker12.setTime(pumpTime);
                timePickerInitialSet12 = true;
            }

            // Do not update time spinner if time is already set.
            if (sameTime(pumpTime, oldPumpTime) && !isNowClick) {
                Log.d(LOG, "ignoring setting time since old and new is equal " + pumpTime);
            } else if (!sameTime(pumpTime, timePicker12.getTime(Calendar.getInstance()))) {
                timePicker12.setTime(pumpTime);
            }
        }
    }

    /**
     * Compares the fields in each calendar's own time zone. Two instants a few hours apart can
     * match if they fall on the same local day.
     */
    protected boolean sameDate(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
                c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) &&
                c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);
    }

    protected boolean sameTime(Calendar c1, Calendar c2) {
        return c1.get(Calendar.HOUR_OF_DAY) == c2.get(Calendar.HOUR_OF_DAY) &&
                c1.get(Calendar.MINUTE) == c2.get(Calendar.MINUTE);
    }

    /**
     * Names are matched case-insensitively. readuri is passed to the base class and also replaces
     * the local readUri. writeuri is kept only here, and all other names go to the base class.
     */
    @Override
    public void addParam(String name, String value) {
        if ("readuri".equalsIgnoreCase(name)) {
            super.addParam(name, value);
            readUri = new LdmUriImpl(value);
        } else if ("writeuri".equalsIgnoreCase(name)) {
            writeUri = new LdmUriImpl(value);
        } else {
            super.addParam(name, value);
        }
    }

    /**
     * A new calendar at the current phone time replaces pumpTime. Passing true makes updatePickers
     * ignore oldPumpTime, so the pickers jump to now even when the device time has not changed.
     */
    private void handleNowClicked() {
        pumpTime = Calendar.getInstance();
        updatePickers(true);
    }

    @Override
    public void handleOkClicked() {
        // The base handling runs first, then the picker values are sent.
        super.handleOkClicked();
        setClockFromPickers();
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        // Rebuild the time page only after focus was lost.
        if (isGainingFocus) {
            isGainingFocus = false;
            // The time page is chosen again from the 24-hour setting at the moment focus returns.
            // It replaces page 1, and the adapter is reattached so the pager shows the new view.
            FrameLayout timeWrapper = DateFormat.is24HourFormat(context) ? this.timeWrapper : timeWrapper12;
            // get viewpager and adapter..
            final DateTimePagerAdapter pageradapter = (DateTimePagerAdapter) pager.getAdapter();
            pageradapter.UpdateView(timeWrapper, 1);
            pager.setAdapter(pageradapter);
            pageradapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        isGainingFocus = true;
    }


    /**
     * An input of 0 formats the phone's current time instead of the epoch. The pattern must match
     * the one the Joda formatter in setTime parses.
     */
    private String convertUnixTimeToDate(long unixSecondsStart) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss:SS");
        if (unixSecondsStart != 0) {
            calendar.setTimeInMillis(unixSecondsStart);
        } else {
            calendar.setTimeInMillis(System.currentTimeMillis());
        }
        return simpleDateFormat.format(calendar.getTime()).toString();
    }

    /**
     * Reads the pickers the same way setClockFromPickers does but applies no zone offset and sends
     * nothing. The local instant is left in timeMillis.
     */
    protected void handleOkClickedAndContinue() {

        Calendar clock = Calendar.getInstance();

        datePicker.getDate(clock);
        if (DateFormat.is24HourFormat(R10kHomeScreen.getInstance()))
            timePicker.getTime(clock);
        else
            timePicker12.getTime(clock);

        timeMillis = clock.getTimeInMillis();
    }


    @Override
    protected boolean isEnterWidget() {
        return true;
    }

    /**
     * Adds the four GEP40 URIs this class reads or writes to the group, alongside the base
     * widget's URIs.
     */
    @Override
    public void addUrisForRootWidget(LdmValueGroup all) {
        super.addUrisForRootWidget(all);
        List<LdmUri> uris = new ArrayList<LdmUri>();
        uris.add(LdmUris.GEP40_DATETIME_SETAUTOMATICALLY);
        uris.add(LdmUris.GEP40_DATETIME);
        uris.add(LdmUris.GEP40_DAYLIGHTSAVINGTIME);
        uris.add(LdmUris.GEP40_ACTUAL_DATETIME);
        addUriList(all, uris);
        uris.clear();
    }

}
