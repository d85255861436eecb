/*
 * Builds the initial-setup screen for an analog level-sensor input and keeps the shared
 * initial-setup delegate's URI-to-value map in step with what the screen shows. The screen first
 * chooses the sensor terminal. It then seeds the map with that terminal's enabled flag, minimum,
 * maximum and electrical configuration, which are read from the current measurements. It lays
 * these values out as rows and picks an image for the terminal. Tapping the configurable-input row
 * opens a reconfiguration widget, and that widget's callback writes the edited values back into
 * the map and the rows. The min, max and signal TextView fields are only assigned by
 * inflateCategories, so that call has to come before any code that updates them.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.caps.gui.CapsPictureViewerWidget;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kButton;
import com.obnefen.r10k.gui.io.CIOClass;
import com.obnefen.r10k.gui.io.IOEnumValues;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.UnitConversion;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * SHORT_NAME_CIO and SHORT_NAME_AI are read through IOEnumValues, which this class implements.
 */
public class InitialSetupAnalogScreen7UI extends GuiWidget implements IOEnumValues{

    /**
     * Set to the first InitialSetupGuiContextDelegate in the context's delegate list. The screen
     * reads and writes every setting through it, so one must be registered.
     */
    private InitialSetupGuiContextDelegate gcd;
    /**
     * These three fields stay null until inflateCategories assigns them; updateTextViewValue skips
     * null views instead of failing.
     */
    private TextView minValueTextView;
    private TextView maxValueTextView;
    private TextView signalValueTextView;
    private ImageView image;
    /**
     * Snapshot of min, max, signal and unit handed to the reconfiguration widget; it is rebuilt on
     * each showAsRootWidget call.
     */
    private ReconfigData data;
    /**
     * title labels the header row and the picture viewer; sortName is copied into the
     * StringBuilder passed to the reconfiguration widget.
     */
    private String title,sortName;
    /**
     * imgRes mirrors the last image set, so the picture viewer opens the same drawable;
     * parentUnitFamily 50 or 49 selects io242 or io241 assets and labels.
     */
    private int imgRes,parentUnitFamily;
    private Context ctx ;
    /**
     * Fraction digits are configured in showAsRootWidget; the same instance formats displayed
     * values and parses them back in the callback.
     */
    private DecimalFormat df = new DecimalFormat();
    /**
     * Zero-based terminal id taken from LCLCD_SENSOR_ID; it stays 0 when that key is absent.
     */
    private int terminal = 0;
    /**
     * Assigned by inflateCategories and later overwritten with the computed title.
     */
    private TextView titleTextView;



    /**
     * Scans the context's delegates and stops at the first initial-setup one, then records the
     * page view for analytics.
     */
    public InitialSetupAnalogScreen7UI(GuiContext gc, String moduleName, int moduleType) {
        super(gc, moduleName, moduleType);
        for (GuiContextDelegate guildelegate : gc.getListDelegate()) {
            if (guildelegate instanceof InitialSetupGuiContextDelegate){
                gcd = (InitialSetupGuiContextDelegate) guildelegate;
                break;
            }
        }

        //---Adobe---
        TrackerUtils.getTrackerInstance().trackPage("sensorSetupShown");
        Log.d("GuiWidget", "InitialSetupScreen2UI: sensorSetupShown");

    }

