/*
 * Shows one daily health report for a monitored member. onCreate finds the report either by its
 * row id or by device id plus a timestamp reduced to its day. It then loads the member for that
 * report's device, fills the header, and adds one DailyViewItem per data type. Missing extras, an
 * empty report query or no matching member each end the activity at once. backToWhere decides
 * where Back leads, based on which extras opened the screen.
 */
package com.dortemex.guardiancloud;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortemex.custom.view.DailyViewItem;
import com.dortemex.guardiancloud.bean.DailyReport;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.healthdb.HealthControl;

import java.io.File;

public class DailyReportActivity extends BaseActivity {
	private static final String TAG = "DailyReportActivity";
	private Cursor mCursor;
	private LinearLayout dailyLayout;
	DailyReport dailyReport = null;
	MemberBean wearer = null;
	long mId = 0;
	/**
	 * mDid and mDateTime stay 0 unless those extras were passed; backToWhere uses them to tell the
	 * two ways of opening apart.
	 */
	long mDateTime = 0;
	int mDid;
	/*
	 * 被监护人信息
	 */
	TextView wearerInfo1;
	TextView wearerInfo2;
	ImageView headImage;
	TextView dailyTipDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View view = initActionbar(R.layout.custom_actionbar_layout);
		TextView customTitle = (TextView) view
				.findViewById(R.id.custom_actionbar_title);
		customTitle.setText(R.string.daily_push);
		
		ImageView btnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToWhere();
			}
		});

		setContentView(R.layout.daily_report_layout);

		dailyLayout = (LinearLayout) findViewById(R.id.daily_report_layout);

		final Intent intent = getIntent();
		mId = intent.getLongExtra("daily_ID", 0l);
		mDid = intent.getIntExtra("DEV_DID", 0);
		mDateTime = intent.getLongExtra("DATETIME", 0l);
		// A non-zero daily_ID takes priority over the device and time extras.
		if (mId != 0l) {
			mCursor = HealthControl.getInstance().getDailyReportById(mId);
		} else {
			if (mDid > 0 && mDateTime != 0l) {
				// Formatting to yyyy-MM-dd and parsing it back drops the time of day, so any
				// timestamp within a day becomes that day's midnight before the lookup.
				mCursor = HealthControl.getInstance().getDailyReport(mDid,
						Util.StrToDate(Util.formatDateTime(mDateTime, "yyyy-MM-dd"), "yyyy-MM-dd").getTime());
			} else {
				finish();
				return;
			}
		}

		if (mCursor != null) {
			// Only the first row is read, and the cursor is closed once the bean is built.
			if (mCursor.moveToFirst()) {
				dailyReport = new DailyReport(mCursor);
			}
			mCursor.close();
		}
		if (dailyReport == null) {
			finish();
			return;
		}

		// mCursor is reused for the member query, so onDestroy closes whichever cursor it last
		// held.
		mCursor = HealthControl.getInstance().getMembersByDid(
				dailyReport.getDid());

		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				wearer = new MemberBean(mCursor);
			}
			mCursor.close();
		}
		if (wearer == null) {
			finish();
			return;
		}

		customTitle.setText(wearer.getName());
		

		wearerInfo1 = (TextView) findViewById(R.id.wearer_info_1);
		wearerInfo2 = (TextView) findViewById(R.id.wearer_info_2);
		headImage = (ImageView) findViewById(R.id.wearer_head_img);
		dailyTipDate = (TextView) findViewById(R.id.daily_tip_date);
		String dataTime = Util.formatDate(this, dailyReport.getDatetime());
		String title = this.getString(R.string.daily_push);
		dailyTipDate.setText(String.format("%1$s\n%2$s", title, dataTime));

		String strWearerInfo1 = this.getString(R.string.wearer_info_1);
		String[] sex = getResources().getStringArray(R.array.wearer_sex_array);
		showMemberHead(wearer, headImage);
		// getSex is used as an index into the sex string array, so it must lie within that array's
		// bounds.
		wearerInfo1.setText(String.format(strWearerInfo1, wearer.getName(),
				sex[wearer.getSex()], wearer.getAge()));
		wearerInfo2.setText(String.format("%1$d CM  %2$d KG",
				wearer.getHeight(), wearer.getWeight()));

		/*
		 * 被监护人信息结束
		 */
		/*
		 * 图形
		 */
		// 最后一个参数为日报的数据类型
		DailyViewItem hrViewItem = new DailyViewItem(this, dailyReport, 4);
		DailyViewItem teViewItem = new DailyViewItem(this, dailyReport, 1);
		DailyViewItem peViewItem = new DailyViewItem(this, dailyReport, 7);
		DailyViewItem bpViewItem = new DailyViewItem(this, dailyReport, 2);
		DailyViewItem bgViewItem = new DailyViewItem(this, dailyReport, 3);
		DailyViewItem slViewItem = new DailyViewItem(this, dailyReport, 6);
		DailyViewItem posViewItem = new DailyViewItem(this, dailyReport, 5);

		// Items appear in the order of these addView calls, not the order they were created in.
		dailyLayout.addView(hrViewItem);
		dailyLayout.addView(peViewItem);
		dailyLayout.addView(posViewItem);
		dailyLayout.addView(slViewItem);
		dailyLayout.addView(bpViewItem);
		dailyLayout.addView(bgViewItem);
		dailyLayout.addView(teViewItem);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCursor != null) {
			mCursor.close();
		}
	}

	/*
	 * 显示用户头像
	 */
	private void showMemberHead(MemberBean m, ImageView imageView) {
		// Falls back to the default picture when the name is null, the file is missing from the
		// Watch directory, or the bitmap load returns null.
		String headName = m.getHeadPicName();
		if (headName != null) {

			File fileHeadImg = new File("/sdcard/Watch", headName);

			if (fileHeadImg.exists()) {

				Bitmap headBitmap = Util.getLoacalBitmap(fileHeadImg.getPath());

				if (headBitmap != null) {
					imageView.setImageBitmap(headBitmap);
					return;
				}

			}
		}
		imageView.setImageResource(R.drawable.default_man_img);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back is consumed and sent through backToWhere, so it navigates like the action bar arrow
		// instead of only finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToWhere();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	public void backToWhere() {
		// When both extras were set, the report list for that device is started before this
		// activity finishes. When it was opened by report id alone, only finish runs, returning to
		// whatever activity lies beneath.
		if (mDid > 0 && mDateTime != 0l) {
			Intent intent = new Intent();
			intent.setClass(this, DailyReportListActivity.class);
			intent.putExtra("DEV_DID", mDid);
			startActivity(intent);
		}
		finish();
	}
}
