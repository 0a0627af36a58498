/*
 * Replaces IconDrawable of the android-iconify library: a Drawable that draws one glyph of an
 * icon font registered with Iconify, centred in its bounds within a padding. Sizes are set with
 * sizeDp / actionBarSize / buttonIconSize, which also set the bounds, so it can go straight into
 * setCompoundDrawables.
 */
package IconDrawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class IconDrawable extends Drawable {

    private static final int ACTION_BAR_ICON_SIZE_DP = 24;
    private static final int BUTTON_ICON_SIZE_DP = 20;

    private final Context context;
    private final String glyph;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect glyphBounds = new Rect();
    private int size = -1;
    private int paddingPx;

    public IconDrawable(Context context, Icon icon) {
        this.context = context;
        this.glyph = String.valueOf(icon.character());
        paint.setTypeface(Iconify.findTypeface(context, icon));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        paddingPx = dpToPx(2);
    }

    public IconDrawable actionBarSize() {
        return sizeDp(ACTION_BAR_ICON_SIZE_DP);
    }

    public IconDrawable buttonIconSize() {
        return sizeDp(BUTTON_ICON_SIZE_DP);
    }

    public IconDrawable sizeDp(int dp) {
        size = dpToPx(dp);
        setBounds(0, 0, size, size);
        invalidateSelf();
        return this;
    }

    public IconDrawable colorRes(int colorRes) {
        setColor(context.getResources().getColor(colorRes));
        return this;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    /**
     * Space in dp kept free on every side of the glyph.
     */
    public void setPaddingIcon(int dp) {
        paddingPx = dpToPx(dp);
        invalidateSelf();
    }

    private int dpToPx(int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        paint.setTextSize(Math.max(1, bounds.height() - 2 * paddingPx));
        paint.getTextBounds(glyph, 0, 1, glyphBounds);
        canvas.drawText(glyph, bounds.exactCenterX(), bounds.exactCenterY() - glyphBounds.exactCenterY(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
