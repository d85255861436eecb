/*
 * Reads product identification from a routed pump over GENI and either shows it or sends it in a
 * big-data report. loadProductInfo polls a Class 10 request until routing address and channel
 * specifier measurements are readable. It then runs a chain of Class 9 requests, each started from
 * the previous one's completion callback, and collects the answers in a string map keyed by
 * productinfo.* names. On multi-pump systems the chain runs a second time against the sub-unit's
 * address. The ra, cs and dst fields must hold the target before any Class 9 request is built.
 * fromScreenOption must be assigned before a run starts.
 */
package com.obnefen.r10k.geni.class9routing

import android.os.Handler
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.geni.Class10StatusHandler
import com.obnefen.r10k.geni.GeniBuilder
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmGeniTelegramResponse
import com.obnefen.r10k.ldm.LdmOptionValue
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.geni.GeniDevice
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data
import com.obnefen.r10k.report.ReportBigData
import kotlin.jvm.Volatile
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Singleton: the GuiContext passed on the first getInstance call is kept, and later calls get that
 * same instance whatever context they pass.
 */
class Class9RoutingHelper private constructor(private val gc: GuiContext) {

    /**
     * Holds -1 until loadProductInfoDetail or readTpMode fills it; sendClass9Telegram puts this
     * and cs into every Class 9 APDU.
     */
    private var ra = -1
    private var cs = -1
    /**
     * Source byte shared by the telegram builder and the status handler of every Class 9 request.
     */
    private val src: Byte = -8
    /**
     * Refreshed from getDst before each request chain, so the start value matters only until the
     * first refresh.
     */
    private var dst: Byte = 32  // defaultDeviceHandle = (byte) 0x20
    /**
     * Gets the CONNECTED_PROD array in sendBigDataReport and is passed as a whole to
     * ReportBigData.
     */
    var connectedProdObj = JSONObject()
    var jsonRoot = JSONObject()
    var fileMode: String? = null
    /**
     * Reading this before assignment throws UninitializedPropertyAccessException. It picks the GUI
     * lock mode and whether a run ends in a big-data report.
     */
    lateinit var fromScreenOption: String
    /**
     * Read once in saveDataAndSendReport and cleared there, so one refresh per request.
     */
    var isProductInfoRefresh = false

    /**
     * Same fallback as sendClass10Telegram: the current device's handle, else 32.
     */
    private fun getDst(): Byte {
        return if (gc.hasCurrentDevice()) {
            (gc.currentDevice as GeniDevice).address.deviceHandle
        } else 32.toByte()
    }

    companion object {
        /**
         * Results of the sub-unit pass; sendBigDataReport reads it with !!, so it must be set
         * whenever that pass has run.
         */
        var multiPumpInfo: MutableMap<String, String>? = null
        /**
         * Results of the first pass. Stored on the companion, so they outlive a single run and are
         * read by sendBigDataReport.
         */
        var singlePumpInfo: MutableMap<String, String>? = null
        const val RA = "routingAddress"
        const val CS = "channelSpecifier"
        const val PRODUCT_INFO = "productInfo"
        const val BIG_DATA = "bigData"
        const val REPORTS = "reports"
        const val INITIAL_PAIRING = "initialPairing"
        const val CONNECTED_PROD = "connected_products"
        const val UNIT_FAMILY = "unitfamily"
        const val UNIT_TYPE = "unittype"
        const val UNIT_VERSION = "unitversion"
        const val DATA_BYTES = "databytes"
        const val STRINGS = "strings"
        const val VALUE = "value"
        /**
         * Counts Class 10 polls for the current run; loadProductInfo resets it to 1.
         */
        var routingRetryTimes = 1

        /**
         * Volatile plus the second null check inside synchronized keeps two threads from each
         * creating an instance.
         */
        @Volatile
        private var instance: Class9RoutingHelper? = null

        fun getInstance(gc: GuiContext): Class9RoutingHelper {
            return instance ?: synchronized(this) {
                instance ?: Class9RoutingHelper(gc).also { instance = it }
            }
        }
    }

