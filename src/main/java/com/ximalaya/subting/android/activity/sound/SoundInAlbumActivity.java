/*
 * Its whole screen is one TextView naming the album id.
 */
package com.ximalaya.subting.android.activity.sound;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The album in the "bundle" extra {albumId}.
 */
public class SoundInAlbumActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView albumView = new TextView(this);
		// A bundle without albumId reads as 0; an intent without the bundle throws here.
		albumView.setText("专辑 " + getIntent().getBundleExtra("bundle").getLong("albumId"));
		setContentView(albumView);
	}
}
