/*
 * Turns a latitude and longitude into addresses by querying the Google Maps geocoding web service
 * over HTTP and parsing its JSON reply. getFromLocation builds the request URL, gets a client from
 * createHttpClient, reads the reply with getBodyAsString and passes it to parseBody, which fills
 * the result list. Every client from createHttpClient shares one interceptor that unwraps
 * gzip-encoded replies. Network or parse failures are swallowed, so the caller gets an empty or
 * partial list rather than an exception.
 */
package com.calvadex.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Geocoder {
	
	/**
	 * Timeout in milliseconds used on Wi-Fi; other networks get 30 seconds.
	 */
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * Returns at most maxResults addresses; zero or less makes no request and returns an empty
	 * list. The call blocks on the network, so it belongs off the UI thread.
	 */
	public List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> addresses = new ArrayList<Address>();
		if (maxResults > 0) {
			DefaultHttpClient httpClient = null;
			try {
				String lang = Locale.getDefault().getLanguage();
				// A Chinese default locale asks for zh-CN results; other locales get the service's
				// default language.
				boolean isZh = "zh".equalsIgnoreCase(lang);
				
				StringBuilder sb = new StringBuilder();
				sb.append("http://maps.google.com/maps/api/geocode/json?latlng=");
				// e.g. 31.2 and 121.5 give latlng=31.2,121.5.
				sb.append(latitude).append(',').append(longitude);
				sb.append("&sensor=true");
				if (isZh) {
					sb.append("&language=zh-CN");
				}
				httpClient = createHttpClient();
				HttpGet req = new HttpGet(sb.toString());
				HttpResponse resp = httpClient.execute(req);
				// Only statuses below 300 are parsed; redirects and errors leave the list empty.
				if (resp.getStatusLine().getStatusCode() < HttpStatus.SC_MULTIPLE_CHOICES) {
					String body = getBodyAsString(resp.getEntity());
					parseBody(body, addresses, maxResults);
				}
			} catch (Exception e) {
			} finally {
				// Each call builds its own client, so its connection manager is shut down here to
				// release its connections on success or failure.
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
		return addresses;
	}
	
	/**
	 * Reads the whole entity into memory in 2 KB chunks and converts the bytes with
	 * PieUtilities.getUTF8String; any failure returns the empty string.
	 */
	public static String getBodyAsString(HttpEntity entity) {
		String retString = "";
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[2048];
			InputStream is = entity.getContent();
			for(int nLen = is.read(buf); nLen != -1; nLen = is.read(buf)) {   
				baos.write(buf, 0, nLen);        
			}		 
			retString = PieUtilities.getUTF8String(baos.toByteArray());
		} catch (Exception e) {
		}

		return retString; 
	} 
	
	/**
	 * When Content-Encoding lists gzip, the entity is swapped for a decompressing one so readers
	 * see plain bytes; otherwise the response is left as it is.
	 */
	private static HttpResponseInterceptor sInterceptor = new HttpResponseInterceptor() {

		@Override
		public void process(HttpResponse resp, HttpContext context) throws HttpException, IOException {
			HttpEntity entity = resp.getEntity();
			Header ceheader = entity.getContentEncoding();
			if (ceheader != null) {
				HeaderElement[] codecs = ceheader.getElements();
				for (int i = 0; i < codecs.length; i++) {
					if (codecs[i].getName().equalsIgnoreCase("gzip")) {
						resp.setEntity(new GzipDecompressingEntity(resp.getEntity()));
						// Stops after the first gzip match so the entity is wrapped only once.
						return;
					}
				}
			} 
		}
		
	};

	/**
	 * Builds a new client on each call with HTTP on port 80, HTTPS on 443, HTTP/1.1, UTF-8 and no
	 * Expect: 100-continue; connect and read timeouts are 10 s on Wi-Fi and 30 s otherwise.
	 */
	public static DefaultHttpClient createHttpClient() {
		boolean isWifi = NetworkWatcher.isWifiConnected();
		SchemeRegistry supportedSchemes = new SchemeRegistry();		
		supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		try {
			// If the SSL socket factory cannot be registered, the client still serves plain http.
			supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		} catch (Exception e) { }
		
		HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
		HttpProtocolParams.setUseExpectContinue(httpParams, false);
		HttpConnectionParams.setConnectionTimeout(httpParams, isWifi ? TIMEOUT : 30*1000);
		HttpConnectionParams.setSoTimeout(httpParams, isWifi ? TIMEOUT : 30*1000);
		
		ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, supportedSchemes);
		DefaultHttpClient httpClient = new DefaultHttpClient(cm, httpParams);
		httpClient.addResponseInterceptor(sInterceptor);
		// A proxy is applied only off Wi-Fi, and only when NetworkWatcher reports and returns one.
		if (!isWifi && NetworkWatcher.hasProxy()) {
			HttpHost proxy = NetworkWatcher.getProxy();
			if (proxy != null) {
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
		}		
		return httpClient;
	}
	
	/**
	 * Appends one Address per result that has address_components and stops once the list reaches
	 * max; an empty body adds nothing, and malformed JSON throws JSONException to the caller.
	 */
	private void parseBody(String body, List<Address> addresses, int max) throws JSONException {
		if (!TextUtils.isEmpty(body)) {
			JSONObject jsResponse = new JSONObject(body);
			JSONArray results = jsResponse.optJSONArray("results");
			if (results != null) {
				int count = results.length();
				for (int i = 0; i < count;  i++) {
					JSONObject resObj = results.optJSONObject(i);
					JSONArray addressComponents = resObj.optJSONArray("address_components");
					if (addressComponents != null) {
						Address address = new Address();
						List<String> componentTypes = new ArrayList<String>();
						int componentCount = addressComponents.length();
						for (int j = 0; j < componentCount; j++) {
							JSONObject comJson = addressComponents.optJSONObject(j);
							JSONArray types = comJson.optJSONArray("types");
							// The list is reused for every component, so it is cleared first.
							componentTypes.clear();
							if (types != null) {
								int typesCount = types.length();
								for (int k = 0; k < typesCount; k++) {
									String type = types.optString(k);
									componentTypes.add(type);
								}
								
								// Each component fills only the first field that matches in this
								// order; e.g. types ["locality","political"] set the locality,
								// while a component typed both route and locality counts only as
								// the route.
								if (componentTypes.contains("street_number")) {
									address.setStreetNumber(comJson.optString("long_name"));   
								} else if (componentTypes.contains("route")) {
									address.setRoute(comJson.optString("long_name"));   
								}else if (componentTypes.contains("sublocality")) {
									address.setSubLocality(comJson.optString("long_name"));   
								}else if (componentTypes.contains("locality")) {
									address.setLocality(comJson.optString("long_name"));  
								}else if (componentTypes.contains("premise")) {
									address.setPremises(comJson.optString("long_name"));  
								}else if (componentTypes.contains("administrative_area_level_1")) {
									address.setAdminArea(comJson.optString("long_name"));  
								}else if (componentTypes.contains("administrative_area_level_2")) {
									address.setSubAdminArea(comJson.optString("long_name"));  
								}else if (componentTypes.contains("postal_code")) { 
									address.setPostalCode(comJson.optString("long_name"));  
								}else if (componentTypes.contains("country")) { 
									// A country component gives both the full name and the short
									// code.
									address.setCountryName(comJson.optString("long_name"));  
									address.setCountryCode(comJson.optString("short_name"));  
								}
							}
						}
						address.setAddressLine(resObj.optString("formatted_address")); 
						JSONObject geometry = resObj.optJSONObject("geometry");
						if (geometry != null) {
							JSONObject location = geometry.optJSONObject("location");
							if (location != null) {
								// Missing lat or lng give NaN, the optDouble default.
								address.setLatitude(location.optDouble("lat"));
								address.setLongitude(location.optDouble("lng"));
							}
						}
						addresses.add(address);
						// Checked after each add, so with max 2 and five usable results only the
						// first two are kept.
						if (addresses.size() >= max) {
							return;
						}
					}
				}
			}
		}
	}
}
