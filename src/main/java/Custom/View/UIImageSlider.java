package Custom.View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager whose smooth page change can be slowed by a factor.
 */
public class UIImageSlider extends ViewPager {

    /**
     * Stays null when the swap in setScroller fails; the pager then keeps its own scroller and its
     * normal speed.
     */
    private SliderScroller mScroller = null;

    public UIImageSlider(Context context) {
        super(context);
        setScroller();
    }

    public UIImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScroller();
    }

    /**
     * ViewPager keeps its Scroller in a private field, so it is swapped by reflection.
     */
    private void setScroller() {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            // Reusing the pager's own interpolator keeps the easing, so only the duration changes.
            mScroller = new SliderScroller(getContext(), (Interpolator) interpolator.get(null));
            scroller.set(this, mScroller);
        } catch (Exception e) {
            // A failure only leaves the default speed; the pager itself still works.
            e.printStackTrace();
        }
    }

    /**
     * Multiplies the duration of the following smooth scrolls, e.g. 3 makes them three times
     * slower.
     */
    public void setScrollDurationFactor(double scrollFactor) {
        if (mScroller != null)
            mScroller.setScrollDurationFactor(scrollFactor);
    }

    private static class SliderScroller extends Scroller {

        /**
         * 1 keeps the durations the pager asks for.
         */
        private double mScrollFactor = 1;

        SliderScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        void setScrollDurationFactor(double scrollFactor) {
            mScrollFactor = scrollFactor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // E.g. 250 ms at factor 1.5 gives 375 ms; the cast drops any fraction.
            super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
        }
    }
}
