/*
 * Supplies the shared behavior of the report screens. Subclasses implement the abstract hooks that
 * build views, preview the report online or offline, and load or save its JSON data. The concrete
 * helpers share the finished report in three ways. sendEmail attaches the PDF, and for some users
 * a matching CSV, through a FileProvider URI. viewPDF opens a PDF in an external viewer.
 * sendEmailWithReport renders every RecyclerView row into one bitmap, puts it in the media store
 * and shares it through a chooser. Each send path records the file name as sent in
 * gc.reportStatusStorage before it starts the activity, and it tracks the send only if that start
 * does not throw.
 */
package com.obnefen.r10k.reportv3

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.ti.ti_oad.R
import com.obnefen.adobeanalytics.AdobeTracker
import com.obnefen.cloud.CloudManager
import com.obnefen.r10k.FileManager
import com.obnefen.r10k.Log
import com.obnefen.r10k.R10kActionBar
import com.obnefen.r10k.UriUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.R10KPreferences
import com.obnefen.r10k.gui.R10kDialog
import com.obnefen.r10k.report.ReportDataHolder
import com.obnefen.v26changes.GenericFileProvider

import java.io.ByteArrayOutputStream
import java.io.File

/**
 * This is a base report widget, common class of all PDF reporting classes that contains common methods and behaviors.
 */
abstract class BaseReportWidget constructor(gc: GuiContext, name: String, id: Int) : GuiWidget(gc, name, id) {


    /**
     * MIME type for the email intents built by sendEmail; sendReportEmail sets the same literal
     * directly.
     */
    private val intentType = "message/rfc822"

    /**
     * Debug message logged when no activity can handle an email intent.
     */
    private val emailClientError = "No email clients found... ignoring"

    /**
     * Empties the default bar and hands back the same instance, so report screens show no default
     * actions.
     */
    override fun getActionBar(defBar: R10kActionBar): R10kActionBar {
        defBar.clear()
        return defBar
    }

    override fun isDynamicName(): Boolean {
        return true
    }

    abstract fun initializeViews(rootLayout: ViewGroup)

    abstract fun reportPreviewOnline(jsonDataRemove: Boolean, isGRFEmail: Boolean)

    abstract fun reportPreviewOffline()

    abstract fun getJsonData(status: Boolean)

    abstract fun saveJsonData()

    override fun getAppKind(): App {
        return App.REMOTE
    }

