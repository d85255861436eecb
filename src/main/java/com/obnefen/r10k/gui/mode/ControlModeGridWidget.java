/*
 * Shows the device's control modes as a grid of icons and labels, keeps a tick on the mode the
 * device reports, and sends the mode the user picks. initModeValues and filterBruttoList reduce
 * the three parallel full tables to the entries this device supports, filling labels, resources,
 * modeCmd and selectedIndex. showAsRootWidget builds the grid and its adapter. A tap moves
 * selectedPosition and reveals the set view, and the set button or a quick second tap calls
 * handleOkClicked. Most methods branch three ways (isXConnect, isScala1, or a generic path keyed
 * by the remembered mode uri), and measurement refreshes re-sync the tick through
 * valueNotificationAsRootWidget.
 */
package com.obnefen.r10k.gui.mode;

import android.content.Context;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.FontUtils;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.gui.AnimationListenerAdaptor;
import com.obnefen.r10k.gui.EditorWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.ModeSelectWidget;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.initialsetup.scala.InitialSetupGuiContextDelegateScala;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.geni.sl.GEP40SetpointLogic;
import com.obnefen.r10k.ldm.geni.sl.SLRedwolf;

import java.util.ArrayList;
import java.util.List;

public class ControlModeGridWidget extends EditorWidget {
    private static final String TAG = "ControlModeGridWidget";
    /**
     * Index i of this table, modeResBrutto and modeCmdBrutto together describe one mode: its
     * option value name, its icon and its command URI. All three hold 22 entries in the same
     * order, because filterBruttoList reads them by a shared index. Names may share an icon or a
     * command, for example "OpenLoop" at index 3 reuses the constant-curve icon and
     * CMD_CONST_CURVE.
     */
    private static final String[] modeOptionValuesBrutto
            = new String[]{"ConstantCurve", "ConstantPressure", "ProportionalPressure",
            "OpenLoop", "ClosedLoop", "Uncontrolled", "Controlled", "FlowAdapt", "Automatic", "AutoAdapt",
            "ConstantTemperature", "ConstantOtherValue", "ConstantDiffPressure", "ConstantDiffTemperature", "ConstantFlow", "ConstantLevel",
            "radiatormode", "underfloormode", "combinedRadiatorAndUnderfloor", "dutypointassetpoint", "dutyassist", "dutystandby"};

    /**
     * Icons parallel to modeOptionValuesBrutto. The same drawable appears at several indices.
     */
    private static final int[] modeResBrutto = new int[]{R.drawable.controlmode_icon_constantcurve, R.drawable.controlmode_icon_constantpressure,
            R.drawable.controlmode_icon_proportionalpressure, R.drawable.controlmode_icon_constantcurve, R.drawable.controlmode_icon_constantpressure,
            R.drawable.controlmode_icon_constantcurve, R.drawable.controlmode_icon_constantpressure,
            R.drawable.controlmode_icon_autoflow, R.drawable.controlmode_icon_autoadapt, R.drawable.controlmode_icon_autoadapt,
            R.drawable.controlmode_icon_constanttemperature, R.drawable.controlmode_icon_constantpressure, R.drawable.controlmode_icon_const_diff_pressure,
            R.drawable.controlmode_icon_const_diff_temperature, R.drawable.controlmode_icon_const_flow,R.drawable.controlmode_icon_const_level,
            R.drawable.controlmode_icon_radiator, R.drawable.controlmode_icon_underfloor,R.drawable.controlmode_icon_combined,
            R.drawable.controlmode_icon_constanttemperature,
            R.drawable.control_mode_duty_assist,
            R.drawable.control_mode_duty_standby};

    /**
     * Command URIs parallel to the other two tables. The last two entries are SCALA_CONTROLMODE
     * itself, so the validity check in filterBruttoList tests that URI for the duty assist and
     * duty standby modes.
     */
    private static final LdmUri[] modeCmdBrutto = new LdmUri[]{LdmUris.CMD_CONST_CURVE, LdmUris.CMD_CONST_PRESS,
            LdmUris.CMD_PROP_P, LdmUris.CMD_CONST_CURVE, LdmUris.CMD_CONST_PRESS, LdmUris.CMD_CONST_CURVE, LdmUris.CMD_CONST_PRESS,
            LdmUris.CMD_AUTOFLOW, LdmUris.CMD_AUTOMATIC, LdmUris.CMD_AUTOMATIC, LdmUris.CMD_CONST_TEMP, LdmUris.CMD_CL_SENSOR_CONTR,
            LdmUris.CMD_CONST_DIFF_PRESS, LdmUris.CMD_CONST_DIFF_TEMP, LdmUris.CMD_CONST_FLOW, LdmUris.CMD_CONST_LEVEL,
            LdmUris.CMD_RADIATOR_MODE, LdmUris.CMD_RADIATOR_MODE,
            LdmUris.CMD_RADIATOR_MODE, LdmUris.CMD_CONST_TEMP, LdmUris.SCALA_CONTROLMODE, LdmUris.SCALA_CONTROLMODE
    };

    /**
     * Flipper holding the set view. It is hidden when the grid is shown, revealed on child 2 by
     * showSetView, and returned to child 0 and hidden by hideSetView.
     */
    ViewFlipper vf;
    Context mContext;
    GridView mGridView;

