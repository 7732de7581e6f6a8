package com.evdarex.mmorpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.jsoup.select.Elements;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher's All News, All Videos and Game List screens, opened from its menu. */
public class MenuScreensTest extends SiteTest {

	private SFragContAct open(int entry) {
		SFragContAct activity = Robolectric.buildActivity(SFragContAct.class).setup().get();
		((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, entry, 0);
		idle();
		return activity;
	}

	private static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		idle();
	}

	@Test
	public void allNewsPagesOnScrollToItsEndAndOpensArticle() throws Exception {
		SFragContAct activity = open(1);
		final ListView list = (ListView) activity.findViewById(R.id.lista);
		waitFor(() -> list.getAdapter() != null);
		Elements news = site.data().select("news");
		assertEquals(6, list.getCount());
		assertTrue(screen(activity).contains("  - by " + news.get(0).attr("author") + " on " + news.get(0).attr("date")));
		scrollToEnd(list);
		waitFor(() -> list.getCount() == news.size());
		assertEquals(news.last().attr("title"), ((News) list.getItemAtPosition(8)).getTit());
		scrollToEnd(list);
		waitFor(() -> "there aren't more news".equals(text(activity, R.id.loadMsg)));
		assertEquals(news.size(), list.getCount());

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
		assertEquals(6, list.getCount());
		scrollToEnd(list);
		waitFor(() -> list.getCount() == videos.size());

		shadowOf(activity).clickMenuItem(0);
		waitFor(() -> list.getCount() == 6 && list.getAdapter() != null);
		assertEquals(videos.get(0).attr("title"), ((News) list.getItemAtPosition(0)).getTit());

		list.performItemClick(null, 2, 2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TabVideo.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://www.mmorpg.com/showVideo.cfm/videoId/" + videos.get(2).id(), intent.getStringExtra("link"));
	}

	@Test
	public void gameListFiltersBySearchAndOpensGame() throws Exception {
		SFragContAct activity = open(3);
		final ListView list = (ListView) activity.findViewById(R.id.mmoList);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(site.data().select("game").size(), list.getCount());
		((EditText) activity.findViewById(R.id.search)).setText("Iron");
		waitFor(() -> list.getCount() == 1);

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainFragActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("102", intent.getStringExtra("game"));
		assertEquals("Iron Tide Online", intent.getStringExtra("title"));
	}
}
