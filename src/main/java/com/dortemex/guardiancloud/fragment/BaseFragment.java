/*
 * Gives fragments a handler-driven progress dialog, toast helpers and status-code handling.
 * Subclasses must assign mHandler, as EnvoyMineFragment does in onCreateView; until then
 * showProgressDialog and dismissDialog do nothing. All dialog work happens in
 * MyHandler.handleMessage on the handler's thread, and onDestroy drops queued messages and cancels
 * any dialog still open.
 */
package com.dortemex.guardiancloud.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.R;

import java.lang.ref.WeakReference;

public class BaseFragment extends Fragment {
	public final static int SHOW_PROGRESS_DIALOG = 1;
	public final static int DIS_PROGRESS_DIALOG = 2;
	public final static int UPDATE_PROGRESS_DIALOG_MSG = 3;
	
	public MyHandler mHandler;
	/**
	 * Queues a show; a dismiss sent before it is handled drops it.
	 */
	protected void showProgressDialog(){
		if(mHandler!= null){
			mHandler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
		}
	} 
	
	public void dismissDialog(){
		if(mHandler!= null){
			mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
		}
	} 
	
	@Override
	public void onDestroy() {
		if(mHandler!= null){
			mHandler.removeCallbacksAndMessages(null);
			mHandler.releaseDialog();
		}
		super.onDestroy();
	}
	
	public void showToast(int resId){
		Context mContext = getActivity();
		if(mContext!=null){
			Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void showToast(String strToast){
		Context mContext = getActivity();
		if(mContext!=null){
			Toast.makeText(mContext, strToast, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Built without a Looper argument, so it runs on the thread that creates it; the activity is
	 * held weakly, and once it is gone every message is ignored.
	 */
	public class MyHandler extends Handler{
	    private final WeakReference<Activity> mActivity;
	    ProgressDialog dialog= null;
	    /**
	     * Posted 60 seconds after each update message; it asks for a dismiss only if a dialog is
	     * still showing when it runs.
	     */
	    private final Runnable autoDismiss = new Runnable() {
			@Override
			public void run() {
				if(dialog!= null && dialog.isShowing()){
					mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
				}
			}
		};
	    public MyHandler(Activity activity) {
	    	HealthDayLog.i("BaseFragment", "MyHandler===>"+activity);
	    	mActivity = new WeakReference<Activity>(activity);  
	    }
	    
	    public void releaseDialog(){
	    	if(dialog != null){
	    		dialog.cancel();
	    		dialog= null;
	    	}
	    }
	    
		@Override
		public void handleMessage(Message msg) {
			HealthDayLog.i("BaseFragment", "handleMessage===>"+msg.what);
			if(mActivity.get()!= null){
				switch(msg.what){
				case SHOW_PROGRESS_DIALOG:
					// An existing dialog is reused, so repeated show messages open at most one.
					if(dialog == null){
						dialog = new ProgressDialog(mActivity.get());
						dialog.setCancelable(true);
						dialog.setIndeterminate(false);
						dialog.setMessage(mActivity.get().getText(R.string.wait_for_moment));
					}
					dialog.show();
					break;
				case DIS_PROGRESS_DIALOG:
					removeMessages(SHOW_PROGRESS_DIALOG);
					if(mHandler != null){
						// Also cancels a pending auto-dismiss, which would otherwise close a
						// dialog shown later.
						mHandler.removeCallbacks(autoDismiss);
					}
					if(dialog != null){
						dialog.dismiss();
						dialog= null;
					}
					break;
				case UPDATE_PROGRESS_DIALOG_MSG:
					if(dialog == null){
						// The text comes from the message data under MSG_CONTENT; an existing
						// dialog only has its text changed.
						String msgContent= msg.getData().getString("MSG_CONTENT");
						dialog = new ProgressDialog(mActivity.get());
						dialog.setCancelable(true);
						dialog.setIndeterminate(false);
						dialog.setMessage(msgContent);
					}else {
						String msgContent= msg.getData().getString("MSG_CONTENT");
						dialog.setMessage(msgContent);
					}
					dialog.show();
					mHandler.postDelayed(autoDismiss,1000*60);
					break;
				}
			}
		}
	}
	
	/**
	 * Turns a server status code into a toast: listed codes map to string resources, 18 also exits
	 * the app through AppExit(true), and any other code is shown as raw text after the label 状态码.
	 * Nothing happens once the fragment is detached.
	 */
	public void handleStatus(int status){
		Context mContext = getActivity();
		if(mContext!=null){
			if(status==2){
				showToast(getString(R.string.system_error));
			}else if(status==15){
				showToast(getString(R.string.user_not_exist));
			}else if(status==23){
				showToast(getString(R.string.verifycode_error));
			}else if(status==21){
				showToast(getString(R.string.verifycode_be_overdue));
			}else if(status==12){
				showToast(getString(R.string.watch_not_online));
			}else if(status==4){
				showToast(getString(R.string.not_online_device));
			}else if(status==201){
				showToast(getString(R.string.bind_failed)+" 设备取消绑定");
			}else if(status==18){
				showToast(R.string.login_in_other);
				HealthDayApplication.getInstance().AppExit(true);
			}else {
				showToast("状态码："+status);
			}
		}
	}
}
