/*
 * Binds a project's saved products to list rows. Each row shows the product name, the product
 * number and a downloaded product image. Tapping a row passes that product to the callback given
 * at construction.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.CapsUIHelper;
import com.obnefen.caps.UrlHacks;
import com.obnefen.caps.model.PersistentProduct;
import com.obnefen.r10k.gui.GuiContext;

public class CapsProjectDetailsAdapter extends CapsListAdapter<PersistentProduct> {

    private Context context;
    private GuiContext gc;

    private OnListItemClicked<PersistentProduct> callback;
    /**
     * callback is called directly on every row tap, so it must not be null.
     */
    public CapsProjectDetailsAdapter(Context context, GuiContext gc, int resource, OnListItemClicked<PersistentProduct> callback) {
        super(context, resource);
        this.context = context;
        this.gc = gc;
        this.callback = callback;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PersistentProduct project = getItem(position);
        // A recycled row is reused as is. A new one is inflated without a parent.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.caps_projects_details_list_item, null);

        // This runs for recycled rows too, so each row's background is set again for its current
        // position.
        CapsUIHelper.setCorrectBackgroundForRoundListItem(convertView, position, this);

        TextView title = (TextView) convertView.findViewById(R.id.caps_projects_details_item_title);
        TextView description = (TextView) convertView.findViewById(R.id.caps_projects_details_item_description);
        ImageView icon = (ImageView) convertView.findViewById(R.id.caps_projects_details_item_icon);

        title.setText(project.getProductName());
        description.setText(project.getProductNumber());

        // The icon URL comes from the product number alone. The download targets the row's own
        // ImageView, which is reused when rows recycle.
        gc.getImageDownloader().download(UrlHacks.getProductImageAbsURL(project.getProductNumber()), icon);

        // The listener is replaced on every bind, so a recycled row reports the product it shows
        // now and not the one it showed before.
        convertView.setOnClickListener(v -> callback.onItemClicked(project));

        return convertView;
    }
}
