/*
 * Feeds a list of MyFrag pages, owned by the caller, to a FragmentPagerAdapter, reading it
 * directly by position. The adapter keeps its own reference to the FragmentManager so that
 * destroyItem can remove a page at once rather than only detach it.
 */
package com.evdarex.mmorpg;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of MyFrag, titled by getTitle.
 */
public class MyFragPagerAdapter extends FragmentPagerAdapter {
	private final FragmentManager fm;
	/**
	 * The list is stored as given, so later changes to the caller's list show in getCount and
	 * getItem.
	 */
	private final List<MyFrag> fragments;

	public MyFragPagerAdapter(FragmentManager fm, List<MyFrag> fragments) {
		super(fm);
		this.fm = fm;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return fragments.get(position).getTitle();
	}

	/**
	 * Removes the page instead of detaching it. A new adapter on the same manager (see
	 * MainFragActivity.switchContent) would otherwise find the old page under the same tag and
	 * show it again in place of its own.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		fm.beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
		// Runs the removal right away, so the fragment is already gone before the pager or a new
		// adapter looks up its tag.
		fm.executePendingTransactions();
	}
}
