package com.obnefen.r10k;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.os.ResultReceiver;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import com.garrilio.bold.boldchat.core.BoldChatSessionListener;
import com.garrilio.bold.boldchat.visitor.api.Chat;
import com.garrilio.bold.boldchat.visitor.api.EndedReason;
import com.garrilio.bold.boldchat.visitor.api.PostChat;
import com.garrilio.bold.boldchat.visitor.api.PreChat;
import com.garrilio.bold.boldchat.visitor.api.UnavailableForm;
import com.garrilio.core.Chatter;
import com.garrilio.core.FormResults;
import com.garrilio.core.UnavailableReason;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.appanalytics.Logger;
import com.obnefen.appanalytics.Track;
import com.obnefen.appanalytics.TrackingHelper;
import com.obnefen.azure.ArchiveWidget;
import com.obnefen.azure.AuthStateManager;
import com.obnefen.azure.AzureClient;
import com.obnefen.azure.AzureLoginProcess;
import com.obnefen.azure.BrowseReportsWidget;
import com.obnefen.azure.LoadUserInformation;
import com.obnefen.azure.PreferenceManager;
import com.obnefen.caps.Backend;
import com.obnefen.caps.CapsContext;
import com.obnefen.caps.CapsProductOpener;
import com.obnefen.caps.CapsProductStorage;
import com.obnefen.caps.FirstUseGuide;
import com.obnefen.caps.ImageDownloader;
import com.obnefen.caps.StatusHandler;
import com.obnefen.caps.gui.CapsCompareWidget;
import com.obnefen.caps.gui.CapsFavoriteWidget;
import com.obnefen.caps.gui.CapsGuiWidget;
import com.obnefen.caps.gui.CapsProductCatalogueWidget;
import com.obnefen.caps.gui.CapsProjectOverviewWidget;
import com.obnefen.caps.gui.CapsReplacementWidget;
import com.obnefen.caps.gui.CapsSearchWidget;
import com.obnefen.caps.gui.CapsSizingWidget;
import com.obnefen.caps.requests.Request;
import com.obnefen.caps.responses.Product;
import com.obnefen.cloud.CloudManager;
import com.obnefen.datasync.DataJobUtils;
import com.obnefen.dialog.DialogUtils;
import com.obnefen.location.FetchAddressIntentJob;
import com.obnefen.login.LoginWidget;
import com.obnefen.magna.MagnaDBHelper;
import com.obnefen.magna.MagnaProductModel;
import com.obnefen.manager.WorkerManager;
import com.obnefen.r10k.actionbar.ActionItem;
import com.obnefen.r10k.bt.BLEUtils;
import com.obnefen.r10k.bt.BTSTATE;
import com.obnefen.r10k.bt.geni.BLECommunicationManager;
import com.obnefen.r10k.bt.geni.GeniSerialComm;
import com.obnefen.r10k.firmware.CallBackFirmwareResponse;
import com.obnefen.r10k.firmware.CountTimer;
import com.obnefen.r10k.firmware.FirmwareGetRecipeAPITask;
import com.obnefen.r10k.firmware.FirmwareUpdateViewModel;
import com.obnefen.r10k.firmware.response.GetRecipeResponse;
import com.obnefen.r10k.firmware.response.Update;
import com.obnefen.r10k.geni.APDUBuilder;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.geni.class9routing.Class9RoutingHelper;
import com.obnefen.r10k.ggg.ExtendedWarrantyCompanyDetailsWidget;
import com.obnefen.r10k.ggg.ExtendedWarrantyListWidget;
import com.obnefen.r10k.ggg.ExtendedWarrantyOfflineProductWatcher;
import com.obnefen.r10k.ggg.ExtendedWarrantyPriceWidget;
import com.obnefen.r10k.ggg.ExtendedWarrantyStatusWidget;
import com.obnefen.r10k.ggg.ExtendedWarrantyUtils;
import com.obnefen.r10k.ggg.ExtendedWarrantyWidget;
import com.obnefen.r10k.ggg.db.GoGuaranteeDB;
import com.obnefen.r10k.gsc.GscConfigurationUpdateTask;
import com.obnefen.r10k.gui.AnimationListenerAdaptor;
import com.obnefen.r10k.gui.BatteryLevelIndicator;
import com.obnefen.r10k.gui.ChatAgentAvailability;
import com.obnefen.r10k.gui.ChatWidget;
import com.obnefen.r10k.gui.CimRadioKeyEditorWidget;
import com.obnefen.r10k.gui.ConnectionProgressWidget;
import com.obnefen.r10k.gui.DashboardWidget;
import com.obnefen.r10k.gui.DutyPointWidget;
import com.obnefen.r10k.gui.FactoryResetWidget;
import com.obnefen.r10k.gui.FactsAndDocGroupWidget;
import com.obnefen.r10k.gui.FirmwareDialogs;
import com.obnefen.r10k.gui.FirmwareProgressUIWidget;
import com.obnefen.r10k.gui.FirmwareUpdateWidget;
import com.obnefen.r10k.gui.GeniViewWidget;
import com.obnefen.r10k.gui.GroupWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.GuiWidgetState;
import com.obnefen.r10k.gui.HelpOverlay;
import com.obnefen.r10k.gui.HelpOverlayContents;
import com.obnefen.r10k.gui.KeyboardManager;
import com.obnefen.r10k.gui.ListCloudDemoWidget;
import com.obnefen.r10k.gui.ListDemoDeviceSnapshotsWidget;
import com.obnefen.r10k.gui.ListDeviceSnapshotsWidget;
import com.obnefen.r10k.gui.LoggerEmailTask;
import com.obnefen.r10k.gui.MIFirmwareUpdateWidget;
import com.obnefen.r10k.gui.MIRenesasUpdateWidget;
import com.obnefen.r10k.gui.MainWidget;
import com.obnefen.r10k.gui.MeasureWidget;
import com.obnefen.r10k.gui.MenuReportInfo;
import com.obnefen.r10k.gui.MenuReportInfoWithoutConnect;
import com.obnefen.r10k.gui.MenuReportLoadedWithoutConnect;
import com.obnefen.r10k.gui.MixItDashboardWidget;
import com.obnefen.r10k.gui.ModeSelectWidget;
import com.obnefen.r10k.gui.MotorProtectionDataSummary;
import com.obnefen.r10k.gui.MultiPumpRedwolfSupport;
import com.obnefen.r10k.gui.NumbersWidget;
import com.obnefen.r10k.gui.OutOfHomeWidget;
import com.obnefen.r10k.gui.ProductInformationWidget;
import com.obnefen.r10k.gui.ProductSetupWidget;
import com.obnefen.r10k.gui.PumpUtil;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.R10kAsyncTask;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.R10kScrollView;
import com.obnefen.r10k.gui.R10kSettingsWidget;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.ReportsWizardWidget;
import com.obnefen.r10k.gui.RequestSetStatus;
import com.obnefen.r10k.gui.SelectSnapshotOptionWidget;
import com.obnefen.r10k.gui.SetScheduleWidget;
import com.obnefen.r10k.gui.SettingsWidget;
import com.obnefen.r10k.gui.StringEditorWidget;
import com.obnefen.r10k.gui.UnderOverVoltageWidget;
import com.obnefen.r10k.gui.UnitPrefListWidget;
import com.obnefen.r10k.gui.UseTemplateDialog;
import com.obnefen.r10k.gui.WidgetConfigurationParser;
import com.obnefen.r10k.gui.WritePumpProfileWidget;
import com.obnefen.r10k.gui.XconnectDashboardWidget;
import com.obnefen.r10k.gui.assist.AbstractAssistWidget;
import com.obnefen.r10k.gui.assist.AssistGuiContextDelegate;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.assist.appwizard.AppWizardAbstractWidget;
import com.obnefen.r10k.gui.assist.faultadvice.FaultAdviceWidget;
import com.obnefen.r10k.gui.assist.mixitsystemsetup.SystemSetupWidget;
import com.obnefen.r10k.gui.assist.multipump.BusConnectionChooserWidget;
import com.obnefen.r10k.gui.assist.multipump.ConfirmBusSelectionPumpWidget;
import com.obnefen.r10k.gui.assist.multipump.MultiPumpSelectionWidget;
import com.obnefen.r10k.gui.assist.multipump.MultiPumpSetupWidget;
import com.obnefen.r10k.gui.assist.multipump.MultipumpHelper;
import com.obnefen.r10k.gui.assist.multipump.SearchCountDown;
import com.obnefen.r10k.gui.assist.multipump.SelectBusConnectionPumpWidget;
import com.obnefen.r10k.gui.assist.pumpsetup.PumpSetupWidget;
import com.obnefen.r10k.gui.assist.skyconappwizard.SkyconAppWizardWidget;
import com.obnefen.r10k.gui.freemonitoring.FreeMonitoringSetup;
import com.obnefen.r10k.gui.gsc.GscApplicationSearchResultListViewWidget;
import com.obnefen.r10k.gui.gsc.GscConfigNumberSearchWidget;
import com.obnefen.r10k.gui.gsc.GscInterruptDialogs;
import com.obnefen.r10k.gui.gsc.GscMyFileSavedSuccessWidget;
import com.obnefen.r10k.gui.gsc.GscProgressWidget;
import com.obnefen.r10k.gui.gsc.GscReceiveProgressWidget;
import com.obnefen.r10k.gui.gsc.GscTransferProgressWidget;
import com.obnefen.r10k.gui.guidance.GuidanceWidget;
import com.obnefen.r10k.gui.initialsetup.InitialSetupGuiContextDelegate;
import com.obnefen.r10k.gui.initialsetup.InitialSetupNameScreenUI;
import com.obnefen.r10k.gui.initialsetup.InitialSetupWidget;
import com.obnefen.r10k.gui.initialsetup.mgemultistagecore.MgeMultistageCoreInitialSetupWidget;
import com.obnefen.r10k.gui.initialsetup.scala.AbstractInitialSetupWidgetScala;
import com.obnefen.r10k.gui.initialsetup.scala.InitialSetupGuiContextDelegateScala;
import com.obnefen.r10k.gui.initialsetup.scala.InitialSetupWidgetScala;
import com.obnefen.r10k.gui.initialsetup.xconnect.AbstractInitialSetupWidgetXconnect;
import com.obnefen.r10k.gui.initialsetup.xconnect.InitialSetupGuiContextDelegateXconnect;
import com.obnefen.r10k.gui.initialsetup.xconnect.InitialSetupWidgetXconnect;
import com.obnefen.r10k.gui.initialsetup.xconnect.PumpVentingHelper;
import com.obnefen.r10k.gui.io.AbstractCIOWidget;
import com.obnefen.r10k.gui.io.CIOWidget;
import com.obnefen.r10k.gui.io.IOUtils;
import com.obnefen.r10k.gui.mixit.MIXITAlarmWarningDescp;
import com.obnefen.r10k.gui.mixit.MIXITSetupName;
import com.obnefen.r10k.gui.mixit.firmware.OfflineFirmwareUpdate;
import com.obnefen.r10k.gui.mixit.firmware.OfflineStatusHandling;
import com.obnefen.r10k.gui.mixit.firmware.PCToolDisconnectCable;
import com.obnefen.r10k.gui.mixit.firmware.PreparingRS485PortWidget;
import com.obnefen.r10k.gui.mixit.initialsetup.InitialSetupWidgetMixit;
import com.obnefen.r10k.gui.mixit.license.ActivateLicenseWidget;
import com.obnefen.r10k.gui.mixit.license.ActivationCodeWidget;
import com.obnefen.r10k.gui.mixit.license.FunctionalPackageDetails;
import com.obnefen.r10k.gui.mixit.license.MixitLicenseWidget;
import com.obnefen.r10k.gui.mixit.license.UnlockPackage;
import com.obnefen.r10k.gui.mixit.schedulingsettings.EcoScheduleSettings;
import com.obnefen.r10k.gui.mixit.schedulingsettings.MixitEventConstants;
import com.obnefen.r10k.gui.mixit.schedulingsettings.events.EventScheduleWidget;
import com.obnefen.r10k.gui.mixit.schedulingsettings.events.EventScheduleWidgetMixit;
import com.obnefen.r10k.gui.mixit.schedulingsettings.events.EventsListWidget;
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AssistSetPointWidget;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.gui.mode.ControlModeGridWidget;
import com.obnefen.r10k.gui.motor_current.MotorProtectionScreen4UI;
import com.obnefen.r10k.gui.motor_current.MotorProtectionScreen6UI;
import com.obnefen.r10k.gui.motor_current.MotorProtectionWidget;
import com.obnefen.r10k.gui.overheat_protection.OverheatProtectionWidget;
import com.obnefen.r10k.gui.product_data.ProductDataLauncherWidget;
import com.obnefen.r10k.gui.product_data.ProductionSetupDetailsWrapper;
import com.obnefen.r10k.gui.product_data.ProductionSetupGuiContextDelegate;
import com.obnefen.r10k.gui.product_data.ProductionSetupWidget;
import com.obnefen.r10k.gui.report.MenuJSONReportView;
import com.obnefen.r10k.gui.report.MenuReportSign;
import com.obnefen.r10k.gui.report.MenuReportView;
import com.obnefen.r10k.gui.report.ReportDataBaseHelper;
import com.obnefen.r10k.gui.scala.ScalaDashboardWidget;
import com.obnefen.r10k.gui.security.PinDialog;
import com.obnefen.r10k.gui.security.RemoteSecurityWidget;
import com.obnefen.r10k.gui.security.SecurityWidget;
import com.obnefen.r10k.gui.userconfigurablelogs.AbstractUserConfigLogWidget;
import com.obnefen.r10k.gui.userconfigurablelogs.UserConfigLogGuiContextDelegate;
import com.obnefen.r10k.gui.userconfigurablelogs.UserConfigureWidget;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmDeviceAddress;
import com.obnefen.r10k.ldm.LdmDeviceManager;
import com.obnefen.r10k.ldm.LdmDeviceObserver;
import com.obnefen.r10k.ldm.LdmGeniTelegramResponse;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmPollTable;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandlerAdapter;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValueGroupObserver;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.CloneManager;
import com.obnefen.r10k.ldm.geni.GeniBus;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType47;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniDeviceAddress;
import com.obnefen.r10k.ldm.geni.GeniDeviceInfoHacking;
import com.obnefen.r10k.ldm.geni.GeniDeviceListEntry;
import com.obnefen.r10k.ldm.geni.GeniDeviceManager;
import com.obnefen.r10k.ldm.geni.GeniDeviceReplayLog;
import com.obnefen.r10k.ldm.geni.GeniDeviceState;
import com.obnefen.r10k.ldm.geni.GeniDeviceStateJSON;
import com.obnefen.r10k.ldm.geni.GeniDeviceTransition;
import com.obnefen.r10k.ldm.geni.GeniServiceWorker;
import com.obnefen.r10k.ldm.geni.GeniWorkerListener;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.obnefen.r10k.ldm.geni.dongle.GeniBusDongle;
import com.obnefen.r10k.ldm.impl.LdmPollItem;
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl;
import com.obnefen.r10k.ldm.impl.LdmValuesImpl;
import com.obnefen.r10k.report.R10kReport;
import com.obnefen.r10k.report.R10kReportV2;
import com.obnefen.r10k.report.ReportBigData;
import com.obnefen.r10k.reportv3.MixitReportWidget;
import com.obnefen.redirectapp.RedirectGo2AppUtils;
import com.obnefen.v26changes.RuntimePermissionUtil;
import com.soldarel.blehandler.BleHandler;
import com.soldarel.blehandler.GFBGateway;
import com.soldarel.go.R;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationService;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home-screen activity that also receives chat session, Azure login and Geni worker callbacks. All
 * of those callbacks arrive on this one instance and share its fields.
 *
 * Main activity hosting the widget stack. Widgets reach the activity through guiContext, and most
 * of guiContext's methods forward to the activity.
 *
 * Home activity that hosts the GUI widget stack and rebuilds the action bar menu for whichever
 * widget is on top. It also listens for chat sessions, Azure login results and GENI worker events.
 *
 * The main screen of the R10K application. R10kHomeScreen contains all main
 * components and the GuiContext for this application.
 *
 * Home activity that owns the widget stack, the open dialogs and their back handlers, and sends
 * LDM requests and direct telegrams to the current device.
 *
 * This home activity owns the widget stack, reacts to device discovery, and drives switching to a
 * device and the cancel flows of the setup wizards.
 */
public class R10kHomeScreen extends R10KActivityBase implements BoldChatSessionListener, AzureLoginProcess.LoginCallBack, GeniWorkerListener {
    GetRecipeResponse getRecipeResponseObj;
    public Location location;

    /**
     * Address parts from a location lookup. The fields are package-private and have no setters
     * here, so only code in com.obnefen.r10k can fill them. Any part left unset is returned as
     * null, and toString prints it as 'null'.
     *
     * The getters return null until the fields are assigned.
     *
     * The fields are written only by AddressResultReceiver and stay null until the first result
     * arrives.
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
     *
     * Empty argument array passed to AsyncTask.execute, avoiding a new varargs array per call.
     */
    private static final Void[] NO_ARGS = new Void[0];
    private static final String TAG = "R10kHomeScreen";
    private static final String DISCONNECTED_STATUS = "diconnectedstatus";
    /**
     * Static: one value for all instances, kept while the class stays loaded. A recreated screen
     * sees whatever the previous one left here.
     *
     * Static flag shared by all request sends. It is cleared on any telegram timeout, rejection
     * or completion.
     */
    public static boolean initialSetupUnit = false;

    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 100;
    private static final long MIN_TIME_BW_UPDATES = 2000;
    private static final String HOME_SCREEN = "HomeScreen";
    private static final String MI301V2_FW_FORCE_VERSION = "6.0.0";
    protected RefreshKind currentRefreshKind = RefreshKind.BACKGROUND;

    private boolean disableEntireGui = false;
    private BluetoothAdapter bluetoothAdapter;

    private SharedPreferences prefs;
    private AzureLoginProcess mAzureLoginProcess;
    private PinDialog mPinDialog = null;
    /**
     * This is static and shared across instances. The report menu branch clears it on back.
     */
    public static JSONObject currentJsonObject;
    /**
     * Set once the disclaimer dialog is shown; dialog back handlers read it to decide whether back
     * closes the activity.
     */
    public static boolean disclaimer = false;
    private boolean isInitialSetUp;
    private boolean isAppWizardSetUp;
    private boolean isBusConnectionSetup;

    /**
     * Each final field without an initializer must be assigned exactly once on every constructor
     * path, or the class does not compile.
     */
    private final BatteryLevelIndicator batteryLevelIndicator = new BatteryLevelIndicator();

    private ImageDownloader imageDownloader;
    private final String isNewFeatureAvailable = "Yes";

    private final LdmValueGroup currentPollValueGroup = new LdmValueGroupImpl();
    private final LdmValueGroup completeModelValueGroup = new LdmValueGroupImpl();
    /**
     * Field initializers run in declaration order before the constructor body. When
     * createValueObserver() runs, the two value groups above already exist. currentMeasurements,
     * widgetStack and every field set in the constructor are still null at that point, so it must
     * not use them.
     */
    private final LdmValueGroupObserver completeModelValueObserver = createValueObserver();
    /*
     * Private state
     */
    /**
     * One shared measurement store. getCurrentMeasurements hands out this same instance rather
     * than a copy.
     *
     * Measurements from the current poll.
     */
    private final LdmValues currentMeasurements = new LdmValuesImpl();
    /**
     * The currently active GUI-state. It provides the means of showing
     * different screens and views, and switching between them.
     *
     * The stack currently visible to the user, including dialogs.
     */
    private final R10kGuiWidgetStack widgetStack = new R10kGuiWidgetStack();
    private WidgetConfigurationParser widgetConfigurationParser = null;
    private LdmPollItem pollItemForGroup;
    /**
     * This is the handle of the current one-shot poll of the complete model, kept so it can be
     * removed on the next switch.
     */
    private LdmPollItem pollItemforCompleteModelVG;

    private boolean connectedState = false;

    private R10kFlyInContainer prodContainer, remoteContainer, reportsContainer, generalContainer;
    private R10KFlyInMainMenuContainer softwareContainer;
    private LoginFlyInContainer loginContainer;
    private View connectscreenBatteryLevel;

    public GuiWidget globalPumpMainScreen;
    private GuiWidget globalWritePumpWidget;
    private GuiWidget rememberWidgetForAfterPermissionRedirect;
    private GuiWidget lastShownWidget;

    /**
     * Compared by identity in onStateChange to decide whether to re-establish the dongle
     * connection.
     */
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
    private Timer timer = null;
    private OneTimeWorkRequest workRequest;
    private final ArrayList<String> reportTitleList = new ArrayList<>(Arrays.asList(
            "lifecycle phase", "Lifecycle", "Maintenance type", "Service(repair) type"));

    public NewFeatureWidget newFeatureWidget;

    private boolean securityValidation = false;

    private boolean isDongleVersion;
    private static Context instance;
    private int versionCode;

    private R10kDialog systemOrPumpDialog;

    /**
     * Static; true only while the battery indicator is shown for a matching firmware with a
     * positive level.
     */
    public static boolean isDongleVersion210 = false;

    private final List<Runnable> dialogBackhandlers = new ArrayList<>();

    private final List<R10kDialog> currentDialogs = new ArrayList<>();

    private PopupWindow pDongleInfo, pDongleUpdate;

    private AlarmManager manager;
    private PendingIntent pendingIntent;
    private ProgressDialog progressDialog;

    final static private int PUMP_VENTING_STATUS_VALUE = 111;

    private static final String PREFS_NAME = "com.obnefen.r10k";
    private static final String DEFAULT_TEXT_SCHEDULE = "Scheduling";

    private static final int WIDGET_LOADING_DELAY = 350;
    private boolean isWidgetLoading = false;
    private long buildDynamicGuiAt;
    private boolean isDestroyed;
    boolean isMotorProtectionSummary;

    public Handler getTokenHandler = new Handler(Looper.getMainLooper());
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    boolean isFirmwareUpdateInProgress = false;
    private SharedPreferences sp;
    GeniDeviceManager<GeniDeviceAddress, GeniDevice> geniDeviceManager;
    private CapsProductStorage capsProductStorage;
    private DongleRadioKeyStorage dongleRadioKeyStorage;
    private GeniDevice currentDevice;
    private BTSTATE btState;
    private boolean isBleOrIrConnecting = false;
    private GuiWidget.SwitchDevicePreference switchDevicePreference;
    private BluetoothDiscovery bluetoothDiscovery;
    private boolean isPopupShown = false;
    /**
     * Boxed so it can hold a third state, null, for "not yet known". Unboxing it while null, for
     * example in an if condition, throws NullPointerException.
     */
    private Boolean firstUse = null;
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
    private GeniDeviceState deviceInitialState;
    private LdmDeviceManager.DISCOVERY_KIND currentDiscoveryKind;
    private GuiContext.CONNECT connectionType;
    private LocationListener locationListener;
    private static final String CURRENT_DISCLAIMER_VERSION = "1.0.0";
    private InitialPoll initialPollStatus;
    boolean isFirmwareServiceBound = false;
    Map<String, String> routingInfo = new HashMap<>();


    private final LocationProviderFindings locationProviderFindings = new LocationProviderFindings();
    private boolean isAppVersionDialogCalled = false;

    private final String STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Static flags are shared by all instances and are set through the static setters.
     */
    public static boolean mHideTickIcon = false;
    private DrawerLayout mDrawerLayout;
    private R10kFlyInScrollView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private Toolbar toolbar;
    R10kActionBar r10kActionBar = new R10kActionBar();
    private MenuReportInfoWithoutConnect reportInfowithoutconnect;
    /**
     * Starts at the time the screen object is created, so it is non-null before any poll reply
     * arrives.
     */
    private Date lastPollReplytimestamp = new Date();
    private FirmwareUpdateViewModel mFirmwareModel;
    /**
     * Final, so this Timer is never replaced. Once it is cancelled, java.util.Timer rejects every
     * later schedule call on this instance with IllegalStateException.
     *
     * java.util.Timer starts its named worker thread on construction, so each screen instance owns
     * one such thread.
     */
    private final Timer endPumpSessionTimer = new Timer("endPumpSessionTimer");
    /**
     * A java.util.TimerTask can be scheduled only once. A new task is needed for each schedule,
     * because a task that was already scheduled or cancelled is rejected with
     * IllegalStateException.
     */
    private TimerTask endPumpSessionTask = null;

    private KeyboardManager keyboardManager;
    private HelpOverlay helpOverlay;
    /**
     * Kept as one field because each evaluation of a method reference creates a new object. Adding
     * and later removing the handler from a list needs the same instance.
     */
    private final Runnable helpOverlayBackHandler = this::hideHelpOverLay;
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
    private final AddressResultReceiver mResultReceiver = new AddressResultReceiver(new Handler(Looper.getMainLooper()));
    /**
     * Facade handed to widgets, reports and helpers. It keeps its own stack of delegates that can
     * intercept finishing and next-widget calls.
     *
     * The unique GUI context instantiated within this activity context.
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
                LdmOptionValue selectedOptionValue,
                boolean isRadioSession) {

            final MultiPumpRedwolfSupport multiPump = new MultiPumpRedwolfSupport(this);

            return multiPump.
                    configureCurrentAsMasterGivenSlaveUnlocked(currentDevice, userSelectedSlaves, selectedOptionValue, allKnownDevices, isRadioSession);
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

    private static final int MENU_START_CAPS = 10;

    // Flag for reporting manual connection
    public static boolean mReportManualConnection;
    /**
     * Set by the catalogue's web login once the user has signed in there.
     */
    public static boolean isLoggedin = false;
    /**
     * Static, so it is shared by every instance of this screen. While true, the update dialog for
     * non-V2 dongles is not opened; it is reset on disconnect.
     *
     * Static, so it survives activity instances; set only when the user closes the dongle update
     * popup.
     */
    private static boolean dongleUpdateDialog = false;
    public static boolean loadSnapshotFromIntentMode = false;
    /**
     * Static, so the value is shared by every instance and lost when the process ends.
     */
    private static boolean SHOW_LIVE_CHAT_DOT = false;

    /**
     * A back handler's presence here tells a timeout whether the back press already handled the
     * request.
     */
    private final List<Runnable> backHandlers = new ArrayList<>();

    private ViewGroup battaryLevel;

    public static void setmHideTickIcon(boolean mHideTickIcon) {
        R10kHomeScreen.mHideTickIcon = mHideTickIcon;
    }

    public static void setInitialSetupUnit(boolean initialSetupUnit) {
        R10kHomeScreen.initialSetupUnit = initialSetupUnit;
    }



    @Override
    public void chatSessionStarted() {
        Log.d("R10kHomeScreen", "chatSessionStarted");
    }

    @Override
    public void messageArrived(String sessionId, String message, Date timestamp) {
        // Static, so the dot stays set for later instances of this screen. The action bar is
        // redrawn to show it.
        SHOW_LIVE_CHAT_DOT = true;
        updateActionBar(r10kActionBar);
    }

    @Override
    public void chatSessionClosed() {
        Log.d("R10kHomeScreen", "chatSessionClosed");
    }

