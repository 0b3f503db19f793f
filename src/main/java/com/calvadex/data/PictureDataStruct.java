/*
 * Picture entry whose image addresses arrive as one semicolon-separated string: "a.jpg;b.jpg"
 * yields two. Its own content field replaces the inherited one, and pictureUri is kept apart from
 * recommUri.
 */
package com.calvadex.data;

public class PictureDataStruct extends BaseDataStruct {
	public static final String ATTR_RECOMMINDEX = "recommIndex";
	public static final String ATTR_RECOMMURI = "pictureUri";

	private String[] picsUrl;
	private String imgUrl;
	private String pictureUri;
	private String content;
	private int recommIndex;

	public PictureDataStruct() {
		typical = TYPICAL.picture;
	}

	/**
	 * A null imgUrl leaves the previous cached split in place.
	 */
	private void parasPicUrl() {
		if (imgUrl != null) {
			picsUrl = imgUrl.split(";");
		}
	}

	/**
	 * Splits again on every call and needs imgUrl to be set.
	 */
	public String[] getPicUrls() {
		return imgUrl.split(";");
	}

	public String getImgUrl() {
		return imgUrl;
	}

	@Override
	public String getContent() {
		return content;
	}

	public int getRecommIndex() {
		return recommIndex;
	}

	public String getPictureUri() {
		return pictureUri;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
		parasPicUrl();
	}

	@Override
	public void setContent(String content) {
		this.content = content;
	}

	public void setRecommIndex(int recommIndex) {
		this.recommIndex = recommIndex;
	}

	public void setPictureUri(String pictureUri) {
		this.pictureUri = pictureUri;
	}

}
