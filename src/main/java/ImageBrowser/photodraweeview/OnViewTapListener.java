package ImageBrowser.photodraweeview;

import android.view.View;

/**
 * Unlike a photo tap, this fires for any tap on the view, with fractions of the view size.
 */
public interface OnViewTapListener {
    /**
     * A callback to receive where the user taps on the photo view. You will only receive a callback if
     * the user taps on the actual view and not on 'whitespace' surrounding the photo View.
     * This is the same as a normal onClick event, except you are given the x/y coordinate of the tap as a
     * percentage of the way through the displayed PhotoView.
     *
     * @param view - View the user tapped.
     * @param x    - where the user tapped from the left of the View, as percentage of the
     *             View width.
     * @param y    - where the user tapped from the top of the View, as percentage of the
     *             View height.
     */
    void onViewTap(View view, float x, float y);
}
