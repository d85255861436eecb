/*
 * Shows the push-notification step of the login flow, sending a show event first and then
 * inflating its layout. Two buttons move through the flow: the left one goes back to the EULA
 * widget and the right one forward to the ready-to-start widget. Both do the same three things:
 * drop the current widget from this instance's own stack if it holds one, finish this widget, then
 * enter the new one.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soldarel.go.R;
import com.obnefen.appanalytics.Track;
import com.obnefen.r10k.R10kGuiWidgetStack;
import com.obnefen.r10k.gui.GuiContext;

public class CapsLoginPushNotificationWidget extends CapsGuiWidget {

    private static final String WIDGET_NAME = "CapsLoginPushNotificationWidget";

    private ViewGroup viewRoot;
    private final GuiContext guiContext;
    /**
     * Created per instance; both buttons check it before removing its current widget.
     */
    private R10kGuiWidgetStack widgetStack = new R10kGuiWidgetStack();

    public CapsLoginPushNotificationWidget(GuiContext gc, int id) {
        super(gc, WIDGET_NAME, id);

        guiContext = gc;
    }

    /**
     * Sends a show event with the widget name in both the prop and the evar of slot 11.
     */
    protected void trackShowEvent() {
        Track t = new Track();
        t.setEventId(31);

        int slot = 11;
        t.setProp(slot, WIDGET_NAME);
        t.setEvar(slot, WIDGET_NAME);
        gc.track(t);
    }

    @Override
    public void showAsRootWidget(ViewGroup root) {
        viewRoot = root;
        trackShowEvent();

        super.showAsRootWidget(root);

        // The button lookups below run on the view returned here, not on the container passed in.
        viewRoot = inflateViewGroup(R.layout.user_login_push_notification, root);
        
        
        Button btnPushNofitifcationSwipLeft = (Button) viewRoot.findViewById(R.id.btnPushSwipLeft);
        btnPushNofitifcationSwipLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CapsLoginEULAWidget widget = new CapsLoginEULAWidget(guiContext, 20002015);

                if (!widgetStack.isEmpty()) {
                    widgetStack.removeCurrentWidget();
                }

                guiContext.widgetFinished();
                guiContext.enterGuiWidget(widget);

            }
        });

        Button btnPushNofitifcationSwipRight = (Button) viewRoot.findViewById(R.id.btnPushSwipRight);
        btnPushNofitifcationSwipRight.setOnClickListener(view -> 
        {
            CapsLoginReadyStartWidget widget = new CapsLoginReadyStartWidget(guiContext, 20002015);

            if (!widgetStack.isEmpty()) {
                widgetStack.removeCurrentWidget();
            }

            // Finishing comes before entering, in the same order as the left button.
            guiContext.widgetFinished();
            guiContext.enterGuiWidget(widget);

        });
    }

    @Override
    public String getTopTitle(Context context) {
        return "User login";
    }

    @Override
    public String getTrackingStringInEnglish(Context context) {
        return "PushNotification";
    }
}
