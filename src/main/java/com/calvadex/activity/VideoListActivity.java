/*
 * Pages through videos in a ViewPager. initData starts VideoOper loading, and the inner UIHandler
 * binds the adapter when MSG_BINDADAPTER arrives. The handler also opens VideoDetailActivity on
 * MSG_SHOWDETAIL, asks the oper to refresh on MSG_REFRESH and reopens the menu on
 * HomeActivity.MSG_MENU. pageNum holds the one-based page shown in the "n/total" label.
 */
package com.calvadex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calvadex.R;
import com.calvadex.activity.oper.VideoOper;
import com.calvadex.activity.oper.menu.MenuView;

public class VideoListActivity extends BaseActivity implements View.OnClickListener{
	
	public static final int MSG_BINDADAPTER=0;
	public static final int MSG_SHOWDETAIL=1;
	public static final int MSG_REFRESH=2;
	
	private UIHandler mHandler=new UIHandler();
	private int pageNum=1;
	
	private VideoOper mOper;
	
	private ViewPager mContent;
	private TextView mPageCount;
	private MenuView menuView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_list_activity);
		initView();
		initData();
	}
	
	private void initView(){
		mContent=(ViewPager)findViewById(R.id.vedios_list);
		mPageCount=(TextView)findViewById(R.id.video_list_pageCount);
		menuView=new MenuView(this);
		menuView.setHandler(mHandler);
	}
	
	private void initData(){
		mOper=VideoOper.init(this);
		// The pager gets the adapter on MSG_BINDADAPTER: bound before, its page count would change
		// on the loading thread and the pager's next layout would throw.
		mOper.loadVideos();
		mOper.setHandler(mHandler);
		
		// This placeholder ("loading") stays until the first adapter bind writes "n/total".
		mPageCount.setText("加载中");
		
		mContent.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The pager counts from zero and the label from one, so position 2 shows
				// "3/total".
				pageNum=position+1;
				mPageCount.setText(pageNum+"/"+mOper.totalPage());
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
		// back from a detail screen, the oper works with this screen again
		VideoOper.init(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	@Override
	public void onClick(View v) {}
	
	class UIHandler extends Handler{
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_BINDADAPTER:
				// Rebinding keeps the user's page: with pageNum 3, the oper is told page 3 and the
				// pager moves to item 2.
				mOper.setCurrentPage(pageNum);
				mOper.bindAdapter(mContent);
				mContent.setCurrentItem(pageNum-1);
				mPageCount.setText(pageNum+"/"+mOper.totalPage());
				break;
			case MSG_REFRESH:
				mOper.refresh();
				break;
			case MSG_SHOWDETAIL:
				// msg.obj must be an Integer. It is forwarded as the "position" extra that
				// VideoDetailActivity reads.
				int pos=(Integer)msg.obj;
				Intent mIntent=new Intent(VideoListActivity.this,VideoDetailActivity.class);
				mIntent.putExtra("position", pos);
				startActivity(mIntent);
				break;
			// Case labels must be distinct constants, so HomeActivity.MSG_MENU has to differ from
			// 0, 1 and 2 for this switch to compile.
			case HomeActivity.MSG_MENU:
				menuView.reshowComposer();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
}
