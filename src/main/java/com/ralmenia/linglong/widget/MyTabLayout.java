package com.ralmenia.linglong.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The app's tab strip: a design TabLayout that can also give its tabs icons by position.
 */
public class MyTabLayout extends TabLayout {

    public MyTabLayout(Context context) {
        super(context);
    }

    public MyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets up the tabs from the pager's titles, then gives tab i the icon icons[i]. */
    public void setupWithViewPagerAndIcons(ViewPager viewPager, Drawable[] icons) {
        setupWithViewPager(viewPager);
        for (int i = 0; i < getTabCount() && i < icons.length; i++) {
            getTabAt(i).setIcon(icons[i]);
        }
    }
}
