/*
 * Declares the services GUI widgets call for Android access, dongle, Bluetooth and pump connection
 * control, navigation between widgets, dialogs, reports, storage, and sending LDM request sets and
 * GENI telegrams. Widgets depend only on these methods, so each behaviour lives in whichever class
 * implements the interface. Two nested RequestSetStatus implementations help build request
 * callbacks: one forwards each event to an optional wrapped status, the other ignores every event.
 * The CONNECT enum lists connection routes, and WIDGET_ID lists the keys used to look up widgets.
 */
package com.obnefen.r10k.gui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;

import com.obnefen.appanalytics.Track;
import com.obnefen.azure.AzureLoginProcess;
import com.obnefen.caps.CapsContext;
import com.obnefen.caps.CapsProductStorage;
import com.obnefen.caps.ImageDownloader;
import com.obnefen.caps.StatusHandler;
import com.obnefen.caps.requests.Request;
import com.obnefen.r10k.BluetoothDiscovery;
import com.obnefen.r10k.DongleRadioKeyStorage;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.ReportCallBack;
import com.obnefen.r10k.ReportStatusStorage;
import com.obnefen.r10k.bt.BTSTATE;
import com.obnefen.r10k.firmware.FirmwareUpdateViewModel;
import com.obnefen.r10k.firmware.response.GetRecipeResponse;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.security.PinDialog;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmDeviceAddress;
import com.obnefen.r10k.ldm.LdmGeniTelegramResponse;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.CloneManager;
import com.obnefen.r10k.ldm.geni.GeniDeviceListEntry;
import com.obnefen.r10k.ldm.geni.GeniDeviceReplayLog;
import com.obnefen.r10k.ldm.geni.GeniDeviceState;
import com.obnefen.r10k.report.R10kReport;
import com.obnefen.r10k.report.R10kReportV2;

import java.io.InputStream;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

/**
 * Serves as a delegate to Android dependant implementations
 * example: startActivityForResult() etc
 * 
 */
public interface GuiContext 
{
	
	/**
	 * Exposes the Android Context and PackageManager so GUI code can reach platform services
	 * through this interface.
	 */
	Context getContext();
	PackageManager getPackageManager();

	void startActivity(Intent activity);
	/**
	 * Android returns the requestCode together with the result, so the caller can tell which
	 * launch a returned result belongs to.
	 */
	void startActivityForResult(Intent activity, int requestCode);

	void updateActionBar();
	void updateActionBarTitle(String title);
	void requestDongleConnection();

	void disconnectMiDongle();
	void restartApplication();
	int getDongleBatteryLevel();
	String getDongleVersionString();
	public boolean isForceUpdateMI301V2();
	String getMI301V2BleVersion();

	void setBleOrIrConnecting(boolean isConnecting);
	String readDongleName();
	void showDongleUpdate();
	boolean showUpdateButton();
	public int getDongleNameChangeStatus();
	/**
	 * The name is passed as raw bytes, so the caller chooses its text encoding.
	 */
	void setDongleName(byte[] dongleName);

	boolean isMixitDashboard();
	boolean isBleOrIrConnecting();
	int getBEEfCRC(byte[] data);
	BTSTATE getBsate();
	boolean isHardwareConnected();

	/**
	 * Returns one of the CONNECT routes declared at the bottom of this interface.
	 */
	CONNECT getCurrentConnectionState();

	boolean isConnectedUsingRadio();
	boolean isConnectedUsingBLE();
	void setDisableEntireGui(boolean disableGui);
	Handler getHandler();
	KeyboardManager getKeyboardManager();
	int getNumberOfOutstandingRequests();
	/**
	 * Counterpart of popDelegate further down; getDelegate and getListDelegate expose the
	 * registered delegates as a single object and as a List.
	 */
	void pushDelegate(GuiContextDelegate del);
	void enterGuiWidget(GuiWidget widget);

	/**
	 * The three ints come first in the order screen, image, connect text; swapped arguments still
	 * compile, so check the order at each call site.
	 */
	void setImageAndDisplayConnectScreen(int ScreenId,int ImageId,int connectTxtId,GuiWidget.SwitchDevicePreference switchDevice,final LdmDevice currentDevice);
	Timer getTimer();
	void setTimer(Timer timer);
	Location getLocation();
	void setRecipeResponseObj(final GetRecipeResponse recipeResponse);
	GetRecipeResponse getRecipeResponse();
	/**
	 * Android allows view changes only on the main thread, so callbacks from a Handler, a Timer or
	 * another background thread can hand their GUI work to this method.
	 */
	void runOnUiThread(Runnable r);
	void refreshProductInfoValue();
	/**
	 * Both this method and findWidgetById take a WIDGET_ID from the enum below; the OrNull name
	 * marks null as a possible result, so check the return value before using it.
	 */
	GuiWidget findWidgetOrNullById(WIDGET_ID widgetId);
	void disconnectPump();
	void gotoStandardConfigurationWidget();

