/*
 * Lists the device's upcoming calendar events and offers an add button. getAllEvents reads a slot
 * count from MIXIT_MAIN and walks the numbered interval URIs. It keeps slots whose mode is not 1
 * as candidates for a new event, and builds models for slots whose mode is not 0. It resets slots
 * that have already ended on the device and sorts the rest by start date into onScheduleList. The
 * adapter shares that same list, so each value notification refills it in place and then calls
 * notifyDataSetChanged. showAsRootWidget has to run before any notification arrives, because that
 * path uses adapter and linearLayout.
 */
package com.obnefen.r10k.gui.mixit.schedulingsettings.events;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.Model.CalendarEventModel;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kButton;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.calendar.CalendarUtils;
import com.obnefen.r10k.gui.mixit.schedulingsettings.MixitEventConstants;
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
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EventsListWidget extends GuiWidget {
    LinearLayout linearLayout;
    ProgressBar progressBar;
    private GuiContext gc;
    /**
     * Filled by getAllEvents and shared by reference with the adapter and with the event widgets
     * opened from here.
     */
    private ArrayList<CalendarEventModel> onScheduleList;
    final private int id;
    /**
     * URIs of slots whose mode is not 1; the add button uses the first one. Mode 0 lands only
     * here, mode 1 only in the event list, and any other mode in both.
     */
    private List<LdmUri> ldmUris;
    EventslistAdapter adapter;
    private final CalendarUtils calUtils = CalendarUtils.getInstance();

    public EventsListWidget(GuiContext geniContext, String name, int windowId) {
        super(geniContext, name, windowId);
        this.id = windowId;
        this.gc = geniContext;
        onScheduleList = new ArrayList<>();
        ldmUris = new ArrayList<>();
    }


    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues mv, RefreshKind refreshKind) {
        getAllEvents();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);


        // The recycler view is looked up in rootLayout rather than in the inflated layout, so it
        // must be reachable from the root after inflation.
        ViewGroup layout = (ViewGroup) inflateView(R.layout.ecoschedule_event_list, rootLayout);
        linearLayout = layout.findViewById(R.id.no_schedule);
        R10kButton btn = layout.findViewById(R.id.redeem_code);
        progressBar = layout.findViewById(R.id.progress_bar);

        RecyclerView recyclerView = rootLayout.findViewById(R.id.recyclerview);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootLayout.getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(rootLayout.getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setNestedScrollingEnabled(false);
        // The list is filled before the adapter exists, and the adapter is handed this same filled
        // list.
        getAllEvents();
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Returning false never intercepts touches, so rows handle their own clicks.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        btn.setOnClickListener(view -> {
            // Ten or more listed events show the no-space dialog instead of opening the add flow.
            if (onScheduleList.size() >= 10) {
                manageEvents();
            } else {
                // With no candidate slot, the tap does nothing. Otherwise a fresh URI is built
                // from the first candidate's string.
                if (ldmUris.size() > 0) {
                    LdmUriImpl ldmUri = new LdmUriImpl(ldmUris.get(0).getUri());
                    gc.enterGuiWidget(new EventScheduleWidgetMixit(gc, "events", id, ldmUri, onScheduleList, MixitEventConstants.INSTANCE.getADD_EVENT_ACTION()));
                    Log.d("Uri Values", "URI dis" + ldmUri);
                }

            }
        });

        adapter = new EventslistAdapter(gc, rootLayout.getContext(), id, onScheduleList);
        recyclerView.setAdapter(adapter);
    }

    private void getAllEvents() {
        onScheduleList.clear();
        ldmUris.clear();
        // The value read with arguments 1, 0 from MIXIT_MAIN gives the slot count. Slots are
        // numbered from 1, so a count of 3 visits interval1 through interval3.
        int len = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), LdmUris.MIXIT_MAIN, 1, 0);
        for (int a = 1; a <= len; a++) {
            LdmUriImpl ldmUri = new LdmUriImpl("/mixit/calendar_overruled_schedule_interval" + a);
            // These reads use the same field positions the reset writes: the field at 1 is the
            // action and the field at 0 is the mode.
            int actionType = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), ldmUri, 1, 0);
            int mode = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), ldmUri, 0, 0);
            if (mode != 1) {
                ldmUris.add(ldmUri);
            }

            if (mode != 0) {

                // The 32-bit fields at 2 and 6 are the start and end times, passed through
                // removeOffset. They are compared below with milliseconds divided by 1000, so they
                // are in seconds.
                long startUnixTime = CalendarUtils.removeOffset(LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(), ldmUri, 2, 0));
                long endUnixTime = CalendarUtils.removeOffset(LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(), ldmUri, 6, 0));

                // Each time is formatted to a string and parsed back into a Date for display and
                // sorting.
                Date startTime = calUtils.convertStringToDate(calUtils.convertUnixTimeToDate(startUnixTime));
                Date endTime = calUtils.convertStringToDate(calUtils.convertUnixTimeToDate(endUnixTime));


                CalendarEventModel model = new CalendarEventModel();
                model.setStartDate(startTime);
                model.setEndDate(endTime);
                model.setStartUnixTime(startUnixTime);
                model.setEndUnixTime(endUnixTime);
                model.setSingleEvent(true);
                model.setActionType(actionType);
                model.setUri(ldmUri);


                // Expired events are cleared on the device instead of being listed
                if (CalendarUtils.removeOffset(Calendar.getInstance().getTimeInMillis()) > endUnixTime * 1000L) {
                    gc.setDisableEntireGui(false);
                    LdmRequestSet set = new LdmRequestSet();

                    LdmValue val = gc.getCurrentMeasurements().getValue(ldmUri);

                    if (val instanceof GeniClass10ValueType) {
                        GeniClass10ValueType gc10ValToSend = (GeniClass10ValueType) val;
                        gc10ValToSend.updateDataValueToParent(0, 0, 0L, 8);
                        gc10ValToSend.updateDataValueToParent(1, 0, 1L, 8);
                        gc10ValToSend.updateDataValueToParent(2, 0, 0L, 32);
                        gc10ValToSend.updateDataValueToParent(6, 0, 0L, 32);


                        set.setObject(ldmUri, gc10ValToSend);
                        set.setNoPiggyBackPoll(true);

                    }
                    gc.sendRequestSet(set, null);
                } else {
                    onScheduleList.add(model);

                }

            }
        }

        // Events are sorted by start date, earliest first, so the adapter shows them in time
        // order.
        Collections.sort(onScheduleList, (o1, o2) -> {
            Date startDatePair1 = o1.getStartDate();
            Date startDatePair2 = o2.getStartDate();
            return startDatePair1.compareTo(startDatePair2);
        });

        // The placeholder view is shown only when no event remains after the expired ones are
        // dropped.
        if (onScheduleList.isEmpty()) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Informational dialog only: both the OK button and the close cross just hide it.
     */
    private void manageEvents() {
        R10kDialog dialog = gc.createDialog();
        dialog.setTitle(R.string.space_not_available_title);
        dialog.setText(R.string.message_for_space_availablity);
        dialog.setCenterButtonText(R.string.general_ok);
        dialog.showCrossCloseImage();
        dialog.setTextAtCenter();
        dialog.setButtonTextSize(16);
        dialog.setCenterButtonListener(() -> dialog.hide());
        dialog.setCloseListener(() -> dialog.hide());
        dialog.show();
    }

    @Override
    public void addUrisForListView(LdmValueGroup practicalGroup) {
        super.addUrisForListView(practicalGroup);

        // MIXIT_MAIN supplies the slot count that getAllEvents reads, alongside the interval1 and
        // setpoint URIs added below.
        practicalGroup.addChild(LdmUris.MIXIT_MAIN);

        List<LdmUri> ldmUriList = new ArrayList<>();
        ldmUriList.add(LdmUris.MIXIT_CALENDAR_SHEDULE_INTERVAL1);

        ldmUriList.add(LdmUris.MIXIT_SETPOINT);


        addUriList(practicalGroup, ldmUriList);
        ldmUriList.clear();
    }

}
