/*
 * Shows a summary of one user-configurable device log taken from LogHelper.currentLogData and, on
 * request, loads its samples to draw a graph or to write and email a CSV file. showAsRootWidget
 * fills the labels and stores the Context. Both buttons open a confirm dialog that records the
 * chosen action in categoryValue, and confirming switches on a long status timeout and calls
 * getLogData. The sample read finishes in geniCallBack, which parses the log object into
 * currentLogData, reads the sensor state for the unit strings, and only then branches on
 * categoryValue to draw the graph or call exportCSV. currentLogData must be set before the widget
 * is shown, and the Context must be stored before any dialog or export runs.
 */
package com.obnefen.r10k.gui.userconfigurablelogs

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.soldarel.go.R
import com.obnefen.adobeanalytics.AdobeTracker
import com.obnefen.r10k.FileManager
import com.obnefen.r10k.Log
import com.obnefen.r10k.R10KApplication
import com.obnefen.r10k.StreamUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.R10kButton
import com.obnefen.r10k.ldm.geni.GeniStatusHandlerState
import com.obnefen.r10k.ldm.impl.LdmUriImpl
import com.obnefen.r10k.ldm.impl.UnitConversion
import com.obnefen.r10k.rolink.ROLinkGraphView
import com.obnefen.v26changes.GenericFileProvider

import java.io.File
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.Normalizer
import java.util.Calendar
import java.util.TimeZone

class UserConfigLogStatusSummary(gc: GuiContext, name: String, id: Int) : GuiWidget(gc, name, id) {
    /**
     * Set once in init and null when the GuiContext holds no matching delegate.
     */
    private val gcd: UserConfigLogGuiContextDelegate?
    private lateinit var tvNameValue: TextView
    private lateinit var tvMeasurementValue: TextView
    private lateinit var tvActualLoggedSampleValue: TextView
    private lateinit var tvAllocatedNoOfSampleValue: TextView
    private lateinit var tvLogStartAddressValue: TextView
    private lateinit var tvLogEndAddressValue: TextView

    /**
     * The callback sets the x label to "Time" and the y label to the log's base unit string once a
     * graph is drawn.
     */
    lateinit var xAxisUnitView: TextView
    lateinit var yAxisUnitView: TextView
    /**
     * Holds the action of the last opened dialog, "LoadGraph" or "ExportCSV". While it is empty,
     * getLogData does nothing and the callback only parses.
     */
    var categoryValue: String = ""
    lateinit var lineLayout: LinearLayout
    /**
     * Shows a blurred static image until a graph loads; the image is then hidden and graphLayout
     * is shown in its place.
     */
    lateinit var ivGraph: ImageView
    lateinit var graphLayout: RelativeLayout
    private lateinit var btExportCSV: R10kButton
    /**
     * Disabled when a load completes, even when the warning dialog is shown instead of a graph.
     */
    lateinit var btLoadGraphData: R10kButton
    lateinit var graphView: ROLinkGraphView

