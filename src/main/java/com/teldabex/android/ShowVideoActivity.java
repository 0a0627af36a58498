/*
 * Plays one video, whose URL comes from the intent extra "VideoUrl", in an EasyVideoPlayer that
 * reports its events back to this activity as callbacks. The volume keys control the music stream
 * while the activity is open, and the player is paused in onPause and released on back. Only
 * errors are handled; the other callbacks do nothing.
 */
package com.teldabex.android;

import VideoPlayer.EasyVideoCallback;
import VideoPlayer.EasyVideoPlayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class ShowVideoActivity extends BaseActivity implements EasyVideoCallback {

    private EasyVideoPlayer player;
    private String VIDEO_URL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video);

        // Volume keys adjust media volume while the video screen is shown; onDestroy restores the
        // default stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        VIDEO_URL = getIntent().getStringExtra("VideoUrl");

        // Setup the player
        player = findViewById(R.id.video_player);
        player.setCallback(this);
        // The player must be bound and given its callback before the source is set, so that its
        // events reach this activity.
        player.setSource(Uri.parse(VIDEO_URL));
    }

    public void onBackPressed() {
        // The player is released before the activity finishes on back.
        player.release();
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        player.pause();
    }

    // Callbacks

    @Override
    public void onStarted(EasyVideoPlayer player) {
    }

    @Override
    public void onPaused(EasyVideoPlayer player) {
    }

    @Override
    public void onPreparing(EasyVideoPlayer player) {
    }

    @Override
    public void onPrepared(EasyVideoPlayer player) {
    }

    @Override
    public void onBuffering(int percent) {
    }

    @Override
    public void onError(EasyVideoPlayer player, Exception e, @Nullable Integer what) {
        // The generic text is the default, so it is shown when the code is null or not one of the
        // listed values.
        String error_text = Main_App.getStr(R.string.error_received_data);
        if(what != null) {
            switch (what) {
                // These three codes show the "unsupported file" message. All other codes, or a
                // null code, keep the generic receive-error text.
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                case MediaPlayer.MEDIA_ERROR_SYSTEM:
                    error_text = Main_App.getStr(R.string.error_unsupported_file);
                    break;
            }
        }
        ShowText(error_text);
        // The loading progress is stopped so that it does not keep spinning after the error
        // message.
        player.stopLoadingProgress();
        e.printStackTrace();
    }

    @Override
    public void onCompletion(EasyVideoPlayer player) {
    }

    @Override
    public void onRetry(EasyVideoPlayer player, Uri source) {
    }

    @Override
    public void onSubmit(EasyVideoPlayer player, Uri source) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the volume stream choice made in onCreate.
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

}
