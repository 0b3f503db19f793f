/*
 * Shows one product picked from a list. initView finds the title, image and text views and builds
 * the toolbar, and initData reads the "position" extra, queries that record from ProductOper and
 * fills the views. The toolbar is given the inner UIHandler, which turns the like, download and
 * share codes into toolbar calls on the loaded record's fields and shows toasts for the download
 * and related-data results. initView must run before initData, because initData writes to the
 * views and the toolbar that initView creates.
 */
package com.calvadex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvadex.R;
import com.calvadex.activity.oper.ProductOper;
import com.calvadex.data.ProductDataStruct;
import com.calvadex.ui.MergeDetailToolbar;
import com.calvadex.util.ImageCacheLoader;

public class ProductDetailActivity extends ProductListActivity{
	
	/**
	 * Message codes read from msg.what in UIHandler. They must stay distinct from one another, and
	 * VideoDetailActivity uses the same values, so one code means the same action on both screens.
	 */
	public static final int MSG_LIKE_MODIFY=11;
	
	public static final int MSG_LIKE=6;
	public static final int MSG_DOWNLOAD=7;
	public static final int MSG_SHARE=8;
	public static final int MSG_RELATIVE=9;
	
	public static final int MSG_DOWNLOAD_OK=12;
	public static final int MSG_DOWNLOAD_FAIL=13;
	
	public static final int MSG_RELATE_OK=14;
	public static final int MSG_RELATE_FAIL=15;
	
	private TextView title,content;
	private ImageView img;
	private Intent mIntent;
	private ProductOper mOper;
	private ProductDataStruct mDataStruct;
	private MergeDetailToolbar mergeDetailToolbar;
	
	private UIHandler handler=new UIHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_activity);
		initView();
		initData();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		title=(TextView)findViewById(R.id.title_products_detail);
		img=(ImageView)findViewById(R.id.img_products_detail);
		content=(TextView)findViewById(R.id.content_products_detail);
		
		mergeDetailToolbar=new MergeDetailToolbar(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		mIntent=this.getIntent();
		mOper=ProductOper.init(this);
		// The launching intent must carry extras, since getExtras() is used without a check; if
		// the "position" key is missing, getInt returns 0.
		mDataStruct=mOper.queryData(mIntent.getExtras().getInt("position"));
		
		title.setText(mDataStruct.getTitle());
		content.setText(mDataStruct.getContent());
		ImageCacheLoader.getImageCacheLoader().getAsyncLoader().load(mDataStruct.getPicUrl(), img);
		
		mergeDetailToolbar.setHandler(handler);
		// The toolbar starts from the record's recommend index, and MSG_LIKE_MODIFY later replaces
		// that value.
		mergeDetailToolbar.setLike(mDataStruct.getRecommIndex());
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	class UIHandler extends Handler{
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_LIKE_MODIFY:
				// msg.obj must be an Integer, or this cast throws ClassCastException.
				mergeDetailToolbar.setLike((Integer)msg.obj);
				break;
			case MSG_LIKE:
				mergeDetailToolbar.sendLike(mDataStruct.getRecommUri());
				break;
			case MSG_DOWNLOAD:
				mergeDetailToolbar.downLoad(mDataStruct.getPicUrl());
				break;
			case MSG_SHARE:
				mergeDetailToolbar.share(mDataStruct.getTitle());
				break;
			case MSG_RELATIVE:
				break;
			case MSG_DOWNLOAD_OK:
				Toast.makeText(getBaseContext(), "下载成功", Toast.LENGTH_LONG).show();
				break;
			case MSG_DOWNLOAD_FAIL:
				Toast.makeText(getBaseContext(), "下载失败", Toast.LENGTH_LONG).show();
				break;
			case MSG_RELATE_OK:
				break;
			case MSG_RELATE_FAIL:
				Toast.makeText(getBaseContext(), "没有相关数据", Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	}
	
}
