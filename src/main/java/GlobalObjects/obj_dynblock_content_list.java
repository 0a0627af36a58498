/*
 * Model for a content list: id, title and an isWide flag.
 */
package GlobalObjects;

public class obj_dynblock_content_list extends OBJ {
    public String id, title;
    public boolean isWide;

    public obj_dynblock_content_list(String id, String title, boolean isWide) {
        this.id = id;
        this.title = title;
        this.isWide = isWide;
    }

}
