/*
 * Holds optional chatbar styling settings, each staying null until a caller sets it.
 */
package com.welrolix.convesationui.views

import com.welrolix.nanoengine.model.configuration.StyleConfig

class ChatbarCmpConfig {
    var textStyle: StyleConfig? = null
    var drawableLocation: Int? = null
    var compoundDrawablesPadding: Int? = null
    var gravity: Int? = null
}
