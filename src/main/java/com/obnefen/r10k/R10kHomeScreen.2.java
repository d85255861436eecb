package com.obnefen.r10k;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import com.soldarel.go.R;
import com.garrilio.bold.boldchat.core.BoldChatSessionListener;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.appanalytics.Track;
import com.obnefen.azure.AzureLoginProcess;
import com.obnefen.caps.CapsContext;
import com.obnefen.caps.CapsProductStorage;
import com.obnefen.caps.ImageDownloader;
import com.obnefen.caps.StatusHandler;
import com.obnefen.caps.gui.CapsCompareWidget;
import com.obnefen.caps.gui.CapsProductCatalogueWidget;
import com.obnefen.caps.gui.CapsReplacementWidget;
import com.obnefen.caps.gui.CapsSearchWidget;
import com.obnefen.caps.gui.CapsSizingWidget;
import com.obnefen.caps.requests.Request;
import com.obnefen.r10k.bt.BLEUtils;
import com.obnefen.r10k.bt.BTSTATE;
import com.obnefen.r10k.firmware.CountTimer;
import com.obnefen.r10k.firmware.FirmwareUpdateViewModel;
import com.obnefen.r10k.firmware.response.GetRecipeResponse;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.BatteryLevelIndicator;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.KeyboardManager;
import com.obnefen.r10k.gui.MainWidget;
import com.obnefen.r10k.gui.MultiPumpRedwolfSupport;
import com.obnefen.r10k.gui.NumbersWidget;
import com.obnefen.r10k.gui.R10kAsyncTask;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.RequestSetStatus;
import com.obnefen.r10k.gui.WidgetConfigurationParser;
import com.obnefen.r10k.gui.XconnectDashboardWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.assist.multipump.SearchCountDown;
import com.obnefen.r10k.gui.gsc.GscProgressWidget;
import com.obnefen.r10k.gui.product_data.ProductionSetupGuiContextDelegate;
import com.obnefen.r10k.gui.security.PinDialog;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmDeviceAddress;
import com.obnefen.r10k.ldm.LdmDeviceObserver;
import com.obnefen.r10k.ldm.LdmGeniTelegramResponse;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandlerAdapter;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.CloneManager;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniDeviceAddress;
import com.obnefen.r10k.ldm.geni.GeniDeviceListEntry;
import com.obnefen.r10k.ldm.geni.GeniDeviceManager;
import com.obnefen.r10k.ldm.geni.GeniDeviceReplayLog;
import com.obnefen.r10k.ldm.geni.GeniDeviceState;
import com.obnefen.r10k.ldm.geni.GeniServiceWorker;
import com.obnefen.r10k.ldm.geni.GeniWorkerListener;
import com.obnefen.r10k.ldm.impl.LdmValuesImpl;
import com.obnefen.r10k.report.R10kReport;
import com.obnefen.r10k.report.R10kReportV2;
import com.obnefen.redirectapp.RedirectGo2AppUtils;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;

/**
 * Main activity hosting the widget stack. Widgets reach the activity through guiContext, and most
 * of guiContext's methods forward to the activity.
 */
