/*
 * Shows a welcome image slider and a start button that opens the main home screen and closes this
 * activity; the back button does nothing here.
 */
package com.teldabex.android;

import Custom.View.UIButton;
import Custom.View.UIImageSlider;

import Helper.HP_link;

import ImageSlider.WelcomeSliderAdapter;

import android.os.Bundle;
import android.view.View;

public class WelcomeActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        UIImageSlider sliderViewPager = findViewById(R.id.slider_welcome);
        final WelcomeSliderAdapter adapterView = new WelcomeSliderAdapter(this);

        sliderViewPager.setAdapter(adapterView);

        UIButton start_btn = findViewById(R.id.welcome_start_btn);

        start_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HP_link.goToMainHome(WelcomeActivity.this);
                // Closing this activity takes it off the back stack, so back from home does not
                // return to the welcome screen.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        //no back
    }
}
