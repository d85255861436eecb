/*
 * This shows an editable name screen. On entry it reads the current product name, preferring
 * PRODUCT_NAME2 and falling back to PRODUCT_NAME, and fills an EditText with it. While the trimmed
 * text is empty, the save button stays disabled under a dark overlay. Saving writes the trimmed
 * text to PRODUCT_NAME2. Once the request is delivered, the GUI is re-enabled and the widget
 * finishes one second later. addUrisForRootWidget requests both name URIs, so the measures read on
 * entry are available.
 */
package com.obnefen.r10k.gui.mixit;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kButton;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;

public class MIXITSetupName extends GuiWidget {

    private EditText edtPumpName;
    private FrameLayout frameLayout;
    /**
     * This is stored in showAsRootWidget and used by the text watcher to resolve the overlay
     * colours, so it must be set before the first edit.
     */
    private Context context;

    public MIXITSetupName(GuiContext gc, String appId, int nameResId) {
        super(gc, appId, nameResId);
    }


    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);

        Activity act = (Activity)rootLayout.getContext();
        context = rootLayout.getContext();
        // SOFT_INPUT_ADJUST_RESIZE makes the window shrink when the keyboard opens, so the edit
        // field and save button stay visible.
        act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Prefer PRODUCT_NAME2, fall back to PRODUCT_NAME when it is empty
        LdmUri uri = LdmUris.PRODUCT_NAME2;
        String productname = gc.getCurrentMeasurements().getMeasure(uri).getDisplayMeasurement().displayValue();
        if (productname.length() == 0) {
            uri = LdmUris.PRODUCT_NAME;
            productname = gc.getCurrentMeasurements().getMeasure(uri).getDisplayMeasurement().displayValue();
        }
        inflateName(rootLayout, productname, uri);
    }

    private void inflateName(ViewGroup rootLayout, String productname, final LdmUri uri) {
        ViewGroup layout = inflateViewGroup(R.layout.r10k_text_mixit_name, rootLayout);
        frameLayout = (FrameLayout) layout.findViewById(R.id.frameLayout);
        edtPumpName = (EditText) layout.findViewById(R.id.name_system_edit_text);
        // The text is set before the watcher is attached, so the initial name does not trigger
        // onTextChanged. The save button keeps the enabled state from the layout until the first
        // edit.
        edtPumpName.setText(productname);
        final R10kButton save = (R10kButton) layout.findViewById(R.id.save);
        edtPumpName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name = s.toString();
                // Trimming means a name of only spaces, such as "   ", counts as empty and
                // disables saving.
                name = name.trim();
                if (name.length() == 0) {
                    save.setEnabled(false);
                    //Low alpha
                    frameLayout.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.blackOverlayAlpha50)));
                } else {
                    save.setEnabled(true);
                    // The transparent foreground removes the dim overlay once the name has at
                    // least one non-space character.
                    frameLayout.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.go_merge_transparent)));

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LdmRequestSet reqSet = new LdmRequestSet();
                // The value sent is trimmed the same way, so leading and trailing spaces are never
                // stored.
                reqSet.setAsciiString(LdmUris.PRODUCT_NAME2, edtPumpName.getText().toString().trim());
                com.obnefen.r10k.gui.GuiContext.RequestSetStatusAdapter requestSetDeliveredListener = new GuiContext.RequestSetStatusAdapter() {
                    @Override
                    public void delivered() {
                        // Re-enabling the GUI and finishing the widget are posted to the main
                        // looper with a 1000 ms delay. They run on the UI thread one second after
                        // delivery.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            gc.setDisableEntireGui(false);
                            gc.widgetFinished();
                        }, 1000);
                    }
                };
                gc.sendRequestSet(reqSet, requestSetDeliveredListener);
            }
        });
    }


    public App getAppKind() {
        return GuiWidget.App.REMOTE;
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup ldmValueGroup) {
        super.addUrisForRootWidget(ldmValueGroup);
        ldmValueGroup.addChild(LdmUris.PRODUCT_NAME);
        ldmValueGroup.addChild(LdmUris.PRODUCT_NAME2);
    }
}
