/*
 * Shows the products eligible for extended warranty in a pending list, with a completed list and
 * section beneath it, as a remote-app screen. showAsRootWidget inflates the layout, binds the four
 * views and sets up both lists. Each onGainingFocus then reloads the data from the GoGuaranteeDB
 * product table into fresh adapters. Either section is hidden when its list is empty.
 */
package com.obnefen.r10k.ggg

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.R10kActionBar
import com.obnefen.r10k.ggg.db.GoGuaranteeDB
import com.obnefen.r10k.ggg.db.ProductInfo
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget

class ExtendedWarrantyListWidget(gc: GuiContext) : GuiWidget(gc, "goguarantee_title", 20022) {

    private lateinit var pendingList: RecyclerView
    private lateinit var completedList: RecyclerView
    private lateinit var pendingLayout: View
    private lateinit var completedLayout: View

    override fun getAppKind(): App {
        return  App.REMOTE
    }

    /**
     * Must run before onGainingFocus, because loadProductList reads the lateinit views set here
     * and would otherwise throw UninitializedPropertyAccessException.
     */
    override fun showAsRootWidget(rootLayout: ViewGroup?) {
        val viewGroup = inflateViewGroup(R.layout.extended_warranty_list_widget, rootLayout)
        pendingList = viewGroup.findViewById(R.id.extended_warranty_pending_list)
        completedList = viewGroup.findViewById(R.id.extended_warranty_completed_list)
        pendingLayout = viewGroup.findViewById(R.id.extended_warranty_pending_layout)
        completedLayout = viewGroup.findViewById(R.id.extended_warranty_completed_layout)
        pendingList.layoutManager = LinearLayoutManager(gc.context)
        pendingList.addItemDecoration(DividerItemDecoration(gc.context, DividerItemDecoration.VERTICAL))
        completedList.layoutManager = LinearLayoutManager(gc.context)
        completedList.addItemDecoration(DividerItemDecoration(gc.context, DividerItemDecoration.VERTICAL))
        TrackerUtils.getTrackerInstance().trackPageWithParam("extendedWarrantyListShown", "pending")
    }

    /**
     * Reloads on every focus gain, so products that change in the database while another screen is
     * on top appear when this one returns.
     */
    override fun onGainingFocus() {
        gc.disableFlyInMenu()
        loadProductList()
    }

    /**
     * New adapters are created on each call instead of updating the old ones, so both lists show
     * the result of the latest query.
     */
    fun loadProductList() {
        val db = GoGuaranteeDB.getDB(gc.context)
        val pendingProductList = db.productInfoDao().getEligibleList()
        val completedProductList: List<ProductInfo> = arrayListOf()
        pendingList.adapter = ExtendedWarrantyListAdapter(gc, pendingProductList)
        completedList.adapter = ExtendedWarrantyListAdapter(gc, completedProductList)
        pendingLayout.visibility = getVisibility(pendingProductList)
        completedLayout.visibility = getVisibility(completedProductList)
    }

    /**
     * An empty list yields GONE, so a section with no products takes no space; any other size
     * yields VISIBLE.
     */
    private fun getVisibility(list: List<ProductInfo>) = if (list.isEmpty()) View.GONE else View.VISIBLE

    override fun getActionBar(defBar: R10kActionBar): R10kActionBar {
        defBar.clear()
        return defBar
    }
}
