/*
 * Shows a single video page. It downloads the page's HTML with Jsoup on a background task and
 * extracts a title, a description and a YouTube link. It then fills the views and makes the
 * preview image open the video. newInstance stores the page URL and image URL, and onCreateView
 * restores them and binds the views. onActivityCreated checks the network and calls start, which
 * sets up the image loader, shows the loading bar and runs createVideo. The task writes the
 * fragment's testo_articolo, video and videoID fields, and onPostExecute later reads them back on
 * the UI thread.
 */
package com.evdarex.mmorpg.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.evdarex.mmorpg.R;
import com.evdarex.mmorpg.Utils;

import java.io.IOException;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TabVideoFragments extends Fragment{

	private TextView tv,titolo;
	private LinearLayout l;
	private ImageView img;
	private ImageLoader imageLoader; 
	private DisplayImageOptions options;
	private ImageLoaderConfiguration config;
	private TextView testo;
	private MenuItem refresh;
	private RelativeLayout loadingBar;
	private TranslateAnimation show_loadingBar = null;
	private TranslateAnimation hide_loadingBar = null;
	private TextView osd;
	private Activity activity;
	private String testo_articolo;
	private String image;
	private String title;
	private Utils utils;
	String video;
	private String[] imageList;
	private String data_pub;
	String videoID;
	private String Url = "";
	/**
	 * The URL and image are set straight on the new instance rather than in an arguments Bundle,
	 * so onSaveInstanceState is what keeps them across recreation.
	 */
	public static TabVideoFragments newInstance(String url, String img) {
		TabVideoFragments fragment = new TabVideoFragments();
		fragment.Url = url;
		fragment.image = img;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restores the page URL and the preview image saved in onSaveInstanceState, because
			// the fields set by newInstance do not survive recreation.
			Url = savedInstanceState.getString("mColorRes");
			image = savedInstanceState.getString("image");
		}
		View v = inflater.inflate(R.layout.tab_video,container, false);
		tv = (TextView)v.findViewById(R.id.tv);
		testo = (TextView)v.findViewById(R.id.descrizione);
		titolo = (TextView)v.findViewById(R.id.titolo);
		l = (LinearLayout)v.findViewById(R.id.layoutImages);
		img = (ImageView)v.findViewById(R.id.videoImage);
		loadingBar = (RelativeLayout)v.findViewById(R.id.loadingBar);
		osd = (TextView)v.findViewById(R.id.loadMsg);

		return v;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys must match the ones read back in onCreateView.
		outState.putString("mColorRes", Url);
		outState.putString("image", image);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		utils = new Utils();
		activity=getActivity();
		// With no network, no task runs and only the message is shown.
		if(utils.isNetworkAvailable(activity)){
			start();
		}else{
			osd.setText("Can't connect to the server, check connections");
		}
	}
	/**
	 * Needs the views bound in onCreateView and the activity set in onActivityCreated, so it may
	 * only run after both.
	 */
	private void start(){
		imageLoader=ImageLoader.getInstance();
		// Five loader threads at below-normal priority, with a frequency-limited memory cache of
		// 2,000,000 (2 * 1000 * 1000) bytes.
		config = new ImageLoaderConfiguration.Builder(activity)
		.threadPoolSize(5)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1000 * 1000))
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.build();
		// While loading, the image view shows the load drawable, then fades in over 300 ms, and
		// the result is cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.load)
		.displayer(new FadeInBitmapDisplayer(300))
		.resetViewBeforeLoading(false)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		imageLoader.init(config);
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity));

		// Both animations are built now, but only the show one starts here; the hide one is
		// started in onPostExecute.
		show_loadingBar = utils.showLoadingBarAnimation(loadingBar);
		hide_loadingBar = utils.hideLoadingBarAnimation(loadingBar);
		loadingBar.setAnimation(show_loadingBar);
		show_loadingBar.start();

		createVideo cn = new createVideo();
		cn.execute(Url);
	}	
	
	public void watchYoutubeVideo(String id){
		try {
		    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
		    startActivity(intent);
		} catch (ActivityNotFoundException ex) {
		    Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v="+id));
		    startActivity(intent);
		}
	}
	/**
	 * Takes the page URL, publishes status strings as progress, and returns the video id.
	 */
	private class createVideo extends AsyncTask<String, String, String>{
		Document doc;
		String target,link;
		URL url;
		String title="";
		String main_img;
		private String[] params;
		/**
		 * A link containing this prefix selects the first parsing layout below.
		 */
		String general_vid = "http://www.mmorpg.com/showVideo.cfm/videoId";

		@Override
		protected void onPreExecute() {
		}	

		@Override
		protected String doInBackground(String... params) {
			// Each progress string goes through onProgressUpdate to osd on the UI thread.
			publishProgress("connecting...");
			try {
				link = params[0];
				String ua = "Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.22 (KHTML, like Gecko) Chrome/25.0.1364.97 Safari/537.22";
				url = new URL(link);
				doc = null;
				try {
					publishProgress("downloading video page...");
					doc = Jsoup.connect(url.toString())
							.userAgent(ua)
							.timeout(10 * 1000)
							.get();
				} catch (IOException e) {
					publishProgress("Error while downloading page");
				}
				publishProgress("elaborating data...");
				if (doc != null){
					// Both layouts read h1 as the title and h2 as the description. They differ
					// only in the container: the element with id sectionHeader, or the first
					// element with class videos.
					if (link.contains(general_vid)){
						Element info= doc.getElementById("sectionHeader");
						title = info.getElementsByTag("h1").text();
						testo_articolo = info.getElementsByTag("h2").text();
						Elements ele = doc.getElementsByAttributeValue("class", "details").first().getElementsByTag("a");
						video = ele.last().text();
					}else{
						Element info= doc.getElementsByAttributeValue("class", "videos").first();
						title = info.getElementsByTag("h1").text();
						testo_articolo = info.getElementsByTag("h2").text();
						Elements ele = doc.getElementsByAttributeValue("class", "details").first().getElementsByTag("a");
						video = ele.last().text();
					}
					// the YouTube id is what follows the short-link prefix
					videoID = video.replace("http://youtu.be/", "");
					publishProgress("done");
				}
			} catch (Exception e){
				publishProgress("Ops! Something went wrong");
			}
			return videoID;
		}
		/**
		 * Only the first string of each update is shown.
		 */
		protected void onProgressUpdate(String... text) {
			osd.setText(text[0]);  
		}
		@Override
		protected void onPostExecute(final String vid) {
			// Any exception while filling the views replaces the status with an error message
			// instead of crashing.
			try {
				tv.setText(Html.fromHtml(testo_articolo));
				titolo.setText(title);
				imageLoader.displayImage(image, img, options);
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						watchYoutubeVideo(vid);
					}
				});
				//a questo punto posso fare scomparire il loadingBar
				loadingBar.setVisibility(View.GONE);

			} catch (Exception e) {
				osd.setText("Ops! Something went wrong");
			}
			// Runs on both the success and the failure path, so the bar is always animated out.
			loadingBar.setAnimation(hide_loadingBar);
			hide_loadingBar.start();

		}
	}
	
}
