/*
 * Launches SFragContAct and prints its screen once that screen settles, checking nothing beyond
 * waitFor's timeout.
 */
package com.evdarex.mmorpg;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as a user meets it here: the news site's stand-in up, the launcher under
 * Robolectric and, once its loads have finished, what the screen shows printed. Not one of the
 * tests: run it with mvn -B -q test -Dtest=Start
 */
public class Start extends SiteTest {

	@Test
	public void launcher() throws Exception {
		final Activity activity = Robolectric.buildActivity(SFragContAct.class).setup().get();
		// The loads have finished once the screen stays the same for a second.
		final String[] last = { "" };
		final int[] same = { 0 };
		waitFor(() -> {
			String now = screen(activity);
			same[0] = now.equals(last[0]) ? same[0] + 1 : 0;
			last[0] = now;
			// 50 unchanged polls, at 20 ms of looper time each, make the second; a screen that
			// keeps changing fails at waitFor's limit.
			return same[0] == 50;
		});
		System.out.println(last[0]);
	}
}
