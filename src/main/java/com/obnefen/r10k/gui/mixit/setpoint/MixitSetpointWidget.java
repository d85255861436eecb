/*
 * Displays and edits a heat curve, which is a five-point graph of setpoint against outdoor
 * temperature. It offers buttons that shift the curve's offset by 1 or its slope by 0.1, and a
 * table of five editable setpoints. Each value notification runs pullLdmUri, which reloads the
 * curve points from the current measurements and enables or greys out the four adjust buttons
 * according to their ranges. Every write is built with getParentUris and setLdmRequest into an
 * LdmRequestSet. Once a write is delivered, a poll of refreshURI's three parent URIs runs 500 ms
 * later, and the graph is redrawn after that poll. The screen shares static state with other
 * screens through SetPointUtil and R10kHomeScreen, and it switches the global unit preference off
 * US units while shown, restoring it in onLoosingFocus.
 */
package com.obnefen.r10k.gui.mixit.setpoint;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.KeyboardManager;
import com.obnefen.r10k.gui.KeyboardNumericView;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.R10kButton;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.R10kEditText;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.RequestSetStatus;
import com.obnefen.r10k.ldm.LdmGeniTelegramResponse;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends GuiWidget, but does its work only once shown as the root widget: every view field is
 * looked up in initializeViews, so each stays null before showAsRootWidget runs.
 */
public class MixitSetpointWidget extends GuiWidget {

    private LineGraphView mGraphView;
    /**
     * Configured in showAsRootWidget for whole numbers with no grouping separators.
     */
    private DecimalFormat df = new DecimalFormat();

    /**
     * Static, so all instances share it and the latest initializeViews call replaces it. Its top
     * padding is set to minus the keyboard height while the numeric keyboard is attached and reset
     * to 0 when the keyboard closes.
     */
    private static LinearLayout mainView;

    private ViewGroup root;
    private KeyboardNumericView mKeyboardNumericView;
    private FrameLayout mSlopeFrame1;
    private FrameLayout mSlopeFrame2;
    private LinearLayout mTableView;
    private LinearLayout mCustomTableFrame;
    private LinearLayout mButtonView;
    private LinearLayout mButtonLayout;
    private LinearLayout mCustomizedHeatCurve;
    private LinearLayout mResetHeatCurveView;
    private Button mDecrementButton;
    private Button mIncrementButton;

    private Button mDecrementSlopeButton;
    private Button mIncrementSlopeButton;
    private R10kButton mOkButton;
    /**
     * Set to 1 through 5 by the click listeners of the five table fields, recording which field
     * last opened the keyboard.
     */
    private int mField;
    private R10kEditText mValue1;
    private R10kEditText mValue2;
    private R10kEditText mValue3;
    private R10kEditText mValue4;
    private R10kEditText mValue5;
    /**
     * Rounded string forms of the five curve points, shown in the table and copied into
     * SetPointUtil.SETPOINT_VALUES. They start at "0" and keep their previous value whenever the
     * matching point is null.
     */
    private String mMeasuredPoint0 = "0";
    private String mMeasuredPoint1 = "0";
    private String mMeasuredPoint2 = "0";
    private String mMeasuredPoint3 = "0";
    private String mMeasuredPoint4 = "0";

    /**
     * Static like mainView. Shown while a table field has the keyboard open and hidden whenever
     * the keyboard is detached.
     */
    private static TextView mTextView11;
    private Context mContext;
    private TextView mCustomHeatCurve;
    private TextView mResetHeatCurve;
    /**
     * Resulting setpoints Y0 to Y4 as last read by resultingSetpoint or resultingPoints; each is
     * null until the first read.
     */
    private Double mResultingSetpoint0;
    private Double mResultingSetpoint1;
    private Double mResultingSetpoint2;
    private Double mResultingSetpoint3;
    private Double mResultingSetpoint4;
    /**
     * Character limit for each table field. Three characters fit the keyboard's range of 0 to 100,
     * for example "100".
     */
    int maxLength = 3;
    private FrameLayout mOffsetLeftFrame;
    private FrameLayout mOffsetRightFrame;
    /**
     * Actual five-point graph setpoints Y0 to Y4, filled by both actualSetpoint overloads.
     */
    private Double mActualSetpoint0;
    private Double mActualSetpoint1;
    private Double mActualSetpoint2;
    private Double mActualSetpoint3;
    private Double mActualSetpoint4;
    /**
     * Global unit preference as it was before setGlobalSIUnit switched it. onLoosingFocus compares
     * it with "unitconv.defaults.us" to decide whether to switch back to US units.
     */
    protected String mGeneralUnitStatus;
    private ScrollView mScrollView;

    /**
     * Field initialisers run after the GuiWidget constructor returns, so this reads gc as that
     * constructor left it.
     */
    final SharedPreferences sharedPreferences = gc.getSharedPreferences();