    /**
     * Command for each filtered grid position. After filterBruttoList it has the same length and
     * order as labels and resources.
     */
    protected LdmUri[] modeCmd;
    ModeGridviewAdapter modeGridviewAdapter;
    private int[] resources;
    private String[] labels;
    /**
     * Set through navigateDashboard. When true, the delivered callbacks in handleOkClicked never
     * call widgetFinished.
     */
    private boolean navigateToDashboard;
    /**
     * Mode measurement URI picked by the last filterBruttoList call. The generic branch of
     * valueNotificationAsRootWidget and scrollToActiveItem read it, so it is null until
     * initModeValues has run.
     */
    private LdmUri uri;
    /**
     * Grid position last tapped or last set by the sync methods. handleOkClicked and
     * handleInitialSetupNext use it to index labels and modeCmd, while selectedIndex is the
     * position the adapter draws as active.
     */
    private int selectedPosition = 0;
    /**
     * Refresh list attached to every request that getControlModeRequest builds. The constructor
     * seeds it with SYS_REF.
     */
    protected List<LdmUri> flushInfoList = new ArrayList<LdmUri>();

    GuiContext gc;

    public ControlModeGridWidget(GuiContext gc, String spec, int widgetId) {
        super(gc, spec, widgetId);
        this.gc = gc;
        // True only for an isScala1 device whose widgetId equals the hash code of
        // SCALA_INITIAL_SETUP_CONTROL_MODE. In that case showSetView and handleOkClicked return at
        // once, and handleInitialSetupNext reports the choice instead.
        this.isScalaInitialSetupControlMode = LdmUtils.isScala1(gc.getCurrentMeasurements()) ?
                widgetId == GuiContext.WIDGET_ID.SCALA_INITIAL_SETUP_CONTROL_MODE.hashCode() : false;
        flushInfoList.add(LdmUris.SYS_REF);
        // Helper with id widgetId + 1 whose two hooks do nothing. getControlModes uses it only as
        // the outer instance for creating ModeSelectWidget.Mode objects.
        ms = new ModeSelectWidget(gc, spec, widgetId + 1) {
            @Override
            protected void initModeValues() {
                //Do nothing Because You are not using it here.
            }

            @Override
            protected LdmRequestSet handleSetClicked(int cmdIndex) {
                //Do nothing Because You are not using it here.
                return null;
            }
        };
    }

    @Override
    public void addUrisRequiredForDisplay(LdmValueGroup result) {
        // Beyond the superclass URIs, only the mode measurement of the detected device kind is
        // requested. Generic devices use CONTROLMODE.
        super.addUrisRequiredForDisplay(result);
        //First added a required uris into ldm
        if (LdmUtils.isXConnect(gc.getCurrentMeasurements())) {
            result.addChild(LdmUris.XCONNECT_CONTROLMODE);
        } else if (LdmUtils.isScala1(gc.getCurrentMeasurements())) {
            result.addChild(LdmUris.SCALA_CONTROLMODE);
        } else {
            result.addChild(LdmUris.CONTROLMODE);
        }
    }
    @Override
    public void addUrisForListView(LdmValueGroup result) {
        super.addUrisForListView(result);
        // All 22 command URIs are added whatever the device kind. Only XConnect and isScala1
        // devices also add their mode URI here.
        result.addChildren(modeCmdBrutto);
        if (LdmUtils.isXConnect(gc.getCurrentMeasurements())) {
            result.addChild(LdmUris.XCONNECT_CONTROLMODE);
        } else if (LdmUtils.isScala1(gc.getCurrentMeasurements())) {
            result.addChild(LdmUris.SCALA_CONTROLMODE);
        }
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup result) {
        super.addUrisForRootWidget(result);
        // Only XConnect and isScala1 devices add their mode URI for the root widget, through
        // addUriList with a one-element list. Generic devices add nothing beyond the superclass.
        if (LdmUtils.isXConnect(gc.getCurrentMeasurements())) {
            List<LdmUri> list = new ArrayList<>();
            list.add(LdmUris.XCONNECT_CONTROLMODE);
            //First updated URI list then Add required uris into ldm
            addUriList(result, list);
            list.clear();
        } else if (LdmUtils.isScala1(gc.getCurrentMeasurements())) {
            List<LdmUri> list = new ArrayList<>();
            list.add(LdmUris.SCALA_CONTROLMODE);
            //First updated URI list then Add required uris into ldm
            addUriList(result, list);
            list.clear();
        }
    }

    public Context getContext() {
        // Works only after showAsRootWidget has set mGridView. changeSelection, getActionBarHeight
        // and the sync methods reach the Context through this.
        return mGridView.getContext();
    }


    /**
     * Declared after the constructor, but assigned inside it, which satisfies the rule for final
     * fields.
     */
    private final boolean isScalaInitialSetupControlMode;

    ControlModeGridWidget instance;

