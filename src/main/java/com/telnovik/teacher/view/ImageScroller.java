/*
 * Pages its child views horizontally, one screen per child: each child is measured and laid out at
 * the full width and height from ScreenInfo and placed side by side. onInterceptTouchEvent decides
 * when a horizontal drag belongs to this view. onTouchEvent moves the content with scrollBy during
 * the drag and, on release, picks a page by fling speed or position. scrollToScreen starts a
 * Scroller animation that computeScroll plays frame by frame; when it ends, computeScroll tells
 * the PagerIndicator which way the page moved and commits currentScreen. A request past the last
 * page calls the OnScrollEdgeListener instead.
 */
package com.telnovik.teacher.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import com.telnovik.teacher.utils.LogUtil;
import com.telnovik.teacher.utils.ScreenInfo;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageScroller extends ViewGroup {
	/**
	 * Marks nextScreen as having no pending target; computeScroll commits a page change only while
	 * nextScreen differs from it.
	 */
	private static final int INVALID_SCREEN = -1;
	/**
	 * 最小滑屏速度
	 */
	private static final int SNAP_VELOCITY = 800;
	/**
	 * 不处于touch屏幕时
	 */
	private static final int TOUCH_STATE_REST = 0;
	/**
	 * 处于touch屏幕时
	 */
	private static final int TOUCH_STATE_SCROLLING = 1;

	/**
	 * 下面PagerINdicator的回调接口
	 */
	private PagerIndicator mIndicator;

	/**
	 * 当滚动到滚动组件的边界的触发监听器
	 */
	private OnScrollEdgeListener edgeListen;

	/**
	 * Index of the page shown; it changes only in computeScroll, once a scroll animation ends.
	 */
	private int currentScreen;

	/**
	 * 用户暂停滚动时屏幕的位置 当处于滚动状态时,表示要滚动到的目标屏
	 */
	private int nextScreen = INVALID_SCREEN;
	/**
	 * 日志TAG
	 */
	private static String TAG = "ImageScroller";

	/**
	 * 上次action作用的x坐标
	 */
	private int lastMotionX;
	/**
	 * 上次action作用的y坐标
	 */
	private int lastMotionY;
	/**
	 * 触笔速度计
	 */
	private VelocityTracker mVelocityTracker;
	/**
	 * 只是滚动屏幕
	 */
	private Scroller scroller;
	/**
	 * 屏幕状态
	 */
	private int touchState = TOUCH_STATE_REST;
	/**
	 * 切换屏幕View的回调接口
	 */
	private OnViewChangeListener mOnViewChangeListener;
	/**
	 * 是同步的
	 */
	private boolean mSyncLoad = false;

	private Resources mResources;

	private int touchSlop;
	/**
	 * 所有图的缓存
	 */
	private Map<String, SoftReference<Bitmap>> mCacheBitmap;

	private Set<ImageView> mMissingView;

	private ExecutorService mExecutorService;

	private static final int FETCH_IMAGE_BITMAP = 1;

	public void setEdgeListener(OnScrollEdgeListener edgeListen) {
		this.edgeListen = edgeListen;
	}

	/**
	 * 屏幕宽高信息
	 */
	private ScreenInfo info;

	public ImageScroller(Context context) {
		this(context, null);
	}

	/**
	 * 重要,XML解析时调用这个方法，xml布局的时候不要忘记挂上一个attributeSet类
	 * 
	 * @param context
	 * @param attrs
	 */
	public ImageScroller(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 设置页面指示器
	 * 
	 * @param v
	 */
	public void setPageIndicator(PagerIndicator v) {
		mIndicator = v;
	}

	public ImageScroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mMissingView = new HashSet<ImageView>();
		// SoftReference values let the garbage collector reclaim cached bitmaps under memory
		// pressure, so a lookup may find an entry whose bitmap is gone.
		mCacheBitmap = new HashMap<String, SoftReference<Bitmap>>();
		mResources = getResources();
		scroller = new Scroller(getContext());
		currentScreen = 0;
		// context must be an Activity, because this cast throws ClassCastException for any other
		// Context.
		info = new ScreenInfo((Activity) context);
		touchSlop = ViewConfiguration.getTouchSlop();
		mExecutorService = Executors.newFixedThreadPool(3);
	}

	/**
	 * viewGroup重要方法
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			// 调整内部所有的view
			View child = getChildAt(i);
			// Every child gets exactly the screen size, whatever its own layout params or the
			// specs passed to this view.
			child.measure(MeasureSpec.makeMeasureSpec(info.getWidthPixels(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(info.getHeightPixels(), MeasureSpec.EXACTLY));
		}
	}

	/**
	 * 重要方法
	 */
	@Override
	protected void onLayout(boolean changeed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int childCount = getChildCount();
		LogUtil.debug("workspace", "onLayout count = " + childCount);
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// Children that are GONE take no slot, so page i sits at x = i * screen width only
				// when no earlier child is GONE.
				child.layout(childLeft, 0, childLeft + info.getWidthPixels(),
						info.getHeightPixels());
				childLeft += info.getWidthPixels();
			}
		}
	}

	/**
	 * 在ScrollerLayout中用于多层嵌套时使用父布局直接进行切屏的判断
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		if ((action == MotionEvent.ACTION_MOVE)
				&& (touchState != TOUCH_STATE_REST)) {
			// Once a drag has started, every later MOVE is intercepted without checking the
			// distance again.
			return true;

		}
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = (int) x;
			// A touch that lands while the Scroller is still running is taken over at once, so
			// onTouchEvent can stop the animation.
			touchState = scroller.isFinished() ? TOUCH_STATE_REST
					: TOUCH_STATE_SCROLLING;
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Release the drag.
			touchState = TOUCH_STATE_REST;
			break;

		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(x - lastMotionX); // 相对x轴移动的距离
			final int yDiff = (int) Math.abs(y - lastMotionY); // 相对y轴移动的距离
			// Only horizontal movement beyond touchSlop starts a drag.
			boolean xMoved = xDiff > touchSlop;
			boolean yMoved = yDiff > touchSlop;
			if (xMoved || yMoved) {
				if (xMoved) {
					// Scroll if the user moved far enough along the X axis
					touchState = TOUCH_STATE_SCROLLING;
				}
			}
			break;
		}
		return touchState != TOUCH_STATE_REST;

	}

	// 处理触笔事件
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The tracker is created on demand and released after a drag ends in ACTION_UP.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		final int action = ev.getAction();
		final float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			/*
			 * If being flinged and user touches, stop the fling. isFinished
			 * will be false if being flinged.
			 */
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastMotionX = (int) x;
			break;

		/**
		 * 处理左右滑动换页
		 */
		case MotionEvent.ACTION_MOVE:
			/**
			 * remember touch point
			 */
			LogUtil.debug("scroll", "ACTION_MOVE");
			// Content follows the finger only while touchState is SCROLLING, which
			// onInterceptTouchEvent sets.
			if (touchState == TOUCH_STATE_SCROLLING) {
				// Positive deltaX means the finger moved left, so the content scrolls toward later
				// pages.
				int deltaX = (int) (lastMotionX - x);
				lastMotionX = (int) x;
				LogUtil.debug("scroll", "ACTION_MOVE deltaX= " + deltaX);
				// Scrolling toward earlier pages is clamped so scrollX never goes below 0.
				if ((deltaX < 0) && (getScrollX() > 0)) {
					scrollBy(Math.max(-getScrollX(), deltaX), 0);
				} else if (deltaX > 0) {
					// Room left before the last child's right edge reaches this view's right edge:
					// with three 1080-pixel pages the last right edge is 3240, so at scrollX 2000
					// only 160 pixels remain and a delta of 300 scrolls 160.
					final int availableToScroll = getChildAt(
							getChildCount() - 1).getRight()
							- getScrollX()
							- getWidth();
					if (availableToScroll > 0) {
						scrollBy(Math.min(availableToScroll, deltaX), 0);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touchState == TOUCH_STATE_SCROLLING) {
				final VelocityTracker velocityTracker = mVelocityTracker;
				// Velocity is in pixels per second, the same unit as SNAP_VELOCITY.
				velocityTracker.computeCurrentVelocity(1000);
				int velocityX = (int) velocityTracker.getXVelocity();

				// Positive X velocity is a rightward fling and goes back a page, a negative one
				// goes forward, and either needs a page to exist in that direction.
				if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
					scrollToScreen(currentScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY
						&& currentScreen < (getChildCount() - 1)) {
					scrollToScreen(currentScreen + 1);
				} else if (currentScreen == getChildCount() - 1
						&& getScrollX() >= currentScreen * getWidth()) {// 回调接口
					// A drag on past the last page: with at most 100 children, 100 lies past the
					// last index, so scrollToScreen skips scrolling and calls the edge listener
					// instead. A drag back that is let go partway snaps below.
					scrollToScreen(100);
				} else {
					// Slow releases that are not past the last page snap to the nearest page.
					snapToDestination();
				}
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
			}
			touchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			touchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	/**
	 * 根据滑动的位置来判断到底滚动到哪屏幕
	 */
	private void snapToDestination() {
		final int screenWidth = getWidth();
		// Adding half a width before the integer division rounds to the nearest page: with width
		// 1080, scrollX 1700 gives 2240 / 1080 = 2, while scrollX 1500 gives 2040 / 1080 = 1.
		final int whichScreen = (getScrollX() + (screenWidth / 2))
				/ screenWidth;
		scrollToScreen(whichScreen);
	}

	/**
	 * 滑动到哪一屏幕
	 * 
	 * @param whichScreen
	 */
	public void scrollToScreen(int whichScreen) {
		// Any index past the last child starts no scroll and reports the edge instead.
		if (whichScreen <= getChildCount() - 1) {
			final boolean changingScreens = whichScreen != currentScreen;
			nextScreen = whichScreen;
			View focusedChild = getFocusedChild();
			// Focus is cleared from the page being left so it does not stay on an off-screen
			// child.
			if (focusedChild != null && changingScreens
					&& focusedChild == getChildAt(currentScreen)) {
				focusedChild.clearFocus();
			}

			final int newX = whichScreen * getWidth();
			final int delta = newX - getScrollX(); // diff length
			// Duration is 2 ms per pixel: a delta of 540 pixels takes 1080 ms, and a delta of 0
			// ends at once, which still lets computeScroll commit nextScreen.
			scroller.startScroll(getScrollX(), 0, delta, 0,
					Math.abs(delta) * 2);
			// The redraw calls computeScroll, which drives the animation.
			invalidate();
		} else if (edgeListen != null) {
			edgeListen.onEdgeListen();
		}
	}

	/**
	 * Like scrollToScreen, but the duration in ms comes from the caller and there is no check
	 * against the child count, so the edge listener is never called from here.
	 */
	public void scrollToScreen(int whichScreen, int speed) {
		final boolean changingScreens = whichScreen != currentScreen;
		nextScreen = whichScreen;
		View focusedChild = getFocusedChild();
		if (focusedChild != null && changingScreens
				&& focusedChild == getChildAt(currentScreen)) {
			focusedChild.clearFocus();
		}

		final int newX = whichScreen * getWidth();
		final int delta = newX - getScrollX(); // diff length
		scroller.startScroll(getScrollX(), 0, delta, 0, speed);

		invalidate();
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame moves the content and posts another redraw so
		// computeScroll runs again.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else if (nextScreen != INVALID_SCREEN) {
			LogUtil.debug(TAG, "scroller finish");
			// A true mTapChange suppresses the indicator update for one finished scroll and then
			// resets. The indicator receives the old currentScreen and the child count, before
			// currentScreen is updated.
			if (mTapChange) {
				mTapChange = false;
			} else {
				if (mIndicator != null && currentScreen < nextScreen) {
					mIndicator.rollRight(currentScreen, getChildCount());
				} else if (mIndicator != null && currentScreen > nextScreen) {
					mIndicator.rollLeft(currentScreen, getChildCount());
				}
			}
			currentScreen = nextScreen;
			nextScreen = INVALID_SCREEN;
		}
	}

	/**
	 * Opens the URL and decodes on the calling thread, so it blocks until the content arrives;
	 * exceptions here are only printed.
	 */
	private Bitmap loadBitmapFromUri(String url) {
		InputStream inputStream = null;
		try {
			URL FeedUrl = new URL(url);
			inputStream = (InputStream) FeedUrl.getContent();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return BitmapFactory.decodeStream(inputStream);
	}

	public interface OnScrollEdgeListener {
		public void onEdgeListen();
	}

	/**
	 * Set by setTapChange and cleared by computeScroll after one finished scroll.
	 */
	private boolean mTapChange;

	public void setTapChange(boolean b) {
		mTapChange = b;
	}

	/**
	 * 设置是否同步加载
	 * 
	 * @param syncLoad
	 */
	public void setSyncLoad(boolean syncLoad) {
		mSyncLoad = syncLoad;
	}

	/**
	 * 滚动到了某一个屏幕
	 * 
	 * @param l
	 */
	public void SetOnViewChangeListener(OnViewChangeListener l) {
		mOnViewChangeListener = l;
	}

	public interface OnViewChangeListener {
		public void OnViewChange(int view);
	}
}
