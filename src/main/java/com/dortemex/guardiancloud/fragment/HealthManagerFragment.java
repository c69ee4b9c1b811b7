/*
 * Hosts a four-tab area where the radio group picks which child fragment fills
 * R.id.manager_content. onCreate caches the fragment manager. onCreateView then attaches the
 * group's listener, which builds a fresh child on each check and commits a replace, and finally
 * checks the first tab so that its content shows at once. updateSelectedMem passes a member
 * refresh to the child that the checked tab last created, but only while this fragment is visible.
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

public class HealthManagerFragment extends Fragment{
	private static final String TAG = "HealthManagerFragment";
	private RadioGroup radioGroup;
	private FragmentManager fragmentManager;

	/**
	 * Each field holds the child most recently created for its tab. They start null and only the
	 * listener sets them, so a tab that has never been checked keeps null.
	 */
	RickFragment mRickFragment = null;
	ProgramFragment mProgramFragment = null;
	ProcessFragment mProcessFragment = null;
	EvaluationFragment mEvaluationFragment = null;
	 @Override
	 public View onCreateView(LayoutInflater inflater,
	   ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_health_manager,null);
		HealthDayLog.i(TAG,"onCreateView()");
		radioGroup = (RadioGroup) view.findViewById(R.id.rg_tab);
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){ 
            @Override 
            public void onCheckedChanged(RadioGroup group, int checkedId) { 
            	HealthDayLog.i(TAG,"=====checkedId======"+checkedId);
                // Uses the manager cached in onCreate, which the lifecycle runs before
                // onCreateView, so it is set by the time the listener fires.
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction(); 
                if(checkedId == R.id.radiobtn_tab_rick){ 
                	 // A new instance is built on every check, so switching away and back drops
                	 // the old child's state and the field points to the newest one.
                	 mRickFragment = new RickFragment();
                	fragmentTransaction.replace(R.id.manager_content, mRickFragment); 
                }
                else if(checkedId == R.id.radiobtn_tab_program){ 
                	mProgramFragment = new ProgramFragment();
                	fragmentTransaction.replace(R.id.manager_content, mProgramFragment); 
                }
                else if(checkedId == R.id.radiobtn_tab_process){ 
                	mProcessFragment = new ProcessFragment();
                	fragmentTransaction.replace(R.id.manager_content, mProcessFragment); 
                }
                else if(checkedId == R.id.radiobtn_tab_evaluation){
                	mEvaluationFragment = new EvaluationFragment();
                	fragmentTransaction.replace(R.id.manager_content, mEvaluationFragment); 
                }
                // Runs for every checkedId; an id matching no tab commits a transaction with no
                // operation in it.
                fragmentTransaction.commit(); 
            } 
        }); 
		//get RadioButton Object
		RadioButton mRadioRick = (RadioButton) radioGroup.findViewById(R.id.radiobtn_tab_rick);
		// The check is set after the listener is attached, so the listener fires and the first
		// tab's content appears as the view is created. Checking before attaching would leave the
		// content area empty.
		mRadioRick.setChecked(true);
		return view; 
	 }
	 
	 @Override
	   public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      
	      HealthDayLog.i(TAG, "onCreate ======>");
	      fragmentManager = getFragmentManager(); 
	 }
	 
	 @Override 
     public void onDestroy() { 
		 HealthDayLog.d(TAG,"-->onDestroy"); 
         super.onDestroy(); 
     }
	 
	 public void updateSelectedMem() {
		 // Skips the refresh when hidden or detached. Otherwise the checked id picks which field
		 // gets the call, relying on the listener having set that tab's field.
		 if(this.isVisible()) {
			 int checkedId = radioGroup.getCheckedRadioButtonId();
			 if(checkedId == R.id.radiobtn_tab_rick){ 
          	    mRickFragment.updateSelectedMem();
	         }
	         else if(checkedId == R.id.radiobtn_tab_program){ 
	        	mProgramFragment.updateSelectedMem();
	         }
	         else if(checkedId == R.id.radiobtn_tab_process){ 
	        	mProcessFragment.updateSelectedMem();
	         }
	         else if(checkedId == R.id.radiobtn_tab_evaluation){
	        	mEvaluationFragment.updateSelectedMem();
	         }
		 }
	 }
}
