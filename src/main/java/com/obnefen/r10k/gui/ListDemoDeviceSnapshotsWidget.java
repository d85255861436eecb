/*
 * Presents a wheel picker of bundled demo snapshots and, once a choice is confirmed, loads that
 * snapshot from the classpath into the GUI context. showAsRootWidget first rebuilds the two
 * label-to-file maps. It then takes the normal labels, adds the developer labels when developer
 * features are enabled, turns them into sorted display names, and wires both the wheel's set
 * handler and the OK button to handleSetClicked. handleSetClicked resolves the label against the
 * normal map before the developer map and passes the file name to activateSnapshot, which opens
 * "/snapshots/<name>" as a resource stream. The clicked flag lets one activation through until
 * focus is regained or the resource turns out to be missing.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmDevice;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class ListDemoDeviceSnapshotsWidget extends GuiWidget {

	/**
	 * Resolved once, when the class is loaded, from the home screen instance. normalModeFiles
	 * reads localized labels through it, so that instance must exist before this class is first
	 * used.
	 */
	private static final Context publicContext = R10kHomeScreen.getInstance();
	/**
	 * Map keys (labels) collected in showAsRootWidget; listSnapshotNames iterates them, so this
	 * must be assigned before that call.
	 */
	private String[] activeSnapshotList;
	/**
	 * Guards handleSetClicked so that a double tap, or the set gesture followed by OK, starts only
	 * one snapshot activation.
	 */
	protected boolean clicked;
	private WheelView view;
	/**
	 * Insertion-ordered label-to-file maps, null until the first showAsRootWidget and rebuilt on
	 * every later call.
	 */
	private LinkedHashMap<String, String> mNormalModeFiles = null;
	private LinkedHashMap<String, String> mDeveloperModeFiles = null;
	/**
	 * Shared file name, used by "CU 362" in both maps and by "CU36x Tester" in the developer map.
	 */
	private final String mCUText = "pump-2013-01-09-17-00-type-26-1-0-cu-test.gfpss";

	public ListDemoDeviceSnapshotsWidget(GuiContext gc, String gfgContent, int widgetId) {
		super(gc, gfgContent, widgetId);

	}

	@Override
	public R10kActionBar getActionBar(R10kActionBar defBar) {
		defBar.clear();
		return defBar;
	}

	@Override
	public void onGainingFocus() {
		super.onGainingFocus();
		// Re-arms selection each time the widget regains focus, so another snapshot can be chosen
		// after coming back.
		clicked = false;
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public void showAsRootWidget(ViewGroup parent) {
		final Context context = parent.getContext();
		// Both maps must be filled before their key sets are read below; rebuilding them on each
		// show lets the localized labels follow the current resources.
		normalModeFiles();
		developerModeFiles();

		Set<String> keys = getNormalModeFiles().keySet();
		List<String> files = new ArrayList<String>(keys);
		if (R10KApplication.globalDeveloperFeatureEnable()) {
			Set<String> developerMode = getDeveloperModeFiles().keySet();
			// Labels present in both maps, such as "LC 231", appear twice in this list;
			// listSnapshotNames keeps only the first.
			files.addAll(developerMode);
		}

		String[] filesAsArray = files.toArray(new String[] {});
		this.activeSnapshotList = filesAsArray;
		List<String> displayNames = listSnapshotNames(context);
		// Sorted alphabetically, so the insertion order of the maps does not carry through to the
		// wheel.
		Collections.sort(displayNames);

		view = new WheelView();
		final WheelView.StringUntranslatedWheelWidgetAdapter adapter = new WheelView.StringUntranslatedWheelWidgetAdapter(context, displayNames);
		view.setAdapter(adapter);
		ViewGroup wheel = inflateViewGroup(R.layout.wheelwidget, parent);


		LinearLayout wheelwidget_horizontal = (LinearLayout)wheel.findViewById(R.id.wheelwidget_horizontal);
		view.inflateInto(wheelwidget_horizontal, 240);

		// The wheel's set gesture and the OK button both go through handleSetClicked; only the OK
		// path records the "okClicked" event.
		view.setSetHandler(() -> {
			String receive = adapter.getDisplayName(view.getSelectedItemIndex());
			handleSetClicked(receive);
		});

		View findViewById = wheel.findViewById(R.id.general_ok_button);
		findViewById.setOnClickListener(v -> {
			String receive = adapter.getDisplayName(view.getSelectedItemIndex());
			handleSetClicked(receive);
			TrackerUtils.getTrackerInstance().trackEvent("okClicked");
		});

		TrackerUtils.getTrackerInstance().trackPageWithParamKeyValue("wheelViewShown", "widgetName", "demoMode");
	}

	protected void activateSnapshot(String demoName) {
		String snapshotPath = "/snapshots/" + demoName;
		try {
			// The leading slash makes the path absolute on the classpath instead of relative to
			// this class's package.
			InputStream is = ListDemoDeviceSnapshotsWidget.class.getResourceAsStream(snapshotPath);
			if (is != null) {
				gc.activateSnapshot(is);
			} else {
				Log.e("activateSnapshot", "No such snapshot on classpath: " + snapshotPath);
				// Re-arms the guard so the user can try another entry after a missing resource.
				clicked = false;
			}
		} catch (Exception e) {
			Log.e("activateSnapshot", "No such snapshot on classpath: " + snapshotPath);
		}
	}

	/**
	 * For each label, looks up the string resource "demo.mode.snapshot.name.<label>". A zero id
	 * counts as no resource, and the raw label is shown instead. The contains checks keep the
	 * first occurrence of a name and drop later duplicates.
	 */
	private List<String> listSnapshotNames(Context context) {
		Resources resources = context.getResources();
		List<String> ret = new ArrayList<String>();
		for (String fileName : this.activeSnapshotList) {
			String keyName = "demo.mode.snapshot.name." + fileName;
			int resId = mapStringKeyToResId(resources, keyName);

			if (resId != 0) {
				String snapshotName = resources.getString(resId);
				if (!ret.contains(snapshotName)) {
					ret.add(snapshotName);
				}
			} else {
				if (!ret.contains(fileName)) {
					ret.add(fileName);
				}
			}
		}
		return ret;
	}

	@Override
	public SwitchDevicePreference shouldSwitchDevice(LdmDevice currentDevice) {
		return SwitchDevicePreference.PREFER_SLAVE;
	}
	
	private void handleSetClicked(String receive) {
		if (!clicked) {
			clicked = true;
			// The normal map is consulted first, so a label present in both maps, such as
			// "SCALA1", loads the normal-mode file; the developer map is only the fallback.
			if ((getNormalModeFiles()).get(receive) != null) {
				activateSnapshot((getNormalModeFiles()).get(receive));
			} else {
				activateSnapshot((getDeveloperModeFiles()).get(receive));
			}
			// The product name sent with the tracking event is the selected label converted by
			// Utils.toCamelCase.
			TrackerUtils.getTrackerInstance().trackPageWithParamKeyValue("demoMode", "productName", Utils.toCamelCase(receive));
		}
	}
	
	/**
	 * Building a fresh map, instead of clearing the old one, replaces the field atomically. A
	 * repeated put with the same key would overwrite the value but keep the key's first position.
	 */
	private void normalModeFiles() {
		mNormalModeFiles = new LinkedHashMap<String, String>();
		mNormalModeFiles.put("CRE/CME/MTRE Pump", "Multistage.gfpss");
		mNormalModeFiles.put(publicContext.getResources().getString(R.string.demo_mode_snapshot_name_magna3), "pump-2018-10-24-magna3.gfpss");
		mNormalModeFiles.put(publicContext.getResources().getString(R.string.demo_mode_snapshot_name_mp204), "pump-2012-01-23-10-31-type-7-1-0.gfpss");
		mNormalModeFiles.put("Hydro Multi-E/Multi-pump", "Multi-E.gfpss");
		mNormalModeFiles.put(publicContext.getResources().getString(R.string.demo_mode_snapshot_name_segaa), "pump-2012-09-25-13-57-type-28-1-0.gfpss");
		mNormalModeFiles.put(publicContext.getResources().getString(R.string.demo_mode_snapshot_name_tpe_s2000), "TPE3.gfpss");
		mNormalModeFiles.put("TPE S.2000 MGE Model G", "TPE S.2000 New MGE.gfpss");
		mNormalModeFiles.put("CU 301", "pump-2013-04-16-14-54-type-6-2-1.json");
		mNormalModeFiles.put("CU 362", mCUText);
		mNormalModeFiles.put("SQ Flex", "pump-2014-11-10-19-13-type-33-1-1-sqflex.gfpss");
		mNormalModeFiles.put("TPE2", "TPE2.gfpss");
		mNormalModeFiles.put("ALPHA3 Model B", "pump-alpha3-model-b.gfpss");
		mNormalModeFiles.put("LC 231", "pump-2020-11-27-09-15-type-48-2-0-LCLCD.gfpss");
		mNormalModeFiles.put("LC 232", "pump-2020-07-01-15-30-type-46-2-0-LC232.gfpss");
		mNormalModeFiles.put("LC 241", "pump-2020-11-27-09-15-type-48-1-0-LCLCD.gfpss");
		mNormalModeFiles.put("LC 242", "pump-2020-11-27-09-15-type-46-1-0.gfpss");
		mNormalModeFiles.put("TPE S.2000 MGE Model H/I/J", "pump-2011-11-10-20-35-new-type-2-2-5.gfpss");
		mNormalModeFiles.put("MIXIT G4", "type_mixit_g4_demo_snapshot.gfpss");
		mNormalModeFiles.put("CREC/CMEC", "CMEC_demo_2020_10_29_type_2_7_2.gfpss");
		mNormalModeFiles.put("SCALA1", "pump-2021-05-20-15-30-type-57-1-0-scala1.gfpss");
	}
	
	private LinkedHashMap<String, String> getNormalModeFiles() {
		return mNormalModeFiles;
	}
	
	private void developerModeFiles() {
		mDeveloperModeFiles = new LinkedHashMap<String, String>();
		mDeveloperModeFiles.put("CU 362", mCUText);
		mDeveloperModeFiles.put("SAVER w/o RTC", "device-state-saver-without-rtc.gfpss");
		mDeveloperModeFiles.put("HM3000 Tester", "pump-2013-03-07-00-00-type-2-6-2-from-Tester.gfpss");
		mDeveloperModeFiles.put("CU36x Tester", mCUText);
		mDeveloperModeFiles.put("CU 301 psi", "pump-2013-04-16-14-54-type-6-2-1.json");
		mDeveloperModeFiles.put("CU 301 bar", "pump-2013-04-17-13-26-type-6-2-1.gfpss");
		mDeveloperModeFiles.put("magna3", "pump-2012-05-01-16-51-type-1-10-1.gfpss");
		mDeveloperModeFiles.put("SAVER", "Saver-single-demo-type-2-7-2.gfpss" );
		mDeveloperModeFiles.put("tpe2000", "pump-2011-11-10-20-35-type-2-2-5.gfpss" );
		mDeveloperModeFiles.put("CRE multistage pump", "pump-2012-04-25-14-07-type-2-3-2.gfpss" );
		mDeveloperModeFiles.put("segaa", "pump-2012-06-25-09-36-type-28-1-0.gfpss" );
		mDeveloperModeFiles.put("mp204", "pump-2012-01-23-10-31-type-7-1-0.gfpss" );
		mDeveloperModeFiles.put("CU3 with warn/alarm", "pump-2012-03-06-21-10-type-3-1-0-CU3-with-warning-alarm.json");
		mDeveloperModeFiles.put("Fake SaVer", "pump-2012-07-09-16-51-type-2-7-2-FAKE-SaVer.json");
		mDeveloperModeFiles.put("Fake SaVer V1", "pump-2012-07-09-16-51-type-2-7-1-FAKE-SaVer.json");
		mDeveloperModeFiles.put("SEG AutoAdapt multi only p1-p3", "pump-2012-03-28-11-54-type-28-1-0-multi-hacked-p1-p3.json");
		mDeveloperModeFiles.put("SEG AutoAdapt single hacked", "pump-2012-03-28-11-54-type-28-1-0-single-hacked.json");
		mDeveloperModeFiles.put("SEG AutoAdapt multi", "pump-2012-03-28-11-54-type-28-1-0-multi-hacked.json");
		mDeveloperModeFiles.put("SEG AutoAdapt single", "pump-2012-03-28-11-54-type-28-1-0-safe-CIUxx2.json");
		mDeveloperModeFiles.put("Demo Magna3", "pump-2012-05-01-16-51-type-1-10-1-Magna3-demomode.json");
		mDeveloperModeFiles.put("MP204", "pump-2012-01-23-10-31-type-7-1-0.json");
		mDeveloperModeFiles.put("Exp. Magna3", "pump-2012-03-08-14-21-type-1-10-1-safe-magna3.json");
		mDeveloperModeFiles.put("CU300 safe", "pump-2012-03-06-15-58-type-6-1-1-safe-CU300.json");
		mDeveloperModeFiles.put("CU300 OL", "pump-2012-06-21-15-18-type-6-1-1-CU300-OL.json");
		mDeveloperModeFiles.put("CU300 CL", "pump-2012-06-21-15-20-type-6-1-1-CU300-CL.json");
		mDeveloperModeFiles.put("CU3 safe", "pump-2012-03-06-21-10-type-3-1-0-safe-CU3.json");
		mDeveloperModeFiles.put("IO-351", "pump-2011-11-24-18-23-type-19-3-0.json");
		mDeveloperModeFiles.put("Magna 32-40", "Magna32-40.json");
		mDeveloperModeFiles.put("TPE2000 (HMLarge)", "pump-2011-11-25-13-27-type-2-6-5.json");
		mDeveloperModeFiles.put("Magna1", "pump-2016-12-08-11-28-type-1-11-0.json");
		mDeveloperModeFiles.put("TPE2", "tpe2-type-2-7-4.gfpss");
		mDeveloperModeFiles.put("SCALA1", "pump-2021-05-20-15-30-type-57-1-0-scala1.gfpss");
		mDeveloperModeFiles.put("MIXIT Gen4", "pump-2016-05-17-type-47-3-0-mixit-BAS-standard.gfpss");
		mDeveloperModeFiles.put("SEG-AutoAdapt-GOR-585", "SEG-AutoAdapt-GOR-585.gfpss");
		mDeveloperModeFiles.put("LC 231", "pump-2020-11-27-09-15-type-48-2-0-LCLCD.gfpss");
		mDeveloperModeFiles.put("LC 232", "pump-2020-07-01-15-30-type-46-2-0-LC232.gfpss");
		mDeveloperModeFiles.put("LC 241", "pump-2020-11-27-09-15-type-48-1-0-LCLCD.gfpss");
		mDeveloperModeFiles.put("LC 242", "pump-2020-11-27-09-15-type-46-1-0.gfpss");
		mDeveloperModeFiles.put("CREC/CMEC", "CMEC_demo_2020_10_29_type_2_7_2.gfpss");
	}
	
	private LinkedHashMap<String, String> getDeveloperModeFiles() {
		return mDeveloperModeFiles;
	}
	
	@Override
	public boolean shouldContinueWithoutDongle() {
		return true;
	}


	@Override
	public boolean skipWidgetOnReturn() {
		return true;
	}
}
