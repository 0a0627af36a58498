/*
 * A titled URL, both parts stored as plain strings.
 */
package GlobalObjects;

public class obj_message_link extends OBJ {
    public String title;
    public String url;

    public obj_message_link(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
