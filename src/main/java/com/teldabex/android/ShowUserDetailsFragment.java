/*
 * Shows a user's profile. The user passed in as JSON is restored in onCreate, and once the enter
 * animation ends the views are bound and the full profile is requested from the server, with the
 * cached copy ignored. A successful reply replaces the stored user, fills the labels, image and
 * follow switch, and then starts a second request for the user's boards, which are added as
 * tappable rows. The follow switch sends follow or unfollow requests and shows a waiting state
 * until the reply comes. Failed requests go through handleErrorRequest, and a successful
 * re-authorization repeats the request that failed.
 */
package com.teldabex.android;

import CircularProgressView.CircularProgressView;

import Custom.View.UIButtonWithIcon;
import Custom.View.UILabel;
import Custom.View.UISwitchButton;

import GlobalObjects.AuthorizeHandler;
import GlobalObjects.ResponseData;
import GlobalObjects.ResponseError;
import GlobalObjects.ToastType;
import GlobalObjects.completionHandler;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_user;
import GlobalObjects.obj_user_board;

import Helper.HP_image;
import Helper.HP_link;
import Helper.HP_string;
import Helper.Misc_func;

import Model.MDL_user;

import Utils.ImageTransform;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;

import java.util.List;

public class ShowUserDetailsFragment extends BaseFragment {

    /**
     * Starts as the user restored from the arguments, which is enough for the header title and the
     * id of the first request, and is replaced by the server's copy once setup_user gets a valid
     * reply.
     */
    private obj_user ItemObject;

    ImageView ItemImage;
    UILabel ItemTitle;
    UILabel ItemDescription;
    UISwitchButton ItemFollowAction_btn;
    UILabel ItemUsername;
    UILabel ItemRegisterTime;
    UILabel ItemAddress;
    UIButtonWithIcon ItemSentItems_btn;
    UIButtonWithIcon ItemFavoriteItems_btn;
    LinearLayout ItemBoardListContainer;
    CircularProgressView ItemBoardListLoader;

    /**
     * Kept as a field because it is hidden before the enter animation and faded in later from
     * setup_user.
     */
    ScrollView scrollView;

    /**
     * The whole user object, not just an id, is stored as JSON under the key "ItemId"; onCreate
     * reads the same key back.
     */
    public static ShowUserDetailsFragment newInstance(obj_user item) {
        Bundle args = new Bundle();
        Gson gson = new Gson();
        String json = gson.toJson(item);
        args.putString("ItemId",json);
        ShowUserDetailsFragment f = new ShowUserDetailsFragment();
        f.setArguments(args);
        return f;
    }

