/*
 * Shows a device's daily reports from the local health database in a pull-to-refresh list, and
 * fetches more of them from the app server. Pulling down asks for the range from the newest stored
 * report up to now. Pulling up asks for the ten days before the oldest one. Results are stored
 * through HealthControl. A checkbox turns the device's daily alarm on or off on the server, and
 * the result is saved into the shared WSettings. The cursor, adapter and handler are built in
 * onCreateView and rebuilt in updateDaily, so other calls depend on that view having been created
 * first.
 */
package com.dortemex.guardiancloud.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortemex.guardiancloud.DailyReportActivity;
import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.bean.DailyReport;
import com.dortemex.guardiancloud.bean.WSettings;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the current device settings and the open cursor over that device's daily
 * reports; the cursor is replaced on each updateDaily and closed in onDestroy.
 */
public class DailyFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private static final String TAG = "DailyFragment";
    /**
     * Open cursor backing the list adapter; every read in the refresh listeners goes through it,
     * so it must stay open while the adapter uses it.
     */
    private Cursor mCursorDaily;
    private CheckBox mDailyCheck;

    private LayoutInflater mFactory;
    PullToRefreshListView mPullToRefreshListView;
    /**
     * Device settings in use; null until set through the constructor or updateWSetting, and while
     * null the checkbox is disabled and refreshes stop at once.
     */
    WSettings mWSettings = null;
    
    /**
     * No-argument constructor the framework uses when it re-creates the fragment; mWSettings then
     * stays null until updateWSetting supplies it.
     */
    public DailyFragment() {
    }
    
    @SuppressLint("ValidFragment")  
    public DailyFragment(WSettings wSettings) {
    	mWSettings = wSettings;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_daily, null);
		mDailyCheck = (CheckBox) view.findViewById(R.id.daily_push_check);
		// A click sends the new checked state to the server; the box is put back from the stored
		// settings if the server refuses or the request fails.
		mDailyCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mWSettings != null)
					setDailyAlarm(mWSettings.getDid(), mDailyCheck.isChecked());
			}
		});
		mFactory = LayoutInflater.from(getActivity());
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.health_listview);
        mPullToRefreshListView.setVerticalScrollBarEnabled(true);
        mPullToRefreshListView.setOnItemClickListener(this);
        mPullToRefreshListView.getRefreshableView().setOnItemLongClickListener(this);
        // BOTH enables pull-down (start) and pull-up (end) gestures; the proxy calls below set the
        // labels for the start and end loading layouts separately.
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
                    	// 下拉刷新数据加载
                    	if(mWSettings == null || mCursorDaily == null){
                			onRefreshComplete();
                			return;
                		}
                		
                		// The code takes the cursor's first row as the newest report, so only
                		// reports between it and now are requested.
                		if(mCursorDaily.moveToFirst()){
                			// 获取第一条即最近一条
                			long lastTime = mCursorDaily.getLong(mCursorDaily.getColumnIndex("datetime"));
                			
                			Calendar c = Calendar.getInstance();
                			long endTime = c.getTimeInMillis();
                			
                			dailySyncRequest(mWSettings.getDid(), lastTime, endTime, true);
                		}else{
                			// 第一次刷新，没有数据条目
                			Calendar c=Calendar.getInstance();
                			long endTime=c.getTimeInMillis();
                			c.add(Calendar.DAY_OF_MONTH, -10);
                			dailySyncRequest(mWSettings.getDid(), c.getTimeInMillis(), endTime, true);
                		}
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    	// 上拉加载数据
                    	if(mWSettings == null || mCursorDaily == null){
                			onRefreshComplete();
                			return;
                		}
                		
                		// The last row is taken as the oldest report; the window ends at its time
                		// and starts ten days before it, so older history is paged in.
                		if(mCursorDaily.moveToLast()){
                			// 获取最后一条即最远一条
                			long firstTime = mCursorDaily.getLong(mCursorDaily.getColumnIndex("datetime"));
                			
                			Calendar c = Calendar.getInstance();
                			c.setTimeInMillis(firstTime);
                			c.add(Calendar.DAY_OF_MONTH, -10);
                			dailySyncRequest(mWSettings.getDid(), c.getTimeInMillis(), firstTime, false);
                		}else{
                			Calendar c = Calendar.getInstance();
                			long endTime = c.getTimeInMillis();
                			c.add(Calendar.DAY_OF_MONTH, -10);
                			dailySyncRequest(mWSettings.getDid(), c.getTimeInMillis(), endTime, false);
                		}
                    }

        });
        
        // The handler is created here, so autoRefresh and setDailyAlarm must only run once the
        // view has been created.
        mHandler = new MyHandler(getActivity());
		return view;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG, "onCreate ======>");
    }
    
    @Override
    public void onDestroy(){
        HealthDayLog.d(TAG, "-->onDestroy");
        super.onDestroy();
        // The cursor outlives the view, so it is closed here rather than in onDestroyView.
        if(mCursorDaily != null) 
        	mCursorDaily.close();
    }
    
    /**
     * Stores new settings; the list is reloaded now only if the fragment is visible, otherwise
     * onResume reloads it later.
     */
    public void updateWSetting(WSettings wSettings){
		mWSettings = wSettings;
		if(isVisible()){
    		updateDaily();
    	}
	}

    public void onResume() {
        HealthDayLog.d(TAG, "-->onResume");
        super.onResume();
        updateDaily();
    }
    
    /**
     * Rebuilds the list for the current device: syncs the checkbox with the stored alarm flag,
     * closes the previous cursor before opening a new one, binds a fresh adapter and then starts a
     * refresh.
     */
    private void updateDaily(){
		if(mWSettings != null){
			mDailyCheck.setEnabled(true);
			mDailyCheck.setChecked(mWSettings.isDailyEnable());
			if(mCursorDaily != null) 
	        	mCursorDaily.close();
			HealthDayLog.d(TAG, "-->updateDaily"+mWSettings.getDid());
			mCursorDaily = HealthControl.getInstance().getDailyReport(mWSettings.getDid());
	        mPullToRefreshListView.setAdapter(new TaskCursorAdapter(getActivity(), mCursorDaily));
	        autoRefresh();
		}else{
			mDailyCheck.setEnabled(false);
		}
	}
    
    /**
     * Puts the list into its refreshing state after 100 ms, posting through the handler so it runs
     * after the adapter set in updateDaily is attached.
     */
    public void autoRefresh(){
    	mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mPullToRefreshListView.setRefreshing(true);
				
			}
		}, 100);
     }
    
    @Override 
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        return super.onContextItemSelected(item); 
    }
    
    @Override 
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.context_menu, menu);
        
    } 

	/**
	 * Opens DailyReportActivity for the tapped report; the id passed as daily_ID is the adapter's
	 * row id, which CursorAdapter takes from the cursor's _id column.
	 */
	@Override
	public void onItemClick(AdapterView parent, View v, int pos, long id) {
		Log.d(TAG, "onItemClick, id is " + id+", pos="+pos);
		Intent intent = new Intent();
        intent.setClass(getActivity(), DailyReportActivity.class);
        Bundle bundle = new Bundle();
		bundle.putLong("daily_ID", id);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Puts the checkbox back to the alarm state stored in mWSettings, undoing the user's click.
	 */
	private void updateDailyAlarm(){
    	mDailyCheck.setChecked(mWSettings.isDailyEnable());
    }
	
	/**
	 * Builds a settings request with did, the daily-alarm command and alarm 1 or 0 from the
	 * checkbox, and posts it as UTF-8 JSON. A JSON or encoding error is logged and nothing is
	 * sent.
	 */
	private void setDailyAlarm(int did, final boolean isCheck){
    	JSONObject jsonObjectBase = null;
		JSONObject jsonObject = null;
		String jsonData="";
		try{
			jsonObjectBase = HealthDayApplication.getBaseJson(Constants.CMD.kAppSettingReq);
			jsonObject = new JSONObject();
			jsonObject.put("did", did);
			jsonObject.put("cmd", Constants.SETTINGS_CMD_DAILY_ALARM);
			jsonObject.put("alarm", mDailyCheck.isChecked()?1:0);
			jsonObjectBase.put("body", jsonObject);
			jsonData = jsonObjectBase.toString();
			HealthDayLog.i(TAG, "setDailyAlarm jsonData="+jsonData);
		}catch(JSONException e){
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		
		StringEntity se = null;
        try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
        
    	// Handler message 1 is queued with an 800 ms delay before posting; each response path
    	// below sends message 2.
    	mHandler.sendEmptyMessageDelayed(1, 800L);
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            	mHandler.sendEmptyMessage(2);
                String jsonData = "";
                // An empty body ends here: no toast is shown and the checkbox is not reset.
                if(responseBody.length > 0){
                    jsonData = new String(responseBody);
                    HealthDayLog.i(TAG, "==setDailyAlarm == onSuccess===="+jsonData);
                    
                    try{
                        JSONObject jsonObject = new JSONObject(jsonData);
                        int result = jsonObject.getInt("status");

                        // Status 0 means accepted: the flag is saved into mWSettings and written
                        // to the database; any other status resets the checkbox.
                        if(result == 0){
                        	mWSettings.setDailyAlarm(isCheck?1:0);
            				HealthControl.getInstance().updateWSettingsByWS(mWSettings);
            				showToast(R.string.set_success);
                        }else{
                        	updateDailyAlarm();
                        	showToast(R.string.set_fail);
                        }
                    }catch(Exception e){
                    	HealthDayLog.e(TAG, e.toString());
                    	showToast(R.string.data_parsing_exception);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
            	HealthDayLog.i(TAG, "=setDailyAlarm=onFailure====");
            	mHandler.sendEmptyMessage(2);
            	updateDailyAlarm();
            }
        });
	}
	
	/**
	 * Binds each cursor row to an item view showing the report's day and status.
	 */
	class TaskCursorAdapter extends CursorAdapter {
    	
		public TaskCursorAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// A DailyReport is built from the cursor's current row for each bind, and its day and
			// status strings fill the two text views.
			DailyReport dailyReport = new DailyReport(cursor);
			
			TextView mDataTimeTxt, mDataTxt;
			mDataTimeTxt = (TextView) view
					.findViewById(R.id.health_data_item_date);
			mDataTxt = (TextView) view.findViewById(R.id.health_data_item_data);

			mDataTimeTxt.setText(dailyReport.getDay());
			mDataTxt.setText(dailyReport.getStatus());
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// attachToRoot is false because the ListView attaches the returned view itself.
			View ret = mFactory.inflate(R.layout.daily_listview_item_layout, parent,
					false);
			return ret;
		}
	 }
	
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Returning true consumes the long press, so no click or context menu follows it.
		showDelDialog(id);
		return true;
	}
	
	/**
	 * Asks for confirmation and deletes the report with this row id from the local database when
	 * OK is pressed.
	 */
	public void  showDelDialog(final long id){
		AlertDialog addDevDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.list_item_delete_txt)
				.setMessage(R.string.delete_todo_tip)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {

								HealthControl.getInstance()
										.deleteDailyById(id);
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						}).create();
		addDevDialog.show();
	}
	
	public void onRefreshComplete(){
		mPullToRefreshListView.onRefreshComplete();
	}
	
	/**
	 * Requests daily reports for a device between two millisecond times and stores any returned
	 * list through successSyncDaily.
	 */
	public void dailySyncRequest(int did, long startTime, long entTime, final boolean down) {
		JSONObject jsonObjectBase = null;
		JSONObject jsonObject = null;
		String jsonData="";
		try{
			jsonObjectBase = HealthDayApplication.getBaseJson(Constants.CMD.kAppGetDevUserHealthByDayReq);
			jsonObject = new JSONObject();
			jsonObject.put("did", did);
			// The server takes st and et in seconds, so milliseconds are divided by 1000, e.g.
			// 1,700,000,000,000 ms becomes 1,700,000,000.
			jsonObject.put("st", startTime/1000);
			jsonObject.put("et", entTime/1000);
			jsonObject.put("c", 0);
			jsonObject.put("e", 10);
			jsonObject.put("s", 0);
			jsonObjectBase.put("body", jsonObject);
			jsonData = jsonObjectBase.toString();
			HealthDayLog.i(TAG, "==dailySyncRequest=jsonData=>"+jsonData);
		}catch(JSONException e){
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		
		StringEntity se = null;
        try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            	// The indicator is ended before parsing, so it stops even if the body is empty or
            	// malformed.
            	onRefreshComplete();
            	String jsonData = "";
                
                if(responseBody.length > 0){
                    jsonData = new String(responseBody);
                    HealthDayLog.i(TAG, "dailySyncRequest==onSuccess===="+jsonData);
                    
                    try{
                        JSONObject jsonObject = new JSONObject(jsonData);
                        int result = jsonObject.getInt("status");

                        if(result == 0){
                        	JSONObject body = jsonObject.getJSONObject("body");
                        	// A body without a list, or with a null list, means nothing new; parse
                        	// errors below are ignored.
                        	if(!body.has("list") || body.isNull("list")){
                        		return;
                        	}
                        	JSONArray data = body.getJSONArray("list");
                        	successSyncDaily(data);
                        }
                    }catch(Exception e){
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
            	HealthDayLog.i(TAG, "==onFailure====");
            	onRefreshComplete();
            }
        });
	}
	
	/**
	 * Parses the JSON array into DailyReport objects with fastjson and adds each to the database
	 * in order; on an exception, reports already added stay stored and the rest are skipped.
	 */
	public void successSyncDaily(JSONArray jsonArray) {
		List<DailyReport> tmpDailyReportList;
		if(jsonArray == null)
			return ;
		try{
			tmpDailyReportList = JSON.parseObject(jsonArray.toString(), new TypeReference<List<DailyReport>>(){});
			for(int i=0; i<tmpDailyReportList.size(); i++){
				HealthDayLog.i(TAG, "===="+String.valueOf(tmpDailyReportList.get(i)));
				HealthControl.getInstance().addDailyReport(tmpDailyReportList.get(i));
			}

		}catch(Exception e){
			HealthDayLog.e(TAG, "===successSyncDaily error==="+e.toString());
		}
    }
}
