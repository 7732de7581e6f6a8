/*
 * Shows one game's overview page: a title and page URL stored as fragment arguments are read back
 * in onCreateView, and onActivityCreated checks the network before start() sets up the image
 * loader, slides in the loading bar and runs CreateOverview. That task downloads the page with
 * Jsoup on a background thread and stores an icon URL, a six-field info header and the body HTML
 * in fields of the fragment. Its onPostExecute then shows the icon, the header and the body on the
 * UI thread, and hides the loading bar. Every step reports its status through the osd text view.
 */
package com.evdarex.mmorpg.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.evdarex.mmorpg.MyFrag;
import com.evdarex.mmorpg.R;
import com.evdarex.mmorpg.Utils;

import java.io.IOException;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GameOverviewFragment  extends MyFrag {
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoaderConfiguration config;
	/**
	 * tv receives the rendered body HTML, data the multi-line info header and osd each status or
	 * error message.
	 */
	private TextView tv, data, osd;
	private ImageView img;
	/**
	 * icon, overview_text and header are written by CreateOverview on its background thread and
	 * read in onPostExecute; they stay null when the download or parsing stops before they are
	 * set.
	 */
	private String icon, overview_text, title, header;
	private String Url = "";
    private LinearLayout l;
	private Utils utils;
	private Activity activity;
	private RelativeLayout loadingBar;
	/**
	 * Both animations are built in start() and stay null when the network check fails.
	 */
	private TranslateAnimation show_loadingBar = null;
	private TranslateAnimation hide_loadingBar = null;
    String video, videoID, image;
    private String data_pub;
    /**
     * Argument keys shared by newInstance and onCreateView.
     */
    static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    static final String URL = "URL";

	@Override
	public String getTitle() {
		// Null until onCreateView has read the title from the arguments.
		return title;
	}

    /**
     * Create a new instance, providing the title and the page URL
     * as arguments.
     */
    public static GameOverviewFragment newInstance(String message, String UrL) {
    	GameOverviewFragment fragment = new GameOverviewFragment();

        Bundle bdl = new Bundle(1);
        bdl.putString(EXTRA_MESSAGE, message);
        bdl.putString(URL, UrL);
        // Arguments set here are kept by the framework when the fragment is recreated, so
        // onCreateView can read the title and URL from them each time.
        fragment.setArguments(bdl);

        return fragment;
    }

    /**
     * When creating, retrieve this instance's title and URL from its arguments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	if (savedInstanceState != null) {
    		Url = savedInstanceState.getString("mColorRes");
        }

        View v = inflater.inflate(R.layout.overview_fragment, container, false);
        title = getArguments().getString(EXTRA_MESSAGE);
        // The arguments supply the URL here, so this is the value start() later hands to the task.
        Url = getArguments().getString(URL);
        tv = (TextView) v.findViewById(R.id.tv);
        img = (ImageView) v.findViewById(R.id.icon);
        data = (TextView) v.findViewById(R.id.data);
        loadingBar = (RelativeLayout) v.findViewById(R.id.loadingBar);
    	osd = (TextView)v.findViewById(R.id.loadMsg);

        return v;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Stored under the same key that onCreateView checks in the restored bundle.
    	outState.putString("mColorRes", Url);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	utils = new Utils();
    	activity = getActivity();
    	
    	// Without a network only the error text is shown: the image loader, the loading bar and
    	// the download are never started.
    	if(utils.isNetworkAvailable(activity)) {
    		start();
    	}
    	else
    		osd.setText("Can't connect to the server, check connections");
    }
    
    
    private void start() {
    	 	    	
       	// ImageLoader is a process-wide singleton, and the options built below are applied per
       	// call in displayImage.
       	imageLoader = ImageLoader.getInstance();
       	
       	  	
       	// UNIVERSAL IMAGE LOADER SETUP
       	config = new ImageLoaderConfiguration.Builder(activity)
   			.threadPoolSize(5)
   			.threadPriority(Thread.MIN_PRIORITY + 2)
   			.denyCacheImageMultipleSizesInMemory()
   			.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1000 * 1000)) // 2 Mb
   			.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
   			.build();
       	   	
       	// DISPLAY IMAGE OPTIONS
   		options = new DisplayImageOptions.Builder()
   			.showStubImage(R.drawable.load)
   			.displayer(new FadeInBitmapDisplayer(300)) // fadein animation
			.resetViewBeforeLoading(false)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
   	
   		imageLoader.init(config);
       	imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
    	// Both animations target loadingBar; the hide one is started only in onPostExecute, once
    	// the task has ended.
    	show_loadingBar = utils.showLoadingBarAnimation(loadingBar);
    	hide_loadingBar = utils.hideLoadingBarAnimation(loadingBar);
    	
    	loadingBar.setAnimation(show_loadingBar);
        show_loadingBar.start();
       	
        CreateOverview cn = new CreateOverview();
    	// execute runs on AsyncTask's default serial executor, with the URL taken from the
    	// arguments.
    	cn.execute(Url);
    }
    
    private class CreateOverview extends AsyncTask<String, String, Void> { 
    	String link;
    	URL url;
    	
    	@Override
        protected void onPreExecute() {

		}
    	
    	@Override
    	protected Void doInBackground(String... params) {
    		
    		// Each message replaces the status text through onProgressUpdate, so only the latest
    		// one stays visible.
    		publishProgress("connecting...");
    		try{
        		link = params[0];
    			String ua = "Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.22 (KHTML, like Gecko) Chrome/25.0.1364.97 Safari/537.22";
    			url = new URL(link);
    			Document doc = null;

    			try {
    				publishProgress("downloading overview page...");
    	    		// Sends a desktop browser user agent and gives up after 10000 ms, that is 10
    	    		// seconds.
    	    		doc = Jsoup.connect(url.toString()).userAgent(ua).timeout(10000).get();
    			} catch(IOException e) {
    				// On failure doc stays null, the next message overwrites this one, the parsing
    				// block is skipped and the fields stay unset.
    				publishProgress("Error while downloading page");
    			}
   				publishProgress("elaborating data...");
    			if(doc != null) {
    				// first() returns null when no element has exactly this class value, so the
    				// next call throws and the outer catch reports it.
    				Element info = doc.getElementsByAttributeValue("class", "ninfo").first();
    				Elements info_elements = info.getElementsByTag("span");
    				
    				icon = doc.getElementsByClass("iconarea").first().getElementsByTag("img").attr("src");
    				Element text = doc.getElementsByAttributeValue("class", "body").first();
    				
    				info.getElementsByTag("img").remove();
    				info.getElementsContainingOwnText("Out of date info? Let us know!").remove();
					
    				// The header is built only when at least six spans exist; with spans "MMORPG"
    				// and "Fantasy" first, it starts "Type: MMORPG\nGenre: Fantasy". With fewer
    				// spans, header stays null.
    				if(info_elements.size() >= 6) {				
    					try {
    						header = "Type: " + info_elements.get(0).text() + "\n" +
    						"Genre: " + info_elements.get(1).text() + "\n" +
    						"Status: " + info_elements.get(2).text() + "\n" +
    						"Pub: " + info_elements.get(3).text() + "\n" +
    						"PVP: " + info_elements.get(4).text() + "\n" +
    						"Distribution: " + info_elements.get(5).text();
						} catch(Exception e) {
							header = "Can't retreive game data";
						}
    				}
    				// toString yields the element's outer HTML; only the exact tag "<li>" becomes
    				// "<p>", so every list item starts a paragraph in Html.fromHtml, while closing
    				// "</li>" tags stay as they are.
    				String formattedOverview = text.toString();
    				overview_text = formattedOverview.replace("<li>", "<p>");
    				
    				publishProgress("done");
    			}
    		}
    		catch(Exception e) {
    			// Any parsing failure lands here, including a missing iconarea or body element;
    			// fields assigned before the failure keep their values.
    			publishProgress("Ops! Something went wrong");
    		}
    		return null;
    	}
    	@Override
    	protected void onPostExecute(Void param) {
    		try{
    			// An exception from any of these three calls replaces the last progress text with
    			// the error message.
    			imageLoader.displayImage(icon, img, options);
    			tv.setText(Html.fromHtml(overview_text));
    			data.setText(header);
    		}
    		catch(Exception e) {
    			osd.setText("Ops! Something went wrong");
    			}

			// The bar is hidden whether or not the page was shown.
			loadingBar.setAnimation(hide_loadingBar);	
	        hide_loadingBar.start();

    	}

    	@Override
    	protected void onProgressUpdate(String... text) {

			// Only the first string of each publishProgress call is displayed.
			osd.setText(text[0]);
    	}
    }
}