	void leavePump();
	void readGeniClass10(int telegramType, int node,LdmGeniTelegramResponse geniTelegramReaponse);

	void setPumpVentingTimeStatus(boolean isPumpVentingTimeExceeding25Min);
	boolean pumpSessionDisconnect();
	/**
	 * Takes the CONNECT route to search on; stopDeviceDiscovery is the matching call to end a
	 * search.
	 */
	void discoverDevices(final CONNECT connectStatus);
	void gotoSetpointSettings();
	void stopDeviceDiscovery();
	void gotoSettings();
	public void gotoDashboardWidget();

	public void sentWinkToDevice(LdmDevice ldmDevice, boolean canConnect);

	void gotoMixitLicenseWidget();
	void callFinish();

	void cancelUnlockDevice(LdmDevice device);
	/**
	 * exchangeKey holds raw key bytes, and requestSetStatus reports the outcome through the
	 * RequestSetStatus callbacks; cancelUnlockDevice takes the same LdmDevice.
	 */
	void unlockDevice(LdmDevice device, byte[] exchangeKey,
					  RequestSetStatus requestSetStatus);

	void updateRotationSettings();

	void enableFlyInMenu();

	void disableFlyInMenu();
	void hideDialogIfAny();
	void hideVirtualKeyboard();
	BluetoothDiscovery getBluetoothDiscovery();
	Date getGeniDeviceCreatedAtTime();
	void updatePollTables();
	boolean hasSystemFeature(String feature);

	Date getLastPollReplytimestamp();
	void activateSnapshot(InputStream inputStream);

	boolean isUriValidOnCurrentDevice(LdmUri uriString);
	GeniDeviceState getGeniDeviceState();
	void gotoFirmwareRemoteWidget();

	void closeFlyInMenu();

	String getDeviceMacAddress(LdmDeviceAddress deviceNetworkAddress);
	GeniDeviceReplayLog getReplayLog();
	boolean hasCurrentDevice();

	void checkDefectiveProduct();
	void doCapsBackgroundRequest(Request request, StatusHandler disconnectHandler, GuiWidget activity, Object capsId);

	String getAppVersionString();
	<Result> void longRunningTask(R10kAsyncTask<Result> r10kAsyncTask);

	LdmDevice getCurrentDevice();
	LdmValues getCurrentMeasurements();
	CloneManager getCloneManager();

	void startNextWidget(AssistWidgetAbstraction assistWidget);

	DongleRadioKeyStorage getDongleRadioKeyStorage();
	void track(Track track);
	String getFirmwareVersionString();
	void gobacktoSettings();
	void saveNewRadioKey(String s);
	FirmwareUpdateViewModel getFirmwareViewModel();
	AzureLoginProcess getB2CLoginProcess();
	void callRefreshTokenRequest();
	void setSecurityValidation(boolean valid);

	PinDialog getPincodeDialog() ;

	PinDialog createPinDialog();

	/**
	 * Takes a GeniDeviceState, such as the one makeDevicesnapshotForUndo returns, and turns it
	 * into an LdmRequestSet that can then be sent.
	 */
	LdmRequestSet makeSessionUndoRequest(GeniDeviceState deviceState);

	R10kDialog createDialog();

	void showSnackbar(Drawable drawable, String message, int duration);

	void undoCompleted();

	void sendEmail();
	/**
	 * status is a RequestSetStatus; the two helper classes below can be passed here or subclassed,
	 * so a caller overrides only the events it needs.
	 */
	void sendRequestSet(LdmRequestSet set, RequestSetStatus status);

	/**
	 * Slaves arrive in two shapes, GeniDeviceListEntry records and already unlocked LdmDevice
	 * objects, and the result is an LdmRequestSet that can be passed to sendRequestSet.
	 */
	LdmRequestSet configureCurrentAsMasterGivenSlavesUnlocked(Collection<GeniDeviceListEntry> slaves,
															  List<LdmDevice> slavesUnlocked, LdmOptionValue selectedOptionValue,boolean isUseSameGeniKey );

	/**
	 * Receives the request and reply telegrams with the message, so the whole exchange is
	 * available to the dialog.
	 */
	void showGSCErrorDialog(String message, GeniTelegram request,GeniTelegram reply);


	/**
	 * Two overloads; the second also takes a ReportCallBack for callers that want a callback.
	 */
	void doUpdateGeniState();
	void doUpdateGeniState(ReportCallBack callback);
	void enableDisableDeviceSleep(boolean isEnable);

