// Replaces CropImageView of the Android-Image-Cropper library: the view of the crop screen
// (ImageEditor.CropImageActivity) and its Guidelines option, which the callers
// (UploadPhotoFragment, EditItemFragment, EditUserSpecificationFragment) pass to CropImage.
package ImageEditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with a crop window over it. The window is moved by dragging
 * inside it, resized by dragging a corner and, with multi-touch on, by pinching. It keeps the
 * fixed aspect ratio when asked, never gets smaller than the minimum size (unless the image
 * itself is smaller) and never leaves the image.
 */
public class CropImageView extends View {

    public enum Guidelines {
        /** no grid */
        OFF,
        /** a 3 x 3 grid over the crop window */
        ON
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_RESIZE = 2;

    private Bitmap bitmap;
    /** crop window in bitmap pixels */
    private final RectF cropRect = new RectF();
    private Guidelines guidelines = Guidelines.OFF;
    private boolean fixAspectRatio = false;
    private float aspectRatio = 1f;
    private float minCropWidth = 0;
    private float minCropHeight = 0;
    private boolean multiTouchEnabled = false;

    private float scale = 1f;
    private float offsetX = 0;
    private float offsetY = 0;

    private int mode = MODE_NONE;
    private float anchorX;
    private float anchorY;
    private float lastX;
    private float lastY;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;

