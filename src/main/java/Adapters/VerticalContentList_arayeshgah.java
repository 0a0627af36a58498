/*
 * Adapts a list of obj_arayeshgah records to ListView rows showing a title, an address and a
 * rounded image, plus a loading row at the end while another page is requested. The callback may
 * be null: the base getView then sends no request and never enters the loading state, so the list
 * shows only the rows it was given.
 */
package Adapters;

import Custom.View.UILabel;

import GlobalObjects.ListCallbackListener;
import GlobalObjects.obj_arayeshgah;

import Helper.HP_image;

import Utils.ImageTransform;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teldabex.android.R;

import java.util.List;

public class VerticalContentList_arayeshgah extends VerticalContentListItems {

    public VerticalContentList_arayeshgah(Context context, List<obj_arayeshgah> objects, @Nullable ListCallbackListener mCallback) {
        setListItems(objects);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mCallbackListener = mCallback;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Runs first so a page request due at this position is sent before the row is bound; its
        // return value is not used.
        super.getView(position, convertView, parent);

        int rowType = getItemViewType(position);
        VerticalContentListItems.ViewHolder holder;

        if (convertView == null) {
            holder = new VerticalContentListItems.ViewHolder();

            if (rowType == VerticalContentListItems.RowType.LIST.getIntValue())
                convertView = mInflater.inflate(R.layout.listview_arayeshgah_row, null);
            if (rowType == VerticalContentListItems.RowType.LOADING.getIntValue())
                convertView = mInflater.inflate(R.layout.listview_loading_row, null);

            // LIST and LOADING are the only types this class gets from the base getItemViewType,
            // so one of the two layouts has been inflated.
            assert convertView != null;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (rowType == VerticalContentListItems.RowType.LIST.getIntValue()) {
            obj_arayeshgah item = (obj_arayeshgah) itemArrayList.get(position);
            // The cast holds because LIST rows always lie inside itemArrayList; the loading row
            // past the end takes the other branch.
            holder.view = new list(item.id, item.title, item.address, item.image).getView(mInflater, convertView, position);
        }

        if (rowType == VerticalContentListItems.RowType.LOADING.getIntValue())
            holder.view = new VerticalContentListItems.loading().getView(mInflater, convertView, position);


        return convertView;
    }


    /**
     * Binds one row, looking up the title, address and image views by id on every call rather than
     * caching them in the holder.
     */
    private class list implements VerticalContentListItems.ListItem {
        String id;
        String title;
        String address;
        String image;

        public list(String id, String title, String address, String image) {
            this.id = id;
            this.title = title;
            this.address = address;
            this.image = image;
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView, int position) {

            UILabel title_label = convertView.findViewById(R.id.arayeshgah_row_title);
            UILabel address_label = convertView.findViewById(R.id.arayeshgah_row_address);
            ImageView image_view = convertView.findViewById(R.id.arayeshgah_row_image);

            title_label.setText(title);
            address_label.setText(address);

            // The image gets a corner radius of 10 through ImageTransform, which is passed to
            // HP_image together with the target view.
            int cornerRadius = 10;
            ImageTransform transformation = new ImageTransform(cornerRadius);
            HP_image.setImage(this.image, image_view, transformation);

            return convertView;

        }
    }

}
