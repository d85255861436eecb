/*
 * Reads 40 event log slots from the current LCLCD measurements, orders them from the latest event
 * backwards, and pairs appearance and disappearance events into alarm records (types 1 and 2) and
 * warning records (types 3 and 4). setAlarmWarningCell must run first: it clears the shared lists,
 * loads every slot into listOfMapOfList and, on reaching the slot named by event_log_info, calls
 * addAlarmData to build filteredList and the two grouped sets. getGEP40AlarmLogs and
 * getGEP40WarningLogs then walk those sets in insertion order and re-read codes and timestamps
 * from the slot URIs to build numbered ReportAlarm pairs. All state lives in this singleton, so
 * each setAlarmWarningCell call replaces what the getters return.
 */
package com.obnefen.r10k.gui

import android.util.Log

import androidx.core.util.Pair

import com.obnefen.r10k.R10kHomeScreen
import com.obnefen.r10k.ldm.LdmUri
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data
import com.obnefen.r10k.ldm.impl.LdmUriImpl
import com.obnefen.r10k.report.ReportAlarm

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashSet

object AlarmWarningUtils {
    private val TAG = "AlarmWarning"

    /**
     * Slot URIs /lclcd/event_log_1 to /lclcd/event_log_40, rebuilt on each setAlarmWarningCell
     * call after resetValue empties it.
     */
    private val logUri = ArrayList<String>()
    /**
     * One string map per slot in slot order, keyed eventId, eventCode, eventType, source,
     * relatedNo, timeStamp, uri and subEventCode; every value except uri is a decimal number as
     * text.
     */
    private val listOfMapOfList = ArrayList<HashMap<String, String>>()
    /**
     * Slots reordered by addAlarmData so that index 0 holds the entry with the latest event id and
     * higher indices hold older entries.
     */
    private val filteredList = ArrayList<HashMap<String, String>>()
    /**
     * Alarm records in the order they were grouped; as a set of HashMaps, a record whose keys and
     * values equal an existing one is not added twice.
     */
    private val alarmGroupedList = LinkedHashSet<HashMap<String, String>>()
    /**
     * Warning records, built and deduplicated the same way as alarmGroupedList.
     */
    private val warningGroupedList = LinkedHashSet<HashMap<String, String>>()

    private lateinit var eventLogInfoUri: LdmUri
    /**
     * Event id at offset 0 of event_log_info; addAlarmData searches the slots for it by comparing
     * text.
     */
    private var latestEventId: Int = 0
    /**
     * One-based slot number read from offset 2 of event_log_info; when it is 0 or above 40
     * addAlarmData is never reached and both grouped sets stay empty.
     */
    private var currentEventLog: Int = 0
    private var length: Int = 0
    private var maxLength: Int = 0
    /**
     * Set when a disappearance record found a matching appearance and was already added inside the
     * scan, so it is not added a second time.
     */
    private var appeared = false

    /**
     * Set the data to display Alarm/warning from event log
     *
     * @param gc
     */
    fun setAlarmWarningCell(gc: GuiContext) {
        // Clears the lists left by a previous call; latestEventId and currentEventLog are
        // overwritten just below.
        resetValue()

        for (j in 1..40) {
            logUri.add("/lclcd/event_log_" + j)
        }

        eventLogInfoUri = LdmUriImpl("/lclcd/event_log_info")
        latestEventId = LCLCDClass10Data.getUINT16(gc.currentMeasurements, eventLogInfoUri, 0, 0)
        currentEventLog = LCLCDClass10Data.getUINT16(gc.currentMeasurements, eventLogInfoUri, 2, 0)

        val size = logUri.size

        for (i in 0 until size) {
            val eventLogUri = LdmUriImpl(logUri[i])

            val eventLogDataSet = HashMap<String, String>()
            // Each slot is read at fixed byte offsets: id 0, code 2, source 4, related number 5,
            // type 6, 32-bit timestamp 7, sub code 11. Values are kept as text so addAlarmData can
            // compare them as strings.
            eventLogDataSet["eventId"] = "" + LCLCDClass10Data.getUINT16(gc.currentMeasurements, eventLogUri, 0, 0)
            eventLogDataSet["eventCode"] = "" + LCLCDClass10Data.getUINT16(gc.currentMeasurements, eventLogUri, 2, 0)
            eventLogDataSet["eventType"] = "" + LCLCDClass10Data.getUINT8(gc.currentMeasurements, eventLogUri, 6, 0)
            eventLogDataSet["source"] = "" + LCLCDClass10Data.getUINT8(gc.currentMeasurements, eventLogUri, 4, 0)
            eventLogDataSet["relatedNo"] = "" + LCLCDClass10Data.getUINT8(gc.currentMeasurements, eventLogUri, 5, 0)
            eventLogDataSet["timeStamp"] = "" + LCLCDClass10Data.getUINT32(gc.currentMeasurements, eventLogUri, 7, 0)
            eventLogDataSet["uri"] = "" + logUri[i]
            eventLogDataSet["subEventCode"] = "" + LCLCDClass10Data.getUINT16(gc.currentMeasurements, eventLogUri, 11, 0)
            listOfMapOfList.add(eventLogDataSet)

            // addAlarmData runs while the list holds exactly slots 1 to currentEventLog, so slots
            // after the current one are read but never grouped; with currentEventLog 5 it sees
            // five entries.
            val j = i + 1
            if (currentEventLog == j) {
                addAlarmData()
            }
        }
    }

