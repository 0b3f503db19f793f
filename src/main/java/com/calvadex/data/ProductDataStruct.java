/*
 * Product entry built on the hot-spot entry, so it shares that entry's JSON parsing and paged
 * drawing; it adds recommIndex and a productUri key name.
 */
package com.calvadex.data;

public class ProductDataStruct extends HotSpotDataStruct {
	public static final String ATTR_RECOMMINDEX = "recommIndex";
	public static final String ATTR_PRODUCTURI = "productUri";

	protected int recommIndex;

	/**
	 * Runs after the hot-spot constructor, so the product tag replaces the hotspot one.
	 */
	public ProductDataStruct() {
		typical = TYPICAL.product;
	}
	
	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getContent() {
		return content;
	}

	public int getRecommIndex() {
		return recommIndex;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void setContent(String content) {
		this.content = content;
	}

	public void setRecommIndex(int recommIndex) {
		this.recommIndex = recommIndex;
	}

}
