/*
 * Shows a paged list of news for the address passed in the fragment arguments, loading each page
 * on a worker thread and applying the results on the main thread. onCreateView reads the arguments
 * and finds the views, then onActivityCreated calls start, which builds the loading-bar animations
 * and the MyHandler and runs CreateList for page one. Worker threads report through notifyMessage,
 * which posts one keyed Bundle per message to MyHandler. Its "adapter" case installs the adapter
 * and a scroll listener that starts LoadNews2 for each further page, and its "update" case appends
 * that page to news, so start must run before any notifyMessage call.
 */
package com.evdarex.mmorpg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Vector;

public class DefFragment extends MyFrag{
	

	//string vars
	private String url;
	static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	static final String URL ="URL";
	
	//activity vars
	Activity act;
	Activity activity;
	
	// news var and load vars
	private ArrayList<News> news=new ArrayList<News>();
	/**
	 * Holds the latest extra page from LoadNews2 until the handler's "update" case appends it to
	 * news.
	 */
	private ArrayList<News> news2 = new ArrayList<News>();
	private LoadNews loader=new LoadNews();
	private mmoList mmoListCreator = new mmoList();
	
	
	
	//list management vars

	private int previousTotal = 0;
	private boolean loading = true;
	/**
	 * Page number last requested; page one comes from CreateList, and the scroll listener
	 * increments this before each LoadNews2.
	 */
	private int currentPage=1;
	private ArrayList<mmo> mmo_list=new ArrayList<mmo>();
	
	/**
	 * List size when the end of the list was last reached; the scroll listener loads a new page
	 * only when the end is reached at a different size, and reloadNews resets it to 0.
	 */
	private int preLast;
	
	//NOTIFICATION VAR
	
	private TranslateAnimation show_loadingBar=null;
	private TranslateAnimation hide_loadingBar=null;
	
	//existing views var
	private TextView osd;
	private RelativeLayout loadingBar;
	RelativeLayout rl;
	
	//created views
	TextView error;
	AlertDialog alert;
	ProgressBar spinner;
	
	
	//adapting var
	
	Vector<String> Locandine = new Vector<String>();
	private LazyAdapter adapter=null;
	
	
	//threads var	
	
	CreateList thr;
	mmoMenuList mml;
	
	//handler class
	MyHandler handler;
	
	private Utils utils=new Utils();
	
	
	private ListView list;
	
	CharSequence[] items;
	/**
	 * Stores the title under EXTRA_MESSAGE and the news address under URL; onCreateView calls
	 * getArguments() directly, so the fragment has to be built through this method.
	 */
	public static final DefFragment newInstance(String message,String indirizzo)
	{
		DefFragment f = new DefFragment();
		Bundle bdl = new Bundle(1);
		bdl.putString(EXTRA_MESSAGE, message);
		bdl.putString(URL, indirizzo);
		f.setArguments(bdl);
		return f;
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Lets this fragment contribute items to the host's options menu.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    
    }
	@Override
    public void onActivityCreated(final Bundle savedInstanceState) {
		
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // The title is changed only when the host is SFragContAct; start runs either way.
        if(getActivity() instanceof SFragContAct){
        	activity.setTitle("All News");
        }
        
		start();
	
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// title is inherited and is what getTitle returns.
		title = getArguments().getString(EXTRA_MESSAGE);
		url =getArguments().getString(URL);
		
		View v = inflater.inflate(R.layout.activity_main, container, false);
		this.osd=(TextView) v.findViewById(R.id.loadMsg);

		list=(ListView) v.findViewById(R.id.lista);
		
		this.spinner = (ProgressBar) v.findViewById(R.id.loading);
		this.loadingBar=(RelativeLayout) v.findViewById(R.id.loadingBar);
		
		return v;
	
	}
	@Override
	public String getTitle(){
		
		return title;
	}

	
	
	
		
