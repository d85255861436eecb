/*
 * Provides a setpoint editor for MIXIT devices, with a heating tab and a cooling tab, plus a list
 * row that shows the setpoint. As the root widget it creates one SetpointLogic, builds a slider
 * pager for each tab and keeps the sliders in a map keyed HEATING/COOLING. Selecting a tab swaps
 * the matching pager into a FrameLayout. Both sliders share that one logic, so its heating status
 * is set before each slider is built or refreshed, and it must match the slider being used. On the
 * list path the widget polls the logic's URIs and shows one value line when the setpoint source
 * reads 0.
 */
package com.obnefen.r10k.gui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.mixit.util.TemperatureVerticalSliderView
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmUtils
import com.obnefen.r10k.ldm.LdmValueGroup
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.ldm.geni.sl.SetpointLogic
import com.obnefen.r10k.report.Report
import com.obnefen.r10k.report.ReportValue

class ApplicationTypeTabWidget : EditorWidget {

    /**
     * Shared by both sliders and the list row. Several entry points create it lazily if it is
     * still null, and the root path always replaces it.
     */
    private var setpointLogic: SetpointLogic? = null

    /**
     * Assigned only on the MIXIT root path. Refresh checks isInitialized first, but
     * getSetPointValue throws if it is called earlier.
     */
    private lateinit var sliderViewMap: HashMap<String, TemperatureVerticalSliderView>
    /**
     * Set only when the setpoint source is 0. The report reads its text and adds nothing while it
     * is null.
     */
    private var setValueList: TextView? = null
    private lateinit var context: Context
    /**
     * Only the five-argument constructor assigns this. Widgets built with three arguments keep 0,
     * so they always take the default title.
     */
    private var widgetId = 0
    private var isOkDisabled = false
    private var isFromCommissioning = false

    constructor(gc: GuiContext?, name: String?, id: Int) : super(gc, name, id) {}
    constructor(
        gc: GuiContext?, name: String?, id: Int, isOkDisabled: Boolean, isFromCommissioning: Boolean) : super(gc, name, id) {
        widgetId = id
        this.isOkDisabled = isOkDisabled
        this.isFromCommissioning = isFromCommissioning
    }

    override fun showAsRootWidget(rootLayout: ViewGroup) {
        // Lazy, so a TabView is created only when the MIXIT branch first reads its value.
        val tabView = lazy { TabView() }
        setpointLogic = SetpointLogic.create(gc.currentDevice, gc.currentMeasurements)
        TrackerUtils.getTrackerInstance().trackPage("localFixedSetPointShown");
        // For non-MIXIT measurements nothing is inflated and super.showAsRootWidget is never
        // called.
        if (LdmUtils.isMixit(gc.currentMeasurements)) {
            val viewGroup: ViewGroup =
                EditorWidget.inflateViewGroup(R.layout.combined_application_layout, rootLayout)
            val floutTab = viewGroup.findViewById<View>(R.id.flout_tab) as FrameLayout
            context = viewGroup.context
            // The order matters. onCreatePagerViews sets the shared heating status before getView,
            // so the heating pager is built with true and the cooling pager with false. The logic
            // is left in the cooling state afterwards.
            val heatingVerticalSliderView = onCreateTemperatureSliderViews()
            val heatingPagerView = onCreatePagerViews(heatingVerticalSliderView, true)
            val coolingVerticalSliderView = onCreateTemperatureSliderViews()
            val coolingPagerView = onCreatePagerViews(coolingVerticalSliderView, false)
            addSliderViewInstance(heatingVerticalSliderView, coolingVerticalSliderView)
            // Starts with the heating tab marked selected and the heating pager placed in the
            // frame.
            initTabViews(tabView.value, floutTab, heatingPagerView)
            tabView.value.onTabViewSelected(viewGroup, context, object : TabView.TabViewSelectedListener {
                override fun onTabSelected(isHeatingTabSelected: Boolean, isCoolingTabSelected: Boolean, selectedTabPosition: Int) {
                    if (isHeatingTabSelected) {
                        TrackerUtils.getTrackerInstance().trackEventWithParam("localSetpointTabSelected", "heatingLocalFixedSetpoint")
                        addTabValues(floutTab, heatingPagerView)
                    } else if (isCoolingTabSelected) {
                        TrackerUtils.getTrackerInstance().trackEventWithParam("localSetpointTabSelected", "coolingLocalFixedSetpoint")
                        addTabValues(floutTab, coolingPagerView)
                    }
                }
            })
            // The base class receives the inflated layout, not rootLayout.
            super.showAsRootWidget(viewGroup)
            // Only when opened from commissioning, the cooling control mode is written as 2.0 if
            // getTPMode() returns 3, and as 8.0 otherwise.
            if (isFromCommissioning) {
                if (Utils.getInstance().getTPMode() == 3) {
                    setClass10Value(LdmUris.MIXIT_COOLING_CONTROL_MODE, 2.0f, false, null)
                } else {
                    setClass10Value(LdmUris.MIXIT_COOLING_CONTROL_MODE, 8.0f, false, null)
                }
            }
        }
    }

