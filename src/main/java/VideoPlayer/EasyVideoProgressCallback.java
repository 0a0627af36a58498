package VideoPlayer;

/**
 * A callback that is fired with playback progress updates of EasyVideoPlayer.
 *
 */
public interface EasyVideoProgressCallback {
    /**
     * Called for video updates.
     *
     * @param progress The current playback position.
     * @param duration The total duration.
     */
    void onVideoProgressUpdate(int progress, int duration);

}
