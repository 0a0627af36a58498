/*
 * Describes an over-scroll wrapper around a view that accepts update, state and change listeners.
 */
package ScrollBounce;

import android.view.View;

public interface IOverScrollDecor {

    View getView();

    void setOverScrollUpdateListener(IOverScrollUpdateListener listener);

    void setOverScrollStateListener(IOverScrollStateListener listener);

    void setOverScrollChangeListener(IOverScrollChangeListener listener);

}
