package com.obnefen.r10k.reportv3

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.core.content.ContextCompat
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.calendar.CalendarUtils
import com.obnefen.r10k.gui.mixit.setpoint.LineGraphView
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType
import com.obnefen.r10k.ldm.geni.GeniDeviceState
import com.obnefen.r10k.reportv3.model.ReportTextModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.TreeMap
import kotlin.math.min

abstract class ReportJsonFormatter {
    @Throws(JSONException::class)
    abstract fun getReportJson(gc: GuiContext, context: Context, deviceState: GeniDeviceState, jsonObject: JSONObject): JSONObject

    private val validClasses: IntArray

    //------------------Mixit measure for schedule report----------------------------------//
    private enum class FeedBackSensorOptions {
        /**
         * Kotlin identifiers cannot start with a digit, hence the "o" prefix on the ranges below.
         */
        pt1000,
        ntc,
        o0_10v,
        o0_20ma,
        o4_20ma
    }


    private fun getHeatingCoilStatus(gc: GuiContext): Int {
        val measure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_IF_HEATING_COIL)
        // A missing measure reads as 0.
        return if (measure != null) measure.scaledValue.toInt() else 0
    }

    private fun getHeatingCoilEnable(gc: GuiContext): Int {
        val measure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_IF_COIL)
        return if (measure != null) measure.scaledValue.toInt() else 0
    }

    private fun getFrostEnable(gc: GuiContext): Int {
        val measure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_IF_FROST)
        return if (measure != null) measure.scaledValue.toInt() else 0
    }

    fun getCoolingFrostEnable(gc: GuiContext): Int {
        val measure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_COOLING_FROST)
        return if (measure != null) measure.scaledValue.toInt() else 0

    }

    fun getSetPointSource(gc: GuiContext, context: Context): String {
        val mixitMeasurement = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_SETPOINT_SOURCE)
        // Throws if the measure is absent. An empty display value gives "-". Otherwise the value
        // is looked up as the string key "ov.<value>".
        val setPointSource = mixitMeasurement!!.displayMeasurement.displayValue()
        return if (setPointSource.isEmpty()) "-" else GuiWidget.mapStringKeyToString(context, "ov." + mixitMeasurement.displayMeasurement.displayValue())
    }


    private fun getSetPointSourceHeatCurve(gc: GuiContext): Int {
        val mixitMeasurement = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_OUTDOOR_SETPOINT0)
        val setPointSourceHeatCurve = mixitMeasurement!!.displayMeasurement.displayValue()
        // Throws NumberFormatException if the display value is not an integer string.
        return setPointSourceHeatCurve.toInt()
    }

    /** Get the date and time from controller  */
    private fun dateFromGEP40(gc: GuiContext, text: String): ReportTextModel {
        val gep40DateTime = gc.currentMeasurements.getValue(LdmUris.GEP40_ACTUAL_DATETIME)
        if (gep40DateTime != null && gep40DateTime is GeniClass10ValueType) {
            val class10Gep40DateTime = gep40DateTime as GeniClass10ValueType?
            val month = class10Gep40DateTime!!.getUINT8(2, 0)
            if (month == 0) {
                return getCurrentDate(text)
            }
            // Calendar months are zero-based, while the controller sends 1 to 12.
            val monthInt = month - 1
            // Layout read here: 16-bit year at offset 0, then one byte each for month, day, hour,
            // minute and second at offsets 2 to 6.
            val year = class10Gep40DateTime.getUINT16(0, 0)
            val date = class10Gep40DateTime.getUINT8(3, 0)
            val hour = class10Gep40DateTime.getUINT8(4, 0)
            val minute = class10Gep40DateTime.getUINT8(5, 0)
            val second = class10Gep40DateTime.getUINT8(6, 0)
            val controllerTime = Calendar.getInstance()
            // Milliseconds keep the current instant's value because set() leaves them untouched.
            // The device's default time zone applies.
            controllerTime.set(year, monthInt, date, hour, minute, second)
            // Only the localized "Date" label gets a date. Any other text gets the time.
            return if (text == gc.context.getString(R.string.wn_Date)) {
                ReportTextModel(text, CalendarUtils.getInstance().getDateFromMillis(controllerTime.timeInMillis))
            } else ReportTextModel(text, CalendarUtils.getInstance().getTimeFromMillis(controllerTime.timeInMillis))
        }
        return getCurrentDate(text)

    }

    /** Get the current Date  */
    private fun getCurrentDate(text: String): ReportTextModel {
        // Compares against the literal "Date", not the localized string, so any other text gets
        // the time.
        return if (text == "Date") ReportTextModel(text, CalendarUtils.getInstance().getDateFromMillis(Calendar.getInstance().timeInMillis)) else ReportTextModel(text, CalendarUtils.getInstance().getTimeFromMillis(Calendar.getInstance().timeInMillis))
    }

    /**
     * Reads entries keyed "classId,code" and appends one table per class to jsonArray. Any
     * exception is only logged, so tables added before the failure stay in jsonArray.
     */
    private fun getClassData(jsonArray: JSONArray, rawDataMap: JSONObject) {

        try {

            // Collect rows per classId
            val rowsPerClass = TreeMap<String, ArrayList<JSONObject>>()

            val iterator = rawDataMap.keys()

            while (iterator.hasNext()) {
                val key = iterator.next()         // "classId,code"
                val code = rawDataMap.getInt(key)     // byte value as an integer (e.g. 18)

                // If there is no comma separating the group from the code, it is not an entry but a group : just skip
                val indexOfComma = key.indexOf(",")
                // Keys without a comma are groups, not entries, and add no row.
                if (indexOfComma < 0) continue

                // Parse group & code - e.g. "4,17"
                var classId = key.substring(0, indexOfComma)
                val codeId = key.substring(indexOfComma + 1)

                // For code 191 the row becomes "191", "0xBF" and "1011" NBSP "1111".
                var codeDec = code.toString() //for example 191

                var binaryStr = Integer.toBinaryString(code)
                // Padding to 8 keeps the nibble split in bitGroup aligned for byte values. Larger
                // values give longer strings, and negatives give 32 bits.
                binaryStr = zeroPadTo(8, binaryStr)
                binaryStr = bitGroup(binaryStr)

                var hexVal = Integer.toHexString(code)
                // pad to two digits so single-digit values are 0A, but values already two digits are left as-is
                hexVal = zeroPadTo(2, hexVal).uppercase(Locale.ROOT)
                hexVal = "0x$hexVal"

                // --- LEAF RAW (no mapped value) ---
                val leafRaw = JSONObject()
                // Keys "0" to "3" line up with the row headers ID, Decimal, Hex and Binary.
                // classRowComparatorGeneral sorts on "0".
                leafRaw.put("0", codeId)
                leafRaw.put("1", codeDec)
                leafRaw.put("2", hexVal)
                leafRaw.put("3", binaryStr)

                // Attach to classId -> rows list
                val rowsArray = getOrCreateListInMap(rowsPerClass, classId)
                rowsArray.add(leafRaw)
            }


            // Tables follow the order of validClasses, not the TreeMap's string order. Classes
            // missing from validClasses are dropped.
            for (i in validClasses.indices) {
                var classId = validClasses[i]
                val classIdStr = classId.toString()
                val rawLeafs = rowsPerClass.get(classIdStr)

                if (rawLeafs != null) {
                    // Sort rows inside this class for deterministic order
                    Collections.sort(rawLeafs, classRowComparatorGeneral)

                    val rawLeafsArray = JSONArray()
                    for (leaf in rawLeafs) rawLeafsArray.put(leaf)

                    val rawSubGroup = JSONObject()
                    rawSubGroup.put("rowHeaders", getRowHeader("ID","Decimal","Hex", "Binary"))
                    rawSubGroup.put("rows", rawLeafsArray)

                    jsonArray.put(getSubGroupJsonObject("Class $classIdStr", rawSubGroup))
                }
            }

        } catch (e: Exception) {
            Log.d("", "addRawDataTables Error: ${e.message}")
        }
    }


    /**
     * Returns a string to a particular length, adding 0s in the beginning till the required width is met
     */
    private fun zeroPadTo(w: Int, s: String): String {
        var s = s
        while (s.length < w) {
            s = "0$s"
        }
        return s
    }

    /**
     * Inserts NBSP between the first four bits and the rest for cleaner output, e.g. 1110 1100 for input 11101100
     */
    private fun bitGroup(s: String): String {
        return s.substring(0, 4) + NBSP + s.substring(4)
    }

    private fun getOrCreateListInMap(
        jsonObjectListHashMap: TreeMap<String, ArrayList<JSONObject>>,
        key: String
    ): ArrayList<JSONObject> {
        var list = jsonObjectListHashMap[key]
        if (list == null) {
            list = ArrayList()
            jsonObjectListHashMap[key] = list
        }
        return list
    }

    /**
     * Splits the string into two-character hex pairs, and each decimal is followed by a comma,
     * including the last. For example, "0A1F" gives "10,31,". An odd trailing character is parsed
     * alone.
     */
    private fun convertHexToDecimal(rawBytes: String): String {
        val decimalBytes = StringBuilder()
        var byteStart = 0
        while (byteStart < rawBytes.length) {
            val hexByte = rawBytes.substring(
                byteStart,
                min(rawBytes.length, byteStart + 2)
            )
            decimalBytes.append(hexByte.toInt(16))
            decimalBytes.append(",")
            byteStart += 2
        }
        return decimalBytes.toString()
    }

    /**
     * Comparator which is used to sort rows in class tables based on internal Ids.
     */
    private val classRowComparator = Comparator<JSONObject> { object1, object2 ->
        try {
            // Sorts numerically on "id", so "10" comes after "9". A missing key becomes a
            // RuntimeException.
            val id1 = object1.getString("id")
            val id2 = object2.getString("id")
            id1.toInt() - id2.toInt()
        } catch (e: JSONException) {
            throw RuntimeException(e)
        }
    }

    private val classRowComparatorGeneral = Comparator<JSONObject> { object1, object2 ->
        try {
            val id1 = object1.getString("0")
            val id2 = object2.getString("0")
            id1.toInt() - id2.toInt()
        } catch (e: JSONException) {
            throw RuntimeException(e)
        }
    }

    private val NBSP: Char


    companion object {
        fun imageToBase64(context: Context, binary: Int): String {
            val byteArrayOutputStream = ByteArrayOutputStream()
            val bitmap = BitmapFactory.decodeResource(context.resources, binary)
            // PNG is lossless, so the quality argument of 100 has no effect. Base64.DEFAULT wraps
            // the output with line breaks.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()
            return Base64.encodeToString(byteArray, Base64.DEFAULT)
        }


        fun bitmapFromBase64(binary: String): Bitmap {
            val decodedBytes = Base64.decode(binary, Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
            return bitmap
        }


        fun imageToBase64WithBackground(context: Context, binary: Int): String {
            val byteArrayOutputStream = ByteArrayOutputStream()
            val bitmap = BitmapFactory.decodeResource(context.resources, binary)
            // The output grows by twice the border in each dimension. For example, a 200x100 image
            // becomes 300x200 with the original centred.
            val border = 50f
            // Create a new bitmap with 50px padding on each side
            val paddedBitmap = Bitmap.createBitmap(
                bitmap.width + 2 * border.toInt(),
                bitmap.height + 2 * border.toInt(),
                Bitmap.Config.ARGB_8888
            )

            // Fill the bitmap with dynamic background color
            val backgroundColor = ContextCompat.getColor(context, R.color.go_background)
            // The padding must be filled before drawing, so transparent areas of the image show
            // the background colour.
            paddedBitmap.eraseColor(backgroundColor)

            // Create a Canvas to draw the original bitmap onto the padded bitmap
            val canvas = Canvas(paddedBitmap)
            canvas.drawBitmap(bitmap, border, border, null) // Draw at offset (50, 50)
            // Compress padded bitmap
            paddedBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()
            return Base64.encodeToString(byteArray, Base64.DEFAULT)

        }

        //---------heat curve image ---------------//
        fun customViewToBase64(lineGraphView: LineGraphView): String {
            // Create a bitmap with the dimensions of the custom view
            val bitmap =
                Bitmap.createBitmap(lineGraphView.width, lineGraphView.height, Bitmap.Config.ARGB_8888)
            // The view must already be laid out. A zero width or height makes createBitmap throw.
            val canvas = Canvas(bitmap)

            // Draw the custom view onto the bitmap
            lineGraphView.draw(canvas)

            // Compress the bitmap into a PNG format and then convert to Base64
            val byteArrayOutputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()

            // Encode the byte array into a Base64 string
            return Base64.encodeToString(byteArray, Base64.DEFAULT)
        }


        fun imagePathToBase64(path: String, context: Context): String {
            try {
                val imageUri: Uri = Uri.parse(path)

                // Open the image as a bitmap using the URI
                val inputStream = context.contentResolver.openInputStream(imageUri)
                val bitmap = BitmapFactory.decodeStream(inputStream)

                // Convert bitmap to Base64
                val byteArrayOutputStream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
                val byteArray = byteArrayOutputStream.toByteArray()

                return Base64.encodeToString(byteArray, Base64.DEFAULT)
            }  catch (exception: Exception) {
                // Failures reach the caller unchanged.
                throw exception

            }
        }

        fun primaryDNS0(gc: GuiContext): String {
            val measure = gc.currentMeasurements.getMeasure(LdmUris.PRIMARY_DNS_0)
            // One address part as text. A missing measure gives "0".
            return (if (measure != null) measure.scaledValue.toInt() else 0).toString()
        }

        fun primaryDNS1(gc: GuiContext): String {
            val measure = gc.currentMeasurements.getMeasure(LdmUris.PRIMARY_DNS_1)
            return (if (measure != null) measure.scaledValue.toInt() else 0).toString()
        }

        fun primaryDNS2(gc: GuiContext): String {
            val measure = gc.currentMeasurements.getMeasure(LdmUris.PRIMARY_DNS_2)
            return (if (measure != null) measure.scaledValue.toInt() else 0).toString()
        }

        fun primaryDNS3(gc: GuiContext): String {
            val measure = gc.currentMeasurements.getMeasure(LdmUris.PRIMARY_DNS_3)
            return (if (measure != null) measure.scaledValue.toInt() else 0).toString()
        }

        fun gateWay1(gc: GuiContext): String {
            val measure = gc.currentMeasurements.getMeasure(LdmUris.GATEWAY_1)
            return (if (measure != null) measure.scaledValue.toInt() else 0).toString()
        }

        fun gateWay2(gc: GuiContext): String {
            val measure = gc.currentMeasurements.getMeasure(LdmUris.GATEWAY_2)
            return (if (measure != null) measure.scaledValue.toInt() else 0).toString()
        }

        fun gateWay3(gc: GuiContext): String {
            val measure = gc.currentMeasurements.getMeasure(LdmUris.GATEWAY_3)
            return (if (measure != null) measure.scaledValue.toInt() else 0).toString()
        }

        fun secondaryDNS0(gc: GuiContext): String {
            val measure = gc.currentMeasurements.getMeasure(LdmUris.SECONDARY_DNS_0)
            return (if (measure != null) measure.scaledValue.toInt() else 0).toString()
        }

        fun secondaryDNS1(gc: GuiContext): String {
            val measure = gc.currentMeasurements.getMeasure(LdmUris.SECONDARY_DNS_1)
            return (if (measure != null) measure.scaledValue.toInt() else 0).toString()
        }

        fun secondaryDNS2(gc: GuiContext): String {
            val measure = gc.currentMeasurements.getMeasure(LdmUris.SECONDARY_DNS_2)
            return (if (measure != null) measure.scaledValue.toInt() else 0).toString()
        }

        fun secondaryDNS3(gc: GuiContext): String {
            val measure = gc.currentMeasurements.getMeasure(LdmUris.SECONDARY_DNS_3)
            return (if (measure != null) measure.scaledValue.toInt() else 0).toString()
        }
    }

}
