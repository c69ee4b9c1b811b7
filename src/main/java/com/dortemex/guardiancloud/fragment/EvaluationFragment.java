/*
 * Inflates a fixed health data layout with no data bound to it, and logs its creation and
 * destruction through HealthDayLog.
 */
package com.dortemex.guardiancloud.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.R;

public class EvaluationFragment extends Fragment {
    private static final String TAG = "DataFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is returned as is; nothing in it is looked up or filled.
        View view = inflater.inflate(R.layout.fragment_health_data, null);
		
		return view;
	}

    public void updateSelectedMem() {
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logging only; the fragment keeps no state of its own.
		HealthDayLog.i(TAG, "onCreate ======>");
		
	}

	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");		
		
		super.onDestroy();		
	}
}
