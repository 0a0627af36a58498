/*
 * Adapts a list of obj_dynblock records to ListView rows with a title and a rounded image, in one
 * of two layouts picked by isWide. Unlike the other paged adapters, getView does not call the base
 * getView, so drawing rows never sends a page request. The stored callback and the LOADING branch
 * only come into play if isInLoadingState, a public field, is set from outside.
 */
package Adapters;

import Custom.View.UILabel;

import GlobalObjects.ListCallbackListener;
import GlobalObjects.obj_dynblock;

import Helper.HP_image;

import Utils.ImageTransform;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teldabex.android.R;

import java.util.List;

public class VerticalContentList_dynblock extends VerticalContentListItems {

    /**
     * Fixed for the adapter's life; both layouts it selects must hold the listview_dynblock_row
     * ids that the binder looks up.
     */
    private boolean isWide;

    public VerticalContentList_dynblock(Context context, List<obj_dynblock> objects, ListCallbackListener mCallback, boolean isWide) {
        setListItems(objects);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mCallbackListener = mCallback;

        this.isWide = isWide;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int rowType = getItemViewType(position);
        VerticalContentListItems.ViewHolder holder;

        if (convertView == null) {
            holder = new VerticalContentListItems.ViewHolder();

            // The else belongs to the isWide check, so a LIST row gets exactly one of the two
            // layouts.
            if (rowType == VerticalContentListItems.RowType.LIST.getIntValue())
                if (isWide)
                    convertView = mInflater.inflate(R.layout.listview_dynblock_wide_row, null);
                else
                    convertView = mInflater.inflate(R.layout.listview_dynblock_row, null);

            if (rowType == VerticalContentListItems.RowType.LOADING.getIntValue())
                convertView = mInflater.inflate(R.layout.listview_loading_row, null);

            assert convertView != null;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (rowType == VerticalContentListItems.RowType.LIST.getIntValue()) {
            obj_dynblock item = (obj_dynblock) itemArrayList.get(position);
            // Only title and image are passed on; a new binder is built for each call.
            holder.view = new list(item.title, item.image).getView(mInflater, convertView, position);
        }

        if (rowType == VerticalContentListItems.RowType.LOADING.getIntValue())
            holder.view = new VerticalContentListItems.loading().getView(mInflater, convertView, position);

        return convertView;
    }


    private class list implements VerticalContentListItems.ListItem {

        String title;
        String image;

        public list(String title, String image) {
            this.title = title;
            this.image = image;
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView, int position) {

            UILabel title_label = convertView.findViewById(R.id.listview_dynblock_row_title);
            ImageView image_view = convertView.findViewById(R.id.listview_dynblock_row_image);

            title_label.setText(title);

            int cornerRadius = 10;
            ImageTransform transformation = new ImageTransform(cornerRadius);
            HP_image.setImage(this.image, image_view, transformation);

            return convertView;

        }
    }

}
