/*
 * Adapts product hierarchy nodes into catalogue rows, each with an image, a name and a
 * description. A row's image comes from the first source that applies: a bundled icon when
 * getImageResource knows the node's hierarchy code, else the node's first link downloaded through
 * the GuiContext image downloader, else nothing. Each branch sets both the image and its padding,
 * because rows are recycled and would otherwise keep the previous item's look. A tap on a row
 * passes that row's node to the callback given at construction.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.UrlHacks;
import com.obnefen.caps.responses.ProductHierarchyNode;
import com.obnefen.r10k.R10kAndroid16;
import com.obnefen.r10k.gui.GuiContext;

/**
 * An adapter for the list of product hierarchy items.
 */
public class CapsProductCatalogueListAdapter extends CapsListAdapter<ProductHierarchyNode> {
    /**
     * Invoked with the tapped row's node; set once at construction.
     */
    private final OnListItemClicked<ProductHierarchyNode> callback;
    /**
     * Only its image downloader is used, for rows without a bundled icon.
     */
    private GuiContext gc;

    /**
     * Creates a new adapter for displaying the product catalogue list items.
     *
     * @param context  The android context.
     * @param callback The callback to call when list items are clicked.
     */
    public CapsProductCatalogueListAdapter(Context context, GuiContext gc, final OnListItemClicked<ProductHierarchyNode> callback) {
        super(context, 0);

        this.gc = gc;
        this.callback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ProductHierarchyNode item = getItem(position);

        // Reuse views if possible.
        if (convertView == null) {
            // Inflated without a parent; recycled rows skip this and are fully rebound below.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.caps_product_catalogue_list_item, null);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.caps_product_catalogue_list_item_image_view);
        // 0 means the code has no bundled icon.
        int resource = getImageResource(item.getProductHierarchyCode());

        if (resource != 0) {

            int densityPixelPadding = 16;
            double scaleFactor = imageView.getResources().getDisplayMetrics().density;
            // 16 dp in pixels: at density 2.0 this is 32 px on each side.
            int pixelPadding = (int) (scaleFactor * densityPixelPadding);

            imageView.setImageResource(resource);
            // The background is removed only on icon rows; the download and empty branches leave
            // it as it is.
            R10kAndroid16.setBackground(imageView, null);
            imageView.setPadding(pixelPadding, pixelPadding, pixelPadding, pixelPadding);
        } else {
            if (item.getLinks()!=null && item.getLinks().size()>0){
                String url = UrlHacks.getProdCatAbsUrlFromRelUrl(item.getLinks().get(0).getHref());
                // Padding is reset because a recycled row may still carry the icon padding.
                imageView.setPadding(0, 0, 0, 0);

                // Only the first link's href is used, made absolute by UrlHacks before the
                // download.
                this.gc.getImageDownloader().download(url, imageView);
            } else {
                // Clearing the drawable stops a recycled row from showing the previous item's
                // image.
                imageView.setImageDrawable(null);
                imageView.setPadding(0, 0, 0, 0);
            }
        }


        TextView title = (TextView) convertView.findViewById(R.id.caps_product_catalogue_list_item_title);
        TextView content = (TextView) convertView.findViewById(R.id.caps_product_catalogue_list_item_description);

        title.setText(item.getName());
        content.setText(item.getDescription());

        // A new listener on each bind captures this position's item, replacing any listener left
        // on a recycled view.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onItemClicked(item);
            }
        });

        return convertView;
    }

    /**
     * Maps a hierarchy code to a bundled icon, ignoring case, so "heating" gives the heating icon.
     * Unknown codes and null give 0, since equalsIgnoreCase(null) is false.
     */
    private int getImageResource(String pdCat){
        int imgRes = 0;
        if ("HEATING".equalsIgnoreCase(pdCat)){
            imgRes = R.drawable.catalog_heating_icon;
        }else if ("PRESBOOS".equalsIgnoreCase(pdCat)){
            imgRes = R.drawable.catalog_pressureboost_icon;
        }else if ("AIRCON".equalsIgnoreCase(pdCat)){
            imgRes = R.drawable.catalog_aircon_icon;
        }else if ("GROUNDWA".equalsIgnoreCase(pdCat)){
            imgRes = R.drawable.catalog_groundwater_icon;
        }else if ("DOMES".equalsIgnoreCase(pdCat)){
            imgRes = R.drawable.catalog_domesticwater_icon;
        }else if ("SEWAGE".equalsIgnoreCase(pdCat)){
            imgRes = R.drawable.catalog_wastewater_icon;
        }else if ("OTHER".equalsIgnoreCase(pdCat)){
            imgRes = R.drawable.catalog_industial_icon;
        }else if ("DOSING".equalsIgnoreCase(pdCat)){
            imgRes = R.drawable.catalog_dosing_icon;
        }else if ("RENEW".equalsIgnoreCase(pdCat)){
            imgRes = R.drawable.catalog_renewable_icon;
        }else if ("MOTOR".equalsIgnoreCase(pdCat)) {
            imgRes = R.drawable.catalog_motor_icon;
        }else if ("GENERAL".equalsIgnoreCase(pdCat)) {
            imgRes = R.drawable.catalog_all_products_icon;
        }else if ("ACCESSOR".equalsIgnoreCase(pdCat)) {
            imgRes = R.drawable.catalog_accessories_icon;
        }else if ("SERVICES".equalsIgnoreCase(pdCat)) {
            imgRes =  R.drawable.catalog_service_icon;
        }else if ("DWD".equalsIgnoreCase(pdCat)){
            imgRes = R.drawable.catalog_dwd_icon;
        }

        return imgRes;
    }
}
