/*
 * Shows a swipeable tab strip over two child lists, videos and item categories, and builds it only
 * once the fragment's entry animation has ended. The pager adapter creates each child and gives it
 * this fragment's navigation. It also gives each child an error callback that sends request
 * failures back to this fragment's handleErrorRequest, so errors from both tabs are handled in one
 * place. The header title is set each time the navigation bar loads.
 */
package com.teldabex.android;

import GlobalObjects.ResponseError;
import GlobalObjects.ResponseErrorCallback;

import com.astuetz.PagerSlidingTabStrip;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CategoriesFragment extends BaseFragment {
    // ********************************************************************************************
// Private properties
// ********************************************************************************************
    private ViewPager pager;
    private CategoriesPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabs;

    // ********************************************************************************************
// Public methods
// ********************************************************************************************
    public static CategoriesFragment newInstance() {
        return new CategoriesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_categories, container, false);
    }

    @Override
    public void onStartAfterAnimation() {
        // Setup runs here rather than in onCreateView, so the pager and its children are built
        // only after the entry animation.
        super.onStartAfterAnimation();
        initialize();
    }

    @Override
    public void loadNavigationBar() {
        super.loadNavigationBar();
        // With no navigation there is no header to title, so this step is skipped.
        if (mFragmentNavigation != null) {
            mFragmentNavigation.setHeaderTitle(Main_App.getStr(R.string.cosmetic_articles));
        }
    }

    // ********************************************************************************************
// Private methods
// ********************************************************************************************
    private void initialize() {
        // With no view there is nothing to bind, so setup is skipped.
        View view = getView();
        if (view != null) {
            pager = view.findViewById(R.id.categories_pager);
            tabs = view.findViewById(R.id.categories_tabs);

            // Uses the child fragment manager, so the tab fragments live inside this fragment
            // rather than in the activity.
            pagerAdapter = new CategoriesPagerAdapter(getChildFragmentManager());
            pager.setAdapter(pagerAdapter);
            // Opens on position 1, the item categories tab.
            pager.setCurrentItem(1);

            // The strip reads its titles and count from the pager's adapter, so it is bound after
            // the adapter is set.
            tabs.setViewPager(pager);
        }
    }

    // ********************************************************************************************
// Inner classes
// ********************************************************************************************
    public class CategoriesPagerAdapter extends FragmentPagerAdapter {
        /**
         * Tab titles come from a string array. Its length is the page count, and each index
         * matches a case in getItem.
         */
        private final String[] TITLES = Main_App.getArrayStr(R.array.categories_types);

        public CategoriesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    CategoriesVideosFragment videosFragment = CategoriesVideosFragment.newInstance();
                    // Children get the navigation and an error callback directly, with no
                    // arguments bundle. The error callback is lost if the system recreates the
                    // fragments; navigation they then take from the host activity.
                    videosFragment.mFragmentNavigation = mFragmentNavigation;
                    videosFragment.errorCallback = new ResponseErrorCallback() {
                        @Override
                        public void onError(ResponseError error) {
                            handleErrorRequest(error);
                        }
                    };
                    fragment = videosFragment;
                    break;
                case 1:
                    // Set up the same way as the videos tab.
                    CategoriesItemsFragment itemFragment = CategoriesItemsFragment.newInstance();
                    itemFragment.mFragmentNavigation = mFragmentNavigation;
                    itemFragment.errorCallback = new ResponseErrorCallback() {
                        @Override
                        public void onError(ResponseError error) {
                            handleErrorRequest(error);
                        }
                    };
                    fragment = itemFragment;
                    break;
            }
            return fragment;
        }
    }
}
