/*
 * Entry page of the initial setup: once shown, it hands control to the assist by starting the
 * first setup step, and it presents an action bar with all items cleared.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.view.ViewGroup;

import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;

/**
 * Intro use of assist as next step
 */
public class InitialSetupWidget extends AbstractInitialSetupWidget {
    private final int id;
    
    public InitialSetupWidget(GuiContext gc, String name, int id) {
        super(gc, name, id);
        this.id = id;
    }
    
    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        startNext(new InitialSetupScreen1Wrapper(gc, name, id));
    }
    
    @Override
    public App getAppKind() {
        return App.REMOTE;
    }
    
    @Override
    public R10kActionBar getActionBar(R10kActionBar defActionBar) {
        R10kActionBar bar = defActionBar;
        // Clears and returns the same bar object that was passed in.
        bar.clear();
        return bar;
    }
    
}
