/*
 * Builds a home screen with a headline story, a grid of further news and a grid of latest videos.
 * start configures the loading-bar animations and the shared ImageLoader, reads from the default
 * preferences how many news and videos to fetch, and runs AsyncNewsLoader and AsyncVideoLoader in
 * parallel. Each task downloads in doInBackground, shows progress text in osd, then in
 * onPostExecute fills its grid and sets click listeners that open TabNews or TabVideo with link,
 * image and title extras. The shared done flag lets whichever task finishes second hide the
 * loading bar.
 */
package com.evdarex.mmorpg;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class Intro extends Fragment{
	private RelativeLayout loadingBar;
	private TextView osd, latestVideo,latestNews,newsBig ;
	private Activity activity;
	private ExpandableHeightGridView myGrid,myVideoGrid;
	private ScrollView scrollView;
	private ImageView imgNewsBig;
	//Animation
	private TranslateAnimation show_loadingBar=null;
	private TranslateAnimation hide_loadingBar=null;
	/**
	 * Counts of videos and news items to request; start replaces both defaults with the stored
	 * preferences when a network is available.
	 */
	private int video_number= 4;
	private int news_number= 4;
	private LazyGridAdapter adapter = null;
	private LazyGridAdapter v_adapter = null;
	private RelativeLayout latestNewsContainer;
	/**
	 * Passed to the news and video tasks as params[0].
	 */
	private String url = "http://www.mmorpg.com/newsroom.cfm";
	private String url2 = "http://www.mmorpg.com/videos.cfm/view/basic";
	/**
	 * Shared by both loaders. Whichever finishes first, loaded or not, sets it, and the second one
	 * hides the loading bar. Both onPostExecute calls run on the main thread, so they never overlap.
	 */
	private Boolean done=false;
	private ImageLoader imageLoader;
	private ImageLoaderConfiguration config;
	private DisplayImageOptions options;
	
	/**
	 * Called from onActivityCreated after onCreateView has found the views, since it animates
	 * loadingBar and writes to osd.
	 */
	private void start(){
		Utils utils = new Utils();
		show_loadingBar=utils.showLoadingBarAnimation(loadingBar);
		hide_loadingBar=utils.hideLoadingBarAnimation(loadingBar);
		
		//Reading the shared preferences
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		
		//Init the image loaders
		imageLoader = ImageLoader.getInstance();
		/** Setup for the ImageLoader. **/
		config = new ImageLoaderConfiguration.Builder(activity)
		.threadPoolSize(5)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1000 * 1000))
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.build();
		
		// Used for the headline image: a 300 ms fade-in and caching in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.displayer(new FadeInBitmapDisplayer(300))
		.resetViewBeforeLoading(false)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
		imageLoader.init(config);
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		
		
		
		// The bar slides in before the network check; only the loaders' onPostExecute hides it
		// again.
		loadingBar.setAnimation(show_loadingBar);
		show_loadingBar.start();
		if(utils.isNetworkAvailable(activity)){
			// Preferences hold the counts as strings, which are parsed here; "4" is used when a
			// key is missing.
			String pref =sharedPrefs.getString("news_number","4");
			news_number = Integer.parseInt(pref);
			String vid = sharedPrefs.getString("video_number","4");
			video_number = Integer.parseInt(vid);
			AsyncNewsLoader anl = new AsyncNewsLoader();
			AsyncVideoLoader avl = new AsyncVideoLoader();
			// THREAD_POOL_EXECUTOR lets both downloads run at the same time instead of one after
			// another on the default serial executor.
			anl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
			avl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url2);
		}
		else 
			osd.setText("Can't reach the server, check connections");
	
	}
	
	public static Intro newInstance(int resourceId, Activity act) {
		Intro fragment = new Intro();
		return fragment;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		// Both branches set the title and call start; a restored state also puts the text saved
		// under "Back" back into osd.
		if(savedInstanceState!=null){
			osd.setText(savedInstanceState.getString("Back"));
			activity = getActivity();
			activity.setTitle("Mmo News");
			start();
		}
		else{
			activity = getActivity();
			activity.setTitle("Mmo News");
			start();
		}
	}
     
      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container,
              Bundle savedInstanceState) {
          // Only inflates and finds the views; loading waits for onActivityCreated, when
          // getActivity is available.
          View v = inflater.inflate(R.layout.intro_xml, container, false);
          
          this.loadingBar=(RelativeLayout)v.findViewById(R.id.loadingBar);
  		
          this.osd=(TextView)v.findViewById(R.id.loadMsg);
          this.latestVideo = (TextView)v.findViewById(R.id.latestVideo);
          this.latestNews = (TextView)v.findViewById(R.id.lnText);
          this.newsBig = (TextView)v.findViewById(R.id.textBig);
          this.imgNewsBig = (ImageView)v.findViewById(R.id.imageBig);
  		
          this.myGrid=(ExpandableHeightGridView)v.findViewById(R.id.myGrid);
          this.myVideoGrid=(ExpandableHeightGridView)v.findViewById(R.id.myVideoGrid);
          this.latestNewsContainer=(RelativeLayout)v.findViewById(R.id.latest_news_container);
          this.scrollView=(ScrollView)v.findViewById(R.id.scrollViewIntro);
		
             
          return v;
      }
      
      @Override
      public void onSaveInstanceState (Bundle outState){
    	  super.onSaveInstanceState(outState);
    	  // Lets onActivityCreated recognise a restored fragment and show this text in osd.
    	  outState.putString("Back","back" );
      }
      private class AsyncVideoLoader extends AsyncTask<String, String, ArrayList<News>>{
          IntroVideoLoader ivl = new IntroVideoLoader();
          private ArrayList<News> news=new ArrayList<News>();

	  		@Override
	  		protected void onPreExecute(){
	  				
	  		}
	  		@Override
	  		protected ArrayList<News> doInBackground(String... params){
	  			    // publishProgress hands the text to onProgressUpdate on the main thread, where
	  			    // osd is updated.
	  			    publishProgress("connecting...");
	  			try{
	  				// If this throws, the task returns null, so onPostExecute reports the error.
	  				news=ivl.run(params[0],0,video_number,-1);
	  				publishProgress("done");
	  			
	  				}catch (Exception e) {
	  					e.printStackTrace();
	  					news=null;
	  				}
	  			return news;
	  		}
	  		@Override
	  		protected void onProgressUpdate(String... text) {
	  			osd.setText(text[0]);
	  		}
	  		
	  		@Override
	  		protected void onPostExecute(final ArrayList<News> news) {
	  			try{
	  				// A non-null list fills the video grid and sets up item clicks; null leads to
	  				// the error branch below.
	  				if(news!=null){
	  					latestVideo.setText("Latest Video");
				    	v_adapter=new LazyGridAdapter(activity,  news);
				    	myVideoGrid.setAdapter(v_adapter);
				    	myVideoGrid.setExpanded(true);
				    	myVideoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				    		
				        	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				        		
				        		// The listener reads the list given to onPostExecute, the same
				        		// list the adapter shows, so positions match.
				        		final String link=news.get(position).getLink().toString();
				        		final String img=news.get(position).getImg().toString();
				        		final String title=news.get(position).getTit().toString();
				        		
				        		Intent intent=new Intent(activity,TabVideo.class);
				        		intent.putExtra("link", link);
				        		intent.putExtra("image", img);
				        		intent.putExtra("title",title);
				        		startActivityForResult(intent, 0);
				        		
				        		
				        	}
				       });
			    		
				    	osd.setText("video loaded");
				    	// Example: if the video task ends first, done is false, so it shows
				    	// "loading news.." and sets done; when the news task ends it finds done
				    	// true and hides the bar.
				    	if(done){
			    			loadingBar.setAnimation(hide_loadingBar);
			                hide_loadingBar.start();
				    	}else{
				    		osd.setText("loading news..");
				    		done=true;
				    	}
			    	
	  				}
	  				else{
	  					osd.setText("Error while downloading latest video");
	  					if(done){
	  						loadingBar.setAnimation(hide_loadingBar);
	  						hide_loadingBar.start();
	  					}else done=true;
	  				}
	  				}catch (Exception e) {
	  					// An exception while building the grid only changes the status text, and
	  					// done keeps its value.
	  					osd.setText("Error while downloading latest video");
					}
		    	
				
	  		}
	  	}
      
      
      private class AsyncNewsLoader extends AsyncTask<String, String, ArrayList<News>>{
          introNewsLoader inl = new introNewsLoader();
          private ArrayList<News> news=new ArrayList<News>();
          private String resp;
            

	  		@Override
	  		protected void onPreExecute(){
	  				
	  		}
	  		@Override
	  		protected ArrayList<News> doInBackground(String... params){
	  			    publishProgress("connecting...");
	  			try{
	  				// news_number is the value start read from the preferences.
	  				news=inl.run(params[0],news_number);
	  				publishProgress("done");
	  			
	  			
	  				}catch (Exception e) {
	  					 // The message is kept in resp and news is returned as it stands, which
	  					 // starts out as an empty list, not null.
	  					 resp = e.getMessage();
	  				}
	  			return news;
	  		}
	  		@Override
	  		protected void onProgressUpdate(String... text) {
	  			    osd.setText(text[0]);
	  		}
	  		
	  		@Override
	  		protected void onPostExecute(final ArrayList<News> news) {
	  			try{
	  				// The heading is set before the null check, so it appears even when loading
	  				// fails.
	  				latestNews.setText("Latest News");
	  				if(news!=null){
	  					// The first item becomes the headline: its image is shown center-cropped
	  					// when the image address is non-empty, otherwise its icon is shown.
	  					if(!"".equals(news.get(0).getImg())){
	  						imageLoader.displayImage(news.get(0).getImg(), imgNewsBig, options);
	  						imgNewsBig.setScaleType(ImageView.ScaleType.CENTER_CROP);	    	  					
	  					}
	  					else{
	    	  					imageLoader.displayImage(news.get(0).getIcon(), imgNewsBig, options);
	    	  				  }
	  					// The headline is kept in n and removed before the grid adapter is built,
	  					// so if four items arrive the grid shows the other three and grid
	  					// positions line up with the list.
	  					final News n = news.get(0);
	  					news.remove(0);
	  					adapter=new LazyGridAdapter(activity,  news);
	  					latestNewsContainer.setVisibility(View.VISIBLE);
	  					myGrid.setAdapter(adapter);
	  					myGrid.setExpanded(true);
				    	myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				    		
				        	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				        		
				        		final String link=news.get(position).getLink().toString();
				        		// Grid clicks pass the item's icon as the image extra, while the
				        		// video grid passes img.
				        		final String img=news.get(position).getIcon().toString();
				        		final String title=news.get(position).getTit().toString();
				        		
				        		Intent intent=new Intent(activity,TabNews.class);
				        		intent.putExtra("link", link);
				        		intent.putExtra("image", img);
				        		intent.putExtra("title",title);
				        		startActivityForResult(intent, 0);
				        		
				        		
				        	}
				       });
			    	newsBig.setText(n.getTit());
	  					// Tapping the headline image opens TabNews for n, which was captured
	  					// before it was removed from the list.
	  					imgNewsBig.setOnClickListener(new View.OnClickListener(){
	    		        	public void onClick(View v){
	    		        		final String link=n.getLink().toString();
	    		        		final String img=n.getIcon().toString();
	    		        		final String title=n.getTit().toString();
	    		        		
	    		        		Intent intent=new Intent(activity,TabNews.class);
	    		        		intent.putExtra("link", link);
	    		        		intent.putExtra("image", img);
	    		        		intent.putExtra("title",title);
	    		        		startActivityForResult(intent, 0);
	    		        		
	    		        		
	    		        	  
	  						}
	  						});
	  					osd.setText("news loaded");
	  					if(done){
	  						loadingBar.setAnimation(hide_loadingBar);
	  						hide_loadingBar.start();
	  					 }else{
	  					 	osd.setText("loading video..");
	  					 	done=true;
	  					 }
	  				}
	  				else{
			    		osd.setText("Error while downloading news");
	  					if(done){
	  						loadingBar.setAnimation(hide_loadingBar);
	  						hide_loadingBar.start();
	  					}else done=true;
	  				}
	  				}catch (Exception e) {
					// Any exception here, such as get(0) on an empty list, replaces the status
					// text with a generic message.
					osd.setText("Ops! Something went wrong -_-'");
				}
		    	
				
	  		}
	  	}
}
