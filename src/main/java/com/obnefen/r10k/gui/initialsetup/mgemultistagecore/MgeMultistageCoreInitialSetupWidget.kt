/*
 * Hosts the MGE multistage initial-setup wizard as a root widget. It inflates a wizard frame with
 * a header and a back/next bar, reads the startup-guide measure to pick the first page, and hands
 * each page to an AssistGuiContextDelegate. Pages are AssistWidgetAbstraction objects: startNext
 * enters them through the delegate, and updateButtons reshapes the header and buttons for
 * whichever one is current. Focus, value, device and action-bar callbacks are forwarded to the
 * current page's widget. The delegate must be created in showAsRootWidget before any page starts,
 * and it is pushed onto the GUI context on focus gain and popped on focus loss.
 */
package com.obnefen.r10k.gui.initialsetup.mgemultistagecore

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.R10kActionBar
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.RefreshKind
import com.obnefen.r10k.gui.assist.AssistContext
import com.obnefen.r10k.gui.assist.AssistGuiContextDelegate
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.assist.multipump.ChooseSetupTypeWrapper
import com.obnefen.r10k.gui.assist.multipump.MultiPumpSetupWidget
import com.obnefen.r10k.gui.assist.multipump.SearchCountDown
import com.obnefen.r10k.ldm.LdmDevice
import com.obnefen.r10k.ldm.LdmMeasure
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmUtils
import com.obnefen.r10k.ldm.LdmValueGroup
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.ldm.impl.LdmUriImpl

import java.util.HashMap

/**
 * Wizard widget for the initial setup flow of MGE multistage pumps.
 */
