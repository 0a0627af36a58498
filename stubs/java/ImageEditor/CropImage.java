// Replaces CropImage of the Android-Image-Cropper library (image picking and the crop screen
// builder), with the app's addition setWatermark. Written from its callers: ContentActivity
// (request codes 200 and 203, error result 204), UploadPhotoFragment, EditItemFragment and
// EditUserSpecificationFragment. The crop screen is ImageEditor.CropImageActivity.
package ImageEditor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import java.io.InputStream;

public final class CropImage {

    /** request code of startPickImageActivity */
    static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;
    /** request code of ActivityBuilder.start */
    static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    /** result code of the crop screen when the crop failed */
    static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_GUIDELINES = "CROP_IMAGE_EXTRA_GUIDELINES";
    static final String EXTRA_MULTI_TOUCH = "CROP_IMAGE_EXTRA_MULTI_TOUCH";
    static final String EXTRA_FIX_ASPECT_RATIO = "CROP_IMAGE_EXTRA_FIX_ASPECT_RATIO";
    static final String EXTRA_WATERMARK = "CROP_IMAGE_EXTRA_WATERMARK";
    static final String EXTRA_MIN_RESULT_WIDTH = "CROP_IMAGE_EXTRA_MIN_RESULT_WIDTH";
    static final String EXTRA_MIN_RESULT_HEIGHT = "CROP_IMAGE_EXTRA_MIN_RESULT_HEIGHT";
    static final String EXTRA_REQUESTED_WIDTH = "CROP_IMAGE_EXTRA_REQUESTED_WIDTH";
    static final String EXTRA_REQUESTED_HEIGHT = "CROP_IMAGE_EXTRA_REQUESTED_HEIGHT";
    static final String EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI";

    private CropImage() {
    }

    /**
     * Lets the user pick an image (ACTION_GET_CONTENT, image/*); the result comes to the
     * activity's onActivityResult with request code 200.
     */
    public static void startPickImageActivity(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, null), PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    /**
     * The picked image of a startPickImageActivity result.
     */
    @Nullable
    public static Uri getPickImageResultUri(Context context, @Nullable Intent data) {
        return data == null ? null : data.getData();
    }

    /**
     * True when READ_EXTERNAL_STORAGE is not granted and the image cannot be read without it.
     */
    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
        return Build.VERSION.SDK_INT >= 23
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && !canRead(context, uri);
    }

    private static boolean canRead(Context context, Uri uri) {
        try {
            InputStream stream = context.getContentResolver().openInputStream(uri);
            if (stream == null) {
                return false;
            }
            stream.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * The crop result in the data of a 203 result, or null when there is no data (cancelled).
     */
    @Nullable
    public static ActivityResult getActivityResult(@Nullable Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI));
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /**
         * file:// Uri of the cropped image
         */
        public Uri getUri() {
            return uri;
        }
    }

    /**
     * Options of the crop screen; start opens it with request code 203.
     */
    public static final class ActivityBuilder {
        private final Uri source;
        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.OFF;
        private boolean multiTouchEnabled = false;
        private boolean fixAspectRatio = false;
        private boolean watermark = false;
        private int minCropResultWidth = 0;
        private int minCropResultHeight = 0;
        private int requestedWidth = 0;
        private int requestedHeight = 0;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        /**
         * Pinching resizes the crop window.
         */
        public ActivityBuilder setMultiTouchEnabled(boolean multiTouchEnabled) {
            this.multiTouchEnabled = multiTouchEnabled;
            return this;
        }

        /**
         * Keeps the crop window square.
         */
        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            this.fixAspectRatio = fixAspectRatio;
            return this;
        }

        /**
         * Puts the site watermark (Helper.HP_image.setSiteWatermarkToImage) on the result.
         */
        public ActivityBuilder setWatermark(boolean watermark) {
            this.watermark = watermark;
            return this;
        }

        /**
         * The crop window covers at least this many pixels of the picked image (when the image
         * is large enough).
         */
        public ActivityBuilder setMinCropResultSize(int width, int height) {
            this.minCropResultWidth = width;
            this.minCropResultHeight = height;
            return this;
        }

        /**
         * A larger result is scaled down to fit inside this size (keeping its aspect ratio).
         */
        public ActivityBuilder setRequestedSize(int width, int height) {
            this.requestedWidth = width;
            this.requestedHeight = height;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, source);
            intent.putExtra(EXTRA_GUIDELINES, guidelines.name());
            intent.putExtra(EXTRA_MULTI_TOUCH, multiTouchEnabled);
            intent.putExtra(EXTRA_FIX_ASPECT_RATIO, fixAspectRatio);
            intent.putExtra(EXTRA_WATERMARK, watermark);
            intent.putExtra(EXTRA_MIN_RESULT_WIDTH, minCropResultWidth);
            intent.putExtra(EXTRA_MIN_RESULT_HEIGHT, minCropResultHeight);
            intent.putExtra(EXTRA_REQUESTED_WIDTH, requestedWidth);
            intent.putExtra(EXTRA_REQUESTED_HEIGHT, requestedHeight);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
