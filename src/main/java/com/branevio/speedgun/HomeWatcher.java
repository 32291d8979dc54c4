/*
 * Turns ACTION_CLOSE_SYSTEM_DIALOGS broadcasts into listener calls: reason "homekey" calls
 * onHomePressed, "recentapps" calls onHomeLongPressed, and any other reason is ignored. The
 * receiver calls the listener without a null check, so setOnHomePressedListener must come before
 * the first broadcast. Each startWatch makes a new receiver, which the next stopWatch unregisters.
 */
package com.branevio.speedgun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener of Home and Recent apps presses, which reach an app only as an
 * ACTION_CLOSE_SYSTEM_DIALOGS broadcast with a "reason" extra.
 */
public class HomeWatcher {

	private final Context mContext;
	private OnHomePressedListener mListener;
	private BroadcastReceiver mReceiver;

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	public HomeWatcher(Context context) {
		mContext = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
	}

	public void startWatch() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String reason = intent.getStringExtra("reason");
				// Calling equals on the literal means a missing extra (null reason) simply matches
				// nothing.
				if ("homekey".equals(reason))
					mListener.onHomePressed();
				else if ("recentapps".equals(reason))
					mListener.onHomeLongPressed();
			}
		};
		mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	public void stopWatch() {
		mContext.unregisterReceiver(mReceiver);
	}
}
