/*
 * Runs the pump-pairing step of initial setup. showAsRootWidget inflates the layout, caches the
 * views and calls initStart, which either shows an already-paired state or waits for the user to
 * start pairing. The Next button decides what to do by comparing its current label with the start
 * and retry strings. Starting pairing sends a search command, disables both buttons and schedules
 * a Geni class-10 read about 32 seconds later. The read's callback calls pairingCompleted, which
 * reads the pairing measurement and shows either success with a product-info load or an error with
 * a retry label.
 */
package com.obnefen.r10k.gui.mixit.initialsetup;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.class9routing.Class9RoutingHelper;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.ldm.LdmGeniTelegramResponse;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MixitIntialSetupPairingTwoWidget extends GuiWidget {

    private ImageView mIconPairedStatus = null;
    private ProgressBar mProgressLoader = null;
    private TextView txtNext, txtBack, txtStep4, txtStep3, txtStep2;

    /**
     * Map handed to Class9RoutingHelper.loadProductInfo on each successful pairing; the same
     * instance is reused across every call.
     */
    private final Map<String, String> routingInfo = new HashMap<>();
    /**
     * Kept from showAsRootWidget because pairingCompleted runs later from the read callback and
     * has no view parameter of its own.
     */
    private ViewGroup root;

    public MixitIntialSetupPairingTwoWidget(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }


    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootView) {
        super.showAsRootWidget(rootView);
        root = inflateViewGroup(R.layout.mixit_initial_setup_pair_with_pump, rootView);
        parseViews(root);
        initStart(root);

        TrackerUtils.getTrackerInstance().trackPage("pairMixitWithAPumpShown");
    }

    private void parseViews(ViewGroup viewGroup) {
        txtNext = viewGroup.findViewById(R.id.next_button_text);
        txtBack = viewGroup.findViewById(R.id.back_button_text);
        mProgressLoader = viewGroup.findViewById(R.id.progress_loader);
        mIconPairedStatus = viewGroup.findViewById(R.id.icon_tick_error);
        txtStep4 = viewGroup.findViewById(R.id.txt_paring_step4);
        txtStep2 = viewGroup.findViewById(R.id.txt_paring_step2);
        txtStep3 = viewGroup.findViewById(R.id.txt_paring_step3);

        String stepTwoDescriptionText = viewGroup.getContext().getResources().getString(R.string.mixit_intialsetup_pair_pump2);

        // The step text resource is rendered as compact-mode HTML, so its markup shows as styled
        // text rather than as tags.
        txtStep2.setText(Html.fromHtml(stepTwoDescriptionText, Html.FROM_HTML_MODE_COMPACT), TextView.BufferType.SPANNABLE);

    }

    private static final String TAG = "MixitIntialSetupPairingTwoWidget";

    /**
     * Each call starts from the not-yet-paired state: no icon, no spinner, the status line hidden
     * and the Next label set to the start-pairing string.
     */
    private void initStart(final ViewGroup rootView) {
        mIconPairedStatus.setVisibility(View.GONE);
        mProgressLoader.setVisibility(View.GONE);
        txtStep3.setVisibility(View.GONE);
        txtNext.setText(R.string.mixit_start_pairing);
        LdmMeasure measuredPumpPairingStatus = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_PUMP_PAIRING);


        // Only a scaled value of 1 counts as paired. A missing measurement or any other value,
        // e.g. 0 or 2, takes the else branch and leaves the screen waiting for Start pairing.
        if (measuredPumpPairingStatus != null&&(int)measuredPumpPairingStatus.getScaledValue()==1) {

            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("nextClicked","Status","successfullyConnected");
            Log.d(TAG, "checkMeasurePairing--" + (int) measuredPumpPairingStatus.getScaledValue());

            txtStep4.setVisibility(View.GONE);
            txtStep2.setVisibility(View.GONE);
            txtNext.setText(R.string.general_next); // "Next"
            txtStep3.setVisibility(View.VISIBLE);
            txtStep3.setTypeface(null, Typeface.BOLD);
            txtStep3.setTextSize(24);
            txtStep3.setText(gc.getContext().getString(R.string.mixit_pairing_successful).replace("!", ""));
            mIconPairedStatus.setVisibility(View.VISIBLE);
            mIconPairedStatus.setImageDrawable(ContextCompat.getDrawable(rootView.getContext(), R.drawable.status_ok));
            // The source-screen field is set on the shared helper instance before loadProductInfo
            // is called; pairingCompleted repeats the same two steps on success.
            Class9RoutingHelper.Companion.getInstance(gc).fromScreenOption = "initialPairing";
            Class9RoutingHelper.Companion.getInstance(gc).loadProductInfo(routingInfo);

        } else {
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("nextClicked","Status","unsuccessfullyConnected");
            Log.d(TAG, "measuredPumpPairingempty");
        }
        // The label acts as the state. The start or retry string means pairing has not yet
        // succeeded, so a tap starts it; any other label, such as Next after success, moves on to
        // the help screen. Changing these string resources, or the labels set elsewhere in this
        // class, changes this routing.
        txtNext.setOnClickListener(view -> {

            String currentText = txtNext.getText().toString();
            if (currentText.equals(rootView.getContext().getString(R.string.conn_lost_ir_retry))||currentText.equals(rootView.getContext().getString(R.string.mixit_start_pairing))) {
                TrackerUtils.getTrackerInstance().trackEvent("startPairingClicked");
                startPairing(rootView);
            } else {
                gc.startNextWidget(new MixitInitialSetupHelpWrapper(gc, name, id));
            }

        });
        // Back always goes to MixitInitialSetupABFlowWrapper, whatever the pairing state, but it
        // is disabled during a search.
        txtBack.setOnClickListener(view -> gc.startNextWidget(new MixitInitialSetupABFlowWrapper(gc, name, id)));

    }

    /**
     * Switches the screen to its searching state, sends the search command, disables both buttons
     * and schedules the status read. The Next label is already general_next here, but the disabled
     * button blocks taps until pairingCompleted enables it again.
     */
    private void startPairing(final ViewGroup rootView) {
        mIconPairedStatus.setVisibility(View.GONE);
        mProgressLoader.setVisibility(View.VISIBLE);
        txtStep3.setVisibility(View.VISIBLE);
        txtStep2.setVisibility(View.GONE);
        txtStep4.setVisibility(View.VISIBLE);
        txtStep3.setText(R.string.searching);
        txtStep3.setTypeface(null, Typeface.NORMAL);
        txtStep3.setTextSize(16);
        txtNext.setText(R.string.general_next);
        sendClass3ParingCommand();
        setButtonBasedOnStatus(false, false, rootView);
        setup();

    }

    /**
     * Nested delays: the outer one waits 30000 ms and the inner one another 2000 ms, so the
     * class-10 read starts about 32 s after the search command. Both run on the main looper.
     */
    private void setup() {
        Handler pairHandler = new Handler(Looper.getMainLooper());
        pairHandler.postDelayed(() -> {

            Handler handler = new Handler(Looper.getMainLooper());

            // Reads class 10 with the arguments 90 and 17; the result arrives in
            // class10PairingResponse.
            handler.postDelayed(() -> gc.readGeniClass10(90, 17, class10PairingResponse), 2000);
        }, 30000);

    }

    /**
     * Calls pairingCompleted once for each response whose header has acknowledge code 0, and
     * exactly once when none do, including an empty list, so the screen always leaves the
     * searching state. Headers are looked up by response index, so the header list must be at
     * least as long as the response list and each header must be a GeniAPDU.
     */
    private final LdmGeniTelegramResponse class10PairingResponse = (geniResponseValues, geniHeader, sdPayload) -> {
        boolean acknowledged = false;
        for (int idx = 0; idx < geniResponseValues.size(); idx++) {

            if (((GeniAPDU) geniHeader.get(idx)).getAcknowledgeCode() == 0) {
                acknowledged = true;

                //Check pairing status
                LdmMeasure pairMeasurement = gc.getCurrentMeasurements()
                        .getMeasure(LdmUris.MIXIT_PUMP_PAIRING);
                // Logged only; pairingCompleted decides success again from the current
                // measurement.
                Log.d(TAG, "pump1MeasureValues()--" + (pairMeasurement != null ? pairMeasurement.getScaledValue() : null));

                pairingCompleted();
            }

        }
        if (!acknowledged) {
            pairingCompleted();
        }
    };

    private void sendClass3ParingCommand() {
        // The static flag on R10kHomeScreen is set before the command goes out. No callback object
        // is passed with the request, so the outcome is learned from the later class-10 read.
        R10kHomeScreen.initialSetupUnit = true;
        final LdmRequestSet rs = new LdmRequestSet();
        rs.sendCommand(LdmUris.MIXIT_MP_START_SEARCH);
        gc.sendRequestSet(rs, null);
    }

    /**
     * Ends the searching state in both outcomes: both buttons are re-enabled, the spinner gives
     * way to the status icon, and the status text is enlarged and made bold. Success is judged by
     * mixitParingStatus, not by the read's acknowledge code.
     */
    private void pairingCompleted() {
        setButtonBasedOnStatus(true, true, root);
        mProgressLoader.setVisibility(View.GONE);
        mIconPairedStatus.setVisibility(View.VISIBLE);
        txtStep2.setVisibility(View.GONE);
        txtStep4.setVisibility(View.GONE);
        txtStep3.setTextSize(24);
        txtStep3.setTypeface(null, Typeface.BOLD);
        if (mixitParingStatus() == 1) {

            txtStep3.setText(gc.getContext().getString(R.string.mixit_pairing_successful).replace("!", ""));
            mIconPairedStatus.setImageDrawable(ContextCompat.getDrawable(root.getContext(), R.drawable.status_ok));
            Class9RoutingHelper.Companion.getInstance(gc).fromScreenOption = "initialPairing";
            Class9RoutingHelper.Companion.getInstance(gc).loadProductInfo(routingInfo);

        } else {
            // The retry label is what makes the next tap on Next restart pairing instead of moving
            // on, through the label check in initStart's click listener.
            txtNext.setText(R.string.conn_lost_ir_retry);
            txtStep3.setText(R.string.support_connection_problem_title);
            mIconPairedStatus.setImageDrawable(ContextCompat.getDrawable(root.getContext(), R.drawable.error));

        }
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup geniValues) {
        super.addUrisForRootWidget(geniValues);

        // Registers the pairing URI so its value is fetched while this is the root widget;
        // initStart and mixitParingStatus read it from the current measurements.
        List<LdmUri> uris = new ArrayList<>();
        uris.add(LdmUris.MIXIT_PUMP_PAIRING);
        addUriList(geniValues, uris);
        uris.clear();
    }

    @Override
    public void addUrisRequiredForDisplay(LdmValueGroup values) {
        super.addUrisRequiredForDisplay(values);

        // Requests the same single pairing URI for display as for root updates.
        List<LdmUri> uris = new ArrayList<>();
        uris.add(LdmUris.MIXIT_PUMP_PAIRING);
        addUriList(values, uris);
        uris.clear();
    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind rk) {
        mixitParingStatus();

    }

    /**
     * Returns the pairing measurement truncated to int, e.g. 1.0 gives 1. A missing measurement
     * yields 0, which pairingCompleted treats as not paired.
     */
    private int mixitParingStatus() {
        LdmMeasure measuredPumpPairingStatus =
                gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_PUMP_PAIRING);
        return measuredPumpPairingStatus != null ? (int) measuredPumpPairingStatus.getScaledValue() : 0;
    }

    private void setButtonBasedOnStatus(boolean enable, boolean enableBack, final View view) {
        // Posted to the view's message queue, so the changes run on the UI thread after anything
        // already queued, even when called from the read callback. enable drives the Next side and
        // enableBack the Back side, each with its text color and arrow tint.
        view.post(() -> {
            ImageView imgRightSide = view.findViewById(R.id.img_right_area);
            ImageView imgLeftSide = view.findViewById(R.id.img_left_area);
            // The null checks let this run before parseViews has filled the text fields, or with a
            // layout that lacks the arrow images.
            if (txtNext != null && txtBack != null) {
                txtNext.setEnabled(enable);
                txtBack.setEnabled(enableBack);

                txtNext.setTextColor(enable ? ContextCompat.getColor(view.getContext(), R.color.black_grey) : ContextCompat.getColor(view.getContext(), R.color.overview_disabled_font));
                txtBack.setTextColor(enableBack ? ContextCompat.getColor(view.getContext(), R.color.black_grey) : ContextCompat.getColor(view.getContext(), R.color.overview_disabled_font));
            }

            if (imgLeftSide != null && imgRightSide != null) {
                imgRightSide.setEnabled(enable);
                imgLeftSide.setEnabled(enableBack);

                enableOrDisableBtnImage(imgRightSide, enable, view.getContext());
                enableOrDisableBtnImage(imgLeftSide, enableBack, view.getContext());

            }
        });

    }

    /**
     * SRC_ATOP tints only the image's opaque pixels, keeping its shape while switching the color
     * between black_grey and overview_disabled_font.
     */
    private static void enableOrDisableBtnImage(ImageView imageView, boolean enable, Context context) {
        if (enable) {
            imageView.setColorFilter(ContextCompat.getColor(context, R.color.black_grey),
                    PorterDuff.Mode.SRC_ATOP);
        } else {
            imageView.setColorFilter(ContextCompat.getColor(context, R.color.overview_disabled_font),
                    PorterDuff.Mode.SRC_ATOP);
        }
    }

}
