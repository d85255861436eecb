/*
 * Shows the MIXIT application, valve, circuit and AB-port orientation settings as four key/value
 * rows and reports the same values to analytics. When built from the assist flow, the values come
 * from the first MixitGuiContextDelegate's URI map and a matching image is shown. Otherwise they
 * come from the device's current measurements, a reconfigure button opens the assist widget, and
 * later value notifications refresh the rows. Each row's value view is kept in layoutGroup under
 * its position, which is how valueNotificationAsRootWidget finds rows 0 to 2 again. Numeric option
 * values act as indexes into the ordinal order of several enum arrays.
 */
package com.obnefen.r10k.gui.mixit;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kButton;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.io.CIOClass;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.ApplicationAreaSelection;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AssistSetPointWidget;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.util.ApplicationAdobeTrackerSelection;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ApplicationSummeyWidget extends GuiWidget {

    /**
     * Static, so the flag is shared by all instances. It is set true after each refresh of the
     * device-based summary, and nothing in this class resets it.
     */
    public static boolean isReturning = false;
    private Context mContext;
    /**
     * Index 0 is the application type and index 1 the hydraulic configuration; the methods below
     * address them by these positions.
     */
    private LdmUri[] URIS = {LdmUris.MIXIT_APPLICATION_TYPE, LdmUris.MIXIT_HYDRAULIC_CONFIG};
    /**
     * Maps row positions 0 to 3 to that row's value TextView. inflateIOCategory fills it and value
     * notifications read it.
     */
    private HashMap<Integer, TextView> layoutGroup = new HashMap<>();
    /**
     * Assigned only in initializedAssisView; in the device path it stays null when passed to
     * Utils.
     */
    protected MixitGuiContextDelegate gcd = null;
    private boolean ISFromAssists;
    /**
     * The LinkedHashMap keeps keys in insertion order (application, valveType, circuitType,
     * abFlowDirection), and each build overwrites the same keys.
     */
    public HashMap<String, String> contextData = new LinkedHashMap<>();

    public ApplicationSummeyWidget(GuiContext gc, String widgetName, int symbolImageResource, boolean fromAssists) {
        super(gc,widgetName,symbolImageResource);
        this.ISFromAssists = fromAssists;
    }


    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);

        ViewGroup ioLayout = inflateViewGroup(R.layout.app_summery_widget, rootLayout);
        mContext = ioLayout.getContext();

        // The flag is fixed at construction. It decides both the data source and whether value
        // notifications refresh the rows.
        if(ISFromAssists) {
            initializedAssisView(ioLayout);
        } else {
            initializedView(ioLayout);
        }
    }

    private void initializedView(ViewGroup ioLayout){
        R10kButton rbtn = (R10kButton) ioLayout.findViewById(R.id.reconfigure);
        rbtn.setVisibility(View.VISIBLE);

        ImageView selectedImage = (ImageView) ioLayout.findViewById(R.id.selected_image);
        selectedImage.setVisibility(View.GONE);

        ViewGroup scrollView = makeScrollView((ViewGroup) ioLayout.findViewById(R.id.summary_body_layout));

        TrackerUtils.getTrackerInstance().trackPage("applicatiomSummeryShown");
        CIOClass.ValveType[] appLicationText = CIOClass.ValveType.values();
        CIOClass.CircuitType[] circuitText = CIOClass.CircuitType.values();

        // No assist delegate here (gcd stays null): the values are the device's. intValue
        // truncates, e.g. 2.0 gives 2, and the result is used as an index into enum values() arrays.
        int applicationTypeValue = Utils.getInstance().getApplicationTypeValue(gcd, gc);

        // This one option value indexes the valve, circuit and tracker arrays alike; for example,
        // 2 selects element 2 of ValveType, CircuitType and the matching tracker enums.
        int hydraulicConfig = gc.getCurrentMeasurements().getMeasure(URIS[1]).getLdmOptionValue().getValue();

        // The scaled value is cast to int to index AbFlowDirection, so 1.0 becomes 1.
        int abPortOrientationValueConfig = (int) gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG).getScaledValue();

        ApplicationAdobeTrackerSelection.AbFlowDirection[] abFlowValueOption = ApplicationAdobeTrackerSelection.AbFlowDirection.values();
        ApplicationAdobeTrackerSelection.ApplicationType[] applicationTypeValueOption = ApplicationAdobeTrackerSelection.ApplicationType.values();
        ApplicationAdobeTrackerSelection.CircuitType[] circuitTypeOption = ApplicationAdobeTrackerSelection.CircuitType.values();
        ApplicationAdobeTrackerSelection.ValveType[] valveTypeOption = ApplicationAdobeTrackerSelection.ValveType.values();
        ApplicationAdobeTrackerSelection.ApplicationAreaType[] applicationAreaType = ApplicationAdobeTrackerSelection.ApplicationAreaType.values();

        LdmValues currentMeasurements = gc.getCurrentMeasurements();
        LdmMeasure measureApp = gc.getCurrentMeasurements().getMeasure(URIS[0]);
        // An application area value of 0 means the application type itself is shown. Any other
        // value indexes ApplicationAreaSelection, and that entry's name is shown instead.
        if (Utils.getInstance().getApplicationAreaTypeValue(gcd, gc) == 0) {
            inflateIOCategory(0, scrollView, "wn.Application", mapOptionValueToString(scrollView.getContext(), measureApp.getLdmOptionValue()));
        } else {
            inflateIOCategory(0, scrollView, "wn.Application", mapOptionValueToString(scrollView.getContext(), ApplicationAreaSelection.values()[Utils.getInstance().getApplicationAreaTypeValue(gcd, gc)].name()));
        }
        LdmMeasure measureV = gc.getCurrentMeasurements().getMeasure(URIS[1]);
        // The valve and circuit rows both come from the same hydraulic configuration value, read
        // through different enum arrays.
        inflateIOCategory(1, scrollView, "wn.Valve", mapOptionValueToString(scrollView.getContext(), appLicationText[measureV.getLdmOptionValue().getValue()].name()));
        inflateIOCategory(2, scrollView, "wn.Circuit", mapOptionValueToString(scrollView.getContext(), circuitText[measureV.getLdmOptionValue().getValue()].name()));
        // The orientation row shows the measure's mapped string value, whereas tracking uses its
        // numeric value.
        inflateIOCategory(3, scrollView, "wn.Valveorientation", mapOptionValueToString(scrollView.getContext(), currentMeasurements.getMeasure(LdmUris.MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG).getStringValue()));

        //Adding Tracker
        if (Utils.getInstance().getApplicationAreaTypeValue(gcd, gc) == 0) {
            // Tracking mirrors the row-0 choice but takes names from the tracker enums, so the
            // tracked text can differ from the displayed text.
            contextData.put("application", applicationTypeValueOption[applicationTypeValue].name());
        } else {
            contextData.put("application", applicationAreaType[Utils.getInstance().getApplicationAreaTypeValue(gcd, gc)].name());
        }
        contextData.put("valveType", Utils.toCamelCase(valveTypeOption[hydraulicConfig].name()));
        contextData.put("circuitType", Utils.toCamelCase(circuitTypeOption[hydraulicConfig].name()));
        contextData.put("abFlowDirection", abFlowValueOption[abPortOrientationValueConfig].name());
        // Tracking is sent once per build of the view, after all four keys are set.
        Utils.addTracking("applicatiomSummery", contextData);

        ChangeScrollDividerColor(scrollView, ContextCompat.getColor(scrollView.getContext(), R.color.go_merge_reports_grey_bg));
       rbtn.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Opens the assist flow; the numeric argument is passed as the symbol image
               // resource.
               gc.enterGuiWidget(new AssistSetPointWidget(gc, "Application and hydraulics", 210000000, "apphydraluics"));
           }
       });
    }

    private void initializedAssisView(ViewGroup ioLayout) {
        // The first MixitGuiContextDelegate registered is used. Without one, nothing is added to
        // the layout and no tracking is sent.
        for (GuiContextDelegate delegate: gc.getListDelegate()) {
            if (delegate instanceof MixitGuiContextDelegate) {
                gcd = (MixitGuiContextDelegate) delegate;
                break;
            }
        }

        if(gcd != null) {
            int applicationTypeValue = Utils.getInstance().getApplicationTypeValue(gcd,gc);
            // Both URIs must be present in the delegate's map as Float values; intValue drops the
            // fraction, so 2.0f gives 2.
            int hydraulicConfig = ((Float) gcd.getUriKeyValue().get(LdmUris.MIXIT_HYDRAULIC_CONFIG.getUri())).intValue();
            int abOrientation = ((Float) gcd.getUriKeyValue().get(LdmUris.MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG.getUri())).intValue();
                ((R10kButton) ioLayout.findViewById(R.id.reconfigure)).setVisibility(View.GONE);
            ((ImageView) ioLayout.findViewById(R.id.selected_image)).setImageDrawable(MixitPIImageSettingWidget.selectedPIImages(mContext,applicationTypeValue,hydraulicConfig, Utils.getValveVariantType(gc),gc,gcd));

            // The hidden reconfigure button, and the image chosen above from application type,
            // hydraulic configuration and valve variant, set this view apart from the device view.
            ViewGroup scrollView = makeScrollView((ViewGroup) ioLayout.findViewById(R.id.summary_body_layout));

            CIOClass.ApplicationType[] appLicationTypeText = CIOClass.ApplicationType.values();
            CIOClass.ValveType[] appLicationText = CIOClass.ValveType.values();
            CIOClass.CircuitType[] circuitText = CIOClass.CircuitType.values();
            CIOClass.AnalogInputScreen7[] heatingType = CIOClass.AnalogInputScreen7.values();
            ApplicationAdobeTrackerSelection.AbFlowDirection[] abFlowValueOption = ApplicationAdobeTrackerSelection.AbFlowDirection.values();
            ApplicationAdobeTrackerSelection.ApplicationType[] applicationTypeValueOption = ApplicationAdobeTrackerSelection.ApplicationType.values();
            ApplicationAdobeTrackerSelection.CircuitType[] circuitTypeOption = ApplicationAdobeTrackerSelection.CircuitType.values();
            ApplicationAdobeTrackerSelection.ValveType[] valveTypeOption = ApplicationAdobeTrackerSelection.ValveType.values();
            if (Utils.getInstance().getApplicationAreaTypeValue(gcd, gc) == 0) {
                // In the assist path the application type name is lowercased before mapping, the
                // same form notifications use when refreshing row 0.
                inflateIOCategory(0, scrollView, "wn.Application", mapOptionValueToString(scrollView.getContext(), appLicationTypeText[applicationTypeValue].name().toLowerCase()));
            } else {
                inflateIOCategory(0, scrollView, "wn.Application", mapOptionValueToString(scrollView.getContext(), ApplicationAreaSelection.values()[Utils.getInstance().getApplicationAreaTypeValue(gcd, gc)].name()));
            }
            inflateIOCategory(1, scrollView, "wn.Valve", mapOptionValueToString(scrollView.getContext(), appLicationText[hydraulicConfig].name()));
            inflateIOCategory(2, scrollView, "wn.Circuit", mapOptionValueToString(scrollView.getContext(), circuitText[hydraulicConfig].name()));
            // Row 3 text comes from Utils.getAbOrientationValue with the AnalogInputScreen7
            // values, not from a mapped enum name.
            inflateIOCategory(3, scrollView, "wn.Valveorientation", Utils.getInstance().getAbOrientationValue(abOrientation,heatingType,scrollView.getContext()));
            ChangeScrollDividerColor(scrollView, ContextCompat.getColor(scrollView.getContext(), R.color.go_merge_reports_grey_bg));

            //Adding Context data
            if (Utils.getInstance().getApplicationAreaTypeValue(gcd, gc) == 0) {
                contextData.put("application", applicationTypeValueOption[applicationTypeValue].name());
            } else {
                contextData.put("application", ApplicationAreaSelection.values()[Utils.getInstance().getApplicationAreaTypeValue(gcd, gc)].name());
            }
            contextData.put("valveType", Utils.toCamelCase(valveTypeOption[hydraulicConfig].name()));
            contextData.put("circuitType", Utils.toCamelCase(circuitTypeOption[hydraulicConfig].name()));
            contextData.put("abFlowDirection", abFlowValueOption[abOrientation].name());
            Utils.addTracking("applicatiomSummery", contextData);
        }
    }

    /**
     * Inflates one key/value row into the scroll view. The title is a string key resolved through
     * mapStringKeyToString, and a null or empty detail shows "-".
     */
    private void inflateIOCategory(int position,ViewGroup scrollView, String title, String details) {
        ViewGroup ioLayout = inflateViewGroup(R.layout.general_horizontal_list, scrollView);
        TextView textView_Key = (TextView) ioLayout.findViewById(R.id.general_horizontal_list_key);
        TextView textView_value = (TextView) ioLayout.findViewById(R.id.general_horizontal_list_value);
        // Registering by position lets later refreshes find this value view; inflating the same
        // position again replaces the earlier entry.
        layoutGroup.put(position, textView_value);
        textView_Key.setText(mapStringKeyToString(scrollView.getContext(),title));

        if (!TextUtils.isEmpty(details)) {
            textView_value.setText(details);
        } else {
            textView_value.setText("-");
        }
    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind rk) {
        super.valueNotificationAsRootWidget(measurements, rk);
        // Only the device-based summary refreshes; the assist summary keeps the values it was
        // built with.
        if(!ISFromAssists) {
            CIOClass.ApplicationType[] appLicationTypeText = CIOClass.ApplicationType.values();
            CIOClass.CircuitType[] circuitText = CIOClass.CircuitType.values();
            CIOClass.ValveType[] appLicationText = CIOClass.ValveType.values();

            // Row 0 is refreshed only when no application area is set, so an area name stays in
            // place. Row 3, the orientation, is not refreshed here.
            if (Utils.getInstance().getApplicationAreaTypeValue(gcd, gc) == 0) {
                TextView appTypeTextView = layoutGroup.get(0);
                int appTypeVal1 = gc.getCurrentMeasurements().getMeasure(URIS[0]).getLdmOptionValue().getValue();
                updateValueView(appTypeTextView, mapOptionValueToString(appTypeTextView.getContext(), appLicationTypeText[appTypeVal1].name().toLowerCase()));
            }

            TextView valveTextView = layoutGroup.get(1);
            int valveTextVal = gc.getCurrentMeasurements().getMeasure(URIS[1]).getLdmOptionValue().getValue();
            updateValueView(valveTextView, mapOptionValueToString(valveTextView.getContext(), appLicationText[valveTextVal].name()));

            TextView circuitTextView = layoutGroup.get(2);
            int circuitTextVal = gc.getCurrentMeasurements().getMeasure(URIS[1]).getLdmOptionValue().getValue();
            updateValueView(circuitTextView, mapOptionValueToString(circuitTextView.getContext(), circuitText[circuitTextVal].name()));
            isReturning = true;
        }
    }

    /**
     * Uses the same fallback as inflateIOCategory: null or empty text becomes "-".
     */
    private void updateValueView(TextView appTypeTextView, String appTypeVal) {
        if (!TextUtils.isEmpty(appTypeVal)) {
            appTypeTextView.setText(appTypeVal);
        } else {
            appTypeTextView.setText("-");
        }
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup vg) {
        super.addUrisForRootWidget(vg);

        // Eight URIs are registered for the value group. Of these, this class reads application
        // type, hydraulic configuration and AB-port orientation directly from the measurements.
        List<LdmUri> uris = new ArrayList<>();
        uris.add(LdmUris.MIXIT_APPLICATION_TYPE);
        uris.add(LdmUris.MIXIT_HYDRAULIC_CONFIG);
        uris.add(LdmUris.MIXIT_HYDRAULIC_CONFIG2);
        uris.add(LdmUris.MIXIT_IF_COOLING_COIL);
        uris.add(LdmUris.MIXIT_IF_FLOOR_HEATING);
        uris.add(LdmUris.MIXIT_IF_RADIATOR_HEATING);
        uris.add(LdmUris.MIXIT_IF_HEATING_COIL);
        uris.add(LdmUris.MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG);

        addUriList(vg, uris);
        uris.clear();
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }
}
