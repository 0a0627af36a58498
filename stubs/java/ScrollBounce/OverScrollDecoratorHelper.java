/*
 * Replaces OverScrollDecoratorHelper of the overscroll-decor library, with its vertical decorator,
 * on the app's own ScrollBounce interfaces: setUpOverScroll wraps a ScrollView or ListView so that
 * dragging it past its top (or bottom) edge moves the view with the finger (at a third of the finger
 * travel) and lets it bounce back on release.
 * Listeners hear of it as follows:
 *  - state listener: every change of state (IOverScrollState: idle, dragging the start or end side,
 *    bouncing back);
 *  - update listener: every over-scroll offset while dragging or bouncing back, in pixels, positive
 *    when pulled down past the top, negative past the bottom, ending at 0;
 *  - change listener: the same offsets with their state, and in the idle state the finger's travel
 *    over plain scrolling, summed over all gestures (moving the finger down adds), so listeners can
 *    tell the scroll direction.
 */
package ScrollBounce;

import ScrollBounce.adapters.IOverScrollDecoratorAdapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;
import android.widget.ScrollView;

public class OverScrollDecoratorHelper {

    public static IOverScrollDecor setUpOverScroll(ScrollView scrollView) {
        return new VerticalOverScrollDecor(new VerticalViewAdapter(scrollView));
    }

    public static IOverScrollDecor setUpOverScroll(ListView listView) {
        return new VerticalOverScrollDecor(new VerticalViewAdapter(listView));
    }

    /**
     * A vertically scrolling view is at its start (end) when it cannot scroll further up (down).
     */
    private static class VerticalViewAdapter implements IOverScrollDecoratorAdapter {
        private final View view;

        VerticalViewAdapter(View view) {
            this.view = view;
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public boolean isInAbsoluteStart() {
            return !ViewCompat.canScrollVertically(view, -1);
        }

        @Override
        public boolean isInAbsoluteEnd() {
            return !ViewCompat.canScrollVertically(view, 1);
        }
    }

    private static class VerticalOverScrollDecor implements IOverScrollDecor, View.OnTouchListener, IOverScrollState {

        private static final float DRAG_RATIO = 3f;
        private static final int BOUNCE_BACK_DURATION = 400;

        private final IOverScrollDecoratorAdapter adapter;
        private IOverScrollUpdateListener updateListener = new ListenerStubs.OverScrollUpdateListenerStub();
        private IOverScrollStateListener stateListener = new ListenerStubs.OverScrollStateListenerStub();
        private IOverScrollChangeListener changeListener = new ListenerStubs.OverScrollChangeListenerStub();

        private int state = STATE_IDLE;
        private float offset;
        private float lastY;
        private float scrollTravel;
        private ValueAnimator bounceBack;

        VerticalOverScrollDecor(IOverScrollDecoratorAdapter adapter) {
            this.adapter = adapter;
            View view = adapter.getView();
            view.setOverScrollMode(View.OVER_SCROLL_NEVER);
            view.setOnTouchListener(this);
        }

        @Override
        public View getView() {
            return adapter.getView();
        }

        @Override
        public void setOverScrollUpdateListener(IOverScrollUpdateListener listener) {
            // A null listener is stored as is, so the next offset change throws; the library puts
            // a no-op stub in its place instead.
            updateListener = listener;
        }

        @Override
        public void setOverScrollStateListener(IOverScrollStateListener listener) {
            // Null is stored here too and the next state change throws, where the library
            // substitutes a no-op stub.
            stateListener = listener;
        }

        @Override
        public void setOverScrollChangeListener(IOverScrollChangeListener listener) {
            changeListener = listener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = event.getRawY();
                    if (state == STATE_BOUNCE_BACK) {
                        // caught while bouncing back: the finger holds the view where it is
                        bounceBack.cancel();
                        setState(offset > 0 ? STATE_DRAG_START_SIDE : offset < 0 ? STATE_DRAG_END_SIDE : STATE_IDLE);
                    }
                    return state != STATE_IDLE;

                case MotionEvent.ACTION_MOVE:
                    float dy = event.getRawY() - lastY;
                    lastY = event.getRawY();
                    if (state == STATE_IDLE) {
                        if (dy > 0 && adapter.isInAbsoluteStart()) {
                            setState(STATE_DRAG_START_SIDE);
                        } else if (dy < 0 && adapter.isInAbsoluteEnd()) {
                            setState(STATE_DRAG_END_SIDE);
                        } else {
                            scrollTravel += dy;
                            changeListener.onOverScrollChange(this, STATE_IDLE, scrollTravel);
                            return false;
                        }
                        // the view stops handling this gesture (no press, no long press)
                        sendToView(v, event, MotionEvent.ACTION_CANCEL);
                    }
                    float newOffset = offset + dy / DRAG_RATIO;
                    if ((state == STATE_DRAG_START_SIDE && newOffset <= 0) || (state == STATE_DRAG_END_SIDE && newOffset >= 0)) {
                        // dragged back past the edge: the view scrolls normally again from here
                        moveTo(0);
                        setState(STATE_IDLE);
                        sendToView(v, event, MotionEvent.ACTION_DOWN);
                        return true;
                    }
                    moveTo(newOffset);
                    return true;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (state == STATE_IDLE)
                        return false;
                    startBounceBack();
                    return true;
            }
            return false;
        }

        private void sendToView(View v, MotionEvent event, int action) {
            MotionEvent copy = MotionEvent.obtain(event);
            copy.setAction(action);
            v.onTouchEvent(copy);
            copy.recycle();
        }

        private void startBounceBack() {
            setState(STATE_BOUNCE_BACK);
            bounceBack = ValueAnimator.ofFloat(offset, 0);
            bounceBack.setDuration(BOUNCE_BACK_DURATION);
            bounceBack.setInterpolator(new DecelerateInterpolator());
            bounceBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    moveTo((Float) animation.getAnimatedValue());
                }
            });
            bounceBack.addListener(new AnimatorListenerAdapter() {
                private boolean isCancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    isCancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isCancelled)
                        setState(STATE_IDLE);
                }
            });
            bounceBack.start();
        }

        private void moveTo(float newOffset) {
            offset = newOffset;
            ViewCompat.setTranslationY(adapter.getView(), offset);
            updateListener.onOverScrollUpdate(this, state, offset);
            changeListener.onOverScrollChange(this, state, offset);
        }

        private void setState(int newState) {
            int oldState = state;
            state = newState;
            if (oldState != newState)
                stateListener.onOverScrollStateChange(this, oldState, newState);
        }
    }
}
