/*
 * Shows and edits two blood glucose settings for one device: a low/high range and an on/off alarm.
 * Values are read from a WSettings object given to the constructor or to updateWSetting, and are
 * shown again on each resume. Edits come from a seek-bar dialog or the checkbox and are posted as
 * JSON to the app server. WSettings is changed and saved through HealthControl only when the reply
 * has status 0; otherwise the views are reset from the unchanged WSettings. Each request queues
 * handler message 1 delayed by 800 ms before posting and sends message 2 once a response or
 * failure arrives.
 */
package com.dortemex.guardiancloud.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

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

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class BgSettingsFragment extends BaseFragment {
    private static final String TAG = "DataFragment";
    private RelativeLayout bgRangeLayout;   //血糖范围 RelativeLayout
    private TextView bgRangeTv;             //血糖范围 TextView
    private CheckBox mWarnningCheck;        //血糖预警 CheckBox
    /**
     * Format strings loaded in onCreateView; the summary takes the low value first, then the high
     * value.
     */
    String lowerStr, upperStr, mBgRangeSummary;
    Cursor cursorWs;
    /**
     * Stays null when the no-argument constructor is used and no updateWSetting call follows;
     * every entry point checks for null before using it.
     */
    WSettings mWSettings = null;
    /**
     * True only while updateBgAlarm sets the checkbox from code, so that change is not sent back
     * to the server as a user edit.
     */
    private boolean mUpdatingAlarm = false;

    public BgSettingsFragment() {
    }

    @SuppressLint("ValidFragment")
    public BgSettingsFragment(WSettings mWSettings) {
        this.mWSettings = mWSettings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bg_settings_layout, null);

        bgRangeLayout = (RelativeLayout) view.findViewById(R.id.bg_range_layout);
        bgRangeLayout.setOnClickListener(new View.OnClickListener() {//设置血糖范围
            @Override
            public void onClick(View v) {
                // Without settings there is no device id to send and no current range to preset
                // the seek bars, so the tap is ignored.
                if (mWSettings != null) {

                    showRangeDialog();
                }
            }
        });

        bgRangeTv = (TextView) view.findViewById(R.id.bg_range_summary);
        upperStr = getString(R.string.blood_glucose_range_upper);
        lowerStr = getString(R.string.blood_glucose_range_lower);
        mBgRangeSummary = getString(R.string.blood_glucose_range_preference_summary);
        /**
         * 血糖预警
         */
        mWarnningCheck = (CheckBox) view.findViewById(R.id.bg_warnning_check);
        if (mWSettings != null) {
            mWarnningCheck.setChecked(mWSettings.isBgAlarm());
        }
        mWarnningCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
                // setChecked fires this listener synchronously, so the flag set around it in
                // updateBgAlarm stops the request.
                if (mWSettings != null && !mUpdatingAlarm) {
                    setBgAlarm(mWSettings.getDid(), isCheck);
                }
            }
        });

        // Must be assigned before either request method runs, because both post messages to
        // mHandler before the HTTP call.
        mHandler = new MyHandler(getActivity());
        return view;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG, "onCreate ======>");
    }


    public void onDestroy() {
        HealthDayLog.d(TAG, "-->onDestroy");
        super.onDestroy();
    }

    /**
     * Replaces the settings and refreshes both views at once; the refreshes do nothing if the
     * fragment is not attached.
     */
    public void updateWSetting(WSettings wSettings) {
        mWSettings = wSettings;
        updateBgRangeSummary();
        updateBgAlarm();
    }

    @Override
    public void onResume() {
        HealthDayLog.d(TAG, "-->onResume");
        super.onResume();
		updateBgRangeSummary();
		updateBgAlarm();
    }

    private void updateBgRangeSummary() {
        if (isAdded()) {
            if (mWSettings != null) {
                // isAdded guards the views because this also runs from HTTP callbacks, which can
                // arrive after the fragment has left its activity.
                bgRangeTv.setText(String.format(mBgRangeSummary, mWSettings.getBgLow(), mWSettings.getBgUp()));
            } else {
                bgRangeTv.setText(R.string.update_failed);
            }
        }
    }

    private void updateBgAlarm() {
        if (isAdded() && mWSettings != null) {
            // The flag must be raised before setChecked and lowered after it; with the order
            // changed, a server reset would trigger a new request.
            mUpdatingAlarm = true;
            mWarnningCheck.setChecked(mWSettings.isBgAlarm());
            mUpdatingAlarm = false;
        }
    }

    /**
     * Callers ensure mWSettings is non-null, because the seek bars are preset from its current
     * range.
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

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Progress maps to a value as (progress + 20) / 10, so 0 shows 2.0, 58 shows 7.8
                // and 100 shows 12.0.
                upperTxt.setText(String.format(upperStr, (float) (progress + 20) / 10));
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
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                lowerTxt.setText(String.format(lowerStr, (float) (progress + 20) / 10));
            }
        });
        // The maximum is set before setProgress so that presets up to 100 are not clamped to the
        // default range.
        upperSb.setMax(100);
        lowerSb.setMax(100);

        // 进度 0~100 对应 2.0~12.0
        int upper = (int) (mWSettings.getBgUp() * 10) - 20;
        int lower = (int) (mWSettings.getBgLow() * 10) - 20;

        // ProgressBar clamps out-of-range values, so a stored value below 2.0 or above 12.0 opens
        // at 0 or 100; for example, bgUp 10.0 gives 100 − 20 = 80.
        upperSb.setProgress(upper);
        lowerSb.setProgress(lower);

        // Labels are set from getProgress, not the stored value, so they show the value after any
        // clamping.
        upperTxt.setText(String.format(upperStr, (float) (upperSb.getProgress() + 20) / 10));
        lowerTxt.setText(String.format(lowerStr, (float) (lowerSb.getProgress() + 20) / 10));


        AlertDialog.Builder builderRange = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.blood_glucose_range_preference_title)
                .setView(view)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }

                        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        // If the user drags upper below lower, the two are swapped before sending,
                        // so the request always has high ≥ low. For example, upper progress 30
                        // (5.0) and lower 50 (7.0) send bgUp 7.0 and bgLow 5.0.
                        if (upperSb.getProgress() >= lowerSb.getProgress()) {
                            setBgRange(mWSettings.getDid(), (float) (upperSb
                                    .getProgress() + 20) / 10,
                                    (float) (lowerSb.getProgress() + 20) / 10);
                        } else {
                            setBgRange(mWSettings.getDid(), (float) (lowerSb
                                    .getProgress() + 20) / 10,
                                    (float) (upperSb.getProgress() + 20) / 10);
                        }
                    }

                });
        AlertDialog dialog = builderRange.create();
        dialog.show();
    }


    /**
     * 血糖预警配置设置
     *
     * @param did
     * @param isCheck
     */
    private void setBgAlarm(int did, final boolean isCheck) {
        // Builds a settings request with command kAppSettingReq and a body holding the device id,
        // the alarm command and the new state; a JSON or encoding error only logs and returns,
        // before any handler message is queued.
        String jsonData;
        try {
            JSONObject json = HealthDayApplication.getBaseJson(Constants.CMD.kAppSettingReq);
            JSONObject body = new JSONObject();
            body.put("did", did);
            body.put("cmd", Constants.SETTINGS_CMD_BS_ALARM);
            // The state is read from the checkbox, while the success path stores the isCheck
            // argument.
            body.put("alarm", mWarnningCheck.isChecked() ? 1 : 0);
            json.put("body", body);
            jsonData = json.toString();
            HealthDayLog.i(TAG, "setBgAlarm jsonData=" + jsonData);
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
        // Message 1 is delayed 800 ms and message 2 is sent from both callbacks, so a quick reply
        // can arrive before message 1 is handled.
        mHandler.sendEmptyMessageDelayed(1, 800);
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se,
                "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        mHandler.sendEmptyMessage(2);
                        try {
                            String result = new String(responseBody);
                            JSONObject object = new JSONObject(result);
                            HealthDayLog.i(TAG, "setBgAlarm=" + result);
                            // A missing status key throws here and ends in the data-parsing toast,
                            // with the checkbox left as the user set it.
                            int status = object.getInt("status");
                            if (status == 0) {//success

                                // Settings are changed only after the server accepts, then saved
                                // to the local store through HealthControl.
                                mWSettings.setBgAlarm(isCheck?1:0);
                                HealthControl.getInstance().updateWSettingsByWS(mWSettings);
                                showToast(R.string.set_success);
                            } else {
                                // mWSettings still holds the old state here, so this moves the
                                // checkbox back without sending another request.
                                updateBgAlarm();
                                showToast(R.string.set_fail);
                            }

                        } catch (Exception e) {
                            HealthDayLog.e(TAG, e.toString());
                            showToast(R.string.data_parsing_exception);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        HealthDayLog.i(TAG, "=setBgAlarm=onFailure====");
                        mHandler.sendEmptyMessage(2);
                        // A network failure resets the checkbox silently; unlike a rejected reply,
                        // no toast is shown.
                        updateBgAlarm();

                    }

                });
    }

    /**
     * 血糖范围设置
     */
    private void setBgRange(int did, final float bgUp, final float bgLow) {
        // Same request flow as setBgAlarm, but the body carries a bslimit object with the new low
        // and high values instead of an alarm flag.
        String jsonData;

        try {
            JSONObject json = HealthDayApplication.getBaseJson(Constants.CMD.kAppSettingReq);
            JSONObject body = new JSONObject();
            body.put("did", did);
            body.put("cmd", Constants.SETTINGS_CMD_BS_LIMIT);
            JSONObject bsLimit = new JSONObject();
            // Both limits are multiplied by the same factor, 1.000001, before being written into
            // the JSON.
            bsLimit.put("lowbs", bgLow * 1.000001f);
            bsLimit.put("highbs", bgUp * 1.000001f);
            body.put("bslimit", bsLimit);
            json.put("body", body);
            jsonData = json.toString();
            HealthDayLog.i(TAG, "setBgRange jsonData=" + jsonData);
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
        mHandler.sendEmptyMessageDelayed(1, 800);
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se,
                "application/json", new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        mHandler.sendEmptyMessage(2);
                        try {

                            String result = new String(responseBody);
                            JSONObject object = new JSONObject(result);
                            HealthDayLog.i(TAG, "setBgRange=" + result);
                            int status = object.getInt("status");
                            if (status == 0) {//success
                                // The unscaled values passed in are stored locally, so the summary
                                // shows exactly what the dialog showed.
                                mWSettings.setBgUp(bgUp);
                                mWSettings.setBgLow(bgLow);
                                HealthControl.getInstance().updateWSettingsByWS(mWSettings);
                                updateBgRangeSummary();
                                showToast(R.string.set_success);
                            } else {
                                // The summary is redrawn from the unchanged settings, so it still
                                // shows the old range after a rejected request.
                                updateBgRangeSummary();
                                showToast(R.string.set_fail);
                            }
                        } catch (Exception e) {
                            HealthDayLog.e(TAG, e.toString());
                            showToast(R.string.data_parsing_exception);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        HealthDayLog.i(TAG, "=setBgRange=onFailure====");
                        mHandler.sendEmptyMessage(2);
                        // On network failure only the summary is refreshed, from the old range; no
                        // toast is shown.
                        updateBgRangeSummary();

                    }

                });
    }

}
