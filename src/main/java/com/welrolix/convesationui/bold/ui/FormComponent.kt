package com.welrolix.convesationui.bold.ui

/**
 * A field view of a chat form: it validates its input and gives the value entered.
 */
interface FormComponent {
    fun validate(): Boolean
    fun getData(): String?
    fun onError(errorType: String)
}
