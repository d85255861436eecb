/*
 * Carries GENI telegrams to and from a pump over a Bluetooth LE gateway, and turns gateway
 * broadcasts into device discovery, connection and error handling. Outgoing telegrams wait in a
 * shared queue; sendGeniData moves the head into a single in-flight slot, converts its hex text to
 * bytes and hands them to BLEUtils. Replies and failures arrive as broadcasts to the inner
 * BleDataReceiver. During discovery a reply creates the device; otherwise the reply is checked
 * against the in-flight request, delivered to the device manager, and the next telegram is sent.
 * Transmission errors resend the in-flight telegram after a delay, up to a retry limit, while a
 * second receiver connects to the gateway whose MAC was picked from the scan list.
 */
package com.obnefen.r10k.bt.geni;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.soldarel.blehandler.BleHandler;
import com.soldarel.blehandler.GFBGateway;
import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.dialog.DialogUtils;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.bt.BLEUtils;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.ldm.LdmDeviceManager;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.geni.GeniBus;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniDeviceAddress;
import com.obnefen.r10k.ldm.geni.GeniDeviceManager;
import com.obnefen.r10k.ldm.geni.GeniDeviceState;
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl;
import com.obnefen.redirectapp.RedirectGo2App;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The bus id reported to the rest of the stack is BLE, and the type parameters tie this bus to the
 * device manager passed in.
 */
