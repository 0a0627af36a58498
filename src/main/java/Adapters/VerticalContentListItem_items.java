/*
 * Adapts a list of obj_global_item records to ListView rows in three layouts: a general item row,
 * an owner's row that shows acceptance state, and a loading row at the end. getItemViewType
 * refines the base type so that any data row whose published field is set becomes LIST_DIFFER.
 * getView first calls the base getView for its paging side effect, then inflates or reuses the row
 * by type. It then hands the row to a small ListItem binder that fills in the labels and the
 * rounded image.
 */
package Adapters;

import Custom.View.UIIconView;
import Custom.View.UILabel;

import GlobalObjects.ListCallbackListener;
import GlobalObjects.obj_global_item;

import Helper.HP_image;
import Helper.HP_string;
import Helper.HP_uiview;

import Utils.ImageTransform;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teldabex.android.Main_App;
import com.teldabex.android.R;

import java.util.List;

public class VerticalContentListItem_items extends VerticalContentListItems {

    /**
     * setListItems runs first so the base ItemPosition already points at the last index before any
     * row is drawn; the callback receives the next-page requests that the base getView issues.
     */
    public VerticalContentListItem_items(Context context, List<obj_global_item> objects, ListCallbackListener mCallback) {
        setListItems(objects);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mCallbackListener = mCallback;
    }

    @Override
    public int getItemViewType(int position) {
        // items that carry a publish state use the user's own row layout
        int refType = super.getItemViewType(position);

        // Only data rows are refined; the loading row past the end keeps its LOADING type, which
        // also keeps the cast below from reading past the list.
        if (refType == VerticalContentListItems.RowType.LIST.getIntValue()) {
            obj_global_item mItem = (obj_global_item) itemArrayList.get(position);
            // A null published value means a plain row; any non-null value, true or false, selects
            // the owner's layout.
            if (mItem.published != null) {
                refType = VerticalContentListItems.RowType.LIST_DIFFER.getIntValue();
            }
        }
        return refType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The returned view is ignored. The call is made only so the base class can start a page
        // request when this position reaches ItemPosition, which may set isInLoadingState and call
        // notifyDataSetChanged.
        super.getView(position, convertView, parent);

        int rowType = getItemViewType(position);
        VerticalContentListItems.ViewHolder holder;

        // ListView recycles views per item view type, so a non-null convertView already has the
        // layout for rowType and a holder tag; only a fresh view is inflated here.
        if (convertView == null) {
            holder = new VerticalContentListItems.ViewHolder();

            if (rowType == VerticalContentListItems.RowType.LIST.getIntValue())
                convertView = mInflater.inflate(R.layout.listview_item_row, null);
            if (rowType == VerticalContentListItems.RowType.LIST_DIFFER.getIntValue())
                convertView = mInflater.inflate(R.layout.listview_user_item_row, null);
            if (rowType == VerticalContentListItems.RowType.LOADING.getIntValue())
                convertView = mInflater.inflate(R.layout.listview_loading_row, null);

            // Each of the three types this override can return has an inflate branch above, so
            // convertView is set by now; HEADER is never produced by this adapter.
            assert convertView != null;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (rowType == VerticalContentListItems.RowType.LIST.getIntValue()) {
            obj_global_item item = (obj_global_item) itemArrayList.get(position);
            // likesCount goes to a label as text, and postDate is turned into display text by
            // HP_string.elapsed_time before binding.
            holder.view = new list(item.id, item.title, item.image_small, item.user.fullname, HP_string.elapsed_time(item.postDate), item.likesCount).getView(mInflater, convertView, position);
        }

        if (rowType == VerticalContentListItems.RowType.LIST_DIFFER.getIntValue()) {
            obj_global_item item = (obj_global_item) itemArrayList.get(position);
            // This branch is reached only when published is non-null, so passing it as the boolean
            // argument never meets a null.
            holder.view = new list_self(item.id, item.title, item.image_small, item.user.fullname, HP_string.elapsed_time(item.postDate), item.published).getView(mInflater, convertView, position);
        }

        if (rowType == VerticalContentListItems.RowType.LOADING.getIntValue())
            holder.view = new VerticalContentListItems.loading().getView(mInflater, convertView, position);

        return convertView;
    }


    /**
     * Binds a general item row: title, author name, time text and like count go to labels, and the
     * small image is loaded with rounded corners.
     */
    private class list implements VerticalContentListItems.ListItem {
        String id;
        String title;
        String image;
        String username;
        String time;
        String likeCount;

        public list(String id, String title, String image, String username, String time, String likeCount) {
            this.id = id;
            this.title = title;
            this.image = image;
            this.username = username;
            this.time = time;
            this.likeCount = likeCount;
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView, int position) {

            UILabel title_label = convertView.findViewById(R.id.listview_item_row_title);
            UILabel username_label = convertView.findViewById(R.id.listview_item_row_username);
            UILabel time_label = convertView.findViewById(R.id.listview_item_row_time);
            UILabel likeCount_label = convertView.findViewById(R.id.listview_item_row_likeCount);
            ImageView image_view = convertView.findViewById(R.id.listview_item_row_image);

            title_label.setText(title);
            username_label.setText(username);
            time_label.setText(time);
            likeCount_label.setText(likeCount);

            int cornerRadius = 10;
            ImageTransform transformation = new ImageTransform(cornerRadius);
            HP_image.setImage(this.image, image_view, transformation);

            return convertView;

        }
    }

    /**
     * Binds the owner's row: instead of likes it shows whether the item is accepted, as a state
     * label and a coloured state icon.
     */
    private class list_self implements VerticalContentListItems.ListItem {
        String id;
        String title;
        String image;
        String username;
        String time;
        boolean isPublished;

        public list_self(String id, String title, String image, String username, String time, boolean isPublished) {
            this.id = id;
            this.title = title;
            this.image = image;
            this.username = username;
            this.time = time;
            this.isPublished = isPublished;
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView, int position) {

            UILabel title_label = convertView.findViewById(R.id.listview_user_item_row_title);
            UILabel stateText_label = convertView.findViewById(R.id.listview_user_item_row_state_text);
            UILabel time_label = convertView.findViewById(R.id.listview_user_item_row_time);
            UIIconView stateIcon_label = convertView.findViewById(R.id.listview_user_item_row_state_icon);
            ImageView image_view = convertView.findViewById(R.id.listview_user_item_row_image);

            title_label.setText(title);
            time_label.setText(time);

            // Both branches set the text and the colour, so a recycled row never keeps the state
            // of the item it showed before.
            if (isPublished) {
                stateText_label.setText(Main_App.getStr(R.string.accepted));
                stateIcon_label.setTextColor(HP_uiview.getColor(R.color.ITEM_ACCEPTED_COLOR));
            } else {
                stateText_label.setText(Main_App.getStr(R.string.waiting_for_accept));
                stateIcon_label.setTextColor(HP_uiview.getColor(R.color.ITEM_WAITING_FOR_ACCEPT_COLOR));
            }

            int cornerRadius = 10;
            ImageTransform transformation = new ImageTransform(cornerRadius);
            HP_image.setImage(this.image, image_view, transformation);

            return convertView;

        }
    }


}
