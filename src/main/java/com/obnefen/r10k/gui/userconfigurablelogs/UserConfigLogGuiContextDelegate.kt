/*
 * Keeps the screens of the user configurable log flow on a stack, with one FrameLayout child in
 * the ViewFlipper for each stacked screen. enterAssistGuiWidget pushes a screen and widgetFinished
 * pops it, along with any screens below it that skip on return. Both then call buildDynamicGUI,
 * which brings the flipper's child count back in line with the stack size and refreshes title,
 * focus, measurements, buttons and page tracking. When the stack empties, this delegate leaves the
 * parent's delegate list and finishes the parent context.
 */
package com.obnefen.r10k.gui.userconfigurablelogs

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ViewFlipper

import com.soldarel.go.R
import com.obnefen.r10k.Log
import com.obnefen.r10k.R10KApplication
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiContextDelegate
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.RefreshKind
import com.obnefen.r10k.gui.RequestSetStatus
import com.obnefen.r10k.gui.assist.AssistContext
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.ldm.LdmRequestSet

/**
 * This class holds the screen stack of the user configurable log flow
 */
class UserConfigLogGuiContextDelegate(root: ViewGroup, private val ac: AssistContext, private val parentGuiContext: GuiContext) : GuiContextDelegate {
    private val ctx: Context
    private val viewFlipper: ViewFlipper
    private val widgetStack = ArrayList<AssistWidgetAbstraction>()
    var position:Int

    init {
        this.ctx = root.getContext()
        // The root passed in must contain a view with this id; every push and pop works on that
        // flipper.
        viewFlipper = root.findViewById(R.id.initial_setup_viewflipper)
        position = -1;

    }

    /**
     * Overriding startNext() to start new screen
     * @param awi object of AssistWidgetAbstraction
     * Return: void
     */
    override fun startNext(awi: AssistWidgetAbstraction) {
        ac.startNext(awi)
    }

    /**
     * This is the count that buildDynamicGUI compares with the flipper's child count.
     */
    fun getStackSize(): Int {
        return widgetStack.size;
    }

    /**
     * Not used; screens are entered through enterAssistGuiWidget()
     * @param gw The GuiWidget object
     * Return: void
     */
    override fun enterGuiWidget(gw: GuiWidget) {}

    fun enterAssistGuiWidget(awi: AssistWidgetAbstraction) {

        // A widget that handles entry itself is never pushed, so the stack and the flipper stay
        // unchanged.
        if (awi!!.widget.overrideEnterwidget())
            return

        if (widgetStack.size > 0) {
            val oldTopAwi = widgetStack[widgetStack.size - 1]
            if (awi === oldTopAwi) {
                return
            }
        }

        // isFlipping is true only while the flipper cycles its children automatically; the request
        // is dropped, not queued.
        if (viewFlipper.isFlipping) {
            Log.d("enterGuiWidget", "Did not enter, as viewFlipepr is animating")
            return
        }


        if (widgetStack.size > 0) {
            val oldTopAwi = widgetStack[widgetStack.size - 1]

            if (oldTopAwi === awi) {
                Log.d("enterGuiWidget", "Did not enter, as oldTop == gw")
                return
            }

            // hide any open dialog
            parentGuiContext.hideDialogIfAny()

            // The old top loses focus before the new screen is pushed, so only the top screen is
            // focused.
            oldTopAwi.widget.onLoosingFocus()
        }

        // After the push the stack holds one more entry than the flipper has children, which makes
        // buildDynamicGUI add a frame.
        widgetStack.add(awi)

        buildDynamicGUI()
    }

