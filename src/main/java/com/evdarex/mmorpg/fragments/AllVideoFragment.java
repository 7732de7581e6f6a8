/*
 * Lists the videos of one game. newInstance puts a title and an address into the arguments and
 * keeps check in a field. onActivityCreated tests the network and calls start. start slides the
 * loading bar in and runs AsyncVideoLoader on the thread pool, which calls IntroVideoLoader.run
 * with the address and page "0". onPostExecute binds the result to a LazyAdapter, opens TabVideo
 * when an item is tapped, and hides the loading bar. osd shows progress and error messages
 * throughout.
 */
package com.evdarex.mmorpg.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdarex.mmorpg.DefFragment;
import com.evdarex.mmorpg.IntroVideoLoader;
import com.evdarex.mmorpg.LazyAdapter;
import com.evdarex.mmorpg.MyFrag;
import com.evdarex.mmorpg.News;
import com.evdarex.mmorpg.R;
import com.evdarex.mmorpg.SFragContAct;
import com.evdarex.mmorpg.TabVideo;
import com.evdarex.mmorpg.Utils;

import java.util.ArrayList;
import java.util.Vector;

public class AllVideoFragment extends MyFrag {

	private ListView list;
	
	private LazyAdapter adapter = null;
	private ArrayList<News> videos = new ArrayList<News>();
	private ArrayList<News> news2 = new ArrayList<News>();
	private RelativeLayout loadingBar;
	private TranslateAnimation show_loadingBar=null;
	private TranslateAnimation hide_loadingBar=null;
	
	Vector<String> Locandine= new Vector<String>();
	Activity activity;
	private int check;
	
	private MenuItem fav;
	private Utils utils;
	private String title ;
	
	private String url;

	

	private IntroVideoLoader ivl = new IntroVideoLoader();

	private TextView osd;
	
	
	static final String EXTRA_MESSAGE ="EXTRA_MESSAGE";
	static final String URL ="URL";
	
    
    TextView error;
    RelativeLayout rl;
    ProgressBar spinner;
    
    AlertDialog alert;
    CharSequence[] items;
    
	DefFragment.mmoMenuList mml;
    AllVideoFragment savedFragment;

   
    
    
    /**
     * The message and address survive recreation through the arguments, but check lives only in
     * the field and falls back to 0 after recreation.
     */
    public static final AllVideoFragment newInstance(String message, String indirizzo, int check){
    	AllVideoFragment f = new AllVideoFragment();
        Bundle bdl = new Bundle(1);
        bdl.putString(EXTRA_MESSAGE, message);
        bdl.putString(URL, indirizzo);
        f.setArguments(bdl);
        f.check=check;
        return f;
		
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Declares that this fragment adds entries to the options menu.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		
	
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On recreation osd's text is first restored, from the "Back" entry; the loader runs
		// either way.
		if (savedInstanceState != null){
			osd.setText(savedInstanceState.getString("Back"));
		}
		// activity and utils must be set before start, which uses utils for the animations and
		// passes activity to the adapter.
		activity = getActivity();
		utils = new Utils();
		if (utils.isNetworkAvailable(activity)) {
			try {
				// The activity title is changed only when the host is an SFragContAct.
				if (getActivity() instanceof SFragContAct ) {
					activity.setTitle("All Videos");
				}
				start();
			} catch (Exception e) {
				osd.setText("Ops! Something went wrong");
				spinner.setEnabled(false);
			}
		} else {
			osd.setText("Can't reach the server, check internet connections");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Relies on the arguments set by newInstance; a fragment created without them would fail
		// here.
		title = getArguments().getString(EXTRA_MESSAGE);
        url = getArguments().getString(URL);
        View v = inflater.inflate(R.layout.activity_main, container, false);

		osd = (TextView) v.findViewById(R.id.loadMsg);
		list = (ListView) v.findViewById(R.id.lista);
		spinner = (ProgressBar) v.findViewById(R.id.loading);
		loadingBar = (RelativeLayout) v.findViewById(R.id.loadingBar);
		
		

		return v;
	}
	
	@Override
	public String getTitle(){
		// Returns the EXTRA_MESSAGE value read in onCreateView, so it is null until the view has
		// been created.
		return title;
				
	}
	
	public void updateAdapter(){
		// Valid only after onPostExecute has created adapter; earlier it is null.
		adapter.notifyDataSetChanged();
	}



	public void start() {
		
		try{
		
		show_loadingBar = utils.showLoadingBarAnimation(loadingBar);
		hide_loadingBar = utils.hideLoadingBarAnimation(loadingBar);
		loadingBar.setAnimation(show_loadingBar);
		show_loadingBar.start();
		AsyncVideoLoader avl = new AsyncVideoLoader();
		// The thread pool executor lets this task run alongside other AsyncTasks instead of
		// queueing behind them. The second parameter, "0", is parsed as an int in doInBackground.
		avl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, "0");
		}
		catch(Exception e){
			osd.setText("Ops! Something went wrong -_-'");
			spinner.setEnabled(false);
		}

	}

	
	private class AsyncVideoLoader extends
	AsyncTask<String, String, ArrayList<News>> {
		private ArrayList<News> news = new ArrayList<News>();
		private String resp;
		/**
		 * This loader is separate from the fragment's own ivl field.
		 */
		IntroVideoLoader ivl = new IntroVideoLoader();


		@Override
		protected ArrayList<News> doInBackground(String... params) {
			publishProgress("connecting...");
			try {
				// Passes the address, the page number parsed from params[1], -1 and the fragment's
				// check value.
				news = ivl.run(params[0], Integer.parseInt(params[1]), -1, check);
				publishProgress("done");
			} catch (Exception e) {
				// If run throws, news keeps its initial empty list, so onPostExecute shows an
				// empty list, under this message rather than the "no videos" one.
				resp = e.getMessage();
				publishProgress("Ops! Something went wrong -_-'");
			}
			return news;
		}

		@Override
		protected void onPreExecute() {
			

		}

		@Override
		protected void onProgressUpdate(String... text) {
			// Runs on the UI thread, so it may write to osd directly.
			osd.setText(text[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<News> news) {

			// run may return null, which selects the "no videos" message.
			if (news != null) {
				// videos is replaced, so the click handler reads from the same list the adapter
				// shows and positions match.
				videos=news;
				adapter=new LazyAdapter(activity, news, "video");
				list.setAdapter(adapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> a, View v,
							int position, long id) {
						
						
						
							String link = videos.get(position).getLink().toString();
							String img = videos.get(position).getImg()
									.toString();
							String title = videos.get(position).getTit().toString();
							Intent intent = new Intent(activity, TabVideo.class);
							intent.putExtra("link", link);
							intent.putExtra("image", img);
							intent.putExtra("title", title);
							
							// TabVideo is started with request code 0.
							startActivityForResult(intent, 0);
						
					}
				});
				
				// The bar slides out only on success; when the result is null it stays visible
				// next to the message.
				loadingBar.setAnimation(hide_loadingBar);
				hide_loadingBar.start();
			} else {
				osd.setText("There aren't videos for this game");	
			}
		}
	}
}
