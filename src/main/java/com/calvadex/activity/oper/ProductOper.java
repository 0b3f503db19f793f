/*
 * Keeps one shared instance that syncs products from the network into the products table and shows
 * them in a grid with one product per cell. loadProducts asks NetInterfaceWithUI for a page. Its
 * callback inserts each product whose productUri is not stored yet, reloads the newest rows into
 * mProducts, and posts MSG_BINDADAPTER to the handler, so setHandler must run before a reply
 * arrives. bindAdapter attaches the static ProductAdapter, whose cells show the title, recommIndex
 * as the like count, and an image requested through ImageCacheLoader.
 */
package com.calvadex.activity.oper;

import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvadex.BMApplication;
import com.calvadex.R;
import com.calvadex.activity.ProductListActivity;
import com.calvadex.data.BaseDataStruct;
import com.calvadex.data.ProductArrayDataStruct;
import com.calvadex.data.ProductDataStruct;
import com.calvadex.data.db.DBHelper;
import com.calvadex.net.NetInterfaceStatusDataStruct;
import com.calvadex.net.NetInterfaceWithUI;
import com.calvadex.util.ImageCacheLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class ProductOper {
	private static ProductOper mOper;
	private ProductListActivity mContext;
	/**
	 * Multiplies count in the reload limit; at its value 0 the reload reads (0+1)*21 = 21 rows.
	 */
	private static int page = 0;
	private ProductArrayDataStruct mProducts;
	private final int count = 21;
	private Handler mHandler;
	private DBHelper mDbHelper;
	
	/**
	 * Static and created lazily by loadProducts or bindAdapter, whichever runs first; every grid
	 * bound afterwards shares it.
	 */
	private static ProductAdapter mAdapter;
	private ProductOper(ProductListActivity context){
		this.mContext = context;
		this.mProducts = new ProductArrayDataStruct();
		this.mDbHelper = BMApplication.mHelper;
	}

	/**
	 * The first call builds the one instance; every call hands it the activity passed.
	 */
	public static ProductOper init(ProductListActivity context){
		if(mOper==null)
			mOper = new ProductOper(context);
		mOper.mContext = context;
		return mOper;
	}

	// doubles single quotes so the value can sit inside an SQL string literal
	private static String escape(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	public ProductDataStruct queryData(String recommUri){
		// The key is escaped, so a quote inside it is doubled rather than ending the literal.
		String sql = "select * from products where productUri='"+escape(recommUri)+"'";
		
		// Filled from the first matching row only; null is returned when no row matches.
		ProductDataStruct mDataStruct = new ProductDataStruct();
		
		Cursor mCursor = BMApplication.mHelper.query(sql);
		if(mCursor!= null && mCursor.getCount()>0){
			if(mCursor.moveToFirst()){
				mDataStruct.set_id(mCursor.getInt(mCursor.getColumnIndex("_id")));
				mDataStruct.setPicUrl(mCursor.getString(mCursor.getColumnIndex("picUrl")));
				mDataStruct.setTitle(mCursor.getString(mCursor.getColumnIndex("title")));
				mDataStruct.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
				mDataStruct.setRecommIndex(mCursor.getInt(mCursor.getColumnIndex("recommIndex")));
				mDataStruct.setRecommUri(mCursor.getString(mCursor.getColumnIndex("productUri")));
				mDataStruct.setTypical(BaseDataStruct.TYPICAL.product);
			}
		}else
			mDataStruct=null;
		if(mCursor!= null) mCursor.close();
		return mDataStruct;
	}
	
	public ProductDataStruct queryData(int position){
		return mProducts.getData(position);
	}
	
	/**
	 * Returns at once; the listener later fills mProducts and posts MSG_BINDADAPTER through
	 * mHandler.
	 */
	public void loadProducts(){
		//来自网络的json数据解析后的product列表
		NetInterfaceWithUI.NetInterfaceListener mListener = new NetInterfaceWithUI.NetInterfaceListener() {
			
			@Override
			public void finish(String status) {
			}
			
			@Override
			public void finish(NetInterfaceStatusDataStruct mStatus)  {
				try {
					String status = mStatus.getStatus();
					mStatus.getMessage();
					String other = (String) mStatus.getOthers();
					// Only status "0" leads to storing; other statuses store nothing and post no
					// message.
					if(status.equals("0")){
						JSONArray mArray = new JSONArray(other);
						ProductDataStruct mDataStruct ;
						String id = null;
						if(mAdapter==null)
							mAdapter = new ProductAdapter();
						for (int i=0,len = mArray.length();i<len;i++) {
							JSONObject temp = mArray.getJSONObject(i);
							id = temp.getString("productUri");
							// A productUri already stored, or met earlier in this same array, is
							// not inserted again.
							mDataStruct = queryData(id);
							
							if(mDataStruct==null){
								// recommIndex is written unquoted as an integer from getInt; a
								// non-numeric value throws JSONException, which stops the loop,
								// the reload and the message.
								String sql = "insert into products (title,content,picUrl,recommIndex,productUri) VALUES ('"
								+escape(temp.getString("title"))+"','"+escape(temp.getString("content"))+"','"
								+escape(temp.getString("picUrl"))+"',"+temp.getInt("recommIndex")+",'"
								+escape(temp.getString("productUri"))+"')";
								mDbHelper.excute(sql);
							}
						}
						// Newest first by _id; with page 0 and count 21 at most 21 products are
						// loaded.
						String sql = "select * from products order by _id desc limit 0,"+(page+1)*count;
						Cursor mCursor = BMApplication.mHelper.query(sql);
						
						if(mCursor!= null && mCursor.getCount()>0){
							if(mCursor.moveToFirst()){
								// Replaced only when rows exist, so an empty table leaves the
								// previous list in place.
								ArrayList<BaseDataStruct> mNewProducts = new ArrayList<BaseDataStruct>();
								do{
									mDataStruct = new ProductDataStruct();
									mDataStruct.set_id(mCursor.getInt(mCursor.getColumnIndex("_id")));
									mDataStruct.setPicUrl(mCursor.getString(mCursor.getColumnIndex("picUrl")));
									mDataStruct.setTitle(mCursor.getString(mCursor.getColumnIndex("title")));
									mDataStruct.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
									mDataStruct.setRecommIndex(mCursor.getInt(mCursor.getColumnIndex("recommIndex")));
									mDataStruct.setRecommUri(mCursor.getString(mCursor.getColumnIndex("productUri")));
									mDataStruct.setTypical(BaseDataStruct.TYPICAL.product);
									
									mNewProducts.add(mDataStruct);
								}while(mCursor.moveToNext());
								// swapped in once full, since the UI thread reads it meanwhile
								mProducts.replaceAll(mNewProducts);
							}
						}
						if(mCursor!= null) mCursor.close();
						
						// Posted after the list is replaced, so the handler binds against the new
						// data.
						mHandler.sendEmptyMessage(ProductListActivity.MSG_BINDADAPTER);
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		NetInterfaceWithUI mInterface = new NetInterfaceWithUI(mContext, mListener);
		mInterface.SyncProducts(page, count, false);
	}
	
	public void setHandler(Handler mHandler){
		this.mHandler = mHandler;
	}

	/**
	 * Attaches the shared adapter and notifies it; a null grid only ensures the adapter exists.
	 */
	public void bindAdapter(GridView mGridView){
		if(mAdapter==null)
			mAdapter = new ProductAdapter();
		if(mGridView!=null){
			mGridView.setAdapter(mAdapter);
			refreshUI();
		}
	}
	public void refreshUI(){
		if(mAdapter!=null)
			mAdapter.notifyDataSetChanged();
	}
	
	class ProductAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// One cell per stored product, with no pairing into rows.
			return mProducts.size();
		}

		@Override
		public Object getItem(int position) {
			return mProducts.getData(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder = new ViewHolder();
			// The position is used directly as the list index.
			ProductDataStruct mDataStruct = mProducts.getData(position);
			View view = LayoutInflater.from(mContext).inflate(R.layout.product_list_item, null);
			mHolder.img = (ImageView) view.findViewById(R.id.productImage);
			mHolder.title = (TextView) view.findViewById(R.id.productName);
			mHolder.likeNum = (TextView) view.findViewById(R.id.productLikeNum);
			
			mHolder.title.setText(mDataStruct.getTitle());
			// Appending "" turns the number into text; TextView.setText with a bare int would
			// treat it as a string resource id.
			mHolder.likeNum.setText(mDataStruct.getRecommIndex()+"");
			
			// The image is requested through the shared ImageCacheLoader's async loader, which is
			// given the target view.
			ImageCacheLoader.getImageCacheLoader().getAsyncLoader().load(mDataStruct.getPicUrl(), mHolder.img);
			
			return view;
		}
		
		class ViewHolder{
			ImageView img;
			TextView title,likeNum;
		}
		
	}
	
}
