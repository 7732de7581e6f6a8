/*
 * Mutable holder for one news entry's title, image, icon, link and author strings. The image and
 * icon default to empty strings, while the title, link and author stay null until set.
 */
package com.evdarex.mmorpg;

public class News {
	private String titolo;
	private String img = "";
	private String autore;
	private String icon = "";
	private String link;

	public String getTit() {
		return titolo;
	}

	public void setTitle(String title) {
		this.titolo = title;
	}

	public void setImg(String image) {
		this.img = image;
	}

	public String getImg() {
		return img;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return icon;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;

	}

	public String getAuthor() {
		return autore;
	}

	public void setAuthor(String author) {
		this.autore = author;
	}

}
