/*
 * Shows a pull-to-refresh list of envoys fetched from the app server, and lets the user call one
 * or open a purchase screen for one. Each resume empties the list and, after a short delay, starts
 * a refresh. successSyncEnvoyList parses the reply into EnvoyModel objects and puts the same
 * objects into this fragment's list and into MyEnvoyActivity's static list and map. TaskAdapter
 * reads the fragment's list directly, so every change to it is followed by notifyDataSetChanged.
 * mHandler is created in onCreateView, which must run before autoRefresh posts through it.
 */
package com.dortemex.guardiancloud.envoy.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.dortemex.guardiancloud.envoy.BuyEnvoyActivity;
import com.dortemex.guardiancloud.envoy.EnvoyModel;
import com.dortemex.guardiancloud.envoy.MyEnvoyActivity;
import com.dortemex.guardiancloud.fragment.BaseFragment;
import com.dortemex.guardiancloud.util.ImageUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnvoyMineFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	private static final String TAG = "EnvoyMineFragment";
	private LayoutInflater mFactory;
	TaskAdapter mTaskAdapter;
	/**
	 * Shared by reference with TaskAdapter; it is cleared on each resume and refilled only by
	 * successSyncEnvoyList.
	 */
	List<EnvoyModel> envoyModelList;
	PullToRefreshListView mPullToRefreshListView;
	/**
	 * Handle of the latest server request, kept so that destroying the fragment or opening an item
	 * can cancel it; each new request overwrites it.
	 */
	RequestHandle mRequestHandle;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		HealthDayLog.i(TAG, "=onCreateView()====");
		View view = inflater.inflate(R.layout.fragment_envoy_select, null);
		mFactory = LayoutInflater.from(getActivity());
		envoyModelList= new ArrayList<>();
		mPullToRefreshListView = (PullToRefreshListView)view.findViewById(R.id.pull_listview);
		mPullToRefreshListView.setVerticalScrollBarEnabled(true);
		mPullToRefreshListView.setOnItemClickListener(this);
		// The adapter receives this same list object, not a copy, so later clear and add calls
		// change what it shows.
		mTaskAdapter = new TaskAdapter(envoyModelList);
		mPullToRefreshListView.setAdapter(mTaskAdapter);
		// Only pulling down from the top starts a refresh, and the three labels below apply to
		// that start header only.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开刷新数据");
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				envoyModelSyncRequest();	
			}
		});
		// Created here because autoRefresh posts through it; BaseFragment.onDestroy later clears
		// its queue and any dialog.
		mHandler = new MyHandler(getActivity());
		return view;
	}
	
	public void autoRefresh(){
		// setRefreshing(true) shows the refresh header and makes the library call the listener set
		// in onCreateView, so this post, run 100 ms later on the handler's thread, is what starts
		// envoyModelSyncRequest after a resume.
		this.mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.setRefreshing(true);
			}
		},100);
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
		// BaseFragment's onDestroy runs first and clears the handler and dialog; then any request
		// still in flight is cancelled so its reply is not processed.
		super.onDestroy();
		if(mRequestHandle != null) {
			mRequestHandle.cancel(true);
		}
	}
	
	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		// Emptying the list first means no stale rows are shown while the refresh started by
		// autoRefresh is pending.
		envoyModelList.clear();
		mTaskAdapter.notifyDataSetChanged();
		autoRefresh();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HealthDayLog.i(TAG, "=onItemClick====");
		// Stopping a pending refresh keeps its reply from clearing and refilling the lists while
		// the chosen model is handed on; onRefreshComplete then hides the header.
		if(mRequestHandle != null) {
			mRequestHandle.cancel(true);
		}
		onRefreshComplete();
		// The id equals the adapter position because TaskAdapter.getItemId returns the position,
		// so it indexes envoyModelList directly.
		EnvoyModel envoyModel = envoyModelList.get((int)id);
		// This clears the imei on the very object that MyEnvoyActivity's static list and map also
		// hold, since all three share the same instances.
		envoyModel.setImei(null);
		Intent intent = new Intent();
		intent.setClass(getActivity(), BuyEnvoyActivity.class);
		Bundle bundle = new Bundle();
		// BuyEnvoyActivity receives the model as a Serializable extra under the key "EnvoyModel".
		bundle.putSerializable("EnvoyModel", envoyModel);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Built in onCreateView while the fragment is attached, because the constructor reads strings
	 * and resources through the fragment and its activity.
	 */
	class TaskAdapter extends BaseAdapter{
		List<EnvoyModel> envoyModelList;
		MyOnClickListener mMyOnClickListener;
		String serviceCenterPlaceStr;
		String serviceNumManStr;
		String[] sexArray;
		public TaskAdapter(List<EnvoyModel> envoyModelList){
			this.envoyModelList= envoyModelList;
			serviceCenterPlaceStr = getString(R.string.service_center_place);
			serviceNumManStr = getActivity().getString(R.string.service_num_man);
			// One listener instance serves every row; each row's model travels in the view tag.
			mMyOnClickListener= new MyOnClickListener();
			sexArray = getResources().getStringArray(R.array.wearer_sex_array);
		}
		
		@Override
		public int getCount() {
			return envoyModelList.size();
		}

		@Override
		public Object getItem(int position) {
			return envoyModelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = mFactory.inflate(R.layout.envoy_select_item, parent, false);
			}
			EnvoyModel envoyModel= this.envoyModelList.get(position);
			TextView mNameTxt = (TextView)convertView.findViewById(R.id.name_text);
			TextView mAgeTxt = (TextView)convertView.findViewById(R.id.age_text);
			TextView mSexTxt = (TextView)convertView.findViewById(R.id.sex_text);
			RatingBar mServiceStar = (RatingBar)convertView.findViewById(R.id.service_star);
			TextView envoy_service_num = (TextView)convertView.findViewById(R.id.envoy_service_num);
			TextView  mServiceAddressTxt = (TextView)convertView.findViewById(R.id.service_address);
			ImageView  imageView = (ImageView)convertView.findViewById(R.id.img);
			ImageView call_envoy_img = (ImageView)convertView.findViewById(R.id.call_envoy_img);
			// Tagging the call icon with this row's model is how MyOnClickListener knows whom to
			// call; recycled views get the new tag here.
			call_envoy_img.setTag(envoyModel);
			call_envoy_img.setOnClickListener(mMyOnClickListener);
			mNameTxt.setText(envoyModel.getFullname());
			String headUrl = envoyModel.getPhoto();
			if(headUrl!= null){
				ImageUtil.getInstance().loadImage(EnvoyMineFragment.this.getActivity(), headUrl, imageView);
			}else {
				// Setting the default image explicitly keeps a recycled row from showing the
				// previous envoy's photo.
				imageView.setImageResource(R.drawable.default_man_img);
			}
			// Concatenating with an empty string builds a String, so the CharSequence overload of
			// setText is used.
			mAgeTxt.setText(""+envoyModel.getAge());
			// A sex value of 1 picks the second entry of wearer_sex_array; any other value,
			// including 0, picks the first.
			mSexTxt.setText(envoyModel.getSex()==1?sexArray[1]:sexArray[0]);
			// The score is divided by 20 for the star bar, so a score of 90 shows 4.5 stars and
			// 100 shows 5.
			mServiceStar.setRating((float)envoyModel.getScore()/20);
			envoy_service_num.setText(String.format(serviceNumManStr,envoyModel.getNum()));
			mServiceAddressTxt.setText(serviceCenterPlaceStr+": "+envoyModel.getFulladdress());
			return convertView;
		}
		
		class MyOnClickListener implements View.OnClickListener{
			@Override
			public void onClick(View view) {
				EnvoyModel envoyModel= (EnvoyModel)view.getTag();
				if(envoyModel != null){
					// ACTION_CALL dials the envoy's phone number at once rather than opening the
					// dialer; a view without a model tag does nothing.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + envoyModel.getPhone()));
					startActivity(intent);
				}
			}
		}
	}
	
	public void updateData(){
		mTaskAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Posts the base JSON with an empty body to the app server as application/json. Both callbacks
	 * end the refresh animation, and only a reply with status 0 and a non-null list reaches
	 * successSyncEnvoyList. Empty replies and other statuses leave the list as it was.
	 */
	public synchronized void envoyModelSyncRequest(){
		HealthDayLog.i(TAG, "envoyModelSyncRequest()");
		mTaskAdapter.notifyDataSetChanged();
		String jsonData= "";
		try {
			JSONObject jsonObject =HealthDayApplication.getBaseJson(79);
			jsonObject.put("body", "");
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "==envoyModelSyncRequest=jsonData=>"+jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, "==make json data error==>"+e.toString());
			return;
		}
		StringEntity se = null; 
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, "==make StringEntity error==>"+e.toString());
			return;
		}
		mRequestHandle = HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				// The header is hidden before parsing, so it stops even when the reply is empty or
				// malformed.
				EnvoyMineFragment.this.onRefreshComplete();
				if(responseBody.length>0){
					String response = new String(responseBody);
					HealthDayLog.i(TAG, "==onSuccess===="+response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						int status = jsonObject.getInt("status");
						if(status == 0){
							JSONObject body = jsonObject.getJSONObject("body");
							// A missing or null list counts as no change, not as an empty result.
							if(body .has("list")&&!body.isNull("list")){
								JSONArray data= body.getJSONArray("list");
								successSyncEnvoyList(data);
							}
						}
					} catch (JSONException e1) {
						HealthDayLog.e(TAG, "========e1==="+e1.toString());
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "==onFailure===="+error.toString());
				EnvoyMineFragment.this.onRefreshComplete();
			}
		});
	}
	/**
	 * Replaces the list with the parsed reply, and a null array leaves everything untouched.
	 * fastjson maps the JSON array straight to EnvoyModel objects, and envoyModelMap, keyed by
	 * envoyid, filters repeats.
	 */
	public void successSyncEnvoyList(JSONArray jsonArray){
		if(jsonArray!= null){
			// This list and the shared list and map are cleared before parsing; a parse failure
			// leaves an empty list.
			envoyModelList.clear();
			MyEnvoyActivity.envoyModelList.clear();
			MyEnvoyActivity.envoyModelMap.clear();
			try {
				List<EnvoyModel> tmpEnvoyModelList= JSON.parseObject(jsonArray.toString(),new TypeReference<List<EnvoyModel>>() {});	
				// For ids 5, 7, 5 in that order, the map gets 5 and 7, and all three collections
				// end with two models in reply order.
				for(int i=0;i< tmpEnvoyModelList.size();i++){
					EnvoyModel tmpEnvoyModel= tmpEnvoyModelList.get(i);
					// An envoy listed twice in the reply is kept once.
					if(MyEnvoyActivity.envoyModelMap.get(tmpEnvoyModel.getEnvoyid())==null){
						MyEnvoyActivity.envoyModelMap.put(tmpEnvoyModel.getEnvoyid(), tmpEnvoyModel);
						MyEnvoyActivity.envoyModelList.add(tmpEnvoyModel);
						envoyModelList.add(tmpEnvoyModel);
					}
				}
			} catch (Exception e1) {
				HealthDayLog.e(TAG, "===successSyncTrainList error==="+e1.toString());
			}
			// Runs even after a parse error, so the adapter then shows the emptied list.
			mTaskAdapter.notifyDataSetChanged();
		}
	}
}
