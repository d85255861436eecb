/*
 * Grid adapter that draws one cell per label: an icon, a mapped label and selection marks. It
 * serves either a control-mode widget or an operating-mode widget. The constructor used sets
 * isControlMode, which picks the widget for icon filtering and label mapping. getView reuses cells
 * through a ViewHolder stored as the view's tag. It highlights the cell at selectedIndex, records
 * it in selectedView and clears isFirstTime. In operating mode, a user-defined operating mode
 * turns every cell gray. labels and resources are parallel arrays read by position.
 */
package com.obnefen.r10k.gui.mode;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.FontUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmUtils;

public class ModeGridviewAdapter extends BaseAdapter {
    /**
     * Set only by the control-mode constructor and read only when isControlMode is true; otherwise
     * it stays null.
     */
    ControlModeGridWidget mControlModeWidget;
    /**
     * Set only by the operating-mode constructor and read only when isControlMode is false;
     * otherwise it stays null.
     */
    OperatingModeGridWidget mGridModeWidget;
    /**
     * getCount uses the length of labels, so resources must be at least as long, or getView goes
     * past its end.
     */
    private String[] labels;
    private int[] resources;
    /**
     * Position of the highlighted cell; a value outside 0 to count-1 highlights no cell.
     */
    int selectedIndex;

    /**
     * Caches a cell's child views on the view's tag, so a recycled cell skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        FrameLayout mViewItem;
        ImageView mViewIcon;
        ImageView mModeAutoAdapt;
        ImageView mModeSelect;
        ImageView mModeSelectCheck;
        /**
         * The layout's own selection-frame drawable, captured at inflation and put back on cells
         * that are not selected.
         */
        Drawable mModeSelectDefault;
    }

    /**
     * The cell view most recently bound at selectedIndex, set in getView.
     */
    View selectedView = null;
    /**
     * Cleared once selectedIndex has been bound.
     */
    boolean isFirstTime = true;
    Boolean isControlMode = true;
    GuiContext gc;

    // constructor
    public ModeGridviewAdapter(GuiContext mMainActivityGC, String[] labels, int[] resources,
                               int selected, ControlModeGridWidget mGridModeWidget) {
        this.labels = labels;
        selectedIndex = selected;
        this.mControlModeWidget = mGridModeWidget;
        this.resources = resources;
        isControlMode = true;
        gc = mMainActivityGC;
    }

    public ModeGridviewAdapter(GuiContext mMainActivityGC, String[] labels, int[] resources,
                               int selected, OperatingModeGridWidget mGridModeWidget) {
        this.labels = labels;
        selectedIndex = selected;
        this.mGridModeWidget = mGridModeWidget;
        this.resources = resources;
        isControlMode = false;
        gc = mMainActivityGC;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        // Items are identified by position alone; no label object is returned.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        ViewHolder holder;
        if (convertView == null) {
            v = inflateOrphanView(R.layout.mode_grid_select_item, parent.getContext());
            holder = new ViewHolder();

            holder.mViewItem = (FrameLayout) v;

            holder.mViewIcon = v.findViewById(R.id.modeselect_item_icon);
            holder.mModeSelect = v.findViewById(R.id.modeselect_item_active);
            holder.mModeSelectCheck = v.findViewById(R.id.modeselect_item_check);
            holder.mModeAutoAdapt = v.findViewById(R.id.modeselect_item_autoadapt);
            // Read before any selected drawable replaces it, so it keeps the layout default even
            // after the cell has shown a selection.
            holder.mModeSelectDefault = holder.mModeSelect.getDrawable();

            v.setTag(holder);

        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        // The label view is looked up on every bind rather than cached in the holder.
        TextView tv = holder.mViewItem.findViewById(R.id.modeselect_item_label);
        FontUtils.setFont(tv, FontUtils.getGrfSansSl());
        String label = labels[position];

        if (isControlMode) {
            holder.mViewIcon.setImageResource(mControlModeWidget.resourceFilter(resources[position]));
            // The auto-adapt marker shows from the fourth item on when measurements are X-Connect.
            // Otherwise it is hidden, so a recycled view does not keep it visible.
            if (position > 2 && LdmUtils.isXConnect(gc.getCurrentMeasurements())) {
                holder.mModeAutoAdapt.setVisibility(View.VISIBLE);
            } else {
                holder.mModeAutoAdapt.setVisibility(View.GONE);
            }
            // The raw label is mapped to display text, while the raw label itself is kept as the
            // TextView's tag.
            String mappedValue = ControlModeGridWidget.mapOptionValueToString(parent.getContext(), label);
            GuiWidget.setFormattedText((TextView) holder.mViewItem.findViewById(R.id.modeselect_item_label), mappedValue);

        } else {
            holder.mViewIcon.setImageResource(mGridModeWidget.resourceFilter(resources[position]));
            String mappedValue = OperatingModeGridWidget.mapOptionValueToString(parent.getContext(), label);
            GuiWidget.setFormattedText((TextView) holder.mViewItem.findViewById(R.id.modeselect_item_label), mappedValue);
        }

        ((TextView) holder.mViewItem.findViewById(R.id.modeselect_item_label)).setTag(label);
        // The check starts visible on every bind and is hidden below for unselected cells, so a
        // recycled cell is reset both ways.
        holder.mModeSelectCheck.setVisibility(View.VISIBLE);

        // Example: with selectedIndex 1, position 1 gets the selected drawable and a visible
        // check, while positions 0 and 2 get the default drawable and a hidden check.
        if (position == selectedIndex) {
            holder.mModeSelect.setImageDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.mode_item_selected));
            isFirstTime = false;
        } else {
            holder.mModeSelect.setImageDrawable(holder.mModeSelectDefault);
        }

        if (position != selectedIndex) {
            holder.mModeSelectCheck.setVisibility(View.INVISIBLE);
        } else {
            selectedView = v;
        }


        // Runs last so it overrides the highlight: every operating-mode cell, the selected one
        // included, turns gray with no check, though selectedView is still recorded.
        if (!isControlMode && LdmUtils.isUserDefinedOperatingMode(gc)) {
            holder.mModeSelect.setImageDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.mode_item_gray));
            holder.mModeSelectCheck.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    /**
     * A null root with attachToRoot false returns the inflated layout unattached, so the
     * AdapterView can add it itself.
     */
    public static View inflateOrphanView(int layoutId, Context context) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return vi.inflate(layoutId, null, false);
    }

}
