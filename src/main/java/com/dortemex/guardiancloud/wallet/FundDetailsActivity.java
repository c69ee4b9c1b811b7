/*
 * Shows a paged list of account fund records that the user can pull to refresh, fetched from the
 * mall service. onCreate sets up the list and its refresh listener, then makes the first request.
 * getMoreFundDetails posts a JSON body carrying endTime. Its success handler appends the parsed
 * FundDetail rows to data, moves endTime past the last row and tells DetailAdapter to redraw.
 * Pulling down clears data and resets endTime to the current time before fetching, while pulling
 * up fetches with the endTime left by the last page, so the listener, the network callback and the
 * adapter all share data and endTime.
 */
package com.dortemex.guardiancloud.wallet;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortemex.guardiancloud.BaseActivity;
import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.util.ImageUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundDetailsActivity extends BaseActivity{
	private static final String TAG = "FundDetailsActivity";
	/**
	 * Rows in display order: the adapter reads them, the success callback appends to them and a
	 * pull-down empties them.
	 */
	private ArrayList<FundDetail> data = new ArrayList<FundDetail>();
	private DetailAdapter adapter;
	private PullToRefreshListView pull_listview;
	/**
	 * Time cursor sent as "et" in every request; it starts at the moment the activity is created,
	 * is reset on pull-down and moves after each non-empty page.
	 */
	private long endTime = new Date().getTime();
	private String accountId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fund_details);
		
		ActionBar aBar = getActionBar();
        LayoutInflater aInflater = getLayoutInflater();
        View aView = aInflater.inflate(R.layout.custom_actionbar_layout, null);
        TextView actionbarTitle = (TextView) aView.findViewById(R.id.custom_actionbar_title);
        actionbarTitle.setText(R.string.assets_details);
        ImageView btnBack = (ImageView) aView.findViewById(R.id.custom_actionbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FundDetailsActivity.this.finish();
            }
        });
        aBar.setCustomView(aView);
        // The second call sets the same view again, with params that stretch it over the whole bar
        // and centre it.
        aBar.setCustomView(aView, new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,Gravity.CENTER));
        // setDisplayOptions with only DISPLAY_SHOW_CUSTOM clears the other display flags, so the
        // bar shows just the custom view with its own title and back button.
        aBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        aBar.setDisplayShowCustomEnabled(true);
        aBar.setDisplayShowHomeEnabled(false);
		
		pull_listview = (PullToRefreshListView) findViewById(R.id.pull_listview);
		pull_listview.setVerticalScrollBarEnabled(true);
		pull_listview.setOnCreateContextMenuListener(this);
		pull_listview.setAdapter(adapter = new DetailAdapter());
		// BOTH allows pulls at the top and the bottom; the proxies with (true, false) label the
		// top header and those with (false, true) label the bottom footer.
		pull_listview.setMode(Mode.BOTH);
		pull_listview.getLoadingLayoutProxy(true, false).setPullLabel("下拉加载数据");
		pull_listview.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
		pull_listview.getLoadingLayoutProxy(true, false).setReleaseLabel("松开获取数据");
		pull_listview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载数据");
		pull_listview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		pull_listview.getLoadingLayoutProxy(false, true).setReleaseLabel("松开获取数据");
		pull_listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Emptying and notifying before the request clears the screen at once, and endTime
				// goes back to now so paging starts over from the current time.
				data.clear();
				adapter.notifyDataSetChanged();
				endTime = new Date().getTime();
				getMoreFundDetails();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Keeps the endTime left by the last successful page, so the request continues
				// after the rows already shown.
				getMoreFundDetails();
			}
		});
		
		accountId = Util.getPrefKeyValue("userid", null);
		getMoreFundDetails();
	}
	
	private class DetailAdapter extends BaseAdapter{
		/**
		 * One formatter and one Date object are reused for every row instead of being created per
		 * call; getView is called on the UI thread.
		 */
		private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		private Date date = new Date();
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null ) {
				holder = new ViewHolder();
				convertView = View.inflate(FundDetailsActivity.this.mContext, R.layout.item_fund_detail, null);
				holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			FundDetail fundDetail = data.get(position);
			ImageUtil.getInstance().loadImage(FundDetailsActivity.this, fundDetail.pic, holder.iv_pic);
			holder.tv_desc.setText(fundDetail.change_desc);
			
			// For change_type "1", status "0", "1" and "-1" each select a label; for every other
			// change_type the status text is cleared.
			if("1".equals(fundDetail.change_type)){//提现
				if("0".equals(fundDetail.status)){
					holder.tv_status.setText("正在处理中");
				} else if("1".equals(fundDetail.status)){
					holder.tv_status.setText("已提现");
				} else if("-1".equals(fundDetail.status)){
					holder.tv_status.setText("提现不成功");
				}
			} else {
				holder.tv_status.setText("");
			}
			
			// change_time is read as epoch milliseconds and shown as yyyy-MM-dd HH:mm in the
			// device's default locale and time zone.
			date.setTime(fundDetail.change_time);
			holder.tv_time.setText(sdf.format(date));
			holder.tv_money.setText(fundDetail.show_money);
			// Only is_pay "1" gets black text; any other value, null included, gets the income
			// colour.
			if("1".equals(fundDetail.is_pay)){
				holder.tv_money.setTextColor(getResources().getColor(R.color.black));
			} else {
				holder.tv_money.setTextColor(getResources().getColor(R.color.income));
			}
			
			return convertView;
		}
		
		class ViewHolder {
			ImageView iv_pic;
			TextView tv_desc;
			TextView tv_status;
			TextView tv_time;
			TextView tv_money;
		}
	}

	
	/**
	 * Builds the request from the base JSON plus a body holding endTime, then posts it
	 * asynchronously. If building the JSON or the entity fails, it logs and returns without
	 * calling onRefreshComplete.
	 */
	private void getMoreFundDetails(){
		HealthDayLog.i(TAG, "getFundDetails()");
		String myCodeSend;
		try {
			JSONObject json = HealthDayApplication.getMallBaseJson(12345);
			JSONObject jsonObject = new JSONObject();
			// endTime is sent as a decimal string of milliseconds; "c" and "t" are fixed values on
			// every call.
			jsonObject.put("et", String.valueOf(endTime));
			jsonObject.put("c", "1");
			jsonObject.put("t", "0");
			
			json.put("body", jsonObject);
			myCodeSend = json.toString();
			HealthDayLog.i(TAG, "==getFundDetails==>"+myCodeSend);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		StringEntity se = null;
		try {
			// The charset is named explicitly, so the JSON is encoded as UTF-8.
			se = new StringEntity(myCodeSend,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		HttpUtil.post(this, "http://service.example/mall/apk/m1/useraccountloglist.php", se,
				"application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The refresh indicator is stopped before parsing, so it ends even when
						// parsing throws.
						pull_listview.onRefreshComplete();
						// Decodes with the platform default charset, not the UTF-8 used for the
						// request.
						String responseStr = new String(responseBody);
						HealthDayLog.i(TAG, "==onSuccess===="+responseStr);
						try {
							JSONObject json = new JSONObject(new String(responseBody));
							JSONObject body = json.getJSONObject("body");
							String c = body.getString("c");
							int cInt = Integer.valueOf(c);
							// When the count is zero or below, data and endTime stay unchanged and
							// the list is not redrawn.
							if(cInt > 0){
								JSONArray jsonArray = body.getJSONArray("list");
								for (int i=0; i<jsonArray.length(); i++) {
									JSONObject object = jsonArray.getJSONObject(i);
									FundDetail fundDetail = new FundDetail();
									fundDetail.log_id = object.getString("log_id");
									fundDetail.user_money = object.getString("user_money");
									fundDetail.frozen_money = object.getString("frozen_money");
									fundDetail.show_money = object.getString("show_money");
									fundDetail.rank_points = object.getString("rank_points");
									fundDetail.pay_points = object.getString("pay_points");
									// change_time comes as a string and is parsed to long; a value
									// that is not a number throws and ends up in the catch below.
									fundDetail.change_time = Long.valueOf(object.getString("change_time"));
									fundDetail.change_desc = object.getString("change_desc");
									fundDetail.change_type = object.getString("change_type");
									fundDetail.is_pay = object.getString("is_pay");
									fundDetail.status = object.getString("status");
									fundDetail.pic = object.getString("pic");
									data.add(fundDetail);
								}
								
								// The next cursor is one second before the last row's time. For
								// example, a last change_time of 1500000000000 gives endTime
								// 1499999999000 for the following pull-up.
								endTime = data.get(data.size()-1).change_time - 1000;
								adapter.notifyDataSetChanged();
							}
							
						} catch (Exception e1) {
							// If an element fails to parse, rows added before it stay in data, but
							// endTime does not move and the adapter is not notified.
							HealthDayLog.e(TAG, "========e1==="+e1.toString());
							showToast(R.string.data_parsing_exception);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On network failure the indicator stops and a toast is shown; data and
						// endTime are left as they were.
						pull_listview.onRefreshComplete();
						HealthDayLog.i(TAG, "==onFailure===="+error.toString());
						showToast(R.string.network_connect_error_txt);
					}
		});
	}
	
}
