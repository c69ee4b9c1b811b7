/*
 * Base class for the app's plain activities. On create it adds itself to the application-wide
 * activity list, loads the default wait message and reads the device id from the "DEV_DID" intent
 * extra; on destroy it cancels any progress dialog and removes itself from that list. Subclasses
 * share a three-choice sync dialog that queues a request on the running service for mDid, a single
 * tracked progress dialog, short toasts, and a custom action bar view.
 */
package com.dortemex.guardiancloud;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.dortemex.guardiancloud.service.HealthDayService;
import com.testin.agent.Bugout;

public class BaseActivity extends Activity {

	protected Context mContext;
	ProgressDialog mDialog;
	String waitStr;
	
	/**
	 * Device id taken from the "DEV_DID" extra in onCreate; it stays 0 when the launching intent
	 * has no such extra.
	 */
	public int mDid=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		HealthDayApplication.getInstance().addActivity(this);
		waitStr=getString(R.string.wait_for_moment);
		Bugout.init(this, "YOUR_TESTIN_APP_KEY", "shouhuyun");
		mDid=getIntent().getIntExtra("DEV_DID", 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling before the window goes away keeps the dialog from staying attached to a
		// destroyed activity; nulling the field turns later dismissDialog calls into no-ops.
		if (mDialog != null) {
			mDialog.cancel();
			mDialog = null;
		}
		HealthDayApplication.getInstance().finishActivity(this);
	}

	/**
	 * The tapped row index (0 new data, 1 month history, 2 all history) goes to addActionRequest
	 * with mDid, action and false. The parameter shadows the mContext field, so the dialog is
	 * built on the caller's context.
	 */
	public void showSyncSelectDialog(Context mContext,int action) {	
		final CharSequence[] syncMethod = new CharSequence[] {mContext.getString(R.string.sync_new_data),
				mContext.getString(R.string.sync_history_month_data),
				mContext.getString(R.string.sync_history_all_data)};		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);		
		builder.setItems(syncMethod, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				HealthDayService hds=HealthDayService.getInstance();
				// With no service instance the tap queues nothing and only closes the dialog.
				if(hds!=null){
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
	
	protected void showProgressDialog() {
		showProgressDialog(waitStr);
	}

	protected void showProgressDialog(String msg) {
		// Cancelling the previous dialog first keeps only one progress dialog tracked in mDialog.
		dismissDialog();
		mDialog = new ProgressDialog(this);
		mDialog.setCancelable(true);
		mDialog.setIndeterminate(false);
		mDialog.setMessage(msg);
		mDialog.show();
	}

	protected void dismissDialog(){
		if (mDialog != null)
			mDialog.cancel();
	}
	
	public void showToast(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}
	
	public void showToast(String strToast) {
		Toast.makeText(mContext, strToast, Toast.LENGTH_SHORT).show();
	}

	public void showStatusToast(int status) {
		Toast.makeText(mContext, "status=" + status, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Inflates the layout with no parent and installs it as the whole action bar, centred and
	 * filling both directions, with the home area hidden. The view is returned so callers can look
	 * up its children.
	 */
	protected View initActionbar(@LayoutRes int layoutResID) {
		ActionBar actionBar = getActionBar();
		View view = getLayoutInflater().inflate(layoutResID, null);
		actionBar.setCustomView(view);
		actionBar.setCustomView(view, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		return view;
	}
}
