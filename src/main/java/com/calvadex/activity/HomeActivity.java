/*
 * Full-screen home screen whose background is swapped through its handler. The date widget and the
 * menu view get the same handler. MSG_DOWNLAND_BG carries a URL that a worker thread downloads
 * into BMApplication.DESK_BG_PATH, then the worker posts MSG_BG_LOADED with the saved path.
 * MSG_BG_DEFAULT restores the packaged image and MSG_MENU reshows the menu.
 */
package com.calvadex.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.calvadex.BMApplication;
import com.calvadex.R;
import com.calvadex.activity.oper.calendar.DateWidget;
import com.calvadex.activity.oper.menu.MenuView;
import com.bw.core.net.http.HttpDownload;

/**
 * 主界面
 */
public class HomeActivity extends Activity{
	
	public static final int MSG_BG_LOADED=1;
	public static final int MSG_BG_DEFAULT=2;
	public static final int MSG_DOWNLAND_BG=0;
	/**
	 * 菜单简单实现
	 */
	public static final int MSG_MENU = 5;
	private MenuView menuView;
	
	private RelativeLayout homeRelativeLayout;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.home_activity);
		homeRelativeLayout=(RelativeLayout)findViewById(R.id.homeRel);
		DateWidget dateWidget= new DateWidget(this);
		dateWidget.setHandler(handler);
		menuView = new MenuView(this);
		menuView.setHandler(handler);
	}
	
	/**
	 * Although written below onCreate, this field is set when the activity object is constructed,
	 * so it is already non-null when onCreate passes it on.
	 */
	private UIHandler handler = new UIHandler();
	
	class UIHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BG_LOADED:
				String pathString=(String)msg.obj;
				Drawable drawable=Drawable.createFromPath(pathString);
				homeRelativeLayout.setBackgroundDrawable(drawable);
				break;
			case MSG_BG_DEFAULT:
				homeRelativeLayout.setBackgroundResource(R.drawable.home_bg);
				break;
			case MSG_DOWNLAND_BG:
				final String url=(String)msg.obj;
				// The file name is everything after the last '/': ".../bg/sky.jpg" saves as
				// DESK_BG_PATH + "sky.jpg"; a URL with no '/' is used whole, since -1 + 1 is 0.
				String filenameString=url.substring(url.lastIndexOf('/') + 1);
				final String path=BMApplication.DESK_BG_PATH+filenameString;
				// The download runs on a thread of its own, off the UI thread, and MSG_BG_LOADED
				// comes back to this handler. On failure nothing is sent and the current
				// background stays.
				new Thread(new Runnable() {
					public void run() {
						boolean isLoaded=HttpDownload.download(url, path, 0, (Handler) null);
						if (isLoaded) {
							Message message=new Message();
							message.what=MSG_BG_LOADED;
							message.obj=path;
							handler.sendMessage(message);
						}
					}
				}).start();
				break;
			case MSG_MENU:
				menuView.reshowComposer();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	}
	
}
