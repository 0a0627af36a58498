package VideoPlayer;

import android.net.Uri;
import android.support.annotation.Nullable;

/**
 * A callback that is fired when EasyVideoPlayer is preparing, prepared, buffering, started, paused or completed.
 * This callback also allows you to submit or retry when errors occur in playback.
 *
 */
public interface EasyVideoCallback {
    /**
     * Fired when playback starts.
     */
    void onStarted(EasyVideoPlayer player);

    /**
     * Fired when playback pauses.
     */
    void onPaused(EasyVideoPlayer player);

    /**
     * Called when submit is requested.
     */
    void onSubmit(EasyVideoPlayer player, Uri source);

    /**
     * Called when the media file is ready for playback.
     *
     * @param player The player which is ready.
     */
    void onPrepared(EasyVideoPlayer player);

    /**
     * Called when the player is buffering.
     *
     * @param percent How much has been buffered.
     */
    void onBuffering(int percent);

    /**
     * Called when an error occurs while loading or playing a video.
     */
    void onError(EasyVideoPlayer player, Exception e, @Nullable Integer what);

    /**
     * Called when the video completes.
     */
    void onCompletion(EasyVideoPlayer player);

    /**
     * Called when retry is requested.
     */
    void onRetry(EasyVideoPlayer player, Uri source);

    /**
     * Called when the player begins preparing the media file.
     *
     * @param player The player which is preparing.
     */
    void onPreparing(EasyVideoPlayer player);
}
