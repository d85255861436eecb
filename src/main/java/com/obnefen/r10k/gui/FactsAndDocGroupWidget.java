/*
 * Groups the EULA and the release notes widgets under one entry and allows it to work without a
 * dongle.
 */
package com.obnefen.r10k.gui;

public class FactsAndDocGroupWidget extends GroupWidget {

    public FactsAndDocGroupWidget(GuiContext gc, String name, int indentation) {
        super(gc,name,indentation);

        addChild(new EulaWidget(gc, "eula", indentation));
        addChild(new ReleaseNotesWidget(gc, "Release Notes", indentation + 1));
    }

    @Override
    public boolean shouldContinueWithoutDongle() {
        return true;
    }

}
