/*
 * Builds the first wizard step: a wheel of multipump setup modes, and a way to turn the chosen
 * entry into either an enum value or a TP-mode option value. The constructor keeps the device's
 * DCD value when it is present. showAsRootWidget then picks the wheel items from three inputs:
 * multipump group membership, demo mode, and the mode codes listed in the DCD, mapped through the
 * static code-to-name table. getSelected and getSelectedTPMode read the wheel, so they depend on
 * showAsRootWidget having run first. The mode names serve as the wheel entries and as the option
 * names looked up under the TP-mode URI.
 */
package com.obnefen.r10k.gui.assist.multipump;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.WheelView;
import com.obnefen.r10k.gui.assist.AssistStep;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.geni.DCDValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType190;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The first in the multipump setup wizard is the one where you choose what kind of multipump setup
 * you like.
 */
public class ChooseSetupType extends AssistStep {
    private static final String TP_MODE_TIME_ALTERNATING = "tp_mode_time_alternating";
    private static final String TP_MODE_POWER_ALTERNATING = "tp_mode_power_alternating";
    private static final String TP_MODE_BACKUP = "tp_mode_backup";
    private static final String TP_MODE_CASCADE = "tp_mode_cascade";
    private static final String TP_MODE_NONE = "tp_mode_none";
    /**
     * Fixed item lists for when no DCD list is used. A pump already in a group can pick only none;
     * other pumps get the four group modes in this order.
     */
    private final String[] setupModesSingle = {TP_MODE_NONE};
    private final String[] setupModesMP = {TP_MODE_TIME_ALTERNATING, TP_MODE_POWER_ALTERNATING, TP_MODE_BACKUP, TP_MODE_CASCADE};
    /**
     * Created in showAsRootWidget and null until then, so getSelected and getSelectedTPMode must
     * not be called before the step is shown.
     */
    private WheelView setupType;

    /**
     * Built once when the class loads. The LinkedHashMap keeps codes 1 to 5 in insertion order.
     */
    private static final LinkedHashMap<Integer, String> multiPumpMode = getMultiPumpModes();
    private GeniClass10ValueType190 dcd;

    /**
     * Returns the shared map itself, which ChooseSetupTypeWrapper reads to apply the same code
     * filter as this widget.
     */
    public static Map<Integer, String> getMultiPumpMode() {
        return multiPumpMode;
    }
    
    // Maps the DCD multipump mode codes to the TP mode names
    private static LinkedHashMap<Integer, String> getMultiPumpModes() {
        final LinkedHashMap<Integer, String> ret = new LinkedHashMap<Integer, String>();
        ret.put(1, TP_MODE_TIME_ALTERNATING);
        ret.put(2, TP_MODE_POWER_ALTERNATING);
        ret.put(3, TP_MODE_BACKUP);
        ret.put(4, TP_MODE_CASCADE);
        ret.put(5, TP_MODE_NONE);
        return ret;
    }

    public ChooseSetupType(final GuiContext gc, final String name, final int id) {
        super(gc, name, id);
        final LdmValue value = gc.getCurrentMeasurements().getValue(LdmUris.DCD_URI);
        // Stays null when the DCD value is missing or of another type. That makes usesDCD false
        // and switches the wheel to the fixed lists.
        if (value instanceof GeniClass10ValueType190) {
            this.dcd = (GeniClass10ValueType190)value;
        }
    }
    
    public boolean usesDCD() {
        return dcd != null;
    }
    
