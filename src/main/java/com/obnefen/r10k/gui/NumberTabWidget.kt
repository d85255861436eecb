/*
 * Builds a heating/cooling tab editor for Mixit devices, where each tab holds a NumberView editing
 * two controller values keyed "kp" and "ti". showAsRootWidget inflates the layout, creates one
 * NumberView and pager view per tab, and stores the NumberViews in sliderViewMap under the HEATING
 * and COOLING keys. Selecting a tab swaps that tab's pager into the shared frame. Refreshes, back
 * presses and recycling are passed to both NumberViews, but only once sliderViewMap has been
 * filled.
 */
package com.obnefen.r10k.gui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.mixit.NumberView
import com.obnefen.r10k.ldm.LdmUri
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmUtils
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data

class NumberTabWidget(gc: GuiContext, name: String, id: Int) : EditorWidget(gc, name, id) {
    private lateinit var context: Context
    /**
     * Set by the tab listener. getSelectedAppType maps 0 to heating and any other index to
     * cooling.
     */
    var selectedTabIndex: Int = 0
    var sliderViewMap: HashMap<String, NumberView> = HashMap()

    private var keyArrayList: HashMap<String, List<String>> = HashMap()
    private var uriArrayList: HashMap<String, List<LdmUri>> = HashMap()
    private var numbersViewArrayList: HashMap<String, List<TextView>> = HashMap()
    private var minViewArrayList: HashMap<String, List<TextView>> = HashMap()
    private var maxViewArrayList: HashMap<String, List<TextView>> = HashMap()
    var keyboardViewArrayList: HashMap<String, List<KeyboardNumericView>> = HashMap()

    fun getKeyArrayList() = keyArrayList
    fun getUriArrayList() = uriArrayList
    fun getNumbersViewArrayList() = numbersViewArrayList
    fun getMinViewArrayList() = minViewArrayList
    fun getMaxViewArrayList() = maxViewArrayList

    companion object {
        const val APP_TYPE_HEATING_KEY = "HEATING"
        const val APP_TYPE_COOLING_KEY = "COOLING"
    }

    override fun showAsRootWidget(viewGroup: ViewGroup) {
        // Lazy, so the TabView is only constructed on the Mixit path, at its first use in
        // initTabViews.
        val tabView by lazy { TabView() }
        // Views are built only for Mixit devices. Otherwise sliderViewMap stays empty, and
        // the overrides below that read it do nothing.
        if (LdmUtils.isMixit(gc.currentMeasurements)) {

            val rootLayout: ViewGroup = EditorWidget.inflateViewGroup(R.layout.combined_temperature_controller, viewGroup)

            val flOutTab = rootLayout.findViewById<View>(R.id.flout_tab) as FrameLayout

            // context is lateinit and onCreatePagerViews reads it, so it must be assigned before
            // the pager views are built.
            context = rootLayout.context

            val heatingNumberView = onCreateTemperatureControllerViews()
            // The boolean chooses the heating or cooling URIs in configureForTempController; the
            // string labels the view's state.
            val heatingPagerView = onCreatePagerViews(heatingNumberView, APP_TYPE_HEATING_KEY, true)

            val coolingNumberView = onCreateTemperatureControllerViews()
            val coolingPagerView = onCreatePagerViews(coolingNumberView, APP_TYPE_COOLING_KEY, false)
            addSliderViewInstance(heatingNumberView, coolingNumberView)
            // Heating is shown first as a default; selectCurrentCombinedAppType at the end may
            // switch to cooling.
            initTabViews(tabView, flOutTab, heatingPagerView)

            tabView.onTabViewSelected(rootLayout, context, object : TabView.TabViewSelectedListener {
                override fun onTabSelected(isHeating: Boolean, isCooling: Boolean, tabPositionSelected: Int) {
                    selectedTabIndex = tabPositionSelected
                    if (isHeating) {
                        TrackerUtils.trackerInstance.trackEventWithParam("localSetpointTabSelected", "heatingLocalFixedSetpoint")
                        addTabValues(flOutTab, heatingPagerView)
                    } else if (isCooling) {
                        TrackerUtils.trackerInstance.trackEventWithParam("localSetpointTabSelected", "coolingLocalFixedSetpoint")
                        addTabValues(flOutTab, coolingPagerView)
                        // Only the cooling branch sets keyboard focus when its tab is selected.
                        sliderViewMap[APP_TYPE_COOLING_KEY]?.setKeyboardFocus(1)
                    }
                }
            })

            super.showAsRootWidget(rootLayout)
            // Runs after the base setup, so the device's stored combined type decides which tab
            // ends up selected.
            selectCurrentCombinedAppType(tabView)
        }

    }

