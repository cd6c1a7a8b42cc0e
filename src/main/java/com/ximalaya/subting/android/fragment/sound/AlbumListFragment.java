/*
 * Shows albums in a pull-to-refresh grid. The albums come either from a list passed to the
 * constructor or from the server, fetched page by page for the category stored in the arguments
 * under "position". A fetch runs in an AsyncTask: onPreExecute sets loadingNextPage, and
 * onPostExecute clears it, merges the page into dataList, refreshes the adapter and advances
 * pageId. The pull and scroll triggers check that flag before they start another fetch. Pull-down
 * starts again from page 1, while pull-up and scrolling near the end ask for the next page as long
 * as (pageId-1)*pageSize is below totalCount.
 */
package com.ximalaya.subting.android.fragment.sound;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ximalaya.subting.android.AppConstants;
import com.ximalaya.subting.android.R;
import com.ximalaya.subting.android.activity.sound.SoundInAlbumActivity;
import com.ximalaya.subting.android.adapter.AlbumHotAdapter;
import com.ximalaya.subting.android.fragment.BaseFragment;
import com.ximalaya.subting.android.model.album.HotAlbum;
import com.ximalaya.subting.android.modelmanage.AppDataModelManage;
import com.ximalaya.subting.android.util.HttpUtil;
import com.ximalaya.subting.android.util.Logger;
import com.ximalaya.subting.android.util.ToolUtil;
import com.ximalaya.subting.android.view.pulltorefreshgridview.PullToRefreshBase;
import com.ximalaya.subting.android.view.pulltorefreshgridview.PullToRefreshGridView;

import java.util.HashMap;
import java.util.List;

/**
 * ValidFragment is suppressed because of the constructor that takes a list and a title. A fragment
 * that the system recreates goes through the no-argument constructor, so its title and category
 * can then come only from getArguments().
 */
@SuppressLint("ValidFragment")
public class AlbumListFragment extends BaseFragment{
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private AlbumHotAdapter mAdapter;
	private RelativeLayout noNetLayout;
	private Button reloadButton;
	/**
	 * This is the last fetch that was started; the scroll listener reads its status to avoid
	 * starting an overlapping load.
	 */
	private AsyncTask<Void, Void, List<HotAlbum>> mDataLoadTask;
	
	private ImageView goSetImageview;
	private String title;
	static final int    MENU_SET_MODE  = 0 ;
	private List<HotAlbum> dataList;
	/**
	 * This is taken once, from the "count" field of the first response that arrives while it is
	 * still 0. Until then, no scroll or pull-up can request more pages.
	 */
	private int totalCount = 0;
	/**
	 * This is the 1-based page to request next. It goes up only after a successful load, and
	 * pull-down resets it to 1.
	 */
	private int pageId = 1;
	/**
	 * This is used only in the more-pages arithmetic and is never sent to the server.
	 */
	private int pageSize = 16;
	/**
	 * A value of -1 requests the unfiltered list; any other value is appended to the URL as
	 * "/category/<n>".
	 */
	private long category;
	private boolean loadingNextPage = false;
	
	public AlbumListFragment() {
		
	}
	
	/**
	 * A list given here is shown at once, and initData then makes no network request.
	 */
	public AlbumListFragment(List<HotAlbum> dataList,String title) {
		this.title = title;
		this.dataList = dataList;
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentBaseContainerView =  inflater.inflate(R.layout.fra_findings_hot_album, null);
	    return fragmentBaseContainerView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A title passed to the constructor wins over any "title" argument.
		if (title != null){
			initCommon();
			setTitleText(title);
		}else{
			getParentData();
		}
		
		
		initUi();
		initListener();
		initData();
		
		showReloadLayout(false);
	}
	
	private void getParentData() {
		if (getArguments()!=null && getArguments().containsKey("title")){
			title = getArguments().getString("title");
			initCommon();
			setTitleText(title);
		}
	}

	private void initUi() {
		mPullRefreshGridView = (PullToRefreshGridView)findViewById(R.id.pull_refresh_grid);
		mGridView = mPullRefreshGridView.getRefreshableView();
		noNetLayout = (RelativeLayout)findViewById(R.id.no_net_layout);
		reloadButton = (Button)findViewById(R.id.reload_button);
	}
	
