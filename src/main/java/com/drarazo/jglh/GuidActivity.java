/*
 * Shows the guide images in a ViewPager whose adapter builds one ImageView per page on demand, and
 * reveals the start button only on the last page. Pressing start records the first run as over
 * through SystemParamHolder, starts StartupActivity and finishes. Because it finishes, the guide
 * is left off the back stack.
 */
package com.drarazo.jglh;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarazo.jglh.common.BaseActivity;
import com.drarazo.jglh.misc.SystemParamHolder;
import com.drarazo.pta.R;

/**
 * The guide of the first run: pages to swipe through, then "start", which ends the first run and
 * starts the program again from StartupActivity.
 */
public class GuidActivity extends BaseActivity {

	/**
	 * Array order is swipe order, and the start button relies on the last entry being the final
	 * page.
	 */
	static final int[] PAGES = { R.drawable.feature_guide_1, R.drawable.feature_guide_2, R.drawable.feature_guide_3 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initChildView(savedInstanceState, R.layout.activity_guid, false);
		final View start = findViewById(R.id.to_main);
		ViewPager pager = (ViewPager) findViewById(R.id.guidePages);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so identity is the
				// whole test.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(GuidActivity.this);
				page.setScaleType(ImageView.ScaleType.CENTER_CROP);
				page.setImageResource(PAGES[position]);
				// The pager is the container, so each page has to be added here to appear at all.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pairs with the addView above; without it, pages that were swiped away would stay
				// inside the pager.
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three pages, only position 2 shows the button, and going back to 0 or 1
				// hides it again. No selection event comes for the first page shown, so the
				// button's starting visibility comes from the layout.
				start.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saved before leaving, so the flag is already set by the time StartupActivity
				// runs.
				SystemParamHolder.saveOrUpdate(SystemParamHolder.Key.FIRST_RUN_OVER, SystemParamHolder.Value.TRUE);
				startActivity(new Intent(GuidActivity.this, StartupActivity.class));
				finish();
			}
		});
	}
}