    /**
     * Drops the final character of a Class 9 text answer, e.g. "ABC1" becomes "ABC". Empty text
     * and "-" both give "-".
     */
    private fun removeLastChar(s: String): String {
        return if (s.isEmpty() || s == "-") "-" else s.substring(0, s.length - 1)
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the instance, so
     * polls are posted back to that thread.
     */
    private var handler = Handler()
    private val maxRetryTimes = 3
    private lateinit var routingInfo: HashMap<String, String>
    /**
     * Passed unchanged to every Class9RoutingStatusHandler.
     */
    private var retryTimes = 1

    /**
     * Waits 2000 ms, then asks for the Class 10 data. Its reply runs
     * loadProductDetailBasedOnRoutingAddr, which may call this again, forming the poll loop.
     */
    private fun readRoutingAddress() {
        handler.postDelayed({
            sendClass10Telegram(89, 1600, responseTime)
        }, 2000)
    }

    /**
     * Ignores all three reply arguments and re-reads the measurements, which the Class 10 reply is
     * expected to have updated.
     */
    private val responseTime =
        LdmGeniTelegramResponse { _, _, _ -> loadProductDetailBasedOnRoutingAddr() }

    /**
     * Builds one telegram with a Class 10 APDU carrying the id byte followed by index as two
     * big-endian bytes. For example, index 300 becomes 0x01 then 0x2C.
     */
    private fun sendClass10Telegram(id: Int, index: Int, response: LdmGeniTelegramResponse) {
        val handle = if (gc.hasCurrentDevice()) {
            (gc.currentDevice as GeniDevice).address.deviceHandle
        } else 32.toByte()
        val geniBuilder = GeniBuilder(39.toByte(), (-8).toByte(), handle)
        geniBuilder.addAPDU(10, 0, byteArrayOf(id.toByte(), (index shr 8).toByte(), index.toByte()))
        val set2 = listOf(geniBuilder.close().asTelegram())
        val statusHandler = Class10StatusHandler(gc, response, index)
        gc.sendDirectTelegrams(set2, statusHandler, 1000)
    }

    /**
     * Trace from a run start with a counter of 1: failures at 1, 2 and 3 each raise the counter
     * and re-poll. The failure at 4 gives up, so there are four polls at most. Giving up on the
     * big-data screen still sends a report with whatever connectedProdObj holds; on other screens
     * it unlocks the GUI.
     */
    fun loadProductDetailBasedOnRoutingAddr() {
        val systemRoutingAddress = gc.currentMeasurements.getMeasure(LdmUris.ROUTING_ADDRESS)
        val channelSpecifier = gc.currentMeasurements.getMeasure(LdmUris.CHANNEL_SPECIFIER)
        // A missing routing address, or either value at -1, counts as not read yet.
        if (systemRoutingAddress == null || systemRoutingAddress.scaledValue.toInt() == -1 || channelSpecifier.scaledValue.toInt() == -1) {
            if (routingRetryTimes > maxRetryTimes) {
                if (routingRetryTimes > maxRetryTimes) {
                    if (fromScreenOption == BIG_DATA) {
                        ReportBigData(gc, "", 1, connectedProdObj, fileMode)
                        TrackerUtils.getTrackerInstance()
                            .trackBigDataSaveInCloudAction("getClass9RoutingValueForBigData")
                    } else {
                        gc.setDisableEntireGui(false)
                        gc.doUpdateGeniState()
                    }
                }
            } else {
                routingRetryTimes++
                readRoutingAddress()
            }
        } else {
            // Single-pump pass; the multi-pump pass is started later from
            // loadOperatingHourCodePart2.
            loadProductInfoDetail(false)
        }
    }

    // Load Product Info, Production Code, Sw version
    fun loadProductInfo(routingInfo: MutableMap<String, String>) {
        routingRetryTimes = 1
        disableEntireGui()
        readRoutingAddress()
    }

    private fun disableEntireGui() {
        // These screens stay usable while data loads; every other screen is locked until the run
        // ends.
        if (fromScreenOption == INITIAL_PAIRING || fromScreenOption == REPORTS || fromScreenOption == BIG_DATA) {
            gc.setDisableEntireGui(false)
        } else {
            gc.setDisableEntireGui(true)
        }
    }

    /**
     * Starts one pass with a fresh map. If either address value is -1, no request is sent and none
     * of the completion steps run.
     */
    private fun loadProductInfoDetail(isMultiPumpDataLoaded: Boolean) {
        routingInfo = HashMap()
        dst = getDst()
        val getRAAndCSValues = getRAAndCSValues(isMultiPumpDataLoaded)
        ra = getRAAndCSValues[RA]!!
        cs = getRAAndCSValues[CS]!!
        if (ra == -1 || cs == -1) {
            return
        }
        disableEntireGui()
        // Chain order: 7,1 type; 7,8 number; 7,9 serial; 7,50 software; 4,5 year; 4,6 week; 4,10
        // to 4,13 config codes. On multi-pump systems, 11,105 and 11,106 operating hours follow,
        // then the save step.
        sendClass9Telegram(retryTimes, 7, 1.toByte(), { data ->
            routingInfo["productinfo.product_type_pump_details"] = removeLastChar(data)
            this.loadProductNumber(routingInfo, isMultiPumpDataLoaded)
        })
    }

    private fun getRAAndCSValues(isMultipump: Boolean): HashMap<String, Int> {
        val hashMap = HashMap<String, Int>()
        val ra: Int
        val cs: Int
        if (isMultipump) {
            // Sub-unit pass: the address comes from bytes 14 and 17 of the sub-unit device data
            // instead of the measurements.
            ra = LCLCDClass10Data.getUINT8(gc.currentMeasurements,
                LdmUris.MIXIT_DEVICE_DATA_SUB_UNIT,14, 0)
            cs = LCLCDClass10Data.getUINT8(gc.currentMeasurements,
                LdmUris.MIXIT_DEVICE_DATA_SUB_UNIT,17 ,0)
        } else {
            val measurement = gc.currentMeasurements.getMeasure(LdmUris.ROUTING_ADDRESS)
            // A missing measurement becomes -1, which stops loadProductInfoDetail.
            ra = measurement?.scaledValue?.toInt() ?: -1
            val channelMeasurement =
                gc.currentMeasurements.getMeasure(LdmUris.CHANNEL_SPECIFIER)
            cs = channelMeasurement?.scaledValue?.toInt() ?: -1
        }
        hashMap[RA] = ra
        hashMap[CS] = cs
        return hashMap
    }

    private fun loadProductNumber(
        routingInfo: MutableMap<String, String>,
        isMultiPumpDataLoaded: Boolean
    ) {
        // Each text field (7,x) is trimmed by removeLastChar before it is stored.
        sendClass9Telegram(retryTimes, 7, 8.toByte(), { data ->
            routingInfo["productinfo.product_number_pump_details"] = removeLastChar(data)
            this.loadProductSerial(routingInfo, isMultiPumpDataLoaded)
        })
    }

    private fun loadProductSerial(
        routingInfo: MutableMap<String, String>,
        isMultiPumpDataLoaded: Boolean
    ) {
        sendClass9Telegram(retryTimes, 7, 9.toByte(), { data ->
            routingInfo["productinfo.serial_no"] = removeLastChar(data)
            this.loadSoftwareVersion(routingInfo, isMultiPumpDataLoaded)
        })
    }

    private fun loadSoftwareVersion(
        routingInfo: MutableMap<String, String>,
        isMultiPumpDataLoaded: Boolean
    ) {
        sendClass9Telegram(retryTimes, 7, 50.toByte(), { data ->
            routingInfo["productinfo.software_version"] = removeLastChar(data)
            this.loadProductionCodeYear(routingInfo, isMultiPumpDataLoaded)
        })
    }

    private fun loadProductionCodeYear(
        routingInfo: MutableMap<String, String>,
        isMultiPumpDataLoaded: Boolean
    ) {
        // A non-zero year is stored with 2000 added, e.g. "23" becomes "2023"; "-" and "0" are
        // stored as they are.
        sendClass9Telegram(retryTimes, 4, 5.toByte(), { data ->
            if (data == "-" || data.toInt() == 0) {
                routingInfo["productinfo.production_code_year"] = data
            } else {
                routingInfo["productinfo.production_code_year"] = (data.toInt() + 2000).toString()
            }
            this.loadProductionCodeWeek(routingInfo, isMultiPumpDataLoaded)
        })
    }

    private fun loadProductionCodeWeek(
        routingInfo: MutableMap<String, String>,
        isMultiPumpDataLoaded: Boolean
    ) {
        sendClass9Telegram(retryTimes, 4, 6.toByte(), { data ->
            routingInfo["productinfo.production_code_week"] = data
            this.loadGSCConfigCode1(routingInfo, isMultiPumpDataLoaded)
        })
    }

    // Load GSC config
    private fun loadGSCConfigCode1(
        routingInfo: MutableMap<String, String>,
        isMultiPumpDataLoaded: Boolean
    ) {
        sendClass9Telegram(retryTimes, 4, 10.toByte(), { data ->
            routingInfo["productinfo.configuration_code_1"] = convertToHexString(data)
            this.loadGSCConfigCode2(routingInfo, isMultiPumpDataLoaded)
        })
    }

    private fun loadGSCConfigCode2(
        routingInfo: MutableMap<String, String>,
        isMultiPumpDataLoaded: Boolean
    ) {
        sendClass9Telegram(retryTimes, 4, 11.toByte(), { data ->
            routingInfo["productinfo.configuration_code_2"] = convertToHexString(data)
            this.loadGSCConfigCode3(routingInfo, isMultiPumpDataLoaded)
        })
    }

    private fun loadGSCConfigCode3(
        routingInfo: MutableMap<String, String>,
        isMultiPumpDataLoaded: Boolean
    ) {
        sendClass9Telegram(retryTimes, 4, 12.toByte(), { data ->
            routingInfo["productinfo.configuration_code_3"] = convertToHexString(data)
            this.loadGSCConfigCode4(routingInfo, isMultiPumpDataLoaded)
        })
    }

    private fun loadGSCConfigCode4(
        routingInfo: MutableMap<String, String>,
        isMultiPumpDataLoaded: Boolean
    ) {
        sendClass9Telegram(retryTimes, 4, 13.toByte(), { data ->
            routingInfo["productinfo.configuration_code_4"] = convertToHexString(data)
            // Only multi-pump systems read operating hours; others end the pass here.
            if (Utils.isMultiPump(gc)) {
                this.loadOperatingHourCodePart1(routingInfo, isMultiPumpDataLoaded)
            } else {
                saveDataAndSendReport(routingInfo, isMultiPumpDataLoaded)
            }
        })
    }

    // Load Operating Hour code
    private fun loadOperatingHourCodePart1(
        routingInfo: MutableMap<String, String>,
        isMultiPumpDataLoaded: Boolean
    ) {
        // The first half is held in the closure and joined with the second half in part 2.
        sendClass9Telegram(retryTimes, 11, 105.toByte(), { data ->
            loadOperatingHourCodePart2(
                routingInfo,
                isMultiPumpDataLoaded,
                data
            )
        })
    }

    private fun loadOperatingHourCodePart2(
        routingInfo: MutableMap<String, String>,
        isMultiPumpDataLoaded: Boolean,
        operatingHourData: String
    ) {
        sendClass9Telegram(retryTimes, 11, 106.toByte(), { data ->
            try {
                if (operatingHourData == "-" || data == "-") {
                    routingInfo["productinfo.operating_hour_1"] = "-"
                } else {
                    // Both halves are read as one hex number and divided by 3600 with integer
                    // truncation. For example, "0001" + "C200" is 0x1C200 = 115200, which gives
                    // "32". A value too large for Int throws and is stored as "-".
                    val operatingHourCode1 = operatingHourData + data
                    try {
                        val totalOperatingH1 = operatingHourCode1.toInt(16) / 3600
                        routingInfo["productinfo.operating_hour_1"] = totalOperatingH1.toString()
                    } catch (e: Exception) {
                        routingInfo["productinfo.operating_hour_1"] = "-"
                    }
                }
            } catch (ex: Exception) {
                routingInfo["productinfo.operating_hour_1"] = "-"
            }
            // At the end of the first multi-pump pass, the single-pump data is saved and the chain
            // restarts against the sub-unit. The second pass, with the flag true, ends in
            // saveDataAndSendReport.
            if (!isMultiPumpDataLoaded && Utils.isMultiPump(gc)) {
                saveRoutingInfoData(routingInfo, isMultiPumpDataLoaded)
                loadProductInfoDetail(true)
            } else {
                saveDataAndSendReport(routingInfo, isMultiPumpDataLoaded)
            }
        })
    }

    private fun saveDataAndSendReport(
        routingInfo: MutableMap<String, String>,
        isMultiPumpDataLoaded: Boolean
    ) {
        saveRoutingInfoData(routingInfo, isMultiPumpDataLoaded)

        // Big-data runs unlock the GUI inside sendBigDataReport; other runs unlock it here.
        if (fromScreenOption == BIG_DATA) {
            sendBigDataReport(isMultiPumpDataLoaded)
        } else {
            gc.setDisableEntireGui(false)
            gc.doUpdateGeniState()

            if (fromScreenOption == PRODUCT_INFO && isProductInfoRefresh) {
                isProductInfoRefresh = false
                gc.refreshProductInfoValue()
            }
        }
    }

    /**
     * Gives lowercase hex without leading zeros, e.g. "255" becomes "ff". Text that parse cannot
     * read becomes "0".
     */
    private fun convertToHexString(data: String): String {
        return if (data == "-") {
            "-"
        } else java.lang.Long.toHexString(parse(data, 10) as Long)

    }

    private fun saveRoutingInfoData(
        routingInfo: MutableMap<String, String>,
        isMultiPumpDataLoaded: Boolean
    ) {
        // The companion field ends up referencing the pass's own map object, not the empty HashMap
        // made just before.
        if (isMultiPumpDataLoaded) {
            multiPumpInfo = HashMap()
            multiPumpInfo = routingInfo
        } else {
            singlePumpInfo = HashMap()
            singlePumpInfo = routingInfo
        }
    }

    /**
     * Single-pump units go into a new array and sub-unit units are appended to that same array. If
     * no unit qualifies, CONNECTED_PROD keeps its earlier value. The report is sent either way.
     */
    private fun sendBigDataReport(isMultiPumpDataLoaded: Boolean) {
        if (singlePumpInfo != null && singlePumpInfo!!.isNotEmpty()) {
            val connectedArray =
                getConnectedProdObj(JSONArray(), singlePumpInfo!!)    // Single_pump_class9_info
            if (connectedArray.length() != 0) {
                if (Utils.isMultiPump(gc) && isMultiPumpDataLoaded) {
                    val multiPumpArray = getConnectedProdObj(
                        connectedArray,
                        multiPumpInfo!!
                    ) // Multi_pump_class9_info
                    connectedProdObj.put(CONNECTED_PROD, multiPumpArray)
                } else {
                    connectedProdObj.put(CONNECTED_PROD, connectedArray)
                }
            }
        }
        ReportBigData(gc, "", 1, connectedProdObj, fileMode)
        gc.setDisableEntireGui(false)
        gc.doUpdateGeniState()
        TrackerUtils.getTrackerInstance().trackBigDataSaveInCloudAction("sendBigDataReport")
    }

    /**
     * Appends at most one unit object to the given array and returns that array. An empty map
     * leaves the array unchanged.
     */
    @Throws(JSONException::class)
    fun getConnectedProdObj(
        connectedObjArray: JSONArray,
        routingInfo: MutableMap<String, String>
    ): JSONArray {
        val stringsObj = JSONObject()
        val dataBytesObj = JSONObject()
        if (!routingInfo.isNullOrEmpty()) {
            // Keys are "class,id" pairs matching the Class 9 requests that produced each value.
            addClass9Value(
                stringsObj,
                "7,1",
                "productinfo.product_type_pump_details",
                routingInfo,
                false
            )
            addClass9Value(
                stringsObj,
                "7,8",
                "productinfo.product_number_pump_details",
                routingInfo,
                false
            )
            addClass9Value(stringsObj, "7,9", "productinfo.serial_no", routingInfo, false)
            addClass9Value(
                stringsObj,
                "7,50",
                "productinfo.software_version",
                routingInfo,
                false
            )

            // data bytes from class 9 data
            addClass9Value(
                dataBytesObj,
                "4,5",
                "productinfo.production_code_year",
                routingInfo,
                true
            )
            addClass9Value(
                dataBytesObj,
                "4,6",
                "productinfo.production_code_week",
                routingInfo,
                true
            )
            addClass9Value(
                dataBytesObj,
                "4,10",
                "productinfo.configuration_code_1",
                routingInfo,
                true
            )
            addClass9Value(
                dataBytesObj,
                "4,11",
                "productinfo.configuration_code_2",
                routingInfo,
                true
            )
            addClass9Value(
                dataBytesObj,
                "4,12",
                "productinfo.configuration_code_3",
                routingInfo,
                true
            )
            addClass9Value(
                dataBytesObj,
                "4,13",
                "productinfo.configuration_code_4",
                routingInfo,
                true
            )

            // Unit identification from the sub unit device data
            val productsFound = LCLCDClass10Data.getUINT16(
                gc.currentMeasurements,
                LdmUris.MIXIT_DEVICE_DATA_SUB_UNIT,
                0,
                0
            )
            val unitFamily = LCLCDClass10Data.getUINT8(gc.currentMeasurements,
                LdmUris.MIXIT_DEVICE_DATA_SUB_UNIT,2, 0)
            val unitType = LCLCDClass10Data.getUINT8(gc.currentMeasurements,
                LdmUris.MIXIT_DEVICE_DATA_SUB_UNIT,3, 0)
            val unitVersion = LCLCDClass10Data.getUINT8(gc.currentMeasurements,
                LdmUris.MIXIT_DEVICE_DATA_SUB_UNIT,4, 0)

            // A unit is added only when at least one product was found and family and type are
            // non-zero.
            if (productsFound > 0 && unitFamily != 0 && unitType != 0) {
                val unitObj = JSONObject()
                unitObj.put(UNIT_FAMILY, unitFamily)
                unitObj.put(UNIT_TYPE, unitType)
                unitObj.put(UNIT_VERSION, unitVersion)
                unitObj.put(DATA_BYTES, dataBytesObj)
                unitObj.put(STRINGS, stringsObj)

                connectedObjArray.put(unitObj)
            }
        }
        return connectedObjArray
    }

    @Throws(JSONException::class)
    private fun addClass9Value(
        class9JSONObject: JSONObject,
        key: String,
        listKey: String,
        routingInfo: MutableMap<String, String>,
        isClass4Data: Boolean
    ) {
        // A field the chain never stored is written as "-", which becomes 0 for data-byte entries.
        if (routingInfo.containsKey(listKey)) {
            getTextJsonObject(class9JSONObject, key, routingInfo[listKey]!!, isClass4Data)
        } else {
            getTextJsonObject(class9JSONObject, key, "-", isClass4Data)
        }
    }

    @Throws(JSONException::class)
    private fun getTextJsonObject(
        jsonObject: JSONObject,
        key: String,
        value: String,
        isClass4Data: Boolean
    ): JSONObject {
        // Class 4 values are wrapped as {"value": int}. Configuration codes are read as hex text,
        // other values as decimal; "-" and any text that does not parse become 0. String values
        // are written as they are.
        if (isClass4Data) {
            if (value == "-") {
                jsonObject.put(key, JSONObject().put(VALUE, 0))
            } else {
                // Only the four config-code keys hold hex text; other Class 4 values are decimal.
                val isHexValue = key in listOf("4,10", "4,11", "4,12", "4,13")
                jsonObject.put(key, JSONObject().put(VALUE, if (isHexValue) getValidHexInt(value) else getValidInt(value)))
            }
        } else {
            jsonObject.put(key, value)
        }
        return jsonObject
    }

    /**
     * Unparsable text gives 0 rather than an exception, so one bad field cannot stop the report.
     */
    private fun getValidHexInt(value: String): Int {
        return try {
            value.toInt(16)
        } catch (e: NumberFormatException) {
            0
        }
    }

    private fun getValidInt(value: String): Int {
        return try {
            value.toInt()
        } catch (e: NumberFormatException) {
            0
        }
    }

    /**
     * Builds the APDU from the current ra, cs and dst fields, so callers set them first. The
     * callbacks treat "-" as no value.
     */
    private fun sendClass9Telegram(
        retryTimes: Int,
        geniAPDU: Int,
        dataField: Byte,
        onComplete: (String) -> Unit
    ) {
        val geniBuilder = Class9GeniBuilder(39.toByte(), src, dst)
        val data = byteArrayOf(dataField)
        geniBuilder.addAPDU(ra, cs, geniAPDU, 0, data)
        geniBuilder.close()

        val telegram = geniBuilder.asTelegram()
        val statusHandler = Class9RoutingStatusHandler(
            retryTimes,
            telegram,
            src,
            dst,
            gc,
            onComplete
        )
        gc.sendDirectTelegrams(listOf(telegram), statusHandler, 1000)
    }

    /**
     * Returns a Long boxed as Any. Null, empty and unparsable text give 0. Text that fits a Long
     * but not an Int keeps the toLong result, because parseInt throws after l is set. For non-zero
     * values the mask is chosen from the value itself: below 7 it is 0xFF, below 14 it is 0xFFFF,
     * otherwise all bits are kept. For example, "-3" becomes 253, while non-negative values pass
     * unchanged.
     */
    private fun parse(s: String?, base: Int): Any {
        var l: Long = 0

        if (s != null && "" != s) {
            try {
                l = s.toLong(base)
                val parseInt = Integer.parseInt(s)
                if (parseInt != 0) {
                    val mask = (if (parseInt < 7) 1 shl 8 else if (parseInt < 14) 1 shl 16 else 0).toLong() - 1
                    l = l and mask
                }
            } catch (ex: NumberFormatException) {
                // ignore
            }

        }
        return l
    }

    /**
     * Sets ra, cs and dst itself, so it does not depend on a prior product-info run.
     */
    fun readTpMode(gc: GuiContext, appType: Int, appAreaType: Int) {
        // Filter the CONTROLMODE options depending on the TP mode read from the pump
        val controlMode = gc.currentMeasurements.getMeasure(LdmUris.CONTROLMODE)
        var optionList: List<LdmOptionValue> = controlMode.availableOptions
        val routingAddress = gc.currentMeasurements.getMeasure(LdmUris.ROUTING_ADDRESS)
        ra = routingAddress?.scaledValue?.toInt() ?: -1

        val channelSpec = gc.currentMeasurements.getMeasure(LdmUris.CHANNEL_SPECIFIER)
        cs = channelSpec?.scaledValue?.toInt() ?: -1
        dst = getDst()
        var tpMode = 0
        // In the callback, a value of 3 with a matching application type removes two control-mode
        // options; every other reply keeps the full list. A "-" reply also resets the TP mode to 0
        // and unlocks the GUI.
        sendClass9Telegram(1, 4, (-15).toByte(), { data ->
            if (data != "-") {
                tpMode = data.toInt()
                val utils = Utils.getInstance()
                utils.setTPModeValue(tpMode)
                if (tpMode == 3) {
                    if ((appAreaType == 0 && (appType == 0 || appType == 1)) || appAreaType == 2) {
                        optionList =
                            Utils.getInstance().removeOption(optionList, "proportional_pressure")
                        optionList = Utils.getInstance().removeOption(optionList, "AutoAdapt")
                        Utils.getInstance().setOptions(optionList)
                    } else {
                        Utils.getInstance().setOptions(optionList)
                    }
                } else {
                    Utils.getInstance().setOptions(optionList)
                }
            } else {
                Utils.getInstance().setOptions(optionList)
                Utils.getInstance().setTPModeValue(0)
                gc.setDisableEntireGui(false)
            }
        })
    }
}
