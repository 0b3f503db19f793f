/*
 * Product grid screen. onCreate wires the grid, the menu and a ProductOper to a single UIHandler,
 * then starts loading. The oper later sends message 0 to bind its adapter to the grid, and the
 * menu sends HomeActivity.MSG_MENU, which shows the menu button again. A tapped cell opens
 * ProductDetailActivity with only its grid position as the extra.
 */
package com.calvadex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calvadex.R;
import com.calvadex.activity.oper.ProductOper;
import com.calvadex.activity.oper.menu.MenuView;

/**
 * 产品列表：ProductOper 载入数据后消息0绑定表格，点击产品打开详情
 */
public class ProductListActivity extends BaseActivity {

	public static final int MSG_BINDADAPTER = 0;

	private GridView mGridView;
	private ProductOper mOper;
	private MenuView menuView;
	private UIHandler mHandler = new UIHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list_activity);
		mGridView = (GridView) findViewById(R.id.product_gridview);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent mIntent = new Intent(ProductListActivity.this, ProductDetailActivity.class);
				mIntent.putExtra("position", position);
				startActivity(mIntent);
			}
		});
		menuView = new MenuView(this);
		menuView.setHandler(mHandler);
		mOper = ProductOper.init(this);
		mOper.setHandler(mHandler);
		// Loading starts only after the handler is set, so the bind message has a receiver.
		mOper.loadProducts();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// back from a detail screen, the oper works with this screen again
		ProductOper.init(this);
	}

	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BINDADAPTER:
				// Runs on the thread that created the handler, here the main thread, so the grid
				// may be changed.
				mOper.bindAdapter(mGridView);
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
