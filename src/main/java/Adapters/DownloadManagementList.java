/*
 * Feeds a ListView with a fixed frame of rows around the downloaded videos: a header, one row per
 * video or an empty-list row when there are none, a second header, and two detail rows showing the
 * film size and the other-data size. getItemViewType maps each position to a RowType, and getView
 * inflates the layout for that type and hands the filling to a small ListItem class per type.
 * Deletion leaves through RefreshListener: the adapter confirms with the user and deletes a single
 * video itself, while bulk removal and reloading are left to the owner.
 */
package Adapters;

import Custom.View.UIAlertView;
import Custom.View.UIIconView;
import Custom.View.UILabel;

import GlobalObjects.obj_videoDownloaded;

import Helper.HP_image;
import Helper.HP_link;
import Helper.HP_uiview;
import Helper.Misc_func;

import Managers.DownloadsManager;

import Utils.ImageTransform;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.teldabex.android.Main_App;
import com.teldabex.android.R;
import com.teldabex.android.console;

import java.util.ArrayList;
import java.util.List;

public class DownloadManagementList extends BaseAdapter {

    private static List<obj_videoDownloaded> itemArrayList = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Owner callback; each call site checks it for null, so with null a confirmed bulk delete does
     * nothing and a single delete is not followed by a refresh.
     */
    private RefreshListener mRefreshListener;

    /**
     * Preformatted size texts shown as they are in the two detail rows, films first and other data
     * last.
     */
    private String FilmsSize,OtherDataSize;


    public DownloadManagementList(Context context,List<obj_videoDownloaded> results,String FilmsSize,String OtherDataSize,RefreshListener refreshListener) {

        itemArrayList = results;
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mRefreshListener = refreshListener;

        this.FilmsSize = FilmsSize;
        this.OtherDataSize = OtherDataSize;
    }

    @Override
    public int getCount() {
        // Four fixed rows (two headers, two details) plus one per video; with no videos the empty
        // row takes the video slot, so 0 videos gives 5 rows and 3 videos gives 7.
        return itemArrayList.size() == 0 ? 5 : itemArrayList.size() + 4;
    }

