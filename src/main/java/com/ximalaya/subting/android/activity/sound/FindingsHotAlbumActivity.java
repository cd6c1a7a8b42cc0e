/*
 * Hosts one AlbumListFragment over the content area and hands it the intent's "bundle" extra
 * unchanged as its arguments.
 */
package com.ximalaya.subting.android.activity.sound;

import android.app.Activity;
import android.os.Bundle;

import com.ximalaya.subting.android.fragment.sound.AlbumListFragment;

/**
 * Shows the albums of the tag in the "bundle" extra {position, title}.
 */
public class FindingsHotAlbumActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the fragment by itself, so adding it
		// again would stack a second list.
		if (savedInstanceState == null) {
			AlbumListFragment fragment = new AlbumListFragment();
			fragment.setArguments(getIntent().getBundleExtra("bundle"));
			getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
