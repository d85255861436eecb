/*
 * Displays the heating/cooling choice of the mixing-system setup as one tappable card per
 * available option of the MIXIT_APPLICATION_TYPE measure, sorted by option value. A tap stores
 * "value~name" for that option in SystemSetupWidget.setup_det and goes straight to the
 * valve-selection step. This is why its wrapper hides the Next button.
 */
package com.obnefen.r10k.gui.assist.mixitsystemsetup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUris;

import java.util.Collections;
import java.util.List;

//Screen 2 UI class - Heating/cooling selection


public class SysSetupStep2UI extends GuiWidget {

    public SysSetupStep2UI(GuiContext gc, String name, int id) {
        super(gc, name, id);

    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        ViewGroup widgetMainLayout = inflateViewGroup(R.layout.mixitsystem_setup, rootLayout);
        ImageView graphicImg = widgetMainLayout.findViewById(R.id.graphic_image);
        // This screen has no illustration; hiding it with GONE also removes the space it would
        // take.
        graphicImg.setVisibility(View.GONE);

        LdmMeasure applnType = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_APPLICATION_TYPE);
        inflateRadio(applnType, widgetMainLayout);

    }

    @Override
    public String getTopTitle(Context ctx) {
        return mapStringKeyToString(ctx, "assist.mixit.title");
    }

    @Override
    public App getAppKind() {
        return null;
    }

    //inflates the cards
    private void inflateRadio(LdmMeasure measure, ViewGroup widgetMainLayout) {
        // A null measure or an empty option list leaves the screen with no cards, so no tap can
        // move it on.
        if (measure != null) {
            final List<LdmOptionValue> listLdmOptionValues = measure.getAvailableOptions();
            if (listLdmOptionValues != null && !listLdmOptionValues.isEmpty()) {
                compare(listLdmOptionValues);
                for (final LdmOptionValue v : listLdmOptionValues) {
                    ViewGroup card_item = inflateViewGroup(R.layout.assist_card_item, widgetMainLayout);
                    TextView card_title = card_item.findViewById(R.id.assist_card_title);
                    card_title.setText(mapOptionValueToString(card_item.getContext(), v));
                    // Each listener captures its own option v, so the stored value matches the
                    // tapped card.
                    card_item.setOnClickListener(view -> {
                        SystemSetupWidget.setup_det.put(LdmUris.MIXIT_APPLICATION_TYPE, v.getValue() + "~" + v.getName());
                        gc.startNextWidget(new SysSetupStep1Wrapper(gc, name, id));
                    });
                }
            }
        }
    }

    private void compare(List<LdmOptionValue> listLdmOptionValues) {
        // Sorts ascending by option value, in place on the list the measure returned.
        Collections.sort(listLdmOptionValues, (c1, c2) -> c1.getValue() - c2.getValue());
    }


}
