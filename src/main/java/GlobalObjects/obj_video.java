/*
 * Model for a video: file, image and small image locations, text details, and stats kept as
 * strings. The full constructor passes video, image and image_small through HP_link.StandardUrl
 * and stores the other fields as given. The empty constructor and direct field writes skip that
 * step.
 */
package GlobalObjects;

import Helper.HP_link;

public class obj_video extends OBJ {
    public String id;
    public String name;
    public String video;
    public String image;
    public String category_id;
    public String title;
    public String description;
    public String created_time;
    public String duration;
    public String views;
    public String size;
    public String image_small;

    public obj_video() {
    }

    public obj_video(String id, String name, String video, String image, String category_id, String title, String description, String created_time, String duration, String views, String size, String image_small) {
        this.id = id;
        this.name = name;
        this.video = HP_link.StandardUrl(video);
        this.image = HP_link.StandardUrl(image);
        this.category_id = category_id;
        this.title = title;
        this.description = description;
        this.created_time = created_time;
        this.duration = duration;
        this.views = views;
        this.size = size;
        this.image_small = HP_link.StandardUrl(image_small);
    }
}
