/*
 * Renders an activity feed in which each position is either a timeline entry row or a loading row,
 * chosen by the view type the base adapter reports. For entry rows, getView passes the new or
 * recycled view to the inner list binder. The binder fills the header sentence, time, image and
 * description according to the entry's type, and it wires the clicks. Header phrases and the row
 * container both send their links through goToLink. The last-read time given to the constructor
 * decides which entry times are marked as new, and every board-follow row shares the one board
 * icon.
 */
package Adapters;

import Custom.View.UIHyperLabel;
import Custom.View.UILabel;

import GlobalObjects.FragmentNavigation;
import GlobalObjects.LabelClickEventObject;
import GlobalObjects.LinkType;
import GlobalObjects.ListCallbackListener;
import GlobalObjects.obj_timeline;

import Helper.HP_image;
import Helper.HP_link;
import Helper.HP_string;
import Helper.HP_uiview;
import Helper.Misc_func;

import IconDrawable.IconDrawable;
import IconDrawable.module.FontAwesomeIcons;

import Utils.ImageTransform;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teldabex.android.R;

import java.util.ArrayList;
import java.util.List;

public class VerticalContentList_timeline extends VerticalContentListItems {

    /**
     * Built lazily by getBoardDrawable and reused for every FOLLOW_BOARD row, so the icon is not
     * rebuilt on each bind.
     */
    private Drawable boardDrawable;
    private long totalItemsCount;
    /**
     * Threshold for the unread marker: an entry whose parsed time is strictly greater than this is
     * drawn red with a dot, and anything equal or older is drawn grey; it is compared directly
     * with obj_timeline.time, so both must use the same unit.
     */
    private long lastReadTime;

