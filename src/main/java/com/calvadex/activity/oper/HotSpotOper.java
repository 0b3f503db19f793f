/*
 * Keeps one shared instance that syncs hot spot entries from the network into the local hotspots
 * table and shows them in two side-by-side grids. loadHotSpots asks NetInterfaceWithUI for a page.
 * Its callback parses the JSON array and inserts each entry whose hotSpotIndex is not stored yet.
 * It then reloads the newest rows into mHotSpots and posts MSG_BINDERADAPTER to the handler, so
 * setHandler must run before a reply arrives. bindAdapter attaches the one HotSpotsAdapter to a
 * grid, and image clicks post MSG_LOADCONTENT with the item's index and key.
 */
package com.calvadex.activity.oper;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvadex.BMApplication;
import com.calvadex.R;
import com.calvadex.activity.HotSpotActivity;
import com.calvadex.data.ArticleDataStruct;
import com.calvadex.data.BaseDataStruct;
import com.calvadex.data.HotSpotArrayDataStruct;
import com.calvadex.data.HotSpotDataStruct;
import com.calvadex.data.db.DBHelper;
import com.calvadex.net.NetInterfaceStatusDataStruct;
import com.calvadex.net.NetInterfaceWithUI;
import com.calvadex.util.ImageCacheLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class HotSpotOper {
	/**
	 * Static, so every init call gets this same object back.
	 */
	private static HotSpotOper mOper;
	private HotSpotActivity mContext;
	private DBHelper mDbHelper;
	private HotSpotArrayDataStruct mHotSpots;
	/**
	 * Multiplies count in the reload limit; at its value 0 the reload takes (0+1)*21 = 21 rows.
	 */
	private static int page = 0;
	/**
	 * Page size sent to SyncHotSpot and used in the reload limit.
	 */
	private final int count = 21;
	private Handler mHandler;
	
	/**
	 * Created lazily by loadHotSpots or bindAdapter, whichever runs first, then reused so every
	 * grid bound gets this one adapter.
	 */
	private HotSpotsAdapter mAdapter; 
	private HotSpotOper(HotSpotActivity context){
		this.mContext = context;
		this.mDbHelper = BMApplication.mHelper;
		mHotSpots = HotSpotArrayDataStruct.init();
	}

	/**
	 * Later calls return the same instance, which then works with the activity they pass.
	 */
	public static   synchronized HotSpotOper init(HotSpotActivity context){
		if(mOper==null)
			mOper = new HotSpotOper(context);
		mOper.mContext = context;
		return mOper;
	}

	public int size() {
		return mHotSpots.size();
	}

	// doubles single quotes so the value can sit inside an SQL string literal
	private static String escape(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Returns null when no row has this hotSpotIndex.
	 */
	public HotSpotDataStruct queryData(String recommUri){
		
		// The key is escaped first, so a key such as it's becomes it''s inside the statement.
		String sql = "select * from hotspots where hotSpotIndex='"+escape(recommUri)+"'";
		
		// Filled only from the first row; if several rows share the key, the rest are ignored.
		HotSpotDataStruct mDataStruct = new ArticleDataStruct();
		
		Cursor mCursor = BMApplication.mHelper.query(sql);
		if(mCursor!= null && mCursor.getCount()>0){
			if(mCursor.moveToFirst()){
				mDataStruct.setPicUrl(mCursor.getString(mCursor.getColumnIndex("picUrl")));
				mDataStruct.setTitle(mCursor.getString(mCursor.getColumnIndex("title")));
				mDataStruct.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
				mDataStruct.setCalendar(mCursor.getString(mCursor.getColumnIndex("calendar")));
				mDataStruct.setRecommUri(mCursor.getString(mCursor.getColumnIndex("hotSpotIndex")));
				mDataStruct.setTypical(BaseDataStruct.TYPICAL.hotspot);
			}
		}else
			mDataStruct=null;
		// The cursor is closed on both the found and the not-found path.
		if (mCursor != null) mCursor.close();
		return mDataStruct;
	}
	public HotSpotDataStruct queryData(int position){
		return mHotSpots.getData(position);
	}
	
	public void setHandler(Handler handler){
		this.mHandler = handler;
	}
	
	/**
	 * Returns at once; results arrive in the listener, which ends by posting MSG_BINDERADAPTER
	 * through mHandler.
	 */
	public void loadHotSpots() {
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
					// Only status "0" leads to parsing; any other status stores nothing and posts
					// no message. A JSONException is printed and also posts nothing, while rows
					// inserted before it stay in the table.
					if(status.equals("0")){
						JSONArray mArray = new JSONArray(other);
						HotSpotDataStruct mDataStruct ;
						String id = null;
						if(mAdapter == null)
							mAdapter = new HotSpotsAdapter();
						for (int i=0,len = mArray.length();i<len;i++) {
							JSONObject temp = mArray.getJSONObject(i);
							id = temp.getString("hotSpotIndex");
							// The lookup makes inserts happen once per key: a key already stored,
							// or repeated later in the same array after its first copy was
							// inserted, is skipped.
							mDataStruct = queryData(id);
							if(mDataStruct==null){
								String picUrl = temp.getString("picUrl").replace("http://", "");
								// Only title, picUrl, calendar and hotSpotIndex are written;
								// content is not part of this insert.
								String sql = "insert into hotspots (title,picUrl,calendar,hotSpotIndex) VALUES ('"+escape(temp.getString("title"))+"','"+escape(picUrl)+"','"+escape(temp.getString("calendar"))+"','"+escape(temp.getString("hotSpotIndex"))+"')";
								mDbHelper.excute(sql);
							}
						}
						// Newest first by _id; with page 0 and count 21 this reads at most 21
						// rows, so older hot spots drop out of the list.
						String sql = "select * from hotspots order by _id desc limit 0,"+(page+1)*count;
						Cursor mCursor = BMApplication.mHelper.query(sql);
						
						if(mCursor!= null && mCursor.getCount()>0){
							if(mCursor.moveToFirst()){
								// The list is replaced only once the cursor has at least one row,
								// so an empty table keeps the previous list.
								ArrayList<BaseDataStruct> mNewHotSpots = new ArrayList<BaseDataStruct>();
								do{
									mDataStruct = new HotSpotDataStruct();
									mDataStruct.setPicUrl(mCursor.getString(mCursor.getColumnIndex("picUrl")));
									mDataStruct.setTitle(mCursor.getString(mCursor.getColumnIndex("title")));
									mDataStruct.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
									mDataStruct.setCalendar(mCursor.getString(mCursor.getColumnIndex("calendar")));
									mDataStruct.setRecommUri(mCursor.getString(mCursor.getColumnIndex("hotSpotIndex")));
									mDataStruct.setTypical(BaseDataStruct.TYPICAL.hotspot);
									
									mNewHotSpots.add(mDataStruct);
								}while(mCursor.moveToNext());
								// swapped in once full, since the grids read it on the UI thread meanwhile
								mHotSpots.replaceAll(mNewHotSpots);
							}
						}
						if (mCursor != null) mCursor.close();
						
						// Posted after the list is replaced, so the handler that binds the adapter
						// sees the new data.
						mHandler.sendEmptyMessage(HotSpotActivity.MSG_BINDERADAPTER);
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		NetInterfaceWithUI mInterface = new NetInterfaceWithUI(mContext, mListener);
		mInterface.SyncHotSpot(page, count, false);
	}
	/**
	 * Attaches the shared adapter and notifies it; a null grid only ensures the adapter exists.
	 */
	public void bindAdapter(GridView mGridView){
		if(mAdapter==null)
			mAdapter = new HotSpotsAdapter();
		if(mGridView!=null){
			mGridView.setAdapter(mAdapter);
			refreshUI();
		}
	}
	public void refreshUI(){
		if(mAdapter!=null)
			mAdapter.notifyDataSetChanged();
	}
	class HotSpotsAdapter extends BaseAdapter{
		
		// each row shows two hot spots
		@Override
		public int getCount() {
			// Rounds half the size up: 5 items give 3 rows, 4 give 2, and 0 give 0.
			int res = mHotSpots.size();
			if(res%2==0)
				res = res/2;
			else
				res = res/2+1;
			return res;
		}

		@Override
		public Object getItem(int position) {
			return mHotSpots.getData(position);
		}

		@Override
		public long getItemId(int position) {
			return position ;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recomputes the row count the same way as getCount; a position past it returns null.
			int size = mHotSpots.size();
			int count = 0;
			if(size%2==0)
				 count = size/2;
			else
				count = size/2+1;
			if(position>=count)
				return null;
			
			// Row r holds items 2r and 2r+1, each in a view of its own: the left grid shows item 2r and
			// the right grid item 2r+1. For example, row 3 holds items 6 and 7. The last row of an odd
			// count has only item 2r, which then stands on both sides.
			final int leftIndex = position*2;
			// With 5 items, row 2 gets leftIndex 4 and rightIndex min(5, 4) = 4.
			final int rightIndex = Math.min(position*2+1, mHotSpots.size()-1);
			
			ViewHolder mHolder = new ViewHolder();
			final HotSpotDataStruct mDataStruct_left ;
			final HotSpotDataStruct mDataStruct_right; 
			
			mDataStruct_left = mHotSpots.getData(leftIndex);
			mDataStruct_right = mHotSpots.getData(rightIndex);
			// Both halves are inflated on every call, though only one of them is returned.
			View leftView = LayoutInflater.from(mContext).inflate(R.layout.acticle_list_item, null);
			mHolder.img1 = (ImageView) leftView.findViewById(R.id.img1_article_listitem);
			mHolder.title1 = (TextView) leftView.findViewById(R.id.title1_article_listitem);
			mHolder.content1 = (TextView) leftView.findViewById(R.id.content1_article_listitem);
			mHolder.title1.setText(mDataStruct_left.getTitle());
			mHolder.content1.setText(mDataStruct_left.getContent());
			ImageCacheLoader.getImageCacheLoader().getAsyncLoader().load(mDataStruct_left.getPicUrl(),mHolder.img1);
			
			View rightView = LayoutInflater.from(mContext).inflate(R.layout.acticle_list_item, null);
			mHolder.img2 = (ImageView) rightView.findViewById(R.id.img1_article_listitem);
			mHolder.title2 = (TextView) rightView.findViewById(R.id.title1_article_listitem);
			mHolder.content2 = (TextView) rightView.findViewById(R.id.content1_article_listitem);
			mHolder.title2.setText(mDataStruct_right.getTitle());
			mHolder.content2.setText(mDataStruct_right.getContent());
			ImageCacheLoader.getImageCacheLoader().getAsyncLoader().load(mDataStruct_right.getPicUrl(), mHolder.img2);
		
			// Index and key were captured as finals when the view was built, so a click reports
			// that item even if the list is replaced later.
			mHolder.img1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = HotSpotActivity.MSG_LOADCONTENT;
					msg.arg1 = leftIndex;
					msg.obj = mDataStruct_left.getRecommUri();
					mHandler.sendMessage(msg);
				}
			});
			
			mHolder.img2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = HotSpotActivity.MSG_LOADCONTENT;
					msg.arg1 = rightIndex;
					msg.obj = mDataStruct_right.getRecommUri();
					mHandler.sendMessage(msg);
				}
			});
			
			// The parent's id picks the half: the grid with id hotspot_right_gridview gets the
			// right item, any other grid the left one.
			return parent.getId() == R.id.hotspot_right_gridview ? rightView : leftView;
		}
		
		class ViewHolder{
			TextView title1,content1;
			ImageView img1;
			TextView title2,content2;
			ImageView img2;
		}
	}
}
