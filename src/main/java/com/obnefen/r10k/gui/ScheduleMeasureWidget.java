/*
 * Shows one entry of a device's weekly schedule in a list, either as an on/off scheduling switch
 * or as a circular chart with one text line per scheduled period. showInListView inflates the
 * layout and picks the mode from helpId. In chart mode, updateListValues asks ScheduleHelper for
 * the period lists and setListView draws them through inflateMeasurementLines. Each value
 * notification syncs the switch, resets colors and line count, and posts updateListValues to the
 * UI thread again. A click on an enabled entry opens SetScheduleWidget, or a merge/remove dialog
 * when ScheduleHelper reports more schedules than MAX_SCHEDULE_COUNT. Configuration arrives
 * through addParam and extractAttributes, and addValuesToReport turns the visible lines into
 * report rows.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.ScheduleCircularModel;
import com.obnefen.r10k.ScheduleCircularView;
import com.obnefen.r10k.ScheduleHelper;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmMeasureUnit;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.report.R10kReportV2;
import com.obnefen.r10k.report.Report;
import com.obnefen.r10k.report.ReportValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Lifecycle order: addParam and extractAttributes fill the configuration, showInListView must run
 * before any method that touches listButton, and recycle drops the views again.
 */
public class ScheduleMeasureWidget extends GuiWidget {
    /**
     * Both heights are in dp; updateHeight multiplies them by the display density.
     */
    private static final int BASE_HEIGHT = 60;
    private static final int LINE_HEIGHT = 20;

    /**
     * Parameter-name prefixes: "unitstring.<key>" fills unitStrings and "forceunit.<key>" fills
     * forceUnit, both keyed by the text after the dot.
     */
    private static final String UNITSTRING_DOT = "unitstring.";
    private static final String FORCEUNIT_DOT = "forceunit.";
    /**
     * Passed to ScheduleHelper both to detect an excess schedule list and as the limit when
     * merging lists.
     */
    private static final int MAX_SCHEDULE_COUNT = 3;
    /**
     * Static, so it is shared by every instance; each showInListView call overwrites it with the
     * current device's Mixit check.
     */
    private static boolean isMixitProduct = false;
    /**
     * keyList and uriList are parallel: index i of one belongs to index i of the other, which
     * updateMeasureValueField relies on. The key "uri" marks an entry from the element's uri
     * attribute.
     */
    private final List<String> keyList = new ArrayList<>();
    private final List<LdmUri> uriList = new ArrayList<>();
    private final List<TextView> valueViewList = new ArrayList<>();
    private final Map<String, String> unitStrings = new HashMap<>();
    /**
     * Root of the inflated list item; null before showInListView and after recycle. Only some
     * methods check for null, and the rest assume it is set.
     */
    private ViewGroup listButton;
    private LdmUri disableUri;
    private String disabledValue;
    /**
     * Optional; stays null unless a "max_rows_uri" parameter is given.
     */
    private LdmUriImpl maxRowsUri;
    /**
     * Set by displayDisabledValue so that lines are rebuilt from keyList only once, when the
     * disabled condition ends.
     */
    private boolean displayingDisabledValue;
    /**
     * Not final, because cloneConfigFrom points it at the source widget's map instead of copying
     * it, so both widgets then share one map.
     */
    private Map<String, LdmMeasureUnit> forceUnit = new HashMap<>();
    private ScheduleCircularView scheduleCircularView;
    private Context context;
    private ToggleButton toggle;
    /**
     * Both schedule lists are replaced by the lists ScheduleHelper returns rather than filled in
     * place. onScheduleList is the list drawn, shown as text and passed to SetScheduleWidget.
     */
    private List<ScheduleCircularModel> offScheduleList = new ArrayList<>();
    private List<ScheduleCircularModel> onScheduleList = new ArrayList<>();
    /**
     * Offset passed to ScheduleHelper for this widget's lists; stays 0 when no "offset" parameter
     * is given or it fails to parse.
     */
    private int offsetValue = 0;
    /**
     * Decides what a click does: true shows the excess-schedule dialog, false opens the editor.
     * Recomputed by updateListValues and by both dialog actions.
     */
    private boolean showExcessPopup = false;
    public ScheduleMeasureWidget(GuiContext gc, String id, int textID) {
        super(gc,id,textID);
    }

