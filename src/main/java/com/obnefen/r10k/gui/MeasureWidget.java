/*
 * Shows a device measurement as a list row with a title and one or more name/value lines, and
 * builds the detail and report text for it. Configuration arrives through extractAttributes and
 * addParam, which fill the index-aligned keyList and uriList along with unit overrides and a
 * disable rule. showInListView inflates the row, and valueNotificationAsListItem then refreshes
 * each value line from a LdmValues snapshot through updateMeasureValueField, which picks a
 * device-specific formatting branch. A child widget with no parameters of its own copies its
 * parent's configuration through ensureParameterList. addValuesToReport reuses the same views,
 * building them off-screen when needed, so report text matches what the list shows.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.firmware.response.Update;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.gui.mode.ControlModeGridWidget;
import com.obnefen.r10k.gui.scala.AlternationOptionListWidget;
import com.obnefen.r10k.gui.scala.AlternationRunTimeWidget;
import com.obnefen.r10k.gui.scala.ScalaDashboardWidget;
import com.obnefen.r10k.gui.security.PinDialog;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmMeasureUnit;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.obnefen.r10k.ldm.geni.sl.SetpointLogic;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.UnitConversion;
import com.obnefen.r10k.report.R10kReportV2;
import com.obnefen.r10k.report.Report;
import com.obnefen.r10k.report.ReportValue;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.xml.sax.Attributes;

 /**
  * List-row widget with one value line per configured key/URI pair. An optional leading
  * description line, counted by skipLines, sits in front of the value lines. The row can also
  * collapse to a single "disabled" line while the disable rule matches.
  */
 @SuppressWarnings({"unused", "SpellCheckingInspection"})
public class MeasureWidget extends GuiWidget {
    // Row height in dp with no lines; updateHeight adds LINE_HEIGHT for each line and then scales
    // by screen density.
    public static final int BASE_HEIGHT = 60;
    public static final int LINE_HEIGHT = 20;

    // Prefix of addParam names that force a unit for one key; the rest of the name becomes the
    // forceUnit key.
    private static final String FORCEUNIT_DOT = "forceunit.";
    // Prefix of addParam names that give a unit string for one key; the rest of the name becomes
    // the unitStrings key.
    private static final String UNITSTRING_DOT = "unitstring.";
    // isVisibileInList compares Utils.getConnectedProduct(gc) with this string and with
    // SAVER_MULTI_PUMP to decide whether the "Multipump" row is visible.
    public final String MAGNA3_MULTI_PUMP = "MAGNA3 D";
    public final String SAVER_MULTI_PUMP = "TPE3 D";
    // Line keys in configuration order. Entry i belongs to uriList entry i, and
    // updateMeasureValueField and inflateMeasurementLines rely on that pairing.
    public final List<String> keyList = new ArrayList<>();
    // URIs read for each line. Every addParam or extractAttributes call that adds a URI also adds
    // its key, so the two lists keep the same length.
    protected final List<LdmUri> uriList = new ArrayList<>();
    // Unit strings keyed by line key. They are passed to updateMeasureTextView with the forced
    // unit for the same key.
    protected Map<String, String> unitStrings = new HashMap<>();
    // Value TextViews of the data lines only, not the description line. The list is cleared each
    // time the lines are rebuilt.
    private final List<TextView> valueViewList = new ArrayList<>();
    // Measurement whose value decides whether the row shows a "disabled" line in place of its
    // values. When null, there is no disable rule.
    protected LdmUri disableUri;
    // Value that disableUri must have for the row to count as disabled. It is either an integer
    // string, or "#" followed by an option name.
    protected String disabledValue;
    // Captured in showInListView from the parent view. It is used later for string lookups and
    // colours, so it is null until the row has been shown once.
    protected Context context;
    // True while displayDisabledValue has collapsed the row to one line, so
    // valueNotificationAsListItem knows it must rebuild the full line set when the disable rule
    // stops matching.
    private boolean displayingDisabledValue;
    private ImageView indicatorImage;
    // Set in showInListView when getECUName returns a non-empty name. refreshAlarmSimulationStatus
    // then keeps settings_layout_firmware visible while a BLE or demo connection lasts.
    private boolean isFirmwareUpdateAvailable;

