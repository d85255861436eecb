/*
 * Runs an Android service that updates pump firmware. It downloads the recipe's files through the
 * cloud API and checks each file's size against the recipe. It then asks the connected device how
 * many ECUs it has and writes each file by chaining telegram steps. Offline, demo and OAD paths
 * branch off in unPauseUpdateTask and validateFileSize: the demo path only advances a counter, and
 * the OAD path hands the file to a TI OAD client. Every path shares mFirmwareModel, which holds
 * progress, the download list, the ECU map and the screen message key. A bound caller sets the
 * flags and offline data through the binder before calling unPauseUpdateTask.
 */
package com.obnefen.r10k.firmware

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.util.Log
import com.soldarel.go.R
import com.ti.ti_oad.TIOADEoadClient
import com.obnefen.cloud.CloudManager
import com.obnefen.cloud.CloudUtils
import com.obnefen.r10k.BackgroundServiceLimitsUtils
import com.obnefen.r10k.bt.BLEUtils
import com.obnefen.r10k.firmware.response.GetRecipeResponse
import com.obnefen.r10k.geni.GeniAPDU
import com.obnefen.r10k.geni.GeniTelegram
import com.obnefen.r10k.gui.firmware.FirmwareCallback
import com.obnefen.r10k.gui.firmware.FirmwareStatusHandler
import com.obnefen.r10k.gui.firmware.FirmwareTelegramHelper
import com.obnefen.r10k.gui.firmware.FirmwareUtils
import com.obnefen.r10k.ldm.geni.GeniDevice
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * While no client is bound (onCreate, onUnbind) the service runs in the foreground with a
 * notification; while a client is bound (onBind, onRebind) it drops out of the foreground.
 */
class FirmwareService : Service() {

    /**
     * Shared update state. init replaces it with a fresh instance, and most methods dereference it
     * with !!, so init must run before them; onCreate does this.
     */
    var mFirmwareModel: FirmwareModel? = null
    private var mUtils: FirmwareUtils? = null
    /**
     * Created in init, so it posts to the looper of the thread that called init. It carries the
     * download start and the demo ticks.
     */
    var mHandler: Handler? = null
    /**
     * Null after init, true after pauseUpdateTask, false once unPauseUpdateTask runs.
     */
    var mIsPaused : Boolean? = null
    /**
     * Denominator for the progress percentage. It is 50000 after init, 10000 on unpause or when
     * offline ECU data is added, 100 for OAD, and telegram count + 50 once setMaxProgress has run.
     */
    var mMaxValue = 0
    /**
     * When true, files are downloaded one after another, the second file's size is also checked,
     * and the file counters can show on screen.
     */
    private var mIsProtocol3: Boolean = false
    private var isOADUpdate: Boolean = false

    val msgTitle ="Maintain connection to a Soldarel pump"
    val msgMessage ="While perform a SW update"
    val mTag = "FirmwareService"

    /**
     * Board number taken from ecuMap on the offline path.
     */
    private var mBoardNumber : Int?= null
    /**
     * "RX", "BLE" or "" from setBoardName, or the label stored with the file at the head of
     * downloadFiles; writeSteps branches on it.
     */
    private var mBoardName : String?= null
    /**
     * Path of the file that the next write sequence transfers.
     */
    private var mFilePath : String?= null
    /**
     * ECU count decoded in getEcuInfoStep; at zero no ECU overview steps are built.
     */
    private var noOfEcu: Int = 0
    /**
     * Number of files shown as the denominator in "index/total" screen messages; only
     * updateTotalFiles changes it.
     */
    var totalFiles: Int = 0
    /**
     * Compared with the board number from the download list in setBoardName to label a file "BLE".
     */
    private val mBLEcuNumber="00000030R0001"
    /**
     * writeSteps starts the RX sequence only when this is 255 or 1.
     */
    var firmwareUpdateFrezFlag : Int? =null
    /**
     * Incremented by initWriteSeq before each file write and shown as the numerator of
     * "index/total".
     */
    var currentfileIndex: Int = 0
    /**
     * Destination handle for telegrams, 0x20 by default. getFirmwareTelegramHelper overwrites it
     * while a current device exists, and the last value is kept when none exists.
     */
    var dstHandle: Byte=0x20.toByte()

    /**
     * Steps of the current telegram sequence. executeSteps links them in order, and the list is
     * cleared before each new sequence is built.
     */
    var firmwareWriteTeleSteps = ArrayList<FirmwareWriteTeleStep>()
    private var mIsDemoMode : Boolean = false


    /**
     * Reads through !!, so this throws if mFirmwareModel is null.
     */
    val progress: Int
        get() = mFirmwareModel!!.progress

    val maxValue: Int
        get() = mMaxValue

    private val binder = LocalBinder()
    /**
     * Lets the protocol-3 branch of validateFileSize run once per init, so the second file's check
     * falls through to the start branches instead of recursing again.
     */
    private var mFlag = true;

