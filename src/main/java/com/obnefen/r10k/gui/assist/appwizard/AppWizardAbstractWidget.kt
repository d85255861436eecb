package com.obnefen.r10k.gui.assist.appwizard

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.RefreshKind
import com.obnefen.r10k.gui.assist.AssistContext
import com.obnefen.r10k.gui.assist.AssistGuiContextDelegate
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.ldm.LdmValues

/**
 * Keeps the wizard's step stack and a shared key/value map for the steps. Both are cleared
 * whenever the wizard is shown as root or recycled.
 */
abstract class AppWizardAbstractWidget(gc: GuiContext?, name: String?, id: Int) : GuiWidget(gc, name, id), AssistContext {

    private val assistMap = HashMap<String, Any>()
    private val steps: MutableList<AssistWidgetAbstraction> = mutableListOf()

    protected val stepStack: List<AssistWidgetAbstraction>
        get() = steps

    override fun getAppKind(): GuiWidget.App {
        return GuiWidget.App.REMOTE
    }

    /**
     * Returns the top title of the application wizard
     */
    override fun getTopTitle(context: Context?): String {
        // Throws if no Context is given.
        return context!!.getString(R.string.assist_pumpsetup_title)
    }

    /**
     * Initializes the views of the application wizard container and pushes the GuiContextDelegate.
     */
    override fun showAsRootWidget(rootLayout: ViewGroup) {
        val applicationViewGroup = GuiWidget.inflateViewGroup(R.layout.app_wizard_widget, rootLayout)
        // gcd is assigned and pushed before anything reads it. Reading it earlier throws, since it
        // is lateinit.
        gcd = AssistGuiContextDelegate(applicationViewGroup, this, this.gc)
        gc.pushDelegate(gcd)

        // Clearing here makes a re-shown wizard start with an empty stack and map.
        assistMap.clear()
        steps.clear()
        assistHeader = applicationViewGroup.findViewById(R.id.assist_header)
        assistHeaderIcon = applicationViewGroup.findViewById(R.id.assist_header_icon)
        assistHeaderTitle = assistHeader.findViewById(R.id.header_title)
        back = applicationViewGroup.findViewById(R.id.assist_button_goleft)
        next = applicationViewGroup.findViewById(R.id.assist_button_goright)

        super.showAsRootWidget(applicationViewGroup)
    }

    private lateinit var assistHeader: View
    private lateinit var assistHeaderIcon: ImageView
    private lateinit var assistHeaderTitle: TextView
    private lateinit var back: TextView
    private lateinit var next: TextView

    /**
     * Set the title or text to the header of the application wizard page.
     */
    private fun setHeader(newTop: AssistWidgetAbstraction) {
        val title = newTop.widgetTitleResId(this.gc.context.resources)
        val titleStr = newTop.widgetTitleString(this.gc.context.resources)
        TrackerUtils.getTrackerInstance().trackPage(titleStr + "shown")
        // A title resource id takes priority over a title string. View.NO_ID marks "no resource",
        // and with neither present the title is blanked.
        if (title != View.NO_ID) {
            setHeaderTitle(title)
        } else if (titleStr != null) {
            setHeaderTitle(titleStr)
        } else {
            assistHeaderTitle.text = ""
        }
    }

    /**
     * Set string as title
     *
     * @param title
     */
    private fun setHeaderTitle(title: String) {
        assistHeaderTitle.text = title
    }

    /**
     * Set a string resource as title
     *
     * @param title
     */
    private fun setHeaderTitle(title: Int) {
        GuiWidget.updateText(assistHeaderTitle, title)
    }

