/*
 * Shows a summary of the local fixed setpoint values and reports them to analytics.
 * showAsRootWidget inflates the summary layout, hides its image area, stores the context and then
 * calls initializedView. initializedView adds one key/value row per setpoint and puts the same
 * formatted values into contextData before sending them to the tracker. The values are read from
 * the uri-value map of the first MixitGuiContextDelegate found in the GUI context. Rows are added
 * only when SetPointUtil.SETPOINT_SOURCE is 0. Which setpoints appear depends on whether the flow
 * started from turning on heating and on the application area.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.Context;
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
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SetupSummaryUI extends GuiWidget {
    /**
     * Set in showAsRootWidget and read by initializedView to build the unit string, so
     * initializedView must run after it is assigned.
     */
    private Context mContext;
    private LinearLayout linearLayout;
    /**
     * Maps a row id (1 or 2 here) to that row's value TextView; adding a row with an existing id
     * replaces the earlier entry.
     */
    private HashMap<Integer, TextView> layoutGroup = new HashMap<>();
    /**
     * A LinkedHashMap, so the tracker receives keys in insertion order. The map is never cleared
     * here, so calling initializedView again overwrites the same keys.
     */
    public HashMap<String, String> contextData = new LinkedHashMap<>();
    private boolean isFromTurnOnHeating;

    /**
     * Stays null if the context has no MixitGuiContextDelegate.
     */
    private MixitGuiContextDelegate gcd;

    public SetupSummaryUI(GuiContext gc, String name, int id, boolean isFromTurnOnHeating) {
        super(gc, name, id);
        this.isFromTurnOnHeating = isFromTurnOnHeating;
        // The loop stops at the first matching delegate, so any later matches are ignored.
        for (GuiContextDelegate gcd : gc.getListDelegate()) {
            if (gcd instanceof MixitGuiContextDelegate) {
                this.gcd = (MixitGuiContextDelegate) gcd;
                break;
            }
        }
    }

    @Override
    public App getAppKind() {
        return null;
    }

    @Override
    public String getTopTitle(Context context) {
        return mapStringKeyToString(context, "wn.Local_fixed_setpoint");
    }

    @Override
    public void showAsRootWidget(ViewGroup viewGroup) {
        ViewGroup rootLayout = inflateViewGroup(R.layout.mixit_initialsetup_summary, viewGroup);
        linearLayout = (LinearLayout) rootLayout.findViewById(R.id.detail_report);
        LinearLayout imageLayout = (LinearLayout) rootLayout.findViewById(R.id.imageLayout);
        // The image area in the shared summary layout is hidden because this summary shows text
        // rows only.
        imageLayout.setVisibility(View.GONE);

        mContext = rootLayout.getContext();
        initializedView(linearLayout);


    }

    public void initializedView(ViewGroup viewGroup) {
        String degreeC = GuiWidget.mapUnitString(mContext, mContext.getString(R.string.unit_degree_celsius));
        // The page view is tracked on every call, even when the setpoint source is not 0 and no
        // rows are added.
        TrackerUtils.getTrackerInstance().trackPage("localFixedSetpointSummaryShown");
        if (SetPointUtil.SETPOINT_SOURCE == 0) {
            if (this.isFromTurnOnHeating) {
                // The value is converted to a string and a trailing ".0" is removed before the
                // unit is appended. For example, 21.0 becomes "21" plus the Celsius unit, while
                // 21.5 keeps its decimal.
                inflateIOCategory(1, viewGroup, "wn.Setpoint", String.valueOf(gcd.getUriKeyValue().get(LdmUris.REF_ACT.getUri())).replaceAll("\\.0$", "") + " " + degreeC, false);
                contextData.put("setPoint", Utils.toCamelCase(String.valueOf(gcd.getUriKeyValue().get(LdmUris.REF_ACT.getUri())).replaceAll("\\.0$", "") + " " + degreeC));
                TrackerUtils.getTrackerInstance().trackPageWithMultipleKeyValue("localFixedSetpointSummary", contextData);

            } else {
                // Application area: 0 heating, 1 cooling, 2 heating and cooling
                switch (Utils.getApplicationAreaType(gc)) {
                    case 0:
                        inflateIOCategory(1, viewGroup, "wn.Setpoint", String.valueOf(gcd.getUriKeyValue().get(LdmUris.REF_ACT.getUri())).replaceAll("\\.0$", "") + " " + degreeC, false);
                        contextData.put("setPoint", Utils.toCamelCase(String.valueOf(gcd.getUriKeyValue().get(LdmUris.REF_ACT.getUri())).replaceAll("\\.0$", "") + " " + degreeC));
                        TrackerUtils.getTrackerInstance().trackPageWithMultipleKeyValue("localFixedSetpointSummary", contextData);
                        break;
                    case 1:
                        inflateIOCategory(1, viewGroup, "wn.Setpoint", String.valueOf(gcd.getUriKeyValue().get(LdmUris.MIXIT_COOLING_LOCAL_SET_POINT.getUri())).replaceAll("\\.0$", "") + " " + degreeC, false);
                        contextData.put("setPoint", Utils.toCamelCase(String.valueOf(gcd.getUriKeyValue().get(LdmUris.MIXIT_COOLING_LOCAL_SET_POINT.getUri())).replaceAll("\\.0$", "") + " " + degreeC));
                        TrackerUtils.getTrackerInstance().trackPageWithMultipleKeyValue("localFixedSetpointSummary", contextData);
                        break;
                    case 2:
                        // Heating and cooling together produce two rows, with ids 1 and 2 and
                        // separate labels, and two separate analytics keys.
                        inflateIOCategory(1, viewGroup, "ov.setpoint_heating", String.valueOf(gcd.getUriKeyValue().get(LdmUris.REF_ACT.getUri())).replaceAll("\\.0$", "") + " " + degreeC, false);
                        inflateIOCategory(2, viewGroup, "ov.setpoint_cooling", String.valueOf(gcd.getUriKeyValue().get(LdmUris.MIXIT_COOLING_LOCAL_SET_POINT.getUri())).replaceAll("\\.0$", "") + " " + degreeC, false);
                        contextData.put("heatingLocalFixedSetpoint", Utils.toCamelCase(String.valueOf(gcd.getUriKeyValue().get(LdmUris.REF_ACT.getUri())).replaceAll("\\.0$", "") + " " + degreeC));
                        contextData.put("coolingLocalFixedSetpoint", Utils.toCamelCase(String.valueOf(gcd.getUriKeyValue().get(LdmUris.MIXIT_COOLING_LOCAL_SET_POINT.getUri())).replaceAll("\\.0$", "") + " " + degreeC));
                        TrackerUtils.getTrackerInstance().trackPageWithMultipleKeyValue("localFixedSetpointSummary", contextData);
                        break;
                }
            }
        }
    }

    /**
     * Inflates one summary row into viewGroup, hides its title part and shows its key/value part.
     * The key is translated through mapStringKeyToString.
     */
    private void inflateIOCategory(int layoutID, ViewGroup viewGroup, String key, String value, boolean isFirst) {

        ViewGroup row = inflateViewGroup(R.layout.setpoint_summary_row, viewGroup);
        LinearLayout rowSub = (LinearLayout) row.findViewById(R.id.row_sub);
        LinearLayout rowTitle = (LinearLayout) row.findViewById(R.id.row_title);
        TextView textViewKey = (TextView) row.findViewById(R.id.horizontal_list_key);
        TextView textViewValue = (TextView) row.findViewById(R.id.horizontal_list_value);

        rowSub.setVisibility(View.VISIBLE);
        rowTitle.setVisibility(View.GONE);
        layoutGroup.put(layoutID, textViewValue);
        textViewKey.setText(mapStringKeyToString(viewGroup.getContext(), key));
        // An empty or null value is shown as "-" instead of a blank cell.
        if (!TextUtils.isEmpty(value)) {
            textViewValue.setText(value);
        } else {
            textViewValue.setText("-");
        }
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup ldmValueGroup) {
        super.addUrisForRootWidget(ldmValueGroup);
        // Along with the parent's URIs, the main Mixit node and the setpoint source are requested
        // for this widget.
        ldmValueGroup.addChild(LdmUris.MIXIT_MAIN);

        List<LdmUri> list = new ArrayList<>();
        list.add(LdmUris.MIXIT_SETPOINT_SOURCE);

        addUriList(ldmValueGroup, list);
        list.clear();
    }
}
