/*
 * Shows one hot-spot record. initData reads the "position" extra, asks SimpleHotSpotOper for that
 * record and shows its title, text and picture. When the record has no text yet, the oper's
 * getContent is called. The text then arrives later as a MSG_BINDCONTENT message to the inner
 * UIHandler, which the oper is given before that call.
 */
package com.calvadex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvadex.R;
import com.calvadex.activity.oper.SimpleHotSpotOper;
import com.calvadex.data.HotSpotDataStruct;
import com.calvadex.util.ImageCacheLoader;

public class SimpleHotSpotDetailActivity extends SimpleHotSpotListActivity{
	
	public static final int MSG_BINDADAPTER=0;
	public static final int MSG_BINDCONTENT=1;
	
	private ImageView img;
	private TextView title,content;
	private Intent mIntent;
	private SimpleHotSpotOper mOper;
	private HotSpotDataStruct mDataStruct;

	private UIHandler mHandler=new UIHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simplehotspot_activity);
		initView();
		initData();
	}
	
	private void initView(){
		title=(TextView)findViewById(R.id.title_simplehotspot_detail);
		img=(ImageView)findViewById(R.id.img_simplehotspot_detail);
		content=(TextView)findViewById(R.id.content_simplehotspot_detail);
	}
	
	private void initData(){
		mIntent=getIntent();
		mOper=SimpleHotSpotOper.init(this);
		// Set before queryData and getContent so that any message the oper posts for this record
		// reaches this screen's handler.
		mOper.setHandler(mHandler);
		mDataStruct=mOper.queryData(mIntent.getExtras().getInt("position"));
		
		title.setText(mDataStruct.getTitle());
		if(mDataStruct.getContent()==null){
			mOper.getContent(mDataStruct);
		}
		// A null content shows as empty text until MSG_BINDCONTENT sets it.
		content.setText(mDataStruct.getContent());
		ImageCacheLoader.getImageCacheLoader().getAsyncLoader().load(mDataStruct.getPicUrl(), img);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered again on each resume, so this screen gets the oper's messages after another
		// screen has set its own handler.
		mOper.setHandler(mHandler);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private class UIHandler extends Handler{
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_BINDCONTENT:
				// msg.obj must hold a String, or the cast throws.
				content.setText((String)msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
}
