/*
 * Stand-in for the AppTour library, which no registry serves: a small working replacement of
 * what MainActivity calls. It builds its views in code, with no resources.
 */
package com.vlonjatg.android.apptourlibrary;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A tour of slides, each a fragment over its own colour, with Skip and Next buttons; Next reads
 * Done on the last slide.
 */
public abstract class AppTour extends FragmentActivity {

	private static final int CONTAINER_ID = 1;

	private final ArrayList<Fragment> mSlides = new ArrayList<Fragment>();
	private final ArrayList<Integer> mColors = new ArrayList<Integer>();
	private int mCurrent;
	private FrameLayout mContainer;
	private Button mNextButton;

	public abstract void init(Bundle savedInstanceState);

	public abstract void onSkipPressed();

	public abstract void onDonePressed();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mContainer = new FrameLayout(this);
		mContainer.setId(CONTAINER_ID);
		root.addView(mContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(this);
		Button skipButton = new Button(this);
		skipButton.setText("Skip");
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSkipPressed();
			}
		});
		mNextButton = new Button(this);
		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCurrent == mSlides.size() - 1)
					onDonePressed();
				else
					setCurrentSlide(mCurrent + 1);
			}
		});
		bar.addView(skipButton, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(mNextButton, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(bar);
		setContentView(root);

		init(savedInstanceState);
		setCurrentSlide(0);
	}

	public void addSlide(Fragment fragment, int color) {
		mSlides.add(fragment);
		mColors.add(color);
	}

	/** Shows that slide; an index past the last shows the last. */
	public void setCurrentSlide(int index) {
		mCurrent = Math.min(index, mSlides.size() - 1);
		mContainer.setBackgroundColor(mColors.get(mCurrent));
		mNextButton.setText(mCurrent == mSlides.size() - 1 ? "Done" : "Next");
		getSupportFragmentManager().beginTransaction()
				.replace(CONTAINER_ID, mSlides.get(mCurrent)).commit();
	}
}
