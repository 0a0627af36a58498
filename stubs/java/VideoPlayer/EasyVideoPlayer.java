// Replaces EasyVideoPlayer of the easy-video-player library (a video view with controls), with the
// app's addition stopLoadingProgress. Written from its caller ShowVideoActivity and the present
// VideoPlayer.EasyVideoCallback; plays through android.media.MediaPlayer on a TextureView.
package VideoPlayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

/**
 * Plays the source given to setSource as soon as it is prepared. A loading spinner shows until
 * then (and while buffering); a bar at the bottom has play/pause and a seek bar.
 */
public class EasyVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnInfoListener {

    private static final int PROGRESS_INTERVAL = 200;

    private TextureView textureView;
    private ProgressBar loadingProgress;
    private ImageButton playPauseButton;
    private SeekBar seekBar;

    private MediaPlayer player;
    private Surface surface;
    private Uri source;
    private EasyVideoCallback callback;
    private boolean isPrepared = false;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private boolean isTracking = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (player != null && isPrepared) {
                if (!isTracking) {
                    seekBar.setMax(player.getDuration());
                    seekBar.setProgress(player.getCurrentPosition());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public EasyVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);

        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        loadingProgress = new ProgressBar(context);
        loadingProgress.setIndeterminate(true);
        addView(loadingProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout controls = new LinearLayout(context);
        controls.setOrientation(LinearLayout.HORIZONTAL);
        controls.setGravity(Gravity.CENTER_VERTICAL);
        controls.setBackgroundColor(0x88000000);

        playPauseButton = new ImageButton(context);
        playPauseButton.setBackgroundColor(Color.TRANSPARENT);
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        playPauseButton.setEnabled(false);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null && isPrepared) {
                    if (player.isPlaying()) {
                        pause();
                    } else {
                        start();
                    }
                }
            }
        });
        controls.addView(playPauseButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(context);
        seekBar.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTracking = false;
                if (player != null && isPrepared) {
                    player.seekTo(seekBar.getProgress());
                }
            }
        });
        controls.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    /**
     * Sets the video to play and starts preparing it; the picture goes to the view's surface once
     * that exists.
     */
    public void setSource(Uri source) {
        this.source = source;
        prepare();
    }

    public void pause() {
        if (player != null && isPrepared && player.isPlaying()) {
            player.pause();
            playPauseButton.setImageResource(android.R.drawable.ic_media_play);
            if (callback != null) {
                callback.onPaused(this);
            }
        }
    }

    /**
     * Stops playback and frees the MediaPlayer; setSource prepares a new one.
     */
    public void release() {
        handler.removeCallbacks(progressUpdater);
        isPrepared = false;
        if (player != null) {
            try {
                player.release();
            } catch (Exception ignored) {
            }
            player = null;
        }
        playPauseButton.setEnabled(false);
        seekBar.setEnabled(false);
    }

    /**
     * Hides the loading spinner (e.g. after an error was shown).
     */
    public void stopLoadingProgress() {
        loadingProgress.setVisibility(GONE);
    }

    /**
     * In this stub start is private, so playback resumes only through the play/pause button or the
     * automatic start after preparing, unlike the library's player, which offers start as a public
     * method.
     */
    private void start() {
        if (player != null && isPrepared) {
            player.start();
            playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
            handler.removeCallbacks(progressUpdater);
            handler.post(progressUpdater);
            if (callback != null) {
                callback.onStarted(this);
            }
        }
    }

    private void prepare() {
        if (source == null) {
            return;
        }
        release();
        loadingProgress.setVisibility(VISIBLE);

        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setOnInfoListener(this);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        if (surface != null) {
            player.setSurface(surface);
        }

        if (callback != null) {
            callback.onPreparing(this);
        }
        try {
            player.setDataSource(getContext(), source);
            player.prepareAsync();
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(this, e, null);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
        loadingProgress.setVisibility(GONE);
        playPauseButton.setEnabled(true);
        seekBar.setEnabled(true);
        seekBar.setMax(mp.getDuration());
        if (callback != null) {
            callback.onPrepared(this);
        }
        // This stub always begins playback once the video is prepared, whereas the library's
        // player starts here only when auto-play has been turned on.
        start();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (seekBar.getMax() > 0) {
            seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
        }
        if (callback != null) {
            callback.onBuffering(percent);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            loadingProgress.setVisibility(VISIBLE);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            loadingProgress.setVisibility(GONE);
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressUpdater);
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        if (isPrepared) {
            seekBar.setProgress(seekBar.getMax());
        }
        if (callback != null) {
            callback.onCompletion(this);
        }
    }

    /**
     * The MediaPlayer's "what" code is handed on (the caller tells unsupported files by it).
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        isPrepared = false;
        handler.removeCallbacks(progressUpdater);
        playPauseButton.setEnabled(false);
        if (callback != null) {
            callback.onError(this, new Exception("Video playback error: what " + what + ", extra " + extra), what);
        }
        return true;
    }

    /**
     * Keeps the video's aspect ratio inside the view.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        fitVideo();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // laid out again after the current layout pass
        post(new Runnable() {
            @Override
            public void run() {
                fitVideo();
            }
        });
    }

    private void fitVideo() {
        int width = videoWidth;
        int height = videoHeight;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (width <= 0 || height <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        LayoutParams params = (LayoutParams) textureView.getLayoutParams();
        if ((long) viewWidth * height > (long) viewHeight * width) {
            params.height = viewHeight;
            params.width = viewHeight * width / height;
        } else {
            params.width = viewWidth;
            params.height = viewWidth * height / width;
        }
        textureView.setLayoutParams(params);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (player != null) {
            try {
                player.setSurface(null);
            } catch (Exception ignored) {
            }
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }
}
