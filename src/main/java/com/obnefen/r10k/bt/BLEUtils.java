package com.obnefen.r10k.bt;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.soldarel.blehandler.BleHandler;
import com.soldarel.blehandler.GFBGateway;
import com.obnefen.appanalytics.Logger;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.v26changes.RuntimePermissionUtil;

import java.util.ArrayList;

/**
 * Utils class for BLE
 */

public class BLEUtils {


    /**
     * Single shared instance, created on the first call to getInstance.
     */
    private static BLEUtils mInstance;
    /**
     * Stops a second enable-Bluetooth prompt from stacking while one is open; either button clears
     * it.
     */
    private boolean isDialogShown = false;

    private BLEUtils(){}

    public static BLEUtils getInstance() {
        if(mInstance == null) {
            mInstance = new BLEUtils();
        }
        return mInstance;
    }



    private boolean isBTEnabled(){
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        return btAdapter != null && btAdapter.isEnabled();
    }

    private void showBluetoothEnableDialog(final GuiContext gc){
        // No prompt when there is no context, a prompt is already open, or BLE permission is not
        // granted.
        if(gc==null || isDialogShown) { return; }

        // handle run time permission, if not return
        if (!RuntimePermissionUtil.getInstance().isBLEPermissionGranted(gc)) {
            return;
        }

        // Hides any dialog already showing so only this prompt is visible.
        gc.hideDialogIfAny();
        final R10kDialog dialog = gc.createDialog();
        dialog.setTitle("GO Remote");
        dialog.setText("GO Remote wants to turn on Bluetooth");
        dialog.setNoButtonText("Deny");
        dialog.setYesButtonText("Allow");
        dialog.setYesListener(() -> {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if(btAdapter != null) {
                btAdapter.enable();
                // enable() returns before the radio is on, so BLE is re-initialised one second
                // later on the main thread.
                new Handler(Looper.getMainLooper()).postDelayed(gc::reInitBLE,1000);
            }
            dialog.hide();
            isDialogShown = false;
        });
        dialog.setNoListener(() -> {
            isDialogShown = false;
            dialog.hide();
        });
        dialog.show();
        isDialogShown = true;

    }


    /**
     * Instance method
     * @return BLEHandler instance
     */
    public BleHandler getBleHandler(final GuiContext gc) {

        BleHandler bleHandler =  BleHandler.sharedInstance(R10KApplication.getInstance());

        // Returns null when the handler is missing or Bluetooth is off, and then offers the enable
        // prompt. Every wrapper below can therefore show that prompt.
        if(bleHandler == null || !isBTEnabled()) {
            showBluetoothEnableDialog(gc);
            return null;
        }
        return bleHandler;
    }


    /**
     *
     * @return ArrayList of GFBGateways which are found during BLE scan
     */
    public ArrayList<GFBGateway> getGFBGatewayList(final GuiContext gc) {
        // Callers get null, not an empty list, when BLE is unavailable.
        if(getBleHandler(gc)!=null)
        return getBleHandler(gc).getGFBGatewayList();

        return null;
   }

    /**
     *
     * @return Connected Gateway  in the connect state
     */
    public GFBGateway getConnectedGFBGateway(final GuiContext gc) {
        // Null when BLE is unavailable or nothing is connected.
        if(getBleHandler(gc)!=null)
        return getBleHandler(gc).getConnectedGFBGateway();

        return null;
    }

    /**
     * Start scanning for nearby Gateway devices
     */
    public void startScanForGFPeripheralsForcePairingDialog(final GuiContext gc) {
        try {
            if(getBleHandler(gc)!=null)
            getBleHandler(gc).startScanForGFPeripheralsForcePairingDialog();

        } catch (Exception e) {
            // Scan failures are logged and swallowed; the exception itself is logged.
            Logger.INSTANCE.logFMUFailMessage("Start scan exception", e);
        }
    }

    /**
     * Start scanning for nearby Gateway devices
     */
    public void startScanForGFPeripherals(final GuiContext gc) {
        try {
            if(getBleHandler(gc)!=null)
            getBleHandler(gc).startScanForGFPeripherals();

        } catch (Exception e) {
            Logger.INSTANCE.logFMUFailMessage("Start scan exception", e);
        }
    }

    /**
     * Send bluetooth command to peripheral
     */
    public void sendCmdToGFPeripheral(String message, byte mode, final GuiContext gc) {
        if(getBleHandler(gc)!=null)
        getBleHandler(gc).sendCmdToGFPeripheral(message, mode);
    }

    /**
     * Method to send a code to the connected peripheral
     * @param code code to be send
     */
    public void sendCodeToGFPeripheral(String code, final GuiContext gc) {
        if(getBleHandler(gc)!=null)
        getBleHandler(gc).sendCodeToGFPeripheral(code);
    }

    /**
     * Method to disconnect the BLE peripheral from the phone connect state
     *
     */
    public void disconnectGFPeripheral(final GuiContext gc) {
        // Disconnect is only requested while a gateway is connected.
        if(getConnectedGFBGateway(gc)!=null)
        getBleHandler(gc).disconnectGFPeripheral();
    }

    /**
     * Method to stop the BLE scan
     */
    public void stopScanForGFPeripherals(final GuiContext gc) {
        try{
            if(getBleHandler(gc)!=null)
                getBleHandler(gc).stopScanForGFPeripherals();
        } catch (Exception e){
            Logger.INSTANCE.logFMUFailMessage("Stop scan exception", e.getCause());
        }
    }

    /**
     * Method to reconnect to last connected Gateway Peripheral
     */
    public void reconnectToLastConnectedGFBGateway(final GuiContext gc) {
        if(getBleHandler(gc)!=null)
        getBleHandler(gc).reconnectToLastConnectedGFBGateway();
    }


    /**
     * Send geni telegram to peripheral
     * @param message Geni Telegram to be send
     * @param resetChecksum Boolean which specifies whether  the checksum needs to appended at the end of the message
     */
    public void sendGENIToGFPeripheral(byte[] message, boolean resetChecksum, final GuiContext gc) {
        // GENI telegrams are sent only while a gateway is connected; otherwise they are dropped
        // without notice.
        if(getConnectedGFBGateway(gc)!=null)
        getBleHandler(gc).sendGENIToGFPeripheral(message,resetChecksum);
    }

    /**
     * Method to connect to the BLE peripheral
     * @param gfbGateway GFBGateway to which connection needs to establish
     */
    public void connectToGFBGateway(GFBGateway gfbGateway, final GuiContext gc) {
        if(getBleHandler(gc)!=null)
        getBleHandler(gc).connectToGFBGateway(gfbGateway);
    }



    /**
     * Asks the handler to refresh device info for the peripheral; does nothing when BLE is
     * unavailable.
     */
    public void updateDeviceInfoForGFPeripheral(final GuiContext gc) {
        if(getBleHandler(gc)!=null)
        getBleHandler(gc).updateDeviceInfoForGFPeripheral();
    }

}
