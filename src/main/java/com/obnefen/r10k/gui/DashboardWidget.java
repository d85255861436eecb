/*
 * Drives the pump dashboard: the value tiles, the list of group rows below them, alarm and warning
 * states for the status icon, and several checks that run when the screen is shown. Configuration
 * arrives through addParam, which builds the parallel keyList and uriList. addReadOuts then binds
 * up to four tiles to indices in those lists and restores each tile's choice from shared
 * preferences. updateNumberFields renders the tiles from gc's current measurements.
 * inflateIntoDashboardList builds one row per visible child of the single group widget below this
 * one, and adds an alarm indicator or scheduling text for some product kinds. showAsRootWidget
 * must run before the list and tracking code because it captures the Context they read, and the
 * schedule text depends on one date formatter shared by several helpers.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.appanalytics.Logger;
import com.obnefen.appanalytics.Track;
import com.obnefen.magna.MagnaDBHelper;
import com.obnefen.magna.MagnaProductModel;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.ScheduleCircularModel;
import com.obnefen.r10k.ScheduleHelper;
import com.obnefen.r10k.firmware.response.Update;
import com.obnefen.r10k.gui.calendar.GEP40CurrentDateTime;
import com.obnefen.r10k.gui.expr.DisplayExpression;
import com.obnefen.r10k.gui.guidance.GuidanceUtils;
import com.obnefen.r10k.gui.guidance.model.Guidance;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.UnitConversion;
import com.obnefen.r10k.report.ReportValue;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/** Pump dashboard screen. Shows value tiles that the user can cycle through by tapping them. */

public class DashboardWidget extends GuiWidget {


    private static final String TAG = "DashboardWidget";

    /**
     * Row name that refreshAlarmStatus matches exactly; only the row with this name gets its
     * indicator changed.
     */
    private static final String SETTINGS = "Settings";

    /** True until the automatic date/time update has been checked. */
    private boolean isFirstTime = true;

    /**
     * Starts true and is set to false by isFirmwareUpdateAvailable once an update is found;
     * refreshAlarmStatus then treats false as a reason to show the indicator on BLE or demo
     * connections.
     */
    protected boolean isFirmwareUpdateDone = true;

    /** Maximum number of valueFields supported. */
    static final int MAX_VALUE_FIELDS = 4;
    /**
     * Preference keys indexed by tile slot. Slots 0 and 1 are the left and right tiles of the
     * first row, and 2 and 3 are those of the second row, matching how findValueViews fills index
     * and index + 1. The stored value is a key from keyList, not an index.
     */
    static final String[] PREF_NAMES = {"PREF_DASHBOARD_LEFT_STATUS_VALUE",
            "PREF_DASHBOARD_RIGHT_STATUS_VALUE", "PREF_DASHBOARD_LEFT_STATUS_VALUE_ROW2",
            "PREF_DASHBOARD_RIGHT_STATUS_VALUE_ROW2",};

    /**
     * Status icon container. Its center state is set on connection changes while visible and reset
     * on each gain of focus, and it is told when focus is lost.
     */
    protected ExpressiveIconContainer expressiveIconContainer = new ExpressiveIconContainer();
    /**
     * Per tile, an index into both uriList and keyList. addReadOuts replaces this array with one
     * sized to the number of bound tiles (2 or 4), and updateNumberFields reads it only for slots
     * whose views are not null.
     */
    private int[] selectedValueIds = new int[MAX_VALUE_FIELDS];
    /**
     * One location for holding each of the titles of the value fields. Location is maintained
     * simply by placing them in an array.
     */
    private TextView[] titleFields = new TextView[MAX_VALUE_FIELDS];

    /**
     * One location for holding each of the fields that has to show values for the items. Location
     * is maintained simply by placing them in an array.
     */
    private TextView[] valueFields = new TextView[MAX_VALUE_FIELDS];

    /**
     * One location for holding each of the fields that has to show the unit for the item. Location
     * is maintained simply by placing them in an array.
     */
    private TextView[] unitsFields = new TextView[MAX_VALUE_FIELDS];

    /**
     * Day label of the schedule found for today's offset in scheduleStatus; setTimeForSchedule
     * blanks the day label when it equals this one, so today's times show without a day name.
     */
    private String currentDay;

    /**
     * Fraction digit counts keyed by value key, filled by addParam from parameters whose names end
     * in .fractiondigits.
     */
    private Map<String, Integer> fractionDigits = new HashMap<>();
    /** Parallel lists: each index in keyList corresponds to the same index in uriList. */
    protected final List<LdmUri> uriList = new ArrayList<>();
    /**
     * Entries are appended in addParam call order, so a tile's index depends on that order;
     * preferences store the key instead, so a changed order still restores the right value.
     */
    protected final List<String> keyList = new ArrayList<>();

    /**
     * Set from the flowlimit_disabled_uri parameter in addParam; that parameter is not added to
     * the tile lists.
     */
    protected LdmUri flowlimit_uri;
    /**
     * True between onGainingFocus and onLoosingFocus; connection changes update the icon only
     * while it is true.
     */
    protected boolean visible;

    /**
     * Shared by getCurrentDate and the conversion helpers. The helpers set its time zone to UTC
     * and the change persists on the object, so later formatting is in UTC as well. The pattern
     * stops at minutes, so parsed dates lose their seconds.
     */
    private SimpleDateFormat simpleDateFormat =
            new SimpleDateFormat("MMM dd yyyy-HH.mm");
    /**
     * Captured in showAsRootWidget; list row labels and trackUserOnlineOrOffline read it, so they
     * depend on that call having run first.
     */
    private Context context;
    /**
     * Set through setSQFlex; when true, addReadOuts inflates the second tile row and uses four
     * tiles.
     */
    boolean isSQFlex = false;

    public DashboardWidget(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    /**
     * Builds a Track for the stop action and returns it without sending it; the event id and the
     * prop and eVar slot numbers are fixed values.
     */
    protected Track trackStop(Context context) {

        Track track = new Track();
        track.setEventId(30);
        track.setProp(4, "Dashboard: STOP Pump");
        track.setEvar(4, "Dashboard: STOP Pump");
        return track;
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defaultActionBar) {
        // Adds a disconnect item to the inherited action bar; selecting it calls gc.leavePump.
        R10kActionBar ret = super.getActionBar(defaultActionBar);
        ret.addItem(R10kActionBar.ActionType.DISCONNECT_PUMP, 1, () -> {
            gc.leavePump();
        });
        return ret;
    }


    @Override
    public GuiWidget.App getAppKind() {
        return GuiWidget.App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        // Order matters here: the superclass sets up the root first, then the Context is captured
        // for the list labels and tracking code, and the popups, recent product storage, guidance
        // check and tracking follow.
        super.showAsRootWidget(rootLayout);
        context = rootLayout.getContext();
        // The IR info popup appears only on IR connections, and only until the user picks its
        // don't-show button, which sets the preference read here.
        if (gc.getCurrentConnectionState() == GuiContext.CONNECT.IR) {

            if (!R10KPreferences.getDoNotShowIRInfo()) {
                showIRInfoPopup();
            }
        }

        // loadSnapshotFromIntentMode is a static flag on the home screen. The shown code clears it
        // only when the user confirms the warning, so the warning is shown again on each show
        // until then.
        if(R10kHomeScreen.loadSnapshotFromIntentMode)
        {
            showWarning2LoadSnapshot();
        }
        setRecentView(gc);
        checkGuidancePopUp();
        // trackUserOnlineOrOffline reads the context field, so it has to come after the assignment
        // above.
        trackUserOnlineOrOffline();

    }

    private void showIRInfoPopup() {
        // Two buttons: the plain OK only hides the dialog, and the second one also stores the
        // don't-show preference that showAsRootWidget checks.
        R10kDialog dialog = gc.createDialog();
        dialog.setTitle(R.string.general_info);
        dialog.setText(R.string.ir_refresh_info);
        dialog.setCenterButtonText(R.string.popup_Magna_faulty_ok_button);
        dialog.setCenterButtonListener(() -> dialog.hide());
        dialog.setCenterButton1Text(R.string.popup_Magna_faulty_dontshow_button);
        dialog.setCenterButton1Listener(() -> {
            dialog.hide();
            R10KPreferences.setDoNotShowIRInfo();
        });
        dialog.show();
    }

    private void checkGuidancePopUp() {
        // Builds a product key from the serial number, product number and production year and
        // week, publishes it on R10KApplication, and loads guidance triggers only for an accepted
        // production date and a key with no stored guidance record.
        LdmValues currentMeasurements = gc.getCurrentMeasurements();

        LdmMeasure productNumberMeasure = currentMeasurements.getMeasure(LdmUris.PRODUCT_NUMBER);
        LdmMeasure productionYearMeasure = currentMeasurements.getMeasure(LdmUris.PRODUCTION_YEAR);
        LdmMeasure productionWeekMeasure = currentMeasurements.getMeasure(LdmUris.PRODUCTION_WEEK);

        // A missing year or week measure leaves 0, which isValidProductionYearAndWeek accepts.
        int year = 0, week = 0;
        StringBuilder stringBuilder = new StringBuilder();
        if (productionYearMeasure != null) {
            year = (int) productionYearMeasure.getScaledValue();
        }
        if (productionWeekMeasure != null) {
            week = (int) productionWeekMeasure.getScaledValue();
        }
        // Year and week are joined without padding: year 15 and week 30 give "1530", and year 15
        // and week 3 give "153".
        stringBuilder.append(year).append(week);
        String productCode = "";
        if (productNumberMeasure != null) {
            productCode = productNumberMeasure.getStringValue();
        }
        String serialNumber = null;
        LdmMeasure ldmMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.SERIAL_NO);
        if (ldmMeasure != null) {
            serialNumber = ldmMeasure.getStringValue();
        }

        // The key is serial, product code and year-week joined by underscores, for example
        // "123_98765_1530" after trimming. It is stored on R10KApplication even when the date
        // check below fails.
        if (serialNumber != null && productCode != null) {
            String serialNoAndNumberAndCode = serialNumber.trim() + "_" + productCode.trim() + "_" + stringBuilder.toString().trim();
            R10KApplication.currentProductSerialnoAndNumberAndCode = serialNoAndNumberAndCode;
            //check is new guidance to be launched

            if (isValidProductionYearAndWeek(year, week)) {
                // Triggers load only when the database has no guidance record for this key and
                // GuidanceUtils returns a Guidance object.
                if (isNewGuidancePopup(serialNoAndNumberAndCode)) {
                    Guidance mGuidance = GuidanceUtils.INSTANCE.getGuidance(gc);
                    if (mGuidance != null) {
                        GuidanceUtils.INSTANCE.loadTriggers(gc, mGuidance, serialNoAndNumberAndCode);
                    }
                }
            }
        }
    }

