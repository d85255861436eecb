/*
 * Drives one step of the assisted multi-pump setup, and its Personality decides whether that step
 * deactivates an existing setup, confirms a chosen second pump, or searches for one. On a product
 * where isSkyCon holds, no list page is used: the first value notification starts radioCommand,
 * which starts the shared SearchCountDown, asks the user to press OK on the second pump, and polls
 * the pump-2 function and type values. The static isCancelled flag and the isSlaveFound field are
 * read by every delayed callback, so a found pump, a cancel, or losing focus stops polls, loaders
 * and the no-pump dialog.
 */
package com.obnefen.r10k.gui.assist.multipump;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.firmware.CountDownListener;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.assist.AssistStep;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDeviceListEntry;

public class SlaveChooserWidget extends AssistStep {
    /**
     * Small helper enumeration making it easier to reuse most of the layouts &
     * code.
     */
    public enum Personality {DEACTIVATE_MULTIPUMP_SETUP, CONFIRM_MULTIPUMP_SETUP, CHOOSE_SLAVE_PUMP}

    /**
     * Static, so one value is shared by all instances; delayed loader, polling and timer callbacks
     * check it and do nothing once it is true. showAsRootWidget and startTimeout reset it to
     * false.
     */
    protected static boolean isCancelled;

    private ViewGroup mRootView = null;

    private SlavePumpModel slavePumpModel;

    /**
     * Set true once the pump-2 function value reads non-blank, and set at once for the deactivate
     * and confirm personalities; it ends polling and suppresses the select and no-pump dialogs.
     */
    private boolean isSlaveFound = false;

    /**
     * Makes radioCommand run from only one value notification while no pump is found; it is reset
     * when the choose personality is shown on a BLE product.
     */
    private boolean isFirst = true;
    private final Personality personality;

    public SlaveChooserWidget(Personality personality, GuiContext gc, String name, int message) {
        super(gc, name, message);
        this.personality = personality;
    }

    public static void setIsCancelled(boolean isCancelled) {
        SlaveChooserWidget.isCancelled = isCancelled;
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup valueGroup) {
        // Both pump-2 values are requested so valueNotificationAsRootWidget can read them from the
        // measurements.
        valueGroup.addChild(LdmUris.MP_P2_PUMPTYPE);
        valueGroup.addChild(LdmUris.MP_P2_PUMPFUNCTION);
        super.addUrisForRootWidget(valueGroup);
    }

