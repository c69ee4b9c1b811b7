/*
 * Shows a device's temperature alarm settings and sends the user's changes to the app server. A
 * range row opens a dialog with two seek bars for the upper and lower limits, and a checkbox
 * switches the alarm on or off. Each change is posted as a JSON settings request, and the reply
 * decides what happens next. On a zero status the shared WSettings object and the local database
 * are updated. On any other outcome the views are refreshed from WSettings, which drops the
 * unsaved edit. The same WSettings instance is read by the views and written by the response
 * callbacks.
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

public class TeSettingsFragment extends BaseFragment {

    /**
     * Tag passed to every HealthDayLog call in this fragment.
     */
    private static final String TAG = "DataFragment";

    private RelativeLayout teRangeLayout;
    private TextView teRangeTv;

    /**
     * Format strings read in onCreateView: the two limit labels take one float each, and the
     * summary takes the low and high values as strings.
     */
    String upperStr;
    String lowerStr;
    String mTeRangeSummary;

    private CheckBox mWarnningCheck;

    Cursor cursorWs;
    /**
     * May be null until updateWSetting supplies it, so every listener and update method checks it
     * before use.
     */
    WSettings mWSettings = null;
    /**
     * Set while updateTeAlarm changes the checkbox from code, so the change listener can tell that
     * change apart from a user tap.
     */
    private boolean mUpdatingAlarm = false;

    public TeSettingsFragment() {

    }

    /**
     * When the system recreates this fragment it uses the no-argument constructor, so mWSettings
     * starts null again and the null checks elsewhere cover that case.
     */
    @SuppressLint("ValidFragment")
    public TeSettingsFragment(WSettings mWSettings) {
        this.mWSettings = mWSettings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.te_settings_layout, null);
        teRangeLayout = (RelativeLayout) view.findViewById(R.id.te_range_layout);
        teRangeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // showRangeDialog reads mWSettings without a null check, so the dialog only opens
                // once settings exist.
                if (mWSettings != null) {
                    showRangeDialog();
                }
            }
        });

        teRangeTv = (TextView) view.findViewById(R.id.te_range_summary);

        upperStr = getString(R.string.temperature_range_upper);
        lowerStr = getString(R.string.temperature_range_lower);
        mTeRangeSummary = getString(R.string.temperature_range_preference_summary);

        mWarnningCheck = (CheckBox) view.findViewById(R.id.te_warnning_check);
        // The checked state is set here before the listener is attached, so filling in the stored
        // value does not send a request.
        if (mWSettings != null) {
            mWarnningCheck.setChecked(mWSettings.isTeAlarm());
        }
        mWarnningCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user taps reach the server, because updateTeAlarm sets mUpdatingAlarm
                // around its own setChecked call.
                if (mWSettings != null && !mUpdatingAlarm) {
                    setTeAlarm(mWSettings.getDid(), isChecked);
                }
            }
        });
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
     * Replaces the settings object and refreshes both views, for example after new settings have
     * been loaded.
     */
    public void updateWSetting(WSettings mWSettings) {
        this.mWSettings = mWSettings;
        updateTeRangeSummary();
        updateTeAlarm();
    }

    @Override
    public void onResume() {
        HealthDayLog.d(TAG, "-->onResume");
        super.onResume();
        updateTeRangeSummary();
        updateTeAlarm();
    }

    /**
     * Both limits are shown with one decimal place, low first and then high. For example, 36.0 and
     * 37.5 fill the summary as "36.0" and "37.5". When no settings exist, the update_failed text
     * is shown instead.
     */
    private void updateTeRangeSummary() {
        if (isAdded()) {
            if (mWSettings != null) {
                teRangeTv.setText(String.format(mTeRangeSummary, String.format("%.1f", mWSettings.getTeLow()),
                        String.format("%.1f", mWSettings.getTeUp())));
            } else {
                teRangeTv.setText(R.string.update_failed);
            }
        }
    }

    /**
     * The flag is set and cleared around setChecked because the change listener runs during that
     * call.
     */
    private void updateTeAlarm() {
        if (isAdded() && mWSettings != null) {
            mUpdatingAlarm = true;
            mWarnningCheck.setChecked(mWSettings.isTeAlarm());
            mUpdatingAlarm = false;
        }
    }

    private void showRangeDialog() {
        View rangeView = View.inflate(getActivity(), R.layout.set_range_layout, null);
        final TextView upperTxt = (TextView) rangeView.findViewById(R.id.upper_limit_txt);
        final TextView lowerTxt = (TextView) rangeView.findViewById(R.id.lower_limit_txt);
        final SeekBar upperSb = (SeekBar) rangeView.findViewById(R.id.upper_limit_sb);
        final SeekBar lowerSb = (SeekBar) rangeView.findViewById(R.id.lower_limit_sb);
        upperSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress p maps to (p + 320) / 10 degrees. With the max of 100 set below, the
                // range runs from 32.0 at p = 0 to 42.0 at p = 100, in steps of 0.1.
                upperTxt.setText(String.format(upperStr, (progress + 320) / 10f));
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
                lowerTxt.setText(String.format(lowerStr, (progress + 320) / 10f));
            }
        });

        // The max is set before setProgress so that progress values up to 100 are accepted.
        upperSb.setMax(100);
        lowerSb.setMax(100);
        // This is the inverse of the label mapping, with the cast truncating to one decimal. For
        // example, teUp 37.5 gives 375 - 320 = 55, and 55 maps back to 37.5. The seek bar clamps
        // values outside 32.0 to 42.0 to its ends.
        int teUpProgress = (int) (mWSettings.getTeUp() * 10) - 320;
        int teLowProgress = (int) (mWSettings.getTeLow() * 10) - 320;
        upperSb.setProgress(teUpProgress);
        lowerSb.setProgress(teLowProgress);
        // The labels are set directly because setProgress only calls onProgressChanged when the
        // value actually changes. At progress 0 the labels would otherwise stay empty.
        upperTxt.setText(String.format(upperStr, (upperSb.getProgress() + 320) / 10f));
        lowerTxt.setText(String.format(lowerStr, (lowerSb.getProgress() + 320) / 10f));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.temperature_range_preference_title);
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
                // If the user drags the lower bar above the upper one, the two values are swapped
                // so that the larger one is always sent as the upper limit. For example, upper
                // progress 30 (35.0) with lower progress 50 (37.0) sends 37.0 as upper and 35.0 as
                // lower.
                if (upperSb.getProgress() >= lowerSb.getProgress()) {
                    setTeRange(mWSettings.getDid(), (upperSb.getProgress() + 320) / 10f,
                            (lowerSb.getProgress() + 320) / 10f);
                } else {
                    setTeRange(mWSettings.getDid(), (lowerSb.getProgress() + 320) / 10f,
                            (upperSb.getProgress() + 320) / 10f);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Set temperature alarm status at server.<br>
     * If success, update local data base; the user is informed of the setting result.
     *
     * @param did       device id
     * @param isCheck   new alarm state
     */
    private void setTeAlarm(int did, final boolean isCheck) {
        String jsonData;
        StringEntity se;
        JSONObject sendJson;

        try {
            sendJson = HealthDayApplication.getBaseJson(Constants.CMD.kAppSettingReq);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("did", did);
            bodyJson.put("cmd", Constants.SETTINGS_CMD_TE_ALARM);
            // The alarm flag sent to the server is taken from the checkbox's current state, which
            // the listener has just set to isCheck.
            bodyJson.put("alarm", mWarnningCheck.isChecked() ? 1 : 0);
            sendJson.put("body", bodyJson);

            jsonData = sendJson.toString();
            HealthDayLog.i(TAG, "setTeAlarm jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        /* Convert jsonData to StringEntity */
        try {
            se = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        // Message 1 is queued with an 800 ms delay before the request goes out. Each response path
        // sends message 2 to the same handler.
        mHandler.sendEmptyMessageDelayed(1, 800L);
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json",
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        mHandler.sendEmptyMessage(2);

                        String jsonString = null;
                        JSONObject json = null;
                        try {
                            jsonString = new String(responseBody);
                            json = new JSONObject(jsonString);
                            HealthDayLog.i(TAG, "setTeAlarm=" + jsonString);
                            int status = json.getInt("status");
                            if (status == 0) {
                                // WSettings is only changed after the server returns status 0. The
                                // database row is then written from that object.
                                mWSettings.setTeAlarm(isCheck ? 1 : 0);
                                HealthControl.getInstance().updateWSettingsByWS(mWSettings);
                                showToast(R.string.set_success);
                            } else {
                                // On a non-zero status the checkbox is reset from mWSettings,
                                // which still holds the old state, undoing the user's tap.
                                updateTeAlarm();
                                showToast(R.string.set_fail);
                            }
                        } catch (Exception e) {
                            HealthDayLog.e(TAG, e.toString());
                            if (isAdded()) {
                                showToast(getString(R.string.data_parsing_exception));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                        HealthDayLog.i(TAG, "=setTeAlarm=onFailure====");

                        mHandler.sendEmptyMessage(2);
                        // On a network or HTTP failure, the checkbox is reset from WSettings,
                        // which still holds the old value.
                        updateTeAlarm();
                    }
                });
    }

    /**
     * teUp must be the larger limit; showRangeDialog keeps that order before calling here. The
     * request follows the same build, post and reply handling as setTeAlarm.
     */
    private void setTeRange(int did, final float teUp, final float teLow) {
        String jsonData;
        StringEntity se;
        JSONObject sendJson;

        try {
            sendJson = HealthDayApplication.getBaseJson(Constants.CMD.kAppSettingReq);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("did", did);
            bodyJson.put("cmd", Constants.SETTINGS_CMD_TE_LIMIT);
            JSONObject templimit = new JSONObject();
            // Each limit is multiplied by 1.000001 before it is put into the templimit object. The
            // unscaled values are the ones kept in WSettings on success.
            templimit.put("lowtemp", teLow * 1.000001f);
            templimit.put("hightemp", teUp * 1.000001f);
            bodyJson.put("templimit", templimit);
            sendJson.put("body", bodyJson);

            jsonData = sendJson.toString();
            HealthDayLog.i(TAG, "setTeRange jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        /* Convert jsonData to StringEntity */
        try {
            se = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        mHandler.sendEmptyMessageDelayed(1, 800L);
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json",
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        mHandler.sendEmptyMessage(2);

                        String jsonString = null;
                        JSONObject json = null;
                        try {
                            jsonString = new String(responseBody);
                            json = new JSONObject(jsonString);
                            HealthDayLog.i(TAG, "setTeRange=" + jsonString);
                            int status = json.getInt("status");
                            if (status == 0) {
                                // The new limits go into WSettings only on status 0.
                                // updateTeRangeSummary then shows them.
                                mWSettings.setTeUp(teUp);
                                mWSettings.setTeLow(teLow);
                                HealthControl.getInstance().updateWSettingsByWS(mWSettings);
                                updateTeRangeSummary();
                                showToast(R.string.set_success);
                            } else {
                                // The summary is rebuilt from the unchanged settings, so the
                                // rejected range is never shown.
                                updateTeRangeSummary();
                                showToast(R.string.set_fail);
                            }
                        } catch (Exception e) {
                            HealthDayLog.e(TAG, e.toString());
                            if (isAdded()) {
                                showToast(getString(R.string.data_parsing_exception));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                        HealthDayLog.i(TAG, "=setTeRange=onFailure====");

                        mHandler.sendEmptyMessage(2);
                        // On failure nothing is saved, and the summary refresh keeps it in line
                        // with the stored limits.
                        updateTeRangeSummary();
                    }
                });
    }
}
