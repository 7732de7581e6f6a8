/*
 * Starts the launcher, clicks one of its sliding-menu entries, lets the fragment transaction run,
 * and then checks the screen that replaced Intro. The All News and All Videos lists show six items
 * first and more once scrolled to the end. The video list can also reload through its first menu
 * item. The game list filters by the search box and opens MainFragActivity.
 */
package com.evdarex.mmorpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ListView;

import org.jsoup.select.Elements;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import site.NewsSite;

/** The launcher's All News, All Videos and Game List screens, opened from its menu. */
public class MenuScreensTest extends SiteTest {

	/**
	 * Kept for the recreate in the failed-load test.
	 */
	private ActivityController<SFragContAct> controller;

	/**
	 * Menu positions: 1 is All News, 2 is All Videos and 3 is Game List; idle runs the replace
	 * transaction.
	 */
	private SFragContAct open(int entry) {
		controller = Robolectric.buildActivity(SFragContAct.class).setup();
		SFragContAct activity = controller.get();
		((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, entry, 0);
		idle();
		return activity;
	}

	private static void scrollToEnd(ListView list) {
		// Selects the last row and idles, so a layout pass reaches the end of the list and the
		// next page is asked for.
		list.setSelection(list.getCount() - 1);
		idle();
	}

	@Test
	public void allNewsPagesOnScrollToItsEndAndOpensArticle() throws Exception {
		SFragContAct activity = open(1);
		final ListView list = (ListView) activity.findViewById(R.id.lista);
		waitFor(() -> list.getAdapter() != null);
		Elements news = site.data().select("news");
		// The first page holds six items.
		assertEquals(6, list.getCount());
		// Each row's author line reads "  - by author on date".
		assertTrue(screen(activity).contains("  - by " + news.get(0).attr("author") + " on " + news.get(0).attr("date")));
		// A frame lays the list out at its end, which starts the next page's worker. The list
		// that the rows show changes only when the UI thread takes the page from that worker.
		list.setSelection(list.getCount() - 1);
		list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		// Spins until no LoadNews2 thread is alive, so the next page has been fetched but not yet
		// handed over.
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof DefFragment.LoadNews2))
			Thread.sleep(20);
		// The adapter still counts six, because the fetched page is waiting for the UI thread.
		assertEquals(6, list.getAdapter().getCount());
		// waitFor lets the UI thread take the page; the list then holds every news item.
		waitFor(() -> list.getCount() == news.size());
		// Position 8 holds the last news element, so the list kept the site's order across both
		// pages.
		assertEquals(news.last().attr("title"), ((News) list.getItemAtPosition(8)).getTit());
		scrollToEnd(list);
		// A further scroll finds nothing more and says so, and the count stays the same.
		waitFor(() -> "there aren't more news".equals(text(activity, R.id.loadMsg)));
		assertEquals(news.size(), list.getCount());

		// Position 7 opens news item 7, because list positions follow the site's order.
		list.performItemClick(null, 7, 7);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TabNews.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://www.mmorpg.com/news.cfm/read/" + news.get(7).id(), intent.getStringExtra("link"));
	}

	@Test
	public void allVideosPagesOnScrollRefreshesAndOpensVideo() throws Exception {
		SFragContAct activity = open(2);
		final ListView list = (ListView) activity.findViewById(R.id.lista);
		waitFor(() -> list.getAdapter() != null);
		Elements videos = site.data().select("video");
		// Six videos before scrolling, and all of them after.
		assertEquals(6, list.getCount());
		scrollToEnd(list);
		waitFor(() -> list.getCount() == videos.size());

		// Menu item 0 reloads from the first page, so the list drops back to six rows.
		shadowOf(activity).clickMenuItem(0);
		waitFor(() -> list.getCount() == 6 && list.getAdapter() != null);
		assertEquals(videos.get(0).attr("title"), ((News) list.getItemAtPosition(0)).getTit());
		scrollToEnd(list);
		waitFor(() -> list.getCount() == videos.size());

		list.performItemClick(null, 2, 2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TabVideo.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://www.mmorpg.com/showVideo.cfm/videoId/" + videos.get(2).id(), intent.getStringExtra("link"));
	}

	@Test
	public void allVideosLoadOnRefreshAfterAFailedLoadAndWhenRecreated() throws Exception {
		// The site is stopped before the screen opens, so the first load fails and shows the empty
		// message.
		site.stop();
		SFragContAct activity = open(2);
		waitFor(() -> "There is no video for selected game".equals(text(activity, R.id.loadMsg)));
		// Once a new site has started, the same menu item loads six videos.
		site = NewsSite.start();
		shadowOf(activity).clickMenuItem(0);
		final ListView list = (ListView) activity.findViewById(R.id.lista);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 6);

		// Recreation makes a new fragment view, and it loads its first page again.
		final ListView again = (ListView) controller.recreate().get().findViewById(R.id.lista);
		waitFor(() -> again.getAdapter() != null && again.getCount() == 6);
		assertEquals(site.data().selectFirst("video").attr("title"), ((News) again.getItemAtPosition(0)).getTit());
	}

	@Test
	public void gameListFiltersBySearchAndOpensGame() throws Exception {
		SFragContAct activity = open(3);
		final ListView list = (ListView) activity.findViewById(R.id.mmoList);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(site.data().select("game").size(), list.getCount());
		((EditText) activity.findViewById(R.id.search)).setText("Iron");
		waitFor(() -> list.getCount() == 1);

		// The click is given a real row from the adapter, unlike the other list clicks, which pass
		// null.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainFragActivity.class.getName(), intent.getComponent().getClassName());
		// Iron Tide Online is game 102.
		assertEquals("102", intent.getStringExtra("game"));
		assertEquals("Iron Tide Online", intent.getStringExtra("title"));
	}
}
