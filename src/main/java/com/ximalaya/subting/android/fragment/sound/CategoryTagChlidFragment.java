/*
 * Shows category tags in a pull-to-refresh list whose rows are plain TextViews built by the inner
 * CategoryAdapter over dataList. When the fragment is built from a CategoryChlidModel, an "all"
 * entry goes first. Tapping a tag opens FindingsHotAlbumActivity with the tag's position and name
 * in a bundle. A footer below the list switches among loading, retry and hidden states through
 * showFooterView. Pull-down, reload and footer taps lead to loadDataListData, which fetches the
 * category JSON in an AsyncTask and on completion ends the refresh indicator while the activity is
 * still alive.
 */
package com.ximalaya.subting.android.fragment.sound;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ximalaya.subting.android.AppConstants;
import com.ximalaya.subting.android.R;
import com.ximalaya.subting.android.activity.sound.FindingsHotAlbumActivity;
import com.ximalaya.subting.android.fragment.BaseFragment;
import com.ximalaya.subting.android.model.category.CategoryChlidModel;
import com.ximalaya.subting.android.model.category.Tag;
import com.ximalaya.subting.android.modelmanage.AppDataModelManage;
import com.ximalaya.subting.android.util.HttpUtil;
import com.ximalaya.subting.android.util.Logger;
import com.ximalaya.subting.android.util.ToolUtil;
import com.ximalaya.subting.android.view.listview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ValidFragment is suppressed because of the constructors with parameters; a fragment recreated by
 * the system goes through the no-argument one and gets no tags.
 */
@SuppressLint("ValidFragment")
public class CategoryTagChlidFragment extends BaseFragment {
	private PullToRefreshListView mListView;
	private CategoryAdapter mCategoryAdapter;
	private RelativeLayout noNetLayout;
	private Button reloadButton;
	/**
	 * The scroll listener treats a running task held here as a load already in progress.
	 */
	private AsyncTask mDataLoadTask;
	private RelativeLayout mFooterViewLoading;
	private ProgressDialog mProgressDialog;
	private ImageView goSetImageview;
	private String category;
	private String title;
	private int totalCount = 0;
	private int pageId = 1;
	/**
	 * This is used only in the more-pages arithmetic and is not sent with the request.
	 */
	private int pageSize = 40;
	private String url = "m/category_track_list";
	private boolean loadingNextPage = false;
	private List<Tag> dataList;
	private CategoryChlidModel chlidModel;
	
	public CategoryTagChlidFragment() {
		
	}
	
	/**
	 * The list starts with an "all" Tag at index 0 whose position is -1, followed by the model's
	 * tags; a model with 3 tags gives 4 rows. The title comes from the AppDataModelManage
	 * singleton.
	 */
	public CategoryTagChlidFragment(CategoryChlidModel chlidModel) {
		Tag tag = new Tag();
		tag.position = -1;//global
		tag.name = "全部";
		dataList = new ArrayList<Tag>();
		dataList.add(0, tag);
		dataList.addAll(chlidModel.tags);
		title = AppDataModelManage.getInstance().getTitle();
		this.chlidModel = chlidModel;
	}
	
	/**
	 * The given list is used as it is, with no "all" entry added.
	 */
	public CategoryTagChlidFragment(List<Tag> dataList ,String title) {
		this.dataList = dataList;
		this.title = title;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentBaseContainerView =  inflater.inflate(R.layout.fra_category_tag, null);
	    return fragmentBaseContainerView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initCommon();
		initUi();
		initListener();
		showReloadLayout(false);
	}
	
	private void initUi() {
		if (title == null)
			title = AppDataModelManage.getInstance().getTitle();
		setTitleText(title);
		retButton.setVisibility(View.GONE);
		
		mListView = (PullToRefreshListView)findViewById(R.id.pullToRefreshExpandableListView);
		noNetLayout = (RelativeLayout)findViewById(R.id.no_net_layout);
		reloadButton = (Button)findViewById(R.id.reload_button);
		
		// The footer is attached before the adapter is set, and it stays hidden until a state
		// needs it.
		mFooterViewLoading = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.view_list_view_loading, null);
		mListView.addFooterView(mFooterViewLoading);
		mCategoryAdapter = new CategoryAdapter(dataList);
		mListView.setAdapter(mCategoryAdapter);
		