    public ShowUserDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_show_user_details, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments or no "ItemId" entry, ItemObject stays null, and the header title is
        // then never set.
        Bundle args = getArguments();
        if(args != null) {
            Gson gson = new Gson();
            String json = args.getString("ItemId");
            if(json != null) {
                ItemObject = gson.fromJson(json, obj_user.class);
            }
        }
    }

    @Override
    public void onStartBeforeAnimation() {
        super.onStartBeforeAnimation();
        View view = getView();
        // Hides the content so that empty labels are not seen while the profile loads.
        if(view != null) {
            scrollView = view.findViewById(R.id.show_user_details_scrollView);
            scrollView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStartAfterAnimation() {
        super.onStartAfterAnimation();
        // Binding the views and starting the network request wait until the enter animation has
        // finished.
        initialize();
    }

    @Override
    public void loadNavigationBar() {
        super.loadNavigationBar();
        // Called once by the base class and again from setup_user after ItemObject is replaced, so
        // the title follows the server's full name.
        if(ItemObject != null && ItemObject.fullname != null && mFragmentNavigation != null) {
            mFragmentNavigation.setHeaderTitle(ItemObject.fullname);
        }
    }

    private void initialize() {
        View view = getView();
        if(view != null) {
            ItemImage = view.findViewById(R.id.show_user_details_image);
            ItemTitle = view.findViewById(R.id.show_user_details_title);
            ItemDescription = view.findViewById(R.id.show_user_details_description);
            ItemFollowAction_btn = view.findViewById(R.id.show_user_details_followAction_btn);
            ItemUsername = view.findViewById(R.id.show_user_details_username);
            ItemRegisterTime = view.findViewById(R.id.show_user_details_registerDate);
            ItemAddress = view.findViewById(R.id.show_user_details_address);
            ItemFavoriteItems_btn = view.findViewById(R.id.show_user_details_favoriteItems_btn);
            ItemSentItems_btn = view.findViewById(R.id.show_user_details_sentItems_btn);
            ItemBoardListContainer = view.findViewById(R.id.show_user_details_boardListContainer);
            ItemBoardListLoader = view.findViewById(R.id.show_user_details_boardListLoader);

            // The views are bound first, because setup_user and the board methods use these fields
            // in the reply callbacks.
            loadUserData();
        }
    }

    private void loadUserData() {
        // The loader is hidden in setup_user, on success and on failure alike.
        indicatorLoaderShow();
        MDL_user.get_userInfo(ItemObject.id, true, new completionHandlerWithCache() {
            // Cached data is ignored, and the screen is filled only from the network reply.
            @Override
            public void onCacheLoad(@NonNull final ResponseData data) {

            }

            @Override
            public void onRequestLoad(@NonNull final ResponseData data, boolean isDataChanged) {
                setup_user(data);
            }
        });
    }

    private void setup_user(final ResponseData data) {

        indicatorLoaderHide();

        // Both navigation buttons are wired before the reply is checked, and they read ItemObject
        // at click time, so they use the server's copy once it has replaced the passed-in one.
        ItemSentItems_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ItemObject != null) {
                    HP_link.goToUserSentItems(mFragmentNavigation, ItemObject.id, Main_App.getStr(R.string.user_sent_items_text, ItemObject.fullname));
                }
            }
        });

        ItemFavoriteItems_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ItemObject != null) {
                    HP_link.goToUserLikedItems(mFragmentNavigation, ItemObject.id, Main_App.getStr(R.string.user_liked_items_text, ItemObject.fullname));
                }
            }
        });

        if(data.isCorrect) {
            final obj_user user_obj = data.getDataObject(true);
            if(user_obj != null) {
                // Replacing the stored user before loadNavigationBar lets the title show the
                // server's full name.
                ItemObject = user_obj;
                loadNavigationBar();
                Animations.fadeIn(scrollView, 400);

                ItemTitle.setText(user_obj.fullname);
                ItemDescription.setText(user_obj.about);
                // The ImageTransform argument of 10 is applied to the profile image.
                HP_image.setImage(user_obj.image, ItemImage, new ImageTransform(10));

                // The switch is set only when isFollowed has a value: "1" means ON, and any other
                // non-empty value means OFF. A null or empty value leaves the switch in its
                // current state.
                if(user_obj.isFollowed != null && !user_obj.isFollowed.isEmpty()) {
                    ItemFollowAction_btn.setState(("1".equals(user_obj.isFollowed)) ? UISwitchButton.buttonState.ON : UISwitchButton.buttonState.OFF);
                }

                ItemFollowAction_btn.setOnClicksListener(new UISwitchButton.ClickListener() {
                    @Override
                    public void onClick(UISwitchButton.buttonState state) {
                        // The switch reports its state before the tap, so OFF means the user is
                        // not yet followed and a follow request is sent, while ON sends an
                        // unfollow.
                        if(state == UISwitchButton.buttonState.OFF)
                            followUser(true, user_obj.id);
                        if(state == UISwitchButton.buttonState.ON)
                            followUser(false, user_obj.id);
                    }
                });

                ItemUsername.setText(user_obj.username);
                if(user_obj.createTime != null) {
                    ItemRegisterTime.setText(HP_string.elapsed_time(user_obj.createTime));
                }
                ItemAddress.setText(user_obj.address);

                // The boards are requested only after the profile has loaded successfully.
                createUserBoards();
            }
        } else {
            // A non-null error other than UN_AUTHORIZED closes the screen with an error toast. An
            // unauthorized error, or a null error, goes to handleErrorRequest, and the whole
            // profile is loaded again if re-authorization succeeds.
            if(data.error != null && data.error.type != ResponseError.errorType.UN_AUTHORIZED) {
                GoBackWithToast(data.error.value(), ToastType.ERROR);
            } else {
                handleErrorRequest(data.error, new AuthorizeHandler() {
                    @Override
                    public void onReAuthorize(boolean isReAuthorized) {
                        if(isReAuthorized) {
                            loadUserData();
                        }
                    }
                });
            }
        }
    }

    /**
     * follow or unfollow a user
     */
    private void followUser(final boolean isFollow, final String userId) {
        // WAITING is shown until the request returns. The target state is set only on success.
        ItemFollowAction_btn.setState(UISwitchButton.buttonState.WAITING);

        // Following turns the switch ON and unfollowing turns it OFF, once the server confirms.
        final UISwitchButton.buttonState new_state = ((isFollow) ? UISwitchButton.buttonState.ON : UISwitchButton.buttonState.OFF);

        MDL_user.follow_user(userId, isFollow, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull final ResponseData data) {
                if (data.isCorrect) {
                    ItemFollowAction_btn.setState(new_state);
                } else {
                    handleErrorRequest(data.error, new AuthorizeHandler() {
                        @Override
                        public void onReAuthorize(boolean isReAuthorized) {
                            if (isReAuthorized) {
                                // The same request is sent again after re-authorization. If
                                // re-authorization fails, resetState returns the switch from
                                // WAITING.
                                followUser(isFollow, userId);
                            } else {
                                ItemFollowAction_btn.resetState();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * get user boards
     */
    private void createUserBoards() {
        ItemBoardListLoader.setVisibility(View.VISIBLE);
        // The id is taken from ItemObject, which by this point holds the user returned by the
        // server.
        final String id = ItemObject.id;
        MDL_user.get_user_boards(id, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull final ResponseData data) {
                insertUserBoards(data);
            }
        });
    }

    private void insertUserBoards(final ResponseData data) {
        // The loader is hidden before the reply is checked, so it also goes away on failure.
        ItemBoardListLoader.setVisibility(View.GONE);
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(data.isCorrect) {
            List<obj_user_board> boards = data.getDataObject();

            if(boards != null) {
                // An empty list shows one placeholder row, 80 dp tall, with a "no boards" message.
                // A null list adds nothing.
                if(boards.size() == 0)  {
                    final View view = inflater.inflate(R.layout.listview_empty_row, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Misc_func.getPx(80));
                    view.setLayoutParams(params);
                    UILabel description = view.findViewById(R.id.listview_empty_row_description);
                    description.setText(Main_App.getStr(R.string.not_exist_board_already));

                    ItemBoardListContainer.addView(view);
                } else {
                    // One row is inflated per board, in list order, and each tap opens that board
                    // with its id and title.
                    for (int i=0; i<boards.size(); i++) {
                        final obj_user_board board = boards.get(i);

                        final View view = inflater.inflate(R.layout.listview_white_row, null);
                        // The 60 dp height is applied to the title label inside the row, not to
                        // the row itself.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Misc_func.getPx(60));

                        UILabel label = view.findViewById(R.id.listview_white_row_title);
                        label.setLayoutParams(params);
                        label.setText(board.title);

                        ItemBoardListContainer.addView(view);

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HP_link.goToUserBoard(mFragmentNavigation, board.id, board.title);
                            }
                        });
                    }
                }
            }
        } else {
            handleErrorRequest(data.error, new AuthorizeHandler() {
                @Override
                public void onReAuthorize(boolean isReAuthorized) {
                    if(isReAuthorized) {
                        // A successful re-authorization requests the boards again, which shows the
                        // loader again.
                        createUserBoards();
                    } else {
                        final View view = inflater.inflate(R.layout.listview_empty_row, null);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Misc_func.getPx(80));
                        view.setLayoutParams(params);
                        UILabel description = view.findViewById(R.id.listview_empty_row_description);
                        // When re-authorization fails, the error text, if there is one, is shown as
                        // the placeholder row's message.
                        if (data.error != null) description.setText(data.error.value());

                        ItemBoardListContainer.addView(view);
                    }
                }
            });
        }
    }

}
