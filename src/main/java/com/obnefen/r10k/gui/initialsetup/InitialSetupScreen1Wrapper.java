/*
 * Presents the unit-selection page as a step of the assisted setup flow. getWidget builds a fresh
 * InitialSetupScreen1UI on every call and hands it the NextDisability received through
 * setNextDisable. getNextStep saves the chosen unit as a global preference, sends it to the
 * controller and picks the next page: the motor-current page when either motor protection is
 * installed, otherwise page 4.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;

public class InitialSetupScreen1Wrapper extends AssistWidgetAbstraction {

    private NextDisability nextDisability;

    public InitialSetupScreen1Wrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public GuiWidget getWidget() {
        // A new widget is built on each call, so getNextStep depends only on the delegate map and
        // not on fields of the shown instance. setNextDisable must be called first, or the widget
        // receives a null NextDisability.
        return new InitialSetupScreen1UI(gc, name, id, nextDisability);
    }

    @Override
    public int widgetNumber() {
        return AbstractInitialSetupWidget.CurrentPageNumber;
    }

    @Override
    public int totalNumberOfSteps() {
        // 10-2 = 8 when SP
        // 10 rest
        return LdmUtils.isSPController(gc.getCurrentMeasurements()) ? 8 : 10;
    }

    @Override
    public void setNextDisable(NextDisability l) {
        this.nextDisability = l;
    }


    @Override
    public AssistWidgetAbstraction getNextStep() {

        SharedPreferences data = gc.getSharedPreferences();

        try {

            InitialSetupGuiContextDelegate gcd = InitialSetupGuiContextDelegate.getCurrentDelegate(gc);

            Float unitUS = (gcd.getUriKeyValue().get(LdmUris.LCLCD_UNIT_POLICY.getUri()));

            // A stored 0 (meter) clears the US-unit preference, and any other value, such as feet
            // at 1, sets it. If no unit was stored, unboxing the null throws, the exception is
            // only logged, and the preference stays as it was.
            if (unitUS.intValue() == 0) {
                R10KPreferences.setGlobalUnitIsUsUnit(data, false);
            } else {
                R10KPreferences.setGlobalUnitIsUsUnit(data, true);
            }
        } catch (Exception e) {
            Log.d("UnitException", e.getLocalizedMessage());
        }

        // Send Unit POLICY to the controller
        InitialSetupScreen1UI widget = (InitialSetupScreen1UI) getWidget();
        // This works on an instance that was never shown, because sendUnitValues reads only gc and
        // the delegate map.
        widget.sendUnitValues();

        LdmMeasure motorStateUri = (gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION1_INSTALLED));
        // A pump counts as installed when its protection measure exists and its scaled value,
        // truncated to int, is nonzero. For example, 0.5 truncates to 0 and counts as not
        // installed.
        int pump1Installed = (motorStateUri != null && ((int) motorStateUri.getScaledValue()) != 0) ? 1 : 0;

        LdmMeasure motorStateUri2 = (gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION2_INSTALLED));
        int pump2Installed = (motorStateUri2 != null) ? (((int) motorStateUri2.getScaledValue()) != 0) ? 1 : 0 : 0;

        // Page 2 asks for motor currents, so it is skipped when neither pump is installed.
        if (pump1Installed == 0 && pump2Installed == 0) {
            return new InitialSetupScreen4Wrapper(gc, name, id);
        } else {
            return new InitialSetupScreen2Wrapper(gc, name, id);
        }
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.lclcd_initial_select_unit;
    }

}
