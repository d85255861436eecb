/*
 * Builds and drives the wastewater sizing input form: three numeric fields for flow, geodetic
 * height and friction losses, a chain of pickers for area, installation type, kind of
 * installation, number of pumps and impeller types, and a motor-type radio group. The chain's
 * position is kept in static index fields. Each picker lists entries from static lookup tables at
 * the indices above it. Choosing a value resets every deeper level to its first entry and all
 * impeller toggles to on, then refreshes the summary rows. getCapsSizingView must run first,
 * because it stores the context, units and field views that getSizingRequest, getFlow, getHead and
 * getSizingTypeTitle read. getSizingRequest turns the current indices and field text into a
 * WasteWaterSizingRequest.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.CapsUIHelper;
import com.obnefen.caps.CapsUnits;
import com.obnefen.caps.requests.SizingRequest;
import com.obnefen.caps.requests.WasteWaterSizingRequest;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.R10kEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Construct view for wastewater parameter input (Sizing)
 */
public class CapsSizingWastewaterConstructor implements CapsSizingViewConstructor {
    /**
     * Log tag used when an impeller toggle callback fires and when building the request fails with
     * a NumberFormatException.
     */
    private static final String TAG = "CapsSizingWastewaterView";

    /**
     * Impeller codes stored in impellerChoices. Each value is also the index of its label in
     * impellerLabels, so SEMI_OPEN (0) shows the first label and GRINDER (3) the last. These
     * constants and the order of impellerLabels must stay in step.
     */
    private static final int SEMI_OPEN = 0;
    private static final int VORTEX = 1;
    private static final int CHANNEL = 2;
    private static final int GRINDER = 3;
    /**
     * Label ids of the three areas. selectedAreaIndex (0 to 2) indexes this array and is the first
     * index into every deeper table.
     */
    private static final int [] selectedAreasID = createSelectedAreas();
    /**
     * Static, like the other index fields below, so every instance of this class shares one
     * selection. getCapsSizingView resets them all to 0, and the picker callbacks write them.
     */
    private static int selectedAreaIndex;
    /**
     * One row of installation-type labels per area: 5 for commercial, 4 for domestic and 4 for
     * municipal. Each row length must equal the second dimension of kindOfInstallation,
     * numberOfPumps, impellerChoices and xmlTextKindOfInstallation, since all of them are indexed
     * with the same installationTypeIndex.
     */
    private static final int [][] installationTypes = createInstallationTypes();
    private static int installationTypeIndex;
    /**
     * Kind labels per area and type. An empty list hides the kind picker, but
     * kindOfInstallationIndex stays 0, so the deeper tables must still hold an entry at index 0.
     * Commercial excavation is an example: its pump list is {"1"} and its request text is
     * "Commercial/Dewatering".
     */
    private static final int [][][] kindOfInstallation = createKindOfInstallation();
    /**
     * Pump-count strings per area, type and kind. They are shown in the picker and passed
     * unchanged to the request; numberOfPumpsIndex picks one.
     */
    private static final String [][][][] numberOfPumps = createNumberOfPumps();
    private static int kindOfInstallationIndex;
    private static int numberOfPumpsIndex;
    /**
     * Impeller codes per area, type and kind. The list length sets how many toggles appear. An
     * empty list hides the impeller row and leaves all four impeller flags null in the request.
     */
    private static final int [][][][] impellerChoices = createImpellerChoices(); // Index into impellerLabels
    /**
     * One flag per position in the current impellerChoices list, not per impeller code. With
     * impellerList_2 = {CHANNEL, VORTEX}, index 0 means channel and index 1 means vortex. Sized 4
     * to fit the longest list, impellerAll; entries past the current list's length are ignored.
     */
    private static boolean[] selectedImpellerOptions;
    /**
     * Label resource ids indexed by impeller code, from SEMI_OPEN (0) to GRINDER (3).
     */
    private static final int [] impellerLabels = createImpellerLabels();

    /**
     * Installation text per area, type and kind, passed to the request as the wastewater
     * installation. Its shape must match numberOfPumps and impellerChoices down to the kind level.
     */
    private static final String [][][] xmlTextKindOfInstallation = createXmlTextKindOfInstallation();

    /**
     * The input fields, units and contexts are set only in getCapsSizingView. The other interface
     * methods read them, so they depend on that call having run.
     */
    private R10kEditText flowText;
    private R10kEditText geoHeightText;
    private R10kEditText frictionLossText;
    private CapsUnits units;
    private GuiContext gc;
    private Context context;

    /**
     * Summary rows of the picker chain. Each shows the current choice and opens its picker when
     * clicked; the kind, pump and impeller rows can be hidden.
     */
    private View selectedAreaView;
    private View installationTypeView;
    private View kindOfInstallationView;
    private View numberOfPumpsView;
    private View impellerView;

