/*
 * One tab of the search screen, listing arayeshgah results. searchAction chooses the default
 * listing when the search text is empty and the text search otherwise, and always starts at count
 * 0. Each callback is passed to the list adapter it creates, so later pages are requested through
 * the same callback that filled the first page. Results go to setup_arayeshgah_search_section: at
 * count 0 it installs a new adapter and click handler, fades the list in and hides the loader, and
 * at a higher count it appends to the current adapter. Cached responses are ignored, and listView,
 * loader, searchText, lastSearchText and errorCallback come from BaseSearchFragment.
 */
package com.teldabex.android;

import Adapters.VerticalContentListItems;
import Adapters.VerticalContentList_arayeshgah;

import GlobalObjects.LinkType;
import GlobalObjects.ListCallbackListener;
import GlobalObjects.ResponseData;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_arayeshgah;

import Helper.HP_link;

import Model.MDL_arayeshgah;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.List;

public class SearchArayeshgahFragment extends BaseSearchFragment {
    // listener
    private ListCallbackListener searchArayeshgahDefaultCallback = new ListCallbackListener() {
        @Override
        public void onSendRequest(final int count) {
            // A later page belongs to the list that asked for it, which may be replaced by then.
            final ListAdapter pagedAdapter = listView.getAdapter();
            MDL_arayeshgah.search_arayeshgah_default(count, true, new completionHandlerWithCache() {
                // Cached responses are ignored, so only the server response fills the list.
                @Override
                public void onCacheLoad(@NonNull ResponseData response) {

                }

                @Override
                public void onRequestLoad(@NonNull ResponseData response, boolean isDataChanged) {
                    // For example, if page 20 of the default listing is still pending when a text
                    // search installs a new adapter, that page arrives, sees a different adapter,
                    // and is dropped. A count of 0 is always applied because it installs its own
                    // adapter.
                    if (count == 0 || listView.getAdapter() == pagedAdapter)
                        setup_arayeshgah_search_section(response, count, searchArayeshgahDefaultCallback);
                }
            });
        }
    };
    private ListCallbackListener searchArayeshgahCallback = new ListCallbackListener() {
        @Override
        public void onSendRequest(final int count) {
            // A later page asks for the text that was searched, not whatever is typed by then.
            final ListAdapter pagedAdapter = listView.getAdapter();
            MDL_arayeshgah.search_arayeshgah(count, lastSearchText, true, new completionHandlerWithCache() {
                @Override
                public void onCacheLoad(@NonNull ResponseData response) {

                }

                @Override
                public void onRequestLoad(@NonNull ResponseData response, boolean isDataChanged) {
                    // The same rule as the default listing: a stale later page for an older search
                    // is discarded.
                    if (count == 0 || listView.getAdapter() == pagedAdapter)
                        setup_arayeshgah_search_section(response, count, searchArayeshgahCallback);
                }
            });
        }
    };

    //__________________________________________________________________________________________________________________________________
    //____________________________________________________________FRAGMENT____________________________________________________________
    //__________________________________________________________________________________________________________________________________

    public static SearchArayeshgahFragment newInstance() {
        return new SearchArayeshgahFragment();
    }
    //__________________________________________________________________________________________________________________________________
    //____________________________________________________________WORK WITH VIEW______________________________________________________
    //__________________________________________________________________________________________________________________________________

    /***
     search arayeshgah
     */
    @Override
    public void searchAction() {
        super.searchAction();
        // An empty search text selects the default listing rather than a text search with empty
        // text.
        if (searchText.isEmpty()) {
            searchArayeshgahDefaultCallback.onSendRequest(0);
        }
        else {
            searchArayeshgahCallback.onSendRequest(0);
        }
    }

    //__________________________________________________________________________________________________________________________________
    //____________________________________________________________REQUEST AND DATA HANDLER____________________________________________
    //__________________________________________________________________________________________________________________________________

    /**
     * Set data in list
     * @param response response data
     * @param count current list count
     * @param callbackListener data call back listener
     */
    private void setup_arayeshgah_search_section(ResponseData response, int count, ListCallbackListener callbackListener) {
        // The error is reported, but execution carries on, so the list code below also runs for a
        // failed response.
        if (!response.isCorrect) {
            if (errorCallback != null) {
                errorCallback.onError(response.error);
            }
        }
        final List<obj_arayeshgah> list_obj = response.getDataObject();
        // At count 0 a fresh list starts; any other count is a further page for the adapter
        // already shown.
        if (count == 0) {
            if (list_obj != null) {
                // The callback passed here decides whether further pages come from the default
                // listing or from the text search.
                final VerticalContentList_arayeshgah adapter = new VerticalContentList_arayeshgah(mContext, list_obj, callbackListener);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The item is checked for null before it is cast and used as a link
                        // target.
                        if (adapter.getItem(position) != null){
                            obj_arayeshgah itemObject = ((obj_arayeshgah) adapter.getItem(position));

                            console.log("itemmmm-->" + itemObject.id);

                            HP_link.goToLink(mFragmentNavigation, LinkType.ARAYESHGAH,itemObject);
                        }
                    }
                });
            }
            // The fade and loader hiding happen even when no list was returned, so the loader
            // never stays visible after a first-page response.
            Animations.fadeIn(listView, 200, new Animations.completed() {
                @Override
                public void onCompleted() {
                    loader.setVisibility(View.GONE);
                }
            });
        }
        else {
            // Later pages go to whatever adapter the list holds, cast to VerticalContentListItems,
            // along with the count the page was requested at.
            VerticalContentListItems adapter = (VerticalContentListItems) listView.getAdapter();
            adapter.addDataToList(count, list_obj);
        }
    }
}
