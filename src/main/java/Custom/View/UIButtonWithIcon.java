/*
 * Button whose text is rebuilt as a spannable: a leading character, the icon glyph drawn in the
 * fontello font with its own size and color, two spaces, then the label. Icon, size and color come
 * from XML attributes. setIconValue and setTextValue each change one part and rebuild the whole
 * text through loadIcon.
 */
package Custom.View;

import Utils.FontSpan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.teldabex.android.R;

public class UIButtonWithIcon extends UIButton {

    private float iconSize;
    private int iconColor;
    private String icon, textValue;

    private Context mContext = null;

    public UIButtonWithIcon(Context context)
    {
        super(context);
        init(context, null);
    }

    public UIButtonWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @SuppressLint("NewApi")
    public UIButtonWithIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        mContext = context;

        // Single line with no ellipsis keeps the icon and the label on one row without trailing
        // dots.
        setSingleLine();
        setMaxLines(1);
        setEllipsize(null);

        if ( attrs != null )
        {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UIButtonWithIcon);
            try {
                String iconV = ta.getString(R.styleable.UIButtonWithIcon_icon_value);

                if (iconV != null)
                    icon = iconV;

                // The defaults are the button's current text size and color, so an icon set
                // without these attributes matches the label.
                iconSize = ta.getDimension(R.styleable.UIButtonWithIcon_icon_size, getTextSize());
                iconColor = ta.getInt(R.styleable.UIButtonWithIcon_icon_color, getCurrentTextColor());
            }
            catch ( Exception e ) {
                e.printStackTrace();
            }
            finally {
                ta.recycle();
            }
        }

        // The XML label is captured once, and then replaced on screen by the spanned text, so
        // later label changes go through setTextValue.
        textValue = getText().toString();
        loadIcon();

    }

    private void loadIcon()
    {
        // Index 0 holds the leading character and index 1 the icon, so the 1..2 span covers the
        // icon only when it is a single char.
        Spannable text = new SpannableString("ا" + icon +"  " + textValue);
        int start = 1;
        int end = 2;

        text.setSpan(new FontSpan(FontInstance.sharedInstance(mContext, "fonts/fontello.ttf").getFont(), iconSize, iconColor),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The leading character gets its own color from getDrawingCacheBackgroundColor, separate
        // from the icon span.
        text.setSpan(new ForegroundColorSpan(getDrawingCacheBackgroundColor()),
                0,
                1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(text);
    }

    public void setIconValue(String iconText)
    {
        this.icon = iconText;
        loadIcon();
    }

    public void setTextValue(String text)
    {
        this.textValue = text;
        loadIcon();
    }


}
