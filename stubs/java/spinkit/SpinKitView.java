/*
 * Replaces SpinKitView of the Android-SpinKit library: a small loading indicator View (three dots
 * pulsing one after another) that animates for as long as it is shown. The callers only inflate it
 * from layouts and toggle its visibility.
 */
package spinkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class SpinKitView extends View {

    private static final long PERIOD = 1200;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpinKitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The dots are always this grey: the layout's SpinKit_Style and SpinKit_Color are ignored
        // here, unlike SpinKit, which reads both.
        paint.setColor(0xFF9E9E9E);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float maxRadius = Math.min(width / 6f, height / 2f);
        float cy = getPaddingTop() + height / 2f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            // each dot grows and shrinks once per period, a sixth of a period after the one before
            float phase = ((now + PERIOD - i * PERIOD / 6) % PERIOD) / (float) PERIOD;
            float scale = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * phase));
            float cx = getPaddingLeft() + width / 2f + (i - 1) * 2 * maxRadius;
            canvas.drawCircle(cx, cy, maxRadius * (0.2f + 0.8f * scale), paint);
        }
        // onDraw stops being called while the view is hidden, which ends the animation loop
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
