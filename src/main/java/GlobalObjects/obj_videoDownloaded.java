/*
 * Model for a downloaded video: id, title, image, video, duration and size. Unlike obj_video, its
 * constructor stores image and video exactly as given, without HP_link.StandardUrl.
 */
package GlobalObjects;

public class obj_videoDownloaded extends OBJ {
    public String id;
    public String title;
    public String image;
    public String video;
    public String duration;
    public String size;

    public obj_videoDownloaded() {
    }

    public obj_videoDownloaded(String id, String title, String image, String video, String duration, String size) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.video = video;
        this.duration = duration;
        this.size = size;
    }
}
