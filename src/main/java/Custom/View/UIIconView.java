/*
 * Text view that renders its text with the cached fontello font, so its characters show as icons.
 */
package Custom.View;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

public class UIIconView extends AppCompatTextView {

    public UIIconView(Context context) {
        super(context);
        init(context, null);
    }

    public UIIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public UIIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        setTypeface(FontInstance.sharedInstance(context, "fonts/fontello.ttf").getFont());

        // Gravity is set again from android:gravity, with CENTER as the default when the attribute
        // is missing; views created in code without attributes skip this and keep the default
        // gravity.
        if (attrs != null)
        {
            int h_pos = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "gravity", Gravity.CENTER);
            setGravity(h_pos);
        }

    }
}
