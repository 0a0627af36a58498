package GlobalObjects;

/**
 * File attached to a message: name, size in bytes as text, MIME type and file URL.
 */
public class obj_message_file extends OBJ {
    public String name;
    /**
     * Text, not a number: parse before use, e.g. with Misc_func.parseLong.
     */
    public String size;
    public String type;
    public String path;

    public obj_message_file(String name, String size, String type, String path) {
        this.name = name;
        this.size = size;
        this.type = type;
        this.path = path;
    }
}
