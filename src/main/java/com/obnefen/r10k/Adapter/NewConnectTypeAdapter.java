/*
 * Lists connection types as rows of the connection_productlist layout. Each row takes its label
 * from connectiontype and its image from imageId at the same index. getCount is fixed at 2, so
 * getView reads only indices 0 and 1. Both arrays therefore need at least two entries, or
 * rendering throws ArrayIndexOutOfBoundsException. Extra entries are never shown. A holder stored
 * in the row tag keeps view references across recycling.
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

public class NewConnectTypeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private final String[] connectiontype;
    private final Integer[] imageId;
    private Context context;

    public NewConnectTypeAdapter(Context context, String[] connectiontype, Integer[] imageId) {
        this.context=context;
        this.inflater = LayoutInflater.from(context);
        this.connectiontype = connectiontype;
        this.imageId = imageId;
    }


    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed as an Integer, rather than an element of either
        // array.
        return i;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewConnectTypeAdapter.MyViewHolder mViewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.connection_productlist, parent, false);
            mViewHolder = new NewConnectTypeAdapter.MyViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (NewConnectTypeAdapter.MyViewHolder) convertView.getTag();
        }
        // imageId holds boxed Integers, so a null element throws NullPointerException when it is
        // unboxed here.
        mViewHolder.img_peoduct.setImageResource(imageId[position]);
        mViewHolder.txt_productname.setText(connectiontype[position]);


        FontUtils.setFont(mViewHolder.txt_productname, FontUtils.getGrfSansSl());
        return convertView;
    }
    @Override
    public int getCount() {
        // The row count ignores the array lengths; with the arrays passed in it is always two
        // rows.
        return 2;
    }
    /**
     * Looks up the row's child views once per inflated row, so recycled rows skip the findViewById
     * calls.
     */
    private class MyViewHolder {
        private TextView txt_productname;
        private TextView header_title_txt;
        private ImageView img_peoduct;
        LinearLayout loutMain;
        LinearLayout row_header;
        private ImageView img_next;

        private MyViewHolder(View item) {
            txt_productname = (TextView) item.findViewById(R.id.txt_prodctname);
            header_title_txt = (TextView) item.findViewById(R.id.header_title_txt);
            img_peoduct = (ImageView) item.findViewById(R.id.img_product);
            img_next = (ImageView) item.findViewById(R.id.img_next);
            loutMain = (LinearLayout) item.findViewById(R.id.lout_main);
            row_header = (LinearLayout) item.findViewById(R.id.row_header);
        }
    }
}
