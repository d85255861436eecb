/*
 * Shows the Mixit calendar screen, which lists the days that have enabled single events and lets
 * the user switch the calendar on or off. The on/off state is byte 4 of the MIXIT_MAIN value.
 * showAsRootWidget builds the views, disables the GUI, and attaches a LeafAdapter after 500 ms.
 * While the widget has focus, a background thread rebuilds the set of event dates from the current
 * measurements every 2 seconds. When that set changes, the thread asks the main-thread handler to
 * refresh the list. The handler is created in showAsRootWidget, so that method must run before the
 * poll thread finds a change.
 */
package com.obnefen.r10k.gui.calendar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.OutOfHomeModel;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.RequestSetStatus;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

/**
 * Acts as the adapter's DayInterface, so tapping a day in the list calls openDay.
 */
public class MixitCalendarWidget extends GuiWidget implements LeafAdapter.DayInterface {

    /**
     * This is the same GuiContext as the inherited gc; it is used to read the toggle state in
     * valueNotificationAsRootWidget.
     */
    private final GuiContext mGuiContext;
    private RecyclerView recyclerView;
    /**
     * The LeafAdapter gets this same set instance. The poll thread clears and refills it in place,
     * so the adapter sees new dates once notifyDataSetChanged runs.
     */
    private final HashSet<Date> events = new HashSet<>();
    /**
     * One URI per schedule interval, rebuilt on each extraction and read by addUrisForRootWidget.
     */
    private final List<LdmUri> ldmUris = new ArrayList<>();
    private TextView mDescription;
    private LeafAdapter mAdapter = null;
    private Context mContext;
    private CheckBox mCalendarToggleSwitch;
    private TextView mCalendarToggleText;
    /**
     * Bound to the main looper, so runnables posted from the poll thread or from request callbacks
     * touch views on the UI thread.
     */
    private Handler eventUpdate = null;
    private Thread eventUpdateThread = null;
    /**
     * True from sending a toggle request until toggleUpdateRunn runs; while set, incoming value
     * notifications leave the switch alone.
     */
    private boolean isToggleUpdating = false;
    private final CalendarUtils calUtils = CalendarUtils.getInstance();

    /**
     * Runs 500 ms after layout inflation and re-enables the GUI that showAsRootWidget disabled.
     */
    private final Runnable recycleRunn = () -> {
        mAdapter = new LeafAdapter(events, mContext, this);
        recyclerView.setAdapter(mAdapter);
        gc.setDisableEntireGui(false);
    };

    private Runnable toggleUpdateRunn = () -> {
        isToggleUpdating = false;
    };

