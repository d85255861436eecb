/*
 * Shows a screen where the user names a pump profile, sees the current time as its stamp, and then
 * saves the profile or emails it through the CloneManager from the GuiContext. showAsRootWidget
 * inflates the layout, fills a scrolling list from the manager's data points when the user level
 * allows, and wires up the save and email buttons. Both button handlers share the profileName
 * field and the dateStamp captured at show time, so they only work after showAsRootWidget has run.
 * When the widget's name is the store-calendar string or "store_schedule", the list is narrowed
 * and the save passes true instead of false. A finished save or email closes the widget through
 * gc.widgetFinished().
 */
package com.obnefen.r10k.gui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.appanalytics.Track;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.UriUtils;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.CloneManager;
import com.obnefen.r10k.ldm.geni.GeniValueAddress;
import com.obnefen.v26changes.GenericFileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The widget that allows for the user to enter a name and a timestamp for a
 * read pump profile. This widget should only be shown as a root widget.
 * 
 */
public class ReadPumpProfileWidget extends GuiWidget {

	protected static final String TAG = "ReadPumpProfileWidget";

	/**
	 * Compared with equals("true") in onGainingFocus, so only the exact lowercase text "true"
	 * enables the title update; the three-argument constructor leaves it at "false".
	 */
	private String updateTitle = "false";

	private EditText profileName;

	/**
	 * Set once in each showAsRootWidget call and passed to both save and email, so the profile
	 * carries the time the screen opened, not the time of the click.
	 */
	private Date dateStamp;

	/**
	 * Formats the shown stamp; Locale.US keeps the digits and layout fixed whatever the device
	 * language is.
	 */
	private final SimpleDateFormat dateFormatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm", Locale.US);

	/**
	 * Only set in showAsRootWidget; getShowAsRootHelpMap looks up views in it, so it depends on
	 * that call having run first.
	 */
	private ViewGroup rootWidget;

	public ReadPumpProfileWidget(GuiContext gc, String name, int widgetId) {
		super(gc, name, widgetId);
	}

	public ReadPumpProfileWidget(GuiContext gc, String name, int widgetId,
			String updateTitle) {
		super(gc, name, widgetId);
		this.updateTitle = updateTitle;
	}

	@Override
	public R10kActionBar getActionBar(R10kActionBar actionBar) {
		// Clearing the passed bar leaves this screen with no action-bar items.
		actionBar.clear();
		return actionBar;
	}

