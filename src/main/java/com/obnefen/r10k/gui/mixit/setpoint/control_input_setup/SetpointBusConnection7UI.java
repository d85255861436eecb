/*
 * Shows two whole-number fields for a BACnet fieldbus step. The upper field is bound to the MAC
 * address measure and the lower one to the max-master measure, and both must stay inside 1 to 127
 * with max-master not below the MAC address. showAsRootWidget inflates the layout, fills the
 * fields from current measurements and runs the same checks once on entry. Tapping a field goes
 * through showAndBindKeyboard, whose okay handler re-checks both fields. Accepted values pass
 * through displayValue, which stages them in the shared MixitGuiContextDelegate maps and the
 * static SetPointUtil.AssistUriKeyValue map, while the NextDisability and KeyboardVisibility
 * callbacks are updated after each check.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.KeyboardManager;
import com.obnefen.r10k.gui.KeyboardNumericView;
import com.obnefen.r10k.gui.R10kEditText;
import com.obnefen.r10k.gui.io.IOEnumValues;
import com.obnefen.r10k.gui.io.KeyboardVisibility;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;

import java.text.DecimalFormat;

public class SetpointBusConnection7UI extends GuiWidget implements IOEnumValues {

    private TextView mintextValue, maxtextValue;

    private R10kEditText minNumberWidget;

    private R10kEditText maxNumberWidget;

    private LinearLayout layoutRange;

    private String mesurement;


    private KeyboardVisibility IKeyborad;
    private NextDisability INextDisable;
    private Context mContext;
    /**
     * Formats and parses both fields. showAsRootWidget sets it to no fraction digits and no
     * grouping, so 12.6 formats as "13" and 1000 as "1000".
     */
    private DecimalFormat df = new DecimalFormat();
    /**
     * Inclusive bounds, 1 and 127, applied to both fields. They are filled in showAsRootWidget
     * from the fixed getters at the end of the class.
     */
    private int selectedMinValue;
    private int selectedMaxValue;
    /**
     * First MixitGuiContextDelegate found in the context's list. displayValue writes staged values
     * into its maps, so the context needs to contain one.
     */
    private MixitGuiContextDelegate gcd;

    public SetpointBusConnection7UI(GuiContext gc, String widgetName, int quote, KeyboardVisibility IKeyborad, NextDisability INextDisable) {

        super(gc, widgetName, quote);
        this.INextDisable= INextDisable;
        this.IKeyborad = IKeyborad;
        this.INextDisable = INextDisable;
        for (GuiContextDelegate guicontextDelegate : gc.getListDelegate()) {
            if (guicontextDelegate instanceof MixitGuiContextDelegate) {
                this.gcd = (MixitGuiContextDelegate) guicontextDelegate;
                break;
            }
        }
    }

    @Override
    public void showAsRootWidget(ViewGroup layout) {
        // Kept for the toasts shown from the okay handler, which runs after this method has
        // returned.
        mContext = layout.getContext();

        // Inflate setpoint_min_max_number into the given root layout
        ViewGroup rootLayout = inflateViewGroup(R.layout.setpoint_min_max_number, layout);
        super.showAsRootWidget(rootLayout);

        TrackerUtils.getTrackerInstance().trackPage("chooseRangeShown");

        minNumberWidget = (R10kEditText) rootLayout.findViewById(R.id.measure_number_upper);
        maxNumberWidget = (R10kEditText) rootLayout.findViewById(R.id.measure_number_bottom);

        selectedMinValue = getSlectedMinValue();

        selectedMaxValue = getSlectedMaxValue();

        mintextValue = (TextView) rootLayout.findViewById(R.id.measure_title_upper);
        maxtextValue = (TextView) rootLayout.findViewById(R.id.measure_title_bottom);

        layoutRange = (LinearLayout) rootLayout.findViewById(R.id.layout_range);

        layoutRange.setVisibility(View.VISIBLE);

        mintextValue.setText(R.string.wn_mac_address);
        maxtextValue.setText(R.string.wn_maxmasters);

        // Only activates the numeric keyboard when none is active, so an already active keyboard
        // is reused.
        if (gc.getKeyboardManager().getKeyboard() == null) {
            gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD);
        }

        KeyboardNumericView numericKeyBoard = gc.getKeyboardManager().getKeyboard();
        // The keyboard gets no limits of its own; the 1 to 127 range and the ordering of the two
        // fields are checked in this class instead.
        numericKeyBoard.setMin(Double.NEGATIVE_INFINITY);
        numericKeyBoard.setMax(Double.POSITIVE_INFINITY);
        df.setMaximumFractionDigits(0);
        df.setMinimumFractionDigits(0);
        df.setGroupingUsed(false);

        LdmMeasure maxMasterMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_BACNET_MAX_MASTER);
        // Each measure is optional. When it is absent, its field keeps the layout's text, and
        // displayValue below turns an empty field into "0".
        if (maxMasterMeasure != null) {
            // The raw string value is staged first, so the assist map holds the device value even
            // if the user never edits the field.
            SetPointUtil.AssistUriKeyValue.put(LdmUris.MIXIT_BACNET_MAX_MASTER, maxMasterMeasure.getStringValue());
            maxNumberWidget.setText(maxMasterMeasure.getDisplayMeasurement().displayValue());
        }


        LdmMeasure macAddress = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_BACNET_MAC_ADDRESS);
        if (macAddress != null) {
            SetPointUtil.AssistUriKeyValue.put(LdmUris.MIXIT_BACNET_MAC_ADDRESS, macAddress.getStringValue());
            minNumberWidget.setText(macAddress.getDisplayMeasurement().displayValue());
        }

        // Each field binds the shared keyboard to itself on tap, but the okay handler installed
        // there always validates both fields together.
        minNumberWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAndBindKeyboard(minNumberWidget, true);
            }
        });

        maxNumberWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAndBindKeyboard(maxNumberWidget, false);
            }
        });

        // Stages whatever the fields now hold before validating, so device values outside the
        // range still reach the maps; the checks below only warn and switch Next off.
        displayValue(minNumberWidget, maxNumberWidget);
        try {
            float min = parseDecimalValue(minNumberWidget.getTextView().getText().toString().trim(), df);
            float max = parseDecimalValue(maxNumberWidget.getTextView().getText().toString().trim(), df);
            // Checks run in order and only the first failure is reported. For example, MAC 5 and
            // max-master 130 pass the first two checks and hit the max-master range toast; when
            // all pass, the Next state is left untouched.
            if(min > max){
                Toast.makeText(mContext, mContext.getString(R.string.fieldbus_max_greater_min), Toast.LENGTH_LONG).show();
                INextDisable.setNextDisability(false);
            }else if(min < selectedMinValue || min > selectedMaxValue){
                Toast.makeText(mContext, mContext.getString(R.string.fieldbus_min_max_value_range), Toast.LENGTH_LONG).show();
                INextDisable.setNextDisability(false);
            }else if(max < selectedMinValue || max > selectedMaxValue){
                Toast.makeText(mContext, mContext.getString(R.string.maxmaster_min_max_value_range), Toast.LENGTH_LONG).show();
                INextDisable.setNextDisability(false);
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }

    /**
     * Enables Next while editing, attaches the keyboard to nv, locks out the decimal point, sign
     * and cancel keys, and sets the okay handler. showAsRootWidget must have run first, since the
     * handler uses mContext, df and both fields.
     */
    private void showAndBindKeyboard(final R10kEditText nv, boolean hidePointAndSignKey) {

        INextDisable.setNextDisability(true);

        gc.getKeyboardManager().attachToTextView(nv.getTextView());

        KeyboardNumericView numericKeyboard = gc.getKeyboardManager().getKeyboard();

        numericKeyboard.disablePointAndSignKey();
        numericKeyboard.hideKey(R.id.keyboard_number_cancel);

        // On okay both fields are parsed, not only nv. Any failed check warns and calls
        // hideButtonBasedOnValue without staging anything. On success, MAC 10 and max-master 127
        // are written back as "10" and "127", staged, the keyboard closes and Next is enabled.
        numericKeyboard.setOnOkay(() -> {

            float min = parseDecimalValue(minNumberWidget.getTextView().getText().toString().trim(), df);
            float max = parseDecimalValue(maxNumberWidget.getTextView().getText().toString().trim(), df);

            try {

                if (min > max) {
                    Toast.makeText(mContext, mContext.getString(R.string.fieldbus_max_greater_min), Toast.LENGTH_LONG).show();
                    hideButtonBasedOnValue();

                    return;
                }
                // The MAC address gets the same message whether it is below 1 or above 127.
                if (min < selectedMinValue) {
                    Toast.makeText(mContext, mContext.getString(R.string.fieldbus_min_max_value_range), Toast.LENGTH_LONG).show();
                    hideButtonBasedOnValue();

                    return;
                }
                if (min > selectedMaxValue) {
                    Toast.makeText(mContext, mContext.getString(R.string.fieldbus_min_max_value_range), Toast.LENGTH_LONG).show();

                    hideButtonBasedOnValue();

                    return;
                }
                if (max < selectedMinValue || max > selectedMaxValue) {
                    Toast.makeText(mContext, mContext.getString(R.string.maxmaster_min_max_value_range), Toast.LENGTH_LONG).show();

                    hideButtonBasedOnValue();

                    return;
                }
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
            }
            // Writing the values back through df drops any fraction before displayValue parses and
            // stages the text.
            minNumberWidget.setText(df.format(min));
            maxNumberWidget.setText(df.format(max));
            displayValue(minNumberWidget, maxNumberWidget);

            gc.getKeyboardManager().hideKeyboard();
            IKeyborad.setKeyboardVisible(false);
            INextDisable.setNextDisability(true);
        });
    }

    /**
     * Replaces blank field text with "0", then parses both fields with df and writes each value
     * three ways. It goes in the summary map as an int under min_display_value or
     * max_display_value, in the delegate's URI map as a float, and in AssistUriKeyValue as the
     * float's string; "12" becomes 12, 12.0f and "12.0".
     */
    private void displayValue(R10kEditText numberWidgetMin, R10kEditText numberWidgetMax) {
        StringBuilder displayBufferTop = new StringBuilder(numberWidgetMin.getTextView().getText().toString().trim());
        if (displayBufferTop.toString().trim().length() > 0) {
            numberWidgetMin.setText(displayBufferTop.toString());
        } else {
            numberWidgetMin.setText("0");
        }

        StringBuilder displayBufferBottom = new StringBuilder(numberWidgetMax.getTextView().getText().toString().trim());
        if (displayBufferBottom.toString().trim().length() > 0) {
            numberWidgetMax.setText(displayBufferBottom.toString());
        } else {
            numberWidgetMax.setText("0");
        }

        // A parse failure stops the writes where it happens, so the MAC address may be staged
        // while max-master keeps its earlier staged value.
        try {
            double value_min = df.parse(minNumberWidget.getTextView().getText().toString().trim()).floatValue();

            gcd.getSummaryValue().put("min_display_value", (int) value_min);

            gcd.getUriKeyValue().put(LdmUris.MIXIT_BACNET_MAC_ADDRESS.getUri(), (float) value_min);

            SetPointUtil.AssistUriKeyValue.put(LdmUris.MIXIT_BACNET_MAC_ADDRESS, String.valueOf((float) value_min));

            double value_max = df.parse(maxNumberWidget.getTextView().getText().toString().trim()).floatValue();
            gcd.getSummaryValue().put("max_display_value", (int) value_max);

            gcd.getUriKeyValue().put(LdmUris.MIXIT_BACNET_MAX_MASTER.getUri(), (float) value_max);

            SetPointUtil.AssistUriKeyValue.put(LdmUris.MIXIT_BACNET_MAX_MASTER, String.valueOf((float) value_max));

        }catch (Exception e){
            Log.e("Error", e.getMessage());
        }
    }

    /**
     * Used for every rejected okay. Next is disabled, the keyboard is closed and the
     * KeyboardVisibility callback is told it is hidden.
     */
    private void hideButtonBasedOnValue() {
        INextDisable.setNextDisability(false);
        gc.getKeyboardManager().hideKeyboard();
        IKeyborad.setKeyboardVisible(false);
    }


    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        gc.getKeyboardManager().detach();
        INextDisable.setNextDisability(true);
    }

    @Override
    public String getTopTitle(Context context) {
        // The wizard name chooses the title: the fieldbus settings flow gets its own string, and
        // every other name gets the setpoint-from-bus title.
        if (name.equals("Fieldbus_connection_settings")){
            return context.getString(R.string.wn_Fieldbus_connection_settings);
        }else{
            return context.getString(R.string.ov_setpoint_from_bus_connection);
        }
    }

    @Override
    public void addUrisRequiredForDisplay(LdmValueGroup group) {
        super.addUrisRequiredForDisplay(group);
        group.addChild(LdmUris.MIXIT_BACNET_MAX_MASTER);
        group.addChild(LdmUris.MIXIT_BACNET_MAC_ADDRESS);
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup group) {
        if (children != null) {
            for (GuiWidget child : children) {
                child.addUrisForListView(group);
            }
        }
    }

    /**
     * Fixed upper bound shared by the MAC address and max-master fields.
     */
    private int getSlectedMaxValue() {
        return 127;
    }

    /**
     * Fixed lower bound shared by the MAC address and max-master fields.
     */
    private int getSlectedMinValue() {
        return 1;
    }

    @Override
    public App getAppKind() {
        return null;
    }
}
