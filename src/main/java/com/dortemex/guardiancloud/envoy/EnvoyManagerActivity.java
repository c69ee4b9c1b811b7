/*
 * Lets the user pick a family member from a spinner in the action bar and forwards the choice to
 * an EnvoyMapSelectFragment in the content area. onCreate loads the members cursor, locates the
 * service's current user by IMEI and attaches the adapter and selection listener. It then
 * preselects that row and only afterwards adds the fragment. The activity owns the cursor, which
 * the adapter and getSelectPosition share, and closes it in onDestroy. Once a member has been
 * picked, onResume pushes the spinner's current row to the fragment again.
 */
package com.dortemex.guardiancloud.envoy;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortemex.guardiancloud.BaseActivity;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.envoy.fragment.EnvoyMapSelectFragment;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.service.HealthDayService;

public class EnvoyManagerActivity extends BaseActivity {
    private static final String TAG = "EnvoyManagerActivity";
    EnvoyMapSelectFragment mEnvoyMapSelectFragment = null;
    private FragmentManager fragmentManager;

    private Cursor mCursorMember;
    private LayoutInflater mFactory;

    Spinner selectSpinner;
    /**
     * Row index of the current user in the members cursor; stays -1 when there is no service
     * instance, no current user or no matching IMEI, and then no row is preselected.
     */
    int mSelectPosition = -1;
    /**
     * Null until the first spinner selection; onResume uses it as the sign that a member has
     * already been chosen.
     */
    MemberBean member = null;

    CursorSpinnerAdapter mCursorSpinnerAdapter;

    TextView mABTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HealthDayLog.d(TAG, "-->onCreate");
        mFactory = LayoutInflater.from(this);

        setContentView(R.layout.envoy_manager_layout);

        fragmentManager = getFragmentManager();

        View view = initActionbar(R.layout.custom_actionbar_select_layout);

        mABTitle = (TextView) view.findViewById(R.id.custom_actionbar_title);

        mABTitle.setText(R.string.select_special_envoy);
        mABTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        ImageView btnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mCursorMember = HealthControl.getInstance().getMembers();

        HealthDayService hds = HealthDayService.getInstance();
        if (hds != null) {
            MemberBean tmpMemberBean = hds.getCurrentUser();
            if (tmpMemberBean != null) {
                // This scan moves the shared cursor before the adapter is attached; see
                // getSelectPosition for where the cursor is left.
                mSelectPosition = getSelectPosition(mCursorMember, tmpMemberBean.getImei());
            }
        }
        selectSpinner = (Spinner) view.findViewById(R.id.select_sp);
        mCursorSpinnerAdapter = new CursorSpinnerAdapter(this, mCursorMember);

        selectSpinner.setAdapter(mCursorSpinnerAdapter);

        selectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For a CursorAdapter the item is the cursor itself, moved to the selected row, so
                // the MemberBean is read from that row.
                Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
                member = new MemberBean(cursor);
                updateMember(member);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Without a match no selection is forced, and the spinner shows whatever row it selects by
        // default.
        if (mSelectPosition >= 0) {
            selectSpinner.setSelection(mSelectPosition);
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        mEnvoyMapSelectFragment = new EnvoyMapSelectFragment(null);
        transaction.replace(R.id.content, mEnvoyMapSelectFragment);
        transaction.commit();

    }

    /**
     * Scans forward from the cursor's current position, so a fresh cursor positioned before row 0
     * is searched in full. On a match it rewinds to the first row and returns the match's index; a
     * match on the third row returns 2. With no match, or a null cursor, it returns -1, and in the
     * no-match case the cursor is left past the last row.
     */
    public int getSelectPosition(Cursor cursor, String imei){
        if(cursor != null){
            while (cursor.moveToNext()) {
                MemberBean tmpMem = new MemberBean(cursor);
                if(tmpMem.getImei().equals(imei)){
                    int position = cursor.getPosition();
                    cursor.moveToFirst();
                    return position;
                }
            }
        }
        return -1;
    }

    public void updateMember(MemberBean member){
        // Selections that arrive before the fragment exists are dropped rather than queued.
        if(mEnvoyMapSelectFragment != null){
            mEnvoyMapSelectFragment.updateSelectedMem(member);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        HealthDayLog.d(TAG, "-->onResume");
        if (member != null) {
            // Rebuilds the member from the spinner's currently selected row and forwards it again,
            // so the fragment gets the selection each time the activity comes back to the
            // foreground.
            Cursor cursor = (Cursor) selectSpinner.getAdapter().getItem(selectSpinner.getSelectedItemPosition());
            member = new MemberBean(cursor);
            HealthDayLog.d(TAG, "-->onResume" + "===>" + member.getName());
            updateMember(member);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HealthDayLog.d(TAG, "-->onDestroy");
        // The adapter reads from this same cursor, so it must not be used after this point.
        if (mCursorMember != null) {
            mCursorMember.close();
        }
    }

    /**
     * Spinner adapter over the members cursor. Each row view is inflated from ab_spinner_layout,
     * and bindView casts that view to TextView, so the layout's root must be a TextView that shows
     * the member name.
     */
    class CursorSpinnerAdapter extends CursorAdapter {

        public boolean doneFlag = false;

        public CursorSpinnerAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View ret = mFactory.inflate(R.layout.ab_spinner_layout, parent, false);
            return ret;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            MemberBean memberBean = new MemberBean(cursor);
            TextView mTextView = (TextView) view;
            mTextView.setText(memberBean.getName());
        }
    }

}
