/*
 * Base for Robolectric tests that run the app against a local NewsSite, which is started once per
 * test class and stopped after it. Tests poll a condition with waitFor, which drives the paused
 * main looper while background loads post back to it. They read the screen as indented text
 * through screen, or check image loading through imagesLoaded.
 */
package com.evdarex.mmorpg;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import site.NewsSite;

/**
 * Runs the app against the news site's stand-in, which each test class starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTest {
	protected static NewsSite site;

	@BeforeClass
	public static void startSite() throws Exception {
		site = NewsSite.start();
	}

	@AfterClass
	public static void stopSite() {
		site.stop();
	}

	/** The image loader keeps its first configuration, which holds the application of its test. */
	@After
	public void resetImageLoader() {
		ImageLoader.getInstance().destroy();
	}

	protected static void offline() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
	}

	/** Runs the main looper, as the background loads post to it, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 20 seconds of wall-clock time, and a condition that already holds
		// returns at once without running the looper.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			// The real sleep lets loader threads progress; then 20 ms of looper time runs whatever
			// they have posted to the paused main looper.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/**
	 * True when each image that a view under this one asks for is in the memory cache: the loader
	 * puts it there after it has saved the image on disk.
	 */
	protected static boolean imagesLoaded(View view) {
		if (view instanceof ImageView) {
			String key = ImageLoader.getInstance().getLoadingUriForView((ImageView) view);
			// A view with no loading URI counts as loaded; otherwise that URI must key a bitmap in
			// the memory cache.
			return key == null || ImageLoader.getInstance().getMemoryCache().get(key) != null;
		}
		// Leaves other than ImageView have no children and so count as loaded; a group fails at
		// its first child that is not loaded.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (!imagesLoaded(((ViewGroup) view).getChildAt(i)))
				return false;
		return true;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** What the screen shows: the title, then each shown text, and the rows of lists and grids. */
	protected static String screen(Activity activity) {
		StringBuilder out = new StringBuilder(activity.getTitle() + "\n");
		// Starting at the content view leaves out the window decor; the SlidingMenu behind view
		// also sits under it, but while hidden it is GONE and so is skipped.
		texts(activity.getWindow().getDecorView().findViewById(android.R.id.content), "", out);
		return out.toString();
	}

	private static void texts(View view, String indent, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Rows are built afresh with no recycled view, so every item is listed, not only those on
		// screen; each list level adds "  - ", so an item Foo in a top-level list prints as "  -
		// Foo".
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++)
				texts(adapter.getView(i, null, (ViewGroup) view), indent + "  - ", out);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), indent, out);
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(indent).append(((TextView) view).getText()).append("\n");
		}
	}
}
