/*
 * Runs a guided troubleshooting flow. It turns a Guidance model into id-keyed lookup tables, then
 * pushes application screens, advice screens and setpoint screens onto an assist delegate stack.
 * After each change it sets up the navigation bar, control bar or finish button for the screen on
 * top. Control buttons can send GENI request sets to the device, sometimes after reading a
 * setpoint first, and then move to the setpoint screen or the dashboard. currentWidget mirrors the
 * top of the delegate stack, and setpointScaledValue carries the read setpoint from the reply
 * callback to the later screen change. showAsRootWidget must run before any button, popup or
 * navigation method, because it binds the views and creates the delegate.
 */
package com.obnefen.r10k.gui.guidance

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.soldarel.go.R
import com.obnefen.adobeanalytics.AdobeTracker
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.geni.APDUBuilder
import com.obnefen.r10k.geni.GeniTelegram
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistContext
import com.obnefen.r10k.gui.assist.AssistGuiContextDelegate
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.guidance.model.Advice
import com.obnefen.r10k.gui.guidance.model.Application
import com.obnefen.r10k.gui.guidance.model.Button
import com.obnefen.r10k.gui.guidance.model.Geni
import com.obnefen.r10k.gui.guidance.model.Guidance
import com.obnefen.r10k.gui.guidance.model.Media
import com.obnefen.r10k.gui.guidance.model.Popup
import com.obnefen.r10k.gui.guidance.model.Snackbar
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.ldm.geni.GeniMappingParser
import com.obnefen.r10k.ldm.geni.GeniValue
import com.obnefen.r10k.ldm.geni.sl.SetpointLogic
import com.obnefen.r10k.ldm.impl.UnitConversion
import java.io.FileNotFoundException
import java.io.InputStream

class GuidanceWidget : GuiWidget, AssistContext, GuidanceDelegate {

    /**
     * Passed as the parent name of the root ApplicationWidget, so tracking records the root screen
     * as coming from this ontology.
     */
    private val parentOntology: String
    /**
     * Used as the button ontology when the root screen is tracked. The five-argument constructor
     * fills it from its buttonOntology parameter.
     */
    private val initOntology: String
    /**
     * Lookup tables keyed by model id, all filled by initGuidance and read-only afterwards. They
     * stay empty until initGuidance runs.
     */
    private var applicationsMap: Map<Int, Application> = mapOf()
    private var advicesMap: Map<Int, Advice> = mapOf()
    private var mediaMap: Map<Int, Media> = mapOf()
    private var popupMap: Map<Int, Popup> = mapOf()
    private var snackbarMap: Map<Int, Snackbar> = mapOf()

    /**
     * Cleared before each setpoint read and set only when a matching measure comes back.
     * gotoSetpointScreen does nothing while it is null.
     */
    private var setpointScaledValue: Double? = null

    // Views
    private lateinit var navigationBar: View
    /**
     * The views below are lateinit and bound in showAsRootWidget. Calling updateButtons or
     * onSelectOption earlier throws.
     */
    private lateinit var back: TextView
    private lateinit var next: TextView
    private lateinit var controlBar: View
    private lateinit var tryLater: TextView
    private lateinit var changeMode: TextView
    private lateinit var finish: TextView


    // Models
    private lateinit var guidance: Guidance

    // Delegates & Contexts
    private lateinit var gcd: AssistGuiContextDelegate
    /**
     * Kept in step with the top of gcd by startNext and popWidget. Reading it before the first
     * startNext throws UninitializedPropertyAccessException.
     */
    private lateinit var currentWidget: AssistWidgetAbstraction


    /**
     * This widget always reports itself as a REMOTE app.
     */
    override fun getAppKind(): GuiWidget.App {
        return GuiWidget.App.REMOTE
    }

    /**
     * Passes a null guidance, so the constructor below falls back to the one GuidanceUtils
     * returns.
     */
    constructor(gc: GuiContext?, name: String?, id: Int, parentOntology: String, buttonOntology: String) : this(gc, name, id, parentOntology, buttonOntology, null)

    /**
     * initGuidance reads the lateinit guidance, so one of the two sources must supply a model.
     * Otherwise construction fails on first access.
     */
    constructor(gc: GuiContext?, name: String?, id: Int, parentOntology: String, initOntology: String, guidance: Guidance?) : super(gc, name, id) {
        this.parentOntology = parentOntology
        this.initOntology = initOntology
        // without an explicit guidance the loaded one is used
        if (guidance == null) {
            GuidanceUtils.getGuidance(gc)?.let { this.guidance = it }
        } else {
            this.guidance = guidance
        }
        initGuidance()
    }

