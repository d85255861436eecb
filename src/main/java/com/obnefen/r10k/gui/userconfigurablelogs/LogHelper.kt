/*
 * Reads, creates, edits and deletes user-configurable data logs on a connected device through
 * class 10 data objects, and turns their raw bytes into LogData entries for the screens. A log
 * overview object supplies the counters, the object version and the list of allocated channel
 * indices. Each index is expanded into config, name, address and status sub-IDs, which are mapped,
 * registered and polled before readLogList decodes them into logConfigList. Writes go the other
 * way: LogData fields are packed into the cached class 10 values and sent in one request set that
 * also re-polls the overview. All state lives in this singleton, setContext must run first, and
 * results reach callers asynchronously through GeniCallBack.onCompleted.
 */
package com.obnefen.r10k.gui.userconfigurablelogs

import android.content.Context
import android.os.Handler

import com.soldarel.go.R
import com.obnefen.r10k.Log
import com.obnefen.r10k.geni.GeniTelegram
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.R10kDialog
import com.obnefen.r10k.gui.RequestSetStatus
import com.obnefen.r10k.gui.io.IOUtils
import com.obnefen.r10k.ldm.LdmNode
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.LdmUri
import com.obnefen.r10k.ldm.LdmUris.SP_LOG_OVERVIEW
import com.obnefen.r10k.ldm.LdmValue
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.ldm.geni.Class10DataObject
import com.obnefen.r10k.ldm.geni.GeniClass10Factory
import com.obnefen.r10k.ldm.geni.GeniClass10Value
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType
import com.obnefen.r10k.ldm.geni.GeniMappingParser
import com.obnefen.r10k.ldm.geni.GeniValue
import com.obnefen.r10k.ldm.geni.GeniValueAddressClass10
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data
import com.obnefen.r10k.ldm.impl.LdmNodeImpl
import com.obnefen.r10k.ldm.impl.LdmUriImpl
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl

/**
 * Every method shares the fields below, so the lists and the current log are process-wide and are
 * overwritten by whichever call runs last; nothing here synchronises access to them.
 */
object LogHelper {
    /**
     * Set only by setContext; reading either lateinit field before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var gc: GuiContext
    private lateinit var context: Context

    /**
     * Mapping paths handed to GeniMappingParser are built by appending a decimal sub-ID to these
     * prefixes: the first for dataId objects, the second for dataIdSensorState objects. For
     * example, the config object of channel 0 uses the first prefix followed by 1159.
     */
    private const val mappingDataLogGCIDPrefix = "GCID///10/53:"
    private const val mappingDataLogSensorGCIDPrefix = "GCID///10/83:"
    const val dataId = 53
    const val dataIdSensorState = 83
    /**
     * The same decimal sub-ID is appended to each URI prefix, so an object's URI and its mapping
     * path share one number; for channel 2 the config URI is dataConfigUriPrefix followed by 1161.
     */
    const val dataConfigUriPrefix = "/sp/userConfigLog/logConfigObj/"
    const val dataNameUriPrefix = "/sp/userConfigLog/logNameObj/"
    const val dataStatusUriPrefix = "/sp/userConfigLog/logStatusObj/"
    const val dataAddressUriPrefix = "/sp/userConfigLog/logAddessObj/"
    const val dataSampledDataUriPrefix = "/sp/userConfigLog/data_log_sampled_data/"
    private const val dataSensorStateUriPrefix = "/sp/userConfigLog/sensor_state_obj/"
    /**
     * Sub-ID bases within dataId. Config, address and status add the channel index once and the
     * name adds it twice, so channel 3 gives config 1162, name 1197, address 1258 and status 1290.
     */
    const val dataConfigSubIdOffset = 1159
    const val dataNameSubIdOffset = 1191
    const val dataAddressSubIdOffset = 1255
    const val dataStatusSubIdOffset = 1287
    private const val dataSensorStateSubIdOffset = 0
    /**
     * Base for sampled-data objects; readDataLogSampledDataForChannelIndex adds logId * 1232 to
     * it.
     */
    const val dataLogSampledDataOffset = 2000

    /**
     * readLogList replaces this list with a new one rather than clearing it, so callers holding
     * the old reference keep the previous entries; updateEmptyList clears it in place.
     */
    var logConfigList = ArrayList<LogData>()
    var logName: String? = ""
    var sensorId = 0
    var measurementType = 0
    var sampleInterval = 0
    var sampleSize = 0
    private const val offset = 13
    /**
     * Channel indices copied from the overview, in the order the device lists them. Sized by the
     * allocated-log count and null until readDataLogChannelsListDetails runs; readLogList
     * dereferences it with !!.
     */
    var logIndexList: IntArray? = null

    /**
     * Last version read by currentVersion; stays 1 until an overview value is seen.
     */
    var objectVersion: Int = 1

    var sampleSizeExtended = 0
    /**
     * Log picked by the caller. readSensorStateObject and readCurrentLog dereference it with !!,
     * so it must be set before either is called.
     */
    var currentLogData: LogData? = null

    /**
     * Must be called before currentVersion, any request method, readLogList or showWarningDialog
     * is used, since they all read the two lateinit fields.
     */
    fun setContext(guiContext: GuiContext, ctx: Context) {
        gc = guiContext
        context = ctx
    }

    /**
     * Refreshes objectVersion from the overview on every read and otherwise returns the cached
     * value, so version checks made while the overview is absent fall back to the last one seen.
     * Version 2 adds a 32-bit extended sample size at byte 9, which makes config objects 13 bytes
     * long instead of 9.
     */
    val currentVersion: Int
        get() {
            val crntElement = gc.currentMeasurements.getValue(SP_LOG_OVERVIEW)
            if (crntElement is GeniClass10ValueType) {
                objectVersion = crntElement.dataObject.objectVersion
            }
            return objectVersion
        }

