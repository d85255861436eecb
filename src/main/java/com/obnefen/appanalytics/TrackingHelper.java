package com.obnefen.appanalytics;

import android.app.Activity;
import android.content.Context;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TrackingHelper {

	private static final String TRACKING_SERVER = "metrics.vendor.example";
	private static final String TRACKING_RSID = "YOUR_REPORT_SUITE_ID";
	private static final String TRACKING_GENERAL = "General";
	private static final String TRACKING_REMOTE = "Remote";
	private static final String TRACKING_CAPS = "CAPS";

	/**
	 * Values a Track carries in slots 2, 3, 25, 26, 27 and 51 are overwritten when track sets
	 * those slots, while slot 1 is filled only if the Track left it empty.
	 */
	private static final int PROP_EVAR_PUMP_MODEL = 2;
	private static final int PROP_APP_VERSION = 51;

	public static final String APPSTATE_SEPARATOR = ":";

	public static final String HIER_SEPARATOR = "/";

	private static final int PROP_RADIO_OR_IR = 1;
	private static final String TAG = "TrackingHelper";
	private static final int PROP_DAY_OF_WEEK = 25; // Ex: Thursday
	private static final int PROP_TIME = 26; // Ex: 22-23
	private static final int PROP_WORKDAY_OR_WEEKEND = 27; // ex: Weekday
	private static final int PROP_REMOTE_OR_CAPS = 3;

	private static TrackingThread myTrackingThread;
	private static final List<Runnable> TODO = new ArrayList<>();

	private TrackingHelper() {

	}

	private static void addJob(Runnable job) {
		Log.d(TAG, "addJob: " + job);
		synchronized (TODO) {
			if (TODO.size() < 500) {
				TODO.add(job);
			} else {
				Log.e(TAG, "addJob ignored job as queue is overflowing!");
			}
			TODO.notifyAll();
		}
	}

	public static void startActivity(final Activity activity) {
		// Creates the worker on the first call only; later calls reuse the running thread.
		if (myTrackingThread == null) {
			myTrackingThread = new TrackingThread();
			myTrackingThread.start();
		}
		addJob(() -> ADMS_Measurement.sharedInstance(activity).startActivity(activity));
	}

	public static void stopActivity() {
		addJob(() -> ADMS_Measurement.sharedInstance().stopActivity());
	}

	public static void configureAppMeasurement(final Activity activity) {
		addJob(() -> {
			try {
				ADMS_Measurement am = ADMS_Measurement.sharedInstance(activity);
				am.setOfflineTrackingEnabled(true);
				am.configureMeasurement(TRACKING_RSID, TRACKING_SERVER);
				Log.d(TAG, "Configured for tracking server " + TRACKING_SERVER + " using rsid=" + TRACKING_RSID);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		});
	}

	public static void track(final GuiContext gc, final Activity activity, final Track track) {
		addJob(() -> {
			Log.d(TAG, track.toString());
			ADMS_Measurement am = ADMS_Measurement.sharedInstance(activity);
			{
				// Clears values left from the previous hit on the shared instance so the props and
				// eVars of one Track do not leak into the next.
				am.clearVars();

				if (track.getAppState() != null)
					am.setAppState(track.getAppState());

				// For example an id of 7 is sent as "event7".
				if (track.getEventId() != 0) {
					am.setEvents("event" + track.getEventId());
				}

				for (Integer i : track.getEvars().keySet()) {
					am.setEvar(i, track.getEvars().get(i));
				}
				for (Integer i : track.getProps().keySet()) {
					am.setProp(i, track.getProps().get(i));
				}

				// picks up the value and decides which channel
				if (track.getApp() != null) switch (track.getApp()) {
					case REMOTE:
						am.setChannel(TRACKING_REMOTE);
						am.setProp(PROP_REMOTE_OR_CAPS, TRACKING_REMOTE);
						am.setEvar(PROP_REMOTE_OR_CAPS, TRACKING_REMOTE);
						break;
					case CAPS:						
						am.setChannel(TRACKING_CAPS);
						am.setProp(PROP_REMOTE_OR_CAPS, TRACKING_CAPS);
						am.setEvar(PROP_REMOTE_OR_CAPS, TRACKING_CAPS);
						break;
					case GENERAL:
						am.setChannel(TRACKING_GENERAL);
						am.setProp(PROP_REMOTE_OR_CAPS, TRACKING_GENERAL);
						am.setEvar(PROP_REMOTE_OR_CAPS, TRACKING_GENERAL);
						break;
					default:
						break;
				}

				am.setHier(1, track.getHier());

				// Runs after the Track's own values, so the time and device slots it writes take
				// precedence.
				addMandatoryProperties(gc, am, activity);

				String APP_VERSION = gc.getAppVersionString();
				am.setProp(PROP_APP_VERSION, APP_VERSION);
				am.setEvar(PROP_APP_VERSION, APP_VERSION);

				debugLog(am);

				am.track();
			}
		});
	}

	private static void debugLog(ADMS_Measurement am) {
		String APPSTATE = am.getAppState();
		Log.d(TAG, "channel=" + am.getChannel() + ", appState=" + APPSTATE + ", hier1=" + am.getHier(1) + ", events=" + am.getEvents());
		for (int i = 0; i < 100; i++) {
			String p = am.getProp(i);
			String e = am.getEvar(i);
			if (p != null || e != null) {
				Log.d(TAG, "prop" + i + "=" + p + ", evar" + i + "=" + e);
			}
		}
	}

	private static void addMandatoryProperties(GuiContext gc, ADMS_Measurement am, Context context) {
		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);

		// Day of week
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.US);
		String dayOfWeek = sdf.format(now);
		am.setProp(PROP_DAY_OF_WEEK, dayOfWeek);
		Log.d(TAG, "Prop25: " + dayOfWeek);

		// Hours: 00-01
		DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
		df.setMinimumIntegerDigits(2);
		// Two-digit hour range: hourOfDay 22 gives "22-23" and 9 gives "09-10"; hour 23 gives
		// "23-24" because the end is not wrapped.
		String hours = df.format(hourOfDay) + "-" + df.format(hourOfDay + 1);
		am.setProp(PROP_TIME, hours);
		Log.d(TAG, "Prop26: " + hours);

		int dayOfWeekInt = cal.get(Calendar.DAY_OF_WEEK);
		// Note Calendar.SUNDAY == 1
		// Note Calendar.SATURDAY == 7
		String weekorWeekday = (dayOfWeekInt == Calendar.SUNDAY || dayOfWeekInt == Calendar.SATURDAY) ? "Weekend" : "Weekday";
		am.setProp(PROP_WORKDAY_OR_WEEKEND, weekorWeekday);
		Log.d(TAG, "Prop27: " + weekorWeekday);

		if (gc.hasCurrentDevice()) {
			// prop1 must contain IR, Radio or BLE
			if (am.getProp(PROP_RADIO_OR_IR) == null) {
				// Only the connection states listed below set a label; any other state leaves it
				// empty, and prop1 is written either way.
				String er = "";
				switch (gc.getCurrentConnectionState()) {
					case IR:
						er = "IR";
						break;
					case BLE_DIRECT:
					case BLE_LIST:
						er = "BLE";
						break;
					case RADIO_DIRECT:
					case RADIO_LIST:
						er = "Radio";
						break;
				}
				am.setProp(PROP_RADIO_OR_IR, er);
			}
			String currentDeviceName = GuiWidget.getCurrentDeviceName(context, gc.getCurrentMeasurements());
			Log.d(TAG, "Prop+Evar" + PROP_EVAR_PUMP_MODEL + ": " + currentDeviceName);
			am.setProp(PROP_EVAR_PUMP_MODEL, currentDeviceName);
			am.setEvar(PROP_EVAR_PUMP_MODEL, currentDeviceName);
		}
	}

	/**
	 * Joins the non-null elements with the delimiter after replacing any delimiter inside an
	 * element with a space: ["a/b", null, "c"] with "/" gives "a b/c", and an empty list gives "".
	 */
	public static String joinWithDelimiterFixing(List<String> r, String delimiter) {
		Iterator<String> it = r.iterator();
		if (!it.hasNext()) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			while (it.hasNext()) {
				String str = it.next();
				if (str != null) {
					if (sb.length() > 0) {
						sb.append(delimiter);
					}
					str = str.replace(delimiter, " ");
					sb.append(str);
				}
			}
			return sb.toString();
		}
	}

	private static class TrackingThread extends Thread {
		@Override
		public void run() {
			for (;;) {
				Runnable log = null;
				try {
					synchronized (TODO) {
						if (TODO.isEmpty()) {
							Log.d(TAG, "TrackingThread waiting for job.");
							TODO.wait();
						}
						if (!TODO.isEmpty()) {
							log = TODO.remove(0);
						}
					}
					if (log != null) {
						Log.d(TAG, "TrackingThread got a job to run: " + log);
						log.run();
						Log.d(TAG, "TrackingThread job completed: " + log);
					}
				} catch (InterruptedException e) {
					Log.e(TAG, "TrackingThread failed with job " + log, e);
					Thread.currentThread().interrupt();
				}
			}
		}
	}
}
