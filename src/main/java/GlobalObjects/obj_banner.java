/*
 * Model for a banner: id, target link, image and order. Order is kept as a string, not a number.
 */
package GlobalObjects;

public class obj_banner extends OBJ {
    public String id;
    public String link;
    public String image;
    public String order;

    public obj_banner(String id, String link, String image, String order) {
        this.id = id;
        this.link = link;
        this.image = image;
        this.order = order;
    }
}
