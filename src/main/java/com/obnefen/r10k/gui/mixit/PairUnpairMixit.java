/*
 * Drives a screen that either pairs a MIXIT with a pump or unpairs it, chosen once from nextID.
 * The main button opens a confirmation dialog, and the dialog's center button starts the chosen
 * process. Unpairing writes raw bits to the unpair URI. Once that write is delivered, it re-reads
 * class 10 data and after 1 s re-enables the GUI and finishes the widget. Pairing shows a
 * searching state and, outside demo mode, sends a start-search command, then reads class 10 data
 * about 32 s later. An acknowledged reply, or demo mode, completes pairing; success leaves the
 * screen, failure relabels the button to retry.
 */
package com.obnefen.r10k.gui.mixit;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kButton;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmGeniTelegramResponse;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;

import java.util.ArrayList;
import java.util.List;

public class PairUnpairMixit extends GuiWidget {

    /**
     * The view fields are bound in initViews and must be set before setViews or any pairing step
     * touches them.
     */
    private ImageView imgPairedStatus;

    private TextView tvPairAndUnpairMsg;
    private TextView tvSuccessConnection;
    private ProgressBar progressBar;
    private R10kButton r10PairUnpairBtn;

    /**
     * True when nextID equals "pair_mixit" and selects pairing texts and actions; false selects
     * unpairing. nextID must not be null.
     */
    private final boolean isPairedMixit;

    public PairUnpairMixit(GuiContext guiContext, String id, int layoutID,String nextID){
        super(guiContext,id,layoutID);
        isPairedMixit = nextID.equals("pair_mixit");
    }

    @Override
    public void showAsRootWidget(ViewGroup containerLayout){
        super.showAsRootWidget(containerLayout);

        // initViews runs before setViews and the click listener because both rely on the fields it
        // binds.
        View view = inflateViewGroup(R.layout.unpair_and_pair_mixit,containerLayout);
        initViews((ViewGroup) view);
        setViews();
        r10PairUnpairBtn.setOnClickListener(v-> {
            TrackerUtils.getTrackerInstance().trackEvent("okClicked");
            clickActionR10PairUnpairBtn();
        });

        TrackerUtils.getTrackerInstance().trackPage("unpairMIXITShown");
    }

    private void clickActionR10PairUnpairBtn() {
        // The retry label is set only by onPairedConnFailedSettings, so after a failed pairing a
        // click restarts pairing directly without the dialog.
        String ocBtnText = r10PairUnpairBtn.getText().toString();
        r10PairUnpairBtn.setPressed(false);

        if(ocBtnText.equalsIgnoreCase(gc.getContext().getResources()
                .getString(R.string.conn_lost_ir_retry))){
            startPairing();
        }else{
            showDialog();
        }
    }

    private void initViews(ViewGroup rootViewGroup) {
        r10PairUnpairBtn = rootViewGroup.findViewById(R.id.r10btn_pair_unpair_mixit);
        progressBar = (ProgressBar) rootViewGroup.findViewById(R.id.progress_loader);
        imgPairedStatus = (ImageView) rootViewGroup.findViewById(R.id.icon_tick_error);
        tvPairAndUnpairMsg = (TextView) rootViewGroup.findViewById(R.id.tv_pair_and_unpair_mixit_msg);
        tvSuccessConnection = (TextView) rootViewGroup.findViewById(R.id.tv_success_connection);
    }

    private void setViews() {
        if(isPairedMixit){
            tvPairAndUnpairMsg.setText(R.string.msg_pair_mixit);
            r10PairUnpairBtn.setText(R.string.pair_button);
        }else{
            tvPairAndUnpairMsg.setText(R.string.msg_unpair_mixit);
            r10PairUnpairBtn.setText(R.string.unpair_button);
        }

    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup group) {
        super.addUrisForRootWidget(group);
        // Besides MIXIT_MAIN, the pairing URI is added through addUriList from a one-element list.
        group.addChild(LdmUris.MIXIT_MAIN);
        List<LdmUri> piUris = new ArrayList<>();
        piUris.add(LdmUris.MIXIT_PUMP_PAIRING);
        addUriList(group, piUris);
        piUris.clear();
    }

