/*
 * Holds product entries in the inherited list, keyed by their recommUri field. Lookups return the
 * first entry whose key matches. modifyDate removes any match and appends the new entry, so a
 * replaced product moves to the end. totalCount is a figure set by the caller and is not tied to
 * size().
 */
package com.calvadex.data;

public class ProductArrayDataStruct extends BaseArrayDataStruct {
	public static final String ATTR_PAGECOUNT = "totalCount";

	protected int totalCount = 0;

	public ProductArrayDataStruct() {
	}

	/**
	 * Appends without checking the key, so two entries may share one recommUri.
	 */
	public ProductDataStruct addData(String recommUri, ProductDataStruct mDataStruct) {
		dataList.add(mDataStruct);
		return mDataStruct;
	}

	/**
	 * A matching entry must be a ProductDataStruct, or the cast throws ClassCastException.
	 */
	public ProductDataStruct getData(String recommUri) {
		ProductDataStruct mDataStruct = null;
		for (BaseDataStruct dataStruct : dataList) {
			if (dataStruct.recommUri != null) {
				if (dataStruct.recommUri.equals(recommUri)) {
					mDataStruct = (ProductDataStruct) dataStruct;
					break;
				}
			}
		}

		return mDataStruct;
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside 0 to size-1.
	 */
	public ProductDataStruct getData(int position) {
		return (ProductDataStruct) dataList.get(position);
	}

	/**
	 * Returns the removed product, or null when none matched.
	 */
	public ProductDataStruct removeData(String recommUri) {
		Object mObject = getData(recommUri);
		dataList.remove(mObject);
		if (isTypical(mObject)) {
			return (ProductDataStruct) mObject;
		} else {
			return null;
		}
	}

	public ProductDataStruct modifyDate(String recommUri, ProductDataStruct mDataStruct) {
		if (mDataStruct instanceof ProductDataStruct) {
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
			if (mDataStruct instanceof ProductDataStruct) {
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
