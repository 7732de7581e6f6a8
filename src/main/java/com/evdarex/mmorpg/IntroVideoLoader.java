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

public class IntroVideoLoader {
	Document doc;
	String strTitle;
	public String url_page;
	private List<Object> elementiBase;
	private Vector<String> Locandine=new Vector<String>();
	private Vector<String> elenco3=new Vector<String>();
	private int num_page;
	private int v_number;
	public IntroVideoLoader() {

	}
	/**
	 * Fetches indirizzo + "/page/" + page and turns each matched item into a News. A
	 * _checkifplaylist of -1 selects div.entry blocks, and any other value selects div.video.
	 * Each call returns a new list holding that page alone, so a list that an adapter shows is
	 * never changed here. Returns null when nothing matched or nothing could be read; when a
	 * later item can't be read, the items before it.
	 */
	public ArrayList<News> run(String indirizzo,int page,int numnews, int _checkifplaylist){
		ArrayList<News> list = null;
		ArrayList<News> video=new ArrayList<News>();
		try {
			num_page=page;
			url_page=indirizzo+"/page/"+num_page;
			URL Url = new URL(url_page);
			Document doc = null;
			try {
				// Connect to the web site
				doc = Jsoup.connect(Url.toString())
						.userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:17.0) Gecko/17.0 Firefox/17.0").timeout(15000)
						.get();
			} catch (IOException e) {
				// After a failed fetch doc stays null, so the select below throws and the outer
				// catch returns null.
				e.printStackTrace();
			}

			Elements elenco_articoli;
			if(_checkifplaylist==-1){
				elenco_articoli=doc.select("div.entry");
			}else {
				elenco_articoli= doc.select("div.video");
			}
			// A numnews other than -1 is used as the item count. A value above the matched items
			// makes get(i) throw, and the call then returns the items before it.
			if (numnews != -1) {
				v_number = numnews;
			} else {
				v_number = elenco_articoli.size();
			}
			if(v_number==0){
				return null;

			}else{
				for(int i=0;i<v_number;i++){
					News notizia=new News();
					Element info=elenco_articoli.get(i).getElementsByAttributeValue("class", "details").first();
					String titolo=info.getElementsByClass("title").text();
					String author=info.getElementsByClass("info").text();
					notizia.setAuthor(author);
					String link=info.getElementsByClass("title").first().getElementsByTag("a").attr("href");
					notizia.setLink(link);
					String img=elenco_articoli.get(i).getElementsByAttributeValue("class", "thumbnail").first().getElementsByTag("img").attr("src");
					notizia.setImg(img);
					notizia.setTitle(titolo);
					video.add(notizia);
				}
			}
		}catch(Exception e){
			return video.isEmpty() ? list : video;
		}
		return video;
	}
}
