/*
 * Collects a phone number and asks the server to send an activation SMS or a recovery SMS, chosen
 * by the parcelable data passed in. That same data object is carried forward: after a successful
 * send, the phone is stored on it, it is passed to AcceptSmsActivity, and this screen finishes. If
 * the server reports that the number belongs to an existing user, a prompt offers to switch the
 * data to recovery and resend. The agreement text is also fetched when the screen opens and stored
 * in Mutants.AGREEMENT_TEXT.
 */
package com.teldabex.android;

import Custom.View.UIAlertView;
import Custom.View.UIButton;
import Custom.View.UIEditText;
import Custom.View.UILabel;

import GlobalObjects.ResponseData;
import GlobalObjects.completionHandler;
import GlobalObjects.pr_sendSmsData;

import Helper.HP_uiview;

import Model.MDL_global;
import Model.MDL_user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import spinkit.SpinKitView;

public class SendSmsActivity extends BaseActivity {

    private SpinKitView loader;

    private UIButton action_btn;

    /**
     * Request data from the launching intent. Its recovery flag picks which SMS is sent, and it
     * receives the phone number before being forwarded.
     */
    private pr_sendSmsData itemData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sms);

        final UILabel header_title = findViewById(R.id.send_sms_title);
        action_btn = findViewById(R.id.send_sms_action_btn);
        UILabel back_btn = findViewById(R.id.send_sms_back_btn);
        final UIEditText phone_input = findViewById(R.id.send_sms_phone_input);
        // The intent must carry DATA_DEFAULT_EXTRA_KEY; the next line reads it without a null check.
        itemData = getIntent().getParcelableExtra(DATA_DEFAULT_EXTRA_KEY);
        loader = findViewById(R.id.request_loader);


        // A null header text keeps the title from the layout.
        String header_text = itemData.getCustomHeaderText();
        if (header_text != null) {
            header_title.setText(header_text);
        }

        // A failed reply is ignored and leaves AGREEMENT_TEXT unchanged.
        MDL_global.get_agreement(new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {
                if (data.isCorrect) {
                    Mutants.AGREEMENT_TEXT = data.resText;
                }
            }
        });

        action_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String phone = phone_input.getText().toString();

                // accept only 11-digit numbers starting with "09"
                if (phone.length() > 2 && phone.substring(0, 2).equals("09") && phone.length() == 11 && itemData != null) {

                    // For example, "09" followed by nine more characters, 11 in all, is sent,
                    // while a 10-character entry shows the invalid-number alert. Only length and
                    // prefix are checked, not whether each character is a digit.
                    sendSmsToPhone(phone);
                } else {
                    HP_uiview.showAlert(SendSmsActivity.this, Main_App.getStr(R.string.invalid_phone_number_title), Main_App.getStr(R.string.invalid_phone_number_description));
                }

            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows the loader and locks the button and user interaction until routeResponse undoes them.
     * Also called again from the recovery prompt with the same number.
     */
    private void sendSmsToPhone(final String phone) {
        loader.setVisibility(View.VISIBLE);
        action_btn.setEnabled(false);
        disableUserInteraction(true);

        // The recovery flag decides which SMS request is made.
        if (itemData.getIsForRecoveryUser()) {
            MDL_user.SendRecoveryAccountSms(phone, new completionHandler() {
                @Override
                public void onRequestLoad(@NonNull ResponseData data) {
                    routeResponse(data, phone);
                }
            });
        } else {
            MDL_user.SendActivationSms(phone, new completionHandler() {
                @Override
                public void onRequestLoad(@NonNull ResponseData data) {

                    routeResponse(data, phone);

                }
            });
        }
    }

    //region handle response data
    private void routeResponse(ResponseData data, String phone) {
        // The UI is unlocked first, so it is restored on every outcome.
        loader.setVisibility(View.INVISIBLE);
        action_btn.setEnabled(true);
        disableUserInteraction(false);

        if (data.isCorrect) {

            Intent in = new Intent(SendSmsActivity.this, AcceptSmsActivity.class);
            // The phone is stored on the data before it is forwarded, so the next screen receives
            // the number the SMS went to.
            itemData.phone = phone;
            in.putExtra(DATA_DEFAULT_EXTRA_KEY, itemData);

            startActivity(in);
            // Finishing here means going back from the next screen skips this form.
            finish();
        } else if (data.error.code == Const.RESPONSE_ERROR_NEED_SEND_FORGET_PASSWORD_SMS_WHEN_USER_EXIST_CODE) {
            // This error code means the number already belongs to a user. Accepting sets itemData
            // to recovery and resends to the same number, and dismissing does nothing, so the form
            // stays usable.
            UIAlertView alert = HP_uiview.showPrompt(mContext, null, Main_App.getStr(R.string.phone_number_un_available_or_recover_user_description), new UIAlertView.OnAcceptListener() {
                @Override
                public void onAccept() {
                    itemData.setIsForRecoveryUser(true);
                    sendSmsToPhone(phone);
                }
            }, new UIAlertView.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });

            // Relabels the prompt's accept button as account recovery.
            alert.setAcceptButtonText(Main_App.getStr(R.string.recover_account));

        } else {
            // Any other failure shows the server's error text in an alert.
            HP_uiview.showAlert(SendSmsActivity.this, null, data.error.value());
        }
    }


    //endregion

}
