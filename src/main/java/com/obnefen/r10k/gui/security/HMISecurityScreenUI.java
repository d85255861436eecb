/*
 * Second HMI screen: shows one radio row per CIOClass.SettingsOperaton constant and preselects a
 * row from the measurement at the delegate's LDM URI. Each choice puts a matching code under that
 * URI in the delegate's key-value map. The code is 1 for Settings_only and 2 for any other row,
 * the same values the preselection reads back, so a stored 2 reopens with row 1 checked. Every
 * choice sets the static SecurityWidget.isHMIEnabled to true.
 */
package com.obnefen.r10k.gui.security;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.CIOClass;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmMeasure;

import java.util.HashMap;
import java.util.Map;

public class HMISecurityScreenUI extends GuiWidget {

    private SecurityGuiContextDelegate gcd;
    private Map<Integer, RadioButton> checkViews = new HashMap<>();
    private NextDisability iNextDisable;

    public HMISecurityScreenUI(GuiContext gc, String name, int id, NextDisability iNextDisable) {
        super(gc, name, id);

        this.iNextDisable = iNextDisable;

        // Keeps the first SecurityGuiContextDelegate in the list. showAsRootWidget and
        // selectOption read it without a null check, so one must be registered.
        for (GuiContextDelegate delegate : gc.getListDelegate()) {
            if (delegate instanceof SecurityGuiContextDelegate) {
                gcd = (SecurityGuiContextDelegate) delegate;
                break;
            }
        }
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);

        final Context context = rootLayout.getContext();

        ViewGroup swr = super.makeScrollView(rootLayout);
        // Cleared on every show and set to true only by selectOption, including the preselection
        // below.
        iNextDisable.setNextDisability(false);


        CIOClass.SettingsOperaton[] tmp = CIOClass.SettingsOperaton.values();

        for (int i = 0; i < tmp.length; i++) {
            inflateIOCategory(swr, context, tmp[i].name().toString(), i);
        }
        // Defaults to 0, so a missing measurement falls through the switch and leaves no row
        // checked. Values other than 1 and 2 do the same.
        int CirculatorState = 0;

        LdmMeasure obj = gc.getCurrentMeasurements().getMeasure(gcd.getLdmUri());
        if (obj != null)
            CirculatorState = (int) obj.getScaledValue();

        switch (CirculatorState) {
            case 1:
                selectOption(0, checkViews.get(0), CIOClass.SettingsOperaton.Settings_only.name());
                break;
            case 2:
                selectOption(1, checkViews.get(1), CIOClass.SettingsOperaton.Settings_and_operation.name());
                break;
        }

    }

    @Override
    public GuiWidget.App getAppKind() {
        return GuiWidget.App.REMOTE;
    }

    private void inflateIOCategory(ViewGroup rootLayout, Context context, final String grpName, final int pos) {
        ViewGroup ioWidget = inflateViewGroup(R.layout.cio_widget, rootLayout);
        TextView titleView = (TextView) ioWidget.findViewById(R.id.measure_title);
        final RadioButton radiobtn = (RadioButton) ioWidget.findViewById(R.id.measure_radio);

        titleView.setText(mapStringKeyToString(context, "ov." + grpName));
        checkViews.put(pos, radiobtn);
        ioWidget.setOnClickListener(v -> selectOption(pos, radiobtn, grpName));
        radiobtn.setOnClickListener(v -> selectOption(pos, radiobtn, grpName));

    }

    private void selectOption(int pos, RadioButton radioButton, String grpName) {

        if (grpName.equals(CIOClass.SettingsOperaton.Settings_only.name())) {
            gcd.getUriKeyValue().put(gcd.getLdmUri().getUri(), 1);
            SecurityWidget.isHMIEnabled = true;
        } else {
            gcd.getUriKeyValue().put(gcd.getLdmUri().getUri(), 2);
            SecurityWidget.isHMIEnabled = true;
        }

        // Unchecks every row by position before checking the chosen one. This relies on the
        // checkViews keys running 0..size-1, as inflateIOCategory fills them.
        for (int i = 0; i < checkViews.size(); i++)
            checkViews.get(i).setChecked(false);

        radioButton.setChecked(true);
        checkViews.put(pos, radioButton);

        iNextDisable.setNextDisability(true);
    }

}
