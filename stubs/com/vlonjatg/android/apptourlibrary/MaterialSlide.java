/*
 * Stand-in for the AppTour library's MaterialSlide, which no registry serves: a slide showing an
 * image, a title and a description.
 */
package com.vlonjatg.android.apptourlibrary;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialSlide extends Fragment {

	public static MaterialSlide newInstance(int imageRes, String title, String description,
			int titleColor, int descriptionColor) {
		Bundle args = new Bundle();
		args.putInt("imageRes", imageRes);
		args.putString("title", title);
		args.putString("description", description);
		args.putInt("titleColor", titleColor);
		args.putInt("descriptionColor", descriptionColor);
		MaterialSlide slide = new MaterialSlide();
		slide.setArguments(args);
		return slide;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		ImageView image = new ImageView(getActivity());
		image.setImageResource(args.getInt("imageRes"));
		TextView title = new TextView(getActivity());
		title.setText(args.getString("title"));
		title.setTextColor(args.getInt("titleColor"));
		TextView description = new TextView(getActivity());
		description.setText(args.getString("description"));
		description.setTextColor(args.getInt("descriptionColor"));
		description.setGravity(Gravity.CENTER);

		layout.addView(image);
		layout.addView(title);
		layout.addView(description);
		return layout;
	}
}