    /**
     * associate keeps the last element when two share an id, so a duplicate id hides the earlier
     * entry.
     */
    private fun initGuidance() {
        applicationsMap = guidance.applications.associate { it.id to it }
        advicesMap = guidance.advices.associate { it.id to it }
        mediaMap = guidance.media.associate { it.id to it }
        popupMap = guidance.popups.associate { it.id to it }
        snackbarMap = guidance.snackbars.associate { it.id to it }
    }

    /**
     * The views are bound before super.showAsRootWidget so they exist when the base class shows
     * the root view. The flow then starts at the application with id ROOT_APP_ID.
     */
    override fun showAsRootWidget(rootLayout: ViewGroup?) {
        val rootView = GuiWidget.inflateViewGroup(R.layout.guidance_widget, rootLayout)
        gcd = AssistGuiContextDelegate(rootView, this, gc)

        navigationBar = rootView.findViewById(R.id.assist_navigation_bar)
        back = rootView.findViewById(R.id.assist_button_goleft)
        next = rootView.findViewById(R.id.assist_button_goright)
        controlBar = rootView.findViewById(R.id.assist_control_bar)
        tryLater = rootView.findViewById(R.id.assist_button_trylater)
        changeMode = rootView.findViewById(R.id.assist_button_changemode)
        finish = rootView.findViewById(R.id.assist_button_finish)

        super.showAsRootWidget(rootView)

        // The !! below requires the guidance to contain application 1000. Child ids missing from
        // applicationsMap are dropped by mapNotNull, not reported.
        val application = applicationsMap[ROOT_APP_ID]
        val childApplications = application!!.childrenApplications.mapNotNull {applicationsMap[it] }
        startNext(ApplicationWidget(gc, name, id, parentOntology, application, childApplications, this), initOntology)
        TrackerUtils.getTrackerInstance().trackPage("soldarelGuidanceWidgetShown")
    }

    /**
     * Pushes the assist delegate onto the context. onLoosingFocus pops it, so the two calls must
     * stay paired.
     */
    override fun onGainingFocus() {
        gc.disableFlyInMenu()
        gc.pushDelegate(gcd)
    }

    override fun onLoosingFocus() {
        gc.popDelegate()
    }

    /*
     handle back button
     */
    override fun onBackPressed(): Boolean {
        // With more than one screen stacked, the top one is closed. At the root, the exit popup is
        // shown instead. Returning true always consumes the system back event.
        if (gcd.stackSize > 1) {
            gcd.widgetFinished()
        } else {
            showExitPopup()
        }
        return true
    }

    /**
     * Forwards to the current screen, which must implement GuidanceWidgetAbstraction for the cast
     * to succeed.
     */
    fun onActionbarBackPressed() {
        (currentWidget as GuidanceWidgetAbstraction).onActionbarBackPressed()
    }

    /**
     * A null widget is ignored and leaves currentWidget and the stack unchanged.
     */
    override fun startNext(awi: AssistWidgetAbstraction?) {
        if (awi != null) {
            currentWidget = awi
            gcd.enterAssistGuiWidget(awi)
        }
    }

    /**
     * Re-reads the top of the stack after gcd removed a screen. If gcd returns null, currentWidget
     * keeps its previous value.
     */
    override fun popWidget() {
        // update current widget after pop
        gcd.currentWidgetAbstraction()?.let { currentWidget = it }
    }

    override fun getCurrentAssistWidget(): AssistWidgetAbstraction {
        return gcd.currentWidgetAbstraction()
    }