    /**
     * Polls the parent of the overview value so its latest contents land in the current
     * measurements. If no overview value exists yet, the poll group stays empty and the request is
     * still sent. delivered reports true; rejected, time-out and cancel all report false, and the
     * time-out handler returns false.
     */
    fun getUpdatedLogOverviewStatus(callBack: GeniCallBack) {
        val requestSet = LdmRequestSet()
        val gruop = LdmValueGroupImpl()
        val predecessor = gc.currentMeasurements.getValue(SP_LOG_OVERVIEW)

        if (predecessor is GeniClass10ValueType) {
            gruop.addChild(predecessor.parentUri)
        }
        requestSet.setPollGroup(gruop)

        requestSet.setNoPiggyBackPoll(false)

        gc.sendRequestSet(requestSet, object : GuiContext.RequestSetStatusAdapter() {
            override fun delivered() {
                callBack.onCompleted(true)
            }

            override fun rejected() {
                callBack.onCompleted(false)
            }

            override fun handleTimeOut(): Boolean {
                callBack.onCompleted(false)
                return false
            }

            override fun cancelled() {
                callBack.onCompleted(false)
            }
        })
    }

    /**
     * Builds one poll covering the config, name, address and status objects of every allocated
     * log, then calls readLogList once it is delivered. An object the device state does not hold
     * yet is first mapped from its path and registered, and its URI is polled only if the mapping
     * produced a GeniValue. The whole GUI is disabled while the URIs are gathered and re-enabled
     * two seconds later, just before the request is sent. If the overview is missing or shorter
     * than 13 bytes, the method returns without calling callBack.
     */
    fun readDataLogChannelsListDetails(
        callBack : GeniCallBack
    ) {

        // read data
        val measureWithTS = gc.currentMeasurements
        val crntElement = measureWithTS.getValue(SP_LOG_OVERVIEW)
        if (crntElement is GeniClass10ValueType) {
            val dataLogObject = crntElement
            if (dataLogObject.dataObject != null) {

                val dataObjectByteArray = dataLogObject.dataObject

                val offset = 13
                // Byte 13 is where the channel index list starts, after the counters read by the
                // get accessors below; the last counter is a 16-bit count at byte 11.
                if (dataObjectByteArray.objectLength >= offset) {
                    val mapper = GeniMappingParser()
                    var mappedValue: LdmNodeImpl?
                    logIndexList = IntArray(getTotalAllocatedLog(measureWithTS))
                    val gruop = LdmValueGroupImpl()
                    gc.setDisableEntireGui(true)
                    for (i in 0 until getTotalAllocatedLog(measureWithTS)) {
                        // Indices are single bytes at 13, 14, 15 and so on, so with two allocated
                        // logs bytes 13 and 14 are read.
                        val channelIndex = LCLCDClass10Data.getUINT8(
                            measureWithTS,
                            SP_LOG_OVERVIEW, offset + i, 0
                        )
                        logIndexList!![i] = channelIndex
                        val subId = dataConfigSubIdOffset + channelIndex
                        val gcid = mappingDataLogGCIDPrefix + subId
                        var uri: String? = dataConfigUriPrefix + subId

                        val dataConfig = GuiWidget.geni_device.deviceState.findClass10DataObject(
                            dataId, subId
                        )
                        // A device object that already exists is polled as it is. Otherwise the
                        // mapping is created and registered here so the poll has a node to store
                        // the reply in. The same pattern repeats below for the name, address and
                        // status objects.
                        if (dataConfig == null) {
                            mappedValue = mapper.map(null, uri, gcid)
                            if (mappedValue is GeniValue) {
                                GuiWidget.geni_device.geniLogicalMappingRegistry.registerNode(
                                    mappedValue as LdmNode
                                )
                                gruop.addChild(LdmUriImpl(uri) as LdmUri)
                            }
                        } else {
                            gruop.addChild(LdmUriImpl(uri) as LdmUri)
                        }

                        // Name objects take two sub-IDs per channel, so channel 2 uses 1195 and
                        // channel 3 uses 1197.
                        val channelSubId = dataNameSubIdOffset + channelIndex * 2
                        uri = dataNameUriPrefix + channelSubId

                        val dataName = GuiWidget.geni_device.deviceState.findClass10DataObject(
                            dataId, channelSubId
                        )
                        if (dataName == null) {
                            mappedValue = mapper.map(null, uri, mappingDataLogGCIDPrefix + channelSubId)
                            if (mappedValue is GeniValue) {
                                GuiWidget.geni_device.geniLogicalMappingRegistry.registerNode(
                                    mappedValue as LdmNode
                                )
                                gruop.addChild(LdmUriImpl(uri) as LdmUri)
                            }
                        } else {
                            gruop.addChild(LdmUriImpl(uri) as LdmUri)
                        }

                        val addressSubId = dataAddressSubIdOffset + channelIndex
                        uri = dataAddressUriPrefix + addressSubId

                        val dataAddress = GuiWidget.geni_device.deviceState.findClass10DataObject(
                            dataId, addressSubId
                        )
                        if (dataAddress == null) {

                            mappedValue = mapper.map(
                                null,
                                uri, mappingDataLogGCIDPrefix + addressSubId
                            )
                            if (mappedValue is GeniValue) {
                                GuiWidget.geni_device
                                    .geniLogicalMappingRegistry.registerNode(
                                        mappedValue as LdmNode
                                    )
                                gruop.addChild(LdmUriImpl(uri) as LdmUri)
                            }
                        } else {
                            gruop.addChild(LdmUriImpl(uri) as LdmUri)
                        }

                        val statusSubId = dataStatusSubIdOffset + channelIndex
                        uri = dataStatusUriPrefix + statusSubId

                        val dataStatus = GuiWidget.geni_device.deviceState.findClass10DataObject(
                            dataId, statusSubId
                        )
                        if (dataStatus == null) {
                            mappedValue = mapper.map(
                                null,
                                uri, mappingDataLogGCIDPrefix + statusSubId
                            )
                            if (mappedValue is GeniValue) {
                                GuiWidget.geni_device.geniLogicalMappingRegistry.registerNode(
                                    mappedValue as LdmNode
                                )
                                gruop.addChild(LdmUriImpl(uri) as LdmUri)
                            }
                        } else {
                            gruop.addChild(LdmUriImpl(uri) as LdmUri)
                        }
                    }
                    // Empty when there are no allocated logs or when no mapping yielded a
                    // GeniValue.
                    if (gruop.children.isNotEmpty()) {
                        val setRequest = LdmRequestSet()
                        setRequest.setPollGroup(gruop)
                        setRequest.setNoPiggyBackPoll(true)

                        // Only delivered is overridden, so callBack hears nothing on rejection,
                        // time-out or cancel. On delivery, readLogList runs before callBack so the
                        // list is ready when the caller is notified.
                        val callback: GuiContext.RequestSetStatusAdapter =
                            object : GuiContext.RequestSetStatusAdapter() {
                                override fun delivered() {
                                    readLogList()
                                    callBack.onCompleted(true)
                                }

                            }
                        // Handler() binds to the calling thread's Looper, so this method has to
                        // run on a thread that has one.
                        val mHandler = Handler()
                        mHandler.postDelayed(
                            {
                                gc.setDisableEntireGui(false)
                                gc.sendRequestSet(setRequest, callback)
                            },
                            2000
                        )
                    } else {
                        // Reports success with an empty list and re-enables the GUI that was
                        // disabled above.
                        updateEmptyList(callBack)
                    }
                }
            }
        }
    }

