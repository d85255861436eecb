/*
 * Builds feedback views for FeedbackElement items through a replaceable factory, whose default
 * create method picks the view by display type.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import com.welrolix.convesationui.structure.feedback.FeedbackUIAdapter
import com.welrolix.convesationui.views.FeedbackIconicView
import com.welrolix.convesationui.views.FeedbackTextualView
import com.welrolix.nanoengine.chatelement.FeedbackElement

class FeedbackUIProvider: UIProvider<FeedbackUIProvider.FeedbackFactory, FeedbackUIAdapter, FeedbackElement>() {

    /**
     * Starts as Defaults, so the built-in choice applies until another FeedbackFactory is
     * assigned.
     */
    override var overrideFactory: FeedbackFactory = FeedbackFactory.Defaults()


    interface FeedbackFactory {
        fun create(context: Context, feedbackDisplayType: Int): FeedbackUIAdapter {
            // Only 0 gives the iconic view; any other value, such as 1 or -1, gives the textual
            // view.
            return if (feedbackDisplayType == 0) {
                FeedbackIconicView(context)
            } else {
                FeedbackTextualView(context)
            }
        }

        // Overrides nothing, so it uses the interface's default create.
        class Defaults: FeedbackFactory
    }

}
