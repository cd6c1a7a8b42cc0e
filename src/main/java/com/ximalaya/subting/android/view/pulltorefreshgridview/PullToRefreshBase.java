/*
 * A vertical LinearLayout of header tip, wrapped view and footer tip, both tips at height 0 until
 * a pull. Every event goes through onPull: from onInterceptTouchEvent while the child still has
 * the gesture, and from onTouchEvent once this view takes it. The first move beyond the touch slop
 * decides the direction, and the tips follow the finger. A release past threshold sets refreshing
 * and calls the listener. The owner then calls onRefreshComplete, which collapses both tips and
 * allows the next pull.
 */
package com.ximalaya.subting.android.view.pulltorefreshgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ximalaya.subting.android.util.ToolUtil;

/**
 * Wraps a scrollable view between a header and a footer. A drag down while the view is at its
 * top, or up while it is at its bottom, shows them; released past their height it calls the
 * listener, a shorter drag springs back. Top and bottom are read from the view itself.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	private T refreshableView;
	private TextView headerView, footerView;
	private OnRefreshListener2<T> refreshListener;
	/**
	 * threshold is 50dp in pixels; touchSlop is the platform's minimum travel for a drag, so
	 * jitter during a tap starts no pull.
	 */
	private int threshold, touchSlop;
	private float startY;
	/** 1 while pulling down, -1 while pulling up, 0 otherwise. */
	private int pullMode;
	private boolean refreshing;

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = ToolUtil.dp2px(context, 50);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Children are added in the order header, view, footer, so the header is child 0.
		headerView = addTip(context);
		// Called from this constructor before a subclass's own fields are initialized, so an
		// implementation must not rely on them.
		refreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 gives the wrapped view all the height the tips don't take.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		footerView = addTip(context);
	}

	/** The wrapped view, made with this view's XML attributes. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private TextView addTip(Context context) {
		TextView tip = new TextView(context);
		tip.setGravity(Gravity.CENTER);
		addView(tip, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		return tip;
	}

	private void setTip(TextView tip, int height, String text) {
		tip.getLayoutParams().height = height;
		tip.setText(text);
		tip.requestLayout();
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** Shows the header refreshing; the caller loads the data itself. */
	public void setRefreshing() {
		// Unlike a release, this calls no listener.
		refreshing = true;
		setTip(headerView, threshold, "正在加载...");
	}

	public void onRefreshComplete() {
		refreshing = false;
		setTip(headerView, 0, "");
		setTip(footerView, 0, "");
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returns true once a pull direction is set, which takes the rest of the gesture from the
		// child; until then the child scrolls and takes taps as usual.
		return onPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		onPull(ev);
		// Always true, so this view keeps getting the gesture's later events.
		return true;
	}

	private boolean onPull(MotionEvent ev) {
		// Measured from the last DOWN; on DOWN itself the value is stale and unused.
		int distance = (int) (ev.getY() - startY);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pullMode = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// The direction is chosen once per gesture, and never during a refresh.
			if (pullMode == 0 && !refreshing) {
				// canScrollVertically(-1) false means the view is at its top, and (1) false means
				// it is at its bottom. Example: at the bottom, a move from 300 to 160 gives -140,
				// past the slop, so the footer pulls.
				if (distance > touchSlop && !refreshableView.canScrollVertically(-1))
					pullMode = 1;
				else if (distance < -touchSlop && !refreshableView.canScrollVertically(1))
					pullMode = -1;
			}
			// The tip's height is the finger's travel: continuing to 20 makes the footer 280 px
			// tall.
			if (pullMode != 0)
				setTip(pullMode > 0 ? headerView : footerView, Math.abs(distance),
						Math.abs(distance) >= threshold ? "松开加载" : "继续拖动");
			break;
		// UP, CANCEL and any other action end the gesture.
		default:
			int mode = pullMode;
			// Cleared first so the next gesture starts fresh, whichever way this one ends.
			pullMode = 0;
			if (mode == 0)
				break;
			// A cancel or a release short of threshold collapses the tips without calling the
			// listener.
			if (ev.getAction() != MotionEvent.ACTION_UP || Math.abs(distance) < threshold) {
				onRefreshComplete();
				break;
			}
			// Blocks new pulls until the owner calls onRefreshComplete.
			refreshing = true;
			setTip(mode > 0 ? headerView : footerView, threshold, "正在加载...");
			if (refreshListener == null)
				break;
			if (mode > 0)
				refreshListener.onPullDownToRefresh(this);
			else
				refreshListener.onPullUpToRefresh(this);
			// The release that starts a load is consumed.
			return true;
		}
		return pullMode != 0;
	}
}
