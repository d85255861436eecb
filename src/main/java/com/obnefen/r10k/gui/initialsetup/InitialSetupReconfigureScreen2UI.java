/*
 * Reconfigure step two lists every CIOClass.AnalogInputScreen4 value as a radio row and stores the
 * chosen signal in the reconfigure delegate's data. Rows are keyed by list position in checkViews.
 * Two fixed switch tables translate between a row position and the stored signal code, so a saved
 * signal comes back pre-selected. The next-button callback gets false when the screen is built and
 * true once a row is picked.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.CIOClass;
import com.obnefen.r10k.gui.io.IOEnumValues;
import com.obnefen.r10k.gui.io.NextDisability;

import java.util.HashMap;
import java.util.Map;

public class InitialSetupReconfigureScreen2UI extends GuiWidget implements IOEnumValues {
    private ReconfigureInitialSetupGuiContextDelegate gcd;

    /**
     * Maps each row position to its radio button. Positions run from 0 to the enum count minus
     * one, which selectOption relies on when it clears buttons by index.
     */
    private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();

    private NextDisability INextDisable;

    public InitialSetupReconfigureScreen2UI(GuiContext gc, String name, int id,NextDisability l) {
        super(gc, name, id);
        this.INextDisable=l;
        for(GuiContextDelegate d : gc.getListDelegate()){
            if(d instanceof ReconfigureInitialSetupGuiContextDelegate){
                gcd =(ReconfigureInitialSetupGuiContextDelegate) d;
                break;
            }
        }
    }

    @Override
    public void showAsRootWidget(ViewGroup root) {
        super.showAsRootWidget(root);
        Context context=root.getContext();
        ViewGroup rootLayout = super.makeScrollView(root);

        INextDisable.setNextDisability(false);
        CIOClass.AnalogInputScreen4[] analogInput4 = CIOClass.AnalogInputScreen4.values();

        for (int i = 0; i < analogInput4.length; ++i) {
            // The lower-case enum name, prefixed with "ov.", is the key for the row's label text.
            String ov = analogInput4[i].name().toLowerCase();
            inflateIOCategory(rootLayout, context, ov, i);
        }
        int slectedPosition= getSlectedItemPosition();
        // -1 means the stored signal is none of the codes 1 to 5, so no row starts checked.
        if(slectedPosition !=-1){


            selectOption(slectedPosition,checkViews.get(slectedPosition));
        }
    }
    private void inflateIOCategory(ViewGroup rootLayout, Context context, String label, final int position) {
        ViewGroup root = inflateViewGroup(R.layout.cio_widget, rootLayout);
        TextView measureTitle = (TextView) root.findViewById(R.id.measure_title);
        final RadioButton rb = (RadioButton) root.findViewById(R.id.measure_radio);
        measureTitle.setText(mapStringKeyToString(context, "ov." + label));
        this.checkViews.put(position ,rb);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                selectOption(position,rb);
            }
        });

        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                selectOption(position,rb);
            }
        });
    }

    private void selectOption(int position, RadioButton rb){


        // Unchecks every row first so that exactly one ends up checked.
        for (int i = 0; i < this.checkViews.size(); ++i)
        {
            this.checkViews.get(i).setChecked(false);
        }
        INextDisable.setNextDisability(true);
        rb.setChecked(true);

        this.checkViews.put(position, rb);
        // The parameter is reused to hold the signal code, so row 1 stores 5 and row 3 stores 2.
        position = getSlectedPositionItem(position);
        gcd.getData().setSignal(position);

    }
    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    // Maps the stored signal value to the option's list position.
    private int getSlectedItemPosition() {
        int position=-1;
        // Inverse of getSlectedPositionItem: signal 4 gives row 2, signal 1 gives row 0, and any
        // other code gives -1.
        switch (gcd.getData().getSignal()){
            case 5:
                position=1;
                break;
            case 4:
                position=2;
                break;
            case 2:
                position=3;
                break;
            case 3:
                position=4;
                break;
            case 1:
                position=0;
                break;
        }
        return position;
    }



    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        // Refreshes the action bar title with this widget's name on every focus gain.
        gc.updateActionBarTitle(getName());

    }

    // Maps an option's list position to the signal value to store.
    private int getSlectedPositionItem(int slectedItem) {
        int position=-1;
        // Positions 0 to 4 map to signals 1, 5, 4, 2 and 3; any other position yields -1.
        switch (slectedItem){
            case 0:
                position=1;
                break;
            case 1:
                position=5;
                break;
            case 2:
                position=4;
                break;
            case 3:
                position=2;
                break;
            case 4:
                position=3;
                break;
        }
        return position;
    }
}
