/*
 * Shows a paged news list. onCreate starts CreateList on a background thread, which fetches page 0
 * through LoadNews and builds the LazyAdapter. Worker threads reach the UI only through
 * notifyMessage, which posts a one-key Bundle that MyHandler acts on in the UI thread. The
 * "adapter" message attaches the adapter and a scroll listener; near the list's end that listener
 * starts LoadNews2 for the next page, which parks results in news2 and posts "update" to append
 * them to news. The UI thread shows a progress dialog before each load, and the worker dismisses
 * it.
 */
package com.evdarex.mmorpg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Vector;

public class MainActivity extends Activity {
	Activity act;
	private ListView list;
	ProgressDialog myProgressDialog = null;
	ArrayList<News> news=new ArrayList<News>();
	ArrayList<News> news2=new ArrayList<News>();
	AlertDialog alert;
	TextView error;
	private LoadNews loader=new LoadNews();
	private mmoList mmoListCreator=new mmoList();
	CharSequence[] items; 	
	private AdView adView;
	private ImageLoader imgLoader;
	private boolean loading=true; 	// Determines whether or not to load more
	private int currentPage=1;
	/**
	 * Belongs to this activity's list, so a recreated activity starts again from 0, as reloadNews
	 * does.
	 */
	private int previousTotal = 0; 	// item count seen when the last page finished loading
	/**
	 * Filled by mmoMenuList, in the same order as items, which the dialog in createMmoList relies
	 * on.
	 */
	private ArrayList<mmo> mmo_list=new ArrayList<mmo>();
	Vector<String> Locandine=new Vector<String>();
	/**
	 * Stays null until CreateList builds it, so messages that call notifyDataSetChanged assume the
	 * initial load has finished.
	 */
	LazyAdapter adapter=null;
	RelativeLayout rl;
	CreateList thr;
	mmoMenuList mml;
	String url="http://www.mmorpg.com/newsroom.cfm";
	MyHandler handler;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thr=new CreateList();
		act=this;
		handler= new MyHandler();
		setContentView(R.layout.activity_main);
		if(Build.VERSION.SDK_INT>=11){
			rl=(RelativeLayout)findViewById(R.id.loadingBar);
			rl.setVisibility(View.GONE);
		}
		list=(ListView)findViewById(R.id.lista);
		
		adView =(AdView)findViewById(R.id.adView);

