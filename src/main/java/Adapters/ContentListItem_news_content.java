/*
 * Lists news entries as cards with a title and an image, bound through the NEWS_CONTENT fields of
 * ContentListItems.ViewHolder. Each bind builds a new ImageTransform and hands it with the model's
 * image to HP_image.setImage, then tags the row view with its model.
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

public class ContentListItem_news_content extends ContentListItems{

    public ContentListItem_news_content(List<ContentListItem_Model> MainData)
    {
        super(MainData,ListType.NEWS_CONTENT);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int i = R.layout.content_news_content_item;
        View v = LayoutInflater.from(parent.getContext()).inflate(i, parent, false);
        // viewType is ignored; which fields the holder fills depends on itemType.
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
