/*
 * Shows the current alarm or warning code of the connected product as one list row. For several
 * product families it also turns a 40-slot event log into paired appeared and disappeared records
 * for reports. The constructor fixes the row type from its hint. showInListView builds the views,
 * wires the drill-down click and, for those families, fills the slot URI list and runs
 * setAlarmWarningCell, which decodes each slot and hands the first count entries to addAlarmData
 * for ordering and pairing. valueNotificationAsListItem repaints icon, code, text, time and pump
 * number on each measurement update, and addValuesToReport reads those views back to build a
 * ReportAlarm.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.report.R10kReportV2;
import com.obnefen.r10k.report.Report;
import com.obnefen.r10k.report.ReportAlarm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;

public class AlarmCodeMeasureWidget extends GuiWidget {

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	/**
	 * Set only through addParam("pump"); while it is null the pump number line stays hidden.
	 */
	private LdmUri pumpUri;

	private TextView alarmTitleStatus;
	private TextView alarmCode;
	private TextView alarmText;
	private TextView timeView;
	private TextView pumpText;
	private ImageView icon;
	/**
	 * URI of /lclcd/event_log_info, created by setAlarmWarningCell; its UINT16 at offset 0 is the
	 * newest event id and its UINT16 at offset 2 is the count of filled slots.
	 */
	private LdmUri number_of_io_currently_available;
	/**
	 * Event id of the newest log slot; addAlarmData uses it to find where the ring buffer wraps.
	 */
	private int latestEventId;
	/**
	 * Every decoded log slot in slot order, with keys eventId, eventCode, eventType, source,
	 * relatedNo, timeStamp, uri and subEventCode, all held as decimal strings.
	 */
	private final ArrayList<HashMap<String, String>> listOfMapOfList = new ArrayList<>();
	/**
	 * The same entries as listOfMapOfList, reordered newest first by addAlarmData.
	 */
	private final ArrayList<HashMap<String, String>> filteredList = new ArrayList<>();

	private final boolean isMixit;

	private LdmUri codeUri;

	/**
	 * Alarm and warning records built from filteredList: on side only, off side only, or an off
	 * entry merged with its matching on entry. As LinkedHashSets of HashMaps they keep insertion
	 * order and drop a map equal in content to one already present.
	 */
	private final LinkedHashSet<HashMap<String,String>> alaramGroupedList = new LinkedHashSet<>();
	private final LinkedHashSet<HashMap<String,String>> warningGroupedList = new LinkedHashSet<>();

	/**
	 * Event log slot paths /lclcd/event_log_1 to /lclcd/event_log_40; empty until showInListView
	 * runs its product branch.
	 */
	private final List<String> logUri = new ArrayList<>();

	private final String TAG = "AlarmCodeMeasureWidget";

	private final Type type;
	/**
	 * Any hint containing "alarm" makes an alarm row; every other hint, an empty one included,
	 * makes a warning row. A null hint throws.
	 */
	public AlarmCodeMeasureWidget(GuiContext gc, String name, int id, String hint) {
		super(gc, name, id);
		isMixit = LdmUtils.isMixit(this.gc.getCurrentMeasurements());
		if( hint.contains("alarm")) {
			type = Type.ALARM_CODE;
		} else {
			type = Type.WARNING_CODE;
		}
	}

	@Override
	public void showInListView(ViewGroup root) {
		FrameLayout helpListLayout = new FrameLayout(root.getContext());

		inflateViewGroup(R.layout.alarmcodemeasurewidget, helpListLayout);

		icon = helpListLayout.findViewById(R.id.alarm_warning_as_list_icon);
		alarmCode = helpListLayout.findViewById(R.id.alarmlogentry_as_list_codenumber);
		alarmTitleStatus = helpListLayout.findViewById(R.id.alarm_title_status);

		alarmText = helpListLayout.findViewById(R.id.alarmlogentry_logtext);
		pumpText = helpListLayout.findViewById(R.id.alarmlogentry_pumpno);
		timeView = helpListLayout.findViewById(R.id.alarmlogentry_logtime);

		// Starts with the inactive warning icon until the first measurement update picks the right
		// icon.
		this.icon.setImageResource(R.drawable.alarmlog_warning_inactive);
		setFormattedText(alarmTitleStatus, getTopTitle(this.alarmTitleStatus.getContext()));
		enterWidgetActionLayout(helpListLayout);

		root.addView(helpListLayout);
		this.helpListLayout = helpListLayout;
		// Only these families read the event log. The tag holds an English key that
		// addValuesToReport maps back to a string resource for reports outside the GB locale.
		if(LdmUtils.isLCLCDSeries(gc.getCurrentMeasurements()) || LdmUtils.isXConnect(gc.getCurrentMeasurements())|| isMixit || LdmUtils.isScala1(gc.getCurrentMeasurements())){
			if(type.equals(Type.ALARM_CODE)) {
				alarmTitleStatus.setTag("Alarm code");
			}else{
				alarmTitleStatus.setTag("Warning code");
				}
			logUri.clear();
			for (int i = 1; i <= 40; i++) {
				String logCounter = "/lclcd/event_log_";
				logCounter = logCounter + i;
				logUri.add(logCounter);
			}
			setAlarmWarningCell();
		}
		TrackerUtils.getTrackerInstance().trackPage("alarmsAndWarningsShown");
	}

	/**
	 * Clears all four collections first, so repeated calls from showInListView and
	 * addValuesToReport do not stack old entries. Each slot is read as a packed record: UINT16 id
	 * at offset 0, UINT16 code at 2, UINT8 source at 4, UINT8 related number at 5, UINT8 class at
	 * 6, UINT32 time at 7 and UINT16 sub code at 11.
	 */
	private void setAlarmWarningCell() {
		listOfMapOfList.clear();
		filteredList.clear();
		alaramGroupedList.clear();
		warningGroupedList.clear();
		number_of_io_currently_available = new LdmUriImpl("/lclcd/event_log_info");

		latestEventId = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(), number_of_io_currently_available, 0, 0);

		int no_of_io = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(), number_of_io_currently_available, 2, 0);
		for (int i = 0 ; i < logUri.size(); i++) {
			LdmUri logURI = new LdmUriImpl(logUri.get(i));

			int data_id = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(), logURI, 0, 0);
			int code = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(), logURI, 2, 0);
			int data_type = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), logURI, 4, 0);
			int related_no = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), logURI, 5, 0);
			int class_no = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), logURI, 6, 0);
			int timestamp = LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(), logURI, 7, 0);
			int sub_code = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(), logURI, 11, 0);

			HashMap<String,String> alarmLog = new HashMap<String, String>();
			alarmLog.put("eventId",""+data_id);
			alarmLog.put("eventCode",""+code);
			alarmLog.put("eventType",""+class_no);
			alarmLog.put("source", ""+data_type);
			alarmLog.put("relatedNo",""+related_no);
			alarmLog.put("timeStamp",""+timestamp);
			alarmLog.put("uri",""+logUri.get(i));
			alarmLog.put("subEventCode",""+sub_code);

			listOfMapOfList.add(alarmLog);
			// addAlarmData runs once, right after slot no_of_io is stored, so it sees only the
			// first count entries; later slots still go into listOfMapOfList but are not grouped.
			// A count of 0 or above 40 means no grouping happens and both grouped sets stay empty.
			if(no_of_io == i+1){
				addAlarmData();
			}
		}
	}

	/**
	 * Treats the slots as a ring buffer. Example with entries e0..e4 and the latest id in e2: the
	 * first loop gives [e0,e1,e2], the second puts e4 and then e3 in front, giving
	 * [e3,e4,e0,e1,e2], and the reverse yields [e2,e1,e0,e4,e3], newest first. If no id matches,
	 * the result is e4..e0.
	 */
	private void addAlarmData(){
		try {
			for (int i = 0; i < listOfMapOfList.size(); i++) {
				// A latest id found in more than one slot adds the leading entries once per match.
				if (Objects.requireNonNull(listOfMapOfList.get(i).get("eventId")).equalsIgnoreCase(String.valueOf(latestEventId))) {
					for (int j = 0; j <= i; j++)
						filteredList.add(listOfMapOfList.get(j));
				}
			}

			int size = filteredList.size();
			for (int i = listOfMapOfList.size() - 1; i >= size; i--) {
				filteredList.add(0,listOfMapOfList.get(i));
			}
			Collections.reverse(filteredList);

			// Class 1 entries open an alarm record under onEventId and class 2 entries close one
			// under offEventId; classes 3 and 4 do the same for warnings in the inner pass.
			for (int i = 0; i < filteredList.size(); i++) {
				String eventIdVal = filteredList.get(i).get("eventId");
				String eventTypeVal = filteredList.get(i).get("eventType");
				String eventCodeVal = filteredList.get(i).get("eventCode");
				String sourceVal = filteredList.get(i).get("source");
				String relatedNoVal = filteredList.get(i).get("relatedNo");
				String timeStampVal = filteredList.get(i).get("timeStamp");
				String uri = filteredList.get(i).get("uri");
				String subCodeVal = filteredList.get(i).get("subEventCode");
				HashMap<String, String> alarmHash = new HashMap<>();

				// Skips entries already used in an alarm record, so an on entry that was paired
				// earlier with a newer off entry is not listed again on its own.
				if (!isEventIdExist(eventIdVal)){
					if(Objects.requireNonNull(eventTypeVal).equalsIgnoreCase("1")){
						alarmHash.put("onEventId",eventIdVal);
						alarmHash.put("eventCode",eventCodeVal);
						alarmHash.put("source",sourceVal);
						alarmHash.put("onTimeStamp",timeStampVal);
						alarmHash.put("isGrouped","1");
						alarmHash.put("relatedno",relatedNoVal);
						alarmHash.put("appeareduri",uri);
						alarmHash.put("eventtype",eventTypeVal);
						alarmHash.put("subEventCode",subCodeVal);
						alaramGroupedList.add(alarmHash);
					}
					else if(eventTypeVal.equalsIgnoreCase("2")){
						alarmHash.put("offEventId", eventIdVal);
						alarmHash.put("eventCode", eventCodeVal);
						alarmHash.put("source", sourceVal);
						alarmHash.put("relatedno", relatedNoVal);
						alarmHash.put("offTimeStamp", timeStampVal);
						alarmHash.put("disappeareduri", uri);
						alarmHash.put("eventtype", eventTypeVal);
						alarmHash.put("isGrouped", "0");
						alarmHash.put("subEventCode", subCodeVal);
						boolean res = false;
						for (int j = i; j < filteredList.size(); j++) {
							String eventIdInternal = filteredList.get(j).get("eventId");
							String eventTypeInternal = filteredList.get(j).get("eventType");
							String eventCodeInternal = filteredList.get(j).get("eventCode");
							String sourceInternal = filteredList.get(j).get("source");
							String relatedNoInternal = filteredList.get(j).get("relatedNo");
							String timeStampInternal = filteredList.get(j).get("timeStamp");
							String uriInternal = filteredList.get(j).get("uri");
							String subCodeInternal = filteredList.get(j).get("subEventCode");

							if (!isEventIdExist(eventIdInternal)) {
								if (Objects.requireNonNull(eventTypeInternal).equalsIgnoreCase("1") && Objects.requireNonNull(eventCodeVal).equalsIgnoreCase(eventCodeInternal) && Objects.requireNonNull(sourceVal).equalsIgnoreCase(sourceInternal) && Objects.requireNonNull(relatedNoVal).equalsIgnoreCase(relatedNoInternal) && Objects.requireNonNull(subCodeVal).equalsIgnoreCase(subCodeInternal)) {
									alarmHash.put("internaleventtype", eventTypeInternal);
									alarmHash.put("internaleventcode", eventCodeInternal);
									alarmHash.put("internaleventsource", sourceInternal);
									alarmHash.put("internalRelatedNo", relatedNoInternal);
									alarmHash.put("onTimeStamp", timeStampInternal);
									alarmHash.put("isGrouped", "1");
									alarmHash.put("appeareduri", uriInternal);
									alarmHash.put("onEventId", eventIdInternal);
									alarmHash.put("internalSubEventCode", subCodeInternal);
									alaramGroupedList.add(alarmHash);
									res = true;
									break;
								}
							}
						}
						// No matching on entry is left in the buffer, so the record keeps only its
						// off side.
						if (!res) {
							alaramGroupedList.add(alarmHash);
						}
					}

					// This warning pass runs inside the alarm branch's unused-id check, once for
					// each such outer entry and over the whole list each time;
					// isWarningEventIdExist makes the repeated passes add nothing new.
					for (int j = 0; j < filteredList.size(); j++) {
						String eventIdValw = filteredList.get(j).get("eventId");
						String eventTypeValw = filteredList.get(j).get("eventType");
						String eventCodeValw = filteredList.get(j).get("eventCode");
						String sourceValw = filteredList.get(j).get("source");
						String relatedNoValw = filteredList.get(j).get("relatedNo");
						String timeStampValw = filteredList.get(j).get("timeStamp");
						String uriw = filteredList.get(j).get("uri");
						String subCodeValw = filteredList.get(j).get("subEventCode");
						HashMap<String, String> warningHash = new HashMap<>();

						if (!isWarningEventIdExist(eventIdValw)) {
							if (Objects.requireNonNull(eventTypeValw).equalsIgnoreCase("3")) {
								warningHash.put("onEventId", eventIdValw);
								warningHash.put("eventCode", eventCodeValw);
								warningHash.put("source", sourceValw);
								warningHash.put("onTimeStamp", timeStampValw);
								warningHash.put("isGrouped", "1");
								warningHash.put("relatedno", relatedNoValw);
								warningHash.put("appeareduri", uriw);
								warningHash.put("subEventCode", subCodeValw);
								warningGroupedList.add(warningHash);

							} else if (eventTypeValw.equalsIgnoreCase("4")) {
								boolean flag = false;
								warningHash.put("offEventId", eventIdValw);
								warningHash.put("eventCode", eventCodeValw);
								warningHash.put("source", sourceValw);
								warningHash.put("relatedno", relatedNoValw);
								warningHash.put("offTimeStamp", timeStampValw);
								warningHash.put("isGrouped", "0");
								warningHash.put("disappeareduri", uriw);
								warningHash.put("subEventCode", subCodeValw);
								for (int k = i; k < filteredList.size(); k++) {
									String eventIdInternal = filteredList.get(k).get("eventId");
									String eventTypeInternal = filteredList.get(k).get("eventType");
									String eventCodeInternal = filteredList.get(k).get("eventCode");
									String sourceInternal = filteredList.get(k).get("source");
									String relatedNoInternal = filteredList.get(k).get("relatedNo");
									String timeStampInternal = filteredList.get(k).get("timeStamp");
									String uriInternal = filteredList.get(k).get("uri");
									String subCodeInternal = filteredList.get(k).get("subEventCode");
									if (!isWarningEventIdExist(eventIdInternal)) {

										if (Objects.requireNonNull(eventTypeInternal).equalsIgnoreCase("3") && Objects.requireNonNull(eventCodeValw).equalsIgnoreCase(eventCodeInternal) && Objects.requireNonNull(sourceValw).equalsIgnoreCase(sourceInternal) && Objects.requireNonNull(relatedNoValw).equalsIgnoreCase(relatedNoInternal) && Objects.requireNonNull(subCodeValw).equalsIgnoreCase(subCodeInternal)) {
											warningHash.put("onTimeStamp", timeStampInternal);
											warningHash.put("isGrouped", "1");
											warningHash.put("onEventId", eventIdInternal);
											warningHash.put("appeareduri", uriInternal);
											warningHash.put("subEventCode", subCodeInternal);
											warningGroupedList.add(warningHash);
											flag = true;
											break;
										}
									}
								}
								if (!flag) {
									warningGroupedList.add(warningHash);
								}
							}

						}

					}
				}
			}

		}catch (Exception e){
			Log.e(TAG,e.toString());
		}
	}

	/**
	 * Compares the id against both the on and off id of every alarm record. A missing key compares
	 * as an empty string, which no decimal id equals.
	 */
	private boolean isEventIdExist(String eventid){
		try {
			for (HashMap<String, String> map : alaramGroupedList) {
				String onEventId = "";
				if(map.containsKey("onEventId")) {
					onEventId = map.get("onEventId");
				}
				String offEventId = "";
				if(map.containsKey("offEventId")) {
					offEventId = map.get("offEventId");
				}
				if(eventid.equalsIgnoreCase(onEventId)||eventid.equalsIgnoreCase(offEventId)){
					return true;
				}
			}
		}catch (Exception e){
			android.util.Log.e("Error", Objects.requireNonNull(e.getMessage()));
		}
		return false;
	}

	/**
	 * Same check as isEventIdExist, run against the warning records.
	 */
	private boolean isWarningEventIdExist(String eventid){
		try {
			for (HashMap<String, String> list : warningGroupedList) {
				String onEventId = "";
				if(list.containsKey("onEventId")) {
					onEventId = list.get("onEventId");
				}
				String offEventId = "";
				if(list.containsKey("offEventId")) {
					offEventId = list.get("offEventId");
				}
				if(eventid.equalsIgnoreCase(onEventId)||eventid.equalsIgnoreCase(offEventId)){
					return true;
				}
			}
		}catch (Exception e){
			android.util.Log.e("Error", Objects.requireNonNull(e.getMessage()));
		}
		return false;
	}

	/**
	 * The listed product families always get the drill-down; other products get it only when
	 * isEnterWidget allows.
	 */
	private void enterWidgetActionLayout(FrameLayout helpTable)  {
		if (LdmUtils.isLCLCDSeries(gc.getCurrentMeasurements()) || LdmUtils.isXConnect(gc.getCurrentMeasurements()) || LdmUtils.isMixit(gc.getCurrentMeasurements()) || LdmUtils.isScala1(gc.getCurrentMeasurements())) {
			setEnterWidgetAction(helpTable);
		} else if (isEnterWidget()) {
			setEnterWidgetAction(helpTable);
		}
	}

	private void setEnterWidgetAction(FrameLayout helpTable) {
		 helpTable.findViewById(R.id.alarm_drilldown).setVisibility(View.VISIBLE);
		 helpTable.setContentDescription("listitem/"+name);
		 // The tracking event is chosen by the widget name, not by type: any name other than
		 // "Alarm code" counts as a warning click. This product check also covers SP controllers
		 // and uses isLCLCD rather than the series check.
		 helpTable.setOnClickListener(v -> {
			 TrackerUtils.getTrackerInstance().trackEvent("listItemClicked");
			 if(name.equals("Alarm code")) {
				 TrackerUtils.getTrackerInstance().trackEvent("alarmCodeClicked");
			 }
			 else{
				 TrackerUtils.getTrackerInstance().trackEvent("warningCodeClicked");
			 }
			 if (LdmUtils.isLCLCD(gc.getCurrentMeasurements()) || LdmUtils.isSPController(gc.getCurrentMeasurements()) || LdmUtils.isXConnect(gc.getCurrentMeasurements()) || LdmUtils.isMixit(gc.getCurrentMeasurements()) || LdmUtils.isScala1(gc.getCurrentMeasurements())) {
				 AlarmLCLCDLogEntryWidget alarmEntrywidget = new AlarmLCLCDLogEntryWidget(gc,name,1);
				 gc.enterGuiWidget(alarmEntrywidget);

			 } else {
				 enterWidget();
			 }
		 });
	}

	private enum Type {
		WARNING_CODE, ALARM_CODE, OK
	}

	@Override
	public void addUrisForRootWidget(LdmValueGroup group) {
		super.addUrisForRootWidget(group);
		group.addChild(codeUri);
		group.addChild(pumpUri);
		group.addChild(LdmUris.MAGNA1_CONTROLMODE);
		group.addChild(LdmUris.MAGNA1_DI);
		group.addChild(number_of_io_currently_available);
		for (int i = 0; i < logUri.size(); i++) {
			group.addChild(new LdmUriImpl(logUri.get(i)));
		}
	}

	@Override
	public void addUrisForListView(LdmValueGroup group) {
		super.addUrisForListView(group);
		group.addChild(codeUri);
		group.addChild(pumpUri);
		group.addChild(LdmUris.MAGNA1_CONTROLMODE);
		group.addChild(LdmUris.MAGNA1_DI);
		group.addChild(number_of_io_currently_available);
		for (int i = 0; i < logUri.size(); i++) {
			group.addChild(new LdmUriImpl(logUri.get(i)));
		}
	}

	@Override
	public void valueNotificationAsListItem(LdmValues measurements) {
		try {
			LdmMeasure code = measurements.getMeasure(codeUri);
			android.util.Log.e("Alarm","valueNotificationAsListItem code "+code+" codeUri "+codeUri);
			LdmMeasure pump = measurements.getMeasure(pumpUri);
			if ((code != null && code.getScaledValue() != 0.0) && !(code.getScaledValue() >= 255)) {
					gc.runOnUiThread(() -> {
						if (type == Type.ALARM_CODE) {
							icon.setImageResource(R.drawable.alarmlog_alarm_active);
						} else {
							icon.setImageResource(R.drawable.alarmlog_warning_active);
						}
					});

				alarmText.setVisibility(View.VISIBLE);
				// Products other than Mixit and the LCLCD series show the plain code text; the
				// others first look for an extended sub code.
				if(!isMixit && !LdmUtils.isLCLCDSeries(gc.getCurrentMeasurements())) {
					withOutSubCode(measurements, code);
				}else {
					String alarmCodeStr = String.valueOf((int) code.getScaledValue());
					if (type == Type.ALARM_CODE) {
						LdmMeasure mixAlarmCodeMeasure = measurements.getMeasure(LdmUris.MIXIT_GEP40_ALARM_SUB_CODE);
						String alarmSubCodeStr = "0";
						if (mixAlarmCodeMeasure != null) {
							alarmSubCodeStr = String.valueOf((int) mixAlarmCodeMeasure.getScaledValue());
						}
						// Example: code 12 with sub code 3 returns "12,3" when the extended table
						// lists 3 under 12, and the sub code text is shown. Otherwise "12" comes
						// back without a comma and the plain code text is used.
						String faultStatus = faultStatusExtended(gc.getContext(), alarmCodeStr, alarmSubCodeStr);

						if (faultStatus.contains(",")) {
							String[] faultable = faultStatus.split(",");
							withSubCode(code, faultable[0], faultable[1]);
						} else {
							withOutSubCode(measurements, code);
						}
					} else if (type == Type.WARNING_CODE) {
						LdmMeasure mixAlarmCodeMeasure = measurements.getMeasure(LdmUris.MIXIT_GEP40_WARNING_SUB_CODE);
						String alarmSubCodeStr = "0";
						if (mixAlarmCodeMeasure != null) {
							alarmSubCodeStr = String.valueOf((int) mixAlarmCodeMeasure.getScaledValue());
						}
						String faultStatus = faultStatusExtended(gc.getContext(), alarmCodeStr, alarmSubCodeStr);

						if (faultStatus.contains(",")) {
							String[] faultable = faultStatus.split(",");
							withSubCode(code, faultable[0], faultable[1]);
						} else {
							withOutSubCode(measurements, code);
						}
					}
				}

				String timeString = "";

				if(type == Type.ALARM_CODE) {
					// The time text comes from the first alarm or warning log time, measured
					// against the power-on counter; an empty result hides the time view.
					timeString = LdmUtils.calculateAlarmTimeText(gc, timeView.getContext(), LdmUris.ALARM_LOG1_TIME, LdmUris.POWERONTIMECOUNTER);
				} else {
					timeString = LdmUtils.calculateAlarmTimeText(gc, timeView.getContext(), LdmUris.WARNING_LOG1_TIME, LdmUris.POWERONTIMECOUNTER);
				}
				if(!"".equals(timeString)) {
					timeView.setVisibility(View.VISIBLE);
					setFormattedText(timeView, timeString);

				} else {
					timeView.setVisibility(View.GONE);
				}

				// The pump number is shown only when a pump URI was configured and its measure is
				// present and nonzero.
				if ((pumpUri != null) && (pump != null)) {
					if(pump.getScaledValue() != 0.0) {
						pumpText.setVisibility(View.VISIBLE);
						setFormattedText(pumpText, formatString(pumpText.getContext(), R.string.alarm_log_pumpno, (int) pump.getScaledValue()));
					} else {
						pumpText.setVisibility(View.GONE);
					}
				} else {
					pumpText.setVisibility(View.GONE);
				}
			} else {
				gc.runOnUiThread(() -> {
					if (type == Type.ALARM_CODE) {
						icon.setImageResource(R.drawable.alarmlog_alarm_inactive);
					} else {
						icon.setImageResource(R.drawable.alarmlog_warning_inactive);
					}
				});
				setFormattedText(alarmCode, "0");
				timeView.setVisibility(View.GONE);

				alarmText.setVisibility(View.VISIBLE);
				// When no text comes back, alarmText keeps whatever it showed before.
				String normalText = getAlarmCodeText(measurements, alarmText.getContext(), codeUri, type == Type.ALARM_CODE, false);
				if(!TextUtils.isEmpty(normalText)) {
					setFormattedText(alarmText, normalText);
				}

				pumpText.setVisibility(View.GONE);
			}
		}catch (Exception e){
			android.util.Log.e("AlarmCodeMeasureWidget", "valueNotificationAsListItem"+e.getMessage());
		}
	}

	@Override
	public void extractAttributes(Attributes attributes) {
		// Reads the code URI from the "uri" attribute before the superclass handles the rest of
		// the attributes.
		String codeString = attributes.getValue("uri");
		if (codeString != null) {
			this.codeUri = new LdmUriImpl(codeString);
		}

		super.extractAttributes(attributes);
	}


	@Override
	public void addParam(String name, String param) {
		// Only "uri" and "pump" are accepted; any other parameter name throws
		// IllegalArgumentException.
		if ("uri".equals(name)) {
			this.codeUri = new LdmUriImpl(param);
		} else if ("pump".equals(name)) {
			this.pumpUri = new LdmUriImpl(param);
		} else {
			throw new IllegalArgumentException("Unknown attr: " + name);
		}
	}

	@Override
	public void addValuesToReport(Report report, Context context, String columnName) {
		// The report is read back from the view texts, so refreshContent must run first to build
		// the views and load current values into them.
		refreshContent(context);

		ReportAlarm report_alarm;
		String reportAlarmCategory = alarmTitleStatus.getText().toString();
		// An empty text gives just the code as the description; otherwise it is "code: text".
		String reportAlarmDescription = alarmText.getText().toString().equals("") ?  alarmCode.getText().toString() : alarmCode.getText().toString() + ": " + alarmText.getText().toString();
		// A timestamp is added only when the row showed a time, taken from the same log time URI
		// that valueNotificationAsListItem used.
		String reportAlarmTimeStamp = timeView.getVisibility() == View.VISIBLE ? LdmUtils.getTimeString(gc, context, type == Type.ALARM_CODE ? LdmUris.ALARM_LOG1_TIME : LdmUris.WARNING_LOG1_TIME, LdmUris.POWERONTIMECOUNTER) : "";
		String reportAlarmAdditionalInfo = "";

		// Outside the GB locale the tag key is mapped to a string resource and its English text
		// becomes the category. A resource id of 0 keeps the text read from the view.
		if(!R10kReportV2.isGBLocale && alarmTitleStatus.getTag() != null){
			android.util.Log.d("Alarm","Get Tag:"+alarmTitleStatus.getTag().toString());
			int countryID = mapStringKeyToResId(context.getResources(), this.alarmTitleStatus.getTag().toString());
			if(countryID != 0){
				reportAlarmCategory = R10KApplication.getEnglishStringResources(countryID);
			}
		}

		// For a Magna3 multi-pump master, the category gets a pump 1 prefix.
		if (LdmUtils.isMagna3Multi_Masterpump(gc)) {
			reportAlarmCategory = context.getString(R.string.wn_pump) + "1" + ", " + reportAlarmCategory;
		}
		ReportAlarm.ReportAlarmCategory category = null;
		if (this.type == Type.ALARM_CODE) {
			category =  ReportAlarm.ReportAlarmCategory.ALARM;
		} else if (this.type == Type.WARNING_CODE){
			category =  ReportAlarm.ReportAlarmCategory.WARNING;
		}

		report_alarm = new ReportAlarm(columnName, reportAlarmCategory, reportAlarmDescription, reportAlarmTimeStamp, reportAlarmAdditionalInfo, category);
		report.addReportAlarm(report_alarm);
		// For GEP40 products the event log is decoded and paired again from the current
		// measurements before the paired records go to the report.
		if (LdmUtils.isGEP40Product(gc.getCurrentMeasurements())){
			setAlarmWarningCell();
			report.setGEP40AlarmInformation(getGEP40AlarmInfo());
		}
	}

	/**
	 * Builds the row views off-screen on first use; showInListView also sends its page-tracking
	 * event at that time.
	 */
	private void refreshContent(Context context) {

		if (alarmTitleStatus == null) {
			FrameLayout helpTable = new FrameLayout(context);
			helpTable.setLayoutParams(
					new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			//Initialize the alarm/warning controls
			this.showInListView(helpTable);
		}

		valueNotificationAsListItem(gc.getCurrentMeasurements());
	}

	public Type getType() {
		return type;
	}

	/**
	 * Reads each record's slots again from the current measurements rather than from the stored
	 * strings: UINT16 at offset 2 for the code and UINT32 at offset 7 for the time. When a record
	 * has both sides, the off slot's code and title replace the on slot's. Alarms are numbered
	 * from 1 and come first, and the numbering starts again at 1 for warnings.
	 */
	public List<Pair<String,ReportAlarm>> getGEP40AlarmInfo(){
		List<Pair<String,ReportAlarm>> arrayList = new ArrayList<>();
		int i = 1;
		for (HashMap<String, String> map : alaramGroupedList) {
			String title = "";
			String onTime = "";
			String offTime = "";
			String appearedUri = map.get("appeareduri");
			String disAppearedUri = map.get("disappeareduri");
			int eventId = 0;
			if(appearedUri != null){
				LdmUriImpl logUri = new LdmUriImpl(appearedUri);
				eventId = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(), logUri, 2, 0);
				int onEventCode = LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(),logUri,7,0);
				title = getAlarmCodeTextForCode(gc.getCurrentMeasurements(),R10kHomeScreen.getInstance(),eventId,true,false);
				onTime = AlarmLCLCDLogEntryWidget.calculateLCLCDAlarmTimeTextClass10(gc, R10kHomeScreen.getInstance(), onEventCode);
			}
			if(disAppearedUri != null){
				LdmUriImpl logUri = new LdmUriImpl(disAppearedUri);
				eventId = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(), logUri, 2, 0);
				title = getAlarmCodeTextForCode(gc.getCurrentMeasurements(),R10kHomeScreen.getInstance(),eventId,true,false);

				int offEventCode = LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(),logUri,7,0);
				offTime = AlarmLCLCDLogEntryWidget.calculateLCLCDAlarmTimeTextClass10(gc, R10kHomeScreen.getInstance(), offEventCode);
			}

			ReportAlarm report = new ReportAlarm("", "Alarm log " + i, "" + eventId + ":" + title, onTime, offTime, ReportAlarm.ReportAlarmCategory.ALARM);
			i++;
			arrayList.add(new Pair<>("Alarm", report));
		}
		i = 1;
		for (HashMap<String, String> map : warningGroupedList ) {
			String title = "";
			String onTime = "";
			String offTime = "";
			String appearedUri = map.get("appeareduri");
			String disAppearedUri = map.get("disappeareduri");
			int eventId = 0;
			if(appearedUri != null){
				LdmUriImpl logUri = new LdmUriImpl(appearedUri);
				eventId = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(), logUri, 2, 0);
				int onEventCode = LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(),logUri,7,0);
				title = getAlarmCodeTextForCode(gc.getCurrentMeasurements(),R10kHomeScreen.getInstance(),eventId,false,false);
				onTime = AlarmLCLCDLogEntryWidget.calculateLCLCDAlarmTimeTextClass10(gc, R10kHomeScreen.getInstance(), onEventCode);
			}
			if(disAppearedUri != null){
				LdmUriImpl logUri = new LdmUriImpl(disAppearedUri);
				eventId = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(), logUri, 2, 0);
				title = getAlarmCodeTextForCode(gc.getCurrentMeasurements(),R10kHomeScreen.getInstance(),eventId,false,false);
				int offEventCode = LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(),logUri,7,0);
				offTime = AlarmLCLCDLogEntryWidget.calculateLCLCDAlarmTimeTextClass10(gc, R10kHomeScreen.getInstance(), offEventCode);
			}

			ReportAlarm report = new ReportAlarm("", "Warning log " + i, "" + eventId + ":" + title, onTime, offTime, ReportAlarm.ReportAlarmCategory.WARNING);
			i++;
			arrayList.add(new Pair<>("Warning", report));
		}
		return arrayList;
	}

	/**
	 * Keeps the previous alarmText when no text comes back for the code; the code number is always
	 * rewritten.
	 */
	private void withOutSubCode(LdmValues measurements, LdmMeasure code) {

		String normalText = getAlarmCodeText(measurements, alarmText.getContext(), codeUri, type == Type.ALARM_CODE, false);
		if(!TextUtils.isEmpty(normalText)) {
			setFormattedText(alarmText, normalText);
		}
		setFormattedText(alarmCode, "" + (int)code.getScaledValue());
	}

	/**
	 * For Mixit only the first line of the sub code text is kept.
	 */
	private void withSubCode(LdmMeasure code, String mainCode, String subCode) {
		String subcodeText = getSubCodeText(alarmText.getContext(), codeUri, mainCode, subCode, type == Type.ALARM_CODE, false);

		if (isMixit) {
			subcodeText = subcodeText.split("\n")[0];
		}

		if(!TextUtils.isEmpty(subcodeText)) {
			setFormattedText(alarmText, subcodeText);
		}
		setFormattedText(alarmCode, "" + (int)code.getScaledValue());
	}

	/**
	 * Looks the code up in the "Alarm" object of the extended code table for alarms and warnings
	 * alike: each key is a main code, and its array lists the sub codes that have their own text.
	 * Returns "main,sub" only when both match; every other case, a JSON error included, returns
	 * the main code unchanged.
	 */
	private String faultStatusExtended(Context context, String serialNO, String mixitfauldypart2String) {
		JSONObject jsonObject;
		try {
			jsonObject = Utils.getInstance().getExtendedAlarmWarningCode(context).getJSONObject("Alarm");

			for (int i = 0; i < jsonObject.length(); i++) {
				JSONArray values = Objects.requireNonNull(jsonObject.names());

				String key = values.get(i).toString();

				if (key.equals(serialNO)) {
					JSONArray nestedArray = jsonObject.getJSONArray(values.get(i).toString());
					serialNO = values.get(i).toString();
					for (int j = 0; j < nestedArray.length(); j++) {
						key = nestedArray.get(j).toString();
						if (key.equals(mixitfauldypart2String)) {
							serialNO = serialNO + "," + mixitfauldypart2String;
							return serialNO;
						}
					}
				}
			}
		} catch (JSONException e) {
		}

		return serialNO;
	}

	@Override
	public boolean isVisibileInList() {
		return true;
	}

}