    /*
    shows the navigation bar, the control bar or the finish button depending on the current widget
     */
    override fun updateButtons() {
        // Application screens use buttons[0] for back and buttons[1] for next, so every
        // application needs at least two buttons.
        if (currentWidget is ApplicationWidget) {
            controlBar.visibility = View.GONE
            finish.visibility = View.GONE
            navigationBar.visibility = View.VISIBLE
            val application = (currentWidget as ApplicationWidget).application
            val navButtons = application.buttons
            updateNavButton(back, navButtons[0])
            updateNavButton(next, navButtons[1])
        } else if (currentWidget is AdviceWidget) {
            navigationBar.visibility = View.GONE
            val advice = (currentWidget as AdviceWidget).advice
            val controlButtons = advice.buttons
            // An advice with exactly one button shows only the finish button. Otherwise the first
            // two buttons go to tryLater and changeMode, and any further buttons are ignored.
            if (controlButtons.size == 1) {
                controlBar.visibility = View.GONE
                finish.visibility = View.VISIBLE
                updateControlButton(finish, controlButtons[0])
            } else {
                finish.visibility = View.GONE
                controlBar.visibility = View.VISIBLE
                updateControlButton(tryLater, controlButtons[0])
                updateControlButton(changeMode, controlButtons[1])
            }

        } else { // used for "finish" button
            // Covers screens that are neither application nor advice. onNextClicked returning
            // false means the screen did not handle the click, so its nextStep is pushed.
            controlBar.visibility = View.GONE
            finish.visibility = View.VISIBLE
            navigationBar.visibility = View.GONE
            finish.setOnClickListener {
                if (!(currentWidget.onNextClicked())) { // normal next button handling
                    startNext(currentWidget.nextStep)
                }
            }
        }
    }

    private fun updateNavButton(buttonView: TextView, button: Button) {
        GuiWidget.setHTML(buttonView, button.text)

        // A button with a gotoId is always enabled. A next button without one is enabled only once
        // an option is checked, since checkedPos is negative while nothing is selected.
        var enabled: Boolean = (button.gotoId != null)

        if (button.gotoId == null) {
            val applicationWidget = currentWidget as ApplicationWidget
            enabled = applicationWidget.checkedPos >= 0
        }

        buttonView.setEnabled(enabled)

        buttonView.setOnClickListener {
            // gotoId 0 goes to the dashboard, -1 goes back and null runs doNext. Any other value
            // is looked up as a popup id, and an unknown id shows the configuration error popup.
            when (button.gotoId) {
                DASHBOARD_ID -> gotoDashboard(button.nameOntology)
                BACK_ID -> goBack(button.nameOntology)
                null -> doNext(button.nameOntology) // navigation button
                else -> checkPopup(popupMap[button.gotoId]) // goto popup

            }
        }
    }

    private fun updateControlButton(buttonView: TextView, button: Button) {
        GuiWidget.setHTML(buttonView, button.text)
        buttonView.setOnClickListener {
            when (button.gotoId) {
                // Pops screens until only the root remains. For example, a stack of 4 takes three
                // widgetFinished calls.
                ROOT_APP_ID -> while (gcd.stackSize > 1) gcd.widgetFinished()
                BACK_ID -> goBack(button.nameOntology)
                DASHBOARD_ID -> gotoDashboard(button.nameOntology)
                else -> {
                    // Only the first GENI entry is used. If the advice wants a setpoint and names
                    // a setpoint GENI, the setpoint is read before the button command is sent. A
                    // button with no GENI entries just goes to the dashboard.
                    if (button.geni.isNotEmpty()) {
                        val advice = (currentWidget as AdviceWidget).advice
                        val geni = button.geni[0]
                        val setpointUriTemplate = advice.setpointGeni
                        if (!advice.setpointBool || setpointUriTemplate == null) {
                            sendButtonGeni(geni, button.nameOntology)
                        } else {
                            loadSetpoint(setpointUriTemplate, geni, button.nameOntology)
                        }
                    } else {
                        gotoDashboard(button.nameOntology)
                    }
                }
            }
        }
    }

