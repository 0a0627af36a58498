package GlobalObjects;

/**
 * One row of a dynamic block: title, image and link.
 */
public class obj_dynblock extends OBJ {
    public String title;
    public String image;
    public String link;

    /**
     * Stored as given, null included; no value is checked here.
     */
    public obj_dynblock(String title, String image, String link) {
        this.title = title;
        this.image = image;
        this.link = link;
    }
}
