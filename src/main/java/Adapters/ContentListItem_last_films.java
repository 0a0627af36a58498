/*
 * Lists recent films as cards showing title, duration and an image, inflated from
 * content_last_films_item and bound through the LAST_FILMS fields of the shared holder. Unlike the
 * other content adapters, the image gets an ImageTransform built with the PLAY_ICON corner type
 * instead of a numeric argument, the same transform the download list uses for its video rows.
 */
package Adapters;

import Adapters.Models.ContentListItem_Model;

import Helper.HP_image;

import Utils.ImageTransform;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldabex.android.R;

import java.util.List;

public class ContentListItem_last_films extends ContentListItems {
    public ContentListItem_last_films(List<ContentListItem_Model> MainData) {
        super(MainData, ListType.LAST_FILMS);
    }

    @Override
    public ContentListItems.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.content_last_films_item;
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

        return new ContentListItems.ViewHolder(v,itemType);
    }

    @Override
    public void onBindViewHolder(final ContentListItems.ViewHolder holder, int position) {

        final ContentListItem_Model item = items.get(position);
        //SET ITEM TITLE
        holder.title.setText(item.title);
        //SET ITEM DURATION
        holder.duration.setText(item.duration);
        //SET ITEM IMAGE
        ImageTransform transformation = new ImageTransform(ImageTransform.CornerType.PLAY_ICON);
        HP_image.setImage( holder.image.getContext() ,item.image , holder.image,transformation);

        holder.itemView.setTag(item);
    }









}
