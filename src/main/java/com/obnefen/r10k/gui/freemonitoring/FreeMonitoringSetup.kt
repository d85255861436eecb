/*
 * Shows the free-monitoring upgrade screen as a GuiWidget. When the widget is shown as root, it
 * inflates the package-details layout, stores fromOption through Utils, and only then fills the
 * views, because every lookup goes through root. The feature list uses the shared adapter in
 * "LIST" mode with IDs 1 and 2. The setup button turns on DHCP and moves on to Ethernet pairing.
 */
package com.obnefen.r10k.gui.freemonitoring

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.R10kButton
import com.obnefen.r10k.gui.mixit.util.Utils

class FreeMonitoringSetup(gc: GuiContext, name: String, id: Int, fromOption: String) :
    GuiWidget(gc, name, id) {
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var mAdapter: RecyclerView.Adapter<*>? = null
    private val fromOption: String = fromOption

    private var mFeatureList: RecyclerView? = null
    private var root: ViewGroup? = null

    override fun getAppKind(): App = App.REMOTE

    override fun showAsRootWidget(rootLayout: ViewGroup) {
        super.showAsRootWidget(rootLayout)
        // root has to be assigned before initializeView runs, since that method dereferences it
        // with !!.
        root = inflateViewGroup(R.layout.mixit_functional_package_details, rootLayout)
        Utils.getInstance().setScreenOption(fromOption)
        initializeView()
    }

    override fun getTopTitle(context: Context): String {
        return context.getString(R.string.wn_mixit_free_monitoring)
    }

    private fun initializeView() {
        TrackerUtils.getTrackerInstance().trackPage("freemonitoringWidgetShown ")
        val imageIcon: ImageView = root!!.findViewById(R.id.functionalpackage_image)
        val title: TextView = root!!.findViewById(R.id.searching_internet)
        val setup: R10kButton = root!!.findViewById(R.id.unlock)

        // The shared layout's package-name label is hidden on this screen.
        root!!.findViewById<TextView>(R.id.functional_package_name).visibility = View.GONE

        mFeatureList = root!!.findViewById(R.id.feature_data_list)
        layoutManager = LinearLayoutManager(gc.context)
        mFeatureList!!.setHasFixedSize(true)
        mFeatureList!!.layoutManager = this.layoutManager

        // With the adapter's prefixes, these IDs select monitor_title_1, monitor_title_2,
        // monitor_desc_1 and monitor_desc_2, so each needs a matching string resource.
        val featureIdList: MutableList<Int> = mutableListOf<Int>()
        featureIdList.add(1)
        featureIdList.add(2)

        mAdapter = FreeMonitoringHandler.CustomAdapter(featureIdList, "LIST", gc.context)
        mFeatureList!!.adapter = mAdapter

        imageIcon.setImageResource(R.drawable.illustration_fp_ams)
        title.setText(R.string.title_freemonitoring_upgrade)
        setup.setText(R.string.assist_mixit_title)

        setup.setOnClickListener {
            TrackerUtils.getTrackerInstance().trackEvent("setupClicked")
            // DHCP is set to true before EthernetPairing is entered, and that widget is given this
            // widget's name and id.
            Utils.getInstance().setDHCPValue(gc, true)
            gc.enterGuiWidget(EthernetPairing(gc, name, id))
        }
    }

}
