/*
 * Pages a fixed list of prebuilt Views. instantiateItem adds a view to the container and
 * destroyItem removes it. The View itself serves as the page key, so isViewFromObject compares
 * identity. Page titles come from String tags on the views. Normal and selected icon ids come from
 * two arrays indexed by page for the icon indicator.
 */
package com.obnefen.r10k.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

public class TabViewPagerAdapter extends PagerAdapter implements IconPagerAdapter {

    ArrayList<View> views = new ArrayList<>();
    private final int[] icons;
    private final int[] icons_selected;

    public TabViewPagerAdapter(Context context, ArrayList<View> views, int[] icons, int[] icons_selected) {
        this.views = views;
        this.icons = icons;
        this.icons_selected = icons_selected;
    }

    /**
     * A missing or non-String tag gives an empty title.
     */
    public CharSequence getPageTitle(int position) {
        Object tag = views.get(position).getTag();
        if (tag != null) {
            if (tag instanceof String) {
                return (String) tag;
            }
        }
        return "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports the view's current index; an object not in the list yields 0, not POSITION_NONE.
        return getViewIndex(object);
    }

    private int getViewIndex(Object object) {
        for (int i = 0; i < views.size(); i++) {
            if (object.equals(views.get(i)))
                return i;
        }
        return 0;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Boolean isIconUText() {
        // Always true, whatever the page.
        return true;
    }

    @Override
    public int getIconResId(int index) {
        // Both icon arrays must have at least getCount entries, or this and getSelectIconResId
        // throw ArrayIndexOutOfBoundsException.
        return icons[index];
    }

    @Override
    public int getSelectIconResId(int index) {
        return icons_selected[index];
    }
}
