/*
 * Parses a hot-spot entry from two JSON payloads and pages its body into views. initWithList fills
 * the summary fields from one object, and initWithDetail turns an array into a flat list of
 * paragraphs, with images kept whole and text cut into fixed-length lines. draw walks that list,
 * stacking paragraphs in vertical page layouts and opening a new page when isNewPage finds too
 * little height left.
 */
package com.calvadex.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvadex.BMApplication;
import com.calvadex.renderer.ContentRenderer;
import com.calvadex.util.ImageCacheLoader;
import com.bw.core.util.AsyncImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hot-spot entry that can lay out its parsed paragraphs inside a container, in place of what the
 * container held. draw lays out nothing until initWithDetail has run.
 */
public class HotSpotDataStruct extends BaseDataStruct implements ContentRenderer {
	public static final String ATTR_TITLE = "title";
	public static final String ATTR_CALENDAR = "calendar";
	/**
	 * This hides the base key of the same name, so recommUri is read from "hotSpotIndex".
	 */
	public static final String ATTR_RECOMMURI = "hotSpotIndex";
	public static final String ATTR_TYPE = "type";

	protected String title;
	protected String calendar;
	protected int pageCount;

	/**
	 * Null until initWithDetail or setParagsList assigns it.
	 */
	private ArrayList<DetailStruct> paragsList;

	/**
	 * Only its type is used, as the backing value of getType and setType.
	 */
	protected DetailStruct mContent = new DetailStruct(this);

	private AsyncImageLoader mImageLoader;

	public HotSpotDataStruct() {
		typical = TYPICAL.hotspot;
	}

	/**
	 * One drawable paragraph: an image with width, height and a content string for the loader, or
	 * one pre-cut text line.
	 */
	protected class DetailStruct {
		public static final String TYPE_IMG = "img";
		public static final String TYPE_TEXT = "text";

		public static final String ATTR_TYPE = "type";
		public static final String ATTR_HEIGHT = "height";
		public static final String ATTR_WIDTH = "width";
		public static final String ATTR_CONTENT = "content";

		private String type;
		private int width;
		private int height;
		private String content;
		private Drawable drawable;

		private ArrayList<DetailStruct> paragsList;
		private HotSpotDataStruct mHotSpotDataStruct;

		public DetailStruct(HotSpotDataStruct mHotSpotDataStruct) {
			this.mHotSpotDataStruct = mHotSpotDataStruct;
		}

		public String getType() {
			return type;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public Drawable getDrawable() {
			return drawable;
		}

		public void setDrawable(Drawable drawable) {
			this.drawable = drawable;
		}

	}

