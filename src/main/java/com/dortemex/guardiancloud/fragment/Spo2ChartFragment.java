/*
 * Shows a device's blood-oxygen readings as a time chart with a day, month or year view, along
 * with the latest reading and its time. onCreateView wires together the chart helper, a radio
 * group that picks the period type, and a date picker. The radio group rebuilds the picker's date
 * list, a picker selection resets the chart axes through ChartSettings, and panning the chart
 * moves the picker to the middle of the visible range. updateFocusItem reads the device's rows
 * from the oxygen content URI, fills the text views and stores the oldest record's midnight in
 * startDateTime, which bounds both the picker list and the chart's pan limits. A content observer
 * and onResume both run it again.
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
import com.dortemex.guardiancloud.Spo2ListActivity;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.healthdb.HealthSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class Spo2ChartFragment extends Fragment {

	private static final String TAG = "Spo2ChartFragment";
	private static final int DATA_ONCHANGE = 4;
    private static final int DAY_TYPE = 1;
    private static final int  MONTH_TYPE = 2;
    private static final int  YEAR_TYPE = 3;

	ChartHelper mChartHelper;
	LinearLayout mLinearLayout;
    private XYMultipleSeriesRenderer chartRenderer;
	TextView syncDateTxt;
	TextView valueTxt;
	TextView mListBtn;
	TextView mShareBtn;
    CenterDatePickerView mDatePicker;
    RadioGroup radioGroup;
    List<CenterDatePicker> centerDateList;
    int mDid;
    /**
     * Midnight of the oldest stored reading's day, or 0 when there is none. It is set by
     * updateFocusItem and read as the lower bound for the picker lists and the chart's pan limits.
     */
    long startDateTime = 0;

	/**
	 * Reloads data whenever the oxygen URI or any descendant URI changes. The Handler posts
	 * callbacks on the thread that creates the fragment.
	 */
	private final ContentObserver mDataObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			updateFocusItem();
		}
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Device id whose records are charted and passed on to the list screen; it is 0 when the
		// argument is absent.
		mDid = bundle.getInt("DEV_DID", 0);

		View view = inflater.inflate(R.layout.fragment_chart_te, null);
		ImageView mImageView = (ImageView) view.findViewById(R.id.health_temperature_image);
		mImageView.setImageResource(R.drawable.icon_main_blood_oxygen);

		mChartHelper = new ChartHelper(getActivity(), mDid, getString(R.string.health_oxygen_item_txt), HealthSettings.Oxygen.CONTENT_URI);
        chartRenderer = mChartHelper.getChartRenderer();
		// Runs before any data is read, so startDateTime is still 0 here and the pan range starts
		// at 0 until a picker selection runs ChartSettings again.
		ChartSettings(chartRenderer);

		mLinearLayout = (LinearLayout) view.findViewById(R.id.health_temperature_layout);
		mLinearLayout.addView(mChartHelper.createChartView(0.3f));

		syncDateTxt = (TextView) view.findViewById(R.id.health_temperature_item_date);
		valueTxt = (TextView) view.findViewById(R.id.health_temperature_item_temp);

		mListBtn = (TextView) view.findViewById(R.id.list_menu);
		mListBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), Spo2ListActivity.class);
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
                // Each period maps to a helper state and an X label format: hours and minutes for
                // a day, day of month for a month, month number for a year. The axes are then
                // recomputed around the picked date before the chart is redrawn.
                if(centerDatePicker.getState() == CenterDatePicker.State.DAY) {
                    mChartHelper.setState(ChartHelper.State.DAY);
                    chartRenderer.setXLabelDateFormat("HH:mm");
                } else if(centerDatePicker.getState() == CenterDatePicker.State.MONTH) {
                    mChartHelper.setState(ChartHelper.State.MONTH);
                    chartRenderer.setXLabelDateFormat("dd");
                } else  if(centerDatePicker.getState() == CenterDatePicker.State.YEAR) {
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
                if(checkedId == R.id.day_view) {
                    updateDatePickerList(DAY_TYPE);
                } else if(checkedId == R.id.month_view) {
                    updateDatePickerList(MONTH_TYPE);
                } else if(checkedId == R.id.year_view) {
                    updateDatePickerList(YEAR_TYPE);
                }
            }
        });

        mChartHelper.setOnLongChangeListener(new ChartHelper.onLongChangeListener() {
            @Override
            public void onLongChange(long minLong, long maxLong) {
                Log.i("ChartHelper", "=====minLong====="+new Date(minLong));
                // the picker's select type is 0 = day, 1 = month, 2 = year
                if(mChartHelper.getState() == ChartHelper.State.MONTH) {
                    // The midpoint of the visible X range chooses the picker entry. For example, a
                    // day view panned to span 06:00 to 18:00 selects noon of that day, so the
                    // picker follows the chart.
                    mDatePicker.setSelectDate((minLong+maxLong)/2, 1);
                } else if(mChartHelper.getState() == ChartHelper.State.YEAR) {
                    mDatePicker.setSelectDate((minLong+maxLong)/2, 2);
                } else {
                    mDatePicker.setSelectDate((minLong+maxLong)/2, 0);
                }
            }
        });

		// Registered here and removed in onDestroyView and onDestroy through unRegistObserver.
		registObserver();

        RadioButton day_view = (RadioButton)radioGroup.findViewById(R.id.day_view);
        // Checking the day tab fires the listener above, so the picker starts with a day list.
        // startDateTime is usually still 0 at this point, so the list holds only today until
        // onResume runs updateFocusItem.
        day_view.setChecked(true);
		return view;
	}

    /**
     * Rebuilds the picker entries from the current period back to startDateTime. Each step inserts
     * at index 0, so the list ends oldest first, and the loop stops at the first entry at or
     * before startDateTime. Example: with startDateTime three days before today's midnight, the
     * day list becomes [d-3, d-2, d-1, today]. The caps of 1000 days, 60 months and 5 years bound
     * the list; with startDateTime 0 only the current period is listed.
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
                if(startDateTime != 0) {
                    for (int i = 0; i < 1000; i++) {
                        centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.DAY));
                        if(cal.getTimeInMillis() <= startDateTime)
                            break;
                        cal.add(Calendar.DATE, -1);
                    }
                } else {
                    centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.DAY));
                }
                mDatePicker.setData(centerDateList);
                break;
            case MONTH_TYPE:
                // Month entries fall on the 1st, so a first record on the 10th still gets its own
                // month, because that month's entry is at or before it and ends the loop.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                if(startDateTime != 0) {
                    for (int i = 0; i < 60; i++) {
                        centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.MONTH));
                        if(cal.getTimeInMillis() <= startDateTime)
                            break;
                        cal.add(Calendar.MONTH, -1);
                    }
                } else {
                    centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.MONTH));
                }

                mDatePicker.setData(centerDateList);
                break;
            case YEAR_TYPE:
                // Year entries fall on January 1, so the year of the oldest record is always
                // included.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.MONTH, Calendar.JANUARY);
                if(startDateTime != 0) {
                    for (int i = 0; i < 5; i++) {
                        centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.YEAR));
                        if(cal.getTimeInMillis() <= startDateTime)
                            break;
                        cal.add(Calendar.YEAR, -1);
                    }
                } else {
                    centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.YEAR));
                }
                mDatePicker.setData(centerDateList);
                break;
        }
    }

	public void registObserver() {
		getActivity().getContentResolver().registerContentObserver(HealthSettings.Oxygen.CONTENT_URI, true, mDataObserver);
	}

	public void unRegistObserver() {
		getActivity().getContentResolver().unregisterContentObserver(mDataObserver);
	}

	/**
	 * Refreshes the text views from the device's rows, keeps startDateTime and the picker list in
	 * step with the oldest record, then redraws the chart. It returns early when the fragment is
	 * detached, because getString and the views need an attached activity.
	 */
	public void updateFocusItem() {
		if (getActivity() == null || !isAdded())
			return;
		
		String mTeUint = getString(R.string.health_oxygen_date_txt);
		Cursor tempCur = HealthControl.getInstance().getDataByURI("did=" + mDid, HealthSettings.Oxygen.CONTENT_URI);
		if (tempCur != null) {
			// Shows the first row's spo2 and datetime; with no rows it shows the no-value text and
			// the current time instead.
			if (tempCur.moveToFirst()) {
				int spo2 = tempCur.getInt(tempCur.getColumnIndex("spo2"));
				long datetime = tempCur.getLong(tempCur.getColumnIndex("datetime"));
				// The reading gets a percent sign before it is put into the format string, so 97
				// becomes "97%".
				valueTxt.setText(String.format(mTeUint, spo2+"%"));
				syncDateTxt.setText(Util.formatDateTime(getActivity(), datetime, " "));
			} else {
				valueTxt.setText(R.string.item_no_value);
				syncDateTxt.setText(Util.formatDateTime(getActivity(), new Date().getTime(), " "));
			}
            // the last row holds the oldest record, which bounds the date picker
            if (tempCur.moveToLast()) {
                long datetime = tempCur.getLong(tempCur.getColumnIndex("datetime"));
                // When the value differs, the oldest datetime is cut to midnight of its day and
                // the list for the checked tab is rebuilt. A datetime of 0 leaves the calendar at
                // the current time, which gives today's midnight.
                if(Util.queryDayView(new Date(datetime))[0] != startDateTime) {
                    startDateTime = datetime;
                    Calendar cal = Calendar.getInstance();
                    if(startDateTime != 0) {
                        cal.setTimeInMillis(startDateTime);
                    }
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    startDateTime = cal.getTimeInMillis();
                    int checkId = radioGroup.getCheckedRadioButtonId();
                    if(checkId == R.id.day_view) {
                        updateDatePickerList(DAY_TYPE);
                    } else if(checkId == R.id.month_view){
                        updateDatePickerList(MONTH_TYPE);
                    } else if(checkId == R.id.year_view){
                        updateDatePickerList(YEAR_TYPE);
                    }
                }
            } else {
                // With no rows, a non-zero bound is cleared and the list is rebuilt with the
                // current period only.
                if(startDateTime != 0) {
                    startDateTime = 0;
                    int checkId = radioGroup.getCheckedRadioButtonId();
                    if(checkId == R.id.day_view) {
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
			// Closed before the redraw, inside the null check, so a null cursor skips only the
			// text and bound updates.
			tempCur.close();
		}
		mChartHelper.updateGraphicalView();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
	}

	public void onResume() {
		updateFocusItem();
		super.onResume();
	}

	public void onDestroyView() {
		unRegistObserver();
		super.onDestroyView();
	}

	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
		unRegistObserver();
		// Drops any queued DATA_ONCHANGE message so that updateFocusItem does not run after the
		// fragment is destroyed.
		mHandler.removeMessages(DATA_ONCHANGE);
	}
	
	/**
	 * Runs updateFocusItem for DATA_ONCHANGE messages and ignores every other code.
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

	/**
	 * Shows the chart snapshot in a dialog. Only OK writes it to a file through Util.saveImage,
	 * and a null file means nothing is shared.
	 */
	private void showShareConfirm(){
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
     * Offers the image through a chooser for ACTION_SEND with a file URI. If no activity can
     * handle it, the failure is only logged.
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
	 * Uses the current date, which is how the chart is set up before the user picks any date.
	 */
	private void ChartSettings(XYMultipleSeriesRenderer renderer) {
        ChartSettings(renderer, new Date());
	}

    /**
     * Sets the axes for the helper's current state around mDate; index 0 of the query result is
     * the X minimum and index 1 the maximum. The pan and zoom window runs from the earlier of
     * startDateTime and the view start to a padded end: one day past a day view, 15 days past a
     * month view, 35 days past a year view. Example: a day view can be panned up to 86,400,000 ms
     * past its end.
     */
    private void ChartSettings(XYMultipleSeriesRenderer renderer, Date mDate) {
		long panLimitFromDate = startDateTime;
        long panLimitToDate;
        long[] maxMinLong;
        if(mChartHelper.getState() == ChartHelper.State.DAY) {
            maxMinLong = Util.queryDayView(mDate);
            panLimitToDate = maxMinLong[1] + 60*60*24*1000;
        } else if (mChartHelper.getState() == ChartHelper.State.MONTH){
            maxMinLong = Util.queryMonthView(mDate);
            panLimitToDate = maxMinLong[1] + 60*60*24*15*1000;
        } else {
            maxMinLong = Util.queryYearView(mDate);
            panLimitToDate = maxMinLong[1] + 60*60*24*35*1000L;
        }
        // When startDateTime is 0, the view start is always later, so the lower limit stays at 0.
        if(maxMinLong[0] < panLimitFromDate)
            panLimitFromDate = maxMinLong[0];

        renderer.setXAxisMin(maxMinLong[0]);
        renderer.setXAxisMax(maxMinLong[1]);
		// The visible Y range is 50 to 100 percent, while pan and zoom allow 0 to 102.
		renderer.setYAxisMin(50);
		renderer.setYAxisMax(100);

		renderer.setInitialRange(new double[]{maxMinLong [0], maxMinLong[1], 50, 100});

		renderer.setXTitle(getString(R.string.chart_x_title_times));

		String mTeUint = getString(R.string.health_oxygen_date_txt);
		renderer.setYTitle(String.format(mTeUint, "%"));

		renderer.setAxesColor(Color.LTGRAY);
		renderer.setLabelsColor(Color.DKGRAY);

        renderer.setPanLimits(new double[] {  panLimitFromDate, panLimitToDate, 0,   102 });
        renderer.setZoomLimits(new double[] {  panLimitFromDate, panLimitToDate, 0,   102 });
        renderer.setZoomInLimitY(1);
        // Zoom-in floors are one unit on Y and 1,200,000 ms (20 minutes) on X, since X values are
        // epoch milliseconds.
        renderer.setZoomInLimitX(1.2*1000*1000);
        renderer.setZoomButtonsVisible(false);
		renderer.setShowLegend(false);
	}
}
