/*
 * Asks the user for a file name and, when Save is pressed, opens GscReceiveProgressWidget with
 * that name as the profile name. It also uses a parent id one above its own, and that widget reads
 * the device configuration. The Save button follows the text field, visible only while the field
 * holds at least one character. The action bar gets the download icon from
 * GscConfigurationUpdateTask, and the help overlay describes both controls.
 */
package com.obnefen.r10k.gui.gsc;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.soldarel.go.R;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gsc.GscConfigurationUpdateTask;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.HelpOverlayContents;

/**
 * Implemented to accept name from user to save current settings as GSC.MyFile.
 *
 */
public class GscSaveFileWidget extends GuiWidget {

    private EditText saveMyFileInput = null;
    private Button   save = null;

    public GscSaveFileWidget(GuiContext gc, String widgetId, int parentId) {
        super(gc, widgetId, parentId);

    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        // The layout is inflated before super is called, and the inflated group is what is passed
        // to super.
        ViewGroup layout = inflateViewGroup(R.layout.gsc_save_file, rootLayout);
        super.showAsRootWidget(layout);


        saveMyFileInput = (EditText) layout.findViewById(R.id.gsc_save_myfile_name_edittext);
        save = (Button) layout.findViewById(R.id.gsc_save_myfile);
        // Hidden while the field is empty, so only a non-empty name can be submitted.
        save.setVisibility(View.INVISIBLE);

        saveMyFileInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Runs on every edit. Deleting the last character hides the button again, while a
                // name made only of spaces still counts as non-empty.
                save.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        save.setOnClickListener((View view) -> {
            // The name is passed exactly as typed, without trimming, and the new widget's parent
            // id is getId() + 1.
            GscReceiveProgressWidget fragmentWidget = new GscReceiveProgressWidget(gc,
                    "Savefile",getId()+1,saveMyFileInput.getText().toString());
            gc.enterGuiWidget(fragmentWidget);
        });
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public R10kActionBar getActionBar (R10kActionBar defb)
    {
        // Starts from the base bar and adds the download icon.
        R10kActionBar bar = super.getActionBar(defb);
        GscConfigurationUpdateTask.UpdateDownloadIconInActionBar(bar,gc);
        return bar;
    }

    @Override
    public HelpOverlayContents getShowAsRootHelpMap(Context ctx)
    {
        // The entries refer to views found in showAsRootWidget, so this depends on that having run
        // first.
        HelpOverlayContents map = new HelpOverlayContents();
        map.put(saveMyFileInput,R.string.helptitle_gsc_myfile_name,R.string.help_gsc_myfile_name);
        map.put(save,R.string.helptitle_gsc_save_myfilename_button,R.string.help_gsc_save_myfilename_button);
        return map;
    }

    @Override
    public boolean skipWidgetOnReturn() {
        return true;
    }
}
