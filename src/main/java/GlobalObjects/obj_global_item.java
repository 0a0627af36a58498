/*
 * Model for a content item: title, link, image and small image, a preview and a full body, its
 * author as obj_user, post date, counts and flags. The counts are strings. isLiked and published
 * are boxed Booleans, so they can be null, and unboxing a null one throws NullPointerException.
 */
package GlobalObjects;

public class obj_global_item extends OBJ {
    public String id;
    public String title;
    public String link;
    public String image;
    public String body_preview, body;
    public obj_user user;
    public String postDate;
    public String image_small;
    public String likesCount, commentsCount;
    public Boolean isLiked, published;
    public String itemUrl;

    public obj_global_item() {
    }

    /**
     * Parameter order differs from field order: isLiked, itemUrl, published and commentsCount come
     * last, so check positions when calling.
     */
    public obj_global_item(String id, String title, String link, String image, String body_preview, String body, obj_user user, String postDate, String image_small, String likesCount, Boolean isLiked, String itemUrl, Boolean published, String commentsCount) {
        this.id = id;
        this.title = title;
        this.link = link;
        this.image = image;
        this.body_preview = body_preview;
        this.body = body;
        this.user = user;
        this.postDate = postDate;
        this.image_small = image_small;
        this.likesCount = likesCount;
        this.isLiked = isLiked;
        this.itemUrl = itemUrl;
        this.published = published;
        this.commentsCount = commentsCount;
    }
}