    // Shows or hides the alarm indicator icon. A resource id of 0 or less hides it. The call does
    // nothing before showInListView has found the indicator view.
    protected void setMeasureIndicator(int resource) {
        if (indicatorImage != null) {
            if (resource <= 0) {
                indicatorImage.setVisibility(View.GONE);
            } else {
                indicatorImage.setImageResource(resource);
                indicatorImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    public ViewGroup listButton;

    // Optional URI whose scaled value is the number of lines to show and whether the row is
    // visible at all. A value of 0 or less hides the row.
    private LdmUriImpl maxRowsUri;
    // Number of leading description lines before the value lines. It is 1 when
    // additionalDescriptionKey is set and 0 otherwise. Every loop over value views starts at this
    // index.
    private int skipLines;

    // String key of the optional description line, set through the "additionaldescription"
    // parameter.
    private String additionalDescriptionKey = null;
    protected Map<String, LdmMeasureUnit> forceUnit = new HashMap<>();//Holds the ldm unit to force on each uri

    public MeasureWidget(GuiContext gc, String name, int defaultHelpId) {
        super(gc, name, defaultHelpId);
    }

    @Override
    public void showInListView(ViewGroup parent) {
        // The context must be captured before anything else, because the title, line and
        // disabled-state helpers below read this field.
        context = parent.getContext();
        listButton = inflateViewGroup(R.layout.measurewidget, parent);
        indicatorImage = listButton.findViewById(R.id.measure_alarm_indicator);

        // The whole row doubles as the help layout, so help handling in the base class acts on the
        // same view.
        this.helpListLayout = listButton;

        setFormattedText((TextView) listButton.findViewById(R.id.measure_title), getTopTitle(context));

        // The raw title also drives the firmware check and is passed to inflateMeasurementLines,
        // where it is compared with the accuracy-of-values strings.
        String text = getTopTitle(context);
        // The firmware row is offered only for the device families these LdmUtils checks accept,
        // and only when the title is exactly "Firmware" and the connection is BLE or demo mode.
        if (LdmUtils.isRedWolfBLEProduct(gc.getCurrentMeasurements()) || LdmUtils.isXConnect(gc.getCurrentMeasurements()) || LdmUtils.isScala1(gc.getCurrentMeasurements())) {
            if (text.equals("Firmware") && (gc.isConnectedUsingBLE() || gc.isInDemoMode())) {
                try {
                    // Any failure in the update lookup is caught below and only logged, so the row
                    // still inflates, just without the firmware marker.
                    List<Update> recipeResponseList = getRecipeResponseList();
                    if (recipeResponseList != null && !recipeResponseList.isEmpty()) {
                        String firmwareId = "00000030R0001";
                        String ecuName = getECUName(recipeResponseList, firmwareId);

                        // A non-empty ECU name for this firmware id marks an update as available
                        // and reveals settings_layout_firmware. A null or empty name leaves the
                        // layout as inflated.
                        if (ecuName != null && !ecuName.equals("")) {
                            isFirmwareUpdateAvailable = true;
                            LinearLayout firmware = listButton.findViewById(R.id.settings_layout_firmware);
                            firmware.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    Log.e("FirmwareAPI", String.valueOf(e.getLocalizedMessage()));
                }
            }
        }

        // Measured before skipLines is recomputed. keyList holds only data keys, so the
        // description line is added on top of this count.
        int numLines = keyList.size();
        setupEnterArrow();
        // Reset on every show, so that a widget shown again does not accumulate description lines.
        skipLines = 0;

        if (additionalDescriptionKey != null) {
            ++skipLines;
        }

        inflateMeasurementLines(numLines, text);
    }

    // Counts every child row in the container, including a description row and rows hidden by
    // showMeasurementLines.
    protected int getNumberOfMeasurementLines() {
        ViewGroup measureLinesContainer = listButton.findViewById(R.id.measure_lines_container);
        return measureLinesContainer.getChildCount();
    }

    // Appends one more line row and records its value view. showMeasurementLines uses it to grow
    // the row when maxRowsUri asks for more lines.
    protected void addMeasurementLine() {
        ViewGroup measureLinesContainer = listButton.findViewById(R.id.measure_lines_container);
        ViewGroup measureLine = inflateViewGroup(R.layout.measurewidget_line, measureLinesContainer);
        valueViewList.add((TextView) measureLine.findViewById(R.id.measure_value));
    }

    // Sets the row height in pixels from the line count. For example, 3 lines at density 2.0 give
    // (60 + 20 × 3) × 2 = 240 px. The result is cast to int, so any fraction is truncated.
    protected void updateHeight(int lineCount) {
        ViewGroup.LayoutParams lp = listButton.getLayoutParams();
        lp.height = (int) ((BASE_HEIGHT + LINE_HEIGHT * lineCount) * listButton.getResources().getDisplayMetrics().density);
    }

    // Returns the name label of the line at lineNum, counting the description row. The index must
    // be below getNumberOfMeasurementLines.
    protected TextView getNameView(int lineNum) {
        ViewGroup measureLinesContainer = listButton.findViewById(R.id.measure_lines_container);
        View measureLine = measureLinesContainer.getChildAt(lineNum);
        return measureLine.findViewById(R.id.measure_name);
    }

    protected TextView getValueView(int lineNum) {
        ViewGroup measureLinesContainer = listButton.findViewById(R.id.measure_lines_container);
        View measureLine = measureLinesContainer.getChildAt(lineNum);
        return measureLine.findViewById(R.id.measure_value);
    }

    // Returns the auto-resizing value view of a line, with resizing turned off through
    // setNoNeedsResize(true) before it is returned.
    protected TextView getValueViewFittedModules(int lineNum) {
        ViewGroup measureLinesContainer = listButton.findViewById(R.id.measure_lines_container);
        View measureLine = measureLinesContainer.getChildAt(lineNum);
        R10kAutoResizeTextViewNoEllipsize textView = measureLine.findViewById(R.id.measure_value_fitted);
        textView.setNoNeedsResize(true);
        return textView;
    }

    // Makes exactly numLines rows visible. It adds rows when there are too few and hides surplus
    // rows with GONE rather than removing them, so a later larger count reuses them. For example,
    // 4 existing rows and numLines 2 leave rows 2 and 3 hidden. The height follows numLines, not
    // the number of children.
    protected void showMeasurementLines(int numLines) {
        ViewGroup measureLinesContainer = listButton.findViewById(R.id.measure_lines_container);
        int childCount = measureLinesContainer.getChildCount();
        // childCount is advanced by the loop, so after it childCount is the larger of the original
        // count and numLines. The visibility loop then covers every row.
        for (; childCount < numLines; ++childCount) {
            addMeasurementLine();
        }
        for (int i = 0; i < childCount; ++i) {
            if (i < numLines) {
                measureLinesContainer.getChildAt(i).setVisibility(View.VISIBLE);
            } else {
                measureLinesContainer.getChildAt(i).setVisibility(View.GONE);
            }
        }
        updateHeight(numLines);
    }

    // Rebuilds every line from scratch. It inflates skipLines + numLines rows; rows below
    // skipLines hold the description, and row i above them uses keyList[i − skipLines]. For
    // example, skipLines 1 and numLines 2 give 3 rows: the description, then keys 0 and 1. The
    // name view's tag gets the resolved string key, which addValuesToReport uses for report
    // labels.
    protected void inflateMeasurementLines(int numLines, String listTitle) {
        // Cleared together with the container, so that stale value views from an earlier build are
        // not updated.
        valueViewList.clear();

        ViewGroup measureLinesContainer = listButton.findViewById(R.id.measure_lines_container);
        measureLinesContainer.removeAllViews();
        // With reporting option "skipChild" the container is left empty. The row then has no
        // lines, and its height is not recomputed on this path.
        if (reportingOption != null && reportingOption.equals("skipChild")) {
            return;
        }
        // When numLines is passed as 1 from displayDisabledValue, only the first key is used, so a
        // disabled row shows a single line whatever keyList holds.
        for (int i = 0; i < skipLines + numLines; ++i) {
            ViewGroup measureLine = inflateViewGroup(R.layout.measurewidget_line, measureLinesContainer);

            TextView name = measureLine.findViewById(R.id.measure_name);
            TextView value = measureLine.findViewById(R.id.measure_value);
            try {
                if (skipLines <= i) {
                    valueViewList.add(value);

                    // A single-line row hides its name for keys "uri" and "noTitle", so the title
                    // alone labels the value. The accuracy-of-values titles always show the name.
                    if (numLines == 1) {
                        if ((listTitle != null) && (context != null) &&
                                (listTitle.equals(context.getResources().getString(R.string.wn_Accuracy_of_values)) ||
                                        listTitle.equals(context.getResources().getString(R.string.wn_Accuracy_of_values_System)))) {
                            name.setVisibility(View.VISIBLE);
                            setFormattedText(name, mapStringKeyToString(context, widgetName2Key(keyList.get(i - skipLines))) + ": ");
                            name.setTag(widgetName2Key(keyList.get(i - skipLines)));
                        } else if (keyList.get(i - skipLines).equals("uri") || keyList.get(i - skipLines).equals("noTitle")) {
                            name.setVisibility(View.GONE);
                        } else {
                            // For this device family and help key, the key is shown as it is, with
                            // no string-table lookup.
                            if (LdmUtils.isMixit(gc.getCurrentMeasurements()) && getTitleHelp().equalsIgnoreCase("system_pressure_alarm")) {
                                setFormattedText(name, keyList.get(i - skipLines) + ": ");
                            } else {
                                setFormattedText(name, mapStringKeyToString(context, widgetName2Key(keyList.get(i - skipLines))) + ": ");
                            }
                            name.setTag(widgetName2Key(keyList.get(i - skipLines)));
                        }
                    } else {
                        // In multi-line rows, an empty key or "noTitle" hides the name label, and
                        // the value keeps its own line.
                        if (keyList.get(i - skipLines).length() > 0 && !keyList.get(i - skipLines).equals("noTitle")) {
                            setFormattedText(name, mapStringKeyToString(context, widgetName2Key(keyList.get(i - skipLines))) + ": ");
                            name.setTag(widgetName2Key(keyList.get(i - skipLines)));
                        } else {
                            name.setVisibility(View.GONE);
                        }

                    }

                } else {
                    // Description rows hide the name and put the text, found under "<widget
                    // name>.<key>", in the value view. The name tag still gets that key.
                    if (additionalDescriptionKey != null) {
                        name.setVisibility(View.GONE);
                        setFormattedText(value, mapStringKeyToString(context, this.name + "." + additionalDescriptionKey));
                        name.setTag(this.name + "." + additionalDescriptionKey);
                    }
                }
            } catch (Exception e) {
                // A failure while labelling one line is logged, and the loop goes on with the next
                // line.
                Log.e("Error", Objects.requireNonNull(e.getMessage()));
            }

        }

        // The height counts every inflated row, including the description row, unlike
        // showMeasurementLines, which counts only visible lines.
        updateHeight(measureLinesContainer.getChildCount());
    }

    // Replaces all lines with one multi-line row that shows only the description text, and hides
    // the separator. The height is then computed as if scaleLabelHeight lines were present. The
    // method does nothing when no description key is set.
    protected void inflateMeasurementLineAdditionalDescription(int scaleLabelHeight) {
        if (additionalDescriptionKey != null) {
            // Value views are cleared, and this path adds none, so later value updates through
            // valueViewList find nothing to write.
            valueViewList.clear();

            View seperator = listButton.findViewById(R.id.measure_lines_seperator);
            seperator.setVisibility(View.GONE);

            ViewGroup measureLinesContainer = listButton.findViewById(R.id.measure_lines_container);
            measureLinesContainer.removeAllViews();

            ViewGroup measureLine = inflateViewGroup(R.layout.measurewidget_line, measureLinesContainer);

            TextView name = measureLine.findViewById(R.id.measure_name);
            TextView value = measureLine.findViewById(R.id.measure_value);
            try {
                value.setVisibility(View.GONE);
                name.setSingleLine(false);

                setFormattedText(name, mapStringKeyToString(context, additionalDescriptionKey));
                updateHeight(scaleLabelHeight);
            } catch (Exception e) {
                Log.e("Error", Objects.requireNonNull(e.getMessage()));
            }
        }
    }

    // For widgets that can be entered, this wires the click handler on the whole row. Other
    // widgets only hide the enter arrow.
    protected void setupEnterArrow() {
        if (isEnterWidget()) {
            listButton.setContentDescription("listitem/" + name);
            // On click the handler sends the tracking events first. It then shows either an
            // auto-adapt warning, or a PIN prompt, or opens the widget, in that order of
            // preference.
            listButton.setOnClickListener(v -> {
                TrackerUtils.adobeTrackClickEvent(name);
                TrackerUtils.adobeTrackSettingsClickEvent(name);
                TrackerUtils.adobeTrackListItemSettingClickEvent(name);
                TrackerUtils.controlModeClickEvent(name);

                // View.NO_ID marks that no warning dialog was shown. The dialog branch below
                // replaces it with the OK button's string id, which also suppresses navigation.
                int id = View.NO_ID;
                boolean showShortTimeOutMessageOfAutoAdapt = false;
                // Only the "Setpoint" row checks SetpointLogic. In auto-adapt mode the user sees
                // the warning and the widget is not entered on this click.
                if (name.trim().equals("Setpoint")) {
                    SetpointLogic setPointLogic = SetpointLogic.create(gc.getCurrentDevice(), gc.getCurrentMeasurements());
                    if (setPointLogic.isAutoAdaptMode()) {
                        showShortTimeOutMessageOfAutoAdapt = true;
                    }
                }
                if (showShortTimeOutMessageOfAutoAdapt) {
                    R10kDialog dialog = gc.createDialog();
                    dialog.setText(context.getResources().getString(R.string.popup_Autoadapt_setpoint_warning));
                    dialog.setTitle(R.string.Warning);

                    id = R.string.general_ok;
                    dialog.setYesButtonText(id);
                    dialog.setYesListener(dialog::hide);
                    dialog.show();
                }
                if (id == View.NO_ID) {
                    // A visible lock icon means the row is PIN-protected. enterWidget runs only
                    // from the PinDialog callback, so it is not called until the dialog reports
                    // back.
                    if (listButton.findViewById(R.id.measure_lock).getVisibility() == View.VISIBLE) {
                        PinDialog pinDialog = gc.createPinDialog();
                        pinDialog.showDialogFromListing(1, dismissId -> {
                            enterWidget();
                        });
                        pinDialog.show();
                    } else
                        enterWidget();
                }
            });
        } else {
            showEnterArrow(false);
        }

    }

    // INVISIBLE rather than GONE keeps the arrow's space, so the row layout does not shift when
    // the arrow toggles.
    protected void showEnterArrow(boolean showArrow) {
        View enterArrow = listButton.findViewById(R.id.singlemeasure_enter_arrow);
        enterArrow.setVisibility(showArrow ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showLockIcon(boolean showLockIcon) {
        // Only a true argument updates the lock view. A false argument leaves its current
        // visibility as it is.
        if (showLockIcon) {
            View lock = listButton.findViewById(R.id.measure_lock);
            // The lock shows only when security validation is active and isGoSecurityLocked
            // reports a lock.
            lock.setVisibility(gc.isSecurityValidation() && isGoSecurityLocked() ? View.VISIBLE : View.GONE);
        }
    }

    // Lets a child MeasureWidget with no URIs of its own inherit its parent's configuration the
    // first time it needs one. A widget whose uriList already has entries keeps them.
    protected void ensureParameterList() {
        if (parentWidget instanceof MeasureWidget) {
            MeasureWidget measureParent = (MeasureWidget) parentWidget;
            if (uriList.isEmpty())
                cloneConfigFrom(measureParent);
        }
    }

    // Copies the parent's line setup after first making sure the parent has resolved its own, so a
    // chain of nested MeasureWidgets takes the configuration from the nearest ancestor that has
    // one. Keys and URIs are copied into this widget's lists, and forceUnit is assigned by
    // reference, so later puts are visible to both widgets.
    public void cloneConfigFrom(MeasureWidget measureParent) {
        measureParent.ensureParameterList();
        // Clearing before addAll replaces the lists instead of appending, so repeated cloning does
        // not duplicate lines.
        uriList.clear();
        uriList.addAll(measureParent.uriList);
        keyList.clear();
        keyList.addAll(measureParent.keyList);
        disableUri = measureParent.disableUri;
        disabledValue = measureParent.disabledValue;
        forceUnit = measureParent.forceUnit;
        unitStrings.clear();
        unitStrings.putAll(measureParent.unitStrings);
    }

    protected String getAdditionalDescriptionKey() {
        return this.additionalDescriptionKey;
    }

    // Adds product-specific URIs that some value branches read, then the base class's URIs, then
    // this widget's own line URIs. The family checks can overlap, and in that case several groups
    // are added together.
    @Override
    public void addUrisRequiredForDisplay(LdmValueGroup dest) {

        if (LdmUtils.isRedWolfProduct(gc.getCurrentMeasurements())) {
            dest.addChild(LdmUris.PUMP_Q_LOWFLOW);
            dest.addChild(LdmUris.PUMP_Q);
            dest.addChild(LdmUris.PUMP_H);
            dest.addChild(LdmUris.HIGH_FLOW);
            dest.addChild(LdmUris.LOW_FLOW);
            dest.addChild(LdmUris.FLOWRATE);
            dest.addChild(LdmUris.FLOW_SATURATION);
            dest.addChild(LdmUris.MULTIPUMP_FLOWRATE);
        }
        if (LdmUtils.isMagna1(gc.getCurrentMeasurements())) {
            dest.addChild(LdmUris.MAGNA1_CONTROLMODE);
            dest.addChild(LdmUris.MAGNA1_DI);
        }
        if (LdmUtils.isLCLCD(gc.getCurrentMeasurements())) {
            dest.addChild(LdmUris.LCLCD_RUN_TIME);
        }
        // UNIX_RTC is requested only when the current snapshot already contains it.
        if (gc.getCurrentMeasurements().getMeasure(LdmUris.UNIX_RTC) != null) {
            dest.addChild(LdmUris.UNIX_RTC);
        }

        if (LdmUtils.isSPController(gc.getCurrentMeasurements()) || LdmUtils.isLCLCD(gc.getCurrentMeasurements())) {
            dest.addChild(LdmUris.SP_LIMIT_EXCEED1);
            dest.addChild(LdmUris.SP_LIMIT_EXCEED2);
            dest.addChild(LdmUris.SP_LIMIT_EXCEED1_PRESENTATION_UNIT);
            dest.addChild(LdmUris.SP_LIMIT_EXCEED2_PRESENTATION_UNIT);
            dest.addChild(LdmUris.SP_LIMIT_EXCEED1_SENSOR_STATE);
            dest.addChild(LdmUris.SP_LIMIT_EXCEED2_SENSOR_STATE);
            dest.addChild(LdmUris.SP_LOG_OVERVIEW);
            dest.addChild(LdmUris.SP_LIMIT_EXCEED_PROVIDERS_SENSOR_OBJ);
            dest.addChild(LdmUris.SP_LIMIT_EXCEED_EXTENDED_PROVIDERS_SENSOR_OBJ);
        }

        if (LdmUtils.isScala1(gc.getCurrentMeasurements())) {
            dest.addChild(LdmUris.EXTERNAL_INPUT_ENABLED);
            dest.addChild(LdmUris.EXTERNAL_INPUT_DIGITAL_INPUT_CLOSED);
            dest.addChild(LdmUris.RUN_ON_INPUT_ENABLED);
        }

        // Only one set of over/under-voltage limits is requested: the phase-3 set when phase 3 is
        // connected, otherwise the plain set. This matches the choice updateMeasureValueField
        // makes.
        if (LdmUtils.isLCLCDSeries(gc.getCurrentMeasurements())) {
            if (LdmUtils.isPhase3Connected(gc.getCurrentMeasurements())) {
                dest.addChild(LdmUris.OVER_VOLTAGE_CONFIG_PHASE3_ALARM_LIMIT);
                dest.addChild(LdmUris.OVER_VOLTAGE_CONFIG_PHASE3_WARNING_LIMIT);
                dest.addChild(LdmUris.UNDER_VOLTAGE_CONFIG_PHASE3_ALARM_LIMIT);
                dest.addChild(LdmUris.UNDER_VOLTAGE_CONFIG_PHASE3_WARNING_LIMIT);
            } else {
                dest.addChild(LdmUris.OVER_VOLTAGE_CONFIG_ALARM_LIMIT);
                dest.addChild(LdmUris.OVER_VOLTAGE_CONFIG_WARNING_LIMIT);
                dest.addChild(LdmUris.UNDER_VOLTAGE_CONFIG_ALARM_LIMIT);
                dest.addChild(LdmUris.UNDER_VOLTAGE_CONFIG_WARNING_LIMIT);
            }
        }

        if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements())) {
            dest.addChild(LdmUris.NO_FLOW_AUTO_RESET_ENABLED);
            dest.addChild(LdmUris.NO_FLOW_ENABLED_CHECK);
            dest.addChild(LdmUris.NO_FLOW_AUTO_RESET_ENABLED_CHECK);
            dest.addChild(LdmUris.DRY_RUN_AUTO_RESET_ENABLED);
            dest.addChild(LdmUris.DRY_RUN_ENABLED_CHECK);
            dest.addChild(LdmUris.DRY_RUN_AUTO_RESET_ENABLED_CHECK);
            dest.addChild(LdmUris.GEP40_RESULTING_FLOW);
            dest.addChild(LdmUris.GEP40_RESULTING_FLOW_UNIT);
            dest.addChild(LdmUris.GEP40_RESULTING_FLOW_PRESENTATION_UNIT);
        }
        // Called after the product-specific groups, so the base class and the line URIs are added
        // last.
        super.addUrisRequiredForDisplay(dest);
        addUriList(dest, uriList);
    }

    @Override
    public void addUrisForListView(LdmValueGroup dest) {
        if (disableUri != null)
            dest.addChild(disableUri);
        dest.addChild(LdmUris.K_P_SIGN);

        dest.addChild(LdmUris.ALARM_SIMULATION_ENABLE);
        dest.addChild(LdmUris.ALARM_SIMULATION);

        if (gc.getCurrentMeasurements().getMeasure(LdmUris.UNIX_RTC) != null) {
            dest.addChild(LdmUris.UNIX_RTC);
        }
        super.addUrisForListView(dest);
    }

    // Starts from the base class's answer and the maxRowsUri count. Product-specific rules then
    // override it for certain names and help ids; each one returns at once, ahead of the count.
    @Override
    public boolean isVisibileInList() {
        boolean visibleInList = super.isVisibileInList();
        if (visibleInList) {
            LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(maxRowsUri);
            if (measure != null) {
                // A max-rows value of 0 or less hides the row. If the measure is missing, the base
                // answer stands.
                visibleInList = measure.getScaledValue() > 0;
            }
        }
        if (LdmUtils.isXConnect(gc.getCurrentMeasurements()) && helpId != null && helpId.equals("temperature_influence"))
            return false;
        if (helpId != null && helpId.equals("firmware") && !(gc.isConnectedUsingBLE() || gc.isInDemoMode()))
            return false;
        // For the Pulse and overflow rows, visibility is left to isSensorConfigured with the
        // argument 20 or 65, given as written here.
        if ((LdmUtils.isLC2X2Series(gc.getCurrentMeasurements()) || LdmUtils.isLC2X1Series(gc.getCurrentMeasurements())) && name.equals("Pulse")) {
            if (helpId != null && helpId.equals("lclcd_pulse_flow"))
                return isSensorConfigured(20);
        }
        else if (LdmUtils.isLC2X1Series(gc.getCurrentMeasurements()) && name.equals("overflow")) {
            if (helpId != null && helpId.equals("lc_lcd_overflow"))
                return isSensorConfigured(65);
        }
        else if (name.equals("Multipump")) {
            if (helpId != null && helpId.equals("connect_multi_pump_tpmode")) {
                // With either multi-pump constant connected, the Multipump row is shown even if
                // the base or max-rows checks said otherwise.
                if (Utils.getConnectedProduct(gc).equals(MAGNA3_MULTI_PUMP) || Utils.getConnectedProduct(gc).equals(SAVER_MULTI_PUMP)) {
                    return true;
                }
            }
        }
        return visibleInList;
    }

    // Decides whether the disable rule applies. For this family, when the parent is the dry-run or
    // no-flow detection widget, the row counts as disabled while the matching auto-reset flag is
    // not true. Otherwise the result comes from isDisplayDisabled, or is false when no disableUri
    // is set.
    @Override
    public boolean isDisableUriSelected(LdmValues values) {
        if (parentWidget != null) {
            if(LdmUtils.isLC2X2Series(gc.getCurrentMeasurements())) {
                // The parent's name is compared with localised strings, so this relies on context
                // having been set by showInListView.
                if (((GuiWidget) parentWidget).name.equals(context.getString(R.string.wn_Dry_run_detection)) && !LdmUtils.isTrue(gc.getCurrentMeasurements(), LdmUris.DRY_RUN_AUTO_RESET_ENABLED))
                    return true;
                if (((GuiWidget) parentWidget).name.equals(context.getString(R.string.wn_No_flow_detection)) && !LdmUtils.isTrue(gc.getCurrentMeasurements(), LdmUris.NO_FLOW_AUTO_RESET_ENABLED))
                    return true;
                if (disableUri != null)
                    return isDisplayDisabled(values);
            }
            else if (disableUri != null)
                return isDisplayDisabled(values);
        }
        if (disableUri != null)
            return isDisplayDisabled(values);
        return false;
    }

    // Greys out the row and its arrow and makes it unclickable when shouldDisabled says so. It
    // never re-enables the row; setDefaultView does that on the next value update.
    @Override
    public void setListDisabled(LdmValues values) {
        if (listButton == null) return;
        boolean disabled = shouldDisabled();
        if (disabled) {
            listButton.setEnabled(false);
            int color = ContextCompat.getColor(context, R.color.textLightGrey);
            setTextColor(color);
            ((ImageView) listButton.findViewById(R.id.singlemeasure_enter_arrow)).setColorFilter(color);
            // For these level help ids the value line is also replaced by the empty display value.
            if (helpId != null && (helpId.equals("lclcd_high_level") || helpId.equals("lclcd_start_level_p2") ||
                    helpId.equals("lclcd_start_level_p1") || helpId.equals("lclcd_stop_level") || helpId.equals("lclcd_dry_running_level")))
                updateTextWidget((TextView) listButton.findViewById(R.id.measure_value), DisplayMeasurement.NONE_DISPLAYMEASUREMENT);

        }
    }

    // Recolours the title and every value line after the description rows. Name labels keep their
    // colour.
    private void setTextColor(int color) {
        ((TextView) listButton.findViewById(R.id.measure_title)).setTextColor(color);
        int lineNum = getNumberOfMeasurementLines();
        for (int i = skipLines; i < lineNum; ++i) {
            getValueView(i).setTextColor(color);
        }
    }

    // Reverses setListDisabled: it enables the row again and restores white text and arrow tint.
    protected void setDefaultView() {
        listButton.setEnabled(true);
        int color = ContextCompat.getColor(context, R.color.textWhite);
        setTextColor(color);
        ((ImageView) listButton.findViewById(R.id.singlemeasure_enter_arrow)).setColorFilter(color);
    }

    @Override
    public void valueNotificationAsListItem(LdmValues values) {
        if (listButton == null) return;
        showLockIcon(isLockCellHelpId());

        // Reset on every update, so a row greyed by an earlier setListDisabled call becomes active
        // again once its condition clears.
        setDefaultView();
        LdmMeasure measure;

        measure = values.getMeasure(maxRowsUri);
        if (measure != null) {
            // The line count is the scaled value cast to int. For example, 2.9 shows 2 lines.
            showMeasurementLines((int) measure.getScaledValue());
        }

        if (disableUri != null) {
            // While the disable rule matches, the row shows only the disabled text and skips
            // value, alarm-simulation and arrow updates.
            if (isDisplayDisabled(values)) {
                displayDisabledValue();
                return;
            } else {
                // displayDisabledValue collapsed the row to one line, so the full line set must be
                // rebuilt before values are written into it again.
                if (displayingDisabledValue) {
                    displayingDisabledValue = false;
                    inflateMeasurementLines(keyList.size(), null);
                }
            }
        }
        int lineNum = getNumberOfMeasurementLines();
        // Value line i gets data index i − skipLines, so a description row never takes a key or
        // URI.
        for (int i = skipLines; i < lineNum; ++i) {
            TextView v = getValueView(i);
            updateMeasureValueField(i - skipLines, values, v);
        }
        refreshAlarmSimulationStatus();
        showEnterArrow(isEnterWidget());
    }

    // Shows settings_layout_firmware for the alarm-simulation row while simulation is enabled, or
    // for a row that found an update while on BLE or in demo mode. Any other case makes it
    // INVISIBLE.
    private void refreshAlarmSimulationStatus() {
        LinearLayout firmware = listButton.findViewById(R.id.settings_layout_firmware);
        if (name.equals("Alarm_warning_simulation") && isAlarmSimulationEnabled) {
            firmware.setVisibility(View.VISIBLE);
        } else if (isFirmwareUpdateAvailable && (gc.isConnectedUsingBLE() || gc.isInDemoMode())) {
            firmware.setVisibility(View.VISIBLE);
        } else {
            firmware.setVisibility(View.INVISIBLE);
        }
    }

    // A disabledValue that starts with "#" is matched against the option name of the measure, with
    // the "#" removed. Any other value is parsed as an integer and compared with the scaled value
    // cast to int. For example, "0" matches a scaled value of 0.7. A missing measure or a missing
    // disabledValue means not disabled. An integer value that does not parse makes
    // Integer.parseInt throw.
    protected boolean isDisplayDisabled(LdmValues values) {
        LdmMeasure measure = values.getMeasure(disableUri);
        boolean disableDisplay = false;
        if (measure != null && disabledValue != null) {
            if (disabledValue.startsWith("#")) {
                // For this source URI, a setup enable of 0 counts as disabled whatever the option
                // is. The second URI only hides the firmware layout when both its raw and scaled
                // values are 0, and then falls through to the option-name check.
                if (disableUri.getUri().equals("/Operation/limit_exc/1/source") && (int) values.getMeasure(new LdmUriImpl("/Operation/limit_exc/1/setup/enable")).getScaledValue() == 0) {
                    return true;
                } else if (disableUri.getUri().equals("/Alarm_Warning_Simulation/Alarm_Enable") && (int) values.getMeasure(new LdmUriImpl("/Alarm_Warning_Simulation/Alarm_Enable")).getRawValue() == 0 && (int) values.getMeasure(new LdmUriImpl("/Alarm_Warning_Simulation/Alarm_Enable")).getScaledValue() == 0) {
                    LinearLayout firmware = listButton.findViewById(R.id.settings_layout_firmware);
                    firmware.setVisibility(View.GONE);
                }
                if (measure.getLdmOptionValue() == null) {
                    return false;
                }

                return disabledValue.substring(1).equals(measure.getLdmOptionValue().getName());
            }
            disableDisplay = (int) measure.getScaledValue() == Integer.parseInt(disabledValue);
        }
        return disableDisplay;
    }

    // Collapses the row to a single line and writes the disabled text into it. The text is "not
    // active", or, for "#" rules, the measure's own display text when the measure exists. It reads
    // the current measurements rather than the snapshot that triggered it.
    protected void displayDisabledValue() {
        inflateMeasurementLines(1, null);
        int lineNum = getNumberOfMeasurementLines();
        for (int i = skipLines; i < lineNum; ++i) {
            TextView v = getValueView(i);
            if (disabledValue.startsWith("#")) {
                LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(disableUri);
                if (disableUri.getUri().equals("/Operation/limit_exc/1/source") && (int) gc.getCurrentMeasurements().getMeasure(new LdmUriImpl("/Operation/limit_exc/1/setup/enable")).getScaledValue() == 0) {
                    updateText(v, R.string.ov_NotActive);
                    // The flag is set before this early return too, so the next update that no
                    // longer matches will restore the full lines.
                    displayingDisabledValue = true;
                    return;
                } else if (measure != null) {
                    updateTextWidget(v, measure.getDisplayMeasurement());
                } else {
                    updateText(v, R.string.ov_NotActive);
                }
            } else {
                updateText(v, R.string.ov_NotActive);
            }
        }
        displayingDisabledValue = true;

    }

    // Formats line idx into v. The URI at the same index chooses a branch; the first matching
    // condition wins, and any URI no branch claims falls through to the generic
    // updateMeasureTextView call with the forced unit and unit string for this key. A null view is
    // skipped.
    protected void updateMeasureValueField(int idx, LdmValues values, TextView v) {
        LdmMeasure measure;
        if (v != null) {
            String key = keyList.get(idx);
            LdmUri uri = uriList.get(idx);
            measure = values.getMeasure(uri);

            // These URIs need line-position-aware or multi-measure handling, which the private
            // updateMeasureTextView overload provides.
            if (uri.getUri().equals(LdmUris.LCLCD_PUMP1_STARTS_LAST_HOUR.getUri()) ||
                    uri.getUri().equals(LdmUris.LCLCD_PUMP2_STARTS_LAST_HOUR.getUri()) ||
                    uri.getUri().equals(LdmUris.LCLCD_LEVEL_CONTROL_WATER_LEVEL.getUri()) ||
                    uri.getUri().equals(LdmUris.LCLCD_HMI_SECURITY.getUri()) ||
                    uri.getUri().equals(LdmUris.LCLCD_GO_SECURITY_ENABLED_DISABLED.getUri()) ||
                    uri.getUri().equals(LdmUris.LCLCD_GO_SECURITY_PINCODE.getUri()) ||
                    uri.getUri().equals(LdmUris.LCLCD_SENSOR_ID.getUri()) ||
                    uri.getUri().equals(LdmUris.LCLCD_MOTOR_PROTECTION1_OVERHEATING_TEMP.getUri()) ||
                    uri.getUri().equals(LdmUris.LCLCD_MOTOR_PROTECTION2_OVERHEATING_TEMP.getUri())) {
                updateMeasureTextView(idx, uri, values, v);
            }
            else if (uri.getUri().equals(LdmUris.LCLCD_DRY_RUN_LEVEL.getUri())) {
                LdmMeasure applicationType = values.getMeasure(LdmUris.LCLCD_APPLICATION_TYPE);
                if (applicationType != null) {
                    // Application type 1 greys the whole row. Any other value shows the level
                    // normally, and a missing application type leaves the line untouched.
                    if ((int) applicationType.getScaledValue() == 1)
                        setListDisabled(gc.getCurrentMeasurements());
                    else {
                        updateMeasureTextView(measure, uri, v, forceUnit.get(key), unitStrings.get(key), true);
                    }
                }
            } else if (uri.getUri().equals(LdmUris.MIXIT_SELECT_SETPOINT_SOURCE.getUri()) && measure != null && (int) measure.getScaledValue() == 3) {
                // A setpoint source of 3 shows an outdoor-temperature label chosen by the type
                // byte. Type 1 and type 7 use different string keys; other types show the measure
                // itself.
                int outDoorTemaType = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), LdmUris.MIXIT_OUTDOORTEMP_TYPE, 1, 0);
                if (outDoorTemaType == 1) {
                    setFormattedText(v, mapStringKeyToString(context, "wn.outdoortemp_summary_title"));
                } else if (outDoorTemaType == 7) {
                    setFormattedText(v, mapStringKeyToString(context, "ov.outdoor_temp"));
                } else {
                    updateMeasureTextView(measure, uri, v, forceUnit.get(key), unitStrings.get(key), true);
                }
            } else if (uri.getUri().equals(LdmUris.MIXIT_SETBACK_TEMP.getUri())) {
                // A missing measure or a read failure leaves temp at 0, so the line shows 0 with
                // the mapped degree unit.
                int temp = 0;
                try {
                    temp = (int) measure.getScaledValue();
                } catch (Exception e) {
                    Log.e("Error", Objects.requireNonNull(e.getMessage()));
                }
                v.setText(String.valueOf(temp) + mapUnitString(context, context.getString(R.string.unit_degree_celsius)));
            } else if (uri.getUri().equals(LdmUris.MIXIT_ALARM_CODE.getUri()) && measure != null) {
                int temp = (int) values.getMeasure(uri).getScaledValue();
                // Pads the code to three digits to form the string key. For example, code 5
                // becomes "mixit.alarmcode.005".
                DecimalFormat DecimalFormat = new DecimalFormat("000");
                String number = DecimalFormat.format(temp);
                setFormattedText(v, mapStringKeyToString(context, "mixit.alarmcode." + number));
            } else if (uri.getUri().equals(LdmUris.MIXIT_WARNING_CODE.getUri()) && measure != null) {
                int temp = (int) values.getMeasure(uri).getScaledValue();
                DecimalFormat DecimalFormat = new DecimalFormat("000");
                String number = DecimalFormat.format(temp);
                setFormattedText(v, mapStringKeyToString(context, "mixit.warningcode." + number));
            } else if ((LdmUtils.isSPController(gc.getCurrentMeasurements()) || LdmUtils.isLCLCD(gc.getCurrentMeasurements())) && (uri.getUri().equals("/sp/limit_exceeded_1_conf_obj/measurement") || uri.getUri().equals("/sp/limit_exceeded_2_conf_obj/measurement"))) {
                // Prefer the value at offset 6 when it lies in the 1024..3071 range
                int baseValue = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(), uri, 4, 0);
                // Both values are 16-bit fields read at byte offsets 4 and 6 of the same object,
                // each defaulting to 0. An extended value outside the range falls back to the base
                // value.
                int extendedValue = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(), uri, 6, 0);
                if (extendedValue >= 1024 && extendedValue <= 2047 || extendedValue >= 2048 && extendedValue <= 3071) {
                    displayValue(context, v, extendedValue);
                } else {
                    displayValue(context, v, baseValue);
                }
            } else if ((LdmUtils.isSPController(gc.getCurrentMeasurements()) || LdmUtils.isLCLCD(gc.getCurrentMeasurements())) && (uri.getUri().equals("/sp/limit_exceeded_1_conf_obj/limit") || uri.getUri().equals("/sp/limit_exceeded_1_conf_obj/hysteresis"))) {
                if (LdmUtils.isSPController(gc.getCurrentMeasurements()) || LdmUtils.isLCLCD(gc.getCurrentMeasurements())) {
                    // Limit and hysteresis for limit 1 are stored in a base unit. Both unit codes
                    // must be present, or the line is left unchanged.
                    LdmUriImpl presentationUnitConvFac = new LdmUriImpl(LdmUris.SP_LIMIT_EXCEED1_PRESENTATION_UNIT.getUri());
                    LdmUriImpl baseUnitConvFac = new LdmUriImpl(LdmUris.SP_LIMIT_EXCEED1_BASE_UNIT.getUri());

                    LdmMeasure toMeasure = gc.getCurrentMeasurements().getMeasure(presentationUnitConvFac);
                    LdmMeasure fromMeasure = gc.getCurrentMeasurements().getMeasure(baseUnitConvFac);

                    if (toMeasure != null && fromMeasure != null) {
                        String presentationUnit = UnitConversion.getLCLCDSPUnits((int) toMeasure.getScaledValue());
                        String baseUnit = UnitConversion.getLCLCDSPUnits((int) fromMeasure.getScaledValue());
                        DisplayMeasurement dm = measure.getDisplayMeasurement();
                        try {
                            // The value is converted from base to presentation unit, rounded to
                            // the presentation unit's fraction digits, and then rebuilt with 2
                            // fraction digits for display. An empty or NaN result shows "-".
                            DisplayMeasurement roundedDisplayMeasure = UnitConversion.roundedLcLcdDisplayMeasure(UnitConversion.convertValue(baseUnit, presentationUnit, dm.scaledValue), presentationUnit, UnitConversion.getFractionDigit(presentationUnit));
                            DisplayMeasurement updatedDM = new DisplayMeasurement(roundedDisplayMeasure.displayUnit(), roundedDisplayMeasure.scaledValue, 2);
                            if (updatedDM.displayValue().isEmpty() || Double.isNaN(updatedDM.scaledValue)) {
                                setFormattedText(v, "-");
                            } else {
                                setFormattedText(v, updatedDM.displayValue() + " " + updatedDM.displayUnit());
                            }
                        } catch (Exception e) {
                            Log.e("Error", Objects.requireNonNull(e.getMessage()));
                        }
                    }
                }
            } else if ((LdmUtils.isSPController(gc.getCurrentMeasurements()) || LdmUtils.isLCLCD(gc.getCurrentMeasurements())) && (uri.getUri().equals("/sp/limit_exceeded_2_conf_obj/limit") || uri.getUri().equals("/sp/limit_exceeded_2_conf_obj/hysteresis"))) {
                // Same conversion as the limit-1 branch, using the limit-2 unit URIs.
                if (LdmUtils.isSPController(gc.getCurrentMeasurements()) || LdmUtils.isLCLCD(gc.getCurrentMeasurements())) {
                    LdmUriImpl presentationUnitConvFac = new LdmUriImpl(LdmUris.SP_LIMIT_EXCEED2_PRESENTATION_UNIT.getUri());
                    LdmUriImpl baseUnitConvFac = new LdmUriImpl(LdmUris.SP_LIMIT_EXCEED2_BASE_UNIT.getUri());

                    LdmMeasure toMeasure = gc.getCurrentMeasurements().getMeasure(presentationUnitConvFac);
                    LdmMeasure fromMeasure = gc.getCurrentMeasurements().getMeasure(baseUnitConvFac);
                    if (toMeasure != null && fromMeasure != null) {
                        String presentationUnit = UnitConversion.getLCLCDSPUnits((int) toMeasure.getScaledValue());
                        String baseUnit = UnitConversion.getLCLCDSPUnits((int) fromMeasure.getScaledValue());
                        DisplayMeasurement dm = measure.getDisplayMeasurement();
                        try {
                            DisplayMeasurement roundedDisplayMeasure = UnitConversion.roundedLcLcdDisplayMeasure(UnitConversion.convertValue(baseUnit, presentationUnit, dm.scaledValue), presentationUnit, UnitConversion.getFractionDigit(presentationUnit));
                            DisplayMeasurement updatedDM = new DisplayMeasurement(roundedDisplayMeasure.displayUnit(), roundedDisplayMeasure.scaledValue, 2);
                            if (updatedDM.displayValue().isEmpty() || Double.isNaN(updatedDM.scaledValue)) {
                                setFormattedText(v, "-");
                            } else {
                                setFormattedText(v, updatedDM.displayValue() + " " + updatedDM.displayUnit());
                            }
                        } catch (Exception e) {
                            Log.e("Error", Objects.requireNonNull(e.getMessage()));
                        }
                    }
                }
            } else if (LdmUtils.isScala1(gc.getCurrentMeasurements()) && ("/gep40/runtime_alternation_config_obj/max_running_time".equalsIgnoreCase(uri.getUri()))) {
                // The maximum running time is shown through the alternation runtime formatter
                // instead of the raw display measurement.
                DisplayMeasurement dm = measure.getDisplayMeasurement();
                String displayString = AlternationRunTimeWidget.getAlternationRuntimeWithUnit(gc, dm.scaledValue);
                setFormattedText(v, displayString);
            } else if (LdmUtils.isLCLCDSeries(gc.getCurrentMeasurements())) {
                // Voltage detection status comes from LdmUtils.getVoltageDetectionStatus, not from
                // this URI's own value, and is shown as Enabled or Disabled.
                if (uri.getUri() != null && uri.getUri().equals(LdmUris.OVER_VOLTAGE_CONFIG_ALARM_ENABLED.getUri())) {
                    boolean isEnabledOrDisabled = LdmUtils.getVoltageDetectionStatus(gc.getCurrentMeasurements());
                    Resources resources = context.getResources();

                    String disabled = resources.getString(R.string.ov_Disabled);
                    if (isEnabledOrDisabled) {
                        disabled = resources.getString(R.string.ov_Enabled);
                    }
                    setFormattedText(v, disabled);
                } else if (uri.getUri() != null && uri.getUri().equals(LdmUris.OVER_VOLTAGE_CONFIG_ALARM_LIMIT.getUri())) {
                    // With phase 3 connected, each voltage limit line shows the matching phase-3
                    // URI instead of the configured one. This mirrors the URIs requested in
                    // addUrisRequiredForDisplay.
                    if (LdmUtils.isPhase3Connected(gc.getCurrentMeasurements())) {
                        updateUnderOverVoltageValues(v, LdmUris.OVER_VOLTAGE_CONFIG_PHASE3_ALARM_LIMIT);
                    } else {
                        updateMeasureTextView(measure, uri, v, forceUnit.get(key), unitStrings.get(key), true);
                    }
                } else if (uri.getUri() != null && uri.getUri().equals(LdmUris.OVER_VOLTAGE_CONFIG_WARNING_LIMIT.getUri())) {
                    if (LdmUtils.isPhase3Connected(gc.getCurrentMeasurements())) {
                        updateUnderOverVoltageValues(v, LdmUris.OVER_VOLTAGE_CONFIG_PHASE3_WARNING_LIMIT);
                    } else {
                        updateMeasureTextView(measure, uri, v, forceUnit.get(key), unitStrings.get(key), true);
                    }
                } else if (uri.getUri() != null && uri.getUri().equals(LdmUris.UNDER_VOLTAGE_CONFIG_ALARM_LIMIT.getUri())) {
                    if (LdmUtils.isPhase3Connected(gc.getCurrentMeasurements())) {
                        updateUnderOverVoltageValues(v, LdmUris.UNDER_VOLTAGE_CONFIG_PHASE3_ALARM_LIMIT);
                    } else {
                        updateMeasureTextView(measure, uri, v, forceUnit.get(key), unitStrings.get(key), true);
                    }
                } else if (uri.getUri() != null && uri.getUri().equals(LdmUris.UNDER_VOLTAGE_CONFIG_WARNING_LIMIT.getUri())) {
                    if (LdmUtils.isPhase3Connected(gc.getCurrentMeasurements())) {
                        updateUnderOverVoltageValues(v, LdmUris.UNDER_VOLTAGE_CONFIG_PHASE3_WARNING_LIMIT);
                    } else {
                        updateMeasureTextView(measure, uri, v, forceUnit.get(key), unitStrings.get(key), true);
                    }
                } else if (uri.getUri() != null && uri.getUri().equals(LdmUris.GEP40_RESULTING_FLOW.getUri())) {
                    setFormattedText(v, getPulseResultingFlow(measure));
                } else if (uri.getUri() != null && "/lclcd/dry_run_config_obj/power_limitation".equalsIgnoreCase(uri.getUri())) {
                    DisplayMeasurement dm = measure.getDisplayMeasurement();
                    DryRunThresholdWidget.getDryRunThresholdWithUnit(v, dm.scaledValue);
                } else if (uri.getUri() != null && uri.getUri().equals(LdmUris.NO_FLOW_ENABLED.getUri())) {
                    // Detection status lines combine the enable URI with the matching auto-reset
                    // URI through updateDetectionStatus.
                    updateDetectionStatus(context, gc.getCurrentMeasurements(), v, uri, LdmUris.NO_FLOW_AUTO_RESET_ENABLED);
                } else if (uri.getUri() != null && uri.getUri().equals(LdmUris.DRY_RUN_ENABLED.getUri())) {
                    updateDetectionStatus(context, gc.getCurrentMeasurements(), v, uri, LdmUris.DRY_RUN_AUTO_RESET_ENABLED);
                } else {
                    updateMeasureTextView(measure, uri, v, forceUnit.get(key), unitStrings.get(key), true);
                }
            } else if (LdmUtils.isMixit(gc.getCurrentMeasurements()) && (LdmUris.MIXIT_FLOW.getUri().equalsIgnoreCase(uri.getUri()) ||
                    LdmUris.MIXIT_COOLING_FLOW.getUri().equalsIgnoreCase(uri.getUri()) ||
                    LdmUris.MIXIT_PRIMARY_FLOW_LIMIT.getUri().equalsIgnoreCase(uri.getUri()) ||
                    LdmUris.MIXIT_COOLING_PRIMARY_FLOW_LIMIT.getUri().equalsIgnoreCase(uri.getUri()) ||
                    LdmUris.MIXIT_FLOW_DUTYPOINT.getUri().equalsIgnoreCase(uri.getUri()) ||
                    LdmUris.MIXIT_COOLING_FLOW_DUTYPOINT.getUri().equalsIgnoreCase(uri.getUri()))) {
                // Flow values are converted from the m³/s unit string to the m³/h unit string and
                // shown with 1 fraction digit. An empty or NaN result shows "-".
                DisplayMeasurement dm = measure.getDisplayMeasurement();
                try {
                    double unitVal = UnitConversion.convertValue(R10KApplication.getInstance().getResources().getString(R.string.unit_m3_s), R10KApplication.getInstance().getResources().getString(R.string.unit_m3_h), dm.scaledValue);
                    DisplayMeasurement convertedUnit = new DisplayMeasurement(dm.displayUnit(), unitVal, 1);
                    if (!Double.isNaN(convertedUnit.scaledValue)) {
                        boolean isZeroVal = false;
                        if (convertedUnit.displayValue().isEmpty() || convertedUnit.displayValue().equalsIgnoreCase("")) {
                            isZeroVal = true;
                        }
                        setFormattedText(v, !isZeroVal ? convertedUnit.displayValue() + " " + convertedUnit.displayUnit() : "-");
                    } else {
                        setFormattedText(v, "-");
                    }
                } catch (Exception e) {
                    Log.e("Error", Objects.requireNonNull(e.getMessage()));
                }
            } else if (uri.getUri() != null && uri.getUri().equals(LdmUris.MIXIT_COOLING_SUB_TI.getUri())) {
                // The temperature shown depends on the application area type: 0 uses the heating
                // URI, 1 the cooling URI, and 2 reads the combined-type byte to choose between
                // them. Any other area type returns and leaves the view unchanged.
                DisplayMeasurement convertedUnit = null;
                switch (Utils.getApplicationAreaType(gc)) {
                    case 0: {// Heating only
                        DisplayMeasurement dm = gc.getCurrentMeasurements().getMeasure(Utils.getInstance().getHeatingTiUri(gc)).getDisplayMeasurement();
                        DisplayMeasurement d = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, dm.getMaximumFractionDigits());
                        convertedUnit = d;
                        break;
                    }
                    case 1: {// Cooling
                        DisplayMeasurement dm = gc.getCurrentMeasurements().getMeasure(Utils.getInstance().getCoolingTiUri(gc)).getDisplayMeasurement();
                        DisplayMeasurement d = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, dm.getMaximumFractionDigits());
                        convertedUnit = d;
                        break;
                    }
                    case 2: {// combined
                        int combinedWarningType = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), LdmUris.MIXIT_COMBINED_TYPE_SELECTED, 1, 0);
                        // A combined type other than 0 or 1 leaves convertedUnit null, so the line
                        // shows "-".
                        if (combinedWarningType == 0) {// Heating
                            DisplayMeasurement dm = gc.getCurrentMeasurements().getMeasure(Utils.getInstance().getHeatingTiUri(gc)).getDisplayMeasurement();
                            DisplayMeasurement d = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, dm.getMaximumFractionDigits());
                            convertedUnit = d;
                        } else if (combinedWarningType == 1) {//Cooling
                            DisplayMeasurement dm = gc.getCurrentMeasurements().getMeasure(Utils.getInstance().getCoolingTiUri(gc)).getDisplayMeasurement();
                            DisplayMeasurement d = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, dm.getMaximumFractionDigits());
                            convertedUnit = d;
                        }
                        break;
                    }
                    default:
                        return;
                }
                if (convertedUnit != null && !convertedUnit.displayValue().isEmpty() && !Double.isNaN(convertedUnit.scaledValue)) {
                    setUnitForTi(convertedUnit, v);
                } else {
                    setFormattedText(v, "-");
                }
            } else if (LdmUtils.isMixit(gc.getCurrentMeasurements()) && (uri.getUri().equals("/mixit/energy_monitoring_last_year_values_obj/energy_heating") ||
                    uri.getUri().equals("/mixit/energy_monitoring_last_year_values_obj/energy_cooling") ||
                    uri.getUri().equals("/mixit/energy_monitoring_life_time_values_obj/energy_heating") ||
                    uri.getUri().equals("/mixit/energy_monitoring_life_time_values_obj/energy_cooling") ||
                    uri.getUri().equals("/mixit/energy_monitoring_year_to_date_values_obj/energy_heating") ||
                    uri.getUri().equals("/mixit/energy_monitoring_year_to_date_values_obj/energy_cooling"))) {
                if (measure != null) {
                    DisplayMeasurement dm = measure.getDisplayMeasurement();
                    try {
                        // The value is divided by 1000 and rounded to 3 fraction digits for the
                        // MWh unit. For example, 12345 becomes 12.345. A missing measure leaves
                        // the line unchanged.
                        double mWhToMhWh = UnitConversion.getMaxRoundedFractionValue((dm.scaledValue / 1000), 3);
                        DisplayMeasurement MWhMeasure = new DisplayMeasurement(R10KApplication.getInstance().getResources().getString(R.string.unit_MWh), mWhToMhWh, 3);

                        if (!Double.isNaN(MWhMeasure.scaledValue)) {
                            boolean isZeroVal = false;
                            if (MWhMeasure.displayValue().isEmpty() || MWhMeasure.displayValue().equalsIgnoreCase("")) {
                                isZeroVal = true;
                            }
                            setFormattedText(v, !isZeroVal ? MWhMeasure.displayValue() + " " + MWhMeasure.displayUnit() : "-");
                        } else {
                            setFormattedText(v, "-");
                        }
                    } catch (Exception e) {
                        Log.e("Error", Objects.requireNonNull(e.getMessage()));
                    }
                }
            } else if ((uri.getUri().equals(LdmUris.MIXIT_LAST_YEAR_COOLING_VOL_OUTLET_TEMPERATURE.getUri()) ||
                    uri.getUri().equals(LdmUris.MIXIT_LAST_YEAR_HEATING_VOL_OUTLET_TEMPERATURE.getUri()) ||
                    uri.getUri().equals(LdmUris.MIXIT_LAST_YEAR_HEATING_VOL_INLET_TEMPERATURE.getUri()) ||
                    uri.getUri().equals(LdmUris.MIXIT_LAST_YEAR_COOLING_VOL_INLET_TEMPERATURE.getUri())) &&
                    (key.equals(gc.getContext().getString(R.string.wn_Avg_inlet_temperature))
                            || key.equals(gc.getContext().getString(R.string.wn_Avg_outlet_temperature)))) {
                if (measure != null) {
                    LdmMeasure lyVolHeating = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_LAST_YEAR_VOL_HEATING);
                    LdmMeasure lyVolCooling = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_LAST_YEAR_VOL_COOLING);
                    if (uri.getUri().equals(LdmUris.MIXIT_LAST_YEAR_HEATING_VOL_OUTLET_TEMPERATURE.getUri()) || uri.getUri().equals(LdmUris.MIXIT_LAST_YEAR_HEATING_VOL_INLET_TEMPERATURE.getUri())) {
                        setAverageVolumeValue(measure, lyVolHeating, v);
                    } else if (uri.getUri().equals(LdmUris.MIXIT_LAST_YEAR_COOLING_VOL_OUTLET_TEMPERATURE.getUri()) || uri.getUri().equals(LdmUris.MIXIT_LAST_YEAR_COOLING_VOL_INLET_TEMPERATURE.getUri())) {
                        setAverageVolumeValue(measure, lyVolCooling, v);
                    }
                }
            } else if ((uri.getUri().equals(LdmUris.MIXIT_YEAR_TO_DATE_COOLING_VOL_OUTLET_TEMPERATURE.getUri()) ||
                    uri.getUri().equals(LdmUris.MIXIT_YEAR_TO_DATE_HEATING_VOL_OUTLET_TEMPERATURE.getUri()) ||
                    uri.getUri().equals(LdmUris.MIXIT_YEAR_TO_DATE_HEATING_VOL_INLET_TEMPERATURE.getUri()) ||
                    uri.getUri().equals(LdmUris.MIXIT_YEAR_TO_DATE_COOLING_VOL_INLET_TEMPERATURE.getUri()))
                    && (key.equals(gc.getContext().getString(R.string.wn_Avg_inlet_temperature))
                    || key.equals(gc.getContext().getString(R.string.wn_Avg_outlet_temperature)))) {
                if (measure != null) {
                    LdmMeasure ytdVolHeating = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_YEAR_TO_DATE_VOL_HEATING);
                    LdmMeasure ytdVolCooling = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_YEAR_TO_DATE_VOL_COOLING);
                    if (uri.getUri().equals(LdmUris.MIXIT_YEAR_TO_DATE_HEATING_VOL_OUTLET_TEMPERATURE.getUri()) || uri.getUri().equals(LdmUris.MIXIT_YEAR_TO_DATE_HEATING_VOL_INLET_TEMPERATURE.getUri())) {
                        setAverageVolumeValue(measure, ytdVolHeating, v);
                    } else if (uri.getUri().equals(LdmUris.MIXIT_YEAR_TO_DATE_COOLING_VOL_OUTLET_TEMPERATURE.getUri()) || uri.getUri().equals(LdmUris.MIXIT_YEAR_TO_DATE_COOLING_VOL_INLET_TEMPERATURE.getUri())) {
                        setAverageVolumeValue(measure, ytdVolCooling, v);
                    }
                }
            } else if (uri.equals(LdmUris.XCONNECT_HEAD) && (LdmUtils.isXConnect(gc.getCurrentMeasurements()))) {
                // The head's display text is parsed back to a number, converted from Pa to m and
                // rounded to one decimal. For example, 12.345 becomes Math.round(123.45) / 10.0 =
                // 12.3. A parse failure is logged at debug level and leaves the line unchanged.
                DisplayMeasurement dm = GuiWidget.getDisplayMeasurement(gc.getCurrentMeasurements(), LdmUris.XCONNECT_HEAD);
                if (dm.displayValue() != null && !dm.displayValue().isEmpty()) {
                    try {
                        DecimalFormat formatter = new DecimalFormat();
                        formatter.setMaximumFractionDigits(dm.getMaximumFractionDigits());
                        formatter.setMinimumFractionDigits(dm.getMaximumFractionDigits());
                        Double unitVal = UnitConversion.convertValue("Pa", "m", parseDecimalValue(dm.displayValue(), formatter));
                        if (unitVal != null) {
                            unitVal = Math.round(unitVal * 10) / 10.0;
                            DisplayMeasurement convertedUnit = new DisplayMeasurement("m", unitVal, dm.getMaximumFractionDigits());
                            boolean isZeroVal = false;
                            if (convertedUnit.displayValue().isEmpty() || convertedUnit.displayValue().equalsIgnoreCase("")) {
                                isZeroVal = true;
                            }
                            setFormattedText(v, (isZeroVal ? "-" : convertedUnit.displayValue() + " " + convertedUnit.displayUnit()));
                        }
                    } catch (Exception e) {
                        Log.d("MeasureWidget", Objects.requireNonNull(e.getMessage()));
                    }
                }
            } else {
                updateMeasureTextView(measure, uri, v, forceUnit.get(key), unitStrings.get(key), true);
            }
        }
    }

    // Forces one fraction digit, parses the display text back with the default-locale
    // DecimalFormat, and writes the number with the mapped "s" unit. A ParseException leaves the
    // value at 0.0. String.valueOf always uses a dot decimal separator.
    private void setUnitForTi(DisplayMeasurement convertedUnit, TextView v) {
        convertedUnit.setFractionDigits(1);
        double value = 0.0;
        try {
            DecimalFormat df = new DecimalFormat();
            Number number = df.parse(convertedUnit.displayValue());
            Objects.requireNonNull(number);
            value = number.doubleValue();
        } catch (ParseException e) {
            Log.e("GuiWidget", Objects.requireNonNull(e.getMessage()));
        }
        String symbol = mapUnitString(context, "s");
        setFormattedText(v, String.valueOf(value) + " " + symbol + " ");
    }

    // Shows measure ÷ volume, rounded to a whole number, with a °C or °F label chosen by the short
    // unit. For example, 6000 ÷ 100 gives 60. A value or volume of 0 shows "0" with the unit, and
    // NaN or a missing volume shows "-".
    private void setAverageVolumeValue(LdmMeasure measure, LdmMeasure volumeMeasure, TextView v) {
        DisplayMeasurement dm = measure.getDisplayMeasurement();
        try {
            if (!Double.isNaN(dm.scaledValue) && volumeMeasure != null && !Double.isNaN(volumeMeasure.getScaledValue())) {
                String value;
                String unitVal = dm.getShortUnitOrNull();
                // Any short unit other than "oC" gets the °F label, including an unexpected unit.
                if (unitVal.equalsIgnoreCase("oC")) {
                    value = R10KApplication.getInstance().getResources().getString(R.string.ov_oC);
                } else {
                    value = R10KApplication.getInstance().getResources().getString(R.string.ov_oF);
                }
                if (!(measure.getScaledValue() == 0) && !(measure.getScaledValue() == -0) && !(volumeMeasure.getScaledValue() == 0) && !(volumeMeasure.getScaledValue() == -0)) {
                    boolean isTiValueEmpty = false;
                    if (dm.displayValue().isEmpty() || dm.displayValue().equalsIgnoreCase("")) {
                        isTiValueEmpty = true;
                    }
                    DisplayMeasurement convertedUnit = new DisplayMeasurement(R10KApplication.getInstance().getResources().getString(R.string.ov_oC), Math.round(measure.getScaledValue() / volumeMeasure.getScaledValue()), 0);
                    setFormattedText(v, (isTiValueEmpty ? "-" : convertedUnit.displayValue() + value));
                } else {
                    setFormattedText(v, "0" + value);
                }
            } else {
                setFormattedText(v, "-");
            }
        } catch (Exception e) {
            Log.e("Error", Objects.requireNonNull(e.getMessage()));
        }
    }


    // Formats the URIs that updateMeasureValueField hands over by name. Several branches read
    // related measures, and idx decides what non-first lines show. Any URI not matched here shows
    // the empty display value.
    private void updateMeasureTextView(int idx, LdmUri uri, LdmValues values, TextView v) {

        if (uri.getUri().equals(LdmUris.LCLCD_LEVEL_CONTROL_WATER_LEVEL.getUri())) {
            updateForDigitalSensor(values, v.getContext(), v);

        } else if (uri.getUri().equals(LdmUris.LCLCD_MOTOR_PROTECTION1_OVERHEATING_TEMP.getUri())) {
            LdmMeasure measure = values.getMeasure(uri);
            LdmMeasure measure1 = values.getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION1_MOISTURE);
            if (measure != null) {
                if (measure1 != null) {
                    int overHeatingTempratureConfigValue = (int) measure.getScaledValue();
                    int motorProtectionMoistureConfigValue = (int) measure1.getScaledValue();
                    if (overHeatingTempratureConfigValue == 1 && motorProtectionMoistureConfigValue == 1) {
                        setFormattedText(v, v.getContext().getString(R.string.ov_temperature_and_moisture));
                    } else if (overHeatingTempratureConfigValue == 1 && motorProtectionMoistureConfigValue == 0) {
                        setFormattedText(v, v.getContext().getString(R.string.ov_temperature));
                    } else {
                        setFormattedText(v, v.getContext().getString(R.string.ov_Disabled));
                    }
                } else {
                    updateTextWidget(v, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
                }
            } else {
                updateTextWidget(v, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
            }

        } else if (uri.getUri().equals(LdmUris.LCLCD_MOTOR_PROTECTION2_OVERHEATING_TEMP.getUri())) {
            LdmMeasure measure = values.getMeasure(uri);
            LdmMeasure measure1 = values.getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION2_MOISTURE);
            if (measure != null) {
                if (measure1 != null) {
                    int overHeatingTempratureConfigValue = (int) measure.getScaledValue();
                    int motorProtectionMoistureConfigValue = (int) measure1.getScaledValue();
                    if (overHeatingTempratureConfigValue == 1 && motorProtectionMoistureConfigValue == 1) {
                        setFormattedText(v, v.getContext().getString(R.string.ov_temperature_and_moisture));
                    } else if (overHeatingTempratureConfigValue == 1 && motorProtectionMoistureConfigValue == 0) {
                        setFormattedText(v, v.getContext().getString(R.string.ov_temperature));
                    } else {
                        setFormattedText(v, v.getContext().getString(R.string.ov_Disabled));
                    }
                } else {
                    updateTextWidget(v, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
                }
            } else {
                updateTextWidget(v, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
            }

        } else if (uri.getUri().equals(LdmUris.LCLCD_HMI_SECURITY.getUri())) {
            // Security level 0 shows Unlocked on the first line only, and later lines are blanked.
            // Level 1 shows settings only; any other value shows settings and operation.
            LdmMeasure measure = values.getMeasure(uri);
            if (measure != null) {
                if (((int) measure.getScaledValue()) == 0) {
                    if (idx == 0) {
                        setFormattedText(v, v.getContext().getString(R.string.ov_Unlocked));
                    } else {
                        updateTextWidget(v, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
                    }
                } else if (((int) measure.getScaledValue()) == 1) {
                    setFormattedText(v, v.getContext().getString(R.string.ov_Settings_only));
                } else {
                    setFormattedText(v, v.getContext().getString(R.string.ov_Settings_and_operation));
                }
            } else {
                updateTextWidget(v, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
            }
        } else if (uri.getUri().equals(LdmUris.LCLCD_GO_SECURITY_ENABLED_DISABLED.getUri()) || uri.getUri().equals(LdmUris.LCLCD_GO_SECURITY_PINCODE.getUri())) {
            // Both URIs take their state from the enabled flag. When it is enabled, each line
            // shows the PIN code, with a zero code shown as "0000".
            LdmMeasure measure = values.getMeasure(LdmUris.LCLCD_GO_SECURITY_ENABLED_DISABLED);
            if (measure != null) {
                if (((int) measure.getScaledValue()) == 0) {
                    if (idx == 0)
                        setFormattedText(v, v.getContext().getString(R.string.ov_Unlocked));
                    else
                        updateTextWidget(v, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
                } else {
                    measure = values.getMeasure(LdmUris.LCLCD_GO_SECURITY_PINCODE);
                    if (((int) measure.getScaledValue()) == 0)
                        setFormattedText(v, "0000");
                    else
                        setFormattedText(v, binaryToString(intToBinaryString((int) measure.getScaledValue(), 4)));
                }
            } else {
                updateTextWidget(v, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
            }
        } else if (uri.getUri().equals(LdmUris.LCLCD_SENSOR_ID.getUri())){
            // This local list hides the uriList field, so the field is reached as this.uriList.
            // Its first URI holds the selected terminal id.
            ArrayList<AvailableLevelTerminalURI> uriList = getLevelSensorList();
            if (uriList != null) {
                int selectedItem = getSelectedItemPositionLevelSensor(uriList, this.uriList.get(0));
                for (int i = 0; i < uriList.size(); i++) {
                    if (selectedItem == i) {
                        // The label is built as "<IO module title> - <channel title> <index + 1>".
                        // For example, index 0 shows channel 1. The module title depends on the
                        // parent unit family, and families 48 and 46 are labelled only when
                        // LdmUtils.isLCLCD23XSeries holds.
                        if (uriList.get(i).getParentUnitFamily() == 49) {
                            int index = uriList.get(i).getIndex();
                            if (uriList.get(i).getShortName() == 0) {
                                StringBuilder titleBuilder = new StringBuilder();
                                titleBuilder.append(mapStringKeyToString(v.getContext(), "wn.IO_241"));
                                titleBuilder.append(" - ");
                                titleBuilder.append(mapStringKeyToString(v.getContext(), "CIO" + ".title") + " " + (index + 1));
                                setFormattedText(v, titleBuilder.toString());
                                break;
                            } else if (uriList.get(i).getShortName() == 1) {
                                StringBuilder titleBuilder = new StringBuilder();
                                titleBuilder.append(mapStringKeyToString(v.getContext(), "wn.IO_241"));
                                titleBuilder.append(" - ");
                                titleBuilder.append(mapStringKeyToString(v.getContext(), "AI" + ".title") + " " + (index + 1));
                                setFormattedText(v, titleBuilder.toString());
                                break;
                            }
                        } else if (uriList.get(i).getParentUnitFamily() == 50) {
                            int index = uriList.get(i).getIndex();
                            if (uriList.get(i).getShortName() == 0) {
                                StringBuilder titleBuilder = new StringBuilder();
                                titleBuilder.append(mapStringKeyToString(v.getContext(), "wn.IO_242"));
                                titleBuilder.append(" - ");
                                titleBuilder.append(mapStringKeyToString(v.getContext(), "ADI" + ".title") + " " + (index + 1));
                                setFormattedText(v, titleBuilder.toString());
                                break;
                            } else if (uriList.get(i).getShortName() == 1) {
                                StringBuilder titleBuilder = new StringBuilder();
                                titleBuilder.append(mapStringKeyToString(v.getContext(), "wn.IO_242"));
                                titleBuilder.append(" - ");
                                titleBuilder.append(mapStringKeyToString(v.getContext(), "AI" + ".title") + " " + (index + 1));
                                setFormattedText(v, titleBuilder.toString());
                                break;
                            }
                        } else if ((uriList.get(i).getParentUnitFamily() == 48
                                || uriList.get(i).getParentUnitFamily() == 46)
                                && LdmUtils.isLCLCD23XSeries(gc.getCurrentMeasurements())) {
                            int index = uriList.get(i).getIndex();
                            if (uriList.get(i).getShortName() == 0) {
                                StringBuilder titleBuilder = new StringBuilder();
                                if (uriList.get(i).getParentUnitFamily() == 46) {
                                    titleBuilder.append(mapStringKeyToString(v.getContext(), "wn.LC_232_IO_terminals"));
                                } else {
                                    titleBuilder.append(mapStringKeyToString(v.getContext(), "wn.LC_231_IO_terminals"));
                                }
                                titleBuilder.append(" - ");
                                titleBuilder.append(mapStringKeyToString(v.getContext(), "CIO" + ".title") + " " + (index + 1));
                                setFormattedText(v, titleBuilder.toString());
                                break;
                            } else if (uriList.get(i).getShortName() == 1) {
                                StringBuilder titleBuilder = new StringBuilder();
                                if (uriList.get(i).getParentUnitFamily() == 46) {
                                    titleBuilder.append(mapStringKeyToString(v.getContext(), "wn.LC_232_IO_terminals"));
                                } else {
                                    titleBuilder.append(mapStringKeyToString(v.getContext(), "wn.LC_231_IO_terminals"));
                                }
                                titleBuilder.append(" - ");
                                titleBuilder.append(mapStringKeyToString(v.getContext(), "AI" + ".title") + " " + (index + 1));
                                setFormattedText(v, titleBuilder.toString());
                                break;
                            }
                        }
                    }
                }
                // An empty or missing sensor list greys and disables the row, because there is
                // nothing to select. Otherwise the row is re-enabled.
                if (uriList.isEmpty()) {
                    listButton.setEnabled(false);
                    int color = ContextCompat.getColor(context, R.color.textLightGrey);
                    setTextColor(color);
                    ((ImageView) listButton.findViewById(R.id.singlemeasure_enter_arrow)).setColorFilter(color);
                } else {
                    setDefaultView();
                }
            } else {
                listButton.setEnabled(false);
                int color = ContextCompat.getColor(context, R.color.textLightGrey);
                setTextColor(color);
                ((ImageView) listButton.findViewById(R.id.singlemeasure_enter_arrow)).setColorFilter(color);
            }
        } else if(LdmUtils.isLCLCDSeries(gc.getCurrentMeasurements()) && (uri.getUri().equals(LdmUris.LCLCD_PUMP1_STARTS_LAST_HOUR.getUri()) || uri.getUri().equals(LdmUris.LCLCD_PUMP2_STARTS_LAST_HOUR.getUri()))){
            LdmMeasure measure = values.getMeasure(uri);
            // Start counts are shown as whole numbers. A missing measure leaves the line
            // unchanged.
            if (measure != null) {
                try{
                    setFormattedText(v, String.valueOf((int)measure.getScaledValue()));
                } catch (Exception e) {
                    Log.e("error", Objects.requireNonNull(e.getMessage()));
                }
            }
        } else {
            updateTextWidget(v, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
        }
    }

    // Fills the water-level line. It is cleared first, and a sensor type of 0 shows the level
    // measure directly. Otherwise it walks the level status flags in order and stops at the first
    // non-zero one. The digital flags are walked only if every status flag was 0, and there the
    // last non-zero flag wins.
    private void updateForDigitalSensor(LdmValues values, Context c, TextView v) {
        LdmMeasure measure = values.getMeasure(LdmUris.LCLCD_SENSOR_TYPE);
        updateTextWidget(v, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
        boolean nextMeasure = false;
        boolean hasLevelStatus = true;
        if (measure != null) {
            if (((int) measure.getScaledValue()) == 0) {
                hasLevelStatus = false;
            }
            if (hasLevelStatus) {
                LdmMeasure measure1 = values.getMeasure(LdmUris.LCLCD_APPLICATION_TYPE);
                if (measure1 != null) {
                    // Application type 1 checks the levels from high level through start/stop and
                    // stop to the two start levels. Other types check from high level down to dry
                    // run, which is labelled stop level when the stop-level flag was present and
                    // read, and start/stop otherwise.
                    if (((int) measure1.getScaledValue()) == 1) {
                        nextMeasure = true;
                        LdmMeasure highLevel = values.getMeasure(LdmUris.LCLCD_HIGH_LEVEL_STATUS);
                        if (highLevel != null) {
                            nextMeasure = getWaterLevelText(highLevel, v, mapStringKeyToString(c, "wn.High_level"));
                        }
                        LdmMeasure startStop = values.getMeasure(LdmUris.LCLCD_START_STOP_STATUS);
                        if (startStop != null && nextMeasure) {
                            nextMeasure = getWaterLevelText(startStop, v, mapStringKeyToString(c, "wn.Start_stop"));
                        }
                        LdmMeasure stopLevel = values.getMeasure(LdmUris.LCLCD_STOP_LEVEL_STATUS);
                        if (stopLevel != null && nextMeasure) {
                            nextMeasure = getWaterLevelText(stopLevel, v, mapStringKeyToString(c, "wn.Stop_level"));
                        }
                        LdmMeasure startLevelP1 = values.getMeasure(LdmUris.LCLCD_START_1_STATUS);
                        if (startLevelP1 != null && nextMeasure) {
                            nextMeasure = getWaterLevelText(startLevelP1, v, mapStringKeyToString(c, "wn.Start_level_P1"));
                        }
                        LdmMeasure startLevelP2 = values.getMeasure(LdmUris.LCLCD_START_2_STATUS);
                        if (startLevelP2 != null && nextMeasure) {
                            nextMeasure = getWaterLevelText(startLevelP2, v, mapStringKeyToString(c, "wn.Start_level_P2"));
                        }
                        if (nextMeasure) {
                            LdmMeasure highLevelDig = values.getMeasure(LdmUris.LCLCD_HIGH_LEVEL_DIG);
                            if (highLevelDig != null) {
                                getWaterLevelText(highLevelDig, v, mapStringKeyToString(c, "wn.High_level"));
                            }
                            LdmMeasure startStopDig = values.getMeasure(LdmUris.LCLCD_START_STOP_DIG);
                            if (startStopDig != null) {
                                getWaterLevelText(startStopDig, v, mapStringKeyToString(c, "wn.Start_stop"));
                            }
                            LdmMeasure stopLevelDig = values.getMeasure(LdmUris.LCLCD_STOP_LEVEL_DIG);
                            if (stopLevelDig != null) {
                                getWaterLevelText(stopLevelDig, v, mapStringKeyToString(c, "wn.Stop_level"));
                            }
                            LdmMeasure startLevelP1Dig = values.getMeasure(LdmUris.LCLCD_START_1_DIG);
                            if (startLevelP1Dig != null) {
                                getWaterLevelText(startLevelP1Dig, v, mapStringKeyToString(c, "wn.Start_level_P1"));
                            }
                            LdmMeasure startLevelP2Dig = values.getMeasure(LdmUris.LCLCD_START_2_DIG);
                            if (startLevelP2Dig != null) {
                                getWaterLevelText(startLevelP2Dig, v, mapStringKeyToString(c, "wn.Start_level_P2"));
                            }
                        }
                    } else {
                        boolean nextSensor = false;
                        nextMeasure = true;
                        LdmMeasure highLevel = values.getMeasure(LdmUris.LCLCD_HIGH_LEVEL_STATUS);
                        if (highLevel != null) {
                            nextMeasure = getWaterLevelText(highLevel, v, mapStringKeyToString(c, "wn.High_level"));
                        }
                        LdmMeasure startLevelP2 = values.getMeasure(LdmUris.LCLCD_START_2_STATUS);
                        if (startLevelP2 != null && nextMeasure) {
                            nextMeasure = getWaterLevelText(startLevelP2, v, mapStringKeyToString(c, "wn.Start_level_P2"));
                        }
                        LdmMeasure startLevelP1 = values.getMeasure(LdmUris.LCLCD_START_1_STATUS);
                        if (startLevelP1 != null && nextMeasure) {
                            nextMeasure = getWaterLevelText(startLevelP1, v, mapStringKeyToString(c, "wn.Start_level_P1"));
                        }
                        LdmMeasure startStop = values.getMeasure(LdmUris.LCLCD_START_STOP_STATUS);
                        if (startStop != null && nextMeasure) {
                            nextMeasure = getWaterLevelText(startStop, v, mapStringKeyToString(c, "wn.Start_stop"));
                        }
                        LdmMeasure stopLevel = values.getMeasure(LdmUris.LCLCD_STOP_LEVEL_STATUS);
                        if (stopLevel != null && nextMeasure) {
                            nextMeasure = getWaterLevelText(stopLevel, v, mapStringKeyToString(c, "wn.Stop_level"));
                            nextSensor = true;
                        }
                        LdmMeasure dryRunLevel = values.getMeasure(LdmUris.LCLCD_DRY_RUN_STATUS);
                        if (dryRunLevel != null && nextMeasure) {
                            if (nextSensor) {
                                nextMeasure = getWaterLevelText(dryRunLevel, v, mapStringKeyToString(c, "wn.Stop_level"));
                            } else {
                                nextMeasure = getWaterLevelText(dryRunLevel, v, mapStringKeyToString(c, "wn.Start_stop"));
                            }
                        }
                        if (nextMeasure) {
                            LdmMeasure highLevelDig = values.getMeasure(LdmUris.LCLCD_HIGH_LEVEL_DIG);
                            if (highLevelDig != null) {
                                getWaterLevelText(highLevelDig, v, mapStringKeyToString(c, "wn.High_level"));
                            }
                            LdmMeasure startLevelP2Dig = values.getMeasure(LdmUris.LCLCD_START_2_DIG);
                            if (startLevelP2Dig != null) {
                                getWaterLevelText(startLevelP2Dig, v, mapStringKeyToString(c, "wn.Start_level_P2"));
                            }
                            LdmMeasure startLevelP1Dig = values.getMeasure(LdmUris.LCLCD_START_1_DIG);
                            if (startLevelP1Dig != null) {
                                getWaterLevelText(startLevelP1Dig, v, mapStringKeyToString(c, "wn.Start_level_P1"));
                            }
                            LdmMeasure startStopDig = values.getMeasure(LdmUris.LCLCD_START_STOP_DIG);
                            if (startStopDig != null) {
                                getWaterLevelText(startStopDig, v, mapStringKeyToString(c, "wn.Start_stop"));
                            }
                            LdmMeasure stopLevelDig = values.getMeasure(LdmUris.LCLCD_STOP_LEVEL_DIG);
                            if (stopLevelDig != null) {
                                getWaterLevelText(stopLevelDig, v, mapStringKeyToString(c, "wn.Stop_level"));
                            }
                            LdmMeasure dryRunLevelDig = values.getMeasure(LdmUris.LCLCD_DRY_RUN_DIG);
                            if (dryRunLevelDig != null) {
                                getWaterLevelText(dryRunLevelDig, v, mapStringKeyToString(c, "wn.Dry_running_level"));
                            }
                        }
                    }
                }
            } else {
                LdmMeasure digitalSensor = values.getMeasure(LdmUris.LCLCD_LEVEL_CONTROL_WATER_LEVEL);
                if (digitalSensor != null) {
                    DisplayMeasurement dm = digitalSensor.getDisplayMeasurement();
                    if (Double.isNaN(dm.scaledValue)) {
                        updateTextWidget(v, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
                    } else {
                        updateTextWidget(v, dm, true);

                    }
                }
            }
        }
    }


    // Writes text into v when the flag is non-zero and returns false, which ends the caller's
    // chain. A zero flag leaves v as it is and returns true, so the caller goes on to the next
    // flag.
    public boolean getWaterLevelText(LdmMeasure m, TextView v, String text) {
        boolean nextItem = false;
        if (((int) m.getScaledValue()) != 0) {
            setFormattedText(v, text);
        } else {
            nextItem = true;
        }
        return nextItem;
    }

    @Override
    public void extractAttributes(Attributes attributes) {
        String uriStr = attributes.getValue("uri");
        if (uriStr != null) {
            keyList.add("uri");
            uriList.add(new LdmUriImpl(uriStr));
        }

        super.extractAttributes(attributes);
    }

    @Override
    public void addParam(String name, String value) {
        if ("reporting".equals(name))
            reportingOption = value;
        else if (name.equals("disableUri")) {
            disableUri = new LdmUriImpl(value);
        } else if (name.equals("disabled")) {
            disabledValue = value;
        } else if (name.toLowerCase().endsWith(".fractiondigits")) {
            // fraction digit parameters are ignored here
        } else if (name.equals("additionaldescription")) {
            additionalDescriptionKey = value;
        } else if ("max_rows_uri".equals(name)) {
            maxRowsUri = new LdmUriImpl(value);
        } else if ("forceunit".equals(name)) {
            String[] unitAndType = value.split(";");
            forceUnit.put("uri", new LdmMeasureUnit(unitAndType[0], unitAndType[1]));
        } else if (name.startsWith(FORCEUNIT_DOT)) {
            // For example, "forceunit.flow" with value "m3/h;flow" forces that unit for the line
            // keyed "flow".
            String key = name.substring(FORCEUNIT_DOT.length());
            String[] unitAndType = value.split(";");
            forceUnit.put(key, new LdmMeasureUnit(unitAndType[0], unitAndType[1]));
        } else if (name.startsWith(UNITSTRING_DOT)) {
            String key = name.substring(UNITSTRING_DOT.length());
            unitStrings.put(key, value);
        } else if ("title".equalsIgnoreCase(name)) {
            super.addParam(name, value);
        } else {
            keyList.add(name);
            uriList.add(new LdmUriImpl(value));
        }
    }

    @Override
    public void addValuesToReport(Report report, Context context, String key) {
        refreshContent(context);

        if (parentWidget instanceof GroupWidget) {
            int lineNum = getNumberOfMeasurementLines();

            for (int i = skipLines; i < lineNum; ++i) {
                View measureLine = ((ViewGroup) listButton.findViewById(R.id.measure_lines_container)).getChildAt(i);
                if (measureLine.getVisibility() == View.VISIBLE) {
                    String name;
                    // Single-line rows use the title alone. Multi-line rows append the line label:
                    // when isGBLocale is false, the English string found from the name's tag key;
                    // otherwise the label text shown on screen.
                    if (lineNum == 1) {
                        name = getTopTitle(context);
                    } else {
                        if (getNameView(i).getTag() != null) {
                            if(!R10kReportV2.isGBLocale) {
                                int stringId = mapStringKeyToResId(getNameView(i).getResources(), getNameView(i).getTag().toString());
                                name = getTopTitle(context) + ", " + R10KApplication.getEnglishStringResources(stringId);
                            }
                            else {
                                name = getTopTitle(context) + ", " + getNameView(i).getText().toString();
                            }
                        } else {
                            name = getTopTitle(context) + ", " + getNameView(i).getText().toString();
                        }
                    }
                    // For this device family, unresolved "#wn." and "#" markers are stripped from
                    // the label.
                    if (LdmUtils.isSPController(gc.getCurrentMeasurements())) {
                        name = name.replace("#wn.", "")
                                .replace("#wn.", "")
                                .replace("#", "")
                                .replace("#", "");
                    }
                    String value = getValueView(i).getText().toString();
                    ReportValue reportValue = new ReportValue(key, name, value, "");
                    report.addReportValue(reportValue, context);
                }
            }
        }

        if (LdmUtils.isMixit(gc.getCurrentMeasurements()) && (parentWidget instanceof SettingsWidget)) {
            int lineNum = getNumberOfMeasurementLines();

            for (int i = skipLines; i < lineNum; ++i) {
                View measureLine = ((ViewGroup) listButton.findViewById(R.id.measure_lines_container)).getChildAt(i);
                if (measureLine.getVisibility() == View.VISIBLE) {
                    String name;
                    if (lineNum == 1) {
                        name = getTopTitle(context);
                    } else {
                        if (getNameView(i).getTag() != null) {
                            if(!R10kReportV2.isGBLocale) {
                                int stringId = mapStringKeyToResId(getNameView(i).getResources(), getNameView(i).getTag().toString());
                                name = getTopTitle(context) + ", " + R10KApplication.getEnglishStringResources(stringId);
                            }
                            else {
                                name = getTopTitle(context) + ", " + getNameView(i).getText().toString();
                            }
                        } else {
                            name = getTopTitle(context) + ", " + getNameView(i).getText().toString();
                        }
                    }
                    String value = getValueView(i).getText().toString();
                    ReportValue reportValue = new ReportValue(key, name, value, "");
                    // Lock rows with these two exact labels are left out of the settings report.
                    if (!name.equals("MIXIT display lock") && !name.equals("GO Remote lock"))
                        report.addReportValue(reportValue, context);
                }
            }
        }
        if (LdmUtils.isScala1(gc.getCurrentMeasurements()) && ScalaDashboardWidget.isScalaTwinPump()) {
            // If the control mode widget is not registered, a temporary one is built only to read
            // the mode text.
            ControlModeGridWidget modeWidget = (ControlModeGridWidget) gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE);
            if (modeWidget == null)
                modeWidget = new ControlModeGridWidget(gc, "n/a", 0);

            ReportValue twinPumpModeReportValue = new ReportValue("", context.getResources().getString(R.string.wn_twin_pump_mode), modeWidget.getModeDisplayString(gc.getContext()), "");
            report.addReportValue(twinPumpModeReportValue, context);

            String alternationType = AlternationOptionListWidget.getCurrentAlternationType(gc);
            ReportValue alternationReportValue = new ReportValue("", context.getResources().getString(R.string.wn_Alternation), alternationType, "");
            report.addReportValue(alternationReportValue, context);

            // With no alternation, only the type is reported. The "both" type reports starts when
            // available, which overrides the runtime value, and a missing measure reports an empty
            // value.
            if (!alternationType.equalsIgnoreCase(gc.getContext().getString(R.string.ov_no_alternation))) {
                // reporting values of either alternation type
                String alternationValue = "";
                if (alternationType.equalsIgnoreCase(gc.getContext().getString(R.string.ov_alternation_on_both))) {
                    LdmMeasure alternationRuntimeMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.ALTERNATION_RUN_TIME);
                    if (alternationRuntimeMeasure != null)
                        alternationValue = AlternationRunTimeWidget.getAlternationRuntimeWithUnit(gc, alternationRuntimeMeasure.getScaledValue());

                    LdmMeasure alternationStartsMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.ALTERNATION_STARTS);
                    if (alternationStartsMeasure != null)
                        alternationValue = ((int) alternationStartsMeasure.getScaledValue()) + " " + gc.getContext().getString(R.string.ov_starts);
                } else if (alternationType.equalsIgnoreCase(gc.getContext().getString(R.string.ov_alternation_runtime))) {
                    LdmMeasure alternationRuntimeMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.ALTERNATION_RUN_TIME);
                    if (alternationRuntimeMeasure != null)
                        alternationValue = AlternationRunTimeWidget.getAlternationRuntimeWithUnit(gc, alternationRuntimeMeasure.getScaledValue());
                } else if (alternationType.equalsIgnoreCase(gc.getContext().getString(R.string.ov_alternation_starts))) {
                    LdmMeasure alternationStartsMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.ALTERNATION_STARTS);
                    if (alternationStartsMeasure != null)
                        alternationValue = ((int) alternationStartsMeasure.getScaledValue()) + " " + gc.getContext().getString(R.string.ov_starts);
                }

                ReportValue alternationRuntimeReportValue = new ReportValue("", context.getResources().getString(R.string.report_alt_value), alternationValue, "");
                report.addReportValue(alternationRuntimeReportValue, context);
            }
        }
    }

    // Builds the row inside a detached FrameLayout when it has never been shown, so values can be
    // read for reports without a visible list. It then refreshes the row from the current
    // measurements.
    protected void refreshContent(Context context) {
        if (listButton == null) {
            FrameLayout parent = new FrameLayout(context);
            parent.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            showInListView(parent);
        }
        valueNotificationAsListItem(gc.getCurrentMeasurements());
    }

    // Returns the index of the first entry whose terminal id equals the URI's scaled value cast to
    // int. It returns -1 when the measure is missing or nothing matches.
    protected int getSelectedItemPositionLevelSensor(ArrayList<AvailableLevelTerminalURI> uriList, LdmUri uri) {
        int selection = -1;
        LdmMeasure applicationType = gc.getCurrentMeasurements().getMeasure(uri);
        if (applicationType != null) {
            int value = (int) applicationType.getScaledValue();
            for (int i = 0; i < uriList.size(); i++) {
                if (value == uriList.get(i).getTerminalId()) {
                    return i;
                }
            }
        }
        return selection;
    }

    // Reads the minimum of the configuration object for this terminal id, or 0 when it is absent.
    protected double getMin(int terminalId) {
        double min = 0;

        String id = "/lclcd/io_terminals_configuration_objs_" + terminalId +
                "/min";
        LdmUriImpl configuration_obj = new LdmUriImpl(id);
        LdmMeasure NumberSelectedMeasure = gc.getCurrentMeasurements()
                .getMeasure(configuration_obj);
        if (NumberSelectedMeasure != null) {
            min = NumberSelectedMeasure.getScaledValue();
        }
        return min;
    }

    protected double getMax(int terminalId) {
        // The default is computed in float and widened, giving about 655.34, and is kept when the
        // max measure is absent.
        double max = 65534 * 0.01f;

        String id = "/lclcd/io_terminals_configuration_objs_" + terminalId +
                "/max";
        LdmUriImpl configuration_obj = new LdmUriImpl(id);
        LdmMeasure NumberSelectedMeasure = gc.getCurrentMeasurements()
                .getMeasure(configuration_obj);
        if (NumberSelectedMeasure != null) {
            max = NumberSelectedMeasure.getScaledValue();
        }
        return max;
    }

    @Override
    public void recycle() {
        super.recycle();
        valueViewList.clear();

        listButton = null;
        indicatorImage = null;

        PinDialog pinDialog = gc.getPincodeDialog();
        if(pinDialog != null && pinDialog.isShowing())
        {
            pinDialog.dismiss();
        }
    }

    // Maps position 1 to "tmax50" and 2 to "tmax80". Any other position, including 0 or -1, gives
    // "Disabled".
    private String getSelecetedSIValues(int selectedItemPosition) {
        String tmax = "Disabled";

        if (selectedItemPosition == 1) {
            tmax = "tmax50";
        } else if (selectedItemPosition == 2) {
            tmax = "tmax80";
        }
        return tmax;
    }

    // Same mapping as getSelecetedSIValues, with the "tmaxf120" and "tmaxf170" keys.
    private String getSelecetedUSValues(int selectedItemPosition) {
        String tmax = "Disabled";

        if (selectedItemPosition == 1) {
            tmax = "tmaxf120";
        } else if (selectedItemPosition == 2) {
            tmax = "tmaxf170";
        }
        return tmax;
    }

}