    {
        // An instance initializer runs before the constructor body, so instance refers to this
        // widget from the start. It is handed to every ModeGridviewAdapter that is built.
        instance = this;
    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind refreshKind) {
        // A manual refresh always re-syncs the tick. Any other refresh re-syncs only when the
        // device's option name differs from labels[selectedIndex], compared trimmed and ignoring
        // case, so an unchanged mode does not rebuild the grid.
        if (refreshKind == RefreshKind.MANUAL) {
            if (LdmUtils.isXConnect(measurements)) {
                setTickMarkXConnect();
            } else if (LdmUtils.isScala1(measurements)) {
                setTickMarkScala1();
            } else {
                scrollToActiveItem(measurements);
            }
        } else {
            if (LdmUtils.isXConnect(measurements)) {
                LdmMeasure ldmMeasure = measurements.getMeasure(LdmUris.XCONNECT_CONTROLMODE);
                if (ldmMeasure != null && ldmMeasure.getLdmOptionValue() != null) {
                    String pumpCurrentMode = ldmMeasure.getLdmOptionValue().getName();
                    // Relies on initModeValues having filled labels with selectedIndex inside its
                    // range.
                    String appCurrentMode = labels[selectedIndex];
                    Log.d(TAG, "isXConnect pumpCurrentMode : " + pumpCurrentMode);
                    Log.d(TAG, "isXConnect appCurrentMode : " + appCurrentMode);
                    if (!(appCurrentMode.trim().equalsIgnoreCase(pumpCurrentMode.trim()))) {
                        setTickMarkXConnect();
                    }
                }
            } else if (LdmUtils.isScala1(measurements)) {
                LdmMeasure ldmMeasure = measurements.getMeasure(LdmUris.SCALA_CONTROLMODE);
                if (ldmMeasure != null && ldmMeasure.getLdmOptionValue() != null) {
                    String pumpCurrentMode = ldmMeasure.getLdmOptionValue().getName();
                    String appCurrentMode = labels[selectedIndex];
                    Log.d(TAG, "isScala1 pumpCurrentMode : " + pumpCurrentMode);
                    Log.d(TAG, "isScala1 appCurrentMode : " + appCurrentMode);
                    if (!(appCurrentMode.trim().equalsIgnoreCase(pumpCurrentMode.trim()))) {
                        setTickMarkScala1();
                    }
                }
            } else {
                // The generic branch reads the uri remembered by filterBruttoList, which is
                // CONTROLMODE for non-XConnect, non-isScala1 devices.
                LdmMeasure ldmMeasureX = measurements.getMeasure(uri);
                if (ldmMeasureX != null && ldmMeasureX.getLdmOptionValue() != null) {
                    String pumpCurrentMode = ldmMeasureX.getLdmOptionValue().getName();
                    String appCurrentMode = labels[selectedIndex];
                    Log.d(TAG, "Else pumpCurrentMode : " + pumpCurrentMode);
                    Log.d(TAG, "Else appCurrentMode : " + appCurrentMode);
                    if (!(appCurrentMode.trim().equalsIgnoreCase(pumpCurrentMode.trim()))) {
                        scrollToActiveItem(measurements);
                    }
                }
            }
        }
    }

    /**
     * Scans labels for the device's current option name and makes that position both selectedIndex
     * and selectedPosition. It then highlights the cell, hides the set view and rebuilds the
     * adapter through setTickMark. Nothing changes when no label matches or the grid is not built
     * yet. Example: the device reports "AutoAdapt" and labels are ["ConstantCurve", "AutoAdapt"],
     * so index 1 becomes selected.
     */
    protected void scrollToActiveItem(LdmValues measurements) {
        LdmMeasure ldmMeasure = measurements.getMeasure(uri);
        if (ldmMeasure != null && ldmMeasure.getLdmOptionValue() != null) {
            String pumpCurrentMode = ldmMeasure.getLdmOptionValue().getName();
            for (int i = 0; i < labels.length; i++) {
                String label = labels[i];
                // The match is exact and case-sensitive, unlike the trimmed, case-insensitive test
                // in valueNotificationAsRootWidget.
                if (label.equals(pumpCurrentMode)) {
                    this.selectedIndex = i;
                    if (mGridView != null) {
                        mGridView.setSelection(i);
                        this.modeSelectItemLabel = label;
                        // A null view only repaints the visible cells against modeSelectItemLabel,
                        // which was just set to the matching label.
                        changeSelection(getContext(), null);
                        hideSetView();
                        this.selectedPosition = this.selectedIndex;
                        setTickMark();
                    }
                }
            }
        }
    }


    @Override
    public GuiWidget.App getAppKind() {
        return GuiWidget.App.REMOTE;
    }


    /**
     * Position the adapter marks as active. It is written by init after filtering and by the sync
     * methods through setTickMark.
     */
    int selectedIndex = 0;
    /**
     * Cell tag to highlight, which changeSelection compares case-insensitively. Taps set it to ""
     * first so that no other visible cell keeps the highlight.
     */
    String modeSelectItemLabel = "Null";

    public int getSelectedResourceId() {
        // Filtering is redone on each call so the result follows the latest measurements. With no
        // supported modes, resources is empty and 0 is returned.
        initModeValues();
        return selectedIndex < resources.length ? resourceFilter(resources[selectedIndex]) : 0;
    }

    public String getModeDisplayString(Context ctx) {
        // Returns an empty string when filtering left no labels.
        initModeValues();
        return selectedIndex < labels.length ? mapOptionValueToString(ctx, labels[selectedIndex]) : "";
    }

    ModeSelectWidget ms;

