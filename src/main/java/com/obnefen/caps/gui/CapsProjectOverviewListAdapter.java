/*
 * Shows each project as a row with its name, description, creation date and product count. A tap
 * on a row passes that project to the callback.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.model.PersistentProject;

import java.text.DateFormat;

/**
 * Adapter class for project list view
 */

public class CapsProjectOverviewListAdapter extends CapsListAdapter<PersistentProject> {

    private Context context;
    private OnListItemClicked<PersistentProject> callback;
    /**
     * Static, so it is shared by all instances. Every constructor resets it to the short date
     * format of its own context.
     */
    private static DateFormat formatter;

    public CapsProjectOverviewListAdapter(Context ctx, OnListItemClicked<PersistentProject> callback) {
        super(ctx, 0);
        this.context = ctx;
        this.callback = callback;
        formatter = android.text.format.DateFormat.getDateFormat(context);
    }

    @Override
    public View getView(int position,View v, ViewGroup parent){
        final PersistentProject project = getItem(position);

        // Inflates a new row only when there is no recycled view to reuse.
        if(v == null){
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.caps_projects_overview_list_item, null);

        }
        TextView title = (TextView)v.findViewById(R.id.caps_projects_overviewlist_item_title);
        TextView desc = (TextView)v.findViewById(R.id.caps_projects_overviewlist_item_description);
        TextView date = (TextView)v.findViewById(R.id.caps_projects_overviewlist_item_date);        
        TextView counter = (TextView)v.findViewById(R.id.caps_projects_overviewlist_item_product_counter);
        
        title.setText(project.getName());
        desc.setText(project.getDescription());
        date.setText(formatter.format(project.getDateCreated()));
        // The count is converted to a string because setText with a plain int would treat the
        // number as a resource id.
        counter.setText(Integer.toString(project.getProductCounter()));
        
        // The listener is set again on every bind, so a recycled row reports the project it now
        // shows.
        v.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                callback.onItemClicked(project);
            }
        });
        return v;            
    }
}
