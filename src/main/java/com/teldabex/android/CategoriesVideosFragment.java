/*
 * Shows a list of video categories and opens the latest videos of a category when a row is tapped.
 * The categories are fetched through MDL_video when the fragment starts with a new view or after a
 * new attach, and a stop clears the isFirstAttached flag so a plain stop/start cycle keeps the
 * list already shown. The network result fills the ListView through an adapter, or an error is
 * passed to errorCallback, and the loader is hidden once the list fades in. The host sets
 * errorCallback and mFragmentNavigation from outside.
 */
package com.teldabex.android;

import Adapters.VerticalContentList_categories_video;

import CircularProgressView.CircularProgressView;

import GlobalObjects.FragmentNavigation;
import GlobalObjects.ResponseData;
import GlobalObjects.ResponseErrorCallback;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_categories_video;

import Helper.HP_link;

import Model.MDL_video;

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

public class CategoriesVideosFragment extends Fragment {
    //--------------------- Objects datatype declarations ----------------------------
    private Context mContext;
    //--------------------- Others datatype declarations ----------------------------
    private ListView listView;
    //--------------------- Other Objects declarations ----------------------------
    private CircularProgressView loader;
    /**
     * Gates loading in onStart: set by onCreateView and onAttach, cleared by onStop, so only the
     * first start after either of those reloads the categories.
     */
    private boolean isFirstAttached = false;
    //--------------------- Event Others declarations ----------------------------
    public ResponseErrorCallback errorCallback;
    /**
     * Passed to HP_link when a category is tapped; it stays null if neither the host context nor
     * outside code provides one.
     */
    public FragmentNavigation mFragmentNavigation;

    public CategoriesVideosFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments, so there is nothing to restore when the system recreates the fragment.
     */
    public static CategoriesVideosFragment newInstance() {
        return new CategoriesVideosFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isFirstAttached = true;// a new view loads its data on the next start
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Set here as well as in onCreateView, so a re-attach also loads on the next start.
        isFirstAttached = true;
        // A child the system recreates has no parent to set navigation, so it takes the host's.
        if (context instanceof FragmentNavigation) {
            mFragmentNavigation = (FragmentNavigation) context;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Returning from the background runs onStop then onStart on the same view, so clearing the
        // flag here keeps that start from fetching the list again.
        isFirstAttached = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, so getView() inside initialize already returns the inflated
        // layout.
        if (isFirstAttached) {
            initialize();
        }
    }

    //++++++++++++++++++++++++++++++ INITIALIZATION ++++++++++++++++++++++++++++++
    private void initialize() {
        View view = getView();
        // The lookups and the request run only while a view exists; with no view nothing is loaded
        // and the loader is left as it is.
        if (view != null) {
            listView = view.findViewById(R.id.list_listView);

            loader = view.findViewById(R.id.list_loader);

            // Only the network result is used; the cached copy delivered to onCacheLoad is
            // ignored.
            MDL_video.get_video_categories(new completionHandlerWithCache() {
                @Override
                public void onCacheLoad(@NonNull ResponseData data) {
                    //Pre Post
                }

                @Override
                public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                    setup_video_categories_section(data);
                }
            });
        }
    }

    //++++++++++++++++++++++++++++++ SETUP DATA & VIEW ++++++++++++++++++++++++++++++
    private void setup_video_categories_section(ResponseData data) {
        // Data is read only from a correct response; otherwise the error goes to the callback if
        // one is set.
        if (data.isCorrect) {
            List<obj_categories_video> list_obj = data.getDataObject();
            // A correct response with a null list leaves the ListView without an adapter, but it
            // still fades in below.
            if (list_obj != null) {
                final VerticalContentList_categories_video adapter = new VerticalContentList_categories_video(mContext, list_obj);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        obj_categories_video itemObject = (obj_categories_video) adapter.getItem(i);
                        // Navigates by the tapped category's id and title, taken from the adapter
                        // at the clicked position.
                        HP_link.goToLastVideos(mFragmentNavigation, itemObject.id, itemObject.title);
                    }
                });
            }
        } else {
            if (errorCallback != null) {
                errorCallback.onError(data.error);
            }
        }

        // Reached on both the success and the error path, so the loader is always hidden; it
        // disappears only after the 200 ms fade completes.
        Animations.fadeIn(listView, 200, new Animations.completed() {
            @Override
            public void onCompleted() {
                loader.setVisibility(View.GONE);
            }
        });
    }
}
