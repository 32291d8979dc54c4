/*
 * Shows a camera's live preview on a SurfaceView. The surface callbacks attach the camera to the
 * holder and start the preview, or restart it after a change. clearCamera stops the preview and
 * drops the reference, so later callbacks do nothing. The view never releases the camera itself.
 */
package com.branevio.speedgun;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's preview on its surface.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = CameraPreview.class.getSimpleName();

	private Camera mCamera;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		mCamera = camera;
		// The callbacks arrive only once the surface exists, which setPreviewDisplay needs before
		// it can attach.
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera == null)
			return;
		// A running preview is stopped before startPreview attaches the holder again after a
		// resize or format change.
		mCamera.stopPreview();
		startPreview(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Stops the preview and lets go of the camera; the activity releases it.
	 */
	public void clearCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera = null;
		}
	}

	private void startPreview(SurfaceHolder holder) {
		if (mCamera == null)
			return;
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			// A failed attach is only logged, and the surface stays blank.
			Log.e(TAG, "Camera preview failed", e);
		}
	}
}
