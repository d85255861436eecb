/*
 * Stand-in for com.viewpagerindicator.IconPagerAdapter of the ViewPagerIndicator library (served
 * only as an apklib, which Maven cannot put on the class path), in the form this app's adapter
 * implements: a pager adapter that names an icon, and a selected icon, per page.
 */
package com.viewpagerindicator;

public interface IconPagerAdapter {
    /** Whether the tab shows its icon together with the page title. */
    Boolean isIconUText();

    int getIconResId(int index);

    int getSelectIconResId(int index);

    int getCount();
}
