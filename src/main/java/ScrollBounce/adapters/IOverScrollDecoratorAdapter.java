/*
 * Lets a decorator reach its view and ask whether that view sits at its absolute start or end.
 */
package ScrollBounce.adapters;

import android.view.View;

public interface IOverScrollDecoratorAdapter {
    View getView();

    boolean isInAbsoluteStart();

    boolean isInAbsoluteEnd();
}
