/*
 * Shows a settings group either as one list entry with a title and value lines, or as a root
 * screen that lists its child widgets. As a list entry, addParam collects label keys and URIs in
 * parallel lists, showInListView inflates one line per key (plus an optional description line
 * counted by skipLines), and valueNotificationAsListItem fills each line from the matching URI's
 * measure. As a root, showAsRootWidget creates a scroll view, onGainingFocus fills it with the
 * visible children, and valueNotificationAsRootWidget pushes measurements to them and greys them
 * out when needed. When LdmUtils.isMixit holds and the application type is 2, heating and cooling
 * children share the screen through a TabView, and only the selected tab's children are loaded and
 * updated.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AbstractMixitWidget;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.gui.security.PinDialog;
import com.obnefen.r10k.ldm.LdmMeasureUnit;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SettingsWidget extends GuiWidget {

    /**
     * Heights are in dp; updateHeight adds LINE_HEIGHT per line to BASE_HEIGHT and scales by
     * display density, so 3 lines at density 2.0 give (20*3+60)*2 = 240 px.
     */
    private static final int BASE_HEIGHT = 60;
    private final static int LINE_HEIGHT = 20;
    /**
     * Label keys in addParam order; key i pairs with uriList entry i and is shown on container
     * line skipLines + i.
     */
    private final List<String> keyList = new ArrayList<String>();
    private final List<LdmUri> uriList = new ArrayList<LdmUri>();
    /**
     * Read by label in updateSettingsValueField; a label with no entry here passes null on to
     * updateMeasureTextView.
     */
    private final Map<String, String> unitStrings = new HashMap<String, String>();
    private final Map<String, LdmMeasureUnit> forceUnit = new HashMap<String, LdmMeasureUnit>();
    private final List<TextView> valueViewList = new ArrayList<TextView>();
    /**
     * Children currently inflated into the root scroll view; childrenListNeedsUpdate compares this
     * list against each child's isVisibileInList to decide whether to rebuild.
     */
    private final List<GuiWidget> visibleChildren = new ArrayList<GuiWidget>();
    private ViewGroup listButton;
    /**
     * 1 when a description line takes container index 0, else 0; every loop over value lines
     * starts at this index.
     */
    private int skipLines;
    private Context context;
    /**
     * Set by addParam("additionaldescription") and read by showInListView, so it must be set
     * before the entry is shown.
     */
    private String additionalDescriptionKey = null;

    public SettingsWidget(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showInListView(ViewGroup listViewLayout) {
        // Kept for string lookups in the click handler and in showOrHideNoFlowDetection, which run
        // after this call returns.
        context = listViewLayout.getContext();
        helpListLayout = listButton = inflateViewGroup(R.layout.measurewidget, listViewLayout);
        TextView title = listButton.findViewById(R.id.measure_title);
        setFormattedText(title, getTopTitle(context));
        setupEnterArrow();
        skipLines = additionalDescriptionKey != null ? 1 : 0;
        inflateMeasurementLines(keyList.size());
        firmwareUpdateNotification(context, listButton);
        showOrHideNoFlowDetection();
    }

    /**
     * Only an entry whose title equals the no-flow-detection string is affected: it is hidden when
     * isLC2X2Series holds and sensor 70 is not configured, and shown again once that sensor is
     * configured; any other entry keeps its visibility.
     */
    private void showOrHideNoFlowDetection() {
        if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements()) && !isSensorConfigured(70) && getTopTitle(context).equals(context.getString(R.string.wn_No_flow_detection))) {
            helpListLayout.setVisibility(View.GONE);
        } else if (isSensorConfigured(70) && getTopTitle(context).equals(context.getString(R.string.wn_No_flow_detection))) {
            helpListLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showAsRootWidget(final ViewGroup rootLayout) {
        context = rootLayout.getContext();
        helpRootLayout = rootLayout;
        // An empty visibleChildren makes childrenListNeedsUpdate return true, so the next
        // onGainingFocus runs fillRootLayout.
        visibleChildren.clear();
        homescreenScrollableLayout = makeScrollView(rootLayout);
        TrackerUtils.getTrackerInstance().trackEvent("settingsShown");
        TrackerUtils.getTrackerInstance().trackPage("settingsShown");
    }

    protected ViewGroup homescreenScrollableLayout;
    private TabView tabView;
    private final String PUMP_SETPOINT = "Pump setpoint";
    private final String FROST_PROTECTION = "Frost protection";
    private final String BALANCING_LIMITERS = "Balancing limiters";
    private final String ENERGY_MONITORING = "Energy monitoring";
    private final String TEMPERATURE_CONTROLLER = "Temperature controller";

    /**
     * The first child's parent name picks the mode for the whole list. Combined mode keeps the tab
     * header and loads only the selected tab's children; other heating/cooling group names load
     * only children whose parent matches the current application type, or every child in demo
     * mode; any other group loads every visible child.
     */
    private void fillRootLayout() {
        if (homescreenScrollableLayout != null) {
            removeViewsFromRootLayout();
            visibleChildren.clear();
            if ((children != null) && (!children.isEmpty())) {
                String widgetName = ((GuiWidget) children.get(0).parentWidget).name;
                if (isCombinedAppType(widgetName)) {
                    initTabViews(widgetName);
                }
                for (GuiWidget c : children) {
                    if (isCombinedAppType(((GuiWidget) c.parentWidget).name)) {
                        loadTabOnSelection(c);
                    } else if (isWgtHeatingCooling(widgetName)) {
                        if (isHeatingAppType(c.parentWidget.getId()) || (isCoolingAppType(c.parentWidget.getId()))) {
                            loadListValues(c);
                        } else if (gc.isInDemoMode()) {
                            loadListValues(c);
                        }
                    } else {
                        loadListValues(c);
                    }
                }

                // In combined mode the freshly inflated children are filled at once instead of
                // waiting for the next measurement notification.
                callValueNotificationRootWgt(widgetName);
            }
        }
    }

    /**
     * In combined mode the tab header at index 0 has to survive, so only the views after it are
     * removed, and only once tabView exists; in every other mode the whole scroll view is emptied.
     */
    private void removeViewsFromRootLayout() {
        if ((children != null) && (!children.isEmpty())
                && isCombinedAppType(((GuiWidget) children.get(0).parentWidget).name)) {
            if (tabView != null) {
                removeViews();
            }
        } else {
            homescreenScrollableLayout.removeAllViews();
        }
    }

    /**
     * Keeps child 0 and drops the rest: with 4 children removeViews(1, 3) leaves one, with 2
     * removeViewAt(1) does the same, and with 0 or 1 nothing changes.
     */
    private void removeViews() {
        if (homescreenScrollableLayout.getChildCount() > 2) {
            homescreenScrollableLayout.removeViews(1, homescreenScrollableLayout.getChildCount() - 1);
        } else if (homescreenScrollableLayout.getChildCount() == 2) {
            homescreenScrollableLayout.removeViewAt(1);
        }
    }

    /**
     * Read afresh on every call. Elsewhere it is compared with 0 for heating widgets, 1 for
     * cooling widgets and 2 for the tabbed layout.
     */
    private int getApplicationType() {
        MixitGuiContextDelegate mixitGuiContextDelegate = Utils.getInstance().gcdDelegate(gc, null);
        return Utils.getInstance().getApplicationAreaTypeValue(mixitGuiContextDelegate, gc);

    }

    private boolean isCombinedAppType(String widgetName) {
        return isWgtHeatingCooling(widgetName) && (getApplicationType() == 2);
    }

    /**
     * True only when isMixit holds and the name equals one of the five group constants; a null
     * name gives false.
     */
    private boolean isWgtHeatingCooling(String widgetName) {
        return (LdmUtils.isMixit(gc.getCurrentMeasurements()) && (widgetName != null) && ((widgetName.equals(PUMP_SETPOINT)) || (widgetName.equals(BALANCING_LIMITERS)) || (widgetName.equals(FROST_PROTECTION))
                || (widgetName.equals(ENERGY_MONITORING)) || (widgetName.equals(TEMPERATURE_CONTROLLER))));
    }

    private boolean isHeatingAppType(int wgtId) {
        return isHeatingWgt(wgtId) && (getApplicationType() == 0);
    }

    private boolean isCoolingAppType(int wgtId) {
        return isCoolingWgt(wgtId) && (getApplicationType() == 1);
    }

    private void loadTabOnSelection(GuiWidget c) {
        if (isTabWidget(c.parentWidget.getId())) {
            loadListValues(c);
        }
    }

    /**
     * Creates the TabView once and merges the cooling group's children into children. The header
     * is inflated only into an empty scroll view, so it sits once at index 0. Switching tabs
     * clears visibleChildren, so the onGainingFocus call in the listener rebuilds the content for
     * the new tab.
     */
    private void initTabViews(String widgetName) {
        if (tabView == null) {
            tabView = new TabView();
            loadingCoolingWidget(widgetName);
        }
        if (homescreenScrollableLayout.getChildCount() <= 0) {
            View tabLayout = inflateView(tabView.getLayoutId(), homescreenScrollableLayout);
            // The heating tab is preselected, so the first fill shows the heating children.
            tabView.setHeatingTabSelected();
            tabView.onTabViewSelected(tabLayout, context, (co_heating, co_cooling, tabIndex) -> {
                visibleChildren.clear();
                onGainingFocus();
            });
        }

    }

    /**
     * Appends the cooling counterpart's children to this widget's children, skipping any already
     * present, so repeated calls add no duplicates; a name with no branch here leaves the list
     * empty and adds nothing.
     */
    private void loadingCoolingWidget(String widgetName) {
        List<GuiWidget> guiWidgets = new ArrayList<>();
        if (widgetName.equals(PUMP_SETPOINT)) {
            guiWidgets = gc.findWidgetById(GuiContext.WIDGET_ID.PUMPSETPOINT_COOLING).getChildren();
        } else if (widgetName.equals(BALANCING_LIMITERS)) {
            guiWidgets = gc.findWidgetById(GuiContext.WIDGET_ID.BALANCING_LIMITERS_COOLING).getChildren();
        } else if (widgetName.equals(FROST_PROTECTION)) {
            guiWidgets = gc.findWidgetById(GuiContext.WIDGET_ID.FROST_PROTECTION_COOLING).getChildren();
        } else if (widgetName.equals(ENERGY_MONITORING)) {
            guiWidgets = gc.findWidgetById(GuiContext.WIDGET_ID.ENERGY_MONITOR_COOLING).getChildren();
        }
        for (GuiWidget w : guiWidgets) {
            if (!children.contains(w)) {
                children.add(w);
            }
        }
    }

    /**
     * Only visible children are recorded and inflated; this record is what childrenListNeedsUpdate
     * compares against later.
     */
    private void loadListValues(GuiWidget c) {
        if (c.isVisibileInList()) {
            visibleChildren.add(c);
            c.showInListView(homescreenScrollableLayout);
        }
    }

    /**
     * Refreshes only in combined mode with a tab created and either tab selected.
     */
    private void callValueNotificationRootWgt(String widgetName) {
        if (isCombinedAppType(widgetName)) {
            if (tabView != null) {
                if (tabView.isHeating() || tabView.isCooling()) {
                    valueNotificationAsRootWidget(gc.getCurrentMeasurements(), RefreshKind.MANUAL);
                }
            }
        }
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        // Rebuilds only when a child's visibility changed, so regaining focus does not re-inflate
        // views that are still correct.
        if (childrenListNeedsUpdate()) {
            fillRootLayout();
        }
        if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
            // A return flag set through AbstractMixitWidget is consumed once here and schedules a
            // full GUI refresh 1500 ms later on the main thread.
            if (AbstractMixitWidget.isReturn()) {
                AbstractMixitWidget.setReturn(false);
                new Handler(Looper.getMainLooper()).postDelayed(gc::refreshGUI, 1500);
            }
        }
        showBottomView();
    }

    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        hideBottomView();
    }

    /**
     * True when nothing is shown yet, or when any child's list visibility disagrees with its
     * presence in visibleChildren, such as a child that became visible but was never inflated;
     * with null children and a non-empty visibleChildren it returns false.
     */
    private boolean childrenListNeedsUpdate() {
        if (visibleChildren.isEmpty()) {
            return true;
        } else if (children != null) {
            for (GuiWidget c : children) {
                boolean contained = visibleChildren.contains(c);
                if (c.isVisibileInList() != contained) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Works in two passes over the same set of children (in combined mode only the selected
     * tab's). The first refreshes each visible child and notes whether any has its disable URI
     * selected; only then does the second call setListDisabled. Children of this class reset their
     * look through setDefaultView while refreshing, so disabling has to come after every refresh.
     */
    @Override
    public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind refreshKind) {
        if ((children != null) && (!children.isEmpty())) {
            boolean enableDemandControl = false;
            for (GuiWidget c : children) {
                if (isCombinedAppType(((GuiWidget) c.parentWidget).name)) {
                    if (isTabWidget(c.parentWidget.getId())) {
                        if (loadSubListItems(c, measurements)) {
                            enableDemandControl = true;
                        }
                    }
                } else {
                    if (loadSubListItems(c, measurements)) {
                        enableDemandControl = true;
                    }
                }
            }
            if (enableDemandControl) {
                for (GuiWidget child : children) {
                    if (isCombinedAppType(((GuiWidget) child.parentWidget).name)) {
                        if (isTabWidget(child.parentWidget.getId())) {
                            child.setListDisabled(measurements);
                        }
                    } else {
                        child.setListDisabled(measurements);
                    }
                }
            }
        }
        showBottomView();
    }

    /**
     * A hidden child is neither refreshed nor counted toward disabling.
     */
    private boolean loadSubListItems(GuiWidget c, LdmValues measurements) {
        if (c.isVisibileInList()) {
            c.valueNotificationAsListItem(measurements);
            if (c.isDisableUriSelected(measurements)) {
                return true;
            }
        }
        return false;
    }

    /**
     * False until tabView exists; after that, true for heating ids while the heating tab is
     * selected and for cooling ids while the cooling tab is selected.
     */
    private boolean isTabWidget(int widgetId) {
        return (tabView != null) && (((tabView.isHeating()) && (isHeatingWgt(widgetId))) || ((tabView.isCooling()) && (isCoolingWgt(widgetId))));
    }

    /**
     * Widget ids are plain ints, so each is compared with the enum constant's ordinal.
     */
    private boolean isHeatingWgt(int id) {
        return (id == GuiContext.WIDGET_ID.PUMPSETPOINT_HEATING.ordinal())
                || (id == GuiContext.WIDGET_ID.BALANCING_LIMITERS_HEATING.ordinal())
                || (id == GuiContext.WIDGET_ID.FROST_PROTECTION_HEATING.ordinal())
                || (id == GuiContext.WIDGET_ID.ENERGY_MONITOR_HEATING.ordinal());
    }

    private boolean isCoolingWgt(int id) {
        return (id == GuiContext.WIDGET_ID.PUMPSETPOINT_COOLING.ordinal())
                || (id == GuiContext.WIDGET_ID.BALANCING_LIMITERS_COOLING.ordinal())
                || (id == GuiContext.WIDGET_ID.FROST_PROTECTION_COOLING.ordinal())
                || (id == GuiContext.WIDGET_ID.ENERGY_MONITOR_COOLING.ordinal());
    }

    /**
     * Greys out the list entry when it should be disabled.
     */
    @Override
    public void setListDisabled(LdmValues measurements) {
        // listButton exists only after showInListView. This method only disables; setDefaultView
        // enables the entry again on the next valueNotificationAsListItem.
        if (listButton == null) {
            return;
        }
        if (shouldDisabled()) {
            listButton.setEnabled(false);
            int textColor = ContextCompat.getColor(listButton.getContext(), R.color.textLightGrey);
            setTextColor(textColor);
            ImageView arrow = listButton.findViewById(R.id.singlemeasure_enter_arrow);
            arrow.setColorFilter(textColor);
        }
    }

    private void setDefaultView() {
        listButton.setEnabled(true);
        int textColor = ContextCompat.getColor(listButton.getContext(), R.color.textWhite);
        setTextColor(textColor);
        ImageView arrow = listButton.findViewById(R.id.singlemeasure_enter_arrow);
        arrow.setColorFilter(textColor);
    }

    /**
     * Colours the title and every value text from skipLines on; the description line keeps its own
     * colour.
     */
    private void setTextColor(int textColor) {
        TextView title = listButton.findViewById(R.id.measure_title);
        title.setTextColor(textColor);
        int lines = getNumberOfMeasurementLines();
        for (int i = skipLines; i < lines; i++) {
            TextView tv = getValueView(i);
            tv.setTextColor(textColor);
        }
    }

    /**
     * Counts every line in the container, the description line included, so loops over values
     * start at skipLines.
     */
    private int getNumberOfMeasurementLines() {
        ViewGroup linesContainer = listButton.findViewById(R.id.measure_lines_container);
        return linesContainer.getChildCount();
    }

    private void updateHeight(int numberOfLines) {
        ViewGroup.LayoutParams layoutParams = listButton.getLayoutParams();
        layoutParams.height = (int) ((LINE_HEIGHT * numberOfLines + BASE_HEIGHT) * listButton.getResources().getDisplayMetrics().density);
    }

    /**
     * lineNumber is a container index, not a key index; callers pass values from skipLines up.
     */
    private TextView getValueView(int lineNumber) {
        ViewGroup linesContainer = listButton.findViewById(R.id.measure_lines_container);
        View line = linesContainer.getChildAt(lineNumber);
        return line.findViewById(R.id.measure_value);
    }

    private void inflateMeasurementLines(int nEntries) {
        valueViewList.clear();
        ViewGroup linesContainer = listButton.findViewById(R.id.measure_lines_container);
        linesContainer.removeAllViews();
        for (int i = 0; i < skipLines + nEntries; i++) {
            ViewGroup line = inflateViewGroup(R.layout.measurewidget_line, linesContainer);
            TextView tvName = line.findViewById(R.id.measure_name);
            TextView tvValue = line.findViewById(R.id.measure_value);
            try {
                if (skipLines <= i) {
                    valueViewList.add(tvValue);
                    Log.d("GuiWidget", "inflateMeasurementLines: valueViewList : " + valueViewList);
                    if (nEntries == 1) {
                        tvName.setVisibility(View.GONE);
                    } else {
                        String key = keyList.get(i - skipLines);
                        setFormattedText(tvName, mapStringKeyToString(context, widgetName2Key(key)) + ": ");
                        tvName.setTag(widgetName2Key(key));
                    }
                } else if (additionalDescriptionKey != null) {
                    // The description line hides the separator and its value view, and its text
                    // may wrap across several lines.
                    listButton.findViewById(R.id.measure_lines_seperator).setVisibility(View.GONE);
                    tvValue.setVisibility(View.GONE);
                    tvName.setSingleLine(false);
                    setFormattedText(tvName, mapStringKeyToString(context, additionalDescriptionKey));
                }
            } catch (Exception e) {
                Log.e("Error", Objects.requireNonNull(e.getMessage()));
            }
        }
        // The height follows the actual number of lines built, description included.
        updateHeight(linesContainer.getChildCount());
    }

    /**
     * Only enter widgets get a content description and a click handler; other entries stay
     * non-clickable.
     */
    private void setupEnterArrow() {
        if (isEnterWidget()) {
            listButton.setContentDescription("listitem/" + name);
            TrackerUtils.adobeTrackListItemSettingClickEvent(name);
            listButton.setOnClickListener(v -> {
                TrackerUtils.adobeTrackOnListItemClickedEvent(name);
                // When isMixit holds and the title equals the setpoint string, the cascade status
                // is fetched before listClickAction runs.
                if (isMatchesWgtForCascade(getListItemName(), context.getString(R.string.wn_Setpoint))) {
                    Utils.getInstance().getCascadeTpModeStatus(gc, false);
                }
                listClickAction();
            });
        }
    }

    private String getListItemName() {
        return ((TextView) listButton.findViewById(R.id.measure_title)).getText().toString();
    }

    /**
     * A visible lock icon means the PIN dialog is shown first, and this widget is entered only
     * from its callback. Otherwise, with application type 2, the four known group titles lead to
     * the heating variant of that group, and any other entry enters this widget.
     */
    private void listClickAction() {
        if (listButton.findViewById(R.id.measure_lock).getVisibility() != View.VISIBLE) {
            boolean isMixit = LdmUtils.isMixit(gc.getCurrentMeasurements());
            String listItemName = getListItemName();
            if (isMatchesWgt(listItemName, context.getString(R.string.wn_Pump_setpoint), isMixit)) {
                gc.enterGuiWidget(gc.findWidgetById(GuiContext.WIDGET_ID.PUMPSETPOINT_HEATING));
            } else if (isMatchesWgt(listItemName, context.getString(R.string.wn_Balancing_limiters), isMixit)) {
                gc.enterGuiWidget(gc.findWidgetById(GuiContext.WIDGET_ID.BALANCING_LIMITERS_HEATING));
            } else if (isMatchesWgt(listItemName, context.getString(R.string.wn_Frost_protection), isMixit)) {
                gc.enterGuiWidget(gc.findWidgetById(GuiContext.WIDGET_ID.FROST_PROTECTION_HEATING));
            } else if (isMatchesWgt(listItemName, context.getString(R.string.wn_Energy_monitoring), isMixit)) {
                gc.enterGuiWidget(gc.findWidgetById(GuiContext.WIDGET_ID.ENERGY_MONITOR_HEATING));
            } else {
                gc.enterGuiWidget(this);
            }
        } else {
            PinDialog dialog = gc.createPinDialog();
            dialog.showDialogFromListing(1, userEntry -> gc.enterGuiWidget(SettingsWidget.this));
            dialog.show();
        }
    }

    private boolean isMatchesWgtForCascade(String listItemName, String wgtName) {
        return (LdmUtils.isMixit(gc.getCurrentMeasurements()) && (listItemName.equals(wgtName)));
    }

    /**
     * True only when isMixit holds, the title equals wgtName and the application type is 2.
     */
    private boolean isMatchesWgt(String listName, String wgtName, boolean isMixit) {
        return isMixit && (listName.equals(wgtName)) && (getApplicationType() == 2);
    }

    /**
     * INVISIBLE keeps the arrow's space, so the line layout does not shift when it hides.
     */
    private void showEnterArrow(boolean show) {
        View arrow = listButton.findViewById(R.id.singlemeasure_enter_arrow);
        arrow.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Does nothing until help has been retrieved; after that the lock shows only when security
     * validation is on and this widget is locked. listClickAction reads this visibility to decide
     * whether to ask for the PIN.
     */
    @Override
    public void showLockIcon(boolean isHelpRetrieved) {
        if (isHelpRetrieved) {
            View lockIcon = listButton.findViewById(R.id.measure_lock);
            boolean showIcon = gc.isSecurityValidation() && isGoSecurityLocked();
            lockIcon.setVisibility(showIcon ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Each device check reads the current measurements; more than one may match, and each adds its
     * group of URIs. The whole list is then registered with vg in a single addUriList call.
     */
    @Override
    public void addUrisRequiredForDisplay(LdmValueGroup vg) {
        super.addUrisRequiredForDisplay(vg);

        if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
            uriList.add(LdmUris.MIXIT_CONNECT_PKG_ENABLE);
            uriList.add(LdmUris.MIXIT_OUTDOOR_SETPOINT0);
            uriList.add(LdmUris.MIXIT_OUTDOOR_SETPOINT1);
            uriList.add(LdmUris.MIXIT_SETPOINT_SOURCE);
            uriList.add(LdmUris.MIXIT_FIVE_POINT_GRAPH_PARENT);
            uriList.add(LdmUris.MIXIT_WARM_WEATHER_MODE);
            uriList.add(LdmUris.CONTROLMODE);
            uriList.add(LdmUris.MIXIT_APPLICATION_TYPE);
            uriList.add(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL);
            uriList.add(LdmUris.MIXIT_MODBUS_TCP_SETTING_PARENT);
            uriList.add(LdmUris.MIXIT_BACNET_CFG_PARENT);
            uriList.add(LdmUris.MIXIT_MODBUS_UNITID);
            uriList.add(LdmUris.MIXIT_BAUDRATE);
            uriList.add(LdmUris.MIXIT_BACNET_MAC_ADDRESS);
            uriList.add(LdmUris.MIXIT_BACNET_MAX_MASTER);
            uriList.add(LdmUris.MIXIT_BACNET_DEVICE_NO_VALUE);
        }

        if (LdmUtils.isScala1(gc.getCurrentMeasurements())) {
            uriList.add(LdmUris.EXTERNAL_INPUT_ENABLED);
            uriList.add(LdmUris.EXTERNAL_INPUT_DIGITAL_INPUT_CLOSED);
            uriList.add(LdmUris.RUN_ON_INPUT_ENABLED);
        }

        if (LdmUtils.isSPController(gc.getCurrentMeasurements())) {
            uriList.add(LdmUris.SP_LOG_OVERVIEW);
        }
        addUriList(vg, uriList);
    }


    /**
     * The root asks each child for its list-view URIs, since on this screen children appear only
     * as list items.
     */
    @Override
    public void addUrisForRootWidget(LdmValueGroup vg) {
        if (children != null) {
            for (GuiWidget c : children) {
                c.addUrisForListView(vg);
            }
        }
    }

    /**
     * First restores the enabled look, then fills each value line, so line i shows key and URI i -
     * skipLines. The lock, arrow and no-flow visibility are re-evaluated on every notification.
     */
    @Override
    public void valueNotificationAsListItem(LdmValues measurements) {
        if (listButton == null) {
            return;
        }
        showLockIcon(isLockCellHelpId());
        setDefaultView();
        int nEntries = getNumberOfMeasurementLines();
        for (int i = skipLines; i < nEntries; i++) {
            TextView tv = getValueView(i);
            updateSettingsValueField(i - skipLines, measurements, tv);
        }
        showEnterArrow(isEnterWidget());
        showOrHideNoFlowDetection();
    }

    /**
     * idx indexes keyList and uriList together; the forced unit and unit string are null when none
     * is registered for the label.
     */
    protected void updateSettingsValueField(int idx, LdmValues measurements, TextView tv) {
        if (tv != null) {
            String UiLabel = keyList.get(idx);
            LdmUri uri = uriList.get(idx);
            LdmMeasureUnit fu = forceUnit.get(UiLabel);
            String us = unitStrings.get(UiLabel);
            updateMeasureTextView(measurements.getMeasure(uri), uri, tv, fu, us, true);
        }
    }

    /**
     * "title" matches in any case and goes to the superclass, while "additionaldescription" must
     * match exactly. Any other name becomes a label key, and its value is parsed as a URI; a
     * duplicate name adds a second line.
     */
    @Override
    public void addParam(String name, String value) {
        if ("title".equalsIgnoreCase(name)) {
            super.addParam(name, value);
        } else if (name.equals("additionaldescription")) {
            additionalDescriptionKey = value;
        } else {
            keyList.add(name);
            uriList.add(new LdmUriImpl(value));
        }
    }

    /**
     * Drops the view references and tabView so the next show builds everything anew, and dismisses
     * a PIN dialog that is still showing.
     */
    @Override
    public void recycle() {
        super.recycle();
        valueViewList.clear();
        listButton = null;
        visibleChildren.clear();
        homescreenScrollableLayout = null;
        tabView = null;
        final PinDialog pd = gc.getPincodeDialog();
        if (pd != null) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
    }
}
