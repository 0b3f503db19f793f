/*
 * Keeps a local SQLite table of articles in step with a server and shows them three per page in a
 * ViewPager. loadArticles and loadArticleRelate each send one request through NetInterfaceWithUI.
 * Their listener inserts each article whose articleUri is not yet stored, rereads the newest
 * (page+1)*count rows by descending _id into mArticles, and posts a message to mHandler. The
 * adapter builds each pager page from mArticles when asked, and a tapped item opens the detail
 * screen with its list position. One instance lives in a static field, and init hands it the
 * current activity; setHandler must be called before a request finishes, because the listener
 * posts to mHandler.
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
import android.widget.TextView;

import com.calvadex.BMApplication;
import com.calvadex.R;
import com.calvadex.activity.ArticleDetailActivity;
import com.calvadex.activity.ArticleListActivity;
import com.calvadex.data.ArticleArrayDataStruct;
import com.calvadex.data.ArticleDataStruct;
import com.calvadex.data.BaseDataStruct;
import com.calvadex.data.db.DBHelper;
import com.calvadex.net.NetInterfaceStatusDataStruct;
import com.calvadex.net.NetInterfaceWithUI;
import com.calvadex.util.ImageCacheLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticlesOper {
	//数据细节
	private ArticleArrayDataStruct mArticles;
	/**
	 * Static, so it is shared by every caller and kept across init calls. It is sent with each
	 * request and also sets the size of the reread: at page 2 the query takes the first (2+1)*21 =
	 * 63 rows.
	 */
	private static int page = 0;//网络接口分页
	/**
	 * 21 items is seven pager pages of three items each.
	 */
	private final int count = 7*3;//每页数量
	/**
	 * Stops loadArticles() and loadArticleRelate() from overlapping. It is set before a request
	 * and cleared when the listener ends, however the request ended.
	 */
	private boolean isLoading = false;//是否正在加载
	
	//数据库助手
	private DBHelper mDbHelper;
	
	/**
	 * Static, so it outlives the activity that bound it. bindAdapter or loadArticleRelate creates
	 * it on first need.
	 */
	private static ArticlesAdapter	mAdapter;
	
	/**
	 * Replaced on every init call, so views are inflated with, and intents started from, the
	 * latest activity rather than the first.
	 */
	private ArticleListActivity mContext;
	private Handler mHandler;
	
	private static int mCurrentPage = 0;
	
	/**
	 * Set by bindAdapter when it is given a non-null pager.
	 */
	private ViewPager mViewPager;
	
	private static ArticlesOper mOper;
	/**
	 * Private, so callers reach the single instance only through init. It takes the database
	 * helper from BMApplication.mHelper.
	 */
	private ArticlesOper(ArticleListActivity mContext) {
		super();
		this.mContext = mContext;
		this.mArticles = new ArticleArrayDataStruct();
		mDbHelper = BMApplication.mHelper;
	}
	/**
	 * The first call builds the one instance; every call hands it the activity passed, which
	 * then inflates the pages and starts the detail screens.
	 */
	public static ArticlesOper init(ArticleListActivity mContext){
		if(mOper == null)
			mOper = new ArticlesOper(mContext);
		// This runs on later calls too, so a recreated activity replaces the one stored by the
		// first call.
		mOper.mContext = mContext;
		return mOper;
	}
	
	/**
	 * SQL字符串转义（单引号加倍）
	 */
	private static String escapeSql(String value) {
		// Doubling each quote keeps it inside the SQL literal, e.g. a'b becomes a''b. A null value
		// passes through and is then written into the query as the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 通过uri查询行
	 */
	public ArticleDataStruct queryData(String uri) {
		// The uri is escaped and concatenated into the literal; the articleUri column is the key
		// used to spot duplicates.
		String sql = "select * from articles where articleUri='"+escapeSql(uri)+"'";
		ArticleDataStruct mDataStruct = new ArticleDataStruct();
		Cursor mCursor = BMApplication.mHelper.query(sql);
		// Returns null when no row matches, and the load listeners treat null as "not stored yet,
		// insert it". Only the first matching row is read, and _id is not filled in here.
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
		// The cursor is closed on both paths, including when no rows were found.
		if (mCursor != null) mCursor.close();
		return mDataStruct;
	}
	
	public boolean isLoading() {
		return isLoading;
	}
	
	
	/**
	 * The position indexes the cached list, which is ordered newest _id first after each load.
	 */
	public ArticleDataStruct queryData(int position) {
		return mArticles.getData(position);
	}
	
	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
	public int size(){
		return mArticles.size();
	}
	
	public void showNext(){
		// The page is raised before the request, so it asks for the next page and the reread grows
		// by count rows. If a load is already running, loadArticles sends nothing but page has
		// still moved on.
		page++;
		loadArticles();
	}

	public void loadArticles() {
		// Only one request of either kind runs at a time. A call made while one is pending returns
		// without doing anything.
		if (!isLoading) {
			isLoading = true;
			NetInterfaceWithUI.NetInterfaceListener mNetInterfaceListener = new NetInterfaceWithUI.NetInterfaceListener() {
				
				@Override
				public void finish(String data) {
				}
				
				@Override
				public void finish(NetInterfaceStatusDataStruct netInterfaceStatusDataStruct) {
					try {
						String status = netInterfaceStatusDataStruct.getStatus();
						netInterfaceStatusDataStruct.getMessage();
						String response = (String) netInterfaceStatusDataStruct.getOthers();
						
						
						// A null payload skips parsing and sends no message; the finally block
						// still clears isLoading.
						if (response != null) {
							synchronized (response) {
				                // Round-trips the text through UTF-8 bytes. These getBytes and
				                // String calls are why UnsupportedEncodingException is caught
				                // below.
				                response = new String(response.getBytes("utf-8"),"utf-8");				                
				            }
						
							// Only status "0" is parsed. Any other status ends the request with no
							// message to the handler.
							if (status.equals("0")) {
								//解析JSON Array
								JSONArray content = new JSONArray(response);
								Log.d("print", response);
								String tag = null;
								int length = content.length();
								for (int i = 0; i < length; i++) {
									//解析数据
									JSONObject valueItem = content.getJSONObject(i);
									// articleUri identifies an article across requests; it is
									// looked up before insert so repeated responses add no
									// duplicate rows.
									tag = valueItem.getString("articleUri");
									
									//查询数据
									ArticleDataStruct mDataStruct = queryData(tag);
									
									//如果在数据库中保存数据没有被取过
									if(mDataStruct == null){
										
										String imgUrl = valueItem.getString("picUrl").replace("http://", "");
										
										//插入数据
										String insertSql = 
												"insert into articles (title,content,picUrl,calendar,recommIndex,articleUri) VALUES ('"
														+escapeSql(valueItem.getString("title"))+"','"
														+escapeSql(valueItem.getString("content"))+"','"
														+escapeSql(imgUrl)+"','"
														+escapeSql(valueItem.getString("calendar"))+"','"
														+valueItem.getInt("recommIndex")+"','"
														+escapeSql(valueItem.getString("articleUri"))+"')";
										Log.d(ArticlesOper.class.getName(), insertSql);
										// recommIndex is written inside quotes like the text
										// columns.
										mDbHelper.excute(insertSql);
									}
									// Overwritten for each item, so the last item's totalCount is
									// the one kept; totalPage derives the pager's page count from
									// it.
									mArticles.setTotalCount(valueItem.getInt("totalCount"));
								}
								
								//保持获取的数据一致
								String sql = "select * from articles order by _id desc limit 0,"+(page+1)*count;
								ArticleDataStruct mDataStruct = new ArticleDataStruct();
								Cursor mCursor = BMApplication.mHelper.query(sql);
								if(mCursor != null && mCursor.getCount()>0){
									if( mCursor.moveToFirst())
									{
										// The cache is replaced only when the query returns rows,
										// so an empty table keeps the previous list.
										ArrayList<BaseDataStruct> mNewArticles = new ArrayList<BaseDataStruct>();
										//加载到缓存
										do {
											mDataStruct = new ArticleDataStruct();
											mDataStruct.set_id(mCursor.getInt(mCursor.getColumnIndex("_id")));
											mDataStruct.setPicUrl(mCursor.getString(mCursor.getColumnIndex("picUrl")));
											mDataStruct.setTitle(mCursor.getString(mCursor.getColumnIndex("title")));
											mDataStruct.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
											mDataStruct.setCalendar(mCursor.getString(mCursor.getColumnIndex("calendar")));
											mDataStruct.setRecommIndex(mCursor.getInt(mCursor.getColumnIndex("recommIndex")));
											mDataStruct.setRecommUri(mCursor.getString(mCursor.getColumnIndex("articleUri")));
											mDataStruct.setTypical(BaseDataStruct.TYPICAL.artical);
											
											// Added in cursor order, so position 0 holds the
											// highest _id.
											mNewArticles.add(mDataStruct);
										} while (mCursor.moveToNext());
										// swapped in once full, since the UI thread reads it meanwhile
										mArticles.replaceAll(mNewArticles);
									}
								}
								// Closed whether or not rows were read.
								if (mCursor != null) mCursor.close();
								
								//发送UI刷新消息
								mHandler.sendEmptyMessage(ArticleListActivity.MSG_BINDADAPTER);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}catch(Exception e){
						// Any failure during parsing or insert is only printed. No message is
						// sent, so the screen keeps its previous list.
						e.printStackTrace();
					} finally {
						// every end of the request, failed or empty too, lets the next load run
						isLoading = false;
					}
				}
			};
			
			//剋隆出网络接口对象
			NetInterfaceWithUI mNetInterfaceWithUI = new NetInterfaceWithUI(mContext, mNetInterfaceListener);

			//调用网络接口
			mNetInterfaceWithUI.SyncArticles(page, count, false);
		}
	}

	
	
	/**
	 * Shares isLoading with loadArticles, so either one blocks the other. It uses the same page
	 * and count, and fills the same mArticles with the newest rows of the whole table, not only
	 * the related ones. On success it posts ArticleDetailActivity.MSG_RELATE_OK to mHandler.
	 */
	public void loadArticleRelate(final String articleUri) {
		if (!isLoading) {
			isLoading = true;
			NetInterfaceWithUI.NetInterfaceListener mNetInterfaceListener = new NetInterfaceWithUI.NetInterfaceListener() {
				
				@Override
				public void finish(String data) {
				}
				
				@Override
				public void finish(NetInterfaceStatusDataStruct netInterfaceStatusDataStruct) {
					try {
						String status = netInterfaceStatusDataStruct.getStatus();
						netInterfaceStatusDataStruct.getMessage();
						String response = (String) netInterfaceStatusDataStruct.getOthers();
						
						
						if (response != null) {
							synchronized (response) {
				                response = new String(response.getBytes("utf-8"),"utf-8");				                
				            }
						
							if (status.equals("0")) {
								//解析JSON Array
								JSONArray content = new JSONArray(response);
								String tag = null;
								JSONObject valueItem = null;
								ArticleDataStruct mDataStruct = null;
								
								// Creates the shared adapter so that a later bindAdapter or
								// refreshUI finds it.
								if(mAdapter == null)  mAdapter = new ArticlesAdapter();
								
								int length = content.length();
								// An empty result sends 15; finally still clears isLoading.
								if(length == 0){
									mHandler.sendEmptyMessage(ArticleDetailActivity.MSG_RELATE_FAIL);
									return;
								}
								for (int i = 0; i < length; i++) {
									valueItem = content.getJSONObject(i);
									tag = valueItem.getString("articleUri");
									//查询数据
									mDataStruct = queryData(tag);
									//如果在数据库中保存数据没有被取过
									if(mDataStruct == null){
										
										String imgUrl = valueItem.getString("picUrl").replace("http://", "");
										
										//插入数据
										String insertSql = 
												"insert into articles (title,content,picUrl,calendar,recommIndex,articleUri) VALUES ('"
														+escapeSql(valueItem.getString("title"))+"','"
														+escapeSql(valueItem.getString("content"))+"','"
														+escapeSql(imgUrl)+"','"
														+escapeSql(valueItem.getString("calendar"))+"','"
														+valueItem.getInt("recommIndex")+"','"
														+escapeSql(valueItem.getString("articleUri"))+"')";
										Log.d(ArticlesOper.class.getName(), insertSql);
										mDbHelper.excute(insertSql);
									}
									mArticles.setTotalCount(valueItem.getInt("totalCount"));
								}
								
								//保持获取的数据一致
								String sql = "select * from articles order by _id desc limit 0,"+(page+1)*count;
								// Rebuilds the cache with the same limit as loadArticles,
								// (page+1)*count.
								Cursor mCursor = BMApplication.mHelper.query(sql);
								if(mCursor != null && mCursor.getCount()>0){
									if( mCursor.moveToFirst())
									{
										ArrayList<BaseDataStruct> mNewArticles = new ArrayList<BaseDataStruct>();
										//加载到缓存
										do {
											mDataStruct = new ArticleDataStruct();
											mDataStruct.set_id(mCursor.getInt(mCursor.getColumnIndex("_id")));
											mDataStruct.setPicUrl(mCursor.getString(mCursor.getColumnIndex("picUrl")));
											mDataStruct.setTitle(mCursor.getString(mCursor.getColumnIndex("title")));
											mDataStruct.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
											mDataStruct.setCalendar(mCursor.getString(mCursor.getColumnIndex("calendar")));
											mDataStruct.setRecommIndex(mCursor.getInt(mCursor.getColumnIndex("recommIndex")));
											mDataStruct.setRecommUri(mCursor.getString(mCursor.getColumnIndex("articleUri")));
											mDataStruct.setTypical(BaseDataStruct.TYPICAL.artical);
											
											mNewArticles.add(mDataStruct);
										} while (mCursor.moveToNext());
										// swapped in once full, since the UI thread reads it meanwhile
										mArticles.replaceAll(mNewArticles);
									}
								}
								if (mCursor != null) mCursor.close();
								
								//发送UI刷新消息
								mHandler.sendEmptyMessage(ArticleDetailActivity.MSG_RELATE_OK);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}catch(Exception e){
						e.printStackTrace();
					} finally {
						// Cleared on every exit, including the early return for an empty array.
						isLoading = false;
					}
				}
			};
			
 
			//剋隆出网络接口对象
			NetInterfaceWithUI mNetInterfaceWithUI = new NetInterfaceWithUI(mContext, mNetInterfaceListener);

			//调用网络接口
			mNetInterfaceWithUI.SyncArticlesRelated(page, count, articleUri, false);
		}
	}
	
	public static String decodeUnicode(String dataStr) {
		int start = 0;
		int end = 0;
		final StringBuffer buffer = new StringBuffer();
		while (start > -1) {
			end = dataStr.indexOf("\\u", start + 2);
			String charStr = "";
			if (end == -1) {
				charStr = dataStr.substring(start + 2, dataStr.length());
			} else {
				charStr = dataStr.substring(start + 2, end);
			}
			char letter = (char) Integer.parseInt(charStr, 16); // 16进制parse整形字符串。
			buffer.append(letter);
			start = end;
		}
		return buffer.toString();
	}
	

	/**
	 * The page count comes from totalPage, which is based on the server's totalCount, while page
	 * contents come from mArticles. Pages beyond the loaded rows yield null from instantiateItem.
	 */
	class ArticlesAdapter extends PagerAdapter{
	      
        @Override   
        public void finishUpdate(View container) {   
            super.finishUpdate(container);   
        }   
  
        @Override   
        public int getCount() {   
            return  totalPage();   
        }   
  
        @Override   
        public int getItemPosition(Object object) {   
            return super.getItemPosition(object);   
        }   
  
        @Override   
        public boolean isViewFromObject(View view, Object object) {   
            // Each page object is its own LinearLayout, so the identity test matches a view to its
            // page.
            return view==object;   
        }   
  
  
        @Override   
        public Object instantiateItem(ViewGroup container, int position) {   
            LinearLayout mView = null;   
            int total = mArticles.size();
            
            // Rounds up to whole pages of three. For example, 7 rows give 3 pages, and the last
            // page holds 7%3 = 1 item.
            int pagesCount = total%3==0?total/3:(total/3+1);//计算页数
            int pageItemCount = 3;
            if((position+1) == pagesCount && total%3 != 0)
            	pageItemCount = total%3;
            // A position past the loaded rows adds nothing to the container.
            if(position<pagesCount){
            	
                mView = new LinearLayout(mContext);
                mView.setOrientation(LinearLayout.VERTICAL);

            	//连接数据和view
            	for(int i = 0;i<pageItemCount;i++){
            		// Page p holds the items at rows 3p, 3p+1 and 3p+2.
            		View view = getPageItem(position*3+i);
            		mView.addView(view,LinearLayout.LayoutParams.WRAP_CONTENT ,LinearLayout.LayoutParams.WRAP_CONTENT);
            	}
                
                // -1 is MATCH_PARENT for both width and height.
                container.addView(mView,-1,-1);
                return mView;   
            }else{
                return null;
            }
        }   
  
        @Override   
        public void destroyItem(View container, int position, Object object) {   
        	((ViewPager)container).removeView((View) object);   
        }
 	}
	
	/**
	 * A new holder is made for each item and is not stored on the view.
	 */
	class ViewHolder{
		ImageView img;
		TextView title;
		TextView content;
	}


	/**
	 * 绑定Adapter
	 * @param pager
	 */

	public void bindAdapter(ViewPager pager) {
		// Creates the shared adapter if it is missing. A null pager leaves everything else
		// unchanged.
		if (mAdapter == null)  mAdapter = new ArticlesAdapter();
		if (pager != null) {
			mViewPager = pager;
	        //设置适配器   
	        pager.setAdapter(mAdapter);   
			refreshUI();
		}
	}

	/**
	 * 刷新UI
	 */
	public void refreshUI() {
		// Does nothing until an adapter exists.
		if (mAdapter != null) mAdapter.notifyDataSetChanged();
	}

	
	public int totalPage(){
		int total = mArticles.getTotalCount();
		// Ceiling of totalCount/3, e.g. 22 gives 7 + 1 = 8 pages.
		return total%3==0?total/3:total/3+1; 
	}
	
	public void setCurrentPage(int currentPage) {
		mCurrentPage = currentPage;
	}
	
	/**
	 * Inflates a fresh view for each call. The click handler captures the row index, so it refers
	 * to whatever sits at that position in mArticles when tapped.
	 */
	private View getPageItem(final int position){
		final ViewHolder mHolder = new ViewHolder();
		final ArticleDataStruct mDataStruct = mArticles.getData(position);
		View view = LayoutInflater.from(mContext).inflate(R.layout.acticle_list_item, null);
		mHolder.img = (ImageView) view.findViewById(R.id.img1_article_listitem);
		mHolder.title = (TextView) view.findViewById(R.id.title1_article_listitem);
		mHolder.content = (TextView) view.findViewById(R.id.content1_article_listitem);
		mHolder.title.setText(mDataStruct.getTitle());//填充数据
		mHolder.content.setText(mDataStruct.getContent());//填充数据
		// Loads the picture in the background into this view, using the scheme-less picUrl stored
		// in the table.
		ImageCacheLoader.getImageCacheLoader().getAsyncLoader().load(mDataStruct.getPicUrl(), mHolder.img);
		
		view.setOnClickListener(new View.OnClickListener() {//设置点击事件
			
			@Override
			public void onClick(View v) {
				//跳转到详细页面-> 无URI传递数据
				Intent mIntent = new Intent(mContext, ArticleDetailActivity.class);
				// Only the list position travels in the intent; no URI or article data is passed.
				mIntent.putExtra("position", position);
				//跳转之
				mContext.startActivity(mIntent);
			}
		});
		return view;
	}
}