    /**
     * Add Alarm and Warning to the respective ArrayList
     */
    private fun addAlarmData() {
        try {
            // Each slot whose id matches latestEventId appends all slots from the first up to
            // itself. When only the last slot matches, filteredList becomes every entry in slot
            // order; if several slots match, each appends its own prefix.
            for (i in 0 until listOfMapOfList.size) {
                if (listOfMapOfList[i]["eventId"].equals(latestEventId.toString(), ignoreCase = true)) {
                    for (j in 0..i) {
                        filteredList.add(listOfMapOfList[j])
                    }
                }
            }

            // the remaining entries are put in front, keeping their order
            for (k in listOfMapOfList.size - 1 downTo filteredList.size) {
                // The range is fixed before the loop starts, so the inserts do not shorten it.
                // Example: five entries with the match at index 2 give [0,1,2], then k=4 and k=3
                // make [3,4,0,1,2].
                filteredList.add(0, listOfMapOfList[k])
            }

            // Reversing yields newest first from the matching slot backwards, then the slots after
            // it from newest down: the example becomes [2,1,0,4,3]. With no match at all every
            // slot ends up in descending slot order, [4,3,2,1,0].
            filteredList.reverse()

            val filteredSize = filteredList.size

            for (i in 0 until filteredSize) {
                val eventId = filteredList[i]["eventId"].toString()
                val eventType = filteredList[i]["eventType"].toString()
                val eventCode = filteredList[i]["eventCode"].toString()
                val source = filteredList[i]["source"].toString()
                val relatedNo = filteredList[i]["relatedNo"].toString()
                val eventTime = filteredList[i]["timeStamp"].toString()
                val uri = filteredList[i]["uri"].toString()
                val subEventCode = filteredList[i]["subEventCode"].toString()
                val eventDataSet = HashMap<String, String>()

                // Entries whose id is already an on or off id in an alarm record were taken as the
                // partner of an earlier disappearance and are skipped, together with the warning
                // pass below.
                if (!isEventIdExist(eventId)) {
                    // Type 1 is an appearance not claimed by any disappearance processed so far,
                    // stored as a record of its own with only appearance keys.
                    if (eventType.equals("1", ignoreCase = true)) {
                        eventDataSet["onEventId"] = eventId
                        eventDataSet["eventCode"] = eventCode
                        eventDataSet["source"] = source
                        eventDataSet["onTimeStamp"] = eventTime
                        eventDataSet["isGrouped"] = "1"
                        eventDataSet["relatedno"] = relatedNo
                        eventDataSet["appeareduri"] = uri
                        eventDataSet["eventtype"] = eventType
                        eventDataSet["subEventCode"] = subEventCode
                        alarmGroupedList.add(eventDataSet)

                    } else if (eventType.equals("2", ignoreCase = true)) {
                        // Type 2 is a disappearance; it starts ungrouped and is then matched with
                        // an older appearance if one exists.
                        eventDataSet["offEventId"] = eventId
                        eventDataSet["eventCode"] = eventCode
                        eventDataSet["source"] = source
                        eventDataSet["relatedno"] = relatedNo
                        eventDataSet["offTimeStamp"] = eventTime
                        eventDataSet["disappeareduri"] = uri
                        eventDataSet["eventtype"] = eventType
                        eventDataSet["isGrouped"] = "0"
                        eventDataSet["subEventCode"] = subEventCode
                        appeared = false
                        // Scans from this entry towards older ones for the first unused type 1
                        // entry with the same code, source, related number and sub code; the
                        // disappearance itself fails the type test. The match's id, time and URI
                        // are merged in, so one record spans both events.
                        for (m in i until filteredSize) {
                            val iftrueEventId = filteredList[m]["eventId"].toString()
                            val iftrueEventType = filteredList[m]["eventType"].toString()
                            val iftrueEventCode = filteredList[m]["eventCode"].toString()
                            val iftrueSource = filteredList[m]["source"].toString()
                            val iftrueRelatedNo = filteredList[m]["relatedNo"].toString()
                            val iftrueEventTime = filteredList[m]["timeStamp"].toString()
                            val iftrueUri = filteredList[m]["uri"].toString()
                            val iftrueSubEventCode = filteredList[m]["subEventCode"].toString()

                            if (!isEventIdExist(iftrueEventId) && iftrueEventType.equals("1", ignoreCase = true) && eventCode.equals(iftrueEventCode, ignoreCase = true) && source.equals(iftrueSource, ignoreCase = true) && relatedNo.equals(iftrueRelatedNo, ignoreCase = true) && subEventCode.equals(iftrueSubEventCode, ignoreCase = true)) {
                                eventDataSet["internaleventtype"] = iftrueEventType
                                eventDataSet["internaleventcode"] = iftrueEventCode
                                eventDataSet["internaleventsource"] = iftrueSource
                                eventDataSet["internalRelatedNo"] = iftrueRelatedNo
                                eventDataSet["onTimeStamp"] = iftrueEventTime
                                eventDataSet["isGrouped"] = "1"
                                eventDataSet["appeareduri"] = iftrueUri
                                eventDataSet["onEventId"] = iftrueEventId
                                eventDataSet["internalSubEventCode"] = iftrueSubEventCode
                                alarmGroupedList.add(eventDataSet)
                                appeared = true
                                break
                            }
                        }

                        // No matching appearance: the disappearance is kept alone, with isGrouped
                        // 0 and no appeareduri key.
                        if (!appeared) {
                            alarmGroupedList.add(eventDataSet)
                        }

                    }

                    // The warning pass scans all of filteredList for types 3 and 4 and runs again
                    // for each outer entry not yet in an alarm record; isWarningEventIdExist keeps
                    // repeated passes from adding entries already grouped.
                    for (k in 0 until filteredSize) {
                        val eventIdWarning = filteredList[k]["eventId"].toString()
                        val eventTypeWarning = filteredList[k]["eventType"].toString()
                        val eventCodeWarning = filteredList[k]["eventCode"].toString()
                        val sourceWarning = filteredList[k]["source"].toString()
                        val relatedNoWarning = filteredList[k]["relatedNo"].toString()
                        val eventTimeWarning = filteredList[k]["timeStamp"].toString()
                        val uriWarning = filteredList[k]["uri"].toString()
                        val subEventCodeWarning = filteredList[k]["subEventCode"].toString()

                        val warningDataSet = HashMap<String, String>()

                        if (!isWarningEventIdExist(eventIdWarning)) {
                            if (eventTypeWarning.equals("3", ignoreCase = true)) {
                                warningDataSet["onEventId"] = eventIdWarning
                                warningDataSet["eventCode"] = eventCodeWarning
                                warningDataSet["source"] = sourceWarning
                                warningDataSet["onTimeStamp"] = eventTimeWarning
                                warningDataSet["isGrouped"] = "1"
                                warningDataSet["relatedno"] = relatedNoWarning
                                warningDataSet["appeareduri"] = uriWarning
                                warningDataSet["subEventCode"] = subEventCodeWarning
                                warningGroupedList.add(warningDataSet)

                            } else if (eventTypeWarning.equals("4", ignoreCase = true)) {
                                warningDataSet["offEventId"] = eventIdWarning
                                warningDataSet["eventCode"] = eventCodeWarning
                                warningDataSet["source"] = sourceWarning
                                warningDataSet["relatedno"] = relatedNoWarning
                                warningDataSet["offTimeStamp"] = eventTimeWarning
                                warningDataSet["isGrouped"] = "0"
                                warningDataSet["disappeareduri"] = uriWarning
                                warningDataSet["subEventCode"] = subEventCodeWarning
                                appeared = false
                                // Unlike the k loop, this partner scan starts at the outer index
                                // i, so only entries from position i onward can pair with a type 4
                                // entry.
                                for (l in i until filteredSize) {
                                    val iftrueEventId = filteredList[l]["eventId"].toString()
                                    val iftrueEventType = filteredList[l]["eventType"].toString()
                                    val iftrueEventCode = filteredList[l]["eventCode"].toString()
                                    val iftrueSource = filteredList[l]["source"].toString()
                                    val iftrueRelatedNo = filteredList[l]["relatedNo"].toString()
                                    val iftrueEventTime = filteredList[l]["timeStamp"].toString()
                                    val iftrueUri = filteredList[l]["uri"].toString()
                                    val iftrueSubEventCode = filteredList[l]["subEventCode"].toString()

                                    if (!isWarningEventIdExist(iftrueEventId) && iftrueEventType.equals("3", ignoreCase = true) && eventCodeWarning.equals(iftrueEventCode,true) && sourceWarning.equals(iftrueSource,true) && relatedNoWarning.equals(iftrueRelatedNo,true) && subEventCodeWarning.equals(iftrueSubEventCode,true)) {
                                        warningDataSet["onTimeStamp"] = iftrueEventTime
                                        warningDataSet["isGrouped"] = "1"
                                        warningDataSet["onEventId"] = iftrueEventId
                                        warningDataSet["appeareduri"] = iftrueUri
                                        warningDataSet["subEventCode"] = iftrueSubEventCode
                                        warningGroupedList.add(warningDataSet)
                                        appeared = true
                                        break
                                    }
                                }

                                // A type 4 entry with no matching type 3 entry stays alone with
                                // isGrouped 0.
                                if (!appeared) {
                                    warningGroupedList.add(warningDataSet)
                                }

                            }
                        }
                    }
                }
            }

        } catch (e: Exception) {
            // An exception stops grouping; records added before it remain in both sets.
            Log.e(TAG, e.toString())
        }

    }

