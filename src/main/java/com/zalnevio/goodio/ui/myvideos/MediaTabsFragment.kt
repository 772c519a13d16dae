/*
 * Shows the user's videos as four swipeable tabs, each page a MyVideosFragment built for one
 * content type. onCreateView gives a ViewPager a TabsPagerAdapter on the child fragment manager.
 * TabLayout then takes its labels from getPageTitle, and the pager is bound to a ViewPagerListener
 * when one was set. setPagerBinder must run before onCreateView, because the binding happens only
 * there. The options menu is enabled only after a configuration change, and then it hides the edit
 * action.
 */
package com.zalnevio.goodio.ui.myvideos

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.google.android.material.tabs.TabLayout
import com.zalnevio.goodio.R
import com.zalnevio.goodio.listeners.ViewPagerListener

class MediaTabsFragment : androidx.fragment.app.Fragment() {

    /**
     * Set only in destroyItem, to the page fragment last passed there.
     */
    private var videosFragment: MyVideosFragment? = null
    private var tabController: ViewPagerListener? = null
    /**
     * Order must match the position mapping in getItem(): index 0 "all", 1 "pending", 2 "rumbling", 3
     * "live".
     */
    private val tabTitles = arrayOf("ALL", "PENDING", "RUMBLING", "LIVE")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_slide_page, container, false)

        val pager = view.findViewById<ViewPager>(R.id.slide_pager)
        // The child fragment manager makes this fragment, not the activity, the owner of the page
        // fragments.
        pager.setAdapter(TabsPagerAdapter(childFragmentManager))
        if (tabController != null) {
            tabController!!.bindViewPager(pager)
        }
        val mTabLayout = view.findViewById<TabLayout>(R.id.sliding_tabs)
        // Tabs are created from the adapter's count and getPageTitle, so tabTitles sets both how
        // many tabs there are and their labels.
        mTabLayout.setupWithViewPager(pager)

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}
            override fun onPageSelected(i: Int) {
            }
            override fun onPageScrollStateChanged(i: Int) {
            }
        })

        return view
    }

    /**
     * The host hands itself here before the view is made, as NavigationActivity does for
     * MyVideosPagerFragment, so the pager is bound to it.
     */
    fun setPagerBinder(pagerBinder: ViewPagerListener) {
        tabController = pagerBinder
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Only after this call does the framework call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu built by the host must contain action_edit, since findItem returns null
        // otherwise and the next line dereferences the result.
        val action_edit = menu.findItem(R.id.action_edit)
        action_edit.isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    private inner class TabsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int {
            return tabTitles.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Keeps the fragment for the current position; the cast holds because getItem() only builds
            // MyVideosFragment.
            val f = `object` as MyVideosFragment?
            if (videosFragment !== f)
                videosFragment = f
            super.destroyItem(container, position, `object`)
        }

        override fun getItem(position: Int): androidx.fragment.app.Fragment {

            // A position past 3 matches no branch and builds a page with an empty content type.
            var contentType = ""
            when {
                position == 0 -> contentType = "all"
                position == 1 -> contentType = "pending"
                position == 2 -> contentType = "rumbling"
                position == 3 -> contentType = "live"
            }
            return MyVideosFragment.newInstance(contentType)
        }

        override fun getPageTitle(position: Int): CharSequence {
            // The modulo keeps the index inside tabTitles; for positions 0 to 3 it is the position
            // itself.
            return tabTitles[position % tabTitles.size]
        }
    }
}
