package com.calvadex.data;

import java.util.ArrayList;

/**
 * Subclass methods with narrower parameter types overload these defaults rather than override
 * them.
 */
public abstract class BaseArrayDataStruct {
	// volatile: a loader on a worker thread swaps in a full list while the UI thread reads
	protected volatile ArrayList<BaseDataStruct> dataList = new ArrayList<BaseDataStruct>();

	protected BaseDataStruct addData(String recommUri, BaseDataStruct mDataStruct) {
		return null;
	}

	protected BaseDataStruct getData(String recommUri) {
		return null;
	}

	protected BaseDataStruct removeData(String recommUri) {
		return null;
	}

	protected BaseDataStruct modifyDate(String recommUri, BaseDataStruct mDataStruct) {
		return mDataStruct;
	}

	public void clear() {
		dataList.clear();
	}

	/** Puts in a list filled elsewhere at once, so readers see the old or the new entries, each whole. */
	public void replaceAll(ArrayList<BaseDataStruct> entries) {
		dataList = entries;
	}

	protected abstract boolean isTypical(Object mDataStruct);
}
