/*
 * Shows the selected member's medical records as a list that pages through a JSON server API, and
 * lets the user open, add or delete records. The selected member lives in the static
 * HealthMonitorActivity.mMemberBean, and every request and reload checks it first. A pull down
 * fetches records newer than the first row and a pull up fetches records older than the last row;
 * when the list is empty, the fetch asks for the past year. onResume and updateSelectedMem clear
 * the list and call autoRefresh, which starts a pull-down fetch. Any list request in flight is
 * kept in mRequestHandle and is cancelled before another screen or the delete dialog opens.
 */
package com.dortemex.guardiancloud.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.dortemex.guardiancloud.activity.MedicalRecordActivity;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.model.EMedicalRecord;
import com.dortemex.guardiancloud.util.ImageUtil;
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

public class MedicalRecordFragment extends BaseFragment implements  AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private final static String TAG = "MedicalRecordFragment";
	/**
	 * Request codes for startActivityForResult: EMR_ADD when MedicalRecordActivity is opened from
	 * the upload link, EMR_MD when it is opened from a row.
	 */
	private final static int EMR_ADD = 0x0001;
	private final static int EMR_MD = 0x0002;
	TextView  uploadMedicalRecordTxt;
	PullToRefreshListView mPullToRefreshListView;
	/**
	 * The same instance backs TaskAdapter. Row 0's savedate is the lower bound for newer fetches
	 * and the last row's savedate is the upper bound for older fetches.
	 */
	List<EMedicalRecord> eMedicalRecordList;
	TaskAdapter mTaskAdapter;
	private LayoutInflater mFactory;
	/**
	 * Holds only the most recent list fetch and is replaced by each eMedicalListSyncRequest call;
	 * delete requests are not stored here.
	 */
	RequestHandle mRequestHandle;

	public MedicalRecordFragment() {}
	
	
	/**
	 * Acts only while visible. Clearing the list first makes the reload take the initial-load
	 * branch of eMedicalListSyncRequest, because listCount is then 0.
	 */
	public void updateSelectedMem() {
		if( isVisible() ) {
			if( HealthMonitorActivity.mMemberBean != null) {
				HealthDayLog.i(TAG, "updateSelectedMem ======>" + HealthMonitorActivity.mMemberBean.getImei());
				eMedicalRecordList.clear();
				mTaskAdapter.notifyDataSetChanged();
				autoRefresh();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		HealthDayLog.i(TAG, "=onCreateView()====");
		View view = inflater.inflate(R.layout.fragment_medical_record, null );
		// Kept for TaskAdapter.getView, which inflates rows with it.
		mFactory = LayoutInflater.from(getActivity());
		uploadMedicalRecordTxt = (TextView) view.findViewById(R.id.upload_medical_record_txt);
		uploadMedicalRecordTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//-->upload medical record
				if(( HealthMonitorActivity.mMemberBean != null) ) {
					// Stops any list fetch in flight and hides its refresh indicator before
					// leaving this screen.
					if( mRequestHandle != null ) {
						mRequestHandle.cancel(true);
						onRefreshComplete();
					}
					Intent intent = new Intent();
					intent.setClass(getActivity(),MedicalRecordActivity.class);
					// Only DEV_DID is passed, with no MEDICALRECORD_ID, unlike a row tap, which
					// passes the record's id.
					Bundle bundle = new Bundle();
					bundle.putInt("DEV_DID", HealthMonitorActivity.mMemberBean.getDid());
					intent.putExtras(bundle);
					startActivityForResult(intent, EMR_ADD);
				}
			}
		});
		eMedicalRecordList = new ArrayList<EMedicalRecord>();
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.medical_record_listview);
		mPullToRefreshListView.setVerticalScrollBarEnabled(true);
		mPullToRefreshListView.setOnItemClickListener(this);
		mPullToRefreshListView.getRefreshableView().setOnItemLongClickListener(this);
		mTaskAdapter = new TaskAdapter(eMedicalRecordList);
		mPullToRefreshListView.setAdapter(mTaskAdapter);		
		// BOTH enables both the pull-down (newer) fetch and the pull-up (older) fetch.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉加载数据");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开获取数据");
	    
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载数据");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开获取数据");
		// With no member selected, each branch ends the refresh at once so the indicator does not
		// keep spinning.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//-->pull down refresh...
				if(( HealthMonitorActivity.mMemberBean != null) ) {
					eMedicalListSyncRequest( HealthMonitorActivity.mMemberBean.getDid(), true);
				} else {
					onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				//-->pull up refresh...
				if(( HealthMonitorActivity.mMemberBean != null) ) {
					eMedicalListSyncRequest( HealthMonitorActivity.mMemberBean.getDid(), false );
				} else {
					onRefreshComplete();
				}
			}
		});
		// Created here, so autoRefresh and requireDel, which post to mHandler, rely on
		// onCreateView having run first.
		mHandler = new BaseFragment.MyHandler(getActivity());
		return view;
	}


	public void autoRefresh() {
		// After 1200 ms the list enters its refreshing state, and the library then calls
		// onPullDownToRefresh, which runs the fetch.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.setRefreshing(true);
			}
		}, 1200);
	}


	public void onRefreshComplete() {
		mPullToRefreshListView.onRefreshComplete();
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
		// Cancels the list fetch in flight when the fragment is destroyed.
		if( mRequestHandle != null ) {
			mRequestHandle.cancel(true);
		}
	}
	
	
	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		// Every resume, including a return from MedicalRecordActivity, drops the rows and reloads
		// from scratch.
		if( HealthMonitorActivity.mMemberBean != null) {
			eMedicalRecordList.clear();
			mTaskAdapter.notifyDataSetChanged();
			autoRefresh();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HealthDayLog.i(TAG, "=onItemClick====");
		if( mRequestHandle != null ) {
			mRequestHandle.cancel(true);
			onRefreshComplete();
		}
		// The id is the adapter position returned by getItemId, so it indexes eMedicalRecordList
		// without any header rows the list view places ahead of the data.
		EMedicalRecord eMedicalRecord = eMedicalRecordList.get((int)id);
		Intent intent = new Intent();
		intent.setClass(getActivity(),MedicalRecordActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("DEV_DID", eMedicalRecord.getDid());
		// The record's id, image path and description are passed along so the activity opens this
		// record rather than a new one.
		bundle.putLong("MEDICALRECORD_ID", eMedicalRecord.getId());
		bundle.putString("MEDICALRECORD_PATH", eMedicalRecord.getUrl());
		bundle.putString("MEDICALRECORD_DESC", eMedicalRecord.getDesc());
		intent.putExtras(bundle);
		startActivityForResult(intent, EMR_MD);
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		HealthDayLog.i(TAG, "=onItemLongClick===position="+position+"=id="+id);
		if( mRequestHandle != null ) {
			mRequestHandle.cancel(true);
			onRefreshComplete();
		}
		// Same as a click: the adapter id, not the raw position, is the index into
		// eMedicalRecordList.
		EMedicalRecord eMedicalRecord = eMedicalRecordList.get((int)id);
		// Passes the server record id used in the delete request, plus the adapter id.
		showDelDialog(eMedicalRecord.getId(), id);
		return true;
	}
	
	/**
	 * The delete request is sent only when the user confirms with OK; Cancel just closes the
	 * dialog.
	 */
	public void showDelDialog(final long emrId, final long id) {
		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.list_item_delete_txt)
		.setMessage(R.string.delete_todo_tip)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				requireDel(emrId, id);
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create().show();
	}

	private void requireDel(final long emrId, final long id) {
		String jsonData = null;
		try {
			// Uses the selected member's did rather than the record's own did, so mMemberBean must
			// be non-null at this point.
			JSONObject jObj = HealthDayApplication.getBaseJson(Constants.CMD.kAppDelDevUserCaseReq);
			JSONObject jBody = new JSONObject();
			jBody.put("did",HealthMonitorActivity.mMemberBean.getDid());
			jBody.put("id", emrId);
			jObj.put("body", jBody);
			jsonData = jObj.toString();
			HealthDayLog.i(TAG, "=requireDel jsonData="+jsonData);
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		StringEntity se = null;
		try {
			// The body is encoded as UTF-8 explicitly.
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		// Message 1 is queued with an 800 ms delay, and message 2 is sent once the response
		// arrives, whether it succeeds or fails; BaseFragment.MyHandler handles both.
		mHandler.sendEmptyMessageDelayed(1, 800);
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				mHandler.sendEmptyMessage(2);
				String response = new String(responseBody);
				HealthDayLog.i(TAG, "requireDel==onSuccess===="+response);
				try {
					JSONObject mJsonObject = new JSONObject(response);
					int status = mJsonObject.getInt("status");
					// A status of 0 means the delete succeeded; any other status only shows the
					// failure toast and leaves the list unchanged.
					if(status == 0){
						// Removes the row whose record id matches, so a refresh or reorder since
						// the dialog opened does not affect which row is removed.
						for (int i = 0; i < eMedicalRecordList.size(); i++) {
							if (eMedicalRecordList.get(i).getId() == emrId) {
								eMedicalRecordList.remove(i);
								break;
							}
						}
						mTaskAdapter.notifyDataSetChanged();
						showToast(R.string.delete_success);
					}else{
						showToast(R.string.delete_fail);
					}
				} catch (Exception e) {
					HealthDayLog.e(TAG, e.toString());
					showToast(R.string.data_parsing_exception);
				}
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "=requireDel=onFailure====");
				mHandler.sendEmptyMessage(2);
				showToast(R.string.network_connect_error_txt);
			}
		});
	}
	
	/**
	 * Builds a query for one page of records, posts it and passes the result to
	 * successSyncEMRList. The "st"/"et" pair bounds the savedate window in seconds.
	 */
	public synchronized void eMedicalListSyncRequest(final int did, final boolean down){
		HealthDayLog.i(TAG, "eMedicalListSyncRequest()");
		mTaskAdapter.notifyDataSetChanged();
		String jsonData = null;
		// This snapshot chooses the query branch and is passed on to successSyncEMRList, so the
		// rows are inserted the way the query was built, even if the list size changes before the
		// reply arrives.
		final int listCount = eMedicalRecordList.size();
		try {
			JSONObject jObj = HealthDayApplication.getBaseJson(Constants.CMD.kAppGetDevUserCaseReq);
			JSONObject jBody = new JSONObject();
			jBody.put("did", did);
			if(listCount > 0){
				// A pull down asks from row 0's savedate onward, with an empty end, for records
				// newer than any shown.
				if(down){
					//-->new
					jBody.put("st", eMedicalRecordList.get(0).getSavedate());
					jBody.put("et", "");
					jBody.put("c",0);
					jBody.put("d",1);
				}else{
					//-->old
					EMedicalRecord mEMedicalRecord = eMedicalRecordList.get(listCount-1);
					jBody.put("et", mEMedicalRecord.getSavedate());
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(mEMedicalRecord.getSavedate()*1000);
					cal.add(Calendar.YEAR, -1);
					jBody.put("st", cal.getTimeInMillis()/1000);
					jBody.put("c",0);
					jBody.put("d",0);
				}
			}else{
				//-->init
				Calendar cal = Calendar.getInstance();
				jBody.put("et", "");
				cal.add(Calendar.YEAR, -1);
				jBody.put("st", cal.getTimeInMillis()/1000);
				jBody.put("et", "");
				jBody.put("c",0);
				jBody.put("d",0);
			}
			// "e" is 10 in every branch, and "s" is always empty.
			jBody.put("e", 10);
			jBody.put("s", "");
			jObj.put("body", jBody);
			jsonData = jObj.toString();
			HealthDayLog.i(TAG, "eMedicalListSyncRequest jsonData="+jsonData);
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		// Stored so that a row tap, a long press, the upload link or onDestroy can cancel it.
		mRequestHandle = HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The refresh indicator ends on any reply. An empty body is ignored.
				onRefreshComplete();
				if(responseBody.length > 0){
					try {
						String response = new String(responseBody);
						JSONObject mJsonObject = new JSONObject(response);
						HealthDayLog.i(TAG, "eMedicalListSyncRequest=success="+response);
						int status = mJsonObject.getInt("status");
						if(status == 0){
							JSONObject jsonBodyObject = mJsonObject.optJSONObject("body");
							if(jsonBodyObject != null && jsonBodyObject.has("list") && !jsonBodyObject.isNull("list")){
								JSONArray list = jsonBodyObject.getJSONArray("list");
								// Drops the reply if another member was selected while the request
								// was running, so records are not mixed between members.
								if (HealthMonitorActivity.mMemberBean != null && HealthMonitorActivity.mMemberBean.getDid() == did) {
									successSyncEMRList(did, list, down, listCount);
								}
							}
						}else{
							// Any status other than 0 goes to BaseFragment.handleStatus.
							handleStatus(status);
						} 
					} catch (Exception e) {
						HealthDayLog.e(TAG, e.toString());
						showToast(R.string.data_parsing_exception);
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "==onFailure===="+error.toString());
				onRefreshComplete();
			}
		});
	}
	
	/**
	 * Builds an EMedicalRecord from each JSON item. After a pull down onto a non-empty list, each
	 * item goes to index 0, so a reply [A, B] becomes [B, A, older rows...]. On a first load or a
	 * pull up, items are appended in reply order. A missing key throws JSONException, which is
	 * caught below.
	 */
	public void successSyncEMRList(int did, JSONArray jsonArray, boolean down, int listCount){
		if(jsonArray != null){
			try {
				for(int i=0; i < jsonArray.length();i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					long id = jsonObject.getLong("id");
					String url = jsonObject.getString("url");
					String desc = jsonObject.getString("remark");
					long savedate = jsonObject.getLong("savedate");
					EMedicalRecord emr = new EMedicalRecord(did, id, url, desc, savedate);
					if(down){
						if(listCount > 0){
							HealthDayLog.d(TAG, "------------>1111111");
							eMedicalRecordList.add(0, emr);
						}else{
							HealthDayLog.d(TAG, "----------->222222222");
							eMedicalRecordList.add(emr);
						}
					}else{
						HealthDayLog.d(TAG, "------------>33333333");
						eMedicalRecordList.add(emr);
					}
				}
				// Runs only when the whole array parses. On a JSONException the rows added before
				// the bad item stay in the list, but the adapter is not notified here.
				mTaskAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				HealthDayLog.e(TAG, "===successSyncMqttList error==="+e.toString());
			}
		}
	}

	/**
	 * Reads the fragment's list directly, since it holds the same instance, so changes appear
	 * after notifyDataSetChanged.
	 */
	class TaskAdapter extends BaseAdapter {
	    List<EMedicalRecord> eMedicalRecordList;

	    public TaskAdapter(List<EMedicalRecord> eMedicalRecordList) {
	        this.eMedicalRecordList = eMedicalRecordList;
	    }

	    @Override
	    public int getCount() {
	        return (eMedicalRecordList.size());
	    }

	    @Override
	    public Object getItem(int position) {
	        return (eMedicalRecordList.get(position));
	    }

	    @Override
	    public long getItemId(int position) {
	        // Returns the position itself; onItemClick and onItemLongClick index
	        // eMedicalRecordList with this value.
	        return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // Reuses a recycled row view when there is one and inflates a new one only when there
	        // is not; the child views are looked up again on every call.
	        if (convertView == null ) {
	            convertView = mFactory.inflate(R.layout.emedicalr_listview_item_layout, parent, false);
	        }
	        EMedicalRecord eMedicalRecord = eMedicalRecordList.get(position);
	        TextView mDateTxt = (TextView) convertView.findViewById(R.id.health_data_item_date);
	        TextView mDataTxt = (TextView) convertView.findViewById(R.id.health_data_item_data);
	        ImageView imageView = (ImageView)convertView.findViewById(R.id.emr_img);
	        // A url that is blank after trimming shows the bundled medical_records drawable
	        // instead of loading a remote image.
	        if(!TextUtils.isEmpty(eMedicalRecord.getUrl().trim())){
	        	ImageUtil.getInstance().loadImage(getActivity(), eMedicalRecord.getUrl(), imageView);
			}else{
				ImageUtil.getInstance().loadImage(getActivity(), R.drawable.medical_records,imageView);
			}
	        // savedate is stored in seconds, so it is scaled to milliseconds for formatting.
	        mDateTxt.setText(Util.formatDateTime(eMedicalRecord.getSavedate()*1000));
	        mDataTxt.setText(eMedicalRecord.getDesc());
	        return(convertView);
	    }
	}
}
