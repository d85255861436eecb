package com.obnefen.caps.gui;

import android.content.Context;
import android.view.View;

import com.obnefen.r10k.gui.ReportsBrowserPagerAdapter;

/**
 * The pages of the search screen (number, name, QR): the reports browser's pager of fixed views, whose String tags are
 * the titles. The tabs show titles only, so the icons given (one drawable id per page, 0 for none) are not kept.
 */
public class CapsSearchWidgetPagerAdapter extends ReportsBrowserPagerAdapter {

    public CapsSearchWidgetPagerAdapter(Context context, View[] views, int[] icons) {
        super(context, views);
    }
}
