/*
 * Shows one news article. onCreate reads the "link" extra, sets up the views and the image loader,
 * and starts a worker thread only when a network is available. The worker downloads the article
 * page with Jsoup, pulls out its images, date and body, and reports each piece as a single-key
 * Bundle message. MyHandler handles those messages on the thread that created it and updates the
 * view matching the key present. Each image becomes a thumbnail that opens ImagePagerActivity at
 * its index with the full image list.
 */
package com.evdarex.mmorpg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TabNews extends Activity {
	private TextView tv, testo, data, titolo;
	/**
	 * The worker, created and started only when onCreate finds a network.
	 */
	myThread thr;
	private TextView osd;
	private MenuItem refresh;
	private RelativeLayout loadingBar;
	private AdView adView;
	/**
	 * This article's "link" extra, set in onCreate, so the link item works offline too.
	 */
	private String link;
	private ImageView img;
	/**
	 * Filled by the worker, one entry per article image. Each entry is set before the matching
	 * thumbnail message is sent, and the whole array is passed on a thumbnail click.
	 */
	private String[] imageList;
	private TranslateAnimation show_loadingBar = null;
	private TranslateAnimation hide_loadingBar = null;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoaderConfiguration config;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_news);
		// The worker reassigns this field from the same extras.
		link = getIntent().getStringExtra("link");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Look up the AdView as a resource.
		adView = (AdView) this.findViewById(R.id.adViewTabNews);
		tv = (TextView) findViewById(R.id.tv);
		testo = (TextView) findViewById(R.id.descrizione);
		data = (TextView) findViewById(R.id.data);
		titolo = (TextView) findViewById(R.id.titolo);
		img = (ImageView) findViewById(R.id.newsImage);

		setProgressBarIndeterminateVisibility(true);
		loadingBar = (RelativeLayout) findViewById(R.id.loadingBar);
		osd = (TextView) findViewById(R.id.loadMsg);
		testo.setText(Html.fromHtml("News source: www.mmorpg.com "));

		imageLoader = ImageLoader.getInstance();
		// Five loader threads at below-normal priority, with a memory cache limited to 2 * 1000 *
		// 1000 = 2,000,000 bytes.
		config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1000 * 1000))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
		// A stub drawable shows while loading, results are cached in memory and on disc, and
		// images fade in over 150 ms.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load).resetViewBeforeLoading(false)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(150)).build();

		imageLoader.init(config);
		imageLoader.init(ImageLoaderConfiguration
				.createDefault(getApplicationContext()));

		Utils utils = new Utils();
		show_loadingBar = utils.showLoadingBarAnimation(loadingBar);
		hide_loadingBar = utils.hideLoadingBarAnimation(loadingBar);

		// Created in onCreate, so its messages run on the thread that runs onCreate, where the
		// views are updated.
		Handler handler = new MyHandler();
		if (utils.isNetworkAvailable(this)) {
			thr = new myThread(handler);
			thr.start();

		} else {
			// Offline, no worker starts and only this message is shown.
			osd.setText("Can't connect to the server, check connections");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_news, menu);
		// Kept so the handler can show it when the worker sends "stopSpin".
		refresh = menu.findItem(R.id.menu_refresh);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection.

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.menu_refresh:
			// Restarts with the same intent so the title, link and image extras carry over.
			if (isNetworkAvailable()) {
				Intent i = getIntent();
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				finish();
				overridePendingTransition(0, 0);
				startActivity(i);
				overridePendingTransition(0, 0);
			} else {
				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setTitle("Network unavailable, check connections.");
				adb.setPositiveButton("Ok", null);
				adb.show();
			}
			break;
		case R.id.menu_news_link:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setData(Uri.parse(link));
			startActivity(intent);
			break;
		}
		// Every case except home, including refresh and link, falls through to super.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fetches the address's content and decodes it into a bitmap. Any exception, such as a null or
	 * malformed address or a decode failure, leaves the result null.
	 */
	public static Bitmap LoadImageFromWeb(String url) {
		Bitmap bitmap = null;
		try {
			InputStream is = (InputStream) new URL(url).getContent();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();

		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Each key present in a bundle is handled on its own, in the order below. The worker sends one
	 * key per message, except the thumbnail message, which carries "imgList" with "position".
	 */
	private class MyHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();

			// Ends the title-bar spinner and shows the refresh item.
			if (bundle.containsKey("stopSpin")) {
				setProgressBarIndeterminateVisibility(false);
				refresh.setVisible(true);
			}

			// The value "on" slides the loading bar in, and any other value slides it out.
			if (bundle.containsKey("spinner")) {
				if (bundle.get("spinner") == "on") {
					loadingBar.setAnimation(show_loadingBar);
					show_loadingBar.start();
				} else {
					loadingBar.setAnimation(hide_loadingBar);
					hide_loadingBar.start();
				}
			}

			if (bundle.containsKey("osd")) {
				osd.setText(bundle.getString("osd"));
			}

			// Sent only after the article has loaded, so the ad is requested after the content.
			if (bundle.containsKey("adView")) {
				AdRequest r = new AdRequest.Builder().build();
				adView.loadAd(r);
			}

			if (bundle.containsKey("error")) {
				AlertDialog.Builder adb = new AlertDialog.Builder(TabNews.this);
				adb.setTitle(bundle.getString("error"));
				adb.setPositiveButton("Ok", null);
				adb.show();
			}

			if (bundle.containsKey("titolo")) {
				String t = bundle.getString("titolo");
				titolo.setText(Html.fromHtml(t));
			}

			// Article HTML. The movement method and click flags make links inside it tappable.
			if (bundle.containsKey("int_articolo")) {
				String t = bundle.getString("int_articolo");
				tv.setText(Html.fromHtml(t));
				tv.setMovementMethod(LinkMovementMethod.getInstance());

				tv.setLinksClickable(true);
				tv.setFocusable(true);
				tv.setClickable(true);
				tv.setLongClickable(true);
			}

			if (bundle.containsKey("data_pub")) {
				String t = bundle.getString("data_pub");
				data.setText(Html.fromHtml(t));
			}

			if (bundle.containsKey("testo")) {
				String t = bundle.getString("testo");
				testo.setText(Html.fromHtml(t));
			}

			if (bundle.containsKey("bitmap")) {
				// The bitmap is null when LoadImageFromWeb failed, which leaves the image view
				// empty.
				img.setImageBitmap((Bitmap) bundle.getParcelable("bitmap"));
			}
			if (bundle.containsKey("imgList")) {
				// Thumbnail size of 130x80 dp converted to pixels
				Resources r = getResources();
				float scale = r.getDisplayMetrics().density;
				// Adding 0.5 rounds to the nearest pixel. At density 1.5, w = (int) 195.5 = 195
				// and h = (int) 120.5 = 120.
				int w = (int) (130 * scale + 0.5f);
				int h = (int) (80 * scale + 0.5f);
				ImageView imageView = new ImageView(TabNews.this);
				LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(w, h);
				vp.setMargins(2, 0, 2, 0);
				imageView.setLayoutParams(vp);
				imageView.setBackgroundResource(R.drawable.image_border);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The image's index becomes the view id, so the click listener passes that index
				// as "position".
				imageView.setId(bundle.getInt("position"));
				final View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TabNews.this.getBaseContext(), ImagePagerActivity.class);
						intent.putExtra("images", imageList);
						intent.putExtra("position", v.getId());
						TabNews.this.startActivity(intent);
					}

				};
				imageView.setOnClickListener(listener);
				LinearLayout l = (LinearLayout) findViewById(R.id.layoutImages);
				l.addView(imageView);
				// Loads the image into the new thumbnail asynchronously, using the stub and fade
				// options.
				imageLoader.displayImage(bundle.getString("imgList"), imageView, options);
				
			}

		}
	}

	class myThread extends Thread {
		private Handler handler;
		String title = "";
		String main_img;
		Connessioni connection = new Connessioni();
		boolean c = false;
		URL url;
		String target;
		Vector<String> idListCinema = new Vector<String>();

		public myThread(Handler handler) {
			this.handler = handler;
		}

		public void run() {

			// The spinner and status messages go first, so the loading bar shows before any
			// network work.
			notifyMessage("spinner", "on");
			notifyMessage("osd", "Downloading news page..");
			try {
				// Rereads the article title, link and main image address from the launching
				// intent.
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
					title = extras.getString("title");
					link = extras.getString("link");
					main_img = extras.getString("image");
				}

				final ImageView img = (ImageView) findViewById(R.id.newsImage);
				// Tapping the main image opens the article address in a browser.
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setData(Uri.parse(link));
						startActivity(intent);
					}

				};

				img.setOnClickListener(listener);

				notifyMessage("titolo", title);

				// The main image is downloaded on this thread and sent as a parcelable bitmap,
				// possibly null.
				Bitmap bitmap = LoadImageFromWeb(main_img);
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putParcelable("bitmap", bitmap);
				msg.setData(b);
				handler.sendMessage(msg);

				String ua = "Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.22 (KHTML, like Gecko) Chrome/25.0.1364.97 Safari/537.22";
				Document doc = null;
				try {
					url = new URL(link);
					// Allows up to 10000 ms. An IOException only reports an error, leaving doc
					// null so the empty-page branch runs.
					doc = Jsoup.connect(url.toString()).userAgent(ua)
							.timeout(10000).get();
				} catch (IOException e) {
					notifyMessage("osd", "Error while downloading page");
				}

				if (doc != null) {

					// Takes the img tags of the first element with class "news_newspost". The
					// counter i keeps each imageList slot equal to the "position" sent with it.
					Elements imgList = doc.getElementsByClass("news_newspost").first().getElementsByTag("img");
					if (!imgList.isEmpty()) {
						imageList = new String[imgList.size()];
						int i = 0;
						for (Element src : imgList) {
							String link = src.attr("src");
							imageList[i] = link;
							msg = handler.obtainMessage();
							b = new Bundle();
							b.putString("imgList", link);
							b.putInt("position", i);
							msg.setData(b);
							handler.sendMessage(msg);
							i++;
						}
						
					}
					// Removes those images from the post so the body HTML sent next has no inline
					// images.
					doc.getElementsByClass("news_newspost").first().getElementsByTag("img").remove();
					// The first element whose class attribute is exactly "news". The text of its
					// first h2 is shown as the publication date.
					Element info = doc.getElementsByAttributeValue("class", "news").first();

					String data_pub = info.getElementsByTag("h2").first().text();
					notifyMessage("data_pub", data_pub);
					// The HTML of every "news_newspost" element, after the images were removed.
					String testo_articolo = doc.getElementsByClass(
							"news_newspost").toString();
					notifyMessage("int_articolo", testo_articolo);
					// The empty value is only a signal, since the handler checks just for the key.
					notifyMessage("adView", "");
					notifyMessage("osd", "Done");
				} else
					notifyMessage("osd", "Ops! page is empty..");

				// Runs after both the loaded and the empty-page outcomes.
				notifyMessage("stopSpin", "");
				notifyMessage("spinner", "off");

			} catch (Exception e) {
				notifyMessage("stopSpin", "");
				notifyMessage("osd", "Ops! Something went wrong -_-'1");
			}
		}

		// Funzione chiamata dal thread per far aggiornare l'interfaccia grafica
		private void notifyMessage(String key, String value) {
			// Every call sends its own message. Messages sent to this handler are handled in the
			// order they were sent.
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putString(key, value);
			msg.setData(b);
			handler.sendMessage(msg);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Same check as the activity's other network test: true at the first CONNECTED network, false
	 * when none is connected or the service or list is null.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
			return false;
		}

		return false;
	}
}
