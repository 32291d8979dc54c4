package com.branevio.speedgun;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens store pages with an ACTION_VIEW intent.
 */
public class RatingClass {

	/** Opens this app's own store page. */
	public static void RateApp(Activity activity) {
		// The store url is rate_url followed by this app's package name.
		GoToApp(activity, mainscrenn.rate_url + activity.getPackageName());
	}

	public static void GoToApp(Activity activity, String link) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}
}
