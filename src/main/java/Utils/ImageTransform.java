/*
 * Holds a corner style, a radius and a border flag, and turns them into an image transformation
 * for either Picasso, via getTransformValue, or Glide, via getGlideTransformValue. The
 * constructors only fill these three fields, and defaults come from chaining. For example, the
 * no-argument form gives CIRCLE with radius 0, and the boolean form gives ROUND with radius 11.
 * The Picasso path picks a class by corner type. The Glide path builds one inner transform that
 * draws using the radius.
 */
package Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import picasso.Transform.BorderTransform;
import picasso.Transform.PlayIconTransform;
import picasso.Transform.RoundedCornersTransformation;
import com.squareup.picasso.Transformation;

public class ImageTransform {
    public enum CornerType {
        CIRCLE,
        ROUND,
        PLAY_ICON
    }

    private int mRadius = 0;
    private CornerType type;
    /**
     * Read only in the ROUND branch; constructors that take no flag leave it false.
     */
    private boolean isBordered;

    public ImageTransform(CornerType type, int radius) {
        this.mRadius = radius;
        this.type = type;
        init();
    }

    public ImageTransform(int roundRadius) {
        this(CornerType.ROUND, roundRadius);
    }

    /**
     * Sets the fields itself instead of chaining, because no other constructor accepts the border
     * flag.
     */
    public ImageTransform(int roundRadius, boolean isBordered) {
        this.mRadius = roundRadius;
        this.isBordered = isBordered;
        this.type = CornerType.ROUND;
        init();
    }

    public ImageTransform(boolean isBordered) {
        this(11, isBordered);
    }

    public ImageTransform(CornerType type) {
        this(type, 0);
    }

    public ImageTransform() {
        this(CornerType.CIRCLE, 0);
    }


    private void init() {
    }

    /**
     * Example: new ImageTransform(true) takes the ROUND branch with isBordered set and returns
     * BorderTransform(11). PLAY_ICON ignores mRadius and always uses 10 and 0, and CIRCLE uses the
     * no-argument RoundedCornersTransformation.
     */
    public Transformation getTransformValue() {
        RoundedCornersTransformation value = null;
        switch (type) {
            case CIRCLE:
                value = new RoundedCornersTransformation();
                break;
            case ROUND:
                if (isBordered)
                    value = new BorderTransform(mRadius);
                else
                    value = new RoundedCornersTransformation(mRadius, 0);
                break;
            case PLAY_ICON:
                value = new PlayIconTransform(10, 0);
                break;
        }
        return value;
    }

    public BitmapTransformation getGlideTransformValue(Context con) {
        // Passes radius and type but not the border flag, so the Glide output has no border.
        return new GlideCircleTransform(con, mRadius, type);
    }


    private class GlideCircleTransform extends BitmapTransformation {
        private int radius;
        private CornerType type;

        public GlideCircleTransform(Context context, int radius, CornerType type) {
            super(context);
            this.radius = radius;
            this.type = type;
        }

        /**
         * Ignores outWidth and outHeight; the result keeps the source bitmap's own size.
         */
        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return circleCrop(pool, toTransform);
        }

        // Draws the source into a rounded rectangle using the given corner radius.
        private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
            if (source == null) return null;

            int width = source.getWidth();
            int height = source.getHeight();
            // Reuses a pooled ARGB_8888 bitmap of the same size when Glide has one; a null return
            // means there is none, so a new bitmap is allocated.
            Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }


            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The shader fills the shape with the source's own pixels; since the rectangle matches
            // the bitmap size exactly, CLAMP only ever meets edge pixels.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            RectF rectF = new RectF(0f, 0f, width, height);
            // Corners are cut as arcs of the given radius; for example, radius 11 on a 100 by 100
            // source keeps the straight part of each edge from 11 to 89.
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide caches results by this id, so it carries radius and type: transforms with
            // different radii or types keep their own cache entries.
            return getClass().getName() + "-" + radius + "-" + type;
        }
    }
}
