/*
 * Shows a paged list in one of four modes picked by CurrentType: a board's items under a
 * collapsible header, or items, videos or users fetched through a host-supplied
 * CustomItemCallbackListener. initialize picks the mode's ListCallbackListener and requests
 * position 0, and each response goes to a setup_*_section method. At position 0 that method builds
 * a new adapter, wires row clicks to HP_link navigation and fades the list in; at any other
 * position it appends to the adapter already on the list. Unauthorized responses go through
 * handleErrorRequest with an AuthorizeHandler that either resends the same position or re-runs
 * setup with the response it already has. CurrentType, ItemId and the needed custom listener must
 * be set before onStartAfterAnimation, since initialize reads them then.
 */
package com.teldabex.android;

import Adapters.VerticalContentListItem_items;
import Adapters.VerticalContentListItem_video;
import Adapters.VerticalContentListItems;
import Adapters.VerticalContentList_user;

import Custom.View.UIIconView;
import Custom.View.UILabel;
import Custom.View.UISwitchButton;

import GlobalObjects.AuthorizeHandler;
import GlobalObjects.LinkType;
import GlobalObjects.ListCallbackListener;
import GlobalObjects.ResponseData;
import GlobalObjects.ResponseError;
import GlobalObjects.ToastType;
import GlobalObjects.completionHandler;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_global_item;
import GlobalObjects.obj_user;
import GlobalObjects.obj_user_board;
import GlobalObjects.obj_video;

import Helper.HP_link;
import Helper.Misc_func;

import Model.MDL_board;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

public class ShowAllListFragment extends BaseFragment {

    /**
     * Bundle key that newInstance writes the optional title under and onCreate reads it back from.
     */
    private static final String ITEM_TITLE_KEY  = "item_title_key";
    private static final String ITEM_ID_KEY     = "item_id_key";

    /**
     * Picks which request callback and section builder initialize uses; unknown matches no case,
     * so only the loader is shown and no request is sent.
     */
    public enum ListType{

        BOARD_ITEM,
        CUSTOM_ITEM,
        CUSTOM_VIDEO,
        CUSTOM_USER,
        unknown

    }

    //region *************************** Variables ***************************
     Object ItemObject;
    /**
     * Empty means no title yet; the board and video sections then take it from the response and
     * push it to the navigation bar.
     */
    String ItemTitle = "";

    String CurrentUserId = "";
    /**
     * Defaults to the board mode; the host must set it before the view starts loading, because
     * initialize switches on it only then.
     */
    public ListType CurrentType = ListType.BOARD_ITEM;

    //region view
    LinearLayout      headerContainer;
    /**
     * Header views are bound only in BOARD_ITEM mode and stay null in the other modes, so only the
     * board section reaches the header methods.
     */
    UILabel headerDescription;
    UILabel    headerManagerName;
    UILabel       headerItemsCount;
    UILabel       headerFollowerCount;
    UISwitchButton headerFollowAction_btn;
    UIIconView headerExpand_btn;
    ListView listView;
    //endregion

    //region header scroll state
    private int offset_tmp = 0;
    /**
     * Scroll offset at which the list last went idle; the collapse check measures how far
     * offset_tmp, the latest offset, has moved past it.
     */
    private int scrollDirection = 0;
    /**
     * Arms the header collapse; it is cleared when a collapse starts and set again when scrolling
     * goes idle, so one scroll gesture collapses at most once.
     */
    private boolean isDragScrollEnd = true;
    //endregion

    public String ItemId = "";

    /**
     * Host-supplied fetcher for CUSTOM_ITEM mode; customItemCallback calls it directly, so it must
     * be assigned before that mode loads.
     */
    public CustomItemCallbackListener customItemCallbackListener;
    /**
     * Host-supplied fetcher for CUSTOM_VIDEO mode, called directly by customVideoCallback.
     */
    public CustomItemCallbackListener customVideoCallbackListener;
    /**
     * Host-supplied fetcher for CUSTOM_USER mode, called directly by customUserCallback.
     */
    public CustomItemCallbackListener customUserCallbackListener;



    //endregion

    //region Constructor
    public ShowAllListFragment() {}

