/*
 * Downloads the newsroom page and builds one mmo per option of the first element whose class
 * attribute is exactly "gamelist". Each mmo takes the option's text as its title and its value
 * attribute as its link. No exception is caught beyond the download, so any parsing failure
 * reaches the caller.
 */
package com.evdarex.mmorpg;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class mmoList {


	Vector<String> titoli = new Vector<String>();
	Vector<String> links =  new Vector<String>();
	
	public ArrayList<mmo> run(){
		
		Document doc=null;
		ArrayList<mmo> listaMmo = new ArrayList<mmo>();
		
		try{
			URL Url = new URL("http://www.mmorpg.com/newsroom.cfm");
			
			 doc = Jsoup
						.connect(Url.toString())
						.userAgent(
								"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:17.0) Gecko/17.0 Firefox/17.0")
						.timeout(10 * 1000).get();
			
		}catch (IOException e) {
			
			// After a failed download doc stays null, and the next statement throws a
			// NullPointerException to the caller.
			e.printStackTrace();
		}
		
		Elements elenco= doc.getElementsByAttributeValue("class", "gamelist").
		first().getElementsByTag("option");		
		// The first option is dropped, so for example four options yield three games.
		elenco.remove(0);
		
		for(Element src : elenco){
			
			mmo game = new mmo();
			
			String titolo = src.text();
			// The option's value attribute is taken as the game's link exactly as written in the
			// page.
			String link = src.attr("value");
			
			game.setTitle(titolo);
			game.setLink(link);
			
			listaMmo.add(game);
		}
	
	return listaMmo;
	}
}
