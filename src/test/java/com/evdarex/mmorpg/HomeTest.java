package com.evdarex.mmorpg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void offlineLauncherShowsIntroMessage() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setDefaultNetworkActive(false);
		SFragContAct activity = Robolectric.buildActivity(SFragContAct.class).setup().get();
		assertEquals("Can't reach the server, check connections",
				((TextView) activity.findViewById(R.id.loadMsg)).getText().toString());
	}
}
