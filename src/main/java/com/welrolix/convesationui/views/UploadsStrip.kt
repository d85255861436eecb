/*
 * Builds a FrameLayout strip that shows a count of in-flight uploads and a fading marquee message
 * for each upload start, end or failure. Upload notifications arrive through the notifier object,
 * which routes them by their string name: a start adds to the uploads list, an end or failure
 * removes from it, and progress is only logged. Each add or remove re-renders the summary text
 * from the list size. When the list is empty after an end or failure, an idle CmpEvent goes to
 * eventListener. The init block builds the container and summary only for a non-null Context, then
 * enables notifications, which inflates the marquee.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.TextView

import com.garrilio.core.FileUploadInfo
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.CmpEvent
import com.welrolix.convesationui.structure.ProgressNotification
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.convesationui.structure.UploadNotification
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.DispatchContinuation
import com.welrolix.sdkcore.utils.Notifiable
import com.welrolix.sdkcore.utils.Notification

import kotlin.properties.Delegates

internal class UploadsStrip(context: Context?) : StripView<FrameLayout, Unit>(),
    UploadsCmpAdapter {

    override var isFloating: Boolean = false

    /**
     * Holds the uploads in progress, and its size is the number shown in the summary. Removal goes
     * by equals and takes only the first match, so two starts for the same upload need two ends.
     */
    private var uploads: ArrayList<FileUploadInfo> = arrayListOf()

    // the marquee view is inflated the first time notifications get enabled
    override var showNotifications: Boolean by Delegates.observable(false) { _, _: Boolean, new: Boolean ->
        if (new && marquee == null){
            // The marquee is inflated against stripContainer for its layout params but not
            // attached, so the next lines add it explicitly. The null check means switching
            // notifications on again never inflates a second marquee.
            marquee = LayoutInflater.from(context).inflate(R.layout.marquee_text,  stripContainer, false) as TextView
            marquee?.visibility = View.INVISIBLE
            stripContainer.addView(marquee)
        }
    }

    /**
     * This line must stay above the init block: initializers run top to bottom, so this null
     * assignment runs before init inflates the marquee rather than overwriting it.
     */
    private var marquee: TextView? = null

    init {
        context?.let {
            stripContainer = FrameLayout(it).apply { layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }
            uploadsSummary = TextView(it).apply {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)
                textSize = 12.0f
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
            }
            stripContainer.addView(uploadsSummary)
            // Setting this after adding the summary places the marquee as the later child, so the
            // FrameLayout draws it on top.
            showNotifications = true
        }
    }

    override fun clear() {
        super<StripView>.clear()
        // Only the text and the list are reset here; no idle event is sent.
        uploadsSummary.text = ""
        uploads.clear()
    }

    @Synchronized
    private fun marqueeMsg(msg: String){

        // Does nothing when no marquee was inflated or notifications are off.
        marquee?.takeIf { showNotifications }?.apply {

            text = msg
            isSelected = true
            visibility = View.VISIBLE

            // Each message restarts a one-second fade from opaque to transparent. fillAfter keeps
            // it transparent while its visibility stays VISIBLE.
            AlphaAnimation(1.0f, 0.0f).apply{
                duration = 1000 // duration of the fade-out
                fillAfter = true
                startAnimation(this)
            }
        }
    }

    @Synchronized
    private fun updateData(){
        // The count is taken from the list, e.g. two starts then one end shows 1.
        uploadsSummary.text = uploadsSummary.context.getString(R.string.file_uploads_summary, uploads.size)
    }

    override val notifier: Notifiable = object : Notifiable {

        override fun onNotify(notification: Notification, dispatcher: DispatchContinuation) {
            Log.d("uploadStrip", "got notification " + notification.notification)
            // Names not listed here are ignored. Each cast assumes the sender used the matching
            // notification class; otherwise it throws ClassCastException.
            when (notification.notification){
                "upload_start" -> (notification as UploadNotification).apply {
                    uploads.add(uploadInfo)
                    marqueeMsg(uploadsSummary.context.getString(R.string.file_uploads_start, uploadInfo.name))
                    updateData()
                }
                "upload_end" -> (notification as UploadNotification).apply {
                    uploadEnded(uploadInfo, R.string.file_uploads_end)
                }
                "upload_failed" -> (notification as UploadNotification).apply {
                    uploadEnded(uploadInfo, R.string.file_uploads_failed)
                }
                "upload_progress" ->  (notification as ProgressNotification).apply {
                    Log.i("UploadsString","got progress info for ${uploadInfo.name}: uploaded $progress%")
                }
            }
        }

        // An end and a failure differ only in the marquee string resource.
        private fun uploadEnded(uploadInfo: FileUploadInfo, marqueeRes: Int) {
            uploads.remove(uploadInfo)
            marqueeMsg(uploadsSummary.context.getString(marqueeRes, uploadInfo.name))
            updateData()
            // Fires only when nothing is left, e.g. two starts then one end leaves size 1 and
            // sends no event, while the second end leaves 0 and sends "idle".
            eventListener?.takeIf { uploads.size == 0 }?.invoke(CmpEvent("uploadsCmp","idle"))
        }

        override fun notifications(): ArrayList<String> = arrayListOf("upload_start", "upload_end", "upload_progress", "upload_failed")
    }


    /**
     * Assigned only in init, and only when a Context was given.
     */
    private lateinit var uploadsSummary: TextView

    override fun gravity(gravity: Int) {
        (uploadsSummary.layoutParams as FrameLayout.LayoutParams).gravity = gravity
    }

    override fun notificationsGravity(gravity: Int) {
        (marquee?.layoutParams as? FrameLayout.LayoutParams)?.gravity = gravity
    }

    override fun notificationsTextStyle(styleConfig: StyleConfig) {
        marquee?.setStyleConfig(styleConfig)
    }
}
