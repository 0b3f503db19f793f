/*
 * Shows one video. super.onCreate first runs VideoListActivity's setup, and then the detail layout
 * replaces the list layout. The "position" extra selects a record from VideoOper, and the cover,
 * title and like count are filled in from it. The play button hands the video address to an
 * outside player through a chooser. The toolbar's like, download and share codes come back to the
 * inner UIHandler, which acts on the loaded record and shows toasts for the results.
 */
package com.calvadex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvadex.R;
import com.calvadex.activity.oper.VideoOper;
import com.calvadex.data.VideoDataStruct;
import com.calvadex.ui.MergeDetailToolbar;
import com.calvadex.util.ImageCacheLoader;

public class VideoDetailActivity extends VideoListActivity implements View.OnClickListener{
	
	/**
	 * These are the same values as in ProductDetailActivity, so the toolbar's codes map to the
	 * same actions on both screens.
	 */
	public static final int MSG_LIKE=6;
	public static final int MSG_DOWNLOAD=7;
	public static final int MSG_SHARE=8;
	public static final int MSG_RELATIVE=9;
	
	public static final int MSG_DOWNLOAD_OK=12;
	public static final int MSG_DOWNLOAD_FAIL=13;
	public static final int MSG_LIKE_MODIFY=11;
	
	public static final int MSG_RELATE_OK=14;
	public static final int MSG_RELATE_FAIL=15;
	
	private ImageView video_cover,video_play;
	private TextView video_title;
	
	private VideoOper mOper;
	private VideoDataStruct mDataStruct;
	
	private MergeDetailToolbar mergeDetailToolbar;
	
	private UIHandler handler=new UIHandler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This runs VideoListActivity.onCreate, which sets the list layout, calls loadVideos and
		// registers the list's handler with the oper, before the next line swaps in this screen's
		// layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_activity);
		initViews();
		initData();
	}
	
	private void initViews(){
		video_cover=(ImageView)findViewById(R.id.video_detail_cover);
		video_play=(ImageView)findViewById(R.id.video_detail_playBtn);
		video_title=(TextView)findViewById(R.id.video_detail_title);
		
		mergeDetailToolbar=new MergeDetailToolbar(this);
	}
	
	private void initData(){
		int pos=getIntent().getExtras().getInt("position");
		mOper=VideoOper.init(this);
		mDataStruct=mOper.queryData(pos);
		ImageCacheLoader.getImageCacheLoader().getAsyncLoader().load(mDataStruct.getPicUrl(), video_cover);
		
		mergeDetailToolbar.setHandler(handler);
		// The like count starts from the record's recommend index, and MSG_LIKE_MODIFY later
		// replaces it with the Integer in msg.obj.
		mergeDetailToolbar.setLike(mDataStruct.getRecommIndex());
		
		video_title.setText(mDataStruct.getTitle());
		
		//设置播放按钮响应事件
		video_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(Intent.ACTION_VIEW);
				mIntent.setDataAndType(Uri.parse("http://"+mDataStruct.getVideoUrl()),"video/*");
				// NEW_TASK starts the chosen player in its own task.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(mIntent, getTitle()));
			}
		});
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	public void onClick(View v) {
		
	}
	
	class UIHandler extends Handler{
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_LIKE_MODIFY:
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