    /**
     * Captured in showAsRootWidget. showDialog, exportCSV and makeCSVData dereference it with !!,
     * so they must run after the widget is shown.
     */
    private var context: Context? = null
    /**
     * After a read, this same list instance is handed to currentLogData.logSampleData, so clearing
     * it on the next read also empties the list held there. A non-empty list lets getLogData
     * export without a new device read.
     */
    var logSampleData: ArrayList<Float> = ArrayList()
    val geniCallBack: GeniCallBack = object : GeniCallBack {
        override fun onCompleted(success: Boolean) {
            // The lookup offset grows by 1232 per log index; for logIndex 2 it is 2 * 1232 + 2000
            // = 4464.
            val logObjIndexDataOffset = LogHelper.currentLogData!!.logIndex * 1232 + 2000
            val logIndexObjDataObject10 = geni_device.deviceState.findClass10DataObject(53, logObjIndexDataOffset)

            // When no object is found nothing further happens, and the long timeout switched on by
            // the dialog stays on until onLoosingFocus.
            if (logIndexObjDataObject10 != null) {
                // Registers the object only when no measurement is stored yet under the log's
                // sample URI, so repeated reads do not add it twice.
                if (gc.getCurrentMeasurements().getValue(LogHelper.currentLogData!!.channelSampleDataUri) == null) {
                    geni_device.deviceState.addClass10DataObject(logIndexObjDataObject10)
                    LogHelper.registerMeasurement(logIndexObjDataObject10!!)
                }

                // When the object has no bytes, the read is started again through getLogData.
                if (logIndexObjDataObject10!!.objectDataBytes != null) {

                    // Header fields sit at fixed byte offsets: the unit at 4, the interval at 6, a
                    // 32-bit timestamp at 8 and the sample count at 12. Samples start at 14.
                    LogHelper.currentLogData!!.logUnit = logIndexObjDataObject10!!.getUINT16(4)
                    LogHelper.currentLogData!!.logSampleInterval = logIndexObjDataObject10!!.getUINT16(6)
                    LogHelper.currentLogData!!.logTimeStamp = logIndexObjDataObject10!!.getUINT32(8)
                    LogHelper.currentLogData!!.logSampleDataSize = logIndexObjDataObject10!!.getUINT16(12)
                    LogHelper.currentLogData!!.logUnitString = UnitConversion.getLCLCDSPUnits(LogHelper.currentLogData!!.logUnit)

                    val sampleDataSize = LogHelper.currentLogData!!.logSampleDataSize

                    try {
                        logSampleData.clear()
                        var i = 0
                        // Each sample is a 4-byte float, so sample 3 is read at 14 + 3 * 4 = 26.
                        // NaN values are stored as 0, so the graph and the CSV always get numbers.
                        while (i < sampleDataSize) {
                            var sValue = logIndexObjDataObject10!!.getFloat(14 + (i * 4))
                            if (sValue.isNaN()) {
                                sValue = 0f
                            }
                            logSampleData.add(sValue)
                            i++
                        }
                        LogHelper.currentLogData!!.logSampleData = logSampleData
                        // The action is chosen only after this second read, because the graph axis
                        // and the CSV unit columns need the presentation and base unit strings
                        // from the sensor state object.
                        LogHelper.readSensorStateObject(object : GeniCallBack {
                            override fun onCompleted(success: Boolean) {
                                // Looked up by the log's sourceId. Registration is skipped when a
                                // measurement already exists under the config URI for that source.
                                val sensorStateDataObject10 = geni_device.deviceState.findClass10DataObject(83, LogHelper.currentLogData!!.sourceId)
                                if (sensorStateDataObject10 != null) {
                                    if (gc.getCurrentMeasurements().getValue(LdmUriImpl("/sp/userConfigLog/logConfigObj/" + LogHelper.currentLogData!!.sourceId)) == null) {
                                        geni_device.deviceState.addClass10DataObject(sensorStateDataObject10)
                                        LogHelper.registerMeasurement(sensorStateDataObject10!!)
                                    }


                                    // The presentation and base unit codes are read at byte
                                    // offsets 1 and 3.
                                    LogHelper.currentLogData!!.logPresentationUnitString = UnitConversion.getLCLCDSPUnits(sensorStateDataObject10!!.getUINT16(1))
                                    LogHelper.currentLogData!!.logBaseUnitString = UnitConversion.getLCLCDSPUnits(sensorStateDataObject10!!.getUINT16(3))

                                    if (categoryValue == "LoadGraph") {
                                        btLoadGraphData.setEnabled(false)
                                        // With zero logged samples a warning dialog replaces the
                                        // graph.
                                        if (LogHelper.currentLogData!!.loggedSampleSize != 0) {
                                            ivGraph.setVisibility(View.GONE)
                                            graphLayout.setVisibility(View.VISIBLE)
                                            graphView.setTitleText("")
                                            graphView.setShowXAxisUnit(true)
                                            graphView.setShowYAxisUnit(true)
                                            graphView.setShowXAxisLable(true)
                                            graphView.setShowYAxisLable(true)
                                            // Old points are cleared before the current log is
                                            // set, so no points from an earlier graph remain.
                                            graphView.clearDataPoint()
                                            graphView.setDataSPGraphElement(LogHelper.currentLogData)
                                            graphView.invalidate()
                                            lineLayout.setVisibility(View.VISIBLE)
                                            xAxisUnitView.text="Time"
                                            yAxisUnitView.text=LogHelper.currentLogData!!.logBaseUnitString
                                        } else {
                                            LogHelper.showWarningDialog()
                                        }

                                    } else if (categoryValue == "ExportCSV") {
                                        // Exports from the list just filled, which is the same
                                        // list now held by currentLogData.
                                        exportCSV(logSampleData)
                                    }
                                }
                            }
                        })
                    } catch (e: Exception) {
                        // Any failure during parsing or while starting the sensor read is only
                        // logged.
                        Log.e("error", e.message)
                    }

                    // Reset right after the sensor read is started, not when that read completes.
                    GeniStatusHandlerState.setIsNeedLongTimeOut(false)
                } else {
                    getLogData()
                }
            }
        }
    }

