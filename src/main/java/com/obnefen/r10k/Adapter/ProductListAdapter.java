/*
 * Backs a searchable product list. It holds the caller's full list plus a shallow copy that is
 * actually displayed. searchItem rebuilds the displayed copy by a case-insensitive prefix match on
 * product names, then notifies the view. getView gets each row's picture from PumpUtil using the
 * product's family, type and version. It shows a header only on the first displayed row, and the
 * header text depends on the size of the full list.
 */
package com.obnefen.r10k.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.FontUtils;
import com.obnefen.r10k.Model.ProductListModel;
import com.obnefen.r10k.gui.PumpUtil;

import java.util.ArrayList;
import java.util.Locale;

public class ProductListAdapter extends BaseAdapter {
    /**
     * The same list object the caller passed in, not a copy, so caller-side changes take effect at
     * the next searchItem call.
     */
    private ArrayList<ProductListModel> productListModelArrayList = null;
    /**
     * Displayed subset; every count, item and row reads from this list, not the full one.
     */
    private ArrayList<ProductListModel> productArrayList = null;
    private LayoutInflater inflater;
    private Context context;

    public ProductListAdapter(Context context, ArrayList<ProductListModel> productListModelArrayList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.productListModelArrayList = productListModelArrayList;
        // clone copies the list but not the models, so both lists share the same ProductListModel
        // objects.
        productArrayList = (ArrayList<ProductListModel>) productListModelArrayList.clone();
    }

    @Override
    public int getCount() {
        return productArrayList.size();
    }

    @Override
    public ProductListModel getItem(int i) {
        return productArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder mViewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.connection_productlist, parent, false);
            mViewHolder = new MyViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        int drawable = PumpUtil.getPictureId(productArrayList.get(position).getUnitFamily(), productArrayList.get(position).getUnitType(), productArrayList.get(position).getVersion(), null);


        mViewHolder.imgPeoduct.setImageResource(drawable);
        mViewHolder.txtProductname.setText(productArrayList.get(position).getName());
        FontUtils.setFont(mViewHolder.txtProductname, FontUtils.getGrfSansSl());
        // Recycled views may have shown the header before, so the else branch must clear the text
        // and hide it again.
        if (position == 0) {
            mViewHolder.rowHeader.setVisibility(View.VISIBLE);
            // Compares the full list, not the filtered one: with 3 products the header reads
            // product_list even if a search leaves one row, and with 2 it reads
            // connect_recently_viewed.
            if (productListModelArrayList.size() > 2) {
                mViewHolder.headerTitleTxt.setText(mViewHolder.rowHeader.getContext().getResources()
                        .getString(R.string.product_list));
            } else
                mViewHolder.headerTitleTxt.setText(mViewHolder.rowHeader.getContext().getResources()
                        .getString(R.string.connect_recently_viewed));
        } else {
            mViewHolder.headerTitleTxt.setText("");
            mViewHolder.rowHeader.setVisibility(View.GONE);
        }
        return convertView;
    }

    public boolean searchItem(String s) {

        // toLowerCase() without an argument on the names also uses the default locale, so both
        // sides are lowercased the same way.
        s = s.toLowerCase(Locale.getDefault());
        productArrayList.clear();
        boolean isNoRecordFound = false;
        // An empty query restores every product and returns false.
        if (s.length() == 0) {
            productArrayList.addAll(productListModelArrayList);
        } else {
            // The flag starts true and is cleared on the first match; for query "ab" with names
            // "Abc" and "Xab", only "Abc" is kept and the method returns false.
            isNoRecordFound = true;
            for (ProductListModel city : productListModelArrayList) {
                if (city.getName().toLowerCase().startsWith(s)) {
                    productArrayList.add(city);
                    isNoRecordFound = false;
                }
            }
        }

        // Must follow the list rebuild so the view re-reads getCount and the rows.
        notifyDataSetChanged();
        return isNoRecordFound;
    }

    private class MyViewHolder {
        private TextView txtProductname;
        private TextView headerTitleTxt;
        private ImageView imgPeoduct;
        LinearLayout loutMain;
        LinearLayout rowHeader;

        public MyViewHolder(View item) {
            txtProductname = (TextView) item.findViewById(R.id.txt_prodctname);
            headerTitleTxt = (TextView) item.findViewById(R.id.header_title_txt);
            imgPeoduct = (ImageView) item.findViewById(R.id.img_product);
            loutMain = (LinearLayout) item.findViewById(R.id.lout_main);
            rowHeader = (LinearLayout) item.findViewById(R.id.row_header);
        }
    }
}
