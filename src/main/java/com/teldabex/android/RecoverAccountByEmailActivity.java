/*
 * Lets the user ask for an account recovery email. onCreate inflates the layout and calls
 * initialize, which wires the cancel button to close the activity and the send button to
 * sendEmail. sendEmail checks the address locally before anything else. For a valid address it
 * shows the loader, blocks input and sends the request. When the response arrives, the loader and
 * input are restored; success shows an info alert that closes the activity when dismissed, and
 * failure shows the server's error text.
 */
package com.teldabex.android;

import Custom.View.UIAlertView;
import Custom.View.UIButton;
import Custom.View.UIEditText;
import Custom.View.UILabel;

import GlobalObjects.ResponseData;
import GlobalObjects.completionHandler;

import Helper.HP_link;
import Helper.HP_uiview;

import Model.MDL_user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import spinkit.SpinKitView;

public class RecoverAccountByEmailActivity extends BaseActivity {
    // view
    private SpinKitView loader;

    //__________________________________________________________________________________________________________________________________
    //____________________________________________________________ACTIVITY____________________________________________________________
    //__________________________________________________________________________________________________________________________________

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_account_by_email);
        initialize();
    }

    //__________________________________________________________________________________________________________________________________
    //____________________________________________________________WORK WITH VIEW______________________________________________________
    //__________________________________________________________________________________________________________________________________
    /**
     * Initialize view
     */
    private void initialize() {
        // Kept as a field because the request callback in sendEmail hides it.
        loader = findViewById(R.id.request_loader);

        UILabel cancel_btn = findViewById(R.id.recover_account_by_email_cancel_btn);
        UIButton send_btn = findViewById(R.id.recover_account_by_email_send_btn);

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });
    }


    //__________________________________________________________________________________________________________________________________
    //____________________________________________________________ACTION______________________________________________________________
    //__________________________________________________________________________________________________________________________________

    /**
     * Send email for recover account
     */
    private void sendEmail() {
        final UIEditText email_input = findViewById(R.id.recover_account_by_email_email_input);
        // The text is read at the moment of tapping send, with no trimming.
        String email = email_input.getText().toString();
        // An invalid address only shows an alert; no request is sent and the loader is not
        // touched.
        if (!HP_link.isValidEmail(email)) {
            HP_uiview.showAlert(RecoverAccountByEmailActivity.this, R.string.error_invalid_email_description);
        }
        else {
            loader.setVisibility(View.VISIBLE);
            // Paired with the call with false in the callback, so input stays blocked for as long
            // as the request is pending.
            disableUserInteraction(true);
            MDL_user.send_recovery_password_by_email(email, new completionHandler() {
                @Override
                public void onRequestLoad(@NonNull ResponseData response) {
                    // Both undo steps run before the result is checked, so they happen on success
                    // and on failure alike.
                    loader.setVisibility(View.INVISIBLE);
                    disableUserInteraction(false);
                    if (response.isCorrect) {
                        UIAlertView alertView = new UIAlertView(RecoverAccountByEmailActivity.this, UIAlertView.ActionType.INFO);
                        alertView.setItemDescription(Main_App.getStr(R.string.recover_account_by_email_sent_description));
                        alertView.show();
                        // However the info alert is closed, the activity then finishes.
                        alertView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                    }
                    else {
                        // The alert has a null title and shows the error value from the response.
                        HP_uiview.showAlert(RecoverAccountByEmailActivity.this, null, response.error.value());
                    }
                }
            });
        }

    }
}