    /**
     * return List of Alarm that has been appeared and have been disappeared
     *
     * @param gc Guicontext
     * @return List<Pair<String, ReportAlarm>>
     */
    fun getGEP40AlarmLogs(gc: GuiContext): List<Pair<String, ReportAlarm>> {
        // Log numbers start at 1 and follow the insertion order of alarmGroupedList.
        var index = 1
        val alarmLogs = ArrayList<Pair<String, ReportAlarm>>()
        for (map in alarmGroupedList) {
            val appearedUri = map["appeareduri"]
            val disAppearedUri = map["disappeareduri"]
            // A record built only from a type 1 entry has no disappeareduri, so its off time stays
            // empty; a lone type 2 record likewise leaves the on time empty.
            var alarmCode = 0
            var alarmSubCode = ""
            var appearedAlarmTime = ""
            var disAppearedAlarmTime = ""
            // Code and timestamp are read again from the slot in gc.currentMeasurements rather
            // than taken from the stored strings, so the slot contents at the time of this call
            // are reported.
            if (appearedUri != null) {
                val eventLogUri = LdmUriImpl(appearedUri)
                alarmCode = LCLCDClass10Data.getUINT16(gc.currentMeasurements, eventLogUri, 2, 0)
                val timeStamp = LCLCDClass10Data.getUINT32(gc.currentMeasurements, eventLogUri, 7, 0)
                alarmSubCode = GuiWidget.getAlarmCodeTextForCode(gc.currentMeasurements, R10kHomeScreen.getInstance(), alarmCode, true, false)
                appearedAlarmTime = AlarmLCLCDLogEntryWidget.calculateLCLCDAlarmTimeTextClass10(gc, R10kHomeScreen.getInstance(), timeStamp)
            }

            // For a paired record the code from the disappearance slot replaces the one from the
            // appearance slot; pairing required both codes to be equal when the record was built.
            if (disAppearedUri != null) {
                val eventLogUri = LdmUriImpl(disAppearedUri)
                alarmCode = LCLCDClass10Data.getUINT16(gc.currentMeasurements, eventLogUri, 2, 0)
                alarmSubCode = GuiWidget.getAlarmCodeTextForCode(gc.currentMeasurements, R10kHomeScreen.getInstance(), alarmCode, true, false)
                val timeStamp = LCLCDClass10Data.getUINT32(gc.currentMeasurements, eventLogUri, 7, 0)
                disAppearedAlarmTime = AlarmLCLCDLogEntryWidget.calculateLCLCDAlarmTimeTextClass10(gc, R10kHomeScreen.getInstance(), timeStamp)
            }


            // The code column is the numeric code, a colon, then the text from
            // getAlarmCodeTextForCode; code 12 gives "12:" followed by that text.
            val alarmLog = ReportAlarm("", "Alarm log " + index, "" + alarmCode + ":" + alarmSubCode, appearedAlarmTime, disAppearedAlarmTime, ReportAlarm.ReportAlarmCategory.ALARM)
            index++
            val pair = Pair("Alarm", alarmLog)
            alarmLogs.add(pair)
        }

        return alarmLogs
    }

