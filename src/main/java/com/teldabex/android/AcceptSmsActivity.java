/*
 * Verifies the six-digit SMS code, either for account activation or for account recovery, as
 * chosen by the flags on the pr_sendSmsData passed in. Typing the sixth digit sends the code
 * automatically. A correct code forwards the data, now holding the code, to the recovery or
 * profile screen; when the current user is changing their phone, it saves the new number directly
 * instead. A once-a-second Timer counts down on screen and reveals the resend button when it
 * expires, and a successful resend restarts it. The timer is cancelled on destroy.
 */
package com.teldabex.android;

import Custom.View.UIEditText;
import Custom.View.UILabel;

import GlobalObjects.AuthorizeHandler;
import GlobalObjects.ResponseData;
import GlobalObjects.completionHandler;
import GlobalObjects.obj_user;
import GlobalObjects.pr_sendSmsData;

import Helper.HP_link;
import Helper.HP_string;
import Helper.HP_uiview;

import Managers.UsersManager;

import Model.MDL_user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import spinkit.SpinKitView;

public class  AcceptSmsActivity extends BaseActivity {

    private SpinKitView loader;
    /**
     * Seconds elapsed in the current countdown; advanced only on the UI thread by UpdateTimeTask
     * and zeroed by resetTimer.
     */
    private int timerCount=0;
    private UILabel smsTimer;
    private UILabel resendSmsBtn;
    /**
     * Non-null only while a countdown runs; startTimer replaces it and resetTimer cancels it.
     */
    private Timer taskTimer;
    private pr_sendSmsData itemData;
    private UIEditText codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_sms);

        codeInput=findViewById(R.id.accept_sms_code_input);
        smsTimer=findViewById( R.id.accept_sms_timer );
        loader=findViewById(R.id.request_loader);
        resendSmsBtn=findViewById( R.id.accept_sms_resend_sms );

        itemData=getIntent().getParcelableExtra(DATA_DEFAULT_EXTRA_KEY);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String  code=s.toString();

                // Fires on each edit that leaves exactly six characters, so deleting and retyping
                // a digit sends a new check.
                if(code.length()==6) {
                    checkSmsCode(code);
                }
            }
        });

        // The countdown starts as soon as the screen opens, with the resend button hidden until it
        // ends.
        startTimer();

        resendSmsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader.setVisibility(View.VISIBLE);
                disableUserInteraction(true);
                // The same flag as in checkSmsCode, so the resend goes to the endpoint that
                // matches the code being checked.
                if( itemData.getIsForRecoveryUser() ) {
                    // resend sms for recovery account
                    MDL_user.SendRecoveryAccountSms(itemData.phone, new completionHandler() {
                        @Override
                        public void onRequestLoad(@NonNull ResponseData rData) {
                            routeResendSms(rData);
                        }
                    });
                } else {
                    // resend sms for account activation
                    MDL_user.SendActivationSms(itemData.phone, new completionHandler() {
                        @Override
                        public void onRequestLoad(@NonNull ResponseData rData) {
                            routeResendSms(rData);
                        }
                    });
                }
            }
        });
    }
    /**
     * Shared by both resend callbacks. On success the countdown restarts, and the timer label,
     * which was hidden when the last countdown expired, is shown again.
     */
    private void routeResendSms(ResponseData rData) {
        loader.setVisibility(View.INVISIBLE);
        disableUserInteraction(false);
        if( rData.isCorrect ) {
            startTimer();
            smsTimer.setVisibility(View.VISIBLE);
            HP_uiview.showAlert(AcceptSmsActivity.this, null , Main_App.getStr(R.string.resend_sms_activation_description));
        } else {
            HP_uiview.showAlert(AcceptSmsActivity.this, null , rData.error.value());
        }
    }
    /**
     * Zeroes the count before cancelling so the next startTimer begins from the full length; when
     * no timer exists, only the zeroing happens.
     */
    private void resetTimer() {
        timerCount=0;
        if(taskTimer!=null) {
            taskTimer.cancel();
            taskTimer=null;
        }

    }
    private void startTimer() {
        resetTimer();
        // hide the resend button until the timer runs out
        resendSmsBtn.setVisibility(View.INVISIBLE);
        taskTimer = new Timer();
        // The first tick runs at once (delay 0) and then every 1000 ms, so the full length is
        // shown without a one-second blank.
        taskTimer.scheduleAtFixedRate(new UpdateTimeTask(), 0, 1000);
    }
    private void checkSmsCode(final String code) {

        console.e("stateeeeee", "st "+ itemData.getIsForRecoveryUser() + " " + itemData.phone + " " + itemData.getIsUpdateCurrentUser());

        loader.setVisibility(View.VISIBLE);
        disableUserInteraction(true);
        if( itemData.getIsForRecoveryUser() ) {
            // check account recovery code
            MDL_user.CheckRecoveryAccountCode(itemData.phone, code, new completionHandler() {
                @Override
                public void onRequestLoad(@NonNull ResponseData rData) {
                    loader.setVisibility(View.INVISIBLE);
                    disableUserInteraction(false);
                    if( rData.isCorrect ) {
                        Intent intent=new Intent(AcceptSmsActivity.this , AcceptRecoveryAccountActivity.class);
                        // The verified code is stored on the shared data so the next screen can
                        // send it with its own request.
                        itemData.activationCode=code;
                        intent.putExtra(DATA_DEFAULT_EXTRA_KEY , itemData);
                        startActivity(intent);
                        finish();
                    } else {
                        HP_uiview.showAlert(AcceptSmsActivity.this, null , rData.error.value());
                    }
                }
            });
        } else {
            // check account activation code (open account)
            MDL_user.CheckActivationCode(itemData.phone, code, new completionHandler() {
                @Override
                public void onRequestLoad(@NonNull ResponseData rData) {
                    loader.setVisibility(View.INVISIBLE);
                    disableUserInteraction(false);
                    if( rData.isCorrect ) {

                        // Phone-change flow for a logged-in user: there is no profile step, and
                        // the new number is saved directly.
                        if( itemData.getIsUpdateCurrentUser() ) {
                            updateCurrentUser();
                        } else {
                            Intent intent=new Intent(AcceptSmsActivity.this , AcceptProfileActivity.class);
                            itemData.activationCode=code;
                            intent.putExtra(DATA_DEFAULT_EXTRA_KEY , itemData);
                            startActivity(intent);
                            finish();
                        }

                    } else {
                        HP_uiview.showAlert(AcceptSmsActivity.this, null , rData.error.value());
                    }
                }
            });
        }
    }

    /**
     * Sends an obj_user holding only the new tel. On success, the locally cached current user gets
     * the same number, so the app shows it without refetching.
     */
    private void updateCurrentUser() {

        obj_user user=new obj_user();
        user.tel=itemData.phone;


        loader.setVisibility(View.VISIBLE);
        disableUserInteraction(true);

        MDL_user.update_user(user, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData rData) {
                loader.setVisibility(View.INVISIBLE);
                disableUserInteraction(false);
                if( rData.isCorrect ) {
                    obj_user userData = UsersManager.sharedInstance().getCurrentUserData(true);
                    userData.tel = itemData.phone;
                    UsersManager.sharedInstance().setCurrentUserData(userData);
                    HP_link.goToMainHome(AcceptSmsActivity.this);
                    finish();
                } else {
                    // A failure with no error object ends here, with the loader already hidden.
                    if( rData.error == null) return;
                    // handleErrorRequest decides on re-authorization; when it reports true, the
                    // whole update is sent again.
                    handleErrorRequest(rData.error, new AuthorizeHandler() {
                        @Override
                        public void onReAuthorize(boolean isReAuthorize) {
                            if( isReAuthorize ) {
                                updateCurrentUser();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        return ;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no ticks are scheduled after the screen is gone.
        resetTimer();
    }

    // Timer handler to do event from specific time
    class UpdateTimeTask extends TimerTask {
        @Override
        public void run() {

            // Timer runs this on its own background thread, so the view updates are posted to the
            // UI thread.
            AcceptSmsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example with a length of 3: counts 0 to 3 show 3, 2, 1 and 0 seconds left;
                    // at count 4 the timer is cancelled, the label is hidden and resend is shown.
                    int timerLength=Const.ACTIVATION_CODE_TIMER; // seconds
                    // if current count is finished in the timer
                    if( timerCount > timerLength ) {
                        resetTimer();
                        smsTimer.setVisibility(View.INVISIBLE);
                        resendSmsBtn.setVisibility(View.VISIBLE);
                    } else {
                        String resultTime=HP_string.getTimerFromSecond( timerLength - timerCount );
                        smsTimer.setText(resultTime);
                    }
                    // Also runs after resetTimer on the final tick, leaving the count at 1, but
                    // startTimer zeroes it again before the next countdown.
                    timerCount++;
                }
            });

        }
    }
}
