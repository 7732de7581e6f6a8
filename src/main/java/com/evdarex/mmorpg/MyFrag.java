/*
 * Subclasses set title; if one never does, getTitle returns null and the tab has no text.
 */
package com.evdarex.mmorpg;

import android.support.v4.app.Fragment;

/**
 * A page of MyFragPagerAdapter: its title is the page's title.
 */
public abstract class MyFrag extends Fragment {
	protected String title;

	public String getTitle() {
		return title;
	}
}
