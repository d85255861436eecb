/*
 * Backs the pump-design picker: each row shows a PumpDesign's icon and title plus a checkbox, and
 * one position at a time is checked. Tapping a row first moves the check with checkItemAt and then
 * reports the position to the callback, so the callback runs after the new state is set.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.CapsUIHelper;
import com.obnefen.caps.requests.SizingRequest.PumpDesign;

public class CapsSizingPumpDesignAdapter extends CapsListAdapter<PumpDesign> {

	private OnListItemClicked<Integer> callback;
    private Context context;
	/**
	 * Position of the single checked row. It starts at 0, and getView ticks only the row whose
	 * position equals it.
	 */
	private int checkedPosition;

    public CapsSizingPumpDesignAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        checkedPosition = 0;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        PumpDesign pumpDesign = getItem(position);

        // Rows are reused when the list passes a convertView, so every view property below is set
        // again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.caps_sizing_pump_design_item, null);
        }
        
        // Set the correct background
        CapsUIHelper.setCorrectBackgroundForRoundListItem(convertView, position, this);
        
        ImageView icon = (ImageView) convertView.findViewById(R.id.caps_sizing_pump_design_item_icon);
        Drawable iconDrawable = pumpDesign.getIconDrawable(context);
        
        if (iconDrawable == null) {	// keep the icon's space so the layout is not disrupted
        	icon.setVisibility(View.INVISIBLE);
        } else {
        	icon.setImageDrawable(iconDrawable);
        	icon.setVisibility(View.VISIBLE);
        }
                
        TextView title = (TextView) convertView.findViewById(R.id.caps_sizing_pump_design_item_title);
        title.setText(pumpDesign.getStringId());
        
        CheckBox check = (CheckBox) convertView.findViewById(R.id.caps_sizing_pump_design_item_check);
        check.setChecked(position == checkedPosition);
        check.setClickable(false); // Not clickable so the parent list item is the one
        						   // responding to click events
       
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is replaced on every bind, so it captures this call's position
                // rather than the one a reused view was first built for.
                checkItemAt(position);
                if (callback != null) {
                    callback.onItemClicked(position);
                }
            }
        });
        return convertView;
	}

	public void checkItemAt(int position) {
		Log.d("CapsSizingPumpDesignAdapter", "changing the checked item to "+position);
		checkedPosition = position;
		// Redraws the rows so the old row's checkbox clears and the new one's is set.
		this.notifyDataSetChanged();
	}
	
	public PumpDesign getCheckedItem() {
		return getItem(checkedPosition);
	}
	
	public void setCallback(OnListItemClicked<Integer> callback) {
		this.callback = callback;
	}

}
