/*
 * A menu fragment with four rows and a badge. Three rows each launch an activity by class. The
 * fourth row counts quick taps to switch on a static flag. The badge view shows when the
 * HomeActivity static new-item counters add up to more than zero.
 */
package com.dortemex.guardiancloud.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HomeActivity;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.envoy.EnvoyManagerActivity;
import com.dortemex.guardiancloud.envoy.EnvoyServiceActivity;
import com.dortemex.guardiancloud.envoy.MyEnvoyActivity;

public class SpecialEnvoyFragment extends Fragment {
	private final static String TAG = "SettingsFragment";

	RelativeLayout mEnvoyCallRL;
	RelativeLayout mMyEnvoyRL;
	RelativeLayout mEnvoyServiceRL;
	RelativeLayout mEnvoyInteractionRL;
	View tip_envoy_service;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		HealthDayLog.i(TAG, "onCreateView ======>");
		View view = inflater.inflate(R.layout.fragment_special_envoy, null);
		mEnvoyCallRL = (RelativeLayout) view.findViewById(R.id.envoy_call_rl);
		mEnvoyCallRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), EnvoyManagerActivity.class);
				startActivity(intent);
			}
		});
		mMyEnvoyRL = (RelativeLayout) view.findViewById(R.id.my_envoy_rl);
		mMyEnvoyRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MyEnvoyActivity.class);
				startActivity(intent);
			}
		});
		mEnvoyServiceRL = (RelativeLayout) view.findViewById(R.id.envoy_service_rl);
		mEnvoyServiceRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), EnvoyServiceActivity.class);
				startActivity(intent);
			}
		});
		tip_envoy_service = view.findViewById(R.id.tip_envoy_service);

		mEnvoyInteractionRL = (RelativeLayout) view.findViewById(R.id.envoy_interaction_rl);
		mEnvoyInteractionRL.setOnClickListener(new View.OnClickListener() {

			// Enables the feature after several quick taps, each within 2 seconds of the previous one
			@Override
			public void onClick(View v) {
				// Trace: the first tap, more than 2 s after the last reset, sets mCount to 1, and
				// taps within 2 s of the previous one raise it to 2 and then 3. The next tap, at
				// any delay, resets both counters, sets enable and shows a toast, so four taps are
				// needed. A gap over 2 s while mCount is 1 or 2 resets the count to 0, and that
				// tap is not counted.
				if (mCount >= 3) {
					mCount = 0;
					mCountTime = 0;
					enable = true;
					Toast.makeText(getActivity(), "已开启守护特使", Toast.LENGTH_LONG).show();
				} else if (mCount == 0
						&& (System.currentTimeMillis() - mCountTime) > 2l * 1000) {
					mCountTime = System.currentTimeMillis();
					mCount++;
				} else if (mCount >= 1
						&& (System.currentTimeMillis() - mCountTime) <= 2l * 1000) {
					mCountTime = System.currentTimeMillis();
					mCount++;
				} else {
					mCountTime = 0;
					mCount = 0;
				}

			}
		});
		return view;
	}
	
	/**
	 * The tap-counter state lives on the instance and survives view rebuilds; enable is static and
	 * so is shared by every instance.
	 */
	private long mCountTime = 0;
	private int mCount = 0;
	private static boolean enable = false;

	/**
	 * Uses tip_envoy_service, which exists only after onCreateView. For counters of 0, 2 and 0 the
	 * sum is 2, so the badge shows.
	 */
	public void updateEnvoyServiceTip() {
		if (HomeActivity.NEW_ALARM_HANDLE + HomeActivity.NEW_JOURNAL
				+ HomeActivity.NEW_JOURNAL_COMMEN > 0) {
			tip_envoy_service.setVisibility(View.VISIBLE);
		} else {
			tip_envoy_service.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
	}

	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		HealthDayLog.i(TAG, "==onResume===="+HomeActivity.NEW_JOURNAL+"=="+HomeActivity.NEW_JOURNAL_COMMEN);
		// The badge is refreshed on each resume, so counter changes made elsewhere show up when
		// the page returns.
		updateEnvoyServiceTip();
		super.onResume();

	}

	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
	}

	public void showToast() {
		Toast.makeText(getActivity(), "完善中", Toast.LENGTH_SHORT).show();
	}
}
