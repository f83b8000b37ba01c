/*
 * Immutable item set once in the constructor, exposing an int icon and a title.
 */
package com.zk.chicard.adapter.vo;

public class PublicImageItemVo {

	private int id;

	private int icon;

	private String title;

	public PublicImageItemVo(int id, int icon, String title) {
		this.id = id;
		this.icon = icon;
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

}
