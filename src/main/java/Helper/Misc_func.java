/*
 * Static helpers shared across the app: main-thread delays, dp conversion, lenient number parsing,
 * a first regex match, hiding the keyboard, choosers and image sharing, the clipboard, service and
 * network checks, free storage, and emptying folders. They reach system services through a passed
 * Context or Main_App.getContext(). shareImage chains HP_image's bitmap calls, a JPEG write and
 * startChooser. It reports any failure as an error text instead of throwing. The only shared state
 * is the main-thread Handler.
 */
package Helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.teldabex.android.Const;
import com.teldabex.android.Main_App;
import com.teldabex.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.regex.MatchResult;

/**
 * Small static helpers shared by the views, fragments, models and services.
 */
public class Misc_func {

    /**
     * Bound to the main looper, so closures posted through delay run on the UI thread whichever
     * thread calls delay.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface closure {
        void onCall();
    }

    /**
     * Runs the closure once, after the given delay, on the main thread.
     */
    public static void delay(int millis, final closure c) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                c.onCall();
            }
        }, millis);
    }

    /**
     * Converts dp to px with the display density, e.g. 245 dp at density 3 gives 735 px.
     */
    public static int getPx(int dp) {
        float density = Main_App.getContext().getResources().getDisplayMetrics().density;
        // Math.round rounds to the nearest pixel, e.g. 1 dp at density 1.5 gives 1.5, which
        // becomes 2 px.
        return Math.round(dp * density);
    }

    /**
     * Returns null for null or non-numeric input.
     */
    @Nullable
    public static Long parseLong(String s) {
        try {
            // Long.parseLong throws NumberFormatException for null, for "" and for text like
            // "12a", so all of them end in the catch.
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Nullable
    public static Integer parseInt(String s) {
        // Works like parseLong, but also returns null for numbers outside the int range, e.g.
        // "3000000000".
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * First whole match of the regex in the text, or null when there is none.
     */
    @Nullable
    public static String findRegexInText(String text, String regex) {
        List<MatchResult> matches = HP_string.matchesForRegexInText(regex, text);
        return matches.isEmpty() ? null : matches.get(0).group();
    }

    public static DisplayMetrics getScreenSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static void hideKeyboard(Context context) {
        // Only an Activity has a window to hide the keyboard from; any other context is ignored
        // without error.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            View view = activity.getCurrentFocus();
            // With no focused view, the decor view's window token still identifies the window.
            if (view == null)
                view = activity.getWindow().getDecorView();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Throws ActivityNotFoundException when nothing can handle the intent.
     */
    public static void startChooser(Context context, Intent intent, String title) {
        Intent chooser = Intent.createChooser(intent, title);
        // A non-Activity context needs a new task to start the chooser.
        if (!(context instanceof Activity))
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Saves the view's picture with the site watermark into Const.APP_IMAGES_DIR and offers it to
     * other apps. Returns null on success, or an error text to show.
     */
    @Nullable
    public static String shareImage(Context context, ImageView imageView) {
        // Each failing step returns the same generic error text, so callers only have to test the
        // result for null.
        Bitmap bitmap = HP_image.getImageViewBitmap(imageView);
        if (bitmap == null)
            return Main_App.getStr(R.string.error_internal);

        Bitmap watermarked = HP_image.setSiteWatermarkToImage(bitmap);
        if (watermarked == null)
            return Main_App.getStr(R.string.error_internal);

        try {
            File dir = Const.APP_IMAGES_DIR;
            if (!dir.exists())
                dir.mkdirs();
            // The millisecond timestamp gives each share its own file name, so earlier shared
            // files are not overwritten.
            File file = new File(dir, "share_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            // The finally block closes the stream even if compress throws; the outer catch then
            // turns that failure into the error text.
            try {
                watermarked.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } finally {
                out.close();
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            // A file Uri of the saved JPEG is what the receiving app gets as EXTRA_STREAM.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            // An ActivityNotFoundException thrown by startChooser is caught below and also becomes
            // the error text.
            startChooser(context, intent, Main_App.getStr(R.string.select_application));
        } catch (Exception e) {
            e.printStackTrace();
            return Main_App.getStr(R.string.error_internal);
        }

        return null;
    }

    /**
     * Returns false instead of throwing when getting the clipboard service or setting the clip
     * fails.
     */
    public static boolean copyToClipboard(String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) Main_App.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) Main_App.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; they are matched on the full class
        // name of the given class.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network means no network at all; only a connected network counts, not one
        // that is still connecting.
        return info != null && info.isConnected();
    }

    /**
     * True when more than one activity can handle the intent.
     */
    public static boolean isMultiActivityExistForIntent(Context context, Intent intent) {
        // With zero or one matching activity the result is false, since there is nothing to choose
        // between.
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 1;
    }

    /**
     * Free internal storage in MB.
     */
    public static int getInternalAvailableMemory(Context context) {
        StatFs stat = new StatFs(context.getFilesDir().getPath());
        // The long cast before multiplying keeps the byte count from overflowing int: 1,000,000
        // blocks of 4096 bytes is 4,096,000,000 bytes, above Integer.MAX_VALUE, and dividing by
        // 1,048,576 gives 3906 MB.
        long available = (long) stat.getAvailableBlocks() * stat.getBlockSize();
        return (int) (available / (1024 * 1024));
    }

    /**
     * Deletes everything under the folder; the folder itself stays.
     */
    public static void clearDirectoryTree(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a folder or cannot be read, and then nothing is
        // deleted.
        if (files == null)
            return;
        for (File file : files) {
            // A subfolder is emptied first because File.delete does not remove a folder that still
            // has entries.
            if (file.isDirectory())
                clearDirectoryTree(file);
            // The result of delete is ignored, so an entry that cannot be removed stays without
            // any error.
            file.delete();
        }
    }
}
