/*
 * Forwards the three standard constructors to ListView and adds no behaviour of its own.
 */
package Custom.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class UIListViewWithoutScroll extends ListView {

    public UIListViewWithoutScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UIListViewWithoutScroll(Context context) {
        super(context);
    }

    public UIListViewWithoutScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
