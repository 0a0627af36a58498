/*
 * Configuration model holding the image dimensions for item uploads.
 */
package GlobalObjects;

public class obj_config extends OBJ {
    public obj_image_data uploadItemImageSize;

    public obj_config(obj_image_data uploadItemImageSize) {
        this.uploadItemImageSize = uploadItemImageSize;
    }
}
