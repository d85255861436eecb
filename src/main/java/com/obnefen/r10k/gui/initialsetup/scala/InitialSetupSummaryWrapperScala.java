/*
 * Assist-flow wrapper for the Scala setup summary. It builds a new summary widget on each request,
 * hides the header, reports seven steps and takes its page number from the shared static counter
 * in AbstractInitialSetupWidgetScala.
 */
package com.obnefen.r10k.gui.initialsetup.scala;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class InitialSetupSummaryWrapperScala extends AssistWidgetAbstraction {

    /**
     * Constructs a new instance.
     *
     * @param gc   Gui context.
     * @param name Widget name.
     * @param id   Widget id.
     */
    public InitialSetupSummaryWrapperScala(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public GuiWidget getWidget() {
        // A new summary widget is created on every call, so each one finds the delegate again and
        // rebuilds its rows.
        return new InitialSetupSummaryScala(gc, name, id);
    }

    @Override
    public int widgetNumber() {
        // Reads the static current page number, so it follows whatever page the setup flow last
        // set.
        return AbstractInitialSetupWidgetScala.getCurrentPageNumber();
    }


    @Override
    public boolean isHeaderVisible() {
        return false;
    }

    @Override
    public int totalNumberOfSteps() {
        return 7;
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.wn_Alternation;
    }
}
