/*
 * Measures the speed of an object seen through the back camera, using the accelerometer for tilt
 * and the accelerometer plus magnetometer for heading. The button drives mState. In states 0 and
 * 1, each accelerometer event records the start or end point's heading and distance (tangent of
 * the tilt angle times the height), and state 1 also combines both into the interval length. The
 * first event in state 2 starts one ComputeThread, which re-centres headings on the interval and
 * polls mAzimuth every 20 ms. It times each pass through the interval and posts ball moves and the
 * speed to the UI thread through mHandler.
 */
package com.branevio.speedgun;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

public class SpeedGunActivity extends Activity implements SensorEventListener {

	/**
	 * Logging tag.
	 */
	private static final String TAG = SpeedGunActivity.class.getSimpleName();

	/**
	 * Verbose logging switch.
	 */
	private static final boolean LOCAL_LOGV = false;


	/**
	 * Multiplier turning getOrientation's azimuth, in radians, into degrees before smoothing.
	 */
	private static final int RAD_TO_DEG = 57;

	/**
	 * Size of the circular buffer whose rounded mean gives the smoothed heading.
	 */
	private static final int MEAN_ARRAY_LENGTH = 5;

	/**
	 * Wait, in ms, after entering state 2 or after a finished timing, before a new timing may
	 * start.
	 */
	private static final int MEASURING_DELAY = 800; // in milliseconds

	/**
	 * Cap, in the current speed unit, applied to every computed speed.
	 */
	private static final double SPEED_LIMIT = 500.0;

	private static final String KEY_HEIGHT = "key_height";

	private static final String KEY_UNITS = "key_units"; // true for metric, false
															// for imperial

	private static final String KEY_FIRST_RUN = "key_first_run";

	private FrameLayout mPreviewLayout;

	private ImageView mGreenBallIV;
	private ImageView mRedBallIV;

	private SharedPreferences mSharedPrefs;

	private Handler mHandler;

	private PowerManager.WakeLock mWakeLock;

	private TextView mDistanceTV;
	private TextView mSpeedTV;

	private Camera mCamera;
	private CameraPreview mCameraPreview;

	private TextView mAdviceTV;
	private double mHeight = 1.5; // in meters
	private int mState = 0; // 0: start, 1: end, 2: measuring
	/**
	 * Read by ComputeThread and written from the UI thread, so volatile lets the loop see resetAll
	 * clearing mIsThreadRunning.
	 */
	private volatile boolean mIsThreadRunning;
	private volatile boolean mIsMeasuring;
	private Thread mThread;

	/**
	 * Reference time for MEASURING_DELAY, set by the press that enters state 2 and again when each
	 * timing ends.
	 */
	private double mCurrentTime; // in milliseconds

	/**
	 * Indexes 0 and 1 hold the distances to the start and end points, and index 2 holds the
	 * interval length between them.
	 */
	private double[] mDistances = new double[3]; // in meters
	/**
	 * Start and end headings, which ComputeThread later overwrites with the re-centred window
	 * bounds.
	 */
	private double[] mAngles = new double[2]; // in degrees
	/**
	 * Start and end timestamps of one pass through the interval.
	 */
	private double[] mTime = new double[2]; // in milliseconds

	private float[] mGData = new float[3]; // Gravity or accelerometer
	private float[] mMData = new float[3]; // magnetometer
	/**
	 * Rotation matrix, its remapped copy, the inclination matrix and the azimuth/pitch/roll
	 * output, all reused on every sensor event.
	 */
	private float[] mR = new float[16];
	private float[] mRemappedR = new float[16];
	private float[] mI = new float[16];
	private float[] mOrientation = new float[3];

	/**
	 * Recent headings for smoothAzimuth, with mAzimuthIndex as the next slot to write.
	 */
	private double[] mAzimuthArray = new double[MEAN_ARRAY_LENGTH];
	private int mAzimuthIndex = 0;

	/**
	 * Set by ComputeThread to half of the long arc and to the offset that centres the interval on
	 * 180 degrees; both stay zero outside a measurement.
	 */
	private int mHalfDifference;
	private int mHalfAngle;

