/*
 * Shows an ActionRecordFragment and keeps a static map from member did to MemberBean in step with
 * the members table. The map is filled in onCreate before the fragment is added. A content
 * observer registered at the end of onCreate and removed in onDestroy then schedules rebuilds
 * through the handler. Several changes within 500 ms collapse into a single rebuild, because each
 * change first removes any pending update message.
 */
package com.dortemex.guardiancloud.envoy;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortemex.guardiancloud.BaseActivity;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.envoy.fragment.ActionRecordFragment;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.healthdb.HealthSettings;

import java.util.HashMap;

public class EnvoyServiceActivity extends BaseActivity {
    private static final String TAG = "EnvoyServiceActivity";
    ActionRecordFragment mActionRecordFragment = null;
    private FragmentManager fragmentManager;

    TextView mABTitle;

    MemberBean member = null;

    private static final int MSG_MEMBER_UPDATE = 1;

    /**
     * Static, so it is shared by all instances of this activity and readable from other classes.
     * It is keyed by did, so if two rows share a did, the later row wins.
     */
    public static HashMap<Integer, MemberBean> bitMemberMap = new HashMap<>(10);

    public void updateBitMember(){

        // Cleared before refilling, so members deleted from the table also disappear from the map.
        // A fresh cursor is opened and closed for each rebuild.
        bitMemberMap.clear();

        Cursor cur = HealthControl.getInstance().getMembers();

        if (cur != null) {
            while (cur.moveToNext()) {
                MemberBean mb = new MemberBean(cur);
                bitMemberMap.put(mb.getDid(), mb);
            }
            cur.close();
        }

    }

    private final ContentObserver mMemberObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Debounce: dropping the pending message before posting a new one means a burst of
            // changes triggers one rebuild, 500 ms after the last change.
            mHandler.removeMessages(MSG_MEMBER_UPDATE);
            mHandler.sendEmptyMessageDelayed(MSG_MEMBER_UPDATE, 500);
        }
    };

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){

                case MSG_MEMBER_UPDATE:
                    updateBitMember();
                    break;

            }
        }
    };

    public void registObserver(){
        ContentResolver cr = getContentResolver();
        // Passing true also delivers changes made to URIs beneath the members URI.
        cr.registerContentObserver(HealthSettings.Members.CONTENT_URI, true, mMemberObserver);
    }

    public void unRegistObserver(){
        ContentResolver cr = getContentResolver();
        cr.unregisterContentObserver(mMemberObserver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.envoy_service_layout);

        // Filled before the fragment is added, so the map holds members by the time the fragment
        // starts.
        updateBitMember();
        View view = initActionbar(R.layout.custom_actionbar_layout);

        mABTitle = (TextView) view.findViewById(R.id.custom_actionbar_title);

        mABTitle.setText(R.string.envoy_service_record);

        ImageView btnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        fragmentManager = getFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        mActionRecordFragment = new ActionRecordFragment();

        transaction.replace(R.id.content, mActionRecordFragment);
        transaction.commit();

        registObserver();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops further table changes from scheduling rebuilds once the activity is
        // gone.
        unRegistObserver();
    }

}
