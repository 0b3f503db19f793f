/*
 * Keeps one shared list of hot spots for a grid screen by syncing entries from the network into
 * the local hotspots table and rebuilding the in-memory list from that table. loadHotSpots
 * requests a page, inserts each entry whose hotSpotIndex is not yet stored, reads back the newest
 * rows, swaps them into mHotSpots and then tells the screen's Handler to bind the adapter.
 * getContent fetches one entry's body text and writes it to the table, the passed entry and the
 * shared list, then hands it to the Handler. The grid adapter reads the same list live, so
 * setHandler must be called before any network callback or image click runs.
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
import com.calvadex.activity.SimpleHotSpotDetailActivity;
import com.calvadex.activity.SimpleHotSpotListActivity;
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

public class SimpleHotSpotOper {
	private Handler mHandler;
	private SimpleHotSpotListActivity mContext;
	private HotSpotArrayDataStruct mHotSpots;
	private SimpleHotSpotsAdapter mAdapter; 
	private DBHelper mDbHelper = null;
	/**
	 * Holds the single instance that init hands out, so the list, adapter and handler outlive each
	 * screen that calls init.
	 */
	private static SimpleHotSpotOper mOper = null;
	/**
	 * Rows requested per network page, and the factor in the read-back limit: with page 0 the
	 * query asks for (0+1)*21 = 21 rows.
	 */
	private final int count = 21;
	/**
	 * Private and static, and only read in this class, so every request asks for page 0 and reads
	 * back at most 21 rows.
	 */
	private static int page = 0;
	private SimpleHotSpotOper(SimpleHotSpotListActivity context) {
		mContext = context;
		mDbHelper = BMApplication.mHelper;
		mHotSpots = HotSpotArrayDataStruct.init();
	}
	
	/**
	 * Only the first call builds the instance; later calls hand it the context they pass.
	 */
	public synchronized static SimpleHotSpotOper init(SimpleHotSpotListActivity context) {
		if (null == mOper) {
			mOper = new SimpleHotSpotOper(context);
		}
		mOper.mContext = context;
		return mOper;
	}
	
	// Doubles single quotes so a value can be placed inside a quoted SQL literal.
	private static String sqlEscape(String value) {
		// A null value comes back as null, and string concatenation then writes the text null
		// inside the quotes; "it's" becomes "it''s".
		return value == null ? null : value.replace("'", "''");
	}
	
	public int size() {
		return mHotSpots.size();
	}
	
	/**
	 * Always returns null; the content arrives later through the listener, which updates the table
	 * and lists and then posts it to mHandler.
	 */
	public String getContent(final HotSpotDataStruct mDataStruct) {
		NetInterfaceWithUI netInterface = new NetInterfaceWithUI(mContext, new NetInterfaceWithUI.NetInterfaceListener() {
			@Override
			public void finish(NetInterfaceStatusDataStruct netInterfaceStatusDataStruct) {
				try {
					String status = netInterfaceStatusDataStruct.getStatus();
					netInterfaceStatusDataStruct.getMessage();
					String resultString = (String)netInterfaceStatusDataStruct.getOthers();
					// Only status "0" is processed; any other status leaves the table and lists
					// untouched and sends no message.
					if (status.equals("0")) {
						
						JSONArray jsonArray = new JSONArray(resultString);
						if(null == mAdapter) {
							mAdapter = new SimpleHotSpotsAdapter();
						}
						
						// Only the first element of the returned array is used as the detail for
						// this entry.
						JSONObject jsonobject = jsonArray.getJSONObject(0);
						String recommUri = mDataStruct.getRecommUri();
						// The row must already exist, so an entry that loadHotSpots never stored
						// gets no update and no message.
						HotSpotDataStruct mDataStruct2 = queryData(recommUri);
						if(mDataStruct2 != null){
							String sqlString = "update hotspots set content = '"+sqlEscape(jsonobject.getString("content"))+"' where hotSpotIndex = '"+sqlEscape(mDataStruct.getRecommUri())+"'";
							mDataStruct.setContent(jsonobject.getString("content"));
							HotSpotDataStruct mData = mHotSpots.getData(recommUri);
							mData.setContent(jsonobject.getString("content"));
							mDbHelper.excute(sqlString);
							
							Message msgContent  = new Message();
							msgContent.what = SimpleHotSpotDetailActivity.MSG_BINDCONTENT;
							msgContent.obj = jsonobject.getString("content");
							// The content string travels as obj with the detail screen's message
							// code, so the handler set last must understand MSG_BINDCONTENT.
							mHandler.sendMessage(msgContent);
						}
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void finish(String resultString) {
			}
		});
		
		netInterface.syncHotSpotDetail(mDataStruct.getRecommUri(),false);
		return null;
	}
	
	/**
	 * Returns a new entry built from the first matching row, or null when the cursor is null or
	 * has no rows, which is how loadHotSpots tells whether an entry is already stored.
	 */
	public HotSpotDataStruct queryData(String recommuri) {
		String sqlString ="select * from hotspots where hotSpotIndex='" + sqlEscape(recommuri) + "'";
		HotSpotDataStruct mDataStruct = new HotSpotDataStruct();
		Cursor mCursor = BMApplication.mHelper.query(sqlString);
		if(mCursor != null && mCursor.getCount() > 0) {
			
			if(mCursor.moveToFirst()) {
				mDataStruct.setPicUrl(mCursor.getString(mCursor.getColumnIndex("picUrl")));
				mDataStruct.setTitle(mCursor.getString(mCursor.getColumnIndex("title")));
				mDataStruct.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
				mDataStruct.setCalendar(mCursor.getString(mCursor.getColumnIndex("calendar")));
				mDataStruct.setRecommUri(mCursor.getString(mCursor.getColumnIndex("hotSpotIndex")));
				mDataStruct.setTypical(BaseDataStruct.TYPICAL.simplehotspot);
			}
		} else {
			mDataStruct = null;
		}
		if (mCursor != null) mCursor.close();

		return mDataStruct;
	}
	
	/**
	 * Looks up by position in the in-memory list, not in the table.
	 */
	public HotSpotDataStruct queryData(int index) {
		return mHotSpots.getData(index);
		
	}
	
	/**
	 * Reads mHotSpots directly, so after replaceAll the grid shows the new rows once
	 * notifyDataSetChanged runs.
	 */
	class SimpleHotSpotsAdapter extends BaseAdapter {
		class ViewHolder {
			TextView title1,content1;
			ImageView img1;
		}
		public SimpleHotSpotsAdapter() {
		}
		@Override
		public int getCount() {
			return mHotSpots.size();
		}
		@Override
		public Object getItem(int position) {
			return mHotSpots.getData(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row view rather than recycling convertView, so the holder
			// is only a local grouping of the row's widgets.
			ViewHolder mHolder = new ViewHolder();
			HotSpotDataStruct mDataStruct = mHotSpots.getData(position);
			
			View view = LayoutInflater.from(mContext).inflate(R.layout.simplehotspot_list_item, null);

			mHolder.img1 = (ImageView)view.findViewById(R.id.simpleHotspotImage);
			mHolder.title1 = (TextView)view.findViewById(R.id.simpleHotspotName);
			mHolder.title1.setText(mDataStruct.getTitle());
			
			ImageCacheLoader.getImageCacheLoader().getAsyncLoader().load(mDataStruct.getPicUrl(), mHolder.img1);
			// Only a tap on the image opens the detail; the message carries the grid position in
			// arg1 and the entry's hotSpotIndex in obj.
			mHolder.img1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = SimpleHotSpotListActivity.MSG_SHOWDETAIL;
					msg.arg1 = position;
					msg.obj = mDataStruct.getRecommUri();
					mHandler.sendMessage(msg);
				}
			});
			return view;
		}
	}
	
	public void setHandler(Handler handler) {
		mHandler = handler;
	}
	
	/**
	 * The network result is handled in the listener; this call only starts the request for the
	 * current page and count.
	 */
	public void loadHotSpots() {
		NetInterfaceWithUI netInterface = new NetInterfaceWithUI(mContext, new NetInterfaceWithUI.NetInterfaceListener() {
			@Override
			public void finish(NetInterfaceStatusDataStruct netInterfaceStatusDataStruct) {
				try {
					String status = netInterfaceStatusDataStruct.getStatus();
					netInterfaceStatusDataStruct.getMessage();
					String resultString = (String)netInterfaceStatusDataStruct.getOthers();
					if (status.equals("0")) {
						JSONArray jsonArray = new JSONArray(resultString);
						if(null == mAdapter) {
							mAdapter = new SimpleHotSpotsAdapter();
						}
						int length = jsonArray.length();
						for(int i = 0; i < length; i++) {
							JSONObject jsonobject = jsonArray.getJSONObject(i);
							// hotSpotIndex is the key used to skip entries already stored, so a
							// repeated entry is inserted once.
							String recommUri = jsonobject.getString("hotSpotIndex");
							HotSpotDataStruct mDataStruct = queryData(recommUri);
							if(mDataStruct == null){
								// New rows are stored without content; getContent fills it in
								// later with an update on the same hotSpotIndex.
								String sqlString = "insert into hotspots (title,picUrl,calendar,hotSpotIndex) VALUES ('"+
										sqlEscape(jsonobject.getString("title"))+"','"+sqlEscape(jsonobject.getString("picUrl").replace("http://",""))+"','"+
										sqlEscape(jsonobject.getString("calendar"))+"','"+
										sqlEscape(jsonobject.getString("hotSpotIndex"))+"')";
								mDbHelper.excute(sqlString);
							}
						} 
						// Rows come back newest first by _id; with page 0 and count 21 this is
						// "limit 0,21", the 21 most recently inserted entries.
						String sqlString = "select * from hotspots order by _id desc limit 0,"+((page + 1)*count);
						Cursor mCursor = BMApplication.mHelper.query(sqlString);
						// If the table is empty, the previous list is kept because it is replaced
						// only when rows exist.
						if(mCursor != null && mCursor.getCount() > 0) {
							ArrayList<BaseDataStruct> mNewHotSpots = new ArrayList<BaseDataStruct>();
							if(mCursor.moveToFirst()) {
								do{
										
									HotSpotDataStruct mHotSpotDataStruct = new HotSpotDataStruct();
									mHotSpotDataStruct.setPicUrl(mCursor.getString(mCursor.getColumnIndex("picUrl")));
									mHotSpotDataStruct.setTitle(mCursor.getString(mCursor.getColumnIndex("title")));
									mHotSpotDataStruct.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
									mHotSpotDataStruct.setCalendar(mCursor.getString(mCursor.getColumnIndex("calendar")));
									mHotSpotDataStruct.setRecommUri(mCursor.getString(mCursor.getColumnIndex("hotSpotIndex")));
									mHotSpotDataStruct.setTypical(BaseDataStruct.TYPICAL.simplehotspot);
									mNewHotSpots.add(mHotSpotDataStruct);
								}while(mCursor.moveToNext());
							}
							// swapped in once full, since the UI thread reads it meanwhile
							mHotSpots.replaceAll(mNewHotSpots);
						}
						if (mCursor != null) mCursor.close();
						
						// Sent whenever the status is "0", even if the table is empty and the list
						// was kept.
						mHandler.sendEmptyMessage(SimpleHotSpotListActivity.MSG_BINDADAPTER);
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void finish(String resultString) {
			}
		});
		netInterface.SyncHotSpot(page, count, false);
	}
	
	/**
	 * The adapter is created even when grid is null, but it is only attached and refreshed for a
	 * non-null grid.
	 */
	public void bindAdapter(GridView grid) {
		if(null == mAdapter) {
			mAdapter = new SimpleHotSpotsAdapter();
		}
		if(grid != null) {
			grid.setAdapter(mAdapter);
			refreshUI();
		}
	}
	/**
	 * Does nothing until an adapter exists, so calling it before bindAdapter or a load is
	 * harmless.
	 */
	public void refreshUI() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

}