    @Override
    public void onLoginClicked() {
        // The whole GUI is blocked while the login flow runs.
        setDisableEntireGui(true);
    }
    /**
     * Used only to load the native library on a background thread.
     */
    private static class CRCTask extends com.obnefen.asynctask.AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // The native library is loaded on a background thread. beefCRC is native, so calling
            // it before this load has finished throws UnsatisfiedLinkError.
            System.loadLibrary("remote-library");
            return null;
        }
    }
    public GetRecipeResponse getGetRecipeResponseObj() {
        return getRecipeResponseObj;
    }

    public static Context getInstance() {
        return instance;
    }
    public void setGetRecipeResponseObj(GetRecipeResponse getRecipeResponseObj) {
        this.getRecipeResponseObj = getRecipeResponseObj;
    }

    /**
     * True only for user level 2000 or above, on a demo connection, before the service popup has
     * been dismissed with OK.
     */
    private boolean isDeveloperAndDemoMode() {
        if (R10KPreferences.getCurrentUserLevel() >= 2000) {
            if (isConnectedUsingDemo() && !isPopupShown) return true;
        }
        return false;
    }

    /**
     * An unknown product/production-code pair is stored with both notify and defective set and
     * reported as defective on first sight. After that, the stored notify flag alone decides, so
     * "don't show again" silences it.
     */
    private boolean isDefectiveProduct(String productNumber, String productionCode) {
        MagnaDBHelper magnaDBHelper = new MagnaDBHelper(getApplicationContext());
        MagnaProductModel magnaProductModel = magnaDBHelper.getDetails(productNumber, productionCode);
        if (magnaProductModel == null) {
            magnaProductModel = new MagnaProductModel();
            magnaProductModel.setProductionCode(productionCode);
            magnaProductModel.setProductNumber(productNumber);
            magnaProductModel.setNotify(true);
            magnaProductModel.setIsDefective(true);
            magnaDBHelper.saveProductDetails(magnaProductModel, false);
            return true;
        } else if (magnaProductModel.getNotify()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This builds a fresh model rather than reading the stored one. Saving from the second button
     * therefore writes notify=false with defective=true whatever was stored before. Tester runs
     * skip the save, so the popup keeps coming back for them.
     */
    private void showPopupMessage(String productNumber, String productionCode, final boolean isForTester) {
        MagnaProductModel magnaProductModel = new MagnaProductModel();
        magnaProductModel.setProductionCode(productionCode);
        magnaProductModel.setProductNumber(productNumber);
        magnaProductModel.setIsDefective(true);
        String languageCode = getApplicationContext().getResources().getConfiguration().locale.getDisplayName();
        String magnaSpecificCode = new Locale("de").getDisplayName();

        TrackerUtils.getTrackerInstance().trackPage("serviceAlertShown");
        final R10kDialog dialog = guiContext.createDialog();
        dialog.setTitle(R.string.popup_Magna_faulty_title);
        String message=getResources().getString(R.string.popup_Magna_faulty_message);
        // Display names are compared in the default locale. Locale("de") has no country, so a
        // country-qualified German locale gives a longer name and gets the generic message
        // instead.
        if (languageCode.equalsIgnoreCase(magnaSpecificCode)) {
            String magnaMessage="F\u00ef\u00bf\u00bdr diesen Pumpentyp liegt eine wichtige Produktinformation vor. Bitte besuchen Sie hierzu unsere Webseite www.product-notice.example";
            String underLinedMessage="www.product-notice.example";
            dialog.setLinkableText(magnaMessage,underLinedMessage);
        } else {
            dialog.setText(message);
        }

        dialog.setCenterButtonText(R.string.popup_Magna_faulty_ok_button);
        dialog.setCenterButtonListener(() -> {
                    dialog.hide();
                    // Only the OK button sets this flag. isDeveloperAndDemoMode then stops
                    // returning true for the rest of this activity's life.
                    isPopupShown = true;
                    TrackerUtils.getTrackerInstance().trackEvent("okClicked");
                });
        dialog.setCenterButton1Text(R.string.popup_Magna_faulty_dontshow_button);
        dialog.setCenterButton1Listener(() -> {
                    magnaProductModel.setNotify(false);
                    if (!isForTester) {
                        new MagnaDBHelper(getApplicationContext()).saveProductDetails(
                                magnaProductModel, true);
                    }
                    TrackerUtils.getTrackerInstance().trackEvent("doNotShowThisMessageAgainClicked");
                    dialog.hide();
                });

        dialog.show();
    }

    private void doCapsRequest(final Request req, final StatusHandler handler,
                               final GuiWidget widget, final Object key) {
        // When offline, no request is made and the GUI stays enabled. Yes retries through this
        // same method, so the network check runs again.
        if (!Utils.isNetworkConnected(guiContext.getContext())) {
            R10kDialog dialog = DialogUtils.getInstance().capsDialog(guiContext);
            dialog.setNoListener(() -> {
                handler.cancelled();
                dialog.hide();
            });
            dialog.setYesListener(() -> {
                doCapsRequest(req, handler, widget, key);
                dialog.hide();
            });
            dialog.show();
            return;
        }

		/* Create wrapper StatusHandler which catches the callbacks for all outcomes
		 * before passing them to the original StatusHandler.
		 * For blocking requests this makes sure that setDisableEntireGui(false)
		 * is invoked, regardless of the outcome.
		 */
        StatusHandler statusHandler = new StatusHandler() {

            @Override
            public void success(Object response) {
                if (handler != null) {
                    handler.success(response);
                }

                if (!req.isNonBlocking())
                    setDisableEntireGui(false);
            }

            @Override
            public void error(Exception e) {
                if (handler != null) {
                    handler.error(e);
                }

                if (!req.isNonBlocking())
                    setDisableEntireGui(false);
            }

            @Override
            public void cancelled() {
                if (handler != null) {
                    handler.cancelled();
                }

                if (!req.isNonBlocking())
                    setDisableEntireGui(false);
            }


        };

        Backend backend = Backend.getInstance();

        // The GUI is disabled before the request goes out. If the backend calls the wrapper back
        // at once, that re-enable then lands after this disable, not before it.
        if (!req.isNonBlocking()) {
            setDisableEntireGui(true);
        }

        backend.startRequest(req, statusHandler, widget, key);
    }

    /**
     * Returns null for non-Geni addresses and for bus types other than dongle or BLE. The BLE path
     * returns an empty string when the MAC values cannot be read.
     */
    protected String getDeviceMacAddress(LdmDeviceAddress deviceAddress) {
        if (deviceAddress instanceof GeniDeviceAddress) {
            GeniDeviceAddress geniAddress = (GeniDeviceAddress) deviceAddress;
            GeniBus<GeniDeviceAddress, GeniDevice> bus = ((GeniDeviceManager) ldmDeviceManager)
                    .getBusForDeviceAddress(deviceAddress);

            if (bus instanceof GeniBusDongle) {
                GeniBusDongle dongle = (GeniBusDongle) bus;
                return dongle.getDeviceMacAddr(geniAddress);
            } else if (bus instanceof BLECommunicationManager) {
                try {
                    return LdmUtils.macAddrAsString(guiContext.getCurrentMeasurements(),
                            LdmUris.GENIAIR_MAC_HI, LdmUris.GENIAIR_MAC_LO);
                } catch (Exception ex) {
                    return "";
                }
            }
        }
        return null;
    }


    /**
     * Only the first dongle bus found is asked. The loop stops there even when several buses are
     * connected.
     */
    protected int getDongleBatteryLevel() {
        if (ldmDeviceManager != null) {
            GeniDeviceManager<GeniDeviceAddress, GeniDevice> geniDeviceManager =
                    (GeniDeviceManager<GeniDeviceAddress, GeniDevice>) ldmDeviceManager;

            if (geniDeviceManager != null) {
                Collection<GeniBus<GeniDeviceAddress, GeniDevice>> busses =
                        geniDeviceManager.getAllBusses();
                for (GeniBus<GeniDeviceAddress, GeniDevice> bus : busses) {
                    if (bus instanceof GeniBusDongle) {
                        return ((GeniBusDongle) bus).getDongleBatteryLevel();
                    }
                }
            }
        }

        return -1; // Not supported or no bus
    }

    protected String readDongleName() {
        if (ldmDeviceManager != null) {
            GeniDeviceManager<GeniDeviceAddress, GeniDevice> geniDeviceManager =
                    (GeniDeviceManager<GeniDeviceAddress, GeniDevice>) ldmDeviceManager;
            if (geniDeviceManager != null) {
                Collection<GeniBus<GeniDeviceAddress, GeniDevice>> busses =
                        geniDeviceManager.getAllBusses();
                for (GeniBus<GeniDeviceAddress, GeniDevice> bus : busses) {
                    if (bus instanceof GeniBusDongle) {
                        return ((GeniBusDongle) bus).getDongleName();
                    }
                }
            }
        }
        return null; // Not supported or no bus
    }

    // Checking status of dongle Name changed.
    protected int getDongleNameChangeStatus() {
        if (ldmDeviceManager != null) {
            GeniDeviceManager<GeniDeviceAddress, GeniDevice> geniDeviceManager =
                    (GeniDeviceManager<GeniDeviceAddress, GeniDevice>) ldmDeviceManager;
            if (geniDeviceManager != null) {
                Collection<GeniBus<GeniDeviceAddress, GeniDevice>> busses =
                        geniDeviceManager.getAllBusses();
                for (GeniBus<GeniDeviceAddress, GeniDevice> bus : busses) {
                    if (bus instanceof GeniBusDongle) {
                        return ((GeniBusDongle) bus).getDongleNameChangedStatus();
                    }
                }
            }
        }
        return -1; // Not supported or no bus
    }


    @Override
    public void onServiceConnected(LdmDeviceManager<GeniDeviceAddress, GeniDevice> ldmDeviceManager) {
        Log.i("R10kHomeScreen", "onServiceConnected()");
        registerObservers();
        updatePollTables();

        onStateChange(getGeniBluetoothState());

        GuiWidget currentWidget = widgetStack.currentWidget();
        // Auto-connect runs only when nothing or the connect-pump widget is on top. A service
        // reconnect in the middle of a session therefore leaves the current connection alone.
        if (currentWidget == null || currentWidget == globalConnectPumpWidget) {
            GeniDeviceManager geniDeviceManager = (GeniDeviceManager<GeniDeviceAddress, GeniDevice>) ldmDeviceManager;
            // Both BLE kinds share the BLE bus and differ only in discovery kind. Any other value,
            // including null, falls through to the dongle bus.
            if (connectionType == GuiContext.CONNECT.BLE_DIRECT || connectionType == GuiContext.CONNECT.BLE_LIST) {
                geniDeviceManager.setDiscovering(connectionType == GuiContext.CONNECT.BLE_DIRECT ?
                        LdmDeviceManager.DISCOVERY_KIND.BLE_DIRECT : LdmDeviceManager.DISCOVERY_KIND.BLE_LIST);
                geniDeviceManager.connectBus(GeniDeviceManager.BUS.BLE);
            } else if (connectionType == GuiContext.CONNECT.CLOUD) {
                geniDeviceManager.connectBus(GeniDeviceManager.BUS.CLOUD);
            } else {
                geniDeviceManager.connectBus(GeniDeviceManager.BUS.DONGLE);
            }
        }
        loadSnapshotFromIntent();
        initBleListActivity();

        // A null connection type counts as radio here. After a 5000 ms delay on the main looper, a
        // dongle connection is requested.
        if (connectionType == null || connectionType == GuiContext.CONNECT.RADIO_LIST || connectionType == GuiContext.CONNECT.RADIO_DIRECT) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(guiContext::requestDongleConnection, 5000);
        }
    }

    private void loadSnapshotFromIntent() {
        Log.d("R10kHomeScreen", "We clicked on an attached .gfpss file in an email or in the file system");
        // This acts only while the main widget is on top. Data URIs whose scheme contains the
        // app's own scheme, compared case-insensitively, are left alone.
        if (widgetStack.currentWidget() instanceof MainWidget) {
            Uri uri = getIntent().getData();
            Intent intent = getIntent();
            if (uri != null && !uri.getScheme().toLowerCase().contains("com.soldarel.r10000")) {

                // The flag is cleared before the snapshot widget is entered.
                loadSnapshotFromIntentMode = false;
                SelectSnapshotOptionWidget selectSnapshotOptionWidget = new SelectSnapshotOptionWidget(guiContext,
                        "Load", 15000, intent);

                guiContext.enterGuiWidget(selectSnapshotOptionWidget);


            }
        }
    }


    /**
     * setIntent is not called, so getIntent() still returns the launching intent. Only the login
     * process sees the new one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("Azure","### onNewIntent ::"+intent.toString());
        mAzureLoginProcess.onStart(intent);

    }
    private void syncFunctionalPackageData() {
        DataJobUtils dataJobUtils = new DataJobUtils();
        dataJobUtils.stopJob(getApplicationContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d("onCreate", "" + System.identityHashCode(this));
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Static reference to the latest created instance, handed out by getInstance().
        instance = this;
        syncFunctionalPackageData();

        mAzureLoginProcess = AzureLoginProcess.getInstance(this, guiContext);

        OneTimeWorkRequest request =
                new OneTimeWorkRequest.Builder(GeniServiceWorker.class)
                        .addTag("GENI_SERVICE_WORKER")
                        .build();
        // Unique work named "101" with REPLACE. Recreating the activity swaps out any pending
        // service worker instead of queueing a second one.
        WorkManager.getInstance(this).enqueueUniqueWork(
                "101", ExistingWorkPolicy.REPLACE, request);


        mFirmwareModel = new ViewModelProvider(this).get(FirmwareUpdateViewModel.class);

        PreferenceManager.getInstance().setUploadJsonFile(false);


        prefs = getSharedPreferences("com.obnefen.r10k", MODE_PRIVATE);
        String versioncode = prefs.getString("appversion", "");

         boolean isMandatory=prefs.getBoolean("updatemandatory",false);
         // The stored mandatory flag counts only when a version was saved earlier and differs from
         // "2.13.1" per checkIsVersionDiffForceToUpdate. Otherwise the Play Services check runs.
         if(!versioncode.isEmpty() && checkIsVersionDiffForceToUpdate("2.13.1", versioncode)){
             isAppVersionDialogCalled =isMandatory;
         }else {
             isAppVersionDialogCalled = false;
             updatePlayServiceVersionIfNeed();
         }
        // Request code 0 with a fixed component intent, so every creation resolves to the same
        // broadcast that startAlarm schedules.
        pendingIntent = PendingIntent.getBroadcast(R10kHomeScreen.this, 0, new Intent(
                R10kHomeScreen.this, ChatAgentAvailability.class), R10kPendingIntentUtils.getFlags(0));

        startAlarm();
        // The native library is loaded off the main thread. The task returns nothing.
        CRCTask crcTask = new CRCTask();
        crcTask.execute();

        R10KApplication.zoomToFullScreenUsingDensityChange(this);

        super.onCreate(savedInstanceState);
        R10KApplication.sendCommandCheck = false;
        R10KPreferences.setAzureToken(null);
        R10KApplication.zoomToFullScreenUsingDensityChange(this);
        R10kAndroid10.onCreate(this);

        // Must come before the findViewById calls below, which would otherwise return null.
        setContentView(R.layout.homescreen_viewflipper);

        workRequest = new OneTimeWorkRequest.Builder(WorkerManager.class).build();
        sp = guiContext.getSharedPreferences();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        firstUse = sp.getBoolean("FIRST_USE", true);

        mDrawerLayout = findViewById(R.id.homescreen_outsideflipperframelayout);
        mDrawerList = findViewById(R.id.left_drawer);

        ViewGroup leftDrawer = (ViewGroup) mDrawerList
                .getChildAt(0);
        // The empty listener consumes taps so they don't fall through the drawer to the content
        // below.
        leftDrawer.setOnClickListener(view -> {
            // consume event
        });

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                toolbar, 0, 0) {

            @Override
            public void onDrawerClosed(View drawerView) {

                GuiWidget currentWidget = widgetStack.currentWidget();
                if (currentWidget != null) {
                    setTitle(currentWidget.getTopTitle(R10kHomeScreen.this));
                }

                // Force creation of new options menu
                invalidateOptionsMenu();

                setDisableEntireGui(false);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Force creation of new options menu
                invalidateOptionsMenu();
                hideVirtualKeyboard();
            }


            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                if (slideOffset > 0) {
                    View customView = getSupportActionBar().getCustomView();
                    if (customView instanceof TextView) {
                        TextView titleView = (TextView) customView;

                        // Fades the title from 1.0 when closed to 0.2 when fully open. For
                        // example, offset 0.5 gives 1 - 0.4 = 0.6.
                        float alpha = (float) (1.0 - slideOffset * (double) 0.8f);
                        R10kAndroid11.setAlpha(titleView, alpha);
                    }
                }
            }

        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // set a custom shadow that overlays the main content when the drawer
        // opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawershade, Gravity.START);

        getVersionCode();
        addGlassPane();
        createGlobalWidgets();

        imageDownloader = new ImageDownloader();


        resumeDynamicGui(savedInstanceState);
        keyboardManager = new KeyboardManager((ViewFlipper) findViewById(R.id.keyboard_layer_flipper));
        bluetoothDiscovery = new BluetoothDiscovery(this, this);
        // Set standard navigation mode
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ViewGroup layoutView = ((ViewGroup) findViewById(R.id.homescreen_fly_in_menu_app_content));

        // After 1000 ms the content is enabled and the splash image is removed, if it is still
        // there.
        layoutView.postDelayed(() -> {
            layoutView.setEnabled(true);
            View viewById = layoutView.findViewById(R.id.splashscreen_imageview);
            if (viewById != null) {
                layoutView.removeView(viewById);
            }
        }, 1000);

        GscConfigurationUpdateTask gscConfigurationUpdateTask = new GscConfigurationUpdateTask(guiContext, () -> {
        });
        gscConfigurationUpdateTask.execute();


        // Everything below runs two seconds later on the same thread. An interrupt restores the
        // thread's interrupt flag.
        try {
            Thread.sleep(2000);
        }
        catch (InterruptedException e) {
            Log.e("Error", Objects.requireNonNull(e.getMessage()));
            Thread.currentThread().interrupt();
        }
        catch (Exception e) {
            Log.e("Error", Objects.requireNonNull(e.getMessage()));
        }
        if (getApplicationContext() != null) {
            AzureClient.getInstance(this, guiContext);
        }
        ReportDataBaseHelper reportDataBaseHelper = new ReportDataBaseHelper(this);
        reportDataBaseHelper.open();
        reportDataBaseHelper.close();

        mustAcceptDisclaimerBeforeSet();

        includeTestFiles();

        AdobeTracker.getInstance().init(getApplication());

        // Locale refresh runs only on API 26 and above.
        if (Build.VERSION.SDK_INT >= 26) {
            R10KApplication.updateLocale(getResources());
        }
        ChatAgentAvailability.chatAvailableLiveData.observe(this, aBoolean -> updateActionBar(r10kActionBar));
        mAzureLoginProcess.onCreate(savedInstanceState);
        // A login result carried by the launching intent is handled as soon as creation finishes.
        if (getIntent() != null)
            mAzureLoginProcess.onResult(getIntent(), null);
    }

    public void updateTheme() {
        RelativeLayout magnaLayout = findViewById(R.id.go_merge_logo_bar);
        Window window = getWindow();
        // setStatusBarColor takes effect only while the window draws system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // SmartGen Gen2 gets the blue theme with the logo bar hidden. Every other product gets
        // grey with the logo bar shown again, so switching devices both ways works.
        if (LdmUtils.isSmartGen2(currentMeasurements)) {
            final int smartGenPrimaryBlueColor =
                    ContextCompat.getColor(this, R.color.smartgen_theme_primary);
            toolbar.setBackgroundColor(smartGenPrimaryBlueColor);
            window.setStatusBarColor(smartGenPrimaryBlueColor);

            magnaLayout.setVisibility(View.GONE);
            getSupportActionBar().setBackgroundDrawable(
                    new ColorDrawable(smartGenPrimaryBlueColor));

        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.black_grey));
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black_grey));
            magnaLayout.setVisibility(View.VISIBLE);
            magnaLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.go_merge_logo_bar_bg));
        }
    }

    private void updatePlayServiceVersionIfNeed() {
        PlayServiceVersionChecker updateApplicationVersioning = new PlayServiceVersionChecker();
        try {
            // get() blocks the calling thread until the check finishes.
            updateApplicationVersioning.execute().get();
        } catch (InterruptedException e) {
            android.util.Log.e("Error", Objects.requireNonNull(e.getMessage()));
            // Restores the interrupt status that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
        } catch (Throwable tObj) {
            android.util.Log.d("GoInstallApplication", "update failed, or cancelled" + tObj);
        }
    }

    private void showVersionPromptDialog() {
        // Missing preferences default to "" and false, so no store dialog is shown then.
        String appversion = prefs.getString("appversion", "");
        boolean isForceUpdate = prefs.getBoolean("updatemandatory", false);
        boolean vDiff = checkIsVersionDiffForceToUpdate("2.13.1", appversion);
        if (vDiff) {
            if (isForceUpdate) {
                // The flag is true only when the versions differ and the update is mandatory.
                isAppVersionDialogCalled = true;
                showDialogStore();
            } else {
                isAppVersionDialogCalled = false;
            }
        } else {
            isAppVersionDialogCalled = false;
        }
    }

    public static boolean checkIsVersionDiff(String curAppVersion, String latestAppVersion) {
        int vOneMajor = 0;
        int vOneMinor = 0;
        int vOnePatch = 0;
        // Dots are swapped for "#!#" before splitting because split() takes a regex, and a bare
        // "." would match every character. "2.13.1" gives 2, 13, 1. Parts past the third are
        // ignored, a string without a dot leaves all three at 0, and a non-numeric part throws
        // NumberFormatException.
        String rs1 = curAppVersion.replace(".", "#!#");
        int vTwoMajor = 0;
        int vTwoMinor = 0;
        int vTwoPatch = 0;

        if (rs1.contains("#!#")) {
            String[] versionArr = rs1.split("#!#");
            if (versionArr.length > 0) {
                vOneMajor = Integer.parseInt(versionArr[0]);
            }
            if (versionArr.length > 1) {
                vOneMinor = Integer.parseInt(versionArr[1]);
            }
            if (versionArr.length > 2) {
                vOnePatch = Integer.parseInt(versionArr[2]);
            }
        } else {
            android.util.Log.d("Error", "Error in current version");
        }
        String rs2 = latestAppVersion.replace(".", "#!#");
        if (rs2.contains("#!#")) {
            String[] versionArr = rs2.split("#!#");
            if (versionArr.length > 0) {
                vTwoMajor = Integer.parseInt(versionArr[0]);
            }
            if (versionArr.length > 1) {
                vTwoMinor = Integer.parseInt(versionArr[1]);
            }
            if (versionArr.length > 2) {
                vTwoPatch = Integer.parseInt(versionArr[2]);
            }
        }
        // Only a change in the major number can yield true: equal majors always return false,
        // whatever minor and patch say. With different majors, a lower minor or any patch
        // difference also gives true, so ("3.0.0", "2.9.9") returns true while ("2.13.1",
        // "2.14.0") returns false.
        if (isDifferVersion(vOneMajor, vTwoMajor)) {
            if (vOneMajor < vTwoMajor)
                return true;
            if (isDifferVersion(vOneMinor, vTwoMinor)) {
                if (vOneMinor < vTwoMinor)
                    return true;
                if (isDifferVersion(vOnePatch, vTwoPatch))
                    return vOnePatch != vTwoPatch;
            }
        }
        return false;
    }

    public String getFormatKey(final String applicationHashKey) throws UnsupportedEncodingException {
        // URL_SAFE expects '-' and '_' in place of '+' and '/'; malformed input throws
        // IllegalArgumentException.
        byte[] decoder = Base64.decode(applicationHashKey, Base64.URL_SAFE);
        return new String(decoder, StandardCharsets.UTF_8);
    }

    // copy ".gsf" files placed in the assets folder into the gsc directory for ease of testing
    private void includeTestFiles() {
        // list all files in the assets folder
        AssetManager assetManager = getAssets();
        String[] assets = null;
        try {
            assets = assetManager.list("");
        } catch (IOException e) {
            android.util.Log.e("Error", Objects.requireNonNull(e.getMessage()));
        }

        // copy .gsf test files from assets folder into File
        if (assets != null) {
            for (String filename : assets) {
                // Matches ".gsf" anywhere in the name, not only as the extension; an existing file
                // of the same name is overwritten.
                if (filename.contains(".gsf")) {

                    InputStream in = null;
                    OutputStream out = null;
                    try {

                        in = assetManager.open(filename);
                        FileManager fileManager = new FileManager(this);
                        //create gsc directory if not exist
                        if (!fileManager.getGscDir().exists())
                            fileManager.getGscDir().mkdir();
                        //create filename in gsc directory
                        File outFile = new File(fileManager.getGscDir(), filename);
                        out = new FileOutputStream(outFile);
                        addTestFiles(in, out);
                    } catch (IOException e) {
                        // A failed file is logged, and the loop goes on with the next asset.
                        android.util.Log.e("Error", Objects.requireNonNull(e.getMessage()));
                    } finally {
                        // Each stream is closed in its own try, so a failing close does not leave
                        // the other open.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                Log.e("R10kHomeScreen", e.toString());
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                Log.e("R10kHomeScreen", e.toString());
                            }
                        }
                    }
                }
            }
        }
    }


    private void addTestFiles(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // Only the bytes read are written, since the last chunk is usually shorter than 1024.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private void onActivityResultParse(int requestCode, int resultCode, Intent data) {
        GuiWidget currentWidget = widgetStack.currentWidget();
        if (mAzureLoginProcess != null) {
            if (requestCode == 911) {
                if (resultCode == Activity.RESULT_OK) {
                    mAzureLoginProcess.endAzureSession();
                }
            } else if (requestCode == 912) {
                if (resultCode == Activity.RESULT_OK) {
                    // The current widget is finished before the Azure session is ended.
                    guiContext.finishWidget();
                    mAzureLoginProcess.endAzureSession();
                }
            }
            if (requestCode == 100) {
                // The callback acts on the widget that was on top when the result arrived,
                // captured at entry.
                mAzureLoginProcess.onResult(data, () -> {
                    if (currentWidget instanceof BrowseReportsWidget) {
                        BrowseReportsWidget browseReportsWidget = ((BrowseReportsWidget) currentWidget);
                        browseReportsWidget.reloadWidget();
                    } else if (currentWidget instanceof LoginWidget) {
                        LoginWidget loginWidget = ((LoginWidget) currentWidget);
                        loginWidget.setSuccessCallBack();
                    }
                });
                String dataString = data.getDataString();
                android.util.Log.d("Azure", "data:" + dataString);
            }
        }
        // Codes 911, 912 and 100 never reach the widget, even when mAzureLoginProcess is null and
        // the branch above did nothing.
        if (requestCode != 911 && requestCode != 912 && requestCode != 100) {
            if (currentWidget != null) {
                android.util.Log.e("GFS", "currentWidget == " + currentWidget.getName());
                currentWidget.onActivityResult(requestCode, resultCode, data);
            }
        }
        android.util.Log.d("Azure", "requestCode:" + requestCode + " resultCode:" + resultCode);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        onActivityResultParse(requestCode, resultCode, data);
    }


    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        GuiWidget gw = widgetStack.currentWidget();
        // The stack may be empty, in which case there is no widget to notify.
        if (gw != null)
            gw.onWindowFocusChanged(hasFocus);
    }


    private void createGlobalWidgets() {
        // Ids start at 2000000000 and step by 1000 up to 2000010000, still below Integer.MAX_VALUE
        // (2147483647).
        globalFactsAndDocsWidget = new FactsAndDocGroupWidget(guiContext, "Facts", 2000000000);
        globalReportsWizardWidget = new ReportsWizardWidget(guiContext, "Reports", 2000001000);
        globalPreferencesWidget = new R10kSettingsWidget(guiContext, "Settings", 2000002000);
        globalConnectPumpWidget = new MainWidget(guiContext, null, 2000003000);
        globalConnectionProgressWidget = new ConnectionProgressWidget(guiContext, null, 2000004000);
        globalListDeviceSnapshotsWidget = new ListDeviceSnapshotsWidget(guiContext, "Snapshots", 2000005000);
        globalSimulatorDeviceSnapshotsWidget = new ListDemoDeviceSnapshotsWidget(guiContext, "List demopumps", 2000006000);
        globalSimulatorCloudSnapshotsWidget = new ListCloudDemoWidget(guiContext, "List demopumps", 2000007000);

        // Needs globalPreferencesWidget to be created first.
        globalConnectPumpWidget.setPreferencesWidget(globalPreferencesWidget);

        globalWritePumpWidget = new WritePumpProfileWidget(guiContext, "Browse pump profile", 2000009000, false);

        // Receives mAzureLoginProcess as it is at this call, so that field must be set beforehand
        // for the widget to see it.
        browseReportsWidget = new BrowseReportsWidget(guiContext, "ReportsBrowser", 2000010000, getApplicationContext(), mAzureLoginProcess);
    }


    private void addGlassPane() {
        //let us add a glasspane, to prevent people from pressing while we are busy updating/initializing/connecting/..
        ViewGroup homeScreenGlasspane = findViewById(R.id.homescreen_glasspane);
        View glassPane = new View(this);
        // Returning true consumes the touch: always while the GUI is disabled, otherwise only
        // while the main flipper is animating.
        glassPane.setOnTouchListener((view, motionEvent) -> {
            if (isDisableEntireGui())
                //disable totally
                return true;
            else {
                //when viewflipper moving
                ViewFlipper vf = findViewById(R.id.homescreen_flipper);
                return vf != null && vf.isFlipping();
            }
        });
        // Index 0 puts the pane below the group's other children in drawing order.
        homeScreenGlasspane.addView(glassPane, 0);
    }

    public synchronized boolean isDisableEntireGui() {
        return disableEntireGui;
    }

    public synchronized void setDisableEntireGui(final boolean disableEntireGui) {
        setDisableEntireGui(disableEntireGui, true);
    }

    public void setDisableEntireGui(final boolean disableEntireGui, final boolean enableDisplayProgress) {
        synchronized (this) {
            // Views are touched only when the flag changes; the update is posted to uiHandler so
            // this method can be called from threads other than the UI thread.
            if (this.disableEntireGui != disableEntireGui) {

                uiHandler.post(() -> {
                    ViewFlipper viewFlipper = findViewById(R.id.homescreen_glasspane_flipper);
                    ProgressBar progressBar = findViewById(R.id.homescreen_glasspane_progressbar);
                    // The progress bar and child 1 are shown only when disabling with
                    // enableDisplayProgress; every other case shows child 0 without progress.
                    progressBar.setVisibility(enableDisplayProgress && disableEntireGui ? View.VISIBLE : View.GONE);
                    viewFlipper.setDisplayedChild(enableDisplayProgress && disableEntireGui ? 1 : 0);
                });
            }

            this.disableEntireGui = disableEntireGui;
        }
        // The IR notification runs on every call, even when the flag did not change.
        if (isConnectedUsingIR()) {
            runOnUiThread(() -> {
                GuiWidget top = widgetStack.currentWidget();
                if (top != null) {
                    top.onCommunicationStateChanged(disableEntireGui);
                }
            });
        }

    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        android.util.Log.d("R10kHomeScreen", "onSaveInstanceState: " + System.identityHashCode(this));
        android.util.Log.d("Azure", ">>>\n" + outState.toString());
        // Azure state is written before super and outside the try, so it is kept even if saving
        // the widget stack fails.
        if (mAzureLoginProcess != null) {
            mAzureLoginProcess.onSaveInstanceState(outState);
        }
        // Failures here are logged and swallowed; the bundle may then lack "GuiWidgetState", and
        // resumeDynamicGui falls back to the latest widget.
        try {
            super.onSaveInstanceState(outState);
            ArrayList<Parcelable> dynamicGuiState = widgetStack.saveDynamicGuiState();
            outState.putParcelableArrayList("GuiWidgetState", dynamicGuiState);
        } catch (Exception e) {
            android.util.Log.e("R10kHomeScreen", "onSaveInstanceState: " + System.identityHashCode(this), e);
        }

    }

    private void resumeDynamicGui(Bundle savedInstanceState) {
        if (widgetConfigurationParser != null && savedInstanceState != null) {
            ArrayList<Parcelable> states = savedInstanceState.getParcelableArrayList("GuiWidgetState");
            if (states != null) {
                // Widgets are pushed in saved order; ids the parser no longer knows are dropped
                // silently.
                for (Parcelable p : states) {
                    GuiWidgetState guiWidgetState = (GuiWidgetState) p;
                    GuiWidget guiWidget = widgetConfigurationParser.getById(guiWidgetState.getWidgetId());
                    if (guiWidget != null) {
                        guiWidget.configure(guiWidgetState);
                        widgetStack.add(guiWidget);
                    }
                }
            }
        }
        // This is also reached when the parser is null or nothing was restored, so the stack
        // always gets an entry from getLatestWidgetForResume.
        if (widgetStack.isEmpty()) {
            GuiWidget gw = getLatestWidgetForResume();
            widgetStack.add(gw);
        }
    }


    /**
     * Add the given widget, showing it immediately
     */
    protected void enterGuiWidget(GuiWidget gw) {
        enterGuiWidget(gw, true);
    }

    protected void enterGuiWidget(GuiWidget gw, boolean switchWidget) {
        enterGuiWidget(gw, switchWidget, false);
    }


    protected synchronized void enterGuiWidget(final GuiWidget gw, final boolean switchWidget, final boolean nextWidgetTransition) {
        // The widget is remembered even when one of the early returns below skips entering it.
        rememberGuiWidget(gw);
        if(gw.overrideEnterwidget()){
            return;
        }
        ViewFlipper viewFlipper = findViewById(R.id.homescreen_flipper);
        if (viewFlipper.isFlipping()) {
            // Never perform enterGuiWidget() while viewFlipper is still running, as that will
            // "restart" an already live created widget.
            android.util.Log.d("enterGuiWidget", "Did not enter, as viewFlipper is animating");
            return;
        }
        GuiWidget oldTop = widgetStack.currentWidget();
        // Entering the current top widget is ignored, as is any enter during the 350 ms loading
        // window opened below.
        if (oldTop != gw && !isWidgetLoading) {
            hideDialogIfAny();
            if (oldTop != null) {
                oldTop.onLoosingFocus();
            }
            widgetStack.add(gw);
            // Set before buildDynamicGUI so the build reads the new widget's setting.
            GuiWidget.isDynamicName = gw.isDynamicName();
            // With nextWidgetTransition the window is not opened, so a follow-up widget can be
            // entered at once; the delayed reset clears the flag either way.
            isWidgetLoading = !nextWidgetTransition;
            buildDynamicGUI(true, switchWidget);
            new Handler(Looper.getMainLooper()).postDelayed(() -> isWidgetLoading = false, 350);
        } else
            android.util.Log.d("enterGuiWidget", "Did not enter, as oldTop == gw");
    }


    public void widgetFinished(final boolean isUserNavigatingBackward, final boolean enableTransition) {
        hideVirtualKeyboard();
        // Any running initial poll is told to stop before the stack changes.
        if (initialPollStatus != null) {
            initialPollStatus.cancelled = true;
        }
        GuiWidget topWidget = widgetStack.currentWidget();
        // If we are in an Assist Mode, the back button allows for "one more level of back functionality":
        if (topWidget instanceof AbstractAssistWidget && ((AbstractAssistWidget) topWidget).overrideWidgetFinished()) {
            return;
        }
        if (!widgetStack.isEmpty()) {
            android.util.Log.e("GFS", "widgetFinished == " + widgetStack.currentWidget().getName());
            GuiWidget oldTop = widgetStack.removeCurrentWidget();
            if (oldTop instanceof ConnectionProgressWidget) {
                // A Disconnect was invoked -> Drop all Telegram-Timers globally...
                dropAllPendingTelegrams();
            }
            hideHelpOverLay();
            hideDialogIfAny();
            oldTop.onLoosingFocus();
            // The widget is removed from the stack first, so contains() sees only other
            // references; an instance still held deeper in the stack is not recycled.
            recycleIfNotElsewhereInTree(oldTop);

            // Any widget leftover in the viewflipper?
            ViewFlipper viewFlipper = findViewById(R.id.homescreen_flipper);
            // While there is a previous topview that wants to "skip over", skip it without animation effect.
            while (!widgetStack.isEmpty()) {
                GuiWidget newTopView = widgetStack.currentWidget();
                // The finished widget's view is still the last flipper child, so a skipped
                // widget's view sits at count-2; at least two children are needed for that index
                // to exist.
                if (newTopView.skipWidgetOnReturn() && viewFlipper.getChildCount() >= 2) {
                    // Widgets that are being skipped should not be drawn - Because they should not be part of the state either!
                    widgetStack.removeCurrentWidget();
                    recycleIfNotElsewhereInTree(newTopView); // Remember to recycle them as well...
                    viewFlipper.removeViewAt(viewFlipper.getChildCount() - 2);
                } else {
                    break;
                }
            }

            // With the stack emptied, no rebuild runs and the flipper keeps its views.
            if (!widgetStack.isEmpty()) {
                buildDynamicGUI(
                        isUserNavigatingBackward,
                        enableTransition && !isDrawerVisible()
                );
            }

        }
    }

    /**
     * Remove all telegrams from any of the geni-busses that might be in the mainthread-event queue
     * or any of their worker threads event queue
     */
    private void dropAllPendingTelegrams() {
        if (ldmDeviceManager != null) {
            // The cast assumes ldmDeviceManager is a GeniDeviceManager; any other type throws
            // ClassCastException.
            GeniDeviceManager<GeniDeviceAddress, GeniDevice> geniDeviceManager = (GeniDeviceManager) ldmDeviceManager;
            if (geniDeviceManager != null) {
                for (GeniBus<GeniDeviceAddress, GeniDevice> b : geniDeviceManager.getAllBusses()) {
                    b.dropAllPendingTelegrams();
                }
            }
        }
    }

    protected void recycleIfNotElsewhereInTree(GuiWidget topView) {
        // Keeps a widget instance that still appears in the stack from being recycled.
        if (!widgetStack.contains(topView))
            topView.recycle();
    }

    private void buildDynamicGUI() {
        buildDynamicGUI(true, isDrawerVisible());
    }

    private void buildDynamicGUI(boolean countAsNewPageView, boolean doTransition) {
        GuiWidget gw = widgetStack.currentWidget();
        handleWidgetOrientation();

        ViewFlipper vf = findViewById(R.id.homescreen_flipper);
        ViewGroup bottomViewGroup = findViewById(R.id.bottom_view_id);
        ViewGroup topViewGroup = findViewById(R.id.top_view_id);

        // Has the widget stack shrunk or grown compared to the views in the flipper?
        final int diff = vf.getChildCount() - widgetStack.size();
        // diff is flipper children minus stack entries. With 3 views and 2 widgets it is 1 and the
        // flipper steps back; with 2 views and 3 widgets it is -1 and the new top is added. Each
        // call adds or removes only one view, so the counts match again only when they differed by
        // one.
        if (diff > 0) {
            if (!doTransition) {
                vf.setInAnimation(this, R.anim.homescreen_viewflipper_instant);
                vf.setOutAnimation(this, R.anim.homescreen_viewflipper_out_instant);
            } else {
                vf.setInAnimation(this, R.anim.homescreen_viewflipper_in_fromleft_anim);
                vf.setOutAnimation(this, R.anim.homescreen_viewflipper_out_toright_anim);
            }

            // The departing view is still the displayed last child, so the flipper steps back to
            // the view below before that child is removed.
            vf.showPrevious(); //go back
            vf.removeViewAt(vf.getChildCount() - 1);
        } else if (diff < 0) {
            gw.showAsRootWidget(vf);
            gw.showAsBottomView(bottomViewGroup);
            gw.showAsTopView(topViewGroup);

            if (!doTransition) {
                vf.setInAnimation(this, R.anim.homescreen_viewflipper_instant);
                vf.setOutAnimation(this, R.anim.homescreen_viewflipper_out_instant);
                vf.setDisplayedChild(vf.getChildCount() - 1);
            } else {
                // A lone first view has nothing to slide from, so it is added without showNext.
                if (vf.getChildCount() > 1) {
                    vf.setInAnimation(this, R.anim.homescreen_viewflipper_in_fromright_anim);
                    vf.setOutAnimation(this, R.anim.homescreen_viewflipper_out_toleft_anim);
                    vf.showNext();
                }
            }
        } else {
            android.util.Log.d("R10kHomeScreen", "buildDynamicGUI with unchanged stack...");
            // With equal counts but a different widget on top, the last view is dropped so diff
            // becomes -1, and the recursive call takes the add path.
            if (gw != lastShownWidget) {
                //the top view shown differs from the top widget, so remove it and rebuild the dynamic gui.
                android.util.Log.d("R10kHomeScreen", "buildDynamicGUI with unchanged stack but different top widget");
                vf.removeViewAt(vf.getChildCount() - 1);
                buildDynamicGUI(countAsNewPageView, doTransition);
                return;
            }
        }

        // The following statements affect the currently visible topview, no matter if a new one was just
        // set, or the same one as last time!
        if (gw != null) {
            setTitle(gw.getTopTitle(this));
            updateActionBar(r10kActionBar);
            gw.onGainingFocus();
            lastShownWidget = gw;
        }

        updatePollTables();

        // uptimeMillis stops during deep sleep, so this value is only comparable with other uptime
        // readings.
        buildDynamicGuiAt = SystemClock.uptimeMillis();
        if (countAsNewPageView) {
            trackCurrentWidgetStart();
        }

        // Update paired pump after the action bar is drawn
        new Handler(Looper.getMainLooper()).postDelayed(this::updateHardwareConnected, 100);
    }


    private void updateBattery() {
        // updateHardwareConnected runs on the main thread 100 ms later, whatever thread calls
        // this.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::updateHardwareConnected, 100);
    }

    private void openDrawer() {
        // Does nothing if the drawer is already open.
        if (!isDrawerOpen()) {
            mDrawerLayout.openDrawer(mDrawerList);

        }
    }

    private boolean isDrawerVisible() {
        return mDrawerLayout.isDrawerVisible(mDrawerList);
    }

    private boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(mDrawerList);
    }

    private void rememberGuiWidget(final GuiWidget widget) {
        // The preference write runs off the calling thread. Only a class name that exactly matches
        // an entry is stored, the first match ends the loop, and with no match the stored value is
        // left as it was.
        new Thread(() -> {
            String name = widget.getClass().getName();
            for (String s : widgetsToRemember) {
                if (s.equals(name)) {
                    SharedPreferences.Editor editor = R10KApplication.getSharedPreferencesSingleton().edit();
                    editor.putString("RESTORE_WIDGET", s);
                    R10KPreferences.commitPreference(editor);
                    break;
                }
            }
        }).start();
    }

    protected void handleWidgetOrientation() {
        try {
            GuiWidget widget = R10kHomeScreen.this.widgetStack.currentWidget();
            if (widget == null) return;
            // Enforced landscape takes precedence over allowing rotation; every other widget is
            // held in portrait. The zoom is reapplied after each orientation request.
            if (widget.isEnforceLandscapeOrientation()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                R10KApplication.zoomToFullScreenUsingDensityChange(this);
            } else if (widget.isAllowsScreenOrientationChanges()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                R10KApplication.zoomToFullScreenUsingDensityChange(this);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                R10KApplication.zoomToFullScreenUsingDensityChange(this);
            }
        } catch (Exception e) {
            // Failures are only logged, with the cause, which may be null; the orientation is left
            // as it was.
            Logger.INSTANCE.logFMUFailMessage("Error", e.getCause());
        }
    }

    @Override
    public void setRequestedOrientation(int newOrientation) {
        // Requests for the orientation already in effect are dropped without a log entry.
        if (super.getRequestedOrientation() != newOrientation) {
            Log.d("R10kHomeScreen", "setRequestedOrientation " + newOrientation);
            super.setRequestedOrientation(newOrientation);
        }
    }

    public void loggerEmailTask() {
        // The feedback event is tracked before the storage check, so it is counted even when no
        // email task starts.
        trackFeedbackRequested();
        if (FileManager.isExternalStorageAvailable()) {
            new LoggerEmailTask(this.getWindow().getDecorView().getRootView(), guiContext, currentDevice).execute();
        } else {
            FileManager.storageNotAvailableDialog(guiContext, null).show();
        }
    }

    private void trackFeedbackRequested() {
        AdobeTracker.getInstance().trackAdobeSendEmail();

        // The Adobe email event is always sent, but event 14 only when a widget is on the stack.
        if (this.widgetStack.currentWidget() != null) {
            Track t = new Track();
            t.setEventId(14);
            track(t);
        }
    }

    private void trackQuickNavigation(int menuItem, GuiWidget.App appKindSource, GuiWidget.App appKindTarget) {
        // The transition prop and eVar 9/20 are sent only when both app kinds are known and
        // differ. Event 45 with the English menu label is sent for every click.
        if (appKindSource != appKindTarget && appKindSource != null && appKindTarget != null) {
            String s = appKindSource + ":" + appKindTarget;
            Track t = new Track();
            t.setProp(9, s);
            t.setEvar(20, s);
            track(t);
        }
        Track t2 = new Track();
        t2.setEventId(45);
        String linkName = R10KApplication.getEnglishStringResources(menuItem);
        t2.setProp(19, linkName);
        t2.setEvar(19, linkName);
        track(t2);
        // The event name is the camel-cased English label followed by "Clicked".
        TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue(Utils.toCamelCase(linkName) + "Clicked",
                "widgetName", "slideInMenu");
    }

    private void trackCurrentWidgetStart() {
        trackPageView(Collections.emptyList());
    }

    public void trackPageView(List<String> extraPathSegments) {
        GuiWidget widget = widgetStack.currentWidget();
        if (widget != null) {
            GuiWidget.App appKind = widget.getAppKind();
            List<String> pathSegments = widget.getTrackingPath(this);
            // Extra segments are appended to the list returned by getTrackingPath, so that list
            // must be modifiable.
            pathSegments.addAll(extraPathSegments);
            trackAbsolutePageView(appKind, pathSegments);
        }
    }

    public void trackAbsolutePageView(final GuiWidget.App appKind, List<String> pathSegments) {
        // Only the first four segments are tracked. For example, [a, b, c, d, e] under REMOTE
        // gives app state "a:b:c:d", props and eVars 21 to 24 set to a to d, and hierarchy
        // "Remote/a/b/c/d".
        if (pathSegments.size() > 4) {
            // subList returns a view backed by the caller's list, so the "Remote"/"Caps"/"General"
            // prefix inserted below also lands in that list. pathSegments must be modifiable, and
            // appKind must not be null because a switch on null throws NullPointerException.
            pathSegments = pathSegments.subList(0, 4);
        }

        String appState = TrackingHelper.joinWithDelimiterFixing(pathSegments, ":");

        Track t = new Track();
        t.setAppState(appState);
        int i = 21;
        for (String seg : pathSegments) {
            t.setProp(i, seg);
            t.setEvar(i, seg);
            i++;
        }
        // The prefix is added only after the app state and props are set, so it appears in the "/"
        // hierarchy alone.
        switch (appKind) {
            case REMOTE -> pathSegments.add(0, "Remote");
            case CAPS -> pathSegments.add(0, "Caps");
            default -> pathSegments.add(0, "General");
        }
        String pathPref = TrackingHelper.joinWithDelimiterFixing(pathSegments, "/");
        t.setHier(pathPref);
        track(t);
    }

    public void trackHelpShown(int title_id) {
        // Help is tracked, as event 15 with prop/eVar 10, only while a widget is on the stack.
        if (this.widgetStack.currentWidget() != null) {
            Track t = new Track();
            String linkName = R10KApplication.getEnglishStringResources(title_id);
            t.setEventId(15);
            t.setProp(10, linkName);
            t.setEvar(10, linkName);
            track(t);
        }
    }

    private void setTitleMixit(GuiWidget widget) {
        AssistWidgetAbstraction assistWidgetAbstraction = ((InitialSetupWidgetMixit) widget).getCurrentAssistWidget();
        if (assistWidgetAbstraction != null) {
            String title = getString(assistWidgetAbstraction.widgetTitleResId(getResources()));
            // The title is overridden only when the current assist step is the pump setup report.
            // widget must be an InitialSetupWidgetMixit.
            if (title.equals(getString(R.string.report_pump_setup))) {
                setTitle(title);
            }
        }
    }


    private void updateActionBar(R10kActionBar actionBar) {
        invalidateOptionsMenu();
        // The first matching type wins, so a subtype listed after its supertype takes the
        // supertype's branch. Widgets with no branch keep the back arrow.
        if (widgetStack.hasNonSkipParent()) {
            // These flags are reset on every update with a parent, so the click listener only sees
            // the state of the current widget.
            isMotorProtectionSummary = false;
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            GuiWidget widget = widgetStack.currentWidget();
            toolbar.setNavigationIcon(R.drawable.arrow_back);
            isAppWizardSetUp = false;
            isBusConnectionSetup = false;
            if (widget instanceof MotorProtectionWidget) {
                AssistWidgetAbstraction currentAssistWidget = ((MotorProtectionWidget) widget).getCurrentAssistWidget();
                // getCurrentAssistWidget must not return null here. Only the last assist step
                // shows the close icon and marks the summary.
                if (currentAssistWidget.isLastWidget()) {
                    isMotorProtectionSummary = true;
                    toolbar.setNavigationIcon(R.drawable.actionbar_close);
                } else {
                    isMotorProtectionSummary = false;
                    toolbar.setNavigationIcon(R.drawable.arrow_back);
                }
            } else if (widget instanceof MotorProtectionDataSummary) {
                isMotorProtectionSummary = true;
                toolbar.setNavigationIcon(R.drawable.arrow_back);
            } else if (widget instanceof ProductionSetupWidget) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widget instanceof ProductDataLauncherWidget) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widget instanceof InitialSetupWidget) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widget instanceof UserConfigureWidget) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widgetStack.currentWidget() instanceof CIOWidget) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widget instanceof InitialSetupWidgetXconnect) {
                isInitialSetUp = true;
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widget instanceof InitialSetupWidgetMixit) {
                isInitialSetUp = true;
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
                setTitleMixit(widget);
            } else if ((widget instanceof InitialSetupWidgetScala) || (widgetStack.currentWidget() instanceof MgeMultistageCoreInitialSetupWidget)) {
                isInitialSetUp = true;
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widget instanceof SystemSetupWidget) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widgetStack.currentWidget() instanceof AssistSetPointWidget) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widgetStack.currentWidget() instanceof MenuReportView) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widgetStack.currentWidget() instanceof MixitReportWidget) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widgetStack.currentWidget() instanceof GuidanceWidget) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widgetStack.currentWidget() instanceof MIXITAlarmWarningDescp) {
                String currentTitle = widgetStack.currentWidget().getName();
                setTitle(currentTitle);
            } else if (widgetStack.currentWidget() instanceof AppWizardAbstractWidget) {
                isAppWizardSetUp = true;
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widget instanceof MultiPumpSetupWidget) {
                isBusConnectionSetup = true;
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if ((widgetStack.currentWidget() instanceof PreparingRS485PortWidget) ||
                    widgetStack.currentWidget() instanceof PCToolDisconnectCable) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widgetStack.currentWidget() instanceof OfflineStatusHandling) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widgetStack.currentWidget() instanceof ExtendedWarrantyWidget) {
                isAppWizardSetUp = true;
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widgetStack.currentWidget() instanceof ExtendedWarrantyListWidget) {
                isAppWizardSetUp = true;
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widgetStack.currentWidget() instanceof ExtendedWarrantyStatusWidget) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widgetStack.currentWidget() instanceof ExtendedWarrantyCompanyDetailsWidget) {
                isAppWizardSetUp = true;
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widgetStack.currentWidget() instanceof ExtendedWarrantyPriceWidget) {
                isAppWizardSetUp = true;
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widgetStack.currentWidget() instanceof AbstractAssistWidget && isBusConnectionWidget()) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
                isBusConnectionSetup = true;
            }
            // Checks run in this order. The initial-setup dialog is reached only when
            // isMotorProtectionSummary is also true, because a false value goes back first.
            toolbar.setNavigationOnClickListener(view -> {
                if (isAppWizardSetUp) {
                    showAppWizardCancelDialog(R.string.ov_Warning, R.string.do_you_really_want_to_quit);
                } else if (isBusConnectionSetup) {
                    showBusConnectionCancelDialog(R.string.ov_Warning, R.string.do_you_really_want_to_quit);
                } else if (!isMotorProtectionSummary) {
                    onActionbarBackPressed();
                } else if (isInitialSetUp) {
                    showInitialSetupCancelDialog(getString(R.string.xconnect_quit_setup_description));
                } else {
                    showMotorProtectionCancelDialog(getString(R.string.lclcd_motor_protection_alert));
                }
            });
        } else {
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerToggle.syncState();
            toolbar.setNavigationIcon(R.drawable.ic_drawer);
            toolbar.setNavigationOnClickListener(view -> {
                // Drawer clicks are ignored while the app version dialog is up.
                if (!isAppVersionDialogCalled) {
                    if (!isDrawerOpen()) {
                        mDrawerLayout.openDrawer(mDrawerList);
                    } else {
                        mDrawerLayout.closeDrawer(mDrawerList);
                    }
                }
            });
        }
    }


    public void updatePollTables() {
        int FASTER_POLL_TIME = 5000;
        int POLL_TIME = 2000;
        GuiWidget widget = widgetStack.currentWidget();
        // The "Scheduling" widget is polled every 5000 ms, all others every 2000 ms.
        int pollTime = (widget != null && widget.getName() != null && widget.getName().equals("Scheduling")) ? FASTER_POLL_TIME : POLL_TIME;

        try {
            if (ldmDeviceManager != null) {
                // The previous group is removed first, so at most one poll group from this screen
                // is ever registered.
                if (pollItemForGroup != null) {
                    ldmDeviceManager.getPollTable().removeItem(pollItemForGroup);
                    pollItemForGroup = null;
                }
                if (isConnectedToPump()) {
                    currentPollValueGroup.clear();
                    GuiWidget topmostWidget = widgetStack.currentWidget();
                    // Radio and BLE always poll. Cloud polls only if the topmost widget allows
                    // background polling. topmostWidget must be non-null whenever a pump is
                    // connected.
                    if (isConnectedUsingRadio()
                            || isConnectedUsingBLE()
                            || (isConnectedUsingCloud() && !topmostWidget.inhibitBackgroundPoll())) {
                        topmostWidget.addUrisForRootWidget(currentPollValueGroup);
                        pollItemForGroup =
                                ldmDeviceManager.getPollTable().addGroup(currentDevice, currentPollValueGroup, pollTime);
                    }
                }
            }
            // The manual refresh runs even without a device manager or connection, using the last
            // stored measurements.
            if (widget != null && currentMeasurements != null) {
                widget.valueNotificationAsRootWidget(currentMeasurements, RefreshKind.MANUAL);
            }
        } catch (RuntimeException e) {
            // Runtime failures are rethrown only with developer features on; otherwise they are
            // logged and the screen keeps going.
            if (R10KApplication.globalDeveloperFeatureEnable()) {
                throw e;
            } else {
                Log.e("R10kHomeScreen", "updatePollTables", e);
            }
        } catch (Exception e) {
            Log.e("R10kHomeScreen", "updatePollTables", e);
        }
    }

    private void setTitle(String currentTitle) {
        // A new custom view replaces the action bar title on each call, and the built-in title is
        // hidden so the two do not overlap.
        TextView tv = new TextView(this);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextSize(getResources().getInteger(R.integer.title_font_size));
        GuiWidget.setFormattedText(tv, currentTitle);
        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowCustomEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setCustomView(tv);
        }
    }

    private void deviceOutOfRangeRetryDialog(final Runnable cancel) {
        final ViewGroup vg = (ViewGroup) findViewById(R.id.conn_lost_inner_frame);

        final ViewFlipper vf = (ViewFlipper) findViewById(R.id.conn_lost_viewflipper);

        // Starts from the first child so the showNext below always lands on the second.
        vf.setDisplayedChild(0);

        final TextView tv = (TextView) vg.findViewById(R.id.conn_lost_title);
        // Radio connections get the radio title; any other connection gets the IR title.
        tv.setText(isConnectedUsingRadio()
                ? R.string.conn_lost_radio_title
                : R.string.conn_lost_ir_title);

        // Back button handler: flips back to the previous view
        final Runnable backhandler = vf::showPrevious;

        // Listen for the end of the view-flipper's out animations
        vf.getOutAnimation().setAnimationListener(new AnimationListenerAdaptor() {
            // Counts out-animation ends. The first comes from the showNext below; the second comes
            // from the back handler flipping back, and that one removes the handler and runs
            // cancel. Later ends do nothing, and each call replaces this listener with a fresh
            // counter.
            int cnt = 0;

            @Override
            public void onAnimationEnd(Animation animation) {
                android.util.Log.d("onAnimationEnd", "cnt=" + cnt);
                if (cnt == 1) {
                    // On the second animation end, remove the back handler and call the cancel
                    removeBackHandler(backhandler);
                    cancel.run();
                }
                cnt++;
            }
        });

        vf.showNext();
        addBackHandler(backhandler);

        // Cancel behaves like back, so it also goes through the two-animation sequence before
        // cancel runs.
        vg.findViewById(R.id.conn_lost_cancel_button).setOnClickListener(
                view -> backhandler.run());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds item id 10, "Caps", except on the duty point widget. Returning true always lets the
        // menu be shown.
        if (!(widgetStack.currentWidget() instanceof DutyPointWidget))
            menu.add(Menu.NONE, 10, 10, "Caps");

        return true;
    }

    public static void setShowLiveChatDot(boolean isShowLiveChat) {
        SHOW_LIVE_CHAT_DOT = isShowLiveChat;
    }

    public static boolean showLiveChatDot() {
        return SHOW_LIVE_CHAT_DOT;
    }

    private boolean hideActionItems() {
        // Action items are hidden while any dialog is listed or the drawer is even partly visible,
        // for example mid-slide.
        return !currentDialogs.isEmpty() || isDrawerVisible();
    }

    /**
     * This method is called when the menu is being created, as a result of
     * {@link android.app.Activity#invalidateOptionsMenu}.
     * <p>
     * It is used for updating the top-right options menu,
     * in the Android action bar.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        try {
            final GuiWidget widget = widgetStack.currentWidget();

            // Returning true here keeps the duty point screen's existing menu visible without
            // rebuilding it.
            if (widgetStack.currentWidget() instanceof DutyPointWidget) {
                return true;
            }
            if (widgetStack.currentWidget() instanceof GuidanceWidget) {
                return false;
            }


            // The initial setup screen shows no menu. The production setup screen shows none
            // either, unless it was opened from the advanced path.
            if (widget != null && widget.getName() != null && (widget.getName().equalsIgnoreCase("Initial_setup") ||
                    (widget.getName().equalsIgnoreCase("lclcd_production_setup") && !ProductSetupWidget.fromAdvanced))) {
                return false;
            }

            // These Mixit setup and licence flows run without an options menu.
            if (widget != null && widget.getName() != null && (LdmUtils.isMixit(currentMeasurements)) && (widget.getName().equalsIgnoreCase("setup") || widget.getName().equalsIgnoreCase("assistedsystemsetup") || widget.getName().equalsIgnoreCase("outdoorsensorsetup") || widget.getName().equalsIgnoreCase("License") || widget.getName().equalsIgnoreCase("assistedsetpointsource"))) {
                return false;
            }

            /**
             * Extract the action bar from the current widget.
             */
            menu.clear();
            // Both the Android menu and the shared action bar are emptied first, so every item
            // below is added fresh on each invalidation.
            r10kActionBar.clear();
            if (hideActionItems()) return false;
            if (widgetStack.isEmpty()) {
                return false;
            }
            if (widget != null) {
                R10kActionBar a = widget.getActionBar(r10kActionBar);
                // A widget may return its own action bar. It then replaces the field and is the
                // one reused on later passes.
                if (a != null) this.r10kActionBar = a;
            }

            if(r10kActionBar.isHidden()) {
                getSupportActionBar().hide();
            }else {
                getSupportActionBar().show();
            }


            if (widgetStack.currentWidget() instanceof NewFeatureWidget) {
                getSupportActionBar().hide();
            } else {
                getSupportActionBar().show();
            }
            /**
             * Replace the extracted action bar with a help button, if help is
             * available for the current widget.
             */
            if (helpOverlay != null) {
                if (!helpOverlay.hasTitleHelp()) return false;
                r10kActionBar.clear();
                r10kActionBar.addItem(R10kActionBar.ActionType.HELP, 2, () -> {
                    TrackerUtils.getTrackerInstance().trackEvent("helpClicked");
                    // The overlay may have been cleared between showing the item and the tap, so
                    // it is checked again.
                    if (helpOverlay != null) {
                        helpOverlay.showTitleHelp();
                    }
                });
                R10kActionBar.install(menu, r10kActionBar);
                return true;
            }
            if (LdmUtils.isMixit(guiContext.getCurrentMeasurements())) {
                if (widgetStack.currentWidget() instanceof MixItDashboardWidget) {
                    r10kActionBar.addItem(R10kActionBar.ActionType.HELP, () -> {trackHelpStarting(); showHelpOverlay();});
                    r10kActionBar.addItem(R10kActionBar.ActionType.NEW_REPORT, 0, this::showReportScreen);
                    R10kActionBar.install(menu, r10kActionBar);
                    return true;
                }
                if (widgetStack.currentWidget() instanceof MixitLicenseWidget) {
                    r10kActionBar.clear();
                    r10kActionBar.addItem(R10kActionBar.ActionType.REFRESH, 2, guiContext::refreshGUI);
                    r10kActionBar.addItem(R10kActionBar.ActionType.NEW_REPORT, 0, this::showReportScreen);
                    R10kActionBar.install(menu, r10kActionBar);
                    return true;
                }
                if (widgetStack.currentWidget() instanceof ProductInformationWidget) {
                    // On the product information screen, the refresh item is rewired to reload
                    // product info through class 9 routing, using routingInfo.
                    for (ActionItem c : r10kActionBar.getActionItems()) {
                        if (c.getType() == R10kActionBar.ActionType.REFRESH) {
                            c.setAction(() -> {
                                Class9RoutingHelper.Companion.getInstance(guiContext).setProductInfoRefresh(true);
                                Class9RoutingHelper.Companion.getInstance(guiContext).setFromScreenOption("productInfo");
                                Class9RoutingHelper.Companion.getInstance(guiContext).loadProductInfo(routingInfo);
                            });
                            break;
                        }
                    }
                } else {
                    List<ActionItem> actionItems = r10kActionBar.getActionItems();
                    for (final ActionItem item : actionItems) {
                        // Removing from the list being iterated is only followed by an immediate
                        // break, so the iterator is never advanced after the change.
                        if (item.getType() == R10kActionBar.ActionType.HELP) {
                            actionItems.remove(item);
                            break;
                        }
                    }
                }
            } else if (LdmUtils.isSPController(guiContext.getCurrentMeasurements())
                    && (widgetStack.currentWidget() instanceof UserConfigureWidget || widgetStack.currentWidget() instanceof SetScheduleWidget || widgetStack.currentWidget().getName().equals("Scheduling"))) {
                List<ActionItem> actionItems = r10kActionBar.getActionItems();
                for (final ActionItem item : actionItems) {
                    if (item.getType() == R10kActionBar.ActionType.HELP) {
                        actionItems.remove(item);
                        break;
                    }
                }
            } else {
                if (showLiveChatIcon()) {
                    // The chat item is always offered when the icon is enabled, but a tap opens
                    // chat only while an agent is available.
                    r10kActionBar.addItem(R10kActionBar.ActionType.LIVE_CHAT, 1, () -> {
                        if (ChatAgentAvailability.chatAvailable) {
                            guiContext.enterGuiWidget(new ChatWidget(guiContext, 1));
                        }
                    });
                }

                if (!r10kActionBar.isHelpHidden()) {
                    r10kActionBar.addItem(R10kActionBar.ActionType.HELP, 0, () -> { trackHelpStarting();showHelpOverlay();});
                }
            }


            /**
             * Adding a new report requires a connection to the pump.
             */
            if (isConnectedToPump()) {

                // A new-report item is offered only when connected to a pump. It is left out on
                // the reports wizard, the connection progress screen and any screen whose name is
                // a report title.
                if (((widgetStack.currentWidget() != globalReportsWizardWidget)) &&
                        (widgetStack.currentWidget() != globalConnectionProgressWidget) &&
                        (!reportTitleList.contains(widgetStack.currentWidget().getName()))) {
                    r10kActionBar.addItem(R10kActionBar.ActionType.NEW_REPORT, 0, () -> {
                        TrackerUtils.getTrackerInstance().trackEvent("newReportClicked");
                        showReportScreen();
                    });
                }


            }


            // Report, archive, scheduling, setup and log screens take back the new-report item
            // added above.
            if (widgetStack.currentWidget() instanceof MenuReportInfo ||
                    widgetStack.currentWidget() instanceof ArchiveWidget ||
                    widgetStack.currentWidget() instanceof MenuReportView ||
                    widgetStack.currentWidget() instanceof MixitReportWidget||
                    widgetStack.currentWidget() instanceof MenuReportSign||
                    widgetStack.currentWidget() instanceof MenuJSONReportView
                    || (widgetStack.currentWidget().getName() != null && widgetStack.currentWidget().getName().equals("Scheduling")) ||
                    widgetStack.currentWidget() instanceof OutOfHomeWidget ||
                    widgetStack.currentWidget() instanceof SetScheduleWidget ||
                    widgetStack.currentWidget() instanceof AbstractInitialSetupWidgetXconnect ||
                    widgetStack.currentWidget() instanceof AbstractInitialSetupWidgetScala ||
                    widgetStack.currentWidget() instanceof AbstractUserConfigLogWidget ||
                    widgetStack.currentWidget() instanceof NewFeatureWidget ||
                    (widgetStack.currentWidget().getName() != null && widgetStack.currentWidget().getName().equals(getString(R.string.wn_Eco_schedule))) ||
                    (widgetStack.currentWidget().getTitleHelp() != null && widgetStack.currentWidget().getTitleHelp().equals("Set_weekly_schedule"))) {

                List<ActionItem> actionItems = r10kActionBar.getActionItems();
                for (final ActionItem item : actionItems) {
                    if (item.getType() == R10kActionBar.ActionType.NEW_REPORT) {
                        actionItems.remove(item);
                        break;
                    }
                }
            }

            if (widgetStack.currentWidget().getName().equals("Scheduling") || (widgetStack.currentWidget().getName().equals(getString(R.string.wn_Eco_schedule))) ||
                    widgetStack.currentWidget() instanceof OutOfHomeWidget || widgetStack.currentWidget() instanceof SetScheduleWidget ||
                    widgetStack.currentWidget() instanceof NewFeatureWidget||widgetStack.currentWidget() instanceof EcoScheduleSettings||
                    widgetStack.currentWidget() instanceof EventScheduleWidget ) {
                // The schedule enable flag is read once per menu preparation. The schedule actions
                // below capture that value, so a change only takes effect after the menu is
                // invalidated again.
                boolean isScheduleEnabled = LCLCDClass10Data.getUINT8Boolean(guiContext.getCurrentMeasurements(), LdmUris.GEP40_SCHEDULING_MAIN, 4, 0);
                r10kActionBar.setScheduleEnable(isScheduleEnabled);

                List<ActionItem> actionItems = r10kActionBar.getActionItems();
                for (final ActionItem item : actionItems) {
                    if (item.getType() == R10kActionBar.ActionType.REFRESH) {
                        actionItems.remove(item);
                        break;
                    }
                }
            } else if ((widgetStack.currentWidget() instanceof AbstractAssistWidget &&
                    (isBusConnectionWidget()))) {
                boolean isFirst = true;

                List<ActionItem> actionItems = r10kActionBar.getActionItems();
                for (final ActionItem item : actionItems) {
                    if (item.getType() == R10kActionBar.ActionType.REFRESH || item.getType() == R10kActionBar.ActionType.NEW_REPORT) {
                        actionItems.remove(item);
                        if (!isFirst) {
                            break;
                        }
                        isFirst = false;
                    }
                }
            }
            // A missing preference reads as 0, so any positive versionCode counts as newer when
            // nothing has been stored yet.
            int versionCode_pref = guiContext.getSharedPreferences().getInt("versionCode", 0) ;

            if (widgetStack.currentWidget() == globalConnectPumpWidget && versionCode > versionCode_pref) {
                // The new feature screen is entered from inside menu preparation when the app's
                // version code is newer than the stored one.
                enterGuiWidget(new NewFeatureWidget(guiContext, "", 124001) );
            }

            if (widgetStack.currentWidget() == globalConnectPumpWidget) {
                r10kActionBar.addItem(
                        R10kActionBar.ActionType.DEV_LIST_SIMULATOR,
                        0, () -> enterGuiWidget(globalSimulatorDeviceSnapshotsWidget));
            }

            // Summer mode and template items are for schedules on devices that are not SP
            // controllers. Both do nothing while scheduling is disabled.
            if (widgetStack.currentWidget().getName().equals("Scheduling")&& !LdmUtils.isSPController(guiContext.getCurrentMeasurements())) {
                boolean isScheduleEnabled = LCLCDClass10Data.getUINT8Boolean(guiContext.getCurrentMeasurements(), LdmUris.GEP40_SCHEDULING_MAIN, 4, 0);
                r10kActionBar.addItem(R10kActionBar.ActionType.SUMMER_MODE, 0, () -> {
                    if (isScheduleEnabled) {
                        OutOfHomeWidget event = new OutOfHomeWidget(guiContext, getResources().getString(R.string.wn_summer_mode), 1);
                        guiContext.enterGuiWidget(event);
                    }
                });
                r10kActionBar.addItem(R10kActionBar.ActionType.USE_TEMPLATE, 0, () -> {
                    if (isScheduleEnabled)
                        new UseTemplateDialog(this, guiContext).show();
                });
            } else if (widgetStack.currentWidget().getName().equals(getString(R.string.wn_Eco_schedule))) {
                boolean isScheduleEnabled = LCLCDClass10Data.getUINT8Boolean(guiContext.getCurrentMeasurements(), LdmUris.GEP40_SCHEDULING_MAIN, 4, 0);
                r10kActionBar.addItem(R10kActionBar.ActionType.SETTINGS, 0, () -> {
                    if (isScheduleEnabled) {
                        EcoScheduleSettings settings = new EcoScheduleSettings(guiContext, "Settings", 1);
                        guiContext.enterGuiWidget(settings);
                    }
                });
                r10kActionBar.addItem(R10kActionBar.ActionType.EVENTS, 0, () -> {
                    if (isScheduleEnabled) {
                        EventsListWidget event = new EventsListWidget(guiContext, "events", 2);
                        guiContext.enterGuiWidget(event);
                    }

                });

            } else if (widgetStack.currentWidget() instanceof EventScheduleWidgetMixit && (((EventScheduleWidgetMixit) widgetStack.currentWidget()).eventAction == MixitEventConstants.INSTANCE.getEDIT_EVENT_ACTION())) {
                r10kActionBar.addItem(R10kActionBar.ActionType.DELETE_PRODUCTS, 2, this::deleteEvent);
            }

            // Developer items are left out while the report info screen opened without a
            // connection is anywhere on the stack.
            if (!widgetStack.contains(reportInfowithoutconnect)) {
                addDeveloperModeItems(r10kActionBar);
            }
            // An empty action bar is not installed, and the return value then hides the menu.
            if (!r10kActionBar.getActionItems().isEmpty()) {
                R10kActionBar.install(menu, r10kActionBar);
            }
            if (!isDrawerVisible()) {
                configureFlyInMenu();
            }
        } catch (Exception e) {
            Logger.INSTANCE.logFMUFailMessage("Error", e.getCause());

        }

        // The menu is shown only when at least one action item survived the filtering above.
        return !r10kActionBar.getActionItems().isEmpty();
    }

    /**
     * Opens the new report screen only after the GENI state has been refreshed. The poll tables
     * are updated first so the refresh covers the values the report needs.
     */
    public void showReportScreen() {
        MenuReportInfo menuReportInfo = new MenuReportInfo(guiContext, "New report", 1111);
        updatePollTables();
        ReportCallBack reportCallBack = (isSuccessful, reason) -> {
            // The report screen is entered whether or not the refresh succeeded. It is not entered
            // again if it is already the current widget.
            if (widgetStack.currentWidget() != menuReportInfo) {
                enterGuiWidget(menuReportInfo, false);
            }
            buildDynamicGUI(false, false);
        };
        guiContext.doUpdateGeniState(reportCallBack);

    }


    public void configureFlyInMenu() {
        final R10kFlyInMenuAdapter adapter = new R10kFlyInMenuAdapter(this, 0);

        if(loginContainer == null){
            loginContainer = new LoginFlyInContainer(this, R.string.menu_title_products, R.drawable.menu_top_products, guiContext, mAzureLoginProcess);
        }
        if (prodContainer == null)
            prodContainer = new R10kFlyInContainer(this, R.string.menu_title_products, R.drawable.menu_top_products);
        if (remoteContainer == null)
            remoteContainer = new R10kFlyInContainer(this, R.string.menu_title_remote, R.drawable.menu_top_remote);
        if (generalContainer == null)
            generalContainer = new R10kFlyInContainer(this, R.string.menu_title_general, R.drawable.menu_top_general);
        if (softwareContainer == null) {
            softwareContainer = new R10KFlyInMainMenuContainer(this,R.string.wn_license, R.drawable.ic_upgrades, guiContext);
        }

        // These containers are kept across calls and refilled each time the menu is rebuilt.
        // Without clearing them, every rebuild would append duplicate entries.
        prodContainer.clear();
        remoteContainer.clear();
        generalContainer.clear();
        // The login container is added to the adapter before anything else, so when present it is
        // always the first section. It is never cleared here, unlike the three containers below.
        boolean loggedIn = R10KPreferences.getCurrentUserLevel() >= 2000;

        if(loggedIn)
            adapter.add(loginContainer);


        // First menu entry is the last seen product, if there is any.
        if (CapsProductOpener.getLastOpenedProduct() != null) {
            // The product is captured when the menu is built. The entry keeps opening this product
            // even if another one is opened later, until the menu is rebuilt.
            final Product lastProduct = CapsProductOpener.getLastOpenedProduct();
            R10kFlyInMenuItem lastProdItem = new R10kFlyInMenuItem(0, R.drawable.menu_prod_info_white, () -> {
                CapsProductOpener.openProductViewFor(lastProduct.getPumpSystemId(), guiContext, new CapsGuiWidget(guiContext, "caps gui widget", 1337));
                mDrawerLayout.closeDrawer(mDrawerList);
            });
            lastProdItem.setTitleString(lastProduct.getName());
            prodContainer.add(lastProdItem);
        }
        prodContainer.add(new WidgetFlyInEntry(R.string.caps_search_title, R.drawable.menu_search_icon, new CapsSearchWidget(guiContext, 1)));
        prodContainer.add(new WidgetFlyInEntry(R.string.caps_sizing_title, R.drawable.menu_sizing_icon, new CapsSizingWidget(guiContext, 1)));

        // On first use the catalogue entry opens the first use guide instead
        if(!firstUse) {
            prodContainer.add(new WidgetFlyInEntry(R.string.caps_tabbar_more_catalog, R.drawable.menu_catalog_icon,
                    new CapsProductCatalogueWidget(guiContext, 1, "", true, "")));
        }else {
            prodContainer.add(new WidgetFlyInEntry(R.string.caps_tabbar_more_catalog, R.drawable.menu_catalog_icon, new FirstUseGuide(guiContext, "FirstUse", 1)));
            final SharedPreferences.Editor ep = sp.edit();
            ep.putBoolean("FIRST_USE", false);
            R10KPreferences.commitPreference(ep);
        }
        prodContainer.add(new WidgetFlyInEntry(R.string.caps_tabbar_replace, R.drawable.menu_replace_icon, new CapsReplacementWidget(guiContext, 1)));
        prodContainer.add(new WidgetFlyInEntry(R.string.caps_compare_list_title, R.drawable.menu_compare_icon, new CapsCompareWidget(guiContext, "caps compare", 1)));

        adapter.add(remoteContainer);
        // If the GSW is not connected, the standard menu entry for connecting
        // is placed first.
        if (!isConnectedToPump()) {
            // Connect using radio
            remoteContainer.add(new WidgetFlyInEntry(R.string.connect_radio_connect, R.drawable.menu_connect_icon, globalConnectPumpWidget));
            remoteContainer.add(new WidgetFlyInEntry(R.string.connect_demomode, R.drawable.menu_prod_info_white, globalSimulatorDeviceSnapshotsWidget) {
                @Override
                protected void postHook() {
                    connectToDemoModePumpSnapshot();
                }
            });
        } else {
            // If there is a connection, the connection entry offers disconnecting instead
            remoteContainer.add(new WidgetFlyInEntry(R.string.connect_disconnect, R.drawable.menu_disconnect_icon, globalConnectPumpWidget) {
                @Override
                protected void postHook() {
                    // The log is sent before disconnecting, and the rebuild comes last. This way
                    // the menu is rebuilt in its disconnected form after all teardown is done.
                    sendLogFileOnDisconnect();
                    disconnectFromPump();
                    finishAllWidgets(globalConnectPumpWidget);
                    // The connect widget is only entered when it is not already on top, which
                    // avoids pushing it twice.
                    if (widgetStack.currentWidget() != globalConnectPumpWidget){
                        enterGuiWidget(globalConnectPumpWidget, false);
                    }
                    // The BLE gateway is released only if one is present, but scanning restarts in
                    // every BLE case that is not MI301V2.
                    if (!isMI301V2() && isConnectedUsingBLE()) {
                        if(BLEUtils.getInstance().getConnectedGFBGateway(guiContext) != null)
                            BLEUtils.getInstance().disconnectGFPeripheral(guiContext);
                        BLEUtils.getInstance().startScanForGFPeripheralsForcePairingDialog(guiContext);
                    }

                    buildDynamicGUI(false, false);
                }
            });

            // Widget for showing dashboard if pump has one
            addCurrentDeviceToFlyInMenu(remoteContainer);
        }

        // Both extra remote entries use the same user-level threshold as the login section, so
        // they appear and disappear together with it.
        if (loggedIn) {
            addCloudDemoWidget();
            remoteContainer.add(new WidgetFlyInEntry(R.string.wn_ReportsBrowser, R.drawable.browse_reports, browseReportsWidget));
        }

        // Browse stored files always last entry
        remoteContainer.add(new WidgetFlyInEntry(R.string.wn_Browse_pump_profile, R.drawable.browse_stored_files, globalWritePumpWidget));

        // adding reports menu item to fly in container
        if (reportsContainer == null) {
            reportsContainer = new R10kFlyInContainer(this, R.string.menu_title_reporting, R.drawable.menu_reporting_icon);
        }
        reportsContainer.clear();
        adapter.add(reportsContainer);

        // Initialize all dropdown menu item selection back to 0
        R10KPreferences.setLifeCycle(0);
        R10KPreferences.setChooseMaintence(0);
        R10KPreferences.setChooseService(0);
        R10KPreferences.setOtherParts(getInstance().getResources().getString(R.string.report_refill_enter_text_here));
        // A connected pump gets the full report widget. Otherwise a new report widget that works
        // without a connection is created on a rebuild while none is on the stack, and the
        // manual-connection flag is reset.
        if (isConnectedToPump()) {
            final MenuReportInfo newReportWidget = new MenuReportInfo(guiContext, "New report", 1111);
            MenuReportInfo.isMenuReportInfoEnable = true;
            reportsContainer.add(new WidgetFlyInEntry(R.string.menu_subtitle_reporting, R.drawable.menu_search_icon, newReportWidget));
        } else {
            if (!widgetStack.contains(reportInfowithoutconnect)) {
                reportInfowithoutconnect = new MenuReportInfoWithoutConnect(guiContext, "New report", 1111);
                mReportManualConnection = false;
            }
            reportsContainer.add(new WidgetFlyInEntry(R.string.menu_subtitle_reporting, R.drawable.menu_search_icon, reportInfowithoutconnect));
        }

        final ArchiveWidget archiveWidget = new ArchiveWidget(guiContext, "Archive", 1112, getApplicationContext());
        archiveWidget.setHelpId("report_archive");
        reportsContainer.add(new WidgetFlyInEntry(R.string.menu_archive, R.drawable.menu_report_archive, archiveWidget));

        // This queries the warranty database on each rebuild. The entry is shown only when there
        // is at least one eligible product.
        if(!GoGuaranteeDB.Companion.getDB(guiContext.getContext()).productInfoDao().getEligibleList().isEmpty()){
            reportsContainer.add(new R10kFlyInMenuItem(R.string.wn_goguarantee_title, R.drawable.menu_projects_icon, () -> {
                guiContext.enterGuiWidget(new ExtendedWarrantyListWidget(guiContext));
                mDrawerLayout.closeDrawer(mDrawerList);
            }));
            // This event is sent each time the entry is added during a rebuild, not when the entry
            // is tapped.
            TrackerUtils.getTrackerInstance().trackEvent("extendedWarrantyClicked");
        }

        // Sections appear in the order they are added to the adapter: login (optional), remote,
        // reports, general, products, software. The products section is filled first but placed
        // after general.
        adapter.add(generalContainer);

        adapter.add(prodContainer);
        adapter.add(softwareContainer);
        generalContainer.add(new WidgetFlyInEntry(R.string.caps_tabbar_more_favourites, R.drawable.menu_favorites_icon, new CapsFavoriteWidget(guiContext, 1)));
        generalContainer.add(new WidgetFlyInEntry(R.string.caps_tabbar_more_projects, R.drawable.menu_projects_icon, new CapsProjectOverviewWidget(guiContext, 1)));

        generalContainer.add(new WidgetFlyInEntry(R.string.actionbar_docs, R.drawable.menu_doc_icon, globalFactsAndDocsWidget));
        if (showLiveChatIcon()) {
            final int liveChatResource;
            // The notification dot takes precedence over the agent-availability icon.
            if (SHOW_LIVE_CHAT_DOT) {
              liveChatResource = R.drawable.menu_livechat_notifications;
            } else {
                liveChatResource = ChatAgentAvailability.chatAvailable ? R.drawable.menu_livechat_icon : R.drawable.menu_livechat_icon_off;
            }

            generalContainer.add(new R10kFlyInMenuItem(R.string.actionbar_livechat, liveChatResource, () -> {
                // Check if chat is available
                if (ChatAgentAvailability.chatAvailable) {
                    guiContext.enterGuiWidget(new ChatWidget(guiContext, 1));
                    mDrawerLayout.closeDrawer(mDrawerList);
                }

            }));
        }

        // Expert access feedback
        if (R10KPreferences.getCurrentUserLevel() >= 1500) {
            generalContainer.add(new R10kFlyInMenuItem(R.string.actionbar_feedback,
                    R.drawable.menu_feedback_icon, () -> {
                trackQuickNavigation(R.string.actionbar_feedback, null, null);
                loggerEmailTask();
            }));
        }
        generalContainer.add(new WidgetFlyInEntry(R.string.actionbar_settings, R.drawable.menu_menu_settings_icon, globalPreferencesWidget));
        // The adapter is attached only after every section is filled.
        mDrawerList.setAdapter(adapter);
    }

    /**
     * Switches the app into demo mode and tracks the demo connection.
     */
    private void connectToDemoModePumpSnapshot() {
        R10KApplication.isDemoMode = true;
        trackConnectEvent("Demo");
        AdobeTracker.getInstance().trackAdobeConnectionDemoMode();
    }

    protected void trackConnectEvent(String connectType) {
        final Track track = new Track();
        // The same value serves as the event id and as the prop and eVar slot number.
        final int IRORRADIO=1;
        track.setEventId(IRORRADIO);
        track.setProp(IRORRADIO, connectType);
        track.setEvar(IRORRADIO, connectType);
        guiContext.track(track);
    }

    private boolean showLiveChatIcon() {
        return Arrays.asList(getResources().getStringArray(R.array.Chat_countries)).contains(guiContext.getCapsContext().getDesignation());
    }

    /**
     * Connection state is derived only from whether a current device is set. Every
     * connected/disconnected branch in this class depends on this.
     */
    private boolean isConnectedToPump() { return currentDevice != null; }



    private void addCurrentDeviceToFlyInMenu(R10kFlyInContainer remoteFlyInContainer) {
        // No dashboard entry is added when no configuration has been parsed or when its root is
        // not a dashboard.
        if (widgetConfigurationParser != null) {
            GuiWidget root = widgetConfigurationParser.getRoot();
            if (root instanceof DashboardWidget) {
                remoteFlyInContainer.add(new WidgetFlyInEntry(R.string.wn_Dashboard, R.drawable.menu_dashboard, root));
            }
        }
    }

    private void addDeveloperModeItems(final R10kActionBar actionBar) {
        // Developer actions are offered only while disconnected. The snapshot list opens only from
        // the connect widget.
        if (R10KApplication.globalDeveloperFeatureEnable() && !isConnectedToPump()) {
            actionBar.addItem(R10kActionBar.ActionType.DEV_LIST_SNAPSHOTS, 0, () -> {
                if (widgetStack.currentWidget() == globalConnectPumpWidget) {
                    enterGuiWidget(globalListDeviceSnapshotsWidget);
                }
            });
            actionBar.addItem(R10kActionBar.ActionType.DEV_MAKE_SAFE_SNAPSHOT, 0, this::startSafeSnapshotTask);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With the drawer indicator enabled, the home button toggles the drawer. Otherwise it acts
        // as back, but only when the widget stack has something to pop.
        if (mDrawerToggle.isDrawerIndicatorEnabled()) {
            if (mDrawerToggle.onOptionsItemSelected(new FlyInMenuItemWrapper(item))) {
                return true;
            }
        } else if (item.getItemId() == android.R.id.home) {
           if(!widgetStack.isEmpty()){
               onActionbarBackPressed();
           }
        }
        // The action bar is still consulted after a home-as-back press, unless the whole GUI is
        // disabled.
        if (isDisableEntireGui()) { return false; }
        return r10kActionBar.invoke(item);
    }

    /**
     * Back is routed by the top widget and by static progress flags. The first matching branch
     * wins, so moving a branch changes which screen handles back. Several branches show a
     * confirmation dialog instead of popping.
     */
    private void onActionbarBackPressed() {

        GscInterruptDialogs dialogs = new GscInterruptDialogs(guiContext, getApplicationContext());

        GuiWidget widget;
        widget = widgetStack.currentWidget();
        if (widget != null) {
            // The ignore command is sent only while a command is pending. These side effects run
            // even when back only closes the help overlay.
            if (widget instanceof DutyPointWidget && R10KApplication.sendCommandCheck) {
                ((DutyPointWidget) widget).sendIgnoreCommand();
            } else if(widget instanceof  AssistSetPointWidget){
                SetPointUtil.issetpointAssist=false;
                SetPointUtil.isSensorSetup=false;
            }
        }
        // An open help overlay takes precedence, and back only closes it.
        if (HelpOverlay.isHelpOverlayEnable) {
            hideHelpOverLay();
        } else {
            if (widget instanceof MenuReportView||widget instanceof MixitReportWidget) {
                // The loop bound is re-read after every pop. As soon as any stack entry at index i
                // is a MenuReportInfo, one pop with the second flag true ends the back press.
                // Otherwise each pass pops the top widget with the flag false.
                for(int i = 0; widgetStack.size() > i; i++) {
                    if(widgetStack.getAllWidget().get(i) instanceof MenuReportInfo) {
                        widgetFinished(true, true);
                        return;
                    }
                    // This cancels the request of the widget that was on top when back was
                    // pressed, not the widget being popped on this pass.
                    if (widget instanceof MixitReportWidget){
                        ((MixitReportWidget) widget).cancelRequest();
                    }
                    widgetFinished(true, false);
                }
                return;
            }else if (MenuReportInfoWithoutConnect.isMyReportWithoutConnectEnable) {
                // This drops the shared report JSON and opens the fly-in menu rather than popping.
                currentJsonObject = null;
                guiContext.openFlyInMenu();

            } else if (GscProgressWidget.isDownloadBackEnable) {
                dialogs.showStopDownloadDialog();
            } else if (GscProgressWidget.isExtracting) {
                dialogs.showExtractingDataDialog();
            } else if (GscConfigNumberSearchWidget.isNumberSearch()) {
                // The search flag is cleared first. The GUI is re-enabled only when a task exists
                // to cancel, so with no task the GUI state is left as it is.
                GscConfigNumberSearchWidget.setNumberSearch(false);
                if (GscConfigNumberSearchWidget.getGscConfigNumberSearchTask() != null) {
                    guiContext.setDisableEntireGui(false);
                    GscConfigNumberSearchWidget.getGscConfigNumberSearchTask().cancel(true);
                }
                widgetFinished(true, true);

            } else if (GscApplicationSearchResultListViewWidget.isGSCAppSearchEnable()) {
                GscApplicationSearchResultListViewWidget.setGSCAppSearchEnable(false);
                if (GscApplicationSearchResultListViewWidget.getGscApplicationSearchTask() != null) {
                    guiContext.setDisableEntireGui(false);
                    GscApplicationSearchResultListViewWidget.getGscApplicationSearchTask().cancel(true);
                }
                widgetFinished(true, true);
            } else if (GscReceiveProgressWidget.isReceiveEnable()) {
                dialogs.showCancelDialogBackPressed();
            } else if (GscMyFileSavedSuccessWidget.isMyFileSavedEnable) {

                // This navigates only when the standard configuration widget exists. If it does
                // not, back does nothing and the saved flag stays set.
                final GuiWidget widget1 = guiContext.findWidgetOrNullById(GuiContext.WIDGET_ID.STANDARD_CONFIGURATION);
                if (widget1 != null) {
                    guiContext.gotoStandardConfigurationWidget();
                    guiContext.enterGuiWidget(widget1);
                    GscMyFileSavedSuccessWidget.isMyFileSavedEnable = false;

                }
            } else if (GscTransferProgressWidget.isGSCTransferEnable) {
                dialogs.showStopTransferDialog();
            } else if (globalConnectionProgressWidget == widgetStack.currentWidget()) {
                guiContext.leavePump();
            } else if (widgetStack.currentWidget() instanceof CIOWidget) {
                final AbstractCIOWidget cio = (AbstractCIOWidget) widgetStack.currentWidget();
                CIOWidget widgetSizeCheck = (CIOWidget) widgetStack.currentWidget();
                // Cancelling asks for confirmation when more than one step is stacked or
                // reconfiguration can still be sent. Otherwise the widget is recycled before it is
                // popped.
                if ((widgetSizeCheck.stepStack.size() > 1) || (cio.sendReconfig != null && cio.sendReconfig.isClickable())) {
                    showCIOCancelDialog(cio);
                } else {
                    cio.recycle();
                    widgetFinished(true, true);
                }
            } else if (widgetStack.currentWidget() instanceof InitialSetupWidget) {
                showMotorProtectionCancelDialog(getString(R.string.lclcd_initial_setup_cancel_desc));
            } else if (widgetStack.currentWidget() instanceof InitialSetupWidgetXconnect) {
                showInitialSetupCancelDialog(getString(R.string.xconnect_quit_setup_description));
            } else if (widgetStack.currentWidget() instanceof InitialSetupWidgetScala) {
                showInitialSetupCancelDialog(getString(R.string.xconnect_quit_setup_description));
            } else if (widgetStack.currentWidget() instanceof InitialSetupWidgetMixit) {
                // The close click is tracked before the cancel dialog is shown.
                TrackerUtils.getTrackerInstance().trackEvent("closeClicked");
                initialSetupCancelDialog(guiContext);
            } else if (widgetStack.currentWidget() instanceof MgeMultistageCoreInitialSetupWidget) {
                showInitialSetupCancelDialog(getString(R.string.xconnect_quit_setup_description));
            } else if (widgetStack.currentWidget() instanceof AbstractAssistWidget) {
                if (isBusConnectionWidget()) {
                    showBusConnectionCancelDialog(R.string.ov_Warning, R.string.do_you_really_want_to_quit);
                } else {
                    widgetStack.currentWidget().recycle();
                    widgetFinished(true, true);
                }
            } else if (widgetStack.currentWidget() instanceof PumpSetupWidget || widgetStack.currentWidget() instanceof FaultAdviceWidget || widgetStack.currentWidget() instanceof MultiPumpSetupWidget) {
                if (widgetStack.currentWidget() instanceof PumpSetupWidget) {
                    // A pending command needs confirmation. Otherwise focus loss is delivered
                    // before recycle, and only then is the widget popped.
                    if (R10KApplication.sendCommandCheck) {
                        showPumpSetupCancelDialog(R.string.ov_Warning, R.string.do_you_really_want_to_quit);
                    } else {
                        android.util.Log.e("GFS", "widgetFinished : " + widgetStack.currentWidget().getName());
                        widgetStack.currentWidget().onLoosingFocus();
                        widgetStack.currentWidget().recycle();
                        widgetFinished(true, true);
                    }
                } else {
                    widgetStack.currentWidget().recycle();
                    widgetFinished(true, true);
                }
            } else if (widgetStack.currentWidget() instanceof MenuReportInfo) {
                widgetFinished(true, true);
            } else if (widgetStack.currentWidget() instanceof MotorProtectionWidget) {
                ((MotorProtectionWidget) widgetStack.currentWidget()).recycle();
                widgetFinished(true, true);
            } else if (widgetStack.currentWidget() instanceof OverheatProtectionWidget) {
                widgetFinished(true, true);
            } else if (widgetStack.currentWidget() instanceof ProductOkPressConnectWidget) {
                widgetFinished(true, true);
            } else if (widgetStack.currentWidget() instanceof SystemSetupWidget) {
                DialogUtils.getInstance().showDialogSystemSetupWidget(guiContext, R.string.assist_mixit_alert_title,
                        R.string.assist_mixit_alert_description);
            } else if (widgetStack.currentWidget() instanceof FirmwareProgressUIWidget) {
                FirmwareProgressUIWidget firmwareUIWidget = (FirmwareProgressUIWidget) widgetStack.currentWidget();
                firmwareUIWidget.showAbortUpdateDialog();
            } else if (widgetStack.currentWidget() instanceof ProductDataLauncherWidget) {
                // The pop comes first. The initial setup check is skipped when the screen was
                // reached from the advanced path.
                widgetFinished(true, true);
                if (!ProductSetupWidget.fromAdvanced) {
                    checkForLCLCDInitialSetup();
                }
            } else if (widgetStack.currentWidget() instanceof ProductionSetupWidget) {
                // Popping the production setup can expose the product data launcher. That is
                // popped too, so one back leaves both screens.
                widgetFinished(true, true);
                if (widgetStack.currentWidget() instanceof ProductDataLauncherWidget) {
                    widgetFinished(true, true);
                }
                if (!ProductSetupWidget.fromAdvanced) {
                    checkForLCLCDInitialSetup();
                }
            } else if (widgetStack.currentWidget() instanceof GuidanceWidget) {
                // This widget handles back itself, and the stack is not popped here.
                final GuidanceWidget guidanceWidget = (GuidanceWidget) widgetStack.currentWidget();
                guidanceWidget.onActionbarBackPressed();
            }else if (widgetStack.currentWidget() instanceof MIRenesasUpdateWidget) {
                final MIRenesasUpdateWidget guidanceWidget = (MIRenesasUpdateWidget) widgetStack.currentWidget();
                guidanceWidget.onActionbarBackPressed();
            } else if (widgetStack.currentWidget() instanceof MIFirmwareUpdateWidget) {
                final MIFirmwareUpdateWidget guidanceWidget = (MIFirmwareUpdateWidget) widgetStack.currentWidget();
                guidanceWidget.onActionbarBackPressed();
            } else if(widgetStack.currentWidget() instanceof UserConfigureWidget){
                // For the two listed assist widget ids, the user-config delegate finishes instead
                // of the stack.
                if(guiContext.getDelegate()!=null && guiContext.getDelegate().getAssistContext().getCurrentAssistWidget().getWidget().getId()==2345678){
                    ((UserConfigLogGuiContextDelegate) guiContext.getDelegate()).widgetFinished();
                }else if (guiContext.getDelegate()!=null && guiContext.getDelegate().getAssistContext().getCurrentAssistWidget().getWidget().getId()==872356){
                    ((UserConfigLogGuiContextDelegate) guiContext.getDelegate()).widgetFinished();
                }else {
                    ((AbstractUserConfigLogWidget) widgetStack.currentWidget()).recycle();
                    widgetFinished(true, true);
                }
            }else {
                android.util.Log.e("GFS", "HelpOverlay.isHelpOverlayEnable FALSE - widgetFinished : " + widgetStack.currentWidget().getName());
                widgetFinished(true, true);
            }

        }
    }

    /**
     * The snapshot is held in a one-element array so the back handler lambda can cancel an object
     * that is built after the lambda. Back cancels the snapshot while it runs. The GUI stays
     * disabled until the completion callback runs on the UI thread, removes that handler,
     * re-enables the GUI and shows the tick toast.
     */
    private void startSafeSnapshotTask() {
        ensureDongleConnection();
        setDisableEntireGui(true);
        final MakeSafeSnapshot[] snapshots = new MakeSafeSnapshot[1];
        final Runnable runnable = () -> snapshots[0].cancel();
        snapshots[0] = new MakeSafeSnapshot(guiContext.getFileManager(), ldmDeviceManager, (byte) 1, () -> runOnUiThread(() -> {
            removeBackHandler(runnable);
            setDisableEntireGui(false);
            showSuccessToast();
        }));
        addBackHandler(runnable);
    }

    private void showSuccessToast() {
        // A set flag suppresses the success toast entirely.
        if (!mHideTickIcon) {
            LayoutInflater inflater = getLayoutInflater();
            // Inflate the success toast layout
            View toastRoot = inflater.inflate(R.layout.toast_success, (ViewGroup) findViewById(R.id.toast_layout_root));

            // The toast shows the inflated custom layout, centred vertically.
            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(toastRoot);
            toast.show();
        }
    }

    private void showSnackbar(Drawable imageDrawable, String message, int duration) {
        View snackbarRoot = findViewById(R.id.snackbar_root);
        TextView textView = findViewById(R.id.snackbar_text);
        ImageView imageView = findViewById(R.id.snackbar_image);

        imageView.setImageDrawable(imageDrawable);

        // With an empty or null message the image is still set, but the root is not made visible.
        // The hide is scheduled either way.
        if (!TextUtils.isEmpty(message)) {
            snackbarRoot.setVisibility(View.VISIBLE);
            textView.setText(message);
        }

        // The duration is in milliseconds. Posting to the main looper keeps the visibility change
        // on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(() -> snackbarRoot.setVisibility(View.GONE), duration);
    }

    /**
     * This is safe to call with no overlay open. The action bar is refreshed either way.
     */
    public void hideHelpOverLay() {
        if (helpOverlay != null) {
            removeBackHandler(helpOverlayBackHandler);
            helpOverlay.dismiss();
            helpOverlay = null;
        }
        updateActionBar(r10kActionBar);
    }

    /**
     * Nothing is tracked when no widget is on the stack.
     */
    protected void trackHelpStarting() {
        final GuiWidget currentWidget = widgetStack.currentWidget();

        if (currentWidget != null) {
            final Track t = new Track();
            t.setEventId(45);
            t.setProp(19, "Help");
            t.setEvar(19, "Help");
            track(t);
        }
    }

    /**
     * This toggles the overlay: a second press closes it. The back handler lets back dismiss the
     * overlay.
     */
    private void showHelpOverlay() {
        if (helpOverlay != null) {
            hideHelpOverLay();
        } else {
            trackHelpShown(R.string.actionbar_help);
            addBackHandler(helpOverlayBackHandler);
            final ViewGroup rootParent = getCurrentRootViewGroup();
            ViewGroup overlayParent = (ViewGroup) findViewById(R.id.homescreen_helpoverlayframe);
            HelpOverlayContents contents = widgetStack.currentWidget().getShowAsRootHelpMap(rootParent.getContext());
            contents.removeEmptyHelpTexts(rootParent.getContext());
            List<Pair<ViewGroup, HelpOverlayContents>> overlayContents = new ArrayList<>();
            overlayContents.add(new Pair<>(rootParent, contents));
            helpOverlay = new HelpOverlay(this, overlayParent, overlayContents);
            if (widgetStack.currentWidget() != null) {
                helpOverlay.addTitleInfo(widgetStack.currentWidget().getTitleHelp());
            }
        }
        // hide keyboard when help button pressed
        if (keyboardManager != null && keyboardManager.isKeyboardVisible()) {
            keyboardManager.hideKeyboard();
        }
        updateActionBar(r10kActionBar);
    }

    /**
     * This returns the flipper's currently shown child, which is assumed to be a ViewGroup.
     */
    protected ViewGroup getCurrentRootViewGroup() {
        final ViewFlipper flipper = (ViewFlipper) findViewById(R.id.homescreen_flipper);
        return (ViewGroup) flipper.getCurrentView();
    }

    /**
     * Each store is closed once and nulled, so repeated pauses are harmless.
     */
    private void onPauseStorage() {
        if (dongleRadioKeyStorage != null) {
            dongleRadioKeyStorage.close();
            dongleRadioKeyStorage = null;
        }
        if (reportStatusStorage != null) {
            reportStatusStorage.close();
            reportStatusStorage = null;
        }

        if (capsProductStorage != null) {
            capsProductStorage.close();
            capsProductStorage = null;
        }
    }

    private void onPauseCurrentWidget() {
        final GuiWidget currentWidget = widgetStack.currentWidget();
        if (currentWidget != null) {
            currentWidget.onLoosingFocus();
        }
    }

    /**
     * The observer and the poll items are removed before the value group. Each poll item field is
     * nulled so a second pause skips it.
     */
    private void onPauseLdmDeviceManager() {
        if (ldmDeviceManager != null) {
            R10KPreferences.setBLEObserversRegistered(false);
            ldmDeviceManager.removeObserver(myDeviceObserver);
            if (pollItemForGroup != null) {
                ldmDeviceManager.getPollTable().removeItem(pollItemForGroup);
                pollItemForGroup = null;
            }
            if (pollItemforCompleteModelVG != null) {
                // The observer is detached before its poll item is removed from the table.
                completeModelValueGroup.removeObserver(completeModelValueObserver);
                ldmDeviceManager.getPollTable().removeItem(pollItemforCompleteModelVG);
                pollItemforCompleteModelVG = null;
            }
            ldmDeviceManager.removeGroup(completeModelValueGroup);
            currentPollValueGroup.clear();
        }
    }

    /**
     * Closing the drawer also re-enables the GUI that the open drawer had disabled.
     */
    private void onPauseUi() {
        if (isDrawerVisible()) {
            mDrawerLayout.closeDrawers();
            setDisableEntireGui(false);
        }

    }

    /**
     * Pause teardown runs only when no pump is connected. Storage and the widget are paused before
     * the device manager and the UI.
     */
    private void onPauseDevice() {
        if (!isConnectedToPump()) {
            onPauseStorage();
            onPauseCurrentWidget();
            updateDeviceSleep(false);
            onPauseLdmDeviceManager();
            onPauseUi();
            // During a firmware update the BLE registrations stay in place. Only the session task
            // reference is dropped.
            if (!isFirmwareUpdateInProgress) {
                // Unregister broadcast receiver
                unRegisterBLE();

                // The registered flag is cleared before the local receiver is unregistered.
                if (btDisconnectionStatus != null) {
                    R10KPreferences.setBLEDisconnectReceiverRegistered(false);
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(btDisconnectionStatus);
                }
            } else {
                endPumpSessionTask = null;
                if (endPumpSessionTimer != null) {
                    // purge only discards tasks already cancelled from the timer queue.
                    endPumpSessionTimer.purge();
                }
            }
        }
    }
    @Override
    protected void onPause() {

        android.util.Log.d("R10kHomeScreen", "onPause >>>> isFirmwareUpdateInProgress ::" + isFirmwareUpdateInProgress);
        AdobeTracker.getInstance().onPause();
        stopListeningForLocation();

        BTSTATE btstate = BTSTATE.CONNECTING;

        finishWidgetsThatSkipOnReturn();

        /*
         * Starts a timer, which, when it runs out will end the pump session
         * (that is, forget the pump and go back to the initial screen).
         */
        endPumpSessionTask = new TimerTask() {
            @Override
            public void run() {
                android.util.Log.d("endPumpSessionTask", "endPumpSessionTask=" + System.identityHashCode(endPumpSessionTask)
                        + ", this=" + System.identityHashCode(this));

                // Only the most recently scheduled task may end the session, in case
                // an older one still runs, for instance, after onPause+onResume+onPause
                if (endPumpSessionTask == this) {
                    // TimerTask runs on the Timer's own thread, so the session teardown is posted
                    // to the UI thread.
                    runOnUiThread(() -> {
                        // The firmware flag is read when the task fires, not when it is scheduled.
                        // An update that starts after onPause still blocks the session end.
                        if (!isFirmwareUpdateInProgress) {
                            endPumpSession();
                            disconnectDongle();
                            unbindGeniService();
                        }
                    });
                }
            }
        };
        onPauseDevice();

        try {
            int ii =guiContext.getSharedPreferences().getInt("preference.second.before.reset" ,180 );
            // The setting is in seconds, 180 by default, so the task fires after 180 × 1000 =
            // 180000 ms. The long factor keeps large settings from overflowing int. Any scheduling
            // failure is only logged, and then the session is not ended automatically.
            if (endPumpSessionTimer != null)
                endPumpSessionTimer.schedule(endPumpSessionTask, ii * 1000L);
            android.util.Log.d("endPumpSessionTask", "Scheduling endPumpSessionTask=" + System.identityHashCode(endPumpSessionTask));
        } catch (Exception e) {
            android.util.Log.d("endPumpSessionTask", "Exception ex::" + e.getMessage());
        }
        // Without a pump connection there is nothing to keep the GENI service bound for.
        if (!isConnectedToPump()) {
            unbindGeniService();
        }
        if(isMI301V2()){
            if(!isConnectedToPump()){
                guiContext.disconnectMiDongle();
            }
        }
        // super.onPause runs last, after the session timer is armed.
        super.onPause();
    }


    @Override
    public void disconnectDongle() {
        super.disconnectDongle();
    }

    /**
     * Clears the stored registration flag so initBleListActivity can register the receiver again.
     * The list-connection receiver is unregistered only when one exists.
     */
    private void unRegisterBLE(){
        if(BLEUtils.getInstance().getBleHandler(guiContext) != null) {
            if (geniDeviceManager != null && geniDeviceManager.getBleReceiver()!=null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(geniDeviceManager.getBleReceiver().getReceiver());
                R10KPreferences.setBLEReceiverRegistered(false);
                if (geniDeviceManager.getBleReceiver().getBleListConnReceiver() != null)
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(geniDeviceManager.getBleReceiver().getBleListConnReceiver());
            }
        }
    }

    /**
     * Relies on each widgetFinished call removing one widget from the stack; otherwise this loop
     * does not end.
     */
    private void finishAllWidgets(GuiWidget nextWidget) {
        while (!widgetStack.isEmpty()) {
            widgetFinished(true, false);
        }
    }

    /**
     * Supports the skipWidgetOnReturn system
     *
     * @see GuiWidget#skipWidgetOnReturn()
     */
    protected void finishWidgetsThatSkipOnReturn() {
        // Pops widgets from the top until one does not skip on return. A ConnectionProgressWidget
        // is never popped. An ActivationCodeWidget is popped only when isWidgetNeedFinish() is
        // true.
        while (!widgetStack.isEmpty()
                && widgetStack.currentWidget() != null
                && widgetStack.currentWidget().skipWidgetOnReturn()
                && !(widgetStack.currentWidget() instanceof ConnectionProgressWidget) &&
                (!(widgetStack.currentWidget() instanceof ActivationCodeWidget) || widgetStack.currentWidget().isWidgetNeedFinish())) {
            widgetFinished(true, false);
        }
    }

    /**
     * True only when a gateway is connected and reports family 0x23 with unit type 0x04. False
     * when no gateway is connected.
     */
    public boolean isMI301V2(){
        boolean flagFlow = false;
        GFBGateway gfbGateway = BLEUtils.getInstance().getConnectedGFBGateway(guiContext);
        if (gfbGateway != null) {
            GFBGateway connectedGFBGateway = BLEUtils.getInstance().getConnectedGFBGateway(guiContext);
            if (connectedGFBGateway != null) {
                byte familyType = connectedGFBGateway.getProductFamily();
                byte unitType = connectedGFBGateway.getProductUnitType();
                if ((familyType == (byte) 0x23)) {
                    if ((unitType == (byte) 0x04))
                        flagFlow = true;
                }

            }
        }

        return flagFlow;
    }

    /**
     * Disconnects the session from the pump
     */
    public void endPumpSession() {
        // Any exception is only logged, and the remaining teardown steps are skipped.
        try {
            if (mDrawerLayout != null && isDrawerVisible()) {
                mDrawerLayout.closeDrawers();
                setDisableEntireGui(false);
            }
            if (LdmUtils.isXConnect(currentMeasurements)) {

                if (!widgetStack.isEmpty() && widgetStack.currentWidget() instanceof XconnectDashboardWidget) {
                    guiContext.setPumpVentingTimeStatus(false);
                }
            }
            // Keep the pump session alive during offline firmware update and license activation.
            if ((!widgetStack.isEmpty() && widgetStack.currentWidget() instanceof OfflineStatusHandling)
                    || (!widgetStack.isEmpty() && widgetStack.currentWidget() instanceof OfflineFirmwareUpdate
                    || (!widgetStack.isEmpty() && widgetStack.currentWidget() instanceof ActivationCodeWidget)
                    || (!widgetStack.isEmpty() && widgetStack.currentWidget() instanceof UnlockPackage))) {

                return;
            }
            AdobeTracker.getInstance().trackAdobeDisconnection();

            GscProgressWidget.isDownloadBackEnable = false;

            sendLogFileOnDisconnect();

            // The stack is emptied both before and after disconnectFromPump. This way it is empty
            // before the connect screen becomes the only widget.
            finishAllWidgets(globalConnectPumpWidget);
            disconnectFromPump();
            finishAllWidgets(globalConnectPumpWidget);

            if (widgetStack.isEmpty()) {
                widgetStack.add(globalConnectPumpWidget);
            }
            setGetRecipeResponseObj(null);

            if (BLEUtils.getInstance().getConnectedGFBGateway(guiContext) != null) {
                // Drop telegrams still waiting to be sent
                if (geniDeviceManager != null && geniDeviceManager.getBleReceiver() != null) {
                    geniDeviceManager.getBleReceiver().dropAllPendingTelegrams();
                }
                // MI301V2 gateways stay connected here. Other gateways are disconnected after 1000
                // ms. The gateway is looked up again then, because it may already be gone.
                if (!isMI301V2()) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (BLEUtils.getInstance().getConnectedGFBGateway(guiContext) != null) {
                            BLEUtils.getInstance().disconnectGFPeripheral(guiContext);
                        }
                    }, 1000);
                }
            }

            buildDynamicGUI(false, false);
            keyboardManager.hideKeyboard();
            clearSerialQueue();
        } catch (Exception e) {
            android.util.Log.e("exception", String.valueOf(e.getMessage()));
        }

    }

    /*
     * Clear the send pending commands when user disconnect End pump session
     * method from application
     */
    private void clearSerialQueue() {
        GeniSerialComm serialComm = GeniServiceWorker.getGeniSerialComm();
        if (serialComm != null) {
            serialComm.clearQueue();
        }
    }

    private void resumeLogin() {
        if (mAzureLoginProcess != null && getIntent() != null && getIntent().getData() != null) {
            mAzureLoginProcess.onResult(getIntent(), null);
        }
    }

    /**
     * Login is resumed before the firmware widgets regain focus. The token refresh sits outside
     * the try, so it runs even when the block above throws.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mAzureLoginProcess != null) {
            mAzureLoginProcess.onResume();
        }
        guiContext.setBleOrIrConnecting(false);
        resumeLogin();
        if (widgetStack != null && widgetStack.currentWidget() != null) {
            if (widgetStack.currentWidget() instanceof MIRenesasUpdateWidget
                    || widgetStack.currentWidget() instanceof MIFirmwareUpdateWidget) {
                widgetStack.currentWidget().onGainingFocus();
            }
        }
        AdobeTracker.getInstance().onResume(getApplication());
        try {
            updatePlayServiceVersionIfNeed();
            onResume0();
            // updateLocale is called only on API level 26 and newer.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                R10KApplication.updateLocale(getResources());
            }
            new DataJobUtils().startJob(getApplicationContext());
            updateDeviceSleep(R10KPreferences.getPreventDeviceSleep());
            startListeningForLocation();

        } catch
        (Exception e) {
            android.util.Log.e("R10kHomeScreen", e.getMessage(), e);
        }
        callRefreshTokenRequest();

    }

    /**
     * The flag is set before registering, so a second call never registers the same receiver
     * twice. Nothing shown here resets it.
     */
    private void registerDisconnectionStatus() {

        if (btDisconnectionStatus != null && !R10KPreferences.isBLEDisconnectReceiverRegistered()) {
            R10KPreferences.setBLEDisconnectReceiverRegistered(true);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("diconnectedstatus");
            this.registerReceiver(btDisconnectionStatus, intentFilter);
        }
    }

    /**
     * Registers the BLE receiver and starts scanning only when the device has BLE, a handler
     * exists and the adapter is enabled.
     */
    public void initBleListActivity() {
        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Initializes Bluetooth adapter.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            geniDeviceManager = (GeniDeviceManager<GeniDeviceAddress, GeniDevice>) ldmDeviceManager;
            if (BLEUtils.getInstance().getBleHandler(guiContext) != null) {
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    IntentFilter intentFilter = new IntentFilter("com.soldarel.bnp.blehandler.action.didUpdateGFBGatewayScanList");
                    intentFilter.addAction("com.soldarel.bnp.blehandler.action.didUpdateGFBDeviceScanList");
                    intentFilter.addAction("com.soldarel.bnp.blehandler.action.didConnectToGFBGateway");
                    intentFilter.addAction("com.soldarel.bnp.blehandler.action.didConnectToGFBDevice");
                    intentFilter.addAction("com.soldarel.bnp.blehandler.action.didReceiveDataFromGFPeripheral");
                    intentFilter.addAction("com.soldarel.bnp.blehandler.action.didDisconnectGFPeripheral");
                    intentFilter.addAction("com.soldarel.bnp.blehandler.action.didUpdateRSSIForGFPeripheral");
                    intentFilter.addAction("com.soldarel.bnp.blehandler.action.didUpdateDeviceInfoForGFPeripheral");
                    intentFilter.addAction("com.soldarel.bnp.blehandler.action.errorDidOccur");
                    intentFilter.addAction("com.soldarel.bnp.blehandler.action.pairingStateChanged");

                    // The preference flag keeps the receiver from being registered twice. Scanning
                    // below still starts on every call, even when the receiver is already
                    // registered.
                    if (geniDeviceManager != null && !R10KPreferences.isBLEReceiverRegistered()) {
                        R10KPreferences.setBLEReceiverRegistered(true);
                        geniDeviceManager.setGuiContext(guiContext);
                        LocalBroadcastManager.getInstance(this).registerReceiver(geniDeviceManager.getBleReceiver().getReceiver(), intentFilter);
                    }
                    BLEUtils.getInstance().startScanForGFPeripheralsForcePairingDialog(guiContext);
                }
            }
        }
    }

    /**
     * All of this runs only while no pump is connected. During a firmware update the BLE receivers
     * are not set up again.
     */
    private void onResumeDevice() {


        if (!isConnectedToPump()) {
            if (!isFirmwareUpdateInProgress) {
                initBleListActivity();
                registerDisconnectionStatus();
            }
            capsProductStorage = new CapsProductStorage(this);
            dongleRadioKeyStorage = GeniServiceWorker.getDongleRadioKeyStorage();
            reportStatusStorage = new ReportStatusStorage(this);

            // True only when the activity was started with ACTION_VIEW. Back on the pump main
            // screen then finishes the activity instead of sending it to the background.
            loadSnapshotFromIntentMode = Intent.ACTION_VIEW.equals(getIntent().getAction());
            resumeDynamicGui(null);

            buildDynamicGUI();
            registerObservers();
        }
    }

    private void onResume0() {
        R10KApplication.zoomToFullScreenUsingDensityChange(this);
        android.util.Log.d("onResume", "" + System.identityHashCode(this));
        R10KApplication.zoomToFullScreenUsingDensityChange(this);
        onResumeDevice();

        // Clearing the field disarms a pending task without cancelling it. It still runs, but
        // fails its identity check and does nothing. purge() only drops cancelled tasks, so that
        // task stays queued.
        endPumpSessionTask = null;
        // The Timer is used without a null check here, though onPause checks it.
        endPumpSessionTimer.purge();

    }

    /**
     * The stored value is a widget class name. An empty or unknown name opens the product
     * catalogue, or the first-use guide exactly once.
     */
    private GuiWidget getLatestWidgetForResume() {
        String address = guiContext.getSharedPreferences().getString("RESTORE_WIDGET", "");
        if (address.equals(CapsReplacementWidget.class.getName())) {
          return   new CapsReplacementWidget(guiContext,1);
        } else if (address.equals(CapsCompareWidget.class.getName())) {
           return  new CapsCompareWidget(guiContext, "",1);
        } else if (address.equals(CapsSearchWidget.class.getName())) {
         return new CapsSearchWidget(guiContext, 1);
        } else if (address.equals(CapsSizingWidget.class.getName())) {
           return new CapsSizingWidget(guiContext, 1);
        } else if (address.equals(MainWidget.class.getName())) {

            if(isConnectedToPump()){
                return globalPumpMainScreen;
            }else return globalConnectPumpWidget;
        }else {

            // firstUse must be set before this runs; unboxing a null Boolean throws
            // NullPointerException.
            if(!firstUse)
                return new CapsProductCatalogueWidget(guiContext, 1,"",true, "");
            else {
                firstUse = false;
               return new FirstUseGuide(guiContext, "FirstUse", 1);
            }

        }

    }

    /**
     * Adds a back handler. Back-handlers override any behaviors associated with
     * back. They are implemented as a stack, where the last back handler
     * registered will be where any back press is directed.
     */
    private void addBackHandler(Runnable backhandler) {
        backHandlers.add(backhandler);
    }

    /**
     * Removes a back handler.
     */
    public void removeBackHandler(final Runnable backhandler) {
        backHandlers.remove(backhandler);

    }

    /**
     * Back is handled in a fixed order. The app-version dialog comes first, then popups, the
     * MainWidget dialog, the system/pump dialog, other dialogs, the drawer, then widget-specific
     * cases, back handlers and finally the widget itself.
     */
    @Override
    public void onBackPressed() {


        if (isAppVersionDialogCalled) {
            finish();
        }

        if (pDongleInfo != null && pDongleInfo.isShowing()) {
            pDongleInfo.dismiss();
            return;
        }

        if (pDongleUpdate != null && pDongleUpdate.isShowing()) {
            pDongleUpdate.dismiss();
            return;
        }


        GuiWidget currentWidget = widgetStack.currentWidget();

        if (currentWidget == null) {
            finish();
        }

        if (currentWidget instanceof MainWidget) {
            if (((MainWidget) currentWidget).getR10kdialogInstance() != null && ((MainWidget) currentWidget).getR10kdialogInstance().isShowing()) {
                MainWidget mainWidget = (MainWidget) currentWidget;
                mainWidget.onBackPressed();
                return;
            }
        }

        // Dismissing this dialog with back also drops an active pump connection.
        if (systemOrPumpDialog != null && systemOrPumpDialog.isShowing()) {
            systemOrPumpDialog.hide();
            if (isConnectedToPump()) {
                disconnectFromPump();
            }
            return;
        }

        // With exactly one dialog, it is hidden only when getCancelDialogOnBack() is false. With
        // several, hideDialogIfAny runs. Either way, the back press ends here.
        if (currentDialogs != null && !currentDialogs.isEmpty()) {
            if (currentDialogs.size() == 1) {
                if (!currentDialogs.get(0).getCancelDialogOnBack()) {
                    hideDialogIfAny();
                }
            } else {
                hideDialogIfAny();
            }

            return;
        }

        if (isDrawerOpen()) {
            setDisableEntireGui(false);
            return;
        }

        if (currentWidget != null) {
            // There is no return here, so the back press continues through the steps below after
            // the ignore command is sent.
            if (currentWidget instanceof DutyPointWidget && R10KApplication.sendCommandCheck) {
                DutyPointWidget dutyPointWidget = (DutyPointWidget) currentWidget;
                dutyPointWidget.sendIgnoreCommand();

            } else if (currentWidget instanceof MenuReportView || currentWidget instanceof MixitReportWidget) {
                guiContext.getKeyboardManager().destroyKeyboard();
                // Finishes one widget only if a MenuReportInfo is anywhere on the stack. Handling
                // then continues below.
                for (int index = 0; index <widgetStack.size() ; index++) {
                    if(widgetStack.getAllWidget().get(index) instanceof MenuReportInfo){
                        widgetFinished(true, true);
                        break;
                    }
                }
            } else if (currentWidget instanceof FirmwareProgressUIWidget) {
                FirmwareProgressUIWidget firmwareProgressUIWidget = (FirmwareProgressUIWidget) currentWidget;
                firmwareProgressUIWidget.showAbortUpdateDialog();
                return;
            } else if (currentWidget instanceof MotorProtectionDataSummary) {
                showMotorProtectionCancelDialog(getString(R.string.lclcd_motor_protection_alert));
                return;
            } else if (currentWidget instanceof SkyconAppWizardWidget
                    && ((SkyconAppWizardWidget) currentWidget).isCurrentWidgetTheFirst()) {
                showAppWizardCancelDialog(R.string.ov_Warning, R.string.do_you_really_want_to_quit);
                return;
            }
            else if (currentWidget instanceof UnderOverVoltageWidget) {
                currentWidget.onBackPressed();
                return;
            } else if (currentWidget instanceof AbstractAssistWidget) {
                AbstractAssistWidget widget = (AbstractAssistWidget) widgetStack.currentWidget();
                if (isBusConnectionWidget()) {
                    showBusConnectionCancelDialog(R.string.ov_Warning, R.string.do_you_really_want_to_quit);
                } else if (widget != null) {
                    widget.onBackPressed();
                }
                return;
            }else if(currentWidget instanceof NewFeatureWidget){
                return;
            }
        }

        // Back handlers are one-shot: the last one added is removed and then run.
        if (!backHandlers.isEmpty()) {
            backHandlers.remove(backHandlers.size() - 1).run();
        } else if (isConnectedToPump() && widgetStack.currentWidget() == globalPumpMainScreen) {
            if (loadSnapshotFromIntentMode) {
                finish();
            } else {
                moveTaskToBack(true);
            }
        }else if (currentWidget != null && !currentWidget.onBackPressed()) {
            if(currentWidget != null && currentWidget.getName() != null && currentWidget.getName().equals("TabHost")){
                ROLinkHardwareBackPress();
            }else {
                closeCurrentWidget();
                if (currentWidget instanceof MenuReportInfo) {
                    mDrawerLayout.closeDrawer(mDrawerList);
                }
            }

        } else if (R10KPreferences.isDirectGeniMode()
                && currentWidget != null
                && currentWidget.getClass() == GeniViewWidget.class) {
            ldmDeviceManager.clearDevices();

        }
    }

    /*
     * Finishes the current widget and leaves the app when no widget is left
     */
    private void closeCurrentWidget() {


        guiContext.getKeyboardManager().destroyKeyboard();

          widgetFinished(true, true);
            if (widgetStack.isEmpty()) {
                if (isConnectedToPump()) {
                    moveTaskToBack(true);
                } else {
                    finish();
                }
            }
    }

    class SortbySeqNo implements Comparator<Update> {

        // Used for sorting in ascending order of sequence number
        @Override
        public int compare(Update updateOne, Update updateTwo) {
            // Updates sort by ascending numeric sequence number, so "10" comes after "9". A seqNo
            // that is not an integer throws NumberFormatException out of the sort.
            return Integer.parseInt(updateOne.getSeqNo()) - Integer.parseInt(updateTwo.getSeqNo());
        }

    }

    private LdmValueGroupObserver createValueObserver() {
        LdmValueGroupObserver observer = new LdmValueGroupObserver() {

            @Override
            public void onUpdate(final LdmValueGroup valueGroup, final LdmDevice device, final LdmValues latestMeasurements) {
                // Late notifications from a previous device are dropped, so they never overwrite
                // the current device's measurements.
                if (device != currentDevice) {
                    Log.e("Measured", "Ignoring notification on non-current device! in instance=" + System.identityHashCode(this), new Throwable().fillInStackTrace());
                    return;
                }

                lastPollReplytimestamp = new Date();

                // currentMeasurements is only touched on the UI thread. The timestamp above is set
                // on the notifying thread.
                runOnUiThread(() -> {
                    // Values are merged, not replaced. A measure missing from this poll keeps its
                    // value from an earlier poll.
                    currentMeasurements.putAll(latestMeasurements);

                    // Only background refreshes push values into the root widget. Other refresh
                    // kinds just update currentMeasurements.
                    if (currentRefreshKind == RefreshKind.BACKGROUND) {
                        // Only refresh once the root widget has been shown for more than a second
                        long diff = Math.abs(buildDynamicGuiAt - SystemClock.uptimeMillis());

                        // A refresh is also skipped while the drawer is open. The next measurement
                        // notification retries it.
                        if (!R10kScrollView.isScrolling() && diff > 1000 && !isDrawerVisible()) {
                            GuiWidget widget = widgetStack.currentWidget();
                            if (widget != null) {
                                widget.valueNotificationAsRootWidget(currentMeasurements, currentRefreshKind);
                            }
                        } else {
                            Log.d("Measured", "Skipping valueNotificationAsRootWidget due to scrolling. Will happen at next update of measures.");
                        }
                    }
                });
            }
        };
        return observer;
    }

    private void registerObservers() {
        Log.d("R10kHomeScreen", "registerObservers()");
        // Without a device manager, the flag is left unset so a later call can still register.
        if (ldmDeviceManager == null) {
            return;
        }

        // Once the flag is set, later calls add nothing, so observers are not added twice while it
        // stays true.
        if (R10KPreferences.isBLEObserversRegistered()) {
            return;
        }

        // The flag is set before the observers are added. A repeat call during registration
        // returns early.
        R10KPreferences.setBLEObserversRegistered(true);

        if (geniDeviceManager != null) {
            geniDeviceManager.setGuiContext(guiContext);
        }

        Log.d("R10kHomeScreen", "registerObservers() adding observers...");
        ldmDeviceManager.addObserver(myDeviceObserver);
        ldmDeviceManager.addGroup(completeModelValueGroup);
        completeModelValueGroup.addObserver(completeModelValueObserver);
    }

    private void initialPollTimedOut(final InitialPoll initialPoll) {
        runOnUiThread(() -> {
            // Nothing happens if the user has already left the progress widget.
            if (globalConnectionProgressWidget != widgetStack.currentWidget()) {
                return;
            }

            widgetFinished(true, isDrawerVisible());

            if (currentDevice != null) {
                currentDevice = null;
            }
        });
    }

    public void getClassIdForBigData(GeniDeviceState ds, String FileUpload) {
        try {
            String initialPollAsJSONString = GeniDeviceStateJSON.toJsonStringForBigData(ds);
            JSONObject jsonObject = new JSONObject(initialPollAsJSONString);

            if (guiContext != null) {
                try {

                    if (LdmUtils.isMixit(guiContext.getCurrentMeasurements())) {

                        // For "OnConnect", the snapshot goes to the routing helper and no
                        // ReportBigData is created here for Mixit. FileUpload must not be null.
                        if (FileUpload.equals("OnConnect")) {

                            Class9RoutingHelper.Companion.getInstance(guiContext).setFromScreenOption("bigData");
                            Class9RoutingHelper.Companion.getInstance(guiContext).setConnectedProdObj(jsonObject);
                            Class9RoutingHelper.Companion.getInstance(guiContext).setFileMode(FileUpload);
                            //Mixit Product
                            Class9RoutingHelper.Companion.getInstance(guiContext).loadProductInfo(routingInfo);

                        } else {

                            // connected_products is added only when single-pump info exists and
                            // yields a non-empty array. Otherwise the report is sent without it.
                            if (Class9RoutingHelper.Companion.getSinglePumpInfo() != null && !Class9RoutingHelper.Companion.getSinglePumpInfo().isEmpty()
                                    && Class9RoutingHelper.Companion.getInstance(guiContext).getConnectedProdObj(new JSONArray(), Class9RoutingHelper.Companion.getSinglePumpInfo()).length() != 0) {

                                if (Utils.isMultiPump(guiContext)) {

                                    JSONArray singlePumpInfoObj = Class9RoutingHelper.Companion.getInstance(guiContext).getConnectedProdObj(new JSONArray(), Class9RoutingHelper.Companion.getSinglePumpInfo());

                                    // For multi-pump, the second pump's info is merged onto the
                                    // single-pump array only when it also yields entries.
                                    if (Class9RoutingHelper.Companion.getMultiPumpInfo() != null && !Class9RoutingHelper.Companion.getMultiPumpInfo().isEmpty() && Class9RoutingHelper.Companion.getInstance(guiContext).getConnectedProdObj(singlePumpInfoObj, Class9RoutingHelper.Companion.getMultiPumpInfo()).length() != 0) {

                                        jsonObject.put("connected_products", Class9RoutingHelper.Companion.getInstance(guiContext).getConnectedProdObj(singlePumpInfoObj, Class9RoutingHelper.Companion.getMultiPumpInfo()));

                                    } else {

                                        //Multi Pump without second pump

                                        jsonObject.put("connected_products", Class9RoutingHelper.Companion.getInstance(guiContext).getConnectedProdObj(new JSONArray(), Class9RoutingHelper.Companion.getSinglePumpInfo()));
                                    }

                                } else {
                                    //Single Pump
                                    jsonObject.put("connected_products", Class9RoutingHelper.Companion.getInstance(guiContext).getConnectedProdObj(new JSONArray(), Class9RoutingHelper.Companion.getSinglePumpInfo()));
                                }


                            }

                            new ReportBigData(guiContext, "", 1, jsonObject, FileUpload);

                        }

                    } else {
                        // Non-Mixit products always send the plain snapshot, whatever the
                        // FileUpload mode.
                        new ReportBigData(guiContext, "", 1, jsonObject, FileUpload);
                    }

                } catch (IOException e) {
                    Log.e("Error", Objects.requireNonNull(e.getMessage()));

                }

            }

            // This is tracked even when guiContext is null and no report was sent. It is skipped
            // only on a JSONException.
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("getClassIdForBigData", "connectionStatus", FileUpload);

        } catch (JSONException e) {
            Log.e("makeJSONsnapshot", e.getMessage(), e);
        }
    }

    private void handleLocationPermission() {
        // The permission check is skipped while a permission dialog is already showing. Location
        // listening starts either way.
        if(!RuntimePermissionUtil.getInstance().isPermissionDialogOn()){
            RuntimePermissionUtil.getInstance().checkPermission
                    (R10kHomeScreen.this, 101);
        }
        startListeningForLocation();
    }

    private void initialPollCompleted(final InitialPoll initialPoll) {
        // The undo snapshot is taken first, before any step below changes device state.
        saveDeviceSnapshotForUndo();
        updateHardwareConnected();
        // Developer snapshots are never saved for demo connections.
        if (!isConnectedUsingDemo()) {
            if (R10KApplication.globalDeveloperFeatureEnable()) {
                FileManager fileManager = new FileManager(this);
                GeniDeviceStateJSON.saveJSONsnapshot(
                        guiContext, fileManager, currentDevice.getDeviceState());
            }
        }

        if (!isConnectedUsingDemo()) {

            // Every real connection gets a fresh random id and clears the guidance selection.
            R10KApplication.randomUniqueId = resetAndCreateRandomUniqueId();
            String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            R10KApplication.setStrUUID(android_id);
            R10KApplication.setStrGuidanceSelection("");

            if (currentDevice != null && currentDevice.getDeviceState() != null) {

                // The big-data report is sent only when the device state is available.
                getClassIdForBigData(currentDevice.getDeviceState() , "OnConnect");

            }

        } else {

            // Demo Mixit connections load product info but never upload big data.
            if (LdmUtils.isMixit(guiContext.getCurrentMeasurements())){

                Class9RoutingHelper.Companion.getInstance(guiContext).setFromScreenOption("bigData");
                Class9RoutingHelper.Companion.getInstance(guiContext).loadProductInfo(routingInfo);

            }

        }

        trackPumpSessionStart();

        new GeniDeviceInfoHacking(currentDevice).afterInitialPoll();

        // The parser is cleared so the retry loop below waits for the one built for this device.
        // It does not pick up a parser left from an earlier connection.
        widgetConfigurationParser = null;

        // The parser is built off the UI thread after a 100 ms pause. If the pump is no longer
        // connected, the parser stays null and the wait below times out.
        new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                Log.e("Error", Objects.requireNonNull(e1.getMessage()));
                // The interrupt flag is restored, and the parser build still goes ahead.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                com.obnefen.r10k.Log.e("R10kHomeScreen", e.toString());
            }

            if (isConnectedToPump()) {
                String monitorFileName = null;
                if (currentMeasurements != null) {
                    monitorFileName = PumpUtil.selectMonitorFileName(currentDevice, currentMeasurements,
                            initialPoll.sdp);
                    // This field is written on the background thread and read by the main-thread
                    // runnable. The runnable checks it for null on every retry instead of assuming
                    // the build has finished.
                    widgetConfigurationParser = new WidgetConfigurationParser(guiContext, monitorFileName);
                }

            }
        }).start();
        // Retries run every 100 ms from this start time. After about 20 retries past 2000 ms the
        // wait is abandoned.
        long startedAt = SystemClock.uptimeMillis();
        Runnable o = new Runnable() {

            @Override
            public void run() {
                // A cancelled or disconnected poll also loops here until the two-second limit and
                // then ends through widgetFinished. A slow parser build ends the same way. It also
                // waits out the connection progress's loading window, in which an enter is ignored.
                if (initialPoll.cancelled ||
                        !isConnectedToPump() || isWidgetLoading ||
                        widgetConfigurationParser == null || currentMeasurements.getMeasure(LdmUris.UNIT_FAMILY) == null) {
                    Log.d("R10kHomeScreen", "No measures yet, waiting for them to show up...");
                    if (SystemClock.uptimeMillis() - startedAt > 2000) {
                        // Give up after two seconds
                        widgetFinished(true, isDrawerVisible());
                    } else {
                        new Handler(Looper.getMainLooper()).postDelayed(this, 100);
                    }
                } else {
                    // In the report-without-connect flow, the report widget opens instead of the
                    // main screen. Initial setup and the firmware check are skipped.
                    if (widgetStack.contains(reportInfowithoutconnect)) {
                        mReportManualConnection = true;
                        globalPumpMainScreen = widgetConfigurationParser.getRoot();
                        MenuReportLoadedWithoutConnect widget = new MenuReportLoadedWithoutConnect(guiContext,
                                "New report", 100000,
                                currentObj -> {
                                    Log.d("yyyyy", " currentObj  " + currentObj);
                                    // The latest report object is kept in a static field so it
                                    // outlives this widget.
                                    R10kHomeScreen.currentJsonObject = currentObj;
                                });
                        guiContext.enterGuiWidget(widget);


                    } else {
                        mReportManualConnection = false;
                        globalPumpMainScreen = widgetConfigurationParser.getRoot();
                        // Common widgets are added before the old-pump check, so both branches
                        // have them.
                        addCommonWidgets();
                        // When this returns true, only the popup is shown and the main-screen
                        // entry and setup flow below never run.
                        if (checkNotOldMagna1Pump()) {
                            oldPumpPopup();
                        } else {

                            // The stack is cleared down to the main screen before entering it, so
                            // back navigation cannot return to connection screens.
                            finishAllWidgets(globalPumpMainScreen);
                            enterGuiWidget(globalPumpMainScreen, true, true);

                            // Scanning stops once a pump is connected.
                            BLEUtils.getInstance().stopScanForGFPeripherals(guiContext);
                            handleLocationPermission();
                            // The production-data dialog takes priority over every other setup
                            // check for modular and SP controllers.
                            if (isProductionSetupRequired() && (LdmUtils.isLCLCDModular(currentMeasurements) || LdmUtils.isSPController(currentMeasurements))) {
                                productDataDialog();
                            } else if (LdmUtils.isLCLCDSeries(currentMeasurements)) {
                                checkForLCLCDInitialSetup();
                            } else if (LdmUtils.isMgeMultistageCore(currentMeasurements)) {
                                initialSetUpDialog();
                            } else if (LdmUtils.isSaver(currentMeasurements)) {
                                if (LdmUtils.isMgeMultistageCore(currentMeasurements)){
                                    initialSetUpDialog();
                                }else{
                                    guiContext.afterInitialSetup();
                                }
                            } else if (LdmUtils.isXConnect(currentMeasurements)
                                    || LdmUtils.isMixit(currentMeasurements)
                                    || LdmUtils.isScala1(currentMeasurements)
                                    || LdmUtils.isRedWolfBLEProduct(currentMeasurements)) {
                                if (LdmUtils.isXConnect(currentMeasurements)) {
                                    // At first time connection Initial setup
                                    TrackerUtils.getTrackerInstance().trackAdobeEndState("initialSetupDialogShown",
                                            "initialSetupAlertNavigate");
                                    int initialSetupValue = LCLCDClass10Data.getUINT8(currentMeasurements,
                                            LdmUris.XCONNECT_INITIAL_SETUP, 0, 0);
                                    PumpVentingHelper pumpVentingHelper = new PumpVentingHelper(guiContext);
                                    int pumpTypes = pumpVentingHelper.pumpVentingStatus();
                                    // Initial setup is offered only when the setup byte reads 0
                                    // and the venting status is not 111. Otherwise the normal
                                    // post-setup flow runs.
                                    if (initialSetupValue == 0 && pumpTypes != 111) {
                                        initialSetUpDialog();
                                    } else {
                                        guiContext.afterInitialSetup();
                                    }
                                } else if (LdmUtils.isMixit(currentMeasurements)) {
                                    int initialSetupValue = LCLCDClass10Data.getUINT8(currentMeasurements,
                                            LdmUris.MIXIT_INITIAL_SETUP_VALUE, 0, 0);
                                    // Mixit opens its own setup widget when the setup byte is 0.
                                    if (initialSetupValue == 0) {
                                        Utils.getInstance().setScreenOption("InitialSetupScreen");
                                        enterGuiWidget(
                                                new InitialSetupWidgetMixit(guiContext, "Initial_setup", 200000),
                                                true);
                                    } else {
                                        guiContext.afterInitialSetup();
                                    }
                                }else if (LdmUtils.isScala1(currentMeasurements)) {
                                    // At first time connection Initial setup
                                    TrackerUtils.getTrackerInstance().trackAdobeEndState("initialSetupDialogShown",
                                            "initialSetupAlertNavigate");
                                    int initialSetupValue = LCLCDClass10Data.getUINT8(currentMeasurements,
                                            LdmUris.XCONNECT_INITIAL_SETUP, 0, 0);
                                    if (initialSetupValue == 0) {
                                        initialSetUpDialog();
                                    } else {
                                        guiContext.afterInitialSetup();
                                    }
                                }


                                // The firmware recipe lookup runs only for this product group,
                                // after the initial setup decision has been made.
                                FirmwareGetRecipeAPITask fwApiTask = new FirmwareGetRecipeAPITask(guiContext,
                                        new CallBackFirmwareResponse() {

                                            @Override
                                            public void onSuccess(GetRecipeResponse updateResponse) {
                                                if (updateResponse != null) {
                                                    if (updateResponse.getStatus() != null) {
                                                        com.obnefen.r10k.firmware.response.Status status = updateResponse.getStatus();
                                                        Log.d("FirmwareUpdate", "status code  " + status.getCode());
                                                        Log.d("FirmwareUpdate", "status message " + status.getMessage());
                                                    }

                                                    // The response is stored even when it carries no
                                                    // recipe.
                                                    setGetRecipeResponseObj(updateResponse);

                                                    if (updateResponse.getRecipe() != null) {
                                                        List<Update> updateList = updateResponse.getRecipe().getUpdates();

                                                        if (updateList != null && !updateList.isEmpty()) {
                                                            Log.d("FirmwareUpdate", "Before sort Update " + updateList.get(0).getSeqNo());

                                                            // Sorting happens in place on the response's own
                                                            // list, so the stored response sees the sorted
                                                            // order.
                                                            Collections.sort(updateList, new SortbySeqNo());

                                                            Log.d("FirmwareUpdate", "After sort Update " + updateList.get(0).getSeqNo());

                                                            String rxHwSapNoRev = getRxHwSapNoRevFromResponse(updateList);
                                                            String rxHwSapNoRevFromPump = getRxHwSapNoRevFromPump();

                                                            String connectionType = null;

                                                            // The type is "RX" when the pump's number matches
                                                            // the recipe, or "BLE" for one fixed value.
                                                            // Otherwise it stays null and no dialog is shown.
                                                            if (rxHwSapNoRevFromPump.equals(rxHwSapNoRev)) {
                                                                connectionType = "RX";

                                                            } else if ("00000030R0001".equals(rxHwSapNoRev)) {

                                                                connectionType = "BLE";

                                                            }

                                                            Log.d("FirmwareUpdate", "update size" + updateList.size());
                                                            Log.d("FirmwareUpdate", "update size" + updateList);

                                                            // Mixit and RedWolf products fetch the recipe but
                                                            // never get the firmware dialog.
                                                            if (!LdmUtils.isMixit(guiContext.getCurrentMeasurements()) && !LdmUtils.isRedWolfProduct(guiContext.getCurrentMeasurements()) && (!updateList.isEmpty() && connectionType != null)) {
                                                                FirmwareDialogs firmwareDialogs = new FirmwareDialogs(
                                                                        guiContext, R10kHomeScreen.this, 1000000, connectionType);

                                                                GuiWidget currentWidget = widgetStack.currentWidget();
                                                                if (currentWidget != null) {
                                                                    // The dialog is held back while the connect-pump
                                                                    // widget is on top.
                                                                    if (currentWidget != globalConnectPumpWidget) {
                                                                        firmwareDialogs.showNewPumpUpdateFirmwareDialog(guiContext,
                                                                                guiContext.getCurrentMeasurements());
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure() {
                                                Log.d("XXXYYYZZZ", "update fail");

                                            }
                                        });

                                // The task runs on the shared thread pool, so it does not wait
                                // behind other serial AsyncTasks.
                                fwApiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            }

                        }
                    }
                }
            }
        };

        // The first check runs after 100 ms, the same delay the parser thread sleeps before
        // building.
        new Handler(Looper.getMainLooper()).postDelayed(o, 100);

    }

    /**
     * Setup counts as required unless the measure exists and holds a value other than null, "" or
     * "-". A missing measure also means required.
     */
    private boolean isProductionSetupRequired() {
        boolean isProdSetupRequired = true;
        LdmMeasure measure = currentMeasurements.getMeasure(LdmUris.LCLCD_PRODUCTION_SETUP);
        if (measure != null) {
            String productionSetupStatus = measure.getStringValue();
            if (productionSetupStatus != null &&
                    !productionSetupStatus.equals("") &&
                    !productionSetupStatus.equals("-")) {
                isProdSetupRequired = false;
            }
        }
        return isProdSetupRequired;
    }
    protected String getRxHwSapNoRevFromResponse(List<Update> updateBeans) {
        String rxHwSapValue = "";
        if (!updateBeans.isEmpty()) {
            String rxHwSapNoRev = updateBeans.get(0).getHwSapNoRev();
            // Only the first update is read. The key is its first 13 characters, and a value that
            // is null or shorter than 13 gives "", as does an empty list.
            if (rxHwSapNoRev != null && rxHwSapNoRev.length() >= 13) {
                rxHwSapValue = rxHwSapNoRev.substring(0, 13);
            }
        }
        return rxHwSapValue;
    }

    protected String getRxHwSapNoRevFromPump() {
        String rxHwSapValue = "";
        LdmMeasure measure = currentMeasurements.getMeasure(LdmUris.GEP40_PRODUCT_RX_HW_SAP_NO_REV);
        if (measure != null) {
            String rxSapNoRevString = measure.getDisplayMeasurement().displayValue();
            // This is cut to the same 13-character form as getRxHwSapNoRevFromResponse so the two
            // results can be compared. A missing measure or a short display value gives "".
            if (rxSapNoRevString != null && rxSapNoRevString.length() >= 13) {
                rxHwSapValue = rxSapNoRevString.substring(0, 13);
            }
        }
        return rxHwSapValue;
    }

    protected void trackPumpSessionStart() {
        Track track = new Track();
        track.setApp(GuiWidget.App.REMOTE);
        track.setEventId(2);
        int prop = 1;
        String startPumpEvent = "Demo";
        // Slot 1 carries the same value as both prop and eVar.
        track.setProp(prop, startPumpEvent);
        track.setEvar(prop, startPumpEvent);
        TrackingHelper.track(guiContext, this, track);
    }


    private void initialSetUpDialog() {
        final DialogUtils dialogUtils = DialogUtils.getInstance();
        final R10kDialog dialog = dialogUtils.initialSetUpDialog(guiContext);
        // Scala is checked before MgeMultistageCore for the image. Products matching neither get
        // the default image.
        if (LdmUtils.isScala1(currentMeasurements)) {
            dialog.showScalaImageInitialDialog();
        } else if (LdmUtils.isMgeMultistageCore(currentMeasurements)) {
            dialog.showMgeMultistageCoreImage();
        } else {
            dialog.showImageInitialDialog();
        }
        // All wizard variants share this request code. Only MgeMultistageCore uses a path other
        // than "setup".
        int requestCode = 200000;
        String path = "setup";
        dialog.setYesListener(() -> {
            dialog.hide();
            // Products that are not XConnect, Scala or MgeMultistageCore only close the dialog on
            // Yes.
            if (LdmUtils.isXConnect(currentMeasurements)) {
                InitialSetupWidgetXconnect setup = new InitialSetupWidgetXconnect(guiContext, path, requestCode);
                enterGuiWidget(setup, true);
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("beginClicked", "widgetName", "initialSetUp");
            }
            else if (LdmUtils.isScala1(currentMeasurements)) {
                InitialSetupWidgetScala setup = new InitialSetupWidgetScala(guiContext, path, requestCode);
                enterGuiWidget(setup, true);
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("beginClicked", "widgetName", "initialSetUp");
            } else if (LdmUtils.isMgeMultistageCore(currentMeasurements)) {
                TrackerUtils.getTrackerInstance().trackAdobeStartState("beginClicked", "initialSetupWidgetNavigated");
                MgeMultistageCoreInitialSetupWidget setup = new MgeMultistageCoreInitialSetupWidget(guiContext, "multistagecore", requestCode);
                enterGuiWidget(setup, true);
            }
        });


        /**
         * Skipping the initial setup removes the product's setup delegate from the delegate list.
         */
        dialog.setNoListener(() -> {
            dialog.hide();
            if (guiContext.getListDelegate() != null) {
                for (GuiContextDelegate d : guiContext.getListDelegate()) {
                    if (LdmUtils.isMixit(currentMeasurements)) {
                        if (d instanceof MixitGuiContextDelegate) {
                            // Iteration stops right after the remove, so the loop never steps on
                            // over a list that was changed under it. Only the first matching
                            // delegate is removed.
                            guiContext.getListDelegate().remove(d);
                            break;
                        }
                    } else if (LdmUtils.isXConnect(currentMeasurements)) {
                        if (d instanceof InitialSetupGuiContextDelegateXconnect) {
                            guiContext.getListDelegate().remove(d);
                            break;
                        } else {
                            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("skipClicked", "widgetName", "initialSetUp");
                        }
                    } else if (LdmUtils.isScala1(currentMeasurements)) {
                        if (d instanceof InitialSetupGuiContextDelegateScala) {
                            guiContext.getListDelegate().remove(d);
                            break;
                        } else {
                            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("skipClicked", "widgetName", "initialSetUp");
                        }
                    }
                }
                // These calls run whether or not a delegate was removed, but only when a delegate
                // list exists.
                guiContext.afterInitialSetup();
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("skipClicked", "widgetName", "initialSetUp");
            }
        });
        dialog.setCloseListener(() -> {
            dialog.hide();
            // Closing removes the same delegate as skipping, but does not call afterInitialSetup.
            if (guiContext.getListDelegate() != null) {
                for (GuiContextDelegate d : guiContext.getListDelegate()) {
                    if (LdmUtils.isMixit(currentMeasurements)) {
                        if (d instanceof MixitGuiContextDelegate) {
                            guiContext.getListDelegate().remove(d);
                            break;
                        }
                    } else if (LdmUtils.isXConnect(currentMeasurements)) {
                        if (d instanceof InitialSetupGuiContextDelegateXconnect) {
                            guiContext.getListDelegate().remove(d);
                            break;
                        } else {
                            TrackerUtils.getTrackerInstance().trackAdobeEndState("crossClicked", "initialSetupAlertClose");
                        }
                    } else if (LdmUtils.isScala1(currentMeasurements)) {
                        if (d instanceof InitialSetupGuiContextDelegateScala) {
                            guiContext.getListDelegate().remove(d);
                            break;
                        } else {
                            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("crossClicked", "widgetName", "initialSetUp");
                        }
                    }
                }
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("crossClicked", "widgetName", "initialSetUp");
            }
        });
        dialog.show();
    }


    private void checkForLCLCDInitialSetup(){
        LdmMeasure measure = currentMeasurements.getMeasure(LdmUris.LCLCD_INITIAL_SETUP);
        if(measure != null) {
           int initialValue = (int) measure.getScaledValue();
           // The scaled value is truncated by the int cast, so 0.7 counts as 0 and opens the setup
           // wizard. Any other value continues without it, and a missing measure does neither.
           if (initialValue == 0){
               InitialSetupWidget initialSetup = new InitialSetupWidget(guiContext, "Initial_setup", 100000);
               enterGuiWidget(initialSetup, true);
           }else {
               guiContext.afterInitialSetup();
           }
        }
    }


    protected void addCommonWidgets() {
        GuiWidget settingsWidget = guiContext.findWidgetOrNullById(GuiContext.WIDGET_ID.SETTINGS_GROUP);
        LdmMeasure measure = guiContext.getCurrentMeasurements().getMeasure(LdmUris.IS_MULTI_PUMP_MEMBER);
        // A missing multi-pump measure counts as 0, which means the radio key may be shown.
        int ismultipumpmember = measure != null ? (int) measure.getScaledValue() : 0;
        if (settingsWidget != null) {
            boolean show_radiokey = ismultipumpmember == 0;

            boolean show_pumpname =
                (isConnectedUsingRadio() || isConnectedUsingDemo());

            // Product settings are shown for family 1 with type 10 or higher, or family 2 with
            // type 7 or higher. For example, family 2 type 6 gives false.
            boolean show_product_settings =
                (currentDevice.getUnit_familiy() == 1 && (currentDevice.getUnit_type() >= 10)) ||
                    (currentDevice.getUnit_familiy() == 2 && (currentDevice.getUnit_type() >= 7));


            // Families 37 and 28 turn product settings on whatever their type. The LCLCD and
            // Magna1 checks below come later and so still turn them off.
            if (currentDevice.getUnit_familiy() == 37) {
                show_product_settings = true;
            }

            if (currentDevice.getUnit_familiy() == 28) {
                show_product_settings = true;
            }


            /**
             * No pump name or product settings for LCLCD pumps
             */
            if (LdmUtils.isLCLCD(guiContext.getCurrentMeasurements())) {
                show_pumpname = false;
                show_product_settings = false;
            }

            if (LdmUtils.isMagna1(guiContext.getCurrentMeasurements())) {
                show_pumpname = false;
                show_product_settings = false;
            }

            boolean isXConnectProduct = LdmUtils.isXConnect(guiContext.getCurrentMeasurements());
            boolean isScalaProduct = LdmUtils.isScala1(guiContext.getCurrentMeasurements());
            boolean showIOWidget = isXConnectProduct || isScalaProduct;
            // Widget ids are handed out from this counter, two per entry. For an XConnect product
            // the pump name gets 2100000000 and its editor 2100000001, Firmware gets 2100000002
            // and its update widget 2100000003, Factoryreset gets 2100000004, and the unit list
            // gets 2100000005.
            int group_pumpname_id = 2100000000;

            // The pump name entry is also added for XConnect and Scala through showIOWidget, even
            // when not connected by radio or demo.
            if (show_pumpname || show_product_settings || showIOWidget) {
                MeasureWidget pumpname =
                        new MeasureWidget(guiContext, "Pumpname", group_pumpname_id);
                settingsWidget.addChild(pumpname);
                StringEditorWidget pumpname_eidt =
                        new StringEditorWidget(guiContext, "Pumpname", group_pumpname_id + 1);
                pumpname.addChild(pumpname_eidt);
                pumpname.setHelpId("edit_pumpname");
                pumpname_eidt.setHelpId("edit_pumpname");
                pumpname.addParam("uri", "/ProductAndProductionRelated/user_string/1");
                pumpname_eidt.addParam("uri", "/ProductAndProductionRelated/user_string/1");
                group_pumpname_id += 2;

                // The radio key is only reachable inside the pump name block. It is also skipped
                // for multi-pump members and for Scala, Mixit and XConnect.
                if(show_radiokey &&
                    !LdmUtils.isScala1(guiContext.getCurrentMeasurements()) &&
                    !LdmUtils.isMixit(guiContext.getCurrentMeasurements()) &&
                        !LdmUtils.isXConnect(guiContext.getCurrentMeasurements())) {
                    MeasureWidget radiokey =
                        new MeasureWidget(guiContext, "Radio key", group_pumpname_id);
                    settingsWidget.addChild(radiokey);
                    StringEditorWidget radiokey_edit;

                    // unit_family unsigned really...
                    int unit_family_enum =
                        currentDevice.getUnit_familiy() & 0xff;


                    if (unit_family_enum == 26 || unit_family_enum == 28 || unit_family_enum == 33) {
                        radiokey_edit = new CimRadioKeyEditorWidget(guiContext, "Radio key", group_pumpname_id +1);
                    }
                    else {
                        radiokey_edit = new StringEditorWidget(guiContext, "Radio key", group_pumpname_id +1);
                    }
                    radiokey.addChild(radiokey_edit);
                    radiokey.setHelpId("set_radio_key");
                    radiokey.addParam("reporting", "skip");
                    radiokey_edit.setHelpId("set_radio_key");
                    radiokey_edit.addParam("uri", "/Radio/geniair_nwk_key/pincode/hashing");
                    group_pumpname_id +=2;
                }
            }

            /**
             * Add Firmware and Factory reset entries to the settings group
             */
            if(isXConnectProduct || isScalaProduct || LdmUtils.isRedWolfBLEProduct(guiContext.getCurrentMeasurements())){
                // The first entry gets the firmware update widget and the second the factory reset
                // widget. The factory reset widget always gets id 1, not an id from the counter.
                String[] settingsEntries = {"Firmware", "Factoryreset"};
                for(String settingsEntry : settingsEntries){
                    MeasureWidget settingsMeasurementWidget =
                            new MeasureWidget(guiContext, settingsEntry, group_pumpname_id++);
                    settingsWidget.addChild(settingsMeasurementWidget);
                    if(settingsEntry.equals(settingsEntries[0])){
                        FirmwareUpdateWidget  firmwareUpdate = new FirmwareUpdateWidget(guiContext, settingsEntry, group_pumpname_id++);
                        settingsMeasurementWidget.setHelpId("firmware");
                        settingsMeasurementWidget.addChild(firmwareUpdate);
                    }else {
                        FactoryResetWidget factoryReset = new FactoryResetWidget(guiContext,
                                getResources().getString(R.string.xconnect_reset_title), 1);
                        settingsMeasurementWidget.addChild(factoryReset);
                    }
                }
            }

            // LCLCD series products get I/O terminals on the status and settings screens instead
            // of the unit conversion list.
            if(LdmUtils.isLCLCDSeries(guiContext.getCurrentMeasurements())){
                IOUtils.AvailableIOTerminal(guiContext, IOUtils.Screen.STATUS);
                IOUtils.AvailableIOTerminal(guiContext, IOUtils.Screen.SETTINGS);
            }else  if (!LdmUtils.isMagna1(guiContext.getCurrentMeasurements())
                    && !LdmUtils.isMixit(guiContext.getCurrentMeasurements())
                    && !LdmUtils.isScala1(guiContext.getCurrentMeasurements())) {
                UnitPrefListWidget unitPrefListWidget =
                        new UnitPrefListWidget(guiContext, group_pumpname_id);
                unitPrefListWidget.setHelpId("group_unit_conversion");
                settingsWidget.addChild(unitPrefListWidget);
            }
        }
    }


    protected void loadSnapshotAndAddDevice(final InputStream inputStream) {

        // Reading and parsing run off the calling thread. Any failure is only logged, and no
        // device is added.
        Thread t = new Thread(() -> {
            try {
                String str = StreamUtils.streamAsString(inputStream);
                addDeviceFromSnapshotFile(str);
            } catch (Exception e) {
                Logger.INSTANCE.logFMUFailMessage("Error", e.getCause());
                Log.e("JsonParsing", e.getMessage(), e);
            }
        });
        t.start();
    }


    protected String getDongleVersionString() {

        if (ldmDeviceManager != null) {
            @SuppressWarnings("unchecked")
            GeniDeviceManager<GeniDeviceAddress,GeniDevice> geniDeviceManager =
                (GeniDeviceManager<GeniDeviceAddress,GeniDevice>) ldmDeviceManager;
            if (geniDeviceManager != null) {
                Collection<GeniBus<GeniDeviceAddress,GeniDevice>> allBusses = geniDeviceManager.getAllBusses();
                for  (GeniBus<GeniDeviceAddress,GeniDevice> b : allBusses) {
                    if (b instanceof GeniBusDongle) {
                        GeniBusDongle bd = (GeniBusDongle) b;
                        // The first dongle bus found decides the result. "-" is returned when
                        // there is no manager or no dongle bus.
                        return bd.getDongleFirmwareVersion();
                    }
                }
            }
        }

        return "-";
    }





    protected String getFirmwareVersionString() {

        if (ldmDeviceManager != null) {
            @SuppressWarnings("unchecked")
            GeniDeviceManager<GeniDeviceAddress,GeniDevice> geniDeviceManager =
                (GeniDeviceManager<GeniDeviceAddress,GeniDevice>) ldmDeviceManager;
            if (geniDeviceManager != null) {
                Collection<GeniBus<GeniDeviceAddress,GeniDevice>> allBusses = geniDeviceManager.getAllBusses();
                for  (GeniBus<GeniDeviceAddress,GeniDevice> b : allBusses) {
                    if (b instanceof GeniBusDongle) {
                        GeniBusDongle bd = (GeniBusDongle) b;
                        return bd.getFirmwareVersionString();
                    }
                }
            }
        }

        return "-";
    }











    protected void cancelUnlockDevice(LdmDevice device) {
        if (device instanceof GeniDeviceListEntry) {
            GeniDeviceListEntry ge = (GeniDeviceListEntry) device;
            // This assumes the manager is a GeniDeviceManager. Devices on buses other than a
            // dongle are left alone.
            GeniDeviceManager<GeniDeviceAddress,GeniDevice> geniDeviceManager =
                (GeniDeviceManager<GeniDeviceAddress,GeniDevice>) ldmDeviceManager;
            GeniBus<GeniDeviceAddress,GeniDevice> bus =
                geniDeviceManager.getBusforDevice(device);
            if (bus instanceof GeniBusDongle) {
                GeniBusDongle gbd = (GeniBusDongle) bus;
                gbd.cancelUnlockDevice(ge);
            }
        }
    }



    protected void addDeviceFromSnapshotFile(String fileContent) {

        try {
            // Parsing comes first, so a JSON error leaves discovery kind, buses and devices as
            // they were.
            GeniDeviceState deviceState = GeniDeviceStateJSON.parse(fileContent);
            byte unit_family = deviceState.getUnitFamily();
            byte unit_type = deviceState.getUnitType();
            byte iques_table_version = deviceState.getUnitVersion();

            // The discovery kind is set to DEMO before the snapshot bus is connected and the
            // device list changes.
            currentDiscoveryKind = LdmDeviceManager.DISCOVERY_KIND.DEMO;

            GeniDeviceManager<GeniDeviceAddress,GeniDevice> geniDeviceManager =
                (GeniDeviceManager<GeniDeviceAddress,GeniDevice>) ldmDeviceManager;

            geniDeviceManager.connectBus(GeniDeviceManager.BUS.SNAPSHOT);


            geniDeviceManager.setDemoDeviceSnapshot(deviceState);

            // The null bus is read only after the snapshot bus is connected and the snapshot is
            // set. Its id forms the demo device address.
            GeniBus<GeniDeviceAddress,GeniDevice> demoBus =
                    geniDeviceManager.getNullBus();

            String bus_id = demoBus.getBusId();
            byte deviceHandle = 1;
            byte dtid = 2;

            GeniDeviceAddress deviceAddress = new GeniDeviceAddress(bus_id, deviceHandle,dtid);

            GeniDevice demoDevice =
                    new GeniDevice(
                            deviceAddress, unit_family, unit_type, iques_table_version);

            // Existing devices are cleared first, so the demo device is the only one afterwards.
            geniDeviceManager.clearDevices();
            // Fake a discovery value
            geniDeviceManager.addDevice(demoDevice);

        } catch (JSONException e) {
            Log.e("JsonParsing", e.getMessage(), e);
        }

    }

    @SuppressWarnings("unchecked")
    protected LdmRequestSet makeSessionUndoRequest(GeniDeviceState desiredState) {
        GeniDeviceTransition t =
            new GeniDeviceTransition(currentDevice);
        // A null target falls back to the state saved by saveDeviceSnapshotForUndo. That state is
        // itself null if no snapshot was ever taken.
        if (desiredState == null) {
            desiredState = deviceInitialState;
        }
        // Null is returned when no pump is connected, and also when the transition yields no
        // request.
        if (isConnectedToPump()) {
            LdmRequestSet request =
                t.prepareTransitionToRequest(desiredState, -1, makeValueGroupForAllWidgetUris());


            if (request != null) {
                // The same set of widget URIs is polled after the request, so those values are
                // read back.
                request.setPollGroup(makeValueGroupForAllWidgetUris());
            }

            return request;
        } else {
            return null;
        }
    }

    private void addCompleteModelToGroup(LdmDevice currentDevice, LdmValueGroup everyUriInUseValueGroup) {
        GeniDevice geniDevice = (GeniDevice) currentDevice;
        // Every URI in the device's complete mapping registry is added. The device must be a
        // GeniDevice.
        for (LdmUri uri : geniDevice.getGeniLogicalMappingRegistry().getCompleteRegistry().keySet()) {
            everyUriInUseValueGroup.addChild(uri);
        }
    }


    protected void saveDeviceSnapshotForUndo() {

        // The undo baseline is replaced only when both the device and its state exist. Otherwise
        // the earlier baseline stays.
        if (currentDevice != null && currentDevice.getDeviceState() != null) {
            GeniDeviceState deviceState = currentDevice.getDeviceState();
            deviceInitialState = new GeniDeviceState(deviceState);
        }
    }


    private void onDestroyDevice() {
        cancelAlarm();

        // Passing null drops every pending callback and message on this handler, not just one
        // token.
        getTokenHandler.removeCallbacksAndMessages(null);
        sendLogFileOnDisconnect();
        ReportBigData.onDestroy();
        this.bluetoothDiscovery.destroy();
        this.endPumpSessionTimer.cancel();

        // The destroyed flag is set only after the alarm, handler, discovery and session timer
        // have been stopped.
        this.isDestroyed = true;

        if (BLEUtils.getInstance().getConnectedGFBGateway(guiContext) != null) {
            BLEUtils.getInstance().disconnectGFPeripheral(guiContext);
        }
        if (mFirmwareModel != null && mFirmwareModel.getBinder() != null &&
            mFirmwareModel.getServiceConnection() != null && isFirmwareServiceBound) {
            unbindService(mFirmwareModel.getServiceConnection());
            isFirmwareServiceBound = false;
        }

        // stop periodic sync job
        DataJobUtils utils = new DataJobUtils();
        utils.stopJob(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        mAzureLoginProcess.onDestroy();
        Log.d("onDestroy", System.identityHashCode(this) + "");
        try {
            guiContext.leavePump();
            Handler handler = new Handler(Looper.getMainLooper());
            // Device teardown is posted 750 ms later on the main looper after leavePump.
            // super.onDestroy in the finally block runs at once, so this work runs after the
            // activity's own onDestroy has returned. If leavePump throws, nothing is posted and
            // only the log line remains.
            handler.postDelayed(() -> {
                onPauseDevice();
                onDestroyDevice();
            },750);
        }
        catch (Exception e) {
            Log.d("R10kHomeScreen", "Error in onDestroy " + e.getMessage());
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public void onStateChange(final BTSTATE state) {
        // Callbacks that arrive after the application is killed or this activity is destroyed are
        // dropped, and btState is not updated.
        if (!R10KApplication.killed && !isDestroyed) {
            btState = state;
            // Views and the widget stack are touched below, so the work runs on the UI thread
            // whatever thread delivered the state.
            runOnUiThread(new Runnable() {
                public void run() {
                    GuiWidget currWidget = widgetStack.currentWidget();
                    // Only acts on a change away from a connected state; repeated failures while
                    // already disconnected do nothing.
                    if (state == BTSTATE.CONNECTING_FAILED && connectedState) {
                        connectedState = false;
                        updateHardwareConnected();
                        // The pump session is kept in demo mode or when the current widget can
                        // continue without a dongle.
                        if (!isConnectedUsingDemo() && currWidget != null && !currWidget.shouldContinueWithoutDongle()) {
                            endPumpSession();
                        }
                        userToast("Dongle connection lost!");
                        // An identity check, so the reconnect is only attempted while the
                        // connect-pump screen is on top.
                        if(currWidget == globalConnectPumpWidget)
                            ensureDongleConnection();
                    } else if ((state == BTSTATE.OFF || state == BTSTATE.IDLE) && connectedState) {
                        connectedState = false;
                        updateHardwareConnected();
                        if (!isConnectedUsingDemo() && currWidget != null && !currWidget.shouldContinueWithoutDongle()) {
                            endPumpSession();
                        }
                        // While an MI firmware update widget is on top, neither the delayed
                        // disconnect nor the toast runs.
                        if(currWidget instanceof MIRenesasUpdateWidget || currWidget instanceof MIFirmwareUpdateWidget){
                        }else {
                            // After one second the gateway is disconnected only if it is still
                            // reported as connected.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                 if(BLEUtils.getInstance().getConnectedGFBGateway(guiContext) != null){
                                     BLEUtils.getInstance().disconnectGFPeripheral(guiContext);
                                 }
                            }, 1000);
                            userToast("Dongle disconnected");
                        }
                    } else if (state == BTSTATE.CONNECTED) {
                        connectedState = true;
                        // connectedState is set at once, but the top bar is only redrawn two
                        // seconds later.
                        new Handler(Looper.getMainLooper()).postDelayed(
                                () -> updateHardwareConnected(), 2000);

                        // Dongle connected toast, only shown when developer features are enabled
                        develToast("Dongle connected");
                    }
                }

                private void develToast(String txt) {
                    if (R10KApplication.globalDeveloperFeatureEnable()) Toast.makeText(R10kHomeScreen.this, txt, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void disableDongleStatus(boolean isChange) {
        RelativeLayout dongle_status = findViewById(R.id.go_merge_logo_bar);

        // true hides the status bar; false shows it.
        if (isChange) {
            dongle_status.setVisibility(View.GONE);
        } else {
            dongle_status.setVisibility(View.VISIBLE);
        }
    }

    // Updates the dongle connection status shown in the top bar
    private void updateHardwareConnected() {
        GuiWidget widget = widgetStack.currentWidget();
        if (widget != null) {
            widget.onHardwareConnected(connectedState);

            TextView connectedTextView = ((TextView) findViewById(R.id.homescreen_top_bar_hardware_connected_text));
            ImageView connectedImageView = ((ImageView) findViewById(R.id.homescreen_top_bar_hardware_connected_icon));
            connectscreenBatteryLevel = findViewById(R.id.battery_layout);

            TextView infoText = findViewById(R.id.dongle_info_new);
                // Each refresh replaces the previous click listener, so only one is active.
                infoText.setOnClickListener(v -> {
                    showInfoDialog();
                });

            // If the top bar views are missing, only the widget is notified.
            if (connectedTextView != null && connectedImageView != null) {
                // The status is only shown for the remote app.
                if (widget.getAppKind() == GuiWidget.App.REMOTE) {
                    if (isConnectedUsingDemo()) {
                        connectedTextView.setText(R.string.dashboard_demomode);
                        connectedImageView.setImageResource(R.drawable.connect_hardware_connected_icon);
                        connectedTextView.setTypeface(null, Typeface.BOLD);
                        infoText.setVisibility(View.INVISIBLE);
                        connectedImageView.setVisibility(View.VISIBLE);
                        connectedTextView.setVisibility(View.VISIBLE);
                    } else {
                        //Track dongle icon appears in view
                        TrackerUtils.getTrackerInstance().trackPage("DongleIconShown");

                        // Set text
                        if (isConnectedUsingBLE()) {
                            connectedTextView.setText(R.string.connectscreen_BLE_interface_connected);
                        } else {
                            connectedTextView.setText(connectedState ? R.string.connectscreen_mobile_interface_connected : R.string.connectscreen_mobile_interface_disconnected);
                        }
                        // Set image
                        connectedImageView.setImageResource(connectedState ? R.drawable.connect_hardware_connected_icon : R.drawable.connect_hardware_not_connected_icon);
                        // Set font
                        connectedTextView.setTypeface(null, Typeface.NORMAL);
                        connectedImageView.setVisibility(View.VISIBLE);
                        connectedTextView.setVisibility(View.VISIBLE);

                        // The update check, version storage and battery display all depend on the
                        // connected branch.
                        if (connectedState) {
                            setConnectBusDongle(connectedState);
                            infoText.setVisibility(View.VISIBLE);
                            String dongle_version = getDongleVersionString();
                            if (isDongleUpdateAvailable()) {
                                infoText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dongle_red, 0);
                                // Avoid showing the update dialog every time the icon turns red
                                if ((R10KPreferences.getUpdateTimeStamp().equalsIgnoreCase("")) || dayDifferencebwTwoDate(R10KPreferences.getUpdateTimeStamp(), getCurrentTime()) >= 0) {
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.add(Calendar.DAY_OF_MONTH, 2);
                                    // The timestamp is written before any dialog opens, and the
                                    // order matters. showInfoDialog calls updateHardwareConnected
                                    // again, and the new stamp sits two days ahead, which gives a
                                    // day difference of -2. That stops this branch from opening
                                    // the dialog a second time.
                                    R10KPreferences.setUpdateTimeStamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime()));
                                    if(isMI301V2()){
                                        showInfoDialog();
                                    }else{
                                        if (!dongleUpdateDialog) {
                                            showDongleUpdate();
                                        }
                                    }
                                }
                            } else {
                                if (!TextUtils.isEmpty(dongle_version) &&
                                        dongle_version.contains("(")) {
                                    // Drops a bracketed suffix, so "1.2.3 (x)" becomes "1.2.3". A
                                    // string starting with "(" gives an empty first part.
                                    String[] split = dongle_version.split("\\(");
                                    if (split.length > 0) {
                                        dongle_version = split[0].trim();
                                    }
                                }
                                // An empty or one-character version is never stored and leaves the
                                // icon unchanged.
                                if(dongle_version.length() > 1) {
                                    // Remember the current dongle version
                                    R10KPreferences.setUpdateDongleVersion(dongle_version);
                                    infoText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dongle_green, 0);
                                }
                            }

                            int batteryPercentage = getDongleBatteryLevel();

                            // When the context's version string has only one character, the
                            // trimmed local copy is matched instead.
                            if (guiContext.getDongleVersionString().length() == 1) {
                                isDongleVersion = LdmUtils.isDongleFirmwareVerionMatched(dongle_version);
                            } else {
                                isDongleVersion = LdmUtils.isDongleFirmwareVerionMatched(guiContext.getDongleVersionString());
                            }
                            // Both -1 and 0 hide the battery; it shows only for a positive level
                            // on matching firmware.
                            if (batteryPercentage != -1 && batteryPercentage > 0 && isDongleVersion) {
                                isDongleVersion210 = true;
                                connectscreenBatteryLevel.setVisibility(View.VISIBLE);
                                getBatteryLevelIndicator(batteryPercentage);
                                Log.i("R10kHomeScreen", "Dongle VERSION VISIBLE:");
                            } else {
                                isDongleVersion210 = false;
                                connectscreenBatteryLevel.setVisibility(View.GONE);
                                Log.i("R10kHomeScreen", "Dongle VERSION GONE:");
                            }
                        } else {
                            setConnectBusDongle(connectedState);
                            isDongleVersion210 = false;
                            // Cleared on disconnect so the update dialog can be offered again
                            // after the next connection. Any open update or info popup is closed.
                            dongleUpdateDialog = false;

                            connectscreenBatteryLevel.setVisibility(View.GONE);
                            infoText.setVisibility(View.INVISIBLE);
                            if (pDongleUpdate != null && pDongleUpdate.isShowing()) {
                                pDongleUpdate.dismiss();
                                pDongleUpdate = null;
                            }
                            if (pDongleInfo != null && pDongleInfo.isShowing()) {
                                pDongleInfo.dismiss();
                                pDongleInfo = null;
                            }
                            Log.i("R10kHomeScreen", "Dongle VERSION GONE:");
                        }
                    }
                } else {
                    connectedImageView.setVisibility(View.INVISIBLE);
                    connectedTextView.setVisibility(View.INVISIBLE);
                    connectscreenBatteryLevel.setVisibility(View.INVISIBLE);
                    infoText.setVisibility(View.INVISIBLE);
                    Log.i("R10kHomeScreen", "Dongle VERSION INVISIBLE:");
                }

                // For MI301 V2 the top bar is refreshed again every two seconds for as long as the
                // battery layout is not visible.
                if (isMI301V2() && connectscreenBatteryLevel.getVisibility() != View.VISIBLE) {
                    new Handler(Looper.getMainLooper()).postDelayed(() ->
                            updateHardwareConnected(), 2000);
                }
            }
        }
    }

    private String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
    }

    /**
     * Both dates must use the same "yyyy-MM-dd HH:mm:ss" pattern that getCurrentTime and the
     * stored update stamp use.
     */
    public long dayDifferencebwTwoDate(String date1, String date2) {
        Date d1 = null, d2 = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            d1 = format.parse(date1);
            d2 = format.parse(date2);
        } catch (ParseException e) {
            Log.e("Error", Objects.requireNonNull(e.getMessage()));
        }
        if (d1 != null && d2 != null) {
            long diff = d2.getTime() - d1.getTime();
            // 24 * 60 * 60 * 1000 = 86,400,000 ms per day, which fits in an int. The result counts
            // whole days from date1 to date2, truncated toward zero, so 47 hours ago gives -1.
            long days = diff / (24 * 60 * 60 * 1000);
            long hrs = diff % (24 * 60 * 60 * 1000);
            return days;
        }
        // Returned when either string does not parse as "yyyy-MM-dd HH:mm:ss".
        return -1;
    }

    private void showErrDialogGSC(String msg, GeniTelegram lastSentTel, GeniTelegram lastReceivedTel) {

        try {
            LayoutInflater layoutInflater
                    = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View viewForm = layoutInflater.inflate(R.layout.dialog_dongle_update, findViewById(R.id.r10k_dialog_background));

            pDongleInfo = new PopupWindow(
                    viewForm,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            pDongleInfo.setBackgroundDrawable(new BitmapDrawable());
            pDongleInfo.setTouchable(true);
            pDongleInfo.setFocusable(false);
            pDongleInfo.setOutsideTouchable(false);
            pDongleInfo.showAtLocation(viewForm, Gravity.CENTER, 0, 0);

            TextView title = viewForm.findViewById(R.id.r10k_dialog_title);
            title.setText(this.getResources().getString(R.string.general_error));

            TextView message = viewForm.findViewById(R.id.dongle_update_info);

            message.setText(" ");
            // Both telegrams give a full description. Only a sent telegram gives a retry message.
            // Neither gives msg alone, or an empty text when msg is empty.
            if (lastReceivedTel != null && lastSentTel != null)
                message.setText("Description: " + msg + "\nLast telegram sent: < " + lastSentTel + " > \nLast telegram received : < " + lastReceivedTel + " > ");
            else if (lastSentTel != null)
                message.setText(msg + ".\nGSC file transfer failed. Please try again.");
            else if (msg.length() > 0)
                message.setText("Description:" + msg);
            else
                message.setText("");


            Button plButt = viewForm.findViewById(R.id.r10k_ok);
            plButt.setOnClickListener(v -> {
                if (pDongleInfo != null) {
                    pDongleInfo.dismiss();
                }
                pDongleInfo = null;
                // OK always cancels the GSC transfer and clears the enable flag. The
                // production-setup path re-enables the GUI instead of finishing the widget.
                GscTransferProgressWidget.cancelTransfer = true;
                if (ProductionSetupDetailsWrapper.isFromProductionsetup()) {
                    GscTransferProgressWidget.isGSCTransferEnable = false;
                    ProductionSetupDetailsWrapper.setFromProductionsetup(false);
                    guiContext.setDisableEntireGui(false);
                } else {
                    GscTransferProgressWidget.isGSCTransferEnable = false;
                    guiContext.widgetFinished();
                }
            });
        } catch (Exception v) {
            Log.e("Error", Objects.requireNonNull(v.getMessage()));
        }
    }

    /**
     * A trimmed "-" counts as no version, the same as null.
     */
    public boolean isVersionNotNull(String version) {
        return version != null && !version.trim().equalsIgnoreCase("-");
    }

    public boolean isMI301ForceUpdate() {
        if(!isMI301V2()) {
            return false;
        }
        String current_version = getDongleVersionString();
        String current_BLE_version = getBLEVersion();
        // Both the dongle version and the BLE version are compared with "6.0.0".
        boolean isDongleDiffers = checkIsVersionDiff(current_version, "6.0.0");
        boolean isBLEDiffer = checkIsVersionDiff(current_BLE_version, "6.0.0");
        // A forced update needs a present version that checkIsVersionDiff reports as different. A
        // null or "-" version never forces one, and non-V2 dongles never do.
        if(isVersionNotNull(current_version) && isDongleDiffers) {
            return isDongleDiffers;
        } else if(isVersionNotNull(current_BLE_version) && isBLEDiffer) {
            return isBLEDiffer;
        } else {
            return false;
        }
    }

    protected void showInfoDialog(){
        TrackerUtils.getTrackerInstance().trackEvent("DongleIconClicked");
        showInfoDialog(isMI301ForceUpdate());
    }

    protected void showInfoDialog(boolean isMandatoryUpate) {
        // Runs first so isDongleVersion, the battery layout and the icon are refreshed before the
        // dialog reads them below.
        updateHardwareConnected();
        //Track Dongle information dialog appears
        TrackerUtils.getTrackerInstance().trackPage("DongleInformationDialogShown");
        try {
            // Any open popup held in pDongleInfo, including the GSC error dialog, is closed first.
            // That keeps at most one popup in this field.
            if (pDongleInfo != null) {
                pDongleInfo.dismiss();
                pDongleInfo = null;
            }
            // Always true here, because the block above nulls the field.
            if (pDongleInfo == null) {
                LayoutInflater layoutInflater
                        = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View viewForm = layoutInflater.inflate(R.layout.r10k_dialog_info, findViewById(R.id.r10k_dialog_background));

                pDongleInfo = new PopupWindow(
                        viewForm,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        true);
                pDongleInfo.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                pDongleInfo.setTouchable(true);
                pDongleInfo.setFocusable(false);
                pDongleInfo.setOutsideTouchable(false);
                pDongleInfo.showAtLocation(viewForm, Gravity.CENTER, 0, 0);

                TextView dongleVersion = viewForm.findViewById(R.id.dongle_version_values);
                TextView dongleName = viewForm.findViewById(R.id.dongle_name_values);
                TextView dongleBatteryPercentage = viewForm.findViewById(R.id.battery_percentage);
                String readDongleName = readDongleName();
                String version = getDongleVersionString();
                int dongleBatteryPercentage1 = getDongleBatteryLevel();
                // Hide the temporary button row
                LinearLayout ll=(LinearLayout)viewForm.findViewById(R.id.r10k_dialog_buttons_temp);
                ll.setVisibility(View.GONE);

                if (getDongleVersionString().length() == 1) {
                    dongleVersion.setText(version);

                    if (!TextUtils.isEmpty(readDongleName)) {
                        dongleName.setText("Soldarel " + readDongleName);
                    } else {
                        dongleName.setText("-");
                    }

                    // For old-format version strings the battery is only shown when the firmware
                    // matched in updateHardwareConnected.
                    if (isDongleVersion) {
                        if (!isDongleVersion210 && dongleBatteryPercentage1 != -1 && dongleBatteryPercentage1 > 0) {
                            isDongleVersion210 = true;
                            connectscreenBatteryLevel.setVisibility(View.VISIBLE);
                            getBatteryLevelIndicator(dongleBatteryPercentage1);
                            Log.i("R10kHomeScreen", "Dongle VERSION VISIBLE:");
                        }
                        // Levels above 100 are shown as "100 %".
                        if (dongleBatteryPercentage1 <= 100) {
                            dongleBatteryPercentage.setText(dongleBatteryPercentage1 + " %");
                        } else {
                            dongleBatteryPercentage.setText("100 %");
                        }
                    } else {
                        dongleBatteryPercentage.setText("-");
                    }
                } else {
                    dongleVersion.setText(getDongleVersionString());

                    //Show already existing name for dongle, if any
                    if (readDongleName() != null && readDongleName().length() > 0) {
                        dongleName.setText("Soldarel " + readDongleName());
                    } else {
                        dongleName.setText("-");
                    }

                    if (getDongleBatteryLevel() != -1 && isDongleVersion) {
                        if (getDongleBatteryLevel() <= 100) {
                            dongleBatteryPercentage.setText(getDongleBatteryLevel() + " %");
                        } else {
                            dongleBatteryPercentage.setText("100 %");
                        }

                    } else {
                        dongleBatteryPercentage.setText("-");
                    }
                }

                Button plButt = viewForm.findViewById(R.id.r10k_dialog_ok);
                plButt.setVisibility(View.VISIBLE);
                plButt.setOnClickListener(v -> {
                    //Track dongle information dialog Ok clicked
                    TrackerUtils.getTrackerInstance().trackEvent("DongleInformationDialogOkClicked");
                    pDongleInfo.dismiss();
                    pDongleInfo = null;
                });
                Button updateButt = viewForm.findViewById(R.id.r10k_dialog_update);
                View spacer = viewForm.findViewById(R.id.r10k_dialog_two_button_spacer);
                if (isMI301V2()) {
                    // For MI301 V2 the name is shown without the "Soldarel " prefix, overriding
                    // the text set above.
                    if (readDongleName != null && readDongleName.length() > 0) {
                        dongleName.setText(readDongleName);
                    }
                    TextView ble_sw_version_value = viewForm.findViewById(R.id.ble_sw_version_value);
                    View ble_version_layout = viewForm.findViewById(R.id.ble_version_layout);
                    ble_version_layout.setVisibility(View.VISIBLE);
                    TextView dongle_hw_version_value = viewForm.findViewById(R.id.dongle_type_values);
                    dongle_hw_version_value.setText("MI301M02");
                    String current_BLE_version = getBLEVersion();
                    ble_sw_version_value.setText(current_BLE_version);
                    if (isBleDongleUpdateAvailable(current_BLE_version, version)) {
                        updateButt.setVisibility(View.VISIBLE);
                        spacer.setVisibility(View.VISIBLE);
                        // Change update button to Mandatory update button text and hide OK button
                        if(isMandatoryUpate) {
                            updateButt.setText(R.string.mi301v2_mandatory_update);
                            plButt.setVisibility(View.GONE);
                        }
                        updateButt.setOnClickListener(v -> {
                            //Track dongle information dialog update clicked
                            if(isMandatoryUpate) {
                                TrackerUtils.getTrackerInstance().trackEvent("DongleInformationDialogMandatoryUpdateclicked");
                            }else{
                                TrackerUtils.getTrackerInstance().trackEvent("DongleInformationDialogUpdateClicked");
                            }
                            pDongleInfo.dismiss();
                            pDongleInfo = null;
                            boolean renesasUpdateAvailable = isRenesasUpdateAvailable(version);
                            boolean isBleUpdateAvailable = isBleUpdateAvailable(current_BLE_version);
                            // The BLE firmware update takes priority and is told whether the
                            // Renesas update is also needed. Otherwise only the Renesas update
                            // runs.
                            if(isBleUpdateAvailable) {
                                guiContext.enterGuiWidget(new MIFirmwareUpdateWidget(guiContext, 10, BLEUtils.getInstance(), renesasUpdateAvailable));
                            } else {
                                guiContext.enterGuiWidget(new MIRenesasUpdateWidget(guiContext, 10, BLEUtils.getInstance(), isBleUpdateAvailable));
                            }
                        });
                    }
                } else if (checkIsVersionDiff(version, R10KPreferences.getUpdateDongleVersion())) {
                    updateButt.setVisibility(View.VISIBLE);
                    spacer.setVisibility(View.VISIBLE);
                    updateButt.setOnClickListener(v -> {
                        //Track dongle information dialog update clicked
                        TrackerUtils.getTrackerInstance().trackEvent("DongleInformationDialogUpdateClicked");
                        pDongleInfo.dismiss();
                        pDongleInfo = null;
                        showDongleUpdate();
                    });
                } else {
                    // The spacer is hidden with the button so the OK button stands alone.
                    updateButt.setVisibility(View.GONE);
                    spacer.setVisibility(View.GONE);
                }
            }
        } catch (Exception v) {
            Log.e("Error", Objects.requireNonNull(v.getMessage()));
        }
    }

    private void renesasUpdateClicked(View v) {
        pDongleInfo.dismiss();
        pDongleInfo = null;
        guiContext.enterGuiWidget(new MIRenesasUpdateWidget(guiContext, 10, BLEUtils.getInstance(), false));
    }

    private void firmwareUpdateClicked(View v) {
        pDongleInfo.dismiss();
        pDongleInfo = null;
        guiContext.enterGuiWidget(new MIFirmwareUpdateWidget(guiContext, 10, BLEUtils.getInstance(), false));
    }
    /**
     * True when either the BLE firmware or the Renesas version differs from "6.0.0".
     */
    private boolean isBleDongleUpdateAvailable(String ble_firmware_version, String current_dongle_version) {
        return isBleUpdateAvailable(ble_firmware_version) || isRenesasUpdateAvailable(current_dongle_version);
    }

    private boolean isBleUpdateAvailable(String ble_firmware_version) {
        return checkIsVersionDiff(ble_firmware_version, "6.0.0");
    }

    private boolean isRenesasUpdateAvailable(String current_dongle_version) {
        return checkIsVersionDiff(current_dongle_version, "6.0.0");
    }

    private String getBLEVersion() {
        BleHandler bleHandlerInstance = BLEUtils.getInstance().getBleHandler(guiContext);
        if(bleHandlerInstance != null && bleHandlerInstance.getConnectedGFBGateway() != null && bleHandlerInstance.getConnectedGFBGateway().getDeviceInformation() != null) {
            String info = bleHandlerInstance.getConnectedGFBGateway().getDeviceInformation().get("Software Revision String");
            if(info != null) {
                // Keeps only the last five characters; a revision ending in "6.0.0" gives "6.0.0".
                // A string shorter than five characters throws StringIndexOutOfBoundsException.
                return info.substring(info.length() - 5);
            }
        }
        // An empty string means no gateway, no device information or no revision entry.
        return "";
    }

    /**
     * MI301 V2 compares both versions against "6.0.0". Other dongles compare against the version
     * last stored as current.
     */
    private boolean isDongleUpdateAvailable() {
        if(isMI301V2()) {
            return isBleDongleUpdateAvailable(getBLEVersion(), guiContext.getDongleVersionString());
        }
        return checkIsVersionDiff(guiContext.getDongleVersionString(), R10KPreferences.getUpdateDongleVersion());
    }


	/**
	 * Builds and shows the popup only when none is open; closing it clears the field so a later
	 * call can show it again.
	 */
	protected void showDongleUpdate() {
		try{
			if (pDongleUpdate == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// Inflate the dialog as custom view
				View popupView = inflater.inflate(R.layout.dialog_dongle_update, (ViewGroup) findViewById(R.id.r10k_dialog_background));

				// Creating the PopupWindow
				pDongleUpdate = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
				pDongleUpdate.setBackgroundDrawable(new BitmapDrawable());
				pDongleUpdate.setTouchable(true);
				pDongleUpdate.setFocusable(false);
				pDongleUpdate.setOutsideTouchable(false);

				// Displaying the popup at the specified location, + offsets.
				pDongleUpdate.showAtLocation(popupView, Gravity.CENTER, 0, 0);

				// Getting a reference to Close button, and close the
				// popup when clicked.
				Button close = popupView.findViewById(R.id.r10k_ok);
				TextView info = popupView.findViewById(R.id.dongle_update_info);
				info.setLinksClickable(false);
				String link = "\\b((https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|])";
				// The empty scheme prefixes nothing, so each matched text is used unchanged as the
				// link target.
				Linkify.addLinks(info, Pattern.compile(link), "");
				close.setOnClickListener(v -> {
					pDongleUpdate.dismiss();
					pDongleUpdate = null;
					dongleUpdateDialog = true;
				});
			}
		}catch (Exception e){
			Log.e("Error", Objects.requireNonNull(e.getMessage()));
		}

	}

	private void getBatteryLevelIndicator(int batteryLevel){
		battaryLevel = (ViewGroup) findViewById(R.id.connectscreen_battery_level);
		batteryLevelIndicator.init(battaryLevel);
		batteryLevelIndicator.updateBattaryLevel(batteryLevel);
	}

	protected boolean isConnectedUsingIR() {
		return isConnectedToPump() && connectionType == GuiContext.CONNECT.IR;
	}

	protected boolean isConnectedUsingRadio() {
		return isConnectedToPump() && (connectionType == GuiContext.CONNECT.RADIO_LIST || connectionType == GuiContext.CONNECT.RADIO_DIRECT);
	}

	protected boolean isConnectedUsingBLE() {
		return isConnectedToPump() && (connectionType == GuiContext.CONNECT.BLE_LIST || connectionType == GuiContext.CONNECT.BLE_DIRECT);
	}

	public boolean isConnectedUsingDemo() {
		return isConnectedToPump() && currentDiscoveryKind == LdmDeviceManager.DISCOVERY_KIND.DEMO;
	}

	protected boolean isConnectedUsingCloud() {
		return isConnectedToPump() && currentDiscoveryKind == LdmDeviceManager.DISCOVERY_KIND.CLOUD;
	}

	public boolean isDemoMode(){
		return currentDiscoveryKind == LdmDeviceManager.DISCOVERY_KIND.DEMO;
	}



	/**
	 * Piggybacks the widget poll only on requests for the current device or with no target,
	 * replacing any poll group already set.
	 */
	protected void addPollStuffIfRequired(LdmRequestSet req) {
		if(
			(!req.isNoPiggyBackPoll())
			&&
			(req.getTargetDevice() == null || req.getTargetDevice() == currentDevice)
		) {
			req.setPollGroup(this.makeValueGroupForAllWidgetUris());
		}
	}


	/**
	 * Runs a manual refresh of every widget URI; all three outcomes end in done(), so
	 * currentRefreshKind never stays MANUAL once a result arrives.
	 */
	protected void doUpdateGeniState() {
		LdmRequestSet req = new LdmRequestSet();
		LdmValueGroup vg = this.makeValueGroupForAllWidgetUris();
		req.setPollGroup(vg);
		List<LdmUri> uris = vg.getChildren();
		req.setRefreshInfo(uris.toArray(new LdmUri[uris.size()]));

		// Start time for the "took=" log, measured in uptime milliseconds so clock changes do not
		// skew it.
		final long[] startedAt = { SystemClock.uptimeMillis() };
		RequestSetStatus statusHandler = new GuiContext.RequestSetStatusAdapter() {
			@Override
			public void delivered() {
				done();
			}

			@Override
			public void rejected() {
				done();
			}

			@Override
			public void cancelled() {
				done();
			}

			private void done() {
				Log.d("Manual update", "took=" + (SystemClock.uptimeMillis() - startedAt[0]));


				currentRefreshKind = RefreshKind.BACKGROUND;

				if (LdmUtils.isMagna1(currentMeasurements)) {
					widgetStack.currentWidget().onGainingFocus();
				}
				if (widgetStack.currentWidget() != null) {
					// The root widget is told MANUAL even though the field was just reset to
					// BACKGROUND.
					widgetStack.currentWidget().valueNotificationAsRootWidget(currentMeasurements, RefreshKind.MANUAL);
				}
			}
		};

		currentRefreshKind = RefreshKind.MANUAL;
		sendRequestSetInNewthread(req, statusHandler, false);
	}

	/**
	 * Same as the manual refresh above, but reportCallBack always gets true, even when the request
	 * was rejected or cancelled.
	 */
	protected void doUpdateGeniState(final ReportCallBack reportCallBack) {
		LdmRequestSet req = new LdmRequestSet();
		LdmValueGroup vg = this.makeValueGroupForAllWidgetUris();
		req.setPollGroup(vg);
		List<LdmUri> uris = vg.getChildren();
		req.setRefreshInfo(uris.toArray(new LdmUri[uris.size()]));

		final long[] startedAt = { SystemClock.uptimeMillis() };
		RequestSetStatus statusHandler = new GuiContext.RequestSetStatusAdapter() {
			@Override
			public void delivered() {
				done();
			}

			@Override
			public void rejected() {
				done();
			}

			@Override
			public void cancelled() {
				done();
			}

			private void done() {
				Log.d("Manual update", "took=" + (SystemClock.uptimeMillis() - startedAt[0]));


				currentRefreshKind = RefreshKind.BACKGROUND;

				if (LdmUtils.isMagna1(currentMeasurements)) {
					widgetStack.currentWidget().onGainingFocus();
				}
				if (!widgetStack.isEmpty() && widgetStack.currentWidget() != null) {
					widgetStack.currentWidget().valueNotificationAsRootWidget(currentMeasurements, RefreshKind.MANUAL);
				}
				Log.d("MU valNotiAsRootWidget", "took=" + (SystemClock.uptimeMillis() - startedAt[0]));
				reportCallBack.callback(true, null);
			}
		};

		currentRefreshKind = RefreshKind.MANUAL;
		sendRequestSetInNewthread(req, statusHandler, false);
	}

	/**
	 * Returns an empty group when no widget configuration is loaded.
	 */
	private LdmValueGroup makeValueGroupForAllWidgetUris() {
		LdmValueGroup result = new LdmValueGroupImpl();
		if (widgetConfigurationParser != null) {
			addAllUrisFromWidgetTree(widgetConfigurationParser.getRoot(), result);
		}
		return result;
	}

	/**
	 * Depth-first, parent before children; each widget adds only its own URIs.
	 */
	private void addAllUrisFromWidgetTree(GuiWidget _widget, LdmValueGroup vg) {
		_widget.addUrisForRootWidget(vg);
		for (GuiWidget w : _widget.getChildren()) {
			addAllUrisFromWidgetTree(w, vg);
		}
	}

	/**
	 * Sends on a low-priority daemon thread so the caller's thread is never blocked and the thread
	 * does not keep the process alive.
	 */
	private void sendRequestSetInNewthread(final LdmRequestSet req, final RequestSetStatus statusHandler,
			final boolean nested) {
		Log.v("sendRequestSet", req.toString());
		// mark the requestSet for debugging
		final Throwable callFromEx = new Exception("recording callsite").fillInStackTrace();

		Thread sendThread = new Thread() {
			@Override
			public void run() {
				try {
					setPriority(Thread.MIN_PRIORITY);

					doSendRequestSet(req, statusHandler, nested);

				} catch (Exception e) {
					// Re-enables the GUI so an exception does not leave it locked.
					setDisableEntireGui(false);
					Log.e("sendRequestSet", "Failed", e);
					Log.e("sendRequestSet", "CalledFrom", callFromEx);
				}
			}
		};
		sendThread.setDaemon(true);
		sendThread.start();

	}

	/**
	 * Does nothing without a current device. Only a real BLE connection uses the BLE receiver;
	 * demo, cloud and other links go through the device manager.
	 */
	public void sendDirectTelegrams(List<GeniTelegram> telegrams, LdmRequestSetStatusHandler statusHandler, int mili) {
		GeniDeviceManager<GeniDeviceAddress, GeniDevice> manager = ((GeniDeviceManager) this.ldmDeviceManager);
		try {
			if (currentDevice != null && manager != null) {
				if (isConnectedUsingBLE() && !isConnectedUsingDemo() && !isConnectedUsingCloud()) {
					// With no BLE receiver, nothing is sent and statusHandler is not called.
					if (manager != null && manager.getBleReceiver() != null) {
						manager.getBleReceiver().sendDirectTelegrams(currentDevice, telegrams, statusHandler,
								mili);
					}

				} else {
					manager.sendDirectTelegrams(currentDevice, telegrams, statusHandler,
							mili);
				}

			}
		} catch (IOException e) {
			Log.e("Error", Objects.requireNonNull(e.getMessage()));
		}
	}

	/**
	 * Shows the disclaimer when it was never accepted, or when the text differs from the accepted
	 * one and the app version changed. For example, acceptance stored as "1.0.0" with identical
	 * text never shows it again.
	 */
	private void mustAcceptDisclaimerBeforeSet() {
		SharedPreferences prefs = R10KApplication.getSharedPreferencesSingleton();
		String acceptedVersion = prefs.getString("accepted.disclaimer.version", "0");
		String savedVersionName = prefs.getString("versionname", "0.0.0");
		String versionName = getVersionName();
		String disclaimerText = getString(R.string.disclaimer_text);
		String acceptedText = prefs.getString("diclaimer", "0");
		// Show the disclaimer when it was never accepted, or when its text changed after an app update
		if (!"1.0.0".equals(acceptedVersion)
				|| (!disclaimerText.equals(acceptedText) && checkIsVersionDiff(savedVersionName, versionName))) {
			showDisclaimerSendRequestOnAccept();
		}
	}

	private void showDisclaimerSendRequestOnAccept() {
		disclaimer = true;
		R10kDialog dialog = new R10kDialog(this);
		dialog.makeLarge();
		dialog.setAutoHide(true);
		dialog.setYesListener(() -> {
			SharedPreferences.Editor editor = R10KApplication.getSharedPreferencesSingleton().edit();
			editor.putString("accepted.disclaimer.version", "1.0.0");
			editor.putString("diclaimer", getString(R.string.disclaimer_text));
			editor.putBoolean("FIRST_USE", false);
			// An empty version name is not stored, so the version check runs again after the next
			// update.
			if (!TextUtils.isEmpty(getVersionName())) {
				editor.putString("versionname", getVersionName());
			}
			R10KPreferences.commitPreference(editor);
		});
		// The e-mail button does not auto-hide, so the disclaimer stays open after the chooser
		// returns.
		dialog.setCenterButtonListenerNoAutoHide(() -> {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.disclaimer_title));
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.disclaimer_text));
			try {
				AdobeTracker.getInstance().trackAdobeSendEmail();
				startActivity(Intent.createChooser(intent, getResources().getString(R.string.general_email)));
			} catch (ActivityNotFoundException e) {
				Log.d("R10kHomeScreen", "No email clients found... ignoring");
			}
		});
		dialog.setCenterButtonText(R.string.disclaimer_email);
		dialog.setTitle(R.string.disclaimer_title);
		dialog.setText(R.string.disclaimer_text);
		dialog.show();
	}
	

	/**
	 * Each shown dialog pushes one back handler; the two lists must grow and shrink together.
	 */
	public void dialogBeingShown(R10kDialog target) {
		currentDialogs.add(target);
		Runnable dialogBackhandler=()->{
			GuiWidget guiWidget = widgetStack.currentWidget();
			// On the first-use guide or main widget, back only acts while the disclaimer flag is
			// set: it answers No and closes the activity. Otherwise back does nothing there.
			if((guiWidget!=null && guiWidget instanceof  FirstUseGuide) || guiWidget instanceof MainWidget){
				if(disclaimer){
					target.performNoClick();
					finish();
				}
			}
			else {
				target.onBackPressed();
			}
		};
		dialogBackhandlers.add(dialogBackhandler);
		addBackHandler(dialogBackhandler);
		keyboardManager.detach();
		updateActionBar(r10kActionBar);
	}

	public void dialogBeingHidden(R10kDialog target) {
		if(this.dialogBackhandlers.size()>0) {
			// Pops the most recent handler, not the one made for target, so dialogs are expected
			// to hide in reverse order of showing.
			removeBackHandler(this.dialogBackhandlers.remove(this.dialogBackhandlers.size()-1));
			this.currentDialogs.remove(target);
		}
		updateActionBar(r10kActionBar);
	}

	/**
	 * Hides only the most recently shown dialog.
	 */
	public void hideDialogIfAny() {
		if(this.currentDialogs.size()>0) {
			R10kDialog r10kDialog = this.currentDialogs.remove(this.currentDialogs.size() - 1);
			r10kDialog.hide();
		}
	}


	public void afterInitialSetup(){
		// The warranty check is skipped in demo mode and uses the device language code.
		if(!R10KApplication.isDemoMode) {
			new ExtendedWarrantyUtils(guiContext, Locale.getDefault().getLanguage()).checkAvailability();
		}
	}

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
    
    private void showAppWizardCancelDialog(int title, int msg) {
        
        R10kDialog mDialog = DialogUtils.getInstance().showAppWizardCancelDialog(guiContext, title, msg);
        mDialog.setYesListener(() -> {
            // The flag is cleared before the revert starts, so later code sees the wizard as no
            // longer being set up.
            isAppWizardSetUp = false;
            // In demo mode nothing is written to a device, so the wizard is just left.
            if (!isDemoMode()) {
                revertSkyConAppWizardSetup();
            } else {
                widgetFinished(true, true);
            }
        });
        
        // Show dialog on top of transparent dark bg
        mDialog.showDarkBg(R.color.go_merge_dark_transparent);
        
    }
    
    private void showBusConnectionCancelDialog(int title, int msg) {
        
        R10kDialog mDialog = DialogUtils.getInstance().showBusCancelDialog(guiContext, title, msg);
        mDialog.setYesListener(() -> {
            isBusConnectionSetup = false;
            if (widgetStack.currentWidget() instanceof AbstractAssistWidget) {
                AbstractAssistWidget widget = (AbstractAssistWidget) widgetStack.currentWidget();
                // Only when the multipump selection is the active assist step does leaving wait
                // for a command to be delivered. Every other case goes back at once.
                if (widget != null && widget.getCurrentAssistWidget() != null && widget.getCurrentAssistWidget().getWidget() instanceof MultiPumpSelectionWidget) {
                    // Quitting from the multipump selection sends a command before going back
                    GuiContext.RequestSetStatusAdapter o = new GuiContext.RequestSetStatusAdapter() {
                        // Navigation waits for delivered(). The other outcomes keep the adapter's
                        // default behaviour.
                        @Override
                        public void delivered() {
                            handleBackPressed();
                        }
                    };
                    MultipumpHelper multipumpHelper = new MultipumpHelper();
                    multipumpHelper.sendCommand(guiContext, 93, o);
                    TrackerUtils.getTrackerInstance().trackEventWithParam("quitSetupClicked", "dashBoardWidgetNavigate");
                } else {
                    handleBackPressed();
                }
            } else {
                handleBackPressed();
            }
            
        });
        // Show dialog on top of transparent dark bg
        mDialog.showDarkBg(R.color.go_merge_dark_transparent);
        
    }
    
    /**
     * The current widget is finished first. The action-bar back runs 200 later on the main looper,
     * whatever thread called this.
     */
    private void handleBackPressed() {
        guiContext.widgetFinished();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(this::onActionbarBackPressed, 200);
    }

    private void revertSkyConAppWizardSetup() {

        // A missing delegate means there is nothing to restore, but the widget is still left.
        AssistGuiContextDelegate gcd = (AssistGuiContextDelegate) guiContext.getDelegate();
        if (gcd == null) {
            // Nothing to restore, but we still have to leave the widget
            widgetFinished(true, true);
            return;
        }
        // Restore control mode
        ModeSelectWidget.Mode restoreControlMode = gcd.getControlMode();
        if (restoreControlMode == null) {
            // Nothing to restore, but we still have to leave the widget
            widgetFinished(true, true);
        } else {
            ControlModeGridWidget controlModegridWidget = (ControlModeGridWidget) guiContext.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE);
            // The request carries the command of the control mode saved before the wizard changed
            // it.
            LdmRequestSet controlModeRequest = controlModegridWidget.getControlModeRequest(restoreControlMode.cmd);
            // Make sure we do not poll anything after writing this requestset
            controlModeRequest.setNoPiggyBackPoll(true);
            controlModeRequest.setTimeoutPrTelegram(1000);

            // Add initial refresh info
            controlModeRequest.setRefreshInfo(
                    LdmUris.SYS_REF,
                    LdmUris.REF_NORM,
                    LdmUris.REF_ACT,
                    LdmUris.REF_HAND,
                    LdmUris.OPERATINGMODE,
                    LdmUris.CONTROLMODE,
                    LdmUris.Q_MAX_LIMIT,
                    LdmUris.Q_MAX_GENERAL,
                    LdmUris.F_LOWER,
                    LdmUris.F_UPPER,
                    LdmUris.F_MIN,
                    LdmUris.F_MAX,
                    LdmUris.R_MIN_ABS,
                    LdmUris.R_MAX_ABS,
                    LdmUris.REF_REM,
                    LdmUris.REF_IR);

            // add status handler to kill the gui stack
            GuiContext.RequestSetStatusAdapter o = new GuiContext.RequestSetStatusAdapter() {
                @Override
                public void delivered() {
                    // Pre-configured data is reset only after the restore is delivered, so a
                    // timed-out attempt can still read the saved control mode on retry.
                    gcd.resetPreConfiguredData();
                    widgetFinished(true, true);
                }

                @Override
                public boolean handleTimeOut() {
                    // On timeout the whole revert is retried only over radio or BLE. Each retry
                    // builds a fresh request set. True is returned in every case, whether or not a
                    // retry starts.
                    if (isConnectedUsingRadio() || isConnectedUsingBLE()) {
                        revertSkyConAppWizardSetup();
                    }
                    return true;
                }
            };

            guiContext.sendRequestSet(controlModeRequest, o);
        }
    }

    private void showPumpSetupCancelDialog(int title, int msg) {

        R10kDialog mDialog = DialogUtils.getInstance().showPumpSetupCancelDialog(guiContext, title, msg);
        mDialog.setYesListener(() -> {
            GeniClass10ValueType47 v = new GeniClass10ValueType47((GeniDevice) guiContext.getCurrentDevice(), LdmUris.DUTYPOINT_COMMANDFORSETPOINTCALCULATOR,0);

            LdmRequestSet r = new LdmRequestSet();
            r.setObject(v.getModelNode(), v);
            r.setNoPiggyBackPoll(true);
            GuiContext.RequestSetStatusAdapter o = new GuiContext.RequestSetStatusAdapter() {
                // The check flag is cleared on any reply, whatever everythingOkay says. The widget
                // is finished only if the pump setup widget is still on top.
                @Override
                public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues measures, boolean everythingOkay) {
                    R10KApplication.sendCommandCheck = false;
                    if (widgetStack.currentWidget() instanceof PumpSetupWidget) {
                        ((PumpSetupWidget)widgetStack.currentWidget()).recycle();
                        widgetFinished(true, true);
                    }
                }
            };
        
            guiContext.sendRequestSet(r,o);
        });
        mDialog.showDarkBg(R.color.go_merge_dark_transparent);
    }


    /** Lets the user choose between connecting to the system or to the single pump
     * @param device the discovered device */
    protected void showSystemOrPumpDialog(final LdmDevice device) {
        // Each call replaces the stored dialog with a new one.
        systemOrPumpDialog = new R10kDialog(this);
        systemOrPumpDialog.setTitle(R.string.wn_Multi_pump);
        systemOrPumpDialog.setText(R.string.connect_choose_pump_or_system);
        systemOrPumpDialog.setYesButtonText(R.string.connect_choose_system);
        systemOrPumpDialog.setNoButtonText(R.string.connect_choose_pump);

        systemOrPumpDialog.setYesListener(() -> {
            // The device switch starts before the choice is stored, so the stored value always
            // matches the last button pressed.
            performSwitchToDevice(device, GuiWidget.SwitchDevicePreference.PREFER_SYSTEM);
            validateSystemPump(GuiWidget.SwitchDevicePreference.PREFER_SYSTEM);
        });

        systemOrPumpDialog.setNoListener(() -> {
            performSwitchToDevice(device, GuiWidget.SwitchDevicePreference.PREFER_SLAVE);
            validateSystemPump(GuiWidget.SwitchDevicePreference.PREFER_SLAVE);
        });

        systemOrPumpDialog.show();
    }

    public void validateSystemPump(GuiWidget.SwitchDevicePreference prefer) {
        SharedPreferences pref = R10KApplication.getSharedPreferencesSingleton();
        SharedPreferences.Editor prefEdit = pref.edit();
        // Concatenation stores the toString() form of the preference. A null preference would be
        // stored as the text "null".
        prefEdit.putString("SYSTEMPUMP", "" + prefer);
        R10KPreferences.commitPreference(prefEdit);
    }
    
    protected void onDeviceDiscoveryStarted() {
         
        runOnUiThread(() -> {

            GuiWidget currentWidget = widgetStack.currentWidget();
            // With no widget on the stack, the GUI disable state is left untouched.
            if (currentWidget != null) {
                // Only radio list, rescan and demo discovery disable the GUI while running. Any
                // other kind leaves it enabled.
                boolean displayProgress = currentDiscoveryKind == LdmDeviceManager.DISCOVERY_KIND.RADIO_LIST
                        || currentDiscoveryKind == LdmDeviceManager.DISCOVERY_KIND.RADIO_LIST_RESCAN
                        || currentDiscoveryKind == LdmDeviceManager.DISCOVERY_KIND.DEMO;
                setDisableEntireGui(displayProgress);
                currentWidget.onDeviceDiscoveryStarted();
            }

        });

    }
    protected void onDeviceDiscoveryStopped() {
        
        try {
            runOnUiThread(() -> {

                GuiWidget currentWidget = widgetStack.currentWidget();
                if (currentWidget != null) {
                    setDisableEntireGui(false);
                    currentWidget.onDeviceDiscoveryStopped();
                }

            });
        } catch (Exception ex) {
            android.util.Log.w("R10kHomeScreen", "Exception :" + ex.getMessage());
        }
    }

    protected void setupDirectGeniMode() {
        // Entered once the loading window of the widget entered last (the connect screen) has passed, as an enter
        // within it is ignored.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            globalPumpMainScreen = new GeniViewWidget(guiContext, "Geni View", 1);
            guiContext.enterGuiWidget(globalPumpMainScreen);

            // The dongle address is set only for device handle 1. The cast requires the device
            // manager to be a GeniDeviceManager.
            if (currentDevice.getAddress().getDeviceHandle() == 1) {
                GeniDeviceManager geniDevManager = (GeniDeviceManager) ldmDeviceManager;
                geniDevManager.getBusforDevice(currentDevice).setDongleSelectedGeniAddress(((byte) 1), (byte) -1);
            }
        }, WIDGET_LOADING_DELAY);

    }

    public void onDeviceAdded(final LdmDevice device) {

        try {
            // Any exception here is logged, and the device is then not switched.
            GuiWidget.SwitchDevicePreference switchDevice = widgetStack.currentWidget().shouldSwitchDevice(device);
            if (switchDevice != GuiWidget.SwitchDevicePreference.NO) {
                switchToDevice(device, switchDevice);
            }
        } catch (Exception ex) {
            android.util.Log.e("Error", Objects.requireNonNull(ex.getMessage()));
        }
    }

    private void onDeviceDiscovered(final LdmDevice device) {
        
        runOnUiThread(() -> {
            if (widgetStack != null && widgetStack.currentWidget() != null) {
                widgetStack.currentWidget().onDeviceDiscovered(device);
            }
        });
        
        
    }
    
    /** Adds the demo device after a short delay
     * @param device the demo device list entry */
    private void performDemoUnlockDevice(final LdmDevice device) {

        Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(() -> {

                // Only device list entries are turned into a GeniDevice and added. Other device
                // kinds are ignored after the delay.
                if (device instanceof GeniDeviceListEntry) {
                    GeniDeviceListEntry entry = (GeniDeviceListEntry) device;
                    GeniDevice dev = new GeniDevice(entry.getAddress(), entry.getUnit_familiy(), entry.getUnit_type(), entry.getUnit_version());
                    onDeviceAdded(dev);
                }

            }, 500);
        
    }

    private void sendRequestSetThenFinish(LdmRequestSet req, final RequestSetStatus status) {

        // This wraps the caller's status, which may be null. Rejected, timeout and cancelled
        // re-enable the GUI. Delivered leaves the GUI state alone and pops the widget only when
        // auto-back is enabled.
        RequestSetStatus statusHandler = new RequestSetStatus() {

            @Override
            public void delivered() {
                android.util.Log.d("sendRequestSetThenFinis", " delivered() ");
                if (status != null) {
                    status.delivered();
                }
                if (R10KPreferences.isAutoBackEnabled()) {
                    widgetFinished(true, isDrawerVisible());
                }
            }

            @Override
            public void rejected() {
                android.util.Log.d("sendRequestSetThenFini", " rejected() ");
                setDisableEntireGui(false);
                if (status != null) {
                    status.rejected();
                }
            }

            @Override
            public boolean handleTimeOut() {
                android.util.Log.d("sendRequestSetThenFini", " handleTimeOut() ");
                setDisableEntireGui(false);
                // With no caller status, a timeout reports false.
                return status != null && status.handleTimeOut();
            }

            @Override
            public void geniReply(

                    GeniTelegram request,
                    GeniTelegram reply,
                    LdmValues changedValues,
                    boolean timeout)
            {
                android.util.Log.d("sendRequestSetThenFini", " geniReply() ");
                if (status != null) {
                    status.geniReply(request, reply, changedValues, timeout);
                }
            }
            
            @Override
            public void cancelled() {
                android.util.Log.d("sendRequestSetThenFini", " cancelled() ");
                setDisableEntireGui(false);
                if (status != null) {
                    status.cancelled();
                }
            }

        };

        // Poll items are added to the request before it is sent, not after.
        addPollStuffIfRequired(req);
        sendRequestSetInNewthread(req, statusHandler, false);
    }

    protected void hideVirtualKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void track(Track track) {
        GuiWidget currentWidget = widgetStack.currentWidget();
        if (currentWidget == null) {
            return;
        }
        GuiWidget.App app = currentWidget.getAppKind();
        // Remote-app events are not tracked while connected to the demo.
        if (app == GuiWidget.App.REMOTE && isConnectedUsingDemo()) {
            return;
        }
        track.setApp(app);
        TrackingHelper.track(guiContext, this, track);
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // mDrawerToggle must already be set by the time onPostCreate runs.
        mDrawerToggle.syncState();
         
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        android.util.Log.d("R10kHomeScreen", "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
    
    private void disconnectFromPump() {
        isPopupShown = false;
        currentDevice = null;
        if (ldmDeviceManager != null) {
            ldmDeviceManager.clearDevices();

        }

        currentMeasurements.clear();
        this.setGetRecipeResponseObj(null);
        PinDialog pd = guiContext.getPincodeDialog();
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

        // Drop any queued polls
        clearSerialQueue();

    }

    private void performSwitchToDevice(final LdmDevice device, final GuiWidget.SwitchDevicePreference sdp) {
        switchDevicePreference = sdp;
        // The masks turn the signed unit bytes into 0..255, so a byte of -1 compares as 255.
        // Family 47 with type 1 and family 57 are matched on these unsigned values.
        int family = currentDevice.getUnit_familiy() & 0xff;
        int type = currentDevice.getUnit_type() & 0xff;
        int version = currentDevice.getUnit_version() & 0xff;
        
        if (family == 47 && type == 1) {
            final R10kDialog mDialog = DialogUtils.getInstance().notSupportedDialog(guiContext);
            mDialog.setYesListener(() -> {
                mDialog.hide();
                guiContext.leavePump();
            });
            // The dialog is shown only if it is not already visible, so repeated switches do not
            // stack it.
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        } else {
            if (family == 57) {
                // Clear twin mode, as we have entered a possibly new pump.
                ScalaDashboardWidget.setScalaTwinPump(false);
            }
            final Handler handler = new Handler(Looper.getMainLooper());
            // The connect screen is built 100 later on the main looper, using the family, type and
            // version read above.
            handler.postDelayed(() -> setImageAndDisplayConnectScreen(family, type, version, sdp, device),100);
        }
    }
    
    public void setImageAndDisplayConnectScreen(int family, int type, int version, 
            GuiWidget.SwitchDevicePreference sdp, LdmDevice device) {
        int pictureId = PumpUtil.getPictureId(family, type, version, sdp);
        // The screenshot image is used only for the first loading screen, because the flag is
        // cleared right after.
        if (R10KApplication.isScreenShotHackMode() && R10KApplication.isFirstLoadingScreen()) {
                pictureId = R.drawable.pump_2_x_5_mge;
                R10KApplication.setFirstLoadingScreen(false);
        }
        globalConnectionProgressWidget.setPumpImageResource(pictureId);
        guiContext.enterGuiWidget(globalConnectionProgressWidget);
        // Rebuild the complete model value group for the device
        completeModelValueGroup.clear();
        addCompleteModelToGroup(device, completeModelValueGroup);

        currentMeasurements.clear();
        
        if (ldmDeviceManager != null) {
            
            // The group is registered with the manager before pollOnce is asked to fill it.
            ldmDeviceManager.addGroup(completeModelValueGroup);

            // The previous InitialPoll is flagged cancelled before it is replaced, so only the
            // status of the newest switch stays uncancelled.
            if (initialPollStatus != null) {
                initialPollStatus.cancelled = true;
            }

            initialPollStatus = new InitialPoll(sdp);
            // Replace any earlier poll of the complete model
            LdmPollTable pollTable = ldmDeviceManager.getPollTable();
            // This drops the previous one-shot poll of the complete model before registering a new
            // one, so two polls of the same group never run together. On the first switch the
            // stored item is still null.
            pollTable.removeItem(pollItemforCompleteModelVG);

            pollItemforCompleteModelVG = pollTable.pollOnce(
                    device,
                    completeModelValueGroup,
                    initialPollStatus);
        }
    }
    
    public void gotoDashboardWidget() {
        // Widgets are popped until a DashboardWidget is on top or the stack is empty. The loop
        // ends only because widgetFinished removes the top widget.
        while (!widgetStack.isEmpty()) {
            android.util.Log.d("R10kHomeScreen", "gotoStandardConfigurationWidget():->" + widgetStack.currentWidget().getName());
            if (widgetStack.currentWidget() instanceof DashboardWidget) {
                break;
            } else {
                widgetFinished(true, true);
            }
        }
    }

    public void gotoFirmwareRemoteWidget() {
        while (!widgetStack.isEmpty()) {
            android.util.Log.d("R10kHomeScreen", "gotoStandardConfigurationWidget():->" + widgetStack.currentWidget().getName());
            // The match needs both a GroupWidget and the exact, case-sensitive name "Firmware".
            if (widgetStack.currentWidget() instanceof GroupWidget && widgetStack.currentWidget().getName().equals("Firmware")) {
                break;
            } else {
                widgetFinished(true, true);
            }
        }
    }

    public void gotoFunctionalPackageDetails() {
        while (widgetStack !=null) {
            if (!widgetStack.isEmpty()) {
                android.util.Log.d("R10kHomeScreen", "FunctionalPackageDetails():->" + widgetStack.currentWidget().getName());
                if (widgetStack.currentWidget() instanceof FunctionalPackageDetails) {
                    break;
                } else {
                    widgetFinished(true, true);
                }
            } else {
                break;
            }
        }
    }

    public void refreshProductInfoValue() {
        if (!widgetStack.isEmpty()) {
            if (widgetStack.currentWidget() instanceof ProductInformationWidget) {
                ((ProductInformationWidget) widgetStack.currentWidget()).setRoutingInfo(Class9RoutingHelper.Companion.getSinglePumpInfo());
                ((ProductInformationWidget) widgetStack.currentWidget()).setProductInfoValues();
            }
        }
    }


    // Pops widgets until the connectivity widget is on top
    public void gotoFieldBusConnectionWidget() {
        GuiWidget connWidget = guiContext.findWidgetOrNullById(GuiContext.WIDGET_ID.CONNITVITY);
        // Popping stops at the first widget whose id equals that of the connectivity widget, or
        // when the stack is empty.
        while (!widgetStack.isEmpty() && widgetStack.currentWidget().getId() != connWidget.getId()) {
            widgetFinished(true, true);
        }
    }

    public void gotoSetpointSettings() {
        while (!widgetStack.isEmpty()) {
            if (!(widgetStack.currentWidget() instanceof SettingsWidget)) {
                widgetFinished(true, true);
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                // Once settings are on top, the GENI state is refreshed 1500 later on the main
                // looper.
                handler.postDelayed(() -> guiContext.doUpdateGeniState(), 1500);
                break;
            }
        }
    }

    private List<AssistWidgetAbstraction> updateWidgetStackList(List<AssistWidgetAbstraction> initialWidgetStack) {
        // The list is reversed in place, and the same list object is returned.
        Collections.reverse(initialWidgetStack);
        return initialWidgetStack;
    }

    public void gotoAppWizardWidget() {
        while (!widgetStack.isEmpty()) {
            android.util.Log.d("R10kHomeScreen", "gotoStandardConfigurationWidget():->" + widgetStack.currentWidget().getName());
            // Matching is by exact, case-sensitive widget name.
            if (widgetStack.currentWidget().getName().equals("ApplicationWizard")) {
                break;
            } else {
                widgetFinished(true, true);
            }
        }
    }

    public class Pos {
        float lat;
        float lon;

        private void setLat(float lat) { this.lat = lat; }

        public void setLon(float lon) { this.lon = lon; }
    }

    public void gotoMixitLicenseWidget() {
        // Pops widgets until a MixitLicenseWidget is on top or the stack is empty. widgetFinished
        // must shrink the stack, or this loop never ends.
        while (!widgetStack.isEmpty() && !(widgetStack.currentWidget() instanceof MixitLicenseWidget)) {
            widgetFinished(true, true);
        }
    }

    public void gotoStandardConfigurationWidget() {
        // Pops until the top widget's id equals the STANDARD_CONFIGURATION ordinal, or the stack
        // is empty.
        while (!widgetStack.isEmpty()) {
            android.util.Log.d("R10kHomeScreen", "gotoStandardConfigurationWidget():->" + widgetStack.currentWidget().getName());
            if (widgetStack.currentWidget().getId() == GuiContext.WIDGET_ID.STANDARD_CONFIGURATION.ordinal())
                break;
            widgetFinished(true, false);
        }
    }

    /**
     * Unlocks the current device with its present key and, only if the device acknowledges, writes
     * newRadiokey. The GUI is disabled here; every failure path goes through
     * showRadioKeyFailedMsg, which enables it again. Nothing happens unless the current device's
     * bus is a GeniBusDongle.
     */
    public void unlockAllDevicesForKeyChange(final String newRadiokey) {
        setDisableEntireGui(true);
        GeniDeviceManager geniDeviceManager = (GeniDeviceManager) ldmDeviceManager;
        final byte[] deviceKey;
        GeniBus bus = geniDeviceManager.getBusForDeviceAddress(currentDevice.getAddress());
        if (bus instanceof GeniBusDongle) {
            final GeniBusDongle dongle = (GeniBusDongle) bus;

            String macAddress = getDeviceMacAddress(currentDevice.getAddress());
            // A blank MAC address or the literal text "null" aborts the change.
            if (macAddress != null && (macAddress.trim().equals("") || macAddress.trim().equals(("null")))) {
                showRadioKeyFailedMsg();
                return;
            }

            deviceKey = dongle.getDeviceKey(currentDevice.getAddress());

            if (deviceKey == null) {
                showRadioKeyFailedMsg();
                return;
            }

            final byte deviceHandle = dongle.getAllDeviceWithMacAddress(macAddress, currentDevice.getAddress().getGeniByteAddress());
            // -1 is the not-found result; any other byte is used as the device handle.
            if (deviceHandle == -1) {
                showRadioKeyFailedMsg();
                return;
            }
            LdmRequestSetStatusHandler statusHandler = new LdmRequestSetStatusHandler() {
                @Override
                public void requestTimedOut() {
                    android.util.Log.d("RadKeyReqSetStatHandler", "LdmRequestSetStatusHandler unlock requestTimedOut");
                    showRadioKeyFailedMsg();
                }

                @Override
                public GeniTelegram geniReply(GeniTelegram request, GeniTelegram reply, LdmValues measures, boolean dataOk) {
                    android.util.Log.d("RadKeyReqSetStatHandler", "LdmRequestSetStatusHandler unlock geniReply");
                    android.util.Log.d("R10kHomeScreen", "geniReply: Request  " + request.toString() + "Reply " + reply.toString());
                    // Only the first APDU of the reply is checked. Acknowledge code 0 moves on to
                    // writing the new key. Any other code reports failure.
                    GeniAPDU geniAPDU = reply.parseAsApduList().get(0);
                    if (geniAPDU.getAcknowledgeCode() == 0) {
                        saveNewRadioKey(newRadiokey, deviceHandle);
                    } else {
                        showRadioKeyFailedMsg();
                    }
                    return null;
                }

                @Override
                public void requestCompleted() {
                    android.util.Log.d("RadiKeyReqSetStsHandler", "LdmRequestSetStatusHandler unlock requestCompleted");
                }

                @Override
                public void telegramRejected(GeniTelegram request, GeniTelegram replay) {
                    showRadioKeyFailedMsg();
                    android.util.Log.d("RadiKeyReqSetStsHandler", "LdmRequestSetStatusHandler unlock telegramRejected");
                }

                @Override
                public boolean telegramTimedOut(GeniTelegram request) {
                    showRadioKeyFailedMsg();
                    android.util.Log.d("RadKeyReqSetStatHandler", "LdmRequestSetStatusHandler unlock telegramTimedOut");
                    return false;
                }
            };


            // The cancel call is issued before the new unlock request on the same dongle.
            dongle.cancelUnlockDevice(null);
            geniDeviceManager.unlockRadioDeviceForHandle(dongle, deviceHandle, deviceKey, statusHandler);
        }
    }

    /**
     * Wrapped in runOnUiThread so the status handler callbacks can call it. It also re-enables the
     * GUI that unlockAllDevicesForKeyChange disabled.
     */
    public void showRadioKeyFailedMsg() {
        runOnUiThread(() -> {
            setDisableEntireGui(false);
            R10kDialog dialog = new R10kDialog(R10kHomeScreen.this);
            dialog.setText(R.string.radio_key_failed_to_set);
            dialog.setTitle(R.string.wn_Radio_key);
            dialog.setYesButtonText(R.string.general_ok);
            dialog.setYesListener(() -> {
            });
            dialog.show();
        });
    }

    public void saveNewRadioKey(String newRadiokey) {
        saveNewRadioKey(newRadiokey, currentDevice.getAddress().getDeviceHandle());
    }

    /**
     * Turns the password into a 128-bit key, stores it per MAC address, then writes it to the
     * device at deviceHandle in a single telegram with a 3000 ms timeout.
     */
    public void saveNewRadioKey(String newRadiokey, byte deviceHandle) {

        byte[] key128bit = DongleRadioKeyStorage.makeKeyFromPassword(newRadiokey);
        String macAddress = getDeviceMacAddress(currentDevice.getAddress());
        // The key is stored for this MAC address before the telegram is sent, so it is kept
        // whether or not the device accepts it.
        dongleRadioKeyStorage.storeKeyForMacAddr(macAddress, key128bit);

        byte destHandle = deviceHandle;
        APDUBuilder apduBuilder = new APDUBuilder(15, 2);
        for (int i = 0; i < 4; i++) {
            long value = 0;
            for (int j = 0; j < 4; j++)
                value = (value << 8) | (key128bit[(3 - i) * 4 + (3 - j)] & 0xffL);

            apduBuilder.addByte((byte) (23 + i));
            apduBuilder.addExtendedBytes(value);

        }

        GeniBuilder geniBuilder = new GeniBuilder((byte) 0x27, (byte) 0x01, destHandle);
        apduBuilder.writeTo(geniBuilder);
        final GeniTelegram telegram = geniBuilder.close().asTelegram();
        List<GeniTelegram> mylist = new ArrayList<>();
        mylist.add(telegram);


        sendDirectTelegrams(mylist, new RadioKeyRequestSetStatusHandler(), 3000);
    }

    /**
     * Both arguments must be non-null, because length() is called on them. A trailing "(...)" part
     * is removed first, so "2.3.1 (45)" becomes "2.3.1". Single-character versions always give
     * false. A part that is not a number, such as "2.x", makes Integer.parseInt throw
     * NumberFormatException. A value with no dot, such as "10", stays 0.0.0.
     */
    public boolean checkIsVersionDiffForceToUpdate(String previous, String currentUpdatedVersion) {
        boolean isForceUpdate = false;

        if(!TextUtils.isEmpty(previous) && previous.contains("(")) {
            String[] value = previous.split("\\(");
            if (value.length > 0) {
                previous = value[0].trim();
            }
        }

        if(!TextUtils.isEmpty(currentUpdatedVersion) && currentUpdatedVersion.contains("(")) {
            String[] value = currentUpdatedVersion.split("\\(");
            if (value.length > 0) {
                currentUpdatedVersion = value[0].trim();
            }
        }

        // Single-character versions are not compared
        if (previous.length() != 1 && currentUpdatedVersion.length() != 1) {
            int previousMajorVersion = 0;
            int previousMinorVersion = 0;
            int previousPatchVersion = 0;

            if (!TextUtils.isEmpty(previous)) {
                String pVersion = previous.replace(".", "#!#");
                if(pVersion.contains("#!#")) {
                    String[] pValue = pVersion.split("#!#");
                    previousMajorVersion = (pValue.length > 0) ? Integer.parseInt(pValue[0]) : 0;
                    previousMinorVersion = (pValue.length > 1) ? Integer.parseInt(pValue[1]) : 0;
                    previousPatchVersion = (pValue.length > 2) ? Integer.parseInt(pValue[2]) : 0;
                }
                else {
                    android.util.Log.e("R10kHomeScreen", "error in currentVersion");
                }
            }

            int currentUpdatedMajorVersion = 0;
            int currentUpdatedMinorVersion = 0;
            int currentUpdatedPatchVersion = 0;

            if (!TextUtils.isEmpty(currentUpdatedVersion)) {
                String uVersion = currentUpdatedVersion.replace(".", "#!#");
                if(uVersion.contains("#!#")) {
                    String[] uValue = uVersion.split("#!#");
                    currentUpdatedMajorVersion = (uValue.length > 0) ? Integer.parseInt(uValue[0]) : 0;
                    currentUpdatedMinorVersion = (uValue.length > 1) ? Integer.parseInt(uValue[1]) : 0;
                    currentUpdatedPatchVersion = (uValue.length > 2) ? Integer.parseInt(uValue[2]) : 0;
                }
            }

            // Minor and patch are only looked at when isDifferVersion reports different majors and
            // the previous major is not lower. For example, 2.0.0 to 3.0.0 gives true, and 3.1.0
            // to 2.2.0 gives true through the minor branch.
            if (isDifferVersion(previousMajorVersion, currentUpdatedMajorVersion)) {
                if(previousMajorVersion < currentUpdatedMajorVersion) {
                    // Major update
                    return true;
                } else {
                    if (isDifferVersion(previousMinorVersion, currentUpdatedMinorVersion)) {
                        if(previousMinorVersion < currentUpdatedMinorVersion) {
                            // minor update
                            return true;
                        } else {
                            if(isDifferVersion(previousPatchVersion, currentUpdatedPatchVersion)) {
                                if (previousPatchVersion != currentUpdatedPatchVersion) {
                                    // patch update
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return isForceUpdate;
    }

    /**
     * Returns "" when the package info cannot be found.
     */
    public String getVersionName() {
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            android.util.Log.e("Error", Objects.requireNonNull(e.getMessage()));
        }
        return versionName;
    }

    /**
     * Keeps the screen on while key is true.
     */
    private void updateDeviceSleep(boolean key) {
        if (key) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        RuntimePermissionUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults,
                this);

    }

    /**
     * Called once a requested runtime permission has been granted.
     */
    public void permissionGrantedCallback(int requestCode) {
        // Code 106 opens the camera for the top widget. Code 108 starts a QR scan, but only for
        // the two widget types below. Code 101 restarts location listening. Any other code enters
        // the widget remembered before the permission request, if there is one.
        GuiWidget widget = widgetStack.currentWidget();
       if(requestCode==106){
           if(widget!=null){
               widget.launchCam(guiContext);
           }

       }else  if(requestCode==108){
            if (widget != null && widget instanceof GscConfigNumberSearchWidget)
                ((GscConfigNumberSearchWidget) widget).qrScanSearch();
            else if (widget != null && widget instanceof ActivationCodeWidget) {
                ((ActivationCodeWidget) widget).qrScanSearch();
            }
        } else  if(requestCode==101){
           startListeningForLocation();
       }
       else{
           if(rememberWidgetForAfterPermissionRedirect!=null){
               enterGuiWidget(rememberWidgetForAfterPermissionRedirect);
           }
       }
    }

    public void readGeniClass10Values(int group, int index, LdmGeniTelegramResponse responseHandler) {

        // Falls back to handle 0x20 when no device is current.
        byte destHandle = guiContext.hasCurrentDevice() ? ((GeniDevice) guiContext.getCurrentDevice()).getAddress().getDeviceHandle() : (byte) 0x20;
        GeniBuilder geniBuilder = new GeniBuilder((byte) 0x27, (byte) 0xf8, destHandle);

        // The group is truncated to one byte and the index is sent as two bytes, high byte first.
        // For example, index 0x0123 gives 0x01, 0x23; bits above 16 are dropped.
        byte[] caps = new byte[3];
        caps[0] = (byte) group;
        caps[1] = (byte) (index >> 8);
        caps[2] = (byte) (index);

        geniBuilder.addAPDU(10, 0, caps);
        final GeniTelegram telegram = geniBuilder.close().asTelegram();
        List<GeniTelegram> mylist = new ArrayList<>();
        mylist.add(telegram);


        guiContext.sendDirectTelegrams(mylist, new Class10StatusHandler(responseHandler, index), 1000);
    }

    private boolean checkNotOldMagna1Pump() {
        LdmMeasure unitFamilyMeasure = guiContext.getCurrentMeasurements().getMeasure(LdmUris.UNIT_FAMILY);
        LdmMeasure unitTypeMeasure = guiContext.getCurrentMeasurements().getMeasure(LdmUris.UNIT_TYPE);
        LdmMeasure MAGNA1_OLD_CHECK = guiContext.getCurrentMeasurements().getMeasure(LdmUris.MAGNA1_OLD_CHECK);

        // True only when all three measures are present, the family is 1, the type is 10 and the
        // check string is one of the three listed, ignoring case.
        return unitFamilyMeasure != null && unitTypeMeasure != null && MAGNA1_OLD_CHECK != null && unitFamilyMeasure.getScaledValue() == 1 && unitTypeMeasure.getScaledValue() == 10 && (
                MAGNA1_OLD_CHECK.getStringValue().equalsIgnoreCase("RW_LE") || MAGNA1_OLD_CHECK.getStringValue().equalsIgnoreCase("RW_LE_SLIM") || MAGNA1_OLD_CHECK.getStringValue().equalsIgnoreCase("RW_LE_SLIM_HEM"));
    }

    private void oldPumpPopup() {
        // Confirming the dialog finishes every widget down to globalPumpMainScreen.
        DialogUtils.getInstance().oldPumpPopup(guiContext).setYesListener(() -> finishAllWidgets(globalPumpMainScreen));

    }

    public void showMotorProtectionCancelDialog(String message) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_cancel);
        TextView textviewDescription = dialog.findViewById(R.id.r10k_dialog_create_pincode);
        textviewDescription.setText(message);

        Button noBtn = dialog.findViewById(R.id.motor_dialog_no);
        noBtn.setOnClickListener(view -> dialog.dismiss());


        Button yesBtn = dialog.findViewById(R.id.motor_dialog_yes);
        // The unit policy from the first InitialSetupGuiContextDelegate is added before the commit
        // value. Without such a delegate, only the commit is sent. afterInitialSetup runs right
        // after sending, without waiting for delivery.
        yesBtn.setOnClickListener(view -> {
            dialog.dismiss();
            LdmRequestSet set = new LdmRequestSet();
            List<GuiContextDelegate> list = guiContext.getListDelegate();
            for (GuiContextDelegate dele : list)
                if (dele instanceof InitialSetupGuiContextDelegate) {
                    InitialSetupGuiContextDelegate d = (InitialSetupGuiContextDelegate) dele;
                    set = setLdmRequest(set, LdmUris.LCLCD_UNIT_POLICY, d.getUnitOption().getValue());
                    break;
                }
            GeniDevice currentDeviceLocal = (GeniDevice) guiContext.getCurrentDevice();
            GeniClass10ValueType47 commitClass10ValueType = new GeniClass10ValueType47(currentDeviceLocal, LdmUris.LCLCD_MOTOR_CONFIGURATION_COMMIT, 0, 0);
            set.setObject(commitClass10ValueType.getModelNode(), commitClass10ValueType);
            setClass10Value(set);
            guiContext.afterInitialSetup();
        });

        ImageView ivClose = dialog.findViewById(R.id.r10k_dialog_dismiss);
        ivClose.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Leaves the set unchanged unless the current value at uri is a GeniClass10ValueType.
     * Otherwise it adds the value and disables piggy-back polling.
     */
    protected LdmRequestSet setLdmRequest(LdmRequestSet set, LdmUri uri, float data) {
        LdmValue ldmvalue = guiContext.getCurrentMeasurements().getValue(uri);
        if (ldmvalue instanceof GeniClass10ValueType) {

            GeniClass10ValueType clsValue = (GeniClass10ValueType) ldmvalue;
            clsValue.updateDataValue(data);

            set.setObject(uri, clsValue);
            set.setNoPiggyBackPoll(true);
        }
        return set;
    }

    /**
     * Once the set is delivered, the current widget is finished.
     */
    protected void setClass10Value(LdmRequestSet set) {
        GuiContext.RequestSetStatusAdapter setStatusHandler = new GuiContext.RequestSetStatusAdapter() {
            public void delivered() {
                widgetFinished(true, true);
            }
        };

        guiContext.sendRequestSet(set, setStatusHandler);
    }

    private void userToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    private void stopListeningForLocation() {
        try {
            android.util.Log.d("R10kHomeScreen", "stopListeningForLocation: ");
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Check for required permissions
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (locationManager != null && locationListener != null)
                locationManager.removeUpdates(locationListener);
        } catch (Exception e) {
            Logger.INSTANCE.logFMUFailMessage("stopListeningForLocation", e.getCause());
        }
    }

    public void startListeningForLocation() {
        // With location turned off, "-" is stored for country and postal code, but registration
        // still goes ahead below.
        if(!isLocationEnabled(this)){
             R10KPreferences.setCountryAndPostalCode("-", "-");
        }

        android.util.Log.d("R10kHomeScreen", "startListeningForLocation: ");

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


        // Reuses the existing listener so that stopListeningForLocation removes the same instance
        // that was registered.
        locationListener = getLocationListener();

        // Check for required permissions
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            // Register for location updates from each enabled provider
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Updates arrive no more than every 2000 ms and 100 m, from each enabled provider.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 100, locationListener);
            }

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 100, locationListener);

        } else {
            android.util.Log.d("R10kHomeScreen", "checkSelfPermission failed");
        }
    }

    public LocationListener getLocationListener() {
        return (locationListener == null) ? new LocationListener() {
            public void onLocationChanged(Location location) {
                android.util.Log.d("R10kHomeScreen", "onLocationChanged: " + location);
                makeUseOfNewLocation(location);

                // A fix accurate to 40 m or better ends listening. Less accurate fixes keep
                // updates coming.
                if (location.getAccuracy() <= 40) {
                    stopListeningForLocation();
                }
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
                android.util.Log.d("R10kHomeScreen", "onStatusChanged");
            }

            public void onProviderEnabled(String provider) {
                android.util.Log.d("R10kHomeScreen", "onProviderEnabled");
            }

            public void onProviderDisabled(String provider) {
                android.util.Log.d("R10kHomeScreen", "onProviderDisabled");
            }
        } : locationListener;
    }

    /**
     * A missing LOCATION_MODE setting counts as disabled.
     */
    public boolean isLocationEnabled(Context context) {
        int locationMode;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            android.util.Log.e("R10kHomeScreen", "SettingNotFoundException : " + e.getMessage());
            return false;
        }
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    private void makeUseOfNewLocation(Location location) {
        android.util.Log.d("R10kHomeScreen", "makeUseOfNewLocation:");

        // Keeps the first fix and then only fixes with a smaller accuracy radius. Geocoding runs
        // only for a fix that is kept.
        if (this.location == null || location.getAccuracy() < this.location.getAccuracy()) {
            this.location = location;
            android.util.Log.d("R10kHomeScreen", "makeUseOfNewLocation: using " + location + " as this is better");


            Pos pos = new Pos();
            pos.setLat((float) location.getLatitude());
            pos.setLon((float) location.getLongitude());

            startGeocodeIntentService(location);

        }
    }

    public LocationProviderFindings getLocationProviderFindings() {
        return locationProviderFindings;

    }

    protected void startGeocodeIntentService(Location location) {
        Intent intent = new Intent(getApplicationContext(), FetchAddressIntentJob.class);
        // These extra keys must match the ones FetchAddressIntentJob reads, or it gets no receiver
        // or location.
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER", mResultReceiver);
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA", location);
        FetchAddressIntentJob.enqueueWork(getApplicationContext(), intent);
    }

    class AddressResultReceiver extends ResultReceiver {
        /**
         * The handler decides which thread onReceiveResult runs on.
         */
        private AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Bundle.getString gives null for a missing key, so any of these fields may be null.
            // The resultCode is not checked.
            String address1 = resultData.getString("STREET");
            String address2 = resultData.getString("CITY");
            String address3 = resultData.getString("POSTALCODE");
            final String address4 = resultData.getString("COUNTRY");
            android.util.Log.d("R10kHomeScreen", "onReceiveResult: location/address: " + address1 +
                    ", " + address2 + ", " + address3 + ", " + address4);
            locationProviderFindings.street = address1;
            locationProviderFindings.city = address2;
            locationProviderFindings.postalCode = address3;
            // Country and postal code are stored in preferences before the offline product scan
            // starts below.
            R10KPreferences.setCountryAndPostalCode(address4, address3);
            locationProviderFindings.country = address4;
            ExtendedWarrantyOfflineProductWatcher.Companion.getInstance(guiContext).scanForOfflineProducts();
        }
    }

    public interface FirmwareCallBack {
        void onSuccess();
    }

    public void initialSetupCancelDialog(final GuiContext context) {

        TrackerUtils.getTrackerInstance().trackPage("cancelSetupAlertShown");
        final Dialog builder = new Dialog(context.getContext());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do not close the dialog, so every path out goes through
        // one of the buttons below.
        builder.setCancelable(false);
        builder.setContentView(R.layout.mixit_initialsetup_dialog);
        builder.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView cancel = builder.findViewById(R.id.img_popup_close);
        TextView later = builder.findViewById(R.id.txt_setup_later);
        TextView textTitle = builder.findViewById(R.id.tv_popup_title);

        TextView msg = builder.findViewById(R.id.dialogMsg);
        later.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        textTitle.setText(context.getContext().getString(R.string.mixit_cancel_initial_setup_title));
        later.setText(context.getContext().getString(R.string.mixit_cancel_initial_setup_button));
        // Html collapses plain newlines, so they are turned into <br/> to keep the message's line
        // breaks.
        msg.setText(Html.fromHtml(context.getContext().getString(R.string.mixit_cancel_initial_setup_msg).replace("\n", "<br/>"), Html.FROM_HTML_MODE_COMPACT));

        Button continueSetup = builder.findViewById(R.id.dialog_yes);
        continueSetup.setText(context.getContext().getString(R.string.button_continue_setup));
        // Set up the positive button
        continueSetup.setOnClickListener(view -> {
            builder.dismiss();
        });


        View.OnClickListener positiveListener = v -> {
            TrackerUtils.getTrackerInstance().trackPage("continueSetupClicked");
            // setDeligateCall walks the delegate list without a null check, so the check has to
            // happen here.
            if (guiContext.getListDelegate() != null) {
                setDeligateCall();
            }
            Utils.getInstance().resetFromScreenOption();

            guiContext.afterInitialSetup();
            builder.dismiss();

        };
        builder.show();
        later.setOnClickListener(positiveListener);
        cancel.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackPage("cancelSetupClicked");
            Utils.getInstance().resetFromScreenOption();
            builder.dismiss();
        });
    }

    public void showInitialSetupCancelDialog(String uiString) {

        TrackerUtils.getTrackerInstance().trackPageWithParam("quiteSetupDialogShown", "quiteSetupDialogNavigate");
        final Dialog builder = new Dialog(this);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setCancelable(false);
        builder.setContentView(R.layout.dialog_cancel);
        TextView messageTitle = builder.findViewById(R.id.r10k_dialog_create_pincode);
        TextView textTitle = builder.findViewById(R.id.tv_dialog_title);
        Button dialogNo = builder.findViewById(R.id.motor_dialog_no);
        Button dialogYes = builder.findViewById(R.id.motor_dialog_yes);
        ImageView cancel = builder.findViewById(R.id.r10k_dialog_dismiss);
        textTitle.setText(getResources().getString(R.string.xconnect_quit_setup));
        messageTitle.setText(uiString);
        dialogNo.setText(getResources().getString(R.string.No));
        dialogYes.setText(getResources().getString(R.string.xconnect_quit_setup));

        dialogNo.setOnClickListener(view -> {
            builder.dismiss();
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("noClicked", "widgetName", "quitSetup");
        });

        dialogYes.setOnClickListener(v -> {
            builder.dismiss();
            // The initial setup is ended before the current widget is popped and the xconnect
            // delegate is dropped.
            guiContext.afterInitialSetup();
            widgetFinished(true, true);
            if (guiContext.getListDelegate() != null) {
                for (GuiContextDelegate delegate : guiContext.getListDelegate()) {
                    if (delegate instanceof InitialSetupGuiContextDelegateXconnect) {
                        // This removes the first xconnect setup delegate and stops at once,
                        // because the loop cannot safely continue after the list has changed.
                        guiContext.getListDelegate().remove(delegate);
                        break;
                    }
                }
            }
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("quitSetupClicked", "widgetName", "quitSetup");

        });
        cancel.setOnClickListener(v -> {
            builder.dismiss();
            TrackerUtils.getTrackerInstance().trackEventWithParam("crossClicked", "quitSetupPopupClose");
        });
        builder.show();
    }

    private void ROLinkHardwareBackPress() {
        R10kDialog builder = DialogUtils.getInstance().ROLinkHardwareBackPress(guiContext);
        builder.setYesListener(() -> {

            closeCurrentWidget();
            // After the widget closes, the ROLink flag is cleared and service unlock is marked.
            // apply() writes asynchronously.
            SharedPreferences.Editor editor = getSharedPreferences("TABPREFERENCE", MODE_PRIVATE).edit();
            editor.putBoolean("ISROLINK", false);
            editor.putBoolean("IS_ROSERVICEUNLOCK", true);
            editor.apply();
            builder.hide();
        });
        builder.setNoListener(builder::hide);
        builder.showDarkBg(R.color.go_merge_dark_transparent);
    }

    public void sendLogFileOnDisconnect() {
        // Logs are sent only for a real pump connection and never in demo mode.
        if (!isConnectedUsingDemo() && isConnectedToPump()) {
            getClassIdForBigData(currentDevice.getDeviceState(), "OnDisconnect");
        }
    }

    /**
     * The shared id is cleared, but the new value is only returned and not stored. The result is 5
     * characters from a 62-symbol alphabet, which gives 62^5 = 916,132,832 possible ids.
     */
    private String resetAndCreateRandomUniqueId() {
        R10KApplication.randomUniqueId = "";
        String dictionary = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        SecureRandom rng = new SecureRandom();
        StringBuilder sb = new StringBuilder(5);
        for (int i = 0; i < 5; i++) {
            sb.append(dictionary.charAt(rng.nextInt(dictionary.length())));
        }
        return sb.toString();
    }

    private void setDeligateCall() {
        // Only the first MixitGuiContextDelegate is handled. The break right after the remove is
        // required, because going on with a for-each after removing from a standard list throws
        // ConcurrentModificationException.
        for (GuiContextDelegate delegate : guiContext.getListDelegate()) {
            if (delegate instanceof MixitGuiContextDelegate) {
                MixitGuiContextDelegate guiContextDelegate = (MixitGuiContextDelegate) delegate;
                if (guiContextDelegate.isApplicationTypeWritten()) {
                    // The previous application type and control mode are written back together in
                    // one request set. If the type was never written, the widget is just closed.
                    LdmRequestSet writeSet = setLdmRequest(new LdmRequestSet(), LdmUris.MIXIT_APPLICATION_TYPE, guiContextDelegate.getPreviousValue());
                    writeSet = setLdmRequest(writeSet, LdmUris.CONTROLMODE, guiContextDelegate.getPreviouscontrolMode());
                    setClass10Value(writeSet);
                } else {
                    widgetFinished(true, true);
                }
                guiContext.getListDelegate().remove(delegate);
                break;
            }
        }
    }

    private boolean checkPumpSession() {

        // True when the top widget is any of the four offline-firmware or license screens.
        return widgetStack != null && widgetStack.currentWidget() instanceof OfflineStatusHandling ||
                widgetStack != null && widgetStack.currentWidget() instanceof OfflineFirmwareUpdate ||
                widgetStack != null && widgetStack.currentWidget() instanceof ActivationCodeWidget ||
                widgetStack != null && widgetStack.currentWidget() instanceof UnlockPackage;
    }

    public Location getLocation() {
        return location;
    }

    public void gotoSettings() {
        if (LdmUtils.isMixit(guiContext.getCurrentMeasurements())) {
            // This only acts for Mixit. Widgets are popped until SettingsWidget is on top, and
            // then that widget is finished as well. If no SettingsWidget is found, the whole stack
            // is emptied. Each pass must shrink the stack, or the loop never ends.
            while (!widgetStack.isEmpty()) {
                final GuiWidget widget = widgetStack.currentWidget();
                if (widget instanceof SettingsWidget) {
                    guiContext.widgetFinished();
                    break;
                }
                widgetFinished(true, true);
            }
        }
    }

    public void startAlarm() {
        manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Repeats every 10000 ms, with the first firing right away, and wakes the device because
        // it uses RTC_WAKEUP. It fires whatever pendingIntent holds at call time, and cancelAlarm
        // cancels that same intent, so pendingIntent must not be swapped between the two calls.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 10000, pendingIntent);
        android.util.Log.d("chatAvailable", "Availability: Alarm started");
    }

    public void cancelAlarm() {
        // The manager is only set by startAlarm, so cancelling before any start does nothing.
        if (manager != null) {
            manager.cancel(pendingIntent);
            android.util.Log.d("chatAvailable", "Availability: Alarm Cancelled");
        }
    }

    public void gotoOtherSettings() {
        // This unwinds the same way, but stops at FreeMonitoringSetup and finishes it too.
        while (
                !widgetStack.isEmpty()) {
            final GuiWidget widget = widgetStack.currentWidget();
            if (widget instanceof FreeMonitoringSetup) {
                guiContext.finishWidget();
                break;
            }
            widgetFinished(true, true);
        }
    }

    public boolean isMixitDashboard() {
        // True only when the dashboard is the single widget on the stack, not when it sits below
        // other screens.
        return widgetStack != null && widgetStack.size() == 1 && widgetStack.currentWidget() instanceof MixItDashboardWidget;
    }

    public void gobackSettings() {
        // Unlike gotoSettings, this leaves SettingsWidget on top and does not finish it.
        while (!widgetStack.isEmpty()) {
            final GuiWidget widget = widgetStack.currentWidget();
            if (widget instanceof SettingsWidget) {
                break;
            }
            widgetFinished(true, true);
        }
    }

    private void showCIOCancelDialog(final AbstractCIOWidget cio) {
        R10kDialog dialog = DialogUtils.getInstance().showCIOCancelDialog(guiContext,
                R.string.general_cancel_setup, R.string.lclcd_cancel_setup_alert_text);
        dialog.setYesListener(() -> {
            // The CIO widget is recycled before it is taken off the stack.
            cio.recycle();
            guiContext.widgetFinished();
        });
        dialog.showDarkBg(R.color.go_merge_dark_transparent);
    }

    private void showDialogStore() {
        R10kDialog builder = DialogUtils.getInstance().showDialogStore(guiContext);
        builder.setYesListener(() -> {

            final String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                        + appPackageName)));
            } finally {
                callFinish();
            }
        });
        builder.show();
    }

    private void productDataDialog() {
        TrackerUtils.getTrackerInstance().trackPage("productionSetUpPopupLaunched");
        android.util.Log.d("R10kHomeScreen", "TrackingPage.productionSetUpPopupLaunched : productionSetUpPopupLaunched");
        R10kDialog dialog = DialogUtils.getInstance().productDataDialog(guiContext);
        dialog.setYesListener(() -> {
            TrackerUtils.getTrackerInstance().trackEvent("proceedClicked");
            android.util.Log.d("R10kHomeScreen", "TrackingEvent.proceedClicked: proceedClicked");
            dialog.hide();
            ProductSetupWidget.fromAdvanced = false;
            enterGuiWidget(new ProductDataLauncherWidget(guiContext, "lclcd_production_setup", 300000), true);
        });

        dialog.setNoListener(() -> {
            TrackerUtils.getTrackerInstance().trackEvent("skipClicked");
            android.util.Log.d("R10kHomeScreen", "TrackingEvent.skipClicked: skipClicked");
            dialog.hide();
            // Skipping and closing both lead on to the LCLCD initial setup check.
            checkForLCLCDInitialSetup();
        });
        dialog.setCloseListener(() -> {
            dialog.hide();
            checkForLCLCDInitialSetup();
        });
        dialog.show();
    }

    private void deleteEvent() {
        R10kDialog dialog = DialogUtils.getInstance().deleteEvent(guiContext);
        dialog.setCenterButton1Listener(() -> {
            GuiWidget widget = widgetStack.currentWidget();
            // Events are deleted only when the schedule widget is on top. Otherwise the dialog
            // just hides.
            if (widget instanceof EventScheduleWidgetMixit) {
                ((EventScheduleWidgetMixit) widget).deleteEvents();
            }
            dialog.hide();
        });
        dialog.show();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The login process may not exist yet, so the start is forwarded only when it is present.
        if (mAzureLoginProcess != null) {
            mAzureLoginProcess.onStart(getIntent());
        }
    }


    private boolean isBusConnectionWidget() {
        // This cast throws ClassCastException unless the top widget is an AbstractAssistWidget, so
        // callers must only use it on assist screens.
        AbstractAssistWidget assistWidget = (AbstractAssistWidget) widgetStack.currentWidget();

        return assistWidget != null && assistWidget.getCurrentAssistWidget() != null &&
                (assistWidget.getCurrentAssistWidget().getWidget() instanceof BusConnectionChooserWidget ||
                        assistWidget.getCurrentAssistWidget().getWidget() instanceof SelectBusConnectionPumpWidget ||
                        assistWidget.getCurrentAssistWidget().getWidget() instanceof ConfirmBusSelectionPumpWidget);
    }

    /** The cloud GENI simulator's entry: its list of demo pumps, run on the cloud simulator. */
    private void addCloudDemoWidget() {
        remoteContainer.add(new WidgetFlyInEntry(R.string.cloud_demo, R.drawable.menu_prod_info_white, globalSimulatorCloudSnapshotsWidget));
    }

    private void callFinish() {
        finish();
    }


    public void getVersionCode() {
        PackageManager manager = getApplicationContext().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    getApplicationContext().getPackageName(), 0);
            // If the lookup fails, versionCode keeps its previous value.
            if (info != null) {
                versionCode = info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            android.util.Log.e("Error", e.getMessage());
        }

    }
    public static boolean isDifferVersion(int oV, int cV) {
        // True when oV is not greater than cV. For example (3,5) and (5,5) give true, and (6,5)
        // gives false.
        return
                oV == cV ||
                        oV < cV;
    }

    @Override
    public void chatSessionCreated(PreChat postChatDetails, Chat chat) {

    }

    @Override
    public void chatSessionUnavailable(UnavailableReason unavailableReason, UnavailableForm unavailableForm, Chat chat) {

    }

    @Override
    public void chatAccepted(long sessionId, Chatter chatter) {

    }

    @Override
    public void queuePositionUpdate(int queuePosition, boolean showPosition) {

    }

    @Override
    public void messageReceived(String sender, long sessionId, String message, Date sentTime) {

    }

    @Override
    public void chatSessionEnded(EndedReason endedAction, PostChat postChatDetails, Chat chatMessages) {

    }

    @Override
    public void chatSessionError(int errorCode, String errorMessage, Object payloadObject) {

    }

    @Override
    public void formSubmissionResult(FormResults results) {

    }

    @Override
    public void operatorChanged(Chatter operator) {

    }

    @Override
    public void operatorTyping(boolean typing) {

    }

    /**
     * For example (15,30) and (0,255) pass, while (15,45) and (16,30) fail.
     */
    private boolean isValidProductionYearAndWeek(int year, int week) {
        // Year 15 with weeks 22 to 44; 0 and 255 are accepted for both year and week
        return (
                (year == 15 || year == 0 || year == 255) &&
                        ((week >= 22 && week <= 44) || week == 0 || week == 255)
        );
    }

    @Override
    public void visitorInfoUpdated(long sessionId, Long visitorID) {

    }

    private native String beefCRC(byte[] data);

    @Override
    public void onWorkerStart() {
        // An existing manager is kept. onWorkerStop clears it so that the next start fetches a
        // fresh one.
        if (ldmDeviceManager == null) {
            ldmDeviceManager = GeniServiceWorker.getDeviceManager();
        }
        updateGeniBluetooth();
    }

    @Override
    public void onWorkerStop() {
        ldmDeviceManager = null;
    }

    /**
     * Keeps the sign-in current: when the stored ID token has expired, new tokens are fetched with the refresh token
     * (once stored, this runs again); otherwise the signed-in user's profile is fetched and the menu rebuilt to show it.
     */
    public void callRefreshTokenRequest() {
        AuthState authState = AuthStateManager.getInstance(this).getCurrent();
        if (!authState.isAuthorized()) {
            return;
        }
        if (authState.getIdTokenExpirationTime() < System.currentTimeMillis() && authState.getRefreshToken() != null) {
            mAzureLoginProcess.performTokenRequest(authState.createTokenRefreshRequest(), authState, false, new AuthorizationService(this));
            return;
        }
        new LoadUserInformation().getUserInfo(this, (result, e) -> invalidateOptionsMenu());
    }


    /**
     * Tracks one initial poll. Both flags are only read and written inside callbacks posted to the
     * main thread, so a timeout and a completion cannot both be reported.
     */
    private class InitialPoll implements LdmPollTable.PollOnceStatus {

        private final long initialPollStartedAt = SystemClock.elapsedRealtime();


        private final GuiWidget.SwitchDevicePreference sdp;

        public boolean cancelled = false;
        public boolean pollCompleted = false;


        public InitialPoll(final GuiWidget.SwitchDevicePreference sdp) {
            this.sdp = sdp;
        }

        @Override
        public void timedOut() {
            // A timeout is reported at most once. After it fires, a later completion is ignored
            // because its check also tests cancelled.
            runOnUiThread(() -> {
                if (!cancelled) {
                    android.util.Log.d("InitialPoll", "Initial poll timed out!");

                    cancelled = true;

                    initialPollTimedOut(InitialPoll.this);
                }
            });
        }


        @Override
        public void completed() {

            // Finish a bit later so that we have time to process the last response
            Handler h = new Handler(Looper.getMainLooper());

            // The 100 ms delay lets the last poll response be processed first. The pollCompleted
            // check means repeated completed() calls report only once.
            h.postDelayed(() -> {
                if (!cancelled && !pollCompleted) {
                    android.util.Log.d("InitialPoll", "Initial poll completed, took=" + (SystemClock.elapsedRealtime() - initialPollStartedAt));

                    pollCompleted = true;
                    initialPollCompleted(InitialPoll.this);
                }

            }, 100);
        }
    }

    private class WidgetFlyInEntry extends R10kFlyInMenuItem {
        private WidgetFlyInEntry(final int titleresource, final int iconResource, final GuiWidget widget) {
            super(titleresource, iconResource);
            // Navigation happens only when both the current widget and the target widget are
            // non-null. The drawer is closed in every case.
            super.setOnClick(() -> {
                // grab data before
                final GuiWidget oldWidget = widgetStack.currentWidget();
                if (oldWidget != null) {
                    final GuiWidget.App oldAppKind = oldWidget.getAppKind();
                    if (widget != null) {
                        final GuiWidget.App newAppKind = widget.getAppKind();

                        trackQuickNavigation(titleresource, oldAppKind, newAppKind);

                        final GuiContext context = guiContext;
                        keyboardManager.hideKeyboard();

                        // Choosing the widget that is already shown skips finishing and
                        // re-entering it. The GUI is still re-enabled and postHook still runs.
                        if (oldWidget != widget) {

                            finishAllWidgets(widget);
                            beforeEnterHook();
                            // While a pump is connected, the connect-pump widget is not entered
                            // again. The other widgets on the stack are still finished.
                            if (!isConnectedToPump() || (widget != globalConnectPumpWidget)) {
                                context.enterGuiWidget(widget);
                            }
                        }

                        setDisableEntireGui(false);
                        postHook();
                    }
                }

                mDrawerLayout.closeDrawer(mDrawerList);
            });
        }

        private void beforeEnterHook() {

        }

        protected void postHook() {

        }


    }

    /**
     * Passes each reply on to the given response, together with the subId it was created with.
     */
    private class Class10StatusHandler implements LdmRequestSetStatusHandler {

        private final int subId;
        private final LdmGeniTelegramResponse response;

        public Class10StatusHandler(LdmGeniTelegramResponse response, int subId) {

            this.response = response;

            this.subId = subId;

        }


        @Override
        public void requestCompleted() {
            Log.d("R10kHomeScreen", "requestCompleted");


        }

        @Override
        public void requestTimedOut() {

            Log.d("R10kHomeScreen", "requestTimedOut");

        }

        @Override
        public void telegramRejected(GeniTelegram request, GeniTelegram replay) {
            Log.d("R10kHomeScreen", "telegramRejected");

        }

        @Override
        public boolean telegramTimedOut(GeniTelegram request) {
            Log.d("R10kHomeScreen", "telegramTimedOut");
            return false;
        }

        @Override
        public GeniTelegram geniReply(GeniTelegram request, GeniTelegram reply, LdmValues measures, boolean everythingOkay) {

            android.util.Log.i("R10kHomeScreen", "geniReply:" + everythingOkay);
            android.util.Log.i("R10kHomeScreen", "request:" + request);
            android.util.Log.i("R10kHomeScreen", "geniReply:" + reply);
            android.util.Log.i("R10kHomeScreen", "everythingOkay:" + everythingOkay);

            final java.util.List<GeniAPDU> ALARMgeniRequest = request.parseAsApduList();
            final java.util.List<GeniAPDU> ALARMgeniReply = reply.parseAsApduList();

            android.util.Log.d("R10kHomeScreen", "ALARMgeniRequest:" + ALARMgeniRequest);
            android.util.Log.e("R10kHomeScreen", "ALARMgeniReply:" + ALARMgeniReply);

            // Request and reply APDUs are paired by index, so their counts must match before they
            // are handed on.
            if (ALARMgeniRequest.size() != ALARMgeniReply.size()) {
                throw new IllegalStateException("Request and reply does not have same number of APDUs. Mismatched reply?");
            }

            // With no response set, the reply is checked and then dropped.
            if (response != null) {
                response.onGeniAPDUResponse(ALARMgeniRequest, ALARMgeniReply, subId);
            }

            return null;
        }


    }


    public class RadioKeyRequestSetStatusHandler implements LdmRequestSetStatusHandler {

        public static final String TAG = "RadKeyReqSetStatHandler";

        private int NoOfTimes = 0;

        @Override
        public void requestCompleted() {
            android.util.Log.d(TAG, "RadioKeyRequestSetStatusHandler saveTelegram requestCompleted");
        }

        @Override
        public void requestTimedOut() {
            android.util.Log.d(TAG, "RadioKeyRequestSetStatusHandler saveTelegram  requestTimedOut");
        }

        @Override
        public void telegramRejected(final GeniTelegram request, final GeniTelegram replay) {


            android.util.Log.d(TAG, "RadioKeyRequestSetStatusHandler saveTelegram  telegramRejected");

            showRadioKeyFailedMsg();

        }

        @Override
        public boolean telegramTimedOut(GeniTelegram request) {
            android.util.Log.d(TAG, "RadioKeyRequestSetStatusHandler saveTelegram  telegramTimedOut:  " + "Request  " + request.toString());

            // Resend the timed out request a limited number of times
            if (NoOfTimes <= 3) {
                List<GeniTelegram> requests = new ArrayList<GeniTelegram>();
                requests.add(request);
                sendDirectTelegrams(requests, this, 3000);
                NoOfTimes++;
            }

            return false;
        }


        @Override
        public GeniTelegram geniReply(GeniTelegram request, GeniTelegram reply, LdmValues measures, boolean everythingOkay) {

            android.util.Log.d(TAG, "RadioKeyRequestSetStatusHandler saveTelegram  geniReply: " + "Request  " + request.toString() + "Reply " + reply.toString());
            // Only the first APDU of the reply is checked. An acknowledge code of 0 means success.
            final GeniAPDU apdu = reply.parseAsApduList().get(0);

            final StringBuilder report = new StringBuilder();
            Integer ackc = apdu.getAcknowledgeCode();
            if (ackc == 0) {
                report.append("ack: ok" + "\n");

                // The GUI is re-enabled only on success. The failure path below leaves it as it
                // is.
                runOnUiThread(() -> {
                    setDisableEntireGui(false);
                    showSuccessToast();

                });
            } else {
                report.append("nack: " + ackc + "\n");
                showRadioKeyFailedMsg();

            }
            android.util.Log.d(TAG, report.toString());

            return null;
        }
    }


    /**
     * The network call is enqueued, so its callbacks run after doInBackground has already returned
     * null.
     */
    public class PlayServiceVersionChecker extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            final String udid = android.provider.Settings.Secure.getString(getBaseContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

            try {
                getFormatKey(udid);
            } catch (final UnsupportedEncodingException e) {
                final String errorInReadingInputStream = "UnsupportedEncodingException : " + e.getMessage();

                android.util.Log.e("R10kHomeScreen", errorInReadingInputStream);
            }
            android.util.Log.d("R10kHomeScreen", ">> UDID:" + udid);
            android.util.Log.d("R10kHomeScreen", ">> appid:" + "YOUR_APP_ID");
            android.util.Log.d("R10kHomeScreen", ">> appversion:" + "2.13.1");


            Call<JsonObject> call = CloudManager.getCloudApi().getAppForceUpdate("YOUR_APP_ID", "2.13.1");
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    JsonObject jsonResponse = response.body();

                    try {
                        if (jsonResponse == null) {
                            // A response with no body is read from the error body instead, since
                            // the server may still send version fields there.
                            jsonResponse = new Gson().fromJson(response.errorBody().string(), JsonObject.class);
                        }

                        android.util.Log.d("R10kHomeScreen", ">> currentStoreVersion:" + jsonResponse);

                        // A missing LatestVersion counts as "0", which stores nothing and shows no
                        // prompt. A missing VersionUpdate counts as not mandatory.
                        final String currentStoreVersion = jsonResponse.has("LatestVersion") ? jsonResponse.get("LatestVersion").getAsString() : "0";
                        final boolean versionMandatory = jsonResponse.has("VersionUpdate") ? jsonResponse.get("VersionUpdate").getAsBoolean() : false;

                        android.util.Log.d("R10kHomeScreen", ">> currentStoreVersion:" + currentStoreVersion);

                        if (currentStoreVersion != null && !currentStoreVersion.trim().equalsIgnoreCase("0")) {
                            // Each value is committed in its own synchronous write before the
                            // prompt reads them.
                            prefs.edit().putString("appversion", currentStoreVersion).commit();
                            prefs.edit().putBoolean("updatemandatory", versionMandatory).commit();
                            showVersionPromptDialog();
                        }
                    } catch (Exception e) {
                        android.util.Log.d("R10kHomeScreen", "currentStoreVersion error :" + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // A failed request still shows the prompt, but without updating the stored
                    // version values.
                    showVersionPromptDialog();
                    android.util.Log.d("R10kHomeScreen", "currentStoreVersion fail error :" + t.getMessage());
                }
            });
            return null;
        }

    }


    public interface JsonObkectCallback {
        void jsonObject(final JSONObject jsonObject);
    }
}
