/*
 * Starts the follow-up setup flow for a license upgrade when this widget is shown as the root. The
 * flow is chosen from the exact name string given to the constructor. The static return flag on
 * MixitLicenseWidget is set on the way. Any other name stays on this widget, with a fixed
 * dynamic-upgrade title and an emptied action bar.
 */
package com.obnefen.r10k.gui.mixit.license;

import android.content.Context;
import android.view.ViewGroup;

import com.soldarel.go.R;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.mixit.initialsetup.MixitInitialSetupBalancingLimiterWrapper;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AbstractMixitWidget;
import com.obnefen.r10k.gui.mixit.setpoint.control_input_setup.SetpointBusConnection1Wrapper;

public class UpgradeMixitWidget extends AbstractMixitWidget {


    private final int id;
    private String name;

    public UpgradeMixitWidget(GuiContext gc, String name, int id) {
        super(gc, name, id);
        this.id = id;
        this.name = name;

    }


    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        // The flag is set before branching, so it stays true on the DYNAMIC path and for unmatched
        // names; only the Connect path clears it.
        MixitLicenseWidget.isReturned = true;
        // Matching is exact and case-sensitive, and a null name throws here.
        if (name.equals("DYNAMIC upgrade")) {
            startNext(new MixitInitialSetupBalancingLimiterWrapper(gc, name, id));
        } else if (name.equals("Connect upgrade")) {
            MixitLicenseWidget.isReturned = false;
            startNext(new SetpointBusConnection1Wrapper(gc, name, id));
        }
    }

    public String getTopTitle(Context context) {
        return context.getString(R.string.mixit_dynamic_upgrade);
    }

    public GuiWidget.App getAppKind() {
        return GuiWidget.App.REMOTE;
    }

    @Override
    public boolean isDynamicName() {
        return true;
    }

    /**
     * Empties the supplied bar in place and returns that same instance, so no actions are shown.
     */
    public R10kActionBar getActionBar(R10kActionBar defBar) {
        defBar.clear();
        return defBar;
    }

}
