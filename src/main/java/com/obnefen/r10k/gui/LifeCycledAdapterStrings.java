package com.obnefen.r10k.gui;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.CapsUIHelper;
import com.obnefen.caps.gui.CapsListAdapter;
import com.obnefen.caps.gui.OnListItemClicked;

/**
 * List adapter for a single-choice list of strings: each row shows its text and a checkbox ticked
 * only at checkedPosition. Tapping a row moves the tick there, redraws the list and reports the
 * position to the optional callback.
 */
public class LifeCycledAdapterStrings extends CapsListAdapter<String> {

    private int checkedPosition;
    private OnListItemClicked<Integer> callback;
    /**
     * Time of the last accepted tap for each row position, so each row is debounced on its own; a
     * position never tapped reads as 0.
     */
    private final SparseArray<Long> lastClickTimes = new SparseArray<Long>();

    private Context context;

    public LifeCycledAdapterStrings(Context context, int resource, int checkedPosition) {
        super(context, resource);
        this.context = context;
        this.checkedPosition = checkedPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        // Recycled row views are reused; the text, check state and click listener are all set
        // again below for the new position.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.life_cycle_item, null);
        }

        CapsUIHelper.setCorrectBackgroundForRoundListItem(rowView, position, this);

        TextView text = (TextView) rowView.findViewById(R.id.caps_standard_item_title);
        CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.caps_standard_item_check_box);

        String item = getItem(position);
        text.setText(item);

        checkBox.setChecked(position == checkedPosition);
        // The checkbox takes no taps itself, so taps reach the row listener and the tick changes
        // only through checkedPosition.
        checkBox.setClickable(false);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long lastClickAt = lastClickTimes.get(position, 0L);
                // Taps on a row within 2000 ms of that row's last accepted tap are ignored.
                if (Math.abs(SystemClock.uptimeMillis() - lastClickAt) > 2000) {
                    // The tick is moved and the list redrawn before the callback runs with the
                    // same position.
                    checkItemAt(position);
                    if (callback != null) {
                        callback.onItemClicked(position);
                    }
                    lastClickTimes.put(position, SystemClock.uptimeMillis());
                }
            }
        });

        return rowView;
    }

    public void checkItemAt(int position) {
        Log.d("CapsSizingPumpDesignAdapter", "changing the checked item to " + position);
        // notifyDataSetChanged makes the list call getView again, which moves the tick; with a
        // position outside the list no row is ticked.
        this.checkedPosition = position;
        notifyDataSetChanged();
    }

    public void setCheckedPosition(int checkedPosition) {
        this.checkedPosition = checkedPosition;
        notifyDataSetChanged();
    }

    public void setCallback(OnListItemClicked<Integer> callback) {
        this.callback = callback;
    }

}
