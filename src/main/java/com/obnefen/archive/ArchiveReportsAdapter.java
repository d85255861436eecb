package com.obnefen.archive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.azure.Reports;

import java.util.List;

/**
 * Adapter for the local report list of ArchiveReportWidget: one row per report with its title and
 * author. Clicks are handled by the list.
 */
public class ArchiveReportsAdapter extends ArrayAdapter<Reports> {
    private final LayoutInflater infalter;

    public ArchiveReportsAdapter(Context context, List<Reports> reports) {
        super(context, 0, reports);
        infalter = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Reports currentItem = getItem(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = infalter.inflate(R.layout.azurelist_layout, parent, false);
            holder = new ViewHolder();
            holder.tvName = convertView.findViewById(R.id.title);
            holder.tvHome = convertView.findViewById(R.id.sub_title);
            holder.imageView2 = convertView.findViewById(R.id.radio_view_list);
            // No selection here, so the radio image of the shared row layout stays hidden.
            holder.imageView2.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(currentItem.getTitle());
        holder.tvHome.setText(currentItem.getAuthor());
        return convertView;
    }

    private static class ViewHolder {
        private TextView tvName;
        private ImageView imageView2;
        private TextView tvHome;
    }
}
