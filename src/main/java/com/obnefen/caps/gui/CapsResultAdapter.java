package com.obnefen.caps.gui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic result row adapter. Field values come from CapsResultProductInput, so T can be any entry
 * type. Supports optional multi-selection through the check area.
 */
public class CapsResultAdapter<T> extends CapsListAdapter<T>
{
    private static final String TAG = "CapsResultAdapter";

    private CapsResultProductInput<T> productInput;

    // the different callback/event handlers for a use.
    private OnListItemClicked<T> callbackClick;
    private OnListItemClicked<T> callbackGraph;

    // check mode members
    private boolean checkMode;
    /**
     * getView reads only allowCheckMode. checkMode only decides when checked items are cleared and
     * rows refreshed.
     */
    private boolean allowCheckMode;
    /**
     * Matched by equals through contains and remove. The contains check on add keeps duplicates
     * out.
     */
    private List<T> checkProducts;
    private CompoundButton.OnCheckedChangeListener checkListener;

    public CapsResultAdapter(Context context, int textViewResourceId,
            OnListItemClicked<T> callbackClick, OnListItemClicked<T> callbackGraph, CapsResultProductInput<T> pi)
    {
        super(context, textViewResourceId);
        this.productInput = pi;
        this.callbackClick = callbackClick;
        this.callbackGraph = callbackGraph;

        this.checkMode = false;
        this.allowCheckMode = false;
        this.checkProducts = new ArrayList<T>();
        this.checkListener = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final Context ctx = getContext();

        // get the me element
        final T me = getItem(position);

        // inflate view
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            convertView = inflater.inflate(R.layout.caps_result_item, null);
        }

        // get the different sub views we need
        TextView title = (TextView) convertView.findViewById(R.id.caps_result_item_title);
        TextView number = (TextView) convertView.findViewById(R.id.caps_result_item_number);
        TextView subtitle = (TextView) convertView.findViewById(R.id.caps_result_item_subtitle);
        final View check_area = convertView.findViewById(R.id.caps_result_item_check_area);

        // assign the initial data
        title.setText(productInput.getProductName(me));
        number.setText(productInput.getProductNumber(me));

        // special check for subtitle.
        if (productInput.getPhase(me) == null
         && productInput.getVoltage(me) == null
         && productInput.getFrequency(me) == null)
        {
            // INVISIBLE rather than GONE keeps the subtitle's layout space.
            subtitle.setVisibility(View.INVISIBLE);
        }
        else
        {
            // the view may be recycled from an item without subtitle
            subtitle.setVisibility(View.VISIBLE);

            // start bulding the data
            StringBuilder b = new StringBuilder();

            // check phase
            if (productInput.getPhase(me) != null && !productInput.getPhase(me).trim().isEmpty())
            {
                b.append(
                    ctx.getString(R.string.caps_search_resultList_phase)
                );
                b.append(" = " + productInput.getPhase(me));
            }

            // check voltage
            if (productInput.getVoltage(me) != null && !productInput.getVoltage(me).trim().isEmpty())
            {
                // The separator goes only between present parts, e.g. phase "1", voltage "",
                // frequency "50" gives "<phase> = 1, <f> = 50".
                if (b.length() != 0) {
                    b.append(", ");}

                b.append(ctx.getString(R.string.caps_search_resultList_U));
                b.append(" = " + productInput.getVoltage(me));
            }

            // check frequency
            if (productInput.getFrequency(me) != null && !productInput.getFrequency(me).trim().isEmpty())
            {
                if (b.length() != 0) {
                    b.append(", ");}

                b.append(ctx.getString(R.string.caps_search_resultList_f));
                b.append(" = " + productInput.getFrequency(me));
            }

            subtitle.setText(b.toString());
        }

        // set the status for the check box
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.caps_result_item_check);
        // Set on every bind because recycled views carry the previous item's state.
        check.setChecked(checkProducts.contains(me));

        if (allowCheckMode)
        {
            check.setVisibility(View.VISIBLE);
            // Not clickable, so it only toggles through the check area, keeping checkProducts in
            // step with it.
            check.setClickable(false);
            Log.d(TAG, "changing the status of " + me + " check to " + checkProducts.contains(me));
            Log.d(TAG, "checked items: " + checkProducts);
        }
        else
        {
            check.setVisibility(View.GONE);
        }

        // also check the listener
        check_area.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!allowCheckMode){
                    return;}

                // do check box toggle
                check.performClick();

                // extract the status
                boolean status = check.isChecked();

                // After performClick, isChecked holds the new state. The item is added only when
                // newly checked and absent; every other case removes it.
                if (status && !checkProducts.contains(me))
                {
                    Log.d(TAG, "adding " + me + " to the checked items");
                    checkProducts.add(me);
                }

                else
                {
                    Log.d(TAG, "removing " + me + " from the checked items");
                    checkProducts.remove(me);
                }

                // call check listener
                if (checkListener != null)
                {
                    checkListener.onCheckedChanged(check, status);
                }
            }
        });

        /* add the listeners to the views and make them call the callback */
        ImageView graph = (ImageView) convertView.findViewById(R.id.caps_result_item_icon);
        ImageView warning = (ImageView) convertView.findViewById(R.id.caps_result_item_warning);

        // Listeners are reset on every bind so a recycled view calls back with its current item.
        graph.setOnClickListener(v -> {
            if (callbackGraph != null)
                callbackGraph.onItemClicked(me);
        });

        // add warning if necessary
        if ("i".equals(productInput.getComment(me)))
        {
            warning.setVisibility(View.VISIBLE);
        }
        else
        {
            warning.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(v -> {
            if (callbackClick != null)
                callbackClick.onItemClicked(me);
        });

        return convertView;
    }

    public void setAllowCheckModeStatus(boolean f)
    {
        allowCheckMode = f;

        // if current check mode is true, we have to disable it and notify associated events
        if (!f && checkMode)
        {
            checkMode = false;
            // Refreshes only when check mode was on.
            notifyDataSetChanged();
        }
    }

    public void setCheckModeStatus(boolean f)
    {
        // Checked items are cleared only when leaving check mode while it is allowed. If it is not
        // allowed, no refresh happens.
        checkMode = f;

        // if we have check mode, then we must at least clear the check status
        if (allowCheckMode)
        {
            if (!f)
            {
                checkProducts.clear();
            }

            // notify data changed
            notifyDataSetChanged();
        }
    }

    public void clearCheckedProducts()
    {
        // clear the check products.
        checkProducts.clear();

        // notify the adaptor
        notifyDataSetChanged();
    }

    public List<T> getCheckedProducts()
    {
        // Returns the live list, so callers' changes show up in the rows.
        return checkProducts;
    }

    public int getCheckedProductsCount()
    {
        return checkProducts.size();
    }

    /**
     * Set the check column listener.
     * Note that this listener is only invoked if clicked on the check area.
     *
     * @param l The listener to set.
     */
    public void setCheckListener(CompoundButton.OnCheckedChangeListener l)
    {
        // Pass null to stop callbacks.
        this.checkListener = l;
    }
}
