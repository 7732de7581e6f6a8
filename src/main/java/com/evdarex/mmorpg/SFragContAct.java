/*
 * Sets up a sliding-menu activity: the front is content_frame and the view behind it is a ListView
 * of four entries. A menu click builds a new fragment for that entry, switchContent puts it in
 * place of whatever fills content_frame, and toggle then closes the menu. The action bar's home
 * button toggles the same menu, so the menu opens from there and closes on a pick.
 */
package com.evdarex.mmorpg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.evdarex.mmorpg.fragments.AllVideoListFragment;
import com.evdarex.mmorpg.fragments.MmoListFragment;

/**
 * The launcher. Shows one screen at a time, Intro first; the sliding menu behind it, opened by
 * the home button, switches between Home, All News, All Videos and the Game List.
 */
public class SFragContAct extends SlidingFragmentActivity {
	/**
	 * The click handler maps positions 0 to 3 to these labels by index, so the order here must
	 * match its switch.
	 */
	private static final String[] MENU = { "Home", "All News", "All Videos", "Game List" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		setBehindContentView(R.layout.list);
		// How much of the front screen stays visible while the menu is open.
		getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		ListView menu = (ListView) findViewById(android.R.id.list);
		menu.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, MENU));
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					// Home builds a fresh Intro each time instead of reusing the first one.
					switchContent(Intro.newInstance(R.layout.intro_xml, SFragContAct.this));
					break;
				case 1:
					switchContent(DefFragment.newInstance("All News", "http://www.mmorpg.com/newsroom.cfm"));
					break;
				case 2:
					switchContent(AllVideoListFragment.newInstance("All Videos",
							"http://www.mmorpg.com/videos.cfm/view/basic", -1));
					break;
				case 3:
					switchContent(MmoListFragment.newInstance(SFragContAct.this));
					break;
				}
				// The menu is open whenever its entries can be tapped, so this closes it, even for
				// a position the switch does not handle.
				toggle();
			}
		});
		// After a restore the fragment manager already shows the last screen.
		if (savedInstanceState == null) {
			switchContent(Intro.newInstance(R.layout.intro_xml, this));
		}
	}

	private void switchContent(Fragment fragment) {
		// replace drops the previous fragment without adding it to a back stack. commit does not
		// run at once, so the new screen shows once the main looper runs pending transactions.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