    /**
     * Inflates rows into the scroll container in call order, so the order of the inflate calls
     * below is the visual order.
     */
    @Override
    public void showAsRootWidget(ViewGroup r) {
        super.showAsRootWidget(r);
        r.setBackgroundResource(R.drawable.go_merge_grey_elem_single);
        ctx = r.getContext();
        ViewGroup v = makeScrollView(r);
        data = new ReconfigData();
        ViewGroup analog_select_switch =  inflateViewGroup(R.layout.initialsetup_widget, v);
        RelativeLayout analog_select_switch_lay = (RelativeLayout) analog_select_switch.findViewById(R.id.reconfig_input_output);
        analog_select_switch_lay.setVisibility(View.VISIBLE);
        TextView analog_select_value = (TextView) analog_select_switch.findViewById(R.id.reconfig_cio_name);
        TextView analog_select2_text = (TextView) analog_select_switch.findViewById(R.id.reconfig_header_line);
        analog_select2_text.setVisibility(View.VISIBLE);

        final ToggleButton tb = (ToggleButton) analog_select_switch
                .findViewById(R.id.reconfig_switch);


        // The number of level sensors decides both auto-selection and which labelling branch runs
        // further down.
        final  ArrayList<AvailableLevelTerminalURI> terminalList = this.getLevelSensorList();

        ArrayList<Group> grp = this.getAvailableIOTerminalGroups();

        // Default family comes from the first IO group; a matching terminal found below overrides
        // it.
        if (grp != null && grp.size() > 0 )
            this.parentUnitFamily = grp.get(0).getParentUnitFamily();
        // With exactly one sensor it is selected automatically: its id goes into LCLCD_SENSOR_ID
        // and the delegate's terminal, so the sensorId lookup below finds it.
        if (terminalList.size() == 1) {
            this.gcd.getUriKeyValue().put(LdmUris.LCLCD_SENSOR_ID.getUri(), (float) terminalList.get(0).getTerminalId());
            this.gcd.setTerminal(terminalList.get(0));
        }

        //    Setting up the Decimal places as per type of unit selected
        if (gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_HIGH_LEVEL) != null) {
            // Min and max fraction digits are both taken from the high-level measurement's
            // maximum, so with 2 digits a value of 5 prints as "5.00"; without it, 1 digit gives
            // "5.0".
            df.setMaximumFractionDigits((gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_HIGH_LEVEL)).getDisplayMeasurement().getMaximumFractionDigits());
            df.setMinimumFractionDigits((gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_HIGH_LEVEL)).getDisplayMeasurement().getMaximumFractionDigits());
            df.setGroupingUsed(false);
        } else {
            df.setMaximumFractionDigits(1);
            df.setMinimumFractionDigits(1);
            df.setGroupingUsed(false);
        }

        // The id is stored as a Float; the int cast truncates, so 2.0f becomes terminal 2.
        Float sensorId = gcd.getUriKeyValue().get(LdmUris.LCLCD_SENSOR_ID.getUri());
        if (sensorId != null) {
            this.terminal = (int) sensorId.floatValue();

            // Only a terminal whose id equals the selected one replaces parentUnitFamily; with no
            // match the group value stays.
            for (int i = 0; i < terminalList.size(); i++) {
                if (this.terminal == terminalList.get(i).getTerminalId()) {
                    this.parentUnitFamily = terminalList.get(i).getParentUnitFamily();
                    break;
                }//terminalId
            }//for

        }//sensor ID

        // Offsets the zero-based terminal by STARTING_IO_TERMINAL_CONF_OBJ to get the
        // configuration object number used in every URI below.
        final int TerminalId = this.terminal + STARTING_IO_TERMINAL_CONF_OBJ;
        tb.setChecked(true);
        // The switch starts checked and the enabled flag is written at once, so the entry exists
        // even if the user never touches the toggle.
        gcd.getUriKeyValue().put("/lclcd/io_terminals_configuration_objs_" + TerminalId + "/enabled", 1F);
        tb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tb.isChecked()) {
                    gcd.getUriKeyValue().put("/lclcd/io_terminals_configuration_objs_" + TerminalId + "/enabled", 1F);
                } else {
                    gcd.getUriKeyValue().put("/lclcd/io_terminals_configuration_objs_" + TerminalId + "/enabled", 0F);
                }
            }
        });
        String unit;
        String units = getUnitName();
        // units is compared with the metre string; any other value, including the "" that
        // getUnitName returns for an unknown policy, gets the feet label.
        if (units.equals(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_metre))) { //getting unit Type
            unit = mapStringKeyToString( ctx , "ov.meter");
        } else { // default feet
            unit = mapStringKeyToString( ctx , "ov.Feet");
        }

        //      Fetching  Max and  Min
        String maxURI = "/lclcd/io_terminals_configuration_objs_" + TerminalId + "/max";
        // getMinMax yields a display-unit value, or 0 when the measurement is missing or
        // conversion fails; the map keeps this display value until the callback replaces it.
        float LDM_Max_Value = getMinMax(maxURI,units); //max values from ldm
        gcd.getUriKeyValue().put(maxURI,LDM_Max_Value);

        String minURI = "/lclcd/io_terminals_configuration_objs_" + TerminalId + "/min";
        float LDM_Min_Value = getMinMax(minURI,units); //min values from ldm
        gcd.getUriKeyValue().put(minURI,LDM_Min_Value);

        //      Fetching  Electric  Interface settings
        String sigURI = "/lclcd/io_terminals_configuration_objs_" + TerminalId + "/electrical_config";
        // -1 means no measurement or an unrecognised code; selectedItem then stays empty and the
        // signal URI is not written to the map.
        int electricUnit = getElectricItemPosition(sigURI);
        String selectedItem = "";
        if (electricUnit != -1) {
            // The position indexes AnalogInputScreen4, and its lowercased name prefixed with "ov."
            // becomes the string key for the label.
            selectedItem = CIOClass.AnalogInputScreen4.values()[electricUnit].name().toString().toLowerCase();
            selectedItem = mapStringKeyToString( ctx , "ov." + selectedItem);
            gcd.getUriKeyValue().put(sigURI,(float)getElectricItemValue(sigURI));
        }

        // Generic sensor image, replaced below when a terminal-specific or no-connection drawable
        // resolves.
        image  = (ImageView) analog_select_switch.findViewById(R.id.r10k_image_1);
        image.setImageResource(R.drawable.lclcd_analog_level_sensor_setup);
        imgRes=R.drawable.lclcd_analog_level_sensor_setup;


        // ===========COMMON DETAILS ===========================================================
        // Put the details that are common to all Analog inputs here.
        TextView inputTypeTextview = inflateCategory(v, mapStringKeyToString( ctx , "wn.Type"));
        // Each inflateCategory call appends a white key/value row and returns its value view,
        // which is then filled.
        inputTypeTextview.setText(mapStringKeyToString( ctx , "ciomodule.analog_input"));

        TextView functionTextview = inflateCategory(v, mapStringKeyToString( ctx , "wn.Function"));
        functionTextview.setText(mapStringKeyToString( ctx , "wn.Level"));

        TextView unityTextview = inflateCategory(v, mapStringKeyToString( ctx , "wn.Unit"));
        unityTextview.setText(unit);
        // ===========END COMMON DETAILS =========================================================


        ViewGroup titleLayout = inflateCategories(v, mapStringKeyToString( ctx , "Configurable_inputoutput.title"));
        // inflateCategories has just assigned these views; values read as the df-formatted number,
        // a space, then the units string.
        updateTextViewValue(minValueTextView, String.valueOf(df.format(LDM_Min_Value) + " " + units));
        updateTextViewValue(maxValueTextView, String.valueOf(df.format(LDM_Max_Value) + " " + units));


        updateTextViewValue(signalValueTextView, String.valueOf(selectedItem));

        ViewGroup reconfigurationButtonView = inflateViewGroup(R.layout.initial_reconfigure_button, v);
        R10kButton reconfigurationButtonBtn = (R10kButton) reconfigurationButtonView.findViewById(R.id.initial_reconfigure);


        // The reconfigure button is hidden; the configurable-input row's click listener is the
        // entry point instead.
        reconfigurationButtonView.setVisibility(View.GONE);
        reconfigurationButtonBtn.setVisibility(View.GONE);

        // add reconfigure screen click
        data.setMax(df.format(LDM_Max_Value));
        // Min and max are kept as formatted strings and the signal as the raw code (-1 if absent),
        // matching what the callback parses back.
        data.setMin(df.format(LDM_Min_Value));
        data.setSignal(getElectricItemValue(sigURI));
        data.setUnit(units);
        // Final copies let the anonymous listeners below capture the URIs.
        final String maxUri = maxURI;
        final String minUri = minURI;
        final String sensorSig = sigURI;
        // Receives the short terminal name; the row listener reads it at click time as the
        // reconfiguration screen's name.
        final StringBuilder sb = new StringBuilder();
        // This branch uses the delegate's current terminal object for the index, so the delegate
        // must already hold a terminal.
        if (!terminalList.isEmpty()) {
            AvailableLevelTerminalURI terminalObj = this.gcd.getTerminal();
            int index = terminalObj.getIndex();
            if (terminalObj.getShortName() == IOEnumValues.SHORT_NAME_CIO) { //fetching Analog inputs for CIO
                // Family 50 gets the analog/digital input labels; any other family in the CIO case
                // gets the configurable input/output labels.
                if (parentUnitFamily == 50) {
                    title = mapStringKeyToString( ctx , "Analog_Digital_input.title") + " " + (index + 1) ;
                    sortName = mapStringKeyToString( ctx , "ADI.title") + " " + (index + 1);
                } else {
                    sortName = mapStringKeyToString( ctx , "CIO.title") + " " + (index + 1);
                    title =  mapStringKeyToString( ctx , "Configurable_inputoutput.title")+ " " + (index + 1);
                }
                analog_select_value.setText(title);
                sb.append(sortName);
            } else if (terminalObj.getShortName() == IOEnumValues.SHORT_NAME_AI) { // fetching Analog input
                String inputTitle = mapStringKeyToString( ctx , "Analog_input.title") + " " + (index + 1);
                String inputShortName =  mapStringKeyToString( ctx , "AI.title") + " " + (index + 1);
                analog_select_value.setText(inputTitle);
                sb.append(inputShortName);
            }
            // Builds a drawable key: on 23X series with index 0 this gives "lclcd_wm_cio1_ai"; on
            // modular family 49 with index 2 it gives "lclcd_mod_io241_cio3_ai".
            StringBuilder bld = new StringBuilder();
            bld.append("lclcd_");
            if (LdmUtils.isLCLCD23XSeries(gc.getCurrentMeasurements())) {
                bld.append("wm_");
            } else if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements()) || LdmUtils.isSPController(gc.getCurrentMeasurements())) {
                bld.append("mod_");
                if (parentUnitFamily == 50) {
                    bld.append("io242_");
                } else if (this.parentUnitFamily == 49) {
                    bld.append("io241_");
                }
            }
            // index + 1 is added as integers before "_" is appended, so index 2 yields "3_" rather
            // than "21_".
            bld.append("cio").append(index + 1 + "_").append("ai");

            // A result of 0 means no such drawable; the fallback then tries a device-specific
            // no-connection image, and if that is also 0 the generic image stays.
            int resId = mapStringKeyToResIdDrawable(ctx.getResources(), bld.toString());
            if (resId != 0) {
                image.setImageResource(resId);
                imgRes=resId;
            } else {

                int imageResId = 0;
                if (LdmUtils.isLCLCD23XSeries(gc.getCurrentMeasurements())) {
                    imageResId = mapStringKeyToResIdDrawable(ctx.getResources(), "lc_wallmount_no_connection");
                } else if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements()) || LdmUtils.isSPController(gc.getCurrentMeasurements())) {
                    if (parentUnitFamily == 50) {
                        imageResId = mapStringKeyToResIdDrawable(ctx.getResources(), "lc_mod_242_no_connection");
                    } else if (parentUnitFamily == 49) {
                        imageResId = mapStringKeyToResIdDrawable(ctx.getResources(), "lc_mod_241_no_connection");
                    }
                }
                if (imageResId != 0) {
                    image.setImageResource(imageResId);
                    imgRes=imageResId;
                }
            }

        } else {
            // With no sensors listed, labels come from this.terminal, and the drawable key below
            // always uses cio1 whatever the terminal is.
            if (this.parentUnitFamily == 50) {
                title =  mapStringKeyToString( ctx , "Analog_Digital_input.title") + " " + (this.terminal + 1);
                sortName =  mapStringKeyToString( ctx , "ADI.title") + " " + (this.terminal + 1);
            } else {
                sortName =  mapStringKeyToString( ctx , "CIO.title")  + " " + (this.terminal + 1);
                title =  mapStringKeyToString( ctx , "Configurable_inputoutput.title") + " " + (this.terminal + 1);
            }
            analog_select_value.setText(title);
            sb.append(sortName);
            StringBuilder bld = new StringBuilder();
            bld.append("lclcd_");
            if (LdmUtils.isLCLCD23XSeries(gc.getCurrentMeasurements())) {
                bld.append("wm_");
            } else if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements()) || LdmUtils.isSPController(gc.getCurrentMeasurements())) {
                bld.append("mod_");
                if (parentUnitFamily == 50) {
                    bld.append("io242_");
                } else if (this.parentUnitFamily == 49) {
                    bld.append("io241_");
                }
            }
            bld.append("cio").append("1_").append("ai");
            int resId = mapStringKeyToResIdDrawable(ctx.getResources(), bld.toString());
            if (resId != 0) {
                image.setImageResource(resId);
                imgRes=resId;
            } else {

                int imageResId = 0;
                if (LdmUtils.isLCLCD23XSeries(gc.getCurrentMeasurements())) {
                    imageResId = mapStringKeyToResIdDrawable(ctx.getResources(), "lc_wallmount_no_connection");
                } else if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements()) || LdmUtils.isSPController(gc.getCurrentMeasurements())) {
                    imageResId = 0;
                    if (parentUnitFamily == 50) {
                        imageResId = mapStringKeyToResIdDrawable(ctx.getResources(), "lc_mod_242_no_connection");
                    } else if (parentUnitFamily == 49) {
                        imageResId = mapStringKeyToResIdDrawable(ctx.getResources(), "lc_mod_241_no_connection");
                    }
                }
                if (imageResId != 0) {
                    image.setImageResource(imageResId);
                    imgRes=imageResId;
                }
            }
        }


        // The viewer reads title and imgRes at click time, so it shows whichever image the
        // branches above settled on.
        this.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CapsPictureViewerWidget widget = new CapsPictureViewerWidget(gc, title, 1000,imgRes);
                gc.enterGuiWidget(widget);
            }
        });
        // Replaces the header row's configurable-input caption with the terminal-specific title.
        updateTextViewValue(titleTextView, title);
        // Opens the reconfiguration widget with the short name, the current data and a callback
        // that applies its result.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReconfigureInitialSetupWidget configurationScreen = new ReconfigureInitialSetupWidget(gc,
                        sb.toString(), 100000, data,
                        new Reconfig() {
                            @Override
                            public void valueUpdate(final ReconfigData data) {

                                // Parsing and re-formatting with df normalises the entered text to
                                // the configured number of fraction digits.
                                updateTextViewValue(minValueTextView, df.format(parseDecimalValue(data.getMin(), df)) + " " + data.getUnit());
                                updateTextViewValue(maxValueTextView, df.format(parseDecimalValue(data.getMax(), df)) + " " + data.getUnit());

                                try {
                                    // The map receives max converted from the display unit to its
                                    // base unit; a null conversion stores nothing. An exception
                                    // stores the parsed value unconverted, and if parsing fails
                                    // again the error is only logged.
                                    float input = parseDecimalValue(data.getMax(), df);
                                    String unitMapping = UnitConversion.getBaseUnit(data.getUnit(), gc);
                                    Double var = UnitConversion.convertValue(data.getUnit(), unitMapping, input);
                                    if (var != null) {
                                        gcd.getUriKeyValue().put(maxUri, var.floatValue());
                                    }
                                } catch (Exception e) {
                                    try {
                                        gcd.getUriKeyValue().put(maxUri, parseDecimalValue(data.getMax(), df));
                                    } catch (Exception e2) {
                                        com.obnefen.r10k.Log.e("InitialSetupAnalog", e.toString());
                                    }
                                    Log.e("Error", e.getMessage());
                                }
                                try {
                                    // Same handling as max: convert to base unit, fall back to the
                                    // raw parsed value on exception, or just log.
                                    float input = parseDecimalValue(data.getMin(), df);
                                    String unitMapping = UnitConversion.getBaseUnit(data.getUnit(), gc);
                                    Double var = UnitConversion.convertValue(data.getUnit(), unitMapping, input);
                                    if (var != null) {
                                        gcd.getUriKeyValue().put(minUri, var.floatValue());
                                    }
                                } catch (Exception e) {
                                    try {
                                        gcd.getUriKeyValue().put(minUri, parseDecimalValue(data.getMin(), df));
                                    } catch (Exception e2) {
                                        com.obnefen.r10k.Log.e("InitialSetupAnalog", e.toString());
                                    }
                                    Log.e("Error", e.getMessage());
                                }

                                // An unrecognised signal code gives -1 and leaves both the map
                                // entry and the signal label unchanged.
                                int signalPos = getSlectedItemPosition(data.getSignal());
                                if (signalPos != -1) {
                                    gcd.getUriKeyValue().put(sensorSig, (float) data.getSignal());
                                    String selectedItem = CIOClass.AnalogInputScreen4.values()[signalPos].name().toString().toLowerCase();
                                    updateTextViewValue(signalValueTextView, mapStringKeyToString( ctx , "ov." + selectedItem));
                                }

                            }
                        });
                gc.enterGuiWidget(configurationScreen);
            }
        });

        reconfigurationButtonView.setBackgroundResource(R.drawable.go_merge_white_elem_single);
    }

    /**
     * Null-safe setter, so updates made before inflateCategories runs are silently dropped.
     */
    private void updateTextViewValue(TextView textView, String value) {
        if (textView != null) {
            textView.setText(value);
        }
    }

    /**
     * Adds one horizontal row with white key and value text and returns the value view for the
     * caller to fill.
     */
    private TextView inflateCategory(ViewGroup parent, String key) {

        ViewGroup category = inflateViewGroup(R.layout.general_horizontal_clickable_list, parent);
        TextView categoryKeyView = (TextView) category.findViewById(R.id.general_horizontal_list_key);
        categoryKeyView.setTextColor(ContextCompat.getColor(ctx, R.color.textWhite));
        TextView categoryValueView = (TextView) category.findViewById(R.id.general_horizontal_list_value);
        categoryValueView.setTextColor(ContextCompat.getColor(ctx, R.color.textWhite));
        categoryKeyView.setText(key);
        return categoryValueView;
    }

    /**
     * Builds the clickable header row: its value is hidden, its arrow shown, and three sub-rows
     * added for minimum, maximum and electrical signal, whose value views are stored in fields.
     */
    private ViewGroup inflateCategories(ViewGroup parent, String key) {

        ViewGroup category = inflateViewGroup(R.layout.general_horizontal_clickable_list, parent);
        titleTextView = (TextView) category.findViewById(R.id.general_horizontal_list_key);
        titleTextView.setTextColor(ContextCompat.getColor(ctx, R.color.textWhite));
        TextView categoryValueView = (TextView) category.findViewById(R.id.general_horizontal_list_value);
        categoryValueView.setVisibility(View.GONE);
        titleTextView.setText(key);
        category.findViewById(R.id.general_horizontal_list_arrow).setVisibility(View.VISIBLE);
        LinearLayout layout = (LinearLayout) category.findViewById(R.id.content_description);
        layout.setVisibility(View.VISIBLE);
        ViewGroup minRegion = inflateViewGroup(R.layout.general_title_sub_list_item, layout);
        TextView minTitle = (TextView) minRegion.findViewById(R.id.general_horizontal_list_title);
        minValueTextView = (TextView) minRegion.findViewById(R.id.general_horizontal_list_sub);
        minTitle.setText(mapStringKeyToString( ctx , "wn.Minimum") + ":");
        ViewGroup maxRegion = inflateViewGroup(R.layout.general_title_sub_list_item, layout);
        TextView maxTitle = (TextView) maxRegion.findViewById(R.id.general_horizontal_list_title);
        maxValueTextView = (TextView) maxRegion.findViewById(R.id.general_horizontal_list_sub);
        maxTitle.setText(mapStringKeyToString( ctx , "wn.Maximum") + ":");
        ViewGroup signalRegion = inflateViewGroup(R.layout.general_title_sub_list_item, layout);
        TextView signalTitle = (TextView) signalRegion.findViewById(R.id.general_horizontal_list_title);
        signalValueTextView = (TextView) signalRegion.findViewById(R.id.general_horizontal_list_sub);
        signalTitle.setText(mapStringKeyToString( ctx , "wn.Electrical_signal") + ":");
        return category;
    }

    /**
     * Mutable holder passed to the reconfiguration widget and returned through Reconfig; min and
     * max are display strings, signal is the raw electrical code.
     */
    public class ReconfigData {
        private String Min;
        private String Max;
        private int Signal;
        private String Unit;

        public String getMin() {
            return Min;
        }

        public void setMin(String min) {
            Min = min;
        }

        public String getMax() {
            return Max;
        }

        public void setMax(String max) {
            Max = max;
        }

        public int getSignal() {
            return Signal;
        }

        public void setSignal(int signal) {
            Signal = signal;
        }

        public String getUnit() {
            return Unit;
        }

        public void setUnit(String unit) {
            Unit = unit;
        }

    }

    /**
     * Callback the reconfiguration widget uses to hand back edited values.
     */
    public interface Reconfig {

        public void valueUpdate(final ReconfigData data);
    }

    /**
     * Marks this screen as part of the remote app.
     */
    @Override
    public GuiWidget.App getAppKind() {
        return GuiWidget.App.REMOTE;
    }


    //                 Get Unit Set
    private String getUnitName() {
        //       getting Units from Ldm
        int unit = (int) (float) gcd.getUriKeyValue().get(LdmUris.LCLCD_UNIT_POLICY.getUri());
        if (unit == 0)
            return R10kHomeScreen.getInstance().getResources().getString(R.string.unit_metre);

        else if (unit == 1)
            return R10kHomeScreen.getInstance().getResources().getString(R.string.unit_ft);

        return "";
    }


    //      To read Min and Max from LDM and convert it to correct display units
    private float  getMinMax(final String URI , final String presentationUnit ){
        // Takes the measurement's scaled value as base unit, converts it to the presentation unit
        // and rounds it to that unit's fraction digits; it returns 0 if the measurement is missing
        // or any step throws.
        LdmUriImpl loadLdm = new LdmUriImpl(URI); //load from Ldm
        LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(loadLdm);
        float maxVal;
        if(measure != null) {
            double disVal = 0;
            String baseUnit = UnitConversion.getBaseUnit(presentationUnit, gc);
            try {
                Double convertedValue = UnitConversion.convertValue(baseUnit, presentationUnit ,measure.getScaledValue());
                disVal  = UnitConversion.roundedLcLcdDisplayMeasure(convertedValue, presentationUnit,UnitConversion.getFractionDigit(presentationUnit)).scaledValue;
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                return (float) 0.0;
            }
            maxVal  = (float)(disVal);
            return maxVal;
        }
        return (float) 0.0;
    }

    //      Electric Interface(Mapping )
    private int getElectricItemPosition(final String URI) {
        // Maps an electrical code to an AnalogInputScreen4 position: 1→0, 5→1, 4→2, 2→3, 3→4,
        // anything else →-1. The int cast truncates, so 2.7 becomes 2 and gives position 3.
        final LdmUriImpl loadLdm = new LdmUriImpl(URI);
        final LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(loadLdm);
        int index = -1;
        if (measure != null) {
            int mapVal = (int) measure.getScaledValue();
            switch (mapVal) {

                case 1:
                    index = 0;
                    break;
                case 2:
                    index = 3;
                    break;
                case 3:
                    index = 4;
                    break;
                case 4:
                    index = 2;
                    break;
                case 5:
                    index = 1;
                    break;
                default:
                    index = -1;
            }

            return index;
        }
        return index;
    }


    /**
     * Returns the raw electrical code, truncated to int, or -1 when there is no measurement.
     */
    private int getElectricItemValue(final String URI) {
        final LdmUriImpl loadLdm = new LdmUriImpl(URI);
        final LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(loadLdm);
        int index = -1;
        if (measure != null) {
            return (int) measure.getScaledValue();
        } else
            return index;
    }


    /**
     * Uses the same code-to-position table as getElectricItemPosition, but for an int already
     * held; the two tables must stay identical or the label and the stored code will disagree.
     */
    private      int getSlectedItemPosition(int value) {
        int index = -1;
        switch (value) {
            case 1:
                index = 0;
                break;
            case 2:
                index = 3;
                break;
            case 3:
                index = 4;
                break;
            case 4:
                index = 2;
                break;
            case 5:
                index = 1;
                break;
            default:
                index = -1;
        }
        return index;

    }



}
