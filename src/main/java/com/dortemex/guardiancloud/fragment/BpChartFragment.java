/*
 * Shows one device's blood-pressure history as either a time-based line chart, drawn through
 * ChartHelper, or an achartengine bar chart that this class builds itself. The mode checkbox picks
 * the chart, and the day/month/year tabs together with the centered date picker pick the period. A
 * content observer on the blood-pressure table calls updateFocusItem after a short delay.
 * updateFocusItem refreshes the latest-reading header and the earliest record time
 * (startDateTime), rebuilds the picker when that start moves, and redraws whichever chart is
 * showing. The share menu saves a bitmap of the visible chart and offers it through a send
 * chooser.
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
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortemex.custom.view.CenterDatePicker;
import com.dortemex.custom.view.CenterDatePickerView;
import com.dortemex.guardiancloud.BloodpListActivity;
import com.dortemex.guardiancloud.ChartHelper;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.healthdb.HealthSettings;
import com.dortemex.guardiancloud.model.MonthAver;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class BpChartFragment extends Fragment {
    /**
     * Log tag used in the HealthDayLog calls; the chart update methods log under the literal "TAG"
     * instead.
     */
    private static final String TAG = "DataFragment";
    private static final int DAY_TYPE = 0x01;
    private static final int MONTH_TYPE = 0x02;
    private static final int YEAR_TYPE = 0x03;

    XYSeriesRenderer heartRenderer;
    XYSeriesRenderer sleepRenderer;
    private XYMultipleSeriesDataset chartDatasetBar;
    private XYMultipleSeriesRenderer chartRendererBar;
    private XYMultipleSeriesRenderer chartRenderer;
    XYSeries xySeriesSystolic;
    XYSeries xySeriesDiastolic;


    /**
     * Device id from the DEV_DID argument; it filters every query and is passed on to the list
     * activity.
     */
    int mDid;
    /**
     * Cursor from the most recent bar-chart query; each update method replaces it and closes it
     * after reading, and onDestroy closes whatever is still held.
     */
    Cursor mCursor;

    TextView mShareBtn, mListBtn,valueTxt,syncDateTxt,valueUnit;
    LinearLayout mLinearLayout;
    GraphicalView mChartView;
    CheckBox mChartModeChk;
    CenterDatePickerView mDatePicker;
    List<CenterDatePicker> centerDateList;
    /**
     * Date the bar chart is built around: today at first, then whatever the date picker last
     * selected.
     */
    Date mUsedate;

    ChartHelper mChartHelper;

    private static final int DATA_ONCHANGE = 0x04;

    private static final int BAR_NULL = 0x04;
    /**
     * Midnight of the day of the earliest record found by updateFocusItem, or 0 when there is
     * none; it bounds the date picker list and the left pan limit of the line chart.
     */
    long startDateTime = 0l;
    RadioGroup radioGroup;
    /**
     * Debounces change notifications: each one cancels any pending refresh and schedules a new one
     * a second later, so a burst of inserts leads to a single updateFocusItem call.
     */
    private final ContentObserver mDataObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            mHandler.removeMessages(DATA_ONCHANGE);
            mHandler.sendEmptyMessageDelayed(DATA_ONCHANGE, 1000);
        }

    };
    /**
     * Per-month averages rebuilt by updateYearChart on every call.
     */
    List<MonthAver> mMonthAverList=new ArrayList<MonthAver>();
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DATA_ONCHANGE:
                    updateFocusItem();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Setup order matters. mChartHelper must exist before ChartSettings, which reads its state,
     * and initBarChart must run before any bar view is created from chartDatasetBar and
     * chartRendererBar.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Missing arguments would throw here; a missing DEV_DID key falls back to device 0.
        mDid = getArguments().getInt("DEV_DID", 0);
        View rootview = inflater.inflate(R.layout.fragment_chart_bp, null);
        mUsedate = new Date();

        mLinearLayout = (LinearLayout) rootview.findViewById(R.id.health_data_layout);
        syncDateTxt = (TextView)rootview.findViewById(R.id.health_data_item_date);
        valueTxt = (TextView) rootview.findViewById(R.id.health_data_item_data);
        valueUnit=(TextView)rootview.findViewById(R.id.health_data_item_data_unit);

        mListBtn = (TextView) rootview.findViewById(R.id.list_menu);
        // Opens the full record list for the same device.
        mListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), BloodpListActivity.class);
                intent.putExtra("DEV_DID", mDid);
                startActivity(intent);
            }
        });
        mShareBtn = (TextView) rootview.findViewById(R.id.share_menu);
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareConfirm();

            }
        });

        mChartModeChk = (CheckBox) rootview.findViewById(R.id.chart_mode_chk);
        // Swaps the chart inside mLinearLayout. A new bar view is built on every switch, and it
        // must be assigned to mChartView before updateChart, which repaints that view.
        mChartModeChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mLinearLayout.removeAllViews();

                    mChartView = ChartFactory.getBarChartView(getActivity(), chartDatasetBar, chartRendererBar,
                            BarChart.Type.DEFAULT);
                    mLinearLayout.addView(mChartView);
                    updateChart();
                } else {
                    mLinearLayout.removeAllViews();
                    mLinearLayout.addView(mChartHelper.createChartView(0));
                    mChartHelper.updateGraphicalView();
                }
            }

        });

        mDatePicker = (CenterDatePickerView) rootview.findViewById(R.id.date_picker);
        centerDateList = new ArrayList<CenterDatePicker>();
        // Runs when the user picks a period. It matches the helper's state and axis label format
        // to the picked granularity, recomputes the axis window for the picked date, and then
        // redraws the visible chart.
        mDatePicker.setOnSelectListener(new CenterDatePickerView.onSelectListener() {
            @Override
            public void onSelect(CenterDatePicker centerDatePicker) {
                if (centerDatePicker.getState() == CenterDatePicker.State.DAY) {
                    mChartHelper.setState(ChartHelper.State.DAY);
                    chartRenderer.setXLabelDateFormat("HH:mm");
                } else if (centerDatePicker.getState() == CenterDatePicker.State.MONTH) {
                    mChartHelper.setState(ChartHelper.State.MONTH);
                    chartRenderer.setXLabelDateFormat("dd");
                } else if (centerDatePicker.getState() == CenterDatePicker.State.YEAR) {
                    mChartHelper.setState(ChartHelper.State.YEAR);
                    chartRenderer.setXLabelDateFormat("MM");
                }


                // The bounds come from centerDatePicker.mDate; mUsedate is updated just after so
                // the bar chart queries the same period.
                ChartSettings(chartRenderer, centerDatePicker.mDate);
                mUsedate = centerDatePicker.mDate;
                if (mChartModeChk.isChecked()) {
                    updateChart();
                } else {
                    mChartHelper.updateGraphicalView();
                }
            }
        });

        radioGroup = (RadioGroup) rootview.findViewById(R.id.rg_tab);
        // Each tab rebuilds the picker entries at its own granularity, from the current period
        // back to startDateTime.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.day_view) {
                    updateDatePickerList(DAY_TYPE);
                } else if (checkedId == R.id.month_view) {
                    updateDatePickerList(MONTH_TYPE);
                } else if (checkedId == R.id.year_view) {
                    updateDatePickerList(YEAR_TYPE);
                }
            }
        });
        mChartHelper = new ChartHelper(getActivity(),
                mDid,
                getString(R.string.chart_diastolic),
                getString(R.string.chart_systolic),
                HealthSettings.Bloodp.CONTENT_URI);
        chartRenderer = mChartHelper.getChartRenderer();
        ChartSettings(chartRenderer);
        // Keeps the picker in step when the line chart is scrolled. The picker is moved to the
        // midpoint of the visible time span, with a type chosen from the helper's current state.
        mChartHelper.setOnLongChangeListener(new ChartHelper.onLongChangeListener() {
            @Override
            public void onLongChange(long minLong, long maxLong) {
                if (mChartHelper.getState() == ChartHelper.State.MONTH) {
                    mDatePicker.setSelectDate((minLong + maxLong) / 2, DAY_TYPE);
                } else if (mChartHelper.getState() == ChartHelper.State.YEAR) {
                    mDatePicker.setSelectDate((minLong + maxLong) / 2, MONTH_TYPE);
                } else {
                    mDatePicker.setSelectDate((minLong + maxLong) / 2, 0);
                }
            }
        });


        initBarChart();
        // The checkbox may already be checked from the layout, so the first view is chosen by its
        // state rather than always being the line chart.
        if (mChartModeChk.isChecked()) {
            mLinearLayout.removeAllViews();
            mChartView = ChartFactory.getBarChartView(getActivity(), chartDatasetBar, chartRendererBar,
                    BarChart.Type.DEFAULT);
            mLinearLayout.addView(mChartView);
        } else {
            mLinearLayout.removeAllViews();
            mLinearLayout.addView(mChartHelper.createChartView(0));
        }

        // The observer is registered before the first refresh so changes that happen from here on
        // are not missed.
        registObserver();
        updateFocusItem();

        // Checking the month tab fires the radio listener, which fills the picker with months;
        // updateFocusItem above may run before any tab is checked, in which case it skips
        // rebuilding the picker.
        radioGroup.check(R.id.month_view);

        return rootview;
    }



    /**
     * Builds the bar chart's renderer and dataset once. The update methods later clear and refill
     * the same two series objects.
     */
    public void initBarChart() {
        chartRendererBar = new XYMultipleSeriesRenderer();
        chartRendererBar.setAxisTitleTextSize(20);
        chartRendererBar.setChartTitleTextSize(20);
        chartRendererBar.setLabelsTextSize(22);
        chartRendererBar.setLegendTextSize(22);
        chartDatasetBar = new XYMultipleSeriesDataset();

        // xySeriesDiastolic carries the diastolic values and xySeriesSystolic the systolic values, as the
        // update methods fill them with dbp and sbp.
        xySeriesDiastolic = new XYSeries(getString(R.string.chart_diastolic));
        xySeriesSystolic = new XYSeries(getString(R.string.chart_systolic));

        chartDatasetBar.addSeries(xySeriesDiastolic);
        chartDatasetBar.addSeries(xySeriesSystolic);

        sleepRenderer = new XYSeriesRenderer();
        sleepRenderer.setColor(0xFF00C0FF);
        sleepRenderer.setChartValuesTextAlign(Paint.Align.CENTER);
        sleepRenderer.setDisplayChartValues(true);
        sleepRenderer.setChartValuesTextSize(20);
        sleepRenderer.setChartValuesSpacing(5);
        sleepRenderer.setLineWidth(3);
        sleepRenderer.setPointStyle(PointStyle.CIRCLE);
        sleepRenderer.setPointStrokeWidth(8);
        // Both renderers are inserted at index 0, so heartRenderer, added second, ends up first in
        // the renderer list.
        chartRendererBar.addSeriesRenderer(0, sleepRenderer);

        heartRenderer = new XYSeriesRenderer();
        heartRenderer.setColor(0xFF14B9B5);
        heartRenderer.setChartValuesTextAlign(Paint.Align.RIGHT);
        heartRenderer.setDisplayChartValues(true);
        heartRenderer.setChartValuesTextSize(20);
        heartRenderer.setChartValuesSpacing(5);
        heartRenderer.setLineWidth(3);
        heartRenderer.setPointStyle(PointStyle.CIRCLE);
        heartRenderer.setPointStrokeWidth(8);
        chartRendererBar.addSeriesRenderer(0, heartRenderer);

        chartRendererBar.setBarWidth(30f);
        ChartSettingsBar(chartRendererBar);
    }

    /**
     * Fills the picker oldest first. It starts at the current day, month or year at midnight,
     * walks backwards one step at a time, and inserts each entry at the front of the list. The
     * walk stops after adding the first entry that is at or before startDateTime, so the oldest
     * entry covers the start. For example, a start three days ago gives four day entries, from
     * three days ago up to today. With no history (startDateTime 0) only the current period is
     * listed.
     */
    public void updateDatePickerList(int type) {

        centerDateList.clear();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        switch (type) {
            case DAY_TYPE:
                if (startDateTime != 0) {
                    // The caps of 1000 days, 60 months and 5 years bound the list size however old
                    // the first record is.
                    for (int i = 0; i < 1000; i++) {
                        centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.DAY));
                        if (cal.getTimeInMillis() <= startDateTime) {
                            break;
                        }
                        cal.add(Calendar.DAY_OF_MONTH, -1);
                    }
                } else {
                    centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.DAY));
                }
                mDatePicker.setData(centerDateList);
                break;
            case MONTH_TYPE:
                // Month entries are anchored to day 1, so the comparison with startDateTime is
                // against the first of each month.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                if (startDateTime != 0) {
                    for (int i = 0; i < 60; i++) {
                        centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.MONTH));
                        if (cal.getTimeInMillis() <= startDateTime) {
                            break;
                        }
                        cal.add(Calendar.MONTH, -1);
                    }
                } else {
                    centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.MONTH));
                }
                mDatePicker.setData(centerDateList);
                break;
            case YEAR_TYPE:
                // Year entries are anchored to 1 January.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.MONTH, 0);
                if (startDateTime != 0) {
                    for (int i = 0; i < 5; i++) {
                        centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.YEAR));
                        if (cal.getTimeInMillis() <= startDateTime) {
                            break;
                        }
                        cal.add(Calendar.YEAR, -1);
                    }
                } else {
                    centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.YEAR));
                }
                mDatePicker.setData(centerDateList);
                break;
            default:
                break;
        }

    }

    /**
     * Notifications for descendant URIs are included, so changes to individual rows also trigger a
     * refresh.
     */
    public void registObserver() {
        getActivity().getContentResolver().registerContentObserver(HealthSettings.Bloodp.CONTENT_URI,
                true, mDataObserver);
    }

    public void unRegistObserver() {
        getActivity().getContentResolver().unregisterContentObserver(mDataObserver);
    }

    /**
     * Recomputes everything that depends on the stored data and then redraws the visible chart. It
     * returns early when the fragment is detached, because the delayed handler message can arrive
     * after the fragment has left its activity.
     */
    public void updateFocusItem() {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        Cursor cursor;
        // The first row is shown as the current reading and the last row's time is taken as the
        // start of the history, so this relies on the order in which getDataByURI returns rows.
        cursor = HealthControl.getInstance().getDataByURI("did=" + mDid, HealthSettings.Bloodp.CONTENT_URI);
        if (cursor != null) {
            int heart;
            int bph;
            int bpl;
            long lastTime;

            if (cursor.moveToFirst()) {

                heart = cursor.getInt(cursor.getColumnIndex("hr"));
                bph=cursor.getInt(cursor.getColumnIndex("sbp"));
                bpl=cursor.getInt(cursor.getColumnIndex("dbp"));
                lastTime = cursor.getLong(cursor.getColumnIndex("datetime"));
                // The reading is shown as systolic/diastolic, for example sbp 120 and dbp 80 shows
                // "120/80".
                valueTxt.setText(bph+"/"+bpl);
                syncDateTxt.setText(Util.formatDateTime(getActivity(), lastTime, " "));
                valueUnit.setText("mmHg");
            } else {
                valueTxt.setText(R.string.item_no_value);
                syncDateTxt.setText(Util.formatDate(getActivity(), new Date().getTime()));
                valueUnit.setText("");
            }
            if (cursor.moveToLast()) {
                long startTime = cursor.getLong(cursor.getColumnIndex("datetime"));
                // The picker is only rebuilt when the earliest time actually moved, so ordinary
                // new readings do not reset the user's picker position.
                if (Util.queryDayView(new Date(startTime))[0] != startDateTime) {
                    startDateTime = startTime;
                    Calendar cal = Calendar.getInstance();
                    if (startDateTime != 0) {
                        // A stored time of 0 leaves the calendar at now, so the start becomes
                        // today's midnight.
                        cal.setTimeInMillis(startDateTime);
                    }
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    // Truncated to midnight so it compares cleanly with the midnight-based picker
                    // entries.
                    startDateTime = cal.getTimeInMillis();
                    int checkId = radioGroup.getCheckedRadioButtonId();
                    if (checkId == R.id.day_view) {
                        updateDatePickerList(DAY_TYPE);
                    } else if (checkId == R.id.month_view) {
                        updateDatePickerList(MONTH_TYPE);
                    } else if (checkId == R.id.year_view) {
                        updateDatePickerList(YEAR_TYPE);
                    }
                }
            } else {
                // All records are gone: the start is cleared and the picker shrinks back to the
                // current period.
                if (startDateTime != 0) {
                    startDateTime = 0;
                    int checkId = radioGroup.getCheckedRadioButtonId();
                    if (checkId == R.id.day_view) {
                        updateDatePickerList(DAY_TYPE);
                    } else if (checkId == R.id.month_view) {
                        updateDatePickerList(MONTH_TYPE);
                    } else if (checkId == R.id.year_view) {
                        updateDatePickerList(YEAR_TYPE);
                    }
                } else {
                    startDateTime = 0;
                }
            }
            cursor.close();
            cursor = null;
        }

        // The chart is redrawn on every call, even when only the header changed.
        if (mChartModeChk.isChecked()) {
            updateChart();
        } else {
            mChartHelper.updateGraphicalView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG, "onCreate ======>");
    }

    @Override
    public void onResume() {

        // Refreshes on return to the fragment, covering any changes that arrived while it was
        // paused.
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
        if (mCursor != null) {
            mCursor.close();
        }
        super.onDestroy();
        // The observer is unregistered here, after super.onDestroy, and relies on getActivity
        // still being available at this point.
        unRegistObserver();
    }

    /**
     * Takes the bitmap from whichever chart is visible and returns silently if that chart does not
     * exist yet. The preview dialog only saves and shares when OK is pressed; if Util.saveImage
     * returns null, nothing is shared.
     */
    private void showShareConfirm() {
        Bitmap bitmap;
        if (mChartModeChk.isChecked()) {
            if (mChartView == null) {
                return;
            }
            bitmap = mChartView.toBitmap();
        } else {
            if (mChartHelper == null) {
                return;
            }
            bitmap = mChartHelper.getChartViewBitmap();
        }
        View content = View.inflate(getActivity(), R.layout.image_layout, null);
        ImageView imageView = (ImageView) content.findViewById(R.id.health_share_image);
        imageView.setImageBitmap(bitmap);
        final Bitmap bimp = bitmap;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.share_file);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File mFile = Util.saveImage(bimp);
                if (mFile != null) {
                    shareFile(mFile);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setView(content);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sends the saved image as a file URI through a chooser; when no app can receive it, the
     * failure is only logged.
     */
    private void shareFile(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        Uri uri = Uri.fromFile(file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.send_file)));
        } catch (ActivityNotFoundException e) {
            HealthDayLog.e(TAG, "Cannot find any activity", e);
        }
    }

    /**
     * Uses today as the reference date, as on first display.
     */
    private void ChartSettings(XYMultipleSeriesRenderer x) {
        ChartSettings(x, new Date());
    }


    /**
     * Sets the line chart window for the helper's current state. Util.queryDayView, queryMonthView
     * and queryYearView give the span, with index 0 used as the axis minimum and index 1 as the
     * maximum. The right pan and zoom limit is that maximum plus 86400000 ms (one day), 1296000000
     * ms (15 days) or 3024000000 ms (35 days). The left limit is startDateTime, so panning stops
     * at the first record's day.
     */
    private void ChartSettings(XYMultipleSeriesRenderer x, Date mDate) {
        long panLimitFromDate=startDateTime,panLimitToDate;
        long[] maxMinLong;
        if (mChartHelper.getState() == ChartHelper.State.DAY) {
            maxMinLong = Util.queryDayView(mDate);


            panLimitToDate=maxMinLong[1]+86400000;
        } else if (mChartHelper.getState() == ChartHelper.State.MONTH) {
            maxMinLong = Util.queryMonthView(mDate);
            panLimitToDate=maxMinLong[1]+1296000000;
        } else {
            maxMinLong = Util.queryYearView(mDate);
            panLimitToDate=maxMinLong[1]+3024000000l;
        }

        x.setXAxisMin(maxMinLong[0]);
        x.setXAxisMax(maxMinLong[1]);

        // The Y window is fixed at 40 to 200 and is also stored as the initial range, which the
        // chart returns to when reset.
        x.setYAxisMin(40d);
        x.setYAxisMax(200d);

        x.setInitialRange(new double[]{maxMinLong[0], maxMinLong[1], 40d, 200d});

        x.setXTitle(getString(R.string.chart_x_title_times));
        x.setYTitle(getString(R.string.bp_chart_systolic_diastolic));

        x.setAxesColor(Color.LTGRAY);
        x.setLabelsColor(Color.DKGRAY);

        // Panning and zooming on Y are limited to 0 to 220, and zooming in stops at a 12-unit Y
        // span and a 20-minute X span.
        x.setPanLimits(new double[]{panLimitFromDate, panLimitToDate, 0, 220d});
        x.setZoomLimits(new double[]{panLimitFromDate, panLimitToDate, 0, 220d});
        x.setZoomInLimitY(12.0d);
        x.setZoomInLimitX(20 * 60 * 1000.0d);

        x.setZoomButtonsVisible(true);

        x.setShowLegend(true);
        x.setLegendTextSize(22);
    }

    /**
     * Picks the bar chart builder from the selected tab. Any state other than month or year,
     * including no tab checked, gives the day chart.
     */
    private void updateChart() {
        boolean isMonth, isYear;

        if (radioGroup.getCheckedRadioButtonId() == R.id.month_view) {
            isMonth = true;
        } else {
            isMonth = false;
        }
        if (radioGroup.getCheckedRadioButtonId() == R.id.year_view) {
            isYear = true;
        } else {
            isYear = false;
        }
        if (isMonth) {
            updateMonthChart();
        } else if(isYear){

            updateYearChart();
        }else{
            updateDayChart();
        }

    }

    /**
     * Builds twelve monthly bars for the year containing mUsedate by querying from 1 January up to
     * the next 1 January. Readings are merged into MonthAver entries only while consecutive rows
     * fall in the same month as the previous entry, so each month forms one running group only
     * when rows arrive grouped by month.
     */
    public void updateYearChart() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(mUsedate);
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long fromDate = cal.getTimeInMillis();
        cal.add(Calendar.YEAR, 1);
        long toDate = cal.getTimeInMillis();
        mCursor = HealthControl.getInstance().getDataByURI(mDid,
                fromDate, toDate, HealthSettings.Bloodp.CONTENT_URI);
        Log.i("TAG", "======mCursor.count====" + (mCursor != null ? mCursor.getCount() : 0));
        int count = 0;

        // The dataset and both series are cleared and then refilled, because the bar view keeps
        // references to these same objects.
        chartDatasetBar.clear();
        xySeriesDiastolic.clear();
        xySeriesSystolic.clear();
        chartRendererBar.clearXTextLabels();
        mMonthAverList.clear();
        if (mCursor != null) {

            while (mCursor.moveToNext()) {


                int hr = mCursor.getInt(mCursor.getColumnIndex("hr"));
                int sbp = mCursor.getInt(mCursor.getColumnIndex("sbp"));

                int dbp = mCursor.getInt(mCursor.getColumnIndex("dbp"));

                long datetime = mCursor.getLong(mCursor.getColumnIndex("datetime"));
                // Records of the same month are merged into one running average
                if(count==0){
                    mMonthAverList.add(new MonthAver(dbp,sbp,datetime));
                }else{
                    int malSize=mMonthAverList.size();
                    // The group is updated in place; removing and re-adding the same object at the
                    // end leaves the list order unchanged.
                    MonthAver lastMonthAver=mMonthAverList.get(malSize-1);
                    if(lastMonthAver.isSameMonth(datetime)){
                        lastMonthAver.addValue(dbp,sbp);
                        mMonthAverList.remove(malSize-1);
                        mMonthAverList.add(lastMonthAver);
                    }else{
                        mMonthAverList.add(new MonthAver(dbp,sbp,datetime));
                    }

                }

                count++;
            }

            mCursor.close();

            // Seeds x from 0 to 12 with Double.MAX_VALUE, which achartengine's MathHelper uses as
            // its null marker, so months without data draw no bar. Slot 0 gets an empty label and
            // slots 1 to 12 get month labels.
            for(int i=0;i<=12;i++){

                xySeriesDiastolic.add(i, Double.MAX_VALUE);
                xySeriesSystolic.add(i, Double.MAX_VALUE);

               if(i==0){
                   chartRendererBar.addXTextLabel(i,"");
               }else{
                   chartRendererBar.addXTextLabel(i, ""+i+"月");
               }

            }

            Log.i("TAG","======mMonthAverList=="+"size()=="+mMonthAverList.size());
            for(int i=0;i<mMonthAverList.size();i++){
                MonthAver monthAver=mMonthAverList.get(i);
                Log.i("TAG","======monthAver===="+monthAver.curMonth);
                // Position curMonth holds the placeholder whose x equals curMonth, so the remove
                // and indexed add together replace that placeholder with the averaged value while
                // keeping x order.
                xySeriesDiastolic.remove(monthAver.curMonth);
                xySeriesSystolic.remove(monthAver.curMonth);

                xySeriesDiastolic.add(monthAver.curMonth,monthAver.curMonth,monthAver.getValue1Aver());
                xySeriesSystolic.add(monthAver.curMonth, monthAver.curMonth,monthAver.getValue2Aver());

            }

            chartDatasetBar.addSeries(xySeriesDiastolic);
            chartDatasetBar.addSeries(xySeriesSystolic);

            // The year view is a fixed 0 to 12 window with pan up to 15.
            chartRendererBar.setRange(new double[]{0.0, 12.0, 0.0, 200.0});
            chartRendererBar.setBarSpacing(0.9);
            chartRendererBar.setPanLimits(new double[]{0.0, 15.0, 0.0, 220.0});

        }else{
            chartDatasetBar.addSeries(xySeriesDiastolic);
            chartDatasetBar.addSeries(xySeriesSystolic);
        }
        mChartView.repaint();
        mChartView.invalidate();
    }
    /**
     * Draws one pair of bars per reading in the month containing mUsedate, querying from the first
     * of that month up to the first of the next. The x positions start at 4, so the first four
     * slots stay empty, and each bar carries a date-and-time label.
     */
    public void updateMonthChart() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(mUsedate);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long fromDate = cal.getTimeInMillis();
        cal.add(Calendar.MONTH, 1);
        long toDate = cal.getTimeInMillis();
        mCursor = HealthControl.getInstance().getDataByURI(mDid,
                fromDate, toDate, HealthSettings.Bloodp.CONTENT_URI);
        Log.i("TAG", "======mCursor.count====" + (mCursor != null ? mCursor.getCount() : 0));
        int count = 0;

        chartDatasetBar.clear();
        xySeriesDiastolic.clear();
        xySeriesSystolic.clear();
        chartRendererBar.clearXTextLabels();
        if (mCursor != null) {

            while (mCursor.moveToNext()) {


                int hr = mCursor.getInt(mCursor.getColumnIndex("hr"));
                int sbp = mCursor.getInt(mCursor.getColumnIndex("sbp"));

                int dbp = mCursor.getInt(mCursor.getColumnIndex("dbp"));

                long datetime = mCursor.getLong(mCursor.getColumnIndex("datetime"));


                xySeriesDiastolic.add((count+4), dbp);
                xySeriesSystolic.add((count+4), sbp);
                String dataTime=Util.formatDateTime(new Date(datetime), "MM-dd\nkk:mm");
                chartRendererBar.addXTextLabel(count+4, dataTime);

                count++;
            }

            // The window shows about the last eight slots. For 10 readings, x runs from 4 to 13,
            // the visible range is 6 to 14 and panning reaches 18.
            double xMax = mCursor.getCount();
            mCursor.close();

            double xMin = xMax - 8 + 4 ;

            chartDatasetBar.addSeries(xySeriesDiastolic);
            chartDatasetBar.addSeries(xySeriesSystolic);
            Log.i("TAG","======xMax===="+xMax);
            // Two readings or fewer get a fixed 0 to 8 window, which keeps the bars at x 4 and 5
            // in view.
            if (xMax <= 2) {
                chartRendererBar.setRange(new double[]{0.0, 8.0, 0.0, 200.0});
                if (count == 1) {
                    chartRendererBar.setBarSpacing(0.5);
                } else {
                    chartRendererBar.setBarSpacing(0.3);
                }
            } else {
                chartRendererBar.setRange(new double[]{xMin, xMax + 4, 0.0, 200.0});
                chartRendererBar.setBarSpacing(0.3);
            }


            chartRendererBar.setPanLimits(new double[]{0.0, xMax + 8.0, 0.0, 220.0});
        }else{
            chartDatasetBar.addSeries(xySeriesDiastolic);
            chartDatasetBar.addSeries(xySeriesSystolic);
        }
        mChartView.repaint();
        mChartView.invalidate();
    }

    /**
     * Same layout as updateMonthChart, with the query limited to the day containing mUsedate, from
     * midnight to the next midnight.
     */
    public void updateDayChart() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(mUsedate);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long fromDate = cal.getTimeInMillis();
        cal.add(Calendar.DATE, 1);
        long toDate = cal.getTimeInMillis();
        mCursor = HealthControl.getInstance().getDataByURI(mDid,
                fromDate, toDate, HealthSettings.Bloodp.CONTENT_URI);
        int count = 0;

        chartDatasetBar.clear();
        xySeriesDiastolic.clear();
        xySeriesSystolic.clear();
        chartRendererBar.clearXTextLabels();
        if (mCursor != null) {

            while (mCursor.moveToNext()) {



                int hr = mCursor.getInt(mCursor.getColumnIndex("hr"));
                int sbp = mCursor.getInt(mCursor.getColumnIndex("sbp"));

                int dbp = mCursor.getInt(mCursor.getColumnIndex("dbp"));

                long datetime = mCursor.getLong(mCursor.getColumnIndex("datetime"));


                xySeriesDiastolic.add((count+4), dbp);
                xySeriesSystolic.add((count+4), sbp);
                String dataTime=Util.formatDateTime(new Date(datetime), "MM-dd\nkk:mm");
                chartRendererBar.addXTextLabel(count+4, dataTime);

                count++;
            }

            double xMax = mCursor.getCount();
            mCursor.close();

            // For example, 3 readings give x 4 to 6 and a window from -1 to 7.
            double xMin = xMax - 8 + 4 ;

            chartDatasetBar.addSeries(xySeriesDiastolic);
            chartDatasetBar.addSeries(xySeriesSystolic);
            Log.i("TAG","======xMax===="+xMax);
            if (xMax <= 2) {
                chartRendererBar.setRange(new double[]{0.0, 8.0, 0.0, 200.0});
                // Bar spacing here differs from the month chart: 0.01 for a single reading and 0.9
                // otherwise.
                if (count == 1) {
                    chartRendererBar.setBarSpacing(0.01);
                } else {
                    chartRendererBar.setBarSpacing(0.9);
                }
            } else {
                chartRendererBar.setRange(new double[]{xMin, xMax + 4, 0.0, 200.0});
                chartRendererBar.setBarSpacing(0.9);
            }

            chartRendererBar.setPanLimits(new double[]{0, xMax + 8.0, 0.0, 220.0});
        }else{
            chartDatasetBar.addSeries(xySeriesDiastolic);
            chartDatasetBar.addSeries(xySeriesSystolic);
        }
        mChartView.repaint();
        mChartView.invalidate();
    }

    /**
     * Base setup for the bar renderer. setXLabels(0) turns off the numeric X labels so only the
     * text labels added by the update methods appear. Zoom is off and panning is on, and the
     * starting 24 to 32 window is replaced by the first update.
     */
    private void ChartSettingsBar(XYMultipleSeriesRenderer x) {
        x.setRange(new double[]{24.0, 32.0, 0.0, 200.0});
        x.setMargins(new int[]{10, 10, 60, 10});
        x.setMarginsColor(Color.WHITE);
        x.setBackgroundColor(Color.WHITE);
        x.setApplyBackgroundColor(true);

        x.setAxesColor(Color.LTGRAY);
        x.setXLabelsColor(Color.BLACK);
        x.setYLabelsColor(0, Color.BLACK);

        x.setXLabels(0);
        x.setYLabels(12);
        x.setXLabelsAlign(Paint.Align.CENTER);
        x.setYLabelsAlign(Paint.Align.LEFT);
        x.setShowGrid(true);
        x.setShowAxes(true);
        x.setZoomEnabled(false, false);
        x.setBarSpacing(0.9);
        x.setLabelsTextSize(22);
        x.setAxisTitleTextSize(20);

        x.clearXTextLabels();
        x.setXTitle(getString(R.string.chart_x_title_times));
        x.setYTitle(getString(R.string.bp_chart_systolic_diastolic));
        x.setPanLimits(new double[]{0.0, 32.0, 0.0, 220.0});
        x.setPanEnabled(true);
    }
}