    public static boolean isMixitProduct() {
        return isMixitProduct;
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    // Writes the scheduling on/off flag into the main scheduling object and sends it to the device
    public void updateToggleButton(int booleanVal) {
        LdmValue scheduleState = gc.getCurrentMeasurements().getValue(LdmUris.GEP40_SCHEDULING_MAIN);
        if (scheduleState instanceof GeniClass10ValueType) {
            GeniClass10ValueType value = (GeniClass10ValueType) scheduleState;
            // Writes position 4, 0 of the main scheduling object, the same position
            // getToggleStatus reads back. If the stored value is not a GeniClass10ValueType,
            // nothing is sent.
            value.updateDataValueToParent(4, 0, booleanVal, 1);
            LdmRequestSet requestSet = new LdmRequestSet();
            requestSet.setObject(LdmUris.GEP40_SCHEDULING_MAIN, value);
            requestSet.setNoPiggyBackPoll(true);
            // Sent with a null callback, so the switch is not rolled back if the write fails; the
            // next notification resets it from getToggleStatus.
            gc.sendRequestSet(requestSet, null);
        }
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup group) {
        // Adds the main scheduling object so the on/off flag read by getToggleStatus is fetched
        // when this widget is the root.
        super.addUrisForRootWidget(group);
        group.addChild(LdmUris.GEP40_SCHEDULING_MAIN);
    }

    public interface WriteRequestCallback {
        void onSuccessWrite();
    }

    /**
     * Every call inflates a fresh layout and clears the value-view and schedule lists, so no views
     * from an earlier call are reused. Switch mode hides the chart layout and never calls
     * updateListValues. Chart mode fills the lines at once. A page-view event is tracked in both
     * modes.
     */
    @Override
    public void showInListView(final ViewGroup parent) {
        context = parent.getContext();
        valueViewList.clear();
        offScheduleList.clear();
        onScheduleList.clear();
        listButton = inflateViewGroup(R.layout.schedule_measure_widget, parent);
        LinearLayout wholeLayout = listButton.findViewById(R.id.rootViewGroup);
        scheduleCircularView = listButton.findViewById(R.id.iv_weekly_schedule);
        isMixitProduct = LdmUtils.isMixit(gc.getCurrentMeasurements());
        if (helpId != null && helpId.equals("xconnect_schedule_toggle")) {
            // The switch layout lives in a ViewStub and exists only after inflate, which is why
            // toggle stays null in chart mode.
            final RelativeLayout toggleLayout = (RelativeLayout) ((ViewStub) listButton.findViewById(R.id.schedule_toggle)).inflate();
            toggle = toggleLayout.findViewById(R.id.schedule_on_and_off_switch);
            wholeLayout.setVisibility(View.GONE);
            toggleLayout.setVisibility(View.VISIBLE);
            TextView tvToggle = toggleLayout.findViewById(R.id.tvToggle);
            if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
                tvToggle.setText(context.getResources().getString(R.string.wn_Eco_schedule));
            } else {
                tvToggle.setText(context.getResources().getString(R.string.wn_Scheduling));
            }
            // A ToggleButton flips its checked state before the click listener runs, so isChecked
            // already holds the new state to write.
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (toggle.isChecked()) {
                        TrackerUtils.getTrackerInstance().trackEvent("schedulingEnabled");
                        updateToggleButton(1);
                    } else {
                        TrackerUtils.getTrackerInstance().trackEvent("schedulingDisabled");
                        updateToggleButton(0);
                    }
                }
            });
        } else {
            wholeLayout.setVisibility(View.VISIBLE);
            updateListValues();
        }
        if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
            TrackerUtils.getTrackerInstance().trackPage("echoScheduleShown");
        } else {
            TrackerUtils.getTrackerInstance().trackPage("schedulingShown");
        }
    }

    /**
     * Only Mixit and the xConnect, Scala1, SP-controller and LC232 types are drawn; for any other
     * device, or a widget named "scheduleToggle", both lists stay empty and setListView is not
     * called. Any exception is logged and drawing stops at that point.
     */
    private void updateListValues() {
        offScheduleList.clear();
        onScheduleList.clear();
        ScheduleHelper scheduleHelper = new ScheduleHelper(gc);
        try {
            if (!name.equals("scheduleToggle")) {
                if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
                    String additionalDesc = context.getResources().getString(R.string.wn_ecoperiod);
                    // For Mixit the list from getListOffSchedule is itself drawn as the eco
                    // periods; no separate on list is derived.
                    List<ScheduleCircularModel> onEcoScheduleList = scheduleHelper.getListOffSchedule(name, gc, offsetValue);
                    onScheduleList = onEcoScheduleList;
                    setListView(additionalDesc);
                } else
                if (LdmUtils.isXConnect(gc.getCurrentMeasurements()) || LdmUtils.isScala1(gc.getCurrentMeasurements()) || LdmUtils.isSPController(gc.getCurrentMeasurements()) || LdmUtils.isLC232(gc.getCurrentMeasurements())) {
                    String additionalDesc = context.getResources().getString(R.string.wn_period);
                    List<ScheduleCircularModel> offSchedule = scheduleHelper.getListOffSchedule(name, gc, offsetValue);
                    offScheduleList = offSchedule;
                    // The on list is derived from the off list fetched just before with the same
                    // offset, so the order of these two calls matters.
                    onScheduleList = scheduleHelper.getListOnSchedule(offSchedule, gc,offsetValue);
                    setListView(additionalDesc);
                    // Evaluated after drawing, so a click arriving before this line still uses the
                    // previous value.
                    showExcessPopup = scheduleHelper.isExcessScheduleList(gc, name, MAX_SCHEDULE_COUNT);
                }
            }
        } catch (Exception ex) {
            Log.e("ex", ex.getMessage());
        }
    }

    /**
     * Sets colors and title, then builds one line per entry of onScheduleList. With two entries
     * the labels read additionalDesc + " 1: " and additionalDesc + " 2: "; with one entry the
     * number is left out.
     */
    private void setListView(String additionalDesc) {
        listButton.setBackgroundColor(Color.parseColor("#485358"));
        this.helpListLayout = listButton;
        TextView title = listButton.findViewById(R.id.measure_title);
        title.setTextSize(20);
        // getToggleStatus reads the current measurements, so chart colors follow the device flag,
        // not the switch view.
        setColorBasedOnSelection(getToggleStatus());
        setFormattedText(title, getTopTitle(context));
        String additionalDescription = getTopTitle(context);
        // The top title is passed only for the accuracy-title comparison inside
        // inflateMeasurementLines; the period labels use additionalDesc.
        inflateMeasurementLines(onScheduleList.size(), additionalDescription);
        setupEnterArrow();
        if (onScheduleList.isEmpty()) {
            scheduleCircularView.setVisibility(View.VISIBLE);
            if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
                final TextView nameView = getNameView(0);
                final TextView valueView = getValueView(0);
                // With no eco periods, Mixit shows the whole day, 00.00 to 24.00, as the normal
                // period.
                valueView.setText("00.00 - 24.00");
                nameView.setText(String.format("%s: ", context.getResources().getString(R.string.schedule_normal_period)));
                nameView.setVisibility(View.VISIBLE);
                valueView.setVisibility(View.VISIBLE);
            }
        } else {
            scheduleCircularView.setVisibility(View.VISIBLE);
            scheduleCircularView.setList(onScheduleList);
            for (int i = 0; i < onScheduleList.size(); i++) {
                final TextView nameView = getNameView(i);
                final TextView valueView = getValueView(i);
                nameView.setTextSize(13);
                valueView.setTextSize(13);
                if (onScheduleList.size() == 1) {
                    valueView.setText(onScheduleList.get(i).getPeriod());
                    nameView.setText(additionalDesc + ": ");
                    valueView.setVisibility(View.VISIBLE);
                    nameView.setVisibility(View.VISIBLE);
                } else {
                    valueView.setText(onScheduleList.get(i).getPeriod());
                    nameView.setText(additionalDesc + " " + (i + 1) + ": ");
                    nameView.setVisibility(View.VISIBLE);
                    valueView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * For Mixit, the base paint always uses schedule_on and the schedule color always uses
     * schedule_off; only the alpha, 1.0 or 0.5, shows the state. Other devices switch the schedule
     * color between schedule_on and schedule_off and never change alpha.
     */
    public void setColorBasedOnSelection(boolean isEnabled) {
        if (isEnabled) {
            //Enabled
            if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
                scheduleCircularView.getmBasePaint().setColor(ContextCompat.getColor(gc.getContext(), R.color.schedule_on));
                scheduleCircularView.setColor(ContextCompat.getColor(gc.getContext(), R.color.schedule_off));
                scheduleCircularView.setAlpha(1.0f);
            } else {
                scheduleCircularView.setColor(ContextCompat.getColor(gc.getContext(), R.color.schedule_on));
            }
        } else {
            //Disabled
            if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
                scheduleCircularView.getmBasePaint().setColor(ContextCompat.getColor(gc.getContext(), R.color.schedule_on));
                scheduleCircularView.setAlpha(0.5f);
            }
            scheduleCircularView.setColor(ContextCompat.getColor(gc.getContext(), R.color.schedule_off));
        }
    }

    @Override
    protected boolean shouldDisabled() {
        return helpId != null && (helpId.equals("xconnect_monday") || helpId.equals("xconnect_tuesday") || helpId.equals("xconnect_wednesday") || helpId.equals("xconnect_thrusday") || helpId.equals("xconnect_friday") || helpId.equals("xconnect_saturday") || helpId.equals("xconnect_sunday"));
    }

    /**
     * Counts line views, not schedule entries.
     */
    public int getNumberOfMeasurementLines() {
        ViewGroup linesContainer = listButton.findViewById(R.id.measure_lines_container);
        return linesContainer.getChildCount();
    }

    /**
     * Adds a line and records its value view; the name view is left as the layout defines it.
     */
    public void addMeasurementLine() {
        ViewGroup linesContainer = listButton.findViewById(R.id.measure_lines_container);
        ViewGroup value_viewgroup = inflateViewGroup(R.layout.measurewidget_line, linesContainer);
        valueViewList.add((TextView) value_viewgroup.findViewById(R.id.measure_value));
    }

    /**
     * Example: 3 lines at density 2.0 give (60 + 20 * 3) * 2 = 240 px. Only the layout params
     * object is changed.
     */
    private void updateHeight(int numberOfLines) {
        final ViewGroup.LayoutParams layoutParams = listButton.getLayoutParams();
        int height = (int) ((BASE_HEIGHT + LINE_HEIGHT * numberOfLines) * listButton.getResources().getDisplayMetrics().density);
        layoutParams.height = height;
    }

    /**
     * lineno must be below the line count; getChildAt returns null past the end, and the cast and
     * lookup then throw.
     */
    public TextView getNameView(int lineno) {
        ViewGroup linesContainer = listButton.findViewById(R.id.measure_lines_container);
        ViewGroup value_viewgroup = (ViewGroup) linesContainer.getChildAt(lineno);
        return (TextView) value_viewgroup.findViewById(R.id.measure_name);
    }

    public TextView getValueView(int lineno) {
        ViewGroup linesContainer = listButton.findViewById(R.id.measure_lines_container);
        ViewGroup value_viewgroup = (ViewGroup) linesContainer.getChildAt(lineno);
        return (TextView) value_viewgroup.findViewById(R.id.measure_value);
    }

    /**
     * Only adds lines and never removes them, yet the height follows asked. With 2 lines and asked
     * 4, two lines are added and the height is set for 4; with 3 lines and asked 1, nothing is
     * added and the height is set for 1.
     */
    private void showMeasurementLines(int asked) {
        ViewGroup linesContainer = listButton.findViewById(R.id.measure_lines_container);
        int current = linesContainer.getChildCount();

        for (int i = current; i < asked; i++) {
            addMeasurementLine();
        }
        updateHeight(asked);
    }

    /**
     * Rebuilds all lines from scratch. Names are set only when exactly one line is built, taken
     * from keyList index 0. With several lines every name is hidden here, and setListView shows
     * them again. A "skipChild" reportingOption leaves no lines and skips the height update.
     */
    private void inflateMeasurementLines(int asked, String additionalDescription) {
        valueViewList.clear();
        ViewGroup linesContainer = listButton.findViewById(R.id.measure_lines_container);
        linesContainer.removeAllViews();
        if (reportingOption != null && reportingOption.equals("skipChild")) {
            return;
        }
        // Mixit always shows at least one line (the normal period)
        if (LdmUtils.isMixit(gc.getCurrentMeasurements()) && asked == 0) {
            asked = 1;
        }
        for (int i = 0; i < asked; i++) {
            ViewGroup value_viewgroup = inflateViewGroup(R.layout.measurewidget_line, linesContainer);

            final TextView nameView = value_viewgroup.findViewById(R.id.measure_name);
            final TextView valueView = value_viewgroup.findViewById(R.id.measure_value);
            try {
                // Added before the name lookup, so a line whose label fails, for example with an
                // empty keyList, still counts as a value view; the failure is only logged.
                valueViewList.add(valueView);
                if (asked == 1) {
                    // The two accuracy titles force the name visible; other single lines keep the
                    // layout's visibility unless the key is "uri".
                    if ((additionalDescription != null && context != null) && (additionalDescription.equals(context.getResources().getString(R.string.wn_Accuracy_of_values)) || additionalDescription.equals(context.getResources().getString(R.string.wn_Accuracy_of_values_System)))) {
                        nameView.setVisibility(View.VISIBLE);
                        setFormattedText(nameView, mapStringKeyToString(context, widgetName2Key(keyList.get(i))) + ": ");
                        nameView.setTag(widgetName2Key((String)keyList.get(i)));
                    }
                    else if (!keyList.get(i).equals("uri")) {
                        setFormattedText(nameView, mapStringKeyToString(context, widgetName2Key(keyList.get(i))) + ": ");
                        nameView.setTag(widgetName2Key((String)keyList.get(i)));
                    } else {
                        // Entries from the uri attribute have no parameter name to show, so their
                        // label is hidden.
                        nameView.setVisibility(View.GONE);
                    }
                } else {
                    nameView.setVisibility(View.GONE);
                }
            } catch (Exception exception) {
                Log.e("Exception", exception.getMessage());
            }
        }
        // Height follows the lines actually built, not asked, which differ only when the loop was
        // skipped.
        updateHeight(linesContainer.getChildCount());
    }

    /**
     * Only enter widgets get a click handler. Clicks are ignored while scheduling is off, judged
     * from the device flag and not the view's enabled state.
     */
    private void setupEnterArrow() {
        if (isEnterWidget()) {
            listButton.setContentDescription("listitem/" + name);
            listButton.setOnClickListener(
                    view -> {
                        if (getToggleStatus()) {
                            TrackerUtils.getTrackerInstance()
                                    .trackEvent("dayListItemClicked");
                            handleActionItemSelected();
                        }
                    });
        }
    }

    private void handleActionItemSelected() {
        if (showExcessPopup) {
            showExcessScheduleListPopup();
        } else {
            startSetScheduleWidget();
        }
    }

    /**
     * The yes button, labelled clear, runs the merge action; the no button, labelled remove, runs
     * the remove action; the cross only hides the dialog.
     */
    private void showExcessScheduleListPopup() {
        R10kDialog dialog = gc.createDialog();
        dialog.setTitle(R.string.wn_scheduling_error);
        dialog.setHTMLText(gc.getContext().getString(R.string.wn_scheduling_error_desc1)
                + "<br/><br/> <b>" + gc.getContext().getString(R.string.wn_remove) + "</b> "
                + gc.getContext().getString(R.string.wn_scheduling_error_desc2)
                + " <b>" + gc.getContext().getString(R.string.wn_clear) + "</b> "
                + gc.getContext().getString(R.string.wn_scheduling_error_desc3)
                + "<br/><br/>" + gc.getContext().getString(R.string.wn_scheduling_error_desc4));
        dialog.setTextAtCenter();
        dialog.setYesButtonText(R.string.general_clear);
        dialog.setNoButtonText(R.string.wn_remove);
        dialog.setYesListener(new Runnable() {
            @Override
            public void run() {
                // Inside the anonymous Runnable, this is the listener itself, so each lock belongs
                // to its own listener object and not to the widget.
                synchronized (this) {
                    actionExcessScheduleListPopup();
                }
            }
        });
        dialog.setNoListener(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    actionRemoveExcessScheduleListPopup();
                }
            }
        });
        dialog.showCrossCloseImage();
        dialog.setCloseListener(dialog::hide);
        dialog.show();
    }

    /**
     * Merges this widget's current lists with the true flag, then asks ScheduleHelper again
     * whether the popup is still needed.
     */
    private void actionExcessScheduleListPopup() {
        ScheduleHelper scheduleHelper = new ScheduleHelper(gc);
        scheduleHelper.writeMergedListValue(gc,offsetValue,true,offScheduleList,MAX_SCHEDULE_COUNT,onScheduleList);
        showExcessPopup = scheduleHelper.isExcessScheduleList(gc, name, MAX_SCHEDULE_COUNT);
    }

    /**
     * Walks offsets checkOffset(1) to checkOffset(7), reloads the off and on lists for each with
     * an empty name, and writes each back with the false flag. Only then is showExcessPopup
     * re-evaluated, once for this widget's name.
     */
    private void actionRemoveExcessScheduleListPopup() {
        ScheduleHelper scheduleHelper = new ScheduleHelper(gc);
        for (int i = 1; i <= 7; i++) {
            List<ScheduleCircularModel> listOffSchedule = scheduleHelper.getListOffSchedule("", gc, ScheduleHelper.checkOffset(i));
            List<ScheduleCircularModel> listOnSchedule = scheduleHelper.getListOnSchedule(listOffSchedule, gc, ScheduleHelper.checkOffset(i));
            scheduleHelper.writeMergedListValue(gc, ScheduleHelper.checkOffset(i),false,listOffSchedule,MAX_SCHEDULE_COUNT,listOnSchedule);
        }
        showExcessPopup = scheduleHelper.isExcessScheduleList(gc, name, MAX_SCHEDULE_COUNT);
    }

    private void startSetScheduleWidget() {
        // Passes onScheduleList itself to the editor; the callback shows a success snackbar for
        // 3000 ms.
        GuiWidget ungroupedWidget = new SetScheduleWidget(gc, name, 210000, onScheduleList, () -> {
            gc.showSnackbar(gc.getContext().getDrawable(R.drawable.mode_tick_mark), gc.getContext().getString(R.string.schedule_success_banner), 3000);
        });
        gc.enterGuiWidget(ungroupedWidget);
    }

    /**
     * Copies configuration only when the parent is a MeasureWidget and this widget has no URIs
     * yet; if the parent also has none, the copy is repeated on every call.
     */
    protected void ensureParameterList() {
        if (parentWidget instanceof MeasureWidget) {
            MeasureWidget ungroupedWidget = (MeasureWidget) parentWidget;
            if (uriList.isEmpty()) {
                cloneConfigFrom(ungroupedWidget);
            }
        }
    }

    /**
     * The source's own ensureParameterList runs first, so its lists are complete before copying.
     * The lists and unitStrings are copied, while forceUnit is shared by reference.
     */
    private void cloneConfigFrom(MeasureWidget source) {
        source.ensureParameterList();
        uriList.clear();
        uriList.addAll(source.uriList);
        keyList.clear();
        keyList.addAll(source.keyList);
        disableUri = source.disableUri;
        disabledValue = source.disabledValue;
        forceUnit = source.forceUnit;
        unitStrings.clear();
        unitStrings.putAll(source.unitStrings);
    }

    @Override
    public void addUrisRequiredForDisplay(LdmValueGroup group) {
        super.addUrisRequiredForDisplay(group);
        addUriList(group, uriList);
        group.addChild(LdmUris.GEP40_SCHEDULING_1);
        group.addChild(LdmUris.GEP40_SCHEDULING_2);
        group.addChild(LdmUris.GEP40_SCHEDULING_3);
        group.addChild(LdmUris.GEP40_SCHEDULING_4);
        group.addChild(LdmUris.GEP40_SCHEDULING_5);
    }

    @Override
    public void addUrisForListView(LdmValueGroup group) {
        super.addUrisForListView(group);
        if (disableUri != null) {
            group.addChild(disableUri);
        }
    }


    @Override
    public boolean isVisibileInList() {
        boolean retVal = super.isVisibileInList();
        if (retVal == true) {
            LdmMeasure maxrow = gc.getCurrentMeasurements().getMeasure(maxRowsUri);
            if (maxrow != null) {
                retVal = maxrow.getScaledValue() > 0;
            }
        }
        if (LdmUtils.isXConnect(gc.getCurrentMeasurements())) {
            if (helpId != null && helpId.equals("temperature_influence")) {
                return false;
            }
        }
        return retVal;
    }

    @Override
    public boolean isDisableUriSelected(LdmValues values) {
        if (disableUri != null) {
            return isDisplayDisabled(values);
        }
        return false;
    }

    /**
     * Greys out only the day entries chosen by shouldDisabled, but recolors the chart for every
     * entry.
     */
    @Override
    public void setListDisabled(LdmValues values) {
        if (listButton == null) {
            return;
        } else if (shouldDisabled()) {
            listButton.setEnabled(false);
            final int disabledTextColor = ContextCompat.getColor(gc.getContext(), R.color.textLightGrey);
            setTextColor(disabledTextColor);

            ImageView enterArrow = listButton.findViewById(R.id.singlemeasure_enter_arrow);
            enterArrow.setColorFilter(disabledTextColor);
        }
        setColorBasedOnSelection(getToggleStatus());
    }

    /**
     * Colors the title and value views only; name views keep their color.
     */
    private void setTextColor(int color) {
        final TextView title = listButton.findViewById(R.id.measure_title);
        title.setTextColor(color);

        int linesCount = getNumberOfMeasurementLines();
        for (int i = 0; i < linesCount; i++) {
            TextView valueView = getValueView(i);
            valueView.setTextColor(color);
        }
    }

    /**
     * Undoes the grey-out from setListDisabled; valueNotificationAsListItem calls it at every
     * update.
     */
    private void setDefaultView() {
        listButton.setEnabled(true);
        final int defaultTextColor = ContextCompat.getColor(gc.getContext(), R.color.textWhite);
        setTextColor(defaultTextColor);
        ImageView enterArrow = listButton.findViewById(R.id.singlemeasure_enter_arrow);
        enterArrow.setColorFilter(defaultTextColor);
    }

    @Override
    public void valueNotificationAsListItem(LdmValues values) {
        if (listButton == null) {
            return;
        }
        if (toggle != null) {
            toggle.setChecked(getToggleStatus());
        }
        setDefaultView();
        LdmMeasure measure = values.getMeasure(maxRowsUri);
        if (measure != null) {
            // The cast truncates: a scaled value of 2.7 asks for 2 lines.
            showMeasurementLines((int) measure.getScaledValue());
        }
        if (disableUri != null) {
            if (isDisplayDisabled(values)) {
                displayDisabledValue();
                // Returns before updateListValues is posted, so the disabled text is not
                // overwritten by schedule lines.
                return;
            } else if (displayingDisabledValue) {
                displayingDisabledValue = false;
                // Rebuilt once, when the disabled condition ends, using one line per configured
                // key.
                inflateMeasurementLines(keyList.size(), null);
            }
        }

        gc.runOnUiThread(this::updateListValues);
    }


    /**
     * idx indexes keyList and uriList together; the key selects the forced unit and unit string,
     * either of which may be absent.
     */
    protected void updateMeasureValueField(int idx, LdmValues values, TextView valueView) {
        if (valueView != null) {
            final String key = keyList.get(idx);
            LdmMeasure measure = values.getMeasure(uriList.get(idx));
            updateMeasureTextView(measure, null, valueView, forceUnit.get(key), unitStrings.get(key), true);
        }
    }

    /**
     * A disabled value of "#Name" matches the option name of the measure. Otherwise it is parsed
     * as an integer and compared with the truncated scaled value, so "0" matches 0.4. The
     * "disabled" parameter must be set whenever "disableUri" is, since it is read as soon as a
     * measure is found.
     */
    private boolean isDisplayDisabled(LdmValues values) {
        LdmMeasure measure = values.getMeasure(disableUri);
        if (measure != null) {
            if (disabledValue.startsWith("#")) {
                if (measure.getLdmOptionValue() != null &&
                        disabledValue.substring(1).equals(measure.getLdmOptionValue().getName())) {
                    return true;
                }
            } else {
                if ((int) measure.getScaledValue() == Integer.parseInt(disabledValue)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a single line and fills every line found. With a "#" value the line shows the disable
     * measure's display text; otherwise, or when the measure is missing, it shows the not-active
     * text.
     */
    private void displayDisabledValue() {
        inflateMeasurementLines(1, null);
        int linesCount = getNumberOfMeasurementLines();
        for (int i = 0; i < linesCount; i++) {
            TextView valueView = getValueView(i);
            if (disabledValue.startsWith("#")) {
                LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(disableUri);
                if (measure != null) {
                    updateTextWidget(valueView, measure.getDisplayMeasurement());
                } else {
                    updateText(valueView, R.string.ov_NotActive);
                }
            } else {
                updateText(valueView, R.string.ov_NotActive);
            }
        }
        displayingDisabledValue = true;
    }

    @Override
    public void extractAttributes(Attributes attributes) {
        String uri = attributes.getValue("uri");
        if (uri != null) {
            keyList.add("uri");
            uriList.add(new LdmUriImpl(uri));
        }
        super.extractAttributes(attributes);
    }

    @Override
    public void addParam(String name, String value) {
        if (name.equals("disableUri")) {
            disableUri = new LdmUriImpl(value);
        } else if (name.equals("disabled")) {
            disabledValue = value;
        } else if (name.toLowerCase().endsWith(".fractiondigits")) {
            // Just ignore for now
        } else if (name.equals("additionaldescription")) {
            // Just ignore for now
        } else if ("max_rows_uri".equals(name)) {
            maxRowsUri = new LdmUriImpl(value);
        } else if ("forceunit".equals(name)) {
            // The value must hold a unit pair split by ";", for example "a;b"; without the
            // separator items[1] throws.
            String[] items = value.split(";");
            forceUnit.put("uri", new LdmMeasureUnit(items[0], items[1]));
        } else if (name.startsWith(FORCEUNIT_DOT)) {
            // For "forceunit.flow" the key is "flow", matching an entry whose parameter name was
            // "flow".
            String uri = name.substring(FORCEUNIT_DOT.length());
            String[] items = value.split(";");
            forceUnit.put(uri, new LdmMeasureUnit(items[0], items[1]));
        } else if (name.startsWith(UNITSTRING_DOT)) {
            String uri = name.substring(UNITSTRING_DOT.length());
            unitStrings.put(uri, value);
        } else if ("title".equalsIgnoreCase(name)) {
            super.addParam(name, value);
        } else if (name.equals("offset")) {
            try {
                offsetValue = Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                // On a parse error offsetValue keeps its previous value.
                Log.e("NumberFormatException", ex.getMessage());
            }
        } else {
            keyList.add(name);
            uriList.add(new LdmUriImpl(value));
        }
    }

    @Override
    public void addValuesToReport(Report report, Context context, String parent) {
        if (getToggleStatus()) {

            final String key = mapStringKeyToString(context, "ov.Enabled");
            String value;
            if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
                value = context.getResources().getString(R.string.wn_Eco_schedule);
            } else {
                value = context.getResources().getString(R.string.wn_Scheduling);
            }
            ReportValue reportValue = new ReportValue("", value, key, "");
            if (LdmUtils.isScala1(gc.getCurrentMeasurements())) {
                report.addToScheduledValue(reportValue, context);
            } else {
                report.addReportValue(reportValue, context);
            }

            if (parentWidget instanceof GroupWidget || parentWidget instanceof SettingsWidget) {
                // Builds the views if needed and pushes current values, so the line count read
                // next reflects current measurements.
                refreshContent(context);
                int numberOfMeasurementLines = getNumberOfMeasurementLines();
                for (int i = 0; i < numberOfMeasurementLines; i++) {
                    ViewGroup linesContainer = listButton.findViewById(R.id.measure_lines_container);
                    if (linesContainer.getChildAt(i).getVisibility() == View.VISIBLE) {
                        String formatedString;
                        // A single line is labelled with the title alone; several lines are
                        // labelled "title, name".
                        if (numberOfMeasurementLines == 1) {
                            formatedString = getTopTitle(context);
                        } else if (getNameView(i).getTag() != null) {
                            if (!R10kReportV2.isGBLocale) {
                                // Outside the GB locale the label uses the English text of the
                                // resource found from the name view's tag, so the report text does
                                // not depend on the UI language.
                                int resId = mapStringKeyToResId(getNameView(i).getResources(), getNameView(i).getTag().toString());
                                formatedString = getTopTitle(context) + ", " + R10KApplication.getEnglishStringResources(resId);
                            } else {
                                formatedString = getTopTitle(context) + ", " + getNameView(i).getText().toString();
                            }
                        } else {
                            formatedString = getTopTitle(context) + ", " + getNameView(i).getText().toString();
                        }
                        String value1 = getValueView(i).getText().toString();
                        ReportValue reportValue1 = new ReportValue(parent, formatedString, value1, "");
                        if (LdmUtils.isScala1(gc.getCurrentMeasurements())) {
                            // Rows labelled exactly "scheduleToggle" are left out of the Scala1
                            // scheduled section.
                            if (!formatedString.equals("scheduleToggle")) {
                                report.addToScheduledValue(reportValue1, context);
                            }
                        } else {
                            report.addReportValue(reportValue1, context);
                        }
                    }
                }
            }

        } else {
            final String key = mapStringKeyToString(context, "ov.Disabled");
            // The disabled row always uses the Scheduling text, Mixit included.
            String value = context.getResources().getString(R.string.wn_Scheduling);
            ReportValue reportValue = new ReportValue("", value, key, "");
            if (LdmUtils.isScala1(gc.getCurrentMeasurements())) {
                report.addToScheduledValue(reportValue, context);
            } else {
                report.addReportValue(reportValue, context);
            }
        }
    }

    /**
     * When the entry was never shown, it is built into a detached FrameLayout so the report can
     * read lines from views that are not on screen.
     */
    protected void refreshContent(Context context) {
        if (listButton == null) {
            FrameLayout layout = new FrameLayout(context);
            layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            showInListView(layout);
        }
        valueNotificationAsListItem(gc.getCurrentMeasurements());
    }

    /**
     * Reads the flag at position 4, 0 of the main scheduling object, the same position
     * updateToggleButton writes.
     */
    protected boolean getToggleStatus() {
        return LCLCDClass10Data.getUINT8Boolean(gc.getCurrentMeasurements(), LdmUris.GEP40_SCHEDULING_MAIN, 4, 0);
    }

    @Override
    public void recycle() {
        valueViewList.clear();
        listButton = null;
        offScheduleList.clear();
        onScheduleList.clear();
    }

}
