/*
 * Builds a read-only summary screen for one configured I/O group of a controller. It reads the
 * group's type value from the current measurements, picks a branch by group kind, device series
 * and type, and collects label/value rows into mKeyValue. showAsRootWidget drives the whole flow.
 * It stores the Context, clears the rows and dispatches to the IO_… and …Fuction helpers. It then
 * reports a header drawable through IWidgetImageResource and renders the rows with
 * inflateIOCategories, which hands the finished view to ReconfigListener. The helpers share
 * mKeyValue and the ctx field, and rows appear on screen in the order the helpers append them.
 */
package com.obnefen.r10k.gui.io;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.UnitConversion;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Implementing IOEnumValues brings the UNIT_… constants into scope, which is why the unit switch
 * statements below can name them without a qualifier.
 */
public class ReconfigureWidget extends GuiWidget implements IOEnumValues {

    /**
     * Marks a group whose mode could not be determined. The code below passes the literal -1 to
     * gcd.setPosition, which equals this value.
     */
    public static final int NOT_CONFIGURED = -1;

    /**
     * Summary rows in display order. The helper methods fill it during showAsRootWidget, and
     * inflateIOCategories reads it once at the end of that call.
     */
    private ArrayList<CIOData> mKeyValue = new ArrayList<CIOData>();

    /**
     * Header text of the summary list. It is taken from the constructor's radio argument; mName is
     * only used for page tracking.
     */
    private String name;
    /**
     * Receives the drawable resource id that matches the key built in showAsRootWidget, when that
     * key resolves to a non-zero id.
     */
    private IWidgetImageResource IWidgetImageResource;
    /**
     * Receives the fully built summary view, after every row has been inflated into it.
     */
    private ReconfigListener mReconfigListener;
    /**
     * First CIOGuiContextDelegate found in the GuiContext. It supplies the group being summarised
     * and receives the selected mode position.
     */
    private CIOGuiContextDelegate gcd;
    /**
     * Assigned from the parent view in showAsRootWidget. The get…String lookup helpers read this
     * field instead of taking a Context argument, so they depend on that assignment having
     * happened first.
     */
    private Context ctx;


    /**
     * The superclass always receives the fixed title Summary, whatever mName holds. Delegates are
     * scanned in list order and the first CIOGuiContextDelegate wins. showAsRootWidget calls
     * gcd.getGroup() without a null check, so a matching delegate must be present before the
     * widget is shown.
     */
    public ReconfigureWidget(GuiContext mGuiContext, String mName,
                             int guiLoadtype, IWidgetImageResource imageResourceListner,
                             ReconfigListener reconfigListener, String radio) {
        super(mGuiContext, "Summary", guiLoadtype);
        for (GuiContextDelegate guiContextDelegate : mGuiContext.getListDelegate()) {
            if (guiContextDelegate instanceof CIOGuiContextDelegate) {
                gcd = (CIOGuiContextDelegate) guiContextDelegate;
                break;
            }
        }
        // Two page views are tracked per construction: mName with Shown appended, so a name of
        // Cio1 gives Cio1Shown, followed by summaryShown.
        TrackerUtils.getTrackerInstance().trackPage(mName + "Shown");
        TrackerUtils.getTrackerInstance().trackPage("summaryShown");

        name = radio;
        IWidgetImageResource = imageResourceListner;
        mReconfigListener = reconfigListener;
    }

