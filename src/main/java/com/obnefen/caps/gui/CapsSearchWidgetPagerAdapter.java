package com.obnefen.caps.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Serves the fixed pages of the search screen (number, name, QR). A String tag of a page is its
 * title. The tabs show titles only, so the icons given (one drawable id per page, 0 for none) are
 * not kept.
 */
public class CapsSearchWidgetPagerAdapter extends PagerAdapter {

    private final View[] views;

    public CapsSearchWidgetPagerAdapter(Context context, View[] views, int[] icons) {
        this.views = views;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Object tag = views[position].getTag();
        return tag instanceof String ? (String) tag : "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views[position];
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return views.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
