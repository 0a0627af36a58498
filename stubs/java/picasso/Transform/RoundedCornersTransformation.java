/*
 * Replaces RoundedCornersTransformation of the picasso-transformations library (as used through
 * Utils.ImageTransform): a Picasso 2.5.2 Transformation that crops the bitmap to a centred circle
 * (no-argument constructor) or rounds its corners with a radius in pixels, inset by a margin.
 * Subclasses draw over the result in drawOver.
 */
package picasso.Transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedCornersTransformation implements Transformation {

    private final int radius; // negative: circle
    private final int margin;

    /**
     * The library class has no no-argument constructor; this one crops to a centred circle, which
     * the library leaves to CropCircleTransformation.
     */
    public RoundedCornersTransformation() {
        this(-1, 0);
    }

    public RoundedCornersTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        float left = 0, top = 0;
        float cornerRadius = radius;
        if (radius < 0) {
            int size = Math.min(width, height);
            left = (width - size) / 2f;
            top = (height - size) / 2f;
            width = height = size;
            cornerRadius = size / 2f;
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-left, -top);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        RectF rect = new RectF(margin, margin, width - margin, height - margin);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        drawOver(canvas, rect, cornerRadius);

        source.recycle();
        return result;
    }

    /**
     * Draws over the rounded image; rect is the image area, radius its corner radius.
     */
    protected void drawOver(Canvas canvas, RectF rect, float radius) {
    }

    @Override
    public String key() {
        return getClass().getSimpleName() + "(radius=" + radius + ", margin=" + margin + ")";
    }
}
