/*
 * Presents a two-option radio list for the installation type and updates an image and description
 * text to match the selection. showAsRootWidget inflates the layout and creates one row per Labels
 * constant through inflateCategory. It preselects the first option and stores the product name
 * from the current measurements in the delegate. selectOption keeps the radio buttons exclusive
 * and writes the choice to the static screen1Value, which the wrapper reads to pick the next
 * screen.
 */
package com.obnefen.r10k.gui.initialsetup.xconnect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitialSetupScreen1Xconnect extends GuiWidget {

    /**
     * Radio buttons keyed by option index 0..n-1, filled in inflateCategory and relied on by the
     * unchecking loop in selectOption.
     */
    private final Map<Integer, RadioButton> checkViews = new HashMap<>();
    private ImageView image;
    private TextView tvLabel;
    private InitialSetupGuiContextDelegateXconnect gcd;

    /**
     * Constant order sets each option's index and therefore its screen1Value; constant names also
     * form the label string keys.
     */
    enum Labels {
        family_home, commercial_building
    }

    public InitialSetupScreen1Xconnect(GuiContext gc, String name, int id) {
        super(gc, name, id);

        List<GuiContextDelegate> arrayList = gc.getListDelegate();
        for (GuiContextDelegate gcd2 : arrayList) {
            if (gcd2 instanceof InitialSetupGuiContextDelegateXconnect) {
                this.gcd = (InitialSetupGuiContextDelegateXconnect) gcd2;
                break;
            }
        }
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup root) {
        super.showAsRootWidget(root);

        Context ctx = root.getContext();

        ViewGroup layout = super.makeScrollView(root);

        ViewGroup buttonsLayout = inflateViewGroup(R.layout.xconnect_initialsetup_widget, layout);

        image = buttonsLayout.findViewById(R.id.r10k_image_1);
        tvLabel = buttonsLayout.findViewById(R.id.tvr10kinitial);

        ViewGroup radio = buttonsLayout.findViewById(R.id.initial_radio_layout);

        Labels[] optionLabels = Labels.values();
        for (int i = 0; i < optionLabels.length; i++) {
            // Row i is built from the i-th constant, so the index passed to selectOption matches
            // the constant's position.
            inflateCategory(radio, ctx, optionLabels[i].name(), i);
        }

        // This function handles the first option
        selectOption(0, checkViews.get(0));

        // The product name is stored only when USER_STRING_1 has a measure; otherwise the delegate
        // keeps its previous value.
        LdmMeasure ldmMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.USER_STRING_1);
        if (ldmMeasure != null) {
            String val = ldmMeasure.getStringValue();
            gcd.setProductName(val);
        }
    }

    private void inflateCategory(ViewGroup rootLayout, Context ctx, String areaName, final int i) {
        ViewGroup container = inflateViewGroup(R.layout.initial_setup_list_item, rootLayout);
        // Set the name.
        TextView areaName_t = container.findViewById(R.id.measure_title);
        // Get the radio button.
        final RadioButton rb = container.findViewById(R.id.measure_radio);

        // Extract the area name from the areaString (stringKey).
        String areastringKey = "ov." + areaName;
        // The key is the "ov." prefix plus the constant name, e.g. "ov.family_home", resolved to
        // display text by mapStringKeyToString.
        areastringKey = mapStringKeyToString(ctx, areastringKey);

        areaName_t.setText(areastringKey);
        checkViews.put(i, rb);

        // Both the row and its radio button call selectOption, so tapping anywhere on the row
        // selects it.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(i, rb);
            }
        });
        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(i, rb);
            }
        });
    }


    /**
     * Select the option and uncheck the rest.
     *
     * @param i  The number of selected option.
     * @param rb The option.
     */
    private void selectOption(int i, RadioButton rb) {

        // Unchecks every button by index before the chosen one is checked again, which keeps
        // exactly one option checked.
        for (int j = 0; j < checkViews.size(); j++) {
            checkViews.get(j).setChecked(false);
        }

        // Each case sets the matching image, description text and static choice; an index outside
        // 0 and 1 leaves all three unchanged.
        switch (i) {
            case 0:
                image.setImageResource(R.drawable.ic_initial_setup_home);
                tvLabel.setText(R.string.xconnect_initial_setup_family_home);
                InitialSetupGuiContextDelegateXconnect.screen1Value = 0;
                break;
            case 1:
                image.setImageResource(R.drawable.ic_initial_setup_commercial);
                tvLabel.setText(R.string.xconnect_initial_setup_outside_home);
                InitialSetupGuiContextDelegateXconnect.screen1Value = 1;
                break;
            default:
                break;
        }
        rb.setChecked(true);
        checkViews.put(i, rb);
    }
}
