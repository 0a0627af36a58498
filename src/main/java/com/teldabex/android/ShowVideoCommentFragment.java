/*
 * Shows and posts comments on a video, reusing the comment screen of ShowItemCommentFragment and
 * changing only how comments are fetched, shown and sent. Comments load page by page through one
 * callback: the first call, with position 0, builds the list adapter, and later calls from the
 * adapter add rows at the position they request. A sent comment is added to the list at once as a
 * local row built from the current user, without a reload.
 */
package com.teldabex.android;

import Adapters.VerticalExtensibleList;
import Adapters.VerticalExtensibleList_video_comment;

import GlobalObjects.AuthorizeHandler;
import GlobalObjects.ListCallbackListener;
import GlobalObjects.MemberType;
import GlobalObjects.ResponseData;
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

import java.util.List;

public class ShowVideoCommentFragment extends ShowItemCommentFragment {

    /**
     * The key "ItemId" holds the video's id. The parent screen uses that id for its requests.
     */
    public static ShowVideoCommentFragment newInstance(String id) {
        Bundle args = new Bundle();
        args.putString("ItemId",id);
        ShowVideoCommentFragment f = new ShowVideoCommentFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected void loadComments() {
        indicatorLoaderShow();
        // Position 0 marks the first page. setup_comments_section uses it to hide the loader and
        // build a new adapter.
        showCommentCallback.onSendRequest(0);
    }

    /**
     * The adapter gets this same listener, so a request for more rows returns through
     * setup_comments_section with a non-zero position.
     */
    private ListCallbackListener showCommentCallback = new ListCallbackListener() {
        @Override
        public void onSendRequest(final int position) {
            // The position is passed to get_video_comments as the starting point of the page, and
            // it comes back as the key. Cached data is ignored.
            MDL_comment.get_video_comments(ItemId, position, new completionHandlerWithCache() {
                @Override
                public void onCacheLoad(@NonNull final ResponseData data) {

                }

                @Override
                public void onRequestLoad(@NonNull final ResponseData data, boolean isDataChanged) {
                    setup_comments_section(data, position);
                }
            });
        }
    };

    @Override
    protected void setup_comments_section(final ResponseData data, final int key) {
        // Only the first page uses the full-screen loader. Later pages do not touch it.
        if(key == 0) {
            indicatorLoaderHide();
        }

        if(!data.isCorrect) {
            handleErrorRequest(data.error);
        }

        List< obj_item_comment > list_obj = data.getDataObject();

        if (key == 0) {
            if(list_obj != null) {
                if (list_obj.size() == 0) {
                    ShowText(R.string.empty_comment_list_info, ToastType.WARNING);
                }

                // resText carries the total comment count. A value that cannot be parsed is
                // treated as 0, so the adapter is still built.
                Long total = Misc_func.parseLong(data.resText);
                if(total == null) {
                    total = 0L;
                }
                console.log("totallll " + total);
                // The adapter receives the first page, the paging callback and the total count.
                VerticalExtensibleList_video_comment adapter = new VerticalExtensibleList_video_comment(mContext, list_obj, showCommentCallback, total) ;
                listView.setAdapter(adapter);
                Animations.fadeIn(listView, 200);

                // The list opens at its newest end.
                scrollToBottom(false, 10);
            }
        } else {
            // Later pages are added to the existing adapter at the position that asked for them.
            VerticalExtensibleList adapter = (VerticalExtensibleList) listView.getAdapter();
            adapter.addDataToList(key, list_obj);
        }
    }

    @Override
    protected void sendCommentAction() {
        Misc_func.hideKeyboard(mContext);
        // The flag blocks a second send while a request is still running, and it is cleared when
        // the reply comes, whatever the result.
        if(!isInSendingState) {
            final String text = commentInput.getText().toString();
            if (text.isEmpty()) {
                ShowText(R.string.please_insert_your_comment, ToastType.WARNING);
            } else {
                indicatorLoaderShow();
                // The flag is set only after the text is checked, so an empty comment never blocks
                // later sends.
                isInSendingState = true;

                MDL_comment.send_video_comment(ItemId, text, new completionHandler() {
                    @Override
                    public void onRequestLoad(@NonNull final ResponseData data) {
                        indicatorLoaderHide();
                        isInSendingState = false;
                        if (data.isCorrect) {
                            ShowText(R.string.your_comment_sent_successfully, ToastType.INFO);
                            commentInput.setText("");

                            // The local row gets the current time and the current user, so it can
                            // be shown without asking the server.
                            final String time = String.valueOf(HP_string.getCurrentUnixTime());
                            final obj_user current_user = UsersManager.sharedInstance().getCurrentUserData(false);

                            VerticalExtensibleList adapter = (VerticalExtensibleList) listView.getAdapter();
                            // The largest int is used as the id of this local row.
                            final obj_item_comment temp = new obj_item_comment(String.valueOf(Integer.MAX_VALUE), text, time, MemberType.USER, current_user, new obj_guest());
                            // With no list yet (its first load failed), the comments are loaded
                            // again, which brings the new one.
                            if (adapter != null) adapter.addTempRowToList(temp);
                            else loadComments();
                            scrollToBottom(true, 200);
                        } else {
                            handleErrorRequest(data.error, new AuthorizeHandler() {
                                @Override
                                public void onReAuthorize(boolean isReAuthorized) {
                                    if(isReAuthorized) {
                                        // The send is run again after re-authorization. It rereads
                                        // the input box, which is cleared only after a successful
                                        // send.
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