    /**
     * Set Header visibility
     * @param isVisible
     */
    private fun setHeaderVisibility(isVisible: Boolean) {
        assistHeader.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * The icon displayed on the top header, hidden when no icon resource is given.
     * @param headerIconResId
     */
    private fun setHeaderIcon(headerIconResId: Int) {
        // 0 means no icon resource, so the icon is hidden instead of loaded.
        if (headerIconResId != 0) {
            assistHeaderIcon.setImageResource(headerIconResId)
            assistHeaderIcon.visibility = View.VISIBLE
        } else {
            assistHeaderIcon.visibility = View.GONE
        }
    }

    /**
     *
     * Retrieves the current widget from the GuiContextDelegate.
     * It handles the button visibility based upon the current widget.
     * It handles the button clicks based upon the current widget.
     */
    private fun setupButtons() {
        val abstractWidget = gcd.currentWidgetAbstraction()
        // The first step has no back button.
        if (isCurrentWidgetTheFirst) {
            back.visibility = View.GONE
        } else {
            setBackButtonHandler(back)
        }
        // Next gets a handler when the widget handles it, Finish when it is the last widget.
        // Otherwise the button keeps the visibility and listener it already had.
        if (abstractWidget != null && abstractWidget.handlesNextButton()) {
            setNextButtonHandler(next)
        } else if (abstractWidget.isLastWidget) {
            setFinishButtonHandler(next)
        }
    }

    /**
     * Set the back button OnClick listener.
     * The current widget gets the back click first; if it doesn't handle it, the widget is finished.
     *
     * @param back
     */
    private fun setBackButtonHandler(back: View) {
        back.visibility = View.VISIBLE
        back.setOnClickListener {
            // gcd is read when the click happens, so it acts on whichever step is current then.
            val gcd_ = gcd
            val awi = gcd_.currentWidgetAbstraction()
            // onBackClicked returning true means the step consumed the click. Otherwise the step
            // is finished.
            if (!awi!!.onBackClicked()) gcd_.widgetFinished()
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("backClicked", "widgetName", "applicationWizard")
        }
    }

    /**
     * Set the next button handler
     *
     * @param next
     */
    private fun setNextButtonHandler(next: TextView) {
        next.visibility = View.VISIBLE
        next.setText(R.string.general_next)
        next.setOnClickListener {
            if (gcd.currentWidgetAbstraction() != null) {
                val cur = gcd.currentWidgetAbstraction()
                // If onNextClicked returns true, the step stays. Otherwise the next step is
                // fetched afresh from the current abstraction.
                if (!cur!!.onNextClicked()) startNext(gcd.currentWidgetAbstraction()!!.nextStep)
            }
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("nextClicked", "widgetName", "applicationWizard")
        }
    }

    /**
     * Set the finish button handler
     *
     * @param next
     */
    private fun setFinishButtonHandler(next: TextView) {
        next.visibility = View.VISIBLE
        next.setText(R.string.assist_multipumpsetup_success_button)
        next.setOnClickListener {
            // Cleanup
            gcd.resetPreConfiguredData()
            gc.popDelegate()
            gc.gotoDashboardWidget()
            TrackerUtils.getTrackerInstance().trackEventWithParam("finishClicked", "dashBoardWidgetNavigate")
        }
    }

    val isCurrentWidgetTheFirst: Boolean
        /**
         * Check if the current step is the first one
         * @return
         */
        get() = steps.size == 1

    val isCurrentWidgetTheLast: Boolean
        /**
         * Check if the current Widget is the last one
         * @return
         */
        get() {
            val curWidget = currentAssistWidget
            return curWidget != null && curWidget.isLastWidget
        }

    override fun onGainingFocus() {
        // Matches the popDelegate in onLoosingFocus, so gaining and losing focus keep the delegate
        // stack balanced.
        gc.pushDelegate(gcd)
        gc.disableFlyInMenu()
        val gcd_ = gcd
        val abstraction = gcd_.currentWidgetAbstraction()
        if (abstraction != null) {
            val widget = abstraction.widget
            if (widget != null) {
                widget.onGainingFocus()
            }
        }
    }

    override fun onLoosingFocus() {
        val abstraction = gcd.currentWidgetAbstraction()
        if (abstraction != null) {
            val widget = abstraction.widget
            widget?.onLoosingFocus()
        }
        gc.popDelegate()
    }

    override fun valueNotificationAsRootWidget(measurements: LdmValues?, rk: RefreshKind?) {
        val awi = gcd.currentWidgetAbstraction()
        if (awi != null) {
            val widget = awi.widget
            widget?.valueNotificationAsRootWidget(measurements, rk)
        }
    }

    /**
     * Handles back click in case of the application wizard.
     * The current widget gets the back click first; if it doesn't handle it, the widget is finished.
     * @return false on the first step, so the caller handles it
     */
    override fun onBackPressed(): Boolean {
        // Returns true when the back press was handled here. Returns false on the first step so
        // the caller handles it.
        var result = true
        val awi = gcd.currentWidgetAbstraction()
        if (isCurrentWidgetTheFirst) {
            // In first widget, let the caller handle it
            result = false
        } else if (awi == null || !awi.onBackClicked()) {
            gcd.widgetFinished()
        }
        return result
    }

    /**
     * Responsible for loading the next widget assigned to the AssistWidgetAbstraction
     * @param awi
     */
    override fun startNext(awi: AssistWidgetAbstraction?) {
        if (awi != null) {
            val widget = awi.widget

            if (widget != null) {

                val initTask = awi.preconfigureRequest

                // The step is pushed before any preconfigure request is sent. The widget is
                // entered only once that request reports delivered.
                steps.add(awi)
                if (initTask == null) {
                    gcd.enterAssistGuiWidget(awi)
                } else {
                    gc.sendRequestSet(initTask, object : GuiContext.RequestSetStatusAdapter() {
                        override fun delivered() {
                            gcd.enterAssistGuiWidget(awi)
                        }
                    })
                }
            } else {
                // It's a "flow control" AssistWidget.
                // Just calculate the next AssistWidget immediately.
                startNext(awi.nextStep)
            }
        }
    }

    /**
     * Decides whether we need to go back to another AWI or we should exit the wizard
     */
    fun goBackInStack() {
        // pop self from stack
        if (steps.size > 1) {
            // Removing the only remaining step recycles the whole wizard instead.
            steps.removeAt(steps.size - 1)
        } else {
            recycle()
        }
    }

    override fun recycle() {
        assistMap.clear()
        steps.clear()
        // Remove the assist delegate from the gui context delegate list
        for (guiContextDelegate in gc.listDelegate) {
            if (guiContextDelegate is AssistGuiContextDelegate) {
                gc.listDelegate.remove(guiContextDelegate)
                // Breaking right after the remove ends the iteration before the modified list is
                // walked further. Only the first AssistGuiContextDelegate found is removed.
                break
            }
        }
        super.recycle()
    }

    /**
     * @return the widget of the top step in the stack, or null if the stack is empty.
     */
    val stepStackTop: GuiWidget?
        get() = if (steps.size > 0) steps[steps.size - 1].widget else null

    override fun getFromAssistMap(key: String?): Any? {
        // A null key finds nothing, since put never stores one.
        return assistMap[key]
    }

    override fun putInAssistMap(key: String?, value: Any?) {
        // A null key or value throws, because the map holds only non-null entries.
        assistMap[key!!] = value!!
    }

    override fun popWidget() {
        goBackInStack()
    }

    override fun getLastPageNumber(): AssistWidgetAbstraction.PageNumber? {
        val awi = currentAssistWidget
        return awi?.pageNumber
    }

    override fun getCurrentAssistWidget(): AssistWidgetAbstraction? {
        // Returns null before showAsRootWidget has set gcd. isCurrentWidgetTheLast and
        // getLastPageNumber rely on this instead of failing.
        if (this::gcd.isInitialized) {
            return gcd.currentWidgetAbstraction()
        }
        return null
    }

    override fun updateButtons() {
        val awi = gcd.currentWidgetAbstraction()

        if (awi != null) {
            setHeader(awi)
            val iconId = awi.headerIconResId
            setHeaderIcon(iconId)
            val isHeaderVisible = awi.isHeaderVisible
            setHeaderVisibility(isHeaderVisible)
            setupButtons()
        }
    }

    private lateinit var gcd: AssistGuiContextDelegate
}
