/*
 * Provides the pump setup step of the assist flow. getWidget shows the heating or the cooling
 * setpoint widget, chosen by the application area type. getNextStep copies the control modes that
 * apply to that type from the current measurements into the delegate's URI map, then moves on to
 * the naming step. The constructor looks up the delegate once, and both methods share it; it also
 * records a page view.
 */
package com.obnefen.r10k.gui.mixit.initialsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AbstractMixitWidget;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;

import java.util.List;

public class MixitInitialSetupPumpSetupWrapper extends AssistWidgetAbstraction {
    /**
     * First MixitGuiContextDelegate found in the context's delegate list; it stays null when the
     * list holds none.
     */
    private MixitGuiContextDelegate gcd;
    private  NextDisability nextDisability;

    public MixitInitialSetupPumpSetupWrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
        List<GuiContextDelegate> listDelegate = gc.getListDelegate();
        // The loop stops at the first match, so only one delegate is ever used.
        for(GuiContextDelegate delegate : listDelegate) {
            if (delegate instanceof MixitGuiContextDelegate) {
                gcd = (MixitGuiContextDelegate) delegate;
                break;
            }
        }
        TrackerUtils.getTrackerInstance().trackPage("pumpSetupShown");
    }
    @Override
    public GuiWidget getWidget() {
        // Called on the class, so the return flag is shared by all AbstractMixitWidget instances;
        // it is set to true on every getWidget call.
        AbstractMixitWidget.setReturn(true);
        int mode = Utils.getInstance().getApplicationAreaTypeValue(gcd, gc);
        // Area types 0 and 2 both show the heating setpoint widget, 1 shows cooling, and any other
        // value returns no widget.
        switch (mode) {
            case 0:
            case 2:
                return  gc.findWidgetById(GuiContext.WIDGET_ID.PUMPSETPOINT_HEATING);

            case 1:
                return  gc.findWidgetById(GuiContext.WIDGET_ID.PUMPSETPOINT_COOLING);

            default:
                return null;
        }


    }

    /**
     * Stores the control modes as floats under their URI strings in the delegate's map, so later
     * steps can read them from there.
     */
    @Override
    public AssistWidgetAbstraction getNextStep() {
        final LdmMeasure controlModeMeasure =  gc.getCurrentMeasurements().getMeasure(LdmUris.CONTROLMODE);
        LdmMeasure controlModeCoolingMeasure =  gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_COOLING_CONTROL_MODE);

        int mode = Utils.getInstance().getApplicationAreaTypeValue(gcd, gc);

          // Mode 2 stores both modes only when both measures exist. For example, mode 2 with the
          // cooling measure missing falls through the else chain, where the checks for 1 and 0
          // fail, so nothing is stored.
          if ((mode == 2) && controlModeMeasure != null && controlModeCoolingMeasure != null) {
              gcd.getUriKeyValue().put(LdmUris.CONTROLMODE.getUri(),(float) controlModeMeasure.getScaledValue());
              gcd.getUriKeyValue().put(LdmUris.MIXIT_COOLING_CONTROL_MODE.getUri(),(float) controlModeCoolingMeasure.getScaledValue());
          } else {
              if ((mode == 1) && controlModeCoolingMeasure != null) {
                  gcd.getUriKeyValue().put(LdmUris.MIXIT_COOLING_CONTROL_MODE.getUri(), (float) controlModeCoolingMeasure.getScaledValue());
              }

              else {
                  if ((mode == 0) && controlModeMeasure != null) {
                      gcd.getUriKeyValue().put(LdmUris.CONTROLMODE.getUri(), (float) controlModeMeasure.getScaledValue());

                  }
              }
          }

        // The naming step reuses this step's name and id.
        return new MixitInitialSetupNameWrapper(gc, name, id);
    }
    @Override
    public int widgetNumber() {

        // Taken from AbstractMixitWidget's static state rather than held by this step.
        return AbstractMixitWidget.getCurrentPageNumber();
    }
    @Override
    public void setNextDisable(NextDisability nextDisable) {
        this.nextDisability = nextDisable;
    }
    @Override
    public boolean isHeaderVisible() {
        return false;
    }

    @Override
    public boolean isStepCounterVisible() {
        return false;
    }

    @Override
    public int totalNumberOfSteps() {
        return 1;
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.report_pump_setup;
    }
}
