/*
 * Shows one device's sleep records as a combined bar and line chart, with a summary of one record
 * above it and buttons to open a list or share a snapshot. onCreateView builds the renderers and a
 * four-series dataset once, registers a content observer, then calls updateFocusItem.
 * updateFocusItem reads the summary record and derives startDateTime, which bounds how far back
 * the date picker lists go, then redraws through updateChart. Picker selections set mUsedate, and
 * updateChart reloads one month of records from that date into the same series objects. Content
 * changes reach updateFocusItem through mHandler after a one-second delay.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortemex.custom.view.CenterDatePicker;
import com.dortemex.custom.view.CenterDatePickerView;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.SleepListActivity;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.healthdb.HealthSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.CombinedXYChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SlChartFragment extends Fragment {
    private static final String TAG = "SlChartFragment";

    /**
     * Granularity codes accepted by updateDatePickerList, chosen from the checked radio button.
     */
    private final static int DAY_TYPE = 0x01;
    private final static int MONTH_TYPE = 0x02;
    private final static int YEAR_TYPE = 0x03;

    /**
     * What the observer posts to mHandler, so that a burst of changes collapses into one refresh.
     */
    private static final int DATA_ONCHANGE = 0x01;

    /**
     * Bar width handed to setBarWidth when the chart is built.
     */
    private static final int BAR_SIZE = 30;
    private static final int BAR_NULL = 5;

    private XYMultipleSeriesDataset chartDataset;
    private XYMultipleSeriesRenderer chartRenderer;

    /**
     * xySeriesDeep receives each record's deep value and xySeriesQuiet its quiet value, both as
     * bars at x = record index + 5.
     */
    XYSeries xySeriesQuiet;
    XYSeries xySeriesDeep;
    /**
     * line1Series holds one point on scale 0; line2Series holds each record's duration in hours on
     * scale 1, the right-hand axis.
     */
    XYSeries line1Series;
    XYSeries line2Series;

    XYSeriesRenderer sleepRenderer;
    XYSeriesRenderer heartRenderer;

    XYSeriesRenderer line1XYSeriesRenderer;
    XYSeriesRenderer line2XYSeriesRenderer;

    double[] dataLine1X;
    double[] dataLine1Y;
    double[] dataLine2X;
    double[] dataLine2Y;

    /**
     * Start of the one-month window that updateChart queries; it is replaced by every picker
     * selection.
     */
    Date mUsedate;
    /**
     * Cursor used only inside updateChart and closed there when it is not null.
     */
    Cursor mCursor;
    /**
     * Device id read from the arguments; it filters every query and is passed on to the list
     * screen.
     */
    int mDid;

    TextView syncDateTxt;
    TextView valueTxt;

    GraphicalView mChartView;
    CenterDatePickerView mDatePicker;
    RadioGroup radioGroup;

    LinearLayout mLinearLayout;
    TextView mListBtn;
    TextView mShareBtn;

    List<String> spnList;
    List<CenterDatePicker> centerDateList;

    final int millisUnit = 1000;
    /**
     * timeUnit serves both as seconds per minute and as minutes per hour when a duration is split
     * up.
     */
    final int timeUnit = 60;
    final int dayOfHoursUnit = 24;
    /**
     * Midnight of the datetime in the cursor's last row, or 0 when there are no rows; picker lists
     * walk back from today until they reach it.
     */
    long startDateTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getArguments() must not be null here; a missing DEV_DID falls back to 0.
        mDid = getArguments().getInt("DEV_DID", 0);
        View view = inflater.inflate(R.layout.fragment_chart_sl, null);
        mUsedate = new Date();

        mLinearLayout = (LinearLayout) view.findViewById(R.id.health_data_layout);
        syncDateTxt = (TextView) view.findViewById(R.id.health_data_item_date);
        valueTxt = (TextView) view.findViewById(R.id.health_data_item_data);

        mListBtn = (TextView) view.findViewById(R.id.list_menu);

        mListBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SleepListActivity.class);
                intent.putExtra("DEV_DID", mDid);
                SlChartFragment.this.startActivity(intent);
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

        // All three states do the same thing, because updateChart always queries one calendar
        // month from the chosen date, whatever the granularity.
        mDatePicker.setOnSelectListener(new CenterDatePickerView.onSelectListener() {

            @Override
            public void onSelect(CenterDatePicker centerDatePicker) {
                if (centerDatePicker.getState() == CenterDatePicker.State.DAY) {
                    mUsedate = centerDatePicker.mDate;

                    updateChart();
                } else if (centerDatePicker.getState() == CenterDatePicker.State.MONTH) {

                    mUsedate = centerDatePicker.mDate;

                    updateChart();

                } else if (centerDatePicker.getState() == CenterDatePicker.State.YEAR) {

                    mUsedate = centerDatePicker.mDate;

                    updateChart();
                }
            }
        });

        radioGroup = (RadioGroup) view.findViewById(R.id.rg_tab);
        // Switching tabs rebuilds the picker entries at the new granularity.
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

        // Two scales: scale 0 carries the deep and quiet bars with a 0 to 110 range, and scale 1
        // carries the hours line on a right axis.
        chartRenderer = new XYMultipleSeriesRenderer(2);

        chartRenderer.setAxisTitleTextSize(Util.sp2px(getActivity(), 10));
        chartRenderer.setChartTitleTextSize(Util.sp2px(getActivity(), 10));
        chartRenderer.setLabelsTextSize(Util.sp2px(getActivity(), 10));
        chartRenderer.setLegendTextSize(Util.sp2px(getActivity(), 10));
        chartRenderer.setPointSize(5f);
        // The margins follow achartengine's top, left, bottom, right order.
        chartRenderer.setMargins(new int[] { 10, Util.sp2px(getActivity(), 15), Util.sp2px(getActivity(), 25),
                Util.sp2px(getActivity(), 15) });

        line1XYSeriesRenderer = new XYSeriesRenderer();
        line1XYSeriesRenderer.setColor(Color.BLUE);
        line1XYSeriesRenderer.setPointStyle(PointStyle.SQUARE);
        line1XYSeriesRenderer.setLineWidth(3);
        line1XYSeriesRenderer.setShowLegendItem(false);

        line2XYSeriesRenderer = new XYSeriesRenderer();
        line2XYSeriesRenderer.setColor(Color.argb(250, 0, 110, 250));
        line2XYSeriesRenderer.setPointStyle(PointStyle.CIRCLE);
        line2XYSeriesRenderer.setLineWidth(3);

        // The two line renderers go in first; each later insert at index 0 shifts them, so the
        // final order is heartRenderer, sleepRenderer, line1, line2. Renderers pair with dataset
        // series by index, so heartRenderer draws series 0, xySeriesDeep.
        chartRenderer.addSeriesRenderer(line1XYSeriesRenderer);
        chartRenderer.addSeriesRenderer(line2XYSeriesRenderer);
        chartRenderer.setXTitle(getString(R.string.chart_x_title_times_sleep));
        chartRenderer.setYTitle(getString(R.string.sl_chart_sleep_heart));
        chartRenderer.setLabelsColor(Color.DKGRAY);
        chartRenderer.setMarginsColor(Color.WHITE);
        chartRenderer.setBackgroundColor(Color.WHITE);
        chartRenderer.setApplyBackgroundColor(true);
        chartRenderer.setAxesColor(Color.LTGRAY);
        chartRenderer.setXLabelsColor(Color.BLACK);
        chartRenderer.setYLabelsColor(0, Color.BLACK);
        chartRenderer.setUseCustomXLabel(true);
        chartRenderer.setXLabels(12);
        chartRenderer.setYLabels(10);
        chartRenderer.setShowGrid(false);
        chartRenderer.setShowGridY(true);
        chartRenderer.setXLabelsAlign(Paint.Align.CENTER);
        chartRenderer.setYLabelsAlign(Paint.Align.RIGHT);

        chartRenderer.setZoomEnabled(false);
        chartRenderer.setZoomEnabled(false, false);

        // Initial pan limits only; updateChart replaces them once data is loaded.
        chartRenderer.setPanLimits(new double[] { 0, 32, 0, 110 });

        chartRenderer.setPanEnabled(true);

        chartRenderer.setYLabelsColor(0, Color.BLACK);
        // The right axis labels use the same colour as the line2 renderer, so the hours axis
        // matches its line.
        chartRenderer.setYLabelsColor(1, Color.argb(250, 0, 110, 250));
        chartRenderer.setYTitle("Hours", 1);
        chartRenderer.setYAxisAlign(Paint.Align.RIGHT, 1);
        chartRenderer.setYLabelsAlign(Paint.Align.LEFT, 1);
        chartRenderer.setBarSpacing(0.5);

        sleepRenderer = new XYSeriesRenderer();
        sleepRenderer.setColor(Color.rgb(0, 192, 255));
        sleepRenderer.setChartValuesTextAlign(Paint.Align.CENTER);
        sleepRenderer.setDisplayChartValues(true);
        sleepRenderer.setChartValuesTextSize(20f);
        sleepRenderer.setChartValuesSpacing(5);

        chartRenderer.addSeriesRenderer(0, sleepRenderer);

        heartRenderer = new XYSeriesRenderer();
        heartRenderer.setColor(Color.rgb(60, 175, 60));
        heartRenderer.setChartValuesTextAlign(Paint.Align.RIGHT);
        heartRenderer.setDisplayChartValues(true);
        heartRenderer.setChartValuesTextSize(20f);
        heartRenderer.setChartValuesSpacing(5);

        chartRenderer.addSeriesRenderer(0, heartRenderer);

        chartDataset = new XYMultipleSeriesDataset();

        xySeriesDeep = new XYSeries(getString(R.string.chart_deep_sleep));
        // A zero point at x = 1 keeps each bar series from being empty before the first query.
        xySeriesDeep.add(1, 0);
        xySeriesQuiet = new XYSeries(getString(R.string.chart_quiet_sleep));
        xySeriesQuiet.add(1, 0);

        chartDataset.addSeries(0, xySeriesDeep);
        chartDataset.addSeries(1, xySeriesQuiet);

        int k;
        {
            // The y value Double.MAX_VALUE lies above every y range set later, so this single
            // point sits outside the visible area.
            dataLine1X = new double[] { 1 };
            dataLine1Y = new double[] { Double.MAX_VALUE };

            // 第一条折线线图
            line1Series = new XYSeries("line1", 0);

            for (k = 0; k < dataLine1X.length; k++) {
                line1Series.add(dataLine1X[k], dataLine1Y[k]);
            }

            chartDataset.addSeries(line1Series);

        }

        {
            // 第二条折线线图
            dataLine2X = new double[] { 1 };
            dataLine2Y = new double[] { Double.MAX_VALUE };

            // Scale 1 makes this line follow the right-hand hours axis that setRange(..., 1)
            // sizes.
            line2Series = new XYSeries(getString(R.string.chart_x_title_hours), 1);

            for (k = 0; k < dataLine2X.length; k++) {
                line2Series.add(dataLine2X[k], dataLine2Y[k]);
            }

            chartDataset.addSeries(line2Series);
        }

        // The definitions refer to dataset positions: series 0 and 1 are drawn together as bars,
        // and series 2 and 3 each as a line. updateChart must re-add the series in this same
        // order.
        CombinedXYChart.XYCombinedChartDef[] types = new CombinedXYChart.XYCombinedChartDef[] {
                new CombinedXYChart.XYCombinedChartDef("Bar", 0, 1),
                new CombinedXYChart.XYCombinedChartDef("Line", 2),
                new CombinedXYChart.XYCombinedChartDef("Line", 3) };

        chartRenderer.setBarWidth(BAR_SIZE);
        mChartView = ChartFactory.getCombinedXYChartView(getActivity(), chartDataset, chartRenderer, types);

        mLinearLayout.addView(mChartView);

        // The observer is registered and startDateTime is computed before the month tab is
        // checked, so the month list built from the checked tab can already use the lower bound.
        registObserver();
        updateFocusItem();
        radioGroup.check(R.id.month_view);

        return view;
    }

    /**
     * Walks back from today's midnight one step at a time, inserting each entry at index 0 so the
     * list runs oldest to newest. It stops at the first entry at or before startDateTime, or at
     * the cap of 1000 days, 60 months or 5 years. If today is the 15th and startDateTime is
     * midnight on the 13th, the day list is 13, 14, 15.
     */
    public void updateDatePickerList(int type) {
        centerDateList.clear();
        
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        int i = 0;
        switch (type) {
        case DAY_TYPE:
            // With no records (startDateTime 0), only the current entry is offered.
            if(startDateTime!=0) {
                for(i=0;i<1000;i++) {
                    centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.DAY));
                    if(cal.getTimeInMillis()<=startDateTime) {
                        break;
                    }
                    cal.add(Calendar.DATE, -1);
                }
            }else {
                centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.DAY));
            }
            mDatePicker.setData(centerDateList);
            break;

        case MONTH_TYPE:
            // Month entries sit on the first of the month, so a startDateTime of March 10 stops at
            // March 1, the first entry not later than it.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            if(startDateTime!=0) {
                for(i=0;i<60;i++) {
                    centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.MONTH));
                    if(cal.getTimeInMillis()<=startDateTime) {
                        break;
                    }
                    cal.add(Calendar.MONTH, -1);
                }
            }else {
                centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.MONTH));
            }
            mDatePicker.setData(centerDateList);
            break;

        case YEAR_TYPE:
            // Year entries start on January 1.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.MONTH, 0);
            if(startDateTime!=0) {
                for(i=0;i<5;i++) {
                    centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.YEAR));
                    if(cal.getTimeInMillis()<=startDateTime) {
                        break;
                    }
                    cal.add(Calendar.YEAR, -1);
                }
            }else {
                centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.YEAR));
            }
            mDatePicker.setData(centerDateList);

            break;
        }

    }

    /**
     * Builds one series per title from the matching xValues and yValues arrays, all on the given
     * scale. Each y array must be at least as long as its x array.
     */
    public void addXYSeries(XYMultipleSeriesDataset dataset, String[] titles, List<double[]> xValues,
            List<double[]> yValues, int scale) {

        int length = titles.length;
        for (int i = 0; i < length; i++) {
            XYSeries series = new XYSeries(titles[i], scale);
            double[] xV = xValues.get(i);
            double[] yV = yValues.get(i);
            int seriesLength = xV.length;
            for (int k = 0; k < seriesLength; k++) {
                series.add(xV[k], yV[k]);
            }
            dataset.addSeries(series);
        }

    }

    /**
     * Watches the sleep URI and its descendants; this needs an attached activity and is paired
     * with unRegistObserver in onDestroyView and onDestroy.
     */
    public void registObserver() {
        getActivity().getContentResolver().registerContentObserver(HealthSettings.Sleep.CONTENT_URI, true, mDataObserver);
    }

    public void unRegistObserver() {

        getActivity().getContentResolver().unregisterContentObserver(mDataObserver);
    }

    /**
     * onChange cancels any pending refresh and schedules a new one a second later, so repeated
     * inserts lead to a single updateFocusItem after the last change.
     */
    private final ContentObserver mDataObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            mHandler.removeMessages(DATA_ONCHANGE);
            mHandler.sendEmptyMessageDelayed(DATA_ONCHANGE, 1000);
        }

    };

    public void updateFocusItem() {
        // The delayed handler message can arrive after the fragment is detached, and getString and
        // the views need it attached.
        if (getActivity() == null || !isAdded())
            return;

        int deep = 0;
        int quiet = 0;
        long time = 0;
        String mDataFormate = getString(R.string.sleep_quality_uint);
        // Queries every sleep row for this device; the first row feeds the summary and the last
        // row feeds startDateTime.
        Cursor mcur = HealthControl.getInstance().getDataByURI("did=" + mDid, HealthSettings.Sleep.CONTENT_URI);
        if (mcur != null) {

            if (mcur.moveToFirst()) {
                deep = mcur.getInt(mcur.getColumnIndex("deep"));
                quiet = mcur.getInt(mcur.getColumnIndex("quiet"));
                time = mcur.getLong(mcur.getColumnIndex("datetime"));
                Calendar cal = Calendar.getInstance();
                long durationTime = mcur.getLong(mcur.getColumnIndex("duration"));

                // The duration is in milliseconds. For example, 93,780,000 ms gives 93,780 s and
                // 1563 min, so 26 hours and 3 minutes, which then splits into 1 day and 2 hours.
                long hours = durationTime / 1000 / timeUnit / timeUnit;
                long min = (durationTime / 1000 / timeUnit) % timeUnit;

                long days = hours / dayOfHoursUnit;
                hours = hours % dayOfHoursUnit;

                Log.i("MIN", "======min=days=" + days + ", ==hours=" + hours+", ==minutes==" + min);

                String daysStr;
                String minutesStr;
                String hoursStr;

                // Zero parts become empty strings and are left out; a value of 1 uses the singular
                // resource with no number.
                if (days == 0) {
                    daysStr = "";
                } else {
                    if (days == 1) {
                        daysStr = getString(R.string.day);
                    } else {
                        daysStr = getString(R.string.days, Long.toString(days));
                    }
                }

                if (min == 0) {
                    minutesStr = "";
                } else {
                    if (min == 1) {
                        minutesStr = getString(R.string.minute);
                    } else {
                        minutesStr = getString(R.string.minutes, Long.toString(min));
                    }
                }

                if (hours == 0) {
                    hoursStr = "";
                } else {
                    if (hours == 1) {
                        hoursStr = getString(R.string.hour);
                    } else {
                        hoursStr = getString(R.string.hours, Long.toString(hours));
                    }
                }

                String dataTime = Util.formatDateTime(getActivity(), time, "  ");
                // The headline value shows the quiet figure through the sleep_quality_uint format.
                valueTxt.setText(String.format(mDataFormate, quiet));
                syncDateTxt.setText(new StringBuilder().append(dataTime).append(" ").append(daysStr).append(hoursStr)
                        .append(minutesStr).toString());

            } else {
                // With an empty cursor, the summary shows the no-value text and today's date.
                valueTxt.setText(R.string.item_no_value);
                syncDateTxt.setText(Util.formatDate(getActivity(), new Date().getTime()));
            }

            if (mcur.moveToLast()) {
                time = mcur.getLong(mcur.getColumnIndex("datetime"));
                if(Util.queryDayView(new Date(time))[0]!=startDateTime){
                    startDateTime = time;

                    Calendar cal = Calendar.getInstance();
                    
                    
                    // A stored time of 0 leaves the calendar on now, so startDateTime becomes
                    // today's midnight rather than 0.
                    if(startDateTime!=0) {
                        cal.setTimeInMillis(startDateTime);
                    }
                    
                    
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    startDateTime =cal.getTimeInMillis();
                    
                    
                    
                    // Rebuilding only for the checked tab keeps the picker granularity unchanged
                    // while its lower bound moves.
                    int checkId = radioGroup.getCheckedRadioButtonId();
                    if (checkId == R.id.day_view) {

                        updateDatePickerList(DAY_TYPE);

                    } else if (checkId == R.id.month_view) {
                        updateDatePickerList(MONTH_TYPE);

                    } else if (checkId == R.id.year_view) {

                        updateDatePickerList(YEAR_TYPE);
                    }
                    
                    
                }
            }  else {
                // When records disappear, the bound resets to 0 and the picker shrinks to the
                // current entry; if it was already 0, nothing is rebuilt.
                if(startDateTime!=0) {
                    startDateTime = 0;
                    int checkId = radioGroup.getCheckedRadioButtonId();
                    if (checkId == R.id.day_view) {

                        updateDatePickerList(DAY_TYPE);

                    } else if (checkId == R.id.month_view) {
                        updateDatePickerList(MONTH_TYPE);

                    } else if (checkId == R.id.year_view) {

                        updateDatePickerList(YEAR_TYPE);
                    }
                }else {
                    startDateTime = 0;
                }
            }

            mcur.close();
        }

        // The chart is redrawn even when the query returned null, which shows the cleared series.
        updateChart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG, "onCreate ======>");
    }

    @Override
    public void onResume() {
        // Refreshing on resume picks up records written while the fragment was not visible.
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

        unRegistObserver();
    }

    private void showShareConfirm() {

        // The snapshot is the chart as currently drawn, including its pan position; it is
        // previewed in the dialog before anything is saved.
        final Bitmap bitmap = mChartView.toBitmap();

        View view = View.inflate(getActivity(), R.layout.image_layout, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.health_share_image);
        imageView.setImageBitmap(bitmap);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.share_file);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Sharing happens only when Util.saveImage returns a file; a null result closes
                // the dialog without any further action.
                File mFile = Util.saveImage(bitmap);
                
                if(mFile!= null) {
                    shareFile(mFile);
                }


            }
        });

        builder.setNegativeButton(android.R.string.cancel, null);

        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void shareFile(File file) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");

        Uri uri = Uri.fromFile(file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        // When no app can receive the intent, the error is only logged.
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.send_file)));
        } catch (ActivityNotFoundException ex) {
            HealthDayLog.e(TAG, "Cannot find any activity", ex);
        }
    }

    /**
     * Created when the fragment is constructed, so it runs on that thread's looper; DATA_ONCHANGE
     * leads to updateFocusItem.
     */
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

    // Loads one month of sleep records starting at mUsedate into the chart
    private void updateChart() {

        Calendar cal = Calendar.getInstance();
        cal.setTime(mUsedate);
        // The window runs from mUsedate to the same moment one calendar month later; a day or year
        // entry still yields a single month.
        long FormDate = cal.getTimeInMillis();
        cal.add(Calendar.MONTH, 1);
        long ToDate = cal.getTimeInMillis();

        mCursor = HealthControl.getInstance().getDataByURI(mDid, FormDate, ToDate, HealthSettings.Sleep.CONTENT_URI);

        int i = 0;
        int count = 0;
        // The dataset is emptied and the same series objects are refilled, so the renderers and
        // combined chart definitions built in onCreateView stay paired with them.
        chartDataset.clear();
        xySeriesDeep.clear();
        xySeriesQuiet.clear();
        chartRenderer.clearXTextLabels();
        double maxValue = 0;
        if (mCursor != null) {
            int curSize = mCursor.getCount();

            double[] m1XV;
            double[] m1YV;
            m1XV = new double[1];
            m1YV = new double[1];
            m1XV[0] = 5;
            m1YV[0] = Double.MAX_VALUE;

            double[] m2XV = new double[curSize];
            double[] m2YV = new double[curSize];

            for (i = 0; i < curSize; i++) {
                // Records occupy x = 5, 6, 7 and onward; the bars, the hours line and the text
                // labels all use this offset of 5.
                m2XV[i] = 5 + i;
            }

            double[] m3XV = new double[1];
            double[] m3YV = new double[1];
            m3XV[0] = 5.5;
            m3YV[0] = 16;

            String[] HLabels = new String[curSize];

            // A fresh cursor sits before its first row, so the first moveToNext lands on row 0 and
            // count stays within curSize.
            while (mCursor.moveToNext()) {

                int deep, quiet;
                long time;
                deep = mCursor.getInt(mCursor.getColumnIndex("deep"));
                quiet = mCursor.getInt(mCursor.getColumnIndex("quiet"));
                time = mCursor.getLong(mCursor.getColumnIndex("datetime"));
                long durationtime = mCursor.getLong(mCursor.getColumnIndex("duration"));

                // 3.6E06 is the number of milliseconds in an hour; for example, 27,000,000 ms
                // gives 7.5 hours.
                double durationtimenew = durationtime / 3.6E06;
                if (maxValue < durationtimenew) {
                    maxValue = durationtimenew;
                }
                m2YV[count] = durationtimenew;
                xySeriesDeep.add(count + 5, deep);
                xySeriesQuiet.add(count + 5, quiet);

                String dataTime = Util.formatDateTime(new Date(time), "MM-dd\nHH:mm");
                HLabels[count] = dataTime;

                count++;
            }
            // The series are re-added in the order the combined chart definitions expect: bars at
            // 0 and 1, lines at 2 and 3.
            chartDataset.addSeries(0, xySeriesDeep);
            chartDataset.addSeries(1, xySeriesQuiet);

            chartDataset.addSeries(line1Series);

            line2Series.clear();
            for (i = 0; i < m2XV.length; i++) {
                line2Series.add(m2XV[i], m2YV[i]);
            }
            chartDataset.addSeries(line2Series);

            // The right axis tops out at 16 hours unless the longest record reaches 16 hours, in
            // which case it goes to 24. For example, a longest record of 9.2 h gives 16, and one
            // of 18 h gives 24.
            if (maxValue < 16) {
                maxValue = 16;
            } else {
                maxValue = 24;
            }

            double xMax = mCursor.getCount();
            // This shows the last eight slots. With 10 records, xMax is 10 and the window is 7 to
            // 15, which covers the records drawn at 7 to 14.
            double xMin = xMax - 8 + 5;

            Log.i("TAG", "======xMax====" + xMax);
            // With two records or fewer, a fixed window from 0 to 8 is used instead.
            if (xMax <= 2) {
                chartRenderer.setRange(new double[] { 0, 8, 0, 110 });
                chartRenderer.setRange(new double[] { 0, 8, 0, maxValue }, 1);
            } else {
                chartRenderer.setRange(new double[] { xMin, 5 + xMax, 0, 110 });
                chartRenderer.setRange(new double[] { xMin, 5 + xMax, 0, maxValue }, 1);
            }
            chartRenderer.clearXTextLabels();
            for (i = 0; i < HLabels.length; i++) {
                chartRenderer.addXTextLabel(5 + i, HLabels[i]);
            }
            // Panning may run from 0 to a little past the last record, so older records stay
            // reachable from the end-aligned window.
            chartRenderer.setPanLimits(new double[] { 0, 10 + xMax, 0, 120 });

            mCursor.close();

        } else {

            // With a null cursor, both bar series are already empty and the line series keep their
            // previous points.
            chartDataset.addSeries(xySeriesDeep);
            chartDataset.addSeries(xySeriesQuiet);
            chartDataset.addSeries(line1Series);
            chartDataset.addSeries(line2Series);
        }

        // The view is redrawn because the dataset was changed in place.
        mChartView.repaint();
        mChartView.invalidate();

    }

}
