/*
 * Keeps article entries in the inherited list and finds them by their recommUri field. Lookups
 * scan in order and return the first match, so modifyDate, which removes a match and appends the
 * new entry, both replaces the entry and moves it to the end. totalCount is kept apart from the
 * list and holds only what setTotalCount last received.
 */
package com.calvadex.data;

public class ArticleArrayDataStruct extends BaseArrayDataStruct {
	public static final String ATTR_PAGECOUNT = "totalCount";

	protected int totalCount = 0;

	public ArticleArrayDataStruct() {
	}

	/**
	 * The recommUri argument is not used; the entry is appended as is, so duplicates are allowed.
	 */
	public ArticleDataStruct addData(String recommUri, ArticleDataStruct mDataStruct) {
		dataList.add(mDataStruct);
		return mDataStruct;
	}

	/**
	 * Entries with a null recommUri never match, and a null argument matches nothing.
	 */
	public ArticleDataStruct getData(String recommUri) {
		ArticleDataStruct mDataStruct = null;
		for (BaseDataStruct dataStruct : dataList) {
			if (dataStruct.recommUri != null) {
				if (dataStruct.recommUri.equals(recommUri)) {
					mDataStruct = (ArticleDataStruct) dataStruct;
					break;
				}
			}
		}

		return mDataStruct;
	}

	public ArticleDataStruct getData(int position) {
		return (ArticleDataStruct) dataList.get(position);
	}

	/**
	 * Returns the removed entry, or null when no entry matched.
	 */
	public ArticleDataStruct removeData(String recommUri) {
		Object mObject = getData(recommUri);
		dataList.remove(mObject);
		if (isTypical(mObject)) {
			return (ArticleDataStruct) mObject;
		} else {
			return null;
		}
	}

	/**
	 * The instanceof test fails only for a null entry, which returns null without touching the
	 * list.
	 */
	public ArticleDataStruct modifyDate(String recommUri, ArticleDataStruct mDataStruct) {
		if (mDataStruct instanceof ArticleDataStruct) {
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
			if (mDataStruct instanceof ArticleDataStruct) {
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