    @Override
    public void showAsRootWidget(ViewGroup rootView) {
        super.showAsRootWidget(rootView);
        ViewGroup root = inflateViewGroup(R.layout.assist_multipump_select_slave_pump, rootView);
        mRootView = root;
        setupMasterPump(root);
        // Cleared so a cancel left in the shared flag by an earlier instance does not stop this
        // search; the deactivate and confirm cases set it back to true just below.
        SlaveChooserWidget.setIsCancelled(false);
        // Only registers the countdown listener; the countdown itself is started by startTimeout.
        setSearchTimeout();

        Button chooseSlavePumpButton = (Button) root.findViewById(R.id.assist_multipump_selectslave_choose_pump2);
        View selectSlavePumpsFrame = root.findViewById(R.id.assist_multipump_pumps_frame);
        TextView slavePumpDescriptionText = root.findViewById(R.id.assist_multipump_select_slave_pump_description);

        switch (personality) {
            case DEACTIVATE_MULTIPUMP_SETUP:
                // No search runs in this personality, so the step is marked found and cancelled,
                // which keeps a finishing countdown from showing the no-pump dialog.
                isSlaveFound = true;
                stopCounter();
                SlaveChooserWidget.setIsCancelled(true);
                setupDeactivate(root);
                GuiWidget.updateText(slavePumpDescriptionText, R.string.assist_multipumpsetup_deactivate_confirm_description);
                selectSlavePumpsFrame.setVisibility(View.GONE);
                setupDeactivate(root);
                break;
            case CONFIRM_MULTIPUMP_SETUP:
                isSlaveFound = true;
                stopCounter();
                SlaveChooserWidget.setIsCancelled(true);
                selectSlavePumpsFrame.setVisibility(View.GONE);
                GuiWidget.updateText(slavePumpDescriptionText, R.string.assist_multipumpsetup_confirm_description);
                // Outside BLE the slave comes from the setup model filled by earlier pages; on BLE
                // the confirm button only sends a command.
                if (!isSkyCon()) {
                    MultiPumpSetupWidget.MultipumpSetupModel ms = MultiPumpSetupWidget.getModel(gc);
                    setupAsSelectedPump(root, ms);
                } else {
                    confirmMGNA(root);
                }
                break;
            case CHOOSE_SLAVE_PUMP:
                // On BLE the manual list is hidden and a fresh model drops names from an earlier
                // visit; the search then starts from the first value notification.
                if (isSkyCon()) {
                    isFirst = true;
                    slavePumpModel = new SlavePumpModel();
                    chooseSlavePumpButton.setVisibility(View.GONE);
                    actionTwinPump();
                }
                chooseSlavePumpButton.setOnClickListener(arg0 -> {
                    if (!isSkyCon()) {
                        // Pushes the pump list page numbered one past the current stack page, or
                        // with no page number when the stack has none.
                        ListPumpsWrapper pages = new ListPumpsWrapper(gc, name, getId());
                        AssistWidgetAbstraction.PageNumber stackPageNumber = pages.getCurrentStackPageNumber();
                        if (stackPageNumber != null) {
                            pages.setPageNumber(stackPageNumber.inc());
                        }
                        gc.startNextWidget(pages);
                    }
                });

                break;
        }

        TrackerUtils.getTrackerInstance().trackPageWithParam("slaveChooserWidgetShown", "slaveChooserWidgetNavigate");

    }
    /**
     * Darkens the slave container and re-registers the timeout listener; before showAsRootWidget
     * has run, mRootView is null and only the listener is registered.
     */
    public void actionTwinPump(){
        if(mRootView != null){
            View scroll = mRootView.findViewById(R.id.assist_multipump_slave_pump_container);
            scroll.setBackgroundResource(R.drawable.assist_multipump_black_bg);
        }
        setSearchTimeout();
    }
    /**
     * Runs 100 ms after radioCommand. If the search is already over it only re-enables the GUI and
     * stops the countdown; otherwise it re-enables the GUI so the dialog can be tapped, and OK
     * posts another poll and starts the loader.
     */
    private void selectPump2Dialog() {
        if (isSlaveFound || isCancelled) {
            stopLoader();
            stopCounter();
        } else {
            gc.setDisableEntireGui(false);
            final R10kDialog ad = gc.createDialog();
            ad.setTitle("Select pump 2");
            ad.setText("The Pairing of the second pump has been initiated," +
                    "press \"OK\" on the pump you want to operate as pump 2");
            ad.setCenterButtonText(R.string.ok);
            ad.setCenterButtonListener(() -> {
                new Handler(Looper.getMainLooper()).postDelayed(this::searchPump2Function, 100);
                startLoader();
                ad.hide();
            });
            ad.show();
        }
    }


    public void confirmMGNA(ViewGroup root) {
        View confirm = root.findViewById(R.id.assist_multipump_confirm_button);
        confirm.setVisibility(View.VISIBLE);
        confirm.setOnClickListener(view -> confirmCmd());
    }

    /**
     * Sends command 92 through MultipumpHelper; only delivery is handled here, showing the success
     * dialog, and other outcomes are left to the adapter.
     */
    public void confirmCmd() {
        GuiContext.RequestSetStatusAdapter actionListener = new GuiContext.RequestSetStatusAdapter() {
            @Override
            public void delivered() {
                super.delivered();
                showSuccessDialog();
            }

        };
        MultipumpHelper helper = new MultipumpHelper();
        helper.sendCommand(gc, 92, actionListener);

    }

