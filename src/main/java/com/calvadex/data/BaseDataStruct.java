/*
 * Common fields of every content entry, with string constants for the matching JSON key names.
 * Subclass constructors set typical to tag the concrete kind.
 */
package com.calvadex.data;

public class BaseDataStruct {
	public static final String ATTR_PICURL = "picUrl";
	public static final String ATTR_CONTENT = "content";
	public static final String ATTR_RECOMMURI = "recommUri";
	public static final String ATTR_TYPICAL = "typical";
	public static final String ATTR_ID = "_id";

	protected String picUrl;
	protected String content;
	/**
	 * The array stores match entries on this field, and the first match wins.
	 */
	protected String recommUri;
	/**
	 * Null on a plain BaseDataStruct; each subclass constructor shown here assigns its own value.
	 */
	protected TYPICAL typical;
	protected int _id;

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRecommUri() {
		return recommUri;
	}

	public void setRecommUri(String recommUri) {
		this.recommUri = recommUri;
	}

	public TYPICAL getTypical() {
		return typical;
	}

	public void setTypical(TYPICAL typical) {
		this.typical = typical;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public enum TYPICAL {
		artical, product, simplehotspot, hotspot, picture, video, home
	}
}
