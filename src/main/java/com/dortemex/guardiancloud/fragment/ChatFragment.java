/*
 * Fragment that inflates the fragment_health_data layout and only logs its creation and
 * destruction; it holds no state and handles no data.
 */
package com.dortemex.guardiancloud.fragment;

import android.os.Bundle;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.R;

public class ChatFragment extends Fragment {
private static final String TAG = "DataFragment";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated without a parent, and the view is returned unchanged.
		View view = inflater.inflate(R.layout.fragment_health_data, null);
		
		return view;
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