    public CropImageView(Context context) {
        super(context);
        shadePaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dp(2));
        guidelinePaint.setColor(0x99FFFFFF);
        guidelinePaint.setStrokeWidth(dp(1));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleCropWindow(detector.getScaleFactor());
                return true;
            }
        });
    }

    void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    void setMultiTouchEnabled(boolean multiTouchEnabled) {
        this.multiTouchEnabled = multiTouchEnabled;
    }

    /**
     * @param fixAspectRatio keep the crop window at width/height = aspectRatio
     */
    void setFixedAspectRatio(boolean fixAspectRatio, float aspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        this.aspectRatio = aspectRatio;
        resetCropRect();
    }

    /**
     * Minimum crop window size, in bitmap pixels.
     */
    void setMinCropSize(float width, float height) {
        this.minCropWidth = width;
        this.minCropHeight = height;
        resetCropRect();
    }

    void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        updateScale();
        resetCropRect();
    }

    /**
     * The crop window in bitmap pixels.
     */
    RectF getCropRect() {
        return new RectF(cropRect);
    }

    /**
     * The largest window of the aspect ratio, centred (or the whole image when the ratio is free).
     */
    private void resetCropRect() {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        if (fixAspectRatio) {
            if (w / h > aspectRatio) {
                w = h * aspectRatio;
            } else {
                h = w / aspectRatio;
            }
        }
        float left = (bitmap.getWidth() - w) / 2f;
        float top = (bitmap.getHeight() - h) / 2f;
        cropRect.set(left, top, left + w, top + h);
        invalidate();
    }

    private float getMinWidth() {
        float minW = minCropWidth;
        if (fixAspectRatio) {
            minW = Math.max(minW, minCropHeight * aspectRatio);
        }
        return Math.min(minW, getMaxWidth());
    }

    private float getMaxWidth() {
        float maxW = bitmap.getWidth();
        if (fixAspectRatio) {
            maxW = Math.min(maxW, bitmap.getHeight() * aspectRatio);
        }
        return maxW;
    }

    private float getMinHeight() {
        float minH = fixAspectRatio ? getMinWidth() / aspectRatio : minCropHeight;
        return Math.min(minH, bitmap.getHeight());
    }

    private void scaleCropWindow(float factor) {
        if (bitmap == null) {
            return;
        }
        float centerX = cropRect.centerX();
        float centerY = cropRect.centerY();
        float w = clamp(cropRect.width() * factor, getMinWidth(), getMaxWidth());
        float h = fixAspectRatio ? w / aspectRatio : clamp(cropRect.height() * factor, getMinHeight(), bitmap.getHeight());
        cropRect.set(centerX - w / 2f, centerY - h / 2f, centerX + w / 2f, centerY + h / 2f);
        keepInside();
        invalidate();
    }

    private void moveCropWindow(float dx, float dy) {
        cropRect.offset(dx, dy);
        keepInside();
        invalidate();
    }

    /**
     * Sets the corner opposite to the anchor to (x, y), within the limits.
     */
    private void resizeCropWindow(float x, float y) {
        float dirX = x < anchorX ? -1 : 1;
        float dirY = y < anchorY ? -1 : 1;
        float roomX = dirX < 0 ? anchorX : bitmap.getWidth() - anchorX;
        float roomY = dirY < 0 ? anchorY : bitmap.getHeight() - anchorY;

        float w = Math.abs(x - anchorX);
        float h = Math.abs(y - anchorY);
        if (fixAspectRatio) {
            w = Math.max(w, h * aspectRatio);
            float maxW = Math.min(roomX, roomY * aspectRatio);
            w = clamp(w, getMinWidth(), maxW);
            h = w / aspectRatio;
        } else {
            w = clamp(w, getMinWidth(), roomX);
            h = clamp(h, getMinHeight(), roomY);
        }

        float otherX = anchorX + dirX * w;
        float otherY = anchorY + dirY * h;
        cropRect.set(Math.min(anchorX, otherX), Math.min(anchorY, otherY), Math.max(anchorX, otherX), Math.max(anchorY, otherY));
        keepInside();
        invalidate();
    }

    private void keepInside() {
        float dx = 0;
        float dy = 0;
        if (cropRect.left < 0) dx = -cropRect.left;
        else if (cropRect.right > bitmap.getWidth()) dx = bitmap.getWidth() - cropRect.right;
        if (cropRect.top < 0) dy = -cropRect.top;
        else if (cropRect.bottom > bitmap.getHeight()) dy = bitmap.getHeight() - cropRect.bottom;
        cropRect.offset(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        if (multiTouchEnabled) {
            scaleDetector.onTouchEvent(event);
        }

        float x = (event.getX() - offsetX) / scale;
        float y = (event.getY() - offsetY) / scale;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(x, y);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = MODE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    if (mode == MODE_MOVE) {
                        moveCropWindow(x - lastX, y - lastY);
                    } else if (mode == MODE_RESIZE) {
                        resizeCropWindow(x, y);
                    }
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                break;
        }
        return true;
    }

    private void startGesture(float x, float y) {
        lastX = x;
        lastY = y;
        float reach = dp(24) / scale;
        float[][] corners = {
                {cropRect.left, cropRect.top, cropRect.right, cropRect.bottom},
                {cropRect.right, cropRect.top, cropRect.left, cropRect.bottom},
                {cropRect.left, cropRect.bottom, cropRect.right, cropRect.top},
                {cropRect.right, cropRect.bottom, cropRect.left, cropRect.top}};
        for (float[] corner : corners) {
            if (Math.abs(x - corner[0]) <= reach && Math.abs(y - corner[1]) <= reach) {
                mode = MODE_RESIZE;
                anchorX = corner[2];
                anchorY = corner[3];
                return;
            }
        }
        mode = cropRect.contains(x, y) ? MODE_MOVE : MODE_NONE;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateScale();
    }

    private void updateScale() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        offsetX = (getWidth() - bitmap.getWidth() * scale) / 2f;
        offsetY = (getHeight() - bitmap.getHeight() * scale) / 2f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);

        float imageLeft = offsetX;
        float imageTop = offsetY;
        float imageRight = offsetX + bitmap.getWidth() * scale;
        float imageBottom = offsetY + bitmap.getHeight() * scale;
        float left = offsetX + cropRect.left * scale;
        float top = offsetY + cropRect.top * scale;
        float right = offsetX + cropRect.right * scale;
        float bottom = offsetY + cropRect.bottom * scale;

        // darken the image outside the crop window
        canvas.drawRect(imageLeft, imageTop, imageRight, top, shadePaint);
        canvas.drawRect(imageLeft, bottom, imageRight, imageBottom, shadePaint);
        canvas.drawRect(imageLeft, top, left, bottom, shadePaint);
        canvas.drawRect(right, top, imageRight, bottom, shadePaint);

        if (guidelines == Guidelines.ON) {
            float thirdW = (right - left) / 3f;
            float thirdH = (bottom - top) / 3f;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(left + thirdW * i, top, left + thirdW * i, bottom, guidelinePaint);
                canvas.drawLine(left, top + thirdH * i, right, top + thirdH * i, guidelinePaint);
            }
        }

        canvas.drawRect(left, top, right, bottom, borderPaint);

        // corner handles
        float handle = dp(4);
        canvas.drawRect(left - handle, top - handle, left + handle, top + handle, borderPaint);
        canvas.drawRect(right - handle, top - handle, right + handle, top + handle, borderPaint);
        canvas.drawRect(left - handle, bottom - handle, left + handle, bottom + handle, borderPaint);
        canvas.drawRect(right - handle, bottom - handle, right + handle, bottom + handle, borderPaint);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
