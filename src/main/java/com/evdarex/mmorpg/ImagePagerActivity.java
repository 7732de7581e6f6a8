/*
 * Builds a ViewPager in code and makes it the whole screen, with one page for each URL in the
 * "images" extra. Each page is a fresh ImageView that is added to the pager and then filled by the
 * shared ImageLoader. destroyItem takes the view out again. The view itself serves as the page's
 * key, so instantiateItem and isViewFromObject must stay in step.
 */
package com.evdarex.mmorpg;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Swipeable pages of the "images" extra, opening at "position"; each image comes through the
 * image loader.
 */
public class ImagePagerActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String[] images = getIntent().getStringArrayExtra("images");
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself, so a page matches only its own
				// view.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImagePagerActivity.this);
				container.addView(image);
				// The image arrives after the page is already in the container, so the page first
				// shows empty.
				ImageLoader.getInstance().displayImage(images[position], image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// The adapter is set by now, so the pager opens at this page; with no "position" extra it
		// opens at page 0.
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
		setContentView(pager);
	}
}
