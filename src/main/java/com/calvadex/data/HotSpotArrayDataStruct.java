/*
 * Process-wide store of hot-spot entries, reached through init, which creates the single instance
 * on the first call and is synchronized so concurrent first calls share one object. Entries are
 * found by their recommUri field with a first-match scan. modifyDate replaces a match by removing
 * it and appending the new entry at the end. totalCount is kept apart from the list size.
 */
package com.calvadex.data;

public class HotSpotArrayDataStruct extends BaseArrayDataStruct {
	public static final String ATTR_PAGECOUNT = "totalCount";

	protected int totalCount = 0;

	private static HotSpotArrayDataStruct mInstance;

	public static synchronized HotSpotArrayDataStruct init() {
		if (mInstance == null) {
			mInstance = new HotSpotArrayDataStruct();
		}
		return mInstance;
	}

	private HotSpotArrayDataStruct() {
	}

	/**
	 * recommUri is unused here; appending never checks for an existing key.
	 */
	public HotSpotDataStruct addData(String recommUri, HotSpotDataStruct mDataStruct) {
		dataList.add(mDataStruct);
		return mDataStruct;
	}

	/**
	 * The first entry whose recommUri equals the argument wins; entries with a null key are
	 * skipped.
	 */
	public HotSpotDataStruct getData(String recommUri) {
		HotSpotDataStruct mDataStruct = null;
		for (BaseDataStruct dataStruct : dataList) {
			if (dataStruct.recommUri != null) {
				if (dataStruct.recommUri.equals(recommUri)) {
					mDataStruct = (HotSpotDataStruct) dataStruct;
					break;
				}
			}
		}

		return mDataStruct;
	}

	/**
	 * A position outside 0 to size-1 throws IndexOutOfBoundsException.
	 */
	public HotSpotDataStruct getData(int position) {
		return (HotSpotDataStruct) dataList.get(position);
	}

	public HotSpotDataStruct removeData(String recommUri) {
		Object mObject = getData(recommUri);
		dataList.remove(mObject);
		if (isTypical(mObject)) {
			return (HotSpotDataStruct) mObject;
		} else {
			return null;
		}
	}

	/**
	 * With entries A, B, C and a new B', the result order is A, C, B'.
	 */
	public HotSpotDataStruct modifyDate(String recommUri, HotSpotDataStruct mDataStruct) {
		if (mDataStruct instanceof HotSpotDataStruct) {
			if (getData(recommUri) == null) {
				return addData(recommUri, mDataStruct);
			} else {
				removeData(recommUri);
				return addData(recommUri, mDataStruct);
			}
		} else {
			return null;
		}
	}

	@Override
	public String toString() {
		return super.toString();

	}

	@Override
	protected boolean isTypical(Object mDataStruct) {
		if (mDataStruct != null) {
			if (mDataStruct instanceof HotSpotDataStruct) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public int size() {
		return dataList.size();
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

}
