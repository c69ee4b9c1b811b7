/*
 * Shows a device's blood glucose readings: the newest reading as text, plus a chart whose day,
 * month or year view is chosen by a tab group and a date picker. The device id from the fragment
 * arguments filters every database query, and a content observer on the blood glucose URI triggers
 * a delayed refresh. updateBloodgItem sets startDateTime from the stored rows, and both
 * updateDatePickerList and ChartSettings read it to bound the picker dates and the chart's pan and
 * zoom range. Picking a date retunes the chart axes, and panning the chart moves the picker to the
 * date at the middle of the visible range.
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
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortemex.custom.view.CenterDatePicker;
import com.dortemex.custom.view.CenterDatePickerView;
import com.dortemex.guardiancloud.BgListActivity;
import com.dortemex.guardiancloud.ChartHelper;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.healthdb.HealthSettings;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BgChartFragment extends Fragment {

    private static final String TAG = "BgChartFragment";
    /**
     * Tab kinds passed to updateDatePickerList; DATA_ONCHANGE below is only used as a Handler
     * message code.
     */
    private static final int DAY_TYPE = 1;
    private static final int MONTH_TYPE = 2;
    private static final int YEAR_TYPE = 3;
    private static final int DATA_ONCHANGE = 4;
    CenterDatePickerView mDatePicker;
    List<CenterDatePicker> centerDateList;
    TextView mListBtn;
    TextView mShareBtn;
    private XYMultipleSeriesRenderer chartRenderer;
    ChartHelper mChartHelper;
    int mDid;
    Date mUsedate;
    Cursor mCursor;
    LinearLayout mLinearLayout;
    TextView valueTxt;
    TextView syncDateTxt;
    TextView tipTxt;
    RadioGroup radioGroup;
    /**
     * Local midnight of the day of the last row returned for this device, or 0 when there are no
     * rows; it bounds how far back the picker lists go and is the chart's left pan and zoom limit.
     */
    long startDateTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defaults to 0 when no DEV_DID argument was given; the same id goes to the list screen,
        // the chart helper and the did= query.
        mDid = getArguments().getInt("DEV_DID", 0);
        View view = inflater.inflate(R.layout.fragment_chart_bg, null);
        mUsedate = new Date();
        mLinearLayout = (LinearLayout) view.findViewById(R.id.health_data_layout);
        syncDateTxt = (TextView) view.findViewById(R.id.health_data_item_date);
        valueTxt = (TextView) view.findViewById(R.id.health_data_item_data);
        tipTxt = (TextView) view.findViewById(R.id.health_data_item_tip);
        mListBtn = (TextView) view.findViewById(R.id.list_menu);
        mListBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), BgListActivity.class);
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
        mDatePicker.setOnSelectListener(new CenterDatePickerView.onSelectListener() {

            @Override
            public void onSelect(CenterDatePicker centerDatePicker) {
                // The helper's state is set before ChartSettings runs because ChartSettings
                // chooses its axis range by reading that state.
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

                ChartSettings(chartRenderer, centerDatePicker.mDate);
                mChartHelper.updateGraphicalView();
            }
        });
        radioGroup = (RadioGroup) view.findViewById(R.id.rg_tab);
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
        // The three series names are the same strings used as tips for glucose types 1 to 3 in
        // updateBloodgItem.
        mChartHelper = new ChartHelper(getActivity(), mDid,
                getString(R.string.fasting_blood_glucose),
                getString(R.string.postprandial_blood_sugar),
                getString(R.string.glucose_2_hours),
                HealthSettings.BloodGlucose.CONTENT_URI);
        chartRenderer = mChartHelper.getChartRenderer();
        ChartSettings(chartRenderer);
        mLinearLayout.addView(mChartHelper.createChartView(0));
        mChartHelper.setOnLongChangeListener(new ChartHelper.onLongChangeListener() {

            @Override
            public void onLongChange(long minLong, long maxLong) {
                // The chart was panned or zoomed, so the picker moves to the midpoint of the
                // visible range; for example, a range of 1000 to 3000 ms selects 2000, and 0, 1 or
                // 2 gives day, month or year granularity.
                if (mChartHelper.getState() == ChartHelper.State.MONTH) {
                    mDatePicker.setSelectDate((minLong + maxLong) / 2, 1);
                } else if (mChartHelper.getState() == ChartHelper.State.YEAR) {
                    mDatePicker.setSelectDate((minLong + maxLong) / 2, 2);
                } else {
                    mDatePicker.setSelectDate((minLong + maxLong) / 2, 0);
                }
            }
        });
        // The observer is registered and the latest reading loaded before the month tab is
        // checked, so that the tab's listener can build the picker list from an already known
        // startDateTime.
        registObserver();
        updateBloodgItem();
        radioGroup.check(R.id.month_view);
        return view;
    }

    /**
     * Rebuilds the picker entries for one tab kind. It walks backwards from the start of the
     * current period and inserts each entry at index 0, so the list runs oldest first and ends
     * with the current period.
     */
    public void updateDatePickerList(int type) {
        centerDateList.clear();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (type == DAY_TYPE) {
            if (startDateTime != 0) {
                for (int i = 0; i < 1000; i++) {
                    centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.DAY));
                    // The entry is added before this test, so the period containing startDateTime
                    // is still included; with startDateTime at midnight three days ago, the list
                    // holds four days. At most 1000 days are listed, however old the data is.
                    if (cal.getTimeInMillis() <= startDateTime)
                        break;
                    cal.add(Calendar.DAY_OF_MONTH, -1);
                }
            } else {
                // Without any stored data, only today is offered.
                centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.DAY));
            }
            mDatePicker.setData(centerDateList);
        } else if (type == MONTH_TYPE) {
            // Months start on their first day at midnight; the walk stops at the first month start
            // not after startDateTime, or after 60 months.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            if (startDateTime != 0) {
                for (int i = 0; i < 60; i++) {
                    centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.MONTH));
                    if (cal.getTimeInMillis() <= startDateTime)
                        break;
                    cal.add(Calendar.MONTH, -1);
                }
            } else {
                centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.MONTH));
            }
            mDatePicker.setData(centerDateList);
        } else if (type == YEAR_TYPE) {
            // Years start on January 1 at midnight, and at most 5 years are listed.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.MONTH, 0);
            if (startDateTime != 0) {
                for (int i = 0; i < 5; i++) {
                    centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.YEAR));
                    if (cal.getTimeInMillis() <= startDateTime)
                        break;
                    cal.add(Calendar.YEAR, -1);
                }
            } else {
                centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.YEAR));
            }
            mDatePicker.setData(centerDateList);
        }
    }

    public void registObserver() {
        getActivity().getContentResolver().registerContentObserver(
                HealthSettings.BloodGlucose.CONTENT_URI, true, mDataObserver);
    }

    /**
     * Must be given the same observer instance that registObserver registered.
     */
    public void unRegistObserver() {
        getActivity().getContentResolver().unregisterContentObserver(mDataObserver);
    }

    /**
     * Each change cancels any pending refresh and schedules a new one a second later, so a burst
     * of inserts leads to a single updateBloodgItem call one second after the last change.
     */
    private final ContentObserver mDataObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            mHandler.removeMessages(DATA_ONCHANGE);
            mHandler.sendEmptyMessageDelayed(DATA_ONCHANGE, 1000);
        }
    };

    /**
     * Bound to the thread that creates the fragment; DATA_ONCHANGE is the only message it acts on.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DATA_ONCHANGE:
                    updateBloodgItem();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void updateBloodgItem() {
        // A delayed refresh can arrive after the fragment has left its activity; this guard keeps
        // getString and the query from running then.
        if (getActivity() != null && isAdded()) {
            String mDataFormate = getString(R.string.health_blood_glucose_uint_txt);
            // Reads all rows for this device; the first row fills the value, date and tip texts,
            // and the last row supplies startDateTime.
            Cursor bgCur = HealthControl.getInstance().getDataByURI("did=" + mDid,
                    HealthSettings.BloodGlucose.CONTENT_URI);
            if (bgCur != null) {
                if (bgCur.moveToFirst()) {
                    float bloodg = bgCur.getFloat(bgCur
                            .getColumnIndex("gluvalue"));
                    long datetime = bgCur.getLong(bgCur.getColumnIndex
                            ("datetime"));
                    int type = bgCur.getInt(bgCur
                            .getColumnIndex("type"));
                    DecimalFormat df = new DecimalFormat("0.0");
                    // The value is formatted to one decimal, so a stored 5.21 shows as 5.2.
                    valueTxt.setText(String.format(mDataFormate, df.format(bloodg)));
                    syncDateTxt.setText(Util.formatDateTime(getActivity(), datetime, " "));
                    // Type codes 1 to 3 match the three series names given to the ChartHelper and
                    // 0 shows the unconfirmed tip; any other value leaves the previous tip text in
                    // place.
                    if (type == 0) {
                        tipTxt.setText(R.string.help_tip_view_unconfirmed);
                    } else if (type == 1) {
                        tipTxt.setText(R.string.fasting_blood_glucose);
                    } else if (type == 2) {
                        tipTxt.setText(R.string.postprandial_blood_sugar);
                    } else if (type == 3) {
                        tipTxt.setText(R.string.glucose_2_hours);
                    }
                } else {
                    // With no rows, the value shows a placeholder and the date shows today, while
                    // the tip keeps whatever it held.
                    valueTxt.setText(R.string.item_no_value);
                    syncDateTxt.setText(Util.formatDate(getActivity(), (new Date()).getTime()));
                }
                if (bgCur.moveToLast()) {
                    long datetime = bgCur.getLong(bgCur
                            .getColumnIndex("datetime"));
                    if (Util.queryDayView(new Date(datetime))[0] != startDateTime) {
                        startDateTime = datetime;
                        Calendar cal = Calendar.getInstance();
                        // A datetime of 0 leaves the calendar at the current time, so
                        // startDateTime then becomes today's midnight rather than 0.
                        if (startDateTime != 0)
                            cal.setTimeInMillis(startDateTime);
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);
                        cal.set(Calendar.MILLISECOND, 0);
                        startDateTime = cal.getTimeInMillis();
                        // Only the list for the currently checked tab is rebuilt; if no tab is
                        // checked yet, nothing is rebuilt here.
                        int checkId = radioGroup.getCheckedRadioButtonId();
                        if (checkId == R.id.day_view)
                            updateDatePickerList(DAY_TYPE);
                        else if (checkId == R.id.month_view)
                            updateDatePickerList(MONTH_TYPE);
                        else if (checkId == R.id.year_view)
                            updateDatePickerList(YEAR_TYPE);
                    }
                } else {
                    // When the device has no rows, startDateTime falls back to 0 and the picker
                    // shrinks to the current period, but the list is rebuilt only if it had held a
                    // date.
                    if (startDateTime != 0) {
                        startDateTime = 0;
                        int checkId = radioGroup.getCheckedRadioButtonId();
                        if (checkId == R.id.day_view)
                            updateDatePickerList(DAY_TYPE);
                        else if (checkId == R.id.month_view)
                            updateDatePickerList(MONTH_TYPE);
                        else if (checkId == R.id.year_view)
                            updateDatePickerList(YEAR_TYPE);
                    } else
                        startDateTime = 0;
                }
                bgCur.close();
            }
            // The chart is redrawn even when the query returned null.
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
        super.onResume();
        // Reloads the latest reading and the picker bounds each time the fragment resumes,
        // independent of the observer.
        updateBloodgItem();
    }

    @Override
    public void onDestroyView() {
        unRegistObserver();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        HealthDayLog.d(TAG, "-->onDestroy");
        unRegistObserver();
        super.onDestroy();
    }

    private void showShareConfirm() {
        /**
         * 得到图表的Bitmap
         */
        final Bitmap bitmap = mChartHelper.getChartViewBitmap();
        // The preview shows the same bitmap object that is saved when OK is pressed; cancelling
        // only closes the dialog and saves nothing.
        View view = View.inflate(getActivity(), R.layout.image_layout, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.health_share_image);
        imageView.setImageBitmap(bitmap);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.share_file);
        builder.setPositiveButton(
                android.R.string.ok,
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /**
                         * 分享图片
                         */
                        File mFile = Util.saveImage(bitmap);
                        // If Util.saveImage returns null, the share step is skipped without any
                        // message.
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
     * Sends the saved image through the system chooser as a file URI; when no app can handle the
     * send intent, the failure is only logged.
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
     * Initial setup centers the axes on the current date.
     */
    private void ChartSettings(XYMultipleSeriesRenderer renderer) {
        ChartSettings(renderer, new Date());
    }

    /**
     * Sets the visible x range to the period around mDate returned by the Util query for the
     * helper's state, with index 0 as start and index 1 as end, and fixes the visible y range at 0
     * to 25.
     */
    private void ChartSettings(XYMultipleSeriesRenderer renderer, Date mDate) {
        long[] maxMinLong = null;
        // Panning and zooming run from startDateTime to the period end plus a margin: one day for
        // the day view, 15 days for month and 35 days for year; with no data, the left limit is 0.
        long panLimitFromDate = startDateTime;
        long panLimitToDate = 0;
        if (mChartHelper.getState() == ChartHelper.State.DAY) {
            maxMinLong = Util.queryDayView(mDate);
            panLimitToDate = maxMinLong[1] + DateUtils.DAY_IN_MILLIS;
        } else if (mChartHelper.getState() == ChartHelper.State.MONTH) {
            maxMinLong = Util.queryMonthView(mDate);
            panLimitToDate = maxMinLong[1]
                    + (DateUtils.DAY_IN_MILLIS * 15);
        } else {
            maxMinLong = Util.queryYearView(mDate);
            panLimitToDate = maxMinLong[1]
                    + (DateUtils.DAY_IN_MILLIS * 35);
        }
        renderer.setXAxisMin(maxMinLong[0]);
        renderer.setXAxisMax(maxMinLong[1]);
        renderer.setYAxisMin(0.0);
        renderer.setYAxisMax(25.0);
        renderer.setInitialRange(new double[]{
                maxMinLong[0], maxMinLong[1], 0.0, 25
        });
        renderer.setXTitle(getString(R.string.chart_x_title_times));
        renderer.setYTitle(getString(R.string.health_bloodg_item_txt));
        renderer.setAxesColor(Color.LTGRAY);
        renderer.setLabelsColor(Color.DKGRAY);

        // The y pan and zoom limits reach 30, above the initial maximum of 25, so the user can
        // scroll slightly past the default view.
        renderer.setPanLimits(
                new double[] {
                       panLimitFromDate, panLimitToDate, 0, 30
                });
        renderer.setZoomLimits(
                new double[]{
                        panLimitFromDate, panLimitToDate, 0, 30
                });
        // Zooming in stops at a y limit of 12 and an x limit of 20 minutes expressed in
        // milliseconds, since the x axis holds epoch times.
        renderer.setZoomInLimitY(12);
        renderer.setZoomInLimitX(20 * DateUtils.MINUTE_IN_MILLIS);

        renderer.setZoomButtonsVisible(true);
        renderer.setShowLegend(true);
        renderer.setLegendTextSize(22);
    }
}
