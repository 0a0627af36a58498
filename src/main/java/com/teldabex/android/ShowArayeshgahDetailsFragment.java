/*
 * Shows the details of one arayeshgah item. The item arrives as JSON in the fragment's arguments
 * and is restored in onCreate. After the entry animation the views are bound and MDL_arayeshgah is
 * asked for a fresh copy by id. The network answer, not the cache, fills the title, image,
 * address, owner button, a static map image, a bulleted list of fields and rows of option tags.
 * The scroll view is hidden before the animation and faded in only after a correct response with a
 * non-null object, so it stays hidden on errors.
 */
package com.teldabex.android;

import Custom.View.UIButton;
import Custom.View.UIImageView;
import Custom.View.UILabel;

import GlobalObjects.LinkType;
import GlobalObjects.ResponseData;
import GlobalObjects.ToastType;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_arayeshgah;
import GlobalObjects.obj_arayeshgah_field;

import Helper.HP_image;
import Helper.HP_link;
import Helper.Misc_func;

import Model.MDL_arayeshgah;

import Utils.ImageTransform;

import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;

public class ShowArayeshgahDetailsFragment extends BaseFragment {

    /**
     * Starts as the object passed to newInstance and is replaced by the server copy in
     * setup_arayeshgah. Its id drives the request and its title the header.
     */
    private obj_arayeshgah ItemObject;
    /**
     * Found in onStartBeforeAnimation rather than initialize, because it is hidden before the
     * entry animation and faded in later by setup_arayeshgah.
     */
    ScrollView scrollView;
    ImageView ItemImage;
    UILabel ItemTitle;
    LinearLayout featureContainer;
    LinearLayout informationContainer;
    LinearLayout featureAllContainer;
    LinearLayout informationAllContainer;
    UILabel ItemAddress;
    UIImageView ItemMap;
    UIButton ItemShowOwner_btn;

    /**
     * The whole item is serialised with Gson under the "ItemId" key, so the fragment can be
     * rebuilt from its arguments. onCreate reads it back from the same key.
     */
    public static ShowArayeshgahDetailsFragment newInstance(obj_arayeshgah item) {

        Bundle args = new Bundle();
        Gson gson = new Gson();
        String jsonString = gson.toJson(item);
        args.putString("ItemId", jsonString);
        ShowArayeshgahDetailsFragment fragment = new ShowArayeshgahDetailsFragment();
        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_arayeshgah_details, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments or no "ItemId" string, ItemObject stays null.
        Bundle args = getArguments();

        if (args != null) {
            Gson gson = new Gson();
            String jsonString = args.getString("ItemId");
            if (jsonString != null) {
                this.ItemObject = gson.fromJson(jsonString, obj_arayeshgah.class);
            }
        }
    }

