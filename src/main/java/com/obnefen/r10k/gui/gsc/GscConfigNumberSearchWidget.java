/*
 * Lets the user type or scan a configuration number, searches the local GSC database for matching
 * product entries and lists them; tapping a row opens a GscConfigurationFileWidget for that
 * number. Typing more than two characters starts a background GscConfigNumberSearchTask, except
 * when the connected device passes isMagnaPumpConnected. In that case an 8-character number is
 * first looked up as "<number>.meta" inside the downloaded GSC zip. If found, GetMetaFileTask
 * parses it, asks the device for each listed condition value over direct telegrams, and picks a
 * versioned folder before the search runs. The running search task, the number-search flag and the
 * chosen version folder are static, so every instance of this widget shares them.
 */
package com.obnefen.r10k.gui.gsc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.gui.OnListItemClicked;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.SimpleTextWatcher;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gsc.GscConfigurationUpdateTask;
import com.obnefen.r10k.gsc.GscDBAdapter;
import com.obnefen.r10k.gsc.GscDownloadHelper;
import com.obnefen.r10k.gsc.GscGroup;
import com.obnefen.r10k.gsc.parser.GSCMetaCondition;
import com.obnefen.r10k.gsc.parser.GSCMetaParser;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.HelpOverlayContents;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.mixit.license.BarcodeScanningActivity;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.v26changes.RuntimePermissionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Screen widget whose UI is built in showAsRootWidget; the meta lookup writes instance fields
 * (gscFileNumber, isMagnaGSCPresent) that the later search task reads.
 */
public class GscConfigNumberSearchWidget extends GuiWidget {

	private ListView searchByConfigNumberListView = null;
	private EditText searchByConfigNumberInput = null;
	private Button defaultConfigNumberInput = null;
	private LinearLayout qrConfigNumberInput = null;
	private Context ctx;
	private TextView notAvaiableTextView = null;
	private TextView noConfigFound = null;
	private AppParameterAdapter adapter;	
	/**
	 * The one search task the text watcher replaces; in the non-meta path a newer search cancels
	 * the older one before starting.
	 */
	private static GscConfigNumberSearchTask gscConfigNumberSearchTask = null;
	/**
	 * Set true when the widget is shown, and false after a row is opened or back is pressed.
	 */
	private static boolean isNumberSearch;
	private boolean isMagnaPump = false;

	private GSCMetaParser metaParser;
	/**
	 * Result codes of the meta lookup; device acknowledge codes and -1 travel through the same int
	 * channel, and showMetaAsciiResponseDialog maps 4 to the generic download error.
	 */
	private static final int META_FILE_VERSION_FAIL_NO_DATA = 4;
	private static final int META_FILE_VERSION_FAIL_JANK = 5;
	private static final int META_FILE_VERSION_SUCCESS = 10;

	private GscDBAdapter gsc;
	private GscGroup gscGroup;
	/**
	 * Maps each queried condition value to its condition name; filled as conditions are asked and
	 * read when building conditionsList.
	 */
	private final HashMap<String, String> gscConditionMap =new HashMap<>();
	private final ArrayList<String> conditionsList =new ArrayList<String>();;
	private String gscMetaFileNumber;
	private String gscFileNumber;
	/**
	 * Folder chosen from the meta file for the versioned .gsc entry; an empty string means the
	 * file sits directly under "GSC Files/".
	 */
	private static String fileVersionPath;
	private boolean isMagnaGSCPresent=false;
	/**
	 * Index of the meta condition being queried; the recursive query advances it and
	 * getMetaFileFloderObj resets it to 0 for each run.
	 */
	private int gscConditionsListPosition=0;

	public GscConfigNumberSearchWidget(GuiContext gc, String autoEnUnitName, int anID) {
		super(gc, autoEnUnitName, anID);
	}

	public static void setGscConfigNumberSearchTask(GscConfigNumberSearchTask gscConfigNumberSearchTask) {
		GscConfigNumberSearchWidget.gscConfigNumberSearchTask = gscConfigNumberSearchTask;
	}
	
	public static GscConfigNumberSearchTask getGscConfigNumberSearchTask() {
		return gscConfigNumberSearchTask;
	}

