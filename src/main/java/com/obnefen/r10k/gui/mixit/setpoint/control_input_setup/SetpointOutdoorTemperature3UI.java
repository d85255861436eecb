/*
 * Shows a wiring-instruction screen inside an assist flow. When the screen is shown, it disables
 * the Next action through the NextDisability it was given. It then inflates a layout that holds a
 * RecyclerView and fills it with four illustrated steps; each step pairs a localized text, a
 * drawable and an "n of 4" label. The constructor looks up the Mixit delegate once from the
 * context's delegate list. The top title depends on the hint passed in, and showing the screen
 * records a page view with the tracker.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.adapter.AnalogCableListAdapter;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.util.AnalogListData;
import com.obnefen.r10k.ldm.LdmUris;

import java.util.ArrayList;

public class SetpointOutdoorTemperature3UI extends GuiWidget {

	private MixitGuiContextDelegate gcd;
	private NextDisability iNextDisable;
	private String hint;
	public AnalogCableListAdapter analogCableListAdapter;

	public SetpointOutdoorTemperature3UI(GuiContext gc, String name, int id, NextDisability iNextDisable, String hint) {
		super(gc, name, id);
		this.iNextDisable = iNextDisable;
		// Takes the first MixitGuiContextDelegate in the list. showAsRootWidget reads that
		// delegate's URI map, so the list must contain one before the screen is shown.
		for (GuiContextDelegate delegte : gc.getListDelegate())
			if (delegte instanceof MixitGuiContextDelegate) {
				this.gcd = (MixitGuiContextDelegate) delegte;
				break;
			}
		this.hint = hint;
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		super.showAsRootWidget(rootLayout);
		ViewGroup viewGroup = makeScrollView(rootLayout);

    // Next is disabled before any content is built. iNextDisable is whatever the wrapper passed,
    // so it must not be null here.
    iNextDisable.setNextDisability(true);

		Context context = viewGroup.getContext();
		ViewGroup main_setpoint_layout = inflateViewGroup(R.layout.mixit_analog_cable, viewGroup);
		RecyclerView recyclerView = (RecyclerView) main_setpoint_layout.findViewById(R.id.recyclerviewanalog);

		// List order is display order, because LinearLayoutManager stacks the items from top to
		// bottom. The "n of 4" labels are fixed strings, so adding or removing a step means
		// renumbering every label.
		ArrayList<AnalogListData> analogList = new ArrayList<AnalogListData>();
		analogList.add(new AnalogListData( mapStringKeyToString(context, "mixit_unscrew_terminal"), R.drawable.open_01, "1 of 4"));
		analogList.add(new AnalogListData(mapStringKeyToString(context, "mixit_remove_terminal"), R.drawable.open_02, "2 of 4"));
		analogList.add(new AnalogListData( mapStringKeyToString(context, "mixit_locate_terminal"), R.drawable.open_03, "3 of 4"));
		Float controlType = (Float) gcd.getUriKeyValue().get(LdmUris.LCLCD_ELECTRIC_CONFIG_2048.getUri());

		analogList.add(new AnalogListData( mapStringKeyToString(context, "mixit_connect_wires"), R.drawable.pt_1000_ntc_outdoor_temp, "4 of 4"));

		analogCableListAdapter = new AnalogCableListAdapter(context, analogList);
		recyclerView.setAdapter(analogCableListAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));

		TrackerUtils.getTrackerInstance().trackPage("connectAnalogInputCableToMixitShown");

	}

	@Override
	public GuiWidget.App getAppKind() {
		return null;
	}

	@Override
	public String getTopTitle(Context context) {
		// Calling equalsIgnoreCase on the literal accepts a null hint, which falls through to the
		// outdoor sensor title.
		if("configtemp".equalsIgnoreCase(hint)){
			return context.getString(R.string.configure_temperature_sensor);
		}else {
			return context.getString(R.string.ov_outdoor_temp_sensor);
		}
	}
}
