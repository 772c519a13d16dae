package com.zalnevio.goodio.ui.myvideos

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import b.l.a.i_2
import b.l.a.n

import com.google.android.material.tabs.TabLayout
import com.zalnevio.goodio.R
import com.zalnevio.goodio.listeners.ViewPagerListener

class MediaTabsFragment : b.l.a.d_2() {

    private var videosFragment: MyVideosFragment? = null
    private var tabController: ViewPagerListener? = null
    /**
     * Order must match the position mapping in c(): index 0 "all", 1 "pending", 2 "rumbling", 3
     * "live".
     */
    private val tabTitles = arrayOf("ALL", "PENDING", "RUMBLING", "LIVE")

    override fun a(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_slide_page, container, false) as ViewGroup

        val pager = view.findViewById<View>(R.id.slide_pager) as ViewPager
        pager.setAdapter(TabsPagerAdapter(k()))
        if (tabController != null) {
            tabController!!.bindViewPager(pager)
        }
        val mTabLayout = view.findViewById<View>(R.id.sliding_tabs) as TabLayout
        mTabLayout.setupWithViewPager(pager)

        pager.a(object : ViewPager.j_2 {
            override fun a(i: Int, v: Float, i1: Int) {}
            override fun b(i: Int) {

                val f = videosFragment
            }
            override fun a(i: Int) {
            }
        })

        return view
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        i(true)
    }

    override fun a(menu: Menu?, inflater: MenuInflater?) {
        val action_edit = menu!!.findItem(R.id.action_edit)
        action_edit.isVisible = false
        super.a(menu, inflater)
    }

    private inner class TabsPagerAdapter(fm: i_2) : n(fm) {

        override fun a(): Int {
            return tabTitles.size
        }

        override fun b(container: ViewGroup, position: Int, `object`: Any) {
            // Keeps the fragment for the current position; the cast holds because c() only builds
            // MyVideosFragment.
            val f = `object` as MyVideosFragment?
            if (videosFragment !== f)
                videosFragment = f
            super.b(container, position, `object`)
        }

        override fun c(position: Int): b.l.a.d_2 {

            // Positions outside 0..3 leave contentType as "", which loads with an empty filter.
            var contentType = ""
            when {
                position == 0 -> contentType = "all"
                position == 1 -> contentType = "pending"
                position == 2 -> contentType = "rumbling"
                position == 3 -> contentType = "live"
            }
            return MyVideosFragment.newInstance(contentType)
        }

        override fun a(position: Int): CharSequence {
            // The modulo keeps the lookup in range; position 5 gives "PENDING".
            return tabTitles[position % tabTitles.size]
        }
    }
}
