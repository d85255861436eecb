/*
 * Wraps the summary widget as one step of the assisted setup and decides which step, if any,
 * follows it. A wrapper named "Initial_setup" is treated as the final step: it reports itself as
 * last, leaves the next button to the host, and yields no next step. Any other name takes the next
 * step from two sources: the setpoint source held by the first MixitGuiContextDelegate in the
 * context, and two package-enable measurements from the current measurements. Call
 * setFromTurnOnHeating before getWidget, because the flag is only copied into a widget when
 * getWidget builds it.
 */
package com.obnefen.r10k.gui.mixit.initialsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;

public class MixitIntialSetupSummaryWrapper extends AssistWidgetAbstraction {
    /**
     * The name is compared against this value to switch between final-step mode and the branching
     * mode of getNextStep.
     */
    private String mTxtInitialSetup = "Initial_setup";
    private boolean isFromTurnOnHeating = false;
   /**
    * The loop in getNextStep only assigns this field when it finds a matching delegate, so a
    * delegate found earlier stays cached across later calls.
    */
   public MixitGuiContextDelegate gcd;

    public MixitIntialSetupSummaryWrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public GuiWidget getWidget() {
        // A new widget is built on each call, and it gets whatever flag value was last set.
        MixitIntialSetupSummaryWidget mixitIntialSetupSummaryWidget = new MixitIntialSetupSummaryWidget(gc, name, id, true);
        mixitIntialSetupSummaryWidget.setFromTurnOnHeating(isFromTurnOnHeating);
        return mixitIntialSetupSummaryWidget;
    }

    @Override
    public boolean isLastWidget() {
        // The result is always the opposite of handlesNextButton: the final-step name gives a last
        // widget whose next button the wrapper does not handle.
        if (mTxtInitialSetup.equals(name)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean handlesNextButton() {
        return !mTxtInitialSetup.equals(name);
    }

    public void setFromTurnOnHeating(boolean value) {
        isFromTurnOnHeating = value;
    }

    @Override
    public int totalNumberOfSteps() {
        // The step is fixed at 2 of 2, although the step counter is hidden.
        return 2;
    }

    @Override
    public int widgetNumber() {
        return 2;
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.helptitle_assisted_setpoint_source;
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
    public AssistWidgetAbstraction getNextStep() {
        if (mTxtInitialSetup.equals(name)) {
            return null;
        } else {
            // The first matching delegate in the list is used, and the loop stops there.
            for (GuiContextDelegate contextDelegate : gc.getListDelegate()) {
                if (contextDelegate instanceof MixitGuiContextDelegate) {
                    gcd = (MixitGuiContextDelegate) contextDelegate;
                    break;
                }
            }
            if (gcd != null) {
                // Without a key-value map there is no setpoint source to read, so no next step is
                // offered.
                if (gcd.getUriKeyValue() == null) {
                    return null;
                }else {
                    LdmMeasure noPkg = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_DYNAMIC_PKG_ENABLE);
                    LdmMeasure connectPkg = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_CONNECT_PKG_ENABLE);
                    // The flag is true only when both measures exist and both scale to exactly 1.
                    // For example, values of 1 and 0, or a missing measure, leave it false, and
                    // that later leads to the upgrade step.
                    boolean isAPck = false;
                    if (noPkg != null && connectPkg != null) {
                        if (noPkg.getScaledValue() == 1f && connectPkg.getScaledValue() == 1f) {
                            isAPck = noPkg.getScaledValue() == 1f && connectPkg.getScaledValue() == 1f;
                        }
                    }
                    // The map must contain the setpoint source key, because its value is unboxed
                    // through a float cast and then truncated to an int.
                    int sourceValue = (int) (float) (gcd.getUriKeyValue().get(LdmUris.MIXIT_SETPOINT_SOURCE.getUri()));
                    // For source 2, the initial-setup screen in the pro flow leads to upgrade
                    // unless both packages are enabled. The two non-upgrade screens lead nowhere,
                    // and every other screen leads to monitoring.
                    if (sourceValue == 2) {
                        if (Utils.getInstance().fromScreenOption().equals("InitialSetupScreen") && Utils.getInstance().isBuildingConnectProFlow()) {
                            if (isAPck) {
                                return null;
                            } else {
                                return new MixitInitialSetupUpgradeMixitWrapper(gc, name, id);
                            }
                        } else {
                            if (Utils.getInstance().fromScreenOption().equals("SetpointNonUpgrade")|| Utils.getInstance().fromScreenOption().equals("OthersettingsNonUpgrade")) {
                                return null;
                            } else {
                                return new MixitInitialSetupMonitoringWrapper(gc, name, id);
                            }
                        }
                    }
                    // For any source other than 2, the upgrade step follows unless both packages
                    // are enabled.
                    if (isAPck) {
                        return null;
                    } else {
                        return new MixitInitialSetupUpgradeMixitWrapper(gc, name, id);
                    }
                }
            }
        }

        // This is reached only in the branching mode when no MixitGuiContextDelegate has ever been
        // found.
        return null;
    }


}