    /**
     * mInflater and mContext must be set here because getView, goToLink and getBoardDrawable read
     * them; getView casts list elements to obj_timeline, so the list must hold only that type at
     * LIST positions.
     */
    public VerticalContentList_timeline (Context context, List<obj_timeline> list, ListCallbackListener callback, long totalItemCount, long lastTime){

        setListItems(list);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mCallbackListener=callback;

        this.totalItemsCount=totalItemCount;
        this.lastReadTime=lastTime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base getView runs first; its return value is ignored, and the row built below is
        // what gets returned.
        super.getView(position,convertView,parent);

        int rowType = getItemViewType(position);

        ViewHolder holder;
        // A layout is inflated only when there is no recycled view, chosen by row type; a recycled
        // view is assumed to carry the ViewHolder tag set here.
        if (convertView == null) {
            holder = new ViewHolder();

            if(rowType==RowType.LIST.getIntValue())
                convertView = mInflater.inflate(R.layout.listview_timeline_row, null);

            if(rowType==RowType.LOADING.getIntValue())
                convertView = mInflater.inflate(R.layout.listview_loading_row, null);


            // Only the LIST and LOADING types inflate a layout, so any other type leaves
            // convertView null at this point.
            assert convertView != null;
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //set list item
        if(rowType==RowType.LIST.getIntValue()){
            // The cast relies on LIST positions holding obj_timeline entries at the same index in
            // itemArrayList.
            obj_timeline obj = (obj_timeline) itemArrayList.get(position);

            // A fresh binder is made on every bind and fills the possibly recycled view; the views
            // themselves are the only state carried between binds.
            holder.view=new list(obj).getView(mInflater,convertView,position);
        }

        //set loading item
        if(rowType==RowType.LOADING.getIntValue()){
            holder.view=new loading().getView(mInflater,convertView,position);
        }

        return convertView;
    }

    /**
     * Links are dropped without navigation when the adapter's context does not implement
     * FragmentNavigation.
     */
    private void goToLink(String link){

        if(mContext instanceof FragmentNavigation){
            HP_link.goToLink((FragmentNavigation)mContext,link);
        }
    }

    /**
     * Lazy single instance: the first call builds a 50dp board icon in the default light icon
     * colour, and later calls return that same Drawable.
     */
    private Drawable getBoardDrawable(){
        if(boardDrawable==null){
            boardDrawable = new IconDrawable(mContext, FontAwesomeIcons.ICON_BOARD).sizeDp(50).colorRes(R.color.icon_color_default_light);
        }
        return boardDrawable;
    }

    /**
     * Binds one timeline entry; item, board, source board and followed user are null-checked field
     * by field so missing parts become empty strings, while obj.user is read directly.
     */
    private class list implements ListItem{

        obj_timeline obj;

        public list(obj_timeline object){
            this.obj=object;
        }

        @Override
        public View getView(LayoutInflater mInflater, final View convertView, int position) {

            UIHyperLabel head_title_label = convertView.findViewById(R.id.listview_timeline_row_head_title);
            UILabel item_title_label = convertView.findViewById(R.id.listview_timeline_row_item_title);
            UILabel item_description_label = convertView.findViewById(R.id.listview_timeline_row_item_description);
            UILabel time_label = convertView.findViewById(R.id.listview_timeline_row_time);
            ImageView image_view = convertView.findViewById(R.id.listview_timeline_row_image);
            RelativeLayout item_container_view = convertView.findViewById(R.id.listview_timeline_row_item_container);

            // Reset on every bind because FOLLOW_BOARD switches to CENTER_INSIDE with a border
            // background, and a recycled row would otherwise keep that style.
            image_view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image_view.setBackgroundColor(Color.TRANSPARENT);

            //user variables
            String user_name = obj.user.fullname!=null ? obj.user.fullname : "";
            // Names longer than 30 characters are shortened by checkTextSize; the shortened text
            // is also what the header click labels use.
            user_name = checkTextSize (user_name);
            String user_id = obj.user.id!=null ? obj.user.id : "";

            //item variables
            String item_name = "";
            if(obj.item!=null){
                if(obj.item.title!=null){
                    item_name = obj.item.title;
                    item_name = checkTextSize( item_name );
                }
            }
            // item_description stays empty unless one of the switch cases fills it.
            String item_id = "", item_description = "";
            if(obj.item!=null) if(obj.item.id!=null) item_id = obj.item.id;

            //board variables
            String item_board_title = "";
            if(obj.board!=null){
                if(obj.board.title!=null){
                    item_board_title = obj.board.title;
                    item_board_title = checkTextSize( item_board_title );
                }
            }
            String item_board_source_title = "";
            if(obj.source_board!=null){
                if(obj.source_board.title!=null){
                    item_board_source_title = obj.source_board.title;
                    item_board_source_title = checkTextSize( item_board_source_title );
                }
            }
            String board_id = "", board_source_id="";
            if(obj.board!=null) if(obj.board.id!=null) board_id = obj.board.id;
            if(obj.source_board!=null) if(obj.source_board.id!=null) board_source_id = obj.source_board.id;

            //other user variables
            String followed_user_name = "";
            if(obj.followed_user!=null){
                if(obj.followed_user.fullname!=null){
                    followed_user_name = obj.followed_user.fullname;
                    followed_user_name = checkTextSize (followed_user_name);
                }
            }
            String followed_user_id = "";
            if(obj.followed_user!=null) if(obj.followed_user.id!=null) followed_user_id = obj.followed_user.id;

            // If obj.time does not yield a Long here, the time label is cleared instead of showing
            // a stale value.
            Long time = Misc_func.parseLong(obj.time);

            //set time
            if(time!=null){

                //set time variable
                String elapsedTime = HP_string.elapsed_time(time,true);

                // Example: with lastReadTime 1000, a time of 1200 gets the red colour and the dot,
                // while a time of exactly 1000 falls to the grey branch because the test is
                // strict.
                if(time>VerticalContentList_timeline.this.lastReadTime){
                    time_label.setTextColor(HP_uiview.getColor(R.color.RED_COLOR));
                    time_label.setText(elapsedTime+" "+"\u25cf ");
                }
                else {
                    // Opaque dark grey in ARGB form, restoring the normal colour on a recycled row
                    // that was red before.
                    time_label.setTextColor(0xff3e3e3e);
                    time_label.setText(elapsedTime);
                }

            } else{
                time_label.setText("");
            }


            String headerTextTitle="";
            // Each entry pairs a phrase shown in the header with the link opened when that phrase
            // is tapped.
            List<LabelClickEventObject> header_clicks = new ArrayList<LabelClickEventObject>();

            //set header title
            switch (obj.type){

                case NEW_ITEM:

                    // The sentence is built from the shortened user name, item title and board
                    // title; the same strings are registered as tappable phrases below.
                    headerTextTitle=" کاربر "+user_name+" مطلب جدیدی با عنوان "+item_name+" را در ژورنال "+item_board_title+" ارسال کرد. ";

                    //set click event on header text
                    header_clicks.add(new LabelClickEventObject(user_name, HP_link.createLinkFromLinkType(LinkType.USER,user_id)));
                    header_clicks.add(new LabelClickEventObject(item_name ,HP_link.createLinkFromLinkType(LinkType.ITEM,item_id)));
                    header_clicks.add(new LabelClickEventObject(item_board_title ,HP_link.createLinkFromLinkType(LinkType.BOARD,board_id)));

                    //set click event and data on view
                    String item_link = HP_link.createLinkFromLinkType(LinkType.ITEM,item_id);
                    // Tapping anywhere in the item area opens the item itself.
                    setContainerClickEvent(item_link , item_container_view);

                    item_title_label.setText(item_name);

                    String image_url = "";
                    if(obj.item!=null) if(obj.item.image_small!=null) image_url = obj.item.image_small;

                    ImageTransform transformation = new ImageTransform(10);
                    HP_image.setImage(image_url , image_view , transformation);

                    // Description lines come from the item: post date, like count and body
                    // preview.
                    item_description = createItemDataToDescription();

                    break;
                case NEW_COMMENT_ITEM:

                    headerTextTitle=" کاربر "+user_name+" نظر جدیدی در مورد مطلب "+item_name+" ثبت کرد. ";

                    //set click event on header text
                    header_clicks.add(new LabelClickEventObject(user_name, HP_link.createLinkFromLinkType(LinkType.USER,user_id)));
                    header_clicks.add(new LabelClickEventObject(item_name ,HP_link.createLinkFromLinkType(LinkType.ITEM,item_id)));

                    //set click event and data on view
                    item_link = HP_link.createLinkFromLinkType(LinkType.ITEM_COMMENT,item_id);
                    setContainerClickEvent(item_link , item_container_view);

                    item_title_label.setText(item_name);

                    image_url = "";
                    if(obj.item!=null) if(obj.item.image_small!=null) image_url = obj.item.image_small;

                    transformation = new ImageTransform(10);
                    HP_image.setImage(image_url , image_view , transformation);

                    item_description = createItemDataToDescription();

                    break;
                case LIKE_ITEM:

                    headerTextTitle=" کاربر "+user_name+" مطلب "+item_name+" را پسندید. ";

                    //set click event on header text
                    header_clicks.add(new LabelClickEventObject(user_name, HP_link.createLinkFromLinkType(LinkType.USER,user_id)));
                    header_clicks.add(new LabelClickEventObject(item_name ,HP_link.createLinkFromLinkType(LinkType.ITEM,item_id)));

                    //set click event and data on view
                    item_link = HP_link.createLinkFromLinkType(LinkType.ITEM,item_id);
                    setContainerClickEvent(item_link , item_container_view);

                    item_title_label.setText(item_name);

                    image_url = "";
                    if(obj.item!=null) if(obj.item.image_small!=null) image_url = obj.item.image_small;

                    transformation = new ImageTransform(10);
                    HP_image.setImage(image_url , image_view , transformation);

                    item_description = createItemDataToDescription();

                    break;
                case SHARE_ITEM:

                    // Share entries name both boards: the source board links through
                    // board_source_id and the target board through board_id.
                    headerTextTitle=" کاربر "+user_name+" مطلب "+item_name+" را از ژورنال "+item_board_source_title+" در ژورنال "+item_board_title+" به اشتراک گذاشت. ";

                    //set click event on header text
                    header_clicks.add(new LabelClickEventObject(user_name, HP_link.createLinkFromLinkType(LinkType.USER,user_id)));
                    header_clicks.add(new LabelClickEventObject(item_name ,HP_link.createLinkFromLinkType(LinkType.ITEM,item_id)));
                    // Adds the source board phrase, so a share header holds four tappable phrases.
                    header_clicks.add(new LabelClickEventObject(item_board_source_title ,HP_link.createLinkFromLinkType(LinkType.BOARD,board_source_id)));
                    header_clicks.add(new LabelClickEventObject(item_board_title ,HP_link.createLinkFromLinkType(LinkType.BOARD,board_id)));

                    //set click event and data on view
                    item_link = HP_link.createLinkFromLinkType(LinkType.ITEM,item_id);
                    setContainerClickEvent(item_link , item_container_view);

                    item_title_label.setText(item_name);

                    image_url = "";
                    if(obj.item!=null) if(obj.item.image_small!=null) image_url = obj.item.image_small;

                    transformation = new ImageTransform(10);
                    HP_image.setImage(image_url , image_view , transformation);

                    item_description = createItemDataToDescription();

                    break;
                case FOLLOW_USER:

                    // In follow-user entries the container, title and image describe the followed
                    // user, not the user who acted.
                    headerTextTitle=" کاربر "+user_name+" شروع به پیگیری "+followed_user_name+" کرد. ";

                    //set click event on header text
                    header_clicks.add(new LabelClickEventObject(user_name, HP_link.createLinkFromLinkType(LinkType.USER,user_id)));
                    header_clicks.add(new LabelClickEventObject(followed_user_name, HP_link.createLinkFromLinkType(LinkType.USER,followed_user_id)));

                    //set click event and data on view
                    item_link = HP_link.createLinkFromLinkType(LinkType.USER,followed_user_id);
                    setContainerClickEvent(item_link , item_container_view);

                    item_title_label.setText(followed_user_name);

                    image_url = "";
                    if(obj.followed_user!=null) if(obj.followed_user.image!=null) image_url = obj.followed_user.image;

                    transformation = new ImageTransform(10);
                    HP_image.setImage(image_url , image_view , transformation);

                    {
                        // Lines produced: the followed user's full name (not shortened here), the
                        // join date when createTime parses, and the follower count unless it is
                        // exactly "0"; when followed_user is null the description stays empty.
                        StringBuilder sb = new StringBuilder();

                        if(obj.followed_user!=null){
                            if(obj.followed_user.fullname!=null){
                                sb.append("● "+" نام کاربری : "+obj.followed_user.fullname+"\n");
                            }
                            if(obj.followed_user.createTime!=null){
                                Long timeFollowed = Misc_func.parseLong(obj.followed_user.createTime);
                                if(timeFollowed!=null){
                                    sb.append("● "+" تاریخ عضویت : "+HP_string.getPersianDateFromUnix(timeFollowed,true)+"\n");
                                }
                            }
                            if(obj.followed_user.followerCount!=null){
                                // The check is a string comparison, so only the exact text "0"
                                // hides the line.
                                if(!"0".equals(obj.followed_user.followerCount)){
                                    sb.append("● "+" پیگیری کنندگان : "+obj.followed_user.followerCount+" نفر ");
                                }
                            }

                            item_description = sb.toString();
                        }
                    }

                    break;
                case FOLLOW_BOARD:

                    headerTextTitle=" کاربر "+user_name+" شروع به پیگیری ژورنال  "+item_board_title+" کرد. ";

                    //set click event on header text
                    header_clicks.add(new LabelClickEventObject(user_name, HP_link.createLinkFromLinkType(LinkType.USER,user_id)));
                    header_clicks.add(new LabelClickEventObject(item_board_title, HP_link.createLinkFromLinkType(LinkType.BOARD,board_id)));

                    //set click event and data on view
                    item_link = HP_link.createLinkFromLinkType(LinkType.BOARD,board_id);
                    setContainerClickEvent(item_link , item_container_view);

                    item_title_label.setText(item_board_title);

                    // Board rows show the shared icon instead of a loaded image; the scale and
                    // border set here are undone at the top of the next bind.
                    image_view.setImageDrawable(getBoardDrawable());
                    image_view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    image_view.setBackgroundResource(R.drawable.image_border_default);

                    {
                        StringBuilder sb = new StringBuilder();
                        if(obj.board!=null){

                            if(obj.board.follower_count!=null){
                                if(!"0".equals(obj.board.follower_count)){
                                    // This line ends with a newline so the board description, when
                                    // present, starts on its own line.
                                    sb.append("● "+" پیگیری کنندگان : "+obj.board.follower_count+" نفر \n");
                                }}

                            if(obj.board.description!=null){
                                if(!obj.board.description.isEmpty()) {
                                    sb.append(obj.board.description);
                                }}


                            item_description = sb.toString();
                        }
                    }

                    break;
            }

            // Both labels are set for every entry, so a recycled row never shows the previous
            // entry's header or description.
            head_title_label.setText(headerTextTitle);
            item_description_label.setText(item_description);

            //set header click event
            setHeaderClickEvent( header_clicks , head_title_label );

            return convertView;
        }

        /**
         * Keeps the first 30 characters and adds "...": a 35-character name becomes 33 characters,
         * and one of exactly 30 is unchanged; callers null-check before calling.
         */
        private String checkTextSize(String str){

            return str.length() > 30 ? str.substring(0, 30) + "..." : str;
        }

        /**
         * Returns "" when obj.item is null; otherwise it adds a bulleted line for each part
         * present: the post date if postDate parses, the like count unless it is "0", and the
         * preview unless it is empty.
         */
        private String createItemDataToDescription (){

            String description="";

            if(obj.item!=null){

                StringBuilder sb = new StringBuilder();
                Long longItemDate = Misc_func.parseLong(obj.item.postDate);
                if(longItemDate!=null){
                    sb.append("● "+" ارسال شده در "+HP_string.getPersianDateFromUnix(longItemDate,true)+"\n");
                }

                if(obj.item.likesCount!=null){
                    if(!"0".equals(obj.item.likesCount)){
                        sb.append("● "+" پسندیده شده توسط "+obj.item.likesCount+" نفر \n");
                    }}

                if(obj.item.body_preview!=null){
                    if(!obj.item.body_preview.isEmpty()) {
                        sb.append("● "+obj.item.body_preview);
                    }}

                description = sb.toString();
            }

            return description;
        }

        /**
         * The link is captured per bind and the listener is replaced each time, so a recycled
         * container never opens the previous entry's link.
         */
        private void setContainerClickEvent (final String link , View view) {

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    goToLink(link);
                }
            });
        }

        private void setHeaderClickEvent (List<LabelClickEventObject> list , UIHyperLabel view) {

            // The array is sized to the list, so toArray fills it in place; an empty list gives an
            // empty array and no tappable phrases.
            LabelClickEventObject[] array = new LabelClickEventObject[list.size()];
            array = list.toArray(array);
            view.setLinks(array,true);

            // Replaced on every bind; the tapped phrase's href goes through goToLink like the
            // container click.
            view.setOnItemClickListener(new UIHyperLabel.ClickListener() {
                @Override
                public void onClick(LabelClickEventObject obj) {

                    goToLink(obj.href);
                }
            });
        }
    }
}
