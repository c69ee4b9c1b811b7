/*
 * Runs the settings screen for one device, whose id comes from the DEV_DID intent extra: a menu
 * list on the left and one settings fragment on the right. onCreate loads the member row
 * (finishing if there is none), loads any cached settings, registers a receiver and posts a server
 * query. The receiver reloads the cache when told settings changed, and handles push results for
 * this device by showing a toast and querying the server again with the push type. When that reply
 * comes back, updateByMqttMsg dismisses the waiting fragment's dialog. The list's checked position
 * decides which fragment field is treated as the live one.
 */
package com.dortemex.guardiancloud;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.bean.WSettings;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.fragment.BgSettingsFragment;
import com.dortemex.guardiancloud.fragment.BpSettingsFragment;
import com.dortemex.guardiancloud.fragment.HrSettingsFragment;
import com.dortemex.guardiancloud.fragment.LeaveMsgSettingsFragment;
import com.dortemex.guardiancloud.fragment.ListenSettingsFragment;
import com.dortemex.guardiancloud.fragment.PeSettingsFragment;
import com.dortemex.guardiancloud.fragment.PosSettingsFragment;
import com.dortemex.guardiancloud.fragment.SdT9sSettingsFragment;
import com.dortemex.guardiancloud.fragment.SedSettingsFragment;
import com.dortemex.guardiancloud.fragment.SlSettingsFragment;
import com.dortemex.guardiancloud.fragment.SosSettingsFragment;
import com.dortemex.guardiancloud.fragment.TeSettingsFragment;
import com.dortemex.guardiancloud.fragment.WhiteListSettingsFragment;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.service.HealthDayService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSettingsActivity extends BaseActivity {

	private static final String TAG = "DeviceSettingsActivity";
	TextView mABTitle;
	/**
	 * Each fragment field holds the last fragment created for its menu position and keeps it after
	 * another fragment replaces it, so callers pair a non-null check with the checked list
	 * position.
	 */
	HrSettingsFragment mHrSettingsFragment = null;
	PeSettingsFragment mPeSettingsFragment = null;
	PosSettingsFragment mPosSettingsFragment = null;
	SlSettingsFragment mSlSettingsFragment = null;
	BpSettingsFragment mBpSettingsFragment = null;
	BgSettingsFragment mBgSettingsFragment = null;
	TeSettingsFragment mTeSettingsFragment = null;
	SdT9sSettingsFragment mSdSettingsFragment = null;
	SedSettingsFragment mSedSettingsFragment = null;
	SosSettingsFragment mSosSettingsFragment = null;
	LeaveMsgSettingsFragment mLeaveMsgSettingsFragment = null;
	ListenSettingsFragment mListenSettingsFragment = null;
	WhiteListSettingsFragment mWhiteListSettingsFragment = null;
	ListView mListViewMenu;
	/**
	 * Device id from the DEV_DID extra, 0 when the extra is absent; updateWSettings skips the
	 * database reload unless it is positive.
	 */
	int mDid = 0;
	/**
	 * Settings for mDid; stays null until a cached row is found, and while it is null menu clicks
	 * are ignored.
	 */
	WSettings mWSettings = null;
	MemberBean mMemberBean = null;
	private FragmentManager        fragmentManager;
	MyReceiver myReceiver;
	/**
	 * Message codes for mHandler: 1 shows the progress dialog and 2 dismisses it.
	 */
	public static final int SHOW_PROGRESS_DIALOG = 1;
	public static final int DIS_PROGRESS_DIALOG = 2;

	public final MyHandler mHandler = new MyHandler(this);
	
	/**
	 * Holds the activity through a WeakReference, so a queued or delayed message does not keep a
	 * finished activity reachable; the dialog lives only on this handler.
	 */
	public static class MyHandler extends Handler
	{
		ProgressDialog dialog = null;
		private final WeakReference<Activity> mActivity;  
		public MyHandler(Activity activity) {
			this.mActivity = new WeakReference<Activity>(activity);  
		}		
		
	    /**
	     * Cancels and forgets the dialog; called from onDestroy after queued messages are removed.
	     */
	    public void releaseDialog() {
	    	if (dialog != null) {
	    		dialog.cancel();
	    		dialog = null;
	    	}
	    }
	    
	    @Override
	    public void handleMessage(Message msg) {
	    	// Drops every message once the activity is gone or finishing, so no dialog is built on
	    	// a dead window.
	    	if (mActivity.get() == null || mActivity.get().isFinishing())
	    		return;
	    	
	    	switch (msg.what) {
	    	case SHOW_PROGRESS_DIALOG:
	    		// Reuses an existing dialog, so a repeated show message never stacks a second one.
	    		if (dialog == null) {
	    			dialog = new ProgressDialog(mActivity.get());
	    			dialog.setCancelable(true);
	    			dialog.setIndeterminate(false);
	    			dialog.setMessage("请稍侯...");
	    		}
	    		dialog.show();
	    		break;
	    		
	    	case DIS_PROGRESS_DIALOG:
	    		// Removes a still-pending delayed show first: if the reply arrives 300 ms after
	    		// the post, the 800 ms show message is discarded and the dialog never appears.
	    		removeMessages(SHOW_PROGRESS_DIALOG);
	    		if (dialog != null) {
	    			dialog.dismiss();
	    			dialog = null;
	    		}
	    		break;

	    	default:
	    		break;
	    	}	
	    }
	}	

	/**
	 * Handles two broadcast actions, both registered in onCreate and unregistered in onDestroy.
	 */
	private class MyReceiver extends BroadcastReceiver
	{

		public void onReceive(Context context, Intent intent)
		{
			if("HEALTH_CURRENT_WSETTINGS_ACTION".equals(intent.getAction()))
			{
				HealthDayLog.i(TAG,"currentWSettings change ======>");
				updateWSettings();
			}
            else if("SHY.PUSH.MSG_INTENT".equals(intent.getAction()))
			{
				// Each extra defaults to 0 when it is missing.
				int did = intent.getIntExtra("SHY.PUSH.MSG_DID",0);
				int result = intent.getIntExtra("SHY.PUSH.MSG_RESULT",0);
				int seqnum = intent.getIntExtra("SHY.PUSH.MSG_SEQNUM",0);
				int type = intent.getIntExtra("SHY.PUSH.MSG_TYPE",0);
				HealthDayLog.i(TAG,"MyReceiver=did="+did+", result="+result+", seqnum="+seqnum+", type="+type);
				// Pushes for other devices are ignored entirely, with no toast and no server
				// query.
				if (mDid == did) {
					// A result of 0 counts as success; any other value shows the generic failure
					// toast, whatever the type.
					if (result == 0) {
						String setOk = getString(R.string.set_success);
						// Type codes map to toasts: 16 pedometer timer, 17 sleep timer, 18 locate
						// timer, 19 heart-rate timer, 13 speed dial, 14 emergency phone, 12
						// sedentary reminder, 42 contacts. Any other successful type shows no
						// toast but still triggers the query below.
						switch(type) {
							case 16:
								showToast(getString(R.string.timer_pe_pref_title) + setOk);
								break;
							case 17:
								showToast(getString(R.string.sleep_detect_timer_set_ok) + setOk);
								break;
							case 18:
								showToast(getString(R.string.timer_locate_pref_title) + setOk);
								break;
							case 19:
								showToast(getString(R.string.timer_hr_pref_title) + setOk);
								break;
							case 13:
								showToast(getString(R.string.speed_dial) + setOk);
								break;
							case 14:
								showToast(getString(R.string.emergency_phone) + setOk);
								break;
							case 12:
								showToast(getString(R.string.sedentary_reminder) + setOk);
								break;
							case 42:
								Toast.makeText(DeviceSettingsActivity.this,"留言联系人" + setOk,Toast.LENGTH_SHORT).show();
								// Type 42 is shared by positions 10 and 12, so the checked
								// position picks which fragment closes its dialog and refreshes
								// its summary.
								if (mListViewMenu.getCheckedItemPosition() == 10 && mLeaveMsgSettingsFragment != null) {
									mLeaveMsgSettingsFragment.dismissDialog();
									mLeaveMsgSettingsFragment.updateSdSummary();
								} else if (mListViewMenu.getCheckedItemPosition() == 12 && mWhiteListSettingsFragment != null) {
									mWhiteListSettingsFragment.dismissDialog();
									mWhiteListSettingsFragment.updateSdSummary();
								}
								break;
						}
					} else {
						showToast(R.string.set_fail);
					}
					// Runs on success and on failure alike. Passing the push type instead of -1
					// means the reply skips the progress dialog and goes to updateByMqttMsg.
					queryWebSettings(mDid,type);
				}
			}
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.device_settings);
        
		mDid = getIntent().getIntExtra("DEV_DID", 0);
		// Takes only the first matching member row; if none is found the activity closes before
		// any receiver is registered.
		Cursor mCursor = HealthControl.getInstance().getMembersByDid(mDid);
		if (mCursor != null) {
			if(mCursor.moveToFirst()) {
				mMemberBean = new MemberBean(mCursor);
			}
			mCursor.close();
		}
		if (mMemberBean == null) {
			finish();
			return;
		}

		View view = initActionbar(R.layout.custom_actionbar_layout);
		mABTitle = (TextView) view.findViewById(R.id.custom_actionbar_title);
		mABTitle.setText(R.string.main_layout_settings_txt);
		ImageView btnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);

		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        fragmentManager = getFragmentManager();
		mListViewMenu = (ListView) findViewById(R.id.left_menu_settings);
		// Menu rows come from the settings_menu_items array, and their order must match the
		// positions used in the click switch, updateWSettings and updateByMqttMsg.
		mListViewMenu.setAdapter(new MyAdapter(this, getResources().getStringArray(R.array.settings_menu_items)));
		mListViewMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
				// Clicks do nothing until settings exist; each click builds a fresh fragment even
				// if the same position is tapped again.
				if (mWSettings != null) {
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					switch(position) {
					case 0:
						mHrSettingsFragment = new HrSettingsFragment(mWSettings);
						transaction.replace(R.id.right_content, mHrSettingsFragment);
						break;
					case 1:
						mPeSettingsFragment = new PeSettingsFragment(mWSettings);
						transaction.replace(R.id.right_content, mPeSettingsFragment);
						break;
					case 2:
						mPosSettingsFragment = new PosSettingsFragment(mWSettings);
						transaction.replace(R.id.right_content, mPosSettingsFragment);
						break;
					case 3:
						mSlSettingsFragment = new SlSettingsFragment(mWSettings);
						transaction.replace(R.id.right_content, mSlSettingsFragment);
						break;
					case 4:
						mBpSettingsFragment = new BpSettingsFragment(mWSettings);
						transaction.replace(R.id.right_content, mBpSettingsFragment);
						break;
					case 5:
						mBgSettingsFragment = new BgSettingsFragment(mWSettings);
						transaction.replace(R.id.right_content, mBgSettingsFragment);
						break;
					case 6:
						mTeSettingsFragment = new TeSettingsFragment(mWSettings);
						transaction.replace(R.id.right_content, mTeSettingsFragment);
						break;
					case 7:
						mSdSettingsFragment = new SdT9sSettingsFragment(mWSettings);
						transaction.replace(R.id.right_content, mSdSettingsFragment);
						break;
					case 8:
						mSedSettingsFragment = new SedSettingsFragment(mWSettings);
						transaction.replace(R.id.right_content, mSedSettingsFragment);
						break;
					case 9:
						mSosSettingsFragment = new SosSettingsFragment(mWSettings);
						transaction.replace(R.id.right_content, mSosSettingsFragment);
						break;
					case 10:
						// Positions 10 and 12 build their fragments from the device id alone, not
						// from the settings object.
						mLeaveMsgSettingsFragment = new LeaveMsgSettingsFragment(mWSettings.getDid());
						transaction.replace(R.id.right_content, mLeaveMsgSettingsFragment);
						break;
					case 11:
						mListenSettingsFragment = new ListenSettingsFragment(mWSettings);
						transaction.replace(R.id.right_content, mListenSettingsFragment);
						break;
					case 12:
						mWhiteListSettingsFragment = new WhiteListSettingsFragment(mWSettings.getDid());
						transaction.replace(R.id.right_content, mWhiteListSettingsFragment);
						break;
					}
					transaction.commit();
				}


			}

		});
		
		// Registration happens only after the member check passes, which is why onDestroy tests
		// myReceiver for null.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("HEALTH_CURRENT_WSETTINGS_ACTION");
		filter.addAction("SHY.PUSH.MSG_INTENT");
		registerReceiver(myReceiver,filter);

		// Must come after the receiver is registered, so a settings-changed broadcast caused by
		// this query's reply is not missed.
		getWSettingsByDeviceId(mDid);
		               
        //默认选中左侧对应的第一个选项
        if (mWSettings != null) {
            mListViewMenu.requestFocus(); 
            mListViewMenu.setItemChecked(0, true);
            mListViewMenu.setSelection(0);
            mListViewMenu.smoothScrollToPosition(0);

			FragmentTransaction transaction = fragmentManager.beginTransaction();
			mHrSettingsFragment = new HrSettingsFragment(mWSettings);
			transaction.replace(R.id.right_content, mHrSettingsFragment);
			transaction.commit();
        }		
	}
	
    /**
     * Loads cached settings for the device, then always asks the server, even when nothing was
     * cached. The cursor is always closed.
     */
    public void getWSettingsByDeviceId(int did) {
		Cursor mCurWSettings;
		mCurWSettings = HealthControl.getInstance().queryWSettingsByDevId(did);
		// If no row matches, mWSettings keeps its previous value, which is null on the first call.
		if (mCurWSettings != null && mCurWSettings.moveToFirst()) {
			mWSettings = new WSettings(mCurWSettings);
		}
		if (mCurWSettings != null)
			mCurWSettings.close();
		// The -1 type marks this as the initial load, so the delayed progress dialog is used.
		queryWebSettings(did, -1);
    }
	
	@Override
	protected void onDestroy() {
		HealthDayLog.d(TAG,"-->onDestroy");
		super.onDestroy();
		// Queued messages are cleared before the dialog is released, so a pending delayed show
		// cannot run afterwards.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.releaseDialog();
		if (myReceiver != null)
			unregisterReceiver(myReceiver);
	}

    /**
     * Reloads settings for mDid from the database and passes them to the fragment at the checked
     * menu position.
     */
    public void updateWSettings() {
		if (mDid > 0) {
			Cursor mCurWSettings;
			mCurWSettings = HealthControl.getInstance().queryWSettingsByDevId(mDid);
			// A missing row leaves the earlier mWSettings in place instead of clearing it.
			if (mCurWSettings != null && mCurWSettings.moveToFirst()) {
				mWSettings = new WSettings(mCurWSettings);
			}
			if (mCurWSettings != null)
				mCurWSettings.close();
		}
        if (mWSettings != null) {
        	int index = mListViewMenu.getCheckedItemPosition();
        	HealthDayLog.d(TAG,"-->index==="+index);
        	// A negative position means nothing is checked yet, as when the cache was empty at
        	// creation. In that case it selects position 0, shows a new heart-rate fragment and
        	// hands it the settings.
        	if (index < 0) {
	            mListViewMenu.requestFocus(); 
	            mListViewMenu.setItemChecked(0, true);
	            mListViewMenu.setSelection(0);
	            mListViewMenu.smoothScrollToPosition(0);

	            FragmentTransaction transaction = fragmentManager.beginTransaction();
	            mHrSettingsFragment = new HrSettingsFragment(mWSettings);
	            transaction.replace(R.id.right_content, mHrSettingsFragment);
	            transaction.commit();
	            mHrSettingsFragment.updateWSetting(mWSettings);        		
        	}
        	else if (index == 0 && mHrSettingsFragment != null) {
        		HealthDayLog.d(TAG,"-->index=ddd=="+index);
        		mHrSettingsFragment.updateWSetting(mWSettings);
        	} else if (index == 1 && mPeSettingsFragment != null) {
        		mPeSettingsFragment.updateWSetting(mWSettings);
        	} else if (index == 2 && mPosSettingsFragment != null) {
        		mPosSettingsFragment.updateWSetting(mWSettings);
        	} else if (index == 3 && mSlSettingsFragment != null) {
        		mSlSettingsFragment.updateWSetting(mWSettings);
        	} else if (index == 4 && mBpSettingsFragment != null) {
        		mBpSettingsFragment.updateWSetting(mWSettings);
        	} else if (index == 5 && mBgSettingsFragment != null) {
        		mBgSettingsFragment.updateWSetting(mWSettings);
        	} else if (index == 6 && mTeSettingsFragment != null) {
        		mTeSettingsFragment.updateWSetting(mWSettings);
        	} else if (index == 7 && mSdSettingsFragment != null) {
        		mSdSettingsFragment.updateWSetting(mWSettings);
        	} else if (index == 8 && mSedSettingsFragment != null) {
        		mSedSettingsFragment.updateWSetting(mWSettings);
        	} else if (index == 9 && mSosSettingsFragment != null) {
        		mSosSettingsFragment.updateWSetting(mWSettings);
        	}
        }
    }
	
    /**
     * Supplies one row per menu string and hides or shows the leave-message row based on the
     * member's device type.
     */
    public class MyAdapter extends BaseAdapter {
    	String[] mStrArray;
    	Context  mContext;
    	
    	public MyAdapter(Context context, String[] strArray) {
    		mContext = context;
    		mStrArray = strArray;
    	}
    	
		@Override
		public int getCount() {
			return mStrArray.length;
		}

		@Override
		public Object getItem(int position) {
			return mStrArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
    		// Recycled rows are reused, so visibility is set on every call rather than only when a
    		// row is inflated.
    		if (convertView == null) 
    			convertView = LayoutInflater.from(mContext).inflate(R.layout.settings_menu_item, null);
    		TextView mTextView = (TextView) convertView.findViewById(R.id.settings_title);
    		mTextView.setText(mStrArray[position]);

    		// the leave-message entry depends on the device type
    		if (position == 10) {
	    		// Device type 4097 shows the row at position 10 and type 1 hides it.
	    		if (4097 == mMemberBean.getDevicetype())
	    			convertView.setVisibility(View.VISIBLE);
	    		else if (1 == mMemberBean.getDevicetype()) {
	    			convertView.setVisibility(View.GONE);
	    		}
			} else
				convertView.setVisibility(View.VISIBLE);
    		
			return convertView;
		}
    	
    }

	/**
	 * Dismisses the open fragment's waiting dialog when the reply's push type matches the checked
	 * position: 0/19, 1/16, 2/18, 3/17, 7/13, 8/12 and 9/14. Any other pairing does nothing.
	 */
	public void updateByMqttMsg(int did,int type)
	{
		if (did == mDid) {
			
			int index = mListViewMenu.getCheckedItemPosition();
			if (index == 0 && 19 == type) {
        		HealthDayLog.d(TAG,"-->index=ddd=="+index);
        		mHrSettingsFragment.dismissDialog();
			} else if (index == 1 && 16 == type) {
        		mPeSettingsFragment.dismissDialog();
			} else if (index == 2 && 18 == type) {
        		mPosSettingsFragment.dismissDialog();
			} else if (index == 3 && 17 == type) {
        		mSlSettingsFragment.dismissDialog();
			} else if (index == 7 && 13 == type) {
        		mSdSettingsFragment.dismissDialog();
			} else if (index == 8 && 12 == type) {
        		mSedSettingsFragment.dismissDialog();
			} else if (index == 9 && 14 == type) {
        		mSosSettingsFragment.dismissDialog();
			}
		}
	}
	
	/**
	 * Posts a settings query (base JSON with body {"did": did}) to the app server.
	 * type -1 marks the initial load, which shows a delayed progress dialog; any other value is
	 * the push message type whose reply this refresh follows, and is routed to updateByMqttMsg
	 * instead of the dialog.
	 */
	public void queryWebSettings(final int did,final int type) {
		StringEntity se = null;
		String jsonData = "";
		JSONObject jsonObject;

		try {
		    // The base JSON carries the device-config request command; only the body with did is
		    // added here.
		    JSONObject jsonMain = HealthDayApplication.getBaseJson(Constants.CMD.kAppGetDevConfigReq);
		    jsonObject = new JSONObject();
		    jsonObject.put("did", did);
		    jsonMain.put("body", jsonObject);
		    jsonData = jsonMain.toString();
		    HealthDayLog.i(TAG, "queryWebSettings jsonData=" + jsonData);
		} catch (JSONException e1) {
		    HealthDayLog.e(TAG, e1.toString());
			return;
		}
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e1) {
		    HealthDayLog.e(TAG, e1.toString());
			return;
		}
		HealthDayLog.i(TAG, "==queryWebSettings==post==");
		// Delays the dialog by 800 ms so fast replies never flash it; the dismiss message in the
		// callbacks removes a show that is still pending.
		if (type == -1)
			mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS_DIALOG, 800);
		HttpUtil.post(this,Util.URI_APP_SERVER,se,"application/json",new AsyncHttpResponseHandler(){
		        
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
	            	// Dialog handling happens before the response is parsed, so it runs even when
	            	// the body is not valid JSON.
	            	if (type == -1)
	            		mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
	            	else {
	            		updateByMqttMsg(did,type);
	            	}
	            	String setStr = new String(data);
	            	HealthDayLog.i(TAG, "==onSuccess===="+setStr);
	            	try {
	    			     JSONObject jsonRsp = new JSONObject(setStr);
	    			     // Status 0 passes the body and the did to
	    			     // HealthDayService.successGetSettings; any other status shows the
	    			     // failed-settings toast.
	    			     int status = jsonRsp.getInt("status");
	    			     if (status == 0) {
		    			     HealthDayService hds = HealthDayService.getInstance();
		    		         JSONObject body = jsonRsp.getJSONObject("body");
		    		         hds.successGetSettings(did, body);
	    			     } else {
	    			    	 showToast(R.string.failed_get_settings);
	    			     }
	    			} catch (JSONException e) {
	    			     e.printStackTrace();
	    			}
	            }

	            @Override
	            public void onFailure(int statusCode, Header headers[], byte[] responseBody, Throwable error) {
	            	HealthDayLog.i(TAG, "=queryWebSettings=onFailure====");
	            	if (type == -1)
	            		mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
	            	else
	            		updateByMqttMsg(did,type);
	                // The network-failure toast appears for both the initial load and
	                // push-triggered refreshes.
	                showToast(R.string.failed_get_settings_by_net);
	            }
		});
	}
}
