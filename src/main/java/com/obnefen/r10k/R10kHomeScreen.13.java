package com.obnefen.r10k;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.soldarel.go.R;
import com.garrilio.bold.boldchat.core.BoldChatSessionListener;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.azure.AzureLoginProcess;
import com.obnefen.caps.FirstUseGuide;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.ggg.ExtendedWarrantyUtils;
import com.obnefen.r10k.gui.BatteryLevelIndicator;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.KeyboardManager;
import com.obnefen.r10k.gui.MainWidget;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.RequestSetStatus;
import com.obnefen.r10k.gui.WidgetConfigurationParser;
import com.obnefen.r10k.ldm.LdmDeviceManager;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniDeviceAddress;
import com.obnefen.r10k.ldm.geni.GeniDeviceManager;
import com.obnefen.r10k.ldm.geni.GeniWorkerListener;
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl;
import com.obnefen.r10k.ldm.impl.LdmValuesImpl;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Home activity that owns the widget stack, the open dialogs and their back handlers, and sends
 * LDM requests and direct telegrams to the current device.
 */
public class R10kHomeScreen extends R10KActivityBase implements BoldChatSessionListener, AzureLoginProcess.LoginCallBack, GeniWorkerListener {


	/**
	 * Set once the disclaimer dialog is shown; dialog back handlers read it to decide whether back
	 * closes the activity.
	 */
	public static boolean disclaimer = false;
	/*
	 * Private state
	 */
	private final LdmValues currentMeasurements = new LdmValuesImpl();
	/**
	 * Static, so it survives activity instances; set only when the user closes the dongle update
	 * popup.
	 */
	private static boolean dongleUpdateDialog = false;
	private PopupWindow pDongleUpdate;

	private final List<Runnable> dialogBackhandlers;

	private final List<R10kDialog> currentDialogs;
	private KeyboardManager keyboardManager;
	private final GuiContext guiContext;
	private WidgetConfigurationParser widgetConfigurationParser = null;


	private final R10kGuiWidgetStack widgetStack = new R10kGuiWidgetStack();
	R10kActionBar r10kActionBar;
	protected RefreshKind currentRefreshKind;

	private ViewGroup battaryLevel;
	private final BatteryLevelIndicator batteryLevelIndicator;

	private GeniDevice currentDevice;
	private LdmDeviceManager.DISCOVERY_KIND currentDiscoveryKind;

	private GuiContext.CONNECT connectionType;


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
}
