/*
 * Shows a single-choice list of radio buttons for a device setting and applies the chosen row when
 * OK is pressed. For ordinary devices, showAsRootWidget builds one row per available option of
 * each URI in uriList through addList. For SP controller or LCLCD devices in the limit-exceeded or
 * user-configurable-logs mode, it instead decodes a sensor list from a class-10 object and groups
 * it into standard parameters and IO terminals, using addMeasuredTypeList, getIOTerminal,
 * inflateCategory and displayCategory. checkViews maps each row position to its RadioButton, and
 * parameterList holds the sensor shown at the same position, so selectOption can turn a tapped
 * position into a sensor id and measurement type. handleOkClicked sends either the checked option
 * or that sensor pair, and manual refreshes re-check the row that matches the device's stored
 * value.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.io.IOUtils;
import com.obnefen.r10k.gui.userconfigurablelogs.LogHelper;
import com.obnefen.r10k.gui.userconfigurablelogs.UserConfigLogGuiContextDelegate;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10Value;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <code>RadioWidget</code> is the widget responsible for radiobuttons when the user has to select 
 * one option out of available list of Options.
 *
 */
public class RadioWidget extends EditorWidget {

    /**
     * Keys are row positions: the option index in addList, or the position in parameterList in
     * displayCategory. selectOption, valueNotificationAsRootWidget and handleOkClicked walk the
     * keys from 0 to size()-1 with get(i), so the keys must stay contiguous from zero.
     */
    private final Map<Integer, RadioButton> checkViews = new HashMap<>();
    /**
     * Assigned in showAsRootWidget before addMeasuredTypeList runs, because that method hides this
     * button when the decoded sensor count is not positive.
     */
    private View okButton;
    /**
     * Sensors in display order: pump entries first, then system entries, then the IO entries
     * matched by getIOTerminal. A sensor's position here equals its row key in checkViews, and
     * selectOption depends on that when it calls parameterList.get(index).
     */
    private final  List<SensorBasicInfo> parameterList = new ArrayList<>();
    /**
     * Reset to 0 by addMeasuredTypeList and set by selectOption. In limit-exceeded mode,
     * handleOkClicked writes it into the class-10 object.
     */
    private int selectedSensorId;
    /**
     * Set together with selectedSensorId and always taken from the same SensorBasicInfo, so the
     * two values describe one sensor.
     */
    private int selectedMeasurementType;
    /**
     * Compared with "user_configurable_logs" in showAsRootWidget and selectOption to choose the
     * logs mode.
     */
    private final String radioName;

    /**
     * The name goes to the superclass and is also kept here for the mode check.
     */
    public RadioWidget(GuiContext gc, String radioName, int guiId) {
        super(gc, radioName, guiId);
        this.radioName = radioName;
    }

    /**
     * Builds the page from the radiowidget layout, tracks it under its title, fills the rows for
     * the current mode and wires OK to handleOkClicked.
     */
    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {

        ensureParameterList();

        ViewGroup root = inflateViewGroup(R.layout.radiowidget, rootLayout);

        ViewGroup valViewGroup = (ViewGroup) root.findViewById(R.id.radiowidget_horizontal);

        // Every row goes into the group returned by makeScrollView, not directly into the
        // horizontal group.
        ViewGroup radioWidgte = super.makeScrollView(valViewGroup);

        okButton = root.findViewById(R.id.general_ok_button);

        ViewGroup buttonGroup = (ViewGroup) root.findViewById(R.id.buttonViewGroup);

        // The tracked page name is the mapped title in lower case with "shown" appended; a title
        // that maps to "Mode" is tracked as "modeshown". The title view is looked up in
        // rootLayout, not in the inflated root.
        if (!TextUtils.isEmpty(Title)) {
            TextView titleTextView = (TextView) rootLayout.findViewById(R.id.radio_page_title);
            titleTextView.setVisibility(View.VISIBLE);
            //Tracking page
            String pageName = String.valueOf(mapStringKeyToString(root.getContext(), Title)).toLowerCase() + "shown";
            TrackerUtils.getTrackerInstance().trackPage(pageName);
            titleTextView.setText(mapStringKeyToString(root.getContext(), Title));
        }
        // Mode choice: a device that is neither SP controller nor LCLCD gets option rows. SP/LCLCD
        // with helpId "limit_exceeded_measured_option" gets the sensor list from the providers
        // object. SP/LCLCD with radioName "user_configurable_logs" gets the extended providers
        // list. Any other SP/LCLCD page falls back to option rows.
        if (!LdmUtils.isSPController(gc.getCurrentMeasurements()) && !(LdmUtils.isLCLCD(gc.getCurrentMeasurements()))) {
            for (LdmUri uri : uriList) {
                addList(radioWidgte, uri);
            }

        } else if (helpId != null && helpId.equals("limit_exceeded_measured_option")) {
            LdmUri uri = LdmUris.SP_LIMIT_EXCEED_PROVIDERS_SENSOR_OBJ;
            addMeasuredTypeList(radioWidgte, uri);
        } else if (this.radioName != null && this.radioName.equals("user_configurable_logs")) {
            LdmUri uri = LdmUris.SP_LIMIT_EXCEED_EXTENDED_PROVIDERS_SENSOR_OBJ;
            addMeasuredTypeList(radioWidgte, uri);
            // In the logs mode the button group is hidden, so nothing is sent on OK; selectOption
            // passes the choice to LogHelper as soon as a row is tapped.
            buttonGroup.setVisibility(View.GONE);
        } else {
            for (LdmUri uri : uriList) {
                addList(radioWidgte, uri);
            }
        }

        okButton.setOnClickListener(
                view -> handleOkClicked()
        );

        helpRootLayout = root;
    }

