/*
 * One carousel entry with a title, a subtitle, an optional image and a default flag; its options
 * are read from JSON "options" or "persistentOptions".
 */
package com.welrolix.nanoengine.model

import com.google.gson.annotations.SerializedName
import com.welrolix.nanoengine.model.conversation.statement.QuickOption

data class MultiAnswerItem (val title: String, val subtitle: String, val imageUrl:String? = null, val isDefault: Boolean = false, @SerializedName(value = "options", alternate = ["persistentOptions"])
                            var persistentOptions: List<QuickOption>? = null) {


}
