/*
 * Shows the contact-us page through the shared item screen of ItemBaseFragment. onCreate fixes
 * ItemObject to an item with id "1" before any view exists. After the transition animation, the
 * base class's MainContentView is placed into this layout's container, and the header title is set
 * both on start and whenever the navigation bar reloads. Loaded results need no handling beyond
 * what the base class does.
 */
package com.teldabex.android;

import GlobalObjects.obj_global_item;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * ItemObject, MainContentView and mFragmentNavigation come from the base class.
 */
public class ContactUsFragment extends ItemBaseFragment {
    //--------------------- Other Objects declarations ----------------------------
    LinearLayout ContentContainer;

    public ContactUsFragment() {
        // Required empty public constructor
    }

    public static ContactUsFragment newInstance() {
        return new ContactUsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_contact_us, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set CONTACT_US ITEM OBJECT
        obj_global_item item = new obj_global_item();
        // The page is always item "1"; it is never read from fragment arguments.
        item.id = "1";
        ItemObject = item;
    }

    @Override
    public void onStartBeforeAnimation() {
        super.onStartBeforeAnimation();

        // Sets the title before the animation, so the header is right while the screen slides in.
        setItemTitle();
    }

    @Override
    public void onStartAfterAnimation() {
        super.onStartAfterAnimation();

        // The content view is moved in only after the animation finishes.
        initialize();
    }

    private void initialize() {
        View view = getView();
        if (view != null) {
            ContentContainer = view.findViewById(R.id.contact_us_contentContainer);

            //Add Main Item Content View
            ContentContainer.removeAllViews();
            // The container is cleared first so a repeated start does not add a second child, and
            // MainContentView is attached only here.
            ContentContainer.addView(MainContentView);
        }
    }

    /**
     * Left empty: the base class fills MainContentView, so this page needs no extra step when the
     * request finishes.
     */
    @Override
    protected void onRequestLoaded(boolean isCorrectResponse, @Nullable obj_global_item item, boolean isReloaded, boolean isFromCache, boolean isDataChanged) {

    }

    //++++++++++++++++++++++++++++++ SETUP DATA & VIEW ++++++++++++++++++++++++++++++
    private void setItemTitle() {
        // Skipped when no navigation is attached.
        if (mFragmentNavigation != null) {
            mFragmentNavigation.setHeaderTitle(Main_App.getStr(R.string.contact_us));
        }
    }

    //++++++++++++++++++++++++++++++ HELPER CALLBACK ++++++++++++++++++++++++++++++
    @Override
    public void loadNavigationBar() {
        super.loadNavigationBar();

        setItemTitle();
    }
}
