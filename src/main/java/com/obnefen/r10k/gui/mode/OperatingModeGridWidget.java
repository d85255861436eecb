/*
 * Shows a grid of the device's operating modes, lets the user pick one, and sends the matching
 * command or mode value to the device. Three parallel tables list nine mode names, icons and
 * commands at matching indexes. initModeValues passes them through filterBruttoList, which keeps
 * only the modes the current device supports and stores labels, resources, mode_cmd and the
 * position of the mode the device reports. showAsRootWidget must run first, because it creates the
 * grid, view flipper and click handlers that the later calls use. Value notifications scroll the
 * grid to the reported mode, and handleOkClicked then either writes the mode value directly
 * (XConnect) or sends the command stored at the selected position.
 */
package com.obnefen.r10k.gui.mode;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.FontUtils;
import com.obnefen.r10k.gui.AnimationListenerAdaptor;
import com.obnefen.r10k.gui.EditorWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.initialsetup.scala.InitialSetupGuiContextDelegateScala;
import com.obnefen.r10k.gui.initialsetup.xconnect.PumpVentingHelper;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid editor whose selection lives in two indexes: selectedIndex for the device's reported mode
 * and selectedPostion for the cell the user chose.
 */
public class OperatingModeGridWidget extends EditorWidget {

	/**
	 * Mode names as the device's option values spell them; index i here pairs with index i in
	 * mode_res_brutto and mode_cmd_brutto, so all three arrays must keep the same length and
	 * order.
	 */
	private static final String[] mode_optionstrings_brutto = new String[] { 
		"Stop",
		"Min",
		"Normal",
		"Max",
		"Hand",
		"OperatingModeUserDef",
		"UserDefinedSpeed",
		"Single",
		"Twin"
	};

	/**
	 * Icon for each mode name at the same index; resourceFilter later replaces the normal-mode
	 * icon.
	 */
	static final int[] mode_res_brutto = new int[] { 
		R.drawable.operatingmode_button_stop,
		R.drawable.operatingmode_button_minimum,
		R.drawable.operatingmode_button_normal,
		R.drawable.operatingmode_button_maximum,
		R.drawable.operatingmode_button_hand,
		R.drawable.operatingmode_button_stop,
		R.drawable.operating_mode_userdefinedspeed, 
		R.drawable.operatingmode_button_single,
		R.drawable.operatingmode_button_twin
	};

	/**
	 * Command for each mode name at the same index, used by operatingModeToCommand and
	 * filterBruttoList.
	 */
	private static final LdmUri[] mode_cmd_brutto = new LdmUri[] { 
		LdmUris.CMD_STOP,
		LdmUris.CMD_MIN,
		LdmUris.CMD_START,
		LdmUris.CMD_MAX,
		LdmUris.CMD_HAND,
		LdmUris.CMD_USER_DEF,
		LdmUris.CMD_USER_DEFINED_SPEED,
		LdmUris.CMD_SINGLE,
		LdmUris.CMD_TWIN
	};
	
	GridView mGridView;
	ModeGridviewAdapter modeGridviewAdapter;
	/**
	 * Filtered commands in the same order as labels and resources; handleSetClicked and
	 * handleOkClicked index it with selectedPostion.
	 */
	protected LdmUri[] mode_cmd;
	private String[] labels;
	private int[] resources;
	/**
	 * Measurement holding the device's current mode; filterBruttoList sets it on every call.
	 */
	private LdmUri uri;
	ViewFlipper vf;
	/**
	 * Grid position the user last tapped or a refresh scrolled to; it decides which mode OK sends.
	 */
	private int selectedPostion;
	Context mContext;
	boolean isScalaInitialSetupOperatingMode;
	/**
	 * Position in labels of the device's mode, as set by init, or of the tapped cell once
	 * setTickMark copies selectedPostion into it.
	 */
	int selectedIndex;
	/**
	 * Tag text of the highlighted cell, which changeSelection compares with every visible cell's
	 * tag; it is reset to a placeholder before each new selection.
	 */
	String modeselect_item_label;
	OperatingModeGridWidget instance;
    GuiContext gc;
    /**
     * Venting status at which handleOkClicked shows the venting override dialog instead of
     * changing the mode.
     */
    private static final int pumpVentingStatusValue = 111;


