/*
 * Home entry that adds only a recommIndex to the base fields and tags itself with the home type.
 */
package com.calvadex.data;

public class HomeDataStruct extends BaseDataStruct {
	public static final String ATTR_RECOMMINDEX = "recommIndex";

	protected int recommIndex;

	public HomeDataStruct() {
		typical = TYPICAL.home;
	}

	public int getRecommIndex() {
		return recommIndex;
	}

	public void setRecommIndex(int recommIndex) {
		this.recommIndex = recommIndex;
	}

}