    /**
     * Disables the whole GUI after 100 ms unless the pump was found or the search cancelled
     * meanwhile, so a result arriving within that delay does not lock the screen.
     */
    private void startLoader() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!isSlaveFound && !isCancelled) {
                gc.setDisableEntireGui(true);
            }
        }, 100);

    }

    /**
     * Uses the same 100 ms delay as startLoader, so a stopLoader posted after a startLoader runs
     * after it and leaves the GUI enabled.
     */
    private void stopLoader() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            gc.setDisableEntireGui(false);
        }, 100);
    }

    /**
     * OK on this dialog leaves the pump through gc.leavePump.
     */
    private void endMPDialog() {
        R10kDialog ad = gc.createDialog();
        ad.setTitle(R.string.assist_multipumpsetup_deactivate_success_title);
        ad.setText(R.string.assist_multipumpsetup_deactivate_success_description);
        ad.setNoButtonText(R.string.general_ok);
        ad.setNoListener(gc::leavePump);
        ad.show();
    }

    /**
     * Blanks the second-pump texts and makes the confirm button send CMD_END_MULTI_PUMP with a
     * 2000 ms limit per telegram.
     */
    public void setupDeactivate(ViewGroup root) {
        setSlavePumpDescription(root, "", "");

        View confirm = root.findViewById(R.id.assist_multipump_confirm_button);

        confirm.setVisibility(View.VISIBLE);

        confirm.setOnClickListener(view -> {
            trackEvent("Assisted multi pump setup deactivated");
            LdmRequestSet requests = new LdmRequestSet();
            requests.sendCommand(LdmUris.CMD_END_MULTI_PUMP);

            GuiContext.RequestSetStatusAdapter actionListener = new GuiContext.RequestSetStatusAdapter() {
                @Override
                public void delivered() {
                    endMPDialog();
                }

                // A timeout is treated like delivery and shows the same end dialog.
                @Override
                public boolean handleTimeOut() {
                    endMPDialog();
                    return true;
                }
            };
            requests.setTimeoutPrTelegram(2000);
            gc.sendRequestSet(requests, actionListener);
        });
    }

    private void setupMasterPump(ViewGroup root) {
        TextView pumpNameTextView = root.findViewById(R.id.assist_multipump_master_pump_name);
        TextView pumpDescriptionTextView = root.findViewById(R.id.assist_multipump_master_pump_description);

        /* Set Pump Name*/
        pumpNameTextView.setText(getCurrentDeviceName(root.getContext()));

        /* Set Pump Description */
        MultiPumpSetupWidget.MultipumpSetupModel ms = MultiPumpSetupWidget.getModel(gc);
        // The master description is filled only when the setup model names a URI for it.
        if (ms.masterDescriptionUri != null) {
            updateTextWidget(ms.masterDescriptionUri, pumpDescriptionTextView, gc.getCurrentMeasurements());
        }
    }


    private void setupAsSelectedPump(ViewGroup root, final MultiPumpSetupWidget.MultipumpSetupModel ms) {
        View confirm = root.findViewById(R.id.assist_multipump_confirm_button);
        confirm.setVisibility(View.VISIBLE);
        confirm.setOnClickListener(view -> {
            // Setup runs only when at least one slave is chosen and a TP mode is selected;
            // otherwise the tap does nothing.
            if ((!ms.getSlaveDevices().isEmpty()) && (ms.getSelectedTPMode() != null)) {
                executeSetup(ms);
            }
        });
        if (ms.getSlaveDevices() != null && !ms.getSlaveDevices().isEmpty()) {
            // Only the first slave device is described; with two slaves, the second one is not
            // shown.
            GeniDeviceListEntry pump = ms.getSlaveDevices().get(0);
            setSlavePumpDescription(root, pump.getProductText(), pump.getUserText());
        }
    }

    private void setSlavePumpDescription(ViewGroup root, String productTitle, String userText) {
        View scroll = root.findViewById(R.id.assist_multipump_slave_pump_container);
        scroll.setBackgroundResource(R.drawable.assist_multipump_black_bg);
        TextView pumpNameTextView = (TextView) root.findViewById(R.id.assist_multipump_second_pump_name);
        TextView pumpDescriptionTextView = (TextView) root.findViewById(R.id.assist_multipump_second_pump_description);
        pumpNameTextView.setVisibility(View.VISIBLE);
        pumpDescriptionTextView.setVisibility(View.VISIBLE);
        pumpNameTextView.setText(productTitle);
        pumpDescriptionTextView.setText(userText);
    }

    /**
     * Builds the requests that configure the connected pump as master over all other devices and
     * switch devices, with the chosen TP mode and channel type, and sends them with 4000 ms per
     * telegram.
     */
    private void executeSetup(final MultiPumpSetupWidget.MultipumpSetupModel ms) {
        LdmRequestSet requestSet = gc.configureCurrentAsMasterGivenSlavesUnlocked(ms.getAllOtherDevices(),
                ms.getSwitchDevices(), ms.getSelectedTPMode(), ms.isChannelIsRadio());

        GuiContext.RequestSetStatusAdapter actionListener = new GuiContext.RequestSetStatusAdapter() {
            @Override
            public void rejected() {
                super.rejected();
            }

            @Override
            public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues measures, boolean wasOk) {
                super.geniReply(request, reply, measures, wasOk);
            }

            @Override
            public void cancelled() {
                super.cancelled();
            }

            @Override
            public void delivered() {
                showSuccessDialog();
            }

            // A timeout ends in the success dialog just as delivery does.
            @Override
            public boolean handleTimeOut() {
                showSuccessDialog();
                return true;
            }
        };
        requestSet.setTimeoutPrTelegram(4000);
        gc.sendRequestSet(requestSet, actionListener);
    }

    private void showSuccessDialog() {
        // Any failure while building or showing the dialog is only logged with its message.
        try {
            trackEvent("Assisted multi pump setup set");
            R10kDialog ad = gc.createDialog();
            ad.setTitle(R.string.assist_multipumpsetup_success_title);
            ad.setText(R.string.assist_multipump_wait_many_minutes);
            ad.setNoButtonText(R.string.general_ok);
            ad.setNoListener(gc::leavePump);
            ad.show();
        } catch (Exception e) {
            Log.d("error", e.getMessage());
        }
    }


    void stopCounter() {
        SearchCountDown.INSTANCE.stopTimer();
    }

    /**
     * Replaces the shared countdown's listener so that its finish calls showNoPumpDialog on this
     * instance; value updates are ignored.
     */
    void setSearchTimeout() {
        CountDownListener timerListener = new CountDownListener() {

            @Override
            public void updateValue(String value) {
            }

            @Override
            public void onFinish() {
                showNoPumpDialog();
            }
        };
        SearchCountDown.INSTANCE.updateListener(timerListener);

    }

    /**
     * Clears the shared cancel flag before starting the countdown, so callbacks from this new
     * search are not suppressed.
     */
    private void startTimeout() {
        setIsCancelled(false);
        SearchCountDown.INSTANCE.startTimer();
    }

    /**
     * Shows the found pump once the function name in slot 2 is non-blank: it hides the choose
     * button, fills the texts with type and function, and re-enables the GUI. For example, a type
     * of "X" with a function of " " leaves the view unchanged.
     */
    private void updateSlave() {
        if (mRootView != null && slavePumpModel != null && !slavePumpModel.getPumpNameStr2().trim().isEmpty()) {
            mRootView.findViewById(R.id.assist_multipump_selectslave_choose_pump2).setVisibility(View.GONE);
            setSlavePumpDescription(mRootView, slavePumpModel.getPumpNameStr1(), slavePumpModel.getPumpNameStr2());
            stopLoader();
        }
    }

    /**
     * If isType is true, the trimmed text goes to slot 1 as the type; otherwise it goes to slot 2
     * as the function. Nothing is stored while slavePumpModel is null, which is the case until the
     * BLE choose path creates it.
     */
    private void setSlaveNameStr(String name, boolean isType) {
        if(slavePumpModel != null) {
            if (isType) {
                slavePumpModel.setPumpNameStr1(name.trim());
            } else
                slavePumpModel.setPumpNameStr2(name.trim());
        }
    }

    /**
     * Reads the pump-2 type and refreshes the view; a read error is ignored.
     */
    private void searchPump2Type(){
        MultipumpHelper helper = new MultipumpHelper();
        helper.getPumpName(gc, LdmUris.MP_P2_PUMPTYPE, (s, message, ldmException) -> {
            if (ldmException == null) {
                setSlaveNameStr(s, true);
                updateSlave();
            }
        });
    }
    /**
     * Blank or whitespace-only text leaves the search running; any other text marks the pump found
     * and stops the countdown.
     */
    private void setSlaveFound(String textReceive){
        if(!textReceive.trim().isEmpty()){
            isSlaveFound = true;
            SearchCountDown.INSTANCE.stopTimer();
        }
    }
    /**
     * Polls the pump-2 function value. A blank value retries after 3000 ms; a non-blank value
     * marks the pump found and reads the type 1000 ms later; a read error cancels the search and
     * finishes the widget. For example, readings "", "" and "Twin" end the polling on the third
     * read, about 6 s after the first.
     */
    private void searchPump2Function(){
        // Checked on every retry, so finding the pump or cancelling elsewhere ends the polling
        // chain.
        if (isSlaveFound || isCancelled) return;
        MultipumpHelper helper = new MultipumpHelper();
        helper.getPumpName(gc, LdmUris.MP_P2_PUMPFUNCTION, (s, message, ldmException) -> {
            if (ldmException == null) {
                if(s.trim().isEmpty()){
                    new Handler(Looper.getMainLooper()).postDelayed(this::searchPump2Function, 3000);
                }else{
                    setSlaveFound(s);
                    setSlaveNameStr(s, false);
                    new Handler(Looper.getMainLooper()).postDelayed(this::searchPump2Type, 1000);
                }
            } else {
                setIsCancelled(true);
                gc.finishWidget();
            }
        });
    }

    /**
     * Starts one search: it resets the cancel flag and starts the countdown, shows the select
     * dialog after 100 ms, asks the pump to start a radio search, and begins polling after 1000
     * ms.
     */
    private void radioCommand(){
        if(isSkyCon()) {
            startTimeout();
            new Handler(Looper.getMainLooper()).postDelayed(this::selectPump2Dialog, 100);
            new MultipumpHelper().setRadioSearch(gc);
            new Handler(Looper.getMainLooper()).postDelayed(this::searchPump2Function, 1000);
        }
    }

    /**
     * True only for a product matching isRedWolfBLEProduct that is also connected over BLE; this
     * chooses the search-based path throughout the class.
     */
    public boolean isSkyCon() {
        return LdmUtils.isRedWolfBLEProduct(gc.getCurrentMeasurements()) && gc.isConnectedUsingBLE();
    }

    /**
     * Background polling is held off on the BLE path, where this widget reads the pump-2 values
     * itself.
     */
    @Override
    public boolean inhibitBackgroundPoll() {
        return isSkyCon();
    }

    /**
     * Called when the countdown finishes; it re-enables the GUI in every case. The dialog appears
     * only while no pump is found and the search is not cancelled; Retry restarts the search
     * through radioCommand, and Cancel finishes the widget.
     */
    private void showNoPumpDialog() {
        stopLoader();
        if (!isSlaveFound && !isCancelled) {
            final R10kDialog ad = gc.createDialog();
            ad.setTitle(R.string.report_default_note);
            ad.setText("No Pump has been selected");
            ad.setYesButtonText(R.string.conn_lost_ir_retry);
            ad.setNoButtonText(R.string.general_cancel);
            ad.setYesListener(() -> {
                ad.hide();
                radioCommand();
            });
            ad.setNoListener(() -> {
                ad.hide();
                gc.finishWidget();
            });
            ad.show();
        }
    }


    @Override
    public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind refreshKind) {
        if (isSkyCon()) {
            // While searching on BLE, each notification copies the raw pump-2 values into the
            // model, and a non-blank function value ends the search here just as polling would.
            if (measurements != null && slavePumpModel != null && !isSlaveFound) {
                String pName1 = measurements.getMeasure(LdmUris.MP_P2_PUMPTYPE).getStringValue();
                String pName2 = measurements.getMeasure(LdmUris.MP_P2_PUMPFUNCTION).getStringValue();

                slavePumpModel.setPumpNameStr1(pName1);
                slavePumpModel.setPumpNameStr2(pName2);
                setSlaveFound(pName2);
                updateSlave();
            }
            // Runs once per showing; later notifications only read the values.
            if (isFirst && !isSlaveFound) {
                radioCommand();
                isFirst = false;
            }
        }
        super.valueNotificationAsRootWidget(measurements, refreshKind);
    }

    public void showConfirmPage() {
        // Leaves only after a pump was found on BLE; onLoosingFocus first cancels and stops the
        // countdown, so pending polls and dialogs do nothing. The confirm page keeps the current
        // page number rather than incrementing it.
        if (isSkyCon() && isSlaveFound) {
            onLoosingFocus();
            ConfirmSlaveSelectionWrapper wrapper = new ConfirmSlaveSelectionWrapper(gc, "", getId());
            wrapper.setPageNumber(wrapper.getCurrentStackPageNumber());
            gc.startNextWidget(wrapper);

        }

    }

    @Override
    public void onLoosingFocus() {
        // Setting the flag first makes delayed callbacks and a finishing countdown do nothing once
        // the step is left.
        SlaveChooserWidget.setIsCancelled(true);
        stopCounter();
        super.onLoosingFocus();
    }

    @Override
    protected int getAssistTitleId() {
        return R.string.assist_multipumpsetup_select_additional_pump;
    }
}
