/*
 * Hosts a two-page ViewPager with tabs, where each page is a FollowFragment built with its page
 * position as its type, so page 0 lists featured channels and page 1 the user's subscriptions. The
 * adapter supplies the tab labels from titles. A ViewPagerListener, if set before the view is
 * created, is handed the pager so it can attach to it.
 */
package com.zalnevio.goodio.follow

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.zalnevio.goodio.R
import com.zalnevio.goodio.listeners.ViewPagerListener

class SubscribePagerFragment : Fragment() {
    /**
     * Assigned in destroyItem to the page fragment that was most recently destroyed.
     */
    private var followFragment: FollowFragment? = null
    /**
     * Must be set through setPagerBinder before onCreateView runs, or the pager is never passed
     * on.
     */
    private var pagerBinder: ViewPagerListener? = null
    private val titles = arrayOf("Browse", "My Subscriptions")

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Requests the options menu after a configuration change, which leads to
        // onCreateOptionsMenu hiding the edit action.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_subscribe_pager, container, false)
        val viewPager = v.findViewById<ViewPager>(R.id.slide_pager)
        // childFragmentManager keeps the page fragments scoped to this fragment, so they go away
        // with it.
        viewPager.adapter = SubscribePagerAdapter(childFragmentManager)
        pagerBinder?.bindViewPager(viewPager)
        val tabLayout = v.findViewById<TabLayout>(R.id.sliding_tabs)
        tabLayout.setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        return v
    }

    fun setPagerBinder(pagerBinder: ViewPagerListener) {
        this.pagerBinder = pagerBinder
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // menu!! relies on the framework passing a menu; the edit action is hidden while this
        // screen builds the menu.
        menu!!.findItem(R.id.action_edit).isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
    private inner class SubscribePagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return titles.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The cast holds because getItem creates only FollowFragment pages.
            val fragment = `object` as FollowFragment
            if (followFragment != fragment)
                followFragment = fragment

            super.destroyItem(container, position, `object`)
        }

        override fun getItem(position: Int): Fragment {
           // The position doubles as the FollowFragment type, so the page order must match the
           // type values 0 and 1.
           return FollowFragment.newInstance(position)
        }

        override fun getPageTitle(position: Int): CharSequence {
            // The modulo keeps the index inside titles for any position, for example position 3
            // maps to "My Subscriptions".
            return titles[position % titles.size]
        }

    }
}
