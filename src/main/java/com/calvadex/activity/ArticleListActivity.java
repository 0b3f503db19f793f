/*
 * Shows articles in a ViewPager backed by the shared ArticlesOper, counting three items per page,
 * and keeps a "current/total" label. onCreate starts loading and gives the oper this screen's
 * handler; the oper and the menu then drive the screen with messages, MSG_BINDADAPTER rebinding
 * the pager at pageNum and MSG_CHANGEPAGE stepping one page ahead. Swiping onto the last loaded
 * page asks the oper for the next batch, and pageNum records which page to show once it is bound.
 */
package com.calvadex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.calvadex.R;
import com.calvadex.activity.oper.ArticlesOper;
import com.calvadex.activity.oper.menu.MenuView;

/**
 * 文章列表
 */
public class ArticleListActivity extends BaseActivity {
	
	public static final int MSG_BINDADAPTER = 0;
	public static final int MSG_CHANGEPAGE = 1;
	/**
	 * 相关搜索消息
	 */
	public static final int MSG_RELATE_OK=2;
	public static final int MSG_RELATE_FAIL=3;
	/**
	 * Matched against the "relative" extra in onResume; the detail screen sets it when a related
	 * search succeeds.
	 */
	public static String RELATE_NOTIFY_FLAG = "relative";
	
	/**
	 * Zero-based pager index restored by the next MSG_BINDADAPTER or MSG_CHANGEPAGE; the oper's
	 * current page is this plus one.
	 */
	private int pageNum = 0;
	
	private ViewPager articlesList ;
	private TextView pageCount;
	
	private ArticlesOper mOper;
	
	public UIHandler mHandler = new UIHandler();
	
	private MenuView menuView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_list_activity);
		initView();
		initData();
	}
	
	private void initView(){
		articlesList = (ViewPager) findViewById(R.id.article_list);
		pageCount = (TextView) findViewById(R.id.pageCount);
		menuView = new MenuView(this);
		menuView.setHandler(mHandler);
	}
	
	private void initData(){
		mOper = ArticlesOper.init(this);
		mOper.loadArticles();
		mOper.setHandler(mHandler);
		pageCount.setText("加载中");
		
		articlesList.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				int loadedPages=0;
				// Pages already loaded is the ceiling of size/3: 7 items give 7/3+1 = 3 pages, 6
				// items give exactly 2.
				if(mOper.size()%3==0) {loadedPages=mOper.size()/3;}
				else{loadedPages=mOper.size()/3+1;}
				// Only the last loaded page triggers a fetch, and only while more pages exist:
				// with 3 of 5 pages loaded, selecting item 2 calls showNext, but on the final page
				// nothing is fetched.
				if(position == loadedPages-1 && position < mOper.totalPage()-1){
					pageNum = position;
					mOper.showNext();
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				int current = articlesList.getCurrentItem();
				// The label is 1-based, so item 0 of 5 pages reads "1/5".
				if( state == ViewPager.SCROLL_STATE_IDLE ){
					pageCount.setText((current+1)+"/"+mOper.totalPage());
				}
			}
		});
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// back from a detail screen, the oper works with this screen again
		ArticlesOper.init(this);
		mOper.setHandler(mHandler);
		/**
		 * 相关搜索 
		 */
		if (RELATE_NOTIFY_FLAG.equals(this.getIntent().getStringExtra("relative"))) {
			Message msgMessage =new Message();
			msgMessage.what=MSG_BINDADAPTER;
			mHandler.sendMessage(msgMessage);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	class UIHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BINDADAPTER:
				// The oper's page is 1-based, so pageNum 2 becomes page 3; after the adapter is
				// bound the pager is moved back to item pageNum.
				mOper.setCurrentPage(pageNum+1);
				mOper.bindAdapter(articlesList);
				articlesList.setCurrentItem(pageNum);
				pageCount.setText((pageNum+1)+"/"+mOper.totalPage());
				break;
			case MSG_CHANGEPAGE:
				// With current item 2, the pager moves to item 3 and the label reads "4/total".
				pageNum = articlesList.getCurrentItem()+1;
				pageCount.setText((pageNum+1)+"/"+mOper.totalPage());
				mOper.setCurrentPage(pageNum+1);
				articlesList.setCurrentItem(pageNum);
				break;
			case HomeActivity.MSG_MENU://菜单消息
				menuView.reshowComposer();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	}

}
