/*
 * Shows user search results in the inherited list. A blank query pages through a default user
 * list, and any other query pages through users matching the text. The two request kinds have
 * their own callbacks, and whichever one loaded the first page is given to the new adapter, so
 * later pages keep the same kind. Each request captures the adapter shown when it was sent, and a
 * later-page reply is used only if that adapter is still shown; first-page replies always replace
 * the list.
 */
package com.teldabex.android;

import Adapters.VerticalContentListItems;
import Adapters.VerticalContentList_user;

import GlobalObjects.LinkType;
import GlobalObjects.ListCallbackListener;
import GlobalObjects.ResponseData;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_user;

import Helper.HP_link;

import Model.MDL_user;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.List;

public class SearchUserFragment extends BaseSearchFragment {


    /**
     * Pages through the default user list, and sends no search text.
     */
    private ListCallbackListener searchUserDefaultCallback = new ListCallbackListener() {
        @Override
        public void onSendRequest(final int position) {
            // A later page belongs to the list that asked for it, which may be replaced by then.
            final ListAdapter pagedAdapter = listView.getAdapter();
            MDL_user.search_user_default(position, true, new completionHandlerWithCache() {
                @Override
                public void onCacheLoad(@NonNull ResponseData data) {

                }

                @Override
                public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                    // Stale later pages are dropped when the adapter has changed. The false flag
                    // marks this list as coming from the default request.
                    if (position == 0 || listView.getAdapter() == pagedAdapter)
                        setup_user_search_section(data, position, false);
                }
            });
        }
    };

    /**
     * Pages through users matching lastSearchText. The true flag passed below makes the new
     * adapter keep paging through this callback.
     */
    private ListCallbackListener searchUserCallback = new ListCallbackListener() {
        @Override
        public void onSendRequest(final int position) {
            final ListAdapter pagedAdapter = listView.getAdapter();
            MDL_user.search_user(position, lastSearchText, true, new completionHandlerWithCache() {

                @Override
                public void onCacheLoad(@NonNull ResponseData data) {

                }

                @Override
                public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                    if (position == 0 || listView.getAdapter() == pagedAdapter)
                        setup_user_search_section(data, position, true);
                }
            });
        }
    };

    public static SearchUserFragment newInstance() {
        return new SearchUserFragment();
    }


    //region override


    @Override
    public void searchAction() {
        // The base class's search step runs before either request starts.
        super.searchAction();

        // Whitespace-only text counts as empty and shows the default list.
        if (searchText.trim().isEmpty()) {

            searchUserDefaultCallback.onSendRequest(0);
        } else {

            searchUserCallback.onSendRequest(0);
        }
    }

    //endregion


    private void setup_user_search_section(ResponseData data, int position, boolean isSearchCallback) {
        // A failed reply is reported, but processing continues, so the loader is still hidden
        // below.
        if (!data.isCorrect && errorCallback != null) {
            errorCallback.onError(data.error);
        }
        List<obj_user> list_obj = data.getDataObject();


        if (position == 0) {
            if (list_obj != null) {
                // isSearchCallback picks the paging callback. A default list keeps fetching
                // default pages, and a search list keeps fetching matches for the same text.
                final VerticalContentList_user adapter = new VerticalContentList_user(mContext, list_obj, isSearchCallback ? searchUserCallback : searchUserDefaultCallback);
                listView.setAdapter(adapter);


                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        // Taps on rows whose user is null are ignored.
                        if (adapter.getItem(i) != null) {
                            obj_user itemObject = (obj_user) adapter.getItem(i);
                            HP_link.goToLink(mFragmentNavigation, LinkType.USER, itemObject);
                        }
                    }
                });
            }


            // This runs even when list_obj is null, so every first-page reply hides the loader
            // once the fade completes.
            Animations.fadeIn(listView, 200, new Animations.completed() {
                @Override
                public void onCompleted() {
                    loader.setVisibility(View.GONE);
                }
            });
        } else {

            // Later pages arrive here only while the paged list that asked for them is shown.
            VerticalContentListItems adapter = (VerticalContentListItems) listView.getAdapter();
            // The cast requires the shown adapter to be a VerticalContentListItems. The page
            // position goes with the new rows.
            adapter.addDataToList(position, list_obj);
        }
    }
}