	@Override
	public void onGainingFocus() {
		super.onGainingFocus();

		// The title is left alone for Mixit devices even when updateTitle is "true".
		if (!LdmUtils.isMixit(gc.getCurrentMeasurements())
				&& updateTitle.equals("true"))
			gc.updateActionBarTitle(this.name);
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public void showAsRootWidget(final ViewGroup parent) {
		super.showAsRootWidget(parent);

		final Context context = parent.getContext();

		// Right after inflating, the window is switched to adjust-resize so the layout shrinks
		// when the keyboard opens for the name field instead of being covered by it; the cast
		// expects the parent's context to be an Activity.
		rootWidget = inflateViewGroup(R.layout.read_pump_profile_widget, parent);

		((Activity) parent.getContext()).getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		ViewGroup listContainer = (ViewGroup) parent
				.findViewById(R.id.read_pump_profile_widget_list_state);
		dateStamp = new Date();
		EditText profileDateStamp = (EditText) parent
				.findViewById(R.id.read_pump_profile_widget_profile_datestamp);

		// In screenshot mode the field shows a fixed text while dateStamp still holds the real
		// time, so the saved stamp can differ from what is displayed.
		profileDateStamp
				.setText(R10KApplication.isScreenShotHackMode() ? "2012-04-03 15:25"
						: dateFormatter.format(dateStamp));

		profileName = (EditText) parent
				.findViewById(R.id.read_pump_profile_widget_profile_name);

		CloneManager cm = gc.getCloneManager();
		List<String> strings = new ArrayList<String>();

		String dResp = null;
		
		String classVal = context.getString(R.string.profile_class);
		String idVal = context.getString(R.string.profile_id);
		String subIdVal = context.getString(R.string.report_subId);
		String typeVal = context.getString(R.string.report_type);
		String  versionVal = context.getString(R.string.wn_Version);
		String lastSubIdVal = context.getString(R.string.report_lastSubId);
		String lengthVal = context.getString(R.string.report_length);
		String dataval = context.getString(R.string.report_data);
		
		// The list is built only when both the plain data points and the class-10 data points are
		// non-empty and the user level is at least 1000; otherwise strings stays empty and no rows
		// are added.
		if (cm.getDataPoints().isEmpty() == false
				&& cm.getClass10DataPoints().isEmpty() == false
				&& R10KPreferences.getCurrentUserLevel() >= 1000) {
			for (CloneManager.DataPoint dp : cm.getDataPoints()) {
				// Each plain point becomes one line; for example c=2, i=5, v=100 gives "<class> 2
				// <id> 5: 100", with the labels taken from string resources.
				dResp = String.format("%s %d %s %d: %d", classVal, dp.c, idVal, dp.i, dp.v);
				strings.add(dResp);
			}
			
			
			// Plain points are shown, two per row, only for names other than the store-calendar
			// string and "store_schedule".
			if(!(this.name.equals(parent.getContext().getString(R.string.mixit_calendar_setting_store_calendar)))  && !this.name.equals("store_schedule")){
			populateScrollView(listContainer, strings);
			}
			// The same list is reused for the class-10 lines, so it is cleared only after
			// populateScrollView has already turned its contents into rows.
			strings.clear();
			for (CloneManager.Class10DataPoint dp : cm.getClass10DataPoints()) {
			// For ordinary names every class-10 point is listed; for the calendar names only
			// points whose id is 84 are added and the rest are skipped.
			if(!(this.name.equals(parent.getContext().getString(R.string.mixit_calendar_setting_store_calendar)))  && !this.name.equals("store_schedule")){
				dResp = String.format("%s %d %s: %d, %s: %d, %s: %d, %s: %d, %s: %d, %s: %d, %s: %s", classVal, 10,
						idVal, dp.id, subIdVal, dp.subId, typeVal, dp.type, versionVal, dp.version,
						lastSubIdVal, dp.lastSubid, lengthVal, dp.length, dataval, encodeBytesAsHexString(dp.data));
				strings.add(dResp);
			}
			else if(dp.id == 84)
			{
				dResp = String.format("%s %d %s: %d, %s: %d, %s: %d, %s: %d, %s: %d, %s: %d, %s: %s", classVal, 10,
						idVal, dp.id, subIdVal, dp.subId, typeVal, dp.type, versionVal, dp.version,
						lastSubIdVal, dp.lastSubid, lengthVal, dp.length, dataval, encodeBytesAsHexString(dp.data));
				strings.add(dResp);
			}
			}
		}
		
		// Each class-10 line gets its own row; if the guard above failed, this adds nothing.
		populateScrollViewList(listContainer, strings);

		setActionSaveButton(
				(Button) parent
						.findViewById(R.id.read_pump_profile_widget_save_state),
				cm, parent);
		setActionEmailButton((Button) parent
				.findViewById(R.id.read_pump_profile_widget_email_state), cm);

		TrackerUtils.getTrackerInstance().trackPage(
				"storeSettingsShown");

	}

	private static GeniValueAddress makeGVAFromKey(String key) {
		int pos = key.indexOf(',');
		if (pos <= 0)
			return null;
		int x = Integer.parseInt(key.substring(0, pos));
		int y = Integer.parseInt(key.substring(pos + 1));
		return new GeniValueAddress((byte) x, (byte) y);
	}

	private void setActionSaveButton(Button saveButton, final CloneManager cm,
			final ViewGroup parent) {
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The event is tracked before any check, so it is counted even when storage is
				// missing or the name is empty.
				trackEvent(6, "Profile saved");
				// is storage available or not
				if (!FileManager.isExternalStorageAvailable()) {
					// The dialog's Runnable does nothing, so after the dialog the user stays on
					// this screen.
					FileManager.storageNotAvailableDialog(gc,
							new Runnable() {
								@Override
								public void run() {
								}
							}).show();
					return;
				}

				// The trimmed name only decides whether to go on. An all-blank name leaves the
				// widget open with no message, and the untrimmed text is what gets passed to
				// savePumpProfile.
				if (profileName.getText() != null) {
					String profileFileName = profileName.getText().toString()
							.trim();
					if (!"".equals(profileFileName)) {
						gc.hideVirtualKeyboard();

						// The last argument is true only for the store-calendar name or
						// "store_schedule".
						if(!(name.equals(parent.getContext().getString(R.string.mixit_calendar_setting_store_calendar)))  && !name.equals("store_schedule"))
						cm.savePumpProfile(profileName.getText().toString(),
								dateStamp, false);
						else
							cm.savePumpProfile(profileName.getText().toString(),
									dateStamp, true);
						TrackerUtils
								.getTrackerInstance()
								.trackEventsWithParamKeyValue(
										"saveClicked",
										"value",
										Utils.toCamelCase(name));
						// Reached only after a save, so any failed check keeps the widget shown.
						gc.widgetFinished();
					}
				}
			}
		});
	}

	private void setActionEmailButton(Button emailButton,
			final CloneManager cm) {
		emailButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both email tracking calls run before the storage and name checks.
				TrackerUtils
						.getTrackerInstance()
						.trackEventsWithParamKeyValue(
								"emailClicked", "value",
								Utils.toCamelCase(name));
				trackEvent(7, "Profile emailed");

				if (!FileManager.isExternalStorageAvailable()) {
					FileManager.storageNotAvailableDialog(gc,
							new Runnable() {
								@Override
								public void run() {
								}
							}).show();
					return;
				}

				if (profileName.getText() != null) {
					String profileFileName = profileName.getText().toString()
							.trim();
					// As with save, the untrimmed name goes to prepareFileForMail, and the widget
					// closes right after the chooser starts, without waiting for the mail to be
					// sent.
					if (!"".equals(profileFileName)) {
						gc.hideVirtualKeyboard();
						// The file is created and this path returned.
						String emailFilePath = cm
								.prepareFileForMail(profileName.getText()
										.toString(), dateStamp);
						// Used for sending the email.
						sendPumpProfileEmail(emailFilePath);
						gc.widgetFinished();
					}
				}
			}
		});

	}

	/**
	 * Sends a email containing the pump profile and device configuration.
	 * 
	 * @param emailFilePath
	 *            the file path
	 */
	private void sendPumpProfileEmail(String emailFilePath) {

		// Sending the email
		Intent intent = new Intent(Intent.ACTION_SEND);

		Context ctx = profileName.getContext();

		String subject = ctx
				.getString(R.string.readpumpprofile_send_snapshot_email_subject);

		// Adding subject to the email
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);

		// Setting the email properties for file
		intent.setType("message/rfc822");

		// If the prepared file does not exist, the intent is still sent, only without an
		// attachment.
		File file = new File(emailFilePath);
		if (file.exists()) {
			// A content Uri from the file provider is attached instead of the raw path, and then
			// UriUtils.grantAllUriPermissions is given the intent and that Uri.
			Uri file_uri = GenericFileProvider.getUriForFile(gc.getContext(),
					"com.soldarel.go.GenericFileProvider", file);
			intent.putExtra(Intent.EXTRA_STREAM, file_uri);
			UriUtils.grantAllUriPermissions(gc.getContext(), intent, file_uri);

		}

		// When no app can take the chooser intent, the error is only logged and the caller still
		// closes the widget.
		try {
			// Start email interface
			AdobeTracker.getInstance().trackAdobeSendEmail();
			gc.startActivity(Intent.createChooser(intent, ctx.getResources()
					.getString(R.string.general_email)));
		} catch (ActivityNotFoundException ex) {
			{
				Log.d(TAG, "No email clients found... ignoring");
			}
		}
	}

	/**
	 * Puts the same text in prop 6 and eVar 6 of one Track and hands it to the GuiContext.
	 */
	private void trackEvent(int eventId, String prop6) {
		Track t = new Track();
		t.setEventId(eventId);
		t.setProp(6, prop6);
		t.setEvar(6, prop6);
		gc.track(t);
	}

	private void populateScrollView(ViewGroup listContainer,
			List<String> strings) {

		// Lays out two strings per row: with three strings, row one shows strings 0 and 1, and row
		// two shows string 2 with an empty second cell.
		for (int i = 0; i < strings.size(); i += 2) {
			View row = View.inflate(listContainer.getContext(),
					R.layout.read_pump_profile_widget_list_item, null);
			((TextView) row
					.findViewById(R.id.read_pump_widget_list_item_first))
					.setText(strings.get(i));
			TextView secondItem = (TextView) row
					.findViewById(R.id.read_pump_widget_list_item_second);
		

			if ((i + 1) < strings.size()) {
				secondItem.setText(strings.get(i + 1));
			} else {
				secondItem.setText("");
			}

			listContainer.addView(row);
		}
	}
	
	
	
	/**
	 * Lays out one string per row; the second cell is set to GONE so it takes no space.
	 */
	private void populateScrollViewList(ViewGroup listContainer, List<String> strings) {

		for (int i = 0; i < strings.size(); i++) {
			View row = View.inflate(listContainer.getContext(),
					R.layout.read_pump_profile_widget_list_item, null);
			((TextView) row
					.findViewById(R.id.read_pump_widget_list_item_first))
					.setText(strings.get(i));
			TextView secondItem = (TextView) row
					.findViewById(R.id.read_pump_widget_list_item_second);
			secondItem.setVisibility(View.GONE);

			listContainer.addView(row);
		}
	}

	@Override
	public void addUrisForRootWidget(LdmValueGroup group) {
		super.addUrisForRootWidget(group);
		LdmValues lv = gc.getCurrentMeasurements();

		// Both extra URIs are added only when the unit-family measure is present. Q_NOM_HI_LO also
		// needs its scaled value, cast to int, to equal 2, while SAVER_EVENT_ACTIONSETUP needs an
		// MGE_H device.
		if (lv.getMeasure(LdmUris.UNIT_FAMILY) != null) {
			int uf = (int) lv.getMeasure(LdmUris.UNIT_FAMILY).getScaledValue();

			if (uf == 2) {
				group.addChild(LdmUris.Q_NOM_HI_LO);
			}

			if (LdmUtils.isMGE_H(gc.getCurrentMeasurements())) {
				group.addChild(LdmUris.SAVER_EVENT_ACTIONSETUP);
			}

		}

	}

	@Override
	public HelpOverlayContents getShowAsRootHelpMap(final Context ctx) {
		// Maps each view of the inflated layout to a title resource and a help-text resource.
		HelpOverlayContents cont = new HelpOverlayContents();

		cont.put(
				rootWidget
						.findViewById(R.id.read_pump_profile_widget_profile_name),
				R.string.helptitle_store_profile_name,
				R.string.help_store_profile_name);
		cont.put(
				rootWidget
						.findViewById(R.id.read_pump_profile_widget_profile_datestamp),
				R.string.helptitle_store_profile_date,
				R.string.help_store_profile_date);

		cont.put(rootWidget
				.findViewById(R.id.read_pump_profile_widget_save_state),
				R.string.helptitle_store_profile_date,
				R.string.help_store_save);
		cont.put(rootWidget
				.findViewById(R.id.read_pump_profile_widget_email_state),

				R.string.helptitle_store_email, R.string.help_store_email);

		return cont;
	}
}
