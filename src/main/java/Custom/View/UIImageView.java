/*
 * Loads a remote image into this view and then sizes the view's height to fit the bitmap. Bitmaps
 * at least 100 px on both sides are stretched to the full screen width with their height scaled in
 * proportion. Smaller bitmaps stay centered at their own height passed through Misc_func.getPx.
 * Every callback is passed on to an optional caller Target after the view's own handling. The last
 * link is kept so a configuration change reloads it, and detaching asks HP_image to cancel the
 * request for this view.
 */
package Custom.View;

import Helper.HP_image;
import Helper.HP_link;
import Helper.HP_uiview;
import Helper.Misc_func;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.teldabex.android.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class UIImageView extends AppCompatImageView{

    /**
     * Absolute form of the last requested link; onConfigurationChanged uses it to reload, and it
     * stays null until a link is set.
     */
    private String imageLink;
    /**
     * Height given to setDefaultHeight; it is applied once there, and a later loaded bitmap
     * replaces it.
     */
    private int defHeight;
    /**
     * Both bitmap sides must reach this many pixels for the full-width stretch; a 100x99 bitmap is
     * still shown centered at its own height.
     */
    public static final int minExpandImageWidth = 100;

    private Context mContext;

    public UIImageView(Context context) {
        super(context);
        init(context);
    }

    public UIImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UIImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        mContext = context;
    }

    public void setDefaultHeight(int height)
    {
        defHeight = height;

        updateHeight(defHeight);
    }

    /**
     * The view starts in CENTER_INSIDE so the loading drawable is not stretched. The wrapper
     * Target resizes the view first and only then forwards the bitmap to the caller's target.
     */
    public void setImageLink(String link, final Drawable loadingDrawable, final Target target)
    {
        String abs_link = HP_link.getAbsoluteUrlFromString(link, true ,false);
        imageLink = abs_link;

        setScaleType(ScaleType.CENTER_INSIDE);

        HP_image.setImage(abs_link, this, null, loadingDrawable, new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                // A null bitmap skips resizing, and the caller's onBitmapLoaded is not called
                // either.
                if (bitmap != null)
                {
                    int bitmap_height = bitmap.getHeight();
                    int bitmap_width = bitmap.getWidth();

                    setAdjustViewBounds(true);

                    DisplayMetrics screenSize = Misc_func.getScreenSize(mContext);

                    if (bitmap_width >= minExpandImageWidth && bitmap_height >= minExpandImageWidth)
                    {
                        setScaleType(ScaleType.FIT_XY);
                        int calculatedWidth = screenSize.widthPixels;
                        // Example: a 400x300 bitmap on a 1080 px wide screen gives widthRatio 2.7,
                        // so the height becomes 300 * 2.7 = 810. FIT_XY then fills that box
                        // exactly with no distortion.
                        float widthRatio = (float)calculatedWidth / bitmap_width;
                        int calculatedHeight = (int) (bitmap_height * widthRatio);
                        updateHeight(calculatedHeight);
                    }
                    else {
                        setScaleType(ScaleType.CENTER_INSIDE);
                        updateHeight(Misc_func.getPx(bitmap_height));
                    }

                    if (target != null)
                        target.onBitmapLoaded(bitmap, from);

                }

            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {


                if (target != null)
                    target.onBitmapFailed(errorDrawable);

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

                if (target != null)
                    target.onPrepareLoad(placeHolderDrawable);
            }
        });

    }

    public void setImageLink(String link)
    {
        // Passes null as the Target, so the load runs with no caller callbacks and no loading
        // drawable.
        setImageLink(link, null);
    }

    public void setImageLink(String link, Target target)
    {
        // The null goes to the Drawable overload, because null cannot match the boolean one. The
        // load therefore starts with no loading drawable.
        setImageLink(link, null, target);
    }

    public void setImageLink(String link,boolean isShowLoading ,Target target)
    {
        if (isShowLoading)
        {
            // A fresh animated drawable is fetched on each call, used as the placeholder, and then
            // started in a runnable posted 10 ms after the load begins.
            final AnimationDrawable loadingDrawable = (AnimationDrawable) HP_uiview.getDrawable(R.drawable.loading_vector_anim);
            setImageLink(link,loadingDrawable, target);

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingDrawable.start();
                }
            },10);
        }
        else
        {
            setImageLink(link,target);
        }

    }

    private void updateHeight(int new_height)
    {
        // Only LinearLayout parameters are changed. With any other parent type, or before
        // parameters exist, the call does nothing, so neither setDefaultHeight nor the bitmap
        // sizing changes the height.
        if (getLayoutParams() != null && getLayoutParams() instanceof LinearLayout.LayoutParams){
            LinearLayout.LayoutParams linearLayout_LayoutParams = (LinearLayout.LayoutParams) getLayoutParams();
            linearLayout_LayoutParams.height = new_height;
            setLayoutParams(linearLayout_LayoutParams);
            requestLayout();
        }
    }

    public void setRoundImage(Drawable roundImage) {
        setImageDrawable(roundImage);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The cancel happens before super, while the view is still attached.
        HP_image.cancelRequest(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The reload happens only when the view is visible and a link was set before. The screen
        // width may have changed, and the reload recomputes the height from the new width.
        if (isShown() && imageLink != null)
        {
            setImageLink(imageLink);
        }
    }

}