	public static void setNumberSearch(boolean isNumberSearchs){
		GscConfigNumberSearchWidget.isNumberSearch = isNumberSearchs;
	}

	public static boolean isNumberSearch(){
		return isNumberSearch;
	}

	public static void setFileVersionPath(String fileVersionPath) {
		GscConfigNumberSearchWidget.fileVersionPath = fileVersionPath;
	}
	
	@Override
	public void showAsRootWidget(ViewGroup v) {
		setNumberSearch(true);
		ctx = v.getContext();
		LayoutInflater inflater = LayoutInflater.from(ctx);
		// All views must be looked up here before setDefaultConfigNumber and setupSearchByNumber,
		// which both change their visibility.
		View layout =inflater.inflate(R.layout.gsc_search_by_configurationnumber_include, v);

		searchByConfigNumberListView = (ListView) layout.findViewById(R.id.gsc_search_by_confignumber_result_list);
		searchByConfigNumberInput = (EditText) layout.findViewById(R.id.gsc_search_by_confignumber_edittext);

		defaultConfigNumberInput = (Button) layout.findViewById(R.id.gsc_search_by_confignumber_textview);
		qrConfigNumberInput = (LinearLayout) layout.findViewById(R.id.gsc_search_by_confignumber_qr);
		notAvaiableTextView = (TextView) layout.findViewById(R.id.textView1);
		notAvaiableTextView.setVisibility(View.INVISIBLE);
		noConfigFound = (TextView) layout.findViewById(R.id.textView2);
		noConfigFound.setVisibility(View.GONE);

		setDefaultConfigNumber();
		setupSearchByNumber();

		// Runs after setDefaultConfigNumber, so this decides the final visibility of the QR button
		// even when that method hid it.
		if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements()) || LdmUtils.isLCLCDWallmount(gc.getCurrentMeasurements())) {
			qrConfigNumberInput.setVisibility(View.VISIBLE);
		} else {
			qrConfigNumberInput.setVisibility(View.GONE);
		}
		qrConfigNumberInput.setOnClickListener(click -> qrScanSearch());

		// A null current device yields false, so the plain search path is used.
		isMagnaPump = isMagnaPumpConnected((GeniDevice) gc.getCurrentDevice());
		gsc = new GscDBAdapter(R10KApplication.getInstance());
		gscGroup = new GscGroup();
		adapter = new AppParameterAdapter(ctx, 0, new OnListItemClicked<String>() {
			private long lastClickAt = 0;
			@Override
			public void onItemClicked(String entry) {
				// Ignores clicks that come within 2000 ms of the last accepted one; e.g. accepted
				// at 10000 ms, a click at 11500 ms is dropped and one at 12100 ms opens the row.
				if (Math.abs(SystemClock.uptimeMillis()-lastClickAt) > 2000) {
					numberSearchRowClicked(entry);
					lastClickAt = SystemClock.uptimeMillis();
					setNumberSearch(false);
				}
			}
		});
		searchByConfigNumberListView.setAdapter(adapter);
	}

	public void qrScanSearch() {
		// The scanner is only launched when the permission check passes; its result returns
		// through onActivityResult with request code 3.
		if ((RuntimePermissionUtil.getInstance().checkPermission((Activity) ctx, 108))) {
			Intent qrScanIntent = new Intent(ctx, BarcodeScanningActivity.class);
			qrScanIntent.putExtra("GSCConfigNumber", 3);
			((Activity) ctx).startActivityForResult(qrScanIntent, 3);
		}
	}

	protected boolean isMagnaPumpConnected(GeniDevice currentDevice) {
		boolean magnaPump=false;
		if(currentDevice !=null ){
			// Family and type are masked to unsigned byte values; only family 0x01 with type 0x0A
			// or 0x0B counts as a match.
			int family = currentDevice.getUnit_familiy() & 0xff;
			int type = currentDevice.getUnit_type() & 0xff;
			if(family == 0x01)
			{
				if(type == 0x0A || type == 0x0B)
					magnaPump=true;
			}
		}
		return magnaPump;
	}

	private void numberSearchRowClicked(String entry) {
		if (entry != null) {
			// The configuration number is the text before the first '|', e.g. "12345678|..." gives
			// "12345678"; an entry without '|' is used whole.
			String[] splitEntry = entry.split("\\|");
			String configNumber = splitEntry[0];
			boolean isUserGeniStartRequired = true;
			boolean isSaveAsFile = false;

			// Opens the file widget under the next id, with GENI start required and without saving
			// as a file.
			GscConfigurationFileWidget configFileWidget = new GscConfigurationFileWidget(gc, "Configurationfile", getId() + 1, configNumber,
                    isUserGeniStartRequired, isSaveAsFile);
			gc.enterGuiWidget(configFileWidget);
			gc.hideVirtualKeyboard();
		}
	}

	private void setDefaultConfigNumber() {
		String confignumber = null;
		LdmMeasure ldmConfignumber = gc.getCurrentMeasurements()
				.getMeasureOrNoData(new LdmUriImpl("/ProductAndProductionRelated/CurrentConfigurationName"));
		notAvaiableTextView.setVisibility(View.GONE);
		if (ldmConfignumber != null) {
			confignumber = ldmConfignumber.getStringValue();
			// An empty name or "0" is treated the same as a missing measure: only the
			// not-available message stays visible.
			if(confignumber.equals("")|| confignumber.equals("0")) {
				qrConfigNumberInput.setVisibility(View.GONE);
				defaultConfigNumberInput.setVisibility(View.GONE);
				noConfigFound.setVisibility(View.GONE);
				notAvaiableTextView.setVisibility(View.VISIBLE);
				notAvaiableTextView.setText("Configuration file from product \n is not avaiable");
				return;
			}
			final String configNUm= confignumber;
			String messageTxt = "Insert current configuration file no." + configNUm;

			Spannable spannable = new SpannableStringBuilder(messageTxt);
			// Bolds from offset 36 to the end, which covers the appended configuration number.
			spannable.setSpan(new StyleSpan(Typeface.BOLD), 36, messageTxt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			defaultConfigNumberInput.setText(spannable);
			defaultConfigNumberInput.setClickable(true);
			defaultConfigNumberInput.setOnClickListener(v -> {

				qrConfigNumberInput.setVisibility(View.GONE);
				defaultConfigNumberInput.setVisibility(View.GONE);
				// Setting the text fires the text watcher, which starts the search for this
				// number.
				searchByConfigNumberInput.setText(configNUm);
			});
			defaultConfigNumberInput.setOnLongClickListener(v -> {
				defaultConfigNumberInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gscfile_connectedpump_selected, 0, 0, 0);
				// Returns false, so the long press is not reported as handled.
				return false;
			});
		} else {

			qrConfigNumberInput.setVisibility(View.GONE);
			defaultConfigNumberInput.setVisibility(View.GONE);
			noConfigFound.setVisibility(View.GONE);
			notAvaiableTextView.setVisibility(View.VISIBLE);
			notAvaiableTextView.setText("Configuration file from product \n is not avaiable");
		}
	}

	private void setupSearchByNumber() {

		searchByConfigNumberInput.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				qrConfigNumberInput.setVisibility(View.GONE);
				defaultConfigNumberInput.setVisibility(View.GONE);
				notAvaiableTextView.setVisibility(View.GONE);
				noConfigFound.setVisibility(View.GONE);
				// The meta path only reacts to exactly 8 characters; any other length just empties
				// the result list.
				if(isMagnaPump) {
					if (s != null && s.length() == 8) {
						String configurationNumberStr = searchByConfigNumberInput.getText().toString().trim();
						metaParser = new GSCMetaParser(ctx);
						isMagnaFilePresent(configurationNumberStr);
					} else {

						if (adapter != null) {
							adapter.clear();
						}
					}

				} else {
					// The plain path searches from 3 characters on, e.g. "123" starts a search and
					// "12" only clears the list; the task reads the input text itself.
					if (s != null && s.length() > 2) {
						adapter.clear();
						adapter.notifyDataSetChanged();
						if (gscConfigNumberSearchTask != null) {
							gscConfigNumberSearchTask.cancel(true);
						}
						setGscConfigNumberSearchTask(new GscConfigNumberSearchTask());
						gscConfigNumberSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						if (adapter != null) {
							adapter.clear();
						}
					}
				}
			}

		});
		searchByConfigNumberInput.setOnTouchListener((v, event) -> {
			qrConfigNumberInput.setVisibility(View.GONE);
			defaultConfigNumberInput.setVisibility(View.GONE);
			notAvaiableTextView.setVisibility(View.GONE);
			noConfigFound.setVisibility(View.GONE);
			// Dragging over the field hides the keyboard; returning false lets the EditText still
			// handle the touch.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				gc.hideVirtualKeyboard();
			}
			return false;
		});
		// The result list never takes focus, so typing stays in the input field.
		searchByConfigNumberListView.setFocusable(false);
		searchByConfigNumberListView.setFocusableInTouchMode(false);
	}
	/**
	 * For "12345678" this checks the zip entry "GSC Files/12345678.meta"; without it
	 * isMagnaGSCPresent is false, so the search task returns an empty list and "no configuration
	 * found" is shown.
	 */
	private void isMagnaFilePresent(String configurationNumberStr) {
		String gscFile= configurationNumberStr;
		this.gscMetaFileNumber=gscFile+ ".meta";
		this.gscFileNumber=gscFile;
		if(isConfigurationFilePresent(gscMetaFileNumber)){
			// The task is created on the UI thread, where AsyncTask callbacks run.
			gc.runOnUiThread(() -> new GetMetaFileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
		}else{
			isMagnaGSCPresent = false;
			adapter.clear();
			adapter.notifyDataSetChanged();
			setGscConfigNumberSearchTask(new GscConfigNumberSearchTask());
			gscConfigNumberSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public R10kActionBar getActionBar(R10kActionBar bar) {
		R10kActionBar actionBar = super.getActionBar(bar);
		// Adds the GSC download state icon to the default action bar.
		GscConfigurationUpdateTask.UpdateDownloadIconInActionBar(actionBar, gc);
		return actionBar;
	}

	@Override
	public HelpOverlayContents getShowAsRootHelpMap(final Context ctx) {

		HelpOverlayContents rv = new HelpOverlayContents();
		rv.put(searchByConfigNumberInput, R.string.helptitle_gsc_number_search_search_box, R.string.help_gsc_number_search_search_box);
		rv.put(defaultConfigNumberInput, R.string.helptitle_gsc_number_search_search_box, R.string.help_defaultConfigNumberInput);
		rv.put(qrConfigNumberInput, R.string.helptitle_gsc_number_search_search_box, R.string.help_qr_config_number_input);
		return rv;
	}

	private static final String ACK_ERROR = "AckError#";
	private static final String TAG = "GscConfigNumberSearchWidget";

	@Override
	public boolean onBackPressed() {
		// Search tasks disable the whole GUI, so it is re-enabled here before cancelling the
		// running task.
		if (gscConfigNumberSearchTask != null) {
			gc.setDisableEntireGui(false);
			gscConfigNumberSearchTask.cancel(true);
			GscConfigNumberSearchWidget.setNumberSearch(false);
		}
		return false;
	}

	/**
	 * Looks for an entry under "GSC Files/" in the downloaded GSC zip; any failure, such as a
	 * missing zip, is logged and reported as not present.
	 */
	private boolean isConfigurationFilePresent(String filePath){
		String GSCFileName = GscDownloadHelper.getGSCConfigFileName();
		boolean present = false;
		try {
			try (ZipFile file = new ZipFile(GSCFileName)) {
				ZipEntry gscFiles = file.getEntry("GSC Files/" + filePath);
				present = gscFiles != null;
			}
		}catch (Exception e){
			Log.e(TAG, "isMetaFilePresent Exception:" + e.getMessage());
		}
		return present;
	}

	/**
	 * Receives the decoded reply text, or null with an exception describing the failure.
	 */
	public interface OnCallBack {
		void onCompleted(String strResponse, Exception e);
	}

	/**
	 * Receives a result code of the meta lookup; the exception argument is passed as null by every
	 * caller in this file.
	 */
	public interface OnCallBackASCII {
		void onCompleted(int code, Exception e);
	}

	/**
	 * Turns the outcome of a direct telegram into one OnCallBack call: timeouts and rejections
	 * become exceptions with fixed messages, and requestCompleted only logs.
	 */
	private class LdmStatusHandler implements LdmRequestSetStatusHandler {

		OnCallBack mTelListener;

		public LdmStatusHandler(OnCallBack aListener) {
			mTelListener = aListener;
		}

		@Override
		public void requestCompleted() {
			Log.d("<7,20/03>", "requestCompleted");
		}

		@Override
		public void requestTimedOut() {
			mTelListener.onCompleted(null, new Exception("requestTimedOut"));
		}
		@Override
		public void telegramRejected(GeniTelegram request, GeniTelegram reply) {
			mTelListener.onCompleted(null, new Exception("telegramRejected"));
		}

		@Override
		public boolean telegramTimedOut(GeniTelegram request) {
			mTelListener.onCompleted(null, new Exception("telegramTimedOut"));
			return false;
		}

		@Override
		public GeniTelegram geniReply(GeniTelegram request, GeniTelegram reply, LdmValues measures,boolean everythingIsOK) {
			// Request and reply APDUs are paired by position, so a count mismatch throws instead
			// of mixing answers.
			List<GeniAPDU> requestApdus = request.parseAsApduList();
			List<GeniAPDU> rplayApdus = reply.parseAsApduList();

			if (requestApdus.size() != rplayApdus.size()) {
				throw new IllegalStateException("Request and reply does not have same number of APDUs. Mismatched reply?");
			}

			Iterator<GeniAPDU> replayApduIterator = rplayApdus.iterator();

			StringBuilder resPonse=new StringBuilder();
			for (GeniAPDU requetstApdu : requestApdus) {
				GeniAPDU replayapdu = replayApduIterator.next();
				int acknowledgeCode = replayapdu.getAcknowledgeCode();

				int opSpec = requetstApdu.getOperationSpecifier();
				// Only acknowledge code 0 with operation specifier 0 yields text: the data bytes
				// are decoded with the default charset, a newline is appended, and the callback
				// gets the text accumulated so far.
				if (acknowledgeCode == 0) {
					switch (opSpec) {
						case 0:
							int len = replayapdu.getDataLength();
							byte[] rawData = new byte[len];
							for (int i = 0; i < len; ++i) {
								rawData[i] = replayapdu.getDataByte(i);
							}

							resPonse.append(new String(rawData)).append("\n");
							mTelListener.onCompleted(resPonse.toString(), null);
							break;
						default:
							break;
					}
				} else {
					// The acknowledge code is carried in the message, e.g. code 2 gives
					// "AckError#2", which the caller parses back to 2.
					mTelListener.onCompleted(null, new Exception(ACK_ERROR + acknowledgeCode));
				}
			}

			return null;
		}
	}


	/**
	 * Queries the meta conditions one at a time: each reply callback advances
	 * gscConditionsListPosition and recurses, so the next telegram is only sent after the previous
	 * answer. Once every position is done it reports -1; a "-" reply reports
	 * META_FILE_VERSION_FAIL_NO_DATA and stops.
	 */
	private void gscConditionsListGetResponse(final String[] strMetaConditionValue, final OnCallBackASCII metaResponseCallBack) {
		if(gscConditionsListPosition < metaParser.gsc_condit_list.size()){
			GSCMetaCondition gsc_condit = metaParser.gsc_condit_list.get(gscConditionsListPosition);
			gscConditionMap.put(gsc_condit.value,gsc_condit.name);

			// geniClass and geniId come from the meta file as text and are parsed as decimal
			// integers.
			getASCIIMetaResponse(Integer.parseInt(gsc_condit.geniClass), Integer.parseInt(gsc_condit.geniId), (strResponse, e) -> {
				if (e == null) {
					if (strResponse != null) {
						if (strResponse.trim().equals("-")) {
							metaResponseCallBack.onCompleted(META_FILE_VERSION_FAIL_NO_DATA, null);
						} else if (strResponse.trim().startsWith("GSC_V") || strResponse.trim().startsWith("")) {
							// A reply is stored for its position only if the condition value
							// contains the trimmed reply; the trailing newline added in geniReply
							// is removed by trim.
							if (gsc_condit.value.contains(strResponse.trim())) {
								strMetaConditionValue[gscConditionsListPosition] = strResponse.trim();
							}
							gscConditionsListPosition++;
							gscConditionsListGetResponse(strMetaConditionValue,metaResponseCallBack);
						} else {
							metaResponseCallBack.onCompleted(META_FILE_VERSION_FAIL_JANK, null);
						}
					}
				} else {
					// Acknowledge errors pass the device code on, e.g. "AckError#2" reports 2;
					// timeouts and rejections report META_FILE_VERSION_FAIL_NO_DATA.
					if (Objects.requireNonNull(e.getMessage()).contains(ACK_ERROR)) {
						metaResponseCallBack.onCompleted(Integer.parseInt(e.getMessage().replace(ACK_ERROR, "").trim()), null);		
						
					} else {
						metaResponseCallBack.onCompleted(META_FILE_VERSION_FAIL_NO_DATA, null);
					}
				}
			});
		}else{
			metaResponseCallBack.onCompleted(-1,null);
		}
	}

	private void getASCIIMetaResponse(int geniClass, int geniID, final OnCallBack aListener) {

		// Used as the destination when no current device is set; otherwise the device handle is
		// used.
		byte adr = 0x20;
		if (gc.hasCurrentDevice()) {
			GeniDevice device = (GeniDevice) gc.getCurrentDevice();
			adr = device.getAddress().getDeviceHandle();
		}

		GeniBuilder geniBuilder = new GeniBuilder((byte) 0x27, (byte) 1, adr);
		// One APDU of the given class with operation 0 and the id as its only data byte.
		geniBuilder.addAPDU(geniClass, 0, new byte[]{(byte) geniID});
		GeniTelegram geniTelegram = geniBuilder.close().asTelegram();

		int respoonseTimeOut = 1000;// 1 sec

		List<GeniTelegram> geniTelegrams = new ArrayList<>();
		geniTelegrams.add(geniTelegram);

		// The GUI stays disabled until GetMetaFileTask finishes and re-enables it in onPostExecute
		// or onCancelled.
		gc.setDisableEntireGui(true);

		LdmStatusHandler handler = new LdmStatusHandler(aListener);
		gc.sendDirectTelegrams(geniTelegrams, handler, respoonseTimeOut);
	}

	/**
	 * Runs the database search off the UI thread; the GUI is disabled from onPreExecute until
	 * onPostExecute or onCancelled.
	 */
	public class GscConfigNumberSearchTask extends AsyncTask<Void,Void,List<String>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			gc.setDisableEntireGui(true);
		}

		@Override
		protected List<String> doInBackground(Void... params) {
			List<String> parameterStringlist = new ArrayList<>();
			// The plain path searches the input as typed; the meta path searches only when the
			// versioned or fallback .gsc entry was found and the input has 8 characters, and
			// otherwise returns an empty list.
			if(!isMagnaPump) {
				parameterStringlist = getDetailGSCFile(searchByConfigNumberInput.getText().toString().trim());

			} else{
				try{
					if(isCancelled()){
						return parameterStringlist;
					}

					String configNumber = searchByConfigNumberInput.getText().toString().trim();
					if(isMagnaGSCPresent) {
						if (configNumber.length() == 8) {
							parameterStringlist = getDetailGSCFile(configNumber);
						}
					}else {
						return parameterStringlist;
					}
				}catch(Exception ex){
					Log.e(TAG,"GSC:2 Magna implementation:"+ex.getMessage());
				}
			}
			return parameterStringlist;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			gc.setDisableEntireGui(false);
			adapter.clear();
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onPostExecute(List<String> parameterStringlist) {
			super.onPostExecute(parameterStringlist);
			gc.setDisableEntireGui(false);
			// An empty result shows the not-found message; the list itself was already cleared by
			// the code that started the task.
			if (parameterStringlist.isEmpty()) {
				noConfigFound.setVisibility(View.VISIBLE);
			}else{
				adapter.clear();
				noConfigFound.setVisibility(View.GONE);
				adapter.addAll(parameterStringlist);
			}
			adapter.notifyDataSetChanged();
		}

		/**
		 * Two queries: product rows matching the number, then their parameters through a query
		 * string built by gscGroup. Each product's GSCFileName is turned into a display row, and
		 * null rows are skipped. On cancel or exception the rows gathered so far are returned, and
		 * both cursors are closed in finally.
		 */
		private List<String> getDetailGSCFile(String configNumber) {
			List<String> parameterStringlist = new ArrayList<>();
			Cursor gscProduct = null;
			Cursor gscProductParameter = null;
			try {
				gscProduct = gsc.getProductNumbers(configNumber);
				if(isCancelled()){ return parameterStringlist; }

				if (null != gscProduct && gscProduct.getCount() != 0) {
					String gscFiles = gscGroup.getGscQueryString(gscProduct);
					gscProductParameter = gsc.getProductNumbersAndParameters(gscFiles);
					if (null != gscProductParameter && gscProductParameter.getCount() != 0) {
						gscGroup.setParameters(gscProductParameter);
						if (gscProduct.moveToFirst()) {
							do {
								String number = gscProduct.getString(gscProduct.getColumnIndex("GSCFileName"));
								String parameterString = gscGroup.getParameterStrings(number);
								if (parameterString != null) {
									parameterStringlist.add(parameterString);
								}
								if(isCancelled()){ return parameterStringlist; }
							} while (gscProduct.moveToNext());
						}
					}
				}
			
			} catch (Exception e) {
				Log.e("Error", e.toString());
			} finally {
				if (gscProductParameter != null) {
					gscProductParameter.close();
				}
				if (gscProduct != null) {
					gscProduct.close();
				}
			}
			return parameterStringlist;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// The scanned text is split on ':', e.g. "CFG:12345678" gives "12345678" and "12345678" is
		// used as is; more parts show wrongQRDialog. A null extra raises an exception that is
		// caught and logged.
		if (requestCode == 3 && intent != null) {
			String temp = intent.getStringExtra("GSCConfigNumber");
			try {
				temp = temp.trim();
				String[] config = temp.split(":");
				if (config.length == 2) {
					updateEditTextValue(config[1].trim());
				} else if (config.length == 1) {
					updateEditTextValue(config[0].trim());
				} else {
					wrongQRDialog();
				}
			}catch (Exception ex)
			{
				Log.e("GscConfigNumberSearchWidget", "Exception "+ex);
			}
		}
	}

	/**
	 * findViewById on the EditText returns the view itself when its id matches; setting the text
	 * fires the watcher, which starts the search.
	 */
	private void updateEditTextValue(String confignumber) {
		EditText editText = (EditText) searchByConfigNumberInput.findViewById(R.id.gsc_search_by_confignumber_edittext);
		editText.setText(confignumber);
	}
	/**
	 * Resolves which .gsc file applies to the connected device, then starts the search task;
	 * doInBackground blocks until all device answers arrive.
	 */
	public class GetMetaFileTask extends AsyncTask<Void,Void,Integer>
	{
		private boolean isResponseGot=false;
		ProgressDialog dialog=null;
		private int resultASCIICode=0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog= new ProgressDialog(ctx);
			gc.setDisableEntireGui(true);
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			return getMetaFileFloderObj(gscMetaFileNumber);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			gc.setDisableEntireGui(false);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			gc.setDisableEntireGui(false);
			// On success the name gets the chosen folder, e.g. folder "v2" and number "12345678"
			// give "v2/12345678.gsc"; an empty folder gives "12345678.gsc", and a null folder
			// starts no search.
			if (result == META_FILE_VERSION_SUCCESS) {
				if (fileVersionPath != null) {
					if(!fileVersionPath.equals("")){
						gscFileNumber=fileVersionPath+"/"+ gscFileNumber+".gsc";
					}else{
						gscFileNumber=gscFileNumber+".gsc";
					}
					isMagnaGSCPresent=isConfigurationFilePresent(gscFileNumber);
					adapter.clear();
					adapter.notifyDataSetChanged();
					setGscConfigNumberSearchTask(new GscConfigNumberSearchTask());
					gscConfigNumberSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			} else if (result == META_FILE_VERSION_FAIL_JANK) {
				// gscFileNumber is reset by isMagnaFilePresent for each 8-character input, so the
				// suffix is appended once per lookup.
				gscFileNumber=gscFileNumber+".gsc";
				// no matching version in the meta file, fall back to the unversioned .gsc file
				isMagnaGSCPresent=isConfigurationFilePresent(gscFileNumber);
				adapter.clear();
				adapter.notifyDataSetChanged();
				setGscConfigNumberSearchTask(new GscConfigNumberSearchTask());
				gscConfigNumberSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				// Any other code, a device acknowledge code or META_FILE_VERSION_FAIL_NO_DATA, is
				// shown in a dialog and no search runs.
				isMagnaGSCPresent=false;
				showMetaAsciiResponseDialog(result);
			}
		}
		/**
		 * Resets the shared lookup state, parses the meta file and sizes the answer array to its
		 * condition count before any telegram is sent.
		 */
		private int getMetaFileFloderObj(final String gscMetaFileNumber) {

			isResponseGot = false;
			resultASCIICode = 0;
			gscConditionsListPosition = 0;
			conditionsList.clear();
			metaParser.parseGSCMetaFile(gscMetaFileNumber);
			final String[] strMetaConditionValue = new String[metaParser.gsc_condit_list.size()];
			// This callback is the only place that sets isResponseGot. The polling loop below
			// keeps the background thread sleeping in 2 s steps until it runs. resultASCIICode
			// ends as META_FILE_VERSION_SUCCESS, META_FILE_VERSION_FAIL_JANK or the code passed in.
			gscConditionsListGetResponse(strMetaConditionValue,(result, e) -> {
				resultASCIICode = result;
				if (result != -1) {
					isResponseGot = true;
					return;
				}
				// Keeps only conditions whose stored answer equals the whole condition value, and
				// turns them into condition names.
				for (int i = 0; i < metaParser.gsc_condit_list.size(); i++) {
					if (metaParser.gsc_condit_list.get(i).value.equals(strMetaConditionValue[i])) {
						conditionsList.add(gscConditionMap.get(strMetaConditionValue[i]));
					}
				}

				String ref = getVersionRrf(conditionsList);
				if (ref != null) {
					setFileVersionPath(metaParser.getFileVersion(ref));
					resultASCIICode = META_FILE_VERSION_SUCCESS;
				} else {
					resultASCIICode = META_FILE_VERSION_FAIL_JANK;
				}
				isResponseGot = true;
			});
			// wait until all condition responses have been received
			while (!isResponseGot) {
				try {
					// The result is seen at most about 2 s after the last answer arrives.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					Log.e("Error", e.getMessage());
					Thread.currentThread().interrupt();
				}
			}
			return resultASCIICode;
		}
		/**
		 * Collects, for every matched condition name, the version entries with that condition
		 * value, keyed by priority; a later entry with the same priority replaces an earlier one.
		 * Returns the ref of the smallest priority, e.g. {2:"A", 1:"B"} gives "B"; a null or empty
		 * list, or no match, gives null.
		 */
		private String getVersionRrf(List<String> conditionlist){
			HashMap<Integer, String> versionMap = new HashMap<>();
			if(conditionlist != null && !conditionlist.isEmpty()){
				String ref = null;
				for (int i = 0; i < conditionlist.size(); i++) {
					for (int j = 0; j < metaParser.gsc_version_list.size(); j++) {
						if (metaParser.gsc_version_list.get(j).conditionValue.equals(conditionlist.get(i))) {
							versionMap.put(metaParser.gsc_version_list.get(j).priority, metaParser.gsc_version_list.get(j).ref);
						}
					}
				}
				if(versionMap.size() > 0) {
					ref = versionMap.get(Collections.min(versionMap.keySet()));
					return ref;
				}
			}

			return null;
		}
		private void showMetaAsciiResponseDialog(int ackCode) {
			final R10kDialog dialog = gc.createDialog();
			// Codes 1 and 2 get their own messages, while 3 and 4 share the generic error; any
			// other code shows the dialog with its title only.
			if (ackCode == 1) {
				dialog.setText(R.string.gsc_file_download_error_class_unknown);
			} else if (ackCode == 2) {
				dialog.setText(R.string.gsc_file_download_error_ID_unknown);
			} else if (ackCode == 3) {
				dialog.setText(R.string.gsc_file_download_error);
			} else if (ackCode == 4) {
				dialog.setText(R.string.gsc_file_download_error);
			}

			dialog.setTitle(R.string.gsc_download_libary_cancel_downloading_title);

			dialog.setYesButtonText(R.string.caps_catalog_error_ok);
			dialog.setYesListener(dialog::hide);
			dialog.show();

		}
	}
}
