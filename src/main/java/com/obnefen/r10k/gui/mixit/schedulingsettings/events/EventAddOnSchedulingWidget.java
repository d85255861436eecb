/*
 * Shows a form for adding or editing one overruled calendar event and writes it to the device.
 * setData seeds the model, using midnight today for a new event or the stored start and end for an
 * edit, and returns the stored action code that preselects a radio button. Two date-and-time
 * pickers update the model and their summary labels, and tapping either header folds the other
 * picker before toggling its own. On send, the range is checked for order and for overlap with
 * modelList. sendData then finds a free slot if none is set, fills the record's fields and sends
 * them, and the widget closes once the device confirms the write.
 */
package com.obnefen.r10k.gui.mixit.schedulingsettings.events;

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
import com.obnefen.r10k.gui.calendar.CalendarUtils;
import com.obnefen.r10k.gui.io.NextDisability;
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

public class EventAddOnSchedulingWidget extends GuiWidget {
    private CalendarEventModel model;
    /**
     * stf writes times as hour.minute with a dot, the same form getTime builds; sdf writes the
     * day, short month and year.
     */
    private SimpleDateFormat stf = new SimpleDateFormat("HH.mm");
    private SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");

    private Context context;
    private RadioGroup radioGroup;
    /**
     * Holds the events the new range is checked against. The constructor replaces this list with
     * the caller's, and getAllEvents appends to it.
     */
    private ArrayList<CalendarEventModel> modelList = new ArrayList<CalendarEventModel>();
    private NextDisability INextDisable;
    // Null for Add New event
    // For Editing URI is Passed
    private LdmUri uri = null;
    private CalendarUtils calUtils = CalendarUtils.getInstance();

