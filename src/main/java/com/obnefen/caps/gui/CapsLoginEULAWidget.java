/*
 * Login-flow step that shows the EULA layout and two navigation buttons: left goes back to the
 * application step, right goes on to the push-notification step, each finishing this widget before
 * entering the next.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

import com.soldarel.go.R;
import com.obnefen.appanalytics.Track;
import com.obnefen.r10k.R10kGuiWidgetStack;
import com.obnefen.r10k.gui.GuiContext;

public class CapsLoginEULAWidget extends CapsGuiWidget {

    private static final String WIDGET_NAME = "CapsLoginEULAWidget";
    private ViewGroup viewRoot;
    private R10kGuiWidgetStack widgetStack = new R10kGuiWidgetStack();
    private GuiContext guiContext = null;

    public CapsLoginEULAWidget(GuiContext gc, int id) {
        super(gc, WIDGET_NAME, id);
        this.guiContext = gc;
    }

    /**
     * Slot 11 carries the widget name as both prop and evar under event 31, as in the other login
     * steps.
     */
    protected void trackShowEvent() {
        Track t = new Track();
        t.setEventId(31);
        Integer i = 11;
        t.setProp(i, "CapsLoginEULAWidget");
        t.setEvar(i, "CapsLoginEULAWidget");
        gc.track(t);
    }


    @Override
    public void showAsRootWidget(ViewGroup viewRoot) {
        this.viewRoot = viewRoot;

        trackShowEvent();
        super.showAsRootWidget(viewRoot);
        // Inflated after the base showAsRootWidget; both buttons are looked up inside this group.
        this.viewRoot = inflateViewGroup(R.layout.user_login_eula, viewRoot);

        Button btnSwipLeft = this.viewRoot.findViewById(R.id.btnEULASwipLeft);
        btnSwipLeft.setOnClickListener(view -> {
            CapsGuiWidget w = new CapsLoginApplicationWidget(guiContext, 20002015);
            if (!widgetStack.isEmpty()) {
                widgetStack.removeCurrentWidget();
            }
            // Finishes this step before entering the next, the same order used by the other login
            // steps.
            guiContext.widgetFinished();
            guiContext.enterGuiWidget(w);
        });

        Button btnSwipRight = this.viewRoot.findViewById(R.id.btnEULASwipRight);
        btnSwipRight.setOnClickListener(view -> {
            CapsGuiWidget w = new CapsLoginPushNotificationWidget(guiContext, 20002015);
            if (!widgetStack.isEmpty()) {
                widgetStack.removeCurrentWidget();
            }
            guiContext.widgetFinished();
            guiContext.enterGuiWidget(w);
        });
    }

    @Override
    public String getTopTitle(Context ctx) {
        return "User login";
    }

    @Override
    public String getTrackingStringInEnglish(Context ctx) {
        return "EULA";
    }
}
