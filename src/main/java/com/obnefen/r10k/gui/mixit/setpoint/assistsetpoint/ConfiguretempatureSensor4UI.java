/*
 * Shows fixed wiring instructions for the analog input cable as a four-item list in a
 * RecyclerView. The page needs no input, so it reports true to NextDisability as soon as it is
 * displayed. Each item pairs a localized text, looked up by key, with an image and a position
 * label.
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

public class ConfiguretempatureSensor4UI extends GuiWidget   {
    private AnalogCableListAdapter analogCableListAdapter;
    private NextDisability nextDisability;

    public ConfiguretempatureSensor4UI(GuiContext gc, String title, int registerId, NextDisability nextDisability) {
        super(gc, title, registerId);
        this.nextDisability = nextDisability;
    }

    @Override
    public void showAsRootWidget(ViewGroup parent) {
        super.showAsRootWidget(parent);
        ViewGroup view = super.makeScrollView(parent);
        nextDisability.setNextDisability(true);
        Context context = view.getContext();
        ViewGroup stepGroup = inflateViewGroup(R.layout.mixit_analog_cable, view);
        RecyclerView recyclerView = stepGroup.findViewById(R.id.recyclerviewanalog);
        // Items appear in insertion order and their position labels are written by hand, so adding
        // or removing an item means updating every label and the count of four.
        ArrayList<AnalogListData> analogListData = new ArrayList<>();
        analogListData.add(new AnalogListData(
                mapStringKeyToString(context, "mixit_unscrew_terminal"),
                R.drawable.open_01,
                "1 of 4"));
        analogListData.add(new AnalogListData(
                mapStringKeyToString(context, "mixit_remove_terminal"),
                R.drawable.open_02,
                "2 of 4"));
        analogListData.add(new AnalogListData(
                mapStringKeyToString(context, "mixit_locate_terminal"),
                R.drawable.open_03,
                "3 of 4"));

        analogListData.add(new AnalogListData(
                mapStringKeyToString(context, "mixit_connect_wires"),
                R.drawable.pt_1000_ntc_outdoor_temp,
                "4 of 4"));


        // A new adapter and list are built each time the page is shown; the LinearLayoutManager
        // lays the items out as a vertical single column.
        analogCableListAdapter = new AnalogCableListAdapter(context, analogListData);
        recyclerView.setAdapter(analogCableListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

    }


    /**
     * Supplies the page's top heading from a fixed string resource.
     */
    @Override
    public String getTopTitle(Context context) {
        return context.getString(R.string.ov_setpoint_from_analog_input);

    }


    @Override
    public App getAppKind() {
        return null;
    }

}
