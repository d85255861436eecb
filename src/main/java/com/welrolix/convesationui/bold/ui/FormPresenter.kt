package com.welrolix.convesationui.bold.ui

/**
 * Shows a chat form: builds its fields and submits what was entered.
 */
interface FormPresenter {
    fun build()
    fun submit()
}
