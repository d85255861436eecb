/*
 * Binds a feedback chat element to a FeedbackUIAdapter in a chat list row. bind builds two options
 * from the element's positive and negative values and the controller's feedback configuration, and
 * sets the label. It then either shows a choice that was already recorded or attaches a
 * FeedbackListenerHolder. When tapped, the holder writes the choice into the element, tells the
 * adapter to show it, and sends a "user_action" event to the controller. The holder is cached in
 * feedbackListener until clear resets it.
 */
package com.welrolix.convesationui.structure.feedback

import android.util.Log
import androidx.core.content.ContextCompat
import com.garrilio.core.UserEvent
import com.welrolix.convesationui.R
import com.welrolix.convesationui.bot.InstantFeedbackController
import com.welrolix.convesationui.viewholder.base.ChatElementViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.nanoengine.chatelement.ChatElement
import com.welrolix.nanoengine.chatelement.FeedbackElement
import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.defaultsTo

class FeedbackViewHolder (var feedbackUIAdapter: FeedbackUIAdapter?,
                          controller: UIElementController): ChatElementViewHolder(feedbackUIAdapter?.view, controller) {

    var feedbackListener: FeedbackListener? = null

    override fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int) {
        // Elements of any other type are ignored, and the view is left as it was.
        val feedbackElement = element as? FeedbackElement ?: return

        feedbackUIAdapter?.run {

            setOptions(getFeedbackOptions(feedbackElement))

            val feedbackCustomText = controller.feedbackConfiguration.customiseText
            // The label comes from the configuration's customiseText, resolved through defaultsTo
            // with the instant_feedback_label string.
            setLabel(feedbackCustomText.defaultsTo(itemView.context,R.string.instant_feedback_label))

            // A recorded selectedType takes priority: the row is shown locked on that choice, and
            // no listener is attached.
            if (feedbackElement.selectedType != null){
                Log.d("feedback", "bind: feedback was already posted on this element ${feedbackElement.statement.articleId} of type ${feedbackElement.selectedType}")
                setFeedback(feedbackElement.selectedType!!)
            }else{
                // Unanswered elements above the last unremovable position are cleared and get no
                // listener. For example, with lastUnremovablePosition 5, position 3 is cleared,
                // while position 5 gets a listener; a lastUnremovablePosition of 0 always attaches
                // one.
                if (lastUnremovablePosition>0 && position < lastUnremovablePosition ){
                    this@FeedbackViewHolder.clear()
                    return
                }

                // The holder is created once and reused across binds until clear sets it back to
                // null.
                if (feedbackListener == null){
                    feedbackListener = FeedbackListenerHolder(feedbackElement, this, controller)
                }

                setListener(feedbackListener!!)
            }
        }
    }

    /**
     * The positive option comes first, then the negative, each keyed by the element's own value.
     * FeedbackViewDummy wires a button only for the keys "positive" and "negative".
     */
    private fun getFeedbackOptions(feedbackElement: FeedbackElement): List<Pair<String, FeedbackOption>> {
        val feedbackConfiguration = controller.feedbackConfiguration

        return listOf(feedbackElement.positiveValue to
                FeedbackOption(feedbackElement.positiveValue,
                feedbackConfiguration.positiveButtonText.defaultsTo(itemView.context, R.string.instant_feedback_yes),
                itemView.context?.let { ContextCompat.getDrawable(it, R.drawable.fb_pos_icon_selector) }),

                feedbackElement.negativeValue to
                        FeedbackOption(feedbackElement.negativeValue,
                feedbackConfiguration.negativeButtonText.defaultsTo(itemView.context, R.string.instant_feedback_no),
                itemView.context?.let { ContextCompat.getDrawable(it, R.drawable.fb_neg_icon_selector) }))
    }

    /**
     * Resets the adapter and drops the cached listener, so the next bind creates a holder for its
     * own element.
     */
    override fun clear() {
        feedbackUIAdapter?.clear()
        feedbackListener = null
    }

    /**
     * Declared open with protected fields, so subclasses can reuse the recording and event steps.
     */
    open class FeedbackListenerHolder (
            protected var feedbackElement: FeedbackElement,
            protected val feedbackUIAdapter: FeedbackUIAdapter?,
            protected val controller: EventListener?): FeedbackListener{

        override fun onFeedback(feedback: FeedbackOption?) {
            if (feedback == null) {
                Log.e("feedback", "onFeedback: feedbackOption is null")
                return
            }
            // Stored on the element, so a later bind takes the selectedType branch and shows the
            // choice instead of live buttons.
            feedbackElement.selectedType = feedback.value

            Log.d("feedback", "onFeedback: passing feedback of type ${feedback.value} for ${feedbackElement.statement.articleId}}")
            // Locks the view on the choice before the event is sent.
            feedbackUIAdapter?.setFeedback(feedback.value)

            /**
             * generate user action feedback
             */
            controller?.handleEvent(
                    "user_action",
                    UserEvent("feedback",
                            InstantFeedbackController.feedbackSelectionEventOption(feedback, feedbackElement.statement)
                    )
            )
        }

    }
}