public class R10kHomeScreen extends R10KActivityBase
        implements BoldChatSessionListener,
        AzureLoginProcess.LoginCallBack,
        GeniWorkerListener
{

    /**
     * Empty argument array passed to AsyncTask.execute, avoiding a new varargs array per call.
     */
    private static final Void[] NO_ARGS = new Void[0];
    private boolean securityValidation = false;
    private boolean isBleOrIrConnecting = false;


    /**
     * One shared measurement store. getCurrentMeasurements hands out this same instance rather
     * than a copy.
     */
    final private LdmValues currentMeasurements = new LdmValuesImpl();
    private final R10kGuiWidgetStack widgetStack = new R10kGuiWidgetStack();

    private GeniDevice currentDevice;

    protected RefreshKind currentRefreshKind = RefreshKind.BACKGROUND;

    private GuiWidget.SwitchDevicePreference switchDevicePreference;

    GeniDeviceManager<GeniDeviceAddress, GeniDevice> geniDeviceManager;

    public GuiWidget globalPumpMainScreen;
    private GuiWidget globalReportsWizardWidget;


    private WidgetConfigurationParser widgetConfigurationParser;

    private final BatteryLevelIndicator batteryLevelIndicator = new BatteryLevelIndicator();
    private CapsProductStorage capsProductStorage;
    private ImageDownloader imageDownloader;
    private BluetoothDiscovery bluetoothDiscovery;
    private DongleRadioKeyStorage dongleRadioKeyStorage;
    private ReportStatusStorage reportStatusStorage;
    private AzureLoginProcess mAzureLoginProcess;
    private FirmwareUpdateViewModel mFirmwareModel;
    private Toolbar toolbar;

    private DrawerLayout mDrawerLayout;
    private R10kFlyInScrollView mDrawerList;

    private final String isNewFeatureAvailable = "Yes";
    private boolean disableEntireGui = false;
    private final List<Runnable> dialogBackhandlers = new ArrayList<>();
    private final List<R10kDialog> currentDialogs = new ArrayList<>();
    private PinDialog mPinDialog = null;
    private boolean isWidgetLoading = false;
    boolean isFirmwareUpdateInProgress = false;
    boolean isFirmwareServiceBound = false;
    Map<String, String> routingInfo = new HashMap<>();
    private final LocationProviderFindings locationProviderFindings = new LocationProviderFindings();
    private final String STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    private final ArrayList<String> reportTitleList = new ArrayList<>(Arrays.asList(
            "lifecycle phase", "Lifecycle", "Maintenance type", "Service(repair) type"));
    /**
     * Starts at the time the screen object is created, so it is non-null before any poll reply
     * arrives.
     */
    private Date lastPollReplytimestamp = new Date();
    /**
     * java.util.Timer starts its named worker thread on construction, so each screen instance owns
     * one such thread.
     */
    private final Timer endPumpSessionTimer = new Timer("endPumpSessionTimer");
    private TimerTask endPumpSessionTask = null;
    private final List<Runnable> backHandlers = new ArrayList<>();
    private boolean connectedState = false;

    public Handler getTokenHandler = new Handler(Looper.getMainLooper());
    public Location location;
    private KeyboardManager keyboardManager;
    private Timer timer = null;
    private boolean isPopupShown = false;
    private Boolean firstUse = null;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Fully qualified class names, as returned by Class.getName().
     */
    private final String[] widgetsToRemember =
            {
                    CapsProductCatalogueWidget.class.getName(),
                    CapsSearchWidget.class.getName(),
                    CapsSizingWidget.class.getName(),
                    CapsReplacementWidget.class.getName(),
                    CapsCompareWidget.class.getName(),
                    MainWidget.class.getName()
            };

    R10kActionBar r10kActionBar = new R10kActionBar();

    /**
     * Kept as one field because each evaluation of a method reference creates a new object. Adding
     * and later removing the handler from a list needs the same instance.
     */
    private final Runnable helpOverlayBackHandler = this::hideHelpOverLay;


    public static class LocationProviderFindings {
        String city;
        String street;
        String postalCode;
        String country;

        public String getAddressStreet() {
            return street;
        }

        public String getAddressPostalCode() {
            return postalCode;
        }

        public String getAddressCity() {
            return city;
        }


        public String getCountry() {
            return country;
        }

        @Override
        public String toString() {
            return "LocationProviderFindings{" +
                    "city='" + city + '\'' +
                    ", street='" + street + '\'' +
                    ", postalCode='" + postalCode + '\'' +
                    ", country='" + country + '\'' +
                    '}';
        }
     }

    /**
     * Forwards device-manager events to the activity. Removal events are ignored. An unsupported
     * device is treated as discovery stopping, then the redirect dialog is shown.
     */
    private final LdmDeviceObserver myDeviceObserver = new LdmDeviceObserver() {

        @Override
        public void onDeviceAdded(LdmDevice device) {
            R10kHomeScreen.this.onDeviceAdded(device);
        }

        @Override
        public void onDeviceRemoved(LdmDevice device) {
        }

        @Override
        public void onDeviceDiscoveryStarted() {
            R10kHomeScreen.this.onDeviceDiscoveryStarted();
        }

        @Override
        public void onDeviceDiscovered(LdmDevice device) {
            R10kHomeScreen.this.onDeviceDiscovered(device);
        }

        @Override
        public void onDeviceDiscoveryStopped() {
            R10kHomeScreen.this.onDeviceDiscoveryStopped();
        }

        @Override
        public void onDeviceNotSupported() {
            R10kHomeScreen.this.onDeviceDiscoveryStopped();
            RedirectGo2AppUtils.redirectToGo2AppDialog(guiContext);
        }
    };

    /**
     * Ends the pump session only when the broadcast reports disconnected and the current
     * connection is BLE. Other transports ignore this broadcast.
     */
    private final BroadcastReceiver btDisconnectionStatus = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra key is spelled exactly as the sender uses it. Correcting the spelling here
            // alone would make the flag always read as false.
            boolean b = intent.getExtras().getBoolean("diconnectedstatus",false);
            Log.d("TAG", "LIST Conncet status" + b);
            if (b) {
                if (isConnectedUsingBLE()) {
                    endPumpSession();
                }
            }
        }
    };

    private final AddressResultReceiver mResultReceiver = new AddressResultReceiver(new Handler(Looper.getMainLooper()));


    /**
     * Facade handed to widgets, reports and helpers. It keeps its own stack of delegates that can
     * intercept finishing and next-widget calls.
     */
    private final GuiContext guiContext = new GuiContext() {
        // Used as a stack: the last element is the active delegate. pushDelegate appends,
        // popDelegate removes the last element, and getDelegate reads the last element. Popping an
        // empty stack returns null rather than throwing.
        private final List<GuiContextDelegate> delegateStack = new ArrayList<>();

        @Override
        public GuiWidget.SwitchDevicePreference getSwitchDevicePreference() {
            return switchDevicePreference;
        }

        @Override
        public boolean isHardwareConnected() {
            return connectedState;
        }

        @Override
        public void requestDongleConnection() {
            // Ignored while a BLE or IR connection is in progress. If geniDeviceManager is not set
            // yet, the generic ldmDeviceManager is adopted through an unchecked cast before
            // connecting the dongle bus. If both managers are null, nothing happens.
            if (!guiContext.isBleOrIrConnecting()) {
                if (geniDeviceManager != null) {
                    geniDeviceManager.connectBus(GeniDeviceManager.BUS.DONGLE);
                    ensureDongleConnection();
                } else {
                    if (ldmDeviceManager != null) {
                        geniDeviceManager = (GeniDeviceManager<GeniDeviceAddress, GeniDevice>) ldmDeviceManager;
                        geniDeviceManager.connectBus(GeniDeviceManager.BUS.DONGLE);
                        ensureDongleConnection();
                    }
                }
            }
        }

        @Override
        public void enterGuiWidget(GuiWidget gw) {
            android.util.Log.e("GFS", "enterGuiWidget == " + gw.getName() + "Class Name" + gw.getClass());
            R10kHomeScreen.this.enterGuiWidget(gw);
        }

        @Override
        public void refreshGUI() {
            // The dynamic GUI is resumed with null before it is rebuilt.
            resumeDynamicGui(null);
            R10kHomeScreen.this.buildDynamicGUI();
        }

        @Override
        public void sendRequestSet(LdmRequestSet req, RequestSetStatus statusHandler) {
            // Poll entries are added to the request set before it is sent on a separate thread.
            addPollStuffIfRequired(req);
            sendRequestSetInNewthread(req, statusHandler, false);
        }


        @Override
        public void readGeniClass10(int start, int max,
                                    LdmGeniTelegramResponse completionHandler) {
            readGeniClass10Values(start, max, completionHandler);

        }

        @Override
        public void sendRequestSetThenFinish(LdmRequestSet req) {
            sendRequestSetThenFinish(req, (RequestSetStatus) null);
        }

        @Override
        public void sendRequestSetThenFinish(LdmRequestSet req, final RequestSetStatus statusHandler) {
            // The active delegate, if any, takes over. Without one, the activity sends the request
            // and finishes.
            if (getDelegate() == null) {
                R10kHomeScreen.this.sendRequestSetThenFinish(req, statusHandler);
            } else if (getDelegate() != null) {
                getDelegate().sendRequestSetThenFinish(req, statusHandler);
            }
        }

        @Override
        public void sendDirectTelegrams(final List<GeniTelegram> telegrams,
                                        LdmRequestSetStatusHandler statusHandler, int delayBetweenSendsInMillis) {
            R10kHomeScreen.this.sendDirectTelegrams(telegrams, statusHandler, delayBetweenSendsInMillis);
        }

        @Override
        public LdmValues getCurrentMeasurements() {
            return currentMeasurements;
        }

        @Override
        public void widgetFinished() {
            // A delegate normally takes over finishing, with two exceptions that bypass it and
            // finish on the activity. The first is an LCLCD modular or SP controller showing
            // GscProgressWidget under the production setup delegate. The second is a Mixit showing
            // a NumbersWidget. With no delegate, the activity always finishes the widget itself.
            if (getDelegate() != null) {
                if ((LdmUtils.isLCLCDModular(getCurrentMeasurements()) || LdmUtils.isSPController(getCurrentMeasurements()))
                        && widgetStack.currentWidget() instanceof GscProgressWidget
                        && getDelegate() instanceof ProductionSetupGuiContextDelegate) {
                    R10kHomeScreen.this.widgetFinished(true, true);
                } else if (LdmUtils.isMixit(getCurrentMeasurements())
                        && widgetStack.currentWidget() instanceof NumbersWidget) {
                    R10kHomeScreen.this.widgetFinished(true, true);
                } else {
                    getDelegate().widgetFinished();
                }
            } else {
                R10kHomeScreen.this.widgetFinished(true, true);
            }
        }

        @Override
        public boolean isUriValidOnCurrentDevice(LdmUri uri) {
            // False whenever no pump is connected. Otherwise the URI must be known to the current
            // device's logical mapping registry.
            return isConnectedToPump() && currentDevice.getGeniLogicalMappingRegistry().get(uri) != null;
        }

        @Override
        public void startActivity(Intent intent) {
            R10kHomeScreen.this.startActivity(intent);

        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            R10kHomeScreen.this.startActivityForResult(intent, requestCode);

        }

        @Override
        public SharedPreferences getSharedPreferences() {
            return R10KApplication.getSharedPreferencesSingleton();
        }

        @Override
        public int getBEEfCRC(byte[] value) {
            // The CRC string is parsed as a decimal int. A string with non-digits, or a value
            // outside the int range, throws NumberFormatException.
            return Integer.parseInt(beefCRC(value));
        }

        @Override
        public ContentResolver getContentResolver() {
            return R10kHomeScreen.this.getContentResolver();
        }

        @Override
        public void runOnUiThread(Runnable task) {
            R10kHomeScreen.this.runOnUiThread(task);
        }

        @Override
        public void discoverDevices(CONNECT conType) {
            R10kHomeScreen.this.discoverDevices(conType);
        }

        @Override
        public void stopDeviceDiscovery() {
            if (ldmDeviceManager != null) {
                ldmDeviceManager.stopDeviceDiscovery();
            }
        }

        @Override
        public String getDeviceMacAddress(LdmDeviceAddress address) {
            return R10kHomeScreen.this.getDeviceMacAddress(address);
        }

        @Override
        public LdmRequestSet makeSessionUndoRequest(GeniDeviceState undoState) {
            return R10kHomeScreen.this.makeSessionUndoRequest(undoState);
        }

        @Override
        public void undoCompleted() {
            getReplayLog().clear();
        }

        @Override
        public int getNumberOfOutstandingRequests() {
            if (ldmDeviceManager == null) return 0;
            else {
                return ldmDeviceManager.getNumberOfOutstandingRequests();
            }
        }

        @Override
        public GuiWidget findWidgetById(WIDGET_ID id) {
            // Widgets are looked up by the enum ordinal, so reordering the WIDGET_ID constants
            // changes which widget each id resolves to. This variant throws when nothing is found.
            // Use findWidgetOrNullById when absence is expected.
            GuiWidget widget = widgetConfigurationParser.getById(id.ordinal());
            if (widget == null) {
                throw new IllegalArgumentException("Looking for widget with ID=" +
                        id + " but did not find one.");
            }
            return widget;
        }

        @Override
        public GuiWidget getPumpMainScreenWidget() {
            return globalPumpMainScreen;
        }

        @Override
        public GuiWidget getReportsWizardWidget() {
            return globalReportsWizardWidget;
        }

        @Override
        public boolean hasCurrentDevice() {
            return (isConnectedToPump());
        }

        @Override
        public CONNECT getCurrentConnectionState() {
            // IR is checked before radio. Anything that is neither IR nor direct radio is reported
            // as RADIO_LIST, including BLE and demo connections.
            if (isConnectedUsingIR())
                return CONNECT.IR;
            else if (isConnectedUsingRadio()) {
                return CONNECT.RADIO_DIRECT;
            } else return CONNECT.RADIO_LIST;
        }

        @Override
        public boolean isConnectedUsingBLE() {
            return R10kHomeScreen.this.isConnectedUsingBLE();
        }

        @Override
        public boolean isConnectedUsingRadio() {
            return R10kHomeScreen.this.isConnectedUsingRadio();
        }

        @Override
        public boolean isInDemoMode() {
            return isConnectedUsingDemo();
        }

        @Override
        public GuiWidget findWidgetOrNullById(WIDGET_ID id) {
            return widgetConfigurationParser.getById(id.ordinal());
        }

        @Override
        public Date getLastPollReplytimestamp() {
            return lastPollReplytimestamp;
        }

        @Override
        public void activateSnapshot(InputStream inputStream) {
            loadSnapshotAndAddDevice(inputStream);
        }

        @Override
        public R10kReport constructReport(JSONObject reportDOM) {
            // Both report constructors snapshot the current device state, so a connected device is
            // required. constructReportV2WithoutConnect does not touch the device.
            GeniDeviceState deviceSnapshot = currentDevice.getDeviceState();
            return new R10kReport(this, R10kHomeScreen.this, deviceSnapshot, reportDOM);
        }

        @Override
        public R10kReportV2 constructReportV2(JSONObject reportDOM) {
            GeniDeviceState deviceSnapshot = currentDevice.getDeviceState();
            return new R10kReportV2(this, R10kHomeScreen.this, deviceSnapshot, reportDOM);
        }

        @Override
        public R10kReportV2 constructReportV2WithoutConnect(JSONObject reportDOM) {
            return new R10kReportV2(this, R10kHomeScreen.this, reportDOM);
        }

        @Override
        public CloneManager getCloneManager() {
            // A new CloneManager is built for the current device on every call.
            return new CloneManager(getFileManager(), currentDevice, R10kHomeScreen.this.getApplicationContext());
        }

        @Override
        public GeniDeviceReplayLog getReplayLog() {
            return currentDevice.getReplayLog();
        }

        @Override
        public R10kDialog createDialog() {
            return new R10kDialog(R10kHomeScreen.this);
        }

        @Override
        public boolean showUpdateButton() {
            return (R10kHomeScreen.this.isConnectedUsingIR());
        }

        @Override
        public void doUpdateGeniState() {
            R10kHomeScreen.this.doUpdateGeniState();
        }

        @Override
        public void doUpdateGeniState(final ReportCallBack callBack) {
            R10kHomeScreen.this.doUpdateGeniState(callBack);
        }

        @Override
        public Date getGeniDeviceCreatedAtTime() {
            // Null when no pump is connected or the device has no state yet.
            if (isConnectedToPump() && currentDevice.getDeviceState() != null) {
                return currentDevice.getDeviceState().getCreatedAt();
            } else {
                return null;
            }
        }

        @Override
        public KeyboardManager getKeyboardManager() {
            return keyboardManager;
        }


        @Override
        public FileManager getFileManager() {
            // A new FileManager is created on every call.
            return new FileManager(R10kHomeScreen.this);
        }

        @Override
        public void sentWinkToDevice(LdmDevice ldmDevice, boolean on) {
            R10kHomeScreen.this.sentWinkToDevice(ldmDevice, on);
        }

        @Override
        public void unlockDevice(final LdmDevice connectingToDevice, final byte[] optionalKey,
                                 final RequestSetStatus statusHandler) {
            // In demo mode the unlock is simulated and no radio traffic is sent.
            if (isConnectedUsingDemo()) {
                performDemoUnlockDevice(connectingToDevice);
                return;
            }
            ((GeniDeviceManager) R10kHomeScreen.this.ldmDeviceManager).unlockRadioDevice(
                    connectingToDevice, optionalKey,
                    new LdmRequestSetStatusHandlerAdapter() {
                        @Override
                        public void requestTimedOut() {
                            if (statusHandler != null) {
                                Runnable runnable = statusHandler::handleTimeOut;
                                runOnUiThread(runnable);
                            }
                        }
                    }
            );
        }

        @Override
        public void restartApplication() {
            // The "Restart" extra is sent as false to the new instance.
            Intent mStartActivity = new Intent(R10kHomeScreen.this, R10kHomeScreen.class);
            mStartActivity.putExtra("Restart",false);
            guiContext.startActivity(mStartActivity);
            // Calling overridePendingTransition(0, 0) both after starting the new activity and
            // after finish() suppresses the enter and the exit animation. The restart then looks
            // like an in-place reload.
            R10kHomeScreen.this.overridePendingTransition(0, 0);
            R10kHomeScreen.this.finish();
            R10kHomeScreen.this.overridePendingTransition(0, 0);
        }

        @Override
        public void cancelUnlockDevice(LdmDevice connectingToDevice) {
            R10kHomeScreen.this.cancelUnlockDevice(connectingToDevice);
        }

        @Override
        public DongleRadioKeyStorage getDongleRadioKeyStorage() {
            return dongleRadioKeyStorage;
        }

        @Override
        public ReportStatusStorage getReportStatusStorage() {
            return reportStatusStorage;
        }

        @Override
        public CapsProductStorage getCapsProductStorage() {
            return capsProductStorage;
        }

        @Override
        public BluetoothDiscovery getBluetoothDiscovery() {
            return bluetoothDiscovery;
        }

        @Override
        public <Result> void longRunningTask(final R10kAsyncTask<Result> wrapperTask) {
            // The whole GUI is disabled from onPreExecute until onPostExecute, both of which run
            // on the UI thread. AsyncTask.execute uses the serial executor, so queued long-running
            // tasks run one after another.
            new AsyncTask<Void, Void, Result>() {

                @Override
                protected void onPreExecute() {
                    wrapperTask.onPreExecute();
                    setDisableEntireGui(true);
                }

                @Override
                protected Result doInBackground(Void... voids) {
                    return wrapperTask.doInBackground();
                }

                @Override
                protected void onPostExecute(Result result) {
                    wrapperTask.onPostExecute(result);
                    setDisableEntireGui(false);
                }
            }.execute(R10kHomeScreen.NO_ARGS);
        }

        @Override
        public GuiContextDelegate getDelegate() {
            // Returns the top of the delegate stack, or null when it is empty.
            if (delegateStack.size() > 0) {
                return delegateStack.get(delegateStack.size() - 1);
            } else {
                return null;
            }
        }

        @Override
        public List<GuiContextDelegate> getListDelegate() {
            return delegateStack;
        }

        @Override
        public void startNextWidget(AssistWidgetAbstraction nwi) {
            // Without a delegate the call is only logged and dropped.
            if (getDelegate() != null) {
                getDelegate().startNext(nwi);
            } else
                android.util.Log.d("R10kHomeScreen", "startNextWidget failed: there is no delegate to handle the call.");

        }

        @Override
        public void pushDelegate(GuiContextDelegate inter) {
            delegateStack.add(inter);
        }

        @Override
        public GuiContextDelegate popDelegate() {
            if (!delegateStack.isEmpty()) {
                return delegateStack.remove(delegateStack.size() - 1);
            } else {
                return null;
            }
        }

        @Override
        public LdmRequestSet configureCurrentAsMasterGivenSlavesUnlocked(
                Collection<GeniDeviceListEntry> allKnownDevices,
                List<LdmDevice> userSelectedSlaves,
                LdmOptionValue _dominaterValue,
                boolean isRadioSession) {

            final MultiPumpRedwolfSupport multiPump = new MultiPumpRedwolfSupport(this);

            LdmRequestSet clonebuilder = multiPump.
                    configureCurrentAsMasterGivenSlaveUnlocked(currentDevice, userSelectedSlaves, _dominaterValue, allKnownDevices, isRadioSession);

            return clonebuilder;
        }

        @Override
        public String getDongleVersionString() {
            return R10kHomeScreen.this.getDongleVersionString();
        }

        @Override
        public String getFirmwareVersionString() {
            return R10kHomeScreen.this.getFirmwareVersionString();
        }

        @Override
        public void showHeaderToastMessage(String messsage, int color) {

            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.inflate_header_layout,
                    findViewById(R.id.custom_toast_layout_id));
            // The top padding equals the toolbar height, so the message appears just below the
            // toolbar. Gravity.FILL stretches the toast over the screen.
            layout.setPadding(0, toolbar.getHeight(), 0, 0);
            LinearLayout linearLayout = layout.findViewById(R.id.custom_toast_inner_layout_id);
            linearLayout.setBackgroundResource(color);
            TextView tv = (TextView) layout.findViewById(com.ti.ti_oad.R.id.text);
            GuiWidget.setFormattedText(tv, messsage);
            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.FILL, 0, 0);
            toast.setView(layout);
            toast.show();

        }

        @Override
        public PinDialog getPincodeDialog() {
            return mPinDialog;
        }

        @Override
        public PinDialog createPinDialog() {
            mPinDialog = new PinDialog(R10kHomeScreen.this, guiContext);
            return mPinDialog;
        }

        @Override
        public boolean isSecurityValidation() {
            return securityValidation;
        }

        @Override
        public void setSecurityValidation(boolean status) {
            securityValidation = status;
        }


        @Override
        public void showGSCErrorDialog(String errorDes, GeniTelegram request, GeniTelegram reply) {
            showErrDialogGSC(errorDes, request, reply);
        }

        /**
         * This will include all uris from all Gui Widgets.
         */
        @Override
        public LdmValueGroup getValueGroupWithUrisForAllWidget() {
            return makeValueGroupForAllWidgetUris();
        }

        @Override
        public LdmDevice getCurrentDevice() {
            return currentDevice;
        }


        @Override
        public boolean hasSystemFeature(String featureName) {
            return getPackageManager().hasSystemFeature(featureName);
        }

        @Override
        public void hideDialogIfAny() {
            R10kHomeScreen.this.hideDialogIfAny();
        }

        @Override
        public void afterInitialSetup() {
            R10kHomeScreen.this.afterInitialSetup();
        }

        @Override
        public void updateActionBar() {
            R10kHomeScreen.this.updateActionBar(r10kActionBar);
        }

        @Override
        public GeniDeviceState makeDevicesnapshotForUndo() {
            // The undo snapshot is a new GeniDeviceState built from the current device state.
            GeniDeviceState orig = currentDevice.getDeviceState();
            return new GeniDeviceState(orig);
        }


        @Override
        public void doCapsBackgroundRequest(Request req, StatusHandler callback,
                                            GuiWidget caller, Object providerToken) {

            // A null providerToken falls back to the calling widget.
            doCapsRequest(req, callback, caller, providerToken == null ? caller : providerToken);
        }

        @Override
        public PackageManager getPackageManager() {
            return R10kHomeScreen.this.getPackageManager();
        }

        @Override
        public CapsContext getCapsContext() {
            return new CapsContext(this);
        }

        @Override
        public void hideVirtualKeyboard() {
            R10kHomeScreen.this.hideVirtualKeyboard();
        }

        @Override
        public ImageDownloader getImageDownloader() {
            return imageDownloader;
        }

        @Override
        public void track(Track trackEvent) {
            R10kHomeScreen.this.track(trackEvent);
        }

        @Override
        public void trackPageView(List<String> trackingPath) {
            R10kHomeScreen.this.trackPageView(trackingPath);
        }

        @Override
        public void updateRotationSettings() {
            R10kHomeScreen.this.handleWidgetOrientation();
        }

        @Override
        public void leavePump() {
            // Both countdown timers are stopped before the session ends, so neither fires against
            // a pump that is gone.
            SearchCountDown.INSTANCE.stopTimer();
            CountTimer.INSTANCE.stopTimer();
            endPumpSession();
        }

        @Override
        public void openFlyInMenu() {
            // The battery level is refreshed before the drawer opens, so the menu shows a current
            // value.
            updateBattery();
            R10kHomeScreen.this.openDrawer();
        }

        @Override
        public String getAppVersionString() {
            // Returns null if the package info cannot be found.
            String versionName = null;
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionName = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                android.util.Log.e("Error", Objects.requireNonNull(e.getMessage()));
            }
            return versionName;
        }

        @Override
        public GetRecipeResponse getRecipeResponse() {
            return getGetRecipeResponseObj();
        }

        @Override
        public void setDisableEntireGui(boolean isDisable) {
            R10kHomeScreen.this.setDisableEntireGui(isDisable);
        }

        @Override
        public void showSuccessToast() {
            R10kHomeScreen.this.showSuccessToast();
        }

        @Override
        public void showSnackbar(Drawable icon, String message, int duration) {
            R10kHomeScreen.this.showSnackbar(icon, message, duration);
        }

        @Override
        public void gotoDashboardWidget() {
            R10kHomeScreen.this.gotoDashboardWidget();
        }

        @Override
        public void gotoFirmwareRemoteWidget() {
            R10kHomeScreen.this.gotoFirmwareRemoteWidget();
        }

        @Override
        public void gotoFunctionalPackageDetails() {
            R10kHomeScreen.this.gotoFunctionalPackageDetails();
        }

        @Override
        public void refreshProductInfoValue(){
            R10kHomeScreen.this.refreshProductInfoValue();
        }


        @Override
        public void gotoOtherSettings() {
            R10kHomeScreen.this.gotoOtherSettings();
        }

        @Override
        public void gobacktoSettings() {
            R10kHomeScreen.this.gobackSettings();
        }

        @Override
        public void setRecipeResponseObj(GetRecipeResponse obj) {
            setGetRecipeResponseObj(obj);
        }

        @Override
        public void gotoFieldBusConnectionWidget() {
            R10kHomeScreen.this.gotoFieldBusConnectionWidget();
        }


        @Override
        public void gotoSetpointSettings() {
            R10kHomeScreen.this.gotoSetpointSettings();
        }

        @Override
        public void gotoAppWizardWidget() {
            R10kHomeScreen.this.gotoAppWizardWidget();
        }

        @Override
        public void gotoMixitLicenseWidget() {
            R10kHomeScreen.this.gotoMixitLicenseWidget();
        }

        @Override
        public void gotoStandardConfigurationWidget() {
            R10kHomeScreen.this.gotoStandardConfigurationWidget();
        }


        @Override
        public void callRefreshTokenRequest() {
            R10kHomeScreen.this.callRefreshTokenRequest();
        }

        @Override
        public void setImageAndDisplayConnectScreen(int image, int title, int message, GuiWidget.SwitchDevicePreference switchDevicePreference, LdmDevice inActiveDevice) {
            R10kHomeScreen.this.setImageAndDisplayConnectScreen(image, title, message, switchDevicePreference,inActiveDevice);
        }


        @Override
        public boolean isMixitDashboard() {
            return R10kHomeScreen.this.isMixitDashboard();
        }

        @Override
        public void unlockAllDevicesForKeyChange(String key) {
            R10kHomeScreen.this.unlockAllDevicesForKeyChange(key);
        }


        @Override
        public void saveNewRadioKey(String key) {
            R10kHomeScreen.this.saveNewRadioKey(key);
        }

        @Override
        public int getDongleBatteryLevel() {            return R10kHomeScreen.this.getDongleBatteryLevel();        }

        @Override
        public BTSTATE getBsate() {
            return R10kHomeScreen.this.getGeniBluetoothState();
        }

        @Override
        public void setDongleName(byte[] dongleName) {
            R10kHomeScreen.this.setDongleName(dongleName);
        }

        @Override
        public String readDongleName() {
            return R10kHomeScreen.this.readDongleName();
        }

        @Override
        public int getDongleNameChangeStatus() {
            return R10kHomeScreen.this.getDongleNameChangeStatus();
        }

        @Override
        public void disconnectPump() {
            // Resetting the popup flag lets the defective-product popup appear again for the next
            // pump.
            isPopupShown = false;
            disconnectFromPump();
        }

        @Override
        public void closeFlyInMenu() {
            mDrawerLayout.closeDrawer(mDrawerList);
        }

        @Override
        public void disableFlyInMenu() {
            // The drawer lock and the dongle status are switched together. enableFlyInMenu
            // reverses both.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            disableDongleStatus(true);
        }

        @Override
        public void enableFlyInMenu() {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            disableDongleStatus(false);
        }

        @Override
        public GeniDeviceState getGeniDeviceState() {
            // Returns null when no device is current, instead of throwing like
            // makeDevicesnapshotForUndo.
            if (currentDevice != null)
                return currentDevice.getDeviceState();
            else
                return null;
        }

        @Override
        public void checkDefectiveProduct(){

            // Runs only for the model B module versions matched by isModelB, or in developer demo
            // mode. The production year and week are appended without padding or a separator. For
            // example, year 2019 and week 5 give "20195", while week 12 gives "201912". A missing
            // measure counts as 0, so both missing give "00".
            if((this.isModelB()) || isDeveloperAndDemoMode()) {
                final LdmValues fromStorage = getCurrentMeasurements();
                LdmMeasure productNumberMeasure = fromStorage.getMeasure(LdmUris.PRODUCT_NUMBER);
                LdmMeasure productYearMeasure = fromStorage.getMeasure(LdmUris.PRODUCTION_YEAR);
                LdmMeasure productWeekMeasure = fromStorage.getMeasure(LdmUris.PRODUCTION_WEEK);
                StringBuilder weekYear = new StringBuilder();
                int productionYear = productYearMeasure != null ? (int) productYearMeasure.getScaledValue() : 0;
                int productionWeek = productWeekMeasure != null ? (int) productWeekMeasure.getScaledValue() : 0;
                weekYear.append(productionYear).append(productionWeek);
                String productNumber = "";
                if (productNumberMeasure != null) {
                    productNumber = productNumberMeasure.getStringValue();
                }
                // Demo mode always tracks the alert and shows the popup with the flag set to true.
                // It skips the year/week validation, the defect lookup and the isPopupShown check.
                if (isDeveloperAndDemoMode()) {
                    TrackerUtils.getTrackerInstance().trackAdobeScreenState("serviceAlertShown", "serviceAlert");
                    showPopupMessage(productNumber.trim(), weekYear.toString().trim(), true);
                } else if (isValidProductionYearAndWeek(productionYear, productionWeek)
                        && isDefectiveProduct(productNumber.trim(), weekYear.toString().trim()) && !isPopupShown) {
                    showPopupMessage(productNumber.trim(), weekYear.toString().trim(), false);
                }
            }

        }

        @Override
        public boolean isModelB() {

            final LdmValues fromStorage = getCurrentMeasurements();

            LdmMeasure protocolModuleMeasure= fromStorage.getMeasure(LdmUris.REDWOLF_FE_SOFTVER1);
            LdmMeasure appModuleMeasure = fromStorage.getMeasure(LdmUris.REDWOLF_FE_SOFTVER);
            String protocolModule =null;
            String appModule=null;

            if (protocolModuleMeasure != null) {
                protocolModule = protocolModuleMeasure.getStringValue();
            }

            if (appModuleMeasure != null) {
                appModule = appModuleMeasure.getStringValue();
            }

            // Both module version strings must be present. The protocol module must be
            // RW_HE_SMALL, and the app module must be one of the three listed FE versions. Values
            // are compared after trimming and ignoring case. Any other combination, or a missing
            // measure, yields false.
            return ((protocolModule != null && appModule != null)
            && (protocolModule.trim().equalsIgnoreCase("RW_HE_SMALL") && (appModule.trim().equalsIgnoreCase("FE_V01.08.03") || appModule.trim().
                    equalsIgnoreCase("FE_V01.20.00") || appModule.trim().equalsIgnoreCase("FE_V01.21.00"))));
       }

        @Override
        public void updateActionBarTitle(String title) {
            R10kHomeScreen.this.setTitle(title);
        }

        @Override
        public void finishWidget() {
            R10kHomeScreen.this.widgetFinished(true, false);
        }

        @Override
        public void enableDisableDeviceSleep(boolean preventSleep) {
            updateDeviceSleep(preventSleep);
        }

        @Override
        public void setPumpVentingTimeStatus(boolean pumpOnOFF) {
            if (widgetStack != null) {
                GuiWidget currentWidget = widgetStack.currentWidget();
                if (currentWidget instanceof XconnectDashboardWidget) {
                    // Only the Xconnect dashboard reacts. Turning venting off stops its countdown
                    // before refreshing with false, and turning it on refreshes with true.
                    if (!pumpOnOFF) {
                        currentWidget.stopCountDownTimer(true);
                        currentWidget.refresh(false);
                    } else
                        currentWidget.refresh(true);
                }
            }
        }

        @Override
        public Context getContext() {
            return R10kHomeScreen.this;
        }

        @Override
        public Timer getTimer() {
            return timer;
        }

        @Override
        public void setTimer(Timer t) {
            timer = t;
        }

        @Override
        public Handler getHandler() {
            return uiHandler;
        }

        @Override
        public boolean pumpSessionDisconnect() {
            return checkPumpSession();
        }

        @Override
        public void gotoSettings() {
            R10kHomeScreen.this.gotoSettings();
        }

        @Override
        public void sendEmail() {
            loggerEmailTask();
        }

        @Override
        public Location getLocation() {
            return location;
        }

        @Override
        public void updatePollTables() {
            R10kHomeScreen.this.updatePollTables();
        }

        @Override
        public FirmwareUpdateViewModel getFirmwareViewModel() {
            // Reading the view model also marks the firmware service as bound.
            isFirmwareServiceBound = true;
            return mFirmwareModel;
        }

        @Override
        public void setFirmwareUpdateInProgress(Boolean status) {
            // The chained assignment sets both flags to the same value. A null status throws
            // NullPointerException when unboxed.
            isFirmwareServiceBound = isFirmwareUpdateInProgress = status;
        }

        @Override
        public void disconnectMiDongle() {
            android.util.Log.d("DON","disconnectMiDongle");
            // The gateway is disconnected only if one is connected. Scanning is stopped and the
            // dongle disconnected in every case.
            if (BLEUtils.getInstance().getConnectedGFBGateway(guiContext) != null) {
                BLEUtils.getInstance().disconnectGFPeripheral(guiContext);
            }
            BLEUtils.getInstance().stopScanForGFPeripherals(guiContext);
            disconnectDongle();
            // After 1300 ms on the main thread, the current widget, if any, is told the dongle
            // disconnected, and the GUI is re-enabled.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                GuiWidget currentWidget = widgetStack.currentWidget();
                if (currentWidget != null) {
                    currentWidget.onMiDisconnected(true);
                }
                guiContext.setDisableEntireGui(false);
            }, 1300);
        }

        @Override
        public boolean isForceUpdateMI301V2() {
            // Reports whether the MI301 forced update applies.
            return  isMI301ForceUpdate();
        }

        @Override
        public void showDongleUpdate() {
            // The battery level is refreshed before the dongle update dialog is shown.
            updateBattery();
            showInfoDialog(isForceUpdateMI301V2());
        }

        @Override
        public boolean isMI301V2() {
            return  R10kHomeScreen.this.isMI301V2();
        }

        @Override
        public String getMI301V2BleVersion() {
            return  getBLEVersion();
        }

        @Override
        public void callFinish() {
            R10kHomeScreen.this.callFinish();
        }

        @Override
        public AzureLoginProcess getB2CLoginProcess() {
            return R10kHomeScreen.this.mAzureLoginProcess;
        }

        @Override
        public void reInitBLE() {
            // Unique work under the name "101" with REPLACE means any pending or running worker of
            // that name is cancelled. Calling reInitBLE repeatedly therefore leaves a single
            // GeniServiceWorker. The BLE list, disconnection receiver and observers are set up
            // after the worker is enqueued.
            OneTimeWorkRequest worker = new OneTimeWorkRequest.Builder(GeniServiceWorker.class).addTag("GENI_SERVICE_WORKER").build();
            WorkManager.getInstance(R10kHomeScreen.this).enqueueUniqueWork("101", ExistingWorkPolicy.REPLACE, worker);
            initBleListActivity();
            registerDisconnectionStatus();
            registerObservers();
        }

        @Override
        public boolean isBleOrIrConnecting() {
            return isBleOrIrConnecting;
        }

        @Override
        public void setBleOrIrConnecting(boolean status) {
            isBleOrIrConnecting = status;
        }
    };

}
