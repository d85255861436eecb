/*
 * Shows the queue position in a single TextView inside a LinearLayout strip that floats over the
 * conversation. The constructor builds the container and text only when a context is given.
 * Position updates arrive as "queue_position" notifications and are rendered through a string
 * resource. The style and gravity overrides forward to the text view and container.
 */
package com.welrolix.convesationui.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.garrilio.core.InQueueEvent
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.DispatchContinuation
import com.welrolix.sdkcore.utils.Notifiable
import com.welrolix.sdkcore.utils.Notification

class QueueViewImp(context: Context?): StripView<LinearLayout,Unit>(), QueueCmpAdapter {

    /**
     * Unlike the interface default, this is a real stored value that starts as true.
     */
    override var isFloating = true

    /**
     * Stays uninitialised when the context is null, so later style calls or notifications would
     * throw on access.
     */
    private lateinit var queueText: TextView

    /**
     * The getter builds a new listener object on each access.
     */
    override val notifier: Notifiable
        get() = object : Notifiable {
            @SuppressLint("SetTextI18n")
            override fun onNotify(notification: Notification, dispatcher: DispatchContinuation) {

                when (notification.notification) {
                    "queue_position" -> {
                        (notification.data as? InQueueEvent)?.let {
                            Log.i(TAG, "got position update: position=${it.position}, enableCancel=${it.enableCancel}")

                            // The branded position is the first format argument and the numeric
                            // position the second, so position 3 is passed as "3".
                            queueText.text = queueText.context.getString(R.string.queue_position_display, it.positionBranded, it.position.toString())
                        }
                    }
                }
            }

            // This list must match the keys handled in onNotify, or updates are never delivered or
            // never rendered.
            override fun notifications(): ArrayList<String> = arrayListOf("queue_position")
        }

    init{
        context?.let {
            stripContainer = LinearLayout(it).apply {
                // The strip takes full width and only the height its text needs.
                layoutParams = FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            }

            queueText = TextView(it)
            stripContainer.addView(queueText)
        }
    }

    override fun setTextStyle(styleConfig: StyleConfig) {
        queueText.setStyleConfig(styleConfig)
    }

    override fun gravity(gravity: Int) {
        // This positions the strip's children, not the strip itself within its parent.
        stripContainer.gravity = gravity
    }

    override fun locateOnTop() {
        layoutGravity(Gravity.TOP)
    }

    companion object {
        const val TAG = "QueuePosition"
    }
}
