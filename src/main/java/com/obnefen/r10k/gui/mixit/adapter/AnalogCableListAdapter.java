/*
 * Feeds a RecyclerView with analog cable rows, each showing the name, number and image resource of
 * one AnalogListData entry. The list starts empty and is replaced as a whole by setListDetails,
 * which redraws every row.
 */
package com.obnefen.r10k.gui.mixit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.mixit.util.AnalogListData;

import java.util.Collections;
import java.util.List;

public class AnalogCableListAdapter extends RecyclerView.Adapter<AnalogCableListAdapter.AnalogCableViewHolder> {
    /**
     * Starts as an immutable empty list, so getItemCount is 0 until data is supplied through the
     * second constructor or setListDetails.
     */
    private List<AnalogListData> packageData = Collections.emptyList();
    private final LayoutInflater mInflater;


    public AnalogCableListAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);

    }

    public AnalogCableListAdapter(Context context, List<AnalogListData> packageData) {
        mInflater = LayoutInflater.from(context);
        this.packageData = packageData;
    }

    @Override
    public AnalogCableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.recyclerview_mixit_cable, parent, false);
        return new AnalogCableViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AnalogCableViewHolder holder, int position) {

        // Position comes from RecyclerView and always lies within getItemCount, so the lookup
        // stays inside the current list.
        AnalogListData data = packageData.get(position);
        holder.analogName.setText(data.getName());
        holder.analogNo.setText(data.getNo());
        holder.ImageView.setImageResource(data.getImg());
    }


    /**
     * Keeps the given list reference and signals a full data change, so every visible row is
     * rebound.
     */
    public void setListDetails(List<AnalogListData> words) {
        packageData = words;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return packageData.size();
    }


    class AnalogCableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView analogName;
        private final TextView analogNo;
        private final ImageView ImageView;


        /**
         * The holder looks up its three child views once here and registers itself as the row's
         * click listener.
         */
        private AnalogCableViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            analogNo = (TextView) itemView.findViewById(R.id.analog_no);
            analogName = (TextView) itemView.findViewById(R.id.analog_name);
            ImageView = (ImageView) itemView.findViewById(R.id.analog_input_img);

        }

        @Override
        public void onClick(View v) {

        }
    }
}
