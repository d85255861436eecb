/*
 * Shows one alarm or warning log slot as a list row and also adds that slot to a report. addParam
 * turns configuration values into URIs. addUrisForListView and addUrisRequiredForDisplay request
 * those URIs, and valueNotificationAsListItem fills the views from the measurements that come
 * back. The views exist only after showInListView has run, so addValuesToReport calls
 * refreshContent to build and fill them, then reads the shown texts back as report fields. When
 * LdmUtils.isMP204 is true, each time text also gets an absolute date, found by subtracting the
 * shown uptime from the current clock.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.report.Report;
import com.obnefen.r10k.report.ReportAlarm;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlarmLogEntryWidget extends GuiWidget {

    /**
     * The possible widget types.
     */
    private enum Type {
        /**
         * Warning.
         */
        WARNING_CODE,
        /**
         * Alarm.
         */
        ALARM_CODE
    }

    private LdmUri logTimeDisappearUri;
    private TextView logEntryView;
    private TextView timeView;
    private TextView timeDisappearView;
    private LdmUri logEntryUri;
    private LdmUri logTimeUri;
    private LdmUri logPumpUri;
    /**
     * Base the log times are computed against; it stays POWERONTIMECOUNTER unless a "time_base"
     * parameter replaces it.
     */
    private LdmUri alarmtimebase = LdmUris.POWERONTIMECOUNTER;
    private TextView codeNumberView;
    private TextView alarmTitleStatus;
    private Type type;
    private Context context;
    /**
     * Pump suffix for the title, rebuilt on every notification that carries a non-zero code.
     */
    private String pumpNoAppend = "";
    private ImageView icon;


    /**
     * Initialize the alarm log entry widget.
     *
     * Sets the correct type based on name of the widget.
     *
     * @param gc GUI context.
     * @param widgetName Name of the widget.
     * @param menuKey Widget id.
     */
    public AlarmLogEntryWidget(GuiContext gc, String widgetName, int menuKey) {
        super(gc, widgetName, menuKey);

        // The check ignores case, so a name such as "AlarmLog3" selects ALARM_CODE and any name
        // without "alarm" selects WARNING_CODE.
        if (widgetName.toLowerCase().contains("alarm")) {
            type = Type.ALARM_CODE;
        } else {
            type = Type.WARNING_CODE;
        }
    }


    @Override
    public App getAppKind() {
        return App.REMOTE;
    }


    @Override
    public void showInListView(ViewGroup rootLayout) {
        // Kept for formatString in valueNotificationAsListItem, which only runs past its null
        // check once this method has set the views.
        context = rootLayout.getContext();
        FrameLayout subContainer = new FrameLayout(context);

        int layoutId = R.layout.alarmlogentrywidget;
        View v = inflateViewGroup(layoutId, subContainer);

        // The icon is looked up in the outer container, while the text views are looked up in the
        // inflated view.
        icon = subContainer.findViewById(R.id.alarm_warning_as_list_icon);
        logEntryView = v.findViewById(R.id.alarmlogentry_logtext);
        timeView = v.findViewById(R.id.alarmlogentry_logtime);
        timeDisappearView = v.findViewById(R.id.alarmlogentry_logtime_disappear);
        codeNumberView = v.findViewById(R.id.alarmlogentry_as_list_codenumber);
        alarmTitleStatus = v.findViewById(R.id.alarm_title_status);

        rootLayout.addView(subContainer);
        helpListLayout = subContainer;
    }


    @Override
    public void addUrisForListView(LdmValueGroup group) {
        super.addUrisForListView(group);
        group.addChild(logTimeUri);
        group.addChild(logTimeDisappearUri);
        group.addChild(logPumpUri);
        group.addChild(alarmtimebase);
        group.addChild(LdmUris.UNIX_RTC);
    }


    @Override
    public void addUrisRequiredForDisplay(LdmValueGroup values) {
        super.addUrisRequiredForDisplay(values);
        values.addChild(logEntryUri);
    }


    @Override
    public void valueNotificationAsListItem(LdmValues values) {
        // The views are null until showInListView has run, so any notification that arrives before
        // then is dropped.
        if (timeView == null || logEntryView == null) {
            return;
        }
        String alarmCodeText;

        LdmMeasure codeNumberMeasure = values.getMeasure(logEntryUri);

        // A non-zero code means an alarm/warning is logged.
        if (codeNumberMeasure != null && codeNumberMeasure.getScaledValue() != 0.0) {
            alarmCodeText = getAlarmCodeText(values, logEntryView.getContext(), logEntryUri, type == Type.ALARM_CODE, false);
            setFormattedText(logEntryView, alarmCodeText);

            pumpNoAppend = "";
            if (logPumpUri != null) {
                LdmMeasure logPumpMeasure = values.getMeasure(logPumpUri);
                // Only a positive pump value is appended. For example, 2 becomes ", " followed by
                // the localised pump text containing 2. When no positive value arrives,
                // pumpNoAppend stays empty.
                if (logPumpMeasure != null && logPumpMeasure.getScaledValue() > 0) {
                    pumpNoAppend = ", " + formatString(context, R.string.alarm_log_pumpno, (int) logPumpMeasure.getScaledValue());
                }
            }

            // The icon change is posted to the UI thread through gc from a new thread, while the
            // text views are set directly on the calling thread.
            new Thread() {

                @Override
                public void run() {
                    gc.runOnUiThread(() -> {
                        if (type == Type.ALARM_CODE) {
                            icon.setImageResource(R.drawable.alarmlog_alarm_active);
                        } else {
                            icon.setImageResource(R.drawable.alarmlog_warning_active);
                        }
                    });
                }
            }.start();
            // The title is the localised widget name plus the pump suffix, for example the name
            // followed by ", " and the pump 2 text.
            setFormattedText(alarmTitleStatus, mapStringKeyToString(alarmTitleStatus.getContext(), super.widgetName2Key()) + pumpNoAppend);
            // The code is cut to an int, so a scaled value of 17.0 shows as "17".
            setFormattedText(codeNumberView, (int) codeNumberMeasure.getScaledValue() + "");

            // The ON time gets its label only when an OFF time URI is configured. The OFF field
            // hides itself when its URI is null, so its label flag only matters when the URI is
            // set.
            updateTimeField(logTimeUri, timeView, R.string.alarmlog_on, logTimeDisappearUri != null);
            updateTimeField(logTimeDisappearUri, timeDisappearView, R.string.alarmlog_off, logTimeDisappearUri == null ? false : true);
        } else {
            // No errors currently.
            alarmCodeText = getAlarmCodeText(values, logEntryView.getContext(), logEntryUri, type == Type.ALARM_CODE, false);
            setFormattedText(logEntryView, alarmCodeText);
            new Thread() {

                @Override
                public void run() {
                    gc.runOnUiThread(() -> {
                            if (type == Type.ALARM_CODE) {
                                icon.setImageResource(R.drawable.alarmlog_alarm_inactive);
                            } else {
                                icon.setImageResource(R.drawable.alarmlog_warning_inactive);
                            }
                    });
                }
            }.start();

            // addValuesToReport reads back this "0" as its marker that no alarm is logged.
            setFormattedText(codeNumberView, "0");
            timeView.setVisibility(View.GONE);
            timeDisappearView.setVisibility(View.GONE);
            setFormattedText(alarmTitleStatus, mapStringKeyToString(alarmTitleStatus.getContext(), super.widgetName2Key()));
        }
    }


    /**
     * There are four outcomes: a null URI hides the view; "-" is shown as is; an empty result
     * shows the undefined-number string; any other text goes through setTimeOnTextView with the
     * label choice.
     */
    private void updateTimeField(LdmUri timeUri, TextView view, int labelTextKey, boolean withLabel) {
        if (timeUri != null) {
            view.setVisibility(View.VISIBLE);
            String calculatedTime = LdmUtils.calculateAlarmTimeText(gc, view.getContext(), timeUri, alarmtimebase);
            if (!"".equals(calculatedTime) && !"-".equals(calculatedTime)) {
                setTimeOnTextView(withLabel, calculatedTime, labelTextKey, view);
            } else {
                if ("-".equals(calculatedTime)) {
                    setFormattedText(view, "-");
                } else {
                    view.setText(R.string.general_number_undefined);
                }
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }


    @Override
    public void addParam(String key, String value) {
        // "time" and "time_app" both set the same URI, so whichever comes later wins. An unknown
        // key throws IllegalArgumentException.
        if ("description".equals(key)) {
            logEntryUri = new LdmUriImpl(value);
        } else if ("time".equals(key) || "time_app".equals(key)) {
            logTimeUri = new LdmUriImpl(value);
        } else if ("time_base".equals(key)) {
            alarmtimebase = new LdmUriImpl(value);
        } else if ("time_dis".equals(key)) {
            logTimeDisappearUri = new LdmUriImpl(value);
        } else if ("pump".equals(key)) {
            logPumpUri = new LdmUriImpl(value);
        } else {
            throw new IllegalArgumentException("Unknown attr: " + key);
        }
    }


    @Override
    public void addValuesToReport(Report theReport, Context context, String sectionName) {
        // The report fields are read back from the views, so they must exist and reflect the
        // current measurements first.
        refreshContent(context);

        // Starts as the title text, which already carries any pump suffix.
        String pumpNumber = alarmTitleStatus.getText().toString();
        String status = codeNumberView.getText().toString() + ": " + logEntryView.getText().toString();
        boolean noAlarms = (codeNumberView.getText().toString().equals("0")) ? true : false;
        String appearTime = "";
        String disappearTime = "";

        // When the code view shows "0", both times stay empty in the report.
        if (!noAlarms) {
            String calculatedAppearTime = LdmUtils.calculateAlarmTimeText(gc, context, logTimeUri, alarmtimebase);

            if (!"".equals(calculatedAppearTime)) {
                appearTime = LdmUtils.getTimeString(gc, context, logTimeUri, alarmtimebase);
            }

            // The disappear time is reported only when its URI is configured and the view has been
            // built.
            if (logTimeDisappearUri != null && timeDisappearView != null) {
                String calculatedDisappearTime = LdmUtils.calculateAlarmTimeText(gc, context, logTimeDisappearUri, alarmtimebase);
                if (!"".equals(calculatedDisappearTime)) {
                    disappearTime = LdmUtils.getTimeString(gc, context, logTimeDisappearUri, alarmtimebase);
                }
            }
        }

        boolean multiMaster = LdmUtils.isMagna3Multi_Masterpump(gc);
        if (multiMaster) {
            // Prefixes the localised "wn.pump" text followed by the digit 1, giving for example
            // "<pump text>1, <title>".
            String pumpText = mapStringKeyToString(context, "wn.pump") + 1;
            pumpNumber = pumpText + ", " + pumpNumber;
        }

        ReportAlarm.ReportAlarmCategory category = (type == Type.ALARM_CODE) ? ReportAlarm.ReportAlarmCategory.ALARM : ReportAlarm.ReportAlarmCategory.WARNING;
        // This adds the same absolute date that setTimeOnTextView adds on screen, but only when an
        // appear time was found.
        if (LdmUtils.isMP204(gc.getCurrentMeasurements()) && !appearTime.isEmpty()) {
            appearTime += ",\n" + getCurrentDateAfterDeductingPumpTime(appearTime);
        }

        theReport.addReportAlarm(new ReportAlarm(sectionName, pumpNumber, status, appearTime, disappearTime, category));
    }


    /**
     * Refreshes display of widget.
     *
     * @param context Android context
     */
    private void refreshContent(Context context) {
        // A null code view means showInListView has not run yet. The views are then built inside a
        // detached container only so that the texts can be set and read.
        if (codeNumberView == null) {
            FrameLayout subContainer = new FrameLayout(context);
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
            subContainer.setLayoutParams(containerParams);
            showInListView(subContainer);
        }

        valueNotificationAsListItem(gc.getCurrentMeasurements());
    }


    /**
     * Shows an Alarm or Warning time in a text view.
     *
     * @param isNumber    true if the time is to be prefixed with the label
     * @param time        string containing the time text
     * @param labelKey    string key for a localised label to prefix to the time
     * @param tviewSource text view to show the time in
     */
    public void setTimeOnTextView(boolean isNumber, String time, int labelKey, TextView tviewSource) {
        // The isNumber flag controls only the label. For example, with label "ON" and time "12
        // hours", the result is "ON: 12 hours" normally, or "ON: 12 hours," followed by a new line
        // and the date when LdmUtils.isMP204 is true.
        String timeLabel = "";
        Resources res = tviewSource.getContext().getResources();

        /* Get prefix label (e.g. ON or off) from string files, and calculate the date where needed for MP204. */
        timeLabel = res.getString(labelKey);

        if (LdmUtils.isMP204(gc.getCurrentMeasurements())) {
            time += ",\n" + getCurrentDateAfterDeductingPumpTime(time);
            if (isNumber) {
                time = timeLabel + ": " + time;
            }
        } else if (isNumber) {
            time = timeLabel + ": " + time;
        }

        setFormattedText(tviewSource, time);
    }


    /**
     * This method returns the current date after deducting the pump uptime.
     *
     * @param timeString pump time text, starting with a number of minutes or hours
     * @return String current
     */
    public String getCurrentDateAfterDeductingPumpTime(String timeString) {
        // The text before the first space is parsed as a count. It is read as hours if the string
        // contains "hours", and as minutes otherwise. For example, "5 hours" subtracts 300 minutes
        // and "30 min" subtracts 30 minutes.
        Calendar calendar = Calendar.getInstance();
        // The month name comes from the default locale, for example "Mar 04 2021 14:05:09".
        DateFormat dateInFormat = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");

        try {
            String time = timeString.substring(0, timeString.indexOf(" "));
            if (timeString.contains("hours")) {
                calendar.add(Calendar.MINUTE, -Integer.parseInt(time) * 60);
            } else {
                calendar.add(Calendar.MINUTE, -Integer.parseInt(time));
            }
        } catch (NumberFormatException | StringIndexOutOfBoundsException er) {
            Log.d(AlarmLogEntryWidget.this.getClass().getName(), er.getMessage());
        }

        return dateInFormat.format(calendar.getTime());
    }

}
