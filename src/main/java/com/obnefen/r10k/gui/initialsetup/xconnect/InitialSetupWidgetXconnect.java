/*
 * Acts as the entry widget of the setup flow: when shown, it at once starts the first setup screen
 * wrapper, handing on its own title and icon resource id, and it supplies a cleared action bar.
 */
package com.obnefen.r10k.gui.initialsetup.xconnect;

import android.view.ViewGroup;

import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;

public class InitialSetupWidgetXconnect extends AbstractInitialSetupWidgetXconnect {

    /**
     * Icon resource id kept so it can be passed on to the first screen.
     */
    private final int id;

    public InitialSetupWidgetXconnect(GuiContext gc, String title, int iconResourceId){
        super(gc, title, iconResourceId);
        this.id = iconResourceId;
    }

    @Override
    public void showAsRootWidget(final ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);

        startNext(new InitialSetupScreen1WrapperXconnect(gc, name, id));
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defBar) {
        defBar.clear();
        return defBar;
    }
}
