/*
 * Shows the screen for choosing an IO control mode and decides which step of the assist flow comes
 * next. The listener and the image resource reach this object through setNextDisable and
 * widgetHeaderResId, and getWidget passes their current values into a new CIOControlScreenUI, so
 * both setters must run before getWidget for the UI to receive them. getNextStep reads the device
 * series from the current measurements, and the group and selected position from the
 * CIOGuiContextDelegate. It matches that position against the ordinals of the mode enum for the
 * series and group, then returns the wrapper for the chosen mode's first screen.
 */
package com.obnefen.r10k.gui.io;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.ldm.LdmUtils;

public class CIOControlScreenWrapper extends AssistWidgetAbstraction {

    /**
     * Passed on to the UI and to the analog input wrapper; in the LC2X2 CIO branch, the value 50
     * also picks a different mode list.
     */
    private final int familyType;
    /**
     * Stays null until setNextDisable runs; getWidget hands over whatever value this holds at that
     * moment.
     */
    private NextDisability iNextDisable;
    /**
     * Stays null until widgetHeaderResId runs; a widget that is already built does not see a later
     * change.
     */
    private IWidgetImageResource iWidgetImageResource;

    public CIOControlScreenWrapper(GuiContext gc, int familyType, String name, int id) {
        super(gc,name,id);
        this.familyType = familyType;
    }

    @Override
    public GuiWidget getWidget() {
        // Builds a new UI on each call, so view state is not shared between calls.
        return new CIOControlScreenUI(gc, familyType, name, id, iNextDisable, iWidgetImageResource);
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        // The title is one fixed string resource; the resources argument does not change it.
        return R.string.lclcd_select_function_anlog_input;
    }

    @Override
    public void widgetHeaderResId(IWidgetImageResource imageResource){
        // Despite the method name, nothing is returned; the provider is only stored for getWidget.
        iWidgetImageResource = imageResource;
    }

