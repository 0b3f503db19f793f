package com.calvadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.calvadex.net.NetInterface;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Job 13: the console's numbers 0-11 fire their NetInterface call at the replacement; 12 and an empty field fire none. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public AppTestSupport app = new AppTestSupport();

	@Test
	public void eachNumberFiresItsCall() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EditText type = (EditText) main.findViewById(R.id.type);
		View btn = main.findViewById(R.id.btn);
		String[] calls = { "SyncProducts", "SyncDate", "commitVote", "shareWith", "SyncArticles", "SyncHotSpot",
				"SyncHotSpotDetailFromList", "SyncHotSpotDetailWithDate", "SyncArticleRelated", "SyncPics", "SyncVideo",
				"SyncVedioRelated" };
		for (int n = 0; n <= calls.length; n++) {
			ShadowLog.clear();
			type.setText(String.valueOf(n));
			btn.performClick();
			// NetInterface 记下请求体、地址和回复
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(NetInterface.class.getName());
			if (n == calls.length) {
				assertTrue(logs.isEmpty());
			} else {
				assertEquals("http://203.0.113.10/beauty/root/index.php/beauty/" + calls[n] + "/", logs.get(1).msg);
				assertTrue(logs.get(2).msg, logs.get(2).msg.startsWith("\n[{\"status\":\"0\""));
			}
		}
		// 空着或不是数字：什么也不发
		ShadowLog.clear();
		type.setText("");
		btn.performClick();
		assertTrue(ShadowLog.getLogsForTag(NetInterface.class.getName()).isEmpty());
	}
}
