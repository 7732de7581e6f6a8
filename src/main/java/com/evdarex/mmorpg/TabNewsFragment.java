/*
 * Shows one news article. newInstance stores the page address, and onActivityCreated starts a
 * background task that downloads the page with Jsoup. The task writes imageList, data_pub and
 * testo_articolo into the fragment's fields. onPostExecute then copies those fields into the text
 * views and adds one thumbnail per image. The address is saved under "mColorRes" and read back in
 * onCreateView, so a recreated fragment loads the same page.
 */
package com.evdarex.mmorpg;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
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

import java.io.IOException;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TabNewsFragment extends Fragment {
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
	 * The address is kept only in a field, not in arguments, so after the system recreates the
	 * fragment it comes back only through the saved state.
	 */
	public static TabNewsFragment newInstance(String url) {
        TabNewsFragment f = new TabNewsFragment();
        f.Url = url;
        return f;
    }

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// On recreation the saved address replaces the field's default empty string before the
			// view is built.
			Url = savedInstanceState.getString("mColorRes");
		}

		View v = inflater.inflate(R.layout.tab_news, container, false);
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
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		// activity must be assigned before start, because the loader configuration is built from
		// it.
		start();
	}

	private void start() {
		// ImageLoader.getInstance returns one process-wide loader, shared with any other fragment
		// that uses it.
		imageLoader=ImageLoader.getInstance();
		// MIN_PRIORITY + 2 gives thread priority 3, and the memory cache is limited to 2 * 1000 *
		// 1000 = 2,000,000 bytes.
		config = new ImageLoaderConfiguration.Builder(activity)
		.threadPoolSize(5)
		.threadPriority(Thread.MIN_PRIORITY + 2)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1000 * 1000))
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.build();

		// While an image loads, the load drawable is shown; the image then fades in over 300 ms
		// and is cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.load)
		.displayer(new FadeInBitmapDisplayer(300))
		.resetViewBeforeLoading(false)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();

		imageLoader.init(config);
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		
		createNews cn = new createNews();
		// Url is the task's only parameter, read back as params[0].
		cn.execute(Url);
	}

	/**
	 * Runs in the background, writes its results into the outer fragment's fields, and leaves them
	 * to onPostExecute, which runs on the UI thread after doInBackground returns.
	 */
	private class createNews extends AsyncTask<String, String, Void> {

		String link;
		String target;
		URL url;
		private String[] params;
		String main_img;
		String title = "";

		@Override
		protected Void doInBackground(String... params) {
			// onProgressUpdate is empty, so these progress messages have no visible effect.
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
					// Wrapping the IOException sends it to the outer catch, which sets the error
					// text.
					throw new RuntimeException("Connection error ", e);
				}
				
				// Images come only from the first element with class news_newspost. If there is
				// none, first() yields null, the next call throws, and the outer catch handles it.
				Elements imgList = doc
						.getElementsByClass("news_newspost").first()
						.getElementsByTag("img");

				// For example, three img tags give a three-slot array holding their raw src values
				// in page order.
				if (!imgList.isEmpty()) {
					imageList = new String[imgList.size()];
					int i = 0;
					for (Element element : imgList) {
						String link = element.attr("src");
						imageList[i] = link;
						i++;
					}

				} else {
					imageList = new String[0];
				}

				// Matching on the exact attribute value "info" skips elements whose class list
				// holds more than that one name.
				Element info = doc.getElementsByAttributeValue("class", "info")
						.first();

				data_pub = info.getElementsByTag("h3").text();
				// Elements.text joins the text of every news_newspost element, not only the first
				// one.
				testo_articolo = doc.getElementsByClass("news_newspost").text();
				
				publishProgress("done");

			} catch (Exception e) {
				e.printStackTrace();
				// Only the text is replaced here; fields already set before the exception keep
				// their values.
				testo_articolo = "Ops! Something went wrong -_-'";
			}

			return null;

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(String... text) {
		}

		@Override
		protected void onPostExecute(Void params) {

			data.setText(data_pub);
			tv.setText(testo_articolo);
			titolo.setText(title);
			
			// imageList stays null when loading the page failed, and the thumbnails need the
			// fragment still attached to its activity.
			if(imageList != null && imageList.length!=0 && isAdded()){
				for(int i=0; i<imageList.length;i++){
				// The index i becomes the view id, which the click handler passes on as the pager
				// position.
				createImage(imageList[i], i);
				}
				}
			
		}
	}
	
	/**
	 * Turns 170 by 120 dp into pixels with rounding; at density 2.0 this gives 170*2+0.5=340.5, so
	 * w is 340 and h is 240. The 2-pixel margins are not scaled.
	 */
	public void createImage(String link, int id){
		
		Resources r = getResources();
		float scale=r.getDisplayMetrics().density;
		int width=170;
		int height=120;
		final int w = (int) (width * scale + 0.5f);
		final int h = (int) (height * scale + 0.5f);
		
		final ImageView imageView=new ImageView(getActivity());
		final LinearLayout.LayoutParams vp=new LinearLayout.LayoutParams(w,h);
		vp.setMargins(2, 0, 2, 0);
		imageView.setLayoutParams(vp);
		imageView.setBackgroundResource(R.drawable.image_border);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The id equals the image's index in imageList, which is what the click handler reads
		// back.
		imageView.setId(id);
		
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
				// The whole array goes to the pager, so it can page through every image starting
				// from the tapped one.
				intent.putExtra("images", imageList);
				intent.putExtra("position",v.getId());
				startActivity(intent);
				
			}
		});

		
		// The view is added before loading starts, so the stub drawable appears at once.
		l.addView(imageView);
		imageLoader.displayImage(link, imageView, options);
}
	
}
