/*
 * Concrete toggle-and-numbers widget that ties the toggle to an optional two-option measure named
 * by the "toggle" param. On a manual refresh it reads that measure, works out which option means
 * on, and sets the toggle from the current option. Without a toggle uri, the toggle only shows
 * whether the first uri has data. sendNewValues writes the number fields when the toggle is on. It
 * then adds the matching toggle option, or, when there is no toggle uri and the toggle is off,
 * marks every uri undefined.
 */
package com.obnefen.r10k.gui;

import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniMeasureNoData;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.List;

public class ToggleAndNumbersWidget extends ToggleAndNumbers {

    private LdmUri toggleUri;
    private String toggleTrueValue;
    private List<LdmOptionValue> options;
    /**
     * Index in options of the option meaning on; the other option sits at 1 - trueIndex.
     */
    private int trueIndex;

    public ToggleAndNumbersWidget(GuiContext gc, String name, int unit) {
        super(gc, name, unit);
    }

    @Override
    protected void sendNewValues() {
        LdmRequestSet requestSet = new LdmRequestSet();
        boolean onOffValue = onOff.isChecked();
        // A pending outside-keyboard-click flag is cleared here and cancels this send entirely.
        if(R10KApplication.isKeyBoardOutsideClick){
    		  R10KApplication.isKeyBoardOutsideClick = false;
    		  return;
    	  }
        if (onOffValue) {
            fillRequestWithNumberContents(requestSet);
        }
        if (toggleUri != null) {
            // With options [Off, On] and trueIndex 1, a checked toggle sends On and an unchecked
            // one sends Off at index 0. Nothing is set while options is still null, that is,
            // before any manual refresh has filled it.
            if (options != null) super.setValueOrCommand(requestSet, toggleUri, options.get(onOffValue ? trueIndex : 1-trueIndex));
        } else {
            if (!onOffValue) {
                for (int i = 0, nn = uriList.size(); i < nn; i++) {
                    requestSet.setUndefined(uriList.get(i));
                }
            }
        }
        gc.sendRequestSetThenFinish(requestSet);
    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues values,RefreshKind refreshKind) {
        // Only manual refreshes reset the toggle, so other refresh kinds leave the user's toggle
        // state unchanged.
        if (refreshKind == RefreshKind.MANUAL) {
            super.valueNotificationAsRootWidget(values,refreshKind);
            if (toggleUri != null) {
                LdmMeasure m = values.getMeasure(toggleUri);
                if (m != null) {
                    options = m.getAvailableOptions();
                    if (options.size() != 2) throw new IllegalStateException("NumberWithOffSwitchWidget requires a 'toggle' option pointing to a boolean-valued uri");
                    // If option 0's name does not equal toggleTrueValue, including when no
                    // "enabled" param was given, option 1 is taken as on.
                    trueIndex = (options.get(0).getName().equals(toggleTrueValue) ? 0 : 1);
                    // The toggle is on only when the current option's value equals the on option's
                    // value; a missing current option counts as off.
                    boolean on = (m.getLdmOptionValue() != null) && m.getLdmOptionValue().getValue() == options.get(trueIndex).getValue();
                    initToggle( options.get(trueIndex).getName(),
                                options.get(1-trueIndex).getName(),
                                on );
                }
            } else {
                /*
                 * If toggleUri not defined, enable switch if data is present,
                 * disable if missing. This could be used to indicate
                 * "not available" */
                initToggle("Enabled", "Disabled", !(values.getMeasureOrNoData(uriList.get(0)) instanceof GeniMeasureNoData));
            }
        }
    }


    @Override public void addUrisRequiredForDisplay(LdmValueGroup valueGroup) {
        super.addUrisRequiredForDisplay(valueGroup);
        valueGroup.addChild(toggleUri);

    }

    @Override
    public void addParam(String name, String value) {
        // "toggle" names the boolean measure and "enabled" names its on option; any other param
        // goes to the base widget.
        if ("toggle".equals(name)) {
            toggleUri = new LdmUriImpl(value);
        } else if ("enabled".equals(name)) {
            toggleTrueValue = value;
        } else {
            super.addParam(name, value);
        }
    }
}
