/*
 * Shows comments in the paged list, binding each row to its author's name, avatar, body and post
 * time. The constructor fills the base list and listener. getView inflates a layout by row type
 * when no view is recycled, then hands the binding to a row object. Clicking the avatar or the
 * name opens the author's profile for users.
 */
package Adapters;

import Custom.View.UILabel;

import GlobalObjects.FragmentNavigation;
import GlobalObjects.LinkType;
import GlobalObjects.ListCallbackListener;
import GlobalObjects.MemberType;
import GlobalObjects.obj_item_comment;

import Helper.HP_image;
import Helper.HP_link;
import Helper.HP_string;

import Utils.ImageTransform;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teldabex.android.R;

import java.util.List;

public class VerticalExtensibleList_comment extends VerticalExtensibleList {

    /**
     * totalItemsCount must be set before setListItems, because that call compares it with the list
     * size. Left at zero, it would mark data as ended for any list.
     */
    public VerticalExtensibleList_comment(Context context, List<obj_item_comment> list, ListCallbackListener callbackListener, long totalItemsCount) {
        this.totalItemsCount = totalItemsCount;
        setListItems(list);

        mInflater = LayoutInflater.from(context);
        mContext = context;
        mCallbackListener = callbackListener;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        VerticalExtensibleList.ViewHolder holder;
        int rowType = getItemViewType(i);

        // A recycled view already matches its row type, since each type has its own view type id.
        // The assert holds because getItemViewType returns only these three types.
        if (view == null) {
            holder = new VerticalExtensibleList.ViewHolder();

            if (rowType == RowType.LIST.getIntValue())
                view = mInflater.inflate(R.layout.listview_comment_right_row, null);
            if (rowType == RowType.LOADING.getIntValue())
                view = mInflater.inflate(R.layout.listview_loading_row, null);
            if (rowType == RowType.SHOW_MORE_BTN.getIntValue())
                view = mInflater.inflate(R.layout.listview_show_more_row, null);

            assert view != null;
            view.setTag(holder);
        } else {
            holder = (VerticalExtensibleList.ViewHolder) view.getTag();
        }


        // The cast is sound because list rows never take the control position. Users pass their
        // user id, while guests pass null, which turns off profile navigation.
        if (rowType == RowType.LIST.getIntValue()) {
            obj_item_comment item = (obj_item_comment) getItem(i);
            if (item.type == MemberType.USER) {
                holder.view = new list(item.id, item.user.fullname, item.body, HP_string.elapsed_time(item.postDate), item.user.image, item.user.id).getView(mInflater, view, i);
            } else {
                holder.view = new list(item.id, item.guest.fullname, item.body, HP_string.elapsed_time(item.postDate), item.guest.image, null).getView(mInflater, view, i);
            }
        }


        // The holder records the bound view, but the method returns view itself; each binder
        // returns it unchanged.
        if (rowType == RowType.LOADING.getIntValue()) {
            holder.view = new loading().getView(mInflater, view, i);
        }
        if (rowType == RowType.SHOW_MORE_BTN.getIntValue()) {
            holder.view = new VerticalExtensibleList.show_more().getView(mInflater, view, i);
        }


        return view;
    }


    private class list implements ListItem {
        String id, fullname, comment, time, avatar, userId;


        public list(String id, String fullname, String comment, String time, String avatar, String userId) {
            this.id = id;
            this.fullname = fullname;
            this.comment = comment;
            this.time = time;
            this.avatar = avatar;
            this.userId = userId;
        }

        @Override
        public View getView(LayoutInflater inflater, View view, int position) {

            UILabel fullname_label = view.findViewById(R.id.listview_comment_row_fullname);
            UILabel comment_label = view.findViewById(R.id.listview_comment_row_text);
            UILabel time_label = view.findViewById(R.id.listview_comment_row_time);
            ImageView image_view = view.findViewById(R.id.listview_comment_row_avatar);


            fullname_label.setText(fullname);
            comment_label.setText(comment);
            time_label.setText(time);

            ImageTransform transformation = new ImageTransform();

            HP_image.setImage(avatar, image_view, transformation);


            // Guests have no user id, so only real users open a profile
            View.OnClickListener show_user_listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigation also needs the adapter's context to implement FragmentNavigation;
                    // otherwise the click does nothing.
                    if (mContext instanceof FragmentNavigation && userId != null)
                        HP_link.goToLink(((FragmentNavigation) mContext), LinkType.USER, userId);
                }
            };
            // The same listener on both the avatar and the name lets either one open the profile.
            image_view.setOnClickListener(show_user_listener);
            fullname_label.setOnClickListener(show_user_listener);

            return view;
        }
    }


}
