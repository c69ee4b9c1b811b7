/*
 * Base class for fragment-based activities, doing the same setup as BaseActivity. On create it
 * adds itself to the application-wide activity list and reads the device id from the "DEV_DID"
 * extra, and on destroy it removes itself from that list. It offers the same three-choice sync
 * dialog, but has no progress dialog or toast helpers.
 */
package com.dortemex.guardiancloud;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dortemex.guardiancloud.service.HealthDayService;
import com.testin.agent.Bugout;

public class BaseFragmentActivity extends FragmentActivity {
	public String mIntentDevId = null;
	public int mDid=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayApplication.getInstance().addActivity(this);
		Bugout.init(this, "YOUR_TESTIN_APP_KEY", "shouhuyun");
		// Stays 0 when the launching intent carries no "DEV_DID" extra; the sync dialog reads it
		// when a row is tapped, not when the dialog is built.
		mDid=getIntent().getIntExtra("DEV_DID", 0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		HealthDayApplication.getInstance().finishActivity(this);
	}
	
	public void showSyncSelectDialog(Context mContext,int action) {	
		final CharSequence[] syncMethod = new CharSequence[] {mContext.getString(R.string.sync_new_data),
				mContext.getString(R.string.sync_history_month_data),
				mContext.getString(R.string.sync_history_all_data)};		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
		builder.setItems(syncMethod, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {			
				HealthDayService hds=HealthDayService.getInstance();
				
				if(hds!=null){
					// which is the row index: 0 for new data, 1 for month history, 2 for all
					// history.
					hds.addActionRequest(mDid,action, which,false);
				}
			}
		});		
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});		
		dialog.show();
	}
}
