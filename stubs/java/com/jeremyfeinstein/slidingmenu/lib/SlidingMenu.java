/*
 * Stand-in for the SlidingMenu library, which no registry here serves. A small working menu: the
 * behind view lies over the content, leaving the behind offset of the content uncovered on the
 * right, and toggle() shows or hides it. It opens through toggle() only: the touch modes, the
 * shadow and the fade are accepted and not drawn.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout behind;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(GONE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The content goes under the behind view. */
	public void setContent(View content) {
		// Each call adds another view under the menu, whereas the library's setContent replaces
		// the previous content.
		addView(content, 0);
	}

	public void setMenu(View menu) {
		behind.removeAllViews();
		behind.addView(menu);
	}

	public boolean isMenuShowing() {
		return behind.getVisibility() == VISIBLE;
	}

	public void toggle() {
		behind.setVisibility(isMenuShowing() ? GONE : VISIBLE);
	}

	public void setBehindOffsetRes(int resId) {
		((LayoutParams) behind.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(resId);
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeDegree(float degree) {
	}
}