	GuiWidget getPumpMainScreenWidget();

	GeniDeviceState makeDevicesnapshotForUndo();

	/**
	 * Takes a plain List of GeniTelegram plus a tree node address and an
	 * LdmRequestSetStatusHandler, instead of an LdmRequestSet with a RequestSetStatus as in
	 * sendRequestSet.
	 */
	void sendDirectTelegrams(List<GeniTelegram> telegrams, final LdmRequestSetStatusHandler handler, final int treeNodeAddress);

	boolean isInDemoMode();

	void gotoFieldBusConnectionWidget();
	boolean isModelB();
	void setFirmwareUpdateInProgress(Boolean b);
	void gotoAppWizardWidget();
	ImageDownloader getImageDownloader();
	void sendRequestSetThenFinish(LdmRequestSet requestSet);
	/**
	 * The one-argument overload above takes no status object, so a caller that needs the delivered
	 * or rejected events must use this one.
	 */
	void sendRequestSetThenFinish(final LdmRequestSet requestSet, final RequestSetStatus requestSetStatus);
	void showSuccessToast();
	void showHeaderToastMessage(String message, final int color);
	void refreshGUI();

	boolean isSecurityValidation();

	SharedPreferences getSharedPreferences();

	void openFlyInMenu();

	GuiWidget.SwitchDevicePreference getSwitchDevicePreference();

	void gotoOtherSettings();
	boolean isMI301V2();
	void afterInitialSetup();

	ReportStatusStorage getReportStatusStorage();
	GuiWidget getReportsWizardWidget();
	CapsProductStorage getCapsProductStorage();
	CapsContext getCapsContext();
	void reInitBLE();
	FileManager getFileManager();
	void gotoFunctionalPackageDetails();
	/**
	 * These three builders read the same JSONObject: constructReportV2 and
	 * constructReportV2WithoutConnect both return R10kReportV2, while constructReport returns the
	 * separate R10kReport type.
	 */
	R10kReportV2 constructReportV2(JSONObject mixitReportContentJson);
	R10kReport constructReport(JSONObject mixitReportContentJson);
	R10kReportV2  constructReportV2WithoutConnect(JSONObject mixitReportContentJson);
	GuiContextDelegate popDelegate();
	ContentResolver getContentResolver();
	void unlockAllDevicesForKeyChange(String groupKey);
	GuiWidget findWidgetById(GuiContext.WIDGET_ID widgetId);
	void finishWidget();
	void widgetFinished();
	LdmValueGroup getValueGroupWithUrisForAllWidget();


	/**
	 * Wraps an optional RequestSetStatus and passes each event to it. A subclass can override one
	 * callback and still pass the rest on. With a null delegate every call does nothing.
	 */
	class RequestSetStatusDelegating implements RequestSetStatus
	{
		/**
		 * May be null; every method checks it before forwarding.
		 */
		private final RequestSetStatus delegate;

		public RequestSetStatusDelegating(RequestSetStatus delegate) 
		{
			this.delegate = delegate;
		}

		@Override
		public void delivered() 
		{
			if (delegate != null) 
			{
				delegate.delivered();
			}
		}

		@Override
		public void rejected() 
		{
			if (delegate != null) 
			{
				delegate.rejected();
			}
		}

		@Override
		public boolean handleTimeOut()
		{
			if (delegate != null) 
			{
				// The delegate's answer is returned unchanged, so wrapping never changes how a
				// timeout is handled.
				return delegate.handleTimeOut();
			}

			// Without a delegate the timeout counts as not handled; RequestSetStatusAdapter uses
			// the same false default.
			return false;
		}


		@Override
		public void geniReply(GeniTelegram request,GeniTelegram reply, LdmValues measures, boolean changeNotification)
		{
			if (delegate != null)
			{
				// All four arguments are passed on exactly as received, including the
				// changeNotification flag.
				delegate.geniReply(request,reply, measures, changeNotification);
			}
		}

		@Override
		public void cancelled() 
		{
			if (delegate != null)
			{
				delegate.cancelled();
			}
		}
	}

	/**
	 * Each of the five callbacks does nothing and handleTimeOut answers false, so an anonymous
	 * subclass overrides only the events it needs.
	 */
	class RequestSetStatusAdapter implements RequestSetStatus
	{
		@Override public void delivered() {}
		@Override public void rejected() {}
		@Override public void geniReply(GeniTelegram request,GeniTelegram reply, LdmValues measures, boolean changeNotification) {}
		@Override public boolean handleTimeOut() { return false; }
		@Override public void cancelled() {}
	}

