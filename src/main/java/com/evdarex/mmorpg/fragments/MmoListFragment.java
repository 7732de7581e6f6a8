/*
 * Builds a searchable list of game names from the option elements in the footer of the mmorpg.com
 * home page. onCreateView binds the views, and onActivityCreated checks the network and calls
 * start(), which shows the loading bar and runs getMmoList on the thread pool. That task fills the
 * parallel vectors ListaMmo (names) and Values (option values) in the background. Its
 * onPostExecute then calls populateList, which wires the search box filter, sets the adapter and
 * handles taps by starting MainFragActivity with the game's value and name.
 */
package com.evdarex.mmorpg.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdarex.mmorpg.MainFragActivity;
import com.evdarex.mmorpg.MmoClass;
import com.evdarex.mmorpg.R;
import com.evdarex.mmorpg.Utils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MmoListFragment extends Fragment{
	
	private Utils utils;
	private Activity activity;
	private  String url;
	/**
	 * ListaMmo and Values are parallel: index i of Values holds the option value for the name at
	 * index i of ListaMmo. Vector's synchronized methods let the background task add to them.
	 */
	private Vector<String> ListaMmo = new Vector<String>();
	private Vector<String> Values = new Vector<String>();
	private EditText  searchBox;
	private TextView osd, testo;
	private ListView mmoList;
	private ArrayList<MmoClass> mmoArray = new ArrayList<MmoClass>();
	private RelativeLayout loadingBar;
	/**
	 * Null until populateList runs; the search watcher dereferences it, so the watcher is attached
	 * only inside populateList.
	 */
	private ArrayAdapter<String> adapter = null;
	private TranslateAnimation show_loadingBar = null;
	private TranslateAnimation hide_loadingBar = null;
		
	public static  MmoListFragment newInstance (Activity act) {
		
		MmoListFragment fragment = new MmoListFragment();
					
        return fragment;
    }
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	activity = getActivity();
    	activity.setTitle("Game List");
		utils = new Utils();
    	if(utils.isNetworkAvailable(activity)) {
    		start();
    	}
    	else
    		osd.setText("Can't reach the server, check connections");
    }
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mmo_list, container, false);
        
        searchBox = (EditText)v.findViewById(R.id.search);
        testo = (TextView)v.findViewById(R.id.testo);
        mmoList = (ListView)v.findViewById(R.id.mmoList);
        osd = (TextView)v.findViewById(R.id.loadMsg);
        loadingBar = (RelativeLayout) v.findViewById(R.id.loadingBar);
      
        return v;
	}
	
	private void start() {
		
    	show_loadingBar = utils.showLoadingBarAnimation(loadingBar);
    	hide_loadingBar = utils.hideLoadingBarAnimation(loadingBar);
    	
    	loadingBar.setAnimation(show_loadingBar);
        show_loadingBar.start();

	    url = "http://www.mmorpg.com/";
	    
	    if(utils.isNetworkAvailable(activity)) {
	    	getMmoList getList = new getMmoList();
	        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this download run alongside other
	        // AsyncTasks instead of queuing behind them on the serial executor.
	        getList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	    }
	    else osd.setText("Can't reach the server, check connections");
	}
	/**
	 * Called only from onPostExecute, once both lists are complete. The watcher is added before
	 * the adapter is assigned, but both happen in this one UI-thread call, so no typing can reach
	 * the watcher in between.
	 */
	private void populateList(){
		/**
		 * Enabling Search Filter
         **/
        searchBox.addTextChangedListener(filterTextWatcher);
        mmoList.setTextFilterEnabled(true);
		
		if(ListaMmo != null) {
		// The adapter displays ListaMmo. Filtering changes what the adapter shows, not the order
		// of ListaMmo or Values.
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.mmo_list_item, R.id.text, ListaMmo);
		}
        /** Setting the list adapter for the ListView */
        mmoList.setAdapter(adapter);
		
		mmoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					
				String valore = "";
				// The name is read from the tapped row instead of using position, because once the
				// search filter is active, position counts rows of the filtered list, not of
				// ListaMmo.
				String source, nome = (String) ((TextView) v.findViewById(R.id.text)).getText();
				int i = 0;
				// The scan does not stop at a match, so with duplicate names the last one wins:
				// for ListaMmo ["A","B","A"] and Values ["1","2","3"], tapping "A" sends "3". With
				// no match, valore stays "".
				for (Iterator<String> it=ListaMmo.iterator(); it.hasNext(); ) {
					 source = it.next();
					if(source.contentEquals(nome))
						valore = Values.elementAt(i);
					i++;
				}
				// The target activity gets the option value as "game" and the shown name as
				// "title".
				Intent intent = new Intent(getActivity(), MainFragActivity.class);
				intent.putExtra("game", valore);
				intent.putExtra("title", nome);
	        	startActivityForResult(intent,  0);

			}
		});
		// The bar is hidden only after the adapter and click handler are in place.
		loadingBar.setAnimation(hide_loadingBar);	
        hide_loadingBar.start();
	}

	/**
	 * Class for retreiving Game list from mmorpg.com
	 */
	private class getMmoList extends AsyncTask<String, String, String> {

		String link;
		
		URL url;
		
		@Override
		protected void onPreExecute(){
			
		}
	
		@Override
		protected String doInBackground(String... params)  {

			publishProgress("connecting...");
    		try{
        		link = params[0];
    			String ua = "Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.22 (KHTML, like Gecko) Chrome/25.0.1364.97 Safari/537.22";
    			url = new URL(link);
    			Document doc = null;

    			try {
    	    		doc = Jsoup.connect(url.toString()).userAgent(ua).timeout(10000).get();
    			} 
    			catch(IOException e) {
    				publishProgress("Ops! something went wrong -_-'");
    			}
    			if(doc != null) {
    				
    				// A missing footer makes getElementById return null and throw here. remove(0)
    				// drops the first option, and throws on an empty list; both cases end in the
    				// outer catch.
    				Elements game_list = doc.getElementById("footer").getElementsByTag("option");
    				game_list.remove(0);
    				
    				int i=0;
    				int game_number = game_list.size();
    								
    				for(Element game  : game_list) {
    					MmoClass m = new MmoClass();
    					i++;
    					// Integer division: the 3rd of 8 games gives 300/8 = 37, and the last game
    					// always gives 100. game_number cannot be zero inside the loop.
    					int percentage=(i*100)/game_number;
    					publishProgress("Progress: " + percentage);
    					
    					String name = game.text().toString();
    					String value = game.attr("value").toString();
    					// Name and value are appended in the same step so their indexes in the two
    					// vectors stay paired.
    					ListaMmo.add(name);
    					m.setTitle(name);
    					Values.add(value);
    					m.setValue(value);
    					mmoArray.add(m);
    				}
    				publishProgress("done");
   				}
    		}
    		catch(Exception e) {
    			publishProgress("Ops! something went wrong -_-'");
    			}
			// The result string is the same on every path and onPostExecute does not use it.
			return "done";
		}
	
		@Override
		protected void onPostExecute(
				String result)
		{
			// populateList runs only after the task finishes, so the adapter is built once, from
			// the full lists. An empty list leaves the error message shown.
			if(!ListaMmo.isEmpty()) osd.setText("done");
			try {
				// Any exception while building the list replaces the status text with the error
				// message.
				populateList();
			} catch(Exception e) {
				osd.setText("Ops! Something went wrong -_-'");	
				}
		}
		@Override
		protected void onProgressUpdate(String... text) {
			 		
			// Only the first string of each publishProgress call is displayed.
			osd.setText(text[0]);
		}
	}
	private TextWatcher filterTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filter.filter runs asynchronously and updates the list when matching completes.
            adapter.getFilter().filter(s);
        }

    };
}
