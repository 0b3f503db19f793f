/*
 * Fetches articles from the server and stores each one whose articleUri is not yet in the local
 * articles table. It then reloads the 20 newest rows by _id into mArticles and shows them in a
 * Gallery through a BaseAdapter. One instance lives in a static field, and init hands it the
 * current activity. After each status "0" response the static page advances by 7 and message 0 is
 * posted to mHandler, so setHandler must run before a response arrives.
 */
package com.calvadex.activity.oper;

import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvadex.BMApplication;
import com.calvadex.R;
import com.calvadex.activity.HomeActivity;
import com.calvadex.data.ArticleArrayDataStruct;
import com.calvadex.data.ArticleDataStruct;
import com.calvadex.data.BaseDataStruct;
import com.calvadex.data.db.DBHelper;
import com.calvadex.net.NetInterfaceStatusDataStruct;
import com.calvadex.net.NetInterfaceWithUI;
import com.calvadex.util.ImageCacheLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页数据操作
 */
public class HomeOper {
	//数据细节
	private ArticleArrayDataStruct mArticles;
	/**
	 * Static, so it persists across init calls. It starts at 0 and is sent as 0, 7, 14 and so on
	 * after each successful load.
	 */
	private static int page = 0;//网络接口分页
	/**
	 * 21 items are requested per call, while the reread below always takes 20 rows.
	 */
	private final int count = 7*3;//每页数量
	
	//数据库助手
	private DBHelper mDbHelper;
	
	/**
	 * Static, shared by every bindAdapter call. It is created on first need by bindAdapter or by a
	 * load.
	 */
	private static HomeAdapter		mAdapter;
	private HomeActivity mContext;
	private Handler mHandler;
	
	private static HomeOper mOper;
	/**
	 * Private; callers reach the single instance through init.
	 */
	private HomeOper(HomeActivity mContext) {
		super();
		this.mContext = mContext;
		this.mArticles = new ArticleArrayDataStruct();
		mDbHelper = BMApplication.mHelper;
	}
	/**
	 * The first call builds the one instance; every call hands it the activity passed.
	 */
	public static HomeOper init(HomeActivity mContext){
		if(mOper == null)
			mOper = new HomeOper(mContext);
		// Runs on every call, so the latest activity is used to inflate views and build requests.
		mOper.mContext = mContext;
		return mOper;
	}
	
