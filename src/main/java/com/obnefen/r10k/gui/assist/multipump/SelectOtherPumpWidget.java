/*
 * Searches by radio for a second pump, shows its function and type once it is found, and on
 * confirmation switches mode and sends a multipump command before leaving the pump.
 * showAsRootWidget resets the flags and the SlavePumpModel, shows the search holder with confirm
 * disabled, and registers this step's listener on the shared SearchCountDown. The first value
 * notification starts the radio search unless that notification already carried a pump function.
 * Each countdown tick polls the P2 function. A non-empty answer marks the pump found, stops the
 * timer and, a second later, fetches the type. isSlaveFound and isCancelled gate polling and the
 * dialogs.
 */
package com.obnefen.r10k.gui.assist.multipump;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.firmware.CountDownListener;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.assist.AssistStep;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;

public class SelectOtherPumpWidget extends AssistStep {

    /**
     * Set by a non-empty pump function. It stops polling and suppresses the no-pump dialog until
     * the next show.
     */
    private boolean isSlaveFound;
    /**
     * Set by a failed poll, by finish or by losing focus, and cleared by showAsRootWidget and
     * startTimeout. Polling and both dialogs return early while it is true.
     */
    private boolean isCancelled = false;
    private static final int MP_CMD = 92;
    private static final int DELAY1 = 1000;
    private static final int DELAY4 = 4000;
    private ViewGroup mRootView;
    private SlavePumpModel slavePumpModel;
    /**
     * Makes radioCommand run only from the first value notification after each show.
     */
    private boolean isFirst = true;

    public SelectOtherPumpWidget(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup g) {
        g.addChild(LdmUris.MP_P2_PUMPTYPE);
        g.addChild(LdmUris.MP_P2_PUMPFUNCTION);
        super.addUrisForRootWidget(g);
    }

    @Override
    public void showAsRootWidget(ViewGroup root) {
        super.showAsRootWidget(root);

        mRootView = inflateViewGroup(R.layout.assist_multipump_selectotherpump, root);

        // Reset on every show, so a previous search's result or cancellation does not carry over.
        isSlaveFound = false;
        isCancelled = false;
        isFirst = true;
        slavePumpModel = new SlavePumpModel();
        // Each visibility helper also sets the confirm button's state, so confirm stays disabled
        // here until updateSlave runs.
        searchHolderVisibility(true);
        pumpHolderVisibility(false);
        // Only installs the listener. The timer itself starts later, in radioCommand.
        setSearchTimeout();

        enableActionConfirm();
        TrackerUtils.getTrackerInstance().trackPageWithParam("selectOtherPumpWidgetShown", "selectOtherPumpWidgetNavigate");
    }

    /**
     * Chains two requests: TP mode is set first, and only after it is delivered does actionConfirm
     * send MP_CMD, whose delivery leaves the pump.
     */
    private void executeSetup() {
        R10kHomeScreen.setmHideTickIcon(true);
        GuiContext.RequestSetStatusAdapter callback = new GuiContext.RequestSetStatusAdapter() {
            @Override
            public void delivered() {
                actionConfirm();
            }


        };
        MultipumpHelper multipumpHelper = new MultipumpHelper();
        multipumpHelper.setTPMode(gc, callback);
    }




    private void enableActionConfirm() {
        Button confirm = (Button) mRootView.findViewById(R.id.confirm_button);
        confirm.setOnClickListener(view -> {
            showMultiPumpDialog();
        });
    }

    private void actionConfirm() {

        GuiContext.RequestSetStatusAdapter callback = new GuiContext.RequestSetStatusAdapter() {
            @Override
            public void delivered() {
                gc.leavePump();
            }
        };
        MultipumpHelper multipumpHelper = new MultipumpHelper();
        multipumpHelper.sendCommand(gc, MP_CMD, callback);
    }

    /**
     * A disabled button also gets grey text, so its state is visible.
     */
    private void enableConfirmButton(boolean isEnable) {

        Button confirm = (Button) mRootView.findViewById(R.id.confirm_button);
        confirm.setEnabled(isEnable);
        if (isEnable)
            confirm.setTextColor(Color.BLACK);
        else
            confirm.setTextColor(Color.GRAY);
    }

