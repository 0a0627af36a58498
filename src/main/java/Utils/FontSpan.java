/*
 * Text span that sets one typeface and one pixel text size on the paint for both measuring and
 * drawing, so measured widths match the drawn text. The colour is set only in updateDrawState
 * because it does not change text metrics.
 */
package Utils;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the spanned text with the given typeface, text size in px and colour.
 */
public class FontSpan extends MetricAffectingSpan {

    private final Typeface typeface;
    private final float size;
    private final int color;

    public FontSpan(Typeface typeface, float size, int color) {
        this.typeface = typeface;
        this.size = size;
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
        paint.setColor(color);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        paint.setTypeface(typeface);
        paint.setTextSize(size);
    }
}
