/*
 * Holds one parsed activity entry as a mutable bean whose fields are filled one by one through
 * setters; of the fields, title and url are the ones given getters here.
 */
package com.calvadex.util;

import java.util.Date;

/**
 * Global.parseJsonActivity 解析出的一条活动
 */
public class Activity {
	private int id;
	private String title;
	private String thumbnail;
	private String icon;
	private String url;
	private int likes;
	/**
	 * The setter keeps the Date reference it is handed, so a caller that later changes that Date
	 * object changes this entry too.
	 */
	private Date date;

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