    /**
     * Confirm is enabled exactly when the search holder is hidden.
     */
    private void searchHolderVisibility(boolean visibility) {
        LinearLayout holder = (LinearLayout) mRootView.findViewById(R.id.search_holder);
        setViewVisibility(holder, visibility);
        enableConfirmButton(!visibility);
    }

    /**
     * Confirm is enabled exactly when the pump holder is shown. updateSlave calls both helpers,
     * and both leave it enabled.
     */
    private void pumpHolderVisibility(boolean visibility) {
        LinearLayout holder = (LinearLayout) mRootView.findViewById(R.id.pump_holder);
        setViewVisibility(holder, visibility);
        enableConfirmButton(visibility);
    }

    private void setViewVisibility(LinearLayout view, boolean visibility) {
        if (visibility)
            view.setVisibility(View.VISIBLE);
        else
            view.setVisibility(View.GONE);
    }

    void stopCounter(){
        SearchCountDown.INSTANCE.stopTimer();
    }

    /**
     * A tick triggers a poll, and the finish triggers the no-pump dialog. That dialog does nothing
     * if the pump was found or the search was cancelled.
     */
    public void setSearchTimeout() {
        CountDownListener listener = new CountDownListener() {
            @Override
            public void updateValue(String s) {
                searchPump2Function();
            }

            @Override
            public void onFinish() {
                showNoPumpDialog();
            }
        };
        SearchCountDown.INSTANCE.updateListener(listener);
    }

    private void startTimeout() {
        isCancelled = false;
        SearchCountDown.INSTANCE.startTimer();
    }

    /**
     * Shows the holder as soon as a function name exists. The type may still be empty, so the
     * method runs again once searchPump2Type answers.
     */
    private void updateSlave() {
        if (mRootView != null && slavePumpModel != null && !slavePumpModel.getPumpNameStr2().isEmpty()) {
            pumpHolderVisibility(true);
            searchHolderVisibility(false);
            showPumpInfo();
        }
    }

    private void showPumpInfo() {
        TextView pumpName = (TextView) mRootView.findViewById(R.id.pump_name);
        TextView pumpType = (TextView) mRootView.findViewById(R.id.pump_type);
        pumpName.setText(slavePumpModel.getPumpNameStr2());
        pumpType.setText(slavePumpModel.getPumpNameStr1());
    }

    /**
     * Values are trimmed. Nothing is stored if the model is null.
     */
    private void setSlaveNameStr(String v, boolean isPumpType) {
        if (slavePumpModel != null) {
            if (isPumpType)
                slavePumpModel.setPumpNameStr1(v.trim());
            else
                slavePumpModel.setPumpNameStr2(v.trim());
        }
    }

    private void searchPump2Type() {
        MultipumpHelper multipumpHelper = new MultipumpHelper();
        // A failed type read is ignored, which leaves the shown type unchanged.
        multipumpHelper.getPumpName(gc, LdmUris.MP_P2_PUMPTYPE, (v, isKilled, e) -> {
            if (e == null) {
                setSlaveNameStr(v, true);
                updateSlave();
            }


        });
    }

    private void setSlaveFound(String textReceive) {
        // Empty text leaves the timer running so that polling continues.
        if (!textReceive.isEmpty()) {
            isSlaveFound = true;
            SearchCountDown.INSTANCE.stopTimer();
        }
    }

    private void searchPump2Function() {
        // Also stops delayed retries posted before a find or cancel from polling again.
        if(isSlaveFound || isCancelled ) return;
        MultipumpHelper multipumpHelper = new MultipumpHelper();
        multipumpHelper.getPumpName(gc, LdmUris.MP_P2_PUMPFUNCTION, (v, isKilled, e) -> {
            if (e == null) {
                handlePumpName(v);
            } else {
                // A read error cancels the search and closes this step.
                isCancelled = true;
                gc.finishWidget();
            }
        });
    }

