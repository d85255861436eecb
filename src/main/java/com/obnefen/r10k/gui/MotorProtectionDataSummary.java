/*
 * Shows a summary of motor protection values read from the device's current measurements and lets
 * the user send a configuration commit command. showAsRootWidget sets the reconfiguration phase
 * title. It then adds a detail block for pump 1 and one for pump 2, each only when that pump is
 * available. The trip current and cool-down rows appear only when their governing measurements
 * allow it. The right button sends the commit with value 1 at once; the left button asks for
 * confirmation and then sends it with value 0. After either send, the widget closes once delivery
 * succeeds.
 */
package com.obnefen.r10k.gui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.initialsetup.AbstractInitialSetupWidget;
import com.obnefen.r10k.gui.io.IOEnumValues;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType47;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

public class MotorProtectionDataSummary extends GuiWidget implements IOEnumValues,View.OnClickListener{
    public MotorProtectionDataSummary(final GuiContext gc, final String token, final int widgetId) {
        super(gc, token, widgetId);
    }
    @Override
    public void showAsRootWidget(final ViewGroup root) {
        super.showAsRootWidget(root);
        Context ctx=root.getContext();
        gc.updateActionBar();
        ViewGroup rv = inflateViewGroup(R.layout.motor_protection_summary,root);
        // Localized reconfiguration phase option, or "-" when the device reported no measurement.
        String lcd_reconfig_pahse = getLdmOptionName(root.getContext(),LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_PHASE);
        TextView title_value = (TextView) rv.findViewById(R.id.summary_title_value);
        title_value.setText(lcd_reconfig_pahse);
        LinearLayout pump_detail_report = (LinearLayout)rv.findViewById(R.id.pump_detail_report);
        // Grey background that is later handed to ChangeScrollDividerColor.
        int pumpBg = ContextCompat.getColor(ctx, R.color.go_merge_reports_grey_bg);
        // Each available pump appends its own block to the same container, pump 1 first; with
        // neither pump, the container stays empty.
        if(AbstractInitialSetupWidget.isPump1Available(gc)){
            inflateDetailData(pump_detail_report,true);
        }
        //for second pump
        if(AbstractInitialSetupWidget.isPump2Available(gc)){
            inflateDetailData(pump_detail_report,false);
        }

        // The buttons are looked up from root rather than from the inflated summary, so they must
        // be reachable in the root hierarchy.
        TextView goRight = (TextView) root.findViewById(R.id.summary_button_goright);
        goRight.setOnClickListener(this);

        TextView goLeft = (TextView) root.findViewById(R.id.summary_button_goleft);
        goLeft.setOnClickListener(this);

        ChangeScrollDividerColor(root, pumpBg);
    }

