/*
 * Defines what a feedback view accepts: options, a label, the chosen result, a listener and style
 * settings. Every method defaults to doing nothing, so an implementer overrides only the calls it
 * uses.
 */
package com.welrolix.convesationui.structure.feedback

import com.welrolix.convesationui.structure.ViewContainer
import com.welrolix.nanoengine.model.configuration.StyleConfig

interface FeedbackUIAdapter: ViewContainer {

    fun setOptions(feedbackOption: List<Pair<String, FeedbackOption>>) {/*empty*/}
    fun setLabel(label: String){/*empty*/}
    fun setFeedback(feedback: String){/*empty*/}
    fun setListener(listener: FeedbackListener){/*empty*/}

    fun setStyleConfig(styleConfig: StyleConfig){/*empty*/}
}
