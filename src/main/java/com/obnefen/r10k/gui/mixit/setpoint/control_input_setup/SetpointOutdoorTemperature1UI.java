/*
 * Shows the screen for choosing the outdoor sensor type. It has two radio rows, one per Options
 * constant, and an image and HTML description that follow the current choice. When the screen is
 * shown, the preselected row comes from the live LCLCD_ELECTRIC_CONFIG_2048 measurement and falls
 * back to the first row, and fixed analog-input settings are written into the delegate's URI map.
 * Each selection writes a matching electric-config code into that same map: 7 for the first row
 * and 1 for the second. SetpointOutdoorTemperature1Wrapper later reads that code to pick the next
 * step. inflateOptions must run before selectOption, because selectOption uses the image, details
 * and checkViews that inflateOptions fills.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class SetpointOutdoorTemperature1UI extends GuiWidget implements IOEnumValues {
    private NextDisability iNextDisable;
    /**
     * Radio buttons keyed by their row index from 0 upward; selectOption relies on these
     * contiguous keys to uncheck every row by counting up to the map size.
     */
    private Map<Integer, RadioButton> checkViews = new HashMap<>();
    private ImageView image;
    private String hint;
    private TextView details;
    /**
     * The first MixitGuiContextDelegate in the context's delegate list, or null if the list holds
     * none.
     */
    private MixitGuiContextDelegate gcd;

    /**
     * Scans the delegate list once and keeps the first MixitGuiContextDelegate it finds, so any
     * later delegate of the same type is ignored.
     */
    public SetpointOutdoorTemperature1UI(GuiContext gc, String name, int widgetId, NextDisability iNextDisable, String hint, int position) {
        super(gc, name, widgetId);

        this.iNextDisable = iNextDisable;
        for (GuiContextDelegate gcd : gc.getListDelegate()) {
            if (gcd instanceof MixitGuiContextDelegate) {
                this.gcd = (MixitGuiContextDelegate) gcd;
                break;
            }
        }
        this.hint = hint;
    }

    @Override
    public GuiWidget.App getAppKind() {
        return null;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        ViewGroup vgRoot = super.makeScrollView(rootLayout);
        // Sets the Next state to false first; selectOption, which always runs below, sets it back
        // to true once a row is checked.
        iNextDisable.setNextDisability(false);
        // A value of -1 means no measurement exists, and then the first row is selected, so a
        // config code is always written to the map when the screen is shown.
        int selectedPosition = getSlectedItemPosition();
        inflateOptions(vgRoot, selectedPosition);
        if (selectedPosition != -1) {
            selectOption(selectedPosition, checkViews.get(selectedPosition));
        } else {
            selectOption(0, checkViews.get(0));
        }
        TrackerUtils.getTrackerInstance().trackPage("outdoorTemperatureSensorShown");
        // In commissioning with application area type 2, the cooling control mode is also written:
        // 2 when getTPMode() returns 3, otherwise 8.
        if (Utils.getInstance().getApplicationAreaTypeValue(gcd, gc) == 2 && name.equals("commissioning")) {
            if (Utils.getInstance().getTPMode() == 3) {
                setClass10Value(LdmUris.MIXIT_COOLING_CONTROL_MODE, 2f, false, null);
            } else {
                setClass10Value(LdmUris.MIXIT_COOLING_CONTROL_MODE, 8f, false, null);
            }
        }
    }

    /**
     * Inflates the header image and description, seeds the analog-input defaults, then adds one
     * radio row per Options constant. dtoValue only picks the initial image and text, and -1 is
     * treated as 0.
     */
    private void inflateOptions(ViewGroup rootlayout, int dtoValue) {
        ViewGroup viewGroup1 = inflateViewGroup(R.layout.mixit_initialsetup_widget, rootlayout);
        image = viewGroup1.findViewById(R.id.r10k_image_1);
        image.setImageResource(R.drawable.mixit_outdoor_pt);
        details = viewGroup1.findViewById(R.id.tvr10kinitial);
        details.setTextSize(16f);
        // Runs on every inflate, so these fixed values overwrite whatever the delegate map held
        // for the same URIs.
        addDataForOutDoorAnalogInput();
        if (dtoValue == -1) {
            dtoValue = 0;
        }
        if (dtoValue == 0) {
            image.setImageResource(R.drawable.mixit_outdoor_pt);
            String mixit_details = "<b>" + details.getResources().getString(R.string.outdoor_sensor1_details2) + "</b> MIXIT";
            setHTML(details, details.getResources().getString(R.string.outdoor_sensor1_details1) + " " + mixit_details);
        } else if (dtoValue == 1) {
            image.setImageResource(R.drawable.mixit_outdoor_sen);
            String mixit_details = "<b>" + details.getResources().getString(R.string.outdoor_sensor2_details2) + "</b> MIXITs";
            setHTML(details, details.getResources().getString(R.string.outdoor_sensor2_details1) + " " + mixit_details);
        }
        // The row index i equals the Options ordinal, so position 0 is pt1000 and position 1 is
        // o0_10v_sensor; getSlectedPositionItem turns these positions into config codes.
        for (int i = 0; i < Options.values().length; i++) {
            ViewGroup viewGroup = inflateViewGroup(R.layout.cio_widget, rootlayout);
            TextView title = viewGroup.findViewById(R.id.measure_title);
            RadioButton checkBox = viewGroup.findViewById(R.id.measure_radio);
            String value = Options.values()[i].name();
            title.setText(mapOptionValueToString(viewGroup.getContext(), value));
            final int titleClickedPosition = i;
            // The title and the radio share the same handler, so tapping either one selects the
            // row; i is copied into a final local so the lambdas can capture it.
            title.setOnClickListener(v -> selectOption(titleClickedPosition, checkBox));
            checkBox.setOnClickListener(v -> selectOption(titleClickedPosition, checkBox));
            checkViews.put(i, checkBox);
        }
    }

    /**
     * Stores fixed values for the outdoor temperature analog input under their URIs: sensor id 0,
     * source 0, input enabled 1, and the unit and measurement-type codes as given.
     */
    private void addDataForOutDoorAnalogInput() {
        gcd.getUriKeyValue().put(LdmUris.MIXIT_OUTDOOR_TEMPATURE_TEMP_ID.getUri(), 0f);
        gcd.getUriKeyValue().put(LdmUris.MIXIT_OUTDOOR_TEMPATURE_TEMP_SOURCE.getUri(), 0.0f);
        gcd.getUriKeyValue().put(LdmUris.MIXIT_IOTerminalAnalogInputConfiguration_Enabled.getUri(), 1.0f);
        gcd.getUriKeyValue().put(LdmUris.LCLCD_PRESENTATION_UNIT_2048.getUri(), 32776f);
        gcd.getUriKeyValue().put(LdmUris.LCLCD_BASE_UNIT_2048.getUri(), 32776f);
        gcd.getUriKeyValue().put(LdmUris.MIXIT_IOTerminalAnalogInputConfiguration_Measurement_Type.getUri(), 1541f);
    }

    /**
     * Makes row i the only checked one, stores its config code and refreshes the image and text.
     * For example, tapping the second row unchecks both rows, checks index 1, stores 1f under
     * LCLCD_ELECTRIC_CONFIG_2048 and shows the second sensor image. For any index other than 0 or
     * 1, the stored code is -1 and the image and text stay as they were.
     */
    private void selectOption(int i, RadioButton rb) {
        for (int j = 0; j < checkViews.size(); j++) {
            RadioButton radioButton = checkViews.get(j);
            if (radioButton != null) {
                radioButton.setChecked(false);
            }
        }
        if (rb != null) {
            rb.setChecked(true);
            checkViews.put(i, rb);
        }
        iNextDisable.setNextDisability(true);
        gcd.getUriKeyValue().put(LdmUris.LCLCD_ELECTRIC_CONFIG_2048.getUri(), (float) getSlectedPositionItem(i));
        if (i == 0) {
            image.setImageResource(R.drawable.mixit_outdoor_pt);
            String mixit_details = "<b>" + details.getResources().getString(R.string.outdoor_sensor1_details2) + "</b> MIXIT";
            setHTML(details, details.getResources().getString(R.string.outdoor_sensor1_details1) + " " + mixit_details);
        } else if (i == 1) {
            image.setImageResource(R.drawable.mixit_outdoor_sen);
            String mixit_details = "<b>" + details.getResources().getString(R.string.outdoor_sensor2_details2) + "</b> MIXITs";
            setHTML(details, details.getResources().getString(R.string.outdoor_sensor2_details1) + " " + mixit_details);
        }
    }

    /**
     * Maps the live electric-config measurement to a row: a scaled value of 1 gives row 1, any
     * other value gives row 0, and a missing measurement gives -1. For example, a scaled value of
     * 7.0 casts to 7 and returns 0.
     */
    private int getSlectedItemPosition() {
        LdmMeasure data = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_ELECTRIC_CONFIG_2048);
        if (data != null) {
            switch ((int) data.getScaledValue()) {
                case 1:
                    return 1;
                default:
                    return 0;
            }
        }
        return -1;
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        getTopTitle(gc.getContext());
    }

    @Override
    public String getTopTitle(Context context) {
        // The hint "configtemp", compared case-insensitively, selects the configure-sensor title;
        // a null or any other hint gives the outdoor sensor title.
        if (hint != null && hint.equalsIgnoreCase("configtemp")) {
            return context.getString(R.string.configure_temperature_sensor);
        } else {
            return context.getString(R.string.ov_outdoor_temp_sensor);
        }
    }

    /**
     * Turns a row position into the code stored in the map: 0 gives 7, 1 gives 1, and anything
     * else gives -1. SetpointOutdoorTemperature1Wrapper.getNextStep branches on these same values,
     * 7 and 1.
     */
    private int getSlectedPositionItem(int position) {
        switch (position) {
            case 0:
                return 0x07;
            case 1:
                return 0x01;
            default:
                return -1;
        }
    }

    /**
     * Declaration order sets the order and number of rows built by inflateOptions; each constant's
     * name becomes its label through mapOptionValueToString.
     */
    private enum Options {
        pt1000, o0_10v_sensor
    }
}
