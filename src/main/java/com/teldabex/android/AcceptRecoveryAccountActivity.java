/*
 * Last step of account recovery. The user picks a new password, which is sent with the phone
 * number and verified SMS code from the previous screen; on success, the returned user's username
 * is used to log in with that password straight away. The two requests run in sequence, and the
 * loader and input lock stay on across both until whichever callback ends the chain. A successful
 * login shows a toast and opens the main home screen.
 */
package com.teldabex.android;

import Custom.View.UIButton;
import Custom.View.UIEditText;

import GlobalObjects.ResponseData;
import GlobalObjects.completionHandler;
import GlobalObjects.obj_user;
import GlobalObjects.pr_sendSmsData;

import Helper.HP_link;
import Helper.HP_uiview;

import Model.MDL_user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import spinkit.SpinKitView;

public class AcceptRecoveryAccountActivity extends BaseActivity {


    private SpinKitView loader;
    /**
     * Supplied by AcceptSmsActivity with activationCode already set to the verified code.
     */
    private pr_sendSmsData itemData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_recovery_account);


        final UIButton save_btn=findViewById(R.id.accept_recovery_account_save_btn);
        loader=findViewById(R.id.request_loader);
        itemData=getIntent().getParcelableExtra(DATA_DEFAULT_EXTRA_KEY);

        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareRecoveryAndLogin();
            }
        });
    }
    /**
     * The match check runs before the length rule, so two different short passwords report the
     * mismatch first.
     */
    private void prepareRecoveryAndLogin(){
        final UIEditText password_input=findViewById(R.id.accept_recovery_account_password);
        final UIEditText repeat_password_input=findViewById(R.id.accept_recovery_account_repeat_password);

        // final because the nested login callback reuses this value.
        final String password=password_input.getText().toString();
        String repeat_password=repeat_password_input.getText().toString();

        if( !password.equals(repeat_password) ) {
            HP_uiview.showAlert(AcceptRecoveryAccountActivity.this, R.string.password_and_repeat_not_same_description);
        } else if(password.length() < Const.MIN_PASSWORD_LENGTH) {
            HP_uiview.showAlert(AcceptRecoveryAccountActivity.this, R.string.error_invalid_password_length_description);
        } else {
            loader.setVisibility(View.VISIBLE);
            disableUserInteraction(true);
            MDL_user.AccountRecoveryBySmsCode(password, itemData.phone, itemData.activationCode, new completionHandler() {
                @Override
                public void onRequestLoad(@NonNull ResponseData rData) {
                    if( rData.isCorrect ) {
                        // The recovery response carries the recovered user; a correct response
                        // without one is reported as an unknown error.
                        obj_user user = rData.getDataObject(true);
                        if (user != null) {
                            // user recovered, now login here
                            MDL_user.Login(user.username, password, new completionHandler() {
                                @Override
                                public void onRequestLoad(@NonNull ResponseData rData) {
                                    // The login callback ends the chain on the success path, so
                                    // the loader is cleared here and not after the recovery
                                    // response.
                                    loader.setVisibility(View.INVISIBLE);
                                    disableUserInteraction(false);
                                    if( rData.isCorrect ) {
                                        HP_uiview.showToast_Center(Main_App.getStr(R.string.your_password_changed_successfully), false);
                                        HP_link.goToMainHome(AcceptRecoveryAccountActivity.this);
                                        finish();
                                    } else {
                                        HP_uiview.showAlert(AcceptRecoveryAccountActivity.this, null, rData.error.value() );
                                    }
                                }
                            });
                        } else {
                            HP_uiview.showAlert(AcceptRecoveryAccountActivity.this, R.string.error_unknown);
                            loader.setVisibility(View.INVISIBLE);
                            disableUserInteraction(false);
                        }
                    } else {
                        // Recovery rejected: the server message is shown and the form is unlocked
                        // so the user can try again.
                        HP_uiview.showAlert(AcceptRecoveryAccountActivity.this, null, rData.error.value() );
                        loader.setVisibility(View.INVISIBLE);
                        disableUserInteraction(false);
                    }
                }
            });
        }

    }
    /**
     * Back is ignored, so the recovery flow cannot be abandoned here.
     */
    @Override
    public void onBackPressed() {
        return ;
    }
}
