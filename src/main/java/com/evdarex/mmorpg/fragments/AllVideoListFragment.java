/*
 * Downloads a list of video entries, shows them in a ListView and fetches further pages as the
 * user scrolls. CreateList loads the first page and LoadNews2 loads later ones off the UI thread,
 * each calling IntroVideoLoader.run with the url and check taken from the fragment arguments.
 * These threads send single-key Bundles through notifyMessage to MyHandler, which updates the
 * status text, the loading-bar animation, the refresh item and the list. The videos list and the
 * adapter are shared between the threads and the handler. start must run before any notifyMessage
 * call, because it creates the handler.
 */
package com.evdarex.mmorpg.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.evdarex.mmorpg.TabNews;
import com.evdarex.mmorpg.TabVideo;
import com.evdarex.mmorpg.Utils;

import java.util.ArrayList;
import java.util.Vector;

public class AllVideoListFragment extends MyFrag {
	
	Activity activity;
	TextView error;
	private TextView osd;
	AlertDialog alert;
	DefFragment.mmoMenuList mml;
	Vector<String> Locandine = new Vector<String>();
	CharSequence[] items;
	private MenuItem refresh, fav;
	private String url, title;
	RelativeLayout rl;
	ProgressBar spinner;
	private RelativeLayout loadingBar;
	private IntroVideoLoader ivl = new IntroVideoLoader();
	/**
	 * videos is the list the adapter shows and the list that item clicks index into. news2 holds
	 * the most recently fetched extra page until MyHandler appends it to videos.
	 */
	private ArrayList<News> videos=new ArrayList<News>(), news2=new ArrayList<News>();
	/**
	 * previousTotal is the item count seen when the last load finished and drives the loading flag
	 * in setAdapter's scroll listener. check is passed through to IntroVideoLoader.run, and a
	 * value of zero turns off scroll paging.
	 */
	private int previousTotal = 0, check; 
	private boolean loading = true;
	/**
	 * currentPage is the last page requested and is 1 after a fresh load. preLast records the
	 * lastItem value that already started a page load, so repeated onScroll calls at the same
	 * bottom position start only one load.
	 */
	private int currentPage = 1, preLast;
	/**
	 * These animations are built from loadingBar in start and played by MyHandler on "spinner"
	 * messages.
	 */
	private TranslateAnimation show_loadingBar=null, hide_loadingBar=null;
	private MyHandler handler;
	private LazyAdapter adapter=null;
	private Utils utils = new Utils();
	private CreateList thr=new CreateList();
	static final String EXTRA_MESSAGE = "EXTRA_MESSAGE", URL="URL";
	private ListView list; //listView
	AllVideoListFragment savedFragment;
	/**
	 * The arguments hold check too, so a recreated fragment keeps it. They must hold both strings
	 * because onCreateView reads them unconditionally.
	 */
	public static final AllVideoListFragment newInstance (String message, String indirizzo, int check){
		AllVideoListFragment f = new AllVideoListFragment();
		Bundle bdl = new Bundle(1);
		bdl.putString(EXTRA_MESSAGE, message);
		bdl.putString(URL, indirizzo);
		bdl.putInt("check", check);
		f.setArguments(bdl);
		// Setting the field directly means it holds the value even before onCreateView reads it
		// back from the arguments.
		f.check = check;
		return f;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Without this, onCreateOptionsMenu is never called and the refresh item never exists.
		setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
			// On recreation the status text is first restored from "Back"; the download starts
			// either way.
			if(savedInstanceState != null) {
				// osd is already bound here, because onCreateView runs before onActivityCreated.
				osd.setText(savedInstanceState.getString("Back"));
			}
				activity = getActivity();
				if(utils.isNetworkAvailable(activity)) {
					try {
						// The title is set only when the host is SFragContAct, so other hosts keep
						// their own title.
						if(getActivity() instanceof SFragContAct)
							activity.setTitle("All Videos");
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		title = getArguments().getString(EXTRA_MESSAGE);
		url = getArguments().getString(URL);
		check = getArguments().getInt("check");
		// The layout must contain loadMsg, lista, loading and loadingBar, because the code below
		// dereferences each of them without checks.
		View v = inflater.inflate(R.layout.activity_main, container, false);
		osd = (TextView) v.findViewById(R.id.loadMsg);
		list = (ListView) v.findViewById(R.id.lista);
		spinner = (ProgressBar) v.findViewById(R.id.loading);
		loadingBar = (RelativeLayout) v.findViewById(R.id.loadingBar);
		return v;
	}
	
	public String getTitle() {
		return title;
	}
	
	/**
	 * This fails until a first load has built the adapter.
	 */
	public void updateAdapter() {
		adapter.notifyDataSetChanged();
	}
	
	public void start() {
		Utils utils = new Utils();
		// The animations must exist before the handler gets a "spinner" message, because it calls
		// start on them without a null check.
		show_loadingBar = utils.showLoadingBarAnimation(loadingBar);
		hide_loadingBar = utils.hideLoadingBarAnimation(loadingBar);			
			try {
				// The handler is created on the calling thread, here the UI thread, so every
				// message posted through notifyMessage is handled there.
				handler = new MyHandler();
				thr = new CreateList();
				thr.start();
			} catch (Exception e) {
				osd.setText("Ops! Something went wrong");
				spinner.setEnabled(false);
			}			
	}
	
	private void setAdapter() {
		list.setAdapter(adapter);
		// Paging uses previousTotal and loading. Example: with 20 items and 8 visible, a page is
		// requested once firstVisibleItem reaches 7, since 20 - 8 = 12 <= 7 + 5. loading then
		// stays true until totalItemCount grows past previousTotal.
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
																		    private int visibleThreshold = 5;
																		    
																																								    @Override
																																								    public void onScroll(AbsListView view, int firstVisibleItem,
																																								            int visibleItemCount, int totalItemCount) {
																																								    		if(loading) {
																																								    			if(totalItemCount > previousTotal) {
																																								    				loading = false;
																																								    				previousTotal = totalItemCount;
																																								    			}
																																								    		}
																																								    		if(!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold)) {
																																								    			currentPage++;
																																								    			loading = true;
																																								    			loadingBar.setVisibility(View.VISIBLE);
																																								    			osd.setText("loading news page" + currentPage + "...");
																																								    			try {
																																								    				AsyncVideoLoader2 avl2 = new AsyncVideoLoader2();
																																								    				avl2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[] { url, String.valueOf(currentPage) });
																																								    				osd.setText("Rete non disponibile, assicurarsi che le connessioni siano attive e riprovare.");
																																								    			} catch (Exception e){osd.setText("Errore durante la connessione, riprovare.");}
																																								    		}
																																								    																	    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
});
		// position indexes videos, so this is correct only while the adapter is backed by that
		// same list.
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				String link, img, title;
				link = videos.get(position).getLink().toString();
				img = videos.get(position).getImg().toString();
				title = videos.get(position).getTit().toString();
				Intent intent = new Intent(activity, TabNews.class);
				intent.putExtra("link", link);
				intent.putExtra("image", img);
				intent.putExtra("title", title);
				startActivityForResult(intent, 0);
			}
		});				
	}	
	
	/**
	 * Each message carries one key, and messages are handled on the handler's thread in the order
	 * they are sent.
	 */
	private void notifyMessage(String key, String value) {
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putString(key, value);
		msg.setData(b);
		handler.sendMessage(msg);		
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// Id 0 is the Refresh item added in onCreateOptionsMenu. It is disabled here so a second
		// reload cannot start before CreateList sends "enable_refresh".
		case 0:
			try {
				refresh.setEnabled(false);
				reloadNews();
			} catch (Exception e) {
				osd.setText("Ops! Something went wrong -_-' ");
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(0,0,0,"Refresh").setShortcut('3','c');
		refresh = menu.getItem(0);
		refresh.setIcon(R.drawable.refresh);
		refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// The item starts disabled and becomes enabled when the first CreateList run posts
		// "enable_refresh".
		refresh.setEnabled(false);
		super.onCreateOptionsMenu(menu, inflater);
	}	
	
	public void reloadNews() {
		if(utils.isNetworkAvailable(activity)) {
			// Paging state returns to page 1. The scroll listener is detached so that scrolling
			// the cleared list cannot request pages. The handler attaches a new listener when
			// "adapter" arrives.
			previousTotal = 0;
			loading = true;
			currentPage = 1;
			preLast = 0;
			list.setOnScrollListener(null);
			// Both are null when the last load found no videos.
			if(videos != null) videos.clear();
			if(adapter != null) adapter.notifyDataSetChanged();
			// A new thread is needed because a Thread object can be started only once.
			CreateList load = new CreateList();
			load.start();
		} else {
			osd.setText("Can't reach the server, check connections");
		}
	}	
	
	class CreateList extends Thread {
			@Override
			public void run() {
				try {
					if(utils.isNetworkAvailable(activity)) {
						notifyMessage("spinner", "on");
						
						notifyMessage("osd", "downloading video list");
						// videos is replaced with page 1, and a null result is treated as no
						// videos for this game.
						videos = ivl.run(url, 1, -1, check);
					
								if(videos != null) {
								notifyMessage("osd", "building video list");
								// The adapter is built off the UI thread, but it is attached to
								// the list only by the handler when it receives "adapter".
								adapter = new LazyAdapter(activity, videos, "video");
								notifyMessage("adapter", "adapter");
								notifyMessage("adView", "");
								notifyMessage("spinner", "off");
								notifyMessage("osd", "");
								} else {
									notifyMessage("osd", "There is no video for selected game");
									notifyMessage("spinner", "off");
								}	
						notifyMessage("enable_refresh", "on");
						} else {
							notifyMessage("enable_refresh", "on");
							notifyMessage("osd", "Can't retreive list, check connections");
						}
				} catch (Exception e) {
					notifyMessage("osd", "Ops! Something went wrong -_-'");
				}
			}
	}
	
	/**
	 * Each key is tested on its own, so one Bundle could trigger several actions in the fixed
	 * order below.
	 */
	private class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			
			if (bundle.containsKey("update")) {
				// Appends the page just fetched to the list the adapter shows. news2 is written by
				// LoadNews2 on its worker thread before it posts "update".
				videos.addAll(news2);
				if(adapter != null)
				adapter.notifyDataSetChanged();
			} 
			
			if(bundle.containsKey("enable_refresh")) {
				// "on" enables the item, and any other value disables it.
				if(bundle.get("enable_refresh")=="on") {
					refresh.setEnabled(true);
				} else {
					refresh.setEnabled(false);
				}
			}
			
	        if(bundle.containsKey("spinner")) {			
					if(bundle.get("spinner")=="on") {
						loadingBar.setAnimation(show_loadingBar);
						show_loadingBar.start();
					} else {
						loadingBar.setAnimation(hide_loadingBar);
						hide_loadingBar.start();
					}
	        }	
	        if(bundle.containsKey("osd"))
					osd.setText(bundle.getString("osd"));
	        
	        if(bundle.containsKey("citta"))
					error.setText(bundle.getString("citta"));	        
	        
	        if(bundle.containsKey("updateAdapter")) {
					adapter.notifyDataSetChanged();
	        }
	        
	        if(bundle.containsKey("error")) {
					AlertDialog.Builder adb=new AlertDialog.Builder(activity);
					adb.setTitle(bundle.getString("error"));
					adb.setPositiveButton("Ok", null);
					adb.show();
	        }
	        
	        // This is sent once per CreateList run that finds videos. The paging listener is
	        // attached only when check is non-zero, and the click listener opens TabVideo.
	        if(bundle.containsKey("adapter")) {
	        		list.setAdapter(adapter);
					
					if(check!=0)
					list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
					    private int visibleThreshold = 2;
					    LoadNews2 load;
					    	    
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							             int visibleItemCount, int totalItemCount) {
	
							    // Example: with firstVisibleItem 12 and visibleItemCount 8 out of
							    // 20 items, lastItem is 20, which equals the total. When preLast
							    // differs from 20, page 2 is requested. Later callbacks with the
							    // same numbers are skipped until the appended page raises the
							    // total.
							    final int lastItem = firstVisibleItem + visibleItemCount;
						         if(lastItem == totalItemCount) {
						            if(preLast!=lastItem){ //to avoid multiple calls for last item
						            		preLast = lastItem;
					    			currentPage++;
					    			loading = true;
					    			// The message is queued and is handled only after this
					    			// onScroll call returns.
					    			notifyMessage("spinner", "on");
					    			osd.setText("loading video page " + currentPage + "...");
					    			try {
					    					load = new LoadNews2(currentPage, -1);
					    					load.start();
					    			} catch (Exception e){notifyMessage("osd", "Ops! Something went wrong -_-'");}
					  	     }
						}
					}
	
					public void onScrollStateChanged(AbsListView view, int scrollState) {}		    
			});
		list.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View v,
														int position, long id) {
														String link, img, title;
														link = videos.get(position).getLink().toString();
														img = videos.get(position).getImg().toString();
														title = videos.get(position).getTit().toString();
														// Unlike the listener in setAdapter, this one opens
														// TabVideo.
														Intent intent = new Intent(activity, TabVideo.class);
														intent.putExtra("link", link);
														intent.putExtra("image", img);
														intent.putExtra("title", title);
														startActivityForResult(intent, 0);
								         }
								});	        
	        }
		}
	}

	/**
	 * Fetches page pag into news2 and posts "update" so the handler appends it to videos on the UI
	 * thread.
	 */
	public class LoadNews2 extends Thread {
		int pag;
		
		public LoadNews2(int page, int limit) {
			this.pag = page;
		}
		@Override
		public void run() {
			try {
			// Refresh stays off while a page is loading, so a reload cannot clear videos
			// mid-append.
			notifyMessage("enable_refresh", "off");
			news2 = ivl.run(url, pag, -1, check);
					// Without an adapter there is no list to extend, so the page is reported as
					// not retrieved.
					if(news2!=null && adapter != null) {
					notifyMessage("update", "update");
					notifyMessage("spinner", "off");
					} else {
						notifyMessage("osd", "Can't retreive video list");
						notifyMessage("spinner", "off");
					}
					notifyMessage("enable_refresh", "on");		
			} catch (Exception e) {
				notifyMessage("osd", "Ops! Something went wrong -_-'");
				notifyMessage("spinner", "off");
				notifyMessage("enable_refresh", "on");
			}
		}
	} 
	
	/**
	 * setAdapter's scroll listener starts this task with the url and the page number as strings.
	 * It fetches that page with -1 in place of check, and onPostExecute makes the result the
	 * videos list.
	 */
	private class AsyncVideoLoader2 extends AsyncTask<String, String, ArrayList<News>> {

		  private ArrayList<News> news = new ArrayList<News>();
		  private String resp;
	 
	      @Override
	      protected ArrayList<News> doInBackground(String... params) {
	         // The status text shows the url and the page while the fetch runs.
	         publishProgress(params[0]+"page"+params[1]); // Calls onProgressUpdate()
	         try {
	        	 news = ivl.run(params[0], Integer.parseInt(params[1]), -1, -1);
		     } 
	         catch (Exception e) {
		    	 // When run throws, news keeps the empty list it was initialised with, and that
		    	 // list is returned.
		    	 resp = e.getMessage();
		     }		         
	        return news;
	      }    	  
	      	      
	      @Override
	      protected void onPostExecute(ArrayList<News> result2) {
	    	videos = result2;
	    	adapter.notifyDataSetChanged();
	   	    updateAdapter(); 	
	    	osd.setText("videos count" + videos.get(1).getTit());
	      }	      
	 
	      @Override
	      protected void onPreExecute() {
	    	  
	      }	 
	   
	      @Override
	      protected void onProgressUpdate(String... text) {
	    	  osd.setText(text[0]);
	      }
	}	
	
	/**
	 * doInBackground writes the fetched page straight into videos and returns its own empty news
	 * list. onPostExecute ignores that argument, builds the adapter from videos and wires the list
	 * through setAdapter.
	 */
	private class AsyncVideoLoader extends AsyncTask<String, String, ArrayList<News>> {

		  IntroVideoLoader ivl = new IntroVideoLoader();
		  private ArrayList<News> news = new ArrayList<News>();
		  private String resp;
	 
	      @Override
	      protected ArrayList<News> doInBackground(String... params) {
	         // The status text shows "connecting..." before the fetch and "done" after it
	         // succeeds.
	         publishProgress("connecting..."); // Calls onProgressUpdate()
	        try {
				   videos = ivl.run(params[0], Integer.parseInt(params[1]), -1, -1);
				   publishProgress("done");
		     } 
	         catch (Exception e) {
		    	 resp = e.getMessage();
		     }
	         return news;
	      }    	  
	      	      
	      @Override
	      protected void onPostExecute(ArrayList<News> result2) {
	    	adapter = new LazyAdapter(activity, videos, "video");
	   	    setAdapter();	    	
	      }	      
	 
	      @Override
	      protected void onPreExecute() {
	    	  
	      }	 
	   
	      @Override
	      protected void onProgressUpdate(String... text) {
	    	  osd.setText(text[0]);
	      }
	}	
}
