/*
 * Holds one user-configurable log's settings and samples. From logIndex it derives the sub-IDs and
 * LDM URIs of the log's config, name, address, status and sample-data objects. Each URI is rebuilt
 * on every access from a fixed path plus a sub-ID, so changing logIndex moves all of them
 * together.
 */
package com.obnefen.r10k.gui.userconfigurablelogs

import com.obnefen.r10k.ldm.impl.LdmUriImpl

class LogData {

    var sourceId: Int = 0
    var measurementType: Int = 0
    var measurementTypeValue: String? = ""
    var sampleInterval: Int = 0
    var sampleSize: Int = 0
    var sampleSizeExtended: Int = 0
    var modBusAddrEnd: Int = 0
    var modBusAddrStart: Int = 0
    /**
     * Stays -1 until assigned. At -1 the derived sub-IDs are 1158, 1189, 1254, 1286 and 768.
     */
    var logIndex: Int = -1
    var logName: String? = "Unknown"
    var isAllocated: Boolean = false
    var logUnit: Int = 0
    var logSampleData: ArrayList<Float>? = null
    var isEnabled: Boolean = false
    var logSampleInterval: Int = 0
    var logSampleDataSize: Int = 0
    var logTimeStamp: Int = 0
    /**
     * Defaults to -1, which keeps it distinct from an edited size of zero.
     */
    var editedLogSampleSize = -1
    var logUnitString: String? = ""
    var logBaseUnitString: String? = ""
    var logPresentationUnitString: String? = ""
    var loggedSampleSize: Int = 0
    var itemType: Int = 1

    private val channelConfigUriAsString: String
        get() = "/sp/userConfigLog/logConfigObj/" + channelConfigSubID

    /**
     * One ID per log, for example logIndex 3 gives 1162.
     */
    val channelConfigSubID: Int
        get() = logIndex + 1159

    /**
     * Steps by 2 per log: logIndex 0 gives 1191 and logIndex 1 gives 1193.
     */
    val channelNameSubID: Int
        get() = logIndex * 2 + 1191

    private val channelNameUriAsString: String
        get() = "/sp/userConfigLog/logNameObj/" + channelNameSubID

    private val channelAddressUriAsString: String
        get() = "/sp/userConfigLog/logAddessObj/" + channelAddressSubID

    val channelAddressSubID: Int
        get() = logIndex + 1255

    private val channelStatusUriAsString: String
        get() = "/sp/userConfigLog/logStatusObj/" + channelStatusSubID

    val channelStatusSubID: Int
        get() = logIndex + 1287

    private val channelSampleDataUriAsString: String
        get() = "/sp/userConfigLog/data_log_sampled_data/" + channelSampleDataSubID

    /**
     * Each log gets a block of 1232 IDs: logIndex 0 gives 2000 and logIndex 1 gives 3232.
     */
    val channelSampleDataSubID: Int
        get() = (logIndex * 1232) + 2000

    /**
     * Every access builds a new LdmUriImpl from the current logIndex.
     */
    val channelConfigUri: LdmUriImpl
        get() = LdmUriImpl(channelConfigUriAsString)

    val channelNameUri: LdmUriImpl
        get() = LdmUriImpl(channelNameUriAsString)

    val channelAddressUri: LdmUriImpl
        get() = LdmUriImpl(channelAddressUriAsString)

    val channelStatusUri: LdmUriImpl
        get() = LdmUriImpl(channelStatusUriAsString)

    val channelSampleDataUri: LdmUriImpl
        get() = LdmUriImpl(channelSampleDataUriAsString)


}