    @Override
    public GuiWidget.App getAppKind() {
        return GuiWidget.App.REMOTE;
    }


    /*
     * Show the pair/unpair confirmation dialog
     */
    protected void showDialog() {

        // Mode-specific title, text and button color are applied first, then the shared styling
        // from setDialogCommonViews.
        final R10kDialog dialog = gc.createDialog();
        if (isPairedMixit) {
            setDialogViewsForPairedMixit(dialog);
        }else{
            setDialogViewsForUnpairedMixit(dialog);
        }
        setDialogCommonViews(dialog);

        /* Center button listener */
        dialog.setCenterButtonListener(() -> {
            // The dialog is hidden after the chosen process has been started.
            if (isPairedMixit) {
                startPairing();
            } else {
                startUnpairing();
            }
            dialog.hide();
        });

        /* Close listener */
        dialog.setCloseListener(() -> {
            TrackerUtils.getTrackerInstance().trackEvent("unpairClicked");
            // Closing makes the main button clickable again so the dialog can be reopened.
            r10PairUnpairBtn.setClickable(true);
            dialog.hide();
        });

        dialog.show();
    }

    private void setDialogCommonViews(R10kDialog dialog) {
        dialog.showCrossCloseImage();
        dialog.setTextAtCenter();
        dialog.setButtonTextColor(Color.WHITE);
        dialog.setButtonTextSize(16);
        dialog.setTextSize(14);
    }

    /**
     * Pair confirmation uses a green center button.
     */
    private void setDialogViewsForPairedMixit(R10kDialog dialog) {
            /* Set texts */
        dialog.setTitle(R.string.wn_Pair_MIXIT);
        dialog.setText(R.string.pair_mixit_msg_alert);
        dialog.setCenterButtonText(R.string.pair_button);
        /* Set button background */
        dialog.setButtonBackground(Color.rgb(0, 166, 81));
    }


    /**
     * Unpair confirmation tracks its own page event and uses a red center button.
     */
    private void setDialogViewsForUnpairedMixit(R10kDialog dialog) {
        TrackerUtils.getTrackerInstance().trackPage("unpairMIXITAlertShown");
        dialog.setTitle(R.string.wn_Unpair_MIXIT);
        dialog.setText(R.string.unpair_mixit_msg_alert);
        dialog.setCenterButtonText(R.string.unpair_button);
        dialog.setButtonBackground(Color.rgb(221, 2, 40));
    }

    /**
     * start unpairing
     */
    private void startUnpairing() {
        LdmUri unpairPump = LdmUris.MIXIT_UNPAIR_PUMP;
        //create requestSet
        LdmRequestSet ldmRequestSet = new LdmRequestSet();
        // Writes raw bits 0 to the unpair URI with no piggy-back poll attached.
        ldmRequestSet.setRawBits(unpairPump,0);
        ldmRequestSet.setNoPiggyBackPoll(true);

        /* Once delivered, re-read pairing data and go back to the previous page */
        GuiContext.RequestSetStatusAdapter rqAdapter = new GuiContext.RequestSetStatusAdapter() {

            @Override
            public void delivered(){
                // Re-reads class 10 data with arguments 89 and 1600 and no response handler, then
                // leaves the page 1000 ms later on the main looper.
                gc.readGeniClass10(89, 1600, null);
                new Handler(Looper.getMainLooper()).postDelayed(() -> navigatingToPreviousPage(), 1000);
            }
        };
        // Only delivered is overridden, so other delivery outcomes fall back to the adapter's own
        // handling.
        gc.sendRequestSet(ldmRequestSet, rqAdapter);
    }

    private void navigatingToPreviousPage() {
        // The GUI is re-enabled before the widget finishes.
        gc.setDisableEntireGui(false);
        gc.widgetFinished();
    }

    /**
     * init the pairing process and follow the steps
     */
    private void startPairing() {
        // Views switch to the searching state first; demo mode skips every pump command and
        // completes at once.
        settingViewsOnPairing();
        if (gc.isInDemoMode()) {
            pairingCompleted();
        } else {
            sendClass3ParingCommand();
            setup();
        }
    }

