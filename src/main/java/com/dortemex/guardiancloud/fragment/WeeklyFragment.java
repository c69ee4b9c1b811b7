/*
 * Shows one device's weekly health reports in a pull-to-refresh list and lets the user switch that
 * device's weekly alarm on the server. Pulling down fetches weeks newer than the list's first
 * entry, and pulling up fetches weeks older than its last entry. Both go through
 * weeklySyncRequest, which posts a JSON query and passes the returned array to successSyncWeekly
 * to merge into weeklyList, the same list TaskAdapter displays. mWSettings selects the device:
 * updateWSetting clears the list when it changes, and onResume starts a refresh. Tapping a row
 * opens WeeklyReportActivity with a URL built from the device id and that week's date.
 */
package com.dortemex.guardiancloud.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.WeeklyReportActivity;
import com.dortemex.guardiancloud.bean.WSettings;
import com.dortemex.guardiancloud.bean.WeeklyBean;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeeklyFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	private static final String TAG = "DataFragment";
	PullToRefreshListView mPullToRefreshListView;
    TaskAdapter mTaskAdapter;
    /**
     * Kept newest first: index 0 gives the start date for pull-down queries and the last entry
     * gives the end date for pull-up queries. TaskAdapter holds this same instance, so
     * notifyDataSetChanged is enough to show changes.
     */
    List<WeeklyBean> weeklyList;
	/**
	 * Null means no device is selected. Refreshes then end at once, and updateWeekly disables the
	 * checkbox.
	 */
	WSettings mWSettings = null;
	private LayoutInflater mFactory;
	private CheckBox mWeeklyCheck;
	
	public WeeklyFragment(){
		
	}
	
	/**
	 * When the system recreates a fragment it calls the no-argument constructor, so after
	 * recreation mWSettings stays null until updateWSetting supplies it.
	 */
	@SuppressLint("ValidFragment")
	public WeeklyFragment(WSettings wSettings) {
		mWSettings = wSettings;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_weekly, null);
		mFactory = LayoutInflater.from(getActivity());
		mWeeklyCheck = (CheckBox) view.findViewById(R.id.health_weekly_check);
		// By the time a CheckBox click listener runs, the box has already toggled, so isChecked()
		// is the state the user wants.
		mWeeklyCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mWSettings != null) {
					setWeeklyAlarm(mWSettings.getDid(), mWeeklyCheck.isChecked());
				}
			}
		});
		weeklyList = new ArrayList<WeeklyBean>();
		mFactory = LayoutInflater.from(getActivity());
		
		// 初始化ListView
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.health_listview);
		mPullToRefreshListView.setVerticalScrollBarEnabled(true);
		mPullToRefreshListView.setOnItemClickListener(this);
		mTaskAdapter = new TaskAdapter(weeklyList);
		mPullToRefreshListView.setAdapter(mTaskAdapter);
		// BOTH turns on both gestures, which map to the two callbacks below.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉加载数据");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开获取数据");

		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载数据");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开获取数据");
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (mWSettings != null) {
					weeklySyncRequest(mWSettings.getDid(),true);
				} else {
					// Ends the refresh right away so the loading header does not stay visible when
					// there is no device to query.
					onRefreshComplete();
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (mWSettings != null) {
					weeklySyncRequest(mWSettings.getDid(),false);
				} else {
					onRefreshComplete();
				}
			}
		});
		
		// autoRefresh and setWeeklyAlarm post to mHandler, so both need onCreateView to have run
		// first.
		mHandler = new MyHandler(getActivity());
		return view;
	}
	
	public void autoRefresh() {
		// Waits 100 ms before calling setRefreshing(true), which puts the list into its refreshing
		// state.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.setRefreshing(true);
			}
		}, 100);
	}
	
	public void onRefreshComplete() {
		mPullToRefreshListView.onRefreshComplete();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
	}

	public void weeklySyncRequest(final int did, final boolean down) {
		String jsonData;
		// The size is captured when the request is built and passed on to successSyncWeekly. It
		// records whether the list was empty then, not when the response arrives.
		final int listCount = weeklyList.size();
		try {
			JSONObject baseJson = HealthDayApplication.getBaseJson(Constants.CMD.kAppGetDevUserHealthByWeekReq);
	        JSONObject jsonObject = new JSONObject();
	        jsonObject.put("did", did);
	        if (listCount > 0) {
		        if (down) {
		        	// 最新数据
		        	jsonObject.put("st", (weeklyList.get(0).querySaveDate()/1000+86400));
			        jsonObject.put("et", "");
			        jsonObject.put("c", 0);
			        jsonObject.put("d", 1);
		        } else {
		        	// 历史数据
		        	WeeklyBean mWeeklyBean = weeklyList.get(listCount - 1);
		        	// For older data the window ends at the last entry's date and starts one
		        	// calendar year earlier. For example, et = 1,700,000,000 and st is that
		        	// instant minus a year, both in seconds.
		        	jsonObject.put("et", mWeeklyBean.querySaveDate()/1000);
			        Calendar cal = Calendar.getInstance();
		        	cal.setTimeInMillis(mWeeklyBean.querySaveDate());
		        	cal.add(Calendar.YEAR, -1);
		        	jsonObject.put("st", cal.getTimeInMillis()/1000);
			        jsonObject.put("c", 0);
			        jsonObject.put("d", 0);
		        }
	        } else {
	        	// With an empty list the query covers the year up to now, with an open end.
	        	Calendar cal = Calendar.getInstance();
	        	jsonObject.put("et", "");
	        	cal.add(Calendar.YEAR, -1);
		        jsonObject.put("st", cal.getTimeInMillis()/1000);
		        jsonObject.put("et", "");
		        jsonObject.put("c", 0);
		        jsonObject.put("d", 0);
	        }
	        jsonObject.put("e", 10);
	        jsonObject.put("s", "");
	        baseJson.put("body", jsonObject);
			jsonData = baseJson.toString();
			HealthDayLog.i(TAG, "==weeklySyncRequest=jsonData=>" + jsonData);
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			HealthDayLog.e(TAG, e2.toString());
			return;
		}
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Stops the loading header before anything else, so it also ends when the body is
				// empty or parsing fails.
				onRefreshComplete();
				if (responseBody.length > 0) {
					String response = new String(responseBody);
					HealthDayLog.i(TAG, "==onSuccess===="+response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						int status = jsonObject.getInt("status");
						if (status == 0) {
							JSONObject jsonBodyObject = jsonObject.optJSONObject("body");
							if (jsonBodyObject != null && jsonBodyObject.has("list")
									&& !jsonBodyObject.isNull("list")) {
								JSONArray list = jsonBodyObject.getJSONArray("list");
								// The device may have changed while the request was in flight.
								// Since updateWSetting has already cleared the list, a response
								// for the old device is dropped instead of being merged into the
								// new one.
								if (mWSettings != null && mWSettings.getDid() == did) {
									successSyncWeekly(did, list, down, listCount);
								}
							}
						} else if (status != 0) {
							// A non-zero status goes to handleStatus, and the list is left
							// untouched.
							handleStatus(status);
						}
					} catch (Exception e1) {
						HealthDayLog.e(TAG, e1.toString());
						showToast(R.string.data_parsing_exception);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed request only ends the refresh, so the list keeps its current entries.
				HealthDayLog.i(TAG, "==onFailure===="+error.toString());
				onRefreshComplete();
			}
		});
	}

	/**
	 * Parses each array element into a WeeklyBean with fastjson. On a pull-down over a non-empty
	 * list, every bean is inserted at index 0, so an array [A, B] in front of [C] gives [B, A, C].
	 * On a pull-down into an empty list, beans are appended in array order. On a pull-up, a bean
	 * is appended unless its year and week equal the current last entry's; for example, [W10] plus
	 * [W10, W9] gives [W10, W9].
	 */
	public void successSyncWeekly(int did,JSONArray jsonArray, boolean down, int listCount) {
		if (jsonArray != null) {
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					WeeklyBean weeklyBean = JSON.parseObject(jsonObject.toString(), WeeklyBean.class);
					HealthDayLog.i(TAG, "week="+weeklyBean.getWeek() + ", year=" + weeklyBean.getYear());
					if (weeklyBean != null) {
						if (down) {
							if (listCount > 0) {
								weeklyList.add(0, weeklyBean);
							} else {
								weeklyList.add(weeklyBean);
							}
						} else {
							// Only the current last entry is compared, so a duplicate is caught
							// only when it is adjacent to it.
							if (weeklyList.size() > 0) {
								WeeklyBean weeklyBeanTmp = weeklyList.get(weeklyList.size() - 1);
								if (weeklyBeanTmp.getYear() != weeklyBean.getYear() ||
										weeklyBeanTmp.getWeek() != weeklyBean.getWeek()) {
									weeklyList.add(weeklyBean);
								}
							} else {
								weeklyList.add(weeklyBean);
							}
						}
					}
				}
				// The adapter is notified once, after all beans are merged.
				mTaskAdapter.notifyDataSetChanged();
			} catch (JSONException e1) {
				HealthDayLog.e(TAG, "===successSyncWeekly error==="+e1.toString());
			}
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Switching device always clears the list, so the next fetch starts with the
	 * empty-list query. When hidden, onResume later refreshes.
	 */
	public void updateWSetting(WSettings wSettings) {
		mWSettings = wSettings;
		// weeklyList is created in onCreateView, so before then only the new settings are stored.
		if (weeklyList != null) {
			weeklyList.clear();
			mTaskAdapter.notifyDataSetChanged();
		}
		if(isVisible()) {
			updateWeekly();
		}
	}
	
	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		// Every resume resyncs the checkbox and starts a fresh fetch.
		updateWeekly();
	}

	private void updateWeekly() {
		if (mWSettings != null) {
			// The checkbox is enabled and set from the stored device setting only when a device is
			// selected.
			mWeeklyCheck.setEnabled(true);
			mWeeklyCheck.setChecked(mWSettings.isWeeklyEnable());
			autoRefresh();
		} else {
			mWeeklyCheck.setEnabled(false);
		}
	}
	
	/**
	 * Puts the checkbox back to the stored setting after a change fails, so the UI matches
	 * mWSettings again.
	 */
	private void updateWeeklyAlarm() {
		mWeeklyCheck.setChecked(mWSettings.isWeeklyEnable());
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int pos, long id) {
		Log.d(TAG, "onItemClick, id is " + id);
		// id comes from TaskAdapter.getItemId, which returns the row's index in weeklyList.
		WeeklyBean weeklyBean = weeklyList.get((int)id);
		Intent intent = new Intent(); 
		intent.setClass(getActivity(), WeeklyReportActivity.class);
		// st is passed here in milliseconds, unlike the sync queries, which divide by 1000.
		Uri uri = Uri.parse("http://server.example/health/apk/week/html/health.html?did=" + mWSettings.getDid() + "&st="+weeklyBean.querySaveDate());
		intent.setDataAndType(uri, "text/html");
		startActivity(intent);
	}

	/**
	 * The request body reads the checkbox directly, which at click time equals isCheck. isCheck is
	 * what gets stored locally once the server accepts the change.
	 */
	private void setWeeklyAlarm(final int did,final boolean isCheck) {
		String jsonData;
		try {
			JSONObject baseJson = HealthDayApplication.getBaseJson(Constants.CMD.kAppSettingReq);
	        JSONObject jsonObject = new JSONObject();
	        jsonObject.put("did", did);
	        jsonObject.put("cmd", Constants.SETTINGS_CMD_WEELY_ALARM);
	        jsonObject.put("alarm", mWeeklyCheck.isChecked() ? 1 : 0);
	        baseJson.put("body", jsonObject);
			jsonData = baseJson.toString();
			HealthDayLog.i(TAG, "setHrAlarm jsonData=" + jsonData);
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			HealthDayLog.e(TAG, e2.toString());
			return;
		}
		// Message 1 is queued to run after 800 ms, and both callbacks send message 2 when the
		// request ends.
		mHandler.sendEmptyMessageDelayed(1, 800L);
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				mHandler.sendEmptyMessage(2);
				if (responseBody.length > 0) {
					String response = new String(responseBody);
					HealthDayLog.i(TAG, "==setWeeklyAlarm == onSuccess===="+response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						int status = jsonObject.getInt("status");
						if (status == 0) {
                            // The new value is written to mWSettings and saved through
                            // HealthControl only after the server reports status 0.
                            mWSettings.setWeeklyAlarm(isCheck ? 1 : 0);
                            HealthControl.getInstance().updateWSettingsByWS(mWSettings);
                            showToast(R.string.set_success);
						} else {
							// The server rejected the change, so the checkbox reverts.
							updateWeeklyAlarm();
							showToast(R.string.set_fail);
						}
					} catch (Exception e1) {
						HealthDayLog.e(TAG, e1.toString());
						showToast(R.string.data_parsing_exception);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "=setWeeklyAlarm=onFailure====");
				mHandler.sendEmptyMessage(2);
				// A failed request reverts the checkbox but shows no toast.
				updateWeeklyAlarm();
			}
		});
	}
	
	/**
	 * Wraps the fragment's weeklyList by reference, so getCount and getView always reflect its
	 * current contents.
	 */
	class TaskAdapter extends BaseAdapter {			
        List<WeeklyBean> weeklyList;
        public TaskAdapter(List<WeeklyBean> list) {
        	weeklyList = list;
        }
        @Override
        public int getCount() {
        	return weeklyList.size();
        }
        @Override
        public Object getItem(int position) {
            return weeklyList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and a new row is inflated only when none is offered.
            if (convertView == null) 
            	convertView = mFactory.inflate(R.layout.daily_listview_item_layout,parent, false);
            WeeklyBean weeklyBean = weeklyList.get(position);
            TextView mDataTimeTxt = (TextView) convertView.findViewById(R.id.health_data_item_date);
            TextView mDataTxt = (TextView) convertView.findViewById(R.id.health_data_item_data);
            // Each row's date text is its week's save date, formatted by Util.formatDate.
            String dataTime = Util.formatDate(getActivity(), weeklyBean.querySaveDate());
            mDataTimeTxt.setText(dataTime);
            return convertView;
        }
	}
}
