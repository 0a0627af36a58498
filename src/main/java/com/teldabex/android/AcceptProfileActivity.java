/*
 * Final step of sign-up. It collects a username, password and optional email, adds the phone
 * number and SMS activation code carried in from the SMS screen, and registers the account through
 * MDL_user.register_user. While the request runs, the loader shows and input is disabled; the
 * callback undoes both before branching. A correct response moves on to AgreementActivity and
 * closes this screen, and known errors are mapped to specific alerts.
 */
package com.teldabex.android;

import Custom.View.UIAlertView;
import Custom.View.UIButton;
import Custom.View.UIEditText;

import GlobalObjects.ResponseData;
import GlobalObjects.ResponseError;
import GlobalObjects.completionHandler;
import GlobalObjects.pr_sendSmsData;

import Helper.HP_link;
import Helper.HP_uiview;

import Model.MDL_user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import spinkit.SpinKitView;

public class AcceptProfileActivity extends BaseActivity {
    private SpinKitView loader;
    /**
     * Parcelable passed in under DATA_DEFAULT_EXTRA_KEY; it must be present before save is
     * pressed, since phone and activationCode are read from it with no null check.
     */
    private pr_sendSmsData itemData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_profile);
        loader=findViewById(R.id.request_loader);
        UIButton save_btn=findViewById(R.id.accept_profile_save_btn);

        itemData=getIntent().getParcelableExtra(DATA_DEFAULT_EXTRA_KEY);

        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AcceptUserData();
            }
        });
    }
    /**
     * Validates in a fixed order and shows only the first failing rule's alert; nothing is sent
     * until every rule passes.
     */
    private void AcceptUserData(){
        final UIEditText username_input=findViewById(R.id.accept_profile_username);
        final UIEditText password_input=findViewById(R.id.accept_profile_password);
        final UIEditText email_input=findViewById(R.id.accept_profile_email);

        String username=username_input.getText().toString();
        String password=password_input.getText().toString();
        String email=email_input.getText().toString();
        // The form has no full-name field, so the username is sent as the full name too.
        String fullname=username;
        String tel=itemData.phone;
        String code=itemData.activationCode;

        if(username.length() < Const.MIN_USERNAME_LENGTH) {
            HP_uiview.showAlert(AcceptProfileActivity.this, R.string.error_invalid_username_length_description);
        } else if(password.length() < Const.MIN_PASSWORD_LENGTH) {
            HP_uiview.showAlert(AcceptProfileActivity.this, R.string.error_invalid_password_length_description);
        } else if(!HP_link.isValidEmail(email) && !email.trim().isEmpty()) {
            HP_uiview.showAlert(AcceptProfileActivity.this, R.string.error_invalid_email_description);
        } else {
           loader.setVisibility(View.VISIBLE);
           disableUserInteraction(true);
           MDL_user.register_user(email, username, password, fullname, tel, code, new completionHandler() {
               @Override
               public void onRequestLoad(@NonNull ResponseData rData) {
                   // Loader and input lock are cleared before branching, so every outcome leaves
                   // the form usable, including a failure with no error object, which shows
                   // nothing.
                   loader.setVisibility(View.GONE);
                   disableUserInteraction(false);
                   if( rData.isCorrect ) {
                       Intent intent=new Intent(AcceptProfileActivity.this, AgreementActivity.class);
                       startActivity(intent);
                       finish();
                   } else {
                       if( rData.error != null ) {
                           // ALREADY_EXIST means the username or email is taken; the user stays
                           // here to edit the fields.
                           if( rData.error.type == ResponseError.errorType.ALREADY_EXIST ) {
                               HP_uiview.showAlert(AcceptProfileActivity.this, R.string.unavailable_username_or_email_description);
                           } else if( rData.error.type == ResponseError.errorType.RAW_VALUE && rData.error.code == Const.RESPONSE_ERROR_UNABLE_LOGIN_AFTER_REGISTER ){
                               UIAlertView alert = new UIAlertView(AcceptProfileActivity.this, UIAlertView.ActionType.INFO );
                               alert.setItemDescription( Main_App.getStr(R.string.unable_login_after_register_description) );
                               alert.show();
                               alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                   @Override
                                   public void onDismiss(DialogInterface dialog) {
                                       finish();
                                   }
                               });
                           } else {
                               // Any other error shows the server's own message with no title.
                               HP_uiview.showAlert(AcceptProfileActivity.this, null , rData.error.value());
                           }
                       }
                   }
               }
           });
        }
    }
    /**
     * Back is ignored by not calling super, so this step cannot be left midway.
     */
    @Override
    public void onBackPressed() {
        return ;
    }
}
