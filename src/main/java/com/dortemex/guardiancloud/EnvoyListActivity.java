/*
 * Shows a list of envoys handed in through the intent and, when one is tapped, fetches that
 * envoy's full record from the app server and opens BuyEnvoyActivity with it. onCreate requires
 * both the "EnvoyList" and "IMEI" extras and otherwise finishes at once. The inner adapter renders
 * rows straight from envoyList. A tap goes onItemClick → getEnvoyInfo, which posts a JSON request
 * asynchronously. A reply with status 0 goes to successGetEnvoy, which parses the body into an
 * EnvoyModel, stamps it with the requested uid and the IMEI, and starts the next screen.
 */
package com.dortemex.guardiancloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.envoy.BuyEnvoyActivity;
import com.dortemex.guardiancloud.envoy.EnvoyModel;
import com.dortemex.guardiancloud.util.ImageUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class EnvoyListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private List<EnvoyModel> envoyList;
	private ListView lv_envoys;
	private String[] sexArray;
	private String imei;
	private EnvoyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras must be present; otherwise the activity finishes without setting envoyList
		// or the adapter.
		if (getIntent().hasExtra("EnvoyList") && getIntent().hasExtra("IMEI")) {
			// Unchecked cast: the sender must have put a Serializable List of EnvoyModel under
			// this key.
			envoyList = (List<EnvoyModel>) getIntent().getSerializableExtra("EnvoyList");
			imei = getIntent().getStringExtra("IMEI");
			setContentView(R.layout.activity_envoylist);
			View view = initActionbar(R.layout.custom_actionbar_select_layout);
			TextView welcomTxt = (TextView) view.findViewById(R.id.custom_actionbar_title);
			welcomTxt.setText(R.string.special_envoy);
			ImageView btnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EnvoyListActivity.this.finish();
				}
			});
			Spinner envoy_sp = (Spinner) view.findViewById(R.id.select_sp);
			// The shared select-style action bar layout is reused here with its spinner hidden.
			envoy_sp.setVisibility(View.GONE);
			// getView indexes this array with envoy.getSex(), so every sex value must be a valid
			// index into it.
			sexArray = getResources().getStringArray(R.array.wearer_sex_array);
			lv_envoys = (ListView)findViewById(R.id.lv_envoys);
			adapter = new EnvoyAdapter();
			lv_envoys.setAdapter(adapter);
			lv_envoys.setOnItemClickListener(this);
		} else {
			EnvoyListActivity.this.finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter shows envoyList in list order, so the clicked position indexes envoyList
		// directly.
		EnvoyModel envoyModel = envoyList.get(position);
		getEnvoyInfo(envoyModel.getId());
	}
	
	private class EnvoyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return envoyList.size();
		}

		@Override
		public Object getItem(int position) {
			return envoyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, not envoy ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are looked up only when a row is first inflated; recycled rows get their
			// holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_envoylist, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
				holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
				holder.tv_service_num = (TextView) convertView.findViewById(R.id.tv_service_num);
				holder.tv_service_center = (TextView) convertView.findViewById(R.id.tv_service_center);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			EnvoyModel envoy = envoyList.get(position);
			// A null photo falls back to the bundled default image; otherwise ImageUtil loads it
			// into the row.
			if (envoy.getPhoto() != null) {
				ImageUtil.getInstance().loadImage(EnvoyListActivity.this, envoy.getPhoto(), holder.img);
			} else {
				holder.img.setImageResource(R.drawable.default_man_img);
			}
			holder.tv_name.setText(envoy.fullname);
			holder.tv_sex.setText(sexArray[envoy.getSex()]);
			// An age of 0 is shown as blank text rather than "0".
			holder.tv_age.setText(envoy.getAge() == 0 ? "" : "" + envoy.getAge());
			holder.tv_service_num.setText(getString(R.string.service_num_man, "" + envoy.getNum()));
			holder.tv_service_center.setText(getString(R.string.service_center_place) + envoy.fulladdress);
			// The service-centre text is filled in but the view is always hidden.
			holder.tv_service_center.setVisibility(View.GONE);
			return convertView;
		}

		class ViewHolder {
			ImageView img;
			TextView tv_name;
			TextView tv_sex;
			TextView tv_age;
			TextView tv_service_num;
			TextView tv_service_center;
		}
	}
	
	/**
	 * Builds a request of the form base-json plus {"body":{"uid":envoyUid}} for the info command.
	 * The reply arrives later on the handler, after the synchronized block has ended.
	 */
	public synchronized void getEnvoyInfo(final int envoyUid) {
		
		String jsonData;
		try {
			JSONObject jsonParamObj = HealthDayApplication.getBaseJson(Constants.CMD.kAppGetEnvoyInfoReq);
			JSONObject jsonBodyObj = new JSONObject();
			jsonBodyObj.put("uid", envoyUid);
			jsonParamObj.put("body", jsonBodyObj);
			jsonData = jsonParamObj.toString();
			HealthDayLog.i("EnvoyListActivity", "==getEnvoyInfo=jsonData=>" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e("EnvoyListActivity", e.toString());
			return;
		}
		StringEntity se;
		try {
			// The one-argument constructor is used, so the library's default charset applies to
			// the body.
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e("EnvoyListActivity", e.toString());
			return;
		}
		HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// An empty body, or a reply whose status is not 0, is dropped without any message.
				// Only JSON parse errors show a toast.
				if(responseBody.length > 0) {
					String jsonContent = new String(responseBody);
					HealthDayLog.i("EnvoyListActivity", "==onSuccess====" + jsonContent);
					try {
						JSONObject jsonObj = new JSONObject(jsonContent);
						int status = jsonObj.getInt("status");
						if(status == 0){
							// The requested uid is passed along so the parsed model can be given
							// the id that was clicked.
							successGetEnvoy(envoyUid, jsonObj.getJSONObject("body"));
						}
					} catch( JSONException e1) {
						showToast(getString(R.string.data_parsing_exception) + e1.toString());
						HealthDayLog.e("EnvoyListActivity", "========e1===" + e1.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i("EnvoyListActivity", "==onFailure====" + error.toString());
			}
		});
	}
	
	/**
	 * A null body returns silently and opens nothing.
	 */
	public void successGetEnvoy(int envoyUid, JSONObject envoyObject) {
		if(envoyObject == null) {
			return;
		}
		try {
			// fastjson maps the body's fields onto a new EnvoyModel.
			EnvoyModel envoyModel = JSON.parseObject(envoyObject.toString(),
					EnvoyModel.class);
			// The id is overwritten with the requested uid, whatever the body contains.
			envoyModel.setId(envoyUid);
			Intent intent = new Intent();
			intent.setClass(EnvoyListActivity.this, BuyEnvoyActivity.class);
			Bundle buybundle = new Bundle();
			// The IMEI is copied only when non-null, so BuyEnvoyActivity receives it through the
			// model rather than as its own extra.
			if (imei != null)
				envoyModel.setImei(imei);
			buybundle.putSerializable("EnvoyModel", envoyModel);
			intent.putExtras(buybundle);
			startActivity(intent);
		} catch (Exception e1) {
			showToast(getString(R.string.data_parsing_exception) + e1.toString());
			HealthDayLog.e("EnvoyListActivity", e1.toString());
		}
		return;
	}
}