    /**
     * A non-null mLdmUri means an existing event is being edited. Null means a new one, and
     * sendData picks a free slot for it later.
     */
    public EventAddOnSchedulingWidget(GuiContext gc, String name, int id, LdmUri mLdmUri, NextDisability INextDisable,
                                      ArrayList<CalendarEventModel> modelList) {
        super(gc, name, id);
        this.uri = mLdmUri;
        this.modelList = modelList;
        this.INextDisable = INextDisable;

    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        // The action bar shows this widget's name every time focus returns.
        gc.updateActionBarTitle(getName());
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        this.context = rootLayout.getContext();

        ViewGroup calendar_event_layout = (ViewGroup) inflateViewGroup(R.layout.mixit_event, rootLayout);
        Button button = (Button) calendar_event_layout.findViewById(R.id.general_send_button);
        ViewGroup view_group = (ViewGroup) inflateViewGroup(R.layout.mixit_single_event,
                super.makeScrollView((ViewFlipper) calendar_event_layout.findViewById(R.id.mixit_view_group)));
        // setData must run before the labels below read the model's start and end dates.
        setData();
        ViewFlipper viewflipper = (ViewFlipper) view_group.findViewById(R.id.mixit_view_start);
        ViewFlipper viewflipper1 = (ViewFlipper) view_group.findViewById(R.id.mixit_view_end);
        ViewGroup event_start_group = (ViewGroup) inflateViewGroup(R.layout.mixit_calendar_event, viewflipper);
        ViewGroup event_end_group = (ViewGroup) inflateViewGroup(R.layout.mixit_calendar_event, viewflipper1);

        //End
        ((TextView) event_end_group.findViewById(R.id.date_time_arrow_text)).setText(mapStringKeyToString(context,
                "mixit.calendar.event_End"));
        final View vEnd = event_end_group.findViewById(R.id.child_datepicker1);
        final ImageView end_arrow = (ImageView) event_end_group.findViewById(R.id.date_time_arrow);
        final TextView end_date = (TextView) event_end_group.findViewById(R.id.tv_date);
        final TextView end_time = (TextView) event_end_group.findViewById(R.id.tv_time);
        // Show an end at midnight as 24.00 of the previous day
        final Calendar cal = Calendar.getInstance();
        // cal is used again further down, where the edit branch places the end picker. Example: an
        // edit ending 02 Mar at 00.00 shows 01 Mar with 24.00. A new event (uri null) ends at
        // midnight too but keeps 00.00.
        cal.setTime(model.getEndDate());
        if (cal.get(Calendar.HOUR_OF_DAY) == 0 && cal.get(Calendar.MINUTE) == 0 && uri != null) {
            cal.add(Calendar.DAY_OF_MONTH, -1);
            end_date.setText(sdf.format(cal.getTime()));
            end_time.setText("24.00");
        } else {
            end_date.setText(sdf.format(model.getEndDate()));
            end_time.setText(stf.format(model.getEndDate()));
        }
        final DateAndTimePicker singleDayPicker1 = (DateAndTimePicker) event_end_group.findViewById(R.id.single_day_picker);
        singleDayPicker1.setSkipTimeMiniutePicker(30);
        singleDayPicker1.setListener(new DateAndTimePicker.Listener() {
            @Override
            public void onDateChanged(String date, Date dateToshow) {
                // Only the model changes here; the labels follow the wheels through the item
                // listener below.
                model.setEndDate(dateToshow);
            }
        });
        singleDayPicker1.setItemListener(new DateAndTimePicker.ItemListener() {
            @Override
            public void onCurrentItem(Date date, int i, int j) {
                end_date.setText(sdf.format(date));
                // The labels are built from the wheel's hour and minute values, not from date, so
                // an hour of 24 can be shown.
                end_time.setText(getTime(i, j));

            }
        });

        //Start
        ((TextView) event_start_group.findViewById(R.id.date_time_arrow_text)).setText(mapStringKeyToString(context,
                "mixit.calendar.event_Start"));
        final View vStart = event_start_group.findViewById(R.id.child_datepicker1);
        final ImageView start_arrow = (ImageView) event_start_group.findViewById(R.id.date_time_arrow);
        final TextView start_date = (TextView) event_start_group.findViewById(R.id.tv_date);
        final TextView start_time = (TextView) event_start_group.findViewById(R.id.tv_time);
        start_date.setText(sdf.format(model.getStartDate()));
        start_time.setText(stf.format(model.getStartDate()));
        final DateAndTimePicker singleDayPicker = (DateAndTimePicker) event_start_group
                .findViewById(R.id.single_day_picker);
        singleDayPicker.setSkipTimeMiniutePicker(30);
        singleDayPicker.setListener(new DateAndTimePicker.Listener() {
            @Override
            public void onDateChanged(String date, Date dateToshow) {
                model.setStartDate(dateToshow);
                // This keeps the end from falling before the start. Example: with the end at
                // 14.00, moving the start to 15.00 sets the end, its labels and the end picker to
                // 15.00.
                if (model.getEndDate().before(dateToshow)) {
                    model.setEndDate(dateToshow);
                    end_date.setText(sdf.format(dateToshow));
                    end_time.setText(stf.format(dateToshow));
                    singleDayPicker1.setDate(dateToshow);
                }

            }
        });
        singleDayPicker.setItemListener(new DateAndTimePicker.ItemListener() {
            @Override
            public void onCurrentItem(Date date, int i, int j) {
                start_date.setText(sdf.format(date));
                start_time.setText(getTime(i, j));
            }
        });
        // Only an edit moves the pickers to the stored dates; for a new event they are left as
        // they are.
        if (uri != null) {
            singleDayPicker.setDate(model.getStartDate());
            // A midnight end is set on the previous day with the hour forced to 24, matching the
            // label chosen above.
            if (cal.get(Calendar.HOUR_OF_DAY) == 0 && cal.get(Calendar.MINUTE) == 0) {
                singleDayPicker1.setDate(cal.getTime());
                singleDayPicker1.setHourTo24();
            } else {
                singleDayPicker1.setDate(model.getEndDate());
            }

        }
        // This must follow setData, since the radio preset comes from the stored action code.
        initializeRadioGroup(view_group);
        //Start Calendar Visibility Handling
        event_start_group.findViewById(R.id.parent_datepicker1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any open end picker is folded first, so after a tap at most one picker is
                // expanded; the end handler below mirrors this with the roles swapped.
                if (vEnd.getVisibility() == View.VISIBLE) {
                    Animation anim = AnimationUtils.loadAnimation(context,
                            R.anim.viewflipper_in_collapse_from_top_anim);
                    calUtils.onSlide(vEnd, anim, View.GONE);
                    calUtils.animateGroupIcon(end_arrow, 1);
                }
                if (vStart.getVisibility() == View.VISIBLE) {
                    Animation anim = AnimationUtils.loadAnimation(context,
                            R.anim.viewflipper_in_collapse_from_top_anim);
                    calUtils.onSlide(vStart, anim, View.GONE);
                    calUtils.animateGroupIcon(start_arrow, 1);
                } else {
                    Animation anim = AnimationUtils.loadAnimation(context,
                            R.anim.viewflipper_in_expand_from_top_anim);
                    calUtils.onSlide(vStart, anim, View.VISIBLE);
                    calUtils.animateGroupIcon(start_arrow, 0);
                }
            }
        });
        event_end_group.findViewById(R.id.parent_datepicker1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vStart.getVisibility() == View.VISIBLE) {
                    Animation anim = AnimationUtils.loadAnimation(context,
                            R.anim.viewflipper_in_collapse_from_top_anim);
                    calUtils.onSlide(vStart, anim, View.GONE);
                    calUtils.animateGroupIcon(start_arrow, 1);
                }
                if (vEnd.getVisibility() == View.VISIBLE) {
                    Animation anim = AnimationUtils.loadAnimation(context,
                            R.anim.viewflipper_in_collapse_from_top_anim);
                    calUtils.onSlide(vEnd, anim, View.GONE);
                    calUtils.animateGroupIcon(end_arrow, 1);
                } else {
                    Animation anim = AnimationUtils.loadAnimation(context,
                            R.anim.viewflipper_in_expand_from_top_anim);
                    calUtils.onSlide(vEnd, anim, View.VISIBLE);
                    calUtils.animateGroupIcon(end_arrow, 0);
                }
            }
        });
        // Calendar Visibility Ends

        // Send New Event Data to Device
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Start must be strictly before end. Equal times, as on an untouched new event,
                // get the time-validation dialog instead.
                if (model.getStartDate().compareTo(model.getEndDate()) < 0) {
                    // addOffset puts both times in the form the device records hold, since setData
                    // strips the same offset when it reads them.
                    long newStartTime = CalendarUtils.addOffset(calUtils.convertDateToUnixTime(model.getStartDate()));
                    long newEndTime = CalendarUtils.addOffset(calUtils.convertDateToUnixTime(model.getEndDate()));
                    int index;
                    // An existing event passes only if it ends at or before the new start, or
                    // starts at or after the new end. Touching ends are allowed. Example: with
                    // 10.00–12.00 booked, 12.00–14.00 passes and 11.00–13.00 is rejected.
                    for (index = 0; index < modelList.size(); index++) {
                        if (modelList.get(index).getEndUnixTime() <= newStartTime
                                || modelList.get(index).getStartUnixTime() >= newEndTime) {
                        } else {
                            break;
                        }
                    }
                    // index reaches the list size only when the loop never broke, so an empty list
                    // always passes.
                    if (index == modelList.size()) {
                        sendData(newStartTime, newEndTime);
                    } else {
                        showCalendarDialog("mixit.calendar.event.overlap.validation.description");
                    }
                } else {
                    showCalendarDialog("mixit.calendar.event.time.validation.description");
                }
            }
        });
    }

    /**
     * Both parts are zero-padded to two digits: (9, 5) gives 09.05 and (14, 30) gives 14.30.
     */
    private String getTime(int i, int j) {
        String correctedTime = i < 10 ? "0" + i + "." + getMinutes(j) : i + "." + getMinutes(j);
        return correctedTime;
    }

    private String getMinutes(int j) {
        return j < 10 ? "0" + j : String.valueOf(j);
    }

    /**
     * Shows an information dialog with an OK button; its message is looked up from the given
     * string key.
     */
    private void showCalendarDialog(String description) {
        R10kDialog dialog = gc.createDialog();
        dialog.setYesButtonText(mapStringKeyToResId(context.getResources(), "general.ok"));
        dialog.setTitle(mapStringKeyToResId(context.getResources(), "general.info"));
        dialog.setText(mapStringKeyToResId(context.getResources(), description));
        dialog.show();
    }

    /**
     * To set the Radio Button selcted based on the data type,
     */

    private void initializeRadioGroup(ViewGroup rootLayout) {
        radioGroup = (RadioGroup) rootLayout.findViewById(R.id.event_radio);
        // Night setback is the default. Codes 1 and 3 pick on and off, and any other code, 2
        // included, keeps night setback.
        int selectedRadio = R.id.calendar_action_night_setback_radio;
        // Calling setData again rebuilds the model from the same source and returns the stored
        // action code.
        switch (setData()) {
            case 1:
                selectedRadio = R.id.calendar_action_on_radio;
                break;
            case 3:
                selectedRadio = R.id.calendar_action_off_radio;
                break;
        }
        radioGroup.check(selectedRadio);
    }

    /**
     * Method to fetch all booked Events in the database and save it in arraylist
     */

    private void getAllEvents() {
        // The event count is read from byte 1 of the main record, and the slots are numbered from
        // 1 up to that count.
        int calCount = (int) LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), LdmUris.MIXIT_MAIN, 1, 0);
        for (int i = 1; i <= calCount; i++) {
            LdmUri calUri = new LdmUriImpl("/mixit/calendar_overruled_schedule_interval" + i);
            // The slot already held in uri is skipped.
            if (uri == null || !uri.getUri().equals(calUri.getUri())) {
                int calEnabled = (int) LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), calUri, 0, 0);

                // Byte 0 is the enabled flag. For enabled slots, start and end are read as 32-bit
                // values at bytes 2 and 6 and kept with the offset still applied, the same form
                // the send check compares against.
                if (calEnabled == 1) {
                    CalendarEventModel model = new CalendarEventModel();
                    model.setStartUnixTime(LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(), calUri, 2, 0));
                    model.setEndUnixTime(LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(), calUri, 6, 0));
                    model.setStartDate(calUtils.convertStringToDate(calUtils.convertUnixTimeToDate(model
                            .getStartUnixTime())));
                    model.setEndDate(calUtils.convertStringToDate(calUtils.convertUnixTimeToDate(model.getEndUnixTime())));
                    modelList.add(model);
                }
                // Only the first disabled slot is taken, because uri is no longer null after that.
                if (calEnabled == 0 && uri == null) {
                    uri = calUri;
                }
            }
        }
    }

    private void sendData(long startDate, long endDate) {
        int statusRadio;
        // Radio choice maps to action code 2 for night setback, 1 for on and 3 for off. Code 1 is
        // used when no known button is checked.
        if (R.id.calendar_action_night_setback_radio == radioGroup.getCheckedRadioButtonId()) {
            statusRadio = 2;
        } else if (R.id.calendar_action_on_radio == radioGroup.getCheckedRadioButtonId()) {
            statusRadio = 1;
        } else if (R.id.calendar_action_off_radio == radioGroup.getCheckedRadioButtonId()) {
            statusRadio = 3;
        } else {
            statusRadio = 1;
        }
        // A new event needs a free slot; getAllEvents picks one and also fills modelList.
        if (uri == null) {
            getAllEvents();
        }
        // No Uri is Returned as CalUri
        if (uri == null) {
            // No disabled slot was found, so every slot is in use and the limit dialog is shown
            // instead of sending.
            showCalendarDialog("mixit.calendar.event.overruled.limit.validation.description");
        } else {
            LdmRequestSet calRequest = new LdmRequestSet();
            LdmValue current = gc.getCurrentMeasurements().getValue(uri);
            // The write happens only when the current value is a class-10 record; otherwise
            // nothing is sent and no dialog appears.
            if (current instanceof GeniClass10ValueType) {
                GeniClass10ValueType calendarItem = ((GeniClass10ValueType) current);
                // Record fields are set by byte offset: 0 is the enabled flag (set to 1), 1 is the
                // action code, and 2 and 6 are the start and end. The last argument gives the
                // width in bits, 8 or 32.
                calendarItem.updateDataValueToParent(0, 0, 1L, 8);
                calendarItem.updateDataValueToParent(1, 0, statusRadio, 8);
                calendarItem.updateDataValueToParent(2, 0, startDate, 32);
                calendarItem.updateDataValueToParent(6, 0, endDate, 32);
                calRequest.setObject(uri, calendarItem);
                calRequest.setNoPiggyBackPoll(true);
                GuiContext.RequestSetStatusAdapter requestSetStatus = new GuiContext.RequestSetStatusAdapter() {
                    @Override
                    public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues result, boolean good) {
                        // Once the device confirms the write, the calendar is flagged as edited
                        // and this widget closes.
                        if (good) {
                            calUtils.setEdited(true);
                            gc.widgetFinished();
                        }
                    }
                };
                gc.sendRequestSet(calRequest, requestSetStatus);
            }
        }
    }

    /**
     * In Add New Event URI Will be null, hence set default date and time
     * In Edit Event Uri Will be Set
     */
    private int setData() {
        model = new CalendarEventModel();
        Date start;
        Date end;
        Calendar c = Calendar.getInstance();
        int oldStatus;
        // New event: start and end are both midnight today, so the send check rejects it until the
        // end is moved later.
        if (uri == null) {
            // Hour, minute, second and millisecond are reset here.
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            start = new Date(c.getTimeInMillis());
            end = start;
        } else {
            // Edit: start and end are read as 32-bit values at bytes 2 and 6. The offset is
            // removed, and each is turned into a Date through a string conversion.
            long startDate = LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(), uri, 2, 0);
            start = calUtils.convertStringToDate(calUtils.convertUnixTimeToDate(CalendarUtils.removeOffset(startDate)));
            long endDate = LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(), uri, 6, 0);
            end = calUtils.convertStringToDate(calUtils.convertUnixTimeToDate(CalendarUtils.removeOffset(endDate)));
        }
        model.setStartDate(start);
        model.setEndDate(end);
        // The returned action code is byte 1 of the record in uri, and it decides which radio
        // button starts checked.
        oldStatus = (int) LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), uri, 1, 0);
        return oldStatus;
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup uris) {
        super.addUrisForRootWidget(uris);
        // The event's record is requested along with the root widget's values only once uri is
        // known.
        if (uri != null)
            uris.addChild(uri);
    }
}
