package com.obnefen.r10k;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.OneTimeWorkRequest;
import com.garrilio.bold.boldchat.core.BoldChatSessionListener;
import com.obnefen.azure.AzureLoginProcess;
import com.obnefen.caps.CapsProductStorage;
import com.obnefen.caps.ImageDownloader;
import com.obnefen.r10k.bt.BTSTATE;
import com.obnefen.r10k.firmware.FirmwareUpdateViewModel;
import com.obnefen.r10k.firmware.response.GetRecipeResponse;
import com.obnefen.r10k.gui.BatteryLevelIndicator;
import com.obnefen.r10k.gui.ConnectionProgressWidget;
import com.obnefen.r10k.gui.GroupWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.HelpOverlay;
import com.obnefen.r10k.gui.KeyboardManager;
import com.obnefen.r10k.gui.ListCloudDemoWidget;
import com.obnefen.r10k.gui.ListDemoDeviceSnapshotsWidget;
import com.obnefen.r10k.gui.ListDeviceSnapshotsWidget;
import com.obnefen.r10k.gui.MainWidget;
import com.obnefen.r10k.gui.MenuReportInfoWithoutConnect;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.R10kSettingsWidget;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.WidgetConfigurationParser;
import com.obnefen.r10k.gui.security.PinDialog;
import com.obnefen.r10k.ldm.LdmDeviceManager;
import com.obnefen.r10k.ldm.LdmDeviceObserver;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValueGroupObserver;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniDeviceAddress;
import com.obnefen.r10k.ldm.geni.GeniDeviceManager;
import com.obnefen.r10k.ldm.geni.GeniDeviceState;
import com.obnefen.r10k.ldm.geni.GeniWorkerListener;
import com.obnefen.r10k.ldm.impl.LdmPollItem;
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl;
import com.obnefen.r10k.ldm.impl.LdmValuesImpl;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;

/**
 * Home-screen activity that also receives chat session, Azure login and Geni worker callbacks. All
 * of those callbacks arrive on this one instance and share its fields.
 */
public class R10kHomeScreen extends R10KActivityBase implements BoldChatSessionListener, AzureLoginProcess.LoginCallBack, GeniWorkerListener {
    GetRecipeResponse getRecipeResponseObj;
    public Location location;

    /**
     * Address parts from a location lookup. The fields are package-private and have no setters
     * here, so only code in com.obnefen.r10k can fill them. Any part left unset is returned as
     * null, and toString prints it as 'null'.
     */
    public static class LocationProviderFindings {
        String street;
        String postalCode;
        String city;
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
     * A zero-length array has no elements to change, so this one shared instance can serve every
     * caller that passes no arguments.
     */
    private static final Void[] NO_ARGS = new Void[0];
    private static final String TAG = "R10kHomeScreen";
    private static final String DISCONNECTED_STATUS = "diconnectedstatus";
    /**
     * Static: one value for all instances, kept while the class stays loaded. A recreated screen
     * sees whatever the previous one left here.
     */
    public static boolean initialSetupUnit;

    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 100;
    private static final long MIN_TIME_BW_UPDATES = 2000;
    private static final String HOME_SCREEN = "HomeScreen";
    private static final String MI301V2_FW_FORCE_VERSION = "6.0.0";
    protected RefreshKind currentRefreshKind;

    private boolean disableEntireGui;
    private BluetoothAdapter bluetoothAdapter;

    private SharedPreferences prefs;
    private AzureLoginProcess mAzureLoginProcess;
    private PinDialog mPinDialog;
    public static JSONObject currentJsonObject;
    public static boolean disclaimer;
    private boolean isInitialSetUp;
    private boolean isAppWizardSetUp;
    private boolean isBusConnectionSetup;

    /**
     * Each final field without an initializer must be assigned exactly once on every constructor
     * path, or the class does not compile.
     */
    private final BatteryLevelIndicator batteryLevelIndicator;

    private ImageDownloader imageDownloader;
    private final String isNewFeatureAvailable;

    private final LdmValueGroup currentPollValueGroup = new LdmValueGroupImpl();
    private final LdmValueGroup completeModelValueGroup = new LdmValueGroupImpl();
    /**
     * Field initializers run in declaration order before the constructor body. When
     * createValueObserver() runs, the two value groups above already exist. currentMeasurements,
     * widgetStack and every field set in the constructor are still null at that point, so it must
     * not use them.
     */
    private final LdmValueGroupObserver completeModelValueObserver = createValueObserver();
    private final LdmValues currentMeasurements = new LdmValuesImpl();
    private final R10kGuiWidgetStack widgetStack = new R10kGuiWidgetStack();
    private WidgetConfigurationParser widgetConfigurationParser;
    private LdmPollItem pollItemForGroup;
    private LdmPollItem pollItemforCompleteModelVG;

    private boolean connectedState;

    private R10kFlyInContainer prodContainer, remoteContainer, reportsContainer, generalContainer;
    private R10KFlyInMainMenuContainer softwareContainer;
    private LoginFlyInContainer loginContainer;
    private View connectscreenBatteryLevel;

