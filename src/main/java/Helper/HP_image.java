/*
 * Loads remote images into ImageViews through Picasso, and through Glide when GIFs must animate,
 * and offers helpers that pull a Bitmap out of a Drawable or stamp a text watermark onto one. Most
 * Picasso loaders first ask for the image with NetworkPolicy.OFFLINE, so only cached copies are
 * used. Their error callback then repeats the same request without that policy, so the network is
 * tried only on a cache miss. Every setImage overload and fetchImage do nothing while
 * disableLoadingImages is true.
 */
package Helper;

import Custom.View.FontInstance;

import Utils.ImageTransform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.teldabex.android.Main_App;
import com.teldabex.android.R;
import com.teldabex.android.console;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

public class HP_image {
    /**
     * When true, every setImage overload and fetchImage return without starting a request;
     * cancelRequest and the Bitmap helpers ignore it.
     */
    private static boolean disableLoadingImages = false;

    private static Drawable getErrorDrawable(){
        return HP_uiview.getDrawable(R.drawable.image_loading_error);
    }

    /**
     * Solid image_background color drawable used as the placeholder while a request is pending.
     */
    private static Drawable getBgDrawable(){
        return new ColorDrawable(HP_uiview.getColor(Main_App.getContext(), R.color.image_background));
    }

