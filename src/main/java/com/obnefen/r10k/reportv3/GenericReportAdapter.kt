/*
 * Shows a report as a RecyclerView list built from a mixed list of model objects, one row per
 * model. setListValues swaps in the list and refreshes. For each row, getItemViewType maps the
 * model's class to a type constant, onCreateViewHolder inflates the layout for that constant, and
 * onBindViewHolder casts the item back to its model and calls the matching holder's bindView.
 * Binding the head-curve binary row also writes current device measurements into the shared
 * SetPointUtil.SETPOINT_VALUES, redraws the graph, and two seconds later stores a Base64 snapshot
 * of the graph in ReportDataHolder. All three dispatch methods throw IllegalArgumentException for
 * a type they do not know.
 */
package com.obnefen.r10k.reportv3

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.mixit.setpoint.LineGraphView
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.report.ReportDataHolder
import com.obnefen.r10k.reportv3.model.FooterModel
import com.obnefen.r10k.reportv3.model.HeaderModel
import com.obnefen.r10k.reportv3.model.RecyclerViewItems
import com.obnefen.r10k.reportv3.model.ReportGroupTitleModel
import com.obnefen.r10k.reportv3.model.ReportSubGroupTitleModel
import com.obnefen.r10k.reportv3.model.ReportTextBinaryModel
import com.obnefen.r10k.reportv3.model.ReportTextImageModel
import com.obnefen.r10k.reportv3.model.ReportTextModel
import com.obnefen.r10k.reportv3.model.ReportTextSignatureModel