    /**
     * Keeps the first UserConfigLogGuiContextDelegate in gc.listDelegate; later matches are
     * ignored.
     */
    init {
        var gcd: UserConfigLogGuiContextDelegate? = null
        for (guiContextDelegate in gc.listDelegate) {
            if (guiContextDelegate is UserConfigLogGuiContextDelegate) {
                gcd = guiContextDelegate
                break
            }
        }
        this.gcd = gcd
    }

    override fun getAppKind(): App {
        return App.REMOTE
    }



    /**
     * Every label reads currentLogData with !!, so it must be set before this is called.
     */
    override fun showAsRootWidget(root: ViewGroup) {
        this.context = root.context

        val view = inflateViewGroup(R.layout.user_configure_summary_status, root)
        tvNameValue = view.findViewById(R.id.tvNameValue)
        tvMeasurementValue = view.findViewById(R.id.tvMeasurementValue)
        tvActualLoggedSampleValue = view.findViewById(R.id.tvActualLoggedSampleValue)
        tvAllocatedNoOfSampleValue = view.findViewById(R.id.tvAllocatedNoOfSampleValue)
        tvLogStartAddressValue = view.findViewById(R.id.tvLogStartAddressValue)
        tvLogEndAddressValue = view.findViewById(R.id.tvLogEndAddressValue)
        btLoadGraphData = view.findViewById(R.id.bt_loadGraphData)
        btExportCSV = view.findViewById(R.id.bt_exportCSV)

        ivGraph = view.findViewById(R.id.IvGraph)
        graphLayout = view.findViewById(R.id.graphLayout)
        lineLayout = view.findViewById(R.id.lineLayout)


        tvNameValue.text = LogHelper.currentLogData!!.logName
        tvMeasurementValue.text = LogHelper.getMeasurementType(root.context, LogHelper.currentLogData!!.sourceId, LogHelper.currentLogData!!.measurementType)
        tvActualLoggedSampleValue.text = LogHelper.currentLogData!!.loggedSampleSize.toString()
        tvAllocatedNoOfSampleValue.text = LogHelper.currentLogData!!.sampleSize.toString()
        tvLogStartAddressValue.text = LogHelper.currentLogData!!.modBusAddrStart.toString()
        tvLogEndAddressValue.text = LogHelper.currentLogData!!.modBusAddrEnd.toString()


        // A fixed unit family id is handed to the graph view before any data is set.
        var groupID: Int = 46
        graphView=view.findViewById(R.id.spLineGraphView)
        graphView.setUnitFamily(groupID)

        yAxisUnitView=view.findViewById(R.id.yAxisUnitView)
        xAxisUnitView=view.findViewById(R.id.XAxisUnitView)

        // Both buttons open the same dialog text; only the category string passed along differs.
        btLoadGraphData.setOnClickListener {
            showDialog(R.string.wn_loading_time, R.string.wn_user_config_log_status_dialog_des, R.string.general_cancel, R.string.general_continue, "LoadGraph")
        }

        btExportCSV.setOnClickListener {
            showDialog(R.string.wn_loading_time, R.string.wn_user_config_log_status_dialog_des, R.string.general_cancel, R.string.general_continue, "ExportCSV")
        }

        // The drawable is decoded and blurred again on every call.
        val blurBuilder = BlurBuilder
        val mBitmap = BitmapFactory.decodeResource(root.context.resources, R.drawable.iv_user_config_log_status_summary)
        val blurBitmap = blurBuilder.blur(root.context, mBitmap)
        ivGraph.setImageBitmap(blurBitmap)



    }

