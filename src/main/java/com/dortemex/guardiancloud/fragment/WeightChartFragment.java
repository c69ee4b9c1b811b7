/*
 * Shows a device's body-weight records as a chart with a scrollable date picker, a latest-value
 * readout, a link to the record list and an image share action. onCreateView builds the chart
 * through ChartHelper, wires the picker, the day/month/year radio group and the chart's pan
 * callback, then registers a content observer on the weight URI. Each data change runs
 * updateFocusItem, which refreshes the readout, recomputes startDateTime and rebuilds the picker
 * list for the checked tab. Picking a date sets the chart state, re-runs ChartSettings for that
 * date and redraws, while panning the chart moves the picker's selection back to the chart's
 * midpoint.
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
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.WthListActivity;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.healthdb.HealthSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class WeightChartFragment extends Fragment {
    
    private static final String TAG = "WeightChartFragment";

    /**
     * Device id read from the "DEV_DID" argument (0 if absent); it filters the weight query and is
     * passed on to the list screen.
     */
    int mDid;
    
    LinearLayout mLinearLayout;
    
    ChartHelper mChartHelper;
    
    TextView mListBtn;
    
    TextView mShareBtn;
    
    TextView syncDateTxt;
    
    TextView valueTxt;
    
    CenterDatePickerView mDatePicker;

    RadioGroup radioGroup;
    
    /**
     * Tab codes passed to updateDatePickerList, chosen from the radio group's checked id.
     */
    private static final int DAY_TYPE = 1;
    private static final int MONTH_TYPE = 2;
    private static final int YEAR_TYPE = 3;
            
    /**
     * Midnight of the date taken from the last row of the weight query; 0 means no rows, so the
     * picker offers only the current day, month or year.
     */
    long startDateTime = 0; 
    
    private static final int DATA_ONCHANGE = 4;

    /**
     * Reused buffer for the picker entries: cleared on each rebuild, kept oldest first, and handed
     * to mDatePicker by setData.
     */
    List<CenterDatePicker> centerDateList;
    
    /**
     * Renderer owned by mChartHelper; ChartSettings rewrites its axis ranges and limits whenever
     * the selected date or state changes.
     */
    private XYMultipleSeriesRenderer chartRenderer;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle.
        Bundle bundle = getArguments();
        mDid = bundle.getInt("DEV_DID", 0);
        
        View view = inflater.inflate(R.layout.fragment_chart_te, null);
        
        ImageView imgView = (ImageView) view.findViewById(R.id.health_temperature_image);
        imgView.setImageResource(R.drawable.icon_main_weight);
        
        mChartHelper = new ChartHelper(getActivity(), mDid,
                getString(R.string.health_weight_item_txt), HealthSettings.BodyWth.CONTENT_URI);

        // The renderer is configured before the chart view is created; startDateTime is still 0
        // here, so the initial pan limit starts at 0.
        chartRenderer = mChartHelper.getChartRenderer();
        ChartSettings(chartRenderer);
        
        mLinearLayout = (LinearLayout) view.findViewById(R.id.health_temperature_layout);
        mLinearLayout.addView(mChartHelper.createChartView(0.3f));

        syncDateTxt = (TextView) view.findViewById(R.id.health_temperature_item_date);
        
        valueTxt = (TextView) view.findViewById(R.id.health_temperature_item_temp);

        mListBtn = (TextView) view.findViewById(R.id.list_menu);

        mListBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WthListActivity.class);
                intent.putExtra("DEV_DID", mDid);
                startActivity(intent);
            }
        });

        mShareBtn = (TextView) view.findViewById(R.id.share_menu);

        mShareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showShareConfirm();
            }
        });
        
        mDatePicker = (CenterDatePickerView) view.findViewById(R.id.date_picker);

        centerDateList = new ArrayList<CenterDatePicker>();
               
        // ChartSettings branches on mChartHelper.getState(), so the state is set first, then the
        // axis window is rebuilt around the picked date and the chart is redrawn.
        mDatePicker.setOnSelectListener(new CenterDatePickerView.onSelectListener() {
            
            @Override
            public void onSelect(CenterDatePicker centerDatePicker) {

                if(centerDatePicker.getState() == CenterDatePicker.State.DAY){

                    mChartHelper.setState(ChartHelper.State.DAY);
                    chartRenderer.setXLabelDateFormat("HH:mm");
                    
                }else if(centerDatePicker.getState() == CenterDatePicker.State.MONTH){
                    
                    mChartHelper.setState(ChartHelper.State.MONTH);
                    chartRenderer.setXLabelDateFormat("dd");
                    
                }else if(centerDatePicker.getState() == CenterDatePicker.State.YEAR){
                    
                    mChartHelper.setState(ChartHelper.State.YEAR);
                    chartRenderer.setXLabelDateFormat("MM");
                }
                
                ChartSettings(chartRenderer, centerDatePicker.mDate);
                mChartHelper.updateGraphicalView();
            }
        });
        
        radioGroup = (RadioGroup) view.findViewById(R.id.rg_tab);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                
                if(checkedId == R.id.day_view){
                    
                    updateDatePickerList(DAY_TYPE);
                                  
                }else if(checkedId == R.id.month_view){
                    
                    updateDatePickerList(MONTH_TYPE);
                    
                }else if(checkedId == R.id.year_view){
                    
                    updateDatePickerList(YEAR_TYPE);
                    
                }

            }
        });   
        
        // Called with the chart's visible X range after a pan; the midpoint becomes the picker
        // selection, with mode 1 for month, 2 for year and 0 otherwise.
        mChartHelper.setOnLongChangeListener(new ChartHelper.onLongChangeListener() {
            
            @Override
            public void onLongChange(long minLong, long maxLong) {
                
                Log.i("ChartHelper", "=====minLong=====" + new Date(minLong));
                
                if (mChartHelper.getState() == ChartHelper.State.MONTH) {
                    mDatePicker.setSelectDate((minLong + maxLong) / 2, 1);
                } else if (mChartHelper.getState() == ChartHelper.State.YEAR) {
                    mDatePicker.setSelectDate((minLong + maxLong) / 2, 2);
                } else {
                    mDatePicker.setSelectDate((minLong + maxLong) / 2, 0);
                }
            }
        });
        
        // Registered after all views exist because onChange reads valueTxt, syncDateTxt and
        // radioGroup.
        registObserver();
        
        // Checking the day button after the group listener is attached lets that listener build
        // the first picker list when the selection changes.
        RadioButton btn_day = (RadioButton)radioGroup.findViewById(R.id.day_view);
        btn_day.setChecked(true);

        return view;

    }

    /**
     * Fills centerDateList by stepping back from the current period to the one holding
     * startDateTime, inserting each entry at index 0 so the list ends oldest first. Example for
     * days: today 10 June and startDateTime 8 June midnight gives 10, 9 and 8 June; 8 June is not
     * after startDateTime, so the loop stops with [8, 9, 10 June].
     */
    public void updateDatePickerList(int type) {

        centerDateList.clear();

        // Truncating to midnight makes every entry start on a period boundary, so each one can be
        // compared to the midnight-based startDateTime.
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        switch (type) {
            case DAY_TYPE:
                // The loop stops at the first entry at or before startDateTime, or after 1000
                // entries, whichever comes first.
                if (startDateTime != 0) {
                    for (int i = 0; i < 1000; i++) {
                        centerDateList.add(0, new CenterDatePicker(cal.getTime(),
                                CenterDatePicker.State.DAY));
                        if (cal.getTimeInMillis() <= startDateTime) {
                            break;
                        }
                        cal.add(Calendar.DAY_OF_MONTH, -1);
                    }
                } else {
                    // No start date means only today's entry is shown.
                    centerDateList.add(0, new CenterDatePicker(cal.getTime(),
                            CenterDatePicker.State.DAY));
                }

                mDatePicker.setData(centerDateList);
                break;

            case MONTH_TYPE:
                // Months are keyed by their first day. Example: startDateTime 20 May adds 1 June,
                // steps to 1 May, adds it and stops, giving [1 May, 1 June].
                cal.set(Calendar.DAY_OF_MONTH, 1);
                if (startDateTime != 0) {
                    // At most 60 monthly entries are produced, however early startDateTime is.
                    for (int i = 0; i < 60; i++) {
                        centerDateList.add(0, new CenterDatePicker(cal.getTime(),
                                CenterDatePicker.State.MONTH));
                        if (cal.getTimeInMillis() <= startDateTime) {
                            break;
                        }
                        cal.add(Calendar.MONTH, -1);
                    }
                } else {
                    centerDateList.add(0, new CenterDatePicker(cal.getTime(),
                            CenterDatePicker.State.MONTH));
                }

                mDatePicker.setData(centerDateList);
                break;

            case YEAR_TYPE:
                // Years are keyed by 1 January; at most 5 entries are built.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.MONTH, 0);
                if (startDateTime != 0) {
                    for (int i = 0; i < 5; i++) {
                        centerDateList.add(0, new CenterDatePicker(cal.getTime(),
                                CenterDatePicker.State.YEAR));
                        if (cal.getTimeInMillis() <= startDateTime) {
                            break;
                        }
                        cal.add(Calendar.YEAR, -1);
                    }
                } else {
                    centerDateList.add(0, new CenterDatePicker(cal.getTime(),
                            CenterDatePicker.State.YEAR));
                }

                mDatePicker.setData(centerDateList);
                break;
            default:
                break;
        }
    }
    
    /**
     * notifyForDescendants is true, so changes under child URIs of the weight URI also trigger
     * onChange.
     */
    public void registObserver() {
        getActivity().getContentResolver().registerContentObserver(
                HealthSettings.BodyWth.CONTENT_URI, true, mDataObserver);
    }

    public void unRegistObserver() {
        getActivity().getContentResolver().unregisterContentObserver(mDataObserver);
    }
    
    /**
     * The Handler is created during field initialisation, so onChange runs on the thread that
     * constructed the fragment and may touch views.
     */
    private final ContentObserver mDataObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            updateFocusItem();
        }
    };
    
    /**
     * Messages with what DATA_ONCHANGE re-run updateFocusItem on this handler's thread; onDestroy
     * removes any still queued.
     */
    private final Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){

                case DATA_ONCHANGE :
                    updateFocusItem();
                    break;

                default:
                    break;
                    
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Reads this device's weight rows: the first row feeds the value and date text, the last row
     * sets startDateTime, and the picker is rebuilt when that start changes. The chart is redrawn
     * in all cases, even when the query returns null.
     */
    public void updateFocusItem() {

        // The observer can fire after the fragment is detached; without an activity, getString and
        // the formatters below would fail.
        if (getActivity() == null || !isAdded())
            return;

        Cursor tempCur;
        tempCur = HealthControl.getInstance().getDataByURI("did=" + mDid,
                HealthSettings.BodyWth.CONTENT_URI);

        if (tempCur != null) {
            if (tempCur.moveToFirst()) {

                // The weight is read as a float and shown with two decimals plus a unit suffix,
                // e.g. 65.4 becomes "65.40" followed by the unit text.
                double bodyWth = tempCur.getFloat(tempCur.getColumnIndex("weight"));
                long datetime = tempCur.getLong(tempCur.getColumnIndex("datetime"));
                valueTxt.setText(String.format("%.2f", bodyWth) + "公斤");
                syncDateTxt.setText(Util.formatDateTime(getActivity(), datetime, " "));
                
            } else {
                // With an empty result the readout shows the no-value string stamped with the
                // current time.
                valueTxt.setText(R.string.item_no_value);
                syncDateTxt.setText(Util.formatDateTime(getActivity(), new Date().getTime(), " "));
            }

            // The last row's datetime becomes the earliest date the picker reaches.
            if (tempCur.moveToLast()) {
                long datetime = tempCur.getLong(tempCur.getColumnIndex("datetime"));

                // When the reading's day differs from the stored start, the start is re-normalised
                // and the picker list for the checked tab is rebuilt.
                if (Util.queryDayView(new Date(datetime))[0] != startDateTime) {
                    startDateTime = datetime;

                    Calendar cal = Calendar.getInstance();
                    // A datetime of 0 leaves the calendar at now, so startDateTime becomes today's
                    // midnight rather than 0.
                    if (startDateTime != 0)
                        cal.setTimeInMillis(startDateTime);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    startDateTime = cal.getTimeInMillis();

                    int checkId = radioGroup.getCheckedRadioButtonId();
                    if(checkId == R.id.day_view){
                        
                        updateDatePickerList(DAY_TYPE);
                                      
                    }else if(checkId == R.id.month_view){
                        
                        updateDatePickerList(MONTH_TYPE);
                        
                    }else if(checkId == R.id.year_view){
                        
                        updateDatePickerList(YEAR_TYPE);
                    }
                } 

            } else {

                // Rows vanished: the start is reset and the picker rebuilt once; if it was already
                // 0 nothing else changes.
                if(startDateTime != 0){
                    startDateTime = 0;
                    int checkId = radioGroup.getCheckedRadioButtonId();
                    if(checkId == R.id.day_view){
                        
                        updateDatePickerList(DAY_TYPE);
                                      
                    }else if(checkId == R.id.month_view){
                        
                        updateDatePickerList(MONTH_TYPE);
                        
                    }else if(checkId == R.id.year_view){
                        
                        updateDatePickerList(YEAR_TYPE);
                    }
                }else{
                    startDateTime = 0;
                }
            }

            // Closed only inside the null check, after both row reads are done.
            tempCur.close();
        }
        mChartHelper.updateGraphicalView();
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG, "onCreate ======>");
    }

    @Override
    public void onResume() {
        // Refreshes the readout and picker on every return to the screen, covering changes made
        // while the fragment was paused.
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
        // Runs after super.onDestroy but still has the activity, which it needs for its content
        // resolver.
        unRegistObserver();
        mHandler.removeMessages(DATA_ONCHANGE);
    }
    
    /**
     * Captures the chart once as a bitmap, previews it in a dialog, and on OK saves it through
     * Util.saveImage and shares the file; if no file comes back, nothing is shared.
     */
    private void showShareConfirm() {

        final Bitmap bitmap = mChartHelper.getChartViewBitmap();

        View view = View.inflate(getActivity(), R.layout.image_layout, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.health_share_image);

        imageView.setImageBitmap(bitmap);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.share_file);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File mFile = Util.saveImage(bitmap);
                if (mFile != null)
                    shareFile(mFile);
            }
        });

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sends the saved image through a system chooser as an ACTION_SEND stream with a file URI.
     */
    private void shareFile(File file) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        Uri uri = Uri.fromFile(file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        // If no activity can take the intent, the failure is only logged.
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.send_file)));
        } catch (ActivityNotFoundException ex) {
            HealthDayLog.e(TAG, "Cannot find any activity", ex);
        }
    }

    /**
     * Uses the current date as the anchor for the initial chart window.
     */
    private void ChartSettings(XYMultipleSeriesRenderer renderer) {
        ChartSettings(renderer, new Date());
    }

    /**
     * Sets the visible X window to the period that contains mDate for the current chart state, and
     * pan and zoom limits from startDateTime to past that period's end. Index 0 of the Util result
     * is used as the window start and index 1 as the window end.
     */
    private void ChartSettings(XYMultipleSeriesRenderer renderer, Date mDate) {

        long panLimitFromDate = startDateTime;
        long panLimitToDate;

        long[] maxMinLong;

        if (mChartHelper.getState() == ChartHelper.State.DAY) {

            maxMinLong = Util.queryDayView(mDate);
            // The right pan limit extends past the window end by a margin: one day for the day
            // view, 15 days for the month view and 35 days for the year view.
            panLimitToDate = maxMinLong[1] + 86400000L;

        } else if (mChartHelper.getState() == ChartHelper.State.MONTH) {

            maxMinLong = Util.queryMonthView(mDate);
            panLimitToDate = maxMinLong[1] + 86400000L * 15;

        } else {

            maxMinLong = Util.queryYearView(mDate);
            panLimitToDate = maxMinLong[1] + 86400000L * 35;
        }

        // If the window starts before startDateTime, the left limit drops to the window start so
        // the window itself stays reachable; when startDateTime is 0 the limit stays at 0.
        if (maxMinLong[0] < panLimitFromDate) {
            panLimitFromDate = maxMinLong[0];
        }

        renderer.setXAxisMin(maxMinLong[0]);
        renderer.setXAxisMax(maxMinLong[1]);

        // The visible Y range starts as 40 to 100, while panning and zooming may cover 0 to 200.
        renderer.setYAxisMin(40);
        renderer.setYAxisMax(100);
        renderer.setInitialRange(new double[] {
                maxMinLong[0], maxMinLong[1], 40, 100
        });

        renderer.setXTitle(getString(R.string.chart_x_title_times));
        renderer.setYTitle(getString(R.string.health_weight_item_txt) + "(公斤)");

        renderer.setAxesColor(Color.LTGRAY);
        renderer.setLabelsColor(Color.DKGRAY);

        renderer.setPanLimits(new double[] {
                panLimitFromDate, panLimitToDate, 0, 200
        });
        renderer.setZoomLimits(new double[] {
                panLimitFromDate, panLimitToDate, 0, 200
        });

        renderer.setZoomInLimitY(1); // 限制Y轴的缩放.
        // X values are epoch milliseconds, so 1200000 stops zooming in below a 20-minute span.
        renderer.setZoomInLimitX(1200000); // 限制X轴的缩放.

        renderer.setZoomButtonsVisible(false);
        renderer.setShowLegend(false);

    }


}