class GenericReportAdapter(context: Context, gc: GuiContext) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts empty, so getItemCount returns 0 until setListValues is called; the reference passed
     * in is kept without copying.
     */
    private var reportItemList: List<RecyclerViewItems> = listOf()

    /**
     * Used for inflating layouts, reading strings and colors, and the dp conversion in toDp.
     */
    private var contextView: Context = context
    /**
     * Supplies currentMeasurements, which actualSetPoint and resultingPoint read when a head-curve
     * row is bound.
     */
    private var guiContext: GuiContext = gc

    companion object {
        /**
         * Each model class gets its own value; getItemViewType and onCreateViewHolder must agree
         * on these numbers, or a holder is built with the wrong layout.
         */
        private const val TYPE_HEADER_ITEM = 0
        private const val TYPE_GROUP_TITLE_ITEM = 1
        private const val TYPE_SUB_GROUP_TITLE_ITEM = 2
        private const val TYPE_TEXT_ITEM = 3
        private const val TYPE_TEXT_BINARY_ITEM = 4
        private const val TYPE_TEXT_SIGNATURE_ITEM = 5
        private const val TYPE_TEXT_PHOTO_ITEM = 6
        private const val TYPE_FOOTER_ITEM = 7
    }

    override fun getItemViewType(position: Int): Int {
        // The first matching `is` branch wins, so if one model class extends another, the subclass
        // must be listed first.
        return when (reportItemList[position]) {
            is HeaderModel -> TYPE_HEADER_ITEM
            is ReportGroupTitleModel -> TYPE_GROUP_TITLE_ITEM
            is ReportSubGroupTitleModel -> TYPE_SUB_GROUP_TITLE_ITEM
            is ReportTextModel -> TYPE_TEXT_ITEM
            is ReportTextBinaryModel -> TYPE_TEXT_BINARY_ITEM
            is ReportTextSignatureModel -> TYPE_TEXT_SIGNATURE_ITEM
            is ReportTextImageModel -> TYPE_TEXT_PHOTO_ITEM
            is FooterModel -> TYPE_FOOTER_ITEM
            else -> throw IllegalArgumentException("Error getItemViewType")
        }
    }

    //Region ViewHolders

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvHeader = itemView.findViewById<TextView>(R.id.tvHeader)

        fun bindView(item: HeaderModel) {
            tvHeader.text = item.text
        }
    }

    inner class GroupTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvGroupTitle = itemView.findViewById<TextView>(R.id.report_group_title)

        fun bindView(item: ReportGroupTitleModel) {
            // The cast assumes the title view sits directly in a FrameLayout in
            // report_header_item; any other parent type throws ClassCastException here.
            val params = tvGroupTitle.layoutParams as FrameLayout.LayoutParams
            // Set on every bind because group and subgroup holders inflate the same layout but use
            // 15 and 4 dp. On a display of density 2.0 this gives 30 px.
            params.topMargin = toDp(15, contextView) //Top margin
            tvGroupTitle.layoutParams = params

            // An empty title collapses the row. The VISIBLE branch must restore visibility,
            // because a recycled holder may still be GONE from an earlier empty title.
            if (item.groupTitle.isEmpty()) {
                tvGroupTitle.visibility = View.GONE
            } else {
                tvGroupTitle.visibility = View.VISIBLE
                tvGroupTitle.text = item.groupTitle
            }
        }
    }

    inner class SubGroupTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The id is the same as the group title's because both holders inflate report_header_item.
         */
        private val tvSubGroupTitle = itemView.findViewById<TextView>(R.id.report_group_title)

        fun bindView(item: ReportSubGroupTitleModel) {
            val params = tvSubGroupTitle.layoutParams as FrameLayout.LayoutParams
            params.topMargin = toDp(4, contextView) //Top margin
            tvSubGroupTitle.layoutParams = params

            if (item.subGroupTitle.isEmpty()) {
                tvSubGroupTitle.visibility = View.GONE
            } else {
                tvSubGroupTitle.visibility = View.VISIBLE
                // The white background is set only when a title is shown; an empty subtitle leaves
                // the background unchanged.
                tvSubGroupTitle.setBackgroundColor(ContextCompat.getColor(contextView, R.color.white))
                tvSubGroupTitle.text = item.subGroupTitle
            }
        }
    }


    inner class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvFirstText = itemView.findViewById<TextView>(R.id.read_list_item_first)
        private val tvSecondText = itemView.findViewById<TextView>(R.id.read_list_item_second)

        fun bindView(item: ReportTextModel) {
            tvFirstText.text = item.key
            tvSecondText.text = item.value
        }
    }

    inner class TextBinaryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvFirstText = itemView.findViewById<TextView>(R.id.read_list_item_first)
        private val ivSecondImage = itemView.findViewById<ImageView>(R.id.read_list_item_second)
        private val graphView = itemView.findViewById<LineGraphView>(R.id.graphViewReport)

        /**
         * The key picks one of three cases: the schematics key shows a decoded image, the
         * head-curve key shows the graph, and any other key only updates the label.
         */
        fun bindView(item: ReportTextBinaryModel) {
            tvFirstText.text = item.key
            // The key is compared with the localized resource text, so models must carry that
            // exact string for these branches to match.
            if (item.key == contextView.getString(R.string.system_schematics)) {
                ivSecondImage.visibility = View.VISIBLE
                graphView.visibility = View.GONE
                // item.binary holds Base64 text here, which is decoded into the bitmap.
                ivSecondImage.setImageBitmap(ReportJsonFormatter.bitmapFromBase64(item.binary))
            } else {
                if (item.key == contextView.getString(R.string.head_curve)) {
                    ivSecondImage.visibility = View.GONE
                    graphView.visibility = View.VISIBLE

                    graphView.disableHeader("NotDefault")
                    graphView.setShortGraphView(true)

                    // The degree unit comes from the Celsius unit string after
                    // GuiWidget.mapUnitString maps it.
                    SetPointUtil.getInstance().setUnitDegree(GuiWidget.mapUnitString(contextView, contextView.getString(R.string.unit_degree_celsius)))
                    // resultingPoint and actualSetPoint both write slots 1 to 5 of
                    // SETPOINT_VALUES. When both sets of measures exist, actualSetPoint's values
                    // are the ones left there after this bind.
                    resultingPoint()
                    graphView.invalidate()
                    actualSetPoint()
                    graphView.invalidate()

                    // The no-argument Handler posts to the current thread's Looper. The 2000 ms
                    // delay gives the graph time to draw before it is turned into Base64. Every
                    // bind of this row posts another snapshot.
                    Handler().postDelayed({
                        ReportDataHolder.getInstance()
                                .setImageString(ReportJsonFormatter.customViewToBase64(graphView))
                    }, 2000)
                }
            }
        }
    }

    inner class TextPhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvFirstText = itemView.findViewById<TextView>(R.id.report_pump_imageNo)
        private val ivSecondImage = itemView.findViewById<ImageView>(R.id.report_pump_image)

        fun bindView(item: ReportTextImageModel) {
            // Only the item keyed "image1" shows the bold "images attached" caption, so it appears
            // once above the first photo and stays hidden on all the others.
            if (item.key == "image1") {
                tvFirstText.visibility = View.VISIBLE
                tvFirstText.text = contextView.getString(R.string.images_attached)
                tvFirstText.setTypeface(null, Typeface.BOLD)
            } else {
                tvFirstText.visibility = View.GONE
            }
            // Builds new LinearLayout params from the current width and height, which assumes the
            // image's parent is a LinearLayout. Margins and padding are then zeroed.
            val params = LinearLayout.LayoutParams(ivSecondImage.layoutParams)
            params.setMargins(0, 0, 0, 0)
            ivSecondImage.layoutParams = params
            ivSecondImage.setPadding(0, 0, 0, 0)
            ivSecondImage.setImageBitmap(ReportJsonFormatter.bitmapFromBase64(item.image))
        }
    }

    inner class TextSignatureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvSign = itemView.findViewById<TextView>(R.id.your_signature)
        private val ivSign = itemView.findViewById<ImageView>(R.id.report_signature_preview)

        fun bindView(item: ReportTextSignatureModel) {
            tvSign.text = item.key
            // An empty signature skips decoding, so no bitmap is set in that case.
            if (item.signature.isNotEmpty()) {
                ivSign.setImageBitmap(ReportJsonFormatter.bitmapFromBase64(item.signature))
            }
        }
    }

    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val ivFooter = itemView.findViewById<ImageView>(R.id.ivFooter)

        fun bindView(item: FooterModel) {
            // Here binary is a drawable resource id, not Base64 text as in the other binary
            // models.
            ivFooter.setImageResource(item.binary)
        }
    }

    /**
     * Views are inflated with attachToRoot false because the RecyclerView attaches them itself.
     * Group and subgroup titles share one layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER_ITEM -> {
                val view = LayoutInflater.from(contextView).inflate(R.layout.report_header, parent, false)
                return HeaderViewHolder(view)
            }
            TYPE_GROUP_TITLE_ITEM -> {
                val view = LayoutInflater.from(contextView).inflate(R.layout.report_header_item, parent, false)
                return GroupTitleViewHolder(view)
            }
            TYPE_SUB_GROUP_TITLE_ITEM -> {
                val view = LayoutInflater.from(contextView).inflate(R.layout.report_header_item, parent, false)
                return SubGroupTitleViewHolder(view)
            }
            TYPE_TEXT_ITEM -> {
                val view = LayoutInflater.from(contextView).inflate(R.layout.report_text_item, parent, false)
                return TextViewHolder(view)
            }
            TYPE_TEXT_BINARY_ITEM -> {
                val view = LayoutInflater.from(contextView).inflate(R.layout.report_item_text_image, parent, false)
                return TextBinaryViewHolder(view)
            }
            TYPE_TEXT_SIGNATURE_ITEM -> {
                val view = LayoutInflater.from(contextView).inflate(R.layout.reportspreview_signature, parent, false)
                return TextSignatureViewHolder(view)
            }
            TYPE_TEXT_PHOTO_ITEM -> {
                val view = LayoutInflater.from(contextView).inflate(R.layout.report_pump_image_preview, parent, false)
                return TextPhotoViewHolder(view)
            }
            TYPE_FOOTER_ITEM -> {
                val view = LayoutInflater.from(contextView).inflate(R.layout.report_footer, parent, false)
                return FooterViewHolder(view)
            }
            else -> throw IllegalArgumentException("Error onCreateViewHolder")
        }
    }

    /**
     * Each cast relies on getItemViewType having chosen the holder from this same item's class; a
     * mismatch throws ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val items = reportItemList[position]
        when (holder) {
            is HeaderViewHolder -> holder.bindView(items as HeaderModel)
            is GroupTitleViewHolder -> holder.bindView(items as ReportGroupTitleModel)
            is SubGroupTitleViewHolder -> holder.bindView(items as ReportSubGroupTitleModel)
            is TextViewHolder -> holder.bindView(items as ReportTextModel)
            is TextBinaryViewHolder -> holder.bindView(items as ReportTextBinaryModel)
            is TextSignatureViewHolder -> holder.bindView(items as ReportTextSignatureModel)
            is TextPhotoViewHolder -> holder.bindView(items as ReportTextImageModel)
            is FooterViewHolder -> holder.bindView(items as FooterModel)
            else -> throw IllegalArgumentException("Error onBindViewHolder")
        }
    }

    override fun getItemCount(): Int {
        return reportItemList.size
    }

    //Endregion

    private fun actualSetPoint() {
        try {
            // Reads the device's current measurements at bind time, so the graph reflects whatever
            // values are present when the row is bound.
            val deviceValues = guiContext.currentMeasurements
            // Nothing is written unless all five Y measures are present. Only NumberFormatException
            // is caught, so any other exception reaches the caller.
            val val0 = (deviceValues.getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y0) ?: return).scaledValue
            val val1 = (deviceValues.getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y1) ?: return).scaledValue
            val val2 = (deviceValues.getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y2) ?: return).scaledValue
            val val3 = (deviceValues.getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y3) ?: return).scaledValue
            val val4 = (deviceValues.getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y4) ?: return).scaledValue
            // Reached only when all five measures exist; each scaledValue may still be null, which
            // saveSetPointValue turns into "0".
            saveSetPointValue(val0, val1, val2, val3, val4)
        } catch (e: NumberFormatException) {
            Log.e("Error", e.message!!)
        }
    }

    private fun resultingPoint() {
        try {
            val deviceValues = guiContext.currentMeasurements
            // All five resulting-set-point measures must be present, or nothing is written.
            // getMeasure is called again for each one below.
            if (deviceValues.getMeasure(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y0) != null &&
                    deviceValues.getMeasure(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y1) != null &&
                    deviceValues.getMeasure(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y2) != null &&
                    deviceValues.getMeasure(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y3) != null &&
                    deviceValues.getMeasure(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y4) != null) {

                val val0 = deviceValues.getMeasure(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y0).scaledValue
                val val1 = deviceValues.getMeasure(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y1).scaledValue
                val val2 = deviceValues.getMeasure(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y2).scaledValue
                val val3 = deviceValues.getMeasure(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y3).scaledValue
                val val4 = deviceValues.getMeasure(LdmUris.MIXIT_RESULTING_SETPOINT_GRAPH_Y4).scaledValue
                saveSetPointValue(val0, val1, val2, val3, val4)
            }
        } catch (e: NumberFormatException) {
            Log.e("Error", e.message!!)
        }
    }

    /**
     * Rounds to the nearest whole number and returns it as text; null or negative input gives "0".
     * For example, 21.6 becomes "22", 2.5 becomes "3", and -3.2 becomes "0".
     */
    private fun getMeasuredSetPointValue(value: Double?): String {
        var correctValue = "0"
        if (value != null && value >= 0) {
            correctValue = Math.round(value).toString()
        }
        return correctValue
    }

    /**
     * Fills indices 1 to 5 of the static SETPOINT_VALUES array in order and leaves index 0
     * untouched. Any code reading SetPointUtil sees these values.
     */
    private fun saveSetPointValue(val0: Double?, val1: Double?, val2: Double?, val3: Double?, val4: Double?) {
        SetPointUtil.SETPOINT_VALUES[1] = getMeasuredSetPointValue(val0)
        SetPointUtil.SETPOINT_VALUES[2] = getMeasuredSetPointValue(val1)
        SetPointUtil.SETPOINT_VALUES[3] = getMeasuredSetPointValue(val2)
        SetPointUtil.SETPOINT_VALUES[4] = getMeasuredSetPointValue(val3)
        SetPointUtil.SETPOINT_VALUES[5] = getMeasuredSetPointValue(val4)

    }

    /**
     * notifyDataSetChanged rebinds every visible row. A visible head-curve row therefore rewrites
     * the set points and posts another snapshot.
     */
    fun setListValues(recyclerViewItems: List<RecyclerViewItems>) {
        this.reportItemList = recyclerViewItems
        notifyDataSetChanged()
    }


    /**
     * Despite its name, this returns pixels. The dp value is scaled by the display density and
     * truncated by toInt; at density 2.75, 15 dp gives 41.25, so 41 px.
     */
    fun toDp(dp: Int, context: Context): Int {
        val r = context.resources
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(), r.displayMetrics).toInt()
    }
}