	public void start()
	{
		
		Utils utils = new Utils();
		show_loadingBar=utils.showLoadingBarAnimation(loadingBar);
		hide_loadingBar=utils.hideLoadingBarAnimation(loadingBar);		
		 
        // Created on the main thread that runs onActivityCreated, so the Handler binds to the main
        // Looper and every notifyMessage is handled there; it must exist before CreateList starts
        // posting.
        handler=new MyHandler();

        //news threadlist creating (creating list of news thread)
        thr=new CreateList();
        thr.start();
	
	}
	/**
	 * Each call sends a separate Message with a single key, so MyHandler handles them in the order
	 * sent, e.g. spinner off, then osd, then update from LoadNews2.
	 */
	private void notifyMessage(String key,String s)
	{
		Message msg=handler.obtainMessage();
		Bundle bundle =new Bundle();
		bundle.putString(key, s);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
		
	
	/**
	 * Returns true as soon as any network from getAllNetworkInfo is CONNECTED, and false when the
	 * service or the array is null or none is connected.
	 */
	@SuppressWarnings("deprecation")
	public boolean isNetworkAvailable(){
		ConnectivityManager connectivity=(ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivity != null){
			NetworkInfo[] info=connectivity.getAllNetworkInfo();
			if(info != null){
				for(int i=0;i<info.length;i++){
					if(info[i].getState()==NetworkInfo.State.CONNECTED){
						return true;
					}
				}
			}
		}
		
		return false;
	}
	

	

	/**
	 * The click handler resolves the chosen index against mmo_list, so the items passed in must
	 * follow mmo_list order, as mmoMenuList builds them.
	 */
	public AlertDialog.Builder createMmoList(CharSequence[] items){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("MMORPG");
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
	    		String baseUrl="http://www.mmorpg.com/newsroom.cfm/game/";
	    		String s=baseUrl+mmo_list.get(item).getLink();
		    }
		});
		return builder;
	}
	/**
	 * Resets paging to page one and detaches the scroll listener so no page load starts while the
	 * list is empty; the new CreateList then replaces news and the adapter, and its "adapter"
	 * message attaches the listener again.
	 */
	public void reloadNews(){
		//checking for connection
		try{
			if(utils.isNetworkAvailable(activity)){
				
				previousTotal = 0;
		        loading = true;
		        currentPage=1;
		        preLast=0;
		        list.setOnScrollListener(null);
		        news.clear();
				adapter.notifyDataSetChanged();
				
		        CreateList load=new CreateList();
		        load.start();
			}
			else 
			    osd.setText("Can't reach the server, check connections");
			
			
			}catch (Exception e) {
				osd.setText("Ops! Something went wrong while refreshing list -_-'");
			}
	}
	/*	
	***************
	Thread Sec
	***************
	*/
	public class mmoMenuList extends Thread{
		
		Activity activity;
		
		@Override
		public void run(){
			try{
				mmo_list=mmoListCreator.run();
				// items holds the titles of mmo_list in the same order, so a dialog index picks
				// the matching mmo_list entry.
				items=new CharSequence[mmo_list.size()];
				for(int i=0;i<mmo_list.size();i++)
					items[i]=mmo_list.get(i).getTit();
			}catch (Exception e) {
				
			}
		}
	}
	public class LoadNews2 extends Thread{
		Activity activity;
		int page;
		public LoadNews2(int page,Activity act){
			this.page=page;
			this.activity=act;
		}
		
		public void run(){
			
			try{
				// news2 is written here on the worker thread. The "update" message appends it to
				// news on the handler thread.
				news2=loader.run(url, page,activity);
				// A null result means there is no further page: nothing is appended and the status
				// text says so.
				if(news2!=null){
					notifyMessage("spinner", "off");
					notifyMessage("osd","");
					notifyMessage("update","update");
					}
				else{
					notifyMessage("osd","there aren't more news");
					notifyMessage("spinner", "off");
					}
			}catch (Exception e) {
				notifyMessage("osd","Ops! Something went wrong -_-'");
				notifyMessage("spinner", "off");
			}
		
		
		}

	}

	private class MyHandler extends Handler
	{
		/**
		 * Runs on the main thread; each key is checked on its own, so a Bundle with several keys
		 * would trigger every matching case in this order.
		 */
		public void handleMessage(Message msg)
		{
			Bundle bundle=msg.getData();
			
			if(bundle.containsKey("adView")){
			}
			
			if(bundle.containsKey("spinner")){
				if(bundle.get("spinner")=="on"){
					// "on" slides the loading bar in; any other value slides it out.
					DefFragment.this.loadingBar.setAnimation(show_loadingBar);
					DefFragment.this.show_loadingBar.start();
				}
				else {
					
					DefFragment.this.loadingBar.setAnimation(hide_loadingBar);
					DefFragment.this.hide_loadingBar.start();
				}
			}
			if(bundle.containsKey("osd")){
				DefFragment.this.osd.setText(bundle.getString("osd"));
			}
			
			if(bundle.containsKey("citta")){
				DefFragment.this.error.setText(bundle.getString("citta"));
			}
			if(bundle.containsKey("update")){
				// news2 is safe to read here because LoadNews2 sends "update" only after assigning
				// it.
				DefFragment.this.news.addAll(DefFragment.this.news2);
				DefFragment.this.adapter.notifyDataSetChanged();
			}
			if(bundle.containsKey("clearAdapter")){
				DefFragment.this.news.clear();
				DefFragment.this.adapter.notifyDataSetChanged();
			}
			if(bundle.containsKey("updateAdapter")){
				DefFragment.this.adapter.notifyDataSetChanged();
			}
			if(bundle.containsKey("error")){
			
				//show an error message
				AlertDialog.Builder adb = new AlertDialog.Builder(DefFragment.this.activity); 
				adb.setTitle(bundle.getString("error"));
				adb.setPositiveButton("Ok", null); 
				adb.show();
			}
			// Sent by CreateList after it has built the adapter; attaching the adapter and
			// listeners here keeps view changes on the main thread.
			if(bundle.containsKey("adapter")){
				DefFragment.this.list.setAdapter(DefFragment.this.adapter);
				DefFragment.this.list.setOnScrollListener(new AbsListView.OnScrollListener() {
		            private int visibleThreshold = 10;
		            private LoadNews2 load;
		         
	
					@Override
		            public void onScrollStateChanged(AbsListView view, int scrollState) {
		            	
		            }
	
		            @Override
		            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
		                    int totalItemCount) {
		                // For example, with 20 rows loaded, first visible row 15 and 5 rows
		                // visible, lastItem is 20, equal to totalItemCount, so the end of the list
		                // is in view.
		                int lastItem = firstVisibleItem + visibleItemCount;
		                
		                if(lastItem == totalItemCount) {
		                	// onScroll fires many times while the end stays in view; once preLast
		                	// is 20, nothing more happens until the list grows, e.g. to 40 rows
		                	// after page 2 is appended.
		                	if(preLast!=lastItem){
		                		preLast=lastItem;
		                		DefFragment.this.currentPage++;
	                	        loading=true;
	                	        
	                	        // The spinner goes through the handler queue, while the status
	                	        // text is set directly because onScroll already runs on the main
	                	        // thread.
	                	        DefFragment.this.notifyMessage("spinner", "on");
		                        DefFragment.this.osd.setText("loading news page"+DefFragment.this.currentPage+"...");
	
		                       
		                        
		                    try{
		                    	if(isNetworkAvailable()){
		                    		 // Each further page is fetched on its own thread, with the
		                    		 // page number just incremented.
		                    		 load= new LoadNews2(DefFragment.this.currentPage,act);
			                         load.start();
		                    	}
		                    	else{
		                    		DefFragment.this.notifyMessage("error", "Rete non disponibile, assicurarsi che le connessioni siano attive e riprovare.");
		                    		
		                    	}
		                    	
		                    	
		                    }catch (Exception e) {
								DefFragment.this.notifyMessage("error", "Errore durante la connessione, riprovare.");
							}	                
		                }
		            }
		       }	
				});
				
	            DefFragment.this.list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	            	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
	            		
	            		// position indexes news, the list the adapter was built on, so the tapped
	            		// row and the record match.
	            		final String link=news.get(position).getLink().toString();
	            		final String img=news.get(position).getImg().toString();
	            		final String title=news.get(position).getTit().toString();
	            		
	            		// Opens TabNews with the item's link, image and title as extras.
	            		Intent intent=new Intent(activity,TabNews.class);
	            		intent.putExtra("link", link);
	            		intent.putExtra("image", img);
	            		intent.putExtra("title",title);
	            		startActivityForResult(intent, 0);
	            		
	            		
	            	}
	            });
					}
			
		}		
}

	
	class CreateList extends Thread  {
		
		
		public CreateList(){
			
		}
		
		public void run(){
			
			try{
				//checking for connection
				if(isNetworkAvailable()){
					
					notifyMessage("spinner", "on");
					
				    notifyMessage("osd","downloading news...");
				    // news is replaced with page one and the adapter is built here on the worker
				    // thread; the ListView is only touched later, by the "adapter" message.
				    news=loader.run(url, 1,act);
				    if(news!=null){
				    	notifyMessage("osd","building news list");
				    	adapter=new LazyAdapter(activity, news,"news");
				    	
				    // Sent after adapter is assigned, so the handler does not see a null adapter
				    // for this load.
				    notifyMessage("adapter","adapter");
				    
				    notifyMessage("adView","");
				    notifyMessage("spinner", "off");				    	notifyMessage("osd","Done");
				    }
				    else{
				    	notifyMessage("osd","There aren't news for this game");
				    }
				    
				}
				else notifyMessage("osd","Can't retreive list, check connections.");
				
			}catch (Exception e) {
				notifyMessage("osd","Ops! Something went wrong -_-'");
				notifyMessage("spinner", "off");
			}
		}
	}
}