    /**
     * Registers a mapping node for the setpoint so the reply can be decoded into a measure. It
     * then sends one request set holding two APDUs for the same class and data id, with operation
     * specifiers 3 and 0, and piggy-back polling turned off.
     */
    private fun loadSetpoint(setpointGeni: Geni, buttonGeni: Geni, buttonOntology: String) {
        registerSetpointUri(setpointGeni.classId, setpointGeni.dataId)

        setpointScaledValue = null
        val set = LdmRequestSet()
        set.setNoPiggyBackPoll(true)

        val revoke = APDUBuilder(setpointGeni.classId, 3)
        revoke.addByte(setpointGeni.dataId.toByte())
        set.setGeniApdu(revoke)

        val read = APDUBuilder(setpointGeni.classId, 0)
        read.addByte(setpointGeni.dataId.toByte())
        set.setGeniApdu(read)

        gc.sendRequestSet(set, object : GuiContext.RequestSetStatusAdapter() {
            override fun geniReply(request: GeniTelegram?, reply: GeniTelegram?, measures: LdmValues?, everythingOkay: Boolean) {
                // Only the first APDU of the request is checked. A value is taken only when that
                // APDU has operation specifier 0 and acknowledge code 0.
                val requestApdu = request?.parseAsApduList()?.get(0)
                if (requestApdu != null && requestApdu.operationSpecifier == 0 && requestApdu.acknowledgeCode == 0) {
                    measures?.let {
                        // Picks the first measure backed by a GeniValue node and converts it into
                        // the device's default SI unit for that quantity. If no measure matches,
                        // setpointScaledValue stays null.
                        val measureUri = measures.keySet()?.firstOrNull { measures.getMeasure(it)?.modelNode is GeniValue }
                        measureUri?.let {
                            val measure = measures.getMeasure(it)!!
                            var unit = UnitConversion.getDefaultSIUnit(measure.unit.longName, gc.currentDevice)
                            setpointScaledValue = UnitConversion.convertValue(measure.unit.shortName, unit, measure.scaledValue)
                        }
                    }
                }
            }

            // Delivery always triggers the button command. gotoSetpointScreen later checks whether
            // a setpoint value was actually captured.
            override fun delivered() {
                sendButtonGeni(buttonGeni, buttonOntology)
            }
        })
    }

    /**
     * For class 2 and data id 5, this builds "/guidance/setpointRead/2/5" with template
     * "GCID///2/5". The node is registered only when the parser returns a GeniValue.
     */
    private fun registerSetpointUri(dataClass: Int, dataId: Int) {
        // register as URI
        val uri = "/guidance/setpointRead/$dataClass/$dataId"
        val template = "GCID///$dataClass/$dataId"
        val setpointValue = GeniMappingParser().map(null, uri, template)
        if (setpointValue is GeniValue) {
            geni_device.geniLogicalMappingRegistry.registerNode(setpointValue)
        }
    }

    private fun sendButtonGeni(buttonGeni: Geni, buttonOntology: String) {
        // Operation specifier 2 with the data id as one byte. toByte keeps only the low 8 bits, so
        // data id 300 would be sent as 44.
        val apdu = APDUBuilder(buttonGeni.classId, 2)
        apdu.addByte(buttonGeni.dataId.toByte())

        val set = LdmRequestSet()
        set.setGeniApdu(apdu)

        gc.sendRequestSet(set, object : GuiContext.RequestSetStatusAdapter() {

            // The advice's setpointBool decides where to go after delivery. It requires the
            // current screen to still be an AdviceWidget.
            override fun delivered() {
                if ((currentWidget as AdviceWidget).advice.setpointBool) {
                    gotoSetpointScreen(buttonOntology)
                } else {
                    gotoDashboard(buttonOntology)
                }
            }

        })
    }

    /**
     * Clamps the read value into the device's display range before requesting it. With display_min
     * 20, display_max 60 and a read of 75, the request uses 60. With a read of 45, it uses 45.
     */
    private fun gotoSetpointScreen(buttonOntology: String) {
        val setpointTemp = setpointScaledValue
        if (setpointTemp != null) {
            val logic = SetpointLogic.create(gc.currentDevice, gc.currentMeasurements)
            val requestSet: LdmRequestSet

            if (logic.display_min > setpointTemp) {
                requestSet = logic.PrepareRequestForPump(gc.currentMeasurements, logic.display_min)
            } else if (logic.display_max < setpointTemp) {
                requestSet = logic.PrepareRequestForPump(gc.currentMeasurements, logic.display_max)
            } else { // Everything nominal
                requestSet = logic.PrepareRequestForPump(gc.currentMeasurements,  setpointTemp)
            }
            gc.sendRequestSet(requestSet, object : GuiContext.RequestSetStatusAdapter() {
            override fun delivered() {
                val awi = (currentWidget as AdviceWidget).advice
                // this@GuidanceWidget is needed because a plain this here refers to the anonymous
                // status adapter.
                startNext(GuidanceSetpointWidget(gc, name, id, awi.nameOntology, setpointScaledValue, awi, this@GuidanceWidget), buttonOntology)
            }
            })
        }
    }

    /**
     * Tracking happens only when the current screen is a GuidanceWidgetAbstraction. Navigation to
     * the dashboard happens in every case.
     */
    private fun gotoDashboard(buttonOntology: String) {
        if (currentWidget is GuidanceWidgetAbstraction) {
        val wAbs = currentWidget as GuidanceWidgetAbstraction
        trackGuidanceAction(wAbs.getNameOntology(), "_dashboard_screen", buttonOntology)
    }
        gc.gotoDashboardWidget()
    }