    private boolean isSaver() {
        final LdmMeasure familyMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_FAMILY);
        // A missing measure becomes 255, so the result is true only when both measures exist and
        // equal 2 and 7.
        final int unitFamily = (familyMeasure != null ? (int) familyMeasure.getScaledValue() : 255);
        final LdmMeasure typeMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_TYPE);
        final int unitType = (typeMeasure != null ? (int) typeMeasure.getScaledValue() : 255);

        return unitFamily == 2 && unitType == 7;
    }

    @Override
    public void showAsRootWidget(final ViewGroup root) {
        super.showAsRootWidget(root);

        final Context context = root.getContext();

        final ViewGroup content;
        // This only chooses the layout; the wheel logic below is the same for both layouts.
        if (LdmUtils.isRedWolfBLEProduct(gc.getCurrentMeasurements()) && gc.isConnectedUsingBLE() ) {
            content = inflateViewGroup(R.layout.assist_multipump_skychoose_setup_type, root);
        } else {
            content = inflateViewGroup(R.layout.assist_multipump_choose_setup_type, root);
        }
        final TextView title = (TextView) content.findViewById(R.id.assist_text_title);

        if (LdmUtils.isMGE_H(gc.getCurrentMeasurements())) {
            title.setText(R.string.assist_multipumpsetup_setup_type_description_text_saver);
        }

        final ViewGroup wheelContainer = (ViewGroup) content.findViewById(R.id.assist_wheel_container);

        // Put items into the wheel view.
        setupType = new WheelView();
        String[] items;
        // Group members get an empty wheel or only none. With a DCD on a saver that is MGE_H, none
        // appears only if the DCD list holds code 5. With a DCD on a saver that is not MGE_H, the
        // list stays empty. Otherwise none is always offered.
        if (LdmUtils.isTrue(gc.getCurrentMeasurements(), LdmUris.IS_MULTI_PUMP_MEMBER)) {
            items = new String[0];
            if(usesDCD() && isSaver()) {
            	if(LdmUtils.isMGE_H(gc.getCurrentMeasurements())) {
            		
        			final DCDValues dcdTypes = this.dcd.getParsed(92);
            		
        			if(dcdTypes != null) {
        				final int itemsSize = dcdTypes.getSize();
            			for(int i = 0; i < itemsSize; i++) {
        					
    						final int nextTypeKey = dcdTypes.getDataAt(i);
    						if(multiPumpMode.containsKey(nextTypeKey)) {
    							// NONE is the mode we select
    							if(5 == nextTypeKey) {
    								// Other codes are ignored here, so a DCD list of [1, 4] leaves
    								// the wheel empty.
    								items = this.setupModesSingle;
    							}
    						}
            			}
        			}
            	}
            } else {
                items = setupModesSingle;
            }
            // INVISIBLE hides the description but keeps its space in the layout.
            title.setVisibility(View.INVISIBLE);
        } else if (gc.isInDemoMode()) {
            // Demo mode always shows all four group modes, whatever the DCD holds.
            items = setupModesMP;
            title.setVisibility(View.VISIBLE);
        } else {
            items = new String[0];
            if(usesDCD()) {
            	if(LdmUtils.isMGE_H(gc.getCurrentMeasurements())) {
            		final DCDValues dcdTypes = this.dcd.getParsed(92);
            		if(dcdTypes != null) {
            			final int itemsSize = dcdTypes.getSize();
            			// The array is sized for every DCD entry and trimmed after the loop. For
            			// codes [1, 4, 7] it ends as time alternating and cascade, because 7 has
            			// no mapping. A DCD that cannot be parsed leaves the wheel empty.
            			items = new String[itemsSize];
            			int count = 0;
            			for(int i = 0; i < itemsSize; i++) {
        					
    						final int nextTypeKey = dcdTypes.getDataAt(i);
    						if(multiPumpMode.containsKey(nextTypeKey)) {
    							items[count++] = multiPumpMode.get(nextTypeKey);
    						}
            			}
            			items = Arrays.copyOf(items, count);
            		}
            	} else {
                    items = setupModesMP;
            	}
            } else {
                items = setupModesMP;
            }
            title.setVisibility(View.VISIBLE);
        }

        // The mode names go to the adapter together with the key prefix used for translation. An
        // empty item array gives a wheel with no entries.
        this.setupType.setAdapter(this.setupType.createStringTranslatedWheelWidgetAdapter(context, content
                .getResources(), Arrays.asList(items), "assist.multipumpsetup.setup_type."));

        this.setupType.inflateInto(wheelContainer, 240);

        TrackerUtils.getTrackerInstance().trackPageWithParam("chooseSetupTypeShown", "chooseSetupTypeWidgetNavigate");
    }

    /**
     * Maps a wheel entry to the enum. Any unrecognised string, including null, falls back to
     * BACKUP.
     */
    private ChooseSetupTypeWrapper.MultipumpType convertStringToEnum(final String selectedItem) {
        if (TP_MODE_BACKUP.equals(selectedItem)) {
            return ChooseSetupTypeWrapper.MultipumpType.BACKUP;
        } else if (TP_MODE_POWER_ALTERNATING.equals(selectedItem)) {
            return ChooseSetupTypeWrapper.MultipumpType.ALTERNATING_LOAD;
        } else if (TP_MODE_TIME_ALTERNATING.equals(selectedItem)) {
            return ChooseSetupTypeWrapper.MultipumpType.ALTERNATING_TIME;
        } else if (TP_MODE_CASCADE.equals(selectedItem)) {
            return ChooseSetupTypeWrapper.MultipumpType.CASCADING;
        } else if (TP_MODE_NONE.equals(selectedItem)) {
            return ChooseSetupTypeWrapper.MultipumpType.NONE;
        }
        return ChooseSetupTypeWrapper.MultipumpType.BACKUP;
    }

    public LdmOptionValue getSelectedTPMode() {
        // Reads the string at the wheel's selected index and looks up the option of that name
        // under the TP-mode URI, so the wheel entries must match the option names.
        final String selectedEntry = (String) this.setupType.getAdapter().getEntry(setupType.getSelectedItemIndex());
        return LdmUtils.getOptionValueByName(gc.getCurrentMeasurements(), LdmUris.TPMODEURI, selectedEntry);
    }

    public ChooseSetupTypeWrapper.MultipumpType getSelected() {
        // Reads the wheel the same way as getSelectedTPMode. For example, the entry
        // tp_mode_power_alternating becomes ALTERNATING_LOAD.
        final String selectedEntry = (String) this.setupType.getAdapter().getEntry(setupType.getSelectedItemIndex());
        
        return convertStringToEnum(selectedEntry);
    }

    @Override
    protected int getAssistTitleId() {
        return R.string.assist_multipumpsetup_setup_type_description_title;
    }
}
