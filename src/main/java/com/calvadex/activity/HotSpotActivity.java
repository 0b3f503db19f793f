/*
 * Shows hotspot items in two grids and the detail of one item in a side panel, with HotSpotOper
 * holding the items and reporting to this screen's handler. MSG_BINDERADAPTER binds the oper's
 * items to both grids. MSG_LOADCONTENT, carrying a position in arg1 and a recommendation URI in
 * obj, fetches that item's detail over the network. The fetched JSON goes into the matching
 * HotSpotDataStruct, which then draws itself into the panel on the UI thread, and
 * HotSpotListAdapter renders each cell's title and image.
 */
package com.calvadex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvadex.R;
import com.calvadex.activity.oper.HotSpotOper;
import com.calvadex.activity.oper.menu.MenuView;
import com.calvadex.data.HotSpotArrayDataStruct;
import com.calvadex.data.HotSpotDataStruct;
import com.calvadex.net.NetInterfaceStatusDataStruct;
import com.calvadex.net.NetInterfaceWithUI;
import com.calvadex.util.ImageCacheLoader;

import org.json.JSONArray;

public class HotSpotActivity extends Activity implements View.OnClickListener {
	public static final int MSG_BINDERADAPTER = 0;
	public static final int MSG_LOADCONTENT = 1;
	private GridView gridViewLeft;
	private GridView gridViewRight;
	private LinearLayout mContent_container;
	/**
	 * Filled from HotSpotArrayDataStruct.init() and read by the adapter's getView, while the
	 * adapter's count and getItem come from mOper.
	 */
	private HotSpotArrayDataStruct mHotSpotArray;
	private HotSpotDataStruct mDataStruct;
	private HotSpotOper mOper;
	private UIHandler mHandler = new UIHandler();
	private MenuView menuView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.hotspot_activity);
		initViews();
		initData();
	}

	private void initViews() {
		gridViewLeft = (GridView) findViewById(R.id.hotspot_left_gridview);
		gridViewRight = (GridView) findViewById(R.id.hotspot_right_gridview);
		mContent_container = (LinearLayout) findViewById(R.id.hotspot_detail_layout);
		menuView = new MenuView(this);
		menuView.setHandler(mHandler);
	}
	
	private void initData() {
		mHotSpotArray = HotSpotArrayDataStruct.init();
		mOper = HotSpotOper.init(this);
		// The handler is attached before loadHotSpots runs, so a message the load sends can
		// already reach mHandler.
		mOper.setHandler(mHandler);
		mOper.loadHotSpots();
		// The first hotspot is drawn only if loadHotSpots has already filled items and its detail
		// was loaded. Otherwise the panel stays empty here.
		if (mOper.size() > 0) {
			mOper.queryData(0).draw(this, mContent_container);
		}
	}

	@Override
	public void onClick(View v) {

	}
	
	private void loadContent(final int position, String recommUri) {
		new NetInterfaceWithUI(this, new NetInterfaceWithUI.NetInterfaceListener() {
			
			@Override
			public void finish(NetInterfaceStatusDataStruct netInterfaceStatusDataStruct) {
				try{
					String status  = netInterfaceStatusDataStruct.getStatus();
					String response = (String) netInterfaceStatusDataStruct.getOthers();
					if (response != null) {
						// Encodes the text as utf-8 and decodes it again; the checked encoding
						// exception this can raise is absorbed by the catch below.
						synchronized (response) {
							response = new String(response.getBytes("utf-8"), "utf-8");
						}
						// Only status "0" is handled; any other status, or a null response, leaves
						// the panel as it is.
						if (status.equals("0")) {
							mDataStruct = mOper.queryData(position);
							// Text that is not a JSON array throws JSONException here, which the
							// catch prints and drops, so nothing is drawn.
							JSONArray content = new JSONArray(response);
							int length = content.length();
							for (int i = 0; i < length; i++) {
								mDataStruct.initWithDetail(content.toString());
							}
							// the listener runs on the worker thread; views are drawn on the UI thread
							runOnUiThread(new Runnable() {
								public void run() {
									mDataStruct.draw(HotSpotActivity.this, mContent_container);
								}
							});
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void finish(String status) {
				
			}
		}).syncHotSpotDetail(recommUri, false);
	}
	
	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BINDERADAPTER:
				// Both grids are bound from the same oper.
				mOper.bindAdapter(gridViewLeft);
				mOper.bindAdapter(gridViewRight);
				break;
			case MSG_LOADCONTENT:
				String recommUri = (String) msg.obj;
				// Senders put the item's index in arg1 and its URI in obj; an obj that is not a
				// String throws ClassCastException.
				int position = msg.arg1;
				loadContent(position, recommUri);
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

	/**
	 * Builds one cell per item showing its title, with the picture loaded asynchronously into the
	 * cell's image view.
	 */
	class HotSpotListAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public HotSpotListAdapter() {
			inflater = LayoutInflater.from(HotSpotActivity.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HotSpotDataStruct mDataStruct = mHotSpotArray.getData(position);
			ViewHolder mViewHolder = new ViewHolder();
			// convertView is replaced by a newly inflated view on each call, so no ViewHolder is
			// kept from one call to the next.
			convertView = inflater.inflate(R.layout.hotspot_list_item, null);
			mViewHolder.img = (ImageView) convertView
					.findViewById(R.id.hotspot_list_item_img);
			mViewHolder.title = (TextView) convertView
					.findViewById(R.id.hotspot_list_item_title);
			mViewHolder.title.setText(mDataStruct.getTitle());
			
			ImageCacheLoader
					.getImageCacheLoader()
					.getAsyncLoader()
					.load(mDataStruct.getPicUrl(),
							mViewHolder.img);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			return convertView;
		}

		@Override
		public int getCount() {
			return mOper.size();
		}

		@Override
		public Object getItem(int position) {
			return mOper.queryData(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position itself, so an item keeps its id only while the item order
			// stays the same.
			return position;
		}
	}

	/**
	 * Holds the two child views looked up in each inflated cell.
	 */
	class ViewHolder {
		ImageView img;
		TextView title;
	}
}
