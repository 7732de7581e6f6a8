/*
 * Opens MainFragActivity with a game id and title, as the game list does, and reads its pages
 * through the pager's MyFragPagerAdapter. The helpers reach into a page's view for a text or a
 * list's row count. The tests cover the three loaded pages and how they come back after
 * recreation, the empty-game messages, and the menu's cache clearing, page switching and refresh.
 */
package com.evdarex.mmorpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** One game's pages, as the game list opens them. */
public class GameTest extends SiteTest {

	/**
	 * Kept so that a test can recreate the same activity.
	 */
	private ActivityController<MainFragActivity> controller;

	private MainFragActivity open(String game, String title) {
		Intent intent = new Intent().putExtra("game", game).putExtra("title", title);
		controller = Robolectric.buildActivity(MainFragActivity.class, intent).setup();
		return controller.get();
	}

	private static String text(PagerAdapter pages, int page, int id) {
		// getItem returns the stored fragment, so this reads the live page's view; it throws while
		// that page has no view.
		return ((TextView) ((MyFragPagerAdapter) pages).getItem(page).getView().findViewById(id)).getText().toString();
	}

	private static int rows(PagerAdapter pages, int page) {
		ListView list = (ListView) ((MyFragPagerAdapter) pages).getItem(page).getView().findViewById(R.id.lista);
		// -1 tells a list that has no adapter yet apart from one that loaded zero rows.
		return list.getAdapter() == null ? -1 : list.getCount();
	}

	@Test
	public void gameShowsOverviewNewsAndVideoPages() throws Exception {
		MainFragActivity activity = open("101", "Aether Realms");
		final PagerAdapter pages = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
		assertEquals("Aether Realms", activity.getTitle().toString());
		// Three pages in order: overview, news, video.
		assertEquals(3, pages.getCount());
		// The titles are compared with their padding spaces exactly as the pages set them.
		assertEquals("  Overview ", pages.getPageTitle(0));
		assertEquals("  Latest News  ", pages.getPageTitle(1));
		assertEquals("  Latest Video", pages.getPageTitle(2));
		final ImageView icon = (ImageView) ((MyFragPagerAdapter) pages).getItem(0).getView().findViewById(R.id.icon);
		// Waits for the overview icon and for both lists to fill: 4 news rows and 3 video rows for
		// game 101.
		waitFor(() -> icon.getDrawable() != null && rows(pages, 1) == 4 && rows(pages, 2) == 3);
		// The overview's data field puts type, genre, status, publisher, PVP and distribution on
		// separate lines.
		assertEquals("Type: MMORPG\nGenre: Fantasy\nStatus: Final\nPub: Northwind Games\nPVP: Yes\nDistribution: Download",
				text(pages, 0, R.id.data));
		assertTrue(text(pages, 0, R.id.tv).contains("floating islands"));

		// A rotation brings the pages back, and they load again.
		final PagerAdapter again = ((ViewPager) controller.recreate().get().findViewById(R.id.pager)).getAdapter();
		waitFor(() -> rows(again, 1) == 4 && rows(again, 2) == 3);
	}

	@Test
	public void gameWithoutNewsOrVideosSaysSo() throws Exception {
		// Game 103 has neither news nor videos, so both list pages show their empty messages
		// instead of rows.
		final PagerAdapter pages = ((ViewPager) open("103", "Starfall Frontier").findViewById(R.id.pager)).getAdapter();
		waitFor(() -> "There aren't news for this game".equals(text(pages, 1, R.id.loadMsg))
				&& "There aren't videos for this game".equals(text(pages, 2, R.id.loadMsg)));
	}

	@Test
	public void menuRefreshesClearsCacheAndSwitchesPages() throws Exception {
		MainFragActivity activity = open("102", "Iron Tide Online");
		final DiskCache cache = ImageLoader.getInstance().getDiskCache();
		final String icon = "http://www.mmorpg.com/images/games/102.png";
		// The overview and the news rows share the icon: all their loads end before the cache is cleared.
		waitFor(() -> cache.get(icon).exists() && imagesLoaded(activity.getWindow().getDecorView()));
		// The cache item deletes the icon file and shows a toast.
		shadowOf(activity).clickMenuItem(R.id.menu_cache);
		assertFalse(cache.get(icon).exists());
		assertEquals("Cache files deleted", ShadowToast.getTextOfLatestToast());

		// Home opens the sliding menu; its second entry then puts a new adapter on the pager.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Kept so the test can check afterwards that its pages were removed, not only detached.
		MyFragPagerAdapter old = (MyFragPagerAdapter) pager.getAdapter();
		ListView menu = (ListView) activity.findViewById(android.R.id.list);
		// Position 1 picks the two-page set whose second page is titled Preferita.
		menu.performItemClick(null, 1, 1);
		// Runs the pending transactions and the adapter swap before the pager is read again.
		idle();
		MyFragPagerAdapter pages = (MyFragPagerAdapter) pager.getAdapter();
		assertEquals(2, pages.getCount());
		assertEquals("  Preferita", pages.getPageTitle(1));
		assertTrue(pages.getItem(0).isAdded() && pages.getItem(1).isAdded());
		// The new first page's view sits in this pager, so the old page with the same tag was not
		// shown in its place.
		assertEquals(pager, ((View) pages.getItem(0).getView().getParent()));
		// MyFragPagerAdapter.destroyItem removed the old first page from the manager.
		assertFalse(old.getItem(0).isAdded());

		// Refresh finishes the activity and starts MainFragActivity again with the same game
		// extra.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertTrue(activity.isFinishing());
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainFragActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals("102", restart.getStringExtra("game"));
	}
}
