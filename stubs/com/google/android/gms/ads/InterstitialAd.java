/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here): an interstitial that "loads"
 * at once, with no network, and shows a plain placeholder dialog saying "Ad".
 */
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	private final Context mContext;
	private AdListener mListener;

	public InterstitialAd(Context context) {
		mContext = context;
	}

	/**
	 * Ignored here; real InterstitialAd requires it before loadAd.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	/** Reports the load later on the main thread, never from inside this call. */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.onAdLoaded();
			}
		});
	}

	public void show() {
		new AlertDialog.Builder(mContext).setMessage("Ad").setPositiveButton("Close", null).show();
	}
}
