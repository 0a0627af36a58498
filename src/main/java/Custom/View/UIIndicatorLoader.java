/*
 * Shows a full-screen overlay with a spinning indicator on top of an Activity's content. show
 * builds the overlay lazily through initialize and adds it with addContentView. hide fades it out
 * over 300 ms, then removes it and drops the reference, so the next show builds a fresh overlay.
 * isShowing stops a second show or hide from acting twice. The context must be an Activity because
 * initialize casts it.
 */
package Custom.View;

import Helper.HP_uiview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teldabex.android.Animations;
import com.teldabex.android.R;

public class UIIndicatorLoader {

    Context mContext;
    /**
     * Null before the first show and again after each hide has finished.
     */
    RelativeLayout container;
    /**
     * Set on show and cleared only when the fade-out finishes. A show called while the fade is
     * still running is ignored, and that overlay is then removed.
     */
    private boolean isShowing;
    private LinearLayout imageContainer;


    public UIIndicatorLoader(Context context){
        mContext = context;
    }

    public void show(){
        show(false);
    }

    public void show(boolean isWhiteBackground)
    {
        if (!isShowing)
        {
            initialize();
            isShowing = true;
            container.setVisibility(View.VISIBLE);

            // The background goes only on the current overlay. A later show without the flag
            // builds a new overlay that keeps the layout's own background.
            if (isWhiteBackground && imageContainer != null){
                HP_uiview.set_bg_Drawable(imageContainer, R.drawable.alert_dialog_bg);
            }
        }
    }

    public void hide()
    {
        if (isShowing){
            Animations.fadeOut(container, 300, new Animations.completed() {
                @Override
                public void onCompleted() {
                    isShowing = false;
                    Animations.removeView(container);
                    container = null;
                }
            });
        }
    }

    private void initialize(){
        if (container == null)
        {
            // A context that is not an Activity throws ClassCastException here.
            Activity act = (Activity) mContext;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            container = new RelativeLayout(mContext);
            // It stays GONE until show makes it visible, right after this setup.
            container.setVisibility(View.GONE);
            container.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            LinearLayout loaderContainer = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.indicator_loading, null);
            imageContainer = loaderContainer.findViewById(R.id.indicator_loading_image_container);

            ImageView img = loaderContainer.findViewById(R.id.indicator_loading_image);
            // Pivot at the image center, one full turn per second, repeated forever. The linear
            // interpolator keeps the speed even.
            RotateAnimation rotate = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            img.startAnimation(rotate);

            RelativeLayout.LayoutParams loaderContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            loaderContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            loaderContainer.setLayoutParams(loaderContainerParams);

            container.addView(loaderContainer);
            // MATCH_PARENT params let the overlay cover the whole content area and sit above it.
            act.addContentView(container, params);
        }
    }

}