	@Override
	public void draw(Activity stage, ViewGroup container) {
		LinearLayout mLayout = null;

		// The container is cleared first, so each call rebuilds the pages rather than appending to
		// earlier ones.
		if (container != null && paragsList != null) {
			container.removeAllViews();
			if (mImageLoader == null) {
				// The loader is fetched on the first draw and reused afterwards.
				mImageLoader = ImageCacheLoader.getImageCacheLoader().getAsyncLoader();
			}
			// Before the container is measured these read 0, and then every paragraph lands on a
			// page of its own.
			int view_Width = container.getMeasuredWidth();
			int view_Height = container.getMeasuredHeight();
			int free_Height = view_Height;
			for (DetailStruct parag : paragsList) {
				// The first paragraph always opens a page because mLayout starts null.
				if (mLayout == null || isNewPage(free_Height, parag)) {
					mLayout = getNewPage(stage);
					container.addView(mLayout);
					free_Height = view_Height;
				}
				if (parag.type.equals(DetailStruct.TYPE_IMG)) {
					ImageView imageView = new ImageView(stage);
					imageView.setMaxWidth(view_Width);
					imageView.setMaxHeight(view_Height - 10);
					mLayout.addView(imageView, parag.width, parag.height);
					mImageLoader.load(parag.content, imageView);

					// The JSON height alone is charged against the page, whatever size the view
					// ends up with.
					free_Height -= parag.height;
				} else if (parag.type.equals(DetailStruct.TYPE_TEXT)) {
					TextView textView = new TextView(stage);
					textView.setMaxWidth(view_Width - 20);
					textView.setMaxHeight(view_Height - 20);
					textView.setSingleLine(true);
					textView.setText(parag.content);
					mLayout.addView(textView);

					// Measuring with the width as an upper bound and no height limit gives the
					// single line's natural height.
					textView.measure(View.MeasureSpec.makeMeasureSpec(view_Width, View.MeasureSpec.AT_MOST),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					free_Height -= textView.getMeasuredHeight();
				}
			}
		}
	}

	/**
	 * An image that does not fit stays on the page when three quarters of it fit: with 320 free, a
	 * 400-high image stays (300 ≤ 320), but with 280 free it moves on. Text breaks when less than
	 * 90 is left. Other types never break.
	 */
	private boolean isNewPage(int freeHeight, DetailStruct nextParag) {
		boolean isNew = false;

		if (nextParag.type.equals(DetailStruct.TYPE_IMG)) {
			if (nextParag.height > freeHeight) {
				if (nextParag.height * 0.75 > freeHeight) {
					isNew = true;
				}
			}
		} else if (nextParag.type.equals(DetailStruct.TYPE_TEXT)) {
			int oneLineHeight = 90;
			if (oneLineHeight > freeHeight) {
				isNew = true;
			}
		}

		return isNew;
	}

	/**
	 * Each page fills the container, has a 5-pixel margin on every side and stacks its children
	 * vertically.
	 */
	private LinearLayout getNewPage(Context stage) {
		LinearLayout mLayout = new LinearLayout(stage);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mLayoutParams.setMargins(5, 5, 5, 5);
		mLayout.setLayoutParams(mLayoutParams);
		mLayout.setOrientation(LinearLayout.VERTICAL);

		return mLayout;
	}

	/**
	 * All four keys must be present, or getString throws and the fields already assigned keep
	 * their new values.
	 */
	public void initWithList(String content) throws JSONException {
		JSONObject mObject = new JSONObject(content);
		picUrl = mObject.getString(ATTR_PICURL);
		title = mObject.getString(ATTR_TITLE);
		calendar = mObject.getString(ATTR_CALENDAR);
		recommUri = mObject.getString(ATTR_RECOMMURI);
	}

	public void initWithDetail(String content) throws JSONException {
		// getUIContent catches its own JSON errors, so a bad payload leaves only the paragraphs
		// parsed before the error.
		paragsList = getUIContent(content);
	}

	protected ArrayList<DetailStruct> getUIContent(String content) {
		ArrayList<DetailStruct> lines = new ArrayList<DetailStruct>();
		try {
			JSONArray mArray = new JSONArray(content);
			for (int i = 0; i < mArray.length(); i++) {
				JSONObject mObject = mArray.getJSONObject(i);
				String contentType = mObject.getString(DetailStruct.ATTR_TYPE);
				// Content is read before the type is checked, so image elements need it too; other
				// types are skipped.
				String paraghs = mObject.getString(DetailStruct.ATTR_CONTENT);
				if (contentType.equals(DetailStruct.TYPE_IMG)) {
					// getImgContent reparses the element and also requires integer width and
					// height.
					getImgContent(mObject.toString(), lines);
				} else if (contentType.equals(DetailStruct.TYPE_TEXT)) {
					getTextContents(paraghs, lines);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lines;
	}

	protected void getImgContent(String content, ArrayList<DetailStruct> contentList) throws JSONException {
		DetailStruct mDetailStruct = new DetailStruct(this);
		JSONObject jsonObject = new JSONObject(content);
		mDetailStruct.type = jsonObject.getString(DetailStruct.ATTR_TYPE);
		mDetailStruct.height = jsonObject.getInt(DetailStruct.ATTR_HEIGHT);
		mDetailStruct.width = jsonObject.getInt(DetailStruct.ATTR_WIDTH);
		mDetailStruct.content = jsonObject.getString(DetailStruct.ATTR_CONTENT);

		contentList.add(mDetailStruct);
	}

	// Splits the text into lines that fit the screen width
	protected ArrayList<String> getTextContents(String content, ArrayList<DetailStruct> contentList) throws JSONException {
		ArrayList<String> lines = new ArrayList<String>();
		JSONObject jsonObject = new JSONObject();
		// A screen width of 320 gives 20 characters a line, so a 45-character text gives num 2.25,
		// three lines, cut at 0–20, 20–40 and 40–45.
		float perLineNum = (BMApplication.SCREEN_WIDTH - 20) / 15;
		float num = content.length() / perLineNum;
		int lineNum = (int) num;
		if (num - (int) num > 0) {
			lineNum++;
		}
		for (int i = 0; i < lineNum; i++) {
			int start = i * (int) perLineNum;
			int end = start + (int) perLineNum;
			// The last chunk is clamped to the text's end; empty text yields no lines.
			if (end > content.length()) {
				end = content.length();
			}
			String line = content.substring(start, end);
			DetailStruct mDetailStruct = new DetailStruct(this);
			mDetailStruct.content = line;
			mDetailStruct.type = DetailStruct.TYPE_TEXT;
			// One JSONObject is overwritten on each pass, so each returned string holds only its
			// own line.
			jsonObject.put("t", "t");
			jsonObject.put("c", line);
			lines.add(jsonObject.toString());
			contentList.add(mDetailStruct);
		}
		return lines;
	}

	public String getTitle() {
		return title;
	}

	public String getCalendar() {
		return calendar;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}

	@Override
	public void setContent(String content) {
		this.content = content;
	}

	public ArrayList<DetailStruct> getParagsList() {
		return paragsList;
	}

	public void setParagsList(ArrayList<DetailStruct> paragsList) {
		this.paragsList = paragsList;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public String getType() {
		return mContent.type;
	}

	public void setType(String type) {
		this.mContent.type = type;
	}

}