    @Override
    public void onStartBeforeAnimation() {
        super.onStartBeforeAnimation();
        View view = getView();

        if (view != null) {
            scrollView = view.findViewById(R.id.show_arayeshgah_details_scrollView);
            scrollView.setVisibility(View.GONE);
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

        // The header title is set only when the item and its title are present. setup_arayeshgah
        // calls this again after replacing ItemObject, so the server's title ends up in the
        // header.
        if (this.ItemObject != null) {
            if (this.ItemObject.title != null) {

                if (mFragmentNavigation != null) {
                    mFragmentNavigation.setHeaderTitle(ItemObject.title);
                }
            }
        }
    }

    /**
     * Binds the views and starts the load only once the fragment's view exists; with no view
     * nothing is found or requested.
     */
    private void initialize() {
        View view = getView();

        if (view != null) {

            ItemImage = view.findViewById(R.id.show_arayeshgah_details_image);
            ItemTitle = view.findViewById(R.id.show_arayeshgah_details_title);
            featureContainer = view.findViewById(R.id.show_arayeshgah_details_featureContainer);
            informationContainer = view.findViewById(R.id.show_arayeshgah_details_informationContainer);
            featureAllContainer = view.findViewById(R.id.show_arayeshgah_details_featureAllContainer);
            informationAllContainer = view.findViewById(R.id.show_arayeshgah_details_informationAllContainer);
            ItemAddress = view.findViewById(R.id.show_arayeshgah_details_address);
            ItemMap = view.findViewById(R.id.show_arayeshgah_details_mapImage);
            ItemShowOwner_btn = view.findViewById(R.id.show_arayeshgah_details_show_owner_btn);

            loadArayeshgahData();
        }
    }

    private void loadArayeshgahData() {
        indicatorLoaderShow();

        // Only onRequestLoad acts, so cached data is ignored and the page waits for the network
        // answer.
        MDL_arayeshgah.get_arayeshgah_item(this.ItemObject.id, true, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData res_data) {
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData res_data, boolean isDataChanged) {
                // A response that arrives after the user has left the page is dropped.
                if (isAdded()) setup_arayeshgah(res_data);
            }
        });
    }

    private void setup_arayeshgah(ResponseData res_data) {
        // The loader is hidden first, so it goes away on success and on error alike.
        indicatorLoaderHide();

        if (res_data.isCorrect) {

            final obj_arayeshgah arayeshgah_obj = res_data.getDataObject(true);

            if (arayeshgah_obj != null) {
                this.ItemObject = arayeshgah_obj;

                loadNavigationBar();

                /// set image and title
                ItemTitle.setText(arayeshgah_obj.title);
                HP_image.setImage(arayeshgah_obj.image, ItemImage, new ImageTransform(10));


                /// set address
                ItemAddress.setText(arayeshgah_obj.address);


                /// show arayeshgah owner info
                ItemShowOwner_btn.setText(ItemShowOwner_btn.getText().toString() + "(" + arayeshgah_obj.owner.fullname + ")");
                // The owner's full name is appended in parentheses to the button's text from the
                // layout. A tap opens the owner through HP_link as a USER link.
                ItemShowOwner_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HP_link.goToLink(mFragmentNavigation, LinkType.USER, arayeshgah_obj.owner);
                    }
                });


                /// set map image
                String mapLink = "https://maps.googleapis.com/maps/api/staticmap?zoom=15&size=400x400&center=تهران";
                // Three cases choose the map. A non-empty mapLocation becomes a red marker with
                // its parentheses stripped, so "(35.7,51.4)" gives "35.7,51.4". Otherwise the
                // first word of the address is the centre, and with no address the fixed default
                // centre stays.
                if (arayeshgah_obj.mapLocation != null && !arayeshgah_obj.mapLocation.isEmpty()) {
                    String coordinate = arayeshgah_obj.mapLocation.replace("(", "").replace(")", "");
                    mapLink = "https://maps.googleapis.com/maps/api/staticmap?zoom=15&size=400x400&markers=color:red%7C" + coordinate;
                } else {
                    /// find the city
                    if (arayeshgah_obj.address != null) {
                        // The split is on runs of whitespace, so the address "Karaj Street 12"
                        // centres the map on "Karaj". An address of only whitespace yields no
                        // words and keeps the default.
                        String[] splitted_address = arayeshgah_obj.address.split("\\s+");
                        if (splitted_address.length > 0) {
                            String city = splitted_address[0];
                            mapLink = "https://maps.googleapis.com/maps/api/staticmap?zoom=15&size=400x400&center=" + city;
                        }
                    }
                }

                ItemMap.setImageLink(mapLink);

                /// show info
                Animations.fadeIn(scrollView, 400);


                // All fields go into one multi-line label, which is added to informationContainer
                // before it is filled.
                UILabel information_ul = new UILabel(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(Misc_func.getPx(10), Misc_func.getPx(10), Misc_func.getPx(10), Misc_func.getPx(10));
                information_ul.setLayoutParams(params);

                // The line-spacing multiplier is read as a float from a dimen resource. Passing
                // true to getValue resolves references to the final value.
                TypedValue outValue = new TypedValue();
                getResources().getValue(R.dimen.default_multiline_space, outValue, true);
                float space = outValue.getFloat();
                information_ul.setLineSpacing(0, space);

                Spannable spannable_text;
                SpannableStringBuilder spannable_text_f = new SpannableStringBuilder();

                informationContainer.addView(information_ul);
                // Each field becomes "● title : value", with a newline after every line but the
                // last. Only the first character, the bullet, is coloured 0xFF222222. Two fields
                // A=1 and B=2 give "● A : 1\n● B : 2".
                for (int ii = 0; ii < arayeshgah_obj.fields.length; ii++) {

                    obj_arayeshgah_field field = arayeshgah_obj.fields[ii];
                    String append_str = ii < (arayeshgah_obj.fields.length - 1) ? "\n" : "";
                    String txt = "● " + field.title + " : " + field.value + append_str;
                    spannable_text = new SpannableString(txt);
                    spannable_text.setSpan(new ForegroundColorSpan(0xFF222222), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable_text_f.append(spannable_text);


                }
                information_ul.setText(spannable_text_f);


                /// show options as rows of tags
                DisplayMetrics size = Misc_func.getScreenSize(mContext);
                // Rows of tags may grow only to the screen width minus getPx(200).
                int rowMaxWidth = size.widthPixels - Misc_func.getPx(200);

                // The initial -1 never matters, because i == 0 always opens the first row.
                int rowWidth = -1;
                int rowChildCount = 0;
                LinearLayout LinearLayoutContainer = null;
                for (int i = 0; i < arayeshgah_obj.options.length; i++) {
                    String item = arayeshgah_obj.options[i];


                    /// create new linearLayout
                    if (rowWidth > rowMaxWidth || i == 0 || rowChildCount > 6) {

                        rowWidth = 0;
                        rowChildCount = 0;
                        LinearLayoutContainer = new LinearLayout(mContext);
                        LinearLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayoutContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                        // Each row has a fixed height of getPx(30).
                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Misc_func.getPx(30));
                        params2.topMargin = 10;
                        LinearLayoutContainer.setLayoutParams(params2);

                        featureContainer.addView(LinearLayoutContainer);
                    }


                    /// fill data
                    UILabel tag_item = new UILabel(this.mContext);
                    tag_item.setText(item);
                    tag_item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    tag_item.setGravity(Gravity.CENTER);
                    tag_item.setBackgroundResource(R.drawable.image_border_ashy);

                    // Every tag has weight 1, so the tags in a row share its width.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    layoutParams.leftMargin = Misc_func.getPx(10);
                    tag_item.setLayoutParams(layoutParams);
                    tag_item.setMaxLines(1);
                    tag_item.setSingleLine(true);

                    rowChildCount++;
                    LinearLayoutContainer.addView(tag_item);


                    Rect bounds = new Rect();
                    Paint textPaint = tag_item.getPaint();
                    textPaint.getTextBounds(tag_item.getText().toString(), 0, tag_item.getText().length(), bounds);
                    // Only the text width is counted. The 10dp left margin and the background
                    // padding are not, so real rows are wider than rowWidth.
                    rowWidth += bounds.width();
                }

                // A section with no fields or no options is hidden as a whole; the loops above add
                // nothing for it.
                if (arayeshgah_obj.fields.length == 0) {
                    informationAllContainer.setVisibility(View.GONE);
                }

                if (arayeshgah_obj.options.length == 0) {
                    featureAllContainer.setVisibility(View.GONE);
                }
            }
        } else {
            // On a failed response that carries an error, the fragment goes back and shows the
            // error as a toast. With no error object nothing happens, and the scroll view stays
            // hidden.
            if (res_data.error != null) {
                GoBackWithToast(res_data.error.value(), ToastType.ERROR);
            }
        }
    }
}