    /**
     * return List of Warning that has been appeared and have been disappeared
     *
     * @param gc Guicontext
     * @return List<Pair<String, ReportAlarm>>
     */
    fun getGEP40WarningLogs(gc: GuiContext): List<Pair<String, ReportAlarm>> {
        // Same steps as getGEP40AlarmLogs but over warningGroupedList, passing false as the fourth
        // argument to getAlarmCodeTextForCode and tagging each pair Warning with the WARNING
        // category.
        var index = 1
        val warningLogs = ArrayList<Pair<String, ReportAlarm>>()
        for (map in warningGroupedList) {
            val appearedUri = map["appeareduri"]
            val disAppearedUri = map["disappeareduri"]
            var warningCode = 0
            var warningSubCode = ""
            var appearedWarningTime = ""
            var disAppearedWarningTime = ""

            if (appearedUri != null) {
                val eventLogUri = LdmUriImpl(appearedUri)
                warningCode = LCLCDClass10Data.getUINT16(gc.currentMeasurements, eventLogUri, 2, 0)
                warningSubCode = GuiWidget.getAlarmCodeTextForCode(gc.currentMeasurements, R10kHomeScreen.getInstance(), warningCode, false, false)
                val timeStamp = LCLCDClass10Data.getUINT32(gc.currentMeasurements, eventLogUri, 7, 0)
                appearedWarningTime = AlarmLCLCDLogEntryWidget.calculateLCLCDAlarmTimeTextClass10(gc, R10kHomeScreen.getInstance(), timeStamp)
            }

            if (disAppearedUri != null) {
                val eventLogUri = LdmUriImpl(disAppearedUri)
                warningCode = LCLCDClass10Data.getUINT16(gc.currentMeasurements, eventLogUri, 2, 0)
                warningSubCode = GuiWidget.getAlarmCodeTextForCode(gc.currentMeasurements, R10kHomeScreen.getInstance(), warningCode, false, false)
                val timeStamp = LCLCDClass10Data.getUINT32(gc.currentMeasurements, eventLogUri, 7, 0)
                disAppearedWarningTime = AlarmLCLCDLogEntryWidget.calculateLCLCDAlarmTimeTextClass10(gc, R10kHomeScreen.getInstance(), timeStamp)
            }

            val warningLog = ReportAlarm("", "Warning log " + index, "" + warningCode + ":" + warningSubCode, appearedWarningTime, disAppearedWarningTime, ReportAlarm.ReportAlarmCategory.WARNING)
            index++
            val pair = Pair("Warning", warningLog)
            warningLogs.add(pair)
        }

        return warningLogs
    }