	void trackPageView(List<String> mGaScreens);
	GuiContextDelegate getDelegate();
	List<GuiContextDelegate> getListDelegate();
	/**
	 * RADIO and BLE each come in LIST and DIRECT forms; values go into discoverDevices and come
	 * back from getCurrentConnectionState.
	 */
	enum CONNECT
	{
		IR,
		RADIO_LIST,
		RADIO_DIRECT,
		BLE_DIRECT,
		BLE_LIST,
		CLOUD,

	}
	/**
	 * Keys for findWidgetById and findWidgetOrNullById, with NONE as the first constant. The
	 * numbered families, such as SUB_PUMP_1 to SUB_PUMP_9, ANALOG_INPUT_1 to ANALOG_INPUT_9 and
	 * PT100_INPUT_1 to PT100_INPUT_9, give one key for each slot.
	 */
	enum WIDGET_ID
	{
		NONE,
		QHCURVE,
		OPERATINGMODE,
		CONTROLMODE,
		SETPOINT,
		ALARMS_AND_WARNINGS,
		PRODUCT_INFORMATION,
		TEMPERATURE_INFLUENCE,
		NIGHT_DUTY,
		PUMP_HOME_SCREEN_TOP,
		REPORT_PARAMETERS,
		SET_MULTIPUMP_ALTERNATING_TIME,
		SET_MULTIPUMP_BACKUP_TIME,
		SEG_PUMP_1,
		SEG_PUMP_2,
		SEG_PUMP_3,
		SEG_PUMP_4,
		SETTINGS_GROUP,
		SUB_PUMP_1, SUB_PUMP_2, SUB_PUMP_3, SUB_PUMP_4, SUB_PUMP_5, SUB_PUMP_6, SUB_PUMP_7,SUB_PUMP_8,SUB_PUMP_9,
		ANALOG_INPUT_1,ANALOG_INPUT_2,ANALOG_INPUT_3,ANALOG_INPUT_4,ANALOG_INPUT_5,ANALOG_INPUT_6,ANALOG_INPUT_7,ANALOG_INPUT_8,ANALOG_INPUT_9,
		PT100_INPUT_1,PT100_INPUT_2,PT100_INPUT_3,PT100_INPUT_4,PT100_INPUT_5,PT100_INPUT_6,PT100_INPUT_7,PT100_INPUT_8,PT100_INPUT_9,
		FLOWLIMIT, CONTROLLER,PUMP_NAME, SLIDE_IN_MENU_PARENT, ASSISTED_MP_SETUP, STANDARD_CONFIGURATION, DUTY_POINT_WIDGET, IO1SETTINGS,
		IO2SETTINGS, IO1STATUS, IO2STATUS, ALARMS, WARNINGS, FITTED_MODULES, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY,SATURDAY,SUNDAY, QHCURVEXCONNECT,WATERLEVEL,EVENTALARMROLINK,CALLSERVICE,
		LEVEL2SYSTEMSTATUS, ROSYSYSTEMINFORMATION, ROLEVEL2DASHBOARD ,LEVEL2SETPOINT,ROReporting,PIDIAGRAM,ROADJUSTRECOVERYRATE,TABHOST,L2SERVICE,ROMANUALMODE,ROSEMIAUTOMODE,ROCOMMISSIONING,ROEXTERNALCIP,ROSERVICESCHDULE,PIDIAGRAMINFO,ROL1ADJUSTRECOVERYRATE,CIPLog,ALTERNATION,ROSLEEPWIDGET,
		SCALA_INITIAL_SETUP_OPERATING_MODE,
		SCALA_INITIAL_SETUP_CONTROL_MODE,PUMPSETPOINT, INITIAL_SETPOINT_WIDGET_ID, SCALA_EXTERNAL_INPUT_INITIAL_SETUP,
		ALTERNATION_RUNTIME,
		MAX_RUNTIME,
		STOP_FUNCTION,
		RAMP_TIMES,
		LIQ_TEC,
		DIGITAL_INPUT_1,
		BALANCING_LIMITERS,
		LIMIT_EXCEEDED_1,
		LIMIT_EXCEEDED_2,
		SIGNAL_RELAY_1,
		STOP_AT_MIN_SPEED,
		NO_OF_STARTS_ALTERNATION,
		RUNTIME_ALTERNATION,
		NO_ALTERNATION,
		DIGITAL_INPUT_2,
		SIGNAL_RELAY_2,
		CONNITVITY,
		PUMPSETPOINT_HEATING,
		PUMPSETPOINT_COOLING,
		BALANCING_LIMITERS_HEATING,
		BALANCING_LIMITERS_COOLING,
		FROST_PROTECTION_HEATING,
		FROST_PROTECTION_COOLING,
		ENERGY_MONITOR_HEATING,
		ENERGY_MONITOR_COOLING,
		KP_HEATING_AVAILABLE,
		KP_COOLING_AVAILABLE,
	}
}
