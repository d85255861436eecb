/*
 * Lets the user pick one of six control modes and pushes the choice into the setup delegate as
 * both a text and a numeric value. showAsRootWidget hides the intro block and label, builds one
 * icon row per Labels constant, then preselects the row that matches the device's current
 * XCONNECT_CONTROLMODE measurement. getSelectedControlModePosition turns the measured value into a
 * row position and seeds the delegate. selectOption then overwrites the mode text and value for
 * that row, and later taps go through selectOption again. The delegate must be present, since both
 * paths call gcd without a null check.
 */
package com.obnefen.r10k.gui.initialsetup.xconnect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;

import java.util.HashMap;
import java.util.Map;

public class InitialSetupScreen4Xconnect extends GuiWidget {
    InitialSetupGuiContextDelegateXconnect gcd;
    /**
     * Radio buttons keyed by row position 0 to 5; the clearing loop in selectOption walks keys 0
     * up to size minus 1.
     */
    private final Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();
    /**
     * Written as the control-mode text when the measured mode is 13, 14 or 15; selectOption
     * replaces it right afterwards.
     */
    private static final String EMPTY_TEXT = "empty";
    private Context ctx;
    // value for get and set controlmode
    private int selectedControlModeValue;


    public InitialSetupScreen4Xconnect(GuiContext gc, String name, int id) {
        super(gc, name, id);
        for (GuiContextDelegate m : gc.getListDelegate()) {
            if (m instanceof InitialSetupGuiContextDelegateXconnect) {
                gcd = (InitialSetupGuiContextDelegateXconnect) m;
                break;
            }
        }
    }


    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootWidget) {
        super.showAsRootWidget(rootWidget);
        // Stored for inflateCategory and selectOption; it must be set before the rows are built.
        this.ctx = rootWidget.getContext();
        ViewGroup v = inflateViewGroup(R.layout.xconnect_initialsetup_widget, makeScrollView(rootWidget));
        LinearLayout initialSetupLayout = (LinearLayout) v.findViewById(R.id.initial_setup_layout);
        initialSetupLayout.setVisibility(View.GONE);

        TextView small = (TextView) v.findViewById(R.id.tvr10kinitial);
        small.setVisibility(TextView.GONE);
        ViewGroup buttonLayout = (ViewGroup) v.findViewById(R.id.initial_radio_layout);
        Labels[] labels = Labels.values();
        // Parallel to Labels: images[i] is the icon for labels[i], so both must keep the same
        // length and order.
        int[] images = {R.drawable.ic_initial_setup_radiator, R.drawable.ic_initial_setup_underfloor,
                R.drawable.ic_initial_setup_radiator_underfloor, R.drawable.ic_initial_setup_constant_pressure,
                R.drawable.ic_initial_setup_proportional_pressure, R.drawable.ic_initial_setup_constant_curve};

        for (int i = 0; i < labels.length; i++) {

            String label = labels[i].name();
            inflateCategory(buttonLayout, ctx, label, images[i], i);
        }

        // Trace: a measured 14 gives position 1. The delegate first gets "empty", value 14 and set
        // point 0.0, then selectOption sets "Underfloor mode" and 14 again, leaving the set point
        // at 0.0. With no measurement, or a value without a case, the position is 0.
        int selectedControlModePos = getSelectedControlModePosition();
        if (selectedControlModePos != -1) {
            selectOption(selectedControlModePos, checkViews.get(selectedControlModePos));
        } else {
            selectOption(0, checkViews.get(0));
        }
    }


    private void inflateCategory(ViewGroup rootLayout, Context ctx, final String category, final int imageSrc, final int position) {
        ViewGroup v = inflateViewGroup(R.layout.initial_setup_control_mode_widget, rootLayout);
        ImageView controlModeIcon = (ImageView) v.findViewById(R.id.ic_control);
        final TextView title = (TextView) v.findViewById(R.id.measure_title);
        final RadioButton rb = (RadioButton) v.findViewById(R.id.measure_radio);

        // The title key is "ov." plus the enum name, for example "ov.ConstantPressure".
        title.setText(mapStringKeyToString(ctx, "ov." + category));

        checkViews.put(position, rb);
        controlModeIcon.setImageResource(imageSrc);

        // Both the row and the radio select, so any tap on the row counts.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(position, rb);
            }
        });
        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(position, rb);
            }
        });
    }

    private void selectOption(int position, RadioButton rb) {
        for (int i = 0; i < checkViews.size(); i++) {
            checkViews.get(i).setChecked(false);
        }
        // Position to value: 0 gives 13, 1 gives 14, 2 gives 15, 3 gives 0, 4 gives 1 and 5 gives
        // 2, the inverse of the mapping in getSelectedControlModePosition.
        switch (position) {
            case 0:
                selectedControlModeValue = 13;
                gcd.setControlMode("Radiator mode");
                gcd.setControlModeValue(selectedControlModeValue);

                break;
            case 1:
                selectedControlModeValue = 14;
                gcd.setControlMode("Underfloor mode");
                gcd.setControlModeValue(selectedControlModeValue);
                break;
            case 2:
                selectedControlModeValue = 15;
                gcd.setControlMode("Radiator + Underfloor mode");
                gcd.setControlModeValue(selectedControlModeValue);
                break;
            case 3:
                selectedControlModeValue = 0;
                gcd.setControlMode("Constant pressure");
                gcd.setControlModeValue(selectedControlModeValue);
                break;
            case 4:
                selectedControlModeValue = 1;
                gcd.setControlMode("Proportional pressure");
                gcd.setControlModeValue(selectedControlModeValue);
                break;
            case 5:
                selectedControlModeValue = 2;
                gcd.setControlMode("Constant curve");
                gcd.setControlModeValue(selectedControlModeValue);
                break;
        }
        rb.setChecked(true);
        checkViews.put(position, rb);
    }


    /**
     * Casts the measured scaled value to int, so 2.7 becomes 2, which means Constant curve at
     * position 5, and returns the matching row. Measured modes 13 to 15 also set the text to
     * EMPTY_TEXT and the set point to 0.0. Returns 0 when the measure is missing or the value has
     * no case.
     */
    private int getSelectedControlModePosition() {
        LdmMeasure controlMode = gc.getCurrentMeasurements().getMeasure(LdmUris.XCONNECT_CONTROLMODE);

        if (controlMode != null) {
            int value = (int) controlMode.getScaledValue();

            switch (value) {
                case 0:
                    selectedControlModeValue = 0;
                    gcd.setControlMode("Constant pressure");
                    gcd.setControlModeValue(selectedControlModeValue);
                    return 3;//Constant Pressure
                case 1:
                    selectedControlModeValue = 1;
                    gcd.setControlMode("Proportional pressure");
                    gcd.setControlModeValue(selectedControlModeValue);
                    return 4;//Proportional Pressure

                case 2:
                    selectedControlModeValue = 2;
                    gcd.setControlMode("Constant curve");
                    gcd.setControlModeValue(selectedControlModeValue);
                    return 5;


                case 13:
                    selectedControlModeValue = 13;
                    gcd.setControlMode(EMPTY_TEXT);
                    gcd.setControlModeValue(selectedControlModeValue);
                    gcd.setValueSetPoint(0.0);
                    return 0;
                case 14:
                    selectedControlModeValue = 14;
                    gcd.setControlMode(EMPTY_TEXT);
                    gcd.setControlModeValue(selectedControlModeValue);
                    gcd.setValueSetPoint(0.0);
                    return 1;
                case 15:
                    selectedControlModeValue = 15;
                    gcd.setControlMode(EMPTY_TEXT);
                    gcd.setControlModeValue(selectedControlModeValue);
                    gcd.setValueSetPoint(0.0);
                    return 2;
                default:
                    return 0;

            }
        }
        return 0;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when it hid a visible soft keyboard.
        if (gc != null && gc.getKeyboardManager().isKeyboardVisible()) {
            gc.getKeyboardManager().hideKeyboard();
            return true;
        }
        return false;
    }

    /**
     * Declaration order is the row position used by selectOption and by the images array.
     */
    enum Labels {
        radiatormode,
        underfloormode,
        combinedRadiatorAndUnderfloor,
        ConstantPressure,
        ProportionalPressure,
        ConstantCurve
    }

}
