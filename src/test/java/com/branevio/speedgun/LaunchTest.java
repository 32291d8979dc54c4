/*
 * Starts the app as a launcher would. It asks the package manager for the launch intent, builds
 * the activity that intent names, and checks that it is MainActivity showing the tour's first
 * slide. Helpers read all text in the window and click a view found by its text. Each step drains
 * the main looper so fragment commits and posted work have run.
 */
package com.branevio.speedgun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start: the launcher activity that the manifest names, and its tour. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private Activity tour;

	@Before
	public void launch() throws Exception {
		// Going through the launch intent tests the manifest's launcher entry rather than a class
		// picked in the test.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.branevio.speedgun");
		tour = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
				launch).setup().get();
		// Runs posted work, such as the first slide's fragment commit, before any test reads the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String shown() {
		return shadowOf(tour.getWindow().getDecorView()).innerText();
	}

	private void press(String word) {
		ArrayList<View> found = new ArrayList<View>();
		// Matches views whose text contains the word, ignoring case; the first match is clicked,
		// and no match makes get(0) throw.
		tour.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launcherShowsFirstSlide() {
		assertTrue(tour instanceof MainActivity);
		assertTrue(shown().contains("Click Start Button To Enter in The App"));
	}

	@Test
	public void nextWalksTheSlidesAndDoneOpensMainScreen() {
		press("Next");
		assertTrue(shown().contains("click the Press button"));
		press("Next");
		assertTrue(shown().contains("click the button again"));
		press("Next");
		assertTrue(shown().contains("Measure the Speed"));
		// The first slide plus three Next presses make four slides, and on the last one the Next
		// button reads Done.
		press("Done");
		assertEquals(mainscrenn.class.getName(),
				shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void skipToastsAndShowsLastSlide() {
		// The test expects Skip to show a toast and jump to the last slide rather than leave the
		// tour.
		press("Skip");
		assertEquals("Skip", ShadowToast.getTextOfLatestToast());
		assertTrue(shown().contains("Measure the Speed"));
	}
}
