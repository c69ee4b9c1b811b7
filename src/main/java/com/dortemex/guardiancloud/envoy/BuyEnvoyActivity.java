/*
 * Shows envoy details and comments as two tabs under a radio group, handing the launch intent's
 * extras to whichever tab fragment is shown. onCreate reads the extras and resolves an EnvoyModel,
 * which is only logged here. It then sets up the action bar title and a back button that finishes
 * the activity. The checked-change listener must be attached before the envoy tab is checked at
 * the end, because that check is what puts the first fragment on screen.
 */
package com.dortemex.guardiancloud.envoy;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortemex.guardiancloud.BaseActivity;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.envoy.fragment.EnvoyBuyFragment;
import com.dortemex.guardiancloud.envoy.fragment.EnvoyCommentFragment;

public class BuyEnvoyActivity extends BaseActivity {

    private static final String TAG = "BuyEnvoyActivity";
    private RadioGroup radioGroup;
    private FragmentManager fragmentManager;
    EnvoyBuyFragment mEnvoyBuyFragment = null;
    EnvoyCommentFragment mEnvoyCommonFragment = null;

    String mDevId;
    EnvoyModel em;

    /**
     * Extras of the launching intent, reused as the arguments of every tab fragment; null when the
     * intent carried no extras.
     */
    Bundle mBundle;


    TextView mABTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.envoy_buy_layout);

        mBundle = getIntent().getExtras();


        // A default model is created first, so the log lines below never touch a null model even
        // when there are no extras or no "EnvoyModel" entry.
        em = new EnvoyModel();
        if (mBundle != null) {
            // Replaces the default model with the extra under "EnvoyModel". If the bundle lacks
            // that key, the default model is kept.
            EnvoyModel extraModel = (EnvoyModel) mBundle.getSerializable("EnvoyModel");
            if (extraModel != null) {
                em = extraModel;
            }
            Log.i(TAG, "==111==" + em.getFullname() + "====" + em.getImei());
        }
        Log.i(TAG, "====" + em.getFullname() + "====" + em.getImei());


        fragmentManager = getFragmentManager();

        View view = initActionbar(R.layout.custom_actionbar_layout);

        mABTitle = (TextView) view.findViewById(R.id.custom_actionbar_title);

        mABTitle.setText("特使信息");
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

        radioGroup = (RadioGroup) findViewById(R.id.rg_tab);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                HealthDayLog.i(TAG, "==radioGroup==onCheckedChanged=checkedId==" + checkedId);
                // Each tab switch builds a fresh fragment instance and replaces the old one, so
                // fragment state is not kept across switches.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (checkedId == R.id.radiobtn_tab_order) {

                    mEnvoyCommonFragment = new EnvoyCommentFragment();
                    // Both tabs receive the same bundle object, so they see the same "EnvoyModel"
                    // extra.
                    mEnvoyCommonFragment.setArguments(mBundle);
                    transaction.replace(R.id.content, mEnvoyCommonFragment);
                    mABTitle.setText(R.string.common);

                } else if (checkedId == R.id.radiobtn_tab_envoy) {

                    mEnvoyBuyFragment = new EnvoyBuyFragment();
                    mEnvoyBuyFragment.setArguments(mBundle);
                    transaction.replace(R.id.content, mEnvoyBuyFragment);
                    mABTitle.setText("特使信息");
                }
                // One commit per tab change. If a checked id matches neither tab, an empty
                // transaction is committed and the content is left unchanged.
                transaction.commit();
            }
        });

        // Checking this button fires the listener above when the button starts unchecked, and the
        // listener then shows EnvoyBuyFragment as the initial content.
        RadioButton radioBtn = (RadioButton) radioGroup.findViewById(R.id.radiobtn_tab_envoy);
        radioBtn.setChecked(true);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
