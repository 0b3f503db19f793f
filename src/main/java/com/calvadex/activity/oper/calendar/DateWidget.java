package com.calvadex.activity.oper.calendar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvadex.BMApplication;
import com.calvadex.R;
import com.calvadex.activity.HomeActivity;
import com.calvadex.net.NetInterfaceStatusDataStruct;
import com.calvadex.net.NetInterfaceWithUI;
import com.calvadex.util.Global;

import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 首页日历：在 dateBodyLayout 中显示本月（标题一行，5 行 x 7 天，周日在前），今天用颜色标出；
 * 然后向服务器取当天的背景图，把地址交给 handler 下载。
 */
public class DateWidget {
	/**
	 * 设备类型，1 表示手机
	 */
	private static final int DEVICE_TYPE_PHONE = 1;

	private Activity mContext;
	private Handler mHandler;
	private String today;

	public DateWidget(Activity context) {
		this.mContext = context;
		BMApplication.initScreenInfo(context);
		Calendar today = Calendar.getInstance();
		drawMonth((LinearLayout) context.findViewById(R.id.dateBodyLayout), today);
		this.today = new SimpleDateFormat("yyyyMMdd").format(today.getTime());
	}

	/**
	 * The background is asked for here, once the handler that takes the reply is known.
	 */
	public void setHandler(Handler handler) {
		this.mHandler = handler;
		loadBackground(today);
	}

	/**
	 * The first row starts on the month's first weekday, earlier cells show the previous month's
	 * last days and later ones the next month's first days, both dimmed. Days past the 35th cell
	 * (a 31-day month starting on Friday or Saturday, a 30-day one starting on Saturday) take the
	 * first row's leading cells instead.
	 */
	private void drawMonth(LinearLayout body, Calendar today) {
		body.removeAllViews();
		TextView title = new TextView(mContext);
		title.setText(new SimpleDateFormat("yyyy年M月").format(today.getTime()));
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER);
		body.addView(title);

		Calendar first = (Calendar) today.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		int offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int daysInMonth = first.getActualMaximum(Calendar.DAY_OF_MONTH);
		first.add(Calendar.MONTH, -1);
		int daysInPrevMonth = first.getActualMaximum(Calendar.DAY_OF_MONTH);
		int todayNum = today.get(Calendar.DAY_OF_MONTH);
		int cellWidth = BMApplication.SCREEN_WIDTH / Global.CELL_MAX_X;

		LinearLayout row = null;
		for (int i = 0; i < Global.CELL_COUNT; i++) {
			if (i % Global.CELL_MAX_X == 0) {
				row = new LinearLayout(mContext);
				row.setOrientation(LinearLayout.HORIZONTAL);
				body.addView(row);
			}
			int day = i - offset + 1;
			if (day < 1 && day + Global.CELL_COUNT <= daysInMonth) {
				day += Global.CELL_COUNT;
			}
			TextView cell = new TextView(mContext);
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(0, 8, 0, 8);
			if (day < 1) {
				cell.setText(String.valueOf(daysInPrevMonth + day));
				cell.setTextColor(Color.GRAY);
			} else if (day > daysInMonth) {
				cell.setText(String.valueOf(day - daysInMonth));
				cell.setTextColor(Color.GRAY);
			} else {
				cell.setText(String.valueOf(day));
				cell.setTextColor(Color.WHITE);
				if (day == todayNum) {
					cell.setBackgroundColor(Color.RED);
				}
			}
			row.addView(cell, new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * The listener runs on the worker thread and only sends messages: MSG_DOWNLAND_BG with the
	 * first item's picUrl, or MSG_BG_DEFAULT when the call failed or gave no url.
	 */
	private void loadBackground(String date) {
		NetInterfaceWithUI.NetInterfaceListener mListener = new NetInterfaceWithUI.NetInterfaceListener() {

			@Override
			public void finish(String status) {
			}

			@Override
			public void finish(NetInterfaceStatusDataStruct mStatus) {
				String url = null;
				try {
					if (mStatus != null && "0".equals(mStatus.getStatus())) {
						url = new JSONArray((String) mStatus.getOthers()).getJSONObject(0).optString("picUrl", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				if (url == null || url.trim().length() == 0) {
					msg.what = HomeActivity.MSG_BG_DEFAULT;
				} else {
					msg.what = HomeActivity.MSG_DOWNLAND_BG;
					msg.obj = url;
				}
				mHandler.sendMessage(msg);
			}
		};
		new NetInterfaceWithUI(mContext, mListener).syncCalendarBg(date, DEVICE_TYPE_PHONE, false);
	}
}
