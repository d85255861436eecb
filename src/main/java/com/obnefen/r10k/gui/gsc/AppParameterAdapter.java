/*
 * Renders each list item, a string of fields joined by "|", as a stack of two-column rows, taking
 * the fields in pairs; the first pair is shown larger and in a different color as a header.
 * Tapping the row group hands the unsplit item string back through the callback given at
 * construction.
 */
package com.obnefen.r10k.gui.gsc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.caps.gui.CapsListAdapter;
import com.obnefen.caps.gui.OnListItemClicked;

public class AppParameterAdapter extends CapsListAdapter<String>
{
    private OnListItemClicked<String> callback;
    Context instance;

    public AppParameterAdapter(Context context, int fileListViewLineId, OnListItemClicked<String> cb)
    {
        super(context, fileListViewLineId);
        this.callback = cb;
        this.instance = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final String item = getItem(position);
        // Example: "A|B|C" gives rows (A, B) and (C, ""). String.split drops trailing empty
        // fields, so "A|B|" gives only (A, B).
        String[] stringTableColumns = item.split("\\|");
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.gsc_file_result_widget, null);
        } else {
            view = convertView;
        }
        ViewGroup rootElement = (ViewGroup) view.findViewById(R.id.read_pump_profile_widget_list_state);
        // Recycled views still hold the rows of the item they showed before, so they are cleared
        // before new rows are added.
        rootElement.removeAllViews();
        for (int i = 0; i < stringTableColumns.length; i+=2) {
            View rowEntry = View.inflate(view.getContext(), R.layout.gsc_parameters_widget_list_item, null);
            TextView info1 = (TextView) rowEntry.findViewById(R.id.read_pump_widget_list_item_first);
            TextView info2 = (TextView) rowEntry.findViewById(R.id.read_pump_widget_list_item_second);

            info1.setTextSize(13);
            info1.setTextColor(ContextCompat.getColor(instance,R.color.go_gsc_list_configuration));
            info2.setTextSize(13);
            info2.setTextColor(ContextCompat.getColor(instance,R.color.go_gsc_list_configuration));
            info1.setText(stringTableColumns[i]);
            info2.setText((i + 1 < stringTableColumns.length) ? stringTableColumns[i + 1] : "");
            // The first pair overrides the size 13 and list color set above with size 17 and the
            // save color.
            if (i == 0) {
                info1.setTextSize(17);
                info1.setTextColor(ContextCompat.getColor(instance,R.color.go_gsc_save_configuration));
                info2.setTextSize(17);
                info2.setTextColor(ContextCompat.getColor(instance,R.color.go_gsc_save_configuration));
            }

            rootElement.addView(rowEntry);
        }
        // The listener is replaced on every bind so that it always reports the item currently at
        // this position.
        rootElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onItemClicked(item);
            }
        });
        return view ;
    }
}
