/*
 * Lists other pumps during a multi-pump assist setup. It shows only discovered pumps with the same
 * normalized family and type as the connected pump, excluding the connected pump itself, all in
 * one flat list. The Next button appears once any device is selected. Every shouldSwitchDevice
 * call records its device once by address and answers NO. When the recorded count reaches the
 * selection size, the selection, the recorded devices and every discovered device go into the
 * setup model, the confirm widget starts and discovery stops.
 */
package com.obnefen.r10k.gui;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.gui.assist.AssistNextButton;
import com.obnefen.r10k.gui.assist.multipump.ConfirmSlaveSelectionWrapper;
import com.obnefen.r10k.gui.assist.multipump.MultiPumpSetupWidget;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDeviceListEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * A special radio device list to use when scanning for other pumps as part of
 * an assist setup sequence.
 */
public class SelectOtherRadioDeviceWidget extends ListRadioDevicesWidget implements AssistNextButton {


    private static final String LOG = "SelectOtherRadioDeviceWidget";


    /**
     * Holds the devices reported in the current round, unique by address; its size is compared
     * with the selection size.
     */
    private List<LdmDevice> switchDevices = new ArrayList<LdmDevice>();

    public SelectOtherRadioDeviceWidget(GuiContext gc, String title, int id) {
        super(gc, id, true);
    }

    @Override
    protected void selectionChanged() {
        // Refreshing the assist buttons lets isNextButtonVisible follow the selection.
        gc.getDelegate().getAssistContext().updateButtons();
    }

    @Override
    protected boolean filterDiscoveredDevice(GeniDeviceListEntry dev) {
        if(!super.filterDiscoveredDevice(dev))
            return false;
        if(!isCompatibleFamilyTypeAndVersion(dev))
            return false;
        if(isCurrentDevice(dev))
            return false;
        return true;
    }

    public boolean isCurrentDevice(GeniDeviceListEntry dev)
    {
        // Compares the connected pump's MAC, built from its high and low parts, with the entry's
        // MAC string.
        String am = LdmUtils.macAddrAsString(gc.getCurrentMeasurements(), LdmUris.GENIAIR_MAC_HI, LdmUris.GENIAIR_MAC_LO);
        return am.equals(dev.getMacAddr());
    }

    public boolean isCompatibleFamilyTypeAndVersion(GeniDeviceListEntry dev)
    {

        LdmValues v = gc.getCurrentMeasurements();

        int unit_family = -1;
        int unit_type = -1;

        // A missing measure leaves -1.
        if(v.getMeasure(LdmUris.UNIT_FAMILY)!=null)
            unit_family = (int)v.getMeasure(LdmUris.UNIT_FAMILY).getScaledValue();
        if(v.getMeasure(LdmUris.UNIT_TYPE)!=null)
            unit_type = (int)v.getMeasure(LdmUris.UNIT_TYPE).getScaledValue();

        // Masking with 0xff reads the entry's values as unsigned, 0 to 255, so a family or type of
        // -1 never matches. A multi-pump member or an unknown family therefore rejects every
        // device.
        if(normalize_family(unit_family) != (dev.getUnit_familiy() & 0xff))
            return false;

        if( unit_type != (dev.getUnit_type() & 0xff))
            return false;

        return true;
    }

    /**
     * Maps 38 to 1 and 39 to 2 and leaves other families unchanged. A pump that is already a
     * multi-pump member gets -1.
     */
    public int normalize_family(int fam)
    {
        if(LdmUtils.isTrue(gc.getCurrentMeasurements(), LdmUris.IS_MULTI_PUMP_MEMBER))
            return -1;

        if(fam==38)
            return 1;
        if(fam==39)
            return 2;
        return fam;
    }


    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        // Emptied on focus so each visit counts from zero.
        switchDevices.clear();
    }


    @Override
    protected void onUseSelection() {
        // Emptied before the base handling so this use compares against a fresh count.
        switchDevices.clear();
        super.onUseSelection();
    }

    /* connections */

    private boolean addToSwitchDevices(final LdmDevice dev)
    {
        // Matches by address with equals, so a repeated report of the same device is not added
        // twice.
        for(LdmDevice d: switchDevices)
        {
            if(dev.getAddress().equals(d.getAddress()))
            {
                Log.d(LOG, "device already added. Not adding!");
                return false;
            }
        }
        Log.d(LOG, "adding device with GDA: " + dev.getAddress().toString());
        switchDevices.add(dev);
        return true;
    }

    @Override
    public SwitchDevicePreference shouldSwitchDevice(final LdmDevice dev)
    {
        Log.d(LOG, "shouldSwitchDevice for device " + dev);

        // A duplicate report returns without running the completion check again.
        if(!addToSwitchDevices(dev))
            return SwitchDevicePreference.NO;

        Log.d(LOG, "seldevs: " + getSelectedDevices().size() +" switches: " + switchDevices.size());

        if(this.selectable())
        {
            gc.runOnUiThread(() -> {
                hideConnectDialog();

                // Example: with 3 selected, the first two distinct reports unlock the remaining
                // devices and the third moves the setup on.
                if(getSelectedDevices().size() == switchDevices.size()) {
                    // done, store devices in the setup model and start next widget
                    MultiPumpSetupWidget.MultipumpSetupModel mm = MultiPumpSetupWidget.getModel(gc);
                    mm.setSlaveDevices(getSelectedDevices());

                    mm.setSwitchDevices(switchDevices);
                    mm.setAllOtherDevices(getAllUnfilteredDiscoveredDevices());
                    ConfirmSlaveSelectionWrapper gw = new ConfirmSlaveSelectionWrapper( gc, "", getId());
                    gw.setPageNumber(gw.getCurrentStackPageNumber());
                    gc.startNextWidget(gw);
                    gc.stopDeviceDiscovery();
                } else {
                    unlockRemainingDevices();
                }
            });
        }

        // Both returns give NO; the recorded devices are handed to the setup model instead.
        return SwitchDevicePreference.NO;
    }

    @Override
    protected void sortDevices(List<GeniDeviceListEntry> devs) {
        // The master and single grouping is dropped: masters is emptied and every device goes into
        // singles.
        singles.clear();
        masters.clear();
        singles.addAll(devs);
    }

    @Override
    public boolean isNextButtonVisible() {
        return getSelectedDevices().size()>0;
    }

    @Override
    public boolean onNextButtonClicked() {
        onUseSelection();
        return true;
    }

    @Override
    protected boolean selectable()
    {
        // Always true here, so shouldSwitchDevice always runs its UI step.
        return true;
    }
}
