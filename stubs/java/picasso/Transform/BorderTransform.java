/*
 * Replaces the app's BorderTransform picasso transformation (used through Utils.ImageTransform for
 * bordered ROUND images): corners rounded with the given radius in pixels and a light border
 * stroked along the edge.
 */
package picasso.Transform;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class BorderTransform extends RoundedCornersTransformation {

    private static final int BORDER_COLOR = 0xFFE0E0E0;

    public BorderTransform(int radius) {
        super(radius, 0);
    }

    @Override
    protected void drawOver(Canvas canvas, RectF rect, float radius) {
        float strokeWidth = Math.max(2f, Math.min(rect.width(), rect.height()) / 60f);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(BORDER_COLOR);
        RectF border = new RectF(rect);
        border.inset(strokeWidth / 2, strokeWidth / 2);
        canvas.drawRoundRect(border, radius, radius, paint);
    }
}
