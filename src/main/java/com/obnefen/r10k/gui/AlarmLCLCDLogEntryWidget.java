/*
 * Displays an event log read from the /lclcd/event_log_N records as a list of alarm or warning
 * rows, picking which kind by whether the widget title contains "alarm". addUrisForRootWidget
 * subscribes the records. On build, on each manual refresh and on each throttled background
 * refresh, setAlarmWarningCell decodes every record into a map of decimal strings. addAlarmData
 * then orders the records newest first and pairs each off event with an older on event that has
 * the same code, source, related number and sub code, and logRefresh hands the matching grouped
 * list to the adapter. At bind time the adapter re-reads the records named by each row's URIs, and
 * the static helpers at the end turn record seconds into localized time text.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.mixit.MIXITAlarmWarningDescp;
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
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.obnefen.r10k.ldm.geni.NoDataAvailableException;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmLCLCDLogEntryWidget extends GuiWidget {

    /**
     * Event id of the newest record, read as a UINT16 at offset 0 of the event log info value;
     * addAlarmData starts its newest-first ordering at the record carrying this id.
     */
    private int latestEventId;
    /**
     * Record paths appended by showAsRootWidget; both the subscription in addUrisForRootWidget and
     * the decode loop in setAlarmWarningCell walk this list, so neither touches any record while
     * it is empty.
     */
    private final List<String> logUri = new ArrayList<>();
    /**
     * Decoded records in slot order, one map of decimal strings per record; cleared and refilled
     * by every setAlarmWarningCell.
     */
    private final ArrayList<HashMap<String, String>> listOfMapOfList = new ArrayList<>();
    /**
     * Records reordered newest first by addAlarmData; the grouping scans run forward through it,
     * so a higher index means an older event.
     */
    private final ArrayList<HashMap<String, String>> filteredList = new ArrayList<>();
    /**
     * Alarm rows built from event types 1 and 2: a lone on event, a lone off event, or an off
     * event merged with its matching on event.
     */
    private final ArrayList<HashMap<String, String>> alaramGroupedList = new ArrayList<>();
    /**
     * Warning rows built the same way from event types 3 and 4.
     */
    private final ArrayList<HashMap<String, String>> warningGroupedList = new ArrayList<>();
    /**
     * Rows the adapter shows. It is filled by copying, so clearing the grouped lists at the start
     * of a rebuild leaves the display unchanged until setValues runs.
     */
    private final ArrayList<HashMap<String, String>> logList = new ArrayList<>();
    /**
     * Event log info value: offset 0 holds the newest event id and offset 2 the count of records
     * that take part in grouping.
     */
    private final LdmUri numberOfIoCurrentlyAvailable = new LdmUriImpl("/lclcd/event_log_info");
    private final LdmUri resetCommand = new LdmUriImpl("/Operation/Alarm/CMD_RESET_ALARM_LOG");

    private static final String EVENT_ID = "eventId";
    private static final String EVENT_CODE = "eventCode";
    private static final String SOURCE = "source";
    private static final String RELATED_NO = "relatedNo";
    private static final String EVENT_TYPE = "eventType";
    private static final String TIME_STAMP = "timeStamp";
    private static final String URI = "uri";
    private static final String SUB_EVENT_CODE = "subEventCode";
    private static final String ON_EVENT_ID = "onEventId";
    private static final String OFF_EVENT_ID = "offEventId";
    private static final String ON_TIME_STAMP = "onTimeStamp";
    private static final String OFF_TIME_STAMP = "offTimeStamp";
    private static final String IS_GROUPED = "isGrouped";
    private static final String APPEARED_URI = "appeareduri";
    private static final String DISAPPEARED_URI = "disappeareduri";

    private AlarmLoglistAdapter adapter;
    /**
     * Uptime in milliseconds of the view build or of the last throttled background refresh,
     * measured against the 3000 ms gap in valueNotificationAsRootWidget.
     */
    private long buildDynamicGui;
    /**
     * True while the user drags the list or it moves vertically; background refreshes are skipped
     * while it is set.
     */
    private boolean isScrolling = false;
    /**
     * Raised when the reset command is delivered; it lets the next logRefresh push the list to the
     * adapter even when the list is empty, and is cleared by that push.
     */
    private boolean resetFlag = false;
    private final Type type;
    /**
     * Evaluated once at construction, after the superclass constructor; the row click handler
     * checks the live measurements again instead of using this.
     */
    private final boolean isMixit = LdmUtils.isMixit(gc.getCurrentMeasurements());

    @NonNull
    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    /**
     * A title containing "alarm" in any letter case gives ALARM_CODE and every other title gives
     * WARNING_CODE; the type then selects the grouped list shown, the row icons and the labels.
     */
    public AlarmLCLCDLogEntryWidget(GuiContext gc, String title, int imageResourceId) {
        super(gc, title, imageResourceId);
        if(title.toLowerCase().contains("alarm")){
            type = Type.ALARM_CODE;
        } else {
            type = Type.WARNING_CODE;
        }
    }

    @Override
    public boolean isVisibileInList() {
        return true;
    }

    @Override
    public void showAsRootWidget(@NonNull ViewGroup contentLayout) {
        super.showAsRootWidget(contentLayout);

        ViewGroup rootLayout = (ViewGroup) inflateView(R.layout.alarmlogrootwidget, contentLayout);

        final Context context = rootLayout.getContext();
        RecyclerView recyclerView = rootLayout.findViewById(R.id.recyclerview);

        // Forty paths numbered from 1, matching the /lclcd/event_log_N records.
        for (int i = 1; i <= 40; i++) {
            logUri.add("/lclcd/event_log_" + i);
        }

        // Decodes and groups the records before the adapter is created, because the adapter
        // constructor copies whichever grouped list it is given.
        setAlarmWarningCell();

        if(type == Type.ALARM_CODE){
            adapter = new AlarmLoglistAdapter(alaramGroupedList);
            TrackerUtils.getTrackerInstance().trackPage("alarmLogShown");
        } else {
            adapter = new AlarmLoglistAdapter(warningGroupedList);
            TrackerUtils.getTrackerInstance().trackPage("warningLogShown");
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(contentLayout.getContext(), DividerItemDecoration.VERTICAL));
        // Keeps isScrolling current: a drag sets it, any other scroll state clears it, and any
        // vertical movement reported by onScrolled sets it again.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                isScrolling = (newState == RecyclerView.SCROLL_STATE_DRAGGING);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                isScrolling = dy != 0;
            }
        });
        // Callback for the reset request; delivered only raises resetFlag, and the list changes on
        // the next refresh rather than here.
        RequestSetStatus rsl = new GuiContext.RequestSetStatusAdapter() {
            @Override
            public void delivered() {
                resetFlag = true;
            }
        };

        // The reset button and its divider line are made visible only at user level 2000 or above;
        // below that they keep the visibility set in the layout.
        if (R10KPreferences.getCurrentUserLevel() >= 2000) {
            Button resetButton = rootLayout.findViewById(R.id.wrapped_r10kbutton);
            View viewLine = rootLayout.findViewById(R.id.Viewline);
            resetButton.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
            resetButton.setOnClickListener(view -> {
                TrackerUtils.getTrackerInstance().trackEvent("resetAlarmClicked");
                LdmRequestSet rs = new LdmRequestSet();
                rs.sendCommand(resetCommand);
                gc.sendRequestSet(rs, rsl);
            });
        }
        // Starts the background refresh throttle at the moment the view was built.
        buildDynamicGui = SystemClock.uptimeMillis();
    }

    @Override
    public void valueNotificationAsRootWidget(@NonNull LdmValues settings, @NonNull RefreshKind rk) {
        // Manual refreshes always rebuild and do not restart the throttle. Background refreshes
        // rebuild only when the list is not scrolling and more than 3000 ms have passed: built at
        // uptime 10000, a notice at 12500 is skipped (2500 ms), while one at 13100 rebuilds and
        // restamps.
        if(RefreshKind.MANUAL.equals(rk)){
            logRefresh();
        }else if(RefreshKind.BACKGROUND.equals(rk)){
            final long timeSinceLastUpdated = Math.abs(buildDynamicGui - SystemClock.uptimeMillis());
            if (!isScrolling && ((timeSinceLastUpdated > 3000))) {
                logRefresh();
                buildDynamicGui = SystemClock.uptimeMillis();
            }
        }
    }

    /**
     * Rebuilds both grouped lists but pushes only the one for this widget's type. An empty result
     * is ignored unless a reset was just delivered, so a refresh that finds no grouped entries
     * keeps the rows already on screen.
     */
    private void logRefresh() {
        setAlarmWarningCell();
        Log.e("size_alarm", String.valueOf(alaramGroupedList.size()));
        Log.e("size_warn", String.valueOf(warningGroupedList.size()));

        if(type == Type.ALARM_CODE){
            if ((resetFlag) || (!alaramGroupedList.isEmpty())) {
                adapter.setValues(alaramGroupedList);
                if(resetFlag) resetFlag = false;
            }
        } else {
            if ((resetFlag) || (!warningGroupedList.isEmpty())) {
                Log.e("alaramGroupedList", String.valueOf(warningGroupedList.size()));
                adapter.setValues(warningGroupedList);
                if(resetFlag) resetFlag = false;
            }
        }
    }

    /**
     * Subscribes the event log info, the power-on counter, the Unix RTC value and one URI per path
     * currently in logUri.
     */
    @Override
    public void addUrisForRootWidget(LdmValueGroup settings) {
        super.addUrisForRootWidget(settings);
        settings.addChild(numberOfIoCurrentlyAvailable);
        settings.addChild(LdmUris.POWERONTIMECOUNTER);
        settings.addChild(LdmUris.UNIX_RTC);
        for (int i = 0; i < logUri.size(); i++) {
            settings.addChild(new LdmUriImpl(logUri.get(i)));
        }
    }

    /**
     * Rows hold only record URIs and a few copied fields; onBindViewHolder decodes the records
     * from the current measurements every time a row is bound, so a row shows whatever its record
     * slots hold at that moment.
     */
    public class AlarmLoglistAdapter extends RecyclerView.Adapter<AlarmLoglistAdapter.LogViewHolder> {

        /**
         * Copies the initial entries into logList, which is a field of the widget and therefore
         * the same list setValues later replaces.
         */
        AlarmLoglistAdapter(ArrayList<HashMap<String, String>> groupList) {
            logList.addAll(groupList);
        }

        /**
         * Replaces the rows with the entries of groupList and redraws every row; the map objects
         * themselves are shared with groupList, not copied.
         */
        void setValues(final ArrayList<HashMap<String, String>> groupList) {
            logList.clear();
            logList.addAll(groupList);
            Log.e("size_loglist", String.valueOf(logList.size()));
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public LogViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.alarmlclcdcodemeasurewidget, viewGroup, false);
            return new LogViewHolder(itemView);
        }

        /**
         * The on record is read first and the off record second, so when both exist the code,
         * source, related number and sub code come from the off record; grouping only pairs
         * records whose four values match, so they agree. Every grouped row carries at least one
         * of the two URIs, so code is set before use.
         */
        @Override
        public void onBindViewHolder(@NonNull final LogViewHolder logViewHolder, int i) {
            final HashMap<String, String> hashMap = logList.get(i);
            String appearedUri = hashMap.get(APPEARED_URI);
            String disappearedUri = hashMap.get(DISAPPEARED_URI);
            int onTime = 0; int offTime = 0; String code = null; String  subCode = "0";
            int codeNo = 0; String source = null; String relatedNo = null;

            if (appearedUri != null) {
                LdmUriImpl appearedUriObject = new LdmUriImpl(appearedUri);
                // Same record layout as in setAlarmWarningCell: code at offset 2, source at 4,
                // related number at 5, time at 7, sub code at 11.
                codeNo = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(), appearedUriObject, 2, 0);
                int num = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), appearedUriObject, 4, 0);
                int num1 = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), appearedUriObject, 5, 0);
                onTime = LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(), appearedUriObject, 7, 0);
                int subCodeValue = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(), appearedUriObject, 11, 0);
                subCode = String.valueOf(subCodeValue);
                code = String.valueOf(codeNo);
                source = String.valueOf(num);
                relatedNo = String.valueOf(num1);
            }

            if (disappearedUri != null) {
                LdmUriImpl disAppearedUriObject = new LdmUriImpl(disappearedUri);
                codeNo = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(), disAppearedUriObject, 2, 0);
                int num = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), disAppearedUriObject, 4, 0);
                int num1 = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), disAppearedUriObject, 5, 0);
                offTime = LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(), disAppearedUriObject, 7, 0);
                int subCodeValue = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(), disAppearedUriObject, 11, 0);
                subCode = String.valueOf(subCodeValue);
                code = String.valueOf(codeNo);
                source = String.valueOf(num);
                relatedNo = String.valueOf(num1);
            }

            // For MIXIT or LCLCD-series units, faultStatusExtended returns "code,subcode" when the
            // pair is listed in the extended table, and that comma selects the description that
            // uses the sub code; otherwise only the code is shown.
            if (isMixit || LdmUtils.isLCLCDSeries(gc.getCurrentMeasurements())) {
                logViewHolder.arrowIcon.setVisibility(View.VISIBLE);
                final String modbusFaultStatus = faultStatusExtended(gc.getContext(), code, subCode);
                if (modbusFaultStatus.contains(",")) {
                    String[] statusList = modbusFaultStatus.split(",");
                   withSubCode(statusList[0], statusList[1], logViewHolder);
                } else {
                    withoutSubCode(code, logViewHolder);
                }
            } else {
               withoutSubCode(code, logViewHolder);
            }

            // The related number is appended to the source label only when it is non-zero. Source
            // 6 with related number 2 shows the alarm.log.pump text followed by 2, while source 6
            // with 0 shows the label alone.
            if(!TextUtils.isEmpty(source) && (!TextUtils.isEmpty(relatedNo)) && (Integer.parseInt(relatedNo) != 0)) {
                logViewHolder.timeView.setText(sourceText(Integer.parseInt(source), logViewHolder) + relatedNo);
            }else if(!TextUtils.isEmpty(source)){
                logViewHolder.timeView.setText(sourceText(Integer.parseInt(source), logViewHolder));
            }

            // timeDisappearView gets the on time and logEntryView the off time. The off block runs
            // second, so a row with both times ends with the inactive icon, and only a row with
            // just an on time keeps the active one.
            if (onTime != 0) {
                logViewHolder.timeDisappearView.setVisibility(View.VISIBLE);
                if (type == Type.ALARM_CODE) {
                    logViewHolder.iv_AlarmWarn.setImageResource(R.drawable.alarmlog_alarm_active);
                } else {
                    logViewHolder.iv_AlarmWarn.setImageResource(R.drawable.alarmlog_warning_active);
                }
                // showTitle here is onTime != -1, which is true whenever text is actually written,
                // since updateTimeFieldClass10 hides the view for -1.
                updateTimeFieldClass10(onTime, logViewHolder.timeDisappearView, R.string.alarmlog_on, onTime != -1);
            } else {
                logViewHolder.timeDisappearView.setVisibility(View.GONE);
            }
            if (offTime != 0) {
                logViewHolder.logEntryView.setVisibility(View.VISIBLE);
                if (type == Type.ALARM_CODE) {
                    logViewHolder.iv_AlarmWarn.setImageResource(R.drawable.alarmlog_alarm_inactive);
                } else {
                    logViewHolder.iv_AlarmWarn.setImageResource(R.drawable.alarmlog_warning_inactive);
                }
                updateTimeFieldClass10(offTime, logViewHolder.logEntryView, R.string.alarmlog_off, offTime != -1);
            } else {
                logViewHolder.logEntryView.setVisibility(View.GONE);
            }

            // Opens the MIXIT description page only when the live measurements are MIXIT. The
            // extras carry the row's shown status and code text plus the stored sub event code,
            // and the local type string shadows the widget's type field.
            logViewHolder.alarmWarning_view.setOnClickListener(v -> {
                if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
                    String type = AlarmLCLCDLogEntryWidget.this.type != Type.ALARM_CODE ? "Warning" : "Alarm";
                    HashMap<String, String> extraData = new HashMap<>();
                    extraData.put("status", logViewHolder.alarmTitleStatus.getText().toString());
                    extraData.put("type", type);
                    extraData.put("code",logViewHolder.codeNumberView.getText().toString());
                    extraData.put("subCode",hashMap.get(SUB_EVENT_CODE));
                    String title = type + " - " + logViewHolder.alarmTitleStatus.getText().toString();
                    MIXITAlarmWarningDescp statusCodeIndicator =  new MIXITAlarmWarningDescp(gc, title, 1, extraData);
                    gc.enterGuiWidget(statusCodeIndicator);
                }
            });
        }

        @Override
        public int getItemCount() {
            return logList.size();
        }

        /**
         * Maps the source byte to a localized label for 0, 6, 7, 20 and 21. Any other value yields
         * an empty label, so the time view then shows just a non-zero related number, or nothing.
         */
        String sourceText(int num, LogViewHolder logViewHolder) {
            switch (num) {
                case 0:
                    return mapStringKeyToString(logViewHolder.alarmTitleStatus.getContext(), "alarm.log.system.level");
                case 6:
                    return mapStringKeyToString(logViewHolder.alarmTitleStatus.getContext(), "alarm.log.pump");
                case 7:
                    return mapStringKeyToString(logViewHolder.alarmTitleStatus.getContext(), "alarm.log.cim.module");
                case 20:
                    return mapStringKeyToString(logViewHolder.alarmTitleStatus.getContext(), "alarm.log.lc.io");
                case 21:
                    return mapStringKeyToString(logViewHolder.alarmTitleStatus.getContext(), "alarm.log.lc.dpm");
                default:
                    return "";
            }
        }

        /**
         * Looks up the row's views once per inflated item so binding does not repeat findViewById.
         */
        class LogViewHolder extends RecyclerView.ViewHolder {

            private final LinearLayout alarmWarning_view;
            private final ImageView iv_AlarmWarn;
            private final TextView logEntryView;
            private final TextView timeView;
            private final TextView timeDisappearView;
            private final TextView codeNumberView;
            private final TextView alarmTitleStatus;
            private final RelativeLayout arrowIcon;

            LogViewHolder(View view) {
                super(view);
                alarmWarning_view = view.findViewById(R.id.alarmwarning_detail);
                iv_AlarmWarn = view.findViewById(R.id.alarm_warning_as_list_icon);
                logEntryView = view.findViewById(R.id.alarmlogentry_logtext);
                timeView = view.findViewById(R.id.alarmlogentry_logtime);
                timeDisappearView = view.findViewById(R.id.alarmlogentry_logtime_disappear);
                codeNumberView = view.findViewById(R.id.alarmlogentry_as_list_codenumber);
                alarmTitleStatus = view.findViewById(R.id.alarm_title_status);
                arrowIcon = view.findViewById(R.id.alarm_drilldown);
            }
        }
    }

    /**
     * Clears every working list, then reads the newest id and the record count from event log
     * info. Each record path is decoded into a map with a fixed layout: id UINT16 at 0, code
     * UINT16 at 2, source UINT8 at 4, related number UINT8 at 5, type UINT8 at 6, time UINT32 at
     * 7, sub code UINT16 at 11.
     */
    private void setAlarmWarningCell() {
        listOfMapOfList.clear();
        filteredList.clear();
        alaramGroupedList.clear();
        warningGroupedList.clear();

        latestEventId = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(), numberOfIoCurrentlyAvailable, 0, 0);
        int numberOfIoCurrentlyAvailableNow = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(), numberOfIoCurrentlyAvailable, 2, 0);
        for (int i = 0; i < logUri.size(); i++) {
            LdmUriImpl ldmUri = new LdmUriImpl(logUri.get(i));
            int eventId = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(), ldmUri, 0, 0);
            int eventCode = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(), ldmUri, 2, 0);
            int source = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), ldmUri, 4, 0);
            int relatedNo = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), ldmUri, 5, 0);
            int eventType = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), ldmUri, 6, 0);
            int timeStamps = LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(), ldmUri, 7, 0);
            int subEventCode = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(), ldmUri, 11, 0);

            HashMap<String, String> data = new HashMap<>();
            data.put(EVENT_ID, "" + eventId);
            data.put(EVENT_CODE, "" + eventCode);
            data.put(EVENT_TYPE, "" + eventType);
            data.put(SOURCE, "" + source);
            data.put(RELATED_NO, "" + relatedNo);
            data.put(TIME_STAMP, "" + timeStamps);
            data.put(URI, "" + logUri.get(i));
            data.put(SUB_EVENT_CODE, "" + subEventCode);
            listOfMapOfList.add(data);
            // Grouping runs once, right after the record at position count is added, so only the
            // first count records take part. With a count of 0, or above the number of paths,
            // addAlarmData is never called and both grouped lists stay empty.
            if(numberOfIoCurrentlyAvailableNow == (i+1)){
                addAlarmData();
            }
        }
    }

    // Orders the log entries newest first and pairs each "off" event with its matching "on" event.
    private void addAlarmData() {
        // Any exception during grouping is logged and ends it, leaving the grouped lists with
        // whatever rows were already added.
        try {

            // Copies records 0 through the position holding latestEventId into filteredList in
            // slot order; when the id is not present nothing is copied here.
            for (int i = 0; i < listOfMapOfList.size(); i++) {
                String Id = listOfMapOfList.get(i).get(EVENT_ID);
                if (Id.equalsIgnoreCase(String.valueOf(latestEventId))) {
                    for (int j = 0; j <= i; j++) {
                        filteredList.add(listOfMapOfList.get(j));
                    }
                }
            }

            // Inserts the records after that position at the front, last first, then reverses the
            // whole list, so reading starts at the newest record and wraps back through older
            // slots. With five records and the newest at index 2: [e0,e1,e2], then [e4,e0,e1,e2],
            // then [e3,e4,e0,e1,e2], reversed to [e2,e1,e0,e4,e3]. When the id was not found the
            // result is e4 down to e0.
            int startIndex = 0;
            int endIndex = filteredList.size();
            for (int k = listOfMapOfList.size() - 1; k >= endIndex; k--) {
                filteredList.add(startIndex, listOfMapOfList.get(k));
            }

            Collections.reverse(filteredList);

            for (int m = 0; m < filteredList.size(); m++) {
                String event_Id = filteredList.get(m).get(EVENT_ID);
                String event_Type = filteredList.get(m).get(EVENT_TYPE);
                String event_Code = filteredList.get(m).get(EVENT_CODE);
                String event_Source = filteredList.get(m).get(SOURCE);
                String event_RelatedNo = filteredList.get(m).get(RELATED_NO);
                String event_TimeStamp = filteredList.get(m).get(TIME_STAMP);
                String event_Uri = filteredList.get(m).get(URI);
                String sub_EventCode = filteredList.get(m).get(SUB_EVENT_CODE);

                HashMap<String, String> onEventId = new HashMap<>();

                // A record already used as the on or off half of an alarm row is skipped; this
                // keeps an on event that was merged into a newer off row from also appearing
                // alone.
                if (!(isEventIdExist(event_Id))) {
                    // Type 1 is an alarm on event; if no newer off event claimed it, it becomes a
                    // row of its own with IS_GROUPED 1.
                    if (event_Type.equalsIgnoreCase("1")) {
                        onEventId.put(ON_EVENT_ID, event_Id);
                        onEventId.put(EVENT_CODE, event_Code);
                        onEventId.put(SOURCE, event_Source);
                        onEventId.put(ON_TIME_STAMP, event_TimeStamp);
                        onEventId.put(IS_GROUPED, "1");
                        onEventId.put(RELATED_NO, event_RelatedNo);
                        onEventId.put(APPEARED_URI, event_Uri);
                        onEventId.put(EVENT_TYPE, event_Type);
                        onEventId.put(SUB_EVENT_CODE, sub_EventCode);
                        alaramGroupedList.add(onEventId);

                    } else if (event_Type.equalsIgnoreCase("2")) {
                        // Type 2 is an alarm off event; it starts a row with IS_GROUPED 0 and then
                        // looks for its on event.
                        onEventId.put(OFF_EVENT_ID, event_Id);
                        onEventId.put(EVENT_CODE, event_Code);
                        onEventId.put(SOURCE, event_Source);
                        onEventId.put(RELATED_NO, event_RelatedNo);
                        onEventId.put(OFF_TIME_STAMP, event_TimeStamp);
                        onEventId.put(DISAPPEARED_URI, event_Uri);
                        onEventId.put(EVENT_TYPE, event_Type);
                        onEventId.put(SUB_EVENT_CODE, sub_EventCode);
                        onEventId.put(IS_GROUPED, "0");

                        boolean flag = false;
                        // Searches from this position toward older records for the first unused
                        // type 1 record whose code, source, related number and sub code all equal
                        // this one's. A match is merged into the row; either way the row is added
                        // exactly once.
                        for (int s = m; s < filteredList.size(); s++) {
                            String event_IdS = filteredList.get(s).get(EVENT_ID);
                            String event_TypeS = filteredList.get(s).get(EVENT_TYPE);
                            String event_CodeS = filteredList.get(s).get(EVENT_CODE);
                            String event_SourceS = filteredList.get(s).get(SOURCE);
                            String event_RelatedNoS = filteredList.get(s).get(RELATED_NO);
                            String event_TimeStampS = filteredList.get(s).get(TIME_STAMP);
                            String event_UriS = filteredList.get(s).get(URI);
                            String sub_EventCodeS = filteredList.get(s).get(SUB_EVENT_CODE);
                            if (isEventIdExist(event_IdS))
                                continue;
                            if (event_TypeS.equalsIgnoreCase("1")) {
                                if (event_Code.equalsIgnoreCase(event_CodeS)) {
                                    if (event_Source.equalsIgnoreCase(event_SourceS)) {
                                        if (event_RelatedNo.equalsIgnoreCase(event_RelatedNoS)) {
                                            if (sub_EventCode.equalsIgnoreCase(sub_EventCodeS)) {
                                                // The on record's type, code, source, related number
                                                // and sub code go under internal keys, so the off
                                                // record's own values stay in the main keys; they
                                                // are equal anyway after the checks above.
                                                onEventId.put("internaleventtype", event_TypeS);
                                                onEventId.put("internaleventcode", event_CodeS);
                                                onEventId.put("internaleventsource", event_SourceS);
                                                onEventId.put("internalRelatedNo", event_RelatedNoS);
                                                onEventId.put(ON_TIME_STAMP, event_TimeStampS);
                                                onEventId.put(IS_GROUPED, "1");
                                                onEventId.put(APPEARED_URI, event_UriS);
                                                onEventId.put(ON_EVENT_ID, event_IdS);
                                                onEventId.put("internalSubEventCode", sub_EventCodeS);
                                                alaramGroupedList.add(onEventId);
                                                flag = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (!flag) {
                            alaramGroupedList.add(onEventId);
                        }
                    }

                    // The warning pass sits inside the alarm loop and runs for every position m
                    // that is not already in an alarm row. It walks the whole list each time, and
                    // isWarningEventIdExist skips records already placed, so each record lands in
                    // at most one warning row.
                    for (int s = 0; s < filteredList.size(); s++) {
                        String event_IdS = filteredList.get(s).get(EVENT_ID);
                        String event_TypeS = filteredList.get(s).get(EVENT_TYPE);
                        String event_CodeS = filteredList.get(s).get(EVENT_CODE);
                        String event_SourceS = filteredList.get(s).get(SOURCE);
                        String event_RelatedNoS = filteredList.get(s).get(RELATED_NO);
                        String event_TimeStampS = filteredList.get(s).get(TIME_STAMP);
                        String event_UriS = filteredList.get(s).get(URI);
                        String sub_EventCodeS = filteredList.get(s).get(SUB_EVENT_CODE);


                        HashMap<String, String> onWarningEventId = new HashMap<>();

                        if (!(isWarningEventIdExist(event_IdS))) {
                            // Type 3 is a warning on event and type 4 a warning off event, handled
                            // like types 1 and 2.
                            if (event_TypeS.equalsIgnoreCase("3")) {
                                onWarningEventId.put(ON_EVENT_ID, event_IdS);
                                onWarningEventId.put(EVENT_CODE, event_CodeS);
                                onWarningEventId.put(SOURCE, event_SourceS);
                                onWarningEventId.put(ON_TIME_STAMP, event_TimeStampS);
                                onWarningEventId.put(IS_GROUPED, "1");
                                onWarningEventId.put(RELATED_NO, event_RelatedNoS);
                                onWarningEventId.put(APPEARED_URI, event_UriS);
                                Log.e(APPEARED_URI, event_UriS);
                                onWarningEventId.put(SUB_EVENT_CODE, sub_EventCodeS);
                                warningGroupedList.add(onWarningEventId);

                            } else if (event_TypeS.equalsIgnoreCase("4")) {
                                onWarningEventId.put(OFF_EVENT_ID, event_IdS);
                                onWarningEventId.put(EVENT_CODE, event_CodeS);
                                onWarningEventId.put(SOURCE, event_SourceS);
                                onWarningEventId.put(RELATED_NO, event_RelatedNoS);
                                onWarningEventId.put(OFF_TIME_STAMP, event_TimeStampS);
                                onWarningEventId.put(IS_GROUPED, "0");
                                onWarningEventId.put(DISAPPEARED_URI, event_UriS);
                                onWarningEventId.put(SUB_EVENT_CODE, sub_EventCodeS);
                                Log.e(DISAPPEARED_URI, event_UriS);

                                boolean flag = false;
                                // The search for the on event starts at position m of the outer
                                // alarm loop, not at s, and requires the same code, source,
                                // related number and sub code.
                                for (int t = m; t < filteredList.size(); t++) {
                                    String event_IdT = filteredList.get(t).get(EVENT_ID);
                                    String event_TypeT = filteredList.get(t).get(EVENT_TYPE);
                                    String event_CodeT = filteredList.get(t).get(EVENT_CODE);
                                    String event_SourceT = filteredList.get(t).get(SOURCE);
                                    String event_RelatedNoT = filteredList.get(t).get(RELATED_NO);
                                    String event_TimeStampT = filteredList.get(t).get(TIME_STAMP);
                                    String event_UriT = filteredList.get(t).get(URI);
                                    String sub_EventCodeT = filteredList.get(t).get(SUB_EVENT_CODE);
                                    if (isWarningEventIdExist(event_IdT))
                                        continue;
                                    if (event_TypeT.equalsIgnoreCase("3") && event_CodeS.equalsIgnoreCase(event_CodeT) && event_SourceS.equalsIgnoreCase(event_SourceT) && event_RelatedNoS.equalsIgnoreCase(event_RelatedNoT)) {
                                        if (sub_EventCodeS.equalsIgnoreCase(sub_EventCodeT)) {
                                            // Unlike the alarm case, the on record's time, id, URI
                                            // and sub code are written straight into the row's
                                            // main keys.
                                            onWarningEventId.put(ON_TIME_STAMP, event_TimeStampT);
                                            onWarningEventId.put(IS_GROUPED, "1");
                                            onWarningEventId.put(ON_EVENT_ID, event_IdT);
                                            onWarningEventId.put(APPEARED_URI, event_UriT);
                                            onWarningEventId.put(SUB_EVENT_CODE, sub_EventCodeT);
                                            warningGroupedList.add(onWarningEventId);
                                            flag = true;
                                            break;
                                        }
                                    }
                                }
                                if (!flag) {
                                    warningGroupedList.add(onWarningEventId);
                                }
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            Log.e("AlarmLogLCLCD", e.toString());
        }
    }

    /**
     * Linear search of the alarm rows for the id as either half of a row. A missing key counts as
     * an empty string, and any exception is logged and reported as not found.
     */
    private boolean isEventIdExist(String eventId) {
        try {
            for (HashMap<String, String> map : alaramGroupedList) {
                String onEventId = map.containsKey(ON_EVENT_ID) ? map.get(ON_EVENT_ID) : "";
                String OffEventId = map.containsKey(OFF_EVENT_ID) ? map.get(OFF_EVENT_ID) : "";
                if (eventId.equalsIgnoreCase(onEventId) || eventId.equalsIgnoreCase(OffEventId)) {
                    return true;
                }
            }

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }

        return false;
    }

    /**
     * Same search as isEventIdExist, over the warning rows.
     */
    private boolean isWarningEventIdExist(String eventId) {
        try {
            for (HashMap<String, String> map : warningGroupedList) {
                String onEventId = map.containsKey(ON_EVENT_ID) ? map.get(ON_EVENT_ID) : "";
                String OffEventId = map.containsKey(OFF_EVENT_ID) ? map.get(OFF_EVENT_ID) : "";
                if (eventId.equalsIgnoreCase(onEventId) || eventId.equalsIgnoreCase(OffEventId)) {
                    return true;
                }
            }

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }

        return false;
    }

    /**
     * Hides the view for -1. Otherwise it shows the formatted time, prefixed with the given string
     * resource and ": " when showTitle is set, or the general undefined text when no time text was
     * produced.
     */
    private void updateTimeFieldClass10(int code, TextView timeTextView, int resourseClass10Id, boolean showTitle) {

        if (code != -1) {
            timeTextView.setVisibility(View.VISIBLE);

            final String time = calculateLCLCDAlarmTimeTextClass10(gc, timeTextView.getContext(), code);
            if (!"".equals(time)) {
                if (showTitle) {
                    setFormattedText(timeTextView, timeTextView.getContext().getResources().getString(resourseClass10Id) + ": " + time);
                } else {
                    setFormattedText(timeTextView, time);
                }
            } else {
                timeTextView.setText(R.string.general_number_undefined);
            }
        } else {
            timeTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Turns a record time in seconds into display text. When GEP40_ACTUAL_DATETIME holds a
     * non-empty class 10 object, the time is taken as UTC Unix seconds. Otherwise, if
     * LCLCD_UNIX_RTC is present and non-zero, the time is rebased onto the phone clock as now
     * minus the record's age: RTC 5000 and record 4400 give now minus 600 seconds.
     */
    public static String calculateLCLCDAlarmTimeTextClass10(GuiContext gc, Context context, int alarmTime) {
        final LdmValues settings = gc.getCurrentMeasurements();
        boolean isAlarmTimeActualTime = false;

        LdmValue ldmValue = gc.getCurrentMeasurements().getValue(LdmUris.GEP40_ACTUAL_DATETIME);
        if (ldmValue instanceof GeniClass10ValueType) {
            GeniClass10ValueType alarmTimeClass10 = (GeniClass10ValueType) ldmValue;
            isAlarmTimeActualTime = alarmTimeClass10.getDataObject() != null && alarmTimeClass10.getDataObject().getObjectLength() > 0;
        }
        if (!isAlarmTimeActualTime) {
            LdmMeasure currTime = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_UNIX_RTC);
            if ((currTime != null) && ((int) currTime.getScaledValue() != 0)) {
                // Phone time in seconds is a double here and the result is cast to int; without a
                // usable RTC value the record time is used unchanged.
                int powerOnTime = (int) ((System.currentTimeMillis() / 1000.0) - (currTime.getScaledValue() - alarmTime));
                alarmTime = powerOnTime;
            }
        }
		// Returns empty text when the ShowAlarmTimeStamp menu item is mapped and not true, and
		// also for -1; callers treat empty text as no time.
		if (!LdmUtils.isTrueOrNotMapped(settings, LdmUris.MENUITEM_ShowAlarmTimeStamp)){
			return "";
        }

        if (alarmTime == -1) {
            return "";
        } else {
            try {
                // The value is formatted to minute precision and then parsed back with a
                // default-zone formatter. This drops the seconds, and for a UTC stamp the
                // resulting Date carries the UTC wall-clock reading in the local zone.
                final String timeString = convertUnixTimeToDateString(alarmTime, isAlarmTimeActualTime);
                final Date date = convertStringToDate(timeString);
                return getTimeString(gc, date);

            } catch (NoDataAvailableException e) {
                return "";
            }
        }
    }

    /**
     * Formats seconds since the epoch, in UTC when the clock setting is valid and in the default
     * zone otherwise. A value of 0 formats the current phone time instead, and the multiply by
     * 1000L is done in long so large second counts do not overflow int.
     */
    private static String convertUnixTimeToDateString(int time, boolean hasValidClockSetting) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd yyyy-HH.mm");
        if(hasValidClockSetting){
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        String date = "";
        if (time != 0) {
            date = simpleDateFormat.format(time * 1000L);
        } else {
            date = simpleDateFormat.format(System.currentTimeMillis());
        }
        return date;
    }

    /**
     * Parses the text from convertUnixTimeToDateString with the same pattern; on failure it logs
     * and returns null, which getTimeString turns into empty text.
     */
    private static Date convertStringToDate(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy-HH.mm");
        Date date = null;
        try {
            date = sdf.parse(time); // parse date string
        } catch (Exception e) {
            Log.e("Exception","Exception");
        }
        return date;
    }

    public static String getTimeString(GuiContext gc, Date date) {
        if (date == null) return "";
        return formatDateAsString(gc, date);
    }

    /**
     * Follows the system 12/24 hour setting: exactly "12" gives a 12-hour time with an AM/PM
     * marker, and anything else, including an unset value, gives a 24-hour time. The result is the
     * day, full month and year, then " at " and the time, or empty text on any exception.
     */
    public static String formatDateAsString(GuiContext gc, Date date) {
        String msg = "";
        try {

            String is24hrs = Settings.System.getString(gc.getContentResolver(), Settings.System.TIME_12_24);
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM, yyyy");
            SimpleDateFormat sdf2;

            if ("12".equals(is24hrs)) {
                sdf2 = new SimpleDateFormat("hh:mm a");

            } else {
                sdf2 = new SimpleDateFormat("HH:mm");
            }

            msg = sdf.format(date) + " at " + sdf2.format(date);
        } catch (Exception e) {
            Log.e("GuiWidget", "formatDateAsString " + e.getMessage());
            msg = "";
        }
        return msg;
    }

    /**
     * status is the event code key and code the sub code returned by faultStatusExtended; both are
     * parsed as integers for the expanded message. The title is cleared first so a recycled row
     * does not keep an old description.
     */
    private void withSubCode(String status, String code, AlarmLoglistAdapter.LogViewHolder logViewHolder) {
        if (!TextUtils.isEmpty(status)) {
            logViewHolder.codeNumberView.setText(status);
            setFormattedText(logViewHolder.codeNumberView, status + "");
        }
        String desc = getExpandedMsg(R10kHomeScreen.getInstance(), Integer.parseInt(status), Integer.parseInt(code), type == Type.ALARM_CODE, isMixit);
        logViewHolder.alarmTitleStatus.setText("");
        if (!TextUtils.isEmpty(desc))
            setFormattedText(logViewHolder.alarmTitleStatus, desc);
    }

    /**
     * Shows the plain code; a description is looked up only for GEP40 products, so other units
     * show the code with an empty title.
     */
    private void withoutSubCode(String code, AlarmLoglistAdapter.LogViewHolder logViewHolder) {
        if (!TextUtils.isEmpty(code)) {
            logViewHolder.codeNumberView.setText(code);
            setFormattedText(logViewHolder.codeNumberView, code + "");
        }
        logViewHolder.alarmTitleStatus.setText("");
        if (!TextUtils.isEmpty(code) && LdmUtils.isGEP40Product(gc.getCurrentMeasurements())) {
            String desc = getAlarmCodeTextForCode(gc.getCurrentMeasurements(), R10kHomeScreen.getInstance(), Integer.parseInt(code), type == Type.ALARM_CODE,false);
            if (!TextUtils.isEmpty(desc)) {
                setFormattedText(logViewHolder.alarmTitleStatus, desc);
            }
        }
    }

    public enum Type {
        WARNING_CODE,
        ALARM_CODE
    }

    /**
     * Looks up the event code among the keys of the "Alarm" object of the extended code table, for
     * warnings as well. It returns "code,subcode" when that key's array holds the sub code as
     * text; otherwise, or when the JSON cannot be read, it returns the event code alone, which has
     * no comma.
     */
    private String faultStatusExtended(Context context, String eventCode, String sub_eventCode) {
        try {

            final JSONObject jsonObject = Utils.getInstance().getExtendedAlarmWarningCode(context).getJSONObject("Alarm");
            for (int i = 0; i < jsonObject.length(); i++) {
                if (jsonObject.names().get(i).toString().equals(eventCode)) {
                    String strName;
                    String subCode;
                    JSONArray jsonArray = jsonObject.getJSONArray(jsonObject.names().get(i).toString());
                    strName = jsonObject.names().get(i).toString();
                    for (int j = 0; j < jsonArray.length(); j++) {
                        if (jsonArray.get(j).toString().equals(sub_eventCode)) {
                            subCode = sub_eventCode;
                            return strName + "," + subCode;
                        }
                    }
                }
            }
            return eventCode;
        } catch (JSONException e) {
            return eventCode;
        }
    }
}
