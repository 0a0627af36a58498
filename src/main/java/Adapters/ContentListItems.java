/*
 * Base for the content list adapters: it holds the model list and a ListType, reports the list
 * size as the item count, and supplies one ViewHolder class for every subclass. Subclasses inflate
 * their own layout in onCreateViewHolder and pass itemType to the holder, whose constructor looks
 * up only the views of that type's layout; fields for other types stay null. A subclass must
 * therefore bind only the fields its type fills, and a new ListType needs a matching case in the
 * holder.
 */
package Adapters;

import Adapters.Models.ContentListItem_Model;

import Custom.View.UILabel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.teldabex.android.R;

import java.util.List;

public abstract class ContentListItems extends RecyclerView.Adapter<ContentListItems.ViewHolder> {

    /**
     * Held by reference, not copied: changes the caller makes to this list show up once the
     * RecyclerView is notified of them.
     */
    public List<ContentListItem_Model> items;
    public ListType itemType;

    public ContentListItems(List<ContentListItem_Model> MainData,ListType Type)
    {
        items = MainData;
        itemType = Type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {


        public ImageView image;
        public UILabel title;
        public UILabel duration;
        public UILabel username;
        public UILabel favorite;

        public ViewHolder(View itemView,ListType viewType) {
            super(itemView);
            switch (viewType) {
                case LAST_FILMS:
                    image = itemView.findViewById(R.id.itemImage);
                    title = itemView.findViewById(R.id.itemTitle);
                    duration = itemView.findViewById(R.id.itemDuration);
                    break;

                case HOT_USER:
                    image = itemView.findViewById(R.id.itemImage);
                    title = itemView.findViewById(R.id.itemTitle);
                    username = itemView.findViewById(R.id.itemUsername);
                    favorite = itemView.findViewById(R.id.itemFavoriteCount);
                    break;

                case NEWS_CONTENT:
                    image = itemView.findViewById(R.id.itemImage);
                    title = itemView.findViewById(R.id.itemTitle);
                    break;

                case NEWS_CONTENT_SEND_BY_USER:
                    image = itemView.findViewById(R.id.itemImage);
                    title = itemView.findViewById(R.id.itemTitle);
                    username = itemView.findViewById(R.id.itemUsername);
                    // Under this type duration points at the itemTime view, not itemDuration.
                    duration = itemView.findViewById(R.id.itemTime);
                    break;

                case DYNBLOCK:
                    image = itemView.findViewById(R.id.itemImage);
                    title = itemView.findViewById(R.id.itemTitle);
                    break;

                case ADS:
                    image = itemView.findViewById(R.id.itemImage);
                    break;

                // No views are looked up for SIMILAR_VIDEO, so every field stays null for that
                // type.
                case SIMILAR_VIDEO:

                    break;
            }
        }
    }




    public enum ListType {
        LAST_FILMS,HOT_USER,DYNBLOCK,NEWS_CONTENT,NEWS_CONTENT_SEND_BY_USER,ADS,SIMILAR_VIDEO
    }






}