    /**
     * Builds a dialog that cannot be cancelled by back or outside touch, from the two-button
     * layout; title, description and button labels come from string resource ids.
     */
    private fun showDialog(title: Int, description: Int, buttonFirst: Int, buttonSecond: Int, category: String) {

        val dialog = context?.let { Dialog(it) }
        dialog!!.setCancelable(false)
        dialog.setContentView(R.layout.dialog_image_with_two_button)

        val ivClose = dialog.findViewById<View>(R.id.r10k_dialog_dismiss) as ImageView
        val iVPump = dialog.findViewById<View>(R.id.iv_pump) as ImageView
        val title_dialog = dialog.findViewById<View>(R.id.tv_dialog_title) as TextView
        val des_dialog = dialog.findViewById<View>(R.id.r10k_dialog_des) as TextView
        val bt_cancel = dialog.findViewById<View>(R.id.bt_cancel) as Button
        val bt_confirm = dialog.findViewById<View>(R.id.bt_submit) as Button

        // Stored as soon as the dialog opens, so closing or cancelling still leaves categoryValue
        // changed.
        categoryValue = category
        title_dialog.text = context!!.resources.getString(title)
        des_dialog.text = context!!.resources.getString(description)
        des_dialog.setTypeface(null, Typeface.NORMAL)
        bt_cancel.text = context!!.resources.getString(buttonFirst)
        bt_confirm.text = context!!.resources.getString(buttonSecond)
        iVPump.visibility = View.GONE



        ivClose.setOnClickListener {
            dialog.dismiss()
        }

        bt_cancel.setOnClickListener {
            dialog.dismiss()
        }

        // The long timeout is switched on before the read. It is switched off after parsing or
        // when focus is lost.
        bt_confirm.setOnClickListener {
            dialog.dismiss()
            GeniStatusHandlerState.setIsNeedLongTimeOut(true)
            getLogData()
        }
        dialog.show()
    }

    /**
     * For "LoadGraph" every call reads from the device. For "ExportCSV", a list that already holds
     * samples is exported directly, so later exports reuse the first read.
     */
    internal fun getLogData() {
        if (categoryValue == "LoadGraph") {
            LogHelper.readDataLogSampledDataForChannelIndex(LogHelper.currentLogData!!.logIndex, geniCallBack)
        } else if (categoryValue == "ExportCSV") {
            if (logSampleData.size > 0) {
                exportCSV(logSampleData)
            } else {
                LogHelper.readDataLogSampledDataForChannelIndex(LogHelper.currentLogData!!.logIndex, geniCallBack)
            }
        }
    }


    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Clears the long timeout so it does not outlast the screen when a read never completes.
     */
    override fun onLoosingFocus() {
        super.onLoosingFocus()
        GeniStatusHandlerState.setIsNeedLongTimeOut(false)
    }


    /**
     * Builds the file name from the trimmed log name and the trimmed localized log title, so
     * "Flow" and "Logs" give "Flow_Logs.csv". Errors are logged and not rethrown.
     */
    internal fun exportCSV(logSampleData: ArrayList<Float>) {
        try {
            // The stored name comes without its zero terminator (LogHelper drops it).
            var logName = LogHelper.currentLogData!!.logName!!
            logName = logName.trim()

            var filenameCSV = logName + "_" + context!!.resources.getString(R.string.wn_user_configurable_logs).trim() + ".csv"

            // NFD splits accented letters into a base letter plus a combining mark. Then every
            // character in Unicode category C (control, format, private use, surrogate,
            // unassigned) is removed, while combining marks, in category M, stay.
            filenameCSV = Normalizer.normalize(filenameCSV, Normalizer.Form.NFD)
            filenameCSV = filenameCSV.replace("\\p{C}".toRegex(), "")

            val csvData = makeCSVData(logSampleData)
            if (csvData != null) {
                try {
                    handleFileWrite(filenameCSV, csvData)
                } catch (e: Exception) {
                    val exceptionMessage = e.message
                    if (exceptionMessage?.contains("invalid file path")!!) {
                        filenameCSV = context!!.resources.getString(R.string.wn_user_configurable_logs)
                        filenameCSV = filenameCSV.trim() + ".csv"
                        handleFileWrite(filenameCSV, csvData)
                    }
                    Log.e("error", exceptionMessage)
                }
            }
        } catch (e: Exception) {
            Log.e("error", e.message)
        }

    }

