/*
 * Notification entry point with an empty layout. On its first resume it checks
 * Mutants.IS_APP_INITIALIZED. If the flag is set, it marks IS_INTENT_FROM_NOTIFICATION and
 * finishes. Otherwise it first starts the package's launch intent, then sets the same flag and
 * finishes.
 */
package com.teldabex.android;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

public class ShowNotificationActivity extends BaseActivity {

    /**
     * Guards initialize so that later resumes of this activity do not run it again.
     */
    private boolean isInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout emptyLayout = new LinearLayout(this);
        setContentView(emptyLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();

        console.log(" mmmmmm0000 ===> " + Mutants.IS_APP_INITIALIZED);
        if (!isInitialized) {
            isInitialized = true;
            initialize();
        }
    }

    private void initialize() {
        if (Mutants.IS_APP_INITIALIZED) {
            Mutants.IS_INTENT_FROM_NOTIFICATION = true;
            finish();
        } else {
            reStartApp();
        }

        console.log(" mmmmmm ===> " + Mutants.IS_APP_INITIALIZED);
    }


    private void reStartApp() {
        Intent i = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        startActivity(i);

        Mutants.IS_INTENT_FROM_NOTIFICATION = true;
        finish();
    }

}