	private int mAzimuth = 0;
	private double mUnit = 0; // a measure ball pixels displacement
	/**
	 * Pixel offset added to mAzimuth times mUnit to place the ball, computed once per measurement.
	 */
	private int mDiff;

	private int mKmOrMiles = 0; // 0 for metric, 1 for imperial
	private double mKmOrMilesRatio = 1; // 1 for metric, 0.6213 for imperial
	private String mKmOrMilesString; // "km/h" or "mph"
	private double mMeterOrFeetRatio = 1; // 1 for metric, 3.2808 for imperial
	private String mMeterOrFeetString; // "m" or "ft"

	/**
	 * Last speed, already converted to the current unit and rounded to one decimal.
	 */
	private double mSpeed = 0;
	/**
	 * Previous smoothed heading, also used to detect jumps across 0/360.
	 */
	private double mMean = 0;
	/**
	 * Ensures only one ComputeThread is started per measurement; resetAll clears it.
	 */
	private boolean mAreMeasuresComputed;

	/**
	 * Turns the dp-based ball layout numbers into pixels.
	 */
	private float mDensity;

	/**
	 * False until the first accelerometer event, which is skipped.
	 */
	private boolean mIsInitialized;


	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The control layout is then laid over this one, which holds the camera preview frame.
		setContentView(R.layout.main);

