/*
 * Shows one picture in a dialog owned by a PicWallActivity: the constructor inflates
 * picture_list_item and keeps its ImageView, loadImg hands a source to the shared ImageCacheLoader
 * to fill that view asynchronously, and show displays the dialog.
 */
package com.calvadex.ui;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.calvadex.R;
import com.calvadex.activity.PicWallActivity;
import com.calvadex.util.ImageCacheLoader;

public class PictureDetailDialog {

	private PicWallActivity mContext;
	private Dialog mDialog;
	private ImageView mImageView;

	public PictureDetailDialog(PicWallActivity context) {
		mContext = context;
		initView();
	}

	private void initView() {
		mDialog = new Dialog(mContext);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.picture_list_item, null);
		mImageView = (ImageView) view.findViewById(R.id.picture_detail_img);
		mDialog.setContentView(view);
	}

	public void loadImg(String src) {
		ImageCacheLoader.getImageCacheLoader().getAsyncLoader()
				.load(src, mImageView);
	}

	public void show() {
		// the dialog is built on mContext, so its state decides whether it can be shown
		if (!mContext.isFinishing()) {
			// Guards against showing the same dialog twice.
			if (!mDialog.isShowing()) {
				mDialog.show();
			}
		}
	}
}
