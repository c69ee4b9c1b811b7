/*
 * Shows a device's blood-pressure alarm range and alarm switch, both taken from a WSettings
 * object, and sends the user's changes to the app server. Tapping the range row opens a dialog
 * with four spinners. Pressing OK passes the chosen values to setBpRange, and toggling the
 * checkbox calls setBpAlarm. Each request builds a JSON body on top of
 * HealthDayApplication.getBaseJson and posts it with HttpUtil. mWSettings and the local database
 * are changed only when the reply has status 0; otherwise the views are redrawn from the unchanged
 * settings. Around each request, handler message 1 is scheduled 800 ms ahead and message 2 is sent
 * when any response arrives.
 */
package com.dortemex.guardiancloud.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.MySpinnerAdapter;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.bean.WSettings;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class BpSettingsFragment extends BaseFragment {
	private static final String TAG = "DataFragment";
	private RelativeLayout bpRangeLayout;
	private TextView bpRangeTv;
	/**
	 * Format string loaded in onCreateView; updateBpRangeSummary fills it with diastolic low,
	 * diastolic up, systolic low and systolic up, in that order.
	 */
	String mBpRangeSummary;
	private CheckBox mWarnningCheck;
	/**
	 * Value shown at spinner position 0, so position = value - 30 and value = position + 30; for
	 * example, 120 sits at position 90.
	 */
	private final int START_INDEX = 30;
	private TextView bpWarnTv;
	WSettings mWSettings = null;
	/**
	 * Rebuilt every time the dialog opens, holding the 221 strings "30" to "250", one per spinner
	 * position.
	 */
	List<String> spnValueList;
	Cursor cursorWs;
	/**
	 * True only while updateBpAlarm sets the checkbox from code, so the change listener does not
	 * treat that change as a user toggle and send a request.
	 */
	private boolean mUpdatingAlarmCheck = false;

	public BpSettingsFragment() {

	}

	/**
	 * The alarm refresh uses mWSettings directly and assumes a non-null value was supplied here
	 * or through updateWSetting.
	 */
	public BpSettingsFragment(WSettings ws) {
		this.mWSettings = ws;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with no parent; the fragment manager attaches the returned view.
		View view = inflater.inflate(R.layout.bp_settings_layout, null);
		bpRangeLayout = (RelativeLayout) view.findViewById(R.id.bp_range_layout);
		bpRangeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWSettings != null)
					showRangeDialog(mWSettings);
			}
		});
		bpRangeTv = (TextView) view.findViewById(R.id.bp_range_summary);
		
		mWarnningCheck = (CheckBox) view.findViewById(R.id.bp_warnning_check);
		// Like the click listeners, this checks mWSettings for null, so the view can be created
		// before settings are set.
		mWarnningCheck.setChecked(mWSettings != null && mWSettings.isBpAlarmEnable());
		mWarnningCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mWSettings != null && !mUpdatingAlarmCheck)
					setBpAlarm(mWSettings.getDid(), isChecked);
			}
		});
		
		mBpRangeSummary = getString(R.string.bp_range_up_low);
		// A fresh handler is made with each view; both request methods post messages 1 and 2 to
		// it.
		mHandler=new MyHandler(getActivity());
		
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
	
	/**
	 * Replaces the shown settings and redraws both the summary and the checkbox, but only if the
	 * fragment is attached; otherwise onCreateView and onResume read the new object later.
	 */
	public void updateWSetting(WSettings ws) {
		mWSettings = ws;
		updateBpRangeSummary();
		updateBpAlarm();
	}

	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		// Redrawn on every resume so values stored while the fragment was paused appear.
		updateBpRangeSummary();
	}

	private void updateBpRangeSummary() {
		// Needs bpRangeTv and mBpRangeSummary, which onCreateView sets, and a non-null settings
		// object; otherwise nothing is drawn.
		if (isAdded() && mWSettings != null) {
			bpRangeTv.setText(String.format(mBpRangeSummary,
					mWSettings.getBpDisaLow(), mWSettings.getBpDisaUp(), mWSettings.getBpSysLow(),
					mWSettings.getBpSysUp()));
		}
	}
	
	private void updateBpAlarm() {
		if (isAdded()) {
			mUpdatingAlarmCheck = true;
			// setChecked runs onCheckedChanged at once, while the guard flag is still true, so no
			// request goes out; the flag is cleared right after.
			mWarnningCheck.setChecked(mWSettings.isBpAlarmEnable());
			mUpdatingAlarmCheck = false;
		}
	}

	/**
	 * The parameter hides the field of the same name, so the dialog reads the object passed in,
	 * which is the field's value at click time.
	 */
	private void showRangeDialog(final WSettings mWSettings) {
		View rangeView = View.inflate(getActivity(), R.layout.set_bp_range_layout, null);
		final Spinner diastolicLowSp = (Spinner) rangeView.findViewById(R.id.diastolic_low_sp);
		final Spinner diastolicUpSp = (Spinner) rangeView.findViewById(R.id.diastolic_up_sp);
		final Spinner systolicLowSp = (Spinner) rangeView.findViewById(R.id.systolic_low_sp);
		final Spinner systolicUpSp = (Spinner) rangeView.findViewById(R.id.systolic_up_sp);
		spnValueList = new ArrayList<String>();

		// spinner position 0 corresponds to START_INDEX
		for (int i = 30; i <= 250; i++) {
			spnValueList.add(String.format("%1$d", i));
		}

		diastolicLowSp.setAdapter(new MySpinnerAdapter(getActivity(), spnValueList));
		// The listeners do nothing; the four values are read only when OK is pressed.
		diastolicLowSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// A stored value of 60 selects position 30, which shows "60".
		diastolicLowSp.setSelection(mWSettings.getBpDisaLow() - START_INDEX);

		diastolicUpSp.setAdapter(new MySpinnerAdapter(getActivity(), spnValueList));
		diastolicUpSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		diastolicUpSp.setSelection(mWSettings.getBpDisaUp() - START_INDEX);

		systolicLowSp.setAdapter(new MySpinnerAdapter(getActivity(), spnValueList));
		systolicLowSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		systolicLowSp.setSelection(mWSettings.getBpSysLow() - START_INDEX);

		systolicUpSp.setAdapter(new MySpinnerAdapter(getActivity(), spnValueList));
		systolicUpSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		systolicUpSp.setSelection(mWSettings.getBpSysUp() - START_INDEX);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.blood_pressure_range);
		builder.setView(rangeView);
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
				// Positions convert back to values here, so position 90 becomes 120.
				int sysUp = systolicUpSp.getSelectedItemPosition() + START_INDEX;
				int sysLow = systolicLowSp.getSelectedItemPosition() + START_INDEX;
				int disaUp = diastolicUpSp.getSelectedItemPosition() + START_INDEX;
				int disaLow = diastolicLowSp.getSelectedItemPosition() + START_INDEX;

				// The settings object is not changed here; setBpRange changes it only after the
				// server accepts the values.
				setBpRange(mWSettings.getDid(), sysUp, sysLow, disaUp, disaLow);
			}
		});
		builder.create().show();
	}
	
	/**
	 * Sends the alarm on/off change for device did; isCheck is the value stored locally once the
	 * server accepts it.
	 */
	private void setBpAlarm(final int did, final boolean isCheck) {
		String jsonData = null;

		try {
			JSONObject jo = HealthDayApplication.getBaseJson(Constants.CMD.kAppSettingReq);
			JSONObject body = new JSONObject();
			body.put("did", did);
			body.put("cmd", Constants.SETTINGS_CMD_BP_ALARM);
			// Read from the checkbox when the request is built; when called from the change
			// listener this equals isCheck.
			body.put("alarm", mWarnningCheck.isChecked() ? 1 : 0);
			
			jo.put("body", body);
			jsonData = jo.toString();
			HealthDayLog.i(TAG, "setBpAlarm jsonData=" + jsonData);
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}

		StringEntity se = null;
		try {
			// Builds a UTF-8 body for the JSON post; if the encoding fails, the request is dropped
			// and only a log entry remains.
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}

		// Message 1 is delayed 800 ms. Message 2 is sent on both success and failure, so every
		// request that is posted is followed by message 2.
		mHandler.sendEmptyMessageDelayed(1, 800);
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				mHandler.sendEmptyMessage(2);
				try {
					// Decoded with the platform default charset before JSON parsing.
					String result = new String(responseBody);
					JSONObject jo = new JSONObject(result);
					HealthDayLog.i(TAG, "setBpAlarm=" + result);
					// getInt throws if "status" is missing or not a number, and the catch below
					// then reports a parsing error.
					int status = jo.getInt("status");
					if (status == 0) {
						// The in-memory settings and the database row change together, and only on
						// status 0.
						mWSettings.setBpAlarm(isCheck ? 1 : 0);
						HealthControl.getInstance().updateWSettingsByWS(mWSettings);
						showToast(R.string.set_success);
					} else {
						// On a rejected change the checkbox is reset from the stored settings
						// without sending a new request.
						updateBpAlarm();
						showToast(R.string.set_fail);
					}
				} catch (Exception e) {
					HealthDayLog.e(TAG, e.toString());
					// getString needs an attached fragment, so the parsing-error toast is skipped
					// once the fragment is detached.
					if (isAdded())
						showToast(getString(R.string.data_parsing_exception));
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "=setHrAlarm=onFailure====");
				mHandler.sendEmptyMessage(2);
				// The checkbox returns to the stored state without sending a new request.
				updateBpAlarm();
			}
		});

	}

	/**
	 * Sends the four limits as a nested "bplimit" object under the upper/lower keys. The values go
	 * as chosen, with no check that each lower limit is below its upper limit.
	 */
	private void setBpRange(final int did, final int sysUp, final int sysLow, final int disaUp,
			final int disaLow) {
		String jsonData = null;

		try {
			JSONObject jo = HealthDayApplication.getBaseJson(Constants.CMD.kAppSettingReq);
			JSONObject body = new JSONObject();
			body.put("did", did);
			body.put("cmd", Constants.SETTINGS_CMD_BP_LIMIT);
			JSONObject bpRange = new JSONObject();
			bpRange.put("sbpupper", sysUp);
			bpRange.put("sbplower", sysLow);
			bpRange.put("dbpupper", disaUp);
			bpRange.put("dbplower", disaLow);
			body.put("bplimit", bpRange);

			jo.put("body", body);
			jsonData = jo.toString();
			HealthDayLog.i(TAG, "setBpRange jsonData=" + jsonData);
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}

		StringEntity se = null;
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}

		mHandler.sendEmptyMessageDelayed(1, 800);
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						mHandler.sendEmptyMessage(2);
						try {
							String result = new String(responseBody);
							JSONObject jo = new JSONObject(result);
							HealthDayLog.i(TAG, "setBpRange=" + result);
							int status = jo.getInt("status");
							if (status == 0) {
								// The accepted values are copied into the shared settings object,
								// saved, and then shown in the summary.
								mWSettings.setBpSysUp(sysUp);
								mWSettings.setBpSysLow(sysLow);
								mWSettings.setBpDisaUp(disaUp);
								mWSettings.setBpDisaLow(disaLow);
								HealthControl.getInstance().updateWSettingsByWS(mWSettings);
								updateBpRangeSummary();
								showToast(R.string.set_success);
							} else {
								// On a rejected change the summary is redrawn from the unchanged
								// settings, so the dialog's choices are dropped.
								updateBpRangeSummary();
								showToast(R.string.set_fail);
							}
						} catch (Exception e) {
							HealthDayLog.e(TAG, e.toString());
							showToast(R.string.data_parsing_exception);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "=setBpRange=onFailure====");
						mHandler.sendEmptyMessage(2);
						// On a network failure the summary keeps showing the stored values and no
						// toast appears.
						updateBpRangeSummary();
					}
				});

	}
}
