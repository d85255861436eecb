/*
 * Lets the user enter the BACnet device instance number, allowed from 1 to 4194302, in one numeric
 * field. showAsRootWidget fills the field and the min and max labels from the current measurement.
 * It stages the value together with BACnet enable and channel id set to 1, and installs the
 * keyboard's okay handler once. Each okay parses the field and restages the value in the
 * MixitGuiContextDelegate map and the static SetPointUtil.AssistUriKeyValue map. It turns Next on
 * only for values inside the range.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.KeyboardManager;
import com.obnefen.r10k.gui.KeyboardNumericView;
import com.obnefen.r10k.gui.R10kEditText;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class SetpointBusConnection8UI extends GuiWidget {

    private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();

    /**
     * First MixitGuiContextDelegate in the context's list. Both showAsRootWidget and the okay
     * handler write to its URI map, so the context needs to contain one.
     */
    private MixitGuiContextDelegate gcd;
    private NextDisability INextDisable;
    /**
     * Fraction digits follow the measure's display settings, or one digit when the measure is
     * missing; grouping is off in both cases.
     */
    private DecimalFormat df = new DecimalFormat();

    public SetpointBusConnection8UI(GuiContext gc, String name, int id, NextDisability INextDisable) {
        super(gc, name, id);
        this.INextDisable=INextDisable;
        for (GuiContextDelegate guicontextDelegate : gc.getListDelegate()) {
            if (guicontextDelegate instanceof MixitGuiContextDelegate) {
                gcd = (MixitGuiContextDelegate) guicontextDelegate;
                break;
            }
        }
    }

    @Override
    public void showAsRootWidget(ViewGroup layout) {

        super.showAsRootWidget(layout);
        layout = super.makeScrollView(layout);
        ViewGroup rootLayout = inflateViewGroup(R.layout.number_widget_with_description, layout);

        TextView label_description = (TextView) rootLayout.findViewById(R.id.label_description);
        label_description.setText(R.string.device_instance_number_desc);
        Button okButton = (Button) rootLayout.findViewById(R.id.general_ok_button);
        // The layout's own OK button is hidden; values are confirmed through the numeric
        // keyboard's okay key.
        okButton.setVisibility(View.GONE);
        ViewGroup linearLayout = (ViewGroup) rootLayout.findViewById(R.id.numbers_widget_number_frame);
        inflateViewGroup(R.layout.numbers_1number_fragment, linearLayout);
        ViewGroup numbersLeftWidget = (ViewGroup) linearLayout.findViewById(R.id.numbers_left);

        final R10kEditText R10kEditText = (R10kEditText) numbersLeftWidget.findViewById(R.id.numbers_value);
        TextView unitValue = (TextView) (numbersLeftWidget.findViewById(R.id.numbers_unit));

        LdmValues measurements = gc.getCurrentMeasurements();
        LdmMeasure ldmMeasure = measurements.getMeasure(LdmUris.MIXIT_BACNET_DEVICE_NO_VALUE);
        measurements.getMeasure(LdmUris.MIXIT_BACNET_DEVICE_NO_SELECT);

        // Only a non-null string value is staged in AssistUriKeyValue. Without a measure nothing
        // is staged here, and the field shows "1".
        if (ldmMeasure != null) {
            if(ldmMeasure.getStringValue() !=null){
                SetPointUtil.AssistUriKeyValue.put(LdmUris.MIXIT_BACNET_DEVICE_NO_VALUE, ldmMeasure.getStringValue());
            }

        }

        if (ldmMeasure != null) {
            unitValue.setText(ldmMeasure.getDisplayMeasurement().displayUnit());
            R10kEditText.setText(ldmMeasure.getDisplayMeasurement().displayValue());

            // Both digit counts take the maximum fraction digits, so labels and rewritten entries
            // show exactly that many decimals. With 0 the bounds read "1" and "4194302"; with the
            // fallback of 1 they read "1.0" and "4194302.0".
            df.setMaximumFractionDigits(ldmMeasure.getDisplayMeasurement().getMaximumFractionDigits());
            df.setMinimumFractionDigits(ldmMeasure.getDisplayMeasurement().getMaximumFractionDigits());

            // The delegate gets the scaled value, while AssistUriKeyValue above was given the
            // string value.
            gcd.getUriKeyValue().put(LdmUris.MIXIT_BACNET_DEVICE_NO_VALUE.getUri(), (float) (ldmMeasure.getScaledValue()));
            gcd.getUriKeyValue().put(LdmUris.MIXIT_BACNET_ENABLE.getUri(), 1f);
            gcd.getUriKeyValue().put(LdmUris.MIXIT_BACNET_CHENNEL_ID.getUri(), 1f);

            df.setGroupingUsed(false);

        } else {
            R10kEditText.setText("1");
            df.setMaximumFractionDigits(1);
            df.setMinimumFractionDigits(1);
            df.setGroupingUsed(false);

        }

        // A tap only attaches the keyboard and locks the point and sign keys; the okay handler is
        // set once below, not on each tap.
        R10kEditText.setOnClickListener(v -> {
            gc.getKeyboardManager().attachToTextView(R10kEditText.getTextView());
            KeyboardNumericView numericKeyBoard = gc.getKeyboardManager().getKeyboard();
            numericKeyBoard.disablePointAndSignKey();
        });

        TextView minValue= (TextView)numbersLeftWidget.findViewById(R.id.numbers_value_min);
        minValue.setText(df.format(1));
        TextView maxValue= (TextView)numbersLeftWidget.findViewById(R.id.numbers_value_max);
        // 4194302 is below 2^24, so the float comparisons in the okay handler hold the upper bound
        // exactly.
        maxValue.setText(df.format(4194302));

        // The numeric keyboard is activated unconditionally, so the handler and limits set below
        // apply to it.
        gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD);
        KeyboardNumericView numericKeyBoard = gc.getKeyboardManager().getKeyboard();
        numericKeyBoard.setOnOkay(() -> {

            String stringValue = R10kEditText.getTextView().getText().toString();
            // If parsing fails, nothing is staged and Next is disabled until a valid value is entered.
            float value = 1.0f;

            try {

                // Writing the value back through df normalises the text; with one fraction digit,
                // "42" becomes "42.0".
                value = parseDecimalValue(stringValue, df);
                R10kEditText.setText(df.format(value));

            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                INextDisable.setNextDisability(false);
                return;
            }
            // The string form of the float is staged, for example 42.0f as "42.0".
            SetPointUtil.AssistUriKeyValue.put(LdmUris.MIXIT_BACNET_DEVICE_NO_VALUE, String.valueOf(value));

            gcd.getUriKeyValue().put(LdmUris.MIXIT_BACNET_DEVICE_NO_VALUE.getUri(), value);
            gcd.getUriKeyValue().put(LdmUris.MIXIT_BACNET_ENABLE.getUri(), 1f);
            gcd.getUriKeyValue().put(LdmUris.MIXIT_BACNET_CHENNEL_ID.getUri(), 1f);

            gc.getKeyboardManager().hideKeyboard();

            // Values are staged even when outside 1 to 4194302. The range only decides whether
            // Next is enabled, so 5000000 is stored but blocks Next.
            if ((1.0f <= value && 4194302.0f >= value)) {
                INextDisable.setNextDisability(true);
            } else {
                INextDisable.setNextDisability(false);
            }
        });

        numericKeyBoard.setMin((double) 1.0f);
        numericKeyBoard.setMax((double) 4194302.0f);

        // Next starts enabled, before any value has been confirmed.
        INextDisable.setNextDisability(true);

    }
    @Override
    public void addUrisForRootWidget(LdmValueGroup group) {
        super.addUrisForRootWidget(group);
        group.addChild(LdmUris.MIXIT_BACNET_DEVICE_NO_VALUE);
        group.addChild(LdmUris.MIXIT_BACNET_DEVICE_NO_SELECT);
        group.addChild(LdmUris.MIXIT_BACNET_ENABLE);
        group.addChild(LdmUris.MIXIT_BACNET_CHENNEL_ID);
    }

    @Override
    public String getTopTitle(Context context) {
        if (name.equals("Fieldbus_connection_settings")){
            return context.getString(R.string.wn_Fieldbus_connection_settings);
        }else{
            return context.getString(R.string.ov_setpoint_from_bus_connection);
        }

    }

    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        gc.getKeyboardManager().detach();
        INextDisable.setNextDisability(true);
    }

    @Override
    public App getAppKind() {
        return null;
    }
}