		showFooterView(FooterView.HIDE_ALL);
	}
	
	private void showReloadLayout(boolean show) {
		// The footer is hidden here too, so that only the no-network layout shows a status.
		if( show && (dataList == null || dataList.size() == 0) ) {
			noNetLayout.setVisibility(View.VISIBLE);
			showFooterView(FooterView.HIDE_ALL);
		} else
			noNetLayout.setVisibility(View.GONE);
	}
	
	private void initListener() {
		
		//下拉刷新
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-down restarts at page 1 unless a load is already flagged.
				if(!loadingNextPage){
					pageId = 1;
					loadDataListData();
				}
			}
			
			
		});
		
		//点击重载
		reloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This puts the list into its refreshing state instead of calling loadDataListData
				// directly.
				mListView.toRefreshing();
			}
		});
				
		mFooterViewLoading.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The footer is switched to its loading state, which is not clickable, before the
				// fetch starts.
				if(!loadingNextPage) {
					showFooterView(FooterView.LOADING);
					loadDataListData();
				}
			}
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState != SCROLL_STATE_IDLE)
					return;
				// itemCount is the row count including header and footer. Above 5
				// rows the threshold is count-5 (20 rows -> 15, so position 16 triggers).
				int itemCount = view.getCount();
				if(itemCount > 5){
					int thresholdPosition = itemCount - 5;
					if (view.getLastVisiblePosition() > thresholdPosition) {
						// With totalCount still 0 this is false, so the footer does not change.
						// This branch only changes the footer state and starts no request.
						if( ( (pageId-1)*pageSize ) < totalCount ){
							if(mDataLoadTask != null 
									&& mDataLoadTask.getStatus()==AsyncTask.Status.RUNNING||loadingNextPage){
								return;
							} else {
								showFooterView(FooterView.LOADING);
							}
						} 
					}
				}else{
					// Lists of 5 or fewer rows use count-1, which the last visible position can
					// never exceed. Example: with 4 rows the threshold is 3 and the highest
					// position is 3, so the footer never changes.
					int thresholdPosition = itemCount - 1;
					if (view.getLastVisiblePosition() > thresholdPosition) {
						if( ( (pageId-1)*pageSize ) < totalCount ){
							if(mDataLoadTask != null 
									&& mDataLoadTask.getStatus()==AsyncTask.Status.RUNNING||loadingNextPage){
								return;
							} else {
								showFooterView(FooterView.LOADING);
							}
						} 
					} 
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Positions include the list's header rows. Example: with one header, position 1
				// maps to index 0, the "all" tag when present.
				int tagIndex = position - mListView.getHeaderViewsCount();
				Tag tag = dataList.get(tagIndex);
				Intent intent = new Intent(getActivity(),FindingsHotAlbumActivity.class);
				// SINGLE_TOP reuses FindingsHotAlbumActivity when it is already on top instead of
				// stacking a second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Bundle bundle = new Bundle();
				// These are the same key names that AlbumListFragment reads from its arguments.
				bundle.putLong("position", tag.position);
				bundle.putString("title", tag.name);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
				
			}
		});
	}


	protected void loadDataListData() {
		if(ToolUtil.isConnectToNetwork(getActivity())){
			new AsyncTask<Void, Void, CategoryChlidModel>() {
	
				@Override
				protected void onPreExecute() {
					
				}
				
				@Override
				protected CategoryChlidModel doInBackground(Void... arg0) {
					
					// Only the fixed value "1" is sent as the page parameter.
					String url =  AppConstants.SERVER_NET_ADDRESS_NALI+AppDataModelManage.getInstance().getId()
							+"/category/"+category;
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("page", "1");
					
					// The application context is passed here rather than the activity.
					HttpUtil httpUtil = new HttpUtil(getActivity().getApplicationContext());
					String result = httpUtil.executeGet(url,map);
					Logger.log("result:"+result);
					try {
						// A null or unparseable body, or a missing "ret", throws inside this try
						// and yields null.
						com.alibaba.fastjson.JSONObject resultJson = JSON.parseObject(result);
						String ret = resultJson.get("ret").toString();
						if( "0".equals(ret) ) {//返回数据成功
							
							// On success the whole response is parsed a second time, this time
							// into the model type.
							return JSON.parseObject(result,CategoryChlidModel.class);
						} else {
							return null;
						}
					} catch (Exception e) {
						Logger.log("解析json异常："+e.getMessage() + Logger.getLineInfo());
						return null;
					}
					
				}
	
				@Override
				protected void onPostExecute(CategoryChlidModel result) {
					// This guards against an activity that has finished while the request was
					// running.
					if(getActivity() != null && !getActivity().isFinishing()){
						mListView.onRefreshComplete();
					}
				}
	
			}.execute();
		} else {
			// Offline, as in AlbumListFragment, a toast shows and the refresh indicator ends.
			mListView.onRefreshComplete();
			Toast.makeText(getActivity(), "无网络连接", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onResume() {
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
	}
	
	private enum FooterView {
		MORE, LOADING, 
		NO_CONNECTION, HIDE_ALL, 
		NO_DATA;
	}
	/**
	 * The footer is made visible first, and each state then sets which of its two children show.
	 * LOADING is the only state that is not clickable, so taps during a load do nothing; HIDE_ALL
	 * finishes by hiding the footer itself.
	 */
	private void showFooterView(FooterView state) {
		mFooterViewLoading.setVisibility(View.VISIBLE);
		if( state == FooterView.MORE ) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			((TextView)mFooterViewLoading.findViewById(R.id.property_loading)).setText("点击载入更多...");
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
		
		} else if( state == FooterView.LOADING ) {
			mFooterViewLoading.setClickable(false);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.VISIBLE);
			((TextView)mFooterViewLoading.findViewById(R.id.property_loading)).setText("努力加载中...");
			
		} else if( state == FooterView.NO_CONNECTION ) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
			((TextView)mFooterViewLoading.findViewById(R.id.property_loading)).setText("网络状态不佳,点击重新载入");
			
		} else if( state == FooterView.NO_DATA ) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
			((TextView)mFooterViewLoading.findViewById(R.id.property_loading)).setText("获取数据失败");
		
		} else if( state == FooterView.HIDE_ALL ) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.GONE);
			mFooterViewLoading.setVisibility(View.GONE);
			
		}
	}
	/**
	 * Example: with pageId 1 and pageSize 40, 40 < totalCount 100 gives true.
	 */
	private boolean moreDataAvailable() {
		return ( pageId*pageSize < totalCount ) ;
	}
	/**
	 * getItem returns null and getItemId returns 0, so the click handler reads tags from dataList
	 * by position instead.
	 */
	private class CategoryAdapter extends BaseAdapter{
		private List<Tag> tDataList;
		
		public CategoryAdapter(List<Tag> dataList){
			this.tDataList = dataList;
		}

		@Override
		public int getCount() {
			// A null list shows no rows.
			return tDataList!=null?tDataList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Tag tag = tDataList.get(position);
			
			// Each row is built once as a TextView that is 60dp tall, with 20dp side padding and a
			// trailing arrow drawable; a recycled row only has its text replaced.
			if (convertView == null) {
				TextView textView = new TextView(getActivity());
				convertView = textView;
				
				convertView.setBackgroundResource(R.drawable.category_tag_seletor);
				
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menext, 0);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT, ToolUtil.dp2px(getActivity(), 60)));
				textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				textView.setPadding(ToolUtil.dp2px(getActivity(), 20), 0, ToolUtil.dp2px(getActivity(), 20), 0);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				textView.setTextColor(Color.parseColor("#111111"));
						
			} 

			((TextView) convertView).setText(tag.name);
			
			return convertView;
		}
		
	}
}