		/*
		 * Linking xml layouts.
		 */
		addContentView(LayoutInflater.from(this)
				.inflate(R.layout.control, null), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// Init member variables
		mHandler = new Handler();
		mPreviewLayout = (FrameLayout) findViewById(R.id.camera_preview);
		mAdviceTV = (TextView) findViewById(R.id.text_small);
		mDistanceTV = (TextView) findViewById(R.id.distance);
		mSpeedTV = (TextView) findViewById(R.id.speed);
		mGreenBallIV = (ImageView) findViewById(R.id.greenBall);
		mRedBallIV = (ImageView) findViewById(R.id.redBall);

		// Set listener on the measure button.
		Button button = (Button) findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button advances state 0 to 1 to 2, and a press in state 2 resets back to 0.
				if (mState == 0) {
					mState = 1;
					mAdviceTV.setText(getString(R.string.press_end));
				} else if (mState == 1) {
					mState = 2;
					mAdviceTV.setText(getString(R.string.press_reset));
					// Starts the MEASURING_DELAY wait before the first timing.
					mCurrentTime = System.currentTimeMillis();
				} else
					resetAll();
			}

		});

		mKmOrMilesString = getString(R.string.kmh); // km/h
		mMeterOrFeetString = getString(R.string.m); // m

		mSharedPrefs = getPreferences(Context.MODE_PRIVATE);
		// The height is stored in meters whatever the unit setting, and defaults to 1.5.
		mHeight = mSharedPrefs.getFloat(KEY_HEIGHT, 1.5f);

		// On first launch the height dialog is shown, and the flag is cleared so it is asked only
		// once.
		if (mSharedPrefs.getBoolean(KEY_FIRST_RUN, true)) {
			setHeight(true);
			SharedPreferences.Editor editor = mSharedPrefs.edit();
			editor.putBoolean(KEY_FIRST_RUN, false);
			editor.commit();
		}

		// mKmOrMiles starts at metric, so one toggle restores a saved imperial choice.
		if (!mSharedPrefs.getBoolean(KEY_UNITS, true))
			switch_units();

		mIsInitialized = false;
		mDistanceTV.setText("0" + " " + mMeterOrFeetString);
		mSpeedTV.setText("0" + " " + mKmOrMilesString);

		mDensity = getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onStart() {
		super.onStart();

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on, dimmed, between onStart and the release in onStop.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"Wake lock tag");
		mWakeLock.acquire();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Camera.open returns null without a back-facing camera, and then neither the preview nor
		// the sensors are set up.
		mCamera = Camera.open(); // creates and acquires the Camera service
		if (mCamera != null) {
			mCameraPreview = new CameraPreview(this, mCamera);
			// Drops a preview left from an earlier resume before adding the new one.
			mPreviewLayout.removeAllViews();
			mPreviewLayout.addView(mCameraPreview);
			SensorManager sensorManager = (SensorManager) this
					.getSystemService(SENSOR_SERVICE);
			Sensor accelerometerSensor = sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			Sensor magneticSensor = sensorManager
					.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

			// Orientation needs the latest reading from both sensors, so both feed
			// onSensorChanged.
			sensorManager.registerListener(this, accelerometerSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
			sensorManager.registerListener(this, magneticSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		} else
			showToast(R.string.no_back_camera);
	}

	@Override
	protected void onPause() {
		super.onPause();

		SensorManager sensorManager = (SensorManager) this
				.getSystemService(SENSOR_SERVICE);
		sensorManager.unregisterListener(this);

		releaseCamera();

		// Also stops ComputeThread and returns to state 0, so a measurement does not survive a
		// pause.
		resetAll();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// release the wake lock
		mWakeLock.release();
	}

	/**
	 * Detaches the preview before freeing the camera; both null checks allow a call when no camera
	 * was opened.
	 */
	private void releaseCamera() {
		if (mCameraPreview != null)
			mCameraPreview.clearCamera();
		if (mCamera != null) {
			mCamera.release();
			mCamera = null; // release the camera for other applications
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] data = null;
		// Only accelerometer and magnetometer events pass, and data points at the matching buffer
		// filled after the switch.
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			data = mGData;

			// ignore the first value
			if (mIsInitialized) {
				double theta;

				float z = event.values[2];
				// Scales z by 1/10 and clamps it to [-1, 1] so acos always gets a valid argument.
				z /= 10.0F;
				if (z > 1)
					z = 1;
				if (z < -1)
					z = -1;

				// Until the first press, every event overwrites the start point. Example: z of 5
				// gives 0.5, theta 60 degrees and tan 1.732, so a height of 1.5 gives about 2.6 m.
				if (mState == 0) { // starting point
					theta = Math.acos(z);
					mAngles[0] = mAzimuth;
					mDistances[0] = Math.tan(theta) * mHeight;
				} else if (mState == 1) { // ending point
					theta = Math.acos(z);
					mAngles[1] = mAzimuth;
					mDistances[1] = Math.tan(theta) * mHeight;
					// The heading difference is folded into 0..180, so 350 and 10 give 340, which
					// folds to 20.
					int angleDifference = (int) Math.abs(mAngles[0] - mAngles[1]);
					if (angleDifference > 180)
						angleDifference = 360 - angleDifference;
					DecimalFormat dec = new DecimalFormat("#.##");
					// Law of cosines: distances 3 and 4 with a 90 degree difference give an
					// interval of 5.
					mDistances[2] = Math.sqrt(mDistances[0] * mDistances[0]
							+ mDistances[1] * mDistances[1] - 2
							* mDistances[0] * mDistances[1]
							* Math.cos(Math.toRadians(angleDifference)));
					mDistanceTV.setText(dec.format(mDistances[2]
							* mMeterOrFeetRatio)
							+ " " + mMeterOrFeetString);
				} else {
					// Every event in state 2 reaches here, so the flag lets only the first start
					// the thread.
					if (!mAreMeasuresComputed) { // 3rd state: if measures
													// haven't been computed
						mAreMeasuresComputed = true;
						mIsThreadRunning = true;
						mThread = new ComputeThread();
						mThread.start();
					}
				}
			} else
				mIsInitialized = true;
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			data = mMData;
			break;
		default:
			return;
		}

		for (int i = 0; i < 3; i++)
			data[i] = event.values[i];

		SensorManager.getRotationMatrix(mR, mI, mGData, mMData);
		// Remaps so the azimuth follows where the back camera points with the phone held upright.
		SensorManager.remapCoordinateSystem(mR, SensorManager.AXIS_X,
				SensorManager.AXIS_Z, mRemappedR);
		SensorManager.getOrientation(mRemappedR, mOrientation);

		// Calculate heading in degrees
		mAzimuth = smoothAzimuth(mOrientation[0] * RAD_TO_DEG);
	}

	/**
	 * Moves the heading into 0..360 and shifts it by mHalfAngle. It returns the rounded mean of
	 * the last five values. Example: a buffer of 10s receiving 350 differs by over 180, so it is
	 * refilled with 350 and 350 is returned instead of 78.
	 */
	int smoothAzimuth(double azimuth) {

		if (azimuth < 0)
			azimuth = (azimuth + 360) % 360;

		azimuth = (mHalfAngle + azimuth) % 360;
		// reset azimuth array on high difference between last azimuth & means
		// because corner case when passing through 0 with compass
		if (Math.abs(azimuth - mMean) > 180) {
			// Refills the buffer with the new heading so values on either side of 0/360 are not
			// averaged together.
			mAzimuthIndex = 0;
			for (int i = 0; i < MEAN_ARRAY_LENGTH; i++)
				mAzimuthArray[i] = azimuth;
		}

		// compute mean
		mMean = 0;
		// Writes the newest value and wraps the index after the fifth slot.
		mAzimuthArray[mAzimuthIndex++] = azimuth;
		if (mAzimuthIndex > (MEAN_ARRAY_LENGTH - 1))
			mAzimuthIndex = 0;
		for (int i = 0; i < MEAN_ARRAY_LENGTH; i++)
			mMean += mAzimuthArray[i];
		mMean = Math.round(mMean / MEAN_ARRAY_LENGTH);

		return (int) mMean;
	}

	/**
	 * Called from ComputeThread, so the move is posted to the UI thread; the red ball moves during
	 * a timing, the green one otherwise.
	 */
	private void moveBall(final int padLeftDip, final ImageView ball,
			final ImageView redBall) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				// The top padding is fixed at 5 dp, and only the left padding carries the
				// position.
				int padTop = (int) (5 * mDensity); // Y padding
				if (mIsMeasuring) {
					redBall.setPadding(padLeftDip, padTop, 0, 0); // Forces the
																// padding
				} else {
					ball.setPadding(padLeftDip, padTop, 0, 0); // Forces the
																// padding
				}
			}

		});
	}

	/**
	 * Stops ComputeThread by clearing its loop flag, which it sees on its next check. Clears the
	 * heading offset so smoothAzimuth returns raw headings, and restores state 0 with the green
	 * ball.
	 */
	private void resetAll() {
		if (mIsThreadRunning) {
			mIsThreadRunning = false;
			mThread = null;
		}
		mHalfDifference = 0;
		mHalfAngle = 0;

		mState = 0;
		mDistances[0] = 0;
		mDistances[1] = 0;
		mAngles[0] = 0;
		mAngles[1] = 0;

		mIsMeasuring = false;
		mRedBallIV.setVisibility(View.GONE);
		mGreenBallIV.setVisibility(View.VISIBLE);
		mGreenBallIV.setPadding(0, 5, 0, 0);
		mAdviceTV.setText(R.string.press_start);
		mSpeedTV.setText("0" + " " + mKmOrMilesString);
		mDistanceTV.setText("0" + " " + mMeterOrFeetString);
		// Lets the next entry into state 2 start a fresh thread.
		mAreMeasuresComputed = false;
	}

	/**
	 * Creates the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu, menu);

		return true;
	}

	/**
	 * Handles menu item selection
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Height setting
		case R.id.my_height:
			setHeight(false);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Swaps unit strings and ratios, resets any measurement, and saves true under KEY_UNITS for
	 * metric.
	 */
	void switch_units() {
		mKmOrMiles = 1 - mKmOrMiles;
		if (mKmOrMiles == 1) {
			mKmOrMilesString = getString(R.string.mph); // mph
			mKmOrMilesRatio = 0.6213;
			mMeterOrFeetString = getString(R.string.ft); // ft
			mMeterOrFeetRatio = 3.2808;
			showToast(R.string.switched_feets);
		} else { // == 0
			mKmOrMilesString = getString(R.string.kmh); // km/h
			mKmOrMilesRatio = 1;
			mMeterOrFeetString = getString(R.string.m); // m
			mMeterOrFeetRatio = 1;
			showToast(R.string.switched_meters);
		}
		resetAll();

		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putBoolean(KEY_UNITS, (mKmOrMiles == 0));
		editor.commit();
	}

	/**
	 * Shows the stored meters plus 0.3, converted and rounded to two decimals, so 1.5 stored shows
	 * 1.8, or 5.91 in feet.
	 */
	void setHeight(boolean mustShowHelp) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.input_height);
		alert.setMessage(getString(R.string.input_height_in, mMeterOrFeetString));
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		alert.setView(input);
		// Set height in feet or meter
		input.setText(Double.toString((double) Math.round((mHeight + 0.3)
				* mMeterOrFeetRatio * 100.0) / 100));
		alert.setPositiveButton(R.string.ok, new HeightOkListener(input,
				mustShowHelp));
		alert.setNegativeButton(R.string.cancel, new HeightCancelListener(
				mustShowHelp));
		alert.show();
	}

	/**
	 * Divides the entry by the ratio, subtracts 0.3 and rounds to two decimals, saving only
	 * results of at least 1. Example: 1.8 m saves 1.5, while 1.2 gives 0.9 and is rejected.
	 */
	class HeightOkListener implements
			DialogInterface.OnClickListener {

		private final EditText input;
		private final boolean mustShowHelp;

		HeightOkListener(EditText input, boolean mustShowHelp) {
			this.input = input;
			this.mustShowHelp = mustShowHelp;
		}

		@Override
		public void onClick(DialogInterface dialog, int whichButton) {

			try {
				// Get height in feet or meters but save in meters
				double aux = Math.round((Double.parseDouble(input
						.getText().toString())
						* (1 / mMeterOrFeetRatio) - 0.3) * 100.0) / 100.0;
				if (aux >= 1) {
					mHeight = aux;
					SharedPreferences.Editor editor = mSharedPrefs.edit();
					editor.putFloat(KEY_HEIGHT, (float) mHeight);
					editor.commit();
				} else
					showToast(R.string.enter_height_greater);
			} catch (NumberFormatException e) {
				// Empty or non-numeric input lands here and leaves the height unchanged.
				showToast(R.string.enter_numeric_value);
			}
		}
	}

	/**
	 * Cancel leaves mHeight and the saved preference untouched.
	 */
	class HeightCancelListener implements
			DialogInterface.OnClickListener {

		private final boolean mustShowHelp;

		HeightCancelListener(boolean mustShowHelp) {
			this.mustShowHelp = mustShowHelp;
		}

		// cancel
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
		}
	}

	/**
	 * Builds an alert with only an OK button, which closes it.
	 */
	void about() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setButton(getString(R.string.ok), new AboutOkListener());
		alertDialog.show();
	}

	class AboutOkListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			return;
		}
	}

	private void showToast(int stringId) {
		Toast.makeText(this, stringId, Toast.LENGTH_LONG).show();
	}

	/**
	 * Dismisses the given dialog when a view is clicked.
	 */
	class DismissClickListener implements View.OnClickListener {

		private final Dialog dialog;

		DismissClickListener(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/**
	 * Runs once per measurement. It maps both headings into a frame where the interval is centred
	 * on 180 degrees and derives the ball scale. It then polls every 20 ms until mIsThreadRunning
	 * is cleared.
	 */
	private class ComputeThread extends Thread {

		@Override
		public void run() {

			int angleDifference = (int) Math.abs(mAngles[0] - mAngles[1]);
			// Swaps so mAngles[0] starts the shorter arc in increasing heading: 30 and 10 become
			// 10 and 30, and 10 and 350 become 350 and 10.
			if (((angleDifference < 180) && (mAngles[0] > mAngles[1]))
					|| ((angleDifference >= 180) && (mAngles[0] < mAngles[1]))) {
				double aux = mAngles[0];
				mAngles[0] = mAngles[1];
				mAngles[1] = aux;
			}
			// Half of the longer arc: with 10 and 30 the difference is 20, giving 340 / 2 = 170.
			mHalfDifference = ((angleDifference <= 180) ? 360
					- angleDifference : angleDifference) / 2;
			// Offset that puts the start heading at mHalfDifference: 10 - 170 = -160, which wraps
			// to 200, then 360 - 200 = 160, and 10 + 160 = 170.
			mHalfAngle = (int) (mAngles[0] - mHalfDifference);
			if (mHalfAngle < 0)
				mHalfAngle += 360; // from ~0 to 360°
			mHalfAngle = 360 - mHalfAngle; // correction
			// The window becomes 170..190 in the example, the 20 degree interval centred on 180.
			mAngles[0] = mHalfDifference;
			mAngles[1] = 360 - mHalfDifference;

			// Pixels per degree so the window spans 203 dp: with density 2 and 20 degrees, 406 /
			// 20 = 20.3.
			mUnit = 203 * mDensity / (mAngles[1] - mAngles[0]);
			// At the window start the ball lands at 143 dp after the 5 dp subtraction below, and
			// at the window end 203 dp further right.
			mDiff = (int) (148 * mDensity - Math.round(mAngles[0] * mUnit));

			mHandler.post(new DistanceTextUpdater());

			while (mIsThreadRunning) {
				// Outside the window, a running timing ends. Inside, a timing starts only once
				// MEASURING_DELAY has passed since mCurrentTime.
				if ((mAngles[0] > mAzimuth) || (mAzimuth > mAngles[1])) {
					if (mIsMeasuring) { // end!
						mTime[1] = System.currentTimeMillis();
						// Restarts the delay so a new timing cannot begin at once.
						mCurrentTime = System.currentTimeMillis();
						mIsMeasuring = false;

						// m/s times 3.6 gives km/h, which is scaled by the unit ratio and rounded
						// to one decimal. Example: 20 m in 2 s is 36 km/h, or 22.4 mph.
						mSpeed = Math.round(mKmOrMilesRatio
								* 3.6
								* mDistances[2]
								/ Math.abs(((mTime[0] - mTime[1]) / 1000)) * 10) / 10.0;
						if (mSpeed > SPEED_LIMIT)
							mSpeed = SPEED_LIMIT;
						mHandler.post(new SpeedTextUpdater());
					}
				} else if (!mIsMeasuring
						&& (System.currentTimeMillis() - mCurrentTime) > MEASURING_DELAY) {
					// Timing starts as the heading enters the window, and the red ball then
					// replaces the green one.
					mTime[0] = System.currentTimeMillis(); // begin!
					mIsMeasuring = true;
					mHandler.post(new ShowRedBallTask());
				}

				// Left padding from the heading, clamped to 0, with anything past 500 dp set to
				// 490 dp.
				int padLeft = (int) (Math.round(mAzimuth * mUnit) + (mDiff - 5 * mDensity));
				if (padLeft < 0)
					padLeft = 0;
				else if (padLeft > 500 * mDensity)
					padLeft = (int) (490 * mDensity);

				moveBall(padLeft, mGreenBallIV, mRedBallIV);
				try {
					// Polling period, which is also the rate of ball updates.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		class ShowRedBallTask implements Runnable {

			@Override
			public void run() {
				mGreenBallIV.setVisibility(View.GONE);
				mRedBallIV.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Shows the speed with at most two decimals and switches back to the green ball.
		 */
		class SpeedTextUpdater implements Runnable {

			@Override
			public void run() {
				DecimalFormat dec = new DecimalFormat("#.##");
				mSpeedTV.setText(dec.format(mSpeed) + " " + mKmOrMilesString);
				mRedBallIV.setVisibility(View.GONE);
				mGreenBallIV.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Shows the final interval length in the current unit.
		 */
		class DistanceTextUpdater implements Runnable {

			@Override
			public void run() {
				DecimalFormat dec = new DecimalFormat("#.##");
				mDistanceTV.setText(dec.format(mDistances[2]
						* mMeterOrFeetRatio)
						+ " " + mMeterOrFeetString);
			}
		}
	}

}
