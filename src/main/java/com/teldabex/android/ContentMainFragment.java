/*
 * Builds the home content screen: once the base class reports its entry animation is done, it
 * binds views and requests a header banner slider and several horizontal item lists. Every request
 * goes through a completion handler that renders cached data first and renders the network result
 * again only if it changed. Banners and latest films load on their own. The other sections form a
 * chain in which each network response starts the next request: news sent by users, news content,
 * hot users, dynamic blocks, then ads, whose network response ends loading. While loading is under
 * way, _is_in_loading_state_ makes the navigation bar show loading text instead of the logo. A
 * Timer moves the header slider forward every 5000 ms and is cancelled or restarted on page
 * changes and visibility changes.
 */
package com.teldabex.android;

import Adapters.ContentListItem_ads;
import Adapters.ContentListItem_dynblock;
import Adapters.ContentListItem_hot_user;
import Adapters.ContentListItem_last_films;
import Adapters.ContentListItem_news_content;
import Adapters.ContentListItem_news_content_send_by_user;
import Adapters.Models.ContentListItem_Model;

import Custom.View.UIButton;
import Custom.View.UIImageSlider;
import Custom.View.UILabel;
import Custom.View.UIRecycleView;
import Custom.View.UIRefreshView;

import GlobalObjects.LinkType;
import GlobalObjects.ResponseData;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_ads;
import GlobalObjects.obj_banner;
import GlobalObjects.obj_dynblock;
import GlobalObjects.obj_dynblock_content_list;
import GlobalObjects.obj_global_item;
import GlobalObjects.obj_video;

import Helper.HP_link;
import Helper.HP_string;
import Helper.HP_uiview;
import Helper.Misc_func;

import ImageSlider.MainSliderAdapter;

