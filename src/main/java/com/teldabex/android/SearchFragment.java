/*
 * The search screen: one shared text input above a tab pager of four search sub-fragments.
 * initialize, run after the entry animation, creates the four fragments and gives each of them the
 * shared error callback and the navigation. It then routes text edits, the keyboard search key and
 * tab selection to the fragment at the pager's current index, always passing the text through
 * FixPersianString first. Until initialize sets searchChangeListener, these events are dropped.
 * The pager opens on index 3.
 */
package com.teldabex.android;

import Custom.View.UIEditText;

import GlobalObjects.ResponseError;
import GlobalObjects.ResponseErrorCallback;

import Helper.HP_string;
import Helper.Misc_func;

import com.astuetz.PagerSlidingTabStrip;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class SearchFragment extends BaseFragment {
    // fragments
    private BaseSearchFragment[] fragments = new BaseSearchFragment[4];
    // listener
    private SearchActionListener searchChangeListener;

    // view
    private ViewPager pager;
    private SearchPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabs;
    private UIEditText searchInput;

    // error call back
    private ResponseErrorCallback errorCallback = new ResponseErrorCallback() {
        @Override
        public void onError(ResponseError error) {
            handleErrorRequest(error);
        }
    };

    //__________________________________________________________________________________________________________________________________
    //____________________________________________________________FRAGMENT____________________________________________________________
    //__________________________________________________________________________________________________________________________________
    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onStartAfterAnimation() {
        super.onStartAfterAnimation();
        initialize();
    }

    //__________________________________________________________________________________________________________________________________
    //____________________________________________________________NAVIGATION__________________________________________________________
    //__________________________________________________________________________________________________________________________________
    @Override
    public void loadNavigationBar() {
        super.loadNavigationBar();
        if (mFragmentNavigation != null) {
            mFragmentNavigation.setHeaderTitle(Main_App.getStr(R.string.search));
            mFragmentNavigation.setOnLeftIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden before leaving, so it does not stay open over the
                    // previous screen.
                    Misc_func.hideKeyboard(mContext);
                    mFragmentNavigation.popFragment();

                }
            });
        }
    }

    //__________________________________________________________________________________________________________________________________
    //____________________________________________________________WORK WITH VIEW______________________________________________________
    //__________________________________________________________________________________________________________________________________
    /**
     * Initialize view
     */
    private void initialize() {
        View view = getView();
        if (view != null) {
            // find views
            pager = view.findViewById(R.id.search_pager);
            tabs = view.findViewById(R.id.search_tabs);
            searchInput = view.findViewById(R.id.search_input);

            // set text watcher
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
                @Override
                public void afterTextChanged(Editable s) {
                    // load new list
                    if (searchChangeListener != null) {
                        String text = s.toString();
                        text = HP_string.FixPersianString(text);
                        // Only the visible tab receives the edit; the other tabs get the current
                        // text when they are selected, through onPageChanged.
                        searchChangeListener.onTextChangeListener(text, pager.getCurrentItem());
                    }
                }
            });
            // search button action
            searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Acts only when actionId is IME_NULL and there is a key-down event, which is
                    // the Enter key arriving as a key event. The matching key-up is ignored, so
                    // the search runs once per press.
                    if ((event != null && (actionId == EditorInfo.IME_NULL)) && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (searchChangeListener != null) {
                            String text = HP_string.FixPersianString(searchInput.getText().toString());
                            searchChangeListener.onSearchButtonClicked(text, pager.getCurrentItem());
                        }
                    }
                    // Returning false leaves the event unconsumed, so the default editor handling
                    // still runs.
                    return false;
                }
            });

            // initialize fragment
            fragments[3] = SearchItemFragment.newInstance();
            fragments[2] = SearchUserFragment.newInstance();
            fragments[1] = SearchVideoFragment.newInstance();
            fragments[0] = SearchArayeshgahFragment.newInstance();

            // The fields are set directly before the pager creates the pages; this relies on all
            // four slots having been filled just above.
            for (BaseSearchFragment fragment : fragments) {
                fragment.errorCallback = errorCallback;
                fragment.mFragmentNavigation = mFragmentNavigation;
            }

            // initialize listener
            searchChangeListener = new SearchActionListener() {
                @Override
                public void onTextChangeListener(String text, int pageNum) {
                    // pageNum is the pager's current index, used directly as an index into
                    // fragments.
                    fragments[pageNum].onTextChangeListener(text);
                }

                @Override
                public void onSearchButtonClicked(String text, int pageNum) {
                    fragments[pageNum].onSearchButtonClicked(text);
                }

                @Override
                public void onPageChanged(String text, int pageNum) {
                    fragments[pageNum].onPageSelected(text);
                }
            };

            // set adapter
            pagerAdapter = new SearchPagerAdapter(getChildFragmentManager());
            pager.setAdapter(pagerAdapter);
            // With four pages, a limit of four keeps every created page alive, so no tab's list is
            // lost when switching tabs.
            pager.setOffscreenPageLimit(4);
            tabs.setViewPager(pager);

            // The tab strip installs its own page listener on the pager in setViewPager, so page
            // changes are received through the strip instead.
            tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                @Override
                public void onPageScrollStateChanged(int state) {}

                @Override
                public void onPageSelected(int position) {
                    // if page selected
                    if (searchChangeListener != null) {
                        String text = HP_string.FixPersianString(searchInput.getText().toString());
                        searchChangeListener.onPageChanged(text, position);
                    }
                }
            });

            // set default fragment in page 3
            pager.setCurrentItem(3);
        }
    }

    //__________________________________________________________________________________________________________________________________
    //____________________________________________________________ADAPTER_____________________________________________________________
    //__________________________________________________________________________________________________________________________________
    public class SearchPagerAdapter extends FragmentStatePagerAdapter {
        // titles
        private final String[] TITLES = Main_App.getArrayStr(R.array.search_types);

        /**
         * TITLES is read from resources when the adapter is built, and its length gives the page
         * count.
         */
        public SearchPagerAdapter(FragmentManager fm) {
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
            // Returns the instances created in initialize, so the pages are the same objects that
            // received the error callback and the navigation.
            return fragments[position];
        }
    }

    //__________________________________________________________________________________________________________________________________
    //_____________________________________________________LISTENERS__________________________________________________________________
    //__________________________________________________________________________________________________________________________________
    public interface SearchActionListener {
        /**
         * Each method carries the cleaned text together with the pager index it is meant for.
         */
        void onTextChangeListener(String text, int pageNum);
        void onSearchButtonClicked(String text, int pageNum);
        void onPageChanged(String text, int pageNum);
    }
}
