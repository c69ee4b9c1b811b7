/*
 * Hosts the health-manager fragment under an action bar whose spinner lists the members from a
 * cursor owned by this activity. The DEVICEID extra names the IMEI to preselect; choosing a row
 * replaces member and selectDeviceId with that row's values. The cursor is closed in onDestroy.
 * onResume hides the spinner when there are no members.
 */
package com.dortemex.guardiancloud;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.fragment.HealthManagerFragment;
import com.dortemex.guardiancloud.healthdb.HealthControl;

public class HealthManagerActivity extends BaseActivity{

	private static final String TAG = "HealthManagerActivity";
	HealthManagerFragment mHealthManagerFragment = null;
	
	private FragmentManager fragmentManager;
	TextView mABTitle;
	Spinner selectSpinner;
	String selectDeviceId = null;
	MemberBean member = null;
	private Cursor mCursor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate()");

		this.setContentView(R.layout.frame_content);
		selectDeviceId = getIntent().getStringExtra("DEVICEID");
		// The cursor backs the spinner for the whole life of the activity, so it stays open until
		// onDestroy.
		mCursor = HealthControl.getInstance().getMembers();
		View view = initActionbar(
                R.layout.custom_actionbar_select_layout);
        mABTitle = (TextView)view.findViewById(R.id.custom_actionbar_title);
        mABTitle.setText(R.string.health_manager);
        ImageView btnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	HealthManagerActivity.this.finish();
            }
        });
        
        selectSpinner = (Spinner)view.findViewById(R.id.select_sp);

        fragmentManager = getFragmentManager();
    	FragmentTransaction transaction = fragmentManager.beginTransaction();
    	mHealthManagerFragment = new HealthManagerFragment();
    	// replace puts a new fragment into the content container on every onCreate, including a
    	// recreated activity, where it removes the restored one.
    	transaction.replace(R.id.content, mHealthManagerFragment);
        transaction.commit();
        
        selectSpinner.setAdapter(new CursorSpinnerAdapter(this,mCursor));
        selectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                HealthDayLog.i(TAG, "onItemSelected===position="+position);
                // For a CursorAdapter, getItem returns the cursor moved to that row, so the
                // MemberBean below reads the selected member.
                Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
                member = new MemberBean(cursor);
                selectDeviceId = member.getImei();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The else pairs with the inner if, so a null cursor leaves the spinner's visibility
		// unchanged.
		if(mCursor != null)
        	if(mCursor.getCount() > 0)
        		selectSpinner.setVisibility(View.VISIBLE);
        	else
        		selectSpinner.setVisibility(View.GONE);
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        if(mCursor != null)
        	mCursor.close();
    }
	
	class CursorSpinnerAdapter extends CursorAdapter
    {
		/**
		 * Stays true after the first match, so later rebinds do not move the selection back from
		 * the user's choice.
		 */
		boolean doneFlag = false;
        public CursorSpinnerAdapter(Context context, Cursor c) {
            super(context, c);
            mFactory = LayoutInflater.from(context);
        }
        
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View ret = mFactory.inflate(R.layout.ab_spinner_layout, parent, false);
            return ret;
        }

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			MemberBean memberBean = new MemberBean(cursor);
			// The check runs only when a row is bound. The cursor position equals the spinner
			// position because rows map one to one. With a null DEVICEID nothing matches, and the
			// spinner keeps its first row.
			if(!doneFlag && memberBean.getImei().equals(selectDeviceId)){
				doneFlag = true;
				selectSpinner.setSelection(cursor.getPosition());
			}
			TextView mTextView =  ((TextView) view);
			mTextView.setText(memberBean.getName());
		}
        
        private LayoutInflater mFactory;
    }
}
