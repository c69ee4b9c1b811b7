/*
 * Shows and edits the sedentary-reminder window of a device whose settings arrive as a WSettings
 * object, either through the constructor or through updateWSetting. Tapping the timer row opens a
 * dialog with two 24-hour time pickers and an enable checkbox, prefilled from those settings.
 * Confirming orders the two times, builds a JSON settings request and posts it to the app server.
 * The response is turned into handler messages and toasts, and the summary row is redrawn from the
 * stored settings on resume, when new settings arrive and after failed sends. A send never changes
 * the stored settings.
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

public class SedSettingsFragment extends BaseFragment {

    private static final String TAG = "DataFragment";

    private RelativeLayout sedTimerLayout;
    private TextView sedTimerTv;
    Cursor cursorWs;
    /**
     * Stays null with the no-argument constructor until updateWSetting supplies a value; while it
     * is null, taps on the row are ignored and no summary is drawn.
     */
    WSettings mWSettings = null;

    public SedSettingsFragment() {
    }

    public SedSettingsFragment(WSettings wSettings) {
        this.mWSettings = wSettings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sed_settings_layout, null);
        sedTimerLayout = (RelativeLayout) view.findViewById(R.id.sed_timer_layout);
        sedTimerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWSettings != null) {
                    showTimerDialog(mWSettings);
                }
            }
        });
        sedTimerTv = (TextView) view.findViewById(R.id.sed_timer_summary);
        // Created each time the view is built and bound to the hosting activity; setTimer and its
        // response callback post all their progress messages to it.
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
    
    /**
     * Lets the host push fresh settings; the summary is redrawn at once if the fragment is
     * attached, otherwise onResume draws it later.
     */
    public void updateWSetting(WSettings wSettings) {
        this.mWSettings = wSettings;
        updateTimerSummary();
    }

    @Override
    public void onResume() {
        HealthDayLog.d(TAG, "-->onResume");
        super.onResume();
        // Redraws each time the fragment returns to the foreground, which covers settings handed
        // over while it was detached.
        updateTimerSummary();
    }

    // show the sedentary reminder period, or the disabled summary
    private void updateTimerSummary() {

        if (!isAdded() || mWSettings == null)
            return; // if activity not attached or no settings yet

        if (!mWSettings.isSedEnable()) {
            sedTimerTv.setText(R.string.disable_summary);
        } else {
            // Start and end are expected as "HH:mm..." strings of at least five characters, so
            // "08:30:00" and "18:00:00" show as "08:30 ~ 18:00"; a shorter string throws here.
            String head = mWSettings.getSedStart().substring(0, 5);
            String tail = mWSettings.getSedEnd().substring(0, 5);
            sedTimerTv.setText(head + " ~ " + tail);
        }
    }

    /**
     * Only reads wSetts; the chosen values go to the server and are never written back into the
     * settings object.
     */
    private void showTimerDialog(final WSettings wSetts) {
        LayoutInflater lif = LayoutInflater.from(getActivity());
        View timerLocateView = lif.inflate(R.layout.time_interval_select_layout, null);
        final TimePicker startPicker = (TimePicker) timerLocateView.findViewById(R.id.time_start_picker);
        final TimePicker endPicker = (TimePicker) timerLocateView.findViewById(R.id.time_end_picker);
        LinearLayout timeIntervalLayout = (LinearLayout) timerLocateView
                .findViewById(R.id.time_interval_layout);
        // The shared interval layout is reused: its interval section is hidden and its
        // enable-checkbox section is shown, relabelled with the enable text.
        timeIntervalLayout.setVisibility(View.GONE);
        LinearLayout alarmClockTypeLayout = (LinearLayout) timerLocateView
                .findViewById(R.id.sleep_detect_enable_layout);
        alarmClockTypeLayout.setVisibility(View.VISIBLE);
        final CheckBox checkBox = (CheckBox) timerLocateView
                .findViewById(R.id.sleep_detect_enable_chk);
        checkBox.setChecked(wSetts.isSedEnable());
        checkBox.setText(R.string.enable_summary);
        startPicker.setIs24HourView(true);
        // Characters 0-1 are read as the hour and 3-4 as the minute, so "08:30:00" gives hour 8
        // and minute 30; any other format makes parseInt throw before the dialog opens.
        startPicker.setCurrentHour(Integer.parseInt(wSetts.getSedStart().substring(0, 2)));
        startPicker.setCurrentMinute(Integer.parseInt(wSetts.getSedStart().substring(3, 5)));
        endPicker.setIs24HourView(true);
        endPicker.setCurrentHour(Integer.parseInt(wSetts.getSedEnd().substring(0, 2)));
        endPicker.setCurrentMinute(Integer.parseInt(wSetts.getSedEnd().substring(3, 5)));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.sed_timer_pref_title);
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
                // Clearing focus lets a value still being typed into a picker field be taken in
                // before the getters below read it.
                startPicker.clearFocus();
                endPicker.clearFocus();
                int startHour = startPicker.getCurrentHour();
                int startMin = startPicker.getCurrentMinute();
                int endHour = endPicker.getCurrentHour();
                int endMin = endPicker.getCurrentMinute();

                long startTime = 0;
                long endTime = 0;
                // Both calendars keep today's date from getInstance, so comparing their millis
                // compares only the times of day.
                Calendar mCalendar = Calendar.getInstance();
                Calendar mCalendar2 = Calendar.getInstance();
                mCalendar.set(Calendar.HOUR_OF_DAY, startHour);
                mCalendar.set(Calendar.MINUTE, startMin);
                mCalendar.set(Calendar.SECOND, 0);
                startTime = mCalendar.getTimeInMillis();
                mCalendar2.set(Calendar.HOUR_OF_DAY, endHour);
                mCalendar2.set(Calendar.MINUTE, endMin);
                mCalendar2.set(Calendar.SECOND, 0);
                endTime = mCalendar2.getTimeInMillis();

                final String longHoursFormat = "HH:mm:ss";
                Util.format24HourTime(getActivity(), mCalendar, longHoursFormat);
                Util.format24HourTime(getActivity(), mCalendar2, longHoursFormat);
                String strHours = "";
                String endStrHours = "";
                // the earlier of the two picked times is always sent as the start
                if (startTime < endTime) {
                    strHours = Util.format24HourTime(getActivity(), mCalendar, longHoursFormat);
                    endStrHours = Util.format24HourTime(getActivity(), mCalendar2, longHoursFormat);
                } else {
                    // Example: a start of 22:00 and an end of 06:00 give startTime > endTime, so
                    // "06:00:00" is sent as the start and "22:00:00" as the end.
                    endStrHours = Util.format24HourTime(getActivity(), mCalendar, longHoursFormat);
                    strHours = Util.format24HourTime(getActivity(), mCalendar2, longHoursFormat);
                }
                // The checkbox state travels as the "span" value: 1 when checked, 0 otherwise.
                int onOffStatus = 0;
                if (checkBox.isChecked()) {
                    onOffStatus = 1;
                }
                setTimer(wSetts.getDid(), onOffStatus, strHours, endStrHours);
            }
        });
        builder.create().show();
    }
    
    /**
     * The span parameter carries the on/off flag, not a duration; start and end are "HH:mm:ss"
     * strings already ordered by the dialog.
     */
    private void setTimer(final int did, final int span, final String start,
            final String end) {
        String jsonData = null;

        try {
            // The envelope comes from getBaseJson for the app-setting command, and this method
            // adds only "body", e.g. {"did":…, "cmd":…,
            // "timing":{"start":"06:00:00","end":"22:00:00","span":1}}.
            JSONObject jsonBase = HealthDayApplication.getBaseJson(Constants.CMD.kAppSettingReq);
            JSONObject body = new JSONObject();
            body.put("did", did);
            body.put("cmd", Constants.SETTINGS_CMD_SED_TIMER);

            JSONObject timing = new JSONObject();
            timing.put("start", start);
            timing.put("end", end);
            timing.put("span", span);
            body.put("timing", timing);
            jsonBase.put("body", body);
            jsonData = jsonBase.toString();

            HealthDayLog.i(TAG , "setTimer jsonData="+jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            // When building or encoding fails, nothing is sent and no handler message is posted,
            // so the screen gets no feedback on these two paths.
            return;
        }
        StringEntity se = null;
        try {
            se = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        // The strings are read here, while the fragment is still attached, because the response
        // callback can run after it has been detached.
        final String sendingWatchStr = getActivity().getString(R.string.sending_to_watch);
        final String parsingErrorStr = getActivity().getString(R.string.data_parsing_exception);
        // Message 1 is posted with an 800 ms delay just before the request goes out; each response
        // path below then posts message 2 or 3.
        mHandler.sendEmptyMessageDelayed(1, 800);
        
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            // Decoded with the platform default charset; a body that is not JSON
                            // or lacks "status" throws and lands in the catch below.
                            String rs = new String(responseBody);
                            JSONObject jsonObject = new JSONObject(rs);
                            HealthDayLog.i(TAG, "setTimer=success="+rs);
                            int status = jsonObject.getInt("status");
                            Message msg = null;
                            Bundle bundle = null;
                            switch (status) {
                                // Status 0 posts message 3 carrying the sending text under
                                // "MSG_CONTENT"; the summary is not redrawn, since mWSettings
                                // keeps the old values until new settings arrive through
                                // updateWSetting.
                                case 0:
                                    msg = mHandler.obtainMessage(3);
                                    bundle = new Bundle();
                                    bundle.putString("MSG_CONTENT", sendingWatchStr);
                                    msg.setData(bundle);
                                    mHandler.sendMessage(msg);
                                    break;
                                case 12: // not online
                                    mHandler.sendEmptyMessage(2);
                                    // Redraws from the unchanged stored settings, which puts the
                                    // previous window back on screen; the isAdded check in
                                    // updateTimerSummary stops the redraw if the fragment has
                                    // already been detached.
                                    updateTimerSummary();
                                    showToast(R.string.watch_not_online );
                                    break;
                                default:
                                    mHandler.sendEmptyMessage(2);
                                    updateTimerSummary();
                                    showToast(R.string.set_fail);
                                    // Any other status gets the generic failure toast and is then
                                    // passed to handleStatus.
                                    handleStatus(status);
                                    break;
                            }
                        } catch (Exception e) {
                            HealthDayLog.e(TAG, e.toString());
                            mHandler.sendEmptyMessage(2);
                            showToast( parsingErrorStr );
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                        HealthDayLog.i(TAG, "=setTimer=onFailure====");
                        // A transport failure posts only message 2 and redraws the summary, with
                        // no toast.
                        mHandler.sendEmptyMessage(2);
                        updateTimerSummary();
                    }
                });
    }
    
}
