/*
 * Plain holder for one advertisement's id, title, link and image strings, all public and filled by
 * the constructor.
 */
package GlobalObjects;

/**
 * Advertisement with its title, link and image.
 */
public class obj_ads extends OBJ {
    public String id;
    public String title;
    public String link;
    public String image;

    public obj_ads(String id, String title, String link, String image) {
        this.id = id;
        this.title = title;
        this.link = link;
        this.image = image;
    }
}
