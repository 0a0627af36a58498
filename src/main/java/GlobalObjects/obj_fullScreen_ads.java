/*
 * Model for a full-screen ad, holding image and link strings.
 */
package GlobalObjects;

public class obj_fullScreen_ads extends OBJ {
    public String image,link;

    public obj_fullScreen_ads(String image, String link) {
        this.image = image;
        this.link = link;
    }
}
