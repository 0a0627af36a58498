/*
 * Adapts a fixed list of obj_categories_video records to ListView rows with a title and a rounded
 * thumbnail. It takes no callback, marks the data as ended, and binds every position as a data row
 * without calling the base getView.
 */
package Adapters;

import Custom.View.UILabel;

import GlobalObjects.obj_categories_video;

import Helper.HP_image;

import Utils.ImageTransform;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teldabex.android.R;

import java.util.List;

public class VerticalContentList_categories_video extends VerticalContentListItems {

    public VerticalContentList_categories_video(Context context, List<obj_categories_video> objects) {
        // Set before setListItems; with no callback the base class could not send a request
        // anyway.
        IsDataEnded = true;
        setListItems(objects);
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        VerticalContentListItems.ViewHolder holder;

        if (convertView == null) {
            holder = new VerticalContentListItems.ViewHolder();
            // A single layout serves every row, so recycled views need no type check.
            convertView = mInflater.inflate(R.layout.listview_category_video_row, null);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        obj_categories_video item = (obj_categories_video) itemArrayList.get(position);
        // The thumbnail comes from img_thumb and is passed as the binder's image.
        holder.view = new list(item.id, item.title, item.img_thumb).getView(mInflater, convertView, position);

        return convertView;
    }


    private class list implements VerticalContentListItems.ListItem {
        String id;
        String title;
        String image;


        public list(String id, String title, String image) {
            this.id = id;
            this.title = title;
            this.image = image;
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView, int position) {

            UILabel title_label = convertView.findViewById(R.id.listview_category_video_row_title);
            ImageView image_img = convertView.findViewById(R.id.listview_category_video_row_image);

            title_label.setText(title);

            // A radius of 10 matches the rounded thumbnails of the other rows and is handed to
            // HP_image with the target view.
            int cornerRadius = 10;
            ImageTransform transformation = new ImageTransform(cornerRadius);
            HP_image.setImage(this.image, image_img, transformation);


            return convertView;
        }
    }

}
