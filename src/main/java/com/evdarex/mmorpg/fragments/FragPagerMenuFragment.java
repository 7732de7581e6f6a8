/*
 * Subclasses SimpleListFragment without changes, so the menu's entries and behaviour all come from
 * that class.
 */
package com.evdarex.mmorpg.fragments;

/**
 * The sliding menu of MainFragActivity: SimpleListFragment's entries.
 */
public class FragPagerMenuFragment extends SimpleListFragment {

	/**
	 * The game is ignored, and the fragment is returned with no arguments set.
	 */
	public static FragPagerMenuFragment newInstance(String game) {
		return new FragPagerMenuFragment();
	}
}
