/*
 * Shows one item's details: its title, author, image, like and comment counts, a preview of its
 * comments and a menu of item actions. newInstance stores the item as JSON in the arguments, and
 * onCreate reads it back into ItemObject. setDefaults binds and blanks the views before the enter
 * animation, and initialize attaches MainContentView after it. Each load result reaches
 * onRequestLoaded, which fills the views, wires the tool buttons, requests comments and fades the
 * content in. Liking toggles FavoriteBtnState, sends the like or unlike request, and animates the
 * count label through two AsyncTask subclasses that share likeCount, spannableString and
 * animationSpan.
 */
package com.teldabex.android;

import Adapters.VerticalExtensibleList;
import Adapters.VerticalExtensibleList_comment;

import CircularProgressView.CircularProgressView;

import Custom.View.UIAlertView;
import Custom.View.UIIconView;
import Custom.View.UIImageView;
import Custom.View.UILabel;
import Custom.View.UIRefreshView;

import GlobalObjects.AuthorizeHandler;
import GlobalObjects.LinkType;
import GlobalObjects.ResponseData;
import GlobalObjects.ResponseError;
import GlobalObjects.ToastType;
import GlobalObjects.completionHandler;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_global_item;
import GlobalObjects.obj_item_comment;
import GlobalObjects.obj_user_board;

import Helper.HP_image;
import Helper.HP_link;
import Helper.HP_uiview;
import Helper.Misc_func;

import Model.MDL_board;
import Model.MDL_comment;
import Model.MDL_item;
import Model.MDL_user;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;

import java.util.List;

/**
 * Relies on the base class for ItemObject, MainContentView, reSendLoadingRequest,
 * handleErrorRequest and the navigation helpers used below.
 */
public class ShowItemDetailsFragment extends ItemBaseFragment {

    /**
     * Holds only MainContentView, which initialize swaps in after the enter animation.
     */
    LinearLayout ContentContainer;

    LinearLayout ItemToolsContainer;
    LinearLayout ItemScrollViewChild;
    ScrollView ItemScrollView;
    UILabel ItemLikeCount;
    UILabel ItemCommentCount;
    UILabel ItemTitle;
    UILabel ItemUsername;
    ImageView ItemUserAvatar;
    UIImageView ItemImage;

    UIIconView ItemFavorite_btn;
    UIIconView ItemComments_btn;
    UIIconView ItemAddToBoard_btn;
    UIIconView ItemShowMore_btn;

    LinearLayout ItemCommentsContainer;
    CircularProgressView ItemCommentListLoader;
    LinearLayout ItemCommentListContainer;
    LinearLayout ItemLikeBtnContainer;
    LinearLayout ItemCommentBtnContainer;

    /**
     * Rebuilt by setSpannable whenever the shown number changes, and set as the label text on
     * every animation step.
     */
    private SpannableString spannableString;
    /**
     * Attached to the first character of spannableString only, so the gradient is drawn over that
     * range.
     */
    private AnimatedColorSpan animationSpan;

    /**
     * Keeps a second authorization prompt from opening while one is pending; the prompt's callback
     * clears it whatever the outcome.
     */
    private boolean isInAuthorizingState = false;

    /**
     * Stays null until likesCount parses as a number; while it is null the like animations move
     * the gradient but never change the number.
     */
    private Long likeCount = null;

