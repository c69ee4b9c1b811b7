/*
 * Shows a chat screen inside a custom action bar whose title reads the special-envoy string and
 * whose back arrow closes the activity. The chat itself is a ChatFragment placed in R.id.content.
 */
package com.dortemex.guardiancloud;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortemex.guardiancloud.fragment.ChatFragment;

public class ChatEnvoyActivity extends BaseActivity {

	private static final String TAG = "ChatEnvoyActivity";
	TextView mABTitle;
	ChatFragment mChatFragment = null;
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_content);

		ActionBar actionBar = getActionBar();
		View customView = getLayoutInflater().inflate(R.layout.custom_actionbar_layout, null);
		mABTitle = (TextView) customView.findViewById(R.id.custom_actionbar_title);
		mABTitle.setText(R.string.special_envoy);
		ImageView btnBack = (ImageView) customView.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		actionBar.setCustomView(customView);
		actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));

		// DISPLAY_SHOW_CUSTOM is passed as the only flag, so the bar shows the inflated layout
		// alone, with no system title or home icon.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		fragmentManager = getFragmentManager();
		mChatFragment = new ChatFragment();
		// On recreation the fragment manager restores the chat fragment itself.
		if (savedInstanceState == null) {
			fragmentManager.beginTransaction().replace(R.id.content, mChatFragment).commit();
		}
	}
}
