/*
 * Lists hot user entries, binding title, username, favorite count and image into the
 * content_user_hot_item layout. HOT_USER is the only case of ContentListItems.ViewHolder that
 * finds the favorite view, so this adapter relies on that type being passed to the super
 * constructor.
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

public class ContentListItem_hot_user extends ContentListItems{
    public ContentListItem_hot_user(List<ContentListItem_Model> MainData)
    {
        super(MainData,ListType.HOT_USER);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.content_user_hot_item;
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(v,itemType);
    }

    @Override
    public void onBindViewHolder(final ContentListItems.ViewHolder holder, int position) {

        final ContentListItem_Model item = items.get(position);
        //SET ITEM TITLE
        holder.title.setText(item.title);
        //SET ITEM USER
        holder.username.setText(item.username);
        //FAVORITE
        holder.favorite.setText(item.favorite);
        //SET ITEM IMAGE
        ImageTransform transformation = new ImageTransform(10);
        HP_image.setImage( holder.image.getContext() ,item.image , holder.image,transformation);

        // Storing the model on the row view lets a click handler on that view recover the item
        // without knowing its position.
        holder.itemView.setTag(item);
    }









}
