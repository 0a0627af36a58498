/*
 * Model for a video category: id, title and thumbnail, all strings assigned by the only
 * constructor.
 */
package GlobalObjects;

public class obj_categories_video extends OBJ {
    public String id;
    public String title;
    public String img_thumb;


    public obj_categories_video(String id, String title, String img_thumb) {
        this.id = id;
        this.title = title;
        this.img_thumb = img_thumb;

    }
}
