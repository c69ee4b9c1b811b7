/*
 * Hosts a four-tab record area where the radio group swaps the child fragment inside
 * R.id.content_record, and keeps the WSettings row for the current member in mWSettings. The
 * constructor loads that row from the database through the device id of the activity's shared
 * member. updateMember reloads it and pushes it into the daily or weekly child, or asks the
 * basic-info or medical-record child to refresh. onCreateView also registers a receiver for a
 * settings-change broadcast action, which onDestroy unregisters; the receiver only logs.
 */
package com.dortemex.guardiancloud.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HealthMonitorActivity;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.bean.WSettings;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.service.HealthDayService;

public class HealthRecordFragment extends Fragment{
	private static final String TAG = "HealthManagerFragment";
	private RadioGroup radioGroup;
	private FragmentManager fragmentManager;

	MedicalRecordFragment mMedicalRecordFragment = null;
	BasicInfoFragment mBasicInfoFragment = null;
	WeeklyFragment mWeeklyFragment = null;
	DailyFragment mDailyFragment = null;
	/**
	 * Registered on the first onCreateView and unregistered in onDestroy, so one instance spans
	 * every view recreation of this fragment.
	 */
	MyReceiver myReceiver;
	/**
	 * Null until a query finds a row for the member's device, and set back to null when the query
	 * returns an empty cursor. A null cursor leaves the previous value in place.
	 */
	WSettings mWSettings = null;
	
	
	/**
	 * Loads settings at construction, before any lifecycle callback, so the first daily tab
	 * created in onCreateView already receives them. With no member selected the field stays null.
	 */
	public HealthRecordFragment(){
		if(HealthMonitorActivity.mMemberBean!=null)
			getWSettingsByDeviceId(HealthMonitorActivity.mMemberBean.getDid());
	}
	
	@Override
    public void onDestroy() { 
		 HealthDayLog.d(TAG,"-->onDestroy"); 
        super.onDestroy(); 
        // Pairs with the register call in onCreateView, which registers only on the first view
        // creation, as this runs once per fragment.
        getActivity().unregisterReceiver(myReceiver);
    }
	
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = intent.getAction();
			// Only the action string is compared; the handler logs and changes no state.
			if("HEALTH_CURRENT_WSETTINGS_ACTION".equals(msg)) {
				HealthDayLog.i(TAG, "currentWSettings change ======>");
			}
		}
	}
	
	 @Override
	   public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      
	      HealthDayLog.i(TAG, "onCreate ======>");
	      fragmentManager = getFragmentManager(); 
	 }
	 
	@Override
	 public View onCreateView(LayoutInflater inflater,
	   ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_health_record,null);
		HealthDayLog.i(TAG,"onCreateView()");
		radioGroup = (RadioGroup) view.findViewById(R.id.rg_tab);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){ 
            @Override 
            public void onCheckedChanged(RadioGroup group, int checkedId) { 
            	HealthDayLog.i(TAG,"=====checkedId======"+checkedId);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction(); 
                if(checkedId == R.id.radiobtn_tab_1){ 
                	// The daily and weekly children get the settings value current at the moment
                	// of the check, which may be null. A later tab switch builds new children with
                	// whatever mWSettings then holds.
                	mDailyFragment = new DailyFragment(mWSettings);
                	fragmentTransaction.replace(R.id.content_record, mDailyFragment); 
                }
                else if(checkedId == R.id.radiobtn_tab_2){ 
                	mWeeklyFragment = new WeeklyFragment(mWSettings);
                	fragmentTransaction.replace(R.id.content_record, mWeeklyFragment); 
                }
                else if(checkedId == R.id.radiobtn_tab_3){ 
                	mBasicInfoFragment = new BasicInfoFragment();
                	fragmentTransaction.replace(R.id.content_record, mBasicInfoFragment); 
                }
                else if(checkedId == R.id.radiobtn_tab_4){
                	mMedicalRecordFragment = new MedicalRecordFragment();
                	fragmentTransaction.replace(R.id.content_record, mMedicalRecordFragment); 
                }
                fragmentTransaction.commit(); 
            } 
        }); 
		//listen for wsettings change broadcasts
		 if(myReceiver == null) {
		 myReceiver = new MyReceiver();
     IntentFilter mFilter=new IntentFilter();
     mFilter.addAction("HEALTH_CURRENT_WSETTINGS_ACTION");
     getActivity().registerReceiver(myReceiver, mFilter);
		 }
     
		//get RadioButton Object
		RadioButton mRadioRick = (RadioButton) radioGroup.findViewById(R.id.radiobtn_tab_1);
		// The first tab is checked after the listener is attached, so the listener fires and the
		// daily child is created and shown with the view.
		mRadioRick.setChecked(true);
		return view; 
	 }
	
	public void updateMember(){
		// Does nothing while hidden. Otherwise it reloads settings first so the child below gets
		// the new member's values. Example: with tab_2 checked and no settings row for the new
		// device, mWSettings becomes null and null is passed to the weekly child.
		if(this.isVisible()) {
			if(HealthMonitorActivity.mMemberBean!=null)
				getWSettingsByDeviceId(HealthMonitorActivity.mMemberBean.getDid());
			if(radioGroup!=null) {
				int checkId = radioGroup.getCheckedRadioButtonId();
				if(checkId == R.id.radiobtn_tab_1) {
					if(mDailyFragment!=null)
						mDailyFragment.updateWSetting(mWSettings);
				}
				else if(checkId == R.id.radiobtn_tab_2) {
					if(mWeeklyFragment!=null)
						mWeeklyFragment.updateWSetting(mWSettings);
				}
				else if(checkId == R.id.radiobtn_tab_3) {
					if(mBasicInfoFragment!=null)
						mBasicInfoFragment.updateSelectedMem();
				}
				else if(checkId == R.id.radiobtn_tab_4) {
					if(mMedicalRecordFragment!=null)
						mMedicalRecordFragment.updateSelectedMem();
				}
			}
		} 
	}
	
	public void getWSettingsByDeviceId(int did){
		// A null cursor leaves mWSettings untouched. On a non-empty cursor the first row builds
		// WSettings, and both branches close the cursor after reading it.
		Cursor mCurWSettings = HealthControl.getInstance().queryWSettingsByDevId(did);
		if(mCurWSettings != null) {
			if(mCurWSettings.moveToFirst()){
				mWSettings = new WSettings(mCurWSettings);
				mCurWSettings.close();
			}else {
				mCurWSettings.close();
				mWSettings = null;
				HealthDayService.getInstance();
			}
		}
	}
}