    private boolean isNewGuidancePopup(String serialNoAndNumberAndCode) {
        // Opens a MagnaDBHelper on each call; a null record from getGuidanceDetails means the
        // guidance for this key has not been recorded yet.
        MagnaDBHelper magnaDBHelper = new MagnaDBHelper(gc.getContext());
        MagnaProductModel guidanceDetails = magnaDBHelper.getGuidanceDetails(serialNoAndNumberAndCode);
        return guidanceDetails == null;
    }

    /** Stores the current product in the recent product slots if it matches the connected unit.*/
    public void setRecentView(GuiContext gc) {
        // The current values start at -1. Without a device state they cannot match the stored
        // family and type, which default to 0, and so nothing is written to the recent slots.
        int currentUnitFamily = -1, currentUnitType = -1;
        int unitFamily;
        int unitType;
        String recentProduct = null;
        if (gc != null && gc.getGeniDeviceState() != null) {
            currentUnitFamily = gc.getGeniDeviceState().getUnitFamily();
            currentUnitType = gc.getGeniDeviceState().getUnitType();
            int currentUnitVersion = gc.getGeniDeviceState().getUnitVersion();
            // Family, type and version are reported as strings on every call that has a device
            // state.
            TrackerUtils.getTrackerInstance()
                    .trackProductFamilyProductUnitProductVersion(
                            String.valueOf(currentUnitFamily), String.valueOf(currentUnitType),
                            String.valueOf(currentUnitVersion));
        }
        // The last product is a JSON string. An empty string or the text "null" counts as no
        // product, and a parse failure is logged and leaves family and type at 0.
        recentProduct = R10KPreferences.getRecentProduct();
        unitFamily = 0;
        unitType = 0;

        if (recentProduct != null) {

            try {
                if (!recentProduct.isEmpty()
                        && !recentProduct.trim().equalsIgnoreCase("null")) {
                    JSONObject objRecentProduct = new JSONObject(recentProduct);

                    if (objRecentProduct.has("unitFamily")) {
                        unitFamily = objRecentProduct.getInt("unitFamily");
                    } else {
                        unitFamily = 0;
                    }
                    if (objRecentProduct.has("unitType")) {
                        unitType = objRecentProduct.getInt("unitType");
                    } else {
                        unitType = 0;
                    }
                }
            } catch (JSONException e) {
                Logger.INSTANCE.logFMUFailMessage("JSONException", e.getCause());
                Log.e("JSONException", "JSONException : " + e.getMessage());

            }
        }

        // The stored product is copied into the two recent slots only when its family and type
        // equal the connected unit's. A slot counts as filled when it is non-null and not the text
        // "null". With both slots filled, a product not already in either (compared ignoring case)
        // replaces slot 1; with only slot 1 filled it goes to slot 2; with slot 1 empty it goes to
        // slot 1.
        if (currentUnitFamily == unitFamily && currentUnitType == unitType) {
            boolean productAdded = false;
            String str1 = R10KPreferences.getRecentProduct1();
            String str2 = R10KPreferences.getRecentProduct2();

            if (recentProduct != null) {
                if (!recentProduct.isEmpty()
                        && !recentProduct.trim().equalsIgnoreCase("null")) {

                    boolean isNewProduct = !str1.equalsIgnoreCase(recentProduct)
                            && !str2.equalsIgnoreCase(recentProduct);

                    if (str1 != null && !"null".equalsIgnoreCase(str1)) {
                        if (str2 != null && !"null".equalsIgnoreCase(str2)) {

                            if (isNewProduct) {
                                R10KPreferences.setRecentProduct1(recentProduct);
                                productAdded = true;
                            }

                        } else {
                            R10KPreferences.setRecentProduct2(recentProduct);
                            productAdded = true;
                        }

                    } else {
                        R10KPreferences.setRecentProduct1(recentProduct);
                        productAdded = true;
                    }

                    if (str2 != null && !"null".equalsIgnoreCase(str2)) {
                        if (!"null".equalsIgnoreCase(str1)) {
                            if (isNewProduct && !productAdded) {
                                R10KPreferences.setRecentProduct2(recentProduct);
                            }
                        } else {
                            if (!productAdded)
                                R10KPreferences.setRecentProduct1(recentProduct);
                        }
                    } else {
                        if (!productAdded)
                            R10KPreferences.setRecentProduct2(recentProduct);
                    }

                }
            }
        }
    }

    public void showWarning2LoadSnapshot() {
        // Confirming clears the static snapshot flag before hiding, so the next show does not
        // repeat this warning.
        R10kDialog dialog = gc.createDialog();
        dialog.setTitle(R.string.gsc_download_libary_no_internet_title);
        dialog.setText(R.string.dialog_gfpss_warning_message);
        dialog.setYesButtonText(R.string.general_ok);
        dialog.setYesListener(() -> {
            R10kHomeScreen.loadSnapshotFromIntentMode = false;
            dialog.hide();
        });
        dialog.show();
    }

