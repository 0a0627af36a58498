/*
 * Wraps Android UI chores behind static helpers: backgrounds, drawables and colors across API
 * levels, a single reusable centered toast, UIAlertView info, prompt and list dialogs, and
 * capturing a view as a Bitmap. SDK_INT is cached once on first use and shared by the drawable,
 * background and color helpers. Overloads without a Context fall back to Main_App.getContext() and
 * Main_App.getStr for resource lookups. The prompt and list dialogs share one pattern: a flag set
 * before dismiss keeps the dismiss callback from firing after a choice, and the choice callback
 * runs 10 ms later through Misc_func.delay.
 */
package Helper;

import Custom.View.UIAlertView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldabex.android.Main_App;
import com.teldabex.android.R;

public class HP_uiview {
    /**
     * -1 marks the version as not yet read; each helper fills it on first call.
     */
    private static int SDK_INT = -1;
    @SuppressLint("NewApi")
    public static void set_bg_Drawable(View view, Drawable drawable)
    {
        if(SDK_INT == -1)SDK_INT = Build.VERSION.SDK_INT;

        // setBackground exists only from Jelly Bean (API 16), so older versions use the deprecated
        // setBackgroundDrawable.
        if (SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            view.setBackgroundDrawable(drawable);
        }else
        {
            view.setBackground(drawable);
        }
    }
    public static void set_bg_Drawable(Context context,View view,int res)
    {
        set_bg_Drawable(view,getDrawable(context,res));
    }
    public static void set_bg_Drawable(View view,int res)
    {
        set_bg_Drawable(view,getDrawable(Main_App.getContext(),res));
    }
    public static void set_bg_Drawable(View view,Bitmap bitmap)
    {
        set_bg_Drawable(view,new BitmapDrawable(Main_App.getContext().getResources(), bitmap));
    }

    @SuppressLint("NewApi")
    public static Drawable getDrawable(Context context,int id)
    {
        final Resources resource = context.getResources();
        if(SDK_INT == -1)SDK_INT = Build.VERSION.SDK_INT;
        // The themed getDrawable overload exists from Lollipop (API 21), so theme attributes in
        // drawables resolve only there.
        return SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? resource.getDrawable(id, context.getTheme()) : resource.getDrawable(id);
    }
    public static Drawable getDrawable(int id)
    {
        return  getDrawable(Main_App.getContext(),id);
    }


