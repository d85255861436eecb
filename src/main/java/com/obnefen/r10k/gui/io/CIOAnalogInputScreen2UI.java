/*
 * Builds the second step of an analog-input setup screen: a scrollable list of radio-button rows,
 * one per unit label, for the measuring function picked earlier. The function code comes from the
 * CIOData held by a CIOGuiContextDelegate found in the GUI context. The current measurements
 * choose between two series branches, and each branch has its own unit lists and index tables. The
 * unit already held in the presentation-unit measure is preselected. Each pick writes the chosen
 * UNIT_ code into one shared CIOData and hands it back to the delegate, and paired lookup methods
 * convert between row positions and UNIT_ codes in both directions.
 */
package com.obnefen.r10k.gui.io;

import android.content.Context;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CIOAnalogInputScreen2UI extends GuiWidget implements IOEnumValues {
    // variables
    private Map<Integer, RadioButton> checkViews = new HashMap<>();
    /**
     * One CIOData reused for every pick on this screen. showAsRootWidget adds the base-unit entry
     * and the key, each selection sets the value and the presentation-unit entry, and this same
     * reference is passed to the delegate.
     */
    private final CIOData cio = new CIOData();
    /**
     * Callback whose flag showAsRootWidget sets to false and every selection sets to true.
     */
    private NextDisability iNextDisable;
    /**
     * Supplies the function code from the previous step and the group whose base and presentation
     * unit URIs are written. It must be found before showAsRootWidget runs, because it is used
     * there without a null check.
     */
    private CIOGuiContextDelegate gcd;
    // constructor
    public CIOAnalogInputScreen2UI(GuiContext guiContext, String name, int iconResource, NextDisability nextDisable) {
        super(guiContext, name, iconResource);
        this.iNextDisable = nextDisable;
        // Takes the first delegate of the CIOGuiContextDelegate type and stops, so any later ones
        // are ignored.
        for (GuiContextDelegate d : guiContext.getListDelegate()) {
            if (d instanceof CIOGuiContextDelegate) {
                gcd = (CIOGuiContextDelegate) d;
                break;
            }
        }
    }
    @Override
    public void showAsRootWidget(ViewGroup guiContainer) {
        super.showAsRootWidget(guiContainer);
        Context ctx = guiContainer.getContext();
        // Rows are added to this scroll-view content, not to guiContainer directly.
        ViewGroup rootLayout = makeScrollView(guiContainer);
        // Reset on every show. It turns true only when selectOption or selectOptionSP runs, and
        // that includes the preselection further down.
        iNextDisable.setNextDisability(false);
        // Stays -1 when the delegate's map is empty. -1 matches no case, so no rows are built and
        // only the key is set at the end.
        float function = -1;
        // Each pass overwrites function, so the last entry in the map's iteration order wins. With
        // a single entry of 3.0, function becomes 3 and the pressure case runs.
        for (Map.Entry<String, Float> map : gcd.getCIOData().getUriKeyValue().entrySet()) {
            function = map.getValue(); // function
        }
        // check pump series
        if (LdmUtils.isLC2X1Series(gc.getCurrentMeasurements())) {
            // The float is truncated to int, so 3.7 would select case 3. This switch has no
            // default, so codes outside 1 to 6 build no rows.
            switch ((int) function) {
                case 1:
                    // level
                    List<String> levelUnitAList = getLCLCDCIOUnits(CIOClass.UnitClass.LEVEL);
                    // Row index i becomes both the checkViews key and the position later mapped to
                    // a UNIT_ code, so the list order has to agree with the tables in
                    // getSelectedPositionItem.
                    for (int i = 0; i < levelUnitAList.size(); i++) {
                        inflateIOCategory(rootLayout, levelUnitAList.get(i), i, CIOClass.UnitClass.LEVEL);
                    }
                    // Gets -1 when the measure is missing or its value has no entry for this
                    // class, and then every row stays unchecked.
                    int selectedLevelItem = getSelectedItemPosition(CIOClass.UnitClass.LEVEL);
                    if (selectedLevelItem != -1) {
                        // Preselection goes through selectOption, so it also sets the flag true,
                        // fires the analytics event and pushes cio to the delegate.
                        selectOption(selectedLevelItem, checkViews.get(selectedLevelItem), levelUnitAList.get(selectedLevelItem), CIOClass.UnitClass.LEVEL);
                    }
                    // Stores a fixed number per function under the base-unit URI. It runs after
                    // the preselection, so this entry is added only after cio was already handed
                    // to the delegate.
                    cio.setUriKeyValue(gcd.getGroup().getBaseUnitUri(), 2.0F);
                    break;
                case 2:
                    // flow rate
                    List<String> flowRateUnitAList = getLCLCDCIOUnits(CIOClass.UnitClass.FLOWRATE);
                    for (int i = 0; i < flowRateUnitAList.size(); i++) {
                        inflateIOCategory(rootLayout, flowRateUnitAList.get(i), i, CIOClass.UnitClass.FLOWRATE);
                    }
                    int selectedFlowRateItem = getSelectedItemPosition(CIOClass.UnitClass.FLOWRATE);
                    if (selectedFlowRateItem != -1) {
                        // Same pattern as the level case: build every row, preselect the stored
                        // unit, then record this case's own base-unit number.
                        selectOption(selectedFlowRateItem, checkViews.get(selectedFlowRateItem), flowRateUnitAList.get(selectedFlowRateItem), CIOClass.UnitClass.FLOWRATE);
                    }
                    cio.setUriKeyValue(gcd.getGroup().getBaseUnitUri(), 17.0F);
                    break;
                case 3:
                    // pressure
                    List<String> pressureUnitAList = getLCLCDCIOUnits(CIOClass.UnitClass.PRESSURE);
                    for (int i = 0; i < pressureUnitAList.size(); i++) {
                        inflateIOCategory(rootLayout, pressureUnitAList.get(i), i, CIOClass.UnitClass.PRESSURE);
                    }
                    int selectedPressureItem = getSelectedItemPosition(CIOClass.UnitClass.PRESSURE);
                    if (selectedPressureItem != -1) {
                        selectOption(selectedPressureItem, checkViews.get(selectedPressureItem), pressureUnitAList.get(selectedPressureItem), CIOClass.UnitClass.PRESSURE);
                    }
                    cio.setUriKeyValue(gcd.getGroup().getBaseUnitUri(), 12.0F);
                    break;
                case 4:
                    // current
                    List<String> currentUnitAList = getLCLCDCIOUnits(CIOClass.UnitClass.CURRENT);
                    for (int i = 0; i < currentUnitAList.size(); i++) {
                        inflateIOCategory(rootLayout, currentUnitAList.get(i), i, CIOClass.UnitClass.CURRENT);
                    }
                    int selectedCurrentItem = getSelectedItemPosition(CIOClass.UnitClass.CURRENT);
                    if (selectedCurrentItem != -1) {
                        selectOption(selectedCurrentItem, checkViews.get(selectedCurrentItem), currentUnitAList.get(selectedCurrentItem), CIOClass.UnitClass.CURRENT);
                    }
                    cio.setUriKeyValue(gcd.getGroup().getBaseUnitUri(), 5.0F);
                    break;
                case 5:
                    // percentage
                    List<String> percentageUnitAList = getLCLCDCIOUnits(CIOClass.UnitClass.PERCENTAGE);
                    for (int i = 0; i < percentageUnitAList.size(); i++) {
                        inflateIOCategory(rootLayout, percentageUnitAList.get(i), i, CIOClass.UnitClass.PERCENTAGE);
                    }
                    int selectedPercentageItem = getSelectedItemPosition(CIOClass.UnitClass.PERCENTAGE);
                    if (selectedPercentageItem != -1) {
                        selectOption(selectedPercentageItem, checkViews.get(selectedPercentageItem), percentageUnitAList.get(selectedPercentageItem), CIOClass.UnitClass.PERCENTAGE);
                    }
                    cio.setUriKeyValue(gcd.getGroup().getBaseUnitUri(), 14.0F);
                    break;
                case 6:
                    // temperature
                    List<String> motorWindUnitAList = getLCLCDCIOUnits(CIOClass.UnitClass.TEMPERATURE);
                    for (int i = 0; i < motorWindUnitAList.size(); i++) {
                        inflateIOCategory(rootLayout, motorWindUnitAList.get(i), i, CIOClass.UnitClass.TEMPERATURE);
                    }
                    // Temperature rows 0, 1 and 2 stand for UNIT_K, UNIT_OC and UNIT_OF. A measure
                    // holding UNIT_OF therefore preselects the third row.
                    int selectedMotorWindingTempItem = getSelectedItemPosition(CIOClass.UnitClass.TEMPERATURE);
                    if (selectedMotorWindingTempItem != -1) {
                        selectOption(selectedMotorWindingTempItem, checkViews.get(selectedMotorWindingTempItem), motorWindUnitAList.get(selectedMotorWindingTempItem), CIOClass.UnitClass.TEMPERATURE);
                    }
                    cio.setUriKeyValue(gcd.getGroup().getBaseUnitUri(), 32776.0F);
                    break;
            }
        } else if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements())) {
            switch ((int) function) {
                case 1:
                    // level
                    List<String> spLevelUnitAList = getSPCIOUnits(CIOClass.UnitClassSP.LEVEL);
                    for (int i = 0; i < spLevelUnitAList.size(); i++) {
                        inflateIOCategorySP(rootLayout, spLevelUnitAList.get(i), i, CIOClass.UnitClassSP.LEVEL);
                    }
                    // Same position lookup as the other branch, but against the SP tables, which
                    // also cover conductivity, turbidity and pH.
                    int selectedLevelItem = getSelectedItemPositionSP(CIOClass.UnitClassSP.LEVEL);
                    if (selectedLevelItem != -1) {
                        selectOptionSP(selectedLevelItem, checkViews.get(selectedLevelItem), spLevelUnitAList.get(selectedLevelItem), CIOClass.UnitClassSP.LEVEL);
                    }
                    // Base-unit numbers for cases 1 to 6 are the same as in the other series
                    // branch.
                    cio.setUriKeyValue(gcd.getGroup().getBaseUnitUri(), 2.0F);
                    break;
                case 2:
                    // flow rate
                    List<String> spFlowRateUnitAList = getSPCIOUnits(CIOClass.UnitClassSP.FLOWRATE);
                    for (int i = 0; i < spFlowRateUnitAList.size(); i++) {
                        inflateIOCategorySP(rootLayout, spFlowRateUnitAList.get(i), i, CIOClass.UnitClassSP.FLOWRATE);
                    }
                    int selectedFlowRateItem = getSelectedItemPositionSP(CIOClass.UnitClassSP.FLOWRATE);
                    if (selectedFlowRateItem != -1) {
                        selectOptionSP(selectedFlowRateItem, checkViews.get(selectedFlowRateItem), spFlowRateUnitAList.get(selectedFlowRateItem), CIOClass.UnitClassSP.FLOWRATE);
                    }
                    cio.setUriKeyValue(gcd.getGroup().getBaseUnitUri(), 17.0F);
                    break;
                case 3:
                    // pressure
                    List<String> spPressureUnitAList = getSPCIOUnits(CIOClass.UnitClassSP.PRESSURE);
                    for (int i = 0; i < spPressureUnitAList.size(); i++) {
                        inflateIOCategorySP(rootLayout, spPressureUnitAList.get(i), i, CIOClass.UnitClassSP.PRESSURE);
                    }
                    int selectedPressureItem = getSelectedItemPositionSP(CIOClass.UnitClassSP.PRESSURE);
                    if (selectedPressureItem != -1) {
                        selectOptionSP(selectedPressureItem, checkViews.get(selectedPressureItem), spPressureUnitAList.get(selectedPressureItem), CIOClass.UnitClassSP.PRESSURE);
                    }
                    cio.setUriKeyValue(gcd.getGroup().getBaseUnitUri(), 12.0F);
                    break;
                case 4:
                    // current
                    List<String> spCurrentUnitAList = getSPCIOUnits(CIOClass.UnitClassSP.CURRENT);
                    for (int i = 0; i < spCurrentUnitAList.size(); i++) {
                        inflateIOCategorySP(rootLayout, spCurrentUnitAList.get(i), i, CIOClass.UnitClassSP.CURRENT);
                    }
                    int selectedCurrentItem = getSelectedItemPositionSP(CIOClass.UnitClassSP.CURRENT);
                    if (selectedCurrentItem != -1) {
                        selectOptionSP(selectedCurrentItem, checkViews.get(selectedCurrentItem), spCurrentUnitAList.get(selectedCurrentItem), CIOClass.UnitClassSP.CURRENT);
                    }
                    cio.setUriKeyValue(gcd.getGroup().getBaseUnitUri(), 5.0F);
                    break;

                case 5:
                    // percentage
                    List<String> spPercentageUnitAList = getSPCIOUnits(CIOClass.UnitClassSP.PERCENTAGE);
                    for (int i = 0; i < spPercentageUnitAList.size(); i++) {
                        inflateIOCategorySP(rootLayout, spPercentageUnitAList.get(i), i, CIOClass.UnitClassSP.PERCENTAGE);
                    }
                    int selectedPercentageItem = getSelectedItemPositionSP(CIOClass.UnitClassSP.PERCENTAGE);
                    if (selectedPercentageItem != -1) {
                        selectOptionSP(selectedPercentageItem, checkViews.get(selectedPercentageItem), spPercentageUnitAList.get(selectedPercentageItem), CIOClass.UnitClassSP.PERCENTAGE);
                    }
                    cio.setUriKeyValue(gcd.getGroup().getBaseUnitUri(), 14.0F);
                    break;

                case 6:
                    // temperature
                    List<String> spMotorWindUnitAList = getSPCIOUnits(CIOClass.UnitClassSP.TEMPERATURE);
                    for (int i = 0; i < spMotorWindUnitAList.size(); i++) {
                        inflateIOCategorySP(rootLayout, spMotorWindUnitAList.get(i), i, CIOClass.UnitClassSP.TEMPERATURE);
                    }
                    int spselectedMotorWindingTempItem = getSelectedItemPositionSP(CIOClass.UnitClassSP.TEMPERATURE);
                    if (spselectedMotorWindingTempItem != -1) {
                        selectOptionSP(spselectedMotorWindingTempItem, checkViews.get(spselectedMotorWindingTempItem), spMotorWindUnitAList.get(spselectedMotorWindingTempItem), CIOClass.UnitClassSP.TEMPERATURE);
                    }
                    cio.setUriKeyValue(gcd.getGroup().getBaseUnitUri(), 32776.0F);
                    break;

                case 9:
                    // pH
                    List<String> spincRemUnitAList = getSPCIOUnits(CIOClass.UnitClassSP.PH);
                    for (int i = 0; i < spincRemUnitAList.size(); i++) {
                        inflateIOCategorySP(rootLayout, spincRemUnitAList.get(i), i, CIOClass.UnitClassSP.PH);
                    }
                    int spselectedIncRem = getSelectedItemPositionSP(CIOClass.UnitClassSP.PH);
                    if (spselectedIncRem != -1) {
                        selectOptionSP(spselectedIncRem, checkViews.get(spselectedIncRem), spincRemUnitAList.get(spselectedIncRem), CIOClass.UnitClassSP.PH);
                    }
                    cio.setUriKeyValue(gcd.getGroup().getBaseUnitUri(), 1.0F);
                    break;

                case 10:
                    // conductivity
                    List<String> spCondUnitAList = getSPCIOUnits(CIOClass.UnitClassSP.CONDUCTIVITY);
                    for (int i = 0; i < spCondUnitAList.size(); i++) {
                        inflateIOCategorySP(rootLayout, spCondUnitAList.get(i), i, CIOClass.UnitClassSP.CONDUCTIVITY);
                    }
                    int spselectedCondItem = getSelectedItemPositionSP(CIOClass.UnitClassSP.CONDUCTIVITY);
                    if (spselectedCondItem != -1) {
                        selectOptionSP(spselectedCondItem, checkViews.get(spselectedCondItem), spCondUnitAList.get(spselectedCondItem), CIOClass.UnitClassSP.CONDUCTIVITY);
                    }
                    cio.setUriKeyValue(gcd.getGroup().getBaseUnitUri(), 18.0F);
                    break;

                case 11:
                    // turbidity
                    List<String> spTurbUnitAList = getSPCIOUnits(CIOClass.UnitClassSP.TURBIDITY);
                    for (int i = 0; i < spTurbUnitAList.size(); i++) {
                        inflateIOCategorySP(rootLayout, spTurbUnitAList.get(i), i, CIOClass.UnitClassSP.TURBIDITY);
                    }
                    int spselectedTurbItem = getSelectedItemPositionSP(CIOClass.UnitClassSP.TURBIDITY);
                    if (spselectedTurbItem != -1) {
                        selectOptionSP(spselectedTurbItem, checkViews.get(spselectedTurbItem), spTurbUnitAList.get(spselectedTurbItem), CIOClass.UnitClassSP.TURBIDITY);
                    }
                    cio.setUriKeyValue(gcd.getGroup().getBaseUnitUri(), 19.0F);
                    break;
                default:
                    break;
            }
        }
        // The key is set last, after any preselection, from the localized unit string resource.
        cio.setKey(ctx.getString(R.string.wn_Unit));
    }

    /**
     * Inflates one cio_widget row into rootLayout, labels it and registers its radio button at
     * index i.
     */
    private void inflateIOCategory(ViewGroup rootLayout, final String mode, final int i, final CIOClass.UnitClass unitClass) {
        // Each call adds a new row to rootLayout, so rows appear in the order of the calling loop.
        ViewGroup categoryLayout = inflateViewGroup(R.layout.cio_widget, rootLayout);
        TextView modeText = categoryLayout.findViewById(R.id.measure_title);
        RadioButton checkView = categoryLayout.findViewById(R.id.measure_radio);
        // Only the exact labels oC and oF are looked up through a string key with the ov. prefix;
        // oC, for example, uses key ov.oC. Every other label is shown as given.
        if (mode.equals("oC") || mode.equals("oF")){
            modeText.setText(mapStringKeyToString(R10kHomeScreen.getInstance(), "ov." + mode));
        } else {
            modeText.setText(mode);
        }
        // A repeated show reuses indices from zero and replaces the earlier buttons stored at
        // those keys.
        checkViews.put(i, checkView);
        // The whole row and the radio button both lead to the same selection, so a tap anywhere on
        // the row checks it.
        categoryLayout.setOnClickListener(v -> selectOption(i, checkView, mode, unitClass));
        RadioButton finalCheckView = checkView;
        checkView.setOnClickListener(v -> selectOption(i, finalCheckView, mode, unitClass));
    }

    /**
     * Same as inflateIOCategory, but wired to selectOptionSP and the UnitClassSP tables.
     */
    private void inflateIOCategorySP(ViewGroup rootLayout, final String mode, final int i, final CIOClass.UnitClassSP unitClass) {
        ViewGroup categoryLayout = inflateViewGroup(R.layout.cio_widget, rootLayout);
        TextView modeText = categoryLayout.findViewById(R.id.measure_title);
        RadioButton checkView = categoryLayout.findViewById(R.id.measure_radio);
        if (mode.equals("oC") || mode.equals("oF")){
            modeText.setText(mapStringKeyToString(R10kHomeScreen.getInstance(), "ov." + mode));
        } else {
            modeText.setText(mode);
        }
        checkViews.put(i, checkView);
        categoryLayout.setOnClickListener(v -> selectOptionSP(i, checkView, mode, unitClass));
        RadioButton finalCheckView = checkView;
        checkView.setOnClickListener(v -> selectOptionSP(i, finalCheckView, mode, unitClass));
    }

    /**
     * Makes the row at i the only checked one and writes that choice into cio.
     */
    private void selectOption(int i, RadioButton checkView, String mode, CIOClass.UnitClass unitClass) {
        // Clears every stored button first. requireNonNull throws if any key from 0 to size minus
        // one is missing.
        for (int j = 0; j < checkViews.size(); j++) {
            Objects.requireNonNull(checkViews.get(j)).setChecked(false);
        }
        iNextDisable.setNextDisability(true);
        checkView.setChecked(true);
        // Puts the same button back at i, so the map size does not change.
        checkViews.put(i, checkView);
        // The raw label is stored, not the mapped display text, so an oC row stores oC.
        cio.setValue(mode);
        // Only this path records the analytics event, and it uses the raw label as the event
        // value.
        TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("parameterClicked","value",mode);
        // Turns the row position back into a UNIT_ code; position 3 under PRESSURE gives UNIT_BAR.
        // A position with no table entry gives -1, and that -1 is still stored.
        int selectedItem = getSelectedPositionItem(i, unitClass);
        cio.setUriKeyValue(gcd.getGroup().getPresentationUnitUri(), selectedItem);
        // cio goes to the delegate on every pick, so the delegate always holds the latest choice
        // without a separate commit step.
        gcd.setCIOData(cio);
    }

    /**
     * Mirror of selectOption for the SP series. It fires no analytics event and maps positions
     * with getSelectedPositionItemSP.
     */
    private void selectOptionSP(int i, RadioButton checkView, String mode, CIOClass.UnitClassSP unitClass) {
        for (int j = 0; j < checkViews.size(); j++) {
            Objects.requireNonNull(checkViews.get(j)).setChecked(false);
        }
        iNextDisable.setNextDisability(true);
        checkView.setChecked(true);
        checkViews.put(i, checkView);
        cio.setValue(mode);
        int selectedItem = getSelectedPositionItemSP(i, unitClass);
        cio.setUriKeyValue(gcd.getGroup().getPresentationUnitUri(), selectedItem);
        gcd.setCIOData(cio);
    }

    @Override
    public App getAppKind() {
        // Fixed app kind reported for this widget.
        return App.REMOTE;
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        // Refreshes the action bar title with this widget's name each time focus returns.
        gc.updateActionBarTitle(getName());
    }

    /**
     * Reads the current presentation unit and returns the row to preselect, the inverse of
     * getSelectedPositionItem for the same class.
     */
    private int getSelectedItemPosition(CIOClass.UnitClass unitClass) {
        LdmUriImpl targetUri = new LdmUriImpl(gcd.getGroup().getPresentationUnitUri());
        LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(targetUri);
        if (measure != null) {
            // The scaled value is truncated to int before it is compared with the UNIT_ codes.
            int selectedItem = (int) measure.getScaledValue();
            switch (unitClass) {
                case LEVEL:
                    switch (selectedItem) {
                        case UNIT_M:
                            return 0;
                        case UNIT_FT:
                            return 1;
                    }
                    break;

                case PRESSURE:
                    switch (selectedItem) {
                        // Pressure lists also hold length units at rows 5 and 6, so UNIT_M and
                        // UNIT_FT map to other rows here than under LEVEL, where they are rows 0
                        // and 1.
                        case UNIT_M:
                            return 5;
                        case UNIT_FT:
                            return 6;
                        case UNIT_MBAR:
                            return 2;
                        case UNIT_BAR:
                            return 3;
                        case UNIT_KPA:
                            return 0;
                        case UNIT_MPA:
                            return 1;
                        case UNIT_PSI:
                            return 4;
                    }
                    break;

                case FLOWRATE:
                    // Row 0 is UNIT_M3_H and row 1 is UNIT_M3_S, so a measure holding UNIT_M3_S
                    // preselects the second row.
                    switch (selectedItem) {
                        case UNIT_M3_S:
                            return 1;
                        case UNIT_M3_H:
                            return 0;
                        case UNIT_L_S:
                            return 2;
                        case UNIT_YD3_H:
                            return 3;
                        case UNIT_YD3_S:
                            return 4;
                        case UNIT_GPM:
                            return 5;
                    }
                    break;

                case CURRENT:
                    switch (selectedItem) {
                        case UNIT_A:
                            return 0;
                    }
                    break;

                case PERCENTAGE:
                    switch (selectedItem) {
                        case UNIT_O_O:
                            return 0;
                    }
                    break;

                case TEMPERATURE:
                    switch (selectedItem) {
                        case UNIT_K:
                            return 0;
                        case UNIT_OC:
                            return 1;
                        case UNIT_OF:
                            return 2;
                    }
                    break;
            }
        }
        // -1 covers a missing measure, an unknown code and a class with no matching case; callers
        // then skip the preselection.
        return -1;
    }

    /**
     * SP version of the lookup. The first six classes use the same rows as
     * getSelectedItemPosition, and conductivity, turbidity and pH tables are added.
     */
    private int getSelectedItemPositionSP(CIOClass.UnitClassSP unitClass) {
        LdmUriImpl targetUri = new LdmUriImpl(gcd.getGroup().getPresentationUnitUri());
        LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(targetUri);
        if (measure != null) {
            int selectedItem = (int) measure.getScaledValue();
            switch (unitClass) {
                case LEVEL:
                    switch (selectedItem) {
                        case UNIT_M:
                            return 0;
                        case UNIT_FT:
                            return 1;
                    }
                    break;

                case PRESSURE:
                    switch (selectedItem) {
                        case UNIT_M:
                            return 5;
                        case UNIT_FT:
                            return 6;
                        case UNIT_MBAR:
                            return 2;
                        case UNIT_BAR:
                            return 3;
                        case UNIT_KPA:
                            return 0;
                        case UNIT_MPA:
                            return 1;
                        case UNIT_PSI:
                            return 4;
                    }
                    break;

                case FLOWRATE:
                    switch (selectedItem) {
                        case UNIT_M3_S:
                            return 1;
                        case UNIT_M3_H:
                            return 0;
                        case UNIT_L_S:
                            return 2;
                        case UNIT_YD3_H:
                            return 3;
                        case UNIT_YD3_S:
                            return 4;
                        case UNIT_GPM:
                            return 5;
                    }
                    break;

                case CURRENT:
                    switch (selectedItem) {
                        case UNIT_A:
                            return 0;
                    }
                    break;

                case PERCENTAGE:
                    switch (selectedItem) {
                        case UNIT_O_O:
                            return 0;
                    }
                    break;

                case TEMPERATURE:
                    switch (selectedItem) {
                        case UNIT_K:
                            return 0;
                        case UNIT_OC:
                            return 1;
                        case UNIT_OF:
                            return 2;
                    }
                    break;

                case CONDUCTIVITY:
                    switch (selectedItem) {
                        case UNIT_MS_CM:
                            return 0;
                        case UNIT_US_CM:
                            return 1;
                    }
                    break;

                case TURBIDITY:
                    switch (selectedItem) {
                        case UNIT_NTU:
                            return 0;
                    }
                    break;

                case PH:
                    switch (selectedItem) {
                        // pH maps its only code to index 1, in line with
                        // getSelectedPositionItemSP, which returns UNIT_DIMLESS only for position
                        // 1.
                        case UNIT_DIMLESS:
                            return 1;
                    }
                    break;
            }
        }
        return -1;
    }

    /**
     * Turns a row position into the UNIT_ code written under the presentation-unit URI. For each
     * class it is the inverse of getSelectedItemPosition: PRESSURE position 5 gives UNIT_M, and
     * UNIT_M maps back to 5.
     */
    protected int getSelectedPositionItem(int position, CIOClass.UnitClass unitClass) {
        switch (unitClass) {
            case LEVEL:
                switch (position) {
                    case 0:
                        return UNIT_M;
                    case 1:
                        return UNIT_FT;
                }
                break;
            case PRESSURE:
                switch (position) {
                    case 0:
                        return UNIT_KPA;
                    case 1:
                        return UNIT_MPA;
                    case 2:
                        return UNIT_MBAR;
                    case 3:
                        return UNIT_BAR;
                    case 4:
                        return UNIT_PSI;
                    case 5:
                        return UNIT_M;
                    case 6:
                        return UNIT_FT;
                }
                break;
            case FLOWRATE:
                switch (position) {
                    case 0:
                        return UNIT_M3_H;
                    case 1:
                        return UNIT_M3_S;
                    case 2:
                        return UNIT_L_S;
                    case 3:
                        return UNIT_YD3_H;
                    case 4:
                        return UNIT_YD3_S;
                    case 5:
                        return UNIT_GPM;
                }
                break;

            case CURRENT:
                // Classes with a single unit accept only position 0.
                if (position == 0)
                    return UNIT_A;
                break;

            case PERCENTAGE:
                if (position == 0)
                    return UNIT_O_O;
                break;

            case TEMPERATURE:
                switch (position) {
                    case 0:
                        return UNIT_K;
                    case 1:
                        return UNIT_OC;
                    case 2:
                        return UNIT_OF;
                }
                break;
        }
        // -1 for any position outside the table of its class, and for any class without a case
        // here.
        return -1;
    }

    /**
     * SP counterpart of getSelectedPositionItem, with extra tables for conductivity, turbidity and
     * pH.
     */
    protected int getSelectedPositionItemSP(int position, CIOClass.UnitClassSP unitClass) {
        switch (unitClass) {
            case LEVEL:
                switch (position) {
                    case 0:
                        return UNIT_M;
                    case 1:
                        return UNIT_FT;
                }
                break;
            case PRESSURE:
                switch (position) {
                    case 0:
                        return UNIT_KPA;
                    case 1:
                        return UNIT_MPA;
                    case 2:
                        return UNIT_MBAR;
                    case 3:
                        return UNIT_BAR;
                    case 4:
                        return UNIT_PSI;
                    case 5:
                        return UNIT_M;
                    case 6:
                        return UNIT_FT;
                }
                break;
            case FLOWRATE:
                switch (position) {
                    case 0:
                        return UNIT_M3_H;
                    case 1:
                        return UNIT_M3_S;
                    case 2:
                        return UNIT_L_S;
                    case 3:
                        return UNIT_YD3_H;
                    case 4:
                        return UNIT_YD3_S;
                    case 5:
                        return UNIT_GPM;
                }
                break;
            case CURRENT:
                if (position == 0)
                    return UNIT_A;

                break;
            case PERCENTAGE:
                if (position == 0)
                    return UNIT_O_O;
                break;

            case TEMPERATURE:
                switch (position) {
                    case 0:
                        return UNIT_K;
                    case 1:
                        return UNIT_OC;
                    case 2:
                        return UNIT_OF;
                }
                break;
            case CONDUCTIVITY:
                switch (position) {
                    case 0:
                        return UNIT_MS_CM;
                    case 1:
                        return UNIT_US_CM;
                }
                break;
            case TURBIDITY:
                if (position == 0)
                    return UNIT_NTU;
                break;
            case PH:
                // Only position 1 is mapped for pH; position 0 and all others fall through to -1.
                if (position == 1)
                    return UNIT_DIMLESS;
                break;
        }
        return -1;
    }

    /**
     * Maps a unit label back to a base UNIT_ code by comparing it with string resources read
     * through the home-screen instance. Five labels are known, and any other label gives -1.
     */
    private int baseUnitValue(String mode) {
        // The match is exact and case-sensitive against the current locale's resource strings, so
        // a label in another language gives -1.
        if (mode.equals(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_metre))) {
            return UNIT_M;
        }
        if (mode.equals(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_m3_s))) {
            return UNIT_M3_S;
        }
        if (mode.equals(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_A))) {
            return UNIT_A;
        }
        if (mode.equals(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_percentage))) {
            return UNIT_O_O;
        }
        if (mode.equals(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_degree_celsius))) {
            return UNIT_OC;
        }
        return -1;
    }

    /**
     * Extends baseUnitValue with three more labels for the SP series. The first five checks are
     * the same, so shared labels give the same code.
     */
    private int baseUnitValueSP(String mode) {
        if (mode.equals(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_metre))) {
            return UNIT_M;
        }
        if (mode.equals(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_m3_s))) {
            return UNIT_M3_S;
        }
        if (mode.equals(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_A))) {
            return UNIT_A;
        }
        if (mode.equals(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_percentage))) {
            return UNIT_O_O;
        }
        if (mode.equals(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_degree_celsius))) {
            return UNIT_OC;
        }
        if (mode.equals(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_m3))) {
            return UNIT_M3;
        }
        if (mode.equals(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_s_m))) {
            return UNIT_S_M;
        }
        if (mode.equals(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_ntu))) {
            return UNIT_NTU;
        }
        return -1;
    }
}
