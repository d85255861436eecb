/*
 * Acts as the gate in front of the fieldbus-connection setup. When the widget is entered, it
 * checks whether the connect package is enabled or the app is in demo mode. If so, it records a
 * screen option and enters a fresh chooser widget. If not, it records a different screen option
 * and shows a modal upgrade dialog, whose update button hands off to a chooser instance created at
 * construction. Both paths use a cleared action bar and report the remote app kind.
 */
package com.obnefen.r10k.gui

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import androidx.core.content.ContextCompat
import com.soldarel.go.R
import com.obnefen.r10k.R10KApplication
import com.obnefen.r10k.R10kActionBar
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmUris

class FieldBusConnectionWidget(gc: GuiContext, name: String, id: Int) : GuiWidget(gc, name, id) {

    /**
     * Built once in init and used only by the dialog's update button. It is a separate instance
     * from the chooser entered when the package is unlocked.
     */
    private val chooserWidget: FieldBusConnectionChooserWidget

    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun getActionBar(defBar: R10kActionBar): R10kActionBar {
        defBar.clear()
        return defBar
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it. Both dismiss it first, and
     * update then calls the chooser. mContext must not be null.
     */
    private fun mixItUpgradeDialog(mContext: Context?) {
        val dialog = Dialog(mContext!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.alert_fieldbus_connect_upgrade)
        val mDialogWindow: Window = dialog.window!!
        // Sets the window to full width, with height fitted to the content.
        mDialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val btnCancel = dialog.findViewById<Button>(R.id.btn_cancel)
        val btnUpdate = dialog.findViewById<Button>(R.id.btn_update_firmware)
        val btnColor: Int = ContextCompat.getColor(mContext, R.color.mixit_btn_color)
        btnCancel.setBackgroundColor(btnColor)
        btnUpdate.setBackgroundColor(btnColor)
        btnCancel.setOnClickListener { dialog.dismiss() }
        btnUpdate.setOnClickListener {
            dialog.dismiss()
            chooserWidget.getUpgradeDialog(mContext)
        }
        dialog.show()
    }

    /**
     * Demo mode always unlocks. Otherwise the measurement must exist and its scaled value must be
     * exactly 1.0; a missing measurement counts as locked.
     */
    private val isUnlocked: Boolean
        private get() {
            val measurement = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_CONNECT_PKG_ENABLE)
            return R10KApplication.isDemoMode || measurement != null && measurement.getScaledValue() == 1.0
        }

    /**
     * Returns true on both branches, after entering the chooser or showing the dialog.
     */
    override fun overrideEnterwidget(): Boolean {
        if (isUnlocked) {
            Utils.getInstance().setScreenOption("OthersettingsNonUpgrade")
            gc.enterGuiWidget(FieldBusConnectionChooserWidget(gc, name, id))
        } else {
            Utils.getInstance().setScreenOption("OthersettingsUpgrade")
            mixItUpgradeDialog(gc.context)
        }
        return true
    }

    init {
        chooserWidget = FieldBusConnectionChooserWidget(gc, name, id)
    }
}
