/*
 * Chooses a bundled typeface at construction from XML attributes and loads it through
 * FontInstance.sharedInstance. font_type 1 selects the Mitra family and any other value selects
 * Vazir. A bold android:textStyle selects the bold file of that family. A label built in code
 * without attributes gets regular Vazir.
 */
package Custom.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.teldabex.android.R;

public class UILabel  extends AppCompatTextView {

    Context mContext;

    public UILabel(Context context) {
        super(context);

        init(context,null);
    }

    public UILabel(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context,attrs);
    }

    public UILabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context,attrs);

    }

    private void init(Context context, AttributeSet attrs)
    {
        this.mContext = context;

        if (attrs != null)
        {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UILabel);

            try
            {
                // The default is 0 when the attribute is absent, which leads to the Vazir family.
                int font_type = ta.getInteger(R.styleable.UILabel_font_type, 0);

                if (font_type == 1)
                {
                    // The raw textStyle value must equal BOLD exactly. A combined value such as
                    // bold|italic therefore gets the regular file.
                    int style = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL);

                    if (style == Typeface.BOLD)
                    {
                        FontInstance font = FontInstance.sharedInstance(context,"fonts/MitraBold.ttf");
                        setTypeface(font.getFont());
                    }
                    else
                    {
                        FontInstance font = FontInstance.sharedInstance(context,"fonts/Mitra.ttf");
                        setTypeface(font.getFont());
                    }

                    // The return skips the Vazir fallback below, and the finally block still
                    // recycles the TypedArray.
                    return;
                }
            }
            catch (Exception e)
            {
                // An exception inside the Mitra branch skips its return, so the label falls
                // through to the Vazir choice below.
                e.printStackTrace();
            }
            finally
            {
                ta.recycle();
            }

            // Default font family, also used when the custom font could not be applied
            int style = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL);

            if (style == Typeface.BOLD)
            {
                FontInstance font = FontInstance.sharedInstance(context,"fonts/Vazir-Bold.ttf");
                setTypeface(font.getFont());
                return;
            }

        }

        // Reached when there are no attributes, or when the Vazir path did not pick bold.
        FontInstance font = FontInstance.sharedInstance(context,"fonts/Vazir.ttf");
        setTypeface(font.getFont());


    }

    public void setBoldTypeface()
    {
        // This always switches to Vazir bold, even for a label that was set up with Mitra.
        FontInstance font = FontInstance.sharedInstance(mContext,"fonts/Vazir-Bold.ttf");
        setTypeface(font.getFont());
    }
}
