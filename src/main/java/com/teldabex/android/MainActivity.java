/*
 * Drives the login screen. On the first resume it starts the timeline service if BackgroundService
 * is not running, then asks the server for a version check, which either shows an update prompt or
 * goes straight on to load the stored user. loadingUser sends a ready user to the main home, opens
 * InitializeUserActivity once for an install that has never registered, and always fades out the
 * launch screen. Manual login, from the button or the keyboard's Go action, sends both fields
 * through MDL_user.Login and turns the reply into an error message, the SMS screen or the home
 * screen. The isInitApp flag keeps the start-up sequence to a single run per activity instance.
 */
package com.teldabex.android;

import Custom.View.UIAlertView;
import Custom.View.UIButton;
import Custom.View.UIEditText;
import Custom.View.UILabel;

import GlobalObjects.ResponseData;
import GlobalObjects.ResponseError;
import GlobalObjects.completionHandler;
import GlobalObjects.obj_checkAppVersion;
import GlobalObjects.obj_user;
import GlobalObjects.pr_sendSmsData;

import Helper.HP_link;
import Helper.Misc_func;

import Managers.TimelineManager;
import Managers.UsersManager;

import Model.MDL_global;
import Model.MDL_user;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import spinkit.SpinKitView;

public class MainActivity extends BaseActivity {
    public static final String IS_FORCE_EXIT_APP_EXTRA = "isExitFromApp";
    /**
     * Request code that onActivityResult matches; a RESULT_OK reply carrying it closes this
     * screen.
     */
    public static final int START_CONTENT_ACTIVITY_REQUEST_CODE = 19;
    /*This variable determine that we have called loading user methods or nth?*/
    private boolean isInitApp = false;
    /*loader before login*/
    private SpinKitView loader;
    /*Launch screen object*/
    LinearLayout launch_screen_container;
    /*user input*/
    UIEditText username;
    /*password input*/
    UIEditText password;
    /*Button log in*/
    UIButton login_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        username = findViewById(R.id.login_username);
        password = findViewById(R.id.login_password);
        login_btn = findViewById(R.id.login_btn);
        UILabel forget_password_btn = findViewById(R.id.forget_password);
        UILabel new_account_btn = findViewById(R.id.create_new_account);
        // Forgot-password opens a list dialog, and the row the user picks decides the recovery
        // route.
        forget_password_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            final UIAlertView alertView = new UIAlertView(MainActivity.this, UIAlertView.ActionType.LIST);
            alertView.setItemDescription(Main_App.getStr(R.string.select_recovery_account_type_title));
            alertView.setItemList(Main_App.getArrayStr(R.array.recovery_account_types));
            alertView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    alertView.dismiss();
                    // Row 0 of the recovery_account_types array means recovery by SMS and any
                    // other row means recovery by email, so the order of that array must match
                    // this check.
                    if (position==0){
                        //By mobile
                        Intent intent = new Intent(MainActivity.this, SendSmsActivity.class);
                        // The three SendSmsActivity launches in this class differ only in the
                        // title and the two flags: false, true here; no title with false, false
                        // for a new account; true, false for SMS activation after login. Keep them
                        // in step with the screen that receives them.
                        intent.putExtra(DATA_DEFAULT_EXTRA_KEY,new pr_sendSmsData(Main_App.getStr(R.string.recovery_account_send_sms_header_title),false,true));
                        startActivity(intent);
                    }else {
                        //By Email
                        Intent intent = new Intent(MainActivity.this, RecoverAccountByEmailActivity.class);
                        startActivity(intent);
                    }
                }
            });
            alertView.show();
            }
        });
        new_account_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SendSmsActivity.class);
                intent.putExtra(DATA_DEFAULT_EXTRA_KEY,new pr_sendSmsData(null,false,false));
                startActivity(intent);
            }
        });
        launch_screen_container = findViewById(R.id.launch_screen_container);
        //set login action in password
        password.setImeActionLabel(Main_App.getStr(R.string.login), EditorInfo.IME_ACTION_GO);
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action triggers login. Returning false leaves the event unconsumed,
                // so the framework can still apply its default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    login();
                }
                return false;
            }
        });
        loader = findViewById(R.id.Login_loader);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initialize runs on every resume, but its flag limits the start-up check to the first
        // one, so coming back from the SMS or recovery screens does not repeat it.
        initialize();
    }

    private void initialize() {
        // The flag is set before any asynchronous work, so a second resume that arrives while the
        // version request is still pending does not start the sequence again.
        if (!isInitApp) {
            isInitApp = true;
            // The timeline service is started only when BackgroundService is not already running.
            if (!Misc_func.isServiceRunning(BackgroundService.class)) {
                TimelineManager.sharedInstance().startTimelineService();
            }
            CheckUserStatus();
        }
    }

    private void CheckUserStatus() {
        // Every branch except the update prompt falls through to loadingUser. A failed request, an
        // empty data object or no update needed all continue start-up as normal.
        MDL_global.VersionCheck(new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {
                if (data.isCorrect) {
                    final obj_checkAppVersion obj = data.getDataObject(true);
                    if (obj != null) {
                        console.e("dattttttaa verrrrr", " ee : " + obj.isNeedUpdate + " " + obj.currentVersionNumber + " " + obj.newVersionNumber + " " + obj.text + " " + obj.appCanContinue);
                        if (obj.isNeedUpdate) {
                            final UIAlertView alertView = new UIAlertView(MainActivity.this, UIAlertView.ActionType.PROMPT);
                            alertView.setItemTitle(Main_App.getStr(R.string.program_update_title));
                            // The message is the server text followed by two fixed lines that end
                            // in the current and the newest version numbers.
                            String description = obj.text + "\n\u0646\u0633\u062e\u0647 \u0641\u0639\u0644\u06cc \u0628\u0631\u0646\u0627\u0645\u0647 : " + obj.currentVersionNumber + "\n\u062c\u062f\u06cc\u062f \u062a\u0631\u06cc\u0646 \u0646\u0633\u062e\u0647 \u06cc \u0628\u0631\u0646\u0627\u0645\u0647 : " + obj.newVersionNumber;
                            alertView.setItemDescription(description);
                            // A one-element array lets the anonymous listeners share a changeable
                            // flag. The accept path sets it, and the dismiss handler skips
                            // loadingUser once it is true.
                            final boolean[] is_update_btn_clicked = new boolean[1];
                            alertView.setOnAcceptBtnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertView.dismiss();
                                    // The browser launch and finish run after a 10 ms delay, which
                                    // is queued after the dialog's dismiss call.
                                    Misc_func.delay(10, new Misc_func.closure() {
                                        @Override
                                        public void onCall() {
                                            // If the server link cannot be parsed or opened, a
                                            // fixed download address is opened instead. Either way
                                            // the flag is set and the activity finishes.
                                            try {
                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(obj.link));
                                                startActivity(browserIntent);
                                            } catch (Exception e) {
                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-downloads.example/app/android/app.apk"));
                                                startActivity(browserIntent);
                                            }
                                            is_update_btn_clicked[0] = true;
                                            finish();
                                        }
                                    });
                                }
                            });
                            // Runs on every dismissal, including the one from the accept path.
                            // When appCanContinue is false the app closes whichever way the dialog
                            // ended; when it is true, start-up continues only if the update was
                            // not chosen.
                            alertView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    Misc_func.delay(10, new Misc_func.closure() {
                                        @Override
                                        public void onCall() {
                                            console.e("can continue", " + " + obj.appCanContinue);
                                            if (obj.appCanContinue) {
                                                if (!is_update_btn_clicked[0]) {
                                                    loadingUser();
                                                }
                                            } else {
                                                finish();
                                            }
                                        }
                                    });
                                }
                            });
                            alertView.show();
                        } else {
                            loadingUser();
                        }
                    } else {
                        loadingUser();
                    }
                } else {
                    loadingUser();
                }
            }
        });
    }

    private void loadingUser() {
        // The result is dereferenced at once, so getCurrentUserData(true) must return an object
        // here.
        obj_user userData = UsersManager.sharedInstance().getCurrentUserData(true);
        // A user who is ready to log in skips the login form and goes straight to the main home.
        if (userData.isReadyToLogin()) {
            HP_link.goToMainHome(this);
        } else {
            // Otherwise the login form stays up. On a first run, when no register flag has been
            // saved, InitializeUserActivity also opens, and the flag is saved right after so later
            // runs skip it.
            if (!Main_Settings.isRegister()) {
                console.e("Not rejjj", "rrrrr");
                //Go to user fill data
                Intent i = new Intent(this, InitializeUserActivity.class);
                startActivity(i);
                Main_Settings.setRegister(true);
            }
        }
        // Runs on every path: after a 300 ms wait the launch screen fades over 300 ms, uncovering
        // the login form or the screen that was just started.
        Misc_func.delay(300, new Misc_func.closure() {
            @Override
            public void onCall() {
                Animations.fadeOut(launch_screen_container, 300);
            }
        });
    }

    private void StartActivity(Class<?> startClass) {
        Intent intent = new Intent(this, startClass);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_bg, R.anim.fade_out_center);
    }

    private void login() {
        // Both fields must be non-empty. No trimming is done, so a field holding only a space
        // counts as filled in and is sent.
        final String username_text = username.getText().toString();
        final String password_text = password.getText().toString();
        if (!username_text.equals("") && !password_text.equals("")) {
            console.e("user login >>>> ", username_text);
            // The loader is shown and the button and user interaction are disabled until the reply
            // arrives, which blocks duplicate submits. The callback undoes all three before
            // reading the result, so every outcome leaves the form usable again.
            loader.setVisibility(View.VISIBLE);
            login_btn.setEnabled(false);
            disableUserInteraction(true);
            //code from here after complete load data and get data from server
            MDL_user.Login(username_text, password_text, new completionHandler() {
                @Override
                public void onRequestLoad(@NonNull ResponseData data) {
                    disableUserInteraction(false);
                    login_btn.setEnabled(true);
                    loader.setVisibility(View.INVISIBLE);
                    /*Check the data results*/
                    if (data.error != null) {
                        // UN_AUTHORIZED means wrong credentials. A RAW_VALUE error carrying the
                        // SMS-authorize code sends the user to SMS activation, and any other error
                        // shows its own text.
                        if (data.error.type == ResponseError.errorType.UN_AUTHORIZED) {
                            ShowText(Main_App.getStr(R.string.wrong_username_or_password));
                        } else if (data.error.type == ResponseError.errorType.RAW_VALUE && data.error.code == Const.RESPONSE_ERROR_NEED_SEND_SMS_TO_AUTHORIZE_CODE) {
                            //Need Send Sms
                            Intent intent = new Intent(MainActivity.this, SendSmsActivity.class);
                            intent.putExtra(DATA_DEFAULT_EXTRA_KEY, new pr_sendSmsData(Main_App.getStr(R.string.need_send_sms_activation), true, false));
                            startActivity(intent);
                        } else {
                            ShowText(data.error.value());
                        }
                    } else {
                        /*Start content activity*/
                        if (data.isCorrect) {
                            console.e("loginn", " " + data.data.toString());
                            HP_link.goToMainHome(MainActivity.this);
                        }
                    }
                }
            });
        } else {
            ShowText(Main_App.getStr(R.string.please_insert_user_data));
        }
    }

    /**
     * Finishes this screen with a fade-in and slide-right animation instead of the default exit.
     */
    private void close_program() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only the content-activity request with RESULT_OK closes this screen; any other code
            // or result is ignored.
            case START_CONTENT_ACTIVITY_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    close_program();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        close_program();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
