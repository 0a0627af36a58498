/*
 * Shows an item's HTML body as a vertical run of text labels and images. Once the entry animation
 * ends, a new container is built and the item is requested by id. The cached copy and then the
 * network copy flow through loadRequestData. When the data has changed, generateItemData scans the
 * raw HTML with regexes for img, a, strong, h1 and h2 tags and records each tag's character range.
 * It then cuts the body at each image into styled, clickable labels and image views, which
 * insertItemView adds to the container. Subclasses can react to each response through
 * onRequestLoaded.
 */
package com.teldabex.android;

import Custom.View.UIHyperLabel;
import Custom.View.UIHyperLabel.SpannableRange;
import Custom.View.UIImageView;

import GlobalObjects.AuthorizeHandler;
import GlobalObjects.LabelClickEventObject;
import GlobalObjects.ResponseData;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_global_item;

import Helper.HP_link;
import Helper.HP_string;
import Helper.Misc_func;

import ImageBrowser.ImageViewer;

import Model.MDL_item;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;

public class ItemBaseFragment extends BaseFragment {

    public obj_global_item ItemObject;

    LinearLayout MainContentView;

    /**
     * Views built by generateItemData, in reading order; insertItemView adds them in this order.
     * Each body parse replaces the list.
     */
    List<View> dynamicView     = new ArrayList<>();
    List<obj_tag_image> image_tag_objects  = new ArrayList<>();
    List<obj_tag_a> a_tag_objects  = new ArrayList<>();
    List<obj_tag_bold> strong_tag_objects  = new ArrayList<>();
    List<obj_tag_bold> h1_tag_objects  = new ArrayList<>();
    List<obj_tag_bold> h2_tag_objects  = new ArrayList<>();

    /**
     * Offset in htmlBody where the next label's text starts. It moves to the end of each image tag
     * as the body is cut.
     */
    private int last_body_pos = 0;
    /**
     * Plain-text form of the whole body, kept for subclasses.
     */
    protected String ItemTextBody   = "";
    private String htmlBody     = "";

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStartAfterAnimation(){
        super.onStartAfterAnimation();
        initialize();
    }

    /**
     * Any views left in the previous container are cleared before a new container replaces it.
     * Without an attached view, nothing is built or loaded.
     */
    private void initialize(boolean isReloading){
        View view = getView();
        if(view != null){

            removeUserAdded_lastView();

            MainContentView = new LinearLayout(mContext);
            MainContentView.setOrientation(LinearLayout.VERTICAL);
            MainContentView.setPadding(0, 15, 0, 15);

            loadItemData(isReloading);
        }
    }

    private void initialize(){
        initialize(false);
    }

    public final void reSendLoadingRequest(){
        loadItemData(true);
    }

