/*
 * Keeps one shared list of videos for a paged screen by syncing entries from the network into the
 * local videos table and rebuilding the in-memory list from that table. loadVideos requests a
 * page, inserts each entry whose videoUri is not yet stored, reads back the newest rows, replaces
 * mVideos, sets the total count to the list size and signals the Handler to bind the adapter.
 * totalPage turns that total into a page count, and the ViewPager adapter builds each page through
 * getPageItem with two videos per page. Tapping a slot starts VideoDetailActivity with the video's
 * list index, so setHandler must be called before the network callback runs.
 */
package com.calvadex.activity.oper;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvadex.BMApplication;
import com.calvadex.R;
import com.calvadex.activity.VideoDetailActivity;
import com.calvadex.activity.VideoListActivity;
import com.calvadex.data.BaseDataStruct;
import com.calvadex.data.VideoArrayDataStruct;
import com.calvadex.data.VideoDataStruct;
import com.calvadex.data.db.DBHelper;
import com.calvadex.net.NetInterfaceStatusDataStruct;
import com.calvadex.net.NetInterfaceWithUI;
import com.calvadex.util.ImageCacheLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoOper {
	private Handler mHandler;
	private VideoListActivity mContext;
	private VideoArrayDataStruct mVideos;
	private VideosAdapter mAdapter; 
	private DBHelper mDbHelper = null; 
	/**
	 * Holds the single instance that init hands out, so the list, adapter and pager outlive each
	 * screen that calls init.
	 */
	private static VideoOper mOper = null;
	private ViewPager mViewPager;
	/**
	 * Rows requested per network page; with page 0 the read-back limit is (0+1)*21 = 21 rows,
	 * which totalPage turns into 11 pages.
	 */
	private final int count = 21;
	private boolean isLoading = false;
	/**
	 * Private and static, and only read in this class, so every request asks for page 0.
	 */
	private static int page = 0;
	/**
	 * Static like page; written by setCurrentPage and compared with the page count in
	 * instantiateItem.
	 */
	private static int mCurrentPage = 0;
	private VideoOper(VideoListActivity context) {
		mContext = context;
		mVideos = VideoArrayDataStruct.init();
		mDbHelper = BMApplication.mHelper;
	}
	
	/**
	 * Only the first call builds the instance; later calls hand it the context they pass.
	 */
	public synchronized static VideoOper init(VideoListActivity context) {
		if (null == mOper) {
			mOper = new VideoOper(context);
		}
		mOper.mContext = context;
		return mOper;
	}
	
	// Doubles single quotes so a value can be placed inside a quoted SQL literal.
	private static String sqlEscape(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	public void setHandler(Handler handler) {
		mHandler = handler;
	}
	
	public void refresh() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns a new entry from the first row whose videoUri matches, or null when nothing matches;
	 * unlike loadVideos it does not read videoUrl.
	 */
	public VideoDataStruct queryData(String recommuri) {
		String sqlString ="select * from videos where videoUri='" + sqlEscape(recommuri) + "'";
		VideoDataStruct mVideoDataStruct = new VideoDataStruct();
		Cursor mCursor = BMApplication.mHelper.query(sqlString);
		if(mCursor != null && mCursor.getCount() > 0) {
			if(mCursor.moveToFirst()) {
				mVideoDataStruct.setPicUrl(mCursor.getString(mCursor.getColumnIndex("picUrl")));
				mVideoDataStruct.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
				mVideoDataStruct.setRecommUri(mCursor.getString(mCursor.getColumnIndex("videoUri")));
				mVideoDataStruct.setTitle(mCursor.getString(mCursor.getColumnIndex("title")));
				mVideoDataStruct.setRecommIndex(mCursor.getInt(mCursor.getColumnIndex("recommIndex")));
				mVideoDataStruct.setTypical(BaseDataStruct.TYPICAL.video);
			}
		} else {
			mVideoDataStruct = null;
		}
		if (mCursor != null) mCursor.close();

		return mVideoDataStruct;
	}
	
	public VideoDataStruct queryData(int index) {
		return mVideos.getData(index);
	}
	
	/**
	 * Its page count comes from totalPage, so it follows mVideos.getTotalCount rather than the
	 * list size directly.
	 */
	class VideosAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// This local count is the number of pages, not the field of 21 rows per request.
			int count = totalPage();
			Log.d(VideoOper.class.getName(),position + " "+count);
			if (mCurrentPage == count) {
				int modulus = mVideos.size() % 2;
			}
			LinearLayout view = null;
			if (position > count) {
			} else {
				// The two-slot page is wrapped in a LinearLayout, and that same layout is returned
				// as the key isViewFromObject compares by identity.
				view = new LinearLayout(mContext);
				view.addView(getPageItem(position), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				container.addView(view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			}
			return view;
		}
		
		/**
		 * Removes the layout returned by instantiateItem; the container is cast to ViewPager.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}

		@Override
		public void finishUpdate(View container) {
			super.finishUpdate(container);
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		@Override
		public int getCount() {
			return totalPage();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			if (view == object) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	
	/**
	 * The network result is handled in the listener; this call only starts the request.
	 */
	public void loadVideos() {
		NetInterfaceWithUI netInterface = new NetInterfaceWithUI(mContext, new NetInterfaceWithUI.NetInterfaceListener() {
			@Override
			public void finish(NetInterfaceStatusDataStruct netInterfaceStatusDataStruct) {
				try {
					String status = netInterfaceStatusDataStruct.getStatus();
					netInterfaceStatusDataStruct.getMessage();
					final String resultString = (String)netInterfaceStatusDataStruct.getOthers();
					String text = null;
					// A null result returns before the status check, so the table, list and total
					// stay as they were and no message is sent.
					if(null != resultString) {
						synchronized (resultString) {
							// Re-encodes the text through UTF-8 bytes into a new String; this
							// call's declared exception is why UnsupportedEncodingException is
							// caught below.
							text = new String(resultString.getBytes("utf-8"),"utf-8");
						}
						
					} else {
						return;
					}
					
					if (status.equals("0")) {
						JSONArray jsonArray = new JSONArray(text);
						String recommUri = null;
						int length = jsonArray.length();
						for(int i = 0; i < length; i++) {
							JSONObject jsonobject = jsonArray.getJSONObject(i);
							// videoUri is the key used to skip entries already stored, so a
							// repeated video is inserted once.
							recommUri = jsonobject.getString("videoUri");
							VideoDataStruct mDataStruct = queryData(recommUri);
							if(mDataStruct == null){
								String sqlString = "insert into videos (title,content,picUrl,recommIndex,videoUri,videoUrl) VALUES ('"+
										sqlEscape(jsonobject.getString("title"))+"','"+sqlEscape(jsonobject.getString("content"))+"','"+sqlEscape(jsonobject.getString("picUrl").replace("http://",""))+"','"+
										jsonobject.getInt("recommIndex")+"','"+
										sqlEscape(jsonobject.getString("videoUri"))+"','"+sqlEscape(jsonobject.getString("videoUrl").replace("http://",""))+"')";
							mDbHelper.excute(sqlString);
							} 
						}
						// Rows come back newest first by _id; with page 0 and count 21 this reads
						// the 21 most recently inserted videos.
						String sqlString = "select * from videos order by _id desc limit 0,"+((page + 1)*count);
						Cursor mCursor = BMApplication.mHelper.query(sqlString);
						if(mCursor != null && mCursor.getCount() > 0) {
							if(mCursor.moveToFirst()) {
								// The list is replaced only when rows exist, so an empty table
								// keeps the previous videos.
								ArrayList<BaseDataStruct> mNewVideos = new ArrayList<BaseDataStruct>();
								do{
									VideoDataStruct mVideoDataStruct = new VideoDataStruct();
									mVideoDataStruct.setPicUrl(mCursor.getString(mCursor.getColumnIndex("picUrl")));
									mVideoDataStruct.setTitle(mCursor.getString(mCursor.getColumnIndex("title")));
									mVideoDataStruct.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
									mVideoDataStruct.setRecommIndex(mCursor.getInt(mCursor.getColumnIndex("recommIndex")));
									mVideoDataStruct.setRecommUri(mCursor.getString(mCursor.getColumnIndex("videoUri")));
									mVideoDataStruct.setVideoUrl(mCursor.getString(mCursor.getColumnIndex("videoUrl")));
									mVideoDataStruct.setTypical(BaseDataStruct.TYPICAL.video);
									mNewVideos.add(mVideoDataStruct);
								}while(mCursor.moveToNext());
								// swapped in once full, since the UI thread reads it meanwhile
								mVideos.replaceAll(mNewVideos);
							}
						}
						if (mCursor != null) mCursor.close();
						// The total is the number of videos read back, which the pager shows.
						mVideos.setTotalCount(mVideos.size());
						
						// Sent whenever the status is "0", even when no rows were read back.
						mHandler.sendEmptyMessage(VideoListActivity.MSG_BINDADAPTER);
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void finish(String resultString) {
			}
		});
		// Starts the request for the current page and count; the listener above does the rest.
		netInterface.SyncVedios(page,count, false);
	}
	
	/**
	 * The adapter is created even for a null pager, but only a non-null pager is stored, attached
	 * and refreshed.
	 */
	public void bindAdapter(ViewPager pager) {
		if(null == mAdapter) {
			mAdapter = new VideosAdapter();
		}
		if(pager != null) {
			mViewPager = pager;
			mViewPager.setAdapter(mAdapter);
			refreshUI();
		}
	}
	public void refreshUI() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Two videos per page, rounded up: 21 gives 21 / 2 + 1 = 11 pages, 20 gives 10, and 0 gives 0.
	 */
	public int totalPage() {
		int length = mVideos.getTotalCount();
		int pages = 0;
		if(length % 2 == 0) {
			pages = length / 2 ;
		} else {
			pages = length / 2 + 1;
		}
		return pages;
	}
	
	/**
	 * Page p shows the videos at indices 2p and 2p+1; with 21 videos, page 10 fills the top slot
	 * from index 20 and leaves the bottom slot unfilled because 21 is not below the size.
	 */
	private View getPageItem(int grid_position) {
		int top_position = grid_position * 2;
		int bottom_position = grid_position * 2 + 1;
		
		ViewHolder mHolder = new ViewHolder();
		
		View pageView = LayoutInflater.from(mContext).inflate(R.layout.vedio_list_item, null);
		// Indices are checked against the list size, not the total count, so a slot past the end
		// of the list stays empty.
		if(top_position < mVideos.size()) {
			final VideoDataStruct mDataStruct_top = mVideos.getData(top_position);

			mHolder.img1 = (ImageView)pageView.findViewById(R.id.list_item_vedio_vedio1_cover);
			mHolder.title1 = (TextView)pageView.findViewById(R.id.list_item_vedio_vedio1_title);
			mHolder.playBtn1 = (ImageView)pageView.findViewById(R.id.list_item_vedio_vedio1_palyBtn);
			mHolder.title1.setText(mDataStruct_top.getTitle());
			ImageCacheLoader.getImageCacheLoader().getAsyncLoader().load(mDataStruct_top.getPicUrl(), mHolder.img1);
			// The listener is on the whole page, so a tap anywhere outside the second slot opens
			// the top video.
			pageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,VideoDetailActivity.class);
					// Passes the index in mVideos, not the videoUri, so the detail screen gets a
					// list position.
					intent.putExtra("position", top_position);
					mContext.startActivity(intent);
				}
			});
			
		}
		
		if(bottom_position < mVideos.size()) {
			final VideoDataStruct mDataStruct_bottom = mVideos.getData(bottom_position);
			RelativeLayout view = (RelativeLayout)pageView.findViewById(R.id.vedio2_layout);
			// The second slot is only made visible when a bottom video exists.
			view.setVisibility(View.VISIBLE);
			mHolder.img2 = (ImageView)pageView.findViewById(R.id.list_item_vedio_vedio2_cover);
			mHolder.title2 = (TextView)pageView.findViewById(R.id.list_item_vedio_vedio2_title);
			mHolder.playBtn2 = (ImageView)pageView.findViewById(R.id.list_item_vedio_vedio2_palyBtn);
			mHolder.title2.setText(mDataStruct_bottom.getTitle());
			ImageCacheLoader.getImageCacheLoader().getAsyncLoader().load(mDataStruct_bottom.getPicUrl(), mHolder.img2);
			// On the second slot, so the page keeps opening the top video.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,VideoDetailActivity.class);
					intent.putExtra("position", bottom_position);
					mContext.startActivity(intent);
				}
			});
		} 
		return pageView;
	}
	
	/**
	 * Only stores the value in the static field; the adapter reads it in instantiateItem.
	 */
	public void setCurrentPage(int currentPage) {
		mCurrentPage = currentPage;
	}
	
	/**
	 * A fresh holder is made for each page in getPageItem, so it only groups that page's widgets.
	 */
	class ViewHolder {
		TextView title1,title2;
		ImageView img1,img2;
		ImageView playBtn1,playBtn2;
	}
}
