/*
 * Shows two intro slides with the action bar hidden, the bar and separator colors set and a fade
 * animation between slides.
 */
package com.pririvo.physicstoolboxsuite;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.github.paolorotolo.appintro.AppIntro;

import app.accelerometer.IntroFragment;
import app.accelerometer.SecondSlideFragment;

public class Intro extends AppIntro {
	/**
	 * Done, Skip and the getStarted click handler all end here; finishing removes the intro, so
	 * back from MainKotlinActivity does not return to it.
	 */
	private void startMainActivity() {
		Intent intent = new Intent(this, MainKotlinActivity.class);
		startActivity(intent);
		finish();
	}

	public void getStarted(View v) {
		startMainActivity();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Intro slides
		addSlide(new IntroFragment());
		addSlide(new SecondSlideFragment());

		getSupportActionBar().hide();
		setBarColor(Color.parseColor("#d32f2f"));
		setSeparatorColor(Color.parseColor("#2196F3"));

		setFadeAnimation();
	}

	@Override
	public void onDonePressed() {
		startMainActivity();
	}

	@Override
	public void onSkipPressed() {
		startMainActivity();
	}
}