    /**
     * Inflates one block into rootView and fills it from the pump-1 or pump-2 variant of each URI,
     * chosen by is_pump_one.
     */
    private void inflateDetailData(ViewGroup rootView, boolean is_pump_one){
        ViewGroup rv = inflateViewGroup(R.layout.motor_protection_data,rootView);
        AppCompatTextView pumpTitleTextView = (AppCompatTextView) rv.findViewById(R.id.report_title);
        //Pump 1 or Pump 2
        String pumpText = mapStringKeyToString(gc.getContext(), is_pump_one ? ("wn.Pump_1") : ("wn.Pump_2"));
        pumpTitleTextView.setText(pumpText);


        AppCompatTextView motor_nominal_value = (AppCompatTextView) rv.findViewById(R.id.report_title_value1);
        AppCompatTextView Trip_cuerve_value = (AppCompatTextView) rv.findViewById(R.id.report_title_value2);
        AppCompatTextView overHeatProtection_value = (AppCompatTextView) rv.findViewById(R.id.report_title_value4);

        LdmUri uri = (is_pump_one) ? LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_NOMINAL : LdmUris.LCLCD_MOTOR_PROTECTION2_RECONFIG_NOMINAL;
        String nominal_motor_value = getUnitValue(uri);
        motor_nominal_value.setText(nominal_motor_value);
        LdmUri trip_cuerve_uri = (is_pump_one) ? LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_TRIPCURVE : LdmUris.LCLCD_MOTOR_PROTECTION2_RECONFIG_TRIPCURVE;
        String trip_cuerve_value = getLdmOptionName(rootView.getContext(),trip_cuerve_uri);
        Trip_cuerve_value.setText(trip_cuerve_value);

        LdmUri pump_mode_uri = (is_pump_one) ? LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_TRIPCURVE_PUMP : LdmUris.LCLCD_MOTOR_PROTECTION2_RECONFIG_TRIPCURVE_PUMP;

        //Trip Curve is Off, then not shown other data.
        if(isValidMeasurement(pump_mode_uri)){
            // The trip current row shows only when the trip curve pump measurement exists and is
            // non-zero. Otherwise it is GONE, so it takes no space.
            rv.findViewById(R.id.trip_p_delay_view_group).setVisibility(View.VISIBLE);
            LdmUri motor_tripset_current_uri = (is_pump_one) ? LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_PUMP_CURRENT : LdmUris.LCLCD_MOTOR_PROTECTION2_RECONFIG_PUMP_CURRENT;
            String motor_tripset_value = getUnitValue(motor_tripset_current_uri);
            AppCompatTextView motor_tripset_current_value = (AppCompatTextView) rv.findViewById(R.id.report_title_value3);
            motor_tripset_current_value.setText(motor_tripset_value);
        }else {
            rv.findViewById(R.id.trip_p_delay_view_group).setVisibility(View.GONE);
        }

        LdmUri overHeatProtection_uri = (is_pump_one) ? LdmUris.LCLCD_OVERHEAT_PROTECTION_MENU_PUMP1 : LdmUris.LCLCD_OVERHEAT_PROTECTION_MENU_PUMP2;
        String overHeatPnerotectionValue = getLdmOptionName(rootView.getContext(), overHeatProtection_uri);
        overHeatProtection_value.setText(overHeatPnerotectionValue);


        // Cool-down visibility depends on the moisture-detection-available measurement, which
        // getOverHeatProtection reads again through its URI string. Only a value of exactly 1
        // shows the row; 0, any other value, or -1 for a missing measurement hides it.
        LdmUri overheatProtectionCoolingTime_uri = (is_pump_one) ? LdmUris.LCLCD_MOTOR_PROTECTION1_MOISTUREDETECTIONAVAILABLE : LdmUris.LCLCD_MOTOR_PROTECTION2_MOISTUREDETECTIONAVAILABLE;
        String  cool_down = overheatProtectionCoolingTime_uri.getUri();
        int overheatProtectionCoolingTime = getOverHeatProtection(cool_down);

        if(overheatProtectionCoolingTime == 1){
            rv.findViewById(R.id.cool_down_view_group).setVisibility(View.VISIBLE);
            LdmUri cool_down_value_uri = (is_pump_one) ? LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_COOL_DOWN : LdmUris.LCLCD_MOTOR_PROTECTION2_RECONFIG_COOL_DOWN;
            String cool_down_time_value = getCoolDownTimeValue(cool_down_value_uri);
            // A missing cool-down measurement yields an empty string, so the row then reads "
            // min".
            String cool_down_text = String.format("%s min", cool_down_time_value);
            AppCompatTextView mcool_down_value = (AppCompatTextView) rv.findViewById(R.id.report_title_value5);
            mcool_down_value.setText(cool_down_text);
        }else {
            rv.findViewById(R.id.cool_down_view_group).setVisibility(View.GONE);
        }
    }

    /**
     * Check Valid of Measurement
     */
    protected boolean isValidMeasurement(LdmUri uri){
        // The measurement counts as valid only if it is present and its scaled value is non-zero;
        // a missing measurement and a reported zero both give false.
        final LdmValues values = this.gc.getCurrentMeasurements();
        final LdmMeasure measure = values.getMeasure(uri);
        if(measure != null && measure.getScaledValue() != 0  ){
            return true;
        }
        return false;
    }
    /**
     * Get Unit Value from GENI response
     */
    protected String getUnitValue(LdmUri uri){

        // Joins the display value and display unit with one space; a missing measurement gives an
        // empty string.
        final LdmValues values = this.gc.getCurrentMeasurements();
        final LdmMeasure measure = values.getMeasure(uri);

        if(measure!=null){
            return measure.getDisplayMeasurement().displayValue() + " " + measure.getDisplayMeasurement().displayUnit();
        }
        return "";

    }

    protected String getCoolDownTimeValue(LdmUri uri){

        // Truncates the scaled value to an int, divides by 60 and rounds any remainder up. For
        // example, 125 gives 2 with remainder 5, so "3"; 120 gives exactly "2". A missing
        // measurement returns an empty string.
        final LdmValues values = this.gc.getCurrentMeasurements();
        final LdmMeasure measure = values.getMeasure(uri);

        String cool_down_time = "";
        if(measure!=null){
            double ldmOptionValue = measure.getScaledValue();
            int time = ((int) ldmOptionValue);
            int min = time/60;
            int sec = time % 60;
            if(sec > 0){
                min = min +1;
            }
            cool_down_time = "" + min;
        }
        return cool_down_time;
    }