    private fun updateEmptyList(callBack : GeniCallBack){
        gc.setDisableEntireGui(false)
        logConfigList.clear()
        callBack.onCompleted(true)
    }

    /**
     * Polls the sampled data of one log, mapping and registering it first if the device state has
     * no object for it yet. The request is sent only when the group holds the URI.
     */
    fun readDataLogSampledDataForChannelIndex(
        logId: Int, callBack: GeniCallBack
    ) {


        val gruop = LdmValueGroupImpl()
        val mapper = GeniMappingParser()

        // logId 0 gives sub-ID 2000, logId 1 gives 3232 and logId 2 gives 4464.
        val subId = dataLogSampledDataOffset + logId * 1232
        val gcid = mappingDataLogGCIDPrefix + subId
        var uri: String? = dataSampledDataUriPrefix + subId

        val sampledData = GuiWidget.geni_device.deviceState.findClass10DataObject(
            dataId, subId
        )
        if (sampledData == null) {

            // if not mapped yet then map now
            val mappedValue: LdmNodeImpl? =
                mapper.map(null, uri, gcid)
            if (mappedValue is GeniValue) {
                GuiWidget.geni_device.geniLogicalMappingRegistry.registerNode(
                    mappedValue as LdmNode
                )
                gruop.addChild(LdmUriImpl(uri) as LdmUri)
            }
        } else {
            gruop.addChild(LdmUriImpl(uri) as LdmUri)
        }


        if (gruop.children.isNotEmpty()) {

            // rejected, handleTimeOut, cancelled and geniReply only write to the error log;
            // callBack is called only on delivery.
            val callback: GuiContext.RequestSetStatusAdapter =
                object : GuiContext.RequestSetStatusAdapter() {
                    override fun delivered() {
                        Log.e("logStatus", "delivered")
                        callBack.onCompleted(true)
                    }

                    override fun rejected() {
                        Log.e("logStatus", "rejected")
                    }

                    override fun handleTimeOut(): Boolean {
                        Log.e("logStatus", "handleTimeOut")
                        return false
                    }

                    override fun cancelled() {
                        Log.e("logStatus", "cancelled")
                    }

                    override fun geniReply(
                        request: GeniTelegram,
                        reply: GeniTelegram,
                        measures: LdmValues,
                        everythingOkay: Boolean
                    ) {
                        Log.e("logStatus", reply.toString())
                    }
                }


            val setRequest = LdmRequestSet()
            setRequest.setPollGroup(gruop)

            setRequest.setNoPiggyBackPoll(true)
            gc.sendRequestSet(setRequest, callback)
        }

    }


