/*
 * Holds the chat input's drawables for the upload, microphone and send buttons, loaded from
 * selector resources when constructed, plus flags that let ChatAutocompleteView hide the upload
 * and mic controls.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.welrolix.convesationui.R

class ChatAutocompleteUIConfig(context: Context) : AutocompleteViewUIConfig(context){

    var uploadImage: Drawable = ContextCompat.getDrawable(context,R.drawable.attach_selector)!!
    var showUpload = true

    var micImage: Drawable = ContextCompat.getDrawable(context,R.drawable.speech_mic_selector)!!
    var showMic = true

    var sendImage: Drawable = ContextCompat.getDrawable(context,R.drawable.send_selector)!!

}
