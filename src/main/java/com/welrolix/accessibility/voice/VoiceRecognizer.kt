/*
 * Abstract base that keeps a context and optional output and action views for subclasses;
 * bindOutputView returns this so calls can be chained.
 */
package com.welrolix.accessibility.voice

import android.content.Context
import android.view.View
import android.widget.TextView

abstract class VoiceRecognizer protected constructor(protected var context: Context) {

    protected var textView: TextView? = null
    protected var actionView: View? = null

    fun bindOutputView(textView: TextView): VoiceRecognizer {
        this.textView = textView
        return this
    }
}
