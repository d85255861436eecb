/*
 * Remote-app screen that inflates the firmware layout straight into the given row and looks up its
 * update and progress buttons. It shows no action-bar entries and always registers under the fixed
 * title "Firmware", whatever name is passed in.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soldarel.go.R;
import com.obnefen.r10k.R10kActionBar;

public class FirmwareWidget  extends GuiWidget {

    protected Button firmwareProgressUpdate;
    protected Button firmwareUpdate;
    protected GuiContext guiContext;
    int id;
    Context context;
    @Override
    public App getAppKind() {
        return App.REMOTE;
    }
    /**
     * Clears the default actions, so this screen shows none.
     */
    @Override
    public R10kActionBar getActionBar(R10kActionBar defaultActions) {
        defaultActions.clear();
        return defaultActions;
    }

    /**
     * name is ignored, and id is kept both by GuiWidget and in the local field.
     */
    public FirmwareWidget( GuiContext gc, String name, int id) {
        super(gc, "Firmware", id);
        guiContext = gc;
        this.id = id;
    }

    @Override
    public void showAsRootWidget(final ViewGroup rowLayout) {
        super.showAsRootWidget(rowLayout);
        context = rowLayout.getContext();
        // With a non-null root, inflate attaches the layout to rowLayout, which is why the buttons
        // are then found on rowLayout itself.
        LayoutInflater.from(context).inflate(R.layout.firmware_layout, rowLayout);
        firmwareUpdate = (Button) rowLayout.findViewById(R.id.firmware_update);
        firmwareProgressUpdate = (Button) rowLayout.findViewById(R.id.firmware_progress);
        firmwareProgressUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        firmwareUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }
}
