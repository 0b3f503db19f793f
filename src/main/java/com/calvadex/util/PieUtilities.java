/*
 * Utility methods for an Android app: a two-stage 3D card flip between two child views, email and
 * number parsing, UTF-8 and hex conversion, bitmap thumbnails and PNG bytes, URL path escaping,
 * whole-file and resource reads, and bitmap caching keyed by an MD5 of the image URL. The flip
 * runs as a chain: flipFromLeft or flipFromRight stores a RotationBean in sRotationCache,
 * applyRotation turns the container 90 degrees, DisplayNextView posts SwapViews, SwapViews swaps
 * visibility and runs the second 90 degrees, and ClearReference removes the bean and calls back.
 * encrypt and decrypt pair a TeaCipher with a 16-byte key that deriveKey builds from the package
 * name and a salt, wrapped in Base64.
 */
package com.calvadex.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class PieUtilities {
	
	/**
	 * Passed as the depth argument to every Rotate3dAnimation built here, in both halves of the
	 * flip.
	 */
	private static final float ROTATION_DEPTH = 200f;
	/**
	 * Duration in milliseconds of each of the two flip halves, so a full flip takes about 1000 ms.
	 */
	private static final int HALF_ROTATION_TIME = 500;

	public static void flipFromLeft(View container, View from, View to) {
		flipFromLeft(container, from, to, null);
	}
	
	/**
	 * Starts a flip that turns the container from 0 to 90 degrees; SwapViews later finishes it
	 * from 270 to 360. The bean keyed by the container carries the views and callback across the
	 * asynchronous steps.
	 */
	public static void flipFromLeft(View container, View from, View to, RotationCallback callback) {
		RotationBean bean = new RotationBean();
		bean.container = container;
		bean.fromView = from;
		bean.toView = to;
		bean.fromLeft = true;
		bean.callback = callback;
		
		// Keyed by container, so starting a second flip on the same container before the first
		// ends replaces its bean.
		sRotationCache.put(container, bean);

		// Clicks stay off until ClearReference runs at the end of the second half.
		container.setClickable(false);
		applyRotation(container, 0, 90);
	}
	
	public static void flipFromRight(View container, View from, View to) {
		flipFromRight(container, from, to, null);
	}

	public static void flipFromRight(View container, View from, View to, RotationCallback callback) {
		RotationBean bean = new RotationBean();
		bean.container = container;
		bean.fromView = from;
		bean.toView = to;
		bean.fromLeft = false;
		bean.callback = callback;

		sRotationCache.put(container, bean);

		container.setClickable(false);
		// Negative angles mirror the left flip: 0 to -90 now, then -270 to -360 in SwapViews.
		applyRotation(container, 0, -90);
	}

	/**
	 * Runs the first half of a flip around the container's center, accelerating into the edge-on
	 * position, and hands over to DisplayNextView when it ends.
	 */
	private static void applyRotation(View container, float start, float end) {
		// Find the center of the container
		final float centerX = container.getWidth() / 2.0f;
		final float centerY = container.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, ROTATION_DEPTH, true);
		rotation.setDuration(HALF_ROTATION_TIME);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// This listener is what drives the second half; without it the container would stay turned
		// edge-on.
		rotation.setAnimationListener(new DisplayNextView(container));
		container.startAnimation(rotation); 
	}

	/**
	 * State of one flip in progress, shared by the three steps through sRotationCache.
	 */
	private static final class RotationBean {
		View container;
		View fromView;
		View toView;
		boolean fromLeft;
		RotationCallback callback;
	}

	/**
	 * Holds one entry per container from the start of a flip until ClearReference removes it.
	 */
	private static final Map<View, RotationBean> sRotationCache = new HashMap<View, RotationBean>();

	/**
	 * Receives the id of the view that is visible after the flip.
	 */
	public interface RotationCallback {
		void onRotationEnd(int viewId);
	}

	/**
	 * Listener on the first half; its end triggers the view swap and second half.
	 */
	private static final class DisplayNextView implements Animation.AnimationListener {
		private View mContainer;

		DisplayNextView(View container) {
			mContainer = container;
		}

		@Override
		public void onAnimationStart(Animation animation) {}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The swap is posted to the container's queue, so it runs after this animation
			// callback returns rather than inside it.
			mContainer.post(new SwapViews(mContainer));
			// Drops the reference once the work is queued, so the listener no longer holds the
			// view.
			mContainer = null;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}
	}

	/**
	 * Swaps which view is shown while the container is edge-on, then starts the second half.
	 */
	private static final class SwapViews implements Runnable {
		private View mContainer;

		SwapViews(View container) {
			mContainer = container;
		}

		@Override
		public void run() {
			final RotationBean bean = sRotationCache.get(mContainer);

			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			// Done at the 90-degree point, where neither face shows, so the switch is not visible.
			bean.fromView.setVisibility(View.GONE);
			bean.toView.setVisibility(View.VISIBLE);
			bean.toView.requestFocus();

			// Starting at 270 (or -270) makes the new face come in from the opposite edge and
			// settle flat at 360, which looks the same as 0.
			rotation = new Rotate3dAnimation(bean.fromLeft ? 270 : -270, bean.fromLeft ? 360 : -360, centerX, centerY, ROTATION_DEPTH, false);

			rotation.setDuration(HALF_ROTATION_TIME);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			rotation.setAnimationListener(new ClearReference(mContainer));
			mContainer.startAnimation(rotation);
		}
	}

	/**
	 * Listener on the second half that ends the flip: it removes the bean, turns clicks back on
	 * and reports the id of the shown view.
	 */
	private static final class ClearReference implements Animation.AnimationListener {
		private View mContainer;

		public ClearReference(View container) {
			mContainer = container;
		}

		@Override
		public void onAnimationStart(Animation animation) {}
		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationEnd(Animation animation) {
			final RotationBean bean = sRotationCache.remove(mContainer);
			// Clicks were turned off for the flip.
			mContainer.setClickable(true);
			if(bean.callback != null) {
				bean.callback.onRotationEnd(bean.toView.getId());
			}
		}
	}

	/**
	 * Every registered listener is told when hideLoading removes a loading view.
	 */
	private static List<LoadingCallback> sCallbacks = new ArrayList<LoadingCallback>();

	/**
	 * An ArrayList allows duplicates, so registering the same callback twice makes it run twice
	 * per event.
	 */
	public static void registerCallback(LoadingCallback callback) {
		sCallbacks.add(callback);
	}
	
	/**
	 * Removes only the first matching entry.
	 */
	public static void unregisterCallback(LoadingCallback callback) {
		sCallbacks.remove(callback);
	}

	public interface LoadingCallback {
		void onLoadingViewHidden();
		void onLoadingViewShown();
	}

	public static final Pattern EMAIL_ADDRESS_PATTERN =
		Pattern.compile(
				"[a-zA-Z0-9\\+\\.\\_\\%\\-]{1,256}" +
				"\\@" +
				"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
				"(" +
				"\\." +
				"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
				")+"
		);
	
	/**
	 * matches() requires the whole sequence to fit the pattern, not just a substring.
	 */
	public static boolean isEmailValid(CharSequence target) {
		return EMAIL_ADDRESS_PATTERN.matcher(target).matches();
	}

	private static char[] HEX = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 
		'a', 'b', 'c', 'd', 'e', 'f'}; 
	
	public static String bytesToHexStringWithoutSpace(byte[] bytes){
		return bytesToHexStringWithoutSpace(bytes, 0, bytes.length);
	}
	
	/**
	 * Writes two lowercase hex characters per byte from start up to start+length, clipped to the
	 * array end. Example: byte 0xAB gives (0xAB & 0xf0)>>>4 = 10 as 'a' and 0x0B as 'b'. A null
	 * array yields the text "null".
	 */
	public static String bytesToHexStringWithoutSpace(byte[] bytes, int start, int length){
		if (bytes != null){
			int end = start + length;
			if (end > bytes.length)
				end = bytes.length;
			StringBuilder sb = new StringBuilder();
			for(int i = start; i < end; i++){
				// Masking the high nibble before shifting keeps negative bytes from
				// sign-extending.
				sb.append(HEX[(bytes[i] & 0xf0)>>>4])
					.append(HEX[(bytes[i] & 0x0f)]);
			}
			return sb.toString();
		}
		return "null";
	}
	
	/**
	 * Parses as a long, then narrows to int, so values past the int range wrap. Example: radix 16
	 * and "ffffffff" gives 4294967295, which casts to -1. Null, text with a "0x" prefix or other
	 * unparseable input returns faultV.
	 */
	public static int getInt(int radix, String s, int faultV) {
		int ret = faultV;
		if (s != null) {
			try {
				ret = (int) Long.parseLong(s.trim(), radix);
			} catch (NumberFormatException e) {
				// ignore
			}
		}
		return ret;
	}

	public static int getInt(int radix, String s) {
		return getInt(radix, s, 0);
	}
	
	public static int getInt(String s, int faultV) {
		return getInt(10, s, faultV);
	}
	
	/**
	 * Returns 0 for null or unparseable text; surrounding whitespace is trimmed first.
	 */
	public static float getFloat(String s) {
		float ret = 0;
		if (s != null) {
			try {
				ret = Float.parseFloat(s.trim());
			} catch (NumberFormatException e) {
				// ignore
			}
		}
		return ret;
	}

	public static int getInt(String s) {
		return getInt(10, s);
	}

	/**
	 * Null gives an empty array. If the charset lookup fails, it falls back to
	 * DataOutputStream.writeUTF, which is modified UTF-8 behind a 2-byte length prefix.
	 */
	public static byte[] getUTF8Bytes(String s) {
		byte[] ret;
		if (s == null) {
			ret = new byte[0];
		} else {
			try {
				ret = s.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					DataOutputStream jdos = new DataOutputStream(bos);
					jdos.writeUTF(s);
					byte[] jb = bos.toByteArray();
					bos.close();
					jdos.close();
					// Drops the 2-byte length prefix that writeUTF writes before the text bytes.
					ret = new byte[jb.length - 2];
					System.arraycopy(jb, 2, ret, 0, ret.length);
				} catch (IOException e1) {
					ret = new byte[0];
				}
			}
		}
		return ret;
	}
	
	public static String getUTF8String(byte[] data) {
		return data == null ? "" : getUTF8String(data, 0, data.length);
	}

	/**
	 * Null data gives ""; offset and length select the byte range that is decoded.
	 */
	public static String getUTF8String(byte[] data, int offset, int length) {
		String str;
		try {
			str = data == null ? "" : new String(data, offset, length, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			str = "";
		}
		return str;
	}

	// Camera Intent
	public static Intent createPhotoCaptureIntent(Uri saveUri) {
		// The camera is asked to write its picture to saveUri.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * Encodes the bitmap as PNG bytes; returns null for a null bitmap or when the stream throws.
	 */
	public static byte[] bitmap2Bytes(Bitmap photo) {
		if (photo != null) {
			// Presizes the buffer at 4 bytes per pixel to limit regrowth during compression.
			int initialSize = photo.getWidth() * photo.getHeight() * 4;
			ByteArrayOutputStream outputstream = new ByteArrayOutputStream(initialSize);

			try {
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				photo.compress(Bitmap.CompressFormat.PNG, 100, outputstream);
				outputstream.flush();
				outputstream.close();

				return outputstream.toByteArray();
			} catch (IOException e) {
				Log.w(Global.TAG, "unable to compress bitmap to png data");
			}
		}
		return null;
	}

	/**
	 * One Paint, Canvas and pair of Rects are reused by every createBitmapThumbnail call instead
	 * of being allocated each time.
	 */
	private static final Paint sPaint = new Paint();
	private static final Rect sBounds = new Rect();
	private static final Rect sOldBounds = new Rect();
	private static Canvas sCanvas = new Canvas();
	
	/**
	 * Returns the original bitmap unless a positive target is smaller than it in either dimension;
	 * otherwise it draws a scaled copy that keeps the source aspect ratio.
	 */
	public static Bitmap createBitmapThumbnail(Bitmap bitmap, int width, int height) {
		int actualWidth = bitmap.getWidth();
		int actualHeight = bitmap.getHeight();
		Bitmap thumb = bitmap;

		if (width > 0 && height > 0 && (width < actualWidth || height < actualHeight)) {
			final float widthRatio = (float) actualWidth / actualHeight;
			
			// The longer side keeps the requested size and the other is derived. Example: 800x600
			// asked for 200x200 gives ratio 1.333 and height 150, so 200x150; 600x800 gives width
			// 150. A square source keeps both requested values.
			if (actualWidth > actualHeight) {
				height = (int) (width / widthRatio);
			} else if (actualHeight > actualWidth) {
				width = (int) (height * widthRatio);
			}
			
			// Falls back to ARGB_8888 when the source bitmap reports no config.
			Bitmap.Config config = bitmap.getConfig();
			if (config == null) {
				config = Bitmap.Config.ARGB_8888;
			}
			
			thumb = Bitmap.createBitmap(width, height, config);

			final Canvas canvas = sCanvas;
			final Paint paint = sPaint;
			canvas.setBitmap(thumb);
			paint.setDither(false);
			paint.setFilterBitmap(true);
			sBounds.set(0, 0, width, height);
			sOldBounds.set(0, 0, actualWidth, actualHeight);
			// Scales the full source rectangle into the full thumbnail with bitmap filtering for
			// smoother downsampling.
			canvas.drawBitmap(bitmap, sOldBounds, sBounds, paint);
		}
		return thumb;
	}

	public static String escapeUrl(String url) {
		return escapeUrl(url, "utf-8");
	}
	
	public static String escapeUrl(String url, String encode) {
		if (url == null)
			return url;
		try {
			int index = url.indexOf("://");
			// Splits on '/' after "://"; element 0 is the host, later elements are path segments.
			String[] names = url.substring(index + 3).split("/");
			StringBuilder urlStr = new StringBuilder(url.substring(0, index + 3));
			urlStr.append(names[0]);
			urlStr.append('/');
			for (int i = 1; i < names.length; i++) {
				String name = names[i];
				index = name.indexOf('%');
				if (index == -1) {
					appendNonPercentPart(urlStr, name, encode);
				} else {
					int start = 0;
					while (index != -1) {
						// append non-% parts
						String part = name.substring(start, index);
						appendNonPercentPart(urlStr, part, encode);
						// A '%' as the last character cannot start an escape, so it is written as
						// %25 and the scan ends.
						if (index == name.length() - 1) {
							urlStr.append("%25");
							start = name.length();
							index = -1;
						} else {
							// A '%' with only one character after it also cannot be a full escape.
							if (index >= name.length() - 2) {
								urlStr.append("%25");
								start = index + 1;
								index = name.indexOf('%', start);
							} else {
								char c = name.charAt(index + 1);
								if (c == '%') {
									urlStr.append("%25");
									start = index + 1;
									index = name.indexOf('%', start);
								} else if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f')) {
									// escaped true
									c = name.charAt(index + 2);
									if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f')) {
										// escaped true
										urlStr.append(name.substring(index, index + 3));
										start = index + 3;
										index = name
												.indexOf('%', start);
									} else {
										// escaped false
										urlStr.append("%25");
										start = index + 1;
										index = name.indexOf('%', start);
									}
								} else {
									// escaped false
									urlStr.append("%25");
									start = index + 1;
									index = name.indexOf('%', start);
								}
							}
						}
					}
					// Encodes whatever follows the last handled '%'.
					appendNonPercentPart(urlStr, name.substring(start), encode);
				}
				if (i < names.length - 1)
					urlStr.append('/');
			}
			// The url is reassigned only after the whole rebuild succeeds, so a thrown encoding
			// error leaves the input unchanged.
			url = urlStr.toString();
		} catch (UnsupportedEncodingException e) {
		}
		return url;
	}
	
	/**
	 * Returns the smallest index at or after fromIndex where any character of subs occurs, or -1
	 * if none does.
	 */
	private static int indexOf(String str, String subs, int fromIndex) {
		int ret = Integer.MAX_VALUE;
		int subsLen = subs.length();
		for (int i = 0; i < subsLen; i++) {
			char sChar = subs.charAt(i);
			int index = str.indexOf(sChar, fromIndex);
			if (index != -1) {
				ret = Math.min(ret, index);
			}
		}
		if (ret == Integer.MAX_VALUE) {
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Prefixes that mark the kind of a cached image or zip id; getImageId and getZipFileId put one
	 * in front of the MD5 hex of the URL.
	 */
	public static final String ZIPFILE_PORTRAIT = "zip_";
	public static final String IMAGE_PORTRAIT = "p_";
	public static final String IMAGE_GAME_ITEM_ICON = "gii_";
	public static final String IMAGE_APP_ICON = "app_";
	public static final String IMAGE_ACHIEVEMENT = "ach_";
	public static final String IMAGE_CHALLENGE = "cha_";
	public static final String IMAGE_SMALL_SCREENSHOT = "sscr_";
	public static final String IMAGE_BIG_SCREENSHOT = "bscr_";
	public static final String IMAGE_MARKET = "mrk_";
	public static final String IMAGE_SLOT_SHOT = "ss_";

	/**
	 * URL-encodes a segment but copies the characters ?&=:,()+ literally and writes space as %20
	 * instead of the '+' URLEncoder would produce. Example: "a b?c" becomes "a%20b?c".
	 */
	private static void appendNonPercentPart(StringBuilder urlStr, String part, String encode) throws UnsupportedEncodingException {
		int index = indexOf(part, "?&=:,()+ ", 0);
		if (index == -1) {
			urlStr.append(URLEncoder.encode(part, encode));
		} else {
			int startIndex = 0;
			while (index != -1) {
				urlStr.append(URLEncoder.encode(part.substring(startIndex, index), encode));
				
				char c = part.charAt(index);
				if (c == ' ') {
					urlStr.append("%20");
				} else {
					urlStr.append(c);
				}
				
				startIndex = index + 1;
				index = indexOf(part, "?&=:,()+ ", startIndex);
			}
			urlStr.append(URLEncoder.encode(part.substring(startIndex), encode));
		}
	}

	/**
	 * Creates missing parent directories and the file, then overwrites its whole content with
	 * bytes. Returns false and logs the path on an IOException.
	 */
	public static boolean saveToFile(File file, byte[] bytes) {
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			fos.write(bytes);
			fos.flush();
			return true;
		} catch (IOException e) {
			Log.w(Global.TAG, "Failed to save to file: " + file.getAbsolutePath());
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Reads a whole asset into memory; returns null for a null context or on an IOException.
	 */
	public static byte[] dataOfAssetResource(Context context, String fileUri) {
		byte[] ret = null;
		if (context != null)  {
			InputStream in = null;
			try {
				in = context.getAssets().open(fileUri);
				byte[] buf = new byte[1024];
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int len = 0;
				// len starts at 0, so the first write is empty; after that each chunk read is
				// written until read returns -1.
				while (len != -1) {
					bos.write(buf, 0, len);
					len = in.read(buf);
				}
				ret = bos.toByteArray();
				bos.flush();
				bos.close();
			} catch (IOException e) {
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Same read loop as the asset version, but any Throwable (such as a missing resource id)
	 * yields null.
	 */
	public static byte[] dataOfRawResource(Context context, int resId) {
		byte[] ret = null;
		if (context != null)  {
			InputStream in = null;
			try {
				in = context.getResources().openRawResource(resId);
				byte[] buf = new byte[1024];
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int len = 0;
				while (len != -1) {
					bos.write(buf, 0, len);
					len = in.read(buf);
				}
				ret = bos.toByteArray();
				bos.flush();
				bos.close();
			} catch (Throwable e) {
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Reads the whole file; a missing, null or unreadable file gives null because any Throwable is
	 * caught.
	 */
	public static byte[] dataOfFile(File file) {
		byte[] ret = null;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buf = new byte[1024];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len = 0;
			while (len != -1) {
				bos.write(buf, 0, len);
				len = in.read(buf);
			}
			ret = bos.toByteArray();
			bos.flush();
			bos.close();
		} catch (Throwable e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return ret;
	}
	
	/**
	 * Maps each container to the loading view currently added to it; isLoading and hideLoading use
	 * it.
	 */
	private static Map<FrameLayout, View> sLoadingViews = new HashMap<FrameLayout, View>();

	/**
	 * Listeners are notified only when a loading view was actually registered and removed.
	 */
	public static void hideLoading(FrameLayout container) {
		View loading = sLoadingViews.remove(container);
		if (loading != null) {
			container.removeView(loading);
			for (LoadingCallback cbk : sCallbacks) {
				cbk.onLoadingViewHidden();
			}
		}
	}

	/**
	 * Only leaf views are disabled; the ViewGroups themselves keep their enabled state.
	 */
	public static void recursiveDisable(ViewGroup container) {
		int childCount = container.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = container.getChildAt(i);
			if (child instanceof ViewGroup) {
				recursiveDisable((ViewGroup) child);
			} else {
				child.setEnabled(false);
			}
		}
	}

	public static void recursiveEnable(ViewGroup container) {
		int childCount = container.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = container.getChildAt(i);
			if (child instanceof ViewGroup) {
				recursiveEnable((ViewGroup) child);
			} else {
				child.setEnabled(true);
			}
		}
	}

	public static boolean isLoading(FrameLayout container) {
		return sLoadingViews.containsKey(container);
	}

	/**
	 * Returns the known prefix that normalId starts with, or null if none matches.
	 */
	public static String getImageType(String normalId) {
		String ret;
		if (normalId.startsWith(PieUtilities.IMAGE_APP_ICON)) {
			ret = PieUtilities.IMAGE_APP_ICON;
		} else if (normalId.startsWith(PieUtilities.IMAGE_PORTRAIT)) {
			ret = PieUtilities.IMAGE_PORTRAIT;
		} else if (normalId.startsWith(PieUtilities.IMAGE_ACHIEVEMENT)) {
			ret = PieUtilities.IMAGE_ACHIEVEMENT;
		} else if (normalId.startsWith(PieUtilities.IMAGE_CHALLENGE)) {
			ret = PieUtilities.IMAGE_CHALLENGE;
		} else if (normalId.startsWith(PieUtilities.IMAGE_SMALL_SCREENSHOT)) {
			ret = PieUtilities.IMAGE_SMALL_SCREENSHOT;
		} else if (normalId.startsWith(PieUtilities.IMAGE_BIG_SCREENSHOT)) {
			ret = PieUtilities.IMAGE_BIG_SCREENSHOT;
		} else if (normalId.startsWith(PieUtilities.IMAGE_MARKET)) {
			ret = PieUtilities.IMAGE_MARKET;
		} else if (normalId.startsWith(PieUtilities.IMAGE_SLOT_SHOT)) {
			ret = PieUtilities.IMAGE_SLOT_SHOT;
		} else if (normalId.startsWith(PieUtilities.IMAGE_GAME_ITEM_ICON)) {
			ret = PieUtilities.IMAGE_GAME_ITEM_ICON;
		} else {
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Builds an id such as "p_" followed by 32 lowercase hex characters of the URL's MD5.
	 */
	public static String getImageId(String imageType, String imageUrl) {
		StringBuffer sb = new StringBuffer(imageType);
		sb.append(md5(imageUrl));
		return sb.toString();
	}

	public static String getZipFileId(String zipfileType, String zipfileUrl) {
       StringBuffer sb = new StringBuffer(zipfileType);
       sb.append(md5(zipfileUrl));
       return sb.toString();
    }
	
	/**
	 * These overloads all reduce to internalGetImage, either building the id from type plus URL or
	 * taking a ready id.
	 */
	public static Bitmap getImage(Map<String, Bitmap> bitmaps, boolean forceReload, String imageType, String imageUrl) {
		return internalGetImage(bitmaps, forceReload, getImageId(imageType, imageUrl), imageUrl, false);
	}
	public static Bitmap getImage(Map<String, Bitmap> bitmaps, boolean forceReload, String imageType, String imageUrl, boolean girl) {
        return internalGetImage(bitmaps, forceReload, getImageId(imageType, imageUrl), imageUrl, girl);
    }
	public static Bitmap getImageById(Map<String, Bitmap> bitmaps, boolean forceReload, String id, String imageUrl) {
		return internalGetImage(bitmaps, forceReload, id, imageUrl, false);
	}
	public static Bitmap getImageById(Map<String, Bitmap> bitmaps, boolean forceReload, String id, String imageUrl, boolean girl) {
        return internalGetImage(bitmaps, forceReload, id, imageUrl, girl);
    }

	public static Bitmap getImage(LruCache<String, Bitmap> cache, boolean forceReload, String imageType, String imageUrl) {
		return internalGetImage(cache, forceReload, getImageId(imageType, imageUrl), imageUrl, false);
	}
	public static Bitmap getImage(LruCache<String, Bitmap> cache, boolean forceReload, String imageType, String imageUrl, boolean girl) {
        return internalGetImage(cache, forceReload, getImageId(imageType, imageUrl), imageUrl, girl);
    }
	public static Bitmap getImageById(LruCache<String, Bitmap> cache, boolean forceReload, String id, String imageUrl) {
		return internalGetImage(cache, forceReload, id, imageUrl, false);
	}
	public static Bitmap getImageById(LruCache<String, Bitmap> cache, boolean forceReload, String id, String imageUrl, boolean girl) {
        return internalGetImage(cache, forceReload, id, imageUrl, girl);
    }
	
	/**
	 * DigestUtils hashes the string's UTF-8 bytes; a null input gives the text "null", not a
	 * digest.
	 */
	public static String md5(String in) {
		if(in == null) {
			return "null";
		} else {
			return bytesToHexStringWithoutSpace(DigestUtils.md5(in));
		}
	}
	
	public static String md5(byte[] in) {
		if(in == null) {
			return "null";
		} else {
			return bytesToHexStringWithoutSpace(DigestUtils.md5(in));
		}
	}
	
	/**
	 * Looks up the id, drops and recycles the cached bitmap when forceReload is set, and loads
	 * through Global.tryLoadBitmap when nothing usable remains.
	 */
	private static Bitmap internalGetImage(Map<String, Bitmap> bitmaps, boolean forceReload, String id, String imageUrl, boolean girl) {
		Bitmap ret = null;
		if (bitmaps != null) {
			ret = bitmaps.get(id);
		}
		if (forceReload) {
			if (ret != null) {
				if (!ret.isRecycled()) {
					ret.recycle();
					ret = null;
					// Removed so a failed reload cannot leave the recycled bitmap in the map.
					bitmaps.remove(id);
				}
			}
		}
		if (ret == null || ret.isRecycled()) {
			ret = Global.tryLoadBitmap(id, imageUrl);
			if (bitmaps != null) {
				// Stores whatever was loaded, replacing any recycled entry under the same id.
				bitmaps.put(id, ret);
			}
		}
		return ret;
	}
	
	/**
	 * Same flow as the map version, backed by an LruCache.
	 */
	private static Bitmap internalGetImage(LruCache<String, Bitmap> cache, boolean forceReload, String id, String imageUrl, boolean girl) {
		Bitmap ret = null;
		if (cache != null) {
			ret = cache.get(id);
		}
		if (forceReload) {
			if (ret != null) {
				if (!ret.isRecycled()) {
					ret.recycle();
					ret = null;
					cache.remove(id);
				}
			}
		}
		if (ret == null || ret.isRecycled()) {
			ret = Global.tryLoadBitmap(id, imageUrl);
			// LruCache rejects null values, so only a loaded bitmap is cached.
			if (ret != null && cache != null) {
				Log.d(Global.TAG, "internalGetImage():id=" + id + "   bitmap=" + ret);
				cache.put(id, ret);
			}
		}
		return ret;
	}

	/**
	 * Earth's equatorial radius in kilometres, which scales the central angle to a distance.
	 */
	private static final double	EARTH_RADIUS	= 6378.137;

	private static double rad(double d) {
		return d * Math.PI / 180.00; // 角度转换成弧度
	}

	/**
	 * 根据经纬度计算两点间的距离
	 * @param lat1
	 * @param lng1
	 * @param lat2
	 * @param lng2
	 * @return km
	 */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		// Haversine central angle. Example: (0,0) to (0,1) gives b = 0.017453 rad, s = 0.017453,
		// times the radius about 111.32 km.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		return s;
	}

	/**
	 * Returns the input unchanged if the charset is not supported.
	 */
	public static String urlDecode(String url) {
		try {
			return URLDecoder.decode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return url;
		}
	}
	
	
	/**
	 * Encrypts with the given cipher (or a new one) under a key derived from
	 * the package name and the salt, then Base64-encodes the result.
	 */
	public static byte[] encrypt(TeaCipher teaCipher, String clearText,
			String salt) {
		// Null text gives an empty array. A null cipher is replaced by a new TeaCipher, and the
		// text is encrypted as UTF-8 bytes.
		if (clearText == null)
			return new byte[0];
		if (teaCipher == null) {
			teaCipher = new TeaCipher();
		}
		byte[] theKey = deriveKey(salt);
		byte[] crypt = teaCipher.encrypt(getUTF8Bytes(clearText), theKey);
		return Base64.encodeBase64(crypt);
	}
	
	/**
	 * Byte version of the same steps; the result is Base64 text as bytes.
	 */
	public static byte[] encrypt(TeaCipher teaCipher, byte[] clearData,
			String salt) {
		if (clearData == null)
			return new byte[0];
		if (teaCipher == null) {
			teaCipher = new TeaCipher();
		}
		byte[] theKey = deriveKey(salt);
		byte[] crypt = teaCipher.encrypt(clearData, theKey);
		return Base64.encodeBase64(crypt);
	}

	/**
	 * Base64-decodes and decrypts; returns the input unchanged if decryption fails.
	 */
	public static String decrypt(TeaCipher teaCipher, String cryptText,
			String salt) {
		// Null or empty input returns null, not the input.
		if (TextUtils.isEmpty(cryptText))
			return null;
		if (teaCipher == null) {
			teaCipher = new TeaCipher();
		}
		// Starts as the input, so a thrown error or a null decrypt result returns cryptText
		// unchanged.
		String clearText = cryptText;
		try {
			byte[] theKey = deriveKey(salt);
			byte[] base64DecodeBytes = Base64
					.decodeBase64(getUTF8Bytes(cryptText));
			byte[] clearBytes = teaCipher.decrypt(base64DecodeBytes, theKey);
			if (clearBytes != null)
				clearText = getUTF8String(clearBytes);
		} catch (Exception e) {
		}
		return clearText;
	}
	
	public static byte[] decrypt(TeaCipher teaCipher, byte[] cryptData,
			String salt) {
		// Returns the input bytes if decoding or decrypting throws; a null decrypt result is
		// returned as null.
		if (cryptData == null)
			return null;
		if (teaCipher == null) {
			teaCipher = new TeaCipher();
		}
		try {
			byte[] theKey = deriveKey(salt);
			byte[] base64DecodeBytes = Base64
					.decodeBase64(cryptData);
			byte[] clearBytes = teaCipher.decrypt(base64DecodeBytes, theKey);
			return clearBytes;
		} catch (Exception e) {
			return cryptData;
		}
	}

	/**
	 * Builds a 16-byte key, or returns null when Global has no context. The package name bytes are
	 * mixed, hashed with MD5, then XORed with the MD5 of the salt in reverse order.
	 */
	private static byte[] deriveKey(String salt) {
		byte[] theKey = null;
		if (Global.getContext() != null) {
			String packageName = Global.getContext().getPackageName();
			byte[] basePackageNameBytes = getUTF8Bytes(packageName);
			int len = basePackageNameBytes.length;
            for (int i = 0; i < len; i++) {
                // '%' binds tighter than '+', so each byte gets 2010 mod (i+6) added. Example: 0
                // when i is 0 and 1 when i is 1.
                basePackageNameBytes[i] = (byte) (basePackageNameBytes[i] + 2010% (i + 6));
                next(basePackageNameBytes[i] + 1001 ^ 33);
                basePackageNameBytes[i] = (byte) (basePackageNameBytes[i] ^ (i+111));
                next(basePackageNameBytes[0] + basePackageNameBytes[i] ^ 44);
                basePackageNameBytes[i] = (byte) (basePackageNameBytes[i]+ (449) % (i + 6));
	        }
			// Hashing fixes the key length at 16 bytes whatever the package name length.
			byte[] md5 = DigestUtils.md5(basePackageNameBytes);
			byte[] saltBytes = getUTF8Bytes(salt);
			int k = Math.abs(md5[0] - md5[4]);
			next(md5[k % md5.length] ^ k);
			// A null salt becomes an empty array, which is still hashed to 16 bytes.
			saltBytes = DigestUtils.md5(saltBytes);
			len = md5.length;
			// Byte i is XORed with salt digest byte 15-i, pairing the two digests end to start.
			for (int i = 0; i < len; i++) {
				md5[i] = (byte) (md5[i] ^ saltBytes[len - 1 - i]);
			}
			theKey = md5;
		}
		return theKey;
	}
	
	private static int next(int i){
      return ++i;
	}

}
