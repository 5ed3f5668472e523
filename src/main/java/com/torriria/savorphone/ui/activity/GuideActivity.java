/*
 * Shows the guide images in a ViewPager, one stretched ImageView per page built by the inner
 * adapter. Only the last page reacts to a tap: it starts MainActivity and finishes this screen, so
 * back does not return to the guide.
 */
package com.torriria.savorphone.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torriria.savorphone.R;
import com.torriria.savorphone.ui.BaseActivity;

/**
 * 文件名：GuideActivity.java
 * 功能：首次启动的引导页，点击最后一页进入主页面
 */
public class GuideActivity extends BaseActivity {
	/**
	 * Page order and count come from this array; getCount and the last-page check both use its
	 * length, so an added image becomes the tappable last page.
	 */
	private int[] mGuides = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ViewPager viewPager = (ViewPager) findViewById(R.id.vp_guide);
		viewPager.setAdapter(new GuideAdapter());
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mGuides.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The ImageView itself serves as the page key returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView page = new ImageView(GuideActivity.this);
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setImageResource(mGuides[position]);
			// With three images, only position 2 gets the listener.
			if (position == mGuides.length - 1) {
				page.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(GuideActivity.this, MainActivity.class));
						// Finishing removes the guide from the back stack.
						finish();
					}
				});
			}
			// ViewPager needs the page added to the container here and removed in destroyItem;
			// pages it drops are rebuilt when the user scrolls back.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
