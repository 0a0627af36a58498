/*
 * Shows item search results in the inherited list view. A blank query loads item categories, and
 * any other query asks for the first page of matching items, with later pages requested by the
 * list adapter as needed. Each page request captures the adapter shown when it was sent, and a
 * reply for a later page is used only if that adapter is still shown; first-page replies are
 * always used. A first page that carries a list replaces the adapter and its click handler, then
 * the list fades in and the loader hides, while later pages are appended to the current adapter.
 */
package com.teldabex.android;

import Adapters.VerticalContentListItem_items;
import Adapters.VerticalContentListItems;
import Adapters.VerticalContentList_categories_item;

import GlobalObjects.LinkType;
import GlobalObjects.ListCallbackListener;
import GlobalObjects.ResponseData;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_categories_item;
import GlobalObjects.obj_global_item;

import Helper.HP_link;

import Model.MDL_item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.List;

public class SearchItemFragment extends BaseSearchFragment {

    /**
     * Handed to the result adapter so it can ask for more pages. Position 0 marks a fresh first
     * page that rebuilds the list, and any other position marks a page to append.
     */
    private ListCallbackListener searchItemCallback = new ListCallbackListener() {
        @Override
        public void onSendRequest(final int position) {
            // A later page belongs to the list that asked for it, which may be replaced by then.
            final ListAdapter pagedAdapter = listView.getAdapter();
            // The query text comes from lastSearchText. The cache callback is left empty, so only
            // the network reply changes the list.
            MDL_item.search_item(position, lastSearchText, true, new completionHandlerWithCache() {

                @Override
                public void onCacheLoad(@NonNull ResponseData data) {

                }

                @Override
                public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                    // For example, adapter A asks for page 2, then a new search replaces A with
                    // adapter B before the reply lands. The reply finds B, which is not A, and is
                    // dropped instead of being appended to B.
                    if (position == 0 || listView.getAdapter() == pagedAdapter)
                        setup_item_search_section(data, position);
                }
            });
        }
    };

    public static SearchItemFragment newInstance() {
        return new SearchItemFragment();
    }

    @Override
    protected void initialize(@NonNull View layout) {
        super.initialize(layout);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        console.log("attachee item");
    }

    @Override
    public void onStart() {
        super.onStart();

        console.log("onstartttttt item" + isFirstAttached);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        console.log("destroyed itemmm");
    }


    //region overrides


    @Override
    public void searchAction() {
        // A whitespace-only query such as "  " counts as empty and shows categories. trim() is
        // used only for this check.
        if (searchText.trim().isEmpty()) {
            // The category list is built without a paging callback, so it loads once and never
            // asks for more rows.
            MDL_item.get_item_categories(new completionHandlerWithCache() {
                @Override
                public void onCacheLoad(@NonNull ResponseData data) {

                }

                @Override
                public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                    setup_item_categories_section(data);
                }
            });
        } else {

            // Position 0 makes the reply replace the adapter rather than append to it.
            searchItemCallback.onSendRequest(0);
        }


        console.log("chhhhhhn item " + lastSearchText + " :  ");
        if (listView != null)
            console.log(listView.getAdapter() + " adappterrr");
    }
    //endregion


    private void setup_item_search_section(ResponseData data, int position) {

        // A failed reply is reported, but processing continues, so the list still fades in and the
        // loader hides below.
        if (!data.isCorrect && errorCallback != null) {
            errorCallback.onError(data.error);
        }
        List<obj_global_item> list_obj = data.getDataObject();

        if (position == 0) {
            if (list_obj != null) {
                // The new adapter gets searchItemCallback, which lets scrolling request later
                // pages of the same query.
                final VerticalContentListItem_items adapter = new VerticalContentListItem_items(mContext, list_obj, searchItemCallback);
                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Taps on rows whose item is null are ignored.
                        if (adapter.getItem(i) != null) {

                            obj_global_item itemObject = (obj_global_item) adapter.getItem(i);
                            HP_link.goToLink(mFragmentNavigation, LinkType.ITEM, itemObject);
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
            // position is passed along with the new rows.
            adapter.addDataToList(position, list_obj);
        }
    }

    /**
     * Builds the list shown for a blank query. A failed reply leaves the current adapter in place,
     * but the list still fades in and the loader hides.
     */
    private void setup_item_categories_section(ResponseData data) {

        if (data.isCorrect) {
            List<obj_categories_item> list_obj = data.getDataObject();

            if (list_obj != null) {
                final VerticalContentList_categories_item adapter = new VerticalContentList_categories_item(mContext, list_obj);
                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        obj_categories_item itemObject = (obj_categories_item) adapter.getItem(i);
                        // Tapping a category opens the latest items for that category's id and
                        // title.
                        HP_link.goToLastItems(mFragmentNavigation, itemObject.id, itemObject.title);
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
