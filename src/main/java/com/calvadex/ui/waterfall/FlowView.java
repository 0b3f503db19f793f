/*
 * One picture in the waterfall. LoadImage and Reload both go through load, which reads the tag on
 * the calling thread, downloads and scales on a shared pool, then posts show to the main thread.
 * show keeps the bitmap, fixes the view's size and reports to viewHandler only on the first load.
 * recycle frees the bitmap, which lets Reload fetch it again. setFlowTag has to be called before
 * loading.
 */
package com.calvadex.ui.waterfall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bw.core.util.AsyncImageLoader;
import com.calvadex.activity.PictureDetailActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 瀑布流中的一张图片：后台下载 tag 的第一个地址，按列宽等比缩放后显示；
 * 第一次加载完成时向 viewHandler 发送消息 1（obj 为本视图，arg2 为高度）。
 * 点击打开 PictureDetailActivity，extra "position" 为本图片的位置。
 */
public class FlowView extends ImageView implements View.OnClickListener {
	/**
	 * Static, so every FlowView shares the same three download threads.
	 */
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(3);

	private Context context;
	private FlowTag flowTag;
	private Handler viewHandler;
	/**
	 * Bound to the main looper so show runs on the thread that may change views.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private Bitmap bitmap;
	private int rowIndex;
	private int columnIndex;
	private int position;

	public FlowView(Context context) {
		super(context);
		this.context = context;
		setOnClickListener(this);
	}

	public void onClick(View v) {
		Intent intent = new Intent(context, PictureDetailActivity.class);
		// Whatever setPosition set last, 0 by default.
		intent.putExtra("position", position);
		context.startActivity(intent);
	}

	/**
	 * 第一次加载，完成后报告给 viewHandler
	 */
	public void LoadImage() {
		load(true);
	}

	/**
	 * 回收后重新加载，不再报告
	 */
	public void Reload() {
		// Loads again only when the bitmap was recycled or was never shown.
		if (bitmap == null) {
			load(false);
		}
	}

	public void recycle() {
		// The image is cleared before recycling so the view never draws a recycled bitmap.
		setImageBitmap(null);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	private void load(final boolean report) {
		// Read on the calling thread, so a later setFlowTag does not change a load already queued.
		final String fileName = flowTag.getFileName();
		final int width = flowTag.getItemWidth();
		LOADER.execute(new Runnable() {
			public void run() {
				final Bitmap scaled = fetch(fileName, width);
				if (scaled == null) {
					// Failures are silent: no picture is shown and no report is sent.
					return;
				}
				mainHandler.post(new Runnable() {
					public void run() {
						show(scaled, report);
					}
				});
			}
		});
	}

	private void show(Bitmap scaled, boolean report) {
		bitmap = scaled;
		// A fixed size keeps the column heights when the bitmap is recycled later.
		setLayoutParams(new LinearLayout.LayoutParams(scaled.getWidth(), scaled.getHeight()));
		setImageBitmap(scaled);
		if (report && viewHandler != null) {
			// what 1, obj this view, arg2 the scaled height; arg1 stays 0.
			Message msg = viewHandler.obtainMessage(1, this);
			msg.arg2 = scaled.getHeight();
			viewHandler.sendMessage(msg);
		}
	}

	/**
	 * Takes the first of the ';'-separated urls, puts "http://" back when it was cut off, and
	 * scales the picture to width keeping its aspect ratio. Returns null on failure.
	 */
	private static Bitmap fetch(String fileName, int width) {
		if (fileName == null || fileName.trim().length() == 0) {
			return null;
		}
		String url = fileName.split(";")[0].trim();
		if (!url.startsWith("http://")) {
			url = "http://" + url;
		}
		Bitmap raw = AsyncImageLoader.loadBitmap(url);
		if (raw == null || raw.getWidth() == 0) {
			return null;
		}
		// Integer math keeps the ratio: a 800x600 picture at width 200 gives 600*200/800 = 150.
		int height = raw.getHeight() * width / raw.getWidth();
		// Height is at least 1, because createScaledBitmap rejects a size of 0.
		Bitmap scaled = Bitmap.createScaledBitmap(raw, width, Math.max(height, 1), true);
		// createScaledBitmap can return the same bitmap when the size already matches; only a
		// separate original is recycled.
		if (scaled != raw) {
			raw.recycle();
		}
		return scaled;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setViewHandler(Handler viewHandler) {
		this.viewHandler = viewHandler;
	}

	public FlowTag getFlowTag() {
		return flowTag;
	}

	public void setFlowTag(FlowTag flowTag) {
		this.flowTag = flowTag;
	}
}
