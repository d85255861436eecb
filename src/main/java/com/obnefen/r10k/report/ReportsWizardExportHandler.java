/*
 * Wires the report wizard's generate button to a pop-up of export choices held in a ViewFlipper.
 * Pressing generate first checks external storage, and shows a warning dialog instead when storage
 * is unavailable. Opening the pop-up attaches the caller's listeners and flips to child 2. Cancel
 * or hidePane flips back to child 0, and isPaneVisible reads the displayed child to tell which
 * state is active.
 */
package com.obnefen.r10k.report;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.soldarel.go.R;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.gui.AnimationListenerAdaptor;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.R10KPreferences;

public class ReportsWizardExportHandler extends ReportsWizardHandler {

    final FileManager fm;
    final ViewFlipper vf;

    public ReportsWizardExportHandler(final GuiContext gc, final View root,
                                      final View.OnClickListener exportClickListener,
                                      final View.OnClickListener emailClickListener,
                                      final View.OnClickListener grfemailClickListener) {
        super(gc);
        fm = gc.getFileManager();
        final Button b = (Button) root.findViewById(R.id.reportswizard_button_generate_report);

        // Returning true consumes every touch on the dimmed backdrop and on the blue pane, so taps
        // there never reach the views beneath the pop-up.
        root.findViewById(R.id.reportswizard_confirm_export_dark_glass_pane).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        root.findViewById(R.id.reportswizard_confirm_export_blue_pane).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        // showing options to select the choice user wants
        vf = (ViewFlipper) root.findViewById(R.id.reportswizard_picture_source_viewflipper);
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!FileManager.isExternalStorageAvailable()) {
                    FileManager.storageNotAvailableDialog(gc, () -> {
                    })
                            .show();
                } else {
                    showExportSelector(exportClickListener, emailClickListener, grfemailClickListener);
                }


            }
        });
    }

    // shows the export options popup ("Save as pdf", "Send email" and, for higher user levels, the extra email option)
    private void showExportSelector(View.OnClickListener exportClickListener, View.OnClickListener emailClickListener,
                                    View.OnClickListener grfemailClickListener) {

        // Listeners are set again each time the pop-up opens, replacing any left from an earlier
        // opening.
        final Button save = (Button) vf.findViewById(R.id.reportswizard_confirm_export_save);
        final Button cancel = (Button) vf.findViewById(R.id.reportswizard_confirm_export_cancel);
        final Button email = (Button) vf.findViewById(R.id.reportswizard_confirm_export_email);
        final Button grfemail = (Button) vf.findViewById(R.id.reportswizard_confirm_export_grfemail);

        save.setOnClickListener(exportClickListener);
        email.setOnClickListener(emailClickListener);

        // Users at level 1000 or above get the third email option. Below that level the button is
        // set to GONE, which removes it from the layout rather than only hiding it.
        if (R10KPreferences.getCurrentUserLevel() >= 1000) {
            grfemail.setVisibility(View.VISIBLE);
            grfemail.setOnClickListener(grfemailClickListener);
        } else {
            grfemail.setVisibility(View.GONE);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideExportSelector();
            }
        });
        // The animations are set before setDisplayedChild, because the flip runs whichever in and
        // out animations are current at that moment.
        vf.setInAnimation(vf.getContext(), R.anim.viewflipper_in_frombottom_anim);
        vf.setOutAnimation(vf.getContext(), R.anim.viewflipper_out_frombottom_anim);
        vf.setVisibility(View.VISIBLE);
        vf.setDisplayedChild(2);
    }

    // hides the pop up elements
    private void hideExportSelector() {
        vf.setInAnimation(vf.getContext(), R.anim.viewflipper_in_tobottom_anim);
        vf.setOutAnimation(vf.getContext(), R.anim.viewflipper_out_tobottom_anim);
        // The listener is attached to the out animation before the flip to child 0 starts that
        // animation.
        vf.getOutAnimation().setAnimationListener(new AnimationListenerAdaptor.InvisibleOnAnimationEnd(vf));
        vf.setDisplayedChild(0);
    }

    public void hidePane() {
        hideExportSelector();
    }

    /**
     * Any child other than 0 counts as visible, which matches the 2 set on opening and the 0 set
     * on hiding.
     */
    public boolean isPaneVisible() {
        return vf.getDisplayedChild() != 0;
    }
}
