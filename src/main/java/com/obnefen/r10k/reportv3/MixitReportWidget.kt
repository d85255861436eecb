/*
 * Shows a generated report either as a server-rendered PDF or as a local list preview, choosing by
 * the preview-mode string, the archive flag and the network state read when the views are built.
 * showAsRootWidget must run first: it sets the lateinit context and a fresh uuid, then
 * initializeViews inflates the layout and branches. On the online path jsonRoot is posted through
 * CloudManager; success records the report in the local database and opens the PDF. Failure offers
 * a dialog that falls back to rebuilding the JSON and showing it locally. jsonRoot is shared
 * state: getJsonData and saveJsonData replace it, and both preview methods read it.
 */
package com.obnefen.r10k.reportv3

import android.content.Context
import android.os.AsyncTask
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soldarel.go.R
import com.obnefen.azure.ArchiveWidget
import com.obnefen.azure.Reports
import com.obnefen.cloud.CloudManager
import com.obnefen.r10k.FileManager
import com.obnefen.r10k.Log
import com.obnefen.r10k.R10kHomeScreen
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.R10KPreferences
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.gui.report.MenuReportView
import com.obnefen.r10k.gui.report.ReportDataBaseHelper
import com.obnefen.r10k.report.R10kReportV2
import com.obnefen.r10k.report.ReportDataHolder
import com.obnefen.r10k.reportv3.model.RecyclerViewItems

import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.UUID

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * jsonObject becomes the initial jsonRoot, which is used as given only in the previewPDFOffline,
 * previewPDFOnline and archive branches. reportID is used only to update an existing database row
 * in previewPDFOnline mode.
 */
