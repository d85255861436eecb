/*
 * Entry widget of the Scala initial setup. On being shown, it starts the first assist step:
 * control mode for twin pumps, external input otherwise. It also records the page view and shows
 * an empty action bar.
 */
package com.obnefen.r10k.gui.initialsetup.scala;

import android.view.ViewGroup;

import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.scala.ScalaDashboardWidget;

public class InitialSetupWidgetScala extends AbstractInitialSetupWidgetScala {

    private GuiContext guiContext;
    private final int widgetId;


    public InitialSetupWidgetScala(GuiContext gc, String name, int id) {
        super(gc, name, id);
        widgetId = id;
        guiContext = gc;
    }

    /**
     * Used when setup is restarted from the summary; it fixes the name to "setup" and the id to
     * 200000.
     */
    public InitialSetupWidgetScala(GuiContext gc) {
        super(gc, "setup", 200000);
        widgetId = 200000;
        guiContext = gc;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);

        // Twin pumps begin with control-mode selection; single pumps skip straight to the
        // external-input step.
        if(ScalaDashboardWidget.isScalaTwinPump()) {
            startNext(new InitialSetupControlModeScala(guiContext, name, widgetId));
        }
        else {
            startNext(new InitialSetupExternalInputWrapperScala(guiContext, name, widgetId));
        }

        TrackerUtils.getTrackerInstance().trackPage("initialSetupWidgetShown");
    }

    @Override
    public GuiWidget.App getAppKind() {
        return GuiWidget.App.REMOTE;
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar bar) {
        bar.clear();
        return bar;
    }


}
