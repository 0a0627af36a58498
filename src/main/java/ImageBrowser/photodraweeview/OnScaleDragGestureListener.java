package ImageBrowser.photodraweeview;

/**
 * Gesture callbacks consumed by the zoomable photo view.
 */
public interface OnScaleDragGestureListener {

    /**
     * Callback for when the photo is dragged.
     *
     * @param dx the change in the X position of the drag
     * @param dy the change in the Y position of the drag
     */
    void onDrag(float dx, float dy);

    /**
     * Callback for when the Photo is flung.
     *
     * @param startX  the X position of the event that started the fling. In pixels.
     * @param startY  the Y position of the event that started the fling. In pixels.
     * @param velocityX the velocity along the X axis the fling occurred. In pixels per second.
     * @param velocityY the velocity along the Y axis the fling occurred. In pixels per second.
     */
    void onFling(float startX, float startY, float velocityX, float velocityY);

    /**
     * Callback for when the scale is changed
     *
     * @param scaleFactor the scale factor (less than 1 for zoom out, greater than 1 for zoom in)
     * @param focusX focal point x
     * @param focusY focal point y
     */
    void onScale(float scaleFactor, float focusX, float focusY);

    /**
     * Callback for when the scale ends
     */
    void onScaleEnd();
}