    private fun initTabViews(tabView: TabView, floutTab: FrameLayout, heatingPagerView: View?) {
        tabView.setHeatingTabSelected();
        addTabValues(floutTab, heatingPagerView)
    }

    /**
     * Clearing the frame first detaches the previous pager. Each pager can then be re-added on
     * later tab switches without it already having a parent, and only one pager shows at a time.
     */
    private fun addTabValues(floutTab: FrameLayout?, pagerView: View?) {
        floutTab!!.removeAllViews()
        floutTab.addView(pagerView)
    }

    /**
     * A new map replaces any earlier one, so only the sliders from the latest root display are
     * refreshed.
     */
    private fun addSliderViewInstance(heatingVerticalSliderView: TemperatureVerticalSliderView, coolingVerticalSliderView: TemperatureVerticalSliderView) {
        sliderViewMap = HashMap()
        sliderViewMap[APP_TYPE_HEATING_KEY] = heatingVerticalSliderView
        sliderViewMap[APP_TYPE_COOLING_KEY] = coolingVerticalSliderView
    }

    private fun onCreateTemperatureSliderViews() : TemperatureVerticalSliderView {
        return TemperatureVerticalSliderView().also { it.configureForAssist() }
    }

    /**
     * Requires setpointLogic and context to be set already. showAsRootWidget assigns both before
     * calling this.
     */
    private fun onCreatePagerViews(tempVerticalSliderView: TemperatureVerticalSliderView, isAppTypeHeating: Boolean): View? {
        setpointLogic!!.setHeatingTypeStatus(isAppTypeHeating)
        return tempVerticalSliderView.getView(context, gc, setpointLogic!!, isOkDisabled, this)
    }

    /**
     * For widget ID 92, the title is the initial-setup string if the widget name equals it,
     * otherwise the local-fixed-setpoint string. All other IDs use the base title.
     */
    override fun getTopTitle(context: Context): String {
        if (widgetId == 92) {
            return if (name == context.getString(R.string.wn_Initial_setup)) {
                context.getString(R.string.wn_Initial_setup)
            } else {
                context.getString(R.string.wn_Local_fixed_setpoint)
            }
        }
        return super.getTopTitle(context)
    }

    /**
     * Refreshes the heating slider with the status set to true, then the cooling slider with
     * false. The logic ends in the same cooling state it had after the pagers were built.
     */
    override fun valueNotificationAsRootWidget(newMeasurements: LdmValues?, rk: RefreshKind) {
        if (::sliderViewMap.isInitialized && sliderViewMap.size > 0) {
            setpointLogic!!.setHeatingTypeStatus(true)
            sliderViewMap[APP_TYPE_HEATING_KEY]!!.onRefresh(newMeasurements, rk)
            setpointLogic!!.setHeatingTypeStatus(false)
            sliderViewMap[APP_TYPE_COOLING_KEY]!!.onRefresh(newMeasurements, rk)
        }
    }

