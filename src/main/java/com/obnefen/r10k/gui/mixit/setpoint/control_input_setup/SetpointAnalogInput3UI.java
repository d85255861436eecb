/*
 * Shows the last analog-input step: a RecyclerView list of four wiring instructions, each with
 * localized text, an image and a position label. Nothing is chosen here, so Next is turned on as
 * soon as the screen is shown. The title switches to the feedback-sensor title when the widget's
 * name is "Feedbacksensor".
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.adapter.AnalogCableListAdapter;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.util.AnalogListData;

import java.util.ArrayList;

public class SetpointAnalogInput3UI extends GuiWidget {


    private AnalogCableListAdapter analogCableListAdapter;
    private NextDisability INextDisable;
    /**
     * Copy of the id passed to the constructor, kept in this class's own field.
     */
    private int id;
    private MixitGuiContextDelegate gcd;

    public SetpointAnalogInput3UI(GuiContext gc, String name, int id, NextDisability INextDisability) {

        super(gc, name, id);
        INextDisable = INextDisability;
        this.id = id;

        for (GuiContextDelegate delegate : gc.getListDelegate()) {
            if (delegate instanceof MixitGuiContextDelegate) {
                gcd = (MixitGuiContextDelegate) delegate;
                break;
            }
        }

    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);

        ViewGroup scrollView = super.makeScrollView(rootLayout);
        // Turned on before the list is built, because this step needs no input.
        INextDisable.setNextDisability(true);
        Context context = scrollView.getContext();
        ViewGroup main = inflateViewGroup(R.layout.mixit_analog_cable, scrollView);
        RecyclerView recyclerviewanalog = main.findViewById(R.id.recyclerviewanalog);

        // set the adapter object to the Recyclerview
        analogCableListAdapter = new AnalogCableListAdapter(context);
        recyclerviewanalog.setAdapter(analogCableListAdapter);
        // Without a layout manager the RecyclerView lays out no rows.
        recyclerviewanalog.setLayoutManager(new LinearLayoutManager(context));
        ArrayList<AnalogListData> analogListData = new ArrayList<>();

        // The "n of 4" labels are fixed strings, so adding or removing an instruction means
        // relabeling every entry.
        analogListData.add(new AnalogListData(mapStringKeyToString(context, "mixit_unscrew_terminal"), R.drawable.open_01, "1 of 4"));
        analogListData.add(new AnalogListData(mapStringKeyToString(context, "mixit_remove_terminal"), R.drawable.open_02, "2 of 4"));
        analogListData.add(new AnalogListData(mapStringKeyToString(context, "mixit_locate_terminal"), R.drawable.open_03, "3 of 4"));
        analogListData.add(new AnalogListData(mapStringKeyToString(context, "mixit_connect_wires"), R.drawable.pt_1000_ntc_outdoor_temp, "4 of 4"));

        // The list is handed to the adapter only after all four entries have been added.
        analogCableListAdapter.setListDetails(analogListData);

    }


    @Override
    public String getTopTitle(Context context) {
        if (name.equals("Feedbacksensor")) {
            return context.getString(R.string.wn_Feedbacksensor);
        } else {
            return context.getString(R.string.ov_setpoint_from_analog_input);
        }
    }


    @Override
    public App getAppKind() {
        return null;
    }


}