    /**
     * Resolves the height in pixels. It tries the app theme's actionBarSize first, then the
     * platform attribute on API 11 and up, and falls back to 0 when neither resolves.
     */
    private fun getActionBarHeight(context: Context): Int {
        val tv = TypedValue()
        var actionBarHeight = 0
        if (context.theme.resolveAttribute(R.attr.actionBarSize, tv, true)) {
            // Converts the complex dimension to whole pixels at the current density, for example
            // 56dp at density 3.0 gives 168px.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(
                tv.data,
                context.resources.displayMetrics
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && context.theme.resolveAttribute(
                android.R.attr.actionBarSize,
                tv,
                true
            )
        ) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(
                tv.data,
                context.resources.displayMetrics
            )
        }
        return actionBarHeight
    }

    /**
     * Dialog for show alert inside the report
     */
    fun reportDialog(title: Int, error: Int, callback: MixitReportWidget.DialogCallback) {
        // Single-button dialog: callback.showPreview runs only when the OK button is pressed.
        val reply: R10kDialog = gc.createDialog()
        reply.setYesButtonText(com.soldarel.go.R.string.general_ok)
        reply.setTitle(title)
        reply.setText(error)
        reply.setYesListener { callback.showPreview() }
        reply.show()
    }

    fun archiveToast(context: Context, rootView: ViewGroup) {


        val inflater = LayoutInflater.from(context)
        val toastLayout = inflater.inflate(
            com.soldarel.go.R.layout.report_archive_toast_layout,
            rootView.findViewById(com.soldarel.go.R.id.toast_layout_root)
        )
        val toast = Toast(context)
        // The toast is stretched to full width and pinned to the top, offset down by the action
        // bar height so it sits just below the bar.
        toast.setGravity(Gravity.FILL_HORIZONTAL or Gravity.TOP, 0, getActionBarHeight(context))
        toast.duration = Toast.LENGTH_LONG
        toast.view = toastLayout
        toast.show()
    }

    fun sendEmail(context: Context, fileManager: FileManager, reportName: String) {
        // The multi-attachment path needs all three conditions: user level of at least 1000,
        // isMagna, and the CSV preference. Otherwise only the PDF is attached.
        if (R10KPreferences.getCurrentUserLevel() >= 1000 && isMagna
            && R10KPreferences.isReportGeniCSVData()
        ) {
            val email = Intent(Intent.ACTION_SEND_MULTIPLE)
            email.type = intentType
            val attachmentFiles = ArrayList<File>()
            attachmentFiles.add(File(fileManager.reportV2Dir.absolutePath + "/" + reportName))
            // The CSV name is derived from the PDF name, for example "Pump.pdf" becomes "Pump.csv"
            // and is looked up in csvReportDir. Every ".pdf" occurrence in the name is replaced.
            val csvName = reportName.replace(".pdf", ".csv")
            attachmentFiles.add(File(fileManager.csvReportDir.absolutePath + "/" + csvName))

            val list = ArrayList<Uri>()
            for (file: File in attachmentFiles) {
                // Only files present on disk are attached, so a missing CSV is skipped without
                // error.
                if (file.exists()) {
                    email.type = intentType
                    val uri = GenericFileProvider.getUriForFile(
                        gc.context,
                        "com.soldarel.go.GenericFileProvider",
                        file
                    )
                    // The permission grant is applied to each URI against this intent before the
                    // URI joins the stream list.
                    UriUtils.grantAllUriPermissions(gc.context, email, uri)
                    list.add(uri)
                }
            }

            // If neither file exists, no EXTRA_STREAM is set and the email is sent without
            // attachments.
            if (!list.isEmpty()) {
                email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list)
            }

            email.putExtra(
                Intent.EXTRA_SUBJECT,
                context.resources.getString(com.soldarel.go.R.string.report_report)
            )

            try {
                // The send status is stored before startActivity. If no email client exists, the
                // exception is caught and logged, the status stays recorded, and neither tracking
                // call runs.
                gc.reportStatusStorage.storeFilenameSendStatus(reportName, true)
                gc.startActivity(email)

                AdobeTracker.getInstance().trackAdobeEmailReport()
                trackReportEmailed()
            } catch (ex: ActivityNotFoundException) {
                Log.d("", emailClientError)
            }
        } else {
            // Create the email intent and send it
            val email = Intent(Intent.ACTION_SEND)
            email.type = intentType

            // This single-attachment path does not check that the PDF exists before building its
            // URI.
            val uri = GenericFileProvider.getUriForFile(
                gc.context,
                "com.soldarel.go.GenericFileProvider",
                File(fileManager.reportV2Dir.absolutePath + "/" + reportName)
            )
            UriUtils.grantAllUriPermissions(gc.context, email, uri)
            email.putExtra(Intent.EXTRA_STREAM, uri)

            email.putExtra(
                Intent.EXTRA_SUBJECT,
                context.resources.getString(com.soldarel.go.R.string.report_report)
            )
            try {
                gc.reportStatusStorage.storeFilenameSendStatus(reportName, true)
                gc.startActivity(email)

                AdobeTracker.getInstance().trackAdobeEmailReport()
                trackReportEmailed()
            } catch (ex: ActivityNotFoundException) {
                Log.d("", emailClientError)
            }
        }
    }

    fun viewPDF(file: File, context: Context) {
        val intent = Intent(Intent.ACTION_VIEW)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val uri = GenericFileProvider.getUriForFile(
                context,
                "com.soldarel.go.GenericFileProvider",
                file
            )
            intent.data = uri
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/pdf")
            intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
        }
        try {
            // The widget is finished only after the viewer launches. If no viewer exists, a short
            // toast appears and the widget stays open.
            gc.startActivityForResult(intent, 0)
            gc.widgetFinished()
            gc.widgetFinished()
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, com.soldarel.go.R.string.pdf_android_no_viewer, Toast.LENGTH_SHORT).show()
        }
    }

    // Email Report
    fun sendEmailWithReport(
        context: Context,
        recyclerView: RecyclerView,
        reportNameValue: String?,
        isGRFEmail: Boolean
    ) {
        // The rows are captured as an image rather than sending the PDF file.
        val bmp = getBitmapFromView(recyclerView)
        sendReportEmail(reportNameValue, bmp, context, isGRFEmail)

    }

    // Renders every adapter item into one tall bitmap
    private fun getBitmapFromView(recyclerView: RecyclerView): Bitmap? {
        val returnedBitmap: Bitmap?
        val adapter = recyclerView.adapter
        if (adapter != null) {
            val size = adapter.itemCount
            val bitmaps = ArrayList<Bitmap>()
            var height1 = 0
            // Each row is bound into a fresh off-screen view holder, measured at the first visible
            // child's width with unbounded height, laid out, given a white background and captured
            // from its drawing cache.
            for (i in 0 until size) {
                val holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i))
                adapter.onBindViewHolder(holder, i)
                holder.itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        recyclerView.getChildAt(0).width,
                        View.MeasureSpec.EXACTLY
                    ),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                holder.itemView.layout(
                    0,
                    0,
                    recyclerView.getChildAt(0).width,
                    holder.itemView.measuredHeight
                )
                holder.itemView.setBackgroundColor(Color.WHITE)
                holder.itemView.isDrawingCacheEnabled = true
                holder.itemView.buildDrawingCache()
                val drawingCache = holder.itemView.drawingCache
                if (drawingCache != null) {
                    bitmaps.add(drawingCache)
                }
                // Heights are summed even when a row yields no drawing cache. For example, rows of
                // 200, 350 and 120 px make a 670 px tall bitmap.
                height1 += holder.itemView.measuredHeight
            }

            // The width comes from getChildAt(0), so at least one row must already be laid out on
            // screen.
            returnedBitmap = Bitmap.createBitmap(
                recyclerView.getChildAt(0).width,
                height1,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(returnedBitmap)
            val paint = Paint()
            var iHeight = 0
            try {
                for (i in bitmaps.indices) {
                    val bmp = bitmaps[i]
                    // Each row is drawn directly below the previous one, offset by the running
                    // height, and recycled once it has been copied.
                    canvas.drawBitmap(bmp, 0f, iHeight.toFloat(), paint)
                    iHeight += bmp.height
                    bmp.recycle()
                }
            } catch (e: Exception) {
                // If drawing fails, the error is logged and the partly drawn bitmap is still
                // returned.
                Log.e("error", e.message)
            }

        } else {
            returnedBitmap = null
        }
        return returnedBitmap
    }

    // Email the report
    private fun sendReportEmail(
        reportName: String?,
        bitmap: Bitmap?,
        context: Context,
        isGRFEmail: Boolean
    ) {
        val emailIntent =
            Intent(Intent.ACTION_SEND)
        emailIntent.type = "message/rfc822"
        arrayOfNulls<String>(1)[0] = "reports@vendor.example"

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getGRFEmailSubject(gc))
        // reportName must be non-null here. It serves as the image title and as the key for the
        // sent status.
        val uri = getImageUri(context, bitmap, reportName!!)
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri)

        UriUtils.grantAllUriPermissions(gc.context, emailIntent, uri)

        try {
            gc.reportStatusStorage.storeFilenameSendStatus(reportName, true)
            // A chooser is used so the user picks the sharing app each time, titled with the email
            // string.
            val shareIntent = Intent.createChooser(
                emailIntent,
                gc.context.resources.getString(com.soldarel.go.R.string.general_email)
            )
            gc.startActivity(shareIntent)

            AdobeTracker.getInstance().trackAdobeEmailReport()
            trackReportEmailed()
        } catch (ex: ActivityNotFoundException) {
            Log.d("GuiWidget", emailClientError)
        }
    }

    // Get Image Uri from Bitmap
    private fun getImageUri(inContext: Context, inImage: Bitmap?, title: String?): Uri {
        val bytes = ByteArrayOutputStream()
        inImage!!.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // The bitmap is saved into the shared image store under the given title, and the returned
        // string is parsed into the URI that gets attached.
        val path =
            MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, title, null)
        return Uri.parse(path)
    }

    // Builds the report file name from the report data
    fun getFileName(): String {
        // The name comes from the singleton's current title, author and service report ID, so it
        // reflects whatever report data was loaded last.
        val reportDataHolder = ReportDataHolder.getInstance()
        return CloudManager.generateFileNameWithoutSpecialChar(
            reportDataHolder.reportTitle,
            reportDataHolder.reportAuthor,
            reportDataHolder.reportServiceReportID
        )
    }
}
