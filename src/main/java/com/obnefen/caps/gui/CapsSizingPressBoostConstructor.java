/*
 * Builds the pressure-boosting sizing form and turns its state into a PressBoostSizingRequest.
 * getCapsSizingView inflates the layout, clears the four numeric fields and resets the four static
 * selection indexes to 0. It then wires each row either to the widget keyboard or to a picker, and
 * each picker callback writes an index back and refreshes the matching label. getSizingRequest
 * later reads those indexes and the field texts, mapping each index through parallel tables of
 * display ids and request strings. getCapsSizingView must run before the other methods, because
 * the context, units, GuiContext and field references they use are set there.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.CapsUnits;
import com.obnefen.caps.requests.PressBoostSizingRequest;
import com.obnefen.caps.requests.SizingRequest;
import com.obnefen.caps.requests.SizingRequest.PumpDesign;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.R10kEditText;

import java.util.ArrayList;
import java.util.List;

public class CapsSizingPressBoostConstructor implements CapsSizingViewConstructor {

    /**
     * A text id equal to this value is shown as a placeholder "Missing text" string carrying the
     * selected index, not looked up as a resource; each update*Text method checks it.
     */
    public static final int CAPS_SIZING_TEXT_MISSING_ID = 10;
    /**
     * These area indexes must equal the ordinals of SelectedArea below. selectedAreaIndex is used
     * as a position in SelectedArea.values(), while these constants choose each area's tables.
     */
    private static final int INDUSTRIAL_PROCESSES_IDX = 2;
    private static final int MUNICIPAL_WATER_SUPPLY_IDX = 1;
    private static final int IRRIGATION_IDX = 3;
    private static final int COMM_BUILDINGS_IDX = 0;
    /**
     * Display ids for the control-mode picker, parallel to controlModesRequestStrings. Picker
     * position i shows entry i here and sends entry i there, so both arrays hold 10 entries in the
     * same order and reordering one means reordering the other.
     */
    private static int[] controlModesStringIds = { R.string.caps_sizing_pressure_boosting_control_mode_any,
    		R.string.caps_sizing_pressure_boosting_control_mode_Uncontrolled,
    		R.string.caps_sizing_pressure_boosting_control_mode_ConstantCurve,
    		R.string.caps_sizing_pressure_boosting_control_mode_TemperatureControl,
    		R.string.caps_sizing_pressure_boosting_control_mode_ConstantDiffPressure,
    		R.string.caps_sizing_pressure_boosting_control_mode_ProportionalControl,
    		R.string.caps_sizing_pressure_boosting_control_mode_ProportionalExternal,
    		R.string.caps_sizing_pressure_boosting_control_mode_ConstantFlow,
    		R.string.caps_sizing_pressure_boosting_control_mode_ConstantPressureControl,
    		R.string.caps_sizing_pressure_boosting_control_mode_LevelControlled
    };
    /**
     * Values sent as the request's control mode. For example, position 7 shows the ConstantFlow
     * text but sends "Flow control", so display wording and request wording differ.
     */
    private static String[] controlModesRequestStrings = { "Any", "Uncontrolled", "Constant curve",
    		"Temperature control", "Constant differential pressure",
    		"Proportional control", "Proportional external",  "Flow control",
    		"Pressure control", "Level control" };
	/**
	 * Pump design choices in picker order. The picker adapter is filled from this array, so a
	 * picked position indexes straight back into it; index 0 (ANY) is the default after each
	 * reset.
	 */
	private static PumpDesign[] pumpDesignOptions = {
							PumpDesign.ANY,
							PumpDesign.CANNED_ROTOR,
							PumpDesign.INLINE_SINGLE_STAGE,
							PumpDesign.INLINE_MULTISTAGE,
							PumpDesign.END_SUCTION_CLOSE_COUPLED,
							PumpDesign.END_SUCTION_CLOSE_COUPLED_HORIZONTAL_MULTISTAGE,
							PumpDesign.END_SUCTION_LONG_COUPLED,
							PumpDesign.END_SUCTION_CLOSE_COUPLED_VERTICAL_SINGLESTAGE,
							PumpDesign.HORIZONTAL_SPLITCASE };

    /**
     * One entry per application area, each holding its label id plus two parallel per-installation
     * tables: request strings from getXmlTextsFor and display ids from getStringIdsFor. The i-th
     * display id labels the i-th request string, so Municipal position 2 shows
     * Filling_Of_Water_Tower and sends "Municipal/Filling of Water tower". Declaration order gives
     * ordinals 0..3 matching the *_IDX constants.
     */
    private enum SelectedArea {
    	COMM_BUILDINGS(R.string.caps_sizing_pressure_boosting_area_comm_buildings,
            	CapsSizingPressBoostConstructor.getXmlTextsFor(COMM_BUILDINGS_IDX),
            	CapsSizingPressBoostConstructor.getStringIdsFor(COMM_BUILDINGS_IDX)),
    	MUNICIPAL_WATER_SUPP(R.string.caps_sizing_pressure_boosting_area_municipar_water_supp,
            	CapsSizingPressBoostConstructor.getXmlTextsFor(MUNICIPAL_WATER_SUPPLY_IDX),
            	CapsSizingPressBoostConstructor.getStringIdsFor(MUNICIPAL_WATER_SUPPLY_IDX)),
    	INDUS_PROCES(R.string.caps_sizing_pressure_boosting_area_indus_proces,
            	CapsSizingPressBoostConstructor.getXmlTextsFor(INDUSTRIAL_PROCESSES_IDX),
            	CapsSizingPressBoostConstructor.getStringIdsFor(INDUSTRIAL_PROCESSES_IDX)),
    	IRRIGATION(R.string.caps_sizing_pressure_boosting_area_irrigation,
            	CapsSizingPressBoostConstructor.getXmlTextsFor(IRRIGATION_IDX),
            	CapsSizingPressBoostConstructor.getStringIdsFor(IRRIGATION_IDX));

        private final int textId;
        private final int[] stringIds;
        private final String[] xmlTexts;

        private SelectedArea(int textId, String[] xmlTexts, int[] stringIdsForXmlText) {
            this.textId = textId;
            this.stringIds = stringIdsForXmlText;
            this.xmlTexts = xmlTexts;
        }

        public int getTextId() {
            return textId;
        }

        public String[] getXmlTexts() {
            return xmlTexts;
        }

        public int[] getStringIds() {
            return stringIds;
        }
    }

    private TextView selectedAreaText;
    private TextView installationTypeText;
    private GuiContext gc;
    private CapsUnits units;
    private Context context;

    private R10kEditText flowText;
    private R10kEditText geodeticHeightText;
    private R10kEditText frictionLossesText;
    private R10kEditText dischargePressureText;
    
    /**
     * The selections are static, so they are shared by every instance of this class.
     * getCapsSizingView resets all four to 0, the picker callbacks write them and getSizingRequest
     * reads them. selectedInstallationTypeIndex is a position within the current area's tables,
     * not across all areas.
     */
    private static int selectedAreaIndex;
    private static int selectedInstallationTypeIndex;
    private static int selectedControlMode;
    private static int selectedPumpDesign;

    @Override
    public View getCapsSizingView(final Context context, final GuiContext gc, final CapsSizingWidget widget) {

        this.context = context;
        this.gc = gc;
        final View returnView = LayoutInflater.from(context).inflate(R.layout.caps_sizing_pressure_boosting, null);

        // tag the view with its sizing type title and its help tags
        returnView.setTag(context.getString(R.string.caps_application_PRESBOOS));
        // The list is attached to the view while still empty; help tags added further down reach
        // the view through this same reference.
        List<HelpTag> helpTagList = new ArrayList<HelpTag>();
        returnView.setTag(R.id.help_tag_id, helpTagList);

        units = gc.getCapsContext().getUnits();

        // reset selections and initialize double-value fields
        selectedAreaIndex = 0;
        selectedInstallationTypeIndex = 0;
        selectedControlMode = 0;
        selectedPumpDesign = 0;

        flowText = (R10kEditText) returnView.findViewById(R.id.caps_sizing_pressure_flow_text);
        geodeticHeightText = (R10kEditText) returnView.findViewById(R.id.caps_sizing_pressure_height_text);
        frictionLossesText = (R10kEditText) returnView.findViewById(R.id.caps_sizing_pressure_friction_text);
        dischargePressureText = (R10kEditText) returnView.findViewById(R.id.caps_sizing_pressure_discharge_text);
        // Cleared so each new form starts empty. getSizingRequest sends 0.0 for any field whose
        // parse throws NumberFormatException.
        flowText.setText("");
        geodeticHeightText.setText("");
        frictionLossesText.setText("");
        dischargePressureText.setText("");
        // The hints show the user's unit for each field: a flow unit, a head unit for both height
        // and friction, and a pressure unit for discharge. These are the same unit families the
        // parsers in getSizingRequest use.
        flowText.setHint(units.getFlowUnitStringId());
        geodeticHeightText.setHint(units.getHeadUnitStringId());
        frictionLossesText.setHint(units.getHeadUnitStringId());
        dischargePressureText.setHint(units.getPressureUnitStringId());

        helpTagList.add(new HelpTag(flowText, R.string.helptitle_caps_sizing_flow, R.string.help_caps_sizing_flow));
        helpTagList.add(new HelpTag(geodeticHeightText, R.string.helptitle_caps_sizing_geodetic_height, R.string.help_caps_sizing_geodetic_height));
        helpTagList.add(new HelpTag(frictionLossesText, R.string.helptitle_caps_sizing_friction_losses, R.string.help_caps_sizing_friction_losses));
        helpTagList.add(new HelpTag(dischargePressureText, R.string.helptitle_caps_sizing_discharge_pressure, R.string.help_caps_sizing_discharge_pressure));

        // Tapping a numeric field asks the widget to show its keyboard bound to that field; the
        // four listeners differ only in the field they pass.
        flowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                widget.showAndBindKeyboard(flowText);
            }
        });

        geodeticHeightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                widget.showAndBindKeyboard(geodeticHeightText);
            }
        });

        frictionLossesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                widget.showAndBindKeyboard(frictionLossesText);
            }
        });

        dischargePressureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                widget.showAndBindKeyboard(dischargePressureText);
            }
        });

        // initialize enumeration fields
        final View areaView = returnView.findViewById(R.id.caps_sizing_pressure_area);
        final View installationView = returnView.findViewById(R.id.caps_sizing_pressure_installation);
        helpTagList.add(new HelpTag(areaView, R.string.helptitle_caps_sizing_selected_area, R.string.help_caps_sizing_selected_area));
        helpTagList.add(new HelpTag(installationView, R.string.helptitle_caps_sizing_installation_type, R.string.help_caps_sizing_installation_type));

        selectedAreaText = (TextView) returnView.findViewById(R.id.caps_sizing_pressure_area_value);
        installationTypeText = (TextView) returnView.findViewById(R.id.caps_sizing_pressure_installation_value);

        // Opens a picker of the four area names in enum order, so a clicked position equals the
        // area ordinal.
        areaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CapsStandardAdapter adapter = new CapsStandardAdapter(context, 0);
                for (SelectedArea a: SelectedArea.values()) {
                    adapter.add(a.getTextId());
                }

                adapter.setCheckedPosition(selectedAreaIndex);
                adapter.setCallback(new OnListItemClicked<Integer>() {
                    @Override
                    public void onItemClicked(Integer clickedIndex) {
                        selectedAreaIndex = clickedIndex;
                        // Reset to the first installation type because the new area's list may be
                        // shorter. Moving from Commercial position 6 to Municipal, which has 3
                        // entries, would otherwise index past the end in
                        // updateInstallationTypeText.
                        selectedInstallationTypeIndex = 0;
                        // Both labels are refreshed because the installation label depends on the
                        // area.
                        updateSelectedAreaText(selectedAreaText);
                        updateInstallationTypeText(installationTypeText);
                    }
                });

                CapsStandardPickingWidget pickingWidget = new CapsStandardPickingWidget(gc, 0, R.string.caps_sizing_selected_area_title);
                pickingWidget.setAdapter(adapter);
                // The picker is pushed onto the GuiContext; only the adapter callback writes a
                // selection back.
                gc.enterGuiWidget(pickingWidget);
            }
        });


        // Lists only the installation types of the area selected when the row is tapped, so the
        // picked position is relative to that area's tables.
        installationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CapsStandardAdapter adapter = new CapsStandardAdapter(context, 0);
                SelectedArea[] values = SelectedArea.values();
                int[] ids = values[selectedAreaIndex].getStringIds();

            	for (int id: ids) {
            		adapter.add(id);
            	}
            	adapter.setCheckedPosition(selectedInstallationTypeIndex);
            	adapter.setCallback(new OnListItemClicked<Integer>() {
            		@Override
            		public void onItemClicked(Integer clickedIndex) {
            			selectedInstallationTypeIndex = clickedIndex;
            			updateInstallationTypeText(installationTypeText);
            		} });

            	CapsStandardPickingWidget pickingWidget = new CapsStandardPickingWidget(gc, 0, R.string.caps_sizing_installation_type_title);
            	pickingWidget.setAdapter(adapter);
            	gc.enterGuiWidget(pickingWidget);
            }
        });

        // initialize static texts
        updateInstallationTypeText(installationTypeText);
        updateSelectedAreaText(selectedAreaText);
        
        View controlModeView = returnView.findViewById(R.id.caps_sizing_pressure_control_mode);
        View pumpDesignView = returnView.findViewById(R.id.caps_sizing_pressure_pump_design);
        
        helpTagList.add(new HelpTag(controlModeView, R.string.helptitle_caps_sizing_control_mode, R.string.help_caps_sizing_control_mode));
        helpTagList.add(new HelpTag(pumpDesignView, R.string.helptitle_caps_sizing_pump_design, R.string.help_caps_sizing_pump_design));
        
        final TextView controlModeText = (TextView) returnView.findViewById(R.id.caps_sizing_pressure_control_mode_value);
        final TextView pumpDesignText = (TextView) returnView.findViewById(R.id.caps_sizing_pressure_pump_design_value);
        
        // Picked positions index controlModesStringIds for the label, and getSizingRequest later
        // reads the same position from controlModesRequestStrings.
        controlModeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CapsStandardAdapter adapter = new CapsStandardAdapter(context, 0);
				for (int id: controlModesStringIds) {
					adapter.add(id);
				}
				adapter.setCheckedPosition(selectedControlMode);
				adapter.setCallback(new OnListItemClicked<Integer>() {
					
					@Override
					public void onItemClicked(Integer item) {
						selectedControlMode = item;
						updateSelectedControlModeText(controlModeText);
					}
				});
				
				CapsStandardPickingWidget pickingWidget = new CapsStandardPickingWidget(gc, 0,
						R.string.caps_sizing_control_mode_title);
				pickingWidget.setAdapter(adapter);
				gc.enterGuiWidget(pickingWidget);
			}
		});
        
        pumpDesignView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The pump-design adapter draws an icon per design. checkItemAt marks the current
				// choice before the picker opens.
				CapsSizingPumpDesignAdapter adapter = new CapsSizingPumpDesignAdapter(context, 0);
				adapter.addAll(pumpDesignOptions);
				adapter.checkItemAt(selectedPumpDesign);
				adapter.setCallback(new OnListItemClicked<Integer>() {
					
					@Override
					public void onItemClicked(Integer item) {
						selectedPumpDesign = item;
	        			updateSelectedPumpDesignText(pumpDesignText);
					}
				});
				
				CapsStandardPickingWidget pickingWidget =
						new CapsStandardPickingWidget(gc, 0, R.string.caps_sizing_pumpDesign_header);
				pickingWidget.setAdapter(adapter);
				gc.enterGuiWidget(pickingWidget);
				
			}
		});
        
        // The search button only gets a help tag here; getSearchButtonId returns the same id.
        View searchButtonView = returnView.findViewById(R.id.caps_sizing_pressure_search_button);
        helpTagList.add(new HelpTag(searchButtonView, R.string.helptitle_caps_sizing_start_sizing, R.string.help_caps_sizing_start_sizing));
        
        // Initial labels for these rows come from the indexes just reset to 0.
        updateSelectedControlModeText(controlModeText);
        updateSelectedPumpDesignText(pumpDesignText);
        
        return returnView;
    }

    /**
     * Shows the display text for the current installation position within the current area. It
     * needs selectedInstallationTypeIndex to be in range for that area, which the reset in the
     * area callback keeps. For example, area 1 (Municipal) with index 2 gives
     * Filling_Of_Water_Tower.
     */
    private static void updateInstallationTypeText(TextView installationTypeText) {
        int installationIdx = selectedAreaIndex;

        SelectedArea[] values = SelectedArea.values();
        int[] ids = values[installationIdx].getStringIds();
        int textId = ids[selectedInstallationTypeIndex];

        if (textId == CAPS_SIZING_TEXT_MISSING_ID) {
            installationTypeText.setText("**Missing text for index " + selectedInstallationTypeIndex);
        } else {
            installationTypeText.setText(textId);
        }
    }

    /**
     * Looks up the area label by the ordinal stored in selectedAreaIndex, falling back to the
     * placeholder text like the method above.
     */
    private static void updateSelectedAreaText(TextView selectedAreaText) {
        SelectedArea[] values = SelectedArea.values();
        int textId = values[selectedAreaIndex].getTextId();

        if (textId == CAPS_SIZING_TEXT_MISSING_ID) {
            selectedAreaText.setText("** Missing Text for index " + selectedAreaIndex);
        } else {
            selectedAreaText.setText(textId);
        }
    }
    
    /**
     * Same lookup with placeholder as above, for the control mode position.
     */
    private static void updateSelectedControlModeText(TextView controlModeText) {
    	int textId = controlModesStringIds[selectedControlMode];
    	
    	if (textId == CAPS_SIZING_TEXT_MISSING_ID) {
    		controlModeText.setText("** Missing Text for index " + selectedControlMode);
    	} else {
    		controlModeText.setText(textId);
    	}
    }
    
    /**
     * The label comes from the PumpDesign's own string id, the same id its picker row shows.
     */
    private static void updateSelectedPumpDesignText(TextView pumpDesignText) {
    	int textId = pumpDesignOptions[selectedPumpDesign].getStringId();
    	
    	if (textId == CAPS_SIZING_TEXT_MISSING_ID) {
    		pumpDesignText.setText("** Missing Text for index " + selectedPumpDesign);
    	} else {
    		pumpDesignText.setText(textId);
    	}
    }

    /**
     * Request strings for one area's installation types, each prefixed with the area name. Their
     * order must match getStringIdsFor for the same index, and an index outside 0..3 returns null.
     */
    private static String[] getXmlTextsFor(int idx) {
        if (idx == COMM_BUILDINGS_IDX) {
            return new String[]{"Commercial/Boost direct from pressurized source",
                    "Commercial/Boost up from break tank",
                    "Commercial/Boost down from roof tank",
                    "Commercial/Transport to roof tank",
                    "Commercial/High-rise buildings Serial pumping",
                    "Commercial/High-rise buildings Serial pumping with buffer tank",
                    "Commercial/Rain water"};
        } else if (idx == MUNICIPAL_WATER_SUPPLY_IDX) {

            return new String[]{"Municipal/Pumping to mains",
                    "Municipal/Booster pump in mains",
                    "Municipal/Filling of Water tower"};
        } else if (idx == INDUSTRIAL_PROCESSES_IDX) {
            return new String[]{"Industrial/Boost direct from pressurized source",
                    "Industrial/Boost up from break tank",
                    "Industrial/Boost down from roof tank",
                    "Industrial/Transport to roof tank",
                    "Industrial/Pumping to mains",
                    "Industrial/Booster pump in mains"};
        } else if (idx == IRRIGATION_IDX) {
            return new String[]{"Irrigation/Boost direct from pressurized source",
                    "Irrigation/Boost up from break tank",
                    "Irrigation/Boost from pond or lake",
                    "Irrigation/Irrigation through permanent pipe systems",
                    "Irrigation/Irrigation through moveable pipe systems"};
        }

        return null;
    }

    /**
     * Display ids for one area's installation types, parallel to getXmlTextsFor. Several areas
     * share ids, so Boost_Up_From_Break_Tank labels both "Commercial/Boost up from break tank" and
     * "Industrial/Boost up from break tank". An index outside 0..3 returns an empty array.
     */
    private static int[] getStringIdsFor(int idx) {
        if (idx == COMM_BUILDINGS_IDX) {
            return new int[]{R.string.caps_sizing_pressure_boosting_installation_type_Boost_Direct_From_Pressurized_Source,
                    R.string.caps_sizing_pressure_boosting_installation_type_Boost_Up_From_Break_Tank,
                    R.string.caps_sizing_pressure_boosting_installation_type_Boost_Down_From_Roof_Tank,
                    R.string.caps_sizing_pressure_boosting_installation_type_Transport_To_Roof_Tank,
                    R.string.caps_sizing_pressure_boosting_installation_type_High_Rise_Serial_Pumping,
                    R.string.caps_sizing_pressure_boosting_installation_type_High_Rise_Serial_Pumping_With_Buffer,
                    R.string.caps_sizing_pressure_boosting_installation_type_Rain_Water};
        } else if (idx == MUNICIPAL_WATER_SUPPLY_IDX) {

            return new int[]{R.string.caps_sizing_pressure_boosting_installation_type_Pumping_To_Mains,
                    R.string.caps_sizing_pressure_boosting_installation_type_Booster_Pump_In_Mains,
                    R.string.caps_sizing_pressure_boosting_installation_type_Filling_Of_Water_Tower};
        } else if (idx == INDUSTRIAL_PROCESSES_IDX) {
            return new int[]{R.string.caps_sizing_pressure_boosting_installation_type_Boost_Direct_From_Pressurized_Source,
                    R.string.caps_sizing_pressure_boosting_installation_type_Boost_Up_From_Break_Tank,
                    R.string.caps_sizing_pressure_boosting_installation_type_Boost_Down_From_Roof_Tank,
                    R.string.caps_sizing_pressure_boosting_installation_type_Transport_To_Roof_Tank,
                    R.string.caps_sizing_pressure_boosting_installation_type_Pumping_To_Mains,
                    R.string.caps_sizing_pressure_boosting_installation_type_Booster_Pump_In_Mains};
        } else if (idx == IRRIGATION_IDX) {
            return new int[]{R.string.caps_sizing_pressure_boosting_installation_type_Boost_Direct_From_Pressurized_Source,
                    R.string.caps_sizing_pressure_boosting_installation_type_Boost_Up_From_Break_Tank,
                    R.string.caps_sizing_pressure_boosting_installation_type_Boost_From_Pond_Or_Lake,
                    R.string.caps_sizing_pressure_boosting_installation_type_installation_type_Through_Permanent_Pipe_Systems,
                    R.string.caps_sizing_pressure_boosting_installation_type_installation_type_Through_Moveable_Pipe_Systems};

        }

        return new int[]{};
    }

    /**
     * Builds the request from the current selections and field texts. It needs getCapsSizingView
     * to have run, since units, gc and the field references are set there.
     */
    @Override
    public SizingRequest getSizingRequest() {

        // generate request from form
        String installationType = SelectedArea.values()[selectedAreaIndex].getXmlTexts()[selectedInstallationTypeIndex];
        
        // Each numeric value starts at 0.0 and keeps that value when parsing throws
        // NumberFormatException. Unparseable input therefore goes into the request as 0.0 instead
        // of stopping it.
        double flow = 0.0d;
        try {
        	flow = units.parseFlowDouble(CapsSizingWidget.getValue(flowText.getTextView()));
        } catch (NumberFormatException e) { }

        double geodeticHeight = 0.0d;
        try {
        	geodeticHeight = units.parseHeadDouble(CapsSizingWidget.getValue(geodeticHeightText.getTextView()));
        } catch (NumberFormatException e) { }
        
        double frictionLosses = 0.0d;
        try {
        	frictionLosses = units.parseHeadDouble(CapsSizingWidget.getValue(frictionLossesText.getTextView()));
        } catch (NumberFormatException e) { }
        
        double dischargePressure = 0.0d;
        try {
        	dischargePressure = units.parsePressureDouble(CapsSizingWidget.getValue(dischargePressureText.getTextView()));
        } catch (NumberFormatException e) { }

        // The positions the pickers showed select the request values. The pump design is sent as
        // the enum constant's toString().
        String controlMode = controlModesRequestStrings[selectedControlMode];
        String pumpDesign = pumpDesignOptions[selectedPumpDesign].toString();

        
        // generate request
        PressBoostSizingRequest request = new PressBoostSizingRequest(gc.getCapsContext());
        // Geodetic height and friction losses are sent separately, both parsed as head; discharge
        // pressure was parsed as pressure.
        request.setPressBoostingInstallation(installationType);
        request.setFlow(flow);
        request.setGeodeticHead(geodeticHeight);
        request.setFrictionLosses(frictionLosses);
        request.setDischargePressureConsumer(dischargePressure);
        request.setControlMode(controlMode);
        request.setPumpDesign(pumpDesign);
        // Fixed request options: no curve set, data list and quotation text wanted, and 10 as the
        // number of hits.
        request.setCurveSetWanted(false);
        request.setDatalistWanted(true);
        request.setQuotationTextWanted(true);
        request.setNumberOfHits(10);


        return request;
    }

    @Override
    public String getSizingTypeTitle() {
        // The same title string the view was tagged with; context is only assigned in
        // getCapsSizingView.
        return context.getString(R.string.caps_application_PRESBOOS);
    }

    /**
     * Unlike getSizingRequest, this returns null rather than 0.0 when parsing throws, so an
     * unparseable field can be told apart from zero.
     */
    @Override
    public Double getFlow() {
    	try {
    		return units.parseFlowDouble(CapsSizingWidget.getValue(flowText.getTextView()));
    	} catch (NumberFormatException e) {
    		return null;
    	}
    }

    /**
     * Head here is the geodetic height field only; friction losses are not added.
     */
    @Override
    public Double getHead() {
    	try {
    		return units.parseHeadDouble(CapsSizingWidget.getValue(geodeticHeightText.getTextView()));
    	} catch (NumberFormatException e) {
    		return null;
    	}
    }

	@Override
	public int getSearchButtonId() {
		return R.id.caps_sizing_pressure_search_button;
	}
}