	private void initListener() {
		
		//下拉刷新
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				if(!loadingNextPage){
					pageId = 1;
					loadDataListData();
				}
				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Example: with pageId 3 and pageSize 16, 32 < totalCount 40 lets the fetch go
				// ahead. With a totalCount of 32 it does not, and the toast and end of the refresh
				// follow instead.
				if( ( (pageId-1)*pageSize ) < totalCount){
					if(!loadingNextPage){
						loadDataListData();
					}
				} else {
					showToast("没有更多专辑");
					mPullRefreshGridView.onRefreshComplete();
				}
				
			}
		});
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					final View view, int position, long id) {
				// This guards against a position the grid no longer holds; dataList is then
				// indexed directly by grid position.
				if(mGridView == null || mGridView.getCount() <= position){
					return;
				}
				
				HotAlbum albumModel = dataList.get(position);
				if (albumModel != null) {
					Intent intent = new Intent(getActivity(), SoundInAlbumActivity.class);
					Bundle bundle = new Bundle();
					bundle.putLong("albumId", albumModel.album_id);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			}
			
		});
		
		//监听下滑
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState != SCROLL_STATE_IDLE)
					return;

				// Lists with more than 7 items use count-7 as the threshold, and smaller ones use
				// count-1. Example: 20 items give 13, so loading starts once position 14 is
				// visible. With 5 items the threshold is 4, which the last position cannot exceed.
				int thresholdPosition = view.getCount();
				if (thresholdPosition > 7) {
					--thresholdPosition;
					thresholdPosition -= 6;
				} else {
					--thresholdPosition;
				}

				if (view.getLastVisiblePosition() > thresholdPosition) {
					if( ( (pageId-1)*pageSize ) < totalCount){
						// && binds tighter than ||, so this returns when the task is running or
						// when loadingNextPage is set.
						if(mDataLoadTask != null 
								&& mDataLoadTask.getStatus()==AsyncTask.Status.RUNNING||loadingNextPage){
							return;
						} else {
							loadDataListData();
						}
					} 
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});
		
		//点击重载
		reloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPullRefreshGridView.setRefreshing();
				loadDataListData();
			}
		});
	}
	
	private void initData() {
		// With no preloaded list, data is fetched only when a "position" argument exists;
		// otherwise the grid stays empty.
		if(dataList == null){
			if (getArguments()!=null && getArguments().containsKey("position")){
				category = getArguments().getLong("position");
				mPullRefreshGridView.setRefreshing();
				loadDataListData();
			}
		}else{
			//显示数据
			mAdapter = new AlbumHotAdapter(getActivity(), dataList);
			mGridView.setAdapter(mAdapter);
		}
		
	}
	
	private void showReloadLayout(boolean show) {
		if( show && (dataList == null || dataList.size() == 0) ) {
			noNetLayout.setVisibility(View.VISIBLE);
		} else {
			noNetLayout.setVisibility(View.GONE);
		}
	}
	
	private void loadDataListData() {
		// Offline no task runs: a toast shows and any refresh indicator ends.
		if(ToolUtil.isConnectToNetwork(getActivity())){
			mDataLoadTask = new AsyncTask<Void, Void, List<HotAlbum>>() {
	
				@Override
				protected void onPreExecute() {
					loadingNextPage = true;
				}
				
				@Override
				protected List<HotAlbum> doInBackground(Void... arg0) {
					
					String url =  "";
					if(category == -1){
						url = AppConstants.SERVER_NET_ADDRESS_NALI+AppDataModelManage.getInstance().getId();
					}else {
						url = AppConstants.SERVER_NET_ADDRESS_NALI+AppDataModelManage.getInstance().getId()+"/category/"+category;
					}
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("page_id", pageId+"");
					
					HttpUtil httpUtil = new HttpUtil(getActivity());
					String result = httpUtil.executeGet(url,map);
					if(result != null){
						Logger.log("result:"+result);
						try {
							JSONObject resultJson = JSON.parseObject(result);
							String ret = resultJson.get("ret").toString();
							// Later responses, including refreshes, do not update the total.
							if( totalCount == 0 ) {
									totalCount = resultJson.getIntValue("count");
							}
							// toString() makes a numeric 0 and the string "0" both count as
							// success. A missing "ret" throws and ends in the catch below, which
							// returns null.
							if( "0".equals(ret) ) {//返回数据成功
								JSONObject albumsJson = JSON.parseObject(resultJson.getString("albums"));
								
								// Albums are nested as albums.list in the response.
								return JSON.parseArray(albumsJson.get("list").toString(), HotAlbum.class);
							} else {
								return null;
							}
						} catch (Exception e) {
							Logger.log("解析json异常："+e.getMessage() + Logger.getLineInfo());
							return null;
						}
						
					} else{
						return null;
					}
				}
	
				@Override
				protected void onPostExecute(List<HotAlbum> result) {
					// When the fragment is detached, all of this is skipped, including clearing
					// loadingNextPage.
					if (isAdded() ) {
						loadingNextPage = false;
						mPullRefreshGridView.onRefreshComplete();
						if (result == null) {
							showToast("无网络数据");
						} else {
							
							// The first page becomes dataList itself and gets a new adapter. Later
							// pages change that list in place and then notify the adapter.
							if(dataList == null){
								dataList = result;
								mAdapter = new AlbumHotAdapter(getActivity(), dataList);
								mGridView.setAdapter(mAdapter);
							}else {
								// Page 1 comes from a refresh, so it replaces the contents instead
								// of appending to them.
								if( pageId == 1 ){
									dataList.clear();
									dataList.addAll(result);
								}else {
									dataList.addAll(result);
								}
								mAdapter.notifyDataSetChanged();
							}
							
							if( moreDataAvailable()) {
							}
							// A failed load leaves pageId unchanged, so the next attempt asks for
							// the same page.
							pageId++;
						}
					}
				}
	
			};
	
			mDataLoadTask.execute();
		} else {
			mPullRefreshGridView.onRefreshComplete();
			showToast("无网络连接");
		}
	}
		
		
		/**
		 * Example: with pageId 2 and pageSize 16, 32 < totalCount 40 gives true.
		 */
		private boolean moreDataAvailable() {
			return ( pageId*pageSize < totalCount ) ;
		}
}
