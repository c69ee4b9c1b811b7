/*
 * Runs as a sticky background service that keeps the selected member and that member's device
 * settings loaded, pulls health records from the app server into local storage, fills in street
 * addresses for stored locations, uploads pending chat photos, downloads app updates and posts
 * daily and weekly report notifications. Most work is funnelled through mHandler: entry points
 * such as addActionRequest, askSendMsgPhoto or onConnectionChange queue messages, and the handler,
 * the HTTP callbacks and the content observers then queue further ones. A sync passes one
 * WebSyncParam from MSG_WEB_SYNC_DATA to webSyncRequest, then to a per-type handleXx parser, and
 * back through MSG_WEB_SYNC_DATA for the next page or MSG_WEB_SYNC_DATA_DONE for the next type.
 * mSyncAction guards against overlapping syncs. Other code reaches the running object through the
 * static getInstance and reads the static mCurrentUser and mCurrentSettings fields.
 */
package com.dortemex.guardiancloud.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dortemex.guardiancloud.DailyReportActivity;
import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.WeeklyReportActivity;
import com.dortemex.guardiancloud.WelcomeActivity;
import com.dortemex.guardiancloud.bean.DataBg;
import com.dortemex.guardiancloud.bean.DataBp;
import com.dortemex.guardiancloud.bean.DataHr;
import com.dortemex.guardiancloud.bean.DataPe;
import com.dortemex.guardiancloud.bean.DataPos;
import com.dortemex.guardiancloud.bean.DataSl;
import com.dortemex.guardiancloud.bean.DataSpo2;
import com.dortemex.guardiancloud.bean.DataTe;
import com.dortemex.guardiancloud.bean.DataWth;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.bean.WSettings;
import com.dortemex.guardiancloud.chat.ChatMsgEntity;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.healthdb.HealthSettings;
import com.dortemex.guardiancloud.jni.Subproc;
import com.dortemex.guardiancloud.jni.WatchDog;
import com.dortemex.guardiancloud.model.AdLogo;
import com.dortemex.guardiancloud.watch.Todo;
import com.dortemex.push.PushService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthDayService extends Service {
	private static final String TAG = "HealthDayService";
	public static final String Action_Destroy = "HealthDayService_Died";
	/**
	 * Rolling id for chat notifications. notifyUserToActivityMsg advances it before posting,
	 * giving 149001 up to 149006 and then wrapping to 149000, so seven ids are in use and the
	 * eighth chat notification replaces the oldest slot.
	 */
	public static int NOTIFICATION_CHAT_MSG_ID = 149000;
	private final static int RETRY_LOCATE_TIMES = 5;
	/**
	 * Page size sent as field "e" in each sync request. A page with fewer records than this ends
	 * the sync of a data type, and a full page triggers another request: 1500 records back means
	 * another page, 1499 means done.
	 */
	private static final int ONCE_SYNC_SIZE = 1500;
	/**
	 * Delay in ms before the next address lookup, used both when connectivity comes up and between
	 * consecutive rows. It paces reverse-geocode requests to one per three seconds plus lookup
	 * time.
	 */
	private static final int SENDMSG_DELAYED_TIMES = 3000;
	private static final int SENDMSG_DELAYED_TIMES_COMMIT = 180000;
	private static final int SENDMSG_DELAYED_MSEC = 1000;
	/**
	 * Notification id used by playWarnSound, so each warning sound replaces the previous
	 * sound-only notification.
	 */
	public static final int NOTIFICATION_ONGOING = 1;
	/**
	 * Shared id for notifyUser and for report notifications posted with keep false; posting again
	 * replaces what is shown under it.
	 */
	public static final int NOTIFICATION_UPDATE = 2;
	private static boolean DEBUG = true;
	/**
	 * Static, so it outlives any one service instance. showUpdateProgress creates it and a
	 * successful download sets it back to null, so justShowProgress only works in between.
	 */
	private static ProgressDialog otaProgressDialog;
	/**
	 * Set in onCreate and returned by getInstance; it stays null until the system has actually
	 * created the service.
	 */
	private static HealthDayService sInstance = null;
	/**
	 * Application context resolved at class load. It is used for system services, broadcasts and
	 * string lookups, so these do not depend on a service instance existing.
	 */
	private static final Context sContext = HealthDayApplication.getInstance();
	private static List<String> mDeviceIdList = new ArrayList<String>(20);
	private static List<String> mWeeklyDeviceList = new ArrayList<String>(10);
	private static List<String> mTodoList = new ArrayList<String>(20);
	private static List<Todo> mTodo = new ArrayList<Todo>(20);
	private static List<AdLogo> mAdLogoList = new ArrayList<AdLogo>(5);
	private static List<ChatMsgEntity> mChatMsgEntityList = new ArrayList<ChatMsgEntity>(1);
	/**
	 * Shared with other classes. updateCurrentUser and updateCurrentWSettings rebuild these when
	 * the members or settings tables change, and they are null when no member or settings row
	 * exists.
	 */
	public static MemberBean mCurrentUser = null;
	public static WSettings mCurrentSettings = null;
	public String android_id;
	Toast mSyncToast;
	TimerSyncReceiver mTimerSyncReceiver;
	/**
	 * Message codes handled by mHandler. Every code except MSG_LOGOUT is dropped while no user id
	 * is stored in preferences.
	 */
	private static final int MSG_QUERY_ADDRESS = 1;
	private static final int MSG_SEARCH_ADDRESS = 2;
	private static final int MSG_SEARCH_ADDRESS_RESULT = 3;
	private static final int MSG_SEARCH_LATLOC_RESULT = 4;
	private static final int MSG_SEARCH_LATLOC_RESULT_NULL_RETRY = 5;
	private static final int MSG_SEND_SYNC_ACTION = 6;
	public static final int MSG_WEB_SYNC_DATA = 7;
	public static final int MSG_WEB_SYNC_DATA_DONE = 8;
	public static final int MSG_DAILY_REPORT_SYNC = 9;
	public static final int MSG_CLEAR_SYNC_ACTION = 10;
	public static final int MSG_WEEKLY_REPORT_SYNC = 11;
	public static final int MSG_USER_HEAD_IMG_SYNC = 12;
	public static final int MSG_MQTT_UPDATE = 13;
	public static final int MSG_WSETTINGS_UPDATE = 14;
	public static final int MSG_MEMBER_INFO_UPDATE = 16;
	public static final int MSG_DAILY_REPORT_QUIRY_UP = 18;
	public static final int MSG_DAILY_REPORT_QUIRY_DOWN = 19;
	public static final int MSG_COMPUTE_HR_AVR = 20;
	public static final int MSG_COMPUTE_HR_AVR_DONE = 21;
	public static final int MSG_ASK_SEND_MSG_PHOTO = 23;
	public static final int MSG_MQTT_NEW_LEAVE_MSG = 24;
	public static final int MSG_LOGOUT = 100;

	// search
	GeoCoder mSearch = null;
	/**
	 * Stage of the address lookup loop; the values are described on State.
	 */
	private State mState = State.NONE;
	/**
	 * Location row whose address is being looked up. The reverse-geocode callback writes into it
	 * and updateSearchResult stores it, so only one lookup runs at a time.
	 */
	private DataPos mGeoDataPos = null;
	/**
	 * Placeholder address stored when a row has no usable coordinates or the geocoder returns an
	 * empty address. It is resolved once when the class loads.
	 */
	private static String ERROR_ADDRESS = sContext.getResources().getString(
			R.string.sport_location_address_invalid);

	public HealthDayService() {
		if (DEBUG)
			HealthDayLog.i(TAG, "HealthDayService(), HealthDayService in construction!");
	}

	/**
	 * Arms a one-shot RTC alarm for the next 21:00 that broadcasts Daily_report_timer to
	 * TimerSyncReceiver. FLAG_CANCEL_CURRENT plus cancel drop any earlier pending alarm for this
	 * action, so repeated calls leave exactly one. At 22:30, today's 21:00 has passed, so the
	 * alarm is set for 21:00 tomorrow; at 20:00 it is set for 21:00 today. RTC does not wake the
	 * device, so delivery waits until the device is awake.
	 */
	public void setDailyReportTimer() {
		HealthDayLog.i(TAG, "call setDailyReportTimer");
		Intent it = new Intent();
		it.setAction("Daily_report_timer");
		AlarmManager alarmMgr = (AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE);
		PendingIntent operation = PendingIntent.getBroadcast(sContext, 0, it,
				PendingIntent.FLAG_CANCEL_CURRENT);
		alarmMgr.cancel(operation);
		Calendar cal = Calendar.getInstance();
		long currentTime = cal.getTimeInMillis();
		cal.set(Calendar.HOUR_OF_DAY, 21);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long triggerTime = cal.getTimeInMillis();
		if (currentTime > triggerTime) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
			triggerTime = cal.getTimeInMillis();
		}
		HealthDayLog.i(TAG, "currentTime==" + new Date(currentTime) + ", DailyReport triggerTime=="
				+ new Date(triggerTime));
		alarmMgr.set(AlarmManager.RTC, triggerTime, operation);
	}

	/**
	 * Arms a one-shot alarm for Sunday at 10:00. Calendar.SUNDAY is 1, the smallest DAY_OF_WEEK,
	 * so SUNDAY - dayOfWeek is zero or negative and moves the calendar back to the Sunday of the
	 * current week; if that moment has passed, a week is added. On Wednesday (4) the offset is -3,
	 * last Sunday 10:00 is past, so next Sunday 10:00 is used. On Sunday at 09:00, the same day's
	 * 10:00 is kept.
	 */
	public void setWeeklyReportTimer() {

		HealthDayLog.i(TAG, "call setWeeklyReportTimer");
		Intent it = new Intent();
		it.setAction("Weekly_report_timer");
		AlarmManager alarmMgr = (AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE);
		PendingIntent operation = PendingIntent.getBroadcast(sContext, 0, it,
				PendingIntent.FLAG_CANCEL_CURRENT);
		alarmMgr.cancel(operation);
		Calendar cal = Calendar.getInstance();
		long currentTime = cal.getTimeInMillis();
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		cal.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - dayOfWeek);
		cal.set(Calendar.HOUR_OF_DAY, 10);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long triggerTime = cal.getTimeInMillis();
		if (currentTime > triggerTime) {
			cal.add(Calendar.DAY_OF_MONTH, 7);
			triggerTime = cal.getTimeInMillis();
		}
		HealthDayLog.i(TAG, "currentTime==" + new Date(currentTime)
				+ ", WeeklyReport triggerTime==" + new Date(triggerTime));
		alarmMgr.set(AlarmManager.RTC, triggerTime, operation);
	}

	/**
	 * Registers everything the service listens to: the report alarm receiver for both actions, the
	 * connectivity receiver, and observers on the members and settings tables.
	 * notifyForDescendants is true, so a change to any URI under either CONTENT_URI also fires.
	 * unRegisterService undoes each of these in onDestroy.
	 */
	private void registerService() {
		mTimerSyncReceiver = new TimerSyncReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("Daily_report_timer");
		filter.addAction("Weekly_report_timer");
		registerReceiver(mTimerSyncReceiver, filter);
		registerConnectService();
		getContentResolver().registerContentObserver(HealthSettings.Members.CONTENT_URI, true,
				mMemberObserver);
		getContentResolver().registerContentObserver(HealthSettings.Settings.CONTENT_URI, true,
				mWSettingsObserver);
	}

	private void unRegisterService() {
		unregisterReceiver(mTimerSyncReceiver);
		unRegisterConnectService();
		getContentResolver().unregisterContentObserver(mMemberObserver);
		getContentResolver().unregisterContentObserver(mWSettingsObserver);
	}

	ConnectionChangeReceiver mConnectionChangeReceiver = null;

	private void registerConnectService() {
		mConnectionChangeReceiver = new ConnectionChangeReceiver();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mConnectionChangeReceiver, filter);
	}

	/**
	 * Guarded because unregisterReceiver throws IllegalArgumentException for a receiver that was
	 * never registered.
	 */
	private void unRegisterConnectService() {
		if (mConnectionChangeReceiver != null) {
			unregisterReceiver(mConnectionChangeReceiver);
		}
	}

	/**
	 * Returns the running service, or starts it when none exists. startService only queues the
	 * start and onCreate runs later on the main thread, so that first call returns null; callers
	 * must handle a null result.
	 */
	public static HealthDayService getInstance() {
		if (sInstance == null) {
			if (DEBUG)
				HealthDayLog.i(TAG, "getInstance(), HealthDay service is null.");

			startHealthDayService();
		}
		return sInstance;
	}

	private static void startHealthDayService() {
		if (DEBUG)
			HealthDayLog.i(TAG, "startHealthDayService()");
		Intent startServiceIntent = new Intent(sContext, HealthDayService.class);
		sContext.startService(startServiceIntent);
	}

	/**
	 * Scans the output of the ps command for rows whose ninth field is this package and whose
	 * third field is this process's pid or 1, keeping the second field of each as a pid. It then
	 * kills every collected pid except mpid and returns true when mpid was among them. With
	 * matching rows for pids 300 and 301 and mpid "300", 301 is killed and true is returned; with
	 * no match, nothing is killed and false is returned.
	 */
	public static boolean checkChildProcess(Context context, String mpid) {
		int mypid = android.os.Process.myPid();
		Log.i("OnAppUninstall", "mypid-->" + mypid);
		Process p = null;
		BufferedReader in = null;
		long starttime = System.currentTimeMillis();
		List<Map<String, String>> listdata = new ArrayList<Map<String, String>>();
		try {
			p = Runtime.getRuntime().exec("ps");
			in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = null;
			boolean flag = false;
			// The first line is skipped as the header, and runs of spaces are collapsed so that
			// split gives fixed field positions. A line with fewer than nine fields throws, and
			// the catch below ends the scan while keeping the rows found so far.
			while ((line = in.readLine()) != null) {
				if (!flag) {
					flag = true;
					continue;
				}
				line = line.replaceAll(" +", " ");
				String[] temp = line.split(" ");
				System.out.println(context.getPackageName());
				System.out.println(temp[8]);
				if (temp[8].trim().equals(context.getPackageName().trim())
						&& (temp[2].trim().equals(mypid + "") || temp[2].trim().equals("1"))) {
					Log.i("OnAppUninstall", "get it");
					Map<String, String> map = new HashMap<String, String>();
					map.put("pid", temp[1]);
					map.put("pname", temp[8]);
					listdata.add(map);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (p != null) {
				p.destroy();
			}

		}
		long endtime = System.currentTimeMillis();
		long spendtime = endtime - starttime;
		boolean resflag = false;
		for (int i = 0; i < listdata.size(); i++) {
			if (listdata.get(i).get("pid").equals(mpid))
				resflag = true;
			else {
				Log.w("OnAppUninstall", "捕获到多余守护进程-->" + listdata.get(i).get("pid") + " "
						+ listdata.get(i).get("pname"));
				// Kills only the pids collected above. A pid that cannot be parsed is logged and
				// the loop goes on with the next one.
				try {
					android.os.Process.killProcess(Integer.valueOf(listdata.get(i).get("pid")
							.trim()));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			Log.i("OnAppUninstall", listdata.get(i).get("pid") + " " + listdata.get(i).get("pname"));
		}
		Log.i("OnAppUninstall", "spendtime-->" + spendtime);

		return resflag;
	}

	@Override
	public void onCreate() {
		if (DEBUG)
			HealthDayLog.i(TAG, "Service onCreate");
		super.onCreate();
		android_id = Settings.System.getString(getContentResolver(), "android_id");
		sInstance = this;
		mState = State.NONE;

		registMKSearch();
		registerService();
		updateCurrentUser();
		setDailyReportTimer();
		setWeeklyReportTimer();
		isDownloadingApk = false;
		if (Build.VERSION.SDK_INT < 20) {
			Subproc.create(this, WatchDog.class);
		}
	}

	@Override
	public void onDestroy() {
		if (DEBUG)
			HealthDayLog.i(TAG, "--->onDestroy() Service onDestroy");
		super.onDestroy();
		unRegistMKSearch();
		unRegisterService();
		mHandler.sendEmptyMessageDelayed(MSG_LOGOUT, 1000);
		sendBroadcast(new Intent(Action_Destroy));
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (DEBUG)
			HealthDayLog.i(TAG, "Service onStart");
		super.onStart(intent, startId);
	}

	@Override
	public void onLowMemory() {
		if (DEBUG)
			HealthDayLog.i(TAG, "onLowMemory()");
		super.onLowMemory();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (DEBUG)
			HealthDayLog.i(TAG, "onStartCommand()");
		return START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		if (DEBUG)
			HealthDayLog.i(TAG, "onTaskRemoved()");
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onTrimMemory(int level) {
		if (DEBUG)
			HealthDayLog.i(TAG, "onTrimMemory()");
		super.onTrimMemory(level);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 
	 * @param packageName
	 *            application's package name, you can get this name by context.getPackageName()
	 * @return true if the process is in the foreground
	 */
	public boolean isTopActivity(String packageName) {
		// Walks the running app processes and is true when one named exactly packageName has
		// IMPORTANCE_FOREGROUND. The default process name equals the package name, so passing
		// getPackageName() tests the app's main process; a process with another name does not
		// match.
		boolean isTopActivity = false;
		ActivityManager __am = (ActivityManager) getApplicationContext().getSystemService(
				ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> __list = __am.getRunningAppProcesses();
		if (__list.size() != 0) {
			for (ActivityManager.RunningAppProcessInfo __process : __list) {
				HealthDayLog.i(TAG, Integer.toString(__process.importance));
				HealthDayLog.i(TAG, __process.processName);
				if (__process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& __process.processName.equals(packageName)) {
					isTopActivity = true;
					break;
				}
			}
		}
		return isTopActivity;
	}

	/**
	 * Maps a sync type code to its label string, using the same codes with which
	 * syncDateTimeRequest picks a table and webSyncRequest picks a parser (4 heart rate, 1
	 * temperature, 7 steps, and so on). It shows the tip formatted with total, member name and
	 * label, in that order. An unknown type formats an empty label.
	 */
	private void showSyncDoneToast(String name, int type, int total) {
		String syncData = "";
		if (4 == type) {
			String syncHrData = sContext.getString(R.string.health_heart_rate_item_txt);
			syncData = syncHrData;
		} else if (1 == type) {
			String syncTeData = sContext.getString(R.string.health_temperature_item_txt);
			syncData = syncTeData;
		} else if (3 == type) {
			String syncBgData = sContext.getString(R.string.health_bloodg_item_txt);
			syncData = syncBgData;
		} else if (7 == type) {
			String syncPeData = sContext.getString(R.string.sport_step_count_item_txt);
			syncData = syncPeData;
		} else if (5 == type) {
			String syncPosData = sContext.getString(R.string.sport_location_btn_text_send);
			syncData = syncPosData;
		} else if (6 == type) {
			String syncSleepData = sContext.getString(R.string.health_sleep_item_txt);
			syncData = syncSleepData;
		} else if (2 == type) {
			String syncBloodpData = sContext.getString(R.string.health_bloodp_item_txt);
			syncData = syncBloodpData;
		} else if (8 == type) {
			syncData = sContext.getString(R.string.health_weight_item_txt);

		} else if (9 == type) {
			syncData = sContext.getString(R.string.health_oxygen_item_txt);
		}
		String syncDataTip = sContext.getString(R.string.health_sync_many_data_tip_txt);
		showToast(String.format(syncDataTip, total, name, syncData));
	}

	/**
	 * Main dispatcher of the service. A Handler built with the no-argument constructor during
	 * field initialisation binds to the looper of the thread creating the service, the main
	 * thread, so handler work runs there in order. MSG_LOGOUT is tested before the login check so
	 * that exit still happens after logout. Every other message is dropped while the userid
	 * preference is null or empty.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int whatMsg = msg.what;
			if (whatMsg == MSG_LOGOUT) {
				System.exit(0);
			}
			String accountId = Util.getPrefKeyValue("userid", (String) null);
			if (null == accountId || accountId.equals("")) {
				return;
			}
			switch (whatMsg) {

			case MSG_QUERY_ADDRESS:
				// Address loop: QUERYING picks the next row without an address, SEARCHING starts
				// its reverse geocode, and SEARCHED stores the result and schedules the next
				// query.
				mState = State.QUERYING;
				queryToSearch();
				break;

			case MSG_SEARCH_ADDRESS:
				mState = State.SEARCHING;
				DataPos dataPos = (DataPos) msg.obj;
				searchAddress(dataPos);
				break;

			case MSG_SEARCH_ADDRESS_RESULT:
				mState = State.SEARCHED;
				updateSearchResult();
				break;
			case MSG_WEB_SYNC_DATA: { // start sync http request
				WebSyncParam mWebSyncParam = (WebSyncParam) msg.obj;
				// A null parameter ends the sync at once and clears mSyncAction.
				if (mWebSyncParam == null) {
					sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
					break;
				}
				// Progress toast for manual syncs, shown when the running total is a multiple of
				// 1000. Totals grow in full pages of 1500, so it appears at 3000, 6000 and so on:
				// 1500 % 1000 is 500, but 3000 % 1000 is 0.
				if (mWebSyncParam.total > 0 && mWebSyncParam.total % 1000 == 0
						&& !mWebSyncParam.auto) {
					String syncNetData = sContext.getString(R.string.health_sync_network_num_tip_txt);
					showToast(String.format(syncNetData, mWebSyncParam.total));
				}
				// startTime 0 marks the first page of a data type. sendAction creates the param
				// with 0, and the done handler resets it before moving to the next type, so the
				// window is taken from local data once per type; later pages reuse the window the
				// parsers moved.
				if (mWebSyncParam.startTime == 0) {
					long[] timeStartEnd = syncDateTimeRequest(mWebSyncParam.did, mWebSyncParam.type,
							mWebSyncParam.syncType);
					mWebSyncParam.startTime = timeStartEnd[0];
					mWebSyncParam.endTime = timeStartEnd[1];
				}
				HealthDayLog.i(TAG, "handle message=" + "starttime==" + Util.formatDateTime(mWebSyncParam.startTime, "yyyy-MM-dd HH:mm:ss") + "endtime=" + Util.formatDateTime(mWebSyncParam.endTime, "yyyy-MM-dd HH:mm:ss"));
				webSyncRequest(mWebSyncParam);
				break;
			}
			// Runs after each data type finishes: a short page, a missing list or a missing body.
			case MSG_WEB_SYNC_DATA_DONE: {
				WebSyncParam mWsp = (WebSyncParam) msg.obj;
				if (mWsp != null) {
					HealthDayLog.i("sync done ", mWsp.toString());
					if (!mWsp.auto) {
						showSyncDoneToast(mWsp.name, mWsp.type, mWsp.total);
					}
					// Single-type syncs end here.
					if (!mWsp.syncAll) {
						sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
						break;
					}
					// Zeroing startTime makes the next type compute its own window from its own
					// table, and zeroing total restarts its count for the toasts.
					mWsp.startTime = 0;
					mWsp.total = 0;
					// sync all: heart rate -> steps -> location -> sleep -> blood pressure
					// -> blood glucose -> temperature -> weight -> oxygen
					if (mWsp.type == 4) {
						mWsp.type = 7;
						sendSyncNextMsg(mWsp);
					} else if (7 == mWsp.type) {
						mWsp.type = 5;
						sendSyncNextMsg(mWsp);
					} else if (5 == mWsp.type) {
						mWsp.type = 6;
						sendSyncNextMsg(mWsp);
					} else if (6 == mWsp.type) {
						mWsp.type = 2;
						sendSyncNextMsg(mWsp);
					} else if (2 == mWsp.type) {
						mWsp.type = 3;
						sendSyncNextMsg(mWsp);
					} else if (3 == mWsp.type) {
						mWsp.type = 1;
						sendSyncNextMsg(mWsp);
					} else if (1 == mWsp.type) {
						mWsp.type = 8;
						sendSyncNextMsg(mWsp);
					} else if (8 == mWsp.type) {
						mWsp.type = 9;
						sendSyncNextMsg(mWsp);
					} else if (9 == mWsp.type) {
						// Oxygen is the last type in the chain, so the sync ends by clearing the
						// action.
						sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
					}
				} else {
					sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
				}
				break;
			}
			case MSG_SEND_SYNC_ACTION:
				sendAction();
				break;
			// End of every sync path: broadcasts SYNC_END and clears mSyncAction, so
			// addActionRequest accepts a new request at once instead of waiting out its 25-second
			// guard.
			case MSG_CLEAR_SYNC_ACTION:
				notifySyncEnd();
				mSyncAction = null;
				break;
			case MSG_DAILY_REPORT_QUIRY_UP:
				String deviceId = msg.getData().getString("deviceId");
				long datetime = msg.getData().getLong("datetime");
				int count = msg.getData().getInt("count");
				boolean upFlag = msg.getData().getBoolean("upFlag");
				break;
			case MSG_DAILY_REPORT_QUIRY_DOWN:
				break;
			case MSG_MQTT_UPDATE:
				break;
			// Arrives five seconds after askWSettingsUpdate and fetches that device's settings
			// from the server.
			case MSG_WSETTINGS_UPDATE:
				int did = msg.getData().getInt("DEV_DID");
				queryWebSettings(did);
				break;
			case MSG_MEMBER_INFO_UPDATE:
				String mDeviceId = msg.getData().getString("DEVICEID");
				queryMemberInfo(mDeviceId);
				break;

			// Photo upload loop: each pass sends at most one pending photo and queues the next
			// pass through askSendMsgPhoto.
			case MSG_ASK_SEND_MSG_PHOTO:
				int myDid = msg.getData().getInt("DEV_DID");
				long mydatetime = msg.getData().getLong("datetime");
				uploadMsgPhoto(myDid, mydatetime);
				break;

			case MSG_MQTT_NEW_LEAVE_MSG:
				int useDid = msg.getData().getInt("DEV_DID");
				quireChatLeaveMsg(useDid);
				break;
			}
		}
	};

	/**
	 * Reloads the current member when the members table changes.
	 */
	private final ContentObserver mMemberObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			HealthDayService.this.updateCurrentUser();
		}
	};
	/**
	 * Refreshes mCurrentSettings and broadcasts HEALTH_CURRENT_WSETTINGS_ACTION whenever the
	 * settings table reports a change.
	 */
	private final ContentObserver mWSettingsObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			HealthDayService.this.updateCurrentWSettings();
		}
	};
	/**
	 * The single pending or running sync, or null when idle. addActionRequest sets it, sendAction
	 * reads it, and MSG_CLEAR_SYNC_ACTION clears it.
	 */
	public SyncAction mSyncAction = null;

	/**
	 * Turns mSyncAction into the first MSG_WEB_SYNC_DATA. Action 99 means sync all, starting the
	 * chain at type 4 with syncAll true; any other action is a single data type code. Both start
	 * with time 0 and total 0, so the handler computes the window. If mSyncAction was cleared
	 * while MSG_SEND_SYNC_ACTION waited, nothing is sent.
	 */
	public void sendAction() {
		if (mSyncAction != null) {
			Message msg = mHandler.obtainMessage(MSG_WEB_SYNC_DATA);
			if (mSyncAction.action == 99) {
				msg.obj = new WebSyncParam(mSyncAction.memName, mSyncAction.did,
						4, 0, 0, mSyncAction.syncType, true, 0, mSyncAction.auto);
			} else {
				msg.obj = new WebSyncParam(mSyncAction.memName, mSyncAction.did, mSyncAction.action,
						0, 0, mSyncAction.syncType, false, 0, mSyncAction.auto);
			}
			mHandler.sendMessage(msg);
			if (!mSyncAction.auto) {
				showToast(R.string.health_sync_network_tip_txt);
			}
		}
	}

	/**
	 * A queued sync request. memName is looked up only for manual syncs, since only they show
	 * toasts that include it. actionStartTime feeds the 25-second guard in addActionRequest.
	 */
	class SyncAction {
		int did;
		int action;
		String memName = "";
		int syncType = 0;
		boolean auto = false;
		long actionStartTime;

		public SyncAction(int did, int action, int syncType, boolean auto) {
			this.did = did;
			this.action = action;
			this.syncType = syncType;
			this.auto = auto;
			if (!auto) {
				initMemberName();
			}
			actionStartTime = new Date().getTime();
		}

		/**
		 * Uses the current member's name when did matches; otherwise it reads the first member row
		 * for the did. memName stays empty when no row is found.
		 */
		public void initMemberName() {
			if (mCurrentUser != null && did == mCurrentUser.getDid()) {
				memName = mCurrentUser.getName();
			} else {
				Cursor curs = HealthControl.getInstance().getMembersByDid(did);
				if (curs != null) {
					if (curs.moveToFirst()) {
						MemberBean tmpMem = new MemberBean(curs);
						memName = tmpMem.getName();
					}
					curs.close();
				}
			}
		}

		@Override
		public String toString() {
			return "did=" + did + "action=" + action + ", syncNew=" + syncType + ", auto=" + auto;
		}
	}

	/**
	 * State of one running sync. The same object travels through every page and, for sync all,
	 * through every data type. Parsers move startTime or endTime to the last record received and
	 * add to total, and the done handler resets both when it advances the type. Times are held in
	 * milliseconds and divided by 1000 when sent.
	 */
	class WebSyncParam {
		public String name;
		public int did;
		public int type;
		public long startTime;
		public long endTime;
		public int syncType;
		public boolean syncAll;
		public int total;
		public boolean auto;

		public WebSyncParam(String name, int did, int type, long startTime, long endTime,
				int syncType, boolean syncAll, int total, boolean auto) {
			this.name = name;
			this.did = did;
			this.type = type;
			this.startTime = startTime;
			this.endTime = endTime;
			this.syncType = syncType;
			this.syncAll = syncAll;
			this.total = total;
			this.auto = auto;
		}

		/**
		 * A non-zero sync type requests older records.
		 */
		public boolean isSyncEarlier() {
			return syncType != 0;
		}

		@Override
		public String toString() {
			return "WebSyncParam{name='" + name + "', did=" + did + ", type=" + type
					+ ", startTime=" + startTime + ", endTime=" + endTime + ", syncType="
					+ syncType + ", syncAll=" + syncAll + ", auto=" + auto + ", total=" + total
					+ "}";
		}
	}

	/**
	 * True from the start of a download until its failure, success or cancel; onCreate resets it
	 * for a new service instance.
	 */
	public boolean isDownloadingApk = false;
	/**
	 * Handle of the running download, used to cancel it.
	 */
	RequestHandle rhDownload = null;
	/**
	 * With the network available, this starts the address lookup loop after three seconds; without
	 * it, any running sync is ended immediately.
	 */
	public void onConnectionChange() {
		if (DEBUG)
			HealthDayLog.i("HealthDayService", "call checkLocateAddress()");
		if (Util.isNetWorkAvailable(this.sContext)) {
			mHandler.sendEmptyMessageDelayed(MSG_QUERY_ADDRESS, SENDMSG_DELAYED_TIMES);
		} else {
			mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
		}
	}

	public void syncAllDataRequest(int did) {
		// Action 99 is the code sendAction reads as sync all.
		addActionRequest(did, 99, 0, false);
	}

	/**
	 * Accepts a sync request only when a current member exists. A request that arrives while the
	 * previous one is at most 25 seconds old is dropped, and an older one is ended and replaced. A
	 * request at 0 s followed by one at 10 s keeps the first; a second request at 30 s broadcasts
	 * SYNC_END, then SYNC_START, and replaces it. The start message goes out after 2.5 s for
	 * automatic syncs and after 1 s for manual ones.
	 */
	public void addActionRequest(int did, int action, int syncType, boolean auto) {
		HealthDayLog.i("HealthDayService", "mSyncAction==" + mSyncAction);
		if (mCurrentUser == null) {
			mSyncAction = null;
			showToast(R.string.no_device);
		} else {
			if (mSyncAction != null) {
				long lastStartTime = mSyncAction.actionStartTime;
				if ((new Date().getTime() - lastStartTime) <= 25000) {
					return;
				}
				notifySyncEnd();
				mSyncAction = null;
			}
			notifySyncStart();
			mSyncAction = new SyncAction(did, action, syncType, auto);
			if (auto) {
				mHandler.sendEmptyMessageDelayed(MSG_SEND_SYNC_ACTION, 2500);
			} else {
				mHandler.sendEmptyMessageDelayed(MSG_SEND_SYNC_ACTION, 1000);
			}
		}
	}

	/**
	 * Returns the {start, end} save time range to request from the server for the given data
	 * type, based on the locally stored records.
	 */
	public long[] syncDateTimeRequest(int did, int type, long syncType) {
		long[] timeStartEnd = { 0, 0 };
		String selection = "did=" + did;
		Cursor cursor = null;
		String order = "savetime DESC";
		if (4 == type) {
			cursor = HealthControl.getInstance().getDataByURI(
					HealthSettings.Heartbeat.CONTENT_URI, selection, order);
		} else if (1 == type) {
			cursor = HealthControl.getInstance().getDataByURI(
					HealthSettings.Temperature.CONTENT_URI, selection, order);
		} else if (3 == type) {
			cursor = HealthControl.getInstance().getDataByURI(
					HealthSettings.BloodGlucose.CONTENT_URI, selection, order);
		} else if (7 == type) {
			cursor = HealthControl.getInstance().getDataByURI(
					HealthSettings.StepCount.CONTENT_URI, selection, order);
		} else if (5 == type) {
			cursor = HealthControl.getInstance().getDataByURI(
					HealthSettings.Locations.CONTENT_URI, selection, order);
		} else if (6 == type) {
			cursor = HealthControl.getInstance().getDataByURI(
					HealthSettings.Sleep.CONTENT_URI, selection, order);
		} else if (2 == type) {
			cursor = HealthControl.getInstance().getDataByURI(
					HealthSettings.Bloodp.CONTENT_URI, selection, order);
		} else if (9 == type) {
			cursor = HealthControl.getInstance().getDataByURI(
					HealthSettings.Oxygen.CONTENT_URI, selection, order);
		} else if (8 == type) {
			cursor = HealthControl.getInstance().getDataByURI(
					HealthSettings.BodyWth.CONTENT_URI, selection, order);
		}
		// Rows are sorted by savetime descending, so the first row gives the newest and the last
		// row the oldest local savetime. With no rows both stay 0, which the branches below treat
		// as an empty table.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				timeStartEnd[0] = cursor.getLong(cursor.getColumnIndex("savetime"));
			}
			if (cursor.moveToLast()) {
				timeStartEnd[1] = cursor.getLong(cursor.getColumnIndex("savetime"));
			}
			cursor.close();
		}
		Calendar cal = Calendar.getInstance();
		// syncType 1 asks for the thirty days before the oldest local record, or the last thirty
		// days when the table is empty. An oldest local record at day 100 gives a window from day
		// 70 to day 100.
		if (syncType == 1) {
			if (timeStartEnd[0] == 0) {
				timeStartEnd[1] = cal.getTimeInMillis();
			} else {
				cal.setTimeInMillis(timeStartEnd[1]);
			}
			cal.add(Calendar.DAY_OF_MONTH, -30);
			timeStartEnd[0] = cal.getTimeInMillis();
		} else if (syncType == 2) {
			if (timeStartEnd[0] == 0) {
				timeStartEnd[1] = cal.getTimeInMillis();
			}
			cal.set(Calendar.YEAR, 2015);
			cal.set(Calendar.MONTH, 1);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			timeStartEnd[0] = cal.getTimeInMillis();
		} else if (timeStartEnd[0] == 0) {
			timeStartEnd[1] = cal.getTimeInMillis();
			cal.add(Calendar.DAY_OF_MONTH, -7);
			timeStartEnd[0] = cal.getTimeInMillis();
		} else {
			timeStartEnd[1] = cal.getTimeInMillis();
		}
		return timeStartEnd;
	}

	/**
	 * Posts a notification that opens WelcomeActivity, with lights, sound and vibration, and
	 * removes it when tapped. It always uses NOTIFICATION_UPDATE, so it replaces whatever was
	 * posted under that id.
	 */
	public void notifyUser(String alert, String title, String body) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(this, WelcomeActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this).setContentTitle(title)
				.setContentText(body).setWhen(System.currentTimeMillis()).setTicker(alert)
				.setSmallIcon(R.drawable.ic_launcher).setContentIntent(contentIntent).build();

		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.ledARGB = 0xFFFF00FF;
		nm.notify(NOTIFICATION_UPDATE, notification);
	}

	/**
	 * Posts a notification that opens classActivity with the did and datetime as extras. The did
	 * is also set as intent data because PendingIntent matching ignores extras but compares data.
	 * This way, members get separate PendingIntents instead of sharing request code 0, where
	 * FLAG_UPDATE_CURRENT would overwrite one member's extras with another's.
	 */
	private void notifyUserToActivity(String alert, String title, String body,
			Class<?> classActivity, int devDid, long datetime, boolean keep) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(this, classActivity);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("DEV_DID", devDid);
		notificationIntent.putExtra("DATETIME", datetime);
		notificationIntent.setData(Uri.parse(String.valueOf(devDid)));
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this).setContentTitle(title)
				.setContentText(body).setWhen(System.currentTimeMillis()).setTicker(alert)
				.setSmallIcon(R.drawable.ic_launcher).setContentIntent(contentIntent).build();

		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.ledARGB = 0xFFFF00FF;
		// With keep false, the shared NOTIFICATION_UPDATE slot is replaced. With keep true, an id
		// is built from minute, second and millisecond plus 300000, so several notifications can
		// stay up. At 12:34:56.789 the id is 34*60000 + 56*1000 + 789 + 300000 = 2396789. The hour
		// is not part of the id, so ids lie between 300000 and 3899999.
		if (!keep) {
			nm.notify(NOTIFICATION_UPDATE, notification);
		} else {
			Calendar cal = Calendar.getInstance();
			cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
			int sec = cal.get(Calendar.SECOND);
			int mms = cal.get(Calendar.MILLISECOND);
			nm.notify(min * 60 * 1000 + sec * 1000 + mms + 300000, notification);
		}
	}

	/**
	 * Chat notification for the member with the given device id. The member's name is looked up
	 * only to pass it as MEMBER_KICKNAME and is empty when no member matches. devIdExtra is also
	 * the intent data, for the same PendingIntent reason as in notifyUserToActivity; Uri.parse
	 * throws on a null string.
	 */
	private void notifyUserToActivityMsg(String alert, String title, String body,
			Class<?> classActivity, String devIdExtra, long datetime, boolean keep) {
		String memberName = ""; 
		Cursor cur = HealthControl.getInstance().getMembersByDevId(devIdExtra);
		if (cur != null) {
			if (cur.moveToFirst()) {
				MemberBean mb = new MemberBean(cur);
				memberName = mb.getName();
			}
			cur.close();
		}
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(this, classActivity);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("DEVICEID", devIdExtra);
		notificationIntent.putExtra("MEMBER_KICKNAME", memberName);
		notificationIntent.setData(Uri.parse(devIdExtra));
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this).setContentTitle(title)
				.setContentText(body).setWhen(System.currentTimeMillis()).setTicker(alert)
				.setSmallIcon(R.drawable.ic_launcher).setContentIntent(contentIntent).build();

		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.ledARGB = 0xFFFF00FF;

		// Advances, then posts: from 149005 the next id is 149006, and from 149006 it wraps to
		// 149000.
		if (NOTIFICATION_CHAT_MSG_ID > (149000 + 5)) {
			NOTIFICATION_CHAT_MSG_ID = 149000;
		} else {
			NOTIFICATION_CHAT_MSG_ID++;
		}
		nm.notify(NOTIFICATION_CHAT_MSG_ID, notification);
	}

	@SuppressWarnings("deprecation")
	public void playWarnSound() {
		NotificationManager manger = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(this,
				RingtoneManager.TYPE_NOTIFICATION);
		String uriStr = Util.getPrefKeyValue("warnning_sound_preference",
				defaultUri == null ? "" : defaultUri.toString());
		if (uriStr != null && !uriStr.equals("")) {
			notification.sound = Uri.parse(uriStr);
			manger.notify(NOTIFICATION_ONGOING, notification);
		}
	}

	public MemberBean getCurrentUser() {
		return mCurrentUser;
	}

	public WSettings getCurrentWSettings() {
		return mCurrentSettings;
	}

	/**
	 * Loads the settings row for the current member's did. With a row, it is used and broadcast.
	 * With no row, the current settings become null and a server fetch starts, and with no current
	 * member they also become null. If the query returns no cursor, mCurrentSettings keeps its
	 * previous value. Each path ends in exactly one HEALTH_CURRENT_WSETTINGS_ACTION broadcast.
	 */
	public void updateCurrentWSettings() {
		if (mCurrentUser != null) {
			Cursor mCurWSettings = HealthControl.getInstance().queryWSettingsByDevId(
					mCurrentUser.getDid());
			if (mCurWSettings != null) {
				if (mCurWSettings.moveToFirst()) {
					mCurrentSettings = new WSettings(mCurWSettings);
					mCurWSettings.close();
					notifyCurrentWSChange();
					return;
				}
				mCurWSettings.close();
				mCurrentSettings = null;
				this.queryWebSettings(mCurrentUser.getDid());
			}
		} else {
			mCurrentSettings = null;
		}
		notifyCurrentWSChange();
	}

	/**
	 * SYNC_START is sent by addActionRequest. Its pair SYNC_END comes from notifySyncEnd, either
	 * directly when a stale action is replaced or through MSG_CLEAR_SYNC_ACTION.
	 */
	public void notifySyncStart() {
		HealthDayLog.i(TAG, "notifySyncStart");
		Intent mSyncStartIntent = new Intent();
		mSyncStartIntent.setAction("SYNC_START");
		sContext.sendBroadcast(mSyncStartIntent);
	}

	public void notifySyncEnd() {
		HealthDayLog.i(TAG, "notifySyncEnd");
		Intent mSyncStartIntent = new Intent();
		mSyncStartIntent.setAction("SYNC_END");
		sContext.sendBroadcast(mSyncStartIntent);
	}

	public void notifyCurrentWSChange() {
		HealthDayLog.i(TAG, "notifyCurrentWSChange " + mCurrentSettings);
		Intent mWSettingsChangeIntent = new Intent();
		mWSettingsChangeIntent.setAction("HEALTH_CURRENT_WSETTINGS_ACTION");
		sContext.sendBroadcast(mWSettingsChangeIntent);
	}

	/**
	 * Chooses the current member: the one with the stored did when it exists, otherwise the first
	 * row returned by getMembers. The chosen did is persisted, so later calls find the same member
	 * again, and a stored did whose member was deleted falls back to that first row. mCurrentUser
	 * becomes null when the table is empty or a primary query returns no cursor; if only the
	 * fallback query returns no cursor, the previous value is kept. The settings are always
	 * refreshed and HEALTH_CURRENT_USER_ACTION broadcast afterwards.
	 */
	public void updateCurrentUser() {
		int mDid = Util.getCurrentUserDid();
		HealthDayLog.i(TAG, "updateCurrentUser mDid = " + mDid);
		if (mDid == 0) {
			Cursor mCurMem = HealthControl.getInstance().getMembers();
			if (mCurMem != null) {
				HealthDayLog.i(TAG, "updateCurrentUser mCurMem Count= " + mCurMem.getCount());
				if (mCurMem.moveToFirst()) {
					mCurrentUser = new MemberBean(mCurMem);
					Util.setCurrentUserDid(mCurrentUser.did);
				} else {
					mCurrentUser = null;
				}
				mCurMem.close();
			} else {
				mCurrentUser = null;
			}
		} else {
			Cursor mCurMem = HealthControl.getInstance().getMembersByDid(mDid);
			if (mCurMem != null) {
				HealthDayLog.i(TAG, "updateCurrentUser 2 mCurMem Count= " + mCurMem.getCount());
				if (mCurMem.moveToFirst()) {
					mCurrentUser = new MemberBean(mCurMem);
					Util.setCurrentUserDid(mCurrentUser.did);
					mCurMem.close();
				} else {
					mCurMem.close();
					mCurMem = HealthControl.getInstance().getMembers();
					if (mCurMem != null) {
						HealthDayLog.i(TAG, "updateCurrentUser mCurMem Count= "
								+ mCurMem.getCount());
						if (mCurMem.moveToFirst()) {
							mCurrentUser = new MemberBean(mCurMem);
							Util.setCurrentUserDid(mCurrentUser.did);
						} else {
							mCurrentUser = null;
						}
						mCurMem.close();
					}
				}
			} else {
				mCurrentUser = null;
			}
		}
		updateCurrentWSettings();
		notifyCurrentUserChange();
		HealthDayLog.i(TAG, "updateCurrentUser to user = " + mCurrentUser);
	}

	public void notifyCurrentUserChange() {
		HealthDayLog.i(TAG, "notifyUserChange " + mCurrentUser);
		Intent userChangeIntent = new Intent();
		userChangeIntent.setAction("HEALTH_CURRENT_USER_ACTION");
		sContext.sendBroadcast(userChangeIntent);
	}

	/**
	 * Switches by member row id. Java picks this overload only for a long argument; an int
	 * argument selects the did overload below. When the member is already current, only the did is
	 * persisted. Otherwise the row is loaded and its did persisted before updateCurrentUser, which
	 * reads the member back through that stored did. An unknown id changes nothing.
	 */
	public void switchDev(long mId) {
		HealthDayLog.i(TAG, "switchDev to mId = " + mId);
		if (mCurrentUser != null && mCurrentUser.getId() == mId) {
			Util.setCurrentUserDid(mCurrentUser.did);
		} else {
			Cursor mCurMember = HealthControl.getInstance().getMembersById(mId);
			if (mCurMember != null) {
				if (mCurMember.moveToFirst()) {
					mCurrentUser = new MemberBean(mCurMember);
					Util.setCurrentUserDid(mCurrentUser.did);
					updateCurrentUser();
					updateCurrentWSettings();
					notifyCurrentUserChange();
				}
				mCurMember.close();
			}
			HealthDayLog.i(TAG, "switchUser to  = " + mCurrentUser);
		}
	}

	/**
	 * Same as the row-id overload, but looks the member up by did.
	 */
	public void switchDev(int did) {
		HealthDayLog.i(TAG, "switchDev to mDid = " + did);
		if (mCurrentUser != null && mCurrentUser.getDid() == did) {
			Util.setCurrentUserDid(mCurrentUser.did);
		} else {
			Cursor mCurMember = HealthControl.getInstance().getMembersByDid(did);
			if (mCurMember != null) {
				if (mCurMember.moveToFirst()) {
					mCurrentUser = new MemberBean(mCurMember);
					Util.setCurrentUserDid(mCurrentUser.did);
					updateCurrentUser();
					updateCurrentWSettings();
					notifyCurrentUserChange();
				}
				mCurMember.close();
			}
			HealthDayLog.i(TAG, "switchUser to  = " + mCurrentUser);
		}
	}

	/**
	 * Picks the first stored location still lacking an address and hands it to searchAddress
	 * through MSG_SEARCH_ADDRESS, keeping the same object in mGeoDataPos for the geocode callback.
	 * No network, no cursor or no pending row stops the loop in state NONE until something queues
	 * MSG_QUERY_ADDRESS again.
	 */
	public void queryToSearch() {

		if (!Util.isNetWorkAvailable(this.sContext)) {
			mState = State.NONE;
		} else {
			if (DEBUG)
				HealthDayLog.i(TAG, "queryAndSearch()");

			Cursor mCursor = HealthControl.getInstance().queryNoLocateAddress();
			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					mGeoDataPos = new DataPos(mCursor);

					Message msg = mHandler.obtainMessage(MSG_SEARCH_ADDRESS);
					msg.obj = mGeoDataPos;
					mHandler.sendMessage(msg);

					if (DEBUG)
						HealthDayLog.i(TAG, "queryAndSearch() mGeoDataPos = " + mGeoDataPos);
				} else {
					mState = State.NONE;
					mGeoDataPos = null;
					if (DEBUG)
						HealthDayLog.i(TAG, "queryAndSearch() already update all address");
				}
				mCursor.close();
			} else {
				mState = State.NONE;
			}
		}
	}

	/**
	 * Stores the looked-up address of mGeoDataPos and schedules the next row three seconds later,
	 * so the loop walks through pending rows one at a time.
	 */
	public void updateSearchResult() {
		HealthControl.getInstance().updateNoLocateAddress(mGeoDataPos);
		mHandler.sendEmptyMessageDelayed(MSG_QUERY_ADDRESS, SENDMSG_DELAYED_TIMES);
	}

	/**
	 * Stores coordinates for location row mId and queues an address query three seconds later, so
	 * rows that now have coordinates get looked up.
	 */
	public void updateLatLocResult(long mId, double lat, double loc) {
		HealthControl.getInstance().updateNoLocateLatLoc(mId, lat, loc);
		mHandler.sendEmptyMessageDelayed(MSG_QUERY_ADDRESS, SENDMSG_DELAYED_TIMES);
	}

	/**
	 * -999 in either coordinate marks a position without usable coordinates, and such a row gets
	 * ERROR_ADDRESS at once. Writing into dataPos and then storing mGeoDataPos agree only because
	 * queryToSearch passes mGeoDataPos itself. Otherwise the reverse geocode runs asynchronously,
	 * and the listener from registMKSearch continues the loop.
	 */
	public void searchAddress(DataPos dataPos) {
		if (DEBUG)
			HealthDayLog.i(TAG, "searchAddress()");
		if (dataPos.getLatitude() != -999 && dataPos.getLongitude() != -999) {
			LatLng sourceLatLng = new LatLng(dataPos.getLatitude(), dataPos.getLongitude());
			HealthDayLog.i(TAG, "searchAddress " + "latitude=" + sourceLatLng.latitude
					+ ", longitude" + sourceLatLng.longitude);

			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(dataPos
					.getLatitude(), dataPos.getLongitude())));
		} else {
			dataPos.setAddress(ERROR_ADDRESS);
			updateSearchResult();
		}
	}

    /**
     * Converts a coordinate from the GPS coordinate type into the map SDK's coordinate system with
     * CoordinateConverter and returns the converted LatLng.
     */
    public static LatLng convertGpsToBaidu(LatLng originalGps) {
            CoordinateConverter converter  = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.GPS);
            converter.coord(originalGps);
            LatLng desLatLng = converter.convert();
            return desLatLng;
    }
    	
	/**
	 * Stages of the address loop: QUERYING while picking the next row, SEARCHING while its reverse
	 * geocode runs, SEARCHED once the address arrived, and NONE when idle or stopped.
	 */
	private enum State {
		NONE, QUERYING, SEARCHING, SEARCHED
	}

	/**
	 * Creates the GeoCoder and its listener; forward geocode results are ignored. A missing or
	 * failed reverse result sets NONE and schedules nothing, which stops the address loop until
	 * MSG_QUERY_ADDRESS is queued again. An empty address becomes ERROR_ADDRESS so the row still
	 * gets a value. Success goes back through mHandler, so storing happens on the handler's
	 * thread.
	 */
	public void registMKSearch() {
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
					// 详情请参考类参考中的错误码说明
				}
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					mState = State.NONE;
					return;
				}
				String address = result.getAddress();
				if (address == null || address.equals("")) {
					address = ERROR_ADDRESS;
				}
				mGeoDataPos.setAddress(address);
				HealthDayLog.i(TAG,
						"onGetReverseGeoCodeResult " + "address=" + address + ", latitude="
								+ result.getLocation().latitude + ", longitude"
								+ result.getLocation().longitude);

				mHandler.sendEmptyMessage(MSG_SEARCH_ADDRESS_RESULT);
			}
		});
	}

	public void unRegistMKSearch() {
		if (DEBUG)
			HealthDayLog.i(TAG, "call unRegistMKSearch");

		if (mSearch != null)
			mSearch.destroy();
	}

	/**
	 * Broadcasts GET_LAT_LOC_BY_LBS_WEB_SEARCH with the row id narrowed to int and the two
	 * coordinates. The keys locatin_id, locatin_lat and locatin_loc must be read exactly as
	 * spelled.
	 */
	private void sendUpdateLATLOC(long mID, double lat, double loc) {
		if (DEBUG)
			HealthDayLog.i(TAG, "sendUpdateLATLOC mID=" + mID + ", lat=" + lat + ", loc=" + loc);

		Bundle bundle = new Bundle();
		bundle.putInt("locatin_id", (int) mID);
		bundle.putDouble("locatin_lat", lat);
		bundle.putDouble("locatin_loc", loc);
		Intent myIntent = new Intent("GET_LAT_LOC_BY_LBS_WEB_SEARCH");
		myIntent.putExtras(bundle);
		sContext.sendBroadcast(myIntent);
	}

	/**
	 * Builds {"username": userId, "type": type}; returns null if building the JSON throws.
	 */
	public String getUserCheckJson(String userId, String type) {
		String jsonData = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("username", userId);
			jsonObject.put("type", type);
			jsonData = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonData;
	}

	/**
	 * Queues MSG_MEMBER_INFO_UPDATE five seconds later. Each call adds its own message and earlier
	 * pending ones are not removed.
	 */
	public void askMemberInfoUpdate(String deviceId) {
		Message msg = mHandler.obtainMessage(MSG_MEMBER_INFO_UPDATE);
		Bundle bundle = new Bundle();
		bundle.putString("DEVICEID", deviceId);
		msg.setData(bundle);
		mHandler.sendMessageDelayed(msg, 5000);
	}

	public void queryMemberInfo(String deviceId) {

	}

	public void updateMemberInfo(JSONArray jsonArray, boolean toastFlag, String mDeviceId) {

	}

	/**
	 * Queues MSG_WSETTINGS_UPDATE five seconds later. Each call adds its own message, so several
	 * calls lead to several server queries.
	 */
	public void askWSettingsUpdate(int did) {
		Message msg = mHandler.obtainMessage(MSG_WSETTINGS_UPDATE);
		Bundle bundle = new Bundle();
		bundle.putInt("DEV_DID", did);
		msg.setData(bundle);
		mHandler.sendMessageDelayed(msg, 5000);
	}

	/**
	 * Posts a device-config request (kAppGetDevConfigReq with body {did}) to the app server. On
	 * status 0, the reply body is stored through successGetSettings. Other statuses and unparsable
	 * replies are only logged, and transport failures show a toast. A JSON or encoding error
	 * before sending returns without any request.
	 */
	public void queryWebSettings(final int did) {
		StringEntity se = null;
		String jsonData = null;
		try {
			JSONObject baseJson = HealthDayApplication.getBaseJson(Constants.CMD.kAppGetDevConfigReq);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("did", did);
			baseJson.put("body", jsonObject);
			jsonData = baseJson.toString();
			HealthDayLog.i(TAG, "queryWebSettings jsonData=" + jsonData);
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		HealthDayLog.i(TAG, "==queryWebSettings==post==");
		HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String response = new String(responseBody);
						HealthDayLog.i(TAG, "==onSuccess===" + "=" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							int status = jsonObject.getInt("status");
							if (status == 0) {
								successGetSettings(did, jsonObject.getJSONObject("body"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						HealthDayLog.i(TAG, "=queryWebSettings=onFailure===" + "=");
						showToast(R.string.failed_get_settings_by_net);
					}
				});
	}

	/**
	 * Copies each settings field of the reply into a WSettings for did and stores it with
	 * addWSettings. getString and getInt throw for a missing key, so any absent field aborts
	 * before storing and only shows the parse error toast: the store is all or nothing. The did
	 * comes from the request, not from the reply.
	 */
	public void successGetSettings(int did, JSONObject jsonObject) {
		if (jsonObject != null) {
			WSettings wSettings = new WSettings();
			try {
				wSettings.setHrStart(jsonObject.getString("hrs"));
				wSettings.setHrEnd(jsonObject.getString("hre"));
				wSettings.setHrSpan(jsonObject.getInt("hri"));
				wSettings.setHrUp(jsonObject.getInt("hrupperlimit"));
				wSettings.setHrLow(jsonObject.getInt("hrlowerlimit"));
				wSettings.setHrAlarm(jsonObject.getInt("hralarm"));

				wSettings.setBpSysUp(jsonObject.getInt("sbpupperlimit"));
				wSettings.setBpSysLow(jsonObject.getInt("sbplowerlimit"));
				wSettings.setBpDisaUp(jsonObject.getInt("dbpupperlimit"));
				wSettings.setBpDisaLow(jsonObject.getInt("dbplowerlimit"));
				wSettings.setBpAlarm(jsonObject.getInt("bpalarm"));

				wSettings.setBgUp(((float) jsonObject.getDouble("highbs")));
				wSettings.setBgLow(((float) jsonObject.getDouble("lowbs")));
				wSettings.setBgAlarm(jsonObject.getInt("bsalarm"));

				wSettings.setTeUp(((float) jsonObject.getDouble("hightemp")));
				wSettings.setTeLow(((float) jsonObject.getDouble("lowtemp")));
				wSettings.setTeAlarm(jsonObject.getInt("tempalarm"));

				wSettings.setPeStart(jsonObject.getString("scs"));
				wSettings.setPeEnd(jsonObject.getString("sce"));
				wSettings.setPeSpan(jsonObject.getInt("sci"));
				wSettings.setPeGoal(jsonObject.getInt("stepcount"));

				wSettings.setLocateStart(jsonObject.getString("los"));
				wSettings.setLocateEnd(jsonObject.getString("loe"));
				wSettings.setLocateSpan(jsonObject.getInt("loi"));

				wSettings.setSleepStart(jsonObject.getString("sls"));
				wSettings.setSleepEnd(jsonObject.getString("sle"));
				wSettings.setSleepEnable(jsonObject.getInt("sli"));

				wSettings.setSosNum1(jsonObject.getString("sos1"));
				wSettings.setSosNum2(jsonObject.getString("sos2"));
				wSettings.setSosNum3(jsonObject.getString("sos3"));
				wSettings.setSosSms(jsonObject.getString("soscontent"));

				wSettings.setSdNum1(jsonObject.getString("sdnum1"));
				wSettings.setSdNum2(jsonObject.getString("sdnum2"));
				wSettings.setSdNum3(jsonObject.getString("sdnum3"));
				wSettings.setSdNum4(jsonObject.getString("sdnum4"));

				wSettings.setNickname1(jsonObject.getString("sdname1"));
				wSettings.setNickname2(jsonObject.getString("sdname2"));
				wSettings.setNickname3(jsonObject.getString("sdname3"));
				wSettings.setNickname4(jsonObject.getString("sdname4"));

				wSettings.setHead1(jsonObject.getString("sdpic1"));
				wSettings.setHead2(jsonObject.getString("sdpic2"));
				wSettings.setHead3(jsonObject.getString("sdpic3"));
				wSettings.setHead4(jsonObject.getString("sdpic4"));

				wSettings.setSedStart(jsonObject.getString("sedstarttime"));
				wSettings.setSedEnd(jsonObject.getString("sedendtime"));
				wSettings.setSedEnable(jsonObject.getInt("sedstatus"));
				wSettings.setDailyAlarm(jsonObject.getInt("dayreport"));
				wSettings.setWeeklyAlarm(jsonObject.getInt("weekreport"));

				wSettings.setDid(did);
				HealthControl.getInstance().addWSettings(wSettings);
			} catch (JSONException e1) {
				HealthDayLog.e(TAG, "====successGetSettings===" + "e1===" + e1.toString());
				showToast(R.string.parse_error);
			} catch (Exception e1) {
				HealthDayLog.e(TAG, "====successGetSettings===" + "e1===" + e1.toString());
				showToast(R.string.parse_error);
			}

		}
	}

	public String buildPhoneJson(String phone) {
		String jsonData = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("username", phone);
			jsonObject.put("type", "phone");
			jsonData = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonData;
	}

	public void mqttMsgUpdate(String target, String message) {
		Message msg = mHandler.obtainMessage(MSG_MQTT_UPDATE);
		Bundle bundle = new Bundle();
		bundle.putString("target", target);
		bundle.putString("message", message);
		msg.setData(bundle);
		mHandler.sendMessageDelayed(msg, 2000);
	}

	/**
	 * Parses response as a JSON array of {lng, lat} string pairs and stores each parsable pair for
	 * location row id through updateLatLocResult. Entries that are not numbers are skipped. Every
	 * entry writes the same row, so the last valid pair remains, and each write also queues an
	 * address query. A malformed array is logged and ignored.
	 */
	public void updatelbs(long id, String response) {
		if (response != null) {
			try {
				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String lng = jsonObject.getString("lng");
					String lat = jsonObject.getString("lat");
					double mLat = -999, mLng = -999;
					try {
						mLat = Double.parseDouble(lat);
						mLng = Double.parseDouble(lng);
					} catch (NumberFormatException e) {
						continue;
					}
					updateLatLocResult(id, mLat, mLng);
				}
			} catch (JSONException e1) {
				HealthDayLog.i(TAG, "========e1===");
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Requests one page of wsp.type records for wsp.did between startTime and endTime. The window
	 * is sent in whole seconds, so 90500 ms becomes 90. "e" carries the page size, and "c" and "d"
	 * are 0 for an earlier-records sync and 1 otherwise. webSyncRequest is reached from mHandler,
	 * so the response handler created here reports on that handler's looper.
	 */
	public void webSyncRequest(final WebSyncParam wsp) {
		StringEntity se = null;
		String jsonData = null;
		try {
			JSONObject baseJson = HealthDayApplication.getBaseJson(Constants.CMD.kAppGetDevUserHealthDataReq);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("did", wsp.did);
			jsonObject.put("type", wsp.type);
			jsonObject.put("st", wsp.startTime / 1000);
			jsonObject.put("et", wsp.endTime / 1000);
			if (wsp.isSyncEarlier()) { // old
				jsonObject.put("c", 0);
				jsonObject.put("d", 0);
			} else {
				jsonObject.put("c", 1);
				jsonObject.put("d", 1);
			}
			jsonObject.put("s", "");
			jsonObject.put("e", ONCE_SYNC_SIZE);
			baseJson.put("body", jsonObject);
			jsonData = baseJson.toString();

			HealthDayLog.i(TAG, "webSyncRequest jsonData=" + jsonData);
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String response = new String(responseBody);
						HealthDayLog.i(TAG, "webSyncRequest==onSuccess===" + "=" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							int status = jsonObject.getInt("status");
							// Status 0 hands the body to the parser for the type. Status 18 shows
							// login_in_other and calls AppExit(true). Other statuses, unknown
							// types and parse errors end the sync through MSG_CLEAR_SYNC_ACTION.
							if (status == 0) {
								JSONObject jsonBodyObject = jsonObject.optJSONObject("body");
								if (4 == wsp.type) {
									handleHr(jsonBodyObject, wsp);
								} else if (1 == wsp.type) {
									handleTe(jsonBodyObject, wsp);
								} else if (3 == wsp.type) {
									handleBg(jsonBodyObject, wsp);
								} else if (7 == wsp.type) {
									handlePe(jsonBodyObject, wsp);
								} else if (2 == wsp.type) {
									handleBp(jsonBodyObject, wsp);
								} else if (6 == wsp.type) {
									handleSl(jsonBodyObject, wsp);
								} else if (5 == wsp.type) {
									handlePos(jsonBodyObject, wsp);
								} else if (9 == wsp.type) {
									handleSpo2(jsonBodyObject, wsp);
								} else if (8 == wsp.type) {
									handleWth(jsonBodyObject, wsp);
								} else {

									mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
								}
							} else if (status == 18) {
								HealthDayService.this.showToast(R.string.login_in_other);
								HealthDayApplication.getInstance().AppExit(true);
							} else {
								mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
							}
						} catch (Exception e) {
							HealthDayLog.i(TAG, "==webSyncRequest==" + "error=" + e.toString());
							mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						// The sync is cleared first. Only manual syncs show a toast, and a socket
						// timeout gets its own text.
						mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
						HealthDayLog.i(TAG, "==onFailure==statusCode=" + statusCode + ", error="
								+ error.toString());
						if (!wsp.auto) {
							if (error instanceof java.net.SocketTimeoutException) {
								HealthDayService.this.showToast(R.string.socket_timeout);
							} else {
								HealthDayService.this.showToast(R.string.network_connect_error_txt);
							}
						}
					}
				});
	}

	/**
	 * Parses one page of heart-rate records; the other handleXx methods follow the same pattern
	 * with their own fields. Server times come in seconds and are stored as milliseconds. A full
	 * page of 1500 whose last savedate is 5000 s sets startTime to 5000000 ms and requests the
	 * next page, while a page of 1499 ends the type. A missing body or list counts as done, and
	 * any parse or storage exception ends the whole sync.
	 */
	private void handleHr(JSONObject jsonBodyObject, WebSyncParam wsp) {
		if (jsonBodyObject == null) {
			sendSyncDoneMsg(wsp);
		} else {
			try {
				if (jsonBodyObject.has("list") && !jsonBodyObject.isNull("list")) {
					JSONArray list = jsonBodyObject.getJSONArray("list");
					int length = list.length();
					List<DataHr> mDataHrList = new ArrayList<DataHr>(length);
					for (int i = 0; i < length; i++) {
						DataHr dataHr = new DataHr();
						JSONObject jsonObject = list.getJSONObject(i);
						dataHr.setId(jsonObject.getLong("id"));
						dataHr.setHrtype(jsonObject.getInt("hrtype"));
						dataHr.setHrvalue(jsonObject.getInt("hrvalue"));
						dataHr.setWarning(jsonObject.getInt("warning"));
						dataHr.setRemark(jsonObject.getString("remark"));
						dataHr.setDatetime(jsonObject.getLong("measuredate") * 1000);
						dataHr.setSavetime(jsonObject.getLong("savedate") * 1000);
						dataHr.setDid(wsp.did);
						mDataHrList.add(dataHr);
						if (DEBUG)
							HealthDayLog.i(TAG, "=handleHr " + "s="
									+ Util.formatDateTime(dataHr.getSavetime(), "yyyy-MM-dd HH:mm:ss")
									+ " m="
									+ Util.formatDateTime(dataHr.getDatetime(), "yyyy-MM-dd HH:mm:ss"));
						// Only the page's last element moves the window: forward syncs raise
						// startTime to its savetime and earlier syncs lower endTime. Paging
						// therefore depends on each page ending with the record furthest along in
						// the sync's direction.
						if (i == length - 1) {
							if (wsp.isSyncEarlier()) {
								if (dataHr.getSavetime() < wsp.endTime) {
									wsp.endTime = dataHr.getSavetime();
								}
							} else {
								if (dataHr.getSavetime() > wsp.startTime) {
									wsp.startTime = dataHr.getSavetime();
								}
							}
						}
					}

					HealthControl.getInstance().addHeartbeat(String.valueOf(wsp.did), mDataHrList);
					// Heart rate alone then re-reads this device's heart-rate rows in datetime
					// order, seeds ComputeHrAvr with the first row, feeds it the rest and calls
					// updateLast. This full pass runs again for every page.
					Cursor hrCur = getContentResolver().query(HealthSettings.Heartbeat.CONTENT_URI, HealthSettings.Heartbeat.HEARTBEAT_QUERY_COLUMNS, "did=?", new String[] { String.valueOf(wsp.did) }, "datetime");
					if (hrCur != null && hrCur.moveToFirst()) {
						com.dortemex.guardiancloud.model.ComputeHrAvr avr = new com.dortemex.guardiancloud.model.ComputeHrAvr(new DataHr(hrCur));
						while (hrCur.moveToNext())
							avr.compute(new DataHr(hrCur));
						avr.updateLast();
					}
					if (hrCur != null)
						hrCur.close();
					wsp.total += length;
					if (length < ONCE_SYNC_SIZE) {
						sendSyncDoneMsg(wsp);
					} else {
						sendSyncNextMsg(wsp);
					}
				} else {
					HealthDayLog.i(TAG, "====handleHr====" + "sendSyncDoneMsg===" + "111");
					sendSyncDoneMsg(wsp);
				}
			} catch (Exception e) {
				HealthDayLog.i(TAG, "====handleHr====" + "e===" + e.toString());
				mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
			}
		}
	}

	/**
	 * Temperature page with the same paging and window rules as handleHr, stored with
	 * addTemperature.
	 */
	private void handleTe(JSONObject jsonBodyObject, WebSyncParam wsp) {
		if (jsonBodyObject == null) {
			sendSyncDoneMsg(wsp);
		} else {
			try {
				if (jsonBodyObject.has("list") && !jsonBodyObject.isNull("list")) {
					JSONArray list = jsonBodyObject.getJSONArray("list");
					int length = list.length();
					List<DataTe> mDataList = new ArrayList<DataTe>(length);
					for (int i = 0; i < length; i++) {
						DataTe data = new DataTe();
						JSONObject jsonObject = list.getJSONObject(i);
						data.setId(jsonObject.getLong("id"));
						data.setTempvalue((float) jsonObject.getDouble("tempvalue"));
						data.setTemptype(jsonObject.getInt("temptype"));
						data.setWarning(jsonObject.getInt("warning"));
						data.setRemark(jsonObject.getString("remark"));
						data.setDatetime(jsonObject.getLong("measuredate") * 1000);
						data.setSavetime(jsonObject.getLong("savedate") * 1000);
						data.setDid(wsp.did);
						mDataList.add(data);
						if (DEBUG)
							HealthDayLog.i(TAG, "=handleTe="
									+ "s="
									+ Util.formatDateTime(data.getSavetime(), "yyyy-MM-dd HH:mm:ss")
									+ " m="
									+ Util.formatDateTime(data.getDatetime(), "yyyy-MM-dd HH:mm:ss"));
						if (i == length - 1) {
							if (wsp.isSyncEarlier()) {
								if (data.getSavetime() < wsp.endTime) {
									wsp.endTime = data.getSavetime();
								}
							} else {
								if (data.getSavetime() > wsp.startTime) {
									wsp.startTime = data.getSavetime();
								}
							}
						}
					}
					HealthControl.getInstance().addTemperature(wsp.did, mDataList);
					wsp.total += length;
					if (length < ONCE_SYNC_SIZE) {
						sendSyncDoneMsg(wsp);
					} else {
						sendSyncNextMsg(wsp);
					}
				} else {
					HealthDayLog.i(TAG, "====handleTe====" + "sendSyncDoneMsg===" + "111");
					sendSyncDoneMsg(wsp);
				}
			} catch (Exception e1) {
				HealthDayLog.i(TAG, "====handleTe====" + "e1===" + e1.toString());
				mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
			}
		}
	}

	/**
	 * Blood glucose page with the same paging rules; the reply's zone field is stored as the
	 * record type.
	 */
	private void handleBg(JSONObject jsonBodyObject, WebSyncParam wsp) {
		if (jsonBodyObject == null) {
			sendSyncDoneMsg(wsp);
		} else {
			try {
				if (jsonBodyObject.has("list") && !jsonBodyObject.isNull("list")) {
					JSONArray list = jsonBodyObject.getJSONArray("list");
					int length = list.length();
					List<DataBg> mDataList = new ArrayList<DataBg>(length);
					for (int i = 0; i < length; i++) {
						DataBg data = new DataBg();
						JSONObject jsonObject = list.getJSONObject(i);
						data.setId(jsonObject.getLong("id"));
						data.setGlu((float) jsonObject.getDouble("glu"));
						data.setGluvalue((float) jsonObject.getDouble("gluvalue"));
						data.setGlutype(jsonObject.getInt("glutype"));
						data.setWarning(jsonObject.getInt("warning"));
						data.setRemark(jsonObject.getString("remark"));
						data.setType(jsonObject.getInt("zone"));
						data.setDatetime(jsonObject.getLong("measuredate") * 1000);
						data.setSavetime(jsonObject.getLong("savedate") * 1000);
						data.setDid(wsp.did);
						mDataList.add(data);
						if (DEBUG)
							HealthDayLog.i(TAG, "=handleBg="
									+ "s="
									+ Util.formatDateTime(data.getSavetime(), "yyyy-MM-dd HH:mm:ss")
									+ " m="
									+ Util.formatDateTime(data.getDatetime(), "yyyy-MM-dd HH:mm:ss"));
						if (i == length - 1) {
							if (wsp.isSyncEarlier()) {
								if (data.getSavetime() < wsp.endTime) {
									wsp.endTime = data.getSavetime();
								}
							} else {
								if (data.getSavetime() > wsp.startTime) {
									wsp.startTime = data.getSavetime();
								}
							}
						}
					}
					HealthControl.getInstance().addBloodGlucose(wsp.did, mDataList);
					wsp.total += length;
					if (length < ONCE_SYNC_SIZE) {
						sendSyncDoneMsg(wsp);
					} else {
						sendSyncNextMsg(wsp);
					}
				} else {
					sendSyncDoneMsg(wsp);
				}
			} catch (Exception e) {
				HealthDayLog.i(TAG, "====handleBg====" + "e===" + e.toString());
				mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
			}
		}
	}

	/**
	 * Step-count page with the same paging rules. The records carry no id here, and storage
	 * differs by direction: earlier syncs go through addHistoryStepCount with datetime ASC,
	 * forward syncs through addStepCount with datetime DESC.
	 */
	private void handlePe(JSONObject jsonBodyObject, WebSyncParam wsp) {
		if (jsonBodyObject == null) {
			sendSyncDoneMsg(wsp);
		} else {
			try {
				if (jsonBodyObject.has("list") && !jsonBodyObject.isNull("list")) {
					JSONArray list = jsonBodyObject.getJSONArray("list");
					int length = list.length();
					List<DataPe> mDataList = new ArrayList<DataPe>(length);
					for (int i = 0; i < length; i++) {
						DataPe dataPe = new DataPe();
						JSONObject jsonObject = list.getJSONObject(i);
						dataPe.setStepcount(jsonObject.getInt("stepcount"));
						dataPe.setCalories(jsonObject.getInt("calories"));
						dataPe.setDistance(jsonObject.getInt("distance"));
						dataPe.setDatetime(jsonObject.getLong("measuredate") * 1000);
						dataPe.setSavetime(jsonObject.getLong("savedate") * 1000);
						dataPe.setDid(wsp.did);
						mDataList.add(dataPe);
						if (DEBUG)
							HealthDayLog.i(TAG, "=handlePe="
									+ "s="
									+ Util.formatDateTime(dataPe.getSavetime(),
											"yyyy-MM-dd HH:mm:ss")
									+ " m="
									+ Util.formatDateTime(dataPe.getDatetime(),
											"yyyy-MM-dd HH:mm:ss"));
						if (i == length - 1) {
							if (wsp.isSyncEarlier()) {
								if (dataPe.getSavetime() < wsp.endTime) {
									wsp.endTime = dataPe.getSavetime();
								}
							} else {
								if (dataPe.getSavetime() > wsp.startTime) {
									wsp.startTime = dataPe.getSavetime();
								}
							}
						}
					}
					if (wsp.isSyncEarlier()) {
						HealthControl.getInstance().addHistoryStepCount(wsp.did, mDataList,
								"datetime ASC");
					} else {
						HealthControl.getInstance().addStepCount(wsp.did, mDataList,
								"datetime DESC");
					}
					wsp.total += length;
					if (length < ONCE_SYNC_SIZE) {
						sendSyncDoneMsg(wsp);
					} else {
						sendSyncNextMsg(wsp);
					}
				} else {
					sendSyncDoneMsg(wsp);
				}
			} catch (Exception e) {
				HealthDayLog.i(TAG, "====handlePe====" + "e===" + e.toString());
				mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
			}
		}
	}

	/**
	 * Blood-pressure page with the same paging rules, stored with addBloodp.
	 */
	private void handleBp(JSONObject jsonBodyObject, WebSyncParam wsp) {
		if (jsonBodyObject == null) {
			sendSyncDoneMsg(wsp);
		} else {
			try {
				if (jsonBodyObject.has("list") && !jsonBodyObject.isNull("list")) {
					JSONArray list = jsonBodyObject.getJSONArray("list");
					int length = list.length();
					List<DataBp> mDataList = new ArrayList<DataBp>(length);
					for (int i = 0; i < length; i++) {
						DataBp data = new DataBp();
						JSONObject jsonObject = list.getJSONObject(i);
						data.setId(jsonObject.getLong("id"));
						data.setSbp(jsonObject.getInt("sbp"));
						data.setDbp(jsonObject.getInt("dbp"));
						data.setDp(jsonObject.getInt("dp"));
						data.setHr(jsonObject.getInt("hr"));
						data.setMap(jsonObject.getInt("map"));
						data.setBlood_type(jsonObject.getInt("blood_type"));
						data.setWarning(jsonObject.getInt("warning"));
						data.setRemark(jsonObject.getString("remark"));
						data.setDatetime(jsonObject.getLong("measuredate") * 1000);
						data.setSavetime(jsonObject.getLong("savedate") * 1000);
						data.setDid(wsp.did);
						mDataList.add(data);
						if (DEBUG)
							HealthDayLog.i(TAG, "=handleBp="
									+ "s="
									+ Util.formatDateTime(data.getSavetime(), "yyyy-MM-dd HH:mm:ss")
									+ " m="
									+ Util.formatDateTime(data.getDatetime(), "yyyy-MM-dd HH:mm:ss"));
						if (i == length - 1) {
							if (wsp.isSyncEarlier()) {
								if (data.getSavetime() < wsp.endTime) {
									wsp.endTime = data.getSavetime();
								}
							} else {
								if (data.getSavetime() > wsp.startTime) {
									wsp.startTime = data.getSavetime();
								}
							}
						}
					}
					HealthControl.getInstance().addBloodp(wsp.did, mDataList);
					wsp.total += length;
					if (length < ONCE_SYNC_SIZE) {
						sendSyncDoneMsg(wsp);
					} else {
						sendSyncNextMsg(wsp);
					}
				} else {
					sendSyncDoneMsg(wsp);
				}
			} catch (Exception e) {
				HealthDayLog.i(TAG, "====handleBp====" + "e===" + e.toString());
				mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
			}
		}
	}

	/**
	 * Sleep page with the same paging rules. sleepdate and wakeupdate are stored as received,
	 * unlike measuredate and savedate, which are multiplied by 1000. sleeptimes is multiplied by
	 * 60000, turning minutes into milliseconds: 450 becomes 27000000.
	 */
	private void handleSl(JSONObject jsonBodyObject, WebSyncParam wsp) {
		if (jsonBodyObject == null) {
			sendSyncDoneMsg(wsp);
		} else {
			try {
				if (jsonBodyObject.has("list") && !jsonBodyObject.isNull("list")) {
					JSONArray list = jsonBodyObject.getJSONArray("list");
					int length = list.length();
					List<DataSl> mDataList = new ArrayList<DataSl>(length);
					for (int i = 0; i < length; i++) {
						DataSl data = new DataSl();
						JSONObject jsonObject = list.getJSONObject(i);
						data.setId(jsonObject.getLong("id"));
						data.setDeep(jsonObject.getInt("deepperc"));
						data.setQuiet(jsonObject.getInt("quiteperc"));
						data.setStart(jsonObject.getLong("sleepdate"));
						data.setEnd(jsonObject.getLong("wakeupdate"));
						data.setDuration(jsonObject.getLong("sleeptimes") * 60 * 1000);

						data.setSleepData(jsonObject.getString("sleepdata"));
						data.setMaxHr(jsonObject.getInt("highhr"));
						data.setMinHr(jsonObject.getInt("lowhr"));
						data.setAveHr(jsonObject.getInt("avghr"));

						data.setDatetime(jsonObject.getLong("measuredate") * 1000);
						data.setSavetime(jsonObject.getLong("savedate") * 1000);
						data.setDid(wsp.did);
						mDataList.add(data);
						if (DEBUG)
							HealthDayLog.i(TAG, "=handleSl="
									+ "s="
									+ Util.formatDateTime(data.getSavetime(), "yyyy-MM-dd HH:mm:ss")
									+ " m="
									+ Util.formatDateTime(data.getDatetime(), "yyyy-MM-dd HH:mm:ss"));
						if (i == length - 1) {
							if (wsp.isSyncEarlier()) {
								if (data.getSavetime() < wsp.endTime) {
									wsp.endTime = data.getSavetime();
								}
							} else {
								if (data.getSavetime() > wsp.startTime) {
									wsp.startTime = data.getSavetime();
								}
							}
						}
					}
					HealthControl.getInstance().addSleep(wsp.did, mDataList);
					wsp.total += length;
					if (length < ONCE_SYNC_SIZE) {
						sendSyncDoneMsg(wsp);
					} else {
						sendSyncNextMsg(wsp);
					}
				} else {
					sendSyncDoneMsg(wsp);
				}
			} catch (Exception e) {
				HealthDayLog.i(TAG, "====handleSl====" + "e===" + e.toString());
				mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
			}
		}
	}

	/**
	 * Location page with the same paging rules. The reply keys laltitude and loctiondate are read
	 * exactly as spelled, and the server's location text becomes the stored address.
	 */
	private void handlePos(JSONObject jsonBodyObject, WebSyncParam wsp) {
		if (jsonBodyObject == null) {
			sendSyncDoneMsg(wsp);
		} else {
			try {
				if (jsonBodyObject.has("list") && !jsonBodyObject.isNull("list")) {
					JSONArray list = jsonBodyObject.getJSONArray("list");
					int length = list.length();
					List<DataPos> mDataList = new ArrayList<DataPos>(length);
					for (int i = 0; i < length; i++) {
						DataPos data = new DataPos();
						JSONObject jsonObject = list.getJSONObject(i);
						data.setId(jsonObject.getLong("id"));
						data.setType(jsonObject.getInt("loctype"));
						data.setCoordtype(jsonObject.getInt("coordtype"));
						data.setDirect(jsonObject.getDouble("direct"));
						data.setSpeed(jsonObject.getDouble("speed"));
						data.setSatellites(jsonObject.getInt("satellites"));
						data.setWarning(jsonObject.getInt("warning"));
						data.setAddress(jsonObject.getString("location"));
						data.setLatitude(jsonObject.getDouble("laltitude"));
						data.setLongitude(jsonObject.getDouble("longitude"));
						data.setDatetime(jsonObject.getLong("loctiondate") * 1000);
						data.setSavetime(jsonObject.getLong("savedate") * 1000);
						data.setDid(wsp.did);
						mDataList.add(data);
						if (DEBUG)
							HealthDayLog.i(
									TAG,
									"=handlePos=" + "s"
											+ Util.formatDateTime(data.getSavetime(),
													"yyyy-MM-dd HH:mm:ss")
											+ " m="
											+ Util.formatDateTime(data.getDatetime(),
													"yyyy-MM-dd HH:mm:ss"));
						if (i == length - 1) {
							if (wsp.isSyncEarlier()) {
								if (data.getSavetime() < wsp.endTime) {
									wsp.endTime = data.getSavetime();
								}
							} else {
								if (data.getSavetime() > wsp.startTime) {
									wsp.startTime = data.getSavetime();
								}
							}
						}
					}
					HealthControl.getInstance().addLocations(wsp.did, mDataList);
					wsp.total += length;
					if (length < ONCE_SYNC_SIZE) {
						sendSyncDoneMsg(wsp);
					} else {
						sendSyncNextMsg(wsp);
					}
				} else {
					sendSyncDoneMsg(wsp);
				}
			} catch (Exception e) {
				HealthDayLog.i(TAG, "====handlePos====" + "e===" + e.toString());
				mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
			}
		}
	}

	/**
	 * Oxygen page with the same paging rules. The oxygen value is truncated to int, so 97.8
	 * becomes 97, and pi is narrowed to float.
	 */
	private void handleSpo2(JSONObject jsonBodyObject, WebSyncParam wsp) {
		if (jsonBodyObject == null) {
			sendSyncDoneMsg(wsp);
		} else {
			try {
				if (jsonBodyObject.has("list") && !jsonBodyObject.isNull("list")) {
					JSONArray list = jsonBodyObject.getJSONArray("list");
					int length = list.length();
					List<DataSpo2> mDataList = new ArrayList<DataSpo2>();
					for (int i = 0; i < length; i++) {
						DataSpo2 data = new DataSpo2();
						JSONObject jsonObject = list.getJSONObject(i);
						data.setId(jsonObject.getLong("id"));
						data.setSpo2((int) (jsonObject.getDouble("oxygen")));
						data.setPi((float) (jsonObject.getDouble("pi")));
						data.setDatetime(jsonObject.getLong("measuredate") * 1000);
						data.setSavetime(jsonObject.getLong("savedate") * 1000);
						data.setDid(wsp.did);
						mDataList.add(data);
						if (DEBUG)
							HealthDayLog.i(
									TAG,
									"=handleSpo2=" + "s"
											+ Util.formatDateTime(data.getSavetime(),
													"yyyy-MM-dd HH:mm:ss")
											+ " m="
											+ Util.formatDateTime(data.getDatetime(),
													"yyyy-MM-dd HH:mm:ss"));
						if (i == length - 1) {
							if (wsp.isSyncEarlier()) {
								if (data.getSavetime() < wsp.endTime) {
									wsp.endTime = data.getSavetime();
								}
							} else {
								if (data.getSavetime() > wsp.startTime) {
									wsp.startTime = data.getSavetime();
								}
							}
						}
					}
					HealthControl.getInstance().addSpo2s(wsp.did, mDataList);
					wsp.total += length;
					if (length < ONCE_SYNC_SIZE) {
						sendSyncDoneMsg(wsp);
					} else {
						sendSyncNextMsg(wsp);
					}
				} else {
					sendSyncDoneMsg(wsp);
				}
			} catch (Exception e) {
				HealthDayLog.i(TAG, "====handleSpo2====" + "e===" + e.toString());
				mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
			}
		}
	}

	/**
	 * Weight page with the same paging rules, keeping weight and fat as doubles.
	 */
	private void handleWth(JSONObject jsonBodyObject, WebSyncParam wsp) {
		if (jsonBodyObject == null) {
			sendSyncDoneMsg(wsp);
		} else {
			try {
				if (jsonBodyObject.has("list") && !jsonBodyObject.isNull("list")) {
					JSONArray list = jsonBodyObject.getJSONArray("list");
					int length = list.length();
					List<DataWth> mDataList = new ArrayList<DataWth>();
					for (int i = 0; i < length; i++) {
						DataWth data = new DataWth();
						JSONObject jsonObject = list.getJSONObject(i);
						data.setId(jsonObject.getLong("id"));

						data.setWeight(jsonObject.getDouble("weight"));
						data.setFat(jsonObject.getDouble("fat"));
						data.setDatetime(jsonObject.getLong("measuredate") * 1000);
						data.setSavetime(jsonObject.getLong("savedate") * 1000);
						data.setDid(wsp.did);
						mDataList.add(data);
						if (DEBUG)
							HealthDayLog.i(
									TAG,
									"=handleWth=" + "s"
											+ Util.formatDateTime(data.getSavetime(),
													"yyyy-MM-dd HH:mm:ss")
											+ " m="
											+ Util.formatDateTime(data.getDatetime(),
													"yyyy-MM-dd HH:mm:ss"));
						if (i == length - 1) {
							if (wsp.isSyncEarlier()) {
								if (data.getSavetime() < wsp.endTime) {
									wsp.endTime = data.getSavetime();
								}
							} else {
								if (data.getSavetime() > wsp.startTime) {
									wsp.startTime = data.getSavetime();
								}
							}
						}
					}
					HealthControl.getInstance().addWth(wsp.did, mDataList);
					wsp.total += length;
					if (length < ONCE_SYNC_SIZE) {
						sendSyncDoneMsg(wsp);
					} else {
						sendSyncNextMsg(wsp);
					}
				} else {
					sendSyncDoneMsg(wsp);
				}
			} catch (Exception e) {
				HealthDayLog.i(TAG, "====handleWth====" + "e===" + e.toString());
				mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
			}
		}
	}

	/**
	 * Both helpers post the same WebSyncParam object back to mHandler. The handler, not the HTTP
	 * callback, decides the next step, so each page's request starts from a fresh handler message.
	 */
	private void sendSyncDoneMsg(WebSyncParam wsp) {
		Message msgDone = mHandler.obtainMessage(MSG_WEB_SYNC_DATA_DONE);
		msgDone.obj = wsp;
		mHandler.sendMessage(msgDone);
	}

	private void sendSyncNextMsg(final WebSyncParam wsp) {
		Message msg = mHandler.obtainMessage(MSG_WEB_SYNC_DATA);
		msg.obj = wsp;
		mHandler.sendMessage(msg);
	}

	/**
	 * Downloads the update to Watch/GuardianCloud.apk under external storage and launches the
	 * installer when it finishes. While a download runs, another call only reshows the progress
	 * dialog. It refuses with a toast when Util's storage checks fail or the storage root cannot
	 * be written.
	 */
	public void downloadNewApk(final String url) {
		if (isDownloadingApk) {
			if (otaProgressDialog != null) {
				otaProgressDialog.show();
			}
		} else {
			HealthDayLog.i(TAG, "downloadNewApk===post==" + "url=====" + url);
			if (!Util.isExistSDCard() || !Util.diskSpaceAvailable()) {
				showToast(R.string.sdcard_not_exist_or_space_available);
			} else {
				File sampleDir = Environment.getExternalStorageDirectory();
				if (!sampleDir.canWrite()) {
					showToast(R.string.sdcard_not_exist_or_space_available);
				} else {
					sampleDir = new File(sampleDir.getAbsolutePath() + "/Watch");
					if (!sampleDir.exists()) {
						sampleDir.mkdirs();
					}
					File fileApk = new File(sampleDir.getAbsolutePath(), "GuardianCloud.apk");
					showUpdateProgress();
					isDownloadingApk = true;
					rhDownload = HttpUtil.get(url, new FileAsyncHttpResponseHandler(fileApk) {
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								File file) {
							// On failure the dialog stays up with the failure text, and because
							// the flag is cleared, a new call can start the download again.
							otaProgressDialog
									.setMessage(getString(R.string.download_failed));
							isDownloadingApk = false;
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, File file) {
							HealthDayLog.i(TAG, "downloadNewApk==onSuccess=====");
							// On success the dialog is closed and dropped before installApk opens
							// the installer.
							otaProgressDialog.setMessage(getString(R.string.downloaded_success));
							isDownloadingApk = false;
							otaProgressDialog.cancel();
							otaProgressDialog = null;
							installApk(file);
						}

						@Override
						public void onProgress(int bytesWritten, int totalSize) {
							super.onProgress(bytesWritten, totalSize);
							// Percentage shown in the dialog. 5242880 of 20971520 bytes gives 25,
							// and the message reads 5.00 / 20.00M.
							int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
							otaProgressDialog.setProgress(count);
							otaProgressDialog
									.setMessage(getString(R.string.downloading_new_version)
											+ " "
											+ String.format("%.2f",
													bytesWritten / 1024f / 1024f)
											+ " / "
											+ String.format("%.2f", totalSize / 1024f / 1024f)
											+ "M");
							HealthDayLog.i("downloadNewApk Progress>>>>>", bytesWritten + " / "
									+ totalSize);
						}

						@Override
						public boolean deleteTargetFile() {
							HealthDayLog.i(TAG, "downloadNewApk==deleteTargetFile=====");
							return super.deleteTargetFile();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							HealthDayLog.i(TAG, "downloadNewApk==onFinish=====");
						}

						@Override
						public void onCancel() {
							super.onCancel();
							isDownloadingApk = false;
							HealthDayLog.i(TAG, "downloadNewApk==onCancel=====");
						}
					});

				}
			}
		}
	}

	/**
	 * Opens the file with ACTION_VIEW and the package-archive MIME type. FLAG_ACTIVITY_NEW_TASK is
	 * required when starting an activity from a service context.
	 */
	public void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Cancels the download if one was started; the response handler's onCancel then clears
	 * isDownloadingApk.
	 */
	public void cancleDownloadApk() {
		if (rhDownload != null) {
			rhDownload.cancel(true);
		}
	}

	/**
	 * Reshows the existing dialog. It is valid only between showUpdateProgress and a successful
	 * download, since the field is null outside that span.
	 */
	public void justShowProgress() {
		otaProgressDialog.show();
	}

	/**
	 * Builds the horizontal 0 to 100 progress dialog as a TYPE_SYSTEM_ALERT window, which lets a
	 * service show it without an activity but needs the SYSTEM_ALERT_WINDOW permission. The
	 * negative button dismisses the dialog and cancels the download. The neutral button only
	 * dismisses it, leaving the download running so downloadNewApk can reshow the dialog.
	 */
	public void showUpdateProgress() {
		otaProgressDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
		otaProgressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		otaProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		otaProgressDialog.setMessage(getString(R.string.downloading_new_version));
		otaProgressDialog.setTitle(R.string.download_new_version);
		otaProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						otaProgressDialog.dismiss();
						if (rhDownload != null) {
							boolean cancle = rhDownload.cancel(true);
							HealthDayLog.i("otaProgressDialog",
									"==stop download apk======" + cancle);
						}
					}
				});
		otaProgressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL,
				getString(R.string.background_download), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						otaProgressDialog.dismiss();
					}
				});
		otaProgressDialog.setCanceledOnTouchOutside(false);
		otaProgressDialog.setProgress(0);
		otaProgressDialog.setMax(100);
		otaProgressDialog.show();
	}

	public void requestDaily(int did, long datetime, int count, boolean upFlag) {

	}

	public void successRequestDaily(int did, String response) {

	}

	public void requireUpdateLeaveMsg(String imei) {
		Message msg = mHandler.obtainMessage(MSG_MQTT_NEW_LEAVE_MSG);
		Bundle bundle = new Bundle();
		bundle.putString("imei", imei);
		msg.setData(bundle);
		mHandler.sendMessageDelayed(msg, 800);
	}

	public void quireChatLeaveMsg(int did) {
		Util.getPrefKeyValue("userid", (String) null);
		HealthControl.getInstance().getChatLeaveMsgLastTime(did);
	}

	private void handleData(JSONArray data) {

	}

	/**
	 * Sends the oldest photo message for did queued at or after datetime whose sendState is 2 and
	 * whose content is still empty. A missing file marks it SEND_FAIL. Otherwise the file is
	 * posted to the file server, and the returned fileurl is saved as content and pushed through
	 * sendChatMsg. Each outcome queues the next pass one second later with the same did and
	 * datetime, so the loop advances only when the handled row no longer matches this query; when
	 * no row matches, it stops.
	 */
	public void uploadMsgPhoto(int did, long datetime) {
		String selection = "did=" + did + " and sendState=2 and msgType=2 and msgContent='' and sendDate>="
				+ datetime;
		String order = "sendDate ASC";
		Cursor mCursor = HealthControl.getInstance().getChatMsgs(selection, order);
		ChatMsgEntity chatMsgTemp = null;
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				chatMsgTemp = new ChatMsgEntity(mCursor);
			}
			mCursor.close();
		}
		final ChatMsgEntity chatMsg = chatMsgTemp;
		if (chatMsg != null) {
			File file = new File(chatMsg.getMsgUrl());
			if (!file.exists()) {
				chatMsg.setSendState(ChatMsgEntity.SEND_FAIL);
				HealthControl.getInstance().updateMsgSendState(chatMsg);
				askSendMsgPhoto(did, datetime);
			} else {
				int uid = Util.getPrefKeyValue("use_uid", 0);
				String token = Util.getPrefKeyValue("use_token", "");

				// The upload URL carries the stored use_uid and use_token plus the file size in
				// bytes, and the request body is the raw file.
				FileEntity fileEntity = new FileEntity(file, "application/octet-stream");
				String useUrl = Util.URI_FILE_SERVER + "?type=1&id=" + uid + "&token=" + token
						+ "&filetype=2&filesize=" + file.length();
				HttpUtil.post(this, useUrl, fileEntity, "application/octet-stream",
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								// An empty body, a non-zero status, a missing fileurl or any
								// exception marks the message failed and continues with the next
								// pass.
								if (responseBody.length > 0) {
									try {
										String response = new String(responseBody);
										JSONObject jsonObject = new JSONObject(response);
										HealthDayLog.i(TAG, "uploadFile=" + response);
										int status = jsonObject.getInt("status");
										if (status == 0) {
											JSONObject jsonBodyObject = jsonObject
													.getJSONObject("body");
											if (jsonBodyObject.has("fileurl")) {
												String fileurl = jsonBodyObject.getString("fileurl");
												chatMsg.setMsgContent(fileurl);
												HealthControl.getInstance().updateMsgContent(
														chatMsg);
												sendChatMsg(chatMsg, fileurl);
												askSendMsgPhoto(did, datetime);
											} else {
												chatMsg.setSendState(ChatMsgEntity.SEND_FAIL);
												HealthControl.getInstance().updateMsgSendState(
														chatMsg);
												askSendMsgPhoto(did, datetime);
											}
										} else {
											chatMsg.setSendState(ChatMsgEntity.SEND_FAIL);
											HealthControl.getInstance().updateMsgSendState(chatMsg);
											askSendMsgPhoto(did, datetime);
										}
									} catch (Exception e) {
										HealthDayLog.e(TAG, e.toString());
										chatMsg.setSendState(ChatMsgEntity.SEND_FAIL);
										HealthControl.getInstance().updateMsgSendState(chatMsg);
										askSendMsgPhoto(did, datetime);
									}
								} else {
									chatMsg.setSendState(ChatMsgEntity.SEND_FAIL);
									HealthControl.getInstance().updateMsgSendState(chatMsg);
									askSendMsgPhoto(did, datetime);
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								chatMsg.setSendState(ChatMsgEntity.SEND_FAIL);
								HealthControl.getInstance().updateMsgSendState(chatMsg);
								askSendMsgPhoto(did, datetime);
							}

							@Override
							public void onProgress(int bytesWritten, int totalSize) {
								super.onProgress(bytesWritten, totalSize);
								int i = (int) ((bytesWritten * 1.0 / totalSize) * 100);
								HealthDayLog.i("Progress>>>>>", bytesWritten + " / " + totalSize);
							}

							@Override
							public void onRetry(int retryNo) {
								super.onRetry(retryNo);
							}
						});
			}
		}
	}

	public void askSendMsgPhoto(int did, long datetiem) {
		Message msg = mHandler.obtainMessage(MSG_ASK_SEND_MSG_PHOTO);
		Bundle bundle = new Bundle();
		bundle.putInt("DEV_DID", did);
		bundle.putLong("datetime", datetiem);
		msg.setData(bundle);
		mHandler.sendMessageDelayed(msg, 1000);
	}

	/**
	 * Builds the chat payload for the push channel. category is the message type and length is the
	 * audio length only for type 3. content is the stored message content, which uploadMsgPhoto
	 * has just set to the uploaded URL. sendtime is in seconds and mid is the message uid. Without
	 * a PushService instance, or if building fails, the message is marked failed and the upload
	 * loop continues.
	 */
	private void sendChatMsg(final ChatMsgEntity mChatMsg, String url) {

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("category", mChatMsg.getMsgType());
			if (3 == mChatMsg.getMsgType()) {
				jsonObject.put("length", mChatMsg.getAudiolen());
			} else {
				jsonObject.put("length", 0);
			}
			if (1 == mChatMsg.getMsgType()) {
				jsonObject.put("filesize", 0);
			} else {
				jsonObject.put("filesize", 0);
			}
			jsonObject.put("content", mChatMsg.getMsgContent()); // url
			jsonObject.put("did", mChatMsg.getDid());
			jsonObject.put("sendtime", mChatMsg.getSendDate() / 1000);
			jsonObject.put("usertype", 1);
			jsonObject.put("mid", mChatMsg.getMsgUid());

		} catch (JSONException e) {
			HealthDayLog.e(TAG, "=sendChatMsg=" + "e=" + e.toString());
			mChatMsg.setSendState(ChatMsgEntity.SEND_FAIL);
			HealthControl.getInstance().updateMsgSendState(mChatMsg);
			askSendMsgPhoto(mChatMsg.getDid(), mChatMsg.getSendDate());
			return;
		}
		PushService pushService = PushService.getInstance();
		if (pushService != null) {
			pushService.sendChatMsg(200, jsonObject, mChatMsg.getMsgUid(), 1);
		} else {
			mChatMsg.setSendState(ChatMsgEntity.SEND_FAIL);
			HealthControl.getInstance().updateMsgSendState(mChatMsg);
			askSendMsgPhoto(mChatMsg.getDid(), mChatMsg.getSendDate());
		}
	}

	// show toast
	public void showToast(int resId) {
		showToast(this.getString(resId));
	}

	/**
	 * Reuses one Toast, so new text replaces the text on screen instead of queuing behind it. It
	 * must run on a thread with a Looper, which holds for calls made from mHandler.
	 */
	public void showToast(String toastStr) {
		if (mSyncToast == null) {
			mSyncToast = Toast.makeText(this, toastStr, Toast.LENGTH_SHORT);
		} else {
			mSyncToast.setText(toastStr);
		}
		mSyncToast.show();
	}

	public void cancleSyncToast() {
		if (mSyncToast != null)
			mSyncToast.cancel();
	}

	/**
	 * Handles both report alarms. It posts the report notifications and then re-arms the same
	 * alarm, because alarms set with AlarmManager.set fire once. Being registered at run time, it
	 * receives them only while the service is registered.
	 */
	class TimerSyncReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			HealthDayLog.i(TAG, "TimerSyncReceiver===" + intent);
			String action = intent.getAction();
			if ("Daily_report_timer".equals(action)) {
				handDailyWeeklyTimer(0);
				setDailyReportTimer();
			} else if ("Weekly_report_timer".equals(action)) {
				handDailyWeeklyTimer(1);
				setWeeklyReportTimer();
			}
		}
	}

	/**
	 * type 0 is the daily report; type 1 the weekly one, and other values post nothing. For each
	 * member with a settings row and that report enabled, a kept notification is posted that opens
	 * the report screen for the member's did. Kept notifications get time-based ids, so several
	 * members' notifications can stand side by side. Members without a settings row are skipped.
	 */
	public void handDailyWeeklyTimer(int type) {
		Cursor cur = HealthControl.getInstance().getMembers();
		if (cur != null) {
			String report = "";
			if (type == 0) {
				report = this.getString(R.string.daily_report);
			} else {
				report = this.getString(R.string.weekly_report);
			}
			// A fresh cursor starts before the first row, so moveToNext visits every row,
			// including the first.
			while (cur.moveToNext()) {
				MemberBean member = new MemberBean(cur);
				Cursor tmpCur = HealthControl.getInstance().queryWSettingsByDevId(member.getDid());
				if (tmpCur != null) {
					if (tmpCur.moveToFirst()) {
						WSettings mWSettings = new WSettings(tmpCur);
						if (type == 0) {
							// the report screen looks the day up by its datetime: name the latest day's
							Cursor day = HealthControl.getInstance().getDailyReport(member.getDid());
							// With no daily report rows for the member, 0 is passed as DATETIME.
							long dayTime = day.moveToFirst() ? day.getLong(day.getColumnIndex("datetime")) : 0;
							day.close();
							if (mWSettings.isDailyEnable())
								notifyUserToActivity(member.getName(), member.getName(), report,
										DailyReportActivity.class, member.getDid(),
										dayTime, true);
						} else if (type == 1) {
							// Weekly notifications pass the current time as DATETIME.
							if (mWSettings.isWeeklyEnable())
								notifyUserToActivity(member.getName(), member.getName(), report,
										WeeklyReportActivity.class, member.getDid(),
										new Date().getTime(), true);
						}
					}
					tmpCur.close();
				}
			}
			cur.close();
		}
	}
}
