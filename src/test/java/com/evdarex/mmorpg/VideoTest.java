package com.evdarex.mmorpg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import org.jsoup.nodes.Element;
import org.junit.Test;
import org.robolectric.Robolectric;

/** A video, as a video tap opens it. */
public class VideoTest extends SiteTest {

	@Test
	public void videoShowsPageAndPreviewSendsYoutubeId() throws Exception {
		Element video = site.data().selectFirst("video");
		Intent intent = new Intent().putExtra("link", "http://www.mmorpg.com/showVideo.cfm/videoId/" + video.id())
				.putExtra("image", "http://www.mmorpg.com/images/videos/" + video.id() + ".png")
				.putExtra("title", video.attr("title"));
		TabVideo activity = Robolectric.buildActivity(TabVideo.class, intent).setup().get();
		final ImageView preview = (ImageView) activity.findViewById(R.id.videoImage);
		waitFor(() -> "done".equals(text(activity, R.id.loadMsg)) && preview.getDrawable() != null);
		assertEquals(video.attr("title"), activity.getTitle().toString());
		assertEquals(video.attr("title"), text(activity, R.id.titolo));
		assertEquals(video.text(), text(activity, R.id.tv));

		preview.performClick();
		assertEquals("vnd.youtube:" + video.attr("youtube"), shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
