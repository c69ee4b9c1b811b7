/*
 * Shows the reminder list for the member held in HealthMonitorActivity.mMemberBean, read through a
 * HealthControl cursor, and keeps it in step with the app server. A pull, or autoRefresh, posts a
 * get-all request, and a successful reply replaces every local reminder of that device with the
 * server's list. A long press asks for confirmation and then posts a single-delete request; the
 * delete-all text posts a delete-all request. Both report progress to the handler as messages 1, 2
 * and 3. A broadcast push for the shown device starts another refresh. Voice clips on rows are
 * downloaded on first play, cached in the recorder's folder and played from there.
 */
package com.dortemex.guardiancloud.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HealthMonitorActivity;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.bean.DataTodo;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.watch.AudioRecoderUtils;
import com.dortemex.guardiancloud.watch.TodoEditActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for row taps, which open the editor, and for long presses, which offer deletion; the
 * pull-to-refresh list calls back into the sync request.
 */
public class ProgramFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	PullToRefreshListView mPullToRefreshListView;
	MyReceiver myReceiver;
	TextView programAddTxt, programDelAllTxt;
	private LayoutInflater mFactory;
	private static final String TAG = "ProgramFragment";
	private static final String DEV_DID = "DEV_DID";
	private static final String TODO_ID = "todo_id";
	/**
	 * Owned by this fragment and given to the current adapter; each replacement closes the old one
	 * first, and onDestroy closes the last.
	 */
	private Cursor mCursor;
	List<DataTodo> todoList;
	AudioRecoderUtils mAudioRecoderUtils;

	/**
	 * Reloads the list for the current member and then starts a sync. Unlike onResume, it does not
	 * check mMemberBean for null, so a member must be selected and onCreateView must already have
	 * run.
	 */
	public void updateSelectedMem() {
		if (mCursor != null) {
			mCursor.close();
		}
		mCursor = HealthControl.getInstance().getTodosByDevId(
				HealthMonitorActivity.mMemberBean.getDid());
		mPullToRefreshListView.setAdapter(new TaskCursorAdapter(getActivity(),
				mCursor));
		autoRefresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		HealthDayLog.i(TAG, "onCreateView ======>");
		View v = inflater.inflate(R.layout.fragment_program, null);
		mFactory = LayoutInflater.from(getActivity());
		programAddTxt = (TextView) v.findViewById(R.id.program_add_txt);
		programAddTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (HealthMonitorActivity.mMemberBean != null) {
					// Adding is refused only when the open cursor holds exactly 10 rows. With no
					// cursor yet, the editor opens.
					if (mCursor != null && mCursor.getCount() == 10) {
						showToast("干预计划已满10个，无法继续添加");
					} else {
						Intent i = new Intent();
						i.setClass(getActivity(), TodoEditActivity.class);
						Bundle b = new Bundle();
						b.putInt(DEV_DID,
								HealthMonitorActivity.mMemberBean.getDid());
						i.putExtras(b);
						getActivity().startActivity(i);
					}
				}
			}
		});
		programDelAllTxt = (TextView) v.findViewById(R.id.program_delall_txt);
		programDelAllTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (HealthMonitorActivity.mMemberBean != null)
					remindDelAll(HealthMonitorActivity.mMemberBean.getDid());
			}
		});
		mPullToRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.watch_todolist_listview);
		mPullToRefreshListView.setVerticalScrollBarEnabled(true);
		mPullToRefreshListView.setOnItemClickListener(this);
		// The long-click listener goes on the inner ListView from getRefreshableView, and the id
		// it reports is the adapter's row id from the cursor.
		mPullToRefreshListView.getRefreshableView().setOnItemLongClickListener(
				this);
		// Runs on a user pull and also when autoRefresh calls setRefreshing(true). The log shows
		// the IMEI, but the request is keyed by the device id.
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (HealthMonitorActivity.mMemberBean != null) {
							HealthDayLog.i(TAG,
									"remindSync==member devid===="
											+ HealthMonitorActivity.mMemberBean
													.getImei());
							remindSyncForT9S(HealthMonitorActivity.mMemberBean
									.getDid());
						}
					}
				});

		// The handler is rebuilt with each view. Delete flows post messages 1, 2 and 3 to it, and
		// the receiver posts 2.
		mHandler = new MyHandler(getActivity());

		if (myReceiver != null) {
			getActivity().unregisterReceiver(myReceiver);
		}
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("SHY.PUSH.MSG_INTENT");
		// Registered here against the activity, replacing any receiver from an earlier view, and
		// unregistered in onDestroy, so only one receiver exists at a time.
		getActivity().registerReceiver(myReceiver, filter);

		// Used for playback in downloadFile and stopped in onPause and when a row's checkbox is
		// unchecked.
		mAudioRecoderUtils = new AudioRecoderUtils();
		return v;
	}

	/**
	 * Builds the base JSON for the get-all command with body {"did": did} and posts it. Every exit
	 * path, including the two local failures, calls onRefreshComplete so the refresh indicator
	 * always stops.
	 */
	private void remindSyncForT9S(final int did) {
		JSONObject jsonObject = null;
		String jsonData = null;
		try {
			JSONObject reqJson = HealthDayApplication.getBaseJson(Constants.CMD.kAppGetAllRemindReq);
			jsonObject = new JSONObject();
			jsonObject.put("did", did);
			reqJson.put("body", jsonObject);
			jsonData = reqJson.toString();
			HealthDayLog.i(TAG, "=remindSyncForT9S=jsonData=" + jsonData.toString());
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, e1.toString());
			onRefreshComplete();
			return;
		}

		StringEntity se = null;
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			onRefreshComplete();
			return;
		}

		HttpUtil.post(
				getActivity(),
				Util.URI_APP_SERVER,
				se,
				"application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Stops the indicator before parsing, so a parse error still leaves the
						// list out of refreshing state.
						onRefreshComplete();
						// Decodes with the platform default charset, while the request was sent as
						// UTF-8.
						String jsonStr = new String(responseBody);
						HealthDayLog.i(TAG, "remindSyncForT9S==onSuccess===="
								+ jsonStr);
						try {
							JSONObject rsp = new JSONObject(jsonStr);
							int status = rsp.getInt("status");
							// Status 0 hands the "body" object to updateTodosNew. Any other status
							// goes to handleStatus, and the local rows stay untouched.
							if (status == 0) {
								JSONObject bodyJson = rsp
										.getJSONObject("body");
								updateTodosNew(did, bodyJson);
							} else {
								handleStatus(status);
							}
						} catch (JSONException e) {
							HealthDayLog.e(TAG, e.toString());
							showToast(R.string.parse_error);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG,
								"=remindSync=onFailure====");
						onRefreshComplete();
						showToast(R.string.network_connect_error_txt);
					}
				});
	}

	public void onRefreshComplete() {
		mPullToRefreshListView.onRefreshComplete();
	}

	private void updateTodosNew(int did, JSONObject rsp) {
		HealthControl.getInstance().deleteAllTodo(did);
		if (rsp != null) {
			try {
				if (!rsp.isNull("list")) {
					JSONArray listArray = rsp.getJSONArray("list");
					for (int i = 0; i < listArray.length(); i++) {
						DataTodo todo = new DataTodo();
						JSONObject drug = listArray.getJSONObject(i);
						todo.setDid(did);
						// settime has minute precision. An entry whose string does not parse to a
						// date is skipped without error.
						Date settime = Util.StrToDate(drug.getString("settime"), "yyyyMMddHHmm");
						if (settime != null) {
						    // Splits the instant into a day and a time. For example, 18:30 on some
						    // day becomes date = that day at 00:00:00 local time, hour = 18,
						    // minute = 30. remindDelForT9S rebuilds the same string from these
						    // three fields.
						    Calendar cal = Calendar.getInstance();
						    cal.setTime(settime);
						    int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
						    int minute = cal.get(Calendar.MINUTE);
						    cal.set(Calendar.HOUR_OF_DAY, 0);
						    cal.set(Calendar.MINUTE, 0);
						    cal.set(Calendar.SECOND, 0);
							todo.setDate(cal.getTimeInMillis());
							todo.setHour(hourOfDay);
							todo.setMinutes(minute);
							todo.setMessage(drug.getString("content"));
							todo.setDaysofweek(drug.getInt("frequency"));
							todo.setAmrPath(drug.getString("voiceurl"));
							todo.setServerId(drug.getInt("remindid"));
							// Server items are always stored as enabled, with vibrate on and an
							// empty alert.
							todo.setEnabled(1);
							todo.setVibrate(1);
							todo.setAlert("");
							HealthControl.getInstance().addTodo(did, todo);
						}
					}
				}
			} catch (Exception e) {
				HealthDayLog.e(TAG, e.toString());
				showToast(R.string.parse_error);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any voice clip when the fragment leaves the foreground.
		mAudioRecoderUtils.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		HealthDayLog.i(TAG, "onCreate ======>");
		// Closes any previous cursor before opening a new one. onDestroy closes the last one.
		if (HealthMonitorActivity.mMemberBean != null) {
			if (mCursor != null) {
				mCursor.close();
			}
			mCursor = HealthControl.getInstance().getTodosByDevId(
					HealthMonitorActivity.mMemberBean.getDid());
			mPullToRefreshListView.setAdapter(new TaskCursorAdapter(
					getActivity(), mCursor));
			autoRefresh();
		}
	}

	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
		if (mCursor != null) {
			mCursor.close();
		}
		// Pairs with the registration in onCreateView.
		getActivity().unregisterReceiver(myReceiver);
	}

	class TaskCursorAdapter extends CursorAdapter {
		String[] todoType;
		/**
		 * One Calendar is shared by every row. Only hour and minute are overwritten per row, and
		 * the rest keeps the values from when the adapter was built.
		 */
		Calendar myCalendar;

		public TaskCursorAdapter(Context context, Cursor c) {
			super(context, c);
			todoType = context.getResources().getStringArray(
					R.array.entries_todo_type_list_preference);
			myCalendar = Calendar.getInstance();
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView mMessageTxt = (TextView) view
					.findViewById(R.id.todolist_task_message);
			TextView mTimeTxt = (TextView) view
					.findViewById(R.id.todolist_task_time);
			TextView mTypeTxt = (TextView) view
					.findViewById(R.id.todolist_task_type);
			TextView mDateTxt = (TextView) view
					.findViewById(R.id.todolist_task_date);
			CheckBox cb_file = (CheckBox) view.findViewById(R.id.cb_file);
			DataTodo todo = new DataTodo(cursor);
			mMessageTxt.setText(todo.getMessage());
			myCalendar.set(Calendar.HOUR_OF_DAY, todo.getHour());
			myCalendar.set(Calendar.MINUTE, todo.getMinutes());
			mTimeTxt.setText(Util.formatTime(context, myCalendar));
			// Throws if daysofweek falls outside the entries_todo_type_list_preference array.
			mTypeTxt.setText(todoType[todo.getDaysofweek()]);
			mDateTxt.setText(Util.formatDate(context, todo.getDate()));
			String amrPath = todo.getAmrPath();
			// The play checkbox shows only for a non-empty voice path. The tag carries that path
			// to downloadFile. A hidden box keeps any tag from an earlier row, but it cannot be
			// tapped.
			if (amrPath != null && !"".equals(amrPath)) {
				cb_file.setVisibility(View.VISIBLE);
				cb_file.setTag(amrPath);
			} else {
				cb_file.setVisibility(View.GONE);
			}
			// The listener is set again on every bind so it always points at this row's box.
			// Checking starts the download or playback, and unchecking, by the user or by playback
			// completion, stops it.
			cb_file.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						downloadFile(buttonView);
					} else {
						mAudioRecoderUtils.stop();
					}
				}
			});
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View ret = mFactory.inflate(R.layout.todolist_task_layout, parent,
					false);
			return ret;
		}
	}

	/**
	 * Waits 100 ms and then puts the list into refreshing state, which makes the library call the
	 * refresh listener and so remindSyncForT9S.
	 */
	public void autoRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.setRefreshing(true);
			}
		}, 100);
	}

	private void remindDelForT9S(int did, final long id) {
		Cursor c = HealthControl.getInstance().queryTodoByID(id);
		DataTodo todo = null;
		if (c != null) {
			if (c.moveToFirst()) {
				todo = new DataTodo(c);
			}
			c.close();
		}
		if (todo != null) {
			String jsonArgs = null;
			try {
				// Rebuilds settime in the same yyyyMMddHHmm form that updateTodosNew parses.
				// Seconds and milliseconds are zeroed so only date, hour and minute count.
				Calendar myCalendar = Calendar.getInstance();
				myCalendar.setTimeInMillis(todo.getDate());
				myCalendar.set(Calendar.HOUR_OF_DAY, todo.getHour());
				myCalendar.set(Calendar.MINUTE, todo.getMinutes());
				myCalendar.set(Calendar.SECOND, 0);
				myCalendar.set(Calendar.MILLISECOND, 0);
				String settime = Util.formatDateTime(myCalendar, "yyyyMMddHHmm");
				JSONObject reqJson = HealthDayApplication.getBaseJson(Constants.CMD.kAppDelRemindReq);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("did", did);
				jsonObject.put("remindid", todo.getServerId());
				jsonObject.put("settime", settime);
				reqJson.put("body", jsonObject);
				jsonArgs = reqJson.toString();
				HealthDayLog.i(TAG, "remindDelForT9S jsonArgs=" + jsonArgs);
			} catch (JSONException e) {
				HealthDayLog.e(TAG, e.toString());
				return;
			}

			StringEntity se = null;
			try {
				se = new StringEntity(jsonArgs, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				HealthDayLog.e(TAG, e.toString());
				return;
			}

			final String sendingWatchStr = getActivity().getString(
					R.string.sending_to_watch);
			// Message 1 is queued 800 ms ahead, before the request goes out. Every outcome below
			// then sends either 3 carrying MSG_CONTENT or 2.
			mHandler.sendEmptyMessageDelayed(1, 800L);

			HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se,
					"application/json", new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// An empty body counts as a failed delete.
							if (responseBody.length > 0) {
								String resultStr = new String(responseBody);
								HealthDayLog.i(TAG,
										"remindDelForT9S==onSuccess===="
												+ resultStr);
								try {
									JSONObject jsonObject = new JSONObject(
											resultStr);
									int status = jsonObject
											.getInt("status");
									if (status == 0) {
										Message msgDone = mHandler
												.obtainMessage(3);
										Bundle data = new Bundle();
										data.putString("MSG_CONTENT",
												sendingWatchStr);
										msgDone.setData(data);
										mHandler.sendMessage(msgDone);
									} else if (status == 12) {
										mHandler.sendEmptyMessage(2);
										showToast(R.string.watch_not_online);
									} else {
										mHandler.sendEmptyMessage(2);
										showToast(R.string.delete_fail);
										handleStatus(status);
									}
								} catch (JSONException e) {
									HealthDayLog.e(TAG, e.toString());
									mHandler.sendEmptyMessage(2);
									showToast(R.string.delete_fail);
								}
							} else {
								mHandler.sendEmptyMessage(2);
								showToast(R.string.delete_fail);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							HealthDayLog.i(TAG,
									"=remindDelForT9S=onFailure====");
							mHandler.sendEmptyMessage(2);
							showToast(R.string.network_connect_error_txt);
						}
					});
		}
	}

	/**
	 * Same request and reply handling as remindDelForT9S, but it asks for no confirmation, does no
	 * local lookup and sends no settime.
	 */
	private void remindDelAll(int did) {
		String jsonArgs = null;
		try {
			JSONObject reqJson = HealthDayApplication.getBaseJson(Constants.CMD.kAppDelAllRemindReq);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("did", did);
			// 0代表全部删除
			jsonObject.put("remindid", 0);
			reqJson.put("body", jsonObject);
			jsonArgs = reqJson.toString();
			HealthDayLog.i(TAG, "remindDelAll jsonArgs=" + jsonArgs);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		StringEntity se = null;
		try {
			se = new StringEntity(jsonArgs, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		final String sendingWatchStr = getActivity().getString(
				R.string.sending_to_watch);
		mHandler.sendEmptyMessageDelayed(1, 800L);

		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se,
				"application/json", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// An empty reply body counts as a failed delete, as in the single-delete
						// flow.
						if (responseBody.length > 0) {
							String resultStr = new String(responseBody);
							HealthDayLog.i(TAG, "remindDelForT9S==onSuccess===="
									+ resultStr);
							try {
								JSONObject jsonObject = new JSONObject(resultStr);
								int status = jsonObject.getInt("status");
								if (status == 0) {
									Message msgDone = mHandler
											.obtainMessage(3);
									Bundle data = new Bundle();
									data.putString("MSG_CONTENT",
											sendingWatchStr);
									msgDone.setData(data);
									mHandler.sendMessage(msgDone);
								} else if (status == 12) {
									mHandler.sendEmptyMessage(2);
									showToast(R.string.watch_not_online);
								} else {
									mHandler.sendEmptyMessage(2);
									showToast(R.string.delete_fail);
									handleStatus(status);
								}
							} catch (JSONException e) {
								HealthDayLog.e(TAG, e.toString());
								mHandler.sendEmptyMessage(2);
								showToast(R.string.delete_fail);
							}
						} else {
							mHandler.sendEmptyMessage(2);
							showToast(R.string.delete_fail);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "=remindDelForT9S=onFailure====");
						mHandler.sendEmptyMessage(2);
						showToast(R.string.network_connect_error_txt);
					}
				});
	}

	/**
	 * Handles push broadcasts. Missing extras read as 0, and seqnum and result are only logged.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("SHY.PUSH.MSG_INTENT".equals(action)) {
				int did = intent.getIntExtra("SHY.PUSH.MSG_DID", 0);
				int result = intent.getIntExtra("SHY.PUSH.MSG_RESULT", 0);
				int seqnum = intent.getIntExtra("SHY.PUSH.MSG_SEQNUM", 0);
				int type = intent.getIntExtra("SHY.PUSH.MSG_TYPE", 0);
				HealthDayLog.i(TAG, "MyReceiver=did=" + did + ", result="
						+ result + ", seqnum=" + seqnum + ", type=" + type);
				// Only pushes for the member currently shown refresh the list. Nothing is done
				// while no member is selected.
				if (HealthMonitorActivity.mMemberBean != null
						&& HealthMonitorActivity.mMemberBean.getDid() == did) {
					// Type 9 refreshes and sends message 2. Types 20 and 11 do the same and also
					// show the delete-success toast. Any other type is ignored.
					if (9 == type) {
						autoRefresh();
						mHandler.sendEmptyMessage(2);
					} else if (20 == type
							|| 11 == type) {
						autoRefresh();
						mHandler.sendEmptyMessage(2);
						showToast(R.string.delete_success);
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HealthDayLog.i(TAG, "=onItemClick====");
		Intent i = new Intent();
		i.setClass(getActivity(), TodoEditActivity.class);
		Bundle b = new Bundle();
		b.putInt(TODO_ID, (int) id);
		b.putInt(DEV_DID, HealthMonitorActivity.mMemberBean.getDid());
		i.putExtras(b);
		startActivity(i);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		HealthDayLog.i(TAG, "=onItemLongClick====");
		showDelDialog(id);
		// Returning true consumes the long press, so a short click is not also delivered.
		return true;
	}

	/**
	 * Confirming only sends the delete request, and the list catches up through a later refresh.
	 * Cancel just closes the dialog.
	 */
	public void showDelDialog(final long id) {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.list_item_delete_txt)
				.setMessage(R.string.delete_todo_tip)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								remindDelForT9S(
										HealthMonitorActivity.mMemberBean
												.getDid(), id);
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						}).create().show();
	}

	/**
	 * Plays a row's voice clip and downloads it first when needed. The cache name is the text
	 * after the last '/' of the path in the tag; for "voice/a1.amr" that is "a1.amr", looked up in
	 * the recorder's FolderPath.
	 */
	private void downloadFile(final CompoundButton buttonView) {
		final String amrPath = (String) buttonView.getTag();
		String fileName = amrPath.substring(amrPath.lastIndexOf("/") + 1);
		String filePath = mAudioRecoderUtils.FolderPath + fileName;
		File file = new File(filePath);
		if (!file.exists()) {
			HealthDayLog.i(TAG, "文件不存在");
			HealthDayLog.i(TAG, "http://203.0.113.10/" + amrPath);
			// The pattern ".*" lets the binary handler accept a reply of any content type.
			String[] allowedTypes = new String[] { ".*" };
			HttpUtil.get(amrPath, new BinaryHttpResponseHandler(allowedTypes) {
				@Override
				public void onSuccess(int i, Header[] hs, byte[] binaryData) {
					HealthDayLog.i(TAG, "下载 Progress>>>>>" + "完成");
					String fileName = amrPath.substring(amrPath.lastIndexOf("/") + 1);
					// Writes the bytes under the same file name, so the next play of this clip
					// takes the cached branch.
					mAudioRecoderUtils.createFileWithByte(binaryData, fileName);
					mAudioRecoderUtils
							.play(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									// Unchecking the box when playback ends fires the row listener
									// with false, which calls stop.
									buttonView.setChecked(false);
								}
							});
				}

				@Override
				public void onFailure(int i, Header[] hs, byte[] binaryData,
						Throwable error) {
					// After a failed download the box stays checked until the user unchecks it.
					showToast("语音下载失败");
					error.printStackTrace();
				}

				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					super.onProgress(bytesWritten, totalSize);
					int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
					HealthDayLog.i("下载 Progress>>>>>", bytesWritten + " / " + totalSize);
				}

				@Override
				public void onRetry(int retryNo) {
					super.onRetry(retryNo);
				}
			});
		} else {
			HealthDayLog.i(TAG, "文件存在");
			// A cached file is played after pointing the recorder at it by name.
			mAudioRecoderUtils.setFilePath(fileName);
			mAudioRecoderUtils
					.play(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							buttonView.setChecked(false);
						}
					});
		}
	}
}
