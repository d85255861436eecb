/*
 * Shows the date-and-time screen of the setup flow. When OK is pressed, it records the chosen time
 * in the shared setup map and starts the third step.
 */
package com.obnefen.r10k.gui.assist.mixitsystemsetup;

import android.view.ViewGroup;

import com.obnefen.r10k.gui.DateTimeWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmUris;

public class SysSetupStepDateTimeUI extends DateTimeWidget {
    @Override
    public GuiWidget.App getAppKind() {
        return GuiWidget.App.REMOTE;
    }


    SysSetupStepDateTimeUI(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        // Runs after the base display has been built and re-enables the whole GUI for this screen.
        gc.setDisableEntireGui(false);
    }

    @Override
    public void handleOkClicked() {
        super.handleOkClickedAndContinue();
        // Stored as a decimal string because SystemSummaryUI later parses this entry with
        // Long.valueOf.
        SystemSetupWidget.setup_det.put(LdmUris.UNIX_RTC, String.valueOf(timeMillis));
        // Moves to the same step that SysSetupStepDateTimeWrapper.getNextStep names, so both
        // routes lead to the same next screen.
        gc.startNextWidget(new SysSetupStep3Wrapper(gc, name, id));
    }

}
