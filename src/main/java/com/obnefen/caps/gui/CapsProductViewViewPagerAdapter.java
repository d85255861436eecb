package com.obnefen.caps.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves the picture pages of the product view. Pages are added once the product is known; a
 * String tag of a page is its title.
 */
public class CapsProductViewViewPagerAdapter extends PagerAdapter {

    private final List<View> views = new ArrayList<View>();

    public CapsProductViewViewPagerAdapter(Context context) {
    }

    /**
     * Appends the pages, in list order, and tells the pager.
     */
    public void addAll(List<View> pages) {
        views.addAll(pages);
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Object tag = views.get(position).getTag();
        return tag instanceof String ? (String) tag : "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        int index = views.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
