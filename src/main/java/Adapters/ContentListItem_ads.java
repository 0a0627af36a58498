/*
 * Shows ad entries as image-only cards: each row inflates content_ads_item and binds just the
 * model's image, loaded through HP_image's GIF-capable call rather than the plain setImage the
 * sibling adapters use. Field lookup follows the ADS case of the shared
 * ContentListItems.ViewHolder.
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

public class ContentListItem_ads extends ContentListItems {
    public ContentListItem_ads(List<ContentListItem_Model> MainData) {
        super(MainData, ListType.ADS);
    }

    @Override
    public ContentListItems.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.content_ads_item;
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

        return new ContentListItems.ViewHolder(v,itemType);
    }

    @Override
    public void onBindViewHolder(final ContentListItems.ViewHolder holder, int position) {

        final ContentListItem_Model item = items.get(position);
        //SET ITEM IMAGE
        ImageTransform transformation = new ImageTransform(10);
        HP_image.setImageWithGifSupport( holder.image.getContext() ,item.image , holder.image,transformation);

        // Tagging the row view with its model lets code that only has the view get the item back
        // with getTag.
        holder.itemView.setTag(item);
    }









}
