/*
 * Shows four tabs of MediaGridFragment pages, each filtered by video status. `onCreateView`
 * inflates the layout and gives the ViewPager an adapter built on the child fragment manager. It
 * then hands the pager to the binder if `setPagerBinder` was called earlier, and links the
 * TabLayout so tab labels come from `getPageTitle`. The adapter builds one grid per position, and
 * the pages differ only in their filter string. The options menu hides the edit action.
 */
package com.zalnevio.goodio.ui.myvideos;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.zalnevio.goodio.MediaGridFragment;
import com.zalnevio.goodio.R;
import com.zalnevio.goodio.listeners.ViewPagerListener;

public class MyVideosPagerFragment extends Fragment {

    /**
     * Order must match the switch in VideosPagerAdapter.getItem: tab index 0 to 3 selects all, pending,
     * rumbling and live.
     */
    private static final String[] TAB_TITLES = new String[]{"ALL", "PENDING", "RUMBLING", "LIVE"};

    private MediaGridFragment currentFragment;
    /**
     * This is read only in `onCreateView`, so `setPagerBinder` must be called before the view is
     * created for the pager to be bound.
     */
    private ViewPagerListener pagerBinder;

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // This is the only place the fragment requests options-menu callbacks, so
        // `onCreateOptionsMenu` runs only after a configuration change has reached this method.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_slide_page, container, false);

        ViewPager mViewPager = root.findViewById(R.id.slide_pager);
        // The child fragment manager nests the page fragments inside this fragment, so they are
        // tied to its lifecycle.
        mViewPager.setAdapter(new VideosPagerAdapter(getChildFragmentManager()));

        if (pagerBinder != null)
            pagerBinder.bindViewPager(mViewPager);

        TabLayout tabLayout = root.findViewById(R.id.sliding_tabs);
        // Tab labels are taken from the adapter's `getPageTitle`.
        tabLayout.setupWithViewPager(mViewPager);
        // All three listener methods are empty, so this listener has no effect on paging.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        return root;
    }

    public void setPagerBinder(ViewPagerListener pagerBinder) {
        this.pagerBinder = pagerBinder;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.findItem(R.id.action_edit);
        // The item is hidden before the superclass call, while this fragment contributes to the
        // menu.
        item.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    private class VideosPagerAdapter extends FragmentPagerAdapter {

        public VideosPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count follows TAB_TITLES, so a new title needs a matching case in getItem.
            return TAB_TITLES.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Every page comes from getItem and is a MediaGridFragment, so the cast holds. The last page
            // passed here becomes currentFragment.
            MediaGridFragment f = (MediaGridFragment) object;
            if (currentFragment != f) {
                currentFragment = f;
            }
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            String filter;
            // Each position maps to a lowercase filter matching its tab. For example, position 2
            // gives "rumbling". Any position outside 0 to 3 falls to the empty filter, but
            // `getCount` keeps positions within that range.
            switch (position){
                case 0:
                    filter = "all";
                    break;
                case 1:
                    filter = "pending";
                    break;
                case 2:
                    filter = "rumbling";
                    break;
                case 3:
                    filter = "live";
                    break;
                default:
                    filter = "";
            }
            // The other four arguments are null in every case, so the filter is the only
            // difference between pages.
            return MediaGridFragment.newInstance(null, null, null, filter, null);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the array. For example, position 5 would give 5 %
            // 4 = 1, which is "PENDING".
            return TAB_TITLES[position % TAB_TITLES.length];
        }
    }
}
