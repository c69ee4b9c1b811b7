/*
 * Shows and edits two settings of a device held in a WSettings object, a daily goal count and a
 * timed window (start, end, span), and sends each change to the app server as JSON. The settings
 * arrive through the constructor or updateWSetting, and onResume or updateWSetting copies them
 * into two summary text views. Tapping either row opens a dialog seeded from the current settings;
 * OK calls setPeGoal or setPeTimer, which post to Util.URI_APP_SERVER and signal mHandler with
 * numbered messages. Only a successful goal reply writes back to mWSettings and the local database
 * through HealthControl; timer replies only refresh the UI.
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

public class PeSettingsFragment extends BaseFragment {
    private static final String TAG = "PeSettingsFragment";

    private RelativeLayout peDailyGoalLayout;
    private TextView peGoalTv;
    private RelativeLayout peTimerLayout;
    private TextView peTimerTv;

    /**
     * Stays null after the no-argument constructor until updateWSetting is called; while null,
     * both row taps and both summary updates do nothing.
     */
    WSettings mWSettings = null;
    Cursor cursorWs;

    public PeSettingsFragment()
    {

    }

    /**
     * Stores the given settings as is; the summaries are filled on the next onResume or
     * updateWSetting, not here.
     */
    public PeSettingsFragment(WSettings ws)
    {
        mWSettings = ws;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root is not attached here and the returned view is
        // added by the fragment machinery.
        View view = inflater.inflate(R.layout.pe_settings_layout, null);

        peDailyGoalLayout = (RelativeLayout) view.findViewById(R.id.pe_daily_goal_layout);
        peDailyGoalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any settings exist is ignored, since both dialogs read their
                // initial values from the settings object.
                if(mWSettings != null)
                {
                    showGoalDialog(mWSettings);
                }
            }
        });

        peGoalTv = (TextView)view.findViewById(R.id.pe_daily_goal_summary);

        peTimerLayout = (RelativeLayout) view.findViewById(R.id.pe_timer_layout);

        peTimerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mWSettings != null)
                {
                    showTimerDialog(mWSettings);
                }
            }
        });

        peTimerTv = (TextView)view.findViewById(R.id.pe_timer_summary);

        // mHandler is created here, so setPeGoal and setPeTimer, which both send to it, rely on
        // onCreateView having run first.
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
     * Replaces the settings and refreshes both summaries at once; the refresh is skipped if the
     * fragment is not attached.
     */
    public void updateWSetting(WSettings ws)
    {
        mWSettings = ws;
        updatePeGoalSummary();
        updatePeTimerSummary();
    }


    @Override
    public void onResume() {
        HealthDayLog.d(TAG, "-->onResume");
        super.onResume();
        // Refreshes on every resume so the summaries reflect settings set while the fragment was
        // not showing.
        updatePeGoalSummary();
        updatePeTimerSummary();
    }

    private void updatePeGoalSummary()
    {
        if (isAdded() && mWSettings != null) {
            // Prints the goal as a plain decimal, e.g. a goal of 8000 shows as "8000".
            peGoalTv.setText(String.format("%1$d",mWSettings.getPeGoal()));

        }

    }

    private void updatePeTimerSummary()
    {
        if (isAdded() && mWSettings != null) {

            // A span of 0 shows the closed-state text instead of the time window.
            if (mWSettings.getPeSpan() == 0) {
                peTimerTv.setText(R.string.timer_start_end_close_summary);
            } else {
                String tip = getString(R.string.timer_start_end_interval_summary);
                // Keeps the first five characters, so a stored "08:30:00" shows as "08:30"; the
                // value must be at least five characters long.
                String start = "" + mWSettings.getPeStart().substring(0,5);
                String end = "" + mWSettings.getPeEnd().substring(0,5);;
                int interval = mWSettings.getPeSpan();
                // The summary resource supplies the pattern and receives start, end and the span
                // as a string, e.g. "08:30", "20:00", "30".
                String summary = String.format(tip, start, end, "" + interval);
                peTimerTv.setText(summary);
            }

        }
    }

    private void showGoalDialog(final WSettings wSettings)
    {
        View stepGoalView = View.inflate(getActivity(),
                R.layout.set_pe_goal_layout, null);
        final EditText goalEdit = (EditText) stepGoalView.findViewById(R.id.step_goal_edit);
        // Prefills the field with the current goal so that OK without edits sends the same value
        // back.
        goalEdit.setText(String.format("%1$d",wSettings.getPeGoal()));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.daily_goal);
        builder.setView(stepGoalView);
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String newGoalStr = goalEdit.getText().toString();
                        // Any text that is not an integer, including an empty field, falls back to
                        // the current goal, so OK always sends a request.
                        int newInvalidGoal = wSettings.getPeGoal();
                        int newGoal ;
                        try {
                            newGoal = Integer.parseInt(newGoalStr);
                        } catch (Exception e) {
                            newGoal = newInvalidGoal;
                        }

                        // Uses the device id of the settings captured when the dialog opened, not
                        // whatever mWSettings holds at click time.
                        setPeGoal(wSettings.getDid(), newGoal);
                    }
                });
        builder.create().show();

    }

    private void showTimerDialog(final WSettings wSettings)
    {
        View timerDetectView = View.inflate(getActivity(),
                R.layout.time_interval_select_layout, null);
        final TimePicker startPicker = (TimePicker) timerDetectView.findViewById(R.id.time_start_picker);
        final TimePicker endPicker = (TimePicker) timerDetectView.findViewById(R.id.time_end_picker);
        final EditText timerEdit = (EditText) timerDetectView.findViewById(R.id.time_interval_edit);
        startPicker.setIs24HourView(true);
        endPicker.setIs24HourView(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Expects "HH:mm..." text: characters 0–1 give the hour and 3–4 the minute, so "08:30:00"
        // sets the picker to 8 and 30.
        startPicker.setCurrentHour(Integer.parseInt(wSettings.getPeStart().substring(0,2)));
        startPicker.setCurrentMinute(Integer.parseInt(wSettings.getPeStart().substring(3,5)));
        endPicker.setCurrentHour(Integer.parseInt(wSettings.getPeEnd().substring(0,2)));
        endPicker.setCurrentMinute(Integer.parseInt(wSettings.getPeEnd().substring(3,5)));
        // An empty field on OK becomes span 0, which the summary shows as the closed state.
        timerEdit.setText(""+wSettings.getPeSpan());
        builder.setTitle(R.string.timer_pe_pref_title);
        builder.setView(timerDetectView);
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Clearing focus before reading the pickers lets a value typed into a
                        // picker field be taken in first.
                        startPicker.clearFocus();
                        endPicker.clearFocus();
                        String edit = timerEdit.getEditableText().toString();
                        int interval = 0;
                        if (edit.length() > 0) {
                            // Only an empty field falls back to 0; any other text that is not an
                            // integer keeps the current span.
                            try {
                                interval = Integer.parseInt(edit);
                            } catch (NumberFormatException e) {
                                interval = wSettings.getPeSpan();
                            }
                        }
                        // Spans of 1 to 4 are raised to 5, e.g. "3" is sent as 5; 0 and values
                        // outside 1–4 pass unchanged.
                        if (interval > 0 && interval < 5) {
                            interval = 5;
                        }
                        int startHour = startPicker.getCurrentHour();
                        int startMin = startPicker.getCurrentMinute();
                        int endHour = endPicker.getCurrentHour();
                        int endMin = endPicker.getCurrentMinute();
                        // Each calendar keeps today's date and only has hour, minute and second
                        // replaced; the "HH:mm:ss" pattern passed below leaves out the date.
                        Calendar calendarA = Calendar.getInstance();
                        Calendar calendarB = Calendar.getInstance();
                        calendarA.set(Calendar.HOUR_OF_DAY, startHour);
                        calendarA.set(Calendar.MINUTE, startMin);
                        calendarA.set(Calendar.SECOND, 0);
                        calendarB.set(Calendar.HOUR_OF_DAY, endHour);
                        calendarB.set(Calendar.MINUTE, endMin);
                        calendarB.set(Calendar.SECOND, 0);


                        String start = Util.format24HourTime(getActivity(),calendarA,"HH:mm:ss");
                        String end = Util.format24HourTime(getActivity(),calendarB,"HH:mm:ss");

                        // Start and end are sent as chosen, with no check that start comes before
                        // end.
                        setPeTimer(wSettings.getDid(), interval, start, end);
                    }
                });
        builder.create().show();
    }

    private void setPeGoal(final int did, final int stepGoal)
    {
        String jsonData;

        try {
            // The base request for the settings command gets the device-specific fields nested
            // under "body".
            JSONObject jsonAll = HealthDayApplication.getBaseJson(Constants.CMD.kAppSettingReq);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("did", did);
            jsonObject.put("cmd", Constants.SETTINGS_CMD_PE_GOAL);
            // The goal travels under the key "stepcount" next to the device id and the goal
            // sub-command.
            jsonObject.put("stepcount", stepGoal);
            jsonAll.put("body",jsonObject);
            jsonData = jsonAll.toString();
            HealthDayLog.i(TAG, "setPeGoal jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            // A JSON build error logs and returns before any message is sent to mHandler or any
            // request is made.
            return;
        }

        StringEntity se ;
        try {
            se = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        // Message 1 is queued 800 ms out before the request starts; each reply path of this method
        // sends message 2 first.
        mHandler.sendEmptyMessageDelayed(1, 800L);
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se,
                "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        mHandler.sendEmptyMessage(2);
                        try {
                            // Decodes the reply with the platform default charset before parsing
                            // it as JSON.
                            String str = new String(responseBody);
                            JSONObject jsonObject = new JSONObject(str);
                            HealthDayLog.i(TAG, "setPeGoal=" + str);
                            int status = jsonObject.getInt("status");
                            if (status == 0) {
                                // Status 0 writes the new goal into the current mWSettings, saves
                                // it through HealthControl, and only then refreshes the summary.
                                mWSettings.setPeGoal(stepGoal);
                                HealthControl.getInstance().updateWSettingsByWS(mWSettings);
                                updatePeGoalSummary();
                                showToast(R.string.set_success);
                            } else {
                                // On a non-zero status the summary is redrawn from the unchanged
                                // settings, so the field keeps showing the old goal.
                                updatePeGoalSummary();
                                showToast(R.string.set_fail);
                                handleStatus(status);
                            }
                        } catch (Exception e) {
                            HealthDayLog.e(TAG, e.toString());
                            showToast(R.string.data_parsing_exception);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        HealthDayLog.i(TAG, "=setPeGoal=onFailure====");
                        // A transport failure shows no toast; it only sends message 2 and redraws
                        // the unchanged goal.
                        mHandler.sendEmptyMessage(2);
                        updatePeGoalSummary();
                    }
                });

    }

    /**
     * 远程设置计时测量
     *
     * @param did
     * @param interval
     * @param start
     * @param end
     */
    private void setPeTimer(final int did, final int interval,
                              final String start,final String end) {
        String jsonData;
        try {
            JSONObject jsonAll = HealthDayApplication.getBaseJson(Constants.CMD.kAppSettingReq);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("did", did);
            // Unlike the goal request, the window values sit in a nested "timing" object with keys
            // "start", "end" and "span".
            jsonObject.put("cmd", Constants.SETTINGS_CMD_PE_TIMER);
            JSONObject jsonContent = new JSONObject();
            jsonContent.put("start", start);
            jsonContent.put("end", end);
            jsonContent.put("span", interval);
            jsonObject.put("timing",jsonContent);
            jsonAll.put("body",jsonObject);
            jsonData = jsonAll.toString();
            HealthDayLog.i(TAG, "setPeTimer jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        StringEntity se;
        try {
            se = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        // The text is read once before posting and is later passed to the handler in message 3
        // under the key "MSG_CONTENT".
        final String sendingWatchStr = getActivity().getString(
                R.string.sending_to_watch);
        // Same 800 ms message 1 as the goal request; here a status 0 reply sends message 3 instead
        // of message 2.
        mHandler.sendEmptyMessageDelayed(1, 800L);
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se,
                "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            String str = new String(responseBody);
                            JSONObject jsonObject = new JSONObject(str);
                            HealthDayLog.i(TAG, "setHrTimer=" + str);
                            int status = jsonObject.getInt("status");
                            // On success mWSettings is not changed and nothing is saved locally,
                            // so the summary keeps the old window until new settings arrive.
                            if (status == 0) {
                                Message msg_done = mHandler
                                        .obtainMessage(3);
                                Bundle bundle = new Bundle();
                                bundle.putString("MSG_CONTENT", sendingWatchStr);
                                msg_done.setData(bundle);
                                mHandler.sendMessage(msg_done);
                            } else if (status == 12) { // 手表不在线
                                mHandler.sendEmptyMessage(2);
                                updatePeTimerSummary();
                                showToast(R.string.watch_not_online);
                            } else {
                                // Any other non-zero status sends message 2, redraws the old
                                // window, shows a failure toast and hands the code to
                                // handleStatus.
                                mHandler.sendEmptyMessage(2);
                                updatePeTimerSummary();
                                showToast(R.string.set_fail);
                                handleStatus(status);
                            }
                        } catch (Exception e) {
                            HealthDayLog.e(TAG, e.toString());
                            // Unlike the goal reply, message 2 is sent here in the catch, since
                            // the success path above sends message 3 instead.
                            mHandler.sendEmptyMessage(2);
                            showToast(R.string.data_parsing_exception);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        HealthDayLog.i(TAG, "=setHrAlarm=onFailure====");
                        // As with the goal request, a transport failure only sends message 2 and
                        // redraws the stored window, with no toast.
                        mHandler.sendEmptyMessage(2);
                        updatePeTimerSummary();
                    }
                });
    }

}