    /**
     * Makes a locally created or cached class 10 object readable through the current measurements.
     * Each logical mapping for address class 10, the object's dataId and its subId that is a
     * GeniValue is interpreted against the object, and the result is stored under that mapping's
     * URI. Null or non-value mappings are skipped, and nothing is stored when interpretation
     * returns null.
     */
    fun registerMeasurement(configElement: Class10DataObject) {
        val logicalMappings =
            GuiWidget.geni_device.getLogicalMappings(
                GeniValueAddressClass10(

                    10.toByte(), configElement.dataId.toByte(), configElement.subId
                )
            )
        // A null mapping list means nothing is stored for this object.
        if (logicalMappings != null) {
            for (ldmUri in logicalMappings) {
                if (ldmUri != null) {
                    if (ldmUri is GeniValue) {
                        val mappedValue: LdmValue? =
                            GeniClass10Factory.interpret(
                                GuiWidget.geni_device,
                                ldmUri, configElement
                            )
                        if (mappedValue != null) {
                            gc.currentMeasurements.put(
                                ldmUri as LdmUri,
                                mappedValue
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks the log unallocated by clearing bit 0 of byte 0 in its cached config value, then
     * writes it. The same request polls the overview so the allocated counts refresh. When no
     * cached config value exists, only the overview poll is sent. Only delivered calls back.
     */
    fun deleteLog(logData: LogData, callBack: GeniCallBack) {
        val requestSet = LdmRequestSet()

        var value = gc.currentMeasurements.getValue(logData.channelConfigUri as LdmUri)
        if (value is GeniClass10ValueType) {
            value.updateDataValueToParent(0, 0, 0, 1)

            requestSet.setObject(logData.channelConfigUri as LdmUri, value as GeniClass10Value)

        }

        val gruop = LdmValueGroupImpl()
        gruop.addChild(SP_LOG_OVERVIEW)
        requestSet.setPollGroup(gruop)
        requestSet.setNoPiggyBackPoll(true)
        gc.sendRequestSet(requestSet, object : RequestSetStatus {
            override fun delivered() {
                callBack.onCompleted(true)
            }

            override fun rejected() {
            }

            override fun handleTimeOut(): Boolean {
                return false
            }

            override fun cancelled() {
            }

            override fun geniReply(
                request: GeniTelegram,
                reply: GeniTelegram,
                measures: LdmValues,
                everythingOkay: Boolean
            ) {

            }
        })
    }


    /**
     * Sets or clears bit 1 of byte 0, the enabled flag read by readLogList, and leaves the other
     * config bytes as cached. The request shape and callback behaviour are the same as in
     * deleteLog.
     */
    fun enableDisableLog(isEnable: Boolean, logData: LogData, callBack: GeniCallBack) {

        val requestSet = LdmRequestSet()

        var value = gc.currentMeasurements.getValue(logData.channelConfigUri as LdmUri)
        if (value is GeniClass10ValueType) {
            value.updateDataValueToParent(0, 1, if (isEnable) 1 else 0, 1)

            requestSet.setObject(logData.channelConfigUri as LdmUri, value as GeniClass10Value)

        }

        val gruop = LdmValueGroupImpl()
        gruop.addChild(SP_LOG_OVERVIEW)
        requestSet.setPollGroup(gruop)
        requestSet.setNoPiggyBackPoll(true)
        gc.sendRequestSet(requestSet, object : RequestSetStatus {
            override fun delivered() {
                callBack.onCompleted(true)
            }

            override fun rejected() {
            }

            override fun handleTimeOut(): Boolean {
                return false
            }

            override fun cancelled() {
            }

            override fun geniReply(
                request: GeniTelegram,
                reply: GeniTelegram,
                measures: LdmValues,
                everythingOkay: Boolean
            ) {

            }
        })
    }


    /**
     * Applies pending sample-size edits, then writes every log in logConfigList, edited or not.
     */
    fun writeEditedSampleSize(callBack: GeniCallBack) {

        logConfigList.forEach {
            // -1 marks a log with no pending edit. It is restored after the edit is applied so a
            // second call does not reapply it.
            if (it.editedLogSampleSize != -1) {
                it.sampleSize = it.editedLogSampleSize
                // Version 2 also stores the size in the 32-bit field, so an edit of 500 sets both
                // sampleSize and sampleSizeExtended to 500.
                if (currentVersion == 2) {
                    it.sampleSizeExtended = it.editedLogSampleSize
                }
                it.editedLogSampleSize = -1
            }
        }

        writeInLoop(logConfigList, callBack)
    }


    /**
     * Wraps a single log so it goes through the same path as batch writes.
     */
    fun writeLogData(logData: LogData, callBack: GeniCallBack) {
        val listToWrite = ArrayList<LogData>()
        listToWrite.add(logData)
        writeInLoop(listToWrite, callBack)
    }

    /**
     * Sends one request set holding the config and name objects of every given log, plus a poll of
     * the overview. Logs with logIndex -1 are new: they get a free channel index and, if the
     * device state lacks their objects, local config and name objects are created and registered
     * so that a cached value exists to be filled in. Every outcome reaches callBack, and the
     * result is true only on delivery.
     */
    fun writeInLoop(logDataList: ArrayList<LogData>, callBack: GeniCallBack) {
        val requestSet = LdmRequestSet()

        val gruop = LdmValueGroupImpl()

        for (i in 0 until logDataList.size) {
            var logData = logDataList.get(i)
            var channelConfigUri: String? = null
            var channelNameUri: String? = null
            if (logData.logIndex == -1) {
                // logIndex is assigned before the sub-ID getters of logData are read below.
                logData.logIndex = getNextAvailableChannelIndex()
                channelConfigUri =
                    dataConfigUriPrefix + logData.channelConfigSubID
                val path = mappingDataLogGCIDPrefix + logData.channelConfigSubID
                channelNameUri =
                    dataNameUriPrefix + logData.channelNameSubID
                val pathName = mappingDataLogGCIDPrefix + logData.channelNameSubID


                val mapper = GeniMappingParser()
                val dataConfig = GuiWidget.geni_device.deviceState.findClass10DataObject(
                    dataId, logData.channelConfigSubID
                )
                // A new object is built only when mapping yields a GeniValue. Otherwise no cached
                // value may exist, and then the config write for this log is skipped below.
                if (dataConfig == null) {
                    val config = mapper.map(null, channelConfigUri, path)
                    if (config is GeniValue) {
                        GuiWidget.geni_device.geniLogicalMappingRegistry.registerNode(
                            config as LdmNode
                        )
                        val configObject = Class10DataObject(dataId, logData.channelConfigSubID)
                        configObject.setObjectType(394)
                        configObject.setObjectVersion(currentVersion)
                        // The lengths match the config layout: 9 bytes in version 1, and 13 when
                        // the 32-bit extended size is added at byte 9. The name object is given
                        // the same length.
                        configObject.setObjectLength(if (currentVersion == 2) 13 else 9)
                        GuiWidget.geni_device.deviceState.addClass10DataObject(configObject)
                        registerMeasurement(configObject)
                    }
                }


                val dataName = GuiWidget.geni_device.deviceState.findClass10DataObject(
                    dataId, logData.channelNameSubID
                )
                if (dataName == null) {
                    val config = mapper.map(null, channelNameUri, pathName)
                    if (config is GeniValue) {
                        GuiWidget.geni_device.geniLogicalMappingRegistry.registerNode(
                            config as LdmNode
                        )
                        val nameObject = Class10DataObject(dataId, logData.channelNameSubID)
                        nameObject.setObjectType(395)
                        nameObject.setObjectVersion(currentVersion)
                        nameObject.setObjectLength(if (currentVersion == 2) 13 else 9)
                        GuiWidget.geni_device.deviceState.addClass10DataObject(nameObject)
                        registerMeasurement(nameObject)
                    }
                }
            } else {
                // Existing logs reuse whatever objects are already cached; only the URIs are
                // rebuilt.
                channelConfigUri =
                    dataConfigUriPrefix + logData.channelConfigSubID
                channelNameUri =
                    dataNameUriPrefix + logData.channelNameSubID

            }

            val configUri: LdmUri = LdmUriImpl(channelConfigUri)
            val value = gc.currentMeasurements.getValue(configUri)
            // The layout written here is the one readLogList decodes: byte 0 bit 0 is allocated
            // and bit 1 is enabled, then come the 16-bit sourceId at 1, measurementType at 3,
            // sampleInterval at 5 and sampleSize at 7. If no cached value exists, this log's
            // config is left out of the request.
            if (value is GeniClass10ValueType) {
                value.updateDataValueToParent(0, 0, if (logData.isAllocated) 1 else 0, 1)
                value.updateDataValueToParent(0, 1, if (logData.isEnabled) 1 else 0, 1)
                value.updateDataValueToParent(1, 0, logData.sourceId.toLong(), 16)
                value.updateDataValueToParent(3, 0, logData.measurementType.toLong(), 16)
                value.updateDataValueToParent(5, 0, logData.sampleInterval.toLong(), 16)
                value.updateDataValueToParent(7, 0, logData.sampleSize.toLong(), 16)
                // Bytes 9 to 12 exist only in version 2 objects, so the extended size is written
                // only then.
                if (currentVersion == 2) {
                    value.updateDataValueToParent(9, 0, logData.sampleSizeExtended.toLong(), 32);
                }
                requestSet.setObject(configUri, value as GeniClass10Value)

            }

            // The name write also needs a cached value; without one, only the config and overview
            // parts are sent.
            val nameUri: LdmUri = LdmUriImpl(channelNameUri)
            val valueName = gc.currentMeasurements.getValue(nameUri)
            if (valueName is GeniClass10ValueType) {

                // name object layout: two-byte length, UTF-8 text, zero terminator
                val dataObject_name: GeniClass10ValueType = valueName
                val nameBytes: ByteArray = logData.logName!!.toByteArray()
                // toByteArray encodes as UTF-8, so the count is in bytes. The name "Pump" gives a
                // 7-byte array: 0, 5, the four text bytes, then 0. The length counts the
                // terminator and sits in the second byte only, as a single byte.
                val parentDataObjectBytes =
                    ByteArray(nameBytes.size + 3)
                System.arraycopy(nameBytes, 0, parentDataObjectBytes, 2, nameBytes.size)
                val sizeBytes = (nameBytes.size + 1).toByte()
                val sizeBytes1 = byteArrayOf(0, sizeBytes)
                System.arraycopy(sizeBytes1, 0, parentDataObjectBytes, 0, sizeBytes1.size)

                parentDataObjectBytes[parentDataObjectBytes.size - 1] = 0.toByte()
                dataObject_name.updateDataObjectBytes(parentDataObjectBytes)

                requestSet.setObject(nameUri, dataObject_name as GeniClass10Value)
            }
        }

        // Polling the overview in the same request refreshes the allocated counts after the write.
        gruop.addChild(SP_LOG_OVERVIEW)
        requestSet.setPollGroup(gruop)
        requestSet.setNoPiggyBackPoll(true)
        gc.sendRequestSet(requestSet, object : RequestSetStatus {
            override fun delivered() {
                callBack.onCompleted(true)
            }

            override fun rejected() {
                callBack.onCompleted(false)
            }

            override fun handleTimeOut(): Boolean {
                callBack.onCompleted(false)
                return false
            }

            override fun cancelled() {
                callBack.onCompleted(false)
            }

            override fun geniReply(
                request: GeniTelegram,
                reply: GeniTelegram,
                measures: LdmValues,
                everythingOkay: Boolean
            ) {
            }
        })
    }


    /**
     * Returns the first position whose stored index differs from the position, which is the lowest
     * free index when logIndexList is in ascending order. [0, 1, 3] gives 2, [0, 1, 2] gives 3,
     * and both an empty array and null give 0.
     */
    private fun getNextAvailableChannelIndex(): Int {
        if (logIndexList != null) {
            for (i in logIndexList!!.indices) {
                if (logIndexList!![i] != i) return i
            }
            return logIndexList!!.size
        }
        return 0
    }


    /**
     * Rebuilds logConfigList from logIndexList and the class 10 objects already in the device
     * state, in the order of the indices. logIndexList must be non-null or the !! throws. A
     * missing config, address or status object leaves that LogData's defaults in place, and a
     * missing name falls back to the generic unknown string. Objects found in the device state but
     * absent from the current measurements are added and registered so that later writes can find
     * their values.
     */
    fun readLogList() {
        logConfigList = ArrayList()

        // The loop runs over index values, not positions, so data.logIndex holds the device's
        // channel index.
        for (i in logIndexList!!) {
            val data = LogData()
            data.logIndex = i
            // read config
            var dataObject_config = GuiWidget.geni_device.deviceState.findClass10DataObject(
                dataId, data.channelConfigSubID
            )
            // Only an existing device object is decoded; without one, the LogData keeps its
            // defaults for these fields.
            if (dataObject_config != null) {
                val crntElement = gc.currentMeasurements.getValue(data.channelConfigUri as LdmUri)
                if (crntElement == null) {
                    GuiWidget.geni_device.deviceState
                        .addClass10DataObject(dataObject_config)
                    registerMeasurement(dataObject_config)
                }

                // Byte 0 is a flag byte: 3 means allocated and enabled, 1 means allocated but
                // disabled, and 2 means enabled only.
                data.isAllocated =
                    (dataObject_config.getUINT8(0) and 1) != 0

                data.isEnabled = (dataObject_config.getUINT8(0) and 2) != 0

                data.sourceId = dataObject_config.getUINT16(1)
                data.measurementType = dataObject_config.getUINT16(3)
                // Resolved to a display string at read time, so it reflects the I/O configuration
                // currently cached.
                data.measurementTypeValue = getMeasurementType(
                    context,
                    data.sourceId,
                    data.measurementType
                )

                data.sampleInterval = dataObject_config.getUINT16(5)
                data.sampleSize = dataObject_config.getUINT16(7)
                if (currentVersion == 2) {
                    data.sampleSizeExtended = dataObject_config.getUINT32(9)
                }
            }

            // read name
            val dataObjectName = GuiWidget.geni_device.deviceState.findClass10DataObject(
                dataId, data.channelNameSubID
            )
            if (dataObjectName != null) {
                val value = gc.currentMeasurements.getValue(data.channelNameUri as LdmUri)

                if (value == null) {
                    GuiWidget.geni_device.deviceState
                        .addClass10DataObject(dataObjectName)
                    registerMeasurement(dataObjectName)
                }
            }
            // The first two bytes are the length field and the rest, less the zero terminator,
            // becomes the name. A missing
            // name object, or one of two bytes or fewer, shows the generic unknown text instead.
            if (dataObjectName != null && dataObjectName.objectDataBytes != null && dataObjectName.objectDataBytes.size > 2) {
                val subArray = dataObjectName.objectDataBytes.copyOfRange(
                    2,
                    dataObjectName.objectDataBytes.size
                )
                // Trailing zero bytes are dropped, so any padding after the terminator goes too.
                // String(ByteArray) decodes with the platform default charset, which is UTF-8 on
                // Android.
                data.logName = String(subArray).trimEnd('\u0000')


            } else {
                data.logName = context.resources.getString(
                    R.string.general_unknown
                )
            }

            val dataObjectAddress = GuiWidget.geni_device.deviceState.findClass10DataObject(
                dataId, data.channelAddressSubID
            )
            if (dataObjectAddress != null) {
                val value = gc.currentMeasurements.getValue(data.channelAddressUri as LdmUri)

                if (value == null) {
                    GuiWidget.geni_device.deviceState
                        .addClass10DataObject(dataObjectAddress)
                    registerMeasurement(dataObjectAddress)
                }

                // Start and end are 16-bit values at bytes 0 and 2.
                if (dataObjectAddress.objectDataBytes != null) {
                    data.modBusAddrStart = dataObjectAddress.getUINT16(0)
                    data.modBusAddrEnd = dataObjectAddress.getUINT16(2)
                }
            }

            val dataObjectStatus = GuiWidget.geni_device.deviceState.findClass10DataObject(
                dataId, data.channelStatusSubID
            )
            if (dataObjectStatus != null) {
                val value = gc.currentMeasurements.getValue(data.channelStatusUri as LdmUri)

                if (value == null) {
                    GuiWidget.geni_device.deviceState
                        .addClass10DataObject(dataObjectStatus)
                    registerMeasurement(dataObjectStatus)
                }

                if (dataObjectStatus.objectDataBytes != null) {
                    // Only the 16-bit count at byte 12 of the status object is used here.
                    data.loggedSampleSize = dataObjectStatus.getUINT16(12)
                }
            }

            // Every entry built here gets itemType 1.
            data.itemType = 1


            logConfigList.add(data)
        }
    }


    /**
     * The accessors read fixed offsets of the overview object: total samples as 32 bits at 0,
     * allocated samples as 32 bits at 4, maximum sample size as 16 bits at 8, total logs as 8 bits
     * at 10, and allocated logs as 16 bits at 11.
     */
    fun getTotalSample(currentMeasure: LdmValues): Int {
        return LCLCDClass10Data.getUINT32(currentMeasure, SP_LOG_OVERVIEW, 0, 0)
    }

    fun getTotalAllocatedSample(currentMeasure: LdmValues): Int {
        return LCLCDClass10Data.getUINT32(currentMeasure, SP_LOG_OVERVIEW, 4, 0)
    }

    fun getSampleMaxSize(currentMeasure: LdmValues): Int {
        return LCLCDClass10Data.getUINT16(currentMeasure, SP_LOG_OVERVIEW, 8, 0)
    }

    fun getTotalLog(currentMeasure: LdmValues): Int {
        return LCLCDClass10Data.getUINT8(currentMeasure, SP_LOG_OVERVIEW, 10, 0)
    }

    fun getTotalAllocatedLog(currentMeasure: LdmValues): Int {
        return LCLCDClass10Data.getUINT16(currentMeasure, SP_LOG_OVERVIEW, 11, 0)
    }

    /**
     * Classifies sourceId by range, then picks a label. Ids 0 to 1023 are I/O sources, labelled by
     * measurementType after getIOTerminal fills in terminal details. Ids 1024 to 2047 and 2048 to
     * 3071 are system and pump sources, labelled by sourceId. Other ids leave measurementsType
     * null and are also labelled by sourceId. Source 5 with type 3 yields the pressure label,
     * source 1024 the system flow label, and source 4000 null.
     */
    fun getMeasurementType(
        ctx: Context,
        sourceId: Int,
        measurementType: Int
    ): String? {
        val sensorInfo = SensorBasicInfo()
        sensorInfo.sensorId = sourceId
        sensorInfo.measurementType = measurementType

        // The bounds are half-open: 1023 is I/O, 1024 is system, 3071 is pump, and 3072 matches
        // none.
        if (sensorInfo.sensorId >= 0 && sensorInfo.sensorId < 1024) {
            sensorInfo.measurementsType = MeasuredType.IO_INFO
            getIOTerminal(sensorInfo)
        } else {
            if (sensorInfo.sensorId >= 1024 && sensorInfo.sensorId < 2048) {
                sensorInfo.measurementsType =
                    MeasuredType.SYSTEM_INFO
            } else if (sensorInfo.sensorId >= 2048 && sensorInfo.sensorId < 3072) {
                sensorInfo.measurementsType =
                    MeasuredType.PUMP_INFO
            }
        }
        return displayCategory(ctx, sensorInfo)
    }

    /**
     * Returns null when the chosen number has no case.
     */
    private fun displayCategory(
        ctx: Context,
        sensorBasicInfo: SensorBasicInfo
    ): String? {
        var DISPLAY_MEASUREMENT_TYPE: String? = null
        var value = 0
        // Only I/O sources switch on measurementType; all others switch on sensorId. Cases 1 to 13
        // are therefore reached only through I/O sources, since a sensorId that small is itself in
        // the I/O range.
        if (sensorBasicInfo.measurementsType == MeasuredType.IO_INFO) {
            value = sensorBasicInfo.measurementType
        } else {
            value = sensorBasicInfo.sensorId
        }
        when (value) {
            1 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.level"
            )

            2 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.FLOW_RATE"
            )

            3 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.Pressure"
            )

            4 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.Current"
            )

            5 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.percentage"
            )

            6 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.temperature"
            )

            7 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.Speed"
            )

            8 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.Power"
            )

            9 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.ph"
            )

