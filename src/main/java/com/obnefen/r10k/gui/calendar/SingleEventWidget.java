/*
 * Lets the user create or edit one dated calendar event and writes it to an overruled-schedule
 * interval in the mixit device data. With a URI, the interval at that URI is edited. Without one,
 * getAllEvents later picks the first free interval. showAsRootWidget builds the start and end
 * pickers from the model that setData fills, and wires the pickers so they update that shared
 * model. It also gathers every other occupied interval into modelList. On send, onSendClick checks
 * the order of the two times and their overlap with other intervals, then sendData writes the
 * flag, action and both times and closes the widget once a reply arrives with a valid CRC.
 */
package com.obnefen.r10k.gui.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.soldarel.go.R;
import com.obnefen.r10k.Model.CalendarEventModel;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.widget.DateAndTimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SingleEventWidget extends GuiWidget {
    /**
     * Times are shown as hour and minute with a dot, e.g. 14:30 shows as "14.30". getTime builds
     * the same form for picker callbacks.
     */
    private final SimpleDateFormat stf = new SimpleDateFormat("HH.mm", Locale.getDefault());
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
    /**
     * Holds the occupied intervals other than the one being edited. getAllEvents fills it, and
     * onSendClick uses it for the overlap check.
     */
    private final ArrayList<CalendarEventModel> modelList = new ArrayList<>();
    private Context context;
    private RadioGroup radioGroup;
    /**
     * The interval being written. For a new event it stays null until getAllEvents finds a free
     * slot, and it is still null at send time if no slot is free.
     */
    private LdmUri uri = null;
    /**
     * Holds the dates being edited. The picker listeners read this field, so they act on whichever
     * model setData created last.
     */
    private CalendarEventModel model;
    private final CalendarUtils calUtils = CalendarUtils.getInstance();
    public SingleEventWidget(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    /**
     * Edit mode: the given interval's stored times and action seed the pickers, and getAllEvents
     * leaves this interval out of the overlap list.
     */
    public SingleEventWidget(GuiContext gc, String name, int id,LdmUri mLdmUri) {
        super(gc, name, id);
        uri=mLdmUri;
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }
    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        //update action bar title
        gc.updateActionBarTitle(getName());
    }
    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        context = rootLayout.getContext();
        ViewGroup mixit = inflateViewGroup(R.layout.mixit_event, rootLayout);
        Button sendButton = mixit.findViewById(R.id.general_send_button);
        ViewFlipper viewFlipper = mixit.findViewById(R.id.mixit_view_group);
        ViewGroup scrollView = makeScrollView(viewFlipper);
        ViewGroup eventContainer = inflateViewGroup(R.layout.mixit_single_event, scrollView);
        // Must run before the pickers are filled, because they read the model's start and end
        // dates.
        setData();
        final ViewFlipper vfStart = eventContainer.findViewById(R.id.mixit_view_start);
        final ViewFlipper vfEnd = eventContainer.findViewById(R.id.mixit_view_end);
        final ViewGroup vgStart = inflateViewGroup(R.layout.mixit_calendar_event, vfStart);
        final ViewGroup vgEnd = inflateViewGroup(R.layout.mixit_calendar_event, vfEnd);
        //******* END FLIPPER *******
        final TextView vgEndTextView = vgEnd.findViewById(R.id.date_time_arrow_text);
        vgEndTextView.setText(mapStringKeyToString(context, "mixit.calendar.event_End"));
        final View vgEndLayout = vgEnd.findViewById(R.id.child_datepicker1);
        final ImageView imageEnd = vgEnd.findViewById(R.id.date_time_arrow);
        final TextView endDatePicker = vgEnd.findViewById(R.id.tv_date);
        final TextView endTimePicker = vgEnd.findViewById(R.id.tv_time);
        // Working copy of the end date. It is reused below to seed the end picker, so the day
        // shift made here carries over.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(model.getEndDate());
        // An edited event that ends exactly at midnight is shown as 24.00 on the day before. For
        // example, a stored end of 15 Mar 00:00 displays as 14 Mar and 24.00. New events skip this
        // and show 00.00.
        if(calendar.get(Calendar.HOUR_OF_DAY)==0 && calendar.get(Calendar.MINUTE)==0 && uri!=null){
            calendar.add(Calendar.DATE,-1);
            endDatePicker.setText(sdf.format(calendar.getTime()));
            endTimePicker.setText("24.00");
        }else {
            endDatePicker.setText(sdf.format(model.getEndDate()));
            endTimePicker.setText(stf.format(model.getEndDate()));
        }
        final DateAndTimePicker endSdl = vgEnd.findViewById(R.id.single_day_picker);
        endSdl.setSkipTimeMiniutePicker(30);
        // The picked end date goes straight into the model. Unlike the start listener, nothing
        // here moves the other date.
        endSdl.setListener((s, d) -> model.setEndDate(d));
        endSdl.setItemListener((date, hour, min) -> {
            endDatePicker.setText(sdf.format(date));
            endTimePicker.setText(getTime(hour,min));
        });


        //******* START FLIPPER *******
        final TextView vgStartTextView = vgStart.findViewById(R.id.date_time_arrow_text);
        vgStartTextView.setText(mapStringKeyToString(context, "mixit.calendar.event_Start"));
        final View vgStartLayout = vgStart.findViewById(R.id.child_datepicker1);
        final ImageView imageStart = vgStart.findViewById(R.id.date_time_arrow);
        final TextView startDatePicker = vgStart.findViewById(R.id.tv_date);
        final TextView startTimePicker = vgStart.findViewById(R.id.tv_time);
        startDatePicker.setText(sdf.format(model.getStartDate()));
        startTimePicker.setText(stf.format(model.getStartDate()));
        final DateAndTimePicker startSdl = vgStart.findViewById(R.id.single_day_picker);
        startSdl.setSkipTimeMiniutePicker(30);
        // Keeps the end from falling before the start. When a new start passes the current end,
        // the end is moved to the start, and its texts and picker follow.
        startSdl.setListener((startSdl1, date) -> {
            model.setStartDate(date);
            if (model.getEndDate().before(date)) {
                model.setEndDate(date);
                endDatePicker.setText(sdf.format(date));
                endTimePicker.setText(stf.format(date));
                endSdl.setDate(date);
            }
        });
        startSdl.setItemListener((date, hour, min) -> {
            startDatePicker.setText(sdf.format(date));
            startTimePicker.setText(getTime(hour,min));
        });
        // Only an existing event seeds the pickers with stored dates. For a new event they keep
        // their own initial state.
        if(uri!=null) {
            startSdl.setDate(model.getStartDate());
            // Matches the 24.00 display above: the end picker gets the previous day and is
            // switched to hour 24.
            if(calendar.get(Calendar.HOUR_OF_DAY)==0 && calendar.get(Calendar.MINUTE)==0) {
                endSdl.setDate(calendar.getTime());
                endSdl.setHourTo24();
            } else {
                endSdl.setDate(model.getEndDate());
            }
        }
        // initializeRadioGroup calls setData again, which replaces model with a fresh one built
        // from the same stored values.
        initializeRadioGroup(eventContainer);
        final View groupStartlayout = vgStartLayout;
        final View groupEndLayout = vgEndLayout;
        final ImageView groupStartImage = imageStart;
        final ImageView groupEndImage = imageEnd;
        vgStart.findViewById(R.id.parent_datepicker1).setOnClickListener(v -> onStartVgDatePickerClick(groupStartlayout, groupEndLayout, groupStartImage, groupEndImage));
        vgEnd.findViewById(R.id.parent_datepicker1).setOnClickListener(v -> onEndVgDatePickerClick(groupStartlayout, groupEndLayout, groupStartImage, groupEndImage));
        sendButton.setOnClickListener(view -> onSendClick());
        // This runs last, so for a new event uri is still null while setData and
        // initializeRadioGroup read it above.
        getAllEvents();
    }

    /**
     * Accordion toggle for the start panel. The end panel collapses first if it is open, then the
     * start panel flips between collapsed and expanded, and its arrow icon is animated to match.
     */
    private void onStartVgDatePickerClick(final View groupStartlayout, final View groupEndLayout, final ImageView groupStartImage, final ImageView groupEndImage) {
        if (groupEndLayout.getVisibility() == View.VISIBLE) {

            Animation anim = AnimationUtils.loadAnimation(context, R.anim.viewflipper_in_collapse_from_top_anim);
            calUtils.onSlide(groupEndLayout, anim,View.GONE);
            calUtils.animateGroupIcon(groupEndImage, 1);
        }

        if (groupStartlayout.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.viewflipper_in_collapse_from_top_anim);
            calUtils.onSlide(groupStartlayout, anim,View.GONE);
            calUtils.animateGroupIcon(groupStartImage, 1);
        } else {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.viewflipper_in_expand_from_top_anim);
            calUtils.onSlide(groupStartlayout, anim,View.VISIBLE);
            calUtils.animateGroupIcon(groupStartImage, 0);
        }
    }

    /**
     * Mirror of onStartVgDatePickerClick: the start panel collapses if open, and the end panel
     * toggles.
     */
    private void onEndVgDatePickerClick(final View groupStartlayout, final View groupEndLayout, final ImageView groupStartImage, final ImageView groupEndImage) {
        if (groupStartlayout.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.viewflipper_in_collapse_from_top_anim);
            calUtils.onSlide(groupStartlayout, anim,View.GONE);
            calUtils.animateGroupIcon(groupStartImage, 1);
        }
        if (groupEndLayout.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.viewflipper_in_collapse_from_top_anim);
            calUtils.onSlide(groupEndLayout, anim,View.GONE);
            calUtils.animateGroupIcon(groupEndImage, 1);
        } else {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.viewflipper_in_expand_from_top_anim);
            calUtils.onSlide(groupEndLayout, anim,View.VISIBLE);
            calUtils.animateGroupIcon(groupEndImage, 0);
        }
    }

    private void onSendClick() {
        // Start must be strictly before end. Equal times fail and show the time validation
        // message.
        if (model.getStartDate().compareTo(model.getEndDate()) < 0) {
            // Both times get the offset added so they match the raw stored values in modelList.
            // setData strips that offset with removeOffset when it reads, so stored values carry
            // it.
            long unixStartTime=CalendarUtils.addOffset(calUtils.convertDateToUnixTime(model.getStartDate()));
            long unixEndTime=CalendarUtils.addOffset(calUtils.convertDateToUnixTime(model.getEndDate()));
            int i = 0;
            for (i = 0; i < modelList.size(); i++) {
                // An existing interval [s,e] is compatible when it ends at or before the new
                // start or starts at or after the new end. Touching ends are allowed: with 10–12 stored, 12–14
                // passes and 11–13 fails. The loop stops at the first conflict.
                if (modelList.get(i).getStartUnixTime() >= unixEndTime || modelList.get(i).getEndUnixTime() <= unixStartTime) {
                    continue;
                }else{
                    break;
                }
            }
            // i reaches the list size only when no interval conflicts, which includes the case of
            // an empty list.
            if (i == modelList.size()) {
                sendData(unixStartTime,unixEndTime);
            } else {
                showCalendarDialog("mixit.calendar.event.overlap.validation.description");
            }
        } else {

            showCalendarDialog("mixit.calendar.event.time.validation.description");
        }
    }
    /**
     * Zero-pads hour and minute, e.g. (9, 5) gives "09.05" and (24, 0) gives "24.00", matching the
     * stf format.
     */
    private String getTime(int hour,int min){
        if (hour<10){
            return "0"+hour+"."+getMinutes(min);
        }
        return hour+"."+getMinutes(min);
    }
    private String getMinutes(int min){
        if (min<10){
            return "0"+min;
        }
        return String.valueOf(min);
    }
    /**
     * Shows an info dialog with one button. The message is a string key resolved through
     * mapStringKeyToResId.
     */
    private void showCalendarDialog(String message){
        R10kDialog dialog = gc.createDialog();
        dialog.setYesButtonText(mapStringKeyToResId(context.getResources(), "general.ok"));
        dialog.setTitle(mapStringKeyToResId(context.getResources(), "general.info"));
        dialog.setText(mapStringKeyToResId(context.getResources(), message));
        dialog.show();
    }
    /**
     * Stored action codes map to radio buttons: 1 is on, 2 is night setback, 3 is off. Any other
     * value, including 0, selects night setback.
     */
    private void initializeRadioGroup(ViewGroup eventContainer) {
        radioGroup = (RadioGroup) eventContainer.findViewById(R.id.event_radio);
        int checkAction = 0;
        int actionType=setData();
        switch (actionType){
            case 1:
                checkAction = R.id.calendar_action_on_radio;
                break;
            case 2:
                checkAction = R.id.calendar_action_night_setback_radio;
                break;
            case 3:
                checkAction = R.id.calendar_action_off_radio;
                break;
            default:
                checkAction = R.id.calendar_action_night_setback_radio;
                break;
        }
        radioGroup.check(checkAction);
    }

    private void getAllEvents() {
        // Byte 1 of the main mixit value gives the number of intervals, which are addressed as
        // interval1 through intervalN.
        int size = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), LdmUris.MIXIT_MAIN, 1, 0);
        for (int i=1;i<=size;i++) {
            LdmUri temp = new LdmUriImpl("/mixit/calendar_overruled_schedule_interval" + i);
            // The edited interval is skipped so it cannot count as overlapping with itself.
            if(uri!=null && uri.getUri().equals(temp.getUri()))continue;
            // Byte 0 is the interval's use flag: 1 means occupied, 0 means free.
            int windowNumber=LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), temp,  0, 0);
            if(windowNumber==1) {
                CalendarEventModel model = new CalendarEventModel();
                // Offsets 2 and 6 hold the 32-bit start and end times. They are kept raw, offset
                // included, for the comparison in onSendClick.
                model.setStartUnixTime(LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(), temp,  2, 0));
                model.setEndUnixTime(LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(), temp,  6, 0));
                model.setStartDate(calUtils.convertStringToDate(calUtils.convertUnixTimeToDate(model.getStartUnixTime())));
                model.setEndDate(calUtils.convertStringToDate(calUtils.convertUnixTimeToDate(model.getEndUnixTime())));
                modelList.add(model);
            }
            // For a new event the first free interval becomes the target. Later free intervals are
            // ignored because uri is no longer null.
            if(windowNumber == 0  && uri==null) {
                uri=temp;
            }
        }
    }

    private void sendData(long startTimeString, long endTimeString) {
        // The reverse of the mapping in initializeRadioGroup, except that here an unchecked group
        // falls back to 1 (on), not 2.
        int actionType = R.id.calendar_action_night_setback_radio == radioGroup.getCheckedRadioButtonId()
                ? 2
                : R.id.calendar_action_on_radio == radioGroup.getCheckedRadioButtonId()
                ? 1
                : R.id.calendar_action_off_radio == radioGroup.getCheckedRadioButtonId()
                ? 3 : 1;
        if(uri==null){
            showCalendarDialog("mixit.calendar.event.overruled.limit.validation.description");
        }else {
            LdmRequestSet requestSet = new LdmRequestSet();
            LdmValue value = gc.getCurrentMeasurements().getValue(uri);

            // Writes the same layout that getAllEvents reads: flag 1 in byte 0, the action in byte
            // 1, a 32-bit start at offset 2 and a 32-bit end at offset 6. If the stored value is
            // not of this type, nothing is sent.
            if (value instanceof GeniClass10ValueType) {
                GeniClass10ValueType valueClass10 = (GeniClass10ValueType) value;
                valueClass10.updateDataValueToParent(0, 0, 1L, 8);
                valueClass10.updateDataValueToParent(1, 0, actionType, 8);
                valueClass10.updateDataValueToParent(2, 0, startTimeString, 32);
                valueClass10.updateDataValueToParent(6, 0, endTimeString, 32);
                requestSet.setObject(uri, valueClass10);
                requestSet.setNoPiggyBackPoll(true);
                GuiContext.RequestSetStatusAdapter req = new GuiContext.RequestSetStatusAdapter() {
                    @Override
                    public void geniReply(GeniTelegram message, GeniTelegram reply,
                                          LdmValues values, boolean crcOK) {
                        // The calendar is marked edited and the widget closes only when the
                        // reply passes its CRC check.
                        if (!crcOK) {
                            return;
                        }
                        calUtils.setEdited(true);
                        gc.widgetFinished();
                    }
                };
                gc.sendRequestSet(requestSet, req);
            }
        }
    }
    /**
     * Rebuilds model from the stored interval, or from today at 00:00 when uri is null. It returns
     * the stored action byte at offset 1 for initializeRadioGroup.
     */
    private int setData(){
        model = new CalendarEventModel();
        Date startDate;
        Date endDate;
        Calendar calendar = Calendar.getInstance();
        if(uri==null) {
            // Only hour and minute are cleared; seconds and milliseconds keep the current time's
            // values. Start and end get the same date, so sending without changing them fails the
            // start-before-end check.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            startDate = new Date(calendar.getTimeInMillis());
            endDate = startDate;
        }else {
            long eventStartDate = LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(), uri, 2, 0);
            // Stored times carry an offset, which removeOffset strips before the value is turned
            // into a Date.
            startDate = calUtils.convertStringToDate(calUtils.convertUnixTimeToDate(CalendarUtils.removeOffset(eventStartDate)));
            long eventEndDate = LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(), uri, 6, 0);
            endDate = calUtils.convertStringToDate(calUtils.convertUnixTimeToDate(CalendarUtils.removeOffset(eventEndDate)));
        }
        model.setStartDate(startDate);
        model.setEndDate(endDate);
        int actionType = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), uri,  1, 0);
        return actionType;
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup valueGroup) {
        super.addUrisForRootWidget(valueGroup);
        // While uri is null, no interval is added to the group.
        if(uri!=null)
            valueGroup.addChild(uri);
    }
}
