/*
 * Drives mainscrenn and ExitListActivity against a local HTTP server that serves a three-app
 * catalog and an icon for each app. Each test starts a server on a free port and points
 * market_app_url at it before setup, so the fetch begun in onCreate goes there. Tests that need
 * the fetched data poll until the promo row shows. The checks cover the promo, an offline start,
 * the ad dialog with Start and Rate, the Home broadcast and the exit screen.
 */
package com.branevio.speedgun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;
import com.vklocks.exit.ExitListActivity;

import market.MarketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** The main screen and the exit screen, with the market stand-in serving the catalog. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private HttpServer market;

	@Before
	public void startMarket() throws Exception {
		// Port 0 lets the system pick a free port; startMain reads the real one back from the
		// server's address.
		market = MarketServer.start(0);
	}

	@After
	public void stopMarket() {
		// A delay of 0 stops the server at once, without waiting for open exchanges.
		market.stop(0);
	}

	private mainscrenn startMain() {
		ActivityController<mainscrenn> controller = Robolectric.buildActivity(mainscrenn.class);
		// Set on the instance before setup() so that onCreate already uses the local URL.
		controller.get().market_app_url = "http://localhost:" + market.getAddress().getPort()
				+ "/apps/speedgun/homepage.php";
		return controller.setup().get();
	}

	/** Waits for the catalog fetch to reach the main screen's handler. */
	private void awaitPromo(mainscrenn main) throws InterruptedException {
		// Polls up to 250 times at 20 ms, about 5 seconds. Each round sleeps while the fetch runs
		// off the main thread, then drains the looper so a posted result is handled. A timeout
		// returns quietly and leaves the assertions to fail.
		for (int i = 0; i < 250 && main.rel_topapp.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void assertStorePage(Intent intent, String pakage) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(mainscrenn.rate_url + pakage, intent.getDataString());
	}

	@Test
	public void promoShowsAnotherAppAndOpensItsStorePage() throws Exception {
		mainscrenn main = startMain();
		awaitPromo(main);
		assertEquals(View.VISIBLE, main.rel_topapp.getVisibility());
		assertEquals(View.VISIBLE, main.img_top_app.getVisibility());
		// The promo must show another app, even though the catalog also lists this one.
		assertNotEquals("com.branevio.speedgun", main.app_pakage);

		main.rel_topapp.performClick();
		assertStorePage(shadowOf(main).getNextStartedActivity(), main.app_pakage);
	}

	@Test
	public void offlineKeepsPromoHidden() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the screen is expected to skip the fetch entirely, so its task
		// field stays null.
		shadowOf(cm).setActiveNetworkInfo(null);
		mainscrenn main = startMain();
		assertNull(main.get_market_app_task);
		assertEquals(View.GONE, main.rel_topapp.getVisibility());
	}

	@Test
	public void adShowsThenStartOpensSpeedGunAndRateOpensStorePage() {
		mainscrenn main = startMain();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		main.start.performClick();
		// Start is expected to clear show_ad and then open the speed gun.
		assertFalse(main.show_ad);
		assertEquals(SpeedGunActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.rate.performClick();
		assertStorePage(shadowOf(main).getNextStartedActivity(), "com.branevio.speedgun");
	}

	@Test
	public void homeEndsTheProcess() {
		mainscrenn main = startMain();
		main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason",
				"homekey"));
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records killed pids, so the check sees the Home broadcast end this process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backOpensExitScreenListingTheOtherApps() throws Exception {
		mainscrenn main = startMain();
		awaitPromo(main);
		main.onBackPressed();
		assertTrue(main.isFinishing());
		Intent exitIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(ExitListActivity.class.getName(), exitIntent.getComponent().getClassName());

		ExitListActivity exit = Robolectric.buildActivity(ExitListActivity.class, exitIntent)
				.setup().get();
		GridView grid = (GridView) exit.findViewById(R.id.exit_grid);
		// Expects two of the three served apps, with Level Tool first.
		assertEquals(2, grid.getAdapter().getCount());
		TapToStartActivity.AdData first = (TapToStartActivity.AdData) grid.getAdapter().getItem(0);
		assertEquals("Level Tool", first.getApp_name());
		assertEquals("A bubble level", first.getApp_desc());
		// A null view is enough, because the listener uses only the position.
		grid.performItemClick(null, 0, 0);
		assertStorePage(shadowOf(exit).getNextStartedActivity(), "com.example.level");

		exit.findViewById(R.id.exit_no).performClick();
		assertEquals(mainscrenn.class.getName(),
				shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
		assertTrue(exit.isFinishing());

		// A second instance is built from the same intent, since the first is already finishing
		// after No.
		ExitListActivity exitAgain = Robolectric.buildActivity(ExitListActivity.class, exitIntent)
				.setup().get();
		exitAgain.findViewById(R.id.exit_yes).performClick();
		assertTrue(exitAgain.isFinishing());
	}
}
