/*
 * Lays out pictures in three equal-width columns that grow as a waterfall. Each picture goes into
 * whichever column is shortest once its height is known. When MSG_BINDADAPTER reaches the handler,
 * AddItemToContainer builds a FlowView for each picture of the current page. A later message with
 * what 1 carries a FlowView and its height; UIHandler places it and records the column's running
 * height in pin_mark. While scrolling, onAutoScroll uses those heights to reload pictures near the
 * viewport and recycle far ones, tracking a shown window per column in topIndex and bottomIndex.
 */
package com.calvadex.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.widget.LinearLayout;

import com.calvadex.R;
import com.calvadex.activity.oper.PictureOper;
import com.calvadex.activity.oper.menu.MenuView;
import com.calvadex.ui.waterfall.FlowTag;
import com.calvadex.ui.waterfall.FlowView;
import com.calvadex.ui.waterfall.LazyScrollView;

import java.util.ArrayList;
import java.util.HashMap;

public class PicWallActivity extends BaseActivity
{
	/**
	 * Measured height of the scroll view, refreshed on each auto-scroll and used as the unit for
	 * the reload and recycle windows.
	 */
	int scroll_height;
	private int range;
	private LazyScrollView waterfall_scroll;
	private LinearLayout waterfall_container;
	private PictureOper mOper;
	private MenuView menuView;

	private Display display;
	private Context context;

	private int column_count = 3;//图片列数
	private int item_width;
	/**
	 * Running pixel height of each column, grown by every picture placed in it and used to choose
	 * the shortest column.
	 */
	private int[] column_height;

	private ArrayList<LinearLayout> waterfall_items;

	private int page_count = 30;//每页加载多少图片
	private int current_page = 0;//当前页
	private int loaded_count = 0;//加载了多少图片

	private HashMap<Integer, FlowView> iviews;//HashMap<图片id, 图片视图>
	private HashMap<Integer, String> pins;//HashMap<图片id, 图片文件名>
	/**
	 * Since the value is the column height right after that picture was added, it is that
	 * picture's bottom edge.
	 */
	private HashMap<Integer, Integer>[] pin_mark = null;//每列：HashMap<列内图片序号, 累计列高>
	
	  // ItemLayout中最后一张图片的索引。
	private int[] lineIndex;
	  // ItemLayout中最后一个可见图片的索引。
	private int[] bottomIndex;
	  // ItemLayout中第一个可见图片的索引。
	private int[] topIndex;
	
