package com.obnefen.r10k.gui.io;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to load and store the value which user has selected from  (LCLCD)CIO Analog input screen4.
 */
public class CIOAnalogInputScreen4UI extends GuiWidget implements IOEnumValues {
    /**
     * Maps list position to its radio button. Positions run 0 to n-1 in enum order, and
     * selectOption relies on the keys being contiguous from 0.
     */
    private Map<Integer, RadioButton> radioViews = new HashMap<Integer, RadioButton>();
    private NextDisability INextDisable;
    private final CIOData cio = new CIOData();
    private CIOGuiContextDelegate gcd;

    public CIOAnalogInputScreen4UI(GuiContext gc, String name, int id, NextDisability iNextDisability) {
        super(gc, name, id);
        INextDisable = iNextDisability;
        for (GuiContextDelegate delegate : gc.getListDelegate()) {
            if (delegate instanceof CIOGuiContextDelegate) {
                gcd = (CIOGuiContextDelegate) delegate;
                break;
            }
        }
    }

    @Override
    public void showAsRootWidget(ViewGroup viewgroup) {
        super.showAsRootWidget(viewgroup);
        final Context context = viewgroup.getContext();
        viewgroup = this.makeScrollView(viewgroup);

        // Next stays disabled until an option is chosen or restored.
        INextDisable.setNextDisability(false);

        final CIOClass.AnalogInputScreen4[] values = CIOClass.AnalogInputScreen4.values();
        for (int i = 0; i < values.length; i++) {
            // Enum order defines the positions that the two switch tables map to stored type
            // codes.
            inflateIOCategory(viewgroup, context, values[i].name().toLowerCase(), i);
        }
        final String cioValues = context.getString(R.string.lclcd_electric_signal);
        cio.setKey(cioValues);

        // Preselects the stored type. With -1, nothing is checked and Next stays disabled.
        int selectedPosition = getSlectedItemPosition();
        if (selectedPosition != -1) {
            selectOption(selectedPosition, radioViews.get(selectedPosition));
        }


    }

    /**
     * This method is used to display the group.
     *
     * @param viewgroup root view
     * @param context   context used to look up the display string
     * @param key       display value
     * @param position  map radio buttons
     */
    private void inflateIOCategory(ViewGroup viewgroup, final Context context, String key, final int position) {
        viewgroup = inflateViewGroup(R.layout.cio_widget, viewgroup);
        TextView tittle_view = (TextView) viewgroup.findViewById(R.id.measure_title);
        final RadioButton radio_view = (RadioButton) viewgroup.findViewById(R.id.measure_radio);
        final String text = mapStringKeyToString(context, "ov." + key);

        tittle_view.setText(text);

        radioViews.put(position, radio_view);


        // Tapping either the row or the radio button selects the option.
        viewgroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOption(position, radio_view);
            }
        });

        radio_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOption(position, radio_view);
            }

        });
    }

    /**
     * This method is used to check the selected radio button, uncheck the others
     * and store the selected value.
     *
     * @param position :map the radio buttons
     * @param radio:   selected the radio buttons.
     **/
    private void selectOption(int position, RadioButton radio) {
        // Unchecks every button first, so exactly one ends up checked.
        for (int i = 0; i < radioViews.size(); i++) {
            RadioButton radio1 = radioViews.get(i);
            radio1.setChecked(false);
        }
        INextDisable.setNextDisability(true);
        radio.setChecked(true);

        radioViews.put(position, radio);

        final CIOClass.AnalogInputScreen4 values = CIOClass.AnalogInputScreen4.values()[position];
        final String nameString = mapStringKeyToString(radio.getContext(), "ov." + values.name().toLowerCase());
        cio.setValue(nameString);

        /** Tracking **/
        TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("parameterClicked", "value", values.name().toLowerCase());

        // Stores the type code, not the position: position 1 is stored as 5.
        cio.setUriKeyValue(gcd.getGroup().getTypeUri(), (float) getSlectedPositionItem(position));
        gcd.setCIOData(cio);

    }

    /**
     * @return KIND constant
     * This method is used for differentiating for GO App.
     */
    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    /**
     * This method is called when the GuiWidget-widget gains focus.
     * Normally when moving to a GuiWidget-widget from another GuiWidget-widget.
     */
    @Override
    public void onGainingFocus() {
        super.onGainingFocus();

        gc.updateActionBarTitle(getName());

    }

    /**
     * This method maps the stored signal type value to the list position to select.
     *
     * @return list position, or -1 when no value matches
     */
    private int getSlectedItemPosition() {
        final LdmUriImpl uri = new LdmUriImpl(gcd.getGroup().getTypeUri());
        final LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(uri);
        if (measure != null) {
            int value = (int) measure.getScaledValue();

            // Inverse of getSlectedPositionItem (code 5 gives position 1); both tables must be
            // changed together. Codes outside 1 to 5 give -1.
            switch (value) {

                case 1:
                    return 0;
                case 5:
                    return 1;
                case 4:
                    return 2;
                case 2:
                    return 3;
                case 3:
                    return 4;
                default:
                    return -1;
            }

        } else {
            return -1;
        }

    }

    /**
     * This method maps a list position to the signal type value to store.
     *
     * @return signal type value, or -1 for an unknown position
     * @Param position
     */
    private int getSlectedPositionItem(int position) {
        // Position 2 gives code 4; any other position outside 0 to 4 gives -1.
        switch (position) {
            case 0: return 1;
            case 1: return 5;
            case 2: return 4;
            case 3: return 2;
            case 4: return 3;
            default:
                return -1;
        }

    }

}
