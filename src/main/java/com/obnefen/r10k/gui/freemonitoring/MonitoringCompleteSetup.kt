/*
 * Shows the screen that confirms a finished monitoring or connect upgrade, and chooses the next
 * screen when its button is pressed. The choice depends on the screen option kept in Utils, the
 * widget's name and two Utils flags. On the initial-setup routes that lead to the dashboard, it
 * first merges the uri/value pairs of every MixitGuiContextDelegate, adds each uri's parent
 * objects, and sends everything as one request set. When that set is delivered,
 * setDisableEntireGui(false) runs 2.5 seconds later.
 */
package com.obnefen.r10k.gui.freemonitoring

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.RequestSetStatus
import com.obnefen.r10k.gui.mixit.initialsetup.MixitInitialSetupUpgradeMixitWidget
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.geni.GeniClass10Value
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType
import com.obnefen.r10k.ldm.impl.LdmUriImpl

class MonitoringCompleteSetup(gc: GuiContext, name: String, id: Int) : GuiWidget(gc, name, id) {
    private var mContext: Context? = null
    private lateinit var gcd: MixitGuiContextDelegate

    override fun getAppKind(): GuiWidget.App {
        return GuiWidget.App.REMOTE
    }

    override fun showAsRootWidget(rootLayout: ViewGroup?) {
        super.showAsRootWidget(rootLayout)
        // mContext is set before the click listener exists, so the later mContext!! uses in
        // finishBasedOnOptionScreen find it set.
        mContext = rootLayout!!.context
        val viewGroup = inflateViewGroup(R.layout.monitor_complete_setup, rootLayout)
        val relativeButton = viewGroup!!.findViewById<RelativeLayout>(R.id.right_relative_view)
        val TV_desc = viewGroup.findViewById<TextView>(R.id.txt_text1)
        // This match ignores case, while the name check in finishBasedOnOptionScreen is
        // case-sensitive.
        if (name.equals(mContext!!.getString(R.string.wn_Connect_upgrade), ignoreCase = true)) {
            TV_desc!!.text = mContext!!.getString(R.string.buildingconnect_success_content)
        } else {
            TV_desc!!.text =mContext!!.getString(R.string.freemonitoring_success_content)
        }
        relativeButton!!.setOnClickListener { finishBasedOnOptionScreen() }
        relativeButton.requestFocus()
        relativeButton.setClickable(true)
        TrackerUtils.getTrackerInstance().trackPage("connectUpgradShown")
    }

    /**
     * The checks run in order, so "UpgradeScreen" always leads to the license widget whatever the
     * name. Example: name equals wn_Connect_upgrade, option "InitialSetupScreen", pro flow on,
     * popup flow off, so values are sent, the option is reset and the dashboard opens.
     */
    private fun finishBasedOnOptionScreen() {
        val screenOption = Utils.getInstance().fromScreenOption()
        if (screenOption == "UpgradeScreen") {
            gc.gotoMixitLicenseWidget()
        } else if (screenOption == "InitialSetupScreen" && !Utils.getInstance().isBuildingConnectProFlow) {
            updateValues()
            // The option is reset only after updateValues has queued the request.
            Utils.getInstance().resetFromScreenOption()
            gc.gotoDashboardWidget()
        } else if (name == mContext!!.getString(R.string.wn_Connect_upgrade)) {
            if (screenOption == "InitialSetupScreen" && Utils.getInstance().isBuildingConnectProFlow) {
                if (Utils.getInstance().isInitialUpgradePopupFlow) {
                    gc.enterGuiWidget(MixitInitialSetupUpgradeMixitWidget(gc, name, id))
                } else {
                    updateValues()
                    Utils.getInstance().resetFromScreenOption()
                    gc.gotoDashboardWidget()
                }
            } else {
                gc.gotoMixitLicenseWidget()
            }
        } else {
            gc.gotoOtherSettings()
        }
    }

    // Sends the collected uri values of the mixit delegate as one class 10 request.
    private fun updateValues() {
        val lastrequestSet = LdmRequestSet()
        val LdmRequestObject = HashMap<String?, GeniClass10ValueType?>()
        val mAssistantUriKeyValue: MutableMap<String, Float> = HashMap()
        // At least one MixitGuiContextDelegate must be in the list, or the lateinit gcd is read
        // uninitialized below. Entries from later delegates overwrite equal keys from earlier
        // ones, and gcd ends as the last delegate found.
        for (gcdss in gc.getListDelegate()) {
            if (gcdss is MixitGuiContextDelegate) {
                gcd=gcdss
                for ((key, value) in gcd.getUriKeyValue().entries) {
                    mAssistantUriKeyValue[key] = value
                }
            }
        }
        // Copies the merged entries of all delegates into the last delegate's map, which both
        // passes below read.
        gcd.getUriKeyValue().putAll(mAssistantUriKeyValue)
        // Every getParentUris call finishes before any setLdmRequest call. Both passes skip
        // entries with an empty key or the value -1.
        for (entry in gcd.getUriKeyValue().entries) {
            if (!TextUtils.isEmpty(entry.key) && entry.value != -1f) {
                getParentUris(LdmUriImpl(entry.key), LdmRequestObject)
            }
        }
        for ((key, value) in gcd.getUriKeyValue().entries) {
            if (!TextUtils.isEmpty(key) && value != -1f) {
                val uri = LdmUriImpl(key)
                setLdmRequest(uri, LdmRequestObject, value)
            }
        }
        setLdmRequestObject(lastrequestSet, LdmRequestObject)
        lastrequestSet.setNoPiggyBackPoll(true)
        setClass10Value(lastrequestSet)
    }

    private fun setLdmRequestObject(class10Setup: LdmRequestSet, ldmRequestObject: HashMap<String?, GeniClass10ValueType?>) {
        for (entry in ldmRequestObject.entries) {
            // The cast throws if a non-null value is not a GeniClass10Value; null values pass
            // through.
            class10Setup.setObject(LdmUriImpl(entry.key),
                    entry.value as GeniClass10Value?)
        }
    }

    fun setClass10Value(class10Setup: LdmRequestSet) {
        val status: RequestSetStatus = object : GuiContext.RequestSetStatusAdapter() {
            // Handler() binds to the looper of the thread that calls delivered, and the GUI call
            // waits 2500 ms there.
            override fun delivered() {
                class10Setup.setNoPiggyBackPoll(true)
                val mHandler = Handler()
                mHandler.postDelayed({ gc.setDisableEntireGui(false) }, 2500)
            }
        }
        gc.sendRequestSet(class10Setup, status)
    }

    override fun getTopTitle(context: Context): String? {
        return Utils.getInstance().getTitle(context, name)
    }
}
