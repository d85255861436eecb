/*
 * Base screen for connecting to hardware: it records which connection flow is active in state,
 * waits for or asks the user for a dongle, and runs direct-connect dialogs over radio or BLE.
 * Results arrive through onHardwareConnected, onMiDisconnected and onDeviceDiscoveryStopped, which
 * run the pending runnables or close directConnect. Both direct-connect starts act only in IDLE,
 * and handleStateReset, focus loss and a stopped discovery can move the widget back to IDLE.
 * Pending runnables are kept in fields and cleared after they run, so each fires at most once.
 */
package com.obnefen.r10k.gui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.appanalytics.Track;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.bt.BLEUtils;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.geni.GeniDevice;

import java.io.InputStream;

public class AbstractConnectWidget extends com.obnefen.r10k.gui.GuiWidget {

    /**
     * The dialog of the current direct-connect flow; cleared when the user cancels, when discovery
     * stops or when handleStateReset leaves RADIO_DIRECT.
     */
    R10kDialog directConnect = null;
    /**
     * Run once in onHardwareConnected if the dongle arrives while the dialog is showing, then
     * cleared.
     */
    private Runnable onDongleArrives = null;
    /**
     * Run once in onMiDisconnected when the dongle reports, then cleared.
     */
    private Runnable onDongleDisconnect = null;
    /**
     * Starts at IDLE; both direct-connect starts check for IDLE, which keeps two flows from
     * starting together.
     */
    private com.obnefen.r10k.gui.AbstractConnectWidget.STATE state = com.obnefen.r10k.gui.AbstractConnectWidget.STATE.IDLE;
    private R10kDialog demoOrTurnOnDongleDialog;

    public enum STATE {IDLE, IR, RADIO, RADIO_DIRECT, INTENT_SNAPSHOT, DEMO_SNAPSHOT, BLE, BLE_DIRECT}

    public AbstractConnectWidget(GuiContext gc, String barText, int dialogId) {
        super(gc, barText, dialogId);
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar currentBar) {
        currentBar.clear();
        return currentBar;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        setState(com.obnefen.r10k.gui.AbstractConnectWidget.STATE.IDLE);
    }

    /**
     * Track connect event
     *
     * @param connectionType The type of connection.
     */
    protected void trackConnectEvent(String connectionType) {
        // Event 1, with the connection type in both prop slot 1 and evar slot 1.
        Track track = new Track();
        track.setEventId(1);
        track.setProp(1, connectionType);
        track.setEvar(1, connectionType);
        gc.track(track);
    }

    protected boolean hasDongleConfiguration() {
        SharedPreferences pref = R10KApplication.getSharedPreferencesSingleton();
        String ip = pref.getString("simulator.ip", "");
        String btAddr = pref.getString("dongle.bt.address", "");
        // Either a simulator IP or a dongle Bluetooth address counts; missing keys default to
        // empty and so count as not configured.
        return ip.length() > 0 || btAddr.length() > 0;
    }

    public void connectToSnapshot(InputStream is) {
        if (is == null) return;
        // INTENT_SNAPSHOT is the one state onLoosingFocus does not reset, so it survives leaving
        // the screen.
        setState(com.obnefen.r10k.gui.AbstractConnectWidget.STATE.INTENT_SNAPSHOT);
        gc.activateSnapshot(is);
    }

