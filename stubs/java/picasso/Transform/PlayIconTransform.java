/*
 * Replaces the app's PlayIconTransform picasso transformation (used through Utils.ImageTransform
 * for PLAY_ICON images): corners rounded like RoundedCornersTransformation, with a play icon (a
 * white triangle on a translucent dark disc) drawn over the centre.
 */
package picasso.Transform;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class PlayIconTransform extends RoundedCornersTransformation {

    public PlayIconTransform(int radius, int margin) {
        super(radius, margin);
    }

    @Override
    protected void drawOver(Canvas canvas, RectF rect, float radius) {
        float cx = rect.centerX();
        float cy = rect.centerY();
        float r = Math.min(rect.width(), rect.height()) / 6f;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x99000000);
        canvas.drawCircle(cx, cy, r, paint);

        float side = r * 0.9f;
        Path triangle = new Path();
        triangle.moveTo(cx - side * 0.4f, cy - side / 2);
        triangle.lineTo(cx + side * 0.6f, cy);
        triangle.lineTo(cx - side * 0.4f, cy + side / 2);
        triangle.close();
        paint.setColor(0xFFFFFFFF);
        canvas.drawPath(triangle, paint);
    }
}
