/*
 * Shows the first step of analog input setup for a CIO module: one radio row per function the
 * connected controller series offers, with the function already stored in the current measurements
 * checked on entry. Choosing a row unchecks the others, puts the function name and its numeric
 * code in functionCIO, and hands it to the CIO delegate found in the GuiContext.
 * getSelectedItemPosition and getSelectedPositionItem translate between row positions and stored
 * codes in both directions. On LC2X2 controllers, four function codes have a fixed unit, so that
 * unit is written straight into unitCIO and the delegate is told to skip the unit screen.
 */
package com.obnefen.r10k.gui.io;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.UnitConversion;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CIOAnalogInputScreen1UI extends GuiWidget implements IOEnumValues {


    private static final String TAG = "CIOAnalogInputScreen1UI";
    /**
     * Radio buttons keyed by row position; inflateIOCategory adds keys 0, 1, 2 and so on in order,
     * and selectOption relies on that gap-free range when it unchecks every row by index.
     */
    private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();
    private NextDisability iNextDisable;

    private CIOGuiContextDelegate gcd;
    private IWidgetImageResource iWidgetImageResource;

    /**
     * Reused across selections: the same two instances are updated and passed to gcd each time,
     * functionCIO for the function and unitCIO for fixed units.
     */
    private final CIOData functionCIO = new CIOData();
    private final CIOData unitCIO = new CIOData();

    public CIOAnalogInputScreen1UI(GuiContext gc, String name, int id, NextDisability NextDisable, IWidgetImageResource iWidgetImageResource, int family) {
        super(gc, name, id);
        this.iNextDisable = NextDisable;

        TrackerUtils.getTrackerInstance().trackPage(name);
        this.iWidgetImageResource = iWidgetImageResource;

        // Keeps the first CIOGuiContextDelegate in the context's delegate list; gcd stays null
        // when there is none, and showAsRootWidget and selectOption dereference it, so the context
        // must carry one.
        for (GuiContextDelegate guiContextDelegate : gc.getListDelegate()) {
            if (guiContextDelegate instanceof CIOGuiContextDelegate) {
                this.gcd = (CIOGuiContextDelegate) guiContextDelegate;
                break;
            }
        }
    }

    @Override
    public void showAsRootWidget(ViewGroup container) {
        super.showAsRootWidget(container);
        Context context = container.getContext();
        ViewGroup categoryLayout = super.makeScrollView(container);
        /*
        Disable the next option.
         */
        iNextDisable.setNextDisability(false);
        TrackerUtils.getTrackerInstance().trackPage("CIO1Shown");

        // The row set depends on the controller: modular and wallmount models get the
        // AnalogInputScreen1 values, LC2X2 models the AnalogInputScreen1SP values; with neither,
        // no rows are added and checkViews stays empty.
        if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements())
                || LdmUtils.isLCLCDWallmount(gc.getCurrentMeasurements())) {
            for (int i = 0; i < CIOClass.AnalogInputScreen1.values().length; i++) {
                String key = CIOClass.AnalogInputScreen1.values()[i].name();
                inflateIOCategory(categoryLayout, context, key, i);
            }
        } else if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements())) {
            for (int i = 0; i < CIOClass.AnalogInputScreen1SP.values().length; i++) {
                String key = CIOClass.AnalogInputScreen1SP.values()[i].name();
                inflateIOCategory(categoryLayout, context, key, i);
            }
        }

        // Keys are set before the restored selection below, so functionCIO already carries its key
        // when selectOption hands it to gcd.
        functionCIO.setKey(context.getString(R.string.wn_Function));
        unitCIO.setKey(context.getString(R.string.wn_Unit));

        // Restores the stored choice: on an LC2X2 controller a stored code of 9 maps to row 6,
        // which is selected as if tapped, so the fixed-unit handling also runs again.
        int position = getSelectedItemPosition();
        if (position != -1) {
            selectOption(position, checkViews.get(position));
        }
        // Group size and type id are written each time the screen is shown, after any restored
        // selection.
        gcd.getGroup().setSize(16);
        gcd.getGroup().setTypeId(238);
    }

    /**
     * Adds one row under categoryLayout; its title comes from mapStringKeyToString with "ov." plus
     * the enum name, and tapping either the row or its radio button selects this position.
     */
    public void inflateIOCategory(ViewGroup categoryLayout, Context context, String name, final int position) {
        // Inflate the layout
        ViewGroup header = inflateViewGroup(R.layout.cio_widget, categoryLayout);
        TextView titleView = (TextView) header.findViewById(R.id.measure_title);
        final RadioButton radio_view = (RadioButton) header.findViewById(R.id.measure_radio);
        titleView.setText(mapStringKeyToString(context, "ov." + name));
        checkViews.put(position, radio_view);

        header.setOnClickListener(view -> selectOption(position, radio_view));
        radio_view.setOnClickListener(view -> selectOption(position, radio_view));
    }

    /**
     * select option update the gui and also sets the ldm value
     *
     * @param position position of enum value
     * @param rb       view that is was touched
     */

    private void selectOption(int position, RadioButton rb) {
        // Unchecks each row by index from 0 to size - 1; requireNonNull throws if a position in
        // that range has no button.
        for (int i = 0; i < checkViews.size(); i++) {
            Objects.requireNonNull(checkViews.get(i)).setChecked(false);
        }
        // Called with true once a row is chosen, the opposite of the false passed when the screen
        // is shown.
        iNextDisable.setNextDisability(true);
        rb.setChecked(true);
        checkViews.put(position, rb);
        String function = null;
        /*
        TO update the unit on selection of other function we have to check the function of the option selected

         */
        if (LdmUtils.isLC2X1Series(gc.getCurrentMeasurements())) {
            function = CIOClass.AnalogInputScreen1.values()[position].name();
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("valueSelected", "value", function);

        } else if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements())) {
            function = CIOClass.AnalogInputScreen1SP.values()[position].name();
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("valueSelected", "value", function);
        }

        functionCIO.setValue(mapStringKeyToString(rb.getContext(), "ov." + function));
        // The stored function value is the numeric code for this row, not the row index: row 6 on
        // an LC2X2 controller is written as 9.0.
        functionCIO.setUriKeyValue(gcd.getGroup().getFunctionUri(), (float) getSelectedPositionItem(position));
        gcd.setCIOData(functionCIO);
        // The header image is only updated when the delegate reports position 0; any exception
        // while building or sending it is logged and the selection still completes.
        if (gcd.getPosition() == 0) {
            try {
                setImage(function, rb.getResources());
            } catch (Exception e) {
                Log.e(TAG, "setImage Exception:" + e.getMessage());
            }
        }
        /*
           Functions with a fixed unit skip the unit selection screen
           and get their unit set directly.
         */
        if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements())) {
            // skipUnitScreen receives every LC2X2 code; codes 4, 5, 9 and 11 also get their fixed
            // unit here, e.g. code 11 picks TURBIDITY, which becomes presentation unit index 19.
            float getOption = getSelectedPositionItem(position);
            gcd.skipUnitScreen(getOption);
            if (getOption == (float) 4) {
                selectOptionSP(function, CIOClass.UnitClassSP.CURRENT);
            } else if (getOption == (float) 5) {
                selectOptionSP(function, CIOClass.UnitClassSP.PERCENTAGE);
            } else if (getOption == (float) 11) {
                selectOptionSP(function, CIOClass.UnitClassSP.TURBIDITY);
            } else if (getOption == (float) 9) {
                selectOptionSP(function, CIOClass.UnitClassSP.PH);
            }
        }
    }

    /**
     * Sends the header image matching the controller type, the CIO module
     * and the selected function.
     *
     * @param function name of the function...
     */
    private void setImage(String function, Resources resources) {
        // Builds a drawable name from parts: a modular controller with group index 0 in the CIO
        // group and function "pressure" gives "lclcd_mod_cio1_ai_24v".
        StringBuilder builder = new StringBuilder();
        builder.append("lclcd_");
        // 23X models take the wm_ part first, so a model that also passes the modular or SP checks
        // never gets mod_.
        if (LdmUtils.isLCLCD23XSeries(gc.getCurrentMeasurements())) {
            builder.append("wm_");
        } else if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements())
                || LdmUtils.isSPController(gc.getCurrentMeasurements())) {
            builder.append("mod_");
        }
        // The cio and index parts are added only for the CIO group; otherwise the name ends after
        // the controller part.
        if (gcd.getGroup().getShortName() == IOEnumValues.SHORT_NAME_CIO) {
            builder.append("cio");
            // The group index is zero-based, so index 0 yields cio1; the int sum is formed before
            // the string is appended.
            builder.append(gcd.getGroup().getIndex() + 1 + "_ai");
            if (function.equalsIgnoreCase("pressure"))
                builder.append("_24v");
        }
        // When the lookup returns 0, no image is sent and the callback is not called.
        int id = mapStringKeyToResIdDrawable(resources, builder.toString());
        if (id != 0) {
            iWidgetImageResource.onWidgetImageResource(id);
        }
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        gc.updateActionBarTitle(getName());
    }

    /**
     * Reads the stored function code through the group's function URI and returns its row, or -1
     * when no measure exists, the controller fits neither series, or the code has no row; e.g.
     * LC2X2 code 10 gives row 7, while codes 7 and 8 give -1.
     */
    protected int getSelectedItemPosition() {
        LdmMeasure measure = null;
        LdmUriImpl functionUri = new LdmUriImpl(gcd.getGroup().getFunctionUri());
        measure = gc.getCurrentMeasurements().getMeasure(functionUri);
        if (measure == null) {
            return -1;
        } else {
            // The scaled value is truncated toward zero before matching, so 4.7 counts as code 4.
            int value = (int) measure.getScaledValue();
            if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements())
                    || LdmUtils.isLCLCDWallmount(gc.getCurrentMeasurements())) {
                switch (value) {
                    case 1:
                        return 0;
                    case 2:
                        return 1;
                    case 3:
                        return 2;
                    case 4:
                        return 3;
                    case 5:
                        return 4;
                    case 6:
                        return 5;
                }
            } else if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements())) {
                switch (value) {
                    case 1:
                        return 0;
                    case 2:
                        return 1;
                    case 3:
                        return 2;
                    case 4:
                        return 3;
                    case 5:
                        return 4;
                    case 6:
                        return 5;
                    case 9:
                        return 6;
                    case 10:
                        return 7;
                    case 11:
                        return 8;
                }
            }
        }
        return -1;
    }

    /**
     * Inverse of getSelectedItemPosition, from row to stored code: LC2X2 row 8 gives 11, and an
     * unknown row or controller gives -1.
     */
    protected int getSelectedPositionItem(int position) {
        if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements())
                || LdmUtils.isLCLCDWallmount(gc.getCurrentMeasurements())) {
            switch (position) {
                case 0:
                    return 1;
                case 1:
                    return 2;
                case 2:
                    return 3;
                case 3:
                    return 4;
                case 4:
                    return 5;
                case 5:
                    return 6;
            }
        } else if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements())) {
            switch (position) {
                case 0:
                    return 1;
                case 1:
                    return 2;
                case 2:
                    return 3;
                case 3:
                    return 4;
                case 4:
                    return 5;
                case 5:
                    return 6;
                case 6:
                    return 9;
                case 7:
                    return 10;
                case 8:
                    return 11;

            }
        }
        return -1;
    }


    public void selectOptionSP(String functionCio, CIOClass.UnitClassSP unit) {
        // Writes the function name as given, replacing the "ov."-mapped text selectOption set just
        // before, then stores the fixed unit.
        functionCIO.setValue(functionCio);
        gcd.setCIOData(functionCIO);
        setUnitForNoUnitSelectionFunctions(unit);
    }

    /*
     * Sets the presentation and base unit for functions that have no unit selection screen.
     */
    public void setUnitForNoUnitSelectionFunctions(CIOClass.UnitClassSP unit) {
        // The presentation unit index comes from getSelectedPositionItemSP; the base unit index
        // starts equal to it and is replaced by baseUnitValueSP only when UnitConversion returns a
        // non-empty unit name. If that call throws, the name stays empty, the base index keeps the
        // presentation index and an empty value is sent to gcd.
        int displayDefaultIndex = getSelectedPositionItemSP(unit);
        unitCIO.setUriKeyValue(gcd.getGroup().getPresentationUnitUri(), (float) displayDefaultIndex);
        String unitSelected = "";
        int baseDefaultIndex = displayDefaultIndex;
        try {
            unitSelected = UnitConversion.getBaseUnitFromMeasurementTypeSP(unit, gc);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
        if (!TextUtils.isEmpty(unitSelected)) {
            baseDefaultIndex = baseUnitValueSP(unitSelected);
        }
        unitCIO.setUriKeyValue(gcd.getGroup().getBaseUnitUri(), (float) baseDefaultIndex);
        unitCIO.setValue(unitSelected);
        gcd.setUnitCIOData(unitCIO);
    }

    /**
     * Fixed presentation unit index per unit class, e.g. PH gives 1; any other constant gives -1.
     */
    public int getSelectedPositionItemSP(CIOClass.UnitClassSP unitClassSP) {
        switch (unitClassSP) {
            case CURRENT:
                return 5;
            case PERCENTAGE:
                return 14;
            case TURBIDITY:
                return 19;
            case PH:
                return 1;
        }
        return -1;
    }

    /**
     * Compares the unit name exactly, case included, against unit strings from the home screen's
     * resources and returns the IOEnumValues constant for the first match, or -1 when nothing
     * matches.
     */
    protected int baseUnitValueSP(String unitSelected) {
        if (unitSelected.equals(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_metre))) {
            return UNIT_M;
        } else if (unitSelected.equals(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_m3_s))) {
            return UNIT_M3_S;
        } else if (unitSelected.equals(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_A))) {
            return UNIT_A;
        } else if (unitSelected.equals(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_percentage))) {
            return UNIT_O_O;
        } else if (unitSelected.equals(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_degree_celsius))) {
            return UNIT_OC;
        } else if (unitSelected.equals(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_m3))) {
            return UNIT_M3;
        } else if (unitSelected.equals(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_s_m))) {
            return UNIT_S_M;
        } else if (unitSelected.equals(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_ntu))) {
            return UNIT_NTU;
        } else if (unitSelected.equals(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_ph))) {
            return UNIT_DIMLESS;
        }
        return -1;
    }

}
