/*
 * Finds Bluetooth dongles and lets the user pick one to pair with. startDiscovery checks the BLE
 * permission, clears the list and, after 1000 ms, starts classic discovery with this widget as the
 * observer. When classic discovery finishes, a 3000 ms BLE scan follows, and its end hides the
 * progress bar and brings back the refresh action. Each valid device reported becomes one row,
 * tracked in devices. Tapping a row stops the searches and asks the discovery manager to pair: a
 * bonded dongle closes the screen at once, otherwise a progress dialog waits until that dongle is
 * reported again.
 */
package com.obnefen.r10k.gui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarel.blehandler.GFBGateway;
import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.appanalytics.Logger;
import com.obnefen.r10k.BluetoothDiscovery;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.R10kBLEDongle;
import com.obnefen.r10k.R10kBluetoothDevice;
import com.obnefen.r10k.bt.geni.BLEScanner;
import com.obnefen.v26changes.RuntimePermissionUtil;

import java.util.HashMap;
import java.util.Map;

public class ListBluetoothDongleWidget extends GuiWidget implements BluetoothDiscovery.R10kBluetoothDeviceObserver {
    private static final String LOG = "ListBluetoothDongleWidget";

    /**
     * Rows are found again through R10kBluetoothDevice's equals and hashCode, so a device reported
     * twice updates its existing row instead of adding a new one.
     */
    private Map<R10kBluetoothDevice, View> devices = new HashMap<>();
    private ViewGroup scrollView;
    private ProgressBar progressBar;

    /**
     * The dongle tapped while pairing is pending; a later report of an equal device closes the
     * screen. It is cleared when the user cancels the dialog.
     */
    protected R10kBluetoothDevice pairingTarget;
    protected R10kDialog pairingProgressDialog;
    private Context context;

    /**
     * True from startDiscovery until the BLE scan ends; getActionBar leaves out the refresh action
     * meanwhile.
     */
    private boolean isDiscovering = false;
    private BluetoothDiscovery bluetoothDiscoveryManager;
    private final Handler discoveryHandler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks in onBackPressed and recycle can cancel a start
     * that is still pending.
     */
    private final Runnable discoveryStartRunnable = this::startBluetoothDongleDiscovery;

    public ListBluetoothDongleWidget(GuiContext gc, int id) {
        super(gc, "Select dongle", id);

    }

    @Override
    public boolean skipWidgetOnReturn() {
        return true;
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defBar) {
        defBar.clear();

        if (!isDiscovering) {
            defBar.addItem(R10kActionBar.ActionType.REFRESH, 2, this::startDiscovery);
        }

        return defBar;
    }



    @Override
    public GuiWidget.App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        context = rootLayout.getContext();
        ViewGroup root = inflateViewGroup(R.layout.bluetooth_dongle_list, rootLayout);
        progressBar = (ProgressBar) root.findViewById(R.id.bluetooth_list_progressbar);
        // this viewgroup holds all dongle list items
        scrollView = (ViewGroup) root.findViewById(R.id.bluetooth_list_frame);

