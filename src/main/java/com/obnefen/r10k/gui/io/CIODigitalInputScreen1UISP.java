/*
 * Shows the digital-input function choices for one IO terminal as a list of radio rows, and turns
 * the chosen row into terminal configuration on the shared CIOGuiContextDelegate. The constructor
 * takes the first CIOGuiContextDelegate from the GuiContext. showAsRootWidget sets a default
 * header image, builds an image-key prefix, inflates one row per mode constant and re-selects the
 * position the delegate already holds. Every click goes through selectDIOption, which writes the
 * function URI, size, type id and option name into the delegate's group and swaps the header
 * image. The position is also kept in the static selectedOption, which
 * CIODigitalInputScreen1WrapperSP reads to choose the next step.
 */
package com.obnefen.r10k.gui.io;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CIODigitalInputScreen1UISP extends GuiWidget {

    /**
     * Radio buttons keyed by row position from 0 to n-1; selectDIOption walks keys 0 to size()-1,
     * so the keys must stay contiguous from 0.
     */
    private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();
    /**
     * Only 50 and 49 change the image keys; any other value keeps the wall-mount image and adds no
     * io segment.
     */
    private int familyType = 0;

    /**
     * Static, so all instances share it and it outlives this widget;
     * CIODigitalInputScreen1WrapperSP.getNextStep reads it.
     */
    public static int selectedOption;
    /**
     * One CIOData object is reused: its key is set in showAsRootWidget, and its value is replaced
     * on each selection before it is handed to the delegate.
     */
    private final CIOData cio = new CIOData();
    private CIOGuiContextDelegate gcd;
    private NextDisability INextDisable;
    private IWidgetImageResource IWidgetImageResource;

    /**
     * Create CIODigitalInputScreen1UISP
     *
     * @param gc      GuiContext
     * @param fTyp    int
     * @param name    String
     * @param id      int
     * @param IDINext NextDisability
     * @param IWIR    IWidgetImageResource
     */
    public CIODigitalInputScreen1UISP(GuiContext gc, int fTyp, String name, int id, NextDisability IDINext, IWidgetImageResource IWIR) {
        super(gc, name, id);
        familyType = fTyp;
        // The first match wins; if the list holds none, gcd stays null.
        List<GuiContextDelegate> listDelegate = gc.getListDelegate();
        for (GuiContextDelegate s : listDelegate) {
            if (s instanceof CIOGuiContextDelegate) {
                gcd = (CIOGuiContextDelegate) s;
                break;
            }
        }

        TrackerUtils.getTrackerInstance().trackEvent(name + "Shown");

        INextDisable = IDINext;
        IWidgetImageResource = IWIR;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);

        Context context = rootLayout.getContext();
        ViewGroup viewgr = super.makeScrollView(rootLayout);

        // No row is selected yet, so the flag is cleared here and set again only in
        // selectDIOption.
        INextDisable.setNextDisability(false);

        int imageResId = mapStringKeyToResIdDrawable(gc.getContext().getResources(), "lc_wallmount_no_connection");
        if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements()) || LdmUtils.isSPController(gc.getCurrentMeasurements())) {
            // 50: module 242, 49: module 241
            if (familyType == 50) {
                imageResId = mapStringKeyToResIdDrawable(gc.getContext().getResources(), "lc_mod_242_no_connection");
            } else if (familyType == 49) {
                imageResId = mapStringKeyToResIdDrawable(gc.getContext().getResources(), "lc_mod_241_no_connection");
            }
        }
        // A zero id is not forwarded, so the header changes only when a drawable id was resolved.
        if (imageResId != 0) {
            IWidgetImageResource.onWidgetImageResource(imageResId);
        }

        // Image-key prefix that the setters complete with "di" or "pi": on a modular controller
        // with family 50 and group index 0 it becomes "lclcd_mod_io242_di1_", and choosing
        // position 0 looks up "lclcd_mod_io242_di1_di".
        final StringBuilder sb = new StringBuilder();
        sb.append("lclcd_");
        if (LdmUtils.isLCLCD23XSeries(gc.getCurrentMeasurements())) {
            sb.append("wm_");
        } else if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements()) || LdmUtils.isSPController(gc.getCurrentMeasurements())) {
            sb.append("mod_");
        }
        if (familyType == 50) {
            sb.append("io242_");
        } else if (familyType == 49) {
            sb.append("io241_");
        }
        // getIndex() + 1 is added as ints before "_" is appended, so index 2 gives "3_", not
        // "21_".
        sb.append("di").append(gcd.getGroup().getIndex() + 1 + "_");

        // LC2X1 devices list DIControlMode; all others list DIControlModeSP, and each row's
        // position is its constant's index in values().
        if (LdmUtils.isLC2X1Series(gc.getCurrentMeasurements())) {

            CIOClass.DIControlMode[] ioClass = CIOClass.DIControlMode.values();
            for (int i = 0; i < ioClass.length; i++) {
                inflateDIOCategory(viewgr, context, ioClass[i].name(), i, sb);
            }

            // -1 means there was no earlier choice; otherwise the stored position re-runs the
            // click path, so it must lie within the enum's range.
            if (gcd.getPosition() != -1) {
                selectDIOption(gcd.getPosition(), checkViews.get(gcd.getPosition()), CIOClass.DIControlMode.values()[gcd.getPosition()].name(), sb);
            }
        } else {
            CIOClass.DIControlModeSP[] ioClassSP = CIOClass.DIControlModeSP.values();
            for (int i = 0; i < ioClassSP.length; i++) {
                inflateDIOCategory(viewgr, context, ioClassSP[i].name(), i, sb);
            }
            if (gcd.getPosition() != -1) {
                selectDIOption(gcd.getPosition(), checkViews.get(gcd.getPosition()), CIOClass.DIControlModeSP.values()[gcd.getPosition()].name(), sb);
            }
        }

        cio.setKey(context.getString(R.string.wn_Type));
    }

    /**
     * Titles each row with the string for "ciomodule." plus the lower-cased constant name, and
     * wires both the whole row and its radio button to the same selectDIOption call.
     */
    private void inflateDIOCategory(ViewGroup rootLayout, Context context, final String name, final int position, final StringBuilder sb) {
        ViewGroup categoryLayout = null;
        categoryLayout = inflateViewGroup(R.layout.cio_widget, rootLayout);
        TextView measureTitle = (TextView) categoryLayout.findViewById(R.id.measure_title);
        final RadioButton rb = (RadioButton) categoryLayout.findViewById(R.id.measure_radio);
        measureTitle.setText(mapStringKeyToString(context, "ciomodule." + name.toLowerCase()));
        checkViews.put(position, rb);

        categoryLayout.setOnClickListener((View v) -> selectDIOption(position, rb, name, sb));

        rb.setOnClickListener((View v) -> selectDIOption(position, rb, name, sb));
    }

    /**
     * LC2X1 devices use setDIURI and LC2X2 devices use setDIURISP; for any other series the group
     * is left untouched, but the label and position are still stored.
     */
    private void selectDIOption(int position, RadioButton rb, String name, StringBuilder sb) {
        for (int i = 0; i < checkViews.size(); i++) {
            checkViews.get(i).setChecked(false);
        }
        INextDisable.setNextDisability(true);
        rb.setChecked(true);
        checkViews.put(position, rb);
        name = name.toLowerCase();

        if (LdmUtils.isLC2X1Series(gc.getCurrentMeasurements())) {
            setDIURI(position, sb, rb.getResources());
        } else if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements())) {
            setDIURISP(position, sb, rb.getResources());
        }
        // The delegate gets the data and the position, and a later showAsRootWidget uses that
        // position to restore the row.
        cio.setValue(mapStringKeyToString(rb.getContext(), "ciomodule." + name));
        gcd.setCIOData(cio);
        gcd.setPosition(position);
    }

    /**
     * Position 0 configures a digital function (size 4, type 240, image "di") and position 1 an
     * analog function used as pulse input (size 16, type 238, image "pi"). Any other position
     * leaves the group unchanged and looks up the bare prefix as the image key.
     */
    private void setDIURI(int position, StringBuilder sb, Resources res) {
        String opName = "";
        // configuration object index is the terminal id offset by 2048
        int tId = gcd.getGroup().getTerminalId() + 2048;
        selectedOption = position;
        switch (position) {
            case 0:
                // Terminal id 5, for example, gives
                // "/lclcd/io_terminals_configuration_objs_2053/digital_function".
                gcd.getGroup().setFunctionUri("/lclcd/io_terminals_configuration_objs_" + tId + "/digital_function");
                gcd.getGroup().setSize(4);
                gcd.getGroup().setTypeId(240);
                gcd.setOptionName("Digital input");
                opName = "di";
                break;
            case 1:
                gcd.getGroup().setFunctionUri("/lclcd/io_terminals_configuration_objs_" + tId + "/analog_function");
                gcd.getGroup().setSize(16);
                gcd.getGroup().setTypeId(238);
                gcd.setOptionName("Pulse input");
                opName = "pi";
                break;
        }
        int imageResId = mapStringKeyToResIdDrawable(res, sb.toString() + opName);
        if (imageResId != 0) {
            IWidgetImageResource.onWidgetImageResource(imageResId);
        }
    }

    /**
     * Same mapping as setDIURI, used for LC2X2 devices.
     */
    private void setDIURISP(int position, StringBuilder sb, Resources res) {
        String opName = "";
        int tId = gcd.getGroup().getTerminalId() + 2048;
        selectedOption = position;
        switch (position) {
            case 0:
                gcd.getGroup().setFunctionUri("/lclcd/io_terminals_configuration_objs_" + tId + "/digital_function");
                gcd.getGroup().setSize(4);
                gcd.getGroup().setTypeId(240);
                gcd.setOptionName("Digital input");
                opName = "di";
                break;
            case 1:
                gcd.getGroup().setFunctionUri("/lclcd/io_terminals_configuration_objs_" + tId + "/analog_function");
                gcd.getGroup().setSize(16);
                gcd.getGroup().setTypeId(238);
                gcd.setOptionName("Pulse input");
                opName = "pi";
                break;
        }
        int imageResId = mapStringKeyToResIdDrawable(res, sb.toString() + opName);
        if (imageResId != 0) {
            IWidgetImageResource.onWidgetImageResource(imageResId);
        }
    }


    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    public void onGainingFocus() {
        super.onGainingFocus();

        gc.updateActionBarTitle(getName());
    }
}
