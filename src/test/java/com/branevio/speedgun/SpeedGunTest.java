/*
 * Exercises SpeedGunActivity reached the way a user reaches it, through the main screen's Start
 * button. Accelerometer and magnetometer sensors are registered and the network is off. aim feeds
 * orientation straight to onSensorChanged, so the tests set heading and tilt exactly. The timing
 * tests depend on real sleeps between aims, and on draining the main looper so that view updates
 * posted by the activity are visible. Height is read back from the activity's own preferences
 * under key_height, where 0 means nothing was saved.
 */
package com.branevio.speedgun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The speed gun, opened from the main screen's Start, with sensor events made here. */
@RunWith(RobolectricTestRunner.class)
public class SpeedGunTest {

	/** Tilt of 45 degrees: the ground distance equals the height. */
	private static final float Z_45 = 7.0710678f;

	private SensorManager sensors;
	private Sensor accelerometer;
	private Sensor magnetometer;

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Robolectric's sensor manager lists no sensors until they are added; the resume test
		// checks the activity listens to these two.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(magnetometer);
		// Offline, so the main screen fetches no catalog.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	private ActivityController<SpeedGunActivity> open() {
		mainscrenn main = Robolectric.buildActivity(mainscrenn.class).setup().get();
		main.start.performClick();
		// Built from the intent that Start sent, so the activity gets whatever the main screen put
		// in it.
		return Robolectric.buildActivity(SpeedGunActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Aims the phone, tilted so that the accelerometer's z reads z, at a heading given in the
	 * app's degrees (57 to the radian), with enough samples to fill the heading's mean.
	 */
	private void aim(SpeedGunActivity gun, double heading, float z) {
		// For example, a heading of 60 gives 60 / 57, about 1.053 radians.
		double phi = heading / 57;
		// Gravity has length 10 and leans by z. The field has length 40 and is perpendicular to
		// gravity (their dot product is zero), so it lies level and points where phi says. With
		// Z_45, gravity is (0, 7.07, 7.07), and at heading 0 the field is (0, 28.28, -28.28).
		double sin = Math.sqrt(1 - z * z / 100);
		float[] gravity = { 0, (float) (10 * sin), z };
		float[] field = { (float) (-40 * Math.sin(phi)), (float) (40 * z / 10 * Math.cos(phi)),
				(float) (-40 * sin * Math.cos(phi)) };
		for (int i = 0; i < 5; i++) {
			gun.onSensorChanged(SensorEventBuilder.newBuilder(magnetometer, field).build());
			gun.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, gravity).build());
		}
	}

	private static String text(SpeedGunActivity gun, int id) {
		return ((TextView) gun.findViewById(id)).getText().toString();
	}

	private static void press(SpeedGunActivity gun) {
		gun.findViewById(R.id.button).performClick();
	}

	private static void answerHeight(String value) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(value);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static float storedHeight(SpeedGunActivity gun) {
		return gun.getPreferences(Context.MODE_PRIVATE).getFloat("key_height", 0);
	}

	@Test
	public void firstRunAsksHeightAndSavesItInMeters() {
		SpeedGunActivity gun = open().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("1.8", ((EditText) shadowOf(dialog).getView()).getText().toString());
		answerHeight("2.0");
		assertEquals(1.7f, storedHeight(gun), 0.001);
	}

	@Test
	public void heightDialogFromMenuRejectsLowAndNonNumericValues() {
		SpeedGunActivity gun = open().get();
		shadowOf(gun).clickMenuItem(R.id.my_height);
		answerHeight("1.2");
		assertEquals(gun.getString(R.string.enter_height_greater),
				ShadowToast.getTextOfLatestToast());
		shadowOf(gun).clickMenuItem(R.id.my_height);
		answerHeight("");
		assertEquals(gun.getString(R.string.enter_numeric_value),
				ShadowToast.getTextOfLatestToast());
		assertEquals(0, storedHeight(gun), 0);
	}

	@Test
	public void resumeOpensCameraAndSensorsAndPauseReleasesThem() {
		ActivityController<SpeedGunActivity> controller = open();
		SpeedGunActivity gun = controller.get();
		// The camera is a private field, so it is read by reflection to inspect its shadow.
		Camera camera = ReflectionHelpers.getField(gun, "mCamera");
		CameraPreview preview = (CameraPreview) ((FrameLayout) gun
				.findViewById(R.id.camera_preview)).getChildAt(0);
		SurfaceHolder holder = preview.getHolder();
		// Robolectric's holder does not create a surface on its own, so each registered callback
		// gets surfaceCreated here, which makes CameraPreview start the preview.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder()
				.getCallbacks())
			callback.surfaceCreated(holder);
		assertTrue(shadowOf(camera).isPreviewing());
		assertTrue(shadowOf(sensors).hasListener(gun, accelerometer));
		assertTrue(shadowOf(sensors).hasListener(gun, magnetometer));

		controller.pause();
		assertFalse(shadowOf(camera).isPreviewing());
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(shadowOf(sensors).hasListener(gun));
	}

	@Test
	public void measuresDistanceThenTimesSpeedAndResets() throws Exception {
		SpeedGunActivity gun = open().get();
		aim(gun, 0, Z_45);
		press(gun);
		aim(gun, 60, Z_45);
		// Two points 1.5 m away and 60 degrees apart form an equilateral triangle with the phone,
		// so they are also 1.5 m apart.
		assertEquals("1.5 m", text(gun, R.id.distance));
		press(gun);
		assertEquals(gun.getString(R.string.press_reset), text(gun, R.id.text_small));

		aim(gun, 60, Z_45); // starts the timing thread
		Thread.sleep(900);
		aim(gun, 30, Z_45); // into the span
		Thread.sleep(100);
		// Runs the view updates that the timing thread posted, before the views are read.
		idle();
		View redBall = gun.findViewById(R.id.redBall);
		assertEquals(View.VISIBLE, redBall.getVisibility());
		// Inside the span, the red ball's left padding is expected to have moved off zero.
		assertTrue(redBall.getPaddingLeft() > 0);
		Thread.sleep(900);
		aim(gun, 90, Z_45); // out of it, about a second later
		Thread.sleep(100);
		idle();
		String speed = text(gun, R.id.speed);
		assertTrue(speed, speed.endsWith(" km/h"));
		double kmh = Double.parseDouble(speed.split(" ")[0]);
		// The 1.5 m span is crossed in about 1.0 s (100 ms sleep plus 900 ms), which is 1.5 m/s or
		// 5.4 km/h. The bounds accept crossing times from about 0.83 s (6.5 km/h) to 1.8 s (3
		// km/h).
		assertTrue(speed, kmh > 3 && kmh < 6.5);

		press(gun);
		assertEquals("0 km/h", text(gun, R.id.speed));
		assertEquals("0 m", text(gun, R.id.distance));
		assertEquals(gun.getString(R.string.press_start), text(gun, R.id.text_small));
	}

	@Test
	public void aRunAcrossNorthIsTimedAndFastSpeedIsCappedAt500() throws Exception {
		SpeedGunActivity gun = open().get();
		// A z of 0.05 aims almost level, so the span's ends lie far away.
		aim(gun, -10, 0.05f);
		press(gun);
		aim(gun, 10, 0.05f);
		press(gun);
		aim(gun, 10, 0.05f);
		Thread.sleep(900);
		aim(gun, 0, 0.05f); // between 350 and 10
		Thread.sleep(200);
		aim(gun, 30, 0.05f);
		Thread.sleep(100);
		idle();
		// Crossing such a wide span in about 0.2 s is far faster than 500 km/h, so the shown value
		// is expected to be capped at 500.
		assertEquals("500 km/h", text(gun, R.id.speed));
		press(gun);
	}

	@Test
	public void storedImperialChoiceShowsFeetAndMph() {
		// Activity.getPreferences names its file after the activity's local class name,
		// "SpeedGunActivity" here, so this seeds the same file the activity reads.
		RuntimeEnvironment.getApplication().getSharedPreferences("SpeedGunActivity",
				Context.MODE_PRIVATE).edit().putBoolean("key_units", false).commit();
		SpeedGunActivity gun = open().get();
		assertEquals("0 ft", text(gun, R.id.distance));
		assertEquals("0 mph", text(gun, R.id.speed));
		aim(gun, 0, Z_45);
		press(gun);
		aim(gun, 60, Z_45);
		// 1.5 m is about 4.92 ft, at 3.2808 ft to the metre.
		assertEquals("4.92 ft", text(gun, R.id.distance));
	}

	@Test
	public void headingWrapsPast360AndIsAveraged() {
		SpeedGunActivity gun = open().get();
		// Expects -30 to wrap to 330, and later readings to be averaged with earlier ones, so 350
		// after 330 gives 334 rather than 350.
		assertEquals(330, gun.smoothAzimuth(-30));
		assertEquals(334, gun.smoothAzimuth(350));
		assertEquals(10, gun.smoothAzimuth(10));
	}
}
