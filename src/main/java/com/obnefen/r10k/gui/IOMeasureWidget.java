/*
 * Shows one IO terminal as a row in a list and fills that row from live measurements on either a
 * status screen or a settings screen. showInListView keeps the list's Context and sets the title.
 * The three addUris* overrides use addUri to ask the value group for every URI the row needs.
 * valueNotificationAsListItem first shows or hides the row from the terminal's type measure. It
 * then walks keyList and uriList together, row by row. A "Type" row rewrites uriList entries and
 * sets sensorName, and the "Function", "Value" and "ButtonState" rows that come after it read that
 * state, so the order of keys matters.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.io.IOEnumValues;
import com.obnefen.r10k.gui.io.IOUtils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.UnitConversion;

/**
 * List widget showing the status or settings of one IO terminal
 *
 */
public class IOMeasureWidget extends MeasureWidget implements IOEnumValues {
    /**
     * Gives the type, state, function, unit and value URIs, and the terminal id. The "Type" rows
     * add 2048 to that id for configuration URIs and 3072 for status URIs.
     */
    private final IOUtils.Groups group;
    /**
     * When true, the row is shown only while the type measure is present and nonzero. When false,
     * it is shown only while the type measure is missing or zero.
     */
    private final boolean isConfigSection;
    /**
     * Chooses between the STATUS and SETTINGS handling in valueNotificationAsListItem. For any
     * other value, the visibility is set and the rows are left unchanged.
     */
    private final IOUtils.Screen screenType;
    /**
     * Text put into the name view of a "ShortName" row.
     */
    private final String sortName;
    /**
     * Not final: a "Type" row with a known code overwrites it. The "Function", "Value" and
     * "ButtonState" rows compare it against exact literals such as "Analog input". Until a known
     * type is seen, the value given to the constructor decides those rows.
     */
    private     String sensorName;

     
    /**
     * Constructor
     *
     * @param  gc The GuiContext for this widget
     * @param widgetName The name of the widget
     * @param  sortName The short name shown for the terminal
     * @param  sensorName The kind of sensor connected to the terminal
     * @param  id The id of this widget for identifying it as a sub widget
     * @param  group The IO terminal group providing the URIs
     * @param  isConfigSection Whether the widget is shown for active terminals
     * @param  screenType The screen the widget is shown on
     */
    public IOMeasureWidget(GuiContext gc, String widgetName, String sortName,String sensorName, int id, IOUtils.Groups group, boolean isConfigSection, IOUtils.Screen screenType) {
        // Only stores its arguments. No measurement is read here, and ctx stays null until
        // showInListView runs.
        super(gc, widgetName, id);
        this.group = group;
        this.isConfigSection = isConfigSection;
        this.screenType = screenType;
        this.sortName = sortName;
        this.sensorName = sensorName;
    }
    /**
     * Set by showInListView and passed to every mapStringKeyToString lookup. A notification that
     * comes before the row has been shown would look strings up with a null Context.
     */
    private Context ctx;

    /**
     * Builds the list row through the superclass, keeps the list's Context for later string
     * lookups, and writes the widget name into the row's title view.
     */
    @Override
    public void showInListView(ViewGroup listLayout) {
        // The superclass runs first, before listButton is searched for the title view.
        super.showInListView(listLayout);
        ctx = listLayout.getContext();
        TextView title= (TextView)listButton.findViewById(R.id.measure_title);
        setFormattedText(title, getName());

        // Sends an analytics page event every time this row is placed in a list view, so
        // rebuilding the list reports it again.
        TrackerUtils.getTrackerInstance().trackPage("LC231IOterminalsShown");

    }

