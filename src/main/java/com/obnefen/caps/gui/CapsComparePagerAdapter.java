package com.obnefen.caps.gui;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.viewpager.widget.PagerAdapter;

import com.obnefen.caps.model.PersistentProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves one page per compared product, in the order the pages were added, so a pager position is
 * also the index of the product in the compare list.
 */
public class CapsComparePagerAdapter extends PagerAdapter {

    private final List<Pair<PersistentProduct, View>> pages = new ArrayList<Pair<PersistentProduct, View>>();

    public void add(Pair<PersistentProduct, View> page) {
        pages.add(page);
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pages.get(position).second;
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