    @SuppressLint("NewApi")
    public static int getColor(Context context,int id)
    {
        final Resources resource = context.getResources();
        if(SDK_INT == -1)SDK_INT = Build.VERSION.SDK_INT;
        // The themed getColor overload exists from Marshmallow (API 23).
        return SDK_INT >= Build.VERSION_CODES.M ? resource.getColor(id, context.getTheme()) : resource.getColor(id);
    }
    public static int getColor(int id)
    {
        return  getColor(Main_App.getContext(),id);
    }
    /**
     * One toast is shared so that calls made within two seconds update the visible toast instead
     * of stacking new ones.
     */
    private static Toast toast = null;
    public static void showToast_Center(String text, boolean short_lenght)
    {
        showToast_Center(text,short_lenght,Main_App.getContext());
    }
    public static void showToast_Center(String text, boolean short_lenght,Context context)
    {
        // Null text is ignored, so no toast is shown or updated.
        if(text == null) return;
        // Duration, gravity and context are fixed when the toast is created; later calls within
        // the two-second window keep them and only swap in a new layout with the new text.
        if (HP_uiview.toast == null) {
            HP_uiview.toast = new Toast(context);
            HP_uiview.toast.setDuration(short_lenght ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
            HP_uiview.toast.setGravity(Gravity.CENTER, 0, 0);
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = li.inflate(R.layout.custom_toast, null);
            TextView toast_text = view.findViewById(R.id.toast_text);
            toast_text.setText(text);
            HP_uiview.toast.setView(view);
            HP_uiview.toast.show();

            // A plain Handler binds to the calling thread's Looper, so this must run on a thread
            // that has one, usually the main thread.
            Handler handler_toast = new Handler();
            handler_toast.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clearing the field after 2000 ms makes the next call build a fresh toast
                    // with its own duration.
                    HP_uiview.toast = null;
                }
            },2000);
        }else
        {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = li.inflate(R.layout.custom_toast, null);
            TextView toast_text = view.findViewById(R.id.toast_text);
            toast_text.setText(text);
            HP_uiview.toast.setView(view);
            HP_uiview.toast.show();
        }
    }
    /**
     * A null onDismiss leaves the dialog with no dismiss listener; otherwise the dialog's
     * DialogInterface callback is forwarded to the UIAlertView listener.
     */
    public static void showAlert(Context context, @Nullable String title,CharSequence description,
                                 final UIAlertView.OnDismissListener onDismiss){
        final UIAlertView alertView =  new UIAlertView(context, UIAlertView.ActionType.INFO);
        alertView.setItemTitle(title);
        alertView.setItemDescription(description);
        if (onDismiss != null){
            alertView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    onDismiss.onDismiss();
                }
            });
        }
        alertView.show();
    }

    /**
     * The resource overloads show no title and resolve the text through Main_App.getStr.
     */
    public static void showAlert(Context context, @StringRes int resId,
                                 final UIAlertView.OnDismissListener onDismiss){
        showAlert(context, null, Main_App.getStr(resId), onDismiss);
    }
    public static void showAlert(Context context, @Nullable String title,
                                 CharSequence description){
        showAlert(context, title, description, null);
    }

    public static void showAlert(Context context, @StringRes int resId){
        showAlert(context, null, Main_App.getStr(resId));
    }

    public static UIAlertView showPrompt(Context context, String title, CharSequence description, final
                                         UIAlertView.OnAcceptListener onAccept, @Nullable final UIAlertView.OnDismissListener onDismiss){
        // A one-element array lets the anonymous listeners share and change the flag, since
        // captured locals must be effectively final.
        final boolean[] is_accept_btn_clicked = {false};
        final  UIAlertView alertView = new UIAlertView(context, UIAlertView.ActionType.PROMPT);
        alertView.setItemTitle(title);
        alertView.setItemDescription(description);
        alertView.setOnAcceptBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before dismiss so the dismiss listener, when it fires, knows an
                // accept caused it and skips onDismiss.
                is_accept_btn_clicked[0] = true;

                alertView.dismiss();
                // onAccept runs 10 ms after dismissing, so it does not run inside the dialog's own
                // click handling.
                Misc_func.delay(10, new Misc_func.closure() {
                    @Override
                    public void onCall() {
                        onAccept.onAccept();
                    }
                });
            }
        });

        alertView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!is_accept_btn_clicked[0] && onDismiss != null){
                    onDismiss.onDismiss();
                }
            }
        });
        alertView.show();
        // The dialog is returned so callers can dismiss it themselves.
        return alertView;
    }

    public static UIAlertView showPrompt(Context context, @StringRes int title, @StringRes int description, final
                                         UIAlertView.OnAcceptListener onAccept,final UIAlertView.OnDismissListener onDismiss){
        return showPrompt(context, Main_App.getStr(title), Main_App.getStr(description), onAccept, onDismiss);
    }

    /**
     * Each list tap dismisses the dialog and passes the original adapter, view, position and id to
     * the caller's listener after 10 ms.
     */
    public static UIAlertView showListAlert(Context context, String title, String description, String[] list, final
    AdapterView.OnItemClickListener onItemClickListener, final UIAlertView.OnDismissListener onDismiss){
        final boolean[] is_accept_btn_clicked = {false};
        final UIAlertView alertView = new UIAlertView(context, UIAlertView.ActionType.LIST);
        alertView.setItemTitle(title);
        alertView.setItemDescription(description);
        alertView.setItemList(list);
        alertView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                is_accept_btn_clicked[0] = true;
                alertView.dismiss();
                Misc_func.delay(10, new Misc_func.closure() {
                    @Override
                    public void onCall() {
                        onItemClickListener.onItemClick(adapterView, view, i, l);
                    }
                });
            }
        });
        alertView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Unlike showPrompt, onDismiss is called here without a null check, so callers
                // pass a listener.
                if (!is_accept_btn_clicked[0]) {
                    onDismiss.onDismiss();
                }
            }
        });
        alertView.show();
        return alertView;
    }


    public static Bitmap getViewDrawingCache(View view){
        Bitmap output = null;

        view.setDrawingCacheEnabled(true);
        final Bitmap drawingCache = view.getDrawingCache();
        if (drawingCache != null){
            // createBitmap copies the cache, so the result does not depend on the cache bitmap the
            // view owns.
            output = Bitmap.createBitmap(drawingCache);
        }else {
            // Without a cache, drawing is possible only once the view has a laid-out size.
            if ((view.getWidth() > 0) && (view.getHeight() > 0)){
                output = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                Drawable bgDrawable = view.getBackground();
                if (bgDrawable != null){
                    bgDrawable.draw(canvas);
                }else {
                    // A view with no background gets white first, so transparent areas come out
                    // white in the capture.
                    canvas.drawColor(Color.WHITE);
                }
                view.draw(canvas);
            }
        }

        if (output == null){
            // A 1x1 bitmap is returned instead of null, so callers always get a Bitmap even for
            // unmeasured views.
            output = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        return output;
    }
}
