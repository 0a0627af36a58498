/*
 * Hosts the main signed-in screen. It has a five-tab bottom bar, and each tab has its own fragment
 * stack kept by FragNavController. It also has a side menu drawer and an edge drawer whose swipe
 * drags the top fragment off its stack. Through FragmentNavigation it offers push, pop, header,
 * badge and bottom-bar operations. onCreate runs initialize once to build the header, menu, bottom
 * bar and stacks and to open tab 4. onResume then applies new-event counts held in Mutants. Back
 * presses close the menu, pop the current stack, or at a stack root ask to exit. Picker results
 * and permission answers are passed on to static listeners.
 */
package com.teldabex.android;

import BottomNavigation.AHBottomNavigation;
import BottomNavigation.AHBottomNavigationItem;

import Custom.View.FontInstance;
import Custom.View.UIAdsAlert;
import Custom.View.UIAlertView;
import Custom.View.UIDrawerLayout;
import Custom.View.UIIconView;
import Custom.View.UILabel;

import FagmentNavigation.FragNavController;

import GlobalObjects.BottomNavigationType;
import GlobalObjects.FragmentNavigation;
import GlobalObjects.ResponseData;
import GlobalObjects.completionHandler;
import GlobalObjects.obj_fullScreen_ads;
import GlobalObjects.obj_global_item;
import GlobalObjects.obj_user;
import GlobalObjects.obj_user_board;

import Helper.HP_link;
import Helper.HP_uiview;
import Helper.Misc_func;

import IconDrawable.IconDrawable;
import IconDrawable.module.FontAwesomeIcons;

import ImageEditor.CropImage;

import Managers.UsersManager;

import Model.MDL_ads;

import Utils.FileChooser;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity registers itself as the main controller in Mutants only between onStart and onStop,
 * and it clears the IS_APP_INITIALIZED flag when destroyed.
 */
public class ContentActivity extends BaseAppCompactActivity implements FragmentNavigation {


    /**
     * Read once in initialize with getCurrentUserData(true). The favorite menu entry uses its id,
     * so it reflects the user as of activity creation.
     */
    private obj_user CurrentUser;
    private DrawerLayout mDrawerLayout;
    /**
     * Copied from the menu container's DrawerLayout params, so opening, closing and the open check
     * all use the side the layout puts the menu on.
     */
    private int menu_gravity; // menu gravity
    private LinearLayout menu_container;
    private RelativeLayout ContentContainer;
    private AHBottomNavigation bottomNavigation;
    private FragNavController fragNavController;
    private FragmentNavigation mFragmentNavigation;
    private UIDrawerLayout mEdgeDrawerLayout;
    /**
     * Width in pixels, refreshed on configuration change so that swipe offsets stay proportional
     * after rotation.
     */
    private float screenWidth;
    private DrawerLayout.DrawerListener drawerListener;

    /**
     * Delay in milliseconds between starting to close the menu and running the chosen menu action.
     */
    private static final int MENU_CLOSE_TIMEOUT = 250;

