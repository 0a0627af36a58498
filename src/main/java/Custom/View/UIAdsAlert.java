/*
 * Full-screen ad dialog: startPending stores the link and fetches the image, and the dialog is
 * shown only when the fetch succeeds while the given activity is still alive. Tapping the image
 * dismisses the dialog at once and, after Misc_func.delay(200), follows the stored link through
 * HP_link when the context is a FragmentNavigation. The close button only dismisses, and the
 * dialog can also be cancelled.
 */
package Custom.View;

import GlobalObjects.FragmentNavigation;

import Helper.HP_image;
import Helper.HP_link;
import Helper.Misc_func;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teldabex.android.ContentActivity;
import com.teldabex.android.Main_Settings;
import com.teldabex.android.R;

import java.lang.ref.WeakReference;

import com.squareup.picasso.Callback;

public class UIAdsAlert extends Dialog {

    private Context mContext;
    @Nullable
    private String link;
    private ImageView imageView;

    public UIAdsAlert(Context ctx)
    {
        super(ctx, R.style.UIAdsAlert);
        mContext = ctx;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_ads);

        LinearLayout close_btn = findViewById(R.id.alert_ads_close_btn);
        imageView = findViewById(R.id.alert_ads_image);

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation runs later while dismiss runs right away; the link is read when the
                // delayed call fires, not when the tap happens.
                Misc_func.delay(200, new Misc_func.closure() {
                    @Override
                    public void onCall() {
                        if (link != null && mContext != null && mContext instanceof FragmentNavigation)
                        {
                            HP_link.goToLink((FragmentNavigation) mContext, link);
                        }
                    }
                });
                dismiss();
            }
        });
        setCancelable(true);
    }

    public void startPending(String link, final String image, ContentActivity activity)
    {
        this.link = link;
        // Only a weak reference is kept, so a pending fetch does not hold the activity; a
        // collected or finishing activity means the ad is not shown.
        final WeakReference<ContentActivity> contentActivityWeakRef = new WeakReference<ContentActivity>(activity);
        HP_image.fetchImage(image, new Callback() {
            @Override
            public void onSuccess()
            {
                Activity act = contentActivityWeakRef.get();
                if (    act != null
                        && !act.isFinishing())
                {
                    HP_image.setImage(image, imageView);
                    show();
                    // The image is passed to setFullScreenAdsExpired only after the dialog has
                    // actually been shown.
                    Main_Settings.setFullScreenAdsExpired(image);
                }
            }

            @Override
            public void onError()
            {
                return;
            }
        });
    }
}
