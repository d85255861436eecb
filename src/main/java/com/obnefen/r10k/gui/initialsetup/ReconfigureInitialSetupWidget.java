/*
 * Starting page of a reconfiguration: when shown, it passes the reconfigure data and the reconfig
 * object it was built with to the inherited delegate, then starts the first reconfigure step.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.view.ViewGroup;

import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;

/**
 * Reconfiguring of application if decide to change configuration
 */
public class ReconfigureInitialSetupWidget extends AbstractReconfigureInitialSetupWidget {
    private final int id;
    private final InitialSetupAnalogScreen7UI.ReconfigData data;
    private final InitialSetupAnalogScreen7UI.Reconfig reconfig;
    
    public ReconfigureInitialSetupWidget(GuiContext gc, String name, int id, InitialSetupAnalogScreen7UI.ReconfigData data, InitialSetupAnalogScreen7UI.Reconfig reconfig) {
        super(gc, name, id);
        this.id = id;
        this.data = data;
        this.reconfig = reconfig;
    }
    
    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        // Both are set before startNext, so the first step can already read them from the
        // delegate.
        gcd.setData(data);
        gcd.setReconfig(reconfig);
        startNext(new InitialSetupReconfigureScreen1Wrapper(gc, name, id));
    }
    
    @Override
    public App getAppKind() {
        return App.REMOTE;
    }
    
}
