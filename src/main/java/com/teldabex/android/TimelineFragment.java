/*
 * Shows the user's timeline in a list and manages a mute toggle button that slides out of sight
 * while the list is scrolled. After the entry animation, initialize(false) binds the views once
 * through setDefaultValues and then calls loadTimeline; a refresh gesture or onNeedRefresh calls
 * initialize(true), which only reloads. loadTimeline sends request 0 through showTimelineCallback,
 * whose network result goes to setup_timeline_section: position 0 builds a new adapter, and any
 * other position appends to the existing one. That adapter is handed the same callback, so its
 * requests with a nonzero position come back through the append branch.
 */
package com.teldabex.android;

import Adapters.VerticalContentList_timeline;

import Custom.View.UIButtonWithIcon;
import Custom.View.UILabel;
import Custom.View.UIRefreshView;

import GlobalObjects.AuthorizeHandler;
import GlobalObjects.BottomNavigationType;
import GlobalObjects.FragmentNavigation;
import GlobalObjects.ListCallbackListener;
import GlobalObjects.ResponseData;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_timeline;

import Helper.HP_link;
import Helper.HP_uiview;
import Helper.Misc_func;

import IconDrawable.IconDrawable;
import IconDrawable.module.FontAwesomeIcons;

import Managers.TimelineManager;

import Model.MDL_user;

import ScrollBounce.IOverScrollChangeListener;
import ScrollBounce.IOverScrollDecor;
import ScrollBounce.IOverScrollState;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

public class TimelineFragment extends BaseFragment {

    private ListView listView;
    private IconDrawable timeline_default_icon;
    private IconDrawable timeline_mute_icon;
    private LinearLayout muteBtnContainer;
    private UIButtonWithIcon muteBtn;
    /**
     * Mirrors the stored timeline mute setting and is flipped by each press of the mute button.
     */
    private boolean isInMuteState;
    private UILabel listViewBackgroundLabel;
    /**
     * Scroll distance, from Misc_func.getPx(5), that must pile up in one direction before the mute
     * button is shown or hidden.
     */
    private int scrollSensitivity;