	/**
	 * The initial-setup flag can only be true on a Scala1 device, when widgetId equals the hash
	 * code of SCALA_INITIAL_SETUP_OPERATING_MODE; it turns off the set panel and OK handling.
	 */
	public OperatingModeGridWidget(GuiContext gc, String name, int widgetId) {

		super(gc, name, widgetId);
		selectedIndex = 0;
		selectedPostion = 0;
		isScalaInitialSetupOperatingMode = false;
		modeselect_item_label = "Null";
		instance = this;
		this.gc = gc;

		if (LdmUtils.isScala1(gc.getCurrentMeasurements())) {
			isScalaInitialSetupOperatingMode = (widgetId == GuiContext.WIDGET_ID.SCALA_INITIAL_SETUP_OPERATING_MODE.hashCode());
		} else {
			isScalaInitialSetupOperatingMode = false;
		}
	}

	/**
	 * Requests the mode measurement for the device family; XConnect and Scala1 also get the
	 * scheduling block, and other devices only OPERATINGMODE.
	 */
	@Override
	public void addUrisRequiredForDisplay(LdmValueGroup g0)
	{
		super.addUrisRequiredForDisplay(g0);
		if (LdmUtils.isXConnect(gc.getCurrentMeasurements())) {
			
			g0.addChild(LdmUris.GEP40_SCHEDULING_MAIN);
			List<LdmUri> temp = new ArrayList<LdmUri>();
			temp.add(LdmUris.XCONNECT_OPERATION_MODE);
			addUriList(g0, temp);
			temp.clear();
		}
		else if (LdmUtils.isScala1(gc.getCurrentMeasurements())) {
			
			g0.addChild(LdmUris.GEP40_SCHEDULING_MAIN);
			List<LdmUri> temp = new ArrayList<LdmUri>();
			temp.add(LdmUris.SCALA_SYSTEM_MODE);
			addUriList(g0, temp);
			temp.clear();
		} else {
			g0.addChild(LdmUris.OPERATINGMODE);
		}
	}
	/**
	 * Unlike the display set, the list view also registers all nine mode commands, plus the
	 * family's mode value and scheduling block.
	 */
	@Override
	public void addUrisForListView(LdmValueGroup g) {
		super.addUrisForListView(g);
		g.addChildren(mode_cmd_brutto);
		if (LdmUtils.isXConnect(gc.getCurrentMeasurements())) {
			
			g.addChild(LdmUris.GEP40_SCHEDULING_MAIN);
			List<LdmUri> temp = new ArrayList<LdmUri>();
			temp.add(LdmUris.XCONNECT_OPERATION_MODE);
			addUriList(g, temp);
			temp.clear();
		} else if (LdmUtils.isScala1(gc.getCurrentMeasurements())) {
			
			g.addChild(LdmUris.GEP40_SCHEDULING_MAIN);
			List<LdmUri> temp = new ArrayList<LdmUri>();
			temp.add(LdmUris.SCALA_SYSTEM_MODE);
			addUriList(g, temp);
			temp.clear();
		}
	}
	
	/**
	 * Only XConnect and Scala1 add their mode value here; other devices add nothing beyond the
	 * superclass.
	 */
	@Override
	public void addUrisForRootWidget(LdmValueGroup g) {
		super.addUrisForRootWidget(g);
		if (LdmUtils.isXConnect(gc.getCurrentMeasurements())) {
			List<LdmUri> temp = new ArrayList<LdmUri>();
			temp.add(LdmUris.XCONNECT_OPERATION_MODE);
			addUriList(g, temp);
			temp.clear();
		} else if (LdmUtils.isScala1(gc.getCurrentMeasurements())) {
			List<LdmUri> temp = new ArrayList<LdmUri>();
			temp.add(LdmUris.SCALA_SYSTEM_MODE);
			addUriList(g, temp);
			temp.clear();
		}
	}
	
