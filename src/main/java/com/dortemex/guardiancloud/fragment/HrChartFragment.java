/*
 * Shows one device's heart-rate history as a chart, alongside the latest reading and the sync
 * time. The device id comes from the fragment arguments. The Day, Month and Year radio tabs
 * rebuild a date picker. Picking a date switches the chart helper's state and recomputes the axis
 * window through ChartSettings. Panning the chart moves the picker back to the middle of the
 * visible range. A content observer on the heartbeat table debounces changes through mHandler into
 * updateHeartRateItem. That method refreshes the text views and startDateTime, the midnight before
 * the last cursor row, which bounds both the picker list and the left pan limit. Share saves a
 * bitmap of the chart, and the real-time button posts a JSON request to the app server.
 */
package com.dortemex.guardiancloud.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dortemex.custom.view.CenterDatePicker;
import com.dortemex.custom.view.CenterDatePickerView;
import com.dortemex.guardiancloud.ChartHelper;
import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HrListActivity;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.bean.WSettings;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.healthdb.HealthSettings;
import com.dortemex.guardiancloud.service.HealthDayService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared fields are touched only on the main thread: the listeners, the observer's handler and
 * mHandler all run there, and the HTTP callbacks only show toasts.
 */
public class HrChartFragment extends Fragment {

    private static final String TAG = "DataFragment";

    TextView mShareBtn;
    TextView mListBtn;
    TextView mRealTimeHrBtn;
    LinearLayout heartbeatLayout;
    TextView heartrateValueTxt;
    TextView heartrateSyncReminder;
    TextView heartrateSyncDate;
    Button heartrateSyncBtn;
    RadioGroup         radioGroup;
    /**
     * Device id taken from the "DEV_DID" argument, defaulting to 0; the real-time button sends
     * nothing unless it is above 0.
     */
    int mDid;

    /**
     * Message code that the observer posts and mHandler handles; it is also cleared in onDestroy.
     */
    private static final int DATA_ONCHANGE = 4;

    /**
     * Values passed to updateDatePickerList; the radio button ids are mapped to these in two
     * places.
     */
    private static final int DAY_TYPE   = 0x01;
    private static final int MONTH_TYPE = 0x02;
    private static final int YEAR_TYPE  = 0x03;
    /**
     * Alarm thresholds drawn as the two chart baselines. They keep 200 and 50 until onResume loads
     * the device settings, and the chart only picks up new values on the next ChartSettings call,
     * which happens when a date is picked.
     */
    float upper = 200;
    float lower = 50;
    CenterDatePickerView mDatePicker;
    List<CenterDatePicker> centerDateList;