    /**
     * Builds the default notification. On Android O and later it promotes the service to the
     * foreground; on every version it posts the notification under the same id.
     */
    private fun showNotify() {
        val notificationId = BackgroundServiceLimitsUtils.getNotificationId(101)
        mFirmwareModel!!.notification = BackgroundServiceLimitsUtils.getNotificationFMBuilder(
            baseContext, resources.getString(R.string.foreground_notification_title), resources.getString(
                R.string.foreground_notification_text_geniservice
            )
        )

        mFirmwareModel!!.notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


        // startForeground is called only from Android O on; on older versions the notify call
        // below is the only way the notification appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(notificationId, mFirmwareModel!!.notification!!.build())

        }
        // cancelAll clears this app's notifications before posting, so only the newest update
        // notification is shown.
        mFirmwareModel!!.notificationManager!!.cancelAll()
        mFirmwareModel!!.notificationManager!!.notify(
            notificationId,
            mFirmwareModel!!.notification!!.build()
        )
    }

    /**
     * Same as the default version, but with the caller's title and text and with the id from
     * getNotificationId applied to the model's notificationId.
     */
    private fun showNotify(title: String, msg: String) {
        val notificationId = BackgroundServiceLimitsUtils.getNotificationId(mFirmwareModel!!.notificationId)

        mFirmwareModel!!.notification = BackgroundServiceLimitsUtils.getNotificationFMBuilder(
                baseContext, title, msg
        )

        mFirmwareModel!!.notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(notificationId, mFirmwareModel!!.notification!!.build())
        }
        mFirmwareModel!!.notificationManager!!.cancelAll()
        mFirmwareModel!!.notificationManager!!.notify(notificationId, mFirmwareModel!!.notification!!.build())
    }

    /**
     * Needs a notification built by an earlier showNotify. Example: progress 2500 and maxValue
     * 10000 give 25.0, shown as "25.0%" with the bar at 25 of 100.
     */
    fun progressNotify() {
        val calc = 100.0 * progress / maxValue
        mFirmwareModel!!.notification!!.setProgress(100, calc.toInt(), false)
        if(mIsDemoMode){
            mFirmwareModel!!.notification!!.setContentTitle("Updating SW in a Soldarel pump -")
        } else{
            mFirmwareModel!!.notification!!.setContentTitle("Updating SW in a Soldarel pump")
        }
        mFirmwareModel!!.notification!!.setContentText(java.lang.String.format("%.1f", calc) + "%")
        mFirmwareModel!!.notificationManager!!.notify(
            mFirmwareModel!!.notificationId!!,
            mFirmwareModel!!.notification!!.build()
        )
    }

    /**
     * Reuses the model's notification and id, so the failure title replaces the progress
     * notification rather than adding a second one.
     */
    fun errorNotify(msg: String) {
        Log.d(mTag, "Failed due ${msg}")

        mFirmwareModel!!.notification!!.setContentTitle("Firmware update failed due to an error")
        mFirmwareModel!!.notification!!.setContentText("")
        mFirmwareModel!!.notificationManager!!.notify(
            mFirmwareModel!!.notificationId!!,
            mFirmwareModel!!.notification!!.build()
        )
    }

    /**
     * Does nothing when the model or its manager is null; otherwise it cancels only the model's
     * notification id.
     */
    fun clearNotify() {
        if (mFirmwareModel != null) {
            if (mFirmwareModel!!.notificationManager != null) {
                mFirmwareModel!!.notificationManager!!.cancel(mFirmwareModel!!.notificationId!!)
            }
        }
    }

    /**
     * BLE and RX step completion pass true, which adds the reboot line; the final completion in
     * doNextFileWrite and the single-file case in updateScreenMsg pass false.
     */
    fun progressCompleted(isSub: Boolean) {
        if (isSub){
            showNotify("GO Remote has finished updating SW in a Soldarel pump.","Pump reboot is required")
        } else{
            showNotify("GO Remote has finished updating SW in a Soldarel pump.","")
        }
    }

    /**
     * Lets an in-process client that binds get this service instance directly and call its public
     * methods.
     */
    inner class LocalBinder : Binder() {
        val service: FirmwareService
            get() = this@FirmwareService
    }

    /**
     * Removes the foreground notification while a client is bound; onUnbind restores it.
     */
    override fun onBind(intent: Intent): IBinder {
        stopForeground(true)
        Log.d(mTag, "onBind.")
        return binder
    }

    /**
     * init must come before showNotify, because showNotify writes the notification into
     * mFirmwareModel.
     */
    override fun onCreate() {
        super.onCreate()
        init()
        showNotify()
        Log.d(mTag, "onCreate: called.")
    }

    /**
     * Resets the per-update state. noOfEcu, totalFiles, mBoardName, mFilePath, dstHandle, the step
     * list and the protocol, OAD and demo flags keep their previous values.
     */
    fun init() {
        Log.d(mTag, "init: called.")
        mFirmwareModel = FirmwareModel()
        mHandler = Handler()
        mIsPaused = null
        mMaxValue = 50000
        mUtils = FirmwareUtils()
        mBoardNumber= null
        firmwareUpdateFrezFlag =null
        mFlag = true
        currentfileIndex = 0
    }

    /**
     * When the last client unbinds, the service goes back to the foreground with the default
     * notification.
     */
    override fun onUnbind(intent: Intent): Boolean {
        showNotify()
        return super.onUnbind(intent)
    }

    override fun onRebind(intent: Intent) {
        stopForeground(true)
        super.onRebind(intent)
    }

    /**
     * Returns the default start mode of Service; the intent is not read.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }


    fun setFMProtocol(mVer: Boolean) {
        mIsProtocol3 = mVer
    }

    fun setOADUpdate(isOAD: Boolean) {
        isOADUpdate = isOAD
    }

    fun setDemoMode(isDemo: Boolean){
        mIsDemoMode = isDemo
    }

    fun pauseUpdateTask() {
        // Only records the flag.
        mIsPaused = true
    }

    fun stopUpdateTask() {
        // Setting isStop makes executeSteps skip its steps, makes doNextFileWrite stop the service
        // and ends the demo loop.
        if (mFirmwareModel != null) {
            mFirmwareModel!!.isStop = true
        }
        // After 1500 ms resetTask and init run. Callbacks already queued read isStop on the
        // current model first; init then replaces the model.
        val handler = Handler()
        handler.postDelayed({
            resetTask()
            init()
        }, 1500)
    }

    // Start download the recipe file util the update the ECU.
    fun unPauseUpdateTask() {
        // Chooses one of four paths. Offline writes directly from ecuMap. Get-it-offline starts
        // with the ECU count query. Demo runs the simulated timer. Otherwise files are downloaded
        // from the recipe.
        showNotify(msgTitle,msgMessage)
        Log.d(mTag, "unPauseUpdateTask: called.")
        mIsPaused = false
        mMaxValue = 10000
        if (mFirmwareModel != null) {
            mFirmwareModel!!.isStop = false
        }
        // The branches below dereference guiContext with !!, so it must be set before this call.
        if (mFirmwareModel!!.guiContext != null) {
            mFirmwareModel!!.guiContext!!.setFirmwareUpdateInProgress(true)
        }

        if (mFirmwareModel!!.isOffline) {
            // Keeps the key that ecuMap yields last in its iteration order; that ECU's board name,
            // number and freeze flag drive the offline write.
            var mLastBNumber= 0
            for ((key, value) in mFirmwareModel!!.ecuMap){
                mLastBNumber = key
            }
            if(mFirmwareModel!!.ecuMap[mLastBNumber] != null){
                mBoardName = mFirmwareModel!!.ecuMap[mLastBNumber]?.boardName!!
                mBoardNumber = mLastBNumber
                firmwareUpdateFrezFlag =mFirmwareModel!!.ecuMap[mLastBNumber]?.fwUpdateFrezFlag
                Log.d(mTag, "unPauseUpdateTask: <<<<<<<<<<<<< OFFLINE - Update flow start >>>>>>>>>>>>>>>>")
                firmwareWrite()
            } else{
                Log.d(mTag, "unPauseUpdateTask: called.mBoardName null >>>>>>>>>>>>>>>>>>>>" + mFirmwareModel!!.ecuMap.size)
            }
        } else{
            if(mFirmwareModel!!.isGetItOffline){
                Log.d(mTag, "unPauseUpdateTask: <<<<<<<<<<<<< GET IT and OFFLINE - Update flow start >>>>>>>>>>>>>>>>")

                // Skips the download. downloadFiles and ecuMap must already be filled, because
                // updateTotalFiles and the later steps read them.
                mFirmwareModel!!.progress = 10
                mFirmwareModel!!.isStop = false
                mMaxValue = 50000
                mIsPaused = false
                mFirmwareModel!!.guiContext!!.setFirmwareUpdateInProgress(true)
                updateTotalFiles()
                getEcuInfoStep()
            } else {
                // Screen message key that the model holds while the files download.
                mFirmwareModel!!.updateScreenMsg = "downloading_firmware"
                if(mIsDemoMode){
                    // Dummy update
                    mFirmwareModel!!.progress = 10
                    mFirmwareModel!!.isStop = false
                    mMaxValue = 50000
                    mIsPaused = false
                    if (mFirmwareModel!!.guiContext != null) {
                        mFirmwareModel!!.guiContext!!.setFirmwareUpdateInProgress(true)
                    }
                    Log.d(mTag, "unPauseUpdateTask: <<<<<<<<<<<<< DEMO MODE- Update flow start >>>>>>>>>>>>>>>>")
                    // Demo mode starts from progress 10 against a maximum of 50000 and never
                    // contacts the pump.
                    startFMDemoUpdateTask()
                } else {
                    Log.d(mTag, "unPauseUpdateTask: <<<<<<<<<<<<< Firmware - Update flow start >>>>>>>>>>>>>>>>")
                    startFMUpdateTask()
                }
            }
        }
    }

    // Start update the ECU
    private fun startOadUpdate(file: File) {
        // Wraps the file in OadStartFunction and delegates to the client-based overload.
        startOadUpdate(OadStartFunction(file))
    }

    /**
     * Switches progress to a 0..100 scale. When getConnectedGFBGateway returns null the let block
     * is skipped and no transfer starts.
     */
    private fun startOadUpdate(startClient: (client: TIOADEoadClient) -> Unit) {
        mFirmwareModel!!.updateScreenMsg = "firmware_transfer_message"
        mFirmwareModel!!.totalCount = 100
        mFirmwareModel!!.progress = 0
        mMaxValue = 100
        val gfbGateway = BLEUtils.getInstance().getConnectedGFBGateway(mFirmwareModel!!.guiContext!!)
        gfbGateway?.let {
            val oadClient = TIOADEoadClient(this)
            // Starts the transfer once the client is ready and mirrors its progress in the notification
            val oadListener = OadListener(startClient, oadClient, this)
            // Initialisation runs on the gateway's connection. The callback wraps the listener
            // that was built with the start function.
            oadClient.initializeTIOADEoadProgrammingOnDevice(gfbGateway.gfbGateway, OADFirmwareCallback(oadListener))
        }
    }

    /**
     * Posts the download 10 ms later on mHandler, so it begins after unPauseUpdateTask has
     * returned.
     */
    private fun startFMUpdateTask() {
        showNotify(msgTitle, msgMessage)
        Log.d(mTag, "startFMUpdateTask: called.")
        val runnable = Runnable {
            if (mFirmwareModel != null) {
                handleFirmwareFileDownload(mFirmwareModel!!.getRecipeResponse)
            }
        }
        mHandler!!.postDelayed(runnable, 10)
    }

    /**
     * Sets the file that the offline path writes.
     */
    fun updateOfflineFilePath(mOffFilePath: String){
        mFilePath = mOffFilePath
    }


    /**
     * Stores the ECU under its board number, so a second ECU with the same number replaces the
     * first. A null boardNumber throws.
     */
    fun updateEcuInfoOffline(mEcuModel: EcuModel){
        mMaxValue = 10000
        mFirmwareModel!!.ecuMap!![mEcuModel.boardNumber!!] = mEcuModel
    }

    /**
     * Does nothing when the recipe is null. The sort changes the recipe's own update list in
     * place, so file order matches getActualFWFileSize, which sorts by the same key; index i of
     * downloadFiles then lines up with update i.
     */
    private fun handleFirmwareFileDownload(recipeResponse: GetRecipeResponse) {
        if(recipeResponse.recipe !=null){
            val updates = recipeResponse.recipe!!.updates
            Log.d(mTag, "Internet Connection Status:::${CloudUtils.isConnectingToInternet()}")
            // Both a non-empty update list and an internet connection are needed; otherwise the
            // user gets the connection-failed message and the error notification.
            if (updates.size > 0 && CloudUtils.isConnectingToInternet()) {
                mFirmwareModel!!.fileRequest = ArrayList()
                mFirmwareModel!!.downloadFiles = ArrayList()
                updates.sortWith(compareBy { it.hwSapNoRev })
                mFirmwareModel!!.fileRequest!!.addAll(updates)
                sendFirmwareFileRequest()
            } else {
                mFirmwareModel!!.messageUser = "connectionFailed"
                errorNotify(getString(R.string.firmware_connection_failed_message))
            }
        }
    }

    fun clearMessageUser(){
        if (mFirmwareModel != null){
            mFirmwareModel!!.messageUser = ""

        }
    }

    /**
     * Downloads the head of fileRequest. The chain goes on through handleFMDownloadRes and
     * secondFileDownload, which under protocol 3 removes the head and calls this again.
     */
    private fun sendFirmwareFileRequest() {
        if (mFirmwareModel!!.fileRequest!!.size > 0) {
            val responseBoardNo = mUtils!!.getRxHwSapNoRevFromResponse(mFirmwareModel!!.fileRequest)
            Log.d(mTag, "responseBoardNo: ${responseBoardNo}")
            setBoardName(responseBoardNo)
            // Only logged; setBoardName reads the pump's number again itself.
            val currentBoardNo = mUtils!!.getRxHwSapNoRevFromPump(mFirmwareModel!!.guiContext!!.currentMeasurements)
            Log.d(mTag, "responseBoardNo: ${responseBoardNo} and ${currentBoardNo}")
            Log.d(mTag, "mBoardName: ${mBoardName}")

            val callback = object : Callback<ResponseBody> {
                override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                ) {
                    handleFMDownloadRes(response)
                }

                // Sets the connection-failed message but posts no error notification; the download
                // chain ends here.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Log.d(mTag, "getFirmwareFileDownload onFailure: called.")
                    mFirmwareModel!!.messageUser = "connectionFailed"
                }
            }
            Log.d(mTag, "RECIPE SIZE:" + mFirmwareModel!!.fileRequest?.size)
            getFirmwareFileDownload(mFirmwareModel!!.getRecipeResponse, callback)
        }
    }

    /**
     * Example: the pump reports "A" and the download list gives "A", so the result is "RX". A
     * value equal to mBLEcuNumber gives "BLE", and anything else gives "".
     */
    private fun setBoardName(responseBoardNo: String?) {
        var currentBoardNo = mUtils!!.getRxHwSapNoRevFromPump(mFirmwareModel!!.guiContext!!.currentMeasurements)
        mBoardName = when {
            currentBoardNo == responseBoardNo -> "RX"
            mBLEcuNumber == responseBoardNo -> "BLE"
            else ->  ""
        }
    }

    /**
     * Takes the file id and hash from the head of fileRequest, or from the recipe's first update
     * when fileRequest is null, and sends an empty request body.
     */
    private fun getFirmwareFileDownload(recipeResponse: GetRecipeResponse, callback: Callback<ResponseBody>) {
        Log.d(mTag, "getFirmwareFileDownload: called.")
        val fileId: String
        val sha256: String

        val body: RequestBody = RequestBody.create(null, "")
        if (mFirmwareModel!!.fileRequest != null) {
            fileId = mFirmwareModel!!.fileRequest?.get(0)?.fileId!!
            sha256 = mFirmwareModel!!.fileRequest?.get(0)?.sha256!!
        } else {
            fileId = recipeResponse.recipe!!.updates[0].fileId
            sha256 = recipeResponse.recipe!!.updates[0].sha256
        }
        val api = CloudManager.getFirmwareApi(fileId, sha256)
        val call = api.getFirmwareUpdateFiles(body)
        call.enqueue(callback)
    }

    /**
     * The file name comes from the "filename" response header. A missing header, or a name that
     * resolves outside filesDir such as "../x", ends with the connection-failed message.
     */
    fun handleFMDownloadRes(response: Response<ResponseBody>) {
        Log.d(mTag, "getFirmwareFileDownload onResponse handleFMDownloadRes: called.")
        val filesDir = applicationContext.filesDir
        val fileName = response.headers().get("filename")
        val file = if (fileName != null) File(filesDir, fileName) else null
        if (file != null && isInsideDir(filesDir, file)) {
            val inputStream: InputStream? = response.body()?.byteStream()
            if (inputStream != null) {
                try {
                    // Both streams are closed by use; a failed copy sets the error and stops the
                    // chain before the path is recorded.
                    saveToFile(inputStream, file)
                } catch (e: Exception) {
                    Log.d(mTag, "saveToFile failed: ${e.message}")
                    mFirmwareModel!!.messageUser = "connectionFailed"
                    errorNotify(getString(R.string.firmware_connection_failed_message))
                    return
                }
            }
            mFilePath = file.absolutePath
            Log.d(mTag, "firmwarePath: ${mFilePath}")
            secondFileDownload()
        } else {
            mFirmwareModel!!.messageUser = "connectionFailed"
            errorNotify(getString(R.string.firmware_connection_failed_message))
        }
    }

    /**
     * Canonical paths resolve ".." and links. The appended separator means a sibling folder such
     * as "files2" does not count as inside "files", and the folder itself returns false.
     */
    private fun isInsideDir(dir: File, file: File): Boolean {
        val basePath = dir.canonicalPath
        val targetPath = file.canonicalPath
        return targetPath.startsWith(basePath + File.separator)
    }

    /**
     * Appends the board label and path of the finished download. Under protocol 3 it fetches the
     * next request until none remain; then, or without protocol 3, it checks file 0.
     */
    private fun secondFileDownload() {
        if (mFirmwareModel!!.downloadFiles == null) {
            mFirmwareModel!!.downloadFiles = ArrayList()
        }
        mFirmwareModel!!.downloadFiles?.add(EcuBoardDetail(mBoardName!!, mFilePath!!))
        if (mIsProtocol3 && mFirmwareModel != null && mFirmwareModel!!.fileRequest != null) {
            mFirmwareModel!!.fileRequest!!.removeAt(0)
            if (!mFirmwareModel!!.fileRequest!!.isEmpty()) {
                sendFirmwareFileRequest()
            } else {
                validateFileSize(0)
            }
        } else {
            validateFileSize(0)
        }
    }

    /**
     * Example with protocol 3 and two files: index 0 matches, mFlag becomes false and index 1 is
     * checked. Index 1 then reaches the OAD branch or the last getEcuInfoStep branch. A size
     * mismatch only sets the message.
     */
    private fun validateFileSize(index: Int) {
        Log.d(mTag, "Download complete firmwarePath <isPro3 : ${mIsProtocol3}>:${mFirmwareModel!!.downloadFiles?.size} mFlag:${mFlag}")
        if (compareFirmwareFileSize(index)) {
            if (mIsProtocol3 && mFlag) {
                mFlag = false
                if (mFirmwareModel!!.downloadFiles!!.size > 1) {
                    validateFileSize(1)
                } else {
                    Log.d(mTag, "Start update ... Pro 3")
                    getEcuInfoStep()
                }
            } else if(isOADUpdate){
                // Reached only when the protocol-3 branch above was not taken; it transfers the
                // file just checked through OAD instead of telegrams.
                startOadUpdate(File(mFirmwareModel!!.downloadFiles!![index].filePath!!))
            }else if(!mIsProtocol3){
                Log.d(mTag, "Start update ... Pro ONE :)")
                getEcuInfoStep()
            } else {
                Log.d(mTag, "Start update ... Pro 3")
                getEcuInfoStep()
            }
        } else {
            mFirmwareModel!!.messageUser = "connectionFailed"
            Log.d(mTag, "File Size miss match...")
        }
    }

    /**
     * Example: protocol 3, three ECUs, currentfileIndex 2 and totalFiles 3 give "2/3". Otherwise
     * the generic transfer key is used.
     */
    private fun setMessagetransfer(){
        if(mIsProtocol3 && noOfEcu > 1 && totalFiles > 1){
            mFirmwareModel!!.updateScreenMsg = "$currentfileIndex/$totalFiles"
        } else{
            mFirmwareModel!!.updateScreenMsg = "firmware_transfer_message"
        }
    }

    /**
     * Sends one telegram asking for the ECU count. The status handler is assigned after the
     * callback is built, so the callback reads it through the captured variable; with no handler,
     * a failed reply is not resent.
     */
    private fun getEcuInfoStep(){
        Log.d(mTag, "getEcuInfoStep ... called")
        var requestSetStatusHandler: FirmwareStatusHandler? = null

        val commands = ArrayList<GeniTelegram>()
        commands.add(getFirmwareTelegramHelper().getNumberofECUs())
        val mFirmwareCallback = object : FirmwareCallback {
            override fun onSuccess(e: java.lang.Exception?, reqApdu: GeniAPDU?, replyApdu: GeniAPDU?) {
                try {
                    Log.d(mTag, "onSuccess:: called")
                    if (e == null && replyApdu!=null) {
                        // Joins data bytes 7 to 10 high byte first; for example bytes 00 00 00 03
                        // give 3.
                        noOfEcu = (replyApdu!!.getDataByte(7).toByte().toInt() shl 24) or
                                (replyApdu!!.getDataByte(8).toByte().toInt() shl 16) or
                                (replyApdu!!.getDataByte(9).toByte().toInt() shl 8) or
                                (replyApdu!!.getDataByte(10).toByte().toInt())
                        updateTotalFiles()
                        Log.d(mTag, "noOfEcu:: ${noOfEcu} - ${currentfileIndex}/${totalFiles}")

                        // Marks the request done before the follow-up steps send their own
                        // telegrams.
                        requestSetStatusHandler?.requestCompleted()

                        doFirmwareOvDetailsFromProduct()
                        setMessagetransfer()

                    } else if (requestSetStatusHandler != null) {
                        // An exception or a missing reply resends the same command list with the
                        // same handler.
                        mFirmwareModel!!.guiContext!!.sendDirectTelegrams(commands, requestSetStatusHandler!!, 1000)
                        Log.d(mTag, "onSuccess:: retry")
                    }
                } catch (err: Exception){
                    // Failures here are only logged and the flow does not continue.
                    Log.d(mTag, "Error: ${err.message}")
                }
            }

            override fun sendRetryTelegrms(request: GeniTelegram?, attempts: Int, reply: GeniTelegram?, err: GeniAPDU?) {
                Log.d(mTag, "sendRetryTelegrms called")
                if (requestSetStatusHandler != null) {
                    Log.d(mTag, "sendRetryTelegrms")
                    mFirmwareModel!!.guiContext!!.sendDirectTelegrams(commands, requestSetStatusHandler!!, 1000)
                }
            }
        }
        requestSetStatusHandler = FirmwareStatusHandler(mFirmwareCallback)
        mFirmwareModel!!.guiContext!!.sendDirectTelegrams(commands, requestSetStatusHandler, 1000)
    }


    /**
     * Builds three steps per ECU; for example noOfEcu 2 gives six steps for indices 0 and 1.
     * Completions from these steps go to ecuStepCompleted. With noOfEcu at 0 no steps run.
     */
    private fun doFirmwareOvDetailsFromProduct() {
        firmwareWriteTeleSteps.clear()
        Log.d(mTag, "doFirmwareOvDetailsFromProduct:: called")
        val ecuStepCallback=object : FmStepCallback {
            override fun onCompleted(data:String, isError:Boolean){
                ecuStepCompleted(data, isError)
            }
        }
        if (noOfEcu > 0) {
            var ecuNum=noOfEcu-1
            for (i in 0..ecuNum){
                firmwareWriteTeleSteps.add(SetEcuInfoByIndexStep("Set ECU in Focus By Index", mFirmwareModel!!.guiContext!!, i,mFirmwareModel!!, ecuStepCallback))
                firmwareWriteTeleSteps.add(GetEcuOverviewTeleStep("Get ECU Overview", mFirmwareModel!!.guiContext!!,mFirmwareModel!!, ecuStepCallback))
                firmwareWriteTeleSteps.add(GetMainEcuDetailedInfoStep("Get Main Ecu details", mFirmwareModel!!.guiContext!!,mFirmwareModel!!, ecuStepCallback))
            }
            Log.d(mTag, "firmwareWriteTeleSteps:: ${firmwareWriteTeleSteps.size}")
            executeSteps()
        }
    }

    /**
     * Builds a fresh helper each call, addressed to the current device's handle when a device
     * exists, or else to the last remembered dstHandle.
     */
    private fun getFirmwareTelegramHelper(): FirmwareTelegramHelper {
        val fmTelegramHelper = FirmwareTelegramHelper()
        if (mFirmwareModel!!.guiContext!!.hasCurrentDevice()) {
            dstHandle = (mFirmwareModel!!.guiContext!!.currentDevice as GeniDevice?)?.address!!.deviceHandle
        }
        fmTelegramHelper.dstHandle = dstHandle
        return fmTelegramHelper
    }

    /**
     * Compares the file length on disk with the recipe's size at the same index; this needs the
     * sorted orders of downloadFiles and recipe updates to match.
     */
    private fun compareFirmwareFileSize(index: Int): Boolean {
        val downloadedFWSize = File(mFirmwareModel!!.downloadFiles!![index].filePath!!).length().toInt()
        val actualFWSize = getActualFWFileSize(index)
        Log.d(mTag, "downloadedFWSize : ${downloadedFWSize} - actualFWSize ${actualFWSize}")
        return downloadedFWSize == actualFWSize
    }

    /**
     * use closes the input and output streams even when the copy throws, and the exception is
     * passed on to the caller.
     */
    @Throws(java.lang.Exception::class)
    private fun saveToFile(inputStream: InputStream, destinationFile: File) =
            inputStream.use { input ->
                FileOutputStream(destinationFile).use {
                    input.copyTo(it)
                }
            }


    /**
     * Every 100 ms progress grows by 100. From 10 toward 50000, the 501st tick reaches the
     * completion branch, roughly 50 s in. Setting isStop also ends the loop there.
     */
    private fun startFMDemoUpdateTask() {
        showNotify(msgTitle, msgMessage)
        Log.d(mTag, "startFMDemoUpdateTask: called.")
        val runnable: Runnable = object : Runnable {
            override fun run() {
                Log.d(mTag, "run: progress: " + mFirmwareModel!!.progress)
                Log.d(mTag, "run: isStop: " + mFirmwareModel!!.isStop)
                Log.d(mTag, "run: isStop: " + mMaxValue)
                if (mFirmwareModel!!.progress < mMaxValue && !mFirmwareModel!!.isStop) { // not complete
                    mFirmwareModel!!.updateScreenMsg= "firmware_transfer_message"
                    Log.d(mTag, "run: progress: " + mFirmwareModel!!.progress)
                    mFirmwareModel!!.progress = mFirmwareModel!!.progress + 100
                    // Reschedules itself before updating the notification, so each tick queues the
                    // next.
                    mHandler!!.postDelayed(this, 100)
                    progressNotify()
                } else {
                    Log.d(mTag, "run: removing callbacks firmware_update_success")
                    progressCompleted(true)
                    mFirmwareModel!!.updateScreenMsg= "firmware_update_success"
                    mFirmwareModel!!.progress = mMaxValue
                    // The finish branch marks the run paused and reset, removes pending ticks and
                    // stops the service.
                    pauseUpdateTask()
                    resetTask()
                    mHandler!!.removeCallbacks(this)
                    stopSelf()
                }
            }
        }
        mHandler!!.postDelayed(runnable, 100)
    }

    /**
     * Immediately marks success and tells the GUI the update is over. One second later it clears
     * isStop on whichever model is current at that time.
     */
    fun resetTask() {
        Log.d(mTag, "resetTask: called.")
        Handler().postDelayed(object : Runnable {
            override fun run() {
                if (mFirmwareModel != null) {
                    mFirmwareModel!!.isStop = false
                }
            }
        }, 1000)
        mFirmwareModel!!.updateScreenMsg= "firmware_update_success"
        if (mFirmwareModel!!.guiContext != null) {
            mFirmwareModel!!.guiContext!!.setFirmwareUpdateInProgress(false)
        }
    }

    /**
     * When the app's task is removed, the running flows are told to stop, the notification is
     * removed and the service stops itself.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        if (mFirmwareModel != null) {
            mFirmwareModel!!.isStop = true
        }
        Log.d(mTag, "onTaskRemoved: called.")
        clearNotify()
        stopSelf()
        super.onTaskRemoved(rootIntent)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(mTag, "onDestroy: called.")
    }

    /**
     * Sorts the recipe updates by hwSapNoRev, as handleFirmwareFileDownload does, and returns the
     * size at the index. It returns 0 for a null recipe, an empty list or a missing filesize.
     */
    private fun getActualFWFileSize(index:Int) :Int{
        val recipe = mFirmwareModel!!.getRecipeResponse.recipe
        var fileSize = 0
        if (recipe != null) {
            val geniUpdates = recipe.updates
            geniUpdates.sortWith(compareBy { it.hwSapNoRev })
            if (geniUpdates.size > 0) {
                fileSize = geniUpdates[index].filesize?.toInt() ?: 0
            }
        }
        return fileSize
    }

    /**
     * Links step i to step i+1 and starts only step 0; moving on to the next step is left to the
     * steps through setNextStep. Example with three steps: 0→1, 1→2, and 2 has no next.
     */
    fun executeSteps() {
        if(firmwareWriteTeleSteps.isEmpty()||mFirmwareModel!!.isStop){
            Log.d(mTag, "firmwareWriteTeleSteps NULL")
        } else{
            var max= firmwareWriteTeleSteps.size-1
            Log.d(mTag, "firmwareWriteTeleSteps Max :"+max)
            for (i in 0..max){
                // With one step max is 0, so no links are made and that step runs alone.
                if(max != 0 && i != max){
                    firmwareWriteTeleSteps[i].setNextStep(firmwareWriteTeleSteps[i+1])
                }
            }
            Log.d(mTag, "firmwareWriteTeleSteps 0 :"+firmwareWriteTeleSteps[0].getName())
            firmwareWriteTeleSteps[0].executeStep()
        }
    }

    /**
     * Called for each completion reported by the ECU overview steps. A success starts
     * firmwareWrite; an error shows the failure message and notification.
     */
    fun ecuStepCompleted(message: String?, isError: Boolean?){
        if(isError ==true){
            Log.d(mTag, "Update user about failed ..."+message)
            mFirmwareModel!!.messageUser = "Firmware update failed due to an error"
            errorNotify(message.toString())
        } else{
            firmwareWrite()
            Log.d(mTag, "Start update firmware files... "+message +" - " + mFirmwareModel!!.progress)
        }
    }

    /**
     * Only with protocol 3 and more than one ECU; otherwise totalFiles keeps its previous value.
     */
    fun updateTotalFiles(){
        if(mIsProtocol3 && noOfEcu > 1){
            totalFiles = mFirmwareModel!!.downloadFiles!!.size
        }
    }

    /**
     * Offline writes the board that unPauseUpdateTask chose straight away. Online goes through
     * doNextFileWrite, which loads the next file from downloadFiles first.
     */
    fun firmwareWrite(){
        Log.d(mTag, "firmwareWrite ..."+mBoardName )

        // Protocol 3 screen update
        setMessagetransfer()

        firmwareWriteTeleSteps.clear()
        if(mFirmwareModel!!.isOffline){
            showNotify(msgTitle, msgMessage)
            writeSteps()
        } else{
            updateTotalFiles()
            doNextFileWrite()
        }
    }

    /**
     * A board named "BLE" in any case takes the BLE sequence whatever the flag. Other boards need
     * flag 255 or 1 for the RX sequence; otherwise only the restart message is set and nothing is
     * written.
     */
    fun writeSteps(){
        Log.d(mTag, "writeSteps... firmwareUpdateFrezFlag:: "+firmwareUpdateFrezFlag)
        if (mFirmwareModel != null){
            when {
                mBoardName.equals("BLE", true) -> {
                    bleSteps()
                }
                firmwareUpdateFrezFlag == 255 ||
                firmwareUpdateFrezFlag == 1 -> {
                    rxSteps()
                }
                else -> {
                    mFirmwareModel!!.messageUser = "frez_flag_restart"
                }
            }
        }
    }

    /**
     * Uses the ecuMap entry under key 30 and queues focus, transfer of mFilePath, and restart.
     * After success it waits 1 s, removes the finished file, reports completion and moves on to
     * the next file.
     */
    fun bleSteps(){
        val ecuStepCallback=object : FmStepCallback {
            override fun onCompleted(data:String, isError:Boolean){
                Log.d(mTag, "BLE firmware files updated... "+data +" - Err: " + isError)
                // An error while isStop is set takes the success path, so a stopped run still
                // reaches doNextFileWrite, which then stops the service.
                if (isError && !mFirmwareModel!!.isStop) {
                    mFirmwareModel!!.messageUser = "frez_flag_restart"
                } else{
                    Handler().postDelayed({
                        if (mFirmwareModel!!.downloadFiles != null && !mFirmwareModel!!.downloadFiles!!.isEmpty()) {
                            mFirmwareModel!!.downloadFiles?.removeAt(0)
                        }
                        progressCompleted(true)
                        updateScreenMsg()
                        doNextFileWrite()
                    }, 1000)
                }

            }
        }
        var mEcuModel = mFirmwareModel!!.ecuMap[30]!!
        if(mEcuModel.boardNumber!=null && mEcuModel.boardNumber == 30){
            Log.d(mTag, "BLE firmware files... $mFilePath")

            firmwareWriteTeleSteps.add(SetEcuInFocusByEcuNumberTeleStep("Set ECU In Focus By ECU Number", mFirmwareModel!!.guiContext!!, mEcuModel.boardNumber, mFirmwareModel!!, ecuStepCallback))
            firmwareWriteTeleSteps.add(FirmwareWriteC10TelegramStep("BLE Firmware Image Transfer", mFirmwareModel!!.guiContext!!,mEcuModel.boardNumber, mFirmwareModel!!, mFilePath!!, ecuStepCallback))
            firmwareWriteTeleSteps.add(RestartTeleStep("Restart", mFirmwareModel!!.guiContext!!,mFirmwareModel!!, ecuStepCallback))
        }
        // Resets the telegram counter before the new maximum is computed for this sequence.
        mFirmwareModel!!.teleCount = 0
        setMaxProgress()
        executeSteps()
    }

    /**
     * Every ECU except key 30 gets a focus step and a transfer of the same mFilePath when a
     * version is missing or matches the recipe's first update; other ECUs are only logged.
     */
    fun rxSteps(){
        val ecuStepCallback=object : FmStepCallback {
            override fun onCompleted(data:String, isError:Boolean){
                Log.d(mTag, "rx firmware files updated... "+data +" - Err: " + isError)

                // As in bleSteps, an error while stopped continues to doNextFileWrite, which ends
                // the service.
                if (isError && !mFirmwareModel!!.isStop) {
                    mFirmwareModel!!.messageUser = "frez_flag_restart"
                } else{
                    // remove completed files from download list
                    if (mFirmwareModel!!.downloadFiles != null && !mFirmwareModel!!.downloadFiles!!.isEmpty()) {
                        mFirmwareModel!!.downloadFiles?.removeAt(0)
                    }

                    progressCompleted(true)
                    updateScreenMsg()
                    doNextFileWrite() // next ECU check FM file and update
                }
            }
        }

        for ((key, value) in mFirmwareModel!!.ecuMap) {
            val ecuNumber = key
            // Only the recipe's first update is compared, whichever file is being written.
            val recipeHW = mFirmwareModel!!.getRecipeResponse.recipe!!.updates[0].hwSapNoRev
            val recipeSW = mFirmwareModel!!.getRecipeResponse.recipe!!.updates[0].oldSwSapNoVer
            if(isValidBoard(value)){
                addC10TelegramStep(value, ecuNumber, ecuStepCallback)
            } else if(value.hwSapNoVersion == recipeHW){
                addC10TelegramStep(value, ecuNumber, ecuStepCallback)
            } else if(value.swSapNoVersion == recipeSW){
                addC10TelegramStep(value, ecuNumber, ecuStepCallback)
            } else {
                Log.e(mTag, "Firmware update not initiated/failed")
            }
        }
        mFirmwareModel!!.teleCount = 0
        setMaxProgress()
        executeSteps()
    }

    /**
     * Key 30 is skipped here, so the RX sequence never addresses that ECU.
     */
    private fun addC10TelegramStep(value: EcuModel, key: Int, ecuStepCallback: FmStepCallback){
        if(key != 30){
            Log.d(mTag, "Key $key")
            firmwareWriteTeleSteps.add(SetEcuInFocusByEcuNumberTeleStep("Set ECU In Focus By ECU Number", mFirmwareModel!!.guiContext!!, value.boardNumber, mFirmwareModel!!, ecuStepCallback))
            firmwareWriteTeleSteps.add(FirmwareWriteC10TelegramStep("RX Firmware Image Transfer", mFirmwareModel!!.guiContext!!,value.boardNumber, mFirmwareModel!!, mFilePath!!, ecuStepCallback))
        }
    }

    /**
     * True when either version is unknown; such an ECU is written without comparing versions.
     */
    private fun isValidBoard(value: EcuModel): Boolean{
        return (value.hwSapNoVersion == null || value.swSapNoVersion == null)
    }

    /**
     * initWriteSeq loads the head file now. One second later the run stops on isStop, finishes
     * when no files remain, or writes the next file. Example: two files, each completion removes
     * one, and after the second removal the run finishes.
     */
    fun doNextFileWrite(){
        Log.d(mTag, "is Stoped ..." + mFirmwareModel?.isStop)
        initWriteSeq()
        Handler().postDelayed(object : Runnable {
            override fun run() {
                if (mFirmwareModel!!.isStop) {
                    stopSelf()
                    Log.d(mTag, "<<< Self stop, update stopped >>>")
                } else if (mFirmwareModel!!.downloadFiles == null || mFirmwareModel!!.downloadFiles!!.isEmpty()) {
                    // All files are written: progress is set to the maximum and the completion
                    // notification is shown without the reboot line.
                    mFirmwareModel!!.updateScreenMsg = "firmware_update_success"
                    mFirmwareModel!!.progress = maxValue
                    progressCompleted(false)
                    stopSelf()
                    Log.d(mTag, "<<< Self stop >>>")
                } else{
                    writeSteps()
                }
            }
        }, 1000)
    }

    /**
     * Example with protocol 3 and three ECUs: index 1 of 2 shows "1/2". Index 0 or 1 with a single
     * file shows success and the completion notification.
     */
    fun updateScreenMsg() {
        mFirmwareModel!!.updateScreenMsg = "firmware_update_success"
        if(mIsProtocol3 && noOfEcu > 1){
            if((currentfileIndex == 0 && totalFiles == 1) || (currentfileIndex == 1 && totalFiles == 1)){
                mFirmwareModel!!.updateScreenMsg = "firmware_update_success"
                progressCompleted(false)
            } else{
                mFirmwareModel!!.updateScreenMsg = "${currentfileIndex}/${totalFiles}"

            }
        } else{
            mFirmwareModel!!.updateScreenMsg= "firmware_update_success"

        }
    }

    /**
     * Increments the index even when no files remain. It takes the board and path from the head of
     * downloadFiles and resets progress.
     */
    fun initWriteSeq(){
        currentfileIndex++
        setMessagetransfer()
        Log.d(mTag, "initWriteSeq currentfileIndex ---- >> $currentfileIndex")
        if (mFirmwareModel!!.downloadFiles != null && !mFirmwareModel!!.downloadFiles!!.isEmpty()) {
            mBoardName = mFirmwareModel!!.downloadFiles!![0].mBLEBroadName
            mFilePath = mFirmwareModel!!.downloadFiles!![0].filePath

            Log.d(mTag, "initWriteSeq ---- mBoardName >> $mBoardName")
            Log.d(mTag, "initWriteSeq ---- mFilePath >> $mFilePath")

            for ((key, value) in mFirmwareModel!!.ecuMap) {
                val ecuNumber = key
                // For RX, the flag comes from each ECU entry except key 30, so the one iterated
                // last wins.
                if("rx".equals(mBoardName!!.trim().toString(), ignoreCase = true) && ecuNumber != 30){
                    Log.d(mTag, "initWriteSeq Key ecu number----  >>  $ecuNumber ")
                    Log.d(mTag, "initWriteSeq fwUpdateFrezFlag----  >> ${value.fwUpdateFrezFlag}")
                    firmwareUpdateFrezFlag = value.fwUpdateFrezFlag
                }
            }

            mFirmwareModel!!.progress = 0
            setMaxProgress()
        }
    }

    /**
     * Sums the telegram counts of all queued steps; an empty list gives 0.
     */
    fun getNoOfTelegramForAllSteps() :Int{
        var tCount = 0
        for (step in firmwareWriteTeleSteps) {
            tCount += step.getGeniTelegramsCount()
        }
        return tCount
    }
    /**
     * Runs 100 ms later and counts the steps queued by then. Example: steps with 40, 200 and 5
     * telegrams give totalCount 245 and a maximum of 295. Until then the previous maximum applies.
     */
    fun setMaxProgress(){
        val handler = Handler()
        handler.postDelayed({
            Log.d(mTag, "getNoOfTelegramForAllSteps >> " + getNoOfTelegramForAllSteps())
            mMaxValue = getNoOfTelegramForAllSteps() + 50
            mFirmwareModel!!.totalCount = getNoOfTelegramForAllSteps()
            mFirmwareModel!!.maxValue = mMaxValue
        }, 100)

    }
}
