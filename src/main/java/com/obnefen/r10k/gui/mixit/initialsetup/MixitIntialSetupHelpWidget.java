/*
 * Shows the initial-setup help screen: a help text plus a bold, underlined text link that logs an
 * analytics event and opens the fixed-setpoint screen through LocalFixedSetpointWrpper, with the
 * skip button hidden. While a context exists, a back press is intercepted and turned into a
 * non-cancelable quit-setup dialog. Its confirm button dismisses the dialog and then finishes the
 * widget on the home screen, while its other two controls only close the dialog.
 */
package com.obnefen.r10k.gui.mixit.initialsetup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kButton;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.LocalFixedSetpointWrpper;

public class MixitIntialSetupHelpWidget extends GuiWidget {
    private TextView textView1, textView2;
    private NextDisability nextDisability;
    private int id;
    private Context mContext;

    public MixitIntialSetupHelpWidget(GuiContext gc, String name, int id,final NextDisability nextDisability) {
        super(gc, name, id);
      this.id = id;
      this.nextDisability = nextDisability;

    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootView) {
        super.showAsRootWidget(rootView);

        mContext = rootView.getContext();

        ViewGroup viewGroup = inflateViewGroup(R.layout.mixit_initial_setup_help, rootView);
        ImageView imageView = viewGroup.findViewById(R.id.imageView);
        textView1 = viewGroup.findViewById(R.id.textView1);
        textView2 = viewGroup.findViewById(R.id.textView2);


        textView1.setText(R.string.mixit_intialsetup_help_text);
        textView2.setText(R.string.mixit_intialsetup_temprory_heating);
        // Bold and underlined so the second text reads as a link; the click listener below makes
        // it act as one.
        textView2.setTypeface(textView2.getTypeface(), Typeface.BOLD);
        textView2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackerUtils.getTrackerInstance().trackEvent("turnOnTemporaryHeatingClicked");
                // The extra true argument is passed to LocalFixedSetpointWrpper unchanged, and the
                // same name and id carry over to the next screen.
                gc.startNextWidget(new LocalFixedSetpointWrpper(gc, name, id,true));
            }
        });

        R10kButton skipButton = viewGroup.findViewById(R.id.final_next);
        // GONE rather than INVISIBLE, so the layout's skip button takes no space and cannot be
        // tapped on this screen.
        skipButton.setVisibility(View.GONE);

        TrackerUtils.getTrackerInstance().trackPage("temporaryHeatingShown");

    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the back press as handled, so the dialog replaces normal back
        // navigation. With no context the dialog cannot be built, so false leaves the press to
        // default handling.
        if (gc.getContext() != null) {
            showInitialSetupCancelDialog(gc.getContext().getString(R.string.xconnect_quit_setup_description), gc.getContext());
            return true;
        } else {
            return false;
        }
    }

    private void showInitialSetupCancelDialog(String message, Context appContext) {
        final Dialog dialog;
        dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so neither the back key nor a touch outside closes it; only the three
        // controls wired below do.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_cancel);
        final TextView tvCreatePincode = dialog.findViewById(R.id.r10k_dialog_create_pincode);
        final ImageView btnClosePopup = dialog.findViewById(R.id.r10k_dialog_dismiss);
        final TextView tv_title = dialog.findViewById(R.id.tv_dialog_title);
        final Button btnNoQuit = dialog.findViewById(R.id.motor_dialog_no);
        final Button btnYesQuit = dialog.findViewById(R.id.motor_dialog_yes);

        tv_title.setText(appContext.getResources().getString(R.string.xconnect_quit_setup));
        tvCreatePincode.setText(message);

        btnNoQuit.setText(appContext.getResources().getString(R.string.No));
        btnYesQuit.setText(appContext.getResources().getString(R.string.xconnect_quit_setup));

        // One listener serves both the No button and the close icon; each only dismisses, leaving
        // setup where it was.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };

        btnNoQuit.setOnClickListener(listener);
        btnClosePopup.setOnClickListener(listener);
        btnYesQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Dismissed before the widget is finished. The cast below requires the
                // GuiContext's context to be an R10kHomeScreen, otherwise a ClassCastException is
                // thrown.
                dialog.dismiss();
                R10kHomeScreen homeScreen = (R10kHomeScreen) gc.getContext();
                homeScreen.widgetFinished(true,true);
            }
        });

        dialog.show();
    }

}