    private final Runnable uiUpdate = () -> {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Compares the new date set with events. Differing sizes count as a change. Otherwise each new
     * date is searched for linearly with compareTo, and i reaching events.size() means it was not
     * found. Example: events {day1, day2} and new {day1, day3} have equal sizes, but day3 runs i
     * to 2, so the set is replaced.
     */
    private final Runnable updateEventRunn = () -> {
        try {
            while(!Thread.interrupted()) {
                HashSet<Date> eventAsDates = extractSingleEventDates();
                boolean somethingChanged = false;
                if(eventAsDates.size() != events.size()) {
                    somethingChanged = true;
                } else {
                    for (Date d : eventAsDates) {
                        int i = 0;
                        for (Date e : events) {
                            if(d.compareTo(e) == 0) {
                                break;
                            }
                            i++;
                        }
                        if(i == events.size()) {
                            somethingChanged = true;
                            break;
                        }
                    }
                }

                if(somethingChanged) {
                    events.clear();
                    events.addAll(eventAsDates);
                    eventUpdate.post(uiUpdate);
                }
                // An interrupt during this sleep throws and ends the loop through the catch below.
                Thread.sleep(2000);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the exception cleared before the thread exits.
            Thread.currentThread().interrupt();
        }
    };

    public MixitCalendarWidget(GuiContext gc, String name, int id) {
        super(gc, name, id);
        mGuiContext = gc;
    }

    @Override
    public GuiWidget.App getAppKind() {
        return GuiWidget.App.REMOTE;
    }

    // Shows this widget as a list item.
    public void showInListView(ViewGroup rootLayout) {
        View view = inflateViewGroup(R.layout.measurewidget, rootLayout);

        TextView titleTextView = view.findViewById(R.id.measure_title);
        setFormattedText(titleTextView, getTopTitle(rootLayout.getContext()));

        // Tapping the list item opens this widget as the root screen.
        view.setOnClickListener(view1 -> gc.enterGuiWidget(this));
    }

    public void showAsRootWidget(final ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);

        inflateViewGroup(R.layout.mixit_calender, rootLayout);

        mContext = rootLayout.getContext();
        // Created here rather than at construction, so posts are only possible after the screen
        // has been shown.
        eventUpdate = new Handler(Looper.getMainLooper());
        recyclerView = rootLayout.findViewById(R.id.calendar_recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        mDescription = rootLayout.findViewById(R.id.calendar_description);

        mCalendarToggleText = rootLayout.findViewById(R.id.calendar_toggle_switch_name);

        ImageView imageView = rootLayout.findViewById(R.id.calendar_toggle_hide_show);
        // Each tap flips the description between shown and hidden with a slide animation. The icon
        // gets state 1 when collapsing and state 0 when expanding.
        imageView.setOnClickListener(view -> {
            Animation slideAnimation;
            if (mDescription.getVisibility() == View.VISIBLE) {
                slideAnimation = AnimationUtils.loadAnimation(mContext,
                        R.anim.viewflipper_in_collapse_from_top_anim);
                calUtils.onSlide(mDescription, slideAnimation,
                        View.GONE);
                calUtils.animateGroupIcon(imageView, 1);
            } else {
                slideAnimation = AnimationUtils.loadAnimation(mContext,
                        R.anim.viewflipper_in_expand_from_top_anim);
                calUtils.onSlide(mDescription, slideAnimation,
                        View.VISIBLE);
                calUtils.animateGroupIcon(imageView, 0);
            }
        });

        mCalendarToggleSwitch = rootLayout.findViewById(R.id.calendar_toggle_switch);
        // By the time the click arrives, isChecked already holds the new state, so the device
        // write and the label text both follow what the user just selected.
        mCalendarToggleSwitch.setOnClickListener(view -> {
            CheckBox mSwitch = (CheckBox) view;
            boolean isChecked = mSwitch.isChecked();
            if (isChecked) {
                updateToggleButton(1);
            } else {
                updateToggleButton(0);
            }
            updateUI(isChecked);
        });

        LinearLayout singleEventButton = rootLayout.findViewById(R.id.footer_button_single_event);
        LinearLayout weeklyButton = rootLayout.findViewById(R.id.footer_button_weekly);
        LinearLayout settingsButton = rootLayout.findViewById(R.id.footer_button_settings);
        // Each footer button pushes a new widget built with id 10000 and a localized title.
        settingsButton.setOnClickListener(view -> gc.enterGuiWidget(new CalendarSettingsWidget(gc, rootLayout.getContext().getString(R.string.mixit_calendar_setting_title), 10000)));
        weeklyButton.setOnClickListener(view -> gc.enterGuiWidget(new WeeklyWidget(gc, rootLayout.getContext().getString(R.string.mixit_calendar_event_weekly_title), 10000)));
        singleEventButton.setOnClickListener(view -> gc.enterGuiWidget(new SingleEventWidget(gc, rootLayout.getContext().getString(R.string.mixit_calendar_event_once_title), 10000)));

        // Input stays blocked until recycleRunn attaches the adapter.
        gc.setDisableEntireGui(true);
        eventUpdate.postDelayed(recycleRunn, 500);
    }

    /**
     * Builds the set of days covered by every enabled single-event interval. Byte 1 of MIXIT_MAIN
     * gives the interval count N, and intervals 1..N map to URIs with that number appended. For
     * each interval, byte 0 equal to 1 marks it enabled, and the start and end times are UINT32
     * values read at offsets 2 and 6. The set removes days repeated by overlapping intervals.
     */
    private HashSet<Date> extractSingleEventDates() {
        HashSet<Date> singleEvent = new HashSet<>();

        // Check how many different uris that we need to check
        LdmUri ldmUri = LdmUris.MIXIT_MAIN;

        // A count of 0 leaves ldmUris empty and returns an empty set.
        int val = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), ldmUri, 1, 0);
        ldmUris.clear();
        for (int i = 1; i <= val; i++) {
            LdmUriImpl intervalUri = new LdmUriImpl("/mixit/calendar_overruled_schedule_interval" + i);
            ldmUris.add(intervalUri);
        }
        for (LdmUri tmpUri : ldmUris) {
            boolean isEnabled = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), tmpUri, 0, 0) == 1;
            if(isEnabled) {
                OutOfHomeModel singleEventData = new OutOfHomeModel();
                long eventStartLong = LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(), tmpUri, 2, 0);
                // The times pass through a string form and are parsed back into Date before the
                // range is expanded.
                eventStartLong = CalendarUtils.removeOffset(eventStartLong);
                singleEventData.setStartDateUnix(eventStartLong);
                singleEventData.setStartDate(calUtils.convertUnixTimeToDate(eventStartLong));
                long eventEndLong = LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(), tmpUri, 6, 0);
                eventEndLong = CalendarUtils.removeOffset(eventEndLong);
                singleEventData.setEndDateUnix(eventEndLong);
                singleEventData.setEndDate(calUtils.convertUnixTimeToDate(eventEndLong));

                Date start = calUtils.convertStringToDate(singleEventData.getStartDate());
                Date end = calUtils.convertStringToDate(singleEventData.getEndDate());
                List<Date> dateList = getAllEventDates(start, end);
                singleEvent.addAll(dateList);
            }
        }
        return singleEvent;
    }

    /**
     * Steps one day at a time from startDate while the current time is strictly before endDate, so
     * each date keeps the start's time of day and the end is excluded. Example: from 10:00 on day
     * 1 to 10:00 on day 3, the result is day 1 and day 2, both at 10:00. Dates before the first of
     * the current month are skipped.
     */
    private List<Date> getAllEventDates(Date startDate, Date endDate) {
        List<Date> dates = new ArrayList<>();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(startDate);
        while (calendar.getTime().before(endDate)) {
            Date result = calendar.getTime();
            Calendar calendar1 = Calendar.getInstance();
            calendar1.set(Calendar.DAY_OF_MONTH, 1);
            calendar1.set(Calendar.HOUR_OF_DAY, 0);
            calendar1.set(Calendar.MINUTE, 0);
            calendar1.set(Calendar.SECOND, 0);
            calendar1.set(Calendar.MILLISECOND, 0);

            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(result);

            // Stop at the same month in a later year
            boolean isCurrentOrLaterMonth = true;
            // The window ends at the current month of a later year. The loop breaks at the first
            // day found in that month, and dates after that are not produced.
            if(calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)) {
                if(calendar2.get(Calendar.YEAR) > calendar1.get(Calendar.YEAR)) {
                    isCurrentOrLaterMonth = false;
                }
            }

            if(isCurrentOrLaterMonth) {
                // Keeps dates on or after midnight on the first day of the current month.
                if(calendar1.getTime().before(calendar2.getTime())) {
                    dates.add(result);
                } else if(calendar1.getTime().equals(calendar2.getTime())) {
                    dates.add(result);
                }
            } else {
                break;
            }

            calendar.add(Calendar.DATE, 1);
        }
        return dates;
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        calUtils.setEdited(false);

        try {
            // Stores the new thread so that onLoosingFocus can interrupt it.
            eventUpdateThread = new Thread(updateEventRunn);
            eventUpdateThread.start();
        } catch (Exception e) {
            Log.e("Error", "", e);
        }
    }

    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        if(eventUpdateThread != null) {
            // The loop ends at its next interrupt check or during its sleep.
            eventUpdateThread.interrupt();
        }
    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind rk) {
        // Suppressed while a toggle write is pending, so an older device value cannot flip the
        // switch back before the write is reflected.
        if (!isToggleUpdating) {
            boolean isChecked = LCLCDClass10Data.getUINT8Boolean(mGuiContext.getCurrentMeasurements(), LdmUris.MIXIT_MAIN, 4, 0);
            mCalendarToggleSwitch.setChecked(isChecked);
            updateUI(isChecked);
        }
    }

    private void updateUI(boolean on) {
        if (on) {
            mCalendarToggleText.setText(R.string.mixit_calendar_on);
            mDescription.setText(R.string.mixit_calendar_enable_description);
        } else {
            mCalendarToggleText.setText(R.string.mixit_calendar_off);
            mDescription.setText(R.string.mixit_calendar_disable_description);
        }
    }

    /**
     * Writes newVal at offset 4 of the cached MIXIT_MAIN value and sends it as a request. If the
     * value is not a GeniClass10ValueType, nothing is sent and the flag stays unchanged.
     */
    private void updateToggleButton(int newVal) {
        LdmValue val = gc.getCurrentMeasurements().getValue(LdmUris.MIXIT_MAIN);
        if (val instanceof GeniClass10ValueType) {
            GeniClass10ValueType iVal = (GeniClass10ValueType) val;
            iVal.updateDataValueToParent(4, 0, newVal, 1);

            final LdmRequestSet rs = new LdmRequestSet();
            rs.setObject(LdmUris.MIXIT_MAIN, iVal);
            rs.setNoPiggyBackPoll(true);
            // Set before sending. Every callback except delivered posts toggleUpdateRunn to clear
            // this flag 3 seconds later.
            isToggleUpdating = true;
            gc.sendRequestSet(rs, new RequestSetStatus() {
                @Override
                public boolean handleTimeOut() {
                    eventUpdate.postDelayed(toggleUpdateRunn, 3000);
                    return false;
                }

                @Override
                public void delivered() {
                }

                @Override
                public void rejected() {
                    eventUpdate.postDelayed(toggleUpdateRunn, 3000);
                }

                @Override
                public void cancelled() {
                    eventUpdate.postDelayed(toggleUpdateRunn, 3000);
                }

                @Override
                public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues currentMeasurements, boolean b) {
                    eventUpdate.postDelayed(toggleUpdateRunn, 3000);
                }
            });
        }
    }

    @Override
    public void openDay(Date date) {
        // Opens the day's event view with this widget's name and id 1004.
        gc.enterGuiWidget(new DayEventWidget(gc, name, 1004, date));
    }

    public void addUrisForRootWidget(LdmValueGroup important) {
        super.addUrisForRootWidget(important);
        important.addChild(LdmUris.MIXIT_MAIN);
        // Works on a copy of ldmUris because the poll thread clears and refills that list. The
        // copy includes only interval URIs found by an extraction that has already run.
        List<LdmUri> tmp = new ArrayList<>(ldmUris);
        addUriList(important, tmp);
        tmp.clear();
    }

    @Override
    public boolean isBottomPanelVisible() {
        return true;
    }

    @Override
    public boolean isVisibileInList() {
        return true;
    }
}
