/*
 * Replaces CircularProgressView of the CircularProgressView library: a progress ring View.
 * Determinate, it draws an arc for progress out of 100 and slides to a new value over the sync
 * duration; indeterminate, an arc swoops round (growing and shrinking) once per swoop duration
 * while the animation runs. Inflated from a layout it is an indeterminate loader that starts by
 * itself; made in code it starts determinate at 0.
 */
package CircularProgressView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressView extends View {

    /**
     * Fixed at 100, where the library lets the layout set the maximum.
     */
    private static final float MAX_PROGRESS = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private boolean isIndeterminate;
    private boolean autoStart;
    private boolean isAnimating;
    private long animStartTime;
    private int animSyncDuration = 500;
    private int animSwoopDuration = 5000;

    // determinate: the ring slides from progressFrom to progress, starting at progressChangeTime
    private float progress;
    private float progressFrom;
    private long progressChangeTime;

    public CircularProgressView(Context context) {
        super(context);
        init();
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout's attributes are ignored. Inflated, it is always an indeterminate loader that
        // starts itself, where the library reads both choices from the layout.
        isIndeterminate = true;
        autoStart = true;
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setColor(0xFF9E9E9E);
    }

    public void setAnimSyncDuration(int duration) {
        animSyncDuration = duration;
    }

    public void setAnimSwoopDuration(int duration) {
        animSwoopDuration = duration;
    }

    public void setProgress(float progress) {
        progressFrom = getShownProgress();
        progressChangeTime = SystemClock.uptimeMillis();
        this.progress = progress;
        invalidate();
    }

    public void setIndeterminate(boolean isIndeterminate) {
        this.isIndeterminate = isIndeterminate;
        invalidate();
    }

    public void startAnimation() {
        animStartTime = SystemClock.uptimeMillis();
        isAnimating = true;
        invalidate();
    }

    /**
     * Puts the ring back at the start: the progress shown jumps to the set value and a running
     * swoop restarts from its beginning.
     */
    public void resetAnimation() {
        progressFrom = progress;
        progressChangeTime = 0;
        animStartTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stopAnimation() {
        isAnimating = false;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoStart && isIndeterminate)
            startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (autoStart)
            stopAnimation();
    }

    private float getShownProgress() {
        long elapsed = SystemClock.uptimeMillis() - progressChangeTime;
        if (animSyncDuration <= 0 || elapsed >= animSyncDuration)
            return progress;
        return progressFrom + (progress - progressFrom) * elapsed / animSyncDuration;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        float stroke = Math.max(2f, size / 12f);
        paint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (width - size) / 2f + stroke / 2f;
        float top = getPaddingTop() + (height - size) / 2f + stroke / 2f;
        oval.set(left, top, left + size - stroke, top + size - stroke);

        boolean isMoving;
        if (isIndeterminate) {
            if (!isAnimating)
                return;
            float phase = animSwoopDuration > 0
                    ? ((SystemClock.uptimeMillis() - animStartTime) % animSwoopDuration) / (float) animSwoopDuration : 0;
            // three turns per swoop; the arc grows and shrinks three times on the way
            float sweep = 15 + 255 * (float) (0.5 - 0.5 * Math.cos(6 * Math.PI * phase));
            float start = -90 + 1080 * phase;
            canvas.drawArc(oval, start, sweep, false, paint);
            isMoving = true;
        } else {
            float shown = getShownProgress();
            canvas.drawArc(oval, -90, 360 * Math.min(shown, MAX_PROGRESS) / MAX_PROGRESS, false, paint);
            isMoving = shown != progress;
        }
        if (isMoving)
            ViewCompat.postInvalidateOnAnimation(this);
    }
}
