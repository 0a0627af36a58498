/*
 * Edit text that picks its Vazir font from the android:textStyle attribute: bold gets the bold
 * font file, and anything else gets the regular file plus Misc_func.getPx(10) horizontal padding.
 */
package Custom.View;

import Helper.Misc_func;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class UIEditText extends AppCompatEditText {
    public UIEditText(Context context) {
        super(context);
        init(context, null);
    }

    public UIEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public UIEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        int default_font_style = 0;
        // Read directly from the android namespace; with no attribute, or a field created in code,
        // the value stays 0 and the regular branch runs.
        if (attrs != null)
            default_font_style = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);

        // Only an exact BOLD match counts, so BOLD_ITALIC (3) falls through to the regular font.
        if (default_font_style == Typeface.BOLD)
        {
            setTypeface(FontInstance.sharedInstance(context, "fonts/Vazir-Bold.ttf").getFont());
        }
        else
        {
            setTypeface(FontInstance.sharedInstance(context, "fonts/Vazir.ttf").getFont());
            int padding = Misc_func.getPx(10);
            // Only left and right padding are replaced, and only for non-bold fields; top and
            // bottom keep their current values.
            setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        }
    }
}
