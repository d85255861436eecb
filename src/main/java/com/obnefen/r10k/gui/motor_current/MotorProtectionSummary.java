/*
 * Builds a read-only summary of one pump's motor protection settings, with the pump chosen by the
 * delegate hint. showAsRootWidget creates a scroll view and a top section holding the title and
 * image. It then appends key/value rows read from the current measurements: nominal current and
 * trip class, pump current only when the pump trip curve measure is non-zero, the overheat
 * protection option, and cool-down time only when the moisture detection measure equals 1. The
 * overheat option value also chooses the pump picture. The image and title fields are shared with
 * a tap handler that opens the picture in a viewer.
 */
package com.obnefen.r10k.gui.motor_current;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.caps.gui.CapsPictureViewerWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.IOEnumValues;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

public class MotorProtectionSummary extends GuiWidget implements IOEnumValues {

    /**
     * The delegate is cast once here. Its hint "motor1" selects pump 1 throughout the class, and
     * any other value selects pump 2.
     */
    private MotorProtectionGuiContextDelegate gcd;
    private TextView tv;
    private ImageView image;
    /**
     * Holds the drawable id shown in image, so the tap handler can pass the same picture to the
     * viewer.
     */
    private int imgRes;

    public MotorProtectionSummary(GuiContext gc, String name, int id) {
        // The name argument is ignored; the widget is always named "Summary".
        super(gc, "Summary", id);

        gcd = (MotorProtectionGuiContextDelegate) gc.getDelegate();
    }


    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);

        Context c = rootLayout.getContext();
        gc.updateActionBar();

        //Common CAPS layout
        ViewGroup parentLayout = super.makeScrollView(rootLayout);

        //Set background
        parentLayout.setBackgroundResource(R.drawable.go_merge_white_elem_single);


        //Top section
        ViewGroup topLayout = inflateViewGroup(R.layout.motorcurrent_summary_top, parentLayout);

        //Load motor image
        image = (ImageView) topLayout.findViewById(R.id.r10k_image_1);
        // Neutral default picture. It remains, and the tap handler later shows it, whenever the
        // overheat option value is not 1, 3 or 7.
        image.setImageResource(R.drawable.lclcd_phase_neutral);
        imgRes = R.drawable.lclcd_phase_neutral;

        //Summary title
        tv = (TextView) topLayout.findViewById(R.id.motor_current_summary_title);

        //store color retrieval
        int section_separator_color = ContextCompat.getColor(c, R.color.go_merge_reports_grey_bg);
        //Check if Pump1 or Pump2 summary
        if (gcd.getHint().equals("motor1")) {
            tv.setText(mapStringKeyToResId(tv.getResources(), "wn.Motor_protection_pump_1"));
            //Nominal current
            LdmUri item = LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_NOMINAL;
            String name = mapStringKeyToString(c, "wn.Nominal_current");
            // Empty text when no measure exists for this URI.
            String value = getUnitValue(item);
            inflateCategory(parentLayout, name, value);

            //Trip IEC
            item = LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_TRIPCURVE;
            name = mapStringKeyToString(c, "wn.Trip_IEC_class");
            // The trip class is shown as the localized name of the option.
            value = getLdmOptionName(parentLayout.getContext(),item);
            inflateCategory(parentLayout, name, value);
            //Pump current


            if(isValidMeasurement(LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_TRIPCURVE_PUMP))
            {
                item = LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_PUMP_CURRENT;
                name = mapStringKeyToString(c, "wn.lclcd_trip_class_p_delay");
                value = getUnitValue(item);
                inflateCategory(parentLayout, name, value);
            }


            //overHeatProtection
            item = LdmUris.LCLCD_OVERHEAT_PROTECTION_MENU_PUMP1;
            name = mapStringKeyToString(c, "wn.overheatProtection");
            value = getLdmOptionName(parentLayout.getContext(), item);
            inflateCategory(parentLayout, name, value);
            //Sets the image
            updateSummaryImage(getLdmOptionValue(item));

            //Cool down time
            if(getOverHeatProtection(LdmUris.LCLCD_MOTOR_PROTECTION1_MOISTUREDETECTIONAVAILABLE.getUri()) == 1) {
                item = LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_COOL_DOWN;
                name = mapStringKeyToString(c, "wn.Cool_down_time");
                // For example, 90 seconds gives "2 min". A missing measure leaves the number empty
                // and the text reads " min".
                value = getCooldownTimeValue(item) + " " + "min";
                inflateCategory(parentLayout, name, value);
            }
        } else {
            // The pump 2 branch repeats the pump 1 rows with the PROTECTION2 and PUMP2 URIs in the
            // same order.
            tv.setText(mapStringKeyToResId(tv.getResources(), "wn.Motor_protection_pump_2"));

            LdmUri item = LdmUris.LCLCD_MOTOR_PROTECTION2_RECONFIG_NOMINAL;
            String name = mapStringKeyToString(c, "wn.Nominal_current");
            String value = getUnitValue(item);
            inflateCategory(parentLayout, name, value);

            //Trip IEC
            item = LdmUris.LCLCD_MOTOR_PROTECTION2_RECONFIG_TRIPCURVE;
            name = mapStringKeyToString(c, "wn.Trip_IEC_class");
            value = getLdmOptionName(parentLayout.getContext(),item);
            inflateCategory(parentLayout, name, value);
            //Pump current

            if(isValidMeasurement(LdmUris.LCLCD_MOTOR_PROTECTION2_RECONFIG_TRIPCURVE_PUMP))
            {
                item = LdmUris.LCLCD_MOTOR_PROTECTION2_RECONFIG_PUMP_CURRENT;
                name = mapStringKeyToString(c, "wn.lclcd_trip_class_p_delay");
                value = getUnitValue(item);
                inflateCategory(parentLayout, name, value);
            }

            //overHeatProtection
            item = LdmUris.LCLCD_OVERHEAT_PROTECTION_MENU_PUMP2;
            name = mapStringKeyToString(c, "wn.overheatProtection");
            value = getLdmOptionName(parentLayout.getContext(), item);
            inflateCategory(parentLayout, name, value);
            updateSummaryImage(getLdmOptionValue(item));


            if(getOverHeatProtection(LdmUris.LCLCD_MOTOR_PROTECTION2_MOISTUREDETECTIONAVAILABLE.getUri()) == 1) {
                //Cool down time
                item = LdmUris.LCLCD_MOTOR_PROTECTION2_RECONFIG_COOL_DOWN;
                name = mapStringKeyToString(c, "wn.Cool_down_time");
                value = getCooldownTimeValue(item) + " " + "min";
                inflateCategory(parentLayout, name, value);
            }

        }

        ChangeScrollDividerColor(parentLayout,section_separator_color);
    }

    /********* Checking if value of LdmUri is valid  ****/
    protected Boolean isValidMeasurement(LdmUri item) {
        // A missing measure, or a scaled value of exactly 0, counts as invalid. For example, 0.0
        // gives false and 0.5 gives true.
        Boolean isValid = false;
        LdmMeasure measure = this.gc.getCurrentMeasurements().getMeasure(item);
        if (measure != null) {

            if(measure.getScaledValue() != 0)
            {
                isValid = true;
            }
        }

        return isValid;
    }

    /***** Updates the summary image based on the overheat protection option value ****/
    private void updateSummaryImage(final int value) {

        // Option value 1 selects the disabled picture, 3 the temperature picture and 7 the
        // temperature-plus-moisture picture. Any other value, including -1 from a missing measure,
        // keeps the current image and imgRes.
        if (gcd.getHint().equals("motor1")) {

            if (value == 1) {
                image.setImageResource(R.drawable.lclcd_overheat_protection1_disabled);
                imgRes = R.drawable.lclcd_overheat_protection1_disabled;
            } else if (value == 3) {
                // Controllers that are neither LCLCD modular nor SP get the overheat_protection
                // drawables. All others get the motor_protection variants.
                if (!LdmUtils.isLCLCDModular(gc.getCurrentMeasurements()) && !LdmUtils.isSPController(gc.getCurrentMeasurements())) {
                    image.setImageResource(R.drawable.lclcd_overheat_protection1_temp);
                    imgRes = R.drawable.lclcd_overheat_protection1_temp;
                } else {

                    image.setImageResource(R.drawable.lclcd_motor_protection1_temperature);
                    imgRes = R.drawable.lclcd_motor_protection1_temperature;

                }
            } else if (value == 7) {
                if (!LdmUtils.isLCLCDModular(gc.getCurrentMeasurements()) && !LdmUtils.isSPController(gc.getCurrentMeasurements())) {
                    image.setImageResource(R.drawable.lclcd_overheat_protection1_temp_moist);
                    imgRes = R.drawable.lclcd_overheat_protection1_temp_moist;
                } else {
                    image.setImageResource(R.drawable.lclcd_motor_protection1_temperature_moisture);
                    imgRes = R.drawable.lclcd_motor_protection1_temperature_moisture;

                }
        }

        } else {

            if (value == 1) {
                image.setImageResource(R.drawable.lclcd_overheat_protection2_disabled);
                imgRes = R.drawable.lclcd_overheat_protection2_disabled;
            } else if (value == 3) {
                if (!LdmUtils.isLCLCDModular(gc.getCurrentMeasurements()) && !LdmUtils.isSPController(gc.getCurrentMeasurements())) {
                    image.setImageResource(R.drawable.lclcd_overheat_protection2_temp);
                    imgRes = R.drawable.lclcd_overheat_protection2_temp;
                } else {
                    image.setImageResource(R.drawable.lclcd_motor_protection2_temperature);
                    imgRes = R.drawable.lclcd_motor_protection2_temperature;
                }
            } else if (value == 7) {
                if (!LdmUtils.isLCLCDModular(gc.getCurrentMeasurements()) && !LdmUtils.isSPController(gc.getCurrentMeasurements())) {
                    image.setImageResource(R.drawable.lclcd_overheat_protection2_temp_moist);
                    imgRes = R.drawable.lclcd_overheat_protection2_temp_moist;
                } else {
                    image.setImageResource(R.drawable.lclcd_motor_protection2_temperature_moisture);
                    imgRes = R.drawable.lclcd_motor_protection2_temperature_moisture;
                }
            }
        }
        //Add onclick listener to image to pop up a view with the image is tapped
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gc.enterGuiWidget(new CapsPictureViewerWidget(gc, tv.getText().toString(), 1000, imgRes));
            }
        });

    }

    /**** Inflates a key/value row *******/
    private void inflateCategory(ViewGroup parentLayout, String name, String value) {
        //General layout
        ViewGroup touchLayout = inflateViewGroup(R.layout.general_horizontal_list, parentLayout);
        // The key and value views are looked up inside the newly inflated row, not in
        // parentLayout, so each row gets its own text.
        TextView tvkey = (TextView) touchLayout.findViewById(R.id.general_horizontal_list_key);
        TextView tvValue = (TextView) touchLayout.findViewById(R.id.general_horizontal_list_value);
        tvValue.setText(value);
        tvkey.setText(name);
    }

    /*** Returns a single Value in the form of a string with unit *****/
    private String getUnitValue(LdmUri item) {

        LdmMeasure measure = this.gc.getCurrentMeasurements().getMeasure(item);
        String data = "";
        if (measure != null) {
            // The display value and unit are joined with one space. For example, 12.5 and A give
            // "12.5 A".
            data = measure.getDisplayMeasurement().displayValue() + " " + measure.getDisplayMeasurement().displayUnit();
        }

        return data;
    }

    /*** Converts seconds to minutes, rounding up if the remainder is > 0 *****/
    private String getCooldownTimeValue(LdmUri item) {

        LdmMeasure measure = this.gc.getCurrentMeasurements().getMeasure(item);
        int cooldown = 0;
        String data = "";
        if (measure != null) {

            // The scaled value is truncated to whole seconds and then converted to minutes,
            // rounding up on any remainder. For example, 90 s gives 1 remainder 30, which becomes
            // 2; 120 s gives 2. A negative value such as -30 gives 0, because the remainder is not
            // positive.
            int seconds = (int) measure.getScaledValue();
            cooldown = seconds / 60;

            if (seconds % 60 > 0) {
                cooldown += 1;
            }
            data = cooldown + "";

        }

        return data;
    }

    /*** Returns a single Value in the form of a string  ******/
    private String getLdmOptionName(Context context, LdmUri item) {

        LdmMeasure measure = this.gc.getCurrentMeasurements().getMeasure(item);
        // The "-" placeholder is shown when the measure is missing.
        String value = "-";
        if (measure != null) {
            String option = measure.getLdmOptionValue().getName();
            // Option names are looked up as string keys with the "ov." prefix added.
            option = "ov." + option;
            value = mapStringKeyToString(context, option);
        }
        return value;

    }

    /*** gets the ID of a value  ****/
    private int getLdmOptionValue(LdmUri item) {
        // -1 for a missing measure. This matches none of the option values that updateSummaryImage
        // handles.
        int id = -1;
        LdmMeasure measure = this.gc.getCurrentMeasurements().getMeasure(item);
        if (measure != null) {
            id = measure.getLdmOptionValue().getValue();
        }
        return id;
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    /**** gets the moisture detection value ****/
    private int getOverHeatProtection(String liValue) {
        int value = -1;

        // Takes a raw URI string and wraps it in a new LdmUriImpl. It returns the scaled value
        // truncated to an int, or -1 when no measure exists.
        LdmUriImpl ldmUri = new LdmUriImpl(liValue);
        LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(ldmUri);
        if (measure != null) {
            value = (int) measure.getScaledValue();
        }
        return value;

    }


}
