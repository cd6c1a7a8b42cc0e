/*
 * Backs the album grid: each cell is a bare TextView with the album's title. The album_id doubles
 * as the item id, so an item-click listener gets the album id directly.
 */
package com.ximalaya.subting.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ximalaya.subting.android.R;
import com.ximalaya.subting.android.model.album.HotAlbum;
import com.ximalaya.subting.android.util.ToolUtil;

import java.util.List;

/**
 * Grid cells with each album's title. Holds the very list it is given, so a caller that changes
 * it calls notifyDataSetChanged.
 */
public class AlbumHotAdapter extends BaseAdapter {
	private Context context;
	private List<HotAlbum> dataList;

	public AlbumHotAdapter(Context context, List<HotAlbum> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list shows as zero cells, so the grid never calls the methods below that index
		// into it.
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return dataList.get(position).album_id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views the grid recycles keep their background, size and colour; only the text is set
		// again for each position, so styling belongs in this branch.
		if (convertView == null) {
			TextView textView = new TextView(context);
			convertView = textView;
			convertView.setBackgroundResource(R.drawable.category_tag_seletor);
			// The grid is an AbsListView, so its cells need AbsListView.LayoutParams; 80dp is
			// 240px at density 3.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, ToolUtil.dp2px(context, 80)));
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.parseColor("#111111"));
		}
		((TextView) convertView).setText(dataList.get(position).title);
		return convertView;
	}
}
