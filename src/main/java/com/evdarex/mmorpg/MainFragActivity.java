/*
 * Shows one game's content as three swipeable pages (overview, news, video) under a title
 * indicator, with a sliding side menu and an ad banner. The "game" and "title" intent extras pick
 * the game, and the game id is part of each page's address. On a fresh start the pages are built
 * by getFragments; after recreation they are restored from the saved state under the keys written
 * in onSaveInstanceState. Page changes switch the sliding menu's touch mode, and a network check
 * at startup decides whether the menu fragment and the ad are set up. Refresh restarts the
 * activity with its own intent.
 */
package com.evdarex.mmorpg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdarex.mmorpg.fragments.AllVideoFragment;
import com.evdarex.mmorpg.fragments.FragPagerMenuFragment;
import com.evdarex.mmorpg.fragments.GameOverviewFragment;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MainFragActivity extends SlidingFragmentActivity {
	private String game;
	private AdView adView;
	private String title;
	private ViewPager pager;
	private MyFragPagerAdapter pagerAdapter;
	/**
	 * Index order is fixed: 0 overview, 1 news, 2 video. onSaveInstanceState reads indices 0 to 2,
	 * so the list must hold at least three pages.
	 */
	private List<MyFrag> fragments;
	private List<MyFrag> fragments2;
	TitlePageIndicator titleIndicator;
	private MenuItem refresh, lista_province, clear_cache;
	/**
	 * Set to true only when no network was available in onCreate.
	 */
	private boolean flag_cache = false;
	private Fragment ov_frag, n_frag, v_frag;
	private FragmentManager fm;

	protected ListFragment mFrag;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frag_main);
		pager = (ViewPager) findViewById(R.id.pager);
		adView = (AdView) findViewById(R.id.adView);
		titleIndicator = (TitlePageIndicator) findViewById(R.id.titles);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			game = extras.getString("game");
			title = extras.getString("title");
			setTitle(title);
		}

		// The keys and casts must match what onSaveInstanceState wrote for each index, or the cast
		// fails.
		if (savedInstanceState != null) {
			fragments = new ArrayList<MyFrag>();
			fragments
					.add((GameOverviewFragment) getSupportFragmentManager()
							.getFragment(savedInstanceState, "ov_frag"));
			fragments
					.add((DefFragment) getSupportFragmentManager().getFragment(
							savedInstanceState, "news_frag"));
			fragments
					.add((AllVideoFragment) getSupportFragmentManager()
							.getFragment(savedInstanceState, "video_frag"));
		}

		// Fresh start with no saved state: build new page instances for this game.
		if (fragments == null) {
			fragments = getFragments();
		}
		fragments2 = fragments;

		fm = this.getSupportFragmentManager();

		pagerAdapter = new MyFragPagerAdapter(fm, fragments);
		pager.setAdapter(pagerAdapter);
		titleIndicator.setViewPager(pager);
		titleIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {

						// On page 0 a swipe anywhere can open the menu. On the other pages only
						// the edge margin opens it, leaving the rest of the screen to the pager.
						switch (position) {
						case 0:
							getSlidingMenu()
									.setTouchModeAbove(
											SlidingMenu.TOUCHMODE_FULLSCREEN);
							break;
						case 1:
						case 2:
						default:
							getSlidingMenu().setTouchModeAbove(
									SlidingMenu.TOUCHMODE_MARGIN);
							break;
						}

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
		pager.setCurrentItem(0);
		// A limit of 4 is more than the three pages, so once all pages are created none of them is
		// destroyed while swiping.
		pager.setOffscreenPageLimit(4);

		if (isNetworkAvailable()) {
			try {
				// Customize the SlidingMenu
				getActionBar().setDisplayHomeAsUpEnabled(true);
				setBehindContentView(R.layout.menu_frame);
				// On a fresh start a new menu fragment is committed. On recreation the fragment
				// manager has already restored it, so it is looked up by container id instead of
				// being added again.
				if (savedInstanceState == null) {
					FragmentTransaction t = this.getSupportFragmentManager()
							.beginTransaction();
					mFrag = FragPagerMenuFragment.newInstance(game);
					t.replace(R.id.menu_frame, mFrag);
					t.commit();
				} else {
					mFrag = (ListFragment) this.getSupportFragmentManager()
							.findFragmentById(R.id.menu_frame);
				}
				SlidingMenu sm = getSlidingMenu();
				sm.setShadowWidthRes(R.dimen.shadow_width);
				sm.setShadowDrawable(R.drawable.shadow);
				sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
				sm.setFadeDegree(0.35f);
				sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				// This overrides the margin mode set just before, so the start state matches page
				// 0, which is selected above.
				getSlidingMenu().setTouchModeAbove(
						SlidingMenu.TOUCHMODE_FULLSCREEN);
				AdRequest r = new AdRequest.Builder().build();
				adView.loadAd(r);
			} catch (Exception e) {
				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setTitle("Error, cannot connect to the server.");
				adb.setPositiveButton("Ok", null);
				adb.show();
			}

		} else {
			// When offline, the menu frame is set empty: the menu fragment and the ad are not set up.
			setBehindContentView(R.layout.menu_frame);
			flag_cache = true;
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle("Network unavailable, check connections.");
			adb.setPositiveButton("Ok", null);
			adb.show();
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the three pages under the keys read back in onCreate.
		this.getSupportFragmentManager().putFragment(outState, "ov_frag",
				fragments.get(0));
		this.getSupportFragmentManager().putFragment(outState, "news_frag",
				fragments.get(1));
		this.getSupportFragmentManager().putFragment(outState, "video_frag",
				fragments.get(2));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.game_tab_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Reusing getIntent keeps the "game" and "title" extras. Finishing and starting with zero
		// transitions reloads every page without a visible animation.
		case R.id.menu_refresh:
			if (isNetworkAvailable()) {
				Intent i = getIntent();
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				finish();
				overridePendingTransition(0, 0);
				startActivity(i);
				overridePendingTransition(0, 0);
			} else {
				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setTitle("Network unavailable, check connections.");
				adb.setPositiveButton("Ok", null);
				adb.show();
			}
			break;
		case R.id.menu_cache:
			ClearCache();
			break;
		// Home toggles the sliding menu rather than navigating up, and it returns true so super is
		// not called.
		case android.R.id.home:
			toggle();
			return true;
		}

		// Refresh and cache break out of the switch and still reach super.
		return super.onOptionsItemSelected(item);

	}

	/**
	 * Pages are built in the index order onSaveInstanceState depends on. The game id is appended
	 * to each address, and the padded titles are shown by the title indicator.
	 */
	private List<MyFrag> getFragments() {
		List<MyFrag> fList = new ArrayList<MyFrag>();

		fList.add(GameOverviewFragment.newInstance("  Overview ",
				"http://www.mmorpg.com/gamelist.cfm/game/" + game));
		fList.add(DefFragment.newInstance("  Latest News  ",
				"http://www.mmorpg.com/newsroom.cfm/game/" + game));
		fList.add(AllVideoFragment.newInstance("  Latest Video",
				"http://www.mmorpg.com/gamelist.cfm/game/" + game + "/view/videos", 0));
		return fList;
	}

	/**
	 * Returns true at the first network whose state is CONNECTED. It returns false when the
	 * service or the list is null, or when none is connected.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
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

	public void ClearCache() {
		ImageLoader imgLoader = ImageLoader.getInstance();
		imgLoader.getDiscCache().clear();
		Toast.makeText(this, "Cache files deleted", Toast.LENGTH_LONG).show();
	}

	/**
	 * Replaces both the page list and the adapter, so the pager rebuilds its pages from the new
	 * list.
	 */
	public void switchContent(List<MyFrag> fContent) {
		fragments = fContent;
		pagerAdapter = new MyFragPagerAdapter(fm, fragments);
		pager.setAdapter(pagerAdapter);
	}

	private static String makeFragmentName(int viewId, int index) {
		// For example, viewId 5 and index 2 give "android:switcher:5:2".
		return "android:switcher:" + viewId + ":" + index;
	}

}