    /**
     * Writes into FileManager's CSV report directory and then offers the file by email. Errors are
     * logged and rethrown so exportCSV can fall back to the plain name.
     */
    private fun handleFileWrite(filenameCSV: String, csvData: String) {
        try {
            val filemakerObj = FileManager(this@UserConfigLogStatusSummary.context)
            val baseReportDir = filemakerObj.csvReportDir
            val csvFilePath = File(baseReportDir, filenameCSV)
            StreamUtils.writeTextToFile(csvFilePath, csvData)
            sendEmail(this@UserConfigLogStatusSummary.context, filenameCSV)
        } catch (e: Exception) {
            Log.e("error", e.message)
            throw e
        }

    }

    /**
     * Builds semicolon-separated text: a header row, a row of summary values, a unit header row,
     * then one row per sample.
     */
    private fun makeCSVData(logSampleData: ArrayList<Float>): String {
        val logName = LogHelper.currentLogData!!.logName!!
        val measurementType = context?.let { LogHelper.getMeasurementType(it, LogHelper.currentLogData!!.sourceId, LogHelper.currentLogData!!.measurementType) }
        // The summary row holds, in order, name, measurement type, loggedSampleSize, sampleSize,
        // modBusAddrStart and modBusAddrEnd, the same order as the header row.
        val modBusAddrStart = LogHelper.currentLogData!!.loggedSampleSize.toString()
        val loggedSampleSize = LogHelper.currentLogData!!.sampleSize.toString()
        val allocatedSamples = LogHelper.currentLogData!!.modBusAddrStart.toString()
        val timeStamp = LogHelper.currentLogData!!.modBusAddrEnd.toString()
        val logPresentationUnit = LogHelper.currentLogData!!.logPresentationUnitString
        val logBaseUnit = LogHelper.currentLogData!!.logBaseUnitString

        val csvFile = StringBuilder()

        csvFile.append(context!!.resources.getString(R.string.wn_Name)).append(";")
        csvFile.append(context!!.resources.getString(R.string.wn_Measurement)).append(";")
        csvFile.append(context!!.resources.getString(R.string.wn_ActualLoggedSamples)).append(";")
        csvFile.append(context!!.resources.getString(R.string.wn_AllocatedSamples)).append(";")
        csvFile.append(context!!.resources.getString(R.string.wn_log_start_address)).append(";")
        csvFile.append(context!!.resources.getString(R.string.wn_log_end_address)).append("\n")
        // A space is appended after the name in its cell.
        csvFile.append(logName+" ").append(";")
        csvFile.append(measurementType.toString()).append(";")
        csvFile.append(modBusAddrStart).append(";")
        csvFile.append(loggedSampleSize).append(";")
        csvFile.append(allocatedSamples).append(";")
        csvFile.append(timeStamp).append("\n")

        csvFile.append(context!!.resources.getString(R.string.logcsvtitle_base_unit_value)+ "(" + logBaseUnit +")").append(";")
        csvFile.append(context!!.resources.getString(R.string.logcsvtitle_presentation_unit_value)+ "(" +  logPresentationUnit +")").append(";")
        csvFile.append(context!!.resources.getString(R.string.logcsvtitle_time_stamp)).append("\n")

        // Loops over the size of currentLogData.logSampleData but indexes the parameter; both are
        // the same list when called from this class.
        for (i in 0 until LogHelper.currentLogData!!.logSampleData!!.size) {

            // Sample i is stamped logTimeStamp + sampleInterval * i, in seconds: with timestamp
            // 1000 and interval 60, sample 2 gets 1120.
            val timeStamps = (LogHelper.currentLogData!!.sampleInterval * i) + LogHelper.currentLogData!!.logTimeStamp
            val sampleInterval = getTimeStamp(timeStamps.toLong())
            var logData = logSampleData.get(i).toString()
            // Four fixed fraction digits and no grouping, so 12.5 becomes "12.5000" in a locale
            // using a dot as separator.
            val formatter = DecimalFormat()
            formatter.maximumFractionDigits = 4
            formatter.minimumFractionDigits = 4
            formatter.setGroupingUsed(false)
            var baseUnitValue = ""
            try {
                // Converts from the base unit to the presentation unit and rounds for display. If
                // conversion throws, the unconverted value is written in that column.
                val converted1 = UnitConversion.convertValue(logBaseUnit, logPresentationUnit, logData.toDouble())
                val valueC = UnitConversion.roundedLcLcdDisplayMeasure(converted1, logPresentationUnit, UnitConversion.getFractionDigit(logPresentationUnit))
                val uw1 = valueC.scaledValue
                baseUnitValue = formatter.format(uw1)
            } catch (e: Exception) {
                baseUnitValue = formatter.format(logData.toDouble())
            }

            logData=formatter.format(logData.toDouble())

            // The row holds the raw value, then the converted value, then the time, matching the
            // base, presentation and time stamp headers.
            csvFile.append(logData).append(";")
                    .append(baseUnitValue).append(";")
                    .append(sampleInterval).append("\n")


        }
        return csvFile.toString()
    }

