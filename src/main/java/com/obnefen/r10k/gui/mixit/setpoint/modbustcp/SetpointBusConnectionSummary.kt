/*
 * Shows the remote-app fieldbus/Modbus instruction screen. When it becomes the root widget it
 * inflates that layout, sends a value to the pump for the BACnet config parent URI, and then fills
 * four count labels from string resources. The top title depends on the widget's name.
 */
package com.obnefen.r10k.gui.mixit.setpoint.modbustcp

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.ldm.GeniClass10ValueType375
import com.obnefen.r10k.ldm.LdmUris

/**
 * Summary screen for the setpoint bus connection.
 * [GuiWidget]
 */

class SetpointBusConnectionSummary(gc: GuiContext, name: String, id: Int) :
    GuiWidget(gc, name, id) {
    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun getTopTitle(context: Context): String {
        // The name must match exactly; any other name, including one that differs only in case,
        // gets the setpoint-from-bus title.
        return if (this.name == "Fieldbus_connection_settings")
            context.getString(R.string.wn_Fieldbus_connection_settings)
        else context.getString(R.string.ov_setpoint_from_bus_connection)
    }

    override fun showAsRootWidget(rootLayout: ViewGroup) {
        super.showAsRootWidget(rootLayout)
        // The layout is inflated into rootLayout after the base class has shown the widget, and
        // the result goes straight to initView.
        initView(inflateViewGroup(R.layout.fieldbus_modbus_instruction, rootLayout))
    }

    private fun initView(view: ViewGroup?) {
        // The pump value is sent each time the screen is shown as root, before any label text is
        // set.
        GeniClass10ValueType375.getInstance()
            .sendValueToPump(gc, LdmUris.MIXIT_BACNET_CFG_PARENT)
        // The !! throws if inflation returned null, and findViewById needs all four label ids to
        // exist in fieldbus_modbus_instruction.
        val labelCount1: TextView = view!!.findViewById(R.id.label_count_1)
        labelCount1.text = gc.context.getString(R.string.summary_count1)
        val labelCount2: TextView = view.findViewById(R.id.label_count_2)
        labelCount2.text = gc.context.getString(R.string.summary_count2)
        val labelCount3: TextView = view.findViewById(R.id.label_count_3)
        labelCount3.text = gc.context.getString(R.string.summary_count3)
        val labelCount4: TextView = view.findViewById(R.id.label_count_4)
        labelCount4.text = gc.context.getString(R.string.summary_count4)
    }
}
