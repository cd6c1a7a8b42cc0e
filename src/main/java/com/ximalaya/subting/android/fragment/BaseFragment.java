/*
 * Gives screens a shared title bar. A subclass sets fragmentBaseContainerView to its inflated
 * layout, then calls initCommon and setTitleText, which look their views up under it. Until that
 * field is set, findViewById and both helpers throw a NullPointerException.
 */
package com.ximalaya.subting.android.fragment;

import android.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ximalaya.subting.android.R;

/**
 * A screen with the title bar of layout title_bar at the top of fragmentBaseContainerView.
 */
public class BaseFragment extends Fragment {
	protected View fragmentBaseContainerView;
	protected Button retButton;

	/** Finds the title bar; its back button closes the activity. */
	protected void initCommon() {
		retButton = (Button) findViewById(R.id.back_button);
		retButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	protected void setTitleText(String title) {
		((TextView) findViewById(R.id.title_text)).setText(title);
	}

	/**
	 * Public, so outside code such as the tests can look up a fragment's views by id.
	 */
	public View findViewById(int id) {
		return fragmentBaseContainerView.findViewById(id);
	}

	protected void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