    public static TimelineFragment newInstance() {
        return new TimelineFragment();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_timeline, container, false);
    }

    /**
     * The timeline reloads only when the fragment becomes visible with pending new items, but
     * badges are cleared on every hide and show.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (Mutants.NEW_TIMELINE_COUNT > 0)
                onNeedRefresh();
        }
        removeBadges();
    }


    @Override
    public void loadNavigationBar() {
        super.loadNavigationBar();
        if (mFragmentNavigation != null) {
            mFragmentNavigation.setHeaderTitle(Main_App.getStr(R.string.timeline));
            mFragmentNavigation.setHeaderLeftIcon(Const.ICON_SEARCH);
            mFragmentNavigation.setOnLeftIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HP_link.goToSearchFragment(mFragmentNavigation);
                }
            });
        }
    }

    @Override
    public void onStartAfterAnimation() {
        super.onStartAfterAnimation();
        initialize(false);
    }


    /**
     * View binding is skipped when reloading so the click and scroll listeners are not attached
     * again. setDefaultValues must have run at least once before any result arrives, because
     * setup_timeline_section uses listView and listViewBackgroundLabel.
     */
    private void initialize(boolean isReloading) {
        if (!isReloading) {
            setDefaultValues();
        }
        loadTimeline();
    }


    private void setDefaultValues() {
        View view = getView();
        if (view != null) {
            listView = view.findViewById(R.id.timeline_listView);
            listViewBackgroundLabel = view.findViewById(R.id.timeline_listview_backgroundLabel);
            muteBtn = view.findViewById(R.id.timeline_mute_btn);
            muteBtnContainer = view.findViewById(R.id.timeline_mute_btn_container);
            // The button's text and background are set to the stored state before the container is
            // made visible.
            isInMuteState = Main_Settings.getTimelineMute();
            changeMuteState(isInMuteState);
            muteBtnContainer.setVisibility(View.VISIBLE);
            timeline_default_icon = new IconDrawable(mContext, FontAwesomeIcons.ICON_TIMELINE).actionBarSize();
            timeline_mute_icon = new IconDrawable(mContext, FontAwesomeIcons.ICON_TIMELINE_MUTE).actionBarSize();
            scrollSensitivity = Misc_func.getPx(5);
            muteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isInMuteState = !isInMuteState;
                    changeMuteState(isInMuteState);
                    Main_Settings.setTimelineMute(isInMuteState);
                    if (mFragmentNavigation != null) {
                        // The bottom navigation icon follows the new mute state, using the
                        // drawables built in setDefaultValues.
                        mFragmentNavigation.changeBottomNavigationDrawable((isInMuteState) ? timeline_mute_icon : timeline_default_icon, BottomNavigationType.TIMELINE);
                    }
                }
            });

            // accumulate scroll distance per direction and toggle the mute button once it exceeds the sensitivity
            setRefreshViewScroll(listView, new IOverScrollChangeListener() {
                @Override
                public void onOverScrollChange(IOverScrollDecor decor, int state, float offset) {
                    // Distance is counted only in the idle state. Any other state zeroes both
                    // counters and the stored position, so the next idle event only records a
                    // starting point.
                    if (state == IOverScrollState.STATE_IDLE) {
                        // A stored position of 0 means there is no previous sample, so nothing is
                        // compared yet.
                        if (lastScrollPos != 0.0f) {
                            if (offset > lastScrollPos) {
                                // Worked example with scrollSensitivity 10: offsets 3 then 8 add
                                // 5, then 15 adds 7 for a total of 12, which is more than 10 and
                                // shows the button. The counters are ints, so fractional
                                // differences are truncated. Counting stops once a counter reaches
                                // sensitivity plus one.
                                if (sensitivityNegativeCount < scrollSensitivity + 1)
                                    sensitivityNegativeCount += (offset - lastScrollPos);
                                if (sensitivityNegativeCount > scrollSensitivity) {
                                    changeScrollState(false);
                                }
                            } else if (offset < lastScrollPos) {
                                // A falling offset builds the opposite counter; passing the
                                // threshold passes true, which hides the button.
                                if (sensitivityPositiveCount < scrollSensitivity + 1)
                                    sensitivityPositiveCount += (lastScrollPos - offset);
                                if (sensitivityPositiveCount > scrollSensitivity) {
                                    changeScrollState(true);
                                }
                            }
                        }
                    } else {
                        offset = 0;
                        sensitivityNegativeCount = 0;
                        sensitivityPositiveCount = 0;
                    }
                    lastScrollPos = offset;
                }
            });
        }
    }


    private boolean isScrollDown;
    /**
     * Acts only when the direction changes, and resets both counters so the new direction must
     * build the full threshold again. isScrollDown starts false, so the first call with false does
     * nothing.
     */
    private void changeScrollState(boolean isDown) {
        if (isScrollDown != isDown) {
            sensitivityNegativeCount = 0;
            sensitivityPositiveCount = 0;
            isScrollDown = isDown;
            changeMuteBtnVisibility(isDown);
        }
    }


    private int sensitivityNegativeCount = 0;
    private int sensitivityPositiveCount = 0;
    private float lastScrollPos = 0;
    /**
     * Hiding moves the container down by its own height; showing returns it to its resting place.
     * Both take 400 ms.
     */
    private void changeMuteBtnVisibility(boolean isHide) {
        int height = muteBtnContainer.getHeight();
        if (isHide)
            muteBtnContainer.animate().translationY(height).setDuration(400).setInterpolator(new LinearOutSlowInInterpolator());
        else
            muteBtnContainer.animate().translationY(0).setDuration(400).setInterpolator(new LinearOutSlowInInterpolator());
    }


    /**
     * In the mute state the label reads "mute" on a gray background; otherwise it reads "un mute"
     * on a white one.
     */
    private void changeMuteState(boolean isMute) {
        if (isMute) {
            muteBtn.setTextValue(Main_App.getStr(R.string.mute));
            muteBtn.setIconValue(Main_App.getStr(R.string.icon_bell_empty_mute));
            HP_uiview.set_bg_Drawable(muteBtnContainer, R.drawable.icon_background_gray);
        } else {
            muteBtn.setTextValue(Main_App.getStr(R.string.un_mute));
            muteBtn.setIconValue(Main_App.getStr(R.string.icon_bell_empty));
            HP_uiview.set_bg_Drawable(muteBtnContainer, R.drawable.icon_background_white);
        }
    }


    /**
     * The reload waits one second after the pull-to-refresh gesture fires.
     */
    @Override
    protected void onRefreshViewTrigger(UIRefreshView RefreshView) {
        super.onRefreshViewTrigger(RefreshView);
        Misc_func.delay(1000, new Misc_func.closure() {
            @Override
            public void onCall() {
                initialize(true);
            }
        });
    }


    @Override
    public void onNeedRefresh() {
        super.onNeedRefresh();
        initialize(true);
    }


    /**
     * The loading indicator shown here is hidden only when the response for position 0 arrives.
     */
    private void loadTimeline() {
        indicatorLoaderShow();
        showTimelineCallback.onSendRequest(0);
    }


    private ListCallbackListener showTimelineCallback = new ListCallbackListener() {
        @Override
        public void onSendRequest(int position) {
            // Cached data is ignored because onCacheLoad is empty, so the list is filled only from
            // the network response.
            MDL_user.get_user_timeline(position, true, new completionHandlerWithCache() {
                @Override
                public void onCacheLoad(@NonNull ResponseData data) {
                }

                @Override
                public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                    setup_timeline_section(data,position);
                }
            });
        }
    };



    private void setup_timeline_section(ResponseData data, int position) {
        // Only the first page ends the loading state: it hides the indicator and schedules the
        // refresh view to close.
        if (position == 0) {
            indicatorLoaderHide();
            loadCompleted();
        }
        if (!data.isCorrect) {
            // If reauthorization succeeds, the whole timeline is requested again from position 0.
            handleErrorRequest(data.error, new AuthorizeHandler() {
                @Override
                public void onReAuthorize(boolean isReAuthorized) {
                    if (isReAuthorized) {
                        loadTimeline();
                    }
                }
            });
        }
        List<obj_timeline> list_obj = data.getDataObject();
        if (position == 0) {
            // A null list for the first page leaves the list view as it was. An empty list shows
            // the empty-timeline message instead.
            if (list_obj != null) {
                if (list_obj.size() == 0) {
                    listViewBackgroundLabel.setVisibility(View.VISIBLE);
                    listViewBackgroundLabel.setText(Main_App.getStr(R.string.timeline_empty_text));
                } else {
                    // The total parsed from resText is passed to the adapter; text that does not
                    // parse counts as 0.
                    Long total = Misc_func.parseLong(data.resText);
                    if (total == null) total = 0L;
                    console.log("totallll>>>><<< " + total);
                    // The last-read time is fetched before it is overwritten below, so the adapter
                    // receives the value that was stored before this load.
                    long last_time = Main_Settings.RetrieveLastReadTimelineTime();
                    String time_str = list_obj.get(0).time;
                    // The first item's time is stored as the new last-read time only if it parses
                    // to a positive number. Badges are cleared whenever it parses at all.
                    if (time_str != null) {
                        Long time = Misc_func.parseLong(time_str);
                        if (time != null) {
                            if (time > 0) Main_Settings.SaveReadTimelineTime(time);
                            removeBadges();
                        }
                    }
                    VerticalContentList_timeline adapter = new VerticalContentList_timeline(mContext, list_obj, showTimelineCallback, total, last_time);
                    listView.setAdapter(adapter);
                    listViewBackgroundLabel.setVisibility(View.GONE);
                    Animations.fadeIn(listView, 200);
                }
            }
        } else {
            // Later pages are added to the adapter already attached, at the position that was
            // requested.
            VerticalContentList_timeline adapter = (VerticalContentList_timeline) listView.getAdapter();
            adapter.addDataToList(position, list_obj);
        }
    }


    /**
     * Closes the refresh view one second after the first page is handled.
     */
    private void loadCompleted() {
        Misc_func.delay(1000, new Misc_func.closure() {
            @Override
            public void onCall() {
                hideRefreshView();
            }
        });
    }


    /**
     * Zeroes the global new-item count, removes the timeline badge from the main controller if
     * there is one, and cancels the last timeline notifications.
     */
    private void removeBadges() {
        Mutants.NEW_TIMELINE_COUNT = 0;
        FragmentNavigation main_controller = Mutants.getMainController();
        if(main_controller != null)
            main_controller.removeBottomNavigationBadge(BottomNavigationType.TIMELINE);
        TimelineManager.sharedInstance().cancelLastNotifications();
    }
}
