/*
 * Drives the bottom button bar of a detail screen: it binds the like, share, download and related
 * buttons found in the hosting activity and turns each click into a Message for the Handler given
 * by setHandler. share, downLoad, sendLike and relativeSearch do the actual work, and the
 * background download and the like request report their outcomes to that same Handler. Every path
 * sends straight to the handler field, so setHandler must be called before any click, download
 * result or like result arrives.
 */
package com.calvadex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calvadex.BMApplication;
import com.calvadex.R;
import com.calvadex.activity.ArticleDetailActivity;
import com.calvadex.activity.oper.ArticlesOper;
import com.calvadex.net.NetInterfaceStatusDataStruct;
import com.calvadex.net.NetInterfaceWithUI;
import com.bw.core.net.http.HttpDownload;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 详情页面底部按钮显示
 */
public class MergeDetailToolbar extends LinearLayout implements
		View.OnClickListener {

	/**
	 * Must be an Activity: initViews casts it to look up the buttons, and share starts activities
	 * from it.
	 */
	Context context;
	LayoutInflater inflater;
	Button likeButton;
	Button shareButton;
	Button downloadButton;
	Button relativeButton; // 相关
	Button picButton;// 照片
	Button videoButton;// 视频
	/**
	 * Receives every message this bar sends; it stays null until setHandler is called.
	 */
	Handler handler;// 处理相应的用户按钮事件

	/**
	 * Constructor used when the bar is inflated from XML; it runs the same three setup steps as
	 * the plain constructor.
	 */
	public MergeDetailToolbar(Context context, AttributeSet set) {
		super(context, set);
		this.context = context;
		// The order matters: init and setDisplayButton use the buttons that initViews looks up.
		initViews();
		init();
		setDisplayButton();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// The buttons are looked up in the activity's whole view tree rather than inside this
		// layout, so they must already be in the activity's content when the bar is built; an id
		// that is not found leaves its field null.
		likeButton = (Button) ((Activity) context).findViewById(R.id.btn_like);
		shareButton = (Button) ((Activity) context)
				.findViewById(R.id.btn_share);
		downloadButton = (Button) ((Activity) context)
				.findViewById(R.id.btn_download);
		relativeButton = (Button) ((Activity) context)
				.findViewById(R.id.btn_relative);
		picButton = (Button) ((Activity) context).findViewById(R.id.btn_pic);
		videoButton = (Button) ((Activity) context)
				.findViewById(R.id.btn_video);
	}

	private void init() {
		// The like count shows 0 until setLike supplies a real value.
		likeButton.setText("0");
	}

	/**
	 * 设置初始按钮显示：喜欢、分享、下载在每个详情页显示，相关只在文章详情显示，其余隐藏
	 */
	private void setDisplayButton() {
		// Like, share and download get this click listener on every detail screen; related only
		// on the article detail, the only screen that handles it.
		likeButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		relativeButton.setVisibility(View.GONE);
		// Picture and video buttons are hidden and get no listener here.
		picButton.setVisibility(View.GONE);
		videoButton.setVisibility(View.GONE);
		if (context instanceof ArticleDetailActivity) {
			relativeButton.setVisibility(View.VISIBLE);
			relativeButton.setOnClickListener(this);
		}
	}

	/**
	 * 喜欢按钮上面的值
	 * 
	 * @param commitNum
	 */
	public void setLike(int commitNum) {
		// Shows the count as plain text, e.g. 12 becomes "12".
		likeButton.setText(commitNum + "");
	}

	public MergeDetailToolbar(Context context) {
		super(context);
		this.context = context;
		initViews();
		init();
		setDisplayButton();
	}

	/**
	 * 将按钮点击转发给处理器
	 */
	@Override
	public void onClick(View v) {
		// One message per click; ids with no case here, such as the picture and video buttons,
		// send nothing.
		Message msg = new Message();
		switch (v.getId()) {
		case R.id.btn_like:
			msg.what = ArticleDetailActivity.MSG_LIKE;
			handler.sendMessage(msg);
			break;
		case R.id.btn_download:
			msg.what = ArticleDetailActivity.MSG_DOWNLOAD;
			handler.sendMessage(msg);
			break;
		case R.id.btn_relative:
			msg.what = ArticleDetailActivity.MSG_RELATIVE;
			handler.sendMessage(msg);
			break;
		case R.id.btn_share:
			msg.what = ArticleDetailActivity.MSG_SHARE;
			handler.sendMessage(msg);
			break;
		default:
			break;
		}
	}

	/**
	 * 相关搜索
	 */
	public void relativeSearch(String searchId, ArticlesOper mOper) {
		mOper.loadArticleRelate(searchId);
	}

	/**
	 * 分享
	 */
	public void share(String titleStr) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		// The shared text is the title followed by the shear_text string resource, and the chooser
		// is titled with the bare title.
		intent.putExtra(Intent.EXTRA_TEXT,
				titleStr + getResources().getString(R.string.shear_text));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, titleStr));
	}

	/**
	 * 下载视频
	 * 
	 * @param vedioURL
	 */
	public void downLoad(final String vedioURL) {
		final String savePath = BMApplication.DESK_BG_VIDEO_PATH
				+ vedioURL.substring(vedioURL.lastIndexOf('/') + 1);
		// The download runs on a thread of its own, since the network may not be used on the UI
		// thread.
		new Thread() {
			public void run() {
				// Blocks this worker thread until the download ends; the outcome picks
				// MSG_DOWNLOAD_OK or MSG_DOWNLOAD_FAIL, which the handler processes on its own
				// thread.
				boolean isFinished = HttpDownload.download(vedioURL, savePath, 0L, (Handler) null);
				Message msg = new Message();
				if (isFinished) {
					msg.what = ArticleDetailActivity.MSG_DOWNLOAD_OK;
					handler.sendMessage(msg);
				} else {
					msg.what = ArticleDetailActivity.MSG_DOWNLOAD_FAIL;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 喜欢
	 */
	public void sendLike(String vote) {
		NetInterfaceWithUI ni = new NetInterfaceWithUI(context,
				new NetInterfaceWithUI.NetInterfaceListener() {
					@Override
					public void finish(
							NetInterfaceStatusDataStruct netInterfaceStatusDataStruct) {
						try {
							String status = netInterfaceStatusDataStruct
									.getStatus();
							String retData = (String) (netInterfaceStatusDataStruct
									.getOthers());
							if (retData != null) {
								synchronized (retData) {
									retData = new String(retData
											.getBytes("utf-8"), "utf-8");
								}
								// Only status "0" updates the count; any other status, null data
								// or a parse error sends nothing.
								if (status.equals("0")) {
									JSONArray jsonArrayWrapper = new JSONArray(
											retData);
									// If the array holds several objects the loop keeps the last
									// recommIndex, and an empty array sends 0; e.g.
									// [{"recommIndex":3},{"recommIndex":7}] sends 7.
									int commitNum = 0;
									for (int i = 0, max = jsonArrayWrapper
											.length(); i < max; i++) {
										JSONObject jsonObject = jsonArrayWrapper
												.getJSONObject(i);
										commitNum = jsonObject
												.getInt("recommIndex");
									}
									Message msg = new Message();
									msg.what = ArticleDetailActivity.MSG_LIKE_MODIFY;
									// The count travels boxed as an Integer in obj.
									msg.obj = commitNum;
									handler.sendMessage(msg);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void finish(String isSuccess) {
					}
				});
		// Starts the vote request; the outcome arrives in the finish callback above.
		ni.commitVote(vote, false);
	}

	/**
	 * 添加处理 处理完成之后调回
	 * 
	 * @param handler
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

}
