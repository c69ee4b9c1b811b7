/*
 * Builds the per-member screen opened from FamilyCircleList. It reads the "DEV_DID" and
 * "MEMBER_KICKNAME" extras, puts FamilyMembersFragment in a right-side sliding menu and
 * FamilyCircleFragment in the main content, and installs a custom action bar. The bar's title
 * includes the member's name, its menu icon toggles the sliding menu, and its back icon finishes
 * the activity. The activity registers with the application object in onCreate and is removed
 * again in onDestroy.
 */
package com.dortemex.guardiancloud;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortemex.guardiancloud.fragment.FamilyCircleFragment;
import com.dortemex.guardiancloud.fragment.FamilyMembersFragment;
import com.dortemex.slidingmenu.SlidingMenu;
import com.dortemex.slidingmenu.app.SlidingActivity;

public class FamilyCircleSlideActivity extends SlidingActivity {
	 private static final String TAG = "FamilyCircleSlideActivity";

	 private SlidingMenu mSlidingMenu;
	 FamilyCircleFragment mFamilyCircleFragment;
	 
	 private int mDid;	 
	 private String mMemberName;
     
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayApplication.getInstance().addActivity(this);

		Intent intent=getIntent();
		// Defaults to 0 when the extra is absent.
		mDid = intent.getIntExtra("DEV_DID", 0);
		mMemberName = intent.getStringExtra("MEMBER_KICKNAME");
		// Format string; the member name is substituted into it when the action bar title is set.
		String who = getString(R.string.family_circle_who);
        setTitle("Home");

        setContentView(R.layout.frame_content);
        setBehindContentView(R.layout.frame_menu);
        
        mSlidingMenu= getSlidingMenu();
        mSlidingMenu.setShadowDrawable(R.drawable.drawer_shadow);
         mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
         mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
         // The content above the menu fades by this fraction while the menu slides open.
         mSlidingMenu.setFadeDegree(0.35f);
         mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
         mSlidingMenu.setMode(SlidingMenu.RIGHT);
		FragmentTransaction t = this.getFragmentManager().beginTransaction();	 
		
		FamilyMembersFragment mFamilyMembersFragment = new FamilyMembersFragment();
		mFamilyCircleFragment = new FamilyCircleFragment();
		// The members fragment is given the menu instance before the transaction is committed.
		mFamilyMembersFragment.setSlidingMenu(mSlidingMenu);
		
		// Both frames are replaced in a single transaction, so they are committed together.
		t.replace(R.id.menu, mFamilyMembersFragment);
		t.replace(R.id.content, mFamilyCircleFragment);
         
        t.commit();
        
        ActionBar actionbar = getActionBar();
		View view = getLayoutInflater().inflate(R.layout.custom_actionbar_layout, null);
		TextView welcomTxt = (TextView) view.findViewById(R.id.custom_actionbar_title);
		welcomTxt.setText(String.format(who,mMemberName));
		
		ImageView imgMenu=(ImageView)view.findViewById(R.id.custom_actionbar_img_menu);
		imgMenu.setVisibility(View.VISIBLE);
		imgMenu.setImageResource(R.drawable.family_members);
		imgMenu.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			 mSlidingMenu.toggle();
			}
			
		});
		final ImageView btnBack=(ImageView)view.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				FamilyCircleSlideActivity.this.finish();
			}
		});
		actionbar.setCustomView(view);
		// These layout params stretch the custom view across the whole action bar, centred.
		actionbar.setCustomView(view,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
						Gravity.CENTER));
		// Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so only the custom view
		// is shown.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayShowHomeEnabled(false);	     
    }  
	@Override
	protected void onResume() {
		super.onResume();
		HealthDayLog.i(TAG, "onResume()");
	}
	@Override
	protected void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
		// Pairs with the addActivity call in onCreate.
		HealthDayApplication.getInstance().finishActivity(this);		
	}
}
