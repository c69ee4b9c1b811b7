/*
 * Shows the profile of one envoy and lists the goods that can be bought for that envoy's account.
 * The envoy arrives as a serialized EnvoyModel in the fragment arguments. onCreateView fills the
 * profile views, then builds the adapter and handler before getEvGoods posts a JSON request. The
 * response fills mEvGoodsList, which the adapter reads directly. Tapping a row's buy view opens
 * OrderPayAvitivty with that goods item and the model, after the resolved IMEI has been written
 * into the model.
 */
package com.dortemex.guardiancloud.envoy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.envoy.EnvoyModel;
import com.dortemex.guardiancloud.envoy.EnvoyOrder;
import com.dortemex.guardiancloud.envoy.EvGoods;
import com.dortemex.guardiancloud.fragment.BaseFragment;
import com.dortemex.guardiancloud.service.HealthDayService;
import com.dortemex.guardiancloud.util.ImageUtil;
import com.dortemex.guardiancloud.wallet.OrderPayAvitivty;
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

/**
 * 查看保姆费用及购买
 *
 */
public class EnvoyBuyFragment extends BaseFragment {
	private final static String TAG = "EnvoyBuyFragment";
	private static float PRICE=0;
	EnvoyModel mEnvoyModel;
	
	ImageView headImg,addImg,delImg;
	TextView envoy_name,envoy_sex,envoy_age,envoy_service_num,community_txt;
	TextView nation_txt,native_place_txt,degree_edu_txt,work_study_unit_txt,special_skill_txt,interests_txt;
	TextView gotoPayTxt,moneyTxt,monthTxt,serviceStartTimeTxt,serviceEndTimeTxt;
	Spinner memberSp;
	
	RatingBar service_star;
	
	String accountId;
	String serviceNumManStr;
	
	/**
	 * The IMEI handed to the payment screen. It comes from the model, or from the current user
	 * when the model's value is empty.
	 */
	String useImei=null;
	String imeienddate=null;	
	
	RequestHandle mRequestHandle;
	
	List<EnvoyOrder> envoyOrderList=new ArrayList<EnvoyOrder>();
	/**
	 * The adapter's backing list. getEvGoods clears it before each request and the success
	 * callback appends to it.
	 */
	private ArrayList<EvGoods> mEvGoodsList=new ArrayList<EvGoods>();//商品列表
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The stored user id, or null when the preference is absent.
		accountId=Util.getPrefKeyValue("userid", null);
		Bundle bundle = getArguments();
		mEnvoyModel=new EnvoyModel();
		// Without arguments there is no envoy to show, so the host activity is finished and no
		// view is returned.
		if(bundle!=null){
			mEnvoyModel=(EnvoyModel)bundle.getSerializable("EnvoyModel");
			useImei=mEnvoyModel.getImei();
			imeienddate=mEnvoyModel.getImeienddate();
			HealthDayLog.i(TAG, "===mEnvoyModel==" + mEnvoyModel);
			// An empty or null IMEI on the envoy falls back to the IMEI of the service's current
			// user.
			if(TextUtils.isEmpty(useImei)){
				useImei=HealthDayService.getInstance().getCurrentUser().getImei();
			}

			// A format string that later receives the envoy's service count.
			serviceNumManStr=getActivity().getString(R.string.service_num_man);
		}else{
			getActivity().finish();
			return null;
		}
		View view=inflater.inflate(R.layout.fragment_envoy_buy, null);
		headImg=(ImageView)view.findViewById(R.id.img);
		String headUrl=mEnvoyModel.getPhoto();
		// Only a null URL selects the default drawable. An empty string is still passed to the
		// loader.
		if(headUrl!=null){
			ImageUtil.getInstance().loadImage(getActivity(), headUrl, headImg);
		}else{
			headImg.setImageResource(R.drawable.default_man_img);
		}

		envoy_name=(TextView)view.findViewById(R.id.envoy_name);
		envoy_name.setText(mEnvoyModel.getFullname());
		
		envoy_sex=(TextView)view.findViewById(R.id.envoy_sex);
		String[] sexArray = getResources().getStringArray(R.array.wearer_sex_array);
		// The sex value is used directly as an index into the string array, so it must lie within
		// that array's bounds. For example, 0 selects the first entry.
		envoy_sex.setText(sexArray[mEnvoyModel.getSex()]);

		envoy_age=(TextView)view.findViewById(R.id.envoy_age);
		String ageInfo=getString(R.string.age_info_txt);
		envoy_age.setText(String.format(ageInfo, mEnvoyModel.getAge()));
		
		service_star=(RatingBar)view.findViewById(R.id.service_star);
		// Dividing by 20 maps the score onto five stars. For example, a score of 80 shows 4 stars
		// and 100 shows 5.
		service_star.setRating(mEnvoyModel.getScore()/20);
		
		envoy_service_num=(TextView)view.findViewById(R.id.envoy_service_num);
		envoy_service_num.setText(String.format(serviceNumManStr, mEnvoyModel.getNum()));

		community_txt=(TextView)view.findViewById(R.id.community_txt);
		community_txt.setText(mEnvoyModel.getFulladdress());

		lv_ev_goods=(ListView)view.findViewById(R.id.lv_ev_goods);
		// The adapter is created before getEvGoods runs, because the response callback notifies
		// evGoodsAdapter.
		lv_ev_goods.setAdapter(evGoodsAdapter=new EvGoodsAdapter());

