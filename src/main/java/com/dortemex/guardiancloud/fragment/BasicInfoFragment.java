/*
 * Hosts four tabs of member information in a radio group and swaps a child fragment into
 * basic_info_content for the checked tab. Each tab change builds a new child fragment and commits
 * a replace through the child fragment manager set in onCreate. The field for that tab keeps the
 * latest instance. updateSelectedMem forwards a member change to the child of the checked tab, and
 * the basic situation child also receives HealthMonitorActivity.mMemberBean when it is created.
 */
package com.dortemex.guardiancloud.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HealthMonitorActivity;
import com.dortemex.guardiancloud.R;

public class BasicInfoFragment extends Fragment {
	private static final String TAG = "BasicInfoFragment";
	private RadioGroup radioGroup;
	private FragmentManager fragmentManager;
	BasicSituationFragment mBasicSituationFragment;
	PersonalHistoryFragment mPersonalHistoryFragment;
	FamilyHistoryFragment mFamilyHistoryFragment;
	LivingHabitsFragment mLivingHabitsFragment;
	
	/**
	 * Acts only while this fragment is visible; fields of unchecked tabs may hold replaced
	 * fragments and are ignored.
	 */
	public void updateSelectedMem(){
		if(isVisible()){
			int checkId = radioGroup.getCheckedRadioButtonId();
			if (checkId == R.id.radiobtn_tab_basic_situation) {
				if(mBasicSituationFragment!=null){
					mBasicSituationFragment.updateSelectedMem(HealthMonitorActivity.mMemberBean);
				}
			}else if (checkId == R.id.radiobtn_tab_personal_history) {
				if(mPersonalHistoryFragment!=null){
					mPersonalHistoryFragment.updateSelectedMem();
				}
			}else if (checkId == R.id.radiobtn_tab_family_history) {
				if(mFamilyHistoryFragment!=null){
					mFamilyHistoryFragment.updateSelectedMem();
				}
			}else if (checkId == R.id.radiobtn_tab_living_habits) {
				if(mLivingHabitsFragment!=null){
					mLivingHabitsFragment.updateSelectedMem();
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		HealthDayLog.i(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_basic_info, null);
		radioGroup = (RadioGroup) view.findViewById(R.id.rg_tab);
		// The listener is set before the basic situation button is checked below, so that check
		// fires it and loads the first tab.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any exception from building or committing the transaction is logged and the tab
				// switch is dropped, leaving the old child on screen.
				try {
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					if (checkedId == R.id.radiobtn_tab_basic_situation) {
						// Gets the member bean current at switch time, not the one from when the
						// parent was created.
						mBasicSituationFragment = new BasicSituationFragment(HealthMonitorActivity.mMemberBean);
						transaction.replace(R.id.basic_info_content, mBasicSituationFragment);
					}else if (checkedId == R.id.radiobtn_tab_personal_history) {
						mPersonalHistoryFragment = new PersonalHistoryFragment();
						transaction.replace(R.id.basic_info_content, mPersonalHistoryFragment);
					}else if (checkedId == R.id.radiobtn_tab_family_history) {
						mFamilyHistoryFragment = new FamilyHistoryFragment();
						transaction.replace(R.id.basic_info_content, mFamilyHistoryFragment);
					}else if (checkedId == R.id.radiobtn_tab_living_habits) {
						mLivingHabitsFragment = new LivingHabitsFragment();
						transaction.replace(R.id.basic_info_content, mLivingHabitsFragment);
					}
					transaction.commit(); 
				}catch (Exception e) {
					HealthDayLog.e(TAG, "onCreateView ====e==>"+e.toString());
				}
			}
		});
		((RadioButton) radioGroup.findViewById(R.id.radiobtn_tab_basic_situation)).setChecked(true);
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
		// Must be set before onCreateView, whose first check uses it.
		fragmentManager = getChildFragmentManager();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		HealthDayLog.i(TAG, "onResume ======>");
		// Fetched again on each resume, replacing the manager set in onCreate.
		fragmentManager = getChildFragmentManager();
	}
	
	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
	}
}