    /**
     * Adds one cio_widget row per available option of the measure at uri. Nothing is added when
     * the measure is missing or has no options. A row starts checked when its option value equals
     * the measure's scaled value truncated to int.
     */
    private void addList(ViewGroup root, LdmUri uri) {
        LdmValues measurements = this.gc.getCurrentMeasurements();

        LdmMeasure ldmMeasure = measurements.getMeasure(uri);

        if (ldmMeasure != null) {
            List<LdmOptionValue> availableOptions = ldmMeasure.getAvailableOptions();
            if (availableOptions != null && !availableOptions.isEmpty()) {

                // LCLCD series devices show options in ascending value order. Row i therefore maps
                // to position i of the sorted list.
                if (LdmUtils.isLCLCDSeries(measurements)) {
                    sortByValue(availableOptions);
                }
                for (int i = 0; i < availableOptions.size(); i++) {
                    LdmOptionValue optionValue = availableOptions.get(i);

                    ViewGroup widget = inflateViewGroup(R.layout.cio_widget, root);

                    TextView title;
                    RadioButton rButton;

                    title = (TextView) widget.findViewById(R.id.measure_title);
                    rButton = (RadioButton) widget.findViewById(R.id.measure_radio);
                    title.setText(mapOptionValueToString(widget.getContext(), optionValue));
                    // Copied into an effectively final local so both click lambdas can capture the
                    // index.
                    int finalI = i;
                    title.setOnClickListener(view -> selectOption(finalI, rButton));
                    rButton.setOnClickListener(view -> selectOption(finalI, rButton));
                    // The cast truncates the scaled value. With a scaled value of 2.0 and options
                    // valued 0, 1 and 2, only the third row starts checked; 2.9 would also select
                    // the option valued 2.
                    rButton.setChecked(optionValue != null && optionValue.getValue() == ((int) ldmMeasure.getScaledValue()));
                    checkViews.put(i, rButton);
                }
            }
        }
    }

