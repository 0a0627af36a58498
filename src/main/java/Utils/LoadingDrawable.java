/*
 * Subclasses AnimationDrawable without adding or overriding anything, so it behaves exactly like
 * its parent.
 */
package Utils;

import android.graphics.drawable.AnimationDrawable;

public class LoadingDrawable extends AnimationDrawable {

}
