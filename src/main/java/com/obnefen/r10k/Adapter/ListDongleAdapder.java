/*
 * Shows the keys of a device-to-view map as a list of dongle names. Position i maps to the i-th
 * key in the map's key-set iteration order, so the row order follows that order and can shift when
 * entries change. Rows are recycled, and a holder kept in the view tag saves repeated view
 * lookups.
 */
package com.obnefen.r10k.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.FontUtils;
import com.obnefen.r10k.R10kBluetoothDevice;

import java.util.HashMap;
import java.util.Map;

public class ListDongleAdapder extends BaseAdapter {

    /**
     * The initial empty map is replaced by the caller's map in the constructor; only its keys are
     * read here.
     */
    private Map<R10kBluetoothDevice, View> devices = new HashMap<>();
    LayoutInflater inflater;
    Context context;

    public ListDongleAdapder(Context context, Map<R10kBluetoothDevice, View>  devices) {
        this.context = context;
        this.devices = devices;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public String getItem(int i) {
        // toArray copies every key on each call, so a lookup costs time proportional to the map
        // size.
        return ((R10kBluetoothDevice) devices.keySet().toArray()[i]).getName();
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        MyViewHolder mViewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dialog_dongle_view, viewGroup, false);
            mViewHolder = new MyViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        // Uses the same key ordering as getItem, so the row text matches the item at that
        // position.
        R10kBluetoothDevice current = (R10kBluetoothDevice) devices.keySet().toArray()[i];

        mViewHolder.txt_donglename.setText(current.getName());
        FontUtils.setFont(mViewHolder.txt_donglename, FontUtils.getGrfSansSl());

        return convertView;
    }

    private class MyViewHolder {
        private final TextView txt_donglename;
        private final ImageView img_dongle;
        private final ImageView img_next;

        public MyViewHolder(View item) {
            txt_donglename = (TextView) item.findViewById(R.id.txt_donglename);
            img_dongle = (ImageView) item.findViewById(R.id.img_dongle);
            img_next = (ImageView) item.findViewById(R.id.img_next);
        }
    }
}
