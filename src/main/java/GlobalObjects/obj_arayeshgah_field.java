/*
 * One title and value pair held in obj_arayeshgah.fields.
 */
package GlobalObjects;

public class obj_arayeshgah_field extends OBJ {
    public String title;
    public String value;

    public obj_arayeshgah_field(String title, String value) {
        this.title = title;
        this.value = value;
    }
}