		myProgressDialog = ProgressDialog.show(MainActivity.this, "Loading...","Downloading news list...", true);
		try{
			if(isNetworkAvailable()){
				thr.start();
			}else{
				myProgressDialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Network unavailable, check connections");
				builder.setPositiveButton( "Ok", null);
				builder.show();
			}
		}catch(Exception e){
			myProgressDialog.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Connection error, try refresh");
			builder.setPositiveButton( "Ok", null);
			builder.show();
		}

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
		case R.id.menu_cache:
			imgLoader=ImageLoader.getInstance();
			imgLoader.getDiscCache().clear();
			break;
		case R.id.menu_refresh:
			myProgressDialog = ProgressDialog.show(MainActivity.this, "Wait...","Updating news list...", true);
			reloadNews();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private class MyHandler extends Handler {
		public MyHandler() {
		}
		
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle =msg.getData();
			// Each key is tested on its own. notifyMessage sends one key per message, so one
			// message triggers one action.
			if(bundle.containsKey("adView")){
				AdRequest r= new AdRequest.Builder().build();
				adView.loadAd(r);
			}
			if(bundle.containsKey("citta")){
				error.setText(bundle.getString("citta"));
			}
			if(bundle.containsKey("update")){
				
				// news2 holds the pages that LoadNews2 fetched since the last update. They are
				// appended here, on the UI thread, to the list the adapter was built on.
				synchronized(news2){
					news.addAll(news2);
					news2.clear();
				}
				adapter.notifyDataSetChanged();
		}
			if(bundle.containsKey("clearAdapter")){
				news.clear();
				adapter.notifyDataSetChanged();
			}
			if(bundle.containsKey("updateAdapter")){
				adapter.notifyDataSetChanged();
			}
			if(bundle.containsKey("error")){
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle(bundle.getString("error"));
				builder.setPositiveButton( "Ok", null);
				builder.show();
			}
			if(bundle.containsKey("adapter")){
				list.setAdapter(adapter);
				// The listener compares item counts with previousTotal and currentPage, which are
				// fields of the activity, so reloadNews can reset them.
				list.setOnScrollListener(new AbsListView.OnScrollListener(){
					private int visibleThreshold = 10;
					private LoadNews2 load;
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// A load counts as finished once the item count grows past the last count
						// seen. For example, after the first page of 20 items, 20 > 0 clears
						// loading and records 20.
						if (loading) {
							if (totalItemCount > previousTotal) {
								loading = false;
								previousTotal = totalItemCount;
							}
						}
						// With 20 items, 8 visible and the first visible at index 2, 20 - 8 = 12
						// <= 2 + 10, so the next page is requested. loading then blocks further
						// requests until the count grows.
						if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
							// Load More				
							currentPage++;
							loading = true;
							myProgressDialog = ProgressDialog.show(MainActivity.this,"Wait...","Download News page"+currentPage+"...", true);
							try{
							if(isNetworkAvailable()){
							load=new LoadNews2(currentPage, act);
							load.start();
							}else{
								myProgressDialog.dismiss();
								notifyMessage("error", "Rete non disponibile, assicurarsi che le connessioni siano attive e riprovare.");
							}
						}catch(Exception e){
							myProgressDialog.dismiss();
							notifyMessage("error", "Errore durante la connessione, riprovare.");
							}
						}
					}
				});
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position indexes news, which is the same list the adapter shows, so
						// the clicked row's link, image and title are passed to TabNews.
						String link=news.get(position).getLink().toString();
						String img=news.get(position).getImg().toString();
						String title=news.get(position).getTit().toString();
						Intent intent = new Intent(getBaseContext(), TabNews.class);
						intent.putExtra("link",link);
						intent.putExtra("image",img);
						intent.putExtra("title", title);
						startActivityForResult(intent, 0);

					}
				});
			}
		}
	}
	/**
	 * Safe to call from any thread, because the handler delivers the Bundle on the thread that
	 * created it, here the UI thread.
	 */
	private void notifyMessage(String str,String str2)
	{
		Message msg = handler.obtainMessage();
		Bundle b=new Bundle();
		b.putString(str, str2);
		msg.setData(b);
		handler.sendMessage(msg);
	}
	/**
	 * Returns true as soon as any network reports CONNECTED. It returns false when the service or
	 * the network array is null, or when none is connected.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null)
		{
			return false;
		}
		else
		{
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info == null) {
				return false;
			}
			else
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
		}
		return false;
	}
	public AlertDialog.Builder createMmoList(CharSequence[] items){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("MMORPG");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			// The clicked index selects the entry in mmo_list, so items and mmo_list must have the
			// same length and order.
			public void onClick(DialogInterface dialog, int item) {
				String s="http://www.mmorpg.com/newsroom.cfm/game/";
				s=s+mmo_list.get(item).getLink();
				myProgressDialog = ProgressDialog.show(MainActivity.this,"Attendere...","Caricamento news "+mmo_list.get(item).getTit(), true);
			}
		});
		return builder;
	}
	
	public void reloadNews(){
		try{
			if(isNetworkAvailable()){
				// Resets paging to its starting state, so the scroll listener waits for the
				// reloaded list to grow before it asks for more.
				previousTotal = 0;
				currentPage=1;
				loading=true;
				news.clear();
				notifyMessage("updateAdapter", "");
				LoadNews2 load=new LoadNews2(0,act);
				load.start();
			}else{
				myProgressDialog.dismiss();
			notifyMessage("error", "Network unavailable, check connections.");
			}
		}catch(Exception e){
			myProgressDialog.dismiss();
			notifyMessage("error", "Connection error, try again.");
			}
	}
	public class mmoMenuList extends Thread{
		Activity att;
		/**
		 * Builds items from each entry's title in mmo_list order. If this throws, the earlier
		 * values are kept.
		 */
		public void run(){
			try {
				mmo_list=mmoListCreator.run();
				items= new CharSequence[mmo_list.size()];
				for(int i=0;i<mmo_list.size();i++){
					items[i]=mmo_list.get(i).getTit();
				}
			}catch(Exception e){

			}
		}
	}

	public class LoadNews2 extends Thread{
		int pag;
		Activity att;
		public LoadNews2(int page,Activity act) {
			this.pag=page;
			this.att=act;
		}
		public void run(){
			try {
				// Past the last page run returns null, which adds nothing. Pages wait in news2,
				// so a refresh's load that overlaps a running one loses or repeats none.
				ArrayList<News> page=loader.run(url,pag,att);
				if(page!=null)
					synchronized(news2){ news2.addAll(page); }
				notifyMessage("update", "update");
			}catch(Exception e){
			}
			// Runs after the update message is posted, and also when loading throws, so the dialog
			// is always closed.
			myProgressDialog.dismiss();
		}
	}
	class CreateList extends Thread {
		public void run() {
			try{
				if(isNetworkAvailable()){
				// news is replaced by the fetched list, and the adapter is built on that same
				// object, so later news.addAll calls in the handler grow the adapter's own data.
				news=loader.run(url,0,act);
				adapter = new LazyAdapter(act, news,"news");
				// Posted only after adapter is assigned, because the handler attaches this field
				// to the list.
				notifyMessage("adapter", "adapter");
				notifyMessage("adView", "");
				myProgressDialog.dismiss();
			}else{
				myProgressDialog.dismiss();
				notifyMessage("error", "Network unavailable, check connections.");
			}
		}catch(Exception e){
			myProgressDialog.dismiss();
			notifyMessage("error", "Connection error, try again.");
}
		}
	}
}
