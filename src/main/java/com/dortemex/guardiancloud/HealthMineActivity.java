/*
 * Settings screen: an action bar with a title and a back button that finishes the activity, and a
 * SettingsFragment placed into the content container through the platform FragmentManager. replace
 * runs on every onCreate, so a recreated activity also gets a fresh fragment in place of any
 * restored one.
 */
package com.dortemex.guardiancloud;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortemex.guardiancloud.fragment.SettingsFragment;

public class HealthMineActivity extends BaseActivity{

	private static final String TAG = "HealthManagerActivity";

	TextView mABTitle;
	SettingsFragment mSettingsFragment = null;
	private FragmentManager fragmentManager;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.frame_content);
		View view = initActionbar(
                R.layout.custom_actionbar_layout);
        mABTitle = (TextView)view.findViewById(R.id.custom_actionbar_title);
        mABTitle.setText(R.string.settings);
        ImageView btnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	HealthMineActivity.this.finish();
            }
        });

        fragmentManager = getFragmentManager();
    	FragmentTransaction transaction = fragmentManager.beginTransaction();
    	mSettingsFragment = new SettingsFragment();
    	transaction.replace(R.id.content, mSettingsFragment);
        transaction.commit();
	}
	
}
