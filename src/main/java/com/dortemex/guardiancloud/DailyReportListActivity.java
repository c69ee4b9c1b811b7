/*
 * Lists the daily reports of one member chosen in an action-bar spinner, whose adapter reads a
 * cursor over all members. Choosing a member closes the previous report cursor, queries that
 * member's reports and installs a new TaskCursorAdapter on the list. The spinner adapter moves the
 * selection once to the member whose device id equals selectDid, taken from the DEV_DID extra or
 * else the current user. Tapping a row opens DailyReportActivity with that row's id. A context
 * menu deletes a row, and Back always leads to HealthMonitorActivity.
 */
package com.dortemex.guardiancloud;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortemex.guardiancloud.bean.DailyReport;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.service.HealthDayService;

public class DailyReportListActivity extends BaseActivity implements
AdapterView.OnItemClickListener {
	private static final String TAG = "DailyReportListActivity";
	ListView listView;
	private Cursor mCursorDaily;
	private Cursor mCursorMember;
	private LayoutInflater mFactory;
	Spinner selectSpinner;
	int selectDid = 0;

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		boolean ret;
		if (item.getItemId() == R.id.list_item_delete) {
			// A CursorAdapter item is its cursor moved to the pressed row; column 0 of that row is
			// taken as the report id to delete.
			Cursor cur = (Cursor) listView.getAdapter().getItem(info.position);
			HealthControl.getInstance().deleteDailyById(cur.getInt(0));
			ret = true;

		} else {
			ret = super.onContextItemSelected(item);
		}

		return ret;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.context_menu, menu);
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		Log.d(TAG, "onItemClick, id is " + id);
		Intent intent = new Intent();
		intent.setClass(this, DailyReportActivity.class);
		Bundle bundle = new Bundle();
		// For a CursorAdapter the id is the row's _id value, which DailyReportActivity looks up by
		// id. Without DEV_DID and DATETIME that screen just finishes on Back, returning here.
		bundle.putLong("daily_ID", id);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mFactory = LayoutInflater.from(this);
		setContentView(R.layout.healthday_list_layout);
		View v = initActionbar(R.layout.custom_actionbar_select_layout);
		TextView mTxt = (TextView) v.findViewById(R.id.custom_actionbar_title);
		mTxt.setText(R.string.daily_push);

		ImageView btnBack = (ImageView) v.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToWhere();
			}
		});
		MemberBean currentUser = null;
		selectSpinner = (Spinner) v.findViewById(R.id.select_sp);
		HealthDayService hds = HealthDayService.getInstance();
		// The service instance and its current user are both checked, and with no user the list
		// cannot start.
		if (hds != null && hds.getCurrentUser() != null) {
			currentUser = hds.getCurrentUser();
		}

		if (currentUser == null) {
			// no user!
			finish();
			return;
		}

		// A missing or zero DEV_DID extra falls back to the current user's device id.
		selectDid = this.getIntent().getIntExtra("DEV_DID", 0);

		if (selectDid == 0) {
			selectDid = currentUser.getDid();
		}

		listView = (ListView) this.findViewById(R.id.health_listview);
		listView.setVerticalScrollBarEnabled(true);

		listView.setOnCreateContextMenuListener(this);
		listView.setOnItemClickListener(this);
		this.registerForContextMenu(listView);

		mCursorMember = HealthControl.getInstance().getMembers();
		CursorSpinnerAdapter spinnerAdapter = new CursorSpinnerAdapter(this,
				mCursorMember);

		selectSpinner.setAdapter(spinnerAdapter);

		selectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// getItem returns the members cursor moved to the chosen row, which MemberBean
				// then reads.
				Cursor cur = (Cursor) parent.getAdapter().getItem(position);
				MemberBean memberBean = new MemberBean(cur);

				// The old report cursor is closed before the new one takes its place, so at most
				// one is held and onDestroy closes the last.
				if (mCursorDaily != null) {
					mCursorDaily.close();
				}
				mCursorDaily = HealthControl.getInstance().getDailyReport(
						memberBean.getDid());
				listView.setAdapter(new TaskCursorAdapter(
						DailyReportListActivity.this, mCursorDaily));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCursorDaily != null) {
			mCursorDaily.close();
		}
		if (mCursorMember != null) {
			mCursorMember.close();
		}
	}

	class TaskCursorAdapter extends CursorAdapter {
		public TaskCursorAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// Each bound row becomes a DailyReport; its date is shown through Util.formatDate and
			// its status as plain text.
			DailyReport dailyReport = new DailyReport(cursor);
			TextView mDataTimeTxt = (TextView) view
					.findViewById(R.id.health_data_item_date);
			TextView mDataTxt = (TextView) view
					.findViewById(R.id.health_data_item_data);

			String dataTime = Util.formatDate(context, dailyReport.getDatetime());
			String data = dailyReport.getStatus();
			mDataTimeTxt.setText(dataTime);
			mDataTxt.setText(data);

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View ret = mFactory.inflate(R.layout.daily_listview_item_layout,
					parent, false);
			return ret;
		}
	}

	class CursorSpinnerAdapter extends CursorAdapter {
		/**
		 * Turns true once the spinner has been moved to the selectDid member, so that preselection
		 * happens one time only.
		 */
		boolean doneFlag = false;

		public CursorSpinnerAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View ret = mFactory.inflate(R.layout.ab_spinner_layout, parent, false);
			return ret;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			MemberBean memberBean = new MemberBean(cursor);
			// bindView runs whenever a row view is bound, including when the dropdown opens.
			// Without doneFlag, binding the matching row again would snap the spinner back to that
			// member after the user chose another.
			if (!doneFlag) {
				if (memberBean.getDid() == selectDid) {
					doneFlag = true;
					// Adapter positions match cursor positions, so this is the member's spinner
					// index. A changed selection triggers onItemSelected, which loads that
					// member's reports.
					selectSpinner.setSelection(cursor.getPosition());
				}
			}
			// The root of ab_spinner_layout must be a TextView for this cast to hold.
			TextView mTextView = (TextView) view;
			mTextView.setText(memberBean.getName());
		}
	}

	public void backToWhere() {
		// Back always opens HealthMonitorActivity and closes this list, whatever screen came
		// before.
		Intent intent = new Intent();
		intent.setClass(this, HealthMonitorActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToWhere();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

}
