/*
 * Shows each project as a single row with its name, and passes a row tap to the callback given at
 * construction.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.CapsUIHelper;
import com.obnefen.caps.model.PersistentProject;

public class CapsProjectPickListAdapter extends CapsListAdapter<PersistentProject>{

    Context context;
    OnListItemClicked<PersistentProject> callback;

    public CapsProjectPickListAdapter(Context context, OnListItemClicked<PersistentProject> callback){
        super(context,0);
        this.context = context;
        this.callback=callback;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent){
        final PersistentProject project = getItem(position);
        if(convertView==null){
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.caps_projects_pick_item,null);
        }
        // The background is recalculated on every bind, because a recycled row may have been at a
        // different position before.
        CapsUIHelper.setCorrectBackgroundForRoundListItem(convertView, position, this);

        TextView text = (TextView) convertView.findViewById(R.id.caps_projects_pick_item_text);
        text.setText(project.getName());

        // The listener is replaced on every bind, so a recycled row passes on the project it
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                callback.onItemClicked(project);
            }
        });
        
        return convertView;
    }
}
