/*
 * Builds the exit screen from the list that TapToStartActivity.AdData.getArrAdDataExit returns. A
 * grid adapter shows each entry's name and icon, and a tap on a cell opens that app's store page
 * through RatingClass. Yes closes the task, and No reopens mainscrenn. The list is read once in
 * onCreate and shared by the adapter and the click listener, so a position means the same entry in
 * both.
 */
package com.vklocks.exit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevio.speedgun.R;
import com.branevio.speedgun.RatingClass;
import com.branevio.speedgun.TapToStartActivity;
import com.branevio.speedgun.mainscrenn;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The exit screen: the catalog's other apps, each opening its store page, and the question
 * whether to exit.
 */
public class ExitListActivity extends Activity {

	ArrayList<TapToStartActivity.AdData> arrAdDataExit;
	// mainscrenn initialises the loader before it opens this screen.
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Must be built before the adapter is set, since getView passes it to every displayImage call.
	 */
	DisplayImageOptions image_loader_options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_list);

		arrAdDataExit = TapToStartActivity.AdData.getArrAdDataExit();
		// One drawable serves while loading, for an empty URI and on failure, so a cell always
		// shows some image; in-memory caching lets recycled cells skip a reload.
		image_loader_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.exit_sample_loading)
				.showImageForEmptyUri(R.drawable.exit_sample_loading)
				.showImageOnFail(R.drawable.exit_sample_loading).cacheInMemory(true).build();

		GridView gridView = (GridView) findViewById(R.id.exit_grid);
		gridView.setAdapter(new ExitAppAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// trim removes surrounding whitespace from the package name before it is appended
				// to rate_url, e.g. rate_url + "com.example.level".
				RatingClass.GoToApp(ExitListActivity.this, mainscrenn.rate_url
						+ arrAdDataExit.get(position).getPackage_name().trim());
			}
		});

		findViewById(R.id.exit_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes this activity and all activities below it in the same task.
				finishAffinity();
			}
		});
		findViewById(R.id.exit_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a new main screen and then finishes this one, so it is not left on the
				// back stack.
				startActivity(new Intent(ExitListActivity.this, mainscrenn.class));
				finish();
			}
		});
	}

	class ExitAppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrAdDataExit.size();
		}

		@Override
		public Object getItem(int position) {
			return arrAdDataExit.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a cell only when the grid offers none to recycle; the name and icon are set
			// again below in both cases.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.exit_item, parent, false);
			TapToStartActivity.AdData ad_data = arrAdDataExit.get(position);
			((TextView) convertView.findViewById(R.id.exit_item_name)).setText(ad_data
					.getApp_name());
			imageLoader.displayImage(ad_data.getApp_icon(),
					(ImageView) convertView.findViewById(R.id.exit_item_icon),
					image_loader_options);
			return convertView;
		}
	}
}