    /**
     * Motor type radio group, read only in getSizingRequest.
     */
    private RadioGroup motorSelection;

    /**
     * Inflates the form, resets the shared picker state, and wires click handlers and help tags.
     * It then fills every summary row from the reset indices. Each call replaces the stored views
     * and units, so the other methods act on the most recently built form.
     */
    @Override
    public View getCapsSizingView(Context context, GuiContext gc, CapsSizingWidget sizingWidget) {
        this.gc = gc;
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.caps_sizing_wastewater, null);
        // Tags the root view with the sewage application title; the help tags go under the
        // separate R.id.help_tag_id key.
        rootView.setTag(context.getString(R.string.caps_application_SEWAGE));
        List<HelpTag> helpTags = new ArrayList<HelpTag>();
        // The list is attached before it is filled. The tag holds this same list object, so the
        // help tags added further down can be reached through it.
        rootView.setTag(R.id.help_tag_id, helpTags);
        units = gc.getCapsContext().getUnits();

        // Set initial values
        selectedAreaIndex = 0;
        // These indices are static, so without this reset a new form would start from the previous
        // form's selection.
        installationTypeIndex = 0;
        kindOfInstallationIndex = 0;
        numberOfPumpsIndex = 0;
        // All four impeller flags start on, which the impeller row shows as its "any" label.
        selectedImpellerOptions = new boolean[4];
        Arrays.fill(selectedImpellerOptions, true);

        flowText = (R10kEditText) rootView.findViewById(R.id.caps_sizing_wastewater_flow_text);
        geoHeightText = (R10kEditText) rootView.findViewById(R.id.caps_sizing_wastewater_height_text);
        frictionLossText = (R10kEditText) rootView.findViewById(R.id.caps_sizing_wastewater_friction_text);

        // Fields start empty, and their hints show the unit strings of the current units.
        flowText.setText("");
        geoHeightText.setText("");
        frictionLossText.setText("");

        flowText.setHint(units.getFlowLiterSecStringId());
        geoHeightText.setHint(units.getHeadUnitStringId());
        frictionLossText.setHint(units.getHeadUnitStringId());

