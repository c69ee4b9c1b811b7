/*
 * Shows and edits a device's heart-rate settings held in a WSettings object: the alarm range, the
 * timed detection window with its interval, and the alarm switch. The summaries are refreshed on
 * resume, or when updateWSetting hands in a new object. Each row opens a dialog or toggles the
 * checkbox, and that builds a JSON request wrapped in a base command object and posts it to the
 * app server. On status 0, range and alarm changes are written into the shared WSettings and
 * stored through HealthControl, while failures redraw the views from the unchanged values. Nothing
 * runs until mWSettings is non-null, which only the one-argument constructor or updateWSetting
 * supplies.
 */
package com.dortemex.guardiancloud.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.bean.WSettings;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class HrSettingsFragment extends BaseFragment {
	private static final String TAG = "HrSettingsFragment";
	private RelativeLayout hrRangeLayout;
	private TextView hrRangeTv;
	private RelativeLayout hrTimerLayout;
	private TextView hrTimerTv;
	private CheckBox mWarnningCheck;
	WSettings mWSettings = null;
	/**
	 * Set while updateHrAlarm changes the checkbox in code, so the change listener does not send a
	 * request for a value that only mirrors stored state.
	 */
	private boolean mUpdatingAlarm = false;
	Cursor cursorWs;
	/**
	 * mHrRangeSummary takes the lower and then the upper limit; upperStr and lowerStr each take
	 * one integer and label the seek bars in the range dialog.
	 */
	String mHrRangeSummary, upperStr, lowerStr;
	String mHrTimerSummary;

	public HrSettingsFragment() {
		super();
	}

	/**
	 * A fragment with a non-default constructor is flagged by lint, so the warning is suppressed
	 * here. If the system recreates the fragment through the no-argument constructor, mWSettings
	 * is null until updateWSetting is called, which is why every handler checks it.
	 */
	@SuppressLint("ValidFragment")
	public HrSettingsFragment(WSettings s) {
		super();
		mWSettings = s;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hr_settings_layout, null);
		hrRangeLayout = (RelativeLayout) view.findViewById(R.id.hr_range_layout);
		hrRangeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWSettings != null) {
					showRangeDialog();
				}
			}
		});
		hrRangeTv = (TextView) view.findViewById(R.id.hr_range_summary);
		// The format strings are read once here so the seek bar listeners can format them without
		// looking up resources on each change.
		upperStr = getString(R.string.heart_rate_range_upper);
		lowerStr = getString(R.string.heart_rate_range_lower);
		mHrRangeSummary = getString(R.string.heartbeat_range_preference_summary);
		HealthDayLog.d(TAG, "-->onCreateView=" + mHrRangeSummary);
		
		hrTimerLayout = (RelativeLayout) view.findViewById(R.id.hr_timer_layout);
		hrTimerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWSettings != null) {
					showTimerDialog(mWSettings);
				}
			}
		});
		hrTimerTv = (TextView) view.findViewById(R.id.hr_timer_summary);
		mWarnningCheck = (CheckBox) view.findViewById(R.id.hr_warnning_check);
		// mWSettings may still be null here, since the no-argument constructor leaves it null.
		mWarnningCheck.setChecked(mWSettings != null && mWSettings.isHrAlarmEnable());
		mWarnningCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mWSettings != null && !mUpdatingAlarm) {
					setHrAlarm(mWSettings.getDid(), isChecked);
				}
			}
		});
		// mHandler must exist before any request is sent, because every network method posts
		// messages to it both before and after the request.
		mHandler = new MyHandler(getActivity());
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
	}

	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		
		super.onResume();
		// The summaries dereference mWSettings, so they are skipped until a settings object has
		// been given.
		if (mWSettings != null) {
			updateHrRangeSummary();
			updateHrTimerSummary();
			updateHrAlarm();
		}
	}

	@Override
	public void onDestroyView() {
		HealthDayLog.d(TAG, "-->onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		HealthDayLog.d(TAG, "-->onDetach");
		super.onDetach();
	}

	@Override
	public void onPause() {
		HealthDayLog.d(TAG, "-->onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
	}
	
	/**
	 * Can be called before the fragment is attached; the object is stored and the views are
	 * refreshed only when isAdded() is true, otherwise onResume draws them later.
	 */
	public void updateWSetting(WSettings s) {
		mWSettings = s;
		if(isAdded()){
			updateHrRangeSummary();
			updateHrTimerSummary();
			updateHrAlarm();
		}
	}

	/**
	 * Needs hrRangeTv from onCreateView and a non-null mWSettings. For example, low 50 and up 120
	 * fill the format as 50 then 120.
	 */
	private void updateHrRangeSummary() {
		HealthDayLog.d(TAG, "-->updateHrRangeSummary=" + hrRangeTv);
		HealthDayLog.d(TAG, "-->updateHrRangeSummary=" + mHrRangeSummary);
		hrRangeTv.setText(String.format(mHrRangeSummary, mWSettings.getHrLow(), mWSettings.getHrUp()));
	}

	/**
	 * update timer summary
	 */
	private void updateHrTimerSummary() {
		// getString below needs an attached fragment.
		if (!isAdded()) return;
		// A span of 0 means the timer is off. Otherwise only the first five characters of the
		// stored times are shown, so "08:00:00" becomes "08:00", and the span is passed as text.
		if (mWSettings.getHrSpan() == 0) {
			hrTimerTv.setText(R.string.timer_start_end_close_summary);
		} else {
			String summary = getString(R.string.timer_start_end_interval_summary);
			String sStart = mWSettings.getHrStart().substring(0, 5);
			StringBuilder sbEnd = new StringBuilder();
			sbEnd.append(mWSettings.getHrEnd().substring(0, 5));
			hrTimerTv.setText(String.format(summary, "" + sStart, sbEnd.toString(), mWSettings.getHrSpan() + ""));
		}

	}

	private void updateHrAlarm() {
		// The flag stays set only around setChecked; the listener fires synchronously inside it
		// and sees the flag.
		mUpdatingAlarm = true;
		mWarnningCheck.setChecked(mWSettings.isHrAlarmEnable());
		mUpdatingAlarm = false;
	}

	/**
	 * show heart rate range set dialog
	 */
	private void showRangeDialog() {
		View view = View.inflate(getActivity(), R.layout.set_range_layout, null);
		final TextView upperTxt = (TextView) view.findViewById(R.id.upper_limit_txt);
		final TextView lowerTxt = (TextView) view.findViewById(R.id.lower_limit_txt);
		final SeekBar upperSb = (SeekBar) view.findViewById(R.id.upper_limit_sb);
		final SeekBar lowerSb = (SeekBar) view.findViewById(R.id.lower_limit_sb);

		upperSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Labels are filled only through these listeners, so they are registered before
			// setProgress below.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				upperTxt.setText(String.format(upperStr, progress));
			}
		});
		lowerSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				lowerTxt.setText(String.format(lowerStr, progress));
			}
		});
		// setMax must come before setProgress; with the default maximum of 100, a stored upper
		// limit such as 150 would otherwise be clamped.
		upperSb.setMax(200);
		lowerSb.setMax(200);
		upperSb.setProgress(mWSettings.getHrUp());
		lowerSb.setProgress(mWSettings.getHrLow());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.heartbeat_range_preference_title).setView(view)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The two bars are independent, so the larger value is always sent as the
						// upper limit. For example, upper 60 and lower 120 are sent as upper 120
						// and lower 60.
						if (upperSb.getProgress() >= lowerSb.getProgress()) {
							setHrRange(mWSettings.getDid(), upperSb.getProgress(), lowerSb.getProgress());
						} else {
							setHrRange(mWSettings.getDid(), lowerSb.getProgress(), upperSb.getProgress());
						}
					}

				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * show timer detect dialog
	 */
	private void showTimerDialog(WSettings s) {
		View timerDetectView = View.inflate(getActivity(), R.layout.time_interval_select_layout, null);
		final TimePicker startPicker = (TimePicker) timerDetectView.findViewById(R.id.time_start_picker);
		final TimePicker endPicker = (TimePicker) timerDetectView.findViewById(R.id.time_end_picker);
		final EditText timerEdit = (EditText) timerDetectView.findViewById(R.id.time_interval_edit);
		startPicker.setIs24HourView(true);
		endPicker.setIs24HourView(true);
		
		// Shadows the field with the settings passed in, so the click handler below uses this
		// object.
		final WSettings mWSettings = s;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The stored times are read as "HH:mm..." text: "07:30:00" gives hour 7 from characters
		// 0-2 and minute 30 from characters 3-5. Shorter strings or non-digits there throw.
		startPicker.setCurrentHour(Integer.parseInt(mWSettings.getHrStart().substring(0, 2)));
		startPicker.setCurrentMinute(Integer.parseInt(mWSettings.getHrStart().substring(3, 5)));
		endPicker.setCurrentHour(Integer.parseInt(mWSettings.getHrEnd().substring(0, 2)));
		endPicker.setCurrentMinute(Integer.parseInt(mWSettings.getHrEnd().substring(3, 5)));
		timerEdit.setText("" + mWSettings.getHrSpan());
		builder.setTitle(R.string.timer_hr_pref_title);
		builder.setView(timerDetectView);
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
				// Clearing focus lets a value being typed into a picker field be taken before
				// getCurrentHour and getCurrentMinute are read.
				startPicker.clearFocus();
				endPicker.clearFocus();
				String s = timerEdit.getEditableText().toString();
				int interval = 0;
				// An empty field is taken as interval 0, which the summary shows as the timer
				// being off. Other text that is not an integer keeps the current span.
				if (s.length() > 0) {
					try {
						interval = Integer.parseInt(s);
					} catch (NumberFormatException e) {
						interval = mWSettings.getHrSpan();
					}
				}
				// a non-zero interval is at least 5
				if (interval > 0 && interval < 5) {
					// For example, "3" becomes 5, while "0" stays 0 and turns the timer off.
					interval = 5;
				}
				int start_hour = startPicker.getCurrentHour();
				int start_min = startPicker.getCurrentMinute();
				int end_hour = endPicker.getCurrentHour();
				int end_min = endPicker.getCurrentMinute();
				// Both calendars keep today's date and only carry the chosen time with seconds set
				// to 0, so 22:05 is sent as "22:05:00". The start and end are not compared, so an
				// end earlier than the start is sent as it is.
				Calendar a = Calendar.getInstance();
				Calendar b = Calendar.getInstance();
				a.set(Calendar.HOUR_OF_DAY, start_hour);
				a.set(Calendar.MINUTE, start_min);
				a.set(Calendar.SECOND, 0);
				b.set(Calendar.HOUR_OF_DAY, end_hour);
				b.set(Calendar.MINUTE, end_min);
				b.set(Calendar.SECOND, 0);
				String timeStart = Util.format24HourTime(getActivity(), a, "HH:mm:ss");
				String timeEnd = Util.format24HourTime(getActivity(), b, "HH:mm:ss");
				setHrTimer(mWSettings.getDid(), interval, timeStart, timeEnd);
			}

		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	// ======================NetWork===========================//
	/**
	 * set heart rate alarm switch
	 */
	private void setHrAlarm(int did, final boolean isCheck) {
		String jsonData;
		JSONObject jsonObject;
		JSONObject ptJsonObject;
		StringEntity se = null;
		try {
			// The request is the base object for the settings command, with "body" holding the
			// device id, the sub-command and the fields for that setting.
			ptJsonObject = HealthDayApplication.getBaseJson(Constants.CMD.kAppSettingReq);
			jsonObject = new JSONObject();
			jsonObject.put("did", did);
			jsonObject.put("cmd", Constants.SETTINGS_CMD_HR_ALARM);
			// Reads the checkbox itself; when called from the listener this equals isCheck, which
			// is what is saved on success.
			jsonObject.put("alarm", mWarnningCheck.isChecked() ? 1 : 0);
			ptJsonObject.put("body", jsonObject);
			jsonData = ptJsonObject.toString();
			HealthDayLog.i(TAG, "setHrAlarm jsonData=" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}

		// Message 1 is queued with an 800 ms delay before posting, and message 2 is sent as soon
		// as any response arrives.
		mHandler.sendEmptyMessageDelayed(1, 800);
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				mHandler.sendEmptyMessage(2);

				try {
					// Decodes the response with the platform default charset; a body that is not
					// JSON or has no "status" field falls into the catch and shows the parsing
					// toast.
					String str = new String(responseBody);
					JSONObject jsonObject = new JSONObject(str);
					HealthDayLog.i(TAG, "setHrAlarm=" + str);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						// Only a confirmed change is written to the shared settings and stored, so
						// the checkbox and the stored value agree.
						mWSettings.setHrAlarm(isCheck ? 1 : 0);
						HealthControl.getInstance().updateWSettingsByWS(mWSettings);
						showToast(R.string.set_success);
					} else {
						// Puts the checkbox back to the stored value without sending another
						// request, because updateHrAlarm sets the guard flag.
						updateHrAlarm();
						showToast(R.string.set_fail);
						handleStatus(status);
					}
				} catch (Exception e) {
					HealthDayLog.e(TAG, e.toString());
					showToast(R.string.data_parsing_exception);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "=setHrAlarm=onFailure====");
				mHandler.sendEmptyMessage(2);
				// A network failure also reverts the checkbox, but shows no toast.
				updateHrAlarm();
				
			}
		});
	}

	/**
	 * set heart rate range
	 */
	private void setHrRange(int did, final int hrUp, final int hrLow) {
		String jsonData;
		JSONObject jsonObject;
		JSONObject ptJsonObject;
		JSONObject hrLimitJsonObject;
		StringEntity se = null;
		try {
			ptJsonObject = HealthDayApplication.getBaseJson(Constants.CMD.kAppSettingReq);
			jsonObject = new JSONObject();
			jsonObject.put("did", did);
			jsonObject.put("cmd", Constants.SETTINGS_CMD_HR_LIMIT);
			hrLimitJsonObject = new JSONObject();
			hrLimitJsonObject.put("upper", hrUp);
			hrLimitJsonObject.put("lower", hrLow);
			jsonObject.put("hrlimit", hrLimitJsonObject);
			ptJsonObject.put("body", jsonObject);

			jsonData = ptJsonObject.toString();
			HealthDayLog.i(TAG, "setHrRange jsonData=" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		
		mHandler.sendEmptyMessageDelayed(1, 800);
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				mHandler.sendEmptyMessage(2);

				try {
					String str = new String(responseBody);
					JSONObject jsonObject = new JSONObject(str);
					HealthDayLog.i(TAG, "setHrRange=" + str);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						// The server accepted the range, so the values are copied into the shared
						// object, stored, and the summary is redrawn from them.
						mWSettings.setHrUp(hrUp);
						mWSettings.setHrLow(hrLow);
						HealthControl.getInstance().updateWSettingsByWS(mWSettings);
						updateHrRangeSummary();
						showToast(R.string.set_success);
					} else {
						// The summary was never changed before the request, so this redraws the
						// old range.
						updateHrRangeSummary();
						showToast(R.string.set_fail);
						handleStatus(status);
					}
				} catch (Exception e) {
					HealthDayLog.e(TAG, e.toString());
					showToast(R.string.data_parsing_exception);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "=setHrRange=onFailure==statusCode==" + statusCode + "==error=" + error.toString());
				mHandler.sendEmptyMessage(2);
				updateHrRangeSummary();
			}
		});
	}

	/**
	 * set heart rate detect timer
	 */
	private void setHrTimer(int did, final int span, final String start, final String end) {
		String jsonData;
		JSONObject jsonObject;
		JSONObject ptJsonObject;
		JSONObject timerJsonObject;
		StringEntity se = null;
		try {
			ptJsonObject = HealthDayApplication.getBaseJson(Constants.CMD.kAppSettingReq);
			jsonObject = new JSONObject();
			jsonObject.put("did", did);
			jsonObject.put("cmd", Constants.SETTINGS_CMD_HR_TIMER);
			timerJsonObject = new JSONObject();
			timerJsonObject.put("start", start);
			timerJsonObject.put("end", end);
			timerJsonObject.put("span", span);
			jsonObject.put("timing", timerJsonObject);
			ptJsonObject.put("body", jsonObject);
			jsonData = ptJsonObject.toString();
			HealthDayLog.i(TAG, "setHrTimer jsonData=" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		// The text is looked up while posting, so the callback only carries a string and does not
		// need the activity to find it.
		final String sendingWatchStr = getActivity().getString(R.string.sending_to_watch);

		mHandler.sendEmptyMessageDelayed(1, 800);
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				mHandler.sendEmptyMessage(2);

				try {
					String str = new String(responseBody);
					JSONObject jsonObject = new JSONObject(str);
					HealthDayLog.i(TAG, "setHrTimer=" + str);
					int status = jsonObject.getInt("status");
					// Unlike range and alarm, a status of 0 here does not change mWSettings or the
					// stored settings; the handler gets message 3 with the text under
					// "MSG_CONTENT".
					if (status == 0) {
						Message msgDone = mHandler.obtainMessage(3);
						Bundle bundleDone = new Bundle();
						bundleDone.putString("MSG_CONTENT", sendingWatchStr);
						msgDone.setData(bundleDone);
						mHandler.sendMessage(msgDone);
					} else if (status == 12) {
						mHandler.sendEmptyMessage(2);
						updateHrTimerSummary();
						showToast(R.string.watch_not_online);
					}else{
						mHandler.sendEmptyMessage(2);
						updateHrTimerSummary();
						showToast(R.string.set_fail);
						handleStatus(status);
					}
				} catch (Exception e) {
					HealthDayLog.e(TAG, e.toString());
					// Message 2 is sent again here as well as at the top of onSuccess; it is also
					// sent in the two non-zero branches above.
					mHandler.sendEmptyMessage(2);
					showToast(R.string.data_parsing_exception);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "=setHrTimer=onFailure====");
				mHandler.sendEmptyMessage(2);
				// On failure the summary is redrawn from the unchanged settings, and no toast is
				// shown.
				updateHrTimerSummary();
			}
		});
	}

}