class MgeMultistageCoreInitialSetupWidget(gc: GuiContext?, name: String?, id: Int)
    : GuiWidget(gc, name, id), AssistContext {

    /**
     * Backs getFromAssistMap and putInAssistMap; startMultiPumpSetup writes its model into the
     * delegate's map instead of this one.
     */
    private val assistMap: HashMap<String, Any> = HashMap()
    private lateinit var assistHeaderTitle: TextView

    /**
     * Set only by addParam from a master_description parameter; stays null if that parameter is
     * absent.
     */
    private var masterDescription: LdmUriImpl?  = null

    private lateinit var assistHeader: View
    private lateinit var navBar: View
    private lateinit var back: TextView
    private lateinit var next: TextView
    lateinit var gcd: AssistGuiContextDelegate

    public override fun getAppKind(): App = App.REMOTE

    public override fun getTopTitle(context: Context?): String =
            context!!.getString(R.string.wn_assistedpumpsetup)

    public override fun showAsRootWidget(rootLayout: ViewGroup?) {
        val rootView = inflateViewGroup(R.layout.app_wizard_widget, rootLayout)
        // The delegate is created before the views are looked up and before any startNext, because
        // startNext and updateButtons both go through gcd.
        this.gcd = AssistGuiContextDelegate(rootView, this, gc)

        this.assistHeader       = rootView.findViewById(R.id.assist_header)
        this.navBar             = rootView.findViewById(R.id.assist_navigation_bar)
        this.assistHeaderTitle  = this.assistHeader.findViewById(R.id.header_title)
        this.back               = rootView.findViewById(R.id.assist_button_goleft) as TextView
        this.next               = rootView.findViewById(R.id.assist_button_goright) as TextView

        super.showAsRootWidget(rootView)

        // Get current setup step in core start guide
        val curSetupStep = getMulticoreValue()
        val initialSetupLogic = MultistageInitialSetupLogic(gc)

        // Open corresponding setup flow (wizard page) based on the above measure value
        when (curSetupStep) {
            // A startup-guide value of 2 opens the guide flow; 0, a missing measure or any other
            // value falls to the control-mode page.
            STARTUP_GUIDE_2 -> {
                startNext(
                        if (isMultiPumpMasterOrSingle()) {
                            SelectPumpSystemWrapper(gc, name, 0, initialSetupLogic)
                        } else {
                            MultistageSetupGuideWrapper(gc, name, 0, initialSetupLogic)
                        }
                )
            }
            else -> startNext(MultistageControlModeWrapper(gc, name, 0, initialSetupLogic))
        }
    }

    /**
     * A missing measure or a null scaled value yields 0, so the wizard then opens on the
     * control-mode page.
     */
    private fun getMulticoreValue(): Int {
        val multistageCoreRecord: LdmMeasure? = gc.currentMeasurements.getMeasure(LdmUris.MGE_MULTISTAGE_CORE_STARTUP_GUIDE)

        val multistageCoreStartupValue = multistageCoreRecord?.scaledValue?.toInt() ?: 0

        return multistageCoreStartupValue
    }

    /**
     * Returns false only when the unit is flagged as a multi-pump member and is also a slave. For
     * example, a member that is not a slave still counts as master-or-single.
     */
    private fun isMultiPumpMasterOrSingle(): Boolean{
        return !(LdmUtils.isTrue(gc.currentMeasurements, LdmUris.IS_MULTI_PUMP_MEMBER) && LdmUtils.isMultipumpSlave(gc))
    }

    /**
     * A title resource id wins over a title string, with -1 meaning no id; with neither, the
     * header is blanked so a previous page's title does not linger.
     */
    private fun setHeader(newTop: AssistWidgetAbstraction) {
        val newTopTitleId: Int = newTop.widgetTitleResId(gc.context.resources)
        val newTopTitleStr: String? = newTop.widgetTitleString(gc.context.resources)
        if (newTopTitleId != -1) {
            updateText(assistHeaderTitle, newTopTitleId)
        } else if (null != newTopTitleStr) {
            setHeaderTitle(newTopTitleStr)
        } else {
            assistHeaderTitle.setText("")
        }
    }

    private fun setHeaderTitle(titleStr: String) {
        assistHeaderTitle.setText(titleStr)
    }

    private fun setHeaderVisibility(visible: Boolean) {
        assistHeader.setVisibility(if(visible) View.VISIBLE else View.GONE)
    }

    private fun clearButtonActions() {
        back.setOnClickListener(null)
        next.setOnClickListener(null)
    }

    private fun setNavigationBarVisibility(isVisible: Boolean) {
        navBar.setVisibility(if (isVisible) View.VISIBLE else View.GONE)
    }

    private fun setupButtons() {
        // Old listeners are removed first so a handler from the previous page cannot fire on this
        // one. If no branch below sets the next button, it keeps its earlier visibility and text
        // but has no listener.
        clearButtonActions()
        val awd = gcd.currentWidgetAbstraction()
        // One exception for first widget
        if (awd.isFirstWidget()) {
            back.setVisibility(View.INVISIBLE)
            back.setOnClickListener(null)
        }
        else
            setBackButtonHandler(back)
        // Pages that handle next themselves get the plain next handler. Otherwise the last page
        // gets finish, and the summary page gets proceed.
        if (awd != null && awd.handlesNextButton()) {
            if (awd.isNextButtonVisible)
                setNextButtonHandler(next)
            else {
                next.setVisibility(View.INVISIBLE)
                next.setOnClickListener(null)
            }
        }
        else if (awd.isLastWidget()) {
            setFinishButtonHandler(next)
            setBackButtonHandler(back)
        }
        else if(awd is MultistageInitialSummaryWrapper){
            setProceedButtonHandler(next)
            setBackButtonHandler(back)
        }
    }

    private fun setBackButtonHandler(back: View) {
        back.setVisibility(View.VISIBLE)
        back.setOnClickListener {
            when {
                // The widget is finished only when the page returns false from onBackClicked; true
                // means the page dealt with the click, and a null page does nothing.
                gcd.currentWidgetAbstraction()?.onBackClicked()?.not() == true ->
                    gcd.widgetFinished()
            }

            TrackerUtils.getTrackerInstance().trackEventWithParam("backClicked", "initialSetupWidgetNavigatedOneScreenBack")

        }
    }

    private fun setNextButtonHandler(next: TextView)     {
        next.setVisibility(View.VISIBLE)
        next.setText(R.string.general_next)
        next.setOnClickListener {
            when {
                gcd.currentWidgetAbstraction()?.onNextClicked()?.not() == true -> {
                    // The next step is read after onNextClicked returns false, so the page can
                    // change its next step during the click; a null next step leaves the wizard
                    // where it is.
                    val nextAbs = gcd.currentWidgetAbstraction()?.nextStep
                    when{
                        nextAbs!=null -> startNext(nextAbs)
                    }
                }
            }

            TrackerUtils.getTrackerInstance().trackEventWithParam("nextClicked", "initialSetupWidgetNavigated")

        }
    }

    private fun setFinishButtonHandler(finish: TextView) {
        finish.setVisibility(View.VISIBLE)
        finish.setText(R.string.assist_multipumpsetup_success_button)
        finish.setOnClickListener {
            // Reset MGE_MULTISTAGE_CORE_STARTUP_GUIDE to 0
            val requestSet = LdmRequestSet()
            // Writing 0 makes the next getMulticoreValue return 0, so a later start opens on the
            // control-mode page rather than the guide flow.
            requestSet.setRawBits(LdmUris.MGE_MULTISTAGE_CORE_STARTUP_GUIDE, 0L)
            gc.sendRequestSet(requestSet, null)
            // This pops the delegate pushed in onGainingFocus before leaving for the dashboard.
            gc.popDelegate()  // Important!
            gc.gotoDashboardWidget()
            gc.afterInitialSetup()
            TrackerUtils.getTrackerInstance().trackEventWithParam("finishClicked", "dashBoardWidgetNavigate")
        }
    }

    private fun setProceedButtonHandler(proceed: TextView){
        proceed.setVisibility(View.VISIBLE)
        proceed.setText(R.string.general_proceed)
        proceed.setOnClickListener {
            // Reset MGE_MULTISTAGE_CORE_STARTUP_GUIDE to 0 before starting multipump setup
            val requestSet = LdmRequestSet()
            // Reset before leaving, so a later start of this wizard does not reopen the guide
            // flow.
            requestSet.setRawBits(LdmUris.MGE_MULTISTAGE_CORE_STARTUP_GUIDE, 0L)
            gc.sendRequestSet(requestSet, null)
            // Start multi pump setup
            startMultiPumpSetup()
        }

    }

    private fun startMultiPumpSetup() {
        // Stop any ongoing search countdown
        SearchCountDown.stopTimer()
        // Put the master info in a model for the multi pump setup screens
        val model = MultiPumpSetupWidget.MultipumpSetupModel(masterDescription, gc)
        (gc.delegate as AssistGuiContextDelegate).putInAssistMap("MULTIPUMP_MODEL_KEY", model)
        // The multi-pump setup continues inside this wizard with this widget's id rather than as a
        // separate root widget.
        startNext(ChooseSetupTypeWrapper(gc, "assistedmultipumpsetup", id, true))
    }

    override fun addUrisForRootWidget(valueGroup: LdmValueGroup) {
        super.addUrisForRootWidget(valueGroup)
        // IS_MULTI_PUMP_MEMBER is read by isMultiPumpMasterOrSingle, so it must stay in the
        // requested value group.
        valueGroup.addChild(LdmUris.IS_MULTI_PUMP_MEMBER)
        valueGroup.addChild(LdmUris.UNITADDRESS)
        valueGroup.addChild(LdmUris.GENIAIR_NWK_ID)
        valueGroup.addChild(LdmUris.GENIAIR_PAN_ID)
        valueGroup.addChild(LdmUris.RADIO_CHANNEL_URI)
    }

    public override fun addParam(nameAttr: String?, valueAttr: String?) {
        when{
            "master_description".equals(nameAttr, true) -> {
                masterDescription = LdmUriImpl(valueAttr)
            }
            else -> {
                super.addParam(nameAttr, valueAttr)
            }
        }
    }

    public override fun onGainingFocus() {
        // The delegate is pushed before the page is told it has focus, so the page already runs
        // under the wizard's delegate.
        gc.pushDelegate(gcd)
        gc.disableFlyInMenu()
        val currentAssistWidget = gcd.currentWidgetAbstraction()
        if (currentAssistWidget != null) {
            val currentWidget = currentAssistWidget.widget
            currentWidget?.onGainingFocus()
        }
    }

    public override fun onLoosingFocus() {
        val currentAssistWidget = gcd.currentWidgetAbstraction()
        if (currentAssistWidget != null) {
            val currentWidget = currentAssistWidget.widget
            currentWidget?.onLoosingFocus()
        }
        // The reverse order: the page loses focus first, then the delegate is removed.
        gc.popDelegate()
    }

    /**
     * Pages receive measurement updates only through this forwarding; with no current page the
     * update is dropped.
     */
    public override fun valueNotificationAsRootWidget(measurements: LdmValues?, rk: RefreshKind?) {
        val currentAssistWidget = gcd.currentWidgetAbstraction()
        if (currentAssistWidget != null) {
            val currentWidget = currentAssistWidget.widget
            currentWidget?.valueNotificationAsRootWidget(measurements, rk)
        }
    }

    public override fun valueNotificationAsListItem(measurements: LdmValues?) {
        val currentAssistWidget = gcd.currentWidgetAbstraction()
        if (currentAssistWidget != null) {
            val currentWidget = currentAssistWidget.widget
            currentWidget?.valueNotificationAsListItem(measurements)
        }
    }

    public override fun getActionBar(defBar: R10kActionBar?): R10kActionBar {
        val currentAssistWidget = gcd.currentWidgetAbstraction()
        if (currentAssistWidget != null) {
            val currentWidget = currentAssistWidget.widget
            val actionBar = currentWidget?.getActionBar(defBar)
            if (actionBar != null) {
                return actionBar
            }
        }
        // Falls back to the default bar when there is no page or the page returns none; a null
        // default then throws.
        return defBar!!
    }

    public override fun shouldSwitchDevice(device: LdmDevice?): GuiWidget.SwitchDevicePreference {
        val currentAssistWidget = gcd.currentWidgetAbstraction()
        if (currentAssistWidget != null) {
            val currentWidget = currentAssistWidget.widget
            val pref = currentWidget?.shouldSwitchDevice(device)
            if (pref != null) {
                return pref
            }
        }
        // Without a current page, or if the page gives no preference, the device is not switched.
        return SwitchDevicePreference.NO
    }

    public override fun onDeviceDiscoveryStarted() {
        val currentAssistWidget = gcd.currentWidgetAbstraction()
        if (currentAssistWidget != null) {
            val currentWidget = currentAssistWidget.widget
            currentWidget?.onDeviceDiscoveryStarted()
        }
    }

    public override fun onDeviceDiscoveryStopped() {
        val currentAssistWidget = gcd.currentWidgetAbstraction()
        if (currentAssistWidget != null) {
            val currentWidget = currentAssistWidget.widget
            currentWidget?.onDeviceDiscoveryStopped()
        }
    }

    public override fun onDeviceDiscovered(device: LdmDevice?) {
        val currentAssistWidget = gcd.currentWidgetAbstraction()
        if (currentAssistWidget != null) {
            val currentWidget = currentAssistWidget.widget
            currentWidget?.onDeviceDiscovered(device)
        }
    }

    public override fun onBackPressed(): Boolean {
        val currentAssistWidget = gcd.currentWidgetAbstraction()
        // The page abstraction gets the first say, and its widget's onBackPressed is asked only if
        // the abstraction did not handle it. The wizard finishes only on an explicit false, and
        // the method returns true in every case.
        val onBack = currentAssistWidget != null && currentAssistWidget.onBackClicked()
        if (!onBack) {
            val currentWidget = currentAssistWidget?.widget
            val widgetOnBack = currentWidget?.onBackPressed()
            if (widgetOnBack == false) {
                val gcd = gcd
                gcd.widgetFinished()
            }
        }
        return true
    }

    /**
     * Pages with no widget are skipped by recursing into their nextStep. For example, A without a
     * widget followed by B with one enters B. A null step ends the chain without showing anything.
     */
    override fun startNext(awi: AssistWidgetAbstraction?) {
        if (awi != null) {
            when{
                awi.widget != null -> gcd.enterAssistGuiWidget(awi)
                else -> startNext(awi.nextStep)
            }
        }
    }

    override fun getFromAssistMap(key: String?): Any? {
        return assistMap.get(key)
    }

    override fun putInAssistMap(key: String?, value: Any?) {
        // Both key and value must be non-null or this throws; an existing key is overwritten.
        assistMap.put(key!!, value!!)
    }

    override fun getCurrentAssistWidget(): AssistWidgetAbstraction {
        return gcd.currentWidgetAbstraction()
    }

    override fun getLastPageNumber(): Nothing? {
        return null
    }

    override fun popWidget() {

    }

    /**
     * Refreshes the header text and visibility, the navigation bar and the buttons for the current
     * page; nothing changes when no page is current.
     */
    override fun updateButtons() {
        var awd = gcd.currentWidgetAbstraction()
        if (awd != null) {
            setHeader(awd)
            setHeaderVisibility(awd.isHeaderVisible)
            setNavigationBarVisibility((awd.isNavigationVisible))
            setupButtons()
        }
    }

    override fun skipWidgetOnReturn(): Boolean {
        return true
    }

    companion object {
        /**
         * The startup-guide value that selects the guide flow in showAsRootWidget.
         */
        private const val STARTUP_GUIDE_2 = 2
    }

}   // end class MgeMultistageCoreInitialSetupWidget
