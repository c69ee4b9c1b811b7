/*
 * Summarises a member's blood-glucose readings from the last month into three averages: pre-meal,
 * post-meal and random. These averages set the three bars of a DiabetesChart and a level from 0 to
 * 5 on an AssessChart. A reading with type 1, 2 or 3 goes straight into that group. Any other type
 * is placed by comparing its time of day with meal windows read from preferences. The selected
 * member comes from the static HealthMonitorActivity.mMemberBean, both at view creation and in
 * updateSelectedMem.
 */
package com.dortemex.guardiancloud.fragment;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortemex.custom.view.AssessChart;
import com.dortemex.custom.view.DiabetesChart;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HealthMonitorActivity;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.healthdb.HealthControl;

import java.util.Calendar;

public class DiabetesFragment extends Fragment {
	private static final String TAG = "DataFragment";
	Cursor mCursor;

	DiabetesChart mDiabetesChart;
	AssessChart mAssessChart;

	public void updateSelectedMem() {
		updateChart(HealthMonitorActivity.mMemberBean);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_diabetes, null);
		mDiabetesChart = (DiabetesChart) view.findViewById(R.id.diabetes_chart);
		mAssessChart = (AssessChart) view.findViewById(R.id.assess_chart);
		updateChart(HealthMonitorActivity.mMemberBean);
		return view;
	}

	/**
	 * Clears both charts when there is no member; otherwise reads readings newer than one month
	 * ago for the member's device and recomputes the bars and level.
	 */
	public void updateChart(MemberBean member) {
		if (member == null) {
			mDiabetesChart.setBar1Height(0);
			mDiabetesChart.setBar2Height(0);
			mDiabetesChart.setBar3Height(0);
			mAssessChart.setCurLevel(0);
			return;
		}

		float total_1 = 0, total_2 = 0, total_3 = 0;
		int count_1 = 0, count_2 = 0, count_3 = 0;
		float aver_1 = 0, aver_2 = 0, aver_3 = 0;
		int bfSHour, bfSMinute, bfEHour, bfEMinute, lunSHour, lunSMinute, lunEHour, lunEMinute, dinSHour, dinSMinute, dinEHour, dinEMinute;
		// get prefs
		String breakfastTime = Util.getPrefKeyValue("BREAKFAST_TIME", "06:00~08:00");
		String luncherTime = Util.getPrefKeyValue("LUNCH_TIME", "12:00~14:00");
		String dinnerTime = Util.getPrefKeyValue("DINNER_TIME", "18:00~20:00");

		if (breakfastTime == null || breakfastTime.length() <= 0)
			breakfastTime = "06:00~08:00";
		if (luncherTime == null || luncherTime.length() <= 0)
			luncherTime = "12:00~14:00";
		if (dinnerTime == null || dinnerTime.length() <= 0)
			dinnerTime = "18:00~20:00";

		// Fixed character positions split the window, e.g. 06:00~08:00 gives start 6:00 and end
		// 8:00.
		bfSHour = Integer.parseInt(breakfastTime.substring(0, 2));
		bfSMinute = Integer.parseInt(breakfastTime.substring(3, 5));
		bfEHour = Integer.parseInt(breakfastTime.substring(6, 8));
		bfEMinute = Integer.parseInt(breakfastTime.substring(9, 11));

		lunSHour = Integer.parseInt(luncherTime.substring(0, 2));
		lunSMinute = Integer.parseInt(luncherTime.substring(3, 5));
		lunEHour = Integer.parseInt(luncherTime.substring(6, 8));
		lunEMinute = Integer.parseInt(luncherTime.substring(9, 11));

		dinSHour = Integer.parseInt(dinnerTime.substring(0, 2));
		dinSMinute = Integer.parseInt(dinnerTime.substring(3, 5));
		dinEHour = Integer.parseInt(dinnerTime.substring(6, 8));
		dinEMinute = Integer.parseInt(dinnerTime.substring(9, 11));

		Calendar calQ = Calendar.getInstance();
		calQ.add(Calendar.MONTH, -1);

		// Selects readings for this device whose millisecond datetime lies after the same moment
		// one month ago.
		String selection = "did"
				+ "="
				+ member.getDid()
				+ " and "
				+ "datetime"
				+ ">" + calQ.getTimeInMillis();

		mCursor = HealthControl.getInstance().quireBloodgByDevId(selection);

		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				float bloodg = mCursor.getFloat(mCursor
						.getColumnIndex("gluvalue"));
				long datetime = mCursor.getLong(mCursor
						.getColumnIndex("datetime"));
				int type = mCursor.getInt(mCursor
						.getColumnIndex("type"));

				if (type == 1) {
					total_1 += bloodg;
					count_1++;
				} else if (type == 2) {
					total_2 += bloodg;
					count_2++;
				} else if (type == 3) {
					total_3 += bloodg;
					count_3++;
				} else {
					// default, auto diff type
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(datetime);

					cal.set(Calendar.HOUR_OF_DAY, bfSHour);
					cal.set(Calendar.MINUTE, bfSMinute);
					long bfsLong = cal.getTimeInMillis();

					cal.set(Calendar.HOUR_OF_DAY, bfEHour);
					cal.set(Calendar.MINUTE, bfEMinute);
					long bfeLong = cal.getTimeInMillis();

					cal.set(Calendar.HOUR_OF_DAY, lunSHour);
					cal.set(Calendar.MINUTE, lunSMinute);
					long lunsLong = cal.getTimeInMillis();

					cal.set(Calendar.HOUR_OF_DAY, lunEHour);
					cal.set(Calendar.MINUTE, lunEMinute);
					long luneLong = cal.getTimeInMillis();

					cal.set(Calendar.HOUR_OF_DAY, dinSHour);
					cal.set(Calendar.MINUTE, dinSMinute);
					long dinsLong = cal.getTimeInMillis();

					cal.set(Calendar.HOUR_OF_DAY, dinEHour);
					cal.set(Calendar.MINUTE, dinEMinute);
					long dineLong = cal.getTimeInMillis();

					// Pre-meal;
					if ((datetime >= bfsLong - 3 * 3600 * 1000 && datetime < bfsLong)
							|| (datetime >= lunsLong - 2 * 3600 * 1000 && datetime < lunsLong)
							|| (datetime >= dinsLong - 2 * 3600 * 1000
									&& datetime < dinsLong)) {

						total_1 += bloodg;
						count_1++;
					} else if ((datetime >= bfsLong && datetime < bfeLong
							+ 1 * 3600 * 1000)
							|| (datetime >= lunsLong && datetime < luneLong
									+ 1 * 3600 * 1000)
							|| (datetime >= dinsLong && datetime < dineLong
									+ 1 * 3600 * 1000)) {

						// Post-meal;
						total_2 += bloodg;
						count_2++;
					} else {
						// random;
						total_3 += bloodg;
						count_3++;
					}
				}

			}
			mCursor.close();
		}

		// Each bar shows its group's average, or 0 when the group has no readings.
		if (count_1 > 0) {
			aver_1 = total_1 / count_1;
			mDiabetesChart.setBar1Height(aver_1);
		} else {
			mDiabetesChart.setBar1Height(0);
		}

		if (count_2 > 0) {
			aver_2 = total_2 / count_2;
			mDiabetesChart.setBar2Height(total_2 / count_2);
		} else {
			mDiabetesChart.setBar2Height(0);
		}

		if (count_3 > 0) {
			aver_3 = total_3 / count_3;
			mDiabetesChart.setBar3Height(total_3 / count_3);
		} else {
			mDiabetesChart.setBar3Height(0);
		}

		// The first rule that matches sets the level, and an empty group averages 0, so it passes
		// every limit. For example, averages 6.5, 10 and 9 give level 1, and 7.5, 12.5 and 10 give
		// level 3.
		if (count_1 <= 0 && count_2 <= 0 && count_3 <= 0)
			mAssessChart.setCurLevel(0);
		else if (aver_1 < 7 && aver_2 < 11.1 && aver_3 < 11.1)
			mAssessChart.setCurLevel(1);
		else if (aver_1 < 7 && aver_2 < 12.1 && aver_3 < 12.1)
			mAssessChart.setCurLevel(2);
		else if (aver_1 < 8 && aver_2 < 13.1 && aver_3 < 13.1)
			mAssessChart.setCurLevel(3);
		else if (aver_1 < 9 && aver_2 < 14.1 && aver_3 < 14.1)
			mAssessChart.setCurLevel(4);
		else
			mAssessChart.setCurLevel(5);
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
		if (mCursor != null)
			mCursor.close();
	}

}
