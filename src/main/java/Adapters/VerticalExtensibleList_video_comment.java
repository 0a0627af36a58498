/*
 * Adapter that turns a list of comment items into three kinds of rows: comment rows, a loading row
 * and a show-more row, with the kind taken from getItemViewType. getView inflates the matching
 * layout only when no recycled view is offered, keeps a ViewHolder in the view's tag, then binds
 * the row on every call. Comment rows are filled by the inner list binder, which gets either
 * member data (avatar, user id) or guest data (email) depending on the item's MemberType. Tapping
 * the avatar or name of a member comment opens that user through HP_link.
 */
package Adapters;

import Custom.View.UIImageView;
import Custom.View.UILabel;

import GlobalObjects.FragmentNavigation;
import GlobalObjects.LinkType;
import GlobalObjects.ListCallbackListener;
import GlobalObjects.MemberType;
import GlobalObjects.obj_item_comment;

import Helper.HP_image;
import Helper.HP_link;
import Helper.HP_string;
import Helper.HP_uiview;

import Utils.ImageTransform;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldabex.android.R;

import java.util.List;

public class VerticalExtensibleList_video_comment extends VerticalExtensibleList {

    /**
     * totalItemsCount is assigned before setListItems runs; the inflater and context kept here are
     * used later by getView and by the row binders.
     */
    public VerticalExtensibleList_video_comment(Context context, List<obj_item_comment> listItems, ListCallbackListener callbackListener, long totalItemsCount)
    {
        this.totalItemsCount = totalItemsCount;
        setListItems(listItems);
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mCallbackListener = callbackListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The row type decides both which layout is inflated and which binder fills it; each
        // branch below compares it with a RowType value.
        int type = getItemViewType(position);
        ViewHolder holder;

        // A new row is inflated only when no recycled view is offered, and the holder is stored as
        // its tag so a recycled view gives the same holder back.
        if (convertView == null)
        {
            holder = new ViewHolder();

            if (type == RowType.LIST.getIntValue())
                convertView = mInflater.inflate(R.layout.listview_video_comment_row, null);

            if (type == RowType.LOADING.getIntValue())
                convertView = mInflater.inflate(R.layout.listview_loading_row, null);

            if (type == RowType.SHOW_MORE_BTN.getIntValue())
                convertView = mInflater.inflate(R.layout.listview_show_more_row, null);

            // Relies on the type having matched one of the three layouts above, so convertView is
            // set before the tag is attached.
            assert convertView != null;
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        // Binding runs for new and recycled views alike, so every row's text, images and listeners
        // are rewritten from the item at this position.
        if (type == RowType.LIST.getIntValue())
        {
            obj_item_comment item = (obj_item_comment) getItem(position);
            // Member rows pass the user's avatar and id with a null email; guest rows pass a null
            // avatar and id plus the guest email, and the binder switches on whether email is
            // null.
            if (item.type == MemberType.USER)
            {
                holder.view = new list(item.id, item.user.fullname, item.body, HP_string.elapsed_time(item.postDate), item.user.image, item.user.id, null).getView(mInflater, convertView, position);
            }
            else
            {
                holder.view = new list(item.id, item.guest.fullname, item.body, HP_string.elapsed_time(item.postDate), null, null, item.guest.email).getView(mInflater, convertView, position);
            }
        }

        if (type == RowType.LOADING.getIntValue())
            holder.view = new loading().getView(mInflater, convertView, position);

        if (type == RowType.SHOW_MORE_BTN.getIntValue())
            holder.view = new show_more().getView(mInflater, convertView, position);

        return convertView;
    }

    /**
     * Binder for one comment row: holds values already formatted by getView (time is already an
     * elapsed-time string) and writes them into the row's views.
     */
    private class list implements ListItem
    {
        String id, fullname, comment, avatar, time, userId;
        @Nullable
        String email;

        public list(String id, String fullname, String comment, String time, String avatar, String userId, @Nullable String email)
        {
            this.id = id;
            this.fullname = fullname;
            this.comment = comment;
            this.time = time;
            this.avatar = avatar;
            this.userId = userId;
            this.email = email;
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView, int position)
        {
            UILabel fullname_label = convertView.findViewById(R.id.listview_video_comment_row_fullname);
            UILabel email_label = convertView.findViewById(R.id.listview_video_comment_row_email);
            UILabel comment_label = convertView.findViewById(R.id.listview_video_comment_row_text);
            UILabel time_label = convertView.findViewById(R.id.listview_video_comment_row_time);
            UIImageView image_view = convertView.findViewById(R.id.listview_video_comment_row_avatar);

            fullname_label.setText(fullname);
            comment_label.setText(comment);
            time_label.setText(time);

            // A null email marks a member comment: the email label is hidden and the avatar is
            // loaded through HP_image with an ImageTransform.
            if (email == null)
            {
                email_label.setVisibility(View.GONE);
                ImageTransform transformation = new ImageTransform();
                HP_image.setImage(avatar, image_view, transformation);
            }
            else
            {
                // Guest rows show the email only when it is non-empty, and always show the default
                // small image instead of an avatar.
                if (email.isEmpty())
                {
                    email_label.setVisibility(View.GONE);
                }
                else
                {
                    email_label.setVisibility(View.VISIBLE);
                    email_label.setText(email);
                }
                image_view.setRoundImage(HP_uiview.getDrawable(R.drawable.default_image_small));
            }


            // The listener is set on every bind, so a recycled row never keeps an earlier row's
            // user id; guest rows carry a null userId, so tapping them does nothing, and
            // navigation also needs the context to be a FragmentNavigation.
            View.OnClickListener show_user_listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext != null && mContext instanceof FragmentNavigation)
                    {
                        if (userId != null)
                            HP_link.goToLink((FragmentNavigation) mContext, LinkType.USER, userId);
                    }
                }
            };
            image_view.setOnClickListener(show_user_listener);
            fullname_label.setOnClickListener(show_user_listener);

            return convertView;
        }
    }

}