	/**
	 * Matches the option name exactly, case included, against the brutto names; for example "Max"
	 * sits at index 3 and returns CMD_MAX. An unknown name returns null, and oMode and its option
	 * value must not be null.
	 */
	public static LdmUri operatingModeToCommand(LdmMeasure oMode) {
		String modeString = oMode.getLdmOptionValue().getName();

		for (int i = 0; i < mode_optionstrings_brutto.length; i++) {
			if (mode_optionstrings_brutto[i].equals(modeString))
				return mode_cmd_brutto[i];
		}
		return null;
	}

	/**
	 * Reads mGridView, so it works only after showAsRootWidget.
	 */
	public Context getContext() {
		return mGridView.getContext();
	}

	/**
	 * A manual refresh always re-syncs the grid; other refreshes re-sync only when the reported
	 * mode differs from labels[selectedIndex], ignoring case and surrounding spaces.
	 */
	@Override
	public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind refreshKind) {

		if (refreshKind == RefreshKind.MANUAL) {
			scrollToActiveItem(measurements);
			return;
		}

		LdmMeasure measure = measurements.getMeasure(uri);
		if (measure != null && measure.getLdmOptionValue() != null) {
			String pumpcurrentMode = measure.getLdmOptionValue().getName();
			// If labels shrank below selectedIndex, the empty string makes any non-empty reported
			// mode count as different and triggers a re-sync.
			String appCurrentMode = selectedIndex < labels.length ? labels[selectedIndex] : "";
			Log.d("Operating Mode", "pumpcurrentMode:" + pumpcurrentMode);
			Log.d("Operating Mode", "appCurrentMode:" + appCurrentMode);
			if (!appCurrentMode.trim().equalsIgnoreCase(pumpcurrentMode.trim())) {
				scrollToActiveItem(measurements);
			}
		}
	}

	/**
	 * Finds the reported mode in labels by exact match, highlights it, closes the set panel and
	 * rebuilds the adapter. Without a match nothing changes; before the grid exists only
	 * selectedIndex is updated.
	 */
	protected void scrollToActiveItem(LdmValues measurements) {
		
		LdmMeasure operatingModeMeasure = measurements.getMeasure(uri);
		if (operatingModeMeasure != null && operatingModeMeasure.getLdmOptionValue() != null) {
			String currentOperatingModeInPump = operatingModeMeasure.getLdmOptionValue().getName();
			for (int i = 0; i < labels.length; i++) {
				String ob = labels[i];
				if (ob.equals(currentOperatingModeInPump)) {
					selectedIndex = i;

					if (mGridView != null) {
						mGridView.setSelection(i);
						modeselect_item_label = ob;
						// With a null view, changeSelection highlights only the cell whose tag
						// matches the label stored just above.
						changeSelection(getContext(), null);
						hideSetView();
						// setTickMark copies selectedPostion into selectedIndex, so this
						// assignment must come before it.
						selectedPostion = selectedIndex;
						setTickMark();
					}
				}
			}
		}
	}

	/**
	 * Shows flipper child 0 with the to-bottom animations and sets the flipper to GONE, which is
	 * the state showSetView checks for.
	 */
	private void hideSetView() {
		vf.setInAnimation(vf.getContext(), R.anim.viewflipper_in_tobottom_anim);
		vf.setOutAnimation(vf.getContext(), R.anim.viewflipper_out_tobottom_anim);
		vf.getOutAnimation().setAnimationListener(new AnimationListenerAdaptor.InvisibleOnAnimationEnd(vf));
		vf.setDisplayedChild(0);
		vf.setVisibility(View.GONE);
	}

	/**
	 * Opens the set panel (flipper child 2) with the from-bottom animations, only while it is
	 * hidden and never in the initial-setup variant.
	 */
	private void showSetView() {
		if (isScalaInitialSetupOperatingMode) {
			return;
		}
		if (vf.getVisibility() == View.GONE) {
			vf.setInAnimation(vf.getContext(), R.anim.viewflipper_in_frombottom_anim);
			vf.setOutAnimation(vf.getContext(), R.anim.viewflipper_out_frombottom_anim);
			vf.setVisibility(View.VISIBLE);
			vf.setDisplayedChild(2);

			// A background thread waits 50 ms, then reapplies selectedPostion on the UI thread
			// once the flipper has been shown; an interruption or other exception just drops the
			// reselect.
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						sleep(50);
						gc.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mGridView.setSelection(selectedPostion);
							}
						});
					} catch (Exception ee) {

					}
				}
			};
			t.start();
		}
	}

	@Override
	public GuiWidget.App getAppKind() {
		return GuiWidget.App.REMOTE;
	}
	
	/**
	 * Refreshes the filtered lists first, so selectedIndex is the device's reported mode; an empty
	 * list returns 0.
	 */
	public int getSelectedResourceId() {
		initModeValues();
		if (selectedIndex < resources.length)
			return resourceFilter(resources[selectedIndex]);
		else
			return 0;
	}

	/**
	 * Also refreshes the lists first and returns "" when no mode passes the filter.
	 */
	public String getModeDisplayString(Context ctx) {
		initModeValues();
		if (selectedIndex < labels.length) {
			return mapOptionValueToString(ctx, labels[selectedIndex]);
		} else {
			return "";
		}
	}

	@Override
	public void showAsRootWidget(ViewGroup vg)
	{
		// The grid is always built from freshly filtered lists, and the set panel starts hidden.
		ViewGroup group = inflateViewGroup(R.layout.mode_grid_widget_layout, vg);
		this.helpRootLayout = vg;

		initModeValues(); // Updates labels and resources

		modeselect_item_label = "Null";
		Button set_button = ((Button) group.findViewById(R.id.set_button));
		FontUtils.setFont(set_button, FontUtils.getGrfSansEb());
		mContext = vg.getContext();
		vf = (ViewFlipper) vg.findViewById(R.id.mode_set_view_flipper);
		vf.setVisibility(View.GONE);

		mGridView = ((GridView) group.findViewById(R.id.modeGridView));
		modeGridviewAdapter = new ModeGridviewAdapter(gc, labels, resources, this.selectedIndex, instance);
		mGridView.setAdapter(modeGridviewAdapter);
		// A second tap on the selected cell within 300 ms acts as OK; any other tap selects the
		// cell, stores its time and opens the set panel. With taps at 1000 and 1200 ms the second
		// one sends the mode; at 1000 and 1400 ms it only reselects.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Uptime of the last selecting tap, per listener; starting at 0 keeps the first tap
			// from counting as a double tap.
			private long latestClickAt = 0;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				long currTime = SystemClock.uptimeMillis();
				if (selectedPostion == position) {
					if (currTime - latestClickAt < 300) {
						handleOkClicked();
					} else {
						modeselect_item_label = "";
						changeSelection(view.getContext(), view);
						selectedPostion = position;
						mGridView.setSelection(position);
						latestClickAt = currTime;
						showSetView();
					}
				} else {
					modeselect_item_label = "";
					changeSelection(view.getContext(), view);
					selectedPostion = position;
					mGridView.setSelection(position);
					latestClickAt = currTime;

					showSetView();
				}
			}
		});

		// Grid cells are recycled while scrolling, so the highlight is redrawn from
		// modeselect_item_label for whichever cells are now visible.
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				changeSelection(mGridView.getContext(), null);
			}
		});

		set_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleOkClicked();
			}
		});

		// Track
		TrackerUtils.getTrackerInstance().trackPage("operatingModeShown");

	}

	/**
	 * Touches only the cells currently attached to the grid: cells whose tag matches the stored
	 * label, ignoring case and spaces, get the selected icon and the rest get the gray one. A
	 * non-null view is then marked selected and its tag becomes the stored label.
	 */
	private void changeSelection(Context context, View view) {

		for (int i = 0; i < mGridView.getChildCount(); i++) {
			ImageView activeicon = (ImageView) mGridView.getChildAt(i).findViewById(R.id.modeselect_item_active);
			TextView labelView = (TextView) mGridView.getChildAt(i).findViewById(R.id.modeselect_item_label);
			if (labelView.getTag().toString().trim().equalsIgnoreCase(modeselect_item_label)) {
				activeicon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.mode_item_selected));
				// Stores the cell's own trimmed tag, so its spelling replaces whatever case the
				// stored label had.
				modeselect_item_label = labelView.getTag().toString().trim();
				Log.i("Operating Mode","<<OM>> changeSelection:selected " +i);
			} else {
				activeicon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.mode_item_gray));
			}
		}

		if (view != null) {
			ImageView activeicon = (ImageView) view.findViewById(R.id.modeselect_item_active);
			activeicon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.mode_item_selected));
			TextView labelView = (TextView) view.findViewById(R.id.modeselect_item_label);
			modeselect_item_label = labelView.getTag().toString().trim();
			Log.i("Operating Mode","<<OM>> changeSelection:selected view");
		}
	}

	/**
	 * Only the normal-mode icon is swapped, for the icon of the selected control mode; if no
	 * control-mode widget is registered, a throwaway one named "n/a" with id 0 supplies it.
	 */
	protected int resourceFilter(int resid) {
		if (resid == R.drawable.operatingmode_button_normal) {
			ControlModeGridWidget controlModeGridWidget = (ControlModeGridWidget) gc
					.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE);
			if (controlModeGridWidget == null) {
				controlModeGridWidget = new ControlModeGridWidget(gc, "n/a", 0);
			}
			resid = controlModeGridWidget.getSelectedResourceId();

		}
		return resid;
	}

	/**
	 * Picks the mode measurement for the device family and keeps the brutto table order (sort flag
	 * false).
	 */
	protected void initModeValues() {
		LdmValues measurements = gc.getCurrentMeasurements();

		if (LdmUtils.isXConnect(measurements)) {
			filterBruttoList(LdmUris.XCONNECT_OPERATION_MODE, mode_cmd_brutto, mode_optionstrings_brutto, mode_res_brutto, false);
		}
		else if (LdmUtils.isScala1(measurements)) {
			filterBruttoList(LdmUris.SCALA_SYSTEM_MODE, mode_cmd_brutto, mode_optionstrings_brutto, mode_res_brutto, false);
		}
		else {
			filterBruttoList(LdmUris.OPERATINGMODE, mode_cmd_brutto, mode_optionstrings_brutto, mode_res_brutto, false);
		}

	}

	/**
	 * Makes two passes. The first counts entries whose command is valid on the device and whose
	 * name is an option of myUri, to size the arrays, and the second fills them. onCurrent becomes
	 * the position of the reported mode, or 0 if the mode is missing. For example, if only Stop,
	 * Normal and Max pass and the device reports Max, labels are [Stop, Normal, Max] and
	 * selectedIndex becomes 2.
	 */
	protected void filterBruttoList(LdmUri myUri, LdmUri[] cmd_brutto, String[] optionvalues_brutto, int[] res_brutto,
			boolean sortAsOptionValueSet) {
		// uri is set as a side effect, and the notification handlers and handleOkClicked read it
		// afterwards.
		this.uri = myUri;
		LdmValues st = gc.getCurrentMeasurements();

		LdmMeasure measureValue = st.getMeasure(myUri);
		String currentOptionValueName;
		if (measureValue != null && measureValue.getLdmOptionValue() != null) {
			currentOptionValueName = measureValue.getLdmOptionValue().getName();
		} else {
			currentOptionValueName = null;
		}

		int onCurrent = 0;
		// Count valid options
		int includedInList = 0;
		for (int i = 0; i < cmd_brutto.length; i++) {
			LdmUri cmd = cmd_brutto[i];
			String ov = optionvalues_brutto[i];
			if (gc.isUriValidOnCurrentDevice(cmd)) {
				LdmOptionValue o = LdmUtils.getOptionValueByName(st, myUri, ov);
				if (o != null) {
					includedInList++;
				}
			}
		}

		// Dimension
		this.mode_cmd = new LdmUri[includedInList];
		String[] newLabels = new String[includedInList];
		int[] newResources = new int[includedInList];

		// Follows the order of the measure's available options; the labelled break stops at the
		// first brutto entry with that name whose command is valid.
		if (sortAsOptionValueSet) {
			// Same order as option value set
			int listpos = 0;
			for (LdmOptionValue optionValue : st.getMeasureOrNoData(myUri).getAvailableOptions()) {
				forbruttolist: for (int i = 0; i < cmd_brutto.length; i++) {
					String obo = optionvalues_brutto[i];
					if (obo.equals(optionValue.getName())) {
						LdmUri cmd = cmd_brutto[i];
						if (gc.isUriValidOnCurrentDevice(cmd)) {
							this.mode_cmd[listpos] = cmd;
							newLabels[listpos] = obo; // == optionValue
							newResources[listpos] = res_brutto[i];
							if (newLabels[listpos].equals(currentOptionValueName))
								onCurrent = listpos;
							listpos++;
							break forbruttolist;
						}
					}
				}
			}
		} else {
			// Preferred order listed at the top of this class
			int listpos = 0;
			// Keeps brutto order and applies the same two tests as the counting pass, so listpos
			// ends equal to includedInList.
			for (int i = 0; i < cmd_brutto.length; i++) {
				LdmUri cmd = cmd_brutto[i];
				String ov = optionvalues_brutto[i];
				if (gc.isUriValidOnCurrentDevice(cmd)) {
					LdmOptionValue o = LdmUtils.getOptionValueByName(st, myUri, ov);
					if (o != null) {
						this.mode_cmd[listpos] = cmd;
						newLabels[listpos] = ov;
						newResources[listpos] = res_brutto[i];
						if (newLabels[listpos].equals(currentOptionValueName))
							onCurrent = listpos;
						listpos++;
					}
				}
			}
		}

		init(newLabels, newResources, onCurrent);
	}

	/**
	 * The single point where labels, resources and selectedIndex are replaced together, keeping
	 * them consistent.
	 */
	protected void init(String[] labels, int[] resources, int selectedIndex) {
		this.labels = labels;
		this.resources = resources;
		this.selectedIndex = selectedIndex;
	}

	/**
	 * Marks the chosen cell by building a new adapter with selectedIndex rather than changing the
	 * existing adapter.
	 */
	private void setTickMark() {
		this.selectedIndex = this.selectedPostion;
		modeGridviewAdapter = new ModeGridviewAdapter(gc, labels, resources, this.selectedIndex, instance);
		mGridView.setAdapter(modeGridviewAdapter);
		this.modeGridviewAdapter.notifyDataSetChanged();
	}

	/**
	 * Does nothing in the initial-setup variant. On XConnect with a mode measure, it writes the
	 * mode value after venting and scheduling checks; otherwise it sends the command at
	 * selectedPostion unless bus control blocks it.
	 */
	@Override
	public void handleOkClicked() {
		if (isScalaInitialSetupOperatingMode) {
			return;
		}
		super.handleOkClicked();
		// Read before the branch, so selectedPostion must lie inside mode_cmd on both paths.
		LdmUri operatingModeCommand = mode_cmd[selectedPostion];
		LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(uri);
		if (measure != null && LdmUtils.isXConnect(gc.getCurrentMeasurements())) {

			String name = labels[selectedPostion];
			// Track Operating mode
			TrackerUtils.getTrackerInstance().trackEventsAndParam("operatingModeClicked", name);

			// Any exception here, for example from a mode measure without an option value, is
			// logged and no mode is sent.
			try {
				String pumpcurrentMode = measure.getLdmOptionValue().getName();
				String appCurrentMode = labels[selectedPostion];
				
				PumpVentingHelper pumpVentingHelper = new PumpVentingHelper(gc);
				// Active venting takes priority: the override dialog is shown and the mode is left
				// unchanged.
				if (pumpVentingHelper.pumpVentingStatus() == pumpVentingStatusValue) {
					pumpVentingHelper.pumpVentingOverRideDialog(mContext);
				} else if (pumpcurrentMode.equals("Stop") && appCurrentMode.equals("Stop") == false
						&& LCLCDClass10Data.getUINT8Boolean(gc.getCurrentMeasurements(), LdmUris.GEP40_SCHEDULING_MAIN, 4, 0)) {
					// Leaving Stop here, or entering Stop in the next branch, while the scheduling
					// flag read at 4, 0 is set asks the user to turn scheduling off first, with a
					// different message for each direction.
					TrackerUtils.getTrackerInstance().trackEvent("stopClicked");
					overrideScheduleDialog(selectedPostion, R.string.General_alertmessage);
				} else if (pumpcurrentMode.equals("Stop") == false && appCurrentMode.equals("Stop")
						&& LCLCDClass10Data.getUINT8Boolean(gc.getCurrentMeasurements(), LdmUris.GEP40_SCHEDULING_MAIN, 4, 0)) {
					TrackerUtils.getTrackerInstance().trackEvent("stopClicked");
					overrideScheduleDialog(selectedPostion, R.string.scheduling_off_alertmessage);
				} else {
					LdmRequestSet requestSet = new LdmRequestSet();
					// Otherwise the current mode value object gets the code from
					// selectedOperatedMode and is sent without a piggy-back poll; if the value is
					// missing, nothing is sent.
					GeniClass10ValueType value = (GeniClass10ValueType) gc.getCurrentMeasurements().getValue(LdmUris.XCONNECT_OPERATION_MODE);
					if (value != null) {
						value.updateDataValueToParent(1, 0, selectedOperatedMode(selectedPostion), 8);
						requestSet.setObject(LdmUris.XCONNECT_OPERATION_MODE, value);
						requestSet.setNoPiggyBackPoll(true);
						
						GuiContext.RequestSetStatusAdapter r = new GuiContext.RequestSetStatusAdapter() {
							@Override
							public void delivered() {
							}
						};
						gc.sendRequestSetThenFinish(requestSet, r);
					}
				}
			} catch (Exception e) {
				Log.e("OperatingModeGWidget ", e.toString());
			}
		} else {
			// handleSetClicked returns null when bus control blocks the command, and then nothing
			// is tracked or sent.
			LdmRequestSet requestSet = handleSetClicked(selectedPostion);
			String item = labels[selectedPostion];
			if (requestSet != null) {
				
				TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("setClicked", "value", Utils.toCamelCase(item));

				GuiContext.RequestSetStatusAdapter r = new GuiContext.RequestSetStatusAdapter() {
					@Override
					public void delivered() {
					}
				};
				gc.sendRequestSetThenFinish(requestSet, r);
			}
		}
	}

	/**
	 * No only hides the dialog. Yes sends one request that sets the scheduling block field to 0
	 * and puts the selectedOperatedMode code into the mode value, then hides the dialog.
	 */
	private void overrideScheduleDialog(final int selectedPostion, int alertmessagetext) {
		TrackerUtils.getTrackerInstance().trackPage("overrideScheduleDialogShown");
		final R10kDialog dialog = gc.createDialog();
		dialog.setTitle(R.string.general_title_override_scheduling);
		dialog.setText(alertmessagetext);
		dialog.setYesButtonText(R.string.general_deactivate);
		dialog.setNoButtonText(R.string.general_cancel);

		dialog.show();
		dialog.setNoButtonText(R.string.general_cancel);
		dialog.setNoListener(new Runnable() {

			@Override
			public void run() {
				TrackerUtils.getTrackerInstance().trackEvent("cancelClicked");

				dialog.hide();
			}
		});
		dialog.setYesButtonText(R.string.general_deactivate);
		dialog.setYesListener(new Runnable() {

			@Override
			public void run() {
				TrackerUtils.getTrackerInstance().trackEvent("yesClicked");
				List<LdmUri> uriList = new ArrayList<LdmUri>();
				uriList.add(LdmUris.GEP40_SCHEDULING_MAIN);
				uriList.add(LdmUris.XCONNECT_OPERATION_MODE);

				LdmRequestSet requestSet = new LdmRequestSet();
				// Index 0 is the scheduling block and index 1 the mode value, matching the order
				// in which uriList was filled.
				for (int i = 0; i < uriList.size(); i++) {
					GeniClass10ValueType value = (GeniClass10ValueType) gc.getCurrentMeasurements().getValue(uriList.get(i));
					if (value != null) {
						if (i == 0) {
							value.updateDataValueToParent(4, 0, 0L, 1);
						} else {
							value.updateDataValueToParent(1, 0, selectedOperatedMode(selectedPostion), 8);
						}
					}
					requestSet.setObject(uriList.get(i), value);
				}
				requestSet.setNoPiggyBackPoll(true);
				GuiContext.RequestSetStatusAdapter r = new GuiContext.RequestSetStatusAdapter() {
					@Override
					public void delivered() {
					}
				};
				gc.sendRequestSetThenFinish(requestSet, r);
				dialog.hide();
				return;
			}

		});

	}

	/**
	 * Resolves the theme's action bar size in pixels, from the platform attribute on Honeycomb and
	 * later or a library attribute before it; returns 0 when the attribute is absent. It needs the
	 * grid's context.
	 */
	private int getActionBarHeight() {
		int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // Action Bar Height
            if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getContext().getResources().getDisplayMetrics());
            }
        }
		else {
			if (getContext().getTheme().resolveAttribute(com.ti.ti_oad.R.attr.actionBarSize, tv, true))
			{
		        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getContext().getResources().getDisplayMetrics());
			}
		}
		return actionBarHeight;
	}	

	/**
	 * Builds a request holding the single command at position selected, or returns null when
	 * blockedByRemote rejects that command.
	 */
	protected LdmRequestSet handleSetClicked(int selected) {

		LdmUri cmd = mode_cmd[selected];

		boolean isBlockedBybus = blockedByRemote(cmd);
		if (isBlockedBybus)
			return null;

		LdmRequestSet requestSet = new LdmRequestSet();
		requestSet.sendCommand(cmd);
		return requestSet;

	}

	/**
	 * Stop and Max are never blocked; every other command is decided by blockIfBusControlled with
	 * the grid's context.
	 */
	private boolean blockedByRemote(LdmUri cmd) {
		if (cmd.equals(LdmUris.CMD_STOP) || cmd.equals(LdmUris.CMD_MAX))
			return false;
		else
			return blockIfBusControlled(getContext());
	}

	/**
	 * Hands the label at selectedPostion to the setup delegate; the cast assumes the delegate is
	 * the Scala setup type, and a null delegate is skipped.
	 */
	public void handleInitialSetupNext() {
		InitialSetupGuiContextDelegateScala delegate = (InitialSetupGuiContextDelegateScala) gc.getDelegate();
		if (delegate != null) {
			delegate.setOperatingMode(labels[selectedPostion]);
		}
	}
	
	/**
	 * Maps a grid position, not a mode name, to the code written into the mode value: 0 gives 1, 1
	 * gives 2, 2 gives 0, 3 gives 3, and any other position, such as 4, gives 0.
	 */
	private int selectedOperatedMode(int selected) {
		int operatedMode = 0;
		switch (selected) {
			case 0:
				operatedMode = 1;
					break;
			case 1:
				operatedMode = 2;
					break;
			case 2:
				operatedMode = 0;
					break;
			case 3:
				operatedMode = 3;
					break;
		}
		return operatedMode;
	}
}
