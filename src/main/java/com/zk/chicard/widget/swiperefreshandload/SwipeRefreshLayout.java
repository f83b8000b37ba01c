/*
 * Runs a touch state machine over the list. checkPull uses ACTION_DOWN and the first moves to
 * decide whether a pull starts and in which direction, and onInterceptTouchEvent then takes the
 * gesture from the list. onTouchEvent tracks pullDistance and shifts the list by half of it; on
 * release past threshold it sets the refreshing or loading state and calls the listener. The
 * caller must end that state with setRefreshing(false) or setLoading(false); until then no new
 * pull starts.
 */
package com.zk.chicard.widget.swiperefreshandload;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.zk.chicard.R;

/**
 * 下拉刷新、上拉加载布局，包住一个 ListView。
 * 列表在顶部时下拉超过 64dp 松手调用 onRefresh，刷新中在顶部画一条四色进度条，直到 setRefreshing(false)；
 * 列表到底时上拉超过 64dp 松手调用 onLoad，加载中在列表下方显示 widget_refreshlayout_footer，直到 setLoading(false)。
 * footer 是本布局的子视图，不加进 ListView，列表的 adapter 保持不变。
 */
public class SwipeRefreshLayout extends ViewGroup {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	/**
	 * PULL_FROM_START 只能下拉刷新，PULL_FROM_END 只能上拉加载，BOTH 两者都可以
	 */
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH, DISABLED
	}

	/**
	 * Signs are chosen so that pull * (y - downY) is positive in the pull's direction and pull *
	 * pullDistance gives the list's translation sign.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = -1;

	private AbsListView listView;
	private View footer;
	private final int touchSlop;
	private final float threshold;// 触发刷新、加载的拉动距离
	private final float barHeight;// 刷新进度条高度
	private final Paint paint = new Paint();
	private int[] colors = { 0xff99cc00, 0xff669900, 0xffff4444, 0xffffbb33 };

	private Mode mode = Mode.PULL_FROM_START;
	private boolean loadNoFull;
	private boolean refreshing;
	private boolean loading;
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	private float downX, downY;
	private int pull = PULL_NONE;// 当前拉动方向
	private float pullDistance;

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = getResources().getDisplayMetrics().density;
		// Example: at density 2 the threshold is 128 px and the bar 8 px.
		threshold = 64 * density;
		barHeight = 4 * density;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The XML must hold one AbsListView as the first child; the footer is appended after it as
		// the second.
		listView = (AbsListView) getChildAt(0);
		footer = LayoutInflater.from(getContext()).inflate(R.layout.widget_refreshlayout_footer, this, false);
		footer.setVisibility(GONE);
		addView(footer);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int footerHeight = 0;
		if (footer.getVisibility() != GONE) {
			footer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			footerHeight = footer.getMeasuredHeight();
		}
		// Example: a 1000 px tall layout with a 120 px footer gives the list 880 px; with the
		// footer GONE the list gets all 1000.
		listView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Math.max(0, height - footerHeight), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		int listHeight = listView.getMeasuredHeight();
		listView.layout(0, 0, width, listHeight);
		if (footer.getVisibility() != GONE) {
			footer.layout(0, listHeight, width, listHeight + footer.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int width = getWidth();
		if (refreshing) {
			// 刷新中：四种颜色等分的进度条
			for (int i = 0; i < colors.length; i++) {
				paint.setColor(colors[i]);
				// Each color fills a quarter of the width; this assumes four colors, which
				// setColor always keeps.
				canvas.drawRect(width * i / 4f, 0, width * (i + 1) / 4f, barHeight, paint);
			}
		} else if (pull == PULL_DOWN) {
			// 下拉中：按拉动距离画出进度
			paint.setColor(colors[0]);
			// Example: 1080 px wide with a 128 px threshold, a 64 px pull draws 540 px; past
			// threshold the bar stays full.
			canvas.drawRect(0, 0, width * Math.min(1f, pullDistance / threshold), barHeight, paint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returns true once checkPull has started a pull, which sends the list a cancel and routes
		// the rest of the gesture to onTouchEvent.
		return checkPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED) {
			return false;
		}
		int action = ev.getActionMasked();
		// Run here too, because when the list doesn't take the touch, ACTION_DOWN and the first
		// moves arrive here directly instead of through interception.
		checkPull(ev);
		if (pull != PULL_NONE) {
			// Moving back past the start point clamps the distance to 0 instead of reversing the
			// direction.
			pullDistance = Math.max(0, pull * (ev.getY() - downY));
		}
		if (action == MotionEvent.ACTION_MOVE) {
			// Example: a 100 px pull down moves the list 50 px down; a pull up moves it up by the
			// same half.
			listView.setTranslationY(pull * pullDistance / 2);
			invalidate();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Only a real release past threshold triggers; ACTION_CANCEL resets the same way
			// without calling a listener.
			if (action == MotionEvent.ACTION_UP && pullDistance >= threshold) {
				if (pull == PULL_DOWN) {
					setRefreshing(true);
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh();
					}
				} else if (pull == PULL_UP) {
					setLoading(true);
					if (onLoadListener != null) {
						onLoadListener.onLoad();
					}
				}
			}
			pull = PULL_NONE;
			pullDistance = 0;
			listView.setTranslationY(0);
			invalidate();
		}
		return true;
	}

	/**
	 * 按下时记下位置；竖直移动超过 touchSlop 且方向允许时开始拉动，返回是否在拉动
	 */
	private boolean checkPull(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			pull = PULL_NONE;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pull == PULL_NONE && !refreshing
				&& !loading) {
			float dy = ev.getY() - downY;
			// The vertical move must pass touchSlop and exceed the horizontal one, so sideways
			// swipes stay with the list; in Mode.DISABLED both can-checks fail and no pull ever
			// starts.
			if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
				if (dy > 0 && canRefresh()) {
					pull = PULL_DOWN;
				} else if (dy < 0 && canLoad()) {
					pull = PULL_UP;
				}
			}
		}
		return pull != PULL_NONE;
	}

	private boolean canRefresh() {
		return (mode == Mode.PULL_FROM_START || mode == Mode.BOTH) && isListTop();
	}

	private boolean canLoad() {
		// A list that fits on screen is both at top and at end; without loadNoFull an up pull
		// there is refused.
		return (mode == Mode.PULL_FROM_END || mode == Mode.BOTH) && isListEnd() && (loadNoFull || !isListTop());
	}

	/**
	 * 列表在第一项且滚到顶（空列表也算）
	 */
	private boolean isListTop() {
		return listView.getChildCount() == 0 || (listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop());
	}

	/**
	 * 列表最后一项完全可见（空列表也算）
	 */
	private boolean isListEnd() {
		int count = listView.getChildCount();
		return count == 0 || (listView.getLastVisiblePosition() == listView.getCount() - 1
				&& listView.getChildAt(count - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom());
	}

	/**
	 * 刷新进度条的四种颜色
	 */
	public void setColor(int color1, int color2, int color3, int color4) {
		colors = new int[] { color1, color2, color3, color4 };
		invalidate();
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/**
	 * 列表不满一屏时是否也可以上拉加载
	 */
	public void setLoadNoFull(boolean loadNoFull) {
		this.loadNoFull = loadNoFull;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		invalidate();
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
		// Showing or hiding the footer changes measurement, so the list shrinks or grows by the
		// footer's height.
		footer.setVisibility(loading ? VISIBLE : GONE);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		onLoadListener = listener;
	}
}
