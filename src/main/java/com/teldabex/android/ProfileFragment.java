/*
 * Shows the signed-in user's profile: name, avatar, four counters and a set of navigation buttons.
 * After the entry animation, onStartAfterAnimation calls initialize, which binds the views and
 * click listeners and then calls loadUserData. loadUserData first fills the name and avatar from
 * locally held user data, shows the loader, and requests the user info. Both the cached and the
 * server responses pass through setUserData. The view fields are assigned only in initialize, so
 * loadUserData and setUserData depend on it having run, and the data is requested again whenever
 * the fragment becomes visible after its first showing.
 */
package com.teldabex.android;

import AVIndicator.AVLoadingIndicatorView;

import Custom.View.UILabel;

import GlobalObjects.AuthorizeHandler;
import GlobalObjects.ResponseData;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_user;

import Helper.HP_image;
import Helper.HP_link;

import Managers.UsersManager;

import Model.MDL_user;

import Utils.ImageTransform;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ProfileFragment extends BaseFragment {
    // View
    ImageView userAvatar;
    /**
     * Shown while the user-info request runs; setUserData hides it only when the server response
     * arrives, not on the cached one.
     */
    AVLoadingIndicatorView loader;
    /**
     * Assigned in initialize; filled only from a correct response whose data counts as changed.
     */
    UILabel postCount,followedCount,followerCount,favoriteCount;
    UILabel userName;

    //__________________________________________________________________________________________________________________________________
    //____________________________________________________________FRAGMENT____________________________________________________________
    //__________________________________________________________________________________________________________________________________

    public static ProfileFragment newInstance() {
        // No arguments are needed, so an empty bundle is attached.
        Bundle args = new Bundle();
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }


    @Override
    public void onStartAfterAnimation() {
        super.onStartAfterAnimation();
        // Binding runs here rather than in onCreateView, so view lookups and the first data
        // request start only once the transition has finished.
        initialize();
    }
    //__________________________________________________________________________________________________________________________________
    //____________________________________________________________NAVIGATION__________________________________________________________
    //__________________________________________________________________________________________________________________________________
    @Override
    public void loadNavigationBar() {
        super.loadNavigationBar();
        // Navigation can be null; in that case the header title and search icon are left as they
        // are.
        if (mFragmentNavigation != null) {
            mFragmentNavigation.setHeaderTitle(Main_App.getStr(R.string.my_profile));
            mFragmentNavigation.setHeaderLeftIcon(Const.ICON_SEARCH);
            mFragmentNavigation.setOnLeftIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HP_link.goToSearchFragment(mFragmentNavigation);
                }
            });
        }
    }
    //__________________________________________________________________________________________________________________________________
    //____________________________________________________________WORK WITH VIEW______________________________________________________
    //__________________________________________________________________________________________________________________________________
    /**
     * initialize view and variables
     */
    private void initialize() {
        View view = getView();
        // With no view, nothing is bound and no data is loaded.
        if (view != null) {
            // find views
            loader = view.findViewById(R.id.profile_user_data_loader);
            postCount = view.findViewById(R.id.profile_user_data_post_count);
            followedCount = view.findViewById(R.id.profile_user_data_followed_count);
            followerCount = view.findViewById(R.id.profile_user_data_follower_count);
            favoriteCount = view.findViewById(R.id.profile_user_data_favorite_count);
            userName = view.findViewById(R.id.profile_user_data_username);
            userAvatar = view.findViewById(R.id.profile_user_data_avatar);

            // buttons
            LinearLayout postContainer = view.findViewById(R.id.profile_post_count_container);
            LinearLayout favoriteContainer = view.findViewById(R.id.profile_favorite_count_container);
            LinearLayout followedContainer = view.findViewById(R.id.profile_followed_count_container);
            LinearLayout followerContainer = view.findViewById(R.id.profile_follower_count_container);

            postContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes null where the favorites button passes the current user's id.
                    HP_link.goToUserSentItems(mFragmentNavigation, null, Main_App.getStr(R.string.my_items));
                }
            });
            favoriteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user is read at click time, so the id is whoever is current when the
                    // button is tapped.
                    obj_user userData = UsersManager.sharedInstance().getCurrentUserData(true);
                    HP_link.goToUserLikedItems(mFragmentNavigation, userData.id, Main_App.getStr(R.string.my_favorite));
                }
            });
            followedContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HP_link.goToUserFollowedList(mFragmentNavigation);
                }
            });
            followerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HP_link.goToUserFollowerList(mFragmentNavigation);
                }
            });

            // Without navigation, the edit, password, downloads, contact, exit and avatar taps get
            // no listener at all, but the counter containers above still do.
            if (mFragmentNavigation != null) {
                LinearLayout edit_user_btn = view.findViewById(R.id.profile_edit_user_specification_btn);
                LinearLayout edit_password_btn = view.findViewById(R.id.profile_edit_password_btn);
                LinearLayout download_manager_btn = view.findViewById(R.id.profile_download_manager_btn);
                LinearLayout contact_us_btn = view.findViewById(R.id.profile_contact_us_btn);
                LinearLayout exit_btn = view.findViewById(R.id.profile_exit_btn);

                // set onClick
                edit_user_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startFragment(EditUserSpecificationFragment.newInstance());
                    }
                });
                // Tapping the avatar opens the same edit screen as the edit button.
                userAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startFragment(EditUserSpecificationFragment.newInstance());
                    }
                });
                edit_password_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startFragment(ChangeUserPasswordFragment.newInstance());
                    }
                });
                download_manager_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startFragment(DownloadManagementFragment.newInstance());
                    }
                });
                contact_us_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startFragment(ContactUsFragment.newInstance());
                    }
                });
                exit_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFragmentNavigation.showExitUserPrompt();
                    }
                });
            }
            // load user data
            loadUserData();

        }
    }


    //__________________________________________________________________________________________________________________________________
    //____________________________________________________________REQUEST AND DATA HANDLER____________________________________________
    //__________________________________________________________________________________________________________________________________

    /***
     Load user data
     */
    private void loadUserData() {
        // The name is cleared and then set from local data, so the last known name shows before
        // any response arrives.
        userName.setText("");
        obj_user userData = UsersManager.sharedInstance().getCurrentUserData(false);
        HP_image.setImage(userData.image, userAvatar, new ImageTransform());
        userName.setText(userData.fullname);
        // Made visible on every call, including the reload after re-authorization and each return
        // to visibility.
        loader.setVisibility(View.VISIBLE);
        // A cached response is always treated as changed and as coming from cache; the server
        // response carries its own changed flag.
        MDL_user.get_userInfo(new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData response) {
                setUserData(response, true, true);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData response, boolean isDataChanged) {
                setUserData(response, isDataChanged, false);
            }
        });
    }

    /**
     * Set user data in view
     * @param response response data
     * @param isDataChanged whether the data differs from what is shown
     * @param isFromCache is from cached or from server
     */
    private void setUserData(ResponseData response, boolean isDataChanged, boolean isFromCache) {
        // A failed cached response is dropped silently, with no error handling and the loader
        // still showing, because the server response is still to come.
        if (isFromCache) {
            if (!response.isCorrect) {
                return;
            }
        }
        else {
            // Any server response hides the loader, whether it succeeded or not.
            loader.setVisibility(View.INVISIBLE);
        }
        if (response.isCorrect) {
            // For example, if the cache shows counts and the server reports no change, the cached
            // values stay on screen and only the loader is hidden.
            if (isDataChanged) {
                obj_user userData = response.getDataObject(true);
                // A correct response with no data object leaves the views unchanged.
                if (userData != null) {
                    postCount.setText(userData.itemCount);
                    followerCount.setText(userData.followerCount);
                    followedCount.setText(userData.followedCount);
                    favoriteCount.setText(userData.likeCount);
                    userName.setText(userData.fullname);
                }
            }
        }
        else {
            // Only server failures reach this branch; after a successful re-authorization the
            // whole load runs again, starting with the local data.
            handleErrorRequest(response.error, new AuthorizeHandler() {
                @Override
                public void onReAuthorize(boolean isReAuthorized) {
                    if (isReAuthorized) {
                        loadUserData();
                    }
                }
            });
        }
    }


    //__________________________________________________________________________________________________________________________________
    //_____________________________________________________OVERRIDE OR LISTENERS______________________________________________________
    //__________________________________________________________________________________________________________________________________
    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // The first load comes from initialize, so only later transitions to visible trigger a
        // reload.
        if (!isFirstShowing()) {
            if (visible) {
                // reload data from server
                loadUserData();
            }
        }
    }
}