class MixitReportWidget(gc: GuiContext, name: String, id: Int, reportName: String, isArchive:
    Boolean, jsonObject: JSONObject, reportID: String, previewPDFMode: String ) :
    BaseReportWidget(gc, name, id)
{
    private lateinit var context: Context
    private lateinit var fileManager: FileManager
    private lateinit var recyclerView: RecyclerView

    private lateinit var layoutIntroSection: RelativeLayout
    private lateinit var layoutPreviewSection: RelativeLayout

    private lateinit var viewGroupExport: ViewGroup

    private lateinit var btArchive: Button
    private lateinit var btMailUser: Button
    private lateinit var btEmailSoldarel: Button
    private lateinit var btPDFSend: Button
    private lateinit var btCancel: Button

    private lateinit var tvInfo: TextView
    private lateinit var tvOk: TextView

    /**
     * Read once in initializeViews, so later connectivity changes are not seen; it also gates
     * cancelRequest.
     */
    private var isOnline: Boolean = false

    /**
     * Used as a regex pattern, but it has no special characters, so it strips the literal prefix
     * from stored image and signature paths.
     */
    private val fileRegex = "file://"

    private val reportNameValue: String = reportName

    private val isArchiveStatus: Boolean = isArchive

    val isPreviewPDF = previewPDFMode

    /**
     * Set by reportPreviewOnline and read by cancelRequest; it stays null until an online preview
     * is started.
     */
    private var call: Call<ResponseBody> ?= null

    /**
     * Replaced with a new object by getJsonData and saveJsonData before they fill it in the
     * background, so readers see whichever object is current.
     */
    private var jsonRoot = jsonObject

    /**
     * Cleared and refilled on every reportPreviewOffline call, so repeated previews do not
     * duplicate items.
     */
    private val recyclerViewItems = ArrayList<RecyclerViewItems>()

    private val TAG = "MixitReportWidget"

    private val reportIDDatabase = reportID

    /**
     * Shared by saveJSONDataInDb and SaveJsonTask. The task opens it in the background and closes
     * it only in onPostExecute.
     */
    private var reportDatabase: ReportDataBaseHelper? = null

    /**
     * Serves as the report id for the main row and for every image and signature row, which links
     * them in the database.
     */
    private var uuid: UUID?=null

    /**
     * Implemented inline by reportPreviewOnline and handed to reportDialog to decide what to show
     * after an online failure.
     */
    interface DialogCallback
    {
        fun showPreview()
    }

    override fun showAsRootWidget(rootLayout: ViewGroup?)
    {
        super.showAsRootWidget(rootLayout)
        // Throws if rootLayout is null. context must be assigned before initializeViews, which
        // reads it at once.
        context = rootLayout!!.context
        fileManager = gc.fileManager
        // A new id is made each time the widget is shown, so each showing saves rows under a
        // different report id.
        uuid = UUID.randomUUID()
        initializeViews(rootLayout)
    }

    override fun initializeViews(rootLayout: ViewGroup)
    {
        val view: ViewGroup = GuiWidget.inflateViewGroup(R.layout.report_preview, rootLayout)
        layoutIntroSection = view.findViewById(R.id.introSection)
        layoutPreviewSection = view.findViewById(R.id.previewSection)
        tvInfo = view.findViewById(R.id.tv_info)
        tvOk = view.findViewById(R.id.tv_ok)
        recyclerView = view.findViewById(R.id.recycle_view_report)
        btArchive = view.findViewById(R.id.btArchive)
        viewGroupExport = view.findViewById(R.id.report_wizard_confirm_export)
        btMailUser = viewGroupExport.findViewById(R.id.report_export_user_email)
        btEmailSoldarel = viewGroupExport.findViewById(R.id.report_export_soldarel_email)
        btPDFSend = view.findViewById(R.id.btSendPDF)
        btCancel = viewGroupExport.findViewById(R.id.report_confirm_cancel)

        // Example: with an empty mode string, archive true and no network, the passed JSON is
        // shown locally. With archive true and a network, it is sent as is. Without archive and
        // offline, the JSON is built and saved, then tvOk is awaited. Without archive and online,
        // it is built and then sent with the archive flag true.
        isOnline = Utils.isNetworkConnected(context)

        if(isPreviewPDF == "previewPDFOffline"){
            displayOfflineReport()
        }else if (isPreviewPDF == "previewPDFOnline"){
            archiveToast(context, view)
            layoutIntroSection.visibility = View.VISIBLE
            tvOk.visibility = View.GONE
            layoutPreviewSection.visibility = View.GONE
            tvInfo.text = context.getString(R.string.report_online_info)
            // The second argument, forwarded to getPdfFromOnline, is true here but false in the
            // online archive branch below.
            reportPreviewOnline(true, true)
        }else{
            if (isArchiveStatus && !isOnline)
            {
                viewStatusWhenArchive()
                layoutPreviewSection.visibility = View.VISIBLE
                reportPreviewOffline()
            }
            else if (isArchiveStatus && isOnline)
            {
                archiveToast(context, view)
                layoutIntroSection.visibility = View.VISIBLE
                tvOk.visibility = View.GONE
                layoutPreviewSection.visibility = View.GONE
                tvInfo.text = context.getString(R.string.report_online_info)
                reportPreviewOnline(true, false)
            }
            else if (!isArchiveStatus && !isOnline)
            {
                archiveToast(context, view)
                layoutIntroSection.visibility = View.VISIBLE
                val reportOfflineInfo = context.getString(R.string.report_offline_info)
                tvInfo.text = reportOfflineInfo
                // The same string is set first as plain text and then rendered as HTML by setHTML.
                GuiWidget.setHTML(tvInfo, reportOfflineInfo)
                // tvOk stays visible in this branch but is disabled until SaveJsonTask finishes.
                saveJsonData()
            }
            else if (!isArchiveStatus && isOnline)
            {
                archiveToast(context, view)
                layoutIntroSection.visibility = View.VISIBLE
                tvOk.visibility = View.GONE
                layoutPreviewSection.visibility = View.GONE
                tvInfo.text = context.getString(R.string.report_online_info)
                getJsonData(true)
            }
        }

        // Shows the local preview of jsonRoot, which in the offline branch saveJsonData has
        // filled.
        tvOk.setOnClickListener()
        {
            displayOfflineReport()
        }

        btArchive.setOnClickListener()
        {
            // The current widget is finished before the archive widget is entered.
            gc.widgetFinished();
            gc.enterGuiWidget(ArchiveWidget(gc, context.getString(R.string.wn_Archive),
                11122, context.applicationContext))
        }

        btMailUser.setOnClickListener()
        {
            viewGroupExport.visibility = View.GONE
            // The final false selects the user recipient; the Soldarel path below passes true.
            sendEmailWithReport(context, recyclerView, getFileName(), false)
        }

        // Only users at level 1000 or higher get a listener and a forced-visible Soldarel email
        // button.
        if (R10KPreferences.getCurrentUserLevel() >= 1000) {
            btEmailSoldarel.visibility = View.VISIBLE
            btEmailSoldarel.setOnClickListener {
                viewGroupExport.visibility = View.GONE
                val confirmDialog = gc.createDialog()
                confirmDialog.setText(R.string.alert_msg_email_soldarel_with_emailaddress)
                confirmDialog.setTitle(R.string.general_info)
                // Two confirmations with the same text run before copytext and the send. Both use
                // the application context, not the widget's context.
                confirmDialog.setYesListener {
                    val emailDialog = gc.createDialog()

                    emailDialog.setText(R.string.alert_msg_email_soldarel_with_emailaddress)
                    emailDialog.setTitle(R.string.general_info)
                    emailDialog.setYesListener {
                        val con = gc.context.applicationContext
                        copytext(con)
                        sendEmailWithReport(con, recyclerView, getFileName(), true)
                    }
                    emailDialog.showDarkBg(R.color.go_merge_dark_transparent)
                    emailDialog.show()
                }
                confirmDialog.showDarkBg(R.color.go_merge_dark_transparent)
                confirmDialog.show()
            }
        }

        btCancel.setOnClickListener()
        {
            viewGroupExport.visibility = View.GONE
        }

        // Only reveals the export panel; the mail and cancel buttons hide it again.
        btPDFSend.setOnClickListener()
        {
            viewGroupExport.visibility = View.VISIBLE
        }
    }

    override fun onGainingFocus() {
        super.onGainingFocus()
        // The action bar title is updated only in previewPDFOffline mode.
        if (isPreviewPDF == "previewPDFOffline") {
            this.gc.updateActionBarTitle(reportNameValue)
        }
    }

    /**
     * Rebuilds the list from the current jsonRoot, then swaps the intro section for the preview
     * section.
     */
    fun displayOfflineReport()
    {
        reportPreviewOffline()
        layoutIntroSection.visibility = View.GONE
        layoutPreviewSection.visibility = View.VISIBLE
    }

    /**
     * Runs synchronously on the success callback's thread, opening and closing the database within
     * the call. In previewPDFOnline mode it updates the row keyed by reportIDDatabase. Otherwise
     * it inserts a new row under uuid that stores "pdfReport" in place of the JSON text, with "No"
     * and a generated filename.
     */
    private fun saveJSONDataInDb() {

        //Save the report in local DB.
        reportDatabase = ReportDataBaseHelper(context)

        reportDatabase!!.open()

        // Milliseconds since the epoch, stored as a string.
        val updatedTime = Calendar.getInstance().timeInMillis.toString()

        val reportDataHolder = ReportDataHolder.getInstance()

        if (isPreviewPDF == "previewPDFOnline") {
            reportDatabase!!.updateOnlineReportsData(
                "pdfReport",
                reportIDDatabase
            )
        }else{

            reportDatabase!!.insertRow(
                reportDataHolder.reportTitle,
                reportDataHolder.reportAuthor,
                "pdfReport",
                "4321",
                reportDataHolder.reportServiceReportID,
                "$uuid",
                updatedTime,
                "No",
                CloudManager.generateFilename(reportDataHolder.reportTitle, reportDataHolder.reportAuthor, reportDataHolder.reportServiceReportID)
            )

        }

        reportDatabase!!.close()
    }

    /**
     * Used only for the offline archive case: it hides the archive button and intro and shows the
     * send-PDF button.
     */
    private fun viewStatusWhenArchive() {
        layoutIntroSection.visibility = View.GONE
        btArchive.visibility = View.GONE
        btPDFSend.visibility = View.VISIBLE
    }

    /**
     * The order of the parse calls fixes the order of items: header, groups, appendix, images,
     * then footer. Parsing runs on the calling thread; only the adapter setup is posted to the UI
     * thread.
     */
    override fun reportPreviewOffline() {

        recyclerViewItems.clear()

        //get the header data and add the items to the main list "recyclerViewItems"
        ReportJsonParser.parseHeaderData(jsonRoot, recyclerViewItems)

        //get the body data and add the items to the main list "recyclerViewItems"
        ReportJsonParser.parseGroupsData(context, jsonRoot, recyclerViewItems, true)

        //get the appendix data and add the items to the main list "recyclerViewItems"
        ReportJsonParser.parseAppendixData(jsonRoot, recyclerViewItems)

        //get the image data and add the items to the main list "recyclerViewItems"
        ReportJsonParser.parseImageData(jsonRoot, recyclerViewItems)

        //get the footer data and add the items to the main list "recyclerViewItems"
        ReportJsonParser.parseFooterData(recyclerViewItems)

        // A new adapter is created on every call rather than refreshing the old one.
        gc.runOnUiThread {
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.setHasFixedSize(true)
            val adapter = GenericReportAdapter(context, gc)
            recyclerView.adapter = adapter
            adapter.setListValues(recyclerViewItems)
        }
    }

    override fun reportPreviewOnline(deleteJson: Boolean, isMixitArchiveReportNeeded: Boolean) {
        try {
            // The GUI stays disabled until success, error or the catch below re-enables it.
            gc.setDisableEntireGui(true)
            // Sends the whole current jsonRoot as a serialized string with the text/json media
            // type.
            val body = RequestBody.create("text/json".toMediaTypeOrNull(), jsonRoot.toString())
            call = CloudManager.getInstance().createReportApiService().reportData(body)
            CloudManager.getInstance().getPdfFromOnline(gc, call, isMixitArchiveReportNeeded, isPreviewPDF, reportNameValue, object : CloudManager.PdfResult {
                override fun success(pdfFile: File) {
                    Log.e("Report", "success")
                    saveJSONDataInDb()
                    gc.setDisableEntireGui(false)
                    // The report is recorded in the database before the PDF is opened.
                    viewPDF(pdfFile, context)
                }

                override fun error() {
                    gc.setDisableEntireGui(false)
                    // After the dialog, previewPDFOffline mode reuses the existing jsonRoot. Every
                    // other mode rebuilds it with getJsonData(false) and previews it locally.
                    reportDialog(R.string.Warning, R.string.report_offline_info, object : DialogCallback {
                        override fun showPreview() {
                            if (isPreviewPDF == "previewPDFOffline") {
                                displayOfflineReport()
                            }else{
                                getJsonData(false)
                            }
                        }
                    }) }
            })
        } catch (e: Exception) {
            // Reached if building the request or starting the download throws. Unlike the error
            // callback, this path always rebuilds through getJsonData(false), whatever the mode.
            gc.setDisableEntireGui(false)
            reportDialog(R.string.Warning, R.string.report_offline_info, object : DialogCallback {
                override fun showPreview() { getJsonData(false) }
            })
        }
    }

    /**
     * Acts only when the device was online at setup and a call has already been executed. In that
     * case it re-enables the GUI and cancels; otherwise it does nothing.
     */
    fun cancelRequest()
    {
        if (isOnline)
        {
            if (call != null)
            {
                if (call!!.isExecuted) {
                    gc.setDisableEntireGui(false)
                    call!!.cancel()
                }
            }
        }
    }

    /**
     * status true sends the rebuilt JSON for an online PDF with the archive flag true. status
     * false swaps to the preview section and hides tvInfo before the local preview.
     */
    override fun getJsonData(status: Boolean)
    {
        gc.setDisableEntireGui(true)
        // The empty object is installed before the task fills it. The GUI is disabled meanwhile so
        // nothing previews a half-built report.
        jsonRoot = JSONObject()
        class GetJsonTask(private val status: Boolean) : AsyncTask<Void?, Void?, Void?>()
        {
            protected override fun doInBackground(vararg voids: Void?): Void?
            {
                gc.constructReportV2(jsonRoot)
                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                gc.setDisableEntireGui(false)
                if (status) {
                    reportPreviewOnline(false, true)
                } else {
                    layoutIntroSection.visibility = View.GONE
                    layoutPreviewSection.visibility = View.VISIBLE
                    tvInfo.visibility = View.GONE
                    reportPreviewOffline()
                }
            }
        }
        GetJsonTask(status).execute()
    }

    /**
     * Builds the report JSON and stores it with its images and signature under uuid on a
     * background task. tvOk stays disabled until the task finishes.
     */
    override fun saveJsonData()
    {
        jsonRoot = JSONObject()
        tvOk.isEnabled = false

        class SaveJsonTask : AsyncTask<Void?, Void?, Void?>()
        {
            private var reportV2: R10kReportV2? = null
            protected override fun doInBackground(vararg params: Void?): Void?
            {
                //Save the report in local DB.
                reportDatabase = ReportDataBaseHelper(context)

                reportDatabase!!.open()

                val reportDataHolder = ReportDataHolder.getInstance()

                // With a connected device, the report is built from it. Otherwise the JSON comes
                // from the manual-connection cache or is an empty object.
                if(gc.hasCurrentDevice())
                {
                    gc.fileManager.pictureDir.mkdirs()
                    reportV2 = gc.constructReportV2(jsonRoot)

                    val reports = Reports()

                    reports.title = reportDataHolder.reportTitle
                    reports.author = reportDataHolder.reportAuthor
                    reports.serviceid = reportDataHolder.reportServiceReportID
                    reports.reportid = "$uuid"
                    reports.data = jsonRoot.toString()
                    val updatedTime = Calendar.getInstance().timeInMillis.toString()

                    reportDatabase!!.insertRow(
                        reportDataHolder.reportTitle,
                        reportDataHolder.reportAuthor,
                        jsonRoot.toString(),
                        "4321",
                        reportDataHolder.reportServiceReportID,
                        "$uuid",
                        updatedTime,
                        "No",
                        CloudManager.generateFilename(reportDataHolder.reportTitle, reportDataHolder.reportAuthor, reportDataHolder.reportServiceReportID)
                    )

                    val imageList = reportDataHolder.reportImages

                    for (i in imageList.indices)
                    {
                        if (imageList.size != 0) {
                            try {
                                val url = imageList[i].trim { it <= ' ' }.replace(fileRegex.toRegex(), "")
                                reportDatabase!!.insertRow("$uuid",url,1,i)
                            } catch (ex: java.lang.Exception) {
                                Log.d("error", ex.message)
                            }
                        }
                    }

                    val signature = reportDataHolder.reportSignature

                    try
                    {
                        // A missing "Uri" key throws JSONException, which is logged, and the type
                        // 3 signature row is skipped.
                        val url = signature.getString("Uri").replace(fileRegex.toRegex(), "")
                        reportDatabase!!.insertRow("$uuid",url,3,0)

                    }
                    catch (e: JSONException)
                    {
                        Log.d(TAG, e.message)
                    }
                }

                else
                {
                    // When there is no manual connection, the report data is an empty object and
                    // the shared cache is overwritten with it at the check below.
                    if (R10kHomeScreen.mReportManualConnection)
                    {
                        jsonRoot = R10kHomeScreen.currentJsonObject
                    }
                    else
                    {
                        jsonRoot = JSONObject()

                        MenuReportView.mWithoutConnectReport = true
                    }

                    val reports = Reports()

                    reports.title = reportDataHolder.reportTitle
                    reports.author = reportDataHolder.reportAuthor
                    reports.serviceid = reportDataHolder.reportServiceReportID
                    reports.reportid = "$uuid"

                    if (!R10kHomeScreen.mReportManualConnection)
                    {
                        R10kHomeScreen.currentJsonObject = jsonRoot
                    }

                    reports.data = jsonRoot.toString()
                    val updatedTime = Calendar.getInstance().timeInMillis.toString()

                    reportDatabase!!.insertRow(
                        reportDataHolder.reportTitle,
                        reportDataHolder.reportAuthor,
                        jsonRoot.toString(),
                        "4321",
                        reportDataHolder.reportServiceReportID,
                        "$uuid",
                        updatedTime,
                        "No",
                        CloudManager.generateFilename(reportDataHolder.reportTitle, reportDataHolder.reportAuthor, reportDataHolder.reportServiceReportID)
                    )

                    val imageList = reportDataHolder.reportImages

                    for (i in imageList.indices)
                    {
                        if (imageList.size != 0) {
                            try {
                                val url = imageList[i].trim { it <= ' ' }.replace(fileRegex.toRegex(), "")
                                reportDatabase!!.insertRow("$uuid",url,1,i)
                            } catch (ex: java.lang.Exception) {
                                Log.d(TAG, ex.message)
                            }
                        }
                    }

                    val signature = reportDataHolder.reportSignature

                    try
                    {
                        val url = signature.getString("Uri").replace(fileRegex.toRegex(), "")
                        reportDatabase!!.insertRow("$uuid",url,3,0)

                    }
                    catch (e: JSONException)
                    {
                        Log.d(TAG, e.message)
                    }
                }
                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                // The database is closed on the UI thread after all background inserts.
                // Re-enabling tvOk then lets the user open the local preview.
                reportDatabase!!.close()
                tvOk.isEnabled = true
            }
        }
        SaveJsonTask().execute()
    }

    /**
     * Cancels any in-flight PDF request before finishing the widget. Returning true marks the back
     * press as handled.
     */
    override fun onBackPressed(): Boolean
    {
        cancelRequest()
        gc.widgetFinished()
        return true
    }
}
