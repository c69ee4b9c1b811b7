/*
 * Shows a two-tab risk screen in which a radio group swaps a DiabetesFragment or an HBPFragment
 * into the risk_content container. The checked-change listener builds a new child on each switch
 * and stores it in the matching field. updateSelectedMem forwards a refresh to the child whose tab
 * is checked. Checking the diabetes button at the end of view creation fires the listener, so the
 * diabetes child is the first content shown.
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
import com.dortemex.guardiancloud.R;

public class RickFragment extends Fragment{

    private static final String TAG = "DataFragment"; 
    private RadioGroup radioGroup;
    private FragmentManager fragmentManager;

    DiabetesFragment mDiabetesFragment;
    HBPFragment mHBPFragment;
    /**
     * Must run after onCreateView, because radioGroup is assigned there. The child field for the
     * checked tab was set by the listener when that tab became checked.
     */
    public void updateSelectedMem() {
        int checkId = radioGroup.getCheckedRadioButtonId();
        if (checkId == R.id.radiobtn_tab_diabetes) {
            mDiabetesFragment.updateSelectedMem();
        } else if (checkId == R.id.radiobtn_tab_hbp) {
            mHBPFragment.updateSelectedMem();
        }
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		View view = inflater.inflate(R.layout.fragment_risk_assessment, null);
		fragmentManager = getFragmentManager();
		
		//Tab bar
        radioGroup = (RadioGroup) view.findViewById(R.id.rg_tab);
        // The listener is registered before the diabetes button is checked, so the initial check
        // already loads content.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                HealthDayLog.i(TAG, "=====checkedId======" + checkedId);
                // One transaction per change, and replace removes whichever child was in
                // risk_content. An unmatched id commits an empty transaction.
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if(checkedId == R.id.radiobtn_tab_diabetes){
                    mDiabetesFragment = new DiabetesFragment(); 
                    ft.replace(R.id.risk_content, mDiabetesFragment);
                }else if(checkedId == R.id.radiobtn_tab_hbp){
                    mHBPFragment = new HBPFragment(); 
                    ft.replace(R.id.risk_content, mHBPFragment);
                }
                ft.commit();
            }});

        ((RadioButton)radioGroup.
                findViewById(R.id.radiobtn_tab_diabetes)).setChecked(true);
        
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
