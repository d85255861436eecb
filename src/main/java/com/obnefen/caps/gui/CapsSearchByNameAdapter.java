/*
 * List adapter for name-search suggestions: each row shows the suggestion's text as its title and
 * its id as the description, and a click on the row hands that suggestion to the callback given at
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
import com.obnefen.caps.model.GuidedSearchSuggestion;

public class CapsSearchByNameAdapter extends CapsListAdapter<GuidedSearchSuggestion> {

    private final OnListItemClicked<GuidedSearchSuggestion> callback;
    private Context context;


    public CapsSearchByNameAdapter(Context context, OnListItemClicked<GuidedSearchSuggestion> callback) {
        super(context, 0);
        this.callback = callback;
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GuidedSearchSuggestion suggestion = getItem(position);

        // Only a newly inflated row gets the rounded background for its first position and the
        // "listitem" tag that CapsSearchWidget's help map looks for; a recycled row keeps what it
        // got when first built.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.caps_search_by_name_item, null);
            CapsUIHelper.setCorrectBackgroundForRoundListItem(convertView, position, this);
            convertView.setTag("listitem");
        }

        TextView titleLabel = convertView.findViewById(R.id.caps_search_by_name_item_title);
        TextView descriptionLabel = convertView.findViewById(R.id.caps_search_by_name_item_description);


        titleLabel.setText(suggestion.getText());
        descriptionLabel.setText(suggestion.getId());

        // The listener is replaced on every bind, so a recycled row reports the suggestion now at
        // its position, not the one it was created for.
        convertView.setOnClickListener(view -> callback.onItemClicked(suggestion));

        return convertView;
    }

}
