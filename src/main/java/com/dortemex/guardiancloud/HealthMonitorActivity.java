/*
 * Swaps one of four fragments into a content area as the user checks a radio-group tab, and shows
 * an action-bar spinner of members read from HealthControl. init opens the member cursor, reads
 * the starting tab from the INDEX_TYPE extra and finds the row of the member that HealthDayService
 * reports as current. initData and initListener use those values, so init must run before them.
 * Picking a member in the spinner rebuilds the static mMemberBean and tells the manager or record
 * fragment, whichever is showing, to refresh. The cursor is held for the activity's whole life and
 * closed in onDestroy.
 */
package com.dortemex.guardiancloud;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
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

import com.dortemex.guardiancloud.activity.BaseActivity;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.fragment.HealthManagerFragment;
import com.dortemex.guardiancloud.fragment.HealthRecordFragment;
import com.dortemex.guardiancloud.fragment.SettingsFragment;
import com.dortemex.guardiancloud.fragment.SpecialEnvoyFragment;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.service.HealthDayService;

public class HealthMonitorActivity extends BaseActivity {
    private static final String TAG = "HealthMonitorActivity";
    private ImageView mBtnBack;

    Spinner selectSpinner;
    TextView mABTitle;
    private RadioGroup radioGroup;
    private FragmentManager fragmentManager;
    SettingsFragment mSettingsFragment = null;
    HealthManagerFragment mHealthManagerFragment = null;
    HealthRecordFragment mHealthRecordFragment = null;
    SpecialEnvoyFragment mSpecialEnvoyFragment = null;
    /**
     * Static, so it is shared by all instances of this activity and readable without one; init
     * seeds it from HealthDayService and each spinner selection replaces it.
     */
    public static MemberBean mMemberBean = null;
    private Cursor mCursor;
    /**
     * Row of the current member in mCursor, or -1 when there is no service, no current user or no
     * matching IMEI; -1 leaves the spinner's default selection alone.
     */
    int mSelectPosition = -1;
    /**
     * Tab to check first: 0 manager, 1 record, 2 envoy, 3 settings.
     */
    int indexType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.data_monitor_layout);
    }

    @Override
    protected void init() {
        super.init();
        Intent intent = getIntent();
        // A missing extra falls back to 0, which opens the manager tab.
        indexType = intent.getIntExtra("INDEX_TYPE", 0);
        mCursor = HealthControl.getInstance().getMembers();
        HealthDayService hds = HealthDayService.getInstance();
        // The service instance may be null, in which case no member is preselected and mMemberBean
        // keeps whatever value the static field already held.
        if (hds != null) {
            mMemberBean = hds.getCurrentUser();
            if (mMemberBean != null) {
                mSelectPosition = getSelectPosition(mCursor, mMemberBean.getImei());
            }
        }
    }

    /**
     * Walks forward from the cursor's current position, comparing each row's IMEI with imei, and
     * returns the first matching position after rewinding to the first row. For a fresh cursor
     * with rows A, B, C where B matches, moveToNext visits rows 0 and 1 and the method returns 1.
     * A null cursor or no match gives -1.
     */
    public int getSelectPosition(Cursor mCursor, String imei) {
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                MemberBean tmpMem = new MemberBean(mCursor);
                if (tmpMem.getImei().equals(imei)) {
                    int resultI = mCursor.getPosition();
                    mCursor.moveToFirst();
                    return resultI;
                }
            }
        }
        return -1;
    }


    @Override
    protected void initView() {
        // Inflates the custom action bar that holds the title, back button and member spinner; the
        // radio group lives in the activity layout instead, so it is looked up on the activity
        // rather than on view.
        View view = initActionbar(R.layout.custom_actionbar_select_layout);
        mABTitle = (TextView) view.findViewById(R.id.custom_actionbar_title);
        mABTitle.setText(R.string.health_manager);
        mBtnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);
        selectSpinner = (Spinner) view.findViewById(R.id.select_sp);
        radioGroup = (RadioGroup) findViewById(R.id.rg_tab);
    }

    @Override
    protected void initData() {
        fragmentManager = getFragmentManager();
        // The adapter and the activity share mCursor, which is opened in init and closed only in
        // onDestroy.
        selectSpinner.setAdapter(new CursorSpinnerAdapter(this, mCursor));
    }

    @Override
    protected void initListener() {
        super.initListener();
        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HealthMonitorActivity.this.finish();
            }
        });
        //选择spinner
        selectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                HealthDayLog.i(TAG, "onItemSelected===position=" + position);
                // CursorAdapter.getItem moves the shared cursor to position and returns it, so
                // MemberBean reads that member's row.
                Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
                mMemberBean = new MemberBean(cursor);
                updateMember();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // Applied after the listener is attached so the preselected member also reaches
        // mMemberBean and updateMember.
        if (mSelectPosition >= 0) {
            selectSpinner.setSelection(mSelectPosition);
        }

        //RadioGroup分页点击
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            // Each check builds a new fragment, replaces the content area with it and stores it in
            // that tab's field, which updateMember later reads. The spinner is shown only on the
            // manager and record tabs, and only when the member cursor has at least one row; a
            // null cursor leaves its visibility unchanged.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                HealthDayLog.i(TAG,"==radioGroup==onCheckedChanged=checkedId==" + checkedId);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (checkedId == R.id.radiobtn_tab_manager) {
                    mHealthManagerFragment = new HealthManagerFragment();
                    transaction.replace(R.id.content, mHealthManagerFragment);
                    mABTitle.setText(R.string.health_manager);
                    if (mCursor != null) {
                        if (mCursor.getCount() > 0) {
                            selectSpinner.setVisibility(View.VISIBLE);
                        } else {
                            selectSpinner.setVisibility(View.GONE);
                        }
                    }
                } else if (checkedId == R.id.radiobtn_tab_record) {
                    mHealthRecordFragment = new HealthRecordFragment();
                    transaction.replace(R.id.content, mHealthRecordFragment);
                    mABTitle.setText(R.string.health_record);
                    if (mCursor != null) {
                        if (mCursor.getCount() > 0) {
                            selectSpinner.setVisibility(View.VISIBLE);
                        } else {
                            selectSpinner.setVisibility(View.GONE);
                        }
                    }
                } else if (checkedId == R.id.radiobtn_tab_envoy) {
                    mSpecialEnvoyFragment = new SpecialEnvoyFragment();
                    transaction.replace(R.id.content, mSpecialEnvoyFragment);
                    mABTitle.setText(R.string.special_envoy);
                    selectSpinner.setVisibility(View.GONE);
                } else if (checkedId == R.id.radiobtn_tab_mine) {
                    mSettingsFragment = new SettingsFragment();
                    transaction.replace(R.id.content, mSettingsFragment);
                    mABTitle.setText(R.string.settings);
                    selectSpinner.setVisibility(View.GONE);
                }
                transaction.commit();

            }
        });
        //默认选中的按钮
        switch (indexType) {
            // Checking a button fires the listener set just above, which loads the first fragment;
            // that is why the listener is attached before this switch.
            case 0:
                RadioButton checkedRB_m = (RadioButton) radioGroup.findViewById(R.id.radiobtn_tab_manager);
                checkedRB_m.setChecked(true);
                break;
            case 1:
                RadioButton checkedRB_r = (RadioButton) radioGroup.findViewById(R.id.radiobtn_tab_record);
                checkedRB_r.setChecked(true);
                break;
            case 2:
                RadioButton checkedRB_e = (RadioButton) radioGroup.findViewById(R.id.radiobtn_tab_envoy);
                checkedRB_e.setChecked(true);
                break;
            case 3:
                RadioButton checkedRB_s = (RadioButton) radioGroup.findViewById(R.id.radiobtn_tab_mine);
                checkedRB_s.setChecked(true);
                break;
            // Any other INDEX_TYPE checks no button, so the content area stays empty until the
            // user taps a tab.
            default:
                break;
        }

    }


    /**
     * Forwards a member change only to the fragment of the checked tab; the envoy and settings
     * tabs ignore it, and a null fragment field means nothing is refreshed.
     */
    public void updateMember() {
        int checkId = radioGroup.getCheckedRadioButtonId();
        if (checkId == R.id.radiobtn_tab_manager) {
            if (mHealthManagerFragment != null) {
                mHealthManagerFragment.updateSelectedMem();
            }
        } else if (checkId == R.id.radiobtn_tab_record) {
            if (mHealthRecordFragment != null) {
                mHealthRecordFragment.updateMember();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the cursor shared with the spinner adapter.
        if (mCursor != null) {
            mCursor.close();
        }
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    /**
     * Binds each member row to a single TextView showing the member's name; because only newView
     * is overridden, CursorAdapter uses the same view for the dropdown rows too.
     */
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


        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            //从cursor中取出你想要的内容显示
            MemberBean memberBean = new MemberBean(cursor);
            // The cast requires the root of ab_spinner_layout to be a TextView.
            TextView mTextView = (TextView) view;
            mTextView.setText(memberBean.getName());
        }

    }

}
