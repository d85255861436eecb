/*
 * Displays the valve-selection screen of the mixing-system setup: one radio row per available
 * option of the MIXIT_HYDRAULIC_CONFIG measure, sorted by option value. The option matching the
 * measure's current value is preselected. Every selection, including that preselection, writes
 * "value~name" into the static SystemSetupWidget.setup_det map and swaps the illustration for the
 * first three rows. showAsRootWidget must assign ctx and graphicImg before inflateRadio, since the
 * preselection already calls selectOption, which uses both.
 */
package com.obnefen.r10k.gui.assist.mixitsystemsetup;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUris;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//Screen 1 UI class - valve selection

public class SysSetupStep1UI extends GuiWidget {

    /**
     * Radio buttons keyed by row position 0, 1, 2 and so on, in sorted order. The keys stay
     * contiguous from zero, which the loop in selectOption relies on.
     */
    private final Map<Integer, RadioButton> checkViews = new HashMap<>();
    private ImageView graphicImg;
    private Context ctx;

    public SysSetupStep1UI(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        ctx = rootLayout.getContext();

        ViewGroup widgetMainLayout = inflateViewGroup(R.layout.mixitsystem_setup, rootLayout);
        graphicImg = widgetMainLayout.findViewById(R.id.graphic_image);
        LdmMeasure valveSetup = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_HYDRAULIC_CONFIG);
        inflateRadio(valveSetup, widgetMainLayout);

    }

    @Override
    public String getTopTitle(Context ctx) {
        return mapStringKeyToString(ctx, "assist.mixit.title");
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    private void compare(List<LdmOptionValue> listLdmOptionValues) {
        // Sorts in place in ascending order of option value, so options with values 2, 0, 1 become
        // rows 0, 1, 2 with values 0, 1, 2.
        Collections.sort(listLdmOptionValues, (c1, c2) -> c1.getValue() - c2.getValue());
    }

    private void inflateRadio(LdmMeasure valveSetup, ViewGroup widgetMainLayout) {
        int i = 0;
        if (valveSetup != null) {
            final List<LdmOptionValue> listLdmOptionValues = valveSetup.getAvailableOptions();
            if (listLdmOptionValues != null && !listLdmOptionValues.isEmpty()) {
                compare(listLdmOptionValues);
                for (final LdmOptionValue v : listLdmOptionValues) {
                    ViewGroup cio_widget = inflateViewGroup(R.layout.cio_widget, widgetMainLayout);
                    TextView radioViewText = cio_widget.findViewById(R.id.measure_title);
                    final RadioButton radioBtn = cio_widget.findViewById(R.id.measure_radio);
                    radioViewText.setText(mapOptionValueToString(cio_widget.getContext(), v));
                    // The listeners need a final copy of the row index, because i keeps changing
                    // after this row is built.
                    final int i1 = i;
                    radioViewText.setOnClickListener(view1 -> {
                        selectOption(i1, radioBtn, v);
                    });
                    radioBtn.setOnClickListener(view12 -> {
                        selectOption(i1, radioBtn, v);
                    });

                    if (v != null) {
                        // The scaled value is cast to int before the comparison, so a current
                        // value of 1.0 preselects the option with value 1.
                        if (v.getValue() == (int) valveSetup.getScaledValue()) {
                            // At this point checkViews holds only the earlier rows, so
                            // selectOption unchecks those and checks this one. This row is put
                            // into the map right after.
                            selectOption(i, radioBtn, v);
                        }
                    }
                    checkViews.put(i, radioBtn);
                    i++;
                }
            }
        }

    }

    public void selectOption(int pos, RadioButton radio, LdmOptionValue optionSelected) {
        // Unchecks every row by position before checking the chosen one, so at most one radio ends
        // up checked.
        for (int n = 0; n < checkViews.size(); n++) {
            checkViews.get(n).setChecked(false);
        }
        radio.setChecked(true);
        checkViews.put(pos, radio);
        SystemSetupWidget.setup_det.put(LdmUris.MIXIT_HYDRAULIC_CONFIG, optionSelected.getValue() + "~" + optionSelected.getName());
        // Only positions 0 to 2 have illustrations; selecting row 3 or later leaves the previous
        // image in place.
        if (pos == 0) {
            //Change the image based on the screen
            graphicImg.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.mixit_assist_setup_1_1));
        } else if (pos == 1) {
            //Change the image based on the screen
            graphicImg.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.mixit_assist_setup_1_2));
        } else if (pos == 2) {
            //Change the image based on the screen
            graphicImg.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.mixit_assist_setup_1_3));
        }

    }
}
