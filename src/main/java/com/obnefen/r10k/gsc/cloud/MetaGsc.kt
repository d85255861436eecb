/*
 * Downloads a GSC meta file and works out which file version fits the connected device.
 * isMetaAvailable fetches "<number>.meta" and stores the text through GscPreference. A caller then
 * passes a GSCMetaParser to getMetaFileFloderObj, which reads each meta condition from the device
 * one at a time over direct GENI telegrams, chaining callbacks instead of blocking. The walk's
 * position, the value-to-name map and the collected names live in instance fields, so two walks
 * running on one instance would share them. handleMeta turns the accepted values into names, and
 * getVersionRrf picks the reference with the lowest priority, which the parser then maps to a file
 * version.
 */
package com.obnefen.r10k.gsc.cloud

import com.obnefen.cloud.CloudManager
import com.obnefen.r10k.Log
import com.obnefen.r10k.geni.GeniBuilder
import com.obnefen.r10k.geni.GeniTelegram
import com.obnefen.r10k.gsc.parser.GSCMetaParser
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.ldm.LdmDevice
import com.obnefen.r10k.ldm.geni.GeniDevice
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Collections

class MetaGsc {
    val TAG = "MetaGsc"
    /**
     * These failure and success codes travel as decimal strings through GscCallBack and are kept
     * in resultASCIICode: 4 when the device has no value, 5 when a reply is unusable or no version
     * matches, and 10 once a version is found.
     */
    private val META_FILE_VERSION_FAIL_NO_DATA = 4
    private val META_FILE_VERSION_FAIL_JANK = 5
    private val META_FILE_VERSION_SUCCESS = 10
    /**
     * Maps each condition's value to its name. It is filled during the device walk and read by
     * handleMeta, and a repeated value keeps the name of the last condition seen.
     */
    var gsc_condition_map = HashMap<String, String>()
    /**
     * Priority-to-reference table built by getVersionRrf; a later version with the same priority
     * replaces the earlier reference.
     */
    var refHashmap = HashMap<Int, String>()

    /**
     * Index of the condition being read now; it moves forward only after a usable device reply.
     */
    var gsc_condit_list_position = 0
    /**
     * Names of the conditions whose device value matched, handed to getVersionRrf.
     */
    var condi_list: MutableList<String> = ArrayList()
    /**
     * Last outcome: -1 after a complete walk, one of the failure codes, or
     * META_FILE_VERSION_SUCCESS.
     */
    var resultASCIICode: Int = 0
    var isResponceGot : Boolean = false

