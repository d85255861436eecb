/*
 * Builds a radio-button list for choosing the function of a digital input, and stores the choice
 * in the CIO delegate. showAsRootWidget adds one row for each constant of the option enum that
 * matches the detected device kind, preselects the row that matches the function value already in
 * the current measurements, and sets the group's size and type. Picking a row unchecks every row,
 * enables Next, turns the position into a device function value, and writes a CIOData with the
 * label and that value to the delegate. getSelectedItemPosition and getSelectedPositionItem are
 * inverse tables for each device kind, so they must change together and keep the order of the enum
 * constants.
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
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CIODigitalInputScreen1UI extends GuiWidget implements IOEnumValues {
    /**
     * Set to false when the screen is built and to true once an option is selected, so Next stays
     * disabled until a choice exists.
     */
    private NextDisability nextDisable;
    /**
     * The first CIOGuiContextDelegate in the context's list; it stays null if the list has none,
     * and any later use would then throw NullPointerException.
     */
    private CIOGuiContextDelegate gcd;
    /**
     * Maps a position to its radio button; keys are filled 0..n-1 in inflate order, which
     * selectOption relies on when it clears the checks.
     */
    private Map<Integer, RadioButton> checkViews = new HashMap<>();
    /**
     * One instance is reused: showAsRootWidget sets its key, and each selection overwrites its
     * value and URI value before it is handed to the delegate again.
     */
    private final CIOData cio = new CIOData();

    public CIODigitalInputScreen1UI(GuiContext guiContext, String name, int id, NextDisability nextDisability) {
        super(guiContext, name, id);
        this.nextDisable = nextDisability;
        // Stops at the first matching delegate, so any later CIOGuiContextDelegate entries are
        // ignored.
        for (GuiContextDelegate guiContextDelegate : guiContext.getListDelegate()) {
            if (guiContextDelegate instanceof CIOGuiContextDelegate) {
                gcd = (CIOGuiContextDelegate) guiContextDelegate;
                break;
            }
        }
    }


    @Override
    public void showAsRootWidget(ViewGroup viewGroup) {
        super.showAsRootWidget(viewGroup);
        Context context = viewGroup.getContext();
        // All headers and rows are added to this scroll view's content.
        ViewGroup layout = super.makeScrollView(viewGroup);
        // Next starts disabled; the preselect below or a tap enables it.
        nextDisable.setNextDisability(false);

        // Wallmount is checked first, then LC232, modular and SP; if none matches, no rows are
        // added and nothing is preselected.
        if (LdmUtils.isLCLCDWallmount(gc.getCurrentMeasurements())) {
            CIOClass.DigitalInputScreenWallmount[] iCIOEnumValues =
                    CIOClass.DigitalInputScreenWallmount.values();
            for (int index = 0; index < iCIOEnumValues.length; index++) {
                // Each constant's lowercase name becomes the label key; for example, a constant
                // named ABC_DEF is shown with the string "ov.abc_def".
                inflateIOCategory(layout, context, iCIOEnumValues[index].name().toLowerCase(), index);
            }
        } else if (LdmUtils.isLC232(gc.getCurrentMeasurements())) {
            CIOClass.DigitalInputScreenLC232[] iCIOEnumValues =
                    CIOClass.DigitalInputScreenLC232.values();
            for (int index = 0; index < iCIOEnumValues.length; index++) {
                inflateIOCategory(layout, context, iCIOEnumValues[index].name().toLowerCase(), index);
            }
        } else  if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements())) {
            CIOClass.DigitalInputScreen1[] iCIOEnumValues =
                    CIOClass.DigitalInputScreen1.values();
            for (int index = 0; index < iCIOEnumValues.length; index++) {
                inflateIOCategory(layout, context, iCIOEnumValues[index].name().toLowerCase(), index);
            }
        } else if (LdmUtils.isSPController(gc.getCurrentMeasurements())) {
            CIOClass.DigitalInputScreen1SP[] iCIOEnumValues =
                    CIOClass.DigitalInputScreen1SP.values();
            for (int index = 0; index < iCIOEnumValues.length; index++) {
                inflateIOCategory(layout, context, iCIOEnumValues[index].name().toLowerCase(), index);
            }
        }

        // The key is set before the preselect, so the CIOData that selectOption hands over already
        // carries its label.
        cio.setKey(context.getString(R.string.wn_Function));
        // -1 means either no stored measure or a value missing from the table.
        int val = getSelectedItemPosition();
        if(val != -1) {
            // Preselecting goes through selectOption, so reopening the screen with a stored value
            // also enables Next and pushes the CIOData to the delegate.
            selectOption(val, checkViews.get(val));
        }

        // These group settings are written each time the screen is shown, after rows and
        // preselection.
        gcd.getGroup().setSize(4);
        gcd.getGroup().setTypeId(240);
    }

    private void inflateIOCategory(ViewGroup layout, Context context, String title_id, final int position) {
        // Headers are inflated into the same layout just before the row at positions 0, 6 and 10,
        // so each one sits above the first row of its section.
        if (position == 0) {
            ViewGroup viewGroup = inflateViewGroup(R.layout.general_list_header, layout);
            TextView headerText = viewGroup.findViewById(R.id.general_listitem_header);
            headerText.setVisibility(View.VISIBLE);

            headerText.setText(mapStringKeyToString(viewGroup.getContext(), "lclcd_level_control"));
        } else if (position == 6) {
            ViewGroup viewGroup = inflateViewGroup(R.layout.general_list_header, layout);
            TextView headerText = viewGroup.findViewById(R.id.general_listitem_header);
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(mapStringKeyToString(viewGroup.getContext(), "lclcd_manual_pump_control"));
        } else if (position == 10) {
            ViewGroup viewGroup = inflateViewGroup(R.layout.general_list_header, layout);
            TextView headerText = viewGroup.findViewById(R.id.general_listitem_header);
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(mapStringKeyToString(viewGroup.getContext(), "lclcd_other_functions"));
        }


        // Every option, including those that get a header, gets its own cio_widget row with a
        // title and a radio button.
        ViewGroup viewGroup = inflateViewGroup(R.layout.cio_widget, layout);
        TextView titleTextView = viewGroup.findViewById(R.id.measure_title);
        RadioButton checkView = viewGroup.findViewById(R.id.measure_radio);
        titleTextView.setText(mapStringKeyToString(context, "ov." + title_id));
        // The map key equals the enum index, which both lookup tables also use.
        checkViews.put(position, checkView);
        // The row and the radio button both select, so a tap anywhere on the row has the same
        // effect.
        viewGroup.setOnClickListener(v -> selectOption(position, checkView));
        checkView.setOnClickListener(v -> selectOption(position, checkView));
    }

    private void selectOption(int position, RadioButton checkView) {
        // Looks up keys 0..size-1 and requireNonNull throws if one is missing, which holds only
        // while rows are added with contiguous positions from 0.
        for (int index = 0; index < checkViews.size(); index++) {
            Objects.requireNonNull(checkViews.get(index)).setChecked(false);
        }

        // Next is enabled on any selection, including the automatic preselect.
        nextDisable.setNextDisability(true);
        checkView.setChecked(true);
        // Writes back the same key, so the map size does not change.
        checkViews.put(position, checkView);
        String valueOfPosition = null;
        // The device-kind order differs from showAsRootWidget (modular first here), so the enum
        // used for the name depends on this order when several checks could match.
        if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements())) {
            valueOfPosition = CIOClass.DigitalInputScreen1.values()[position].name().toLowerCase();
        } else if (LdmUtils.isLCLCDWallmount(gc.getCurrentMeasurements())) {
            valueOfPosition = CIOClass.DigitalInputScreenWallmount.values()[position].name().toLowerCase();
        } else if (LdmUtils.isLC232(gc.getCurrentMeasurements())) {
            valueOfPosition = CIOClass.DigitalInputScreenLC232.values()[position].name().toLowerCase();
        } else if (LdmUtils.isSPController(gc.getCurrentMeasurements())) {
            valueOfPosition = CIOClass.DigitalInputScreen1SP.values()[position].name().toLowerCase();
        }

        // The value is the translated label, built from the same "ov." key as the row title.
        cio.setValue(mapStringKeyToString(checkView.getContext(), "ov." + valueOfPosition));
        // Analytics gets the raw lowercase enum name, not the translated label.
        TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("parameterClicked",
                "value", valueOfPosition);
        // Stores the device function value as a float under the group's function URI; for example,
        // position 1 gives 63 and so 63.0.
        cio.setUriKeyValue(gcd.getGroup().getFunctionUri(), (float) getSelectedPositionItem(position));
        // The same CIOData instance is handed over on each selection.
        gcd.setCIOData(cio);

    }

    @Override
    public GuiWidget.App getAppKind() {
        // Marks this widget as part of the remote app.
        return GuiWidget.App.REMOTE;
    }

    // Maps the stored function value to its position in the option list.
    private int getSelectedItemPosition() {
        // Reads the measure at the group's function URI; the cast to int truncates the scaled
        // value, and a missing measure gives -1 so no row is preselected.
        LdmUriImpl groupUri = new LdmUriImpl(gcd.getGroup().getFunctionUri());
        LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(groupUri);
        if (measure != null) {
            int value = (int) measure.getScaledValue();
            // Example: 63 maps to position 1 for every kind, while 117 maps to 14 on modular and
            // to 17 on SP, so each kind needs its own table.
            if(LdmUtils.isLCLCDWallmount(gc.getCurrentMeasurements())){
                if(value == 60) {
                    return 0;
                } else if (value == 61) {
                    return 4;
                } else if (value == 62) {
                    return 2;
                } else if (value == 63) {
                    return 1;
                } else if (value == 64) {
                    return 3;
                } else if (value == 10) {
                    return 5;
                } else if (value == 100) {
                    return 11;
                } else if (value == 65) {
                    return 10;
                } else if (value == 104) {
                    return 13;
                } else if (value == 105) {
                    return 12;
                } else if (value == 106) {
                    return 8;
                } else if (value == 107) {
                    return 6;
                } else if (value == 108) {
                    return 9;
                } else if (value == 109) {
                    return 7;
                } else {
                    // Values outside this kind's table leave the list unselected.
                    return -1;
                }
            } else if (LdmUtils.isLC232(gc.getCurrentMeasurements())) {
                // LC232 uses 70 at position 10 where wallmount uses 65, and it adds 101–103 at
                // positions 14–16.
                if(value == 60) {
                    return 0;
                } else if (value == 61) {
                    return 4;
                } else if (value == 62) {
                    return 2;
                } else if (value == 63) {
                    return 1;
                } else if (value == 64) {
                    return 3;
                } else if (value == 10) {
                    return 5;
                } else if (value == 100) {
                    return 11;
                } else if (value == 101) {
                    return 15;
                } else if (value == 102) {
                    return 16;
                } else if (value == 103) {
                    return 14;
                } else if (value == 70) {
                    return 10;
                } else if (value == 104) {
                    return 13;
                } else if (value == 105) {
                    return 12;
                } else if (value == 106) {
                    return 8;
                } else if (value == 107) {
                    return 6;
                } else if (value == 108) {
                    return 9;
                } else if (value == 109) {
                    return 7;
                } else {
                    return -1;
                }
            } else if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements())) {
                // Modular matches wallmount for positions 0–13 and adds 117 at position 14.
                if(value == 60) {
                    return 0;
                } else if (value == 61) {
                    return 4;
                } else if (value == 62) {
                    return 2;
                } else if (value == 63) {
                    return 1;
                } else if (value == 64) {
                    return 3;
                } else if (value == 10) {
                    return 5;
                } else if (value == 100) {
                    return 11;
                } else if (value == 65) {
                    return 10;
                } else if (value == 104) {
                    return 13;
                } else if (value == 105) {
                    return 12;
                } else if (value == 106) {
                    return 8;
                } else if (value == 107) {
                    return 6;
                } else if (value == 108) {
                    return 9;
                } else if (value == 109) {
                    return 7;
                } else if (value == 117) {
                    return 14;
                } else {
                    return -1;
                }
            } else if (LdmUtils.isSPController(gc.getCurrentMeasurements())) {
                // SP holds the LC232 entries plus 117 at position 17, for 18 positions in all.
                if(value == 60) {
                    return 0;
                } else if (value == 61) {
                    return 4;
                } else if (value == 62) {
                    return 2;
                } else if (value == 63) {
                    return 1;
                } else if (value == 64) {
                    return 3;
                } else if (value == 10) {
                    return 5;
                } else if (value == 100) {
                    return 11;
                } else if (value == 101) {
                    return 15;
                } else if (value == 102) {
                    return 16;
                } else if (value == 103) {
                    return 14;
                } else if (value == 70) {
                    return 10;
                } else if (value == 104) {
                    return 13;
                } else if (value == 105) {
                    return 12;
                } else if (value == 106) {
                    return 8;
                } else if (value == 107) {
                    return 6;
                } else if (value == 108) {
                    return 9;
                } else if (value == 109) {
                    return 7;
                } else if (value == 117) {
                    return 17;
                } else {
                    return -1;
                }
            }
        }

        // Also reached when no device kind matches.
        return -1;
    }

    // Maps a position in the option list to the function value written to the device.
    protected int getSelectedPositionItem(int position) {
        // The inverse of getSelectedItemPosition; for example, position 4 gives 61, and 61 reads
        // back as 4, so any entry added here needs its matching entry there.
        if(LdmUtils.isLCLCDWallmount(gc.getCurrentMeasurements())) {
            switch (position) {
                case 0:
                    return 60;
                case 1:
                    return 63;
                case 2:
                    return 62;
                case 3:
                    return 64;
                case 4:
                    return 61;
                case 5:
                    return 10;
                case 6:
                    return 107;
                case 7:
                    return 109;
                case 8:
                    return 106;
                case 9:
                    return 108;
                case 10:
                    return 65;
                case 11:
                    return 100;
                case 12:
                    return 105;
                case 13:
                    // Wallmount stops at position 13; a higher position gets no case and falls to
                    // the -1 at the end.
                    return 104;
            }
        } else if (LdmUtils.isLC232(gc.getCurrentMeasurements())) {
            switch (position) {
                case 0:
                    return 60;
                case 1:
                    return 63;
                case 2:
                    return 62;
                case 3:
                    return 64;
                case 4:
                    return 61;
                case 5:
                    return 10;
                case 6:
                    return 107;
                case 7:
                    return 109;
                case 8:
                    return 106;
                case 9:
                    return 108;
                case 10:
                    return 70;
                case 11:
                    return 100;
                case 12:
                    return 105;
                case 13:
                    return 104;
                case 14:
                    return 103;
                case 15:
                    return 101;
                case 16:
                    // LC232 extends to position 16, in the same order as its read table.
                    return 102;
            }
        } else if(LdmUtils.isLCLCDModular(gc.getCurrentMeasurements())) {
            switch (position) {
                case 0:
                    return 60;
                case 1:
                    return 63;
                case 2:
                    return 62;
                case 3:
                    return 64;
                case 4:
                    return 61;
                case 5:
                    return 10;
                case 6:
                    return 107;
                case 7:
                    return 109;
                case 8:
                    return 106;
                case 9:
                    return 108;
                case 10:
                    return 65;
                case 11:
                    return 100;
                case 12:
                    return 105;
                case 13:
                    return 104;
                case 14:
                    // Modular adds only 117 at position 14 beyond the wallmount set.
                    return 117;
            }
        } else if (LdmUtils.isSPController(gc.getCurrentMeasurements())) {
            switch (position) {
                case 0:
                    return 60;
                case 1:
                    return 63;
                case 2:
                    return 62;
                case 3:
                    return 64;
                case 4:
                    return 61;
                case 5:
                    return 10;
                case 6:
                    return 107;
                case 7:
                    return 109;
                case 8:
                    return 106;
                case 9:
                    return 108;
                case 10:
                    return 70;
                case 11:
                    return 100;
                case 12:
                    return 105;
                case 13:
                    return 104;
                case 14:
                    return 103;
                case 15:
                    return 101;
                case 16:
                    return 102;
                case 17:
                    // SP is the longest table, ending at position 17.
                    return 117;
            }
        }

        // -1 comes back for a position outside the kind's table or when no kind matches, and
        // selectOption then stores -1.0 as the value.
        return -1;
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        // Refreshes the action bar title each time this widget regains focus.
        gc.updateActionBarTitle(getName());
    }
}
