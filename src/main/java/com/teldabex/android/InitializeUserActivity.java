/*
 * Choice screen with two white-iconed buttons. The "already registered" button simply finishes
 * this activity. The "new register" button opens SendSmsActivity with a fresh pr_sendSmsData and
 * then finishes. Back is disabled, so one of the buttons is the only way to leave.
 */
package com.teldabex.android;

import Custom.View.UIButton;

import GlobalObjects.pr_sendSmsData;

import IconDrawable.IconDrawable;
import IconDrawable.module.FontAwesomeIcons;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class InitializeUserActivity extends BaseActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initialize_user);


		final UIButton register_already_btn = findViewById(R.id.initialize_user_register_already_btn);
		IconDrawable users_drawable = new IconDrawable(this, FontAwesomeIcons.ICON_USERS).buttonIconSize();
		users_drawable.setColor(Color.WHITE);
		// The arguments are left, top, right, bottom, so the icon sits at the right edge of the
		// button.
		register_already_btn.setCompoundDrawables(null,null,users_drawable,null);

		register_already_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                finish();
			}
		});
		final UIButton new_register_btn = findViewById(R.id.initialize_user_new_register_btn);
		IconDrawable add_user_drawable = new IconDrawable(this, FontAwesomeIcons.ICON_ADD_USER).buttonIconSize();
		add_user_drawable.setColor(Color.WHITE);
		new_register_btn.setCompoundDrawables(null,null,add_user_drawable,null);

		new_register_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                Intent i = new Intent(InitializeUserActivity.this,SendSmsActivity.class);
				// Both flags are false and the first argument is null for a new registration.
				i.putExtra(DATA_DEFAULT_EXTRA_KEY,new pr_sendSmsData(null,false,false));
				startActivity(i);
				// Finishing here keeps this screen out of the back stack behind SendSmsActivity.
				finish();
			}
		});

	}
	@Override
	public void onBackPressed() {
	    //disabled
	}
}
