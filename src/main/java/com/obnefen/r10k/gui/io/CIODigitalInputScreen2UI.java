/*
 * Second digital-input screen: the user picks one OpenClosed state from a list of radio rows, and
 * the choice is stored as a numeric code under the group's type URI in the shared
 * CIOGuiContextDelegate. showAsRootWidget inflates one row per constant, labelled with the "ov."
 * string of its lower-cased name, then preselects the row that matches the current measurement at
 * that URI. Each click runs selectOption, which checks one row, enables Next, fills the CIOData
 * with the label and the code, logs an analytics event and hands the data to the delegate.
 * getSelectedItemPosition and getSelectedPositionItem map in opposite directions: row 0 is code 30
 * and row 1 is code 29.
 */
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
import java.util.List;
import java.util.Map;

public class CIODigitalInputScreen2UI extends GuiWidget implements IOEnumValues {

    private NextDisability INextDisable;
    private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();

    private final CIOData cio = new CIOData();
    private CIOGuiContextDelegate gcd;

    public CIODigitalInputScreen2UI(GuiContext gc, String name, int id, NextDisability IDINext) {
        super(gc, name, id);
        INextDisable = IDINext;
        // Uses the first CIOGuiContextDelegate in the list; if there is none, gcd stays null.
        List<GuiContextDelegate> listDelegate = gc.getListDelegate();
        for (GuiContextDelegate s : listDelegate) {
            if (s instanceof CIOGuiContextDelegate) {
                gcd = (CIOGuiContextDelegate) s;
                break;
            }
        }
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);

        Context context = rootLayout.getContext();
        ViewGroup viewgr = super.makeScrollView(rootLayout);

        INextDisable.setNextDisability(false);
        CIOClass.OpenClosed[] ioClass = CIOClass.OpenClosed.values();
        for (int i = 0; i < ioClass.length; i++) {
            inflateIOCategory(viewgr, context, ioClass[i].name().toLowerCase(), i);
        }
        // The key is set before the restore below, so the data that selectOption hands over
        // already carries it.
        cio.setKey(context.getString(R.string.lclcd_latch_state));
        // The result is -1 when there is no measurement or its value is neither 29 nor 30; then no
        // row is preselected and Next stays cleared.
        int pos = getSelectedItemPosition();
        if (pos != -1) {
            selectOption(pos, checkViews.get(pos));
        }

    }

    private void inflateIOCategory(ViewGroup rootLayout, Context context, String name, final int position) {
        ViewGroup categoryLayout = null;
        categoryLayout = inflateViewGroup(R.layout.cio_widget, rootLayout);
        TextView measureTitle = (TextView) categoryLayout.findViewById(R.id.measure_title);
        final RadioButton rb = (RadioButton) categoryLayout.findViewById(R.id.measure_radio);
        measureTitle.setText(mapStringKeyToString(context, "ov." + name));
        checkViews.put(position, rb);

        // full row
        categoryLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectOption(position, rb);
            }
        });

        // radio button only
        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(position, rb);
            }
        });
    }

    private void selectOption(int position, RadioButton rb) {
        // inflateIOCategory fills keys 0 to n-1, so this loop reaches every row.
        for (int i = 0; i < checkViews.size(); i++) {
            checkViews.get(i).setChecked(false);
        }
        INextDisable.setNextDisability(true);
        rb.setChecked(true);
        checkViews.put(position, rb);
        // The label name comes from the position, not from the row's own text.
        String nameStr = CIOClass.OpenClosed.values()[position].name().toLowerCase();
        cio.setValue(mapStringKeyToString(rb.getContext(), "ov." + nameStr));
        TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("parameterClicked", "value", nameStr);

        // Row 0 stores 30 and row 1 stores 29 under the type URI; an unknown position would store
        // -1.
        cio.setUriKeyValue(gcd.getGroup().getTypeUri(), getSelectedPositionItem(position));
        gcd.setCIOData(cio);
    }

    public App getAppKind() {
        return App.REMOTE;
    }

    /**
     * Helper to get the selected item position depending upon the current function value.
     *
     * @return the item position, or -1 if none matches
     */
    protected int getSelectedItemPosition() {

        LdmUriImpl itemUri = new LdmUriImpl(gcd.getGroup().getTypeUri());
        LdmMeasure itemMeasure = gc.getCurrentMeasurements().getMeasure(itemUri);

        if (itemMeasure != null) {
            // The scaled value is truncated, so 29.7 becomes 29 and still selects row 1.
            switch ((int) itemMeasure.getScaledValue()) {
                case 29:
                    return 1;
                case 30:
                    return 0;
                default:
                    return -1;
            }
        }
        return -1;
    }

    public void onGainingFocus() {
        super.onGainingFocus();

        gc.updateActionBarTitle(getName());
    }

    /**
     * Helper to get the function value depending upon the selected item.
     *
     * @param i the item position
     * @return the function value, or -1 for an unknown position
     */
    protected int getSelectedPositionItem(int i) {
        int result = -1;
        switch (i) {
            case 0:
                result = 30;
                break;
            case 1:
                result = 29;
                break;
        }

        return result;
    }
}
