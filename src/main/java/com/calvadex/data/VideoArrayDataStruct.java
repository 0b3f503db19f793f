/*
 * Holds one shared list of VideoDataStruct entries, reached through init(), with lookup, removal
 * and replacement keyed on recommUri. Entries are only ever appended, so replacing one moves it to
 * the end, and totalCount is set by callers and is not kept in step with size().
 */
package com.calvadex.data;

public class VideoArrayDataStruct extends BaseArrayDataStruct {
	
	private static VideoArrayDataStruct mArrayDataStruct;
	
	public static final String ATTR_PAGECOUNT = "totalCount";
	protected int totalCount = 0;

	/**
	 * Synchronized lazy creation, so concurrent first calls still share one instance.
	 */
	public synchronized static VideoArrayDataStruct init(){
		if(mArrayDataStruct == null){
			mArrayDataStruct = new VideoArrayDataStruct();
		}
		return mArrayDataStruct;
	}
	
	private VideoArrayDataStruct(){}
	
	
	
	/**
	 * recommUri is ignored here, so adding the same uri twice keeps both entries and
	 * getData(String) returns the earlier one.
	 */
	public VideoDataStruct addData(String recommUri, VideoDataStruct mDataStruct) {
		dataList.add(mDataStruct);
		
		return mDataStruct;
		
	}

	@Override
	public VideoDataStruct getData(String recommUri) {
		for (BaseDataStruct dataStruct : dataList) {
			if (dataStruct.recommUri!= null && dataStruct.recommUri.equals(recommUri)) {
				return (VideoDataStruct)dataStruct;
			}
		}
		return null;
	}
	
	public VideoDataStruct getData(int position) {
			return (VideoDataStruct)dataList.get(position);
	}

	@Override
	public VideoDataStruct removeData(String recommUri) {
		// the list holds data structs, so look the entry up by its uri before removing it
		VideoDataStruct mDataStruct = getData(recommUri);
		if (mDataStruct != null) {
			dataList.remove(mDataStruct);
		}
		return mDataStruct;
	}

	/**
	 * Only a null argument fails the instanceof test and yields null. Either branch appends, so
	 * replacing the first of entries A, B, C leaves B, C, A'.
	 */
	public VideoDataStruct modifyDate(String recommUri,VideoDataStruct mDataStruct) {
		if(mDataStruct instanceof VideoDataStruct){
			if(getData(recommUri)!= null){
				removeData(recommUri);
				return addData(recommUri,mDataStruct);
			}else{
				return addData(recommUri,mDataStruct);
			}
		}else{
			return null;
		}
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	protected boolean isTypical(Object mDataStruct) {
		if(mDataStruct != null && mDataStruct instanceof VideoDataStruct){
			return true;
		}
		return false;
	}

	public int size(){
		return dataList.size();
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	
}
