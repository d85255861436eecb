/*
 * Builds a summary of the feedback sensor configuration as a vertical list of rows.
 * showAsRootWidget resolves the context and unit strings. initializedView then reads the electric
 * config code from the Mixit delegate's value map and adds a sensor row, min/max range rows for
 * analog signals, and a wiring section with fixed terminals. The min/max lookups set the shared
 * mesurement field that the range rows read, so they run before those rows are built. Each section
 * appends to contextData and passes it to Utils.addTracking.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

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
import com.obnefen.r10k.gui.mixit.util.ApplicationAdobeTrackerSelection;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class FeedbackSensorSummaryWidget extends GuiWidget {

    private String mesurement = "";
    /**
     * Row counter, pre-incremented before each row and used as the layoutGroup key. It is not
     * reset, so a second show continues numbering from where the first stopped.
     */
    private int i = 0;
    /**
     * Maps a row number to that row's value TextView; only non-header rows are stored.
     */
    private HashMap<Integer, TextView> layoutGroup;
    private Context mContext;
    private MixitGuiContextDelegate gcd;
    public HashMap<String, String> contextData = new LinkedHashMap<String, String>();
    private String unitString_degree;

    public FeedbackSensorSummaryWidget(GuiContext gc, String folderName, int id) {
        super(gc, folderName, id);
        layoutGroup = new HashMap<Integer, TextView>();

        // The first MixitGuiContextDelegate wins; gcd stays null if the list holds none.
        for (GuiContextDelegate delegate : gc.getListDelegate()) {
            if (delegate instanceof MixitGuiContextDelegate) {
                gcd = (MixitGuiContextDelegate) delegate;
                break;
            }
        }
    }

    private boolean ISFromAssists;
    private String unitString_meter;
    private String unitString_volt;

    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        // mContext is set before initializedView because the min/max lookups read unit strings
        // through it.
        mContext = rootLayout.getContext();
        ViewGroup contentView = inflateViewGroup(R.layout.feedback_summary_screen, rootLayout);
        LinearLayout detailReport = (LinearLayout) contentView.findViewById(R.id.detail_report);
        // Unit strings are resolved before the rows are built; the range rows use only the degree
        // unit.
        unitString_degree = GuiWidget.mapUnitString(mContext,
                mContext.getString(R.string.unit_degree_celsius));
        unitString_meter = GuiWidget.mapUnitString(mContext,
                mContext.getString(R.string.unit_m3_h));
        unitString_volt = GuiWidget.mapUnitString(mContext,
                mContext.getString(R.string.unit_V));
        initializedView(detailReport);
        TrackerUtils.getTrackerInstance().trackPage("feedbackSensorSummaryShown");

    }

    private void initializedView(ViewGroup rootLayout) {
        contextData.clear();
        // Position 0 is pt1000 (code 7), 1 is ntc (code 8), and 2 to 4 are the analog signals
        // (codes 1, 4 and 5). A value of -1 means the code is missing or unknown.
        int selectedSignalPositionIndex = getfeedBackSensorSignalPosition();
        int selectedminValue = feedbackSensorSlectedMinValue();
        int selectedmaxValue = feedbackSensorSlectedMaxValue();
        // This array is indexed by the same position as feedBackSensorOptions, so both need the
        // same order and at least five entries.
        ApplicationAdobeTrackerSelection.FeedBackSensorsOptions[] feedBackSensor = ApplicationAdobeTrackerSelection.FeedBackSensorsOptions
                .values();
        if (selectedSignalPositionIndex != -1) {
            // The row value comes from the key "ov." plus the enum name; for example, position 2
            // looks up "ov.o0_10v".
            inflateIOCategory(
                    ++i,
                    rootLayout,
                    "ov.FeedbackSensor",
                    mapStringKeyToString(rootLayout.getContext(),
                            "ov." + feedBackSensorOptions.values()[selectedSignalPositionIndex].name()),
                    false);
            contextData.put("feedbackSensor",
                    Utils.toCamelCase(feedBackSensor[selectedSignalPositionIndex].name()));
            Utils.addTracking("feedbackSensorSummary", contextData);
        }
        // Only positions 2, 3 and 4 are analog. For code 4, this adds range rows labelled 0 and 20
        // with the unit_mA string, beside the stored min and max temperatures.
        if (selectedSignalPositionIndex > 1) {
            inflateAnalogIOCategory(++i,
                    rootLayout,
                    selectedminValue
                            + " " + mesurement,
                    String.valueOf(gcd.getUriKeyValue().get(LdmUris.MIXIT_MIN_2049.getUri())).replaceAll("\\.0$", "")
                            + unitString_degree,
                    false);
            inflateAnalogIOCategory(++i,
                    rootLayout,
                    selectedmaxValue
                            + " " + mesurement,
                    String.valueOf(gcd.getUriKeyValue()
                            .get(LdmUris.MIXIT_MAX_2049.getUri())).replaceAll("\\.0$", "")
                            + unitString_degree,
                    false);
            contextData.put(
                    "minValue",
                    Utils.toCamelCase(String.valueOf(
                            gcd.getUriKeyValue().get(
                                    LdmUris.MIXIT_MIN_2049.getUri())).replaceAll(
                            "\\.0$", "")
                            + unitString_degree));
            contextData.put(
                    "maxValue",
                    Utils.toCamelCase(String.valueOf(
                            gcd.getUriKeyValue().get(
                                    LdmUris.MIXIT_MAX_2049.getUri())).replaceAll(
                            "\\.0$", "")
                            + unitString_degree));
            Utils.addTracking("feedbackSensorSummary", contextData);
        }
        // The wiring header is always added, followed by the fixed terminals 5 (CIO2) and 6 (GND).
        inflateIOCategory(++i, rootLayout, "wn.Wiring", "", true);
        inflateIOCategory(++i, rootLayout, "terminal5", "CIO2", false);
        inflateIOCategory(++i, rootLayout, "terminal6", "GND", false);
        contextData.put("termilnal5", "CIO2");
        contextData.put("termilnal6", "GND");
        Utils.addTracking("feedbackSensorSummary", contextData);
    }

    /**
     * Adds one summary row. A header row shows the mapped topic in black and hides the sub row.
     * Otherwise the sub row shows the mapped topic as its label and key as its value, or "-" when
     * key is empty, and the value view is stored under i.
     */
    private void inflateIOCategory(int i, ViewGroup rootLayout,
            String topicHeader, String key, boolean isTopicHeader) {
        // Inflate and use the style for the key topic text
        ViewGroup summary_item_top = (ViewGroup) inflateViewGroup(R.layout.setpoint_summary_row, rootLayout);
        LinearLayout sub = (LinearLayout) summary_item_top.findViewById(R.id.row_sub);
        LinearLayout heading = (LinearLayout) summary_item_top.findViewById(R.id.row_title);
        final TextView topicTextKey = (TextView) summary_item_top
                .findViewById(R.id.horizontal_list_key);

        final TextView topicTextValue = (TextView) summary_item_top
                .findViewById(R.id.horizontal_list_value);
        TextView headerText = (TextView) summary_item_top.findViewById(com.ti.ti_oad.R.id.title);

        if (isTopicHeader) {
            headerText.setTextColor(Color.BLACK);
            headerText.setText(mapStringKeyToString(
                    rootLayout.getContext(), topicHeader));
            heading.setVisibility(View.VISIBLE);
            sub.setVisibility(View.GONE);
        } else {
            sub.setVisibility(View.VISIBLE);
            heading.setVisibility(View.GONE);
            layoutGroup.put(i, topicTextValue);
            topicTextKey.setText(mapStringKeyToString(
                    rootLayout.getContext(), topicHeader));
            if (!TextUtils.isEmpty(key)) {
                topicTextValue.setText(key);
            } else {
                topicTextValue.setText("-");
            }
        }
    }

    /**
     * Same layout as inflateIOCategory, but a non-header label is shown literally rather than
     * mapped, because callers pass ready text made of a bound and its unit. The header branch
     * leaves the text color as inflated.
     */
    private void inflateAnalogIOCategory(int i, ViewGroup rootLayout,
            String topicHeader, String key, boolean isTopicHeader) {
        // Inflate and use the style for the key topic text
        ViewGroup summary_item_top = (ViewGroup) inflateViewGroup(R.layout.setpoint_summary_row, rootLayout);
        LinearLayout sub = (LinearLayout) summary_item_top.findViewById(R.id.row_sub);
        LinearLayout heading = (LinearLayout) summary_item_top.findViewById(R.id.row_title);
        final TextView topicTextKey = (TextView) summary_item_top
                .findViewById(R.id.horizontal_list_key);

        final TextView topicTextValue = (TextView) summary_item_top
                .findViewById(R.id.horizontal_list_value);
        TextView headerText = (TextView) summary_item_top.findViewById(com.ti.ti_oad.R.id.title);

        if (isTopicHeader) {
            headerText.setText(mapStringKeyToString(
                    rootLayout.getContext(), topicHeader));
            heading.setVisibility(View.VISIBLE);
            sub.setVisibility(View.GONE);
        } else {
            sub.setVisibility(View.VISIBLE);
            heading.setVisibility(View.GONE);
            layoutGroup.put(i, topicTextValue);
            topicTextKey.setText(topicHeader);
            if (!TextUtils.isEmpty(key)) {
                topicTextValue.setText(key);
            } else {
                topicTextValue.setText("-");
            }
        }
    }

    /**
     * The value under this URI is cast to Float; codes other than 7, 8, 1, 4 and 5 give -1.
     */
    private int getfeedBackSensorSignalPosition() {
        Float feedBackSensorSelected = (Float) gcd.getUriKeyValue().get(
                LdmUris.MIXIT_ELECTRIC_CONFIG_2049.getUri());
        int feedBackSensorSlected = -1;
        if (feedBackSensorSelected != null) {
            switch (feedBackSensorSelected.intValue()) {
            case 7:
                feedBackSensorSlected = 0;
                break;
            case 1:
                feedBackSensorSlected = 2;
                break;
            case 4:
                feedBackSensorSlected = 3;
                break;
            case 8:
                feedBackSensorSlected = 1;
                break;
            case 5:
                feedBackSensorSlected = 4;
                break;
            }
        }
        return feedBackSensorSlected;
    }

    /**
     * Lower bound per code: 1 gives 0 with unit_V, 4 gives 0 and 5 gives 4 with unit_mA. Codes 7
     * and 8 return 1 without touching mesurement, and that value is never shown because their
     * positions are below 2.
     */
    private int feedbackSensorSlectedMinValue() {
        Float feedBackSensorSelected = (Float) gcd.getUriKeyValue().get(
                LdmUris.MIXIT_ELECTRIC_CONFIG_2049.getUri());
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
            case 8:
                feedBackSensorSlected = 1;
                break;
            case 7:
                feedBackSensorSlected = 1;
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
     * Upper bound per code: 1 gives 10 with unit_V, 4 and 5 give 20 with unit_mA, and 7 and 8 give
     * 1.
     */
    private int feedbackSensorSlectedMaxValue() {
        Float feedBackSensorSelected = (Float) gcd.getUriKeyValue().get(
                LdmUris.MIXIT_ELECTRIC_CONFIG_2049.getUri());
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
            case 8:
                feedBackSensorSlected = 1;
                break;
            case 7:
                feedBackSensorSlected = 1;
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

    @Override
    public void addUrisForRootWidget(LdmValueGroup setPointGroup) {
        super.addUrisForRootWidget(setPointGroup);
        // MIXIT_MAIN is added as a child of the group before the three URIs whose values
        // initializedView reads.
        setPointGroup.addChild(LdmUris.MIXIT_MAIN);
        List<LdmUri> ldmUris = new ArrayList<LdmUri>();
        ldmUris.add(LdmUris.MIXIT_ELECTRIC_CONFIG_2049);
        ldmUris.add(LdmUris.MIXIT_MIN_2049);
        ldmUris.add(LdmUris.MIXIT_MAX_2049);
        addUriList(setPointGroup, ldmUris);
        ldmUris.clear();
    }

    /**
     * The constant order follows getfeedBackSensorSignalPosition's positions, and the names form
     * the "ov." label keys.
     */
    private enum feedBackSensorOptions {
        pt1000, ntc, o0_10v, o0_20ma, o4_20ma;
    }

    @Override
    public String getTopTitle(Context context) {
        return mapStringKeyToString(context, "wn.Feedbacksensor");
    }

    @Override
    public App getAppKind() {
        return null;
    }
}
