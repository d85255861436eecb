/*
 * Builds a read-only summary of an analog-input setpoint setup. When shown as root widget it
 * inflates a layout and reads three values from the MixitGuiContextDelegate's URI-to-value map:
 * the electric configuration code, min and max. It fills the signal type, the input range in mA or
 * V, the matching setpoint range in the temperature unit, and a fixed terminal wiring list. Three
 * private helpers each switch on the same configuration code; the two range helpers also set the
 * shared mesurement unit label. After filling the views it sends the shown values to the analytics
 * tracker as one page event.
 */
package com.obnefen.r10k.gui.mixit;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SetpointInputSetupSummeyWidget extends GuiWidget {
    /**
     * First delegate in the context's list that is a MixitGuiContextDelegate, found once in the
     * constructor; every value read in showAsRootWidget goes through its URI-to-value map.
     */
    public MixitGuiContextDelegate gcd;
    /**
     * A LinkedHashMap keeps insertion order, so the tracker receives min, max, then the two
     * terminal entries in that order.
     */
    public HashMap<String, String> contextData = new LinkedHashMap<>();
    private boolean ISFromAssists;
    private Context mContext;
    /**
     * Unit label (the unit_mA or unit_V string) written as a side effect by getSlectedMinValue and
     * getSlectedMaxValue and read by both range titles; an unrecognised configuration code leaves
     * it unchanged.
     */
    private String mesurement;
    private int selectedMinValue;
    private int selectedMaxValue;
    private NextDisability INextDisable;

    public static boolean isReturning;

    public SetpointInputSetupSummeyWidget(GuiContext gc, String name, int id, NextDisability INextDisable) {
        super(gc, name, id);
        this.INextDisable = INextDisable;

        for (GuiContextDelegate delegate : gc.getListDelegate()) {
            if (delegate instanceof MixitGuiContextDelegate) {
                gcd = ((MixitGuiContextDelegate) delegate);
                break;
            }
        }
    }

    private HashMap<Integer, TextView> layoutGroup = new HashMap<>();


    @Override
    public void showAsRootWidget(ViewGroup root) {

        super.showAsRootWidget(root);
        ViewGroup group = inflateViewGroup(R.layout.setpointinputsummary, root);

        LinearLayout linearLayout = group.findViewById(R.id.detail_report);
        // mContext must be set before the two range helpers run, because they load the unit
        // strings through it.
        mContext = group.getContext();
        selectedMinValue = getSlectedMinValue();
        selectedMaxValue = getSlectedMaxValue();
        int signalPosition = getSignalPosition();
        String unit = mapUnitString(mContext, mContext.getString(R.string.unit_degree_celsius));
        TrackerUtils.getTrackerInstance().trackPage("connectAnalogInputCableSummaryShown");
        TextView signalTitle = (TextView) group.findViewById(R.id.signal_title);
        TextView signalValue = (TextView) group.findViewById(R.id.signal_value);

        TextView minTitle = (TextView) group.findViewById(R.id.min_title);
        TextView minValue = (TextView) group.findViewById(R.id.min_value);

        TextView maxTitle = (TextView) group.findViewById(R.id.max_title);
        TextView maxValue = (TextView) group.findViewById(R.id.max_value);

        TextView horizontalWiring1 = (TextView) group.findViewById(R.id.general_horizontal_wiring1);//terminal3 cardTitle1
        TextView horizontalWiringValue1 = (TextView) group.findViewById(R.id.general_horizontal_wiring_value1); //cio1  cardTitle1value

        TextView horizontalWiring2 = (TextView) group.findViewById(R.id.general_horizontal_wiring2); //terminal4 cardTitle2
        TextView horizontalWiringValue2 = (TextView) group.findViewById(R.id.general_horizontal_wiring_value2);//gnd  cardTitle2value

        TextView horizontalWiring3 = (TextView) group.findViewById(R.id.general_horizontal_wiring3); //terminal3 cardTitle3
        TextView horizontalWiringValue3 = (TextView) group.findViewById(R.id.general_horizontal_wiring_value3);//cio1  cardTitle3value

        View divider = (View) group.findViewById(R.id.sensor_text_divider11);

        horizontalWiring3.setVisibility(View.GONE);
        horizontalWiringValue3.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);

        // Example: configuration code 4 gives position 1, so the name o0_20ma is looked up as the
        // option text; a negative position means the code is missing or unrecognised, and the
        // value shows "-".
        if (signalPosition >= 0) {
            inflateOptions(signalTitle, signalValue, "signal_type", Options.values()[signalPosition].name());
        } else {
            signalTitle.setTextColor(Color.BLACK);
            signalTitle.setText(mapStringKeyToString(signalTitle.getContext(), "signal_type"));
            signalValue.setText("-");
        }

        // Example: code 5 gives titles of 4 and 20, each followed by the unit_mA string; with an
        // unrecognised code both numbers are -1.
        minTitle.setText((Integer.toString(selectedMinValue) + " " + mesurement));
        maxTitle.setText((Integer.toString(selectedMaxValue) + " " + mesurement));

        // The value is a Float, so String.valueOf gives "20.0". Removing a trailing ".0" turns it into "20"
        // before the unit is appended.
        minValue.setText((trimZeroDecimal(gcd.getUriKeyValue().get(LdmUris.LCLCD_MIN_2048.getUri()))) + unit);
        maxValue.setText((trimZeroDecimal(gcd.getUriKeyValue().get(LdmUris.LCLCD_MAX_2048.getUri())) + unit));

        // Only the terminal 3 and terminal 4 rows are visible; row 3 is filled but was hidden
        // above together with its divider.
        horizontalWiring1.setText(R.string.terminal3);
        horizontalWiringValue1.setText("CIO1");

        horizontalWiring2.setText(R.string.terminal4);
        horizontalWiringValue2.setText("GND");

        horizontalWiring3.setText(R.string.terminal3);
        horizontalWiringValue3.setText("CIO1");

        // Cleared on every show so entries from an earlier show never reach the tracker.
        contextData.clear();
        // Tracked values are built from the same map entries as the displayed ones, then passed
        // through Utils.toCamelCase before being sent.
        contextData.put("minValue", Utils.toCamelCase(trimZeroDecimal(gcd.getUriKeyValue().get(LdmUris.LCLCD_MIN_2048.getUri())) + unit));
        contextData.put("maxValue", Utils.toCamelCase(trimZeroDecimal(gcd.getUriKeyValue().get(LdmUris.LCLCD_MAX_2048.getUri())) + unit));
        contextData.put("termilnal3", "CIO1");
        contextData.put("termilnal4", "GND");
        TrackerUtils.getTrackerInstance().trackPageWithMultipleKeyValue("connectAnalogInputCableSummary", contextData);
    }


    /**
     * Only an exact ".0" suffix is removed: 12.5f stays "12.5", and a missing value becomes the
     * text "null" because String.valueOf accepts null.
     */
    private static String trimZeroDecimal(Object value) {
        String text = String.valueOf(value);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }

    /**
     * Sets the title from the string key and the value from the option key, falling back to "-"
     * when the option maps to an empty or null string.
     */
    private void inflateOptions(TextView Key, TextView Value, String key, String value) {
        Key.setTextColor(Color.BLACK);
        Key.setText(mapStringKeyToString(Key.getContext(), key));

        if (!TextUtils.isEmpty(mapOptionValueToString(Key.getContext(), value))) {
            Value.setText(mapOptionValueToString(Key.getContext(), value));
        } else {
            Value.setText("-");
        }
    }

    /**
     * Maps the configuration code to an Options ordinal: 1 to 0 (o0_10v), 4 to 1 (o0_20ma), 5 to 2
     * (o4_20ma); any other code or a missing value gives -1. intValue truncates, so 4.7f counts as
     * 4.
     */
    private int getSignalPosition() {
        Float signal_type = (Float) gcd.getUriKeyValue().get(LdmUris.LCLCD_ELECTRIC_CONFIG_2048.getUri());
        if (signal_type != null) {
            switch (signal_type.intValue()) {

                case 5:
                    return 2;
                case 4:
                    return 1;
                case 1:
                    return 0;
            }
        }
        return -1;
    }

    /**
     * Lower end of the input range: code 5 gives 4 and codes 4 and 1 give 0, with unit mA for 5
     * and 4 and V for 1; anything else returns -1.
     */
    private int getSlectedMinValue() {
        Float signal_type = (Float) gcd.getUriKeyValue().get(LdmUris.LCLCD_ELECTRIC_CONFIG_2048.getUri());
        if (signal_type != null) {
            switch (signal_type.intValue()) {
                case 5:
                    mesurement = mContext.getResources().getString(R.string.unit_mA);
                    return 4;
                case 4:
                    mesurement = mContext.getResources().getString(R.string.unit_mA);
                    return 0;
                case 1:
                    mesurement = mContext.getResources().getString(R.string.unit_V);
                    return 0;
            }
        }
        return -1;
    }

    /**
     * Upper end: codes 5 and 4 give 20 and code 1 gives 10, setting the same unit as the min
     * helper so the call order does not change the label.
     */
    private int getSlectedMaxValue() {
        Float signal_type = (Float) gcd.getUriKeyValue().get(LdmUris.LCLCD_ELECTRIC_CONFIG_2048.getUri());
        if (signal_type != null) {
            switch (signal_type.intValue()) {
                case 5:
                    mesurement = mContext.getResources().getString(R.string.unit_mA);
                    return 20;
                case 4:
                    mesurement = mContext.getResources().getString(R.string.unit_mA);
                    return 20;
                case 1:
                    mesurement = mContext.getResources().getString(R.string.unit_V);
                    return 10;
            }
        }
        return -1;
    }


    @Override
    public String getTopTitle(Context context) {
        return context.getString(R.string.ov_setpoint_from_analog_input);
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    /**
     * Subscribes the main node and four values; the three LCLCD entries are exactly the ones
     * showAsRootWidget reads from the delegate's map.
     */
    @Override
    public void addUrisForRootWidget(LdmValueGroup valueGroup) {
        super.addUrisForRootWidget(valueGroup);
        valueGroup.addChild(LdmUris.MIXIT_MAIN);
        List<LdmUri> ldmUris = new ArrayList<>();
        ldmUris.add(LdmUris.MIXIT_SETPOINT_SOURCE);
        ldmUris.add(LdmUris.LCLCD_ELECTRIC_CONFIG_2048);
        ldmUris.add(LdmUris.LCLCD_MIN_2048);
        ldmUris.add(LdmUris.LCLCD_MAX_2048);
        addUriList(valueGroup, ldmUris);
        ldmUris.clear();
    }

    /**
     * Only forwards to the base class; the views are filled in showAsRootWidget alone, so later
     * notifications leave the shown text unchanged.
     */
    @Override
    public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind rk) {
        super.valueNotificationAsRootWidget(measurements, rk);
    }

    /**
     * Declaration order matters: getSignalPosition's result indexes values(), and the constant
     * name is used as the option key for the label lookup.
     */
    private enum Options {
        o0_10v, o0_20ma, o4_20ma
    }
}
