/*
 * Model for a visitor without an account, holding a name and an image. The third constructor also
 * sets an email, which may be null.
 */
package GlobalObjects;

import android.support.annotation.Nullable;

public class obj_guest extends OBJ {
    public String fullname;
    public String image;
    /**
     * (if comment)
     */
    @Nullable
    public String email;

    /**
     * Leaves all three fields null.
     */
    public obj_guest() {
    }

    public obj_guest(String fullname, String image) {
        this.fullname = fullname;
        this.image = image;
    }

    public obj_guest(String fullname, String image, @Nullable String email) {
        this.fullname = fullname;
        this.image = image;
        this.email = email;
    }
}