    /** Populate a Dashboard list with the children of the single group widget below this widget.*/
    protected void inflateIntoDashboardList(final ViewGroup viewList) {
        // Rows are rebuilt from scratch on each call. Nothing is added unless this widget has
        // exactly one child and that child is a GroupWidget; that group's children become rows in
        // their order.
        viewList.removeAllViews();
        final List<GuiWidget> list = this.getChildren();

        if (list != null && (list.size() == 1)) {
            final GuiWidget guiWidget = list.get(0);
            if (guiWidget instanceof GroupWidget) {
                for (final GuiWidget widget : ((GroupWidget)guiWidget).getChildren()) {
                    String name = widget.getName();
                    Log.w(TAG, "got item: " + name);
                    // Children hidden from lists and the product information widget get no row.
                    if (widget.isVisibileInList() && widget.getId() != GuiContext.WIDGET_ID.PRODUCT_INFORMATION.ordinal()) {
                        Log.w(TAG, "adding item: " + name);
                        final ViewGroup view;
                        // The row kind depends on the product. If none of isRedWolfBLEProduct,
                        // isXConnect, isMixit or isScala1 holds, LC2X2 series units get a tracked
                        // row with scheduling text and other units get an untracked row with the
                        // alarm indicator. The code after this block serves the four named kinds.
                        if (!LdmUtils.isRedWolfBLEProduct(gc
                                .getCurrentMeasurements())
                                && !LdmUtils.isXConnect(gc.getCurrentMeasurements())
                                && !LdmUtils.isMixit(gc.getCurrentMeasurements())
                                && !LdmUtils.isScala1(gc.getCurrentMeasurements())) {
                            if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements())) {
                                view = (LinearLayout) this
                                        .inflateView(
                                                R.layout.dashboard_list_item_xconnect,
                                                viewList);

                                TextView tvGroupItem = view.findViewById(R.id.tvGroupItem);
                                TextView tvScheduleTime = view.findViewById(R.id.tvScheduleTime);


                                // The widget name is kept as the view tag so the click handler can
                                // report it to tracking before entering the widget.
                                view.setTag(name);
                                view.setOnClickListener(v -> {
                                    String tag = (String) v.getTag();
                                    TrackerUtils.adobeTrackItemClicked(tag);
                                    TrackerUtils.adobeTrackListItemClickEvent(tag);
                                    gc.enterGuiWidget(widget);
                                });
                                // The time text is cleared before scheduleStatus runs, because
                                // scheduleStatus reads an empty text as "no time for today was
                                // written".
                                tvScheduleTime.setText("");

                                if(name.equals("Scheduling")){
                                    scheduleStatus(tvGroupItem,tvScheduleTime);
                                }else {
                                    tvGroupItem.setText(mapStringKeyToResId(
                                            this.context.getResources(),
                                            widget.widgetName2Key()));
                                }

                                continue;
                            }
                            view = (LinearLayout) this
                                    .inflateView(
                                            R.layout.dashboard_list_item_xconnect,
                                            viewList);

                            TextView tvGroupItem = view.findViewById(R.id.tvGroupItem);
                            TextView tvScheduleTime = view.findViewById(R.id.tvScheduleTime);
                            LinearLayout layoutFirmware = view.findViewById(R.id.layout_firmware);

                            // This row's click enters the widget without any tracking calls,
                            // unlike the other two row kinds.
                            refreshAlarmStatus(layoutFirmware, tvScheduleTime, name);
                            view.setOnClickListener(v -> gc.enterGuiWidget(widget));
                            tvGroupItem.setText(mapStringKeyToResId(
                                    this.context.getResources(),
                                    widget.widgetName2Key()));
                            tvScheduleTime.setText("");
                            continue;
                        }

                        // For isMixit units, the child whose helpId is group_alarms_and_warnings
                        // gets no row.
                        if (LdmUtils.isMixit(gc.getCurrentMeasurements())
                                && (widget.helpId != null)
                                && widget.helpId.equals("group_alarms_and_warnings")) {
                            continue;
                        }
                        view = (LinearLayout) this
                                .inflateView(
                                        R.layout.dashboard_list_item_xconnect,
                                        viewList);

                        TextView tvGroupItem = view.findViewById(R.id.tvGroupItem);
                        TextView tvScheduleTime = view.findViewById(R.id.tvScheduleTime);
                        LinearLayout layoutFirmware = view.findViewById(R.id.layout_firmware);

                        view.setTag(name);
                        view.setOnClickListener(v -> {
                            String tag = (String) v.getTag();
                            TrackerUtils.adobeTrackItemClicked(tag);
                            TrackerUtils.adobeTrackListItemClickEvent(tag);
                            gc.enterGuiWidget(widget);
                        });

                        tvGroupItem.setText(mapStringKeyToResId(
                                this.context.getResources(),
                                widget.widgetName2Key()));

                        tvScheduleTime.setText("");
                        // An exception from the indicator update is logged at debug level and the
                        // row is still kept.
                        try {
                            refreshAlarmStatus(layoutFirmware, tvScheduleTime, name);
                        } catch (Exception e) {
                            Log.d(TAG, e.getLocalizedMessage());
                        }
                        // Scheduling text is added only for isXConnect and isScala1 units;
                        // isRedWolfBLEProduct and isMixit rows keep their plain label.
                        if ((LdmUtils.isXConnect(gc
                                .getCurrentMeasurements())
                                || LdmUtils.isScala1(gc.getCurrentMeasurements()))) {
                            if (name.equals("Scheduling")) {
                                scheduleStatus(tvGroupItem, tvScheduleTime);
                            }
                        }
                    }
                }
            }
        }
    }


    public void refreshAlarmStatus(LinearLayout layoutFirmware, TextView tvScheduleTime, String name) {
        try {
            // Only the row named Settings changes. Its indicator shows when
            // ALARM_SIMULATION_ENABLE reads "Enabled" or the static isAlarmSimulationEnabled flag
            // is set. Otherwise it shows when an update has been found (isFirmwareUpdateDone
            // false) and the pump is reached over BLE or in demo mode. INVISIBLE keeps the
            // indicator's space in the layout.
            if (name.equals(SETTINGS)) {
                LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(LdmUris.ALARM_SIMULATION_ENABLE);
                if (measure != null) {
                    if (measure.getStringValue().equals("Enabled") || GuiWidget.isAlarmSimulationEnabled) {
                        layoutFirmware.setVisibility(View.VISIBLE);
                    } else {
                        if (!isFirmwareUpdateDone && (gc.isConnectedUsingBLE() || gc.isInDemoMode())) {
                            layoutFirmware.setVisibility(View.VISIBLE);
                        } else {
                            layoutFirmware.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    // Without the simulation measure, only the firmware condition decides.
                    if (!isFirmwareUpdateDone && (gc.isConnectedUsingBLE() || gc.isInDemoMode())) {
                        layoutFirmware.setVisibility(View.VISIBLE);
                    } else {
                        layoutFirmware.setVisibility(View.INVISIBLE);
                    }
                }

                // Wrap-content size with a weight of 1, which takes effect when the time text's
                // parent is a LinearLayout.
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                tvScheduleTime
                        .setLayoutParams(params);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getMessage());
        }
    }

    private void scheduleStatus(TextView tvGroupItem, TextView tvScheduleTime) {
        // The enabled state comes from getUINT8Boolean on GEP40_SCHEDULING_MAIN with arguments 4
        // and 0. The label gets an Enabled or Disabled suffix, and times are looked up only when
        // enabled.
        if (LCLCDClass10Data.getUINT8Boolean(gc.getCurrentMeasurements(), LdmUris.GEP40_SCHEDULING_MAIN, 4, 0)) {
            tvGroupItem.setText(R10kHomeScreen.getInstance().getResources().getString(R.string.wn_Scheduling)
                    + " (" + R10kHomeScreen.getInstance().getResources().getString(R.string.ov_Enabled) + ")");
            List<ScheduleCircularModel> onScheduleList = new ArrayList<>();
            ScheduleHelper scheduleHelper = new ScheduleHelper(gc);
            // The current hour and the offset for today's weekday drive the lookup.
            // getListOffSchedule and getListOnSchedule give the entries for an offset, and
            // checkDayFromOffset gives the day label, which is also kept in currentDay.
            Calendar calendar = Calendar.getInstance();
            int currentTime = calendar.get(Calendar.HOUR_OF_DAY);
            int offSet = ScheduleHelper.checkOffset(calendar.get(Calendar.DAY_OF_WEEK));

            List<ScheduleCircularModel> currentDayList = scheduleHelper.getListOffSchedule(name, gc, offSet);
            String day = "";
            if (!currentDayList.isEmpty()) {
                onScheduleList = scheduleHelper.getListOnSchedule(currentDayList, gc, offSet);
                day = ScheduleHelper.checkDayFromOffset(offSet);
                currentDay = day;
            }
            // The first pass looks for an entry running now or starting later today. If it writes
            // nothing, later offsets up to 36 are tried in steps of 6, then every offset from 0,
            // and the first offset with on-entries shows its first start. Example: with today at
            // offset 12 and nothing left, offsets 18, 24, 30 and 36 are tried, then 0, 6, 12 and
            // so on.
            setTimeForSchedule(onScheduleList, currentTime, day, tvScheduleTime, true);
            if (tvScheduleTime.getText().toString().trim().isEmpty()) {
                onScheduleList.clear();
                int nextOffset = offSet;
                for (int i = nextOffset + 6; i <= 36; i += 6) {
                    currentDayList = scheduleHelper.getListOffSchedule(name, gc, i);
                    if (!currentDayList.isEmpty()) {
                        onScheduleList = scheduleHelper.getListOnSchedule(currentDayList, gc, i);
                        if (!onScheduleList.isEmpty()) {
                            day = ScheduleHelper.checkDayFromOffset(i);
                            break;
                        }
                    }
                }

                if(onScheduleList.isEmpty()){
                    for(int i=0;i<=36;i+=6){
                        currentDayList = scheduleHelper.getListOffSchedule(name, gc, i);
                        if (!currentDayList.isEmpty()) {
                            onScheduleList = scheduleHelper.getListOnSchedule(currentDayList, gc, i);
                            if (!onScheduleList.isEmpty()) {
                                day = ScheduleHelper.checkDayFromOffset(i);
                                break;
                            }
                        }
                    }

                }
                setTimeForSchedule(onScheduleList, currentTime, day, tvScheduleTime, false);
            }
        } else {
            tvGroupItem.setText(R10kHomeScreen.getInstance().getResources().getString(R.string.wn_Scheduling)
                    + " (" + R10kHomeScreen.getInstance().getResources().getString(R.string.ov_Disabled) + ")");
        }
    }

    private void setTimeForSchedule(List<ScheduleCircularModel> onScheduleList, int currentTime, String day, TextView tvScheduleTime, boolean calCurrentDay) {
        // An empty list writes nothing, so the text keeps its earlier value.
        if (!onScheduleList.isEmpty()) {
            OutOfHomeModel outOfHomeModel = new OutOfHomeModel();
            // Out-of-home data comes from GEP40_OUT_OF_HOME: an enable value, then start and end
            // times in Unix seconds read with arguments 2 and 6. A start of 0 becomes now and an
            // end of 0 becomes 24 hours from now.
            int enableOutOfHome = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), LdmUris.GEP40_OUT_OF_HOME, 0, 0);
            int uStartDate = LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(), LdmUris.GEP40_OUT_OF_HOME, 2, 0);
            outOfHomeModel.setStartDateUnix(uStartDate);
            outOfHomeModel.setStartDate(convertUnixTimeToDateStart(uStartDate));
            int uEndDate = LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(), LdmUris.GEP40_OUT_OF_HOME, 6, 0);
            outOfHomeModel.setEndDateUnix(uEndDate);
            outOfHomeModel.setEndDate((convertUnixTimeToDateEnd(uEndDate)));
            // All three dates pass through the same minute-precision format, so the comparisons
            // below work to the minute. A parse failure gives null, and then no text is written
            // for the entry.
            Date currentDate = convertStringToDate(getCurrentDate());
            Date startDate = convertStringToDate(outOfHomeModel.getStartDate());
            Date endDate = convertStringToDate(outOfHomeModel.getEndDate());

            // The day label is dropped when it equals currentDay ignoring case, so today's times
            // show with an empty label.
            day = currentDay != null && currentDay.equalsIgnoreCase(day) ? "" : day;

            for (int i = 0; i < onScheduleList.size(); i++) {
                String min;

                // With calCurrentDay, an entry whose hours include the current hour shows its end
                // time, and entries that started earlier are skipped. The first entry starting
                // after the current hour falls through and shows its start time. Without
                // calCurrentDay, the first entry's start time is shown.
                if (calCurrentDay) {
                    if (onScheduleList.get(i).getStartHour() <= currentTime && currentTime <= onScheduleList.get(i).getEndHour()) {
                        if (startDate != null && endDate != null && currentDate != null) {
                            // When out-of-home is enabled (value 1), a current date strictly
                            // inside the window clears the text; outside the window the method
                            // returns and leaves any earlier text.
                            if (enableOutOfHome == 1) {
                                if (startDate.before(currentDate) && currentDate.before(endDate)) {
                                    tvScheduleTime.setText("");
                                } else {
                                    return;
                                }
                            } else {
                                // Minutes below 10 get a leading zero, and so do hours 1 to 9,
                                // while hour 0 and hours from 10 up print as they are. Example:
                                // with an empty day label, end hour 7 and end minute 5 give the
                                // ends_at string, two spaces and "07.05".
                                min = onScheduleList.get(i).getEndMin() < 10 ? "0" + onScheduleList.get(i).getEndMin() : String.valueOf(onScheduleList.get(i).getEndMin());

                                if (onScheduleList.get(i).getEndHour() > 0 && onScheduleList.get(i).getEndHour() < 10) {
                                    tvScheduleTime.setText(R10kHomeScreen.getInstance().getResources().getString(R.string.ov_ends_at)
                                            + " " + day + " "
                                            + "0" + onScheduleList.get(i).getEndHour() + "." + min);
                                } else {
                                    tvScheduleTime.setText(R10kHomeScreen.getInstance().getResources().getString(R.string.ov_ends_at)
                                            + " " + day + " "
                                            + onScheduleList.get(i).getEndHour() + "." + min);
                                }
                            }
                        }
                        // The loop stops at the first running entry, even when null dates kept its
                        // text from being written.
                        break;
                    } else if (onScheduleList.get(i).getStartHour() < currentTime) {
                        continue;
                    }
                }

                // Same out-of-home and padding rules as the end time above, applied to the entry's
                // start time with the begins_at string.
                if (startDate != null && endDate != null && currentDate != null) {
                    if (enableOutOfHome == 1) {
                        if (startDate.before(currentDate) && currentDate.before(endDate)) {
                            tvScheduleTime.setText("");
                        } else {
                            return;
                        }
                    } else {
                        min = onScheduleList.get(i).getStartMin() < 10 ? "0" + onScheduleList.get(i).getStartMin() : String.valueOf(onScheduleList.get(i).getStartMin());

                        if (onScheduleList.get(i).getStartHour() > 0 && onScheduleList.get(i).getStartHour() < 10) {
                            tvScheduleTime.setText(R10kHomeScreen.getInstance().getResources().getString(R.string.ov_begins_at)
                                    + " " + day + " "
                                    + "0" + onScheduleList.get(i).getStartHour() + "." + min);
                        } else {
                            tvScheduleTime.setText(R10kHomeScreen.getInstance().getResources().getString(R.string.ov_begins_at)
                                    + " " + day + " "
                                    + onScheduleList.get(i).getStartHour() + "." + min);
                        }
                    }
                }
                // Each call uses at most one entry; this break ends the loop after the first entry
                // that is not skipped.
                break;

            }
        }
    }

    /**
     * A zero time is replaced by now. The seconds value is cast to long before it is multiplied by
     * 1000, because an int product would overflow past about 24.8 days after the epoch.
     */
    private String convertUnixTimeToDateStart(int unix_seconds) {
        Calendar calendar = Calendar.getInstance();
        if (unix_seconds != 0) {
            calendar.setTimeInMillis((long) unix_seconds * 1000);
        } else {
            calendar.setTimeInMillis(System.currentTimeMillis());
        }
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Works like convertUnixTimeToDateStart, except that a zero time becomes now plus 86,400,000
     * ms, which is one day.
     */
    private String convertUnixTimeToDateEnd(int unix_seconds) {
        Calendar calendar = Calendar.getInstance();
        if (unix_seconds != 0) {
            calendar.setTimeInMillis((long) unix_seconds * 1000);
        } else {
            calendar.setTimeInMillis(System.currentTimeMillis() + 86400000);
        }
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Parses with the shared formatter in UTC. Any failure is logged and returns null, and
     * setTimeForSchedule then writes no text.
     */
    private Date convertStringToDate(String date) {
        try {
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return simpleDateFormat.parse(date);
        } catch (Exception e) {
            Logger.INSTANCE.logFMUFailMessage("DateFormat Exception", e.getCause());
            Log.e(TAG, "Exception : " + e.getMessage());
            return null;

        }
    }

    @Override
    protected String getRxHwSapNoRevFromResponse(List<Update> updateList) {
        if (!updateList.isEmpty()) {
            String hwSapNoRev = updateList.get(0).getHwSapNoRev();
            if (hwSapNoRev != null && hwSapNoRev.length() >= 13) {
                return hwSapNoRev.substring(0, 13);
            }
        }
        return "";
    }

    @Override
    protected String getRxHwSapNoRevFromPump() {
        // Same 13-character rule as the response version, applied to the display value of the
        // pump's GEP40_PRODUCT_RX_HW_SAP_NO_REV measure; a missing measure gives an empty string.
        LdmMeasure ldmMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.GEP40_PRODUCT_RX_HW_SAP_NO_REV);
        if (ldmMeasure != null) {
            String hwSapNoRev = ldmMeasure.getDisplayMeasurement()
                    .displayValue();
            if(hwSapNoRev!=null && hwSapNoRev.length()>=13) {
                return hwSapNoRev.substring(0, 13);
            }
        }
        return "";
    }

    /**
     * Formats now with the shared formatter, so the time zone is whatever was last set on it; in
     * setTimeForSchedule the start conversion runs first, so this is UTC.
     */
    private String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return simpleDateFormat.format(calendar.getTime());
    }

    @Override
    public void onCommunicationStateChanged(final boolean connected) {
        super.onCommunicationStateChanged(connected);
        // Acts only while visible. The update is posted to the main looper because Android views
        // must be changed on the main thread.
        if (visible) {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                public void run() {
                    expressiveIconContainer.updateCenterState(connected);
                }
            });
        }

    }

    /**
     * ALARM takes priority over WARNING. With no available pump, both helpers count 0 of 0 and
     * return true, so the result is ALARM.
     */
    protected ExpressiveIconContainer.AlarmState calculateMultialarmState(LdmValues values) {

        if (hasMultiAlarm(values)) {
            return ExpressiveIconContainer.AlarmState.ALARM;
        } else if (hasMultiWarning(values)) {
            return ExpressiveIconContainer.AlarmState.WARNING;
        }
        return ExpressiveIconContainer.AlarmState.OK;

    }

    /**
     * Counts pumps 1 to 4 whose availability measure is non-zero, and among them those with a
     * non-zero warning code. The result is true only when the two counts are equal. Example: pumps
     * 1 and 2 available and only pump 1 warning gives 1 of 2, so false.
     */
    protected boolean hasMultiWarning(LdmValues values) {
        LdmMeasure available1 = values.getMeasure(LdmUris.MULTIPUMP_AVAIABLE1);
        LdmMeasure available2 = values.getMeasure(LdmUris.MULTIPUMP_AVAIABLE2);
        LdmMeasure available3 = values.getMeasure(LdmUris.MULTIPUMP_AVAIABLE3);
        LdmMeasure available4 = values.getMeasure(LdmUris.MULTIPUMP_AVAIABLE4);
        LdmMeasure a1 = values.getMeasure(LdmUris.MULTIPUMP_WARNINGCODE1);
        LdmMeasure a2 = values.getMeasure(LdmUris.MULTIPUMP_WARNINGCODE2);
        LdmMeasure a3 = values.getMeasure(LdmUris.MULTIPUMP_WARNINGCODE3);
        LdmMeasure a4 = values.getMeasure(LdmUris.MULTIPUMP_WARNINGCODE4);
        boolean warningPossible = false;
        int total = 0;
        int total2 = 0;
        if (available1 != null && available1.getScaledValue() != 0) {
            total = total + 1;
            if (a1 != null && a1.getScaledValue() != 0) {
                total2 = total2 + 1;
            }
        }
        if (available2 != null && available2.getScaledValue() != 0) {
            total = total + 1;
            if (a2 != null && a2.getScaledValue() != 0) {
                total2 = total2 + 1;
            }
        }
        if (available3 != null && available3.getScaledValue() != 0) {
            total = total + 1;
            if (a3 != null && a3.getScaledValue() != 0) {
                total2 = total2 + 1;
            }
        }
        if (available4 != null && available4.getScaledValue() != 0) {
            total = total + 1;
            if (a4 != null && a4.getScaledValue() != 0) {
                total2 = total2 + 1;
            }
        }
        if (total2 == total) {
            warningPossible = true;
        }
        return warningPossible;
    }

    /**
     * Same counting as hasMultiWarning, using the alarm codes: true only when every available pump
     * has a non-zero alarm code, including the case of none available.
     */
    protected boolean hasMultiAlarm(LdmValues values) {

        LdmMeasure available1 = values.getMeasure(LdmUris.MULTIPUMP_AVAIABLE1);
        LdmMeasure available2 = values.getMeasure(LdmUris.MULTIPUMP_AVAIABLE2);
        LdmMeasure available3 = values.getMeasure(LdmUris.MULTIPUMP_AVAIABLE3);
        LdmMeasure available4 = values.getMeasure(LdmUris.MULTIPUMP_AVAIABLE4);

        LdmMeasure a1 = values.getMeasure(LdmUris.MULTIPUMP_ALARMCODE1);
        LdmMeasure a2 = values.getMeasure(LdmUris.MULTIPUMP_ALARMCODE2);
        LdmMeasure a3 = values.getMeasure(LdmUris.MULTIPUMP_ALARMCODE3);
        LdmMeasure a4 = values.getMeasure(LdmUris.MULTIPUMP_ALARMCODE4);

        boolean alarmPossible = false;
        int total = 0;
        int total2 = 0;
        if (available1 != null && available1.getScaledValue() != 0) {
            total = total + 1;
            if (a1 != null && a1.getScaledValue() != 0) {
                total2 = total2 + 1;
            }
        }
        if (available2 != null && available2.getScaledValue() != 0) {
            total = total + 1;
            if (a2 != null && a2.getScaledValue() != 0) {
                total2 = total2 + 1;
            }
        }
        if (available3 != null && available3.getScaledValue() != 0) {
            total = total + 1;
            if (a3 != null && a3.getScaledValue() != 0) {
                total2 = total2 + 1;
            }
        }
        if (available4 != null && available4.getScaledValue() != 0) {
            total = total + 1;
            if (a4 != null && a4.getScaledValue() != 0) {
                total2 = total2 + 1;
            }
        }
        if (total2 == total) {
            alarmPossible = true;
        }
        return alarmPossible;
    }

    /**
     * Single-pump state: a non-zero ALARM_CODE gives ALARM, otherwise a non-zero WARNING_CODE
     * gives WARNING, and a missing or zero code counts as none.
     */
    protected ExpressiveIconContainer.AlarmState calculateCurrentalarmState(LdmValues values) {

        if (hasAlarm(values)) {
            return ExpressiveIconContainer.AlarmState.ALARM;
        } else if (hasWarning(values)) {
            return ExpressiveIconContainer.AlarmState.WARNING;
        }
        return ExpressiveIconContainer.AlarmState.OK;
    }

    /**
     * Two pump slots. The code URIs come from the MAGNA1_ set when isMagna1 holds and from the
     * MAGNA_ set otherwise, while availability always uses MULTIPUMP_AVAIABLE1 and 2.
     */
    protected ExpressiveIconContainer.AlarmState calculateAlarmWarningStateMAGNA(LdmValues values) {
        LdmMeasure available1 = values.getMeasure(LdmUris.MULTIPUMP_AVAIABLE1);
        LdmMeasure available2;
        available2 = values.getMeasure(LdmUris.MULTIPUMP_AVAIABLE2);
        LdmMeasure pump1WarningCode, pump1AlarmCode, pump2WarningCode, pump2AlarmCode;

        if (!LdmUtils.isMagna1(values)) {

            pump1AlarmCode = values.getMeasure(LdmUris.MAGNA_MULTIPUMP_ALARMCODE1);
            pump2AlarmCode = values.getMeasure(LdmUris.MAGNA_MULTIPUMP_ALARMCODE2);
            pump1WarningCode = values.getMeasure(LdmUris.MAGNA_MULTIPUMP_WARNINGCODE1);
            pump2WarningCode = values.getMeasure(LdmUris.MAGNA_MULTIPUMP_WARNINGCODE2);


        } else {
            pump1WarningCode = values.getMeasure(LdmUris.MAGNA1_MULTIPUMP_WARNINGCODE1);
            pump1AlarmCode = values.getMeasure(LdmUris.MAGNA1_MULTIPUMP_ALARMCODE1);
            pump2WarningCode = values.getMeasure(LdmUris.MAGNA1_MULTIPUMP_WARNINGCODE2);
            pump2AlarmCode = values.getMeasure(LdmUris.MAGNA1_MULTIPUMP_ALARMCODE2);
        }

        int alarmCount = 0;
        int warningCount = 0;
        int errorWithoutCode = 0;

        // A pump counts only when its availability is non-zero; each non-zero code adds to its
        // count, and both codes exactly zero (both measures present) adds to errorWithoutCode.
        if (isValidMeasurement(available1)) {
            if (isValidMeasurement(pump1AlarmCode)) {
                alarmCount = alarmCount + 1;
            }
            if (isValidMeasurement(pump1WarningCode)){
                warningCount = warningCount + 1;
            }
            if (isValidMeasurementZero(pump1AlarmCode)&& isValidMeasurementZero(pump1WarningCode)) {
                errorWithoutCode = errorWithoutCode + 1;

            }
        }


        if (isValidMeasurement(available2)) {
            if (isValidMeasurement(pump2AlarmCode)) {
                alarmCount = alarmCount + 1;

            }
            if (isValidMeasurement(pump2WarningCode)) {
                warningCount = warningCount + 1;
            }
            if (isValidMeasurementZero(pump2AlarmCode)&& isValidMeasurementZero(pump2WarningCode)) {
                errorWithoutCode = errorWithoutCode + 1;
            }
        }



        // OK when no available pump has a code. WARNING when any has a warning code. With only
        // alarm codes left, it is still WARNING if some available pump has both codes zero;
        // otherwise it is ALARM. Example: pump 1 alarm code 5 and pump 2 with both codes zero
        // gives WARNING.
        if (alarmCount == 0 && warningCount == 0) {
            return ExpressiveIconContainer.AlarmState.OK;
        } else if (warningCount > 0) {
            return ExpressiveIconContainer.AlarmState.WARNING;
        } else if (errorWithoutCode >= 1) {
            return ExpressiveIconContainer.AlarmState.WARNING;
        } else {
            return ExpressiveIconContainer.AlarmState.ALARM;
        }
    }

    /**
     * True only for a present measure with a non-zero scaled value; a missing measure is never
     * valid.
     */
    protected boolean isValidMeasurement(LdmMeasure mLdmMeasure) {
        if (mLdmMeasure != null && mLdmMeasure.getScaledValue() != 0) {
            return true;
        }
        return false;

    }

    /**
     * True only for a present measure that is exactly zero, so a missing measure does not count as
     * zero.
     */
    protected boolean isValidMeasurementZero(LdmMeasure mLdmMeasure) {
        if (mLdmMeasure != null && mLdmMeasure.getScaledValue() == 0) {
            return true;
        }
        return false;
    }


    /**
     * Four-pump version with the MULTIPUMP_ URIs; each pump counts only when its availability
     * measure is non-zero.
     */
    protected ExpressiveIconContainer.AlarmState calculateAlarmWarningState(LdmValues values) {


        LdmMeasure available1 = values.getMeasure(LdmUris.MULTIPUMP_AVAIABLE1);
        LdmMeasure available2 = values.getMeasure(LdmUris.MULTIPUMP_AVAIABLE2);
        LdmMeasure available3 = values.getMeasure(LdmUris.MULTIPUMP_AVAIABLE3);
        LdmMeasure available4 = values.getMeasure(LdmUris.MULTIPUMP_AVAIABLE4);

        LdmMeasure pump1AlarmCode = values.getMeasure(LdmUris.MULTIPUMP_ALARMCODE1);
        LdmMeasure pump2AlarmCode = values.getMeasure(LdmUris.MULTIPUMP_ALARMCODE2);
        LdmMeasure pump3AlarmCode = values.getMeasure(LdmUris.MULTIPUMP_ALARMCODE3);
        LdmMeasure pump4AlarmCode = values.getMeasure(LdmUris.MULTIPUMP_ALARMCODE4);

        LdmMeasure pump1WarningCode = values.getMeasure(LdmUris.MULTIPUMP_WARNINGCODE1);
        LdmMeasure pump2WarningCode = values.getMeasure(LdmUris.MULTIPUMP_WARNINGCODE2);
        LdmMeasure pump3WarningCode = values.getMeasure(LdmUris.MULTIPUMP_WARNINGCODE3);
        LdmMeasure pump4WarningCode = values.getMeasure(LdmUris.MULTIPUMP_WARNINGCODE4);
        int errorAvailable = 0;
        int errorWithoutCode = 0;
        int alarmWithCode = 0;
        int warningWithCode = 0;

        if (available1 != null && available1.getScaledValue() != 0) {
            errorAvailable = errorAvailable + 1;

            if (pump1AlarmCode != null && pump1AlarmCode.getScaledValue() != 0) {
                alarmWithCode = alarmWithCode + 1;
            }

            if (pump1WarningCode != null && pump1WarningCode.getScaledValue() != 0) {
                warningWithCode = warningWithCode + 1;
            }

            if (pump1AlarmCode != null && pump1AlarmCode.getScaledValue() == 0 && pump1WarningCode != null && pump1WarningCode.getScaledValue() == 0) {
                errorWithoutCode = errorWithoutCode + 1;
            }
        }

        if (available2 != null && available2.getScaledValue() != 0) {
            errorAvailable = errorAvailable + 1;

            if (pump2AlarmCode != null && pump2AlarmCode.getScaledValue() != 0) {
                alarmWithCode = alarmWithCode + 1;
            }

            if (pump2WarningCode != null && pump2WarningCode.getScaledValue() != 0) {
                warningWithCode = warningWithCode + 1;
            }

            if (pump2AlarmCode != null && pump2AlarmCode.getScaledValue() == 0 && pump2WarningCode != null && pump2WarningCode.getScaledValue() == 0) {
                errorWithoutCode = errorWithoutCode + 1;
            }

        }

        if (available3 != null && available3.getScaledValue() != 0) {
            errorAvailable = errorAvailable + 1;

            if (pump3AlarmCode != null && pump3AlarmCode.getScaledValue() != 0) {
                alarmWithCode = alarmWithCode + 1;
            }

            if (pump3WarningCode != null && pump3WarningCode.getScaledValue() != 0) {
                warningWithCode = warningWithCode + 1;
            }

            if (pump3AlarmCode != null && pump3AlarmCode.getScaledValue() == 0 && pump3WarningCode != null && pump3WarningCode.getScaledValue() == 0) {
                errorWithoutCode = errorWithoutCode + 1;
            }

        }

        if (available4 != null && available4.getScaledValue() != 0) {
            errorAvailable = errorAvailable + 1;

            if (pump4AlarmCode != null && pump4AlarmCode.getScaledValue() != 0) {
                alarmWithCode = alarmWithCode + 1;
            }

            if (pump4WarningCode != null && pump4WarningCode.getScaledValue() != 0) {
                warningWithCode = warningWithCode + 1;
            }

            if (pump4AlarmCode != null && pump4AlarmCode.getScaledValue() == 0 && pump4WarningCode != null && pump4WarningCode.getScaledValue() == 0) {
                errorWithoutCode = errorWithoutCode + 1;
            }

        }

        // OK when there are no codes. WARNING when every available pump has a warning code, or
        // when any available pump has neither code. Otherwise ALARM. Example: two available, pump
        // 1 warning only and pump 2 alarm only: warnings 1 of 2 and none without a code, so ALARM.
        if (alarmWithCode == 0 && warningWithCode == 0) {
            return ExpressiveIconContainer.AlarmState.OK;
        } else if (errorAvailable == warningWithCode) {
            return ExpressiveIconContainer.AlarmState.WARNING;
        } else if (errorWithoutCode >= 1) {
            return ExpressiveIconContainer.AlarmState.WARNING;
        } else {

            return ExpressiveIconContainer.AlarmState.ALARM;
        }
    }

    protected boolean hasWarning(LdmValues values) {
        LdmMeasure m = values.getMeasure(LdmUris.WARNING_CODE);
        if (m != null && m.getScaledValue() != 0) return true;
        return false;
    }

    protected boolean hasAlarm(LdmValues values) {
        LdmMeasure m = values.getMeasure(LdmUris.ALARM_CODE);
        if (m != null && m.getScaledValue() != 0)
            return true;
        return false;

    }

    @Override
    public void onLoosingFocus() {
        // Marks the widget hidden, so later connection changes no longer post icon updates.
        super.onLoosingFocus();
        expressiveIconContainer.onLoosingFocus();
        visible = false;
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        if(gc!=null)
        {
            LanguageSelectorWheel.getCurrentLocale(gc);
        }
        visible = true;
        // On each gain of focus the icon center is reset with false, and then the warranty check
        // runs.
        expressiveIconContainer.updateCenterState(false);
        extendedWarrantyPopUp();
    }

    protected void setSQFlex(boolean b) {
        isSQFlex = b;
    }

    /** Binds the value tiles and makes each tile cycle through the valid values when tapped. */
    protected void addReadOuts(ViewGroup root) {
        ViewGroup valueRowGroup;
        int valueRow = 0;
        // Slots 0 and 1 are always bound from the first row in root.
        findValueViews(valueRow, root);

        // displayValueRow2 always returns false, so the second row is inflated only through the
        // isSQFlex branch below. Then slots 2 and 3 are filled and four tiles are used; otherwise
        // two are used.
        if (displayValueRow2(context)) {
            valueRowGroup = (ViewGroup) ((ViewStub) root
                    .findViewById(R.id.pumphome_viewstub_valuerow2)).inflate();

            findValueViews(MAX_VALUE_FIELDS / 2, valueRowGroup);

            // MAX_VALUE_FIELDS / 2 * 2 is evaluated left to right and gives 4.
            valueRow = MAX_VALUE_FIELDS / 2 * 2;
        } else {
            valueRow = MAX_VALUE_FIELDS / 2;
        }

        if (isSQFlex) {
            valueRowGroup = (ViewGroup) ((ViewStub) root
                    .findViewById(R.id.pumphome_viewstub_valuerow2)).inflate();

            findValueViews(MAX_VALUE_FIELDS / 2, valueRowGroup);

            valueRow = MAX_VALUE_FIELDS / 2 * 2;
        }

        // The array is replaced here, so its length equals the number of bound tiles, which never
        // exceeds PREF_NAMES.length.
        selectedValueIds = new int[valueRow];

        /* Set default values*/
        for (int i = 0; i < selectedValueIds.length; i++) {
            selectedValueIds[i] = 0;
        }

        /* Load default values*/
        for (int i = 0; i < selectedValueIds.length; i++) {
            // Each slot starts from its saved key, or index 0 when the key is absent, unknown or
            // not valid now.
            selectedValueIds[i] = getSavedUriIndex(PREF_NAMES[i], 0);
        }

        // Duplicates are resolved in slot order: a slot equal to an earlier one moves to the next
        // valid index that no slot holds. Example: saved indices 0 and 0 with five valid entries
        // move slot 1 to index 1. The empty check is needed because findNextValidUri divides by
        // uriList's size.
        for (int i = 1; i < selectedValueIds.length; i++) {
            int candidateIndex = selectedValueIds[i];
            for (int j = 0; j < i; j++) {
                if (candidateIndex == selectedValueIds[j] && !uriList.isEmpty()) {
                    selectedValueIds[i] = findNextValidUri(selectedValueIds[i], selectedValueIds);
                }
            }
        }

        for (int i = 0; i < selectedValueIds.length; i++) {

            // Copied to a final local so each listener keeps its own slot number.
            final int secure_index = i;
            // The listener is set on the value field's parent, so tapping anywhere in the tile
            // cycles it.
            View tilesRowLayout = (View) valueFields[i].getParent(); /* parent layout*/
            tilesRowLayout.setOnClickListener(v -> {

                // Taps cycle only when there are more than two entries. The search starts one past
                // the current index and skips indices held by any tile, and the new key is saved
                // before all tiles are redrawn.
                if (uriList.size() > 2) {
                    selectedValueIds[secure_index] =
                            findNextValidUri(selectedValueIds[secure_index] + 1,
                                    selectedValueIds);
                    saveValidUri(selectedValueIds[secure_index], PREF_NAMES[secure_index]);
                    updateNumberFields(gc.getCurrentMeasurements());
                }
            });
        }
    }

    /**
     * Finds the next valid uri in uriList, starting from the start index offered as input and
     * preferring one that is not already selected.
     */
    int findNextValidUri(int startValue, int[] previouslySelectedValues) {

        // Scans every index once, starting at startValue and wrapping with modulo. It returns the
        // first valid index no tile holds, otherwise the first valid index seen, otherwise
        // startValue wrapped. Example: five valid entries, start 4, selected {1, 4}: index 4 is
        // kept as a fallback, and index 0 is returned. uriList must not be empty.
        int result = -1;
        for (int i = 0; i < uriList.size(); i++) {
            int availableValueIdx = (startValue + i) % uriList.size();
            if (isValidUriIndex(availableValueIdx)) {
                if (result == -1) {
                    result = availableValueIdx;
                }

                /* Search if the value is already selected in the field*/
                boolean foundAsSelected = false;
                for (int alreadySelectedValueId : previouslySelectedValues) {
                    if (alreadySelectedValueId == availableValueIdx) {
                        foundAsSelected = true;
                        break;
                    }
                }
                if (!foundAsSelected) {

                    /* A candidate value that is not selected. Return
                    this*/
                    return availableValueIdx;
                }
            }
        }

        /* If no unselected value found, return the first valid one or
        the start index wrapped to the list size*/
        if (result != -1) {
            return result;
        } else {
            return startValue % uriList.size();
        }
    }

    @Override
    public void addParam(String name, String value) {
        // Example: name "flow.fractiondigits" with value "2" stores 2 under "flow". A non-numeric
        // value throws NumberFormatException from Integer.parseInt.
        if (name.endsWith(".fractiondigits")) {
            String key = name.substring(0, name.length() - ".fractiondigits".length()); /*Get the key*/

            Integer fd = Integer.parseInt(value);

            fractionDigits.put(key, fd);
        } else if (name.equalsIgnoreCase("flowlimit_disabled_uri")) {
            // Matched ignoring case; this parameter is not offered as a tile value.
            flowlimit_uri = new LdmUriImpl(value);
        } else {
            // Every other parameter becomes a tile choice; key and URI are appended together, so
            // both lists keep matching indices.
            keyList.add(name);
            uriList.add(new LdmUriImpl(value));

        }
    }

    /** checks that the condition holds and that there is a value and a unit*/
    protected boolean isValidUriIndex(int idx) {
        // A DisplayExpression registered for the key in conditionalParams must evaluate true
        // against the current measurements; a key without one skips this check.
        String key = keyList.get(idx);
        DisplayExpression expr = conditionalParams.get(key);
        if (null != expr) {
            if (!expr.eval(gc.getCurrentMeasurements())) return false;
        }

        LdmUri u = uriList.get(idx);
        LdmMeasure m = this.gc.getCurrentMeasurements().getMeasure(u);
        if (m != null) {
            // A measure whose model node is number_of_starts is valid without a unit; under
            // isMGE_H, is_present, AlarmCode and WarningCode are valid too. Everything else needs
            // a unit whose short name is non-empty, and a missing measure is never valid.
            String name = m.getModelNode().getName();
            if (name != null && name.equals("number_of_starts")) {
                return true;
            }else if(LdmUtils.isMGE_H(gc.getCurrentMeasurements())){
                if(name !=null && (name.equals("is_present")||name.equals("AlarmCode")||name.equals("WarningCode"))){
                    return true;
                }
            }
        }

        return m != null && m.getUnit() != null && !("".equals(m.getUnit().getShortName()));

    }

    /** Utility method to avoid code replication. */
    private void findValueViews(final int index, final ViewGroup root) {
        /* Left value display field*/
        titleFields[index] = root.findViewById(R.id.pumphomescreen_title_left);
        // Fills slot index from the left views and slot index + 1 from the right views of root.
        // findViewById returns null for views not in root, and updateNumberFields skips such
        // slots.
        valueFields[index] = root.findViewById(R.id.pumphomescreen_units_left_number);
        unitsFields[index] = root.findViewById(R.id.pumphomescreen_units_left);

        /* Right value display field*/
        titleFields[index + 1] = root.findViewById(R.id.pumphomescreen_title_right);
        valueFields[index + 1] = root.findViewById(R.id.pumphomescreen_units_right_number);
        unitsFields[index + 1] = root.findViewById(R.id.pumphomescreen_units_right);
    }

    /** Determines whether the Q and H values should be displayed.*/
    protected boolean isDisplayQHValues(LdmValues measurements) {
        // return true if not UPE
        // return true if enable setup 3 is off
        // return true if showdisplays
        return !(LdmUtils.isFamilyUPEorUPSBeforeRedwolf(measurements)) ||
                // Not a UPE.
                (!LdmUtils.isTrue(measurements, LdmUris.MENUITEM_UPE_Enablesetup3)) ||
                (LdmUtils.isTrue(measurements,
                        // showQHOnDisplay
                        LdmUris.MENUITEM_UPE_ShowQHDisplay));
    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues values, RefreshKind kind) {
        super.valueNotificationAsRootWidget(values, kind);
    }



    /**
     * Fills one tile from entry cnt: value from getTilesDisplayValue, title from
     * getdashBoardValueName, and the unit hidden with INVISIBLE, which keeps its space, when it is
     * null or empty.
     */
    private void updateTopField(int cnt, TextView title, TextView value, TextView unit) {
        ReportValue reportValue = getTilesDisplayValue(cnt,value);
        setFormattedText(value, reportValue.getValue());
        String idStr = keyList.get(cnt);

        setFormattedText(title, getdashBoardValueName(title.getContext(), idStr));

        if (reportValue.getUnit() == null || reportValue.getUnit().length() == 0) {
            unit.setVisibility(View.INVISIBLE);
        } else {
            unit.setVisibility(View.VISIBLE);
            setFormattedText(unit, reportValue.getUnit());

        }
    }

    /**
     * Special cases exist for PUMP_Q and, under isXConnect, for XCONNECT_HEAD,
     * XCONNECT_ESTIMATE_FLOW_RATE and REF_LOC. Every other URI goes to updateMeasureTextView,
     * which writes into valueTextView and returns the unit. The name and mapped unit are set at
     * the end for every branch.
     */
    private ReportValue getTilesDisplayValue(int cnt,TextView valueTextView) {
        ReportValue reportValue = new ReportValue();
        LdmUri uri = uriList.get(cnt);
        String idStr = keyList.get(cnt);

        String value = "";
        String unitStr = "";
        if (uri.equals(LdmUris.PUMP_Q)) // Special handling of Q.
        {
            // The Q text comes from LdmUtils.getPumpQValue. Under isMGE_H the unit is added only
            // when that text is not the warningcode_058 string.
            String Q = LdmUtils.getPumpQValue(gc.getCurrentMeasurements());
            if (LdmUtils.isMGE_H(gc.getCurrentMeasurements())) {
                final DisplayMeasurement dm = GuiWidget.getDisplayMeasurement(gc.getCurrentMeasurements(), (LdmUris.PUMP_Q));
                if (!Q.equals(R10kHomeScreen.getInstance().getResources().getString(R.string.warningcode_058))) {
                    unitStr = dm.displayUnit();
                }
                reportValue.setValue(String.valueOf(Q));
            }
            else if (geni_device != null && ((LdmUtils.isRedWolfProduct(gc.getCurrentMeasurements()))|| LdmUtils.isXConnect(gc.getCurrentMeasurements()))) {

                final DisplayMeasurement dm = GuiWidget.getDisplayMeasurement(gc.getCurrentMeasurements(), (LdmUris.PUMP_Q));

                // For isRedWolfProduct or isXConnect with a geni_device, a high-flow condition
                // prefixes the value with "> ". Otherwise a low-flow signal of 1 shows the
                // warningcode_058 string with no unit, and in all other cases the plain display
                // value and unit are used.
                LdmMeasure signalQ_measure = geni_device.getCurrentMeasures().getMeasure(
                        LdmUris.PUMP_Q_LOWFLOW);

                if (LdmUtils.isHighFlowOccurs(gc) && dm.displayValue() != null && dm.displayUnit() != null
                        && !dm.displayValue().trim().equalsIgnoreCase(R10kHomeScreen.getInstance().getResources().getString(R.string.warningcode_058))) {
                    value = "> " + dm.displayValue();
                    unitStr = dm.displayUnit();
                } else if (signalQ_measure != null && ((int) signalQ_measure.getScaledValue()) == 1) {
                    value = R10kHomeScreen.getInstance().getResources().getString(R.string.warningcode_058);
                } else {
                    value = dm.displayValue();
                    unitStr = dm.displayUnit();

                }
                reportValue.setValue(value);


            }
            else {
                // Other products show the Q text with the PUMP_Q display unit.
                reportValue.setValue(Q);
                final DisplayMeasurement dm = GuiWidget.getDisplayMeasurement(gc.getCurrentMeasurements(), (LdmUris.PUMP_Q));
                unitStr = dm.displayUnit();
            }
        }
        else if(uri.equals(LdmUris.XCONNECT_HEAD)&& LdmUtils.isXConnect(gc.getCurrentMeasurements())) {
            String displayValue = null;
            // Parses the display value using its fraction digits, converts it from Pa to m and
            // rounds to one decimal: 12.34 times ten is 123.4, which rounds to 123 and divides
            // back to 12.3. A null or empty display value, or any failure, leaves the value unset.
            final DisplayMeasurement displayMeasurement = GuiWidget.getDisplayMeasurement(gc.getCurrentMeasurements(), (LdmUris.XCONNECT_HEAD));
            unitStr = displayMeasurement.displayUnit();
            if(displayMeasurement.displayValue()!=null&&!displayMeasurement.displayValue().isEmpty()) {
                try {
                    DecimalFormat decimalFormat = new DecimalFormat();
                    decimalFormat.setMaximumFractionDigits(displayMeasurement.getMaximumFractionDigits());
                    decimalFormat.setMinimumFractionDigits(displayMeasurement.getMaximumFractionDigits());
                    Double oldValue = UnitConversion.convertValue("Pa", "m", parseDecimalValue(displayMeasurement.displayValue(), decimalFormat));
                    if (oldValue != null) {
                        oldValue = (double) Math.round(oldValue * 10) / 10;
                        final DisplayMeasurement dm = new DisplayMeasurement("m", oldValue, displayMeasurement.getMaximumFractionDigits());
                        displayValue = dm.displayValue();
                        reportValue.setValue(displayValue);
                    }

                } catch (Exception e) {
                    Logger.INSTANCE.logFMUFailMessage("Exception", e.getCause());
                    Log.e("msg", Objects.requireNonNull(e.getMessage()));
                }
            }
        }
        else if(uri.equals(LdmUris.XCONNECT_ESTIMATE_FLOW_RATE) && LdmUtils.isXConnect(gc.getCurrentMeasurements())) {
            LdmMeasure operationModemMeasure =  gc.getCurrentMeasurements().getMeasure(LdmUris.XCONNECT_OPERATION_MODE);
            String currentMode = null;
            String valueDisplay;
            if(operationModemMeasure!=null&&operationModemMeasure.getLdmOptionValue()!=null){
                currentMode = operationModemMeasure.getLdmOptionValue().getName();
            }


            final DisplayMeasurement displayMeasurement = GuiWidget.getDisplayMeasurement(gc.getCurrentMeasurements(), (LdmUris.XCONNECT_ESTIMATE_FLOW_RATE));
            if(displayMeasurement.displayValue()!=null&&displayMeasurement.displayUnit()!=null){
                // A negative flow shows as 0. A flow below 0.05 while the operation mode is known
                // and not Stop shows " < " plus 0.1 in the display format, so 0.03 while running
                // gives " < 0.1" at one digit. A null display value or unit leaves the value
                // unset.
                double  currentFlowRate = displayMeasurement.scaledValue;
                if(currentFlowRate<-0.0){
                    DisplayMeasurement dm = new DisplayMeasurement(displayMeasurement.displayUnit(),0.0, displayMeasurement.getMaximumFractionDigits());
                    valueDisplay = dm.displayValue();
                }else if(currentMode != null&&!(currentMode.equals("Stop"))&&currentFlowRate<0.05){
                    DisplayMeasurement dm = new DisplayMeasurement(displayMeasurement.displayUnit(),0.1, displayMeasurement.getMaximumFractionDigits());
                    valueDisplay = " < " + dm.displayValue();
                }else{
                    valueDisplay = displayMeasurement.displayValue();
                }
                unitStr = displayMeasurement.displayUnit();
                reportValue.setValue(String.valueOf(valueDisplay));
            }

        }

        else if(uri.equals(LdmUris.REF_LOC) && LdmUtils.isXConnect(gc.getCurrentMeasurements())){
            String displayValue = GuiWidget.getDisplayMeasurement(gc.getCurrentMeasurements(), (LdmUris.REF_LOC)).displayValue();
            Double value_access = null;
            unitStr = "m";
            // The control mode sets the form. ConstantCurve shows the reference as a whole
            // percentage of GEP40_CONSTANT_SPEED_MAX, so 1500 against 3000 gives "50" with "%".
            // The two pressure modes convert Pa to m at one decimal. Any other mode, or a failed
            // conversion, shows "0.0". Without the control mode measure no value is set.
            LdmMeasure operationModeMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.XCONNECT_CONTROLMODE);
            if(operationModeMeasure !=null&& operationModeMeasure.getLdmOptionValue()!=null){
                String controlMode =operationModeMeasure.getLdmOptionValue().getName();
                switch(controlMode){
                    case "ConstantCurve":
                        try{
                            LdmMeasure maxSpeed = gc.getCurrentMeasurements().getMeasure(LdmUris.GEP40_CONSTANT_SPEED_MAX);
                            value_access = Float.parseFloat(displayValue)/maxSpeed.getScaledValue()*100;
                            value_access = ((double) Math.round(value_access *10))/10;
                            unitStr = "%";
                            value_access = (double) Math.round(value_access);
                            displayValue = String.valueOf(value_access.intValue());
                        }
                        catch(Exception e){
                            Logger.INSTANCE.logFMUFailMessage("Exception", e.getCause());
                            Log.e("msg", Objects.requireNonNull(e.getMessage()));
                        }
                        break;
                    case "ProportionalPressure":
                    case "ConstantPressure":
                        if(displayValue!=null)
                        {
                            try
                            {
                                value_access = UnitConversion.convertValue("Pa", "m", Float.parseFloat(displayValue));
                                value_access = (double) Math.round(value_access*10);
                                value_access/=10;
                            }
                            catch(NumberFormatException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        unitStr = "m";
                        break;
                }
                if(value_access !=null) {
                    if (controlMode.equals("ConstantCurve"))
                        displayValue = String.valueOf(value_access.intValue());
                    else
                        displayValue = String.valueOf(value_access);
                }
                else{
                    displayValue = String.valueOf(0.0);
                }
                reportValue.setValue(displayValue);
            }

        }
        else {
            // The flag records that the value text was produced by updateMeasureTextView, and the
            // value is read back from that same text view.
            reportValue.setUpdateMeasureTextView(true);
            unitStr = updateMeasureTextView(
                    gc.getCurrentMeasurements().getMeasure(uri), null,
                    valueTextView, null, null, false);
            reportValue.setValue( String.valueOf(valueTextView.getText()));
        }
        Context ctx = valueTextView.getContext();
        reportValue.setName(getdashBoardValueName(ctx,idStr));
        reportValue.setUnit( mapUnitString( ctx, unitStr));

        return reportValue;
}


    /** Central utility function to determine the name of a value by querying dashboard.[json-name] for a resource id.*/
    private String getdashBoardValueName(Context ctx, String idStr) {
        // Prefers a resource named dashboard. plus the key, such as dashboard.flow, when
        // mapStringKeyToResId finds a non-zero id; otherwise the inherited widgetName2Key mapping
        // for the key is used.
        String ret = (mapStringKeyToResId(ctx.getResources(), "dashboard." + idStr) != 0)
                ? (mapStringKeyToString(ctx, "dashboard." + idStr))
                : mapStringKeyToString(ctx, super.widgetName2Key(idStr));
        return ret;
    }

    /** Load Stored settings on Dashboard Tiles*/
    private int getSavedUriIndex(final String pref_name, int defaultValue) {
        // The preference holds a key. Its current index is returned only if that entry is valid
        // now; otherwise defaultValue is returned, which keeps tile choices correct when the
        // parameter order changes.
        final String lastType = gc.getSharedPreferences().getString(
                pref_name, null);
        if (lastType != null && !"".equals(lastType)) {

            for (int i = 0; i < keyList.size(); i++) {
                if (lastType.equals(keyList.get(i))) {
                    if (isValidUriIndex(i))
                        return i;
                    // the valueid is not valid now
                }
            }
        }
        return defaultValue;
    }

    /** Update tile values */
    protected void updateNumberFields(LdmValues measurements) {
        // make sure that the QH display should be visible.

        boolean displayQH = isDisplayQHValues(measurements);
        // Walks all four slots and skips slots whose views are null because their row was never
        // inflated, so selectedValueIds is read only for bound slots. When Q/H display is off or
        // there are no entries, value and unit are blanked and the title is kept.
        for (int i = 0; i < unitsFields.length; i++) {
            TextView title = titleFields[i];
            TextView value = valueFields[i];
            TextView unit = unitsFields[i];
            if (title == null || unit == null || value == null)
                continue;// Skip those who are not found.
            if (displayQH && !uriList.isEmpty()) {
                updateTopField(selectedValueIds[i], title, value, unit);
            } else {
                setFormattedText(unit, "");
                setFormattedText(value, "");
            }
        }
    }

    /** Centralized method for storing values in DashBoard tiles */
    private void saveValidUri(int newValue, final String pref_name) {
        // Stores the key for the index, not the index itself, and reports an event named from the
        // key plus " Clicked" through Utils.toCamelCase.
        SharedPreferences.Editor editor = gc.getSharedPreferences().edit();
        String idStr = keyList.get(newValue);
        editor.putString(pref_name, idStr);
        R10KPreferences.commitPreference(editor);
        TrackerUtils.getTrackerInstance().trackEvent(Utils.toCamelCase(idStr + " Clicked"));
    }

    /** Writes the current date and time to the pump once, if it is set to update automatically. */
    protected void checkDateTimeUpdate() {
        // isFirstTime limits this to one run per widget instance; the pump's date is written only
        // when GEP40_DATETIME_SETAUTOMATICALLY reads 1.
        if (isFirstTime == true) {
            isFirstTime = false;
            LdmMeasure ldmMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.GEP40_DATETIME_SETAUTOMATICALLY);
            if (ldmMeasure != null && (int) ldmMeasure.getScaledValue() == 1) {
                GEP40CurrentDateTime gep40CurrentDateTime = new GEP40CurrentDateTime();
                gep40CurrentDateTime.writeCurrentDate(gc);
            }
        }
    }

    public void trackUserOnlineOrOffline() {
        // Uses the context captured in showAsRootWidget to report the connection type as online or
        // offline.
        if (Utils.isNetworkConnected(context)) {
            TrackerUtils.getTrackerInstance().trackAdobeConnectionType("online");
        } else {
            TrackerUtils.getTrackerInstance().trackAdobeConnectionType("offline");
        }
    }

    public void extendedWarrantyPopUp() {
        // For any of the listed product checks, gc.afterInitialSetup is called on every gain of
        // focus.
        if (LdmUtils.isMagna1SinglePumpOnly(gc.getCurrentMeasurements()) || LdmUtils.isCU36xFamily(gc.getCurrentMeasurements()) || LdmUtils.isCU3(gc.getCurrentMeasurements())
                || LdmUtils.isSEGAutoAdapt(gc.getCurrentMeasurements()) || LdmUtils
                .isMP204(gc.getCurrentMeasurements())) {
            gc.afterInitialSetup();
        }
    }

    protected boolean isFirmwareUpdateAvailable() {
        try {
            // Returns true at most once per instance. The first time getECUName finds a non-empty
            // name in the recipe response, isFirmwareUpdateDone becomes false; after that this
            // returns false while refreshAlarmStatus keeps showing the indicator. Exceptions
            // return false.
            if (isFirmwareUpdateDone) {
                List<Update> updateList = getRecipeResponseList();
                if (!(updateList == null || updateList.isEmpty())) {
                    String eculName = getECUName(updateList, "00000030R0001");

                    if (eculName != null && !eculName.isEmpty()) {
                        isFirmwareUpdateDone = false;
                        return true;
                    }
                }
            } else {
                return false;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public boolean isValidProductionYearAndWeek(int year, int week) {
        // Accepts year 15, 0 or 255 together with week 22 to 44, 0 or 255. For example, year 15
        // week 30 passes, while year 15 week 45 and year 16 week 30 fail.
        return (year == 15 || year == 0 || year == 255) && ((week >= 22 && week <= 44) || week == 0 || week == 255);
    }

    private boolean displayValueRow2(Context context) {
        return false;
    }


}
