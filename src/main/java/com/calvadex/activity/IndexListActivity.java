/*
 * Shows a full-screen list of weather index entries, each with a title, level, text and an icon
 * picked from its title. onCreate runs init, which builds the shared bitmap cache, seeds mObjects
 * with one placeholder Weather and registers a receiver for image-download broadcasts; loadData
 * then starts a background thread that parses the entries. That thread puts them ahead of the
 * placeholder, drops the last element and turns loading off, then has the UI handler bind the
 * adapter. loadPhoto and the receiver share mImages and mIcons to put downloaded bitmaps into
 * their ImageViews.
 */
package com.calvadex.activity;

import android.app.ActivityManager;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvadex.R;
import com.calvadex.util.CustomBitmapDrawable;
import com.calvadex.util.PieUtilities;
import com.calvadex.util.Weather;
import com.calvadex.util.WeatherParse;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexListActivity extends ListActivity {

	/**
	 * Value of msg.what that makes UIHandler bind the adapter through initViews.
	 */
	public static final int BINDADAPTER = 0;

	private ArrayList<Weather> mObjects = null;

	/**
	 * Once disabledLoadData clears this, loadData starts no further fetch.
	 */
	private boolean mEnabledLoadData;

	/**
	 * Set before the fetch thread starts and reset by that thread at its end, so a loadData call
	 * during a fetch starts no second thread.
	 */
	private boolean mIsLoading;

	/**
	 * Static, so it is shared by all instances and replaced each time init runs; loadPhoto reads
	 * it and needs init to have run first.
	 */
	private static LruCache<String, Bitmap> sMemoryCache;
	
	/**
	 * Keyed by image id: loadPhoto stores the target ImageView here, and the receiver looks it up
	 * to draw the downloaded bitmap.
	 */
	private Map<String, ImageView> mImages = new HashMap<String, ImageView>();
	private Map<String, Bitmap> mIcons = new HashMap<String, Bitmap>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, so this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_weather_list);
		// init must come before loadData because it creates mObjects, which the fetch thread adds
		// to.
		init();
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration done in init; unregistering a receiver that was never registered
		// throws, so init must have run.
		unregisterReceiver(mReceiver);
		releaseBitmaps(mIcons);
		super.onDestroy();
	}

	private void init() {
		ActivityManager activityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = activityManager.getMemoryClass();
		// One eighth of the app's memory class, in bytes: a 64 MB class gives 64 >> 3 = 8, and 8 *
		// 1024 * 1024 = 8388608 bytes.
		final int cacheSize = 1024 * 1024 * (memoryClass >> 3);
		sMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts bytes so the size matches the byte limit above: a bitmap with 400 bytes
				// per row and 50 rows weighs 400 * 50 = 20000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				// An evicted bitmap may still be shown, so it is left to the garbage collector; one
				// replaced or removed is recycled here, and a holder must not draw it after that.
				if (!evicted && oldValue != null && !oldValue.isRecycled()) {
					oldValue.recycle();
				}
			}
		};
		mObjects = new ArrayList<Weather>();
		// Placeholder kept at the end: fetched entries are inserted in front of it, and
		// disabledLoadData removes it as the last element.
		mObjects.add(new Weather());
		mEnabledLoadData = true;
		IntentFilter filter = new IntentFilter(
				"com.example.IMAGE_DOWNLOADED");
		this.registerReceiver(mReceiver, filter);
	}

	/**
	 * Runs on the UI thread through UIHandler after loading, so the list shows nothing until the
	 * data is in.
	 */
	private void initViews() {
		WeatherListAdapter adapter = new WeatherListAdapter(this, mObjects);
		this.setListAdapter(adapter);
		this.getListView().setDivider(null);
	}

	public boolean enabledLoadData() {
		return mEnabledLoadData;
	}

	/**
	 * The last element is the placeholder from init, because fetched entries go in at index 0.
	 * With 6 fetched entries, the list of 7 loses index 6; if the parse gave null, only the
	 * placeholder was there and the list ends empty.
	 */
	public void disabledLoadData() {
		mEnabledLoadData = false;
		if (mObjects.size() > 0)
			mObjects.remove(mObjects.size() - 1);
	}

	public void loadData() {
		if (enabledLoadData() && !mIsLoading) {
			mIsLoading = true;
			(new LoadDataThread()).start();
		}
	}
	
	/**
	 * Recycles every non-null bitmap not yet recycled, then clears the map so none stays reachable
	 * through it; a null map is ignored.
	 */
	public static synchronized void releaseBitmaps(Map<String, Bitmap> images) {
		if (images != null) {
			for (Bitmap bmp : images.values()) {
				if (bmp != null && !bmp.isRecycled())
					bmp.recycle();
			}
			images.clear();
		}
	}
	
	class LoadDataThread extends Thread {
		@Override
		public void run() {
			// Runs off the UI thread; a null result adds nothing, but the placeholder is still
			// removed next.
			ArrayList<Weather> objs = (new WeatherParse()).getWeather();
			if (objs != null)
				mObjects.addAll(0, objs);
			disabledLoadData();
			// mHandler was created with the activity on the UI thread, so initViews runs there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(BINDADAPTER);
				}
			});
			// Cleared only after loading is disabled, so later loadData calls still start nothing.
			mIsLoading = false;
		}
	}

	class WeatherListAdapter extends BaseAdapter {

		LayoutInflater inflater;
		final String TAG_DATA = "data";

		/**
		 * Counts and rows come from the activity's mObjects, not from the list argument.
		 */
		public WeatherListAdapter(Context context, List<Weather> objects) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return mObjects == null ? 0 : mObjects.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call instead of reusing convertView, then fills it
			// through setValue.
			View view = inflater.inflate(R.layout.list_item_weather, null);
			ViewHolder vh = new ViewHolder();
			vh.item_image = (ImageView) view.findViewById(R.id.item_image);
			vh.item_txt1 = (TextView) view.findViewById(R.id.item_txt1);
			vh.item_txt2 = (TextView) view.findViewById(R.id.item_txt2);
			vh.item_txt3 = (TextView) view.findViewById(R.id.item_txt3);
			view.setTag(vh);
			setValue(vh, position);
			return view;
		}
		
		private void setValue(ViewHolder vh, int position) {
			Weather weather = mObjects.get(position);
			vh.item_txt1.setText(weather.title);
			vh.item_txt2.setText(weather.level);
			vh.item_txt3.setText(weather.content);
			
			onSetImg(weather.title, vh.item_image);
		}

		/**
		 * 设置天气图标
		 */
		private void onSetImg(String title, ImageView mImageView) {
			// The first index name found in the title, checked in the order below, picks the icon;
			// with no match resId stays 0.
			int resId = 0;
			if (title.contains("穿衣指数")) {
				resId = R.drawable.index_icon_dressing;
			} else if (title.contains("化妆指数")) {
				resId = R.drawable.index_icon_makeup;
			} else if (title.contains("洗车指数")) {
				resId = R.drawable.index_icon_car_wash;
			} else if (title.contains("运动指数")) {
				resId = R.drawable.index_icon_sports;
			} else if (title.contains("空气污染扩散条件指数")) {
				resId = R.drawable.index_icon_air_pollution;
			} else if (title.contains("紫外线指数")) {
				resId = R.drawable.index_icon_uv;
			}
			mImageView.setImageResource(resId);
		}
	}
	
	static class ViewHolder {
		static final int TAG_LOAD = 1;
		static final int TAG_DATA = 2;
		ImageView item_image;
		TextView item_txt1;
		TextView item_txt2;
		TextView item_txt3;
		int tag;
	}

	/**
	 * Reacts only to ids already in mIcons, and on the UI thread sets the bitmap on the ImageView
	 * stored under the same id.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.example.IMAGE_DOWNLOADED".equals(action)) {
				final String id = intent
						.getStringExtra("image_id");
				if (mIcons.containsKey(id)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							final Bitmap bmp = PieUtilities.getImageById(mIcons,
									true, id, null);
							if (bmp != null && !bmp.isRecycled()) {
								mImages.get(id).setImageDrawable(
										new CustomBitmapDrawable(
												getResources(), bmp));
							}
						}
					});
				}
			}
		}
	};
	
	/**
	 * Description: add photo view
	 */
	public static void loadPhoto(final Map<String, ImageView> mImages,
			ImageView iv, final String url) {
		// An empty or null url leaves the view unchanged and is not recorded.
		if (!TextUtils.isEmpty(url)) {
			final String imageId = PieUtilities.getImageId(PieUtilities.IMAGE_PORTRAIT, url);
			// The view is stored under its id before the cache lookup, whether or not a bitmap
			// comes back.
			mImages.put(imageId, iv);
			final Bitmap bmp = PieUtilities.getImage(sMemoryCache, false, PieUtilities.IMAGE_PORTRAIT,
					url);
			if (bmp != null && !bmp.isRecycled()) {
				iv.setImageBitmap(bmp);
			}
		}
	}
	
	class UIHandler extends Handler {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BINDADAPTER:
				initViews();
				break;
			default:
				break;
			}
		}
	}
	private UIHandler mHandler = new UIHandler();
}