    @Override
    public void showAsRootWidget(ViewGroup layout) {
        ViewGroup current = inflateViewGroup(R.layout.mode_grid_widget_layout, layout);
        this.helpRootLayout = layout;
        // Must run before the adapter is created, because the adapter takes labels, resources and
        // selectedIndex.
        initModeValues();
        // Reset so that a highlight label from an earlier display does not carry over.
        modeSelectItemLabel = "Null";
        Button setBtn = current.findViewById(R.id.set_button);
        FontUtils.setFont(setBtn, FontUtils.getGrfSansEb());
        mContext = layout.getContext();
        vf = layout.findViewById(R.id.mode_set_view_flipper);
        // The set view stays hidden until the first tap.
        vf.setVisibility(View.GONE);
        mGridView = current.findViewById(R.id.modeGridView);
        modeGridviewAdapter = new ModeGridviewAdapter(gc, labels, resources, selectedIndex, instance);
        mGridView.setAdapter(modeGridviewAdapter);
        // A second tap on the already selected position within 300 ms acts like the set button.
        // Any other tap highlights the cell, records the position and time, and shows the set
        // view. Example: position 2 tapped at 1000 ms and again at 1200 ms gives 200 < 300, so
        // handleOkClicked runs. A second tap at 1500 ms only highlights the cell again.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Uptime of the last highlighting tap. It belongs to this listener, so it restarts at
            // 0 each time showAsRootWidget builds a new grid.
            private long latestClickAt = 0;

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                long elapsedTime = SystemClock.uptimeMillis();
                if (selectedPosition == position) {
                    if (elapsedTime - latestClickAt < 300/*click threshold in ms*/) {
                        handleOkClicked();
                    } else {
                        modeSelectItemLabel = "";
                        changeSelection(view.getContext(), view);
                        selectedPosition = position;
                        mGridView.setSelection(position);
                        latestClickAt = elapsedTime;

                        showSetView();
                    }
                } else {
                    modeSelectItemLabel = "";
                    changeSelection(view.getContext(), view);
                    selectedPosition = position;
                    mGridView.setSelection(position);
                    latestClickAt = elapsedTime;

                    showSetView();
                }
            }
        });

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // GridView reuses cell views while scrolling, so every scroll callback repaints
                // the visible cells against modeSelectItemLabel.
                changeSelection(getContext(), null);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        // The set button takes the same path as a quick double tap.
        setBtn.setOnClickListener(v -> handleOkClicked());
        TrackerUtils.getTrackerInstance().trackPage("controlModeShown");
    }

    private void hideSetView() {
        // The slide-down animations are set before switching child, so the change back to child 0
        // animates downward.
        vf.setInAnimation(vf.getContext(), R.anim.viewflipper_in_tobottom_anim);
        vf.setOutAnimation(vf.getContext(), R.anim.viewflipper_out_tobottom_anim);

        // The listener is attached to the out animation chosen just above, which becomes invisible
        // when it ends.
        vf.getOutAnimation().setAnimationListener(new AnimationListenerAdaptor.InvisibleOnAnimationEnd(vf));
        vf.setDisplayedChild(0);


        // GONE is set at once, so the GONE check in showSetView passes on the next tap.
        vf.setVisibility(View.GONE);
    }

    private void showSetView() {
        // Nothing is revealed in the initial setup case. Otherwise the animation runs only when
        // hidden, and taps while it is visible leave child 2 in place.
        if(isScalaInitialSetupControlMode) return;
        if (vf.getVisibility() == View.GONE) {
            vf.setInAnimation(vf.getContext(), R.anim.viewflipper_in_frombottom_anim);
            vf.setOutAnimation(vf.getContext(), R.anim.viewflipper_out_frombottom_anim);
            vf.setVisibility(View.VISIBLE);
            vf.setDisplayedChild(2);


            // Re-applies the grid selection 50 ms later on the UI thread through gc.runOnUiThread,
            // after the flipper has been made visible. If the sleep is interrupted, the flag is
            // restored and the reselect is skipped.
            Thread thread = new Thread(() -> {
                try {
                    Thread.sleep(50);
                    gc.runOnUiThread(() -> mGridView.setSelection(selectedPosition));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });

            thread.start();
        }
    }

    /**
     * Repaints the active icon of each visible cell: the selected drawable when the cell's label
     * tag matches modeSelectItemLabel (trimmed, case ignored), gray otherwise. If a view is given,
     * it is then marked selected and its tag becomes the new label. Only getChildCount children
     * are touched, and each must have a tagged label TextView, or getTag().toString() throws.
     */
    private void changeSelection(Context ctx, View myView) {
        for (int i = 0; i < mGridView.getChildCount(); i++) {
            ImageView iconId = mGridView.getChildAt(i).findViewById(R.id.modeselect_item_active);
            TextView textView = mGridView.getChildAt(i).findViewById(R.id.modeselect_item_label);
            if (textView.getTag().toString().trim().equalsIgnoreCase(modeSelectItemLabel)) {
                iconId.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.mode_item_selected));
                // Stores the cell's own trimmed spelling, so later comparisons use it.
                modeSelectItemLabel = textView.getTag().toString().trim();
                Log.i(TAG, "Operating Mode <<CM>> changeSelection:selected " + i);
            } else {
                iconId.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.mode_item_gray));
            }
        }

        // Runs after the loop, so the tapped view ends up selected even when its tag did not match
        // the old label.
        if (null != myView) {
            ImageView iconId = myView.findViewById(R.id.modeselect_item_active);
            iconId.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.mode_item_selected));
            TextView textView = myView.findViewById(R.id.modeselect_item_label);
            modeSelectItemLabel = textView.getTag().toString().trim();
            Log.i(TAG, "Operating Mode <<CM>> changeSelection:selected view");
        }
    }

    protected void initModeValues() {
        // Picks the mode measurement URI for the device kind and rebuilds the filtered arrays in
        // table order (sortAsOptionValueSet false).
        LdmValues m = gc.getCurrentMeasurements();
        if (LdmUtils.isXConnect(m)) {
            filterBruttoList(LdmUris.XCONNECT_CONTROLMODE, modeCmdBrutto, modeOptionValuesBrutto, modeResBrutto, false);
        } else if (LdmUtils.isScala1(m)){
            filterBruttoList(LdmUris.SCALA_CONTROLMODE, modeCmdBrutto, modeOptionValuesBrutto, modeResBrutto, false);
        } else {
            filterBruttoList(LdmUris.CONTROLMODE, modeCmdBrutto, modeOptionValuesBrutto, modeResBrutto, false);
        }
    }


    protected void filterBruttoList(LdmUri uri,
                                    LdmUri[] cmdBrutto, String[] valueBrutto, int[] resBrutto,
                                    boolean sortAsOptionValueSet) {
        // Two passes: first count the entries whose command is valid on the device and whose name
        // is an option of uri, then fill arrays of exactly that size. The result is passed to
        // init. Example: if only ConstantCurve, ConstantPressure and AutoAdapt pass, labels has 3
        // entries, and a device in AutoAdapt gives selectedIndex 2.
        LdmValues m = gc.getCurrentMeasurements();
        this.uri = uri;
        LdmMeasure modeMeasure = m.getMeasure(uri);
        // Stays null when the measurement or its option is missing. Then no entry equals it and
        // the selected index stays 0.
        String selectedMode = null;
        if (modeMeasure != null && modeMeasure.getLdmOptionValue() != null) {
            selectedMode = modeMeasure.getLdmOptionValue().getName();
        }

        int countValid = 0;

        for (int i = 0; i < cmdBrutto.length; i++) {
            LdmUri cmd = cmdBrutto[i];
            String value = valueBrutto[i];

            if (gc.isUriValidOnCurrentDevice(cmd) &&
                    LdmUtils.getOptionValueByName(m, uri, value) != null) {
                ++countValid;
            }
        }

        modeCmd = new LdmUri[countValid];
        String[] valArray = new String[countValid];
        int[] resArray = new int[countValid];

        int selectedIndex = 0;
        // In this branch the order follows the device's available options. For each option, the
        // first table entry with that name and a valid command is placed.
        if (sortAsOptionValueSet) {
            if (m.getMeasureOrNoData(uri) != null) {
                int outIndex = 0;
                for (LdmOptionValue optVal : m.getMeasureOrNoData(uri).getAvailableOptions()) {
                    for (int i = 0; i < cmdBrutto.length; i++) {
                        String value = valueBrutto[i];
                        if (value.equals(optVal.getName())) {
                            LdmUri cmd = cmdBrutto[i];
                            if (gc.isUriValidOnCurrentDevice(cmd)) {
                                modeCmd[outIndex] = cmd;
                                valArray[outIndex] = value;
                                resArray[outIndex] = resBrutto[i];

                                if (valArray[outIndex].equals(selectedMode)) {
                                    selectedIndex = outIndex;
                                }

                                ++outIndex;

                                // Ends the inner loop so one option name is placed only once.
                                i = cmdBrutto.length;
                            }
                        }
                    }

                }
            }
        } else {
            int outIndex = 0;
            int newSelectedIndex = 0;
            int flowIndex = -1;
            // The constant-flow entry stays only when CONSTANT_FLOW_CONTROL_MODE is true, and that
            // check applies only to CONTROLMODE below.
            boolean isFlowEnable = LdmUtils.isTrue(gc.getCurrentMeasurements(), LdmUris.CONSTANT_FLOW_CONTROL_MODE);
            for (int i = 0; i < cmdBrutto.length; i++) {
                LdmUri cmd = cmdBrutto[i];
                String value = valueBrutto[i];

                if (gc.isUriValidOnCurrentDevice(cmd) &&
                        LdmUtils.getOptionValueByName(m, uri, value) != null) {
                    if (value.equals("ConstantFlow")) {
                        // Records where ConstantFlow landed in the filtered arrays so it can be
                        // dropped below.
                        flowIndex = outIndex;
                    }
                    modeCmd[outIndex] = cmd;
                    valArray[outIndex] = value;
                    resArray[outIndex] = resBrutto[i];

                    if (valArray[outIndex].equals(selectedMode)) {
                        newSelectedIndex = outIndex;
                    }

                    ++outIndex;
                }
            }
            try {
                // The three arrays go through remove/removeInt at flowIndex. The selected index
                // drops by one when it lies after flowIndex to stay aligned. Example:
                // [ConstantCurve, ConstantPressure, ConstantFlow, ConstantLevel] with
                // ConstantLevel selected at 3 becomes a three-entry list with selection 2.
                if (LdmUris.CONTROLMODE.equals(uri) && flowIndex > -1 && !isFlowEnable) {
                    valArray = remove(valArray, flowIndex);
                    modeCmd = remove(modeCmd, flowIndex);
                    resArray = removeInt(resArray, flowIndex);
                    if (newSelectedIndex > flowIndex) {
                        newSelectedIndex--;
                    }
                }
            } catch (Exception e) {
                // On failure the exception is logged and the arrays keep whatever state they
                // reached.
                Log.e(TAG, "Exception "+e);
            }
            selectedIndex = newSelectedIndex;
        }


        // Writes the local selectedIndex, which shadows the field, into the field through init.
        init(valArray, resArray, selectedIndex);
    }

    protected void init(String[] labels, int[] resources, int selectedIndex) {
        // All index-based reads elsewhere in the widget depend on these three values staying in
        // step.
        this.labels = labels;
        this.resources = resources;
        this.selectedIndex = selectedIndex;
    }

    private void setTickMark() {
        // Copies selectedPosition into selectedIndex and sets a new adapter so the active mark is
        // drawn there. This needs mGridView to be built.
        this.selectedIndex = this.selectedPosition;
        modeGridviewAdapter = new ModeGridviewAdapter(gc, labels, resources, selectedIndex, instance);
        mGridView.setAdapter(modeGridviewAdapter);
        modeGridviewAdapter.notifyDataSetChanged();
    }

    private void setTickMarkXConnect() {
        LdmMeasure ldmMeasureXConnect = gc.getCurrentMeasurements().getMeasure(LdmUris.XCONNECT_CONTROLMODE);
        int mode10SeriesMode = 0;

        if (ldmMeasureXConnect != null) {
            // The scaled value is cast to int, which drops any fraction.
            mode10SeriesMode = (int) ldmMeasureXConnect.getScaledValue();
        }

        // Fixed mapping from the device's numeric mode to grid position: 0→1, 1→2, 2→0, 13→3,
        // 14→4, 15→5, and anything else or a missing measurement→0. handleOkClicked uses the
        // reverse table, so the filtered labels must be in this order for tick and command to
        // agree.
        if (mode10SeriesMode == 0) {
            this.selectedIndex = 1;
        } else if (mode10SeriesMode == 1) {
            this.selectedIndex = 2;
        } else if (mode10SeriesMode == 2) {
            this.selectedIndex = 0;
        } else if (mode10SeriesMode == 13) {
            this.selectedIndex = 3;
        } else if(mode10SeriesMode == 14){
            this.selectedIndex = 4;
        } else if(mode10SeriesMode == 15){
            this.selectedIndex = 5;
        } else {
            this.selectedIndex = 0;
        }


        this.selectedPosition = this.selectedIndex;
        if (mGridView != null) {
            mGridView.setSelection(this.selectedIndex);
            // Any exception here, such as a position beyond labels, is logged and the remaining
            // repaint steps are skipped.
            try {
                this.modeSelectItemLabel = labels[this.selectedPosition];
                changeSelection(getContext(), null);
                hideSetView();
                setTickMark();
            } catch (Exception e) {
                Log.e("ControlModeGridWidget Exception ", e.toString());
            }

        }
    }

    private void setTickMarkScala1() {
        LdmMeasure ldmMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.SCALA_CONTROLMODE);
        int modeScalaMode = 0;
        if (ldmMeasure != null) {
            modeScalaMode = (int) ldmMeasure.getScaledValue();
        }

        // Fixed mapping for isScala1 devices: 2→0, 1→1, anything else→0. The reverse table appears
        // in handleOkClicked, and handleInitialSetupNext uses the same positions.
        if (modeScalaMode == 2) {
            this.selectedIndex = 0;
        } else if (modeScalaMode == 1) {
            this.selectedIndex = 1;
        } else {
            this.selectedIndex = 0;
        }

        this.selectedPosition = this.selectedIndex;
        if (mGridView != null) {
            mGridView.setSelection(this.selectedIndex);
            try {
                this.modeSelectItemLabel = labels[this.selectedPosition];
                changeSelection(getContext(), null);
                hideSetView();
                setTickMark();
            } catch (Exception e) {
                Log.e("ControlModeGridWidget Exception ", e.toString());
            }

        }
    }

    @Override
    public void handleOkClicked() {
        // Does nothing in the initial setup case. Otherwise the mode at selectedPosition is sent.
        // For XConnect and isScala1, a numeric mode is written into the current
        // GeniClass10ValueType, which is sent as an object. For generic devices, handleSetClicked
        // builds a command request. Each path records a tracking event and may finish the widget
        // when delivery is confirmed.
        if(isScalaInitialSetupControlMode) return;
        super.handleOkClicked();
        // Uses the tapped position, not selectedIndex, which may still hold the synced mode.
        int cmdIndex = this.selectedPosition;

        if (LdmUtils.isXConnect(gc.getCurrentMeasurements())) {

            String controlMode = labels[cmdIndex];
            TrackerUtils.getTrackerInstance().trackEventsAndParam("controlModeClicked", controlMode);
            LdmValue typedValue = gc.getCurrentMeasurements().getValue(LdmUris.XCONNECT_CONTROLMODE);
            GeniClass10ValueType newVal = (GeniClass10ValueType) typedValue;
            // Reverse of setTickMarkXConnect: position 0→2, 1→0, 2→1, 3→13, 4→14, 5→15, any
            // other→0. Example: tapping position 3 sends 13.
            int controlModeValue = 2;
            if (typedValue != null) {

                if (cmdIndex == 0) {
                    controlModeValue = 2;
                } else if (cmdIndex == 1) {
                    controlModeValue = 0;
                } else if (cmdIndex == 2) {
                    controlModeValue=1;
                } else if(cmdIndex == 3){
                    controlModeValue = 13;
                } else if(cmdIndex == 4){
                    controlModeValue = 14;
                } else if(cmdIndex == 5){
                    controlModeValue = 15;
                } else {
                    controlModeValue = 0;
                }
                // The chosen number goes into newVal, and that same object is then placed in the
                // request.
                newVal.updateDataValueToParent(2, 0, controlModeValue, 8);

                LdmRequestSet req = new LdmRequestSet();

                req.setObject(LdmUris.XCONNECT_CONTROLMODE, newVal);

                final int finalControlModeValue = controlModeValue;
                GuiContext.RequestSetStatusAdapter statusAdapter = new GuiContext.RequestSetStatusAdapter() {
                    @Override
                    public void delivered() {
                        if (!navigateToDashboard) {
                            // On delivery, only values 13, 14 and 15 finish the widget, and only
                            // when navigateToDashboard is false.
                            if (finalControlModeValue == 13 || finalControlModeValue == 14 || finalControlModeValue == 15) {
                                gc.widgetFinished();
                            }
                        }
                    }
                };

                // No request is built or sent when the current value is null, though the tracking
                // event has already been recorded.
                gc.sendRequestSetThenFinish(req, statusAdapter);
            }
        } else
            if (LdmUtils.isScala1(gc.getCurrentMeasurements())) {

                String controlMode = labels[cmdIndex];

                TrackerUtils.getTrackerInstance().trackEventsAndParam("controlModeClicked", controlMode);
                LdmValue typedValue = gc.getCurrentMeasurements().getValue(LdmUris.SCALA_CONTROLMODE);
                GeniClass10ValueType newVal = (GeniClass10ValueType) typedValue;

                // Position 0→2, position 1→1, and any other position keeps 0.
                int controlModeValue = 0;
                if (typedValue != null) {
                    if (cmdIndex == 0) {
                        controlModeValue = 2;
                    } else if (cmdIndex == 1) {
                        controlModeValue = 1;
                    }
                    try {
                        // A failure to write the value is logged, and the request is still sent
                        // with newVal.
                        newVal.updateDataValueToParent(2, 0, controlModeValue, 8);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }

                    LdmRequestSet req = new LdmRequestSet();
                    req.setObject(LdmUris.SCALA_CONTROLMODE, newVal);

                    final int finalControlModeValue = controlModeValue;
                    GuiContext.RequestSetStatusAdapter statusAdapter = new GuiContext.RequestSetStatusAdapter() {
                        @Override
                        public void delivered() {
                            if (!navigateToDashboard) {
                                // Either of the two mapped values finishes the widget on delivery,
                                // unless navigateToDashboard is set.
                                if (finalControlModeValue == 1 || finalControlModeValue == 2) {
                                    gc.widgetFinished();
                                }
                            }
                        }
                    };

                    gc.sendRequestSetThenFinish(req, statusAdapter);
                }
            } else {
                // handleSetClicked returns null when bus control or the cascade rule blocks the
                // mode. The tracking event below still fires, but nothing is sent.
                LdmRequestSet req = handleSetClicked(cmdIndex);

                //track set click on camel case
                String eventParam = labels[cmdIndex];
                // The event parameter is the raw option name passed through Utils.toCamelCase.
                eventParam = Utils.toCamelCase(eventParam);
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("setClicked", "value", eventParam);

                if (req != null) {
                    GuiContext.RequestSetStatusAdapter statusAdapter = new GuiContext.RequestSetStatusAdapter() {
                        @Override
                        public void delivered() {
                            if (!navigateToDashboard) {
                                // For generic devices, only the "AutoAdapt" label finishes the
                                // widget on delivery.
                                if (labels[cmdIndex].equals("AutoAdapt")) {
                                    gc.widgetFinished();
                                }
                            }
                        }
                    };

                    gc.sendRequestSetThenFinish(req, statusAdapter);
                }
            }
        // Both static flags are set after every path except the initial-setup return, even when no
        // request was sent.
        SLRedwolf.isFirstLoadControlMode = true;
        GEP40SetpointLogic.isFirstLoadControlMode = true;
    }

    private void setSavedToast(Context mContext, View helperLayout) {
        // Inflates mode_toast_layout and shows it as a long toast spanning the width at the top,
        // offset down by the action bar height.
        LayoutInflater li = LayoutInflater.from(mContext);
        View layout = li.inflate(R.layout.mode_toast_layout,
                (ViewGroup) helperLayout.findViewById(R.id.toast_layout_root));
        //text setting
        TextView text = layout.findViewById(com.ti.ti_oad.R.id.text);
        FontUtils.setFont(text, FontUtils.getGrfSansSl());

        Toast toast = new Toast(mContext);
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, getActionBarHeight());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    private int getActionBarHeight() {
        // Resolves the theme's actionBarSize to pixels, or 0 when the attribute is not found. It
        // reaches the theme through getContext, so it needs mGridView.
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getContext().getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }


    /**
     * EditorWidget#handleOkClicked extension hook
     */
    protected LdmRequestSet handleSetClicked(int cmdIndex) {
        // Reading the command first means an out-of-range cmdIndex throws before any check. Bus
        // control is checked next. The cascade rule applies only to devices for which isSaver or
        // isMagna is true, and either block returns null.
        LdmUri cmd = modeCmd[cmdIndex];

        if(blockIfBusControlled(getContext())) {
           return null;
        }
        if((isSaver() || isMagna()) && blockModeIfCascadeMultiPump(getContext(), cmd)) {
           return null;
        }

        LdmRequestSet req = getControlModeRequest(cmd);

        req.sendCommand(cmd);

        return req;
    }


  /*
   * Blocks control modes that are not allowed while the multi-pump
   * system runs in cascade, and shows a hint when a mode is blocked.*/
   protected boolean blockModeIfCascadeMultiPump(Context ctx, LdmUri cmd) {
       // Nothing is blocked unless MULTI_PUMP_CASCADE_STATUS scales to 1. Then an MGE_H device
       // with SAVER_MULTI_PUMP_CASCADE_STATUS true loses only CMD_AUTOMATIC and CMD_AUTOFLOW. Any
       // other device keeps only CMD_CONST_CURVE and CMD_CONST_PRESS. Example: cascade on, a
       // device that is not MGE_H, and CMD_PROP_P selected gives a block with the multi-pump
       // toast.
       boolean block = false;
       LdmMeasure mpMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.MULTI_PUMP_CASCADE_STATUS);
       boolean isPowerFMTRMTConnected = LdmUtils.isTrue(gc.getCurrentMeasurements(), LdmUris.SAVER_MULTI_PUMP_CASCADE_STATUS);
       if (mpMeasure != null){
           int mpFlag = (int) mpMeasure.getScaledValue();
           if (mpFlag == 1) {
               if (LdmUtils.isMGE_H(gc.getCurrentMeasurements()) && isPowerFMTRMTConnected) {
                   block = cmd.equals(LdmUris.CMD_AUTOMATIC) || cmd.equals(LdmUris.CMD_AUTOFLOW);
                   if (block) {
                       Toast.makeText(ctx, R.string.ov_Controlmode_Cascade_AUTO_FLOW_Message, Toast.LENGTH_LONG).show();
                   }
               } else {
                   block = !(cmd.equals(LdmUris.CMD_CONST_CURVE) || cmd.equals(LdmUris.CMD_CONST_PRESS));
                   if (block) {
                       Toast.makeText(ctx, R.string.ov_Controlmode_Cascade_MultiPump_Message, Toast.LENGTH_LONG).show();
                   }
               }
               return block;
           }
       }
       return block;
   }

    protected boolean isSaver() {
        // Missing family or type measurements default to 0xff, which matches no case. && binds
        // tighter than ||, so the result is true for family 2 with type 7, or for family 39 with
        // any type.
        int uintFamilyType = 0xff;
        LdmMeasure unitFamilyMeasurement = gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_FAMILY);
        if (unitFamilyMeasurement != null) {
            uintFamilyType = (int) unitFamilyMeasurement.getScaledValue();
        }
        int uintType = 0xff;
        LdmMeasure uintTypeMeasurement = gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_TYPE);
        if (uintTypeMeasurement != null) {
            uintType = (int) uintTypeMeasurement.getScaledValue();
        }
        Log.d(TAG, "controlmode unit_family:" + uintFamilyType+" unit_type:"+uintType);
        return uintFamilyType == 2 && uintType==7 || (uintFamilyType == 39);
    }

     @Override
     public boolean isMagna() {
         // Same defaults as isSaver. The result is true for family 1 with type 10, or for family
         // 38 with any type.
         int uintFamilyType = 0xff;
         LdmMeasure unitFamilyMeasurement = gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_FAMILY);
         if (unitFamilyMeasurement != null) {
             uintFamilyType = (int) unitFamilyMeasurement.getScaledValue();
         }
         int uintType = 0xff;
         LdmMeasure uintTypeMeasurement = gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_TYPE);
         if (uintTypeMeasurement != null) {
             uintType = (int) uintTypeMeasurement.getScaledValue();
         }
         return uintFamilyType == 1 && uintType == 10 || uintFamilyType == 38;
     }

    public List<ModeSelectWidget.Mode> getControlModes(Context ctx) {
        // Re-filters, then builds one Mode per filtered entry in order, with the raw label, its
        // display string, the icon and the command. Mode is an inner class of ModeSelectWidget,
        // hence ms.new.
        this.initModeValues(); // modifies modes

        List<ModeSelectWidget.Mode> modes = new ArrayList<ModeSelectWidget.Mode>();
        for (int i = 0; i < this.labels.length; i++) {
            ModeSelectWidget.Mode m = ms.new Mode(labels[i], this.mapOptionValueToString(ctx, this.labels[i]),resources[i],modeCmd[i]);
            modes.add(m);
        }

        return modes;
    }

    protected int resourceFilter(int in) {
        // Returns the icon unchanged. getSelectedResourceId passes the active icon through it, so
        // an override can substitute a different drawable.
        return in;
    }

    public LdmRequestSet getControlModeRequest(LdmUri cmd) {
        LdmRequestSet req = new LdmRequestSet();

        // For isFamilyUPEorUPSBeforeRedwolf devices, any command other than CMD_AUTOMATIC is
        // preceded by CMD_CLOSED_LOOP in the same request.
        if ((LdmUtils.isFamilyUPEorUPSBeforeRedwolf(gc.getCurrentMeasurements())) && !cmd.equals(LdmUris.CMD_AUTOMATIC)) {
            req.sendCommand(LdmUris.CMD_CLOSED_LOOP);
        }

        req.sendCommand(cmd);
        // Every request carries the URIs in flushInfoList as refresh info.
        LdmUri[] flush = flushInfoList.toArray(new LdmUri[flushInfoList.size()]);
        req.setRefreshInfo(flush);
        return req;
    }

    public void navigateDashboard(boolean value) {
        navigateToDashboard = value;
    }

    public void handleInitialSetupNext(){
        // The cast assumes the delegate is an InitialSetupGuiContextDelegateScala, and a delegate
        // of another type throws ClassCastException. Position 0 reports the ov_dutyassist string,
        // position 1 reports ov_dutystandby, and any other position reports nothing. These match
        // the positions used by setTickMarkScala1.
        InitialSetupGuiContextDelegateScala initialSetupGuiContextDelegate =
                (InitialSetupGuiContextDelegateScala)gc.getDelegate();
        if(initialSetupGuiContextDelegate != null){
            switch (selectedPosition){
                case 0:
                    initialSetupGuiContextDelegate.setControlMode(gc.getContext().getString(R.string.ov_dutyassist));
                    break;
                case 1:
                    initialSetupGuiContextDelegate.setControlMode(gc.getContext().getString(R.string.ov_dutystandby));
                    break;
            }
        }
    }

}
