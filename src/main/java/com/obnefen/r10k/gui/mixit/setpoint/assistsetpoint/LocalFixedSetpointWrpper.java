/*
 * Runs the local fixed setpoint step of an assist flow: it picks a single setpoint editor or a
 * heating/cooling tab editor from the application area type, and on Next writes the entered values
 * into the shared URI map of the MixitGuiContextDelegate found in the GuiContext. The step's name
 * then decides where the flow goes: initial-setup summary, setup summary, pump setup, or a dialog
 * with no next step. The widget is created lazily in getWidget, and getNextStep only writes values
 * for the editor that was actually created.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.ApplicationTypeTabWidget;
import com.obnefen.r10k.gui.EditorWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.SetpointWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.mixit.initialsetup.MixitInitialSetupPumpSetupWrapper;
import com.obnefen.r10k.gui.mixit.initialsetup.MixitIntialSetupSummaryWrapper;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmUris;

import java.util.List;

public class LocalFixedSetpointWrpper extends AssistWidgetAbstraction {
    private boolean isFromTurnOnHeating = false;

    private SetpointWidget setpointWidget;
    private ApplicationTypeTabWidget tabWidget;
    private EditorWidget selectedWidget;
    /**
     * Stays null if the GuiContext holds no MixitGuiContextDelegate; getNextStep then writes
     * nothing and returns null.
     */
    public MixitGuiContextDelegate gcd=null;

	public LocalFixedSetpointWrpper(GuiContext gc, String name, int id, boolean isFromTurnOnHeating) {
		super(gc, name, id);
        this.isFromTurnOnHeating = isFromTurnOnHeating;
        List<GuiContextDelegate> listGuiContext = gc.getListDelegate();
        // Only the first matching delegate in the list is used.
        for(GuiContextDelegate gCDelegateObj : listGuiContext) {
            if(gCDelegateObj instanceof MixitGuiContextDelegate){
                gcd = (MixitGuiContextDelegate) gCDelegateObj;
                break;
            }
        }
	}

	@Override
	public GuiWidget getWidget() {
        if(selectedWidget == null){
            selectedWidget = selectWidget();
        }
		return selectedWidget;
	}

    public EditorWidget selectWidget(){
        int inputAreaTypeValue = Utils.getInstance().getApplicationAreaTypeValue(gcd,gc);
        // Heating and cooling together get the tab widget, unless coming from turn-on heating
        if (inputAreaTypeValue == 2 && !isFromTurnOnHeating) {
            tabWidget = new ApplicationTypeTabWidget(gc, "Local_fixed_setpoint", GuiContext.WIDGET_ID.INITIAL_SETPOINT_WIDGET_ID.hashCode(), true,name.equals("commissioning"));
            return tabWidget;
        }
        // Any area type other than 2, or any type when coming from turn-on heating, gets the
        // single SetpointWidget.
        setpointWidget = new SetpointWidget(gc,"Local_fixed_setpoint", GuiContext.WIDGET_ID.INITIAL_SETPOINT_WIDGET_ID.hashCode(),true);
        setpointWidget.setFromTurnOnHeating(isFromTurnOnHeating);
        setpointWidget.configureForAssist();
        return setpointWidget;
    }

	@Override
	public AssistWidgetAbstraction getNextStep() {
        // The area type is read again here rather than remembered from selectWidget; the null
        // checks on setpointWidget and tabWidget mean a branch whose editor was never created
        // writes nothing.
        int inputAreaTypeValue = Utils.getInstance().getApplicationAreaTypeValue(gcd,gc);
        if (gcd != null) {
            // Coming from turn-on heating, only REF_ACT is written and nothing is tracked,
            // whatever the area type.
            if (isFromTurnOnHeating) {
                if (setpointWidget != null) {
                    gcd.getUriKeyValue().put(LdmUris.REF_ACT.getUri(), (float) setpointWidget.getSetPointValue());
                }
            } else {
                // 0 stores the single value under REF_ACT, 1 under MIXIT_COOLING_LOCAL_SET_POINT,
                // and 2 stores the tab's HEATING and COOLING values under both keys; any other
                // value stores nothing. Each store is a float cast of the double setpoint, e.g.
                // 21.5 becomes 21.5f.
                switch (inputAreaTypeValue) {
                    case 0:
                        if (setpointWidget != null) {
                            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("nextClicked", "heatingLocalFixedSetpoint", String.valueOf(setpointWidget.getSetPointValue()));
                            gcd.getUriKeyValue().put(LdmUris.REF_ACT.getUri(), (float) setpointWidget.getSetPointValue());
                        }
                        break;
                    case 1:
                        if (setpointWidget != null) {
                            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("nextClicked", "coolingLocalFixedSetpoint", String.valueOf(setpointWidget.getSetPointValue()));
                            gcd.getUriKeyValue().put(LdmUris.MIXIT_COOLING_LOCAL_SET_POINT.getUri(), (float) setpointWidget.getSetPointValue());
                        }
                        break;
                    case 2:
                        if (tabWidget != null) {
                            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("nextClicked", "heatingLocalFixedSetpoint", String.valueOf(tabWidget.getSetPointValue("HEATING")));
                            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("nextClicked", "coolingLocalFixedSetpoint", String.valueOf(tabWidget.getSetPointValue("COOLING")));
                            gcd.getUriKeyValue().put(LdmUris.REF_ACT.getUri(), (float) tabWidget.getSetPointValue("HEATING"));
                            gcd.getUriKeyValue().put(LdmUris.MIXIT_COOLING_LOCAL_SET_POINT.getUri(), (float) tabWidget.getSetPointValue("COOLING"));
                        }
                        break;

                }
            }
            // Initial_setup and commissioning also set MIXIT_INITIAL_SETUP_VALUE to 1; any other
            // name goes to SetupSummaryWrapper without it.
            if (name.equals("Initial_setup")) {
                gcd.getUriKeyValue().put(LdmUris.MIXIT_INITIAL_SETUP_VALUE.getUri(), 1F);
                MixitIntialSetupSummaryWrapper mixitIntialSetupSummaryWrapper = new MixitIntialSetupSummaryWrapper(gc,name,id);
                mixitIntialSetupSummaryWrapper.setFromTurnOnHeating(isFromTurnOnHeating);
                return mixitIntialSetupSummaryWrapper;
            } else if(!name.equals("commissioning")) {
                return new SetupSummaryWrapper(gc,name,id,isFromTurnOnHeating);
            }else if(name.equals("commissioning")){
                gcd.getUriKeyValue().put(LdmUris.MIXIT_INITIAL_SETUP_VALUE.getUri(), 1F);
                // Commissioning with area type 2 opens the local setpoint dialog and returns null,
                // so no next step is pushed from here.
                if(inputAreaTypeValue != 2){
                    return new MixitInitialSetupPumpSetupWrapper(gc,name,id);
                }else {
                    Utils.localSetpointDialog(gc, name, id);
                    return null;
                }
            }
        }
        return null;
	}



	/**
	 * Step 1 of 2, with counter and header hidden.
	 */
	@Override
	public int widgetNumber() {
		return 1;
	}

	@Override
	public int totalNumberOfSteps() {
        return 2;
	}


	@Override
	public int widgetTitleResId(Resources res) {
		return R.string.title_mixit_intialsetup_localfixedpoint;
	}

    @Override
    public boolean isStepCounterVisible() {
        return false;
    }

    @Override
    public boolean isHeaderVisible() {
        return false;
    }


}
