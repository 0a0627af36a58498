/*
 * Shows video search results in the inherited list. A blank query loads video categories, and any
 * other query loads the first page of matching videos, with more pages fetched as the adapter
 * asks. Each page request captures the adapter shown when it was sent, so a later-page reply that
 * arrives after a new search has replaced the list is dropped. First pages always rebuild the list
 * when they carry data, and they always fade the list in and hide the loader.
 */
package com.teldabex.android;

import Adapters.VerticalContentListItem_video;
import Adapters.VerticalContentListItems;
import Adapters.VerticalContentList_categories_video;

import GlobalObjects.LinkType;
import GlobalObjects.ListCallbackListener;
import GlobalObjects.ResponseData;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_categories_video;
import GlobalObjects.obj_video;

import Helper.HP_link;

import Model.MDL_video;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.List;

public class SearchVideoFragment extends BaseSearchFragment {

    /**
     * Handed to the video adapter for paging. Position 0 marks a first page that replaces the
     * list, and any other position marks a page to append.
     */
    private ListCallbackListener searchVideoCallback = new ListCallbackListener() {
        @Override
        public void onSendRequest(final int position) {
            // A later page belongs to the list that asked for it, which may be replaced by then.
            final ListAdapter pagedAdapter = listView.getAdapter();
            // The query comes from lastSearchText. Cached replies are ignored, and only the
            // network reply is handled.
            MDL_video.search_video(position, lastSearchText, true, new completionHandlerWithCache() {
                @Override
                public void onCacheLoad(@NonNull ResponseData data) {

                }

                @Override
                public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                    // For example, a request for page 3 from adapter A is dropped if a newer
                    // search has already set adapter B.
                    if (position == 0 || listView.getAdapter() == pagedAdapter)
                        setup_video_search_section(data, position);
                }
            });
        }


    };

    public static SearchVideoFragment newInstance() {
        return new SearchVideoFragment();
    }


    //region override methods

    @Override
    public void searchAction() {
        // The base class's search step runs before any request starts.
        super.searchAction();

        // A whitespace-only query counts as empty and shows categories.
        if (searchText.trim().isEmpty()) {

            // The category list is built without a paging callback, so it is loaded in one
            // request.
            MDL_video.get_video_categories(new completionHandlerWithCache() {
                @Override
                public void onCacheLoad(@NonNull ResponseData data) {

                }

                @Override
                public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                    setup_video_categories_section(data);
                }
            });
        } else {
            // Position 0 makes the reply replace the list.
            searchVideoCallback.onSendRequest(0);
        }
    }


    //endregion


    private void setup_video_search_section(ResponseData data, int position) {
        // A failed reply is reported, but processing continues to the fade and loader below.
        if (!data.isCorrect && errorCallback != null) {
            errorCallback.onError(data.error);
        }
        List<obj_video> list_obj = data.getDataObject();


        if (position == 0) {
            if (list_obj != null) {
                // The adapter keeps searchVideoCallback, so scrolling requests later pages of the
                // same query.
                final VerticalContentListItem_video adapter = new VerticalContentListItem_video(mContext, list_obj, searchVideoCallback);
                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        // Taps on rows whose video is null are ignored.
                        if (adapter.getItem(i) != null) {
                            obj_video itemObject = (obj_video) adapter.getItem(i);
                            HP_link.goToLink(mFragmentNavigation, LinkType.VIDEO, itemObject);
                        }
                    }
                });
            }


            // This runs even when list_obj is null, so every first-page reply hides the loader
            // after the fade.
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

    /**
     * Builds the category list for a blank query. A failed reply keeps the old adapter and reports
     * the error, and the list fades in and the loader hides either way.
     */
    private void setup_video_categories_section(ResponseData data) {

        if (data.isCorrect) {

            List<obj_categories_video> list_obj = data.getDataObject();

            if (list_obj != null) {
                final VerticalContentList_categories_video adapter = new VerticalContentList_categories_video(mContext, list_obj);
                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        obj_categories_video itemObject = (obj_categories_video) adapter.getItem(i);
                        // Tapping a category opens its latest videos, using the category id and
                        // title.
                        HP_link.goToLastVideos(mFragmentNavigation, itemObject.id, itemObject.title);
                    }
                });
            }
        } else {
            if (errorCallback != null)
                errorCallback.onError(data.error);
        }


        Animations.fadeIn(listView, 200, new Animations.completed() {
            @Override
            public void onCompleted() {
                loader.setVisibility(View.GONE);
            }
        });

    }
}
