/*
 * A pass-through screen: when shown, it sets MixitLicenseWidget.isReturned and at once starts the
 * ConnectMixitWrapper step with the same name and id.
 */
package com.obnefen.r10k.gui.mixit.license;

import android.view.ViewGroup;

import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AbstractMixitWidget;

public class ConnectMixitUpgrade extends AbstractMixitWidget {
    private String name;
    private final int id;

    public ConnectMixitUpgrade(GuiContext gc, String widgetName, int widgetid) {
        super(gc, widgetName, widgetid);
        this.id = widgetid;
        this.name = widgetName;
    }
    @Override
    public void showAsRootWidget(ViewGroup panel) {
        super.showAsRootWidget(panel);
        MixitLicenseWidget.isReturned = true;
        startNext(new ConnectMixitWrapper(gc, name, id));
    }



    @Override
    public GuiWidget.App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defaults) {
        // Clearing the defaults removes every action from the bar on this screen.
        defaults.clear();
        return defaults;
    }

    @Override
    public boolean isDynamicName() {
        return true;
    }
}