        startDiscovery();
        TrackerUtils.getTrackerInstance().trackPage("DongleListScreenShown");
    }

    private void startDiscovery() {
        // Without the permission only the request is made; nothing is cleared or started.
        if (!RuntimePermissionUtil.getInstance().isBLEPermissionGranted(gc)) {
            RuntimePermissionUtil.getInstance().requestBLEPermission(gc);
        } else {
            devices.clear();
            scrollView.removeAllViews();
            isDiscovering = true;
            // The action bar is rebuilt after isDiscovering is set, which drops the refresh action
            // while searching.
            gc.updateActionBar();


            showProgressIndicator(true);
            discoveryHandler.postDelayed(discoveryStartRunnable, 1000);
        }
    }

    private void startBluetoothDongleDiscovery() {
        // The manager is fetched only when discovery actually starts; stopBTDiscovery checks it
        // for null because back can be pressed during the 1000 ms delay.
        bluetoothDiscoveryManager = gc.getBluetoothDiscovery();
        bluetoothDiscoveryManager.startBluetoothDiscovery(this);
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
    }

    /**
     * Returns whether the bar was visible before the change, which onBackPressed uses to tell
     * whether a search was running.
     */
    protected boolean showProgressIndicator(boolean visible) {
        // if panel was visible before then started are true
        boolean started = progressBar.getVisibility() == View.VISIBLE;
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        return started;
    }

    @Override
    public void onBluetoothDeviceDiscovered(final R10kBluetoothDevice foundDongle) {
        try {


            if (!foundDongle.isValidR10kBluetoothDevice()) {
                // ignore all invalid devices
                return;
            }
            Log.d(LOG, "BluetoothDiscovery: discovered :" + foundDongle.getName());
            View item = devices != null ? devices.get(foundDongle) : null;

            // if the device is not in the list then add it
            if (item == null) {
                // The item is inflated into a new FrameLayout, and that wrapper is what goes into
                // the list.
                FrameLayout layout = new FrameLayout(context);
                item = inflateViewGroup(R.layout.bluetooth_dongle_listitem_layout, layout);

                TextView name = (TextView) item.findViewById(R.id.general_listitem_text);
                TextView address = (TextView) item.findViewById(R.id.general_listitem_subtitle_text);


                // The tick marks a dongle that is bonded and whose address equals the one saved
                // under dongle.bt.address.
                String prevDonglePairedAddress = R10KApplication.getSharedPreferencesSingleton().getString("dongle.bt.address", "");

                View v = item.findViewById(R.id.bluetooth_dongle_list_selected);
                v.setVisibility(foundDongle.getBondState() == BluetoothDevice.BOND_BONDED && foundDongle.getAddress().equals(prevDonglePairedAddress) ? View.VISIBLE : View.INVISIBLE);

                name.setText(foundDongle.getName());
                address.setText(foundDongle.getAddress());

                item.setOnClickListener(view -> {
                    TrackerUtils.getTrackerInstance().trackEvent("MI301V02DongleListClicked");
                    // Classic discovery and the BLE scan are both stopped before pairing starts. This
                    // widget stays an observer: a dongle not yet bonded is reported again when bonded.
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                    BLEScanner.Companion.getInstance(gc.getContext()).stopScan(gc);

                    pairingTarget = foundDongle;

                    bluetoothDiscoveryManager.pairWithDevice(foundDongle);

                    // A dongle that is already bonded needs no wait: the toast shows and the
                    // screen closes, and for a BLE dongle the connection is requested 5000 ms
                    // later.
                    if (foundDongle.getBondState() == BluetoothDevice.BOND_BONDED) {

                        showDongleSelectedToast();
                        if (foundDongle.isLE()) {
                            // request the dongle connection after a delay
                            new Handler(Looper.getMainLooper()).postDelayed(() -> gc.requestDongleConnection(), 5000);
                        }
                        gc.widgetFinished();
                    } else {
                        // Otherwise the dialog stays up until the same dongle is reported again or
                        // the user cancels, which runs cancelPairingInProgress.
                        pairingProgressDialog = gc.createDialog();
                        pairingProgressDialog.setNoButtonText(R.string.general_cancel);
                        pairingProgressDialog.setTitle(R.string.connect_pairing_in_progress_title);
                        pairingProgressDialog.setText(R.string.connect_pairing_in_progress_text);
                        pairingProgressDialog.setNoListener(this::cancelPairingInProgress);
                        pairingProgressDialog.show();
                    }
                });


                item.setOnTouchListener((touchedView, event) -> false);

                // scrollView is null after recycle, so a late report adds no view.
                if (scrollView != null) {
                    scrollView.addView(layout);
                }

                if (devices != null) {
                    devices.put(foundDongle, item);
                }


            } else {
                // A device that is already listed gets no new row; a repeat report matters here
                // only for the pairing target.
                if (foundDongle.equals(pairingTarget)) {

                    // the dongle clicked on earlier was reported again
                    gc.runOnUiThread(() -> {
                        // Since the dialog field is cleared right after, only the first repeat
                        // report closes the dialog and the screen.
                        if (pairingProgressDialog != null) {
                            pairingProgressDialog.hide();
                            pairingProgressDialog = null;

                            showDongleSelectedToast();
                            gc.widgetFinished();
                        }
                    });
                }
            }
            ((ImageView) item.findViewById(R.id.lock_status)).setImageLevel(foundDongle.getBondState() == BluetoothDevice.BOND_BONDED ? 1 : 0);
        } catch (Exception e) {
            // Any exception while handling a report is logged, with its cause when there is one,
            // and is not passed back to the discovery code.
            Logger.INSTANCE.logFMUFailMessage("Exception", e.getCause() != null ? e.getCause() : e);
        }

    }

    protected void showDongleSelectedToast() {
        Toast.makeText(context,
                R.string.bluetooth_dongle_paring_completed,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean shouldContinueWithoutDongle() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // A visible progress bar means a search is running: back then cancels a pending start,
        // stops classic discovery and the BLE scan, and consumes the press.
        if (showProgressIndicator(false)) {
            discoveryHandler.removeCallbacks(discoveryStartRunnable);
            stopBTDiscovery();
            BLEScanner.Companion.getInstance(gc.getContext()).stopScan(gc);
            return true;
        }
        // go back to previous screen as normal
        return false;
    }

    private void cancelPairingInProgress() {
        // With the target cleared, a later report of that dongle no longer closes the screen.
        pairingTarget = null;
        bluetoothDiscoveryManager.pairWithDevice(null);
    }

    @Override
    public void recycle() {
        super.recycle();
        // Keeps a delayed discovery start from running after the widget is gone.
        discoveryHandler.removeCallbacks(discoveryStartRunnable);
        devices.clear();
        scrollView = null;
    }

    private void stopBTDiscovery() {
        if (bluetoothDiscoveryManager != null) {
            bluetoothDiscoveryManager.stopBluetoothDiscovery(this);
        }
    }

    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        // Losing focus clears the map and stops both searches; rows already added stay in
        // scrollView until the next startDiscovery removes them.
        devices.clear();
        showProgressIndicator(false);
        stopBTDiscovery();
        if (gc != null && gc.getContext() != null) {
            BLEScanner.Companion.getInstance(gc.getContext()).stopScan(gc);
        }
    }

    @Override
    public void onDiscoveryFinished() {
        Log.d(LOG, "BluetoothDiscovery: onDiscoveryFinished : start BLE Scan");
        // Classic discovery is followed by the BLE scan; only the scan's completion hides the
        // progress bar and ends isDiscovering.
        startBleDongleDiscovery(() -> {
            showProgressIndicator(false);
            isDiscovering = false;
            gc.updateActionBar();
        });

    }

    private void startBleDongleDiscovery(Runnable onCompleted) {
        // Here devices is the scan's list of gateways, not the field; only gateways with product
        // family 35 are wrapped as R10kBLEDongle and sent through the same path as classic
        // results.
        BLEScanner.Companion.getInstance(gc.getContext()).startScan(devices -> {
            for (GFBGateway device : devices) {
                if (device.getProductFamily() == 35) {
                    onBluetoothDeviceDiscovered(new R10kBLEDongle(device));
                }
            }
        }, gc);
        // Scan ble for 3sec
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // The scan is stopped on the main thread whether or not anything was found, and only
            // then does onCompleted run.
            BLEScanner.Companion.getInstance(gc.getContext()).stopScan(gc);
            onCompleted.run();
        }, 3000);
    }
}