    /**
     * Nothing happens while the item has no id. The cache callback is used only for a correct
     * response and always counts as changed data. The network callback passes on its own changed
     * flag.
     */
    private void loadItemData(final boolean isReloading){

        if(ItemObject.id != null){
            indicatorLoaderShow();

            MDL_item.get_item(ItemObject.id, new completionHandlerWithCache() {
                @Override
                public void onCacheLoad(@NonNull ResponseData data) {
                    if(data.isCorrect){
                        loadRequestData(data, isReloading, true, true);
                    }
                }

                @Override
                public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                    loadRequestData(data, isReloading, false, isDataChanged);
                }
            });

        }

    }

    /**
     * The loader is hidden first, so a response for a detached fragment still stops the indicator.
     * When the data is unchanged, only the onRequestLoaded hook runs. The views stay as they are
     * and no error is handled.
     */
    private void loadRequestData(ResponseData data, final boolean isReloading, final boolean isFromCache, final boolean isDataChanged) {
        indicatorLoaderHide();
        if(isAdded()){

            onDataLoaded(data, isReloading, isFromCache, isDataChanged);

            if(isDataChanged){
                if(data.isCorrect){
                    // Old views are cleared before the new item is parsed, so a cache load
                    // followed by a changed network load does not show the body twice.
                    removeUserAdded_lastView();

                    obj_global_item item = data.getDataObject(true);

                    if(item != null){
                        ItemObject = item;
                        if(item.body != null){
                            generateItemData(item.body, isReloading);
                            insertItemView(isReloading);
                        }
                    }
                }else{
                    // A successful re-authorization repeats the request as a reload.
                    handleErrorRequest(data.error, new AuthorizeHandler() {
                        @Override
                        public void onReAuthorize(boolean isReAuthorized) {
                            if(isReAuthorized)
                                loadItemData(true);
                        }
                    });
                }
            }
        }else {
            console.log("item terminated...");
        }
    }

    private void generateItemData(String body, boolean isReloading){

        // All parse state is reset, because this method runs again for each changed response.
        dynamicView = new ArrayList<>();
        last_body_pos = 0;
        image_tag_objects.clear();
        a_tag_objects.clear();
        strong_tag_objects.clear();
        h1_tag_objects.clear();
        h2_tag_objects.clear();


        String pattern_image = "<img[^><]+src=([\"'])(.*?)\\1[^>]*>";
        String pattern_a = "<a[^><]+href=([\"'])(.*?)\\1[^>]*>(.*?)</a>";
        String pattern_strong = "<strong[^><]*>([\\s\\S]*?)</strong>";
        String pattern_h1 = "<h1[^><]*>([\\s\\S]*?)</h1>";
        String pattern_h2 = "<h2[^><]*>([\\s\\S]*?)</h2>";

        htmlBody = body;

        ItemTextBody = HP_string.html2String(body);

        List<MatchResult> image_tags = HP_string.matchesForRegexInText(pattern_image, body);
        List<MatchResult> a_tags = HP_string.matchesForRegexInText(pattern_a, body);
        List<MatchResult> strong_tags = HP_string.matchesForRegexInText(pattern_strong, body);
        List<MatchResult> h1_tags = HP_string.matchesForRegexInText(pattern_h1, body);
        List<MatchResult> h2_tags = HP_string.matchesForRegexInText(pattern_h2, body);


        // Every range covers the whole tag match in the raw HTML, not offsets in the plain text.
        // createLabel uses these ranges only to decide which label a tag belongs to.
        for(MatchResult img : image_tags) {
            image_tag_objects.add(new obj_tag_image(new NSRange(img, 0), img.group(2)));
        }
        for(MatchResult strong : strong_tags) {
            strong_tag_objects.add(new obj_tag_bold(new NSRange(strong, 0), HP_string.html2String(strong.group(1))));
        }
        for(MatchResult h1 : h1_tags) {
            h1_tag_objects.add(new obj_tag_bold(new NSRange(h1, 0), HP_string.html2String(h1.group(1))));
        }
        for(MatchResult h2 : h2_tags) {
            h2_tag_objects.add(new obj_tag_bold(new NSRange(h2, 0), HP_string.html2String(h2.group(1))));
        }

        int a_tag_pos = 0;
        // Links that contain an image become image links. a_tag_pos follows the link's index in
        // a_tag_objects, so after a removal it is decremented and the next link still lines up.
        // Example: with links A and B, where A wraps an image, A is removed at index 0. a_tag_pos
        // goes to -1 and then to 0, which is B's new index. The image position can index
        // image_tag_objects directly, because the two lists are built in the same match order.
        for(MatchResult a : a_tags) {
            String a_link = a.group(2);
            // The link text is the plain text of the whole match, and that text is what the label
            // later looks up.
            a_tag_objects.add(new obj_tag_a(new NSRange(a, 0), HP_string.html2String(a.group(0)), a_link));

            boolean a_removed = false;
            int img_tag_pos = 0;
            for(MatchResult img : image_tags){
                NSRange a_range = new NSRange(a, 0);
                NSRange img_range = new NSRange(img, 0);
                // The end is exclusive. The image counts as inside the link when its start
                // offset lies from the link's start up to, not at, its end offset.
                if(NSLocationInRange(img_range.start, a_range)){
                    if(!a_removed){
                        a_tag_objects.remove(a_tag_pos);
                        a_tag_pos--;
                        a_removed = true;
                    }
                    // an image inside an a tag takes over its link
                    image_tag_objects.get(img_tag_pos).link = a_link;
                }
                img_tag_pos++;
            }

            a_tag_pos++;
        }


        // Each image closes a label holding the text between the previous cut and the image tag.
        // Example: for "ab<img src='x'>cd" the image range is 2 to 15. The first label gets "ab",
        // last_body_pos becomes 15, and the trailing label gets "cd", from 15 up to the body
        // length of 17.
        for(int num=0; num < image_tag_objects.size(); num++) {
            obj_tag_image img = image_tag_objects.get(num);
            NSRange pos = img.range;


            createLabel(pos);

            // The first image in the body gets no image view. It still appears in the image
            // browser's list.
            if(num != 0){
                createImage(img);
            }


            last_body_pos = pos.end;

            if(num == image_tag_objects.size()-1){
                // The start plus the remaining length equals htmlBody.length(), so the last label
                // runs to the end of the body.
                String final_body_text = htmlBody.substring(last_body_pos);
                int startAndEnd = last_body_pos+final_body_text.length();
                NSRange pos2 = new NSRange(startAndEnd, startAndEnd);
                createLabel(pos2);
            }

        }

        // With no images, the whole body becomes a single label.
        if(image_tag_objects.size() == 0) {

            int startAndEnd = htmlBody.length();
            NSRange pos = new NSRange(startAndEnd, startAndEnd);
            createLabel(pos);
        }

    }

    /**
     * The label text is the plain text of htmlBody from last_body_pos up to pos.start. The caller
     * must keep last_body_pos no greater than pos.start, or substring throws.
     */
    private void createLabel(NSRange pos){
        UIHyperLabel labelItem = new UIHyperLabel(mContext);

        TypedValue outValue = new TypedValue();
        getResources().getValue(R.dimen.default_multiline_space, outValue, true);
        // The line spacing multiplier is read as a float from a dimension resource.
        float space = outValue.getFloat();

        labelItem.setLineSpacing(0, space);


        String last_body_html;
        if(last_body_pos == 0){
            last_body_html = htmlBody.substring(0, pos.start);
        }else{
            last_body_html = htmlBody.substring(last_body_pos, pos.start);
        }
        String last_StringBody = HP_string.html2String(last_body_html);


        LinearLayout.LayoutParams label_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        label_params.setMargins(Misc_func.getPx(15), Misc_func.getPx(5), Misc_func.getPx(15), Misc_func.getPx(5));
        labelItem.setLayoutParams(label_params);

        dynamicView.add(labelItem);

        labelItem.setText(last_StringBody);


        List<SpannableRange> spannableAttrs = new ArrayList<>();

        int strong_color = 0xFF333333;
        int h1_color = 0xFF222222;
        int h2_color = 0xFF222222;


        // A tag belongs to this label when its start lies in the half-open raw range from
        // last_body_pos to pos.start. Its place in the label is found with indexOf, which gives
        // the first occurrence. If the same text appears earlier in the label, the style lands
        // there. Text not found is skipped.
        for(obj_tag_bold item : strong_tag_objects){
            if(item.range.start < pos.start && item.range.start >= last_body_pos ){
                int start = last_StringBody.indexOf(item.text);
                int end = start + item.text.length();

                if(start != -1){
                    spannableAttrs.add(new SpannableRange(new ForegroundColorSpan(strong_color), start, end));
                    spannableAttrs.add(new SpannableRange(new StyleSpan(Typeface.BOLD), start, end));
                }
            }
        }

        // h1 text gets a colour and 1.15 times the size, but is not made bold.
        for(obj_tag_bold item : h1_tag_objects){
            if(item.range.start < pos.start && item.range.start >= last_body_pos ){
                int start = last_StringBody.indexOf(item.text);
                int end = start + item.text.length();

                if(start != -1){
                    spannableAttrs.add(new SpannableRange(new ForegroundColorSpan(h1_color), start, end));
                    spannableAttrs.add(new SpannableRange(new RelativeSizeSpan(1.15f), start, end));
                }
            }
        }

        // h2 text gets the same colour as h1 and is bold, with no change in size.
        for(obj_tag_bold item : h2_tag_objects){
            if(item.range.start < pos.start && item.range.start >= last_body_pos ){
                int start = last_StringBody.indexOf(item.text);
                int end = start + item.text.length();

                if(start != -1){
                    spannableAttrs.add(new SpannableRange(new ForegroundColorSpan(h2_color), start, end));
                    spannableAttrs.add(new SpannableRange(new StyleSpan(Typeface.BOLD), start, end));
                }
            }
        }

        labelItem.addSpans(spannableAttrs);


        List<LabelClickEventObject> clicks = new ArrayList<>();
        // Links are matched to this label by their raw start offset, in the same way as the
        // styles. Each is passed with its text and href, and the label decides where they are
        // clickable.
        for(obj_tag_a item : a_tag_objects){
            if(item.range.start < pos.start && item.range.start >= last_body_pos ){
                clicks.add(new LabelClickEventObject(item.text, item.href));
            }
        }

        LabelClickEventObject[] clickEventObjects = new LabelClickEventObject[clicks.size()];
        clickEventObjects = clicks.toArray(clickEventObjects);

        labelItem.setLinks(clickEventObjects, false);

        labelItem.setOnItemClickListener(new UIHyperLabel.ClickListener() {
            @Override
            public void onClick(LabelClickEventObject data) {
                console.d("clickkkk::", " cl "+data.text+" :: "+data.href);

                HP_link.goToLink(mFragmentNavigation, data.href);

            }
        });

    }

    /**
     * The image loads from an absolute form of its src and keeps a default height until it loads.
     * FIT_CENTER together with adjustViewBounds lets the view resize to the image's aspect ratio
     * across the full width.
     */
    private void createImage(final obj_tag_image img){

        UIImageView imageItem = new UIImageView(mContext);

        imageItem.setScaleType(ImageView.ScaleType.FIT_CENTER);

        imageItem.setAdjustViewBounds(true);

        dynamicView.add(imageItem);

        LinearLayout.LayoutParams image_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        image_params.setMargins(0, Misc_func.getPx(5), 0, Misc_func.getPx(10));
        imageItem.setLayoutParams(image_params);

        String image_url = HP_link.getAbsoluteUrlFromString(img.src, true, false);

        imageItem.setDefaultHeight(Misc_func.getPx(200));

        imageItem.setImageLink(image_url);

        View.OnClickListener image_click_listener;
        // Images with no link open the browser at their own position. Images wrapped in a link
        // open that link instead.
        if(img.link == null){
            image_click_listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImageBrowser(img);
                }
            };
        }else{
            final String link = img.link;
            image_click_listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HP_link.goToLink(mFragmentNavigation, link);
                }
            };
        }
        imageItem.setOnClickListener(image_click_listener);


    }

    /**
     * The browser lists the raw src values of all images, including the first one, which has no
     * view. obj_tag_image does not override equals, so the start position is found by identity. A
     * null argument or an unknown image starts at 0, and an empty list shows nothing.
     */
    protected void showImageBrowser(@Nullable obj_tag_image img){
        if(image_tag_objects != null && image_tag_objects.size() > 0){
            List<String> url_list = new ArrayList<>();

            int start_position = 0;
            for(int i=0; i < image_tag_objects.size(); i++){
                obj_tag_image item_img = image_tag_objects.get(i);
                url_list.add(item_img.src);

                if(img != null && item_img.equals(img)){
                    start_position = i;
                }
            }

            new ImageViewer.Builder(mContext, url_list).hideStatusBar(true).setStartPosition(start_position).show();
        }
    }

    private void removeUserAdded_lastView(){
        if(MainContentView != null){
            MainContentView.removeAllViews();
        }
    }

    /**
     * Views are added in reading order, so labels and images alternate as in the body.
     */
    private void insertItemView(final boolean isReloading){
        for(int num=0; num < dynamicView.size(); num++) {
            View itemView = dynamicView.get(num);
            MainContentView.addView(itemView);

            if(itemView instanceof ImageView){
            }

        }
    }

    /**
     * The range is half-open: a location equal to range.end is outside it.
     */
    private boolean NSLocationInRange(int location, NSRange range) {
        if ((location >= range.start) && (location < range.end))
            return true;
        else
            return false;
    }

    /**
     * A start and end character offset into the raw HTML, with the end exclusive as in
     * MatchResult.
     */
    class NSRange {
        public int start;
        public int end;

        public NSRange(int start, int end) {
            this.start = start;
            this.end = end;
        }
        /**
         * Takes the bounds of the given group; index 0 means the whole match.
         */
        public NSRange(MatchResult m, int index) {
            this.start = m.start(index);
            this.end = m.end(index);
        }
    }

    /**
     * The src is kept exactly as written in the tag. link is set only when the image sits inside
     * an a tag.
     */
    class obj_tag_image {
        public NSRange range;
        public String src;

        @Nullable
        public String link;

        obj_tag_image(NSRange range, String src){
            this.range = range;
            this.src = src;
        }
    }

    class obj_tag_a {
        public NSRange range;
        public String text;
        public String href;

        obj_tag_a(NSRange range, String text, String href){
            this.range      = range;
            this.text       = text;
            this.href       = href;
        }
    }

    /**
     * Shared by strong, h1 and h2 tags. The text is the tag's inner HTML converted to plain text,
     * so it can be found in a label.
     */
    class obj_tag_bold {
        public NSRange range;
        public String text;

        obj_tag_bold(NSRange range, String text){
            this.range      = range;
            this.text       = text;
        }
    }

    /**
     * Runs for every response delivered to an attached fragment, whether the data changed or not.
     * By default it sets the header title when the response is correct and has an item.
     */
    protected void onRequestLoaded(boolean isCorrectResponse, @Nullable obj_global_item item, boolean isReloaded, boolean isFromCache, boolean isDataChanged){
        if(isCorrectResponse && item != null){
            if(mFragmentNavigation != null)
                mFragmentNavigation.setHeaderTitle(item.title);
        }
    }

    /**
     * The item is read only from a correct response. Otherwise the hook gets null.
     */
    private void onDataLoaded(ResponseData data, boolean isReloading, boolean isFromCache, boolean isDataChanged){
        obj_global_item item = null;
        if(data.isCorrect){
            item = data.getDataObject(true);
        }
        onRequestLoaded(data.isCorrect, item, isReloading, isFromCache, isDataChanged);
    }

}
