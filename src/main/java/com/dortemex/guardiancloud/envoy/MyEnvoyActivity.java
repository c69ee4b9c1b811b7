/*
 * Hosts two tabs switched by a RadioGroup: each change replaces the content container with a new
 * EnvoyMineFragment or EnvoyOrderFragment and sets the matching title. The listener is registered
 * before onCreate checks the envoy tab, so that check fires it and installs the first fragment.
 * envoyModelList and envoyModelMap are static. The list is replaced with an empty one on each
 * creation, while the map is created once and never cleared here.
 */
package com.dortemex.guardiancloud.envoy;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortemex.guardiancloud.BaseActivity;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.envoy.fragment.EnvoyMineFragment;
import com.dortemex.guardiancloud.envoy.fragment.EnvoyOrderFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的代言人界面（工单列表）
 */
public class MyEnvoyActivity extends BaseActivity {
    private static final String TAG = "MyEnvoyActivity";

    private RadioGroup radioGroup;

    TextView mABTitle;

    EnvoyMineFragment mEnvoyMineFragment = null;

    EnvoyOrderFragment mEnvoyOrderFragment = null;

    private FragmentManager fragmentManager;
    /**
     * Static, so every instance and any other class share the same list and map.
     */
    public static List<EnvoyModel> envoyModelList;
    public static HashMap<String, EnvoyModel> envoyModelMap = new HashMap<String, EnvoyModel>(10);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.envoy_mine_order_layout);

        fragmentManager = getFragmentManager();

        View view = initActionbar(R.layout.custom_actionbar_layout);

        mABTitle = (TextView) view.findViewById(R.id.custom_actionbar_title);
        // Only an initial title; checking the envoy tab below replaces it with the my_envoy title
        // at once.
        mABTitle.setText(R.string.order_list);

        mABTitle.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            }
        });

        ImageView btnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyEnvoyActivity.this.finish();
            }
        });

        envoyModelList = new ArrayList<EnvoyModel>();

        radioGroup = (RadioGroup) findViewById(R.id.rg_tab);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                FragmentTransaction ft = fragmentManager.beginTransaction();

                // A new fragment is created on every switch, so state from an earlier visit to a
                // tab is not kept.
                if (checkedId == R.id.radiobtn_tab_envoy) {
                    // 切换至我的代言人
                    mEnvoyMineFragment = new EnvoyMineFragment();
                    ft.replace(R.id.content, mEnvoyMineFragment);

                    mABTitle.setText(R.string.my_envoy);
                } else if (checkedId == R.id.radiobtn_tab_order) {
                    // 切换至工单列表
                    mEnvoyOrderFragment = new EnvoyOrderFragment();
                    ft.replace(R.id.content, mEnvoyOrderFragment);
                    mABTitle.setText(R.string.order_list);
                }

                // Committed once per change; an id matching neither tab commits an empty
                // transaction.
                ft.commit();
            }
        });

        RadioButton btn = (RadioButton) radioGroup.findViewById(R.id.radiobtn_tab_envoy);
        // Must come after the listener is set; checking earlier would leave the content area
        // empty.
        btn.setChecked(true);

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