    /**
     * Only the title goes into the arguments; a null title is left out, so ItemTitle stays empty
     * and the board or video section can fill it from the response later.
     */
    public static ShowAllListFragment newInstance(@Nullable String ItemTitle) {

        Bundle args = new Bundle();
        if (ItemTitle != null) {
            args.putString(ITEM_TITLE_KEY, ItemTitle);
        }
        ShowAllListFragment fragment = new ShowAllListFragment();
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    //region Abstract Functions

    @Override public void onNeedRefresh() {
        // Reloads the first page of the current mode, which rebuilds the adapter from scratch.
        super.onNeedRefresh();
        initialize(true);
    }

    //endregion

    //region Override Functions

    //region default override functions

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the bundle and the title key are optional; if either is missing, ItemTitle keeps
        // its empty default.
        Bundle bundle = getArguments();
        if(bundle!=null) {
            String title_tmp = bundle.getString(ITEM_TITLE_KEY);
            if(title_tmp!=null){
                ItemTitle = title_tmp;
            }

        }

    }

    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_show_all_list,container,false);
    }

    @Override public void loadNavigationBar() {

        super.loadNavigationBar();
        // The navigation may be absent, so the title is pushed only when it exists. The section
        // handlers call this again once a title arrives from a response.
        if(mFragmentNavigation!=null){
            mFragmentNavigation.setHeaderTitle(ItemTitle);
        }
    }
    @Override public void onStartAfterAnimation() {
            super.onStartAfterAnimation();
            // Loading waits for the entry animation to finish, so the first request runs after the
            // view has been inflated.
            initialize();
    }
    //endregion

    private void initialize(boolean isReloading){
            // getView is null before onCreateView and after the view is destroyed; in that case
            // nothing is bound or requested.
            View v = getView();
            if(v!=null)
            {
                //region Intialize view
                listView =  v.findViewById(R.id.show_all_list_listView);
                // The loader is hidden by the position-0 branch of the section handler that
                // receives the response.
                indicatorLoaderShow();
                //endregion


                switch (CurrentType){

                    // Only the board mode has a header, so its views are bound here and nowhere
                    // else.
                    case BOARD_ITEM:

                        headerContainer = v.findViewById(R.id.show_all_list_header_container);
                        headerDescription =  v.findViewById(R.id.show_all_list_header_description);
                        headerManagerName =  v.findViewById(R.id.show_all_list_header_managerName);
                        headerItemsCount =   v.findViewById(R.id.show_all_list_header_itemsCount);
                        headerFollowerCount = v.findViewById(R.id.show_all_list_header_followerCount);
                        headerFollowAction_btn = v.findViewById(R.id.show_all_list_header_followAction_btn);
                        headerExpand_btn = v.findViewById(R.id.show_all_list_header_expand_btn);

                        // Position 0 marks the first page; the section handler builds a new
                        // adapter for it instead of appending.
                        boardItemCallback.onSendRequest(0);
                        break;

                    case CUSTOM_ITEM:

                        customItemCallback.onSendRequest(0);
                        break;

                    case CUSTOM_VIDEO:

                        customVideoCallback.onSendRequest(0);
                        break;

                    case CUSTOM_USER:
                        customUserCallback.onSendRequest(0);
                        break;
                }

            }
    }

    private void initialize(){
        initialize(false);
    }

    //endregion

    //region List sections

    private void setup_board_item_section(ResponseData data,int position,@Nullable  obj_user_board bordObj)
    {

        // Hides the loader on the first page and reports a failed response before the board is
        // read. It does not stop this method.
        initLoadDataToList(data,position);
        List<obj_global_item> list_obj=null;
        // A non-null bordObj replaces the parsed board. The unauthorized fallback below passes the
        // same board back with isSubscribed set, so the section is rebuilt without a new request.
        final obj_user_board board_obj_tmp  = data.getDataObject(true);
        final ListCallbackListener temp_callbackListener=boardItemCallback;


        final obj_user_board board_obj;
        if(bordObj!=null)
        {
            board_obj       = bordObj;
        }
        else
        {
            board_obj       = board_obj_tmp;
        }

        // The first page builds the header and the adapter; later pages only append items.
        if(position==0)
        {
            if(board_obj!=null)
            {
                if(ItemTitle.equals(""))
                {
                    ItemTitle = board_obj.title;
                    loadNavigationBar();
                }
                // A board with no items sends the user back with a warning.
                if(board_obj.items.size()==0)
                {
                    GoBackWithToast(R.string.board_is_empty,ToastType.WARNING);
                }
                // A null isSubscribed is treated as unauthorized. After a successful
                // re-authorization the same position is requested again. Otherwise the board is
                // marked as not subscribed and fed back through this method so the header can
                // still load, and an error toast is shown. loadBoardHeader needs isSubscribed to
                // be non-null.
                if(board_obj.isSubscribed==null)
                {
                    final obj_user_board finalBoardObj = board_obj;
                    handleErrorRequest(new ResponseError(ResponseError.errorType.UN_AUTHORIZED), new AuthorizeHandler() {
                        @Override
                        public void onReAuthorize(boolean isReAuthorized) {
                            if(isReAuthorized)
                            {
                                temp_callbackListener.onSendRequest(position);
                            }
                            else
                            {
                                finalBoardObj.isSubscribed=false;
                                setup_board_item_section(data, position, finalBoardObj);
                                ShowText(R.string.error_receive_board_data,ToastType.ERROR);
                            }
                        }
                    });
                }
                else
                {
                    //region Load header
                    loadBoardHeader(board_obj);
                    //endregion
                    //region intializing List Adapter

                    //region Create List Adapter
                    list_obj=board_obj.items;
                    // The adapter is given the board callback together with the first page's
                    // items.
                    final  VerticalContentListItem_items adapter= new  VerticalContentListItem_items(mContext,list_obj,temp_callbackListener);

                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            obj_global_item itemObject = (obj_global_item) adapter.getItem(position);
                            HP_link.goToLink(mFragmentNavigation,LinkType.ITEM,itemObject);
                        }
                    });
                    //endregion

                    Animations.fadeIn(listView, 200);


                    //endregion
                }

            }

        }
        else
        {
            // Later pages reuse the adapter that the position-0 branch put on the list.
            final VerticalContentListItem_items adapter= (VerticalContentListItem_items) listView.getAdapter();

            if(board_obj!=null)
            {
                // item_count arrives as a string. If it cannot be parsed, or if the adapter
                // already holds the total, list_obj stays null and null is passed on. For example,
                // a total of 40 with 40 items shown appends nothing from this page.
                Integer total_items_count = Misc_func.parseInt(board_obj.item_count);

                if(total_items_count!=null)
                {
                    if(total_items_count > adapter.getDataSize())
                    {
                        list_obj = board_obj.items;
                    }

                }

            }

            // The adapter receives the page position together with the items to append.
            adapter.addDataToList( position,list_obj);

        }

    }

    /**
     * Fills the header texts from the board, sets the follow switch from isSubscribed and starts
     * the header expanded. It then wires three controls: scrolling collapses the header, the
     * switch toggles the subscription and the expand button reopens the header.
     */
    private  void loadBoardHeader(obj_user_board board)
    {
        headerDescription.setText(board.description);
        headerManagerName.setText(board.user.fullname);
        headerItemsCount.setText(board.item_count);
        headerFollowerCount.setText(board.follower_count);
        headerContainer.setVisibility(View.VISIBLE);
        headerFollowAction_btn.setState(board.isSubscribed ? UISwitchButton.buttonState.ON : UISwitchButton.buttonState.OFF);
        // Does nothing when the expand button's visibility already shows the header as expanded.
        expandBoardHeader(true, true);

        //region register Action
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Once the list stops moving, the current offset becomes the new baseline and the
            // collapse is armed again.
            @Override public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if(scrollState == SCROLL_STATE_IDLE)
                {
                    scrollDirection=offset_tmp;
                    isDragScrollEnd=true;
                }
            }

            @Override public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                int scrollOffset=0;
                if(absListView.getId()==listView.getId()) {
                    View v = listView.getChildAt(0);
                    // Estimates pixels scrolled by assuming every row is as tall as the first
                    // visible one. For example, rows 200 tall, firstVisibleItem 3 and a first-row
                    // top of -50 give 50 + 600 = 650.
                    scrollOffset = (v == null) ? 0 : (-v.getTop()) + v.getHeight()*firstVisibleItem;
                }
                offset_tmp=scrollOffset;
                // collapse the header once the list has been scrolled down far enough
                if((offset_tmp-scrollDirection) > 100 && isDragScrollEnd)
                {
                    // Disarms until the next idle state, so the many onScroll calls in one gesture
                    // don't restart the collapse. From a baseline of 0, an offset of 101 or more
                    // triggers it.
                    isDragScrollEnd=false;
                    expandBoardHeader(false, true);
                }

            }
        });
        //endregion

        //region register button
        headerFollowAction_btn.setOnClicksListener(new UISwitchButton.ClickListener() {
            @Override
            public void onClick(UISwitchButton.buttonState state) {

                // The switch reports its current state. OFF means the user is asking to follow, so
                // it subscribes; ON unsubscribes. Any other state sends no request.
                if(state== UISwitchButton.buttonState.OFF)
                {
                    subscribeBoard( true, board.id);
                }
                if(state== UISwitchButton.buttonState.ON)
                {
                    subscribeBoard( false, board.id);
                }

            }
        });

        // This button only expands the header; collapsing happens only through scrolling.
        headerExpand_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandBoardHeader(true);
            }
        });

        //endregion

    }

    /**
     * Shows the switch as waiting while the request runs, then sets it to the target state on
     * success. On failure it goes through handleErrorRequest: after a successful re-authorization
     * the whole call repeats, otherwise resetState restores the switch.
     */
    private void subscribeBoard( final  boolean isSubscribe, final String id)
    {
        headerFollowAction_btn.setState(UISwitchButton.buttonState.WAITING);
        final UISwitchButton.buttonState new_state = isSubscribe? UISwitchButton.buttonState.ON : UISwitchButton.buttonState.OFF;

        MDL_board.subscribe_board(id, isSubscribe, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {
                if(data.isCorrect)
                {
                    headerFollowAction_btn.setState(new_state);
                }
                else
                {
                    handleErrorRequest(data.error, new AuthorizeHandler() {
                        @Override
                        public void onReAuthorize(boolean isReAuthorized) {
                            if(isReAuthorized)
                            {
                                subscribeBoard(isSubscribe, id);
                            }
                            else
                            {
                                headerFollowAction_btn.resetState();
                            }
                        }

                    });

                }
            }
        });
    }

    private  void expandBoardHeader(boolean isExpand)
    {
        expandBoardHeader(isExpand, false);
    }

    private void expandBoardHeader(boolean isExpand,boolean isScroll)
    {
        console.log("expand :"+ isExpand);
        // The expanded state is read from the expand button: invisible means the header is open,
        // because the button is shown only when the header is collapsed.
        boolean isAlreadyExpand = headerExpand_btn.getVisibility() == View.INVISIBLE;

        // Does nothing when the header is already in the requested state, so repeated calls never
        // restart the animations.
        if( isAlreadyExpand != isExpand )
        {
            if(isExpand)
            {
                headerExpand_btn.setVisibility(View.INVISIBLE);
            }
            else
            {
                headerExpand_btn.setVisibility(View.VISIBLE);
            }

            // Collapsing moves the header up by getPx(-70) and shrinks the list's top margin from
            // getPx(120) to getPx(50); expanding reverses both.
            int headerOffset  = isExpand ?     0 : Misc_func.getPx(-70);
            int listTopMargin = isExpand ?   Misc_func.getPx(120) : Misc_func.getPx(50);
            int animation_speed = 300;
            LinearInterpolator interpolator = new LinearInterpolator();



            // The animator set plays only the header translation; the list follows through the
            // margin animation below.
            ObjectAnimator anim  = ObjectAnimator.ofFloat(headerContainer, "translationY", headerOffset);
            ObjectAnimator.ofFloat(listView, "translationY", listTopMargin);

            AnimatorSet animSetXY = new AnimatorSet();
            animSetXY.playTogether(anim);
            animSetXY.setDuration(animation_speed);
            animSetXY.setInterpolator(interpolator);

            animSetXY.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {  }

                @Override
                public void onAnimationEnd(Animator animation) {  }

                @Override
                public void onAnimationCancel(Animator animation) {  }

                @Override
                public void onAnimationRepeat(Animator animation) {  }
            });

            animSetXY.start();


            //region static animation
            final LinearLayout.LayoutParams params_listView = (LinearLayout.LayoutParams) listView.getLayoutParams();

            // Animates the list's top margin from its current value to the target and reapplies
            // the layout params on every frame. It uses the same duration and interpolator as the
            // header so the two stay in step.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(params_listView.topMargin, listTopMargin);
            valueAnimator.setDuration(animation_speed);
            valueAnimator.setInterpolator(interpolator);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    params_listView.topMargin=(int) animation.getAnimatedValue();
                    listView.setLayoutParams(params_listView);
                }
            });

            valueAnimator.start();
            //endregion


        }

    }

    /**
     * Requests the board identified by ItemId at the given position. Cached data is ignored, and
     * only the network response reaches setup_board_item_section, with no override board.
     */
    private  ListCallbackListener boardItemCallback     = new ListCallbackListener() {
        @Override
        public void onSendRequest(final int position) {
            MDL_board.get_boards(ItemId, position, true, new completionHandlerWithCache() {
                @Override
                public void onCacheLoad(@NonNull ResponseData data) { }

                @Override
                public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                    setup_board_item_section(data, position, null);

                }
            });
        }
    };

    /**
     * Hands the fetch to the host's listener and routes its response into the item section,
     * keeping the same position.
     */
    private  ListCallbackListener customItemCallback    = new ListCallbackListener() {
        @Override
        public void onSendRequest(final int position) {
            customItemCallbackListener.onSendRequest(position, new completionHandler() {
                @Override
                public void onRequestLoad(@NonNull ResponseData data) {
                    setup_custom_item_section(data, position);
                }
            });
        }
    };

    private void setup_custom_item_section(ResponseData data,final int position)
    {
        List<obj_global_item>    list_obj  = data.getDataObject();

        // An unauthorized error stops processing here. After re-authorization the same page is
        // requested again; otherwise the error is cleared and this method runs again, which skips
        // this branch and shows whatever data the response holds. For other errors, the first page
        // sends the user back with the error text and later pages only report it; processing
        // continues in both cases.
        if(!data.isCorrect && data.error!=null )
        {
            if(data.error.type ==  ResponseError.errorType.UN_AUTHORIZED )
            {
                handleErrorRequest(data.error, new AuthorizeHandler() {
                    @Override
                    public void onReAuthorize(boolean isReAuthorized) {

                        if(isReAuthorized)
                        {
                            customItemCallback.onSendRequest(position);
                        }
                        else {
                            data.error=null;
                            setup_custom_item_section(data, position);
                        }
                    }
                });

                return;
            }
            else
            {
                if(position==0 )
                {
                    GoBackWithToast(data.error.value(),ToastType.ERROR);

                }
                else
                {
                    handleErrorRequest(data.error);
                }
            }

        }


        if(position==0)
        {
            // The loader shown by initialize is hidden on the first response, whether it succeeded
            // or failed.
            indicatorLoaderHide();



            if(list_obj !=null )
            {
                // An empty first page sends the user back with a warning.
                if(list_obj .size()==0)
                {
                    GoBackWithToast(R.string.list_is_empty,ToastType.WARNING);
                }

                final  VerticalContentListItem_items adapter= new  VerticalContentListItem_items(mContext,list_obj,customItemCallback);

                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        obj_global_item itemObject = (obj_global_item) adapter.getItem(position);
                        HP_link.goToLink(mFragmentNavigation,LinkType.ITEM,itemObject);
                    }
                });

                Animations.fadeIn(listView, 200);
            }
        }
        else
        {
            // Later pages append to the adapter created for position 0.
            final VerticalContentListItem_items adapter= (VerticalContentListItem_items) listView.getAdapter();

                adapter.addDataToList( position,list_obj );

        }

    }

    /**
     * Same delegation as customItemCallback, but it feeds the video section.
     */
    private  ListCallbackListener customVideoCallback   = new ListCallbackListener() {
        @Override
        public void onSendRequest(final int position) {
            customVideoCallbackListener.onSendRequest(position, new completionHandler() {
                @Override
                public void onRequestLoad(@NonNull ResponseData data) {
                    setup_custom_video_section(data, position);
                }
            });
        }
    };

    private void setup_custom_video_section(ResponseData data,final int position)
    {
         List<obj_video>    list_obj  = data.getDataObject();

        // Unlike the item and user sections, there is no re-authorization retry here. The first
        // page leaves with the error text and later pages only report it; processing continues in
        // both cases.
        if(!data.isCorrect && data.error!=null ) {

            if(position==0)
                GoBackWithToast(data.error.value(),ToastType.ERROR);
            else
                handleErrorRequest(data.error);
        }


        if(position==0) {
            indicatorLoaderHide();
            if(list_obj !=null )
            {
                if(list_obj .size()==0)
                    GoBackWithToast(R.string.list_is_empty,ToastType.WARNING);

                // When no title was passed in, the response's resText becomes the title and the
                // navigation bar is refreshed.
                if(ItemTitle.equals(""))
                {
                    ItemTitle = data.resText;
                    loadNavigationBar();
                }


                final VerticalContentListItem_video adapter= new VerticalContentListItem_video(mContext,list_obj,customVideoCallback);

                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        obj_video itemObject = (obj_video) adapter.getItem(position);
                        HP_link.goToLink(mFragmentNavigation,LinkType.VIDEO,itemObject);
                    }
                });

                // Animate listview
                Animations.fadeIn(listView, 200);
            }
        }
        else {
            // Later pages append to the video adapter created for position 0.
            final VerticalContentListItem_video adapter= (VerticalContentListItem_video) listView.getAdapter();
            adapter.addDataToList( position,list_obj );
        }
    }

    /**
     * Same delegation pattern, feeding the user section.
     */
    private  ListCallbackListener customUserCallback    = new ListCallbackListener() {
        @Override
        public void onSendRequest(final int position) {
            customUserCallbackListener.onSendRequest(position, new completionHandler() {
                @Override
                public void onRequestLoad(@NonNull ResponseData data) {
                    setup_custom_user_section(data, position);
                }
            });
        }
    };

    private void setup_custom_user_section(ResponseData data,final int position)
    {

        // Same error handling as the item section: an unauthorized error retries after
        // re-authorization, or clears the error and re-runs this method. Other errors leave the
        // screen on the first page and are only reported on later pages.
        if(!data.isCorrect && data.error!=null )
        {
            if(data.error.type ==  ResponseError.errorType.UN_AUTHORIZED )
            {
                handleErrorRequest(data.error, new AuthorizeHandler() {
                    @Override
                    public void onReAuthorize(boolean isReAuthorized) {

                        if(isReAuthorized)
                        {
                            customUserCallback.onSendRequest(position);
                        }
                        else
                        {
                            data.error = null;
                            setup_custom_user_section(data, position);
                        }
                    }
                });

                return;

            }

            else
            {
                if(position==0 )
                {
                    GoBackWithToast(data.error.value(), ToastType.ERROR);
                }
                else
                {
                    handleErrorRequest(data.error);
                }
            }

        }
        // Read after the error handling, so a re-run with the error cleared still reaches the
        // response's user list.
        final List<obj_user>    list_obj  = data.getDataObject();

        if(position==0) {
            indicatorLoaderHide();
            if(list_obj!=null)
            {
                final VerticalContentList_user adapter = new VerticalContentList_user(mContext,list_obj, customUserCallback);

                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        if (adapter.getItem(position) != null) {
                            obj_user itemObject = (obj_user) adapter.getItem(position);
                            HP_link.goToLink(mFragmentNavigation,LinkType.USER,itemObject);
                        }
                    }
                });
            }

            // Runs on the first page even when no list arrived and no adapter was set.
            Animations.fadeIn(listView, 200);

        }
        else {

            final VerticalContentListItems adapter= (VerticalContentListItems) listView.getAdapter();
            adapter.addDataToList( position, list_obj);
        }
    }

    /**
     * Shared by the board section only: it hides the loader on the first page and passes a failed
     * response to handleErrorRequest, leaving the caller to carry on.
     */
    private void initLoadDataToList(ResponseData data_tmp, int position) {

        if (position == 0) {
            indicatorLoaderHide();
        }

        if (!data_tmp.isCorrect) {
            handleErrorRequest(data_tmp.error);
        }
    }
    //endregion

    //region inner classes
    public interface CustomItemCallbackListener {
        /**
         * Implemented by the host: fetch the page at the given position and deliver the response
         * to done. The fragment treats position 0 as a fresh list and any other position as an
         * append.
         */
        public abstract void onSendRequest(int position, final completionHandler done);
    }
    //endregion
}
