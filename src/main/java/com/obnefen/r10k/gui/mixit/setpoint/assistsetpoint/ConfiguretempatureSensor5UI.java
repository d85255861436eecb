/*
 * Builds a read-only summary screen for a temperature sensor setup inside an assisted setpoint
 * flow. The constructor picks the Mixit delegate whose URI/value map supplies every value shown.
 * addUrisForRootWidget names the URIs this screen needs, and showAsRootWidget inflates the layout
 * and fills its rows from one electric config code. The private lookups each turn that code into a
 * list index, a range bound or the raw number, and the min/max lookups also set the shared
 * mesurement unit string as a side effect. Each stage of showAsRootWidget passes the growing
 * contextData map to the analytics tracker under the same page name.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.IOEnumValues;
import com.obnefen.r10k.gui.mixit.util.ApplicationAdobeTrackerSelection;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ConfiguretempatureSensor5UI extends GuiWidget implements
        IOEnumValues {
    /**
     * Unit label for the signal range rows. It is written by getanalogSlectedMinValue and
     * getanalogSlectedMaxValue and read right after they run, and it stays empty until one of them
     * matches a code.
     */
    private String mesurement = "";
    private Context mContext;
    public MixitGuiContextDelegate gcd;
    /**
     * Analytics key/value pairs for this screen. The LinkedHashMap keeps insertion order, and the
     * map is cleared at each show so values from an earlier show do not carry over.
     */
    public HashMap<String, String> contextData = new LinkedHashMap<String, String>();
    private String unitString_degree;

    public ConfiguretempatureSensor5UI(GuiContext gc, String folderName, int id) {
        super(gc, folderName, id);

        // Takes the first MixitGuiContextDelegate in the list. If there is none, gcd stays null,
        // and every value lookup below dereferences it.
        for (GuiContextDelegate delegate : gc.getListDelegate()) {
            if (delegate instanceof MixitGuiContextDelegate) {
                gcd = (MixitGuiContextDelegate) delegate;
                break;
            }
        }
    }

    @Override
    public App getAppKind() {
        return null;
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup setPointGroup) {
        super.addUrisForRootWidget(setPointGroup);

        // The summary later reads three of these URIs (the electric config, min and max) from
        // gcd.getUriKeyValue().
        List<LdmUri> ldmUris = new ArrayList<LdmUri>();
        ldmUris.add(LdmUris.LCLCD_ELECTRIC_CONFIG_2048);
        ldmUris.add(LdmUris.MIXIT_WARM_WEATHER_MODE);
        ldmUris.add(LdmUris.MIXIT_IOTerminalAnalogInputConfiguration_Enabled);
        ldmUris.add(LdmUris.MIXIT_SETPOINT_SOURCE);
        ldmUris.add(LdmUris.LCLCD_MIN_2048);
        ldmUris.add(LdmUris.LCLCD_MAX_2048);

        addUriList(setPointGroup, ldmUris);
        ldmUris.clear();
    }

    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);

        ViewGroup contentView = inflateViewGroup(
                R.layout.configure_temperature_sensor_summary_widget,
                rootLayout);

        final TextView sensor_text_key = (TextView) contentView
                .findViewById(R.id.general_horizontal_list_key11);
        final TextView sensor_text_value = (TextView) contentView
                .findViewById(R.id.general_horizontal_list_value12);
        // This returns -1 when the config value is missing or is not 7, 1, 4 or 5. The layout is
        // then left inflated but unfilled, and no tracking is sent.
        int selectedItemPositionIndex = getSlectedItemPosition();
        if (selectedItemPositionIndex < 0) {
            return;
        }
        // Position 0 (config 7) shows the pt1000 option text, and position 1 (configs 1, 4 and 5)
        // shows analog_sensor.
        inflateOptions(sensor_text_key,
                sensor_text_value,
                "wn.Sensor_type",
                ConfiguretempatureSensor5UI.Options1
                        .values()[selectedItemPositionIndex].name());
        // mContext has to be set here, before the min/max lookups below, because they read unit
        // strings through it.
        mContext = contentView.getContext();

        contextData.clear();
        TrackerUtils.getTrackerInstance().trackPage(
                "configureTemperatureSensorSummaryShown");
        // The tracker's AnalogSensor array is indexed with the same position as Options1, so the
        // two orders have to line up.
        ApplicationAdobeTrackerSelection.AnalogSensor[] analogSensor = ApplicationAdobeTrackerSelection.AnalogSensor
                .values();
        contextData
                .put("sensorType",
                        Utils.toCamelCase(analogSensor[selectedItemPositionIndex]
                                .name().toLowerCase()));
        TrackerUtils.getTrackerInstance().trackPageWithMultipleKeyValue(
                "configureTemperatureSensorSummary", contextData);
        unitString_degree = GuiWidget.mapUnitString(mContext,
                mContext.getString(R.string.unit_degree_celsius));
        // This block is reached only with config 1, 4 or 5, because other codes returned early and
        // 7 is excluded here. So the signal position below is never -1 inside it.
        if (getConfigValue() != 7) {
            contentView.findViewById(R.id.sensor_text_divider1).setVisibility(
                    View.VISIBLE);
            contentView.findViewById(R.id.sensor_text_divider2).setVisibility(
                    View.VISIBLE);
            contentView.findViewById(R.id.sensor_body_layout_2).setVisibility(
                    View.VISIBLE);
            contentView.findViewById(R.id.sensor_text)
                    .setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.signal_layout).setVisibility(
                    View.VISIBLE);
            // Signal position: config 1 gives 0 (o0_10v), 4 gives 2 (o0_20ma), and 5 gives 1
            // (o4_20ma).
            int selectedSignalPositionIndex = getSignalPosition();
            // These two calls also set mesurement. For config 5 they return 4 and 20 with the
            // unit_mA string, so the range rows start with 4 and 20 in mA.
            int selectedminValue = getanalogSlectedMinValue();
            int selectedmaxValue = getanalogSlectedMaxValue();

            final TextView signal_text_key = (TextView) contentView
                    .findViewById(R.id.general_horizontal_list_key21);
            final TextView signal_text_value = (TextView) contentView
                    .findViewById(R.id.general_horizontal_list_value22);
            inflateOptions(signal_text_key,
                    signal_text_value,
                    "wn.SensorSignalType",
                    ConfiguretempatureSensor5UI.Options2
                            .values()[selectedSignalPositionIndex].name());
            final TextView modbinOffset_text_Key = (TextView) contentView
                    .findViewById(R.id.general_horizontal_list_key31);
            final TextView modbinOffset_text_value = (TextView) contentView
                    .findViewById(R.id.general_horizontal_list_value32);
            // Each range row pairs a signal bound (key side) with the stored temperature for that
            // bound (value side), followed by the degree unit.
            modbinOffset_text_Key.setText(Integer.toString(selectedminValue)
                    + " " + mesurement);
            modbinOffset_text_value.setText(String.valueOf(gcd.getUriKeyValue()
                    .get(LdmUris.LCLCD_MIN_2048.getUri()))
                    + " " + unitString_degree);

            final TextView modbindivider_text_Key = (TextView) contentView
                    .findViewById(R.id.general_horizontal_list_key41);
            final TextView modbindivider_text_value = (TextView) contentView
                    .findViewById(R.id.general_horizontal_list_value42);
            modbindivider_text_Key.setText(Integer.toString(selectedmaxValue)
                    + " " + mesurement);
            modbindivider_text_value.setText(String.valueOf(gcd
                    .getUriKeyValue().get(LdmUris.LCLCD_MAX_2048.getUri()))
                    + " " + unitString_degree);

            // Replacing ".0" turns a stored Float such as 20.0 into "20" before the degree unit is
            // appended.
            contextData.put(
                    "minValue",
                    Utils.toCamelCase(String.valueOf(
                            gcd.getUriKeyValue().get(
                                    LdmUris.LCLCD_MIN_2048.getUri())).replace(
                            ".0", "")
                            + unitString_degree));
            contextData.put(
                    "maxValue",
                    Utils.toCamelCase(String.valueOf(
                            gcd.getUriKeyValue().get(
                                    LdmUris.LCLCD_MAX_2048.getUri())).replace(
                            ".0", "")
                            + unitString_degree));
            // Second send of the same page name, now with min and max added after the sensor type.
            TrackerUtils.getTrackerInstance().trackPageWithMultipleKeyValue(
                    "configureTemperatureSensorSummary", contextData);
        }

        // The wiring rows appear for every sensor type: terminal 1 is CIO1 and terminal 2 is GND.
        final TextView wiring_text_key1 = (TextView) contentView
                .findViewById(R.id.general_horizontal_list_key51);
        final TextView wiring_text_value1 = (TextView) contentView
                .findViewById(R.id.general_horizontal_list_value52);
        inflateOptions(wiring_text_key1, wiring_text_value1, "wn.Terminal",
                "CIO1", 1);
        final TextView wiring_text_key2 = (TextView) contentView
                .findViewById(R.id.general_horizontal_list_key61);
        final TextView wiring_text_value2 = (TextView) contentView
                .findViewById(R.id.general_horizontal_list_value62);
        inflateOptions(wiring_text_key2, wiring_text_value2, "wn.Terminal",
                "GND", 2);
        contextData.put("termilnal1", "CIO1");
        contextData.put("termilnal2", "GND");
        // Third send, carrying the terminal pair along with all earlier entries still in the map.
        TrackerUtils.getTrackerInstance().trackPageWithMultipleKeyValue(
                "configureTemperatureSensorSummary", contextData);
    }

    /**
     * Maps the key to its label and the option name through mapOptionValueToString, and shows "-"
     * when that mapping gives an empty string.
     */
    private void inflateOptions(TextView Key, TextView Value, String key,
            String optionNumber) {
        Key.setText(mapStringKeyToString(Key.getContext(), key));
        if (!TextUtils.isEmpty(mapOptionValueToString(Key.getContext(),
                optionNumber))) {
            Value.setText(mapOptionValueToString(Key.getContext(), optionNumber));
        } else {
            Value.setText("-");
        }
    }

    /**
     * Appends the index i to the mapped label, so the Terminal label is followed by " 1" or " 2",
     * and shows the value text exactly as given.
     */
    private void inflateOptions(TextView Key, TextView Value, String key,
            String optionNumber, int i) {
        Key.setText(mapStringKeyToString(Key.getContext(), key) + " " + i);
        Value.setText(optionNumber);
    }

    /**
     * Shows a number followed by the mapped Celsius unit string.
     */
    private void inflateOptions(TextView Key, TextView Value, String key,
            int number) {
        Key.setText(mapStringKeyToString(Key.getContext(), key));
        Value.setText(number
                + mapUnitString(Key.getContext(),
                        Key.getContext().getString(R.string.unit_degree_celsius)));
    }

    /**
     * Maps the config code to an Options1 position: 7 gives 0, and 1, 4 or 5 give 1. Any other
     * code or a missing value gives -1. The stored value is cast to Float, so the map must hold a
     * Float under this URI.
     */
    private int getSlectedItemPosition() {
        Float feedBackSensorSelected = (Float) gcd.getUriKeyValue().get(
                LdmUris.LCLCD_ELECTRIC_CONFIG_2048.getUri());
        int feedBackSensorSlected = -1;
        if (feedBackSensorSelected != null) {
            switch (feedBackSensorSelected.intValue()) {
            case 7:
                feedBackSensorSlected = 0;
                break;
            case 1:
                feedBackSensorSlected = 1;
                break;
            case 4:
                feedBackSensorSlected = 1;
                break;
            case 5:
                feedBackSensorSlected = 1;
                break;

            default:
                break;
            }
        }
        return feedBackSensorSlected;
    }

    private int getSignalPosition() {
        Float feedBackSensorSelected = (Float) gcd.getUriKeyValue().get(
                LdmUris.LCLCD_ELECTRIC_CONFIG_2048.getUri());
        int feedBackSensorSlected = -1;
        if (feedBackSensorSelected != null) {
            switch (feedBackSensorSelected.intValue()) {
            case 1:
                feedBackSensorSlected = 0;
                break;
            case 4:
                feedBackSensorSlected = 2;
                break;
            case 5:
                feedBackSensorSlected = 1;
                break;

            default:
                break;
            }
        }
        return feedBackSensorSlected;
    }

    /**
     * Lower signal bound per config: 1 gives 0 with unit_V, 4 gives 0 with unit_mA, and 5 gives 4
     * with unit_mA. Other codes return -1 and leave mesurement unchanged.
     */
    private int getanalogSlectedMinValue() {
        Float feedBackSensorSelected = (Float) gcd.getUriKeyValue().get(
                LdmUris.LCLCD_ELECTRIC_CONFIG_2048.getUri());
        int feedBackSensorSlected = -1;
        if (feedBackSensorSelected != null) {
            switch (feedBackSensorSelected.intValue()) {
            case 1:
                feedBackSensorSlected = 0;
                mesurement = mContext.getResources().getString(R.string.unit_V);
                break;
            case 4:
                feedBackSensorSlected = 0;
                mesurement = mContext.getResources()
                        .getString(R.string.unit_mA);
                break;
            case 5:
                feedBackSensorSlected = 4;
                mesurement = mContext.getResources()
                        .getString(R.string.unit_mA);
                break;
            }
        }
        return feedBackSensorSlected;
    }

    /**
     * Upper bound counterpart: 1 gives 10 with unit_V, and 4 and 5 give 20 with unit_mA.
     */
    private int getanalogSlectedMaxValue() {
        Float feedBackSensorSelected = (Float) gcd.getUriKeyValue().get(
                LdmUris.LCLCD_ELECTRIC_CONFIG_2048.getUri());
        int feedBackSensorSlected = -1;
        if (feedBackSensorSelected != null) {
            switch (feedBackSensorSelected.intValue()) {
            case 1:
                feedBackSensorSlected = 10;
                mesurement = mContext.getResources().getString(R.string.unit_V);
                break;
            case 4:
                feedBackSensorSlected = 20;
                mesurement = mContext.getResources()
                        .getString(R.string.unit_mA);
                break;

            case 5:
                feedBackSensorSlected = 20;
                mesurement = mContext.getResources()
                        .getString(R.string.unit_mA);
                break;
            }
        }
        return feedBackSensorSlected;
    }

    /**
     * Returns the raw config code truncated to int, or -1 when the value is missing.
     */
    private int getConfigValue() {
        Float feedBackSensorSelected = (Float) gcd.getUriKeyValue().get(
                LdmUris.LCLCD_ELECTRIC_CONFIG_2048.getUri());
        int feedBackSensorSlected = -1;
        if (feedBackSensorSelected != null) {
            feedBackSensorSlected = feedBackSensorSelected.intValue();
        }
        return feedBackSensorSlected;
    }

    /**
     * getSlectedItemPosition's result indexes values(), so the constant order must stay pt1000
     * then analog_sensor.
     */
    private enum Options1 {
        pt1000, analog_sensor;
    }

    /**
     * getSignalPosition's result indexes values(), so the constant order must match its 0, 1 and 2
     * mapping.
     */
    private enum Options2 {
        o0_10v, o4_20ma, o0_20ma;
    }
}
