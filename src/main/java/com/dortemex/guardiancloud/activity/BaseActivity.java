/*
 * Base for the app's screens. onCreate installs a shell layout, and each later setContentView puts
 * the subclass's view into its root container. It then runs init, initView, initData, initListener
 * and initReciver in that order. init registers the activity with the application, reads DEV_DID
 * into mDid and joins EventBus when isRegisterEventBus allows. onDestroy undoes these steps and
 * the receiver registration. The class also toggles a network banner from netState events and
 * offers shared dialogs, toasts, status messages and navigation helpers.
 */
package com.dortemex.guardiancloud.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.bean.EventCenter;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.receiver.NetReceiver;
import com.dortemex.guardiancloud.service.HealthDayService;
import com.dortemex.guardiancloud.util.EventBusUtil;
import com.testin.agent.Bugout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends Activity {
	/**
	 * Set by showProgressDialog. dismissDialog cancels it but keeps the reference; onDestroy
	 * cancels it and clears it.
	 */
	ProgressDialog mDialog;
	protected Context mContext;
	/**
	 * Value of the DEV_DID extra, 0 when the extra is absent. It is passed along with sync
	 * requests.
	 */
	public int mDid = 0;
	/**
	 * Progress message. A non-empty message given to showProgressDialog replaces it for all later
	 * calls.
	 */
	String waitStr;
	private NetReceiver mReceiver;
	private LinearLayout root_layout;
	private RelativeLayout layout_net;
	public static final String TAG = "BaseActivity";

	protected abstract void initData();

	protected abstract void initView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bugout.init(this, "YOUR_BUGOUT_APP_KEY", "shouhuyun");
		// super bypasses the overrides below. They look up the shell's root, which does not exist
		// yet, so going through them would never install the shell.
		super.setContentView(R.layout.baseactivity_root);
	}



	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		// Inflated without a parent, so the view can be added to the shell's root container.
		setContentView(View.inflate(this, layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		root_layout = findView(R.id.root);
		layout_net = findView(R.id.net_view_rl);
		// Without the shell's root view, nothing is added and none of the hooks run.
		if (root_layout != null){
			root_layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			init();
			initView();
			initData();
			initListener();
			initReciver();
		}
	}

	protected void init() {
		mContext = this;
		HealthDayApplication.getInstance().addActivity(this);
		waitStr = getString(R.string.wait_for_moment);
		mDid = getIntent().getIntExtra("DEV_DID", 0);
		// onDestroy checks the same method to unregister, so it must return the same value for the
		// activity's whole life.
		if(isRegisterEventBus())
			EventBusUtil.register(this);
	}

	protected void initReciver() {
		// Watches connectivity changes. onDestroy unregisters only when this ran, so activities
		// that never passed through setContentView skip that step.
		mReceiver = new NetReceiver();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, filter);
	}

	protected void initListener() {
	}

	protected View initActionbar(@LayoutRes int layoutResID) {
		ActionBar actionBar = getActionBar();
		View view = getLayoutInflater().inflate(layoutResID, null);
		actionBar.setCustomView(view);
		// This second call replaces the first and makes the custom view fill the bar.
		actionBar.setCustomView(view,new ActionBar.LayoutParams(
			ActionBar.LayoutParams.MATCH_PARENT,
			ActionBar.LayoutParams.MATCH_PARENT,
			Gravity.CENTER));
		// setDisplayOptions replaces all display flags, so only the custom view is shown.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		return view;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDialog != null) {
			mDialog.cancel();
			mDialog = null;
		}
		if(isRegisterEventBus())
			EventBusUtil.unregister(this);
		if(mReceiver != null)
			unregisterReceiver(mReceiver);
		HealthDayApplication.getInstance().finishActivity(this);
	}

	/**
	 * The mContext parameter hides the field. The chosen index (0, 1 or 2, in the order of the
	 * three strings) goes to the service together with this activity's mDid and the caller's
	 * action code. If the service instance is null, the choice is dropped.
	 */
	public void showSyncSelectDialog(Context mContext, final int action){
		CharSequence[] syncMethod = {mContext.getString(R.string.sync_new_data),mContext.getString(R.string.sync_history_month_data),mContext.getString(R.string.sync_history_all_data)};
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setItems(syncMethod, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				HealthDayService hds = HealthDayService.getInstance();
				if (hds != null)
					hds.addActionRequest(mDid, action, which, false);
			}
		});
		AlertDialog dialog = builder.create();
		// Touching outside does not close the dialog, so an item must be picked or the dialog
		// cancelled.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	protected void showProgressDialog() {
		showProgressDialog(waitStr);
	}

	protected void showProgressDialog(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			waitStr = msg;
		}
		// Cancels any previous dialog first, so only one is showing. The new dialog can be
		// cancelled with back.
		dismissDialog();
		mDialog = new ProgressDialog(this);
		mDialog.setCancelable(true);
		mDialog.setIndeterminate(false);
        mDialog.setMessage(waitStr);
		mDialog.show();
    }

	protected void dismissDialog() {
		if (mDialog != null) {
			mDialog.cancel();
		}
	}
	
	public void showToast(int resId) {
   		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();	
   	}
   	
   	public void showToast(String strToast) {
   		Toast.makeText(mContext, strToast, Toast.LENGTH_SHORT).show();	
   	}

	public void showToastLong(String strToast) {
		Toast.makeText(mContext, strToast, Toast.LENGTH_LONG).show();
	}

	/**
	 * Maps server status codes to messages. A wrong token key also exits the app, and any unknown
	 * code is shown as its raw number.
	 */
	public void handleStatus(int status) {
		if (status == Constants.Status.SERVER_SYSTEM_ERROR) {
			showToast(getString(R.string.system_error));
		} else if (status == Constants.Status.USER_NOT_EXISTED) {
			showToast(getString(R.string.user_not_exist));
		} else if (status == Constants.Status.VERIFY_CODE_IS_WRONG) {
			showToast(getString(R.string.verifycode_error));
		} else if (status == Constants.Status.VERIFY_CODE_IS_INVALID) {
			showToast(getString(R.string.verifycode_be_overdue));
		} else if (status == Constants.Status.DEVICE_NOT_ONLINE) {
			showToast(getString(R.string.watch_not_online));
		} else if (status == Constants.Status.DEVICE_NOT_REGISTED) {
			showToast(getString(R.string.not_online_device));
		} else if (status == Constants.Status.kDevCancleBound) {
			showToast(getString(R.string.bind_failed)+" 设备取消绑定");
		} else if (status == Constants.Status.USER_TOKEN_KEY_WRONG) {
			showToast(R.string.login_in_other);
			HealthDayApplication.getInstance().AppExit(true);
		} else {
			showToast("状态码：" + status);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNetStateChange(EventCenter center){
		HealthDayLog.i(TAG, "center:" + center.toString());
		// Only netState events change the banner, and they reach this method only for subclasses
		// registered with EventBus.
		if (center != null && "netState".equals(center.getMsg())) {
			// code 0: network unavailable
			layout_net.setVisibility(center.getCode() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Subclasses return true to receive events such as netState.
	 */
	protected boolean isRegisterEventBus(){
		return false;
	}

	/**
	 * Unchecked cast: a wrong target type fails with ClassCastException where the result is
	 * assigned.
	 */
	protected <T extends View> T findView (int id) {
		return (T) findViewById(id);
	}

	protected <T extends View> T findView (int id, View view) {
		return (T) view.findViewById(id);
	}

	protected void goToActivity(Class<?> clazz){
		Intent i = new Intent(this,clazz);
		startActivity(i);
	}

	protected void goToActivity(Class<?> clazz,Bundle bundle){
		Intent i = new Intent(this,clazz);
		if(bundle!=null){
			i.putExtras(bundle);
		}
		startActivity(i);
	}

	/**
	 * Changes the component of the given intent itself, keeping its extras.
	 */
	protected void goToActivity(Class<?> clazz,Intent intent){
		intent.setClass(this,clazz);
		startActivity(intent);
	}

	/**
	 * Starts the target screen and finishes this one.
	 */
	protected void goToThenKill(Class<?> clazz) {
		goToActivity(clazz);
		finish();
	}

	protected void goToForResult(Class<?> clazz,int requestCode){
		Intent i = new Intent (this,clazz);
		startActivityForResult(i,requestCode);
	}


}