		// The handler must exist before getEvGoods, which sends message 1 to it immediately.
		mHandler = new MyHandler(getActivity());
		getEvGoods();
		return view;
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
	}

    private void getEvGoods() {
    	// Clearing the list avoids duplicate rows when the goods are fetched again. The adapter is
    	// not notified here; it is notified only when a response is handled.
    	mEvGoodsList.clear();
        HealthDayLog.i(TAG, "getEvGoods(), "+mEnvoyModel.account);
        
    	// The command id goes into the mall base JSON, and the body carries only the envoy's
    	// account under "account".
    	int cmdId=12345;
		String jsonData=null;
		try {
			JSONObject json = HealthDayApplication.getMallBaseJson(cmdId);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("account",mEnvoyModel.account);
			json.put("body", jsonObject);
			jsonData =json.toString();
			HealthDayLog.i(TAG, "==getEvGoods=jsonData=>"+jsonData);
		} catch (JSONException e) {
			// When building the JSON or the entity fails, the method returns before any handler
			// message is sent or any request is made.
			HealthDayLog.e(TAG, "==make json data error==>" + e.toString());
			return;
		}
		StringEntity se;
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, "==make StringEntity error==>" + e.toString());
			return;
		}
		HealthDayLog.i(TAG, "==priceRequest==post======>");
		// Message 1 is sent before posting, and both callbacks send message 2 when the response
		// arrives.
		mHandler.sendEmptyMessage(1);
		mRequestHandle = HttpUtil.post(getActivity(), "https://mall-service.example/mall/apk/m1/evgoods.php", se, "application/json",
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						mHandler.sendEmptyMessage(2);
						// An empty response body leaves the list unchanged.
						if (responseBody.length > 0) {
							String response = new String(responseBody);
							HealthDayLog.i(TAG, "==onSuccess====" + response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								String status=jsonObject.getString("status");
								// The status is compared as the string "1". Any other status, or a
								// count "c" of zero or less, leaves the list empty.
								if("1".equals(status)){
									JSONObject body=jsonObject.getJSONObject("body");
									int c=body.getInt("c");
									if(c>0){
										JSONArray list=body.getJSONArray("list");
										for(int i=0;i<list.length();i++){
											JSONObject obj=list.getJSONObject(i);
											final EvGoods evGoods=new EvGoods();
											// Each field is read with getString, which throws when
											// the key is absent. That stops the loop at the first
											// incomplete item.
											evGoods.goods_sn=obj.getString("goods_sn");
											evGoods.goods_name=obj.getString("goods_name");
											evGoods.goods_desc_type=obj.getString("goods_desc_type");
											evGoods.goods_desc=obj.getString("goods_desc");
											evGoods.goods_pic=obj.getString("goods_pic");
											evGoods.market_price=obj.getString("market_price");
											evGoods.goods_price=obj.getString("goods_price");
											evGoods.provider_name=obj.getString("provider_name");
											evGoods.provider_type=obj.getString("provider_type");
											evGoods.goods_company=obj.getString("goods_company");
											evGoods.goods_company_n=obj.getString("goods_company_n");
											evGoods.goods_company_per=obj.getString("goods_company_per");
											evGoods.cat_id=obj.getString("cat_id");
											mEvGoodsList.add(evGoods);
										}
										// Notifying the adapter and then recomputing the height
										// makes the ListView's height reflect the rows just added.
										evGoodsAdapter.notifyDataSetChanged();
										Util.setListViewHeightBasedOnChildren(lv_ev_goods);
									}
								}
							} catch (Exception e1) {
								// Any parse error, including a missing field on one item, ends the
								// loop. Items added before the error stay in the list, and the
								// adapter is notified about them.
								evGoodsAdapter.notifyDataSetChanged();
								// The height is recomputed only while the fragment is still
								// attached to an activity.
								if (getActivity() != null) {
									Util.setListViewHeightBasedOnChildren(lv_ev_goods);
								}
								showToast(e1.toString());
								 HealthDayLog.e(TAG, "========e1===" + e1.toString());
							}

						}

					}

					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "==onFailure====" + error.toString());
						mHandler.sendEmptyMessage(2);
						// On network failure, a toast is shown and the list stays as it was after
						// clearing.
						showToast(R.string.network_connect_error_txt);
					}
				});

	}
    
    private ListView lv_ev_goods;
    EvGoodsAdapter evGoodsAdapter;
	/**
	 * Reads mEvGoodsList from the enclosing fragment, so its count and items are always the
	 * current shared list.
	 */
	private class EvGoodsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mEvGoodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return mEvGoodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row is inflated only when no recycled view is given. Otherwise, the ViewHolder
			// stored in the tag is reused to skip findViewById.
			if (null == convertView) {
				convertView = View.inflate(getActivity(), R.layout.item_ev_goods,null);
				viewHolder = new ViewHolder();
				viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				viewHolder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
				viewHolder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
				viewHolder.tv_buy = (TextView) convertView.findViewById(R.id.tv_buy);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final EvGoods evGoods=mEvGoodsList.get(position);
			// The image is loaded on every bind, because a recycled row may still hold the
			// previous item's picture.
			ImageUtil.getInstance().loadImage(getActivity(),evGoods.goods_pic,
					viewHolder.iv_pic);
			viewHolder.tv_goods_name.setText(evGoods.goods_name);
			// The price and unit are joined with "元/". For example, a price of "99" and unit "月"
			// show as "99元/月".
			viewHolder.tv_goods_price.setText(evGoods.goods_price + "元/" + evGoods.goods_company);

			// A new listener is set on every bind so that it captures this position's evGoods and
			// not a recycled row's item.
			viewHolder.tv_buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							OrderPayAvitivty.class);
					intent.putExtra("EV_GOODS", evGoods);
					// The resolved IMEI is written into the shared model before the model is put
					// into the intent, so the payment screen receives it.
					mEnvoyModel.setImei(useImei);
					intent.putExtra("EV_MODEL", mEnvoyModel);
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView iv_pic;
			TextView tv_goods_name;
			TextView tv_goods_price;
			TextView tv_buy;
		}
	}
}
