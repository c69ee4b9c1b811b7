/*
 * Shows up to three emergency phone numbers as a summary, and lets the user edit them together
 * with a help message in a dialog that sends the values to the app server. Settings come in
 * through a constructor or updateWSetting. The summary is redrawn on resume and after failed
 * sends. Tapping the emergency row calls showEmergencyDialog, whose OK button passes the four
 * edited texts to setSosInfo. setSosInfo posts a JSON request and reports progress and outcome
 * through mHandler messages, using the handler created in onCreateView.
 */
package com.dortemex.guardiancloud.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.bean.WSettings;
import com.dortemex.guardiancloud.config.Constants;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SosSettingsFragment extends BaseFragment {
	private static final String TAG = "DataFragment";
	/**
	 * Null until supplied; while null, the row click does nothing and the summary shows the
	 * update-failed text.
	 */
	WSettings mWSettings = null;
	private RelativeLayout emergencyLayout;
	private TextView emergencyTv;
	Cursor cursorWs;

	public SosSettingsFragment() {
	}

	public SosSettingsFragment(WSettings settings) {
		this.mWSettings = settings;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.sos_settings_layout, null);
		emergencyLayout = (RelativeLayout) view.findViewById(R.id.emergency_phone_layout);
		emergencyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				if (mWSettings != null) {
					showEmergencyDialog(mWSettings);
				}
			}
		});
		emergencyTv = (TextView) view.findViewById(R.id.emergency_phone_summary);
		
		// setSosInfo posts to this handler, so it relies on onCreateView having run first.
		mHandler = new MyHandler(getActivity());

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
	
	public void updateWSetting(WSettings settings) {
		this.mWSettings = settings;
		updateSosSummary();
	}

	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		updateSosSummary();
	}

	private void updateSosSummary() {
		// Nothing is drawn until the fragment is attached, because getString and the text view
		// need it.
		if (isAdded()) {
			if (mWSettings != null) {
				String num1 = mWSettings.getSosNum1();
				String num2 = mWSettings.getSosNum2();
				String num3 = mWSettings.getSosNum3();
				String numStr1 = getString(R.string.number_one);
				String numStr2 = getString(R.string.number_two);
				String numStr3 = getString(R.string.number_three);
				StringBuilder sb = new StringBuilder();
				// Each non-empty number adds one line in the form label:number, with newlines only
				// between lines. For example, numbers empty, 123 and 456 give the number-two label
				// with 123, then the number-three label with 456 on the next line.
				if (num1 != null && num1.length() > 0) {
					sb.append(numStr1).append(":").append(num1);
				}
				if (num2 != null && num2.length() > 0) {
					if (sb.length() > 0)
						sb.append("\n");
					sb.append(numStr2).append(":").append(num2);
				}
				if (num3 != null && num3.length() > 0) {
					if (sb.length() > 0)
						sb.append("\n");
					sb.append(numStr3).append(":").append(num3);
				}
				// If all three numbers are null or empty, the not-set text is shown instead.
				if (sb.length() > 0) {
					emergencyTv.setText(sb.toString());
				} else {
					emergencyTv.setText(R.string.not_set);
				}
			} else {
				emergencyTv.setText(R.string.update_failed);
			}
		}
	}
	
	private void showEmergencyDialog(final WSettings set) {
		View sosView = View.inflate(getActivity(), R.layout.set_sos_emergency_layout, null);
		final EditText phoneOneEdit = (EditText) sosView.findViewById(R.id.phone_one_edit);
		final EditText phoneTwoEdit = (EditText) sosView.findViewById(R.id.phone_two_edit);
		final EditText phoneThreeEdit = (EditText) sosView.findViewById(R.id.phone_three_edit);
		final EditText sosSmsEdit = (EditText) sosView.findViewById(R.id.help_sms_edit);
		
		// The fields start from the stored values, so pressing OK with no edits resends the
		// current numbers and message.
		phoneOneEdit.setText(set.getSosNum1());
		phoneTwoEdit.setText(set.getSosNum2());
		phoneThreeEdit.setText(set.getSosNum3());
		sosSmsEdit.setText(set.getSosSms());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.sos_settings);
		builder.setView(sosView);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String num1 = phoneOneEdit.getText().toString();
				String num2 = phoneTwoEdit.getText().toString();
				String num3 = phoneThreeEdit.getText().toString();
				String sms = sosSmsEdit.getText().toString();
				// All four texts are sent as typed, empty ones included; mWSettings itself is not
				// updated here.
				setSosInfo(set.getDid(), num1, num2, num3, sms);
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	private void setSosInfo(final int did, final String num1, final String num2, final String num3, final String sms) {
		JSONObject obj;
		String jsonData;
		JSONObject jobj;
		JSONObject jobjSos;
		try {
			// The body holds did, the SOS command, and an sos object with sos1, sos2, sos3 and
			// soscontent.
			obj = HealthDayApplication.getBaseJson(Constants.CMD.kAppSettingReq);
			jobj = new JSONObject();
			jobj.put("did", did);
			jobj.put("cmd", Constants.SETTINGS_CMD_SOS);
			
			jobjSos = new JSONObject();
			jobjSos.put("sos1", num1);
			jobjSos.put("sos2", num2);
			jobjSos.put("sos3", num3);
			jobjSos.put("soscontent", sms);
			
			jobj.put("sos", jobjSos);
			obj.put("body", jobj);
			jsonData = obj.toString();
			HealthDayLog.i(TAG, "setSosInfo jsonData=" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			// Returning here skips the handler messages entirely.
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData , "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		final String sendingWatchStr = getActivity().getString(R.string.sending_to_watch);
		// Message 1 is posted with an 800 ms delay before the post; status 0 later sends message
		// 3, and every other outcome sends message 2.
		mHandler.sendEmptyMessageDelayed(1, 800);
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se , "application/json" , new AsyncHttpResponseHandler() {
	        @Override
	        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	        	try {
	        		String result = new String(responseBody);
	        		JSONObject ret = new JSONObject(result);
	        		HealthDayLog.i(TAG, "setSosInfo=success" + result);
	        		int status = ret.getInt("status");
	        		if (status == 0) {
	        			Message msgDone = mHandler.obtainMessage(3);
		        		Bundle bundleDone = new Bundle();
		        		bundleDone.putString("MSG_CONTENT", sendingWatchStr);
		    			msgDone.setData(bundleDone);
		        		mHandler.sendMessage(msgDone);
	        		} else if (status == 12) {
	        			mHandler.sendEmptyMessage(2);
	        			updateSosSummary();
	        			showToast(R.string.watch_not_online);
	        		} else {
	        			mHandler.sendEmptyMessage(2);
	        			updateSosSummary();
	        			showToast(R.string.set_fail);
	        			handleStatus(status);
	        		}
	        	} catch (Exception e) {
	        		HealthDayLog.e(TAG, e.toString());
	        		mHandler.sendEmptyMessage(2);
	        		showToast(R.string.data_parsing_exception);
	        	}
	        }
	        @Override
	        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
	        	HealthDayLog.i(TAG, "=setSosInfo=onFailure====");
	        	mHandler.sendEmptyMessage(2);
	        	updateSosSummary();
	        	showToast(R.string.set_fail);
	        }
		});
	} 
}
