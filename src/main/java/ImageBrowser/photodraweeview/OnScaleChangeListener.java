package ImageBrowser.photodraweeview;

/**
 * Called on each scale step, with the factor relative to the previous step and not the total zoom.
 */
public interface OnScaleChangeListener {
    /**
     * Callback for when the scale changes
     *
     * @param scaleFactor the scale factor (less than 1 for zoom out, greater than 1 for zoom in)
     * @param focusX the focal point X position
     * @param focusY the focal point Y position
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
