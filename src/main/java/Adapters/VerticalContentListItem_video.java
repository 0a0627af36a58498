/*
 * Adapts a list of obj_video records to ListView rows of two kinds: a video row with title,
 * duration, size and a thumbnail, and a loading row shown past the data while the next page is
 * fetched. getView lets the base class trigger paging first, then inflates or reuses the row by
 * type and hands data rows to the list binder.
 */
package Adapters;

import Custom.View.UILabel;

import GlobalObjects.ListCallbackListener;
import GlobalObjects.obj_video;

import Helper.HP_image;

import Utils.ImageTransform;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teldabex.android.R;

import java.util.List;

public class VerticalContentListItem_video extends VerticalContentListItems {

    /**
     * The list is copied into the base storage and ItemPosition set to its last index; the
     * callback is what the base getView calls to fetch more rows.
     */
    public VerticalContentListItem_video(Context context, List<obj_video> objects, ListCallbackListener mCallback) {
        setListItems(objects);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mCallbackListener = mCallback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Called for its side effect only: it may mark the adapter as loading and request the page
        // that starts at the current item count.
        super.getView(position, convertView, parent);

        int rowType = getItemViewType(position);
        VerticalContentListItems.ViewHolder holder;


        if (convertView == null) {
            holder = new VerticalContentListItems.ViewHolder();

            if (rowType == VerticalContentListItems.RowType.LIST.getIntValue())
                convertView = mInflater.inflate(R.layout.video_item_row, null);
            if (rowType == VerticalContentListItems.RowType.LOADING.getIntValue())
                convertView = mInflater.inflate(R.layout.listview_loading_row, null);

            // This adapter never gets LIST_DIFFER or HEADER from the base getItemViewType, so one
            // of the two inflate calls above has run.
            assert convertView != null;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (rowType == VerticalContentListItems.RowType.LIST.getIntValue()) {
            obj_video item = (obj_video) itemArrayList.get(position);
            // duration and size are passed on as strings; no conversion or formatting happens
            // here.
            holder.view = new list(item.id, item.title, item.image_small, item.duration, item.size).getView(mInflater, convertView, position);
        }


        if (rowType == VerticalContentListItems.RowType.LOADING.getIntValue())
            holder.view = new VerticalContentListItems.loading().getView(mInflater, convertView, position);


        return convertView;
    }


    private class list implements VerticalContentListItems.ListItem {
        String id;
        String title;
        String image;
        String duration;
        String size;

        public list(String id, String title, String image, String duration, String size) {
            this.id = id;
            this.title = title;
            this.image = image;
            this.duration = duration;
            this.size = size;
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView, int position) {

            UILabel title_label = convertView.findViewById(R.id.video_item_row_title);
            UILabel duration_label = convertView.findViewById(R.id.video_item_row_duration);
            UILabel size_label = convertView.findViewById(R.id.video_item_row_size);
            ImageView image_view = convertView.findViewById(R.id.video_item_row_image);

            title_label.setText(title);
            duration_label.setText(duration);
            size_label.setText(size);

            // Unlike the other thumbnail rows, this one uses the PLAY_ICON corner type rather than
            // a numeric corner radius.
            ImageTransform transformation = new ImageTransform(ImageTransform.CornerType.PLAY_ICON);
            HP_image.setImage(this.image, image_view, transformation);

            return convertView;

        }
    }

}