    @Override
    public Object getItem(int i) {
        // Position 0 is a header, so video rows are shifted by one; header, detail and empty
        // positions have no item.
        return getItemViewType(i) == RowType.LIST.getIntValue() ? itemArrayList.get(i - 1) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public int getViewTypeCount() {
        // ListView needs view types in 0..count-1; RowType ordinals give exactly 0..3.
        return RowType.values().length;
    }

    /**
     * Positions for n videos: 0 header, 1..n videos, n+1 header, n+2 and n+3 details. With n = 3:
     * 0 header, 1 to 3 videos, 4 header, 5 and 6 details. With no videos: 0 header, 1 empty, 2
     * header, 3 and 4 details.
     */
    public int getItemViewType(int position) {

        int ret;

        if (position == 0)
            ret = RowType.HEADER.getIntValue();
        else {
            // With an empty list every position above 0 returns in this branch, so LIST is never
            // produced.
            if (itemArrayList.size() == 0) {

                if (position == 1)
                    return RowType.EMPTY.getIntValue();
                if (position == 2)
                    return RowType.HEADER.getIntValue();
                else if (position > 2)
                    return RowType.DETAILS.getIntValue();
            } else {
                if (position == itemArrayList.size() + 1)
                    return RowType.HEADER.getIntValue();
                else if (position > itemArrayList.size() + 1) // details
                    return RowType.DETAILS.getIntValue();
            }
            // Reached only for positions 1..n of a non-empty list, which is what lets getItem and
            // getView read index position - 1.
            ret = RowType.LIST.getIntValue();

        }
        return ret;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        int rowType = getItemViewType(i);
        ViewHolder holder;

        // ListView only hands back a recycled view of the same view type, so the holder and the
        // ids looked up later match the layout inflated here.
        if (view == null) {
            holder = new ViewHolder();
            if (rowType == RowType.LIST.getIntValue()) {
                view = mInflater.inflate(R.layout.video_item_row, null);
            }
            if (rowType == RowType.HEADER.getIntValue()) {
                view = mInflater.inflate(R.layout.listview_header_default, null);
            }
            if (rowType == RowType.DETAILS.getIntValue()) {
                view = mInflater.inflate(R.layout.download_management_details_row, null);
            }

            if (rowType == RowType.EMPTY.getIntValue()) {
                view = mInflater.inflate(R.layout.listview_empty_row, null);
            }
            assert view != null;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        // A new binder is built on every call and resets text, image and both listeners, so a
        // recycled row never keeps the previous video's handlers.
        if (rowType == RowType.LIST.getIntValue()) {
            obj_videoDownloaded item = itemArrayList.get(i - 1);
            holder.view = new list(item.title, item.image, item.duration, item.size, item.video).getView(mInflater, view, i);

        }

        // Position 0 gets the downloaded-videos title and icon; the other header, at n+1 or at 2
        // when empty, gets the download-details ones.
        if (rowType == RowType.HEADER.getIntValue()) {
            header head = new header(Main_App.getStr(R.string.downloads_details), Main_App.getStr(R.string.icon_archive));
            if (i == 0)
                head = new header(Main_App.getStr(R.string.downloaded_videos), Main_App.getStr(R.string.icon_download_circled));
            holder.view = head.getView(mInflater, view, i);

        }

        // The last position shows OtherDataSize with delete mode 1 and the one before it FilmsSize
        // with mode 0; with 3 videos these are positions 6 and 5.
        if (rowType == RowType.DETAILS.getIntValue()) {
            details d = new details( FilmsSize,0);
            if (i == getCount() - 1)
                d = new details(OtherDataSize,1);
            holder.view = d.getView(mInflater, view, i);
        }

        if (rowType == RowType.EMPTY.getIntValue()) {
            holder.view = new empty().getView(mInflater, view, i);
        }
        return view;
    }


    /**
     * Binder for one video row: a click passes the video value to HP_link.gotoShowVideoActivity,
     * and a long click asks whether to delete that video.
     */
    private class list implements ListItem {

        String title,image,duration,size,video;

        public list(String title,String image,String duration,String size,String video){
            this.title = title;
            this.duration = duration;
            this.size = size;
            this.image = image;
            this.video = video;
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView, int position) {

            //items
            UILabel title_label = convertView.findViewById(R.id.video_item_row_title);
            UILabel duration_label = convertView.findViewById(R.id.video_item_row_duration);
            UILabel size_label = convertView.findViewById(R.id.video_item_row_size);
            ImageView image_view = convertView.findViewById(R.id.video_item_row_image);

            //set view stuff
            title_label.setText(title);

            duration_label.setText(duration);

            size_label.setText(size);

            ImageTransform transformation = new ImageTransform(ImageTransform.CornerType.PLAY_ICON);
            HP_image.setImage(image,image_view,transformation);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HP_link.gotoShowVideoActivity(mContext,video);
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    //ask for delete confirm
                    HP_uiview.showPrompt(mContext, Main_App.getStr(R.string.delete_video), Main_App.getStr(R.string.delete_video_prompt), new UIAlertView.OnAcceptListener() {
                        @Override
                        public void onAccept() {
                            //do delete
                            console.log("videoo deleted : "+video);
                            // The adapter never removes the entry from its own list, so the
                            // owner's onNeedRefresh is what makes the row go; on failure only an
                            // error alert is shown.
                            if (DownloadsManager.deleteVideoDownloaded(video)){

                                if (mRefreshListener != null)
                                    mRefreshListener.onNeedRefresh();

                            }else
                            {
                                HP_uiview.showAlert(mContext,R.string.error_in_delete_video);
                            }
                        }
                    }, new UIAlertView.OnDismissListener() {
                        // Cancelling the prompt does nothing.
                        @Override
                        public void onDismiss() {
                        }
                    });

                    // Returns true, so the long press is consumed and no click fires after it.
                    return true;
                }
            });
            return convertView;
        }
    }

    /**
     * Binder for a section header: sets the title and the icon text on the default header layout.
     */
    private class header implements ListItem {

        String title,icon;

        public header(String title,String icon){
            this.title = title;
            this.icon = icon;
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView, int position) {

            //items
            UILabel title_label = convertView.findViewById(R.id.listView_header_title);
            UIIconView icon_label = convertView.findViewById(R.id.listView_header_icon);

            //set view stuff
            title_label.setText(title);


            icon_label.setText(icon);
            return convertView;
        }
    }

    /**
     * Binder for the row shown in the video slot when no video is downloaded; its text is fixed
     * and its height is set from Misc_func.getPx(100) on each bind.
     */
    private class empty implements ListItem {


        public empty(){
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView, int position) {

            //items
            UILabel description_label = convertView.findViewById(R.id.listview_empty_row_description);

            //set view stuff
            description_label.setText(Main_App.getStr(R.string.empty_download_list));
            description_label .setHeight(Misc_func.getPx(100));

            return convertView;
        }
    }

    /**
     * Binder for a storage detail row: shows a size text and a delete control whose action depends
     * on deleteMode, 0 for all films and any other value for other data.
     */
    private class details implements ListItem {

        String title;
        int deleteMode;

        public details(String title, int deleteMode){
            this.title = title;
            this.deleteMode = deleteMode;
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView, int i) {

            //items
            UILabel text_label = convertView.findViewById(R.id.download_management_details_row_text);
            UILabel delete_label = convertView.findViewById(R.id.download_management_details_row_delete);

            //set view stuff
            text_label.setText(title);

            delete_label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both branches only confirm and then call the owner; the removal itself and
                    // any refresh happen in the RefreshListener implementation.
                    if (deleteMode == 0) //film
                    {
                        //ask for all film delete
                        HP_uiview.showPrompt(mContext, R.string.delete_data, R.string.delete_all_video_prompt_description, new UIAlertView.OnAcceptListener() {
                            @Override
                            public void onAccept() {
                                //do delete
                                if (mRefreshListener != null)
                                    mRefreshListener.onRemoveAllVideo();
                            }
                        }, new UIAlertView.OnDismissListener() {
                            @Override
                            public void onDismiss() {

                            }

                        });


                    } else {
                        //ask for data delete
                        HP_uiview.showPrompt(mContext, R.string.delete_data, R.string.delete_all_other_data_prompt_description, new UIAlertView.OnAcceptListener() {
                            @Override
                            public void onAccept() {

                                //do delete
                                if (mRefreshListener != null)
                                    mRefreshListener.onRemoveOtherData();


                            }
                        }, new UIAlertView.OnDismissListener() {
                            @Override
                            public void onDismiss() {

                            }

                        });
                    }


                }
            });

            return convertView;
        }
    }


    /**
     * Contract for the row binders: fill the already inflated row view of their type and return
     * it.
     */
    public interface ListItem {
        View getView(LayoutInflater inflater, View convertView, int position);
    }

    /**
     * getIntValue is the ordinal, so reordering constants changes the type numbers; adding one
     * also needs an inflate branch in getView, or view stays null there.
     */
    public enum RowType {

        LIST,HEADER,DETAILS,EMPTY;
        int getIntValue() {
            return ordinal();
        }
    }

    /**
     * Tag object set on every inflated row and read back in getView for recycled views.
     */
    static class ViewHolder {

        View view;
    }


    /**
     * Owner callbacks: onNeedRefresh after one video was deleted, onRemoveAllVideo and
     * onRemoveOtherData after the user confirms the matching detail-row delete.
     */
    public interface RefreshListener{
        void onNeedRefresh();
        void onRemoveAllVideo();
        void onRemoveOtherData();
    }



}
