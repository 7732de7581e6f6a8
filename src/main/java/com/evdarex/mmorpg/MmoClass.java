/*
 * Mutable holder for one item's title, image, icon, link and value strings. The image and icon
 * start as empty strings, while the rest stay null until set.
 */
package com.evdarex.mmorpg;

public class MmoClass {
	private String titolo;
	private String img = "";
	private String icon = "";
	private String link;
	private String value;

	/**
	 * Returns the value stored by setTitle.
	 */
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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
