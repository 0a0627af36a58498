/*
 * Adds a pull-to-refresh indicator above a scroll view, driven by offsets the caller feeds into
 * onScrollChangeListener. setView must come first. It builds a CircularProgressView, inserts this
 * layout as the first child of the scroll view's parent, and creates the listener that turns
 * offsets into progress. When progress passes 99, the scroll view's top margin animates down by
 * the indicator height, the loading listener is called, and the next update switches to an
 * indeterminate spin. hide resets the progress, animation, margin and flags.
 */
package Custom.View;

import CircularProgressView.CircularProgressView;

import Helper.Misc_func;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teldabex.android.console;

public class UIRefreshView extends LinearLayout {

    private Context mContext;
    private View scrollView;
    private CircularProgressView refreshView;

    /**
     * This value is in dp units here; init converts it and innerPadding to pixels with
     * Misc_func.getPx.
     */
    private int refreshViewHeight = 45;
    /**
     * True from the moment the threshold is crossed until hide. Further offsets then no longer
     * change the progress.
     */
    private boolean isReLoadingState = false;
    /**
     * Marks that the indeterminate spin has started, so it starts only once per loading cycle.
     */
    private boolean isWaitingState = false;
    private int innerPadding = 3;
    private ScrollChangeListener changeListener;

    /**
     * Previous raw offset, used to average with the next offset.
     */
    private float lastOffset = 0;
    /**
     * Counts every offset received; only every third one is passed on.
     */
    private int num = 0;

    private LoadingListener mLoadingListener;
    private float density;

    public UIRefreshView(Context context) {
        super(context);
        init(context);
    }

    public UIRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UIRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        mContext = context;
        this.setGravity(Gravity.CENTER);
        refreshViewHeight = Misc_func.getPx(refreshViewHeight);
        innerPadding = Misc_func.getPx(innerPadding);
        DisplayMetrics screen_size = Misc_func.getScreenSize(mContext);
        density = screen_size.density;

    }

    public void setView(View scrollView)
    {
        this.scrollView = scrollView;

        refreshView = new CircularProgressView(mContext);
        refreshView.setAnimSyncDuration(150);
        refreshView.setAnimSwoopDuration(3000);

        LinearLayoutCompat.LayoutParams refreshView_params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        refreshView.setLayoutParams(refreshView_params);

        RelativeLayout.LayoutParams refreshView_container_params = new RelativeLayout.LayoutParams(refreshViewHeight, refreshViewHeight);
        refreshView_container_params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        refreshView_container_params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        this.setLayoutParams(refreshView_container_params);

        this.addView(refreshView);

        this.setPadding(0,innerPadding,0,innerPadding);

        ((ViewGroup) scrollView.getParent()).addView(this,0);

        changeListener = new ScrollChangeListener() {
            @Override
            public void onScrollUpdate(float offset) {

                // Example: at density 2.0, an averaged offset of 120 gives 120 * 0.84 = 100.8,
                // which passes 99 and starts loading.
                float angle = offset * (1.68f / density);

                if (!isReLoadingState)
                {
                    if (angle > 99)
                    {
                        setScrollOffset(refreshViewHeight);
                        isReLoadingState = true;
                        startLoading();
                    }

                    // On the crossing update the progress is also set to the full angle, which may
                    // be above 100.
                    if (angle > 0)
                        refreshView.setProgress(angle);

                }
                else if(!isWaitingState)
                {
                    isWaitingState = true;
                    refreshView.setIndeterminate(true);
                    refreshView.startAnimation();
                }


            }
        };

    }

    private void initialize()
    {
        refreshView.setIndeterminate(false);
        refreshView.setProgress(0);
        refreshView.resetAnimation();
        refreshView.stopAnimation();
        setScrollOffset(0);

        isReLoadingState = false;
        isWaitingState = false;
    }

    @SuppressLint("NewApi")
    private void setScrollOffset(int offset)
    {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();

        // The margin animates over 300 ms from its current value to the target, writing each step
        // back to the scroll view.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(params.topMargin,offset);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.topMargin = (Integer) animation.getAnimatedValue();
                scrollView.setLayoutParams(params);
            }
        });

        valueAnimator.start();

    }

    private void startLoading()
    {
        // mLoadingListener must be set before the threshold is reached, otherwise this call throws
        // NullPointerException.
        mLoadingListener.onLoading(this);
    }

    public void onScrollChangeListener(float offset)
    {
        // Each offset is averaged with the previous one, and only calls with num at 0, 3, 6 and so
        // on reach the listener.
        float avg = (lastOffset + offset) / 2;

        if (num % 3 == 0)
        {
            if (changeListener != null)
                changeListener.onScrollUpdate(avg);
            else
            {
                // Without setView, offsets are only logged and no progress is shown.
                console.log("FATAL ERROR : call setView in UIRefreshView..");
            }
        }

        lastOffset = offset;
        num ++;

    }

    public void setOnLoadingListener(LoadingListener loadingListener)
    {
        this.mLoadingListener = loadingListener;
    }

    public void hide()
    {
        // The caller should call this once loading is done, so the margin returns to 0 and the
        // next pull can trigger again.
        initialize();
    }

    public interface ScrollChangeListener
    {
         void onScrollUpdate(float offset);
    }

    public interface LoadingListener
    {
         void onLoading(UIRefreshView view);
    }



}