            10 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.conductivity"
            )

            11 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.Turbidity"
            )

            12 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.Salinity"
            )

            256 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.InletWaterLevel"
            )

            257 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.OutletWaterLevel"
            )

            512 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.pump_flow"
            )

            513 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.SupplyFlow"
            )

            514 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.flow_rate"
            )

            515 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.flow_rate_reverse"
            )

            516 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.ResultFlow"
            )

            768 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.pump_outlet_pressure"
            )

            769 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.pump_inlet_pressure"
            )

            770 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "help.pressure"
            )

            771 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.SupplyDifferentialPressure"
            )

            772 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.shunt_relative_pressure"
            )

            1536 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.forward_temperature"
            )

            1537 -> DISPLAY_MEASUREMENT_TYPE =
                GuiWidget.mapStringKeyToString(
                    ctx,
                    "ov.PumpFlowTemperature"
                )

            1538 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.SupplyFlowTemperature"
            )

            1539 -> DISPLAY_MEASUREMENT_TYPE =
                GuiWidget.mapStringKeyToString(
                    ctx,
                    "ov.ReturnFlowTemperature"
                )

            1540 -> DISPLAY_MEASUREMENT_TYPE =
                GuiWidget.mapStringKeyToString(
                    ctx,
                    "ov.ZoneAirSupplyTemperature"
                )

            1541 -> DISPLAY_MEASUREMENT_TYPE =
                GuiWidget.mapStringKeyToString(
                    ctx,
                    "ov.OutdoorTemperature"
                )

            2048 -> DISPLAY_MEASUREMENT_TYPE =
                GuiWidget.mapStringKeyToString(
                    ctx,
                    "ov.current_pump_1"
                )

            2049 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.power_pump_1"
            )

            2304 -> DISPLAY_MEASUREMENT_TYPE =
                GuiWidget.mapStringKeyToString(
                    ctx,
                    "ov.current_pump_2"
                )

            2305 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.power_pump_2"
            )

            // 65535 and 255 can match either the measurementType of an I/O source or a sensorId
            // outside all three ranges.
            65535 -> DISPLAY_MEASUREMENT_TYPE =
                GuiWidget.mapStringKeyToString(
                    ctx,
                    "ov.Reserved"
                )

            1024 -> DISPLAY_MEASUREMENT_TYPE =
                GuiWidget.mapStringKeyToString(
                    ctx,
                    "ov.system_flow"
                )

            1025 -> DISPLAY_MEASUREMENT_TYPE = GuiWidget.mapStringKeyToString(
                ctx,
                "ov.system_power"
            )

            255 -> DISPLAY_MEASUREMENT_TYPE =
                GuiWidget.mapStringKeyToString(
                    ctx,
                    "ov.NOT_AVAILABLE"
                )

            // For source 5, the URI read ends in _2053/digital_function. When the returned text is
            // empty, the generic digital state label is used.
            13 -> {
                // digital inputs show the configured digital function when one is set
                val ioTerminalUri = "/lclcd/io_terminals_configuration_objs_" + (2048 + sensorBasicInfo.sensorId) + "/digital_function"
                val ldmValue: LdmUri = LdmUriImpl(ioTerminalUri)
                val Values =
                    IOUtils.getValues(ldmValue)

                DISPLAY_MEASUREMENT_TYPE =
                    IOUtils.getDigitalInputValue(Values, gc.context)

                if (DISPLAY_MEASUREMENT_TYPE.equals("")) {
                    DISPLAY_MEASUREMENT_TYPE =
                        GuiWidget.mapStringKeyToString(
                            ctx,
                            "ov.DigitalState"
                        )
                }
            }
        }
        return DISPLAY_MEASUREMENT_TYPE
    }

    /**
     * Looks the source up among the available I/O terminals and copies the matching terminal's
     * short name, index and parent unit family into sensorBasicInfo, returning the same object.
     * The terminal count comes from the overview count measurement; if that count is missing or
     * not positive, nothing is searched. The first terminal whose scaled value equals sensorId
     * wins.
     */
    private fun getIOTerminal(sensorBasicInfo: SensorBasicInfo): SensorBasicInfo {
        val availableIOTerminal =
            ArrayList<IOUtils.AvailableIOTerminalURI>()
        val ioUtils = IOUtils()
        var terminalValue = 0

        var ldmUri: LdmUri =
            LdmUriImpl("/lclcd/available_ioterminals_overview_obj_count")
        // getMeasure giving null leaves terminalValue at 0, which skips the search.
        var measurement = gc.currentMeasurements.getMeasure(ldmUri)
        if (measurement != null) terminalValue = measurement.scaledValue.toInt()
        if (terminalValue > 0) availableIOTerminal.addAll(ioUtils.getAvailableIOTerminal(terminalValue))

        if (availableIOTerminal.size > 0) {
            val sensorID = sensorBasicInfo.sensorId
            for (uri in availableIOTerminal) {
                ldmUri =
                    LdmUriImpl(uri.getTerminalUri())
                measurement = gc.currentMeasurements.getMeasure(ldmUri)

                val shortNameUri: LdmUri = LdmUriImpl(uri.getShortNameUri())
                val shortName = gc.currentMeasurements.getMeasure(shortNameUri)

                val indexUri: LdmUri = LdmUriImpl(uri.getIndexUri())
                val index = gc.currentMeasurements.getMeasure(indexUri)

                val familyUri: LdmUri = LdmUriImpl(
                    uri.getParentUnitFamilyUri()
                )
                val familyType = gc.currentMeasurements.getMeasure(familyUri)

                // Scaled values are truncated with toInt before comparing, so 5.0 matches sensorId
                // 5.
                if (measurement != null && sensorID == measurement.getScaledValue().toInt()) {
                    if (shortName != null) sensorBasicInfo.shortName = shortName.getScaledValue()
                    if (index != null) sensorBasicInfo.index = index.getScaledValue().toInt()
                    if (familyType != null) sensorBasicInfo.familyType =
                        familyType.getScaledValue()
                    break
                }
            }
        }
        return sensorBasicInfo
    }

    /**
     * True while allocated samples are below the total, for example 900 of 1000; equal counts mean
     * no room is left.
     */
    val isSpaceAvailable: Boolean
        get() = getTotalAllocatedSample(gc.currentMeasurements) < getTotalSample(
            gc.currentMeasurements
        )

    /**
     * The same test for log slots: 8 allocated of 8 total gives false.
     */
    val isLogAvailable: Boolean
        get() = getTotalAllocatedLog(gc.currentMeasurements) < getTotalLog(
            gc.currentMeasurements
        )

    /**
     * Polls the sensor state object for the current log's source. The sub-ID equals sourceId
     * because the base is 0, so source 7 polls sub-ID 7 under dataIdSensorState. The request is
     * sent even if mapping failed and the group is empty. Only delivered reaches callBack.
     */
    fun readSensorStateObject(callBack: GeniCallBack) {
        val mapper = GeniMappingParser()

        val gruop = LdmValueGroupImpl()
        val subId = dataSensorStateSubIdOffset + currentLogData!!.sourceId
        val gcid = mappingDataLogSensorGCIDPrefix + subId
        var uri: String? = dataSensorStateUriPrefix + subId

        val dataConfig = GuiWidget.geni_device.deviceState.findClass10DataObject(
            dataIdSensorState, subId
        )
        if (dataConfig == null) {

            // if not mapped yet then map now
            val mappedValue: LdmNodeImpl? =
                mapper.map(null, uri, gcid)
            if (mappedValue is GeniValue) {
                GuiWidget.geni_device.geniLogicalMappingRegistry.registerNode(
                    mappedValue as LdmNode
                )
                gruop.addChild(LdmUriImpl(uri) as LdmUri)
            }
        } else {
            gruop.addChild(LdmUriImpl(uri) as LdmUri)
        }

        val callback: GuiContext.RequestSetStatusAdapter =
            object : GuiContext.RequestSetStatusAdapter() {
                override fun delivered() {
                    Log.e("logStatus", "delivered")
                    callBack.onCompleted(true)
                }

                override fun rejected() {
                    Log.e("logStatus", "rejected")
                }

                override fun handleTimeOut(): Boolean {
                    Log.e("logStatus", "handleTimeOut")
                    return false
                }

                override fun geniReply(
                    request: GeniTelegram,
                    reply: GeniTelegram,
                    measures: LdmValues,
                    everythingOkay: Boolean
                ) {
                    Log.e("logStatus", "geniReply")
                }

                override fun cancelled() {
                    Log.e("logStatus", "cancelled")
                }
            }


        val setRequest = LdmRequestSet()
        setRequest.setPollGroup(gruop)

        setRequest.setNoPiggyBackPoll(true)
        gc.sendRequestSet(setRequest, callback)
    }


    /**
     * Re-polls the config object of currentLogData, whose sub-ID is 1159 plus its logIndex (index
     * 4 gives 1163), mapping it first if needed. Only delivered reaches callBack.
     */
    fun readCurrentLog(callBack: GeniCallBack) {
        val mapper = GeniMappingParser()

        val gruop = LdmValueGroupImpl()
        val subId = dataConfigSubIdOffset + currentLogData!!.logIndex
        val gcid = mappingDataLogGCIDPrefix + subId
        val uri = dataConfigUriPrefix + subId
        val dataConfig = GuiWidget.geni_device.deviceState.findClass10DataObject(
            dataId, subId
        )
        if (dataConfig == null) {

            // if not mapped yet then map now
            val mappedValue: LdmNodeImpl? =
                mapper.map(null, uri, gcid)
            if (mappedValue is GeniValue) {
                GuiWidget.geni_device.geniLogicalMappingRegistry.registerNode(
                    mappedValue as LdmNode
                )
                gruop.addChild(LdmUriImpl(uri) as LdmUri)
            }
        } else {
            gruop.addChild(LdmUriImpl(uri) as LdmUri)
        }

        val callback: GuiContext.RequestSetStatusAdapter =
            object : GuiContext.RequestSetStatusAdapter() {
                override fun delivered() {
                    Log.e("logStatus", "delivered")
                    callBack.onCompleted(true)
                }

                override fun rejected() {
                    Log.e("logStatus", "rejected")
                }

                override fun handleTimeOut(): Boolean {
                    Log.e("logStatus", "handleTimeOut")
                    return false
                }

                override fun geniReply(
                    request: GeniTelegram,
                    reply: GeniTelegram,
                    measures: LdmValues,
                    everythingOkay: Boolean
                ) {
                    Log.e("logStatus", "geniReply")
                }

                override fun cancelled() {
                    Log.e("logStatus", "cancelled")
                }
            }


        val setRequest = LdmRequestSet()
        setRequest.setPollGroup(gruop)

        setRequest.setNoPiggyBackPoll(true)
        gc.sendRequestSet(setRequest, callback)
    }


    /**
     * Polls only the overview, refreshing the sample and log counters read by the accessors above.
     * Only delivered reaches callBack.
     */
    fun refreshLogSampleCount(callBack: GeniCallBack) {

        val gruop = LdmValueGroupImpl()
        gruop.addChild(SP_LOG_OVERVIEW)
        val callback: GuiContext.RequestSetStatusAdapter =
            object : GuiContext.RequestSetStatusAdapter() {
                override fun delivered() {
                    Log.e("logStatus", "delivered")
                    callBack.onCompleted(true)
                }

                override fun rejected() {
                    Log.e("logStatus", "rejected")
                }

                override fun handleTimeOut(): Boolean {
                    Log.e("logStatus", "handleTimeOut")
                    return false
                }

                override fun geniReply(
                    request: GeniTelegram,
                    reply: GeniTelegram,
                    measures: LdmValues,
                    everythingOkay: Boolean
                ) {
                    Log.e("logStatus", "geniReply")
                }

                override fun cancelled() {
                    Log.e("logStatus", "cancelled")
                }
            }

        val setRequest: LdmRequestSet = LdmRequestSet()
        setRequest.setPollGroup(gruop)
        setRequest.setNoPiggyBackPoll(true)
        gc.sendRequestSet(setRequest, callback)

    }


    /**
     * Shows an error dialog built from string resources, and pressing yes only hides it.
     * setContext must have run first.
     */
    fun showWarningDialog() {
        val warningDialog: R10kDialog = gc.createDialog()
        warningDialog.setText(
            context.resources.getString(
                R.string.histogram2d_error
            )
        )
        warningDialog.setTitle(R.string.general_error)
        warningDialog.setYesButtonText(R.string.general_ok)
        warningDialog.setYesListener {
            warningDialog.hide()
        }

        warningDialog.show()
    }


    /**
     * Scratch holder filled while resolving a label in getMeasurementType.
     */
    private class SensorBasicInfo {
        var sensorId: Int = 0
        var measurementType: Int = 0
        var shortName: Double = 0.0
        var index: Int = 0
        var familyType: Double = 0.0
        /**
         * Null when sensorId is outside 0 to 3071.
         */
        internal var measurementsType: MeasuredType? = null
    }

    /**
     * Source class chosen from the sensorId range in getMeasurementType.
     */
    enum class MeasuredType {
        PUMP_INFO, SYSTEM_INFO, IO_INFO
    }
}
