/*
 * Shows a screen with one button that opens a confirmation dialog. The dialog has a bold title, a
 * centred message, a green center button with bold white 16-size text, a cancel button and a close
 * cross. The center button, the cancel button and the cross all behave the same: each reports the
 * widget as finished through the GUI context and then hides the dialog. The top title comes from
 * the string key "unlock_energy".
 */
package com.obnefen.r10k.gui.mixit.license;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kDialog;

public class UnUseLicenceKey extends GuiWidget {
    ViewGroup root;
    private Button use;
    private Context mContext;
    private int mId;

    public UnUseLicenceKey(GuiContext gc, String name, int id) {
        super(gc, name, id);
        mId = id;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        mContext = rootLayout.getContext();
        initializeViews(rootLayout);
    }

    private void initializeViews(ViewGroup rootLayout) {
        // The layout is inflated into the root layout passed to showAsRootWidget, and the button
        // is looked up inside that inflated group.
        root = inflateViewGroup(R.layout.un_uselicence_key, rootLayout);
        use = root.findViewById(R.id.use);
        use.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                use_license();
            }
        }));
    }


    /**
     * A new dialog is built on every click, so pressing the button again gives a fresh dialog
     * rather than reusing an earlier one.
     */
    private void use_license() {
        R10kDialog dialog = gc.createDialog();
        dialog.setTitle(R.string.use_license);

        dialog.setTitleTypeface(Typeface.BOLD);

        dialog.setText(R.string.unluck_package);
        dialog.setCenterButtonText(R.string.unlock_key);
        // The RGB components 37, 166 and 81 give a green button background.
        dialog.setButtonBackground(Color.rgb(37, 166, 81));
        dialog.setButtonTextColor(Color.WHITE);
        dialog.setButtonTextStyle(Typeface.BOLD);
        dialog.setNoButtonText(R.string.general_cancel);
        dialog.showCrossCloseImage();
        dialog.setTextAtCenter();
        dialog.setButtonTextSize(16);


        // The center, cancel and close listeners are identical: widgetFinished is called before
        // hide, so the widget is reported finished even though the dialog is still on screen at
        // that moment.
        dialog.setCenterButtonListener(() -> {
            gc.widgetFinished();
            dialog.hide();
        });

        dialog.setNoListener(() -> {
            gc.widgetFinished();
            dialog.hide();
        });

        dialog.setCloseListener(() -> {
            gc.widgetFinished();
            dialog.hide();
        });
        dialog.show();
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public String getTopTitle(Context context) {
        return mapStringKeyToString(context, "unlock_energy");
    }

}
