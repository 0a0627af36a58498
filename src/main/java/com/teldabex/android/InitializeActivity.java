/*
 * Startup screen that checks permissions and free internal memory, then creates the app folders
 * and opens MainActivity. onResume schedules initialize once, 500 ms after the first resume.
 * initialize asks PermissionManager about the required permissions, then checks memory on a
 * background thread. Too little memory shows an alert that finishes the activity. Otherwise
 * initValues runs, but it does nothing unless all permissions were accepted. In that case the flow
 * goes on only from onRequestPermissionsResult, which either calls initValues(true) on a new
 * thread or shows an alert and finishes. initValues records first-run state, creates the folders
 * and hands off to MainActivity on the UI thread.
 */
package com.teldabex.android;

import Custom.View.UIAlertView;

import Helper.HP_uiview;
import Helper.Misc_func;

import Managers.PermissionManager;

import Utils.MarshMallowPermission;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.io.File;

public class InitializeActivity extends BaseActivity {

    private Context Main_context;
    /**
     * Keeps initialize from running again when the activity resumes more than once, for example
     * after the system permission dialog closes.
     */
    private boolean isInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initialize);
        Main_context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(!isInitialized) {
            isInitialized = true;

            Misc_func.delay(500,new Misc_func.closure() {
                @Override
                public void onCall() {
                    initialize();
                }
            });
        }
    }

    private Context getContext(){
        // The application context is used only as a fallback, when Main_context is null.
        return Main_context != null ? Main_context : Main_App.getContext();
    }
    private void initialize(){

        // Read before the thread starts and captured for it. When false, initValues below returns
        // without doing anything.
        final boolean AllPermissionAccepted = PermissionManager.sharedInstance().sendRequiredPermissionRequest(this);

        new Thread(new Runnable() {
            public void run() {
                // Queried off the UI thread; the message below shows the value with MB, and it is
                // compared against Const.MINIMUM_INTERNAL_MEMORY_AVAILABLE.
                final int availableInternalMem = Misc_func.getInternalAvailableMemory(getContext());

                if(availableInternalMem < Const.MINIMUM_INTERNAL_MEMORY_AVAILABLE){
                    // The alert is built and shown on the UI thread because this code runs on the
                    // background thread.
                    InitializeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Resources res = getContext().getResources();
                            String error = res.getString(R.string.low_internal_memory_error) +"\n" +
                                    res.getString(R.string.minimum_internal_memory_text) + "30MB\n" +
                                    res.getString(R.string.available_free_memory_text) + availableInternalMem + "MB";
                            UIAlertView alertView = new UIAlertView(getContext(), UIAlertView.ActionType.INFO);
                            alertView.setItemTitle(res.getString(R.string.warning_text));
                            alertView.setItemDescription(error);
                            // Not cancelable, so the dialog can only be dismissed through its own
                            // button, and dismissal finishes the activity after a 10 ms delay.
                            alertView.setCancelable(false);
                            alertView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    Misc_func.delay(10, new Misc_func.closure() {
                                        @Override
                                        public void onCall() {
                                            finish();
                                        }
                                    });
                                }
                            });
                            alertView.show();
                        }
                    });
                }else{
                    initValues(AllPermissionAccepted);
                }
            }
        }).start();
    }

    /**
     * Called from a background thread, both here and in onRequestPermissionsResult, so its sleeps
     * do not block the UI.
     */
    private void initValues(boolean AllPermissionAccepted){
        if(AllPermissionAccepted) {
            // Mark the app as initialized on its first run
            try {
                // Both branches sleep 500 ms, so the startup screen stays up equally long on the
                // first run and on later runs.
                boolean initialized = Main_Settings.getAppInitialized();
                if (!initialized) {
                    console.e("initialize.......", "app ========Not======== initialized");
                    Thread.sleep(500);
                    Main_Settings.setAppInitialized(true);
                } else {
                    console.e("initialize.......", "app initialized");
                    Thread.sleep(500);
                }

                // An exception from the settings or the sleep skips folder creation, but the move
                // to MainActivity below still happens.
                CreateFolders();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // goToMainActivity only posts to the UI thread, so the flag below may be set before
            // MainActivity starts.
            goToMainActivity();
            Mutants.IS_APP_INITIALIZED = true;
        }
    }

    private void goToMainActivity() {
        InitializeActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(InitializeActivity.this, MainActivity.class);
                // The no-animation flag and overridePendingTransition together remove the
                // transition, and finish drops this screen from the back stack.
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
                finish();
            }
        });
    }

    /**
     * mkdir makes one level only and its result is not checked. The base directory is attempted
     * first, then each of the others.
     */
    public void CreateFolders() {
        File ProgramDirectory = Const.APP_BASE_DIR;
        if (!ProgramDirectory.exists())
            ProgramDirectory.mkdir();

        File ProgramDirectory_Videos = Const.APP_VIDEO_DIR;
        if (!ProgramDirectory_Videos.exists())
            ProgramDirectory_Videos.mkdir();

        File ProgramDirectoryImages = Const.APP_IMAGES_DIR;
        if (!ProgramDirectoryImages.exists())
            ProgramDirectoryImages.mkdir();

        File ProgramDirectoryConversations = Const.APP_CONVERSATION_DIR;
        if (!ProgramDirectoryConversations.exists())
            ProgramDirectoryConversations.mkdir();
    }

    /**
     * Back is ignored so startup can't be abandoned midway.
     */
    @Override
    public void onBackPressed() {
        //disable back button press
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // The request code has to match the one used by PermissionManager.
        if(requestCode == MarshMallowPermission.PERMISSIONS_REQUEST_CODE) {

            // An interrupted request delivers no results and counts as denied. One denied
            // permission is enough to block the app.
            boolean isAllPermissionGranted = grantResults.length > 0;
            // Any non-granted entry clears the flag; for grantResults [GRANTED, DENIED] the result
            // is false.
            for (int result: grantResults) {
                if(result != PackageManager.PERMISSION_GRANTED){
                    isAllPermissionGranted = false;
                }
            }

            if(isAllPermissionGranted){
                // A new thread is needed because initValues sleeps and must not block the UI.
                new Thread(new Runnable() {
                    public void run() {
                        initValues(true);
                    }
                }).start();
            }else{
                // Denial ends the app once the alert is dismissed, 10 ms later.
                HP_uiview.showAlert(mContext, null, Main_App.getStr(R.string.please_active_all_permission_description), new UIAlertView.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Misc_func.delay(10, new Misc_func.closure() {
                            @Override
                            public void onCall() {
                                finish();
                            }
                        });
                    }
                });
            }
        }
    }
}
