/*
 * Runs the assist step that searches for bus-connected pumps, lists them and confirms the
 * multi-pump setup. showAsRootWidget requests the search timeout; that reply sends the wired
 * search command and, 10 s later, a search-status request, which may in turn request the pump
 * count. A positive count requests function names for pumps 2 to 4 and starts searchRunnable. It
 * polls every 3 s until pumps are named and the search reports finished, four pumps are counted,
 * or the timeout passes. pumpDetails, the counters and isCancelled are shared by these callbacks.
 * Confirming opens a dialog whose Finish sets TP mode, sends command 92 and leaves the pump.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.geni.APDUBuilder;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.assist.AssistStep;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiPumpSelectionWidget extends AssistStep implements WinkCallback {

    private static final String TAG = "MultiPumpSelectionWidget";

    /**
     * Command number sent by actionConfirm once the TP mode request has been delivered.
     */
    private static final int MP_CMD = 92;

    protected TextView message;
    protected ViewGroup mRootView;

    private boolean isCancelled = false;

    /**
     * Control bytes for getDataRequest; the delivered callback compares against the same value to
     * choose which measurement to read.
     */
    private static final int NO_OF_PUMPS = 37;
    private static final int SEARCH_STATUS = 38;
    private static final int SEARCH_TIMEOUT = 39;

    /**
     * Number Of Slaves Found
     */
    protected int noOfPumps = 0;

    /**
     * SearchTimeOut Value
     */
    private int timeOutSeconds = 0;

    /**
     * Cumulative value to calculate each run time
     */
    private int searchProgressTime = 0;

    /**
     * Posts the first status request after 10 s and each 3 s searchRunnable on the main looper;
     * onLoosingFocus clears everything pending here.
     */
    private final Handler searchHandler = new Handler(Looper.getMainLooper());

    /**
     * Search Status
     */
    protected boolean searchStatus;

    /**
     * Keyed by pump position 2, 3 or 4 as passed to setFunctionName; an entry with an empty name
     * counts as not found.
     */
    protected HashMap<Integer, MultiPumpDetails> pumpDetails = new HashMap<>();
    /**
     * Filled by setPumpDetails from the named entries of pumpDetails and handed to the
     * RecyclerView adapter.
     */
    List<MultiPumpDetails> pumpDetailList = new ArrayList<>();

    protected LdmValues measurements;

    private RecyclerView recyclerView;

    /**
     * One polling round: it counts 3000 ms toward the timeout and asks for a fresh status. The
     * check below reads searchStatus from an earlier reply, because the new request answers later.
     * Example: with a 30000 ms timeout and no named pump, the tenth round reaches 30000 and shows
     * the no-pump dialog instead of polling again.
     */
    private final Runnable searchRunnable = () -> {
        // Set by onLoosingFocus and by the Finish button, so a round already posted does nothing
        // afterwards.
        if (isCancelled) {
            return;
        }
        searchProgressTime = searchProgressTime + 3000;
        getDataRequest(SEARCH_STATUS);
        // Stops polling when a named pump exists and the last status reported the search finished,
        // or when the count reached 4.
        if ((isPumpAvailable() && searchStatus) || noOfPumps == 4) {
            setPumpDetails();
        } else {
            if (searchProgressTime >= timeOutSeconds) {
                showNoPumpDialog();
            } else {
                // getPumpDetails requests the names again and posts the next round, which keeps
                // the loop going.
                getPumpDetails();
            }
        }
    };


    protected MultiPumpSelectionWidget(GuiContext gc, String name, int widgetType) {
        super(gc, name, widgetType);
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup ldmValueGroup) {
        super.addUrisForRootWidget(addSelectedUri(ldmValueGroup));
    }

    @Override
    public void showAsRootWidget(ViewGroup content) {
        // isCancelled is reset so polling can run again after an earlier loss of focus; the
        // RecyclerView gets its adapter only later, in setPumpDetails.
        super.showAsRootWidget(content);
        mRootView = inflateViewGroup(R.layout.multipump_selection, content);
        isCancelled = false;
        message = mRootView.findViewById(R.id.confirmButtonMessage);
        message.setVisibility(View.GONE);
        measurements = gc.getCurrentMeasurements();
        // Order matters: each holder call also sets the confirm button, so the later call decides;
        // both calls here leave it disabled.
        searchHolderVisibility(true);
        pumpHolderVisibility(false);
        getDataRequest(SEARCH_TIMEOUT);

        recyclerView = mRootView.findViewById(R.id.recyclerview);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(mRootView.getContext()));
        TrackerUtils.getTrackerInstance().trackPage("selectBusConnectionPumpWidgetShown");
    }

    @Override
    protected int getAssistTitleId() {
        return R.string.assist_multipumpsetup_select_additional_pump;
    }


    /**
     * Enabling shows the message and black text; disabling hides the message and uses grey text.
     * The listener that opens the setup dialog is set again on every call, and Android fires it
     * only while the button is enabled.
     */
    protected void enableConfirmButton(boolean status) {

        Button confirmButton = mRootView.findViewById(R.id.confirm_button);

        confirmButton.setEnabled(status);
        if (status) {
            message.setVisibility(View.VISIBLE);
            confirmButton.setTextColor(Color.BLACK);
        } else {
            message.setVisibility(View.GONE);
            confirmButton.setTextColor(Color.GRAY);
        }
        confirmButton.setOnClickListener(view -> {
            showMultiPumpDialog();
        });

    }

    /**
     * Hiding the search holder enables confirm; showing it disables confirm.
     */
    protected void searchHolderVisibility(boolean visible) {
        LinearLayout searchView = mRootView.findViewById(R.id.search_holder);
        setViewVisibility(searchView, visible);
        enableConfirmButton(!visible);
    }

    /**
     * Confirm follows the pump holder and is enabled only while that holder is shown.
     */
    protected void pumpHolderVisibility(boolean visible) {
        LinearLayout pumpView = mRootView.findViewById(R.id.pump_holder);
        setViewVisibility(pumpView, visible);
        enableConfirmButton(visible);
    }

    protected void setViewVisibility(LinearLayout mView, boolean visible) {
        if (visible) {
            mView.setVisibility(View.VISIBLE);
        } else {
            mView.setVisibility(View.GONE);
        }
    }

    /**
     * Asks MultipumpHelper for the bus name of the given pump position; only a reply without an
     * exception updates pumpDetails.
     */
    private void setFunctionName(int pumpSelected, LdmUri pumpUri) {

        MultipumpHelper helper = new MultipumpHelper();
        helper.getBusPumpName(gc, pumpSelected, pumpUri, (str, requestType, e) -> {

            if (e == null) {
                updatePumpNameDetails(pumpSelected, pumpUri, str);
            }
        });
    }

    /**
     * For a known position it prefers the current string value of the function URI and falls back
     * to the helper's name. An unknown position is added with the helper's name and an empty type;
     * for example, the first reply for pump 3 creates pump 3's entry.
     */
    private void updatePumpNameDetails(int pumpSelected, LdmUri pumpUri, String str) {
        if (!pumpDetails.isEmpty() && pumpDetails.containsKey(pumpSelected)) {
            for (Integer key : pumpDetails.keySet()) {
                if (key == pumpSelected) {
                    MultiPumpDetails pump = pumpDetails.get(key);
                    if (pump != null) {
                        String value = measurements.getMeasure(pumpUri).getStringValue();
                        if (value != null && !value.isEmpty()) {
                            pump.setPumpName(value.trim());
                        } else {
                            pump.setPumpName(str.trim());
                        }
                        pump.setPumpType(pump.getPumpType());
                    }
                    pumpDetails.put(pumpSelected, pump);
                }
            }
        } else {
            pumpDetails.put(pumpSelected, new MultiPumpDetails(str.trim(), ""));
        }
        // Drops at most one empty-named entry per call, for example one left by a blank helper
        // reply.
        filterPumpDetails();
    }

    /**
     * Removes the first pump entry that has an empty name.
     */
    protected void filterPumpDetails() {
        // Returning right after the removal means the keySet iteration never continues after the
        // map has changed.
        if (!pumpDetails.isEmpty()) {
            for (Integer key : pumpDetails.keySet()) {
                MultiPumpDetails pump = pumpDetails.get(key);
                if (pump != null && pump.getPumpName().isEmpty()) {
                    pumpDetails.remove(key);
                    return;
                }
            }
        }
    }

    /**
     * True when at least one entry has a non-empty name; an empty map gives false.
     */
    protected boolean isPumpAvailable() {
        boolean pumpAvailable = false;
        if (!pumpDetails.isEmpty()) {
            for (Integer key : pumpDetails.keySet()) {
                MultiPumpDetails pump = pumpDetails.get(key);
                if (pump != null && !pump.getPumpName().isEmpty()) {
                    pumpAvailable = true;
                    break;
                }
            }
        }
        return pumpAvailable;
    }


    /**
     * This is method to enable pump list
     */
    private void updateSlave() {
        // Does nothing before the view is inflated. Both holder calls end in
        // enableConfirmButton(true), so confirm ends up enabled.
        if (mRootView != null) {
            if (pumpDetailList != null && !pumpDetailList.isEmpty()) {
                pumpHolderVisibility(true);
                searchHolderVisibility(false);
            }
        }
    }

    /**
     * Starts the wired search through MultipumpHelper; runs on every search-timeout reply,
     * including after Retry.
     */
    private void wiredCommand() {
        MultipumpHelper helper = new MultipumpHelper();
        helper.setWiredSearch(gc);
    }

    /**
     * Sends a one-byte APDU built with APDUBuilder(11, 0) that carries the control value, without
     * piggy-back polling. On delivery, a timeout reply leads to the wired search, and a status
     * reply may request the pump count. A count reply leads to name requests or another round. If
     * measurements is null, nothing happens.
     */
    private void getDataRequest(int control_value) {

        APDUBuilder builder = new APDUBuilder(11, 0);
        byte b = (byte) control_value;
        builder.addByte(b);//control value
        LdmRequestSet set = new LdmRequestSet();
        set.setNoPiggyBackPoll(true);
        set.setGeniApdu(builder);

        GuiContext.RequestSetStatusAdapter statusAdapter = new GuiContext.RequestSetStatusAdapter() {

            @Override
            public void delivered() {
                super.delivered();
                // Hides the tick icon while searching; onLoosingFocus and the Finish button show
                // it again.
                R10kHomeScreen.setmHideTickIcon(true);
                if (measurements != null) {
                    if (control_value == SEARCH_TIMEOUT) {
                        getSearchTimeOut();
                    } else if (control_value == SEARCH_STATUS) {
                        getSearchStatus();
                        // noOfPumps stays 0 until a count is read, so each status reply requests
                        // the count until then.
                        if (noOfPumps == 0) {
                            getDataRequest(NO_OF_PUMPS);
                        }
                    } else if (control_value == NO_OF_PUMPS) {
                        getNumberOfPumps();
                    }
                }
            }

            @Override
            public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues measures,
                                  boolean everythingOkay) {
                super.geniReply(request, reply, measures, everythingOkay);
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
        gc.sendRequestSet(set, statusAdapter);

    }

    /**
     * The cast truncates before the multiplication, so a scaled value of 45.7 gives 45000 ms. A
     * missing measure keeps the previous value, which is 0 on the first run. The first status
     * request follows 10 s after the wired search command.
     */
    private void getSearchTimeOut() {

        LdmMeasure measureTimeOutSeconds = measurements.getMeasure(LdmUris.SAVER_MP_SEARCH_TIMEOUT);
        if (measureTimeOutSeconds != null) {
            timeOutSeconds = (int) measureTimeOutSeconds.getScaledValue() * 1000;
        }

        wiredCommand();

        searchHandler.postDelayed(() -> {
            getDataRequest(SEARCH_STATUS);
        }, 10000);
    }

    protected void getNumberOfPumps() {
        // The cast truncates the count; a missing measure leaves noOfPumps unchanged.
        LdmMeasure measureTimesPumps = measurements.getMeasure(LdmUris.SAVER_NUMBER_OF_PUMPS);
        if (measureTimesPumps != null) {
            noOfPumps = (int) measureTimesPumps.getScaledValue();
        }
        // With a count of 0 or no measure, the next poll is still scheduled until the timeout has
        // shown the no-pump dialog.
        if (noOfPumps > 0) {
            getPumpDetails();
        } else if (searchProgressTime == 0 || searchProgressTime < timeOutSeconds) {
            Log.i(TAG, "number Of Pumps returns empty");
            // Removing before posting keeps at most one searchRunnable pending.
            searchHandler.removeCallbacks(searchRunnable);
            searchHandler.postDelayed(searchRunnable, 3000);
        }
    }

    /**
     * searchStatus becomes true only for a scaled status of 0; without the measure, the previous
     * value stays.
     */
    protected void getSearchStatus() {
        LdmMeasure measureTimesPumps = measurements.getMeasure(LdmUris.SAVER_SEARCH_STATUS);
        if (measureTimesPumps != null) {
            searchStatus = (int) measureTimesPumps.getScaledValue() == 0;
        }
    }

    /**
     * Requests names for positions 2, 3 and 4, then replaces any pending round with one 3 s later.
     */
    private void getPumpDetails() {
        setFunctionName(2, LdmUris.MP_P2_PUMPFUNCTION);
        setFunctionName(3, LdmUris.MP_P3_PUMPFUNCTION);
        setFunctionName(4, LdmUris.MP_P4_PUMPFUNCTION);

        searchHandler.removeCallbacks(searchRunnable);
        searchHandler.postDelayed(searchRunnable, 3000);
    }


    /**
     * Appends every named pump to whatever pumpDetailList already holds, shows the list and stops
     * polling; with no named pump, it shows the no-pump dialog instead.
     */
    private void setPumpDetails() {

        for (Integer key : pumpDetails.keySet()) {
            MultiPumpDetails pump = pumpDetails.get(key);
            if (pump != null && !pump.getPumpName().isEmpty()) {
                pumpDetailList.add(pump);
            }
        }
        if (!pumpDetailList.isEmpty()) {
            // The adapter receives this widget, which implements WinkCallback, along with the
            // list.
            MultiPumpSelectionAdapter adapter = new MultiPumpSelectionAdapter(this, pumpDetailList);
            recyclerView.setAdapter(adapter);
            adapter.setListDetails(pumpDetailList);
            updateSlave();
            searchHandler.removeCallbacks(searchRunnable);
        } else {
            showNoPumpDialog();
        }
    }

    /**
     * Retry clears the count, the progress and the found pumps, then restarts from the
     * search-timeout request, which resends the wired search. Cancel finishes the widget.
     */
    private void showNoPumpDialog() {
        final R10kDialog mDialog = gc.createDialog();
        mDialog.setTitle(R.string.report_default_note);
        mDialog.setText(R.string.no_pump_found_msg);
        mDialog.setCenterButtonText(R.string.conn_lost_ir_retry);
        mDialog.setCenterButtonListener(() -> {
            mDialog.hide();
            noOfPumps = 0;
            searchProgressTime = 0;
            pumpDetails.clear();
            getDataRequest(SEARCH_TIMEOUT);
        });

        mDialog.setCenterButton1Text(R.string.cancel);
        mDialog.setCenterButton1Listener(() -> {
            mDialog.hide();
            gc.finishWidget();
        });
        mDialog.showDarkBg(R.color.go_merge_dark_transparent);
        mDialog.show();

    }

    @Override
    public void onLoosingFocus() {
        R10kHomeScreen.setmHideTickIcon(false);
        // Once isCancelled is set, any round that still runs returns at once and
        // showMultiPumpDialog does nothing.
        isCancelled = true;
        // Stops polling; showAsRootWidget starts the search again from the timeout request.
        searchHandler.removeCallbacksAndMessages(null);
        noOfPumps = 0;
        searchProgressTime = 0;
        super.onLoosingFocus();
    }

     /**
      * Adds the type and function URIs of pumps 2 to 4 to the root group; updatePumpNameDetails
      * later reads the function values from measurements.
      */
     protected LdmValueGroup addSelectedUri(LdmValueGroup group) {
        group.addChild(LdmUris.MP_P2_PUMPTYPE);
         group.addChild(LdmUris.MP_P2_PUMPFUNCTION);
         group.addChild(LdmUris.MP_P3_PUMPTYPE);
         group.addChild(LdmUris.MP_P3_PUMPFUNCTION);
         group.addChild(LdmUris.MP_P4_PUMPTYPE);
         group.addChild(LdmUris.MP_P4_PUMPFUNCTION);

        return group;
    }

    private void showMultiPumpDialog() {
        if (isCancelled) {
            return;
        }
        // Finish runs the setup chain, clears the found pumps and shows the tick icon again. It
        // also sets isCancelled, so later confirm clicks return early until showAsRootWidget runs
        // again.
        final R10kDialog mDialog = gc.createDialog();
        mDialog.setTitle(R.string.setup_complete);
        mDialog.setText(R.string.assist_multipump_wait_many_minutes);
        mDialog.setCenterButtonText(R.string.finish);
        mDialog.setCenterButtonListener(() -> {
            executeSetup();
            pumpDetails.clear();
            R10kHomeScreen.setmHideTickIcon(false);
            isCancelled = true;
            mDialog.hide();
        });
        mDialog.showDarkBg(R.color.go_merge_dark_transparent);
        mDialog.show();

    }

    /**
     * First link of the Finish chain: TP mode is set through MultipumpHelper, and only its
     * delivery triggers actionConfirm.
     */
    private void executeSetup() {
        R10kHomeScreen.setmHideTickIcon(true);
        GuiContext.RequestSetStatusAdapter statusAdapter = new GuiContext.RequestSetStatusAdapter() {
            @Override
            public void delivered() {
                actionConfirm();
            }
        };
        MultipumpHelper multipumpHelper = new MultipumpHelper();
        multipumpHelper.setTPMode(gc, statusAdapter);
    }


    /**
     * Second link: sends MP_CMD, and its delivery makes the GUI context leave the pump.
     */
    private void actionConfirm() {
        GuiContext.RequestSetStatusAdapter multipumpStatusAdapter = new GuiContext.RequestSetStatusAdapter() {
            @Override
            public void delivered() {
                gc.leavePump();
            }
        };

        MultipumpHelper helper = new MultipumpHelper();
        helper.sendCommand(gc, MP_CMD, multipumpStatusAdapter);
    }

    /**
     * Builds a direct GENI telegram addressed to the current device's handle, or to 0x20 when no
     * device is current. Indexes 0, 1 and 2 each add a different APDU; any other index only logs,
     * and the telegram is sent without an added APDU.
     */
    private void selectedPumpWinkRequest(int index) {
        byte proc = (byte) 0x27;
        byte conf = (byte) 0x01;

        byte dida = (byte) (0x20);
        if (gc.hasCurrentDevice()) {
            GeniDevice gd = (GeniDevice) gc.getCurrentDevice();
            dida = gd.getAddress().getDeviceHandle();
        }

        GeniBuilder builder = new GeniBuilder(proc, conf, dida);
        switch (index) {
            case 0:
                builder.addAPDU(3, 2, (byte) 0x69);
                break;
            case 1:
                builder.addAPDU(3, 2, (byte) 0x6A);
                break;
            case 2:
                builder.addAPDU(3, 2, (byte) 0x6B);
                break;
            default:
                Log.i(TAG, "No wink request");
        }

        GeniTelegram telegram = builder.close().asTelegram();
        List<GeniTelegram> sendTelegrams = new ArrayList<GeniTelegram>();
        sendTelegrams.add(telegram);
        SendCommandsStatusHandler handler = new SendCommandsStatusHandler();
        gc.sendDirectTelegrams(sendTelegrams, handler, 100);
    }

    @Override
    public void onWinkRequested(int index) {
        selectedPumpWinkRequest(index);
    }


    /**
     * Only a GENI reply has an effect, re-enabling the whole GUI; completion, timeouts and
     * rejections are just logged, and a telegram timeout returns false.
     */
    private class SendCommandsStatusHandler implements LdmRequestSetStatusHandler {

        @Override
        public void requestCompleted() {
            Log.d(TAG, "SendCommandsStatusHandler requestCompleted");
        }

        @Override
        public void requestTimedOut() {
            Log.d(TAG, "SendCommandsStatusHandler requestTimedOut");
        }

        @Override
        public void telegramRejected(GeniTelegram request, GeniTelegram replay) {
            Log.d(TAG, "SendCommandsStatusHandler telegramRejected");
        }

        @Override
        public boolean telegramTimedOut(GeniTelegram request) {
            Log.d(TAG, "SendCommandsStatusHandler telegramTimedOut");
            return false;
        }

        @Override
        public GeniTelegram geniReply(GeniTelegram request, GeniTelegram reply,
                                      LdmValues measures, boolean everythingOkay) {
            gc.setDisableEntireGui(false);
            return null;
        }

    }

    @Override
    public boolean onBackPressed() {
        // Returns true for every back press, whatever state the search is in.
        return true;
    }

    @Override
    public boolean skipWidgetOnReturn() {
        return true;
    }
}
