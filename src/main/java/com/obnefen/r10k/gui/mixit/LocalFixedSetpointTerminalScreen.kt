/*
 * Remote-kind screen that lists four fixed wiring steps in a RecyclerView. When shown as root, it
 * wraps the root in a scroll view and inflates the analog-cable layout into it. It then builds the
 * step entries, each with localized text, an image and an "n of 4" label, and hands them to an
 * AnalogCableListAdapter.
 */
package com.obnefen.r10k.gui.mixit

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.mixit.adapter.AnalogCableListAdapter
import com.obnefen.r10k.gui.mixit.util.AnalogListData

class LocalFixedSetpointTerminalScreen(gc: GuiContext, name: String, id: Int) :
    GuiWidget(gc, name, id) {
    /**
     * Each showAsRootWidget call replaces this field with a new adapter.
     */
    var analogCableListAdapter: AnalogCableListAdapter? = null

    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun getTopTitle(context: Context): String {
        return context.getString(R.string.d14_screen_title)
    }

    override fun showAsRootWidget(root: ViewGroup) {
        super.showAsRootWidget(root)
        val scrollView = super.makeScrollView(root)
        val context = scrollView.context
        // The layout is inflated into the scroll view, and the RecyclerView is then looked up
        // inside that layout.
        val layoutInflater = GuiWidget.inflateViewGroup(
            R.layout.mixit_analog_cable,
            scrollView
        )
        val recyclerView = layoutInflater.findViewById<View>(R.id.recyclerviewanalog) as RecyclerView
        // List order is display order. The "n of 4" labels are fixed strings, so adding or
        // removing a step means changing every label.
        val analogList: MutableList<AnalogListData> = ArrayList()
        analogList.add(
            AnalogListData(
                mapStringKeyToString(context, "mixit_unscrew_terminal"),
                R.drawable.open_01, "1 of 4"
            )
        )
        analogList.add(
            AnalogListData(
                mapStringKeyToString(context, "mixit_remove_terminal"),
                R.drawable.open_02, "2 of 4"
            )
        )
        analogList.add(
            AnalogListData(
                mapStringKeyToString(context, "mixit_locate_terminal"),
                R.drawable.open_03, "3 of 4"
            )
        )
        analogList.add(
            AnalogListData(
                mapStringKeyToString(context, "mixit_connect_wires"),
                R.drawable.di4_terminal_connect, "4 of 4"
            )
        )

        analogCableListAdapter = AnalogCableListAdapter(context, analogList)
        recyclerView.adapter = analogCableListAdapter
        // With no orientation argument, LinearLayoutManager lays the steps out vertically.
        recyclerView.layoutManager = LinearLayoutManager(context)
    }
}
