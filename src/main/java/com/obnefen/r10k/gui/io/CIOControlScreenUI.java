/*
 * Builds a scrollable list of radio-button rows for choosing the control mode of one CIO or DIO
 * terminal group, and writes the chosen mode into the group held by the first
 * CIOGuiContextDelegate found on the GUI context. showAsRootWidget picks an option set from the
 * terminal family and controller series, inflates one row per option, then reselects the
 * delegate's stored position unless it is -1. Each click goes through a select method that
 * unchecks every row, calls setNextDisability(true), sets the group's function URI, size and type
 * id, and passes the option's drawable id to the IWidgetImageResource callback. The checkViews map
 * and the drawable-name prefix, built once per showing, are shared by all row listeners.
 */
package com.obnefen.r10k.gui.io;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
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

/**
 * Lets the user choose the control mode of a CIO or DIO terminal.
 *
 */
public class CIOControlScreenUI extends GuiWidget {

    /**
     * Terminal type given to the constructor; 50 and 49 pick the io242 and io241 drawable and
     * option variants, and any other value adds no family segment.
     */
    private final int familyType;

    /**
     * Callbacks owned by the caller: one receives the Next-button flag, the other receives
     * drawable ids to display.
     */
    private final NextDisability iNextDisable;
    private final IWidgetImageResource iWidgetImageResource;

    /**
     * First CIOGuiContextDelegate in the context's delegate list; every method after the
     * constructor reads or writes the selected group through it.
     */
    private CIOGuiContextDelegate gcd;
    /**
     * Row index to radio button; keys come from the inflate loops as 0..n-1, so loops that run
     * from 0 to size() reach every row.
     */
    private final Map<Integer, RadioButton> checkViews = new HashMap<>();
    /**
     * One CIOData reused for every selection; its value is overwritten on each click and then
     * handed to gcd.
     */
    private final CIOData cio = new CIOData();

    public CIOControlScreenUI(GuiContext gc,
                              int terminalType,
                              String id,
                              int anUint2,
                              NextDisability nextDisable,
                              IWidgetImageResource iWidgetImageResource) {
        super(gc, id, anUint2);
        familyType = terminalType;
        List<GuiContextDelegate> lst = gc.getListDelegate();
        // Stops at the first matching delegate, so any later CIOGuiContextDelegate in the list is
        // ignored.
        for (int num = 0; num < lst.size(); num++) {
            if (lst.get(num) instanceof CIOGuiContextDelegate) {
                gcd = ((CIOGuiContextDelegate) lst.get(num));
                break;
            }
        }

        // Page name is the id followed by "Shown", e.g. id "cio" gives "cioShown".
        TrackerUtils.getTrackerInstance().trackPage("" + id + "Shown");
        iNextDisable = nextDisable;
        this.iWidgetImageResource = iWidgetImageResource;
    }


