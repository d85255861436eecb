/*
 * One step of the login flow that lists every CapsApplication as a toggle row. Each row's state
 * mirrors its activation in the caps context, and toggling it writes that activation back. Showing
 * the widget inflates the layout, fills the adapter in enum order and wires two buttons: left goes
 * to the country step, right to the EULA step. Each button finishes this widget before entering
 * the next step.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.soldarel.go.R;
import com.obnefen.appanalytics.Track;
import com.obnefen.caps.CapsApplication;
import com.obnefen.r10k.R10kGuiWidgetStack;
import com.obnefen.r10k.gui.GuiContext;

public class CapsLoginApplicationWidget extends CapsGuiWidget {

    private ViewGroup viewRoot;
    private R10kGuiWidgetStack widgetStack = new R10kGuiWidgetStack();
    private GuiContext guiContext = null;

    public CapsLoginApplicationWidget(GuiContext gc, int id) {
        super(gc, "CapsLoginApplicationWidget", id);
        // The same context as gc, kept for the button callbacks.
        this.guiContext = gc;
    }

    protected void trackShowEvent() {
        Track t = new Track();
        t.setEventId(31);
        Integer i = 11;
        t.setProp(i, "CapsLoginApplicationWidget");
        t.setEvar(i, "CapsLoginApplicationWidget");
        gc.track(t);
    }


    @Override
    public void showAsRootWidget(ViewGroup viewRoot) {

        // Holds the given root only until it is replaced by the inflated group below.
        this.viewRoot = viewRoot;

        trackShowEvent();
        final Context ctx = viewRoot.getContext();
        super.showAsRootWidget(viewRoot);
        this.viewRoot = inflateViewGroup(R.layout.user_login_application, viewRoot);

        ListView listView = (ListView) this.viewRoot.findViewById(R.id.caps_userlogin_application_list);
        final CapsStandardAdapterToggle adapter = new CapsStandardAdapterToggle(ctx, 0);
        final CapsApplication[] applications = CapsApplication.values();
        // Adapter position i stands for applications[i], which the toggle callback relies on to
        // map a row back to its application.
        for (int i = 0; i < applications.length; i++) {
            final CapsApplication application = applications[i];
            adapter.add(application.getStringId());
            // Each row starts in its application's current activation state.
            adapter.setItemAt(i, application.isActivated(gc.getCapsContext()));
        }
        adapter.setCallback(selected -> {
            // The row's on state decides whether the matching application is activated or
            // deactivated.
            if ( adapter.isItemOnAt(selected) ) {
                gc.getCapsContext().activateApplication(applications[selected]);
            } else {
                gc.getCapsContext().deactivateApplication(applications[selected]);
            }
        });

        final LayoutInflater inflater = LayoutInflater.from(ctx);
        final View header = inflater.inflate(R.layout.caps_standard_item_radio_botton_header, null);
        // Added before setAdapter, which older ListView versions require for header views.
        listView.addHeaderView(header);
        listView.setAdapter(adapter);



        Button btnSwipLeft = this.viewRoot.findViewById(R.id.btnApplicationSwipLeft);
        btnSwipLeft.setOnClickListener(view -> {
            CapsGuiWidget w = new CapsLoginCountryWidget(guiContext, 20002015);
            if (!widgetStack.isEmpty()) {
                widgetStack.removeCurrentWidget();
            }
            // This step is finished before the next one is entered.
            guiContext.widgetFinished();
            guiContext.enterGuiWidget(w);
        });

        Button btnSwipRight = this.viewRoot.findViewById(R.id.btnApplicationSwipRight);
        btnSwipRight.setOnClickListener(view -> {
            CapsGuiWidget w = new CapsLoginEULAWidget(guiContext, 20002015);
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
        return "Application";
    }
}