    protected void whenDongleDisconnect(Runnable afterDongleDisconnect) {
        // With a configured, connected dongle, the runnable waits for onMiDisconnected while the
        // whole GUI is disabled; otherwise it is posted to the main thread 250 ms later, so it
        // never runs inside this call.
        if (hasDongleConfiguration() && gc.isHardwareConnected()) {
            onDongleDisconnect = afterDongleDisconnect;
            gc.setDisableEntireGui(true);
            gc.disconnectMiDongle();
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                afterDongleDisconnect.run();
            }, 250);
        }
    }

    protected void noMIDongle() {
        // The dialog text depends on whether a dongle is configured. Yes opens the dongle list
        // widget with id getId() + 1; No hides the dialog, which also ends
        // keepRequestingConnection at its next run because that loop requires the dialog to be
        // showing.
        demoOrTurnOnDongleDialog = gc.createDialog();
        if (hasDongleConfiguration()) {
            demoOrTurnOnDongleDialog.setTitle(R.string.connect_no_dongle_connected_title);
            demoOrTurnOnDongleDialog.setText(R.string.connect_no_dongle_connected_text);
        } else {
            demoOrTurnOnDongleDialog.setTitle(R.string.connect_no_dongle_configured_title);
            demoOrTurnOnDongleDialog.setText(R.string.connect_no_dongle_configured_text);
        }
        demoOrTurnOnDongleDialog.setYesListener(() -> {
            TrackerUtils.getTrackerInstance().trackEvent("DongleConnectDialogOkClicked");
            gc.enterGuiWidget(new ListBluetoothDongleWidget(gc, getId() + 1));
        });
        demoOrTurnOnDongleDialog.setNoListener(() -> {
            TrackerUtils.getTrackerInstance().trackEvent("DongleConnectDialogCancelClicked");
            demoOrTurnOnDongleDialog.hide();
        });
        demoOrTurnOnDongleDialog.show();
        TrackerUtils.getTrackerInstance().trackPage("DongleConnectionDialogShown");
    }

    protected void whenDongleReady(Runnable afterDongleArrives) {
        // If the  mi will automatically connect dongle we need a test here to also automatically dismiss the dialog
        if (hasDongleConfiguration() && gc.isHardwareConnected()) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                afterDongleArrives.run();
            }, 250);
        } else {
            // Stored before the dialog shows so onHardwareConnected can run it; polling starts at
            // once only when a configuration exists, and its first run happens synchronously here.
            onDongleArrives = afterDongleArrives;
            noMIDongle();
            if (hasDongleConfiguration()) {
                keepRequestingConnection.run();
            }
        }
    }

    /**
     * Requests a connection and re-posts itself every 5000 ms while the hardware is unconnected,
     * the dialog is showing and a runnable is pending; once any of these fails it stops without
     * re-posting.
     */
    private Runnable keepRequestingConnection = new Runnable() {
        @Override
        public void run() {
            if (!gc.isHardwareConnected() && demoOrTurnOnDongleDialog != null && demoOrTurnOnDongleDialog.isShowing() && onDongleArrives != null) {
                gc.requestDongleConnection();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(keepRequestingConnection, 5000);
            }
        }
    };

    @Override
    public void onMiDisconnected(boolean dongleConnected) {
        // A report with dongleConnected false leaves the runnable pending for a later report.
        if (onDongleDisconnect != null && dongleConnected) {
            onDongleDisconnect.run();
            onDongleDisconnect = null;
        }
    }

    @Override
    public void onHardwareConnected(boolean connected) {
        if (demoOrTurnOnDongleDialog != null && demoOrTurnOnDongleDialog.isShowing() && onDongleArrives != null) {
            // A report of false is ignored, so the dialog stays up and polling keeps going.
            if (connected) {
                demoOrTurnOnDongleDialog.hide();
                onDongleArrives.run();
                // Both are cleared so a later connect report does nothing.
                onDongleArrives = null;
                demoOrTurnOnDongleDialog = null;
            }
        }
    }

    @Override
    public SwitchDevicePreference shouldSwitchDevice(LdmDevice highestEtryDevice) {
        // Unit families 0x26 and 0x27 let the user decide whether to switch.

        if (highestEtryDevice instanceof GeniDevice) {
            // Only the low 8 bits are compared, so -1 reads as 255 and 0x126 as 0x26.
            int unitFamilyCode = 0xFF & ((GeniDevice) highestEtryDevice).getUnit_familiy();
            if (unitFamilyCode == 0x26 || unitFamilyCode == 0x27) {
                return SwitchDevicePreference.PROMPT_USER;
            }
        }

        // Any other family, and any device that is not a GeniDevice, prefers the slave.
        return SwitchDevicePreference.PREFER_SLAVE;
    }

    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        if (state != com.obnefen.r10k.gui.AbstractConnectWidget.STATE.INTENT_SNAPSHOT) state = com.obnefen.r10k.gui.AbstractConnectWidget.STATE.IDLE;
    }

    @Override
    public boolean onBackPressed() {
        return handleStateReset();
    }

    protected boolean handleStateReset() {
        // Returns true, consuming the back press, only for IR, RADIO and RADIO_DIRECT, after
        // stopping discovery and returning to IDLE; every other state, BLE_DIRECT included, is
        // left as is and returns false.
        switch (state) {
            case IR:
            case RADIO:
                gc.stopDeviceDiscovery();
                state = com.obnefen.r10k.gui.AbstractConnectWidget.STATE.IDLE;
                return true;
            case RADIO_DIRECT:
                if (directConnect != null) directConnect.hide();
                directConnect = null;
                gc.stopDeviceDiscovery();
                state = com.obnefen.r10k.gui.AbstractConnectWidget.STATE.IDLE;
                return true;
            default:
        }
        return false;
    }

    protected com.obnefen.r10k.gui.AbstractConnectWidget.STATE getState() {
        return state;
    }

    protected void setState(com.obnefen.r10k.gui.AbstractConnectWidget.STATE state) {
        this.state = state;
    }

    @Override
    public boolean shouldContinueWithoutDongle() {
        // The reset result is ignored; continuing without a dongle is always allowed.
        handleStateReset();
        return true;
    }

    protected void startDirectConnect() {
        if (getState() == com.obnefen.r10k.gui.AbstractConnectWidget.STATE.IDLE) {
            // Discovery starts before the dialog is built; cancelling the dialog returns to IDLE
            // and stops discovery.
            setState(com.obnefen.r10k.gui.AbstractConnectWidget.STATE.RADIO_DIRECT);
            gc.discoverDevices(GuiContext.CONNECT.RADIO_DIRECT);
            directConnect = gc.createDialog();
            directConnect.setTitle(R.string.pump_connection_dialog_title);
            directConnect.setText(R.string.pump_connection_dialog_text_new);
            directConnect.showPump();
            directConnect.setNoListener(() -> {
                setState(com.obnefen.r10k.gui.AbstractConnectWidget.STATE.IDLE);
                directConnect = null;
                gc.stopDeviceDiscovery();
            });
            directConnect.show();
        }
    }

    protected void startBLEDirectConnect(final GuiContext.CONNECT directType, final boolean islistDirectConnect) {
        if (getState() == com.obnefen.r10k.gui.AbstractConnectWidget.STATE.IDLE) {
            setState(com.obnefen.r10k.gui.AbstractConnectWidget.STATE.BLE_DIRECT);
            gc.discoverDevices(directType);
            // A previous dialog that is still showing is hidden before its reference is replaced.
            if (directConnect != null && directConnect.isShowing()) {
                directConnect.hide();
            }

            directConnect = gc.createDialog();
            directConnect.setTitle(R.string.pump_ble_connection_dialog_title);
            directConnect.setBleText(R.string.pump_connection_dialog_text_new);
            directConnect.showBlePump();
            directConnect.setNoListener(() -> {
                setState(com.obnefen.r10k.gui.AbstractConnectWidget.STATE.IDLE);
                directConnect = null;
                gc.stopDeviceDiscovery();
                // BLE cleanup happens only when a BLE handler exists: a connected gateway is
                // disconnected first, then the fixed command is sent, then the cancel is tracked
                // as a list or direct cancel according to islistDirectConnect.
                if (null != BLEUtils.getInstance().getBleHandler(gc)) {

                    if ((null != BLEUtils.getInstance().getConnectedGFBGateway(gc))) {

                        BLEUtils.getInstance().disconnectGFPeripheral(gc);
                    }

                    BLEUtils.getInstance().sendCmdToGFPeripheral("FFFF", (byte) 0x00, gc);

                    if (islistDirectConnect) {
                        AdobeTracker.getInstance().trackBleListDirectCancel();
                    } else {
                        AdobeTracker.getInstance().trackBleDirectCancel();
                    }
                }
            });
            directConnect.show();
        }
    }

    @Override
    public void onDeviceDiscoveryStopped() {
        // With no tracked dialog the state is left unchanged.
        if (directConnect != null) {
            directConnect.hide();
            directConnect = null;
            setState(com.obnefen.r10k.gui.AbstractConnectWidget.STATE.IDLE);
        }
    }


    public R10kDialog getR10kdialogInstance() {
        // Null when no direct-connect dialog is open.
        return directConnect;
    }

    public void broadcastListConnectionCodeStatus() {

        // One Intent with no extras is sent twice, first with the data-received action and then
        // with the error action.
        Intent listConnectionCodeUpdatedIntent = new Intent();
        listConnectionCodeUpdatedIntent.setAction("com.soldarel.bnp.blehandler.action.didReceiveDataFromGFPeripheral");
        R10KApplication.getInstance().sendBroadcast(listConnectionCodeUpdatedIntent);
        listConnectionCodeUpdatedIntent.setAction("com.soldarel.bnp.blehandler.action.errorDidOccur");
        R10KApplication.getInstance().sendBroadcast(listConnectionCodeUpdatedIntent);
    }

}