    /**
     * The "ItemId" key holds the whole item serialized by Gson, not just its id; onCreate reads
     * the same key back.
     */
    public static ShowItemDetailsFragment newInstance(obj_global_item ItemObject) {

        Bundle args = new Bundle();

        Gson gson = new Gson();
        String value = gson.toJson(ItemObject);
        args.putString("ItemId", value);

        ShowItemDetailsFragment fragment = new ShowItemDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }




    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_show_item_details, container,false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the arguments or the key are missing, ItemObject is left unchanged.
        Bundle args = getArguments();
        if (args != null) {

            Gson gson = new Gson();
            String value = args.getString("ItemId");
            if (value!=null) {
                ItemObject = gson.fromJson(value,obj_global_item.class);
            }

        }
    }

    /**
     * Views are blanked before the transition runs, so stale text and images are not seen while it
     * plays.
     */
    @Override
    public void onStartBeforeAnimation() {
        super.onStartBeforeAnimation();
        setDefaults();
    }

    @Override
    public void onStartAfterAnimation() {
        super.onStartAfterAnimation();
        initialize();
    }

    @Override
    public void loadNavigationBar() {
        super.loadNavigationBar();
        // The header is set only when the item, its title and the navigation are all present.
        if (ItemObject!=null && ItemObject.title!=null && mFragmentNavigation!=null) {
            this.mFragmentNavigation.setHeaderTitle(ItemObject.title);
        }
    }

    /**
     * removeAllViews detaches MainContentView if an earlier call already added it; adding a view
     * that still has a parent would throw. Does nothing when the fragment has no view.
     */
    private void initialize() {

        console.log("initializeeeeedddd");

        View view = getView();
        if (view!=null) {
            ContentContainer = view.findViewById(R.id.show_item_details_contentContainer);
            ContentContainer.removeAllViews();
            ContentContainer.addView(this.MainContentView);
        }


    }

    /**
     * Looks up every view this fragment uses and puts it in its empty, hidden starting state;
     * onRequestLoaded later fills these fields, so this must run first.
     */
    private void setDefaults() {

        View view = getView();
        if (view!=null) {

            this.ItemTitle = view.findViewById(R.id.show_item_details_title);
            this.ItemTitle.setText("");

            this.ItemUsername = view.findViewById(R.id.show_item_details_username);
            this.ItemUserAvatar = view.findViewById(R.id.show_item_details_user_avatar);
            this.ItemImage = view.findViewById(R.id.show_item_details_initial_image);

            this.ItemFavorite_btn = view.findViewById(R.id.show_item_details_favorite_btn);
            this.ItemComments_btn = view.findViewById(R.id.show_item_details_comments_btn);
            this.ItemAddToBoard_btn = view.findViewById(R.id.show_item_details_add_to_board_btn);
            this.ItemShowMore_btn = view.findViewById(R.id.show_item_details_more_btn);
            this.ItemCommentsContainer = view.findViewById(R.id.show_item_details_comments_container);
            this.ItemCommentListLoader = view.findViewById(R.id.show_item_details_commentListLoader);
            this.ItemCommentListContainer = view.findViewById(R.id.show_item_details_commentListContainer);
            this.ItemLikeBtnContainer = view.findViewById(R.id.show_item_details_favorite_btn_container);
            this.ItemCommentBtnContainer = view.findViewById(R.id.show_item_details_comments_btn_container);
            this.ItemLikeCount = view.findViewById(R.id.show_item_details_favorite_count);
            this.ItemCommentCount = view.findViewById(R.id.show_item_details_comments_count);
            this.ItemToolsContainer = view.findViewById(R.id.show_item_details_tools_container);

            this.ItemUsername.setText("");
            this.ItemUserAvatar.setImageDrawable(null);

            // The listener reads ItemObject when it is clicked, not when it is created, so it
            // follows later reloads; both the name and the avatar use it.
            View.OnClickListener goToUserPage = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ItemObject!=null && ItemObject.user!=null) {
                        HP_link.goToLink(mFragmentNavigation,LinkType.USER,ItemObject.user);
                    }
                }
            };
            this.ItemUsername.setOnClickListener(goToUserPage);
            this.ItemUserAvatar.setOnClickListener(goToUserPage);

            this.ItemImage.setImageDrawable(null);


            this.ItemScrollView = view.findViewById(R.id.show_item_details_scrollView);
            this.setRefreshViewScroll(this.ItemScrollView);
            this.ItemScrollViewChild = view.findViewById(R.id.show_item_details_scrollView_child);
            // Kept INVISIBLE rather than GONE so the layout keeps its space until the fade-in in
            // onRequestLoaded.
            this.ItemScrollViewChild.setVisibility(View.INVISIBLE);

            // The tool row stays hidden until counts are shown after loading.
            this.changeVisibilityToolsBtns(true);
        }
    }

    /**
     * Waits one second after the pull gesture before sending the reload request.
     */
    @Override
    protected void onRefreshViewTrigger(UIRefreshView RefreshView) {
        super.onRefreshViewTrigger(RefreshView);

        Misc_func.delay(1000, new Misc_func.closure() {
            @Override
            public void onCall() {
                reSendLoadingRequest();
            }
        });
    }

    @Override
    public void onNeedRefresh() {
        super.onNeedRefresh();
        this.reSendLoadingRequest();
    }

    /**
     * Inside this method ItemObject is the parameter, which hides the field; the listeners made
     * here capture the parameter, except the URL case, which reads the field explicitly.
     */
    @Override
    protected void onRequestLoaded(boolean isCorrectResponse, @Nullable obj_global_item ItemObject, boolean isReloaded, boolean isFromCache, boolean isDataChanged) {
        super.onRequestLoaded(isCorrectResponse, ItemObject, isReloaded, isFromCache, isDataChanged);


        // Only a network result of a reload hides the refresh view; a cached delivery leaves it
        // showing.
        if (isReloaded && !isFromCache) {
            Misc_func.delay(1000, new Misc_func.closure() {
                @Override
                public void onCall() {
                    hideRefreshView();
                    console.log("reloadedddd....");
                }
            });

        }

        // An unchanged result skips the rebuild, so listeners and comment requests are not
        // repeated for identical data.
        if (ItemObject != null && isDataChanged) {

            this.ItemTitle.setText(ItemObject.title);
            this.ItemUsername.setText(ItemObject.user.fullname);
            HP_image.setImage(ItemObject.user.image,this.ItemUserAvatar);
            this.ItemImage.setImageLink(ItemObject.image);
            this.ItemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showImageBrowser(null);
                }
            });

            // A missing like state is handled as an unauthorized response: the authorization flow
            // opens once, and a successful re-authorization reloads the item.
            if (ItemObject.isLiked == null) {
                if (!isInAuthorizingState) {
                    isInAuthorizingState = true;
                    handleErrorRequest(new ResponseError(ResponseError.errorType.UN_AUTHORIZED), new AuthorizeHandler() {
                        @Override
                        public void onReAuthorize(boolean isReAuthorized) {
                            if (isReAuthorized)
                                reSendLoadingRequest();

                            isInAuthorizingState = false;
                        }
                    });
                }

            } else {
                // Forces the icon to the server state without a request; changeLikeCount false
                // only recolours the count instead of animating it.
                this.changeFavoriteBtnState(false,true,ItemObject.isLiked,false);  /// change state favorite btn

                this.sendLoadCommentsRequest(ItemObject.id);  /// send request for loading comments

                this.ItemLikeBtnContainer.setOnClickListener(LikeAction_clickListener);
                this.ItemCommentBtnContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HP_link.goToLink(mFragmentNavigation,LinkType.ITEM_COMMENT,ItemObject.id);
                    }
                });
                this.ItemAddToBoard_btn.setOnClickListener(this.ItemAdd_btn_clickListener);

                this.ItemShowMore_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A non-null published field selects the owner's action list; the switch
                        // below maps positions in whichever list is shown.
                        String[] list_items = null;
                        if (ItemObject.published!=null) {
                            list_items = Main_App.getArrayStr(R.array.item_more_items_owner);
                        } else {
                            list_items = Main_App.getArrayStr(R.array.item_more_items);
                        }

                        HP_uiview.showListAlert(mContext, null, Main_App.getStr(R.string.more_tools), list_items, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // Positions must match the order of entries in the string arrays;
                                // cases 3 and 4 can fire only if the shown list has at least five
                                // entries.
                                switch (i) {
                                    case 0:
                                        // Copies only non-empty text, and shows the toast only
                                        // when the copy reports success.
                                        if (!ItemTextBody.isEmpty()) {
                                            if (Misc_func.copyToClipboard(ItemTextBody)) {
                                                ShowText(Main_App.getStr(R.string.item_text_copied),ToastType.INFO);
                                            }
                                        }
                                        break;
                                    case 1:
                                        ////go to url
                                        if (ShowItemDetailsFragment.this.ItemObject.itemUrl!=null) {
                                            // Made absolute before parsing; the isAdded check
                                            // keeps startActivity from running on a detached
                                            // fragment.
                                            String link = HP_link.getAbsoluteUrlFromString(ShowItemDetailsFragment.this.ItemObject.itemUrl,true,true);
                                            console.log("link: "+link);
                                            if (isAdded()) {
                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                                startActivity(browserIntent);
                                            }
                                        }
                                        break;
                                    case 2:
                                        ////action share
                                        String error = Misc_func.shareImage(mContext,ItemImage);
                                        if (error!=null)
                                            ShowText(error);

                                        break;


                                    case 3:
                                        if (isAdded()) {
                                            GoToFragment(EditItemFragment.newInstance(ItemObject));
                                        }
                                        break;


                                    case 4:
                                        if (isAdded()) {
                                            // The title is wrapped in quotes and spaces, then
                                            // found in the formatted prompt to colour it. For a
                                            // title "Cat" the wrapped text is 7 characters; if it
                                            // starts at index 10, the span covers 10 to 17. If the
                                            // format leaves it out, indexOf returns -1 and no
                                            // colour is applied.
                                            String item_title = "\" "+ItemObject.title+" \"";
                                            String dc = Main_App.getStr(R.string.delete_item_post_prompt,item_title);
                                            SpannableString description = new SpannableString(dc);
                                            int start = dc.indexOf(item_title);
                                            if (start!=-1) {
                                                int len = item_title.length();
                                                int end = start+len;
                                                description.setSpan(
                                                        new ForegroundColorSpan(HP_uiview.getColor(R.color.link)),
                                                        start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                                );
                                            }
                                            // Deletion runs only from the accept button; cancel
                                            // just closes the prompt.
                                            UIAlertView alert = HP_uiview.showPrompt(mContext, null, description, new UIAlertView.OnAcceptListener() {
                                                @Override
                                                public void onAccept() {
                                                    deleteItem(ItemObject.id);
                                                }
                                            },null);
                                            alert.setAcceptButtonText(Main_App.getStr(R.string.delete));
                                            alert.setAcceptButtonColor(HP_uiview.getColor(R.color.RED_COLOR_DARK));
                                            alert.setCancelButtonColor(HP_uiview.getColor(R.color.link));
                                        }
                                        break;

                                }

                            }
                        }, new UIAlertView.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                            }
                        });
                    }
                });

                // After 100 ms, each count is written only if it parses as a long, and the parsed
                // like count seeds likeCount for the like animations. Then the tools are shown.
                Misc_func.delay(100, new Misc_func.closure() {
                    @Override
                    public void onCall() {
                        Long cm_count = Misc_func.parseLong(ItemObject.commentsCount);
                        if (cm_count!=null) {
                            ItemCommentCount.setText(ItemObject.commentsCount);
                        }

                        Long lk_count = Misc_func.parseLong(ItemObject.likesCount);
                        if (lk_count!=null) {

                            ItemLikeCount.setText(ItemObject.likesCount);
                            likeCount = lk_count;
                        }

                        changeVisibilityToolsBtns(false);

                        // The fade runs when the content is still hidden or when the data came
                        // from the network; a cached result over visible content does not fade
                        // again.
                        if (ItemScrollViewChild.getVisibility()!=View.VISIBLE || !isFromCache) {
                            Animations.fadeIn(ItemScrollViewChild,300);
                        }
                    }
                });
            }
        }
    };


    /**
     * Shows the loader and blocks input until the delete response arrives, then restores both. On
     * success it goes back with a toast and a refresh; after a successful re-authorization it
     * retries with the same id.
     */
    private void deleteItem(final String id) {
        indicatorLoaderShow();
        disableUserInteraction(true);

        MDL_item.delete_item(id, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {
                indicatorLoaderHide();
                disableUserInteraction(false);
                if (data.isCorrect) {
                    GoBackWithToastAndRefresh(R.string.item_deleted_info,ToastType.INFO);
                } else {
                    handleErrorRequest(data.error, new AuthorizeHandler() {
                        @Override
                        public void onReAuthorize(boolean isReAuthorized) {
                            if (isReAuthorized)
                                deleteItem(id);
                        }
                    });
                }
            }
        });

    }


    /**
     * Cached comments render at once, and the network result renders again only when it differs
     * from what was delivered.
     */
    private void sendLoadCommentsRequest(String id) {  /// load item comments
        MDL_comment.get_item_comments(id, 0, false, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                insertUserComments(data);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                if (isDataChanged) {
                    insertUserComments(data);
                }

            }
        });
    }

    /**
     * Replaces the comment preview with at most ten rows and a "show more" footer, or with one
     * message row on error. If the data is correct but the list is null, or an incorrect response
     * carries no error, the list is left cleared and the section's visibility is unchanged.
     */
    private void insertUserComments(ResponseData data) {
        this.ItemCommentListLoader.setVisibility(View.GONE);
        this.ItemCommentListContainer.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( mContext.LAYOUT_INFLATER_SERVICE );
        if (data.isCorrect) {

            List<obj_item_comment> comments = data.getDataObject();
            if (comments!=null) {
                // An empty list hides the whole comments section.
                if (comments.size()==0) {
                    this.ItemCommentsContainer.setVisibility(View.GONE);
                } else {
                    this.ItemCommentsContainer.setVisibility(View.VISIBLE);
                    // Example: with 25 comments, indices 9 down to 0 are rendered; with 3, indices
                    // 2 to 0.
                    int max_comment_size = Math.min(comments.size(),10);

                    ////insert comment View
                    VerticalExtensibleList_comment adapter = new VerticalExtensibleList_comment(mContext, comments, null, 0L);
                    for (int i=max_comment_size-1;i>=0;i--) {  ///// at most the first 10 comments, added in reverse order
                        View convertView_view = adapter.getView(i, null, null);

                        // Only rows tagged with a ViewHolder are added, and the holder's view is
                        // the one inserted; other rows are skipped.
                        if (convertView_view.getTag() instanceof VerticalExtensibleList.ViewHolder) {
                            VerticalExtensibleList.ViewHolder convert_holder = (VerticalExtensibleList.ViewHolder) convertView_view.getTag();
                            this.ItemCommentListContainer.addView(convert_holder.view);
                        }
                    }


                    ////// insert buttonView
                    View view = inflater.inflate(R.layout.listview_show_more_bottom_row,null);
                    // The footer has a fixed 60 dp height and opens the full comment page, like
                    // the comment button does.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Misc_func.getPx(60));
                    view.setLayoutParams(params);
                    this.ItemCommentListContainer.addView(view);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HP_link.goToLink(mFragmentNavigation,LinkType.ITEM_COMMENT,ItemObject.id);
                        }
                    });
                }
            }

        } else if (data.error!=null) {
            // The section is shown with a single 80 dp message row. NOT_FOUND gets its own text;
            // other errors show their own value.
            this.ItemCommentsContainer.setVisibility(View.VISIBLE);

            View view = inflater.inflate(R.layout.listview_empty_row,null);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Misc_func.getPx(80));
            view.setLayoutParams(params);


            UILabel description = view.findViewById(R.id.listview_empty_row_description);
            if (data.error.type== ResponseError.errorType.NOT_FOUND) {
                description.setText(Main_App.getStr(R.string.item_currently_not_accepted));
            } else {
                description.setText(data.error.value());
            }

            this.ItemCommentListContainer.addView(view);
        }
    }


    /**
     * INVISIBLE keeps the tools' space in the layout, so revealing them does not shift the
     * content.
     */
    private void changeVisibilityToolsBtns(boolean isHide) {

        int visibility = (isHide)? View.INVISIBLE:View.VISIBLE;
        this.ItemToolsContainer.setVisibility(visibility);
    }

    /**
     * Toggles from the current state, sends the request and animates the count.
     */
    private View.OnClickListener LikeAction_clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            changeFavoriteBtnState(true,false,false);
        }
    };

    /**
     * The tapped view is passed on so it can stay disabled while a board is chosen.
     */
    private View.OnClickListener ItemAdd_btn_clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            addItemToBoard(view);
        }
    };

    /**
     * Holds the state the heart icon currently shows; a non-forced call inverts it.
     */
    private boolean FavoriteBtnState = false;

    /**
     * Sets the heart icon from either a forced value or the inverse of FavoriteBtnState. It can
     * also send the matching request and animate the count. Example: state false and a tap gives
     * liked, so the filled red heart shows, the increase animation runs and the like request is
     * sent. The new state is stored only at the end.
     */
    private void changeFavoriteBtnState(boolean isSendRequest,boolean isForceState,boolean forceState,boolean changeLikeCount) {
        String _text;
        int text_color;

        boolean setStateLiked = false;
        if (isForceState) {
            setStateLiked = forceState;
        } else {
            setStateLiked = !FavoriteBtnState;
        }

        if (setStateLiked) {
            _text = Main_App.getStr(R.string.icon_heart);
            text_color = HP_uiview.getColor(R.color.RED_COLOR);
            // With changeLikeCount the animation changes both the number and the colour; otherwise
            // only the label colour changes, to match the icon.
            if (changeLikeCount) {
                new increaseLikeTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                ItemLikeCount.setTextColor(text_color);
            }

            if (isSendRequest) {
                MDL_user.set_user_liked_item(ItemObject.id, ItemObject.user.id, new completionHandler() {
                    @Override
                    public void onRequestLoad(@NonNull ResponseData data) {
                        if (data.isCorrect) {
                            console.log("successfulllll like");
                            // The heart overlay plays only after a like has succeeded, not when
                            // the icon first changes.
                            showLikedAnimation();
                        } else {
                            // On failure, a non-forced call toggles relative to FavoriteBtnState,
                            // so it undoes the change once that state has been stored at the end
                            // of this method. After re-authorization, a second toggle sends the
                            // request again.
                            changeFavoriteBtnState(false,false,false);
                            handleErrorRequest(data.error, new AuthorizeHandler() {
                                @Override
                                public void onReAuthorize(boolean isReAuthorized) {
                                    if (isReAuthorized)
                                        changeFavoriteBtnState(true,false,false);
                                }
                            });
                        }
                    }
                });
            }

        } else {
            _text = Main_App.getStr(R.string.icon_heart_empty);
            text_color = HP_uiview.getColor(R.color.icon_color_default_light);
            if (changeLikeCount) {
                new decreaseLikeTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                ItemLikeCount.setTextColor(HP_uiview.getColor(R.color.text_very_light));
            }

            if (isSendRequest) {
                MDL_user.remove_user_liked_item(ItemObject.id, ItemObject.user.id, new completionHandler() {
                    @Override
                    public void onRequestLoad(@NonNull ResponseData data) {
                        if (data.isCorrect) {
                            console.log("successfulllll unlike");
                        } else {
                            changeFavoriteBtnState(false,false,false);
                            handleErrorRequest(data.error, new AuthorizeHandler() {
                                @Override
                                public void onReAuthorize(boolean isReAuthorized) {
                                    if (isReAuthorized)
                                        changeFavoriteBtnState(true,false,false);
                                }
                            });
                        }
                    }
                });
            }
        }

        // Applied for both branches; FavoriteBtnState is updated after it, so later toggles invert
        // this state.
        ItemFavorite_btn.setText(_text);
        ItemFavorite_btn.setTextColor(text_color);

        this.FavoriteBtnState = setStateLiked;

    }

    /**
     * Defaults changeLikeCount to true, so every caller of this overload animates the count.
     */
    private void changeFavoriteBtnState(boolean isSendRequest,boolean isForceState,boolean forceState) {
        changeFavoriteBtnState(isSendRequest,isForceState,forceState,true);
    }

    /**
     * Adds a 120 sp red heart over the activity's content. It grows from 1% to 120% over 250 ms,
     * waits 500 ms, then shrinks and fades over 250 ms, and is removed at the end. mContext must
     * be an Activity for the cast to work.
     */
    private void showLikedAnimation() {
        Activity act = (Activity) mContext;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        final UIIconView icon = new UIIconView(mContext);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 120f);
        icon.setGravity(Gravity.CENTER);
        icon.setText(Main_App.getStr(R.string.icon_heart));
        icon.setTextColor(HP_uiview.getColor(R.color.RED_COLOR));
        icon.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));

        // Control points (0, 0.65) and (0.45, 1) give a fast start that eases into the end of the
        // growth.
        Interpolator customInterpolator = PathInterpolatorCompat.create(
                0.0f, 0.65f, 0.45f, 1.0f
        );


        icon.setAlpha(0.7f);
        icon.setScaleX(0.01f);
        icon.setScaleY(0.01f);
        icon.animate().scaleX(1.2f).scaleY(1.2f).setDuration(250).setInterpolator(customInterpolator).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                icon.animate().alpha(0f).setStartDelay(500).scaleX(0.01f).scaleY(0.01f).setDuration(250).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        Animations.removeView(icon);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // Attached after the animation is set up; the MATCH_PARENT params let the centred glyph
        // sit in the middle of the screen.
        act.addContentView(icon, lp);
    }


    /**
     * Needs a non-null item id, and re-enables the tapped view in every outcome. A successful
     * re-authorization repeats the add with the same board and view.
     */
    private void addItem(final obj_user_board board, final View view) {
        if (ItemObject.id!=null) {
            indicatorLoaderShow();
            MDL_board.add_item_to_user_board(ItemObject.id, board.id, ItemObject.user.id, new completionHandler() {
                @Override
                public void onRequestLoad(@NonNull ResponseData data) {
                    indicatorLoaderHide();
                    view.setEnabled(true);
                    if (data.isCorrect) {
                        ShowText(Main_App.getStr(R.string.item_added_to_user_board, board.title),ToastType.INFO);
                    } else {
                        handleErrorRequest(data.error, new AuthorizeHandler() {
                            @Override
                            public void onReAuthorize(boolean isReAuthorized) {
                                if (isReAuthorized)
                                    addItem(board,view);
                            }
                        });
                    }
                }
            });
        } else {
            view.setEnabled(true);
        }
    }

    /**
     * Disables the button until a board is picked or the picker returns null, which keeps taps
     * from opening a second picker.
     */
    private void addItemToBoard(final View view) {
        view.setEnabled(false);
        this.ShowUserBoards(true, true, new BaseView.BoardSelectionHandler() {
            @Override
            public void onSelect(@Nullable obj_user_board selected) {
                if (selected != null) {
                    addItem(selected, view);
                    /// user selected the board.
                } else {
                    view.setEnabled(true);
                }
            }
        });
    }

    /**
     * Runs the count animation. The background thread waits animation_timeout ms per step and
     * publishes the step index. On the UI thread each step slides the gradient across the label.
     * With 27 steps at 25 ms, a run lasts about 675 ms. The SERIAL_EXECUTOR queues runs one after
     * another, and the like button stays disabled until onPostExecute.
     */
    private class increaseLikeTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            setSpannable(ItemLikeCount.getText().toString());
            ItemLikeBtnContainer.setEnabled(false);
        }

        /**
         * A new span object is created each time, so the shader built in AnimatedColorSpan starts
         * again with the new text.
         */
        protected void setSpannable(String text) {
            spannableString = new SpannableString(text);
            int title_start = 0;
            animationSpan = new AnimatedColorSpan();
            spannableString.setSpan(animationSpan,title_start,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // wait needs the task's monitor, so it is held for the loop; nothing notifies, so
                // each wait is a timed pause that an interrupt can cut short.
                synchronized (this) {
                    for (int counter = 0 ; counter < animation_timing.length; counter++) {
                        this.wait(animation_timeout);
                        publishProgress(counter);
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends the loop early; onPostExecute still runs and re-enables the
                // button.
                Log.d("APP", "App Closed (Low memory reason)");
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            final TextPaint p = ItemLikeCount.getPaint();
            int title_width = ItemLikeCount.getWidth();
            int extra_width = 0;
            // At index 13 of 27 the number rises by one mid-sweep; for example, a likeCount of 41
            // is shown as "42" from then on.
            if (values[0]==(animation_timing.length/2) && likeCount!=null) {
                setSpannable(String.valueOf(likeCount = likeCount+1));
            }
            // The offset is the step fraction times the label width; for a 100 px label, index 25
            // (1.0) gives 100 px and the last index (1.5) gives 150 px.
            animationSpan.setTranslateXPercentage(animation_timing[values[0]] * (title_width + extra_width));
            animationSpan.updateDrawState(p);

            ItemLikeCount.setText(spannableString);
        }

        @Override
        protected void onPostExecute(Void result) {
            ItemLikeBtnContainer.setEnabled(true);
            /// end of extra animation
        }
    }
    /**
     * Plays the same sweep backwards, from index 26 down to 0, and lowers the number instead.
     */
    private class decreaseLikeTask extends increaseLikeTask {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                synchronized (this) {

                    for (int counter = animation_timing.length-1 ; counter >= 0; counter--) {
                        this.wait(animation_timeout);
                        publishProgress(counter);
                    }
                }
            } catch (InterruptedException e) {
                Log.d("APP", "App Closed (Low memory reason)");
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            final TextPaint p = ItemLikeCount.getPaint();
            int title_width = ItemLikeCount.getWidth();
            // Widens the travel by 100 px; for a 60 px label, index 26 gives 1.5 × 160 = 240 px.
            int extra_width = 100;
            // Index 6 is the 21st step of this reversed run, so the lower number appears late in
            // the sweep.
            if (values[0]==(animation_timing.length/4) && likeCount!=null) {
                setSpannable(String.valueOf(likeCount = likeCount-1));
            }
            animationSpan.setTranslateXPercentage(animation_timing[values[0]] * (title_width + extra_width));
            animationSpan.updateDrawState(p);

            ItemLikeCount.setText(spannableString);
        }
    }

    /**
     * Paints its text with a gradient that starts as the light text colour, passes through
     * translucent white and ends red. The gradient is slid sideways by the value from
     * setTranslateXPercentage, which is used directly as a pixel offset.
     */
    private class AnimatedColorSpan extends CharacterStyle {

        private Shader shader = null;
        private Matrix matrix = new Matrix();
        private float translateXPercentage = 0;


        public void setTranslateXPercentage(float value) {
            this.translateXPercentage = value;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setStyle(Paint.Style.FILL);

            // The gradient spans twice the text size. The shader is built once per span and
            // reused, so its colours and length are fixed at the first draw.
            float width = paint.getTextSize();
            if (shader == null) {

                int after_gradient_text_color = HP_uiview.getColor(R.color.RED_COLOR);  /// color after gradient
                int def_text_color= HP_uiview.getColor(R.color.text_very_light);  /// default text color

                int[] colors = new int[] {def_text_color, 0x99ffffff,after_gradient_text_color};
                // With null positions the three colours are spaced evenly, and CLAMP extends the
                // end colours beyond the gradient.
                shader = new LinearGradient(0, 0, 0, width * 2, colors, null, Shader.TileMode.CLAMP);
            }

            matrix.reset();
            // Rotating by 90 degrees turns the vertical gradient to lie along the x axis, and the
            // translation applied after it slides the gradient by the current offset.
            matrix.setRotate(90);
            matrix.postTranslate(translateXPercentage, 0f);
            shader.setLocalMatrix(matrix);

            paint.setShader(shader);
        }
    }



    /**
     * Milliseconds each animation step waits before publishing.
     */
    private int animation_timeout = 25;
    /**
     * 27 fractions of the label width, one per step. They grow slowly, then fast, then slowly
     * again, and the final 1.5 pushes the gradient past the label's edge.
     */
    private final float[] animation_timing = {0f,0.08f,0.12f,0.16f,0.18f,0.2f,0.25f,0.3f,0.35f,0.4f,0.47f,0.54f,0.61f,0.68f,0.75f,0.8f,0.82f,0.84f,0.86f,0.88f,0.9f,0.92f,0.94f,0.96f,0.98f,1f,1.5f};


}
