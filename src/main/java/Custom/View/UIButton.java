/*
 * AppCompatButton that applies the Vazir typeface from FontInstance's cache in each of its
 * constructors, so buttons inflated from XML and buttons created in code get the same font.
 */
package Custom.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

@SuppressWarnings("unused")
public class UIButton extends AppCompatButton {

    public UIButton(Context context)
    {
        super(context);
        init(context);
    }

    public UIButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public UIButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * When the font failed to load, getFont yields null and setTypeface receives null.
     */
    private void init(Context context) {
        setTypeface(FontInstance.sharedInstance(context, "fonts/Vazir.ttf").getFont());
    }
}
