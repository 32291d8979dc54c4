/*
 * Shows the app's start screen with start and rate buttons, a banner ad, an interstitial ad and a
 * header that promotes one other app fetched from a server. onCreate hides the header, starts the
 * ads through Load_ad, sets up the image loader and, when a network is up, runs GetMarketAppTask.
 * The task downloads and parses a JSON app list off the UI thread, fills array_home_header_app and
 * arrAdData while skipping this app's own package, and then posts message 1 to data_handler. The
 * handler picks one random entry and shows its icon in the header. The show_ad flag is shared by
 * the ad listener and the navigation handlers, so an interstitial that finishes loading after the
 * user has moved on is not shown.
 */
package com.branevio.speedgun;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vklocks.exit.ExitListActivity;
import com.vklocks.exit.RestClient;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class mainscrenn extends Activity {

	AdView admob_banner_view;
	AdRequest banner_adRequest;

	String app_pakage, app_icon_url, app_name;
	InterstitialAd interstitialAd;
	HomeWatcher mHomeWatcher;
	/**
	 * Set to true in Load_ad, and set to false whenever the user leaves through start or back,
	 * which stops a late interstitial from appearing.
	 */
	Boolean show_ad;

	ImageView start, rate;

	ArrayList<HomeHeaderAppClass> array_home_header_app = new ArrayList<HomeHeaderAppClass>();
	HomeHeaderAppClass home_header_app_data;
	GetMarketAppTask get_market_app_task;
	String market_app_url = "http://market.example/apps/speedgun/homepage.php";
	RelativeLayout rel_topapp;
	ImageView img_top_app;
	DisplayImageOptions image_loader_options;
	ArrayList<TapToStartActivity.AdData> arrAdData = new ArrayList<TapToStartActivity.AdData>();
	ArrayList<TapToStartActivity.AdData> arraydata = new ArrayList<TapToStartActivity.AdData>();

	String app_pakage_name, str1;
	public static String rate_url = "https://play.google.com/store/apps/details?id=";

	private Context mContext;
	ImageView camera_img,gallery,folder,gallery_img,about;

	GridView gridView;

	ArrayList<Integer> rands;
	TextView txt_new_app;
	RelativeLayout rel_rateus;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		rel_topapp = (RelativeLayout) findViewById(R.id.home_topapp_layout);
		img_top_app = (ImageView) findViewById(R.id.home_img_appicon);

		// The header stays hidden until data_handler has an entry with a non-empty icon URL.
		rel_topapp.setVisibility(View.GONE);
		img_top_app.setVisibility(View.GONE);

		// Home watcher and ads
		Load_ad();

		// imageLoader is a field initializer, so it is already assigned when the object is
		// constructed, before onCreate runs, even though it is declared further down.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		image_loader_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.exit_sample_loading)
				.showImageForEmptyUri(R.drawable.exit_sample_loading)
				.showImageOnFail(R.drawable.exit_sample_loading).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		if (isOnline()) {
			get_market_app_task = new GetMarketAppTask();
			get_market_app_task.execute();
		} else {
			rel_topapp.setVisibility(View.GONE);
			img_top_app.setVisibility(View.GONE);

		}

		rate 	   = (ImageView) findViewById(R.id.rate);
		start	   =(ImageView)findViewById(R.id.start);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing show_ad first means an interstitial that loads after this tap is not
				// shown over the next screen.
				show_ad = false;
				Intent i1 = new Intent(mainscrenn.this, SpeedGunActivity.class);
				startActivity(i1);
				}
		});
		
		rate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RatingClass.RateApp(mainscrenn.this);

			}
		});
		
		rel_topapp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The header is only visible after data_handler's case 1 has set app_pakage, so a
				// click can only come after that assignment.
				if (app_pakage.length() > 0) {
					String app_link = rate_url + app_pakage.trim();
					RatingClass.GoToApp(mainscrenn.this, app_link);
				}
			}
		});
	}

	private void Load_ad() {
		// Home Watcher Call
		mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
			@Override
			public void onHomePressed() {
				Log.e("Home::", "On Home Called...");
				// Sends the task to the back, finishes this activity and then kills the app's own
				// process, so pressing Home ends the whole app rather than leaving it paused.
				moveTaskToBack(true);
				finish();
				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid);
			}
			@Override
			public void onHomeLongPressed() {
			}
		});
		mHomeWatcher.startWatch();

		admob_banner_view = (AdView) findViewById(R.id.main_adView);
		banner_adRequest = new AdRequest.Builder().build();
		admob_banner_view.loadAd(banner_adRequest);

		show_ad = true;
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.Admob_interstitial));
		Toast.makeText(getApplicationContext(), "please wait ad loading...", Toast.LENGTH_SHORT)
				.show();

		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				// The interstitial is shown as soon as it loads, but only while the user is still
				// on this screen.
				if (show_ad)
					interstitialAd.show();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

		});

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);

	}
	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {

		// show_ad is cleared before the exit screen starts, so the pending interstitial cannot pop
		// up over it.
		show_ad = false;
		Intent i = new Intent(this, ExitListActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with startWatch in Load_ad, so the Home listener stops once the activity is
		// destroyed.
		mHomeWatcher.stopWatch();
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// The method returns true only when an active network exists and it reports
		// connected-or-connecting, available and connected.
		if (netInfo != null && netInfo.isConnectedOrConnecting()
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			return true;
		}
		return false;
	}
	// For loading application image from server
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * The Handler is created with the activity, so handleMessage runs on the UI thread, which lets
	 * the background task change views by posting messages. Message 0 starts a new fetch, 1 shows
	 * the header, and any other value matches no case.
	 */
	private Handler data_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				if (isOnline()) {
					get_market_app_task = new GetMarketAppTask();
					get_market_app_task.execute();
				} else {
					rel_topapp.setVisibility(View.GONE);
					img_top_app.setVisibility(View.GONE);
				}
				break;

			case 1:
				if (array_home_header_app.size() > 0) {
					int min = 0;
					int max = array_home_header_app.size() - 1;
					Random random = new Random();
					// For a list of 3 entries, max is 2, so nextInt(3) returns 0 to 2 and any
					// index of the list can be chosen.
					int random_no = random.nextInt(max - min + 1) + min;
					Log.e("Random No ::", String.valueOf(random_no));

					app_name = array_home_header_app.get(random_no).app_name.trim();

					app_pakage = array_home_header_app.get(random_no).app_pakage_name.trim();
					app_icon_url = array_home_header_app.get(random_no).app_icon_url.trim();

					// An entry with an empty icon URL hides the header instead of showing a blank
					// image.
					if (app_icon_url.length() > 0) {
						rel_topapp.setVisibility(View.VISIBLE);
						img_top_app.setVisibility(View.VISIBLE);
						imageLoader.displayImage(app_icon_url, img_top_app, image_loader_options);
					} else {
						rel_topapp.setVisibility(View.GONE);
						img_top_app.setVisibility(View.GONE);
					}

				} else {
					rel_topapp.setVisibility(View.GONE);
					img_top_app.setVisibility(View.GONE);
				}
				break;
			}

		}
	};

	public class GetMarketAppTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// The package name is read on the UI thread before the download, so that
			// doInBackground can leave this app out of the list.
			app_pakage_name = getApplicationContext().getPackageName().trim();
		}

		@Override
		public String doInBackground(String... args) {
			try {
				// Both lists are emptied before each fetch so that running the task again does not
				// duplicate entries.
				array_home_header_app.clear();
				arrAdData.clear();
				RestClient post_rest_client = new RestClient(market_app_url);
				post_rest_client.execute(0);
				String app_data = post_rest_client.getResponse();
				Log.e("", app_data);

				JSONObject json_result_obj = null;
				try {
					json_result_obj = new JSONObject(app_data);
				} catch (Exception e) {
					Log.e("JSON", e.toString());
				}

				if (json_result_obj == null) {
					data_handler.sendMessage(data_handler.obtainMessage(99));
				}

				JSONArray json_result_arr = json_result_obj.optJSONArray("data");

				if (json_result_arr == null) {
					data_handler.sendMessage(data_handler.obtainMessage(99));
				}

				for (int i = 0; i < json_result_arr.length(); i++) {
					JSONObject json_obj = json_result_arr.optJSONObject(i);

					// A new object is made for each entry, because the list keeps a reference to
					// every object it holds.
					home_header_app_data = new HomeHeaderAppClass();
					String app_name = json_obj.optString("app_name");
					String pakage_name = json_obj.optString("package_name");
					String icon_url = json_obj.optString("app_icon");

					// Skip this app itself
					if (!app_pakage_name.equals(pakage_name)) {
						home_header_app_data.app_name = app_name;
						home_header_app_data.app_pakage_name = pakage_name;
						home_header_app_data.app_icon_url = icon_url;

						array_home_header_app.add(home_header_app_data);

						TapToStartActivity.AdData ad_data = new TapToStartActivity.AdData();
						ad_data.setApp_name(app_name);
						ad_data.setPackage_name(pakage_name);
						ad_data.setApp_icon(icon_url);
						ad_data.setApp_desc(json_obj.optString("app_desc"));
						arrAdData.add(ad_data);
					}
				}
				// The filtered list is handed to TapToStartActivity.AdData so that other screens
				// can reuse it.
				TapToStartActivity.AdData.setArrAdDataExit(arrAdData);
				// The message is posted only after both lists are fully built, so the handler
				// reads a complete list.
				data_handler.sendMessage(data_handler.obtainMessage(1));
				return null;

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String str) {
		}
	}

}
