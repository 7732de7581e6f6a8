/*
 * Shows one video page. newInstance stores the page address and a preview image address. A
 * background task downloads the page and reads the title, the description and a link whose "v"
 * query parameter is the video id. Which of two page layouts it parses depends on whether the
 * address contains the showVideo prefix. onPostExecute fills the text views, loads the preview
 * into img, and makes tapping it open the video in an app or, failing that, in a browser.
 */
package com.evdarex.mmorpg.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.evdarex.mmorpg.R;

import java.io.IOException;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class AllNewsFragment extends Fragment {
	private TextView tv;
	private TextView testo;
	private TextView data;
	private TextView titolo;
	private LinearLayout l;
	private ImageView img;
	private String Url = "";

	private Activity activity;
	private String testo_articolo;
	private String data_pub;
	private String[] imageList;
	private String title;
	private MenuItem refresh;
	private DisplayImageOptions options;
	private ImageLoaderConfiguration config;
	private ImageLoader imageLoader;
	private String image;

	/**
	 * url and img are kept in fields, and onSaveInstanceState stores both for a recreation.
	 */
	public static AllNewsFragment newInstance(String url, String img) {
        AllNewsFragment f = new AllNewsFragment();
        f.Url = url;
        f.image = img;
        return f;
    }

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			Url = savedInstanceState.getString("mColorRes");
			// The preview image address is restored alongside the page address, under its own key.
			image = savedInstanceState.getString("image");
		}

		View v = inflater.inflate(R.layout.tab_video, container, false);
		tv = (TextView) v.findViewById(R.id.tv);
		testo = (TextView) v.findViewById(R.id.descrizione);
		data = (TextView) v.findViewById(R.id.data);
		titolo=(TextView) v.findViewById(R.id.titolo);
		l=(LinearLayout) v.findViewById(R.id.layoutImages);
		img=(ImageView) v.findViewById(R.id.newsImage);

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mColorRes", Url);
		outState.putString("image", image);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		start();
	}

	private void start() {
		imageLoader=ImageLoader.getInstance();
		config = new ImageLoaderConfiguration.Builder(activity)
		.threadPoolSize(5)
		.threadPriority(Thread.MIN_PRIORITY + 2)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1000 * 1000))
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.build();

		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.load)
		.displayer(new FadeInBitmapDisplayer(300))
		.resetViewBeforeLoading(false)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();

		imageLoader.init(config);
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		
		createList cn = new createList();
		// The task receives Url as params[0].
		cn.execute(Url);
	}

	/**
	 * The video id comes back as the task result, while the title and description reach
	 * onPostExecute through the field title and the outer testo_articolo.
	 */
	private class createList extends AsyncTask<String, String, String> {

		String link;
		String target;
		URL url;
		private String[] params;
		String main_img;
		String title = "";
		String vid;
		/**
		 * Any page address containing this prefix, such as the prefix followed by a number, takes
		 * the first parsing branch.
		 */
		String general_vid = "http://www.mmorpg.com/showVideo.cfm/videoId";

		@Override
		protected String doInBackground(String... params) {
			publishProgress("connecting...");
			try {
				link = params[0];

				String ua = "Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.22 (KHTML, like Gecko) Chrome/25.0.1364.97 Safari/537.22";
				url = new URL(link);

				Document doc = null;
				try {
					doc = Jsoup.connect(url.toString()).userAgent(ua)
							.timeout(10 * 1000).get();
				} catch (IOException e) {
					throw new RuntimeException("Connection error ", e);
				}
				if (link.contains(general_vid)) {
					// getElementById returns null when no such element exists; the next call then
					// throws and the outer catch handles it.
					Element info = doc.getElementById("sectionHeader");
					title = info.getElementsByTag("h1").text();
					testo_articolo = info.getElementsByTag("h2").text();
					// The href of the second anchor is used; get(1) throws when there are fewer
					// than two anchors.
					link = doc.getElementsByAttributeValue("class", "videoplayer player").first().
							getElementsByTag("a").get(1).attr("href");
					
					vid = Uri.parse(link).getQueryParameter("v");
					
				} else {
					// Matching on the exact attribute value "videos" skips elements whose class
					// list holds more than that one name.
					Element info = doc.getElementsByAttributeValue("class",
							"videos").first();
					title = info.getElementsByTag("h1").text();
					testo_articolo = info.getElementsByTag("h2").text();
					doc.getElementsByAttributeValue("class", "details").first().getElementsByTag("a");
					// As in the other branch, the href of the second anchor is used, here inside
					// the first element with class "details".
					link = doc.getElementsByAttributeValue("class", "details").first().getElementsByTag("a").get(1).attr("href");
					vid = Uri.parse(link).getQueryParameter("v");
				}

				publishProgress("done");

			} catch (Exception e) {
				e.printStackTrace();
				// Any title already read before the failure is kept and still shown.
				testo_articolo = "Ops! Something went wrong";
			}
			// vid stays null if any step above threw, and the image then opens nothing.
			return vid;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(String... text) {
		}

		@Override
		protected void onPostExecute(final String vid) {

			data.setText(data_pub);
			// title is this task's own field, which starts as an empty string and is set only when
			// parsing gets that far.
			tv.setText(testo_articolo);
			titolo.setText(title);
			
			// The preview is loaded whether or not parsing succeeded, since its address comes from
			// newInstance and not from the page.
			imageLoader.displayImage(image, img,
					options);

			if (vid != null)
			img.setOnClickListener(new View.OnClickListener() {
				

				@Override
				public void onClick(View v) {

					String videoId = vid;

					// When no installed app handles the vnd.youtube scheme, the same id is opened
					// as a web address.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
					try {
						startActivity(i);
					} catch (ActivityNotFoundException ex) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId)));
					}

				}
			});

		}
	}
	
}
