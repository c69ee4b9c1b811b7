package com.dortemex.guardiancloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HealthStoreActivity;
import com.dortemex.guardiancloud.HomeActivity;
import com.dortemex.guardiancloud.R;

public class StartBindActivity extends BaseActivity {
	
	Button alreadyBootBtn;
	Button noWatchBtn;
	private ImageView mBtnBack;
	boolean comeFromDM = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		comeFromDM = getIntent().getBooleanExtra("DM", false);
		HealthDayLog.i("StartBindActivity", "comeFromDM " + comeFromDM);
		
		setContentView(R.layout.startbind_layout);
	}

	@Override
	protected void initView() {
		// 设置自定义的导航栏
		View mActionbarView = initActionbar(R.layout.custom_actionbar_layout);

		TextView mCustomTitle = (TextView) mActionbarView
				.findViewById(R.id.custom_actionbar_title);
		mCustomTitle.setText(R.string.bind_title);
		mBtnBack=(ImageView) mActionbarView.findViewById(R.id.custom_actionbar_back);
		
		
		alreadyBootBtn = (Button) findViewById(R.id.boot_already_btn);
		
		alreadyBootBtn.setText(R.string.bind_title);
		noWatchBtn=(Button) findViewById(R.id.no_watch_btn);
		if (comeFromDM) {
			noWatchBtn.setText("购买");
		} else {
			noWatchBtn.setText("进入");
		}

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListener() {
		super.initListener();
		
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		alreadyBootBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nextToScan();
			}
		});
		
		noWatchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (comeFromDM) {
					nextToShop();
				} else {
					goToThenKill(HomeActivity.class);
				}
				

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void nextToScan() {
		Intent intent = new Intent();
		intent.setClass(this, StartScanActivity.class);
		startActivity(intent);
	}
	
	private void nextToShop() {
		Intent intent = new Intent();
		intent.putExtra("URL", "http://www.store.example/p-goods_detail/id-5.html");
		intent.setClass(this, HealthStoreActivity.class);
		startActivity(intent);
	}




}
