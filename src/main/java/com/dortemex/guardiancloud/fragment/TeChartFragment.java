/*
 * Shows one device's temperature history as a chart, along with its latest reading, a
 * day/month/year date picker and a way to share the chart as an image. onCreateView builds a
 * ChartHelper for the temperature content URI, sets up the renderer, wires the listeners,
 * registers a content observer and checks the day tab, which fills the picker. updateFocusItem
 * runs on content changes and on resume; it shows the latest row and stores the oldest row's day
 * in startDateTime, which is the state shared by the picker list and the chart's pan and zoom
 * limits. Picking a date sets the chart's window, and panning the chart moves the picker back to
 * the midpoint of the visible range.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortemex.custom.view.CenterDatePicker;
import com.dortemex.custom.view.CenterDatePickerView;
import com.dortemex.guardiancloud.ChartHelper;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.TeListActivity;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.bean.WSettings;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.healthdb.HealthSettings;
import com.dortemex.guardiancloud.service.HealthDayService;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class TeChartFragment extends Fragment{
    private static final String TAG = "TeChartFragment";
    /**
     * The three type codes select the period for updateDatePickerList, and DATA_ONCHANGE is the
     * only message code mHandler reacts to.
     */
    private static final int DAY_TYPE = 1;
    private static final int MONTH_TYPE = 2;
    private static final int YEAR_TYPE = 3;
    private static final int DATA_ONCHANGE = 4;
    /**
     * Device id read from the fragment arguments, defaulting to 0; it filters the query in
     * updateFocusItem and is passed on to TeListActivity.
     */
    int mDid;
    LinearLayout mLinearLayout;
	ChartHelper mChartHelper;
	private XYMultipleSeriesRenderer chartRenderer;
	TextView syncDateTxt;
	TextView valueTxt;
	/**
	 * Threshold base lines drawn by ChartSettings; these defaults are replaced in onResume when
	 * the service has current settings, but the chart only picks up new values on the next
	 * ChartSettings call.
	 */
	float upper = 38f;
    float lower = 30f;
    TextView mListBtn;
    TextView mShareBtn;
    RadioGroup radioGroup;
    CenterDatePickerView mDatePicker;
    /**
     * Picker entries, reused and cleared on each rebuild and kept oldest first.
     */
    List<CenterDatePicker> centerDateList;
    /**
     * Midnight of the oldest stored reading's day, or 0 when no reading is known; it bounds how
     * far back the picker goes and is the left pan/zoom limit.
     */
    long startDateTime = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// getArguments() is dereferenced directly, so the fragment must be created with an
    	// arguments bundle.
    	mDid = getArguments().getInt("DEV_DID",0);
        View view = inflater.inflate(R.layout.fragment_chart_te,null);
        mChartHelper = new ChartHelper(getActivity(), mDid, getString(R.string.health_temperature_item_txt), HealthSettings.Temperature.CONTENT_URI);
        chartRenderer = mChartHelper.getChartRenderer();
        // startDateTime is still 0 here, so until a date is selected the left pan limit sits at
        // time 0.
        ChartSettings(chartRenderer);
        mLinearLayout = (LinearLayout) view.findViewById(R.id.health_temperature_layout);
        mLinearLayout.addView(mChartHelper.createChartView(0.3f));
        syncDateTxt = (TextView)view.findViewById(R.id.health_temperature_item_date);
        valueTxt = (TextView)view.findViewById(R.id.health_temperature_item_temp);
        mListBtn = (TextView)view.findViewById(R.id.list_menu);
        mListBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TeListActivity.class);
                    intent.putExtra("DEV_DID",mDid);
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
        mDatePicker = (CenterDatePickerView)view.findViewById(R.id.date_picker);
        centerDateList = new ArrayList<CenterDatePicker>();
        // setState must come before ChartSettings, because ChartSettings picks the day, month or
        // year window from mChartHelper.getState(); the redraw then applies the new axis range.
        mDatePicker.setOnSelectListener(new CenterDatePickerView.onSelectListener() {
            
            @Override
            public void onSelect(CenterDatePicker date) {
                if(date.getState()==CenterDatePicker.State.DAY){
                    mChartHelper.setState(ChartHelper.State.DAY);
                    chartRenderer.setXLabelDateFormat("HH:mm");
                } else if(date.getState()==CenterDatePicker.State.MONTH){
                    mChartHelper.setState(ChartHelper.State.MONTH);
                    chartRenderer.setXLabelDateFormat("dd");
                } else if(date.getState()==CenterDatePicker.State.YEAR){
                    mChartHelper.setState(ChartHelper.State.YEAR);
                    chartRenderer.setXLabelDateFormat("MM");
                }
                ChartSettings(chartRenderer, date.mDate);
                mChartHelper.updateGraphicalView();
            }
        });
        radioGroup = (RadioGroup)view.findViewById(R.id.rg_tab);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.day_view){
                    updateDatePickerList(DAY_TYPE);
                } else if(checkedId == R.id.month_view){
                    updateDatePickerList(MONTH_TYPE);
                } else if(checkedId == R.id.year_view){
                    updateDatePickerList(YEAR_TYPE);
                }
            }
        });
        // Called with the visible time range after the chart moves; the picker is sent the
        // midpoint, with 1 for month, 2 for year and 0 otherwise, so a day view spanning 00:00 to
        // 24:00 selects noon of that day.
        mChartHelper.setOnLongChangeListener(new ChartHelper.onLongChangeListener() {
            
            @Override
            public void onLongChange(long minLong, long maxLong) {
                Log.i("ChartHelper", "=====minLong====="+new Date(minLong));
                if(mChartHelper.getState()==ChartHelper.State.MONTH){
                    mDatePicker.setSelectDate((minLong+maxLong)/2, 1);
                } else if(mChartHelper.getState()==ChartHelper.State.YEAR){
                    mDatePicker.setSelectDate((minLong+maxLong)/2, 2);
                } else {
                    mDatePicker.setSelectDate((minLong+maxLong)/2, 0);
                }
            }
        });
        // Registered here and unregistered in onDestroyView and onDestroy, so the observer lives
        // as long as the fragment's view.
        registObserver();
        ((RadioButton)radioGroup.findViewById(R.id.day_view)).setChecked(true);
        return view;
    }
    
    /**
     * Walks back one period at a time from the current one, inserting each entry at index 0 so the
     * list ends up oldest first. The loop stops after adding the first entry at or before
     * startDateTime. For example, with today Jan 10 and a start of Jan 8 at midnight it adds Jan
     * 10, Jan 9 and Jan 8, giving [Jan 8, Jan 9, Jan 10]. Unknown types leave the list cleared and
     * do not update the picker.
     */
    public void updateDatePickerList(int type){
        centerDateList.clear();
        Calendar cal = Calendar.getInstance();
        // Truncating to local midnight makes the day entries line up exactly with startDateTime,
        // which updateFocusItem also truncates to midnight.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        switch (type) {
        case DAY_TYPE:
            if(startDateTime!=0){
                // The loop caps the list at 1000 days, 60 months or 5 years, even when
                // startDateTime lies further back.
                for(int i=0;i<1000;i++){
                    centerDateList.add(0, new CenterDatePicker(cal.getTime(),CenterDatePicker.State.DAY));
                    if(cal.getTimeInMillis()<=startDateTime){
                        break;
                    }
                    cal.add(Calendar.DAY_OF_MONTH, -1);
                }
            } else {
                // With no known start, only the current period is offered.
                centerDateList.add(0, new CenterDatePicker(cal.getTime(),CenterDatePicker.State.DAY));
            }
            mDatePicker.setData(centerDateList);
            break;
        case MONTH_TYPE:
            // Month entries are first-of-month midnights; a start of Mar 15 with today in May
            // gives May 1, Apr 1, Mar 1, stopping at Mar 1 because it is not after Mar 15.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            if(startDateTime!=0){
                for(int i=0;i<60;i++){
                    centerDateList.add(0, new CenterDatePicker(cal.getTime(),CenterDatePicker.State.MONTH));
                    if(cal.getTimeInMillis()<=startDateTime){
                        break;
                    }
                    cal.add(Calendar.MONTH, -1);
                }
            } else {
                centerDateList.add(0, new CenterDatePicker(cal.getTime(),CenterDatePicker.State.MONTH));
            }
            mDatePicker.setData(centerDateList);
            break;
        case YEAR_TYPE:
            // Year entries are Jan 1 midnights of each year.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.MONTH, 0);
            if(startDateTime!=0){
                for(int i=0;i<5;i++){
                    centerDateList.add(0, new CenterDatePicker(cal.getTime(),CenterDatePicker.State.YEAR));
                    if(cal.getTimeInMillis()<=startDateTime){
                        break;
                    }
                    cal.add(Calendar.YEAR, -1);
                }
            } else {
                centerDateList.add(0, new CenterDatePicker(cal.getTime(),CenterDatePicker.State.YEAR));
            }
            mDatePicker.setData(centerDateList);
            break;

        default:
            break;
        }
    }
    
    public void registObserver(){
        // With notifyForDescendants set to true, changes reported on URIs under the temperature
        // URI also trigger the observer.
        getActivity().getContentResolver().registerContentObserver(HealthSettings.Temperature.CONTENT_URI, true, mTemperatureObserver);
    }
    
    public void unRegistObserver(){
        getActivity().getContentResolver().unregisterContentObserver(mTemperatureObserver);
    }
    
    /**
     * The Handler binds to the looper of the thread that constructs the fragment, and onChange is
     * delivered there before it reaches the view updates in updateFocusItem.
     */
    private final ContentObserver mTemperatureObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
                updateFocusItem();
        }
    };
    
    /**
     * Refreshes the header and the picker from the device's rows. The code treats the first row as
     * the latest reading and the last row as the oldest. It returns early when the fragment is
     * detached, because getString and getActivity need a host.
     */
    public void updateFocusItem() {
        if(getActivity()==null||(!isAdded()))
            return;
            String mTeUint = getString(R.string.health_temperature_uint_txt);
            Cursor tempCur = HealthControl.getInstance().getDataByURI("did="+mDid, HealthSettings.Temperature.CONTENT_URI);
            if(tempCur != null){
                if(tempCur.moveToFirst()){
                    float temp = tempCur.getFloat(tempCur.getColumnIndex("tempvalue"));
                    long datetime = tempCur.getLong(tempCur.getColumnIndex("datetime"));
                    // The unit string is a format pattern that receives the float reading.
                    valueTxt.setText(String.format(mTeUint, temp));
                    syncDateTxt.setText(Util.formatDateTime(getActivity(), datetime, " "));
                } else {
                    valueTxt.setText(R.string.item_no_value);
                    // With no rows, the current time is shown beside the no-value text.
                    syncDateTxt.setText(Util.formatDateTime(getActivity(), new Date().getTime(), " "));
                }
                // The last row gives the start day of the date picker
                if(tempCur.moveToLast()){
                    long datetime = tempCur.getLong(tempCur.getColumnIndex("datetime"));
                    // The picker is rebuilt only when the value differs from the stored start,
                    // which after the first pass is a midnight value.
                    if(Util.queryDayView(new Date(datetime))[0]!=startDateTime){
                        startDateTime = datetime;
                        Calendar cal = Calendar.getInstance();
                        // A stored datetime of 0 leaves the calendar at now, so the start becomes
                        // today's midnight.
                        if(startDateTime!=0){
                            cal.setTimeInMillis(startDateTime);
                        }
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);
                        cal.set(Calendar.MILLISECOND, 0);
                        startDateTime = cal.getTimeInMillis();
                       // Rebuilds the list for whichever tab is checked; if none is checked,
                       // nothing is rebuilt.
                       int checkId = radioGroup.getCheckedRadioButtonId();
                        if(checkId == R.id.day_view){
                            updateDatePickerList(DAY_TYPE);
                        } else if(checkId == R.id.month_view){
                            updateDatePickerList(MONTH_TYPE);
                        } else if(checkId == R.id.year_view){
                            updateDatePickerList(YEAR_TYPE);
                        }
                    }
                } else {
                    // If readings disappear, the start is reset and the picker shrinks back to the
                    // current period; when it was already 0 nothing changes.
                    if(startDateTime != 0){
                        startDateTime = 0;
                        int checkId = radioGroup.getCheckedRadioButtonId();
                        if(checkId == R.id.day_view){
                            updateDatePickerList(DAY_TYPE);
                        } else if(checkId == R.id.month_view){
                            updateDatePickerList(MONTH_TYPE);
                        } else if(checkId == R.id.year_view){
                            updateDatePickerList(YEAR_TYPE);
                        }
                    } else {
                        startDateTime = 0;
                    }
                }
                tempCur.close();
            }
        // The chart is redrawn even when the query returned no cursor.
        mChartHelper.updateGraphicalView();
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG, "onCreate ======>");
    }
    
    @Override
    public void onResume() {
        // Thresholds come from the service's current settings only when both the service instance
        // and its settings exist and are this page's watch; otherwise the previous values stay.
        HealthDayService hds = HealthDayService.getInstance();
        if(hds!=null){
            WSettings currentWSettings = hds.getCurrentWSettings();
            if(currentWSettings!=null && currentWSettings.getDid()==mDid){
                upper = currentWSettings.getTeUp();
                lower = currentWSettings.getTeLow();
            }
        }
        updateFocusItem();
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
        // Stops content callbacks and drops any pending DATA_ONCHANGE message so updateFocusItem
        // is not run after destruction.
        unRegistObserver();
        mHandler.removeMessages(DATA_ONCHANGE);
    }
    
    /**
     * Takes a bitmap of the chart and previews it in a dialog. Only OK saves it and starts a
     * share; if saving returns null, nothing is shared.
     */
    private void showShareConfirm() {
        final Bitmap bitmap =  mChartHelper.getChartViewBitmap();
        View view = View.inflate(getActivity(), R.layout.image_layout, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.health_share_image);
        imageView.setImageBitmap(bitmap);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.share_file);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        File mFile = Util.saveImage(bitmap);
                        if(mFile != null){
                            shareFile(mFile);
                        }
                    }
                });
        builder.setNegativeButton(android.R.string.cancel,null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sends the saved file as an image stream through a chooser; if no activity can handle it, the
     * error is only logged.
     */
    private void shareFile(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        Uri uri = Uri.fromFile(file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.send_file)));
        } catch (ActivityNotFoundException ex) {
            HealthDayLog.e(TAG, "Cannot find any activity", ex);
        }
    }
    
    
	/**
	 * Uses the current date as the window anchor.
	 */
	private void ChartSettings(XYMultipleSeriesRenderer renderer){
			ChartSettings(renderer,new Date());
	}
    
    /**
     * Sets the visible window from the Util query for the current chart state, where index 0 is
     * the axis minimum and index 1 the maximum. Panning and zooming run from startDateTime to that
     * maximum plus a margin of one day, 15 days or 35 days. For the day view the right limit is
     * max + 86,400,000 ms. The Y axis shows 25 to 38 but can pan from 20 to 42.
     */
    private void ChartSettings(XYMultipleSeriesRenderer renderer, Date mDate) {
        long startDate = startDateTime;
        long endDate;
        long[] maxMinLong;
        if(mChartHelper.getState() == ChartHelper.State.DAY){
            maxMinLong = Util.queryDayView(mDate);
            endDate = maxMinLong[1]+24*3600*1000;
        } else if(mChartHelper.getState() == ChartHelper.State.MONTH){
            maxMinLong = Util.queryMonthView(mDate);
            endDate = maxMinLong[1]+15*24*3600*1000;
        } else {
            maxMinLong = Util.queryYearView(mDate);
            // The L suffix keeps the product in long; 35 days is 3,024,000,000 ms, which is beyond
            // the int range, while the 1-day and 15-day products still fit.
            endDate = maxMinLong[1]+35L*24*3600*1000;
        }
        renderer.setXAxisMin(maxMinLong[0]);
        renderer.setXAxisMax(maxMinLong[1]);
        renderer.setYAxisMin(25);
        renderer.setYAxisMax(38);
        renderer.setInitialRange(new double[] {
                maxMinLong[0], maxMinLong[1],  25, 38 });
        renderer.setXTitle(getString(R.string.chart_x_title_times));
        renderer.setYTitle(getString(R.string.health_temperature_item_txt));
        renderer.setAxesColor(Color.LTGRAY);
        renderer.setLabelsColor(Color.DKGRAY);
        renderer.setShowBaseLine1(true);
        renderer.setBaseLine1(lower);
        renderer.setShowBaseLine2(true);
        renderer.setBaseLine2(upper);
        renderer.setPanLimits(new double[] { startDate, endDate, 20, 42 });
        renderer.setZoomLimits(new double[] { startDate, endDate, 20, 42 });
        // Zoom-in stops at a span of 1 unit on Y and 1.2e6 ms, or 20 minutes, on the time axis.
        renderer.setZoomInLimitY(1);
        renderer.setZoomInLimitX(1.2e6);
        renderer.setZoomButtonsVisible(false);
       renderer.setShowLegend(false);
    }
    
    /**
     * Handles DATA_ONCHANGE by running updateFocusItem on the thread that created the fragment;
     * onDestroy clears any pending messages.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DATA_ONCHANGE:
                    updateFocusItem();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }

    };

}
