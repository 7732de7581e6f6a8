/*
 * Takes the network offline before each test, then opens every screen and checks the loadMsg text
 * or alert title it shows. The launcher's Home, All News, All Videos and Game List screens, the
 * three game pages, the article and video screens, and MainActivity each have their own wording,
 * spelling included.
 */
package com.evdarex.mmorpg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each screen's own message when no network is connected. */
public class OfflineTest extends SiteTest {

	@Before
	public void disconnect() {
		offline();
	}

	@Test
	public void launcherScreensShowTheirMessages() throws Exception {
		SFragContAct activity = Robolectric.buildActivity(SFragContAct.class).setup().get();
		// The launcher opens on Intro, so this is Intro's message.
		assertEquals("Can't reach the server, check connections", text(activity, R.id.loadMsg));
		ListView menu = (ListView) activity.findViewById(android.R.id.list);
		// Messages in menu order, for positions 1 to 3.
		String[] messages = { "Can't retreive list, check connections.",
				"Can't reach the server, check internet connections", "Can't reach the server, check connections" };
		for (int i = 0; i < 3; i++) {
			final String message = messages[i];
			// Position i + 1 skips Home, which was checked above.
			menu.performItemClick(null, i + 1, 0);
			waitFor(() -> message.equals(text(activity, R.id.loadMsg)));
		}
	}

	@Test
	public void otherScreensShowTheirMessages() throws Exception {
		// One intent carries the extras for every screen it starts below.
		Intent intent = new Intent().putExtra("game", "101").putExtra("title", "Aether Realms")
				.putExtra("link", "http://www.mmorpg.com/news.cfm/read/9").putExtra("image", "");
		final MyFragPagerAdapter pages = (MyFragPagerAdapter) ((ViewPager) Robolectric
				.buildActivity(MainFragActivity.class, intent).setup().get().findViewById(R.id.pager)).getAdapter();
		// MainFragActivity raises an alert whose title ends with a period, unlike MainActivity's.
		assertEquals("Network unavailable, check connections.", dialogTitle());
		// Messages for the overview, news and video pages, in that order.
		String[] messages = { "Can't connect to the server, check connections",
				"Can't retreive list, check connections.", "Can't reach the server, check internet connections" };
		for (int i = 0; i < 3; i++) {
			final int page = i;
			waitFor(() -> messages[page].equals(((TextView) pages.getItem(page).getView().findViewById(R.id.loadMsg)).getText().toString()));
		}
		// TabNews and TabVideo show the same message for the same intent.
		for (Class<? extends Activity> screen : new Class[] { TabNews.class, TabVideo.class })
			assertEquals("Can't connect to the server, check connections",
					text(Robolectric.buildActivity(screen, intent).setup().get(), R.id.loadMsg));
		// MainActivity is checked through its alert only, read as the latest dialog.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("Network unavailable, check connections", dialogTitle());
	}

	private static String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}
}
