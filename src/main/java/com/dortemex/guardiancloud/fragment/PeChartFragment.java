/*
 * Shows one device's step counts: today's figures in text views, and a bar chart of one day, month
 * or year chosen with a date picker. onCreateView builds the views and the chart once, then
 * registers a content observer. Step table changes reach updateStepItem through a one-second
 * debounced handler message. updateStepItem refreshes the text, moves startDateTime to the oldest
 * record and rebuilds the picker list when that bound changes, then redraws the chart through
 * updateChart. The radio group picks the period type, the picker fills mYear/mMonth/mDay, and
 * updateChart reads both to query and draw.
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
import com.dortemex.guardiancloud.PeListActivity;
import com.dortemex.guardiancloud.R;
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

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class PeChartFragment extends Fragment {
    private static final String TAG = "PeChartFragment";
    CenterDatePickerView mDatePicker;
    RadioGroup radioGroup;
    List<CenterDatePicker> centerDateList;

    private static final int DAY_TYPE = 1;
    private static final int MONTH_TYPE = 2;
    private static final int YEAR_TYPE = 3;
    /**
     * Date currently shown in the chart; mMonth is Calendar's zero-based month. In month and year
     * view the day part is ignored by updateChart.
     */
    private int mYear, mMonth, mDay;
    /**
     * Local midnight of the day of the oldest step record, set in updateStepItem; 0 means no
     * records, so the picker lists only the current period.
     */
    long startDateTime = 0;

    GraphicalView mChartView;
    private XYMultipleSeriesRenderer chartRenderer;
    private XYMultipleSeriesDataset chartDataset;
    XYSeries xySeriesStep;
    XYSeriesRenderer stepRenderer;

    /**
     * Reassigned on every updateChart call and closed there once its rows are read.
     */
    Cursor mCursor;
    int mDid;

    LinearLayout stepLayout;
    TextView stepSyncDateTxt;
    TextView stepAimTxt;
    TextView stepValueTxt;
    TextView stepCaloriesTxt;
    TextView stepDistanceTxt;
    TextView mShareBtn;
    TextView mListBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be supplied, since getArguments() is dereferenced directly; a missing
        // "DEV_DID" key falls back to 0.
        mDid = getArguments().getInt("DEV_DID", 0);
        View view = inflater.inflate(R.layout.fragment_chart_pe, null);

        stepSyncDateTxt = (TextView) view.findViewById(R.id.sport_step_sync_date);
        stepAimTxt = (TextView) view.findViewById(R.id.sport_step_aim);
        stepValueTxt = (TextView) view.findViewById(R.id.sport_step_count);
        stepCaloriesTxt = (TextView) view.findViewById(R.id.sport_step_calories);
        stepDistanceTxt = (TextView) view.findViewById(R.id.sport_step_distance);

        stepLayout = (LinearLayout) view.findViewById(R.id.sport_steps_layout);

        mListBtn = (TextView) view.findViewById(R.id.list_menu);
        mListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), PeListActivity.class);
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

        // Seed the selected date with today so updateChart has a valid date before the picker
        // reports a selection.
        Calendar c = Calendar.getInstance();
        mYear  = c.get(Calendar.YEAR); //Get the current year
        mMonth = c.get(Calendar.MONTH);//Get the current month
        mDay = c.get(Calendar.DAY_OF_MONTH);//Get the current day

        mDatePicker = (CenterDatePickerView)view.findViewById(R.id.date_picker);
        centerDateList = new ArrayList<CenterDatePicker>();

        mDatePicker.setOnSelectListener(new CenterDatePickerView.onSelectListener(){
            @Override
            public void onSelect(CenterDatePicker centerDatePicker) {
                // All three branches copy the picked date into mYear/mMonth/mDay the same way; the
                // period type is read again from the radio group inside updateChart.
                if(centerDatePicker.getState() == CenterDatePicker.State.DAY) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(centerDatePicker.mDate);
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);
                    updateChart();
                } else if(centerDatePicker.getState() == CenterDatePicker.State.MONTH) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(centerDatePicker.mDate);
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);
                    updateChart();
                } else if(centerDatePicker.getState() == CenterDatePicker.State.YEAR) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(centerDatePicker.mDate);
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);
                    updateChart();
                }
            }
        });

        radioGroup = (RadioGroup)view.findViewById(R.id.rg_tab);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching period type only rebuilds the picker's date list; the chart is redrawn
                // when a date is then selected.
                if(checkedId == R.id.day_view) {
                    updateDatePickerList(DAY_TYPE);
                } else if(checkedId == R.id.month_view) {
                    updateDatePickerList(MONTH_TYPE);
                } else if(checkedId == R.id.year_view){
                    updateDatePickerList(YEAR_TYPE);
                }
            }
        });

        //bar chart layout
        chartRenderer = new XYMultipleSeriesRenderer();
        chartDataset = new XYMultipleSeriesDataset();

        // A single series, reused for every period: updateChart clears it and refills it in place,
        // so this object and stepRenderer stay bound to the chart view.
        xySeriesStep = new XYSeries("Step");
        chartDataset.addSeries(xySeriesStep);

        stepRenderer = new XYSeriesRenderer();
        stepRenderer.setColor(0xFF00C0FF);
        stepRenderer.setDisplayChartValues(true);
        stepRenderer.setChartValuesSpacing(5);
        stepRenderer.setChartValuesTextSize(20);
        stepRenderer.setChartValuesTextAlign(Paint.Align.CENTER);
        stepRenderer.setShowLegendItem(false);
        chartRenderer.addSeriesRenderer(stepRenderer);

        ChartSettings(chartRenderer);

        // STACKED type with one series draws plain bars; mChartView keeps references to the
        // dataset and renderer, so later changes to them show after repaint.
        mChartView = ChartFactory.getBarChartView(getActivity(),
                chartDataset, chartRenderer, BarChart.Type.STACKED);
        stepLayout.addView(mChartView);

        // The observer is registered before the first refresh, so a change that arrives during
        // setup still schedules an update.
        registObserver();
        // Runs before any radio button is checked here, so its picker rebuild matches no period
        // branch, and updateChart falls into its day branch.
        updateStepItem();

        // Checking month view fires the listener set above and builds the month picker list, so
        // month is the starting period; this must come after the listener is attached.
        radioGroup.check(R.id.month_view);

        return view;
    }

    /**
     * Rebuilds the picker list oldest-first by stepping back one period at a time from today's
     * period and inserting each entry at index 0. The walk stops once an entry's start is at or
     * before startDateTime, so the period holding the oldest record is still included. Caps are
     * 1000 days, 60 months and 5 years. Example: today is June 10 and startDateTime is March 15;
     * month view adds June 1, May 1, April 1, March 1 and stops because March 1 is not after March
     * 15.
     */
    public void updateDatePickerList(int type) {
        centerDateList.clear();
        Calendar cal = Calendar.getInstance();
        // Truncating to midnight makes day entries line up with startDateTime, which is also
        // truncated to midnight.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        switch(type) {
            case DAY_TYPE:
                if (startDateTime != 0) {
                    for (int i = 0; i < 1000; i++) {
                        centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.DAY));
                        if (cal.getTimeInMillis() > startDateTime) {
                            cal.add(Calendar.DATE, -1);
                        } else {
                            break;
                        }
                    }
                } else {
                    centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.DAY));
                }
                mDatePicker.setData(centerDateList);
                break;
            case MONTH_TYPE:
                // Month entries start on day 1, so the comparison with startDateTime is made at
                // each month's start.
                cal.set(Calendar.DATE, 1);
                if (startDateTime != 0) {
                    for (int i = 0; i < 60; i++) {
                        centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.MONTH));
                        if (cal.getTimeInMillis() > startDateTime) {
                            cal.add(Calendar.MONTH, -1);
                        } else {
                            break;
                        }
                    }
                } else {
                    centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.MONTH));
                }
                mDatePicker.setData(centerDateList);
                break;
            case YEAR_TYPE:
                // Year entries start on January 1.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.MONTH, 0);
                if (startDateTime != 0) {
                    for (int i = 0; i < 5; i++) {
                        centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.YEAR));
                        if (cal.getTimeInMillis() > startDateTime) {
                            cal.add(Calendar.YEAR, -1);
                        } else {
                            break;
                        }
                    }
                } else {
                    centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.YEAR));
                }
                mDatePicker.setData(centerDateList);
                break;
        }
    }

    /**
     * Debounces bursts of step table changes: each notification cancels the pending message and
     * reschedules it, so only one updateStepItem runs, one second after the last change.
     */
    private final ContentObserver mStepObserver = new ContentObserver(
            new Handler()) {
        public void onChange(boolean selfChange) {
            mHandler.removeMessages(DATA_ONCHANGE);
            mHandler.sendEmptyMessageDelayed(DATA_ONCHANGE,
                            1000);
        }
    };

    private static final int DATA_ONCHANGE = 4;
    /**
     * Runs updateStepItem on the thread that created the fragment, so view updates happen there
     * rather than on the observer's caller.
     */
    private final Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DATA_ONCHANGE:
                updateStepItem();
                break;
            }
            super.handleMessage(msg);
        }
    };

    public void registObserver() {
        // Passing true for notifyForDescendants makes changes to URIs under the step table URI
        // trigger the observer as well.
        getActivity().getContentResolver().registerContentObserver(
                HealthSettings.StepCount.CONTENT_URI, true, mStepObserver);

    }

    public void unRegistObserver() {
        getActivity().getContentResolver().unregisterContentObserver(
                mStepObserver);
    }

    /**
     * Refreshes the goal, today's totals and the sync time, moves startDateTime, and always
     * finishes by redrawing the chart.
     */
    public void updateStepItem() {
        // Leaves early when detached, because getString and the formatting below need an attached
        // Activity.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        String aimStr = getString(R.string.sport_step_aim_txt);
        String distanceStr = getString(R.string.sport_step_distance_txt);
        String caloriesStr = getString(R.string.sport_step_calories_txt);

        HealthDayService hds = HealthDayService.getInstance();
        WSettings curWS = null;
        if (hds != null) {
            curWS = hds.getCurrentWSettings();
        }
        // Goal source order: the service's current settings if they belong to this device, then
        // this device's stored settings row, then Util.getStepAim(). If the stored settings query
        // returns a cursor with no rows, the goal text is left as it was.
        if (null != curWS) {
            if (curWS.getDid() == mDid) {
                aimStr = String.format(aimStr,
                        curWS.getPeGoal());
                stepAimTxt.setText(aimStr);
            } else {
                Cursor cursorWs = HealthControl.getInstance().queryWSettingsByDevId(mDid);
                if (null != cursorWs) {
                    if (cursorWs.moveToFirst()) {
                        WSettings wSettings = new WSettings(cursorWs);
                        aimStr = String.format(aimStr,
                                wSettings.getPeGoal());
                        stepAimTxt.setText(aimStr);
                    }
                    cursorWs.close();
                } else {
                    aimStr = String.format(aimStr, Util.getStepAim());
                    stepAimTxt.setText(aimStr);
                }

            }

        } else {
            aimStr = String.format(aimStr, Util.getStepAim());
            stepAimTxt.setText(aimStr);
        }

        Cursor stepCur = null;
        // The device id is embedded as a quoted string literal in the selection.
        stepCur = HealthControl.getInstance().getDataByURI("did='"+mDid+"'",HealthSettings.StepCount.CONTENT_URI);
        if (null != stepCur) {
            // Values for the text views come from the first row of the cursor.
            if (stepCur.moveToFirst()) {
                long stepCount = stepCur.getLong(stepCur.getColumnIndex("stepcount"));
                float distance = stepCur.getFloat(stepCur.getColumnIndex("distance"));
                float calories = stepCur.getFloat(stepCur.getColumnIndex("calories"));
                long datetime = stepCur.getLong(stepCur.getColumnIndex("datetime"));
                stepValueTxt.setText(stepCount + "");

                // The inner format fixes two decimals, and the outer resource string inserts that
                // text, e.g. 3.14159 km becomes "3.14".
                distanceStr = String.format(distanceStr, String.format("%.2f", distance));
                stepDistanceTxt.setText(distanceStr);
                caloriesStr = String.format(caloriesStr, String.format("%.2f", calories));
                stepCaloriesTxt.setText(caloriesStr);
                stepSyncDateTxt.setText(Util.formatDate(getActivity(), datetime));
            } else {
                stepValueTxt.setText("0");

                distanceStr = String.format(distanceStr, 0);
                stepDistanceTxt.setText(distanceStr);
                caloriesStr = String.format(caloriesStr,  0);
                stepCaloriesTxt.setText(caloriesStr);
                stepSyncDateTxt.setText(Util.formatDate(getActivity(),
                        new Date().getTime()));
            }


            // The last row's datetime, truncated to local midnight, becomes startDateTime, the
            // lower bound updateDatePickerList walks back to.
            if (stepCur.moveToLast()) {
                long datetime = stepCur.getLong(stepCur.getColumnIndex("datetime"));
                // The picker list is rebuilt only when the bound moves, so routine data updates do
                // not reset the user's picker position.
                if (Util.queryDayView(new Date(datetime))[0] != startDateTime) {
                    startDateTime = datetime;
                    Calendar cal = Calendar.getInstance();
                    // A datetime of 0 leaves the calendar at now, so startDateTime becomes today's
                    // midnight instead of staying 0.
                    if (startDateTime != 0) {
                        cal.setTimeInMillis(startDateTime);
                    }
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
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
                // With no rows the bound returns to 0, and the picker is rebuilt only if it was
                // set before, collapsing the list to the current period.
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

            stepCur.close();
        }

        // Runs even when the step cursor is null, so the chart reflects the current selection
        // after every refresh.
        updateChart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG, "onCreate ======>");
    }

    @Override
    public void onResume() {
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
        // Pairs with registObserver in onCreateView so the content resolver drops its reference to
        // this fragment's observer.
        unRegistObserver();

    }

    /**
     * Snapshots the chart as it is currently drawn, shows it in a confirm dialog, and on OK saves
     * and shares it; if saving returns null nothing is shared.
     */
    private void showShareConfirm() {
        final Bitmap bitmap = mChartView.toBitmap();
        View view = View.inflate(getActivity(), R.layout.image_layout, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.health_share_image);
        imageView.setImageBitmap(bitmap);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.share_file);
        builder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                File mFile = Util.saveImage(bitmap);
                if (mFile != null) {
                    shareFile(mFile);
                }
            }

        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sends the saved image through a chooser as a file URI. When no app can handle the intent,
     * the failure is logged and nothing else happens.
     */
    private void shareFile(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        Uri uri = Uri.fromFile(file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            startActivity(Intent.createChooser(intent,
                    getString(R.string.send_file)));
        } catch (ActivityNotFoundException ex) {
            HealthDayLog.e(TAG, "Cannot find any activity", ex);
        }
    }

    /**
     * Redraws the chart for the selected period type, day unless month or year is checked. It
     * queries records between the start of the selected period and the start of the next one,
     * resets the single series to zeros, then overwrites slots from the cursor. Finally it sets
     * axis range, title, bar spacing and panning per view.
     */
    private void updateChart() {
        int checkId = radioGroup.getCheckedRadioButtonId();
        boolean isMonth = false, isYear = false;
        if (checkId == R.id.month_view) {
            isMonth = true;
        } else if (checkId == R.id.year_view) {
            isYear = true;
        }

        Calendar cal = Calendar.getInstance();
        // currentIndex is today's day of month when the selected month is the current month, else
        // 1; only month view uses it, to position the initial visible window.
        int currentIndex = 1;
        if (cal.get(Calendar.YEAR) == mYear && cal.get(Calendar.MONTH) == mMonth) {
            currentIndex = cal.get(Calendar.DAY_OF_MONTH);
        }

        cal.set(Calendar.YEAR, mYear);
        cal.set(Calendar.MONTH, mMonth);
        if (isMonth) {
            cal.set(Calendar.DAY_OF_MONTH, 1);
        } else if(isYear) {
            cal.set(Calendar.MONTH, 0);
            cal.set(Calendar.DAY_OF_MONTH, 1);
        } else {
            cal.set(Calendar.DAY_OF_MONTH, mDay);
        }
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.clear(Calendar.SECOND);
        cal.set(Calendar.MILLISECOND, 0);
        long fromDate = cal.getTimeInMillis();
        // Days in the month held by cal: the selected month in month and day view, January in year
        // view, where it is not used.
        int dateOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (isMonth) { //query month
            cal.add(Calendar.MONTH, 1);
            long toDate = cal.getTimeInMillis();

            // Month and year queries keep only rows with daystep above 0; day view filters on
            // hourstep instead.
            mCursor = HealthControl.getInstance().getStepDataByURI(
                    fromDate, toDate,
                    "daystep" + ">0"
                    + " and " + "did" + "=" + mDid);
        } else if(isYear) { //query year
            cal.add(Calendar.YEAR, 1);
            long toDate = cal.getTimeInMillis();

            Log.i("chartlog", "fromDate=" + new Date(fromDate) + ", toDate=" + new Date(toDate));
            mCursor = HealthControl.getInstance().getStepDataByURI(
                    fromDate, toDate,
                    "daystep" + ">0"
                    + " and " + "did" + "=" + mDid);

        } else { //query day
            // Day view spans one calendar day from the selected date's midnight.
            cal.add(Calendar.DAY_OF_MONTH, 1);
            long toDate = cal.getTimeInMillis();

            mCursor = HealthControl.getInstance().getStepDataByURI(
                    fromDate, toDate,
                    "hourstep" + ">0"
                            + " and " + "did" + "=" + mDid);
        }

        // Clearing the dataset removes the series as well, so every branch below re-adds
        // xySeriesStep after filling it, including when the cursor is null.
        chartDataset.clear();
        xySeriesStep.clear();
        chartRenderer.clearXTextLabels();

        if (isMonth) { //query month
            // Pre-filling one zero point per day with labels "1".."n" gives days without records
            // an empty slot; bar i is day i+1.
            for (int i = 0; i < dateOfMonth; i++) {
                xySeriesStep.add(i, 0);
                chartRenderer.addXTextLabel(i, "" + (i+1));
            }

            int maxDayCount = 8000;
            Calendar tempCal = Calendar.getInstance();
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    int step = mCursor.getInt(mCursor.getColumnIndex("stepcount"));
                    long datetime = mCursor.getLong(mCursor.getColumnIndex("datetime"));
                    tempCal.setTimeInMillis(datetime);
                    int day = tempCal.get(Calendar.DATE);

                    // Replaces the zero at slot day-1 with the record's count; if two rows fall on
                    // the same day, the later row's value wins.
                    xySeriesStep.remove(day - 1);
                    xySeriesStep.add(day - 1, day - 1, step);
                    if (maxDayCount < step) {
                        maxDayCount = step;
                    }
                }
                chartDataset.addSeries(xySeriesStep);

                double[] range = new double[4];
                range[0] = -1;
                range[1] = 8;
                range[2] = 0;
                // The Y axis top is at least 8000 and otherwise leaves 1000 headroom, e.g. a peak
                // of 9500 gives 10500.
                range[3] = maxDayCount > 8000 ?  maxDayCount + 1000 : 8000;

                // Shows a window of about nine days around today: today on the 15th gives x from
                // 10 to 19. Days 1 to 3 keep the default -1 to 8, and day 28 or later fixes the
                // window at 23 to 32.
                if (currentIndex >= 4 && currentIndex <= 27) {
                    range[0] = currentIndex - 5;
                    range[1] = currentIndex + 4;
                } else if(currentIndex >= 28) {
                    range[0] = 23;
                    range[1] = 32;
                }

                stepRenderer = (XYSeriesRenderer) chartRenderer.getSeriesRendererAt(0);
                stepRenderer.setDisplayChartValues(true);

                if (isAdded()) {
                    chartRenderer.setXTitle(getString(R.string.chart_x_title_days));
                }
                chartRenderer.setBarSpacing(0.5);
                chartRenderer.setRange(range);
                chartRenderer.setShowTickMarks(true);

                chartRenderer.setPanEnabled(true);
                // Panning is allowed across the whole month (x from -1 to 32), with Y room of
                // 15000 or the peak plus 2000.
                chartRenderer.setPanLimits(new double[]{-1, 32, 0, maxDayCount > 15000 ? maxDayCount + 2000 : 15000});
                mCursor.close();
            } else {
                chartDataset.addSeries(xySeriesStep);
            }

        } else if(isYear) { //query year
            // Twelve zero slots labelled 1 to 12; slot i is Calendar month i.
            for (int i = 0; i < 12; i++) {
                xySeriesStep.add(i, 0);
                chartRenderer.addXTextLabel(i, "" + (i+1));
            }

            int maxMonthCount = 18000;
            Calendar tempCal = Calendar.getInstance();
            int monthIndex = 0;
            int monthCount = 0;
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    int step = mCursor.getInt(mCursor.getColumnIndex("stepcount"));
                    long datetime = mCursor.getLong(mCursor.getColumnIndex("datetime"));
                    tempCal.setTimeInMillis(datetime);

                    int mon = tempCal.get(Calendar.MONTH);
                    Log.i("chartlog", "mon=" + mon + ", step=" + step + ", monthIndex" + monthIndex + ", monthCount=" + monthCount);

                    // Consecutive rows of the same month are summed and the month's slot is
                    // rewritten with the running total. Example: Jan 3000, Jan 4000, Feb 5000
                    // gives Jan 7000 and Feb 5000. Because monthIndex starts at 0, a leading
                    // January row adds to 0.
                    if (mon == monthIndex) {
                        monthCount += step;
                    } else {
                        monthIndex = mon;
                        monthCount = step;
                    }
                    if (maxMonthCount < monthCount) {
                        maxMonthCount = monthCount;
                    }
                    xySeriesStep.remove(monthIndex);
                    xySeriesStep.add(monthIndex, monthIndex, monthCount);
                }
                chartDataset.addSeries(xySeriesStep);

                double[] range = new double[4];
                range[0] = -1;
                range[1] = 12;
                range[2] = 0;
                // Above 18000 the top gets one fifth extra using integer division, e.g. 30000
                // gives 30000/5 + 30000 = 36000.
                range[3] = maxMonthCount > 18000 ? maxMonthCount / 5 + maxMonthCount : 18000;

                stepRenderer = (XYSeriesRenderer) chartRenderer.getSeriesRendererAt(0);
                stepRenderer.setDisplayChartValues(true);

                if (isAdded()) {
                    chartRenderer.setXTitle(getString(R.string.chart_x_title_month));
                }
                chartRenderer.setBarSpacing(0.5);
                chartRenderer.setRange(range);
                chartRenderer.setShowTickMarks(true);

                chartRenderer.setPanEnabled(false);
                mCursor.close();
            } else {
                chartDataset.addSeries(xySeriesStep);
            }

        } else { // query day
            // Forty-eight half-hour slots; even slots carry the hour label, since (i+1)/2
            // truncates, e.g. i=6 gives 3. Odd slots stay blank.
            for (int i = 0; i < 48; i++) {
                xySeriesStep.add(i, 0);
                if (i % 2 == 0) {
                    chartRenderer.addXTextLabel(i, "" + (i + 1) / 2);
                } else {
                    chartRenderer.addXTextLabel(i, "");
                }
            }

            int maxHourCount = 100;
            Calendar tempCal = Calendar.getInstance();
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    int hourstep = mCursor.getInt(mCursor.getColumnIndex("hourstep"));
                    long datetime = mCursor.getLong(mCursor.getColumnIndex("datetime"));
                    tempCal.setTimeInMillis(datetime);

                    // two bars per hour: first and second half hour
                    int mHour = tempCal.get(Calendar.HOUR_OF_DAY);
                    int mMin = tempCal.get(Calendar.MINUTE);
                    // Minutes above 30 go to the second slot of the hour: 14:45 gives 29, while
                    // 14:30 stays in slot 28.
                    int mIndex = mHour * 2 + (mMin > 30 ? 1 : 0);
                    xySeriesStep.remove(mIndex);
                    xySeriesStep.add(mIndex, mIndex, hourstep);
                    // Raising the ceiling to value+100 only when a value passes it: starting at
                    // 100, a 250 sets 350, and a later 300 leaves it at 350.
                    if (maxHourCount < hourstep) {
                        maxHourCount = hourstep + 100;
                    }
                }

                chartDataset.addSeries(xySeriesStep);

                double[] range = new double[4];
                range[0] = -1;
                range[1] = 48;
                range[2] = 0;
                range[3] = maxHourCount;

                stepRenderer = (XYSeriesRenderer) chartRenderer.getSeriesRendererAt(0);
                // Values are hidden in day view, where 48 narrow bars would leave no room for
                // text.
                stepRenderer.setDisplayChartValues(false);

                if (isAdded()) {
                    chartRenderer.setXTitle(getString(R.string.chart_x_title_hours));
                }
                chartRenderer.setBarSpacing(0.1);
                chartRenderer.setRange(range);
                chartRenderer.setShowTickMarks(false);

                chartRenderer.setPanEnabled(false);
                mCursor.close();
            } else {
                // With a null cursor the zero-filled series is shown, but range, title and spacing
                // keep whatever the previous draw set.
                chartDataset.addSeries(xySeriesStep);
            }
        }

        // The dataset and renderer were changed in place, so the existing view is repainted
        // instead of being rebuilt.
        mChartView.repaint();
        mChartView.invalidate();
    }

    /**
     * Defaults applied once at creation; updateChart later overrides range, pan state and limits,
     * bar spacing and X title per period.
     */
    private void ChartSettings(XYMultipleSeriesRenderer renderer) {
        // Starting range shows x 24 to 32 and steps 0 to 8000 until the first updateChart sets the
        // real window.
        renderer.setRange(new double[]{24, 32, 0, 8000});
        renderer.setMargins(new int[] { Util.sp2px(getActivity(), 15), 10, Util.sp2px(getActivity(), 15), 10 });
        renderer.setMarginsColor(Color.WHITE);
        renderer.setBackgroundColor(Color.WHITE);
        renderer.setApplyBackgroundColor(true);
        renderer.setXLabelsColor(Color.BLACK);
        renderer.setYLabelsColor(0, Color.BLACK);
        // Zero numeric X labels leaves only the text labels added with addXTextLabel in
        // updateChart.
        renderer.setXLabels(0);
        renderer.setYLabels(12);
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.LEFT);
        renderer.setShowGrid(true);
        renderer.setShowAxes(true);
        // Zoom is off on both axes; only panning, enabled per view in updateChart, moves the
        // visible range.
        renderer.setZoomEnabled(false, false);
        renderer.setLabelsTextSize(Util.sp2px(getActivity(), 10));
        renderer.setAxisTitleTextSize(Util.sp2px(getActivity(), 10));
        renderer.clearXTextLabels();
        renderer.setYTitle(getString(R.string.sport_step_count_item_txt));
        renderer.setAxesColor(Color.LTGRAY);
        renderer.setLabelsColor(Color.DKGRAY);
        renderer.setPanLimits(new double[]{-1, 32, 0, 15000});
        renderer.setPanEnabled(true);
    }
}
