/*
 * Shows a radio list of hydraulic circuit types, built from the available options of the current
 * hydraulic config measurement, with an illustration that follows the choice. The constructor
 * picks up the Mixit delegate. showAsRootWidget checks the row matching the stored value, and
 * selectOption handles clicks. Both write the chosen option value into the delegate's uri
 * key-value map under the heating and the cooling config URIs, and enable Next. Next stays
 * disabled until some row is checked.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUris;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplicationHydraulics3UI extends GuiWidget {
    /**
     * Keyed by row index in sorted order (0..n-1); selectOption walks keys 0..size-1, so the keys
     * must stay contiguous from zero.
     */
    private Map<Integer, RadioButton> checkViews = new HashMap<>();
    private ImageView image;
    public String TAG = "ApplicationHydraulics3UI";

    private NextDisability nextDisability;
    private MixitGuiContextDelegate gcd;
    private Context mContext;

    public ApplicationHydraulics3UI(GuiContext guiContext, String widget_id, int dbId, NextDisability nextDisability) {
        super(guiContext, widget_id, dbId);
        this.nextDisability = nextDisability;
        // Takes the first delegate of the Mixit type; every later write goes to its uri key-value
        // map.
        for (GuiContextDelegate guiContextDelegate : guiContext.getListDelegate()) {
            if (guiContextDelegate instanceof MixitGuiContextDelegate) {
                this.gcd = (MixitGuiContextDelegate) guiContextDelegate;
                break;
            }
        }
    }

    @Override
    public App getAppKind() {
        return null;
    }

    @Override
    public void showAsRootWidget(ViewGroup root) {
        super.showAsRootWidget(root);

        ViewGroup contentLayout = super.makeScrollView(root);
        // Starts disabled; only a preselected or clicked row turns Next on.
        nextDisability.setNextDisability(false);
        mContext = gc.getContext();
        TrackerUtils.getTrackerInstance().trackPage("chooseCircuitTypeShown");
        ViewGroup viewGroup = inflateViewGroup(R.layout.application_hydaulics_3ui, contentLayout);
        image = (ImageView) viewGroup.findViewById(R.id.r10k_image_1);
        // Default picture, shown as is when the hydraulic config measure is absent; otherwise
        // setPIImage replaces it.
        image.setImageResource(R.drawable.illustration_connected_to_lc);


        TextView tvr1ok = viewGroup.findViewById(R.id.tvr10kinitial);
        tvr1ok.setTextSize(16.0F);

        // Without this measure no rows are built, so nothing can be selected and Next stays
        // disabled.
        LdmMeasure hydConfig = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_HYDRAULIC_CONFIG2);
        if (hydConfig != null) {
            // The scaled value is truncated to int, so 2.0 becomes option 2.
            int selectedOption = (int) hydConfig.getScaledValue();

            // an unset hydraulic configuration (0) is treated as option 1
            if (selectedOption == 0) {
                selectedOption = 1;
            }
            // Set before the rows are built, so the picture reflects the stored value even when no
            // option matches it.
            setPIImage(selectedOption);
            tvr1ok.setText("");
            List<LdmOptionValue> enumData = hydConfig.getAvailableOptions();

            if (enumData != null && !enumData.isEmpty()) {
                // Sorts by name in descending order (o2 compared to o1), so row index 0 is the
                // alphabetically last name.
                enumData.sort((o1, o2) -> o2.getName().compareTo(o1.getName()));
                for (int i = 0; i < enumData.size(); i++) {
                    LdmOptionValue measure = enumData.get(i);

                    ViewGroup row = inflateViewGroup(R.layout.cio_widget, contentLayout);
                    final TextView tvTitle = (TextView) row.findViewById(R.id.measure_title);
                    final RadioButton rb = (RadioButton) row.findViewById(R.id.measure_radio);
                    // The label key is the option name plus "_circuit", passed to
                    // mapOptionValueToString.
                    tvTitle.setText(mapOptionValueToString(row.getContext(), measure.getName() + "_circuit"));

                    // Captured so each listener reports its own row index to selectOption.
                    final int finalI = i;

                    tvTitle.setOnClickListener(v -> {

                        selectOption(finalI, rb, measure);
                    });
                    rb.setOnClickListener(v -> {

                        selectOption(finalI, rb, measure);
                    });

                    // Preselection compares the option's value with the stored one, e.g. stored 0
                    // becomes 1, so the option whose value is 1 gets checked and both URIs receive
                    // 1.0.
                    if (measure != null && measure.getValue() == selectedOption) {
                        rb.setChecked(true);
                        nextDisability.setNextDisability(true);
                        gcd.getUriKeyValue().put(LdmUris.MIXIT_HYDRAULIC_CONFIG.getUri(), (float) measure.getValue());
                        gcd.getUriKeyValue().put(LdmUris.MIXIT_HYDRAULIC_COOL_CONFIG.getUri(), (float) measure.getValue());
                        setPIImage(measure.getValue());
                    } else {
                        rb.setChecked(false);
                    }
                    // Registered after the check state is set, so the map holds every row whether
                    // or not it was preselected.
                    checkViews.put(finalI, rb);
                }


            }
        }
    }

    /**
     * Value 1 shows the mixing circuit; every other value shows the injection circuit.
     */
    private void setPIImage(int selectedOption) {
        if (selectedOption == 1) {
            image.setImageResource(R.drawable.three_way_mixing_circuit);
        } else {
            image.setImageResource(R.drawable.three_way_injection_circuit);
        }
    }

    /**
     * Unchecks every tracked row, then checks the clicked one. Both config URIs get the same
     * value, and the picture updates to match.
     */
    public void selectOption(int position, RadioButton rb, LdmOptionValue ldmOptionValue) {
        for (int i = 0; i < checkViews.size(); i++) {
            checkViews.get(i).setChecked(false);
        }
        rb.setChecked(true);
        checkViews.put(position, rb);
        gcd.getUriKeyValue().put(LdmUris.MIXIT_HYDRAULIC_CONFIG.getUri(), (float) ldmOptionValue.getValue());
        gcd.getUriKeyValue().put(LdmUris.MIXIT_HYDRAULIC_COOL_CONFIG.getUri(), (float) ldmOptionValue.getValue());
        nextDisability.setNextDisability(true);
        setPIImage(ldmOptionValue.getValue());
    }
}
