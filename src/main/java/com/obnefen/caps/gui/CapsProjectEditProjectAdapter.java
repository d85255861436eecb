/*
 * Shows a project's products as rows with name, number and a checkbox, and keeps the checked
 * products in its own list. That list follows the adapter's contents through clear and remove.
 * Every checkbox change first updates the list and then forwards the event to the listener given
 * at construction. Tapping anywhere on a row toggles its checkbox.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.CapsUIHelper;
import com.obnefen.caps.model.PersistentProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for selecting products of a project
 */
public class CapsProjectEditProjectAdapter extends CapsListAdapter<PersistentProduct> {

    private Context context;

    /**
     * Holds product objects, not ids. Matching uses contains and remove, so PersistentProduct
     * equality decides what counts as the same entry. getCheckedProducts returns this same list,
     * not a copy.
     */
    private List<PersistentProduct> checkedIds;
    private CompoundButton.OnCheckedChangeListener callback;

    public CapsProjectEditProjectAdapter(Context context, int textViewResourceId, CompoundButton.OnCheckedChangeListener callback) {
        super(context, textViewResourceId);
        this.context = context;
        this.callback = callback;
        checkedIds = new ArrayList<PersistentProduct>();
    }

    /**
     * Also empties the selection, so no checks remain for products that are no longer shown.
     */
    public void clear() {
        super.clear();
        checkedIds.clear();
    }

    public void remove(PersistentProduct obj) {
        super.remove(obj);
        checkedIds.remove(obj);
    }

    public List<PersistentProduct> getCheckedProducts() {
        return checkedIds;
    }

    public int getCheckedProductsCount() {
        return checkedIds.size();
    }

    /**
     * Reuses the recycled row view when one is passed in, and inflates a new row only when v is
     * null.
     */
    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        final PersistentProduct p = getItem(position);
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.caps_projects_edit_project_list_item, null);
        }
        CapsUIHelper.setCorrectBackgroundForRoundListItem(v,position, this);
        TextView title = (TextView) v.findViewById(R.id.caps_projects_edit_project_item_title);
        TextView desc = (TextView) v.findViewById(R.id.caps_projects_edit_project_item_description);
        CheckBox check = (CheckBox) v.findViewById(R.id.caps_projects_edit_project_item_check_box);

        title.setText(p.getProductName());
        desc.setText(p.getProductNumber());
        
        // The old listener is removed before the checked state is restored. Otherwise restoring a
        // recycled row would fire the previous row's listener and change the selection.
        check.setOnCheckedChangeListener(null);
        check.setChecked(checkedIds.contains(p));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton cb, boolean b) {
                // The contains checks keep each product in the list at most once, and skip
                // removing a product that is not there.
                if (b && !checkedIds.contains(p)) {
                    checkedIds.add(p);
                }else if (!b && checkedIds.contains(p)) {
                    checkedIds.remove(p);
                }
                callback.onCheckedChanged(cb, b);
            }
        });
        
        // A row tap flips the checkbox. That fires the listener above, so the selection and the
        // callback update the same way as a direct tap on the box.
        v.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                check.setChecked(!check.isChecked());
                
            }
        });

        return v;
    }

}
