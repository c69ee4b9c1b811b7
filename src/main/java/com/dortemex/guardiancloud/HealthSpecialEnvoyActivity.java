/*
 * Hosts SpecialEnvoyFragment full screen under a custom action bar that shows the special envoy
 * title and whose back icon closes the activity. onCreate sets the frame_content layout, builds
 * the bar, then puts a new fragment into R.id.content.
 */
package com.dortemex.guardiancloud;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortemex.guardiancloud.fragment.SpecialEnvoyFragment;

public class HealthSpecialEnvoyActivity extends BaseActivity {
    private static final String TAG = "HealthSpecialEnvoyActivity";

    SpecialEnvoyFragment mSpecialEnvoyFragment = null;
    private FragmentManager fragmentManager;

    TextView mABTitle;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frame_content);
        View v = initActionbar(R.layout.custom_actionbar_layout);
        mABTitle = (TextView) v.findViewById(R.id.custom_actionbar_title);
        mABTitle.setText(R.string.special_envoy);
        ImageView btnBack = (ImageView) v
                .findViewById(R.id.custom_actionbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
        // A new fragment is committed on every onCreate; replace removes any fragment already in
        // the container, including one restored after recreation.
        fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        mSpecialEnvoyFragment = new SpecialEnvoyFragment();
        transaction.replace(R.id.content, mSpecialEnvoyFragment);
        transaction.commit();

    }


}
