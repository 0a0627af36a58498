/*
 * Replaces AVLoadingIndicatorView of the AVLoadingIndicatorView library: a small loading indicator
 * View (an arc spinning round a faint ring) that animates for as long as it is shown. The caller
 * only inflates it from a layout and toggles its visibility.
 */
package AVIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private static final long PERIOD = 900;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Attributes are ignored, so each indicator is this grey arc; the library takes its style
        // and colour from them.
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        float stroke = Math.max(2f, size / 10f);
        paint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (width - size) / 2f + stroke / 2f;
        float top = getPaddingTop() + (height - size) / 2f + stroke / 2f;
        oval.set(left, top, left + size - stroke, top + size - stroke);

        paint.setColor(0x33000000);
        canvas.drawOval(oval, paint);
        paint.setColor(0xFF9E9E9E);
        float angle = (SystemClock.uptimeMillis() % PERIOD) * 360f / PERIOD;
        canvas.drawArc(oval, angle, 90, false, paint);
        // onDraw stops being called while the view is hidden, which ends the animation loop
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
