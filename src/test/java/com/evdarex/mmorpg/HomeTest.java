/*
 * Starts the launcher on its Intro screen and checks what it shows and opens. It looks at the
 * headline and the two expandable grids filled from site.data(), the intent each tap sends, and a
 * cycle through the four sliding-menu entries that ends back on Home.
 */
package com.evdarex.mmorpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;

import com.evdarex.mmorpg.fragments.AllVideoListFragment;
import com.evdarex.mmorpg.fragments.MmoListFragment;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends SiteTest {

	@Test
	public void homeShowsHeadlineNewsGridAndVideoGrid() throws Exception {
		final SFragContAct activity = Robolectric.buildActivity(SFragContAct.class).setup().get();
		final GridView news = (GridView) activity.findViewById(R.id.myGrid);
		final GridView videos = (GridView) activity.findViewById(R.id.myVideoGrid);
		// Each grid gets its adapter once its load ends.
		waitFor(() -> news.getAdapter() != null && videos.getAdapter() != null);
		// Runs the queued layout pass so the grids have children to count.
		idle();
		// Expanded in their ScrollView, the grids lay out all their rows, not the first alone.
		assertEquals(3, news.getChildCount());
		assertEquals(4, videos.getChildCount());
		String screen = screen(activity);
		Elements items = site.data().select("news");
		// Item 0 is the headline, which is why the grid's lines below start at item 1.
		assertEquals(items.get(0).attr("title"), text(activity, R.id.textBig));
		for (int i = 1; i < 4; i++)
			assertTrue(screen.contains("  - " + items.get(i).attr("title")));
		for (int i = 0; i < 4; i++)
			assertTrue(screen.contains("  - " + site.data().select("video").get(i).attr("title")));

		activity.findViewById(R.id.imageBig).performClick();
		assertOpens(activity, TabNews.class, "news.cfm/read/" + items.get(0).id(), items.get(0).attr("title"));
		// Grid position 1 is news item 2, shifted by one for the headline.
		news.performItemClick(null, 1, 1);
		assertOpens(activity, TabNews.class, "news.cfm/read/" + items.get(2).id(), items.get(2).attr("title"));
		Element video = site.data().select("video").get(3);
		// Video grid positions match video items directly: position 3 opens item 3.
		videos.performItemClick(null, 3, 3);
		assertOpens(activity, TabVideo.class, "showVideo.cfm/videoId/" + video.id(), video.attr("title"));
	}

	/**
	 * Takes the next started intent and checks its target class, full link, image path prefix and
	 * title.
	 */
	private static void assertOpens(SFragContAct activity, Class<?> screen, String link, String title) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals("http://www.mmorpg.com/" + link, intent.getStringExtra("link"));
		assertTrue(intent.getStringExtra("image").startsWith("http://www.mmorpg.com/images/"));
		assertEquals(title, intent.getStringExtra("title"));
	}

	@Test
	public void homeButtonMenuSwitchesScreens() throws Exception {
		SFragContAct activity = Robolectric.buildActivity(SFragContAct.class).setup().get();
		ListView menu = (ListView) activity.findViewById(android.R.id.list);
		// Expected screen and title after each pick. The picks go 1, 2, 3, then 0, so the last one
		// is back on Intro, titled Mmo News.
		Class<?>[] screens = { DefFragment.class, AllVideoListFragment.class, MmoListFragment.class, Intro.class };
		String[] titles = { "All News", "All Videos", "Game List", "Mmo News" };
		for (int i = 0; i < 4; i++) {
			assertFalse(activity.getSlidingMenu().isMenuShowing());
			shadowOf(activity).clickMenuItem(android.R.id.home);
			assertTrue(activity.getSlidingMenu().isMenuShowing());
			// (i + 1) % 4 turns loop indexes 0 to 3 into menu positions 1, 2, 3, 0.
			menu.performItemClick(null, (i + 1) % 4, 0);
			idle();
			Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			assertEquals(screens[i], shown.getClass());
			assertEquals(titles[i], activity.getTitle().toString());
		}
		// Every pick closed the menu, so it ends shut.
		assertFalse(activity.getSlidingMenu().isMenuShowing());
	}
}