    private XYMultipleSeriesRenderer chartRenderer;
    ChartHelper mChartHelper;
    /**
     * Midnight of the last heartbeat row's day, or 0 when there are no rows; it is the oldest date
     * the picker offers and the left pan/zoom limit.
     */
    long startDateTime = 0l;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState) {
        // getArguments() must not be null here, so the fragment has to be created with an
        // arguments bundle.
        mDid = getArguments().getInt("DEV_DID", 0);
        View  view=inflater.inflate(R.layout.fragment_chart_hr, null);

        // The helper reads the Heartbeat table for mDid and owns the chart view and renderer
        // configured below.
        mChartHelper = new ChartHelper(getActivity(), mDid, getString(R.string.health_heart_rate_item_txt),
                HealthSettings.Heartbeat.CONTENT_URI);
        chartRenderer = mChartHelper.getChartRenderer();
        // First range setup uses today's date and whatever state the helper starts in, before any
        // tab has been chosen.
        ChartSettings(chartRenderer);

        heartbeatLayout = (LinearLayout) view.findViewById(R.id.health_heartbeat_layout);
        heartbeatLayout.addView(mChartHelper.createChartView(0));

        heartrateSyncDate = (TextView) view.findViewById(R.id.health_heart_rate_sync_date);
        heartrateValueTxt = (TextView) view.findViewById(R.id.health_heart_rate_item_rate);

        mListBtn = (TextView) view.findViewById(R.id.list_menu);
        mListBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), HrListActivity.class);
                intent.putExtra("DEV_DID", mDid);
                startActivity(intent);
            }
        });

        mShareBtn = (TextView)view.findViewById(R.id.share_menu);
        mShareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showShareConfirm();
            }
        });

        mRealTimeHrBtn = (TextView)view.findViewById(R.id.realtime_hr);
        mRealTimeHrBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mDid>0)
                    doRealTime(mDid);
            }
        });

        mDatePicker=(CenterDatePickerView)view.findViewById(R.id.date_picker);
        centerDateList=new ArrayList<CenterDatePicker>();

        // The helper state must be set before ChartSettings, because ChartSettings picks the day,
        // month or year window from that state.
        mDatePicker.setOnSelectListener(new CenterDatePickerView.onSelectListener() {

            @Override
            public void onSelect(CenterDatePicker centerDatePicker) {
                if(centerDatePicker.getState()==CenterDatePicker.State.DAY){
                    mChartHelper.setState(ChartHelper.State.DAY);
                    chartRenderer.setXLabelDateFormat("HH:mm");
                }
                else if(centerDatePicker.getState()==CenterDatePicker.State.MONTH){
                    mChartHelper.setState(ChartHelper.State.MONTH);
                    chartRenderer.setXLabelDateFormat("dd");
                }
                else if(centerDatePicker.getState()==CenterDatePicker.State.YEAR){
                    mChartHelper.setState(ChartHelper.State.YEAR);
                    chartRenderer.setXLabelDateFormat("MM");
                }
                ChartSettings(chartRenderer, centerDatePicker.mDate);
                mChartHelper.updateGraphicalView();
            }
        });
        radioGroup=(RadioGroup)view.findViewById(R.id.rg_tab);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.day_view){
                    updateDatePickerList(DAY_TYPE);
                }else if(checkedId==R.id.month_view){
                    updateDatePickerList(MONTH_TYPE);
                }else if(checkedId==R.id.year_view){
                    updateDatePickerList(YEAR_TYPE);
                }
            }
        });

        // After a pan, the picker is centered on the middle of the visible range; for a day window
        // from 00:00 to 24:00 that is noon of the same day. The second argument 0, 1 or 2 matches
        // the day, month or year state.
        mChartHelper.setOnLongChangeListener(new ChartHelper.onLongChangeListener(){
            public void onLongChange(long minLong,long maxLong){
                Log.i("ChartHelper","=====minLong====="+new Date(minLong));
                if(mChartHelper.getState()==ChartHelper.State.MONTH){
                    mDatePicker.setSelectDate((minLong+maxLong)/2, 1);
                }else if(mChartHelper.getState()==ChartHelper.State.YEAR){
                    mDatePicker.setSelectDate((minLong+maxLong)/2, 2);
                }else{
                    mDatePicker.setSelectDate((minLong+maxLong)/2, 0);
                }
            }
        });


        // Paired with unRegistObserver in onDestroyView and onDestroy; the observer stays
        // registered while the fragment is stopped.
        registObserver();

        // Checking the button fires onCheckedChanged, which fills the picker for days.
        // startDateTime is still 0 at this point, so the list holds only today until onResume's
        // update runs.
        RadioButton dayView = (RadioButton)radioGroup.findViewById(R.id.day_view);
        dayView.setChecked(true);

        return view;
    }

    /**
     * Builds the picker entries oldest first by stepping back from the current period and
     * prepending each entry. It stops at the first entry at or before startDateTime, or at 1000
     * days, 60 months or 5 years. Example: with startDateTime at midnight three days ago, the day
     * list is those four days, ending with today.
     */
    public void updateDatePickerList(int type){
        centerDateList.clear();
        Calendar cal=Calendar.getInstance(); //获取日历
        // Truncating to midnight lets the loop compare exactly against startDateTime, which is
        // also a midnight value.
        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);
        switch(type){
            case DAY_TYPE:
                if(startDateTime!=0){
                    for(int i=0;i<1000;i++){
                        // Prepending keeps the list in ascending date order while the calendar
                        // walks backwards; the entry that meets the stop test is still added.
                        centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.DAY));
                        if(cal.getTimeInMillis()<=startDateTime) break;
                        cal.add(Calendar.DAY_OF_MONTH, -1);
                    }
                }else{
                    centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.DAY));
                }
                mDatePicker.setData(centerDateList);
                break;
            case MONTH_TYPE:
                // Month entries start on day 1, so the month that contains startDateTime is the
                // last one added, since its first day is at or before startDateTime.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                if(startDateTime!=0){
                    for(int i=0;i<60;i++){
                        centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.MONTH));
                        if(cal.getTimeInMillis()<=startDateTime) break;
                        cal.add(Calendar.MONTH, -1);
                    }
                }else{
                    centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.MONTH));
                }
                mDatePicker.setData(centerDateList);
                break;
            case YEAR_TYPE:
                cal.set(Calendar.DAY_OF_MONTH, 1);
                // Year entries are January 1, so at most the current year and four earlier years
                // appear.
                cal.set(Calendar.MONTH,Calendar.JANUARY);
                if(startDateTime!=0){
                    for(int i=0;i<5;i++){
                        centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.YEAR));
                        if(cal.getTimeInMillis()<=startDateTime) break;
                        cal.add(Calendar.YEAR, -1);
                    }
                }else{
                    centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.YEAR));
                }
                mDatePicker.setData(centerDateList);
                break;
        }
    }

    public void registObserver(){
        // The second argument is true, so changes to any URI under the heartbeat URI also trigger
        // the observer.
        getActivity().getContentResolver().registerContentObserver(HealthSettings.Heartbeat.CONTENT_URI, true, mHeartrateObserver);
    }

    public void unRegistObserver(){
        getActivity().getContentResolver().unregisterContentObserver(mHeartrateObserver);
    }

    /**
     * The Handler is created when the fragment is constructed, so onChange is delivered on that
     * thread's looper.
     */
    private final ContentObserver mHeartrateObserver  = new ContentObserver(new Handler()){

        @Override
        public void onChange(boolean selfChange) {
            // coalesce bursts of changes into one refresh
            mHandler.removeMessages(DATA_ONCHANGE);
            // Each change restarts the one-second delay, so the refresh runs one second after the
            // last change in a burst; changes arriving less than a second apart keep postponing
            // it.
            mHandler.sendEmptyMessageDelayed(DATA_ONCHANGE, 1000);
        }

    };

    private final Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
                case DATA_ONCHANGE:
                    updateHeartRateItem();
                    break;

                default:
                    break;
            }

            // The message is handled before the base Handler.handleMessage is called.
            super.handleMessage(msg);
        };
    };

    /**
     * @brief 更新 心率item
     * */
    public void updateHeartRateItem(){
        // The delayed message can arrive after the fragment is detached, and getString and the
        // views need an attached activity.
        if(getActivity() == null || !isAdded())
            return ;

        // Selects only this device's rows; the row order is whatever getDataByURI returns.
        Cursor heartbeatCur = HealthControl.getInstance().getDataByURI("did=" + mDid, HealthSettings.Heartbeat.CONTENT_URI);

        int heartrate = 0;
        long datetime = 0;
        int avrmonth  = 0;
        String mHrUnit = getString(R.string.health_heartrate_include_uint_txt);
        if (heartbeatCur != null) {
            if(heartbeatCur.moveToFirst()){
                heartrate = heartbeatCur.getInt(heartbeatCur.getColumnIndex("hrvalue"));
                datetime  = heartbeatCur.getLong(heartbeatCur.getColumnIndex("datetime"));
                avrmonth  = heartbeatCur.getInt(heartbeatCur.getColumnIndex("avrmonth"));

                // A value above 1 is shown as beats with the unit format, 1 shows "not detected",
                // and 0 or below shows "not wearing".
                if(heartrate > 1){
                    heartrateValueTxt.setText(String.format(mHrUnit, heartrate));
                }else if(heartrate == 1) {
                    heartrateValueTxt.setText(R.string.watch_not_detected);
                }else {
                    heartrateValueTxt.setText(R.string.watch_not_wearing);
                }
                // Sync date comes from the same first row as the shown value.
                heartrateSyncDate.setText(Util.formatDateTime(getActivity(), datetime, " "));

            }
            else{
                heartrateValueTxt.setText(R.string.item_no_value);
                // With no rows, the sync date shows the current time rather than a stored one.
                heartrateSyncDate.setText(Util.formatDateTime(getActivity(), new Date().getTime(), " "));
            }

            // The last row's datetime, truncated to midnight, becomes startDateTime. The picker is
            // rebuilt for the checked tab only when that midnight differs from the stored one.
            if(heartbeatCur.moveToLast()){
                long endDateTime = heartbeatCur.getLong(heartbeatCur.getColumnIndex("datetime"));
                if(Util.queryDayView(new Date(endDateTime))[0]!=startDateTime){
                    startDateTime=endDateTime;
                    Calendar cal=Calendar.getInstance();
                    // A stored datetime of 0 leaves the calendar at now, so startDateTime becomes
                    // today's midnight instead of 0.
                    if(startDateTime!=0){
                        cal.setTimeInMillis(startDateTime);
                    }
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    startDateTime=cal.getTimeInMillis();
                    int checkId=radioGroup.getCheckedRadioButtonId();
                    if(checkId==R.id.day_view){
                        updateDatePickerList(DAY_TYPE);
                    }else if(checkId==R.id.month_view){
                        updateDatePickerList(MONTH_TYPE);
                    }else if(checkId==R.id.year_view){
                        updateDatePickerList(YEAR_TYPE);
                    }
                }
            }else{
                // An empty cursor resets startDateTime to 0 and rebuilds the picker only if a
                // start date was set before, so the list shrinks back to the current period.
                if(startDateTime!=0){
                    startDateTime=0;
                    int checkId=radioGroup.getCheckedRadioButtonId();
                    if(checkId==R.id.day_view){
                        updateDatePickerList(DAY_TYPE);
                    }else if(checkId==R.id.month_view){
                        updateDatePickerList(MONTH_TYPE);
                    }else if(checkId==R.id.year_view){
                        updateDatePickerList(YEAR_TYPE);
                    }
                }else{
                    startDateTime=0;
                }
            }
            heartbeatCur.close();
        }
        // The chart is redrawn even when the cursor is null.
        mChartHelper.updateGraphicalView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG, "onCreate ======>");
    }

    @Override
    public void onResume() {
        // Thresholds come from the service's current settings when they belong to this device;
        // otherwise they come from the first stored settings row for mDid. They stay unchanged if
        // the service, the settings or the row is missing.
        HealthDayService hds = HealthDayService.getInstance();
        if(hds != null){
            WSettings currentWSettings =hds.getCurrentWSettings();
            if(currentWSettings != null){
                if(currentWSettings.getDid() == mDid){
                    upper = currentWSettings.getHrUp();
                    lower = currentWSettings.getHrLow();
                }
                else{
                    Cursor curWs = HealthControl.getInstance().queryWSettingsByDevId(mDid);
                    if (curWs != null) {
                        if (curWs.moveToFirst()) {
                            WSettings mWSettings =  new WSettings(curWs);
                            upper = mWSettings.getHrUp();
                            lower = mWSettings.getHrLow();
                        }
                        curWs.close();
                    }
                }
            }
        }

        // Refreshes right away on resume, because the observer only reacts to later changes.
        updateHeartRateItem();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        unRegistObserver();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        HealthDayLog.d(TAG, "-->onDestroy");
        super.onDestroy();
        // Unregistering and removing any pending DATA_ONCHANGE stops updateHeartRateItem from
        // running after destruction.
        unRegistObserver();
        mHandler.removeMessages(DATA_ONCHANGE);
    }

    private void showShareConfirm(){

        // The bitmap is captured when the dialog opens and is written to a file only if OK is
        // pressed; if saving returns null, nothing is shared.
        final Bitmap bitmap = mChartHelper.getChartViewBitmap();

        View view = View.inflate(getActivity(), R.layout.image_layout, null);
        ImageView imageView = (ImageView)view.findViewById(R.id.health_share_image);
        imageView.setImageBitmap(bitmap);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.share_file);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File mFile =Util.saveImage(bitmap);
                if(mFile != null)
                    shareFile(mFile);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void shareFile(File file){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        intent.setType("image/*");

        // The share intent carries a file: URI to the saved image, and the chooser lets the user
        // pick the receiving app.
        Uri uri = Uri.fromFile(file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.send_file)));
        } catch (ActivityNotFoundException ex) {
            // When no app can receive the share, the error is only logged and the user gets no
            // message.
            HealthDayLog.e(TAG, "Cannot find any activity", ex);
        }
    }

    /**
     * Uses today as the reference date; called once from onCreateView.
     */
    private void ChartSettings( XYMultipleSeriesRenderer renderer){
        ChartSettings(renderer,new Date());
    }

    /**
     * Sets the visible x window for the helper's current state around mDate. The right pan/zoom
     * limit is the window end plus 1, 15 or 35 days. The left limit is startDateTime, unless the
     * window starts earlier. When startDateTime is 0, the left limit is 0, so panning left is not
     * bounded by any data date.
     */
    private void ChartSettings(XYMultipleSeriesRenderer renderer,Date mDate){

        long[] minmax = new long[2];
        long panLimit2Date;
        long panLimitFromDate = startDateTime;
        if(mChartHelper.getState()==ChartHelper.State.DAY){
            minmax = Util.queryDayView(mDate);
            // 24*60*60*1000 = 86,400,000 ms and 15 days = 1,296,000,000 ms both fit in an int.
            panLimit2Date=minmax[1]+24*60*60*1000;
        }else if(mChartHelper.getState()==ChartHelper.State.MONTH){
            minmax = Util.queryMonthView(mDate);
            panLimit2Date=minmax[1]+15*24*60*60*1000;
        }else{
            minmax = Util.queryYearView(mDate);
            // 35 days = 3,024,000,000 ms, which exceeds Integer.MAX_VALUE (2,147,483,647), so the
            // L suffix makes the product a long.
            panLimit2Date=minmax[1]+35L*24*60*60*1000;
        }

        if(minmax[0]<panLimitFromDate){
            panLimitFromDate=minmax[0];
        }
        renderer.setXAxisMin(minmax[0]);
        renderer.setXAxisMax(minmax[1]);

        // The y axis always shows 20 to 160, while pan and zoom may reach 0 to 220.
        renderer.setYAxisMin(20);
        renderer.setYAxisMax(160);
        renderer.setInitialRange(new double[]{minmax[0], minmax[1], 20, 160});

        renderer.setXTitle(getString(R.string.chart_x_title_times));
        renderer.setYTitle(getString(R.string.health_heart_rate_item_txt));
        renderer.setAxesColor(Color.LTGRAY);
        renderer.setLabelsColor(Color.DKGRAY);
        renderer.setShowBaseLine1(true);
        // Baseline 1 is the lower threshold and baseline 2 the upper one, as loaded in onResume.
        renderer.setBaseLine1(lower);

        renderer.setShowBaseLine2(true);
        renderer.setBaseLine2(upper);

        renderer.setPanLimits(new double[]{panLimitFromDate, panLimit2Date, 0, 220});
        renderer.setZoomLimits(new double[]{panLimitFromDate, panLimit2Date, 0, 220});
        // Zooming in stops at a 12-unit y span and a 20-minute x span (1,200,000 ms).
        renderer.setZoomInLimitY(12);
        renderer.setZoomInLimitX(20*60*1000);
        renderer.setZoomButtonsVisible(true); //是否显示放大缩小按钮
        renderer.setShowLegend(false);
    }

    ////////////////////////////////////////////////////////////////
    private void doRealTime(final int did){
        String jsonData = "";

        try {
            // The request wraps a body holding did and type inside the base JSON that getBaseJson
            // builds; a JSON error only logs and returns without any toast.
            JSONObject wholeJson = HealthDayApplication.getBaseJson(Constants.CMD.kAppGetHrReq);

            JSONObject body = new JSONObject();
            body.put("did", did);
            body.put("type", Constants.RealTime.TYPE_HR);

            wholeJson.put("body", body);
            jsonData = wholeJson.toString();
            HealthDayLog.i(TAG,"doRealTime jsonData="+jsonData);
        } catch (JSONException e1) {
            HealthDayLog.e(TAG,e1.toString());
            return;
        }

        final StringEntity se;
        try {
            se = new StringEntity(jsonData);
        } catch (UnsupportedEncodingException e1) {
            HealthDayLog.e(TAG,e1.toString());
            return;
        }

        // The server's status field decides the toast: 0 means the request was accepted and 12
        // means the watch is offline. Any other value gives a failure toast. A missing field or
        // unparsable body gives the parsing toast.
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {

                try {
                    // Decodes the body with the platform default charset before parsing it as
                    // JSON.
                    String str=new String(responseBody);
                    JSONObject json = new JSONObject(str);
                    HealthDayLog.i(TAG, "doRealTime  success=" + str);
                    int status = json.getInt("status");

                    if(status == 0)
                        showToast(R.string.request_realtime_hr_success);
                    else if(status == 12)
                        showToast(R.string.watch_not_online);
                    else
                        showToast(R.string.request_realtime_hr_failed);

                } catch (Exception e) {
                    HealthDayLog.e(TAG,e.toString());
                    showToast(R.string.data_parsing_exception);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                HealthDayLog.e(TAG,error.toString());
                // HTTP or connection failures all show the same network error toast, whatever the
                // status code.
                showToast(R.string.network_connect_error_txt);
            }

        });
    }

    private void showToast(int id) {
        // The HTTP callbacks can arrive after the fragment is detached, so the toast is skipped
        // when there is no activity.
        if (getActivity() != null)
            Toast.makeText(getActivity(), id,  Toast.LENGTH_SHORT).show();
    }
    ////////////////////////////////////////////////////////////////
}
