/*
 * Shows a fixed menu from the items_names string array. Tapping row 0 or 1 builds a list of
 * DefFragment pages, each with a title and a newsroom URL, and passes it to switchFragment.
 * switchFragment hands the list to the host's switchContent only when the host is a
 * MainFragActivity.
 */
package com.evdarex.mmorpg.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evdarex.mmorpg.DefFragment;
import com.evdarex.mmorpg.MainFragActivity;
import com.evdarex.mmorpg.MyFrag;
import com.evdarex.mmorpg.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleListFragment extends ListFragment {
	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflating with a null root ignores the layout's root layout params and leaves attaching
		// the view to the framework.
		return inflater.inflate(
				R.layout.list,
				null);
	}
		
	@Override
	public void onActivityCreated(
			Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		String [] itemsNames = getResources().getStringArray(
				R.array.items_names);
		
		ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.simple_list_item_1,
				android.R.id.text1,
				itemsNames);
		
		setListAdapter(itemsAdapter);
	}
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		
		List<MyFrag> fList = new ArrayList<MyFrag>();
	    
		// Only positions 0 and 1 add pages; each case adds two fragments in the order they will be
		// passed on.
		switch(position) {
		
			case 0:
				fList.add(DefFragment.newInstance("  Latest News  ","http://www.mmorpg.com/newsroom.cfm"));
				fList.add(DefFragment.newInstance("  Provincia Preferita","http://www.mmorpg.com/newsroom.cfm/game/15"));
		    	break;
		    	
		    case 1:
		    	fList.add(DefFragment.newInstance("  Provincia ","http://www.mmorpg.com/newsroom.cfm/game/380"));
		    	fList.add(DefFragment.newInstance("  Preferita","http://www.mmorpg.com/newsroom.cfm/game/191"));
		    	break;
		    
		}
		// fList is never null here, so for any position other than 0 or 1 an empty list is still
		// passed on.
		if(fList!=null)
			switchFragment(fList);
	}
	
	private void switchFragment(List<MyFrag> fragments) {
		// Returns when the fragment is detached; a host other than MainFragActivity makes the tap
		// do nothing.
		if (getActivity() == null)
			return;
	 
		if (getActivity() instanceof MainFragActivity) {
			MainFragActivity mfa = (MainFragActivity) getActivity();
			mfa.switchContent(fragments);
		}
	}
}