    protected  String getLdmOptionName(Context ctx, LdmUri uri){
        // Adds the prefix "ov." to the option name to look up its localized text; without a
        // measurement the placeholder "-" is returned.
        final LdmValues values = this.gc.getCurrentMeasurements();
        final LdmMeasure measure = values.getMeasure(uri);
        String name = "-";
        if(measure!=null){
            String optionValue = measure.getLdmOptionValue().getName();
            optionValue = mapStringKeyToString(ctx, "ov." + optionValue);
            name = optionValue;
        }
        return name;
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    protected  int getOverHeatProtection(String uri){
        // Wraps the string back into a URI and returns the scaled value truncated toward zero, so
        // 1.7 becomes 1. -1 marks a missing measurement.
        LdmUri modeInfoUri = new LdmUriImpl(uri);
        final LdmValues values = this.gc.getCurrentMeasurements();
        final LdmMeasure measure = values.getMeasure(modeInfoUri);
        if(measure!=null){
            double ldmOptionValue = measure.getScaledValue();
            return (int) ldmOptionValue;
        }
        return -1;
    }

    @Override
    public void onClick(View view) {
        // Right sends the commit at once; left sends nothing until the confirmation dialog's yes
        // button is pressed.
        if(view.getId() == R.id.summary_button_goright){
            sendMotorProtectionCommit();
        }else if(view.getId() == R.id.summary_button_goleft){

            showMotorProtectionCancelDialog(gc.getContext().getString(R.string.lclcd_motor_protection_alert));
            return;

        }
    }

    private void showMotorProtectionCancelDialog(final String description) {

        // Builds a modal dialog that back presses and outside taps cannot close. The no button and
        // the close icon only dismiss it; only yes sends a request.
        final Dialog dialog = new Dialog(this.gc.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_cancel);

        TextView tv =(TextView)dialog.findViewById(R.id.r10k_dialog_create_pincode);
        tv.setText(description);

        Button button_cancel = (Button) dialog.findViewById(R.id.motor_dialog_no);
        button_cancel.setOnClickListener(view -> dialog.dismiss());

        Button button_ok = (Button) dialog.findViewById(R.id.motor_dialog_yes);
        button_ok.setOnClickListener(view -> {
            // The dialog is dismissed before sending, so it is gone whatever the delivery result.
            dialog.dismiss();
            LdmRequestSet class10Setup = new LdmRequestSet();
            GeniDevice geniDevice = (GeniDevice) this.gc.getCurrentDevice();
            // Uses the same commit URI as sendMotorProtectionCommit, but with first value 0
            // instead of 1.
            GeniClass10ValueType47 setPointValue = new GeniClass10ValueType47(geniDevice, LdmUris.LCLCD_MOTOR_CONFIGURATION_COMMIT, 0 , 0);
            class10Setup.setObject(setPointValue.getModelNode(), setPointValue);
            setClass10Value(class10Setup);
        });
        ImageView close = (ImageView) dialog.findViewById(R.id.r10k_dialog_dismiss);
        close.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }
    private void sendMotorProtectionCommit() {

        LdmRequestSet class10Setup = new LdmRequestSet();
        // The cast needs the current device to be a GeniDevice; the commit goes out with values 1
        // and 0.
        GeniDevice geniDevice = (GeniDevice) this.gc.getCurrentDevice();
        GeniClass10ValueType47 setPointValue = new GeniClass10ValueType47(geniDevice, LdmUris.LCLCD_MOTOR_CONFIGURATION_COMMIT, 1 , 0);
        class10Setup.setObject(setPointValue.getModelNode(), setPointValue);
        setClass10Value(class10Setup);
    }


    protected void setClass10Value(LdmRequestSet ldmRequestSet) {

        // Only delivered is overridden here, so the summary closes only after successful delivery
        // and otherwise stays open.
        GuiContext.RequestSetStatusAdapter rsa = new GuiContext.RequestSetStatusAdapter() {
            @Override
            public void delivered() {
                MotorProtectionDataSummary.this.closeSummaryWidget();
            }
        };
        this.gc.sendRequestSet(ldmRequestSet, rsa);
    }
    private void closeSummaryWidget() {
        // Recycles this widget before telling the context that it has finished.
        this.recycle();
        this.gc.widgetFinished();
    }
 }