    /**
     * The first request only reads cached copies; if that fails, onError starts a second request
     * that may use the network. Only the first request sets the error drawable from
     * getErrorDrawable.
     */
    public static void setImage(final Context context, final String src, final ImageView image){
        if(!disableLoadingImages) {
            Picasso.with(context).load(src)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .error(getErrorDrawable())
                    .placeholder(getBgDrawable())
                    .into(image, new Callback(){

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            Picasso.with(context).load(src)
                                    .error(getErrorDrawable())
                                    .placeholder(getBgDrawable())
                                    .into(image);
                        }
                    });
        }
    }

    /**
     * Takes the Context from the ImageView itself. Neither this request nor its network retry sets
     * an error drawable, so after both fail the placeholder color is what stays in the view.
     */
    public static void setImage(final String src, final ImageView image){
        final Callback callback;
        final Context context = image.getContext();
        if(!disableLoadingImages) {
            RequestCreator request = Picasso.with(context).load(src)
                    .placeholder(getBgDrawable());

            callback = new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    Picasso.with(context).load(src)
                            .placeholder(getBgDrawable())
                            .into(image);
                }
            };

            request.networkPolicy(NetworkPolicy.OFFLINE).into(image, callback);
        }
    }

    /**
     * The same Transformation instance is applied to both the offline attempt and the network
     * retry, so the result looks the same whichever source serves it. getTransformValue is called
     * even when loading is disabled.
     */
    public static void setImage(final Context context, final String src, final ImageView image, ImageTransform transformation){
        final Transformation transformValue = transformation.getTransformValue();
        if(!disableLoadingImages) {
            Picasso.with(context).load(src)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .transform(transformValue)
                    .placeholder(getBgDrawable())
                    .into(image, new Callback() {

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            Picasso.with(context).load(src)
                                    .transform(transformValue)
                                    .placeholder(getBgDrawable())
                                    .into(image);
                        }
                    });
        }
    }

    /**
     * Same as the Context overload, except that the application Context from Main_App is used.
     */
    public static void setImage(final String src, final ImageView image, ImageTransform transformation){
        final Transformation transformValue = transformation.getTransformValue();
        if(!disableLoadingImages) {
            final Context context = Main_App.getContext();
            Picasso.with(context).load(src)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .transform(transformValue)
                    .placeholder(getBgDrawable())
                    .into(image, new Callback() {

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            Picasso.with(context).load(src)
                                    .transform(transformValue)
                                    .placeholder(getBgDrawable())
                                    .into(image);
                        }
                    });
        }
    }

    /**
     * The caller's Target is told about each prepare and load step. It hears of a failure only
     * after the cache attempt and the network retry have both failed. Null drawables fall back to
     * the shared error and placeholder drawables.
     */
    public static void setImage(final String src, final ImageView image, @Nullable Drawable errorDrawable,
                                @Nullable Drawable loadingDrawable, final Target callback){
        if(!disableLoadingImages) {
            final Context context = Main_App.getContext();
            final Drawable error_drawable = (errorDrawable == null) ? getErrorDrawable() : errorDrawable;
            final Drawable loading_drawable = (loadingDrawable == null) ? getBgDrawable() : loadingDrawable;

            // Target for the network retry: it shows the bitmap or the error drawable in the view,
            // then forwards the event to the caller's Target.
            final Target target2 = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    image.setImageBitmap(bitmap);
                    callback.onBitmapLoaded(bitmap, from);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    image.setImageDrawable(errorDrawable);
                    callback.onBitmapFailed(errorDrawable);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    image.setImageDrawable(placeHolderDrawable);
                    callback.onPrepareLoad(placeHolderDrawable);
                }
            };

            // Target for the cache-only attempt. On failure it does not notify the caller but
            // starts the network retry into target2.
            final Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    image.setImageBitmap(bitmap);
                    callback.onBitmapLoaded(bitmap, from);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    Picasso.with(context).load(src)
                            .placeholder(loading_drawable)
                            .error(error_drawable)
                            .into(target2);
                    // Picasso keeps Targets only by weak reference, so storing target2 as the
                    // view's tag keeps it reachable until the retry finishes. This replaces target
                    // in the tag.
                    image.setTag(target2);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    image.setImageDrawable(placeHolderDrawable);
                    callback.onPrepareLoad(placeHolderDrawable);
                }
            };
            // The tag must be set before the request starts, so target cannot be collected while
            // the offline load is still running.
            image.setTag(target);
            Picasso.with(context).load(src)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(loading_drawable)
                    .error(error_drawable)
                    .into(target);
        }
    }

    public static void setImage(final String src, final ImageView image, final Target callback){
        setImage(src, image, null, null, callback);
    }

    /**
     * Loads the URL into Picasso's caches without showing it in a view; loadCallback reports
     * success or failure. Because the normal policy is used, a later OFFLINE request in setImage
     * can then be served from the disk cache.
     */
    public static void fetchImage(String url, Callback loadCallback){
        Context context = Main_App.getContext();
        if(!disableLoadingImages) {
            Picasso.with(context).load(url).fetch(loadCallback);
        }
    }

    /**
     * Cancels any pending Picasso request bound to this view, including while loading is disabled.
     */
    public static void cancelRequest(ImageView imageView){
        Context context = Main_App.getContext();
        Picasso.with(context).cancelRequest(imageView);
    }


    @Nullable
    public static Bitmap getImageViewBitmap(@Nullable ImageView imageView){
        return (imageView == null)? null : getImageViewBitmap(imageView.getDrawable());
    }

    /**
     * A BitmapDrawable returns its own backing Bitmap, not a copy. Any other drawable is drawn
     * onto a new ARGB_8888 bitmap of its intrinsic size. A null drawable, or one whose intrinsic
     * width or height is zero or negative, gives null.
     */
    @Nullable
    public static Bitmap getImageViewBitmap(Drawable drawable){
        Bitmap bitmap = null;

        if(drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else if(drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.draw(canvas);
            }
        }

        return bitmap;
    }

    /**
     * Returns a new bitmap of the same size and config with a faint centered text stamp, leaving
     * the input unchanged. Any exception, including one from a null bitmap, is logged and gives
     * null.
     */
    @Nullable
    public static Bitmap setSiteWatermarkToImage(Bitmap bitmap){
        Bitmap watermarked_bm = null;
        try {
            String str = "WWW.SITE.EXAMPLE";
            Context ctx = Main_App.getContext();
            Bitmap source = bitmap.copy(bitmap.getConfig(), false);
            int w = source.getWidth();
            int h = source.getHeight();
            // Text size scales with image width: a 1500 px wide image gets 100 px text.
            float text_font_size = w/15f;

            FontInstance headerFontInstance = FontInstance.sharedInstance(ctx, "fonts/Courgette-Regular.ttf");
            Typeface font = headerFontInstance.getFont();

            watermarked_bm = Bitmap.createBitmap(w, h, source.getConfig());
            Canvas canvas = new Canvas(watermarked_bm);
            canvas.drawBitmap(source, 0, 0, null);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            // Alpha 20 out of 255 makes the white text about 8% opaque, so it stays faint over any
            // content.
            paint.setAlpha(20);
            paint.setAntiAlias(true);
            paint.setTextSize(text_font_size);

            paint.setTypeface(font);

            paint.setSubpixelText(true);

            Rect text_bounds = new Rect();

            paint.getTextBounds(str, 0, str.length(), text_bounds);

            // Centers the text horizontally by halving widths with shifts: for w = 1500 and text
            // width 800, x = 750 - 400 = 350.
            float x = (w>>1) - (text_bounds.width()>>1);
            // y is the text baseline, placed half the text height below the middle, so the glyphs
            // sit roughly centered vertically; for h = 1000 and text height 80, y = 500 + 40 =
            // 540.
            float y = (h>>1) + (text_bounds.height()>>1);

            canvas.drawText(str, x, y, paint);
            // Only the temporary copy is recycled; the caller's bitmap and the returned one stay
            // usable.
            source.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            console.e("HP_IMAGE", "error in watermarking image");
            watermarked_bm = null;
        }

        return watermarked_bm;
    }

    /**
     * Uses Glide instead of Picasso so animated GIFs can play. A null context falls back to the
     * ImageView's own Context. The memory cache is skipped and only the source data is kept on
     * disk, so the transformation runs again on each load.
     */
    public static void setImageWithGifSupport(@Nullable final Context context, String src, ImageView image, ImageTransform transformation){
        Context ctx = (context == null)? image.getContext() : context;
        if(!disableLoadingImages) {
            Glide.with(ctx).load(src)
                    .transform(new BitmapTransformation[]{transformation.getGlideTransformValue(ctx)})
                    .crossFade()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(image);
        }
    }
}
