/*
 * Adds a zero-height, non-selectable header row and tracks the first visible item through its own
 * scroll listener. A gesture may pull only if it starts while that item is index 0. Each downward
 * move then sets the header height to the finger's travel. The release either calls toRefreshing,
 * which notifies the listener, or collapses the header. The owner calls onRefreshComplete when its
 * load ends; until then state stays REFRESHING and new pulls are ignored.
 */
package com.ximalaya.subting.android.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.subting.android.util.ToolUtil;

/**
 * A ListView whose header shows when the list is dragged down at its top. Released past the
 * header's height it refreshes; a shorter drag springs back. A caller that sets its own scroll
 * listener passes onScroll on to this list.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	private static final int DONE = 0, PULL = 1, REFRESHING = 2;
	private TextView headView;
	private int headHeight;
	private int state = DONE;
	/**
	 * Index 0 is the header row itself, so "at top" means the header row is the first visible one.
	 */
	private int firstItemIndex;
	/**
	 * -1 marks a gesture that began away from the top, which may not pull.
	 */
	private float startY = -1;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headHeight = ToolUtil.dp2px(context, 50);
		headView = new TextView(context);
		headView.setGravity(Gravity.CENTER);
		// A list row of height 0 would be measured to fit its text, so the row wraps the header.
		FrameLayout headRow = new FrameLayout(context);
		headRow.addView(headView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
		// As a header, the row takes position 0, so the adapter's rows start at position 1 in
		// clicks and getView calls.
		addHeaderView(headRow, null, false);
		// Listens to itself; a replacement listener that doesn't forward onScroll freezes
		// firstItemIndex.
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	private void setHeadHeight(int height, String text) {
		// The params exist because the header was added with FrameLayout params in the
		// constructor.
		headView.getLayoutParams().height = height;
		headView.setText(text);
		headView.requestLayout();
	}

	public void toRefreshing() {
		state = REFRESHING;
		setHeadHeight(headHeight, "正在刷新...");
		// Scrolls to the top so the header row is on screen while refreshing.
		setSelection(0);
		if (refreshListener != null)
			refreshListener.onRefresh();
	}

	public void onRefreshComplete() {
		state = DONE;
		setHeadHeight(0, "");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = firstItemIndex == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			int distance = (int) (ev.getY() - startY);
			// Example: a down at 20 then a move to 210 gives distance 190. If that reaches
			// headHeight, the header is 190 px tall with the release text. Returning true keeps
			// the list from scrolling during a pull.
			if (startY >= 0 && state != REFRESHING && distance > 0) {
				state = PULL;
				setHeadHeight(distance, distance >= headHeight ? "松开刷新" : "下拉刷新");
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (state == PULL) {
				// The last move's distance is still the header height, so it decides the outcome:
				// a 20 px pull under a 50dp header collapses, and a 380 px pull refreshes.
				if (headView.getLayoutParams().height >= headHeight)
					toRefreshing();
				else
					onRefreshComplete();
				// The list saw no move, so it would take the release for a tap.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			// A new gesture must again begin at the top to pull.
			startY = -1;
			break;
		}
		// Every event except a consumed pull move still reaches ListView, which scrolls and
		// handles clicks.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