    /**
     * Builds two results in one pass: the rows in mKeyValue and a drawable key in str. The key
     * starts with lclcd_ and then gains a device segment, an optional family segment, a group
     * segment and a type suffix. Example: a modular device whose CIO group has parent family 50,
     * passes the LC2X1 check, has index 0 and has type value 3 gives lclcd_mod_io242_cio1_ai.
     */
    @Override
    public void showAsRootWidget(ViewGroup parent) {
        super.showAsRootWidget(parent);
        // Must be set before any helper runs, because the string lookup helpers read ctx rather
        // than a parameter.
        ctx = parent.getContext();

        // The summary layout is inflated into the parent first. Its body container is looked up
        // after all rows have been collected.
        ViewGroup section = inflateViewGroup(R.layout.summery_widget, parent);
        StringBuilder str = new StringBuilder();
        str.append("lclcd_");
        // The 23X check comes first. Modular and SP controllers only add mod_ when it fails, and
        // any other device adds no device segment, leaving the key as lclcd_ followed by later
        // segments.
        if (LdmUtils.isLCLCD23XSeries(gc.getCurrentMeasurements())) {
            str.append("wm_");
        } else if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements()) || LdmUtils.isSPController(gc.getCurrentMeasurements())) {
            str.append("mod_");
        }

        // Clearing here stops rows left from an earlier showAsRootWidget call from being shown a
        // second time.
        mKeyValue.clear();
        IOUtils.Groups groups = gcd.getGroup();
        // The group's type URI identifies the measurement whose value decides every branch below.
        LdmUriImpl LdmUri = new LdmUriImpl(groups.getTypeUri());


        // When the type measurement is missing, no rows are collected and the position becomes -1.
        // The header row is still inflated, with an empty sub-list.
        LdmMeasure measurement = gc.getCurrentMeasurements().getMeasure(LdmUri);
        if (measurement != null) {
            // The cast truncates the scaled double: 3.0 becomes 3, and a value such as 5.7 would
            // be handled as 5.
            int typeValue = (int) measurement.getScaledValue();

            if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements()) || LdmUtils.isSPController(gc.getCurrentMeasurements())) {
                // Only modular or SP controllers reach this check. Family 50 appends io242_,
                // family 49 appends io241_, and any other family appends nothing.
                if (groups.getParentUnitFamily() == 50) {
                    str.append("io242_");
                } else if (groups.getParentUnitFamily() == 49) {
                    str.append("io241_");
                }
            }

            // For CIO groups the device series selects the enum that supplies the position
            // ordinal: ExplainAllControlMode for LC2X1 and ExplainAllControlModeSP for LC2X2. If
            // neither series matches, no rows, group segment or position are set in this branch.
            if (groups.getShortName() == IOEnumValues.SHORT_NAME_CIO) {
                if (LdmUtils.isLC2X1Series(gc.getCurrentMeasurements())) {

                    str.append("cio");
                    // The group index is zero-based, so index 0 appends cio1_ and index 2 appends
                    // cio3_.
                    str.append((gcd.getGroup().getIndex() + 1) + "_");
                    // Type values are grouped as follows: 1 to 5 are analog input, 6 and 7
                    // temperature input, 29 and 30 digital input, 51 and 52 digital output, and 20
                    // pulse input. Any other value sets position -1 and adds no type suffix, so
                    // the key ends in cio1_ for index 0.
                    switch (typeValue) {

                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            // The position comes from the ANALOG_INPUT ordinal, while the Type
                            // label comes from values()[0]. ANALOG_INPUT must stay at index 0 or
                            // the label and the position will describe different modes. The same
                            // pairing holds for indexes 1 to 4 in the cases below.
                            gcd.setPosition(CIOClass.ExplainAllControlMode.ANALOG_INPUT.ordinal());
                            // The constant's name in lower case becomes the suffix of a ciomodule.
                            // key; a constant named DIGITAL_INPUT would give
                            // ciomodule.digital_input.
                            IO_AIFuction(groups, ctx, CIOClass.ExplainAllControlMode.values()[0].name().toLowerCase());
                            str.append("ai");
                            break;

                        case 6:
                        case 7:
                            // Temperature input uses index 3 for its label and shows Sensor and
                            // Unit rows instead of the minimum and maximum block that analog input
                            // shows.
                            gcd.setPosition(CIOClass.ExplainAllControlMode.TEMPERATURE_INPUT.ordinal());
                            IO_TemperatureFuction(groups, ctx, CIOClass.ExplainAllControlMode.values()[3].name().toLowerCase());
                            str.append("ti");
                            break;

                        case 29:
                        case 30:
                            gcd.setPosition(CIOClass.ExplainAllControlMode.DIGITAL_INPUT.ordinal());
                            IO_DIFuction(groups, ctx, CIOClass.ExplainAllControlMode.values()[1].name().toLowerCase());
                            str.append("di");
                            break;
                        case 51:
                        case 52:
                            gcd.setPosition(CIOClass.ExplainAllControlMode.DIGITAL_OUTPUT.ordinal());
                            IO_DOFuction(groups, ctx, CIOClass.ExplainAllControlMode.values()[2].name().toLowerCase());
                            str.append("do");
                            break;
                        case 20:
                            // Type 20 is the only pulse type. It produces Type, Function, an
                            // optional Unit and Volume per pulse rows through PIFuction.
                            gcd.setPosition(CIOClass.ExplainAllControlMode.PULSE_INPUT.ordinal());
                            IO_PIFuction(groups, ctx, CIOClass.ExplainAllControlMode.values()[4].name().toLowerCase());
                            str.append("pi");
                            break;
                        default:
                            gcd.setPosition(-1);
                            break;
                    }
                } else if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements())) {
                    str.append("cio");
                    str.append((gcd.getGroup().getIndex() + 1) + "_");
                    // Same type table as the LC2X1 case, but ordinals and labels come from the SP
                    // enum. This enum must keep the same index order for values()[0] through
                    // values()[4] to line up with their ordinals.
                    switch (typeValue) {

                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            gcd.setPosition(CIOClass.ExplainAllControlModeSP.ANALOG_INPUT.ordinal());
                            IO_AIFuction(groups, ctx, CIOClass.ExplainAllControlModeSP.values()[0].name().toLowerCase());
                            str.append("ai");
                            break;

                        case 6:
                        case 7:
                            gcd.setPosition(CIOClass.ExplainAllControlModeSP.TEMPERATURE_INPUT.ordinal());
                            IO_TemperatureFuction(groups, ctx, CIOClass.ExplainAllControlModeSP.values()[3].name().toLowerCase());
                            str.append("ti");
                            break;

                        case 29:
                        case 30:
                            gcd.setPosition(CIOClass.ExplainAllControlModeSP.DIGITAL_INPUT.ordinal());
                            IO_DIFuction(groups, ctx, CIOClass.ExplainAllControlModeSP.values()[1].name().toLowerCase());
                            str.append("di");
                            break;
                        case 51:
                        case 52:
                            gcd.setPosition(CIOClass.ExplainAllControlModeSP.DIGITAL_OUTPUT.ordinal());
                            IO_DOFuction(groups, ctx, CIOClass.ExplainAllControlModeSP.values()[2].name().toLowerCase());
                            str.append("do");
                            break;
                        case 20:
                            gcd.setPosition(CIOClass.ExplainAllControlModeSP.PULSE_INPUT.ordinal());
                            IO_PIFuction(groups, ctx, CIOClass.ExplainAllControlModeSP.values()[4].name().toLowerCase());
                            str.append("pi");
                            break;
                        default:
                            gcd.setPosition(-1);
                            break;
                    }
                }
            } else if (groups.getShortName() == IOEnumValues.SHORT_NAME_DIO) {

                // DIO groups accept only digital input, digital output and pulse input types.
                // Analog and temperature type values fall into the default and give position -1.
                if (LdmUtils.isLC2X1Series(gc.getCurrentMeasurements())) {
                    str.append("dio");
                    str.append((gcd.getGroup().getIndex() + 1) + "_");
                    switch (typeValue) {

                        case 29:
                        case 30:
                            gcd.setPosition(CIOClass.DIOControlMode.DIGITAL_INPUT.ordinal());
                            // DIOControlMode places digital input at index 0, so the label index
                            // differs from the CIO enums, where index 0 is used for analog input.
                            IO_DIFuction(groups, ctx, CIOClass.DIOControlMode.values()[0].name().toLowerCase());
                            str.append("di");
                            break;
                        case 51:
                        case 52:
                            gcd.setPosition(CIOClass.DIOControlMode.DIGITAL_OUTPUT.ordinal());
                            IO_DOFuction(groups, ctx, CIOClass.DIOControlMode.values()[1].name().toLowerCase());
                            str.append("do");
                            break;
                        case 20:
                            gcd.setPosition(CIOClass.DIOControlMode.PULSE_INPUT.ordinal());
                            IO_PIFuction(groups, ctx, CIOClass.DIOControlMode.values()[2].name().toLowerCase());
                            str.append("pi");
                            break;
                        default:
                            gcd.setPosition(-1);
                            break;
                    }
                } else if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements())) {
                    str.append("dio");
                    str.append((gcd.getGroup().getIndex() + 1) + "_");
                    switch (typeValue) {

                        case 29:
                        case 30:
                            gcd.setPosition(CIOClass.DIOControlModeSP.DIGITAL_INPUT.ordinal());
                            IO_DIFuction(groups, ctx, CIOClass.DIOControlModeSP.values()[0].name().toLowerCase());
                            str.append("di");
                            break;
                        case 51:
                        case 52:
                            gcd.setPosition(CIOClass.DIOControlModeSP.DIGITAL_OUTPUT.ordinal());
                            IO_DOFuction(groups, ctx, CIOClass.DIOControlModeSP.values()[1].name().toLowerCase());
                            str.append("do");
                            break;
                        case 20:
                            gcd.setPosition(CIOClass.DIOControlModeSP.PULSE_INPUT.ordinal());
                            IO_PIFuction(groups, ctx, CIOClass.DIOControlModeSP.values()[2].name().toLowerCase());
                            str.append("pi");
                            break;
                        default:
                            gcd.setPosition(-1);
                            break;
                    }
                }
            } else if (groups.getShortName() == IOEnumValues.SHORT_NAME_AI) {
                // AI groups append no group segment, so on a device with no device or family
                // segment the key is lclcd_ai. The default case here does nothing, so an unmatched
                // type leaves the position at whatever value gcd already held.
                if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements())) {

                    switch (typeValue) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            gcd.setPosition(CIOClass.Explain242AllControlModeSP.ANALOG_INPUT.ordinal());
                            // Explain242AllControlModeSP has only three label indexes used here: 0
                            // analog, 1 digital and 2 pulse input.
                            IO_AIFuction(groups, ctx, CIOClass.Explain242AllControlModeSP.values()[0].name().toLowerCase());
                            str.append("ai");
                            break;

                        case 29:
                        case 30:
                            gcd.setPosition(CIOClass.Explain242AllControlModeSP.DIGITAL_INPUT.ordinal());
                            IO_DIFuction(groups, ctx, CIOClass.Explain242AllControlModeSP.values()[1].name().toLowerCase());
                            str.append("di");
                            break;

                        case 20:
                            gcd.setPosition(CIOClass.Explain242AllControlModeSP.PULSE_INPUT.ordinal());
                            IO_PIFuction(groups, ctx, CIOClass.Explain242AllControlModeSP.values()[2].name().toLowerCase());
                            str.append("pi");
                            break;
                        default:
                            break;
                    }
                } else if (LdmUtils.isLC2X1Series(gc.getCurrentMeasurements())) {

                    switch (typeValue) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            gcd.setPosition(CIOClass.Explain242AllControlMode.ANALOG_INPUT.ordinal());
                            IO_AIFuction(groups, ctx, CIOClass.Explain242AllControlMode.values()[0].name().toLowerCase());
                            str.append("ai");
                            break;

                        case 29:
                        case 30:
                            gcd.setPosition(CIOClass.Explain242AllControlMode.DIGITAL_INPUT.ordinal());
                            IO_DIFuction(groups, ctx, CIOClass.Explain242AllControlMode.values()[1].name().toLowerCase());
                            str.append("di");
                            break;

                        case 20:
                            gcd.setPosition(CIOClass.Explain242AllControlMode.PULSE_INPUT.ordinal());
                            IO_PIFuction(groups, ctx, CIOClass.Explain242AllControlMode.values()[2].name().toLowerCase());
                            str.append("pi");
                            break;
                        default:
                            break;
                    }
                }
            } else if (groups.getShortName() == IOEnumValues.SHORT_NAME_DI) {
                // DI groups treat only type 20 specially. Any other type value, including unknown
                // ones, is shown as digital input.
                if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements())) {
                    str.append("di");
                    str.append((gcd.getGroup().getIndex() + 1) + "_");
                    switch (typeValue) {

                        case 20:
                            gcd.setPosition(CIOClass.DIControlModeSP.PULSE_INPUT.ordinal());
                            IO_PIFuction(groups, ctx, CIOClass.DIControlModeSP.values()[1].name().toLowerCase());
                            str.append("pi");
                            break;
                        default:
                            gcd.setPosition(CIOClass.DIControlModeSP.DIGITAL_INPUT.ordinal());
                            // Calls DIFuction directly, which skips the Type row that IO_DIFuction
                            // adds, so a DI group shows only Function and Latch state.
                            DIFuction(groups, section.getContext());
                            str.append("di");
                            break;
                    }
                } else if (LdmUtils.isLC2X1Series(gc.getCurrentMeasurements())) {
                    str.append("di");
                    str.append((gcd.getGroup().getIndex() + 1) + "_");
                    switch (typeValue) {
                        case 20:
                            gcd.setPosition(CIOClass.DIControlMode.PULSE_INPUT.ordinal());
                            IO_PIFuction(groups, ctx, CIOClass.DIControlMode.values()[1].name().toLowerCase());
                            str.append("pi");
                            break;
                        default:
                            gcd.setPosition(CIOClass.DIControlMode.DIGITAL_INPUT.ordinal());
                            DIFuction(groups, section.getContext());
                            str.append("di");
                            break;
                    }
                }
            } else if (groups.getShortName() == IOEnumValues.SHORT_NAME_DO) {
                // DO and relay groups add only their detail rows. They set no position and add no
                // group or type segment, so the drawable key ends after the device and family
                // segments.
                DOFuction(groups, section.getContext());
            } else if (groups.getShortName() == IOEnumValues.SHORT_NAME_RELAY) {
                RelayFuction(groups, section.getContext());
            } else {
                // Any other group kind collects no rows and marks the position as -1.
                gcd.setPosition(-1);
            }
        } else {
            gcd.setPosition(-1);
        }

        // Show summary header image if resource exists
        int drawableId = mapStringKeyToResIdDrawable(ctx.getResources(), str.toString());
        // An id of 0 is treated as no matching drawable, so the image callback is skipped and the
        // header keeps whatever it showed before.
        if(drawableId != 0){
            IWidgetImageResource.onWidgetImageResource(drawableId);
        }

        // Rows are inflated into the group that makeScrollView returns, so a long row list scrolls
        // inside the summary body.
        ViewGroup sectionBody = (ViewGroup) section.findViewById(R.id.summary_body_layout);
        sectionBody = super.makeScrollView(sectionBody);
        inflateIOCategories(mKeyValue, sectionBody);

    }

    /**
     * Builds one clickable header row titled with name, hides its value text and shows its arrow
     * and nested list. It then inflates one sub-item per CIOData, with the key plus a colon as
     * title and the value beneath. A row keyed Unit with value m shows "Unit:" over "m". An empty
     * list still yields the header. The listener receives the header only after the loop, so it
     * always sees the finished sub-list.
     */
    private void inflateIOCategories(ArrayList<CIOData> keyValue, ViewGroup section) {

        ViewGroup parts = inflateViewGroup(R.layout.general_horizontal_clickable_list, section);
        TextView theName = (TextView) parts.findViewById(R.id.general_horizontal_list_key);
        theName.setTextColor(ContextCompat.getColor(theName.getContext(), R.color.textWhite));
        TextView value = (TextView) parts.findViewById(R.id.general_horizontal_list_value);
        value.setVisibility(View.GONE);
        theName.setText(name);
        View im = parts.findViewById(R.id.general_horizontal_list_arrow);
        im.setVisibility(View.VISIBLE);
        LinearLayout subList = (LinearLayout) parts.findViewById(R.id.content_description);
        subList.setVisibility(View.VISIBLE);

        for (int i = 0; i < keyValue.size(); i++) {
            CIOData mData = keyValue.get(i);
            ViewGroup subparts = inflateViewGroup(R.layout.general_title_sub_list_item, subList);
            TextView titl = (TextView) subparts.findViewById(R.id.general_horizontal_list_title);
            TextView sub = (TextView) subparts.findViewById(R.id.general_horizontal_list_sub);
            titl.setText(mData.getKey() + ":");
            sub.setText(mData.getValue());
        }
        mReconfigListener.onSetReconfigListener(parts);
    }

    @Override
    public App getAppKind() {
        // The GUI framework uses this kind to classify the widget as part of the remote app.
        return App.REMOTE;
    }


    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        gc.updateActionBarTitle("Summary");
    }


    /**
     * Adds a Type row from the ciomodule key and then chooses the analog detail builder by
     * controller kind. The SP variant handles function codes 9 to 11 and drops empty Unit rows.
     */
    private void IO_AIFuction(IOUtils.Groups groups, Context ctx, String ciomodule) {
        CIOData data = new CIOData();
        data.setKey(ctx.getString(R.string.wn_Type));
        data.setValue(mapStringKeyToString(ctx, "ciomodule." + ciomodule));
        mKeyValue.add(data);

        if (LdmUtils.isSPController(gc.getCurrentMeasurements())) {
            AIFuctionSP(groups, ctx);
        } else {
            AIFuction(groups, ctx);
        }
    }

    /**
     * Adds the Type row first so it appears above the Function and Volume per pulse rows that
     * PIFuction appends.
     */
    private void IO_PIFuction(IOUtils.Groups groups, Context ctx, String ciomodule) {
        CIOData data = new CIOData();
        data.setKey(ctx.getString(R.string.wn_Type));
        data.setValue(mapStringKeyToString(ctx, "ciomodule." + ciomodule));
        mKeyValue.add(data);
        PIFuction(groups, ctx);
    }

    /**
     * Appends up to four rows in this order: Function, Unit, Minimum/Maximum and Electric signal.
     * Function codes 1 to 6 choose a UnitClass, which is used only for the Unit row. Other codes
     * still get a Function row, with empty text for unknown codes, but no Unit row. The
     * Minimum/Maximum row is added in every case, using 0 for any limit whose measurement is
     * missing.
     */
    private void AIFuction(IOUtils.Groups groups, Context ctx) {
        LdmUriImpl functionLdm = new LdmUriImpl(groups.getFunctionUri());
        CIOClass.UnitClass unit = null;
        LdmMeasure functionLdmMeasure = gc.getCurrentMeasurements().getMeasure(functionLdm);
        if (functionLdmMeasure != null) {
            CIOData data = new CIOData();
            data.setKey(ctx.getString(R.string.wn_Function));
            data.setValue(getAnalogInputFunction((int) functionLdmMeasure.getScaledValue()));
            mKeyValue.add(data);

            // Same truncated function value as the row above. Codes 9 to 11 have labels in
            // getAnalogInputFunction but no unit class here.
            switch ((int) functionLdmMeasure.getScaledValue()) {
                case 1:
                    unit = CIOClass.UnitClass.LEVEL;
                    break;

                case 2:
                    unit = CIOClass.UnitClass.FLOWRATE;
                    break;

                case 3:
                    unit = CIOClass.UnitClass.PRESSURE;
                    break;

                case 4:
                    unit = CIOClass.UnitClass.CURRENT;
                    break;

                case 5:
                    unit = CIOClass.UnitClass.PERCENTAGE;
                    break;

                case 6:
                    unit = CIOClass.UnitClass.TEMPERATURE;
                    break;

            }
        }

        LdmUriImpl presentUnitLdm = new LdmUriImpl(groups.getPresentationUnitUri());
        LdmMeasure unitMeasure = gc.getCurrentMeasurements().getMeasure(presentUnitLdm);

        // The Unit row needs both a presentation unit measurement and a recognised function code.
        // An unmatched unit id still adds the row, with an empty value.
        if (unitMeasure != null) {
            if (unit != null) {
                CIOData data = new CIOData();
                data.setKey(ctx.getString(R.string.wn_Unit));
                data.setValue(getAnalogInputUnit((int) unitMeasure.getScaledValue(), unit));
                mKeyValue.add(data);
            }
        }


        // Base and presentation unit codes are turned into unit strings so that the limits, which
        // are held in the base unit, can be converted for display. A missing measurement leaves
        // its string empty.
        LdmUriImpl LdmUriLdm = new LdmUriImpl(groups.getBaseUnitUri());
        LdmMeasure minLdmMeasure = gc.getCurrentMeasurements().getMeasure(LdmUriLdm);
        String baseUnit = "";
        if (minLdmMeasure != null) {
            baseUnit = UnitConversion.getLCLCDSPUnits((int) minLdmMeasure.getScaledValue());
        }

        LdmUriLdm = new LdmUriImpl(groups.getPresentationUnitUri());
        minLdmMeasure = gc.getCurrentMeasurements().getMeasure(LdmUriLdm);
        String presentationUnit = "";
        if (minLdmMeasure != null) {
            presentationUnit = UnitConversion.getLCLCDSPUnits((int) minLdmMeasure.getScaledValue());
        }

        // The min limit comes from the group's own min URI, read after both unit strings are known
        // because the conversion needs them.
        LdmUriImpl minLdm = new LdmUriImpl(groups.getMinUri());
        minLdmMeasure = gc.getCurrentMeasurements().getMeasure(minLdm);

        double minValue = 0;
        if (minLdmMeasure != null) {
            // When convertValue yields null, the measurement's own display value is used
            // unchanged. Otherwise the converted value is rounded to the presentation unit's
            // fraction digits before formatting.
            Double value = UnitConversion.convertValue(baseUnit, presentationUnit, minLdmMeasure.getScaledValue());
            if (value == null) {
                minValue = minLdmMeasure.getDisplayMeasurement().scaledValue;
            } else {
                minValue = UnitConversion.roundedLcLcdDisplayMeasure(value, presentationUnit, UnitConversion.getFractionDigit(presentationUnit)).scaledValue;
            }
        }

        LdmUriImpl maxLdm = new LdmUriImpl(groups.getMaxUri());
        LdmMeasure maxLdmMeasure = gc.getCurrentMeasurements().getMeasure(maxLdm);
        double maxValue = 0;
        if (maxLdmMeasure != null) {
            Double value = UnitConversion.convertValue(baseUnit, presentationUnit, maxLdmMeasure.getScaledValue());
            if (value == null) {
                maxValue = maxLdmMeasure.getDisplayMeasurement().scaledValue;
            } else {
                maxValue = UnitConversion.roundedLcLcdDisplayMeasure(value, presentationUnit, UnitConversion.getFractionDigit(presentationUnit)).scaledValue;
            }
        }
        // Both limits take their fraction digits from the high-level measurement's display
        // setting, with minimum and maximum set equal so trailing zeros are shown. Without that
        // measurement one digit is used. Grouping is off, so 1500 prints as 1500.0 rather than
        // 1,500.0.
        DecimalFormat mFormat = new DecimalFormat();
        maxLdmMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_HIGH_LEVEL);
        if (maxLdmMeasure != null) {
            mFormat.setMaximumFractionDigits(maxLdmMeasure.getDisplayMeasurement().getMaximumFractionDigits());
            mFormat.setMinimumFractionDigits(maxLdmMeasure.getDisplayMeasurement().getMaximumFractionDigits());
            mFormat.setGroupingUsed(false);
        } else {
            mFormat.setMaximumFractionDigits(1);
            mFormat.setMinimumFractionDigits(1);
            mFormat.setGroupingUsed(false);
        }
        CIOData data = new CIOData();
        // Labels and values are joined with a newline so one row shows Minimum over Maximum, lined
        // up with the two formatted numbers, for example 0.0 over 5.0.
        data.setKey(ctx.getString(R.string.wn_Minimum) + "\n" + ctx.getString(R.string.wn_Maximum));
        data.setValue(mFormat.format(minValue) + "\n" + mFormat.format(maxValue));
        mKeyValue.add(data);


        // The type value is read again to pick the electric signal text. Types 1 to 5, the same
        // range that routes here, have texts, and any other type gives an empty value.
        LdmUriImpl typeLdm = new LdmUriImpl(groups.getTypeUri());
        LdmMeasure typeLdmMeasure = gc.getCurrentMeasurements().getMeasure(typeLdm);
        if (typeLdmMeasure != null) {
            CIOData elData = new CIOData();
            elData.setKey(ctx.getString(R.string.lclcd_electric_signal));
            elData.setValue(getAnalogInputSignal((int) typeLdmMeasure.getScaledValue()));
            mKeyValue.add(elData);
        }
    }

    /**
     * Same row sequence and limit handling as AIFuction, but it uses UnitClassSP, which also
     * covers function codes 9, 10 and 11, and it omits the Unit row when its text is empty.
     */
    private void AIFuctionSP(IOUtils.Groups groups, Context ctx) {
        LdmUriImpl functionLdm = new LdmUriImpl(groups.getFunctionUri());
        CIOClass.UnitClassSP unit = null;
        LdmMeasure functionLdmMeasure = gc.getCurrentMeasurements().getMeasure(functionLdm);
        if (functionLdmMeasure != null) {
            CIOData data = new CIOData();
            data.setKey(ctx.getString(R.string.wn_Function));
            data.setValue(getAnalogInputFunction((int) functionLdmMeasure.getScaledValue()));
            mKeyValue.add(data);

            // Code 9 selects PH, which has no case in getAnalogInputUnitSP. Its unit text is
            // therefore empty and the check below skips the Unit row.
            switch ((int) functionLdmMeasure.getScaledValue()) {
                case 1:
                    unit = CIOClass.UnitClassSP.LEVEL;
                    break;

                case 2:
                    unit = CIOClass.UnitClassSP.FLOWRATE;
                    break;

                case 3:
                    unit = CIOClass.UnitClassSP.PRESSURE;
                    break;

                case 4:
                    unit = CIOClass.UnitClassSP.CURRENT;
                    break;

                case 5:
                    unit = CIOClass.UnitClassSP.PERCENTAGE;
                    break;

                case 6:
                    unit = CIOClass.UnitClassSP.TEMPERATURE;
                    break;
                case 9:
                    unit = CIOClass.UnitClassSP.PH;
                    break;
                case 10:
                    unit = CIOClass.UnitClassSP.CONDUCTIVITY;
                    break;
                case 11:
                    unit = CIOClass.UnitClassSP.TURBIDITY;
                    break;

            }
        }

        LdmUriImpl presentUnitLdm = new LdmUriImpl(groups.getPresentationUnitUri());
        LdmMeasure unitMeasure = gc.getCurrentMeasurements().getMeasure(presentUnitLdm);

        if (unitMeasure != null) {
            if (unit != null) {
                CIOData data = new CIOData();
                data.setKey(ctx.getString(R.string.wn_Unit));
                String  value = getAnalogInputUnitSP((int) unitMeasure.getScaledValue(), unit);
                data.setValue(value);
                // Empty unit text, from an unmatched unit id or the PH class, suppresses the row
                // entirely instead of showing a blank value.
                if(!value.isEmpty())
                {

                    mKeyValue.add(data);
                }
            }
        }


        LdmUriImpl LdmUriLdm = new LdmUriImpl(groups.getBaseUnitUri());
        LdmMeasure minLdmMeasure = gc.getCurrentMeasurements().getMeasure(LdmUriLdm);
        String baseUnit = "";
        if (minLdmMeasure != null) {
            baseUnit = UnitConversion.getLCLCDSPUnits((int) minLdmMeasure.getScaledValue());
        }

        LdmUriLdm = new LdmUriImpl(groups.getPresentationUnitUri());
        minLdmMeasure = gc.getCurrentMeasurements().getMeasure(LdmUriLdm);
        String presentationUnit = "";
        if (minLdmMeasure != null) {
            presentationUnit = UnitConversion.getLCLCDSPUnits((int) minLdmMeasure.getScaledValue());
        }

        LdmUriImpl minLdm = new LdmUriImpl(groups.getMinUri());
        minLdmMeasure = gc.getCurrentMeasurements().getMeasure(minLdm);

        double minValue = 0;
        if (minLdmMeasure != null) {
            Double value = UnitConversion.convertValue(baseUnit, presentationUnit, minLdmMeasure.getScaledValue());
            if (value == null) {
                minValue = minLdmMeasure.getDisplayMeasurement().scaledValue;
            } else {
                minValue = UnitConversion.roundedLcLcdDisplayMeasure(value, presentationUnit, UnitConversion.getFractionDigit(presentationUnit)).scaledValue;
            }
        }

        LdmUriImpl maxLdm = new LdmUriImpl(groups.getMaxUri());
        LdmMeasure maxLdmMeasure = gc.getCurrentMeasurements().getMeasure(maxLdm);
        double maxValue = 0;
        if (maxLdmMeasure != null) {
            Double value = UnitConversion.convertValue(baseUnit, presentationUnit, maxLdmMeasure.getScaledValue());
            if (value == null) {
                maxValue = maxLdmMeasure.getDisplayMeasurement().scaledValue;
            } else {
                maxValue = UnitConversion.roundedLcLcdDisplayMeasure(value, presentationUnit, UnitConversion.getFractionDigit(presentationUnit)).scaledValue;
            }
        }
        DecimalFormat mFormat = new DecimalFormat();
        maxLdmMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_HIGH_LEVEL);
        if (maxLdmMeasure != null) {
            mFormat.setMaximumFractionDigits(maxLdmMeasure.getDisplayMeasurement().getMaximumFractionDigits());
            mFormat.setMinimumFractionDigits(maxLdmMeasure.getDisplayMeasurement().getMaximumFractionDigits());
            mFormat.setGroupingUsed(false);
        } else {
            mFormat.setMaximumFractionDigits(1);
            mFormat.setMinimumFractionDigits(1);
            mFormat.setGroupingUsed(false);
        }
        CIOData data = new CIOData();
        data.setKey(ctx.getString(R.string.wn_Minimum) + "\n" + ctx.getString(R.string.wn_Maximum));
        data.setValue(mFormat.format(minValue) + "\n" + mFormat.format(maxValue));
        mKeyValue.add(data);


        LdmUriImpl typeLdm = new LdmUriImpl(groups.getTypeUri());
        LdmMeasure typeLdmMeasure = gc.getCurrentMeasurements().getMeasure(typeLdm);
        if (typeLdmMeasure != null) {
            CIOData elData = new CIOData();
            elData.setKey(ctx.getString(R.string.lclcd_electric_signal));
            elData.setValue(getAnalogInputSignal((int) typeLdmMeasure.getScaledValue()));
            mKeyValue.add(elData);
        }
    }

    /**
     * Appends a Function row, an optional Unit row and a Volume per pulse row. Function codes 514
     * and 515 pick the pulse unit class, and both classes share one unit table. The min and max
     * limits are converted as for analog inputs, but Volume per pulse is derived from the
     * converted max value alone.
     */
    private void PIFuction(IOUtils.Groups groups, Context ctx) {
        LdmUriImpl functionLdm = new LdmUriImpl(groups.getFunctionUri());
        CIOClass.UnitClassSPPulseInput unit = null;
        LdmMeasure functionLdmMeasure = gc.getCurrentMeasurements().getMeasure(functionLdm);
        if (functionLdmMeasure != null) {
            CIOData data = new CIOData();
            data.setKey(ctx.getString(R.string.wn_Function));
            data.setValue(getPulseInputFunction((int) functionLdmMeasure.getScaledValue()));
            mKeyValue.add(data);

            // Only 514 and 515 set a class. Any other pulse function code leaves unit null, and
            // the Unit row is skipped.
            switch ((int) functionLdmMeasure.getScaledValue()) {
                case 514:
                    unit = CIOClass.UnitClassSPPulseInput.FLOWRATE;
                    break;
                case 515:
                    unit = CIOClass.UnitClassSPPulseInput.REVERSEFLOWRATE;
                    break;

            }
        }

        LdmUriImpl presentUnitLdm = new LdmUriImpl(groups.getPresentationUnitUri());
        LdmMeasure unitMeasure = gc.getCurrentMeasurements().getMeasure(presentUnitLdm);

        // As in AIFuction, an unmatched unit id with a known class still adds a Unit row with an
        // empty value.
        if (unitMeasure != null) {
            if (unit != null) {
                CIOData data = new CIOData();
                data.setKey(ctx.getString(R.string.wn_Unit));
                data.setValue(getPulseInputUnit((int) unitMeasure.getScaledValue(), unit));
                mKeyValue.add(data);
            }
        }

        LdmUriImpl LdmUriLdm = new LdmUriImpl(groups.getBaseUnitUri());
        LdmMeasure minLdmMeasure = gc.getCurrentMeasurements().getMeasure(LdmUriLdm);
        String baseUnit = "";
        if (minLdmMeasure != null) {
            baseUnit = UnitConversion.getLCLCDSPUnits((int) minLdmMeasure.getScaledValue());
        }

        LdmUriLdm = new LdmUriImpl(groups.getPresentationUnitUri());
        minLdmMeasure = gc.getCurrentMeasurements().getMeasure(LdmUriLdm);
        String presentationUnit = "";
        if (minLdmMeasure != null) {
            presentationUnit = UnitConversion.getLCLCDSPUnits((int) minLdmMeasure.getScaledValue());
        }

        LdmUriImpl minLdm = new LdmUriImpl(groups.getMinUri());
        minLdmMeasure = gc.getCurrentMeasurements().getMeasure(minLdm);

        double minValue = 0;
        if (minLdmMeasure != null) {
            Double value = UnitConversion.convertValue(baseUnit, presentationUnit, minLdmMeasure.getScaledValue());
            if (value == null) {
                minValue = minLdmMeasure.getDisplayMeasurement().scaledValue;
            } else {
                minValue = UnitConversion.roundedLcLcdDisplayMeasure(value, presentationUnit, UnitConversion.getFractionDigit(presentationUnit)).scaledValue;
            }
        }

        LdmUriImpl maxLdm = new LdmUriImpl(groups.getMaxUri());
        LdmMeasure maxLdmMeasure = gc.getCurrentMeasurements().getMeasure(maxLdm);
        double maxValue = 0;
        if (maxLdmMeasure != null) {
            Double value = UnitConversion.convertValue(baseUnit, presentationUnit, maxLdmMeasure.getScaledValue());
            if (value == null) {
                maxValue = maxLdmMeasure.getDisplayMeasurement().scaledValue;
            } else {
                maxValue = UnitConversion.roundedLcLcdDisplayMeasure(value, presentationUnit, UnitConversion.getFractionDigit(presentationUnit)).scaledValue;
            }
        }
        DecimalFormat mFormat = new DecimalFormat();
        LdmUriImpl ldmUri = new LdmUriImpl(groups.getMaxUri());
        maxLdmMeasure = gc.getCurrentMeasurements().getMeasure(ldmUri);
        if (maxLdmMeasure != null) {
            mFormat.setMaximumFractionDigits(maxLdmMeasure.getDisplayMeasurement().getMaximumFractionDigits());
            mFormat.setMinimumFractionDigits(maxLdmMeasure.getDisplayMeasurement().getMaximumFractionDigits());
            mFormat.setGroupingUsed(false);
        } else {
            mFormat.setMaximumFractionDigits(1);
            mFormat.setMinimumFractionDigits(1);
            mFormat.setGroupingUsed(false);
        }

        CIOData data = new CIOData();
        data.setKey(ctx.getString(R.string.ov_volume_per_pulse));
        DecimalFormat dec = new DecimalFormat("#.##");
        // Volume per pulse is the max value divided by 10, printed with at most two decimals and
        // no forced zeros. For example, 25 gives 2.5 and 12.345 gives 1.23. A missing max
        // measurement leaves the value at 0, which prints as 0.
        data.setValue(dec.format(maxValue / 10));
        mKeyValue.add(data);
    }

    /**
     * Adds the Type row first, then the Function and Latch state rows from DIFuction.
     */
    private void IO_DIFuction(IOUtils.Groups groups, Context ctx, String ciomodule) {
        CIOData data = new CIOData();
        data.setKey(ctx.getString(R.string.wn_Type));
        data.setValue(mapStringKeyToString(ctx, "ciomodule." + ciomodule));
        mKeyValue.add(data);
        DIFuction(groups, ctx);
    }

    /**
     * Adds a Function row from the group's function code and a Latch state row from its type
     * value. Type 29 reads normally closed, 30 reads normally open, and any other type gives an
     * empty value. Either row is left out when its measurement is missing.
     */
    private void DIFuction(IOUtils.Groups groups, Context ctx) {
        LdmUriImpl functionLdmMeasure = new LdmUriImpl(groups.getFunctionUri());
        LdmMeasure functionLdm = gc.getCurrentMeasurements().getMeasure(functionLdmMeasure);
        if (functionLdm != null) {
            CIOData data = new CIOData();
            data.setKey(ctx.getString(R.string.wn_Function));
            data.setValue(getDigitalInputString((int) functionLdm.getScaledValue()));
            mKeyValue.add(data);
        }

        LdmUriImpl typeLdm = new LdmUriImpl(groups.getTypeUri());
        LdmMeasure typeLdmMeasure = gc.getCurrentMeasurements().getMeasure(typeLdm);
        if (typeLdmMeasure != null) {
            CIOData data = new CIOData();
            data.setKey(ctx.getString(R.string.lclcd_latch_state));
            data.setValue(getDigitalInputNCNOString((int) typeLdmMeasure.getScaledValue()));
            mKeyValue.add(data);
        }
    }

    /**
     * Adds the Type row first, then the Function and Latch state rows from DOFuction.
     */
    private void IO_DOFuction(IOUtils.Groups groups, Context ctx, String ciomodule) {
        CIOData data = new CIOData();
        data.setKey(ctx.getString(R.string.wn_Type));
        data.setValue(mapStringKeyToString(ctx, "ciomodule." + ciomodule));
        mKeyValue.add(data);
        DOFuction(groups, ctx);
    }

    /**
     * Mirrors DIFuction for outputs. The latch text comes from type values 51 and 52, the two
     * types routed to digital output above.
     */
    private void DOFuction(IOUtils.Groups groups, Context ctx) {
        LdmUriImpl functionLdmMeasure = new LdmUriImpl(groups.getFunctionUri());
        LdmMeasure functionLdm = gc.getCurrentMeasurements().getMeasure(functionLdmMeasure);
        if (functionLdm != null) {
            CIOData data = new CIOData();
            data.setKey(ctx.getString(R.string.wn_Function));
            data.setValue(getDigitalOutputString((int) functionLdm.getScaledValue()));
            mKeyValue.add(data);
        }

        LdmUriImpl typeLdm = new LdmUriImpl(groups.getTypeUri());
        LdmMeasure typeLdmMeasure = gc.getCurrentMeasurements().getMeasure(typeLdm);
        if (typeLdmMeasure != null) {
            CIOData data = new CIOData();
            data.setKey(ctx.getString(R.string.lclcd_latch_state));
            data.setValue(getDigitalOutputNCNOString((int) typeLdmMeasure.getScaledValue()));
            mKeyValue.add(data);
        }
    }

    /**
     * Adds the Type row first, then the Sensor and Unit rows from TemperatureFuction.
     */
    private void IO_TemperatureFuction(IOUtils.Groups groups, Context ctx, String ciomodule) {
        CIOData data = new CIOData();
        data.setKey(ctx.getString(R.string.wn_Type));
        data.setValue(mapStringKeyToString(ctx, "ciomodule." + ciomodule));
        mKeyValue.add(data);
        TemperatureFuction(groups, ctx);
    }

    /**
     * Temperature inputs show a Sensor row, chosen by type 6 or 7, followed by a Unit row. No
     * minimum or maximum row is produced for them.
     */
    private void TemperatureFuction(IOUtils.Groups groups, Context ctx) {
        LdmUriImpl typeLdm = new LdmUriImpl(groups.getTypeUri());
        LdmMeasure typeLdmMeasure = gc.getCurrentMeasurements().getMeasure(typeLdm);
        if (typeLdmMeasure != null) {
            CIOData data = new CIOData();
            data.setKey(ctx.getString(R.string.wn_Sensor));
            data.setValue(getTemperatureInputSensor((int) typeLdmMeasure.getScaledValue()));
            mKeyValue.add(data);
        }

        temperatureUnitFuction(groups, ctx);
    }

    /**
     * The Unit row is added whenever a presentation unit measurement exists, even if
     * getPresentationUnitValue returns empty text for an id outside Celsius, Fahrenheit and
     * Kelvin.
     */
    private void temperatureUnitFuction(IOUtils.Groups groups, Context ctx) {
        LdmUriImpl presentUnitLdm = new LdmUriImpl(groups.getPresentationUnitUri());
        LdmMeasure unitMeasure = gc.getCurrentMeasurements().getMeasure(presentUnitLdm);
        if (unitMeasure != null) {
            CIOData data = new CIOData();
            data.setKey(ctx.getString(R.string.wn_Unit));
            data.setValue(getPresentationUnitValue((int) unitMeasure.getScaledValue()));
            mKeyValue.add(data);
        }
    }

    /**
     * Relay groups get a Function row only, and no row at all when the function measurement is
     * missing.
     */
    private void RelayFuction(IOUtils.Groups groups, Context ctx) {
        LdmUriImpl functionLdmMeasure = new LdmUriImpl(groups.getFunctionUri());
        LdmMeasure functionLdm = gc.getCurrentMeasurements().getMeasure(functionLdmMeasure);
        if (functionLdm != null) {
            CIOData data = new CIOData();
            data.setKey(ctx.getString(R.string.wn_Function));
            data.setValue(getRelayOutputString((int) functionLdm.getScaledValue()));
            mKeyValue.add(data);
        }
    }

    /**
     * Maps a digital input function code to a localised label through an ov. key. Unknown codes
     * return an empty string, which DIFuction still shows as a row with no value. The pulse flow
     * codes 514 and 515 are listed here too, so a DI function set to a flow code still gets a
     * label.
     */
    private String getDigitalInputString(int Id) {

        switch (Id) {
            case 70: {
                return mapStringKeyToString(ctx, "ov.flow_detection");
            }
            case 60: {
                return mapStringKeyToString(ctx, "ov.high_level");
            }
            case 61: {
                return mapStringKeyToString(ctx, "ov.stop");
            }
            case 62: {
                return mapStringKeyToString(ctx, "ov.start_pump_1");
            }
            case 63: {
                return mapStringKeyToString(ctx, "ov.start_pump_2");
            }
            case 64: {
                return mapStringKeyToString(ctx, "ov.start_pump_1_stop");
            }
            case 65: {
                return mapStringKeyToString(ctx, "ov.overflow");
            }
            case 10: {
                return mapStringKeyToString(ctx, "ov.dry_running");
            }
            case 514: {
                return mapStringKeyToString(ctx, "ov.flow_rate");
            }
            case 515: {
                return mapStringKeyToString(ctx, "ov.flow_rate_reverse");
            }
            case 100: {
                return mapStringKeyToString(ctx, "ov.alarm_reset");
            }
            case 101: {
                return mapStringKeyToString(ctx, "ov.external_alarm_input");
            }
            case 102: {
                return mapStringKeyToString(ctx, "ov.external_warning_output");
            }
            case 103: {
                return mapStringKeyToString(ctx, "ov.cable_theft");
            }
            case 104: {
                return mapStringKeyToString(ctx, "ov.intrusion_protection");
            }
            case 105: {
                return mapStringKeyToString(ctx, "ov.water_on_pit_floor");
            }
            case 106: {
                return mapStringKeyToString(ctx, "ov.manual_start_pump_1");
            }
            case 107: {
                return mapStringKeyToString(ctx, "ov.manual_stop_pump_1");
            }
            case 108: {
                return mapStringKeyToString(ctx, "ov.manual_start_pump_2");
            }
            case 109: {
                return mapStringKeyToString(ctx, "ov.manual_stop_pump_2");
            }
            case 117: {
                return mapStringKeyToString(ctx, "ov.running_on_battery_back_up");
            }
            default: {
                return "";
            }
        }
    }

    /**
     * Latch text for inputs is keyed by type value, not by function code: 29 means normally closed
     * and 30 normally open. Any other value is empty.
     */
    private String getDigitalInputNCNOString(int Id) {

        switch (Id) {
            case 29: {
                return mapStringKeyToString(ctx, "ov.normally_closed");
            }
            case 30: {
                return mapStringKeyToString(ctx, "ov.normally_open");
            }
            default: {
                return "";
            }
        }
    }

    /**
     * Maps an output function code to an ov. label key. Codes are matched individually, so 8 and
     * any code between 12 and 255 return empty text.
     */
    private String getDigitalOutputString(int Id) {

        switch (Id) {
            case 6: {
                return mapStringKeyToString(ctx, "ov.all_alarms");
            }
            case 7: {
                return mapStringKeyToString(ctx, "ov.all_alarm_warning");
            }
            case 11: {
                return mapStringKeyToString(ctx, "ov.all_alarm_inverted");
            }
            case 9: {
                return mapStringKeyToString(ctx, "ov.limitexceeded1");
            }
            case 10: {
                return mapStringKeyToString(ctx, "ov.limitexceeded2");
            }
            case 256: {
                return mapStringKeyToString(ctx, "ov.alarm_pump_1");
            }
            case 257: {
                return mapStringKeyToString(ctx, "ov.alarm_pump_2");
            }
            case 320: {
                return mapStringKeyToString(ctx, "ov.start_pump1");
            }
            case 321: {
                return mapStringKeyToString(ctx, "ov.start_pump2");
            }
            case 385: {
                return mapStringKeyToString(ctx, "ov.dry_running_alarm");
            }
            case 384: {
                return mapStringKeyToString(ctx, "ov.high_level_alarm");
            }
            default: {
                return "";
            }
        }
    }

    /**
     * Output latch text uses 51 and 52 instead of the input pair 29 and 30, matching the type
     * values that route to digital output.
     */
    private String getDigitalOutputNCNOString(int Id) {

        switch (Id) {
            case 51: {
                return mapStringKeyToString(ctx, "ov.normally_closed");
            }
            case 52: {
                return mapStringKeyToString(ctx, "ov.normally_open");
            }
            default: {
                return "";
            }
        }
    }

    /**
     * Relay functions use the same code-to-label table as digital outputs, so a change to one
     * table is usually needed in the other as well.
     */
    private String getRelayOutputString(int Id) {

        switch (Id) {
            case 6: {
                return mapStringKeyToString(ctx, "ov.all_alarms");
            }
            case 7: {
                return mapStringKeyToString(ctx, "ov.all_alarm_warning");
            }
            case 11: {
                return mapStringKeyToString(ctx, "ov.all_alarm_inverted");
            }
            case 9: {
                return mapStringKeyToString(ctx, "ov.limitexceeded1");
            }
            case 10: {
                return mapStringKeyToString(ctx, "ov.limitexceeded2");
            }
            case 256: {
                return mapStringKeyToString(ctx, "ov.alarm_pump_1");
            }
            case 257: {
                return mapStringKeyToString(ctx, "ov.alarm_pump_2");
            }
            case 320: {
                return mapStringKeyToString(ctx, "ov.start_pump1");
            }
            case 321: {
                return mapStringKeyToString(ctx, "ov.start_pump2");
            }
            case 385: {
                return mapStringKeyToString(ctx, "ov.dry_running_alarm");
            }
            case 384: {
                return mapStringKeyToString(ctx, "ov.high_level_alarm");
            }
            default: {
                return "";
            }
        }
    }

    /**
     * Shared by both analog builders. Codes 9 to 11 have labels here, but only the SP builder
     * gives them a unit class.
     */
    private String getAnalogInputFunction(int Id) {

        switch (Id) {
            case 1: {
                return mapStringKeyToString(ctx, "ov.level");
            }
            case 2: {
                return mapStringKeyToString(ctx, "ov.flow_rate");
            }
            case 3: {
                return mapStringKeyToString(ctx, "ov.pressure");
            }
            case 4: {
                return mapStringKeyToString(ctx, "ov.current");
            }
            case 5: {
                return mapStringKeyToString(ctx, "ov.percentage");
            }
            case 6: {
                return mapStringKeyToString(ctx, "ov.temperature");
            }
            case 9: {
                return mapStringKeyToString(ctx, "ov.PH");
            }
            case 10: {
                return mapStringKeyToString(ctx, "ov.conductivity");
            }
            case 11: {
                return mapStringKeyToString(ctx, "ov.Turbidity");
            }
            default: {
                return "";
            }
        }
    }


    /**
     * Only the two flow-rate pulse codes have labels. Any other code gives a Function row with
     * empty text.
     */
    private String getPulseInputFunction(int Id) {

        switch (Id) {
            case 514: {
                return mapStringKeyToString(ctx, "ov.flow_rate");
            }
            case 515: {
                return mapStringKeyToString(ctx, "ov.flow_rate_reverse");
            }
            default: {
                return "";
            }
        }
    }

    /**
     * Two-level lookup: the class chosen from the function code limits which unit ids are
     * accepted, so the same id can be valid in one class and empty in another. For example, UNIT_M
     * gives ov.m under LEVEL or PRESSURE but empty text under FLOWRATE.
     */
    private String getAnalogInputUnit(int Id, CIOClass.UnitClass classType) {
        switch (classType) {
            case LEVEL: {
                switch (Id) {
                    case UNIT_M:
                        return mapStringKeyToString(ctx, "ov.m");
                    case UNIT_FT:
                        return mapStringKeyToString(ctx, "ov.ft");
                    default:
                        return "";
                }
            }
            case FLOWRATE: {
                switch (Id) {

                    case UNIT_M3_H:
                        return mapStringKeyToString(ctx, "ov.m3_h");
                    case UNIT_M3_S:
                        return mapStringKeyToString(ctx, "ov.m3_s");
                    case UNIT_L_S:
                        return mapStringKeyToString(ctx, "ov.l_s");
                    case UNIT_YD3_H:
                        return mapStringKeyToString(ctx, "ov.yd3_h");
                    case UNIT_YD3_S:
                        return mapStringKeyToString(ctx, "ov.yd3_s");
                    case UNIT_GPM:
                        return mapStringKeyToString(ctx, "ov.gpm");
                    default:
                        return "";
                }
            }
            // Pressure also accepts the length units m and ft, beside the pressure units.
            case PRESSURE: {
                switch (Id) {

                    case UNIT_MBAR:
                        return mapStringKeyToString(ctx, "ov.mbar");
                    case UNIT_BAR:
                        return mapStringKeyToString(ctx, "ov.bar");
                    case UNIT_PSI:
                        return mapStringKeyToString(ctx, "ov.psi");
                    case UNIT_KPA:
                        return mapStringKeyToString(ctx, "ov.kPa");
                    case UNIT_MPA:
                        return mapStringKeyToString(ctx, "ov.MPa");
                    case UNIT_M:
                        return mapStringKeyToString(ctx, "ov.m");
                    case UNIT_FT:
                        return mapStringKeyToString(ctx, "ov.ft");
                    default:
                        return "";
                }
            }
            case CURRENT: {
                switch (Id) {

                    case UNIT_A: {
                        return mapStringKeyToString(ctx, "ov.A");
                    }
                    default: {
                        return "";
                    }
                }
            }
            case PERCENTAGE: {
                switch (Id) {

                    case UNIT_O_O: {
                        return mapStringKeyToString(ctx, "ov.o_o");
                    }
                    default: {
                        return "";
                    }
                }
            }
            case TEMPERATURE: {
                switch (Id) {
                    case UNIT_OC: {
                        return mapStringKeyToString(ctx, "ov.oC");
                    }
                    case UNIT_OF: {
                        return mapStringKeyToString(ctx, "ov.oF");
                    }
                    case UNIT_K: {
                        return mapStringKeyToString(ctx, "ov.K");
                    }
                    default: {
                        return "";
                    }
                }
            }
        }
        // Reached only when the outer switch has no case for the class. Every UnitClass value that
        // AIFuction can assign has one here.
        return "";
    }


    /**
     * Extends the standard table with CONDUCTIVITY and TURBIDITY. Their keys have no ov. prefix,
     * unlike the other units. PH has no case, so it falls through to the empty return and
     * AIFuctionSP drops the Unit row.
     */
    private String getAnalogInputUnitSP(int Id, CIOClass.UnitClassSP classType) {
        switch (classType) {
            case LEVEL: {
                switch (Id) {
                    case UNIT_M:
                        return mapStringKeyToString(ctx, "ov.m");
                    case UNIT_FT:
                        return mapStringKeyToString(ctx, "ov.ft");
                    default:
                        return "";
                }
            }
            case FLOWRATE: {
                switch (Id) {

                    case UNIT_M3_H:
                        return mapStringKeyToString(ctx, "ov.m3_h");
                    case UNIT_M3_S:
                        return mapStringKeyToString(ctx, "ov.m3_s");
                    case UNIT_L_S:
                        return mapStringKeyToString(ctx, "ov.l_s");
                    case UNIT_YD3_H:
                        return mapStringKeyToString(ctx, "ov.yd3_h");
                    case UNIT_YD3_S:
                        return mapStringKeyToString(ctx, "ov.yd3_s");
                    case UNIT_GPM:
                        return mapStringKeyToString(ctx, "ov.gpm");
                    default:
                        return "";
                }
            }
            case PRESSURE: {
                switch (Id) {

                    case UNIT_MBAR:
                        return mapStringKeyToString(ctx, "ov.mbar");
                    case UNIT_BAR:
                        return mapStringKeyToString(ctx, "ov.bar");
                    case UNIT_PSI:
                        return mapStringKeyToString(ctx, "ov.psi");
                    case UNIT_KPA:
                        return mapStringKeyToString(ctx, "ov.kPa");
                    case UNIT_MPA:
                        return mapStringKeyToString(ctx, "ov.MPa");
                    case UNIT_M:
                        return mapStringKeyToString(ctx, "ov.m");
                    case UNIT_FT:
                        return mapStringKeyToString(ctx, "ov.ft");
                    default:
                        return "";
                }
            }
            case CURRENT: {
                switch (Id) {

                    case UNIT_A: {
                        return mapStringKeyToString(ctx, "ov.A");
                    }
                    default: {
                        return "";
                    }
                }
            }
            case PERCENTAGE: {
                switch (Id) {

                    case UNIT_O_O: {
                        return mapStringKeyToString(ctx, "ov.o_o");
                    }
                    default: {
                        return "";
                    }
                }
            }
            case TEMPERATURE: {
                switch (Id) {
                    case UNIT_OC: {
                        return mapStringKeyToString(ctx, "ov.oC");
                    }
                    case UNIT_OF: {
                        return mapStringKeyToString(ctx, "ov.oF");
                    }
                    case UNIT_K: {
                        return mapStringKeyToString(ctx, "ov.K");
                    }
                    default: {
                        return "";
                    }
                }

            }
            case CONDUCTIVITY: {
                switch (Id) {
                    case UNIT_MS_CM: {
                        return mapStringKeyToString(ctx, "unit_ms_cm");
                    }
                    case UNIT_US_CM: {
                        return mapStringKeyToString(ctx, "unit_us_cm");
                    }
                    default: {
                        return "";
                    }
                }


            }
            case TURBIDITY: {
                switch (Id) {

                    case UNIT_NTU: {
                        return mapStringKeyToString(ctx, "unit_ntu");
                    }
                    default: {
                        return "";
                    }
                }
            }
        }
        // Reached for PH and any other UnitClassSP constant without a case above.
        return "";
    }

    /**
     * Both pulse classes share one table of four unit ids. Any other id, such as one of the
     * flow-rate ids used by analog inputs, returns empty text.
     */
    private String getPulseInputUnit(int Id, CIOClass.UnitClassSPPulseInput classType) {

        switch (classType) {
            case FLOWRATE:
            case REVERSEFLOWRATE: {
                switch (Id) {

                    case 17:
                        return mapStringKeyToString(ctx, "unit_m3");
                    case 32778:
                        return mapStringKeyToString(ctx, "unit_ltr");
                    case 32780:
                        return mapStringKeyToString(ctx, "unit_yd3");
                    case 32782:
                        return mapStringKeyToString(ctx, "unit_gal");
                    default:
                        return "";
                }
            }
        }
        return "";
    }

    /**
     * Keyed by the group's type value, the same value that routes types 1 to 5 to analog input.
     * Each of those five has a signal text.
     */
    private String getAnalogInputSignal(int Id) {
        switch (Id) {

            case 1: {
                return mapStringKeyToString(ctx, "ov.0_10V");
            }
            case 2: {
                return mapStringKeyToString(ctx, "ov.0_5V");
            }
            case 4: {
                return mapStringKeyToString(ctx, "ov.0_20mA");
            }
            case 5: {
                return mapStringKeyToString(ctx, "ov.4_20mA");
            }case 3: {
                return mapStringKeyToString(ctx, "ov.0_5_3_5V");
            }
            default: {
                return "";
            }
        }
    }

    /**
     * Keyed by type values 6 and 7, the only two types routed to temperature input, so a routed
     * temperature group always gets sensor text.
     */
    private String getTemperatureInputSensor(int Id) {
        switch (Id) {

            case 6:
                return mapStringKeyToString(ctx, "ov.pt_100_2_wires");

            case 7:
                return mapStringKeyToString(ctx, "ov.pt_1000_2_wires");

            default: {
                return "";
            }
        }
    }

    /**
     * Uses the home screen instance rather than ctx, so it does not rely on showAsRootWidget
     * having set the field. For Celsius and Fahrenheit the lookup key is built at run time by
     * prefixing a string resource's text with ov.; for Kelvin the resource text is returned
     * directly. Any other id gives an empty string.
     */
    private String getPresentationUnitValue(int scaledValue) {

        switch (scaledValue) {
            case UNIT_OC:
                // The key depends on the text of unit_degree_celsius in the active resources, so
                // that text must match an ov. key name for a label to be found.
                return mapStringKeyToString(R10kHomeScreen.getInstance(), "ov." + R10kHomeScreen.getInstance().getResources()
                        .getString(R.string.unit_degree_celsius));
            case UNIT_OF:
                return mapStringKeyToString(R10kHomeScreen.getInstance(), "ov." + R10kHomeScreen.getInstance().getResources()
                        .getString(R.string.unit_degree_fahren_heat));
            case UNIT_K:
                Context instance = R10kHomeScreen.getInstance();
                return instance.getResources().getString(R.string.unit_K);
            default:
                return "";
        }
    }

}
