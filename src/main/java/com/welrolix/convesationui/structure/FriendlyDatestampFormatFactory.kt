/*
 * Turns a timestamp into a relative label: today, yesterday, or a weekday name within the past
 * week. Anything else gets the parent formatter's output. The labels are looked up by resource
 * name through the optional context.
 */
package com.welrolix.convesationui.structure

import android.content.Context
import com.welrolix.nanoengine.model.configuration.SimpleDatestampFormatFactory
import com.welrolix.sdkcore.utils.getDaysBetween
import com.welrolix.sdkcore.utils.getStringResource
import java.util.Calendar

class FriendlyDatestampFormatFactory(var context: Context? = null) : SimpleDatestampFormatFactory() {

    override fun formatDate(datestamp: Long): String {

        val now = Calendar.getInstance()
        val msgCalendar = Calendar.getInstance().apply { timeInMillis = datestamp}
        val daysBetween = getDaysBetween(now.timeInMillis, msgCalendar.timeInMillis)

        // Only a gap of 0 to 7 days gets a label here. Any other value, negatives included,
        // reaches super.formatDate.
        if (daysBetween <= 7) {
            when (daysBetween) {
                0L -> return getDateString("R.string.datestamp_today")
                1L -> return getDateString("R.string.datestamp_yesterday")
                in 2..7 -> return getDateString(
                    getDayOfWeek(
                        msgCalendar[Calendar.DAY_OF_WEEK]
                    )
                )
            }
        }
        return super.formatDate(datestamp)
    }

    /**
     * Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to a resource name. For
     * example, 5 gives the Thursday name, and a value out of range gives an empty name.
     */
    private fun getDayOfWeek(dayOfWeek: Int): String {
        return when (dayOfWeek){
            1-> "R.string.datestamp_sunday"
            2-> "R.string.datestamp_monday"
            3-> "R.string.datestamp_tuesday"
            4-> "R.string.datestamp_wednesday"
            5-> "R.string.datestamp_thursday"
            6-> "R.string.datestamp_friday"
            7-> "R.string.datestamp_saturday"
            else -> ""
        }
    }

    private fun getDateString(resourceName: String): String {

        // Gives an empty string when the context is null or the lookup finds nothing.
        return  context?.let{
            it.getStringResource(resourceName)?.toString()
        } ?: ""
    }
}
