/*
 * Drives TabNews with Robolectric against the elements in site.data(). open builds the intent a
 * news tap would send and takes the activity through its lifecycle. Each test waits on the
 * screen's status text or images and then checks the article fields, the link, refresh and gallery
 * actions, and the hand-off from thumbnails to ImagePagerActivity, including a simulated swipe.
 */
package com.evdarex.mmorpg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.jsoup.nodes.Element;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** An article, as a news tap opens it, and its image gallery. */
public class ArticleTest extends SiteTest {
	/**
	 * Host that every intent extra and expected link below is built from.
	 */
	private static final String BASE = "http://www.mmorpg.com";

	private static TabNews open(Element news) {
		// The element's id gives the article link and its game attribute gives the icon path, the
		// same forms HomeTest expects the home screen to send.
		Intent intent = new Intent().putExtra("link", BASE + "/news.cfm/read/" + news.id())
				.putExtra("image", BASE + "/images/games/" + news.attr("game") + ".png")
				.putExtra("title", news.attr("title"));
		ActivityController<TabNews> controller = Robolectric.buildActivity(TabNews.class, intent).create();
		// A device's first frame makes the options menu before the network answers; the
		// stand-in answers sooner, so the menu is made here, as that frame would.
		controller.get().onCreateOptionsMenu(new RoboMenu(controller.get()));
		// These are the steps setup would run, continued after the menu is made by hand above.
		return controller.start().postCreate(null).resume().visible().get();
	}

	@Test
	public void articleShowsPostWithThumbnailsAndOpensLink() throws Exception {
		Element news = site.data().selectFirst("news");
		TabNews activity = open(news);
		final LinearLayout thumbnails = (LinearLayout) activity.findViewById(R.id.layoutImages);
		final ImageView image = (ImageView) activity.findViewById(R.id.newsImage);
		// "Done" in loadMsg together with a drawn header image mark the end of both the page load
		// and the image load, so the asserts below read finished views.
		waitFor(() -> "Done".equals(text(activity, R.id.loadMsg)) && image.getDrawable() != null);
		assertEquals(news.attr("title"), text(activity, R.id.titolo));
		assertEquals(news.attr("date"), text(activity, R.id.data));
		assertTrue(text(activity, R.id.tv).contains("Crafters can now build their own engines."));
		// Two thumbnails, one for each of the article's gallery images.
		assertEquals(2, thumbnails.getChildCount());

		String link = BASE + "/news.cfm/read/" + news.id();
		// The link menu item and a tap on the header image both start a view of the article link;
		// each pop takes one intent from the started-activity queue.
		shadowOf(activity).clickMenuItem(R.id.menu_news_link);
		assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
		image.performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(link, browser.getDataString());

		// Refresh finishes this activity and starts a new one with the same link extra.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertTrue(activity.isFinishing());
		assertEquals(link, shadowOf(activity).getNextStartedActivity().getStringExtra("link"));
	}

	@Test
	public void linkItemOpensThisArticleWhileOffline() {
		// With the network off nothing loads, so the link below can come only from the intent.
		offline();
		Element news = site.data().select("news").get(1);
		TabNews activity = open(news);
		shadowOf(activity).clickMenuItem(R.id.menu_news_link);
		assertEquals(BASE + "/news.cfm/read/" + news.id(), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void thumbnailOpensSwipeableGalleryAtItsImage() throws Exception {
		TabNews activity = open(site.data().selectFirst("news"));
		final LinearLayout thumbnails = (LinearLayout) activity.findViewById(R.id.layoutImages);
		waitFor(() -> thumbnails.getChildCount() == 2);
		// Tapping the second thumbnail should start the gallery with all of the article's image
		// URLs and position 1.
		thumbnails.getChildAt(1).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertArrayEquals(new String[] { BASE + "/images/news/9-1.png", BASE + "/images/news/9-2.png" },
				intent.getStringArrayExtra("images"));
		assertEquals(1, intent.getIntExtra("position", -1));

		// The gallery is built from the intent the tap produced, so its first page comes from that
		// intent's position extra.
		ImagePagerActivity gallery = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
		// ImagePagerActivity calls setContentView(pager), so the pager is the content view's only
		// child.
		ViewPager pager = (ViewPager) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, pager.getCurrentItem());
		// A drag to the right goes back one page, from 1 to 0.
		swipeRight(pager);
		assertEquals(0, pager.getCurrentItem());
	}

	/**
	 * Sends a 250 px drag to the right at half the pager's height: down at x 20, five moves 50 px
	 * apart and 10 ms apart up to x 270, then up at 60 ms.
	 */
	private static void swipeRight(ViewPager pager) {
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		for (int i = 1; i <= 5; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 20 + 50 * i, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 270, y, 0));
	}
}