    @Override
    public void showAsRootWidget(ViewGroup parent) {
        super.showAsRootWidget(parent);

        Context ctx = parent.getContext();
        ViewGroup lv = super.makeScrollView(parent);

        // Passed false each time the screen is shown, before any row is chosen; every select
        // method passes true.
        iNextDisable.setNextDisability(false);
        // Default image, replaced only for modular or SP controllers whose family is 50 or 49.
        int imageId = mapStringKeyToResIdDrawable(gc.getContext().getResources(),
                "lc_wallmount_no_connection");
        if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements())
                || LdmUtils.isSPController(gc.getCurrentMeasurements())) {
            if (this.familyType == 50)
                imageId = mapStringKeyToResIdDrawable(gc.getContext().getResources(),
                        "lc_mod_242_no_connection");
            else if (this.familyType == 49)
                imageId = mapStringKeyToResIdDrawable(gc.getContext().getResources(),
                        "lc_mod_241_no_connection");
        }
        // A lookup result of 0 is not forwarded to the callback.
        if (imageId != 0)
            iWidgetImageResource.onWidgetImageResource(imageId);
        // Prefix of the drawable names shown for the selected option
        StringBuilder finalstr = new StringBuilder();
        // Example: a 23X-series unit with family 50 and CIO group index 0 builds
        // "lclcd_wm_io242_cio1_", and choosing the first option later looks up
        // "lclcd_wm_io242_cio1_ai".
        finalstr.append("lclcd_");
        if (LdmUtils.isLCLCD23XSeries(gc.getCurrentMeasurements())) {
            finalstr.append("wm_");
        } else if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements())
                || LdmUtils.isSPController(gc.getCurrentMeasurements())) {
            finalstr.append("mod_");
        }
        if (familyType == 50)
            finalstr.append("io242_");
        else if (familyType == 49)
            finalstr.append("io241_");

        // If the short name is neither the CIO nor the DIO constant, no rows are inflated and only
        // the key below is set.
        if (gcd.getGroup().getShortName() == IOEnumValues.SHORT_NAME_CIO) {
            finalstr.append("cio");
            finalstr.append(String.valueOf(gcd.getGroup().getIndex() + 1)).append("_");
            // Only the first CIO group of a family-50 terminal uses the 242 option sets; every
            // other CIO group uses the general ones.
            if (familyType == 50 && gcd.getGroup().getShortName() == IOEnumValues.SHORT_NAME_CIO && gcd.getGroup().getIndex() + 1 == 1) {
                if (LdmUtils.isLC2X1Series(gc.getCurrentMeasurements())) {
                    CIOClass.Explain242AllControlMode[] ciofun = CIOClass.Explain242AllControlMode.values();
                    for (int num = 0; num < ciofun.length; num++) {
                        inflateCIOCategory(lv, ctx, ciofun[num].name(), num, finalstr);
                    }
                } else if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements())) {
                    CIOClass.Explain242AllControlModeSP[] ciofun = CIOClass.Explain242AllControlModeSP.values();
                    for (int num = 0; num < ciofun.length; num++) {
                        inflateADICategory(lv, ctx, ciofun[num].name(), num, finalstr);
                    }
                }
            } else {
                // If the unit is in neither series, no rows are built, and the size checks below
                // then skip restoring.
                if (LdmUtils.isLC2X1Series(gc.getCurrentMeasurements())) {
                    CIOClass.ExplainAllControlMode[] ciofun = CIOClass.ExplainAllControlMode.values();
                    for (int num = 0; num < ciofun.length; num++) {
                        inflateCIOCategory(lv, ctx, ciofun[num].name(), num, finalstr);
                    }
                } else if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements())) {
                    CIOClass.ExplainAllControlModeSP[] ciofun = CIOClass.ExplainAllControlModeSP.values();
                    for (int num = 0; num < ciofun.length; num++) {
                        inflateCIOCategory(lv, ctx, ciofun[num].name(), num, finalstr);
                    }
                }
            }
            // Restores the stored position; the size check keeps the index within the rows just
            // built, and any exception is only logged so the screen still shows.
            try {
                if (gcd.getPosition() != -1 && familyType == 50 && gcd.getGroup().getShortName() == IOEnumValues.SHORT_NAME_CIO && gcd.getGroup().getIndex() + 1 == 1) {
                    if (LdmUtils.isLC2X1Series(gc.getCurrentMeasurements()) && checkViews.size() > gcd.getPosition()) {
                        // Restoring goes through the same select method as a click, so it also
                        // rewrites the group's URI, size and type id, resends the image and calls
                        // setNextDisability(true).
                        selectCIOOption(gcd.getPosition(), checkViews.get(gcd.getPosition()), CIOClass.Explain242AllControlMode.values()[gcd.getPosition()].name(), finalstr);
                    } else if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements()) && checkViews.size() > gcd.getPosition()) {
                        selectADIOption(gcd.getPosition(), checkViews.get(gcd.getPosition()), CIOClass.Explain242AllControlModeSP.values()[gcd.getPosition()].name(), finalstr);
                    }
                } else if (gcd.getPosition() != -1) {
                    if (LdmUtils.isLC2X1Series(gc.getCurrentMeasurements()) && checkViews.size() > gcd.getPosition()) {
                        selectCIOOption(gcd.getPosition(), checkViews.get(gcd.getPosition()), CIOClass.ExplainAllControlMode.values()[gcd.getPosition()].name(), finalstr);
                    } else if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements()) && checkViews.size() > gcd.getPosition()) {
                        // selectCIOOption picks setCIOURISP itself from the series, so the 2X2
                        // path needs no separate method here.
                        selectCIOOption(gcd.getPosition(), checkViews.get(gcd.getPosition()), CIOClass.ExplainAllControlModeSP.values()[gcd.getPosition()].name(), finalstr);
                    }
                }
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
            }
        } else if (gcd.getGroup().getShortName() == IOEnumValues.SHORT_NAME_DIO) {
            finalstr.append("dio");
            finalstr.append(String.valueOf(gcd.getGroup().getIndex() + 1)).append("_");

            if (LdmUtils.isLC2X1Series(gc.getCurrentMeasurements())) {
                CIOClass.DIOControlMode[] ciofun = CIOClass.DIOControlMode.values();
                for (int num = 0; num < ciofun.length; num++) {
                    inflateDIOCategory(lv, ctx, ciofun[num].name(), num, finalstr);
                }
                // Unlike the CIO branch there is no size check, so a stored position must be below
                // the enum's length.
                if (gcd.getPosition() != -1) {
                    selectDIOOption(gcd.getPosition(), checkViews.get(gcd.getPosition()), CIOClass.DIOControlMode.values()[gcd.getPosition()].name(), finalstr);
                }
            } else if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements())) {
                CIOClass.DIOControlModeSP[] ciofun = CIOClass.DIOControlModeSP.values();
                for (int num = 0; num < ciofun.length; num++) {
                    inflateDIOCategory(lv, ctx, ciofun[num].name(), num, finalstr);
                }
                if (gcd.getPosition() != -1) {
                    selectDIOOption(gcd.getPosition(), checkViews.get(gcd.getPosition()), CIOClass.DIOControlModeSP.values()[gcd.getPosition()].name(), finalstr);
                }
            }
        }

        // Set after any restored selection, so the value written during restoration and this key
        // end up on the same cio object.
        cio.setKey(ctx.getString(R.string.wn_Type));

    }

    /**
     * Adds one row to the list for a CIO option: inflates cio_widget, labels it from the string
     * key "ciomodule." plus the lowercased enum name, records its radio under num, and routes
     * clicks on the row or the radio to selectCIOOption.
     */
    private void inflateCIOCategory(ViewGroup myLayout, Context ctx,
                                    final String ciofun, final int num, final StringBuilder finalstr) {
        ViewGroup ctnr = inflateViewGroup(R.layout.cio_widget, myLayout);
        TextView tv = (TextView) ctnr.findViewById(R.id.measure_title);
        RadioButton radioButton = (RadioButton) ctnr.findViewById(R.id.measure_radio);
        // Example: an option named "AB_CD" looks up the key "ciomodule.ab_cd".
        tv.setText(mapStringKeyToString(ctx, "ciomodule."
                + ciofun.toLowerCase()));

        checkViews.put(num, radioButton);

        final RadioButton checkButton = radioButton;
        // The listeners capture the shared finalstr builder, so it must not be appended to after
        // showAsRootWidget finishes building it, or every row would look up a different drawable
        // name.
        ctnr.setOnClickListener(v -> selectCIOOption(num, checkButton, ciofun, finalstr));
        checkButton.setOnClickListener(v -> selectCIOOption(num, checkButton, ciofun, finalstr));
    }

    /**
     * Same row layout as inflateCIOCategory; only the click target differs, so these rows apply
     * selections through setADIURISP.
     */
    private void inflateADICategory(ViewGroup myLayout, Context ctx,
                                    final String ciofun, final int num, final StringBuilder finalstr) {

        ViewGroup ctnr = inflateViewGroup(R.layout.cio_widget, myLayout);
        TextView tv = (TextView) ctnr.findViewById(R.id.measure_title);
        RadioButton radioButton = (RadioButton) ctnr.findViewById(R.id.measure_radio);
        tv.setText(mapStringKeyToString(ctx, "ciomodule."
                + ciofun.toLowerCase()));

        checkViews.put(num, radioButton);

        final RadioButton checkButton = radioButton;
        ctnr.setOnClickListener(v -> selectADIOption(num, checkButton, ciofun, finalstr));
        checkButton.setOnClickListener(v -> selectADIOption(num, checkButton, ciofun, finalstr));

    }

    /**
     * Same row layout again, with clicks routed to selectDIOOption for DIO groups.
     */
    private void inflateDIOCategory(ViewGroup myLayout, Context ctx,
                                    final String ciofun, final int num, final StringBuilder finalstr) {

        ViewGroup ctnr = inflateViewGroup(R.layout.cio_widget, myLayout);
        TextView tv = (TextView) ctnr.findViewById(R.id.measure_title);
        RadioButton radioButton = (RadioButton) ctnr.findViewById(R.id.measure_radio);
        tv.setText(mapStringKeyToString(ctx, "ciomodule."
                + ciofun.toLowerCase()));

        checkViews.put(num, radioButton);

        final RadioButton checkButton = radioButton;
        ctnr.setOnClickListener(v -> selectDIOOption(num, checkButton, ciofun, finalstr));
        checkButton.setOnClickListener(v -> selectDIOOption(num, checkButton, ciofun, finalstr));

    }

    /**
     * Applies a CIO option: makes its radio the only checked one, updates the group through the
     * series-specific setter, stores the localized label in cio, passes cio to gcd, tracks the
     * click and records the position.
     */
    private void selectCIOOption(int num, RadioButton checkButton,
                                 String ciofun,
                                 StringBuilder finalstr) {
        // Unchecks all rows first so that only the chosen one stays checked.
        for (int n = 0; n < checkViews.size(); n++)
            checkViews.get(n).setChecked(false);
        iNextDisable.setNextDisability(true);
        checkButton.setChecked(true);
        checkViews.put(num, checkButton);

        ciofun = ciofun.toLowerCase();
        // On a unit in neither series the group and image are left as they were, but the value and
        // position below are still updated.
        if (LdmUtils.isLC2X1Series(gc.getCurrentMeasurements())) {
            setCIOURI(num, finalstr, checkButton.getResources());
        } else if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements())) {
            setCIOURISP(num, finalstr, checkButton.getResources());
        }
        cio.setValue(mapStringKeyToString(checkButton.getContext(), "ciomodule."
                + ciofun));
        gcd.setCIOData(cio);

        // Only the CIO path sends this event; the reported value is the lowercased enum name, not
        // the localized label.
        TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("parameterClicked", "value", ciofun);

        // Stored last; showAsRootWidget reads this index back to reselect the row when the screen
        // is shown again.
        gcd.setPosition(num);
    }

    /**
     * ADI variant of the selection; it always uses setADIURISP regardless of series and sends no
     * tracking event.
     */
    private void selectADIOption(int num, RadioButton checkButton,
                                 String ciofun,
                                 StringBuilder finalstr) {
        for (int n = 0; n < checkViews.size(); n++)
            checkViews.get(n).setChecked(false);
        iNextDisable.setNextDisability(true);
        checkButton.setChecked(true);
        checkViews.put(num, checkButton);

        ciofun = ciofun.toLowerCase();
        setADIURISP(num, finalstr, checkButton.getResources());
        cio.setValue(mapStringKeyToString(checkButton.getContext(), "ciomodule."
                + ciofun));
        gcd.setCIOData(cio);

        gcd.setPosition(num);
    }

    /**
     * DIO variant of the selection: chooses setDIOURI or setDIOURISP by series and sends no
     * tracking event.
     */
    private void selectDIOOption(int num, RadioButton checkButton,
                                 String ciofun,
                                 StringBuilder finalstr) {
        for (int n = 0; n < checkViews.size(); n++)
            checkViews.get(n).setChecked(false);
        iNextDisable.setNextDisability(true);
        checkButton.setChecked(true);
        checkViews.put(num, checkButton);

        ciofun = ciofun.toLowerCase();
        if (LdmUtils.isLC2X1Series(gc.getCurrentMeasurements())) {
            setDIOURI(num, finalstr, checkButton.getResources());
        } else if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements())) {
            setDIOURISP(num, finalstr, checkButton.getResources());
        }
        cio.setValue(mapStringKeyToString(checkButton.getContext(), "ciomodule."
                + ciofun));
        gcd.setCIOData(cio);

        gcd.setPosition(num);
    }

    /**
     * Maps a CIO option index to the group's function URI, size and type id, then shows the
     * drawable named by the shared prefix plus the option suffix; the case numbers are the enum's
     * declaration indices, so the enum order must match these cases.
     */
    private void setCIOURI(int num, StringBuilder finalstr, Resources rescs) {
        // Example: terminal id 5 gives 2053, so option 0 sets
        // "/lclcd/io_terminals_configuration_objs_2053/analog_function".
        int convtr = gcd.getGroup().getTerminalId() + 2048;
        String finalt = "";
        // Cases 0, 3 and 4 share the analog settings (size 16, type 238) and differ only in
        // drawable suffix; 1 and 2 are digital with size 4 and types 240 and 241.
        switch (num) {
            case 0:
                gcd.getGroup().setFunctionUri("/lclcd/io_terminals_configuration_objs_"
                        + convtr + "/analog_function");
                gcd.getGroup().setSize(16);
                gcd.getGroup().setTypeId(238);

                finalt = "ai";
                break;

            case 1:
                gcd.getGroup().setFunctionUri("/lclcd/io_terminals_configuration_objs_"
                        + convtr + "/digital_function");
                gcd.getGroup().setSize(4);
                gcd.getGroup().setTypeId(240);

                finalt = "di";
                break;
            case 2:
                gcd.getGroup().setFunctionUri("/lclcd/io_terminals_configuration_objs_"
                        + convtr + "/digital_function");
                gcd.getGroup().setSize(4);
                gcd.getGroup().setTypeId(241);

                finalt = "do";
                break;
            case 3:
                gcd.getGroup().setFunctionUri("/lclcd/io_terminals_configuration_objs_"
                        + convtr + "/analog_function");
                gcd.getGroup().setSize(16);
                gcd.getGroup().setTypeId(238);

                finalt = "ti";
                break;
            case 4:
                gcd.getGroup().setFunctionUri("/lclcd/io_terminals_configuration_objs_"
                        + convtr + "/analog_function");
                gcd.getGroup().setSize(16);
                gcd.getGroup().setTypeId(238);

                finalt = "pi";
                break;

            // An index outside the cases leaves the group unchanged and looks up the prefix alone
            // as a drawable name.
            default:
                break;
        }

        // Example: prefix "lclcd_mod_io241_cio2_" with option 1 looks up
        // "lclcd_mod_io241_cio2_di"; a result of 0 is not forwarded.
        int imgId = mapStringKeyToResIdDrawable(rescs, finalstr.toString() + finalt);
        if (imgId != 0)
            iWidgetImageResource.onWidgetImageResource(imgId);
    }

    /**
     * DIO mapping with three options: 0 is digital type 240, 1 is digital type 241, and 2 is
     * analog type 238 with size 16 and suffix "pi".
     */
    private void setDIOURI(int num, StringBuilder finalstr, Resources rescs) {
        int convtr = gcd.getGroup().getTerminalId() + 2048;
        String finalt = "";
        switch (num) {
            case 0:
                gcd.getGroup().setFunctionUri("/lclcd/io_terminals_configuration_objs_"
                        + convtr + "/digital_function");
                gcd.getGroup().setSize(4);
                gcd.getGroup().setTypeId(240);

                finalt = "di";
                break;
            case 1:
                gcd.getGroup().setFunctionUri("/lclcd/io_terminals_configuration_objs_"
                        + convtr + "/digital_function");
                gcd.getGroup().setSize(4);
                gcd.getGroup().setTypeId(241);

                finalt = "do";
                break;
            case 2:
                gcd.getGroup().setFunctionUri("/lclcd/io_terminals_configuration_objs_"
                        + convtr + "/analog_function");
                gcd.getGroup().setSize(16);
                gcd.getGroup().setTypeId(238);

                finalt = "pi";
                break;


            default:
                break;
        }

        int imgId = mapStringKeyToResIdDrawable(rescs, finalstr.toString() + finalt);
        if (imgId != 0)
            iWidgetImageResource.onWidgetImageResource(imgId);
    }

    /**
     * Same mapping as setCIOURI, used for 2X2-series units.
     */
    private void setCIOURISP(int num, StringBuilder finalstr, Resources rescs) {
        int convtr = gcd.getGroup().getTerminalId() + 2048;
        String finalt = "";
        switch (num) {
            case 0:
                gcd.getGroup().setFunctionUri("/lclcd/io_terminals_configuration_objs_"
                        + convtr + "/analog_function");
                gcd.getGroup().setSize(16);
                gcd.getGroup().setTypeId(238);

                finalt = "ai";
                break;

            case 1:
                gcd.getGroup().setFunctionUri("/lclcd/io_terminals_configuration_objs_"
                        + convtr + "/digital_function");
                gcd.getGroup().setSize(4);
                gcd.getGroup().setTypeId(240);

                finalt = "di";
                break;
            case 2:
                gcd.getGroup().setFunctionUri("/lclcd/io_terminals_configuration_objs_"
                        + convtr + "/digital_function");
                gcd.getGroup().setSize(4);
                gcd.getGroup().setTypeId(241);

                finalt = "do";
                break;
            case 3:
                gcd.getGroup().setFunctionUri("/lclcd/io_terminals_configuration_objs_"
                        + convtr + "/analog_function");
                gcd.getGroup().setSize(16);
                gcd.getGroup().setTypeId(238);

                finalt = "ti";
                break;
            case 4:
                gcd.getGroup().setFunctionUri("/lclcd/io_terminals_configuration_objs_"
                        + convtr + "/analog_function");
                gcd.getGroup().setSize(16);
                gcd.getGroup().setTypeId(238);

                finalt = "pi";
                break;

            default:
                break;
        }

        int imgId = mapStringKeyToResIdDrawable(rescs, finalstr.toString() + finalt);
        if (imgId != 0)
            iWidgetImageResource.onWidgetImageResource(imgId);
    }

    /**
     * Same mapping as setDIOURI, used for 2X2-series units.
     */
    private void setDIOURISP(int num, StringBuilder finalstr, Resources rescs) {
        int convtr = gcd.getGroup().getTerminalId() + 2048;
        String finalt = "";
        switch (num) {
            case 0:
                gcd.getGroup().setFunctionUri("/lclcd/io_terminals_configuration_objs_"
                        + convtr + "/digital_function");
                gcd.getGroup().setSize(4);
                gcd.getGroup().setTypeId(240);

                finalt = "di";
                break;
            case 1:
                gcd.getGroup().setFunctionUri("/lclcd/io_terminals_configuration_objs_"
                        + convtr + "/digital_function");
                gcd.getGroup().setSize(4);
                gcd.getGroup().setTypeId(241);

                finalt = "do";
                break;
            case 2:
                gcd.getGroup().setFunctionUri("/lclcd/io_terminals_configuration_objs_"
                        + convtr + "/analog_function");
                gcd.getGroup().setSize(16);
                gcd.getGroup().setTypeId(238);

                finalt = "pi";
                break;


            default:
                break;
        }

        int imgId = mapStringKeyToResIdDrawable(rescs, finalstr.toString() + finalt);
        if (imgId != 0)
            iWidgetImageResource.onWidgetImageResource(imgId);
    }

    /**
     * Mapping for the first CIO group of a family-50 terminal on 2X2 units: 0 analog, 1 digital
     * type 240, 2 analog with suffix "pi"; it also records a fixed English option name on gcd.
     */
    private void setADIURISP(int num, StringBuilder finalstr, Resources rescs) {
        int convtr = gcd.getGroup().getTerminalId() + 2048;
        String finalt = "";
        switch (num) {
            case 0:
                gcd.getGroup().setFunctionUri("/lclcd/io_terminals_configuration_objs_"
                        + convtr + "/analog_function");
                gcd.getGroup().setSize(16);
                gcd.getGroup().setTypeId(238);
                // Unlike the other setters, only this one sets an option name on the delegate.
                gcd.setOptionName("Analog input");

                finalt = "ai";
                break;
            case 1:
                gcd.getGroup().setFunctionUri("/lclcd/io_terminals_configuration_objs_"
                        + convtr + "/digital_function");
                gcd.getGroup().setSize(4);
                gcd.getGroup().setTypeId(240);
                gcd.setOptionName("Digital input");

                finalt = "di";
                break;

            case 2:
                gcd.getGroup().setFunctionUri("/lclcd/io_terminals_configuration_objs_"
                        + convtr + "/analog_function");
                gcd.getGroup().setSize(16);
                gcd.getGroup().setTypeId(238);
                gcd.setOptionName("Pulse input");

                finalt = "pi";
                break;

            default:
                break;
        }

        int imgId = mapStringKeyToResIdDrawable(rescs, finalstr.toString() + finalt);
        if (imgId != 0)
            iWidgetImageResource.onWidgetImageResource(imgId);
    }

    /**
     * Reports this screen as belonging to the remote app kind.
     */
    @Override
    public App getAppKind() {
        return App.REMOTE;
    }


    /**
     * Each time the screen regains focus, the action bar title is reset to this widget's name.
     */
    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        gc.updateActionBarTitle(getName());
    }
}
