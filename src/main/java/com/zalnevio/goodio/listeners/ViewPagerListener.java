/*
 * Single method through which an implementer receives a ViewPager.
 */
package com.zalnevio.goodio.listeners;

import androidx.viewpager.widget.ViewPager;

public interface ViewPagerListener {

    void bindViewPager(ViewPager viewPager);

}
