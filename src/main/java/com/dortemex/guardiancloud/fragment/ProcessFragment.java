/*
 * Shows a CalendarView for the member stored in HealthMonitorActivity.mMemberBean. The view is
 * bound to that member and its list refreshed when the view is created, and again each time
 * updateSelectedMem is called.
 */
package com.dortemex.guardiancloud.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HealthMonitorActivity;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.calendar.CalendarView;

public class ProcessFragment extends Fragment {
    private static final String TAG = "ProcessFragment";
    
    CalendarView mCalendarView;
  
	
    public ProcessFragment() {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_process, null);
		mCalendarView = (CalendarView)view.findViewById(R.id.watch_todolist_calendar_view);
		mCalendarView.setMemberBean(HealthMonitorActivity.mMemberBean);
		mCalendarView.invalidateList();
        
        return view;
    }
    
    /**
     * Rebinds the calendar after the static member changes. It needs onCreateView to have run
     * first, because mCalendarView is only assigned there.
     */
    public void updateSelectedMem() {
    	mCalendarView.setMemberBean(HealthMonitorActivity.mMemberBean);
    	mCalendarView.invalidateList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG, "onCreate ======>");
        
    }

    @Override
    public void onDestroy() {
        HealthDayLog.d(TAG, "-->onDestroy");
        super.onDestroy();
    }

}
