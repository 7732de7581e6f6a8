/*
 * Helpers that keep no state. Each animation call builds a new half-second vertical slide, and the
 * network check asks ConnectivityManager. Callers must start the returned animation on the bar
 * themselves.
 */
package com.evdarex.mmorpg;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * Helpers shared by the screens: the loading bar's animations and the network check.
 */
public class Utils {

	/**
	 * Slides the bar up from below its place into view, and leaves it there.
	 */
	public TranslateAnimation showLoadingBarAnimation(RelativeLayout loadingBar) {
		return slide(1f, 0f);
	}

	/**
	 * Slides the bar down out of view, and leaves it there.
	 */
	public TranslateAnimation hideLoadingBarAnimation(RelativeLayout loadingBar) {
		return slide(0f, 1f);
	}

	private TranslateAnimation slide(float fromY, float toY) {
		// Y values are fractions of the view's own height: 1 is one full height below where it was
		// laid out, and 0 is that place. X never moves.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(500);
		// Keeps the final offset after the 500 ms run, so a hidden bar stays out of view instead
		// of snapping back.
		animation.setFillAfter(true);
		return animation;
	}

	/**
	 * True as soon as any network reports CONNECTED.
	 */
	@SuppressWarnings("deprecation")
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no service, or with no network list, the method falls through and returns false.
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
		}
		return false;
	}
}
