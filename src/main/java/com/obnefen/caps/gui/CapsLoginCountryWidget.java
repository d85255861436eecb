/*
 * Login-flow step that lists every designation by its localized name, with the current designation
 * checked, and stores the choice in the caps context. Positions in the adapter match positions in
 * DesignationMaps.getDesignations(). The left button goes to the language step and the right one
 * to the application step, each finishing this widget first.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.soldarel.go.R;
import com.obnefen.appanalytics.Track;
import com.obnefen.caps.DesignationMaps;
import com.obnefen.r10k.R10kGuiWidgetStack;
import com.obnefen.r10k.gui.GuiContext;

public class CapsLoginCountryWidget extends CapsGuiWidget {

    private static final String WIDGET_NAME = "CapsLoginCountryWidget";
    private ViewGroup viewRoot;
    private R10kGuiWidgetStack widgetStack = new R10kGuiWidgetStack();
    private GuiContext guiContext = null;

    public CapsLoginCountryWidget(GuiContext gc, int id) {
        super(gc, WIDGET_NAME, id);

        this.guiContext = gc;
    }

    protected void trackShowEvent() {
        Track t = new Track();
        t.setEventId(31);
        Integer i = 11;
        t.setProp(i, "CapsLoginCountryWidget");
        t.setEvar(i, "CapsLoginCountryWidget");
        gc.track(t);
    }


    @Override
    public void showAsRootWidget(ViewGroup viewRoot) {
        this.viewRoot = viewRoot;

        trackShowEvent();
        Context ctx = viewRoot.getContext();
        super.showAsRootWidget(viewRoot);

        this.viewRoot = inflateViewGroup(R.layout.user_login_country, viewRoot);

        ListView listView = (ListView) this.viewRoot.findViewById(R.id.caps_userlogin_country_list);
        final CapsStandardAdapterStrings adapter = new CapsStandardAdapterStrings(ctx, 0);

        String selectedDesignation = gc.getCapsContext().getDesignation();
        // Position i in the adapter and in the designations array is the same item; if no key
        // equals the stored designation, no row is checked.
        for(int i=0;i<DesignationMaps.getDesignations().length;i++) {
             final String key = DesignationMaps.getDesignations()[i];
             // A key K is labelled by the string found under caps.designation.K.
             adapter.add(mapStringKeyToString(ctx, "caps.designation." + key));
             if(key.equals(selectedDesignation)) {
                 adapter.setCheckedPosition(i);
             }
        }
        adapter.setCallback(option -> {
            // The option index goes straight into the same array, so the adapter's order must stay
            // aligned with it.
            final String key = DesignationMaps.getDesignations()[option];
            gc.getCapsContext().setDesignation(key);
        });
        listView.setAdapter(adapter);

        Button btnSwipLeft = this.viewRoot.findViewById(R.id.btnCountrySwipLeft);
        btnSwipLeft.setOnClickListener(view -> {
            CapsGuiWidget w = new CapsLoginLanguageWidget(guiContext, 20002015);
            if (!widgetStack.isEmpty()) {
                widgetStack.removeCurrentWidget();
            }
            guiContext.widgetFinished();
            guiContext.enterGuiWidget(w);
        });

        Button btnSwipRight = this.viewRoot.findViewById(R.id.btnCountrySwipRight);
        btnSwipRight.setOnClickListener(view -> {
            CapsGuiWidget w = new CapsLoginApplicationWidget(guiContext, 20003015);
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
        return "Country";
    }
}
