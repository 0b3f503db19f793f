/*
 * Hot spot grid screen. onCreate hands one UIHandler to the menu and to SimpleHotSpotOper, then
 * starts loading. The handler binds the oper's adapter, opens the detail screen for a position, or
 * shows the menu button again, depending on which message arrives. onResume re-initialises the
 * oper with this screen and gives it the handler again.
 */
package com.calvadex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.GridView;

import com.calvadex.R;
import com.calvadex.activity.oper.SimpleHotSpotOper;
import com.calvadex.activity.oper.menu.MenuView;

/**
 * 热点列表：SimpleHotSpotOper 载入数据后消息0绑定表格，消息1（位置在arg1）打开详情
 */
public class SimpleHotSpotListActivity extends BaseActivity {

	public static final int MSG_BINDADAPTER = 0;
	public static final int MSG_SHOWDETAIL = 1;

	private GridView mGridView;
	private SimpleHotSpotOper mOper;
	private MenuView menuView;
	private UIHandler mHandler = new UIHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simplehotspot_list_activity);
		mGridView = (GridView) findViewById(R.id.simplehotspot_gridview);
		menuView = new MenuView(this);
		menuView.setHandler(mHandler);
		mOper = SimpleHotSpotOper.init(this);
		mOper.setHandler(mHandler);
		mOper.loadHotSpots();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// back from a detail screen, the oper works with this screen again
		SimpleHotSpotOper.init(this);
		// Paired with init just above: setting the handler again makes the oper's bind and detail
		// messages come back to this screen after another one has used it.
		mOper.setHandler(mHandler);
	}

	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BINDADAPTER:
				mOper.bindAdapter(mGridView);
				break;
			case MSG_SHOWDETAIL:
				Intent mIntent = new Intent(SimpleHotSpotListActivity.this, SimpleHotSpotDetailActivity.class);
				// The detail screen gets only the index, taken from arg1, into the oper's list.
				mIntent.putExtra("position", msg.arg1);
				startActivity(mIntent);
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
