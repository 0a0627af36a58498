/*
 * Callback interface for progress updates, progress end, mode changes and animation resets.
 */
package CircularProgressView;

public interface CircularProgressViewListener {
    void onProgressUpdate(float percent);
    void onProgressUpdateEnd(float percent);
    void onModeChanged(boolean isStartAngle);
    void onAnimationReset();
}
