/*
 * Builds the input page for an air-conditioning or heating pump sizing and turns the user's
 * entries into an AC_H_SizingRequest. getCapsSizingView must run first: it inflates the layout and
 * stores the context, the GuiContext, the units and the input views. getSizingRequest, getFlow,
 * getHead and getSizingTypeTitle all read those fields later. Flow and head are typed through a
 * keyboard owned by the parent sizing widget, connection type and phase come from radio groups,
 * and pump design is picked on a separate picking widget that writes its choice back into
 * selectedPumpDesign. Each input also gets a help tag, collected in a list attached to the view.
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
import com.obnefen.caps.requests.AC_H_SizingRequest;
import com.obnefen.caps.requests.SizingRequest;
import com.obnefen.caps.requests.SizingRequest.PumpDesign;
import com.obnefen.caps.requests.SizingRequest.SizingType;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.R10kEditText;

import java.util.ArrayList;
import java.util.List;

public class CapsSizingACAndHeatingConstructor implements CapsSizingViewConstructor
{
	private static final String TAG = "CapsSizingACAndHeatingViews";
	/**
	 * Selectable pump designs; selectedPumpDesign is an index into this array.
	 */
	private static PumpDesign[] pumpDesignOptions = new PumpDesign[] {
			PumpDesign.ANY,
			PumpDesign.CANNED_ROTOR,
			PumpDesign.INLINE_SINGLE_STAGE,
			PumpDesign.INLINE_MULTISTAGE,
			PumpDesign.END_SUCTION_CLOSE_COUPLED,
			PumpDesign.END_SUCTION_CLOSE_COUPLED_HORIZONTAL_MULTISTAGE,
			PumpDesign.END_SUCTION_LONG_COUPLED,
			PumpDesign.END_SUCTION_CLOSE_COUPLED_VERTICAL_SINGLESTAGE,
			PumpDesign.HORIZONTAL_SPLITCASE,
	};
	
	private Context context;
	private GuiContext gc;
	private RadioGroup connType;
	private RadioGroup phaseType;
	private int selectedPumpDesign;
	private R10kEditText headText;
	private R10kEditText flowText;
	private CapsUnits units;

	/**
	 * The type is fixed at construction. It chooses the page title and is passed on to the
	 * request. Only HEATING and AIRCON get a title in getSizingTypeTitle.
	 */
	private final SizingType type;
	
	public CapsSizingACAndHeatingConstructor(SizingType type)
	{
		super();
		this.type = type;
	}
	
	@Override
	public View getCapsSizingView(final Context context, final GuiContext gc, final CapsSizingWidget parentSizingWidget)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.caps_sizing_ac_heating_input, null); // null because we are never going to inflate into an existing ViewGroup
		// The plain tag carries the localized page title, and CapsSizingPagerAdapter.getPageTitle
		// uses a String tag as the tab title.
		view.setTag(context.getString(type == SizingType.AIRCON ? R.string.caps_application_AIRCON : R.string.caps_application_HEATING));
		
		List<HelpTag> helpTags = new ArrayList<>();
		// The list is attached now and filled below. Tags added after this line still count,
		// because the view holds this same list object.
		view.setTag(R.id.help_tag_id, helpTags);

		this.gc = gc;
		this.context = context;
		units = gc.getCapsContext().getUnits();
		// This is reset on every build, so a rebuilt page starts again at ANY.
		selectedPumpDesign = 0;

		flowText = (R10kEditText) view.findViewById(R.id.caps_sizing_ac_heating_flow);
		headText = (R10kEditText) view.findViewById(R.id.caps_sizing_ac_heating_pressure);

		helpTags.add(new HelpTag(flowText, R.string.helptitle_caps_sizing_flow, R.string.help_caps_sizing_flow));
		helpTags.add(new HelpTag(headText, R.string.helptitle_caps_sizing_head, R.string.help_caps_sizing_head));

		flowText.setText("");
		headText.setText("");
		// The hints show the unit the current units object expects, and the same object parses the
		// values later.
		flowText.setHint(units.getFlowUnitStringId());
		headText.setHint(units.getHeadUnitStringId());
		// Taps go to the parent widget, which shows its keyboard bound to the tapped field.
		flowText.setOnClickListener(v -> parentSizingWidget.showAndBindKeyboard(flowText));
		headText.setOnClickListener(v -> parentSizingWidget.showAndBindKeyboard(headText));

		connType = (RadioGroup) view.findViewById(R.id.caps_sizing_ac_heating_connection_radio);
		phaseType = (RadioGroup) view.findViewById(R.id.caps_sizing_ac_heating_electrical_connection_radio);
		CapsUIHelper.updatePaddingForRadioButtons(connType);
		CapsUIHelper.updatePaddingForRadioButtons(phaseType);

		helpTags.add(new HelpTag(connType, R.string.helptitle_caps_sizing_connection_type, R.string.help_caps_sizing_connection_type));
		helpTags.add(new HelpTag(phaseType, R.string.helptitle_caps_sizing_select_electrical_connection, R.string.help_caps_sizing_select_electrical_connection));

		final TextView pumpDesignText = (TextView) view.findViewById(R.id.caps_sizing_ac_heating_pump_text);
		View pumpDesignView = view.findViewById(R.id.caps_sizing_ac_heating_pump);
		helpTags.add(new HelpTag(pumpDesignView, R.string.helptitle_caps_sizing_pump_design, R.string.help_caps_sizing_pump_design));

		pumpDesignView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Each tap creates a fresh adapter holding all nine designs, with the current
				// choice pre-checked before the picker opens.
				final CapsSizingPumpDesignAdapter adapter = new CapsSizingPumpDesignAdapter(context, 0);

				adapter.addAll(pumpDesignOptions);
				adapter.setCallback(new OnListItemClicked<Integer>()
				{
					@Override
					public void onItemClicked(Integer item)
					{
						if (adapter != null)
						{
							// The callback receives the picked index, and getSizingRequest reads
							// the stored index to choose the design. Picking the third row stores
							// 2, which maps to INLINE_SINGLE_STAGE.
							selectedPumpDesign = item;
							pumpDesignText.setText(adapter.getCheckedItem().getStringId());
						}
					}
				});
				adapter.checkItemAt(selectedPumpDesign);
				CapsStandardPickingWidget widget = new CapsStandardPickingWidget(gc, 0, R.string.caps_sizing_pumpDesign_header);
				widget.setAdapter(adapter);
				gc.enterGuiWidget(widget);
			}
		});
		
		View searchButton = view.findViewById(R.id.caps_sizing_ac_heating_search_button);
		helpTags.add(new HelpTag(searchButton, R.string.helptitle_caps_sizing_start_sizing, R.string.help_caps_sizing_start_sizing));
		return view;
	}

	@Override
	public SizingRequest getSizingRequest()
	{
		AC_H_SizingRequest request;
		// The units are read again from the GuiContext here, not from the field set while building
		// the view.
		CapsUnits units = gc.getCapsContext().getUnits();
		try
		{
			double flow = 0;
			double head = 0;
			// A blank or unparsable field sends 0 instead of stopping the request, whereas getFlow
			// and getHead return null for the same input. A flow of "abc" with a head of "12"
			// therefore gives a request with flow 0 and head 12 after unit parsing.
			try
			{
				flow = units.parseFlowDouble(CapsSizingWidget.getValue(flowText.getTextView()));
			}
			catch (NumberFormatException nfe) {/*Will be left 0*/}
			try
			{
				head = units.parseHeadDouble(CapsSizingWidget.getValue(headText.getTextView()));
			}
			catch (NumberFormatException nfe) {/*Will be left 0*/}
	
			try 
			{
				String connTypeString;
				// Any unrecognized checked id, including none checked, falls back to "Any" and is
				// logged together with the three expected ids.
				switch (connType.getCheckedRadioButtonId())
				{
				case R.id.caps_sizing_ac_heating_connection_type_flange:
					connTypeString = "Flange";
					break;
				case R.id.caps_sizing_ac_heating_connection_type_thread:
					connTypeString = "Thread";
					break;
				case R.id.caps_sizing_ac_heating_connection_any:
					connTypeString = "Any";
					break;
				default:
					connTypeString = "Any";
					Log.d(CapsSizingACAndHeatingConstructor.TAG, "connTypeID " + connType.getCheckedRadioButtonId() + " was not equal to any of the standard values: " + R.id.caps_sizing_ac_heating_connection_any + ", " + R.id.caps_sizing_ac_heating_connection_type_flange + ", and " + R.id.caps_sizing_ac_heating_connection_type_thread);
					break;
				}

				String pumpDesignString = pumpDesignOptions[selectedPumpDesign].toString();
	
				double phase = 0;
				// "Any" maps to 0, three-phase to 3.0 and single-phase to 1.0. When no known
				// button is checked, the phase stays 0 and a warning is logged.
				switch (phaseType.getCheckedRadioButtonId())
				{
				case R.id.caps_sizing_ac_heating_electrical_connection_any:
					phase = 0;
					break;
				case R.id.caps_sizing_ac_heating_electrical_connection_phase_three:
					phase = 3.0;
					break;
				case R.id.caps_sizing_ac_heating_electrical_connection_phase_one:
					phase = 1.0;
					break;
				default:
					Log.w(CapsSizingACAndHeatingConstructor.TAG, "No supported phase was picked");
					break;
				}

				// The request is built as an anonymous subclass with no members of its own.
				request = new AC_H_SizingRequest(gc.getCapsContext(), type)
				{
				};
				request.setFlow(flow);
				request.setHead(head);
				request.setPhase(phase);
				request.setConnType(connTypeString);
				request.setPumpDesign(pumpDesignString);
				// The request asks for the data list and quotation text but no curve set, and is
				// capped at ten hits.
				request.setCurveSetWanted(false);
				request.setDatalistWanted(true);
				request.setQuotationTextWanted(true);
				int maxNumberOfHits = 10;
				request.setNumberOfHits(maxNumberOfHits);
			}
			catch (NumberFormatException nfe)
			{
				Log.w(TAG, "flow or head was not passable as doubles");
				return null;
			}
		}
		catch (NullPointerException npe)
		{
			Log.e(TAG, "A null pointer was thrown, please call the setup method before trying to get the sizing request\n" + npe.getMessage());
			return null;
		}
		return request;
	}

	@Override
	public String getSizingTypeTitle()
	{
		int titleResId;
		switch (this.type)
		{
			case HEATING:
				titleResId = R.string.caps_application_HEATING;
				break;
			case AIRCON:
				titleResId = R.string.caps_application_AIRCON;
				break;
			default:
				titleResId = 0;
				break;
		}
		// This uses the context stored by getCapsSizingView, so the view must have been built
		// first.
		return this.context.getString(titleResId);
	}

	@Override
	public Double getFlow()
	{
		try
		{
			// Returns null when the field does not parse, so callers can tell a missing flow apart
			// from zero.
			return units.parseFlowDouble(CapsSizingWidget.getValue(flowText.getTextView()));
		}
		catch (NumberFormatException nfe)
		{
			return null;
		}
	}

	@Override
	public Double getHead()
	{
		try
		{
			return units.parseHeadDouble(CapsSizingWidget.getValue(headText.getTextView()));
		}
		catch (NumberFormatException nfe)
		{
			return null;
		}
	}
	
	@Override
	public int getSearchButtonId()
	{
		// This is the same search button that getCapsSizingView finds in the inflated layout and
		// attaches a help tag to.
		return R.id.caps_sizing_ac_heating_search_button;
	}

}