    @Override
    public void setNextDisable(NextDisability listener) {
        iNextDisable = listener;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        // The cast throws ClassCastException if the context's delegate is not a
        // CIOGuiContextDelegate.
        CIOGuiContextDelegate cioGuiContextDelegate = ((CIOGuiContextDelegate)gc.getDelegate());
        // The position is compared with enum ordinals, so the order of each mode enum must match
        // the order of the options the user picked from.
        int position = cioGuiContextDelegate.getPosition();
        // LC2X1 is tested first; a device that is neither LC2X1 nor LC2X2 falls through to the
        // null at the end.
        if (LdmUtils.isLC2X1Series(gc.getCurrentMeasurements())) {
            // A CIO group on LC2X1 offers five modes: analog, digital in, digital out, temperature
            // and pulse.
            if (cioGuiContextDelegate.getGroup().getShortName() == IOEnumValues.SHORT_NAME_CIO) {
                if (CIOClass.ExplainAllControlMode.ANALOG_INPUT.ordinal()==position)
                    return new CIOAnalogInputScreen1Wrapper(gc, name, id, familyType);
                else if (CIOClass.ExplainAllControlMode.DIGITAL_INPUT.ordinal()==position)
                    return new CIODigitalInputScreen1Wrapper(gc, name, id);
                else if (CIOClass.ExplainAllControlMode.DIGITAL_OUTPUT.ordinal()==position)
                    return new CIODigitalOutputScreen1Wrapper(gc, name, id);
                else if (CIOClass.ExplainAllControlMode.TEMPERATURE_INPUT.ordinal()==position)
                    return new CIOTemperatureInputScreen1Wrapper(gc, name, id);
                else if (CIOClass.ExplainAllControlMode.PULSE_INPUT.ordinal()==position)
                    return new CIOPulseInputScreen1Wrapper(gc, name, id);
            } else if (cioGuiContextDelegate.getGroup().getShortName() == IOEnumValues.SHORT_NAME_DIO) {
                // A DIO group offers only digital input, digital output and pulse input, so its
                // ordinals come from a separate, shorter enum.
                if (CIOClass.DIOControlMode.DIGITAL_INPUT.ordinal()==position)
                    return new CIODigitalInputScreen1Wrapper(gc, name, id);
                else if (CIOClass.DIOControlMode.DIGITAL_OUTPUT.ordinal()==position)
                    return new CIODigitalOutputScreen1Wrapper(gc, name, id);
                else if (CIOClass.DIOControlMode.PULSE_INPUT.ordinal()==position)
                    return new CIOPulseInputScreen1Wrapper(gc, name, id);
            }
        } else if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements())) {
            if (cioGuiContextDelegate.getGroup().getShortName() == IOEnumValues.SHORT_NAME_CIO) {
                // Example: familyType 50 with a CIO group whose getIndex() is 0 (0 + 1 == 1) uses
                // the 242 list, which has no digital output or temperature entry, so the same
                // position can name a different mode than in the other list.
                if (familyType == 50 && cioGuiContextDelegate.getGroup().getShortName() == IOEnumValues.SHORT_NAME_CIO && (cioGuiContextDelegate.getGroup().getIndex()+1) == 1) {
                    if (CIOClass.Explain242AllControlModeSP.ANALOG_INPUT.ordinal()==position)
                        return new CIOAnalogInputScreen1Wrapper(gc, name, id, familyType);
                    else if (CIOClass.Explain242AllControlModeSP.DIGITAL_INPUT.ordinal()==position)
                        return new CIODigitalInputScreen1Wrapper(gc, name, id);
                    else if (CIOClass.Explain242AllControlModeSP.PULSE_INPUT.ordinal()==position)
                        return new CIOPulseInputScreen1Wrapper(gc, name, id);
                }else {
                    // Every other LC2X2 CIO group uses the five-mode SP list.
                    if (CIOClass.ExplainAllControlModeSP.ANALOG_INPUT.ordinal()==position)
                        return new CIOAnalogInputScreen1Wrapper(gc, name, id, familyType);
                    else if (CIOClass.ExplainAllControlModeSP.DIGITAL_INPUT.ordinal()==position)
                        return new CIODigitalInputScreen1Wrapper(gc, name, id);
                    else if (CIOClass.ExplainAllControlModeSP.DIGITAL_OUTPUT.ordinal()==position)
                        return new CIODigitalOutputScreen1Wrapper(gc, name, id);
                    else if (CIOClass.ExplainAllControlModeSP.TEMPERATURE_INPUT.ordinal()==position)
                        return new CIOTemperatureInputScreen1Wrapper(gc, name, id);
                    else if (CIOClass.ExplainAllControlModeSP.PULSE_INPUT.ordinal()==position)
                        return new CIOPulseInputScreen1Wrapper(gc, name, id);
                }
            } else if (cioGuiContextDelegate.getGroup().getShortName() == IOEnumValues.SHORT_NAME_DIO) {
                // LC2X2 DIO groups use the SP variant of the three-mode DIO list.
                if (CIOClass.DIOControlModeSP.DIGITAL_INPUT.ordinal()==position)
                    return new CIODigitalInputScreen1Wrapper(gc, name, id);
                else if (CIOClass.DIOControlModeSP.DIGITAL_OUTPUT.ordinal()==position)
                    return new CIODigitalOutputScreen1Wrapper(gc, name, id);
                else if (CIOClass.DIOControlModeSP.PULSE_INPUT.ordinal()==position)
                    return new CIOPulseInputScreen1Wrapper(gc, name, id);
            }
        }

        // Null is returned when the series is not matched, the group is neither CIO nor DIO, or
        // the position matches no ordinal.
        return null;
    }

    @Override
    public boolean isHeaderVisible() {
        // This step hides the shared header.
        return false;
    }

    @Override
    public int widgetNumber() {
        // Step 1 of the 5 reported by totalNumberOfSteps.
        return 1;
    }

    @Override
    public int totalNumberOfSteps() {
        // Fixed at 5 whichever branch getNextStep later takes.
        return 5;
    }
}
