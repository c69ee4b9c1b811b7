/*
 * Static helpers shared by the whole app: the server addresses, the app's preferences (the default
 * SharedPreferences, the same store SettingPreferenceActivity writes), date and time formatting
 * and day/month/year windows, dp/sp conversion, local images, storage and network checks, and a
 * few view helpers.
 */
package com.dortemex.guardiancloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Util {

	// 由登录返回的 serverip 组成：LoginActivity、RegisterActivity 与 HealthDayApplication.onCreate 设置
	public static String URI_APP_SERVER;
	public static String URI_FILE_SERVER;

	private static final String PREF_CURRENT_DID = "CURRENT_USER_DID";
	// 手表未设置目标时的默认步数目标
	private static final int DEFAULT_STEP_AIM = 10000;

	private static SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(HealthDayApplication.getInstance());
	}

	public static String getPrefKeyValue(String key, String def) {
		return getPrefs().getString(key, def);
	}

	public static int getPrefKeyValue(String key, int def) {
		return getPrefs().getInt(key, def);
	}

	public static long getPrefKeyValue(String key, long def) {
		return getPrefs().getLong(key, def);
	}

	public static boolean getPrefKeyValue(String key, boolean def) {
		return getPrefs().getBoolean(key, def);
	}

	/** A null value removes the key. */
	public static void setPrefKeyValue(String key, String value) {
		getPrefs().edit().putString(key, value).apply();
	}

	public static void setPrefKeyValue(String key, int value) {
		getPrefs().edit().putInt(key, value).apply();
	}

	public static void setPrefKeyValue(String key, long value) {
		getPrefs().edit().putLong(key, value).apply();
	}

	public static void setPrefKeyValue(String key, boolean value) {
		getPrefs().edit().putBoolean(key, value).apply();
	}

	/** The did of the wearer shown on Home; 0 when none was chosen. */
	public static int getCurrentUserDid() {
		return getPrefKeyValue(PREF_CURRENT_DID, 0);
	}

	public static void setCurrentUserDid(int did) {
		setPrefKeyValue(PREF_CURRENT_DID, did);
	}

	public static int getStepAim() {
		return DEFAULT_STEP_AIM;
	}

	public static String getAppId() {
		return HealthDayApplication.getInstance().getPackageName();
	}

	// ---------------- 日期与时间 ----------------

	public static String formatDateTime(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String formatDateTime(long time, String pattern) {
		return formatDateTime(new Date(time), pattern);
	}

	public static String formatDateTime(Calendar cal, String pattern) {
		return formatDateTime(cal.getTime(), pattern);
	}

	public static String formatDateTime(long time) {
		return formatDateTime(time, "yyyy-MM-dd HH:mm");
	}

	/** Date and time of day, joined by sep. */
	public static String formatDateTime(Context context, long time, String sep) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return formatDate(context, time) + sep + formatTime(context, cal);
	}

	public static String format24HourTime(Calendar cal, String pattern) {
		return formatDateTime(cal, pattern);
	}

	public static String format24HourTime(Context context, Calendar cal, String pattern) {
		return formatDateTime(cal, pattern);
	}

	public static String formatDate(Context context, long time) {
		return formatDateTime(time, "yyyy-MM-dd");
	}

	/** Hour and minute, in 24- or 12-hour form as the system is set. */
	public static String formatTime(Context context, Calendar cal) {
		return android.text.format.DateFormat.getTimeFormat(context).format(cal.getTime());
	}

	public static String getSyncDateTime(long time) {
		return formatDateTime(time, "yyyy-MM-dd HH:mm:ss");
	}

	/** Null when str is null or does not match pattern. */
	public static Date StrToDate(String str, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(str);
		} catch (Exception e) {
			return null;
		}
	}

	public static Date StrToDate(String str) {
		return StrToDate(str, "yyyyMMdd");
	}

	/** Midnight of the given day; month is 0-based as in Calendar. */
	public static Date getDate(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, day);
		return cal.getTime();
	}

	public static Date getStartDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	public static long getDateStartTime(Date date) {
		return getStartDate(date).getTime();
	}

	/** {start, end} of the day of date: midnight to the last millisecond of the day. */
	public static long[] queryDayView(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(getStartDate(date));
		long start = cal.getTimeInMillis();
		cal.add(Calendar.DAY_OF_MONTH, 1);
		return new long[]{start, cal.getTimeInMillis() - 1};
	}

	/** {start, end} of the month of date. */
	public static long[] queryMonthView(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(getStartDate(date));
		cal.set(Calendar.DAY_OF_MONTH, 1);
		long start = cal.getTimeInMillis();
		cal.add(Calendar.MONTH, 1);
		return new long[]{start, cal.getTimeInMillis() - 1};
	}

	/** {start, end} of the year of date. */
	public static long[] queryYearView(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(getStartDate(date));
		cal.set(Calendar.DAY_OF_YEAR, 1);
		long start = cal.getTimeInMillis();
		cal.add(Calendar.YEAR, 1);
		return new long[]{start, cal.getTimeInMillis() - 1};
	}

	public static boolean isSameDay(long time1, long time2) {
		return getDateStartTime(new Date(time1)) == getDateStartTime(new Date(time2));
	}

	/** Same hour of the same day: the span the step table's hourstep counts in. */
	public static boolean isSameTimeSpan(long time1, long time2) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time1);
		int hour1 = cal.get(Calendar.HOUR_OF_DAY);
		cal.setTimeInMillis(time2);
		return isSameDay(time1, time2) && hour1 == cal.get(Calendar.HOUR_OF_DAY);
	}

	/** A sleep day runs from noon to noon, so one night's records fall on the same sleep day. */
	public static boolean isSameSleepDay(long time1, long time2) {
		return isSameDay(time1 - 12 * 3600000L, time2 - 12 * 3600000L);
	}

	// ---------------- 界面 ----------------

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/** Makes a ListView inside a ScrollView as tall as all its rows. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** Drops emoji (surrogate pairs and symbol characters) typed into the field. */
	public static void setEmojiFilter(EditText editText) {
		InputFilter emojiFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
					int dend) {
				StringBuilder sb = new StringBuilder();
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					int type = Character.getType(c);
					if (type != Character.SURROGATE && type != Character.OTHER_SYMBOL) {
						sb.append(c);
					}
				}
				return sb.length() == end - start ? null : sb.toString();
			}
		};
		InputFilter[] old = editText.getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = emojiFilter;
		editText.setFilters(filters);
	}

	// ---------------- 图片 ----------------

	/** Writes bitmap as a PNG under /Watch on external storage; null when it cannot be written. */
	public static File saveImage(Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory(), "Watch");
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		File file = new File(dir, System.currentTimeMillis() + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			return file;
		} catch (IOException e) {
			HealthDayLog.e("Util", "saveImage " + e.toString());
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** The image at path, or null if it cannot be decoded. */
	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** The image at path cut to a circle (for map markers), or null if it cannot be decoded. */
	public static Bitmap getRoundedCornerBitmap(String path) {
		Bitmap bitmap = getLoacalBitmap(path);
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, w, h);
		float radius = Math.min(w, h) / 2f;
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	// ---------------- 存储与网络 ----------------

	public static boolean isExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** At least 10 MB free on external storage. */
	public static boolean diskSpaceAvailable() {
		return Environment.getExternalStorageDirectory().getUsableSpace() > 10L * 1024 * 1024;
	}

	public static boolean isNetWorkConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetWorkAvailable(Context context) {
		return isNetWorkConnect(context);
	}
}
