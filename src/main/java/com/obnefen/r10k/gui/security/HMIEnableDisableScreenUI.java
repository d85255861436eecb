/*
 * Shows one radio row per CIOClass.EnabledDisabled constant and preselects a row from the current
 * measurement at the delegate's LDM URI. Each choice is reported through the EnabledDisabled
 * callback and the static SecurityWidget.isHMIEnabled flag. Choosing Disabled also puts 0 under
 * that URI in the delegate's key-value map, while Enabled writes nothing there. A
 * SecurityGuiContextDelegate must be found in the constructor, since later code reads gcd without
 * a null check.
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

public class HMIEnableDisableScreenUI extends GuiWidget {

    private SecurityGuiContextDelegate gcd;
    /**
     * Keyed by row position 0..n-1 in enum order, which lets selectOption reach every row by
     * looping over indices below size().
     */
    private Map<Integer, RadioButton> checkViews = new HashMap<>();
    private NextDisability iNextDisable;
    private EnabledDisabled iEnabledDisabled;

    public HMIEnableDisableScreenUI(GuiContext gc, String name, int id, NextDisability iNextDisable, EnabledDisabled iEnabledDisabled) {
        super(gc, name, id);


        this.iNextDisable = iNextDisable;
        this.iEnabledDisabled = iEnabledDisabled;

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
        // Reset to false on every show, and set back to true only by selectOption, so it stays
        // false until a row is chosen or preselected.
        iNextDisable.setNextDisability(false);
        SecurityWidget.Screen = SecurityWidget.SubScreen.HMI;
        CIOClass.EnabledDisabled[] tmp = CIOClass.EnabledDisabled.values();
        for (int i = 0; i < tmp.length; i++) {
            inflateIOCategory(swr, context, tmp[i].name().toString(), i);
        }

        LdmMeasure obj = gc.getCurrentMeasurements().getMeasure(gcd.getLdmUri());
        if (obj != null) {
            // A value of 0 checks row 1 as Disabled, and 1 or 2 check row 0 as Enabled. Any other
            // value, or a missing measurement, leaves every row unchecked. Preselection goes
            // through selectOption, so it also fires the callbacks.
            int CirculatorState = (int) obj.getScaledValue();

            switch (CirculatorState) {
                case 0:
                    selectOption(1, checkViews.get(1), CIOClass.EnabledDisabled.Disabled.name());
                    break;
                case 1:
                case 2:
                    selectOption(0, checkViews.get(0), CIOClass.EnabledDisabled.Enabled.name());
                    break;
            }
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
        // The row and its radio button both call the same handler, so tapping either one gives the
        // same result.
        ioWidget.setOnClickListener(v -> selectOption(pos, radiobtn, grpName));
        radiobtn.setOnClickListener(v -> selectOption(pos, radiobtn, grpName));

    }

    private void selectOption(int pos, RadioButton radioButton, String grpName) {

        if (grpName.equals(CIOClass.EnabledDisabled.Disabled.name())) {
            iEnabledDisabled.setEnabledDisabled(false);
            gcd.getUriKeyValue().put(gcd.getLdmUri().getUri(), 0);
            SecurityWidget.isHMIEnabled = false;

        } else {
            iEnabledDisabled.setEnabledDisabled(true);
            SecurityWidget.isHMIEnabled = true;
        }


        // Unchecks every row before checking the chosen one, so exactly one row stays checked.
        for (int i = 0; i < checkViews.size(); i++)
            checkViews.get(i).setChecked(false);

        radioButton.setChecked(true);
        checkViews.put(pos, radioButton);

        iNextDisable.setNextDisability(true);
    }

}
