// Stand-in for the Alipay payment (a billing stand-in): no Alipay SDK is here, so every payment answers unpaid.
package com.dortemex.guardiancloud.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.ToastUtils;
import com.dortemex.guardiancloud.envoy.EvGoods;

/**
 * Alipay payment of an order: shows the product (PRODUCT, or EV_GOODS' name), the order id (ORDERID)
 * and price (ORDERPRICE) and pays on a tap. The caller learns the result from its server (NOTIFY_URL
 * belongs to that server).
 */
public class PayDemoActivity extends Activity {
	private static final String TAG = "PayDemoActivity";

	private String mOrderId;
	private float mPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_demo_activity);

		String product = getIntent().getStringExtra("PRODUCT");
		EvGoods evGoods = (EvGoods) getIntent().getSerializableExtra("EV_GOODS");
		if (product == null && evGoods != null) {
			product = evGoods.goods_name;
		}
		mOrderId = getIntent().getStringExtra("ORDERID");
		mPrice = getIntent().getFloatExtra("ORDERPRICE", 0);
		HealthDayLog.i(TAG, "order=" + mOrderId + " price=" + mPrice + " notify=" + getIntent().getStringExtra("NOTIFY_URL"));

		((TextView) findViewById(R.id.pay_product)).setText(product);
		((TextView) findViewById(R.id.pay_order_id)).setText(mOrderId);
		((TextView) findViewById(R.id.pay_price)).setText("￥" + String.format("%.2f", mPrice));
		Button payBtn = (Button) findViewById(R.id.pay_btn);
		payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	private void pay() {
		HealthDayLog.i(TAG, "pay order=" + mOrderId + " paid=false");
		ToastUtils.showToast(this, getString(R.string.pay_unpaid));
		finish();
	}
}
