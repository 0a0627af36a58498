/*
 * Holds an image size as int width and height.
 */
package GlobalObjects;

public class obj_image_data extends OBJ {
    public int width, height;

    /**
     * Takes height before width, the reverse of the field order.
     */
    public obj_image_data(int height, int width) {
        this.width = width;
        this.height = height;
    }
}