    /**
     * Makes rButton the only checked row among the stored keys. On SP/LCLCD devices in the
     * limit-exceeded or logs mode, it also records the sensor at the same position in
     * parameterList.
     */
    private void selectOption(int index, RadioButton rButton) {
        // Exclusivity is kept by hand here: every stored button is unchecked before the tapped one
        // is checked.
        for (int i = 0; i < checkViews.size(); i++) {
            checkViews.get(i).setChecked(false);
        }
        rButton.setChecked(true);
        checkViews.put(index, rButton);

        // Only these device kinds record a sensor. On other devices the selection lives only in
        // the checked state, which handleOkClicked reads.
        if (LdmUtils.isSPController(gc.getCurrentMeasurements()) || (LdmUtils.isLCLCD(gc.getCurrentMeasurements()))) {
            //set the variable to corresponding sensorID and measurement type, only if the user selects the option
            if (helpId != null && helpId.equals("limit_exceeded_measured_option")) {

                SensorBasicInfo sensorBasicInfo = parameterList.get(index);
                selectedSensorId = sensorBasicInfo.getSensorId();
                selectedMeasurementType = sensorBasicInfo.getMeasurementType();

            } else if (this.radioName != null && this.radioName.equals("user_configurable_logs")) {
                SensorBasicInfo sensorBasicInfo = parameterList.get(index);
                selectedSensorId = sensorBasicInfo.getSensorId();
                selectedMeasurementType = sensorBasicInfo.getMeasurementType();
                // LogHelper is updated only when a UserConfigLogGuiContextDelegate is registered
                // with the context. The loop stops at the first one, so the values are written at
                // most once per tap.
                Iterator<GuiContextDelegate> iterator = gc.getListDelegate().iterator();
                while (iterator.hasNext()) {
                    GuiContextDelegate contextDelegate = iterator.next();
                    if (contextDelegate instanceof UserConfigLogGuiContextDelegate) {
                        LogHelper.INSTANCE.setSensorId(selectedSensorId);
                        LogHelper.INSTANCE.setMeasurementType(selectedMeasurementType);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sorts in place in ascending getValue order; values 3, 1, 2 become 1, 2, 3. Integer.compare
     * is used so that extreme values cannot overflow the way a subtraction could.
     */
    private void sortByValue(List<LdmOptionValue> list) {
        list.sort((o1, o2) -> {
            return Integer.compare(o1.getValue(), o2.getValue());
        });
    }

    /**
     * After the superclass's own additions, each URI in uriList is added as a child of valueGroup,
     * so the measures read by the row builders belong to this widget's value group.
     */
    @Override
    public void addUrisForRootWidget(LdmValueGroup valueGroup) {

        super.addUrisForRootWidget(valueGroup);

        for (LdmUri uri : uriList) {
            valueGroup.addChild(uri);
        }
    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind refreshKind) {
        // Only a MANUAL refresh resyncs the buttons with device values; other refresh kinds leave
        // the current checks as they are.
        if (refreshKind == RefreshKind.MANUAL) {
            // Limit-exceeded mode: the stored sensor id is read with getSensorId, and each row is
            // checked exactly when its parameterList sensor id equals that id.
            if ((LdmUtils.isSPController(gc.getCurrentMeasurements()) || LdmUtils.isLCLCD(gc.getCurrentMeasurements())) && helpId != null && helpId.equals("limit_exceeded_measured_option")) {
                //SP Controller values
                for (LdmUri uri : uriList) {
                    for (int i = 0; i < checkViews.size(); i++) {
                        int sensorId = getSensorId(uri);
                        for(int j = 0; j < parameterList.size(); j++) {
                            checkViews.get(j).setChecked(sensorId == parameterList.get(j).getSensorId());
                        }
                    }
                }
            } else {
                // Option mode: row i is rechecked against option i and the current scaled value,
                // using the same truncating comparison as addList.
                for (LdmUri uri : uriList) {
                    for (int i = 0; i < checkViews.size(); i++) {
                        LdmMeasure measure = measurements.getMeasure(uri);
                        List<LdmOptionValue> availableOptions = measure != null ? measure.getAvailableOptions() : null;
                        if (availableOptions != null) {
                            LdmOptionValue optionValue = availableOptions.get(i);
                            checkViews.get(i).setChecked(optionValue != null && optionValue.getValue() == ((int) measure.getScaledValue()));
                        }
                    }
                }
            }
        }
    }

    /**
     * After the superclass handling and the tracker event, each URI applies only the first checked
     * row. URIs whose measure is missing are skipped.
     */
    @Override
    public void handleOkClicked() {
        super.handleOkClicked();

        TrackerUtils.getTrackerInstance().trackEvent("okClicked");

        for (LdmUri uri : uriList) {
            LdmValues measurements = this.gc.getCurrentMeasurements();
            LdmMeasure ldmMeasure = measurements.getMeasure(uri);

            if (ldmMeasure != null) {
                List<LdmOptionValue> availableOptions = ldmMeasure.getAvailableOptions();
                // One request set per URI, used only by the option path through setValueOrCommand.
                LdmRequestSet requestSet = new LdmRequestSet();
                for (int i = 0; i < checkViews.size(); i++) {
                    if (checkViews.get(i).isChecked()) {
                        // Limit-exceeded mode writes the recorded measurement type at position 4
                        // and sensor id at position 6 of the class-10 value; position 6 is the one
                        // getSensorId reads back. The set is sent without a piggy-back poll.
                        if ((LdmUtils.isSPController(gc.getCurrentMeasurements()) || LdmUtils.isLCLCD(gc.getCurrentMeasurements())) && (helpId != null && helpId.equals("limit_exceeded_measured_option"))) {
                            LdmRequestSet ldmRequestSet = new LdmRequestSet();
                            LdmValue ldmValue = measurements.getValue(uri);
                            if (ldmValue instanceof GeniClass10ValueType) {
                                GeniClass10ValueType geniClass10ValueType = (GeniClass10ValueType) ldmValue;
                                geniClass10ValueType.updateDataValueToParent(4, 0, this.selectedMeasurementType, 16);
                                geniClass10ValueType.updateDataValueToParent(6, 0, this.selectedSensorId, 16);
                                ldmRequestSet.setObject(uri, geniClass10ValueType);
                                ldmRequestSet.setNoPiggyBackPoll(true);
                                gc.sendRequestSet(ldmRequestSet, null);
                            }

                        } else {
                            // Row i maps to option i because addList created the rows in list
                            // order.
                            LdmOptionValue optionValue = availableOptions.get(i);
                            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("okClicked", "value", optionValue.getName());
                            // An option name that is in uriCommandMap is sent through
                            // setValueOrCommand even for class-10 values. A class-10 value with no
                            // command mapping is written with setClass10Value instead.
                            LdmUri cmdUri = uriCommandMap.get(optionValue.getName());
                            if (measurements.getValue(uri) instanceof GeniClass10Value && cmdUri == null) {
                                setClass10Value(uri, optionValue.getValue());
                            } else {
                                setValueOrCommand(requestSet, uri, optionValue);
                                gc.sendRequestSet(requestSet, null);
                            }
                        }
                        // Stops after the first checked row, so at most one request is made per
                        // URI.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Category assigned from the sensor id range in addMeasuredTypeList. inflateCategory uses it
     * to place headers and to choose which number labels a row.
     */
    enum MeasuredType {
        PUMP_INFO,
        SYSTEM_INFO,
        IO_INFO
    }

    /**
     * Decodes the sensor list stored at uri: a UINT16 count at position 0, then for entry i the
     * sensor id at 4i+2 and the measurement type at 4i+4. Entry 1, for example, reads positions 6
     * and 8. The entries are then regrouped and shown.
     */
    private void addMeasuredTypeList(ViewGroup root, LdmUri uri) {
        //set the default selected sensorID and measurementtype
        selectedSensorId = 0;
        selectedMeasurementType = 0;

        LdmValues measurements = this.gc.getCurrentMeasurements();
        LdmMeasure ldmMeasure = measurements.getMeasure(uri);
        if (ldmMeasure != null) {

            List<SensorBasicInfo> pumpObjectList = new ArrayList<>();
            List<SensorBasicInfo> systemMeasuredObjectList = new ArrayList<>();
            List<SensorBasicInfo> ioTerminalObjectList = new ArrayList<>();

            // Cleared first so that building the page again does not append to rows from an
            // earlier build.
            parameterList.clear();
            int numberOfParameter = LCLCDClass10Data.getUINT16(measurements, uri, 0, 0);

            if (numberOfParameter > 0) {

                for (int i = 0; i < numberOfParameter; i++) {
                    int sensorId = LCLCDClass10Data.getUINT16(measurements, uri, (i * 4) + 2, 0);
                    int measurementType = LCLCDClass10Data.getUINT16(measurements, uri, (i * 4) + 4, 0);
                    SensorBasicInfo sensorBasicInfo = new SensorBasicInfo();
                    sensorBasicInfo.setSensorId(sensorId);
                    sensorBasicInfo.setMeasurementType(measurementType);
                    parameterList.add(sensorBasicInfo);
                }

                //separate the parameters into sub-categories
                if (!parameterList.isEmpty()) {
                    //separate the parameters based on values
                    for (int i = 0; i < parameterList.size(); i++) {
                        SensorBasicInfo sensorBasicInfo = parameterList.get(i);
                        int sensorId = sensorBasicInfo.getSensorId();
                        // Id ranges set the category: 0–1023 is IO, 1024–2047 is system, 2048–3071
                        // is pump. Id 2304 becomes pump and 1025 becomes system. Ids outside these
                        // ranges, such as 65535, join no list and get no row.
                        if (sensorId >= 0 && sensorId <= 1023) {
                            sensorBasicInfo.setMeasuredType(MeasuredType.IO_INFO);
                            ioTerminalObjectList.add(sensorBasicInfo);
                        } else if (sensorId >= 1024 && sensorId <= 2047) {
                            sensorBasicInfo.setMeasuredType(MeasuredType.SYSTEM_INFO);
                            systemMeasuredObjectList.add(sensorBasicInfo);
                        } else if (sensorId >= 2048 && sensorId <= 3071) {
                            sensorBasicInfo.setMeasuredType(MeasuredType.PUMP_INFO);
                            pumpObjectList.add(sensorBasicInfo);
                        }
                    }

                    // parameterList is rebuilt in display order. IO entries survive only if
                    // getIOTerminal matches them to an available terminal.
                    parameterList.clear();
                    parameterList.addAll(pumpObjectList);
                    parameterList.addAll(systemMeasuredObjectList);

                    if (!ioTerminalObjectList.isEmpty()) {
                        //get the iO terminal list
                        List<SensorBasicInfo> ioInfoList = getIOTerminal(ioTerminalObjectList);
                        parameterList.addAll(ioInfoList);
                    }

                    //inflates the category header and adds the list items specific to that category
                    inflateCategory(parameterList, root, uri);
                }
            } else {
                // With a count of zero or less, no rows are shown and the OK button is hidden.
                okButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Walks the ordered list and adds a row for each entry, passing its position as the row key. A
     * standard-parameters header is added only when the first entry is pump or system, and the
     * IO-terminals header is added once before the first IO row.
     */
    private void inflateCategory(List<SensorBasicInfo> parameterList, ViewGroup root, LdmUri uri) {
        boolean header = false;
        if (!parameterList.isEmpty()) {

            for (int i = 0; i < parameterList.size(); i++) {

                SensorBasicInfo sensorBasicInfo = parameterList.get(i);

                //display all pump objects and system measured objects
                if (i == 0 && (sensorBasicInfo.getMeasuredType().equals(MeasuredType.PUMP_INFO) || sensorBasicInfo.getMeasuredType().equals(MeasuredType.SYSTEM_INFO))) {
                    ViewGroup header_view = inflateViewGroup(R.layout.general_list_header, root);
                    TextView header_view_title = (TextView) header_view.findViewById(R.id.general_listitem_header);
                    header_view_title.setVisibility(View.VISIBLE);
                    Context requestContext = header_view.getContext();
                    header_view_title.setText(mapStringKeyToString(requestContext, "wn.standard_parameters"));
                }

                //displays IO terminals and their objects along with header once
                if (sensorBasicInfo.getMeasuredType().equals(MeasuredType.IO_INFO)) {
                    if (!header) {
                        ViewGroup header_view = inflateViewGroup(R.layout.general_list_header, root);
                        TextView header_view_title = (TextView) header_view.findViewById(R.id.general_listitem_header);
                        header_view_title.setVisibility(View.VISIBLE);
                        Context requestContext = header_view.getContext();
                        header_view_title.setText(mapStringKeyToString(requestContext, "header.io_terminals"));
                        header = true;
                    }

                    // IO rows are labelled by measurement type, for example 3 gives the pressure
                    // label. Standard rows are labelled by sensor id below, for example 2048 gives
                    // current pump 1.
                    displayCategory(root.getContext(), root, i, sensorBasicInfo.getMeasurementType(), sensorBasicInfo, parameterList, uri);

                } else {
                    displayCategory(root.getContext(), root, i, sensorBasicInfo.getSensorId(), sensorBasicInfo, parameterList, uri);
                }
            }
        }
    }

    /**
     * Adds one row and makes both the row and its button track the tap and call selectOption with
     * position i. The row starts checked when it holds the stored sensor. The title comes from the
     * digital function for measurement type 13, and otherwise from the switch on sensorId, which
     * here is the label key chosen by inflateCategory.
     */
    private void displayCategory(Context requestContext, ViewGroup root, int i, int sensorId, SensorBasicInfo sensorBasicInfo, List<SensorBasicInfo> parameterList, LdmUri uri) {

        ViewGroup widget;
        widget = inflateViewGroup(R.layout.cio_widget, root);

        // Single-element holders give the click lambdas final references to the views.
        final TextView[] title = new TextView[1];
        final RadioButton[] rButton = new RadioButton[1];
        title[0] = (TextView) widget.findViewById(R.id.measure_title);
        rButton[0] = (RadioButton) widget.findViewById(R.id.measure_radio);
        widget.setOnClickListener(view -> {
            String titleName = String.valueOf(title[0].getText()).toString();
            TrackerUtils.getTrackerInstance().trackEvent("ioTerminalsSelectionEvent " + titleName);
            selectOption(i, rButton[0]);
        });

        rButton[0].setOnClickListener(view -> {
            String titleName = String.valueOf(title[0].getText()).toString();
            TrackerUtils.getTrackerInstance().trackEvent("ioTerminalsSelectionEvent " + titleName);
            selectOption(i, rButton[0]);
        });

        //check the selected sensorId
        // In limit-exceeded mode the stored sensor is read from this widget's configuration object,
        // as valueNotificationAsRootWidget does, not from the sensor list at uri.
        int checkedSensorId = getSensorId("limit_exceeded_measured_option".equals(helpId) ? uriList.get(0) : uri);
        // Matching goes through selectOption, so selectedSensorId and selectedMeasurementType
        // already hold the stored sensor and OK can resend it without a tap. In the logs mode this
        // also writes LogHelper while the page is being built.
        if (checkedSensorId == parameterList.get(i).getSensorId()) {
            selectOption(i, rButton[0]);
        } else {
            rButton[0].setChecked(false);
        }

        // Stored after the initial check, so the selectOption call for this row unchecks only the
        // rows already built.
        checkViews.put(i, rButton[0]);

        //Tracking page
        String shortName = getShortName(sensorBasicInfo);
        if (shortName != null) {
            String page = shortName.toLowerCase() + "shown";
            TrackerUtils.getTrackerInstance().trackPage(page);
        } else {
            shortName = "";
        }

        //showing the Title
        String familyType = null;
        // Family type codes 49, 50, 48 and 46 select the bracketed family label; any other code
        // leaves familyType null.
        if (sensorBasicInfo.getFamilyType() == 49) {
            familyType = "IO 241";
        } else if (sensorBasicInfo.getFamilyType() == 50) {
            familyType = "IO 242";
        } else if (sensorBasicInfo.getFamilyType() == 48) {
            familyType = "LC 231";
        } else if (sensorBasicInfo.getFamilyType() == 46) {
            familyType = "LC 232";
        }

        //digital function of IO terminal objects
        if (sensorBasicInfo.getMeasurementType() == 13) {
            int digitalTerminalID = sensorBasicInfo.getSensorId();
            int sensorID = digitalTerminalID + 2048;
            LdmUriImpl ioTerminal = new LdmUriImpl("/lclcd/io_terminals_configuration_objs_" + sensorID + "/digital_function");
            setFormattedText(title[0], IOUtils.getDigitalInputValue(IOUtils.getValues(ioTerminal), gc.getContext()) + " [ " + familyType + " , " + shortName + " ] ");

        } else {
            // Keys with no case leave the title as inflated. Except for the standard system and
            // pump keys, each label gets the suffix " [ family , short name ] ".
            switch (sensorId) {
                case 1025:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.system_power"));
                    break;
                case 2048:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.current_pump_1"));
                    break;
                case 2304:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.current_pump_2"));
                    break;
                case 2049:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.power_pump_1"));
                    break;
                case 2305:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.power_pump_2"));
                    break;
                case 1024:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.system_flow"));
                    break;
                case 65535:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.Reserved") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 3:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.Pressure") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 4:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.Current") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 5:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.percentage") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 9:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.ph") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 2:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.FLOW_RATE") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 1:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.level") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 256:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.InletWaterLevel") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 257:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.OutletWaterLevel") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 512:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.pump_flow") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 516:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.ResultFlow") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 771:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.SupplyDifferentialPressure") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 10:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.conductivity") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 8:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.Power") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 769:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.pump_inlet_pressure") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 1537:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.PumpFlowTemperature") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 770:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "help.pressure") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 1538:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.SupplyFlowTemperature") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 1539:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.ReturnFlowTemperature") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 1536:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.forward_temperature") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 1540:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.ZoneAirSupplyTemperature") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 7:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.Speed") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 13:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.DigitalState") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 11:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.Turbidity") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 12:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.Salinity") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 515:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.flow_rate_reverse") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 514:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.flow_rate") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 6:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.temperature") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 772:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.shunt_relative_pressure") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 768:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.pump_outlet_pressure") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 513:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.SupplyFlow") + " [ " +  familyType + " , " + shortName + " ] ");
                    break;
                case 1541:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.OutdoorTemperature") + " [ " + familyType + " , " + shortName + " ] ");
                    break;
                case 255:
                    setFormattedText(title[0], mapStringKeyToString(requestContext, "ov.NOT_AVAILABLE") + " [ " + familyType + " , " + shortName + " ] ");
                    break;
            }
        }
    }

    /**
     * The short-name code is stored as a double and compared after a cast to int. Code 0 gives the
     * ADI title for family type 50 and the CIO title otherwise; codes 1 to 5 give AI, DI, DO, DIO
     * and relay output. The number shown is index + 1, so code 1 with index 0 gives the AI title
     * followed by " 1". Any other code returns null.
     */
    private String getShortName(SensorBasicInfo sensorBasicInfo) {
        String shortName = null;
        if ((int) sensorBasicInfo.getShortName() == 0) {
            if (sensorBasicInfo.getFamilyType() == 50) {
                shortName = mapStringKeyToString(gc.getContext(), "ADI.title") + " " + (sensorBasicInfo.getIndex() + 1);
            } else {
                shortName = mapStringKeyToString(gc.getContext(), "CIO.title") + " " + (sensorBasicInfo.getIndex() + 1);
            }
        } else if ((int) sensorBasicInfo.getShortName() == 4) {
            shortName = mapStringKeyToString(gc.getContext(), "DIO.title") + " " + (sensorBasicInfo.getIndex() + 1);
        } else if ((int) sensorBasicInfo.getShortName() == 1) {
            shortName = mapStringKeyToString(gc.getContext(), "AI.title") + " " + (sensorBasicInfo.getIndex() + 1);
        } else if ((int) sensorBasicInfo.getShortName() == 2) {
            shortName = mapStringKeyToString(gc.getContext(), "DI.title") + " " + (sensorBasicInfo.getIndex() + 1);
        } else if ((int) sensorBasicInfo.getShortName() == 3) {
            shortName = mapStringKeyToString(gc.getContext(), "DO.title") + " " + (sensorBasicInfo.getIndex() + 1);
        } else if ((int) sensorBasicInfo.getShortName() == 5) {
            shortName = mapStringKeyToString(gc.getContext(), "Relay_output.title") + " " + (sensorBasicInfo.getIndex() + 1);
        }
        return shortName;
    }

    /**
     * Keeps each IO entry whose sensor id equals the terminal value of an available IO terminal,
     * and copies that terminal's short name, index and family type into it. Entries with no match
     * are dropped, and the survivors keep their input order.
     */
    private List<SensorBasicInfo> getIOTerminal(List<SensorBasicInfo> objectList) {

        List<SensorBasicInfo> ioTerminalObjectList = new ArrayList<>();
        List<IOUtils.AvailableIOTerminalURI> availableIOTerminalUriList = new ArrayList<>();
        final int[] ioTerminalCount = new int[1];
        IOUtils ioUtils = new IOUtils();
        //number of available IO terminals
        LdmUriImpl countIOTerminalObjectsUri = new LdmUriImpl("/lclcd/available_ioterminals_overview_obj_count");
        LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(countIOTerminalObjectsUri);

        // A missing count measure leaves the count at 0, so no terminal list is fetched and the
        // result is empty.
        if (measure != null) {
            ioTerminalCount[0] = (int) measure.getScaledValue();
        }

        if (ioTerminalCount[0] > 0) {
            availableIOTerminalUriList = ioUtils.getAvailableIOTerminal(ioTerminalCount[0]);
        }

        if (!availableIOTerminalUriList.isEmpty()) {
            //loop through the list of sensorObjects
            for (int i = 0; i < objectList.size(); i++) {
                SensorBasicInfo sensorBasicInfo = objectList.get(i);
                int objectID = sensorBasicInfo.getSensorId();

                for (int j = 0; j < availableIOTerminalUriList.size(); j++) {
                    IOUtils.AvailableIOTerminalURI availableIOTerminalURI = availableIOTerminalUriList.get(j);
                    // Current measurements are read afresh for each terminal.
                    LdmValues measurements = gc.getCurrentMeasurements();
                    LdmUriImpl ioTerminalUri = new LdmUriImpl(availableIOTerminalURI.getTerminalUri());
                    LdmUriImpl sortNameUri = new LdmUriImpl(availableIOTerminalURI.getShortNameUri());
                    LdmUriImpl indexUri = new LdmUriImpl(availableIOTerminalURI.getIndexUri());
                    LdmUriImpl familyTypeUri = new LdmUriImpl(availableIOTerminalURI.getParentUnitFamilyUri());
                    LdmMeasure ioTerminalMeasure = measurements.getMeasure(ioTerminalUri);
                    LdmMeasure shortNameMeasure = measurements.getMeasure(sortNameUri);
                    LdmMeasure indexMeasure = measurements.getMeasure(indexUri);
                    LdmMeasure familyTypeMeasure = measurements.getMeasure(familyTypeUri);

                    // The terminal value is truncated to int before it is compared with the object
                    // id. A missing terminal measure never matches.
                    if (ioTerminalMeasure != null && objectID == ((int) ioTerminalMeasure.getScaledValue())) {
                        if (shortNameMeasure != null) {
                            sensorBasicInfo.setShortName(shortNameMeasure.getScaledValue());
                        }

                        if (indexMeasure != null) {
                            sensorBasicInfo.setIndex((int) indexMeasure.getScaledValue());
                        }

                        if (familyTypeMeasure != null) {
                            sensorBasicInfo.setFamilyType(familyTypeMeasure.getScaledValue());
                        }

                        ioTerminalObjectList.add(sensorBasicInfo);
                        // The first matching terminal wins; later terminals with the same value
                        // are not checked.
                        break;
                    }
                }
            }
        }
        return ioTerminalObjectList;
    }

    /**
     * Reads the stored sensor id as the UINT16 at position 6 of the object at uri. handleOkClicked
     * writes the selected sensor id to this same position.
     */
    private int getSensorId(LdmUri uri) {
        //get the sensor id based on the uri
        return LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(), uri, 6, 0);
    }

    /**
     * Row model for the sensor list. sensorId and measurementType come from the decoded list, and
     * the category comes from the id range. shortName, index and familyType are filled only for IO
     * entries by getIOTerminal, so on other entries they keep their 0 defaults.
     */
    private static class SensorBasicInfo {
        MeasuredType measuredType;
        private int sensorId;
        private int measurementType;
        /**
         * Holds a numeric code, not text, which getShortName turns into a title.
         */
        private double shortName;
        /**
         * Numeric family code that displayCategory and getShortName compare against fixed codes
         * such as 50.
         */
        private double familyType;
        private String key;
        /**
         * Zero-based terminal index; getShortName shows it as index + 1.
         */
        private int index;

        MeasuredType getMeasuredType() {
            return measuredType;
        }

        void setMeasuredType(MeasuredType measuredType) {
            this.measuredType = measuredType;
        }

        int getSensorId() {
            return sensorId;
        }

        void setSensorId(int sensorId) {
            this.sensorId = sensorId;
        }

        int getMeasurementType() {
            return measurementType;
        }

        void setMeasurementType(int measurementType) {
            this.measurementType = measurementType;
        }

        double getShortName() {
            return shortName;
        }

        void setShortName(double sortName) {
            this.shortName = sortName;
        }

        double getFamilyType() {
            return familyType;
        }

        void setFamilyType(double familyType) {
            this.familyType = familyType;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        int getIndex() {
            return index;
        }

        void setIndex(int index) {
            this.index = index;
        }
    }
}