    /**
     * Runs for each value update. It sets the enter arrow, decides visibility from the type
     * measure, and then, for a visible row only, fills each measurement line according to its key
     * and the screen type.
     */
    @Override
    public void valueNotificationAsListItem(LdmValues values) {
        // This runs before the visibility check, so even rows about to be hidden get their enter
        // arrow updated.
        showEnterArrow(isEnterWidget());
        // A null result means the update did not carry the type URI. That case counts as an
        // inactive terminal in both branches below.
        LdmMeasure stateMeasure = values.getMeasure(new LdmUriImpl(group.getTypeUri()));
        // The cast truncates, so a scaled value of 0.7 becomes 0 and is treated as inactive. A
        // config-section row returns early when hidden, so none of its lines are refreshed.
        if (isConfigSection) {
            //hide the item when the terminal is not active
            if (stateMeasure == null || (int) stateMeasure.getScaledValue() == 0) {
                listButton.setVisibility(View.GONE);
                // Called after every visibility change so the scroll divider follows the row's new
                // state.
                ShowHideScrollDivider(listButton);
                return;
            } else {
                listButton.setVisibility(View.VISIBLE);
                ShowHideScrollDivider(listButton);
            }
        } else {
            //hide the item when the terminal is active
            if (stateMeasure == null || (int) stateMeasure.getScaledValue() == 0) {
                listButton.setVisibility(View.VISIBLE);
                ShowHideScrollDivider(listButton);
            } else {
                listButton.setVisibility(View.GONE);
                ShowHideScrollDivider(listButton);
                return;
            }
        }

        // On the status screen, each line is matched by its key. A "Type" line also rewrites
        // uriList entries 2 and 3 to the terminal's configuration and status URIs.
        if (screenType == IOUtils.Screen.STATUS) {
            // Any exception stops the rest of the lines for this update. It is only logged, so
            // lines after the failing one keep their old text.
            try {
                // keyList and uriList are read with the same index, so both need at least this
                // many entries.
                int numberOfRows = getNumberOfMeasurementLines();
                for (int i = 0; i < numberOfRows; i++) {

                    // Each measurement line has a value view and a name view. Some keys hide one
                    // of the two.
                    TextView valueLabel = getValueView(i);
                    TextView dataField = getNameView(i);

                    String key = keyList.get(i);
                    LdmUri uri = uriList.get(i);
                    // Looked up in the update passed in. A null here means this line's URI was not
                    // delivered, and the line falls through to the placeholder at the end.
                    LdmMeasure measure1 = values.getMeasure(uri);

                    if (measure1 != null) {
                        switch (key) {
                            // Shows the short terminal name instead of a value, but only when the
                            // line's URI has a measure in this update.
                            case "ShortName":
                                valueLabel.setVisibility(View.GONE);
                                dataField.setVisibility(View.VISIBLE);
                                dataField.setText(sortName);
                                break;
                            case "NotConfigured":
                                valueLabel.setVisibility(View.GONE);
                                dataField.setVisibility(View.VISIBLE);
                                // Text comes from a string key resolved with ctx, whatever number
                                // the measure holds.
                                String disabled = mapStringKeyToString(ctx, "lclcd_not_configured");
                                dataField.setText(disabled);
                                break;
                            // The integer type code picks the sensor kind. It rewrites uriList
                            // entries 2 and 3, so uriList needs at least four entries, or set
                            // throws and the catch ends the loop. Lines with index 2 or 3 that
                            // come later in this same pass already read the new URIs. addUri
                            // requests them from the next call on.
                            case "Type":
                                int type = (int) measure1.getScaledValue();
                                switch (type) {
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:

                                        // For terminal id 5, this builds
                                        // "/lclcd/io_terminals_configuration_objs_2053/analog_function",
                                        // and the status URI below ends in
                                        // "io_terminals_status_objs_3077/analog_status/value".
                                        String analogFunctionUri = "/lclcd/io_terminals_configuration_objs_" +
                                                (group.getTerminalId() + 2048) + "/analog_function";
                                        uriList.set(2, new LdmUriImpl(analogFunctionUri));

                                        String analogStatusUri = "/lclcd/io_terminals_status_objs_" +
                                                (group.getTerminalId() + 3072) + "/analog_status/value";
                                        uriList.set(3, new LdmUriImpl(analogStatusUri));
                                        // Set after the URIs so that the "Function" and "Value"
                                        // lines later in this pass use the analog branch.
                                        sensorName =  "Analog input";

                                        setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.analog_input"));
                                        break;
                                    // Temperature codes use the same analog_function and
                                    // analog_status URIs as codes 1 to 5. Only sensorName and the
                                    // label differ.
                                    case 6:
                                    case 7:
                                        String temperatureTicUrl = "/lclcd/io_terminals_configuration_objs_" +
                                                (group.getTerminalId() + 2048) + "/analog_function";
                                        uriList.set(2, new LdmUriImpl(temperatureTicUrl));

                                        String temperatureTicStatusUrl = "/lclcd/io_terminals_status_objs_" +
                                                (group.getTerminalId() + 3072) + "/analog_status/value";
                                        uriList.set(3, new LdmUriImpl(temperatureTicStatusUrl));
                                        sensorName =  "Temperature input";
                                        setFormattedText(valueLabel, mapStringKeyToString(ctx, "Temperature_input.title"));
                                        break;
                                    // The pulse code also reads the analog configuration and
                                    // status objects, with its own sensorName.
                                    case 20:
                                        String pulseTicUrl = "/lclcd/io_terminals_configuration_objs_" +
                                                (group.getTerminalId() + 2048) + "/analog_function";
                                        uriList.set(2, new LdmUriImpl(pulseTicUrl));

                                        String pulseTICStatusUrl = "/lclcd/io_terminals_status_objs_" +
                                                (group.getTerminalId() + 3072) + "/analog_status/value";
                                        uriList.set(3, new LdmUriImpl(pulseTICStatusUrl));

                                        sensorName =  "Pulse input";
                                        String plusinputTitle = mapStringKeyToString(ctx, "Pulse_input.title");
                                        setFormattedText(valueLabel, plusinputTitle);
                                        break;
                                    // Digital input codes switch to digital_function and
                                    // digital_status/logic_state. getSlectedItemPosition maps
                                    // these same two codes to 1 and 0 for the "ButtonState" line.
                                    case 29:
                                    case 30:

                                        String digitalTicUrl = "/lclcd/io_terminals_configuration_objs_" +
                                                (group.getTerminalId() + 2048) + "/digital_function";
                                        uriList.set(2, new LdmUriImpl(digitalTicUrl));

                                        String digitalTicStatusUrl = "/lclcd/io_terminals_status_objs_" +
                                                (group.getTerminalId() + 3072) + "/digital_status/logic_state";
                                        uriList.set(3, new LdmUriImpl(digitalTicStatusUrl));
                                        sensorName =  "Digital input";
                                        String digitalInput = mapStringKeyToString(ctx, "ov.digital_input");
                                        setFormattedText(valueLabel, digitalInput);
                                        break;
                                    // Digital output codes use the same digital URIs as digital
                                    // input but set a different sensorName, which selects another
                                    // function table.
                                    case 51:
                                    case 52:
                                        String digitalUrl =  "/lclcd/io_terminals_configuration_objs_" +
                                                (group.getTerminalId() + 2048) + "/digital_function";
                                        uriList.set(2, new LdmUriImpl(digitalUrl));

                                        String digitalOutputStatusUrl =  "/lclcd/io_terminals_status_objs_" +
                                                (group.getTerminalId() + 3072) + "/digital_status/logic_state";
                                        uriList.set(3, new LdmUriImpl(digitalOutputStatusUrl));
                                        sensorName =  "Digital output";

                                        String digitalOutput = mapStringKeyToString(ctx, "ov.digital_output");
                                        setFormattedText(valueLabel, digitalOutput);
                                        break;
                                    // An unknown code shows the placeholder but leaves uriList and
                                    // sensorName as they were, so later lines keep the previous
                                    // sensor kind.
                                    default:
                                        updateTextWidget(valueLabel, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
                                        break;
                                }
                                break;
                            // The text for the function code depends on sensorName. "Relay output"
                            // is never assigned by a "Type" line, so it is reached only through
                            // the constructor's value. sensorName must not be null here, because
                            // switching on a null String throws.
                            case "Function":
                                int functionValue = (int) measure1.getScaledValue();
                                switch (sensorName) {
                                    case "Relay output":
                                        // The same function code can mean different things: 10 is
                                        // "limitexceeded2" for a relay and "dry_running" for a
                                        // digital input.
                                        setRelayValue(valueLabel, functionValue);
                                        break;
                                    case "Digital output":
                                        setDigitalOutputValue(valueLabel, functionValue);
                                        break;
                                    case "Analog input":
                                        setAnalogInputValue(valueLabel, functionValue);
                                        break;
                                    case "Pulse input":

                                        setPulseInputValue(valueLabel, functionValue);
                                        break;
                                    case "Digital input":
                                        setDigitalInputValue(valueLabel, functionValue);
                                        break;
                                    case "Temperature input":

                                        setTemperatureInputValue(valueLabel, functionValue);
                                        break;
                                    default:
                                        updateTextWidget(valueLabel, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
                                        break;
                                }
                                break;
                            // Both views are cleared first, so a line that is not a digital input
                            // ends up blank rather than stale.
                            case "ButtonState":
                                valueLabel.setText("");
                                dataField.setText("");
                                if (sensorName.equals("Digital input")) {
                                    int buttonStateValue = (int) measure1.getScaledValue();
                                    // Reads the type measure from the widget's current
                                    // measurements, not from this update, and turns code 29 into
                                    // 1, code 30 into 0, and anything else into -1.
                                    int digitalFunction = getSlectedItemPosition(group.getTypeUri());

                                    // The "open" icon is used when the button state equals the
                                    // mapped type, and "close" when they differ. For example, type
                                    // 30 (mapped to 0) with state 0 shows open, and with state 1
                                    // shows close. With -1, neither branch runs and the previous
                                    // drawable stays.
                                    if ((buttonStateValue == 1 && digitalFunction == 1) || (buttonStateValue == 0 && digitalFunction == 0)) {
                                        dataField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.digi_input_open, 0, 0, 0);
                                    } else if ((buttonStateValue == 1 && digitalFunction == 0) || (buttonStateValue == 0 && digitalFunction == 1)) {
                                        dataField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.digi_input_close, 0, 0, 0);
                                    }

                                }
                                break;
                            // Two-state kinds show true or false from the integer value. Analog,
                            // temperature and pulse kinds re-read the line's URI and convert its
                            // units.
                            case "Value":
                               int  functionInt = (int) measure1.getScaledValue();
                                switch (sensorName) {
                                    case "Relay output":
                                        setTrueFalse(valueLabel, functionInt);
                                        break;
                                    case "Digital output":
                                        setTrueFalse(valueLabel, functionInt);
                                        break;
                                    case "Analog input":
                                        // uri is this line's entry, possibly one just set by a
                                        // "Type" line. setAnalogValue looks it up in the current
                                        // measurements rather than in the values passed in.
                                        setAnalogValue(valueLabel,uri);
                                        break;
                                    case "Pulse input":
                                        setPulseValue(valueLabel,uri);
                                        break;
                                    case "Digital input":
                                        setTrueFalse(valueLabel, functionInt);
                                        break;
                                    case "Temperature input":
                                        setAnalogValue(valueLabel,uri);
                                        break;
                                    default:
                                        updateTextWidget(valueLabel, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
                                        break;
                                }
                                break;
                            // Keys with no case on the status screen get the placeholder, if their
                            // URI had a measure.
                            default:
                                updateTextWidget(valueLabel, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
                                break;
                        }
                    } else {
                        updateTextWidget(valueLabel, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
                    }

                }
            } catch (Exception e) {
                Log.e("Error", e.getMessage());

            }

        }else if(screenType == IOUtils.Screen.SETTINGS) {
            // On the settings screen there is a "State" line but no "NotConfigured", "ButtonState"
            // or "Value" line. A "Type" line here rewrites only uriList entry 2.
            try {

                // The same pairing of keyList and uriList by index applies as on the status
                // screen.
                int numberOfRows = getNumberOfMeasurementLines();

                for (int i = 0; i < numberOfRows; i++) {
                    TextView valueLabel = getValueView(i);
                    TextView dataField = getNameView(i);

                    String key = keyList.get(i);
                    LdmUri uri = uriList.get(i);
                    LdmMeasure measure1 = values.getMeasure(uri);

                    if (measure1 != null) {
                        switch (key) {
                            case "ShortName":
                                valueLabel.setVisibility(View.GONE);
                                dataField.setVisibility(View.VISIBLE);
                                dataField.setText(sortName);

                                break;
                            // Only 0 and 1 have text. Any other state code shows the placeholder.
                            case "State":
                                int state = (int) measure1.getScaledValue();
                                switch (state) {
                                    case 0:
                                        //disabled
                                        setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.Disabled"));

                                        break;
                                    case 1:
                                        //enabled
                                        setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.Enabled"));
                                        break;
                                    default:

                                        updateTextWidget(valueLabel, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
                                        break;
                                }
                                break;

                            // Same type codes as on the status screen. Only the configuration URI
                            // at index 2 is swapped; index 3 keeps whatever it held.
                            case "Type":
                                int type = (int) measure1.getScaledValue();

                                switch (type) {
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                        // For terminal id 0, this is
                                        // "/lclcd/io_terminals_configuration_objs_2048/analog_function".
                                        String  analogFunctionUri = "/lclcd/io_terminals_configuration_objs_" +
                                                (group.getTerminalId() + 2048) + "/analog_function";
                                        uriList.set(2, new LdmUriImpl(analogFunctionUri));

                                        sensorName =  "Analog input";

                                        setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.analog_input"));
                                        break;
                                    case 6:
                                    case 7:
                                         String  temperatureTicUrl = "/lclcd/io_terminals_configuration_objs_" +
                                                (group.getTerminalId() + 2048) + "/analog_function";
                                        uriList.set(2, new LdmUriImpl(temperatureTicUrl));

                                        sensorName =  "Temperature input";

                                        setFormattedText(valueLabel, mapStringKeyToString(ctx, "Temperature_input.title"));
                                        break;
                                    case 20:
                                        String  pulseTicUrl = "/lclcd/io_terminals_configuration_objs_" +
                                                (group.getTerminalId() + 2048) + "/analog_function";
                                        uriList.set(2, new LdmUriImpl(pulseTicUrl));
                                        sensorName =  "Pulse input";
                                        String plusinputTitle = mapStringKeyToString(ctx, "Pulse_input.title");
                                        setFormattedText(valueLabel, plusinputTitle);
                                        break;
                                    case 29:
                                    case 30:
                                         String  digitalTicUrl = "/lclcd/io_terminals_configuration_objs_" +
                                                (group.getTerminalId() + 2048) + "/digital_function";
                                        uriList.set(2, new LdmUriImpl(digitalTicUrl));
                                        sensorName =  "Digital input";
                                        String digitalInput = mapStringKeyToString(ctx, "ov.digital_input");
                                        setFormattedText(valueLabel, digitalInput);
                                        break;
                                    case 51:
                                    case 52:
                                        String  digitalUrl = "/lclcd/io_terminals_configuration_objs_" +
                                                (group.getTerminalId() + 2048) + "/digital_function";
                                        uriList.set(2, new LdmUriImpl(digitalUrl));
                                        sensorName =  "Digital output";
                                        String digitalOutput = mapStringKeyToString(ctx, "ov.digital_output");
                                        setFormattedText(valueLabel, digitalOutput);
                                        break;
                                    default:
                                        updateTextWidget(valueLabel, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
                                        break;
                                }
                                break;
                            // Uses the sensorName left by an earlier "Type" line in this or a
                            // previous update, or the constructor's value.
                            case "Function":
                                int functionValue = (int) measure1.getScaledValue();
                                    switch (sensorName) {
                                        case "Relay output":
                                            setRelayValue(valueLabel, functionValue);
                                            break;
                                        case "Digital output":
                                            setDigitalOutputValue(valueLabel, functionValue);
                                            break;
                                        case "Analog input":
                                            setAnalogInputValue(valueLabel, functionValue);
                                            break;
                                        case "Temperature input":

                                            setTemperatureInputValue(valueLabel, functionValue);
                                            break;
                                        case "Pulse input":

                                            setPulseInputValue(valueLabel, functionValue);
                                            break;
                                        case "Digital input":
                                            setDigitalInputValue(valueLabel, functionValue);
                                            break;
                                        default:
                                            updateTextWidget(valueLabel, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
                                            break;
                                }
                                break;
                            // "NotConfigured", "ButtonState" and "Value" keys land here on the
                            // settings screen and show the placeholder.
                            default:
                                updateTextWidget(valueLabel, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
                                break;
                        }
                    } else {
                        updateTextWidget(valueLabel, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
                    }
                }
            } catch (Exception e) {
                Log.e("Error", e.getMessage());

            }
        }
    }

    /**
     * Each of the three request paths adds the superclass URIs and then the same set from addUri,
     * so a row gets the same data whichever path builds the request.
     */
    @Override
    public void addUrisRequiredForDisplay(LdmValueGroup valueGroup) {
        super.addUrisRequiredForDisplay(valueGroup);
        addUri(valueGroup);
    }

    @Override
    public void addUrisForListView(LdmValueGroup valueGroup) {
        super.addUrisForListView(valueGroup);
        addUri(valueGroup);
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup valueGroup) {
        super.addUrisForRootWidget(valueGroup);
        addUri(valueGroup);
    }

    /**
     * Adds every current uriList entry, two fixed LdmUris entries, and each group URI that
     * TextUtils.isEmpty does not reject. Null and empty strings are both skipped. Because uriList
     * is read on each call, entries rewritten by a "Type" line are requested from the next call
     * on. Nothing here checks whether a URI was already added.
     */
    protected void addUri(LdmValueGroup valueGroup) {
        for (LdmUri uri : uriList) {
            valueGroup.addChild(uri);
        }


        valueGroup.addChild(LdmUris.LCLCD_PROVIDERS_OF_LEVEL_MEASURES_OBJ);
        valueGroup.addChild(LdmUris.LCLCD_SENSOR_ID);

        // Each optional group URI is checked separately, so a group lacking, for example, a max
        // URI still contributes the rest.
        if (!TextUtils.isEmpty(group.getParentUri())) {
            valueGroup.addChild(new LdmUriImpl(group.getParentUri()));
        }
        if (!TextUtils.isEmpty(group.getStateUri())) {
            valueGroup.addChild(new LdmUriImpl(group.getStateUri()));
        }
         if (!TextUtils.isEmpty(group.getTypeUri())) {
            valueGroup.addChild(new LdmUriImpl(group.getTypeUri()));
        }
         if (!TextUtils.isEmpty(group.getFunctionUri())) {
            valueGroup.addChild(new LdmUriImpl(group.getFunctionUri()));
        }
         if (!TextUtils.isEmpty(group.getMaxUri())) {
            valueGroup.addChild(new LdmUriImpl(group.getMaxUri()));
        }
        if (!TextUtils.isEmpty(group.getMinUri())) {
            valueGroup.addChild(new LdmUriImpl(group.getMinUri()));
        }
        if (!TextUtils.isEmpty(group.getBaseUnitUri())) {
            valueGroup.addChild(new LdmUriImpl(group.getBaseUnitUri()));
        }
        if (!TextUtils.isEmpty(group.getPresentationUnitUri())) {
            valueGroup.addChild(new LdmUriImpl(group.getPresentationUnitUri()));
        }
        if (!TextUtils.isEmpty(group.getValueUri())) {
            valueGroup.addChild(new LdmUriImpl(group.getValueUri()));
        }
    }

    /**
     * Always reports this widget as belonging to the REMOTE app kind.
     */
    @Override
    public GuiWidget.App getAppKind() {
        return GuiWidget.App.REMOTE;
    }

    /**
     * Converts the measure at uri from the group's base unit to its presentation unit and shows
     * the result. The measure, both unit measures, and the conversion result must all be present,
     * and the result must not be NaN; otherwise the placeholder is shown. Every read uses the
     * widget's current measurements, not the update being handled.
     */
    private void setAnalogValue(TextView valueLabel, LdmUri uri) {
        LdmMeasure measurement = gc.getCurrentMeasurements().getMeasure(uri);

        if (measurement != null) {

            DisplayMeasurement displayMeasurement = measurement.getDisplayMeasurement();
            LdmUri presentationUri = new LdmUriImpl(group.getPresentationUnitUri());
            LdmMeasure presentaionMeasurement = gc.getCurrentMeasurements().getMeasure(presentationUri);
            LdmUri baseUri = new LdmUriImpl(group.getBaseUnitUri());
            LdmMeasure baseMeasurement = gc.getCurrentMeasurements().getMeasure(baseUri);
            if (presentaionMeasurement != null && baseMeasurement != null) {

                // The unit measures hold integer codes, and UnitConversion turns them into unit
                // names for the conversion.
                String toUnit = UnitConversion.getLCLCDSPUnits((int) presentaionMeasurement.getScaledValue());
                String fromUnit = UnitConversion.getLCLCDSPUnits((int) baseMeasurement.getScaledValue());

                // The result is a boxed Double. The null check must come before Double.isNaN,
                // because unboxing null would throw.
                Double resultValue = UnitConversion.convertValue(fromUnit, toUnit, displayMeasurement.scaledValue);
                if (resultValue != null) {
                    if (!Double.isNaN(resultValue)) {

                        // The rounding uses the digit count that belongs to the target unit.
                        int fractionDigit = UnitConversion.getFractionDigit(toUnit);


                        DisplayMeasurement dm = UnitConversion.roundedLcLcdDisplayMeasure(resultValue, toUnit, fractionDigit);
                        // The fraction digits are then set to 2 on the rounded measure, whatever
                        // count the target unit gave.
                        dm.setFractionDigits(2);

                        updateTextWidget(valueLabel, dm, true);
                    } else {

                        updateTextWidget(valueLabel, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
                    }
                } else {
                    updateTextWidget(valueLabel, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
                }


            } else {
                updateTextWidget(valueLabel, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
            }
        } else {
            updateTextWidget(valueLabel, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
        }
    }

    /**
     * Does the same steps as setAnalogValue, in the same order with the same fallbacks, for pulse
     * inputs. A change to one is not picked up by the other.
     */
    private void setPulseValue(TextView valueLabel, LdmUri uri) {
        LdmMeasure measurement = gc.getCurrentMeasurements().getMeasure(uri);

        if (measurement != null) {

            DisplayMeasurement displayMeasurement = measurement.getDisplayMeasurement();
            LdmUri presentationUri = new LdmUriImpl(group.getPresentationUnitUri());
            LdmMeasure presentaionMeasurement = gc.getCurrentMeasurements().getMeasure(presentationUri);
            LdmUri baseUri = new LdmUriImpl(group.getBaseUnitUri());
            LdmMeasure baseMeasurement = gc.getCurrentMeasurements().getMeasure(baseUri);
            if (presentaionMeasurement != null && baseMeasurement != null) {

                String toUnit = UnitConversion.getLCLCDSPUnits((int) presentaionMeasurement.getScaledValue());
                String fromUnit = UnitConversion.getLCLCDSPUnits((int) baseMeasurement.getScaledValue());

                // As in setAnalogValue, a null result and a NaN result both end in the
                // placeholder.
                Double resultValue = UnitConversion.convertValue(fromUnit, toUnit, displayMeasurement.scaledValue);
                if (resultValue != null) {
                    if (!Double.isNaN(resultValue)) {

                        int fractionDigit = UnitConversion.getFractionDigit(toUnit);


                        DisplayMeasurement dm = UnitConversion.roundedLcLcdDisplayMeasure(resultValue, toUnit, fractionDigit);
                        // The display is set to 2 fraction digits after rounding, as for analog
                        // values.
                        dm.setFractionDigits(2);

                        updateTextWidget(valueLabel, dm, true);
                    } else {

                        updateTextWidget(valueLabel, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
                    }
                } else {
                    updateTextWidget(valueLabel, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
                }


            } else {
                updateTextWidget(valueLabel, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
            }
        } else {
            updateTextWidget(valueLabel, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
        }
    }

    /**
     * Only 0 and 1 map to text. For example, 2 shows the placeholder.
     */
    private void setTrueFalse(TextView valueLabel, int value){
        switch (value) {
            case 0:
                //false
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.False"));
                break;
            case 1:
                //true
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.True"));
                break;
            default:
                updateTextWidget(valueLabel, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);

                break;
        }
    }
    /**
     * Maps a digital input function code to a localized name. Codes 514 and 515 appear here as
     * well as in setPulseInputValue. Any code not listed shows the placeholder.
     */
    private void setDigitalInputValue(TextView valueLabel, int value){

                switch (value) {
                    case 10:
                        setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.dry_running"));
                        break;
                    case 60:
                        setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.high_level"));
                        break;
                    case 61:
                        setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.stop"));
                        break;
                    case 62:
                        setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.start_pump_1"));
                        break;
                    case 63:
                        setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.start_pump_2"));
                        break;
                    case 64:
                        setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.start_pump_1_stop"));
                        break;
                    case 65:
                        setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.overflow"));
                        break;
                    case 70:
                        setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.flow_detection"));
                        break;
                    case 100:
                        setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.alarm_reset"));
                        break;
                    case 101:
                        setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.external_alarm_input"));
                        break;
                    case 102:
                        setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.external_warning_output"));
                        break;
                    case 103:
                        setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.cable_theft"));
                        break;
                    case 104:
                        setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.intrusion_protection"));
                        break;
                    case 105:
                        setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.water_on_pit_floor"));
                        break;
                    case 106:
                        setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.manual_start_pump_1"));
                        break;
                    case 107:
                        setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.manual_stop_pump_1"));
                        break;
                    case 108:
                        setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.manual_start_pump_2"));
                        break;
                    case 109:
                        setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.manual_stop_pump_2"));
                        break;
                    case 117:
                        setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.running_on_battery_back_up"));
                        break;
                    case 514:
                        setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.flow_rate"));
                        break;
                    case 515:

                        setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.flow_rate_reverse"));
                        break;
                    default:
                        updateTextWidget(valueLabel, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
                        break;
                }


    }
    /**
     * Uses the same code-to-text table as setRelayValue. The two are separate copies, so editing
     * one does not change the other.
     */
    private void setDigitalOutputValue(TextView valueLabel, int value){

        switch (value) {
            case 6:
                //All alarms
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.all_alarms"));
                break;
            case 7:
                //All alarms warning
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.all_alarm_warning"));
                break;
            case 9:
                //limitexceeded1
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.limitexceeded1"));
                break;
            case 10:
                //limitexceeded2
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.limitexceeded2"));
                break;
            case 11:
                //all_alarm_inverted
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.all_alarm_inverted"));
                break;
            case 256:
                //alarm_pump_1
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.alarm_pump_1"));
                break;
            case 257:
                //alarm_pump_2
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.alarm_pump_2"));
                break;
            case 320:
                //start_pump1
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.start_pump1"));
                break;
            case 321:
                //start_pump2
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.start_pump2"));
                break;
            case 384:
                //high_level_alarm
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.high_level_alarm"));
                break;
            case 385:
                //dry_running_alarm
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.dry_running_alarm"));
                break;
            default:
                updateTextWidget(valueLabel, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
                break;
        }

    }
    /**
     * Codes 7 and 8 have no entry and show the placeholder, like any other unlisted code.
     */
    private void setAnalogInputValue(TextView valueLabel, int value){

        switch (value) {
            case 1:
                //level
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.level"));
                break;
            case 2:
                //flow
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.flow_rate"));
                break;
            case 3:
                //pressure
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.pressure"));
                break;
            case 4:
                //current
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.current"));
                break;
            case 5:
                //percentage
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.percentage"));
                break;
            case 6:
                //temperature
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.temperature"));
                break;
            case 9:
                //pH
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.ph"));
                break;
            case 10:
                //conductivity
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.conductivity"));
                break;
            case 11:
                //Turbidity
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.Turbidity"));
                break;
            default:
                updateTextWidget(valueLabel, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);

                break;
        }
    }

    /**
     * Maps a relay function code to text with the same table as setDigitalOutputValue. Unlisted
     * codes show the placeholder.
     */
    private void setRelayValue(TextView valueLabel, int value){
        switch (value) {
            case 6:
                //All alarms
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.all_alarms"));
                break;
            case 7:
                //All alarms warning
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.all_alarm_warning"));
                break;
            case 9:
                //limitexceeded1
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.limitexceeded1"));
                break;
            case 10:
                //limitexceeded2
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.limitexceeded2"));
                break;
            case 11:
                //all_alarm_inverted
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.all_alarm_inverted"));
                break;
            case 256:
                //alarm_pump_1
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.alarm_pump_1"));
                break;
            case 257:
                //alarm_pump_2
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.alarm_pump_2"));
                break;
            case 320:
                //start_pump1
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.start_pump1"));
                break;
            case 321:
                //start_pump2
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.start_pump2"));
                break;
            case 384:
                //high_level_alarm
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.high_level_alarm"));
                break;
            case 385:
                //dry_running_alarm
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.dry_running_alarm"));
                break;
            default:
                updateTextWidget(valueLabel, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);

                break;
        }
    }

    /**
     * Only function code 6 has text for a temperature input.
     */
    private void setTemperatureInputValue(TextView valueLabel, int value){

        switch (value) {
            case 6:
                //temperature
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.temperature"));
                break;
            default:
                updateTextWidget(valueLabel, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);

                break;
        }
    }


    /**
     * A pulse input knows only the forward code 514 and the reverse code 515.
     */
    private void setPulseInputValue(TextView valueLabel, int value){

        switch (value) {
            case 514:
                //flow
                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.flow_rate"));
                break;
            case 515:
                //reverse flow

                setFormattedText(valueLabel, mapStringKeyToString(ctx, "ov.flow_rate_reverse"));
                break;
            default:
                updateTextWidget(valueLabel, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
                break;
        }
    }
    /**
     * Reads the measure at uri from the current measurements and maps its integer value to 1 for
     * 29 and 0 for 30. A missing measure or any other code gives -1, which the "ButtonState" line
     * treats as "set no icon".
     */
    protected int getSlectedItemPosition(String uri) {
        LdmUri impluri_sensor_id = new LdmUriImpl(uri);
        LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(impluri_sensor_id);

        if (measure != null) {

            int objValue = (int) measure.getScaledValue();

            switch (objValue) {
                case 29:
                   return 1;
                case 30:
                    return 0;

            }

        }
        return -1;
    }

}