    public MixitSetpointWidget(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public void showAsRootWidget(ViewGroup root) {
        super.showAsRootWidget(root);

        // Kept for the colour and string lookups done later in the range checks and labels.
        mContext = root.getContext();

        final ViewGroup inflatedView = inflateViewGroup(R.layout.mixit_setpoint_layout, root);
        // Must be assigned before initializeViews, which finds most views through this field
        // rather than through its parameter.
        this.root = inflatedView;

        // With zero fraction digits and integer-only parsing, df formats and parses whole numbers
        // only; for example, 42.6 formats as "43" under the format's default rounding.
        df.setMaximumFractionDigits(0);
        df.setMinimumFractionDigits(0);
        df.setGroupingUsed(false);
        df.setParseIntegerOnly(true);

        // Set true while the screen is shown. It is cleared in onLoosingFocus and after a heat
        // curve adjustment has been read back.
        R10kHomeScreen.initialSetupUnit = true;
        gc.doUpdateGeniState();

        // Runs before initializeViews, so mGeneralUnitStatus holds the preference as it was before
        // this screen changed it.
        setGlobalSIUnit();

        initializeViews(inflatedView);
        //Adobe Analytics
        TrackerUtils.getTrackerInstance().trackPage("outdoorTempreatureSensorShown");
    }

    /**
     * Asks for confirmation before resetting. Only the reset button sends the reset, through
     * resetHeatCurveValue; the cancel button and the close icon just hide the dialog, and only the
     * close icon records an analytics event.
     */
    private void resetHeatCurve() {
        // Adobe Analytics Tracker for page
        TrackerUtils.getTrackerInstance().trackPage("resetHeatCurveAlertShown");
        final R10kDialog resetHeatCurveDialog = gc.createDialog();
        resetHeatCurveDialog.setTitle(R.string.reset_heat_curve);
        resetHeatCurveDialog.setText(R.string.reset_heat_curve_message);
        resetHeatCurveDialog.setCenterButton1Text(R.string.general_cancel);
        resetHeatCurveDialog.setCenterButtonText(R.string.reset_heat_curve);
        resetHeatCurveDialog.showCrossCloseImage();
        resetHeatCurveDialog.setTextAtCenter();
        resetHeatCurveDialog.setButtonTextStyle(Typeface.BOLD);
        resetHeatCurveDialog.setButtonTextSize(16);
        resetHeatCurveDialog.setCenterButton1Listener(() -> {
            resetHeatCurveDialog.hide();
        });
        resetHeatCurveDialog.setCenterButtonListener(() -> {
            //Adobe Analytics
            TrackerUtils.getTrackerInstance().trackEvent("resetHeatCurveClicked");
            resetHeatCurveValue();
            resetHeatCurveDialog.hide();

        });
        resetHeatCurveDialog.setCloseListener(() -> {
            TrackerUtils.getTrackerInstance().trackEvent("cancelClicked");
            resetHeatCurveDialog.hide();
        });

        resetHeatCurveDialog.show();
    }

    @Override
    public String getTopTitle(Context context) {
        // Reads the static issetpointAssist flag, which initializeViews sets from the widget name.
        // The title therefore follows whichever instance last ran initializeViews.
        if (!SetPointUtil.issetpointAssist) {
            return mapStringKeyToString(context,"wn.outdoor_temp_sensor");
        }
        return mapStringKeyToString(context,"wn.Heat_curve");
    }

    /**
     * Looks up the views and wires their listeners, loads the actual points, limits the keyboard
     * to 0 to 100, and shows the OK button only for the "Adjust heat curve" name. It ends by
     * drawing the graph from the current slope and linear flag.
     */
    private void initializeViews(ViewGroup rootView) {

        // This check reads name directly, because the issetpointAssist flag is only recomputed
        // from name further down.
        if (!name.equals("Adjust heat curve"))
            SetPointUtil.resetSetpoint();
        mSlopeFrame1 = root.findViewById(R.id.slope_frame1);
        mSlopeFrame2 = root.findViewById(R.id.slope_frame2);
        mTableView = root.findViewById(R.id.tableView);
        mCustomTableFrame = root.findViewById(R.id.table_custom_view);

        mButtonView = root.findViewById(R.id.buttonView);
        mButtonLayout = root.findViewById(R.id.button_layout);
        mCustomizedHeatCurve = root.findViewById(R.id.customized_heat_curve);
        mResetHeatCurveView = root.findViewById(R.id.reset_heat_curve_view);
        mDecrementButton = root.findViewById(R.id.decrement_button);
        mIncrementButton = root.findViewById(R.id.increment_button);


        mDecrementSlopeButton = root.findViewById(R.id.decrement_slope_button);
        mIncrementSlopeButton = root.findViewById(R.id.increment_slope_button);

        mOkButton = root.findViewById(R.id.ok_button);
        mCustomHeatCurve = root.findViewById(R.id.custom_heat_curve);
        mResetHeatCurve = root.findViewById(R.id.reset_heat_curve);

        mOffsetLeftFrame = root.findViewById(R.id.offset_left_frame);
        mOffsetRightFrame = root.findViewById(R.id.offset_right_frame);

        mCustomHeatCurve.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mResetHeatCurve.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The degree unit stored here is reused for the column labels below and for the table
        // units in setCustomizedHeatCurve.
        SetPointUtil.getInstance().setUnitDegree(mapUnitString(mContext, mContext.getString(R.string.unit_degree_celsius)));

        TextView label1 = (TextView) rootView.findViewById(R.id.label2);
        TextView label2 = (TextView) rootView.findViewById(R.id.label3);
        label1.setText(mapStringKeyToString(mContext, "wn.title_graph_table_outdoortemp") + "(" + SetPointUtil.getInstance().getUnitDegree() + ")");
        label2.setText(mapStringKeyToString(mContext, "wn.Setpoint") + "(" + SetPointUtil.getInstance().getUnitDegree() + ")");

        mValue1 = (R10kEditText) rootView.findViewById(R.id.value1);
        mValue2 = (R10kEditText) rootView.findViewById(R.id.value2);
        mValue3 = (R10kEditText) rootView.findViewById(R.id.value3);
        mValue4 = (R10kEditText) rootView.findViewById(R.id.value4);
        mValue5 = (R10kEditText) rootView.findViewById(R.id.value5);

        mValue1.maxLength(maxLength);
        mValue2.maxLength(maxLength);
        mValue3.maxLength(maxLength);
        mValue4.maxLength(maxLength);
        mValue5.maxLength(maxLength);

        // These listeners use mTextView11 and mScrollView, which are assigned further down in this
        // method. This works because clicks can arrive only after initializeViews has returned.
        mValue1.setOnClickListener(view -> {
            mField = 1;
            enableKeyBoard(mValue1.getTextView());
            mTextView11.setVisibility(View.VISIBLE);
            mScrollView.smoothScrollTo(0, mScrollView.getBottom());
        });
        mValue2.setOnClickListener(view -> {
            mField = 2;
            enableKeyBoard(mValue2.getTextView());
            mTextView11.setVisibility(View.VISIBLE);
            mScrollView.smoothScrollTo(0, mScrollView.getBottom());
        });
        mValue3.setOnClickListener(view -> {
            mField = 3;
            enableKeyBoard(mValue3.getTextView());
            mTextView11.setVisibility(View.VISIBLE);
            mScrollView.smoothScrollTo(0, mScrollView.getBottom());
        });
        mValue4.setOnClickListener(view -> {
            mField = 4;
            enableKeyBoard(mValue4.getTextView());
            mTextView11.setVisibility(View.VISIBLE);
            mScrollView.smoothScrollTo(0, mScrollView.getBottom());
        });
        // Same steps as the four lambdas above, for the fifth field.
        mValue5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mField = 5;
                enableKeyBoard(mValue5.getTextView());
                mTextView11.setVisibility(View.VISIBLE);
                mScrollView.smoothScrollTo(0, mScrollView.getBottom());
            }
        });
        // A tap on the table frame outside the fields closes the keyboard and collapses the table
        // back to the adjust buttons, reloading the actual points.
        mCustomTableFrame.setOnClickListener(view -> {
            hideKeyboard();
            setCustomViewStatus();
        });

        mTextView11 = (TextView) rootView.findViewById(R.id.textView11);
        mainView = (LinearLayout) rootView.findViewById(R.id.mainView);

        // Runs after mTableView and the five fields are found, because saveSetpointValue writes
        // into the fields when the table is visible.
        actualSetpoint();

        mKeyboardNumericView = createKeyboardView();
        // The keyboard's OK passes true, so handleOkClicked first detaches the keyboard and resets
        // the padding of mainView.
        mKeyboardNumericView.setOnOkay(() -> {
            handleOkClicked(true);
        });

        // With the decimal point and sign keys hidden by enableKeyBoard, entries are whole numbers
        // from 0 to 100.
        mKeyboardNumericView.setMin(0d);
        mKeyboardNumericView.setMax(100d);
        mScrollView = root.findViewById(R.id.graphScrollview);
        mScrollView.smoothScrollTo(0, mScrollView.getBottom());

        // Recomputed here after the earlier name check. It decides OK button visibility below and
        // the title in getTopTitle.
        SetPointUtil.issetpointAssist = name.equals("Adjust heat curve");

        if (SetPointUtil.issetpointAssist) {
            mOkButton.setVisibility(View.VISIBLE);
        } else {
            mOkButton.setVisibility(View.GONE);
        }

        mResetHeatCurveView.setVisibility(View.VISIBLE);

        // Switches to table mode. mTableView becomes visible before setCustomizedHeatCurve runs,
        // because saveSetpointValue fills the fields only when the table is visible.
        mCustomizedHeatCurve.setOnClickListener(view -> {
            //Adobe Analytics
            TrackerUtils.getTrackerInstance().trackEvent("customiseHeatCurveClicked");
            mButtonView.setVisibility(View.GONE);
            mTableView.setVisibility(View.VISIBLE);
            mCustomTableFrame.setVisibility(View.VISIBLE);
            mButtonLayout.setVisibility(View.VISIBLE);
            mCustomizedHeatCurve.setVisibility(View.GONE);
            setCustomizedHeatCurve(rootView);
        });

        mResetHeatCurveView.setOnClickListener(view -> {
            //Adobe Analytics
            TrackerUtils.getTrackerInstance().trackEvent("resetHeatCurveClicked");
            resetHeatCurve();
        });

        mOkButton.setOnClickListener(arg0 -> handleOkClicked(false));

        // Steps the offset by one whole unit from the currently measured value. The tapped button
        // disables itself until a later value notification re-enables it within the range -15 to
        // 15.
        mIncrementButton.setOnClickListener(view -> {
            TrackerUtils.getTrackerInstance().trackEvent("+1Clicked ");
            adjustHeatCurve(LdmUris.HEAT_CURVE_DELTA_OFFSET, getDeltaOffset() + 1, mIncrementButton, false);
        });

        mDecrementButton.setOnClickListener(view -> {
            TrackerUtils.getTrackerInstance().trackEvent("-1Clicked");
            adjustHeatCurve(LdmUris.HEAT_CURVE_DELTA_OFFSET, getDeltaOffset() - 1, mDecrementButton, false);
        });

        // Steps the slope by 0.1f in float arithmetic from the measured value, for example from
        // 1.0 to about 0.9. Because reset is false, the graph redraws from the actual points once
        // the write is read back.
        mDecrementSlopeButton.setOnClickListener(view -> {
            TrackerUtils.getTrackerInstance().trackEvent("undoClicked");
            adjustHeatCurve(LdmUris.HEAT_CURVE_SLOPE_FACTOR, getDeltaSlope() - 0.1f, mDecrementSlopeButton, false);
        });

        mIncrementSlopeButton.setOnClickListener(view -> {
            TrackerUtils.getTrackerInstance().trackEvent("redoClicked");
            adjustHeatCurve(LdmUris.HEAT_CURVE_SLOPE_FACTOR, getDeltaSlope() + 0.1f, mIncrementSlopeButton, false);
        });


        mGraphView = (LineGraphView) rootView.findViewById(R.id.fivepoint_graph);
        mGraphView.setVisibility(View.VISIBLE);
        // Both values come from HEAT_CURVE_Y_PARENT in the measurements current at setup; they are
        // refreshed after every adjustment.
        mGraphView.setCurveSlope(getCurveSlope());
        mGraphView.setLinearCurve(isLinearCurve());
        mGraphView.setShortGraphView(false);
        mGraphView.invalidate();

        mValue1.setFromIpScreen(false);
        mValue2.setFromIpScreen(false);
        mValue3.setFromIpScreen(false);
        mValue4.setFromIpScreen(false);
        mValue5.setFromIpScreen(false);

        mValue1.addTextChange();
        mValue2.addTextChange();
        mValue3.addTextChange();
        mValue4.addTextChange();
        mValue5.addTextChange();
    }

    /**
     * Runs on each value notification. Offset and slope are read into final locals before posting,
     * so the UI thread checks the values from this notification. The reset measure is only logged.
     * The null check skips the range checks when a notification arrives before initializeViews has
     * found the buttons.
     */
    private void pullLdmUri() {
        LdmValues values = gc.getCurrentMeasurements();

        actualSetpoint(values);

        // Expects all five resulting measures to be present, because getScaledValue is called
        // directly on each lookup.
        resultingSetpoint(values);

        final int offset = getDeltaOffset();

        final double deltaSlope1 = getDeltaSlope();

        int reset = resetOffset();
        Log.d("Reset", "" + reset);

        gc.runOnUiThread(() -> {
            if (mIncrementButton != null && mDecrementButton != null) {
                disableIncrementOffsetButton(offset);
                disableDecrementOffsetButton(offset);

                disableIncrementSlopeButton(deltaSlope1);
                disableDecrementSlopeButton(deltaSlope1);
            }
        });
    }

    /**
     * Returns the reset measure truncated to int, or 0 if it is absent. The cast truncates toward
     * zero, so 2.7 gives 2 and -2.7 gives -2.
     */
    protected int resetOffset() {
        LdmValues ldmValues1 = gc.getCurrentMeasurements();
        LdmMeasure value1 = ldmValues1.getMeasure(LdmUris.MIXIT_RESET_HEATCURVE_GRAPH);
        if (value1 != null)
            return ((int) value1.getScaledValue());
        else
            return 0;
    }

    /**
     * Same pattern for the heat curve offset. The adjust buttons add or subtract 1 from this
     * truncated value.
     */
    protected int getDeltaOffset() {
        LdmValues ldmValues1 = gc.getCurrentMeasurements();
        LdmMeasure value2 = ldmValues1.getMeasure(LdmUris.HEAT_CURVE_DELTA_OFFSET);
        if (value2 != null)
            return ((int) value2.getScaledValue());
        else
            return 0;
    }

    /**
     * Returns the scaled slope factor, or 0f if it is absent. pullLdmUri widens it to double for
     * the slope range checks.
     */
    protected float getDeltaSlope() {
        LdmValues ldmValues1 = gc.getCurrentMeasurements();
        LdmMeasure value1 = ldmValues1.getMeasure(LdmUris.HEAT_CURVE_SLOPE_FACTOR);
        if (value1 != null)
            return (float) value1.getScaledValue();
        else
            return 0f;
    }

    protected float getCurveSlope() {
        // Divides the unsigned 16-bit value by 1000 in float, so a raw 1500 gives a slope of 1.5
        // and a raw 0 gives 0.
        float cSlope = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(), LdmUris.HEAT_CURVE_Y_PARENT, 1, 0);
        return cSlope == 0 ? 0 : cSlope / 1000;
    }

    protected boolean isLinearCurve() {
        // Reads the linear flag from the same parent as getCurveSlope, as an 8-bit boolean.
        return LCLCDClass10Data.getUINT8Boolean(gc.getCurrentMeasurements(), LdmUris.HEAT_CURVE_Y_PARENT, 0, 0);
    }

    /**
     * When the keyboard is enabled, shifts mainView up by the keyboard height through a negative
     * top padding and attaches the keyboard to the tapped field. Otherwise it detaches the
     * keyboard and hides the hint. The decimal point and sign keys are hidden on every call.
     */
    private void enableKeyBoard(TextView t1) {
        if (isKeyboardEnabled()) {
            mainView.setPadding(0, -gc.getKeyboardManager().getKeyboardHeight(), 0, 0);
            gc.getKeyboardManager().attachToTextView(t1);
        } else {
            gc.getKeyboardManager().detach();
            mTextView11.setVisibility(View.GONE);
        }
        mKeyboardNumericView.hideKey(R.id.keyboard_number_point_text);
        mKeyboardNumericView.hideKey(R.id.keyboard_number_sign);
    }

    private KeyboardNumericView createKeyboardView() {
        // The active type must be set before getKeyboard, so that the returned keyboard is the
        // numeric one.
        gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD);
        return gc.getKeyboardManager().getKeyboard();
    }

    @Override
    public void onLoosingFocus() {
        // Undoes what showing and adjusting changed: clears mHideTickIcon and initialSetupUnit,
        // switches back to US units if that was the stored preference, and closes an attached
        // keyboard.
        super.onLoosingFocus();
        R10kHomeScreen.mHideTickIcon = false;
        if ("unitconv.defaults.us".equals(mGeneralUnitStatus))
            R10KPreferences.setGlobalUnitIsUsUnit(gc.getSharedPreferences(), true);

        if (gc.getKeyboardManager().isAttached()) {
            gc.getKeyboardManager().detach();
            mTextView11.setVisibility(View.GONE);
        }
        R10kHomeScreen.initialSetupUnit = false;
    }

    @Override
    public boolean isKeyboardEnabled() {
        return super.isKeyboardEnabled();
    }


    @Override
    public void addUrisForRootWidget(LdmValueGroup group) {
        // Registers the same three parent URIs that refreshURI polls after each write.
        super.addUrisForRootWidget(group);
        addUri(group);
    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues values, RefreshKind refreshKind) {
        super.valueNotificationAsRootWidget(values, refreshKind);
        // Every notification reloads the points and rechecks the button ranges, which is how
        // buttons disabled by adjustHeatCurve become usable again.
        pullLdmUri();
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }


    /**
     * Loads the actual points from the current measurements and pushes them into the table
     * strings. If there are no measurements, the fields keep their last values and
     * saveSetpointValue skips the nulls. Only NumberFormatException is caught, and points read
     * before it was thrown stay updated.
     */
    private void actualSetpoint() {
        LdmValues ldmValues = gc.getCurrentMeasurements();
        if (ldmValues != null) {
            try {
                mActualSetpoint0 = ldmValues.getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y0).getScaledValue();
                mActualSetpoint1 = ldmValues.getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y1).getScaledValue();
                mActualSetpoint2 = ldmValues.getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y2).getScaledValue();
                mActualSetpoint3 = ldmValues.getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y3).getScaledValue();
                mActualSetpoint4 = ldmValues.getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y4).getScaledValue();
            } catch (NumberFormatException e) {
                Log.e("Error", e.getMessage());
            }
        }
        saveSetpointValue(mActualSetpoint0, mActualSetpoint1, mActualSetpoint2, mActualSetpoint3, mActualSetpoint4);
    }

    /**
     * Writes one value to uri (offset, slope factor or the reset trigger) and then reads the curve
     * back. The tapped view is disabled at once so that repeated taps cannot queue writes.
     * getParentUris collects the parent entries into the map keyed by URI string, setLdmRequest
     * stores deltaOffset into it, and each map entry becomes one object of the request set.
     */
    protected void adjustHeatCurve(LdmUri uri, float deltaOffset, final View view, final boolean reset) {
        if (view != null) {
            view.setClickable(false);
            view.setEnabled(false);
        }
        LdmRequestSet ldmRequestSet = new LdmRequestSet();

        HashMap<String, GeniClass10ValueType> parentUriMapDeltaSlopeFactor = new HashMap<>();

        getParentUris(uri, parentUriMapDeltaSlopeFactor);

        setLdmRequest(uri, parentUriMapDeltaSlopeFactor, deltaOffset);

        for (Map.Entry<String, GeniClass10ValueType> ldmUri : parentUriMapDeltaSlopeFactor.entrySet()) {
            final GeniClass10ValueType geniClass10ValueType = ldmUri.getValue();
            LdmUri ldmRequestSetUri = new LdmUriImpl(ldmUri.getKey());
            ldmRequestSet.setObject(ldmRequestSetUri, geniClass10ValueType);
        }

        ldmRequestSet.setNoPiggyBackPoll(true);
        // Both flags stay set until the read-back, and onLoosingFocus clears them too.
        R10kHomeScreen.initialSetupUnit = true;
        R10kHomeScreen.mHideTickIcon = true;
        // A two-step callback. When the write is delivered, it waits 500 ms on the main looper and
        // then polls refreshURI's group. When that poll is delivered, readValueStatus redraws.
        GuiContext.RequestSetStatusAdapter mRequestStatus = new GuiContext.RequestSetStatusAdapter() {
            final RequestSetStatus readValueStatus = new GuiContext.RequestSetStatusAdapter() {
                @Override
                public void delivered() {

                    super.delivered();

                    // Kept disabled here as well. The offset and slope buttons are re-enabled by
                    // the range checks on the next value notification.
                    if (view != null) {
                        view.setClickable(false);
                        view.setEnabled(false);
                    }
                    R10kHomeScreen.initialSetupUnit = false;
                    // After a reset with the table open, the resulting points go into the fields.
                    // In every other case the actual points are reloaded.
                    if (reset) {
                        if (getCustomViewStatus()) {
                            resultingXYSetpoint();
                        } else {
                            getXYCoordinatesPoint();
                        }

                    } else {
                        getXYCoordinatesPoint();
                    }
                }
            };

            @Override
            public void delivered() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    LdmRequestSet reset = new LdmRequestSet();
                    reset.setNoPiggyBackPoll(true);
                    LdmValueGroupImpl ldmValueGroup = new LdmValueGroupImpl();
                    ldmValueGroup.addChildren(refreshURI().toArray(new LdmUri[refreshURI().size()]));
                    reset.setPollGroup(ldmValueGroup);
                    gc.sendRequestSet(reset, readValueStatus);
                }, 500);
            }
        };
        gc.sendRequestSet(ldmRequestSet, mRequestStatus);
    }

    /**
     * Reloads the actual points into the table strings and redraws the graph with the current
     * slope and linear flag. The mGraphView null check covers callbacks that arrive before
     * initializeViews has found the graph.
     */
    protected void getXYCoordinatesPoint() {
        actualSetpoint();
        if (mGraphView != null) {
            mGraphView.setCurveSlope(getCurveSlope());
            mGraphView.setLinearCurve(isLinearCurve());
            mGraphView.invalidate();
        }
    }

    /**
     * Add LdmUri for a specific LdmGroup
     *
     * @param ldmGroup defining LdmGroup.
     */
    private void addUri(LdmValueGroup ldmGroup) {
        final List<LdmUri> ldmUris = new ArrayList<>();
        ldmUris.add(LdmUris.HEAT_CURVE_DELTA_SLOPE_PARENT);
        ldmUris.add(LdmUris.HEAT_CURVE_Y_PARENT);
        ldmUris.add(LdmUris.MIXIT_FIVE_POINT_GRAPH_PARENT);
        addUriList(ldmGroup, ldmUris);
        ldmUris.clear();
    }

    /**
     * Builds a new list on each call. The callers call it twice, once for the contents and once
     * for the array size, and the two always match because the list is fixed.
     */
    protected List<LdmUri> refreshURI() {
        List<LdmUri> ldmUris = new ArrayList<>();
        ldmUris.add(LdmUris.HEAT_CURVE_DELTA_SLOPE_PARENT);
        ldmUris.add(LdmUris.HEAT_CURVE_Y_PARENT);
        ldmUris.add(LdmUris.MIXIT_FIVE_POINT_GRAPH_PARENT);
        return ldmUris;
    }

    /**
     * Offset floor: at -15 or below, the decrement button is disabled and its frame gets the
     * half-black overlay; above -15, both are restored.
     */
    protected void disableDecrementOffsetButton(int offset) {
        if (offset <= -15) {
            mDecrementButton.setClickable(false);
            mDecrementButton.setEnabled(false);
            mOffsetLeftFrame.setForeground(new ColorDrawable(ContextCompat.getColor(mContext, R.color.blackOverlayAlpha50)));
            mOffsetLeftFrame.setFocusableInTouchMode(false);
        } else {
            mDecrementButton.setClickable(true);
            mDecrementButton.setEnabled(true);
            mOffsetLeftFrame.setForeground(new ColorDrawable(ContextCompat.getColor(mContext, R.color.go_merge_transparent)));
            mOffsetLeftFrame.setFocusableInTouchMode(true);
        }
    }

    protected void disableIncrementOffsetButton(int offset) {
        // Offset ceiling mirrors the floor: at 15 or above, the increment button is disabled.
        if (offset >= 15) {
            mIncrementButton.setClickable(false);
            mIncrementButton.setEnabled(false);
            mOffsetRightFrame.setForeground(new ColorDrawable(ContextCompat.getColor(mContext, R.color.blackOverlayAlpha50)));
            mOffsetRightFrame.setFocusableInTouchMode(false);
        } else {
            mIncrementButton.setClickable(true);
            mIncrementButton.setEnabled(true);
            mOffsetRightFrame.setForeground(new ColorDrawable(ContextCompat.getColor(mContext, R.color.go_merge_transparent)));
            mOffsetRightFrame.setFocusableInTouchMode(true);
        }
    }

    protected void disableDecrementSlopeButton(double deltaSlope) {
        // 0.400000005960464478 is 0.4f widened to double, so a slope read back as 0.4f meets this
        // bound exactly and disables the decrement button instead of slipping just above 0.4.
        if (deltaSlope <= 0.400000005960464478) {
            mDecrementSlopeButton.setClickable(false);
            mDecrementSlopeButton.setEnabled(false);
            mSlopeFrame1.setForeground(new ColorDrawable(ContextCompat.getColor(mContext, R.color.blackOverlayAlpha50)));
            mSlopeFrame1.setFocusableInTouchMode(false);
        } else {
            mDecrementSlopeButton.setClickable(true);
            mDecrementSlopeButton.setEnabled(true);
            mSlopeFrame1.setForeground(new ColorDrawable(ContextCompat.getColor(mContext, R.color.go_merge_transparent)));
            mSlopeFrame1.setFocusableInTouchMode(true);
        }
    }

    protected void disableIncrementSlopeButton(double deltaSlope) {
        // Slope ceiling: at 2 or above, the increment button is disabled and overlaid.
        if (deltaSlope >= 2) {
            mIncrementSlopeButton.setClickable(false);
            mIncrementSlopeButton.setEnabled(false);
            mSlopeFrame2.setForeground(new ColorDrawable(ContextCompat.getColor(mContext, R.color.blackOverlayAlpha50)));
            mSlopeFrame2.setFocusableInTouchMode(false);
        } else {
            mIncrementSlopeButton.setClickable(true);
            mIncrementSlopeButton.setEnabled(true);
            mSlopeFrame2.setForeground(new ColorDrawable(ContextCompat.getColor(mContext, R.color.go_merge_transparent)));
            mSlopeFrame2.setFocusableInTouchMode(true);
        }
    }

    @Override
    public boolean onBackPressed() {
        // An attached keyboard is closed first and the back press is consumed. Otherwise the
        // keyboard manager decides what happens.
        if (gc.getKeyboardManager().isAttached()) {
            gc.getKeyboardManager().detach();
            mainView.setPadding(0, 0, 0, 0);
            mTextView11.setVisibility(View.GONE);
            return true;
        } else {
            return gc.getKeyboardManager().onBackPressed();
        }
    }

    private void resetHeatCurveValue() {
        // Sends the reset trigger 1.0 with no view to disable. Passing reset true makes the
        // read-back load the resulting points when the table is open.
        adjustHeatCurve(LdmUris.MIXIT_RESET_HEATCURVE_GRAPH, 1.0f, null, true);
    }

    /**
     * Loads the resulting points into the fields, which requires mTableView to be visible already,
     * and redraws the graph. It then labels the five columns -20, -10, 0, 10 and 20, each followed
     * by the stored degree unit.
     */
    protected void setCustomizedHeatCurve(View root) {
        TextView textView1 = (TextView) root.findViewById(R.id.unit1);
        TextView textView2 = (TextView) root.findViewById(R.id.unit2);
        TextView textView3 = (TextView) root.findViewById(R.id.unit3);
        TextView textView4 = (TextView) root.findViewById(R.id.unit4);
        TextView textView5 = (TextView) root.findViewById(R.id.unit5);
        resultingPoints();
        mGraphView.setCurveSlope(getCurveSlope());
        mGraphView.setLinearCurve(isLinearCurve());
        mGraphView.invalidate();

        textView1.setText("-20" + SetPointUtil.getInstance().getUnitDegree());
        textView2.setText("-10" + SetPointUtil.getInstance().getUnitDegree());
        textView3.setText("0" + SetPointUtil.getInstance().getUnitDegree());
        textView4.setText("10" + SetPointUtil.getInstance().getUnitDegree());
        textView5.setText("20" + SetPointUtil.getInstance().getUnitDegree());
    }

    /**
     * All five resulting measures must be present in ldmValues, because getScaledValue is called
     * directly on each lookup.
     */
    private void resultingSetpoint(LdmValues ldmValues) {

        mResultingSetpoint0 = ldmValues.getMeasure(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y0).getScaledValue();
        mResultingSetpoint1 = ldmValues.getMeasure(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y1).getScaledValue();
        mResultingSetpoint2 = ldmValues.getMeasure(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y2).getScaledValue();
        mResultingSetpoint3 = ldmValues.getMeasure(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y3).getScaledValue();
        mResultingSetpoint4 = ldmValues.getMeasure(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y4).getScaledValue();

    }

    /**
     * Same precondition as resultingSetpoint, for the actual five-point graph setpoints.
     */
    private void actualSetpoint(LdmValues ldmValues) {
        mActualSetpoint0 = ldmValues.getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y0).getScaledValue();
        mActualSetpoint1 = ldmValues.getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y1).getScaledValue();
        mActualSetpoint2 = ldmValues.getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y2).getScaledValue();
        mActualSetpoint3 = ldmValues.getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y3).getScaledValue();
        mActualSetpoint4 = ldmValues.getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y4).getScaledValue();
    }

    /**
     * Converts each point to a table string. A null point keeps the previous string, a negative
     * point becomes "0", and any other point is rounded half up: 42.5 gives "43", 42.4 gives "42",
     * and -3.2 gives "0".
     */
    protected void saveSetpointValue(Double valuePoint0, Double valuePoint1, Double valuePoint2, Double valuePoint3, Double valuePoint4) {
        if (valuePoint0 != null) {
            if (valuePoint0 < 0.0) {
                mMeasuredPoint0 = "0";
            } else {
                mMeasuredPoint0 = String.valueOf(Math.round(valuePoint0));
            }
        }

        if (valuePoint1 != null) {
            if (valuePoint1 < 0.0) {

                mMeasuredPoint1 = "0";

            } else {
                mMeasuredPoint1 = String.valueOf(Math.round(valuePoint1));
            }
        }

        if (valuePoint2 != null) {
            if (valuePoint2 < 0.0) {

                mMeasuredPoint2 = "0";

            } else {
                mMeasuredPoint2 = String.valueOf(Math.round(valuePoint2));
            }
        }

        if (valuePoint3 != null) {
            if (valuePoint3 < 0.0) {
                mMeasuredPoint3 = "0";

            } else {
                mMeasuredPoint3 = String.valueOf(Math.round(valuePoint3));
            }
        }

        if (valuePoint4 != null) {
            if (valuePoint4 < 0.0) {

                mMeasuredPoint4 = "0";

            } else {

                mMeasuredPoint4 = String.valueOf(Math.round(valuePoint4));

            }
        }

        // Keys 1 to 5 hold points 0 to 4, matching the table fields from the -20 column to the 20
        // column.
        SetPointUtil.SETPOINT_VALUES.put(1, mMeasuredPoint0);
        SetPointUtil.SETPOINT_VALUES.put(2, mMeasuredPoint1);
        SetPointUtil.SETPOINT_VALUES.put(3, mMeasuredPoint2);
        SetPointUtil.SETPOINT_VALUES.put(4, mMeasuredPoint3);
        SetPointUtil.SETPOINT_VALUES.put(5, mMeasuredPoint4);
        // The fields are written only while the table is visible, so in button mode only the
        // strings and SETPOINT_VALUES change.
        if (mTableView != null) {
            if (mTableView.getVisibility() == View.VISIBLE) {
                mValue1.setText(mMeasuredPoint0);
                mValue2.setText(mMeasuredPoint1);
                mValue3.setText(mMeasuredPoint2);
                mValue4.setText(mMeasuredPoint3);
                mValue5.setText(mMeasuredPoint4);
            }
        }

    }

    /**
     * Saves the five table values as the custom curve. When called from the keyboard, it first
     * closes the keyboard and resets the padding. An invalid curve only shows the explanation
     * dialog, and nothing is sent.
     */
    private void handleOkClicked(boolean isKeyboard) {
        if (isKeyboard) {
            mainView.setPadding(0, 0, 0, 0);
            gc.getKeyboardManager().detach();
        }
        if (!isValidHeatCurve()) {
            showInvalidHeatCurveDialog();
        } else {
            mTextView11.setVisibility(View.GONE);
            try {
                HashMap<String, GeniClass10ValueType> parentUriMap = new HashMap<>();
                // Collects the parents of the five resulting points and of the forced-linear flag.
                // The parseInt calls that follow cannot fail, because isValidHeatCurve has just
                // parsed the same text. The forced-linear flag is written as 0 together with the
                // points.
                getParentUris(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y0, parentUriMap);
                getParentUris(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y1, parentUriMap);
                getParentUris(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y2, parentUriMap);
                getParentUris(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y3, parentUriMap);
                getParentUris(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y4, parentUriMap);
                getParentUris(LdmUris.MIXIT_FORCED_LINEAR, parentUriMap);

                setLdmRequest(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y0, parentUriMap, Integer.parseInt(mValue1.getTextView().getText().toString()));
                setLdmRequest(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y1, parentUriMap, Integer.parseInt(mValue2.getTextView().getText().toString()));
                setLdmRequest(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y2, parentUriMap, Integer.parseInt(mValue3.getTextView().getText().toString()));
                setLdmRequest(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y3, parentUriMap, Integer.parseInt(mValue4.getTextView().getText().toString()));
                setLdmRequest(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y4, parentUriMap, Integer.parseInt(mValue5.getTextView().getText().toString()));
                setLdmRequest(LdmUris.MIXIT_FORCED_LINEAR, parentUriMap, 0.0f);

                LdmRequestSet ldmRequestSet = new LdmRequestSet();
                for (Map.Entry<String, GeniClass10ValueType> ldmUri : parentUriMap.entrySet()) {
                    final GeniClass10ValueType geniClass10ValueType = ldmUri.getValue();
                    LdmUri ldmRequestSetUri = new LdmUriImpl(ldmUri.getKey());

                    ldmRequestSet.setObject(ldmRequestSetUri, geniClass10ValueType);
                }
                ldmRequestSet.setNoPiggyBackPoll(true);
                // Three stages. After the write is delivered, it waits 500 ms and polls
                // refreshURI's group. After that poll is delivered, it waits 3000 ms and calls
                // readGeniClass10(90, 92), whose reply goes to customHeatCurveResponse for the
                // redraw.
                GuiContext.RequestSetStatusAdapter mRequestStatus = new GuiContext.RequestSetStatusAdapter() {
                    final RequestSetStatus readValueStatus = new GuiContext.RequestSetStatusAdapter() {
                        @Override
                        public void delivered() {
                            super.delivered();
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(() -> {
                                gc.readGeniClass10(90, 92, customHeatCurveResponse);
                            }, 3000);
                        }
                    };

                    @Override
                    public void delivered() {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(() -> {
                            LdmRequestSet reset = new LdmRequestSet();
                            reset.setNoPiggyBackPoll(true);
                            LdmValueGroupImpl ldmValueGroup = new LdmValueGroupImpl();
                            ldmValueGroup.addChildren(refreshURI().toArray(new LdmUri[refreshURI().size()]));
                            reset.setPollGroup(ldmValueGroup);
                            gc.sendRequestSet(reset, readValueStatus);
                        }, 500);
                    }
                };
                gc.sendRequestSet(ldmRequestSet, mRequestStatus);

            } catch (NullPointerException e) {
                com.obnefen.r10k.Log.e("MixitSetpoints", e.toString());
            }
        }
    }

    /**
     * A single OK button and the close icon both only hide the dialog. The table keeps its entries
     * so that the user can correct them.
     */
    private void showInvalidHeatCurveDialog() {
        final R10kDialog invalidHeatCurveDialog = gc.createDialog();
        invalidHeatCurveDialog.setTitle(R.string.invalid_heat_curve_title);
        invalidHeatCurveDialog.setText(R.string.invalid_heat_curve_description);
        invalidHeatCurveDialog.setCenterButtonText(R.string.general_ok);
        invalidHeatCurveDialog.showCrossCloseImage();
        invalidHeatCurveDialog.setTextAtCenter();
        invalidHeatCurveDialog.setButtonTextStyle(Typeface.BOLD);
        invalidHeatCurveDialog.setButtonTextSize(16);
        invalidHeatCurveDialog.setTextSize(14);
        invalidHeatCurveDialog.setCenterButtonListener(invalidHeatCurveDialog::hide);
        invalidHeatCurveDialog.setCloseListener(invalidHeatCurveDialog::hide);

        invalidHeatCurveDialog.show();
    }

    /**
     * The five fields must be non-increasing from the first (-20 degree column) to the fifth (20
     * degree column); equal neighbours pass. Because >= is transitive the checks amount to value1
     * >= value2 >= value3 >= value4 >= value5, e.g. 60, 50, 50, 35, 20 passes and 60, 50, 55, 35,
     * 20 fails. Empty or non-numeric field text counts as an invalid curve.
     */
    private boolean isValidHeatCurve() {
        try {
            int value1 = Integer.parseInt(mValue1.getTextView().getText().toString());
            int value2 = Integer.parseInt(mValue2.getTextView().getText().toString());
            int value3 = Integer.parseInt(mValue3.getTextView().getText().toString());
            int value4 = Integer.parseInt(mValue4.getTextView().getText().toString());
            int value5 = Integer.parseInt(mValue5.getTextView().getText().toString());

            return (value1 >= value2 && value1 >= value3 && value1 >= value4 && value1 >= value5) &&
                    (value2 >= value3 && value2 >= value4 && value2 >= value5) &&
                    (value3 >= value4 && value3 >= value5) &&
                    (value4 >= value5);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True only when the table has been found and is visible. adjustHeatCurve uses it to choose
     * between resulting and actual points after a reset.
     */
    public boolean getCustomViewStatus() {
        return !(mTableView == null)  && mTableView.getVisibility() == View.VISIBLE;
    }

    /**
     * Reloads the actual points before hiding the table, then restores the button view and the
     * customise link.
     */
    private void setCustomViewStatus() {
        getXYCoordinatesPoint();
        mTableView.setVisibility(View.GONE);
        mCustomTableFrame.setVisibility(View.GONE);
        mButtonLayout.setVisibility(View.GONE);
        mButtonView.setVisibility(View.VISIBLE);
        mCustomizedHeatCurve.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the resulting points and redraws the graph. It is used after a reset with the table
     * open and after the custom curve reply.
     */
    private void resultingXYSetpoint() {
        resultingPoints();
        mGraphView.setCurveSlope(getCurveSlope());
        mGraphView.setLinearCurve(isLinearCurve());
        mGraphView.invalidate();
    }


    /**
     * Mirror of actualSetpoint for the resulting setpoints: null measurements keep the old values,
     * and only NumberFormatException is caught.
     */
    private void resultingPoints() {
        LdmValues ldmValues = gc.getCurrentMeasurements();
        if (ldmValues != null) {
            try {
                mResultingSetpoint0 = ldmValues.getMeasure(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y0).getScaledValue();
                mResultingSetpoint1 = ldmValues.getMeasure(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y1).getScaledValue();
                mResultingSetpoint2 = ldmValues.getMeasure(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y2).getScaledValue();
                mResultingSetpoint3 = ldmValues.getMeasure(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y3).getScaledValue();
                mResultingSetpoint4 = ldmValues.getMeasure(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y4).getScaledValue();
            } catch (NumberFormatException e) {
                Log.e("Error", e.getMessage());
            }
        }
        saveSetpointValue(mResultingSetpoint0, mResultingSetpoint1, mResultingSetpoint2, mResultingSetpoint3, mResultingSetpoint4);

    }

    /**
     * Stores the current unit preference before forcing non-US units. onLoosingFocus restores US
     * units from the stored value.
     */
    private void setGlobalSIUnit() {
        final SharedPreferences sharedPreferences = gc.getSharedPreferences();
        /* Global Unit*/
        mGeneralUnitStatus = R10KPreferences.getGlobalUnitPreference(sharedPreferences);
        R10KPreferences.setGlobalUnitIsUsUnit(sharedPreferences,false);
    }

    /**
     * Does nothing when no keyboard is attached. Otherwise it resets padding and hides the hint,
     * as onBackPressed does.
     */
    private void hideKeyboard() {
        if (gc.getKeyboardManager().isAttached()) {
            gc.getKeyboardManager().detach();
            mainView.setPadding(0, 0, 0, 0);
            mTextView11.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the readGeniClass10 reply that handleOkClicked requests.
     */
    final private LdmGeniTelegramResponse customHeatCurveResponse = new LdmGeniTelegramResponse() {

        @Override
        public void onGeniAPDUResponse(List<GeniAPDU> reqList, List<GeniAPDU> replyList, int destAddr) {
            // Pairs each request with the reply at the same index, so replyList must be at least
            // as long as reqList. Every reply with acknowledge code 0 re-enables the GUI and
            // redraws, so several acknowledged replies redraw several times.
            for (int i = 0; i < reqList.size(); i++) {
                if (replyList.get(i).getAcknowledgeCode() == 0) {
                    gc.setDisableEntireGui(false);
                    resultingXYSetpoint();
                }
            }
        }
    };

}
