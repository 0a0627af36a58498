/*
 * Plain holder for one item category's id, title and description strings, all public and filled by
 * the constructor.
 */
package GlobalObjects;

/**
 * Item category with its description.
 */
public class obj_categories_item extends OBJ {
    public String id;
    public String title;
    public String description;

    public obj_categories_item(String id, String title, String description) {
        this.id = id;
        this.title = title;
        this.description = description;
    }
}
