/*
 * Shows daily and weekly report fragments for one member chosen from an action-bar spinner, with
 * all setup done in onCreate. The DEVICEID extra names the member to preselect: the spinner
 * adapter selects the first row whose IMEI equals it when that row is bound. Selecting a member
 * loads its WSettings row by device id into mWSettings and pushes it to the fragment of the
 * checked tab. Fragments created on a tab switch receive the current mWSettings in their
 * constructor. A broadcast receiver and the member cursor live from onCreate until onDestroy.
 */
package com.dortemex.guardiancloud;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.bean.WSettings;
import com.dortemex.guardiancloud.fragment.BasicInfoFragment;
import com.dortemex.guardiancloud.fragment.DailyFragment;
import com.dortemex.guardiancloud.fragment.MedicalRecordFragment;
import com.dortemex.guardiancloud.fragment.WeeklyFragment;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.service.HealthDayService;

public class HealthRecordActivity extends BaseActivity {
    private static final String TAG = "HealthRecordActivity";
    ImageView mABImageMenu;
    Spinner selectSpinner;
    TextView mABTitle;
    TextView mABTextMenu;
    private RadioGroup radioGroup;
    private FragmentManager fragmentManager;
    MedicalRecordFragment mMedicalRecordFragment = null;
    BasicInfoFragment mBasicInfoFragment = null;
    WeeklyFragment mWeeklyFragment = null;
    DailyFragment mDailyFragment = null;
    /**
     * IMEI to preselect, taken from the DEVICEID extra and compared with MemberBean.getImei in the
     * adapter.
     */
    String selectDeviceId = null;
    MemberBean member = null;
    MyReceiver myReceiver;
    /**
     * Settings of the selected member, null until a member is selected or when that member has
     * none; handed to each new report fragment.
     */
    WSettings mWSettings = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.health_record_layout);
        fragmentManager = getFragmentManager();

        selectDeviceId = getIntent().getStringExtra("DEVICEID");
        mCursor = HealthControl.getInstance().getMembers();

        View view = initActionbar(R.layout.custom_actionbar_select_layout);

        mABTitle = (TextView) view.findViewById(R.id.custom_actionbar_title);
        mABTitle.setText(R.string.health_manager);
        ImageView btnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HealthRecordActivity.this.finish();
            }
        });

        selectSpinner = (Spinner) view.findViewById(R.id.select_sp);
        selectSpinner.setAdapter(new CursorSpinnerAdapter(this, mCursor));
        selectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                HealthDayLog.i(TAG, "onItemSelected===position=" + position);
                Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
                member = new MemberBean(cursor);
                // Settings are reloaded before updateMember so the checked fragment receives the
                // new member's values, not the previous member's.
                getWSettingsByDeviceId(member.getDid());
                updateMember(member);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        radioGroup = (RadioGroup) findViewById(R.id.rg_tab);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                HealthDayLog.i(TAG, "=====checkedId======" + checkedId);
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // A new fragment is built on each tab check with the mWSettings of that moment; on
                // the first check from onCreate no member has been selected yet, so it gets null
                // and is refreshed later through updateMember.
                if (checkedId == R.id.radiobtn_tab_1) {
                    mDailyFragment = new DailyFragment(mWSettings);
                    transaction.replace(R.id.content, mDailyFragment);
                    mABTitle.setText(R.string.daily_report);
                } else if (checkedId == R.id.radiobtn_tab_2) {
                    mWeeklyFragment = new WeeklyFragment(mWSettings);
                    transaction.replace(R.id.content, mWeeklyFragment);
                    mABTitle.setText(R.string.weekly_report);
                }
                transaction.commit();
            }
        });

        // 注册BroadcastReceiver
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("HEALTH_CURRENT_WSETTINGS_ACTION");
        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregisterReceiver throws for a receiver that is not registered.
        registerReceiver(myReceiver, filter);

        // Checked after the listener is attached so the daily fragment loads at start.
        RadioButton checkedRB = (RadioButton) radioGroup.findViewById(R.id.radiobtn_tab_1);
        checkedRB.setChecked(true);

    }

    /**
     * Reads only the first row returned for did. With no row, mWSettings becomes null; with a null
     * cursor it keeps its previous value. A non-null query cursor is closed before returning.
     */
    public void getWSettingsByDeviceId(int did) {
        Cursor mCurWSettings = HealthControl.getInstance().queryWSettingsByDevId(did);
        if (mCurWSettings != null) {
            if (mCurWSettings.moveToFirst()) {
                mWSettings = new WSettings(mCurWSettings);
            } else {
                // 没有当前用户的配置
                mWSettings = null;
                HealthDayService.getInstance();
            }
            mCurWSettings.close();
        }
    }

    /**
     * Refreshes the checked tab's fragment from mWSettings, so getWSettingsByDeviceId must run
     * first, as it does in onItemSelected.
     */
    public void updateMember(MemberBean bean) {
        int checkId = radioGroup.getCheckedRadioButtonId();
        if (checkId == R.id.radiobtn_tab_1) {
            if (mDailyFragment != null) {
                mDailyFragment.updateWSetting(mWSettings);
            }
        } else if (checkId == R.id.radiobtn_tab_2) {
            if (mWeeklyFragment != null) {
                mWeeklyFragment.updateWSetting(mWSettings);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The spinner is visible only when at least one member exists; a null cursor leaves it as
        // the layout set it.
        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                selectSpinner.setVisibility(View.VISIBLE);
            } else {
                selectSpinner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Member cursor owned by the activity: opened in onCreate, backs the spinner adapter, closed
     * in onDestroy.
     */
    private Cursor mCursor;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCursor != null) {
            mCursor.close();
        }
        unregisterReceiver(myReceiver);
    }

    class CursorSpinnerAdapter extends CursorAdapter {

        private LayoutInflater mFactory;

        public CursorSpinnerAdapter(Context context, Cursor cursor) {

            super(context, cursor);
            //从构造函数中直接获取LayoutInflater
            mFactory = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View ret;
            //在newView函数中才对convertView进行实例化
            ret = mFactory.inflate(R.layout.ab_spinner_layout, parent, false);
            return ret;
        }

        /**
         * Makes the DEVICEID preselection happen once per adapter. bindView runs every time a row
         * view is reused, so without the flag each rebind of the matching row would snap the
         * spinner back to it. Example: DEVICEID matches row 2; its first bind selects 2, and after
         * the user picks row 0, later binds of row 2 change nothing.
         */
        boolean doneFlag = false;

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            //从cursor中取出你想要的内容显示
            MemberBean memberBean = new MemberBean(cursor);
            if (!doneFlag) {
                if (memberBean.getImei().equals(selectDeviceId)) {
                    doneFlag = true;
                    selectSpinner.setSelection(cursor.getPosition());
                }
            }
            TextView mTextView = (TextView) view;
            mTextView.setText(memberBean.getName());
        }
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Matches the only action registered in onCreate.
            if ("HEALTH_CURRENT_WSETTINGS_ACTION".equals(action)) {
                HealthDayLog.i(TAG, "currentWSettings change ======>");
                if (member != null) {
                }
            }
        }
    }


}
