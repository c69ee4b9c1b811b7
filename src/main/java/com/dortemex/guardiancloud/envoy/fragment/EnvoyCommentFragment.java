/*
 * Pages through the comments on one envoy in a pull-to-refresh list that loads in both directions.
 * The envoy comes as a serialized EnvoyModel in the arguments. Pulling down calls
 * envoyCommentSyncRequest(true) for newer comments, and pulling up calls it with false for older
 * ones. The response is merged into envoyCommentList, which is the same list object TaskAdapter
 * displays. onResume calls autoRefresh, which puts the list into its refreshing state after 100 ms
 * through mHandler. mRequestHandle is cancelled in onDestroy.
 */
package com.dortemex.guardiancloud.envoy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.envoy.EnvoyComment;
import com.dortemex.guardiancloud.envoy.EnvoyModel;
import com.dortemex.guardiancloud.fragment.BaseFragment;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看保姆评论列表
 * 
 */
public class EnvoyCommentFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private final static String TAG = "EnvoyCommonFragment";
	private LayoutInflater mFactory;
	RequestHandle mRequestHandle;
	/**
	 * The list is shared by reference with TaskAdapter, so changes made here appear after
	 * notifyDataSetChanged.
	 */
	List<EnvoyComment> envoyCommentList;
	EnvoyModel mEnvoyModel;
	PullToRefreshListView mPullToRefreshListView;// 下拉刷新控件
	TaskAdapter mTaskAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		HealthDayLog.i(TAG, "=onCreateView()====");
		Bundle bundle = getArguments();
		mEnvoyModel = new EnvoyModel();
		// Without arguments the host activity is finished and no view is returned.
		if (bundle != null) {
			mEnvoyModel = (EnvoyModel) bundle.getSerializable("EnvoyModel");
		} else {
			getActivity().finish();
			return null;
		}
		View view;
		view = inflater.inflate(R.layout.fragment_envoy_select, null);
		mFactory = LayoutInflater.from(getActivity());
		envoyCommentList = new ArrayList<EnvoyComment>();
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_listview);
		mPullToRefreshListView.setVerticalScrollBarEnabled(true);
		mPullToRefreshListView.setOnItemClickListener(this);

		// The adapter receives the same list object that successSyncEnvoyCommentList later fills.
		mTaskAdapter = new TaskAdapter(envoyCommentList);
		mPullToRefreshListView.setAdapter(mTaskAdapter);

		// BOTH enables pulling from the top and from the bottom. Each end has its own labels, set
		// below.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.getLoadingLayoutProxy(true, false)
				.setPullLabel("下拉加载数据");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel("正在加载...");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false)
				.setReleaseLabel("松开获取数据");

		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载数据");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("松开获取数据");

		// Pulling from the start requests newer comments (down = true), and pulling from the end
		// requests older ones (down = false).
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						envoyCommentSyncRequest(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						envoyCommentSyncRequest(false);
					}
				});
		mHandler = new MyHandler(getActivity());
		return view;
	}

	public void onRefreshComplete() {
		mPullToRefreshListView.onRefreshComplete();
	}

	public void autoRefresh() {
		// The delay uses the handler created in onCreateView. autoRefresh therefore depends on
		// onCreateView having run first, which holds when it is called from onResume.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.setRefreshing(true);
			}
		}, 100);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
	}

	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
		// Only a handle stored in mRequestHandle is cancelled. Each comment request is
		// assigned to it when it starts.
		if (mRequestHandle != null) {
			mRequestHandle.cancel(true);
		}
	}

	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		autoRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HealthDayLog.i(TAG, "=onItemClick====");
	}

	/**
	 * Redraws the list without fetching anything.
	 */
	public void updateData() {
		mTaskAdapter.notifyDataSetChanged();

	}

	/**
	 * 同步保姆评论信息.
	 * 
	 * @param down
	 *            true-newest,false-oldest.
	 */
	public synchronized void envoyCommentSyncRequest(final boolean down) {
		HealthDayLog.i(TAG, "envoyCommentSyncRequest()");
		// The list size is captured before the request and passed to the callback. The merge then
		// follows the state that existed when the request was built.
		final int listCount = envoyCommentList.size();
		String jsonData;
		try {
			JSONObject baseJson = HealthDayApplication.getBaseJson(Constants.CMD.kAppGetEnvoyMarkedListReq);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("envoyuid", mEnvoyModel.getId());
			if (listCount > 0) {
				// Pulling down with rows present asks for comments newer than the first row's
				// savedate, with d = 1.
				if (down) {
					jsonObject.put("st", envoyCommentList.get(0).getSavedate());
					jsonObject.put("et", "");
					jsonObject.put("c", 0);
					jsonObject.put("d", 1);// 1-new
				} else {
					// Pulling up asks for comments older than the last row. The window runs from
					// one calendar year before that comment's savedate up to that savedate, with d
					// = 0.
					EnvoyComment mEnvoyComment = envoyCommentList
							.get(listCount - 1);
					jsonObject.put("et", mEnvoyComment.getSavedate());
					Calendar cal = Calendar.getInstance();
					// savedate is in seconds. It is multiplied by 1000 for Calendar and divided
					// back, so st is also in seconds.
					cal.setTimeInMillis(mEnvoyComment.getSavedate() * 1000L);
					cal.add(Calendar.YEAR, -1);
					jsonObject.put("st", cal.getTimeInMillis() / 1000L);
					jsonObject.put("c", 0);
					jsonObject.put("d", 0);// 0-old
				}
			} else {
				// An empty list asks for the year ending now: st is the current time minus one
				// calendar year, in seconds, and et is empty.
				Calendar cal = Calendar.getInstance();
				jsonObject.put("et", "");
				cal.add(Calendar.YEAR, -1);
				jsonObject.put("st", cal.getTimeInMillis() / 1000L);
				jsonObject.put("et", "");
				jsonObject.put("c", 0);
				jsonObject.put("d", 0);
			}
			// Every request sets e to 10 and type to 1, whichever branch ran.
			jsonObject.put("e", 10);
			jsonObject.put("s", "");
			jsonObject.put("type", 1);
			baseJson.put("body", jsonObject);
			jsonData = baseJson.toString();
			HealthDayLog.i(TAG, "==envoyCommentSyncRequest=jsonData=>"
					+ jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		StringEntity se;
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		mRequestHandle = HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se,
				"application/json", new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The refreshing indicator is cleared before parsing, so it stops even
						// when the body is empty or invalid.
						onRefreshComplete();
						if (responseBody.length > 0) {
							String response = new String(responseBody);
							HealthDayLog.i(TAG, "==onSuccess====" + response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								int status = jsonObject.getInt("status");
								// Only status 0 with a body list reaches the merge. Any other
								// status changes nothing.
								if (status == 0) {
									JSONObject bodyJSONObject = jsonObject
											.getJSONObject("body");
									JSONArray jsonArray = bodyJSONObject
											.getJSONArray("list");
									successSyncEnvoyCommentList(jsonArray,
											listCount, down);
								}
							} catch (JSONException e1) {
								HealthDayLog.e(TAG,
										"========e1===" + e1.toString());
							}
						}

					}

					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "==onFailure====" + error.toString());
						onRefreshComplete();
					}
				});

	}

	/**
	 * Parses the array into EnvoyComment objects and merges them according to the direction. When
	 * down is true and rows exist, each item is inserted at index 0 in turn, so the received order
	 * is reversed. For example, [A, B] yields B, A, then the old rows. When the list was empty, or
	 * when loading older comments, items are appended in the received order. If parsing fails,
	 * items already added stay in the list. The adapter is notified in every case, even when
	 * jsonArray is null.
	 */
	public void successSyncEnvoyCommentList(JSONArray jsonArray,
			int listCount, boolean down) {
		if (jsonArray != null) {
			try {
				List<EnvoyComment> tmpEnvoyCommentList = JSON.parseObject(
						jsonArray.toString(),
						new TypeReference<List<EnvoyComment>>() {
						});
				for (int i = 0; i < tmpEnvoyCommentList.size(); i++) {
					HealthDayLog.i(TAG,
							"successSyncEnvoyCommentList="
									+ tmpEnvoyCommentList.get(i).toString());
					if (down) {
						if (listCount > 0) {
							envoyCommentList.add(0,
									tmpEnvoyCommentList.get(i));
						} else {
							envoyCommentList.add(tmpEnvoyCommentList.get(i));
						}
					} else {
						envoyCommentList.add(tmpEnvoyCommentList.get(i));
					}
				}
			} catch (Exception e) {
				HealthDayLog.e(TAG, e.toString());
			}
		}
		mTaskAdapter.notifyDataSetChanged();
	}

	class TaskAdapter extends BaseAdapter {
		/**
		 * Holds the fragment's list object, not a copy.
		 */
		List<EnvoyComment> envoyCommentList;
		String userStr;

		public TaskAdapter(List<EnvoyComment> envoyCommentList) {
			this.envoyCommentList = envoyCommentList;
			// A format string that receives the masked username shown for each comment.
			userStr = getString(R.string.who_user);
		}

		@Override
		public int getCount() {
			return envoyCommentList.size();
		}

		@Override
		public Object getItem(int position) {
			return envoyCommentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, but their views are looked up again on every bind because no
			// holder is kept.
			if (convertView == null) {
				convertView = mFactory.inflate(R.layout.envoy_comment_item,
						parent, false);
			}
			EnvoyComment envoyComment = envoyCommentList.get(position);
			TextView mNameTxt = (TextView) convertView
					.findViewById(R.id.name_text);
			TextView content_text = (TextView) convertView
					.findViewById(R.id.content_text);
			RatingBar mServiceStar = (RatingBar) convertView
					.findViewById(R.id.service_star);
			TextView comment_datetime = (TextView) convertView
					.findViewById(R.id.comment_datetime);
			mNameTxt.setText(String.format(userStr,
					envoyComment.getHideUsername()));
			content_text.setText(envoyComment.getContent());
			// The score is mapped to five stars by dividing by 20. For example, a score of 60
			// shows 3 stars.
			mServiceStar.setRating(envoyComment.getScore() / 20);
			// savedate is in seconds, so it is multiplied by 1000 before being formatted as a
			// local date and time.
			comment_datetime.setText(Util.formatDateTime(
					envoyComment.getSavedate() * 1000L,
					"yyyy-MM-dd HH:mm:ss"));
			return convertView;
		}
	}

}
