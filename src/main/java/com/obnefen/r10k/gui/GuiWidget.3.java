package com.obnefen.r10k.gui;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmMeasureUnit;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniValueAddress;
import com.obnefen.r10k.ldm.impl.UnitConversion;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Objects;

public abstract class GuiWidget {
    private static GuiContext dateContext;
    public static GeniDevice geni_device;
    protected final String name;

    /**
     * Get the text from a measure, for the GeniDevice
     *
     * @param measure             - The measure containing the text
     * @param textwidget          - The view that shows the text
     * @param forceUnit           - If not 'null' the value will be converted to this unit
     * @param unitStringText      - If not 'null', this text will be used instead of the
     *                            unit returned from the conf_tree.
     * @param includeUnitInWidget - If 'true' the unit will be included in the
     *                            TextWidget
     * @return the string representing the unit of measurement. The value takes into account if a
     * unitStringText is specified in which case that is returned. If 'null' is passed as
     * measure, the widget shows no value and "" is returned.
     */
    public static String updateMeasureTextView(LdmMeasure measure, LdmUri uri,
                                               TextView textwidget, LdmMeasureUnit forceUnit, String unitStringText,
                                               boolean includeUnitInWidget) {
        // Everything down to the matching else needs both a measure and the shared static device.
        // With no measure but a device, only the multipump TP-mode row can get text. In every
        // other case the widget is cleared and "" is returned.
        if (measure != null && GuiWidget.geni_device != null) {

        Context context = textwidget.getContext();

        DisplayMeasurement dm = measure.getDisplayMeasurement();

        if (uri != null) {
            if(uri.getUri().equals(LdmUris.MIXIT_ENERGY_MONITORING_DELTA_TEMPERATURE.getUri()) ||
                    uri.getUri().equals(LdmUris.MIXIT_ENERGY_MONITORING_COOLING_DELTA_TEMPERATURE.getUri()) )
            {
                DisplayMeasurement dm_inlet = GuiWidget.geni_device.getCurrentMeasures().getMeasure(LdmUris.MIXIT_CURRENT_VALUE_INLET_TEMPERATURE).getDisplayMeasurement();
                DisplayMeasurement dm_outlet = GuiWidget.geni_device.getCurrentMeasures().getMeasure(LdmUris.MIXIT_CURRENT_VALUE_OUTLET_TEMPERATURE).getDisplayMeasurement();

                // The delta is only computed when both temperatures have a value. An empty or "-"
                // display value on either side shows "-".
                if(dm_inlet.displayValue().equals("") || dm_inlet.displayValue().equals("-") || dm_outlet.displayValue().equals("") || dm_outlet.displayValue().equals("-"))
                {
                    textwidget.setText("-");
                    return "";
                }

                DisplayMeasurement deltaTemp;
                if (uri.getUri().equals(LdmUris.MIXIT_ENERGY_MONITORING_COOLING_DELTA_TEMPERATURE.getUri()))
                    deltaTemp = new DisplayMeasurement(dm.displayUnit(), (Integer.parseInt(dm_outlet.displayValue()) - Integer.parseInt(dm_inlet.displayValue())),
                            dm.getMaximumFractionDigits());
                 else
                    deltaTemp = new DisplayMeasurement(dm.displayUnit(), (Integer.parseInt(dm_inlet.displayValue()) - Integer.parseInt(dm_outlet.displayValue())),
                            dm.getMaximumFractionDigits());

                // The unit is always shown for the delta, whatever includeUnitInWidget says, and
                // "" is returned instead of the unit.
                updateTextWidget(textwidget, deltaTemp, true);

                return "";
            }

        }

        if (uri != null) {
            if (uri.getUri().equals(LdmUris.LCLCD_ENERGY_CONSUMPTION.getUri()))
                dm.setFractionDigits(3);
        }

        String strmodel = measure.getModelNode().getName();
        Log.d("strmodel","strmodel:"+strmodel);

        String strPlus_minue = textwidget.getContext().getResources().getString(R.string.ov_accuracy_symbol_plus_minue);

        // Masking with 0xFF keeps the low eight bits, so family, type and revision always compare
        // as 0 to 255 whatever the sign of the raw value.
        int family_unit = GuiWidget.geni_device.getUnit_familiy() & 0xFF;

        int type_unit = GuiWidget.geni_device.getUnit_type() & 0xFF;

        int revision_unit = GuiWidget.geni_device.getUnit_version() & 0xFF;

        // 4294967295 is 2^32 - 1, the all-ones 32-bit value. The code treats it as no reading and
        // shows "-". Only this exact text matches, so a copy with grouping separators is not
        // caught.
        if(dm.displayValue().equals( "4294967295"))
        {
            textwidget.setText("-");
            return "";
        }


        if (family_unit == 1 || family_unit == 38 || family_unit == 52) {
            if (type_unit == 10 || type_unit == 11 || type_unit == 2 || type_unit == 1) {

                if (strmodel.equals("q")){
                    LdmMeasure lm = GuiWidget.geni_device.getCurrentMeasures().getMeasure(LdmUris.PUMP_Q_LOWFLOW);

                    // The "> " prefix marks high flow. It is skipped when the display already
                    // holds the low-flow warning text, so the result is never "> " plus the
                    // warning.
                    if (LdmUtils.isHighFlowOccurs(dateContext) && dm.displayValue() != null && dm.displayUnit() != null &&
                            !dm.displayValue().trim().equalsIgnoreCase(R10kHomeScreen.getInstance().getResources().getString(R.string.warningcode_058)) ) {
                        dm = new DisplayMeasurement(dm.displayUnit(),dm.scaledValue, dm.getMaximumFractionDigits(), ">" + " " + dm.displayValue());
                    }
                    else if (lm != null && (int) lm.getScaledValue() == 1){
                        dm = new DisplayMeasurement(R10kHomeScreen.getInstance().getResources().getString(R.string.warningcode_058));
                    } else{
                        dm = new DisplayMeasurement(dm.displayUnit(),dm.scaledValue, dm.getMaximumFractionDigits());
                    }
                }

                if (strmodel.equals("pump_flow_acc") || strmodel.equals("system_flow_acc") || strmodel.equals("volume_cnt1_year_acc") || strmodel.equals("volume_cnt1_acc") || strmodel.equals("volume_cnt2_year_acc") || strmodel.equals("volume_cnt2_acc"))
                {
                    if (dm.displayUnit().equals("m3/h")) {
                        // Rounds half up to a whole number, so 12.6 m3/h shows as the ± symbol
                        // followed by 13. The unit test is an exact match on "m3/h".
                        int round = (int) Math.round(dm.scaledValue);
                        dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, dm.getMaximumFractionDigits(), strPlus_minue  + round);
                    } else {
                        dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, dm.getMaximumFractionDigits(), strPlus_minue + dm.displayValue());
                    }
                }

                if (strmodel.equals("FlowRate")) {
                    LdmValues values = GuiWidget.geni_device.getCurrentMeasures();
                    LdmMeasure highLdm = values.getMeasure(LdmUris.HIGH_FLOW);
                    LdmMeasure lowLdm = values.getMeasure(LdmUris.LOW_FLOW);
                    GeniValueAddress addr = new GeniValueAddress((byte) 2, (byte) 233);
                    GeniInfoUnit infoUnit = GuiWidget.geni_device.getDeviceState().getInfo(addr);
                    byte data = GuiWidget.geni_device.getDeviceState().getByte(addr);
                    // The byte is read unsigned as 0 to 255. Only a value other than 255 applies
                    // the high and low flow markers. Both remaining branches rebuild the plain
                    // value.
                    int flow_rate = (int) data & 0xff;
                    if (flow_rate != 255) {

                        // A missing high or low flow measure counts as not set.
                        if (highLdm != null && (int) highLdm.getScaledValue() == 1 && dm.displayValue() != null && dm.displayUnit() != null &&
                                !dm.displayValue().trim().equalsIgnoreCase(R10kHomeScreen.getInstance().getResources().getString(R.string.warningcode_058)))
                            dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, dm.getMaximumFractionDigits(), ">" + " " + dm.displayValue());
                        else if (lowLdm != null && (int) lowLdm.getScaledValue() == 1)
                            dm = new DisplayMeasurement(R10kHomeScreen.getInstance().getResources().getString(R.string.warningcode_058));
                        else
                            dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, dm.getMaximumFractionDigits());
                    }
                    else if (infoUnit != null && !infoUnit.isVi()) {
                        dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, dm.getMaximumFractionDigits());
                    }
                    else {
                        dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, dm.getMaximumFractionDigits());
                    }

                }

                if (strmodel.equals("OperatingMode")){
                    if (LdmUtils.isUserDefinedOperatingMode(dateContext)){
                        textwidget.setText("-");
                        return "";
                    }

                }
                if (strmodel.equals("h")) {
                    if(!dm.displayValue().isEmpty()) {
                        DecimalFormat df = new DecimalFormat();
                        df.setMaximumFractionDigits(dm.getMaximumFractionDigits());
                        df.setMinimumFractionDigits(dm.getMaximumFractionDigits());

                        double dispFlowRate = parseDecimalValue(dm.displayValue(), df);
                        // Rounds to one decimal. For example, 12.34 becomes 123.4, then 123, then
                        // 12.3. Parsing follows the default locale through the DecimalFormat.
                        dispFlowRate = Math.round((dispFlowRate * 10.0)) / 10.0;
                        dm = new DisplayMeasurement(dm.displayUnit(), dispFlowRate, dm.getMaximumFractionDigits());
                    }
                }

            }
        }

        if (family_unit == 52 && strmodel.equals("estimated_flow_rate")) {

            String operating_mode = null;
            LdmMeasure value = GuiWidget.geni_device.getCurrentMeasures().getMeasure(LdmUris.XCONNECT_OPERATION_MODE);
            if (value != null) {
                if (value.getLdmOptionValue() != null) {
                    operating_mode = value.getLdmOptionValue().getName();
                }
            }

            if(dm.displayValue() != null && dm.displayUnit() != null) {

                double currentQ = dm.scaledValue;
                // -0.0 compares equal to 0.0, so only strictly negative flows are clamped to zero.
                if(currentQ < -0.0) {
                    dm = new DisplayMeasurement(dm.displayUnit(), 0.0, dm.getMaximumFractionDigits());
                } else if (operating_mode != null && !operating_mode.equals("Stop") && currentQ  < 0.05) {
                    DisplayMeasurement lessThanQ = new DisplayMeasurement(dm.displayUnit(), 0.1, dm.getMaximumFractionDigits());
                    dm = new DisplayMeasurement(lessThanQ.displayUnit(), lessThanQ.scaledValue, lessThanQ.getMaximumFractionDigits()," < " +lessThanQ.displayValue());
                }
            }
        }

        if ((family_unit == 2 && type_unit == 7) || (family_unit == 39)) {
            if (strmodel.equals("q")) {

                LdmValues values = GuiWidget.geni_device.getCurrentMeasures();
                LdmMeasure lm = values.getMeasure(LdmUris.PUMP_Q_LOWFLOW);

                // When the pump is not running, the flow is forced to 0. When it is running, a
                // missing low-flow measure or any flag value other than 0 shows the warning text.
                if (!LdmUtils.isPumpRunning(values)) {
                    dm = new DisplayMeasurement(dm.displayUnit(), 0.0, dm.getMaximumFractionDigits());
                }
                else if (lm != null && (int) lm.getScaledValue() == 0) {
                    dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, dm.getMaximumFractionDigits());
                }
                else {
                    dm = new DisplayMeasurement(R10kHomeScreen.getInstance().getResources().getString(R.string.warningcode_058));
                }
            }

            if (uri != null ) {
                if (uri.getUri().equals(LdmUris.RESTART_STOP_AT_MIN_SPEED.getUri())) {
                    // Rounds to a whole number with no fraction digits, so 7.5 shows as 8.
                    double round = Math.round(dm.scaledValue);
                    dm = new DisplayMeasurement(dm.displayUnit(), round, 0);
                }
            }

            // One decimal place for sensor values of 10 or more, otherwise two
            if (strmodel.equals("SensorValue")) {

                int fractionDigit = 2;

                // A value of exactly zero keeps two fraction digits.
                if (((family_unit == 2 && type_unit == 7) || family_unit == 39) && dm != null && dm.scaledValue != 0.0) {
                    if (dm.scaledValue >= 10.0)
                        fractionDigit = 1;
                }

                dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, fractionDigit);
            }
        }

        if (LdmUtils.isMGE_H(GuiWidget.geni_device.getCurrentMeasures())) {
            if (strmodel.equalsIgnoreCase("Last_Time_Stamp_Cnt1")){
                // When neither board test holds, the time stamp falls through to the normal
                // formatting below.
                if (LdmUtils.isAdvancedBoardPresent(dateContext)) {
                    setFormattedText(textwidget, updateDateForHeatTransfer(LdmUris.LOGGED_DATE_COUNTER1));
                    return "";
                }
                else if(LdmUtils.isAdvancedBoardNotPresent(dateContext)) {
                    setFormattedText(textwidget, convertToDays(LdmUris.LOGGED_DATE_COUNTER1));
                    return "";
                }
            }
            else if (strmodel.equalsIgnoreCase("Last_Time_Stamp_Cnt2")){
                if (LdmUtils.isAdvancedBoardPresent(dateContext)) {
                    setFormattedText(textwidget, updateDateForHeatTransfer(LdmUris.LOGGED_DATE_COUNTER2));
                    return "";
                }
                else if (LdmUtils.isAdvancedBoardNotPresent(dateContext)) {
                    setFormattedText(textwidget, convertToDays(LdmUris.LOGGED_DATE_COUNTER2));
                    return "";
                }
            }

        }

        // Redwolf devices always show counter time stamps as dates, without checking the board.
        if (LdmUtils.isRedwolfDevice(GuiWidget.geni_device))
        {
            if (strmodel.equalsIgnoreCase("Last_Time_Stamp_Cnt1")){
                setFormattedText(textwidget, updateDateForHeatTransfer(LdmUris.LOGGED_DATE_COUNTER1));
                return "";

            }
            else if (strmodel.equalsIgnoreCase("Last_Time_Stamp_Cnt2")){
                setFormattedText(textwidget, updateDateForHeatTransfer(LdmUris.LOGGED_DATE_COUNTER2));
                return "";
            }

        }

        if (family_unit == 33 && type_unit == 1) {
            if (strmodel.equals("volume_offset_hi") || strmodel.equals("Volume")) {
                dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, 0);
            }
        }

        if ((family_unit == 2 && type_unit == 7) || (family_unit == 1 && (type_unit == 10 || type_unit == 11))) {
            if (strmodel.equals("cim_module") ) {
                int value = (int) measure.getScaledValue();
                // Codes 15 to 254 show "Unknown module". Below 15 and 255 keep their normal text.
                if (value >= 15 && value <= 254) {
                    dm = new DisplayMeasurement("Unknown module");
                }
            }
        }

        if (family_unit == 33) {
            if (strmodel.equals("SupplySource")) {
                // Scaled values of 20 and above show "AC"; anything lower, including negatives,
                // shows "DC".
                if ((int) measure.getScaledValue() >= 20) {
                    dm = new DisplayMeasurement("AC");
                } else
                    dm = new DisplayMeasurement("DC");
            } else if (strmodel.equals("year")) {
                // Adds 2000 to the stored value, so 24 is shown as 2024. The unit text comes from
                // unitStringText and may be null.
                dm = new DisplayMeasurement(unitStringText, measure.getScaledValue() + 2000);
            } else if (strmodel.equals("Energy_pr_m3"))
                Log.d("", "m.getScaledValue()" + measure.getScaledValue());
        }



        if ((family_unit == 2) && (revision_unit == 5)) { // HM2000

            LdmMeasure mesure = GuiWidget.geni_device.getCurrentMeasures().getMeasure(LdmUris.HM2000_CONTROL_MODE);
            if (mesure != null) {
                // -1 leaves the value as it is. Only mode 0 applies the sensor-value formatting.
                if ((int) mesure.getScaledValue() != -1) {
                    if ((int) mesure.getScaledValue() == 0) {
                        dm = getDMSensorValue(measure, strmodel, dm);

                    }
                }
            }

        }

        if (strmodel.trim().equalsIgnoreCase("t_w_16")) {
            // Values below 100 get one decimal. Values of 100 and above keep their existing
            // fraction digits.
            if (dm.scaledValue < 100)
                dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, 1);
            updateTextWidget(textwidget, dm, includeUnitInWidget);
            return mapUnitString(context, dm.displayUnit());
        }

        if (LdmUris.PT100_INPUT1_VALUE.equals(measure.getModelNode())
                || LdmUris.PT100_INPUT2_VALUE.equals(measure.getModelNode())
                || LdmUris.ANALOG_INPUT1_VALUE.equals(measure.getModelNode())
                || LdmUris.ANALOG_INPUT2_VALUE.equals(measure.getModelNode())
                || LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_PUMP_CURRENT.equals(measure.getModelNode())
                || LdmUris.LCLCD_MOTOR_PROTECTION2_RECONFIG_PUMP_CURRENT.equals(measure.getModelNode())
                || LdmUris.ANALOG_INPUT3_VALUE.equals(measure.getModelNode())) {

            // Same rule as above: under 100 gets one decimal, and 100 or more keeps its digits.
            if (dm.scaledValue < 100)
                dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, 1);
            updateTextWidget(textwidget, dm, includeUnitInWidget);
            return mapUnitString(context, dm.displayUnit());
        }

        if (LdmUris.SERIAL_NO.equals(measure.getModelNode())) {
            dm.setMinimumIntegerDigits(8);
        } else {
            if (unitStringText != null) {
                // The given text replaces the measure's unit. The raw scaled value is shown, and
                // that text is returned as the unit.
                DisplayMeasurement mapped = new DisplayMeasurement(unitStringText, measure.getScaledValue());
                updateTextWidget(textwidget, mapped, includeUnitInWidget);
                return mapUnitString(context, unitStringText);
            }

            if (forceUnit != null) {
                // When conversion yields null or NaN, the unconverted measurement is shown in its
                // own unit. lfs_tank_volume keeps one decimal; every other converted value is
                // shown with none.
                Double converted = UnitConversion.convertValue(measure.getUnit(), forceUnit.getShortName(), measure.getScaledValue());

                if (converted != null && !converted.isNaN()) {
                    if(strmodel.equalsIgnoreCase("lfs_tank_volume"))
                        dm = UnitConversion.makeDisplayMeasurementUnconverted(forceUnit, converted, 1);
                    else
                        dm = UnitConversion.makeDisplayMeasurementUnconverted(forceUnit, converted, 0);
                }
                updateTextWidget(textwidget, dm, includeUnitInWidget);

                return mapUnitString(context, dm != null ? dm.displayUnit() : "");
            }
            else if (dm.getShortUnitOrNull() != null
                    && ("s".equals(dm.getShortUnitOrNull())
                    || "min".equals(dm.getShortUnitOrNull()))) {

                // Time values are shown as hours, minutes and seconds

                // MIXIT TI values: seconds with one decimal
                if (family_unit == 47 && type_unit == 2 && uri != null && (uri.getUri().equals(LdmUris.MIXIT_COOLING_SUB_TI.getUri()) ||
                        uri.getUri().equals(LdmUris.MIXIT_COOLING_TI.getUri()) ||
                        uri.getUri().equals(LdmUris.MIXIT_HEATING_TI.getUri()) ||
                        uri.getUri().equals(LdmUris.MIXIT_HEATING_SUB_TI.getUri()))) {

                    dm.setFractionDigits(1);
                    double s;
                    try {
                        // Parsing uses the default-locale DecimalFormat. A parse failure is logged
                        // and shown as 0. Appending a double uses Double.toString, so 12 shows as
                        // "12.0" and 12.5 as "12.5".
                        s = Objects.requireNonNull(new DecimalFormat().parse(dm.displayValue())).doubleValue();
                    } catch (ParseException e) {
                        Log.e("GuiWidget", Objects.requireNonNull(e.getMessage()));
                        s = 0;
                    }
                    String Sec = mapUnitString(context, "s");
                    StringBuilder sb = new StringBuilder();
                    sb.append(s).append(" ").append(Sec).append(" ");
                    setFormattedText(textwidget, sb.toString());
                    return "";
                }

                String strTime = dm.displayValue();
                double flashTime;
                try {
                    flashTime = Objects.requireNonNull(new DecimalFormat().parse(strTime)).doubleValue();
                } catch (ParseException e) {
                    Log.e("Error", Objects.requireNonNull(e.getMessage()));
                    flashTime = 0;
                }


                if ("min".equals(dm.getShortUnitOrNull())) {
                    // Minute values are turned into seconds so the splitting below works in one
                    // unit. For example, 2.5 min becomes 150 s.
                    flashTime *= 60;
                }
                int hours = 0;
                int minutes;
                double secondsLeft;

                // check for hours
                if (flashTime > 60 * 60) {
                    hours = (int) (Math.floor(flashTime / (60 * 60)));
                    minutes = (int) (Math.floor((flashTime - (hours * 60 * 60)) / 60));
                    secondsLeft = 0;
                } else {
                    minutes = (int) (Math.floor(flashTime / 60));
                    secondsLeft = flashTime - (minutes * 60);
                    hours = 0;
                }

                String hour = mapUnitString(context, "h");
                String minute = mapUnitString(context, "min");
                String sec = mapUnitString(context, "s");

                StringBuilder sb = new StringBuilder();

                // add hours:
                if (hours > 0) {
                    sb.append(hours).append(" ").append(hour).append(" ");
                }

                // add minutes:
                if ((hours < 2 * 24 && minutes > 0) || LdmUtils.isRedwolfDevice(GuiWidget.geni_device) || LdmUtils.isMagna1Device(GuiWidget.geni_device)) {
                    sb.append(minutes).append(" ").append(minute).append(" ");
                }

                // add seconds:
                if (hours == 0) {

                    NumberFormat formatter = NumberFormat.getInstance();
                    // Seconds are truncated, not rounded, to one decimal, so 12.37 s shows as
                    // 12.3. Seconds appear only for values whose unit is "s". A "min" value under
                    // one minute shows "0 min".
                    formatter.setRoundingMode(RoundingMode.DOWN);
                    formatter.setMaximumFractionDigits(1);

                    if (secondsLeft >= 0 && "s".equals(dm.getShortUnitOrNull())) {
                        sb.append(formatter.format(secondsLeft)).append(" ").append(sec).append(" ");
                    }

                    if ("min".equals(dm.getShortUnitOrNull()) && minutes == 0) {
                        sb.append(minutes).append(" ").append(minute).append(" ");
                    }
                }


                if(uri != null && uri.getUri().equals("/lclcd/automatic_testrun_conf_obj/days_without_activity") && measure != null) {
                    sb = new StringBuilder();
                    // whole days, rounded up
                    if (hours % 24 != 0 || minutes != 0 || (int) (flashTime % 60) != 0 )
                        hours = (hours / 24) + 1;
                    else
                        hours = hours / 24;
                    String day = mapUnitString(context, "day");
                    DisplayMeasurement roundedRunningTimeValue = new DisplayMeasurement(day, hours, 0);
                    sb.append(roundedRunningTimeValue.displayValue()).append(" ").append(roundedRunningTimeValue.displayUnit()).append(" ");
                }
                // GEP 40 running times are shown in whole minutes, rounded up
                else if(uri != null && (uri.getUri().equals("/gep40/runtime_alternation_config_obj/max_running_time") || uri.getUri().equals("/gep40/runtime_alternation_config_obj/cooldown_time"))
                        && measure != null) {
                    sb = new StringBuilder();

                    // The hours variable is reused to hold whole minutes, rounded up. For example,
                    // 125 s gives 2 + 1 = 3 min, and 120 s gives 2 min.
                    if (flashTime >= 60)
                        hours = (int) Math.floor(flashTime / 60);

                    if ((int) (flashTime % 60) != 0)
                        hours = hours + 1;

                    String minutesUnit = mapUnitString(context, "min");
                    DisplayMeasurement roundedRunningTimeValue = new DisplayMeasurement(minutesUnit, hours, 0);
                    sb.append(roundedRunningTimeValue.displayValue()).append(" ").append(roundedRunningTimeValue.displayUnit()).append(" ");
                }
                else if (uri != null && uri.getUri() != null && uri.getUri().equals(LdmUris.OVER_VOLTAGE_CONFIG_ALARM_ENABLED.getUri())) {

                    if(GuiWidget.geni_device != null) {
                        // For this row the enabled or disabled text replaces the time.
                        boolean ovdStatus = LdmUtils.getVoltageDetectionStatus(GuiWidget.geni_device.getCurrentMeasures());
                        String strDisabled = context.getResources().getString(R.string.ov_Disabled);
                        String strEnabled = context.getResources().getString(R.string.ov_Enabled);
                        String status = ovdStatus ? strEnabled : strDisabled;
                        sb = new StringBuilder();
                        sb.append(status);
                    }
                }

                setFormattedText(textwidget, sb.toString());
                return "";
            }

            if (GuiWidget.geni_device != null) {
                    /*
                     *  LCLCD series: voltage values are shown with their unit
                     */
                if (LdmUtils.isLCLCDSeries(GuiWidget.geni_device.getCurrentMeasures())) {
                    // Only an exact "V" unit is handled here. Other units go on to the generic
                    // display below.
                    if (dm.displayUnit() != null && "V".equals(dm.displayUnit())) {

                        StringBuilder sb = new StringBuilder();
                        sb.append(dm.displayValue()).append(" ").append(dm.displayUnit()).append(" ");


                        /*
                         * Over and under voltage limits use the phase 3 values
                         * when phase 3 is connected
                         */
                        if (uri != null && uri.getUri() != null && uri.getUri().equals(LdmUris.OVER_VOLTAGE_CONFIG_ALARM_LIMIT.getUri())) {

                            // With phase 3 connected, the limit shown is read from the phase 3
                            // value, not from this measure.
                            if (GuiWidget.geni_device != null && LdmUtils.isPhase3Connected(GuiWidget.geni_device.getCurrentMeasures()))
                                updateUnderOverVoltageValues(textwidget, LdmUris.OVER_VOLTAGE_CONFIG_PHASE3_ALARM_LIMIT);
                             else
                                setFormattedText(textwidget, sb.toString());

                        } else if (uri != null && uri.getUri() != null && uri.getUri().equals(LdmUris.OVER_VOLTAGE_CONFIG_WARNING_LIMIT.getUri())) {

                            if (GuiWidget.geni_device != null && LdmUtils.isPhase3Connected(GuiWidget.geni_device.getCurrentMeasures()))
                                updateUnderOverVoltageValues(textwidget, LdmUris.OVER_VOLTAGE_CONFIG_PHASE3_WARNING_LIMIT);
                            else
                                setFormattedText(textwidget, sb.toString());

                        } else if (uri != null && uri.getUri() != null && uri.getUri().equals(LdmUris.UNDER_VOLTAGE_CONFIG_ALARM_LIMIT.getUri())) {


                            if (GuiWidget.geni_device != null && LdmUtils.isPhase3Connected(GuiWidget.geni_device.getCurrentMeasures()))
                                updateUnderOverVoltageValues(textwidget, LdmUris.UNDER_VOLTAGE_CONFIG_PHASE3_ALARM_LIMIT);
                            else
                                setFormattedText(textwidget, sb.toString());

                        } else if (uri != null && uri.getUri() != null && uri.getUri().equals(LdmUris.UNDER_VOLTAGE_CONFIG_WARNING_LIMIT.getUri())) {


                            if (GuiWidget.geni_device != null && LdmUtils.isPhase3Connected(GuiWidget.geni_device.getCurrentMeasures()))
                                updateUnderOverVoltageValues(textwidget, LdmUris.UNDER_VOLTAGE_CONFIG_PHASE3_WARNING_LIMIT);
                            else
                                setFormattedText(textwidget, sb.toString());

                        } else
                            setFormattedText(textwidget, sb.toString());

                        return "";
                    }
                }
            }
            // A NaN value shows the empty placeholder.
            if (!Double.isNaN(dm.scaledValue)) {

                if (uri != null && uri.getUri() != null && uri.getUri().equals("/lclcd/dry_run_config_obj/power_limitation")) {

                    // Watts are shown as kilowatts with two decimals. For example, 1500 W becomes
                    // 1.5 kW.
                    DisplayMeasurement kiloWatt = new DisplayMeasurement(R10KApplication.getInstance().getResources().getString(R.string.unit_kW), UnitConversion.getRoundedFractionValue((dm.scaledValue / 1000), 2), 2);
                    updateTextWidget(textwidget, kiloWatt, true);
                    return mapUnitString(context, R10KApplication.getInstance().getResources().getString(R.string.unit_kW));
                } else if (uri != null && uri.getUri() != null && uri.getUri().equals(LdmUris.NO_FLOW_ENABLED.getUri()) && GuiWidget.geni_device != null) {
                    // This row shows a combined status, using the auto-reset flag as its second
                    // input. "" is returned, so no separate unit is shown.
                    updateDetectionStatus(context, GuiWidget.geni_device.getCurrentMeasures(), textwidget, uri, LdmUris.NO_FLOW_AUTO_RESET_ENABLED);
                    return "";
                } else if (uri != null && uri.getUri() != null && uri.getUri().equals(LdmUris.DRY_RUN_ENABLED.getUri()) && GuiWidget.geni_device != null) {
                    updateDetectionStatus(context, GuiWidget.geni_device.getCurrentMeasures(), textwidget, uri, LdmUris.DRY_RUN_AUTO_RESET_ENABLED);
                    return "";
                } else {
                    updateTextWidget(textwidget, dm, includeUnitInWidget);
                    return mapUnitString(context, dm.displayUnit());
                }
            } else {
                updateTextWidget(textwidget, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
            }
        }

    }else if (GuiWidget.geni_device != null){
            Context context = textwidget.getContext();
        // Multipump TP mode display
        int filmy = GuiWidget.geni_device.getUnit_familiy() & 0xFF;
        int ftype = GuiWidget.geni_device.getUnit_type() & 0xFF;
        // Only family 47, type 2 handles the TP mode row. Modes 1 to 4 map to their labels.
        if ((filmy == 47) && (ftype == 2)) {
            if (uri != null && uri.getUri().equals("/Pump/multi/tp_mode")) {
                if (Utils.getInstance().getTPMode() == 1) {
                    setFormattedText(textwidget, context.getResources().getString(R.string.wn_connect_alternating_on_time));
                    return "";
                } else if (Utils.getInstance().getTPMode() == 2) {
                    setFormattedText(textwidget, context.getResources().getString(R.string.wn_connect_alternating_on_energy));
                    return "";
                } else if (Utils.getInstance().getTPMode() == 3) {
                    setFormattedText(textwidget, context.getResources().getString(R.string.assist_multipumpsetup_setup_type_tp_mode_cascade));
                    return "";
                } else if (Utils.getInstance().getTPMode() == 4) {
                    setFormattedText(textwidget, context.getResources().getString(R.string.assist_multipumpsetup_setup_type_tp_mode_backup));
                    return "";
                }
                else
                    setFormattedText(textwidget,"-");
            }
        }
    }
        // Reached whenever no branch above returned. It clears the widget and returns "" as the
        // unit.
        updateTextWidget(textwidget, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
        return "";
    }

}
