/*
 * Entry widget for the mixit initial setup. When shown as root, it lets the base class render and
 * then starts the welcome step; it also clears the default action bar.
 */
package com.obnefen.r10k.gui.mixit.initialsetup;

import android.view.ViewGroup;

import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AbstractMixitWidget;

public class InitialSetupWidgetMixit extends AbstractMixitWidget {
    private final int id;

    public InitialSetupWidgetMixit(GuiContext agc, String name, int oid) {
        super(agc,name,oid);
        this.id = oid;
    }

    @Override
    public void showAsRootWidget(ViewGroup root) {
        super.showAsRootWidget(root);
        startNext(new MixitIntialSetupWelcomeWrapper(gc,name,id));
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defBar) {
        // The same bar instance is cleared and returned, so no default actions are shown.
        defBar.clear();
        return defBar;
    }
}
