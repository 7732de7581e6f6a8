package com.evdarex.mmorpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.jsoup.select.Elements;
import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends SiteTest {

	@Test
	public void homeShowsHeadlineNewsGridAndVideoGrid() throws Exception {
		final SFragContAct activity = Robolectric.buildActivity(SFragContAct.class).setup().get();
		final ExpandableHeightGridView news = (ExpandableHeightGridView) activity.findViewById(R.id.myGrid);
		final ExpandableHeightGridView videos = (ExpandableHeightGridView) activity.findViewById(R.id.myVideoGrid);
		waitFor(() -> news.getAdapter() != null && videos.getAdapter() != null);
		String screen = screen(activity);
		Elements items = site.data().select("news");
		assertEquals(items.get(0).attr("title"), text(activity, R.id.textBig));
		for (int i = 1; i < 4; i++)
			assertTrue(screen.contains("  - " + items.get(i).attr("title")));
		for (int i = 0; i < 4; i++)
			assertTrue(screen.contains("  - " + site.data().select("video").get(i).attr("title")));
	}

	@Test
	public void offlineLauncherShowsIntroMessage() {
		offline();
		SFragContAct activity = Robolectric.buildActivity(SFragContAct.class).setup().get();
		assertEquals("Can't reach the server, check connections", text(activity, R.id.loadMsg));
	}
}
