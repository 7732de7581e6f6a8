/*
 * Puts one TabVideoFragments into content_frame, built from the launching intent's "link" and
 * "image" extras. The action bar's home button closes the screen.
 */
package com.evdarex.mmorpg;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.evdarex.mmorpg.fragments.TabVideoFragments;

/**
 * Shows one video: hosts TabVideoFragments for the "link" and "image" extras, titled by "title".
 */
public class TabVideo extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Bundle extras = getIntent().getExtras();
		// The title comes from the intent on every create, including after a restore.
		setTitle(extras.getString("title"));
		// After a restore the fragment manager brings the fragment back by itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_frame, TabVideoFragments.newInstance(extras.getString("link"), extras.getString("image")))
					.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// finish goes back to whichever screen started this one; it does not navigate to a
			// parent activity.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
