/*
 * Drives a two-tab TabLayout that switches between heating and cooling modes and keeps two
 * mutually exclusive flags for the current mode. onTabViewSelected must be called first with the
 * inflated layout. It binds tabLayout, gives every tab its own custom title view, then registers a
 * listener that logs an analytics event, updates the flags and passes them to the caller. The two
 * set methods change only the flags; they neither select a tab nor notify the listener.
 */
package com.obnefen.r10k.gui

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils

class  TabView {
    private  var isHeating: Boolean = false
    private  var isCooling: Boolean = false
    /**
     * Stays unset until onTabViewSelected runs, so setCustomTabViews depends on being called after
     * that assignment.
     */
    private lateinit var tabLayout:TabLayout

    interface TabViewSelectedListener {
        fun onTabSelected(isHeating: Boolean, isCooling: Boolean, selectedTabPosition:Int)
    }

    val layoutId: Int
        get() {
            return R.layout.tab_view
        }

    fun onTabViewSelected(
        view: View,
        context: Context,
        listener: TabViewSelectedListener
    ) {
        tabLayout = view.findViewById(R.id.tab_layout)
        setCustomTabViews(context)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab or any position other than 0 is logged as cooling.
                if(tab?.position == 0) {
                    TrackerUtils.getTrackerInstance()
                        .trackEventWithParam(
                            "controlModeTabSelected",
                            "heatingControlMode"
                        )
                } else  {
                    TrackerUtils.getTrackerInstance()
                        .trackEventWithParam(
                            "controlModeTabSelected",
                            "coolingControlMode"
                        )
                }
                // Flags change and the listener fires only for positions 0 and 1. A null tab or a
                // third tab is still logged as cooling above but leaves the state unchanged.
                if (tab?.position == 0) {
                    isHeating = true
                    isCooling = false
                    listener.onTabSelected(isHeating, isCooling, 0)
                } else if (tab?.position == 1) {
                    isHeating = false
                    isCooling = true
                    listener.onTabSelected(isHeating, isCooling, 1)
                }
            }

            // Reselecting the current tab does not notify the listener again.
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    private fun setCustomTabViews(context: Context) {
        val tabsCount = tabLayout.tabCount
        // One shared layout holds both titles, and getTabView shows only the one that matches the
        // index.
        for (i in 0 until tabsCount) {
            val tab = tabLayout.getTabAt(i)
            if (tab != null) {
                tab.customView = getTabView(i, context)
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun getTabView(position: Int, context: Context): View {
        // Inflated without a parent, which is why the lint warning is suppressed above; the tab
        // then owns the view.
        val view: View = LayoutInflater.from(context).inflate(R.layout.mixit_custom_tab, null)
        val tabOne : TextView = view.findViewById(R.id.tv_tab_one_title) as TextView
        val tabTwo : TextView = view.findViewById(R.id.tv_tab_two_title) as TextView

        // Positions other than 0 and 1 leave both titles at their layout-defined visibility.
        when (position) {
            0 -> {
                tabOne.visibility = View.VISIBLE
                tabTwo.visibility = View.GONE
            }
            1 -> {
                tabOne.visibility = View.GONE
                tabTwo.visibility = View.VISIBLE
            }
        }
        return view
    }

    fun isHeating(): Boolean {
        return isHeating
    }

    fun isCooling(): Boolean {
        return isCooling
    }

    /**
     * Only the flags change here; the selected tab in tabLayout stays as it is.
     */
    fun setHeatingTabSelected() {
        isHeating = true
        isCooling = false
    }

    fun setCoolingTabSelected() {
        isHeating = false
        isCooling = true
    }

}
