/*
 * Shows a user's alarm-handling records and journal posts in one pull-to-refresh list, switching
 * between the two with a pair of radio buttons that each install a fresh adapter over a shared
 * list. Pulling down asks the server for entries newer than the first row, and pulling up asks for
 * entries older than the last row. Parsed rows are merged into alarmCommentList or journalList
 * before the active adapter is notified. Rating an alarm handling or liking a journal posts a
 * request, and on a zero status the matching row is changed in place. Each request and its
 * callback finds the fragment's lists, adapters and views already built by onCreateView.
 */
package com.dortemex.guardiancloud.envoy.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HomeActivity;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.ShowPhotoActivity;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.envoy.AlarmComment;
import com.dortemex.guardiancloud.envoy.EnvoyServiceActivity;
import com.dortemex.guardiancloud.envoy.Journal;
import com.dortemex.guardiancloud.envoy.JournalComment;
import com.dortemex.guardiancloud.envoy.JournalDetailsActivity;
import com.dortemex.guardiancloud.envoy.JournalEditActivity;
import com.dortemex.guardiancloud.fragment.BaseFragment;
import com.dortemex.guardiancloud.util.ImageUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionRecordFragment extends BaseFragment implements
		OnItemClickListener {

	private static final String TAG = "ActionRecordFragment";

	/**
	 * Sent as the "type" field when scoring an alarm handling.
	 */
	private static final int TYPE_ALARM_HANDLE = 2;
	/**
	 * Sent as the "type" field when liking a journal.
	 */
	private static final int TYPE_JOURNAL = 3;
	
	RadioButton mAlarmHandleRB;
	RadioButton mJournalRB;

	PullToRefreshListView mPullToRefreshListView;
	AlarmCommentAdapter mAlarmCommentAdapter;
	/**
	 * Holds alarm rows newest first. It is created in onCreateView and shared with
	 * AlarmCommentAdapter, so appends here show after notifyDataSetChanged.
	 */
	List<AlarmComment> alarmCommentList;
	
	JournalAdapter mJournalAdapter;
	/**
	 * Holds journal rows and is shared with JournalAdapter in the same way. onResume empties it
	 * before each refresh.
	 */
	List<Journal> journalList;

	/**
	 * Inflater for list rows and dialog bodies, taken from the hosting activity.
	 */
	private LayoutInflater mFactory;

	/**
	 * Badge views shown while HomeActivity reports unseen alarm handlings or journal activity. A
	 * first pull-down load hides them.
	 */
	View tip_alarm_handle;
	View tip_journal;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.envoy_service_list_layout, null);

		mFactory = LayoutInflater.from(getActivity());

		// Message 1 is sent before each mark or like request, and message 2 after it succeeds or
		// fails.
		mHandler = new MyHandler(getActivity());

		mAlarmHandleRB = (RadioButton) view.findViewById(R.id.radiobtn_tab_1);
		mAlarmHandleRB
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Log.i("test", "===mAlarmHandleRB==" + isChecked);
						// The tab runs only when checked, so the uncheck that the other tab causes
						// does nothing here. A new adapter is built on the existing list each
						// time.
						if (isChecked) {
							mAlarmCommentAdapter = new AlarmCommentAdapter(
									alarmCommentList);
							mPullToRefreshListView
									.setAdapter(mAlarmCommentAdapter);
							autoRefresh();
							// Unchecking the journal tab keeps only one tab checked at a time.
							mJournalRB.setChecked(false);
						}
					}
				});

		tip_alarm_handle = view.findViewById(R.id.tip_alarm_handle);
		if (HomeActivity.NEW_ALARM_HANDLE > 0) {
			tip_alarm_handle.setVisibility(View.VISIBLE);
		} else {
			tip_alarm_handle.setVisibility(View.GONE);
		}

		mJournalRB = (RadioButton) view.findViewById(R.id.radiobtn_tab_2);
		mJournalRB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Log.i("test", "===mJournalRB==" + isChecked);
				if (isChecked) {
					mJournalAdapter = new JournalAdapter(journalList);
					mPullToRefreshListView.setAdapter(mJournalAdapter);
					autoRefresh();
					// Unchecking the alarm tab keeps only one tab checked at a time.
					mAlarmHandleRB.setChecked(false);
				}
			}
		});

		tip_journal = view.findViewById(R.id.tip_journal);
		// The journal badge counts both new journals and new journal comments, so either one being
		// positive shows it.
		if ((HomeActivity.NEW_JOURNAL + HomeActivity.NEW_JOURNAL_COMMEN) > 0) {
			tip_journal.setVisibility(View.VISIBLE);
		} else {
			tip_journal.setVisibility(View.GONE);
		}

		// Both lists must exist before the tab listeners build an adapter on them. That happens at
		// the setChecked call at the end of this method.
		alarmCommentList = new ArrayList<AlarmComment>();
		journalList = new ArrayList<Journal>();

		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.service_listview);
		mPullToRefreshListView.setVerticalScrollBarEnabled(true);
		mPullToRefreshListView.setOnCreateContextMenuListener(this);
		mPullToRefreshListView.setOnItemClickListener(this);

		// BOTH enables pulling from the top and the bottom. The loading-layout proxies for the
		// start (true, false) and the end (false, true) get their own labels.
		mPullToRefreshListView.setMode(Mode.BOTH);
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(
				"下拉加载数据");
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

		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.i("test", "===onPullDownToRefresh====mAlarmHandleRB.isChecked()="
								+ mAlarmHandleRB.isChecked());
						// The checked tab decides which list a pull syncs. If the alarm tab is not
						// checked, the journal list is assumed.
						if (mAlarmHandleRB.isChecked()) {
							alarmCommentsSync(true);
						} else {
							journalSync(true);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.i("test", "===onPullUpToRefresh====mAlarmHandleRB.isChecked()="
								+ mAlarmHandleRB.isChecked());
						if (mAlarmHandleRB.isChecked()) {
							alarmCommentsSync(false);
						} else {
							journalSync(false);
						}
					}
				});

		// This runs last because its listener needs the lists and mPullToRefreshListView already
		// assigned. It installs the alarm adapter and starts the first refresh.
		mAlarmHandleRB.setChecked(true);
		
		return view;
	}

	/**
	 * Waits 100 ms on mHandler, then puts the list into the refreshing state. The refresh listener
	 * then syncs whichever tab is checked.
	 */
	public void autoRefresh() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				mPullToRefreshListView.setRefreshing(true);
			}
		}, 100);
	}

	/**
	 * Hides the loading header. Every sync callback calls this on both success and failure.
	 */
	public void onRefreshComplete() {
		mPullToRefreshListView.onRefreshComplete();
	}

	// 警报评论同步
	public synchronized void alarmCommentsSync(boolean down) {
		HealthDayLog.i(TAG, "alarmCommentsSync()");
		// This count is captured now and used again in the callback to choose where rows go and
		// whether this was a first load.
		int listCount = alarmCommentList.size();
		String jsonData = "";
		try {
			JSONObject baseJson = HealthDayApplication.getBaseJson(Constants.CMD.kAppGetAlarmProcessListReq);
			JSONObject jsonObject = new JSONObject();

			if (listCount > 0) {

				if (down) {
					jsonObject.put("st", alarmCommentList.get(0).getSavedate());
					jsonObject.put("et", "");
					jsonObject.put("c", 0);
					jsonObject.put("d", 1);
				} else {
					AlarmComment mAlarmComment = alarmCommentList.get(listCount - 1);
					jsonObject.put("et", mAlarmComment.getSavedate());
					Calendar cal = Calendar.getInstance();
					// savedate is in seconds. Multiplying by 1000L does the math as a long,
					// because a seconds value near 1,000,000,000 times 1000 exceeds the int range.
					cal.setTimeInMillis(mAlarmComment.getSavedate() * 1000L);
					cal.add(Calendar.YEAR, -1);
					// Calendar subtracts a calendar year from the last row's time, and dividing by
					// 1000 turns it back into seconds for "st".
					jsonObject.put("st", cal.getTimeInMillis() / 1000L);
					jsonObject.put("c", 0);
					jsonObject.put("d", 0);
				}

			} else {
				Calendar cal = Calendar.getInstance();
				jsonObject.put("et", "");
				cal.add(Calendar.YEAR, -1);
				jsonObject.put("st", cal.getTimeInMillis() / 1000L);
				jsonObject.put("et", "");
				jsonObject.put("c", 0);
				jsonObject.put("d", 0);
			}

			// Fixed values sent with every window query, whatever its direction.
			jsonObject.put("e", 10);
			jsonObject.put("s", "");

			baseJson.put("body", jsonObject);

			jsonData = baseJson.toString();

			HealthDayLog.i(TAG, "==alarmCommentsSync=jsonData=>" + jsonData);

		} catch (JSONException e) {
			HealthDayLog.e(TAG, "==make json data error==>" + e.toString());
			return;
		}

		StringEntity se = null;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, "==make StringEntity error==>" + e.toString());
			return;
		}

		HealthDayLog.i(TAG, "==alarmCommentsSync==post======>");

		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se,
				"application/json", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The header is closed first so it stops even when the body is empty or
						// fails to parse.
						onRefreshComplete();
						if (responseBody.length > 0) {
							String response = new String(responseBody);

							HealthDayLog.i(TAG, "==alarmCommentsSync==onSuccess===="
											+ response);

							try {
								JSONObject jsonObject = new JSONObject(response);
								int status = jsonObject.getInt("status");
								if (status == 0) {
									JSONObject body = jsonObject.getJSONObject("body");
									// Rows are merged only when "list" exists and is not JSON
									// null. A bad status or a parse error leaves both list and
									// adapter untouched.
									if (body.has("list")&& (!body.isNull("list"))) {
										JSONArray list = body.getJSONArray("list");
										successSyncAlarmComment(list,listCount, down);
									}

									// Only a first load (pull-down on an empty list) clears the
									// unseen-alarm counter, stores the current time under
									// alarm_handle_time and hides the badge.
									if (down) {
										if (listCount == 0) {
											HomeActivity.NEW_ALARM_HANDLE = 0;
											Util.setPrefKeyValue("alarm_handle_time",new Date().getTime());
											tip_alarm_handle.setVisibility(View.GONE);
										}
									}
								}

							} catch (JSONException e1) {
								HealthDayLog.e(TAG, "========e1===" + e1.toString());
							}

						}

						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "==onFailure====" + error.toString());
						onRefreshComplete();
					}

				});
	}

	// 警报评论同步成功之后回调
	public void successSyncAlarmComment(JSONArray jsonArray, int listCount,
			boolean down) {
		if (jsonArray != null) {
			try {
				List<AlarmComment> tmpAlarmCommentList = JSON.parseObject(jsonArray.toString(),
						new TypeReference<List<AlarmComment>>() {});
				for (int i = 0; i < tmpAlarmCommentList.size(); i++) {
					HealthDayLog.i(TAG,"successSyncAlarmComment="+ tmpAlarmCommentList.get(i).toString());
					if (down) {
						if (listCount > 0) {
							alarmCommentList.add(0, tmpAlarmCommentList.get(i));
						} else {
							alarmCommentList.add(tmpAlarmCommentList.get(i));
						}
					} else {
						alarmCommentList.add(tmpAlarmCommentList.get(i));
					}

				}
			} catch (Exception e1) {
				HealthDayLog.e(TAG, "===successSyncTrainList error===" + e1.toString());
			}
		}
		// The adapter is notified even for a null array. mAlarmCommentAdapter must already exist,
		// which the alarm tab's listener ensures.
		mAlarmCommentAdapter.notifyDataSetChanged();
	}

	// 动态同步
	public synchronized void journalSync(boolean down) {
		HealthDayLog.i(TAG, "journalSync()");
		int listCount = journalList.size();

		Util.getPrefKeyValue("userid", null);

		String jsonData = "";
		try {
			JSONObject baseJson = HealthDayApplication.getBaseJson(Constants.CMD.kAppGetEnovyJournalListReq);
			JSONObject jsonObject = new JSONObject();
			long start;
			if (listCount > 0) {
				
				if (down) {
					jsonObject.put("st", journalList.get(0).getSavedate());
					jsonObject.put("et", "");
					jsonObject.put("c", 0);
					jsonObject.put("d", 1);
				} else {
					Journal mJournal = journalList.get(listCount - 1);
					jsonObject.put("et", mJournal.getSavedate());
					Calendar cal = Calendar.getInstance();
					// Seconds are turned into milliseconds as a long before Calendar steps back
					// one year. The result is divided back to seconds below.
					cal.setTimeInMillis(mJournal.getSavedate()
							* 1000L);
					cal.add(Calendar.YEAR, -1);
					start = cal.getTimeInMillis();
					jsonObject.put("st", start / 1000L);
					jsonObject.put("c", 0);
					jsonObject.put("d", 0);
				}
			} else {
				Calendar cal = Calendar.getInstance();
				jsonObject.put("et", "");
				cal.add(Calendar.YEAR, -1);
				start = cal.getTimeInMillis();
				jsonObject.put("st", start / 1000L);
				jsonObject.put("et", "");
				jsonObject.put("c", 0);
				jsonObject.put("d", 0);
			}

			jsonObject.put("e", 10);
			jsonObject.put("s", "");

			baseJson.put("body", jsonObject);

			jsonData = baseJson.toString();

			HealthDayLog.i(TAG, "==journalSync=jsonData=>" + jsonData);

		} catch (JSONException e) {
			HealthDayLog.e(TAG, "==make json data error==>" + e.toString());
			return;
		}

		StringEntity se = null;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, "==make StringEntity error==>" + e.toString());
			return;
		}

		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se,
				"application/json", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The header is closed before the body is checked, so an empty or
						// malformed response still ends the refresh.
						onRefreshComplete();
						if (responseBody.length > 0) {
							String response = new String(responseBody);

							HealthDayLog.i(TAG, "==journalSync()==onSuccess===="
											+ response);

							try {
								
								JSONObject jsonObject = new JSONObject(response);
								int status = jsonObject.getInt("status");
								if (status == 0) {
									JSONObject body = jsonObject.getJSONObject("body");
									if (body.has("list")&& (!body.isNull("list"))) {
										JSONArray data = body.getJSONArray("list");
										successSyncJournal(data, listCount, down);
									}

									// A first journal load resets both journal counters, saves the
									// current time under journal_time and hides the journal badge.
									if (down) {
										if (listCount == 0) {
											HomeActivity.NEW_JOURNAL = 0;
											HomeActivity.NEW_JOURNAL_COMMEN = 0;
											Util.setPrefKeyValue("journal_time",new Date().getTime());
											tip_journal.setVisibility(View.GONE);
										}
									}
									
								}

							} catch (JSONException e1) {
								HealthDayLog.e(TAG, "========e1===" + e1.toString());
							}

						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "==onFailure====" + error.toString());
						onRefreshComplete();
					}

				});
	}

	// 同步
	public void successSyncJournal(JSONArray jsonArray, int listCount,
			boolean down) {
		if (jsonArray != null) {
			try {
				List<Journal> tmpJournalList = JSON.parseObject(jsonArray.toString(),
						new TypeReference<List<Journal>>() {});
				for (int i = 0; i < tmpJournalList.size(); i++) {
					HealthDayLog.i(TAG,"successSyncJournal="+tmpJournalList.get(i).toString());
					if (down) {
						if (listCount > 0) {
							journalList.add(0, tmpJournalList.get(i));
						} else {
							journalList.add(tmpJournalList.get(i));
						}
					} else {
						journalList.add(tmpJournalList.get(i));
					}
					
				}
			} catch (Exception e1) {
				HealthDayLog.e(TAG, "===successSyncJournal error===" + e1.toString());
			}
		}
		// Needs mJournalAdapter to exist, and it is created only when the journal tab is checked.
		mJournalAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// After clearing, the journal adapter is notified at once if it exists.
		journalList.clear();
		if (mJournalAdapter != null) {
			mJournalAdapter.notifyDataSetChanged();
		}
		autoRefresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds the scoring dialog for one alarm handling. The three check options change labels and
	 * defaults with the rating, and OK sends the score, the option flags and the typed text to
	 * markAlarmHandleComment.
	 */
	public void showAlarmComMarkDialog(final AlarmComment alarmComment) {

		View view = mFactory.inflate(R.layout.mark_alarm_handle_score, null,
				false);

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(R.string.mark_score_for_alarm_handle);

		final RatingBar rb = (RatingBar) view.findViewById(R.id.ratingbar);

		final EditText content_edit = (EditText) view
				.findViewById(R.id.content_edit);

		final RadioButton rb_1 = (RadioButton) view.findViewById(R.id.radiobtn_1);
		final RadioButton rb_2 = (RadioButton) view.findViewById(R.id.radiobtn_2);
		final RadioButton rb_3 = (RadioButton) view.findViewById(R.id.radiobtn_3);
		// A step of 1 keeps ratings whole, so the score below is always a multiple of 20.
		rb.setStepSize(1);

		rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Five stars shows the positive labels with all three pre-checked. Four shows the
				// positive labels unchecked. Any lower rating shows the negative labels unchecked.
				if (rating == 5) {
					content_edit.setHint(R.string.comment_well_done);
					rb_1.setText(R.string.comment_well_major);
					rb_1.setChecked(true);
					rb_2.setText(R.string.comment_well_timely);
					rb_2.setChecked(true);
					rb_3.setText(R.string.comment_well_mannered);
					rb_3.setChecked(true);
				} else {
					if (rating == 4) {
						content_edit.setHint(R.string.comment_well_done);
						rb_1.setText(R.string.comment_well_major);
						rb_1.setChecked(false);
						rb_2.setText(R.string.comment_well_timely);
						rb_2.setChecked(false);
						rb_3.setText(R.string.comment_well_mannered);
						rb_3.setChecked(false);
					} else {
						content_edit.setHint(R.string.comment_bad_done);
						rb_1.setText(R.string.comment_bad_major);
						rb_2.setText(R.string.comment_bad_timely);
						rb_3.setText(R.string.comment_bad_mannered);
						rb_1.setChecked(false);
						rb_2.setChecked(false);
						rb_3.setChecked(false);
					}

				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.mark_score);
		builder.setView(view);

		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// The cast applies before the multiply. A rating of 4.0 becomes 4, then
						// 80, so scores run 0 to 100 in steps of 20.
						int markScore = (int) rb.getRating() * 20;
						StringBuilder sb = new StringBuilder();

						// Encodes the options as flags joined by semicolons. For example, options
						// one and three checked give "1;0;1;".
						sb.append(rb_1.isChecked() ? "1;" : "0;");
						sb.append(rb_2.isChecked() ? "1;" : "0;");
						sb.append(rb_3.isChecked() ? "1;" : "0;");

						String content = content_edit.getText().toString();

						markAlarmHandleComment(TYPE_ALARM_HANDLE, alarmComment,
								markScore, sb.toString(), content);

					}

				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}

				});

		builder.create().show();

	}

	/**
	 * Shows a single text box for a journal with OK and Cancel buttons. Both buttons close the
	 * dialog without starting a request.
	 */
	public void showJournalMarkDialog(final Journal journal) {
		View view = mFactory.inflate(R.layout.mark_journal_comment, null,
				false);

		final EditText content_edit = (EditText) view
				.findViewById(R.id.content_edit);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.common);
		builder.setView(view);

		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						content_edit.getText().toString();

					}

				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}

				});

		builder.create().show();
	}

	// 点评
	public synchronized void markAlarmHandleComment(final int type,
			final AlarmComment alarmComment, final int score, String markdesc,
			final String content) {
		HealthDayLog.i(TAG, "markComment()");
		
		String jsonData = "";
		try {
			JSONObject baseJson = HealthDayApplication.getBaseJson(Constants.CMD.kAppMarkScoreReq);
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("type", type);
			jsonObject.put("objectid", alarmComment.getId());
			jsonObject.put("envoyuid", alarmComment.getEnvoyuid());
			jsonObject.put("did", alarmComment.getDid());
			jsonObject.put("score", score);
			jsonObject.put("markdesc", markdesc);
			jsonObject.put("content", content);
			jsonObject.put("orderid", "");
			jsonObject.put("comment", 0);

			baseJson.put("body", jsonObject);

			jsonData = baseJson.toString();

			HealthDayLog.i(TAG, "==markComment=jsonData=>" + jsonData);

		} catch (JSONException e) {
			HealthDayLog.e(TAG, "==make json data error==>" + e.toString());
			return;
		}

		StringEntity se = null;
		try {
			// UTF-8 is set explicitly so free text typed by the user reaches the server encoded as
			// UTF-8.
			se = new StringEntity(jsonData, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, "==make StringEntity error==>" + e.toString());
			return;
		}

		mHandler.sendEmptyMessage(1);

		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se,
				"application/json", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						mHandler.sendEmptyMessage(2);
						if (responseBody.length > 0) {
							String response = new String(responseBody);

							HealthDayLog.i(TAG, "==onSuccess===="+ response);

							try {
								int status = new JSONObject(response).getInt("status");
								// Only status 0 changes the local row, so a rejected score leaves
								// the row unscored.
								if (status == 0) {
									updateMarkAlarmHandleResult(type,
											alarmComment.getId(), score,
											content);
								}
								
							} catch (JSONException e1) {
								HealthDayLog.e(TAG, "========e1===" + e1.toString());
							}
						}
						

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "==onFailure====" + error.toString());
						mHandler.sendEmptyMessage(2);
					}

				});
	}
	
	// 按对象同步点评信息
	public synchronized void syncMarkResultById(int type, final String objectid) {
		HealthDayLog.i(TAG, "syncMarkResultById()");
		
		String jsonData = "";
		try {
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("type", type);
			jsonObject.put("objectid", objectid);

			jsonData = jsonObject.toString();

			HealthDayLog.i(TAG,"==syncMarkResultById=jsonData=>" + jsonData);

		} catch (JSONException e) {
			HealthDayLog.e(TAG, "==make json data error==>" + e.toString());
			return;
		}

		StringEntity se = null;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, "==make StringEntity error==>" + e.toString());
			return;
		}

		mHandler.sendEmptyMessage(1);

		HttpUtil.post(getActivity(), "http://203.0.113.10/apk/v1.7/commentinfo.php", se,
				"application/json", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						mHandler.sendEmptyMessage(2);
						if (responseBody.length > 0) {
							String response = new String(responseBody);

							HealthDayLog.i(TAG, "==onSuccess===="+ response);

							try {
								// The body is decoded a second time from the raw bytes, so the
								// value is the same as response.
								JSONObject jsonObject = new JSONObject(new String(responseBody));
								String status = jsonObject.getString("status");
								if ("1".equals(status)) {
									JSONArray data = jsonObject.getJSONArray("data");
									updateCommentInfo(objectid, data);
								}
								
							} catch (JSONException e1) {
								HealthDayLog.e(TAG, "========e1===" + e1.toString());
							}
						}
						

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "==onFailure====" + error.toString());
						mHandler.sendEmptyMessage(2);
					}

				});
	}

	// 点赞
	public synchronized void markLiked(int type, final Journal journal,
			final int liked) {
		HealthDayLog.i(TAG, "markLiked()");
		
		String jsonData = "";
		try {
			JSONObject baseJson = HealthDayApplication.getBaseJson(Constants.CMD.kAppMarkScoreReq);
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("type", type);
			jsonObject.put("objectid", journal.getJournalid());
			jsonObject.put("envoyuid", journal.getUid());
			jsonObject.put("did", journal.getDid());
			jsonObject.put("score", "");
			jsonObject.put("markdesc", "");
			jsonObject.put("content", "");
			jsonObject.put("orderid", "");
			jsonObject.put("comment", liked);

			baseJson.put("body", jsonObject);

			jsonData = baseJson.toString();

			HealthDayLog.i(TAG, "==markLiked=jsonData=>" + jsonData);

		} catch (JSONException e) {
			HealthDayLog.e(TAG, "==make json data error==>" + e.toString());
			return;
		}

		StringEntity se = null;
		try {
			se = new StringEntity(jsonData, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, "==make StringEntity error==>" + e.toString());
			return;
		}

		mHandler.sendEmptyMessage(1);

		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se,
				"application/json", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						mHandler.sendEmptyMessage(2);
						if (responseBody.length > 0) {
							String response = new String(responseBody);

							HealthDayLog.i(TAG, "==onSuccess===="
											+ response);

							try {
								int status = new JSONObject(response)
										.getInt("status");
								// A like is counted locally only after the server returns status
								// 0.
								if (status == 0) {
									updateMarkLiked(type, journal.getJournalid(),
											liked);
								}
							} catch (JSONException e1) {
								HealthDayLog.e(TAG, "========e1===" + e1.toString());
							}
						}
						

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "==onFailure====" + error.toString());
						mHandler.sendEmptyMessage(2);
					}

				});
	}
	
	/**
	 * Finds the first row whose id matches, sets its score and marks it scored (isscore 1). The
	 * adapter then shows stars instead of the comment icon. Removing and re-adding at the same
	 * index keeps the row's position.
	 */
	public void updateMarkAlarmHandleResult(int type, long objectid, int score, String content) {
		for (int i = 0; i < alarmCommentList.size(); i++) {
			AlarmComment alarmComment = alarmCommentList.get(i);
			if (objectid == alarmComment.getId()) {
				alarmComment.setScore(score);
				alarmComment.setIsscore(1);
				alarmCommentList.remove(i);
				alarmCommentList.add(i, alarmComment);
				mAlarmCommentAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Scans for the first entry whose objectid string equals alarmHandleId. getString throws when
	 * a key is missing, and parseInt throws on non-numeric score or type. Either one ends the scan
	 * through the catch, which logs it.
	 */
	public void updateCommentInfo(String alarmHandleId, JSONArray jsonArray) {
		if (jsonArray != null) {
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String objectid = jsonObject.getString("objectid");
					if (alarmHandleId.equals(objectid)) {
						jsonObject.getString("commentid");
						String type = jsonObject.getString("type");
						jsonObject.getString("account");
						jsonObject.getString("fullname");
						jsonObject.getString("comment");
						String score = jsonObject.getString("score");
						jsonObject.getString("content");
						jsonObject.getString("username");
						jsonObject.getString("savedate");
						jsonObject.getString("markdesc");

						Integer.parseInt(score);
						Integer.parseInt(type);
						break;
					}
				}
			} catch (Exception e1) {
				HealthDayLog.e(TAG, "===updateCommentInfo error===" + e1.toString());
			}
		}
	}

	/**
	 * Sets the liked flag and adds liked to the like count, so a count of 7 with liked 1 becomes
	 * 8. Once isfabulous is 1, the adapter shows the liked icon and disables it.
	 */
	public void updateMarkLiked(int type, long objectid, int liked) {
		for (int i = 0; i < journalList.size(); i++) {
			Journal journal = journalList.get(i);
			if (objectid == journal.getJournalid()) {
				journal.setIsfabulous(liked);
				journal.setFabulous(journal.getFabulous() + liked);
				journalList.remove(i);
				journalList.add(i, journal);
				mJournalAdapter.notifyDataSetChanged();
				break;

			}
		}
	}

	/**
	 * Only the journal tab opens a detail screen. Tapping an alarm row does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		HealthDayLog.i(TAG, "onItemClick ======>" + position + "====" + id);
		if(mJournalRB.isChecked()){
			// id comes from getItemId, which returns the adapter's own position. It indexes
			// journalList directly even if the list view's position also counts header rows.
			Journal journal = journalList.get((int) id);
			Intent intent = new Intent();
			intent.setClass(getActivity(), JournalDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("Journal", journal);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
		
	}

	/**
	 * Renders alarm-handling rows and wires each row's comment icon to the scoring dialog and its
	 * picture to the photo viewer.
	 */
	class AlarmCommentAdapter extends BaseAdapter {

		MyOnClickListener mMyOnClickListener;
		PicOnClickListener mPicOnClickListener;

		/**
		 * The same list object the fragment fills, so the fragment's inserts appear here.
		 */
		List<AlarmComment> alarmCommentList;

		/**
		 * Indexed by each row's way value, which must lie inside this array.
		 */
		String[] handleMethodArray;

		int comPicWH = 30;

		public AlarmCommentAdapter(List<AlarmComment> list) {
			alarmCommentList = list;
			handleMethodArray = getResources().getStringArray(R.array.handle_method_array);
			comPicWH = getResources().getDimensionPixelSize(
					R.dimen.comment_img_size);

			mMyOnClickListener = new MyOnClickListener();
			mPicOnClickListener = new PicOnClickListener();
		}

		@Override
		public int getCount() {
			return alarmCommentList.size();
		}

		@Override
		public Object getItem(int position) {
			return alarmCommentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Row views are recycled, so every field and the picture container are reset each time
		 * from the row at position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mFactory.inflate(R.layout.alarm_comment_listview_item, parent, false);
			}

			AlarmComment alarmComment = alarmCommentList.get(position);

			TextView alarm_type = (TextView) convertView.findViewById(R.id.alarm_type);
			TextView alarm_warningdate = (TextView) convertView.findViewById(R.id.alarm_warningdate);
			TextView alarm_comment = (TextView) convertView.findViewById(R.id.alarm_comment);
			TextView alarm_handle_datetime = (TextView) convertView.findViewById(R.id.alarm_handle_datetime);
			TextView handle_way = (TextView) convertView.findViewById(R.id.handle_way);
			ImageView alarm_img = (ImageView) convertView.findViewById(R.id.alarm_img);
			TextView alarm_name = (TextView) convertView.findViewById(R.id.alarm_name);

			LinearLayout comment_img_ll = (LinearLayout) convertView.findViewById(R.id.comment_img_ll);

			RatingBar small_ratingbar = (RatingBar) convertView.findViewById(R.id.small_ratingbar);

			ImageView comment_iv = (ImageView) convertView.findViewById(R.id.comment_iv);
			// The row object rides on the icon's tag, so one shared listener can tell which row
			// was tapped.
			comment_iv.setTag(alarmComment);
			comment_iv.setOnClickListener(mMyOnClickListener);

			// isscore 0 shows the comment icon to invite a score. 1 shows the stored score as
			// stars, and any other value hides both.
			if (alarmComment.getIsscore() == 0) {
				comment_iv.setImageResource(R.drawable.comment_iv_off);
				comment_iv.setVisibility(View.VISIBLE);
				small_ratingbar.setVisibility(View.GONE);
			} else {
				comment_iv.setVisibility(View.GONE);
				if (alarmComment.getIsscore() == 1) {
					small_ratingbar.setVisibility(View.VISIBLE);
					// The 0–100 score divided by 20 gives the star count, so 80 shows as four
					// stars.
					small_ratingbar.setRating(alarmComment.getScore() / 20);
				} else {
					small_ratingbar.setVisibility(View.GONE);
				}
			}

			// Types 1 to 5 each map to a label. Any other type leaves the text as it was.
			if (3 == alarmComment.getType()) {
				alarm_type.setText(R.string.hr_warnning);
			} else if (4 == alarmComment.getType()) {
				alarm_type.setText(R.string.bp_warnning);
			} else if (5 == alarmComment.getType()) {
				alarm_type.setText(R.string.bg_warnning);
			} else if (1 == alarmComment.getType()) {
				alarm_type.setText(R.string.sos_title_dialog);
			} else if (2 == alarmComment.getType()) {
				alarm_type.setText(R.string.fence_out_of_bounds);
			}


			alarm_comment.setText(alarmComment.getContent());
			handle_way.setText(handleMethodArray[alarmComment.getWay()]);
			// Both dates are stored in seconds and converted to milliseconds before formatting.
			alarm_warningdate.setText(Util.formatDateTime(alarmComment.getWarningdate() * 1000L, "yyyy-MM-dd HH:mm"));
			alarm_handle_datetime.setText(Util.formatDateTime(alarmComment.getIntervenedate() * 1000L, "yyyy-MM-dd HH:mm"));

			// Avatar and name come from the member map keyed by did. When no member is found,
			// neither is set.
			MemberBean mb = EnvoyServiceActivity.bitMemberMap.get(alarmComment.getDid());
			if (mb != null) {
				ImageUtil.getInstance().loadImage(getActivity(), mb.getHead(),alarm_img);

				alarm_name.setText(mb.getName());
			}
			
			// Cleared first so a recycled row does not keep the previous row's picture.
			comment_img_ll.removeAllViews();
			if(alarmComment.getUrl() != null && alarmComment.getUrl().length() > 0){
				ImageView iv = new ImageView(getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						comPicWH, comPicWH);
				comment_img_ll.addView(iv, params);
				iv.setOnClickListener(mPicOnClickListener);
				iv.setTag(alarmComment.getUrl());
				ImageUtil.getInstance().loadImage(getActivity(), alarmComment.getUrl(),iv);
			}

			return convertView;
		}

		/**
		 * Reads the AlarmComment from the tapped view's tag and opens the scoring dialog for it. A
		 * view with no tag is ignored.
		 */
		class MyOnClickListener implements View.OnClickListener {

			MyOnClickListener() {

			}

			@Override
			public void onClick(View view) {
				AlarmComment ac = (AlarmComment) view.getTag();
				if (ac != null) {
					showAlarmComMarkDialog(ac);
				}
			}

		}

		/**
		 * Opens ShowPhotoActivity with the tapped picture's address as MSG_CONTENT and an empty
		 * MSG_URL.
		 */
		class PicOnClickListener implements View.OnClickListener {

			PicOnClickListener() {

			}

			@Override
			public void onClick(View view) {
				String picUrl = (String) view.getTag();
				Intent intent = new Intent();
				intent.putExtra("MSG_CONTENT", picUrl);
				intent.putExtra("MSG_URL", "");
				intent.setClass(getActivity(), ShowPhotoActivity.class);
				getActivity().startActivity(intent);
			}

		}

	}

	/**
	 * Renders journal rows with text, like and comment icons, a strip of pictures and one-line
	 * comment previews. Taps on the icons lead to liking or to the reply editor.
	 */
	class JournalAdapter extends BaseAdapter {

		MyOnClickListener mMyOnClickListener;
		PicOnClickListener mPicOnClickListener;
		
		List<Journal> journalList;

		/**
		 * Format strings filled per row with the envoy name, view count and comment count.
		 */
		String readCountStr;
		String reCommentStr;
		String envoyNameStr;

		int comPicWH = 30;
		int comPicMargin;

		public JournalAdapter(List<Journal> list) {
			journalList = list;
			readCountStr = getString(R.string.reading_count);
			reCommentStr = getString(R.string.re_comment_count);
			envoyNameStr = getString(R.string.special_envoy_user);
			comPicWH = getResources().getDimensionPixelSize(R.dimen.comment_img_size);
			comPicMargin= getResources().getDimensionPixelSize(R.dimen.comment_img_margin);
			mMyOnClickListener = new MyOnClickListener();
			mPicOnClickListener = new PicOnClickListener();
		}

		@Override
		public int getCount() {
			return journalList.size();
		}

		@Override
		public Object getItem(int position) {
			return journalList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = mFactory.inflate(
						R.layout.journal_listview_item, parent, false);
			}

			Journal journal = journalList.get(position);

			TextView alarm_type = (TextView) convertView
					.findViewById(R.id.alarm_type);
			TextView alarm_warningdate = (TextView) convertView
					.findViewById(R.id.alarm_warningdate);
			TextView alarm_comment = (TextView) convertView
					.findViewById(R.id.alarm_comment);
			TextView alarm_handle_datetime = (TextView) convertView
					.findViewById(R.id.alarm_handle_datetime);
			TextView handle_way = (TextView) convertView
					.findViewById(R.id.handle_way);
			ImageView alarm_img = (ImageView) convertView
					.findViewById(R.id.alarm_img);
			TextView alarm_name = (TextView) convertView
					.findViewById(R.id.alarm_name);
			LinearLayout comment_img_ll = (LinearLayout) convertView.findViewById(R.id.comment_img_ll);
			LinearLayout journal_comment_ll = (LinearLayout) convertView.findViewById(R.id.journal_comment_ll);
			
			ImageView liked_iv = (ImageView) convertView
					.findViewById(R.id.liked_iv);
			liked_iv.setTag(journal);
			liked_iv.setOnClickListener(mMyOnClickListener);

			ImageView comment_iv = (ImageView) convertView
					.findViewById(R.id.comment_iv);
			comment_iv.setTag(journal);
			comment_iv.setOnClickListener(mMyOnClickListener);

			// An already liked journal gets a disabled icon, so it cannot be liked twice from this
			// row.
			if (journal.getIsfabulous() == 1) {
				liked_iv.setImageResource(R.drawable.liked_on);
				liked_iv.setEnabled(false);
			} else {
				liked_iv.setImageResource(R.drawable.liked_off);
				liked_iv.setEnabled(true);
			}

			alarm_type.setText(String.format(envoyNameStr, journal.getName()));
			alarm_comment.setText(journal.getContent());
			handle_way.setText(String.format(readCountStr, journal.getViewnum()));
			alarm_handle_datetime.setText(String.format(reCommentStr, journal.getCommentnum()));
			alarm_warningdate.setText(Util.formatDateTime(
					journal.getSavedate() * 1000L, "yyyy-MM-dd HH:mm"));

			MemberBean mb = EnvoyServiceActivity.bitMemberMap.get(journal
					.getDid());
			if (mb != null) {
				ImageUtil.getInstance().loadImage(getActivity(), mb.getHead(),
						alarm_img);

				alarm_name.setText(mb.getName());
			}
			
			comment_img_ll.removeAllViews();
			String url = journal.getUrl();
			if(url != null && url.length() > 0){
				// The bracket makes "|" a literal in the regex. Unbracketed, it would mean
				// alternation of empty patterns. "a.jpg|b.jpg" gives two pictures.
				String[] urlArray = url.split("[|]");
				for(int i = 0; i < urlArray.length; i++){
					ImageView iv = new ImageView(getActivity());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							comPicWH, comPicWH);
					// Right margin only, to space pictures along the strip.
					params.setMargins(0, 0, comPicMargin, 0);
					comment_img_ll.addView(iv, params);
					iv.setOnClickListener(mPicOnClickListener);
					iv.setTag(urlArray[i]);
					ImageUtil.getInstance().loadImage(getActivity(), urlArray[i],iv);
				}
			}
			
			// Cleared before rebuilding so a recycled row shows only this journal's comments, each
			// as "name: content" on one line.
			journal_comment_ll.removeAllViews();
			List<JournalComment> journalCommentList = journal.getList();
			if(journalCommentList != null){
				for(int i = 0; i < journalCommentList.size(); i++){
					TextView tvjc = new TextView(getActivity());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					tvjc.setMaxLines(1);
					tvjc.setBackgroundColor(0xffececec);
					JournalComment jc = journalCommentList.get(i);
					tvjc.setText(jc.getName()+": "+jc.getContent());
					journal_comment_ll.addView(tvjc, params);
				}
			}

			return convertView;
		}

		/**
		 * Tells the two icons apart by view id. The like icon sends a like of 1, and the comment
		 * icon opens JournalEditActivity with the journal id, device id and a reply id of 0.
		 */
		class MyOnClickListener implements View.OnClickListener {
			MyOnClickListener() {
			}

			@Override
			public void onClick(View view) {
				Journal journal = (Journal) view.getTag();
				if (journal != null) {
					if (view.getId() == R.id.liked_iv) {
						markLiked(TYPE_JOURNAL, journal, 1);
					} else if (view.getId() == R.id.comment_iv) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), JournalEditActivity.class);
						Bundle bundle = new Bundle();
						bundle.putLong("JournalId", journal.getJournalid());
						bundle.putInt("DEV_DID", journal.getDid());
						bundle.putLong("ReplyDd", 0);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}

		}

		/**
		 * Same as the alarm adapter's picture handler. The tag holds one address from the split
		 * url string.
		 */
		class PicOnClickListener implements View.OnClickListener {

			PicOnClickListener() {

			}

			@Override
			public void onClick(View view) {
				String picUrl = (String) view.getTag();
				Intent intent = new Intent();
				intent.putExtra("MSG_CONTENT", picUrl);
				intent.putExtra("MSG_URL", "");
				intent.setClass(getActivity(), ShowPhotoActivity.class);
				getActivity().startActivity(intent);
			}

		}
		
	}

}
