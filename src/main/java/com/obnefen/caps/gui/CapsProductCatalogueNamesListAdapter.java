/*
 * Adapts product names into single-text rows, reusing recycled views and passing a tapped row's
 * ProductName to the callback given at construction.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.responses.ProductName;

public class CapsProductCatalogueNamesListAdapter extends CapsListAdapter<ProductName> {
    private final OnListItemClicked<ProductName> callback;


    public CapsProductCatalogueNamesListAdapter(Context context, final OnListItemClicked<ProductName> callback){
        super(context, 0);
        this.callback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ProductName item = getItem(position);

        // Reuse views if possible.
        if (convertView == null) {
            // Inflated without a parent, and only when no recycled view is offered.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.caps_product_catalog_names_item, null);
        }

        TextView title = (TextView) convertView.findViewById(R.id.caps_product_catalogue_names_item_title);


        title.setText(item.getProductName());


        // Rebound on every call, so a recycled row reports its current item rather than the one it
        // first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onItemClicked(item);
            }
        });

        return convertView;
    }
}