        // Clicking a field asks the sizing widget to show its keyboard bound to that field.
        flowText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sizingWidget.showAndBindKeyboard(flowText);
            }
        });
        geoHeightText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sizingWidget.showAndBindKeyboard(geoHeightText);
            }
        });
        frictionLossText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sizingWidget.showAndBindKeyboard(frictionLossText);
            }
        });

        helpTags.add(new HelpTag(flowText, R.string.helptitle_caps_sizing_discharge_flow, R.string.help_caps_sizing_discharge_flow));
        helpTags.add(new HelpTag(geoHeightText, R.string.helptitle_caps_sizing_geodetic_height, R.string.help_caps_sizing_geodetic_height));
        helpTags.add(new HelpTag(frictionLossText, R.string.helptitle_caps_sizing_friction_losses, R.string.help_caps_sizing_friction_losses));

        selectedAreaView = rootView.findViewById(R.id.caps_sizing_wastewater_area);
        installationTypeView = rootView.findViewById(R.id.caps_sizing_wastewater_installation);
        kindOfInstallationView = rootView.findViewById(R.id.caps_sizing_wastewater_installation_kind);
        numberOfPumpsView = rootView.findViewById(R.id.caps_sizing_wastewater_pump);
        impellerView = rootView.findViewById(R.id.caps_sizing_wastewater_impeller_kind);

        helpTags.add(new HelpTag(selectedAreaView, R.string.helptitle_caps_sizing_selected_area, R.string.help_caps_sizing_selected_area));
        helpTags.add(new HelpTag(installationTypeView, R.string.helptitle_caps_sizing_installation_type, R.string.help_caps_sizing_installation_type));
        helpTags.add(new HelpTag(kindOfInstallationView, R.string.helptitle_caps_sizing_installation_subtype, R.string.help_caps_sizing_installation_subtype));
        helpTags.add(new HelpTag(numberOfPumpsView, R.string.helptitle_caps_sizing_total_number_of_pumps, R.string.help_caps_sizing_total_number_of_pumps));
        helpTags.add(new HelpTag(impellerView, R.string.helptitle_caps_sizing_impeller_type, R.string.help_caps_sizing_impeller_type));

        // The area picker lists all areas and checks the current one. A choice resets every deeper
        // index to 0, because the deeper lists differ in length. For example, index 10 ("1..6" in
        // list D) under municipal sewage would be out of range for commercial drainage, whose list
        // B has 3 entries.
        selectedAreaView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CapsStandardAdapter adapter = new CapsStandardAdapter(context, 0);

                for (int id : selectedAreasID)
                    adapter.add(id);

                adapter.setCheckedPosition(selectedAreaIndex);

                adapter.setCallback(new OnListItemClicked<Integer>() {

                    @Override
                    public void onItemClicked(Integer i) {
                        selectedAreaIndex = i;
                        installationTypeIndex = 0;
                        kindOfInstallationIndex = 0;
                        numberOfPumpsIndex = 0;

                        // This runs after the indices change, so its refresh reads the new
                        // impeller list. The update calls below do not touch the impeller row.
                        resetImpellerView(impellerView);
                        updateSelectedAreadView(selectedAreaView);
                        updateInstallationView(installationTypeView);
                        updateKindOfInstallationView(kindOfInstallationView);
                        updateNumberOfPumpsView(numberOfPumpsView);
                    }
                });

                CapsStandardPickingWidget w = new CapsStandardPickingWidget(gc,
                        0,
                        R.string.caps_sizing_selected_area_title);
                w.setAdapter(adapter);
                gc.enterGuiWidget(w);
            }
        });

        // The installation picker offers only the types of the current area. A choice keeps the
        // area and resets the kind index, the pump index and the impeller flags.
        installationTypeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CapsStandardAdapter adapter = new CapsStandardAdapter(context, 0);

                for (int id : installationTypes[selectedAreaIndex])
                    adapter.add(id);

                adapter.setCheckedPosition(installationTypeIndex);

                adapter.setCallback(new OnListItemClicked<Integer>() {

                    @Override
                    public void onItemClicked(Integer i) {
                        installationTypeIndex = i;
                        kindOfInstallationIndex = 0;
                        numberOfPumpsIndex = 0;
                        resetImpellerView(impellerView);
                        updateInstallationView(installationTypeView);
                        updateKindOfInstallationView(kindOfInstallationView);
                        updateNumberOfPumpsView(numberOfPumpsView);
                    }
                });

                CapsStandardPickingWidget w = new CapsStandardPickingWidget(gc,
                        0,
                        R.string.caps_sizing_installation_type_title);
                w.setAdapter(adapter);
                gc.enterGuiWidget(w);
            }
        });

        // The row that opens this picker is hidden when the current type has no kinds. A choice
        // resets the pump index and the impeller flags, since both depend on the kind.
        kindOfInstallationView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                CapsStandardAdapter adapter = new CapsStandardAdapter(context, 0);

                for (int id : kindOfInstallation[selectedAreaIndex][installationTypeIndex])
                    adapter.add(id);

                adapter.setCheckedPosition(kindOfInstallationIndex);

                adapter.setCallback(new OnListItemClicked<Integer>() {

                    @Override
                    public void onItemClicked(Integer i) {
                        kindOfInstallationIndex = i;
                        numberOfPumpsIndex = 0;
                        resetImpellerView(impellerView);
                        updateKindOfInstallationView(kindOfInstallationView);
                        updateNumberOfPumpsView(numberOfPumpsView);
                    }
                });

                CapsStandardPickingWidget w = new CapsStandardPickingWidget(gc,
                        0,
                        R.string.caps_sizing_kind_of_installation);
                w.setAdapter(adapter);
                gc.enterGuiWidget(w);
            }
        });

        // The pump counts are strings, so this picker uses the string adapter. A choice changes
        // only numberOfPumpsIndex and keeps the impeller flags.
        numberOfPumpsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                CapsStandardAdapterStrings adapter = new CapsStandardAdapterStrings(context, 0);

                for (String str : numberOfPumps[selectedAreaIndex][installationTypeIndex][kindOfInstallationIndex])
                    adapter.add(str);

                adapter.setCheckedPosition(numberOfPumpsIndex);

                adapter.setCallback(new OnListItemClicked<Integer>() {

                    @Override
                    public void onItemClicked(Integer i) {
                        numberOfPumpsIndex = i;
                        updateNumberOfPumpsView(numberOfPumpsView);
                    }
                });

                CapsStandardPickingWidget w = new CapsStandardPickingWidget(gc,
                        0,
                        R.string.caps_sizing_total_number_of_pumps_title);
                w.setAdapter(adapter);
                gc.enterGuiWidget(w);
            }
        });

        impellerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Build a toggle list of the impeller options available for the current
                // area/installation combination, each shown as on or off.

                CapsStandardAdapterToggle adapter = new CapsStandardAdapterToggle(context, 0);

                // Row i shows the label of code impellerChoices[...][i] and takes its state from
                // selectedImpellerOptions[i]. For commercial sewage with autocoupling
                // (impellerAll), row 0 is grinder; for the dry vertical kind (impellerList_0), row
                // 0 is semi-open.
                for (int i = 0; i < impellerChoices[selectedAreaIndex][installationTypeIndex][kindOfInstallationIndex].length; ++i) {
                    adapter.add(impellerLabels[impellerChoices[selectedAreaIndex][installationTypeIndex][kindOfInstallationIndex][i]]);
                    if (selectedImpellerOptions[i])
                        adapter.setOnItemAt(i);
                    else
                        adapter.setOffItemAt(i);
                }

                adapter.setCallback(new OnListItemClicked<Integer>() {

                    @Override
                    public void onItemClicked(Integer i) {
                        // The callback index is the row position, so it flips the same flag slot
                        // that was used to build the rows, then refreshes the summary text.
                        selectedImpellerOptions[i] = ! selectedImpellerOptions[i];
                        updateImpellerView(impellerView);
                        Log.d(TAG, "We got a callback from a toggle of position " + i);
                    }
                });

                CapsStandardPickingWidget w = new CapsStandardPickingWidget(gc,
                        0,
                        R.string.caps_sizing_impeller_title);

                // A new header view is inflated each time the picker opens and is placed above the
                // toggle list.
                View header = LayoutInflater.from(context).inflate(R.layout.caps_standard_item_radio_botton_header, null);
                w.setHeader(header);
                w.setAdapter(adapter);
                gc.enterGuiWidget(w);
            }
        });

        // The padding is adjusted through a helper before the group gets its help tag.
        motorSelection = (RadioGroup) rootView.findViewById(R.id.caps_sizing_wastewater_motor_type_radio);
        CapsUIHelper.updatePaddingForRadioButtons(motorSelection);

        helpTags.add(new HelpTag(motorSelection, R.string.helptitle_caps_sizing_type_of_motor, R.string.help_caps_sizing_type_of_motor));

        helpTags.add(new HelpTag(
                rootView.findViewById(R.id.caps_sizing_wastewater_search_button),
                R.string.helptitle_caps_sizing_start_sizing, R.string.help_caps_sizing_start_sizing));


        // Fills all summary rows once from the reset state. The kind, pump and impeller rows are
        // hidden here if their lists are empty for the first area and type.
        updateSelectedAreadView(selectedAreaView);
        updateInstallationView(installationTypeView);
        updateKindOfInstallationView(kindOfInstallationView);
        updateNumberOfPumpsView(numberOfPumpsView);
        updateImpellerView(impellerView);

        return rootView;
    }

    /**
     * Id of the search button inside the inflated layout. The same button gets a help tag in
     * getCapsSizingView.
     */
    @Override
    public int getSearchButtonId() {
        return R.id.caps_sizing_wastewater_search_button;
    }

    /**
     * Builds a request from the current form. Field text that fails to parse leaves that value at
     * 0.0 rather than failing the request. The installation text and pump count come from the
     * tables at the current indices. The request asks for quotation text and a data list, no curve
     * set, and 10 hits. It returns null only if a NumberFormatException reaches the outer handler.
     */
    @Override
    public SizingRequest getSizingRequest() {
        double flow = 0.0;
        double geodeticHead = 0.0;
        double frictionLosses = 0.0;
        boolean isExplosionProof;
        // Boxed, so an impeller missing from the current choice list stays null and the request
        // receives null rather than false.
        Boolean impellerGrinderWanted = null;
        Boolean impellerChannelWanted = null;
        Boolean impelllerVortexWanted = null;
        Boolean impellerSemiOpenWanted = null;
        String wastewaterInstallation;
        String numberOfPumps;

        try {
            // When the current type has no kinds, kindOfInstallationIndex is 0 and this picks the
            // single entry, such as "Domestic/Emptying of pools and ponds".
            wastewaterInstallation = xmlTextKindOfInstallation[selectedAreaIndex][installationTypeIndex][kindOfInstallationIndex];
            try {
                flow = units.parseFlowDoubleLiterSec(CapsSizingWidget.getValue(flowText.getTextView()));
            } catch (NumberFormatException e) { /* unparsable input keeps 0.0 */ }
            try {
                geodeticHead = units.parseHeadDouble(CapsSizingWidget.getValue(geoHeightText.getTextView()));
            } catch (NumberFormatException e) { /* unparsable input keeps 0.0 */ }
            try {
                frictionLosses = units.parseHeadDouble(CapsSizingWidget.getValue(frictionLossText.getTextView()));
            } catch (NumberFormatException e) { /* unparsable input keeps 0.0 */ }

            // Motor selection
            isExplosionProof = motorSelection.getCheckedRadioButtonId() == R.id.caps_sizing_wastewater_motor_type_explosion_proof;

            // Impeller types
            for (int i = 0; i < impellerChoices[selectedAreaIndex][installationTypeIndex][kindOfInstallationIndex].length; ++i) {
                // Maps each row position back to its impeller code. With impellerList_2 =
                // {CHANNEL, VORTEX} and flags {true, false}, channel becomes true and vortex
                // false, while grinder and semi-open stay null.
                switch (impellerChoices[selectedAreaIndex][installationTypeIndex][kindOfInstallationIndex][i]) {
                case GRINDER:    impellerGrinderWanted   = selectedImpellerOptions[i]; break;
                case CHANNEL:    impellerChannelWanted   = selectedImpellerOptions[i]; break;
                case VORTEX:     impelllerVortexWanted   = selectedImpellerOptions[i]; break;
                case SEMI_OPEN:  impellerSemiOpenWanted  = selectedImpellerOptions[i]; break;
                }
            }

            // The qualified name reaches the static table, because the local variable of the same
            // name hides it here.
            numberOfPumps = CapsSizingWastewaterConstructor.numberOfPumps[selectedAreaIndex][installationTypeIndex][kindOfInstallationIndex][numberOfPumpsIndex];

            WasteWaterSizingRequest request = new WasteWaterSizingRequest(gc.getCapsContext());

            request.setFlowLiterSec(flow);
            request.setGeodeticHead(geodeticHead);
            request.setFrictionLosses(frictionLosses);
            request.setWastewaterInstallation(wastewaterInstallation);
            request.setExplosionProofMotorWanted(isExplosionProof);
            request.setImpellerGrinderWanted(impellerGrinderWanted);
            request.setImpellerChannelWanted(impellerChannelWanted);
            request.setImpelllerVortexWanted(impelllerVortexWanted);
            request.setImpellerSemiOpenWanted(impellerSemiOpenWanted);
            request.setNumberOfPumps(numberOfPumps);
            // These request options are fixed for every wastewater sizing and do not depend on the
            // form.
            request.setQuotationTextWanted(true);
            request.setDatalistWanted(true);
            request.setCurveSetWanted(false);
            request.setNumberOfHits(10);

            return request;

        } catch (NumberFormatException e) {
            Log.d(TAG, "An number formate occured, please only use numbers in the fields");
        }
        return null;
    }

    @Override
    public String getSizingTypeTitle() {
        // Uses the context stored by getCapsSizingView, so it needs that call first.
        return context.getString(R.string.caps_application_SEWAGE);
    }

    /**
     * Unlike getSizingRequest, which falls back to 0.0, this returns null when the flow text fails
     * to parse.
     */
    @Override
    public Double getFlow() {
        try {
            return units.parseFlowDoubleLiterSec(CapsSizingWidget.getValue(flowText.getTextView()));
        } catch (NumberFormatException e) {
        }

        return null;
    }

    @Override
    public Double getHead() {
        // Total head is the sum of geodetic height and friction losses; null if neither parses
        double head = 0.0;
        boolean parsed = false;
        // If the height parses as 5 and the friction parse throws, the result is 5.0. A failed
        // parse adds nothing, because the exception is thrown before the addition takes place.
        try {
            head += units.parseHeadDouble(CapsSizingWidget.getValue(geoHeightText.getTextView()));
            parsed = true;
        } catch (NumberFormatException nfe) {}
        try {
            head += units.parseHeadDouble(CapsSizingWidget.getValue(frictionLossText.getTextView()));
            parsed = true;
        } catch (NumberFormatException nfe) {}
        return parsed ? head : null;
    }

    /**
     * Acts only when the given view has the area row id; the installation and impeller updaters
     * check their ids the same way.
     */
    private static void updateSelectedAreadView(View v) {
        if (v.getId() == R.id.caps_sizing_wastewater_area) {
            ((TextView)v.findViewById(R.id.caps_sizing_wastewater_area_value)).setText(selectedAreasID[selectedAreaIndex]);
        }
    }

    private static void updateInstallationView(View v) {
        if (v.getId() == R.id.caps_sizing_wastewater_installation) {
            ((TextView) v.findViewById(R.id.caps_sizing_wastewater_installation_value)).setText(installationTypes[selectedAreaIndex][installationTypeIndex]);
        }
    }

    /**
     * A non-empty list makes the row visible again, since an earlier choice may have hidden it.
     * The label then comes from the current kind index.
     */
    private static void updateKindOfInstallationView(View v) {
        if (kindOfInstallation[selectedAreaIndex][installationTypeIndex].length == 0) {
            // Not selectable - so we hide the option.
            v.setVisibility(View.GONE);
        }
        else {
            v.setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.caps_sizing_wastewater_installation_kind_value)).setText(kindOfInstallation[selectedAreaIndex][installationTypeIndex][kindOfInstallationIndex]);
        }
    }

    /**
     * Hides the row when the pump list is empty. Otherwise it shows the row again and displays the
     * string at numberOfPumpsIndex.
     */
    private static void updateNumberOfPumpsView(View v) {
        if (numberOfPumps[selectedAreaIndex][installationTypeIndex][kindOfInstallationIndex].length == 0) {
            // Not selectable - so we hide the option.
            v.setVisibility(View.GONE);
        }
        else {
            v.setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.caps_sizing_wastewater_pump_value)).setText(numberOfPumps[selectedAreaIndex][installationTypeIndex][kindOfInstallationIndex][numberOfPumpsIndex]);
        }
    }

    /**
     * Summarises the impeller flags for the current list. The row is hidden when the list is
     * empty. It shows the "any" label when every position is on, the "none" label when every
     * position is off, and otherwise the labels of the selected impellers joined with commas.
     */
    private static void updateImpellerView(View v) {
        if (v.getId() == R.id.caps_sizing_wastewater_impeller_kind) {
            TextView title = (TextView) v.findViewById(R.id.caps_sizing_wastewater_impeller_kind_value);

            Context c = v.getContext();

            int[] impellerChoice = impellerChoices[selectedAreaIndex][installationTypeIndex][kindOfInstallationIndex];

            if (impellerChoice.length == 0) {
                // Not selectable - so we hide the option.
                v.setVisibility(View.GONE);
                return;
            }

            v.setVisibility(View.VISIBLE);

            // Both flags start true and are ANDed over the list's positions. Flags {true, false,
            // true} give allImpellers false and noImpeller false, so the comma-joined branch runs.
            boolean allImpellers = true;
            boolean noImpeller = true;
            for (int i = 0; i < impellerChoice.length; ++i) {
                allImpellers &= selectedImpellerOptions[i];
                noImpeller   &= !selectedImpellerOptions[i];
            }

            if (allImpellers) {
                title.setText(R.string.caps_sizing_phase_PhaseAny);
            }
            else if (noImpeller) {
                title.setText(R.string.caps_settings_application_none);
            } else {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < impellerChoice.length; ++i) {
                    if (selectedImpellerOptions[i])
                        sb.append(c.getString(impellerLabels[impellerChoice[i]]) + ", ");
                }
                // This branch runs only when at least one flag is on, so the builder holds at
                // least one label followed by ", ". Cutting the last two characters removes the
                // trailing separator, for example leaving the semi-open and channel labels joined
                // by ", ".
                sb.delete(sb.length()-2, sb.length());
                title.setText(sb.toString());
            }
        }
    }

    /**
     * Turns all four flags back on, including positions past the current list, then refreshes the
     * summary. It only acts on the impeller row's view.
     */
    private static void resetImpellerView(View v)  {
        if (v.getId() == R.id.caps_sizing_wastewater_impeller_kind) {
            Arrays.fill(selectedImpellerOptions, true);
            updateImpellerView(v);
        }
    }

    /**
     * The order here sets selectedAreaIndex: 0 commercial, 1 domestic, 2 municipal. It must match
     * the first dimension of every other table.
     */
    private static int [] createSelectedAreas()  {
        return new int [] {
                R.string.caps_sizing_wastewater_area_comm_buildings,
                R.string.caps_sizing_wastewater_area_domestic_buildings,
                R.string.caps_sizing_wastewater_area_municipar_water
        };
    }

    /**
     * Row order follows createSelectedAreas. Within each row, the position is the
     * installationTypeIndex used by all deeper tables.
     */
    private static int [][] createInstallationTypes()  {
        return new int [][] {
                // 0 - Commercial buildings
                {
                        R.string.caps_sizing_wastewater_installation_type_Drainage,
                        R.string.caps_sizing_wastewater_installation_type_Excavation,
                        R.string.caps_sizing_wastewater_installation_type_Sewage,
                        R.string.caps_sizing_wastewater_installation_type_Surfacewater,
                        R.string.caps_sizing_wastewater_installation_type_Wastewater
                },
                // 1 - Domestic buildings
                {
                        R.string.caps_sizing_wastewater_installation_type_Drainage,
                        R.string.caps_sizing_wastewater_installation_type_Emptying,
                        R.string.caps_sizing_wastewater_installation_type_Sewage,
                        R.string.caps_sizing_wastewater_installation_type_WastewaterInside,
                },
                // Municipal water
                {
                        R.string.caps_sizing_wastewater_installation_type_Sewage,
                        R.string.caps_sizing_wastewater_installation_type_SidePond,
                        R.string.caps_sizing_wastewater_installation_type_Surfacewater,
                        R.string.caps_sizing_wastewater_installation_type_Viaduct
                }
        };
    }

    /**
     * Types with no kinds have empty rows here but still have one entry in the pump, impeller and
     * text tables, which is reached through kind index 0.
     */
    private static int [][][] createKindOfInstallation() {
        // [selectedAreaIndex][installationTypeIndex][kindOfInstallationIndex]
        return new int [][][] {
                {
                        // 0 - Commercial/Drainage
                        {
                                R.string.caps_sizing_wastewater_installation_type_kind_SubmersibleAutocoupling,
                                R.string.caps_sizing_wastewater_installation_type_kind_SubmersibleFreestanding
                        },
                        // 1 - Commercial/Excavation
                        {

                        },
                        // 2 - Commercial/Sewage
                        {
                                R.string.caps_sizing_wastewater_installation_type_kind_SubmersibleAutocoupling,
                                R.string.caps_sizing_wastewater_installation_type_kind_SubmersibleFreestanding,
                                R.string.caps_sizing_wastewater_installation_type_kind_DryVertical,
                                R.string.caps_sizing_wastewater_installation_type_kind_DryHorizontal
                        },
                        // 3 - Commercial/Surfacewater
                        {
                                R.string.caps_sizing_wastewater_installation_type_kind_SubmersibleAutocoupling,
                                R.string.caps_sizing_wastewater_installation_type_kind_SubmersibleFreestanding
                        },
                        // 4 - Commercial/Wastewater
                        {
                                R.string.caps_sizing_wastewater_installation_type_kind_CollectingTank,
                                R.string.caps_sizing_wastewater_installation_type_kind_Pit
                        },
                },
                {
                        // Domestic buildings
                        // 0 - Domestic/Drainage
                        {
                                R.string.caps_sizing_wastewater_installation_type_kind_SubmersibleAutocoupling,
                                R.string.caps_sizing_wastewater_installation_type_kind_SubmersibleFreestanding
                        },
                        // 1 - Domestic/Emptying
                        {

                        },
                        // 2 - Domestic/Sewage
                        {
                                R.string.caps_sizing_wastewater_installation_type_kind_SubmersibleAutocoupling,
                                R.string.caps_sizing_wastewater_installation_type_kind_SubmersibleFreestanding
                        },
                        // 3 - Domestic/Wastewater inside building
                        {

                        },

                },
                {
                        // Municipal water
                        // 0 - Municipal/Sewage
                        {
                                R.string.caps_sizing_wastewater_installation_type_kind_SubmersibleAutocoupling,
                                R.string.caps_sizing_wastewater_installation_type_kind_SubmersibleFreestanding,
                                R.string.caps_sizing_wastewater_installation_type_kind_DryVertical,
                                R.string.caps_sizing_wastewater_installation_type_kind_DryHorizontal
                        },
                        // 1 - Municipal/SidePond
                        {
                                R.string.caps_sizing_wastewater_installation_type_kind_SubmersibleAutocoupling,
                                R.string.caps_sizing_wastewater_installation_type_kind_SubmersibleFreestanding
                        },
                        // 2 - Municipal/Surfacewater
                        {
                                R.string.caps_sizing_wastewater_installation_type_kind_SubmersibleAutocoupling,
                                R.string.caps_sizing_wastewater_installation_type_kind_SubmersibleFreestanding
                        },
                        // 3 - Municipal/Viaduct
                        {
                                R.string.caps_sizing_wastewater_installation_type_kind_SubmersibleAutocoupling,
                                R.string.caps_sizing_wastewater_installation_type_kind_SubmersibleFreestanding
                        }
                }
        };
    }

    /**
     * The same S, A, B, C and D arrays are shared by reference across many rows. Entries such as
     * "1..3" are range strings that are shown and sent as they are.
     */
    private static String[][][][] createNumberOfPumps() {
        // [selectedAreaIndex][installationTypeIndex][kindOfInstallationIndex][numberOfPumpsIndex]
        String[] S = {"1"};
        String[] A = {"1", "2"};
        String[] B = {"1", "2", "1..2"};
        String[] C = {"1", "2", "3", "1..2", "1..3"};
        String[] D = {"1", "2", "3", "4", "5", "6", "1..2", "1..3", "1..4", "1..5", "1..6"};

        return new String [][][][] {
                { // Selected Area: Commercial buildings
                        { // Installation Type: Drainage
                                B, B
                        },
                        { // Installation Type: Excavation
                                S
                        },
                        { // Installation Type: Sewage
                                B, B, B, B,
                        },
                        { // Installation Type: Surfacewater
                                C, C
                        },
                        { // Installation Type: Wastewater
                                B, S
                        }
                },
                { // Selected Area: Domestic buildings
                        { // Installation Type: Drainage
                                A, A
                        },
                        { // Installation Type: Emptying
                                S
                        },
                        { // Installation Type: Sewage
                                A, A
                        },
                        { // Installation Type: Wastewater inside building
                                S
                        }
                },
                { // Selected Area: Municipal water
                        { // Installation Type: Sewage
                                D, D, D, D,
                        },
                        { // Installation Type: Side ponds
                                C, C
                        },
                        { // Installation Type: Surfacewater
                                C, C
                        },
                        { // Installation Type: Viaduct
                                C, C
                        }
                }
        };
    }

    /**
     * impellerAny is empty, so rows that use it hide the impeller picker and send null for all
     * four impellers. The lists are shared by reference across rows.
     */
    private static int [][][][] createImpellerChoices() {
        // [selectedAreaIndex][installationTypeIndex][kindOfInstallationIndex][selectedImpellerOption]
        int [] impellerAny    = { };
        int [] impellerAll    = { GRINDER, SEMI_OPEN, VORTEX, CHANNEL };
        int [] impellerList_0 = { SEMI_OPEN, VORTEX, CHANNEL };
        int [] impellerList_1 = { GRINDER, CHANNEL, VORTEX };
        int [] impellerList_2 = { CHANNEL, VORTEX };

        return new int [][][][] {
                { // Selected Area: Commercial buildings
                        { // Installation Type: Drainage
                                impellerList_0, impellerList_0,
                        },
                        { // Installation Type: Excavation
                                impellerAny
                        },
                        { // Installation Type: Sewage
                                impellerAll, impellerAll, impellerList_0,impellerList_0,
                        },
                        { // Installation Type: Surfacewater
                                impellerList_0, impellerList_0,
                        },
                        { // Installation Type: Wastewater
                                impellerAny, impellerAny,
                        }
                },
                { // Selected Area: Domestic buildings
                        { // Installation Type: Drainage
                                impellerAny, impellerAny,
                        },
                        { // Installation Type: Emptying
                                impellerAny
                        },
                        { // Installation Type: Sewage
                                impellerAny, impellerAny,
                        },
                        { // Installation Type: Wastewater inside building
                                impellerAny
                        }
                },
                { // Selected Area: Municipal water
                        { // Installation Type: Sewage
                                impellerList_1, impellerList_1, impellerList_2, impellerList_2
                        },
                        { // Installation Type: Side ponds
                                impellerList_2, impellerList_2
                        },
                        { // Installation Type: Surfacewater
                                impellerList_0, impellerList_0
                        },
                        { // Installation Type: Viaduct
                                impellerList_2, impellerList_2
                        }
                }
        };
    }

    /**
     * The position of each label must equal its impeller code, from SEMI_OPEN (0) to GRINDER (3).
     */
    private static int [] createImpellerLabels() {
        return new int[] {
                R.string.caps_sizing_wastewater_impeller_SemiOpen,
                R.string.caps_sizing_wastewater_impeller_Vortex,
                R.string.caps_sizing_wastewater_impeller_Channel,
                R.string.caps_sizing_wastewater_impeller_Grinder
        };
    }

    /**
     * Types without kinds have a single string here, selected through kind index 0. Every other
     * row has one string per kind label, in the same order.
     */
    private static String [][][] createXmlTextKindOfInstallation()
    {
        return new String [][][] {
                {
                        // 0 - Commercial buildings
                        {
                                "Commercial/Drainage/Submersible pump with autocoupling system",
                                "Commercial/Drainage/Submersible pump freestanding"
                        },
                        {
                                "Commercial/Dewatering"
                        },
                        {
                                "Commercial/Sewage/Submersible pump with autocoupling system",
                                "Commercial/Sewage/Submersible pump freestanding",
                                "Commercial/Sewage/Dry Installation Vertical",
                                "Commercial/Sewage/Dry Installation Horizontal",

                        },
                        {
                                "Commercial/Surface water/Submersible pump with autocoupling system",
                                "Commercial/Surface water/Submersible pump freestanding"

                        },
                        {
                                "Commercial/Wastewater from Basement/Wastewater system with collecting tank",
                                "Commercial/Wastewater from Basement/Pit"
                        },

                },
                {
                        // 1 - Domestic buildings
                        {
                                "Domestic/Drainage/Submersible pump with autocoupling system",
                                "Domestic/Drainage/Submersible pump freestanding"
                        },
                        {
                                "Domestic/Emptying of pools and ponds"
                        },
                        {
                                "Domestic/Sewage/Submersible pump with autocoupling system",
                                "Domestic/Sewage/Submersible pump freestanding"
                        },
                        {
                                "Domestic/Wastewater from inside building"
                        }
                },
                {
                        // 2 - Municipal water
                        {
                                "Municipal/Sewage/Submersible pump with autocoupling system",
                                "Municipal/Sewage/Submersible pump freestanding",
                                "Municipal/Sewage/Dry Installation Vertical",
                                "Municipal/Sewage/Dry Installation Horizontal"
                        },
                        {
                                "Municipal/Stormwater retention basin/Submersible pump with autocoupling system",
                                "Municipal/Stormwater retention basin/Submersible pump freestanding"
                        },
                        {
                                "Municipal/Surface water/Submersible pump with autocoupling system",
                                "Municipal/Surface water/Submersible pump freestanding"
                        },
                        {
                                "Municipal/Viaduct/Submersible pump with autocoupling system",
                                "Municipal/Viaduct/Submersible pump freestanding"
                        }
                }
        };
    }
}
