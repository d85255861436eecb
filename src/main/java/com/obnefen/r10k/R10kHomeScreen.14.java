package com.obnefen.r10k;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import com.soldarel.go.R;
import com.garrilio.bold.boldchat.core.BoldChatSessionListener;
import com.obnefen.azure.AzureLoginProcess;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.RequestSetStatus;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.initialsetup.InitialSetupNameScreenUI;
import com.obnefen.r10k.gui.initialsetup.InitialSetupWidget;
import com.obnefen.r10k.gui.io.CIOWidget;
import com.obnefen.r10k.gui.mixit.MIXITSetupName;
import com.obnefen.r10k.gui.mixit.license.ActivateLicenseWidget;
import com.obnefen.r10k.gui.motor_current.MotorProtectionScreen4UI;
import com.obnefen.r10k.gui.motor_current.MotorProtectionScreen6UI;
import com.obnefen.r10k.gui.motor_current.MotorProtectionWidget;
import com.obnefen.r10k.gui.security.RemoteSecurityWidget;
import com.obnefen.r10k.gui.security.SecurityWidget;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmDeviceManager;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniBus;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniDeviceAddress;
import com.obnefen.r10k.ldm.geni.GeniDeviceListEntry;
import com.obnefen.r10k.ldm.geni.GeniDeviceManager;
import com.obnefen.r10k.ldm.geni.GeniWorkerListener;
import com.obnefen.r10k.ldm.geni.dongle.GeniBusDongle;
import com.obnefen.r10k.ldm.impl.LdmValuesImpl;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

public class R10kHomeScreen extends R10KActivityBase implements BoldChatSessionListener, AzureLoginProcess.LoginCallBack, GeniWorkerListener {

     /**
      * Static flag shared by all request sends. It is cleared on any telegram timeout, rejection
      * or completion.
      */
     public static boolean initialSetupUnit = false;
    private final LdmValues currentMeasurements = new LdmValuesImpl();
    private final R10kGuiWidgetStack widgetStack = new R10kGuiWidgetStack();
    /**
     * A back handler's presence here tells a timeout whether the back press already handled the
     * request.
     */
    private final List<Runnable> backHandlers;
    private final GuiContext guiContext;
    private LdmDeviceManager.DISCOVERY_KIND currentDiscoveryKind;
    private GeniDevice currentDevice;
    private GuiContext.CONNECT connectionType;
    GeniDeviceManager<GeniDeviceAddress, GeniDevice> geniDeviceManager;

