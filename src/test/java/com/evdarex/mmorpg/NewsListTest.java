/*
 * Runs MainActivity through a whole session. The list waits for every news item, a row tap opens
 * TabNews, and the cache item deletes an icon once it has loaded. Refresh empties and reloads the
 * list, and recreation loads it once more.
 */
package com.evdarex.mmorpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.jsoup.select.Elements;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** MainActivity, the plain news list. */
public class NewsListTest extends SiteTest {

	@Test
	public void newsListPagesRefreshesClearsCacheAndOpensArticle() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		final ListView list = (ListView) activity.findViewById(R.id.lista);
		final Elements news = site.data().select("news");
		// Waits for all the items, not only the first page.
		waitFor(() -> list.getAdapter() != null && list.getCount() == news.size());
		assertEquals(news.get(6).attr("title"), ((News) list.getItemAtPosition(6)).getTit());

		// Row 4 opens news item 4.
		list.performItemClick(null, 4, 4);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TabNews.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://www.mmorpg.com/news.cfm/read/" + news.get(4).id(), intent.getStringExtra("link"));

		final DiskCache cache = ImageLoader.getInstance().getDiskCache();
		final String icon = "http://www.mmorpg.com/images/games/101.png";
		// Several rows share the icon: all their loads end before the cache is cleared.
		waitFor(() -> cache.get(icon).exists() && imagesLoaded(activity.getWindow().getDecorView()));
		shadowOf(activity).clickMenuItem(R.id.menu_cache);
		assertFalse(cache.get(icon).exists());

		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// Refresh empties the adapter at once; the reload comes afterwards.
		assertEquals(0, list.getAdapter().getCount());
		waitFor(() -> list.getAdapter().getCount() == news.size());
		// The reloaded list starts again from the first item.
		assertEquals(news.get(0).attr("title"), ((News) list.getItemAtPosition(0)).getTit());

		// A rotation makes a new activity, whose list pages again from its start.
		final ListView again = (ListView) controller.recreate().get().findViewById(R.id.lista);
		waitFor(() -> again.getAdapter() != null && again.getCount() == news.size());
	}
}
