/*
 * Single shared store of picture entries, created lazily by the synchronized init. It matches
 * entries on the base recommUri field, not on PictureDataStruct's own pictureUri, so recommUri
 * must be set for lookup, removal and modifyDate to find an entry. Replacing an entry through
 * modifyDate moves it to the end of the list.
 */
package com.calvadex.data;

public class PictureArrayDataStruct extends BaseArrayDataStruct {

	private static PictureArrayDataStruct mPictureArrayDataStruct;

	public static synchronized PictureArrayDataStruct init() {
		if (mPictureArrayDataStruct == null) {
			mPictureArrayDataStruct = new PictureArrayDataStruct();
		}
		return mPictureArrayDataStruct;
	}

	private PictureArrayDataStruct() {

	}

	/**
	 * recommUri is not used; duplicates are appended as is.
	 */
	public PictureDataStruct addData(String recommUri, PictureDataStruct mDataStruct) {
		dataList.add(mDataStruct);
		return mDataStruct;
	}

	public PictureDataStruct getData(String recommUri) {
		PictureDataStruct mDataStruct = null;
		for (BaseDataStruct dataStruct : dataList) {
			if (dataStruct.recommUri != null) {
				if (dataStruct.recommUri.equals(recommUri)) {
					mDataStruct = (PictureDataStruct) dataStruct;
					break;
				}
			}
		}

		return mDataStruct;
	}

	/**
	 * An empty list yields null, but on a non-empty list a position out of range still throws
	 * IndexOutOfBoundsException.
	 */
	public PictureDataStruct getData(int position) {
		return dataList.isEmpty() ? null : (PictureDataStruct) dataList.get(position);
	}

	/**
	 * Only the first matching entry is removed, and the result is null when nothing matched.
	 */
	public PictureDataStruct removeData(String recommUri) {
		Object mObject = getData(recommUri);
		dataList.remove(mObject);
		if (isTypical(mObject)) {
			return (PictureDataStruct) mObject;
		} else {
			return null;
		}
	}

	public PictureDataStruct modifyDate(String recommUri, PictureDataStruct mDataStruct) {
		if (mDataStruct instanceof PictureDataStruct) {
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
			if (mDataStruct instanceof PictureDataStruct) {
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
}