import Model.MDL_ads;
import Model.MDL_dynblock;
import Model.MDL_global;
import Model.MDL_item;
import Model.MDL_user;
import Model.MDL_video;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ContentMainFragment extends BaseFragment {

    /**
     * Section kinds passed to ContentShowMoreListFragment. The int form is the ordinal, so the
     * order of the constants is part of the encoding.
     */
    public enum BlockType{

        LAST_FILMS(),
        HOT_USER(),
        DYNBLOCK(),
        NEWS_CONTENT(),
        NEWS_CONTENT_SEND_BY_USER(),
        ADS();

        /**
         * Returns the ordinal. For example, LAST_FILMS gives 0 and DYNBLOCK gives 2, so reordering
         * or inserting constants changes the number each kind maps to.
         */
        public int getTypeAsInt(){
            return BlockType.this.ordinal();
        }

        /**
         * Inverse of getTypeAsInt, found by indexing values(). An int outside 0..5 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static BlockType newInstance(int type){
            return BlockType.values()[type];
        }
    }

    /**
     * Root view, set only at the end of loadDefaultValues after every show-more listener is wired.
     * initialize and the section setters do nothing useful while it is null.
     */
    private View mainView;

    private ScrollView mainScrollView;
    private UIImageSlider headerSliderViewPager;
    /**
     * Null whenever auto-advance is not scheduled. resetHeaderSlider cancels the timer and sets
     * this back to null, so a non-null value means one live schedule.
     */
    private Timer headerSliderTimer ;
    private LinearLayout dynblocksContainer;

    private UIRecycleView adsRecycleView;
    private LinearLayout adsContainer;

    /**
     * Number of banners last given to the slider. RemindTask uses it as the wrap modulus and skips
     * its tick while it is 0.
     */
    private int headerPageCount = 0;
    /**
     * Remembered so the previous page listener can be removed before a new one is attached, which
     * keeps the slider at one listener from this fragment.
     */
    private ViewPager.OnPageChangeListener imageSliderListener = null;

    // ===========================================> Fragment Life Cycle <========================================
    public static ContentMainFragment newInstance() {

        return new ContentMainFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        console.e("atta" ,"cccghhhh");
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // A retained instance survives activity recreation, so the timer, listener and view fields
        // carry over instead of starting fresh.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);

        console.e("create" ,"cccccc");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout. Views are looked up later in loadDefaultValues, not here.
        View rootView = inflater.inflate(R.layout.fragment_main,container,false);
        console.e("creattteviewwww" ,"vvvvv");
        return rootView;

    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        console.e("destroytttttt" ,"deeeeee");
    }
    @Override
    public void onStartAfterAnimation() {
        // The whole first load starts here, not in onCreateView, so nothing is requested until the
        // base class calls this hook.
        super.onStartAfterAnimation();
        loadDefaultValues();
    }

    @Override
    public void loadNavigationBar() {
        super.loadNavigationBar();

        // With no navigation host attached, the header is left unchanged.
        if(mFragmentNavigation != null) {

            //set title and title icon
            if(_is_in_loading_state_) {
                mFragmentNavigation.setHeaderTitle(Main_App.getStr(R.string.in_loading_state));
            } else {
                mFragmentNavigation.setHeaderTitleDrawable(HP_uiview.getDrawable(R.drawable.teldabex_logo_white_small));
            }

            //set left and right items
            mFragmentNavigation.setHeaderLeftIcon(Const.ICON_SEARCH);
            // Only the left icon gets a click listener in this method.
            mFragmentNavigation.setHeaderRightIcon(Const.ICON_MENU);

            //set action method for left item
            mFragmentNavigation.setOnLeftIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HP_link.goToSearchFragment(mFragmentNavigation);
                }
            });
        }
    }

    // ============================================> Other Method <===================================================================
    private void loadDefaultValues(){

        // This local view shadows the field. The field is assigned only after every listener below
        // is set, so initialize never sees a half-configured screen.
        View mainView = this.getView();
        if(mainView != null) {

            mainScrollView = mainView.findViewById(R.id.main_content_scrollView);
            this.setRefreshViewScroll(mainScrollView);

            dynblocksContainer = mainView.findViewById(R.id.content_main_dynblocks_container);

            adsRecycleView = mainView.findViewById(R.id.content_main_ads_ListView);
            adsContainer = mainView.findViewById(R.id.content_main_ads_container);

            // These lookups are used without null checks, so the layout must contain all four
            // button ids or the listener calls below throw NullPointerException.
            UIButton last_films_show_more_btn =mainView.findViewById(R.id.content_main_last_films_show_more_btn);
            UIButton hot_user_show_more_btn =mainView.findViewById(R.id.content_main_hot_user_show_more_btn);
            UIButton news_content_show_more_btn =mainView.findViewById(R.id.content_main_news_content_show_more_btn);
            UIButton news_content_by_user_show_more_btn =mainView.findViewById(R.id.content_main_news_content_by_user_show_more_btn);

            last_films_show_more_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title =  Main_App.getStr(R.string.last_films);
                    // The fixed sections pass a null payload. Only DYNBLOCK rows, further down,
                    // pass the block object so the next screen knows which block to list.
                    GoToFragment(ContentShowMoreListFragment.newInstance(title ,
                            BlockType.LAST_FILMS,
                            null));
                }
            });

            hot_user_show_more_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title =  Main_App.getStr(R.string.hot_user);
                    GoToFragment(ContentShowMoreListFragment.newInstance(title ,
                            BlockType.HOT_USER,
                            null));
                }
            });

            news_content_show_more_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title =  Main_App.getStr(R.string.news_content);
                    GoToFragment(ContentShowMoreListFragment.newInstance(title ,
                            BlockType.NEWS_CONTENT,
                            null));
                }
            });

            news_content_by_user_show_more_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title =  Main_App.getStr(R.string.news_content_send_by_user);
                    GoToFragment(ContentShowMoreListFragment.newInstance(title ,
                            BlockType.NEWS_CONTENT_SEND_BY_USER,
                            null));
                }
            });

            this.mainView = mainView;
            // false marks a first load, so initialize itself sets the loading flag and redraws the
            // header.
            initialize(false);
        }
    }

    /**
     * True from the start of a load or refresh until loadingCompleted clears it. It is read only
     * by loadNavigationBar.
     */
    private boolean _is_in_loading_state_;
    private void initialize(boolean isReloaded){

        if(mainView != null) {

            // On a reload, onRefreshViewTrigger has already set the flag and redrawn the bar, so
            // the work is skipped here.
            if(!isReloaded) {
                _is_in_loading_state_ = true;
                loadNavigationBar();
            }

            // Banners are independent of the chain below. The cache path shows them only for a
            // correct response. The network path shows any changed response, and showBanner
            // reports the error itself when that response is not correct.
            MDL_global.get_banners(new completionHandlerWithCache() {
                @Override
                public void onCacheLoad(@NonNull ResponseData data) {
                    if(data.isCorrect) {
                        showBanner(data ,mainView);
                    }
                }

                @Override
                public void onRequestLoad(@NonNull ResponseData data ,boolean isDataChanged) {
                    if(isDataChanged) {
                        showBanner(data ,mainView);
                    }
                }
            });

            // Starts the sequential chain that eventually calls loadAds and loadingCompleted. Each
            // link moves on only from its network callback.
            loadNewsContentByUserAndOtherTrail();

            // Unlike banners, this path is not gated on isCorrect. setup_last_films_section relies
            // on getDataObject being null in order to skip rendering.
            MDL_video.get_content_last_films(new completionHandlerWithCache() {
                @Override
                public void onCacheLoad(@NonNull ResponseData data) {
                    setup_last_films_section(data ,mainView);
                }

                @Override
                public void onRequestLoad(@NonNull ResponseData data ,boolean isDataChanged) {
                    if(isDataChanged) {
                        setup_last_films_section(data ,mainView);
                    }
                }
            });
        }
    }

    @Override
    protected void onRefreshViewTrigger(UIRefreshView RefreshView) {
        super.onRefreshViewTrigger(RefreshView);
        _is_in_loading_state_ = true;
        loadNavigationBar();
        // The refresh flag and header update happen at once, but the reload itself waits 1000 ms.
        // The refresh view is hidden later by loadingCompleted, not here.
        Misc_func.delay(1000 , new Misc_func.closure() {
            @Override
            public void onCall() {
                initialize(true);
            }
        });
    }

    /**
     * Next-to-last link of the chain. Its network response always calls loadAds, changed or not,
     * while its cache callback only renders.
     */
    private void loadDynblocks(){

        MDL_dynblock.get_content_dynblock_list(new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                setup_dynblock_list_section(data);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data ,boolean isDataChanged) {
                if(isDataChanged) {
                    setup_dynblock_list_section(data);
                }
                loadAds();
            }
        });
    }

    /**
     * Head of the chain: news by users, then news content, hot users, dynblocks, ads and finally
     * loadingCompleted. If any network callback is not delivered, the later sections are never
     * requested.
     */
    private void loadNewsContentByUserAndOtherTrail(){

        MDL_item.get_content_news_send_by_user(new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                setup_news_content_send_by_user_section(data ,mainView);
            }
            @Override
            public void onRequestLoad(@NonNull ResponseData data ,boolean isDataChanged) {
                if(isDataChanged) {
                    setup_news_content_send_by_user_section(data ,mainView);
                }
                // Advances the chain whether or not the data changed.
                loadNewsContent();
            }
        });

    }
    /**
     * Third link. Its network response starts loadDynblocks.
     */
    private void loadHotUser(){

        MDL_user.get_content_user_hot(new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                setup_user_hot_section(data ,mainView);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data ,boolean isDataChanged) {
                if(isDataChanged) {
                    setup_user_hot_section(data ,mainView);
                }
                loadDynblocks();
            }
        });
    }
    /**
     * Second link. Its network response starts loadHotUser.
     */
    private void loadNewsContent(){

        MDL_item.get_content_news_content(new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                setup_news_content_section(data ,mainView);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data ,boolean isDataChanged) {
                if(isDataChanged) {
                    setup_news_content_section(data ,mainView);
                }
                loadHotUser();
            }
        });

    }

    /**
     * Clears the flag at once, but the header redraw and the hiding of the refresh view both wait
     * 1000 ms, so the loading title stays visible for about a second after the data arrives.
     */
    private void loadingCompleted(){

        _is_in_loading_state_ = false;
        Misc_func.delay(1000 , new Misc_func.closure() {
            @Override
            public void onCall() {
                loadNavigationBar();
                hideRefreshView();
            }
        });
    }

    // Content Setter <###################################################
    private void showBanner(ResponseData data ,View mainView){

        // Only correct responses touch the slider. Otherwise the error goes to the base class
        // handler and the previous banners stay.
        if(data.isCorrect){

            // The assignment trusts the model layer to deliver a List<obj_banner> for this request; a
            // different payload type fails with ClassCastException where an element is used.
            List<obj_banner> list_obj = data.getDataObject();
            if(list_obj != null){
                headerSliderViewPager = mainView.findViewById(R.id.slider_header);

                // A new adapter is built on every call, so each changed response fully replaces
                // the slider pages instead of merging with them.
                MainSliderAdapter adapterView = new MainSliderAdapter(Main_App.getContext() ,list_obj);
                headerSliderViewPager.setAdapter(adapterView);
                // Attaching the listener again on each call would stack listeners, so this helper
                // swaps the old one for the new one.
                setSingletonChangeListener(headerSliderViewPager);


                adapterView.setOnItemClickListener(new MainSliderAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(obj_banner item, int position) {
                        console.log(position+" clicked : "+item.link);
                        HP_link.goToLink(mFragmentNavigation ,item.link);
                    }
                });

                // The page count is stored before the timer starts, so the first tick already
                // wraps over the new banner count.
                headerPageCount = list_obj.size();
                setup_auto_change_header_slider();

            }
        } else {
            handleErrorRequest(data.error);
        }

    }
    /**
     * onPageSelected cancels and restarts the timer, so any page change, whether swiped or
     * automatic, starts a full 5000 ms wait. An automatic advance therefore also rebuilds the
     * Timer from its own tick.
     */
    private void setSingletonChangeListener(UIImageSlider headerSliderViewPager){

        if(imageSliderListener != null){
            headerSliderViewPager.removeOnPageChangeListener(imageSliderListener);
        }

        imageSliderListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                resetHeaderSlider();
                setup_auto_change_header_slider();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        headerSliderViewPager.addOnPageChangeListener(imageSliderListener);

    }

    @Override
    public void onVisibilityChanged(boolean visibility) {
        super.onVisibilityChanged(visibility);

        // While isFirstShowing() is true, visibility changes are ignored. After that, becoming
        // visible restarts auto-advance and hiding cancels it. With no banners loaded, the
        // restarted timer ticks but does nothing because headerPageCount is 0.
        if(!this.isFirstShowing()) {

            if (visibility) {
                setup_auto_change_header_slider();
            } else {
                resetHeaderSlider();
            }
        }
    }
    private void resetHeaderSlider(){
        if(headerSliderTimer != null){
            headerSliderTimer.cancel();
            headerSliderTimer = null;
        }
    }
    /**
     * Cancels any running timer first, so at most one schedule from this fragment is active. The
     * first tick comes 5000 ms after scheduling and then every 5000 ms at a fixed rate.
     */
    private void setup_auto_change_header_slider(){

        resetHeaderSlider();
        headerSliderTimer = new Timer();

        int interval = 5000;
        headerSliderTimer.scheduleAtFixedRate(new RemindTask(),
                interval,
                interval);
    }
    /**
     * Runs on the Timer's background thread. ViewPager calls must run on the main thread, so the
     * work is posted through the activity.
     */
    private class RemindTask extends TimerTask
    {
        @Override
        public void run() {

            Activity act = ContentMainFragment.this.getActivity();
            // When the fragment has no activity, the tick is dropped and the timer keeps running
            // until resetHeaderSlider cancels it.
            if(act != null) {
                act.runOnUiThread(new Runnable() {
                    public void run() {

                        if (headerSliderViewPager != null && headerPageCount > 0) {
                            int HeaderCurrentIndex = headerSliderViewPager.getCurrentItem();
                            // Wraps to the first page after the last one. With 3 banners and
                            // current page 2, (2+1)%3 = 0.
                            HeaderCurrentIndex = (HeaderCurrentIndex + 1) % headerPageCount;
                            headerSliderViewPager.setScrollDurationFactor(3);
                            headerSliderViewPager.setCurrentItem(HeaderCurrentIndex, true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Converts each video into a list model in the same order, because the click handler maps the
     * adapter position straight back into list_obj. The two lists must stay aligned one to one.
     */
    private void setup_last_films_section(ResponseData data ,View mainView){

        List<ContentListItem_Model> list_item = new ArrayList<>();

        final List<obj_video> list_obj = data.getDataObject();
        if(list_obj != null){

            for(obj_video obj : list_obj ){
                ContentListItem_Model item = new ContentListItem_Model();
                item.id = obj.id;
                item.image = obj.image_small;
                item.title = obj.title;
                item.duration = obj.duration;
                list_item.add(item);
            }

            final UIRecycleView recyclerView = mainView.findViewById(R.id.last_films_ListView);

            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(Main_App.getContext(), LinearLayoutManager.HORIZONTAL, false);
            // With a horizontal LinearLayoutManager, reverse layout puts item 0 at the right edge
            // and lays later items toward the left. Every list on this screen is set up the same
            // way.
            layoutManager.setReverseLayout(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            ContentListItem_last_films adapterView = new ContentListItem_last_films(list_item);
            recyclerView.setAdapter(adapterView);

            recyclerView.setOnItemClickListener(new UIRecycleView.RecycleViewOnClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // The position comes from the adapter, which was built from list_item, so it
                    // is a valid index into list_obj only because of the one-to-one mapping above.
                    obj_video itemObject = list_obj.get(position);
                    HP_link.goToLink(mFragmentNavigation, LinkType.VIDEO,itemObject);
                }
            });
        }
    }

    /**
     * Rebuilds the dynamic block rows from scratch on each correct response. removeAllViews keeps
     * the cache pass and the network pass from adding duplicate rows.
     */
    private void setup_dynblock_list_section(ResponseData data){

        if(data.isCorrect){

            final List<obj_dynblock_content_list> list_obj = data.getDataObject();
            if(list_obj != null){

                LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                dynblocksContainer.removeAllViews();

                // Each row issues its own request keyed by obj.id. Its callbacks capture this
                // row's recycleView and the block's isWide flag, so results land in the matching
                // row however the responses interleave.
                for(final obj_dynblock_content_list obj : list_obj ){

                    View dynblock_row = inflater.inflate(R.layout.content_row_dynblock, null);
                    dynblocksContainer.addView(dynblock_row);

                    final UILabel title_label = dynblock_row.findViewById(R.id.content_row_dynblock_title);
                    UIButton show_all_btn = dynblock_row.findViewById(R.id.content_row_dynblock_showAll_btn);
                    final UIRecycleView recycleView  = dynblock_row.findViewById(R.id.content_row_dynblock_recycleView);

                    recycleView.setHasFixedSize(true);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(Main_App.getContext(), LinearLayoutManager.HORIZONTAL, false);
                    layoutManager.setReverseLayout(true);
                    recycleView.setLayoutManager(layoutManager);
                    recycleView.setItemAnimator(new DefaultItemAnimator());

                    title_label.setText(obj.title);
                    show_all_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GoToFragment(ContentShowMoreListFragment.newInstance(obj.title,
                                    BlockType.DYNBLOCK,
                                    obj));
                        }
                    });

                    MDL_dynblock.get_content_dynblock(obj.id, new completionHandlerWithCache() {
                        @Override
                        public void onCacheLoad(@NonNull ResponseData data) {
                            setup_dynblock_section(data ,recycleView ,obj.isWide);
                        }

                        @Override
                        public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                            if(isDataChanged) {
                                setup_dynblock_section(data, recycleView, obj.isWide);
                            }
                        }
                    });
                }
            }
        }
    }
    /**
     * Fills one dynamic block row. isWide is passed through to the adapter, and clicks follow the
     * link of the object at the same index.
     */
    private void setup_dynblock_section(ResponseData data ,UIRecycleView recycleView ,boolean isWide){

        if(data.isCorrect){

            List<ContentListItem_Model> list_item = new ArrayList<>();

            final List<obj_dynblock> list_obj = data.getDataObject();
            if(list_obj != null){

                for(obj_dynblock obj : list_obj ){
                    ContentListItem_Model item = new ContentListItem_Model();
                    item.image = obj.image;
                    item.title = obj.title;
                    list_item.add(item);
                }

                ContentListItem_dynblock adapterView = new ContentListItem_dynblock(list_item ,isWide);
                recycleView.setAdapter(adapterView);

                recycleView.setOnItemClickListener(new UIRecycleView.RecycleViewOnClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        obj_dynblock itemObject = list_obj.get(position);
                        HP_link.goToLink(mFragmentNavigation, itemObject.link);
                    }
                });
            }
        }

    }


    /**
     * Each item's obj.user must be non-null, because fullname is read from it without a check.
     */
    private void setup_user_hot_section(ResponseData data ,View mainView){


        List<ContentListItem_Model> list_item = new ArrayList<>();

        final List<obj_global_item> list_obj = data.getDataObject();
        if(list_obj != null){

            for(obj_global_item obj : list_obj ){
                ContentListItem_Model item = new ContentListItem_Model();
                item.image = obj.image_small;
                item.title = obj.title;
                item.username = obj.user.fullname;
                // likesCount goes into the model's favorite field.
                item.favorite = obj.likesCount;
                list_item.add(item);
            }

            final UIRecycleView recyclerView = mainView.findViewById(R.id.hot_user_ListView);

            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(Main_App.getContext(), LinearLayoutManager.HORIZONTAL, false);
            layoutManager.setReverseLayout(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            ContentListItem_hot_user adapterView = new ContentListItem_hot_user(list_item);
            recyclerView.setAdapter(adapterView);

            recyclerView.setOnItemClickListener(new UIRecycleView.RecycleViewOnClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    obj_global_item itemObject = list_obj.get(position);
                    HP_link.goToLink(mFragmentNavigation, LinkType.ITEM ,itemObject);
                }
            });
        }
    }

    /**
     * Same pattern as the other sections, but only the image and title are mapped, so the news
     * adapter gets no username or time.
     */
    private void setup_news_content_section(ResponseData data ,View mainView){

        List<ContentListItem_Model> list_item = new ArrayList<>();

        final List<obj_global_item> list_obj = data.getDataObject();
        if(list_obj != null){

            for(obj_global_item obj : list_obj ){
                ContentListItem_Model item = new ContentListItem_Model();
                item.image = obj.image_small;
                item.title = obj.title;
                list_item.add(item);
            }

            final UIRecycleView recyclerView = mainView.findViewById(R.id.news_content_ListView);

            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(Main_App.getContext(), LinearLayoutManager.HORIZONTAL, false);
            layoutManager.setReverseLayout(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            ContentListItem_news_content adapterView = new ContentListItem_news_content(list_item);
            recyclerView.setAdapter(adapterView);

            recyclerView.setOnItemClickListener(new UIRecycleView.RecycleViewOnClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    obj_global_item itemObject = list_obj.get(position);
                    HP_link.goToLink(mFragmentNavigation, LinkType.ITEM ,itemObject);
                }
            });
        }
    }

    private void setup_news_content_send_by_user_section(ResponseData data ,View mainView){


        List<ContentListItem_Model> list_item = new ArrayList<>();

        final List<obj_global_item> list_obj = data.getDataObject();
        if(list_obj != null){

            for(obj_global_item obj : list_obj ){
                ContentListItem_Model item = new ContentListItem_Model();
                item.image = obj.image_small;
                item.title = obj.title;
                item.username = obj.user.fullname;
                // postDate is parsed as a long and turned into elapsed-time text, which is stored
                // in the model's duration field for display.
                item.duration = HP_string.elapsed_time(Misc_func.parseLong(obj.postDate));
                list_item.add(item);
            }

            final UIRecycleView recyclerView = mainView.findViewById(R.id.news_content_send_by_user_ListView);

            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(Main_App.getContext(), LinearLayoutManager.HORIZONTAL, false);
            layoutManager.setReverseLayout(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            ContentListItem_news_content_send_by_user adapterView = new ContentListItem_news_content_send_by_user(list_item);
            recyclerView.setAdapter(adapterView);

            recyclerView.setOnItemClickListener(new UIRecycleView.RecycleViewOnClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    obj_global_item itemObject = list_obj.get(position);
                    HP_link.goToLink(mFragmentNavigation, LinkType.ITEM ,itemObject);
                }
            });
        }
    }

    /**
     * Last link of the chain. Its network response, changed or not, ends the loading state through
     * loadingCompleted.
     */
    private void loadAds(){
        MDL_ads.get_content_ads(new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                setup_ads_section(data);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data ,boolean isDataChanged) {
                if(isDataChanged) {
                    setup_ads_section(data);
                }
                loadingCompleted();
            }
        });
    }
    /**
     * Unlike the other sections, this one reuses recycler and container views cached in fields,
     * and it can hide its container completely.
     */
    private void setup_ads_section(ResponseData data){

        if(data.isCorrect){

            List<ContentListItem_Model> list_item = new ArrayList<>();

            final List<obj_ads> list_obj = data.getDataObject();
            // A null or empty list hides the whole ads container. An incorrect response skips this
            // block, so the container keeps whatever visibility it already had.
            if(list_obj != null && list_obj.size() > 0){

                for(obj_ads obj : list_obj ){
                    ContentListItem_Model item = new ContentListItem_Model();
                    item.image = obj.image;
                    item.title = obj.title;
                    list_item.add(item);
                }

                adsContainer.setVisibility(View.VISIBLE);
                adsRecycleView.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(Main_App.getContext(), LinearLayoutManager.HORIZONTAL, false);
                layoutManager.setReverseLayout(true);
                adsRecycleView.setLayoutManager(layoutManager);
                adsRecycleView.setItemAnimator(new DefaultItemAnimator());
                ContentListItem_ads adapterView = new ContentListItem_ads(list_item);
                adsRecycleView.setAdapter(adapterView);

                adsRecycleView.setOnItemClickListener(new UIRecycleView.RecycleViewOnClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        obj_ads itemObject = list_obj.get(position);
                        HP_link.goToLink(mFragmentNavigation, itemObject.link);
                    }
                });
             } else {
                 adsContainer.setVisibility(View.GONE);
             }

        }
    }
}
