/*
 * Fetches item categories when the fragment starts after a fresh attach or a new view. It then
 * binds them to a list through an adapter. A tap on a row passes that row's id and title to
 * HP_link.goToLastItems. Only the network result is used, and the cached result is ignored.
 * Whether the request succeeds or fails, the list then fades in and the progress loader is hidden;
 * a failure also goes to errorCallback when one is set.
 */
package com.teldabex.android;

import Adapters.VerticalContentList_categories_item;

import CircularProgressView.CircularProgressView;

import GlobalObjects.FragmentNavigation;
import GlobalObjects.ResponseData;
import GlobalObjects.ResponseErrorCallback;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_categories_item;

import Helper.HP_link;

import Model.MDL_item;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

/**
 * Lists item categories and opens the matching items when a row is tapped. errorCallback is set
 * by the parent before use; navigation is the host activity's.
 */
public class CategoriesItemsFragment extends Fragment {
    // ********************************************************************************************
    // Public properties
    // ********************************************************************************************
    public FragmentNavigation mFragmentNavigation;
    /**
     * When null, a failed request is reported nowhere else.
     */
    public ResponseErrorCallback errorCallback;

    // ********************************************************************************************
    // Private Properties
    // ********************************************************************************************
    private Context mContext;
    private boolean isFirstAttached;
    /**
     * Looked up in initialize and used when the response arrives.
     */
    private CircularProgressView loader;
    private ListView listView;

    // ********************************************************************************************
    // Initialize
    // ********************************************************************************************
    public static CategoriesItemsFragment newInstance() {
        // No arguments are set; the fragment gets what it needs from its fields and from the host.
        return new CategoriesItemsFragment();
    }

    // ********************************************************************************************
    // Event methods
    // ********************************************************************************************
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isFirstAttached = true;// a new view loads its data on the next start
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // A child the system recreates has no parent to set navigation, so it takes the host's.
        if (context instanceof FragmentNavigation) mFragmentNavigation = (FragmentNavigation) context;
        // Together with onStop, this makes onStart load data only after a fresh attach or a new
        // view, not when the fragment returns from a stopped state with its view.
        isFirstAttached = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isFirstAttached = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A restart after onStop keeps the list already loaded and skips the request.
        if (isFirstAttached) {
            initialize();
        }
    }

    // ********************************************************************************************
    // Private methods
    // ********************************************************************************************
    private void initialize() {
        // Views are looked up on each load, since a new view may have replaced the old one.
        View view = getView();
        if (view != null) {
            listView = view.findViewById(R.id.list_listView);
            loader = view.findViewById(R.id.list_loader);

            MDL_item.get_item_categories(new completionHandlerWithCache() {
                @Override
                public void onCacheLoad(@NonNull ResponseData data) {
                }

                @Override
                public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                    // isDataChanged is not checked, so every completed request rebuilds the
                    // adapter.
                    setup_item_categories_section(data);
                }
            });
        }
    }

    // Setup section
    private void setup_item_categories_section(ResponseData data) {
        if (data.isCorrect) {
            List<obj_categories_item> list_obj = data.getDataObject();
            // A null list leaves the list view without an adapter; the fade-in below still runs.
            if (list_obj != null) {
                final VerticalContentList_categories_item adapter = new VerticalContentList_categories_item(mContext, list_obj);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter's item at the tapped position is the category object, and
                        // its id and title are passed on with the navigation.
                        obj_categories_item itemObject = (obj_categories_item) adapter.getItem(position);
                        HP_link.goToLastItems(mFragmentNavigation, itemObject.id, itemObject.title);
                    }
                });
            }
        } else if (errorCallback != null) {
            errorCallback.onError(data.error);
        }
        // Runs on both success and failure, so the loader does not keep spinning once a response
        // has arrived.
        Animations.fadeIn(listView, 200, new Animations.completed() {
            @Override
            public void onCompleted() {
                loader.setVisibility(View.GONE);
            }
        });
    }
}
