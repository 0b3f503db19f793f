/*
 * Keeps one shared instance that syncs picture entries from the network into the pictures table
 * and reloads every stored picture into mPictures. In loadPictures the listener inserts each entry
 * whose pictureUri is not stored yet. It then rebuilds the list newest first, keyed by pictureUri,
 * and posts MSG_BINDADAPTER to the handler from setHandler, which must be set before the reply
 * arrives. queryData(int) and size read the list that this reload fills.
 */
package com.calvadex.activity.oper;

import android.database.Cursor;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.calvadex.BMApplication;
import com.calvadex.activity.PicWallActivity;
import com.calvadex.data.BaseDataStruct;
import com.calvadex.data.PictureArrayDataStruct;
import com.calvadex.data.PictureDataStruct;
import com.calvadex.data.db.DBHelper;
import com.calvadex.net.NetInterfaceStatusDataStruct;
import com.calvadex.net.NetInterfaceWithUI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureOper {
	private static PictureOper mOper;
	private PicWallActivity mContext;
	private DBHelper mDbHelper;
	private PictureArrayDataStruct mPictures;
	private static int page = 0;
	/**
	 * Page-size field; loadPictures sends its own count argument instead.
	 */
	private final int count  = 30;
	
	private Handler mHandler;
	private PictureOper(PicWallActivity context){
		this.mContext = context;
		this.mDbHelper = BMApplication.mHelper;
		mPictures = PictureArrayDataStruct.init();
	}
	
	/**
	 * The first call builds the one instance; every call hands it the activity passed.
	 */
	public  static PictureOper init(PicWallActivity context){
		if(mOper==null)
			mOper = new PictureOper(context);
		mOper.mContext = context;
		return mOper;
	}

	// doubles single quotes so the value can sit inside an SQL string literal
	private static String escape(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	public PictureDataStruct queryData(String recommUri){
		
		// The key is escaped, so a quote inside it is doubled rather than ending the literal.
		String sql = "select * from pictures where pictureUri='"+escape(recommUri)+"'";
		
		// Only _id, picUrl and content are copied from the first matching row; the method returns
		// null when no row matches.
		PictureDataStruct mDataStruct = new PictureDataStruct();
		
		Cursor mCursor = BMApplication.mHelper.query(sql);
		if(mCursor!= null && mCursor.getCount()>0){
			if(mCursor.moveToFirst()){
				mDataStruct.set_id(mCursor.getInt(mCursor.getColumnIndex("_id")));
				mDataStruct.setPicUrl(mCursor.getString(mCursor.getColumnIndex("picUrl")));
				mDataStruct.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
				mDataStruct.setTypical(BaseDataStruct.TYPICAL.picture);
			}
		}else
			mDataStruct=null;
		if(mCursor!= null) mCursor.close();
		return mDataStruct;
	}
	
	public PictureDataStruct queryData(int position){
		return mPictures.getData(position);
	}
	
	/**
	 * The page and count arguments, not the fields of the same names, reach SyncPictures; the call
	 * returns at once and results come through the listener.
	 */
	public void loadPictures(int page,int count){
		NetInterfaceWithUI.NetInterfaceListener mListener = new NetInterfaceWithUI.NetInterfaceListener() {
			
			@Override
			public void finish(String status) {
			}
			
			@Override
			public void finish(NetInterfaceStatusDataStruct mStatus) {
				try {
					String status = mStatus.getStatus();
					mStatus.getMessage();
					String other = (String) mStatus.getOthers();
					// Only status "0" leads to storing; other statuses and any JSONException skip
					// the reload and the handler message.
					if(status.equals("0")){
						JSONArray mArray = new JSONArray(other);
						PictureDataStruct mDataStruct = null;
						String id = null;
						for (int i=0,len = mArray.length();i<len;i++) {
							JSONObject temp = mArray.getJSONObject(i);
							id = temp.getString("pictureUri");
							// A pictureUri already stored, or met earlier in this same array, is
							// not inserted again.
							mDataStruct = queryData(id);
							if(mDataStruct == null){
								String sql = "insert into pictures (content,picUrl,recommIndex,pictureUri) VALUES ('"
								+escape(temp.getString("content"))+"','"+escape(temp.getString("picUrl"))+"','"
								+temp.getInt("recommIndex")+"','"+escape(id)+"')";
								mDbHelper.excute(sql);
							}
						}
						// No limit: every stored picture is reloaded each time, newest first.
						String sql = "select * from pictures order by _id desc";
						Cursor mCursor = BMApplication.mHelper.query(sql);
						// Logs the cursor position after moveToFirst, which is 0 whenever a row
						// exists.
						if(mCursor!= null && mCursor.moveToFirst())
							Log.d(PictureOper.class.getName(), mCursor.getPosition()+"");
						if(mCursor!= null && mCursor.getCount()>0){
							if(mCursor.moveToFirst()){
								// Cleared only once the cursor has a row, so an empty table keeps
								// the previous list.
								mPictures.clear();
								do{
									mDataStruct = new PictureDataStruct();
									id = mCursor.getString(mCursor.getColumnIndex("pictureUri"));
									mDataStruct.set_id(mCursor.getInt(mCursor.getColumnIndex("_id")));
									mDataStruct.setImgUrl(mCursor.getString(mCursor.getColumnIndex("picUrl")));
									mDataStruct.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
									mDataStruct.setRecommIndex(mCursor.getInt(mCursor.getColumnIndex("recommIndex")));
									mDataStruct.setRecommUri(id);
									mDataStruct.setTypical(BaseDataStruct.TYPICAL.picture);
									
									// Stored under its pictureUri, in descending _id order.
									mPictures.addData(id, mDataStruct);
								}while(mCursor.moveToNext());
							}
						}
						if(mCursor!= null) mCursor.close();
						
						// Posted after the list is rebuilt, so the handler binds against the new
						// contents.
						mHandler.sendEmptyMessage(PicWallActivity.MSG_BINDADAPTER);
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		NetInterfaceWithUI mInterface = new NetInterfaceWithUI(mContext, mListener);
		
		mInterface.SyncPictures(page, count, false);
	}
	
	public void setHandler(Handler mHandler){
		this.mHandler = mHandler;
	}
	
	public int size() {
		return mPictures.size();
	}
	
	class PicPageAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return false;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView(null);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
		
	}
	
}
