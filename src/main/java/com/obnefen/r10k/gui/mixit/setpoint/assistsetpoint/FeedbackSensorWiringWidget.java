/*
 * Shows an assist page that walks through four illustrated wiring steps in a vertical
 * RecyclerView, each pairing a localized instruction, a picture and a step label.
 * FeedbackSensorWiringWrapper builds it and hands over the NextDisability it holds;
 * showAsRootWidget sets that flag to true as soon as the page is shown, and the top title depends
 * on the name given at construction.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.adapter.AnalogCableListAdapter;
import com.obnefen.r10k.gui.mixit.util.AnalogListData;

import java.util.ArrayList;

public class FeedbackSensorWiringWidget extends GuiWidget {

	private int id;
    private NextDisability nextDisability;
    AnalogCableListAdapter analogCableListAdapter;
	/**
	 * nextDisability is stored as given, and showAsRootWidget calls into it, so it must not be
	 * null by the time the page is shown.
	 */
	public FeedbackSensorWiringWidget (GuiContext gc,String name,int id,NextDisability nextDisability) {
        super(gc,name,id);
        this.nextDisability = nextDisability;
        this.id = id;
	}


	@Override
	public GuiWidget.App getAppKind(){
        return null;
    }

	@Override
	public void showAsRootWidget(ViewGroup root) {
		super.showAsRootWidget(root);

		ViewGroup content = super.makeScrollView(root);
        nextDisability.setNextDisability(true);
		
		Context ctx = content.getContext();
        // The recycler is looked up inside the inflated layout, so the layout must contain
        // recyclerviewanalog or setAdapter has nothing to act on.
        ViewGroup viewGroup = (ViewGroup) inflateViewGroup(R.layout.mixit_analog_cable, content);
		RecyclerView recyclerView = (RecyclerView) viewGroup.findViewById(R.id.recyclerviewanalog);
		analogCableListAdapter = new AnalogCableListAdapter(ctx);
		recyclerView.setAdapter(analogCableListAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
		ArrayList<AnalogListData> arrayList = new ArrayList<AnalogListData>();
		// Step labels are fixed text, so adding or removing a step means changing every "n of 4"
		// label by hand.
		arrayList.add(new AnalogListData(mapStringKeyToString(ctx, "mixit_unscrew_terminal"), R.drawable.open_01,"1 of 4"));
		arrayList.add(new AnalogListData(mapStringKeyToString(ctx, "mixit_remove_terminal"), R.drawable.open_02,"2 of 4"));
		arrayList.add(new AnalogListData(mapStringKeyToString(ctx, "mixit_locate_terminal"), R.drawable.open_03,"3 of 4"));
		arrayList.add(new AnalogListData(mapStringKeyToString(ctx, "mixit_connect_wires"), R.drawable.pt_1000_ntc_10_k,"4 of 4"));
		analogCableListAdapter.setListDetails(arrayList);

	}



    @Override
    public String getTopTitle(Context ctx) {
        // Only the exact name Feedbacksensor gets the feedback sensor title; any other name,
        // including a different case, gets the analog-input setpoint title.
        if(name.equals("Feedbacksensor"))
            return ctx.getString(R.string.wn_Feedbacksensor);
        else
            return ctx.getString(R.string.ov_setpoint_from_analog_input);
    }

}
