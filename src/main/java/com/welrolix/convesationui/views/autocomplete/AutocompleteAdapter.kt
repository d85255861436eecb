/*
 * Backs an autocomplete dropdown with a list of Spannable suggestions that it keeps in its own
 * field instead of in the ArrayAdapter's storage, so count, item lookup and row views all read
 * that list. Callers push new results through update, which replaces the list and notifies
 * observers. The filter does no matching of its own and only reports what the list already holds.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.text.Spannable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter

internal class AutocompleteAdapter(context: Context, resource: Int) : ArrayAdapter<Spannable>(context, resource) {

    internal var uiConfig = CustomedAutocompleteUIConfig.SuggestionUIConfig(context)

    /**
     * This is the only source of items: getCount, getItem and the filter all read it, not
     * ArrayAdapter's internal list.
     */
    private var suggestions: ArrayList<Spannable> = ArrayList()

    override fun getCount(): Int = suggestions.size

    override fun getItem(position: Int): Spannable? {

        val count = this.count

        // Out-of-range positions, including every position when the list is empty, return null
        // instead of throwing.
        if (position < 0 || count <= position) {
            return null
        }
        return suggestions[position]
    }

    @Synchronized
    fun update(suggestions: List<Spannable>) {

        Log.v("autocomplete", "${Thread.currentThread().name}:update: got new ${suggestions.size} suggestions")

        this.suggestions.apply {
            clear()
            addAll(suggestions)
        }

        // The emptiness check reads the parameter, not the field, but both have the same size
        // after the copy above. Empty results invalidate the data set; otherwise observers are
        // told it changed.
        if (suggestions.isEmpty()) {
            this.notifyDataSetInvalidated()
        }
        else {
            this.notifyDataSetChanged()
        }
    }

    override fun clear() {
        suggestions.clear()
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {

        return object : Filter() {
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {

                Log.v("autocomplete", "${Thread.currentThread().name}: publishResults: results: ${results?.count ?: "no results"}")

                if ((results?.count ?: 0) > 0) {
                    notifyDataSetChanged()
                } else {
                    notifyDataSetInvalidated()
                }
            }

            override fun performFiltering(constraint: CharSequence?): FilterResults {

                val filterResults = FilterResults()
                // A null constraint gives zero results. Any other constraint returns the whole
                // current list unfiltered, passed by reference.
                if (constraint != null) {
                    filterResults.values = suggestions
                    filterResults.count = suggestions.size
                }

                return filterResults
            }
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val filterItem = getItem(position)

        // A recycled row is restyled in place, and a new row comes from the factory. A null item
        // is drawn as an empty string.
        val currentListView: View = convertView ?: uiConfig.overrideFactory.create(context, parent)

        uiConfig.overrideFactory.update(currentListView, filterItem ?: android.text.SpannableString(""), uiConfig.rowStyleConfig)

        return currentListView
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
