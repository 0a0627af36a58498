/*
 * Lists dynamic-block entries as cards with a title and an image, choosing at construction between
 * a wide and a normal row layout. The choice holds for every row of one instance because
 * onCreateViewHolder reads isWide each time; both layouts must contain itemImage and itemTitle,
 * since the holder looks them up under the DYNBLOCK type.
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

public class ContentListItem_dynblock extends ContentListItems{

    private boolean isWide ;
    public ContentListItem_dynblock(List<ContentListItem_Model> MainData,boolean wide)
    {
        super(MainData,ListType.DYNBLOCK);
        isWide = wide;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int i = isWide ? R.layout.content_dynblock_wide_item : R.layout.content_dynblock_item;
        View v = LayoutInflater.from(parent.getContext()).inflate(i, parent, false);
        // viewType is not used, so all rows of one instance share a layout.
        return new ViewHolder(v, itemType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final ContentListItem_Model item = items.get(position);
        //SET ITEM TITLE
        holder.title.setText(item.title);
        //SET ITEM IMAGE
        ImageTransform transformation = new ImageTransform(10);
        HP_image.setImage( holder.image.getContext() ,item.image , holder.image,transformation);

        holder.itemView.setTag(item);
    }









}
