/*
 * Holds suggested words and an article id whose getter drops one trailing double quote.
 */
package com.welrolix.nanoengine.model

data class AutocompleteAnswer(val words: String) {

    var articleId: String = "0"
        get() {
            return field.removeSuffix("\"")
        }
}
