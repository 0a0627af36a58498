/*
 * Model for a user board: id, category id, title, description, item and follower counts as
 * strings, a subscription flag, its owner and a list of items. The shorter constructor leaves
 * items null, so readers must check for null. The longer one stores the given list itself, so
 * later changes to that list show through here.
 */
package GlobalObjects;

import java.util.List;

public class obj_user_board extends OBJ {
    public String id;
    public String category_id, title, description, item_count, follower_count;
    /**
     * Boxed, so it may be null, and unboxing a null value throws NullPointerException.
     */
    public Boolean isSubscribed;
    public obj_user user;
    public List<obj_global_item> items;

    public obj_user_board() {
    }

    public obj_user_board(String id, String category_id, String title, String description, String item_count, String follower_count, Boolean isSubscribed, obj_user user, List<obj_global_item> items) {
        this.id = id;
        this.category_id = category_id;
        this.title = title;
        this.description = description;
        this.item_count = item_count;
        this.follower_count = follower_count;
        this.isSubscribed = isSubscribed;
        this.user = user;
        this.items = items;
    }

    public obj_user_board(String id, String category_id, String title, String description, String item_count, String follower_count, Boolean isSubscribed, obj_user user) {
        this.id = id;
        this.category_id = category_id;
        this.title = title;
        this.description = description;
        this.item_count = item_count;
        this.follower_count = follower_count;
        this.isSubscribed = isSubscribed;
        this.user = user;
    }
}
