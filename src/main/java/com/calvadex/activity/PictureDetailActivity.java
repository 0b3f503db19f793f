/*
 * Pages through the pictures of one entry, picked from the shared PictureArrayDataStruct by the
 * position extra (default 0), with a toolbar for like, download and share. The toolbar gets this
 * activity's UIHandler; its messages trigger the toolbar's actions, and result messages show
 * toasts. Each page is a new ImageView whose bitmap is requested from ImageCacheLoader by url.
 */
package com.calvadex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.calvadex.R;
import com.calvadex.data.PictureArrayDataStruct;
import com.calvadex.data.PictureDataStruct;
import com.calvadex.ui.MergeDetailToolbar;
import com.calvadex.util.ImageCacheLoader;

public class PictureDetailActivity extends BaseActivity {
	private PictureArrayDataStruct mArrayDataStruct;
	private String[] imgUrls;
	private PictureDataStruct mDataStruct;
	private ViewPager mImagePagers;
	private MergeDetailToolbar mergeDetailToolbar;
	public static final int MSG_LIKE = 6;
	public static final int MSG_DOWNLOAD = 7;
	public static final int MSG_SHARE = 8;
	public static final int MSG_RELATIVE = 9;
	public static final int MSG_LIKE_MODIFY = 11;

	public static final int MSG_DOWNLOAD_OK = 12;
	public static final int MSG_DOWNLOAD_FAIL = 13;

	public static final int MSG_RELATE_OK = 14;
	public static final int MSG_RELATE_FAIL = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_detail);

		// initView must run first, because initData uses the pager and toolbar it creates.
		this.initView();
		this.initData();
	}

	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LIKE:
				mergeDetailToolbar.sendLike(mDataStruct.getRecommUri());
				break;
			case MSG_LIKE_MODIFY:
				// obj must be an Integer, the value handed on to setLike.
				mergeDetailToolbar.setLike((Integer) msg.obj);
				break;
			case MSG_DOWNLOAD:
				// the page shown: list entries keep their urls in imgUrl, picUrl stays null
				mergeDetailToolbar.downLoad(imgUrls[mImagePagers.getCurrentItem()]);
				break;
			case MSG_SHARE:
				mergeDetailToolbar.share("");
				break;
			case MSG_DOWNLOAD_OK:
				Toast.makeText(getBaseContext(), "下载成功",
						Toast.LENGTH_LONG).show();
				break;
			case MSG_DOWNLOAD_FAIL:
				Toast.makeText(getBaseContext(), "下载失败",
						Toast.LENGTH_LONG).show();
				break;
			// Falls through into default, which only breaks.
			case MSG_RELATE_FAIL:
				Toast.makeText(getBaseContext(), "没有相关数据",
						Toast.LENGTH_LONG).show();
			default:
				break;
			}
			// Every message is passed on to the base Handler after the switch.
			super.handleMessage(msg);
		}
	}

	private UIHandler handler = new UIHandler();

	private void initView() {
		mImagePagers = (ViewPager) findViewById(R.id.image_list);
		mergeDetailToolbar = new MergeDetailToolbar(this);
	}

	private void initData() {
		mArrayDataStruct = PictureArrayDataStruct.init();
		int position = getIntent().getIntExtra("position", 0);
		mDataStruct = mArrayDataStruct.getData(position);
		// The adapter's page count is this array's length, so each url becomes one page.
		imgUrls = mDataStruct.getPicUrls();
		mImagePagers.setAdapter(new PictureAdapter());

		mergeDetailToolbar.setHandler(handler);

		// Sets the toolbar's starting like state from the entry before any message arrives.
		mergeDetailToolbar.setLike(mDataStruct.getRecommIndex());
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

	class PictureAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page's view itself as its key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public int getCount() {
			return imgUrls.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A fresh ImageView per page; destroyItem removes it from the pager, so views are not
			// reused.
			ImageView mImageView = new ImageView(PictureDetailActivity.this);
			ImageCacheLoader.getImageCacheLoader().getAsyncLoader()
					.load(imgUrls[position], mImageView);
			container.addView(mImageView);
			return mImageView;
		}
	}
}