    /**
     * An empty APDU list counts as read-only. Any APDU with operation specifier 2 makes it not
     * read-only.
     */
    protected boolean isReadOnlyRequest(GeniTelegram request) {
        for (GeniAPDU apdu : request.parseAsApduList()) {
            if (apdu.getOperationSpecifier() == 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only dongle buses receive the wink; for other bus types this does nothing.
     */
    protected void sentWinkToDevice(LdmDevice device, boolean start) {
        GeniBus geniBus = ((GeniDeviceManager) ldmDeviceManager).getBusforDevice(device);
        if ((geniBus instanceof GeniBusDongle))
            ((GeniBusDongle) geniBus).sendWinkCommand(device, start);
    }

    /**
     * Returns without effect when there is no device manager. Otherwise every dongle bus gets the
     * same name.
     */
    protected void setDongleName(byte[] dongleName) {
        if (this.ldmDeviceManager == null || this.ldmDeviceManager == null)
            return;
        List<GeniBus<GeniDeviceAddress, GeniDevice>> allBusses = ((GeniDeviceManager) ldmDeviceManager).getAllBusses();
        for (GeniBus<GeniDeviceAddress, GeniDevice> geniBus : allBusses) {
            if ((geniBus instanceof GeniBusDongle)) {
                ((GeniBusDongle) geniBus).sedDongleName(dongleName);
            }
        }
    }

    protected void discoverDevices(final GuiContext.CONNECT conType) {
        // Handle connection to pump
        if (isConnectedUsingDemo()) {
            performDemoModeDiscovery(conType);
            return;
        } else {
            try {
                // connectionType is only replaced and devices only cleared when no pump is
                // connected, so a rescan keeps the current connection type.
                if (isConnectedToPump() == false) {
                    connectionType = conType;
                    if (ldmDeviceManager != null) {
                        ldmDeviceManager.clearDevices();
                    }
                }

                if (ldmDeviceManager != null) {
                    if (conType == GuiContext.CONNECT.BLE_DIRECT || conType == GuiContext.CONNECT.BLE_LIST) {
                        ((GeniDeviceManager) ldmDeviceManager).connectBus(GeniDeviceManager.BUS.BLE);
                    } else if (conType == GuiContext.CONNECT.CLOUD) {
                        ((GeniDeviceManager) ldmDeviceManager).connectBus(GeniDeviceManager.BUS.CLOUD);
                    } else {
                        ((GeniDeviceManager) ldmDeviceManager).connectBus(GeniDeviceManager.BUS.DONGLE);
                        // Only the dongle path also ensures the dongle connection.
                        ensureDongleConnection();
                    }
                }
            } catch (Exception e) {
                Log.e("HomeScreen", "DiscoverDevices", e);
            }
        }

        // This runs outside the try blocks, so an unmapped connection type throws
        // IllegalStateException to the caller.
        currentDiscoveryKind = conType2DiscoverType(conType);

        try {
            // An exception here, including one from a null ldmDeviceManager, is only logged.
            ldmDeviceManager.discoverDevices(currentDiscoveryKind);
        } catch (Exception e) {
            Log.e("HomeScreen", "DiscoverDevices", e);
        }

    }

    /**
     * Only dongle-type connections are affected; a null connectionType also passes. Connected
     * switches to the DONGLE bus, disconnected to SNAPSHOT.
     */
    private void setConnectBusDongle(boolean connectedState) {
        GeniDeviceManager<GeniDeviceAddress, GeniDevice> ldmDeviceManager = (GeniDeviceManager) this.ldmDeviceManager;
        if (connectionType != GuiContext.CONNECT.BLE_LIST && connectionType != GuiContext.CONNECT.BLE_DIRECT && connectionType != GuiContext.CONNECT.CLOUD
                && ldmDeviceManager != null) {
                if (connectedState) {
                    ldmDeviceManager.connectBus(GeniDeviceManager.BUS.DONGLE);
                } else {
                    ldmDeviceManager.connectBus(GeniDeviceManager.BUS.SNAPSHOT);
                }
        }
    }

    /**
     * Simulates the discovery of six demo pumps on a background thread.
     */
    private void performDemoModeDiscovery(GuiContext.CONNECT conType) {
        new Thread(() -> {
            try {
                // The timing is 200 ms before start, 100 ms per pump and 200 ms before stop, so
                // about 1000 ms for six pumps. Even i gives a MAGNA 3 entry and odd i the other
                // entry. For example, i = 0 gives address bytes 10 and 0x32 (50) and MAC ending
                // "01".
                Thread.sleep(200);
                onDeviceDiscoveryStarted();
                for(int i = 0; i < 6; i++) {
                    Thread.sleep(100);
                    GeniDeviceListEntry gdle;
                    GeniDeviceAddress addr = new GeniDeviceAddress("Demo", (byte) (i + 10),
                            (byte) (i + 0x32));
                    if ((i & 1) == 0) {
                        gdle = new GeniDeviceListEntry(addr, (byte) 1, (byte) 10, (byte) 1);
                        gdle.setProductText("MAGNA 3");
                    } else {
                        gdle = new GeniDeviceListEntry(addr, (byte) 2, (byte) 7, (byte) 2);
                        gdle.setProductText("saver CRE w/o sensor");
                    }
                    gdle.setAlarmState(GeniDeviceListEntry.ALARM_STATE.NORMAL);
                    gdle.setUserText("Demo pump " + i);
                    gdle.setMacAddr("00:00:00:00:00:00:00:0" + (i+1));
                    onDeviceDiscovered(gdle);
                }
                Thread.sleep(200);
                onDeviceDiscoveryStopped();
            } catch (InterruptedException ex) {
                Log.e("Error", Objects.requireNonNull(ex.getMessage()));
                // Restores the interrupt flag that was cleared when InterruptedException was
                // thrown.
                Thread.currentThread().interrupt();
            }
            catch(Exception ex) {
                Log.e("Error", Objects.requireNonNull(ex.getMessage()));
            }
        }).start();
    }

    private LdmDeviceManager.DISCOVERY_KIND conType2DiscoverType(final GuiContext.CONNECT conType) {
        switch (conType) {
            case IR:
                return LdmDeviceManager.DISCOVERY_KIND.IR;
            case RADIO_DIRECT:
                return LdmDeviceManager.DISCOVERY_KIND.RADIO_DIRECT;
            case RADIO_LIST:
                // An already connected pump turns a list scan into its rescan variant; BLE_LIST
                // below works the same way.
                if (!isConnectedToPump())
                    return LdmDeviceManager.DISCOVERY_KIND.RADIO_LIST;
                else
                    return LdmDeviceManager.DISCOVERY_KIND.RADIO_LIST_RESCAN;
            case BLE_DIRECT:
                return LdmDeviceManager.DISCOVERY_KIND.BLE_DIRECT;
            case BLE_LIST:
                if (!isConnectedToPump())
                    return LdmDeviceManager.DISCOVERY_KIND.BLE_LIST;
                else
                    return LdmDeviceManager.DISCOVERY_KIND.BLE_LIST_RESCAN;
            case CLOUD:
                return LdmDeviceManager.DISCOVERY_KIND.CLOUD;
            default:
                throw new IllegalStateException();
        }
    }

    private void switchToDevice(final LdmDevice device, final GuiWidget.SwitchDevicePreference ssd) {
        // Discovery is stopped before the switch. currentDevice is set here, but it is read again
        // on the UI thread, so a null device ends the switch there.
        ldmDeviceManager.stopDeviceDiscovery();
        currentDevice = (GeniDevice) device;

        Log.d("switchToDevice", "currentdevice=" + device);

        runOnUiThread(() -> {
            if (currentDevice == null) {
                return;
            }

            // Direct GENI mode bypasses both the prompt and the normal switch.
            if (R10KPreferences.isDirectGeniMode()) {
                setupDirectGeniMode();
            } else {
                // PROMPT_USER: ask the user what to do
                if (ssd == GuiWidget.SwitchDevicePreference.PROMPT_USER) {
                    showSystemOrPumpDialog(device);
                } else {
                    performSwitchToDevice(device, ssd);
                }
            }
        });
    }

    private void doSendRequestSet(final LdmRequestSet req, final RequestSetStatus statusHandler, final boolean nested) {
        // Nested requests skip this check because the outer request already locked the GUI. A
        // top-level request that arrives while the GUI is locked is dropped, which catches double
        // clicks.
        if (!nested) {
            if (isDisableEntireGui()) {
                Log.w("sendRequestSet", "Ignoring request, as gui is already locked - race condition on doubleclick...");
                return;
            }
            // While initialSetupUnit is set, the GUI is not locked for the request.
            if (!initialSetupUnit) {
                setDisableEntireGui(true);
            }
        }

        // Single-element arrays act as mutable flags shared by the lambdas below. done makes sure
        // only one of the timeout, rejection or completion paths finishes the request; cancelled
        // records that the back handler ran.
        final boolean[] cancelled = new boolean[]{false};
        final boolean[] done = new boolean[]{false};
        final Runnable backhandler = () -> {
            setDisableEntireGui(false);
            cancelled[0] = true;
            done[0] = true;
        };
        addBackHandler(backhandler);

        final LdmRequestSetStatusHandler handler = new LdmRequestSetStatusHandler() {
            @Override // LdmRequestSetStatusHandler
            public boolean telegramTimedOut(final GeniTelegram request) {
                // Each timed-out telegram clears initialSetupUnit before deciding on a resend.
                initialSetupUnit = false;
                return resendOnTimeout(request);
            }

            /**
             * When 'retrying' requests on timeout: Do NOT try to resend settings of pan/nwk.
             */
            private boolean resendOnTimeout(final GeniTelegram request) {
                // Analyze request to see if it tries to set nwk/pan
                for (GeniAPDU apdu : request.parseAsApduList()) {
                    if (apdu.getOperationSpecifier() == 2) {
                        if (apdu.getDataClass() == 15) {
                            // The data is walked in 5-byte items and only the first byte of each
                            // item is compared with 22. A single match stops the resend.
                            for (int i = 0; i < apdu.getDataLength(); i += 5 /* dc-size */) {
                                if (apdu.getDataByte(i) == 22) {
                                    Log.d("sendRequestSet", "Not resending request on timeout, as it has setting of nwk/pan.");
                                    return false;
                                }
                            }
                        }
                    }
                }

                return true;// retry otherwise
            }

            @Override   // LdmRequestSetStatusHandler
            public void requestTimedOut() {

                Log.d("sendRequestSet", "****** TIMEOUT of complete request: User Request, telling user now.");
                initialSetupUnit = false;

                runOnUiThread(() -> {
                    if (done[0]) {
                        return;
                    }
                    done[0] = true;
                    // remove returns false when the back handler is no longer registered. In that
                    // case the timeout is only logged and the user is not prompted.
                    if (!backHandlers.remove(backhandler)) {
                        Log.d("sendRequestSet", "****** TIMEOUT of complete request: User Request, cancelled by backhandler.");
                    } else {
                        if (cancelled[0]) {
                            Log.d("sendRequestSet", "****** TIMEOUT of complete request: User Request, cancelled somehow.");
                            setDisableEntireGui(false);
                            if (widgetStack != null && widgetStack.currentWidget() != null && currentMeasurements != null) {
                                widgetStack.currentWidget().valueNotificationAsRootWidget(currentMeasurements, RefreshKind.BACKGROUND);
                            }
                        } else if (statusHandler != null && statusHandler.handleTimeOut()) {
                            Log.d("sendRequestSet", "****** TIMEOUT of complete request: User Request, statushandler said done.");
                            setDisableEntireGui(false);
                            if (widgetStack != null && widgetStack.currentWidget() != null && currentMeasurements != null) {
                                widgetStack.currentWidget().valueNotificationAsRootWidget(currentMeasurements, RefreshKind.BACKGROUND);
                            }
                        } else {
                            Log.d("sendRequestSet", "****** TIMEOUT of complete request: User Request, displaying retry dialog.");
                            if (statusHandler == null)
                                Log.d("sendRequestSet", "<<<<<NULL>>>>>");
                            else
                                Log.d("sendRequestSet", "<<<<<" +statusHandler.getClass().getName().trim() +">>>>>");
                            // In demo mode the GUI is unlocked before the dialog. Without
                            // connected hardware no retry dialog is shown at all.
                            if (isDemoMode()) {
                                setDisableEntireGui(false);
                            }
                            if (guiContext.isHardwareConnected()) {
                                deviceOutOfRangeRetryDialog(() -> {
                                    setDisableEntireGui(false);
                                    if (statusHandler != null) {
                                        statusHandler.cancelled();
                                        guiContext.leavePump();
                                    }
                                });
                            }
                        }
                    }
                });
            }

            @Override
            public void telegramRejected(GeniTelegram request, GeniTelegram replay) {
                runOnUiThread(() -> {
                        initialSetupUnit = false;

                    // A rejection after the request is already done is ignored.
                    if (!done[0]) {
                        removeBackHandler(backhandler);
                        if (statusHandler != null) {
                            setDisableEntireGui(false);
                            statusHandler.rejected();
                        } else {
                            setDisableEntireGui(false);
                        }
                    }
                });

            }

            @Override   // LdmRequestSetStatusHandler
            public void requestCompleted() {
                runOnUiThread(() -> {
                    // After a back-press cancel the GUI is already re-enabled by the back handler.
                    // Only a refresh is done, and statusHandler is not told.
                    if (cancelled[0]) {
                        if (widgetStack != null && widgetStack.currentWidget() != null && currentMeasurements != null) {
                                widgetStack.currentWidget().valueNotificationAsRootWidget(currentMeasurements, RefreshKind.BACKGROUND);
                        }
                    } else if (req.getNextLdmRequest() != null) {
                        if (done[0]) {
                            // Already handled elsewhere, so the nested request is not sent
                        } else {
                                done[0] = true;
                                Log.d("sendRequestSet", "Sending nested requestset: " + req.getNextLdmRequest());
                                removeBackHandler(backhandler);
                                sendRequestSetInNewthread(req.getNextLdmRequest(), statusHandler, true);
                            }
                        } else {
                        // This refresh fires 2000 ms later whether or not another path already set
                        // done.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(() -> {
                                if (widgetStack != null && widgetStack.currentWidget() != null && currentMeasurements != null) {
                                    widgetStack.currentWidget().valueNotificationAsRootWidget(currentMeasurements, RefreshKind.MANUAL);
                                }
                            }, 2000);
                        if (done[0]) {
                            // Already handled elsewhere
                        } else {
                            done[0] = true;

                            if (widgetStack.currentWidget() instanceof CIOWidget) {
                                    String inputName = ((CIOWidget) widgetStack.currentWidget()).getShortName();
                                // Show success toast
                                guiContext.showHeaderToastMessage(inputName + " " + getString(R.string.wn_setup_saved), R.color.go30_interaction_mode_item_sucess_toast_background);
                            } else if (widgetStack.currentWidget() instanceof MIXITSetupName) {
                                // This returns before the success toast and before
                                // initialSetupUnit is cleared. The GUI enable state is not changed
                                // on this path.
                                removeBackHandler(backhandler);
                                if (statusHandler != null) {
                                    statusHandler.delivered();
                                }
                                return;
                            } else if ((widgetStack.currentWidget() instanceof SecurityWidget || widgetStack.currentWidget() instanceof RemoteSecurityWidget)) {
                                // Wait "SecurityWidget.Delay" milliseconds before reporting the new lock state.
                                handler.postDelayed(() -> {
                                    if (SecurityWidget.Screen == SecurityWidget.SubScreen.HMI) {
                                        if (SecurityWidget.isHMIEnabled) {
                                            guiContext.showHeaderToastMessage(getString(R.string.lclcd_local_display_locked), R.color.go30_interaction_mode_item_sucess_toast_background);
                                        } else {
                                            guiContext.showHeaderToastMessage(getString(R.string.lclcd_local_display_unlocked), R.color.go30_interaction_mode_item_disabled_toast_background);
                                        }
                                    } else if (SecurityWidget.Screen == SecurityWidget.SubScreen.GO) {
                                        if (SecurityWidget.isGOEnabled) {
                                            guiContext.setSecurityValidation(true);
                                            guiContext.showHeaderToastMessage(getString(R.string.lclcd_go_remote_locked), R.color.go30_interaction_mode_item_sucess_toast_background);
                                        } else {
                                            guiContext.setSecurityValidation(false);
                                            guiContext.showHeaderToastMessage(getString(R.string.lclcd_go_remote_unlocked), R.color.go30_interaction_mode_item_disabled_toast_background);
                                        }
                                    } else {
                                        // Show success toast for other security screens.
                                        showSuccessToast();
                                    }
                                }, SecurityWidget.Delay);
                            }
                            // Show success toast
                            else {
                                InitialSetupWidget initialSetupWidget;
                                AssistWidgetAbstraction currentAssistWidget = null;
                                String hintValue = "";
                                if (widgetStack.currentWidget() instanceof MotorProtectionWidget) {
                                    currentAssistWidget = ((MotorProtectionWidget) widgetStack.currentWidget()).getCurrentAssistWidget();
                                } else if (widgetStack.currentWidget() instanceof InitialSetupWidget) {
                                    initialSetupWidget = ((InitialSetupWidget) widgetStack.currentWidget());
                                    hintValue = initialSetupWidget.getHintValues();
                                    currentAssistWidget = initialSetupWidget.getCurrentAssistWidget();
                                }
                                boolean skipSuccessToastForActivateLicenseWidget = widgetStack.currentWidget() instanceof ActivateLicenseWidget;
                                boolean skipSuccessToastForPumpUnit = (currentAssistWidget != null && (((currentAssistWidget.getWidget() instanceof MotorProtectionScreen4UI)) || (currentAssistWidget.getWidget() instanceof MotorProtectionScreen6UI) || (currentAssistWidget.getWidget() instanceof InitialSetupNameScreenUI)));
                                // The toast is skipped during initial setup, either by the static
                                // flag or by the hint "Setup". For that reason the flag is only
                                // cleared below, after this check.
                                boolean skipSuccessToastForInitialSetupUnit = initialSetupUnit || ((!TextUtils.isEmpty(hintValue)) && (hintValue.equals("Setup")));
                                if (!(skipSuccessToastForActivateLicenseWidget || skipSuccessToastForPumpUnit || skipSuccessToastForInitialSetupUnit)) {
                                    showSuccessToast();
                                }
                            }

                            initialSetupUnit = false;

                            removeBackHandler(backhandler);
                            if (statusHandler != null) {
                                setDisableEntireGui(false);
                                statusHandler.delivered();
                            } else {
                                setDisableEntireGui(false);
                            }
                        }
                    }
                });
            }

            @Override   // LdmRequestSetStatusHandler
            public GeniTelegram geniReply(final GeniTelegram request, final GeniTelegram reply, final LdmValues measures, final boolean everythingOkay) {
                if (statusHandler != null) {
                    runOnUiThread(() -> {
                        statusHandler.geniReply(request, reply, measures, everythingOkay);
                    });
                }
                return null;
            }
        };

        // A request without its own target goes to the current device.
        GeniDevice targetDevice = (GeniDevice) req.getTargetDevice();
        if (targetDevice == null) {
            targetDevice = currentDevice;
        }

        // An empty request completes at once. The UI work still runs later, because
        // requestCompleted posts to the UI thread.
        if (req.getToDoList().isEmpty()) {
            Log.d("sendRequestSet", "Empty request, just completing then..");
            handler.requestCompleted();
        } else if (targetDevice == null) {
            Log.d("sendRequestSet", "missing target device, just timing out..");
            handler.requestTimedOut();
        } else {
            try {
                // With BLE (not demo or cloud), the request goes only through the BLE receiver. If
                // that receiver is null, nothing is sent and no handler callback fires.
                if (isConnectedUsingBLE() && !isConnectedUsingDemo() && (!isConnectedUsingCloud())) {
                    // Prioritize Bluetooth if enabled
                    if (geniDeviceManager != null && geniDeviceManager.getBleReceiver() != null) {
                        geniDeviceManager.getBleReceiver().sendBleRequestSet(targetDevice, req, handler);
                    }
                } else {
                    ldmDeviceManager.sendRequestSet(targetDevice, req, handler);
                }
            } catch (IOException e) {
                // IOException is rethrown unchecked to the caller.
                throw new RuntimeException(e);
            }
        }
    }
}
