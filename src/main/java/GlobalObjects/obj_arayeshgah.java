/*
 * Model for a listing with text details, an image, an address with a map location, its owner as
 * obj_user, option strings and titled value fields. The no-argument constructor leaves every field
 * null, so the fields must be filled afterwards. The full constructor stores the given arrays
 * directly, without copying them.
 */
package GlobalObjects;

public class obj_arayeshgah extends OBJ {
    public String id;
    public String title;
    public String description;
    public String image;
    public String address;
    public String mapLocation;
    public obj_user owner;
    public String[] options;
    /**
     * A C-style array declaration, the same type as obj_arayeshgah_field[].
     */
    public obj_arayeshgah_field fields[];

    public obj_arayeshgah() {
    }

    public obj_arayeshgah(String id, String title, String description, String image, String address, String mapLocation, obj_user owner, String[] options, obj_arayeshgah_field[] fields) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.image = image;
        this.address = address;
        this.mapLocation = mapLocation;
        this.owner = owner;
        this.options = options;
        this.fields = fields;
    }
}
