/*
 * Plugs a GridView into PullToRefreshBase, built from the same XML attributes so grid settings
 * given on the wrapper reach the grid.
 */
package com.ximalaya.subting.android.view.pulltorefreshgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context, attrs);
		// The attributes carry the wrapper's id; clearing it here leaves the wrapper as the only
		// view with that id.
		gridView.setId(NO_ID);
		return gridView;
	}
}