    @Override
    public void pushFragment(Fragment fragment) {
        // Before initialize builds the controller, a push is only logged and the fragment is
        // dropped.
        if (fragNavController != null) {
            fragNavController.push(fragment);
        } else {
            console.e("error", "fragNavController is Nulllllll------->");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // get screen size:
        screenWidth = Misc_func.getScreenSize(mContext).widthPixels;
        console.log("confchangeeeeeeeed");
    }

    @Override
    public void popFragment() {
        // A root fragment is never popped here, so this path never reaches the logout branch of
        // goBack.
        if (!isInRootFragment()) {
            goBack();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        console.log("content resummmed");
        // Runs on every resume, not just the first, so counts that arrive while the activity is in
        // the background are applied when it returns.
        checkNewEvents();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared again in onStop, so the controller is set only while the activity is started.
        Mutants.setMainController(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Mutants.setMainController(null);
    }

    @Override
    public void setHeaderTitle(String title) {
        setTitle(title);
    }

    @Override
    public void setHeaderTitleDrawable(Drawable image) {
        setTitleDrawable(image);
    }

    @Override
    public void setHeaderRightIcon(String icon) {
        setRightIcon(icon);
    }

    @Override
    public void setHeaderLeftIcon(String icon) {
        setLeftIcon(icon);
    }

    @Override
    public void setOnRightIconClickListener(View.OnClickListener click) {
        setRightClick(click);
    }

    @Override
    public void setOnLeftIconClickListener(View.OnClickListener click) {
        setLeftClick(click);
    }

    @Override
    public void showExitUserPrompt() {
        showLogoutPrompt();
    }

    /**
     * The animated path fades the bar and animates the content container's bottom margin over 400
     * ms. The non-animated path only switches visibility and leaves the margin as it is. Before
     * initialize the call does nothing.
     */
    @Override
    public void hideBottomNavigation(boolean isHide, boolean animate) {
        if (bottomNavigation != null) {
            if (animate) {

                if (isHide) {

                    Animations.fadeOut(bottomNavigation, 300);
                    Animation a = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            // Runs on every animation frame; interpolatedTime goes from 0 to 1
                            // across the 400 ms.
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ContentContainer.getLayoutParams();
                            params.bottomMargin = (int) (0 * interpolatedTime);
                            ContentContainer.setLayoutParams(params);
                        }
                    };

                    a.setDuration(400); // in ms
                    ContentContainer.startAnimation(a);
                } else {
                    Animations.fadeIn(bottomNavigation, 300);
                    // The target margin is the pixel value Misc_func.getPx gives for 55. Halfway
                    // through the animation (interpolatedTime 0.5) the margin is about half of it.
                    final int bottomMargin = Misc_func.getPx(55);
                    Animation a = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ContentContainer.getLayoutParams();
                            params.bottomMargin = (int) (bottomMargin * interpolatedTime);
                            ContentContainer.setLayoutParams(params);
                        }
                    };

                    a.setDuration(400); // in ms
                    ContentContainer.startAnimation(a);
                }

            } else {
                if (isHide) {
                    bottomNavigation.setVisibility(View.GONE);
                } else {
                    bottomNavigation.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void setBottomNavigationBadge(String count, BottomNavigationType item) {

        // The enum ordinal is used as the bar position, so BottomNavigationType's order must match
        // the item order added in initialize.
        if (bottomNavigation != null)
            bottomNavigation.setNotification(count, item.ordinal());

    }


    @Override
    public void removeBottomNavigationBadge(BottomNavigationType item) {

        // Setting an empty string as the notification removes the badge for that position.
        if (bottomNavigation != null)
            bottomNavigation.setNotification("", item.ordinal());

    }

    @Override
    public void refreshIfInPosition(BottomNavigationType item) {
        // This method has no null guard, so it must only run after initialize has created the bar
        // and the controller.
        if (bottomNavigation.getCurrentItem() == item.ordinal()) {
            fragNavController.refreshCurrentStack();
        }
    }

    @Override
    public void popFragmentAndRefresh() {
        // Example: a stack of 3 gives i = 3 and 2, which mark indices 1 and 0. Then the top one at
        // index 2 is popped. With a single fragment nothing happens.
        int count = fragNavController.getCurrentStack().size();
        if (count > 1) {
            // mark every fragment below the top one to refresh when it becomes visible again
            for (int i = count; i > 1; i--) {
                Fragment fragment = fragNavController.getCurrentStackFragmentWithNum(i - 2);
                // Only BaseFragment subclasses can be marked; other fragment types are skipped.
                if (fragment != null && fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).setRefreshWhenVisible(true);
                }
            }

            fragNavController.pop();
        }
    }

    @Override
    public void changeBottomNavigationDrawable(Drawable drawable, BottomNavigationType item) {
        if (bottomNavigation != null)
            bottomNavigation.setItemDrawable(drawable, item.ordinal());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        initialize(savedInstanceState);
    }


    /**
     * Callbacks for image picking. onSelectImage receives the picked URI, after the storage
     * permission has been granted if one was needed. onCropImage receives the URI from a
     * request-203 result.
     */
    public interface SelectImage {
        void onSelectImage(Uri selectedImage);

        void onCropImage(Uri result);
    }

    /**
     * Static, so it is shared across instances and stays set until replaced. Results are forwarded
     * only while it is non-null.
     */
    public static FileChooser.SelectFile selectFileListener;
    public static SelectImage selectImageListener;
    /**
     * Holds the picked image while the storage permission is requested, so
     * onRequestPermissionsResult can hand it on.
     */
    private Uri mCropImageUri;
    /**
     * Tab index recorded when a notification launch forces a tab change; initialize checks it
     * before falling back to tab 4.
     */
    private Integer needSwitchtoTab = null;


    /**
     * Makes initialize a one-time setup for this instance.
     */
    private boolean isInitialized = false;

    private void checkNewEvents() {

        // Tab 0 is the timeline stack and tab 1 the conversation stack, matching the fragment
        // order in initialize.
        if (Mutants.NEW_TIMELINE_COUNT > 0) {
            if (Mutants.IS_INTENT_FROM_NOTIFICATION) {
                needSwitchtoTab = 0;
                changeCurrentStack(needSwitchtoTab);
            } else
                setBottomNavigationBadge(String.valueOf(Mutants.NEW_TIMELINE_COUNT), BottomNavigationType.TIMELINE);
        }

        // This check runs after the timeline check. When launched from a notification with both
        // counts positive, the activity switches to tab 0 and then to tab 1, ending on
        // conversations.
        if (Mutants.NEW_CHAT_COUNT > 0) {

            if (Mutants.IS_INTENT_FROM_NOTIFICATION) {
                needSwitchtoTab = 1;
                changeCurrentStack(needSwitchtoTab);
            } else
                setBottomNavigationBadge(String.valueOf(Mutants.NEW_CHAT_COUNT), BottomNavigationType.CONVERSATION);
        }


    }


    private void initialize(Bundle savedInstanceState) {
        console.log("contentactivity : initialiedddd : " + isInitialized);
        if (!isInitialized) {
            // The ad request is delayed by FULL_SCREEN_ADS_TIMEOUT and skipped if the activity is
            // already finishing by then.
            Misc_func.delay(Const.FULL_SCREEN_ADS_TIMEOUT, new Misc_func.closure() {
                @Override
                public void onCall() {
                    if (!isFinishing()) {
                        requestFullScreenAds();
                    }
                }
            });
            // get screen size :
            screenWidth = Misc_func.getScreenSize(mContext).widthPixels;

            // The cast needs mContext to implement FragmentNavigation. This activity does, and the
            // menu actions send navigation through this reference.
            mFragmentNavigation = (FragmentNavigation) mContext;
            ActionBar act = getSupportActionBar();
            if (act != null) {
                act.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                act.setDisplayShowCustomEnabled(true);
                act.setDisplayShowHomeEnabled(false);
                act.setDisplayShowTitleEnabled(false);

                act.setCustomView(R.layout.page_header);
                // The custom header's parent is the Toolbar. Zeroing its content insets lets
                // page_header span the full width.
                Toolbar parent = (Toolbar) act.getCustomView().getParent();
                parent.setContentInsetsAbsolute(0, 0);
            }

            CurrentUser = UsersManager.sharedInstance().getCurrentUserData(true);

            mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawerLayout);
            mEdgeDrawerLayout = (UIDrawerLayout) findViewById(R.id.contentEdgeContainer);
            menu_container = (LinearLayout) findViewById(R.id.main_menu_container);


            DrawerLayout.LayoutParams param = (DrawerLayout.LayoutParams) menu_container.getLayoutParams();
            menu_gravity = param.gravity;


            // Only non-null if a listener was built earlier; a new one is created right after.
            if (drawerListener != null)
                mDrawerLayout.removeDrawerListener(drawerListener);

            // Uses the edge drawer as a swipe-back gesture. Dragging starts a drag-to-pop, each
            // slide moves it by a pixel offset, and the gesture ends either committed (drawer
            // fully opened) or cancelled (back to idle). At a stack root every callback is
            // skipped.
            drawerListener = new DrawerLayout.DrawerListener() {

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    if (fragNavController != null && !isInRootFragment()) {
                        // slideOffset runs from 0 to 1, so on a 1080-pixel-wide screen a half-open
                        // drawer drags the fragment 540 pixels.
                        float offset = screenWidth * slideOffset;
                        fragNavController.dragToPop(offset);
                    }
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    if (fragNavController != null && !isInRootFragment()) {
                        // true commits the pop because the swipe reached the fully open state.
                        fragNavController.endDragToPop(true);
                    }
                    // reset the edge drawer once the swipe has completed
                    mEdgeDrawerLayout.closeDrawer(drawerView, false);
                }

                @Override
                public void onDrawerClosed(View drawerView) {

                }

                @Override
                public void onDrawerStateChanged(int newState) {
                    // ViewDragHelper states come from the support library. DRAGGING marks the
                    // user's finger taking hold of the edge.
                    if (newState == ViewDragHelper.STATE_DRAGGING) {
                        if (fragNavController != null && !isInRootFragment()) {
                            fragNavController.startDragToPop();
                        }
                    }

                    if (newState == ViewDragHelper.STATE_IDLE) {
                        if (fragNavController != null && !isInRootFragment()) {
                            // Idle without a prior open means the swipe was released early, so the
                            // drag is ended without popping.
                            fragNavController.endDragToPop(false);
                        }
                    }
                }
            };

            // A transparent scrim keeps the edge drawer from dimming the content while it is being
            // swiped.
            mEdgeDrawerLayout.setScrimColor(Color.TRANSPARENT);
            mEdgeDrawerLayout.addDrawerListener(drawerListener);

            UIIconView right_icon = (UIIconView) findViewById(R.id.header_right_icon);
            // This is the first right-icon action. setRightClick, called through
            // setOnRightIconClickListener, replaces it.
            right_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menu_toggle();
                }
            });


            LinearLayout my_items = (LinearLayout) findViewById(R.id.main_menu_action_myItems);
            LinearLayout my_boards = (LinearLayout) findViewById(R.id.main_menu_action_my_boards);
            LinearLayout my_followed = (LinearLayout) findViewById(R.id.main_menu_action_my_followed);
            LinearLayout my_favorite = (LinearLayout) findViewById(R.id.main_menu_action_my_favorite);
            LinearLayout categories = (LinearLayout) findViewById(R.id.main_menu_action_categories);
            LinearLayout settings = (LinearLayout) findViewById(R.id.main_menu_action_settings);
            LinearLayout download_management = (LinearLayout) findViewById(R.id.main_menu_action_download_management);
            LinearLayout help = (LinearLayout) findViewById(R.id.main_menu_action_help);
            LinearLayout exit = (LinearLayout) findViewById(R.id.main_menu_action_exit);


            // Each menu action below first toggles (closes) the drawer, then runs its navigation
            // after MENU_CLOSE_TIMEOUT.
            my_items.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menu_toggle();
                    Misc_func.delay(MENU_CLOSE_TIMEOUT, new Misc_func.closure() {
                        @Override
                        public void onCall() {
                            HP_link.goToUserSentItems(mFragmentNavigation, null, Main_App.getStr(R.string.my_items));
                        }
                    });

                }
            });

            my_boards.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The drawer stays open if no board is chosen (null), and is closed only when
                    // a board is picked.
                    ShowUserBoards(true, true, new BaseView.BoardSelectionHandler() {
                        @Override
                        public void onSelect(@Nullable final obj_user_board board) {

                            if (board != null) {

                                menu_toggle();
                                Misc_func.delay(MENU_CLOSE_TIMEOUT, new Misc_func.closure() {
                                    @Override
                                    public void onCall() {
                                        HP_link.goToUserBoard(mFragmentNavigation, board.id, board.title);
                                    }
                                });

                            }
                        }
                    });
                }
            });

            my_followed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menu_toggle();
                    Misc_func.delay(MENU_CLOSE_TIMEOUT, new Misc_func.closure() {
                        @Override
                        public void onCall() {
                            HP_link.goToUserSubscription(mFragmentNavigation, Main_App.getStr(R.string.my_followed));
                        }
                    });
                }
            });

            my_favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menu_toggle();
                    Misc_func.delay(MENU_CLOSE_TIMEOUT, new Misc_func.closure() {
                        @Override
                        public void onCall() {
                            HP_link.goToUserLikedItems(mFragmentNavigation, CurrentUser.id, Main_App.getStr(R.string.my_favorite));
                        }
                    });
                }
            });

            categories.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menu_toggle();
                    Misc_func.delay(MENU_CLOSE_TIMEOUT, new Misc_func.closure() {
                        @Override
                        public void onCall() {
                            pushFragment(CategoriesFragment.newInstance());
                        }
                    });
                }
            });

            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menu_toggle();
                    Misc_func.delay(MENU_CLOSE_TIMEOUT, new Misc_func.closure() {
                        @Override
                        public void onCall() {
                            // The controller and bar must both exist. Tab 3 is the profile stack,
                            // which is then popped back to its root fragment.
                            if (fragNavController != null && bottomNavigation != null) {
                                changeCurrentStack(3);
                                goToRootFragment();
                            }
                        }
                    });
                }
            });

            download_management.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menu_toggle();
                    Misc_func.delay(MENU_CLOSE_TIMEOUT, new Misc_func.closure() {
                        @Override
                        public void onCall() {
                            // Switches to the profile stack (tab 3) and pushes the download screen
                            // onto it, keeping whatever that stack already held.
                            if (fragNavController != null && bottomNavigation != null) {
                                changeCurrentStack(3);
                                pushFragment(DownloadManagementFragment.newInstance());
                            }
                        }
                    });
                }
            });

            help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menu_toggle();
                    Misc_func.delay(MENU_CLOSE_TIMEOUT, new Misc_func.closure() {
                        @Override
                        public void onCall() {
                            obj_global_item item = new obj_global_item();
                            item.id = "6056";
                            pushFragment(ShowRawItemFragment.newInstance(item));
                        }
                    });
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menu_toggle();
                    Misc_func.delay(MENU_CLOSE_TIMEOUT, new Misc_func.closure() {
                        @Override
                        public void onCall() {
                            showLogoutPrompt();
                        }
                    });
                }
            });

            // bottom nav vars :
            bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);

            // Icons are created here and given to the bar items in the same tab order as the
            // fragments list.
            IconDrawable home_drawable = new IconDrawable(this, FontAwesomeIcons.ICON_HOME).actionBarSize();
            IconDrawable profile_drawable = new IconDrawable(this, FontAwesomeIcons.ICON_PROFILE).actionBarSize();
            IconDrawable upload_image_drawable = new IconDrawable(this, FontAwesomeIcons.ICON_UPLOAD_IMAGE).actionBarSize();
            IconDrawable conversation_drawable = new IconDrawable(this, FontAwesomeIcons.ICON_CONVERSATION).actionBarSize();
            conversation_drawable.setPaddingIcon(0);

            // The timeline item's icon depends on the stored mute setting and is chosen once, at
            // setup.
            final boolean isInMuteState = Main_Settings.getTimelineMute();
            final FontAwesomeIcons currentIcon = isInMuteState ? FontAwesomeIcons.ICON_TIMELINE_MUTE : FontAwesomeIcons.ICON_TIMELINE;
            IconDrawable timeline_drawable = new IconDrawable(this, currentIcon).actionBarSize();
            AHBottomNavigationItem item1 = new AHBottomNavigationItem(Main_App.getStr(R.string.home), home_drawable, Color.parseColor("#f6f6f6"));
            AHBottomNavigationItem item2 = new AHBottomNavigationItem(Main_App.getStr(R.string.my_profile), profile_drawable, Color.parseColor("#f6f6f6"));
            AHBottomNavigationItem item3 = new AHBottomNavigationItem(Main_App.getStr(R.string.upload_photo), upload_image_drawable, Color.parseColor("#f6f6f6"));
            AHBottomNavigationItem item4 = new AHBottomNavigationItem(Main_App.getStr(R.string.conversation), conversation_drawable, Color.parseColor("#f6f6f6"));
            AHBottomNavigationItem item5 = new AHBottomNavigationItem(Main_App.getStr(R.string.timeline), timeline_drawable, Color.parseColor("#f6f6f6"));


            // Add items
            bottomNavigation.addItem(item5);
            bottomNavigation.addItem(item4);
            bottomNavigation.addItem(item3);
            bottomNavigation.addItem(item2);
            bottomNavigation.addItem(item1);
            bottomNavigation.setTitleTypeface(FontInstance.sharedInstance(mContext, Const.FONT_MAIN).getFont());

            // Set background color
            bottomNavigation.setDefaultBackgroundColor(Color.parseColor("#f6f6f6"));

            // Disable the translation inside the CoordinatorLayout
            bottomNavigation.setBehaviorTranslationEnabled(false);

            bottomNavigation.setAccentColor(Color.parseColor("#F63D2B"));
            bottomNavigation.setForceTint(true);
            bottomNavigation.setForceTitlesDisplay(true);

            // Colored BottomNavigation
            bottomNavigation.setColoredModeColors(HP_uiview.getColor(this, R.color.Teldabex), Color.parseColor("#aaaaaa"));

            bottomNavigation.setColored(true);

            // Set notification color
            bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#f10a21"));

            // List index equals bar position and tab index. changeCurrentStack, switchTab and
            // badge ordinals all depend on this order.
            List<Fragment> fragments = new ArrayList<>(5);

            fragments.add(TimelineFragment.newInstance());
            fragments.add(ConversationFragment.newInstance());
            fragments.add(UploadPhotoFragment.newInstance());
            fragments.add(ProfileFragment.newInstance());
            fragments.add(ContentMainFragment.newInstance());


            // savedInstanceState is passed in so the controller can restore the stacks it wrote
            // out in onSaveInstanceState.
            fragNavController = new FragNavController(savedInstanceState, getSupportFragmentManager(), R.id.contentContainer, fragments);

            ContentContainer = (RelativeLayout) findViewById(R.id.contentContainer);

            bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
                @Override
                public boolean onTabSelected(int position, boolean wasSelected) {
                    // Tapping the tab that is already selected pops its stack back to the root
                    // instead of switching.
                    if (wasSelected) {
                        goToRootFragment();
                    } else {
                        // Positions outside 0 to 4 fall through without switching a tab, but the
                        // selection is still accepted by returning true.
                        switch (position) {
                            case 0:
                                fragNavController.switchTab(0);
                                break;
                            case 1:
                                fragNavController.switchTab(1);
                                break;
                            case 2:
                                fragNavController.switchTab(2);
                                break;
                            case 3:
                                fragNavController.switchTab(3);
                                break;
                            case 4:
                                fragNavController.switchTab(4);
                                break;
                        }
                    }
                    return true;
                }
            });
            bottomNavigation.setOnNavigationPositionListener(new AHBottomNavigation.OnNavigationPositionListener() {
                @Override
                public void onPositionChange(int y) {

                }
            });

            // Opens the pending tab if one was recorded, otherwise tab 4 (home). isInitialized is
            // only set after this point.
            if (needSwitchtoTab != null) {
                changeCurrentStack(needSwitchtoTab);
            } else {
                changeCurrentStack(4);
            }
            isInitialized = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the per-tab fragment stacks so the constructor in initialize can rebuild them.
        if (fragNavController != null)
            fragNavController.onSaveInstanceState(outState);
    }

    /**
     * Keeps the bar highlight and the shown stack in step. Before initialize has created both, the
     * call does nothing.
     */
    private void changeCurrentStack(int index) {
        if (bottomNavigation != null && fragNavController != null) {
            bottomNavigation.setCurrentItem(index);
            fragNavController.switchTab(index);
        }
    }

    @Override
    public void onBackPressed() {
        // With the menu open, Back only closes it and never pops or exits.
        if (mDrawerLayout.isDrawerOpen(menu_gravity)) {
            mDrawerLayout.closeDrawer(menu_gravity);
        } else {
            backPressed();
        }
    }

    private void backPressed() {
        // At a stack root, Back asks before leaving; deeper in a stack it pops one fragment.
        if (isInRootFragment()) {
            showExitPrompt();
        } else {
            goBack();
        }
    }

    private void showExitPrompt() {
        final UIAlertView alertView = new UIAlertView(ContentActivity.this, UIAlertView.ActionType.PROMPT);
        alertView.setItemTitle(Main_App.getStr(R.string.exit));
        alertView.setItemDescription(Main_App.getStr(R.string.are_you_sure_to_exit));

        alertView.setOnAcceptBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertView.dismiss();
                // The 10 ms delay lets the dialog dismiss first. The result then carries the
                // force-exit extra with RESULT_OK to whichever activity started this one.
                Misc_func.delay(10, new Misc_func.closure() {
                    @Override
                    public void onCall() {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra(MainActivity.IS_FORCE_EXIT_APP_EXTRA, true);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                });

            }
        });
        alertView.show();
    }

    private void showLogoutPrompt() {
        final UIAlertView alertView = new UIAlertView(ContentActivity.this, UIAlertView.ActionType.PROMPT);
        alertView.setItemTitle(Main_App.getStr(R.string.exit));
        alertView.setItemDescription(Main_App.getStr(R.string.are_you_sure_to_logout));

        alertView.setOnAcceptBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertView.dismiss();
                // Logout runs 10 ms after dismissal, the same pattern as the exit prompt.
                Misc_func.delay(10, new Misc_func.closure() {
                    @Override
                    public void onCall() {
                        logoutUser();
                    }
                });
            }
        });
        alertView.show();
    }

    private void requestFullScreenAds() {
        MDL_ads.get_full_screen_ads(Misc_func.getScreenSize(mContext), new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull final ResponseData data) {
                // Walks the returned ads in order and shows only the first one whose image isn't
                // expired. The return stops any further alerts for this response.
                if (data.isCorrect) {
                    List<obj_fullScreen_ads> ads_list = data.getDataObject();
                    if (ads_list != null) {
                        for (obj_fullScreen_ads ads : ads_list) {
                            // isFinishing is checked again here because the response arrives
                            // asynchronously and the activity may be closing.
                            if (!Main_Settings.isFullScreenAdsExpired(ads.image) && !isFinishing()) {
                                UIAdsAlert adsAlert = new UIAdsAlert(mContext);
                                adsAlert.startPending(ads.link, ads.image, ContentActivity.this);
                                return;
                            }
                        }
                    }
                }
            }
        });
    }

    private void setTitle(String title) {
        // A text title and a title image cancel each other out: this clears the image, and
        // setTitleDrawable clears the text.
        UILabel title_label = (UILabel) findViewById(R.id.header_title);
        title_label.setText(title);

        ImageView imageView = (ImageView) findViewById(R.id.header_title_image);
        imageView.setImageDrawable(null);
    }

    private void setTitleDrawable(Drawable image) {
        UILabel title_label = (UILabel) findViewById(R.id.header_title);
        title_label.setText("");

        final ImageView imageView = (ImageView) findViewById(R.id.header_title_image);
        imageView.setImageDrawable(image);
    }

    private void setLeftIcon(String icon) {
        UIIconView left_icon = (UIIconView) findViewById(R.id.header_left_icon);
        // The icon is set as text on a UIIconView, so callers pass icon strings rather than
        // drawables.
        left_icon.setText(icon);
    }

    private void setRightIcon(String icon) {
        UIIconView right_icon = (UIIconView) findViewById(R.id.header_right_icon);
        right_icon.setText(icon);
    }

    private void setRightClick(View.OnClickListener click) {

        UIIconView right_icon = (UIIconView) findViewById(R.id.header_right_icon);
        right_icon.setOnClickListener(click);
    }

    private void setLeftClick(View.OnClickListener click) {

        UIIconView left_icon = (UIIconView) findViewById(R.id.header_left_icon);
        left_icon.setOnClickListener(click);
    }

    private void goBack() {
        // A one-fragment stack here logs the user out. popFragment avoids this case, but
        // backPressed also routes here only when not at a root.
        if (fragNavController.getCurrentStack().size() == 1) {
            logoutUser();
        } else {
            fragNavController.pop();
        }
    }

    private void logoutUser() {
        // Calls the base back handling directly, skipping this class's drawer and exit-prompt
        // logic. Only then does it log the user out.
        super.onBackPressed();
        UsersManager.sharedInstance().LogoutUser();
    }


    /**
     * A stack holding exactly one fragment counts as the root. This needs fragNavController to be
     * set.
     */
    private boolean isInRootFragment() {
        return fragNavController.getCurrentStack().size() == 1;
    }

    private void goToRootFragment() {
        int count = fragNavController.getCurrentStack().size();

        // Pops until one fragment is left. For example, a stack of 4 pops 3 times and then breaks;
        // the count only caps the number of iterations.
        for (int i = 0; i < count; i++) {
            if (!isInRootFragment())
                fragNavController.pop();
            else
                break;
        }

    }

    private void menu_toggle() {


        // Called before mDrawerLayout is found, it does nothing.
        if (mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(menu_gravity)) {
                mDrawerLayout.closeDrawer(menu_gravity);
            } else {
                mDrawerLayout.openDrawer(menu_gravity);
            }
        }
    }

    /**
     * requestPermissions is the platform Activity method from API 23; the NewApi lint warning is
     * suppressed for this method.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // File picks are forwarded only on success and only if a listener is set; data must carry
        // the chosen URI.
        if (requestCode == FileChooser.FILE_SELECT_CODE && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            if (selectFileListener != null) {
                selectFileListener.onFileSelected(uri);
            }
        }

        if (requestCode == 200 && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            // check whether permission to read external storage is still needed
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
            } else {
                if (selectImageListener != null) {
                    selectImageListener.onSelectImage(imageUri);
                }
            }

        }

        // Results under code 203 are unpacked through CropImage. RESULT_OK forwards the result
        // URI, resultCode 204 shows the crop-failed alert, and any other code is ignored.
        if (requestCode == 203) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                if (selectImageListener != null) {
                    selectImageListener.onCropImage(result.getUri());
                }

            } else if (resultCode == 204) {
                HP_uiview.showAlert(this, R.string.crop_image_failed_description);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            // An empty grant array, for example when the request was interrupted, is treated as a
            // denial and shows the permission-required alert.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (selectImageListener != null && mCropImageUri != null) {
                    selectImageListener.onSelectImage(mCropImageUri);
                }
            } else {
                HP_uiview.showAlert(this, R.string.permission_required_description);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting the flag when the activity is destroyed lets the app treat its next start as
        // uninitialized.
        Mutants.IS_APP_INITIALIZED = false;
        console.log("destroyeee =>contentActivity");
    }


}
