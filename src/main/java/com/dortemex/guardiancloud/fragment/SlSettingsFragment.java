/*
 * Shows a watch's sleep-detection schedule as a one-line summary, lets the user edit it in a
 * dialog, and sends the edit to the app server. The settings object comes in through a constructor
 * or updateWSetting. The summary is redrawn from it on resume and after failed sends. Tapping the
 * timer row opens showTimerDialog, whose OK button reads two 24-hour pickers and a checkbox and
 * passes them to setSlTimer. setSlTimer builds a JSON request, posts it asynchronously and reports
 * progress and outcome through mHandler messages, so onCreateView must have run first to create
 * that handler.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.bean.WSettings;
import com.dortemex.guardiancloud.config.Constants;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SlSettingsFragment extends BaseFragment {
	private static final String TAG = "SlSettingsFragment";
	/**
	 * Null until a constructor or updateWSetting supplies it; while null, the row click does
	 * nothing and the summary keeps its old text.
	 */
	WSettings mWSettings = null;
	private RelativeLayout slTimerLayout;
	private TextView slTimerTv;
	Cursor cursorWs;

	public SlSettingsFragment() {
	}

	public SlSettingsFragment(WSettings settings) {
		this.mWSettings = settings;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.sl_settings_layout, null);
		slTimerLayout = (RelativeLayout) view.findViewById(R.id.sl_timer_layout);
		slTimerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				if (mWSettings != null) {
					showTimerDialog(mWSettings);
				}
			}
		});
		slTimerTv = (TextView) view.findViewById(R.id.sl_timer_summary);
		
		// mHandler is created here rather than in onCreate, so every mHandler call in setSlTimer
		// depends on the view having been created; rebuilding the view replaces the handler.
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
		// If the fragment is not attached the redraw is skipped, and onResume draws the summary
		// later.
		updateSlTimerSummary();
	}

	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		updateSlTimerSummary();
	}

	private void updateSlTimerSummary() {
		// Guards against running before attachment, when the text view and resources are not
		// usable, and against missing settings.
		if (isAdded() && mWSettings != null) {
			if (!mWSettings.isSleepEnable()) {
				this.slTimerTv.setText(R.string.disable_summary);
			} else {
				// Show only "HH:mm" of the stored "HH:mm:ss" times
				String startText = mWSettings.getSleepStart().substring(0, 5);
				String endText = mWSettings.getSleepEnd().substring(0, 5);
				// Assumes both stored times are at least five characters long, or substring
				// throws; for example 22:30:00 and 06:00:00 display as 22:30 ~ 06:00.
				this.slTimerTv.setText(startText + " ~ " + endText);
			}
		}
	}
	
	private void showTimerDialog(final WSettings set) {
		View timerLocateView = View.inflate(getActivity(), R.layout.time_interval_select_layout, null);
		final TimePicker startPicker = (TimePicker) timerLocateView.findViewById(R.id.time_start_picker);
		final TimePicker endPicker = (TimePicker) timerLocateView.findViewById(R.id.time_end_picker);
		LinearLayout timeLayout = (LinearLayout) timerLocateView.findViewById(R.id.time_interval_layout);
		// The shared layout also offers interval selection; here the interval block is hidden and
		// the enable checkbox is shown instead.
		timeLayout.setVisibility(View.GONE);
		LinearLayout chkLayout = (LinearLayout) timerLocateView.findViewById(R.id.sleep_detect_enable_layout);
		chkLayout.setVisibility(View.VISIBLE);
		final CheckBox checkBox = (CheckBox) timerLocateView.findViewById(R.id.sleep_detect_enable_chk);
		checkBox.setChecked(set.isSleepEnable());
		
		startPicker.setIs24HourView(true);
		// Slices the stored HH:mm:ss text by position: for 22:30:00, characters 0-2 give hour 22
		// and characters 3-5 give minute 30. A non-numeric slice throws NumberFormatException
		// before the dialog opens.
		startPicker.setCurrentHour(Integer.parseInt(set.getSleepStart().substring(0,2)));
		startPicker.setCurrentMinute(Integer.parseInt(set.getSleepStart().substring(3,5)));
		endPicker.setIs24HourView(true);
		endPicker.setCurrentHour(Integer.parseInt(set.getSleepEnd().substring(0,2)));
		endPicker.setCurrentMinute(Integer.parseInt(set.getSleepEnd().substring(3,5)));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.sleep_detect_timer_pref_title);
		builder.setView(timerLocateView);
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
				// Clearing focus makes each picker commit a value still being typed into its
				// fields, so the reads below see it.
				startPicker.clearFocus();
				endPicker.clearFocus();
				int startHour = startPicker.getCurrentHour();
				int startMin = startPicker.getCurrentMinute();
				int endHour = endPicker.getCurrentHour();
				int endMin = endPicker.getCurrentMinute();
				// Only the time-of-day fields are set and seconds are zeroed; the date part is
				// today's, and the HH:mm:ss pattern carries no date.
				Calendar cala = Calendar.getInstance();
				Calendar calb = Calendar.getInstance();
				cala.set(Calendar.HOUR_OF_DAY, startHour);
				cala.set(Calendar.MINUTE, startMin);
				cala.set(Calendar.SECOND, 0);
				calb.set(Calendar.HOUR_OF_DAY, endHour);
				calb.set(Calendar.MINUTE, endMin);
				calb.set(Calendar.SECOND, 0);
				String startTime = Util.format24HourTime(getActivity(), cala, "HH:mm:ss");
				String endTime = Util.format24HourTime(getActivity(), calb, "HH:mm:ss");
				int chk = 0;
				// A checked box becomes 1 and an unchecked box 0, and the value travels as the
				// span field of the request.
				if (checkBox.isChecked()) chk = 1;
				// The request is built from the dialog values only. mWSettings is not changed
				// here, so the summary keeps the previous schedule until new settings arrive
				// through updateWSetting.
				setSlTimer(set.getDid(), chk, startTime, endTime);
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	private void setSlTimer(final int did, final int span, final String start, final String end) {
		JSONObject obj;
		String jsonData;
		JSONObject jobj;
		JSONObject jobjTiming;
		try {
			// The request nests did, the sleep-timer command, and a timing object holding start,
			// end and span under body, inside the base JSON built for the setting-request command.
			obj = HealthDayApplication.getBaseJson(Constants.CMD.kAppSettingReq);
			jobj = new JSONObject();
			jobj.put("did", did);
			jobj.put("cmd", Constants.SETTINGS_CMD_SL_TIMER);
			
			jobjTiming = new JSONObject();
			jobjTiming.put("start", start);
			jobjTiming.put("end", end);
			jobjTiming.put("span", span);
			
			jobj.put("timing", jobjTiming);
			obj.put("body", jobj);
			jsonData = obj.toString();
			HealthDayLog.i(TAG, "setSlTimer jsonData=" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			// A build failure returns before any handler message is posted.
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData , "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		// Both strings are resolved now, while the fragment is attached, for use inside the
		// asynchronous callbacks.
		final String sendingWatchStr = getActivity().getString(R.string.sending_to_watch);
		final String parsingErrorStr = getActivity().getString(R.string.data_parsing_exception);
		// Message 1 is posted with an 800 ms delay just before the request starts; every callback
		// path below then sends message 2 or message 3.
		mHandler.sendEmptyMessageDelayed(1, 800);
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se , "application/json" , new AsyncHttpResponseHandler() {
	        @Override
	        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	        	try {
	        		// Decodes the body with the platform default charset. A missing or non-integer
	        		// status makes getInt throw, which lands in the catch below.
	        		String result = new String(responseBody);
	        		JSONObject ret = new JSONObject(result);
	        		HealthDayLog.i(TAG, "setSlTimer=" + result);
	        		int status = ret.getInt("status");
	        		// Status 0 sends message 3 with the sending-to-watch text under MSG_CONTENT.
	        		// Status 12 and every other status send message 2, redraw the summary and show
	        		// a toast; only the other statuses also go on to handleStatus.
	        		if (status == 0) {
	        			Message msgDone = mHandler.obtainMessage(3);
		        		Bundle bundleDone = new Bundle();
		        		bundleDone.putString("MSG_CONTENT", sendingWatchStr);
		    			msgDone.setData(bundleDone);
		        		mHandler.sendMessage(msgDone);
	        		} else if (status == 12) {
	        			mHandler.sendEmptyMessage(2);
	        			updateSlTimerSummary();
	        			showToast(R.string.watch_not_online);
	        		} else {
	        			mHandler.sendEmptyMessage(2);
	        			updateSlTimerSummary();
	        			showToast(R.string.set_fail);
	        			handleStatus(status);
	        		}
	        	} catch (Exception e) {
	        		HealthDayLog.e(TAG, e.toString());
	        		mHandler.sendEmptyMessage(2);
	        		showToast(parsingErrorStr);
	        	}
	        }
	        @Override
	        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
	        	HealthDayLog.i(TAG, "=setHrAlarm=onFailure====");
	        	mHandler.sendEmptyMessage(2);
	        	updateSlTimerSummary();
	        }
		});
	} 
}
