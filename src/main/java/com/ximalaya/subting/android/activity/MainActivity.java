/*
 * Stores the app id and title from string resources in AppDataModelManage, then runs one
 * AsyncTask. Its background half GETs the base URL plus the id and maps the JSON answer to
 * CategoryChlidModel. Its main-thread half either adds a CategoryTagChlidFragment over the content
 * area or shows a toast. Any failure, from the request to the parse, becomes a null result and so
 * the same toast.
 */
package com.ximalaya.subting.android.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ximalaya.subting.android.AppConstants;
import com.ximalaya.subting.android.R;
import com.ximalaya.subting.android.fragment.sound.CategoryTagChlidFragment;
import com.ximalaya.subting.android.model.category.CategoryChlidModel;
import com.ximalaya.subting.android.modelmanage.AppDataModelManage;
import com.ximalaya.subting.android.util.HttpUtil;
import com.ximalaya.subting.android.util.Logger;

import java.util.HashMap;

/**
 * The launcher: loads the app's tags from the album server and shows them.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the task starts, because doInBackground reads the id back from the
		// singleton to build the URL.
		AppDataModelManage.getInstance().setId(getString(R.string.app_id));
		AppDataModelManage.getInstance().setTitle(getString(R.string.app_title));
		new AsyncTask<Void, Void, CategoryChlidModel>() {

			@Override
			protected CategoryChlidModel doInBackground(Void... arg0) {
				// The base already ends in "/", so the id alone forms the path, e.g. id "12" gives
				// "<base>12"; the empty map below adds no query.
				String url = AppConstants.SERVER_NET_ADDRESS_NALI + AppDataModelManage.getInstance().getId();
				String result = new HttpUtil(getApplicationContext()).executeGet(url, new HashMap<String, String>());
				try {
					// A null or non-JSON body, or an answer without "ret", throws here or on the
					// next line and lands in the catch, giving null.
					JSONObject resultJson = JSON.parseObject(result);
					// Comparing as strings accepts "ret" sent as the number 0 or the string "0".
					// The body is then parsed a second time into the model, which keeps only its
					// own fields.
					if ("0".equals(resultJson.get("ret").toString()))
						return JSON.parseObject(result, CategoryChlidModel.class);
				} catch (Exception e) {
					Logger.log("解析json异常：" + e.getMessage() + Logger.getLineInfo());
				}
				return null;
			}

			@Override
			protected void onPostExecute(CategoryChlidModel result) {
				// The request can outlast the activity, so no fragment is committed to one that is
				// finishing.
				if (isFinishing())
					return;
				// null stands for every failure: no answer, a non-200 status, bad JSON or a
				// nonzero ret.
				if (result == null)
					Toast.makeText(MainActivity.this, "无网络数据", Toast.LENGTH_SHORT).show();
				else
					getFragmentManager().beginTransaction()
							.add(android.R.id.content, new CategoryTagChlidFragment(result)).commit();
			}
		}.execute();
	}
}
