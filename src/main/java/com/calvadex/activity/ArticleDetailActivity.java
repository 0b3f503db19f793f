/*
 * Shows one article picked by the int "position" extra and turns toolbar actions into work through
 * a Handler. Because it extends the list screen, the parent's onCreate and onResume run first;
 * this class then replaces the layout and, in onResume, points the shared ArticlesOper at its own
 * handler. The toolbar posts like, download, share and related-search codes, and the handler
 * answers them with toolbar calls, toasts, a like-icon change or a new list screen.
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
import com.calvadex.activity.oper.ArticlesOper;
import com.calvadex.data.ArticleDataStruct;
import com.calvadex.ui.MergeDetailToolbar;
import com.calvadex.util.ImageCacheLoader;

/**
 * 文章详情
 *
 */
public class ArticleDetailActivity extends ArticleListActivity{
	
	/**
	 * Message codes for this screen's handler; they hide the list screen's fields of the same
	 * names, so MSG_RELATE_OK here is 14, not 2.
	 */
	public static final int MSG_LIKE = 6;//喜欢
	public static final int MSG_DOWNLOAD = 7;//下载
	public static final int MSG_SHARE = 8;//分享
	public static final int MSG_RELATIVE = 9;//相关搜索
	public static final int MSG_LIKE_MODIFY = 11;//喜欢图标调整
	public static final int MSG_DOWNLOAD_OK = 12;//下载成功
	public static final int MSG_DOWNLOAD_FAIL = 13;//下载失败
	public static final int MSG_RELATE_OK = 14;//相关搜索成功
	public static final int MSG_RELATE_FAIL = 15;//相关搜索无结果
	
	/**
	 * Built with the activity, so it belongs to the activity's thread; the same instance goes to
	 * the toolbar and the oper.
	 */
	private UIHandler handler = new UIHandler();
	
	private TextView title;
	private ImageView img;
	private TextView content;
	MergeDetailToolbar mergeDetailToolbar;
	
	private Intent mIntent;
	private ArticlesOper mOper;
	private ArticleDataStruct mDataStruct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after the parent's onCreate has set and wired the list layout, so this layout
		// replaces it, and the lookups in initView must come after this call.
		setContentView(R.layout.article_activity);
		initView();
		initData();
	}
	
	private void initView(){
		title = (TextView) this.findViewById(R.id.title_articles_detail);
		img = (ImageView) this.findViewById(R.id.img_articles_detail);
		content = (TextView) this.findViewById(R.id.content_articles_detail);
		mergeDetailToolbar = new MergeDetailToolbar(this);
	}
	
	private void initData(){
		mIntent = this.getIntent();
		mOper = ArticlesOper.init(this);
		// A missing "position" key gives 0 from getInt, and an intent with no extras at all makes
		// getExtras() return null.
		mDataStruct = mOper.queryData(mIntent.getExtras().getInt("position"));
		title.setText(mDataStruct.getTitle());
		content.setText(mDataStruct.getContent());
		mergeDetailToolbar.setHandler(handler);
		// The like icon starts from the article's recommendation index; MSG_LIKE_MODIFY later
		// replaces it with the Integer carried in msg.obj.
		mergeDetailToolbar.setLike(mDataStruct.getRecommIndex());
		ImageCacheLoader.getImageCacheLoader().getAsyncLoader().load(mDataStruct.getPicUrl(),img);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// The list screen's onResume gives the oper the list handler; related (14/15) comes here.
		super.onResume();
		mOper.setHandler(handler);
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

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LIKE:
				mergeDetailToolbar.sendLike(mDataStruct.getRecommUri());//喜欢
				break;
			case MSG_DOWNLOAD:
				mergeDetailToolbar.downLoad(mDataStruct.getPicUrl());//下载
								
				break;
			case MSG_DOWNLOAD_OK:
				Toast.makeText(getBaseContext(), "下载成功", Toast.LENGTH_LONG).show();
				break;
			case MSG_DOWNLOAD_FAIL:
				Toast.makeText(getBaseContext(), "下载失败", Toast.LENGTH_LONG).show();
				break;
			case MSG_SHARE:
				mergeDetailToolbar.share(mDataStruct.getTitle());//分享
				break;
			case MSG_RELATIVE:
				mergeDetailToolbar.relativeSearch(mDataStruct.getRecommUri(),mOper);//相关搜索
				break;
			case MSG_RELATE_OK:
				// Opens the list screen with the "relative" extra set to RELATE_NOTIFY_FLAG; the
				// list's onResume matches it and posts MSG_BINDADAPTER to rebind its pager. This
				// local intent shadows the mIntent field.
				Intent mIntent=new Intent(ArticleDetailActivity.this,ArticleListActivity.class);
				mIntent.putExtra("relative",ArticleListActivity.RELATE_NOTIFY_FLAG);
				startActivity(mIntent);
				break;
			case MSG_LIKE_MODIFY:
				// msg.obj must be an Integer; any other type throws ClassCastException here on the
				// handler's thread.
				mergeDetailToolbar.setLike((Integer)msg.obj);//调整喜欢图标
				break;
			case MSG_RELATE_FAIL:
				Toast.makeText(getBaseContext(), "没有相关数据", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	}

	
}
