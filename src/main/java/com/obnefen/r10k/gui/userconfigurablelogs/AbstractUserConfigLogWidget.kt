/*
 * Runs a multi-step log setup wizard as a root widget, keeping the visited steps in a stack whose
 * top is the step on screen. startNext pushes a step and goBackInStack pops one; after each change
 * reflectCurrentWidget redraws the header, background and the two navigation buttons from the new
 * top. The next-button handler checks the value each step collects in LogHelper, and on the final
 * steps writes the log data or the edited sample size before closing the wizard after a short
 * delay. Notification, focus and device callbacks are passed to the top step's widget.
 * showAsRootWidget must run before any navigation, because it sets the context, the root view and
 * the delegate that later calls read; recycle clears them again.
 */
package com.obnefen.r10k.gui.userconfigurablelogs

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.core.content.ContextCompat

import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.Log
import com.obnefen.r10k.R10kActionBar
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.RefreshKind
import com.obnefen.r10k.gui.assist.AssistContext
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.ldm.LdmDevice
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl

/**
 * Users can configure the logs.
 */
open class AbstractUserConfigLogWidget(gc: GuiContext, name: String, id: Int) : GuiWidget(gc, name, id),
        AssistContext {
    var listener: GeniCallBack? = null
    private var assistWidgetRoot: ViewGroup? = null
    /**
     * Steps in the order they were entered; the last element is the current step, read by
     * getCurrentAssistWidget and stepStackTop, so a size of 1 means the first step is showing.
     */
    private val stepStack = ArrayList<AssistWidgetAbstraction>()
    private var viewFlipper: ViewFlipper? = null
    /**
     * Created and pushed in showAsRootWidget, then used by startNext and onBackPressed, so those
     * need showAsRootWidget to have run; recycle removes the first UserConfigLogGuiContextDelegate
     * it finds in gc.listDelegate.
     */
    private var gcd: UserConfigLogGuiContextDelegate? = null
    private val assistMap = HashMap<String, Any>()
    /**
     * Taken from the root layout in showAsRootWidget; the click handlers and showDialog read
     * strings and colors through it.
     */
    private var context: Context? = null

    // Hides the keyboard if it is showing; returns true when it was visible.
    private val isKeyboardVisible: Boolean
        get() {
            if (this.gc != null && this.gc.keyboardManager != null &&
                    this.gc.keyboardManager.isKeyboardVisible) {
                gc.keyboardManager.hideKeyboard()
                return true
            }
            return false
        }

    override fun getAppKind(): GuiWidget.App {
        return GuiWidget.App.REMOTE
    }

    override fun showAsRootWidget(rootLayout: ViewGroup) {
        // Stored first because the handlers that setupButtons installs read it when they are
        // tapped.
        context = rootLayout.context
        assistWidgetRoot = GuiWidget.inflateViewGroup(R.layout.initial_setup_widget_skeleton_gep40, rootLayout)
        // The inflated skeleton, not rootLayout, becomes the root passed to super.
        super.showAsRootWidget(assistWidgetRoot as ViewGroup)

        // The stack is still empty here, so isCurrentWidgetTheFirst is false and the back button
        // gets its handler, while every branch that needs a current step is skipped.
        setupButtons(assistWidgetRoot!!)

        // CurrentPageNumber lives in the companion object, so this reset applies to every
        // instance.
        CurrentPageNumber = 0
        gcd = UserConfigLogGuiContextDelegate(assistWidgetRoot!!, this, gc)
        gc.pushDelegate(gcd!!)
        assistMap.clear()

        viewFlipper = assistWidgetRoot!!.findViewById(R.id.initial_setup_viewflipper)
    }

    /**
     * Looks up the title both as a resource id and as a string, and always hides the header icon.
     * It hides the whole header for the UserConfigLog1UI, UserConfigLog6UI,
     * UserConfigLogSampleManagement and UserConfigLogSummary steps and never shows it again;
     * setVisibility, which reflectCurrentWidget calls next, is what shows it. The type check reads
     * currentAssistWidget, which is newTop when called after the push in startNext.
     */
    private fun setHeader(newTop: AssistWidgetAbstraction) {
        val ag = assistWidgetRoot
        val tResId = newTop.widgetTitleResId(ag!!.resources)
        val t = newTop.widgetTitleString(ag.resources)
        val headerRoot = ag.findViewById<View>(R.id.initial_setup_header)
        val title = headerRoot.findViewById<TextView>(R.id.header_title)
        val isImage = headerRoot.findViewById<ImageView>(R.id.heater_ic)
        isImage.visibility = View.INVISIBLE
        val currentwidget = currentAssistWidget
        if (currentwidget!!.widget is UserConfigLog1UI) {
            headerRoot.visibility = View.GONE
        } else if (currentwidget.widget is UserConfigLog6UI) {
            headerRoot.visibility = View.GONE
        } else if (currentwidget.widget is UserConfigLogSampleManagement) {
            headerRoot.visibility = View.GONE
        } else if (currentwidget.widget is UserConfigLogSummary) {
            headerRoot.visibility = View.GONE
        } else {
            // A resource id of -1 means the step has none, so the plain string title is used
            // instead.
            if (tResId != -1) {
                setHeaderTitle(tResId, title)
            } else {
                setHeaderTitle(t, title)
            }
        }
    }

    private fun setHeaderTitle(title: String?, headerTitle: TextView) {
        headerTitle.text = title
    }

    private fun setHeaderTitle(titleResId: Int, headerTitle: TextView) {
        if (titleResId == -1) {
            headerTitle.text = ""
        } else {
            GuiWidget.updateText(headerTitle, titleResId)
        }
    }

    /**
     * True only when exactly one step is on the stack; the empty stack before the first step
     * counts as not first.
     */
    private val isCurrentWidgetTheFirst: Boolean
        get() = stepStack != null && stepStack.size == 1

    /**
     * Recomputes both buttons and arrows from the current step whenever the stack changes or
     * updateButtons is called. The arrows start visible and are hidden case by case, and the back
     * label is reset to general_back each time. Later steps in this method override the text that
     * setNextButtonHandler sets.
     */
    private fun setupButtons(agRoot: ViewGroup) {
        val leftButton = agRoot.findViewById<TextView>(R.id.initial_setup_button_left)
        val rightButton = agRoot.findViewById<TextView>(R.id.initial_setup_button_right)
        val iVRightArrow = agRoot.findViewById<ImageView>(R.id.iVRightArrow)
        val iVleftArrow = agRoot.findViewById<ImageView>(R.id.ivLeftArrow)
        iVleftArrow.visibility = View.VISIBLE
        iVRightArrow.visibility = View.VISIBLE
        if (isCurrentWidgetTheFirst) {
            leftButton.setText(R.string.general_back)
        } else {
            leftButton.setText(R.string.general_back)
            setBackButtonHandler(leftButton)
        }

        // A step that handles the next button gets a new handler when it wants the button shown. A
        // last step that does not handle it loses the right button and arrow, and back stays
        // active.
        if (currentAssistWidget != null && currentAssistWidget!!.handlesNextButton()) {
            if (currentAssistWidget!!.isNextButtonVisible) {
                setNextButtonHandler(rightButton)
            } else {
                rightButton.visibility = View.GONE
            }
        } else if (isCurrentWidgetTheLast) {
            rightButton.visibility = View.GONE
            iVRightArrow.visibility = View.INVISIBLE
            setBackButtonHandler(leftButton)
        }
        // Runs after setNextButtonHandler, so these labels replace its text. For example, on
        // UserConfigLogSampleManagement the button first reads Next, then Save, and the back
        // button reads Cancel; on UserConfigLogSummary it ends as Done.
        if (currentAssistWidget != null && currentAssistWidget!!.handlesNextButton()) {
            if (currentAssistWidget!!.widget is UserConfigLogSampleManagement) {
                leftButton.setText(R.string.general_cancel)
                rightButton.setText(R.string.general_save)
                iVRightArrow.visibility = View.INVISIBLE
                iVleftArrow.visibility = View.INVISIBLE
            } else if (currentAssistWidget!!.widget is UserConfigLog6UI) {
                iVRightArrow.visibility = View.INVISIBLE
            } else if (currentAssistWidget!!.widget is UserConfigLogSummary) {
                iVRightArrow.visibility = View.INVISIBLE
                rightButton.setText(R.string.general_done)
            }
        }
    }

    /**
     * Returns null when the stack is empty; every current-step check in this class goes through
     * it.
     */
    override fun getCurrentAssistWidget(): AssistWidgetAbstraction? {
        return if (stepStack.size > 0) stepStack[stepStack.size - 1] else null
    }

    /**
     * The listener chooses the tracking event by comparing the button text with the cancel string,
     * so the event follows the label setupButtons last set. On UserConfigLogSampleManagement a tap
     * always calls gc.widgetFinished. Any other step finishes only when its onBackClicked returns
     * false.
     */
    private fun setBackButtonHandler(back: TextView) {
        back.visibility = View.VISIBLE
        back.setOnClickListener { v ->
            val cancelbtn = context?.resources?.getString(R.string.general_cancel)
            if (back.text == cancelbtn)
                TrackerUtils.getTrackerInstance().trackEvent("cancelButtonClicked")
            else
                TrackerUtils.getTrackerInstance().trackEvent("backButtonClicked")
            // Both events are tracked before this check, so a tap that only hides the keyboard is
            // recorded but goes no further.
            if (isKeyboardVisible) {
                return@setOnClickListener
            }

            if (currentAssistWidget != null && currentAssistWidget!!.widget is UserConfigLogSampleManagement) {
                gc.widgetFinished()
            } else if (currentAssistWidget != null && !currentAssistWidget!!.onBackClicked()) {
                gc.widgetFinished()
            }
            // Runs after every back tap that gets past the keyboard check, with or without a
            // current step.
            viewFlipper!!.setBackgroundColor(ContextCompat.getColor(context!!, R.color.scheduling_row_background))
        }
    }

    /**
     * Labels the button Done for UserConfigLog6UI and Next otherwise. The listener keeps
     * currentWidget from when the button was set up for its type checks, while current and its
     * nextStep are read at tap time.
     */
    private fun setNextButtonHandler(next: TextView) {
        next.visibility = View.VISIBLE

        if (currentAssistWidget != null) {
            val currentWidget = currentAssistWidget
            if (currentWidget!!.widget is UserConfigLog6UI) {
                next.setText(R.string.general_done)
            } else {
                next.setText(R.string.general_next)
            }
            next.setOnClickListener { v ->
                val savebtn = context?.resources?.getString(R.string.general_save)
                val donebtn = context?.resources?.getString(R.string.general_done)
                // nextClicked is tracked on every tap, then exactly one more event chosen by
                // comparing the button text with the save and done strings.
                TrackerUtils.getTrackerInstance().trackEvent("nextClicked")
                if (next.text == savebtn) {
                    TrackerUtils.getTrackerInstance().trackEvent("saveButtonClicked")
                } else if (next.text == donebtn) {
                    TrackerUtils.getTrackerInstance().trackEvent("doneButtonClicked")
                } else {
                    TrackerUtils.getTrackerInstance().trackEvent("nextButtonClicked")
                }
                if (isKeyboardVisible) {
                    return@setOnClickListener
                }
                if (currentAssistWidget != null) {
                    val current = currentAssistWidget
                    // This local next shadows the button parameter and holds the step that
                    // follows.
                    val next = current!!.nextStep
                    viewFlipper!!.setBackgroundColor(ContextCompat.getColor(context!!, R.color.scheduling_row_background))

                    // Steps 2 to 5 each stay put until their value is set. The check passes if the
                    // loaded log data has a nonzero value or LogHelper holds one. For example,
                    // with currentLogData null and LogHelper.measurementType 0 the tap returns;
                    // with measurementType 3 it calls startNext. These steps never call
                    // onNextClicked.
                    if (currentWidget.widget is UserConfigLog2UI) {
                        val ld = LogHelper.currentLogData
                        if (ld == null || ld.measurementType == 0) {
                            if (LogHelper.measurementType == 0) {
                                return@setOnClickListener
                            }
                        }
                        if (next != null) {
                            startNext(next)
                        }
                    } else if (currentWidget.widget is UserConfigLog3UI) {
                        val ld = LogHelper.currentLogData
                        // Here an empty log name plays the role that zero plays on the other
                        // steps.
                        if (ld == null || ld.logName!!.length <= 0) {
                            if (LogHelper.logName!!.length <= 0) {
                                return@setOnClickListener
                            }
                        }
                        if (next != null) {
                            startNext(next)
                        }
                    } else if (currentWidget.widget is UserConfigLog4UI) {
                        val ld = LogHelper.currentLogData
                        if (ld == null || ld.sampleInterval == 0) {
                            if (LogHelper.sampleInterval == 0) {
                                return@setOnClickListener
                            }
                        }
                        if (next != null) {
                            startNext(next)
                        }
                    } else if (currentWidget.widget is UserConfigLog5UI) {
                        val ld = LogHelper.currentLogData
                        if (ld == null || ld.sampleSize == 0) {
                            if (LogHelper.sampleSize == 0) {
                                return@setOnClickListener
                            }
                        }
                        if (next != null) {
                            startNext(next)
                        }
                    } else if (currentWidget.widget is UserConfigLog6UI) {
                        // When a log is being edited, currentLogData is written back. Otherwise a
                        // new LogData is built from the values gathered in the earlier steps and
                        // marked allocated and enabled.
                        if (LogHelper.currentLogData != null) {
                            LogHelper.writeLogData(LogHelper.currentLogData!!, object : GeniCallBack {
                                override fun onCompleted(success: Boolean) {
                                    // The widget is recycled and closed 100 ms after the write
                                    // completes successfully. On failure it stays open.
                                    if (!success) {
                                        return
                                    }
                                    val handler = Handler()
                                    handler.postDelayed({
                                        recycle()
                                        gc.widgetFinished()
                                    }, 100)
                                }
                            }
                            )
                        } else {
                            val logData = LogData()
                            logData.logName = LogHelper.logName
                            logData.isAllocated = true
                            logData.isEnabled = true
                            logData.sourceId = LogHelper.sensorId
                            logData.measurementType = LogHelper.measurementType
                            logData.sampleInterval = LogHelper.sampleInterval
                            logData.sampleSize = LogHelper.sampleSize
                            // sampleSizeExtended is copied only when LogHelper.currentVersion is
                            // 2.
                            if (LogHelper.currentVersion == 2) {
                                logData.sampleSizeExtended = LogHelper.sampleSizeExtended
                            }
                            LogHelper.writeLogData(logData, object : GeniCallBack {
                                override fun onCompleted(success: Boolean) {
                                    if (!success) {
                                        return
                                    }
                                    val handler = Handler()
                                    handler.postDelayed({
                                        recycle()
                                        gc.widgetFinished()
                                    }, 100)
                                }
                            })
                        }
                    } else if (currentWidget.widget is UserConfigLogSampleManagement) {
                        // Unlike the log write, the callback ignores success. It polls
                        // SP_LOG_OVERVIEW once with piggyback polling off, then closes after 1000
                        // ms.
                        LogHelper.writeEditedSampleSize(object : GeniCallBack {
                            override fun onCompleted(success: Boolean) {
                                val logOverviewUri = LdmValueGroupImpl()
                                logOverviewUri.addChild(LdmUris.SP_LOG_OVERVIEW)
                                val logOverviewRequest = LdmRequestSet()

                                logOverviewRequest.setPollGroup(logOverviewUri)
                                logOverviewRequest.isNoPiggyBackPoll = true
                                gc.sendRequestSet(logOverviewRequest, null)
                                // Give the log overview poll time to complete before closing
                                val handler = Handler()
                                handler.postDelayed({gc.widgetFinished() }, 1000)
                            }
                        })
                    } else if (currentWidget.widget is UserConfigLogSummary) {
                        // The summary step only closes the wizard; nothing is written.
                        gc.widgetFinished()
                    } else {
                        // Any other step may take the tap itself: startNext runs only when
                        // onNextClicked returns false and a following step exists.
                        if (!current.onNextClicked() && next != null) {
                            startNext(next)
                        }
                    }
                }
            }
        }
    }

    /**
     * For a step that is not last and reports a visible header, sets the root layout background
     * and shows the header that setHeader may have hidden. In every other case it changes nothing,
     * so the earlier state carries over.
     */
    private fun setVisibility() {
        val currentwidget = currentAssistWidget
        if (currentwidget != null && !currentwidget.isLastWidget()) {
            if (currentwidget.isHeaderVisible()) {
                val agRoot = assistWidgetRoot
                val bg: Int
                bg = R.color.go_merge_catalogue_list_item_bg
                val assistlayout = agRoot!!.findViewById<View>(R.id.initial_setup_root_layout)
                assistlayout.setBackgroundResource(bg)
                agRoot.findViewById<View>(R.id.initial_setup_header).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Pushing the step that is already on top is ignored. The step is added before
     * reflectCurrentWidget, because setHeader and setupButtons read the top of the stack. The
     * delegate is told only after the screen has been updated.
     */
    override fun startNext(newTop: AssistWidgetAbstraction?) {
        if (stepStack.size > 0 && newTop === stepStack[stepStack.size - 1]) {
            return
        }

        CurrentPageNumber++
        if (newTop != null) {
            if (newTop.widget != null) {
                stepStack.add(newTop)
                reflectCurrentWidget(newTop)
                gcd!!.enterAssistGuiWidget(newTop)
            } else {
                Log.d("TAG", "next AssistWidgetInterface did not contain a widget - was null!")
            }
        } else {
            Log.d("TAG", "next AssistWidgetInterface did not contain a widget - was null!")
        }

    }

    /**
     * With two or more steps it pops the top, lowers the counter and redraws for the step below;
     * with one or none it recycles the whole widget. For example, [A, B] becomes [A], while [A]
     * calls recycle.
     */
    private fun goBackInStack() {
        if (stepStack.size > 1) {
            stepStack.removeAt(stepStack.size - 1)
            CurrentPageNumber--
            val newTop = stepStack[stepStack.size - 1]
            reflectCurrentWidget(newTop)
            if (currentAssistWidget != null) {
                viewFlipper!!.setBackgroundColor(ContextCompat.getColor(context!!, R.color.scheduling_row_background))
            }
        } else {
            recycle()
        }
    }

    /**
     * Order matters: setVisibility must follow setHeader so it can show a header that setHeader
     * hid.
     */
    private fun reflectCurrentWidget(newTop: AssistWidgetAbstraction?) {
        setHeader(newTop!!)
        setVisibility()
        setupButtons(assistWidgetRoot!!)
    }

    /**
     * Clears the counter, the keyboard, the root view and the stack. After this assistWidgetRoot
     * is null, so updateButtons and reflectCurrentWidget need another showAsRootWidget first. The
     * loop stops after removing one matching delegate.
     */
    override fun recycle() {
        super.recycle()
        CurrentPageNumber = 0
        gc.keyboardManager.destroyKeyboard()

        assistWidgetRoot = null
        assistMap.clear()
        stepStack.clear()
        for (delegate in gc.listDelegate) {
            if (delegate is UserConfigLogGuiContextDelegate) {
                gc.listDelegate.remove(delegate)
                break
            }
        }
    }

    override fun getFromAssistMap(key: String): Any? {
        return null
    }

    override fun putInAssistMap(key: String, `val`: Any) {
    }

    /**
     * This and the overrides below forward to the widget of the top step. With an empty stack they
     * do nothing or return a default: defBar, false, or SwitchDevicePreference.NO.
     */
    override fun valueNotificationAsRootWidget(measurements: LdmValues, rk: RefreshKind) {
        val current = stepStackTop
        current?.valueNotificationAsRootWidget(measurements, rk)
    }

    override fun valueNotificationAsListItem(measurements: LdmValues) {
        val current = stepStackTop
        current?.valueNotificationAsListItem(measurements)
    }

    override fun getActionBar(defBar: R10kActionBar): R10kActionBar {
        val current = stepStackTop
        return if (current != null) {
            current.getActionBar(defBar)
        } else defBar
    }

    override fun skipWidgetOnReturn(): Boolean {
        val current = stepStackTop
        return current != null && current.skipWidgetOnReturn()
    }

    override fun shouldSwitchDevice(device: LdmDevice): GuiWidget.SwitchDevicePreference {
        val current = stepStackTop
        return if (current != null) {
            current.shouldSwitchDevice(device)
        } else GuiWidget.SwitchDevicePreference.NO
    }

    override fun onGainingFocus() {
        val current = stepStackTop
        current?.onGainingFocus()
    }

    override fun onLoosingFocus() {
        val current = stepStackTop
        current?.onLoosingFocus()
    }

    override fun onDeviceDiscoveryStarted() {
        val current = stepStackTop
        current?.onDeviceDiscoveryStarted()
    }

    override fun onDeviceDiscoveryStopped() {
        val current = stepStackTop
        current?.onDeviceDiscoveryStopped()
    }

    override fun onDeviceDiscovered(device: LdmDevice) {
        val current = stepStackTop
        current?.onDeviceDiscovered(device)
    }

    /**
     * Always reports the press as handled. When the top widget's onBackPressed returns false,
     * gcd.widgetFinished is called; with an empty stack nothing happens.
     */
    override fun onBackPressed(): Boolean {
        val current = stepStackTop
        if (current != null) {
            if (!current.onBackPressed()) {
                gcd!!.widgetFinished()
            }
        }

        return true
    }

    /**
     * On the first step this recycles the wizard instead of popping.
     */
    override fun popWidget() {
        goBackInStack()
    }

    override fun isBottomPanelVisible(): Boolean {
        return false
    }

    /**
     * A step counts as last if it says so, or if both counts are known (not -1) and equal. For
     * example, totalNumberOfSteps 6 with widgetNumber 6 is last; 6 with -1 is not.
     */
    private val isCurrentWidgetTheLast: Boolean
        get() {
            val currentwidget = currentAssistWidget
            return currentwidget != null && (currentwidget.isLastWidget() || currentwidget.totalNumberOfSteps() != -1 &&
                    currentwidget.widgetNumber() != -1 &&
                    currentwidget.totalNumberOfSteps() == currentwidget.widgetNumber())
        }

    override fun getLastPageNumber(): AssistWidgetAbstraction.PageNumber? {
        if (currentAssistWidget != null) {
            return currentAssistWidget!!.pageNumber
        }
        return null
    }

    /**
     * Returns the top step's widget, whereas currentAssistWidget returns the step itself.
     */
    private val stepStackTop: GuiWidget?
        get() {
            var current: GuiWidget? = null
            if (stepStack.size > 0) {
                current = stepStack[stepStack.size - 1].widget
            }
            return current
        }

    /**
     * Needs assistWidgetRoot, so it is valid only between showAsRootWidget and recycle.
     */
    override fun updateButtons() {
        setupButtons(assistWidgetRoot!!)
    }

    private fun noSpaceAvailableDialog() {
        showDialog(R.string.alerttitle_no_space_available, R.string.alerttext_no_more_space_available, R.string.general_cancel,
                R.string.wn_manage, "NoSpace")
    }

    private fun NoLogAvailableDialog() {
        showDialog(R.string.alert_title_no_more_logs, R.string.alert_description_no_logs_description, R.string.general_cancel, R.string.wn_manage, "NoLogs")
    }

    /**
     * Builds an untitled dialog that cannot be cancelled from dialog_image_with_two_button. The
     * close icon and the first button only dismiss it. The category chooses both the description
     * text and what the second button opens: "NoSpace" adds two line breaks plus LogHelper's total
     * allocated samples over 30000, and opens UserConfigLogSampleManagementWrapper under this
     * widget's name. Any other category opens UserConfigLogSummaryWrapper.
     */
    private fun showDialog(title: Int, description: Int, buttonFirst: Int, buttonSecond: Int, category: String) {

        val dialog = if (context != null) Dialog(context!!) else null
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_image_with_two_button)
        val btnClose = dialog.findViewById<ImageView>(R.id.r10k_dialog_dismiss)
        val iv_Heater = dialog.findViewById<ImageView>(R.id.iv_pump)
        val dialogTitle = dialog.findViewById<TextView>(R.id.tv_dialog_title)
        val dialogDescription = dialog.findViewById<TextView>(R.id.r10k_dialog_des)
        val cancelbtn = dialog.findViewById<Button>(R.id.bt_cancel)
        val donebtn = dialog.findViewById<Button>(R.id.bt_submit)
        dialogTitle.text = context!!.resources.getString(title)
        if (category == "NoSpace") {
            dialogDescription.text = context!!.resources.getString(description) + "\n" + "\n" + LogHelper.getTotalAllocatedSample(gc!!.currentMeasurements) + "/" + "30000 used"
        } else {
            dialogDescription.text = context!!.resources.getString(description)
        }
        dialogDescription.setTypeface(null, Typeface.NORMAL)
        cancelbtn.text = context!!.resources.getString(buttonFirst)
        donebtn.text = context!!.resources.getString(buttonSecond)
        iv_Heater.setImageResource(R.drawable.factory_reset_warning)
        btnClose.setOnClickListener { dialog.dismiss() }
        cancelbtn.setOnClickListener { dialog.dismiss() }
        donebtn.setOnClickListener {
            dialog.dismiss()
            if (category == "NoSpace") {
                gc.startNextWidget(UserConfigLogSampleManagementWrapper(gc, name, 5741623))
            } else {
                gc.startNextWidget(UserConfigLogSummaryWrapper(gc, "Summary", 23456789))
            }
        }
        dialog.show()
    }

    /**
     * Every instance shares this one counter: showAsRootWidget and recycle set it to 0, startNext
     * raises it and goBackInStack lowers it.
     */
    companion object {
        //Adding current Page position.
        private var CurrentPageNumber = 0
    }

}