    /**
     * to check if an event id already exist in a set or not
     *
     * @param eventId
     * @return true/false
     */
    private fun isEventIdExist(eventId: String): Boolean {
        // Linear scan, so grouping work grows roughly with the square of the entry count; the id
        // is compared as text against both the on and off ids, and a missing key is replaced by an
        // empty string.
        try {
            for (map in alarmGroupedList) {
                val onEventId = if (map.containsKey("onEventId")) map["onEventId"] else ""
                val offEventId = if (map.containsKey("offEventId")) map["offEventId"] else ""

                if (eventId.equals(onEventId, ignoreCase = true) || eventId.equals(offEventId, ignoreCase = true)) {
                    return true

                }
            }

        } catch (e: Exception) {
            // After an exception the method returns false, treating the id as not yet grouped.
            Log.e(TAG, e.message!!)
        }

        return false
    }

    /**
     * to check if a warning event id already exist in a set or not
     *
     * @param eventId
     * @return true/false
     */
    private fun isWarningEventIdExist(eventId: String): Boolean {
        // Same test as isEventIdExist but against warningGroupedList, which only holds ids taken
        // from type 3 and 4 entries.
        try {
            for (map in warningGroupedList) {
                val onEventId = if (map.containsKey("onEventId")) map["onEventId"] else ""
                val offEventId = if (map.containsKey("offEventId")) map["offEventId"] else ""

                if (eventId.equals(onEventId, ignoreCase = true) || eventId.equals(offEventId, ignoreCase = true)) {
                    return true

                }
            }

        } catch (e: Exception) {
            Log.e(TAG, e.message!!)
        }

        return false
    }

    /**
     * reset the counters and lists
     */
    private fun resetValue() {
        // latestEventId, currentEventLog and appeared are not cleared here; setAlarmWarningCell
        // and addAlarmData assign them before reading them.
        length = 0
        maxLength = 0
        logUri.clear()
        listOfMapOfList.clear()
        filteredList.clear()
        alarmGroupedList.clear()
        warningGroupedList.clear()
    }
}
