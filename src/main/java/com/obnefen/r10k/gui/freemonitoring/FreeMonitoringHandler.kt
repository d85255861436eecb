/*
 * Resolves feature text from string resources named by a prefix plus a numeric ID, and shows those
 * features through a RecyclerView adapter with two modes. The companion exposes one lazily created
 * handler through HOLDER, and the adapter calls it for every lookup. In list mode each row shows
 * the feature title followed by an info icon. Tapping a row opens a dialog that reuses the same
 * adapter in "DIALOG" mode to show each title with its description. Showing the dialog and
 * pressing either of its two buttons are each tracked.
 */
package com.obnefen.r10k.gui.freemonitoring

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils

class FreeMonitoringHandler {
    companion object {
        val instance: FreeMonitoringHandler by lazy { HOLDER.INSTANCE}
    }

    /**
     * Builds the resource name by concatenation, so baseKey "monitor_title_" and featureID "1"
     * give monitor_title_1, which is looked up as a string in this app's package; a name with no
     * matching resource yields ID 0, and getString then throws.
     */
    fun getFeatureIDValue(featureID: String, baseKey: String, mContext: Context): String =
        mContext.getString(mContext.resources.getIdentifier(baseKey + featureID, "string", mContext.packageName))

    private object HOLDER{
        val INSTANCE = FreeMonitoringHandler()
    }

    class CustomAdapter(
        val featureIDs: List<Int>,
        val type: String,
        val mContext: Context
    ) :
        RecyclerView.Adapter<MyViewHolder>() {

        private val featureIDTitle = "monitor_title_"
        private val featureIDDesc = "monitor_desc_"

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

            // Only the exact value "DIALOG" selects the dialog row layout; any other type gets the
            // list row, and the holder receives the same type.
            val view: View = if (type == "DIALOG") {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.mixit_featureid_dialog_listrow, parent, false)
            } else {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.mixit_featureid_list_row, parent, false)
            }
            return MyViewHolder(view, type)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val featureIDValue = instance.getFeatureIDValue("${featureIDs[position]}", featureIDTitle, mContext)
            // The last of the trailing spaces is replaced by the info icon
            val text = "$featureIDValue\u2002\u2002\u2002"
            val spannable = SpannableStringBuilder(text)
            val drawable: Drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_info)!!
            drawable.setBounds(0, 0, 75, 75)
            // The span covers only the final character, so for a title of length n the en space at
            // index n+2 is drawn as the 75x75 icon and the two before it stay as a gap.
            spannable.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), text.length - 1, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // In dialog mode the spannable built above goes unused, and the row shows the plain
            // title with the monitor_desc_ string for the same ID.
            if (type == "DIALOG") {
                holder.featureID!!.text = featureIDValue
                holder.featureDesc!!.text =  instance.getFeatureIDValue("${featureIDs[position]}", featureIDDesc, mContext)
            } else {
                holder.description!!.setText(spannable, TextView.BufferType.SPANNABLE)
                holder.description!!.setOnClickListener {
                    // Every list row opens the dialog with the whole featureIDs list, not only the
                    // tapped row's ID.
                    showFeatureIDDialog(featureIDs)
                }
            }
        }
        private fun showFeatureIDDialog(featureIDs: List<Int>){
            val dialog = Dialog(mContext)
            TrackerUtils.getTrackerInstance().trackPage("freeMonitoringAlertShown")
            // Back presses and outside taps cannot close it, so the yes button and the close image
            // are the only exits wired here.
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.mixit_featureid_dialog)
            dialog.setTitle(getUpgradeTitleName())
            dialog.findViewById<TextView>(R.id.tv_popup_title).text = getUpgradeTitleName()
            val yes = dialog.findViewById<Button>(R.id.dialog_yes)
            yes.setOnClickListener {
                TrackerUtils.getTrackerInstance().trackEvent("yesClicked")
                dialog.dismiss()
            }
            val close = dialog.findViewById<ImageView>(R.id.img_popup_close)
            close.setOnClickListener {
                TrackerUtils.getTrackerInstance().trackEvent("closeClicked")
                dialog.dismiss()
            }

            val mFeatureList1: RecyclerView = dialog.findViewById(R.id.feature_data_list)
            // Passing "DIALOG" makes the nested adapter bind rows without click listeners, so a
            // dialog row never opens another dialog.
            val mAdapter1 = CustomAdapter(featureIDs, "DIALOG", mContext)
            mFeatureList1.adapter = mAdapter1
            mFeatureList1.layoutManager = LinearLayoutManager(mContext)
            dialog.show()
        }


        private  fun getUpgradeTitleName(): String {
            return mContext.getString(R.string.wn_mixit_free_monitoring)
        }

        override fun getItemCount(): Int {
            return featureIDs.size
        }
    }
}
