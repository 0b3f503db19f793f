/*
 * Article entry that reuses hot-spot parsing and drawing and adds a recommIndex; its constructor
 * runs after the hot-spot one, so its own tag is the one that stays.
 */
package com.calvadex.data;

public class ArticleDataStruct extends HotSpotDataStruct {
	public static final String ATTR_RECOMMINDEX = "recommIndex";
	public static final String ATTR_RECOMMURI = "articleUri";

	protected int recommIndex;

	public ArticleDataStruct() {
		typical = TYPICAL.artical;
	}

	public int getRecommIndex() {
		return recommIndex;
	}

	public void setRecommIndex(int recommIndex) {
		this.recommIndex = recommIndex;
	}

}
