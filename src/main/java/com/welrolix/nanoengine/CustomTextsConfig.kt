/*
 * Holds a Gson-read no-answers text and puts the query in place of the literal '{QUERY}', quotes
 * included.
 */
package com.welrolix.nanoengine

import com.google.gson.annotations.SerializedName

class CustomTextsConfig {

    @SerializedName("customNoAnswersText") private var customNoAnswersText : String = ""

    fun getCustomNoAnswerText(query:String) : String {
        return customNoAnswersText.replace("'{QUERY}'", query)
    }

}
