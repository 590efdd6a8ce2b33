/*
 * Hooks the library into a host activity. onCreate initializes it, loads the button images and
 * starts the exit and pop fetches. Back shows the exit dialog only when dismissIfShowing reports
 * that nothing was closed.
 */
package com.zaldeto.crosspromotion.example;

import android.app.Activity;
import android.os.Bundle;

import com.zaldeto.crosspromotion.CrossPromotion;

/**
 * What an app does with the library.
 */
public class ExampleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrossPromotion.init(this);
		CrossPromotion.loadButtonImages();
		CrossPromotion.fetchExitData();
		CrossPromotion.fetchPopData();
	}

	@Override
	public void onBackPressed() {
		if (!CrossPromotion.dismissIfShowing()) {
			CrossPromotion.showExitDialog();
		}
	}
}
