/*
 * Shows one sleep record in detail, along with averages over the seven days that end at it.
 * onCreate does all the work in one pass. It needs a current user from HealthDayService, then
 * loads the record named by the "ID" extra, or else the first row for the activity's mDid. It
 * fills the sleep bar, the text fields and two panels of IconTipItem rows. Last, it queries that
 * device's previous seven days, folds rows of one sleep day together and averages them.
 * computeDuration turns milliseconds into the localized day, hour and minute text used throughout.
 */
package com.dortemex.guardiancloud;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortemex.custom.view.IconTipItem;
import com.dortemex.guardiancloud.bean.DataSl;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.healthdb.HealthSettings;
import com.dortemex.guardiancloud.service.HealthDayService;

import java.util.ArrayList;
import java.util.Calendar;

public class HealthSleepNewChart extends BaseActivity {

    private static final String TAG = "HealthSleepNewChart";
    SleepBar mSleepBar;
    TextView sleepStartTxt, sleepEndTxt;
    TextView sleepDurationTxt, sleepDateTime;
    TextView sleepQuality, averageDayTime, averageDayQuality;
    LinearLayout iconTipPanelLeft, iconTipPanelRight;
    TextView consultDoctor;
    /**
     * Record being shown; it stays null when the query finds no row, and onCreate then closes the
     * screen.
     */
    DataSl mDataSl = null;

    final int millisUnit = 1000;
    /**
     * Seconds per minute and minutes per hour, both used by computeDuration.
     */
    final int timeUnit = 60;
    final int dayOfHoursUnit = 24;
    long mId;// The id of current sleep data

    /**
     * One entry per sleep day in the seven-day window, cleared and refilled by onCreate; these
     * entries feed the averages.
     */
    ArrayList<SleepAveTimeQua> aveTimeQua;

    /**
     * Per-day totals: the datetime of the last row folded in, the summed duration in milliseconds
     * and a quality weighted by duration.
     */
    class SleepAveTimeQua {
        long datetime;
        long duration;
        float quality;

        public SleepAveTimeQua(long dt, long dur, float qua) {
            datetime = dt;
            duration = dur;
            quality = qua;
        }
    }

    /**
     * The list is created here so that clear() in onCreate always has an instance to work on.
     */
    public HealthSleepNewChart() {
        aveTimeQua = new ArrayList<SleepAveTimeQua>();
    }