    /**
     * Pops the top screen, also drops the screens below it that are skipped on return,
     * and finishes the parent context when the stack is empty
     * Return: void
     */
    override fun widgetFinished() {
        if (widgetStack.size > 0) {
            val oldTop = widgetStack.removeAt(widgetStack.size - 1)
            parentGuiContext.hideDialogIfAny()
            oldTop.widget.onLoosingFocus()

            // The popped screen's view stays in the flipper here; buildDynamicGUI removes it with
            // the back animation.
            oldTop.widget.recycle()
            ac.popWidget()
        }

        while (widgetStack.size > 0) {
            val anOldTop = widgetStack[widgetStack.size - 1]
            if (anOldTop.widget.skipWidgetOnReturn()) {
                anOldTop.widget.recycle()

                ac.popWidget()

                widgetStack.removeAt(widgetStack.size - 1)
                val childCount = viewFlipper.childCount
                // Index childCount - 2 is the view just below the popped screen's view, which is
                // still the last child. Example: with stack [A,B,C] and 3 children, finishing C
                // while B skips leaves stack [A] and children [A,C]. buildDynamicGUI then sees 2 >
                // 1 and removes C.
                viewFlipper.removeViewAt(childCount - 2)
            } else {
                break
            }
        }
        if (widgetStack.size==0){
            for (handler in parentGuiContext.listDelegate){
                if (handler is UserConfigLogGuiContextDelegate){
                    // The loop breaks right after the removal, so iteration never continues over
                    // the changed list.
                    parentGuiContext.listDelegate.remove(handler)
                    break
                }
            }
            this.parentGuiContext.widgetFinished()
        }
        // With an empty stack this returns at once, because currentWidget gives null.
        buildDynamicGUI()

    }

    /**
     * Return the gui widget object
     */
    private fun currentWidget(): GuiWidget? {
        return if (widgetStack.size > 0) {
            val anOldTop = widgetStack[widgetStack.size - 1]
            anOldTop.widget
        } else null
    }

    /**
     * Building the flip UI adding or removing the requested UI
     * Return: void
     */
    private fun buildDynamicGUI() {
        val gw = currentWidget()
        if (gw == null)
            return


        val nChildViews = viewFlipper.getChildCount()
        if (nChildViews > widgetStack.size) {
            viewFlipper.setInAnimation(ctx, R.anim.homescreen_viewflipper_in_fromleft_anim)
            viewFlipper.setOutAnimation(ctx, R.anim.homescreen_viewflipper_out_toright_anim)
            // Each call removes one child at most, so the count is off by only one here.
            viewFlipper.showPrevious()
            viewFlipper.removeViewAt(viewFlipper.getChildCount() - 1)
        } else if (nChildViews < widgetStack.size) {

            val fl = FrameLayout(viewFlipper.getContext())
            fl.setLayoutParams(FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

            // The first frame keeps the flipper's current animations.
            if (nChildViews > 0) {
                viewFlipper.setInAnimation(ctx, R.anim.homescreen_viewflipper_in_fromright_anim)
                viewFlipper.setOutAnimation(ctx, R.anim.homescreen_viewflipper_out_toleft_anim)
            }
            viewFlipper.addView(fl)
            viewFlipper.showNext()

            // Actually build children in the GUI
            gw.showAsRootWidget(fl)

        }

        // These refresh steps run on every push and pop, including when the child count already
        // matches.
        parentGuiContext.updateActionBarTitle(gw.getTopTitle(viewFlipper.getContext()))

        gw.onGainingFocus()

        updatePollTables()

        ac.updateButtons()

        val list = ArrayList<String>()
        list.add(gw.getTrackingStringInEnglish(ctx))

        parentGuiContext.trackPageView(list)
    }

    /**
     * Passes the parentGuiContext's current measurements to the current widget
     * Return: void
     */
    private fun updatePollTables() {

        try {
            val gw = currentWidget()
            gw?.valueNotificationAsRootWidget(parentGuiContext.currentMeasurements, RefreshKind.MANUAL)
        } catch (e: RuntimeException) {
            // Errors are rethrown only with developer features enabled; otherwise they are logged
            // and the screen stays up.
            if (R10KApplication.globalDeveloperFeatureEnable()) {
                throw e
            } else {
                Log.e(LOG, "updatePollTables", e)
            }
        }

    }

    /**
     * Does nothing in this flow
     * @param req LdmRequestSet object
     * @param status RequestSetStatus
     * Return: void
     */
    override fun sendRequestSetThenFinish(req: LdmRequestSet, status: RequestSetStatus) {}

    /**
     * Returns the AssistContext
     * Return: ac
     */
    override fun getAssistContext(): AssistContext {
        return ac
    }

    fun getLastPageNumber(): AssistWidgetAbstraction.PageNumber {
        return ac.lastPageNumber
    }

    fun popWidget() {
        // This pops only the assist context; widgetStack and the flipper's children stay as they
        // are.
        ac.popWidget()
    }

    companion object {
        private val LOG = "AssistGuiContextDelegate"

    }
}
