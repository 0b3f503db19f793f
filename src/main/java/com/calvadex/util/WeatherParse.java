/*
 * Fetches and scrapes life-index entries from a weather site, keeping the raw page in Global as a
 * cache. getWeather parses the cached page at once and refreshes it on a background thread; with
 * no cache it fetches synchronously. A fetch is two GET requests on one client: the first page
 * yields a city id through a regex, and the page for that id is stored with its update time. Each
 * dl block in the left and right columns becomes a Weather, kept only if its title holds one of
 * six keywords.
 */
package com.calvadex.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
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
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;

public class WeatherParse{
    /**
     * Base timeout in milliseconds; createHttpClient triples it when not on Wi-Fi.
     */
    private final static int TIMEOUT = 10000;
    
    /**
     * Returns null when there is neither cached nor fetched content, otherwise a list, possibly
     * empty, with left-column entries before right-column ones. Without a cache the network fetch
     * runs on the calling thread.
     */
    public ArrayList<Weather> getWeather() {
        ArrayList<Weather> weatherList = null;
        String saveContent = Global.getWeatherContent();
        try {
            if(saveContent != null) {
                // The background fetch's return value is dropped; its effect is the new page saved
                // to Global inside getWeather(client, id), which the next call reads.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        beginParse();
                    }
                }).start();
                // Parses the string read before the refresh started, so this call shows the
                // previously stored page.
                weatherList = parseWeatherBody(saveContent);
            } else {
                saveContent = beginParse();
                if(saveContent != null) {
                    weatherList = parseWeatherBody(saveContent);
                }
            } 
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return weatherList;
    }
    
    /**
     * Returns the second page's body, or null on a failed status, a missing city id or any
     * exception. The finally block shuts the connection manager down on every path, after the
     * second request has reused the same client.
     */
    private String beginParse() {
        DefaultHttpClient client = null;
        try {
            client = createHttpClient();
            // 先访问/g/页面获取城市id，再根据id获取天气页面
            HttpGet request = new HttpGet("http://61.4.185.48:81/g/");
            HttpResponse response = client.execute(request);
            // Statuses below 300 are accepted; anything else ends the fetch with null.
            if (response.getStatusLine().getStatusCode() < 300) {
                String body = getBodyAsString(response.getEntity());
                String idBody = parseCityIDBody(body);
                if (!TextUtils.isEmpty(idBody)) {
                    return getWeather(client, idBody);
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            } 
        }
        return null;
    }
    
    /**
     * Returns null for a status of 300 or more or an exception. Only a non-empty body is saved,
     * with its update time, so an empty read leaves the cached page untouched.
     */
    private String getWeather(DefaultHttpClient client,String idBody) {
        String weatherBody = null;
        try {
            String url = "http://www.weather.com.cn/weather/" + idBody + ".shtml";
            HttpGet request = new HttpGet(url);
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() < 300) {
                weatherBody = getBodyAsString(response.getEntity());
                if (!TextUtils.isEmpty(weatherBody)) {
                    String weatherTime = getWeatherTime(weatherBody);
                    Global.setWeatherTimeToPref(weatherTime);
                    Global.setWeatherContent(weatherBody);
                }
            } 
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weatherBody;
    }
    
    /**
     * Builds a new client with its own thread-safe connection manager on each call; Wi-Fi state is
     * read once here and fixes the timeouts and proxy choice.
     */
    public static DefaultHttpClient createHttpClient() {
        boolean wifiConnected = NetworkWatcher.isWifiConnected();
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        try {
            // If registering https throws, the exception is ignored and the client keeps only
            // http.
            registry.register(new Scheme("https",
                    SSLSocketFactory.getSocketFactory(), 443));
        } catch (Exception e) {
        }
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpProtocolParams.setUseExpectContinue(params, false);
        // 10000 ms on Wi-Fi, 30000 ms otherwise; the same value bounds both connecting and waiting
        // for data.
        HttpConnectionParams.setConnectionTimeout(params,
                wifiConnected ? TIMEOUT : (TIMEOUT * 3));
        HttpConnectionParams.setSoTimeout(params,
                wifiConnected ? TIMEOUT : (TIMEOUT * 3));
        ClientConnectionManager manager = new ThreadSafeClientConnManager(
                params, registry);
        DefaultHttpClient client = new DefaultHttpClient(manager, params);
        // Shared interceptor that swaps gzip-encoded entities for decompressing ones before
        // getBodyAsString reads them.
        client.addResponseInterceptor(sInterceptor);
        // A proxy is set only off Wi-Fi, when NetworkWatcher reports one and returns a non-null
        // host.
        if (!wifiConnected
                && NetworkWatcher.hasProxy()) {
            HttpHost proxy = NetworkWatcher.getProxy();
            if (proxy != null) {
                client.getParams().setParameter(
                        ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
        }
        return client;
    }
    
    /**
     * Takes the text between "var id=" and the first following semicolon, e.g. "var id=101;" gives
     * "101", untrimmed. Returns null for an empty body or no match.
     */
    private String parseCityIDBody(String body) throws JSONException {
        String cityID = null;
        Log.d(Global.TAG, "parseCityIDBody :" +body);
        if(!TextUtils.isEmpty(body)) {
            final String regEx = "var id=(.+?);";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(body);
            if(m.find()) {
                Log.d(Global.TAG, "city id :" +m.group(1));
                cityID = m.group(1);
            }
        }
        return cityID;
    }
    
    /**
     * Reads the stream in 2048-byte chunks and converts all bytes at once through
     * PieUtilities.getUTF8String. Any exception, a null entity included, gives "" rather than
     * null; the stream is not closed here.
     */
    public static String getBodyAsString(HttpEntity entity) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            int c;
            InputStream is = entity.getContent();
            while ((c = is.read(buf)) != -1) {
                baos.write(buf, 0, c);
            }
            return PieUtilities.getUTF8String(baos.toByteArray());
        } catch (Exception e) {
        }
        return "";
    }
    
    private ArrayList<Weather> parseWeatherBody(String body) throws JSONException {
        ArrayList<Weather> weatherList = null;
        if(!TextUtils.isEmpty(body)) {
            weatherList = getIndexContent(body);
        }
        return weatherList;
    }
   
    private ArrayList<Weather> getIndexContent(String body) {
        ArrayList<Weather> weatherList = new ArrayList<Weather>();
        Weather weather = null;
        Pattern dpattern = null;
        Matcher dmatcher = null;
        // DOTALL lets a block span lines, and the reluctant group ends each block at its first
        // closing dl tag.
        final String regEx = "<dl style=\"float: left;\">(.+?)</dl>";
        Pattern p = Pattern.compile(regEx,Pattern.DOTALL | Pattern.MULTILINE);
        Matcher m = p.matcher(body);
        while(m.find()) {
            weather = getWeather(m.group(1));
            Log.d(Global.TAG,"weather.title :"+weather.title);
            // The title stays null when the header pattern fails; such blocks are dropped.
            if(weather.title != null) {
                // Only titles containing one of these six index names are kept.
                if(weather.title.contains("空气污染")
                        ||weather.title.contains("穿衣")
                        ||weather.title.contains("运动")
                        ||weather.title.contains("化妆")
                        ||weather.title.contains("洗车")
                        ||weather.title.contains("紫外线")) {
                    weatherList.add(weather);
                }
                
            }
        }
        // Right-column blocks are scanned in a second pass, so they always follow all left-column
        // entries.
        dpattern = Pattern.compile("<dl style=\"float: right;\">(.+?)</dl>",Pattern.DOTALL | Pattern.MULTILINE);
        dmatcher = dpattern.matcher(body);
        while(dmatcher.find()) {
            weather = getWeather(dmatcher.group(1));
            Log.d(Global.TAG,"weather.title :"+weather.title);
            if(weather.title != null) {
                if(weather.title.contains("空气污染")
                        ||weather.title.contains("穿衣")
                        ||weather.title.contains("运动")
                        ||weather.title.contains("化妆")
                        ||weather.title.contains("洗车")
                        ||weather.title.contains("紫外线")) {
                    weatherList.add(weather);
                }
            }
        }
        return weatherList;
    }
    
    /**
     * Fills a Weather from one dl block with three independent searches; a field whose pattern
     * does not match keeps its default.
     */
    private Weather getWeather(String body) {
        Weather weather = new Weather();
        Pattern pattern = null;
        Matcher matcher = null;
        // Group 2, the link text before the b tag, becomes the title; group 4, the b tag's text,
        // becomes the level; groups 1 and 3 are unused.
        final String regex1 = "<h2>(.+?)target=\"_blank\">(.+?)<b class=\"(.+?)\">(.+?)</b>";
        pattern = Pattern.compile(regex1,Pattern.DOTALL | Pattern.MULTILINE);
        matcher = pattern.matcher(body);
        if(matcher.find()) {
            weather.title = matcher.group(2).trim();
            weather.level = matcher.group(4).trim();
        }
        final String regex2 = "<blockquote>(.+?)</blockquote>";
        pattern = Pattern.compile(regex2,Pattern.DOTALL | Pattern.MULTILINE);
        matcher = pattern.matcher(body);
        if(matcher.find()) {
            weather.content = matcher.group(1).trim();
        }
        final String regex3 = "<img src=\"(.+?)\" />";
        pattern = Pattern.compile(regex3,Pattern.DOTALL | Pattern.MULTILINE);
        matcher = pattern.matcher(body);
        if(matcher.find()) {
            // The image src is taken as a path and prefixed with the site root.
            weather.url = "http://www.weather.com.cn"+matcher.group(1).trim();
        }
        return weather;
    }
    
    /**
     * Returns the trimmed text between the index heading phrase and the closing h1 tag, or null
     * when absent.
     */
    private String getWeatherTime(String body) {
        String time = null;
        final String regex1 = "今日生活指数(.+?)</h1>";
        Pattern pattern = Pattern.compile(regex1,Pattern.DOTALL | Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(body);
        if(matcher.find()) {
            time = matcher.group(1).trim();
        }
        return time;
    }
    
    /**
     * Wraps the entity only when a Content-Encoding element is gzip, compared case-insensitively,
     * stopping at the first such element; other encodings pass through unchanged.
     */
    private static HttpResponseInterceptor sInterceptor = new HttpResponseInterceptor() {
        @Override
        public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException {
            HttpEntity entity = response.getEntity();
            Header ceheader = entity.getContentEncoding();
            if (ceheader != null) {
                HeaderElement[] codecs = ceheader.getElements();
                for (int i = 0; i < codecs.length; i++) {
                    if (codecs[i].getName().equalsIgnoreCase("gzip")) {
                        response.setEntity(new GzipDecompressingEntity(response.getEntity()));
                        return;
                    }
                }
            }
        }
    };
}
