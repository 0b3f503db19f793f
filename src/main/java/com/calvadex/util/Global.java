/*
 * Holds process-wide state that init fills in: screen metrics, the application context, app
 * directories, a started ImageManager and an LRU bitmap cache sized from the device's memory
 * class. Until init runs, several methods return null or an empty string, or do nothing. The other
 * methods build on this state. They derive and persist a device id, and pick image and zip folders
 * on external storage, falling back to the cache directory. They store and parse cached type and
 * weather text, put portrait bitmaps into views, and turn a JSON body into Activity objects.
 */
package com.calvadex.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.calvadex.BMApplication;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Global {

    public static final String API_END_POINT_S = "http://203.0.113.1:8080";
    public static final String API_END_POINT = "http://203.0.113.1:8080";
    public static final String TAG = "Project";

    public final static boolean DEBUG = true;

    /**
     * The grid is CELL_MAX_X by CELL_MAX_Y, so 7 × 5 gives 35 cells.
     */
    public final static int CELL_COUNT = 35;

    public final static int CELL_MAX_X = 7;

    public final static int CELL_MAX_Y = 5;

    /**
     * The screen fields stay zero until init copies them from the display metrics.
     */
    public static int sScreenWidth;

    public static int sScreenHeight;

    public static float sDensity;

    private static File sFilesDir;

    private static File sCacheDir;

    private static Context sContext;

    private static LruCache<String, Bitmap> sMemoryCache;

    private static ImageManager sImageManager;

    private final static String SEND_DEVICEID_KEY = "pref.deviceid.key";

    private final static String SEND_WEATHER_TIME_KEY = "pref.weather.key";

    private static final String TYPE_FILE_NAME = "type_store.cache";

    private static final String WEATHER_FILE_NAME = "weather_store.cache";

    @SuppressLint("SdCardPath")
    private static final String STORE_PATH = "/sdcard/xiaodong/";

    private static final String IMAGE_STORE_PATH = "/sdcard/xiaodong/image/";

    private static final String ZIPFILE_STORE_PATH = "/sdcard/xiaodong/zipfile/";

    /**
     * Null means the external folder has not been created yet, or storage was unmounted when last
     * checked; the getters then create it again.
     */
    private static File sSdcardImageDir;

    private static File sSdcardZipfileDir;

    /**
     * Call once with a long-lived context before anything that reads these statics. The image
     * manager is started here, so tryLoadBitmap returns null only before init.
     */
    public static void init(Context context) {
        sScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        sScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
        sDensity = context.getResources().getDisplayMetrics().density;
        sContext = context;
        sFilesDir = context.getFilesDir();
        sCacheDir = context.getCacheDir();
        sSdcardImageDir = null;
        sSdcardZipfileDir = null;

        sImageManager = new ImageManager(sContext);
        sImageManager.start();

        checkStorgeSpace(context);

        Log.d(TAG, "MEM CLASS : "
                + ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass());
        // getMemoryClass is in megabytes; shifting right by 3 keeps an eighth. For example, 64 MB
        // becomes 8, giving a cache of 8 × 1024 × 1024 bytes.
        final int memClass = ((ActivityManager)context
                .getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() >> 3;
        final int cacheSize = 1024 * 1024 * memClass;

        sMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                if (DEBUG) {
                    Log.d(TAG, "size : " + value.getRowBytes() * value.getHeight());
                }
                // The size is in bytes, the same unit as cacheSize. A 100×100 ARGB_8888 bitmap has
                // 400 row bytes × 100 rows = 40000.
                return value.getRowBytes() * value.getHeight();
            }

            // An evicted bitmap may still be shown, so it is left to the garbage collector; one
            // removed or replaced by a caller is recycled and must not be drawn afterwards.
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
                    Bitmap newValue) {
                if (!evicted && oldValue != null && !oldValue.isRecycled()) {
                    oldValue.recycle();
                }
            }
        };
    }

    public static LruCache<String, Bitmap> getImageCache() {
        return sMemoryCache;
    }

    /**
     * Synchronized so that two first callers in this process cannot each generate and save a
     * different id. Once saved, the same id is returned on every later call.
     */
    public synchronized static String getDeviceId(Context ctx) {

        String devId = getDeviceIdFromPref(ctx);
        if (devId == null) {
            devId = generateDevId(ctx);
            saveDeviceIdToPref(ctx, devId);
        }
        return devId;
    }

    private static String getDeviceIdFromPref(Context ctx) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
        return p.getString(SEND_DEVICEID_KEY, null);
    }

    private static void saveDeviceIdToPref(Context ctx, String uuid) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = p.edit();
        ed.putString(SEND_DEVICEID_KEY, uuid);
        // commit writes synchronously, so the id is stored before getDeviceId returns.
        ed.commit();
    }

    /**
     * Returns null before init or when nothing was stored. The setter below does nothing before
     * init.
     */
    public static String getWeatherTimeFromPref() {
        if (sContext != null) {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(sContext);
            return p.getString(SEND_WEATHER_TIME_KEY, null);
        }
        return null;
    }

    public static void setWeatherTimeToPref(String uuid) {
        if (sContext != null) {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(sContext);
            SharedPreferences.Editor ed = p.edit();
            ed.putString(SEND_WEATHER_TIME_KEY, uuid);
            ed.commit();
        }
    }

    private static String generateDevId(Context ctx) {
        String devId = getMacAddress(ctx);
        if (devId != null) { // use mac address.
            try {
                // The prefix records the source: "1" plus 32 hex digits of the MAC's MD5 makes 33
                // characters, while "2" marks a hash of a random UUID.
                devId = "1" + bytesToHexStringWithoutSpace(MD5(devId.getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else { // use random uuid.
            try {
                devId = "2"
                        + bytesToHexStringWithoutSpace(MD5(UUID.randomUUID().toString()
                                .getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return devId;
    }

    private static String getMacAddress(Context ctx) {
        String result = null;

        // Without ACCESS_WIFI_STATE or a real address, null is returned and the random branch is
        // used.
        if (ctx.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            return result;
        }

        WifiManager wifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        result = wifiInfo.getMacAddress();
        // Android 6 and later give every app this fixed address instead of the real one.
        if ("02:00:00:00:00:00".equals(result)) {
            result = null;
        }

        return result;
    }

    static public File getImageFileDir() {
        File result;

        // The folder is created lazily on the first call while storage is mounted. Clearing it on
        // unmount makes the next mounted call create it again instead of returning a stale File.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (sSdcardImageDir == null) {
                initSdcardDir();
            }
            result = sSdcardImageDir;
        } else {
            sSdcardImageDir = null;
            result = sCacheDir;
        }

        return result;
    }

    static public File getZipFileDir() {
        File result;

        // Same mounted check and fallback to the cache directory as getImageFileDir, but for the
        // zip folder.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (sSdcardZipfileDir == null) {
                initSdcardDir();
            }
            result = sSdcardZipfileDir;
        } else {
            sSdcardZipfileDir = null;
            result = sCacheDir;
        }

        return result;
    }

    static private void initSdcardDir() {
        ensureDirExists(IMAGE_STORE_PATH);
        sSdcardImageDir = new File(IMAGE_STORE_PATH);

        ensureDirExists(ZIPFILE_STORE_PATH);
        sSdcardZipfileDir = new File(ZIPFILE_STORE_PATH);
    }

    /**
     * The shared STORE_PATH parent is created first, whatever path is passed. The result is true
     * if the folder was created or already exists as a directory, and false if it exists as a
     * plain file.
     */
    static public boolean ensureDirExists(String path) {
        File file = new File(STORE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }

        File dir = new File(path);
        if (!dir.exists()) {
            return dir.mkdirs();
        } else {
            return dir.isDirectory();
        }
    }

    public static void checkStorgeSpace(Context context) {

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                ensureDirExists(IMAGE_STORE_PATH);
                StatFs sf = new StatFs(IMAGE_STORE_PATH);
                long availableBytes = (long)sf.getAvailableBlocks() * sf.getBlockSize();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Before init the broadcast is silently dropped.
     */
    static public void sendBroadcast(Intent intent) {
        if (sContext != null) {
            sContext.sendBroadcast(intent);
        }
    }

    public static Bitmap tryLoadBitmap(String id, String url) {
        return sImageManager == null ? null : sImageManager.tryLoad(id, url);
    }

    public static void tryLoadZipFile(String id, String url) {
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getResString(int resId) {
        return sContext == null ? "" : sContext.getResources().getString(resId);
    }

    /**
     * Overwrites the type cache file in the app data directory with the UTF-8 bytes of content.
     */
    public static void setTypeContent(String content) {
        File file = new File(BMApplication.DATA_DIR_PATH, TYPE_FILE_NAME);
        PieUtilities.saveToFile(file, PieUtilities.getUTF8Bytes(content));
    }

    /**
     * An absent file gives an empty string here, while getWeatherContent gives null in the same
     * case. Both values count as empty for TextUtils.isEmpty.
     */
    public static String getTypeContent() {
        File file = new File(BMApplication.DATA_DIR_PATH, TYPE_FILE_NAME);
        if (file != null && file.exists()) {
            return new String(PieUtilities.dataOfFile(file));
        }
        return "";
    }

    public static void setWeatherContent(String content) {
        File file = new File(BMApplication.DATA_DIR_PATH, WEATHER_FILE_NAME);
        PieUtilities.saveToFile(file, PieUtilities.getUTF8Bytes(content));
    }

    public static String getWeatherContent() {
        File file = new File(BMApplication.DATA_DIR_PATH, WEATHER_FILE_NAME);
        if (file != null && file.exists()) {
            return new String(PieUtilities.dataOfFile(file));
        }
        return null;
    }

    public static String getWeatherTitleTime() {
        String saveContent = Global.getWeatherContent();
        String result = "";
        if (TextUtils.isEmpty(saveContent)) {
            result = "";
        } else {
            // The first marker is tried before the second, and only the first match is used.
            // DOTALL lets the captured text run across line breaks, and the lazy group stops at
            // the first closing h1. The captured text is trimmed and placed after a shorter label.
            Pattern pattern = Pattern.compile("今日生活指数(.+?)</h1>", Pattern.DOTALL | Pattern.MULTILINE);
            Matcher matcher = pattern.matcher(saveContent);
            if (matcher.find()) {
                result = "今日指数" + matcher.group(1).trim();
            } else {
                matcher = Pattern.compile("明日生活指数(.+?)</h1>", Pattern.DOTALL | Pattern.MULTILINE)
                        .matcher(saveContent);
                if (matcher.find()) {
                    result = "明日指数" + matcher.group(1).trim();
                }
            }
        }

        return result;
    }

    public static String getWeatherTitle() {
        String saveContent = Global.getWeatherContent();
        String result = "";
        if (TextUtils.isEmpty(saveContent)) {
            result = "";
        } else {
            // Without DOTALL, the h1 text and its span must sit on one line. Group 1 is the text
            // before the span, trimmed.
            Pattern pattern = Pattern.compile("<h1>(.+?)<span>(.+?)</span></h1>");
            Matcher matcher = pattern.matcher(saveContent);
            if (matcher.find()) {
                result = matcher.group(1).trim();
            }
        }

        return result;
    }

    /**
     * Every live bitmap in the map is recycled, and then the map is cleared so no recycled bitmap
     * can be fetched from it. Callers must not draw these bitmaps afterwards.
     */
    public synchronized static void releaseBitmaps(Map<String, Bitmap> icons) {
        if (icons != null) {
            Collection<Bitmap> bitmaps = icons.values();
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            icons.clear();
        }
    }

    static byte[] MD5(byte[] bs) {
        byte[] result = null;
        try {
            result = MessageDigest.getInstance("MD5").digest(bs);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static char[] HEX = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Two hex digits per byte, with no separators.
     */
    static String bytesToHexStringWithoutSpace(byte[] b) {
        return bytesToHexStringWithoutSpace(b, 0, b.length);
    }

    /**
     * The end is clamped to the array length, so an oversized len stops at the last byte. A null
     * array with this overload gives the text "null".
     */
    static String bytesToHexStringWithoutSpace(byte[] b, int offset, int len) {
        String result = null;
        if (b != null) {
            int endPos = offset + len;
            if (endPos > b.length) {
                endPos = b.length;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = offset; i < endPos; i++) {
                // Masking drops the sign extension of negative bytes. For example, 0xA3 gives a
                // high nibble of 10 and a low nibble of 3, written as "a3".
                sb.append(HEX[(b[i] & 0xf0) >>> 4]).append(HEX[b[i] & 0xf]);

            }
            result = sb.toString();
        } else {
            result = "null";
        }
        return result;
    }

    /**
     * The view is recorded under its image id before the lookup. Only a bitmap that is available
     * and not recycled is set; otherwise the view keeps its current image. This overload reads the
     * caller's map and wraps the bitmap in a CustomBitmapDrawable.
     */
    public static void loadPhoto(Map<String, ImageView> imageViews, Map<String, Bitmap> icons,
            ImageView iv, String url) {
        if (!TextUtils.isEmpty(url)) {
            String imageId = PieUtilities.getImageId(PieUtilities.IMAGE_PORTRAIT, url);
            imageViews.put(imageId, iv);
            Bitmap bitmap = PieUtilities.getImage(icons, false, PieUtilities.IMAGE_PORTRAIT, url);
            if (bitmap != null && !bitmap.isRecycled()) {
                iv.setImageDrawable(new CustomBitmapDrawable(sContext.getResources(), bitmap));
            }
        }
    }

    /**
     * Same as the overload above, but it reads the shared LRU cache and sets the bitmap directly.
     */
    public static void loadPhoto(Map<String, ImageView> imageViews, ImageView iv, String url) {
        if (!TextUtils.isEmpty(url)) {
            String imageId = PieUtilities.getImageId(PieUtilities.IMAGE_PORTRAIT, url);
            imageViews.put(imageId, iv);
            Bitmap bitmap = PieUtilities.getImage(sMemoryCache, false, PieUtilities.IMAGE_PORTRAIT, url);
            if (bitmap != null && !bitmap.isRecycled()) {
                iv.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Counts as downloaded only when a directory, not a plain file, exists under the zip id.
     * Because the folder comes from getZipFileDir, the check looks in the cache directory while
     * external storage is unmounted.
     */
    public static boolean isDownloadedZipFile(String url) {
        String zipFileId = PieUtilities.getZipFileId(PieUtilities.ZIPFILE_PORTRAIT, url);
        File dri = getZipFileDir();
        File file = new File(dri, zipFileId);
        if (file.exists() && file.isDirectory()) {
            return true;
        }
        return false;
    }

    public static List<Activity> getActivityList(String body) throws JSONException {
        // A new formatter on each call keeps SimpleDateFormat, which is not thread-safe, from
        // being shared between threads.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        JSONObject object = new JSONObject(body);
        JSONArray challengeArray = object.optJSONArray("activities");
        List<Activity> activities = new ArrayList<Activity>();
        // A missing "activities" array gives an empty list. A JSON error is thrown to the caller,
        // but a bad date ends the loop and returns the activities parsed before it.
        try {
            if (challengeArray != null) {
                int count = challengeArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject dict = challengeArray.getJSONObject(i);
                    activities.add(parseJsonActivity(dict, dateFormat));
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return activities;
    }

    /**
     * Each getX call throws JSONException when its key is missing. The "icon" key fills the
     * thumbnail and "image" fills the icon. Paths are appended to API_END_POINT as they are, so a
     * relative path such as /a.png becomes the endpoint followed by /a.png.
     */
    public static final Activity parseJsonActivity(JSONObject dict, DateFormat dateFormat)
            throws JSONException, ParseException {
        Activity activity = new Activity();
        activity.setId(dict.getInt("id"));
        activity.setTitle(dict.getString("title"));
        activity.setThumbnail(Global.API_END_POINT + dict.getString("icon"));
        activity.setIcon(Global.API_END_POINT + dict.getString("image"));
        activity.setUrl(Global.API_END_POINT + dict.getString("url"));
        activity.setLikes(dict.getInt("likes"));
        activity.setDate(dateFormat.parse(dict.getString("date")));
        return activity;
    }
}
