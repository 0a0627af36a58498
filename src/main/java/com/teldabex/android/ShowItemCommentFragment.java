/*
 * Lists the comments of one item and lets the user add one. The item id comes from the arguments.
 * After the entry animation the views are bound and loadComments asks for the first page through
 * showCommentCallback. The offset that callback passes, totalItemsCount, is how
 * setup_comments_section tells a first load, which builds a new adapter, from a later page, which
 * is appended to the existing one. The bottom navigation is hidden while this screen shows and
 * restored when it is popped.
 */
package com.teldabex.android;

import Adapters.VerticalExtensibleList;
import Adapters.VerticalExtensibleList_comment;

import Custom.View.UIButton;
import Custom.View.UIEditText;

import GlobalObjects.AuthorizeHandler;
import GlobalObjects.ListCallbackListener;
import GlobalObjects.MemberType;
import GlobalObjects.ResponseData;
import GlobalObjects.ResponseError;
import GlobalObjects.ToastType;
import GlobalObjects.completionHandler;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_guest;
import GlobalObjects.obj_item_comment;
import GlobalObjects.obj_user;

import Helper.HP_string;
import Helper.Misc_func;

import Managers.UsersManager;

import Model.MDL_comment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class ShowItemCommentFragment extends BaseFragment {

    /**
     * Defaults to "0" until onCreate runs. If the arguments exist but lack the key,
     * Bundle.getString sets it to null.
     */
    protected String ItemId = "0";

    protected ListView listView;
    protected UIEditText commentInput;
    protected UIButton send_btn;
    /**
     * Set while a send is in flight, so further taps or Enter presses are ignored until the
     * response arrives.
     */
    protected boolean isInSendingState;

    /**
     * Also handed to the comment adapter, which can request more rows through it. The offset is
     * the number of items already loaded, and loadComments passes 0. Cached data is ignored; only
     * the network answer reaches setup_comments_section.
     */
    private ListCallbackListener showCommentCallback = new ListCallbackListener() {
        @Override
        public void onSendRequest(final int totalItemsCount) {
            MDL_comment.get_item_comments(ItemId, totalItemsCount, new completionHandlerWithCache() {
                @Override
                public void onCacheLoad(@NonNull ResponseData res_data) {
                }

                @Override
                public void onRequestLoad(@NonNull ResponseData res_data, boolean isDataChanged) {
                    setup_comments_section(res_data, totalItemsCount);
                }
            });
        }
    };


    public static ShowItemCommentFragment newInstance(String itemId) {

        Bundle args = new Bundle();
        args.putString("ItemId", itemId);
        ShowItemCommentFragment fragment = new ShowItemCommentFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_item_comment, container, false);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            this.ItemId = args.getString("ItemId");
        }
    }

    @Override
    public void loadNavigationBar() {
        super.loadNavigationBar();

        if (mFragmentNavigation != null) {
            mFragmentNavigation.setHeaderTitle(Main_App.getStr(R.string.comments));
        }
    }

    @Override
    public void onStartBeforeAnimation() {
        super.onStartBeforeAnimation();

        if (mFragmentNavigation != null) {
            // Hidden here and shown again in onFragmentPop, so the two calls must stay paired.
            mFragmentNavigation.hideBottomNavigation(true, true);
        }
    }

    @Override
    public void onStartAfterAnimation() {
        super.onStartAfterAnimation();
        initialize();
    }

    @Override
    public void onFragmentPop() {
        super.onFragmentPop();

        if (mFragmentNavigation != null) {
            mFragmentNavigation.hideBottomNavigation(false, true);
        }
    }

    private void initialize() {
        View view = getView();

        if (view != null) {
            listView = view.findViewById(R.id.show_item_comment_listview);
            commentInput = view.findViewById(R.id.show_item_comment_comment_input);
            send_btn = view.findViewById(R.id.show_item_comment_send_btn);

            send_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendCommentAction();
                }
            });

            // Sends only for IME_NULL with a key event in its ACTION_DOWN phase, which is how an
            // Enter key reaches this listener. Returning false leaves the event to the default
            // handling.
            commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (event != null) {
                        if (actionId == EditorInfo.IME_NULL) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                sendCommentAction();
                            }
                        }
                    }
                    return false;
                }
            });

            loadComments();
        }
    }

    /**
     * The loader shown here is hidden by setup_comments_section only for the first page.
     */
    protected void loadComments() {
        indicatorLoaderShow();
        showCommentCallback.onSendRequest(0);
    }

    protected void setup_comments_section(ResponseData res_data, int totalItemsCount) {

        // Only the first page shows the loader, so only it hides it.
        if (totalItemsCount == 0) {
            indicatorLoaderHide();
        }

        // A NOT_FOUND error is rewritten into a warning with a fixed text before the usual error
        // handling. The code below runs in either case.
        if (!res_data.isCorrect) {
            if (res_data.error.type == ResponseError.errorType.NOT_FOUND) {
                res_data.error.type = ResponseError.errorType.RAW_VALUE;
                res_data.error.errorToastType = ToastType.WARNING;
                res_data.error.text = Main_App.getStr(R.string.item_currently_not_accepted);
            }

            handleErrorRequest(res_data.error);
        }

        List<obj_item_comment> list_obj = res_data.getDataObject();

        // For the first page an empty list still gets an adapter and a warning toast. The total
        // count comes from resText and falls back to 0 when Misc_func.parseLong returns null.
        if (totalItemsCount == 0) {
            if (list_obj != null) {

                if (list_obj.size() == 0) {
                    ShowText(R.string.empty_comment_list_info, ToastType.WARNING);
                }

                Long totalItems = Misc_func.parseLong(res_data.resText);
                if (totalItems == null) {
                    totalItems = 0l;
                }

                console.log("totallll " + totalItems);

                VerticalExtensibleList_comment adapter = new VerticalExtensibleList_comment(mContext, list_obj, showCommentCallback, totalItems);
                listView.setAdapter(adapter);
                Animations.fadeIn(listView, 200);

                // Jumps without animation to the last row after 10 ms.
                scrollToBottom(false, 10);
            }
        } else {
            // Later pages are added to the existing adapter at the offset they were requested
            // with.
            VerticalExtensibleList adapter = (VerticalExtensibleList) listView.getAdapter();
            adapter.addDataToList(totalItemsCount, list_obj);
        }
    }

    /**
     * Both paths run after delay ms on the list's message queue. The animated path scrolls
     * smoothly to the last row, and the other jumps there.
     */
    protected void scrollToBottom(boolean isShowAnimate, int delay) {
        if (isShowAnimate) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(listView.getCount() - 1);
                }
            }, delay);
        } else {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(listView.getCount() - 1);
                }
            }, delay);
        }
    }

    /**
     * The keyboard is hidden on every call, even when a send is already running or the input is
     * empty.
     */
    protected void sendCommentAction() {
        Misc_func.hideKeyboard(mContext);

        if (!isInSendingState) {
            final String commentContent = commentInput.getText().toString();

            if (commentContent.isEmpty()) {
                ShowText(R.string.please_insert_your_comment, ToastType.WARNING);
            } else {

                indicatorLoaderShow();
                isInSendingState = true;

                MDL_comment.send_item_comment(ItemId, commentContent, new completionHandler() {
                    @Override
                    public void onRequestLoad(@NonNull ResponseData res_data) {
                        indicatorLoaderHide();
                        isInSendingState = false;

                        if (res_data.isCorrect) {
                            ShowText(R.string.your_comment_sent_successfully, ToastType.INFO);
                            commentInput.setText("");

                            String time = String.valueOf(HP_string.getCurrentUnixTime());
                            obj_user user = UsersManager.sharedInstance().getCurrentUserData(false);
                            VerticalExtensibleList adapter = (VerticalExtensibleList) listView.getAdapter();
                            // The local row takes id Integer.MAX_VALUE, the current Unix time as a
                            // string, the current user and a new empty guest object.
                            obj_item_comment temp = new obj_item_comment(String.valueOf(Integer.MAX_VALUE), commentContent, time, MemberType.USER, user, new obj_guest());
                            // With no list yet (its first load failed), the comments are loaded
                            // again, which brings the new one.
                            if (adapter != null) adapter.addTempRowToList(temp);
                            else loadComments();

                            // A smooth scroll after 200 ms brings the added row into view.
                            scrollToBottom(true, 200);

                        } else {
                            // If re-authorization succeeds the whole send is retried. The input
                            // still holds the text, since it is cleared only on success.
                            handleErrorRequest(res_data.error, new AuthorizeHandler() {
                                @Override
                                public void onReAuthorize(boolean isReAuthorized) {
                                    if (isReAuthorized) {
                                        sendCommentAction();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

}
