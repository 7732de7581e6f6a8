package com.evdarex.mmorpg;

import android.app.Activity;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Scrapes one page of news items into News objects.
 */
public class LoadNews {
	public static final String def="http://www.mmorpg.com/newsroom.cfm";
	Document doc;
	List<Object> elementiBase;
	String strTitle;
	Vector<String> Locandine=new Vector<String>();
	Vector<String> elenco3=new Vector<String>();
	public LoadNews() {

	}
	/**
	 * Fetches indirizzo + "/page/" + page and parses div.newsitem blocks. Each call returns a new
	 * list holding that page alone, so a list that an adapter shows is never changed here.
	 * Returns null when no item matched, and throws when the page can't be fetched or parsed.
	 */
	public ArrayList<News> run(String indirizzo,int page,Activity act){
		ArrayList<News> news=new ArrayList<News>();
		try {
			URL Url = new URL(indirizzo+"/page/"+page);
			Document doc = null;
			try {
				// Connect to the web site
				doc = Jsoup.connect(Url.toString())
						.userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:17.0) Gecko/17.0 Firefox/17.0").timeout(10000)
						.get();
			} catch (IOException e) {
				// A failed fetch leaves doc null, so the select below throws to the caller.
				e.printStackTrace();
			}
			Elements elenco_articoli= doc.select("div.newsitem");
			if(elenco_articoli.size()==0){
				return null;	
			}else{
				for(Element src:elenco_articoli){
					News notizia=new News();
					Element info=src.getElementsByAttributeValue("class", "info").first();
					String titolo=info.getElementsByTag("h1").text();
					String author=info.getElementsByTag("h3").text();
					notizia.setAuthor(author);
					// The link is the first element inside .fimfo whose own text contains
					// "permalink".
					Element linkElement=src.getElementsByClass("fimfo").first().getElementsContainingOwnText("permalink").first();
					String link=linkElement.attr("href");
					notizia.setLink(link);
					Elements img=src.getElementsByAttributeValue("class", "icon");
					// Every icon URL is recorded in Locandine, but when there are several icons
					// the last one becomes the item's image.
					for(Element img1:img){
						String Locandina=img1.getElementsByTag("img").attr("src");
						Locandine.add(Locandina);
						notizia.setImg(Locandina);
					}
					elenco3.add(titolo);
					notizia.setTitle(titolo);
					news.add(notizia);
				}
			}
		}catch(Exception e){
			throw new RuntimeException(e);
		}
		return news;
	}
}
