/*
 * Opens TabVideo with the extras that a video tap sends, built from the first video in the site's
 * data, and waits for the page text and the site's 120-pixel preview. The controller and activity
 * fields carry state from open and shown to the assertions, and shown runs again after a recreate.
 * The second test lets only a browser resolve the web address and expects the click to start that
 * address.
 */
package com.evdarex.mmorpg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ImageView;

import org.jsoup.nodes.Element;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A video, as a video tap opens it. */
public class VideoTest extends SiteTest {
	private final Element video = site.data().selectFirst("video");
	private ActivityController<TabVideo> controller;
	private TabVideo activity;

	/** Opens the video and waits for its page and preview image, which it returns. */
	private ImageView open() throws Exception {
		// The link is the showVideo.cfm/videoId path that NewsSite.page serves, and the image is a
		// path that it answers with a 120-pixel-wide picture.
		Intent intent = new Intent().putExtra("link", "http://www.mmorpg.com/showVideo.cfm/videoId/" + video.id())
				.putExtra("image", "http://www.mmorpg.com/images/videos/" + video.id() + ".png")
				.putExtra("title", video.attr("title"));
		controller = Robolectric.buildActivity(TabVideo.class, intent).setup();
		return shown(controller.get());
	}

	private ImageView shown(TabVideo opened) throws Exception {
		// Reassigned so that assertions after a recreate read the new activity, not the destroyed
		// one.
		activity = opened;
		final ImageView preview = (ImageView) activity.findViewById(R.id.videoImage);
		// The site's images are 120 pixels wide, the stub shown while loading is not.
		waitFor(() -> "done".equals(text(activity, R.id.loadMsg)) && preview.getDrawable() != null
				&& preview.getDrawable().getIntrinsicWidth() == 120);
		return preview;
	}

	@Test
	public void videoShowsPageAndPreviewSendsYoutubeId() throws Exception {
		ImageView preview = open();
		assertEquals(video.attr("title"), activity.getTitle().toString());
		assertEquals(video.attr("title"), text(activity, R.id.titolo));
		assertEquals(video.text(), text(activity, R.id.tv));

		preview.performClick();
		// getNextStartedActivity gives the intent Robolectric recorded; nothing is actually
		// launched.
		assertEquals("vnd.youtube:" + video.attr("youtube"), shadowOf(activity).getNextStartedActivity().getDataString());

		// A rotation shows the page and its preview again.
		shown(controller.recreate().get());
		assertEquals(video.text(), text(activity, R.id.tv));
	}

	@Test
	public void previewSendsWebAddressWhenNothingPlaysYoutube() throws Exception {
		// With this set, only intents that some registered activity resolves can start.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Uri web = Uri.parse("http://www.youtube.com/watch?v=" + video.attr("youtube"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
		open().performClick();
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
	}
}