    private fun selectCurrentCombinedAppType(tabView: TabView) {
        // A stored value of 0 selects heating, and any other value selects cooling.
        val currentType = LCLCDClass10Data.getUINT8(gc.currentMeasurements, LdmUris.MIXIT_COMBINED_TYPE_SELECTED, 1, 0)
        if(currentType == 0){
            tabView.setHeatingTabSelected()
        }else{
            tabView.setCoolingTabSelected()
        }
    }

    private fun initTabViews(tabView: TabView, flOutTab: FrameLayout, heatingPagerView: View) {
        tabView.setHeatingTabSelected()
        addTabValues(flOutTab, heatingPagerView)
    }

    /**
     * The parameter receives either tab's pager. Clearing the frame first keeps exactly one pager
     * in it; without this, switching tabs would stack both.
     */
    private fun addTabValues(flOutTab: FrameLayout, heatingPagerView: View) {
        flOutTab.removeAllViews()
        flOutTab.addView(heatingPagerView)
    }

    fun getSelectedAppType(): String = if (selectedTabIndex == 0) APP_TYPE_HEATING_KEY else APP_TYPE_COOLING_KEY

    private fun addSliderViewInstance(heatingView: NumberView, coolingView: NumberView) {
        // Replaces the map with a new one, so both keys always come from the latest build.
        sliderViewMap = HashMap()
        sliderViewMap[APP_TYPE_HEATING_KEY] = heatingView
        sliderViewMap[APP_TYPE_COOLING_KEY] = coolingView
    }

    private fun onCreateTemperatureControllerViews(): NumberView {
        return NumberView()
    }

    private fun onCreatePagerViews(numberView: NumberView, appType: String, isHeating: Boolean): View {
        // Keys pair with URIs by position: "kp" goes with the first URI and "ti" with the second.
        val keyList = listOf("kp", "ti")
        val uriList = configureForTempController(gc, isHeating)
        return numberView.getView(context, gc, this, keyList, uriList, appType)
    }

    /**
     * The comparison is exact. Availability 1.0 yields the plain KP/TI URIs, while a missing
     * measure or any other value, such as 0.0, yields the SUB variants.
     */
    fun configureForTempController(gc: GuiContext, isHeating: Boolean): List<LdmUri> {
        if (isHeating) {
            val measure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_HEATING_KP_AVAILABILITY)
            if (measure != null && measure.scaledValue == 1.0) {
                return listOf(LdmUris.MIXIT_HEATING_KP, LdmUris.MIXIT_HEATING_TI)
            } else {
                return listOf(LdmUris.MIXIT_HEATING_SUB_KP, LdmUris.MIXIT_HEATING_SUB_TI)
            }
        } else {
            val measure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_COOLING_KP_AVAILABILITY)
            if (measure != null && measure.scaledValue == 1.0) {
                return listOf(LdmUris.MIXIT_COOLING_KP, LdmUris.MIXIT_COOLING_TI)
            } else {
                return listOf(LdmUris.MIXIT_COOLING_SUB_KP, LdmUris.MIXIT_COOLING_SUB_TI)
            }
        }
    }

    override fun valueNotificationAsRootWidget(measurements: LdmValues?, rk: RefreshKind) {
        // The map is non-empty only after the Mixit build, which puts in both keys, so the
        // non-null assertions hold there.
        if (sliderViewMap.size > 0) {
            sliderViewMap[APP_TYPE_HEATING_KEY]!!.onRefresh(measurements, rk)
            sliderViewMap[APP_TYPE_COOLING_KEY]!!.onRefresh(measurements, rk)
        }
    }

    override fun onBackPressed(): Boolean {
        if (sliderViewMap.size > 0) {
            sliderViewMap[APP_TYPE_HEATING_KEY]!!.onBackPressed()
            sliderViewMap[APP_TYPE_COOLING_KEY]!!.onBackPressed()
        }
        // Reports the back press as handled whether or not any views were built.
        return true
    }

    override fun onLoosingFocus() {
        // Detaches the shared keyboard manager when this widget loses focus.
        gc.getKeyboardManager().detach()
    }

    override fun isEnterWidget(): Boolean = true

    /**
     * Only delegates to the base method, but is declared public so callers outside the class
     * hierarchy can reach it.
     */
    public override fun setClass10Value(uri: LdmUri?, fValue: Float) {
        super.setClass10Value(uri, fValue)
    }

    /**
     * Base recycling runs first. Each NumberView then clears the state stored under its own
     * app-type key.
     */
    override fun recycle() {
        super.recycle()
        if (sliderViewMap.size > 0) {
            sliderViewMap[APP_TYPE_HEATING_KEY]!!.clearState(APP_TYPE_HEATING_KEY)
            sliderViewMap[APP_TYPE_COOLING_KEY]!!.clearState(APP_TYPE_COOLING_KEY)
        }
    }
}
