/*
 * Lists Reports as rows showing title, author and a radio image, and remembers one selected title.
 * Each row's click listener ignores clicks within 2000 ms of its last accepted click. An accepted
 * click acts only when a callback has been set through setOnClickCallback: it notifies the
 * callback, sets the shared flag through ArchiveCloudFavouritesWidget.setOnclickName(true), and
 * records the title as the selection. getView marks a row selected only while that flag is on and
 * the row title equals the remembered one, so rows sharing a title all show as selected.
 */
package com.obnefen.archive;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.azure.Reports;
import com.obnefen.caps.gui.OnListItemClicked;
import com.obnefen.r10k.Log;

import java.util.ArrayList;
import java.util.List;

public class CloudFavouritesAdapter extends ArrayAdapter<Reports> {
    private LayoutInflater infalter;
    private OnListItemClicked<Reports> onClickCallback;
    /**
     * Holds at most one title, because changeSelection clears it before adding.
     */
    private ArrayList<String> selectedReport = new ArrayList<>();

    public CloudFavouritesAdapter(Context context, List<Reports> reports) {
        super(context, 0, reports);
        infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Reports currentItem = getItem(position);
        final CloudFavouritesAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = infalter.inflate(R.layout.azurelist_layout, null);
            holder = new CloudFavouritesAdapter.ViewHolder();
            holder.tvName = convertView
                    .findViewById(R.id.title);
            holder.tvHome = (TextView) convertView
                    .findViewById(R.id.sub_title);
            holder.imageView2 = convertView
                    .findViewById(R.id.radio_view_list);

            // The holder is cached in the view tag and read back for recycled views and in
            // changeSelection.
            convertView.setTag(holder);
        } else {
            holder = (CloudFavouritesAdapter.ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(currentItem.getTitle());
        holder.tvHome.setText(currentItem.getAuthor());
        // Reset first because a recycled view may still show the radio state of another row.
        holder.imageView2.setImageResource(R.drawable.radio_unselect);
        convertView.setOnClickListener(new View.OnClickListener() {
            // Kept per listener, and getView attaches a new listener each time it binds the row,
            // so rebinding starts the timer again.
            private long lastClickAt = 0;

            @Override
            public void onClick(View v) {
                // ignore repeated clicks within two seconds
                long now = SystemClock.uptimeMillis();
                // Example: a click at 1000 ms is accepted and stored; one at 2500 ms is ignored
                // since 1500 is not above 2000; one at 3100 ms is accepted.
                if (Math.abs(now - lastClickAt) > 2000) {
                    lastClickAt = SystemClock.uptimeMillis();
                }else{
                    return;
                }
                // With no callback set, the click still counts for the two-second window but
                // changes nothing.
                if (CloudFavouritesAdapter.this.onClickCallback != null) {
                    Log.d("Archive", " onClicked item "+ currentItem);
                    CloudFavouritesAdapter.this.onClickCallback.onItemClicked(currentItem);
                    ArchiveCloudFavouritesWidget.setOnclickName(true);
                    changeSelection(v,position);
                }
            }
        });

        if( ArchiveCloudFavouritesWidget.isOnclickName()){
            int count = selectedReport.size();
            for(int i = 0; i < count; i++){
                if(selectedReport.get(i).equals(currentItem.getTitle())){
                    holder.imageView2.setImageResource(R.drawable.radio_select);
                }
            }

        }else{
            holder.imageView2.setImageResource(R.drawable.radio_unselect);
        }
        // Row ids are the position plus 200, so position 3 gets id 203.
        convertView.setId(position+200);
        return convertView;
    }

    void setOnClickCallback(OnListItemClicked<Reports> callback) {
        Log.d("Archive", " setOnClickCallback item ");
        this.onClickCallback = callback;
    }

    private class ViewHolder {
        private TextView tvName;
        private ImageView imageView2;
        private TextView tvHome;
    }

    /**
     * Marks the clicked view selected at once; other visible rows keep their old radio image until
     * getView binds them again.
     */
    private void changeSelection(View view, int position) {
        final Reports currentItem = getItem(position);
        // Every accepted click replaces the remembered title, so only the latest title is selected.
        selectedReport.clear();
        selectedReport.add(currentItem.getTitle());

        if(ArchiveCloudFavouritesWidget.isOnclickName()){
            CloudFavouritesAdapter.ViewHolder holder = (CloudFavouritesAdapter.ViewHolder) view.getTag();
            holder.imageView2.setImageResource(R.drawable.radio_select);
        }
    }

}