    /**
     * Setting into initial pairing state
     */
    private void settingViewsOnPairing(){
        imgPairedStatus.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        tvSuccessConnection.setVisibility(View.VISIBLE);
        tvSuccessConnection.setText(R.string.searching);
        tvSuccessConnection.setTypeface(null, Typeface.NORMAL);
        tvSuccessConnection.setTextSize(16);
        r10PairUnpairBtn.setEnabled(false);
        r10PairUnpairBtn.setClickable(false);
    }

    /**
     * cmd to start the pump pairing search
     */
    private void sendClass3ParingCommand() {
        // Sets a static flag on R10kHomeScreen before the search command is sent.
        R10kHomeScreen.initialSetupUnit = true; //this variable used for to know  Initial startup

       LdmRequestSet  requestSet = new LdmRequestSet();

        // Send cmd for starting the pump pairing search
        requestSet.sendCommand(LdmUris.MIXIT_MP_START_SEARCH);

        // Sent without a status listener; the result is seen only through the later class 10 read
        // scheduled by setup.
        gc.sendRequestSet(requestSet, null);
    }

    // Response for the pairing status read; completes pairing on an acknowledged APDU
    private final LdmGeniTelegramResponse class10PairingResponse =  (telegrams, apdu, slot) -> {
        // Calls pairingCompleted for each telegram whose matching APDU has acknowledge code 0, so
        // two such telegrams run it twice; if none does, the screen stays in the searching state.
        for(int i = 0; i < telegrams.size(); i++) {
            int ack = apdu.get(i).getAcknowledgeCode();
            if(ack == 0) {
                pairingCompleted();
            }
        }
    };

    /**
     * wait for some time and then check for pairing status
     */
    private void setup() {
        // The outer delay of 30000 ms posts an inner delay of 2000 ms, so the status read with
        // arguments 90 and 17 happens about 32 s after the search starts, on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> new Handler(Looper.getMainLooper()).postDelayed(()
                        -> gc.readGeniClass10(90,17, class10PairingResponse), 2000),
                30000);
    }

    /**
     * Executing codes after success pairing
     */
    private void pairingCompleted() {
        // Common views are reset before the success or failure check. On success the widget is
        // told to finish before the class 10 read and cascade status request below are issued.
        settingCommonViewsOnPairingCompleted();
        pairingConnSettings();
        gc.readGeniClass10(89, 1600, null); // to get pairing apps value
        Utils.getInstance().getCascadeTpModeStatus(gc, false);
    }

    /**
     * Executing codes after success pairing - paired status settings
     */
    private void pairingConnSettings(){
        // Success is decided by Utils.isMixitPairedToPump, not by the acknowledge code that
        // triggered completion.
        if(Utils.getInstance().isMixitPairedToPump(gc)){
            onPairedConnSuccessSettings();
            navigatingToPreviousPage();
        }else{
            onPairedConnFailedSettings();
        }
    }

    /**
     * Setting common views on completion of pairing
     */
    private void settingCommonViewsOnPairingCompleted(){
        progressBar.setVisibility(View.GONE);
        imgPairedStatus.setVisibility(View.VISIBLE);
        tvSuccessConnection.setTextSize(24);
        tvSuccessConnection.setTypeface(null, Typeface.BOLD);
        r10PairUnpairBtn.setEnabled(true);
        r10PairUnpairBtn.setClickable(true);
    }

    /**
     * Setting views when success pairing
     */
    private void onPairedConnSuccessSettings(){
        // Every "!" is removed from the success string before it is shown.
        tvSuccessConnection.setText(gc.getContext().getString(R.string.mixit_pairing_successful)
                .replace("!",""));
        imgPairedStatus.setImageDrawable(ContextCompat.getDrawable(gc.getContext()
                , R.drawable.status_ok));
    }

    /**
     * Setting views when pairing failed
     */
    private void onPairedConnFailedSettings(){
        // Setting the retry label is what makes clickActionR10PairUnpairBtn restart pairing on the
        // next click.
        r10PairUnpairBtn.setClickable(true);
        r10PairUnpairBtn.setText(R.string.conn_lost_ir_retry);
        tvSuccessConnection.setText(R.string.support_connection_problem_title);
        imgPairedStatus.setImageDrawable(ContextCompat.getDrawable(gc.getContext()
                , R.drawable.error));
    }
}