    /**
     * The logic is recreated on every list display. The value line appears only when the source's
     * scaled value truncates to 0; for example, 0.7 becomes 0 through toInt() and counts, while
     * 1.0 leaves the row without a value line.
     */
    override fun showInListView(view: ViewGroup?) {
        super.showInListView(view)
        //Create an host for the widget logic
        setpointLogic = SetpointLogic.create(gc.currentDevice, gc.currentMeasurements)
        if (LdmUtils.isMixit(gc.currentMeasurements)) {
            val setpointSource = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_SETPOINT_SOURCE).scaledValue
            if (setpointSource.toInt() == 0) {
                super.showMeasurementLines(1)
                setValuesToShowInList()
            }
        }

    }

    /**
     * The "Setpoint: " label goes on name view 0 only when value view 0 exists, so the label and
     * value stay paired.
     */
    private fun setValuesToShowInList() {
        setValueList = super.getValueView(0)
        if (setValueList != null) {
            EditorWidget.setFormattedText(getNameView(0), EditorWidget.mapStringKeyToString(setValueList?.context,"wn.Setpoint") + ": ")
        }
    }

    /**
     * First adds the URIs the logic knows, then, for MIXIT only, the setpoint source (read by
     * showInListView), the cooling local set point and REF_ACT.
     */
    override fun addUrisForListView(valueGroup: LdmValueGroup) {
        if (setpointLogic == null) {
            setpointLogic = SetpointLogic.create(gc.currentDevice, gc.currentMeasurements)
        }
        setpointLogic!!.pollKnownUris(gc.getCurrentMeasurements(), valueGroup)
        if (LdmUtils.isMixit(gc.currentMeasurements)) {
            valueGroup.addChild(LdmUris.MIXIT_SETPOINT_SOURCE)
            valueGroup.addChild(LdmUris.MIXIT_COOLING_LOCAL_SET_POINT)
            valueGroup.addChild(LdmUris.REF_ACT);
        }
    }

    override fun addUrisForRootWidget(valueGroup: LdmValueGroup?) {
        if (setpointLogic == null) {
            setpointLogic = SetpointLogic.create(gc.currentDevice, gc.currentMeasurements)
        }
        setpointLogic!!.pollKnownUris(gc.getCurrentMeasurements(), valueGroup)
    }

    /**
     * Only makes sure the logic exists; no text is updated here.
     */
    override fun valueNotificationAsListItem(newMeasurements: LdmValues?) {
        if (setpointLogic == null) {
            setpointLogic = SetpointLogic.create(gc.currentDevice, gc.currentMeasurements)
        }
    }

    /**
     * refreshContent runs first so the copied text is current. The entry title is the top title
     * joined by ", " to the set-value string.
     */
    override fun addValuesToReport(report: Report, context: Context, reportPrefix: String?) {
        refreshContent(context)
        if (setValueList != null) {
            val shortTitle = getTopTitle(context) + ", " + context.getString(R.string.setpoint_set_value)
            val setPointValue = setValueList!!.text.toString()
            report.addReportValue(ReportValue(reportPrefix, shortTitle, setPointValue, ""), context)
        }
    }

    /**
     * The key must be APP_TYPE_HEATING_KEY or APP_TYPE_COOLING_KEY. Any other key hits the !! and
     * throws.
     */
    fun getSetPointValue(appTypeKey: String): Double {
        return sliderViewMap[appTypeKey]!!.getSetPointValue()
    }

    override fun isEnterWidget(): Boolean {
        return true
    }

    companion object {
        const val APP_TYPE_HEATING_KEY = "HEATING"
        const val APP_TYPE_COOLING_KEY = "COOLING"
        /**
         * spl must be non-null whenever either TextView is non-null. The actual-value text is
         * chosen in the order Min, Max, Stop, Manual, and otherwise the current display
         * measurement; for example, a logic in both min and max mode shows Min.
         */
        fun updateListViewValueTexts(spl: SetpointLogic?, actualValue: TextView?, setValue: TextView?) {
            if (actualValue != null) {
                val context = actualValue.context
                if (spl!!.isMinMode) {
                    EditorWidget.setFormattedText(actualValue, EditorWidget.mapOptionValueToString(context, "Min"))
                } else if (spl.isMaxMode) {
                    EditorWidget.setFormattedText(actualValue, EditorWidget.mapOptionValueToString(context, "Max"))
                } else if (spl.isStopped) {
                    EditorWidget.setFormattedText(actualValue, EditorWidget.mapOptionValueToString(context, "Stop"))
                } else if (spl.isHandMode) {
                    EditorWidget.setFormattedText(actualValue, EditorWidget.mapOptionValueToString(context, "Manual"))
                } else {
                    EditorWidget.updateTextWidget(actualValue, spl.getDisplayMeasurement_cur_val())
                }
            }
            if (setValue != null) {
                EditorWidget.updateTextWidget(setValue, spl!!.getDisplayMeasurement_cur_val())
            }
        }
    }
}
