package com.dortemex.guardiancloud.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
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

/**
 * The listen (monitor) pane of the device settings: the phone number the watch calls back so the
 * family can listen in, sent with cmd kAppSetMonitorPhoneReq (210); the number last set is kept
 * per device.
 */
public class ListenSettingsFragment extends BaseFragment {
	private static final String TAG = "ListenSettingsFragment";
	WSettings mWSettings = null;
	private RelativeLayout listenLayout;
	private TextView listenTv;

	public ListenSettingsFragment() {
	}

	public ListenSettingsFragment(WSettings settings) {
		this.mWSettings = settings;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.listen_settings_layout, null);
		listenLayout = (RelativeLayout) view.findViewById(R.id.listen_phone_layout);
		listenLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				if (mWSettings != null) {
					showListenDialog(mWSettings.getDid());
				}
			}
		});
		listenTv = (TextView) view.findViewById(R.id.listen_phone_summary);

		mHandler = new MyHandler(getActivity());

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateListenSummary();
	}

	private static String prefKey(int did) {
		return "LISTEN_PHONE_" + did;
	}

	private void updateListenSummary() {
		if (isAdded()) {
			if (mWSettings != null) {
				String phone = Util.getPrefKeyValue(prefKey(mWSettings.getDid()), "");
				if (phone.length() > 0) {
					listenTv.setText(phone);
				} else {
					listenTv.setText(R.string.not_set);
				}
			} else {
				listenTv.setText(R.string.update_failed);
			}
		}
	}

	private void showListenDialog(final int did) {
		View listenView = View.inflate(getActivity(), R.layout.set_listen_phone_layout, null);
		final EditText phoneEdit = (EditText) listenView.findViewById(R.id.listen_phone_edit);
		phoneEdit.setText(Util.getPrefKeyValue(prefKey(did), ""));

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.listen_settings);
		builder.setView(listenView);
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
				setListenPhone(did, phoneEdit.getText().toString());
			}
		});
		builder.create().show();
	}

	private void setListenPhone(final int did, final String phone) {
		String jsonData;
		try {
			JSONObject obj = HealthDayApplication.getBaseJson(Constants.CMD.kAppSetMonitorPhoneReq);
			JSONObject jobj = new JSONObject();
			jobj.put("did", did);
			jobj.put("phone", phone);
			obj.put("body", jobj);
			jsonData = obj.toString();
			HealthDayLog.i(TAG, "setListenPhone jsonData=" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		showProgressDialog();
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dismissDialog();
				try {
					String result = new String(responseBody);
					HealthDayLog.i(TAG, "setListenPhone=success" + result);
					int status = new JSONObject(result).getInt("status");
					if (status == 0) {
						Util.setPrefKeyValue(prefKey(did), phone);
						updateListenSummary();
						showToast(R.string.set_success);
					} else if (status == 12) {
						showToast(R.string.watch_not_online);
					} else {
						showToast(R.string.set_fail);
						handleStatus(status);
					}
				} catch (Exception e) {
					HealthDayLog.e(TAG, e.toString());
					showToast(R.string.data_parsing_exception);
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				HealthDayLog.i(TAG, "=setListenPhone=onFailure====");
				dismissDialog();
				showToast(R.string.set_fail);
			}
		});
	}
}