    /**
     * Downloads "<gscNumber>.meta" asynchronously while the GUI is disabled. On HTTP 2xx the body
     * text is saved and onComplete gets the status code as a string, such as "200". Any other
     * status, or a network failure, calls onFailure("failed", null).
     */
    fun isMetaAvailable(gc: GuiContext, gscNumber: String, callBack: GscCallBack) {
        Log.d(TAG,"isMetaAvailable -" + gscNumber)
        val metaGsc = "$gscNumber.meta"
        val call = CloudManager.getCloudApi().gscDownload(metaGsc)
        gc.setDisableEntireGui(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                Log.d(TAG,"ok code - " + response.code())
                if (response.code() in 200..299) {
                    val res = response.body()!!.string().toString()
                    saveMetaXML(res)
                    Log.d(TAG,"isMetaAvailable - true")
                    // Every branch re-enables the GUI before invoking the callback, so any
                    // follow-up work in the callback starts with the GUI enabled.
                    gc.setDisableEntireGui(false)
                    callBack.onComplete(response.code().toString(), null)
                } else {
                    Log.d(TAG,"isMetaAvailable - false")
                    gc.setDisableEntireGui(false)
                    callBack.onFailure("failed", null)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.d(TAG,"Failed - " + t.localizedMessage)
                Log.d(TAG,"isMetaAvailable - false")
                gc.setDisableEntireGui(false)
                callBack.onFailure("failed", null)
            }
        })

    }


    /**
     * Persists the raw meta text, replacing any copy stored before, and logs it.
     */
    fun saveMetaXML(data: String) {
        GscPreference().setMetaData(data)
        Log.d(TAG,"Res - " + data)
    }


    /** Reads the meta conditions from the device and resolves the matching file version. */
    fun getMetaFileFloderObj(
        gc: GuiContext, metaParser: GSCMetaParser, callBack: GscCallBack
    ) {
        // Resetting both fields makes a new walk start from the first condition.
        resultASCIICode = 0
        gsc_condit_list_position = 0
        gc.setDisableEntireGui(true)
        // One slot per condition; a slot stays null unless the device value for that condition was
        // accepted.
        val strMetaCondiValue = arrayOfNulls<String>(metaParser.gsc_condit_list.size)
        for (z in strMetaCondiValue.indices) {
            strMetaCondiValue[z] = null
        }
        // Both outcomes go to handleMeta, which tells them apart by the code in result.
        gsc_condit_list_getResponce(gc, metaParser, strMetaCondiValue, object : GscCallBack {
            override fun onComplete(result: String?, exception: Exception?) {
                handleMeta(gc, result, metaParser, strMetaCondiValue, callBack)
            }

            override fun onFailure(result: String?, exception: Exception?) {
                handleMeta(gc, result, metaParser, strMetaCondiValue, callBack)
            }
        })

    }

    /**
     * Finishes a walk. A result of "-1" means every condition was read; any other code goes
     * straight to onFailure. Otherwise the matched conditions are collected as names and resolved:
     * onComplete gets the parser's file version, and onFailure gets "5" when nothing matches. The
     * GUI is re-enabled on every path.
     */
    fun handleMeta(
        gc: GuiContext,
        result: String?,
        metaParser: GSCMetaParser,
        strMetaCondiValue: Array<String?>,
        callBack: GscCallBack
    ) {
        // result must be a decimal integer string, such as "-1", "4" or a code stripped from an
        // AckError message.
        resultASCIICode = result!!.toInt()
        if (resultASCIICode != -1) {
            gc.setDisableEntireGui(false)
            callBack.onFailure(result, null)
            return
        }

        // A condition counts only when the value read from the device equals its value exactly.
        // Its name is then looked up in gsc_condition_map, so a condition with value "X" and name
        // "N" adds "N".
        for (i in 0..metaParser.gsc_condit_list.size - 1) {
            if (metaParser.gsc_condit_list[i].value == strMetaCondiValue[i]) {
                condi_list.add(
                    gsc_condition_map[strMetaCondiValue[i]].toString()
                )
            }
        }

        val version = getVersionRrf(condi_list, metaParser)
        if (null != version) {
            resultASCIICode = META_FILE_VERSION_SUCCESS
            gc.setDisableEntireGui(false)
            callBack.onComplete(metaParser.getFileVersion(version), null)

        } else {
            resultASCIICode = META_FILE_VERSION_FAIL_JANK
            gc.setDisableEntireGui(false)
            callBack.onFailure(resultASCIICode.toString(), null)

        }


    }


    /**
     * Returns the version reference with the lowest priority among the versions
     * matching the given conditions, or null if none match.
     */
    private fun getVersionRrf(condition: List<String?>?, metaParser: GSCMetaParser): String? {
        if (null != condition && 0 != condition.size) {
            for (conditionValue in condition) {
                for (j in 0 until metaParser.gsc_version_list.size) {
                    if (metaParser.gsc_version_list[j].conditionValue == conditionValue) {
                        refHashmap[metaParser.gsc_version_list[j].priority] =
                            metaParser.gsc_version_list[j].ref
                    }
                }
            }
            // Example: names ["N"] that match versions with priority 3 (ref r3) and priority 1
            // (ref r1) give {3=r3, 1=r1}, and the smallest key, 1, returns r1.
            if (0 < refHashmap.size) {
                return refHashmap[Collections.min(refHashmap.keys)]
            }
        }
        return null
    }

    fun gsc_condit_list_getResponce(
        gc: GuiContext,
        metaParser: GSCMetaParser,
        strMetaCondiValue: Array<String?>,
        callBack: GscCallBack
    ) {
        // Each device reply advances the position and recurses. Once the position reaches size
        // the walk reports "-1"; an empty list reports it at once.
        if (gsc_condit_list_position < (metaParser.gsc_condit_list.size)) {
            val condition = metaParser.gsc_condit_list[gsc_condit_list_position]
            // The value-to-name pair is recorded before the request so that handleMeta can
            // translate the value later.
            gsc_condition_map[condition.value] = condition.name

            // geniClass and geniId must parse as integers, because toInt throws otherwise.
            getASCIIMetaResponse(gc, condition.geniClass.toInt(), condition.geniId.toInt(),
                object : GscCallBack {
                    override fun onComplete(result: String?, exception: Exception?) {
                        var asciiValue = result
                        // Kotlin's String.replace treats this as plain text, so it removes the two
                        // characters backslash and n, not real newlines.
                        val regex = "\\n"
                        if (null != asciiValue) {
                            // rawValue keeps every other character, so the leading-dash test below
                            // sees the reply before the filter drops the '-'.
                            val rawValue = asciiValue.replace(regex, "").trim()
                            // Remove literal "\n" sequences and keep only letters, digits and underscores.
                            val sb = StringBuilder()
                            for (c in asciiValue.replace(regex, "").toCharArray()) {
                                if (Character.isLetterOrDigit(c) || c.equals('_', true)) {
                                    sb.append(c)
                                }
                            }
                            asciiValue = sb.toString()
                            asciiValue = asciiValue.trim()
                            // A reply such as "-" or "-12" means the device has no value, and it
                            // ends the walk with code 4.
                            if ((rawValue.equals("-")) || rawValue.startsWith("-", true)) {
                                val resultACK = String.format(
                                    "%d",
                                    META_FILE_VERSION_FAIL_NO_DATA
                                )
                                callBack.onFailure(resultACK, null)
                            } else if (!asciiValue.contains("GSC_V") && !asciiValue.startsWith("")) {
                                val resultACK = String.format(
                                    "%d",
                                    META_FILE_VERSION_FAIL_JANK
                                )
                                callBack.onFailure(resultACK, null)
                            } else {
                                // Case-insensitive containment: a cleaned reply "GSC_V2" is stored
                                // for the value "GSC_V2". A reply that the value does not contain
                                // leaves the slot null, but the walk still moves on.
                                if (condition.value.contains(asciiValue, true)) {
                                    strMetaCondiValue[gsc_condit_list_position] = asciiValue
                                }
                                // Advance, then recurse. Each step runs inside the previous
                                // reply's callback, so conditions are read strictly one after
                                // another.
                                gsc_condit_list_position++
                                gsc_condit_list_getResponce(
                                    gc, metaParser, strMetaCondiValue, callBack
                                )
                            }
                        }
                    }

                    override fun onFailure(result: String?, exception: Exception?) {
                        // An exception message that contains "AckError#" has the marker removed
                        // and the rest becomes the failure code, so "AckError#2" gives "2". Any
                        // other failure reports code 4.
                        if (exception?.message?.contains("AckError#") == true) {
                            callBack.onFailure(
                                exception.message!!.replace("AckError#", ""),
                                null
                            )
                        } else {
                            callBack.onFailure(
                                String.format("%d", META_FILE_VERSION_FAIL_NO_DATA),
                                null
                            )
                        }
                    }

                })
        } else {
            callBack.onComplete("-1", null)
        }
    }

    /**
     * Sends a direct GENI telegram requesting the given data class and id.
     */
    fun getASCIIMetaResponse(
        gc: GuiContext,
        dataClass: Int, dataId: Int, callBack: GscCallBack
    ) {
        // Addresses the current device when one is selected, which must then be a GeniDevice for
        // the cast to succeed; otherwise handle 32 is used.
        val deviceHandle: Byte = if (gc.hasCurrentDevice()) {
            (gc.currentDevice as GeniDevice).address.deviceHandle
        } else {
            32.toByte()
        }

        val geniBuilder = GeniBuilder(
            39.toByte(),
            1.toByte(), deviceHandle
        )
        val databytes = ByteArray(1)
        // Only the low 8 bits of dataId are sent, so 300 becomes 44.
        databytes[0] = dataId.toByte()
        val selectedDataClass = dataClass

        geniBuilder.addAPDU(
            selectedDataClass,
            0, databytes
        )

        val command = geniBuilder.close()
        val commandAsTelegram = command.asTelegram()

        /* Direct Telegram List */

        val telegramList: MutableList<GeniTelegram> = ArrayList()
        telegramList.add(commandAsTelegram)
        // During a walk started by getMetaFileFloderObj, the GUI stays disabled until handleMeta
        // re-enables it.
        gc.setDisableEntireGui(true)
        // The reply, or its failure, reaches callBack through GscLdmStatusHandler.
        gc.sendDirectTelegrams(
            telegramList, GscLdmStatusHandler(callBack), 1000
        )
    }

}