    /**
     * Returning true keeps the options menu enabled, but nothing is inflated, so it holds no
     * items.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button and the custom back icon both just close the screen.
        switch (item.getItemId()) {
            // go back
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View v = initActionbar(R.layout.custom_actionbar_layout);
        TextView temp = (TextView) v.findViewById(R.id.custom_actionbar_title);
        temp.setText(R.string.health_sleep_item_txt);

        ImageView btnBack = (ImageView) v
                .findViewById(R.id.custom_actionbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });

        setContentView(R.layout.health_sleep_newchart);

        consultDoctor = (TextView) findViewById(R.id.consult_doctor);
        consultDoctor.setVisibility(View.INVISIBLE);

        MemberBean mCurrentUser = null;
        // Without a current user there is nothing to show, so the activity closes; the return is
        // needed because finish() does not stop the rest of onCreate.
        HealthDayService hds = HealthDayService.getInstance();

        if (hds != null) {
            mCurrentUser = hds.getCurrentUser();
        }

        if (mCurrentUser == null) {
            finish();
            return;
        }

        mSleepBar = (SleepBar) findViewById(R.id.sleepBar);

        sleepStartTxt = (TextView) findViewById(R.id.sleep_start);
        sleepEndTxt = (TextView) findViewById(R.id.sleep_end);
        sleepDurationTxt = (TextView) findViewById(R.id.sleep_duration);
        sleepDateTime = (TextView) findViewById(R.id.sleep_datetime);
        sleepQuality = (TextView) findViewById(R.id.sleep_quality);
        averageDayTime = (TextView) findViewById(R.id.average_day_sleep_time);
        averageDayQuality = (TextView) findViewById(R.id.average_day_sleep_quality);

        iconTipPanelLeft = (LinearLayout) findViewById(R.id.sleep_IconTipPanel_left);
        iconTipPanelRight = (LinearLayout) findViewById(R.id.sleep_IconTipPanel_right);
        // An ID of 0, which is also the default when the extra is absent, means no specific record
        // was asked for, so the first row matching mDid is used instead.
        mId = getIntent().getLongExtra("ID", 0);
        Log.i("sleeptom", "======mId===" + mId);
        Cursor cur = null;
        if (mId == 0) {
            cur = HealthControl.getInstance().getDataByURI("did=" + mDid,
                    HealthSettings.Sleep.CONTENT_URI);

        } else {
            cur = HealthControl.getInstance().querySleepById(mId);
        }

        // Only the first row is read, and the cursor is closed whether or not it had one.
        if (cur != null) {
            if (cur.moveToFirst()) {
                mDataSl = new DataSl(cur);
            }
            cur.close();
        }

        if (mDataSl == null) {
            finish();
            return;
        }

        // By the labels used below, index 0 is mild sleep, 1 deep sleep and 2 activity, all
        // counted in 5-minute slots; index 3 is the wake-up count, shown as a plain number.
        int[] slMildDeepWake = mDataSl.getSlMildDeepAct();
        mSleepBar.setSleepData(mDataSl.getMergeSLData());
        sleepStartTxt.setText(mDataSl.getStartStr());
        sleepEndTxt.setText(mDataSl.getEndStr());
        sleepDurationTxt.setText(computeDuration(mDataSl.getDuration()));
        sleepDateTime.setText(Util.formatDateTime(this, mDataSl.getDatetime(), "  "));
        // getQuiet is printed as a whole number followed by a literal percent sign.
        sleepQuality.setText(String.format("%d%%", mDataSl.getQuiet()));

        // sleep stage counts are in 5-minute slots
        IconTipItem iconTipItem = new IconTipItem(this);
        // For example, 18 slots give 18 × 5 × 60 × 1000 = 5,400,000 ms, which computeDuration
        // shows as one hour and 30 minutes.
        iconTipItem.updateView(R.drawable.quiet_sleep_icon,
                getString(R.string.mild_sleep),
                computeDuration(slMildDeepWake[0] * 5 * 60 * 1000));
        iconTipPanelLeft.addView(iconTipItem);

        IconTipItem iconTipItem2 = new IconTipItem(this);
        iconTipItem2.updateView(R.drawable.wakeup_icon,
                getString(R.string.wakeup_times),
                "" + slMildDeepWake[3]);
        iconTipPanelLeft.addView(iconTipItem2);

        // This resource is a format string that takes the minimum and then the maximum heart rate.
        String displayStr = getString(R.string.minimum_maximum);
        IconTipItem iconTipItem3 = new IconTipItem(this);
        iconTipItem3.updateView(
                R.drawable.sleep_hr_icon,
                getString(R.string.sleep_heart_rate),
                String.format(displayStr, mDataSl.getMinHr(),
                        mDataSl.getMaxHr()));
        iconTipPanelLeft.addView(iconTipItem3);

        IconTipItem iconTipItem6 = new IconTipItem(this);
        iconTipItem6.updateView(R.drawable.deep_sleep_icon,
                getString(R.string.deep_sleep),
                computeDuration(slMildDeepWake[1] * 5 * 60 * 1000));
        iconTipPanelRight.addView(iconTipItem6);

        IconTipItem iconTipItem7 = new IconTipItem(this);
        iconTipItem7.updateView(R.drawable.activity_times_icon,
                getString(R.string.activity_times),
                computeDuration(slMildDeepWake[2] * 5 * 60 * 1000));
        iconTipPanelRight.addView(iconTipItem7);

        String displayStrAve = getString(R.string.health_heartrate_include_uint_txt);
        IconTipItem iconTipItem8 = new IconTipItem(this);
        iconTipItem8.updateView(
                R.drawable.sleep_hr_icon,
                getString(R.string.average_heart_rate),
                String.format(displayStrAve, mDataSl.getAveHr()));
        iconTipPanelRight.addView(iconTipItem8);

        // averages over the last seven days
        Calendar cal = Calendar.getInstance();
        // The window starts exactly seven days before the shown record and includes it: for a
        // record at day D 23:00, it covers rows after D-7 23:00 up to D 23:00 for the same did.
        cal.setTimeInMillis(mDataSl.datetime);
        cal.add(Calendar.DATE, -7);
        String selection = "did=" + mDataSl.did + " and "
                + "datetime>" + cal.getTimeInMillis() + " and "
                + "datetime<=" + mDataSl.datetime;

        cur = HealthControl.getInstance().querySleepBySeletion(selection);
        aveTimeQua.clear();
        if (cur != null) {
            while (cur.moveToNext()) {
                DataSl mTempDataSl = new DataSl(cur);
                // Rows with zero duration are skipped, so they add no day to the averages.
                if (mTempDataSl.getDuration() != 0) {
                    SleepAveTimeQua svta = new SleepAveTimeQua(mTempDataSl.getDatetime(),
                            mTempDataSl.getDuration(), mTempDataSl.getSlQuality());
                    Log.i("sleeptom", "duration=" + mTempDataSl.getDuration()
                            + ", quality=" + mTempDataSl.getSlQuality());
                    if (aveTimeQua.size() == 0) {
                        aveTimeQua.add(svta);
                    } else {
                        // Only the last entry is compared, so records of one sleep day merge only
                        // when the cursor returns them next to each other.
                        SleepAveTimeQua tempSvta = aveTimeQua.get(aveTimeQua.size() - 1);
                        if (Util.isSameSleepDay(tempSvta.datetime, svta.datetime)) {
                            // merge records of the same sleep day, weighting quality by duration
                            aveTimeQua.remove(aveTimeQua.size() - 1);
                            // Quality 0.8 over 6 h and 0.5 over 2 h merge to (0.8×6 + 0.5×2) / 8 =
                            // 0.725, with 8 h of duration. The newer entry replaces the old one,
                            // so its datetime is kept.
                            svta.quality = (svta.quality * svta.duration + tempSvta.quality * tempSvta.duration) /
                                    (svta.duration + tempSvta.duration);
                            svta.duration += tempSvta.duration;
                            aveTimeQua.add(svta);
                        } else {
                            aveTimeQua.add(svta);
                        }
                    }
                }
            }
            cur.close();
        }

        long aveDuration = 0;
        float aveQuality = 0;
        // Each day counts once: duration and quality are plain means over the merged days, and an
        // empty window leaves both at 0.
        if (aveTimeQua.size() > 0) {
            for (int m = 0; m < aveTimeQua.size(); m++) {
                SleepAveTimeQua tempSvta = aveTimeQua.get(m);
                Log.i("testSL", "==tempSvta.duration=" + tempSvta.duration + ", ==tempSvta.quality=" + tempSvta.quality);
                aveDuration = aveDuration + tempSvta.duration;
                aveQuality = aveQuality + tempSvta.quality;
            }
            // Integer division drops any remainder in milliseconds.
            aveDuration = aveDuration / aveTimeQua.size();
            aveQuality = aveQuality / aveTimeQua.size();
        }
        averageDayTime.setText(computeDuration(aveDuration));
        // Quality is treated as a fraction and scaled to a rounded percentage; for example, days
        // of 0.725 and 0.9 average to 0.8125 and show as 81%.
        averageDayQuality.setText(String.format("%.0f%%", aveQuality * 100));
    }

    /**
     * Splits milliseconds into whole days, hours and minutes and drops seconds. For example,
     * 90,061,000 ms gives sec 90,061, min 1501 % 60 = 1 and hour 25, which becomes day 1 and hour
     * 1, so the singular day, hour and minute strings are joined in that order.
     */
    private String computeDuration(long duration) {
        long sec = duration / 1000;
        long min = sec / 60 % timeUnit;
        long hour = sec / timeUnit / timeUnit;
        long day = hour / dayOfHoursUnit;
        hour = hour % dayOfHoursUnit;


        Log.i("MIN", "======min=days=" + day + ", ==hours=" + hour + ", ==minutes==" + min);

        // Each unit is left out at zero, uses a singular resource at 1 and uses a formatted plural
        // resource otherwise.
        String dayStr = "";
        if (day == 0) {
            dayStr = "";
        } else if (day == 1) {
            dayStr = getString(R.string.day);
        } else {
            dayStr = getString(R.string.days, Long.toString(day));
        }

        String minStr = "";
        if (min == 0) {
            minStr = "";
        } else if (min == 1) {
            minStr = getString(R.string.minute);
        } else {
            minStr = getString(R.string.minutes, Long.toString(min));
        }

        String hourStr = "";
        if (hour == 0) {
            hourStr = "";
        } else if (hour == 1) {
            hourStr = getString(R.string.hour);
        } else {
            hourStr = getString(R.string.hours, Long.toString(hour));
        }

        String retStr = dayStr + hourStr + minStr;
        // When every unit is zero, as for anything under a minute, the plural minutes string with
        // 0 is returned so the text is never empty.
        if (retStr == null || retStr.length() <= 0) {
            retStr = getString(R.string.minutes, Long.toString(min));
        }
        return retStr;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
