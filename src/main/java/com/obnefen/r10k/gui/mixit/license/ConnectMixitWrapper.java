/*
 * Wraps UpgradeMixitConnect as one step of a three-step assist flow that shows no navigation and
 * no header. getNextStep branches on the selection held by Utils. Selection 0 turns DHCP on,
 * records the Building Connect Pro choice and opens a first-time setup dialog instead of returning
 * a step. Any other selection turns DHCP off and advances to SetpointBusConnection1Wrapper.
 */
package com.obnefen.r10k.gui.mixit.license;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AbstractMixitWidget;
import com.obnefen.r10k.gui.mixit.setpoint.control_input_setup.SetpointBusConnection1Wrapper;
import com.obnefen.r10k.gui.mixit.util.Utils;

public class ConnectMixitWrapper extends AssistWidgetAbstraction {
    private UpgradeMixitConnect upgradeMixitConnect;
    private NextDisability INextDisable;
    public ConnectMixitWrapper(GuiContext gc, String widgetName, int widgetid) {
        super(gc, widgetName, widgetid);
    }

    /**
     * Creates a new widget on every call and passes it the NextDisability held at that moment, so
     * setNextDisable must run first for the widget to receive it.
     */
    @Override
    public GuiWidget getWidget() {
        upgradeMixitConnect = new UpgradeMixitConnect(gc, name, id, INextDisable);
        return upgradeMixitConnect;
    }

    @Override
    public void setNextDisable(NextDisability function) {
        this.INextDisable = function;
    }

    @Override
    public int widgetNumber() {
        return AbstractMixitWidget.getCurrentPageNumber();
    }

    @Override
    public int totalNumberOfSteps() {
        return 3;
    }

    @Override
    public int widgetTitleResId(Resources context) {
        return R.string.wn_Connect_upgrade;
    }

    @Override
    public boolean isNavigationVisible() {
        return false;
    }

    @Override
    public boolean isHeaderVisible() {
        return false;
    }
    /**
     * Relies on getWidget having run, since upgradeMixitConnect is assigned only there. Selection
     * 0 returns null, so no next step is given.
     */
    @Override
    public AssistWidgetAbstraction getNextStep() {
        if (Utils.getInstance().getSelectionItem() == 0) {
            Utils.getInstance().setDHCPValue(gc,true);
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("nextClicked", "value", "buildingConnectPro");
            Utils.getInstance().setBuildingConnectProFlow(true);
            upgradeMixitConnect.firstTimeSetupDialog(gc.getContext());
            return null;


        } else {
            Utils.getInstance().setDHCPValue(gc,false);
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("nextClicked", "value", "fieldbusConnectivity");
            Utils.getInstance().setBuildingConnectProFlow(false);
           return new SetpointBusConnection1Wrapper(gc, name, id);
        }

    }

}