    /**
     * Polls therefore come from both countdown ticks and this retry chain. A blank answer retries
     * after 4000 ms. A name is stored as the function, and the type is read 1000 ms later.
     */
    private void handlePumpName(String txt) {
        if (txt.trim().isEmpty()) {
            new Handler(Looper.getMainLooper()).postDelayed(
                    this::searchPump2Function, DELAY4);
        } else {
            setSlaveFound(txt);
            setSlaveNameStr(txt, false);
            new Handler(Looper.getMainLooper()).postDelayed(
                    this::searchPump2Type, DELAY1);
        }
    }

    /**
     * Clears the cancel flag, starts the timer, sends the radio search and polls once after 1000
     * ms.
     */
    private void radioCommand() {
        R10kHomeScreen.setmHideTickIcon(true);
        startTimeout();
        MultipumpHelper multipumpHelper = new MultipumpHelper();
        multipumpHelper.setRadioSearch(gc);
        new Handler(Looper.getMainLooper()).postDelayed(
                this::searchPump2Function, DELAY1);
    }

    /**
     * True for a BLE-capable product that is currently connected over BLE. inhibitBackgroundPoll
     * uses it.
     */
    private boolean isSkycon(){
        return LdmUtils.isRedWolfBLEProduct(gc.getCurrentMeasurements()) && gc.isConnectedUsingBLE();
    }

    private void showMultiPumpDialog() {
        if (isCancelled) return;
        R10kDialog dialog = gc.createDialog();
        dialog.setTitle(R.string.setup_complete);
        dialog.setText(R.string.assist_multipump_wait_many_minutes);
        dialog.setCenterButtonText(R.string.finish);
        // Finishing starts the mode and command chain, then cancels the search so that pending
        // polls and the no-pump dialog stay inactive.
        dialog.setCenterButtonListener(() -> {
            executeSetup();
            R10kHomeScreen.setmHideTickIcon(false);
            isCancelled = true;
            stopCounter();
            dialog.hide();
        });

        dialog.showDarkBg(R.color.go_merge_dark_transparent);
        dialog.show();
    }

    private void showNoPumpDialog() {
        if (isSlaveFound || isCancelled) return;
        R10kDialog dialog = gc.createDialog();
        dialog.setTitle(R.string.report_default_note);
        dialog.setText(R.string.no_pump_found_msg);
        dialog.setCenterButtonText(R.string.conn_lost_ir_retry);
        // Retry calls radioCommand, which clears isCancelled and restarts the timer.
        dialog.setCenterButtonListener(() -> {
            dialog.hide();
            radioCommand();
        });

        dialog.showDarkBg(R.color.go_merge_dark_transparent);
        dialog.show();
    }

    @Override
    public boolean inhibitBackgroundPoll() {
        return isSkycon();
    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues v, RefreshKind refreshKind) {
        // Uses the function and type measures delivered with the notification. A non-empty
        // function marks the pump found without polling.
        if (v != null && slavePumpModel != null && !isSlaveFound) {
            String pumpType = v.getMeasure(LdmUris.MP_P2_PUMPTYPE).getStringValue().trim();
            String pumpFunction = v.getMeasure(LdmUris.MP_P2_PUMPFUNCTION).getStringValue().trim();
            slavePumpModel.setPumpNameStr1(pumpType);
            slavePumpModel.setPumpNameStr2(pumpFunction);
            setSlaveFound(pumpFunction);
            updateSlave();
        }

        // The radio search starts once per show, on the first notification, unless that notification
        // already found the pump.
        if (isFirst && !isSlaveFound) {
            radioCommand();
            isFirst = false;
        }
        // The superclass handles the notification after this step's own processing.
        super.valueNotificationAsRootWidget(v, refreshKind);
    }



    @Override
    public void onLoosingFocus() {
        // Restores the tick icon and cancels, so in-flight callbacks and delayed posts stop acting
        // on this step.
        R10kHomeScreen.setmHideTickIcon(false);
        isCancelled = true;
        stopCounter();
        super.onLoosingFocus();
    }

    @Override
    protected int getAssistTitleId() {
        return R.string.assist_multipumpsetup_select_additional_pump;
    }
}
