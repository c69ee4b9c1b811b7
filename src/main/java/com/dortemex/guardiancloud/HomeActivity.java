/*
 * Shows a home dashboard for the wearer that HealthDayService reports as current: a pager of
 * member heads, a 24-hour heart-rate chart of hourly averages, and the latest step, blood
 * pressure, blood glucose and location readings, each read through HealthControl for that device.
 * Content observers on the health tables post delayed, deduplicated messages to mHandler, which
 * redraws only the affected tile, while a change to the member table rebuilds the pager at once.
 * Picking a pager page switches the service's current device and refreshes every tile. onResume
 * refreshes all tiles and then starts two chained HTTP checks; the second one sets the static
 * unread counters and the tip_new badge. A broadcast receiver for SYNC_START and SYNC_END starts
 * and stops the refresh icon's spin, and tile clicks open detail screens that carry the current
 * DEV_DID.
 */
package com.dortemex.guardiancloud;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortemex.guardiancloud.activity.InputWearerInfoActivity;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.healthdb.HealthSettings;
import com.dortemex.guardiancloud.location.BaiduMapActivity;
import com.dortemex.guardiancloud.model.DailyAver;
import com.dortemex.guardiancloud.service.HealthDayService;
import com.dortemex.guardiancloud.wlyy.GoH5Activity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "NewHomeActivity";
	ImageView mRefreshMenu;
	RelativeLayout mPeLayout;
	TextView mPeText;
	RelativeLayout mBgLayout;
	TextView mBgText;
	RelativeLayout mBpLayout;
	TextView mBpText;

	LinearLayout mPosLayout;
	TextView mPosText;

	RelativeLayout mManagerLayout;
	RelativeLayout mRecordLayout;
	RelativeLayout mEnvoyLayout;

	RelativeLayout mStoreLayout;
	RelativeLayout mInformationLayout;
	RelativeLayout mMineLayout;

	TextView mHrAverText;
	LinearLayout mHrChartLayout;
	TextView mMemberNameTxt;
	TextView mTipSetTxt;
	ViewPager devicePager;
	/**
	 * Unread counts written by checkServiceRecordStatus from the server reply. They are public
	 * static, so every instance of this activity shares one value.
	 */
	public static int NEW_JOURNAL = 0;
	public static int NEW_JOURNAL_COMMEN = 0;
	public static int NEW_ALARM_HANDLE = 0;
	GraphicalView mGraphicalView;

	MyPagerAdapter mAdapter;
	RelativeLayout viewPagerContainer;
	/**
	 * Rebuilt in place by updateViewPager. The same list object is handed to MyPagerAdapter, and
	 * onPageSelected walks it to set each head's selected state.
	 */
	List<HeadView> mPagerViewList = new ArrayList<HeadView>(2);
	private XYMultipleSeriesDataset chartDataset;
	private XYMultipleSeriesRenderer chartRenderer;
	TimeSeries timeSeries;
	XYSeriesRenderer xYSeriesRenderer;
	/**
	 * Parallel arrays of equal length, filled by updateChart and drawn by updateChartView. When
	 * there is no data, each holds a single placeholder point.
	 */
	Date[] xValues;
	double[] yValues;
	/**
	 * One entry per run of consecutive heart-rate rows that fall in the same hour.
	 * getTotalDailyAver also reads this list, so it must stay in step with the chart.
	 */
	List<DailyAver> mDailyAverList = new ArrayList<DailyAver>();
	/**
	 * Index 0 is today at 00:00:30 and index 1 is exactly 86400000 ms later. ChartSettings writes
	 * both values, and updateChart reuses them as the X range when it resets the Y range.
	 */
	long[] maxMinLong = new long[2];
	private String accountId;
	MemberBean mMemberBean = null;

	/**
	 * Time of the last back press that showed the exit toast. A second press within 2000 ms of it
	 * sends the task to the background.
	 */
	private long mExitTime;

	/**
	 * Kept apart from the 1..5 tile codes so that mHandler's switch can tell the chat badge update
	 * from the tile updates.
	 */
	private static final int MSG_CHATMSG_UPDATE = 99;
	/**
	 * Folds bursts of chat-table changes into one refresh: every change drops any pending message
	 * and reposts it 300 ms later, so only the last change of a burst reaches updateTip.
	 */
	private final ContentObserver mChatMsgObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			mHandler.removeMessages(MSG_CHATMSG_UPDATE);
			mHandler.sendEmptyMessageDelayed(MSG_CHATMSG_UPDATE, 300);
		}
	};

	/**
	 * Member changes are not delayed: every notification rebuilds all pager pages at once.
	 */
	private final ContentObserver mDeviceObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			updateViewPager();
		}
	};
	/**
	 * The same debounce pattern as the chat observer, with a 1000 ms delay, is used for each of
	 * the five health tables. mHandler is declared further down, but it is only read when onChange
	 * runs, which is after construction.
	 */
	private final ContentObserver mHeartrateObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			mHandler.removeMessages(HR_ONCHANGE);
			mHandler.sendEmptyMessageDelayed(HR_ONCHANGE, 1000);
		}
	};
	private final ContentObserver mBloodpObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			mHandler.removeMessages(BP_ONCHANGE);
			mHandler.sendEmptyMessageDelayed(BP_ONCHANGE, 1000);
		}
	};
	private final ContentObserver mBloodgObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			mHandler.removeMessages(BG_ONCHANGE);
			mHandler.sendEmptyMessageDelayed(BG_ONCHANGE, 1000);
		}
	};
	private final ContentObserver mStepObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			mHandler.removeMessages(PE_ONCHANGE);
			mHandler.sendEmptyMessageDelayed(PE_ONCHANGE, 1000);
		}
	};
	private final ContentObserver mLocationObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			mHandler.removeMessages(POS_ONCHANGE);
			mHandler.sendEmptyMessageDelayed(POS_ONCHANGE, 1000);
		}
	};

	/**
	 * Counts chat messages with readState=0 and shows that number on the badge. The cursor is
	 * closed before the view is touched, and a zero count or a null cursor both hide the badge and
	 * clear its text.
	 */
	public void updateTip() {
		String selection = "readState=0";
		Cursor mMsgCur = HealthControl.getInstance().getChatMsgsBySelection(selection);
		if (mMsgCur != null) {
			int count = mMsgCur.getCount();
			mMsgCur.close();
			if (count > 0) {
				mTipSetTxt.setText(count + "");
				mTipSetTxt.setVisibility(View.VISIBLE);
			} else {
				mTipSetTxt.setText("");
				mTipSetTxt.setVisibility(View.GONE);
			}
		} else {
			mTipSetTxt.setText("");
			mTipSetTxt.setVisibility(View.GONE);
		}
	}

	/**
	 * Passing true for notifyForDescendants means a change to any row URI under each content URI
	 * also fires its observer. The sync broadcast receiver is registered here too, so this must be
	 * paired with exactly one unRegistObserver.
	 */
	public void registObserver() {
		getContentResolver().registerContentObserver(HealthSettings.Members.CONTENT_URI, true, mDeviceObserver);
		getContentResolver()
				.registerContentObserver(HealthSettings.Heartbeat.CONTENT_URI, true, mHeartrateObserver);
		getContentResolver().registerContentObserver(HealthSettings.Bloodp.CONTENT_URI, true, mBloodpObserver);
		getContentResolver().registerContentObserver(HealthSettings.BloodGlucose.CONTENT_URI, true,
				mBloodgObserver);
		getContentResolver().registerContentObserver(HealthSettings.StepCount.CONTENT_URI, true, mStepObserver);
		getContentResolver().registerContentObserver(HealthSettings.Locations.CONTENT_URI, true,
				mLocationObserver);
		getContentResolver()
				.registerContentObserver(HealthSettings.ChatMsg.CONTENT_URI, true, mChatMsgObserver);
		// 注册广播
		registerService();
	}

	/**
	 * Must only run after registObserver, because Context.unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	public void unRegistObserver() {
		getContentResolver().unregisterContentObserver(mDeviceObserver);
		getContentResolver().unregisterContentObserver(mHeartrateObserver);
		getContentResolver().unregisterContentObserver(mBloodpObserver);
		getContentResolver().unregisterContentObserver(mBloodgObserver);
		getContentResolver().unregisterContentObserver(mStepObserver);
		getContentResolver().unregisterContentObserver(mLocationObserver);
		getContentResolver().unregisterContentObserver(mChatMsgObserver);
		// 注销广播
		unRegisterService();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_home_layout);

		// May be null when no user id is stored. It is sent as APP_PHONE to the web view screen
		// and as the username in checkOrderStatus.
		accountId = Util.getPrefKeyValue("userid", null);

		viewPagerContainer = (RelativeLayout) findViewById(R.id.container);
		devicePager = (ViewPager) this.findViewById(R.id.device_viewpager);
		// Keeps up to three pages on each side of the current one attached, so nearby heads are
		// not rebuilt while swiping.
		devicePager.setOffscreenPageLimit(3);
		devicePager.setPageMargin(2);
		devicePager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Touches that land on the surrounding container are handed to the pager, so a swipe
		// anywhere in the container moves the pages.
		viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return devicePager.dispatchTouchEvent(event);
			}
		});
		mRefreshMenu = (ImageView) findViewById(R.id.home_refresh_menu);
		mRefreshMenu.setOnClickListener(this);

		// Views must be bound before updateViewPager and registObserver run. Selecting a page or
		// receiving a change notification writes straight into these views through updateAllData
		// and the update methods.
		initHrChart();
		initView();
		stopRotateAnim();
		updateViewPager();
		registObserver();

		// If NET_SYNC is "true", a full sync is started for the current device, followed by an
		// update check with the installed versionCode unless an APK download is already running.
		// Otherwise a non-zero DEV_DID switches to that device and shows the TITLE/MESSAGE dialog.
		Intent localIntent = getIntent();
		if (localIntent != null) {
			String netSyncStr = localIntent.getStringExtra("NET_SYNC");
			int did = localIntent.getIntExtra("DEV_DID", 0);
			String title = localIntent.getStringExtra("TITLE");
			String message = localIntent.getStringExtra("MESSAGE");
			HealthDayLog.i(TAG, "did=" + did + ", title=" + title + ", message=" + message);
			if ("true".equals(netSyncStr)) {
				HealthDayService hds = HealthDayService.getInstance();
				if (hds != null) {
					MemberBean memberBean = hds.getCurrentUser();
					if (memberBean != null) {
						hds.syncAllDataRequest(memberBean.getDid());
						if (!hds.isDownloadingApk) {
							autoCheckUpdate(getCurrentVersionCode());
						}
					}
				}
			} else if (did != 0) {
				HealthDayService hds = HealthDayService.getInstance();
				if (hds != null) {
					hds.switchDev(did);
				}
				showPmDialog(title, message);
			}
		}
		if (NotificationsUtils.isNotificationEnabled(this)) {
			HealthDayLog.i(TAG, "通知栏已开启");
		} else {
			showNotificationDialog();
		}
	}

	private void showNotificationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("通知权限未开启，是否前去打开？");
		builder.setMessage("通知权限未开启，将导致用户无法收到应用内消息以及手表的重要信息！");
		builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NotificationsUtils.gotoSettings(mContext);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Builds one unselected HeadView per member row and remembers the position whose IMEI matches
	 * the service's current user (position 0 when none matches). A new adapter is created on every
	 * call.
	 */
	public void updateViewPager() {
		HealthDayService hds = HealthDayService.getInstance();
		int indexCount = 0;
		int indexItem = 0;
		MemberBean currentBean = null;
		MemberBean tmpMem = null;
		if (hds != null) {
			currentBean = hds.getCurrentUser();
		}
		mPagerViewList.clear();
		Cursor memCursor = HealthControl.getInstance().getMembers();
		if (memCursor != null) {
			HealthDayLog.i(TAG, "memCursor.getCount()===" + memCursor.getCount());
			while (memCursor.moveToNext()) {
				tmpMem = new MemberBean(memCursor);
				HeadView headView = new HeadView(this, tmpMem);
				headView.onUnSelected();
				mPagerViewList.add(headView);
				if (currentBean != null && currentBean.getImei().equals(tmpMem.getImei())) {
					indexItem = indexCount;
				}
				indexCount++;
			}
			memCursor.close();
		}
		if (mPagerViewList.size() > 0) {
			HealthDayLog.i(TAG, "================you=====");
			mAdapter = new MyPagerAdapter(mPagerViewList);
			devicePager.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			// After setAdapter the pager is at position 0, so setCurrentItem(0) reports no page
			// change and page 0 is highlighted by hand below. Any other position goes through
			// onPageSelected, which also switches the device and refreshes the tiles.
			devicePager.setCurrentItem(indexItem);
			devicePager.setVisibility(View.VISIBLE);
			if (indexItem == 0) {
				HeadView headView = mPagerViewList.get(0);
				headView.onSelected();
			}

		} else {
			// With no members the adapter is dropped and the pager is hidden. Its space stays
			// reserved because the view is INVISIBLE, not GONE.
			HealthDayLog.i(TAG, "================null=====");
			mAdapter = null;
			devicePager.setAdapter(null);
			devicePager.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		HealthDayLog.d(TAG, "=onResume==");
		updateAllData();
		super.onResume();
		checkOrderStatus();
	}

	@Override
	protected void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		unRegistObserver();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		HealthDayService hds = HealthDayService.getInstance();
		if (hds != null) {
			hds.cancleSyncToast();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Message codes for the five health observers, each matched to one tile update in mHandler.
	 */
	private final int HR_ONCHANGE = 1;
	private final int PE_ONCHANGE = 2;
	private final int BG_ONCHANGE = 3;
	private final int BP_ONCHANGE = 4;
	private final int POS_ONCHANGE = 5;

	/**
	 * Created while the activity is constructed on the main thread, so every tile update that an
	 * observer triggers runs on that thread and can touch views.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HR_ONCHANGE:
				updateHeartRateItem();
				break;
			case PE_ONCHANGE:
				updateStepItem();
				break;
			case BG_ONCHANGE:
				updateBloodgItem();
				break;
			case BP_ONCHANGE:
				updateBloodpItem();
				break;
			case POS_ONCHANGE:
				updateLocationItem();
				break;
			case MSG_CHATMSG_UPDATE:
				updateTip();
				break;
			}
		}
	};

	/**
	 * Builds an empty dataset and renderer, sets today's axes through ChartSettings, and wraps
	 * them in a time chart labelled HH:mm. It then fills the chart once. Tapping the chart opens
	 * the heart-rate detail screen.
	 */
	public void initHrChart() {
		mHrChartLayout = (LinearLayout) findViewById(R.id.hr_chart_layout);
		mHrChartLayout.setOnClickListener(this);
		chartDataset = new XYMultipleSeriesDataset();
		timeSeries = new TimeSeries("");
		chartRenderer = new XYMultipleSeriesRenderer();
		xYSeriesRenderer = new XYSeriesRenderer();

		ChartSettings(chartRenderer);
		mGraphicalView = ChartFactory.getTimeChartView(this, chartDataset, chartRenderer,
				"HH:mm");
		mHrChartLayout.addView(mGraphicalView);
		updateChart();
		updateChartView();
	}

	/**
	 * Clears the dataset and all renderers on every call, then rebuilds a single series from
	 * xValues/yValues. If those arrays were never filled (no current user yet), the chart is left
	 * empty. The renderer is added at index 0 to match that single series.
	 */
	public void updateChartView() {
		chartDataset.clear();
		chartRenderer.removeAllRenderers();
		if (xValues == null || yValues == null || timeSeries == null) {
			return;
		}
		timeSeries.clear();
		for (int k = 0; k < xValues.length; k++) {
			timeSeries.add(xValues[k], yValues[k]);
		}
		chartDataset.addSeries(timeSeries);
		xYSeriesRenderer.setColor(Color.WHITE);
		xYSeriesRenderer.setPointStyle(PointStyle.CIRCLE);
		xYSeriesRenderer.setFillPoints(true);
		chartRenderer.addSeriesRenderer(0, xYSeriesRenderer);
		mGraphicalView.repaint();
		mGraphicalView.invalidate();
	}

	/**
	 * Queries heart-rate rows for the current device between the renderer's X min and max, so
	 * ChartSettings must run first to set today's window. Column 0 is read as the value and column
	 * 1 as the time.
	 */
	public void updateChart() {
		mDailyAverList.clear();
		HealthDayService hds = HealthDayService.getInstance();
		MemberBean currentBean = null;
		if (hds != null) {
			currentBean = hds.getCurrentUser();
		}
		if (currentBean == null) {
			return;
		}
		long queryFromDateLong = Double.valueOf(chartRenderer.getXAxisMin()).longValue();
		long queryToDateLong = Double.valueOf(chartRenderer.getXAxisMax()).longValue();
		Cursor mCursor = HealthControl.getInstance().getDataByURI(currentBean.getDid(),
				queryFromDateLong, queryToDateLong, HealthSettings.Heartbeat.CONTENT_URI);
		// With no cursor, or later with no rows, a single point is placed at the window start with
		// Double.MAX_VALUE, far above the Y range. mDailyAverList stays empty, so the shown
		// average becomes 0.
		if (mCursor == null) {
			yValues = new double[1];
			xValues = new Date[1];
			yValues[0] = Double.MAX_VALUE;
			xValues[0] = new Date(queryFromDateLong);
			return;
		}
		int size = mCursor.getCount();
		HealthDayLog.i(TAG, "==getDataSetValues===mCursor.size==" + mCursor.getCount());
		if (size <= 0) {
			yValues = new double[1];
			xValues = new Date[1];
			yValues[0] = Double.MAX_VALUE;
			xValues[0] = new Date(queryFromDateLong);
			mCursor.close();
			return;
		}
		int i = 0;
		// The Y axis tops out at 160 unless a reading exceeds it, in which case the top becomes 20
		// plus the highest reading. For example, a peak of 185 gives a Y range of 20..205.
		float maxValue = 160;
		while (mCursor.moveToNext()) {
			float mTemp = mCursor.getFloat(0);
			long dateTime = mCursor.getLong(1);
			if (maxValue < mTemp) {
				maxValue = mTemp;
			}
			// Each row is compared only with the last entry, so rows must arrive in time order for
			// one hour to fold into one point. For example, 70 at 08:10, 80 at 08:40 and 90 at
			// 09:05 give two entries: the first holds 70 and 80, the second holds 90.
			if (i == 0) {
				mDailyAverList.add(new DailyAver(mTemp, dateTime));
			} else {
				DailyAver lastDailyAver;
				int dylSize = mDailyAverList.size();
				Log.i("tomtom", "==i=" + i + "==mDailyAverList==" + dylSize);
				lastDailyAver = mDailyAverList.get(dylSize - 1);
				// 同一小时内的数据合并求平均
				if (lastDailyAver.isSameHour(dateTime)) {
					lastDailyAver.addValue(mTemp);
					mDailyAverList.remove(dylSize - 1);
					mDailyAverList.add(lastDailyAver);
				} else {
					mDailyAverList.add(new DailyAver(mTemp, dateTime));
				}
			}
			i++;
		}

		// Converts the entries into the parallel arrays, using each entry's average as Y and its
		// datetime as X.
		yValues = new double[mDailyAverList.size()];
		xValues = new Date[mDailyAverList.size()];
		for (int j = 0; j < mDailyAverList.size(); j++) {
			DailyAver dailyAver = mDailyAverList.get(j);
			yValues[j] = dailyAver.getAver();
			xValues[j] = new Date(dailyAver.datetime);
		}
		mCursor.close();

		if (maxValue > 160) {
			chartRenderer.setRange(new double[] { maxMinLong[0], maxMinLong[1], 20, 20 + maxValue });
		} else {
			chartRenderer.setRange(new double[] { maxMinLong[0], maxMinLong[1], 20, 160 });
		}
	}

	/**
	 * Averages the hourly averages, not the raw readings, so every hour weighs the same. The float
	 * total is cast to int before dividing: hourly values 70.5 and 81 give 151 / 2 = 75. An empty
	 * list returns 0.
	 */
	public int getTotalDailyAver() {
		float totalValue = 0;
		DailyAver dailyAver = null;
		int size = mDailyAverList.size();
		for (int i = 0; i < size; i++) {
			dailyAver = mDailyAverList.get(i);
			totalValue += dailyAver.getAver();
		}
		return size == 0 ? 0 : (int) totalValue / size;
	}

	private void ChartSettings(XYMultipleSeriesRenderer renderer) {
		Date mDate = new Date();
		ChartSettings(renderer, mDate);
	}

	/**
	 * Fixes the X window to today, from midnight plus 30 seconds to exactly 86400000 ms later,
	 * with 24 hourly labels in "HH" format. Zoom and pan are off, so that window stays put. It
	 * runs on every heart-rate refresh, so the window moves forward once the day changes.
	 */
	private void ChartSettings(XYMultipleSeriesRenderer renderer, Date mDate) {
		Calendar cal = Calendar.getInstance();
		Log.i("tom123", "====" + cal.getTime());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 30);
		cal.set(Calendar.MILLISECOND, 0);
		maxMinLong[0] = cal.getTimeInMillis();
		maxMinLong[1] = maxMinLong[0] + 86400000;

		renderer.setXAxisMin(maxMinLong[0]);
		renderer.setXAxisMax(maxMinLong[1]);

		renderer.setYAxisMin(20);
		renderer.setYAxisMax(160);

		renderer.setInitialRange(new double[] { maxMinLong[0], maxMinLong[1], 20, 160 });

		renderer.setAxesColor(0xFF7DD8D6);
		renderer.setLabelsColor(0xFFADE6E5);
		renderer.setMargins(new int[] { 30, 10, Util.sp2px(this, 15), 10 });
		renderer.setBackgroundColor(0xFF14B9B5);
		renderer.setMarginsColor(0xFF14B9B5);

		renderer.setXLabels(24);
		renderer.setGridColor(0xFF37C3C0);
		renderer.setShowGridX(true);
		renderer.setShowGridY(false);

		renderer.setXLabelsColor(0xFFADE6E5);
		renderer.setYLabelsColor(0, 0xFFADE6E5);
		renderer.setApplyBackgroundColor(true);
		renderer.setXLabelDateFormat("HH");
		renderer.setYLabels(12);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.LEFT);
		renderer.setLabelsTextSize(Util.sp2px(this, 10));
		renderer.setAxisTitleTextSize(Util.sp2px(this, 10));
		renderer.setShowLegend(false);
		renderer.setZoomButtonsVisible(false);
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false);
	}

	/**
	 * Binds the tiles and routes all their clicks to onClick, which tells them apart by view id.
	 * tip_new and mTipSetTxt are bound here and must exist before updateTip or
	 * checkServiceRecordStatus runs.
	 */
	public void initView() {
		mPeLayout = (RelativeLayout) findViewById(R.id.home_pe_layout);
		mPeLayout.setOnClickListener(this);

		mBgLayout = (RelativeLayout) findViewById(R.id.home_bg_layout);
		mBgLayout.setOnClickListener(this);

		mBpLayout = (RelativeLayout) findViewById(R.id.home_bp_layout);
		mBpLayout.setOnClickListener(this);

		mPosLayout = (LinearLayout) findViewById(R.id.home_pos_layout);
		mPosLayout.setOnClickListener(this);

		mManagerLayout = (RelativeLayout) findViewById(R.id.home_health_manager);
		mManagerLayout.setOnClickListener(this);

		mRecordLayout = (RelativeLayout) findViewById(R.id.home_health_record);
		mRecordLayout.setOnClickListener(this);

		mEnvoyLayout = (RelativeLayout) findViewById(R.id.home_special_envoy);
		mEnvoyLayout.setOnClickListener(this);

		mStoreLayout = (RelativeLayout) findViewById(R.id.home_health_store);
		mStoreLayout.setOnClickListener(this);

		mInformationLayout = (RelativeLayout) findViewById(R.id.home_health_information);
		mInformationLayout.setOnClickListener(this);

		mMineLayout = (RelativeLayout) findViewById(R.id.home_health_mine);
		mMineLayout.setOnClickListener(this);

		tip_new = findViewById(R.id.tip_new);
		mTipSetTxt = (TextView) findViewById(R.id.tip_set);

		mPeText = (TextView) findViewById(R.id.step_value);
		mBgText = (TextView) findViewById(R.id.bloodg_value);
		mBpText = (TextView) findViewById(R.id.bloodp_value);
		mPosText = (TextView) findViewById(R.id.pos_value);

		mHrAverText = (TextView) findViewById(R.id.hr_aver);

		mMemberNameTxt = (TextView) findViewById(R.id.member_name);
	}

	/**
	 * Redraws each tile from the local database, then asks the service to sync the current device.
	 * mMemberBean, cached here, is the object onClick checks for the health-information tile. If
	 * the service is absent, the name label is left as it was.
	 */
	public void updateAllData() {
		updateHeartRateItem();
		updateStepItem();
		updateBloodpItem();
		updateBloodgItem();
		updateLocationItem();
		updateTip();

		HealthDayService hds = HealthDayService.getInstance();
		if (hds != null) {
			mMemberBean = hds.getCurrentUser();
			MemberBean memberBean = hds.getCurrentUser();
			if (memberBean != null) {
				hds.syncAllDataRequest(memberBean.getDid());
				mMemberNameTxt.setText(mMemberBean.getName());
			} else {
				mMemberNameTxt.setText("");
			}
		}
	}

	/**
	 * The order matters: ChartSettings resets the window to today, updateChart fills the arrays
	 * and mDailyAverList, updateChartView draws them, and only then is the whole-number average
	 * formatted into hr_base_aver.
	 */
	public void updateHeartRateItem() {
		ChartSettings(chartRenderer);
		updateChart();
		updateChartView();
		String hrAverStr = getString(R.string.hr_base_aver);
		mHrAverText.setText(String.format(hrAverStr, getTotalDailyAver()));
	}

	/**
	 * Shows the glucose value from the first row of the cursor with one decimal. Type 1 uses the
	 * threshold of 7, types 2 and 3 use 11.1, and any other type decides the threshold from the
	 * time of the reading against the meal windows.
	 */
	public void updateBloodgItem() {
		HealthDayService hds = HealthDayService.getInstance();
		MemberBean currentBean = null;
		if (hds != null) {
			currentBean = hds.getCurrentUser();
		}
		if (currentBean == null) {
			return;
		}
		float bloodg = 0;
		long datetime = 0;

		/** 表示饭前或者饭后 */
		int type = 0;

		Cursor bgCur = HealthControl.getInstance().getDataByURI("did=" + currentBean.getDid(),
				HealthSettings.BloodGlucose.CONTENT_URI);
		if (bgCur == null) {
			return;
		}
		if (bgCur.moveToFirst()) {
			bloodg = bgCur.getFloat(bgCur.getColumnIndex("gluvalue"));
			datetime = bgCur.getLong(bgCur.getColumnIndex("datetime"));
			type = bgCur.getInt(bgCur.getColumnIndex("type"));
			mBgText.setText(new DecimalFormat("0.0").format(bloodg));

			if (type == 1) {
				if (bloodg < 7) {
					mBgText.setTextColor(0xFF66C03A);
				} else {
					mBgText.setTextColor(0xFFFF525E);
				}
			} else if (type == 2 || type == 3) {
				if (bloodg < 11.1) {
					mBgText.setTextColor(0xFF66C03A);
				} else {
					mBgText.setTextColor(0xFFFF525E);
				}
			} else {
				// Each meal window is read by fixed character positions 0-2, 3-5, 6-8 and 9-11, so
				// a stored value must have exactly the "HH:mm~HH:mm" shape. An empty or null value
				// falls back to the default.
				String breakfastTime = Util.getPrefKeyValue("BREAKFAST_TIME",
						"06:00~08:00");
				String luncherTime = Util.getPrefKeyValue("LUNCH_TIME",
						"12:00~14:00");
				String dinnerTime = Util.getPrefKeyValue("DINNER_TIME",
						"18:00~20:00");
				if (breakfastTime == null || breakfastTime.length() <= 0) {
					breakfastTime = "06:00~08:00";
				}
				if (luncherTime == null || luncherTime.length() <= 0) {
					luncherTime = "12:00~14:00";
				}
				if (dinnerTime == null || dinnerTime.length() <= 0) {
					dinnerTime = "18:00~20:00";
				}
				int bfSHour = Integer.parseInt(breakfastTime.substring(0, 2));
				int bfSMinute = Integer.parseInt(breakfastTime.substring(3, 5));
				int bfEHour = Integer.parseInt(breakfastTime.substring(6, 8));
				int bfEMinute = Integer.parseInt(breakfastTime.substring(9, 11));

				int lunSHour = Integer.parseInt(luncherTime.substring(0, 2));
				int lunSMinute = Integer.parseInt(luncherTime.substring(3, 5));
				int lunEHour = Integer.parseInt(luncherTime.substring(6, 8));
				int lunEMinute = Integer.parseInt(luncherTime.substring(9, 11));

				int dinSHour = Integer.parseInt(dinnerTime.substring(0, 2));
				int dinSMinute = Integer.parseInt(dinnerTime.substring(3, 5));
				int dinEHour = Integer.parseInt(dinnerTime.substring(6, 8));
				int dinEMinute = Integer.parseInt(dinnerTime.substring(9, 11));

				// The meal start times are built on the day of the reading itself: the calendar is
				// set to the reading's time, and then only its hour and minute are replaced.
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(datetime);

				cal.set(Calendar.HOUR_OF_DAY, bfSHour);
				cal.set(Calendar.MINUTE, bfSMinute);
				long bfsLong = cal.getTimeInMillis();
				cal.set(Calendar.HOUR_OF_DAY, bfEHour);
				cal.set(Calendar.MINUTE, bfEMinute);
				long bfeLong = cal.getTimeInMillis();

				cal.set(Calendar.HOUR_OF_DAY, lunSHour);
				cal.set(Calendar.MINUTE, lunSMinute);
				long lunsLong = cal.getTimeInMillis();
				cal.set(Calendar.HOUR_OF_DAY, lunEHour);
				cal.set(Calendar.MINUTE, lunEMinute);
				long luneLong = cal.getTimeInMillis();

				cal.set(Calendar.HOUR_OF_DAY, dinSHour);
				cal.set(Calendar.MINUTE, dinSMinute);
				long dinsLong = cal.getTimeInMillis();
				cal.set(Calendar.HOUR_OF_DAY, dinEHour);
				cal.set(Calendar.MINUTE, dinEMinute);
				long dineLong = cal.getTimeInMillis();

				// 餐前时段（早餐前3小时、午餐和晚餐前2小时）用空腹标准
				if ((datetime >= (bfsLong - 60 * 60 * 1000 * 3) && datetime < bfsLong)
						|| (datetime >= (lunsLong - 60 * 60 * 1000 * 2) && datetime < lunsLong)
						|| (datetime >= (dinsLong - 60 * 60 * 1000 * 2) && datetime < dinsLong)) {
					// For example, with breakfast at 06:00~08:00, a reading at 05:30 lies in the
					// 03:00–06:00 window and is judged against 7. A reading at 09:00 lies in no
					// window (lunch's window starts at 10:00) and is judged against 11.1.
					if (bloodg < 7) {
						mBgText.setTextColor(0xFF66C03A);
					} else {
						mBgText.setTextColor(0xFFFF525E);
					}
				} else {
					if (bloodg < 11.1) {
						mBgText.setTextColor(0xFF66C03A);
					} else {
						mBgText.setTextColor(0xFFFF525E);
					}
				}

			}

		} else {
			// With no rows the text becomes "---" and keeps whatever color it had before.
			mBgText.setText("---");
		}
		bgCur.close();
	}

	/**
	 * Grades the first row's sbp/dbp pair. Anything above 180 systolic or 110 diastolic gets the
	 * outer color. Otherwise the bands are checked from highest to lowest, so whichever value sits
	 * in the higher band decides. For example, 135/95 matches the 90–100 diastolic band before the
	 * 130–140 systolic band is ever checked.
	 */
	public void updateBloodpItem() {
		HealthDayService hds = HealthDayService.getInstance();
		MemberBean currentBean = null;
		if (hds != null) {
			currentBean = hds.getCurrentUser();
		}
		if (currentBean == null) {
			return;
		}
		int systolic, diastolic = 0;

		Cursor BloodpCur = HealthControl.getInstance().getDataByURI("did=" + currentBean.getDid(),
				HealthSettings.Bloodp.CONTENT_URI);
		if (BloodpCur == null) {
			return;
		}
		if (BloodpCur.moveToFirst()) {
			systolic = BloodpCur.getInt(BloodpCur.getColumnIndex("sbp"));
			diastolic = BloodpCur.getInt(BloodpCur.getColumnIndex("dbp"));
			mBpText.setText(systolic + "/" + diastolic);

			if (diastolic <= 110 && systolic <= 180) {
				if ((diastolic > 100 && diastolic <= 110) || (systolic > 160 && systolic <= 180)) {
					mBpText.setTextColor(0xFFD68835);
				} else if ((diastolic > 90 && diastolic <= 100)
						|| (systolic > 140 && systolic <= 160)) {
					mBpText.setTextColor(0xFFE6ED8E);
				} else if ((diastolic > 85 && diastolic <= 90) || (systolic > 130 && systolic <= 140)) {
					mBpText.setTextColor(0xFF86BA3B);
				} else if ((diastolic > 80 && diastolic <= 85) || (systolic > 120 && systolic <= 130)) {
					mBpText.setTextColor(0xFF1E7F32);
				} else {
					mBpText.setTextColor(0xFF034819);
				}
			} else {
				mBpText.setTextColor(0xFFC44E34);
			}
		} else {
			mBpText.setText("--/--");
		}
		BloodpCur.close();
	}

	/**
	 * Looks only at rows after the start of today, so a device with no step rows today shows "---"
	 * even if older counts exist. The first row's stepcount is shown.
	 */
	public void updateStepItem() {
		HealthDayService hds = HealthDayService.getInstance();
		MemberBean currentBean = null;
		if (hds != null) {
			currentBean = hds.getCurrentUser();
		}
		if (currentBean == null) {
			return;
		}
		Cursor stepCur = HealthControl.getInstance().getDataByURI(
				"did=" + currentBean.getDid() + " and datetime>" + Util.getDateStartTime(new Date()),
				HealthSettings.StepCount.CONTENT_URI);
		if (stepCur == null) {
			return;
		}
		if (stepCur.moveToFirst()) {
			long stepCount = stepCur.getLong(stepCur.getColumnIndex("stepcount"));
			long stepTimestamp = stepCur.getLong(stepCur
					.getColumnIndex("datetime"));
			mPeText.setText(String.valueOf(stepCount));
		} else {
			mPeText.setText("---");
		}
		stepCur.close();
	}

	/**
	 * Shows the location text of the first row for the current device, or the no-value string
	 * resource when there are no rows.
	 */
	public void updateLocationItem() {
		HealthDayService hds = HealthDayService.getInstance();
		MemberBean currentBean = null;
		if (hds != null) {
			currentBean = hds.getCurrentUser();
		}
		if (currentBean == null) {
			return;
		}
		String address;
		long locationTimestamp = 0;
		int locationType = 3;
		Cursor locationCur = HealthControl.getInstance().getDataByURI("did=" + currentBean.getDid(),
				HealthSettings.Locations.CONTENT_URI);
		if (locationCur == null) {
			return;
		}
		if (locationCur.moveToFirst()) {
			address = locationCur.getString(locationCur.getColumnIndex("location"));
			locationTimestamp = locationCur.getLong(locationCur
					.getColumnIndex("datetime"));
			locationType = locationCur.getInt(locationCur
					.getColumnIndex("type"));
			mPosText.setText(address);
		} else {
			mPosText.setText(R.string.sport_location_item_no_value);
		}
		locationCur.close();
	}

	/**
	 * Every branch shares one SINGLE_TOP intent that carries DEV_DID when there is a current user.
	 * INDEX_TYPE picks the tab on the target screen.
	 */
	@Override
	public void onClick(View v) {
		HealthDayService hds = HealthDayService.getInstance();
		MemberBean mCurrentUser = null;
		Intent intent = new Intent();
		int vid = v.getId();
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (hds != null) {
			mCurrentUser = hds.getCurrentUser();
			if (mCurrentUser != null) {
				intent.putExtra("DEV_DID", mCurrentUser.getDid());
			}
		}
		if (vid == R.id.home_health_manager) {
			intent.putExtra("INDEX_TYPE", 0);
			intent.setClass(HomeActivity.this, HealthMonitorActivity.class);
			startActivity(intent);
		} else if (vid == R.id.home_health_record) {
			intent.putExtra("INDEX_TYPE", 1);
			intent.setClass(HomeActivity.this, HealthMonitorActivity.class);
			startActivity(intent);
		} else if (vid == R.id.home_special_envoy) {
			intent.putExtra("INDEX_TYPE", 2);
			intent.setClass(HomeActivity.this, HealthMonitorActivity.class);
			startActivity(intent);
		} else if (vid == R.id.home_health_mine) {
			intent.putExtra("INDEX_TYPE", 3);
			intent.setClass(HomeActivity.this, HealthMonitorActivity.class);
			startActivity(intent);
		} else if (vid == R.id.home_health_store) {
			intent.setClass(HomeActivity.this, HealthStoreActivity.class);
			startActivity(intent);
		} else if (vid == R.id.home_health_information && mMemberBean == null) {
			Toast.makeText(HomeActivity.this, R.string.no_device, Toast.LENGTH_SHORT).show();
		} else if (vid == R.id.home_health_information) {

			// The information screen needs the wearer's name, phone and ID number. If any of them
			// is empty, the user is offered InputWearerInfoActivity with the IMEI and JUMPPAGE
			// "MM" instead.
			if (TextUtils.isEmpty(mMemberBean.getName())
					|| TextUtils.isEmpty(mMemberBean.getPhone())
					|| TextUtils.isEmpty(mMemberBean.getIdnumber())) {
				new AlertDialog.Builder(this).setTitle("当前佩戴者信息不完善！")
						.setMessage("请先完善佩戴者的真实姓名、手机号及身份证号！现在去完善？")
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								Intent intent = new Intent();
								intent.setClass(mContext, InputWearerInfoActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("IMEI", mMemberBean.getImei());
								intent.putExtra("JUMPPAGE", "MM");
								intent.putExtras(bundle);
								startActivity(intent);
								dialog.dismiss();
							}
						}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).show();
				return;
			}

			intent.setClass(HomeActivity.this, GoH5Activity.class);
			intent.putExtra("APP_PHONE", accountId);
			intent.putExtra("MEMBER_NAME", mMemberBean.getName());
			intent.putExtra("MEMBER_PHONE", mMemberBean.getPhone());
			intent.putExtra("MEMBER_ID", mMemberBean.getIdnumber());
			startActivity(intent);
		} else if (vid == R.id.hr_chart_layout) {
			intent.putExtra("INDEX_TYPE", 0);
			intent.setClass(HomeActivity.this, HealthDataActivity.class);
			startActivity(intent);
		} else if (vid == R.id.home_pe_layout) {
			intent.putExtra("INDEX_TYPE", 1);
			intent.setClass(HomeActivity.this, HealthDataActivity.class);
			startActivity(intent);
		} else if (vid == R.id.home_bp_layout) {
			intent.putExtra("INDEX_TYPE", 2);
			intent.setClass(HomeActivity.this, HealthDataActivity.class);
			startActivity(intent);
		} else if (vid == R.id.home_bg_layout) {
			intent.putExtra("INDEX_TYPE", 3);
			intent.setClass(HomeActivity.this, HealthDataActivity.class);
			startActivity(intent);
		} else if (vid == R.id.home_pos_layout) {
			if (mCurrentUser == null) {
				Toast.makeText(HomeActivity.this, "请先绑定设备，绑定后可以使用定位和电子围栏功能",
						Toast.LENGTH_SHORT).show();
			} else {
				intent.setClass(HomeActivity.this, BaiduMapActivity.class);
				startActivity(intent);
			}
		} else if (vid == R.id.home_refresh_menu) {
			// hds is non-null here whenever mCurrentUser is, because mCurrentUser is only set
			// inside the hds null check above.
			if (mCurrentUser != null) {
				hds.syncAllDataRequest(mCurrentUser.getDid());
			}

		}
	}

	public void startRotateAnim() {
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_img);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (mRefreshMenu != null) {
			mRefreshMenu.startAnimation(operatingAnim);
		}
	}

	public void stopRotateAnim() {
		if (mRefreshMenu != null) {
			mRefreshMenu.clearAnimation();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		HealthDayLog.i(TAG, "---onNewIntent()---");

		if (intent != null) {
			String netSyncStr = intent.getStringExtra("NET_SYNC");
			int did = intent.getIntExtra("DEV_DID", 0);
			String title = intent.getStringExtra("TITLE");
			String message = intent.getStringExtra("MESSAGE");
			HealthDayLog.i(TAG, "did=" + did + ", title=" + title + ", message=" + message);
			if (did > 0) {
				showPmDialog(title, message);
			}
		}

	}

	public void showPmDialog(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Returns 0 if the package lookup fails.
	 */
	public int getCurrentVersionCode() {
		int versionCode = 0;
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Posts the installed version code with fixed app/type/project fields. On a non-empty reply,
	 * it keeps the text from the first '[' and, if that text contains "http", strips the [" and "]
	 * wrappers. A reply of the form ["<url>"] therefore becomes <url> and is offered in the update
	 * dialog.
	 */
	public void autoCheckUpdate(int verCode) {
		HealthDayLog.e(TAG, "autoCheckUpdate()");
		String url = "http://app.vendor.example/apk/editionupdate.php";
		String jsonData = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("num", String.valueOf(verCode));
			jsonObject.put("app", "android");
			jsonObject.put("type", "gc");
			jsonObject.put("project", "w01");
			jsonData = jsonObject.toString();
		} catch (JSONException e) {
			HealthDayLog.e(TAG, "==autoCheckUpdate ==" + e.toString());
			return;
		}

		StringEntity se;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, "==autoCheckUpdate ==" + e.toString());
			return;
		}

		HttpUtil.post(this, url, se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] Headers, byte[] responseBody) {
				if (responseBody.length > 0) {
					String response = new String(responseBody);
					HealthDayLog.i(TAG, "==autoCheckUpdate == onSuccess====" + response);
					if (response.contains("[")) {
						int indexStart = response.indexOf("[");
						response = response.substring(indexStart);
						if (response.contains("http")) {
							response = response.replace("[\"", "").replace("\"]", "");
							showUpdataDialog(response);
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] Headers, byte[] error_response,
					Throwable e) {
				HealthDayLog.i(TAG, "=autoCheckUpdate=onFailure====");
			}
		});
	}

	/**
	 * OK hands the URL to the service to download, if the service exists. Cancel only closes the
	 * dialog.
	 */
	public void showUpdataDialog(final String url) {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle(R.string.version_upgrade);
		builer.setMessage(R.string.detect_new_version_upgrade);
		builer.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				HealthDayService hds = HealthDayService.getInstance();
				if (hds != null) {
					hds.downloadNewApk(url);
				}
			}
		});
		builer.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	/**
	 * The first back press, or any press more than 2000 ms after the last toast, shows the toast
	 * and records the time. A second press inside that gap moves the task to the background
	 * instead of finishing the activity. For example, presses at 0 and 1500 ms send it back;
	 * presses at 0 and 2500 ms show the toast again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				HealthDayService hds = HealthDayService.getInstance();
				if (hds != null) {
					hds.showToast(R.string.back_press_more_exit);
				}
				mExitTime = System.currentTimeMillis();
			} else {
				HealthDayService hds = HealthDayService.getInstance();
				if (hds != null) {
					hds.cancleSyncToast();
				}
				moveTaskToBack(false);
				return true;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 检测未读订单数 */
	public void checkOrderStatus() {
		HealthDayLog.e(TAG, "checkOrderStatus()");
		String url = "http://203.0.113.10/apk/v1.7/envoyorderisreadnum.php";
		String jsonData = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("username", accountId);
			jsonObject.put("isread", 0);
			jsonData = jsonObject.toString();
		} catch (JSONException e) {
			HealthDayLog.e(TAG, "==checkOrderStatus ==" + e.toString());
			return;
		}

		StringEntity se;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, "==checkOrderStatus ==" + e.toString());
			return;
		}

		HttpUtil.post(this, url, se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] Headers, byte[] responseBody) {
				if (responseBody.length > 0) {
					JSONObject jsonObj = null;
					String response = new String(responseBody);
					HealthDayLog.i(TAG, "==checkOrderStatus == onSuccess====" + response);
					try {
						jsonObj = new JSONObject(response);
						String status = jsonObj.getString("status");
						if ("1".equals(status)) {
						}
						checkServiceRecordStatus();
					} catch (JSONException e) {
						HealthDayLog.e(TAG, "========e1===" + e.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] Headers, byte[] error_response,
					Throwable e) {
				HealthDayLog.i(TAG, "=checkOrderStatus=onFailure====");
			}
		});
	}

	/** 检测干预、日志及日志评论的新消息数 */
	public void checkServiceRecordStatus() {
		HealthDayLog.e(TAG, "checkServiceRecordStatus()");
		String url = Util.URI_APP_SERVER;
		String jsonData = null;
		long alarmHandleTime = Util.getPrefKeyValue("alarm_handle_time", new Date()
				.getTime());
		long journalTime = Util.getPrefKeyValue("journal_time", new Date().getTime());
		try {
			JSONObject jsonObject = HealthDayApplication
					.getBaseJson(Constants.CMD.kAppGetNuewSaerverRecodeReq);
			JSONObject jsonHead = new JSONObject();
			jsonHead.put("intervenetime", alarmHandleTime / 1000);
			jsonHead.put("journaltime", journalTime / 1000);
			jsonObject.put("body", jsonHead);
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "==checkServiceRecordStatus ==" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, "==checkServiceRecordStatus ==" + e.toString());
			return;
		}

		StringEntity se;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, "==checkServiceRecordStatus ==" + e.toString());
			return;
		}

		HttpUtil.post(this, url, se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] Headers, byte[] responseBody) {
				if (responseBody.length > 0) {
					JSONObject jsonObj = null;
					String response = new String(responseBody);
					HealthDayLog.i(TAG, "==checkServiceRecordStatus == onSuccess====" + response);
					try {
						jsonObj = new JSONObject(response);
						int status = jsonObj.getInt("status");
						// For example, intervene 2, journal 0 and journalcomment 1 add up to 3, so
						// the badge is shown. Every exception is caught, so a missing key stops
						// the update at that point and leaves the remaining counters and the badge
						// unchanged.
						if (status == 0) {
							JSONObject data = jsonObj.getJSONObject("body");
							NEW_ALARM_HANDLE = data.getInt("intervene");
							NEW_JOURNAL = data.getInt("journal");
							NEW_JOURNAL_COMMEN = data.getInt("journalcomment");

							if ((NEW_ALARM_HANDLE + NEW_JOURNAL + NEW_JOURNAL_COMMEN) > 0) {
								tip_new.setVisibility(View.VISIBLE);
							} else {
								tip_new.setVisibility(View.GONE);
							}
						} else if ("0".equals(status)) {
							NEW_ALARM_HANDLE = 0;
							NEW_JOURNAL = 0;
							NEW_JOURNAL_COMMEN = 0;
							tip_new.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						HealthDayLog.e(TAG, "========e1===" + e.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] Headers, byte[] error_response,
					Throwable e) {
				HealthDayLog.i(TAG, "=checkServiceRecordStatus=onFailure====");
			}
		});
	}

	View tip_new;

	/**
	 * Listens only for the SYNC_START and SYNC_END actions. The new receiver object is kept in
	 * myBroadcastReceiver so that unRegisterService can remove the same instance.
	 */
	private void registerService() {
		myBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("SYNC_START");
		filter.addAction("SYNC_END");
		this.registerReceiver(myBroadcastReceiver, filter);
	}

	private void unRegisterService() {
		this.unregisterReceiver(myBroadcastReceiver);
	}

	MyBroadcastReceiver myBroadcastReceiver;

	/**
	 * SYNC_START starts the refresh icon's spin and SYNC_END stops it. Any other action is
	 * ignored.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("bbbr", "MyBroadcastReceiver===" + intent);
			String action = intent.getAction();
			if ("SYNC_START".equals(action)) {
				startRotateAnim();
			} else if ("SYNC_END".equals(action)) {
				stopRotateAnim();
			}
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Redraws the container on every scroll step so that what it draws around the pager
			// stays in step with the pages.
			if (viewPagerContainer != null) {
				viewPagerContainer.invalidate();
			}
		}

		@Override
		public void onPageSelected(int index) {
			Log.i("tom123", "onPageSelected===index:" + index);
			int listSize = mPagerViewList.size();
			if (listSize <= 0) {
				return;
			}
			HeadView headView = null;
			for (int i = 0; i < listSize; i++) {
				headView = mPagerViewList.get(i);
				if (i == index) {
					headView.onSelected();
					// 如果是当前项，则切换
					MemberBean memberBean = headView.getMemberBean();
					HealthDayService hds = HealthDayService.getInstance();
					if (hds != null) {
						hds.switchDev(memberBean.getId());
						updateAllData();
					}
				} else {
					headView.onUnSelected();
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * Each page is the HeadView itself, so isViewFromObject compares by identity. With getCount
	 * equal to the list size, position % size is always the position itself.
	 */
	class MyPagerAdapter extends PagerAdapter {
		private List<HeadView> mViews;

		public MyPagerAdapter(List<HeadView> list) {
			this.mViews = list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (mViews.size() > 0) {
				container.removeView(mViews.get(position % mViews.size()));
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page is inserted at child index 0 of the container, and that same view object is
			// returned as the page key.
			container.addView(mViews.get(position % mViews.size()), 0);
			return mViews.get(position % mViews.size());
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
	}

}
