/*
 * Shows the start screen of the initial setup, records analytics, and starts the setup flow when
 * the start button is tapped. When shown, it first checks whether the application was stopped from
 * an external source and, if so, shows that stop dialog. Otherwise it shows the manual-control
 * dialog when manual control is active. The start button checks manual control again at tap time:
 * it shows the dialog if manual control is active, or else starts the A/B flow wrapper.
 */
package com.obnefen.r10k.gui.mixit.initialsetup;

import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;

public class MixitIntialSetupWelcomeWidget extends GuiWidget {


    private NextDisability nextDisability;
    /**
     * The id is kept so it can be passed to the stop dialogs and the next wrapper.
     */
    private int id;
    private boolean isShortCircuit = false;

    public MixitIntialSetupWelcomeWidget(GuiContext gc, String name, int id, NextDisability nextDisability) {
        super(gc, name, id);
        this.id = id;
        this.nextDisability = nextDisability;
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }


    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);

        ViewGroup inflated = inflateViewGroup(R.layout.mixit_initial_setup_connect, rootLayout);
        TextView textView = inflated.findViewById(R.id.textView);
        textView.setText(R.string.mixit_intialsetup_start);
        RelativeLayout startBtn = inflated.findViewById(R.id.final_ok);
        TrackerUtils.getTrackerInstance().trackPage("initialSetupShown");

        // Manual control is checked again here, so a change made after the screen was shown still
        // blocks the start.
        startBtn.setOnClickListener((args) -> {
            TrackerUtils.getTrackerInstance().trackEvent("startSetupClicked");
            if (Utils.manualCtrlActivation(gc)) {
                // show dialog for short circuit
                Utils.showShortCircuitStopDialog(gc, "ManualControl", id);
            } else {
                gc.startNextWidget(new MixitInitialSetupABFlowWrapper(gc, name, id));
            }
        });

        // The external stop takes precedence, so each display shows at most one of the two
        // dialogs.
        if (shortCircuitStatus()) {
            TrackerUtils.getTrackerInstance().trackPage("shortCircuitStopAlertShown");
            isShortCircuit = true;
            Utils.showShortCircuitStopDialog(gc, "InitialSetup", id);
        }else{
            // isShortCircuit is cleared for this display, so a display without an external stop
            // still shows the manual-control dialog.
            isShortCircuit = false;
            if (!isShortCircuit && (Utils.manualCtrlActivation(gc))) {
                // show dialog for short circuit
                Utils.showShortCircuitStopDialog(gc, "ManualControl", id);
            }

        }
    }
    /**
     * The stop counts as active only when the measure exists and its scaled value truncates to 1.
     * For example, 1.7 gives true, while 0.9 or a missing measure gives false.
     */
    private boolean shortCircuitStatus() {
        LdmMeasure shortCircuit = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_APPLICATION_STOPPED_FROM_EXTERNAL_SOURCE);
        return shortCircuit != null && (int) shortCircuit.getScaledValue() == 1;
    }
}
