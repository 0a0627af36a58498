/*
 * Shows the agreement text, taken from Mutants.AGREEMENT_TEXT when that is set and otherwise kept
 * from the layout. The user can proceed only by agreeing, which opens WelcomeActivity and closes
 * this screen.
 */
package com.teldabex.android;

import Custom.View.UILabel;

import Helper.HP_uiview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class AgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);


        final UILabel agreement_text=findViewById(R.id.agreement_text);
        UILabel agree_btn=findViewById(R.id.agreement_agree_btn);
        UILabel disagree_btn=findViewById(R.id.agreement_disagree_btn);

        if(Mutants.AGREEMENT_TEXT!=null) {
            agreement_text.setText(Mutants.AGREEMENT_TEXT);
        }

        agree_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AgreementActivity.this , WelcomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        disagree_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disagreeing keeps the user here with an alert saying agreement is required.
                HP_uiview.showAlert(AgreementActivity.this, R.string.require_agree_agreement_description );
            }
        });
    }
    /**
     * Back is ignored, so agreeing is the only way forward.
     */
    @Override
    public void onBackPressed() {
        return ;
    }
}
