/*
 * Searches the wired bus for an additional pump numbered 2, 3 or 4 and lets the user select it
 * once found. On show it resolves that pump's type, function and wink URIs, asks for the pump
 * count, shows the search holder and hooks a listener into the shared SearchCountDown singleton.
 * The first value notification without a find sends a wired-search command; its delivery starts
 * the countdown, and function-name polls then repeat on countdown ticks and after blank replies. A
 * non-blank function name, from a poll or from the cached measures, marks the pump found, stops
 * the countdown, fetches the type name and swaps the search holder for the pump holder. Tapping
 * the pump winks it and opens BusConnectionChooserWrapper, while countdown expiry without a find
 * offers retry or cancel.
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
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.firmware.CountDownListener;
import com.obnefen.r10k.geni.APDUBuilder;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.assist.AssistStep;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;

public class SelectBusConnectionPumpWidget extends AssistStep {
    /**
     * Set from SAVER_NUMBER_OF_PUMPS when the pump-count request is delivered, stays 0 if that
     * measure is absent, and is passed to the chooser step.
     */
    private int noOfPumps;
    /**
     * Only 2, 3 and 4 set URIs in initUris; any other value leaves typeUri, functionUri and
     * winkUri null.
     */
    private final int selectedPump;
    private LdmUri typeUri;
    private LdmUri functionUri;
    private LdmUri winkUri;
    private LdmValues measurements;
    /**
     * Never reset, so the wired-search command is sent from the first qualifying notification
     * only, even across later shows.
     */
    private boolean isFirst = true;
    private LdmMeasure pump2typeMeasure;
    private LdmMeasure pump3typeMeasure;
    private LdmMeasure pump4typeMeasure;
    private LdmMeasure pump2functionMeasure;
    private LdmMeasure pump3functionMeasure;
    private LdmMeasure pump4functionMeasure;
    /**
     * Set on focus loss or a failed poll; it turns later polls and the no-pump dialog into no-ops
     * and is cleared on show and in startTimeout.
     */
    private boolean isCancelled = false;
    private SlavePumpModel slavePumpModel;

    /**
     * Milliseconds: 1 s before the first poll and before the type-name fetch.
     */
    private static final int DELAY1 = 1000;
    /**
     * Milliseconds: 6 s between polls after a blank function name.
     */
    private static final int DELAY4 = 6000;

    private ViewGroup mRootView;
    private LinearLayout pumpHolder;
    /**
     * Cleared on each show; once true, polls, notification updates and the no-pump dialog all
     * stop.
     */
    private boolean isSlaveFound;

    public SelectBusConnectionPumpWidget(GuiContext guiContext, String widgetName, int widgetId, int pumpNumber, SlavePumpModel slavePumpModel) {
        super(guiContext, widgetName, widgetId);

        selectedPump = pumpNumber;
        this.slavePumpModel = slavePumpModel;
    }

    @Override
    protected int getAssistTitleId() {
        return R.string.assist_multipumpsetup_select_additional_pump;
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup ldmValueGroup) {
        // Subscribes to type and function for pumps 2 to 4 and the pump count, whichever pump is
        // selected.
        super.addUrisForRootWidget(addSelectedUri(ldmValueGroup));
    }

    @Override
    public void showAsRootWidget(ViewGroup root) {

        super.showAsRootWidget(root);
        mRootView = inflateViewGroup(R.layout.assist_multipump_selectotherpump, root);

        isSlaveFound = false;
        isCancelled = false;
        TextView divider = mRootView.findViewById(R.id.divider);

        TextView confirmInfo = mRootView.findViewById(R.id.confirmButtonMessage);
        Button confirm = mRootView.findViewById(R.id.confirm_button);
        pumpHolder = mRootView.findViewById(R.id.pump_holder);

        confirm.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        confirmInfo.setVisibility(View.GONE);
        // Shown here but hidden again by pumpHolderVisibility(false) below.
        pumpHolder.setVisibility(View.VISIBLE);

        // Ensures the model handed to the chooser step is not null after a show.
        if (slavePumpModel == null) {
            slavePumpModel = new SlavePumpModel();
        }

        initUris();
        noOfPumpAvailable();
        // Both calls disable the confirm button, so it starts gray and disabled until a pump is
        // shown.
        searchHolderVisibility(true);
        pumpHolderVisibility(false);
        // Only registers the listener; the countdown itself starts when the wired command is
        // delivered.
        setSearchTimeout();
        enableActionConfirm();

        TrackerUtils.getTrackerInstance().trackPage("selectBusConnectionPumpWidgetShown");
    }

    private void initUris() {

        measurements = gc.getCurrentMeasurements();

        if (selectedPump == 2) {
            typeUri = LdmUris.MP_P2_PUMPTYPE;
            functionUri = LdmUris.MP_P2_PUMPFUNCTION;
            winkUri = LdmUris.SAVER_WINK_P2;

        } else if (selectedPump == 3) {
            typeUri = LdmUris.MP_P3_PUMPTYPE;
            functionUri = LdmUris.MP_P3_PUMPFUNCTION;
            winkUri = LdmUris.SAVER_WINK_P3;

        } else if (selectedPump == 4) {
            typeUri = LdmUris.MP_P4_PUMPTYPE;
            functionUri = LdmUris.MP_P4_PUMPFUNCTION;
            winkUri = LdmUris.SAVER_WINK_P4;
        }

        // Cached once per show; valueNotificationAsRootWidget reads its strings from these
        // objects, not from the notified values.
        pump2typeMeasure = measurements.getMeasure(LdmUris.MP_P2_PUMPTYPE);
        pump3typeMeasure = measurements.getMeasure(LdmUris.MP_P3_PUMPTYPE);
        pump4typeMeasure = measurements.getMeasure(LdmUris.MP_P4_PUMPTYPE);

        pump2functionMeasure = measurements.getMeasure(LdmUris.MP_P2_PUMPFUNCTION);
        pump3functionMeasure = measurements.getMeasure(LdmUris.MP_P3_PUMPFUNCTION);
        pump4functionMeasure = measurements.getMeasure(LdmUris.MP_P4_PUMPFUNCTION);
    }

    private void enableActionConfirm() {
        // The tap sends the wink command for the selected pump, then opens the chooser with the
        // model and pump count.
        pumpHolder.setOnClickListener(v -> {

            selectedPumpWinkRequest();

            gc.startNextWidget(new BusConnectionChooserWrapper(gc, "", 1002, selectedPump, slavePumpModel, noOfPumps));
        });
    }

    private void enableConfirmButton(boolean isEnable) {

        Button confirm = mRootView.findViewById(R.id.confirm_button);

        confirm.setEnabled(isEnable);

        if (isEnable) {
            // Enabled shows black text, disabled gray.
            confirm.setTextColor(Color.BLACK);
        } else {
            confirm.setTextColor(Color.GRAY);
        }
    }

    private void searchHolderVisibility(boolean isSearch) {

        LinearLayout holder = mRootView.findViewById(R.id.search_holder);

        setViewVisibility(holder, isSearch);

        // The two visibility helpers set the confirm state in opposite senses, so whichever runs
        // last decides it.
        enableConfirmButton(!isSearch);
    }

    private void pumpHolderVisibility(boolean isSearch) {

        LinearLayout holder = mRootView.findViewById(R.id.pump_holder);

        setViewVisibility(holder, isSearch);

        enableConfirmButton(isSearch);
    }

    private void setViewVisibility(LinearLayout view, boolean isVisible) {

        if (isVisible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * SearchCountDown.INSTANCE is a shared singleton; this widget replaces its listener and stops
     * it but does not own it.
     */
    void stopCounter() {
        SearchCountDown.INSTANCE.stopTimer();
    }

    public void setSearchTimeout() {

        CountDownListener countDownListener = new CountDownListener() {
            @Override
            public void updateValue(String s) {
                // Each tick triggers another function-name poll, which does nothing once found or
                // cancelled.
                searchPump2Function();
            }

            @Override
            public void onFinish() {

                // Shows the dialog only if no pump was found and the search was not cancelled.
                showNoPumpDialog();

            }
        };

        SearchCountDown.INSTANCE.updateListener(countDownListener);

    }

    private void startTimeout() {
        // Cleared before starting, so polls resumed by a retry are not blocked.
        isCancelled = false;
        SearchCountDown.INSTANCE.startTimer();
    }

    private void updateSlave() {

        // The pump is shown only once name string 2, the function name, is non-blank.
        if ((mRootView != null) && (slavePumpModel != null) && (slavePumpModel.getPumpNameStr2() != null) && !slavePumpModel.getPumpNameStr2().trim().isEmpty()) {
            // Both calls leave the confirm button enabled, because each enables it for this
            // combination.
            pumpHolderVisibility(true);
            searchHolderVisibility(false);
            showPumpInfo();
        }
    }

    private void showPumpInfo() {
        TextView pumpName = mRootView.findViewById(R.id.pump_name);
        TextView pumpType = mRootView.findViewById(R.id.pump_type);
        // The name view shows the function name (Str2) and the type view the type name (Str1).
        pumpName.setText(slavePumpModel.getPumpNameStr2());
        pumpType.setText(slavePumpModel.getPumpNameStr1());
    }

    /**
     * Str1 takes a type name and Str2 a function name; Str3 gets a type name only for pump 3 and
     * Str5 only for pump 4, and in every other case Str4 and Str6 receive the name, so a type name
     * for pump 2 sets Str1, Str4 and Str6.
     */
    private void setSlaveNameStr(String name, boolean isTypeName, int pumpNo) {

        if (slavePumpModel != null) {

            if (isTypeName) {
                slavePumpModel.setPumpNameStr1(name.trim());
            } else {
                slavePumpModel.setPumpNameStr2(name.trim());
            }

            if (isTypeName && (pumpNo == 3)) {
                slavePumpModel.setPumpNameStr3(name.trim());
            } else {
                slavePumpModel.setPumpNameStr4(name.trim());
            }

            if (isTypeName && (pumpNo == 4)) {
                slavePumpModel.setPumpNameStr5(name.trim());
            } else {
                slavePumpModel.setPumpNameStr6(name.trim());
            }

        }

    }

    /**
     * Reads the type name through typeUri, stores it as Str1 and reruns updateSlave; an error is
     * ignored.
     */
    private void searchPump2Type() {

        new MultipumpHelper().getPumpName(gc, typeUri, (output, id, error) -> {

            if (error == null) {

                setSlaveNameStr(output, true, selectedPump);
                updateSlave();
            }

        });
    }

    /**
     * Any non-blank text counts as a find, and it stops the countdown.
     */
    private void setSlaveFound(String text) {
        if (!text.trim().isEmpty()) {
            isSlaveFound = true;
            SearchCountDown.INSTANCE.stopTimer();
        }
    }

    /**
     * Each poll checks the flags first, so a find or cancel ends every pending chain at its next
     * run. A blank reply schedules another poll after 6 s; a non-blank reply marks the find,
     * stores Str2 and fetches the type 1 s later; an error cancels and finishes the widget.
     */
    private void searchPump2Function() {

        if (!isSlaveFound && !isCancelled) {

            new MultipumpHelper().getBusPumpName(gc, selectedPump, functionUri, (output, id, error) -> {

                if (error == null) {

                    if (output.trim().isEmpty()) {

                        new Handler(Looper.getMainLooper()).postDelayed(this::searchPump2Function, DELAY4);

                    } else {

                        setSlaveFound(output);
                        setSlaveNameStr(output, false, selectedPump);
                        new Handler(Looper.getMainLooper()).postDelayed(this::searchPump2Type, DELAY1);

                    }

                } else {
                    isCancelled = true;
                    gc.finishWidget();
                }


            });
        }

    }


    /**
     * Sends one class 3, specifier 0 APDU without piggyback poll; delivery hides the home tick
     * icon, starts the countdown and starts MultipumpHelper's wired search.
     */
    private void wiredCommand() {

        APDUBuilder myRequest = new APDUBuilder(3, 0);
        myRequest.addByte((byte) 0x78);
        LdmRequestSet requestSet = new LdmRequestSet();
        requestSet.setNoPiggyBackPoll(true);
        requestSet.setGeniApdu(myRequest);

        GuiContext.RequestSetStatusAdapter setGeniApdu = new GuiContext.RequestSetStatusAdapter() {
            @Override
            public void delivered() {
                super.delivered();
                R10kHomeScreen.setmHideTickIcon(true);
                startTimeout();

                new MultipumpHelper().setWiredSearch(gc);
            }

            @Override
            public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues completeValueSet, boolean hasErrors) {
                super.geniReply(request, reply, completeValueSet, hasErrors);

            }

            @Override
            public void rejected() {
                super.rejected();
            }

            @Override
            public boolean handleTimeOut() {

                return super.handleTimeOut();
            }
        };

        gc.sendRequestSet(requestSet, setGeniApdu);

        // Scheduled regardless of delivery, so the first poll runs about 1 s after sending.
        new Handler(Looper.getMainLooper()).postDelayed(this::searchPump2Function, DELAY1);
    }

    /**
     * Only logs the scaled search status from the snapshot taken in initUris, if present.
     */
    private void pumpSearchStatus() {

        LdmMeasure searchStatus = measurements.getMeasure(LdmUris.SAVER_SEARCH_STATUS);

        if (searchStatus != null) {

            Log.d("Search Status", "SearchStatus" + (int) searchStatus.getScaledValue());

        }
    }

    private void showNoPumpDialog() {

        if (!isSlaveFound && !isCancelled) {

            final R10kDialog dialog = gc.createDialog();
            dialog.setTitle(R.string.report_default_note);
            dialog.setText(R.string.no_pump_found_msg);
            dialog.setCenterButtonText(R.string.conn_lost_ir_retry);

            // Retry resends the wired command, whose delivery starts the countdown again; cancel
            // finishes the widget.
            dialog.setCenterButtonListener(() -> {

                dialog.hide();
                wiredCommand();
                stopCounter();

            });

            dialog.setCenterButton1Text(R.string.cancel);
            dialog.setCenterButton1Listener(() -> {
                dialog.hide();
                gc.finishWidget();
            });
            dialog.showDarkBg(R.color.go_merge_dark_transparent);
            dialog.show();
        }
    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind refreshKind) {

        // Each branch copies the selected pump's cached type and function strings into Str1 and
        // Str2 while no pump is found; a non-blank function string counts as a find and shows the
        // pump.
        if ((selectedPump == 2) && (null != measurements) && (slavePumpModel != null) && (!isSlaveFound)) {

            String pump2type = pump2typeMeasure.getStringValue();
            String pump2function = pump2functionMeasure.getStringValue();

            slavePumpModel.setPumpNameStr1(pump2type);
            slavePumpModel.setPumpNameStr2(pump2function);
            setSlaveFound(pump2function);

            updateSlave();

        } else if ((selectedPump == 3) && (null != measurements) && (slavePumpModel != null) && (!isSlaveFound)) {

            String pump2type = pump3typeMeasure.getStringValue();
            String pump2function = pump3functionMeasure.getStringValue();

            slavePumpModel.setPumpNameStr1(pump2type);
            slavePumpModel.setPumpNameStr2(pump2function);
            setSlaveFound(pump2function);
            updateSlave();

        } else if ((selectedPump == 4) && (null != measurements) && (slavePumpModel != null) && (!isSlaveFound)) {

            String pump2type = pump4typeMeasure.getStringValue();
            String pump2function = pump4functionMeasure.getStringValue();

            slavePumpModel.setPumpNameStr1(pump2type);
            slavePumpModel.setPumpNameStr2(pump2function);
            setSlaveFound(pump2function);
            updateSlave();

        }

        // Runs once, on the first notification still lacking a find.
        if (isFirst && !isSlaveFound) {

            wiredCommand();

            pumpSearchStatus();

            isFirst = false;
        }

        super.valueNotificationAsRootWidget(measurements, refreshKind);
    }

    @Override
    public void onLoosingFocus() {
        // Restores the tick icon; isCancelled makes any later tick or pending poll a no-op for
        // this widget.
        R10kHomeScreen.setmHideTickIcon(false);
        isCancelled = true;
        stopCounter();
        super.onLoosingFocus();
    }


    /**
     * Returns the same group it was given, after adding the children.
     */
    private LdmValueGroup addSelectedUri(LdmValueGroup ldmValueGroup) {

        ldmValueGroup.addChild(LdmUris.MP_P2_PUMPTYPE);
        ldmValueGroup.addChild(LdmUris.MP_P2_PUMPFUNCTION);

        ldmValueGroup.addChild(LdmUris.MP_P3_PUMPTYPE);
        ldmValueGroup.addChild(LdmUris.MP_P3_PUMPFUNCTION);

        ldmValueGroup.addChild(LdmUris.MP_P4_PUMPTYPE);
        ldmValueGroup.addChild(LdmUris.MP_P4_PUMPFUNCTION);

        ldmValueGroup.addChild(LdmUris.SAVER_NUMBER_OF_PUMPS);

        return ldmValueGroup;

    }

    private void selectedPumpWinkRequest() {
        LdmRequestSet ldmRequestSet = new LdmRequestSet();
        ldmRequestSet.sendCommand(winkUri);
        // Sends the wink command for the selected pump through sendRequestSetThenFinish.
        gc.sendRequestSetThenFinish(ldmRequestSet);
    }

    private void noOfPumpAvailable() {
        // Class 11, specifier 0 request with one byte and no piggyback poll; the count is read
        // from current measurements at delivery, not from the reply.
        APDUBuilder myRequest = new APDUBuilder(11, 0);
        myRequest.addByte((byte) 0x25);
        LdmRequestSet requestSet = new LdmRequestSet();
        requestSet.setNoPiggyBackPoll(true);
        requestSet.setGeniApdu(myRequest);

        GuiContext.RequestSetStatusAdapter setGeniApdu = new GuiContext.RequestSetStatusAdapter() {
            @Override
            public void delivered() {
                super.delivered();
                LdmValues ldmValues = gc.getCurrentMeasurements();
                LdmMeasure pumpTypeList = ldmValues.getMeasure(LdmUris.SAVER_NUMBER_OF_PUMPS);
                if (pumpTypeList != null) {
                    noOfPumps = (int) pumpTypeList.getScaledValue();
                }

            }

            @Override
            public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues completeValueSet, boolean hasErrors) {
                super.geniReply(request, reply, completeValueSet, hasErrors);

            }

            @Override
            public void rejected() {
                super.rejected();
            }

            @Override
            public boolean handleTimeOut() {

                return super.handleTimeOut();
            }
        };
        gc.sendRequestSet(requestSet, setGeniApdu);
    }
}
