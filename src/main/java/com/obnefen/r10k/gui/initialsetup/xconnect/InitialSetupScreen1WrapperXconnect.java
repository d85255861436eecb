/*
 * Assist-flow wrapper for the first xconnect setup screen. It creates InitialSetupScreen1Xconnect,
 * shows the header, reports ten steps, and reads its page number from the static counter in
 * AbstractInitialSetupWidgetXconnect. Its next step is chosen from the static choice that the
 * screen records.
 */
package com.obnefen.r10k.gui.initialsetup.xconnect;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class InitialSetupScreen1WrapperXconnect extends AssistWidgetAbstraction {

    /**
     * Constructs a new instance.
     *
     * @param gc   Gui context.
     * @param name Widget name.
     * @param id   Widget id.
     */
    public InitialSetupScreen1WrapperXconnect(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public GuiWidget getWidget() {
        return new InitialSetupScreen1Xconnect(gc, name, id);
    }

    @Override
    public int widgetNumber() {
        return AbstractInitialSetupWidgetXconnect.CurrentPageNumber;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        // Branches on the static choice written by InitialSetupScreen1Xconnect.selectOption: 0
        // (family home) leads to screen 2, and any other value skips to screen 4.
        if (InitialSetupGuiContextDelegateXconnect.screen1Value == 0) {
            return new InitialSetupScreen2WrapperXconnect(gc, name, id);
        } else {
            return new InitialSetupScreen4WrapperXconnect(gc, name, id);
        }
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

    @Override
    public int totalNumberOfSteps() {
        return 10;
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.xconnect_initial_setup_pump_install;
    }
}