    public GuiWidget globalPumpMainScreen;
    private GuiWidget globalWritePumpWidget;
    private GuiWidget rememberWidgetForAfterPermissionRedirect;
    private GuiWidget lastShownWidget;

    public static MainWidget globalConnectPumpWidget;

    private GuiWidget browseReportsWidget;
    private R10kSettingsWidget globalPreferencesWidget;
    private GroupWidget globalFactsAndDocsWidget;
    private GuiWidget globalReportsWizardWidget;
    private ListDeviceSnapshotsWidget globalListDeviceSnapshotsWidget;
    private ListDemoDeviceSnapshotsWidget globalSimulatorDeviceSnapshotsWidget;
    private ListCloudDemoWidget globalSimulatorCloudSnapshotsWidget;
    private ConnectionProgressWidget globalConnectionProgressWidget;

    private ReportStatusStorage reportStatusStorage;
    private Timer timer;
    private OneTimeWorkRequest workRequest;
    private final ArrayList<String> reportTitleList;

    public NewFeatureWidget newFeatureWidget;

    private boolean securityValidation = false;

    private boolean isDongleVersion;
    private static Context instance;
    private int versionCode;

    private R10kDialog systemOrPumpDialog;

    public static boolean isDongleVersion210;

    private final List<Runnable> dialogBackhandlers;

    private final List<R10kDialog> currentDialogs;

    private PopupWindow pDongleInfo, pDongleUpdate;

    private AlarmManager manager;
    private PendingIntent pendingIntent;
    private ProgressDialog progressDialog;

    final static private int PUMP_VENTING_STATUS_VALUE = 111;

    private static final String PREFS_NAME = "com.obnefen.r10k";
    private static final String DEFAULT_TEXT_SCHEDULE = "Scheduling";

    private static final int WIDGET_LOADING_DELAY = 350;
    private boolean isWidgetLoading;
    private long buildDynamicGuiAt;
    private boolean isDestroyed;
    boolean isMotorProtectionSummary;

    public Handler getTokenHandler;
    private final Handler uiHandler;
    boolean isFirmwareUpdateInProgress;
    private SharedPreferences sp;
    GeniDeviceManager<GeniDeviceAddress, GeniDevice> geniDeviceManager;
    private CapsProductStorage capsProductStorage;
    private DongleRadioKeyStorage dongleRadioKeyStorage;
    private GeniDevice currentDevice;
    private BTSTATE btState;
    private boolean isBleOrIrConnecting = false;
    private GuiWidget.SwitchDevicePreference switchDevicePreference;
    private BluetoothDiscovery bluetoothDiscovery;
    private boolean isPopupShown;
    /**
     * Boxed so it can hold a third state, null, for "not yet known". Unboxing it while null, for
     * example in an if condition, throws NullPointerException.
     */
    private Boolean firstUse;
    private final BroadcastReceiver btDisconnectionStatus;
    private GeniDeviceState deviceInitialState;
    private LdmDeviceManager.DISCOVERY_KIND currentDiscoveryKind;
    private GuiContext.CONNECT connectionType;
    private LocationListener locationListener;
    private static final String CURRENT_DISCLAIMER_VERSION = "1.0.0";
    private InitialPoll initialPollStatus;
    boolean isFirmwareServiceBound;
    Map<String, String> routingInfo;


    private final LocationProviderFindings locationProviderFindings;
    private boolean isAppVersionDialogCalled;

    private final String STORAGE_PERMISSION;
    public static boolean mHideTickIcon;
    private DrawerLayout mDrawerLayout;
    private R10kFlyInScrollView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private Toolbar toolbar;
    R10kActionBar r10kActionBar;
    private MenuReportInfoWithoutConnect reportInfowithoutconnect;
    private Date lastPollReplytimestamp;
    private FirmwareUpdateViewModel mFirmwareModel;
    /**
     * Final, so this Timer is never replaced. Once it is cancelled, java.util.Timer rejects every
     * later schedule call on this instance with IllegalStateException.
     */
    private final Timer endPumpSessionTimer;
    /**
     * A java.util.TimerTask can be scheduled only once. A new task is needed for each schedule,
     * because a task that was already scheduled or cancelled is rejected with
     * IllegalStateException.
     */
    private TimerTask endPumpSessionTask;

    private KeyboardManager keyboardManager;
    private HelpOverlay helpOverlay;
    private final Runnable helpOverlayBackHandler;
    private final LdmDeviceObserver myDeviceObserver;
    private final AddressResultReceiver mResultReceiver;
    private final GuiContext guiContext;
    private final String[] widgetsToRemember;

    private static final int MENU_START_CAPS = 10;

    // Flag for reporting manual connection
    public static boolean mReportManualConnection;
    private static boolean dongleUpdateDialog;
    public static boolean loadSnapshotFromIntentMode;
    private static boolean SHOW_LIVE_CHAT_DOT;

    private final List<Runnable> backHandlers;

    private ViewGroup battaryLevel;
}
