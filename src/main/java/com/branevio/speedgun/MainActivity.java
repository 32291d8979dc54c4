/*
 * Runs an onboarding tour of four image slides on the AppTour library, each slide with its own
 * background colour. All slides are built and registered in init. Pressing Done starts the
 * mainscrenn activity, and pressing Skip shows a short toast and moves the tour to slide position
 * 4.
 */
package com.branevio.speedgun;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.vlonjatg.android.apptourlibrary.AppTour;
import com.vlonjatg.android.apptourlibrary.MaterialSlide;

public class MainActivity extends AppTour {

	@Override
	public void init(Bundle savedInstanceState) {
		// Set Colors
		int firstColor = Color.parseColor("#0097A7");
		int secondColor = Color.parseColor("#FFA000");
		int thirdColor = Color.parseColor("#FF5722");
		int forthColor = Color.parseColor("#673AB7");
		int fifthColor = Color.parseColor("#009866");

		// Create Fragments
		Fragment firstSlide = MaterialSlide.newInstance(R.drawable.help1, "",
				"Click Start Button To Enter in The App", -1, -1);

		// Each slide passes its text as the description, with an empty title, and the same two -1
		// arguments.
		Fragment secondSlide = MaterialSlide
				.newInstance(
						R.drawable.help2,
						"",
						"point the camera to the starting point of the interval you want to measure and click the Press button",
						-1, -1);

		Fragment thirdSlide = MaterialSlide.newInstance(R.drawable.help3, "",
				"point the camera to the ending point of the interval and click the button again", -1, -1);

		Fragment forthSlide = MaterialSlide.newInstance(R.drawable.help4, "",
				"Measure the Speed of the Object within the distance...", -1, -1);


		// Add slides, a fragment per slide
		addSlide(firstSlide, firstColor);
		// Slides appear in the order added, and each is paired with the colour passed alongside
		// it.
		addSlide(secondSlide, secondColor);
		addSlide(thirdSlide, thirdColor);
		addSlide(forthSlide, forthColor);

	}

	@Override
	public void onSkipPressed() {
		Toast.makeText(this, "Skip", Toast.LENGTH_SHORT).show();
		setCurrentSlide(4);
	}

	@Override
	public void onDonePressed() {

		// Hands over to the main screen once the tour is finished.
		Intent i=new Intent(MainActivity.this, mainscrenn.class);
		startActivity(i);

	}
}
