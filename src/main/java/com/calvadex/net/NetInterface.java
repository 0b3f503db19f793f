/*
 * Static client for the app's HTTP service: each public method puts its arguments into a request
 * map and hands it to callService, which posts it as JSON text with the same 30000 timeout and
 * folds the reply or any failure into a NetInterfaceStatusDataStruct. Every endpoint call uses the
 * static httpPostCoreJava, which only the constructor creates, so a NetInterface must have been
 * constructed first, and close() on any instance closes that shared client. Local failures come
 * back as status "1" with an empty message.
 */
package com.calvadex.net;

import android.util.Log;

import com.bw.core.json.JsonCore;
import com.bw.core.net.http.HttpPostCoreJava;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetInterface {
	/**
	 * Shared by all static calls; each new NetInterface replaces it.
	 */
	private static HttpPostCoreJava httpPostCoreJava;

	
	public static NetInterfaceStatusDataStruct syncDate() {
		Map<String, Object> mapReq = new HashMap<String, Object>();
		Map<String, Object> mapRes = new HashMap<String, Object>();
		NetInterfaceStatusDataStruct netStatusDataStruct = callService(
				"http://203.0.113.10/beauty/root/index.php/beauty/SyncDate/", mapReq, mapRes,
				30000);


		return netStatusDataStruct;
	}
	public static NetInterfaceStatusDataStruct syncCalendarBg(String date, int deviceType) {
		Map<String, Object> mapReq = new HashMap<String, Object>();
		mapReq.put("date", date);
		mapReq.put("deviceType", deviceType);
		Map<String, Object> mapRes = new HashMap<String, Object>();
		NetInterfaceStatusDataStruct netStatusDataStruct = callService(
				"http://203.0.113.10/beauty/root/index.php/beauty/SyncCalendarBg/", mapReq,
				mapRes, 30000);


		return netStatusDataStruct;
	}

	/**
	 * index and count are sent unchanged under those key names; syncProducts, syncHotSpot,
	 * syncPics and syncVideo follow the same pattern.
	 */
	public static NetInterfaceStatusDataStruct syncArticles(int index, int count) {
		Map<String, Object> mapReq = new HashMap<String, Object>();
		mapReq.put("index", index);
		mapReq.put("count", count);
		Map<String, Object> mapRes = new HashMap<String, Object>();
		NetInterfaceStatusDataStruct netStatusDataStruct = callService(
				"http://203.0.113.10/beauty/root/index.php/beauty/SyncArticles/", mapReq,
				mapRes, 30000);

		return netStatusDataStruct;
	}
	public static NetInterfaceStatusDataStruct syncProducts(int index, int count) {
		Map<String, Object> mapReq = new HashMap<String, Object>();
		mapReq.put("index", index);
		mapReq.put("count", count);
		Map<String, Object> mapRes = new HashMap<String, Object>();
		NetInterfaceStatusDataStruct netStatusDataStruct = callService(
				"http://203.0.113.10/beauty/root/index.php/beauty/SyncProducts/", mapReq,
				mapRes, 30000);

		return netStatusDataStruct;
	}

	public static NetInterfaceStatusDataStruct syncHotSpot(int index, int count) {
		Map<String, Object> mapReq = new HashMap<String, Object>();
		mapReq.put("index", index);
		mapReq.put("count", count);
		Map<String, Object> mapRes = new HashMap<String, Object>();
		NetInterfaceStatusDataStruct netStatusDataStruct = callService(
				"http://203.0.113.10/beauty/root/index.php/beauty/SyncHotSpot/", mapReq, mapRes,
				30000);

		return netStatusDataStruct;
	}

	public static NetInterfaceStatusDataStruct syncHotSpotDetail(
			String hotSpotIndex) {
		Map<String, Object> mapReq = new HashMap<String, Object>();
		mapReq.put("hotSpotIndex", hotSpotIndex);
		Map<String, Object> mapRes = new HashMap<String, Object>();
		NetInterfaceStatusDataStruct netStatusDataStruct = callService(
				"http://203.0.113.10/beauty/root/index.php/beauty/SyncHotSpotDetailFromList/",
				mapReq, mapRes, 30000);

		return netStatusDataStruct;
	}

	public static NetInterfaceStatusDataStruct syncHotSpotDetailWithDate(
			String calendar) {
		Map<String, Object> mapReq = new HashMap<String, Object>();
		mapReq.put("calendar", calendar);
		Map<String, Object> mapRes = new HashMap<String, Object>();
		NetInterfaceStatusDataStruct netStatusDataStruct = callService(
				"http://203.0.113.10/beauty/root/index.php/beauty/SyncHotSpotDetailWithDate/", mapReq,
				mapRes, 30000);


		return netStatusDataStruct;
	}
	
	public static NetInterfaceStatusDataStruct syncPics(int index, int count) {
		Map<String, Object> mapReq = new HashMap<String, Object>();
		mapReq.put("index", index);
		mapReq.put("count", count);
		Map<String, Object> mapRes = new HashMap<String, Object>();
		NetInterfaceStatusDataStruct netStatusDataStruct = callService(
				"http://203.0.113.10/beauty/root/index.php/beauty/SyncPics/", mapReq, mapRes,
				30000);


		return netStatusDataStruct;
	}

	public static NetInterfaceStatusDataStruct syncVideo(int index, int count) {
		Map<String, Object> mapReq = new HashMap<String, Object>();
		mapReq.put("index", index);
		mapReq.put("count", count);
		Map<String, Object> mapRes = new HashMap<String, Object>();
		NetInterfaceStatusDataStruct netStatusDataStruct = callService(
				"http://203.0.113.10/beauty/root/index.php/beauty/SyncVideo/", mapReq, mapRes,
				30000);

		return netStatusDataStruct;
	}

	public static NetInterfaceStatusDataStruct commitVote(String recommUri) {

		Map<String, Object> mapReq = new HashMap<String, Object>();
		mapReq.put("recommUri", recommUri);
		Map<String, Object> mapRes = new HashMap<String, Object>();

		NetInterfaceStatusDataStruct netStatusDataStruct = callService(
				"http://203.0.113.10/beauty/root/index.php/beauty/commitVote/", mapReq, mapRes,
				30000);
		return netStatusDataStruct;
	}

	public static NetInterfaceStatusDataStruct shareWith(String recommUri,
			String shareWith) {

		Map<String, Object> mapReq = new HashMap<String, Object>();
		mapReq.put("shareWith", shareWith);
		mapReq.put("recommUri", recommUri);
		Map<String, Object> mapRes = new HashMap<String, Object>();

		NetInterfaceStatusDataStruct netStatusDataStruct = callService(
				"http://203.0.113.10/beauty/root/index.php/beauty/shareWith/", mapReq, mapRes,
				30000);
		return netStatusDataStruct;
	}

	/**
	 * Adds recommUri to the index and count pair; syncArticleRelated builds the same three keys
	 * for its own endpoint.
	 */
	public static NetInterfaceStatusDataStruct syncVedioRelated(int index,
			int count, String recommUri) {
		Map<String, Object> mapReq = new HashMap<String, Object>();
		mapReq.put("index", index);
		mapReq.put("count", count);
		mapReq.put("recommUri", recommUri);
		Map<String, Object> mapRes = new HashMap<String, Object>();
		NetInterfaceStatusDataStruct netStatusDataStruct = callService(
				"http://203.0.113.10/beauty/root/index.php/beauty/SyncVedioRelated/", mapReq,
				mapRes, 30000);
		return netStatusDataStruct;
	}
	
	public static NetInterfaceStatusDataStruct syncArticleRelated(int index,
			int count, String recommUri) {
		Map<String, Object> mapReq = new HashMap<String, Object>();
		mapReq.put("index", index);
		mapReq.put("count", count);
		mapReq.put("recommUri", recommUri);

		Map<String, Object> mapRes = new HashMap<String, Object>();
		NetInterfaceStatusDataStruct netStatusDataStruct = callService(
				"http://203.0.113.10/beauty/root/index.php/beauty/SyncArticleRelated/", mapReq,
				mapRes, 30000);
		
		return netStatusDataStruct;
	}
	/**
	 * Posts mapReq and maps the reply onto a fresh status struct. A send that throws
	 * IllegalArgumentException or IllegalStateException, an empty reply, an unparsable reply or an
	 * empty response array each end as status "1" with an empty message.
	 */
	private static NetInterfaceStatusDataStruct callService(String url,
			Map<String, Object> mapReq, Map<String, Object> mapRes, int timeout) {
		NetInterfaceStatusDataStruct niStatusData = new NetInterfaceStatusDataStruct();
		List<Map<String, Object>> listReq = new ArrayList<Map<String, Object>>();
		listReq.add(mapReq);

		String strReq = JsonCore.bean2Json(listReq);
		// Drops the first and last characters of the serialized list; if bean2Json writes the list
		// as a JSON array, e.g. [{"index":0}], what remains is the map's own object text
		// {"index":0}.
		strReq = strReq.substring(1, strReq.length() - 1);

		// Re-encodes through the platform default charset and back; for text that charset can
		// represent, the string is unchanged.
		String strReq1 = new String(strReq.getBytes(Charset.defaultCharset()));

		
				Log.d(NetInterface.class.getName(), strReq1);
				Log.d(NetInterface.class.getName(), url);
				// Starts empty, so a caught exception leaves strRes blank and the check below
				// reports the failure.
				String strRes = "";
				try {
					strRes = httpPostCoreJava.sendPost(url, strReq1.getBytes(), timeout);
				} catch (IllegalArgumentException e) {
					// Status is set again by the empty-reply branch below, since strRes stays
					// empty.
					niStatusData.setStatus("1");
					niStatusData.setMessage("");
				}catch (IllegalStateException e) {
					// Only printed here; the blank strRes still produces status "1" below.
					e.printStackTrace();
				}

		Log.d(NetInterface.class.getName(), strRes);
		if (strRes == null || strRes.trim().length() == 0) {
			niStatusData.setStatus("1");
			niStatusData.setMessage("");
		} else {

			try {
				// Expected reply shape: a JSON array whose first object carries status, message
				// and a response array; a missing key or a non-array reply throws JSONException,
				// which is caught below.
				JSONObject jsonObject = new JSONArray(strRes).getJSONObject(0);
				JSONArray jsonArray = jsonObject.getJSONArray("response");
				// A response array that is present but empty is treated as a failure, so callers
				// see the server's status only when it holds at least one element; its text is
				// kept in others for callers to parse.
				if(jsonArray != null && jsonArray.length() > 0){
					niStatusData.setStatus(jsonObject.getString("status"));
					niStatusData.setMessage(jsonObject.getString("message"));
					niStatusData.setOthers(jsonArray.toString());
				}else{
					niStatusData.setStatus("1");
					niStatusData.setMessage("");
				}
			} catch (Exception e) {
				Log.e(NetInterface.class.getName(), e.getMessage(), e);
				niStatusData.setStatus("1");
				niStatusData.setMessage("");
			}
		}
		return niStatusData;
	}

	/**
	 * Creating an instance is what sets up the shared client used by every static call, including
	 * calls made through other instances.
	 */
	public NetInterface() {
		httpPostCoreJava = new HttpPostCoreJava();
	}

	/**
	 * Closes the shared client, so it affects every caller, not just this instance.
	 */
	public void close() {
		httpPostCoreJava.close();
	}
}
