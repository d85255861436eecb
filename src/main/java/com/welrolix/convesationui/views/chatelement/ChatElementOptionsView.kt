/*
 * Shows a chat element's quick options as a centered horizontal list inside a FrameLayout. The
 * RecyclerView is built in init, but items only reach it through an attached QuickOptionsAdapter.
 * setOptionsAdapter must therefore come before setItems, or the items are silently dropped.
 * Selecting an option asks view for a new layout pass.
 */
package com.welrolix.convesationui.views.chatelement

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welrolix.convesationui.R
import com.welrolix.convesationui.adapter.QuickOptionsAdapter
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.nanoengine.model.conversation.statement.QuickOption

open class ChatElementOptionsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ChatElementOptionsAdapter {

    protected var recyclerView: RecyclerView

    private val onOptionSelection = object : OptionActionListener {
        override fun onSelected(option: QuickOption, position: Int) { view.requestLayout()}
    }

    init {
        id = R.id.carousel_options_view

        // Default is full width, wrap height and centered, used only when no params were already
        // assigned.
        if (layoutParams == null)
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).also { it.gravity = Gravity.CENTER}

        recyclerView = RecyclerView(context).also {
            it.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).also { it.gravity = Gravity.CENTER}
            it.layoutManager = LinearLayoutManager(context,RecyclerView.HORIZONTAL, false)
        }

        addViews()
    }

    private fun addViews() {
        addView(recyclerView)
    }

    /**
     * Registers the re-layout listener on the adapter before attaching it to the list.
     */
    override fun setOptionsAdapter(adapter: QuickOptionsAdapter) {
        recyclerView.apply {
            adapter.addOptionSelectedListener(onOptionSelection)
            setAdapter(adapter)
        }
    }

    /**
     * Converts the array to a list and delegates; a null array stays null.
     */
    override fun setItems(dataItems: Array<QuickOption>?) { setItems(dataItems?.toList()) }

    override fun setItems(dataItems: List<QuickOption>?) {
        val optionsAdapter = recyclerView.adapter as? QuickOptionsAdapter
        // A null list becomes an empty one, which empties the adapter.
        optionsAdapter?.setItems(dataItems ?: ArrayList())
    }

    override fun clear() {

        // Resets the scroll to the first option before emptying the items. The cast picks the List
        // overload, because a bare null would match both setItems overloads.
        recyclerView.scrollToPosition(0)
        setItems(null as List<QuickOption>?)
    }

}
