/*
 * Shows a list of users in which each position is either a user row (username, full name, elapsed
 * time since creation and image) or a loading row, according to the base adapter's view type.
 * getView inflates or reuses the row, then passes ready-made strings to an inner binder that
 * writes them onto the views.
 */
package Adapters;

import Custom.View.UILabel;

import GlobalObjects.ListCallbackListener;
import GlobalObjects.obj_user;

import Helper.HP_image;
import Helper.HP_string;

import Utils.ImageTransform;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teldabex.android.R;

import java.util.List;

public class VerticalContentList_user extends VerticalContentListItems{

    /**
     * getView casts elements to obj_user, so LIST positions must hold that type; mInflater and
     * mContext are needed by getView.
     */
    public VerticalContentList_user (Context context, List<obj_user> list, ListCallbackListener callback){

        setListItems(list);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mCallbackListener=callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        super.getView(position,convertView,parent);

        int rowType = getItemViewType(position);

        ViewHolder holder;
        // A layout is inflated only when no recycled view is given, chosen by row type.
        if (convertView == null) {
            holder = new ViewHolder();

            if(rowType==RowType.LIST.getIntValue())
                convertView = mInflater.inflate(R.layout.listview_user_row, null);

            if(rowType==RowType.LOADING.getIntValue())
                convertView = mInflater.inflate(R.layout.listview_loading_row, null);


            assert convertView != null;
            convertView.setTag(holder);

        } else {
            // A recycled row gets back the holder stored in its tag at inflation.
            holder = (ViewHolder) convertView.getTag();
        }

        if(rowType==RowType.LIST.getIntValue()){
            obj_user obj = (obj_user) itemArrayList.get(position);
            // The elapsed time is formatted here from createTime, so the binder holds only display
            // strings.
            holder.view=new list( obj.id , obj.image , obj.username , obj.fullname , HP_string.elapsed_time(obj.createTime) ). getView(mInflater,convertView,position);
        }

        if(rowType==RowType.LOADING.getIntValue()){
            holder.view=new loading().getView(mInflater,convertView,position);
        }

        return convertView;
    }

    /**
     * Holds the prepared strings for one user row; no click handling is attached here.
     */
    private class list implements ListItem{

        String id;
        String image;
        String username;
        String fullname;
        String time;

        public list (String id, String image, String username, String fullname, String time){

            this.id=id;
            this.image = image;
            this.username=username;
            this.fullname=fullname;
            this.time=time;
        }

        @Override
        public View getView(LayoutInflater mInflater, View convertView, int position) {

            UILabel username_label = convertView.findViewById(R.id.listview_user_row_username);
            UILabel fullname_label = convertView.findViewById(R.id.listview_user_row_fullname);
            UILabel time_label = convertView.findViewById(R.id.listview_user_row_time);
            ImageView image_view = convertView.findViewById(R.id.listview_user_row_image);

            //set user data on labels
            username_label.setText(this.username);
            fullname_label.setText(this.fullname);
            time_label.setText(this.time);

            ImageTransform transformation = new ImageTransform(10);
            // Loads the user image with the same transformation used for timeline rows.
            HP_image.setImage( this.image , image_view , transformation);

            return convertView;
        }
    }
}