    /**
     * A send intent is built only when the file exists. It carries a file provider content URI
     * with read permission, so the receiving app can open it.
     */
    private fun sendEmail(context: Context?, filenameCSV: String) {

        val filemakerObj = FileManager(context)
        val baseReportDir = filemakerObj.csvReportDir
        val csvFilePath = File(baseReportDir, filenameCSV).absolutePath
        val uris: ArrayList<Uri> = ArrayList<Uri>()
        addIfFileExists(csvFilePath, uris)
        if (!uris.isEmpty()) {
            val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            val preferences = R10KApplication.getSharedPreferencesSingleton()
            val email = preferences.getString("userinfo.email", null)

            // Adds the saved email address as recipient only when it is present and not blank.
            if (email != null && !email.trim { it <= ' ' }.isEmpty()) {
                intent.putExtra(
                        Intent.EXTRA_EMAIL, arrayOf(email))
            }

            intent.putExtra(Intent.EXTRA_SUBJECT, context!!.resources.getString(R.string.wn_user_configurable_logs))
            intent.setType("message/rfc822")

            try {
                //Track Send Email
                AdobeTracker.getInstance().trackAdobeSendEmail()
                // Launched through a chooser after the analytics event is recorded. When no app
                // can handle it, the exception is logged and nothing else happens.
                gc.startActivity(Intent.createChooser(intent, context.resources.getString(R.string.general_email)))
            } catch (ex: ActivityNotFoundException) {
                Log.d("GuiWidget", "No email clients found... ignoring")
            }

        }
    }

    /**
     * Adds nothing when the file is missing, which leaves sendEmail with nothing to send.
     */
    private fun addIfFileExists(csvFilePath: String, uris: ArrayList<Uri>) {
        val file = File(csvFilePath)
        if (file.exists()) {
            uris.add(GenericFileProvider.getUriForFile(gc.context, "com.soldarel.go.GenericFileProvider", file))

        }
    }

    /**
     * Treats the value as seconds since the Unix epoch and formats it in UTC with the default
     * locale's short date and medium time, so 86400 gives midnight of the day after the epoch.
     * Returns an empty string if formatting throws.
     */
    private fun getTimeStamp(timeStampValue: Long): String? {
        var formattedDate: String? = ""
        try {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timeStampValue * 1000
            val timeDateStampFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)
            timeDateStampFormat.timeZone = TimeZone.getTimeZone("UTC")
            formattedDate = timeDateStampFormat.format(calendar.time)
        } catch (ex: Exception) {
            Log.e("Ex", ex.message)
            return formattedDate
        }

        return formattedDate
    }
}
