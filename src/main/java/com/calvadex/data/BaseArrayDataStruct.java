package com.calvadex.data;

import java.util.ArrayList;

/**
 * Subclass methods with narrower parameter types overload these defaults rather than override
 * them.
 */
public abstract class BaseArrayDataStruct {
	protected ArrayList<BaseDataStruct> dataList = new ArrayList<BaseDataStruct>();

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

	protected abstract boolean isTypical(Object mDataStruct);
}
