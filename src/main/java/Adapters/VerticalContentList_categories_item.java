/*
 * Adapts a fixed list of obj_categories_item records to ListView rows that show a title and a
 * description. No callback is taken and IsDataEnded is set, and getView never calls the base
 * getView, so no page is requested and no loading row appears.
 */
package Adapters;

import Custom.View.UILabel;

import GlobalObjects.obj_categories_item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldabex.android.R;

import java.util.List;

public class VerticalContentList_categories_item extends VerticalContentListItems {

    public VerticalContentList_categories_item(Context context, List<obj_categories_item> objects) {
        // Marked ended before the items are set, so the base paging logic treats the list as
        // complete.
        IsDataEnded = true;
        setListItems(objects);
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        VerticalContentListItems.ViewHolder holder;

        // Only one layout is used, so any recycled convertView can be rebound directly.
        if (convertView == null) {
            holder = new VerticalContentListItems.ViewHolder();
            convertView = mInflater.inflate(R.layout.listview_category_item_row, null);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every position is a data row here, because getCount adds a loading row only while
        // isInLoadingState is true, and nothing here sets it.
        obj_categories_item item = (obj_categories_item) itemArrayList.get(position);
        holder.view = new list(item.id, item.title, item.description).getView(mInflater, convertView, position);

        return convertView;
    }


    private class list implements VerticalContentListItems.ListItem {
        String id;
        String title;
        String description;

        public list(String id, String title, String description) {
            this.id = id;
            this.title = title;
            this.description = description;
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView, int position) {

            UILabel title_label = convertView.findViewById(R.id.listview_category_item_row_title);
            UILabel description_label = convertView.findViewById(R.id.listview_category_item_row_description);

            title_label.setText(title);
            description_label.setText(description);

            return convertView;
        }
    }

}
