/*
 * Lets the user pick a temperature sensor type from two options in enum order: pt1000 (row 0) and
 * analog_sensor (row 1). Rows are built first. The stored electric config code then selects a row,
 * and every selection writes the mapped code back to the delegate's map. Each show also writes
 * warm-weather mode 1.0. Next stays disabled until a row is selected.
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

public class ConfiguretempatureSensor1UI extends GuiWidget implements IOEnumValues {

    private NextDisability nextDisability;
    /**
     * Keys are enum ordinals 0 and 1; selectOption loops 0..size-1, so they must stay contiguous.
     */
    private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();
    public MixitGuiContextDelegate gcd;

    public ConfiguretempatureSensor1UI(GuiContext guiContext, String widget_id, int dbId, NextDisability nextDisability) {
        super(guiContext, widget_id, dbId);

        this.nextDisability = nextDisability;
        for (GuiContextDelegate guiContextDelegate : guiContext.getListDelegate()) {
            if (guiContextDelegate instanceof MixitGuiContextDelegate) {
                this.gcd = (MixitGuiContextDelegate) guiContextDelegate;
                break;
            }
        }

    }

    @Override
    public GuiWidget.App getAppKind() {
        return null;
    }

    @Override
    public void showAsRootWidget(ViewGroup root) {
        super.showAsRootWidget(root);

        Context context = root.getContext();
        ViewGroup contentLayout = super.makeScrollView(root);

        // Disabled until preselection or a click selects a row.
        nextDisability.setNextDisability(false);

        // One row per enum constant, labelled through mapOptionValueToString with the constant's
        // name.
        for (int i = 0; i < Options.values().length; i++) {
            inflateOptions(contentLayout, context, Options.values()[i].name(), i);
        }


        // -1 means no recognised stored code, so nothing is checked. A match goes through
        // selectOption, which also writes the code back: stored 4 gives row 1 and writes 1.0.
        int position = getSlectedItemPosition();
        if (position != -1) {
            selectOption(position, checkViews.get(position));
        }

        // Written on every show, after any preselection, whether or not a row is selected.
        gcd.getUriKeyValue().put(LdmUris.MIXIT_WARM_WEATHER_MODE.getUri(), 1.0f);


    }

    private void inflateOptions(ViewGroup contentLayout, Context context, String s, final int pos) {
        ViewGroup row = inflateViewGroup(R.layout.cio_widget, contentLayout);
        final TextView tvTitle = (TextView) row.findViewById(R.id.measure_title);
        final RadioButton rb = (RadioButton) row.findViewById(R.id.measure_radio);
        tvTitle.setText(mapOptionValueToString(context, s));
        // Registered before the listeners, so selectOption can uncheck every row.
        checkViews.put(pos, rb);
        // Clicks on the whole row and on the radio itself select the same position.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(pos, rb);
            }
        });

        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(pos, rb);
            }
        });

    }

    public void selectOption(int position, RadioButton rb) {
        for (int i = 0; i < checkViews.size(); i++) {
            checkViews.get(i).setChecked(false);
        }
        nextDisability.setNextDisability(true);
        rb.setChecked(true);
        checkViews.put(position, rb);
        // The row is mapped to a config code, 0 to 7 and 1 to 1, and stored as a float.
        gcd.getUriKeyValue().put(LdmUris.LCLCD_ELECTRIC_CONFIG_2048.getUri(), (float) getSlectedPositionItem(position));


    }

    /**
     * Maps config code to row: 7 gives 0; 1, 4 and 5 give 1; any other code, or a missing measure,
     * gives -1.
     */
    private int getSlectedItemPosition() {
        LdmMeasure config = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_ELECTRIC_CONFIG_2048);
        if (config != null) {
            int selected = (int) config.getScaledValue();
            if (selected == 1) {
                return 1;
            } else if (selected == 7) {
                return 0;
            } else if (selected == 4 || selected == 5) {
                return 1;
            }
            return -1;

        }
        return -1;
    }

    private enum Options {pt1000, analog_sensor}

    /**
     * Inverse of the preselection map for the two rows; any other position returns -1.
     */
    private int getSlectedPositionItem(int selected) {
        switch (selected) {
            case 0:
                return 7;
            case 1:
                return 1;
        }
        return -1;
    }
}