public class BLECommunicationManager<BLEDeviceAddress extends GeniDeviceAddress, BLEDevice extends GeniDevice>
        extends GeniBus<BLEDeviceAddress, BLEDevice> {

    public static final String BLE_LIST_ADVERTISEMENTNAME = "BLE AdvertiseName";
    /**
     * Serves both as the action BleListConnectionReceiver filters on and as the extra key that
     * holds the chosen MAC.
     */
    public static final String BLE_LIST_ADVERTISEMENTMAC = "BLE AdvertiseMac";
    /**
     * Serves as the action of the plain disconnect broadcast and as the boolean extra key in both
     * disconnect broadcasts.
     */
    public static final String DISCONNECTED_STATUS = "diconnectedstatus";
    /**
     * Action of the disconnect broadcast sent while discovery runs in list mode.
     */
    private static final String DISCONNECTED_LIST_STATUS = "diconnectedliststatus";
    /**
     * Timeout per telegram used when registering a status handler.
     */
    private static final int POLL_TIMEOUT_PR_TELEGRAM = 2500;
    private static final String TAG = "BLECommunicationManager";
    /**
     * Checked with <=, so a telegram may be resent while the count runs from 0 to 10. That allows
     * eleven resends before giving up.
     */
    private static final int SEND_TELEGRAM_RETRY_MAX = 10;
    /**
     * Cached by isSkyConDevice on the first non-null lookup and cleared on each connect.
     */
    protected GFBGateway connectedGateway;
    /**
     * The telegrams which are pending to be send.
     */
    private List<GeniTelegram> telegrams = new ArrayList<GeniTelegram>();
    /**
     * The one telegram that was sent and is awaiting its reply; null means nothing is in flight,
     * so sendGeniData may send the queue head. It is cleared when a reply is handled, on reset, at
     * discovery start and by dropAllPendingTelegrams.
     */
    private GeniTelegram sendingTelegrams;
    private GuiContext guiContext;
    /**
     * Device created from the last discovery reply. Delivered replies go to this device, and its
     * state records class 10 telegrams.
     */
    private BLEDevice device;
    /**
     * Latest gateway scan list, replaced on each scan update and sorted by advertised name; the
     * list receiver matches MACs against it.
     */
    private ArrayList<GFBGateway> mGFBGatewayObj;
    private GeniDeviceManager<BLEDeviceAddress, BLEDevice> geniDeviceManager;
    /**
     * Last MAC received from the list broadcast; on disconnect in list mode it is used to connect
     * again.
     */
    private String advMAC;
    /**
     * Counts resends of the in-flight telegram. It goes back to zero when a reply is accepted or
     * when the error path hits the retry limit.
     */
    private int retryCount = 0;
    /**
     * Created together with the bus; this class does not register it itself and hands it out
     * through getReceiver.
     */
    private BLECommunicationManager<BLEDeviceAddress, BLEDevice>.BleDataReceiver receiver = new BleDataReceiver();
    /**
     * When false, the reply to the in-flight telegram is consumed without being delivered and
     * without any retry. It is set false when a non-polling batch replaces the queue or the retry
     * limit is reached. It turns true again whenever a new telegram is taken from the queue.
     */
    private boolean shouldNotify = true;
    private BLECommunicationManager<BLEDeviceAddress, BLEDevice>.BleListConnectionReceiver bleListConnectionReceiver;
    /**
     * True while a list connection goes through the unbonded path; it picks which analytics events
     * fire on connect, on pairing errors and on first data.
     */
    private boolean isListDirectConnection;
    /**
     * Prefix for error toasts, and the log tag used when a resend fails.
     */
    private String errorTag = "Error";

    /**
     * Registers the list-connection receiver on the application context as soon as the bus is
     * built.
     */
    public BLECommunicationManager(GeniDeviceManager<BLEDeviceAddress, BLEDevice> deviceManager) {
        super(deviceManager);
        geniDeviceManager = deviceManager;
        registerReceiver();
    }

    /**
     * Have to be set when the UI is present.
     *
     * @param receiver the receiver gui service context used to report responses to.
     */
    public void setGuiContext(GuiContext receiver) {
        // Every BLEUtils call and every UI reaction in this class uses this context.
        guiContext = receiver;
    }

    @Override
    public String getBusId() {
        return "BLE";
    }

    public BLECommunicationManager<BLEDeviceAddress, BLEDevice>.BleDataReceiver getReceiver() {
        return receiver;
    }

    public BleListConnectionReceiver getBleListConnReceiver() {
        return bleListConnectionReceiver;
    }

    @Override
    public void startDeviceDiscovery(LdmDeviceManager.DISCOVERY_KIND kind) throws IOException {
        // Starting discovery abandons the in-flight telegram and the whole queue; no BLE scan is
        // started here.
        sendingTelegrams = null;
        telegrams.clear();
    }

    /**
     * Maps the request set to telegrams and sends them as a non-polling batch, which replaces
     * anything still queued. When the set asks for some URIs to be refreshed, their info mappings
     * are flushed first and one poll of exactly those URIs is scheduled on the poll table.
     */
    public void sendBleRequestSet(GeniDevice device, LdmRequestSet requestSet, LdmRequestSetStatusHandler ldmStatusHandler) {

        List<GeniTelegram> geniTelegramList = device.mapReqestSetToTelegrams(requestSet);
        List<LdmUri> refreshInfo = requestSet.getRefreshInfo();
        if (!refreshInfo.isEmpty()) {
            LdmUri[] array = refreshInfo.toArray(new LdmUri[refreshInfo.size()]);
            device.flushInfoMapping(array);
            LdmValueGroup group = new LdmValueGroupImpl();
            group.addChildren(array);

            geniDeviceManager.getPollTable().pollOnce(device, group, null);
        }
        sendTelegrams(geniTelegramList, ldmStatusHandler, POLL_TIMEOUT_PR_TELEGRAM, false);
    }

    @Override
    public void setDongleSelectedGeniAddress(byte unitIdentifier, byte geniBusAddress) {
        // TODO: No need to do this on BLE
    }

    @Override
    public void setDeviceKey(byte unitIdentifier, byte[] deviceKey) {
        // TODO: No need to do this on BLE
    }

    @Override
    public void sendTelegram(GeniTelegram geniTelegram) {
        // Only appends to the queue. Nothing is sent until sendGeniData runs again, through
        // sendTelegrams, after a reply, or from the error retry.
        telegrams.add(geniTelegram);
    }

    @Override
    public void sendTelegramForNextSubID(GeniTelegram GeniTelegram) {
        // Puts the telegram at the head of the queue, so it goes out before anything already
        // queued but after a telegram already in flight.
        telegrams.add(0, GeniTelegram);
    }

    @Override
    public boolean getLockedState(BLEDeviceAddress geniDeviceAddress) {
        // TODO: No need to do this on BLE
        return false;
    }

    /**
     * The device argument is not used. The list replaces the queue like any non-polling send, and
     * delay serves as the status-handler timeout.
     */
    public void sendDirectTelegrams(final GeniDevice device, final List<GeniTelegram> telegram, final LdmRequestSetStatusHandler handler, final int delay) throws IOException {
        sendTelegrams(telegram, handler, delay, false);
    }

    /**
     * Polling appends to the queue without clearing it and without muting the in-flight reply.
     */
    public void doPoll(List<GeniTelegram> telegrams, LdmRequestSetStatusHandler status) throws Exception {
        sendTelegrams(telegrams, status, POLL_TIMEOUT_PR_TELEGRAM, true);
    }

    /**
     * Adds a batch and then tries to send. A non-polling batch first clears the queue and sets
     * shouldNotify false, so the reply to a telegram already in flight is swallowed; the new batch
     * waits until that slot frees. A null or empty list skips all of this but still calls
     * sendGeniData.
     */
    private void sendTelegrams(List<GeniTelegram> telegramList, LdmRequestSetStatusHandler ldmStatusHandler, int timeout, boolean isPolling) {


        if (telegramList != null && !telegramList.isEmpty()) {

            if (!isPolling) {
                telegrams.clear();
                shouldNotify = false;
            }

            telegrams.addAll(telegramList);
            if (ldmStatusHandler != null) {
                // The handler is registered with the shared queue list itself, not only the new
                // telegrams, using the per-telegram timeout.
                geniDeviceManager.getStatusHandlerState().registerStatusHandler(ldmStatusHandler, telegrams, timeout);
            }
        }
        sendGeniData();
    }

    /**
     * Will actually send the data to the device.
     */
    private void sendGeniData() {
        byte[] sendData = null;
        try {
            // Sends only when idle: at most one telegram is in flight, and the next one leaves
            // after its reply is handled.
            if ((!telegrams.isEmpty()) && (sendingTelegrams == null)) {

                // A fresh telegram's reply is to be delivered, which undoes any muting left over
                // from an earlier batch.
                shouldNotify = true;
                sendingTelegrams = telegrams.get(0);
                telegrams.remove(0);
                // Class 10 data is recorded in the device state before the telegram leaves.
                handleClass10InitialTelegram(device.getDeviceState(), sendingTelegrams);
                // The text form is lower-cased and given a 0x prefix, so that
                // parseHexStringToBytes can strip the prefix and decode digit pairs.
                String telegramFmt = "0x" + sendingTelegrams.toString().toLowerCase().trim();
                Log.d("BLEM", "Req:" + telegramFmt);
                sendData = parseHexStringToBytes(telegramFmt);
                BLEUtils.getInstance().sendGENIToGFPeripheral(sendData, false, guiContext);
                Log.d(TAG, "Req Telegram:" + sendingTelegrams.toString());
            }
        } catch (Exception e) {
            // On failure the UI is re-enabled and the pump screen is left. The telegram already
            // taken from the queue stays in the in-flight slot.
            if (guiContext != null) {
                guiContext.setDisableEntireGui(false);
                guiContext.leavePump();
            }
            Log.e(TAG, "sendGeniData()::" + Arrays.toString(sendData) + "" + "::" + e.getMessage());
        }
    }

    /**
     * Will actually re-send the data to the device.
     */
    private void resendGeniData(GeniTelegram telegram) {
        // Sends the given telegram the same way sendGeniData does, but leaves the queue and the
        // in-flight slot untouched, and counts the attempt in retryCount.
        try {
            if (telegram != null) {
                byte[] sendData;

                Log.d(TAG, "Resend Req Telegram:" + sendingTelegrams.toString());
                String telegramFmt = "0x" + telegram.toString().toLowerCase().trim();
                sendData = parseHexStringToBytes(telegramFmt);
                Log.d("BLEM", "Req:" + telegramFmt);
                BLEUtils.getInstance().sendGENIToGFPeripheral(sendData, false, guiContext);
                retryCount++;
            }
        } catch (Exception e) {
            Log.e(errorTag, e.getMessage());
        }
    }

    /**
     * Only a telegram holding exactly one APDU, of data class 10, is recorded. For data bytes
     * 0x05, 0x12 and 0x34, bytes 1 and 2 form 0x1234 (4660), high byte first, and that value is
     * stored with 5.
     */
    private void handleClass10InitialTelegram(GeniDeviceState deviceState, GeniTelegram sendingTelegrams) {
        List<GeniAPDU> commands = sendingTelegrams.parseAsApduList();
        if ((commands != null) && (commands.size() == 1)) {
            GeniAPDU firstCommand = commands.get(0);

            // The first data byte is stored together with the value of the next two bytes
            if (firstCommand.getDataClass() == 10) {
                int newInitialClass10Telegram = 0;
                // Masking with 0xFF stops negative Java bytes from sign-extending: a data byte
                // 0xF0 adds 240, not -16.
                newInitialClass10Telegram |= 0xFF & firstCommand.getDataByte(1);
                newInitialClass10Telegram <<= 8;
                newInitialClass10Telegram |= 0xFF & firstCommand.getDataByte(2);

                deviceState.setClass10InitialTelegramSent(0xFF & firstCommand.getDataByte(0), newInitialClass10Telegram);
            }
        }
    }

    @Override
    public int getNumberOfOutstandingRequests() {
        // The in-flight telegram counts as one: three queued telegrams plus one awaiting its reply
        // gives 4.
        int outstandingRequests = 0;
        if (sendingTelegrams != null) {
            outstandingRequests = telegrams.size() + 1;
        } else {
            outstandingRequests = telegrams.size();
        }
        Log.d(TAG, "getNumberOfOutstandingRequests:" + outstandingRequests);
        return outstandingRequests;
    }

    @Override
    public void reset() {
        sendingTelegrams = null;
        telegrams.clear();
        if (BLEUtils.getInstance().getConnectedGFBGateway(guiContext) != null) {
            BLEUtils.getInstance().disconnectGFPeripheral(guiContext);
        }
    }

    /**
     * Decodes two characters per byte after dropping the first two characters. For "0x27a0fe" the
     * digits 27a0fe give bytes 0x27, 0xA0 and 0xFE, the last two stored as the negative Java bytes
     * -96 and -2. With an odd number of digits the last one is ignored, since the loop runs length
     * / 2 times.
     */
    private static byte[] parseHexStringToBytes(final String hexString) {
        String noPrefix = hexString.substring(2);

        // Strips everything that is not a lowercase hex digit
        String commandToParse = noPrefix.replaceAll("[^[0-9][a-f]]", "");

        byte[] out = new byte[commandToParse.length() / 2];

        for (int i = 0; i < commandToParse.length() / 2; i++) {
            String binaryToParse = "0x" + commandToParse.substring(i * 2, (i * 2) + 2);

            Long decodedLong = Long.decode(binaryToParse);

            // Long.decode reads the 0x prefix as hexadecimal, and byteValue keeps only the low 8
            // bits.
            out[i] = decodedLong.byteValue();
        }

        return out;
    }

    @Override
    public void stopDeviceDiscovery() {
        // Only clears the discovering kind on the device manager; no BLE scan is stopped here.
        geniDeviceManager.setDiscovering(null);
    }

    @Override
    public void connectToUnlockedDevice(byte deviceHandle) {

    }

    /**
     * Drop all pending telegrams.
     */
    @Override
    public void dropAllPendingTelegrams() {
        // Does the same clearing as reset but keeps the connection. A reply that arrives
        // afterwards, while the queue is empty, is ignored by handleBLEData.
        sendingTelegrams = null;
        telegrams.clear();
    }

    @Override
    public void dongleClearArtIR() {
    }

    @Override
    public void dongleScanRadio() {
    }

    /**
     * Matches by shape only: the same number of APDUs and the same data class at each position;
     * data bytes are not compared. Request classes [2, 3] accept a reply with classes [2, 3] but
     * reject [2] or [3, 2].
     */
    private boolean verifyMatchingReplyForRequest(GeniTelegram request, GeniTelegram reply) {
        List<GeniAPDU> reqApdus = request.parseAsApduList();
        List<GeniAPDU> repApdus = reply.parseAsApduList();

        if (reqApdus.size() != repApdus.size()) {
            return false;
        }

        for (int i = 0; i < reqApdus.size(); i++) {
            GeniAPDU reqApdu = reqApdus.get(i);
            GeniAPDU repApdu = repApdus.get(i);

            if (reqApdu.getDataClass() != repApdu.getDataClass()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reads the product from the second APDU of a discovery reply; handleBLEData calls this only
     * with replies of exactly three APDUs.
     */
    public BLEDevice createDeviceFromConReq(GeniDeviceAddress geniDeviceAddress, GeniTelegram reply) {

        List<GeniAPDU> apduList = reply.parseAsApduList();
        GeniAPDU geniAPDU = apduList.get(1);

        byte producttype = geniAPDU.getDataByte(0);
        byte productversion = geniAPDU.getDataByte(1);
        // Maximum speed is the high nibble of data byte 2. The shift works on a sign-extended int,
        // so the 0x0F mask is needed: byte 0xA5 shifts to -6 and masks to 10.
        byte maxspeed = (byte) ((geniAPDU.getDataByte(2) >> 4) & 0x0F);

        Log.d(TAG, "Found device : " + (int) producttype + " - " + (int) productversion + " - " + (int) maxspeed);
        Log.d(TAG, "geniDeviceAddress : " + geniDeviceAddress.toString());

        // Always builds a new plain GeniDevice from the address and the three product values, then
        // casts it to the bus's device type.
        BLEDevice newDevice = (BLEDevice) new GeniDevice(geniDeviceAddress, producttype, productversion, maxspeed);

        Log.d(TAG, " Bus ID : " + newDevice.getAddress().getBusId());

        return newDevice;
    }

    /**
     * Sends a broadcast that the list connection was disconnected.
     */
    public void broadcastListDisconnectStatus() {
        Intent intent = new Intent();
        intent.setAction(DISCONNECTED_LIST_STATUS);
        // Listeners read the boolean extra keyed by DISCONNECTED_STATUS, which is also the action
        // name of broadcastDisconnectStatus.
        intent.putExtra(DISCONNECTED_STATUS, true);
        // Setting the package limits delivery to receivers inside the app's own package.
        intent.setPackage("com.soldarel.go");
        R10KApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Sends a broadcast that the connection was disconnected.
     */
    public void broadcastDisconnectStatus() {
        Intent intent = new Intent();
        intent.setAction(DISCONNECTED_STATUS);
        intent.putExtra(DISCONNECTED_STATUS, true);
        intent.setPackage("com.soldarel.go");
        R10KApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Shows a dialog when the connection fails.
     */
    private void connectionTimeOutDialog(final Context context, String title, final String message) {
        // Nothing is shown while pumpSessionDisconnect() returns true. A null guiContext or a
        // dialog failure ends in the catch and is only logged.
        try {
            if (guiContext.pumpSessionDisconnect()) {
                return;
            }

            final R10kDialog infoDialog = guiContext.createDialog();
            infoDialog.setTitle(title);
            infoDialog.setText(message);
            infoDialog.setYesButtonText(R.string.general_ok);
            infoDialog.setYesListener(() -> {

                // The OK button acts by message. For the connect-failure text it drops pending
                // telegrams and leaves the pump view; for any other message it only hides the
                // dialog.
                if (message.equals(context.getString(R.string.connect_failure))) {
                    geniDeviceManager.getBleReceiver().dropAllPendingTelegrams();
                    guiContext.leavePump();
                } else {
                    infoDialog.hide();
                }
            });

            if (!infoDialog.isShowing()){
                infoDialog.show();
            }

        } catch (Exception ex) {
            Log.e(TAG, "Exception in connectionTimeOutDialog: " + ex.getMessage());
        }
    }

    /**
     * From Android 13 (API 33) the receiver is registered as not exported, so only broadcasts from
     * this app reach it; older versions use the form without that flag.
     */
    private void registerReceiver() {
        bleListConnectionReceiver = new BleListConnectionReceiver();
        IntentFilter filter = new IntentFilter(BLE_LIST_ADVERTISEMENTMAC);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            R10KApplication.getInstance().registerReceiver(bleListConnectionReceiver, filter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            R10KApplication.getInstance().registerReceiver(bleListConnectionReceiver, filter);
        }
    }

    /**
     * Inner class to listen for the advertised MAC of a device selected in the list.
     */
    public class BleListConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            advMAC = bundle.getString(BLE_LIST_ADVERTISEMENTMAC);

            if (mGFBGatewayObj != null) {
                for (GFBGateway gfbGatewayObj : mGFBGatewayObj) {
                    String macID;

                    macID = gfbGatewayObj.getGFBDeviceMacId();
                    if (LdmUtils.validateMacID(macID) && macID.trim().equalsIgnoreCase(advMAC.trim())) {

                        if (gfbGatewayObj.getGFBGateway() != null && (gfbGatewayObj.getGFBGateway()
                                .getBondState() != BluetoothDevice.BOND_BONDED)) {
                            R10kHomeScreen.globalConnectPumpWidget.connectBleListMAC(advMAC);

                            AdobeTracker.getInstance().trackBleListDirectConnect();
                            isListDirectConnection = true;
                        } else {
                            isListDirectConnection = false;
                            BLEUtils.getInstance().stopScanForGFPeripherals(guiContext);
                            BLEUtils.getInstance().connectToGFBGateway(gfbGatewayObj, guiContext);

                            AdobeTracker.getInstance().trackBleListConnect();
                            AdobeTracker.getInstance().trackBleListConnectGfPheripheral();
                        }
                    }
                }
            }
        }
    }

    /**
     * Inner class to listen for Broadcast messages from communication:ble classes.
     */
    public class BleDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {

            if (!isEnabled()) {
                return;
            }

            String action = intent.getAction();

            int actionValue = -1;
            switch (action) {
                case "com.soldarel.bnp.blehandler.action.didUpdateGFBGatewayScanList":
                    actionValue = 0;
                    break;
                case "com.soldarel.bnp.blehandler.action.didUpdateGFBDeviceScanList":
                    actionValue = 1;
                    break;
                case "com.soldarel.bnp.blehandler.action.didConnectToGFBGateway":
                    actionValue = 2;
                    break;
                case "com.soldarel.bnp.blehandler.action.didConnectToGFBDevice":
                    actionValue = 3;
                    break;
                case "com.soldarel.bnp.blehandler.action.didReceiveDataFromGFPeripheral":
                    actionValue = 4;
                    break;
                case "com.soldarel.bnp.blehandler.action.errorDidOccur":
                    actionValue = 5;
                    break;
                case "com.soldarel.bnp.blehandler.action.pairingStateChanged":
                    actionValue = 6;
                    break;
                case "com.soldarel.bnp.blehandler.action.didDisconnectGFPeripheral":
                    actionValue = 7;
                    break;
                case "com.soldarel.bnp.blehandler.action.didUpdateRSSIForGFPeripheral":
                    actionValue = 8;
                    break;
                case "com.soldarel.bnp.blehandler.action.didUpdateDeviceInfoForGFPeripheral":
                    actionValue = 9;
                    break;
            }

            switch (actionValue) {
                case 0:
                    handleBLEScan();
                    break;
                case 1:
                    break;
                case 2:
                    handleBLEConnect();
                    break;
                case 3:
                    handleBLEConnect();
                    break;
                case 4:
                    handleBLEData(intent);
                    break;
                case 5:
                    handleBLEError(context, intent);
                    break;
                case 6:
                    // Pairing changes are only logged, with their state and cause.
                    int bondStateStatus = intent.getIntExtra(
                            "com.soldarel.bnp.blehandler.extra.pairingState",
                            -1);
                    String bondStateCause =
                            intent.getStringExtra("com.soldarel.bnp.blehandler.extra.pairingString");

                    String bondState = "ACTION_pairingStateChanged - " + bondStateCause
                            + " STATE:" + bondStateStatus;
                    Log.d(TAG, bondState);
                    break;
                case 7:
                    handleBLEDisconnect(intent);
                    break;
            }
        }

        /**
         * Clears the cached gateway so isSkyConDevice reads the newly connected one, then sends a
         * connection request. Gateways that isSkyConDevice accepts get the request after a delay;
         * all others get it at once.
         */
        private void handleBLEConnect() {
            Log.d(TAG, "Handle BLE Connect");
            try {
                // Each connect looks the gateway up again.
                connectedGateway = null;
                //check for sky con device
                if (isSkyConDevice()) {

                    initiateSkyConListCommunication();

                } else {
                    // Send a connection request to the device
                    BLEUtils.getInstance()
                            .sendGENIToGFPeripheral(GeniTelegram.makeConnectionRequest((byte) 0xF8,
                                            (byte) 0xFF).raw, false,
                                    guiContext);
                }

                // Analytics events depend on how the connection was started: list-direct, list or
                // direct. Pairing is reported only for list-direct and direct connections.
                if (isListDirectConnection) {
                    AdobeTracker.getInstance().trackBleListDirectConnectedGfPheripheral();
                } else if (R10KApplication.isBleListConnection()) {
                    AdobeTracker.getInstance().trackBleListConnectedGfPheripheral();
                } else {
                    AdobeTracker.getInstance().trackBleDirectConnectedGfPheripheral();
                }

                if (isListDirectConnection) {
                    AdobeTracker.getInstance().trackBleListDirectBondStatepair();
                } else if (!R10KApplication.isBleListConnection()) {
                    AdobeTracker.getInstance().trackBleDirectBondStatepair();
                }

            } catch (Exception ex) {
                Log.e(TAG, "Exception in HandleBLEConnect method: " + ex.getMessage());
            }
        }

        /**
         * Looks the connected gateway up once and caches it; while no gateway is connected, the
         * lookup is repeated on every call. Returns true only for product family 1 or 38 with unit
         * type 10 and version 1.
         */
        public boolean isSkyConDevice() {

            if (connectedGateway == null) {
                connectedGateway = BLEUtils.getInstance().getConnectedGFBGateway(guiContext);
            }

            return (connectedGateway != null) && ((connectedGateway.getProductFamily() == 1
                    || connectedGateway.getProductFamily() == 38)
                    && (connectedGateway.getProductUnitType() == 10) && (connectedGateway.getProductVersion() == 1));
        }

        /**
         * Sends the connection request to a SkyCon device after a delay.
         */
        private void initiateSkyConListCommunication() {

            // The request is posted to the main looper and sent 1100 ms later.
            new Handler(Looper.getMainLooper()).postDelayed(() -> BLEUtils.getInstance()
                            .sendGENIToGFPeripheral(
                                    GeniTelegram.makeConnectionRequest((byte) 0xF8, (byte) 0xFF).raw,
                                    false,
                                    guiContext),
                    1100);
        }

        /**
         * Copies the gateway list from BLEUtils, gives it to the home screen widget and sorts it
         * by advertised name. When a direct or list-direct connection is waiting, each gateway
         * whose connect button was pushed stops the scan and is connected. If RedirectGo2App
         * reports that gateway's product as supported, the device is marked as not supported
         * instead and the method returns without connecting. Both request flags are cleared in
         * either case.
         */
        private void handleBLEScan() {
            Log.d(TAG, "HandleBLEScan");
            try {
                if (BLEUtils.getInstance().getBleHandler(guiContext) != null) {
                    mGFBGatewayObj = new ArrayList<>(
                            BLEUtils.getInstance().getGFBGatewayList(guiContext));

                    if (mGFBGatewayObj != null) {
                        if (R10kHomeScreen.globalConnectPumpWidget != null) {
                            R10kHomeScreen.globalConnectPumpWidget.setDeviceList(mGFBGatewayObj);
                        }
                        if (mGFBGatewayObj.size() >= 2) {
                            mGFBGatewayObj.sort((o1, o2) -> o1.getAdvertiseName()
                                    .compareTo(o2.getAdvertiseName()));
                        }

                        if (R10KApplication.isBleDirectButtonPressed() ||
                                R10KApplication.isBleListDirectConnection()) {

                            for (GFBGateway gfbGatewayObj : mGFBGatewayObj) {
                                if (gfbGatewayObj.getIsConnectButtonPushed()) {
                                    BLEUtils.getInstance().stopScanForGFPeripherals(guiContext);

                                    if (RedirectGo2App.isProductSupportedInGO2(gfbGatewayObj)) {
                                        geniDeviceManager.setDeviceNotSupported();
                                        R10KApplication.setBleDirectButtonPressed(false);
                                        R10KApplication.setBleListDirectConnection(false);
                                        return;
                                    }

                                    BLEUtils.getInstance().connectToGFBGateway(gfbGatewayObj,
                                            guiContext);

                                    if (R10KApplication.isBleListDirectConnection()) {
                                        AdobeTracker.getInstance()
                                                .trackBleListDirectConnectButtonPushed();
                                        AdobeTracker.getInstance()
                                                .trackBleListDirectConnectGfPheripheral();
                                    } else {
                                        AdobeTracker.getInstance()
                                                .trackBleDirectConnectButtonPushed();
                                        AdobeTracker.getInstance()
                                                .trackBleDirectConnectGfPheripheral();
                                    }

                                    R10KApplication.setBleDirectButtonPressed(false);
                                    R10KApplication.setBleListDirectConnection(false);
                                    Log.d(TAG, "ACKNOWLEGDE_SUCCESFULY (Button Pressed in Product)");
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "Exception in HandleBLEScan : " + ex.getMessage());
            }
        }

        /**
         * Handles a disconnect in a fixed order: choose between reconnecting and leaving the pump
         * view, tell list listeners, clear the connection flag and stop discovery. It then
         * restarts scanning with a forced pairing dialog, drops pending telegrams and disconnects
         * any gateway still reported as connected.
         */
        private void handleBLEDisconnect(Intent intent) {
            try {
                int disconnectStatusCode = intent.getIntExtra(
                        "com.soldarel.bnp.blehandler.extra.disconnectStatus",
                        -1);

                // In list mode, when no device connection was made and no direct button press is
                // pending, the stored list MAC is connected again instead of leaving the pump
                // view.
                if (R10KApplication.isBleListConnection() && (!R10KApplication.bleConnectionStatus) && !R10KApplication.isBleDirectButtonPressed()) {
                    R10kHomeScreen.globalConnectPumpWidget.connectBleListMAC(advMAC);
                } else {
                    guiContext.leavePump();
                }

                if (geniDeviceManager.getDiscovering() == LdmDeviceManager.DISCOVERY_KIND.BLE_LIST) {
                    broadcastListDisconnectStatus();
                }
                R10KApplication.bleConnectionStatus = false;

                geniDeviceManager.onDeviceDiscoveryStopped();

                BLEUtils.getInstance().startScanForGFPeripheralsForcePairingDialog(guiContext);

                geniDeviceManager.getBleReceiver().dropAllPendingTelegrams();
                if (BLEUtils.getInstance().getConnectedGFBGateway(guiContext) != null) {
                    BLEUtils.getInstance().disconnectGFPeripheral(guiContext);
                }

                Log.d(TAG, "DISCONNECTED SUCCESFULY STATUSCODE:" + disconnectStatusCode);

                // Status 5 shows a hint toast only to users at level 2000 or above; other users
                // get a log line. Status 8 opens the connection-lost dialog.
                if (disconnectStatusCode == 5) {
                    if (R10KPreferences.getCurrentUserLevel() >= 2000) {
                        showToast("Connection error: Maybe you need to push connect button on " +
                                "Soldarel device ");
                    } else {
                        Log.d(TAG, "Connection error: Maybe you need to push connect button on " +
                                "Soldarel device ");
                    }
                }

                if (disconnectStatusCode == 8) {
                    DialogUtils.getInstance().connectionLostDialog(guiContext);
                }

            } catch (Exception ex) {
                Log.e(TAG, "Exception in HandleBLEDisconnect : " + ex.getMessage());
            }
        }

        /**
         * Shows a long toast on the application context; any failure is only logged.
         */
        private void showToast(String message) {
            try {
                Toast.makeText(R10KApplication.getInstance(), message, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.e(TAG, "Exception in HandleBLEDisconnect : " + e.getMessage());
            }
        }

        /**
         * Returns true for every error string except the ongoing-transmission one, compared after
         * trimming and ignoring case; the transmission retry runs only when this returns true.
         */
        private boolean isOnGoing(String errorString) {
            return !errorString.trim().equalsIgnoreCase("Transmission error: Transmission ongoing");
        }

        /**
         * Dispatches on the error code carried by the broadcast, then uses the error string to
         * pick the detailed reaction. For list connections every error string is sent to analytics
         * first. Codes other than the five handled ones are ignored.
         */
        private void handleBLEError(final Context ctx, Intent intent) {
            BleHandler.ErrorCode errorCode = (BleHandler.ErrorCode) intent.getSerializableExtra(
                    "com.soldarel.bnp.blehandler.extra.errorCode");

            String errorString = intent.getStringExtra(
                    "com.soldarel.bnp.blehandler.extra.errorString");

            Log.d(TAG, "HandleBLE ERROR (" + errorCode + ") errorString:::" + errorString);

            if (R10KApplication.isBleListConnection()) {
                AdobeTracker.getInstance().trackBleConnectionError(errorString);
            }

            switch (errorCode) {
                case errorBluetoothDisabled:
                    guiContext.leavePump();
                    break;
                case errorConnectingToGFPeripheral:

                    // A refused pairing is only reported to analytics; no dialog, disconnect or
                    // rescan follows.
                    if (errorString.trim().equalsIgnoreCase("Connection error: Parring failed")) {
                        Log.d(TAG, "User don't like to pair the device ( Parring Failed !!! )");

                        if (isListDirectConnection) {
                            AdobeTracker.getInstance().trackBleListDirectBondStateCancel();
                        } else {
                            AdobeTracker.getInstance().trackBleDirectBondStateCancel();
                        }
                        break;
                    }
                    // A missing adapter or gateway re-initialises BLE and skips the dialog.
                    if ((guiContext != null) && errorString.trim().equalsIgnoreCase(
                            "Connection error: No Bluetooth adaptor or GFBGateway")) {
                        guiContext.reInitBLE();
                        break;
                    }
                    // A timeout is tracked by connection kind, then falls through to the same
                    // failure dialog and cleanup as other connection errors.
                    if (errorString.trim()
                            .equalsIgnoreCase("Connection error: Connection timeout")) {
                        Log.d(TAG, "Connection error: Connection timeout");

                        if(R10KApplication.isBleListDirectConnection()){
                            R10KApplication.setBleListDirectConnection(false);
                            AdobeTracker.getInstance()
                                    .trackBleListDirectConnectionErrorTimeout();
                        }else if (R10KApplication.isBleListConnection()) {
                            AdobeTracker.getInstance().trackBleListTimeOut();
                        } else {
                            AdobeTracker.getInstance()
                                    .trackBleDirectConnectionErrorTimeout();
                        }
                    }

                    // Show the connection failure dialog
                    connectionTimeOutDialog(ctx, GuiWidget.mapStringKeyToString(ctx,
                            "bleconn.lost.title"), GuiWidget.mapStringKeyToString(ctx, "connect.failure"));

                    // After the dialog, any gateway still connected is disconnected and discovery
                    // is stopped. List mode clears both list flags and broadcasts the list
                    // disconnect; otherwise pending telegrams are dropped and scanning restarts
                    // with the forced pairing dialog.
                    try {
                        if (BLEUtils.getInstance().getConnectedGFBGateway(guiContext) != null) {
                            BLEUtils.getInstance().disconnectGFPeripheral(guiContext);
                        }

                        if (geniDeviceManager != null)
                            geniDeviceManager.onDeviceDiscoveryStopped();

                        if (geniDeviceManager != null && (geniDeviceManager.getDiscovering()
                                == LdmDeviceManager.DISCOVERY_KIND.BLE_LIST)) {
                            R10KApplication.setBleListDirectConnection(false);
                            R10KApplication.setBleListConnection(false);
                            broadcastListDisconnectStatus();
                        } else if (geniDeviceManager != null) {
                            geniDeviceManager.getBleReceiver().dropAllPendingTelegrams();
                            BLEUtils.getInstance()
                                    .startScanForGFPeripheralsForcePairingDialog(guiContext);
                        }
                    } catch (Exception ex) {
                        Log.e(TAG,
                                "Exception in HandleBLEError (errorConnectingToGFPeripheral): "
                                        + ex.getMessage());
                    }
                    break;
                case errorDisconnectingFromGFPeripheral:
                case errorReadingRssi:
                    // Disconnect and RSSI errors are shown as toasts, except the not-connected
                    // disconnect error.
                    if (!errorString.trim().equalsIgnoreCase(
                            "Disconnecting error: Not connected to peripheral")) {
                        showToast(errorTag + errorString);
                    }
                    break;
                // Transmission errors first get their string-specific reactions, then a decision
                // on resending.
                case errorDuringTransmissionOfData:
                    try {
                        if (("Transmission error: Transmission ongoing")
                                .equalsIgnoreCase(errorString)) {

                            // The ongoing-transmission error is only logged, 150 ms later, and
                            // gets no resend.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> Log.e(TAG,
                                    "errorString :" + errorString), 150);
                        }

                        if (errorString.equals("Transmission error: Not able to send command")) {
                            showToast(errorTag + errorString);
                        } else if (errorString.equals("Transmission error: Provision not supported")) {
                            if(R10KApplication.isBleListDirectConnection()){
                                R10KApplication.setBleListDirectConnection(false);
                                AdobeTracker.getInstance()
                                        .trackBleListDirectProvisionnotsupported();
                            }else {
                                AdobeTracker.getInstance().trackBleDirectProvisionnotsupported();
                            }
                        } else if (errorString.equals("Transmission error: Stop not supported")) {
                            if(R10KApplication.isBleListDirectConnection()){
                                R10KApplication.setBleListDirectConnection(false);
                                AdobeTracker.getInstance().trackBleListDirectStopnotsupported();
                            }else {
                                AdobeTracker.getInstance().trackBleDirectStopnotsupported();
                            }
                        }

                        // A GENI timeout before any device connection was made disconnects the
                        // gateway. With real hardware outside demo mode it also leaves the pump
                        // view.
                        if (!R10KApplication.bleConnectionStatus
                                && errorString.equals("Transmission error: GENI Timeout")
                                && BLEUtils.getInstance().getConnectedGFBGateway(guiContext) != null) {
                            BLEUtils.getInstance().disconnectGFPeripheral(guiContext);

                            if (guiContext.isHardwareConnected() && !guiContext.isInDemoMode()) {
                                guiContext.leavePump();
                            }
                        }

                        // While a gateway is connected, other errors schedule a retry 200 ms
                        // later. The retry resends the in-flight telegram when its reply is still
                        // wanted; otherwise sendGeniData is tried, which sends only if the slot is
                        // free. Once retryCount passes 10 the count resets and all pending
                        // telegrams are dropped. The UI is then re-enabled on its thread, with a
                        // failure dialog for GENI timeouts.
                        if (BLEUtils.getInstance().getConnectedGFBGateway(guiContext) != null) {
                            if (isOnGoing(errorString)) {
                                if (retryCount <= SEND_TELEGRAM_RETRY_MAX) {
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {

                                        if ((sendingTelegrams != null) && shouldNotify) {
                                            resendGeniData(sendingTelegrams);
                                        } else {
                                            sendGeniData();
                                        }
                                    }, 200);
                                } else {
                                    retryCount = 0;
                                    geniDeviceManager.getBleReceiver().dropAllPendingTelegrams();
                                    guiContext.runOnUiThread(() -> {
                                        guiContext.setDisableEntireGui(false);
                                        if (errorString.trim().equalsIgnoreCase(
                                                "Transmission error: GENI Timeout")) {
                                            connectionTimeOutDialog(ctx, GuiWidget.mapStringKeyToString(ctx,
                                                    "general.error"), GuiWidget.mapStringKeyToString(ctx, "connect.failure"));
                                        }
                                    });
                                }
                            }
                        } else if (!(errorString.trim().equalsIgnoreCase("Transmission error: Error writing data to characteristic"))) {
                            // Reached with no gateway connected: every transmission error except
                            // the characteristic write error broadcasts a disconnect, while that
                            // write error shows the failure dialog instead.
                            broadcastDisconnectStatus();
                        } else {
                            if (errorString.trim().equalsIgnoreCase("Transmission error: Error " + "writing data to characteristic")) {
                                connectionTimeOutDialog(ctx, GuiWidget.mapStringKeyToString(ctx,
                                        "general.error"), GuiWidget.mapStringKeyToString(ctx, "connect.failure"));
                            }
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Exception in HandleBLEError (errorDuringTransmissionOfData): "
                                + ex.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Handles a reply from the gateway; broadcasts without the telegram extra are ignored.
         * While a BLE discovery kind is active, the reply is taken as the answer to the connection
         * request. Otherwise it is matched to the in-flight telegram.
         */
        private void handleBLEData(Intent intent) {
            Log.d(TAG, "HandleBLEData");
            byte[] dataByteArray = intent.getByteArrayExtra("com.soldarel.bnp.blehandler.extra.GENITgm");
            if (dataByteArray != null) {
                StringBuilder sb = new StringBuilder(dataByteArray.length);
                GeniTelegram replyTelegram = new GeniTelegram(dataByteArray);
                Log.d(TAG, "Res:" + replyTelegram.toString());
                Log.d(TAG, "geniDeviceManager.getDiscovering():" + geniDeviceManager.getDiscovering());
                if (geniDeviceManager.getDiscovering() == LdmDeviceManager.DISCOVERY_KIND.BLE_DIRECT ||
                        geniDeviceManager.getDiscovering() == LdmDeviceManager.DISCOVERY_KIND.BLE_LIST ||
                        geniDeviceManager.getDiscovering() ==
                                LdmDeviceManager.DISCOVERY_KIND.BLE_LIST_RESCAN) {
                    List<GeniAPDU> apduList = replyTelegram.parseAsApduList();
                    // A discovery reply must hold exactly three APDUs; anything else is dropped
                    // and discovery is not stopped.
                    if (apduList.size() != 3) {
                        Log.d(TAG, "apduList.size():" + apduList.size());
                        return;
                    }
                    // The unit id is data byte 0 of the first APDU, and the GENI address is the
                    // reply's source address.
                    byte unitID = apduList.get(0).getDataByte(0);
                    GeniDeviceAddress deviceAddress = new GeniDeviceAddress(geniDeviceManager.getBleReceiver().getBusId(),
                            replyTelegram.getSourceAddress(), unitID);

                    device = createDeviceFromConReq(deviceAddress, replyTelegram);

                    if (device != null) {
                        geniDeviceManager.addDevice(device);

                        // Marks the connection as made; the disconnect and GENI-timeout handling
                        // read this flag.
                        R10KApplication.bleConnectionStatus = true;

                        BLEUtils.getInstance().sendCmdToGFPeripheral("FFFF", (byte) 0,
                                guiContext);

                        Log.d(TAG, "DEVICE_CREATED");
                        if (isListDirectConnection) {
                            isListDirectConnection = false;
                            AdobeTracker.getInstance().trackBleListDirectDataReceived();
                        } else if (R10KApplication.isBleListConnection()) {
                            AdobeTracker.getInstance().trackBleListDataReceived();
                        } else {
                            AdobeTracker.getInstance().trackBleDirectDataReceived();
                        }
                        for (byte dataByte : dataByteArray) {
                            sb.append(String.format("%02X", dataByte));
                        }
                    }

                    if (geniDeviceManager != null)
                        geniDeviceManager.onDeviceDiscoveryStopped();

                } else {
                    try {

                        sb = new StringBuilder(dataByteArray.length);
                        for (byte b : dataByteArray)
                            sb.append(String.format("%02X", b));

                        // Replies are processed only while something is queued or in flight;
                        // otherwise they are dropped. A reply that arrives while the slot is empty
                        // but the queue is not still leads to the queue head being sent.
                        if (!telegrams.isEmpty() || sendingTelegrams != null) {
                            Log.d(TAG, "Replay Telegram:" + replyTelegram.toString());
                            // The reply is rebuilt with the same start delimiter and destination
                            // address, with its payload copied. This rebuilt telegram is the one
                            // compared and delivered.
                            GeniBuilder replyBuilder = new GeniBuilder(replyTelegram.getStartDelimiter(),
                                    replyTelegram.getDestinationAddress(), (byte) 1);
                            replyBuilder.copyPayloadFrom(replyTelegram);

                            if ((sendingTelegrams != null) && shouldNotify) {
                                // When the reply's APDU classes do not line up with the request,
                                // the request is sent again and stays in flight, up to the retry
                                // limit. This reply is not delivered.
                                if (!verifyMatchingReplyForRequest(sendingTelegrams, replyBuilder.asTelegram())) {
                                    if (retryCount <= SEND_TELEGRAM_RETRY_MAX) {
                                        resendGeniData(sendingTelegrams);
                                        return;
                                    }
                                    // After the last allowed resend, a mismatched reply is
                                    // accepted but muted, so the queue can move on.
                                    shouldNotify = false;
                                }
                            }

                            try {
                                // The in-flight slot is freed before delivery, so the next
                                // telegram can still be sent if delivery throws; the catch clears
                                // the slot as well.
                                retryCount = 0;
                                GeniTelegram sentTelegram = sendingTelegrams;
                                sendingTelegrams = null;
                                if ((sentTelegram != null) && shouldNotify) {
                                    geniDeviceManager.receivedTelegram(device, sentTelegram, replyBuilder.asTelegram());
                                }
                            } catch (Exception ex) {
                                sendingTelegrams = null;
                                Log.e(TAG, "Exception HandleBLEData data handling : "
                                        + ex.getMessage());
                            }
                            // Sends the next queued telegram, which keeps one request in flight at
                            // a time.
                            sendGeniData();
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Exception HandleBLEData : " + ex.getMessage());
                    }
                }
            }
        }
    }
}
