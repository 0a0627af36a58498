/*
 * DrawerLayout subclass whose three constructors only pass their arguments to the superclass,
 * adding no behavior of their own.
 */
package Custom.View;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public class UIDrawerLayout extends DrawerLayout {
    public UIDrawerLayout(Context context)
    {
        super(context);

    }

    public UIDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
       super(context, attrs, defStyle);

    }
}
