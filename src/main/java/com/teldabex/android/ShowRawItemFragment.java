/*
 * Shows a raw item whose body comes from ItemBaseFragment. The item arrives as JSON under the
 * "ItemId" argument and is parsed into the inherited ItemObject. After the entry animation the
 * inherited MainContentView is placed into the content container. The header title is cleared, and
 * the item's title label is set whenever the base class reports a loaded item.
 */
package com.teldabex.android;

import Custom.View.UILabel;

import GlobalObjects.obj_global_item;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;

public class ShowRawItemFragment extends ItemBaseFragment {

    LinearLayout ContentContainer;
    UILabel ItemTitle;

    /**
     * The whole item is serialised with Gson under the "ItemId" key, and onCreate reads it back
     * from the same key.
     */
    public static ShowRawItemFragment newInstance(obj_global_item item) {

        Bundle args = new Bundle();
        Gson gson = new Gson();
        String jsonString = gson.toJson(item);
        args.putString("ItemId", jsonString);
        ShowRawItemFragment fragment = new ShowRawItemFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_raw_item, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            Gson gson = new Gson();
            String jsonString = args.getString("ItemId");
            if (jsonString != null) {
                this.ItemObject = gson.fromJson(jsonString, obj_global_item.class);
            }
        }
    }

    @Override
    public void onStartAfterAnimation() {
        super.onStartAfterAnimation();

        initialize();
    }

    @Override
    public void loadNavigationBar() {
        super.loadNavigationBar();

        if (mFragmentNavigation != null) {
            // The header is always cleared, whatever item is shown.
            mFragmentNavigation.setHeaderTitle("");
        }
    }

    private void initialize() {
        View view = getView();

        if (view != null) {


            ItemTitle = view.findViewById(R.id.show_raw_item_title);
            ContentContainer = view.findViewById(R.id.show_raw_item_contentContainer);

            // Existing children are removed first, so the container holds only MainContentView.
            ContentContainer.removeAllViews();
            ContentContainer.addView(MainContentView);
        }
    }

    /**
     * The super call runs first, so the base class handles the response before the title is set. A
     * null object leaves the title as it was.
     */
    @Override
    protected void onRequestLoaded(boolean isCorrectResponse,
                                   @Nullable obj_global_item ItemObject,
                                   boolean isReloaded,
                                   boolean isFromCache,
                                   boolean isDataChanged) {

        super.onRequestLoaded(isCorrectResponse, ItemObject, isReloaded, isFromCache, isDataChanged);

        if (ItemObject != null) {
            ItemTitle.setText(ItemObject.title);
        }
    }
}
