/*
 * Builds the first analog-input setup screen: one radio row per signal type (0–10 V, 0–20 mA, 4–20
 * mA), preselected from the device's stored electric configuration. Choosing a row unchecks the
 * others and writes the matching configuration code into the shared MixitGuiContextDelegate URI
 * map, where the next step reads it to label its range. Showing the screen also writes fixed
 * analog-input values into that map. In the commissioning flow with application area type 2, it
 * also writes a cooling control mode. The enum order, the two switch maps and the checkViews keys
 * all use the same row index, so they must change together.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.IOEnumValues;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;

import java.util.HashMap;
import java.util.Map;

public class SetpointAnalogInput1UI extends GuiWidget implements IOEnumValues {

    /**
     * Callback for the wizard's Next button; it gets false when the screen is shown and true once
     * a row is selected.
     */
    private NextDisability INextDisable;
    /**
     * First MixitGuiContextDelegate found in the context's delegate list; it stays null if the
     * list has none, and every map write here goes through it.
     */
    public  MixitGuiContextDelegate gcd;

    /**
     * Declaration order is the row index: o0_10v is 0, o0_20ma is 1 and o4_20ma is 2, matching
     * getSlectedItemPosition and getSlectedPositionItem.
     */
    private enum Options {o0_10v, o0_20ma, o4_20ma}

    /**
     * Maps row index to its radio button and is filled by inflateOptions; selectOption unchecks by
     * walking keys 0 to size-1, so the keys must stay contiguous from 0.
     */
    private Map<Integer, RadioButton> checkViews = new HashMap<>();

    public SetpointAnalogInput1UI(GuiContext gc, String name, int id, NextDisability INextDisability) {
        super(gc, name, id);
        INextDisable = INextDisability;


        for (GuiContextDelegate delegate : gc.getListDelegate()) {
            if (delegate instanceof MixitGuiContextDelegate) {
                gcd = (MixitGuiContextDelegate) delegate;
                break;
            }
        }

    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {

        super.showAsRootWidget(rootLayout);

        Context context = rootLayout.getContext();

        ViewGroup scrollView = super.makeScrollView(rootLayout);

        INextDisable.setNextDisability(false);

        ViewGroup.MarginLayoutParams lParams = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
        lParams.setMargins(0, 40, 0, 0);


        for (int i = 0; i < Options.values().length; i++) {

            // The lower-cased enum name, such as "o0_10v", is the key that mapOptionValueToString
            // turns into the row title.
            String option = Options.values()[i].name().toLowerCase();
            inflateOptions(scrollView, context, option, i);

        }

        // Preselection runs after all rows are inflated, because it looks the button up in
        // checkViews.
        int selectedItemPosition = getSlectedItemPosition();
        if (selectedItemPosition != -1) {
            selectOption(selectedItemPosition, checkViews.get(selectedItemPosition));
        }

        // Written on every show, before any choice, so later steps see these values even if the
        // user keeps the preselected row.
        addDataForAnalogInput();
        TrackerUtils.getTrackerInstance().trackPage("chooseSignalTypeShown");
        // Stores mode 2f when TP mode is 3 and 8f otherwise, only for the commissioning flow with
        // application area type 2.
        if (Utils.getInstance().getApplicationAreaTypeValue(gcd, gc) == 2) {
            if (name.equals("commissioning")) {
                if (Utils.getInstance().getTPMode() == 3) {
                    setClass10Value(LdmUris.MIXIT_COOLING_CONTROL_MODE, 2f, false, null);
                } else {
                    setClass10Value(LdmUris.MIXIT_COOLING_CONTROL_MODE, 8f, false, null);
                }

            }
        }

    }

    private void addDataForAnalogInput(){
        gcd.getUriKeyValue().put(LdmUris.MIXIT_IOTerminalAnalogInputConfiguration_Enabled.getUri(),1f);
        gcd.getUriKeyValue().put(LdmUris.LCLCD_PRESENTATION_UNIT_2048.getUri(),32776f);
        gcd.getUriKeyValue().put(LdmUris.LCLCD_BASE_UNIT_2048.getUri(),32776f);
        gcd.getUriKeyValue().put(LdmUris.MIXIT_IOTerminalAnalogInputConfiguration_Measurement_Type.getUri(),6f);
    }

    private void inflateOptions(ViewGroup parent, Context context, String optionString, final int currentPosition) {

        //inflate layout
        final ViewGroup mainLayout = (ViewGroup) inflateViewGroup(R.layout.cio_widget, parent);

        //find views inside layout
        TextView titleView = mainLayout.findViewById(R.id.measure_title);
        final RadioButton rb = mainLayout.findViewById(R.id.measure_radio);

        //populate views with data
        titleView.setText(mapOptionValueToString(context, optionString));


        // Both the row and its radio button route to selectOption with this row's index.
        checkViews.put(currentPosition, rb);//populate map to unset this view

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(currentPosition, rb);
            }
        });
        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(currentPosition, rb);
            }
        });
    }

    /**
     * Example: tapping the third row unchecks all three buttons, checks its own and stores 5f
     * under LCLCD_ELECTRIC_CONFIG_2048.
     */
    public void selectOption(int currentPosition, RadioButton rb) {
        for (int i = 0; i < checkViews.size(); i++) {
            checkViews.get(i).setChecked(false);
        }

        INextDisable.setNextDisability(true);
        rb.setChecked(true);//set this option as selected.
        checkViews.put(currentPosition, rb);

        gcd.getUriKeyValue().put(LdmUris.LCLCD_ELECTRIC_CONFIG_2048.getUri(), (float) getSlectedPositionItem(currentPosition));

    }

    /**
     * Maps the stored configuration code to a row: 1 to 0, 4 to 1 and 5 to 2; an unknown code or a
     * missing measure gives row 0.
     */
    private int getSlectedItemPosition() {

        LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_ELECTRIC_CONFIG_2048);
        if (measure != null) {
            int measureSelectedPosition = ((int) measure.getScaledValue());

            switch (measureSelectedPosition) {
                case 1:
                    return 0;

                case 4:
                    return 1;
                case 5:
                    return 2;
                default:
                    return 0;
            }
        }
        return 0;
    }


    @Override
    public String getTopTitle(Context context) {
        return context.getString(R.string.ov_setpoint_from_analog_input);
    }


    @Override
    public App getAppKind() {
        return null;
    }

    /**
     * Inverse of getSlectedItemPosition: rows 0, 1 and 2 become codes 1, 4 and 5, and any other
     * index gives -1.
     */
    private int getSlectedPositionItem(int currentPosition) {
        switch (currentPosition) {
            case 0:
                return 1;
            case 1:
                return 4;

            case 2:
                return 5;
            default:
                return -1;
        }

    }
}