    /**
     * Records the move from the current screen to its parent and then closes the screen. popWidget
     * then updates currentWidget.
     */
    private fun goBack(buttonOntology: String) {
        if (currentWidget is GuidanceWidgetAbstraction) {
            val wAbs = currentWidget as GuidanceWidgetAbstraction
            trackGuidanceAction(wAbs.getNameOntology(), wAbs.parentOntology, buttonOntology)
        }
        gcd.widgetFinished()
    }

    /*
    handles the logic for the NEXT button on ApplicationWidget
     */
    private fun doNext(buttonOntology: String) {
        // Only reached from navigation buttons, which updateButtons wires up only for
        // ApplicationWidget screens.
        val applicationWidget = currentWidget as ApplicationWidget
        val application = applicationWidget.application
        val selectedOption = applicationWidget.selectedOption

        // selected an option
        if (selectedOption != null) {
            // A selected option with child applications opens a new application screen. One
            // without children shows its advice. With nothing selected, the application's own
            // advices are used, or the don't-know popup if it has none.
            if (!selectedOption.childrenApplications.isEmpty()) {
                val childApplications = selectedOption.childrenApplications.mapNotNull {applicationsMap[it] }
                startNext(ApplicationWidget(gc, name, id, application.nameOntology, selectedOption, childApplications, this), buttonOntology)
            } else {
                showAdvice(selectedOption, application.nameOntology, buttonOntology, selectedOption.nameOntology)
            }
        } else if (!application.childrenAdvices.isEmpty()) { // show advice items for current title
            showAdvice(application, application.nameOntology, buttonOntology, application.nameOntology)
        } else {
            checkPopup(popupMap[guidance.dontKnowPopupId])
        }
    }

    /**
     * Only the first advice is shown. If the advice list is empty, or none of its ids exist in
     * advicesMap, the configuration error popup appears.
     */
    private fun showAdvice(application: Application, parentName: String, buttonOntology: String, adviceName: String) {
        val childAdvices = application.childrenAdvices.mapNotNull {advicesMap[it] }
        if (!childAdvices.isEmpty()) {
            // show first advice
            startNext(AdviceWidget(gc, name, id, adviceName, parentName, childAdvices[0], this), buttonOntology)
        } else {
            showConfigurationErrorPopup(buttonOntology)
        }
    }

    private fun showConfigurationErrorPopup(buttonOntology: String) {
        val dialog = gc.createDialog()
        dialog.setTitle(R.string.general_error)
        dialog.setText("Configuration error")
        dialog.setYesButtonText(R.string.general_ok)
        dialog.setYesListener { dialog.hide() }
        // The cast requires the current screen to be a GuidanceWidgetAbstraction when this popup
        // is shown.
        trackGuidanceAction((currentWidget as GuidanceWidgetAbstraction).getNameOntology(), "_configurationError_popup", buttonOntology)
        dialog.show()
    }

    private fun checkPopup(popup: Popup?) {
        // A null popup, as from an unknown id, falls back to the configuration error popup,
        // tracked with the help-popup button ontology.
        if (popup != null)
            showPopup(popup)
        else
            showConfigurationErrorPopup("_helpPopup_button")
    }

