/*
 * Downloads a news list page and turns up to num of its div.newsitem entries into News objects.
 * Each holds the title, author, permalink, first body image and icon. run returns null when any
 * step throws or when no item was read. It also appends every title and icon to this instance's
 * vectors, which grow across calls.
 */
package com.evdarex.mmorpg;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class introNewsLoader {

	Document doc;
	List<Object> elementiBase;
	String strTitle;
	Vector<String> Locandine = new Vector<String>();
	Vector<String> elenco3 = new Vector<String>();

	// Url di default
	public static final String def = "http://www.mmorpg.com/newsroom.cfm";

	public ArrayList<News> run(String indirizzo, int num) {

		ArrayList<News> news = new ArrayList<News>();
		try {
			
			URL Url = new URL(indirizzo);
			
			Document doc= null;
			try {
				doc = Jsoup
						.connect(Url.toString())
						.userAgent(
								"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:17.0) Gecko/17.0 Firefox/17.0")
						.timeout(15 * 1000).get();
			} catch (IOException e1) {

				e1.printStackTrace();
			}

			// If the download failed, doc is still null, so this line throws and the outer catch
			// returns null.
			Elements elenco_articoli = doc.select("div.newsitem");

			// If the page has fewer than num items, all of them are taken; with none, run returns
			// null.
			for (int i = 0; i < num && i < elenco_articoli.size(); i++) {
			
			News notizia = new News();
			
			Element info = elenco_articoli.get(i)
						.getElementsByAttributeValue("class", "info").first();
			String titolo = info.getElementsByTag("h1").text();
			String author = info.getElementsByTag("h3").text();
			notizia.setAuthor(author);
			
			// The permalink is the first element inside class fimfo whose own text contains
			// "permalink".
			Element linkElement = elenco_articoli.get(i).getElementsByClass("fimfo").first().getElementsContainingOwnText("permalink").first();
			String link = linkElement.attr("href");
			notizia.setLink(link);
			
			// Elements.attr returns the src of the first matched img that has one, or an empty
			// string when there is none.
			String img = elenco_articoli.get(i)
						.getElementsByAttributeValue("class", "body").first()
						.getElementsByTag("img").attr("src");
			
			notizia.setImg(img);
						
			Elements icon = elenco_articoli.get(i)
		    		.getElementsByAttributeValue("class","icon");
			
			// Every icon is added to Locandine, but each call to setIcon overwrites the last, so
			// the News keeps only the final icon.
			for(Element img1 : icon){
		    			String Locandina = img1.getElementsByTag("img").attr("src");
		    			Locandine.add(Locandina);
		    			notizia.setIcon(Locandina);

		    		}
			
			
			// elenco3 and Locandine belong to the instance, so repeated calls keep appending to
			// them.
			elenco3.add(titolo);
					notizia.setTitle(titolo);

					news.add(notizia);

			}

		} catch (Exception e) {
			return null;
		}

		return news.isEmpty() ? null : news;

	}

}