	private UIHandler handler = new UIHandler();
	public static final int MSG_BINDADAPTER = 10086;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pic_wall_activity);
		
		mOper = PictureOper.init(this);
		mOper.setHandler(handler);
		
		menuView = new MenuView(this);
		menuView.setHandler(handler);
		
		this.display = this.getWindowManager().getDefaultDisplay();
		// Each column gets an equal share of the width: a 1080-pixel display gives 360 per column.
		this.item_width = display.getWidth() / column_count;//childview_width
		this.column_height = new int[column_count];

		context = this;
		
		this.iviews = new HashMap<Integer, FlowView>();
		this.pins = new HashMap<Integer, String>();

		this.pin_mark = new HashMap[this.column_count];
		this.lineIndex = new int[this.column_count];
		this.bottomIndex = new int[this.column_count];
		this.topIndex = new int[this.column_count];
		for (int i = 0; i < this.column_count; i++)
		{
			// -1 means the column holds no picture yet, and the first one placed makes it 0;
			// topIndex keeps the default 0.
			this.lineIndex[i] = -1;
			this.bottomIndex[i] = -1;
			this.pin_mark[i] = new HashMap<Integer, Integer>();
		}
		
		InitLayout();
	}
	
	private void InitLayout()
	{
		this.waterfall_scroll = ((LazyScrollView) this.findViewById(R.id.pic_waterfall_scroll));
		this.range = this.waterfall_scroll.computeVerticalScrollRange();//测量ScrollView的渲染的范围
		this.waterfall_scroll.getView();//得到scrollview的子View
		this.waterfall_scroll.setOnScrollListener(new LazyScrollView.OnScrollListener()
        {
			public void onTop()
			{
				Log.d("LazyScroll", "Scroll to top");
			}
			
			//滚动监听函数
			public void onScroll(){}

			public void onBottom()
			{
				// Asks for the next page only while PictureOper holds at least page_count
				// pictures, e.g. 30 or more.
				if (PicWallActivity.this.page_count <= mOper.size())
				{
					PicWallActivity.this.current_page = (1 + PicWallActivity.this.current_page);
					mOper.loadPictures(PicWallActivity.this.current_page, PicWallActivity.this.page_count);
				}
			}

			// t and oldt are the new and old vertical scroll offsets.
			public void onAutoScroll(int l, int t, int oldl, int oldt)
			{
				scroll_height = PicWallActivity.this.waterfall_scroll.getMeasuredHeight();
				Log.d("MainActivity", "scroll_height:" + scroll_height);
				int footHeight;
		        int headIndex;
				// Scrolling down, once past two screens, each column reloads its next picture when
				// that picture's bottom edge comes within three screens below the offset. It
				// recycles its top picture when that picture's bottom edge lies more than two
				// screens above. With scroll_height 800 and t 2000, a picture ending by 4400 is
				// reloaded and one ending above 400 is recycled.
				if (t > oldt)
				{
					if (t > 2 * scroll_height)
						for (int i = 0; i<column_count; i++){
				          LinearLayout column = waterfall_items.get(i);
				          // Capped at lineIndex so the index never passes the column's last
				          // picture.
				          footHeight = pin_mark[i].get(Math.min(1 + bottomIndex[i], lineIndex[i]));
				          if (footHeight <= 3 * scroll_height + t)
				          {
				        	((FlowView)waterfall_items.get(i).getChildAt(Math.min(1 + bottomIndex[i], lineIndex[i]))).Reload();
				            bottomIndex[i] = Math.min(1 + bottomIndex[i], lineIndex[i]);
				          }
				          Log.d("MainActivity", "headIndex:" + topIndex[i] + "  footIndex:" + bottomIndex[i] + "  headHeight:" + pin_mark[i].get(topIndex[i]));
				          if (pin_mark[i].get(topIndex[i]) < t - 2 * scroll_height){
				        	headIndex = topIndex[i];
				        	// At most one picture per column is recycled and one reloaded per
				        	// scroll event, so the window moves one step at a time.
				        	topIndex[i] = (1 + topIndex[i]);
				        	((FlowView)column.getChildAt(headIndex)).recycle();
				        	Log.d("MainActivity", "recycle,k:" + i + " headindex:" + topIndex[i]);
				          }
						}
				}else{
					 // Scrolling up reverses this. The bottom picture is recycled once its bottom
					 // edge lies more than three screens below the offset. The picture just above
					 // topIndex, floored at 0, is reloaded once it comes within two screens above.
					 for (int i = 0; i<column_count; i++){
				            footHeight = pin_mark[i].get(bottomIndex[i]);
				            LinearLayout column = waterfall_items.get(i);
				            if (footHeight > 3 * scroll_height + t){
				            	((FlowView)waterfall_items.get(i).getChildAt(bottomIndex[i])).recycle();
				           		bottomIndex[i] -= 1;
				            }
				        	headIndex = Math.max(topIndex[i] - 1, 0);
				            if (pin_mark[i].get(headIndex) >= t - 2 * scroll_height){
				            	((FlowView)column.getChildAt(headIndex)).Reload();
				            	topIndex[i] = Math.max(topIndex[i] - 1, 0);
				            }
				       }
				}
			}
        }
		);//滚动监控Listener

		//滚动视图上的LinearLayout里包括3个LinearLayout（图片容器列）
		this.waterfall_container = ((LinearLayout) this.findViewById(R.id.pic_waterfall_container));
		this.waterfall_items = new ArrayList<LinearLayout>();
		
		//创建每一列
		for (int i = 0; i < this.column_count; i++)
		{
			// Each column is a vertical LinearLayout, item_width wide with 2-pixel padding, added
			// left to right.
			LinearLayout item_layout = new LinearLayout(this);
			LinearLayout.LayoutParams columnLayoutParam = new LinearLayout.LayoutParams(
					this.item_width, LinearLayout.LayoutParams.WRAP_CONTENT);
			item_layout.setPadding(2, 2, 2, 2);
			item_layout.setOrientation(LinearLayout.VERTICAL);
			item_layout.setLayoutParams(columnLayoutParam);
			this.waterfall_items.add(item_layout);
			this.waterfall_container.addView(item_layout);
		}
		// Requests page 0; pictures are added only when MSG_BINDADAPTER reaches the handler.
		mOper.loadPictures(current_page, page_count);
	}
	private void AddItemToContainer(int pageindex, int pagecount)
	{
		// Covers indices from pageindex * pagecount up to (pageindex + 1) * pagecount - 1,
		// skipping any at or past the total: page 1 of 30 with 45 pictures adds indices 30 to 44.
		int currentIndex = pageindex * pagecount;
		int imagecount = 0;
		
		if (mOper.size() > 0)
			imagecount = mOper.size();//所有图片总数，缩略图列表

		for (int i = currentIndex; i < (pageindex + 1) * pagecount; i++)
		{
			if (i < imagecount)
			{
				this.loaded_count += 1;
				// Row counted from 1 over all loaded pictures: the 7th picture with 3 columns is
				// in row ceil(7 / 3) = 3.
				int rowIndex = (int) Math.ceil((double) this.loaded_count / this.column_count);
				// loaded_count, starting at 1, becomes the view's id and its key in pins and
				// iviews.
				AddImage(mOper.queryData(i).getImgUrl(), i, rowIndex, this.loaded_count);//添加图片
			}
		}
	}
	
	private void AddImage(String filename, int position, int rowIndex, int iviewid)//添加图片，图片名为filename，所有图片排列中的顺序为iviewid
	{
		FlowView item = new FlowView(this.context);
		item.setRowIndex(rowIndex);
		item.setId(iviewid);
		item.setViewHandler(this.handler);
		item.setPosition(position);
		FlowTag tag = new FlowTag();
		tag.setFlowId(iviewid);
		//实现资源访问的工具类
		tag.setAssetManager(null);
		tag.setFileName(filename);
		tag.setItemWidth(this.item_width);
		item.setFlowTag(tag);
		// The view is not placed in a column here; UIHandler adds it when a message with what 1
		// carries it.
		item.LoadImage();
	}
	
	//返回最小值的索引
	private int GetMinIndex(int[] values)
	{
		// Ties keep the lowest index because the comparison is strict: heights 250, 250, 400 give
		// column 0.
		int minIndex = 0;
		int length = values.length;
		for (int i = 0; i < length; i++)
			if (values[i] < values[minIndex])
				minIndex = i;
		return minIndex;
	  }
    
	class UIHandler extends Handler
	{
		public void dispatchMessage(Message msg)
		{
			super.dispatchMessage(msg);
		}

		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				// obj must be the FlowView, and arg2 its height in pixels.
				FlowView flowView = (FlowView) msg.obj;
				int height = msg.arg2;// 图片高度
				String fileName = flowView.getFlowTag().getFileName();
				// The shortest column wins: with heights 300, 250, 400, a 200-pixel picture goes
				// to column 1, which grows to 450.
				int col = GetMinIndex(PicWallActivity.this.column_height);// 所在列
				flowView.setColumnIndex(col);
				PicWallActivity.this.column_height[col] += height;// 标记列高
				//将缓冲池里存储图片数据，以及在屏幕上显示出来
				PicWallActivity.this.pins.put(flowView.getId(), fileName);
				//储图片数据
				PicWallActivity.this.iviews.put(flowView.getId(), flowView);
				PicWallActivity.this.waterfall_items.get(col).addView(flowView);//据图片所在列索引显示到滚动视图中
				
				// lineIndex moves to the new picture and its bottom edge is stored under that
				// index. bottomIndex follows, since a newly added picture counts as shown.
				PicWallActivity.this.lineIndex[col] += 1;
				PicWallActivity.this.pin_mark[col].put(PicWallActivity.this.lineIndex[col], PicWallActivity.this.column_height[col]);
				PicWallActivity.this.bottomIndex[col] = PicWallActivity.this.lineIndex[col];
				break;
			case HomeActivity.MSG_MENU:
				menuView.reshowComposer();
				break;
			case MSG_BINDADAPTER:
				AddItemToContainer(current_page, page_count);
				break;
			default:
				break;
			}
		}

		@Override
		public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			return super.sendMessageAtTime(msg, uptimeMillis);
		}
		
		
	}
}