    private fun showPopup(popup: Popup) {
        val dialog = gc.createDialog()
        TrackerUtils.getTrackerInstance().trackPage("soldarelGuidanceAlertShown")
        dialog.setTitle(popup.name)
        dialog.setText(popup.text)
        dialog.showCrossCloseImage()
        dialog.setCloseListener { dialog.hide() }
        dialog.setAutoHide(true)
        popup.mediaId?.let { mediaId ->
            dialog.showGuidanceImage(getDrawable(mediaId))
        }
        // The first popup button becomes the dialog's No button and the second its Yes button. Any
        // further buttons are not shown.
        val popupButtons = popup.buttons
        if (!popupButtons.isEmpty()) {
            dialog.setNoButtonText(popupButtons[0].text)
            dialog.setNoListener {
                onPopupButtonClick(popupButtons[0], popup)
            }
        }
        if (popupButtons.size > 1) {
            dialog.setYesButtonText(popupButtons[1].text)
            dialog.setYesListener {
                onPopupButtonClick(popupButtons[1], popup)
            }
        }

        // Exit and don't-know popups are not tracked as help popups.
        if (popup.id != guidance.exitPopupId && popup.id != guidance.dontKnowPopupId) {
            trackGuidanceAction((currentWidget as GuidanceWidgetAbstraction).getNameOntology(), popup.nameOntology, "_helpPopup_button")
        }
        dialog.show()
    }
    private fun onPopupButtonClick(button: Button, popup: Popup) {
        // Only dashboard and back gotoIds are handled, and any other gotoId does nothing here.
        // Back only records tracking, with an empty next ontology, and only for the exit popup.
        when (button.gotoId) {
            DASHBOARD_ID -> {
                if (popup.id == guidance.exitPopupId) {
                    if (currentWidget is GuidanceWidgetAbstraction) {
                        val wAbs = currentWidget as GuidanceWidgetAbstraction
                        trackGuidanceAction(wAbs.getNameOntology(), "_dashboard_screen", button.nameOntology)
                    }
                }
                gc.gotoDashboardWidget()
            }
            BACK_ID -> if (popup.id == guidance.exitPopupId) {
                if (currentWidget is GuidanceWidgetAbstraction) {
                    val wAbs = currentWidget as GuidanceWidgetAbstraction
                    trackGuidanceAction(wAbs.getNameOntology(), "", button.nameOntology)
                }
            }
        }
    }


    /**
     * A null snackbar, as from an unknown id, is ignored. The drawable may be null when the media
     * id is unknown.
     */
    private fun showSnackbar(snackbar: Snackbar?) {
        if (snackbar != null) {
            var drawable = getDrawable(snackbar.mediaId)
            gc.showSnackbar(drawable, snackbar.name, snackbar.duration)
        }
    }


    /*
    External methods
     */
    override fun showPopup(popupId: Int?) {
        // A null or unknown popup id leads to the configuration error popup through checkPopup.
        checkPopup(popupMap[popupId])
    }

    override fun showExitPopup() {
        checkPopup(popupMap[guidance.exitPopupId])
    }

    override fun showSnackbar(snackbarId: Int?) {
        showSnackbar(snackbarMap[snackbarId])
    }


    /**
     * Once an option is picked, both navigation buttons are enabled, overriding the state
     * updateNavButton set.
     */
    override fun onSelectOption() {
        next.setEnabled(true)
        back.setEnabled(true)
    }

    /**
     * An unknown media id returns null. Assets are read from the "guidance/" folder, and a
     * FileNotFoundException from opening them is caught, leaving the stream null.
     */
    override fun getDrawable(mediaId: Int): Drawable? {
        val media: Media? = mediaMap[mediaId]
        var drawable: Drawable? = null
        if (media != null) {
            var inputStream: InputStream? = null
            try {
                inputStream = gc.context.assets.open("guidance/" + media.localPath)
            } catch (e: FileNotFoundException) {
            }
            drawable = Drawable.createFromStream(inputStream, null)
            inputStream?.close()
        }
        return drawable
    }
    override fun getProjectDrawable(): Drawable? {
        return getDrawable(guidance.projectIconId)
    }

    /**
     * Records the move from the new screen's parent to the new screen with the pressed button. The
     * cast then selects the overriding startNext that pushes the screen.
     */
    private fun startNext(widget: GuidanceWidgetAbstraction, buttonOntology: String) {
        trackGuidanceAction(widget.parentOntology, widget.getNameOntology(), buttonOntology)
        startNext(widget as AssistWidgetAbstraction?)
    }

    override fun trackGuidanceAction(currentOntology: String, nextOntology: String, buttonOntology: String) {
        // Every tracked action carries the guidance project's name and version alongside the three
        // ontology values.
        AdobeTracker.getInstance().trackGuidanceAction(guidance.projectName, guidance.projectVersion, currentOntology, nextOntology, buttonOntology)
    }

    // AssistContext methods
    override fun getLastPageNumber(): AssistWidgetAbstraction.PageNumber? {
        return null
    }

    override fun putInAssistMap(key: String?, value: Any?) {}
    override fun getFromAssistMap(key: String?): Void? {
        return null
    }

    companion object {

        /**
         * ROOT_APP_ID is both the root application's id and the control-button target for
         * returning to the root. DASHBOARD_ID and BACK_ID are reserved gotoIds, and other gotoId
         * values on navigation buttons are treated as popup ids.
         */
        private val ROOT_APP_ID: Int = 1000
        private val DASHBOARD_ID: Int = 0
        private val BACK_ID: Int = -1
    }
}
