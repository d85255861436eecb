/*
 * Feeds an expandable list of licenses grouped under string titles, where each title keys a list
 * of LicenseAdapterModel rows in dataList. Group rows show the title in bold. Child rows are
 * inflated fresh on every call and show the name, the usage limit or card number, and either a use
 * button or a checkbox, depending on whether the license is used. Tapping the use button stores
 * the card number in the VoucherDetailsRequest instance and asks SoftwarePurchaseWidget to show a
 * dialog. Checkbox changes edit checkedItems and notify the callback, so setCheckedItemList must
 * be called before any child row is built.
 */
package com.obnefen.r10k.gui

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.soldarel.go.R
import com.obnefen.caps.gui.OnListItemClicked
import com.obnefen.r10k.gui.mixit.model.VoucherDetailsRequest
import com.obnefen.r10k.gui.mixit.model.VoucherDetailsResponse
import com.obnefen.r10k.software.SoftwarePurchaseWidget

/**
 * this class is a adapter created for Licenses to show the list of available licenses
 *
 * @param context
 * @param dataList
 * @param titleList
 */
open class LicenseExpandableAdapter(
    private val context: Context,
    private val softwarePurchaseWidget: SoftwarePurchaseWidget,
    private var titleList: List<String>,
    var dataList: HashMap<String, List<LicenseAdapterModel>>,
    private val isFromNavigationMenu: Boolean
) : BaseExpandableListAdapter() {

    /**
     * Kept by reference from setCheckedItemList and dereferenced with !! in getChildView, so it
     * must be set before the first child row is built or a NullPointerException is thrown.
     */
    var checkedItems: MutableList<LicenseAdapterModel>? = null
    private var checkedChangeCallback: OnListItemClicked<LicenseAdapterModel>? = null
    private var voucherDetailsResponse: VoucherDetailsResponse? = null

    private var selectable = true


    override fun getChild(listPosition: Int, expandedListPosition: Int): Any {
        // The group's title must be a key of dataList or the !! throws. With no titles it returns
        // 0, but getGroupCount is then 0 too, so no child is requested.
        return if (titleList.isNotEmpty()) {
            this.dataList[this.titleList[listPosition]]!!.get(expandedListPosition)
        } else {
            0
        }
    }

    /**
     * Ids are positions within a group only, which is why hasStableIds returns false.
     */
    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        return expandedListPosition.toLong()
    }

    override fun getChildView(
        listPosition: Int, expandedListPosition: Int,
        isLastChild: Boolean, convertView: View?, parent: ViewGroup
    ): View {
        val layoutInflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The convertView parameter is shadowed, so a new row is inflated on every call and no
        // listener or state from a recycled row carries over.
        val convertView = layoutInflater.inflate(R.layout.licenses_row_item, null)
        val tvName = convertView.findViewById<TextView>(R.id.name)
        val tvLicenseValidity: TextView = convertView.findViewById<TextView>(R.id.license_validity)
        val tvLicenseRemaining: TextView = convertView.findViewById<TextView>(R.id.tv_license_remaining)
        val tvUseLicense = convertView.findViewById<TextView>(R.id.license_button)
        val checkBox = convertView.findViewById<CheckBox>(R.id.list_item_checkbox)
        val licenseModel = getChild(listPosition, expandedListPosition) as LicenseAdapterModel
        // Parses the row's packageDetails JSON with Gson, replacing the value left by the
        // previously built row.
        voucherDetailsResponse =
            Gson().fromJson(licenseModel.licenseTable.packageDetails, VoucherDetailsResponse::class.java)
        val name: String?
        if (!TextUtils.isEmpty(licenseModel.packageName)) {
            name = licenseModel.packageName
            // Example: packageName Pro with 0 unlocks shows Pro plus upgrade_license in light
            // grey, 1 shows 1 x Pro plus upgrade_license in white, and 3 shows 3 x Pro plus
            // upgrade_licenses in the colour the layout gives.
            if (licenseModel.numberOfUnock == 0 || licenseModel.numberOfUnock == 1) {
                if (licenseModel.numberOfUnock == 0) {
                    tvName.text = name + " " + context.getString(R.string.upgrade_license)
                    tvName.setTextColor(ContextCompat.getColor(context, R.color.textLightGrey))
                } else {
                    tvName.text =
                        licenseModel.numberOfUnock.toString() + " x " + name + " " + context.getString(R.string.upgrade_license)
                    tvName.setTextColor(ContextCompat.getColor(context, R.color.white))
                }
            } else {
                tvName.text =
                    licenseModel.numberOfUnock.toString() + " x " + name + " " + context.getString(R.string.upgrade_licenses)
            }
        } else {
            // An empty package name shows a dash.
            tvName.setText("-")
        }
        // Unused licenses show the usage limit, with 0 or below shown as unlimited operations;
        // used licenses show the card number instead.
        if (!licenseModel.isUsedLicense) {
            if (licenseModel.usageLimit > 0) {
                tvLicenseValidity.text =
                    licenseModel.usageLimit.toString() + " " + context.getString(R.string.seconds_operations)
            } else {
                tvLicenseValidity.text = context.getString(R.string.unlimited_operations)
            }
        } else {
            tvLicenseValidity.text = licenseModel.cardNo
        }
        // Unused licenses hide the checkbox and show the remaining count, and the use button is
        // hidden when opened from the navigation menu; used licenses show only the checkbox.
        if (!licenseModel.isUsedLicense) {
            checkBox.visibility = View.GONE
            if (isFromNavigationMenu) {
                tvUseLicense.visibility = View.GONE
            } else {
                tvUseLicense.visibility = View.VISIBLE
            }
            tvLicenseRemaining.visibility = View.VISIBLE
            tvLicenseRemaining.text = licenseModel.numberOfUnock.toString() +
                    " " + context.getString(R.string.upgrade_licenses_remaining)
        } else {
            checkBox.visibility = View.VISIBLE
            tvUseLicense.visibility = View.GONE
            tvLicenseRemaining.visibility = View.GONE
        }

        // The lambda captures this row's model, so the card number, dialog text and LicenseTable
        // all belong to the tapped row; the description resource is formatted with the package
        // name.
        tvUseLicense.setOnClickListener { view: View ->
            VoucherDetailsRequest.getInstance().cardNo = licenseModel.cardNo
            val desc = view.context.resources.getString(R.string.mixit_uselicense_desc)
            val postive_desc = String.format(desc, licenseModel.packageName)
            val title = view.resources
                .getString(R.string.mixit_use_license)
            softwarePurchaseWidget.showDialog(view.context, title, postive_desc, licenseModel.licenseTable)
        }
        val mCheckedChangeListener =
            CompoundButton.OnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
                if (checkBox.isChecked) {
                    if (!checkedItems!!.contains(licenseModel)) {
                        checkedItems!!.add(licenseModel)
                    } else {
                        checkedItems!!.remove(licenseModel)
                    }
                } else {
                    checkedItems!!.remove(licenseModel)
                }
                checkedChangeCallback?.onItemClicked(licenseModel)
            }
        // Example: the third row in a group gets tag 1002.
        checkBox.tag = expandedListPosition + 1000
        checkBox.setOnCheckedChangeListener(mCheckedChangeListener)
        // Restores the checked state from checkedItems, which again must be non-null.
        checkBox.isChecked = checkedItems!!.contains(licenseModel)
        return convertView
    }

    override fun getChildrenCount(listPosition: Int): Int {
        return if (titleList.isNotEmpty()) {
            // Uses the same !! lookup as getChild, so a title with no entry in dataList throws.
            dataList[titleList[listPosition]]!!.size
        } else {
            0
        }
    }

    override fun getGroup(listPosition: Int): Any {
        return titleList[listPosition]
    }

    override fun getGroupCount(): Int {
        return titleList.size
    }

    override fun getGroupId(listPosition: Int): Long {
        return listPosition.toLong()
    }

    override fun getGroupView(
        listPosition: Int, isExpanded: Boolean, convertView: View?,
        parent: ViewGroup
    ): View {
        val listTitle = getGroup(listPosition) as String
        var innerConvertView = convertView
        // Unlike child rows, group headers reuse convertView and inflate a header only when none
        // is passed.
        if (innerConvertView == null) {
            val layoutInflater = context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
            ) as LayoutInflater
            innerConvertView = layoutInflater.inflate(R.layout.expandable_group_header, null)
        }
        val lblListHeader = innerConvertView!!
            .findViewById<View?>(R.id.header_title) as TextView
        // A null typeface with BOLD gives the default font family in bold.
        lblListHeader.setTypeface(null, Typeface.BOLD)
        lblListHeader.text = listTitle
        return innerConvertView
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        return true
    }

    /**
     * this method is used to set the list of fetched licenses and update the view
     *
     */
    fun setPackageDetails(dataList: HashMap<String, List<LicenseAdapterModel>>) {
        // Titles come from the map's keys, so group order follows HashMap iteration order, not
        // insertion order; titles and data are replaced together before the refresh, so counts and
        // lookups agree.
        titleList = ArrayList(dataList.keys)
        this.dataList = dataList
        notifyDataSetChanged()
    }

    fun setIsSelectable(isSelectable: Boolean) {
        selectable = isSelectable
    }

    fun setCheckedChangeCallback(callback: OnListItemClicked<LicenseAdapterModel>?) {
        checkedChangeCallback = callback
    }

    fun setCheckedItemList(checkedItems: MutableList<LicenseAdapterModel>?) {
        this.checkedItems = checkedItems
    }

    /**
     * Returns the map held by the adapter, not a copy.
     */
    fun getPackageDetails(): HashMap<String, List<LicenseAdapterModel>> {
        return dataList
    }
}
