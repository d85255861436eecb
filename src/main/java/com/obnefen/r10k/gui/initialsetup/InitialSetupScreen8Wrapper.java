/*
 * Wraps the level-definition step, whose UI needs both a keyboard-visibility callback and a
 * next-disable callback. The assist must call setKeyboardVisible and setNextDisable first.
 * getWidget then builds the UI once and returns that same instance afterwards. After this step the
 * flow always moves to the name screen.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.KeyboardVisibility;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmUtils;

public class InitialSetupScreen8Wrapper extends AssistWidgetAbstraction {
    
    private NextDisability INextDisable;
    private KeyboardVisibility IKeyborad;
    InitialSetupScreen8UI initialSetupScreen8UI;
    
    public InitialSetupScreen8Wrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }
    
    @Override
    public int widgetTitleResId(Resources r) {
        return R.string.define_levels;
    }
    
    @Override
    public GuiWidget getWidget() {
        // Until both callbacks are set nothing is built and null is returned, so a later call made
        // after the setters still creates the UI.
        if (initialSetupScreen8UI == null) {
            if (IKeyborad != null && INextDisable != null) {
                initialSetupScreen8UI = new InitialSetupScreen8UI(gc, name, id, IKeyborad, INextDisable);
            }
        }
        return (GuiWidget) initialSetupScreen8UI;
    }
    
    @Override
    public boolean isHeaderVisible() {
        return true;
    }
    
    @Override
    public int totalNumberOfSteps() {
        // 8 steps for SP controllers, 10 otherwise.
        if (LdmUtils.isSPController(gc.getCurrentMeasurements())) {
            return 8;
        } else {
            return 10;
        }
    }
    
    @Override
    public int widgetNumber() {
        return AbstractInitialSetupWidget.CurrentPageNumber;
    }
    
    @Override
    public void setNextDisable(NextDisability ND) {
        INextDisable = ND;
    }
    
    @Override
    public void setKeyboardVisible(KeyboardVisibility KV) {
        IKeyborad = KV;
    }
    
    @Override
    public AssistWidgetAbstraction getNextStep() {
        return new InitialSetupNameScreenWrapper(gc, name, id);
    }
}
