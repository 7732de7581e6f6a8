/*
 * Plain holder for one game's name and address, where setTitle fills what getTit returns.
 */
package com.evdarex.mmorpg;

public class mmo {

	
	private String titolo;
	private String link;
	
	public String getTit(){
		return titolo;
	}
	
	public void setTitle(String str){
		titolo=str;
	}
	
	public String getLink(){
		return link;
	}
	
	public void setLink(String str){
		link=str;
	}
}
