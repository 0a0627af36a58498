/*
 * Three toast styles, each holding a colour int parsed once from a hex string when the enum loads.
 */
package GlobalObjects;

import android.graphics.Color;

public enum ToastType {
    /**
     * Color.parseColor reads eight hex digits as alpha then RGB, and treats six digits as fully
     * opaque.
     */
    ERROR(Color.parseColor("#e6db031c")),
    WARNING(Color.parseColor("#921edb")),
    INFO(Color.parseColor("#3cd26e"));

    private int color;

    ToastType(int color) {
        this.color = color;
    }

    public int getColor() {
        return this.color;
    }
}
