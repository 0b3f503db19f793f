/*
 * Wraps a WIFIAdmin obtained from the given context and, when constructed, keeps the list returned
 * by its startScanWifiLink call.
 */
package com.bw.core.net.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.view.View;

import java.util.List;

/**
 * wifi 的可视化处理类,和WIFIAdmin类相对应
 * @ClassName: WIFIAdminView
 */
public class WIFIAdminView {
	/**
	 * 上下文对象
	 */
	private Context mContext;
	/**
	 * 视图对象
	 */
	private View mView;
	/**
	 * 管理类
	 */
	private WIFIAdmin mWifiAdmin;
	/**
	 * wifi的集合信息
	 */
	private List<ScanResult> mScanResults;
	/**
	 * 消息处理管理器
	 */
	private Handler mHandler;

	public WIFIAdminView(Context mContext) {
		super();
		this.mContext = mContext;
		mWifiAdmin = WIFIAdmin.initWifiAdmin(mContext);
		// Called once per instance, in the constructor, so the stored list is whatever that single
		// call returned.
		mScanResults = mWifiAdmin.startScanWifiLink();
	}

	/**
	 * 得到所需要的界面
	 * @return
	 */
	public View getView() {
		mView = new View(mContext);
		return null;
	}


}
