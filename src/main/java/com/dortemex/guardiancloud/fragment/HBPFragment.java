/*
 * Shows the selected member's blood pressure averages over the last month and an assessment level
 * derived from them. updateChart reads the readings through HealthControl, averages the sbp and
 * dbp columns, and passes the averages to BpChart and a level to AssessChart. It runs when the
 * view is created and again from updateSelectedMem, so both charts must already be assigned.
 */
package com.dortemex.guardiancloud.fragment;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortemex.custom.view.AssessChart;
import com.dortemex.custom.view.BpChart;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HealthMonitorActivity;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.healthdb.HealthControl;

import java.util.Calendar;

public class HBPFragment extends Fragment {
    private static final String TAG = "DataFragment";

    AssessChart mAssessChart;
    BpChart mBpChart;

    /**
     * Redraws for whatever HealthMonitorActivity.mMemberBean now holds, null included;
     * onCreateView must have run first.
     */
    public void updateSelectedMem() {
        updateChart(HealthMonitorActivity.mMemberBean);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hbp, null);

        mAssessChart = (AssessChart) view.findViewById(R.id.assess_chart);
        mBpChart = (BpChart) view.findViewById(R.id.hbp_chart);

        updateChart(HealthMonitorActivity.mMemberBean);

        return view;
    }

    // 更新高血压检测和评估图例
    public void updateChart(MemberBean member) {
        // No member, or no readings in the window, both show zero averages and level 0.
        if (member == null) {
            mBpChart.setAverageDias(0);
            mBpChart.setAverageSys(0);

            mAssessChart.setCurLevel(0);
        } else {
            int totalDias = 0;
            int totalSys = 0;
            int sizeCount = 0;
            
            // 历史血压检查，取最近一个月的数据
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, -1);
            // Keeps rows whose datetime is later than now minus one calendar month, compared as
            // epoch milliseconds; the did is written straight into the selection text.
            String selection = "did=" + member.getDid() + " and datetime>"
                    + cal.getTimeInMillis();

            Cursor cursor = HealthControl.getInstance().quireBloodpByDevId(selection);
            // A null cursor counts as no readings; a cursor that was opened is closed once every
            // row is summed.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int systolic = cursor.getInt(cursor.getColumnIndex("sbp"));
                    int diastolic = cursor.getInt(cursor.getColumnIndex("dbp"));

                    totalDias += diastolic;
                    totalSys += systolic;
                    sizeCount++;
                }
                cursor.close();
            }
            // Checking the count first avoids a division by zero, and the averages are truncated
            // by integer division, e.g. readings 130/85 and 145/95 give 137 systolic and 90
            // diastolic.
            if (sizeCount > 0) {
                // 所有数据的平均值
                int averDias = totalDias / sizeCount;
                int averSys = totalSys / sizeCount;

                mBpChart.setAverageDias(averDias);
                mBpChart.setAverageSys(averSys);

                // Levels are tried from 1 upward and the first with both bounds above the averages
                // wins, e.g. 145 systolic and 95 diastolic fails level 1 on systolic and gets
                // level 2; averages at or above 200 diastolic or 250 systolic match no branch, so
                // the assessment keeps its previous level.
                if (averDias < 100 && averSys < 140) {
                    mAssessChart.setCurLevel(1);
                } else if (averDias < 105 && averSys < 150) {
                    mAssessChart.setCurLevel(2);
                } else if (averDias < 110 && averSys < 155) {
                    mAssessChart.setCurLevel(3);
                } else if (averDias < 120 && averSys < 170) {
                    mAssessChart.setCurLevel(4);
                } else if (averDias < 200 && averSys < 250) {
                    mAssessChart.setCurLevel(5);
                }
            } else {
                mBpChart.setAverageDias(0);
                mBpChart.setAverageSys(0);

                mAssessChart.setCurLevel(0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG, "onCreate ======>");
    }

    @Override
    public void onDestroy() {
        // Logging only; the charts hold no resources here that need releasing.
        HealthDayLog.d(TAG, "-->onDestroy");

        super.onDestroy();
    }
}
