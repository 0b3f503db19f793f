/*
 * Plain data holder that FlowView reads: fileName supplies the picture URLs and itemWidth the
 * width each picture is scaled to.
 */
package com.calvadex.ui.waterfall;

import android.content.res.AssetManager;

/**
 * 瀑布流中一张图片的信息：fileName 是条目的 imgUrl（一个或多个以 ';' 分隔的地址）。
 */
public class FlowTag {
	private int flowId;
	private AssetManager assetManager;
	private String fileName;
	/**
	 * Width in pixels that FlowView.fetch scales each picture to; the height follows from the
	 * picture's ratio.
	 */
	private int itemWidth;

	public void setFlowId(int flowId) {
		this.flowId = flowId;
	}

	public void setAssetManager(AssetManager assetManager) {
		this.assetManager = assetManager;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getItemWidth() {
		return itemWidth;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}
}
