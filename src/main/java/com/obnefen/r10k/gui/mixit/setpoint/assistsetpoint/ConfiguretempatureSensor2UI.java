/*
 * Shows the signal type choice as a scrollable list of three radio rows and stages the chosen
 * electric configuration code for later steps. On display it reports false to NextDisability and
 * inflates one row per Options entry. It then pre-checks the row that matches the device's current
 * measurement, if that measurement maps to a known code. Each selection unchecks every row, checks
 * the tapped one, reports true and writes the code as a float into the delegate's URI map.
 * ConfiguretempatureSensor3UI and ConfiguretempatureSensor1Wrapper read that code back.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.IOEnumValues;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;

import java.util.HashMap;
import java.util.Map;

public class ConfiguretempatureSensor2UI extends GuiWidget implements IOEnumValues {
    public MixitGuiContextDelegate gcd;
    /**
     * Maps a row index to its radio button; keys are 0 to 2 in Options order, which selectOption
     * relies on when it walks the indexes up to size.
     */
    private Map<Integer, RadioButton> checkViews = new HashMap<>();
    private NextDisability nextDisability;

    public ConfiguretempatureSensor2UI(GuiContext gc, String title, int registerId, NextDisability nextDisability) {
        super(gc, title, registerId);
        this.nextDisability = nextDisability;


        for (GuiContextDelegate temp : gc.getListDelegate()) {
            if (temp instanceof MixitGuiContextDelegate) {
                gcd = (MixitGuiContextDelegate) temp;
                break;
            }
        }
    }

    @Override
    public void showAsRootWidget(ViewGroup parent) {
        super.showAsRootWidget(parent);
        Context context = parent.getContext();
        ViewGroup view = super.makeScrollView(parent);

        nextDisability.setNextDisability(false);

        // Row index i follows enum order, so it doubles as the position used by both code mappings
        // below; the lowercased enum name is the key for the row label.
        for (int i = 0; i < Options.values().length; i++) {
            inflateOptions(view, context, Options.values()[i].name().toLowerCase(), i);
        }
        int selectedPostion = getSlectedItemPosition();
        if (selectedPostion != -1) {
            selectOption(selectedPostion, checkViews.get(selectedPostion));
        }
    }


    private void inflateOptions(ViewGroup parent, final Context context, final String option, final int i) {
        ViewGroup view = inflateViewGroup(
                R.layout.cio_widget,
                parent);

        TextView title = (TextView) view.findViewById(R.id.measure_title);
        final RadioButton radioButton = (RadioButton) view.findViewById(R.id.measure_radio);

        title.setText(mapOptionValueToString(context, option));

        checkViews.put(i, radioButton);
        // Both the row and its radio button select the row, so a tap anywhere on it has the same
        // effect.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectOption(i, radioButton);
            }
        });
        radioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectOption(i, radioButton);
            }

        });

    }

    public void selectOption(int i, RadioButton radioButton) {
        for (int index = 0; index < checkViews.size(); index++) {
            RadioButton rd = checkViews.get(index);
            rd.setChecked(false);
        }

        // True is reported only after a row is chosen; the page starts with false.
        nextDisability.setNextDisability(true);

        radioButton.setChecked(true);
        checkViews.put(i, radioButton);

        // Example: tapping the third row (i = 2) stores 5.0f.
        gcd.getUriKeyValue().put(LdmUris.LCLCD_ELECTRIC_CONFIG_2048.getUri(), (float) getSlectedPositionItem(i));
    }


    /**
     * Reads the live device measurement rather than the staged map and maps code 1, 4 or 5 to row
     * 0, 1 or 2; any other code, or a missing measurement, yields -1 and no row is pre-checked.
     */
    private int getSlectedItemPosition() {
        LdmMeasure ldmMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_ELECTRIC_CONFIG_2048);
        int value = -1;
        if (ldmMeasure != null) {
            int measured_value = (int) ldmMeasure.getScaledValue();
            switch (measured_value) {
                case 1:
                    value = 0;
                    break;
                case 4:
                    value = 1;
                    break;
                case 5:
                    value = 2;
                    break;

                default:
                    value = -1;
                    break;
            }
        }
        return value;
    }

    /**
     * Inverse of getSlectedItemPosition: row 0, 1 or 2 becomes code 1, 4 or 5, and any other index
     * gives -1.
     */
    private int getSlectedPositionItem(int value) {
        int selectedValue = -1;
        switch (value) {
            case 0:
                selectedValue = 1;
                break;
            case 1:
                selectedValue = 4;
                break;
            case 2:
                selectedValue = 5;
                break;

            default:
                break;
        }
        return selectedValue;
    }

    private enum Options {
        o0_10v, o0_20ma, o4_20ma
    }

    @Override
    public App getAppKind() {
        return null;
    }

}