	/**
	 * SQL字符串转义（单引号加倍）
	 */
	private static String escapeSql(String value) {
		// Example: a'b becomes a''b. Null stays null and is then written into the query as the
		// text null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Matches on the articleUri column. It returns null when no row matches, and a null result
	 * triggers an insert.
	 */
	public ArticleDataStruct queryData(String uri) {
		//query
		String sql = "select * from articles where articleUri='"+escapeSql(uri)+"'";
		// The first matching row is read; _id is not set here.
		ArticleDataStruct mDataStruct = new ArticleDataStruct();
		Cursor mCursor = BMApplication.mHelper.query(sql);
		if (mCursor != null && mCursor.getCount()>0 ) {
			if(mCursor.moveToFirst())
			{
				mDataStruct.setPicUrl(mCursor.getString(mCursor.getColumnIndex("picUrl")));
				mDataStruct.setTitle(mCursor.getString(mCursor.getColumnIndex("title")));
				mDataStruct.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
				mDataStruct.setCalendar(mCursor.getString(mCursor.getColumnIndex("calendar")));
				mDataStruct.setRecommIndex(mCursor.getInt(mCursor.getColumnIndex("recommIndex")));
				mDataStruct.setRecommUri(mCursor.getString(mCursor.getColumnIndex("articleUri")));
				mDataStruct.setTypical(BaseDataStruct.TYPICAL.artical);
			}
		}else
			mDataStruct = null;
		// Closed on both the match and no-match paths.
		if (mCursor != null) mCursor.close();
		return mDataStruct;
	
	}
	
	/**
	 * The index follows the descending _id order of the last reload.
	 */
	public ArticleDataStruct queryData(int position) {
		return mArticles.getData(position);
	}
	
	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public void loadArticles() {
			NetInterfaceWithUI.NetInterfaceListener mNetInterfaceListener = new NetInterfaceWithUI.NetInterfaceListener() {
				
				@Override
				public void finish(String data) {
					//note this function no need
				}
				
				@Override
				public void finish(NetInterfaceStatusDataStruct netInterfaceStatusDataStruct) {
					try {
						String status = netInterfaceStatusDataStruct.getStatus();
						netInterfaceStatusDataStruct.getMessage();
						String response = (String) netInterfaceStatusDataStruct.getOthers();
						
						
						// Only status "0" updates the table and the list. Other statuses change
						// nothing, including page.
						if (status.equals("0")) {
							
							//解析JSON Array
							JSONArray content = new JSONArray(response);
							
							String tag = null;
							if(mAdapter == null)  mAdapter = new HomeAdapter();
							
							int length = content.length();
							for (int i = 0; i < length; i++) {
								//解析数据
								JSONObject valueItem = content.getJSONObject(i);
								tag = valueItem.getString("articleUri");
								
								//查询数据
								ArticleDataStruct mDataStruct = queryData(tag);
								
								//如果在数据库中保存数据没有被取过
								if(mDataStruct == null){
									//插入数据
									String insertSql = 
											"insert into articles (title,content,picUrl,calendar,recommIndex,articleUri) VALUES ('"
													+escapeSql(valueItem.getString("title"))+"','"
													+escapeSql(valueItem.getString("content"))+"','"
													+escapeSql(valueItem.getString("picUrl"))+"','"
													+escapeSql(valueItem.getString("calendar"))+"','"
													+valueItem.getInt("recommIndex")+"','"
													+escapeSql(valueItem.getString("articleUri"))+"')";
									
									mDbHelper.excute(insertSql);
								}
							}
							
							//保持获取的数据一致
							String sql = "select * from articles order by _id desc limit 0,20";
							// Reused for every row in the loop below.
							ArticleDataStruct mDataStruct = null;
							Cursor mCursor = BMApplication.mHelper.query(sql);
							if(mCursor != null && mCursor.getCount()>0){
								if( mCursor.moveToFirst())
								{
									// Cleared only once the query has returned rows, so an empty
									// table leaves the previous list shown.
									mArticles.clear();
									//加载到缓存
									do {
										mDataStruct = new ArticleDataStruct();
										// Read before the other columns because it is the key
										// passed to addData.
										tag = mCursor.getString(mCursor.getColumnIndex("articleUri"));
										mDataStruct.set_id(mCursor.getInt(mCursor.getColumnIndex("_id")));
										mDataStruct.setPicUrl(mCursor.getString(mCursor.getColumnIndex("picUrl")));
										mDataStruct.setTitle(mCursor.getString(mCursor.getColumnIndex("title")));
										mDataStruct.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
										mDataStruct.setCalendar(mCursor.getString(mCursor.getColumnIndex("calendar")));
										mDataStruct.setRecommIndex(mCursor.getInt(mCursor.getColumnIndex("recommIndex")));
										mDataStruct.setRecommUri(mCursor.getString(mCursor.getColumnIndex("articleUri")));
										mDataStruct.setTypical(BaseDataStruct.TYPICAL.artical);
										
										// Keyed by articleUri and added in descending _id order.
										mArticles.addData(tag, mDataStruct);
									} while (mCursor.moveToNext());
								}
							}
							if (mCursor != null) mCursor.close();
							
							// Advanced only after a status "0" response; a JSON failure leaves
							// page unchanged.
							page += 7;
							//发送UI刷新消息
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						// Only JSONException is caught here. Any other exception leaves finish
						// without sending a message.
						e.printStackTrace();
					}
				}
			};
			
			//剋隆出网络接口对象
			NetInterfaceWithUI mNetInterfaceWithUI = new NetInterfaceWithUI(mContext, mNetInterfaceListener);

			//调用网络接口
			mNetInterfaceWithUI.SyncArticles(page, count, false);
	}
	
	
	/**
	 * The item count follows mArticles.size, and each item's id is its position.
	 */
	class HomeAdapter extends BaseAdapter{
		public HomeAdapter() {
		}
		@Override
		public int getCount() {
			return mArticles.size();
		}
		@Override
		public Object getItem(int position) {
			return mArticles.getData(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call; convertView is not used.
			ViewHolder mHolder = new ViewHolder();
			final ArticleDataStruct mDataStruct = mArticles.getData(position);
			View view = LayoutInflater.from(mContext).inflate(R.layout.acticle_list_item, null);
			mHolder.img = (ImageView) view.findViewById(R.id.img1_article_listitem);
			mHolder.title = (TextView) view.findViewById(R.id.title1_article_listitem);
			mHolder.content = (TextView) view.findViewById(R.id.content1_article_listitem);
			mHolder.title.setText(mDataStruct.getTitle());//填充数据
			mHolder.content.setText(mDataStruct.getContent());//填充数据
			ImageCacheLoader.getImageCacheLoader().getAsyncLoader().load(mDataStruct.getPicUrl(), mHolder.img);
			return view;
		}
		
		class ViewHolder{
			ImageView img;
			TextView title;
			TextView content;
		}
		
	}

	/**
	 * 绑定Adapter
	 * @param gallery
	 */

	public void bindAdapter(Gallery gallery) {
		// A null gallery still gets the adapter created but nothing is bound.
		if (mAdapter == null)  mAdapter = new HomeAdapter();
		if (gallery != null) {
			gallery.setAdapter(mAdapter);
			refreshUI();
		}
	}

	/**
	 * 刷新UI
	 */
	public void refreshUI() {
		// Safe to call before binding; it does nothing until an adapter exists.
		if (mAdapter != null) mAdapter.notifyDataSetChanged();
	}
}
