/*
 * Builds the settings screen for units, frequency, designation and active applications, with a
 * developer section shown only when developer features are enabled and a test-server toggle.
 * showAsRootWidget inflates the layout inside a scroll view and caches the context and summary
 * labels. It wires each button to a method that fills a picker adapter, marks the current choice
 * and opens the picker via gc.enterGuiWidget. Picker callbacks write the choice into the shared
 * CapsContext and refresh the matching summary. Picking a designation also resets frequency and
 * unit to that designation's defaults. The toggle's state reaches Backend only when the widget
 * loses focus.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.caps.Backend;
import com.obnefen.caps.CapsApplication;
import com.obnefen.caps.CapsContext;
import com.obnefen.caps.CapsFrequency;
import com.obnefen.caps.CapsUnits;
import com.obnefen.caps.DesignationMaps;
import com.obnefen.caps.gui.CapsGuiWidget;
import com.obnefen.caps.gui.CapsStandardAdapter;
import com.obnefen.caps.gui.CapsStandardAdapterStrings;
import com.obnefen.caps.gui.CapsStandardAdapterToggle;
import com.obnefen.caps.gui.CapsStandardPickingWidget;
import com.obnefen.cloud.CloudUtils;
import com.obnefen.r10k.R10KApplication;

import java.util.List;
import java.util.Locale;

public class CapsSettingsWidget extends CapsGuiWidget
{
	/**
	 * Captured in showAsRootWidget. The update and button methods all use it, so they only work
	 * after the widget has been shown.
	 */
	private Context context;

	private R10kToggle useTestServer;

	/**
	 * Summary labels beside each button, rewritten by the updateCurrent methods after every
	 * change.
	 */
	private TextView currentUnit;
	private TextView currentFrequency;
	private TextView currentDesignation;
	private TextView currentApplications;

	public CapsSettingsWidget(GuiContext parent, String name, int id)
	{
		super(parent, name, id);
	}

	@Override
	public void showAsRootWidget(ViewGroup vg)
	{
		context = vg.getContext();

		ScrollView sv = new ScrollView(context);
		vg.addView(sv);

		final ViewGroup inner = inflateViewGroup(R.layout.caps_settings_widget, sv);

		// Developer Settings:
		inner.findViewById(R.id.caps_setting_developer_settings).setVisibility(R10KApplication.globalDeveloperFeatureEnable() ? View.VISIBLE : View.GONE);

		// Read again in onLoosingFocus, so showAsRootWidget must run before focus is lost.
		useTestServer = (R10kToggle) inner.findViewById(R.id.caps_settings_use_tnet);
		// The toggle starts checked only when CloudUtils.IS_PROD is false. Its state is applied only in onLoosingFocus.
		useTestServer.setChecked(!CloudUtils.IS_PROD);

		// Units Mapping:

		inner.findViewById(R.id.caps_settings_units_button).setOnClickListener(v ->
		{
			TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("unitsClicked", "widgetName", "slideInMenuSettings");
			unitsButton();
		});
		currentUnit = (TextView) inner.findViewById(R.id.caps_settings_current_unit);
		updateCurrentUnit();

		inner.findViewById(R.id.caps_settings_frequency_button).setOnClickListener(v ->
		{
			TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("frequencyClicked", "widgetName", "slideInMenuSettings");
			frequencyButton();
		});
		currentFrequency = (TextView) inner.findViewById(R.id.caps_settings_current_frequency);
		updateCurrentFrequency();

		inner.findViewById(R.id.caps_settings_designation_button).setOnClickListener(v ->
		{
			TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("designationClicked", "widgetName", "slideInMenuSettings");
			designationButton();
		});
		currentDesignation = (TextView) inner.findViewById(R.id.caps_settings_current_designation);
		updateCurrentDesignation();

		// Application selection

		inner.findViewById(R.id.caps_settings_applications_button);
		inner.findViewById(R.id.caps_settings_applications_button).setOnClickListener(v ->
		{
			TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("applicationsClicked", "widgetName", "slideInMenuSettings");
			applicationsButton();
		});
		currentApplications = (TextView) inner.findViewById(R.id.caps_settings_current_applications);
		updateCurrentApplications();

	}

	/**
	 * The all-activated flag takes precedence over the list. Otherwise 0 activated applications
	 * shows "none", 1 shows that application's name, and 2 or more show "multiple".
	 */
	private void updateCurrentApplications()
	{
		CapsContext caps = gc.getCapsContext();
		if (caps.isAllApplicationActivated())
		{
			setFormattedText(currentApplications, context.getString(R.string.caps_settings_application_all));
		}
		else
		{
			List<CapsApplication> acts = caps.getActivatedApplications();
			if (acts.size() == 0)
				setFormattedText(currentApplications, context.getString(R.string.caps_settings_application_none));
			else if (acts.size() == 1)
				setFormattedText(currentApplications, acts.get(0).getDisplayString(context));
			else
				setFormattedText(currentApplications, context.getString(R.string.caps_settings_application_multiple));
		}
	}

	private void updateCurrentDesignation()
	{
		// The label is found by the key "caps.designation." plus the raw designation. The
		// analytics value is lower-cased with Locale.ROOT so it does not vary with the device
		// language.
		setFormattedText(currentDesignation, mapStringKeyToString(context, "caps.designation." + gc.getCapsContext().getDesignation()));
		TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("destinationShown", "designation", gc.getCapsContext().getDesignation().toLowerCase(Locale.ROOT));
	}

	private void updateCurrentFrequency()
	{
		setFormattedText(currentFrequency, gc.getCapsContext().getFrequency().getDisplayString(context));
		TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("frequecyShown", "frequency", gc.getCapsContext().getFrequency().getDisplayString(context));
	}

	private void updateCurrentUnit()
	{
		updateText(currentUnit, gc.getCapsContext().getUnits().getStringId());
	}

	/**
	 * Adds one row per CapsUnits constant in declaration order, so a row's position equals the
	 * constant's index in values(). The callback depends on this.
	 */
	private void unitsButton()
	{

		final CapsStandardAdapter adapter = new CapsStandardAdapter(context, 0);
		final CapsUnits units = gc.getCapsContext().getUnits();
		TrackerUtils.getTrackerInstance().trackPageWithParamKeyValue("unitsShown", "widgetName", "slideInMenuSettings");

		for (int i = 0; i < CapsUnits.values().length; i++)
		{
			final CapsUnits u = CapsUnits.values()[i];
			adapter.add(u.getStringId());
			if (u == units)
			{
				adapter.setCheckedPosition(i);
			}
		}
		adapter.setCallback(position ->
		{
			setUnit(CapsUnits.values()[position.intValue()]);
			// Position 1, the second CapsUnits constant, stores true in the global US-unit
			// preference. Any other position stores false.
			R10KPreferences.setGlobalUnitIsUsUnit(gc.getSharedPreferences(), position.intValue() == 1);
		});

		// The units, frequency and designation pickers all use the id getId() + 100.
		final CapsStandardPickingWidget dialog = new CapsStandardPickingWidget(gc, getId() + 100, R.string.caps_settings_units_title);
		dialog.setAdapter(adapter);
		gc.enterGuiWidget(dialog);
	}

	/**
	 * Same pattern as unitsButton, using display strings instead of resource ids, so row i maps
	 * back to CapsFrequency.values()[i].
	 */
	private void frequencyButton()
	{
		final CapsStandardAdapterStrings adapter = new CapsStandardAdapterStrings(context, 0);

		final CapsFrequency selected = gc.getCapsContext().getFrequency();

		TrackerUtils.getTrackerInstance().trackPageWithParamKeyValue("frequecyShown", "widgetName", "slideInMenuSettings");

		for (int i = 0; i < CapsFrequency.values().length; i++)
		{
			final CapsFrequency u = CapsFrequency.values()[i];
			adapter.add(u.getDisplayString(context));
			if (u == selected)
			{
				adapter.setCheckedPosition(i);
			}
		}
		adapter.setCallback(position -> setFrequency(CapsFrequency.values()[position.intValue()]));

		final CapsStandardPickingWidget dialog = new CapsStandardPickingWidget(gc, getId() + 100, R.string.caps_settings_frequency_title);
		dialog.setAdapter(adapter);
		gc.enterGuiWidget(dialog);
	}

	/**
	 * Rows follow the order of DesignationMaps.getDesignations(). The checked row is found by
	 * string equality with the stored designation.
	 */
	private void designationButton()
	{
		final CapsStandardAdapterStrings adapter = new CapsStandardAdapterStrings(context, 0);
		final String selected = gc.getCapsContext().getDesignation();

		TrackerUtils.getTrackerInstance().trackPageWithParamKeyValue("destinationShown", "widgetName", "slideInMenuSettings");

		for (int i = 0; i < DesignationMaps.getDesignations().length; i++)
		{
			final String u = DesignationMaps.getDesignations()[i];
			adapter.add(mapStringKeyToString(context, "caps.designation." + u));

			if (u.equals(selected))
			{
				adapter.setCheckedPosition(i);
			}
		}
		// Order matters here. The designation is stored and its label refreshed first. Then
		// frequency and unit are replaced by that designation's defaults, overriding any earlier
		// manual choice of either.
		adapter.setCallback(position ->
		{
			final String designation = DesignationMaps.getDesignations()[position.intValue()];
			gc.getCapsContext().setDesignation(designation);
			updateCurrentDesignation();
			setFrequency(designation);
			setUnit(designation);
		});

		final CapsStandardPickingWidget dialog = new CapsStandardPickingWidget(gc, getId() + 100, R.string.caps_settings_designation_title);
		dialog.setAdapter(adapter);
		gc.enterGuiWidget(dialog);
	}

	private void setFrequency(final String designation)
	{
		// The default map's value is cast to CapsFrequency. The overload taking a CapsFrequency
		// then stores it and refreshes the label.
		setFrequency((CapsFrequency) DesignationMaps.getDesignationToDefFrequency().get(designation));
	}

	private void setUnit(final String designation)
	{
		// Same lookup as setFrequency(String), using the default-units map.
		setUnit((CapsUnits) DesignationMaps.getDesignationToDefUnits().get(designation));
	}

	private void setUnit(CapsUnits u)
	{
		gc.getCapsContext().setUnits(u);
		updateCurrentUnit();
	}

	private void setFrequency(CapsFrequency f)
	{
		gc.getCapsContext().setFrequency(f);
		updateCurrentFrequency();

	}

	/**
	 * Applies the toggle after the parent's focus handling. Changing the toggle has no effect
	 * until the widget loses focus.
	 */
	@Override
	public void onLoosingFocus()
	{
		super.onLoosingFocus();
		Backend.setUseTestServer(useTestServer.isChecked());
	}


	/**
	 * A multi-select picker. Each row starts on or off according to whether its application is
	 * activated. This picker uses id 0 and a header row.
	 */
	private void applicationsButton()
	{
		final CapsStandardAdapterToggle adapter = new CapsStandardAdapterToggle(context, 0);

		final CapsApplication[] values = CapsApplication.values();

		TrackerUtils.getTrackerInstance().trackPageWithParamKeyValue("applicationShown", "widgetName", "slideInMenuSettings");

		for (int i = 0; i < values.length; i++)
		{
			final CapsApplication u = values[i];
			adapter.add(u.getStringId());
			adapter.setItemAt(i, u.isActivated(gc.getCapsContext()));
		}

		adapter.setCallback(position ->
		{
			// The row's current on or off state decides whether its application is activated or
			// deactivated. Values[position] maps the row back to its enum constant.
			if (adapter.isItemOnAt(position))
			{
				gc.getCapsContext().activateApplication(values[position.intValue()]);
			}
			else
			{
				gc.getCapsContext().deactivateApplication(values[position.intValue()]);
			}
			// Refreshed after each toggle, so the summary moves between none, one name, multiple
			// and all as rows change.
			updateCurrentApplications();
		});

		final CapsStandardPickingWidget dialog = new CapsStandardPickingWidget(gc, 0, R.string.caps_settings_application_title);

		dialog.setHeader(LayoutInflater.from(context).inflate(R.layout.caps_standard_item_radio_botton_header, null));
		adapter.setDisplayHeader(true);

		dialog.setAdapter(adapter);
		gc.enterGuiWidget(dialog);
	}
}
